/*
 * Drives the main tab screen under Robolectric twice, once with no account and once after a saved
 * log-in, and checks which tab buttons switch tabs, which raise a log-in dialog, and where each
 * options-menu item leads. setUp restarts the server empty and resets the log-in state before
 * every test, so neither test sees the other's account or session. logoutTitle builds the options
 * menu afresh on each call, so the title it reads matches the log-in state at that moment.
 */
package com.pelnevio.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelnevio.zone.activity.AboutOurActivity;
import com.pelnevio.zone.activity.FeedbackActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.friend.BasefriendActivity;
import com.pelnevio.zone.lbsModule.BaseLBS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The main tabs: those that need a log-in ask for it, the others open; the options menu. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts against an empty server, with no registered accounts.
		Screens.server();
		LoginBusiness.reset();
	}

	private static String logoutTitle(ZoneMain2 main) {
		RoboMenu menu = new RoboMenu(main);
		// A new RoboMenu per call means the item title comes from this call to
		// onCreateOptionsMenu, not from a menu built earlier.
		main.onCreateOptionsMenu(menu);
		return menu.findItem(R.id.menu_logout).getTitle().toString();
	}

	@Test
	public void loggedOutTheFriendAndPlaceTabsAskForALogIn() throws Exception {
		ZoneMain2 main = Screens.next(StartTest.launch());
		Screens.click(main, R.id.friend_btn);
		// Logged out, the friend tab does not open; a dialog asks for a log-in instead.
		assertEquals("Please log in first.", shadowOf(Screens.dialog()).getMessage().toString());
		// Dismissed so the dialog is no longer showing when the remaining buttons are clicked.
		Screens.dialog().dismiss();
		Screens.click(main, R.id.lbs_btn);
		// Logged out, the places button lands on the "NEW_Latest" tab rather than "LBS", as the
		// logged-in test shows.
		assertEquals("NEW_Latest", main.getTabHost().getCurrentTabTag());
		Screens.click(main, R.id.space_btn);
		assertEquals("SPACE", main.getTabHost().getCurrentTabTag());
		Screens.click(main, R.id.appdown_btn);
		assertEquals("Appdown", main.getTabHost().getCurrentTabTag());
		assertEquals("Log in", logoutTitle(main));

		shadowOf((Activity) main).clickMenuItem(R.id.menu_recomment);
		Intent sms = shadowOf((Activity) main).getNextStartedActivity();
		// Recommending opens the phone's SMS composer, with the invitation text as the message
		// body.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").startsWith("'Zone'is worth a try"));
		shadowOf((Activity) main).clickMenuItem(R.id.menu_exit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void loggedInTheyOpenAndTheMenuLeadsOn() throws Exception {
		AccountTest.register("ann_01", "pw1", "Ann", "");
		// The account exists and its log-in is saved; the reset that follows drops this session,
		// so the log-in seen after launch must come from what was saved.
		AccountTest.login("ann_01", "pw1", true, true);
		LoginBusiness.reset();
		ZoneMain2 main = Screens.next(StartTest.launch());
		Screens.click(main, R.id.friend_btn);
		assertEquals("FRIEND", main.getTabHost().getCurrentTabTag());
		assertTrue(Screens.tab(main, "FRIEND") instanceof BasefriendActivity);
		Screens.click(main, R.id.lbs_btn);
		assertEquals("LBS", main.getTabHost().getCurrentTabTag());
		assertTrue(Screens.tab(main, "LBS") instanceof BaseLBS);
		// A null dialog here means neither tab click raised the log-in prompt.
		assertNull(Screens.dialog());
		assertEquals("Log out", logoutTitle(main));

		shadowOf((Activity) main).clickMenuItem(R.id.menu_about);
		assertEquals(AboutOurActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
		shadowOf((Activity) main).clickMenuItem(R.id.menu_feedback);
		assertEquals(FeedbackActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
		shadowOf((Activity) main).clickMenuItem(R.id.menu_logout);
		Intent login = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Logging out starts the log-in screen with "needStart" set to "YES" and closes the main
		// screen.
		assertEquals("YES", login.getStringExtra("needStart"));
		assertTrue(main.isFinishing());
		// The log-out state changes after the menu click, so this polls the looper until isLogin
		// turns false, for at most 15 seconds.
		Screens.until(() -> !LoginBusiness.isLogin());
	}
}
