/*
 * Lets the logged-in user edit their own profile. onCreate fills the form from
 * LoginBusiness.getUser(). The date button opens a DatePickerDialog, and its choice goes into
 * mYear/mMonth/mDay and the birthday field. The OK button validates the input, builds a Person and
 * saves it on a background thread, which stores LoginBusiness.modify's reply in tmpStr and posts
 * code 55. The handler then dismisses the progress dialog and maps the reply to a toast, finishing
 * the activity on success. A password-change view is also inflated here, and onCreateDialog wraps
 * it in an AlertDialog.
 */
package com.pelnevio.zone.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.Person;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.TransferCls;

import java.util.Date;

public class UserOperate extends BaseActivity {

	private EditText editNickname;
	private EditText editEmail;
	private RadioButton maleRadio;
	private RadioButton femaleRadio;
	private EditText editBirthday;
	private EditText editAddress;
	private EditText editGraduateFrom;
	private EditText editWorkUnit;
	
	/**
	 * Birthday parts shared by the date picker and the birthday field; mMonth is zero-based as in
	 * DatePicker and java.util.Date, so the default 1990/0/1 means the first of January 1990.
	 */
	private int mYear=1990;  
	private int mMonth=0;  
	private int mDay=1;  
    
    /**
     * Id passed to showDialog by the date button and matched in onCreateDialog.
     */
    private final int DATE_DIALOG_ID=1027;  
    
    private TextView txtUsercode;
    
    /**
     * Built on the UI thread before the save thread starts; tmpStr receives modify's reply on that
     * thread and is read by the handler only after message 55.
     */
    private Person tmpPerson;
    private String tmpStr;
    
