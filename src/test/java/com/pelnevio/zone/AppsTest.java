/*
 * Tests the apps tab through its screens under Robolectric: the app centre's lists and search, an
 * app's page with collecting, reviews and recommending, the partner areas' nested tabs, and a
 * download that is stopped, resumed, installed and removed. The static helpers open a screen, then
 * wait with Screens.until for lists filled from the server, so each assertion sees loaded rows.
 * Package installs and removals are played out on the shadow package manager and announced by
 * broadcast, as the phone would do after the installer runs.
 */
package com.pelnevio.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevio.privates.dangle.DLClassselfTab;
import com.pelnevio.privates.dangle.DangleLatestTab;
import com.pelnevio.privates.dangle.DangleMainActivity;
import com.pelnevio.privates.dangle.DetailViewActivity;
import com.pelnevio.privates.dangle.MoreCommentView;
import com.pelnevio.privates.szm.SZMAreaMain;
import com.pelnevio.privates.userDownload.BaseDownload;
import com.pelnevio.privates.yiyou.YiyouTab;
import com.pelnevio.zone.appdownload.AppandGameItemViewActivity;
import com.pelnevio.zone.appdownload.BaseRecommentActivity;
import com.pelnevio.zone.appdownload.MoreReviewActivity;
import com.pelnevio.zone.appdownload.RMywayViewActivity;
import com.pelnevio.zone.appdownload.SoftRecomment;
import com.pelnevio.zone.friend.ChatlogsActivity;
import com.pelnevio.zone.appdownload.RSearchViewActivity;
import com.pelnevio.zone.stub.ZoneServer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The apps tab: the app centre, an app's page, the partner areas, downloads and installed apps. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

	/**
	 * Each test starts with the two users that AccountTest registers.
	 */
	@Before
	public void setUp() throws Exception {
		AccountTest.annAndBob();
	}

	/** the app centre of the apps tab */
	static BaseRecommentActivity centre(ZoneMain2 main) throws Exception {
		Screens.click(main, R.id.appdown_btn);
		// The app centre is the "Appdown" tab of the main screen, opened by its button.
		return (BaseRecommentActivity) Screens.tab(main, "Appdown");
	}

	/** the list of a tab of the app centre, once loaded */
	static ListView list(Activity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.recomment_main_list);
		// Rows arrive from the server after the screen shows, so the helper waits until at least
		// one is there.
		Screens.until(() -> !Screens.rows(list).isEmpty());
		return list;
	}

	@Test
	public void theAppCentreShowsNewAndHotAppsAndFindsThemByName() throws Exception {
		BaseRecommentActivity centre = centre(LatestTest.start("ann_01", "pw1"));
		// The lists live in the centre's child activities, reached through its local activity
		// manager by tag.
		ListView apps = list(centre.getLocalActivityManager().getActivity("recomment"));
		// Each row is the row's texts joined by "|"; only the first two rows are compared.
		assertEquals("[Tile Swap|Quadra|Points 30|XZZQ01|Released 2010-12-20, Block Drop|Yiyou|Points 10|XZZQ04|Released 2010-12-18]",
				Screens.rows(apps).subList(0, 2).toString());
		assertEquals(10, Screens.rows(apps).size());
		// the hot ones: the most downloaded, then the best rated
		Screens.click(centre, R.id.btn_hotsnew);
		ListView hot = list(centre.getLocalActivityManager().getActivity("recomment"));
		// The hot list reloads in the same list view, so the wait is on its content changing, not
		// on it being non-empty.
		Screens.until(() -> Screens.rows(hot).get(1).startsWith("Word Grid|"));
		Screens.click(centre, R.id.search_btn);
		RSearchViewActivity search = Screens.next(centre);
		// An empty search box is refused with a toast.
		assertEquals("Please enter a name to search for.", Screens.toastAfter(search, R.id.searchbtn));
		// The lower-case word finds both names that begin with it.
		assertEquals("[Cat Chat|XZZQ03|Free, Cat Poker|XZZQ03|Points20]", Screens.rows(found(search, "cat")).toString());
	}

	/** searches every area for the word; gives the list of what was found, once it shows */
	static ListView found(RSearchViewActivity search, String word) throws Exception {
		Screens.type(search, R.id.searchtext, word);
		Screens.click(search, R.id.searchbtn);
		// The search runs only once the popup that opens here is confirmed.
		Screens.popup().findViewById(R.id.mz_selected_btn).performClick();
		ListView found = (ListView) search.findViewById(R.id.searchbyName_main_list);
		Screens.until(() -> !Screens.rows(found).isEmpty());
		return found;
	}

	/** finds an app by name and opens its page */
	static AppandGameItemViewActivity app(ZoneMain2 main, String name) throws Exception {
		// Each call goes through a fresh search and opens the first row found.
		BaseRecommentActivity centre = centre(main);
		Screens.click(centre, R.id.search_btn);
		RSearchViewActivity search = Screens.next(centre);
		Screens.clickRow(found(search, name), 0);
		AppandGameItemViewActivity page = Screens.next(search);
		// The page's fields are filled after the answer arrives, so the name text is the sign that
		// it has loaded.
		Screens.until(() -> ((TextView) page.findViewById(R.id.softwarenametxt)).getText().length() > 0);
		return page;
	}

	@Test
	public void anAppsPageIsCollectedReviewedAndRecommended() throws Exception {
		// The recommend step below picks from a friend list, which this set-up provides.
		FriendsTest.annAndBob();
		AppandGameItemViewActivity page = app(LatestTest.start("ann_01", "pw1"), "torch");
		assertTrue(Screens.text(page.getWindow().getDecorView()).startsWith("Pocket Torch\nLumen Labs\nFree\n"));
		assertTrue(Screens.text(page.getWindow().getDecorView()).contains("Size: 120.0KB\nDownloads: 0\n"));
		// The second collect of the same app is refused.
		assertEquals("Collected.", Screens.toastAfter(page, R.id.collectapp_btn));
		assertEquals("Could not collect it.", Screens.toastAfter(page, R.id.collectapp_btn));

		// reviews: an empty one refused, two added, and the app's page shows the newest
		Screens.click(page, R.id.moreReviewtxt);
		MoreReviewActivity reviews = Screens.next(page);
		ListView said = (ListView) reviews.findViewById(R.id.user_review_list);
		// An empty review is refused before anything is sent.
		assertEquals("Please write a few words.", Screens.toastAfter(reviews, R.id.comment_message_btn));
		for (String text : new String[] { "Bright", "Saves the battery" }) {
			Screens.write(reviews, R.id.commentContentEdit, R.id.comment_message_btn, said, text);
		}
		// Newest first: the second review written heads the list.
		assertEquals("[Ann|Saves the battery|Just now, Ann|Bright|Just now]", Screens.rows(said).toString());
		// The other user opens the same page and sees both reviews.
		page = app(LatestTest.start("bob_02", "pw2"), "torch");
		ListView shown = (ListView) page.findViewById(R.id.software_list_Review);
		Screens.until(() -> !Screens.rows(shown).isEmpty());
		assertEquals("[Ann|Saves the battery|<time>, Ann|Bright|<time>]", Screens.rows(shown).toString());

		// Bob recommends it to Ann, his friend
		Screens.click(page, R.id.software_btn_recomment);
		SoftRecomment recommend = Screens.next(page);
		ListView friends = (ListView) recommend.findViewById(R.id.friend_list);
		Screens.until(() -> !Screens.rows(friends).isEmpty());
		// Sending with no friend chosen is refused.
		assertEquals("Please choose a friend.", Screens.toastAfter(recommend, R.id.send_btn));
		Screens.clickRow(friends, 0);
		assertEquals("Recommended.", Screens.toastAfter(recommend, R.id.send_btn));
		// Logs the first user in again, then opens the chat log directly to see the recommendation
		// arrive.
		LatestTest.start("ann_01", "pw1");
		ChatlogsActivity talks = Screens.start(ChatlogsActivity.class, null);
		assertEquals("[Bob|2001;'Pocket Torch'is worth a try|<time>]", Screens.rows(SpaceTest.list(talks, R.id.list_main)).toString());
	}

	/** the list of a partner area's tab, once loaded */
	static java.util.List<String> shown(Activity tab, int id) throws Exception {
		AbsListView list = (AbsListView) tab.findViewById(id);
		Screens.until(() -> !Screens.rows(list).isEmpty());
		return Screens.rows(list);
	}

	@Test
	public void partnerAreasListTheirAppsByRecommendationTypeAndCondition() throws Exception {
		BaseRecommentActivity centre = centre(LatestTest.start("ann_01", "pw1"));
		Screens.click(centre, R.id.txt_dangle);
		DangleMainActivity dangle = Screens.next(centre);
		Activity grid = Screens.tab(dangle, "Recomment");
		assertEquals("[Word Grid, Rocket Run, Sky Race, Unit Box]", shown(grid, R.id.dangleGrid).toString());
		// This tab is itself a tab activity, so its own tabs are looked up inside it.
		DangleLatestTab latest = (DangleLatestTab) Screens.tab(dangle, "Latest");
		assertEquals("[Sky Race|Dangle Games|Free, Rocket Run|Dangle Games|Points50, Word Grid|Dangle Games|Free, Unit Box|Dangle Soft|Free]",
				shown(Screens.tab(latest, "Recomment"), R.id.recomment_main_list).toString());
		assertEquals("[Word Grid|Dangle Games|Free]", shown(Screens.tab(latest, "Find"), R.id.recomment_main_list).toString());
		DLClassselfTab kinds = (DLClassselfTab) Screens.tab(dangle, "Catergory");
		Activity games = Screens.tab(kinds, "gameType");
		// Category rows read as name and count of apps.
		assertEquals("[Action|2, Puzzle|1]", shown(games, R.id.recomment_main_list).toString());
		// The first category opens a screen listing its two apps.
		Screens.clickRow((AbsListView) games.findViewById(R.id.recomment_main_list), 0);
		Activity sorted = Screens.next(games);
		assertEquals("[Rocket Run|Dangle Games|Points50, Sky Race|Dangle Games|Free]", shown(sorted, R.id.game_list_main).toString());
		// Sorting by time reorders the same list, so the wait is on the first row changing.
		Screens.click(sorted, R.id.game_btn_bytime);
		Screens.until(() -> shown(sorted, R.id.game_list_main).get(0).startsWith("Sky Race"));

		// This area is SZMAreaMain, whose tabs are found by the tags it registers.
		Screens.click(centre, R.id.txt_cat);
		SZMAreaMain cat = Screens.next(centre);
		assertEquals("[Cat Chat|Whisker|Free, Purr Player|Whisker|Free, Cat Poker|Whisker|Points20]",
				shown(Screens.tab(cat, "recomment"), R.id.recomment_main_list).toString());
		assertEquals("[Cards|1]", shown(Screens.tab(cat, "game"), R.id.recomment_main_list).toString());
		assertEquals("[Music|1]", shown(Screens.tab(cat, "tools"), R.id.recomment_main_list).toString());
		Screens.click(centre, R.id.txt_yiyou);
		YiyouTab yiyou = Screens.next(centre);
		assertEquals("[Block Drop|Yiyou|Points10, Snow Board|Yiyou|Free, Note Pad|Yiyou|Free]",
				shown(Screens.tab(yiyou, "recomment"), R.id.recomment_main_list).toString());
		assertEquals("[Tools|1]", shown(Screens.tab(yiyou, "game"), R.id.recomment_main_list).toString());

		// an app of the area: its page and its reviews
		Screens.clickRow((AbsListView) grid.findViewById(R.id.dangleGrid), 0);
		DetailViewActivity page = Screens.next(grid);
		Screens.until(() -> ((TextView) page.findViewById(R.id.softwarenametxt)).getText().length() > 0);
		assertTrue(Screens.text(page.getWindow().getDecorView()).startsWith("Word Grid\nDangle Games\nFree\n"));
		Screens.click(page, R.id.moreReviewtxt);
		MoreCommentView reviews = Screens.next(page);
		// Reviews in the area are refused when empty, as in the app centre.
		assertEquals("Please write a few words.", Screens.toastAfter(reviews, R.id.comment_message_btn));
		Screens.type(reviews, R.id.commentContentEdit, "Clever");
		Screens.click(reviews, R.id.comment_message_btn);
		ListView said = (ListView) reviews.findViewById(R.id.user_review_list);
		Screens.until(() -> !Screens.rows(said).isEmpty());
		assertEquals("[Ann|Clever|Just now]", Screens.rows(said).toString());
	}

	/** the list of a tab of the downloads screen */
	static ListView downloads(BaseDownload downloads, String tag) {
		return (ListView) downloads.getLocalActivityManager().getActivity(tag).findViewById(R.id.recomment_main_list);
	}

	/** what the app asked the phone to open: the package installer, or its uninstaller */
	static Intent asked() throws Exception {
		// A one-element array lets the lambda store the intent it polls for; each call takes the
		// next started activity from the queue and consumes it.
		Intent[] asked = new Intent[1];
		Screens.until(() -> (asked[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return asked[0];
	}

	@Test
	public void aDownloadIsStoppedResumedInstalledAndRemoved() throws Exception {
		ZoneMain2 main = LatestTest.start("ann_01", "pw1");
		AppandGameItemViewActivity page = app(main, "rocket");
		Screens.click(page, R.id.software_btn_byway);
		BaseDownload downloads = Screens.next(page);
		ListView loading = downloads(downloads, "load");
		// Waits until some progress shows, some number of KB out of 1228KB.
		Screens.until(() -> Screens.rows(loading).get(0).matches("Rocket Run\\|\\d+KB/1228KB\\|Zone"));
		// stopped on the way, and resumed where it stopped
		Screens.clickRow(loading, 0);
		// Confirms the dialog that stops the download.
		Screens.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("[Rocket Run|Stopped|Zone]", Screens.rows(loading).toString());
		// Half a second lets the stopped download thread end before the row is clicked again to
		// resume.
		Thread.sleep(500);
		Screens.clickRow(loading, 0);
		// A finished download opens the package installer, and the intent's data is the downloaded
		// file.
		File file = new File(asked().getData().getPath());
		// 1257606 bytes / 1024 = 1228.1, shown as 1228KB in the rows.
		assertEquals("com.dangle.rocket.apk 1257606", file.getName() + " " + file.length());
		assertEquals("[Rocket Run|1228KB/1228KB|Zone]", Screens.rows(loading).toString());
		Screens.click(downloads, R.id.downloaded_btn);
		ListView done = downloads(downloads, "download");
		assertEquals("[Rocket Run|1228KB|Zone]", Screens.rows(done).toString());

		// installed from its page, with the phone's package installer
		Screens.clickRow(done, 0);
		// The install button on the downloaded app's own page sends the same file to the installer
		// again.
		Screens.click(Screens.next(downloads.getLocalActivityManager().getActivity("download")), R.id.game_btn_install);
		assertEquals(Uri.fromFile(file), asked().getData());
		// The install is played out as the phone would do: the package is added to the package
		// manager, then announced by broadcast.
		PackageInfo rocket = new PackageInfo();
		rocket.packageName = "com.dangle.rocket";
		shadowOf(downloads.getPackageManager()).installPackage(rocket);
		Screens.broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.dangle.rocket")));
		Screens.click(downloads, R.id.installedtxt_btn);
		ListView installed = downloads(downloads, "install");
		// Once installed, the app is listed under the installed tab.
		assertEquals("[Rocket Run|1228KB|Zone]", Screens.rows(installed).toString());

		// removed from its page: the download stays
		Screens.clickRow(installed, 0);
		Screens.click(Screens.next(downloads.getLocalActivityManager().getActivity("install")), R.id.game_btn_unInstall);
		Intent uninstall = asked();
		// Removal asks the phone to delete the package by name.
		assertEquals(Intent.ACTION_DELETE + " package:com.dangle.rocket", uninstall.getAction() + " " + uninstall.getData());
		shadowOf(downloads.getPackageManager()).deletePackage("com.dangle.rocket");
		Screens.broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, uninstall.getData()));
		Screens.click(downloads, R.id.downloaded_btn);
		// Removing the app keeps its record in the downloaded tab.
		assertEquals("[Rocket Run|1228KB|Zone]", Screens.rows(downloads(downloads, "download")).toString());

		// my apps, from its manifest entry, opens the app's page with its count of downloads
		RMywayViewActivity mine = Screens.start(RMywayViewActivity.class, null);
		ListView my = (ListView) mine.findViewById(R.id.myway_mean_list);
		assertEquals("[Rocket Run|Dangle Games|Downloaded]", Screens.rows(my).toString());
		Screens.clickRow(my, 0);
		AppandGameItemViewActivity its = Screens.next(mine);
		Screens.until(() -> ((TextView) its.findViewById(R.id.softwarenametxt)).getText().length() > 0);
		// The one finished download shows in the app's count.
		assertTrue(Screens.text(its.getWindow().getDecorView()).contains("Downloads: 1\n"));
		// the stopped and resumed download is the package as the server serves it whole
		byte[] whole = new java.net.URL(ZoneServer.BASE + "/appdownload?softId=2011").openStream().readAllBytes();
		assertTrue(java.util.Arrays.equals(whole, java.nio.file.Files.readAllBytes(file.toPath())));
	}
}
