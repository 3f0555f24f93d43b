/*
 * Base activity that shared screens extend, holding the state they have in common. It keeps the
 * logged-in user across activity recreation by saving it to the Bundle and restoring it in
 * onCreate. It also offers a window-level loading overlay, keyboard hiding, a network check and
 * message posting through a handler that subclasses create. Background image loading fills in
 * missing bitmaps for the items in beanList and then refreshes baseAdapter on the UI thread.
 * Subclasses must assign handler (via createHandle) and baseContext before relying on sendMsg,
 * startLogin or netIsAvailuable.
 */
package com.pelnevio.zone.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.datamodel.SerialPerson;
import com.pelnevio.zone.util.DownConstantCls;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class NewBaseActivity extends Activity {

	/**
	 * Passed to VMRuntime in onCreate as the heap utilization target.
	 */
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	protected Runnable runnable = null;
	protected ProgressDialog progressDialog = null;
	protected Thread dealThread = null;
	protected Handler handler = null;
	protected ViewGroup mProgress = null;
	protected Context baseContext = null;

	protected ImageView imgFooter;
	protected TableRow loadFooter;
	protected LinearLayout footerLayout;
	protected File filesDir = null;
	protected Activity activity = null;
	protected ArrayList<Object> beanList = null;
	protected BaseAdapter baseAdapter = null;
	protected ViewHolderB holder = null;
	protected ViewHolderC holderC = null;
	protected LinearLayout Line_nothing_img;
	protected ImageView nothingInfoImg;
	protected TextView nothingInfoTxt = null;
	protected boolean bTxtClick = false;
	protected boolean bImgFooterClick = false;
	protected AlertDialog addDialog = null;
	protected MyImageLoader loader;

	protected int maxLsId = 0;
	protected int minLsId = 0;
	/**
	 * Bundle entry under which onSaveInstanceState stores the user and onCreate looks for it.
	 */
	protected String TAG_OBJ = "personSerial";

	/**
	 * Posts a bare Message whose what is flag; it is silently dropped while handler is null, e.g.
	 * before a subclass runs createHandle or after onDestroy clears it.
	 */
	protected void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		filesDir = getFilesDir();
		beanList = new ArrayList<Object>();
		// The user is restored only when LoginBusiness currently has none, so a recreated activity
		// regains the login without overwriting a user that is still live.
		if (instance != null) {
			if (instance.containsKey(TAG_OBJ)) {
				SerialPerson serialPerson = (SerialPerson) instance.getSerializable(TAG_OBJ);
				if (serialPerson != null && LoginBusiness.getUser() == null) {
					LoginBusiness.setUser(serialPerson.toPerson());
				}
			}
		}
	}

	/**
	 * Counterpart of the restore in onCreate; nothing is saved when no one is logged in.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		if (LoginBusiness.getUser() != null) {
			outState.putSerializable(TAG_OBJ, LoginBusiness.getUser().toSerialPerson());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Hook for subclasses to assign handler; left empty, sendMsg has no effect.
	 */
	protected void createHandle() {
	};

	/**
	 * The overlay is inflated once and reused, and is added to the window only while it has no
	 * parent, so repeated calls never add it twice. The not-focusable and not-touchable flags let
	 * input pass through to the screen beneath.
	 */
	public void showProgress(Context conn) {
		if (mProgress == null) {
			mProgress = (ViewGroup) LayoutInflater.from(conn).inflate(R.layout.loadingdialog, null);
		}
		if (mProgress.getParent() == null) {
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT,
					WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.OPAQUE);
			windowManager.addView(mProgress, lp);
		}
		if (mProgress.getVisibility() != View.VISIBLE) {
			mProgress.setVisibility(View.VISIBLE);
			mProgress.invalidate();
		}
	}

	/**
	 * The overlay stays attached to the window and is only set to GONE, so a later showProgress
	 * just makes it visible again.
	 */
	public void hideProgress() {
		if (mProgress != null && mProgress.getVisibility() != View.GONE) {
			mProgress.setVisibility(View.GONE);
			mProgress.invalidate();
		}
	}

	protected void hideSoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = getCurrentFocus();
		if (focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected void onDestroy() {
		addDialog = null;
		imgFooter = null;
		loadFooter = null;
		footerLayout = null;
		runnable = null;
		progressDialog = null;
		dealThread = null;
		handler = null;
		mProgress = null;
		baseContext = null;
		filesDir = null;

		super.onDestroy();
	}

	protected void returnHome() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}

	// 启动登录
	protected void startLogin() {
		// Uses baseContext, so a subclass must have set it first.
		Intent viewIntent = new Intent(baseContext, LoginActivity.class);
		startActivity(viewIntent);
	}

	/**
	 * The answer comes entirely from LoginBusiness.isLogin().
	 */
	protected boolean isLog(File fileDir) {
		return LoginBusiness.isLogin();
	}

	/**
	 * Returns false when baseContext is null or no active network exists, otherwise the active
	 * network's availability.
	 */
	protected boolean netIsAvailuable() {
		if (baseContext != null) {
			ConnectivityManager cm = (ConnectivityManager) baseContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo winfo = cm.getActiveNetworkInfo();
			if (winfo != null) {
				return winfo.isAvailable();

			}
		}
		return false;
	}

	/**
	 * Refreshes the header only when this screen's activity is a BaseGroupActivity and a user is
	 * logged in.
	 */
	protected void childChangeHead() {
		if (activity instanceof BaseGroupActivity) {
			if (activity != null && LoginBusiness.isLogin()) {
				((BaseGroupActivity) activity).setHead();
			}
		}
	}

	/** 加载图片 */
	protected void loadingHead() {
		// Runs on the shared DownConstantCls pool rather than as its own started thread.
		LoadThreadB downloadThread = new LoadThreadB();
		//使用线程池获取图片
		DownConstantCls.THREADPOOL.execute(downloadThread);
	}

	/**
	 * Walks beanList, re-checking it for null on each step because onDestroy-era code may clear
	 * it, and casts every item to BaseModel. One notifyDataSetChanged is posted to the UI thread
	 * after the whole pass.
	 */
	private class LoadThreadB extends Thread {
		public void run() {
			if (beanList != null) {
				boolean flag = false;
				for (int i = 0; (beanList != null && i < beanList.size()); i++) {
					BaseModel tmpHashMap = (BaseModel) beanList.get(i);
					if (tmpHashMap.getBitmap() == null) {
						loadBitmap(tmpHashMap);
						flag = true;
					}
				}
				// Set when any item lacked a bitmap, even if loading it failed.
				if (flag) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (baseAdapter != null)
								baseAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		}
	}

	/**
	 * Delegates to the MyImageLoader singleton and keeps it in loader.
	 */
	protected Bitmap loadBitmap(String urlString) throws IOException {
		loader = MyImageLoader.getInstance();
		Bitmap tmBitmap = loader.loadBitmap(urlString, this);
		return tmBitmap;
	}

	/**
	 * Items marked with err "1" or already holding a bitmap are skipped. An IOException marks the
	 * item "1", so later passes stop retrying it, e.g. a broken URL is tried once and never again.
	 */
	protected void loadBitmap(BaseModel tmpHashMap) {
		if (!tmpHashMap.getErr().equals("1") && tmpHashMap.getBitmap() == null) {
			Bitmap bitmap = null;
			String urlStr = tmpHashMap.getHeadImgUrl();
			try {
				bitmap = loadBitmap(urlStr);
				tmpHashMap.setBitmap(bitmap);

			} catch (IOException e) {
				tmpHashMap.setErr("1");
			}
		}
	}

}
