/*
 * Runs the sign-in screen. onCreate fills the fields either from "username"/"pwd" extras, logging
 * in at once, or from the account saved by LoginBusiness, and it wires the validation, highlight
 * and navigation listeners. loginMethod shows a progress dialog and calls LoginBusiness.login on a
 * worker thread, which stores the outcome in isLog and hintInfo and posts message 55. The Handler
 * built in createHandle then shows an error toast, or on success loads the head image and
 * finishes. isCancel stays true until a login succeeds, and onDestroy uses it to decide whether to
 * log out and end the process.
 */
package com.pelnevio.zone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.pelnevio.zone.activity.BaseActivity;
import com.pelnevio.zone.activity.RegisterActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.Person;
import com.pelnevio.zone.network.JWYCrypto;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.TransferCls;

import java.io.IOException;

public class LoginActivity extends BaseActivity {

	private Button login_btn = null;
	private Button cancel_btn = null;
	private EditText edt_userid = null;
	private EditText edt_password = null;
	private CheckBox ck_remermber_pass = null;
	private CheckBox ck_auto_login = null;
	private String userName;
	private String hintInfo = null;
	private String password;
	private TableRow tb1;
	private TableRow tb2;
	private final int DIALOG_INFO = 1040;
	/**
	 * Holds the result of the last login attempt; the worker thread writes it, and the handler and
	 * the info dialog read it.
	 */
	private boolean isLog = true;
	/**
	 * Stays true until a login succeeds; while it is true, onDestroy sends a logout request and
	 * kills the process.
	 */
	private boolean isCancel = true;

