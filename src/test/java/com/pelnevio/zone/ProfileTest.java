/*
 * Tests Ann's own account screens: editing the profile, changing the password, changing the head
 * image, sending feedback and the about page. setUp starts an empty server, resets the log-in
 * state, then registers and logs in Ann with an e-mail address, which the feedback test expects to
 * find filled in. personal reaches the personal screen as a user would: launch, space tab, then
 * the head image. Several tests reset and log in again, so checks read what the server saved
 * rather than what the screen still holds.
 */
package com.pelnevio.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnevio.zone.activity.AboutOurActivity;
import com.pelnevio.zone.activity.FeedbackActivity;
import com.pelnevio.zone.activity.ModifyHeadImg;
import com.pelnevio.zone.activity.PasswordOperate;
import com.pelnevio.zone.activity.UserOperate;
import com.pelnevio.zone.activity.ViewUser;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.personalcenter.PersonalRes;
import com.pelnevio.zone.personalcenter.SpaceCenter;
import com.pelnevio.zone.stub.ZoneServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Own profile, password, head image, feedback and the about screen, from the space tab and the menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() throws Exception {
		Screens.server();
		LoginBusiness.reset();
		// The e-mail address given here is the one the feedback form is expected to show already
		// filled in.
		AccountTest.register("ann_01", "pw1", "Ann", "ann@example.com");
		AccountTest.login("ann_01", "pw1", true, true);
	}

	/** the personal screen, opened by the head image of the space tab */
	private static PersonalRes personal() throws Exception {
		ZoneMain2 main = Screens.next(StartTest.launch());
		Screens.click(main, R.id.space_btn);
		SpaceCenter space = (SpaceCenter) Screens.tab(main, "SPACE");
		// Clicking the head image on the space tab opens the personal screen.
		Screens.click(space, R.id.img_head);
		return Screens.next(space);
	}

	@Test
	public void editTheProfileAndSeeItAfterFetchingAgain() throws Exception {
		// "new_thing" is the key under which the personal screen keeps its profile-editing child
		// activity.
		UserOperate edit = (UserOperate) personal().getLocalActivityManager().getActivity("new_thing");
		assertEquals("Ann", ((EditText) edit.findViewById(R.id.edit_nickname)).getText().toString());
		Screens.type(edit, R.id.edit_nickname, "Annie");
		Screens.type(edit, R.id.edit_address, "Lyon");
		Screens.type(edit, R.id.edit_email, "annie@");
		// "annie@" has no domain and is refused; the profile is saved only after the full address
		// is typed.
		assertEquals("That is not an e-mail address.", Screens.toastAfter(edit, R.id.btn_ok));
		Screens.type(edit, R.id.edit_email, "annie@example.com");
		assertEquals("Saved.", Screens.toastAfter(edit, R.id.btn_ok));

		LoginBusiness.reset();
		// Logging in again after the reset loads the user from the server, so the fields below
		// show saved values.
		AccountTest.login("ann_01", "pw1", false, false);
		edit = (UserOperate) personal().getLocalActivityManager().getActivity("new_thing");
		assertEquals("Annie", ((EditText) edit.findViewById(R.id.edit_nickname)).getText().toString());
		assertEquals("Lyon", ((EditText) edit.findViewById(R.id.edit_address)).getText().toString());
		// ViewUser is handed the current user as a serializable person, and should show the e-mail
		// saved above.
		Intent view = new Intent().putExtra("person", LoginBusiness.getUser().toSerialPerson());
		ViewUser user = Screens.start(ViewUser.class, view);
		assertEquals("annie@example.com", ((TextView) user.findViewById(R.id.edit_email)).getText().toString());
	}

	@Test
	public void changeThePasswordThenOnlyTheNewOneLogsIn() throws Exception {
		PersonalRes personal = personal();
		Screens.click(personal, R.id.btn_password);
		// The password button shows its child activity under "lbs_thing".
		PasswordOperate pass = (PasswordOperate) personal.getLocalActivityManager().getActivity("lbs_thing");
		Screens.type(pass, R.id.edit_oldPass, "nope");
		// The old password is checked before the new ones are compared.
		assertEquals("The old password is wrong.", Screens.toastAfter(pass, R.id.btn_ok));
		Screens.type(pass, R.id.edit_oldPass, "pw1");
		Screens.type(pass, R.id.edit_newPass, "pw7");
		Screens.type(pass, R.id.edit_confirmPass, "pw8");
		// Different new and confirming passwords are refused even when the old password is right.
		assertEquals("The two new passwords differ.", Screens.toastAfter(pass, R.id.btn_ok));
		Screens.type(pass, R.id.edit_confirmPass, "pw7");
		assertEquals("Saved.", Screens.toastAfter(pass, R.id.btn_ok));
		// the saved automatic log-in, and its form, take the new password
		LoginBusiness.reset();
		// Launching with no session must log in again from what was saved, which works only if the
		// saved password became "pw7".
		Screens.next(StartTest.launch());
		assertTrue(LoginBusiness.isLogin());
		LoginActivity again = Screens.start(LoginActivity.class, null);
		// The log-in form is filled in with the new password.
		assertEquals("pw7", ((EditText) again.findViewById(R.id.edit_password)).getText().toString());

		LoginBusiness.reset();
		// A log-in screen that does not finish means a refused log-in; only "pw7" is accepted now.
		assertFalse(AccountTest.login("ann_01", "pw1", false, false).isFinishing());
		assertTrue(AccountTest.login("ann_01", "pw7", false, false).isFinishing());
	}

	@Test
	public void changeTheHeadImage() throws Exception {
		PersonalRes personal = personal();
		Screens.click(personal, R.id.btn_headImg);
		ModifyHeadImg head = Screens.next(personal);
		// the phone's gallery crops the chosen picture
		Intent crop = new Intent("com.android.camera.action.CROP").setDataAndType(Uri.parse("content://media/1"), "image/*");
		// A crop handler is registered so the crop intent resolves to an activity.
		ResolveInfo cropper = new ResolveInfo();
		cropper.activityInfo = new ActivityInfo();
		cropper.activityInfo.packageName = "com.android.gallery";
		cropper.activityInfo.name = "CropImage";
		shadowOf(head.getPackageManager()).addResolveInfoForIntent(crop, cropper);
		android.widget.ListView list = (android.widget.ListView) head.findViewById(R.id.list_main);
		// List item 1 picks a picture, which starts a get-content request.
		shadowOf(list).performItemClick(1);
		Intent pick = shadowOf(head).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Handing back the chosen picture makes the screen start the crop request read next.
		shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent cropped = shadowOf(head).getNextStartedActivityForResult().intent;
		// The crop returns a 64 by 64 bitmap in the "data" extra as the new head image.
		shadowOf(head).receiveResult(cropped, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
		assertEquals("Head image changed.", Screens.toastAfter(head, R.id.btn_ok));
		// The saved head url is under the server's "/head/" path.
		assertTrue(LoginBusiness.getUser().getHeadUrl().startsWith(ZoneServer.BASE + "/head/"));
		LoginBusiness.reset();
		AccountTest.login("ann_01", "pw1", false, false);
		// After a fresh log-in, the head url still points under "/head/", so the change was saved
		// on the server.
		assertTrue(LoginBusiness.getUser().getHeadUrl().startsWith(ZoneServer.BASE + "/head/"));
	}

	@Test
	public void sendFeedbackAndReadAbout() throws Exception {
		FeedbackActivity feedback = Screens.start(FeedbackActivity.class, null);
		// The form starts with the address registered in setUp.
		assertEquals("ann@example.com", ((EditText) feedback.findViewById(R.id.edt_email)).getText().toString());
		// Submitting with no advice text is refused before the e-mail address is checked.
		assertEquals("Please write your advice.", Screens.toastAfter(feedback, R.id.btn_submit));
		Screens.type(feedback, R.id.edt_content, "More places please");
		Screens.type(feedback, R.id.edt_email, "ann@");
		assertEquals("That is not an e-mail address.", Screens.toastAfter(feedback, R.id.btn_submit));
		Screens.type(feedback, R.id.edt_email, "ann@example.com");
		assertEquals("Done.", Screens.toastAfter(feedback, R.id.btn_submit));
		// The server keeps each feedback as an array; element 1 of the first one holds the advice
		// text.
		assertEquals("More places please", ZoneServer.feedback().get(0)[1]);

		AboutOurActivity about = Screens.start(AboutOurActivity.class, null);
		WebView page = (WebView) about.findViewById(R.id.about_webview);
		// The about screen shows a page bundled in the app's assets rather than a remote one.
		assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(new String(about.getAssets().open("about.html").readAllBytes()).contains("Zone 1.0"));
	}
}
