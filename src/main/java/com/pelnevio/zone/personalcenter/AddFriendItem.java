/*
 * Shows one incoming friend request (nickname, message, time and head image, all taken from the
 * Intent extras) and lets the user accept it, reject it or close the screen. Accept and reject
 * each post the same request to `dataUrl` on a new worker thread, differing only in the `status`
 * value. The worker posts a numeric code to the handler built in `createHandle`, which dismisses
 * the progress dialog and shows a toast on the main thread. The head image loads separately on
 * `DownConstantCls.THREADPOOL` and reaches the screen through handler code 19. `result` and
 * `bitmap` are shared between these threads and the handler.
 */
package com.pelnevio.zone.personalcenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.LeaveMessageBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.IOException;

public class AddFriendItem extends BaseActivity{
	private TextView txtNickName;
	private TextView txtBody;
	private TextView txtTime;
	private Button addfriendis_btn;
	private ImageView writeComment;
	/**
	 * Only the head image URL and its error flag are used; the pool thread reads it through
	 * `LoadThread3`.
	 */
	private LeaveMessageBean leaveBean=new LeaveMessageBean();
	private String dataUrl;
	private MyImageLoader loader;
	/**
	 * The worker thread writes this before it sends its message, and the handler reads it on the
	 * main thread.
	 */
	private String result="";
	private Bitmap bitmap;
	private String userCode;
	static class ViewHolder {
		ImageView headIcon;
		TextView nickNameTxt;
		TextView timeTxt;
		TextView bodyTxt;
		TextView numTxt;
	}	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addfriend_itme_follow);
		// `baseContext`, `filesDir`, `handler`, `progressDialog`, `dealThread` and `runnable` come
		// from `BaseActivity`; `createHandle` must run before any worker calls `sendMsg`.
		baseContext=this;
		createHandle();	
		filesDir = getFilesDir();			
		txtNickName =(TextView)findViewById(R.id.txt_nickname);
		txtBody =(TextView)findViewById(R.id.txt_body);
		txtTime =(TextView)findViewById(R.id.txt_time);
		writeComment = (ImageView) findViewById(R.id.vitorImage);
		// The same field is reassigned for all three buttons, so after `onCreate` it refers to the
		// cancel button.
		addfriendis_btn = (Button) findViewById(R.id.btn_agree);
		addfriendis_btn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				hideSoft();
				// Overriding `onStop` interrupts the request thread when the dialog stops; because
				// the dialog is not cancelable, the handler is what normally dismisses it.
				progressDialog=new ProgressDialog(baseContext){
					public void onStop() {
						if(dealThread!=null){
							dealThread.interrupt();
						}						
					}
				};	
				progressDialog.setIndeterminate(false);
				progressDialog.setMessage(getString(R.string.circleTip));
				progressDialog.setCancelable(false);					
				progressDialog.show();
				runnable = new Runnable() {		
					@Override
					public void run() {
						NewNetHttpPost  netPost = new NewNetHttpPost();
						netPost.setUrl(dataUrl);
						netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
						netPost.addNameValuePair("targetId", userCode);
						netPost.addNameValuePair("status","1");
						result = netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "tmp.data",false);
						// A reply of "1" maps to 55 and "406" maps to 406; anything else,
						// including a null reply, maps to 66 because `"1".equals(null)` is false.
						if("1".equals(result)){
							sendMsg(55);
						}else if("406".equals(result)){
							sendMsg(406);
						}else{
							sendMsg(66);
						}
					}
				};
				dealThread = new Thread(runnable);
				dealThread.start();	
				// The started thread already holds the Runnable, so clearing the field does not
				// stop the request.
				runnable = null;	
			}
		});
		addfriendis_btn = (Button) findViewById(R.id.btn_disagree);
		addfriendis_btn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				hideSoft();
				progressDialog=new ProgressDialog(baseContext){
					public void onStop() {
						if(dealThread!=null){
							dealThread.interrupt();
						}						
					}
				};	
				progressDialog.setIndeterminate(false);
				progressDialog.setMessage(getString(R.string.circleTip));
				progressDialog.setCancelable(false);					
				progressDialog.show();
				runnable = new Runnable() {		
					@Override
					public void run() {
						NewNetHttpPost  netPost = new NewNetHttpPost();
						netPost.setUrl(dataUrl);
						netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
						netPost.addNameValuePair("targetId", userCode);
						netPost.addNameValuePair("status","-1");
						result = netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "tmp.data",false);
						// This branch has no 406 case, so a reply of "406" to the reject request
						// takes the generic 88 path.
						if("1".equals(result)){
							sendMsg(77);
						}else{
							sendMsg(88);
						}
					}
				};
				dealThread=new Thread(runnable);
				dealThread.start();
				runnable = null;
			}
		});
		addfriendis_btn = (Button) findViewById(R.id.btn_cancel);
		addfriendis_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();					
			}			
		});
		// These extras also set `dataUrl` and `userCode`, which both request runnables read; with
		// no extras they stay null and the labels stay empty.
		Intent intent=getIntent();
		if(intent!=null){
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				dataUrl=bundle.getString("dataUrl");
				String msg = bundle.getString("nickname");
				txtNickName.setText(msg);
				msg = bundle.getString("msg");	
				String time = bundle.getString("time");
				userCode=bundle.getString("userCode");
				String headImgUrl=bundle.getString("headImgUrl");
				leaveBean.setHeadImgUrl(headImgUrl);
				txtBody.setText(msg);
				txtTime.setText(time);
				loadingHead();
			}
		}
	}
	private void loadingHead(){	
	  LoadThread3 downloadThread=new LoadThread3();
	  // The pool runs `LoadThread3` only as a Runnable, so it never starts as its own thread.
	  DownConstantCls.THREADPOOL.execute(downloadThread);// 通过线程池获得线程去执行	
	}
	private Bitmap loadBitmap(String urlString)throws IOException{
		loader=MyImageLoader.getInstance();
		return loader.loadBitmap(urlString,this);
	}	
	class LoadThread3 extends Thread{
		@Override
		public void run() {	
			if(leaveBean!=null){				
				loadBitmap(leaveBean);
			}
		}			
	}
	private void loadBitmap(LeaveMessageBean leaveMessage) {
		// An err of "1" marks a failed head image; the IOException path sets it so this bean is
		// not fetched again.
		if(!leaveMessage.getErr().equals("1")){
			String urlStr=leaveMessage.getHeadImgUrl();		
			try{
				bitmap=loadBitmap(urlStr);
				// Code 19 is sent only after `bitmap` is assigned, so the handler always sees the
				// loaded image.
				sendMsg(19);
			}catch(IOException e){
				leaveMessage.setErr("1");			
			}			
		}
	}
	protected void createHandle(){
		handler=new Handler(){
			public void handleMessage(Message msg) { 
				// Messages are ignored if the main thread is interrupted, which would leave the
				// dialog showing.
				if(!Thread.currentThread().isInterrupted()){	
					switch(msg.what){
					case -22:
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext, getString(R.string.netAnomalies), 200).show();
						break;
					case 1:
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext, getString(R.string.nothinginfo), 200).show();
						break;
					case 19:
						// `onDestroy` clears `writeComment`, and a download can finish after that,
						// so the null check keeps the late message harmless.
						if(writeComment!=null){
							writeComment.setImageBitmap(bitmap);
						}
						break;
					case 55:
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						if(result != null){
							Toast.makeText(baseContext, getString(R.string.addFriendSucces),200).show();
						}
						hideSoft();
						break;	
					case 66:
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						// For example, if the accept reply is null: code 66 dismisses the dialog
						// but shows no toast. Code 55 only follows a reply of "1", so its toast
						// always shows.
						if(result != null){
							Toast.makeText(baseContext, getString(R.string.addFriendFailure),200).show();
						}
						hideSoft();
						break;
					case 77:
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						if(result != null){
							Toast.makeText(baseContext, getString(R.string.operateSucces),200).show();
						}
						hideSoft();
						break;	
					case 88:
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						if(result != null){
							Toast.makeText(baseContext, getString(R.string.operateFailure),200).show();
						}
						hideSoft();
						break;	
					case 406:
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						// Only the accept request can produce 406.
						Toast.makeText(baseContext, getString(R.string.no_auth),200).show();
						break;
					}
				}
			}
		};
	}
	@Override
	protected void onDestroy() {
		// The handler case 19 checks `writeComment` because these references are cleared while
		// background work may still post.
		writeComment=null;
		leaveBean=null;
		txtTime=null;
		txtBody=null;
		txtNickName=null;
		bitmap=null;
		super.onDestroy();
	}
}
