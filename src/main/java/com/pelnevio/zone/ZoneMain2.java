/*
 * Hosts a five-tab main screen and runs the app's startup background work. Each tab is a separate
 * activity, switched through a row of image buttons, and the Friend and LBS tabs open only for a
 * logged-in user. On creation it restores the selected tab and user, reads the SIM serial when
 * nobody is logged in, starts a thread that polls for a location and posts it to the server once,
 * and binds the push service. The options menu logs the user out or exits, and both paths run a
 * server logout on a new thread. onDestroy releases these resources and can end the process.
 */
package com.pelnevio.zone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.pelnevio.location.MyLocationManager;
import com.pelnevio.zone.activity.AboutOurActivity;
import com.pelnevio.zone.activity.FeedbackActivity;
import com.pelnevio.zone.activity.PublishMessage;
import com.pelnevio.zone.appdownload.BaseRecommentActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.SerialPerson;
import com.pelnevio.zone.friend.BasefriendActivity;
import com.pelnevio.zone.latest.LatestCenterActivity;
import com.pelnevio.zone.lbsModule.BaseLBS;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.personalcenter.SpaceCenter;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;

public class ZoneMain2 extends TabActivity {
	/**
	 * Static handle to the running instance, set in onCreate and cleared in onDestroy; the login
	 * dialog and the location runnable read it, so it is null outside that window.
	 */
	public static Context		context				= null;
	private TabHost				tab_host;
	private final String		TAG1				= "NEW_Latest";
	private final String		TAG2				= "SPACE";
	private final String		TAG3				= "FRIEND";
	private final String		TAG4				= "LBS";
	private final String		TAG5				= "Appdown";
	/**
	 * Tag of the tab currently shown, updated by setCurrentTab and saved across recreation; TAG1
	 * is the default when nothing was saved.
	 */
	private String				TAG					= TAG1;

	/**
	 * Bundle keys for the selected tab tag and the serialized user.
	 */
	private final String		TAG_INS				= "selected_tag";
	private final String		TAG_OBJ				= "personSerial";

	private ImageView			latestBtn;
	private ImageView			spaceBtn;
	private ImageView			friendBtn;
	private ImageView			lbsBtn;
	private ImageView			appdownBtn;
	/** 获取地址的轮询间隔（毫秒） */
	private final int			INTERNAL_FETCH_ADDR	= 3 * 1000;

	private File				filesDir;
	/** 登录的dialog */
	private final int			ISLOGIN_DIALOG		= 1005;

	private ImageView			imgView				= null;

	private MyLocationManager	mloc				= null;
	/**
	 * Holds the location thread so onDestroy can interrupt it; exitLog replaces it with a logout
	 * thread and then sets it to null.
	 */
	private Thread				ttAddr				= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout can only be set
		// after the content exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tabmain);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);

