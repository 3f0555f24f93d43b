/*
 * Password-change screen for the logged-in user. On OK it checks the typed old password against
 * the stored one, encrypting first when ConstCls.B_EN_DE is on, then requires two equal, non-empty
 * new entries that pass the TransferCls.isContainChr check. It builds a Person with the new
 * credentials and runs LoginBusiness.modifyPass on a worker thread behind a progress dialog. The
 * worker stores the reply in tmpStr and posts message 55, and the handler turns the reply into a
 * toast. On success it rewrites the saved login file and closes.
 */
package com.pelnevio.zone.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.Person;
import com.pelnevio.zone.network.JWYCrypto;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.TransferCls;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PasswordOperate extends BaseActivity  
{
	private TextView txtUsercode;
	private EditText editOldPass;
	private EditText editNewPass;
	private EditText editReNewPass;
	private EditText editNickname;
	private Person tmpPerson;
	private String tmpStr;

	@Override
	public void onCreate(Bundle modInstance) 
	{
		super.onCreate(modInstance);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password_modify);

		// Toasts, the dialog and LoginBusiness all use the parent activity as context, so it is
		// set before the handler and listeners exist.
		baseContext=this.getParent();
		// The handler must exist before the worker thread calls sendMsg(55), or the result is
		// dropped.
		createHandle();

		txtUsercode = (TextView) findViewById(R.id.txt_usercode);
		editOldPass = (EditText) findViewById(R.id.edit_oldPass);
		editNewPass = (EditText) findViewById(R.id.edit_newPass);
		editReNewPass = (EditText) findViewById(R.id.edit_confirmPass);
		setTxtValue();

		//为线性布局设置点击监听
		LinearLayout lay = (LinearLayout) findViewById(R.id.layout_body);
		// Tapping the empty body area dismisses the keyboard.
		lay.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View vs) 
			{
				hideSoft();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View vv) 
			{
				finish();
			}
		});
		
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View vv) 
			{
				hideSoft();
				tmpPerson = LoginBusiness.getUser();
				String oldStr=editOldPass.getText().toString();
				
				if(tmpPerson==null)
				{
					return;
					
				}
				else
				{
					if("".equals(oldStr))
					{
						Toast.makeText(baseContext,getString(R.string.oldpwdisNull),200).show();
						return;
					}
					else
					{
						// In encrypted mode the stored password is in encrypted form, so the typed
						// one is encrypted with the same R.string.mim value before comparing. If
						// encryption throws, the unencrypted text is compared.
						if(ConstCls.B_EN_DE)
						{
							try 
							{
								oldStr=JWYCrypto.encrypt(getString(R.string.mim), oldStr);
							} 
							catch (Exception e) 
							{
								
							}
						}
						if(!oldStr.equals(tmpPerson.getUserPassword()))
						{
							Toast.makeText(baseContext,getString(R.string.oldpwdisRigth),200).show();
							return;
						}
					}
				}
				
				// oldStr is reused from here on to hold the new password.
				oldStr=editNewPass.getText().toString();
				String newStr=editReNewPass.getText().toString();
				
				if("".equals(oldStr)||"".equals(newStr))
				{
					Toast.makeText(baseContext,getString(R.string.newpwdisNull),200).show();
					return;
				}
				else
				{
					if(!newStr.equals(oldStr))
					{
						Toast.makeText(baseContext,getString(R.string.dpwdisnotMatch),200).show();
						return;
					}
					else
					{
						if(TransferCls.isContainChr(newStr))
						{
							Toast.makeText(baseContext,getString(R.string.userpwdsIsChinese),200).show();
							return;
						}
						// The request carries only the user ID, name and password; in encrypted
						// mode name and password are both encrypted, and an encryption failure
						// aborts before any dialog appears.
						Person psPerson=new Person();
						psPerson.setUserID(tmpPerson.getUserID());

						if(ConstCls.B_EN_DE)
						{
							try 
							{
								oldStr=JWYCrypto.encrypt(getString(R.string.mim), oldStr);
								psPerson.setUserName(JWYCrypto.encrypt(getString(R.string.mim), tmpPerson.getUserName()));
							} 
							catch (Exception e) 
							{
								Log.w("com.pelnevio.zone.activity.PasswordOperate","while encrypt, occured exception.");
								return;
							}
						}
						else
						{
							psPerson.setUserName(tmpPerson.getUserName());
						}

						psPerson.setUserPassword(oldStr);
						
						// tmpPerson now holds the new credentials, which the worker sends and
						// writeToFile later saves.
						tmpPerson=null;
						tmpPerson=psPerson;

						// Stopping the dialog interrupts the worker thread.
						progressDialog = new ProgressDialog(baseContext) 
						{
							public void onStop() 
							{
								if(dealThread!=null)
								{
									dealThread.interrupt();
								}
							}
						};


						progressDialog.setIndeterminate(false);
						progressDialog.setMessage(getString(R.string.reg_wait));
						progressDialog.setCancelable(false);
						progressDialog.show();

						// tmpStr is written on the worker thread and read in the handler only
						// after message 55 arrives, so the message orders the two.
						runnable = new Runnable() 
						{
							public void run() 
							{
								LoginBusiness logBusi = new LoginBusiness(baseContext);
								tmpStr = logBusi.modifyPass(tmpPerson);
								sendMsg(55);
							}
						};

						dealThread = new Thread(runnable);
						dealThread.start();
					}
				}
			}
		});
	}

	@Override
	protected void createHandle()
	{
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Messages are ignored if the UI thread is flagged as interrupted.
				if(!Thread.currentThread().isInterrupted())
				{
					switch(msg.what)
					{
					// Re-posts as 1, which this handler has no case for.
					case 44:
						sendMsg(1);
						break;
					case 55:
						if (progressDialog!=null) progressDialog.dismiss();
						// Reply mapping: null shows a network error, "0" shows
						// LoginBusiness.errorCode, "-1" shows the updateAgree text, "1" is
						// success; any other value shows nothing.
						if (tmpStr == null) {
							Toast.makeText(baseContext,getString(R.string.netAnomalies), 200).show();
						}
						else if ("0".equals(tmpStr)) {
							Toast.makeText(baseContext,LoginBusiness.errorCode, 200).show();
						}
						else if ("-1".equals(tmpStr)) {
							Toast.makeText(baseContext,getString(R.string.updateAgree), 200).show();
						}
						else if ("1".equals(tmpStr)) {
							Toast.makeText(baseContext,getString(R.string.updateSuccess), 200).show();
							// The saved login file is rewritten only when an auto-login setting
							// exists.
							String auto = new LoginBusiness(baseContext).getAuto();
							if (auto != null) writeToFile(tmpPerson, auto);//保存的登录信息换上新密码
							finish();
						}
						break;
					default:
						break;
					}
				}
			}
		};
	}

	/**
	 * Replaces user_xt.data in the app files dir with autoLogin, userCode and userPassword taken
	 * from tmp, which are the encrypted values in encrypted mode. Write failures are only logged.
	 */
	private void writeToFile(Person tmp,String auto1)
	{
		File dir = getFilesDir();
		if (dir != null)
		{
			Properties prop = new Properties();
			prop.setProperty("autoLogin", auto1);
			prop.setProperty("userCode", tmp.getUserName());
			prop.setProperty("userPassword", tmp.getUserPassword());
			File outFile = new File(dir, "user_xt.data");
			try 
			{
				prop.store(new FileOutputStream(outFile), "modify");
			} 
			catch (FileNotFoundException e) 
			{
				Log.w("com.pelnevio.zone.buss.LoginBusiness","while save file, file not found.");
			} 
			catch (IOException e) 
			{
				Log.w("com.pelnevio.zone.buss.LoginBusiness","while save file, occured io exception.");
			}
		}
	}

	/**
	 * Leaves the field blank when no user is logged in.
	 */
	private void setTxtValue()
	{
		Person pn=LoginBusiness.getUser(); 
		if(pn!=null)
		{
			txtUsercode.setText(pn.getUserName());
		}
	}

	/**
	 * Clears this screen's fields first; super.onDestroy then clears the base activity's shared
	 * references.
	 */
	@Override
	protected void onDestroy()
	{
		editNickname=null;
		tmpPerson=null;
		editOldPass=null;
		editNewPass=null;
		editReNewPass=null;
		super.onDestroy();
	}
}
