/*
 * Runs the app's start screen: it shows a one-time notice, asks a server whether a newer package
 * exists, and either downloads and installs it or moves on to auto-login and the next screen.
 * Worker threads do the network and login work and report back only through sendMsg, whose message
 * codes the handler turns into UI steps on the main thread. The flow is getData, then code 99,
 * then either the update dialog or startMain. The update dialog leads to down_file (codes 0, 1, 2
 * or -1) and then startInstall. startMain sends code 88, which opens ZoneMain2. onDestroy clears
 * bRun and the handler so late worker results are dropped.
 */
package com.pelnevio.zone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.database.ContactDataHelperDB;
import com.pelnevio.zone.network.NetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 主页面
 */
public class ZoneHomeMain extends Activity  {
	private AnimationDrawable earthButtonAnimation;

	private MyImageLoader loader;
	/**
	 * Update-check endpoint, read from resources in onCreate; getData skips the check when it is
	 * empty.
	 */
	private String url="";
	private final String appID="JWY_ZONE_ANDROID";
	/**
	 * First holds the raw server reply; once it has been split, holds only the download URL part.
	 */
	private String downAddr=null;
	
	private LinearLayout progress_body=null;
	private TextView text_percent=null;
	private ProgressBar down_pb=null;
	
	/**
	 * Total bytes reported by the server; used as the divisor for the percent shown on message 1.
	 */
	private int fileSize=1;
	private int downLoadFileSize=0;
	/**
	 * Worker for either the download or the login runnable; the cancel button interrupts it.
	 */
	private Thread thread = null;
	private ContactDataHelperDB dbHelp=null;
	/**
	 * Set only after a download completes; startInstall falls back to startMain while it is null.
	 */
	private File installFile=null;
	private Button update_cancel=null;
	
	private final int MAIN_UPDATE_DIALOG = 1099;
	private final int MAIN_TIPS = 1000;
	/** 获取文件存放路径 */
	private File filesDir=null;
	
	private View tipsView;
	private CheckBox remeber_chk=null;
	
	private TableRow ivFocus=null;

