/*
 * Robolectric tests of the latest tab and related screens: publishing, the feed and its paging,
 * replies and photo comments, friends' places and activity, big-photo actions and collections, and
 * the software list. The shared helpers are used by other test classes too. start() logs a user in
 * and launches the app. publish() and feed() act on the main tabs. post() sends a request as the
 * logged-in user. space(), photos() and pop() reach the space tab's screens. Because start() is
 * called again for each user switch, screens fetched before a switch belong to the earlier user.
 */
package com.pelnevio.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevio.zone.activity.CollectPhotoBigView;
import com.pelnevio.zone.activity.PhotoBigViewTrue;
import com.pelnevio.zone.activity.PublishMessage;
import com.pelnevio.zone.activity.ReplyTextMessage;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.otherperson.NewOtherPersonCenter;
import com.pelnevio.zone.personalcenter.BaseMyCollectActivity;
import com.pelnevio.zone.personalcenter.PhotoGridActivity;
import com.pelnevio.zone.personalcenter.SpaceCenter;
import com.pelnevio.zone.personalcenter.SpacePictureBox;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.friend.BasefriendActivity;
import com.pelnevio.zone.latest.ChangeActivity;
import com.pelnevio.zone.latest.CollectPhotoView;
import com.pelnevio.zone.latest.LatestCenterActivity;
import com.pelnevio.zone.latest.NewThingActivity;
import com.pelnevio.zone.latest.PhotoCommentTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The latest tab: publishing, the feed and its replies. */
@RunWith(RobolectricTestRunner.class)
public class LatestTest {

	/**
	 * Runs before each test to set up the accounts these tests log in with.
	 */
	@Before
	public void setUp() throws Exception {
		AccountTest.annAndBob();
	}

	/** logs in and starts the app; gives the main tabs */
	static ZoneMain2 start(String name, String pwd) throws Exception {
		// LoginBusiness is cleared before each login, because tests call start() several times to
		// switch users.
		LoginBusiness.reset();
		AccountTest.login(name, pwd, false, false);
		// Screens.next gives the activity that the launch opened, which here is the main tabs.
		return Screens.next(StartTest.launch());
	}

	/** publishes through the main tabs' publish button, with a photo from the camera when asked; gives the toast */
	static String publish(ZoneMain2 main, String text, boolean photo) throws Exception {
		Screens.click(main, R.id.dophoto);
		PublishMessage pub = Screens.next(main);
		// The camera is used only when a photo is asked for. Screens.photo then supplies the
		// picture.
		if (photo) {
			Screens.click(pub, R.id.btn_camera);
			Screens.photo(pub);
		}
		Screens.type(pub, R.id.edit_content, text);
		// The toast shown after tapping send is what tells success from refusal.
		return Screens.toastAfter(pub, R.id.btn_send);
	}

	/** the what's-new list of the latest tab */
	static ListView feed(ZoneMain2 main) throws Exception {
		LatestCenterActivity latest = (LatestCenterActivity) Screens.tab(main, "NEW_Latest");
		NewThingActivity news = (NewThingActivity) latest.getLocalActivityManager().getActivity("new_thing");
		ListView list = (ListView) news.findViewById(R.id.list_main);
		// Waits for at least one row, so callers must have published something first, or the wait
		// would not end.
		Screens.until(() -> Screens.rows(list).size() > 0);
		return list;
	}

	@Test
	public void publishAMessageAndAPhotoThenTheFeedListsThemNewestFirst() throws Exception {
		ZoneMain2 main = start("ann_01", "pw1");
		// Text of just a space, with no photo, is refused.
		assertEquals("Please write something or add a photo.", publish(main, " ", false));
		assertEquals("Published.", publish(main, "Hello from Ann", false));
		assertEquals("Photo published.", publish(main, "My garden", true));
		main = start("bob_02", "pw2");
		assertEquals("Published.", publish(main, "Bob is here", false));

		List<String> rows = Screens.rows(feed(main));
		// The feed holds the three items published by both users, newest first.
		assertEquals(3, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("Bob: |Bob is here|"));
		assertTrue(rows.get(1), rows.get(1).startsWith("Ann: |My garden|"));
		assertTrue(rows.get(2), rows.get(2).startsWith("Ann: |Hello from Ann|"));
	}

