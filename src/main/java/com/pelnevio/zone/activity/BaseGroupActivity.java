/*
 * Serves as a base for activity groups that host tab sub-screens, and mostly manages a profile
 * header made of a head image, a nickname and a level line. setHead binds the header to the
 * logged-in user and makes the image open UserOperate. setOtherHead binds it to another person's
 * serialized profile, clears isSelf and makes the image open ViewUser. onResume calls refreshHead
 * only while isSelf is true, and refreshHead relies on views already found by one of those two
 * methods. The handler, keyboard, home and login helpers mirror BaseActivity, with login using
 * groupContext.
 */
package com.pelnevio.zone.activity;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.ZoneMain2;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.Person;
import com.pelnevio.zone.datamodel.SerialPerson;

import java.io.File;

/**
 * 所有标签界面子界面的父类
 */
public class BaseGroupActivity extends ActivityGroup {
	protected Runnable runnable=null;			//创建线程
	protected ProgressDialog progressDialog=null;		//线程处理对话框
	protected Thread dealThread=null;							//处理线程
	protected Handler handler=null;							//消息处理
	protected Context baseContext;						//当前界面
	protected Context groupContext; 					//group界面
	protected SerialPerson ppSerial=null;				//传递对象串行化对象
	/**
	 * True while the header shows the logged-in user; setOtherHead clears it so onResume stops
	 * overwriting another person's header.
	 */
	protected boolean isSelf=true;						//是否是自己的头像
	protected TextView txtNickname;  
	protected TextView txtUnion;//级别
	protected ImageView imgHead;  							//显示用户头像 
	//刷新头像
	protected void refreshHead(){
		// Header fields are assigned only in setHead or setOtherHead, so before either call every
		// view is null and nothing changes; the old image stays if the user has no bitmap.
		Person pp=LoginBusiness.getUser();
		if (pp!=null&&LoginBusiness.isLogin()){
			if (txtNickname!=null){
	        	txtNickname.setText(pp.getNickname());
	        }    
			if (txtUnion!=null){
				txtUnion.setText(pp.toLine());
			}  
	  	    if (imgHead!=null){
	  	    	if (pp.getBitmap() != null) { 
	  	    		imgHead.setImageBitmap(pp.getBitmap()); 
	  	    	}
	  	    	
	  	    	imgHead.setOnClickListener(new OnClickListener(){
	  	    		public void onClick(View v) {
	  	    			if (LoginBusiness.isLogin()){
	  	    				// The static ZoneMain2.context is the intent's context, not this
	  	    				// group.
	  	    				Intent iv=new Intent(ZoneMain2.context, UserOperate.class);
	  	    				startActivity(iv);    
	  	    			} 
	  				}
	  	    	}); 
	        }
		}
		   
	}
	//恢复时刷新自己的头像
	@Override
	public void onResume(){
		super.onResume();
		if (isSelf)
			refreshHead();
	}
	//设置个人头像
	public void setHead(){
		// Views are looked up on every call, so the method works once the layout is set; a layout
		// without these ids leaves the field null and skips that part.
		imgHead=(ImageView)findViewById(R.id.img_head); 
        txtNickname=(TextView)findViewById(R.id.txt_nickname);
        txtUnion=(TextView)findViewById(R.id.txt_union);
        Person pp=LoginBusiness.getUser();
        if (pp!=null&&LoginBusiness.isLogin()){
			 if (imgHead!=null){
				if (pp.getBitmap() != null) { 
		  	    imgHead.setImageBitmap(pp.getBitmap()); 
		  	  }
				imgHead.setOnClickListener(new OnClickListener(){
			    	public void onClick(View v) {
			    		if (LoginBusiness.isLogin()){
			    			Intent iv=new Intent(ZoneMain2.context, UserOperate.class);
						  	startActivity(iv);    
			    		}  
					}
			    	}); 
			 }
			 if (txtNickname!=null){
			        	txtNickname.setText(pp.getNickname());
			      }    
			if (txtUnion!=null){
			  	txtUnion.setText(pp.toLine());
			  	}
			}  
	}
	
	//发送消息通知
	protected void sendMsg(int nWhat){
		Message msg=new Message();
		msg.what=nWhat;
		if (handler!=null)
			handler.sendMessage(msg); 
	}
	
	//对方头像
	protected void setOtherHead(SerialPerson ps){
		// isSelf is cleared before any check, so even a null person or logged-out state stops
		// onResume refreshes.
		isSelf=false;
		imgHead=(ImageView)findViewById(R.id.img_head); 
        txtNickname=(TextView)findViewById(R.id.txt_nickname);
        txtUnion=(TextView)findViewById(R.id.txt_union);
        ppSerial=ps;
        // With a null person or no login, the views are found but left unchanged.
        if (ppSerial!=null&&LoginBusiness.isLogin()){
		  if (imgHead!=null){
			imgHead.setOnClickListener(new OnClickListener(){
			  	public void onClick(View v) {
			  		if (LoginBusiness.isLogin()){
			  			// ppSerial is read at click time, so the click opens the person from the
			  			// latest setOtherHead call.
			  			Intent iv=new Intent(groupContext, ViewUser.class);
			  			iv.putExtra("person", ppSerial);
			  			startActivity(iv);    
			  		} 
					}
			  	});
		 } 
		 if (txtNickname!=null){
			txtNickname.setText(ppSerial.getNickname());
		 }    
		 if (txtUnion!=null){
		 	txtUnion.setText(ppSerial.toLine());
		 }
		}  
		
	}
	//返回桌面
	protected void returnHome(){
		Intent i = new Intent(Intent.ACTION_MAIN);  
		i.addCategory(Intent.CATEGORY_HOME);  
		startActivity(i); 
	}
	//是否登录
	protected boolean isLog(File fileDir) {
		return LoginBusiness.isLogin();
	}
		
	//隐藏键盘
	protected void hideSoft(){
		InputMethodManager imm=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v=this.getCurrentFocus();
		if (v!=null)
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	//启动登录界面
	protected void startLogin(){
		// groupContext must be assigned by the subclass before this runs, as it is the intent's
		// context.
		Intent viewIntent=new Intent(groupContext, LoginActivity.class);
		startActivity(viewIntent);
	}
}