    /**
     * Inflated once in onCreate so the password fields and their cancel listener exist before
     * onCreateDialog wraps the view in passDialog.
     */
    private View modifyView;
    private LayoutInflater factory;
    private AlertDialog passDialog;
	private EditText  editOldPass;
	private EditText  editNewPass;
	private EditText  editReNewPass;
    private final int SELF_DIALOG_ID=1037;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.register_modify);
		
		// Set before createHandle and the listeners, which use baseContext for toasts, dialogs and
		// LoginBusiness.
		super.baseContext=this;
		
		createHandle();//创建消息循环处理器
		
		editNickname=(EditText)findViewById(R.id.edit_nickname);
		editEmail=(EditText)findViewById(R.id.edit_email);
		maleRadio=(RadioButton)findViewById(R.id.radio_male);
		femaleRadio=(RadioButton)findViewById(R.id.radio_female);
		editBirthday=(EditText)findViewById(R.id.edit_birthday);
		editAddress=(EditText)findViewById(R.id.edit_address);
		editGraduateFrom=(EditText)findViewById(R.id.edit_graduateFrom);
		editWorkUnit=(EditText)findViewById(R.id.edit_workUnit);
		txtUsercode=(TextView)findViewById(R.id.txt_usercode);
		
		// Runs only after every field has been looked up, since it writes into them.
		setTxtValue();//赋值
		
		
		//点击空白隐藏输入法
		LinearLayout lay=(LinearLayout)findViewById(R.id.layout_body);
		lay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				hideSoft();
			}
			
		});
		
		//返回
		Button btnCancel=(Button)findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				finish();
			}
			
		});

		//点击日期选择器
		ImageButton date_pick = (ImageButton)findViewById(R.id.date_pick);
        date_pick.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				hideSoft();
				// On first show, onCreateDialog builds the picker seeded from mYear/mMonth/mDay.
				showDialog(DATE_DIALOG_ID);
			}
		});
		
        //确定
		Button btnOk=(Button)findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				
				hideSoft();
				
				//判断加入的信息是否备齐
				String email=editEmail.getText().toString().trim();
				// Email is optional; only a non-empty value must pass TransferCls.isEmail, and a
				// failure stops the save before the nickname is checked.
				if(!"".equals(email))
				{
					if(!TransferCls.isEmail(email))
					{
						Toast .makeText(baseContext, getString(R.string.emailTest), 200).show();
						return ;
					}
				}
				
				String nickname=editNickname.getText().toString().trim();
				// Nickname is the only required field.
				if("".equals(nickname))
				{
					Toast .makeText(baseContext, getString(R.string.nickNameIsEmpty), 200).show();
					return ;
				}
				tmpPerson=new Person();
				tmpPerson.setEmail(email);
				tmpPerson.setNickname(nickname);
				// Sex is stored as "1" for male and "0" for female; with neither button checked it
				// stays unset on the new Person.
				if(maleRadio.isChecked())
				{
					tmpPerson.setSex("1");
				}
				else if(femaleRadio.isChecked())
				{
					tmpPerson.setSex("0");
				}
				
				tmpPerson.setGraduateFrom(editGraduateFrom.getText().toString().trim());
				tmpPerson.setWorkUnit(editWorkUnit.getText().toString().trim());
				String tt=editBirthday.getText().toString().trim();
				// A picked date gets a fixed time appended, e.g. "1990-1-1" becomes "1990-1-1
				// 08:00:00"; an empty field is sent as an empty string.
				if(!"".equals(tt))
				{
					tt+=" 08:00:00";
				}
				tmpPerson.setBirthday(tt);
				tmpPerson.setAddress(editAddress.getText().toString().trim());
				
				// Not cancelable, so it closes only from the handler; if it stops, onStop
				// interrupts the save thread through dealThread.
				progressDialog=new ProgressDialog(baseContext)
			    {
					@Override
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
				
				// modify runs off the UI thread; its reply goes into tmpStr and sendMsg(55) hands
				// control back to the handler.
				runnable=new Runnable(){
					public void run()
					{
						LoginBusiness logBusi=new LoginBusiness(baseContext);
						tmpStr=logBusi.modify(tmpPerson);
						sendMsg(55);
					}
				};//创建任务
				dealThread=new Thread(runnable);//创建线程
				dealThread.start();	
								
			}
			
		});
		
		//提出修改密码的布局
		factory = LayoutInflater.from(this);
		// Inflated with no parent; the AlertDialog built in onCreateDialog later takes it as its
		// content.
		modifyView=factory.inflate(R.layout.modify_password, null);
		editOldPass=(EditText)modifyView.findViewById(R.id.edit_oldPassword);
		editNewPass=(EditText)modifyView.findViewById(R.id.edit_password);
		editReNewPass=(EditText)modifyView.findViewById(R.id.edit_enterPassword);
		Button cancelBtn=(Button)modifyView.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {	
				editOldPass.setText("");
				editNewPass.setText("");
				editReNewPass.setText("");
				passDialog.dismiss();
			}
			
		});
	}
	
	@Override
	protected void createHandle(){
		handler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				// Messages are dropped if the handler's own thread has been interrupted.
				if(!Thread.currentThread().isInterrupted())
				{
					switch (msg.what) 
					{
						case 44:{
							sendMsg(1);
							break;
						}		
						// Replies are checked in order: null shows a network error, "0" shows
						// LoginBusiness.errorCode, "-1" and ConstCls.REmail show their own
						// messages, and "1" reports success and closes the screen; any other reply
						// only dismisses the progress dialog.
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
							if(ConstCls.REmail.equals(tmpStr))
							{
								Toast.makeText(baseContext, getString(R.string.email_rep),200).show();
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
	
	private void updateDisplay()  //更新界面  
	{  
	    // Month is shown one-based with no zero padding: year 1990, mMonth 0 and day 1 give
	    // "1990-1-1".
	    editBirthday.setText(new StringBuilder().append(mYear).append("-").append(mMonth+1).append("-").append(mDay));  
 
	}  
	private DatePickerDialog.OnDateSetListener mDateSetListener =   
	    new DatePickerDialog.OnDateSetListener() {  
	        // Stores the zero-based month as given and refreshes the birthday field.
	        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {  
	            mYear = year;  
	            mMonth = monthOfYear;  
	            mDay = dayOfMonth;  
	            updateDisplay();  
	        }  
	    };  
	@Override
	protected Dialog onCreateDialog(int id) 
	{  
		Dialog result=null;
	    // Unknown ids fall through and return null.
	    switch (id)
	    {  
		        case DATE_DIALOG_ID:  
		            result=new DatePickerDialog(this,mDateSetListener,mYear, mMonth, mDay);  
		            break;
                case SELF_DIALOG_ID:
					// Built around modifyView, which onCreate already inflated and wired.
					passDialog = 
					new AlertDialog
					.Builder(UserOperate.this)
					.setIcon(R.drawable.hintinfo)
					.setTitle(getString(R.string.userpwdUp))
					.setView(modifyView)
					.create();
					result=passDialog;
					break;
	     }  
		return result;
	   
	} 
	
	private void setTxtValue() {
		// With no logged-in user nothing is filled, leaving the layout's defaults and the 1990
		// picker date.
		Person pn=LoginBusiness.getUser();
		if(pn!=null)
		{
			txtUsercode.setText(pn.getUserName());
			editNickname.setText(pn.getNickname());
			editEmail.setText(pn.getEmail());
			if("1".equals(pn.getSex()))
			{
				maleRadio.setChecked(true);
			}
			else if("0".equals(pn.getSex()))
			{
				femaleRadio.setChecked(true);
			}
			String dat=pn.getBirthday();
			if(dat!=null&&!"".equals(dat))
			{
				// Date.getYear counts from 1900 and getMonth is zero-based like DatePicker; an
				// unparsable string leaves the picker defaults and the field untouched.
				Date dd=TransferCls.parseToDate(dat) ;
				if(dd!=null)
				{
					mYear=dd.getYear()+1900;
					mMonth=dd.getMonth();
					mDay=dd.getDate();
					updateDisplay() ;
				}

			}
			editAddress.setText(pn.getAddress());
			editGraduateFrom.setText(pn.getGraduateFrom());
			editWorkUnit.setText(pn.getWorkUnit());
		}
		
	}

	@Override
	protected void onDestroy() {
		// View and dialog references are cleared before super.onDestroy runs.
		editNickname=null;
		editEmail=null;
		maleRadio=null;
		femaleRadio=null;
		editBirthday=null;
		editAddress=null;
		editGraduateFrom=null;
		editWorkUnit=null;
		tmpPerson=null;
		passDialog=null;
		editOldPass=null;
		editNewPass=null;
		editReNewPass=null;

		super.onDestroy();
	}
	

}
