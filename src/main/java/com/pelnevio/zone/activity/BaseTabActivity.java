/*
 * Serves as a base for tab container screens, holding the TabHost and the context used for login
 * intents and network checks. Neither tab_host nor tabContext is assigned here, so startLogin and
 * netIsAvailuable depend on a subclass setting tabContext first; addTab does nothing unless
 * overridden.
 */
package com.pelnevio.zone.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.buss.LoginBusiness;

import java.io.File;

/**
 * 所有标签界面的父类
 */
public class BaseTabActivity extends TabActivity {
	protected TabHost tab_host=null; 		//所有所要显示的tab页
	/**
	 * Context for startLogin and netIsAvailuable, exposed through getTabContext.
	 */
	protected Context tabContext=null;		//当前操作上下文

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public Context getTabContext() {
		return tabContext;
	}
	//增加tab界面
	protected void addTab(){
		
		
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
		Intent viewIntent=new Intent(tabContext, LoginActivity.class);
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
		// Returns false when tabContext is unset or there is no active network; true only when the
		// active network reports itself available.
		if(tabContext != null) {
			ConnectivityManager cm = (ConnectivityManager) tabContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo winfo = cm.getActiveNetworkInfo();
			if(winfo != null) {
				return winfo.isAvailable();
			}
		}
		return false;
	}


}
