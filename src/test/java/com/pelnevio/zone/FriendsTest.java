/*
 * Drives the friends part of the app as Ann, Bob and Cat. It covers searching and asking,
 * answering requests, friend lists, chat both ways with the push service's notices, another
 * person's space and its visitors, and people nearby by phone cell. Each test switches user with
 * LatestTest.start, which gives the main screen. The helpers chain Screens calls, so each step's
 * screen comes from the one before it. setUp uses the account test's annAndBob and adds Cat; this
 * file's annAndBob then makes Ann and Bob friends.
 */
package com.pelnevio.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.friend.AroundActivity;
import com.pelnevio.zone.friend.BasefriendActivity;
import com.pelnevio.zone.friend.ChatContentActivity;
import com.pelnevio.zone.friend.ChatlogsActivity;
import com.pelnevio.zone.friend.SearchFriendActivity;
import com.pelnevio.zone.activity.ViewUser;
import com.pelnevio.zone.friend.FootprintActivity;
import com.pelnevio.zone.otherperson.DomainActivity;
import com.pelnevio.zone.otherperson.NewOtherPersonCenter;
import com.pelnevio.zone.otherperson.OtherDownAppView;
import com.pelnevio.zone.otherperson.OtherPersonCenter;
import com.pelnevio.zone.otherperson.OtherPictureBox;
import com.pelnevio.zone.otherperson.OtherPictureBoxGallery;
import com.pelnevio.zone.personalcenter.PictureComment;
import com.pelnevio.zone.stub.ZoneServer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The friends tab: finding and asking friends, answering, the friend list, chat, visitors and the push. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	@Before
	public void setUp() throws Exception {
		AccountTest.annAndBob();
		AccountTest.register("cat_03", "pw3", "Cat", "");
	}

	/** a tab of the friends tab, by its button and tag */
	static Activity friends(ZoneMain2 main, int button, String tag) throws Exception {
		Screens.click(main, R.id.friend_btn);
		// The tab's activity has to be started by hand, because Robolectric's TabHost starts none.
		BasefriendActivity friends = (BasefriendActivity) Screens.tab(main, "FRIEND");
		// The condition holds at once, so this only lets the main looper run what the tab posted
		// before its inner button is clicked.
		Screens.until(() -> true);
		Screens.click(friends, button);
		// The inner screens are found in the tab's activity manager by tags such as around,
		// request and friend.
		return friends.getLocalActivityManager().getActivity(tag);
	}

	/** looks for people by nickname; gives the rows found */
	static ListView search(ZoneMain2 main, String name) throws Exception {
		return search((SearchFriendActivity) friends(main, R.id.btn_around, "around"), name);
	}

	/** looks for people by nickname on the find screen that shows */
	static ListView search(SearchFriendActivity search, String name) throws Exception {
		Screens.type(search, R.id.serach_content_edt, name);
		Screens.click(search, R.id.serach_friend);
		ListView list = (ListView) search.findViewById(R.id.list_main);
		// A search that finds nobody ends when the hint stops showing Loading...; that is how Zed
		// gives an empty list.
		Screens.until(() -> !Screens.rows(list).isEmpty() || !"Loading...".equals(((TextView) search.findViewById(R.id.txt_hint)).getText().toString()));
		return list;
	}

	/** asks the first person found, from the search, to be friends; gives the toast */
	static String ask(ZoneMain2 main, String name, String message) throws Exception {
		ListView found = search(main, name);
		((ViewGroup) Screens.row(found, 0).findViewById(R.id.img_addfriend)).getChildAt(0).performClick();
		((TextView) Screens.dialog().findViewById(R.id.edit_message)).setText(message);
		// Cleared so that the toast returned is this request's.
		ShadowToast.reset();
		Screens.dialog().findViewById(R.id.btn_okadd).performClick();
		return Screens.toast();
	}

	/** the friend requests, once shown */
	static ListView requests(ZoneMain2 main) throws Exception {
		return SpaceTest.list(friends(main, R.id.btn_request, "request"), R.id.list_main);
	}

	/** answers the request at the row: 1 accepts, 0 refuses; gives the toast */
	static String answer(ListView asks, int row, int button) throws Exception {
		ShadowToast.reset();
		((ViewGroup) Screens.row(asks, row).findViewById(R.id.txt_add_comment)).getChildAt(button).performClick();
		return Screens.toast();
	}

	@Test
	public void findAskAnswerAndListFriends() throws Exception {
		ZoneMain2 main = LatestTest.start("ann_01", "pw1");
		assertEquals("[]", Screens.rows(search(main, "Zed")).toString());
		// Bo finds only Bob, not Ann, who is the one searching.
		assertEquals("[Bob]", Screens.rows(search(main, "Bo")).toString());
		assertEquals("Sent.", ask(main, "Bo", "Hi Bob, it is Ann"));
		// another search on the same screen
		Activity find = ((BasefriendActivity) Screens.tab(main, "FRIEND")).getLocalActivityManager().getActivity("around");
		assertEquals("[Cat]", Screens.rows(search((SearchFriendActivity) find, "Ca")).toString());
		main = LatestTest.start("cat_03", "pw3");
		// A request with no message is refused; the same request with a message is sent.
		assertEquals("Sending failed.", ask(main, "Bo", ""));
		assertEquals("Sent.", ask(main, "Bo", "Cat here"));

		main = LatestTest.start("bob_02", "pw2");
		ListView asks = requests(main);
		// Newest first: Cat's request is row 0 and Ann's is row 1.
		assertEquals("[Cat|  asks to be your friend|Says: Cat here|" + LatestTest.now() + ", Ann|  asks to be your friend|Says: Hi Bob, it is Ann|" + LatestTest.now() + "]",
				Screens.rows(asks).toString());
		// Row 1, Ann's request, is accepted with button 1. The list is then fetched again before
		// Cat's row 0 is refused.
		assertEquals("accepted", answer(asks, 1, 1));
		assertEquals("declined", answer(requests(main), 0, 0));
		// Each row now shows its answer, in the same order.
		assertEquals("[Cat|  declined|Says: Cat here|" + LatestTest.now() + ", Ann|  accepted|Says: Hi Bob, it is Ann|" + LatestTest.now() + "]", Screens.rows(requests(main)).toString());
		// Bob's friends hold only Ann; Cat, who was refused, is not there.
		assertEquals("[Ann|" + LatestTest.now() + "]", Screens.rows(SpaceTest.list(friends(main, R.id.btn_friends, "friend"), R.id.list_main)).toString());
		main = LatestTest.start("ann_01", "pw1");
		assertEquals("[Bob|" + LatestTest.now() + "]", Screens.rows(SpaceTest.list(friends(main, R.id.btn_friends, "friend"), R.id.list_main)).toString());
		main = LatestTest.start("cat_03", "pw3");
		// Cat sees the refusal as an answer to her request.
		assertEquals("[Bob|  declined your request|Says: Cat here|" + LatestTest.now() + "]", Screens.rows(requests(main)).toString());
	}

	/** makes Ann and Bob friends through the search and the requests */
	static void annAndBob() throws Exception {
		ask(LatestTest.start("ann_01", "pw1"), "Bo", "Hi Bob");
		// Row 0 is Ann's request, the only one, and button 1 accepts it.
		answer(requests(LatestTest.start("bob_02", "pw2")), 0, 1);
	}

	/** sends a message in the chat; gives the rows the chat then shows */
	static List<String> send(ChatContentActivity chat, String text) throws Exception {
		ListView list = (ListView) chat.findViewById(R.id.chat_logs_content);
		// write waits until the list shows one more row, so the rows returned include this
		// message.
		Screens.write(chat, R.id.serach_content_edt, R.id.sendSms_btn, list, text);
		return Screens.rows(list);
	}

	@Test
	public void chatBothWaysWithThePushAndTheConversations() throws Exception {
		annAndBob();
		AccountTest.login("bob_02", "pw2", false, false);
		// LoginBusiness holds the code of whoever logged in last, so Bob's code is read here and
		// the post below goes out as Cat.
		String bob = LoginBusiness.getUserCode();
		AccountTest.login("cat_03", "pw3", false, false);
		assertEquals("1", LatestTest.post(R.string.sendMessageUrl, "targetId", bob, "body", "Cat here"));
		ZoneMain2 main = LatestTest.start("ann_01", "pw1");
		Activity friends = friends(main, R.id.btn_friends, "friend");
		// Bob is the only row of Ann's friend list.
		Screens.clickRow(SpaceTest.list(friends, R.id.list_main), 0);
		ChatContentActivity chat = Screens.next(friends);
		// An empty message is refused with a toast.
		assertEquals("Please write a few words.", Screens.toastAfter(chat, R.id.sendSms_btn));
		send(chat, "Hi Bob");
		// Ann's own messages read Me: and Just now.
		assertEquals("[Me: Hi Bob|Just now, Me: Lunch?|Just now]", send(chat, "Lunch?").toString());

		// Bob's phone tells him of Cat's message, and a minute later of Ann's; each notice opens its own chat
		LoginBusiness.reset();
		AccountTest.login("bob_02", "pw2", false, false);
		// A new push service, made after Bob's log-in and bound as the app would bind it.
		IMPushService push = Screens.push();
		main = Screens.next(StartTest.launch());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Screens.until(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		// Stopping and creating the same service again makes it look for messages again; the test
		// then waits for a second notice.
		push.onDestroy();
		push.onCreate();
		Screens.until(() -> shadowOf(nm).getAllNotifications().size() == 2);
		// The second notice is Ann's, shown as her name and her message.
		Notification notice = shadowOf(nm).getAllNotifications().get(1);
		assertEquals("Ann: Hi Bob", shadowOf(notice).getContentTitle() + ": " + shadowOf(notice).getContentText());
		// The intent that tapping the notice would start; it is kept and reused below for Bob's
		// chat with Ann.
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		ChatContentActivity his = Screens.start(ChatContentActivity.class, open);
		// Ann's two messages load before Bob answers.
		Screens.until(() -> Screens.rows((ListView) his.findViewById(R.id.chat_logs_content)).size() == 2);
		assertEquals("[Hi Bob|" + LatestTest.now() + ", Lunch?|" + LatestTest.now() + ", Me: Yes, at noon|Just now]", send(his, "Yes, at noon").toString());

		LatestTest.start("ann_01", "pw1");
		ChatlogsActivity talks = Screens.start(ChatlogsActivity.class, null);
		// Ann's conversations show Bob, with his answer as the latest message.
		assertEquals("[Bob|Yes, at noon|" + LatestTest.now() + "]", Screens.rows(SpaceTest.list(talks, R.id.list_main)).toString());

		// the app opened again: the new service's first notice, while Cat's still shows, opens Ann's chat
		String ann = LoginBusiness.getUserCode();
		// Sent as Ann, who logged in last, to Bob.
		LatestTest.post(R.string.sendMessageUrl, "targetId", bob, "body", "See you");
		AccountTest.login("bob_02", "pw2", false, false);
		Screens.push();
		// An array so the lambda can keep the notice; all notices are searched, because earlier
		// ones may still show.
		Notification[] seen = new Notification[1];
		Screens.until(() -> {
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				if ("See you".equals(shadowOf(n).getContentText())) {
					seen[0] = n;
				}
			}
			return seen[0] != null;
		});
		// The notice opens the chat with Ann, whose code it carries.
		assertEquals(ann, shadowOf(seen[0].contentIntent).getSavedIntent().getStringExtra("userCode"));

		// Bob, with ten notes in the chat, answers and then reads the older messages
		for (int i = 1; i <= 9; i++) {
			// Nine notes from Bob, who logged in last, to Ann, so the chat holds more than ten
			// messages.
			LatestTest.post(R.string.sendMessageUrl, "targetId", ann, "body", "Note " + i);
		}
		ChatContentActivity again = Screens.start(ChatContentActivity.class, open);
		ListView list = (ListView) again.findViewById(R.id.chat_logs_content);
		// The chat opens with ten rows.
		Screens.until(() -> Screens.rows(list).size() == 10);
		send(again, "OK");
		// click_more sits in row 0's view; the test then waits until the oldest message, Hi Bob,
		// comes first.
		list.getAdapter().getView(0, null, list).findViewById(R.id.click_more).performClick();
		Screens.until(() -> Screens.rows(list).get(0).startsWith("Hi Bob|"));
		// Loading older messages leaves Bob's OK last.
		assertEquals("Me: OK|Just now", Screens.rows(list).get(Screens.rows(list).size() - 1));

		// a head picture that can't be had leaves the default one, and is asked for once
		open.putExtra("headImgUrl", ZoneServer.BASE + "/head/" + ann + "/1.jpg");
		Screens.start(ChatContentActivity.class, open);
		Screens.settle();
		// After the settle, the main looper has nothing queued, so the picture is not asked for
		// again and again.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void anotherPersonsSpaceAndItsVisitors() throws Exception {
		annAndBob();
		ZoneMain2 main = LatestTest.start("ann_01", "pw1");
		// Ann's space gets an activity, a place and a downloaded app before Bob visits.
		LatestTest.publish(main, "Roses", true);
		assertEquals("1", LatestTest.post(R.string.addPOIUrl, "poiName", "Corner Cafe", "poiTypeCode", "05", "longitude", "114.07",
				"latitude", "22.56", "poiAddress", "3 Main St", "poiTel", "5550100"));
		// The same request DownThread.finished sends after a download, so Ann's space has an app
		// to list.
		assertEquals("1", LatestTest.post(R.string.updatadownloadStateUrl, "softId", "2001"));
		String ann = LoginBusiness.getUserCode();

		// Bob opens Ann's space from his friend list
		main = LatestTest.start("bob_02", "pw2");
		Activity friends = friends(main, R.id.btn_friends, "friend");
		ListView list = SpaceTest.list(friends, R.id.list_main);
		((ViewGroup) Screens.row(list, 0).findViewById(R.id.img_head)).getChildAt(0).performClick();
		NewOtherPersonCenter space = Screens.next(friends);
		// The leave-message button shows once the space has loaded.
		Screens.until(() -> space.findViewById(R.id.btn_leavemsg).getVisibility() == android.view.View.VISIBLE);
		GridView entries = (GridView) space.findViewById(R.id.list_space);
		// Grid entries 2, 3 and 4 open her places, her apps and her profile.
		Screens.clickRow(entries, 2);
		DomainActivity places = Screens.next(space);
		assertEquals("[Corner Cafe|3 Main St|Created " + LatestTest.now() + "]", Screens.rows(SpaceTest.list(places, R.id.list_main)).toString());
		Screens.clickRow(entries, 3);
		OtherDownAppView apps = Screens.next(space);
		// The app's date and time read <time>, because Screens.rows replaces them.
		assertEquals("[Pocket Torch|Lumen Labs|Y|<time>]", Screens.rows(SpaceTest.list(apps, R.id.myway_mean_list)).toString());
		Screens.clickRow(entries, 4);
		ViewUser profile = Screens.next(space);
		assertEquals("Ann", ((TextView) profile.findViewById(R.id.edit_nickname)).getText().toString());
		Screens.click(space, R.id.btn_leavemsg);
		// Leaving a message opens a chat with Ann.
		assertEquals(ann, ((ChatContentActivity) Screens.next(space)).getIntent().getStringExtra("userCode"));

		// the older twin of her space, and her albums, from their own starts
		Intent hers = new Intent().putExtra("owner", ann);
		OtherPersonCenter twin = Screens.start(OtherPersonCenter.class, hers);
		Screens.until(() -> "Ann".equals(((TextView) twin.findViewById(R.id.txt_nickname)).getText().toString()));
		// Her activities show in the twin's new_aminate tab.
		ListView acts = SpaceTest.list(twin.getLocalActivityManager().getActivity("new_aminate"), R.id.list_main);
		assertEquals("[Ann: Roses|" + LatestTest.now() + "]", Screens.rows(acts).toString());
		OtherPictureBox albums = Screens.start(OtherPictureBox.class, hers);
		ListView boxes = (ListView) albums.findViewById(R.id.pictrue_list);
		Screens.until(() -> Screens.rows(boxes).size() == 1);
		assertEquals("[Phone album|1 photos]", Screens.rows(boxes).toString());
		Screens.clickRow(boxes, 0);
		OtherPictureBoxGallery gallery = Screens.next(albums);
		// One photo in her only album; the big picture must then load before it can be clicked.
		Screens.until(() -> ((android.widget.Gallery) gallery.findViewById(R.id.picbox_gallery)).getAdapter().getCount() == 1);
		Screens.bigPicture(gallery);
		Screens.click(gallery, R.id.img_big_pic);
		PictureComment comments = Screens.next(gallery);
		Screens.click(comments, R.id.btn_write);
		Screens.type(comments, R.id.edit_say, "Lovely");
		Screens.click(comments, R.id.btn_send);
		ListView said = (ListView) comments.findViewById(R.id.list_comment);
		// Bob's comment shows as the only one.
		Screens.until(() -> Screens.rows(said).size() == 1);

		main = LatestTest.start("ann_01", "pw1");
		FootprintActivity visitors = Screens.start(FootprintActivity.class, null);
		// Bob's visit to her space shows among her visitors.
		assertEquals("[Bob|" + LatestTest.now() + "]", Screens.rows(SpaceTest.list(visitors, R.id.list_main)).toString());
	}

	/** starts the app as the user with the phone in a cell; waits for the start to report the position it gives */
	static void startIn(String name, String pwd, int lac, int cid) throws Exception {
		Screens.cell(lac, cid);
		LatestTest.start(name, pwd);
		Screens.until(() -> LoginBusiness.logLatitude == lac / 1000.0 && String.valueOf(LoginBusiness.getUser().getwAddress()).contains("N "));
	}

	@Test
	public void peopleNearbyAreThoseWhosePositionsAreNear() throws Exception {
		// Cat's cell puts her near latitude 31.23, far from the other two.
		startIn("cat_03", "pw3", 31230, 121470);
		startIn("bob_02", "pw2", 22545, 114055);
		// Ann goes last, so the nearby search is hers.
		startIn("ann_01", "pw1", 22540, 114050);
		AroundActivity around = Screens.start(AroundActivity.class, null);
		ListView near = SpaceTest.list(around, R.id.list_main);
		// Bob, 0.005 degrees of latitude from Ann, is listed with his rounded position and
		// distance; Cat is not.
		assertEquals("[Bob|22.55N 114.06E|757m]", Screens.rows(near).toString());
		// a chat with him offers to add him as a friend
		((ViewGroup) Screens.row(near, 0).findViewById(R.id.txt_add_comment)).getChildAt(1).performClick();
		ChatContentActivity chat = Screens.next(around);
		// The add-friend button shows because they are not yet friends.
		Screens.until(() -> chat.findViewById(R.id.addfriend_btn).getVisibility() == android.view.View.VISIBLE);
	}
}