	@Test
	public void replyToAnItemOfTheFeed() throws Exception {
		publish(start("ann_01", "pw1"), "Hello from Ann", false);
		ZoneMain2 main = start("bob_02", "pw2");
		ListView list = feed(main);
		// Tapping the "..." text in the first row opens the reply screen.
		Screens.clickText(Screens.row(list, 0), "...");
		ReplyTextMessage reply = Screens.next((Activity) list.getContext());
		assertEquals("A comment cannot be empty.", Screens.toastAfter(reply, R.id.btn_send));
		Screens.type(reply, R.id.edit_content, "Hi Ann");
		assertEquals("Comment sent.", Screens.toastAfter(reply, R.id.btn_send));
		// A reply that was sent closes its screen.
		assertTrue(reply.isFinishing());

		// Ann's feed row now carries Bob's reply after her own text.
		assertEquals("Ann: |Hello from Ann|" + now() + "|Android|Bob|Hi Ann|" + now() + "|1+", Screens.rows(feed(start("ann_01", "pw1"))).get(0));
	}

	/** a time as the stand-in writes it, as the rows read */
	static String now() {
		// The fixed text expected wherever a row shows a time other than "Just now".
		return "<time>";
	}

	/** opens the first item of the feed, a photo, and waits for its comments */
	static PhotoCommentTrue openPhoto(ZoneMain2 main) throws Exception {
		ListView list = feed(main);
		Screens.clickRow(list, 0);
		PhotoCommentTrue photo = Screens.next((Activity) list.getContext());
		ListView comments = (ListView) photo.findViewById(R.id.list_main);
		// Stops waiting either when comments are listed or when the nothing image shows, so a
		// photo with no comments still returns.
		Screens.until(() -> comments.getAdapter().getCount() > 0 || photo.findViewById(R.id.nothing_img).getVisibility() == View.VISIBLE);
		return photo;
	}

	@Test
	public void openAPhotoThenCommentAndDeleteAComment() throws Exception {
		publish(start("ann_01", "pw1"), "My garden", true);
		PhotoCommentTrue photo = openPhoto(start("bob_02", "pw2"));
		assertEquals("My garden", ((TextView) photo.findViewById(R.id.txt_photoName)).getText().toString());
		// An empty comment is refused with a toast.
		assertEquals("Please write a comment.", Screens.toastAfter(photo, R.id.btn_comment));
		for (String text : new String[] { "Lovely roses", "Are they red?" }) {
			Screens.type(photo, R.id.edit_comment, text);
			assertEquals("Comment sent.", Screens.toastAfter(photo, R.id.btn_comment));
		}
		// only the photo's owner may delete comments
		assertEquals(View.GONE, Screens.row((ListView) photo.findViewById(R.id.list_main), 0).findViewById(R.id.img_delete).getVisibility());

		// The photo is reopened as its owner, Ann, who is allowed to delete comments.
		photo = openPhoto(start("ann_01", "pw1"));
		ListView comments = (ListView) photo.findViewById(R.id.list_main);
		// Comments are listed newest first, so row 1 is the older "Lovely roses".
		assertEquals("[Bob:|Are they red?|" + now() + "|Android, Bob:|Lovely roses|" + now() + "|Android]", Screens.rows(comments).toString());
		((ViewGroup) Screens.row(comments, 1).findViewById(R.id.img_delete)).getChildAt(0).performClick();
		// Deleting asks for confirmation, and the positive button confirms it.
		Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the count drops from 2 to 1.
		Screens.until(() -> comments.getAdapter().getCount() == 1);
		assertEquals("[Bob:|Are they red?|" + now() + "|Android]", Screens.rows(comments).toString());
		// Ann's feed row now shows the one remaining comment.
		assertEquals("Ann: |My garden|" + now() + "|Bob|Are they red?|" + now() + "|1+", Screens.rows(feed(start("ann_01", "pw1"))).get(0));
	}

