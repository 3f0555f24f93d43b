/*
 * Collects a user code, password, nickname and optional email, and checks them in validate. When
 * the checks pass, it runs LoginBusiness.register on a worker thread behind a cancellable progress
 * dialog. The worker stores the reply string in tmpStr and then calls sendMsg(55). The handler
 * built by createHandle reads tmpStr in its 55 branch, dismisses the dialog and shows either a
 * toast or the success dialog. createHandle runs in onCreate before any button exists, and
 * validate fills regPerson before the worker reads it.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.Person;
import com.pelnevio.zone.network.JWYCrypto;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.TransferCls;

public class RegisterActivity extends BaseActivity {

	private Button btn_reg = null;
	private EditText edit_usercode = null;
	private EditText edit_password = null;
	private EditText edit_nickname = null;
	private EditText edit_email = null;
	private LinearLayout register_body = null;
	/**
	 * Built only by validate when every check passes; the worker thread passes it to register.
	 */
	private Person regPerson = null;
	private final int REGISTER_SUCCESS = 1030;
	private final int REGISTER_FAILURE = 1031;
	/**
	 * Reply from register, written on the worker thread before sendMsg(55) and read in the
	 * handler's 55 branch, where null is reported as a network anomaly.
	 */
	private String tmpStr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		baseContext = this;
		createHandle();
		edit_usercode = (EditText) this.findViewById(R.id.edit_usercode);
		edit_password = (EditText) this.findViewById(R.id.edit_password);
		edit_nickname = (EditText) this.findViewById(R.id.edit_nickname);
		edit_email = (EditText) this.findViewById(R.id.edit_email);
		register_body = (LinearLayout) this.findViewById(R.id.register_body);
		// Tapping the form background hides the soft keyboard.
		register_body.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				hideSoft();
			}
		});
		
		// The same field is first wired to the cancel button, which hides the keyboard and
		// finishes the activity, and is then reassigned to the register button below.
		btn_reg = (Button) this.findViewById(R.id.btn_cancel);
		btn_reg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoft();
				finish();
			}
		});
		
		btn_reg = (Button) this.findViewById(R.id.btn_register);
		btn_reg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoft();
				if(validate()){
					// Overriding onStop interrupts the worker when the dialog stops, which
					// includes a cancel with the back key because setCancelable is true.
					progressDialog = new ProgressDialog(baseContext) {
						public void onStop() {
							if (dealThread != null)
								dealThread.interrupt();
						}
					};
					progressDialog.setIndeterminate(false);
					progressDialog.setMessage(getString(R.string.reg_wait));
					progressDialog.setCancelable(true);
					progressDialog.show();
					runnable = new Runnable() {
						@Override
						public void run() {
							// Runs off the UI thread, so it only stores the result and leaves all
							// UI work to the handler.
							LoginBusiness logBusi=new LoginBusiness(baseContext);
							tmpStr=logBusi.register(regPerson);
							sendMsg(55);
						}
					};

					dealThread = new Thread(runnable);
					dealThread.start();
				}
			}
		});
	}
	
	/**
	 * Checks the fields in a fixed order and stops at the first failure with one toast, returning
	 * true only after regPerson is filled. For example, a trimmed username "abcde" has length 5
	 * and gets usernameIsShort. A name of 6 to 30 characters must still pass isValidName or
	 * isEmail.
	 */
	private boolean validate(){
		boolean retCode=false;
		String username = edit_usercode.getText().toString().trim();
		if ("".equals(username)) {
			Toast.makeText(this, getString(R.string.usernameIsNull), 200).show();
		}else if(username.length()<6){
			Toast.makeText(this, getString(R.string.usernameIsShort), 200).show();
		}else if(username.length()>30){
			Toast.makeText(this, getString(R.string.usernameIsLong), 200).show();
		}else if (!TransferCls.isValidName(username)&&!TransferCls.isEmail(username)) {
			Toast.makeText(this, getString(R.string.illegalUsername), 200).show();
		} else {
			// The password is not trimmed, so spaces count. It is rejected only when it is empty
			// or when isContainChr reports a match.
			String pwd = edit_password.getText().toString();
			if ("".equals(pwd)) {
				Toast.makeText(this, getString(R.string.userpwdIsNull), 200).show();
			}else if(TransferCls.isContainChr(pwd)){
				Toast.makeText(this, getString(R.string.userpwdsIsChinese), 200).show();
			} else {
				String nickname = edit_nickname.getText().toString().trim();
				if ("".equals(nickname)) {
					Toast.makeText(this, getString(R.string.nickNameIsEmpty), 200).show();
				}else {
					String email = edit_email.getText().toString().trim();
					// An empty email is accepted; a non-empty one must pass isEmail.
					if ("".equals(email)||TransferCls.isEmail(email)) {	
						regPerson=new Person();
						regPerson.setNickname(nickname);
						// With the switch on, the name and password sent are encrypt outputs keyed
						// by the mim string resource, and onCreateDialog reverses them with
						// decrypt.
						if(ConstCls.B_EN_DE){
							//开启开关
							try {
								regPerson.setUserName(JWYCrypto.encrypt(getString(R.string.mim), username));
								regPerson.setUserPassword(JWYCrypto.encrypt(getString(R.string.mim), pwd));
							} catch (Exception e) {
							}
						}else{
							//关闭开关
							regPerson.setUserName(username);
							regPerson.setUserPassword(pwd);
						}
						// The email is stored trimmed and unencrypted in both branches.
						regPerson.setEmail(email);
						retCode=true;
					} else {
						Toast.makeText(this, getString(R.string.emailTest), 200).show();
					}	
				}
			}
		}
		return retCode;
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		String temStr="";
		switch (id) {
		case REGISTER_SUCCESS:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.hintinfo);
			builder.setTitle(R.string.reg_success_title);
			builder.setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							//登陆界面，用户自动登陆
							Intent intent=new Intent(RegisterActivity.this, LoginActivity.class);
							// The login screen gets the plain text from the fields rather than the
							// encrypted values in regPerson, plus needStart set to YES.
							intent.putExtra("username", edit_usercode.getText().toString().trim());
							intent.putExtra("pwd", edit_password.getText().toString());
							intent.putExtra("needStart", "YES");
							startActivity(intent);
						}
					});
			dialog=builder.create();
			try {
				// The hint shows the name and password held by LoginBusiness.getUser(), decrypted
				// with the same key. LoginBusiness.reset() is called only after this read.
				temStr=getString(R.string.reg_success_hint,JWYCrypto.decrypt(getString(R.string.mim),
						LoginBusiness.getUser().getUserName()),JWYCrypto.decrypt(getString(R.string.mim),
								LoginBusiness.getUser().getUserPassword()));
			} catch (Exception e) {
			}
			((AlertDialog) dialog).setMessage(temStr);
			LoginBusiness.reset();
			break;
		case REGISTER_FAILURE:
			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.hintinfo)
					.setTitle(R.string.reg_failure_title)
					.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			temStr=getString(R.string.reg_failure_hint,getString(R.string.usernameExit));
			((AlertDialog) dialog).setMessage(temStr);
			break;
		default:
			break;
		}
		return dialog;
	}
	
	/**
	 * Drops view and Person references before handing over to the base class.
	 */
	public void onDestroy() {
		btn_reg = null;
		edit_usercode = null;
		edit_password = null;
		edit_nickname = null;
		edit_email = null;
		register_body = null;
		regPerson = null;
		super.onDestroy();
	}

	@Override
	protected void createHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// A message that arrives while the handling thread is flagged as interrupted is
				// dropped.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				switch (msg.what) {
				// Codes -11, -22, -33 and 0 each dismiss any progress dialog and show a matching
				// toast; -22 and -33 share one message.
				case -11:
			    	if(progressDialog!=null)
			    		progressDialog.dismiss();
			    	Toast.makeText(baseContext,getString(R.string.connectError), 200).show();
			    	break;
				case -22:
			    	if(progressDialog!=null)
			    		progressDialog.dismiss();
			    	Toast.makeText(baseContext,getString(R.string.netAnomalies), 200).show();
			    	break;
				case -33:
			    	if(progressDialog!=null)
			    		progressDialog.dismiss();
			    	Toast.makeText(baseContext,getString(R.string.netAnomalies), 200).show();
			    	break;
				case 0:
			    	if(progressDialog!=null)
			    		progressDialog.dismiss();
			    	Toast.makeText(baseContext,getString(R.string.noInformation), 200).show();
			    	break;
				// 44 only forwards as message 1, which this switch leaves to the default branch.
				case 44:
					sendMsg(1);
					break;
				case 55:
		    		if(progressDialog!=null)
			    		progressDialog.dismiss();
					// The reply is compared in order against null, "0", "-1", "404",
					// ConstCls.REmail and then "1". Any other string only dismisses the progress
					// dialog.
					if(tmpStr==null){
						Toast.makeText(baseContext,getString(R.string.netAnomalies), 200).show();
					}else if("0".equals(tmpStr)){
						Toast.makeText(baseContext,getString(R.string.reg_failure_title), 200).show();
					}else if("-1".equals(tmpStr)){
						Toast.makeText(baseContext,getString(R.string.serviceIsBusy), 200).show();
					}else if("404".equals(tmpStr)){
						Toast.makeText(baseContext,getString(R.string.accountRepeat), 200).show();
					}else if(ConstCls.REmail.equals(tmpStr)){
						Toast.makeText(baseContext,getString(R.string.email_rep), 200).show();
					}else if("1".equals(tmpStr) && !isFinishing()){// no dialog on a screen that was left
						showDialog(REGISTER_SUCCESS);
					}
					break;
				default:
					break;
				}
			}
		};
	}
}