	private MyImageLoader loader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);
		baseContext = this;
		createHandle();
		login_btn = (Button) findViewById(R.id.btn_login);
		cancel_btn = (Button) findViewById(R.id.btn_cancel);
		edt_userid = (EditText) findViewById(R.id.edit_usercode);
		edt_password = (EditText) findViewById(R.id.edit_password);
		tb1 = (TableRow) findViewById(R.id.tb_code);
		tb2 = (TableRow) findViewById(R.id.tb_pass);
		ck_remermber_pass = (CheckBox) findViewById(R.id.ck_remember_password);
		ck_auto_login = (CheckBox) findViewById(R.id.ck_auto_login);
		Intent intent = getIntent();
		if (intent != null) {
			userName = null;
			password = null;
			userName = intent.getStringExtra("username");
			password = intent.getStringExtra("pwd");
			// Both extras must be present. The login then starts directly, and the saved account
			// below is not read.
			if (userName != null && password != null) {
				edt_userid.setText(userName);
				edt_password.setText(password);
				ck_remermber_pass.setChecked(true);
				loginMethod();
			}
		}
		LoginBusiness lbs = new LoginBusiness(LoginActivity.this);
		Person atc = (userName != null && password != null) ? null : lbs
				.getInfo();
		if (null != atc) {
			try {
				// The saved address field carries the save mode that loginMethod sends. "1"
				// restores the password with remember checked. "2" also checks auto login and
				// locks remember on. Any other value restores only the user name.
				if ("1".equals(atc.getAddress())) {
					ck_remermber_pass.setChecked(true);
					if (ConstCls.B_EN_DE) {
						edt_password.setText(JWYCrypto.decrypt(
								getString(R.string.mim), atc.getUserPassword()));
					} else {
						edt_password.setText(atc.getUserPassword());
					}
				} else if ("2".equals(atc.getAddress())) {
					ck_auto_login.setChecked(true);
					ck_remermber_pass.setChecked(true);
					ck_remermber_pass.setEnabled(false);
					if (ConstCls.B_EN_DE) {
						edt_password.setText(JWYCrypto.decrypt(
								getString(R.string.mim), atc.getUserPassword()));
					} else {
						edt_password.setText(atc.getUserPassword());
					}

				}
				// When ConstCls.B_EN_DE is set, stored values are encrypted with the R.string.mim
				// key and must be decrypted before display.
				if (ConstCls.B_EN_DE) {
					edt_userid.setText(JWYCrypto.decrypt(
							getString(R.string.mim), atc.getUserName()));
				} else {
					edt_userid.setText(atc.getUserName());
				}
			} catch (Exception e) {
				Log.w("Login_init", "decode error");
			}
		}
		ck_remermber_pass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View paramView) {
				tb1.setBackgroundResource(R.drawable.login_shape_default);
				tb2.setBackgroundResource(R.drawable.login_shape_default);
			}
		});
		ck_auto_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// Auto login implies remembering the password, so remember is forced on and
				// disabled while auto login is checked.
				if (ck_auto_login.isChecked()) {
					ck_remermber_pass.setChecked(true);
					ck_remermber_pass.setEnabled(false);
				} else {
					ck_remermber_pass.setEnabled(true);
				}
				tb1.setBackgroundResource(R.drawable.login_shape_default);
				tb2.setBackgroundResource(R.drawable.login_shape_default);

			}
		});
		cancel_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View paramView) {
						Intent intent = new Intent(LoginActivity.this,
								RegisterActivity.class);
						startActivity(intent);
					}
				});

		login_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideSoft();
				tb1.setBackgroundResource(R.drawable.login_shape_default);
				tb2.setBackgroundResource(R.drawable.login_shape_default);
				// The user name is trimmed but the password is taken as typed. The checks run in
				// order and stop at the first failure: empty, shorter than six characters, then
				// neither a valid name nor an email.
				userName = edt_userid.getText().toString().trim();
				if ("".equals(userName)) {
					Toast.makeText(LoginActivity.this,
							getString(R.string.usernameIsNull), 200).show();
					return;
				}
				if (userName.length() < 6) {
					Toast.makeText(LoginActivity.this,
							getString(R.string.usernameLength), 200).show();
					return;
				}
				if (!TransferCls.isValidName(userName) && !TransferCls.isEmail(userName)) {
					Toast.makeText(LoginActivity.this,
							getString(R.string.usernameTest), 200).show();
					return;
				}
				password = edt_password.getText().toString();
				if ("".equals(password)) {
					Toast.makeText(LoginActivity.this,
							getString(R.string.userpwdIsNull), 200).show();
					return;
				}
				loginMethod();
			}
		});
		edt_userid.setOnFocusChangeListener(ofl);
		edt_userid.setOnClickListener(clik);
		edt_password.setOnFocusChangeListener(ofl);
		edt_password.setOnClickListener(clik);
		LinearLayout lay01 = (LinearLayout) findViewById(R.id.relative_layout);
		lay01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {
				hideSoft();
			}
		});
		LinearLayout line = (LinearLayout) findViewById(R.id.login_main);
		line.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoft();
			}
		});
	}

	private void loginMethod() {

		// onStop interrupts dealThread, so dismissing or cancelling the dialog signals the worker
		// thread.
		progressDialog = new ProgressDialog(baseContext) {
			@Override
			public void onStop() {
				if (dealThread != null) {
					dealThread.interrupt();
				}
			}
		};
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(getString(R.string.isLoginNow));
		progressDialog.setCancelable(true);
		progressDialog.show();
		runnable = new Runnable() {
			@Override
			public void run() {
				// Sets the save mode sent with the login: "2" for auto login, "1" for remember
				// password, "0" for neither. Auto login wins when both boxes are checked.
				String auto1 = "0";
				if (ck_auto_login.isChecked()) {
					auto1 = "2";
				} else if (ck_remermber_pass.isChecked()) {
					auto1 = "1";
				}
				LoginBusiness temp = new LoginBusiness(baseContext);
				Object nn = null;
				// Any exception, including an encryption failure, is swallowed. nn then stays
				// null, so the attempt counts as failed with LoginBusiness.errorCode as the hint.
				try {
					if (ConstCls.B_EN_DE) {
						nn = temp.login(JWYCrypto.encrypt(
								getString(R.string.mim), userName), JWYCrypto
								.encrypt(getString(R.string.mim), password),
								auto1);
					} else {
						nn = temp.login(userName, password, auto1);
					}
				} catch (Exception e) {
				}
				if (null == nn) {
					isLog = false;
					hintInfo = LoginBusiness.errorCode;
				} else {
					isLog = true;
					hintInfo = "";
				}
				// Hands the result to the main thread; createHandle handles message 55.
				sendMsg(55);
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Rect rr = ck_auto_login.getBackground().getBounds();
		int bottom = rr.bottom;
	}

	/**
	 * Gaining focus highlights the focused field's row and resets the other row; losing focus
	 * resets both rows.
	 */
	private OnFocusChangeListener ofl = new OnFocusChangeListener() {
		public void onFocusChange(View paramAnonymousView,
				boolean paramAnonymousBoolean) {
			switch (paramAnonymousView.getId()) {
			case R.id.edit_usercode:
				if (paramAnonymousBoolean) {
					tb1.setBackgroundResource(R.drawable.login_shape_selected);
					tb2.setBackgroundResource(R.drawable.login_shape_default);
				} else {
					tb1.setBackgroundResource(R.drawable.login_shape_default);
					tb2.setBackgroundResource(R.drawable.login_shape_default);
				}
				break;
			case R.id.edit_password:
				if (paramAnonymousBoolean) {
					tb2.setBackgroundResource(R.drawable.login_shape_selected);
					tb1.setBackgroundResource(R.drawable.login_shape_default);
				} else {
					tb1.setBackgroundResource(R.drawable.login_shape_default);
					tb2.setBackgroundResource(R.drawable.login_shape_default);
				}
			default:
				break;
			}
		}
	};

	/**
	 * Clicks repeat the highlight because tapping a field that already has focus brings no focus
	 * change.
	 */
	private OnClickListener clik = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.edit_usercode:
				tb1.setBackgroundResource(R.drawable.login_shape_selected);
				tb2.setBackgroundResource(R.drawable.login_shape_default);
				break;
			case R.id.edit_password:
				tb2.setBackgroundResource(R.drawable.login_shape_selected);
				tb1.setBackgroundResource(R.drawable.login_shape_default);
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		// Drops any pending result message so the handler does not act on a destroyed activity.
		if (handler != null) {
			handler.removeMessages(55);
		}
		login_btn = null;
		cancel_btn = null;
		edt_userid = null;
		edt_password = null;
		ck_remermber_pass = null;
		ck_auto_login = null;
		runnable = null;
		dealThread = null;
		// Still set unless the last login succeeded. A new thread then sends a logout request for
		// the current user code and resets LoginBusiness state afterwards.
		if (isCancel) {
			runnable = new Runnable() {

				@Override
				public void run() {
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(getString(R.string.logoutUrl));
					netPost.addNameValuePair(ConstCls.USERCODE,
							LoginBusiness.getUserCode());
					netPost.doRequest(filesDir, "/jwyzone/dataFiles/",
							"temp.data", false);
					Log.e("LoginAcitivy", "logout");
					LoginBusiness.reset();
				}
			};
			dealThread = new Thread(runnable);
			dealThread.start();
			dealThread = null;
		}
		super.onDestroy();
		// Leaving the screen without a successful login ends the whole app process after
		// super.onDestroy.
		if (isCancel) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private void startMainActivity() {
		Intent intent = new Intent(this, ZoneMain2.class);
		startActivity(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// The OK button opens the main screen and closes this one only when the last login
		// succeeded. The message is whatever hintInfo holds when the dialog is created.
		case DIALOG_INFO:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.hintinfo)
					.setTitle(getString(R.string.information))
					.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {
									if (isLog) {
										startMainActivity();
										finish();
									}
								}
							}).create();
			((AlertDialog) dialog).setMessage(hintInfo);
			break;
		}
		return dialog;
	}

	private Bitmap loadBitmap(String urlString) throws IOException {
		// Uses the shared MyImageLoader instance and keeps it in the field.
		loader = MyImageLoader.getInstance();
		return this.loader.loadBitmap(urlString, this);
	}

	@Override
	protected void createHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message paramAnonymousMessage) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (paramAnonymousMessage.what) {
					case 55:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						TelephonyManager tm = (TelephonyManager) LoginActivity.this
								.getSystemService(Context.TELEPHONY_SERVICE);
						// The SIM serial number is recorded on LoginBusiness and on the user, but
						// only when a user object exists.
						String iccid = tm.getSimSerialNumber();
						if (LoginBusiness.getUser() != null) {
							LoginBusiness.setIcID(iccid);
							LoginBusiness.getUser().setMbId(iccid);
						}
						if (!isLog) {
							// Each known error code picks its own message string; any other code
							// shows no toast.
							if ("-33".equals(hintInfo)) {
								Toast.makeText(LoginActivity.this.baseContext,
										getString(R.string.connectError), 200)
										.show();
							} else if ("-1".equals(hintInfo)) {
								Toast.makeText(LoginActivity.this.baseContext,
										getString(R.string.codeOrPssErr), 200)
										.show();
							} else if ("-21".equals(hintInfo)) {
								Toast.makeText(LoginActivity.this.baseContext,
										getString(R.string.serverNoRes), 200)
										.show();
							} else if ("406".equals(hintInfo)) {
								Toast.makeText(LoginActivity.this.baseContext,
										getString(R.string.login_fail), 200).show();
							}
						} else {
							// A caller can ask for the main screen by passing the extra
							// "needStart" set to "YES"; without it the screen simply finishes.
							Intent isc = getIntent();
							if (isc != null) {
								Bundle ll = isc.getExtras();
								if (ll != null) {
									String sc = ll.getString("needStart");
									if ("YES".equals(sc)) {
										startMainActivity();
									}
								}
							}
							// The head image loads here on the main thread before finishing; an
							// IOException only logs and leaves the bitmap unset.
							String urlc = LoginBusiness.getUser().getHeadUrl();
							try {
								LoginBusiness.getUser().setBitmap(
										loadBitmap(urlc));
							} catch (IOException e) {
								Log.w("LoginActivity",
										"Loading head img failure!");
							}
							// Cleared before finish, so onDestroy neither logs out nor kills the
							// process.
							isCancel = false;
							finish();
						}
						break;
					}
				}
			}

		};
	}
}
