/*
 * Backs up, restores and lists the logged-in user's phone contacts against a server. Each button
 * goes through LoginClick. Without a login it shows the login prompt; otherwise it opens the
 * backup or restore chooser, or fetches the server contacts to view them. Chosen jobs run on a
 * worker thread started by work() behind a progress dialog. backup, recover and the view fetch
 * leave their outcome in fields (result, restoreCount, netContacts) and call sendMsg with 110,
 * 120, 220 or 330, which the handler from createHandle switches on. Contacts are keyed by display
 * name throughout, and backup stores a hash of each uploaded name's record locally so an
 * incremental backup can skip unchanged names.
 */
package com.pelnevio.zone.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.database.ContactDataHelperDB;
import com.pelnevio.zone.database.DBClient;
import com.pelnevio.zone.datamodel.LinkMan;
import com.pelnevio.zone.network.HttpFileUpload;
import com.pelnevio.zone.network.JWYCrypto;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.SaxReadXml;
import com.pelnevio.zone.util.SpecialCharacterDeal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 通讯录备份：备份、恢复与查看服务器上的联系人，与短信备份SmsBackupActivity对应
 */
public class ContactBackupActivity extends BaseActivity {
	private String uploadUrl = "";//联系人上传地址
	private String contactUrl = "";//服务器获取地址

	/**
	 * Ids for showDialog. LoginClick treats any id above zero as a dialog to open and 0 as the
	 * view action.
	 */
	private final int BACKUP_DIALOG = 1008;//备份方式
	private final int RECOVER_DIALOG = 1009;//恢复方式
	private final int DIALOG_RESPONSE = 1018;//服务器响应结果提示
	private final int ISLOGIN_DIALOG = 1005;//登陆提示

