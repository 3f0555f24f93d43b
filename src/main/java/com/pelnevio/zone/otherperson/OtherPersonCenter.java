/*
 * Shows another user's profile inside a group activity. The user is named by the "owner" extra of
 * the launching intent, and a FrameLayout body hosts one embedded child activity per tab. onCreate
 * wires the tabs, the message and add-friend buttons and the add-friend dialog, then starts
 * FetchPerson. FetchPerson fetches the profile in the background, parses it into thePerson and
 * then asks for the friend status. Results come back as sendMsg codes that the handler built in
 * createHandle switches on: 101 fills the header and opens the first tab, 10 and -10 toggle the
 * add-friend and message buttons, and 12 and 13 report the add-friend request. Most tab and button
 * actions do nothing until thePerson is set.
 */
package com.pelnevio.zone.otherperson;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseGroupActivity;
import com.pelnevio.zone.activity.PublishMessage;
import com.pelnevio.zone.activity.ViewUser;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.Person;
import com.pelnevio.zone.friend.ChatContentActivity;
import com.pelnevio.zone.latest.ChangeActivity;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.personalcenter.PhotoGridActivity;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;
import java.io.IOException;

/**
 * Child screens are started by tag through getLocalActivityManager, and their decor views are
 * swapped into container.
 */
public class OtherPersonCenter extends BaseGroupActivity {
	// 承载各子Activity界面的容器
	private FrameLayout	container			= null;
	// 各标签页对应的Activity标识
	private final String	TAG1				= "new_aminate";
	private final String	TAG2				= "photo";
	private final String	TAG3				= "mydorm";
	private final String	TAG4				= "downRes";
	private final String	TAG5				= "personRes";

	/**
	 * Holds the tag of the last opened tab with "1" appended, for example "photo1" after the photo
	 * tab; each tab's guard compares it against the bare tag.
	 */
	private String	tmpTag				= "";

