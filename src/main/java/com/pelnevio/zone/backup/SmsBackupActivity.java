/*
 * Backs up the phone's received and sent text messages to a server, sending only messages newer
 * than the last backup. On creation it counts the local messages and, in a background task, asks
 * the server how many it already holds, showing both counts in one text view. Confirming the
 * backup dialog starts a worker thread that reads the newer messages, wraps them in an XML string
 * and uploads it. The reply is left in the shared result field, and a numeric code goes back to
 * the handler, which then updates the dialog, the toast and the counts. The time of the newest
 * uploaded message is kept per user in a properties file.
 */
package com.pelnevio.zone.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.ZoneMain2;
import com.pelnevio.zone.activity.BaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.SmsModel;
import com.pelnevio.zone.network.HttpFileUpload;
import com.pelnevio.zone.network.NetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

public class SmsBackupActivity extends BaseActivity {
	private Button sbtnBackup;//备份手机短信
	private TextView tv1;
	private FetchSmsCount fetchSmsCountTask;
	/**
	 * The per-user file name is the user code followed by this value, so user code u1 gives
	 * u1dateMAX.tmp in the app's files directory.
	 */
	private static String PROP_FILE = "dateMAX.tmp"; 
	private static String PROP_MAXTAG = "maxdate";
	/**
	 * Static, so it outlives the activity. fetchSms resets it to 0 and then loads it from the file
	 * or the server before each query, where it is the lower bound of the date filter.
	 */
	private static long MAXDATE = 0;        //最大的短信日期时间
	private String suploadUrl="";       //短信上传地址
	private String smsUrl="";           //服务器获取地址
	
	private final int SMS_BACKUP_DIALOG=1008;    //备份短信
	private final int DIALOG_RESPONSE=1018;      //服务器响应结果提示
	private final int ISLOGIN_DIALOG = 1005;     //登陆提示
	
	/**
	 * Raised by processResults while reading rows. It is copied into MAXDATE only after an upload
	 * whose reply is neither empty, 0 nor -1. It is never lowered while this activity lives.
	 */
	private long current_max=0;                  //记录[当前]读取到的最大的短信时间
	/**
	 * Shared by the count task and the upload thread: both write the server reply here, and the
	 * handler reads it for code 110.
	 */
	private String result="";                    //保存交易结果
	private File fileDir = null;				 //获取文件附件根路径
	private int smsTotal;        //手机短信总数
	/**
	 * Starts at 0, is set from the server count, and then grows by each successful upload's reply:
	 * 40 plus a reply of 5 shows 45.
	 */
	private int smsNetCount=0;   //记录短信服务器的短信数量  
	@SuppressWarnings("unused")
	private int sentCount;       //记录发送的短信数量
	@SuppressWarnings("unused")
	private int receivedCount;   //记录收到的短信数量
	private Button btnViewSms;   //查看备份短信
	/**
	 * Message text for the response dialog, set just before that dialog is rebuilt.
	 */
	private String response="";
	private int reqCode = 0;
	
