/*
 * Lets a logged-in user write a comment of at most 140 characters on a photo or a micro-blog post
 * and sends it to the server on a background thread. The id, target type, list index and a
 * one-character update mode come from the starting intent's extras. On a positive numeric reply
 * the worker builds a PhotoCommentBean, updates the matching item in the shared NewThingObservable
 * list, and posts message 22 to the handler. The handler then closes the progress dialog and
 * returns the bean to the caller; any other reply posts -1 and the screen stays open.
 */
package com.pelnevio.zone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.location.MultiFetchLocation;
import com.pelnevio.location.MyLocationManager;
import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.data.NewThingObservable;
import com.pelnevio.zone.datamodel.CommentBean;
import com.pelnevio.zone.datamodel.NewThingBean;
import com.pelnevio.zone.datamodel.PhotoCommentBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.util.ArrayList;

/**
 * 发表评论(照片, 微博)
 */
public class ReplyTextMessage extends BaseActivity {

	private EditText edtTitle = null;
	private ImageView returnImg = null;
	private MultiFetchLocation myLoc = null;
	private String owner = "";
	private String type = "";
	private String mId = "";
	private PhotoCommentBean returnBean = null;
	private TextView btnCancel;
	private TextView btnClear;
	private TextView btnSend;
	private final int ISLOGIN_DIALOG = 1201;
	/**
	 * Index into NewThingObservable's list of the item being commented on; at -1 no list item is
	 * updated.
	 */
	private int INDEX = -1;
	/**
	 * Selects the list update in notifyChange; only 'M', 'n' and 'N' change anything, so this
	 * default leaves the shared list alone.
	 */
	private char DFTYPE = '1';

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		baseContext = this;
		setContentView(R.layout.rediscuss);
		myLoc = new MultiFetchLocation(baseContext);
		filesDir = getFilesDir();
		// 获得标题
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_layout);
		// 获得返回图标
		returnImg = (ImageView) findViewById(R.id.img_return);
		// 设置可视
		returnImg.setVisibility(View.VISIBLE);
		returnImg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		Intent data = getIntent();
		if (data != null) {
			Bundle bun = data.getExtras();
			if (bun != null) {
				mId = bun.getString("id");
				type = bun.getString("type");
				owner = bun.getString("owner");
				INDEX = bun.getInt("INDEX");
				DFTYPE = bun.getChar("DFType");
			}
		}
		createHandle();
		lenView = (TextView) findViewById(R.id.contenttxt);
		edtTitle = (EditText) findViewById(R.id.edit_content);
		edtTitle.addTextChangedListener(txtWatcher);
		// Keeps the text to 140 characters; the watcher below shows how many remain.
		edtTitle.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				140) });

		btnClear = (TextView) findViewById(R.id.btn_clear);
		btnCancel = (TextView) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideSoft();
				finish();
			}
		});
		findViewById(R.id.layout_body).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						hideSoft();
					}
				});
		btnClear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideSoft();
				edtTitle.setText("");
			}
		});

		btnSend = (TextView) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoft();
				// Login is checked before the text, so a logged-out user sees the login prompt
				// even with an empty comment.
				if (!isLog(filesDir)) {
					showDialog(ISLOGIN_DIALOG);
					return;
				}
				String ssstr = edtTitle.getText().toString().trim();
				// Only the emptiness check uses the trimmed text; the run method posts the
				// untrimmed text.
				if ("".equals(ssstr)) {
					Toast.makeText(baseContext,
							getString(R.string.commentNoNull), 200)
							.show();
					return;
				}

				// Stopping the dialog, for example when the user cancels it, interrupts the worker
				// thread started below.
				progressDialog = new ProgressDialog(baseContext) {
					public void onStop() {
						if (dealThread != null) {
							dealThread.interrupt();
						}
					}
				};
				progressDialog.setIndeterminate(false);
				progressDialog.setMessage(getString(R.string.isReleased));
				progressDialog.setCancelable(true);
				progressDialog.show();

				runnable = new Runnable() {

					public void run() {
						NewNetHttpPost netPost = new NewNetHttpPost();
						String content = edtTitle.getText().toString();
						// The two targets use different URLs and parameter names for the id and
						// the text; the user code and address are added for both.
						if ("photo".equals(type)) {
							netPost.setUrl(baseContext.getString(R.string.photoCommentPubUrl));
							netPost.addNameValuePair("photoId", mId);
							netPost.addNameValuePair("comment", content);

						} else if ("micblog".equals(type)) {
							netPost.setUrl(baseContext.getString(R.string.micBlogCommentPubUrl));
							netPost.addNameValuePair("blogId", mId);
							netPost.addNameValuePair("body", content);
						}

						netPost.addNameValuePair(ConstCls.USERCODE,
								LoginBusiness.getUserCode());

						// The current location is geocoded into an address that is both sent to
						// the server and stored in the returned bean.
						String address = MyLocationManager.geocodeAddr(
								myLoc.getLocation(), true);
						Log.d("GFIVE_SNS", address);
						netPost.addNameValuePair("mAddress", address);

						// The reply body is read as an integer comment id: "57" gives code 57 and
						// success with commentId "57", while a non-numeric reply stays at -1 and
						// counts as failure.
						String dataRet = netPost.doRequest(filesDir,
								"/jwyzone/dataFiles/", "temp.data", false);
						int code = -1;
						try {
							code = Integer.parseInt(dataRet);
						} catch (NumberFormatException e) {
						}
						if (code > 0) {
							returnBean = new PhotoCommentBean();
							returnBean.setwAddress(address);
							returnBean.setUserCode(LoginBusiness.getUserCode());
							returnBean.setNickname(LoginBusiness.getUser() != null ? LoginBusiness
									.getUser().getNickname()
									: "");
							returnBean.setHeadImgUrl(LoginBusiness.getUser() != null ? LoginBusiness
									.getUser().getHeadImgUrl()
									: "");
							returnBean.setComment(content);
							returnBean.setTime(getString(R.string.reletime));
							returnBean.setFrom(getString(R.string.phones));
							returnBean.setCommentId(dataRet);
							// The shared list is updated on this worker thread before the handler
							// is told of success.
							notifyChange();
							sendMsg(22);
						} else {
							sendMsg(-1);
						}
					}
				};

				dealThread = new Thread(runnable);
				dealThread.start();
			}
		});
	}

	/**
	 * Builds the login prompt for ISLOGIN_DIALOG: Yes opens LoginActivity without finishing this
	 * screen, No only dismisses the dialog, and any other id yields null.
	 */
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ISLOGIN_DIALOG: {
			AlertDialog alertDialog = new AlertDialog.Builder(baseContext)
					.setIcon(R.drawable.hintinfo)
					.setTitle(getString(R.string.loginTest))
					.setPositiveButton(getString(R.string.dialog_yes),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									Intent logstart = new Intent(baseContext,
											LoginActivity.class);
									startActivity(logstart);
								}

							})
					.setNegativeButton(getString(R.string.dialog_no),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			alertDialog.setMessage(getString(R.string.loginTip));
			dialog = alertDialog;
			break;
		}

		}
		return dialog;
	}

	private TextWatcher txtWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence chars, int start, int old,
				int now) {
		}

		public void onTextChanged(CharSequence sst, int start, int old, int now) {
			String str = edtTitle.getText().toString();
			// Remaining characters: with 130 typed, num is 10 and the label reads 10 followed by
			// the word string; a negative count trims the text to 140 and shows 0.
			int num = 140 - str.length();

			if (num < 0) {
				edtTitle.setText(str.substring(0, 140));
				num = 0;
			}
			lenView.setText(num + getString(R.string.word));
		}
	};
	private TextView lenView;

	/**
	 * Reflects the new comment in the shared list item at INDEX. 'M' and 'n' add one to its
	 * numeric msgNum string ("4" becomes "5"), and 'M' also sets isObject even when INDEX is out
	 * of range. 'N' also adds a copy of the comment; a msgNum that does not parse skips the
	 * remaining steps silently.
	 */
	private void notifyChange() {
		NewThingObservable data = null;
		switch (DFTYPE) {
		case 'M':
			data = NewThingObservable.getInstance();
			if (data != null && data.getDataList() != null) {
				data.isObject = true;
				if (INDEX > -1 && data.getDataList().size() > INDEX) {
					NewThingBean bean = (NewThingBean) data.getDataList().get(INDEX);
					if (bean != null) {
						try {
							bean.setMsgNum((Integer.parseInt(bean.getMsgNum()) + 1) + "");
							data.setChanged();
						} catch (Exception e) {}
					}
				}
			}
			break;
		case 'n':
			data = NewThingObservable.getInstance();
			if (data != null && data.getDataList() != null && INDEX > -1
					&& data.getDataList().size() > INDEX) {
				NewThingBean bean = (NewThingBean) data.getDataList().get(INDEX);
				if (bean != null) {
					try {
						bean.setMsgNum((Integer.parseInt(bean.getMsgNum()) + 1) + "");
						data.setChanged();
					} catch (Exception e) {}
				}
			}
			break;
		case 'N':
			data = NewThingObservable.getInstance();
			if (data != null && data.getDataList() != null && INDEX > -1
					&& data.getDataList().size() > INDEX) {
				NewThingBean bean = (NewThingBean) data.getDataList().get(INDEX);
				if (bean != null) {
					try {
						ArrayList<CommentBean> cList = bean.getComments();
						if (cList == null) {
							cList = new ArrayList<CommentBean>();
							bean.setComments(cList);
						}
						CommentBean backBean = new CommentBean();
						backBean.setComment(returnBean.getComment());
						backBean.setCommentTime(returnBean.getTime());
						backBean.setNickname(returnBean.getNickname());
						// With more than two comments the third slot (index 2) is overwritten;
						// with zero to two the new comment is appended, so at most three are kept
						// this way.
						if(cList.size()>2){
							cList.set(2, backBean);
						}
						else {
							cList.add(cList.size(), backBean);
						}
						bean.setMsgNum((Integer.parseInt(bean.getMsgNum()) + 1) + "");
						data.setChanged();
					} catch (Exception e) {}
				}
			}
			break;
		}

	}

	/**
	 * Runs on the main thread, where the worker's messages arrive: 22 means success, -1 failure,
	 * and 0 shows a no-information toast and closes the screen.
	 */
	protected void createHandle() {
		handler = new Handler() {

			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) { // 线程是否已经被中断
					switch (msg.what) {
					case 0:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext,
								getString(R.string.nothinginfo),
								200).show();
						finish();
						break;
					case -1:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext,
								getString(R.string.uploadFailure),
								200).show();


						break;
					case 22: {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext,
								getString(R.string.reviewSuccess),
								200).show();
						// Success hands the new comment back under the key returnBean with
						// RESULT_OK.
						setResult(RESULT_OK, getIntent().putExtra("returnBean",
								returnBean));
						finish();
						break;
					}
					}
				}
			}
		};
	}

	/**
	 * Stops the location fetcher started in onCreate.
	 */
	protected void onDestroy() {
		btnSend = null;
		if (myLoc != null) {
			myLoc.stop();
		}
		returnBean = null;
		super.onDestroy();
	}
}
