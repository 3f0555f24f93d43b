/*
 * Robolectric tests of the start path, from the launcher intent to the main tabs and the update
 * offer. Before each test, Screens.server() prepares the stub server. launch() opens the start
 * screen and clears its tips dialog, and SpaceTest reuses it as well. The update test publishes a
 * version on ZoneServer before launching, then waits on the offer dialog and on the installer
 * intent in that order.
 */
package com.pelnevio.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelnevio.zone.stub.ZoneServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: the launcher's activity, its tips, its update check, then the main tabs. The README's start runs it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Screens.server();
	}

	/** starts the app as the launcher does and answers the tips; gives the screen the start hands over to */
	static ZoneHomeMain launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, so the test starts whatever activity
		// the app declares for the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ZoneHomeMain home = (ZoneHomeMain) Screens.start(ZoneHomeMain.class, launch);
		// The tips must be the latest alert dialog; if none was shown, this is null and the click
		// throws.
		AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
		tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return home;
	}

	@Test
	public void startsIntoTheMainTabs() throws Exception {
		ZoneMain2 main = Screens.next(launch());
		// The main screen opens on the "NEW_Latest" tab.
		assertEquals("NEW_Latest", main.getTabHost().getCurrentTabTag());
		android.app.Activity latest = Screens.tab(main, "NEW_Latest");
		Screens.until(() -> true);
		// Prints the text of both windows for a reader; nothing here is asserted.
		System.out.println("The screen shows:\n" + Screens.text(main.getWindow().getDecorView())
				+ Screens.text(latest.getWindow().getDecorView()));
	}

	@Test
	public void offeredUpdateDownloadsAndGoesToTheInstaller() throws Exception {
		byte[] apk = new byte[5000];
		// The update must be published before launch so that the start's check can find it.
		ZoneServer.publish("2.0", "Faster feed", false, apk);
		ZoneHomeMain home = launch();
		// The wait ends only on a showing dialog whose message is the published note.
		Screens.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "Faster feed".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-slot array lets the lambda keep the intent it found.
		Intent[] install = new Intent[1];
		Screens.until(() -> (install[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The downloaded file must hold all 5000 published bytes.
		assertEquals(5000, new java.io.File(install[0].getData().getPath()).length());
		assertEquals("100% (5000B)", ((android.widget.TextView) home.findViewById(R.id.text_percent)).getText().toString());
		// The start screen finishes once it hands over to the installer.
		assertTrue(home.isFinishing());
	}
}