	/**
	 * null means the upload threw IOException and "-1" is reported as server busy. Only a value
	 * other than null, "", "0" and "-1" updates the local version table.
	 */
	private String result = "";//保存交易结果
	private String response = "";
	/**
	 * Preset to -1 in recover, so a failed fetch is reported as a failed restore; otherwise it
	 * counts restored names, not data rows.
	 */
	private int restoreCount = 0;//恢复的联系人数量
	private HashMap<String, ArrayList<Object>> netContacts = null;//服务器上的联系人

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler has to exist before any worker thread can send it a message.
		createHandle();
		uploadUrl = getString(R.string.contactUploadUrl);
		contactUrl = getString(R.string.contactGetUrl);
		// When hosted inside a parent activity, dialogs and toasts use the parent as their
		// context; otherwise they use this activity.
		activity = this.getParent();
		baseContext = activity == null ? this : activity;
		filesDir = getFilesDir();
		setContentView(R.layout.contact_backup_main);
		((Button) findViewById(R.id.btn_contact_backup)).setOnClickListener(new LoginClick(BACKUP_DIALOG));
		((Button) findViewById(R.id.btn_contact_recover)).setOnClickListener(new LoginClick(RECOVER_DIALOG));
		((Button) findViewById(R.id.btn_contact_view)).setOnClickListener(new LoginClick(0));
	}

	/** 登录后才能备份、恢复与查看 */
	private class LoginClick implements View.OnClickListener {
		/**
		 * BACKUP_DIALOG or RECOVER_DIALOG opens that chooser; 0 fetches the server contacts for
		 * viewing.
		 */
		private final int dialogId;

		LoginClick(int dialogId) {
			this.dialogId = dialogId;
		}

		@Override
		public void onClick(View v) {
			if (!isLog(filesDir)) {
				showDialog(ISLOGIN_DIALOG);
			} else if (dialogId > 0) {
				showDialog(dialogId);
			} else {
				// Runs off the UI thread. netContacts is assigned before sendMsg(330), so the
				// handler reads the fresh map.
				work(new Runnable() {
					public void run() {
						netContacts = fetchNet();
						sendMsg(330);
					}
				});
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(baseContext).setIcon(R.drawable.hintinfo);
		switch (id) {
		case BACKUP_DIALOG:
			builder.setTitle(getString(R.string.selectBackupStyle)).setItems(R.array.contact_backup_type, chosen(true));
			break;
		case RECOVER_DIALOG:
			builder.setTitle(getString(R.string.restoreWay)).setItems(R.array.contact_recover_type, chosen(false));
			break;
		case ISLOGIN_DIALOG:
			builder.setTitle(getString(R.string.loginTest)).setMessage(getString(R.string.loginTip))
					.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(baseContext, LoginActivity.class));
						}
					}).setNegativeButton(R.string.dialog_no, null);
			break;
		// The message is fixed when the dialog is built; showResponse removes the cached dialog so
		// the new response text is used.
		case DIALOG_RESPONSE:
			builder.setTitle(getString(R.string.information)).setMessage(response)
					.setPositiveButton(getString(R.string.dialog_ok), null);
			break;
		}
		return builder.create();
	}

	/** 选择备份或恢复的方式：第二项只处理新增的联系人 */
	private DialogInterface.OnClickListener chosen(final boolean backup) {
		// which is the item index in the chooser: 1 selects the incremental mode (new contacts
		// only, or missing names only), and any other index runs a full backup or restore.
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int which) {
				work(new Runnable() {
					public void run() {
						if (backup) {
							backup(which == 1);
						} else {
							recover(which == 1);
						}
					}
				});
			}
		};
	}

	/** 显示等待框，在线程中执行 */
	private void work(Runnable job) {
		// The dialog cannot be cancelled, so it stays up until the handler dismisses it on the
		// job's message. Each call replaces the shared progressDialog, runnable and dealThread
		// fields.
		progressDialog = new ProgressDialog(baseContext);
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(getString(R.string.reg_wait));
		progressDialog.setCancelable(false);
		progressDialog.show();
		runnable = job;
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	/**
	 * 读取手机联系人，按姓名返回每人的xml记录
	 */
	private TreeMap<String, String> readContacts() {
		// Sorted by name, so the upload lists records alphabetically. A name's value is one
		// contact element per data row; for example, a phone row and an email row for "Ann" become
		// two elements concatenated under "Ann".
		TreeMap<String, String> contacts = new TreeMap<String, String>();
		String[] reqCols = new String[] { ContactsContract.Data.MIMETYPE, ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.Data.DATA1, ContactsContract.Data.DATA4 };
		// No selection, so every data row of every contact is read.
		Cursor cur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, reqCols, null, null, null);
		if (cur == null) {
			return contacts;
		}
		while (cur.moveToNext()) {
			String name = cur.getString(1);
			// Rows without a display name are dropped, because the name is the only key.
			if (name == null || "".equals(name)) {
				continue;
			}
			// Rows that share a display name are appended to the same record, even when they come
			// from different contacts.
			StringBuilder sb = new StringBuilder(contacts.containsKey(name) ? contacts.get(name) : "");
			sb.append("<contact>");
			tag(sb, "mimetype", cur.getString(0));
			tag(sb, "display_name", name);
			tag(sb, "data1", cur.getString(2));
			tag(sb, "data4", cur.getString(3));
			contacts.put(name, sb.append("</contact>").toString());
		}
		cur.close();
		return contacts;
	}

	private void tag(StringBuilder sb, String name, String value) {
		// A null column writes no element, so the parser later leaves that LinkMan field null.
		if (value != null) {
			sb.append("<" + name + ">" + SpecialCharacterDeal.dealEncode(value) + "</" + name + ">");
		}
	}

	/**
	 * 上传联系人；onlyNew时只上传上次备份后新增或修改的联系人
	 */
	private void backup(boolean onlyNew) {
		TreeMap<String, String> contacts = readContacts();
		String userId = LoginBusiness.getUserCode();
		ContactDataHelperDB db = new ContactDataHelperDB(this);
		db.openWrite();
		try {
			if (onlyNew) {
				// Stored versions are the String of the record's hashCode. A name whose current
				// record hashes the same is removed and not uploaded; a name no longer on the
				// phone is compared with "0".
				Cursor cur = db.getAllByserId(userId);
				while (cur != null && cur.moveToNext()) {
					String name = cur.getString(cur.getColumnIndex(DBClient.DATA_NAME));
					String version = cur.getString(cur.getColumnIndex(DBClient.DATA_VERSION));
					if (version.equals(String.valueOf(contacts.get(name) == null ? 0 : contacts.get(name).hashCode()))) {
						contacts.remove(name);
					}
				}
				if (cur != null) {
					cur.close();
				}
			}
			// Nothing to send: reports 220 and returns. The finally block still closes the
			// database, and 110 is not sent.
			if (contacts.isEmpty()) {
				sendMsg(220);
				return;
			}
			// The body is the XML declaration, the root start tag, the records in name order, then
			// the root end tag.
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append(ConstCls.XML_ROOT_START);
			for (String record : contacts.values()) {
				xml.append(record);
			}
			xml.append(ConstCls.XML_ROOT_END);
			HttpFileUpload upload = new HttpFileUpload(uploadUrl);
			upload.addParam(ConstCls.USERCODE, userId);
			// "2" marks an incremental upload and "1" a full one.
			upload.addParam("backupType", onlyNew ? "2" : "1");
			upload.setFileName("contactTxt.xml");
			try {
				result = upload.uploadString(xml.toString());
			} catch (IOException e) {
				result = null;
			}
			// On success, a full backup first clears all of the user's stored versions. Rows for
			// the uploaded names are then replaced by fresh ones, so a later incremental run
			// compares against exactly what was sent.
			if (result != null && !"".equals(result) && !"0".equals(result) && !"-1".equals(result)) {
				//记录已备份的联系人版本
				if (!onlyNew) {
					db.deletRedata(userId);
				}
				db.deleteRedataByName(new ArrayList<String>(contacts.keySet()), userId);
				for (Map.Entry<String, String> en : contacts.entrySet()) {
					ContentValues cv = new ContentValues();
					// The name doubles as the row id, so one stored version exists per name.
					cv.put(DBClient.ID, en.getKey());//联系人以姓名为键
					cv.put(DBClient.DATA_VERSION, String.valueOf(en.getValue().hashCode()));
					cv.put(DBClient.DATA_NAME, en.getKey());
					cv.put(DBClient.USERID, userId);
					db.insertRedata(cv);
				}
			}
		} finally {
			db.close();
		}
		// Sent even when the upload failed; the handler decides from result what to show.
		sendMsg(110);
	}

	/**
	 * 读取服务器上的联系人
	 */
	private HashMap<String, ArrayList<Object>> fetchNet() {
		NewNetHttpPost netPost = new NewNetHttpPost();
		netPost.setUrl(contactUrl);
		netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
		String xml = netPost.doRequest(filesDir, "/jwyzone/dataFiles/assistSyn", "contactData.data", true);
		// When ConstCls.B_EN_DE is set, the response is decrypted with the key from the mim string
		// resource, and any exception turns it into null.
		if (ConstCls.B_EN_DE) {
			try {
				xml = JWYCrypto.decrypt(getString(R.string.mim), xml);//解密
			} catch (Exception e) {
				xml = null;
			}
		}
		// A null response, or one without an XML declaration, gives null, which recover reports as
		// a failure and the view action as no data.
		if (xml == null || xml.indexOf("<?xml") < 0) {
			return null;
		}
		return SaxReadXml.readContactXml(xml);
	}

	/**
	 * 把服务器上的联系人写入手机；onlyMissing时跳过手机上已有的姓名
	 */
	private void recover(boolean onlyMissing) {
		HashMap<String, ArrayList<Object>> contacts = fetchNet();
		restoreCount = -1;
		if (contacts != null) {
			// A full restore uses an empty map, so every server name is inserted even if the phone
			// already has it. The onlyMissing mode skips names already on the phone.
			TreeMap<String, String> phone = onlyMissing ? readContacts() : new TreeMap<String, String>();
			ContentResolver cr = getContentResolver();
			restoreCount = 0;
			for (Map.Entry<String, ArrayList<Object>> en : contacts.entrySet()) {
				if (phone.containsKey(en.getKey())) {
					continue;
				}
				ContentValues cv = new ContentValues();
				// An empty raw contact is inserted first, and its id, taken from the URI's last
				// path segment, is attached to each data row.
				Uri raw = cr.insert(ContactsContract.RawContacts.CONTENT_URI, cv);
				// When the insert returns null, that name is skipped and not counted.
				if (raw == null) {
					continue;
				}
				for (Object obj : en.getValue()) {
					LinkMan link = (LinkMan) obj;
					cv = new ContentValues();
					cv.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(raw.getLastPathSegment()));
					cv.put(ContactsContract.Data.MIMETYPE, link.getMimetype());
					cv.put(ContactsContract.Data.DATA1, link.getData1());
					cv.put(ContactsContract.Data.DATA4, link.getData4());
					cr.insert(ContactsContract.Data.CONTENT_URI, cv);
				}
				restoreCount++;
			}
		}
		sendMsg(120);
	}

	/**
	 * handle信息处理
	 */
	protected void createHandle() {
		// Created in onCreate, so messages are handled on the UI thread. Every message dismisses
		// the progress dialog first.
		this.handler = new Handler() {
			public void handleMessage(Message msg) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				switch (msg.what) {
				case 110://上传完成
					if (result == null) {
						Toast.makeText(baseContext, getString(R.string.netAnomalies), 200).show();
					} else if ("-1".equals(result)) {
						Toast.makeText(baseContext, getString(R.string.serviceIsBusy), 200).show();
					} else {
						showResponse(getString(R.string.successBackup) + result + getString(R.string.bar)
								+ getString(R.string.phoneContact) + "!");
					}
					break;
				case 120://恢复完成
					if (restoreCount < 0) {
						Toast.makeText(baseContext, getString(R.string.restorecontactFalse), 200).show();
					} else {
						showResponse(getString(R.string.restoreContactSuccess) + restoreCount);
					}
					break;
				case 220://无数据备份
					Toast.makeText(baseContext, getString(R.string.nobackupInfor), 200).show();
					break;
				case 330://查看服务器上的联系人
					// null covers a failed fetch or unparsable XML; both show the same no-data
					// toast.
					if (netContacts == null || netContacts.isEmpty()) {
						Toast.makeText(baseContext, getString(R.string.noIfmtRestore), 200).show();
					} else {
						Intent viewIntent = new Intent(ContactBackupActivity.this, ContactBackupViewActivity.class);
						Bundle bundle = new Bundle();
						// The whole map travels as a Serializable extra, which works because
						// LinkMan is Serializable.
						bundle.putSerializable("contactAllBean", netContacts);
						viewIntent.putExtras(bundle);
						startActivity(viewIntent);
					}
					break;
				}
			}
		};
	}

	private void showResponse(String text) {
		// removeDialog discards the cached dialog so onCreateDialog builds it again with this
		// text.
		response = text;
		removeDialog(DIALOG_RESPONSE);
		showDialog(DIALOG_RESPONSE);
	}
}