	@Test
	public void theFeedPagesByTenAndRefreshes() throws Exception {
		ZoneMain2 main = start("ann_01", "pw1");
		// Eleven items, one more than the first page of ten holds.
		for (int i = 1; i <= 11; i++) {
			publish(main, "Note " + i, false);
		}
		ListView list = feed(main);
		assertEquals(10, Screens.rows(list).size());
		assertTrue(Screens.rows(list).get(0).startsWith("Ann: |Note 11|"));
		// The adapter's last view is the list foot, and its click_more loads the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.click_more).performClick();
		Screens.until(() -> Screens.rows(list).size() == 11);
		// The added page brings the oldest item, Note 1, to index 10.
		assertTrue(Screens.rows(list).get(10).startsWith("Ann: |Note 1|"));
		// the selected tab tapped again keeps what it has loaded
		Screens.click(Screens.tab(main, "NEW_Latest"), R.id.btn_new_thing);
		// Tapping the selected tab again keeps all 11 loaded rows instead of reloading.
		assertEquals(11, Screens.rows(feed(main)).size());

		publish(start("bob_02", "pw2"), "Bob is here", false);
		NewThingActivity news = (NewThingActivity) ((Activity) list.getContext());
		// Refreshing goes back to the first page of ten, which is why the count drops from 11 to
		// 10 with Bob's new item on top.
		shadowOf(news).clickMenuItem(R.id.menu_refresh);
		Screens.until(() -> Screens.rows(list).size() == 10);
		assertTrue(Screens.rows(list).get(0).startsWith("Bob: |Bob is here|"));
	}

	/** posts to the stand-in as the app's screens do, as the user logged in; gives the answer */
	static String post(int url, String... pairs) {
		NewNetHttpPost post = new NewNetHttpPost();
		post.setUrl(RuntimeEnvironment.getApplication().getString(url));
		// The logged-in user's code is added first, so the request acts as that user.
		post.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
		// pairs alternates name and value. For example, "targetId", bob, "body", "x" adds two
		// pairs. An odd count fails at pairs[i + 1].
		for (int i = 0; i < pairs.length; i += 2) {
			post.addNameValuePair(pairs[i], pairs[i + 1]);
		}
		// The request runs with the app's files directory and a data path and file name, and its
		// answer is returned as a string.
		return post.doRequest(RuntimeEnvironment.getApplication().getFilesDir(), "/jwyzone/dataFiles/", "temp.data", false);
	}

	/** the user asks the other, from the other's space, to be friends, and the other accepts in the friend requests */
	static void befriend(ZoneMain2 main, NewOtherPersonCenter space, String other, String pwd) throws Exception {
		// Waits until the space shows its add-friend button, which means the owner is not yet a
		// friend.
		Screens.until(() -> space.findViewById(R.id.btn_add_friend).getVisibility() == View.VISIBLE);
		Screens.click(space, R.id.btn_add_friend);
		((TextView) Screens.dialog().findViewById(R.id.edit_message)).setText("Hi, let us be friends");
		ShadowToast.reset();
		Screens.dialog().findViewById(R.id.btn_okadd).performClick();
		assertEquals("Sent.", Screens.toast());
		// Logs in as the other user, whose newest request, in row 0, is the one just sent.
		main = start(other, pwd);
		Screens.click(main, R.id.friend_btn);
		BasefriendActivity friends = (BasefriendActivity) Screens.tab(main, "FRIEND");
		Screens.click(friends, R.id.btn_request);
		ListView asks = (ListView) friends.getLocalActivityManager().getActivity("request").findViewById(R.id.list_main);
		Screens.until(() -> Screens.rows(asks).size() > 0);
		ShadowToast.reset();
		((ViewGroup) Screens.row(asks, 0).findViewById(R.id.txt_add_comment)).getChildAt(1).performClick();
		// Button 1 of the row accepts, which the "accepted" toast confirms.
		assertEquals("accepted", Screens.toast());
	}