	/**
	 * 创建Activity
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is created first so it exists before any worker can report back.
		createHandle();
	
		suploadUrl = getString(R.string.smsUploadUrl);
		smsUrl = getString(R.string.smsGetUrl);
	
		
		activity = this.getParent();
		baseContext = ZoneMain2.context;
		setContentView(R.layout.sms_backup_main);
		//获取短信总数
		fetchTotal();
		sbtnBackup   = (Button)findViewById(R.id.btn_sms_backup);
		btnViewSms = (Button)findViewById(R.id.btn_sms_view);
		tv1 = (TextView)findViewById(R.id.tv1);
		//设置内容
		tv1.setText(getString(R.string.sms)+smsTotal+getString(R.string.bar) +getString(R.string.netsms)+smsNetCount+getString(R.string.bar));
		fileDir = getFilesDir();
		filesDir=fileDir;
		sbtnBackup.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Both buttons check login at click time and show the login prompt instead when
				// that check fails.
				if(isLog(fileDir)){
					childChangeHead();
					showDialog(SMS_BACKUP_DIALOG);
				}else{
					showDialog(ISLOGIN_DIALOG);
				}
			}
		});
		btnViewSms.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(isLog(fileDir)){
					childChangeHead();
					Intent it = new Intent(SmsBackupActivity.this,SmsBackupViewActivity.class);
					startActivity(it);
				}else{
					showDialog(ISLOGIN_DIALOG);
				}
			}
		});
		// Started after the views are bound, because its onPostExecute writes to tv1.
		fetchSmsCountTask = new FetchSmsCount();
		fetchSmsCountTask.execute("");
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog commaDialog = null;
		// Every dialog is built on baseContext, taken from ZoneMain2, rather than on this
		// activity.
		switch(id){
		case SMS_BACKUP_DIALOG:
			commaDialog = new AlertDialog.Builder(baseContext)
			.setIcon(R.drawable.hintinfo)// 设置图标
			.setTitle(getString(R.string.backupsms))// 标题
			.setPositiveButton(getString(R.string.backupsmsNow), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					progressDialog = new ProgressDialog(baseContext);
					progressDialog.setIndeterminate(false);
					progressDialog.setMessage(getString(R.string.reg_wait));
					progressDialog.setCancelable(false);
					progressDialog.show();

					// The database read and the network upload run off the UI thread. The progress
					// dialog cannot be cancelled, so it stays up until the handler dismisses it.
					runnable = new Runnable() {
						public void run() {
							//上传数据
							HttpFileUpload upload = new HttpFileUpload(suploadUrl);
							upload.addParam(ConstCls.USERCODE, LoginBusiness.getUserCode());//添加用户编号
							//这里写临时上传的文件内容
							upload.setFileName("smsTxt.xml");
							
							// An empty string means no newer messages were found, so nothing is
							// sent and code 220 is reported.
							String smsXml = fetchSms();
							if("".equals(smsXml)){
								sendMsg(220);
							}else{
								try {
									result = upload.uploadString(smsXml);
									
									// A reply of 0 or -1 keeps the old saved time, so the same
									// messages are offered again next time. Any other non-empty
									// reply moves the saved time to the newest message just read.
									if(result!=null && !"".equals(result) && !"0".equals(result)){
										if(!"-1".equals(result)){//返回-1时不更新最后一个日期
											//短信服务器[临时]最后一条短信的时间.
											MAXDATE = current_max;	
											//记录最大的短信日期时间
											Properties prop = new Properties();
											prop.setProperty(PROP_MAXTAG, MAXDATE+"");
											prop.store(new FileOutputStream(new File(fileDir,LoginBusiness.getUserCode()+PROP_FILE)), "");
										}	
									}
								} catch (FileNotFoundException e) {
									Log.d(SmsBackupActivity.class.getName(), "File not found.");
								} catch (IOException e) {
									Log.d(SmsBackupActivity.class.getName(), "read/write file error.");
								}
								// Reported after success and after caught I/O errors alike; the
								// handler decides what to show from result.
								sendMsg(110);
							}	
						}
					};
					dealThread = new Thread(runnable);
					dealThread.start();
				}
			}).setNegativeButton(getString(R.string.backupsmsNext),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// 单击事件没有动作
						}
					}).create();// 创建
			commaDialog.setMessage(getString(R.string.backupsmsexplain));
			break;
		case ISLOGIN_DIALOG:
			commaDialog = new AlertDialog.Builder(baseContext)
			.setIcon(R.drawable.hintinfo)// 设置图标
			.setTitle(getString(R.string.loginTest))// 标题
			.setPositiveButton(R.string.dialog_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							Intent login = new Intent(baseContext,LoginActivity.class);
							startActivity(login);
							
						}
					}).setNegativeButton(R.string.dialog_no,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			commaDialog.setMessage(getString(R.string.loginTip));
			break;
		// Its message is fixed when the dialog is built, which is why the handler removes it
		// before showing it again.
		case DIALOG_RESPONSE:
			commaDialog = new AlertDialog.Builder(baseContext)
			.setIcon(R.drawable.hintinfo)// 设置图标
			.setTitle(getString(R.string.information))// 标题
			.setPositiveButton(getString(R.string.dialog_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

						}
					}).create();
			commaDialog.setMessage(response);
			break;
		}
		return commaDialog;
	}
	/**
	 * 获取短信总数
	 */
	@SuppressWarnings("deprecation")
	private void fetchTotal(){
		// Only types 1 and 2 are selected, so other message types are left out of the total.
		String[] reqCols = new String[]{"_id","type"};
		Cursor myCursor = managedQuery(Uri.parse("content://sms/"), reqCols, "(type=1 or type=2)", null ,"date desc");
		smsTotal=0;
		sentCount=0;
		receivedCount=0;
		// With no rows, all three counts stay 0.
		if(myCursor.moveToFirst()){
			smsTotal = myCursor.getCount();
			String type ="";
			do{
				type = myCursor.getString(1);//获取短信的类型,"1"--收到的短信,"2",发送的短信
				if("1".equals(type)){
					receivedCount++;
				}else if("2".equals(type)){
					sentCount++;
				}
			}while(myCursor.moveToNext());
		}
		myCursor.close();
		
	}
	
