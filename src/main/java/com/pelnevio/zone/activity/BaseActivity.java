/*
 * Gives screens shared plumbing: a Handler message path, a full-window loading overlay, and
 * helpers for the keyboard, home screen, login screen and network checks. sendMsg posts a code to
 * whatever handler a subclass builds in createHandle. The logged-in user survives process
 * recreation: onSaveInstanceState serializes the user from LoginBusiness into the bundle, and
 * onCreate restores it when none is set. baseContext, handler and activity start null here, so the
 * helpers that read them depend on a subclass assigning them first.
 */
package com.pelnevio.zone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.SerialPerson;

import dalvik.system.VMRuntime;

import java.io.File;

/**
 * 所有界面的父类
 */
public class BaseActivity extends Activity {
	/**
	 * Fraction passed to VMRuntime in onCreate as the heap utilization the runtime should aim for.
	 */
	private final static float TARGET_HEAP_UTILIZATION=0.75f;
	protected Runnable runnable=null;				//创建线程
	protected ProgressDialog progressDialog=null;	//线程处理对话框
	protected Thread dealThread=null;				//处理线程
	protected Handler handler=null;					//消息处理
	protected ViewGroup mProgress=null;				//等待过程
	protected Context baseContext=null; 			//当前界面
	protected File filesDir=null;					//内存路径
	protected Activity activity=null;				//当前activity
	protected LinearLayout footerLayout;			//尾部
	protected ImageView imgFooter;					//尾部显示
	protected TableRow loadFooter;					//尾部加载progress
	protected TextView nothingInfoTxt=null;			//没有结果提示
	protected ImageView nothingInfoImg=null;		//没有结果图片
	protected LinearLayout Line_nothing_img=null;	//没有结果view
	protected AlertDialog addDialog=null;			//提示对话框
	protected boolean bImgFooterClick=false;		//是否点击尾部，重新加载数据
	protected int maxLsId=0;						//最大ID
	protected int minLsId=0;						//最小ID
	/**
	 * Bundle key under which onSaveInstanceState stores the serialized user and onCreate looks for
	 * it again.
	 */
	protected String TAG_OBJ="personSerial";				//常量


	
	
	//发送消息通知
	protected void sendMsg(int nWhat){
		Message msg=new Message();
		msg.what=nWhat;
		// Without a handler the message is silently dropped, for example before a subclass builds
		// one or after onDestroy has nulled it.
		if (handler!=null)
			handler.sendMessage(msg); 
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		if (savedInstanceState!=null){
			if (savedInstanceState.containsKey(TAG_OBJ)){
				SerialPerson ppSerial=(SerialPerson)savedInstanceState.getSerializable(TAG_OBJ);
				if (ppSerial!=null){
					// The saved copy is applied only when LoginBusiness has no user, so a user
					// still in memory is never overwritten by the bundle's older snapshot.
					if (LoginBusiness.getUser()==null){
						LoginBusiness.setUser(ppSerial.toPerson());
					}
				}
			}		
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Nothing is written when no user is set, so the key is absent and the restore in onCreate
		// is skipped.
		if (LoginBusiness.getUser()!=null){
			outState.putSerializable(TAG_OBJ, LoginBusiness.getUser().toSerialPerson());
		}
		
		super.onSaveInstanceState(outState);
	}
	
	//创建消息处理
	protected void createHandle(){	
	}
	
	//显示等待框
	public void showProgress(Context conn){
		// The overlay is inflated once and reused, so later calls only reattach or reshow the same
		// view.
		if (mProgress == null) {  
			//填充界面
			ViewGroup mProgressView = (ViewGroup) LayoutInflater.from(conn).inflate(R.layout.loadingdialog, null);  
			mProgress = mProgressView;  
       }  
       // The view is added only when it has no parent, so repeated calls never add it to the
       // window twice.
       if (mProgress.getParent() == null) {  
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
			// Fills the whole window; the not-focusable and not-touchable flags let key and touch
			// input pass through to the screen beneath.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(  
			         ViewGroup.LayoutParams.FILL_PARENT,  
			         ViewGroup.LayoutParams.FILL_PARENT,  
			         WindowManager.LayoutParams.TYPE_APPLICATION,  
			         WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE    
			                 | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,  
			         PixelFormat.OPAQUE);  
			
			wm.addView(mProgress, lp);  
        }  
		if (mProgress.getVisibility() != View.VISIBLE) {  
			mProgress.setVisibility(View.VISIBLE);  
			mProgress.invalidate();   
        }

	}
	//隐藏等待框
	public void hideProgress() {  
        // Hiding only sets the view to GONE; it stays attached to the window, so the next
        // showProgress just makes it visible again.
        if (mProgress != null) {  
            if (mProgress.getVisibility() != View.GONE) {  
            	mProgress.setVisibility(View.GONE);  
            	mProgress.invalidate(); 
            }
        }  
    }  
	//获得操作activity
	protected Activity getAct(Activity act){
		// Walks the parent chain recursively and returns the topmost activity; a child of an
		// ActivityGroup inside a TabActivity returns the TabActivity, and a null argument returns
		// null.
		if (act==null)
			return null;
		if (act.getParent()!=null)
		{
			act=act.getParent();
			act=this.getAct(act);
		}
		return act;
	}

	//隐藏键盘
	protected void hideSoft(){
		InputMethodManager imm=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v=this.getCurrentFocus();
		if (v!=null)
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	protected void onDestroy(){
		// Drops the references held by this screen so the threads, dialogs and views they point to
		// are not kept alive through these fields.
		addDialog=null;
		runnable=null;
		progressDialog=null;
		dealThread=null;
		handler=null;
		mProgress=null;
		baseContext=null;
		filesDir=null;
		super.onDestroy();
	} 
	
	//返回桌面
	protected void returnHome(){
		Intent i = new Intent(Intent.ACTION_MAIN);  
		i.addCategory(Intent.CATEGORY_HOME);  
		startActivity(i); 
		
	}
	//启动登录界面
	protected void startLogin(){
		// baseContext must already be set by the subclass, because it is the context for the login
		// intent.
		Intent viewIntent=new Intent(baseContext, LoginActivity.class);
		startActivity(viewIntent);
	}
	
	/**
	 * 是否登录
	 */
	protected boolean isLog(File fileDir) {
		return LoginBusiness.isLogin();
		
	}
	
	/**
	 * 是否有网络
	 */
	protected boolean netIsAvailuable() {
		// Returns false when baseContext is unset or there is no active network; true only when
		// the active network reports itself available.
		if(baseContext != null) {
			ConnectivityManager cm = (ConnectivityManager) baseContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo winfo = cm.getActiveNetworkInfo();
			if(winfo != null) {
				return winfo.isAvailable();
			}
		}
		return false;
	}
	
	//更换个人(个人相册)头像问题
	protected void childChangeHead(){
		// Acts only when the activity field holds a BaseGroupActivity and a user is logged in;
		// that group then re-reads its header views and fills them with the current user.
		if (activity instanceof BaseGroupActivity){
			if (activity!=null){
				if (LoginBusiness.isLogin()){
					BaseGroupActivity bg=(BaseGroupActivity)activity;
					bg.setHead();
				}
			}
		}
	}
}
