package com.pelnevio.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.pelnevio.zone.activity.RegisterActivity;
import com.pelnevio.zone.buss.LoginBusiness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in and out, remembered and automatic log-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		Screens.server();
		LoginBusiness.reset();
	}

	/** starts the stand-in empty, logged out, with Ann (ann_01, pw1) and Bob (bob_02, pw2) registered */
	static void annAndBob() throws Exception {
		Screens.server();
		LoginBusiness.reset();
		register("ann_01", "pw1", "Ann", "");
		register("bob_02", "pw2", "Bob", "");
	}

	/** registers through the log-in screen's register button; gives the dialog's message */
	static String register(String name, String pwd, String nick, String email) throws Exception {
		RegisterActivity reg = form(name, pwd, nick, email);
		// Cleared first, so the wait below ends on this click's answer and not on one left from
		// earlier.
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		Screens.click(reg, R.id.btn_register);
		Screens.until(() -> ShadowToast.getTextOfLatestToast() != null || Screens.dialog() != null);
		return Screens.dialog() == null ? ShadowToast.getTextOfLatestToast() : shadowOf(Screens.dialog()).getMessage().toString();
	}

	/** opens the register screen with the log-in screen's register button, and fills it in */
	static RegisterActivity form(String name, String pwd, String nick, String email) throws Exception {
		LoginActivity login = Screens.start(LoginActivity.class, null);
		// This button opens the register screen, which Screens.next then starts as the system
		// would.
		Screens.click(login, R.id.btn_cancel);
		RegisterActivity reg = Screens.next(login);
		Screens.type(reg, R.id.edit_usercode, name);
		Screens.type(reg, R.id.edit_password, pwd);
		Screens.type(reg, R.id.edit_nickname, nick);
		Screens.type(reg, R.id.edit_email, email);
		return reg;
	}

	/** logs in through the log-in screen; gives the screen, finished when the log-in went through */
	static LoginActivity login(String name, String pwd, boolean remember, boolean auto) throws Exception {
		LoginActivity login = Screens.start(LoginActivity.class, null);
		Screens.type(login, R.id.edit_usercode, name);
		Screens.type(login, R.id.edit_password, pwd);
		((CheckBox) login.findViewById(R.id.ck_remember_password)).setChecked(remember);
		((CheckBox) login.findViewById(R.id.ck_auto_login)).setChecked(auto);
		// Cleared so that a toast left from an earlier attempt does not end the wait.
		ShadowToast.reset();
		Screens.click(login, R.id.btn_login);
		// A log-in that goes through finishes the screen; a refused one leaves it open and shows a
		// toast.
		Screens.until(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return login;
	}

	@Test
	public void registerTwoUsersAndRefuseBadOnes() throws Exception {
		assertEquals("Registered ann_01 with password pw1.", register("ann_01", "pw1", "Ann", "ann@example.com"));
		assertEquals("Registered bob_02 with password pw2.", register("bob_02", "pw2", "Bob", ""));
		// A taken name is refused whatever the other fields hold.
		assertEquals("That user name is taken.", register("ann_01", "pw9", "Other", ""));
		// The e-mail address Ann registered with is refused for a new name.
		assertEquals("That e-mail address is taken.", register("cat_03", "pw3", "Cat", "ann@example.com"));
		// The space breaks the name rule.
		assertEquals("A user name has letters, digits and _ only, or is an e-mail address.", register("dan 04", "pw", "Dan", ""));
		assertEquals("That is not an e-mail address.", register("dan_04", "pw", "Dan", "dan@"));
		assertNull(Screens.dialog());

		// the wait cancelled and the screen left before the answer: the account is made, and no dialog shows
		RegisterActivity reg = form("eve_05", "pw5", "Eve", "");
		// Clicked without idling the main looper, so the wait dialog can be cancelled and the
		// screen left before the answer arrives.
		reg.findViewById(R.id.btn_register).performClick();
		ShadowDialog.getLatestDialog().cancel();
		reg.onBackPressed();
		Screens.settle();
		assertNull(Screens.dialog());
		// The name is now taken, which shows that the account was made.
		assertEquals("That user name is taken.", register("eve_05", "pw5", "Eve", ""));
	}

	@Test
	public void logInRefusesWrongPasswordAndEmptyField() throws Exception {
		register("ann_01", "pw1", "Ann", "");
		// Logged out again before the attempts below.
		LoginBusiness.reset();
		assertFalse(login("ann_01", "wrong", false, false).isFinishing());
		assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
		// An empty password, and then an empty name, each give their own toast.
		login("ann_01", "", false, false);
		assertEquals("Please enter a password.", ShadowToast.getTextOfLatestToast());
		login("", "pw1", false, false);
		assertEquals("Please enter a user name.", ShadowToast.getTextOfLatestToast());
		assertTrue(login("ann_01", "pw1", false, false).isFinishing());
		// The nickname comes from the registration.
		assertTrue(LoginBusiness.isLogin());
		assertEquals("Ann", LoginBusiness.getNickname());
	}

	@Test
	public void rememberedLogInFillsTheFormAndAutomaticSkipsIt() throws Exception {
		register("ann_01", "pw1", "Ann", "");
		register("bob_02", "pw2", "Bob", "");
		login("ann_01", "pw1", true, false);
		LoginBusiness.reset();
		LoginActivity again = Screens.start(LoginActivity.class, null);
		// Remembering alone fills both fields of the next log-in screen.
		assertEquals("ann_01", ((EditText) again.findViewById(R.id.edit_usercode)).getText().toString());
		assertEquals("pw1", ((EditText) again.findViewById(R.id.edit_password)).getText().toString());
		// remembered only: the start does not log in
		assertEquals(ZoneMain2.class, Screens.next(StartTest.launch()).getClass());
		assertFalse(LoginBusiness.isLogin());

		login("bob_02", "pw2", true, true);
		LoginBusiness.reset();
		// With automatic log-in, the start logs Bob in by itself.
		ZoneMain2 main = Screens.next(StartTest.launch());
		assertTrue(LoginBusiness.isLogin());
		assertEquals("Bob", LoginBusiness.getNickname());
	}

	@Test
	public void anEmailAddressRegisteredAsTheNameLogsIn() throws Exception {
		// An e-mail address passes the name rule, so it works as the name too.
		assertEquals("Registered li.wei@example.net with password pw5.", register("li.wei@example.net", "pw5", "Li", ""));
		LoginBusiness.reset();
		assertTrue(login("li.wei@example.net", "pw5", false, false).isFinishing());
		assertEquals("Li", LoginBusiness.getNickname());
	}
}
