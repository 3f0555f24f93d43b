/*
 * Read-only profile screen showing a SerialPerson passed in the intent extras under "person". The
 * "needTitle" extra picks the window title: "YES" gives a custom title bar with a return image,
 * while any other value or a missing one hides the title. setTxtValue copies the person's fields
 * into text views and writes sex as a localized word. The handler's case 55 reads tmpStr with the
 * same reply codes as the profile editor, minus the duplicate-email case.
 */
package com.pelnevio.zone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.SerialPerson;

public class ViewUser extends BaseActivity {

	private TextView editNickname;
	private TextView editEmail;
	private TextView maleRadio;
	private TextView editBirthday;
	private TextView editAddress;
	private TextView editGraduateFrom;
	private TextView editWorkUnit;
	
	private TextView txtUsercode;
	
	private String tmpStr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These defaults keep the no-title path and an empty screen when no extras arrive.
		String needTitle="";
		SerialPerson pn=null;
		Intent dataIntent=getIntent();
		if(dataIntent!=null)
		{
			Bundle ddBund =dataIntent.getExtras();
			if(ddBund!=null)
			{
				needTitle=ddBund.getString("needTitle");
				pn=(SerialPerson)ddBund.getSerializable("person");
			}
		}
		
		// requestWindowFeature must precede setContentView, while setFeatureInt and the img_return
		// lookup must follow it, hence the two separate checks.
		if("YES".equals(needTitle))
		{
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		else
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		}
		setContentView(R.layout.register_view);
		if("YES".equals(needTitle))
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
			ImageView imgView=(ImageView)findViewById(R.id.img_return);
			imgView.setVisibility(View.VISIBLE);
			imgView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) {
					finish();				
				}
			});
		}
		
		super.baseContext=this;
		
		createHandle();//创建消息循环处理器
		
		editNickname=(TextView)findViewById(R.id.edit_nickname);
		editEmail=(TextView)findViewById(R.id.edit_email);
		// A TextView that holds the sex text.
		maleRadio=(TextView)findViewById(R.id.radio_male);
		editBirthday=(TextView)findViewById(R.id.edit_birthday);
		editAddress=(TextView)findViewById(R.id.edit_address);
		editGraduateFrom=(TextView)findViewById(R.id.edit_graduateFrom);
		editWorkUnit=(TextView)findViewById(R.id.edit_workUnit);
		txtUsercode=(TextView)findViewById(R.id.txt_usercode);
		
		setTxtValue(pn);//赋值
		
		//返回
		Button btnCancel=(Button)findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				finish();
			}
			
		});
	}
	
	@Override
	protected void createHandle(){
		handler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				// Messages are dropped if the handler's thread has been interrupted.
				if(!Thread.currentThread().isInterrupted())
				{
					switch (msg.what) 
					{
						case 44:{
							sendMsg(1);
							break;
						}		
						// A null tmpStr shows a network error, "0" shows LoginBusiness.errorCode,
						// "-1" the updateAgree message, and "1" success followed by finish; other
						// values only dismiss the progress dialog.
						case 55:{
							if(progressDialog!=null)
							{
								progressDialog.dismiss();
							}
							if(tmpStr==null)
							{
								Toast.makeText(baseContext, getString(R.string.netAnomalies),200).show();
								break;
							}
							if("0".equals(tmpStr))
							{
								Toast.makeText(baseContext, LoginBusiness.errorCode,200).show();
								break;
							}
							if("-1".equals(tmpStr))
							{
								Toast.makeText(baseContext, getString(R.string.updateAgree),200).show();
								break;
							}							
							if("1".equals(tmpStr))
							{
								Toast.makeText(baseContext, getString(R.string.updateSuccess),200).show();
								finish();
							}

							break;
						}	
					}
				}
			}
		};
	}

	
	private void setTxtValue(SerialPerson pn) {
		// A null person leaves every field as the layout defines it.
		if(pn!=null)
		{
			txtUsercode.setText(pn.getUserName());
			editNickname.setText(pn.getNickname());
			editEmail.setText(pn.getEmail());
			// Sex "1" shows sexA and "0" shows sexB; any other value leaves the text unchanged.
			if("1".equals(pn.getSex()))
			{
				maleRadio.setText(getString(R.string.sexA));
			}
			else if("0".equals(pn.getSex()))
			{
				maleRadio.setText(getString(R.string.sexB));
			}
			// Birthday is shown exactly as stored, without the date parsing the edit screen
			// applies.
			editBirthday.setText(pn.getBirthday());
			editAddress.setText(pn.getAddress());
			editGraduateFrom.setText(pn.getGraduateFrom());
			editWorkUnit.setText(pn.getWorkUnit());
		}
		
	}

	@Override
	protected void onDestroy() {
		// View references are cleared before super.onDestroy runs.
		editNickname=null;
		editEmail=null;
		maleRadio=null;
		editBirthday=null;
		editAddress=null;
		editGraduateFrom=null;
		editWorkUnit=null;

		super.onDestroy();
	}
	

}