	@Override
	protected void onCreate(Bundle instansed) {
		super.onCreate(instansed);
		// 全屏显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.home_layout);

		url=getString(R.string.updateUrl);
		
		filesDir = getFilesDir();
		
		progress_body=(LinearLayout)findViewById(R.id.progress_body);
		text_percent=(TextView)findViewById(R.id.text_percent);
		down_pb=(ProgressBar)findViewById(R.id.down_pb);
		update_cancel=(Button)findViewById(R.id.update_cancel);
		update_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vv) {
				if(thread!=null){
					thread.interrupt();
				}
				progress_body.setVisibility(View.GONE);
				update_cancel.setVisibility(View.GONE);
				startMain();
			}
		});
		ivFocus = (TableRow) findViewById(R.id.imgcc);
		
		//选项对话框
		tipsView= LayoutInflater.from(this).inflate(R.layout.tipsview, null);
		remeber_chk=(CheckBox)tipsView.findViewById(R.id.remeber);
		// A saved row in the tips table means the user ticked the box before, so the notice is
		// skipped and the update check starts at once; any database error shows the notice
		// instead.
		try{
			dbHelp = new ContactDataHelperDB(this);
			dbHelp.openRead();
			Cursor cursor = dbHelp.getfromTips();
			if(cursor!=null&&cursor.getCount()>0) {
				getData();
			} else {
				showDialog(MAIN_TIPS);
			}
		}catch(Exception e){
			showDialog(MAIN_TIPS);
			Log.v("TAG", e.getMessage());
		}finally{
			dbHelp.close();
		}
	
	
	   
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
	}
	
	/**
	 * Server reply split on the separator: [0] download URL, [1] update message, optional [2]
	 * where "false" makes the update skippable.
	 */
	private String[] records=null;
	private Thread dealThread=null;
	/**
	 * Cleared in onDestroy; the check thread and the download loop test it so they stop posting
	 * results after the activity is gone.
	 */
	private boolean bRun=true;
	
	/**
	 * Starts the check thread at most once, since dealThread stays set; posts app ID and version
	 * and always ends with message 99 unless the activity was destroyed.
	 */
	private void getData(){
		if(dealThread==null){
			Runnable runnable=new Runnable(){
				@Override
				public void run() {
					if(url!=null&&!"".equals(url)&&bRun){
						NetHttpPost contactNet=new NetHttpPost();
						contactNet.addNameValuePair("appID", appID);
						contactNet.addNameValuePair("appVersion", getString(R.string.versionName));
						contactNet.setUrl(url);
						if(bRun){
							// Blocking request on the worker thread; a null reply later means no
							// update and leads straight to startMain.
							downAddr=contactNet.doRequest(filesDir,"/jwyzone/dataFiles/assistSyn","update.data",false);
						}
						if(bRun) sendMsg(99);
					}
				}
			};
			
			dealThread=new Thread(runnable);
			dealThread.start();
		}
	}
	
	
	
	/**
	 * Builds the two dialogs by id; the update dialog reads records, so it must only be shown
	 * after message 99 has split the reply.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			
			//系统提示
			case MAIN_TIPS: {
				dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.hintinfo).setTitle(getString(R.string.tips))
					.setView(tipsView).setPositiveButton(R.string.iknown, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Storing type and tips as "1" makes onCreate find a row next time and
							// skip this notice.
							if(remeber_chk.isChecked()){
								try{
									dbHelp = new ContactDataHelperDB(ZoneHomeMain.this);
									dbHelp.openWrite();
									ContentValues cv=new ContentValues();
									cv.put("type", "1");
									cv.put("tips", "1");
									dbHelp.insertTips(cv);
								}catch(Exception e){
									Log.v("TAG", e.getMessage());
								}finally{
									dbHelp.close();
								}
							}
							getData();
						}

					}).create();
				return dialog;
			}
			
			// 版本更新
			case MAIN_UPDATE_DIALOG: {
				AlertDialog.Builder bid = new AlertDialog.Builder(this)
						.setIcon(R.drawable.hintinfo).setTitle(getString(R.string.update))
						.setPositiveButton(R.string.dialog_update, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
										Toast.makeText(ZoneHomeMain.this, getString(R.string.downUpPackage), 200).show();
										progress_body.setVisibility(View.VISIBLE);
										// Only a third part equal to "false" (any case) lets the
										// user cancel a running download; otherwise the update is
										// forced.
										if(records.length>2&&records[2]!=null&&"false".equals(records[2].toLowerCase())){
											update_cancel.setVisibility(View.VISIBLE);
										}
										thread = new Thread(runnable);
										thread.start();
									}
								});
				if(records.length>2&&records[2]!=null&&"false".equals(records[2].toLowerCase())){
					bid.setNegativeButton(R.string.dialog_update_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									startMain();
								}
							});
				}
				dialog = bid.create();
				// Server text may use CRLF line ends; they are changed to LF before being shown.
				records[1]=records[1]==null?"":records[1].replace("\r\n", "\n");
				((AlertDialog) dialog).setMessage(records[1]);
				// Not cancelable, so the user must pick a button and the flow always continues.
				dialog.setCancelable(false);
				return dialog;
			}
			
		}
		return dialog;
	}
	
	/**
	 * Takes a URL as its only parameter and, in onPostExecute, runs the same check and reply split
	 * as getData plus message 99, all in one step on the main thread.
	 */
	private class JudgeUpdate extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String url = null;
			if (params.length != 0) {
				url = params[0];
			}
			return url;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			if(result!=null&&!"".equals(result)){
				NetHttpPost contactNet=new NetHttpPost();
				contactNet.addNameValuePair("appID", appID);
				contactNet.addNameValuePair("appVersion", getString(R.string.versionName));
				contactNet.setUrl(result);
				downAddr=contactNet.doRequest(filesDir,"/jwyzone/dataFiles/assistSyn","update.data",false);
			}
			result=downAddr;
			if(result==null){
				 startMain();
			}else{
				// Same separator and decision as handler case 99.
				records=downAddr.split("--g85w-wls--");
				if(records!=null&&records.length>1){
					downAddr=records[0];
					 showDialog(MAIN_UPDATE_DIALOG);
				}else{
					 startMain();
				}
			}

		}

		@Override
		protected void onCancelled() {
			Toast.makeText(ZoneHomeMain.this, getString(R.string.cancelDown), 200).show();
		}

	}
	
	/**
	 * Download job by default; startMain replaces it with the login job, so the update dialog must
	 * start it before any call to startMain.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			down_file();
		}
	};
	
	/**
	 * Hands the saved package to the system installer and closes this screen; without a file it
	 * continues to login.
	 */
	private void startInstall() {
		if (installFile != null) {
			Intent apkintent = new Intent("android.intent.action.VIEW");
			Uri puri = Uri.fromFile(installFile);
			apkintent.setDataAndType(puri, "application/vnd.android.package-archive");		
			startActivity(apkintent);
			finish();
		} else {
			startMain();
		}
	}
	
	/**
	 * Opens ZoneMain2 and hides the focus row; the caller finishes this activity.
	 */
	private void startMain1() {
		Intent viewIntent = new Intent(this,ZoneMain2.class);
		startActivity(viewIntent);
		
		ivFocus.setVisibility(View.INVISIBLE);
		
	}

	
	/**
	 * Auto-login runs off the main thread because it may load the user's head image over the
	 * network; a failed image load is only logged and login still continues.
	 */
	private void startMain(){
		runnable = new Runnable() {
			@Override
			public void run() {
				new LoginBusiness(ZoneHomeMain.this);
				LoginBusiness.isAutoLogin();
				try {
					if (LoginBusiness.getUser() != null) {
						String urlc = LoginBusiness.getUser().getHeadUrl();
						LoginBusiness.getUser().setBitmap(loadBitmap(urlc));
					}
				} catch (IOException e) {
					Log.w("LoginActivity", "Loading head img failure!");
				}
				// Message 88 moves back to the main thread to read the SIM serial and open the
				// next screen.
				sendMsg(88);
			}
		};
		thread = new Thread(runnable);
		thread.start();
	}

	
	/**
	 * Runs on the main thread and maps each worker code to a UI step; messages sent after
	 * onDestroy never reach it because sendMsg checks for a null handler.
	 */
	private Handler handler =new Handler(){
		//更新进度条
		public void handleMessage(Message msg){
			  if(!Thread.currentThread().isInterrupted()) {
		        	switch(msg.what){
		        	case 99:
		        		if(downAddr==null){
		        			startMain();
		        		}else{
		        			// A reply with no separator yields one part, meaning no update, so the
		        			// app goes straight to login.
		        			records=downAddr.split("--g85w-wls--");
							if(records!=null&&records.length>1){
								downAddr=records[0];
								 showDialog(MAIN_UPDATE_DIALOG);
							}else{
								 startMain();
							}
		        		}
		        		break;
		        	// Download failure: the error text comes from the bundle that sendMsg attaches
		        	// for -1, then the app continues without updating.
		        	case -1:
		        		String error=msg.getData().getString("error");
		        		 Toast.makeText(ZoneHomeMain.this, error, 200).show();
		        		 progress_body.setVisibility(View.GONE);
		        		 update_cancel.setVisibility(View.GONE);
		                 startMain();
		        		break;
		        	case 0:
		        		down_pb.setMax(fileSize);
		        		break;
		        	case 1:
		        		if(down_pb!=null){
			            	down_pb.setProgress(downLoadFileSize);
			            	// Integer percent, e.g. 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
			            	int result=downLoadFileSize * 100 / fileSize;
			            	if(text_percent!=null) text_percent.setText(result+"% ("+downLoadFileSize+"B)");
		        		}
		        		break;
		        	// Download finished; install starts before the progress area is hidden.
		        	case 2:
		        		 down_pb.setProgress(fileSize);
		        		 text_percent.setText("100% ("+fileSize+"B)");
		                 startInstall();
		                 progress_body.setVisibility(View.GONE);
		        		break;
		        	case 88:
		        		// The SIM serial is stored on the login state and on the user only when
		        		// auto-login produced a user.
		        		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		        		String iccid = tm.getSimSerialNumber();
		        		try {
		        			if (LoginBusiness.getUser() != null) {
		        				LoginBusiness.setIcID(iccid);
		        				LoginBusiness.getUser().setMbId(iccid);
			        			}

		        			} catch (Exception e) {
		        			Log.w("LoginActivity", "Loading head img failure!");
		        			}
		        		startMain1();
		        		finish();
		        		
		        		break;
		        	}
			  }
		}
	};
	
	
	/**
	 * Loads through the shared MyImageLoader instance; IOException goes to the caller.
	 */
	private Bitmap loadBitmap(String urlString) throws IOException {
		loader = MyImageLoader.getInstance();
		
		return loader.loadBitmap(urlString, this);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the worker loops; clearing the handler makes any later sendMsg a no-op.
		bRun=false;
		dealThread=null;
		progress_body=null;
		text_percent=null;
		down_pb=null;
		thread=null;
		handler=null;
		runnable=null;
		update_cancel=null;
		loader=null;
		records=null;
		super.onDestroy();
	}
	
	/**
	 * 下载更新包，并通过消息更新进度条
	 * @return 下载的文件，失败时为null
	 */
	public File down_file() {
		// Runs on the worker thread and reports progress through codes 0, 1 and 2, or -1 on
		// failure.
		File file = null;
		// 锁定文件名
		int lidex=downAddr.lastIndexOf("/");
		if(lidex!=-1){
			String dir =null;//下载APP存放位置
			if(ConstCls.OKSDCARD){
				dir="/sdcard/jwyumooz/jwyapp";
				// Splitting the path on "/" gives an empty first part from the leading slash,
				// which is skipped; each remaining part is created in turn if missing.
				String[] dirs = dir.split("/");
				File dirFll=null;
				for(int i=0;dirs!=null&&i<dirs.length;i++){
					if(dirs[i]==null||"".equals(dirs[i])) continue;
					File tmpFile=null;
					if(dirFll==null){
						tmpFile=new File(dirs[i]);
					}else{
						tmpFile=new File(dirFll, dirs[i]);
					}
					dirFll=tmpFile;
					if(!tmpFile.exists()){
						tmpFile.mkdir();
					}
				}
			}else{
				dir=getFilesDir().getAbsolutePath();
			}
			try {
				String fileName=downAddr.substring(lidex+1);
				// Only the file name is URL-encoded, e.g. ".../a/b c.apk" becomes
				// ".../a/b%20c.apk".
				String url=downAddr.substring(0,lidex+1)+Uri.encode(fileName);
				URL myFileUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setConnectTimeout(6000);
				 conn.setRequestProperty("Charset", "utf-8");
				conn.connect();
				InputStream is = conn.getInputStream();
				fileSize = conn.getContentLength();// 根据响应获取文件大小
				// A missing or unknown content length (-1) counts as a failure, which also keeps
				// fileSize non-zero for the percent math.
				if (fileSize <= 0){
					installFile=null;
					sendMsg(-1);
					return null;
				}else{
					if (is == null) {
						installFile=null;
						return null;
	                }else{
	                	//得到文件路径，建立目录和文件的关系。
	                	file = new File(dir+"/"+fileName);
	                	// Each 1 KB chunk is written, added to downLoadFileSize and reported with
	                	// code 1.
	                	FileOutputStream FOS = new FileOutputStream(file);
		   		        byte[] buf = new byte[1024];
		   		     	int numread;
		   		     	downLoadFileSize=0;
						sendMsg(0); 
						while((numread=is.read(buf))!=-1){ 
		            	 FOS.write(buf,0,numread);
		                 downLoadFileSize += numread;
		                 sendMsg(1); 
		                 // Leaves the loop early when the activity is destroyed; the partial file
		                 // is kept, but code 2 is then not sent.
		                 if(!bRun){
		                	 break;
		                 }
		            	}
						FOS.close();
						// Makes the file readable by all apps so the package installer can open it
						// even when it sits in app-private storage.
						file.setReadable(true, false);
						if(bRun) sendMsg(2);
						is.close();
						installFile=file;
	                	return file;
	                }
			     }
			} catch (IOException e) {
				Log.e("tag", "error: " + e.getMessage(), e);
				installFile=null;
				sendMsg(-1);
				file=null;
			}
		}else{
			installFile=null;
			sendMsg(2);
		}
		return file;
	}
	
	   /**
	    * Builds a message with the given code; for -1 it also attaches the download error text
	    * under the key "error".
	    */
	   private void sendMsg(int flag) {
			Message msg = new Message();
			msg.what = flag;
			if(flag==-1){
				Bundle bb=new Bundle();
				bb.putString("error", getString(R.string.downloadMistakes));
				msg.setData(bb);
			}

			if(handler!=null){
		       handler.sendMessage(msg);
				}
		}

}
