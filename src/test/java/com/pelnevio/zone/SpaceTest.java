/*
 * Robolectric tests that drive the space tab's screens end to end. Each test logs in through the
 * AccountTest and LatestTest helpers, creates posts, photos, collections or friend requests
 * through the stub server or the screens themselves, and then compares the rows of the resulting
 * lists, with each row's texts joined by "|". Screens fill their lists from background threads, so
 * every read first polls a condition through Screens.until, and the list and tab helpers wrap that
 * wait. The expected dates come from LatestTest.now(), so they match whatever the screens stamp on
 * the items.
 */
package com.pelnevio.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevio.zone.activity.PhotoBigView;
import com.pelnevio.zone.activity.ReplyTextMessage;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.latest.PhotoCommentView;
import com.pelnevio.zone.personalcenter.AddFriendItem;
import com.pelnevio.zone.personalcenter.BaseMyCollectActivity;
import com.pelnevio.zone.personalcenter.BasePlaceActivity;
import com.pelnevio.zone.personalcenter.FriendListItem;
import com.pelnevio.zone.personalcenter.MicBlogCommentList;
import com.pelnevio.zone.personalcenter.MicroBloggingActivity;
import com.pelnevio.zone.personalcenter.PictureBoxActivity;
import com.pelnevio.zone.personalcenter.PictureBoxGallery;
import com.pelnevio.zone.personalcenter.PictureComment;
import com.pelnevio.zone.personalcenter.SelectPicture;
import com.pelnevio.zone.personalcenter.SpaceAnimate;
import com.pelnevio.zone.personalcenter.SpaceCenter;
import com.pelnevio.zone.personalcenter.SpacePictureBox;
import com.pelnevio.zone.stub.ZoneServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The space tab: its entries, micro-blog, albums, collections, places and messages. */
@RunWith(RobolectricTestRunner.class)
public class SpaceTest {

	/**
	 * Runs before every test, so each one starts from the accounts that AccountTest.annAndBob sets
	 * up; the logins below use ann_01/pw1 and bob_02/pw2.
	 */
	@Before
	public void setUp() throws Exception {
		AccountTest.annAndBob();
	}

	/**
	 * the list of a screen, once it says it has none or has rows and has been told of them all: screens fill their lists
	 * from their threads, and a list that lays itself out before it is told throws
	 */
	static ListView list(Activity screen, int id) throws Exception {
		// The cast fails with a ClassCastException if the id does not name a ListView on this
		// screen.
		ListView list = (ListView) screen.findViewById(id);
		// The ListView's own count trails the adapter's count until the list is notified, so a
		// list with rows is returned only once both counts agree; an empty list is returned only
		// once the hint reads "Nothing yet.", and until then the wait goes on.
		Screens.until(() -> !Screens.rows(list).isEmpty() && list.getCount() == list.getAdapter().getCount()
				|| "Nothing yet.".equals(((TextView) screen.findViewById(R.id.txt_hint)).getText().toString()));
		return list;
	}

	@Test
	public void theSpaceCentreOpensEachEntryAndAsksForALogInFirst() throws Exception {
		// The first launch has nobody logged in, so tapping the first grid entry gives the log-in
		// dialog instead of starting a screen.
		ZoneMain2 main = Screens.next(StartTest.launch());
		Screens.click(main, R.id.space_btn);
		SpaceCenter space = (SpaceCenter) Screens.tab(main, "SPACE");
		Screens.clickRow((GridView) space.findViewById(R.id.list_space), 0);
		assertEquals("Please log in first.", shadowOf(Screens.dialog()).getMessage().toString());

		main = LatestTest.start("ann_01", "pw1");
		Screens.click(main, R.id.space_btn);
		space = (SpaceCenter) Screens.tab(main, "SPACE");
		// The names follow the grid's positions 0 to 5; each tap must start the class whose name
		// ends with that entry and pass the logged-in user's code as "owner".
		String[] entries = { "SpaceAnimate", "SpacePictureBox", "MicroBloggingActivity", "BasePlaceActivity", "BaseMyCollectActivity",
				"MobileBackActivity" };
		for (int i = 0; i < entries.length; i++) {
			Screens.clickRow((GridView) space.findViewById(R.id.list_space), i);
			// getNextStartedActivity takes the intent off the queue, so each pass of the loop
			// reads only what its own tap started.
			Intent started = shadowOf(space).getNextStartedActivity();
			assertTrue(started.getComponent().getClassName(), started.getComponent().getClassName().endsWith("." + entries[i]));
			assertEquals(LoginBusiness.getUserCode(), started.getStringExtra("owner"));
		}
	}