	/** friends' activity shows in their space, and friends' sign-ins and writings in the latest places */
	@Test
	public void friendsActivityAndPlaces() throws Exception {
		ZoneMain2 main = start("ann_01", "pw1");
		publish(main, "Hello from Ann", false);
		publish(main, "My garden", true);
		// The same place pairs serve both posts. concat appends the info text for the second post.
		String[] park = { "pguid", "p1", "name", "City Park", "address", "1 Park Road", "x", "114.05", "y", "22.54" };
		assertEquals("1", post(R.string.doSignUrl, park));
		post(R.string.releInforUrl, concat(park, "infoContent", "Roses in bloom"));

		// places are shown to friends only
		main = start("bob_02", "pw2");
		LatestCenterActivity latest = (LatestCenterActivity) Screens.tab(main, "NEW_Latest");
		Screens.click(latest, R.id.btn_lbs_info);
		Activity places = latest.getLocalActivityManager().getActivity("lbs_thing");
		// Before the friendship, Bob's places list is empty.
		Screens.until(() -> "Nothing yet.".equals(((TextView) places.findViewById(R.id.txt_hint)).getText().toString()));

		ListView news = feed(main);
		// Tapping "Ann: " in the newest feed row opens Ann's space.
		Screens.clickText(Screens.row(news, 0), "Ann: ");
		befriend(main, Screens.next((Activity) news.getContext()), "ann_01", "pw1");

		main = start("bob_02", "pw2");
		latest = (LatestCenterActivity) Screens.tab(main, "NEW_Latest");
		Screens.click(latest, R.id.btn_lbs_info);
		ListView list = (ListView) latest.getLocalActivityManager().getActivity("lbs_thing").findViewById(R.id.list_main);
		Screens.until(() -> Screens.rows(list).size() > 0);
		// Both of Ann's place items are listed, newest first: the writing, then the sign-in.
		assertEquals("[Ann|Ann wrote about City Park|wrote about|Roses in bloom|" + now() + "|0, Ann|Ann signed in at City Park|signed in at|1 Park Road|"
				+ now() + "]", Screens.rows(list).toString());

		news = feed(main);
		Screens.clickText(Screens.row(news, 0), "Ann: ");
		NewOtherPersonCenter space = Screens.next((Activity) news.getContext());
		Screens.until(() -> space.findViewById(R.id.btn_leavemsg).getVisibility() == View.VISIBLE);
		// Entry 0 of Ann's space grid opens her activity list.
		Screens.clickRow((android.widget.GridView) space.findViewById(R.id.list_space), 0);
		ChangeActivity change = Screens.next(space);
		ListView acts = (ListView) change.findViewById(R.id.list_main);
		Screens.until(() -> Screens.rows(acts).size() > 0);
		// The activity list shows both of Ann's items, newest first.
		assertEquals("[Ann: My garden|" + now() + ", Ann: Hello from Ann|" + now() + "]", Screens.rows(acts).toString());
	}

	/** an entry of the space tab: 1 the albums, 4 the collections */
	static Activity space(ZoneMain2 main, int entry) throws Exception {
		Screens.click(main, R.id.space_btn);
		SpaceCenter space = (SpaceCenter) Screens.tab(main, "SPACE");
		// The space tab's grid entry is chosen by index, and the screen it opens is returned.
		Screens.clickRow((GridView) space.findViewById(R.id.list_space), entry);
		return Screens.next(space);
	}

