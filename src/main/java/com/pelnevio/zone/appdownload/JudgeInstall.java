/*
 * Re-marks the shared download list against the packages now installed on the device. A bean whose
 * package is installed becomes install-ok, and one marked install-ok whose package has gone falls
 * back to download-ok. It then calls DownThread.sendMsg(0).
 */
package com.pelnevio.zone.appdownload;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.pelnevio.zone.buss.DownThread;
import com.pelnevio.zone.datamodel.DownBean;

import java.util.HashSet;

/**
 * 判断下载的应用是否已安装
 */
public class JudgeInstall {

	/** 安装或卸载应用后，更新下载列表中各应用的状态 */
	public static void refresh(Context ctx) {
		HashSet<String> installed = new HashSet<String>();
		for (PackageInfo info : ctx.getPackageManager().getInstalledPackages(0)) {
			installed.add(info.packageName);
		}
		// Holds the list's monitor for the whole pass, so other code that synchronizes on the same
		// list waits until every bean is re-marked.
		synchronized (DownThread.getBeanList()) {
			for (DownBean bean : DownThread.getBeanList()) {
				if (installed.contains(bean.getPgName())) {
					bean.setStatus(DownBean.STATUS_INSERT_OK);
				} else if (bean.getStatus() == DownBean.STATUS_INSERT_OK) {
					bean.setStatus(DownBean.STATUS_DOWNLOAD_OK);
				}
			}
		}
		DownThread.sendMsg(0);
	}
}
