/*
 * Keeps the local download records in step with app installs and removals. onReceive takes the
 * package name from the broadcast data and opens DownappDataHelperDB for writing. On an add it
 * sets the matching record's _status to "2". On a removal it either sets _status back to "1" or
 * deletes the record, depending on whether the downloaded file still exists and the package is
 * still installed. Each branch closes the database at its end.
 */
package com.pelnevio.zone;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.pelnevio.zone.appdownload.JudgeInstall;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.database.DownappDataHelperDB;

import java.io.File;
import java.util.List;

public class InstalledBroadcast extends BroadcastReceiver {

	private DownappDataHelperDB dbHelp = null;

	@Override
	public void onReceive(Context paramContext, Intent paramIntent) {
		// This runs for every broadcast, before the data and the action are checked.
		JudgeInstall.refresh(paramContext);
		String mdata = paramIntent.getDataString();
		PackageManager pm = paramContext.getPackageManager();
		// The installed list is read before any change; only the removal branch uses it, to see
		// whether the package is still present.
		List<PackageInfo> packageList = pm
				.getInstalledPackages(0);
		if (mdata != null) {
			// Drops the scheme: "package:com.example.app" becomes "com.example.app". With no
			// colon, indexOf gives -1 and the whole string is kept.
			mdata = mdata.substring(mdata.indexOf(":") + 1);
			if (Intent.ACTION_PACKAGE_ADDED.equals(paramIntent.getAction())) {
				String userId = LoginBusiness.getUserCode();
				dbHelp = new DownappDataHelperDB(paramContext);
				// An empty user code means no signed-in user. The record is then looked up by
				// package name alone, and a new row with status "2" is inserted instead of
				// updated.
				if (userId.equals("")) {
					dbHelp.openWrite();
					Cursor cur = dbHelp.getBypgName(mdata);
					if(cur != null && cur.moveToFirst()) {
						ContentValues cv = new ContentValues();
						cv.put("_status", "2");
						cv.put("pgName", mdata);
						dbHelp.insertRecord(cv);
					}
					if(dbHelp != null) {
						dbHelp.close();
					}
				} else {
					if(dbHelp == null) {
						dbHelp = new DownappDataHelperDB(paramContext);
					}
					dbHelp.openWrite();
					Cursor cur = dbHelp.getRecordByStatus(
							LoginBusiness.getUserCode(), mdata);
					if(cur != null && cur.moveToFirst()) {
						ContentValues cv = new ContentValues();
						cv.put("_status", "2");
						dbHelp.updataStatus(cv,
								LoginBusiness.getUserCode(), mdata);
					}
					if(dbHelp != null) {
						dbHelp.close();
					}
				}
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(paramIntent
					.getAction())) {
				dbHelp = new DownappDataHelperDB(paramContext);
				dbHelp.openWrite();
				Cursor cur = dbHelp.getRecordByStatus(
						LoginBusiness.getUserCode(), mdata);
				if (cur != null && cur.moveToFirst()) {
					int u = cur.getColumnIndex("_uri");
					String uriStr = cur.getString(u);
					// Only records that store a file path are changed; other records are left
					// untouched.
					if (uriStr != null && !"".equals(uriStr)) {
						boolean f = false;
						for (int i = 0; i < packageList.size(); i++) {
							if (packageList.get(i).packageName.equals(mdata)) {
								f = true;
								break;
							}
						}
						// If the downloaded file is still on storage and the package is no longer
						// installed, the record goes back to status "1" instead of being deleted.
						if (new File(uriStr).exists() && !f) {
							ContentValues cv = new ContentValues();
							cv.put("_status", "1");
							
							dbHelp.updataStatus(cv,
									LoginBusiness.getUserCode(), mdata);
						} else if (!LoginBusiness.getUserCode().equals("")) {
							try {
								dbHelp.deleteByPgNameandStatus(mdata,
										LoginBusiness.getUserCode(), "2");
							} catch (SQLException e) {
								Log.v("tag", "Message:" + e.getMessage());
							}
						} else {
							dbHelp.deleteBypgName(mdata);
						}
					}
				}
				if(dbHelp != null) {
					dbHelp.close();
				}
			}
		}
	}

}
