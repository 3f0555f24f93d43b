/*
 * Check-in screen for a place. It shows the place name and address from the intent, plus a bundled
 * icon chosen from a type string, and lets the user write a message. The send button shows a
 * non-cancellable progress dialog and posts the check-in on a worker thread, which reports 1 or 0
 * through sendMsg. The handler from createHandle dismisses the dialog and toasts the result, and
 * the screen stays open either way. The reset button clears the message and dismisses any dialog.
 */
package com.pelnevio.zone.lbsModule;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

public class DoSignActivity extends NewBaseActivity {
	private EditText doSign_Content_edit;// 内容
	private TextView reset_btn = null;// 重置
	private TextView confirm_btn = null;// 确定
	private ImageView headImg = null;
	private TextView inforTitletxt = null;
	private TextView addressTxt = null;
	protected MyImageLoader loader;
	private String doSignUrl = "";// 签到URL
	private ImageView imgView = null;

	/**
	 * Not downloaded: setValue treats this value as a type code whose prefix selects a bundled
	 * icon.
	 */
	private String headImgUrl = null;
	private String inforName = null;
	private String inforAddress = null;

	@Override
	public void onCreate(Bundle modInstance) {
		super.onCreate(modInstance);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		baseContext = this;
		setContentView(R.layout.dosign_view);
		createHandle();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_layout);

		imgView = (ImageView) findViewById(R.id.img_return);
		imgView.setVisibility(View.VISIBLE);
		imgView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		doSign_Content_edit = (EditText) findViewById(R.id.edit_content);

		headImg = (ImageView) findViewById(R.id.headImg);
		inforTitletxt = (TextView) findViewById(R.id.inforNametxt);
		addressTxt = (TextView) findViewById(R.id.addresstxt);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bnd = intent.getExtras();

			if (bnd != null) {
				headImgUrl = bnd.getString("headImgUrl");
				inforName = bnd.getString("inforName");
				inforAddress = bnd.getString("inforAddress");
			}
		}
		// Runs after the extras are read. A missing or empty name or address leaves the layout's
		// own text in place.
		setValue();

		reset_btn = (TextView) findViewById(R.id.btn_clear);

		reset_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// 重置按钮事件
				doSign_Content_edit.setText("");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
		doSignUrl = getString(R.string.doSignUrl);

		confirm_btn = (TextView) findViewById(R.id.btn_send);

		confirm_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				// 签到按钮事件
				if (LoginBusiness.getUserCode() == null
						|| LoginBusiness.getUserCode().equals("")) {
					// Without a logged-in user code the click does nothing.
					return;
				}
				progressDialog = new ProgressDialog(baseContext) {
					@Override
					public void onStop() {
						// Stopping this dialog interrupts the worker thread if one exists.
						if (dealThread != null) {
							dealThread.interrupt();
						}
					}
				};

				progressDialog.setIndeterminate(false);
				progressDialog.setMessage(getString(R.string.wait));
				progressDialog.setCancelable(false);
				progressDialog.show();
				runnable = new Runnable() {
					public void run() {
						NewNetHttpPost netPost = new NewNetHttpPost();
						netPost.setUrl(doSignUrl);
						netPost.addNameValuePair(ConstCls.USERCODE,
								LoginBusiness.getUserCode());
						// Only the user code, address, name and body carry values; the other
						// parameters are sent as empty strings.
						netPost.addNameValuePair("pguid", "");
						netPost.addNameValuePair("address", inforAddress);
						netPost.addNameValuePair("name", inforName);
						// The message text is read from the field at the time the worker runs.
						netPost.addNameValuePair("body", doSign_Content_edit.getText().toString());
						netPost.addNameValuePair("type", "");
						netPost.addNameValuePair("newtype", "");
						netPost.addNameValuePair("cityCode", "");
						netPost.addNameValuePair("x", "");
						netPost.addNameValuePair("y", "");
						netPost.addNameValuePair("tel", "");
						netPost.addNameValuePair("url", "");
						// Only a response equal to "1" counts as success and sends 1. Anything
						// else sends 0.
						if (netPost.doRequest(filesDir,
								"/jwyzone/dataFiles/lbs", "cHotspot.data", false)
								.equals("1")) {
							sendMsg(1);
						} else {
							sendMsg(0);
						}
					}
				};
				dealThread = new Thread(runnable);
				dealThread.start();
			}
		});
	}

	/**
	 * Empty or missing strings leave their views unchanged. The icon falls back to
	 * ico_default_flag when the type is null or matches no known prefix.
	 */
	private void setValue() {
		if (inforName != null && !inforName.equals("")) {
			inforTitletxt.setText(inforName);
		}

		if (inforAddress != null && !inforAddress.equals("")) {
			addressTxt.setText(inforAddress);
		}
		if (headImgUrl != null) {
			int img = getImgResource(headImgUrl);

			if (img != -1)
				headImg.setImageResource(img);
			else {
				headImg.setImageResource(R.drawable.ico_default_flag);
			}
		} else {
			headImg.setImageResource(R.drawable.ico_default_flag);
		}
	}

	/**
	 * Scans POITYPE from index 1 and returns ICON_ARR[i - 1] for the first code that the string
	 * starts with, so icons sit one place before their type codes. For example, a match at i = 3
	 * returns ICON_ARR[2]. A match is skipped when i is not below ICON_ARR.length. Returns -1 for
	 * null, empty or unmatched input.
	 */
	private int getImgResource(String type) {
		if (type == null || "".equals(type)) {
			return -1;
		}
		for (int i = 1; i < POIConstCls.POITYPE.length; i++) {
			if (type.startsWith(POIConstCls.POITYPE[i])) {
				if (i < POIConstCls.ICON_ARR.length) {
					return POIConstCls.ICON_ARR[i - 1];
				}
			}
		}
		return -1;
	}

	// 处理请求结果
	protected void createHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				switch (msg.what) {
				case 0: {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(DoSignActivity.this,
							getString(R.string.registFail), 200)
							.show();
				}
					break;
				case 1: {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// Success keeps the screen open with the message text still entered.
					Toast.makeText(DoSignActivity.this,
							getString(R.string.registSuccess),
							200).show();
				}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		doSign_Content_edit = null;
		super.onDestroy();
	}
}
