/*
 * Keeps the user's download records and runs each download on its own thread; when a download
 * succeeds, the thread tells the server and opens the system installer. The record list and the
 * map of running downloads are static, and each is locked on itself. The handler exists only after
 * getInstance has run once, so until then sendMsg refreshes nothing; after that, each call
 * refreshes the list view given to setListView.
 */
package com.pelnevio.zone.buss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelnevio.zone.database.DownappDataHelperDB;
import com.pelnevio.zone.datamodel.DownBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.network.OnlyDown;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载管理：所有下载任务的列表，每个任务一个线程（OnlyDown），完成后交给安装程序
 */
public class DownThread {

	private static DownThread instance = null;
	private static final ArrayList<DownBean> beanList = new ArrayList<DownBean>();
	/**
	 * Maps an app id to its running download, from downResource until doDownLoad returns;
	 * stopDowning looks it up here.
	 */
	private static final HashMap<String, OnlyDown> downing = new HashMap<String, OnlyDown>();
	private static Handler handler = null;
	private static ListView listView = null;
	private final Context context;

	private DownThread(Context ctx) {
		// The application context, because the worker thread later uses it for the files
		// directory, the database and starting the installer.
		context = ctx.getApplicationContext();
		// Bound to the main looper, so messages sent from worker threads refresh the adapter on
		// the UI thread.
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				//下载进度、完成、出错与暂停时刷新列表
				if (listView != null && listView.getAdapter() instanceof BaseAdapter) {
					((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
			}
		};
	}

	public static synchronized DownThread getInstance(Context ctx) {
		if (instance == null) {
			instance = new DownThread(ctx);
		}
		return instance;
	}

	public void setListView(ListView lv, Activity parent) {
		listView = lv;
	}

	public static ArrayList<DownBean> getBeanList() {
		// Returns the live list, not a copy, so callers should lock on it while iterating.
		return beanList;
	}

	/** 从数据库读取当前用户的下载记录 */
	public void getAll() {
		DownappDataHelperDB db = new DownappDataHelperDB(context);
		db.openRead();
		synchronized (beanList) {
			DownBean.GetListByDBCursor(beanList, db.getAllRecord(LoginBusiness.getUserCode()));
		}
		db.close();
	}

	/** 开始（或继续）下载 */
	public void downResource(final DownBean bean) {
		// Keeps one record per app id, with the latest started first: restarting B in [A, B, C]
		// gives [B, A, C].
		synchronized (beanList) {
			for (int i = 0; i < beanList.size(); i++) {
				if (beanList.get(i).getAppId().equals(bean.getAppId())) {
					beanList.remove(i);
					break;
				}
			}
			beanList.add(0, bean);
		}
		bean.setStatus(DownBean.STATUS_DOWNLOADING);
		final OnlyDown down = new OnlyDown();
		down.setUrl(bean.getUrl());
		down.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
		down.addNameValuePair("softId", bean.getAppId());
		// Registered before the thread starts, so stopDowning can reach it as soon as this method
		// returns.
		synchronized (downing) {
			downing.put(bean.getAppId(), down);
		}
		new Thread() {
			public void run() {
				File file = down.doDownLoad(context.getFilesDir(), bean);
				synchronized (downing) {
					downing.remove(bean.getAppId());
				}
				// For example, com.example.torch.apk gives com.example.torch.
				if (file != null && bean.getStatus() == DownBean.STATUS_DOWNLOAD_OK) {
					// 安装包以其包名命名
					bean.setPgName(file.getName().replace(".apk", ""));
				}
				// Written whatever the outcome, so paused and failed downloads keep their state
				// too.
				DownappDataHelperDB db = new DownappDataHelperDB(context);
				db.openWrite();
				db.updateDb(bean, 1);
				db.close();
				if (file != null && bean.getStatus() == DownBean.STATUS_DOWNLOAD_OK) {
					finished(bean, file);
				}
				sendMsg(0);
			}
		}.start();
	}

	/** 告诉服务器下载完成，并把安装包交给安装程序 */
	private void finished(DownBean bean, File file) {
		if (bean.getUpdatadownloadStateUrl() != null) {
			NewNetHttpPost netPost = new NewNetHttpPost();
			netPost.setUrl(bean.getUpdatadownloadStateUrl());
			netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
			netPost.addNameValuePair("softId", bean.getAppId());
			netPost.doRequest(context.getFilesDir(), ConstCls.JWY_ZONE_DATA_APPDOWN, "downState.data", false);
		}
		file.setReadable(true, false);// the installer reads it from our private files
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed because the context is the application's, not an activity's.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 暂停下载 */
	public static void stopDowning(String appId) {
		OnlyDown down;
		synchronized (downing) {
			down = downing.get(appId);
		}
		// When no download is running for the id, there is nothing to do.
		if (down != null) {
			down.setbDownloading(false);
		}
	}

	public static void setBeanStatus(String appId, int status) {
		synchronized (beanList) {
			for (DownBean bean : beanList) {
				if (bean.getAppId().equals(appId)) {
					bean.setStatus(status);
				}
			}
		}
		sendMsg(0);
	}

	public static void sendMsg(int what) {
		// Before getInstance has run, the handler is null and nothing is refreshed.
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}
}
