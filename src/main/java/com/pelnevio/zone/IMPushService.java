/*
 * Polls a server once a minute for the signed-in user's newest chat message and shows it as a
 * status-bar notification that opens the chat screen. onCreate starts a timer whose task posts the
 * user code and hands the response text to parseResponse. The resulting Chatlogs, or null, goes to
 * showNotification, and null shows nothing. Bound clients reach the running instance through
 * LocalBinder, and onDestroy cancels the timer.
 */
package com.pelnevio.zone;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.Chatlogs;
import com.pelnevio.zone.friend.ChatContentActivity;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class IMPushService extends Service {
	private NotificationManager mNM;
	/**
	 * Notification id for the next message; it rises by one per shown notification so earlier
	 * notifications are not replaced.
	 */
	private int nId = -89953;
	private int old = nId;
	private Timer pushTimer = null;
	private final IBinder mBinder = new LocalBinder();
	private File filesDir = null;
	/** 查询新消息的间隔（毫秒） */
	private final int PUSH_INTERVAL = 60 * 1000;

	@Override
	public void onCreate() {
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The timer runs as a daemon, so its thread does not keep the process alive on its own.
		pushTimer = new Timer(true);
		filesDir = getFilesDir();
		// 定时查询新消息并通知
		pushTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(getString(R.string.msgPushUrl));
				netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				// The network request runs on the timer thread, not the main thread. With delay 0
				// the first poll happens at once, then every PUSH_INTERVAL.
				showNotification(parseResponse(netPost.doRequest(filesDir, "/jwyzone/dataFiles/", "push.data", true)));
			}
		}, 0, PUSH_INTERVAL);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LocalService", "Received start id " + startId + ": " + intent);
		// START_STICKY asks the system to recreate the service after it is killed, which restarts
		// polling through onCreate.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mNM.cancel(nId);
		if (pushTimer != null) {
			pushTimer.cancel();
		}
		pushTimer = null;
		Log.d("pushService", "running");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private Chatlogs parseResponse(String result) {
		Chatlogs chatLogs = null;
		String[] logs = null;
		String[] values = null;
		if ("-11".equals(result)) {
			chatLogs = null;
		} else if ("-22".equals(result)) {
			chatLogs = null;
		} else if ("-33".equals(result)) {
			chatLogs = null;
		} else if ("".equals(result)) {
			chatLogs = null;
		} else {
			// Only the first record before the first "<br>" is used, and its fields are split on
			// the fixed delimiter in order: chat id, user code, nickname, head image URL, content.
			logs = result.split("<br>");
			if (logs == null || logs.length < 1) {
				return null;
			}
			values = logs[0].split("--g85w-wls--");
			// At least six fields are required even though only the first five are read; a shorter
			// record gives no notification.
			if (values == null || values.length <= 5) {
				return null;
			}
			chatLogs = new Chatlogs();
			chatLogs.setChatId(values[0]);
			chatLogs.setUserCode(values[1]);
			chatLogs.setNickname(values[2]);
			chatLogs.setHeadImgUrl(values[3]);
			chatLogs.setChatContent(values[4]);
		}
		return chatLogs;

	}

	private void showNotification(Chatlogs chatlogs) {
		if (chatlogs != null) {
			Notification notification = new Notification(R.drawable.icon,
					chatlogs.getChatContent(), System.currentTimeMillis());
			old = nId;
			Intent intentc = new Intent(this, ChatContentActivity.class);
			intentc.putExtra("headImgUrl", chatlogs.getHeadImgUrl());
			intentc.putExtra("nickName", chatlogs.getNickname());
			intentc.putExtra("address", chatlogs.getwAddress());
			intentc.putExtra("chatNum", chatlogs.getRecordCount());
			intentc.putExtra("userCode", chatlogs.getUserCode());
			intentc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// A distinct request code per notification keeps each PendingIntent separate, so
			// FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification.
			PendingIntent contentIntent = PendingIntent.getActivity(this, old,
					intentc, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(this, chatlogs.getNickname(),
					chatlogs.getChatContent(), contentIntent);

			mNM.notify(old, notification);
			
			nId++;
		}

	}

	public class LocalBinder extends Binder {
		IMPushService getService() {
			return IMPushService.this;
		}
	}
}