	private TextView		btnAminate, btnLbs, btnPhoto, btnDown, btnRes;
	private String			owner				= "";
	private File			filesDir			= null;
	/**
	 * Filled by parsePerson on the FetchPerson worker thread and read on the UI thread by the
	 * listeners and the handler. It stays null when the reply is an error code or has fewer than
	 * two fields, and onDestroy clears it.
	 */
	private Person			thePerson			= null;
	private ImageView		imgHead				= null;
	private TextView		txtNickname			= null;
	private TextView		txtAddress			= null;
	private FetchPerson		fp					= null;
	/**
	 * Inflated once in onCreate and passed to the AlertDialog built in onCreateDialog, so
	 * headImage, nickNametxt, reviewtxt and the edit box all live inside that dialog.
	 */
	private View			addFriendView		= null;
	protected ImageView		headImage			= null;
	protected TextView		nickNametxt			= null;
	protected TextView		reviewtxt			= null;
	private EditText		testContentEdt		= null;
	private Button			send_friend_btn		= null;
	private Button			cancel_add_btn		= null;
	/**
	 * Dialog id passed to showDialog by the add-friend button and matched in onCreateDialog.
	 */
	private final int		AFRIEND_DIALOG_ID	= 0x05a0;
	private LayoutInflater	factory				= null;
	private AlertDialog		addDialog			= null;
	/**
	 * Raw reply of the add-friend request, written on the worker thread; only "1" counts as
	 * success.
	 */
	private String			result				= "";
	private String			addfriendUrl		= "";
	private ImageView		returnImg, cameraImg;
	protected MyImageLoader	loader;
	private TextView		btnSendMsg, btnAddFriend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.other_person_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
		baseContext = this;
		// Passed to every doRequest call, together with the same personalCenter subpath and
		// tmp.data file name.
		filesDir = getFilesDir();
		// The handler must exist before FetchPerson starts at the end of onCreate, because
		// parsePerson and onPostExecute send their codes to it.
		createHandle();
		txtAddress = (TextView) findViewById(R.id.txt_address);
		addfriendUrl = getString(R.string.addFriendUrl);
		cameraImg = (ImageView) findViewById(R.id.dophoto);
		cameraImg.setVisibility(View.VISIBLE);
		cameraImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(baseContext, PublishMessage.class);
				startActivity(intent);
			}
		});

		returnImg = (ImageView) findViewById(R.id.img_return);
		returnImg.setVisibility(View.VISIBLE);
		returnImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		container = (FrameLayout) findViewById(R.id.personBody);
		// owner stays "" when the intent has no extras and becomes null when the extras lack the
		// key; the dialog's send button checks for both cases.
		Intent soucrInt = this.getIntent();
		if (soucrInt != null) {
			Bundle bd = soucrInt.getExtras();
			if (bd != null) {
				owner = bd.getString("owner");
			}
		}

		btnAminate = (TextView) findViewById(R.id.btn_aminate);
		btnLbs = (TextView) findViewById(R.id.btn_lbs);
		btnPhoto = (TextView) findViewById(R.id.btn_photo);
		btnDown = (TextView) findViewById(R.id.btn_downapp);
		btnRes = (TextView) findViewById(R.id.btn_resource);

		btnAminate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!TAG1.equals(tmpTag)) {
					// Clearing the container first keeps a single child decor view in the
					// FrameLayout, so tabs do not stack on top of each other.
					container.removeAllViews();
					Intent intent = new Intent(OtherPersonCenter.this, ChangeActivity.class);
					// With FLAG_ACTIVITY_CLEAR_TOP the local activity manager replaces an existing
					// child under the same tag with a new one built from this intent, so the child
					// sees the current extras.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("owner", owner);
					// This tab does not wait for thePerson, so before the fetch finishes the head
					// URL is sent as an empty string. Case 101 clicks this tab again once the
					// profile is parsed.
					intent.putExtra("headImgUrl", thePerson != null ? thePerson.getHeadImgUrl() : "");
					// 根据标识符查找一个Activity，如果没有找到就启动一个新的，这个时候加载的activity他的Decorview。
					// 当你点击的时候使用OtherPersonCenter来加载ChangeActivity。
					container.addView(getLocalActivityManager().startActivity(TAG1, intent).getDecorView());
					// The selected tab gets tab_2 and the other four get tab_4.
					btnAminate.setBackgroundResource(R.drawable.tab_2);
					btnRes.setBackgroundResource(R.drawable.tab_4);
					btnDown.setBackgroundResource(R.drawable.tab_4);
					btnPhoto.setBackgroundResource(R.drawable.tab_4);
					btnLbs.setBackgroundResource(R.drawable.tab_4);
					tmpTag = TAG1 + "1";
				}
			}
		});
		btnPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Unlike the first tab, this one needs thePerson, because it reads the head URL
				// and nickname from it.
				if (!TAG2.equals(tmpTag) && thePerson != null) {
					container.removeAllViews();
					// Resets any scroll offset the previous child left in the container.
					container.scrollTo(0, 0);
					Intent intent = new Intent(OtherPersonCenter.this, PhotoGridActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("owner", owner);
					intent.putExtra("headUrl", thePerson.getHeadImgUrl());
					intent.putExtra("nickname", thePerson.getNickname());
					intent.putExtra("noTitle", "YES");
					// 根据标识符查找一个Activity，如果没有找到就启动一个新的，这个时候加载的activity他的Decorview。
					// 当你点击的时候使用OtherPersonCenter来加载PhotoGridActivity。
					container.addView(getLocalActivityManager().startActivity(TAG2, intent).getDecorView());
					btnAminate.setBackgroundResource(R.drawable.tab_4);
					btnPhoto.setBackgroundResource(R.drawable.tab_2);
					btnRes.setBackgroundResource(R.drawable.tab_4);
					btnDown.setBackgroundResource(R.drawable.tab_4);
					btnLbs.setBackgroundResource(R.drawable.tab_4);
					tmpTag = TAG2 + "1";
				}
			}
		});
		btnLbs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (thePerson != null && !TAG3.equals(tmpTag)) {
					container.removeAllViews();
					container.scrollTo(0, 0);
					Intent i = new Intent(OtherPersonCenter.this, DomainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("owner", owner);
					// 根据标识符查找一个Activity，如果没有找到就启动一个新的，这个时候加载的activity他的Decorview。
					// 当你点击的时候使用OtherPersonCenter来加载DomainActivity。
					container.addView(getLocalActivityManager().startActivity(TAG3, i).getDecorView());
					btnAminate.setBackgroundResource(R.drawable.tab_4);
					btnLbs.setBackgroundResource(R.drawable.tab_2);
					btnRes.setBackgroundResource(R.drawable.tab_4);
					btnDown.setBackgroundResource(R.drawable.tab_4);
					btnPhoto.setBackgroundResource(R.drawable.tab_4);
					tmpTag = TAG3 + "1";
				}
			}
		});
		btnDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (thePerson != null && !TAG4.equals(tmpTag)) {
					container.removeAllViews();
					container.scrollTo(0, 0);
					Intent i = new Intent(OtherPersonCenter.this, OtherDownAppView.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("owner", owner);
					// 根据标识符查找一个Activity，如果没有找到就启动一个新的，这个时候加载的activity他的Decorview。
					// 当你点击的时候使用OtherPersonCenter来加载OtherDownAppView。
					container.addView(getLocalActivityManager().startActivity(TAG4, i).getDecorView());
					btnAminate.setBackgroundResource(R.drawable.tab_4);
					btnLbs.setBackgroundResource(R.drawable.tab_4);
					btnRes.setBackgroundResource(R.drawable.tab_4);
					btnDown.setBackgroundResource(R.drawable.tab_2);
					btnPhoto.setBackgroundResource(R.drawable.tab_4);
					tmpTag = TAG4 + "1";
				}
			}
		});
		btnRes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (thePerson != null && !TAG5.equals(tmpTag)) {
					container.removeAllViews();
					container.scrollTo(0, 0);
					Intent i = new Intent(OtherPersonCenter.this, ViewUser.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// This tab passes thePerson converted by toSerialPerson under "person",
					// instead of the owner id.
					i.putExtra("person", thePerson.toSerialPerson());
					container.addView(getLocalActivityManager().startActivity(TAG5, i).getDecorView());
					btnAminate.setBackgroundResource(R.drawable.tab_4);
					btnLbs.setBackgroundResource(R.drawable.tab_4);
					btnRes.setBackgroundResource(R.drawable.tab_2);
					btnDown.setBackgroundResource(R.drawable.tab_4);
					btnPhoto.setBackgroundResource(R.drawable.tab_4);
					tmpTag = TAG5 + "1";
				}
			}
		});

		imgHead = (ImageView) findViewById(R.id.img_head);
		txtNickname = (TextView) findViewById(R.id.txt_nickname);
		// txtUnion is bound to the same txt_address view as txtAddress.
		txtUnion = (TextView) findViewById(R.id.txt_address);

		btnSendMsg = (TextView) findViewById(R.id.btn_leavemsg);
		btnSendMsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (thePerson != null) {
					Intent intent = new Intent(OtherPersonCenter.this, ChatContentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("headImgUrl", thePerson.getHeadImgUrl());
					bundle.putString("nickName", thePerson.getNickname());
					// wAddress is filled by parsePerson from field 5 and overwritten by field 12
					// when that field exists.
					bundle.putString("address", thePerson.getwAddress());
					bundle.putString("userCode", thePerson.getUserCode());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		btnAddFriend = (TextView) findViewById(R.id.btn_add_friend);
		btnAddFriend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (thePerson != null) {
					// The first call makes onCreateDialog build addDialog; later calls show the
					// same dialog, with its view and typed text kept from before.
					showDialog(AFRIEND_DIALOG_ID);
				}
			}
		});
		// 获取对话框
		factory = LayoutInflater.from(baseContext);
		addFriendView = factory.inflate(R.layout.addfriend_message, null);
		headImage = (ImageView) addFriendView.findViewById(R.id.img_head);
		nickNametxt = (TextView) addFriendView.findViewById(R.id.txt_nickname);
		reviewtxt = (TextView) addFriendView.findViewById(R.id.txt_union);
		testContentEdt = (EditText) addFriendView.findViewById(R.id.edit_message);
		send_friend_btn = (Button) addFriendView.findViewById(R.id.btn_okadd);
		send_friend_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// 没有目标用户时直接关闭对话框。
				if (owner == null || owner.trim().equals("")) {
					addDialog.dismiss();
					return;
				}
				// Created before the worker starts and dismissed by the handler on code 12 or 13.
				progressDialog = new ProgressDialog(baseContext);
				progressDialog.setIndeterminate(false);
				progressDialog.setMessage(getString(R.string.circleTip));
				progressDialog.setCancelable(true);
				progressDialog.show();
				runnable = new Runnable() {
					@Override
					public void run() {
						// The request is sent only for a logged-in user with a non-blank user ID;
						// otherwise the thread ends without sending any code.
						if (LoginBusiness.getUser() != null
								&& !LoginBusiness.getUser().getUserID().trim()
										.equals("")) {
							NewNetHttpPost netPost = new NewNetHttpPost();
							netPost.addNameValuePair(ConstCls.USERCODE,
									LoginBusiness.getUserCode());
							netPost.addNameValuePair("targetId", owner);
							// The message text is read and trimmed here, on the worker thread,
							// while the request is built.
							netPost.addNameValuePair("body", testContentEdt
									.getText().toString().trim());
							netPost.setUrl(addfriendUrl);
							result = netPost.doRequest(filesDir,
									"/jwyzone/dataFiles/personalCenter", "tmp.data",
									false);
							// Only the exact reply "1" counts as success (code 12); every other
							// reply, including error codes, becomes code 13.
							if (result.equals("1")) {
								sendMsg(12);
							} else {
								sendMsg(13);
							}
						}
					}
				};
				// The add dialog is closed before the worker starts, so only the progress dialog
				// stays on screen.
				addDialog.dismiss();
				dealThread = new Thread(runnable);
				dealThread.start();

			}
		});
		cancel_add_btn = (Button) addFriendView.findViewById(R.id.btn_canceladd);
		cancel_add_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				hideSoft();
				addDialog.dismiss();
			}
		});
		// Guarded so the fetch starts at most once per activity instance; onDestroy resets fp.
		if (fp == null) {
			fp = new FetchPerson();
			fp.execute("");
		}
	}

	@Override
	protected void onDestroy() {
		if (fp != null) {
			// cancel(true) lets the running fetch be interrupted. Because thePerson is then
			// cleared, a late code 101 finds it null and updates nothing.
			fp.cancel(true);
			fp = null;
		}
		thePerson = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// The inherited isSelf flag is cleared before the base class's onResume runs, so that call
		// already sees false.
		isSelf = false;
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null for any id other than AFRIEND_DIALOG_ID.
		Dialog dialog = null;
		switch (id) {
		case AFRIEND_DIALOG_ID:
			addDialog = new AlertDialog.Builder(OtherPersonCenter.this)
					.setIcon(R.drawable.ico_say)
					.setTitle(R.string.addFriend).setView(addFriendView)
					.create();
			dialog = addDialog;
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Shows a login prompt. The positive button starts LoginActivity for a result with request
	 * code 11; the negative button only closes the prompt.
	 */
	public void Dialog() {
		new AlertDialog.Builder(this).setIcon(R.drawable.hintinfo).setTitle(R.string.loginTest).setMessage(getString(R.string.loginTip))
				// 点确定按钮时跳转到登录界面
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						Intent logIntent = new Intent(OtherPersonCenter.this, LoginActivity.class);
						startActivityForResult(logIntent, 11);
					}

				}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Fetches the bitmap through the MyImageLoader singleton and keeps the loader in the field;
	 * case 101 calls this on the UI thread.
	 */
	protected Bitmap loadBitmap(String url) throws IOException {
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(url, this);
	}

	protected void createHandle() {
		handler = new Handler() {
			public void handleMessage(Message message) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (message.what) {
					// Codes 12 and 13 end the add-friend request started from the dialog's send
					// button. Both close the progress dialog, then show a success or failure
					// toast.
					case 12:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext, getString(R.string.sendSucess),
								200).show();
						break;
					case 13:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext, getString(R.string.sendFailure),
								200).show();
						break;
					// Code 101 follows every non-error fetch reply. It updates the header and the
					// dialog only when parsePerson built a person, then clicks the first tab so
					// that child loads with the head URL.
					case 101:
						if (thePerson != null) {
							txtNickname.setText(thePerson.getNickname());
							txtAddress.setText(thePerson.getwAddress());
							nickNametxt.setText(thePerson.getNickname());
							try {
								// A null bitmap falls back to default_head for both the header and
								// the dialog image; on IOException both images stay as they were.
								Bitmap bm = loadBitmap(thePerson.getHeadImgUrl());
								if (bm != null) {
									imgHead.setImageBitmap(bm);
									headImage.setImageBitmap(bm);
								} else {
									imgHead.setImageResource(R.drawable.default_head);
									headImage.setImageResource(R.drawable.default_head);
								}

							} catch (IOException e) {
								e.printStackTrace();
							}
							btnAminate.performClick();
						}
						break;
					// Codes 10 and -10 come from the friend check in onPostExecute: 10 hides
					// add-friend and shows send-message, and -10 does the reverse.
					case 10:
						if (btnAddFriend != null) {
							btnAddFriend.setVisibility(View.GONE);
						}
						if (btnSendMsg != null) {
							btnSendMsg.setVisibility(View.VISIBLE);
						}
						break;
					case -10:
						if (btnAddFriend != null) {
							btnAddFriend.setVisibility(View.VISIBLE);
						}
						if (btnSendMsg != null) {
							btnSendMsg.setVisibility(View.GONE);
						}
						break;
					default:
						break;
					}
				}
			}
		};
	}

	// 服务器返回错误码时不解析
	private void parsePerson(String docu) {
		// For these three codes nothing is sent to the handler, so the header keeps its layout
		// text and no tab opens automatically.
		if ("-11".equals(docu) || "-33".equals(docu) || "-22".equals(docu)) {
			return;
		}
		// String.split drops trailing empty fields, so blank trailing fields shorten the array and
		// their setters are skipped. For example, a six-field reply ending in the address sets
		// name, ID, sex, nickname, birthday and address, and leaves the head URL unset.
		String pelist[] = docu.split("--g85w-wls--");
		int length = pelist.length;
		// A person is built only from at least a user name and an ID; index 1 fills both userID
		// and userCode.
		if (length > 1) {
			thePerson = new Person();
			thePerson.setUserName(pelist[0]);
			thePerson.setUserID(pelist[1]);
			thePerson.setUserCode(pelist[1]);
			if (length > 2) {
				thePerson.setSex(pelist[2]);
			}
			if (length > 3) {
				thePerson.setNickname(pelist[3]);
			}
			if (length > 4) {
				thePerson.setBirthday(pelist[4]);
			}
			if (length > 5) {
				thePerson.setAddress(pelist[5]);
				// Field 5 fills both address and wAddress; field 12, when present, later
				// overwrites wAddress alone.
				thePerson.setwAddress(pelist[5]);
			}
			if (length > 6) {
				thePerson.setGraduateFrom(pelist[6]);
			}
			if (length > 7) {
				thePerson.setWorkUnit(pelist[7]);
			}
			if (length > 8) {
				// Field 8 fills both head URL fields; the tabs, the chat screen and case 101 read
				// it through getHeadImgUrl.
				thePerson.setHeadUrl(pelist[8]);
				thePerson.setHeadImgUrl(pelist[8]);
			}
			if (length > 9) {
				thePerson.setEmail(pelist[9]);
			}
			if (length > 10) {
				thePerson.setLongitude(pelist[10]);
			}
			if (length > 11) {
				thePerson.setLatitude(pelist[11]);
			}
			if (length > 12) {
				thePerson.setwAddress(pelist[12]);
			}
		}
		// Sent even when no person was built, so the handler's null check on thePerson decides
		// whether the UI changes.
		sendMsg(101);
	}

	/**
	 * Runs two requests in order on one worker thread. The profile fetch is parsed in place on the
	 * worker, then the friend check runs and its raw reply goes to onPostExecute.
	 */
	private class FetchPerson extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			NewNetHttpPost contactNet = new NewNetHttpPost();
			contactNet.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
			contactNet.addNameValuePair("targetId", owner);
			contactNet.setUrl(getString(R.string.fetchUrl));
			String docu = contactNet.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "tmp.data", true);
			parsePerson(docu);
			// parsePerson has already sent code 101 before the friend check starts, so 101 is sent
			// ahead of 10 or -10.
			contactNet.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
			contactNet.addNameValuePair("targetId", owner);
			contactNet.setUrl(getString(R.string.checkFriUrl));
			docu = contactNet.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "tmp.data", false);
			return docu;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			// Any reply other than "1" or "0" leaves both buttons as the layout set them.
			if ("1".equals(result)) {
				sendMsg(10);
			} else if ("0".equals(result)) {
				sendMsg(-10);
			}
		}
	}
}