	/** the grid of all the user's photos, under the albums entry of the space tab */
	static PhotoGridActivity photos(ZoneMain2 main) throws Exception {
		SpacePictureBox box = (SpacePictureBox) space(main, 1);
		Screens.click(box, R.id.btn_pic_info);
		// The "photo" child screen appears once the btn_pic_info button is tapped.
		return (PhotoGridActivity) box.getLocalActivityManager().getActivity("photo");
	}

	/** taps the big photo and clicks a button of the popup that shows; gives the toast */
	static String pop(Activity big, int button) throws Exception {
		// Tapping the big photo opens the popup whose buttons are clicked here.
		Screens.tap(big);
		ShadowToast.reset();
		Screens.popup().findViewById(button).performClick();
		// Some buttons ask for confirmation. When a dialog shows, its positive button is pressed
		// before the toast is read.
		if (Screens.dialog() != null) {
			Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		return Screens.toast();
	}

	@Test
	public void bigPhotosAreDescribedCollectedAndDeleted() throws Exception {
		ZoneMain2 main = start("ann_01", "pw1");
		publish(main, "Roses", true);
		publish(main, "Tulips", true);
		PhotoGridActivity grid = photos(main);
		GridView photos = (GridView) grid.findViewById(R.id.photoGrid);
		Screens.until(() -> Screens.rows(photos).size() == 2);
		Screens.clickRow(photos, 0);
		PhotoBigViewTrue big = Screens.next(grid);
		Screens.tap(big);
		// The modify button opens a dialog where the photo's description is edited.
		Screens.popup().findViewById(R.id.pop_modify_btn).performClick();
		((TextView) Screens.dialog().findViewById(R.id.edit_comment)).setText("Red tulips");
		ShadowToast.reset();
		Screens.dialog().findViewById(R.id.btn_ok).performClick();
		assertEquals("Done.", Screens.toast());
		// Collecting one's own photo is refused.
		assertEquals("Could not collect it.", pop(big, R.id.pop_collect_btn));
		// With two photos, three swipes go past the end, which gives the last-photo toast.
		for (int i = 0; i < 3; i++) {
			Screens.swipe(big, true);
			Screens.until(() -> true);
		}
		assertEquals("This is the last photo.", ShadowToast.getTextOfLatestToast());
		// The edited description shows in the feed.
		assertTrue(Screens.rows(feed(main)).get(0).startsWith("Ann: |Red tulips|"));

		// Bob collects a photo from Ann's space, once
		main = start("bob_02", "pw2");
		ListView news = feed(main);
		Screens.clickText(Screens.row(news, 0), "Ann: ");
		NewOtherPersonCenter other = Screens.next((Activity) news.getContext());
		Screens.until(() -> other.findViewById(R.id.btn_add_friend).getVisibility() == View.VISIBLE);
		// Entry 1 of Ann's space opens her photos.
		Screens.clickRow((GridView) other.findViewById(R.id.list_space), 1);
		PhotoGridActivity hers = Screens.next(other);
		GridView herPhotos = (GridView) hers.findViewById(R.id.photoGrid);
		Screens.until(() -> Screens.rows(herPhotos).size() == 2);
		// Each of the two photos is collected once, from index 1 down to 0, and a second try on
		// the same photo is refused.
		for (int i = 1; i >= 0; i--) {
			Screens.clickRow(herPhotos, i);
			PhotoBigViewTrue herBig = Screens.next(hers);
			Screens.tap(herBig);
			// The delete button is hidden for someone who does not own the photo.
			assertEquals(View.GONE, Screens.popup().findViewById(R.id.pop_delete_btn).getVisibility());
			assertEquals("Collected.", pop(herBig, R.id.pop_collect_btn));
			assertEquals("Could not collect it.", pop(herBig, R.id.pop_collect_btn));
		}

		// Ann deletes a photo; Bob's collection shows it gone, and he cancels that collection
		main = start("ann_01", "pw1");
		grid = photos(main);
		GridView again = (GridView) grid.findViewById(R.id.photoGrid);
		Screens.until(() -> Screens.rows(again).size() == 2);
		Screens.clickRow(again, 1);
		big = Screens.next(grid);
		// Deleting closes the big view and leaves Ann one item in the feed.
		assertEquals("Done.", pop(big, R.id.pop_delete_btn));
		assertTrue(big.isFinishing());
		assertEquals(1, Screens.rows(feed(main)).size());

		main = start("bob_02", "pw2");
		// Entry 4 is the collections screen. Both photos Bob collected are still listed, even
		// though Ann deleted one.
		Activity collect = ((BaseMyCollectActivity) space(main, 4)).getLocalActivityManager().getActivity("photo_collect");
		GridView collected = (GridView) collect.findViewById(R.id.photoGrid);
		Screens.until(() -> Screens.rows(collected).size() == 2);
		Screens.clickRow(collected, 1);
		CollectPhotoBigView view = Screens.next(collect);
		Screens.swipe(view, true);
		Screens.until(() -> true);
		// Bob swipes to a photo and deletes it from his collection, leaving one.
		assertEquals("Done.", pop(view, R.id.pop_delete_btn));
		collect = ((BaseMyCollectActivity) space(main, 4)).getLocalActivityManager().getActivity("photo_collect");
		GridView left = (GridView) collect.findViewById(R.id.photoGrid);
		Screens.until(() -> Screens.rows(left).size() == 1);

		// the collected photo with its comments, from its own start
		CollectPhotoView comments = Screens.start(CollectPhotoView.class, null);
		Screens.until(() -> "Red tulips".equals(((TextView) comments.findViewById(R.id.txt_photoName)).getText().toString()));
		Screens.click(comments, R.id.btn_comment);
		ReplyTextMessage reply = Screens.next(comments);
		Screens.type(reply, R.id.edit_content, "Nice colour");
		assertEquals("Comment sent.", Screens.toastAfter(reply, R.id.btn_send));
		// Screens.result hands the reply screen's result back, after which the new comment is
		// listed.
		Screens.result(comments, reply);
		ListView list = (ListView) comments.findViewById(R.id.list_main);
		assertEquals("[Bob: |Nice colour|Just now|Phone]", Screens.rows(list).toString());
		((ViewGroup) Screens.row(list, 0).findViewById(R.id.img_delete)).getChildAt(0).performClick();
		// Deleting the only comment empties the list.
		Screens.until(() -> Screens.rows(list).isEmpty());
	}

	@Test
	public void theLatestCentreShowsTheNewestSoftware() throws Exception {
		ZoneMain2 main = start("ann_01", "pw1");
		LatestCenterActivity latest = (LatestCenterActivity) Screens.tab(main, "NEW_Latest");
		Screens.click(latest, R.id.btn_new_resource);
		ListView soft = (ListView) latest.getLocalActivityManager().getActivity("new_resource").findViewById(R.id.recomment_main_list);
		Screens.until(() -> Screens.rows(soft).size() > 0);
		// The first page shows ten software rows.
		assertEquals(10, Screens.rows(soft).size());
		assertEquals("Tile Swap|Quadra|Points: 30", Screens.rows(soft).get(0));
		assertEquals("Sky Race|Dangle Games|Free", Screens.rows(soft).get(2));
		// the list's foot, selected, adds the next page
		int foot = soft.getAdapter().getCount() - 1;
		// Selecting the foot row, the adapter's last view, loads the next page, taking the list
		// from 10 to 13 rows.
		soft.getOnItemSelectedListener().onItemSelected(soft, soft.getAdapter().getView(foot, null, soft), foot, foot);
		Screens.until(() -> Screens.rows(soft).size() != 10);
		assertEquals(13, Screens.rows(soft).size());
	}

	static String[] concat(String[] a, String... b) {
		// Copies a into a longer array and then places b after it. For example, 10 strings plus 2
		// gives 12, with b starting at index 10.
		String[] c = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