		imgView = (ImageView) findViewById(R.id.dophoto);
		imgView.setVisibility(View.VISIBLE);
		imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZoneMain2.this, PublishMessage.class);
				startActivity(intent);
			}
		});

		filesDir = getFilesDir();
		context = this;
		tab_host = getTabHost();

		// Tabs must be registered before any button click, because setCurrentTabByTag looks the
		// tag up in the TabHost.
		addTab();

		latestBtn = (ImageView) findViewById(R.id.latest_btn);
		latestBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setCurrentTab(TAG1);
			}
		});

		spaceBtn = (ImageView) findViewById(R.id.space_btn);
		spaceBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setCurrentTab(TAG2);
			}
		});

		friendBtn = (ImageView) findViewById(R.id.friend_btn);
		friendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a login, the click shows the login dialog and the tab does not change.
				if (!isLog(filesDir)) {
					showDialog(ISLOGIN_DIALOG);
				} else {
					setCurrentTab(TAG3);
				}
			}
		});

		lbsBtn = (ImageView) findViewById(R.id.lbs_btn);
		lbsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isLog(filesDir)) {
					showDialog(ISLOGIN_DIALOG);
				} else {
					setCurrentTab(TAG4);
				}
			}
		});

		appdownBtn = (ImageView) findViewById(R.id.appdown_btn);
		appdownBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentTab(TAG5);
			}
		});

		// The saved tag is restored first, then the saved user, so the login check in performClick
		// below sees the restored user when the saved tab is Friend or LBS.
		if (savedInstanceState != null && savedInstanceState.containsKey(TAG_INS)) {
			TAG = savedInstanceState.getString(TAG_INS);
			// 如果保存的状态中有序列化的对象，则恢复用户的信息
			SerialPerson serialPerson = null;
			if ((serialPerson = (SerialPerson) savedInstanceState.getSerializable(TAG_OBJ)) != null) {
				// 将序列化的对象赋值全局变量中
				LoginBusiness.setUser(serialPerson.toPerson());
			}
		}
		fetchSerialNumber();
		// Selects the tab through its button, so the login check and icon updates run exactly as
		// for a user tap.
		performClick(TAG);

		// 进行位置信息的获取，将最后的位置信息记录并发送到服务端
		mloc = MyLocationManager.getInstance(this.getApplicationContext(), true);
		// 触发位置信息的获取
		mloc.startLocationReceiving();
		// Runs the location loop in the runnable field; mloc must already be set, because the loop
		// reads it without a null check.
		ttAddr = new Thread(runnable);
		ttAddr.start();
		// 绑定新消息推送服务
		mIsBound = bindService(new Intent(this, IMPushService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the selected tag, plus the user as a SerialPerson only when one is logged in;
		// onCreate restores both.
		outState.putString(TAG_INS, TAG);

		if (LoginBusiness.getUser() != null) {
			outState.putSerializable(TAG_OBJ, LoginBusiness.getUser().toSerialPerson());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Maps a tag to its button and clicks it; any tag not matched, including TAG1 or null, falls
	 * back to the Latest button.
	 */
	private void performClick(String tg) {
		if (TAG2.equals(tg)) {
			spaceBtn.performClick();
		} else if (TAG3.equals(tg)) {
			friendBtn.performClick();
		} else if (TAG4.equals(tg)) {
			lbsBtn.performClick();
		} else if (TAG5.equals(tg)) {
			appdownBtn.performClick();
		} else {
			latestBtn.performClick();
		}
	}

	/**
	 * Each tab is added only when its activity resolves in this package, so a missing activity
	 * gives no tab; its tag then matches nothing in setCurrentTabByTag.
	 */
	private void addTab() {
		/* 添加最新 */
		Intent spaceIntent = new Intent(this, LatestCenterActivity.class);
		if (existIntent(spaceIntent)) {
			TabHost.TabSpec spec1 = tab_host.newTabSpec(TAG1);
			spec1.setIndicator("latest"); // iTEM显示的内容
			spec1.setContent(spaceIntent);
			tab_host.addTab(spec1);
		}
		/* 添加个人中心 */
		Intent latestIntne = new Intent(this, SpaceCenter.class);
		if (existIntent(latestIntne)) {
			TabHost.TabSpec spec1 = tab_host.newTabSpec(TAG2);
			spec1.setIndicator(this.getString(R.string.perpsonalCenter)); // iTEM显示的内容
			spec1.setContent(latestIntne);
			tab_host.addTab(spec1);
		}
		/* 添加圈主 */
		Intent friendIntent = new Intent(this, BasefriendActivity.class);
		if (existIntent(friendIntent)) {
			TabHost.TabSpec spec1 = tab_host.newTabSpec(TAG3);
			spec1.setIndicator(this.getString(R.string.circle));
			spec1.setContent(friendIntent);
			tab_host.addTab(spec1);
		}

		/* 添加Lbs */
		Intent lbsIntent = new Intent(this, BaseLBS.class);

		if (existIntent(lbsIntent)) {
			TabHost.TabSpec spec1 = tab_host.newTabSpec(TAG4);
			spec1.setIndicator(this.getString(R.string.downloadApp));
			spec1.setContent(lbsIntent);
			tab_host.addTab(spec1);
		}
		/* 应用推荐 */
		Intent buildIntent = new Intent(this, BaseRecommentActivity.class);

		if (existIntent(buildIntent)) {
			TabHost.TabSpec spec1 = tab_host.newTabSpec(TAG5);
			spec1.setIndicator(this.getString(R.string.downloadApp));
			spec1.setContent(buildIntent);
			tab_host.addTab(spec1);
		}
	}

	/** 判断是否已经登录 */
	protected boolean isLog(File fileDir) {
		// The result comes only from LoginBusiness.isLogin(); the directory argument is not read.
		return LoginBusiness.isLogin();
	}

	/**
	 * Builds only the login prompt; any other id returns null. The Yes button opens LoginActivity
	 * with request code 11, and No just closes the dialog.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case ISLOGIN_DIALOG:
				dialog = new AlertDialog.Builder(ZoneMain2.context).setIcon(R.drawable.hintinfo).setTitle(getString(R.string.loginTest))
						// 设置按钮1
						.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(ZoneMain2.context, LoginActivity.class);
								startActivityForResult(intent, 11);
							}
						}).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				((AlertDialog) dialog).setMessage(getString(R.string.loginTip));
				break;
		}
		return dialog;
	}

	/**
	 * Clears the static context and view fields, unbinds the push service if bound, and stops the
	 * location thread and manager before the superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		context = null;
		tab_host = null;
		spaceBtn = null;
		latestBtn = null;
		appdownBtn = null;
		lbsBtn = null;
		if (mIsBound) {
			unbindService(mConnection);
		}
		mConnection = null;
		if (ttAddr != null) {
			try {
				// The interrupt alone may not end the loop, since the loop's sleep catch swallows
				// it, so the stop flag set next ends the loop at its next check.
				ttAddr.interrupt();
			} catch (Exception e) {

			}
		}
		stop = true;
		runnable = null;
		if (mloc != null) {
			mloc.forceStopReceiving();
			// Resets the location manager singleton, so the next getInstance call in onCreate
			// builds a fresh one.
			MyLocationManager.reset();
		}
		super.onDestroy();
		// isCancel is set only by the Exit menu item, so only that path kills the process after
		// teardown.
		if (isCancel) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/** 切换界面 */
	private void setCurrentTab(String tag) {
		/* 设置当前现实的界面 */

		TAG = tag;

		// Switches the TabHost content first, then restyles the buttons to match.
		tab_host.setCurrentTabByTag(tag);

		// For each known tag, the selected button gets its highlighted image and the pressed
		// background; the other four get their plain image and no background. An unknown tag
		// changes no button images.
		if (TAG1.equals(tag)) /* 最新 */
		{
			latestBtn.setImageResource(R.drawable.private_latest_c);
			appdownBtn.setImageResource(R.drawable.app_down);
			lbsBtn.setImageResource(R.drawable.ico_lbs);
			spaceBtn.setImageResource(R.drawable.personal_center);
			friendBtn.setImageResource(R.drawable.ico_friend);
			latestBtn.setBackgroundResource(R.drawable.main_pressed);
			appdownBtn.setBackgroundDrawable(null);
			lbsBtn.setBackgroundDrawable(null);
			spaceBtn.setBackgroundDrawable(null);
			friendBtn.setBackgroundDrawable(null);
		} else if (TAG2.equals(tag)) /* 个人空间 */
		{
			latestBtn.setImageResource(R.drawable.private_latest);
			appdownBtn.setImageResource(R.drawable.app_down);
			lbsBtn.setImageResource(R.drawable.ico_lbs);
			spaceBtn.setImageResource(R.drawable.personal_center_c);
			friendBtn.setImageResource(R.drawable.ico_friend);
			spaceBtn.setBackgroundResource(R.drawable.main_pressed);
			appdownBtn.setBackgroundDrawable(null);
			lbsBtn.setBackgroundDrawable(null);
			latestBtn.setBackgroundDrawable(null);
			friendBtn.setBackgroundDrawable(null);
		} else if (TAG3.equals(tag)) /* 圈主 */
		{
			latestBtn.setImageResource(R.drawable.private_latest);
			appdownBtn.setImageResource(R.drawable.app_down);
			lbsBtn.setImageResource(R.drawable.ico_lbs);
			spaceBtn.setImageResource(R.drawable.personal_center);
			friendBtn.setImageResource(R.drawable.ico_friend_c);
			friendBtn.setBackgroundResource(R.drawable.main_pressed);
			spaceBtn.setBackgroundDrawable(null);
			latestBtn.setBackgroundDrawable(null);
			lbsBtn.setBackgroundDrawable(null);
			appdownBtn.setBackgroundDrawable(null);
		} else if (TAG4.equals(tag)) /* lbs */
		{
			latestBtn.setImageResource(R.drawable.private_latest);
			appdownBtn.setImageResource(R.drawable.app_down);
			lbsBtn.setImageResource(R.drawable.ico_lbs_c);
			spaceBtn.setImageResource(R.drawable.personal_center);
			friendBtn.setImageResource(R.drawable.ico_friend);
			spaceBtn.setBackgroundDrawable(null);
			latestBtn.setBackgroundDrawable(null);
			appdownBtn.setBackgroundDrawable(null);
			lbsBtn.setBackgroundResource(R.drawable.main_pressed);
			friendBtn.setBackgroundDrawable(null);
		} else if (TAG5.equals(tag)) /* 应用推荐 */
		{
			latestBtn.setImageResource(R.drawable.private_latest);
			appdownBtn.setImageResource(R.drawable.app_down_c);
			lbsBtn.setImageResource(R.drawable.ico_lbs);
			spaceBtn.setImageResource(R.drawable.personal_center);
			friendBtn.setImageResource(R.drawable.ico_friend);
			spaceBtn.setBackgroundDrawable(null);
			latestBtn.setBackgroundDrawable(null);
			appdownBtn.setBackgroundResource(R.drawable.main_pressed);
			lbsBtn.setBackgroundDrawable(null);
			friendBtn.setBackgroundDrawable(null);
		}
	}

	/**
	 * The logout item's title reflects the login state when the menu is created: the logout text
	 * when logged in, otherwise the login text.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);

		// 如果已经登录
		if (LoginBusiness.isLogin()) {
			menu.findItem(R.id.menu_logout).setTitle(R.string.register_out);
		} else {
			menu.findItem(R.id.menu_logout).setTitle(R.string.alert_login_txt);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Starts the server logout on a new thread and then calls LoginBusiness.reset(), so the user
	 * is cleared asynchronously, after the request returns.
	 */
	private void exitLog() {
		runnable = null;
		// Overwrites the runnable field, so after a logout that field no longer holds the location
		// loop.
		runnable = new Runnable() {
			public void run() {
				// 向服务器请求退出登录
				NewNetHttpPost newNetPost = new NewNetHttpPost();
				newNetPost.setUrl(getString(R.string.logoutUrl));
				newNetPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				newNetPost.doRequest(filesDir, "/jwyzone/dataFiles/", "temp.data", false);
				Log.e("ZoneMain2", "logout");
				LoginBusiness.reset();
			}
		};
		ttAddr = new Thread(runnable);
		ttAddr.start();
		// The reference is dropped right after start, so onDestroy has no handle to interrupt the
		// logout thread.
		ttAddr = null;
	}

	/**
	 * Returns true for every item, handled or not.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;

		// 当该按钮设置为注销时，注销之后需要重新登录
		switch (item.getItemId()) {
			// Logout finishes this screen and opens LoginActivity with needStart set to YES; it
			// does not set isCancel, so the process stays alive.
			case R.id.menu_logout:
				// 向服务器请求退出登录
				exitLog();

				// 到登陆界面去登陆
				finish();
				Intent logIntent = new Intent(this, LoginActivity.class);
				logIntent.putExtra("needStart", "YES");
				startActivity(logIntent);
				break;
			// Exit sets isCancel before finish(), so onDestroy kills the process after its
			// cleanup.
			case R.id.menu_exit:
				isCancel = true;
				exitLog();
				finish();
				break;
			case R.id.menu_feedback:
				Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
				startActivity(feedbackIntent);
				break;
			case R.id.menu_about:
				Intent aboutIntent = new Intent(this, AboutOurActivity.class);
				startActivity(aboutIntent);
				break;
			// Opens the SMS composer with a body made of the quoted app name, the review text and,
			// on a new line, the net address string.
			case R.id.menu_recomment:
				// 发送一条短信
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setType("vnd.android-dir/mms-sms");

				StringBuffer message = new StringBuffer("");

				message.append("'" + this.getString(R.string.app_name) + "'" + this.getString(R.string.appReview));
				message.append("\n" + this.getString(R.string.netaddr));
				it.putExtra("sms_body", message.toString());
				this.startActivity(it);
				break;
		}

		return flag;
	}

	/**
	 * True when the package manager can resolve an activity for the intent with no flags.
	 */
	private boolean existIntent(Intent intent) {
		return this.getPackageManager().resolveActivity(intent, 0) != null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// A first Back press, with no repeat, is passed to the superclass as a new HOME key-down
		// event; repeated Back events and all other keys pass through unchanged.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME);
			flag = super.onKeyDown(KeyEvent.KEYCODE_HOME, event);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/** 获取用户的序列号 */
	private void fetchSerialNumber() {
		// 如果没有登录，则获取用户ICCID码
		if (LoginBusiness.getUser() == null) {
			// Runs only when no user is set; the SIM serial from TelephonyManager is handed to
			// LoginBusiness and can be null, for example when no SIM is present.
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); // 取出ICCID
			String iccid = tm.getSimSerialNumber();
			LoginBusiness.setIcID(iccid);
		}
	}

	/** 已经停止获取此地址 */
	private boolean		stop	= false;
	/**
	 * Set from bindService's result so onDestroy unbinds only a connection that was actually made.
	 */
	private boolean		mIsBound	= false;
	private IMPushService mBoundService;

	/**
	 * Location loop run once on ttAddr: it records the screen size, checks the login, then polls
	 * for a location up to 20 times, 3 seconds apart.
	 */
	protected Runnable		runnable	= new Runnable() {
											// Attempt counter, kept in this runnable instance and
											// counted up only on failed attempts.
											int	qq	= 0;

											public void run() {
												// 取得屏幕宽度和高度
												WindowManager wm = getWindowManager();
												// Screen size is stored in ConstCls statics for use
												// by other classes.
												ConstCls.SRCWIDTH = wm.getDefaultDisplay().getWidth();
												ConstCls.SRCHEIGHT = wm.getDefaultDisplay().getHeight();

												LoginBusiness.isLogin(ZoneMain2.context);

												// 最多尝试20次
												while (!stop && !Thread.interrupted()) {
													if (qq >= 20) {
														break;
													}

													Location lc = mloc.getCurrentLocation();
													// 超过10次仍未获取到位置，则改用基站定位
													if (qq > 9 && lc == null) {
														lc = mloc.getCurrentLocationCell();
													}
													// 未获取到位置，等待后重试
													if (lc == null) {
														Log.w("GPS_FETCH", "num:" + qq);
														qq++;
														try {
															// The catch clears the thread's interrupt flag, so
															// the next loop check relies on stop.
															Thread.sleep(INTERNAL_FETCH_ADDR);
														} catch (InterruptedException e) {
															Log.e("stop T error", "stop the GPS thread error!");
														}
														continue;
													}

													// Coordinates are stored in LoginBusiness statics
													// before the post, so they are kept even if the
													// request fails.
													double la = lc.getLatitude();
													double lo = lc.getLongitude();
													LoginBusiness.logLatitude = la;
													LoginBusiness.logLongitude = lo;

													// 把数据发送到服务端
													NewNetHttpPost newNetPost = new NewNetHttpPost();
													newNetPost.setUrl(getString(R.string.updateUserAddr));
													newNetPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
													newNetPost.addNameValuePair("longitude", lo + "");
													newNetPost.addNameValuePair("latitude", la + "");
													// 更新user对象中的地址
													String addr = MyLocationManager.geocodeAddr(lc, true);
													if (addr != null && !"".equals(addr)) {
														if (LoginBusiness.getUser() != null) {
															LoginBusiness.getUser().setwAddress(addr);
														}
													}
													newNetPost.addNameValuePair("address", addr);
													newNetPost.doRequest(filesDir, "/jwyzone/dataFiles/", "temp.data", false);
													// After one successful post, location updates are
													// stopped and the loop exits, so the position is
													// sent at most once per run.
													mloc.stopLocationReceiving(true);
													break;
												}
											}
										};
	/** 判断程序是否退出控制 */
	private boolean			isCancel	= false;

	// mConnection 绑定服务组件
	private ServiceConnection	mConnection	= new ServiceConnection() {
												// Keeps the service instance from the local binder;
												// a disconnect clears it and shows a short toast.
												public void onServiceConnected(ComponentName className, IBinder service) {
													mBoundService = ((IMPushService.LocalBinder) service).getService();
												}

												public void onServiceDisconnected(ComponentName className) {
													mBoundService = null;
													Toast.makeText(ZoneMain2.this, "dis_bound", Toast.LENGTH_SHORT).show();
												}
											};

}
