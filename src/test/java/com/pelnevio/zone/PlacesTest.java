/*
 * Exercises the places tab end to end against a running server. It creates hotspots with the phone
 * in a network cell or at a GPS position, lists them by distance, and works through one hotspot's
 * screens: collecting, signing in, writing, photos, map and reviews. The static helpers chain
 * together: places logs in and opens the LBS tab, hotspots takes its nearby-hotspot child screen,
 * and create and write fill a form and return the toast it shows. hotspot opens the first nearby
 * hotspot and entry opens one cell of that hotspot's grid. setUp runs AccountTest.annAndBob before
 * every test, and the helpers log in as ann_01 or bob_02.
 */
package com.pelnevio.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnevio.location.MyLocationManager;
import com.pelnevio.zone.lbsModule.AronudHotspotActivity;
import com.pelnevio.zone.lbsModule.BaseLBS;
import com.pelnevio.zone.activity.PhotoBigView;
import com.pelnevio.zone.lbsModule.BaseInformationActivity;
import com.pelnevio.zone.lbsModule.CreateHotspotActivity;
import com.pelnevio.zone.lbsModule.DoSignActivity;
import com.pelnevio.zone.lbsModule.POIRelativeActivity;
import com.pelnevio.zone.personalcenter.BasePlaceActivity;
import com.pelnevio.zone.lbsModule.MapActivity;
import com.pelnevio.zone.lbsModule.NewPOIRelativeActivity;
import com.pelnevio.zone.lbsModule.PhotoActivity;
import com.pelnevio.zone.personalcenter.BaseMyCollectActivity;
import com.pelnevio.zone.lbsModule.InforActivity;
import com.pelnevio.zone.lbsModule.InforReleorListActivity;
import com.pelnevio.zone.lbsModule.NewBaseInformationActivity;
import com.pelnevio.zone.lbsModule.ReleInforActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The places tab: hotspots nearby and creating them, a hotspot's screens, signing in, writing and reviewing. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	@Before
	public void setUp() throws Exception {
		AccountTest.annAndBob();
	}

	/** the places tab, the phone in a cell of the network */
	static BaseLBS places(String name, String pwd, int lac, int cid) throws Exception {
		// The cell is set before the app starts, so the position the places tab uses comes from
		// this cell.
		Screens.cell(lac, cid);
		ZoneMain2 main = LatestTest.start(name, pwd);
		Screens.click(main, R.id.lbs_btn);
		// Screens.tab starts the tab's activity itself, since Robolectric's TabHost only records
		// the tabs.
		return (BaseLBS) Screens.tab(main, "LBS");
	}

	/** the hotspots nearby, for Ann with the phone in a cell */
	static AronudHotspotActivity hotspots(int lac, int cid) throws Exception {
		// "aroundhotspod" is the key under which the places tab keeps its nearby-hotspot child
		// activity.
		AronudHotspotActivity spots = (AronudHotspotActivity) places("ann_01", "pw1", lac, cid).getLocalActivityManager()
				.getActivity("aroundhotspod");
		SpaceTest.list(spots, R.id.hotspod_list_main);
		return spots;
	}

	/** creates a hotspot where the phone is; gives the toast */
	static String create(Activity spots, String name, String phone) throws Exception {
		Screens.click(spots, R.id.createhotspot_txt1);
		CreateHotspotActivity create = Screens.next(spots);
		Screens.type(create, R.id.hotspot_name, name);
		// The address is built from the name, so "City Park" gets "1 City Park Road", which the
		// row assertions below expect.
		Screens.type(create, R.id.hotspot_address, "1 " + name + " Road");
		Screens.type(create, R.id.hotspot_phone, phone);
		return Screens.toastAfter(create, R.id.btn_create);
	}

	@Test
	public void createHotspotsAndSeeThemByDistance() throws Exception {
		AronudHotspotActivity spots = hotspots(22540, 114050);
		// The phone number containing a letter is refused; the same name is then accepted, and
		// only one City Park appears later, so the refused attempt created nothing.
		assertEquals("That is not a telephone number.", create(spots, "City Park", "55x"));
		assertEquals("Hotspot created.", create(spots, "City Park", "5550100"));
		// Each create calls hotspots again, so the phone is in a different cell for each new
		// hotspot: 22540, 22548 and 22600.
		assertEquals("Hotspot created.", create(hotspots(22548, 114050), "Zoo", "5550101"));
		assertEquals("Hotspot created.", create(hotspots(22600, 114050), "Far Farm", "5550102"));
		spots = hotspots(22541, 114050);
		// Seen from cell 22541, City Park is expected at 111m and Zoo at 778m, nearest first. Far
		// Farm, created at cell 22600, is expected to be missing from the list.
		assertEquals("[City Park|1 City Park Road|111m, Zoo|1 Zoo Road|778m]", Screens.rows((ListView) spots.findViewById(R.id.hotspod_list_main)).toString());
	}

	/** the screen of the first hotspot nearby */
	static NewBaseInformationActivity hotspot(AronudHotspotActivity spots) throws Exception {
		// Row 0 is the first hotspot listed, which in these tests is the only one, City Park.
		Screens.clickRow((ListView) spots.findViewById(R.id.hotspod_list_main), 0);
		return Screens.next(spots);
	}

	/** an entry of a hotspot's screen: 0 sign-ins, 1 writings, 2 map, 3 photos */
	static Activity entry(Activity hotspot, int position) throws Exception {
		// Opening a grid cell starts another activity; Screens.next starts the one the hotspot
		// screen asked for.
		Screens.clickRow((GridView) hotspot.findViewById(R.id.list_space), position);
		return Screens.next(hotspot);
	}

	@Test
	public void theGpsPositionFindsTheHotspotsNearby() throws Exception {
		create(hotspots(22540, 114050), "City Park", "5550100");
		// The GPS position is set before MyLocationManager is reset and Bob's session starts, so
		// the app finds a position once it runs.
		Screens.at(22.5405, 114.0500);
		MyLocationManager.reset();
		ZoneMain2 main = LatestTest.start("bob_02", "pw2");
		// Set again after the start, so the simulated update also reaches any location listener
		// the app registered while starting.
		Screens.at(22.5405, 114.0500);
		Screens.click(main, R.id.lbs_btn);
		Activity spots = ((BaseLBS) Screens.tab(main, "LBS")).getLocalActivityManager().getActivity("aroundhotspod");
		ListView list = (ListView) spots.findViewById(R.id.hotspod_list_main);
		// The list fills only after the app's location lookup and server call return, so this
		// waits for a first row.
		Screens.until(() -> !Screens.rows(list).isEmpty());
		// From the GPS position, City Park is expected at 56m.
		assertEquals("[City Park|1 City Park Road|56m]", Screens.rows(list).toString());
	}

	@Test
	public void aHotspotIsCollectedSignedWrittenAboutAndReviewed() throws Exception {
		create(hotspots(22540, 114050), "City Park", "5550100");
		NewBaseInformationActivity park = hotspot(hotspots(22540, 114050));
		assertEquals("City Park", ((TextView) park.findViewById(R.id.inforNametxt)).getText().toString());
		// The first collect toggles the hotspot into Ann's collection; a later test's second click
		// asks to cancel it.
		assertEquals("Collected.", Screens.toastAfter(park, R.id.collecttxt));
		Screens.click(park, R.id.dosigntxt);
		((TextView) Screens.dialog().findViewById(R.id.edit_message)).setText("Sunny today");
		// Clicked before confirming, so the choice is part of the sign-in that the confirm button
		// sends.
		Screens.dialog().findViewById(R.id.goog_img).performClick();
		// Cleared only now, so the toast read next can come only from confirming the sign-in
		// dialog.
		ShadowToast.reset();
		Screens.dialog().findViewById(R.id.btn_sure).performClick();
		// This sign-in is expected to earn one point.
		assertEquals("Signed in. Points earned: 1", Screens.toast());
		Screens.click(park, R.id.infortxt);
		ReleInforActivity write = Screens.next(park);
		Screens.type(write, R.id.edit_content, "Roses in bloom");
		assertEquals("Published.", Screens.toastAfter(write, R.id.btn_send));

		// Entry 0 lists sign-ins; Ann's sign-in shows with its message and the time.
		assertEquals("[Ann|Sunny today|Android|<time>]", Screens.rows(SpaceTest.list(entry(park, 0), R.id.list_main)).toString());
		InforActivity writings = (InforActivity) entry(park, 1);
		ListView list = SpaceTest.list(writings, R.id.list_main);
		assertEquals("[Ann at City Park|Roses in bloom|<time>|Android]", Screens.rows(list).toString());

		// reviews of the writing: an empty one refused, two added, one deleted
		Screens.clickRow(list, 0);
		// Clicking the writing's row opens its review list.
		InforReleorListActivity reviews = Screens.next(writings);
		ListView said = SpaceTest.list(reviews, R.id.list_main);
		// Publishing with an empty comment box is refused.
		assertEquals("Please write a comment.", Screens.toastAfter(reviews, R.id.btn_publish));
		for (String text : new String[] { "Lovely", "Go early" }) {
			// Screens.write waits for one more row after each send, so both reviews are listed
			// before the check below.
			Screens.write(reviews, R.id.edit_comment, R.id.btn_publish, said, text);
		}
		// The newer review comes first, and both still show "Just now" rather than a timestamp.
		assertEquals("[Ann|Go early|Just now|Android, Ann|Lovely|Just now|Android]", Screens.rows(said).toString());
		// a review just written has no id yet, so its delete mark shows once the list is reopened
		assertEquals(View.GONE, ((ViewGroup) Screens.row(said, 0).findViewById(R.id.img_delete)).getChildAt(0).getVisibility());
		ListView again = SpaceTest.list(Screens.start(InforReleorListActivity.class, reviews.getIntent()), R.id.list_main);
		((ViewGroup) Screens.row(again, 0).findViewById(R.id.img_delete)).getChildAt(0).performClick();
		// Deleting is asynchronous; this waits until the reopened list drops to one row.
		Screens.until(() -> Screens.rows(again).size() == 1);
		// A fresh start reloads from the server, so the deletion is shown to be saved there;
		// "Lovely" now shows its stored time.
		assertEquals("[Ann|Lovely|<time>|Android]",
				Screens.rows(SpaceTest.list(Screens.start(InforReleorListActivity.class, reviews.getIntent()), R.id.list_main)).toString());

		// information nearby lists the writing near the phone, and none far from it
		BaseLBS lbs = places("bob_02", "pw2", 22541, 114050);
		// The information-nearby button shows the child activity kept under "lbs_thing".
		Screens.click(lbs, R.id.btn_around_info);
		ListView nearby = (ListView) lbs.getLocalActivityManager().getActivity("lbs_thing").findViewById(R.id.aroundinfor_list_main);
		// Filled after a server call, so this waits for the first row.
		Screens.until(() -> !Screens.rows(nearby).isEmpty());
		assertEquals("[Ann at City Park|Roses in bloom|<time>|Android|1]", Screens.rows(nearby).toString());
		// City Park is a food place: its writing is not among the sights
		Activity things = lbs.getLocalActivityManager().getActivity("lbs_thing");
		((Spinner) things.findViewById(R.id.place_spinner)).setSelection(7);
		// With the spinner at position 7, the list is expected to be empty.
		assertEquals("[]", Screens.rows(SpaceTest.list(things, R.id.aroundinfor_list_main)).toString());
	}

	/** writes about the hotspot, with a photo from the camera; gives the toast */
	static String write(Activity hotspot, String text) throws Exception {
		Screens.click(hotspot, R.id.infortxt);
		ReleInforActivity write = Screens.next(hotspot);
		// Screens.photo takes the picture in the camera screen and hands the result back before
		// the text is typed.
		Screens.click(write, R.id.btn_camera);
		Screens.photo(write);
		Screens.type(write, R.id.edit_content, text);
		return Screens.toastAfter(write, R.id.btn_send);
	}

	@Test
	public void aHotspotsPhotosMapAndItsCollectionCancelled() throws Exception {
		create(hotspots(22540, 114050), "City Park", "5550100");
		NewBaseInformationActivity park = hotspot(hotspots(22540, 114050));
		Screens.click(park, R.id.collecttxt);
		// Collecting comes first, so the hotspot is in Ann's collection for the cancel step at the
		// end.
		assertEquals("Published.", write(park, "The gate"));
		Thread.sleep(1000);
		assertEquals("Published.", write(park, "The pond"));

		PhotoActivity photos = (PhotoActivity) entry(park, 3);
		GridView grid = (GridView) photos.findViewById(R.id.photoGrid);
		// Two writings, each with one photo, give two photos on the hotspot's photo grid.
		Screens.until(() -> Screens.rows(grid).size() == 2);
		Screens.clickRow(grid, 0);
		PhotoBigView big = Screens.next(photos);
		for (int i = 0; i < 3; i++) {
			// Three left swipes starting from the first of two photos go past the last one, which
			// shows the toast checked below.
			Screens.swipe(big, true);
			// An always-true condition just runs the looper once, so each swipe is handled before
			// the next.
			Screens.until(() -> true);
		}
		assertEquals("This is the last photo.", ShadowToast.getTextOfLatestToast());

		MapActivity map = (MapActivity) entry(park, 2);
		// The map image is loaded after the screen opens, so this waits until the image view has a
		// drawable.
		Screens.until(() -> ((ImageView) map.findViewById(R.id.mapImg)).getDrawable() != null);

		// Space entry 4 opens the collection screen, whose hotspot tab lists City Park.
		BaseMyCollectActivity collect = (BaseMyCollectActivity) LatestTest.space(LatestTest.start("ann_01", "pw1"), 4);
		ListView spots = SpaceTest.tab(collect, R.id.btn_hotspot_collect, "hotspot_collect", R.id.list_main);
		Activity list = collect.getLocalActivityManager().getActivity("hotspot_collect");
		Screens.clickRow(spots, 0);
		// A collected hotspot opens in NewPOIRelativeActivity rather than the screen used from the
		// nearby list.
		NewPOIRelativeActivity collected = Screens.next(list);
		assertEquals("City Park", ((TextView) collected.findViewById(R.id.inforNametxt)).getText().toString());
		Screens.click(collected, R.id.collecttxt);
		// Cleared before confirming, so the toast read next comes from the positive button of the
		// cancel dialog.
		ShadowToast.reset();
		Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Collection cancelled.", Screens.toast());
	}

	@Test
	public void signInFromTheSignScreenAndTheOlderHotspotScreens() throws Exception {
		create(hotspots(22540, 114050), "City Park", "5550100");
		NewBaseInformationActivity park = hotspot(hotspots(22540, 114050));
		// The sign screen takes its hotspot from these extras alone: name, address and head image
		// url.
		Intent sign = new Intent().putExtra("inforName", "City Park").putExtra("inforAddress", "1 City Park Road").putExtra("headImgUrl", "05");
		DoSignActivity doSign = Screens.start(DoSignActivity.class, sign);
		assertEquals("1 City Park Road", ((TextView) doSign.findViewById(R.id.addresstxt)).getText().toString());
		Screens.type(doSign, R.id.edit_content, "Quiet morning");
		// Signing in from this screen expects the points toast with nothing after the colon.
		assertEquals("Signed in. Points earned: ", Screens.toastAfter(doSign, R.id.btn_send));
		// The sign-in made from DoSignActivity shows in the hotspot's own sign-in list, like one
		// made from the dialog.
		assertEquals("[Ann|Quiet morning|Android|<time>]", Screens.rows(SpaceTest.list(entry(park, 0), R.id.list_main)).toString());
		// Space entry 3 opens Ann's places, which count her sign-ins at each hotspot.
		BasePlaceActivity places = (BasePlaceActivity) LatestTest.space(LatestTest.start("ann_01", "pw1"), 3);
		assertEquals("[City Park|1 City Park Road|<time>|In all 1 sign-ins]",
				Screens.rows(SpaceTest.list(places.getLocalActivityManager().getActivity("hotspot_collect"), R.id.list_main)).toString());

		// the older hotspot screens, from their own starts with what their twins are handed
		BaseInformationActivity older = Screens.start(BaseInformationActivity.class, park.getIntent());
		// BaseInformationActivity, started with the intent that park was given, shows the same
		// hotspot.
		assertEquals("City Park", ((TextView) older.findViewById(R.id.inforNametxt)).getText().toString());
		assertEquals("[Ann|Quiet morning|Android|<time>]",
				Screens.rows(SpaceTest.list(older.getLocalActivityManager().getActivity("dosign"), R.id.list_main)).toString());
		// Collecting here puts City Park in the collection, so the collection list below has a row
		// to click.
		assertEquals("Collected.", Screens.toastAfter(park, R.id.collecttxt));
		BaseMyCollectActivity collect = (BaseMyCollectActivity) LatestTest.space(LatestTest.start("ann_01", "pw1"), 4);
		ListView spots = SpaceTest.tab(collect, R.id.btn_hotspot_collect, "hotspot_collect", R.id.list_main);
		Activity list = collect.getLocalActivityManager().getActivity("hotspot_collect");
		Screens.clickRow(spots, 0);
		// The intent is taken without Screens.next, so it can start POIRelativeActivity instead of
		// the activity it names.
		Intent twin = shadowOf(list).getNextStartedActivity();
		POIRelativeActivity relative = Screens.start(POIRelativeActivity.class, twin);
		assertEquals("City Park", ((TextView) relative.findViewById(R.id.inforNametxt)).getText().toString());
		assertEquals("[Ann|Quiet morning|Android|<time>]",
				Screens.rows(SpaceTest.list(relative.getLocalActivityManager().getActivity("dosign"), R.id.list_main)).toString());
	}
}