	/**
	 * 读取短信,返回xml字符串
	 */
	private String fetchSms(){
		// 获取上次上传数据的最大时间，下次进来进行时间以上数据的上传，实现增量上传
		//数据格式：maxdate=11111
		MAXDATE = 0;//没有保存的日期时全部上传
		// A missing file is caught by the inner try, so the code goes on to ask the server
		// instead.
		Properties prop = new Properties();
		try {			
			try {
				prop.load(new FileInputStream(new File(fileDir,LoginBusiness.getUserCode()+PROP_FILE)));	
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			String maxDateStr = prop.getProperty(PROP_MAXTAG);
			// The server is asked only when no local time is saved. Its reply is used unless it is
			// empty, 0 or -1, in which case MAXDATE stays 0 and every message is selected.
			if(maxDateStr ==null || "".equals(maxDateStr)){//无数据
				//请求最大的短信时间
				NetHttpPost contactNet1 = new NetHttpPost();
				contactNet1.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				contactNet1.addNameValuePair("DataType", "3");
				contactNet1.setUrl(smsUrl);
				String maxDateRemote = contactNet1.doRequest(filesDir,"/jwyzone/dataFiles/assistSyn", "smsBackupMax.date", false);
				if(maxDateRemote !=null && !"".equals(maxDateRemote) && !"-1".equals(maxDateRemote) && !"0".equals(maxDateRemote)){//读取最大的短信日期
					MAXDATE = Long.parseLong(maxDateRemote);
				}
			}else{
				MAXDATE = Long.parseLong(maxDateStr);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		String[] reqCols = new String[]{"_id","address","person","body","date","type"};
		StringBuilder smsXml = new StringBuilder("");
		try {
			// Only messages strictly newer than MAXDATE are selected, newest first: a saved time
			// of 1000 selects dates from 1001 on.
			Cursor myCursor = managedQuery(Uri.parse("content://sms/"), reqCols, "(type=1 or type=2) and date>"+MAXDATE, null ,"date desc");
			ArrayList<SmsModel> list = processResults(myCursor);
			// A null list, from a query with no rows, leaves the builder empty, and the caller
			// takes that as nothing to back up.
			if(list != null){
				int index = 0;
				//添加头部
				smsXml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");
				
				for(SmsModel sm:list){
					// A line break goes only before items whose index is from 1 to size-2. With
					// three messages, one break is added before the second item; with two, none.
					if(index > 0 && list.size() >1 && index < list.size()-1){
						smsXml.append("\n");
					}
					smsXml.append(sm.toString());
					index++;
				}
				//添加尾部
				smsXml.append("</root>");
			}
			myCursor.close();
		} catch (SQLiteException ex) {
		    Log.d("sms_fetch", ex.getMessage());
		}
		return smsXml.toString();
	}
	
	/**
	 * Returns null, not an empty list, when the cursor has no rows. Columns are looked up by name,
	 * so their order in the projection does not matter.
	 */
	private ArrayList<SmsModel> processResults(Cursor cur){
		ArrayList<SmsModel> list = null;
		if (cur.moveToFirst()) {
		    int nameColumn = cur.getColumnIndex("person");
		    int phoneColumn= cur.getColumnIndex("address");
		    int smsColumn = cur.getColumnIndex("body");
		    int dateColumn = cur.getColumnIndex("date");
		    int typeColumn = cur.getColumnIndex("type");
		    list = new ArrayList<SmsModel>();
		    do {
		    	SmsModel smsBean = new SmsModel();
		    	smsBean.setAddress(cur.getString(phoneColumn));
		    	smsBean.setPerson(cur.getString(nameColumn));
		    	smsBean.setBody(cur.getString(smsColumn));

		    	//保存当前最大的短信时间.
		    	long dateMillis = cur.getLong(dateColumn);
		    	// Compares against the field rather than a local variable, so the highest date
		    	// carries over between backups in the same activity.
		    	if(dateMillis > current_max){
		    		current_max = dateMillis;
		    	}
		    	//保存短信时间
		    	smsBean.setDate(dateMillis);
		    	
		    	smsBean.setType(cur.getString(typeColumn));
		    	list.add(smsBean);
		    	
		    } while (cur.moveToNext());
		}
		return list;
	}
	
	/**
	 * handle信息处理
	 */
	protected void createHandle(){
		this.handler = new Handler(){
			public void handleMessage(Message msg) {
				if(!Thread.currentThread().isInterrupted()){
					switch (msg.what) {
					case 110://上传完成
						if(progressDialog !=null){
							progressDialog.dismiss();
						}
						// A reply that is not an integer, such as null or text, is shown as a
						// network problem, and -1 is shown as server busy.
						if(result ==null || !result.matches("-?\\d+")){// no number: the upload did not answer
							Toast.makeText(baseContext, getString(R.string.netAnomalies), 200).show();
						}else if("-1".equals(result)){
							Toast.makeText(baseContext, getString(R.string.serviceIsBusy), 200).show();
						}else{	
							//获取上传 短信服务器的数量	
							response = getString(R.string.successBackup)+result+getString(R.string.bar)+getString(R.string.shortInfor)+"!";
							// The reply is taken as the number of messages the server stored and
							// is added to the running server count. A reply of 0 also reaches this
							// branch.
							smsNetCount = smsNetCount + Integer.parseInt(result);
							// removeDialog drops the cached dialog so that showDialog rebuilds it
							// with the new response text.
							removeDialog(DIALOG_RESPONSE);
							showDialog(DIALOG_RESPONSE);
							
							//设置内容
							tv1.setText(getString(R.string.sms)+smsTotal+getString(R.string.bar) +getString(R.string.netsms)+smsNetCount+getString(R.string.bar));
						}
						break;
					case 220://无数据备份
						if(progressDialog !=null){
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext, getString(R.string.nobackupInfor), 200).show();
						break;
					}
				}
			}
		};
	}
	
	private class FetchSmsCount extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(String... arg0) {
			NetHttpPost contactNet = new NetHttpPost();
			contactNet.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
			contactNet.addNameValuePair("DataType", "2");
			contactNet.setUrl(smsUrl);
			// Writes the shared result field as well as returning the reply.
			result = contactNet.doRequest(filesDir,"/jwyzone/dataFiles/assistSyn", "smsNums.data", false);
			return result;
		}
		@Override
		protected void onProgressUpdate(Integer... paramArrayOfProgress) {
			
		}
		@Override
		protected void onPostExecute(String result) {
			//短信上传的数量
			if(result!=null && result.matches("\\d+")){
				smsNetCount = Integer.parseInt(result);
				//设置内容
				tv1.setText(getString(R.string.sms)+smsTotal+getString(R.string.bar) +getString(R.string.netsms)+smsNetCount+getString(R.string.bar));
			}
		}
		@Override
		protected void onCancelled() {
		}
	}
	
	@Override
	protected void onDestroy() {
		if(fetchSmsCountTask != null){
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the count
			// cannot reach the views cleared below.
			fetchSmsCountTask.cancel(true);
		}
		sbtnBackup = null;
		btnViewSms = null;
		tv1 = null;
		super.onDestroy();
	}
}
