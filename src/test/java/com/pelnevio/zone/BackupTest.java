package com.pelnevio.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevio.zone.backup.MobileBackActivity;
import com.pelnevio.zone.stub.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The phone assistant of the space: SMS and contacts, backed up to the server, viewed and restored. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	@Before
	public void setUp() throws Exception {
		AccountTest.annAndBob();
	}

	/** puts a message in the phone: type 1 received, 2 sent */
	static void sms(String address, String body, long date, int type) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", date);
		v.put("type", type);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms"), v);
	}

	/** puts a contact in the phone, as its contacts app would: a name and a telephone number */
	static void contact(String name, String phone) {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// The raw contact is inserted first; its id ties the name row and the phone row to one
		// contact.
		long id = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		String[][] rows = { { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name },
				{ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone } };
		for (String[] row : rows) {
			ContentValues v = new ContentValues();
			v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			v.put(ContactsContract.Data.MIMETYPE, row[0]);
			// DATA1 holds the display name for a StructuredName row and the number for a Phone
			// row.
			v.put(ContactsContract.Data.DATA1, row[1]);
			cr.insert(ContactsContract.Data.CONTENT_URI, v);
		}
	}

	/** the phone assistant's tab */
	static Activity assistant(ZoneMain2 main, int button, String tag) throws Exception {
		MobileBackActivity home = (MobileBackActivity) LatestTest.space(main, 5);
		Screens.click(home, button);
		return home.getLocalActivityManager().getActivity(tag);
	}

	/** presses the SMS tab's back up and then its "back up now" */
	static void backUp(Activity tab) {
		Screens.click(tab, R.id.btn_sms_backup);
		Screens.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void messagesAreBackedUpOnceAndViewedByType() throws Exception {
		contact("Bob Lee", "5550101");
		// Dates are epoch milliseconds, one minute (60000) apart, so their order is the order they
		// were sent.
		sms("5550101", "Lunch at noon?", 1292025600000L, 1);
		sms("5550101", "Yes", 1292025660000L, 2);
		sms("5550199", "Your code is 4471", 1292025720000L, 1);
		Activity tab = assistant(LatestTest.start("ann_01", "pw1"), R.id.backup_btn_sms, "SMSBACKUP");
		TextView count = (TextView) tab.findViewById(R.id.tv1);
		// The text ends with a space, and the server count is 0 before any backup.
		assertEquals("Messages on the phone: 3 / on the server: 0 ", count.getText().toString());
		backUp(tab);
		Screens.until(() -> count.getText().toString().endsWith("server: 3 "));
		assertEquals("Backed up 3 messages!", shadowOf(Screens.dialog()).getMessage().toString());

		// only what came after the last backup goes up
		ShadowToast.reset();
		backUp(tab);
		assertEquals("Nothing new to back up.", Screens.toast());
		// a new phone, with no date saved, asks the server for its latest and sends nothing twice
		new java.io.File(tab.getFilesDir(), com.pelnevio.zone.buss.LoginBusiness.getUserCode() + "dateMAX.tmp").delete();
		ShadowToast.reset();
		backUp(tab);
		assertEquals("Nothing new to back up.", Screens.toast());
		// This date is 60000 later than the newest backed up, so only this message goes up.
		sms("5550199", "Don't be late", 1292025780000L, 2);
		backUp(tab);
		Screens.until(() -> count.getText().toString().endsWith("server: 4 "));
		assertEquals("Backed up 1 messages!", shadowOf(Screens.dialog()).getMessage().toString());

		// the backup by type, the sender's name from the phone's contacts, and one message
		Screens.click(tab, R.id.btn_sms_view);
		Activity view = Screens.next(tab);
		ListView list = (ListView) view.findViewById(R.id.sms_list_all);
		Screens.until(() -> !Screens.rows(list).isEmpty());
		// This shows received messages only, newest first. A number found in the contacts shows as
		// "Bob Lee(5550101)".
		assertEquals("[5550199|<time>|Your code is 4471, Bob Lee(5550101)|<time>|Lunch at noon?]", Screens.rows(list).toString());
		// the rows of another type come on the main thread, once the server has answered
		view.findViewById(R.id.sms_txt_send).performClick();
		// Right after the click the old rows still show; the sent rows replace them only when the
		// server answers.
		Thread.sleep(500);
		assertTrue(Screens.text(Screens.row(list, 0)).contains("Your code is 4471"));
		Screens.until(() -> Screens.rows(list).size() == 2 && Screens.rows(list).get(0).contains("late"));
		// Sent messages, newest first: "Don't be late" at ...780000, then "Yes" at ...660000.
		assertEquals("[5550199|<time>|Don't be late, Bob Lee(5550101)|<time>|Yes]", Screens.rows(list).toString());
		// a contact's name finds only the contact's messages; a type chosen again shows all of its own
		Screens.type(view, R.id.sms_edit_query, "Bob");
		Screens.click(view, R.id.sms_btn_query);
		// The query searches only within the type on show, so "Bob" leaves just his sent "Yes".
		assertEquals("[Bob Lee(5550101)|<time>|Yes]", Screens.rows(list).toString());
		Screens.click(view, R.id.sms_txt_receive);
		assertEquals(2, Screens.rows(list).size());
		Screens.click(view, R.id.sms_txt_net);
		// The net view lists all four backed-up messages.
		Screens.until(() -> Screens.rows(list).size() == 4);
		Screens.clickRow(list, 1);
		Activity one = Screens.next(view);
		assertTrue(Screens.text(one.getWindow().getDecorView()).matches("Message\n5550199\nReceived .+\nYour code is 4471\nSend\n"));
		Screens.click(one, R.id.sms_item_view_btnSend);
		Intent again = shadowOf(one).getNextStartedActivity();
		// Send hands the body to the phone's SMS app.
		assertEquals("vnd.android-dir/mms-sms Your code is 4471", again.getType() + " " + again.getStringExtra("sms_body"));

		// another account on this phone, with no backup yet, backs up every message
		backUp(assistant(LatestTest.start("bob_02", "pw2"), R.id.backup_btn_sms, "SMSBACKUP"));
		Screens.until(() -> Screens.dialog() != null);
		assertEquals("Backed up 4 messages!", shadowOf(Screens.dialog()).getMessage().toString());
	}

	/** chooses how to back up or restore (0 all, 1 only what is new or missing), and reads what the server said */
	static String choose(Activity tab, int button, int way) throws Exception {
		Screens.click(tab, button);
		shadowOf(Screens.dialog()).clickOnItem(way);
		Screens.until(() -> Screens.dialog() != null);
		return shadowOf(Screens.dialog()).getMessage().toString();
	}

	@Test
	public void contactsAreBackedUpViewedAndRestoredToANewPhone() throws Exception {
		// Not logged in, so backing up is refused.
		Activity tab = assistant(Screens.next(StartTest.launch()), R.id.backup_btn_txl, "TXLBACKUP");
		Screens.click(tab, R.id.btn_contact_backup);
		assertEquals("Please log in first.", shadowOf(Screens.dialog()).getMessage().toString());

		// all, then only the one added since
		contact("Bob Lee", "5550101");
		contact("Cy Ng", "5550102");
		tab = assistant(LatestTest.start("ann_01", "pw1"), R.id.backup_btn_txl, "TXLBACKUP");
		assertEquals("Backed up 2 contacts!", choose(tab, R.id.btn_contact_backup, 0));
		contact("Di Ho", "5550103");
		// Way 1 sends only Di Ho, the contact added since the last backup.
		assertEquals("Backed up 1 contacts!", choose(tab, R.id.btn_contact_backup, 1));

		Screens.click(tab, R.id.btn_contact_view);
		Activity view = Screens.next(tab);
		ListView list = (ListView) view.findViewById(R.id.contact_main_list);
		assertEquals("[Cy Ng|5550102, Bob Lee|5550101, Di Ho|5550103]", Screens.rows(list).toString());
		Screens.type(view, R.id.contact_edit_query, "Cy");
		Screens.click(view, R.id.contact_btn_query);
		Screens.clickRow(list, 0);
		assertEquals("Backed-up contact\nName: Cy Ng\nTelephone: 5550102\n", Screens.text(Screens.next(view).getWindow().getDecorView()));

		// a new phone, empty: all come back, and then none is missing
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		assertEquals("Contacts restored: 3", choose(tab, R.id.btn_contact_recover, 0));
		// Way 1 restores only what is missing, and after a full restore nothing is.
		assertEquals("Contacts restored: 0", choose(tab, R.id.btn_contact_recover, 1));
		Cursor phone = tab.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.Data.DATA1 }, ContactsContract.Data.MIMETYPE + " = ?",
				new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, ContactsContract.Data.DATA1);
		StringBuilder names = new StringBuilder();
		while (phone.moveToNext()) {
			names.append(phone.getString(0)).append(' ').append(phone.getString(1)).append(';');
		}
		phone.close();
		assertEquals("Bob Lee 5550101;Cy Ng 5550102;Di Ho 5550103;", names.toString());
	}
}