	@Test
	public void theMicroBlogListsPostsAndTheirCommentsAndTheSpaceShowsWhatHappened() throws Exception {
		ZoneMain2 main = LatestTest.start("ann_01", "pw1");
		// Ann publishes two posts; the later one is listed first below, and Bob's comment lands on
		// it.
		LatestTest.publish(main, "First post", false);
		LatestTest.publish(main, "Second post", false);

		// Bob comments from the feed, and opens Ann's space
		main = LatestTest.start("bob_02", "pw2");
		ListView news = LatestTest.feed(main);
		Screens.clickRow(news, 0);
		MicBlogCommentList his = Screens.next((Activity) news.getContext());
		// Bob's comment is what later shows as "1+" on Ann's post and as a comment event in her
		// space.
		Screens.write(his, R.id.edit_comment, R.id.btn_publish, list(his, R.id.list_main), "Nice one");
		// Tapping the "Ann: " label in the feed row opens the author's space, which is where the
		// visit gets recorded.
		Screens.clickText(Screens.row(news, 0), "Ann: ");
		Activity hers = Screens.next((Activity) news.getContext());
		// her space records the visit once it has asked whether she is a friend
		Screens.until(() -> hers.findViewById(R.id.btn_add_friend).getVisibility() == View.VISIBLE
				|| hers.findViewById(R.id.btn_leavemsg).getVisibility() == View.VISIBLE);

		main = LatestTest.start("ann_01", "pw1");
		// Position 2 of the grid is MicroBloggingActivity, following the entry order checked in
		// the first test.
		MicroBloggingActivity blog = (MicroBloggingActivity) LatestTest.space(main, 2);
		ListView posts = list(blog, R.id.list_main);
		// Only the second post has a comment, so only its row ends with "1+"; the first post's row
		// has no count field.
		assertEquals("[Ann: |Second post|" + LatestTest.now() + "|1+, Ann: |First post|" + LatestTest.now() + "]", Screens.rows(posts).toString());
		Screens.clickRow(posts, 0);
		MicBlogCommentList comments = Screens.next(blog);
		ListView list = list(comments, R.id.list_main);
		// An empty comment is refused with a toast before anything is sent.
		assertEquals("Please write a comment.", Screens.toastAfter(comments, R.id.btn_publish));
		Screens.write(comments, R.id.edit_comment, R.id.btn_publish, list, "Thanks Bob");
		// Ann's fresh comment sits on top and reads "Just now"; Bob's earlier one shows the date.
		assertEquals("[Ann|Thanks Bob|Just now|Android, Bob|Nice one|" + LatestTest.now() + "|Android]", Screens.rows(list).toString());
		((ViewGroup) Screens.row(list, 0).findViewById(R.id.img_delete)).getChildAt(0).performClick();
		// Confirms the delete dialog for row 0, which is Ann's own comment; the wait then expects
		// Bob's comment alone.
		Screens.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.until(() -> Screens.rows(list).size() == 1);

		// Position 0 is SpaceAnimate, whose list records both the visit and the comment made
		// earlier in the test.
		SpaceAnimate animate = (SpaceAnimate) LatestTest.space(main, 0);
		assertEquals("[Bob visited your space|Visited " + LatestTest.now() + ", Bob commented on the micro-blog Second post:|Nice one|"
				+ LatestTest.now() + "]", Screens.rows(list(animate, R.id.list_main)).toString());
	}

