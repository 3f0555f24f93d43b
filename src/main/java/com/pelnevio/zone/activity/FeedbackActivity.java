/*
 * Sends user feedback: content plus an optional contact email, prefilled from the logged-in user.
 * Submit validates the input, shows a cancellable progress dialog and posts the fields through
 * NewNetHttpPost on a background thread. The thread reports back through sendMsg to the handler
 * from createHandle. Code 1 dismisses the dialog and closes the screen, and code 0 dismisses it
 * and shows a failure toast.
 */
package com.pelnevio.zone.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.TransferCls;

public class FeedbackActivity  extends NewBaseActivity {
	private ImageView imgView;
	private Button btnSubmit;		//提交意见
	private Button btnReturn;		//返回
	private EditText editContact;	//联系方式
	private EditText editContent;	//反馈内容
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
	    setContentView(R.layout.feedback_layout);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
	    // filesDir and baseContext are assigned before createHandle and before any submit, because
	    // doSubmit, validate and the handler all read them.
	    filesDir=this.getFilesDir();
	    baseContext=this;
	    createHandle();
		imgView=(ImageView)findViewById(R.id.img_return);  
		imgView.setVisibility(View.VISIBLE);
		imgView.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				finish();
				
			}
			
		});
		btnSubmit=(Button)findViewById(R.id.btn_submit);
		btnReturn=(Button)findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		btnSubmit.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				doSubmit();
			}
		});
		editContent=(EditText)findViewById(R.id.edt_content);
		editContact=(EditText)findViewById(R.id.edt_email);		
		if (LoginBusiness.getUser()!=null){
			editContact.setText(LoginBusiness.getUser().getEmail());
		}
		
	}

	//提交事件
	private void doSubmit(){
		if (this.validate()){
			progressDialog= new ProgressDialog(baseContext) {
				 // Runs whenever the dialog stops, including after the handler dismisses it, so
				 // code 100 arrives after every outcome; the handler has no case for it.
				 public void onStop(){	//取消处理
	              	 if (dealThread!=null) 
	              		 dealThread.interrupt();
	              	   sendMsg(100);
	                }
			 };
			//进度条不使用不确定模式
			progressDialog.setIndeterminate(false);
			//设置提示信息和Cancel属性
			progressDialog.setMessage(getString(R.string.circleTip));
			progressDialog.setCancelable(true);
			//进度条显示
			progressDialog.show(); 
			runnable= new Runnable() {
				public void run() {
				NewNetHttpPost netPost=new NewNetHttpPost();
				netPost.setUrl(getString(R.string.feedbackUrl));
			    netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
			    // Both fields are read on the background thread when it runs, not when submit is
			    // pressed.
			    netPost.addNameValuePair("feedbackContent", editContent.getText().toString());
			    netPost.addNameValuePair("contactWay", editContact.getText().toString().trim());
			    netPost.addNameValuePair("terminal", "1");
			    netPost.addNameValuePair("feedbackType", "0");
			    // Only a response equal to "1" counts as success; any other text, or null, sends
			    // the failure code 0.
			    String result=netPost.doRequest(filesDir, "/jwyzone/dataFiles/", "fb.data", false);
				if ("1".equals(result)){
					sendMsg(1);
				}else{
					sendMsg(0);
				}
			 }
		   }; 
		   //进入处理阶段
	   dealThread = new Thread (runnable);
	   dealThread.start();
	   // The thread already holds the runnable, so clearing the field does not stop it.
	   runnable = null; 
		} 
		
	}
	//判断输入
	private boolean validate(){
		String strCon=editContent.getText().toString().trim();
		// Content is required after trimming; the contact is optional, but when non-empty it must
		// pass TransferCls.isEmail.
		if ("".equals(strCon)){
			Toast.makeText(baseContext, getString(R.string.BugNotEmpty), 200).show();
			return false;
		}
		strCon=editContact.getText().toString().trim();
		if (!"".equals(strCon)){
			if (!TransferCls.isEmail(strCon)){
				Toast.makeText(baseContext, getString(R.string.emailTest), 200).show();
				return false;
			}
		}
		return true;
		
	}
	@Override
	protected void createHandle(){
		handler=new Handler(){//创建消息处理器对象
			   @Override
			 public void handleMessage(Message msg) {//处理消息
				 // Messages are handled only while the thread running this handler is not
				 // interrupted.
				 if (!Thread.currentThread().isInterrupted()){
					 switch (msg.what){
					   case 0: //失败
						   if (progressDialog!=null)
								 progressDialog.dismiss();
						   Toast.makeText(baseContext, getString(R.string.operate_failure), 200).show();
						   break;
					   case 1: //成功
						   if (progressDialog!=null)
								 progressDialog.dismiss();
						   Toast.makeText(baseContext, getString(R.string.operate_success), 200).show();
						   finish();
						   break;
					   }  
				 } 
			 }
		}; 	
	}

}