	@Test
	public void albumsListPhotosThatSelectPictureUploads() throws Exception {
		ZoneMain2 main = LatestTest.start("ann_01", "pw1");
		SpacePictureBox box = (SpacePictureBox) LatestTest.space(main, 1);
		// The albums entry is a group screen; its album list lives in the child activity it keeps
		// under the tag "pic_box".
		PictureBoxActivity albums = (PictureBoxActivity) box.getLocalActivityManager().getActivity("pic_box");
		ListView list = (ListView) albums.findViewById(R.id.pictrue_list);
		Screens.until(() -> Screens.rows(list).size() == 1);
		// a picture from the phone's gallery
		Screens.click(albums, R.id.btn_localPictrue);
		SelectPicture select = Screens.next(albums);
		// A three-byte file in the app's files directory plays the chosen picture; its Uri is
		// handed back as the result of the pick that SelectPicture started.
		java.io.File picture = new java.io.File(select.getFilesDir(), "flower.jpg");
		java.nio.file.Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.fromFile(picture)));
		Screens.type(select, R.id.edit_picTitle, "Flower");
		assertEquals("Photo published.", Screens.toastAfter(select, R.id.btn_upload));
		// a picture from the camera
		Screens.click(albums, R.id.btn_takePictrue);
		select = Screens.next(albums);
		// The camera path gets its shot from Screens.photo instead of a gallery pick.
		Screens.photo(select);
		Screens.type(select, R.id.edit_picTitle, "Tree");
		assertEquals("Photo published.", Screens.toastAfter(select, R.id.btn_upload));

		// The entry is opened again to get a fresh list, which now shows the one album holding
		// both uploads.
		box = (SpacePictureBox) LatestTest.space(main, 1);
		albums = (PictureBoxActivity) box.getLocalActivityManager().getActivity("pic_box");
		ListView again = (ListView) albums.findViewById(R.id.pictrue_list);
		Screens.until(() -> Screens.rows(again).size() == 1);
		assertEquals("[Phone album|2 photos]", Screens.rows(again).toString());

		// the album's photo-count icon shows its photos big, a swipe apart
		((ViewGroup) Screens.row(again, 0).findViewById(R.id.inner_layout)).getChildAt(0).performClick();
		PhotoBigView big = Screens.next(albums);
		Screens.until(() -> ((ViewGroup) big.findViewById(R.id.photo_flipper)).getChildCount() == 2);
		// With two photos in the flipper, three forward swipes go past the last one.
		for (int i = 0; i < 3; i++) {
			Screens.swipe(big, true);
			Screens.until(() -> true);
		}
		assertEquals("This is the last photo.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		// the album's photos with their comments
		Screens.clickRow(again, 0);
		PhotoCommentView view = Screens.next(albums);
		// The comment view opens on "Tree", the photo uploaded second.
		Screens.until(() -> "Tree".equals(((TextView) view.findViewById(R.id.txt_photoName)).getText().toString()));
		Screens.click(view, R.id.btn_comment);
		ReplyTextMessage reply = Screens.next(view);
		Screens.type(reply, R.id.edit_content, "Planted in May");
		assertEquals("Comment sent.", Screens.toastAfter(reply, R.id.btn_send));
		// Hands the reply screen's result back to the comment view, which then lists the new
		// comment.
		Screens.result(view, reply);
		assertEquals("[Ann: |Planted in May|Just now|Phone]", Screens.rows((ListView) view.findViewById(R.id.list_main)).toString());

		// the album as a gallery, and a photo's comments there
		String album = view.getIntent().getStringExtra("photoBoxID");
		Intent open = new Intent().putExtra("title", "Phone album").putExtra("owner", LoginBusiness.getUserCode())
				.putExtra("dataUrl", ZoneServer.BASE + "/albumPhotos?albumId=" + album);
		PictureBoxGallery gallery = Screens.start(PictureBoxGallery.class, open);
		// The gallery's adapter holds the album's two photos.
		Screens.until(() -> ((android.widget.Gallery) gallery.findViewById(R.id.picbox_gallery)).getAdapter().getCount() == 2);
		Screens.bigPicture(gallery);
		Screens.click(gallery, R.id.img_big_pic);
		PictureComment comments = Screens.next(gallery);
		ListView list2 = (ListView) comments.findViewById(R.id.list_comment);
		Screens.until(() -> Screens.rows(list2).size() == 1);
		assertEquals("[Ann|Planted in May|" + LatestTest.now() + "]", Screens.rows(list2).toString());
		Screens.click(comments, R.id.btn_write);
		// Sending before typing anything is refused with a toast.
		assertEquals("A comment cannot be empty.", Screens.toastAfter(comments, R.id.btn_send));
		Screens.type(comments, R.id.edit_say, "Still growing");
		Screens.click(comments, R.id.btn_send);
		Screens.until(() -> Screens.rows(list2).size() == 2);
		Screens.click(gallery, R.id.img_big_pic);
		// The comments are opened again from the gallery; newest first, so "Still growing" is row
		// 0.
		ListView list3 = (ListView) ((PictureComment) Screens.next(gallery)).findViewById(R.id.list_comment);
		Screens.until(() -> Screens.rows(list3).size() == 2);
		assertEquals("Ann|Still growing|" + LatestTest.now(), Screens.rows(list3).get(0));
	}

	/** the list of a tab of a group screen, once loaded */
	static ListView tab(ActivityGroup group, int button, String tag, int list) throws Exception {
		// The button switches the group to its tab, and the tag names the child activity that the
		// group's LocalActivityManager holds for that tab.
		Screens.click(group, button);
		return list(group.getLocalActivityManager().getActivity(tag), list);
	}

	@Test
	public void collectionsAndPlacesListWhatTheUserDidElsewhere() throws Exception {
		ZoneMain2 main = LatestTest.start("ann_01", "pw1");
		// Each array alternates keys and values for LatestTest.post.
		String[] park = { "pguid", "p1", "name", "City Park", "address", "1 Park Road", "x", "114.05", "y", "22.54" };
		String[] zoo = { "pguid", "p2", "name", "Zoo", "address", "9 Zoo Lane", "x", "114.06", "y", "22.55" };
		assertEquals("1", LatestTest.post(R.string.collectHotspotUrl, park));
		assertEquals("1", LatestTest.post(R.string.collectHotspotUrl, zoo));
		assertEquals("1", LatestTest.post(R.string.appCollectUrl, "softId", "2011"));
		// The park is signed in at twice and the zoo once, which gives the counts 2 and 1 in the
		// places list.
		assertEquals("1", LatestTest.post(R.string.doSignUrl, park));
		assertEquals("1", LatestTest.post(R.string.doSignUrl, park));
		assertEquals("1", LatestTest.post(R.string.doSignUrl, zoo));
		// The info post is tied to the zoo, so it is listed below as "Ann at Zoo".
		LatestTest.post(R.string.releInforUrl, LatestTest.concat(zoo, "infoContent", "Lions asleep"));
		assertEquals("1", LatestTest.post(R.string.addPOIUrl, "poiName", "Corner Cafe", "poiTypeCode", "05", "longitude", "114.07",
				"latitude", "22.56", "poiAddress", "3 Main St", "poiTel", "5550100"));

		// Position 4 is BaseMyCollectActivity.
		BaseMyCollectActivity collect = (BaseMyCollectActivity) LatestTest.space(main, 4);
		ListView spots = tab(collect, R.id.btn_hotspot_collect, "hotspot_collect", R.id.list_main);
		// Newest first: the zoo, collected after the park, heads the list.
		assertEquals("[Zoo|9 Zoo Lane|Collected " + LatestTest.now() + ", City Park|1 Park Road|Collected " + LatestTest.now() + "]", Screens.rows(spots).toString());
		((ViewGroup) Screens.row(spots, 0).findViewById(R.id.img_del)).getChildAt(0).performClick();
		// Confirms deleting row 0, the zoo, so the next check expects only the park.
		Screens.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.until(() -> Screens.rows(spots).size() == 1);
		assertEquals("[City Park|1 Park Road|Collected " + LatestTest.now() + "]", Screens.rows(spots).toString());
		ListView apps = tab(collect, R.id.btn_app_collect, "app_collect", R.id.recomment_main_list);
		// The one row is the app collected under softId 2011.
		assertEquals("[Rocket Run|Dangle Games|Points50|Dangle area]", Screens.rows(apps).toString());

		BasePlaceActivity places = (BasePlaceActivity) LatestTest.space(main, 3);
		// The places screen opens on its hotspot tab without a click, so that child is read
		// directly.
		assertEquals("[Zoo|9 Zoo Lane|" + LatestTest.now() + "|In all 1 sign-ins, City Park|1 Park Road|" + LatestTest.now() + "|In all 2 sign-ins]",
				Screens.rows(list(places.getLocalActivityManager().getActivity("hotspot_collect"), R.id.list_main)).toString());
		assertEquals("[Ann at Zoo|Lions asleep|" + LatestTest.now() + "|Android]", Screens.rows(tab(places, R.id.btn_my_infor, "infor_collect", R.id.list_main)).toString());
		// The point of interest Ann added shows under the tab tagged "photo_collect".
		assertEquals("[Corner Cafe|3 Main St|Created " + LatestTest.now() + "]", Screens.rows(tab(places, R.id.btn_my_domain, "photo_collect", R.id.list_main)).toString());
	}

	/** answers, in AddFriendItem from its entry, the friend request of the person who asked; gives the toast */
	static String answer(String asker, int button) throws Exception {
		// Builds the intent AddFriendItem gets from its entry: the reply URL, the asker's user
		// code, and a fixed nickname and message.
		Intent open = new Intent().putExtra("dataUrl", RuntimeEnvironment.getApplication().getString(R.string.friendReqReturnUrl))
				.putExtra("userCode", asker).putExtra("nickname", "Someone").putExtra("msg", "Hi Bob");
		// Starts the screen, taps the given button and returns the toast that follows.
		return Screens.toastAfter(Screens.start(AddFriendItem.class, open), button);
	}

	@Test
	public void friendListItemListsAndFindsAPersonsFriendsThatAddFriendItemAccepted() throws Exception {
		AccountTest.register("cat_03", "pw3", "Cat", "");
		AccountTest.register("dan_04", "pw4", "Dan", "");
		AccountTest.login("bob_02", "pw2", false, false);
		// Bob's user code is kept as the target of every request.
		String bob = LoginBusiness.getUserCode();
		// Ann, Cat and Dan ask Bob to be friends
		String[][] askers = { { "ann_01", "pw1" }, { "cat_03", "pw3" }, { "dan_04", "pw4" } };
		String[] asker = new String[3];
		// Each asker logs in and sends the request, and its user code is kept so Bob can answer
		// it.
		for (int i = 0; i < 3; i++) {
			AccountTest.login(askers[i][0], askers[i][1], false, false);
			asker[i] = LoginBusiness.getUserCode();
			LatestTest.post(R.string.addFriendUrl, "targetId", bob, "body", "Hi Bob");
		}
		AccountTest.login("bob_02", "pw2", false, false);
		// Bob accepts Ann and Cat and refuses Dan, so only two friends are listed below.
		assertEquals("Accepted.", answer(asker[0], R.id.btn_agree));
		assertEquals("Accepted.", answer(asker[1], R.id.btn_agree));
		assertEquals("Done.", answer(asker[2], R.id.btn_disagree));

		// Bob's friends, as another person's space hands them on
		AccountTest.login("ann_01", "pw1", false, false);
		// Ann opens Bob's friends the way another person's space would, with Bob as "owner".
		Intent open = new Intent().putExtra("owner", bob).putExtra("hint", "'s friends").putExtra("userName", "Bob").putExtra("type", "1")
				.putExtra("dataUrl", RuntimeEnvironment.getApplication().getString(R.string.friendlistUrl));
		FriendListItem friends = Screens.start(FriendListItem.class, open);
		ListView list = (ListView) friends.findViewById(R.id.list_main);
		Screens.until(() -> Screens.rows(list).size() == 2);
		assertEquals("[Ann|<time>, Cat|<time>]", Screens.rows(list).toString());
		// The query "Ca" leaves Cat as the only match.
		Screens.type(friends, R.id.edit_condition, "Ca");
		Screens.click(friends, R.id.btn_query);
		// the query's thread empties the list and fills it again: its rows are read once its dialog is gone
		Screens.until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertEquals("[Cat|<time>]", Screens.rows(list).toString());
		Screens.clickRow(list, 0);
		// Tapping Cat's row opens a screen whose "owner" is Cat's user code, asker[1].
		assertEquals(asker[1], Screens.next(friends).getIntent().getStringExtra("owner"));
	}
}
