/*
 * Shows one large photo with its list of comments and lets the user post a new comment. On create,
 * the big image is loaded, and a worker thread posts to the comment-list URL, parses the reply
 * into beans and reports result codes to a Handler. Message 44 refreshes the list and then sends
 * 1, which closes the progress dialog and queues head-icon loading on a thread pool. Posting a
 * comment runs on another worker thread; on success (55) the handler appends a locally built bean
 * instead of refetching. Both requests share dealThread and progressDialog, and comList is shared
 * by the adapter, the icon loader and the parser.
 */
package com.pelnevio.zone.personalcenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.PictureCommentBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;
import com.pelnevio.zone.util.TransferCls;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 图片评论
 */
public class PictureComment extends BaseActivity {
	private ListView commentList;
	
	private CommentAdapter commentAdapter;
	
	/**
	 * Backing list for the adapter; it is mutated on the UI thread and set to null in onDestroy,
	 * which is why every background path checks it for null first.
	 */
	private ArrayList<PictureCommentBean> comList = new ArrayList<PictureCommentBean>();
	
	private Bitmap mDefaultIcon;
	
	/**
	 * Reassigned on every getView call, so it only ever refers to the holder of the last row
	 * bound.
	 */
	private ViewHolder holder;//评论项缓存
	
	private MyImageLoader loader;
	
	private ImageView bigImg;
	
	private String dataUrl; 
	
	private ImageView writeComment;
	
	private LinearLayout commentBlock;
	
	private EditText sayContent;
	
	/**
	 * Trimmed text of the comment being sent; it is read by the worker thread for the request and
	 * again by handler case 55 to build the local row.
	 */
	private String tmpStr;
	
	private String commentUrl;
	
	private String owner;
	
	private String photoID = "";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires window features to be requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pic_item_comment);
		commentUrl = getString(R.string.photoCommentUrl);
		baseContext = this;
		createHandle();
		filesDir = getFilesDir();
		bigImg = (ImageView)findViewById(R.id.img_big);
		comList.clear();
		commentList = (ListView) findViewById(R.id.list_comment);
		commentAdapter = new CommentAdapter(this);
		commentList.setAdapter(commentAdapter);
		
		// writeComment is reused for three different buttons (return, write, send); only the last
		// lookup stays in the field.
		writeComment = (ImageView)findViewById(R.id.btn_return);
		writeComment.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				finish();
			}
			
		});
		
		commentBlock = (LinearLayout)findViewById(R.id.linearLayout);
		// The listener reads the field at click time, and the field is reassigned just below, so
		// tapping this layout hides comment_block, not itself.
		commentBlock.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				hideSoft();
				commentBlock.setVisibility(View.GONE);
			}
			
		});
		
		commentBlock = (LinearLayout)findViewById(R.id.comment_block);
		writeComment = (ImageView)findViewById(R.id.btn_write);
		writeComment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				commentBlock.setVisibility(View.VISIBLE);
			}
			
		});
		
		sayContent = (EditText)findViewById(R.id.edit_say);
		
		writeComment = (ImageView)findViewById(R.id.btn_send);
		writeComment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSoft();
				tmpStr = sayContent.getText().toString().trim();
				// An empty or whitespace-only comment only shows a toast; no request is made.
				if("".equals(tmpStr)) {
					Toast.makeText(baseContext, getString(R.string.commentNoNull), 200).show();
				} else {
					// Closing the dialog interrupts the worker thread, so a cancelled send still
					// reaches the handler only if the request itself returns.
					progressDialog = new ProgressDialog(baseContext){
						@Override
						public void onStop(){
							if(dealThread != null){
								dealThread.interrupt();
							}
						}
					};
					progressDialog.setIndeterminate(false);
					progressDialog.setMessage(getString(R.string.circleTip));
					progressDialog.setCancelable(true);
					progressDialog.show();
					runnable = new Runnable(){
						@Override
						public void run(){
							NewNetHttpPost netPost = new NewNetHttpPost();
							netPost.setUrl(commentUrl);
							netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
							netPost.addNameValuePair("comment", tmpStr);
							netPost.addNameValuePair("targetId", owner);
							netPost.addNameValuePair("photoID", photoID);
							String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter",
									 "tmp.data", false);
							parseSend(response);
						}
					};
					dealThread = new Thread(runnable);
					dealThread.start();
				}
			}
			
		});
		
		// Both URLs and the owner and photo ids come from the launching intent; without extras
		// neither the image nor the list is loaded.
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				dataUrl = bundle.getString("commentUrl");
				String bigImgUrl = bundle.getString("bigImgUrl");
				owner = bundle.getString("owner");
				photoID = bundle.getString("photoID");
				try{
					// Runs on the UI thread through the shared MyImageLoader; an IOException is
					// only logged and the view is left empty.
					Bitmap b = loadBitmap(bigImgUrl);
					bigImg.setImageBitmap(b);
				}catch(IOException e){
					Log.w("com.pelnevio.zone.personalcenter.PictureComment", "IoError");
				}
				
				progressDialog = new ProgressDialog(baseContext){
					@Override
					public void onStop(){
						if(dealThread != null){
							dealThread.interrupt();
						}
						sendMsg(100);
					}
				};
				progressDialog.setIndeterminate(false);
				progressDialog.setMessage(getString(R.string.circleTip));
				progressDialog.setCancelable(true);
				progressDialog.show();
				runnable = new Runnable(){
					@Override
					public void run(){
						NewNetHttpPost netPost = new NewNetHttpPost();
						netPost.setUrl(dataUrl);
						netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
						netPost.addNameValuePair("targetId", owner);
						String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter",
								 "photoComment.data", true);
						parseString(response);
					}
				};
				dealThread = new Thread(runnable);
				dealThread.start();
			}
		}
	}
	
	/**
	 * Maps the send reply to handler codes: the listed literals are error codes, an empty reply
	 * means nothing came back, and any other text counts as success (55).
	 */
	private void parseSend(String resp){
		if ("-11".equals(resp)) {
			sendMsg(-11);
		} else if ("-22".equals(resp)) {
			sendMsg(-22);
		} else if ("-33".equals(resp)) {
			sendMsg(-33);
		} else if ("".equals(resp)) {
			sendMsg(0);
		} else if("-1".equals(resp)){
			sendMsg(-1);
		}  else{
			sendMsg(55);
		}
	}
	
	/**
	 * Drops pending messages before nulling fields, so a late message cannot touch views that are
	 * already cleared.
	 */
	protected void onDestroy(){
		if(handler != null){
			handler.removeMessages(0);
			handler.removeMessages(-11);
			handler.removeMessages(-22);
			handler.removeMessages(-33);
			handler.removeMessages(44);
			handler.removeMessages(55);
			handler.removeMessages(406);
		}
		bigImg = null;
		commentList = null;
		commentAdapter = null;
		comList = null;
		holder = null;
		mDefaultIcon = null;
		writeComment = null;
		commentBlock = null;
		sayContent = null;
		super.onDestroy();
	}
	
	/**
	 * A reply that is not an error code is split into records on "<br>" and fields on
	 * "--g85w-wls--". For example
	 * "Ann--g85w-wls--u1--g85w-wls--a.png--g85w-wls--10:00--g85w-wls--hi" gives nickname Ann, user
	 * u1, head a.png, time 10:00 and comment hi. Records with fewer than five fields are skipped,
	 * and extra fields are ignored.
	 */
	private void parseString(String src){
		if ("-11".equals(src)) {
			sendMsg(-11);
		} else if ("-22".equals(src)) {
			sendMsg(-22);
		} else if ("-33".equals(src)) {
			sendMsg(-33);
		} else if ("".equals(src)) {
			sendMsg(0);
		} else if("406".equals(src)){
			sendMsg(406);
		} else {
			PictureCommentBean bean;
			final ArrayList<PictureCommentBean> parsed = new ArrayList<PictureCommentBean>();
			String[] records = src.split("<br>");//记录的分隔符
			if(records != null){
				for(String s : records){
					String str = s;//记录
					String[] record = str.split("--g85w-wls--");//字段的分隔符
					if(record != null && record.length > 4){
						bean = new PictureCommentBean();
						bean.setNickname(record[0]);
						bean.setUserCode(record[1]);
						bean.setHeadImgUrl(record[2]);
						bean.setTime(record[3]);
						bean.setComment(record[4]);
						// The activity was destroyed mid-parse, so remaining records are dropped.
						if(comList == null){
							break;
						}
						parsed.add(bean);
					}
				}
				// The beans are added on the UI thread because the adapter reads comList there;
				// this is posted before message 44 is sent.
				runOnUiThread(new Runnable(){
					public void run(){
						if(comList != null){
							comList.addAll(parsed);
						}
					}
				});
				sendMsg(44);
			}else{
				sendMsg(0);
			}
		}
	}
	
	/**
	* 
	* Name:loadingHead<br/>
	* Description: 加载头像<br/>
	*/
	private void loadingHead(){
		// LoadThread is a Thread but is only run as a task on the shared pool.
		LoadThread downloadThread = new LoadThread();
		DownConstantCls.THREADPOOL.execute(downloadThread);
	}
	
	class LoadThread extends Thread{
		public void run(){
			if(comList != null){
				// Loads heads from the first visible row to the end of the list; rows scrolled
				// above the first visible one are not loaded in this pass.
				int first = commentList.getFirstVisiblePosition();
				boolean flag = false;
				for(int i = first; comList != null && i < comList.size(); i++){
					PictureCommentBean bean = comList.get(i);
					if(bean.getBitmap() == null){
						loadBitmap(bean);
						flag = true;
					}
				}
				// Refreshes the list once after the loop, and only if at least one head was
				// attempted.
				if(flag){
					changeUI();
				}
			}
		}
	}
	
	private Bitmap loadBitmap(String urlString) throws IOException{
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);
	}
	
	private void loadBitmap(PictureCommentBean bean){
		// An error flag of "1" marks a head whose download failed, so later passes skip it instead
		// of retrying.
		if(!bean.getErr().equals("1")){
			String urlStr = bean.getHeadImgUrl();
			try{
				
				Bitmap bitmap = loadBitmap(urlStr);
				bean.setBitmap(bitmap);
				
			}catch(IOException e){
				bean.setErr("1");
			}
		}
	}
	
	/**
	 * Shared refresh task; the null checks make it harmless if it runs after onDestroy.
	 */
	private Runnable rui = new Runnable(){
		public void run(){
			if(commentAdapter != null && commentList != null){
				commentAdapter.notifyDataSetChanged();
			}
		}
	};
	//改变主线程中的UI（图片）
	private void changeUI(){
		if(rui != null){
			runOnUiThread(rui);
		}
	}
	
	class CommentAdapter extends BaseAdapter {
	    private Context mContext;
	    private LayoutInflater mInflater;

	    public CommentAdapter(Context c) {
	        mContext = c;
	        mInflater = LayoutInflater.from(mContext);
	        // Decoded once here and shown for every row whose bean has no bitmap yet.
	        mDefaultIcon = BitmapFactory.decodeResource(c.getResources(), R.drawable.default_head); 
	    }//加载默认图片，其实也可以在内存中读取默认图片Bitmap，我们这里用到的是直接读取

	    public int getCount() {
	    	// Returns 0 once comList is nulled in onDestroy, so the list shows no rows.
	    	if(comList != null && comList.size() > 0){
	    		return comList.size();
	    	}else{
	    		return 0;
	    	}
	    }

	    /**
	     * Returns the position, not the bean; callers must index comList themselves.
	     */
	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        // A new row is inflated only when none is recycled; its holder is stored as the tag so
	        // recycled rows skip the view lookups.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.pic_item_comment_layout, null);
	            holder = new ViewHolder();
	            holder.nickNameTxt = (TextView) convertView.findViewById(R.id.txt_nickname);
	            holder.timeTxt = (TextView) convertView.findViewById(R.id.txt_time);
	            holder.commentTxt = (TextView)convertView.findViewById(R.id.txt_comment);
	            holder.headIcon = (ImageView) convertView.findViewById(R.id.img_head);
	            convertView.setTag(holder);//给convertView设置对象缓存
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        //注意三个TextView数据的获取
	        holder.nickNameTxt.setText(comList.get(position).getNickname());
	        holder.timeTxt.setText(comList.get(position).getTime());
	        holder.commentTxt.setText((comList.get(position).getComment()));
	        if (comList.get(position).getBitmap() == null) {
	            holder.headIcon.setImageBitmap(mDefaultIcon);
	        } else {
	            holder.headIcon.setImageBitmap(comList.get(position).getBitmap());
	        }
	        
	        return convertView;
	    }
	}
	
	static class ViewHolder{
		TextView nickNameTxt;
		TextView timeTxt;
		TextView commentTxt;
		ImageView headIcon;
	}
	
	/**
	 * The handler is created in onCreate on the UI thread, so every case runs there and can touch
	 * views and comList. Error codes close the dialog and show a toast.
	 */
	protected void createHandle(){
		handler = new Handler(){
			public void handleMessage(Message msg){
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext, getString(R.string.nothinginfo), 200).show();
						break;
					case -1:
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext, getString(R.string.commentFailure), 200).show();
						break;
					case -11:
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext, getString(R.string.connectError), 200).show();
						break;
					case -22:
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext, getString(R.string.netAnomalies), 200).show();
						break;
					case -33:
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext, getString(R.string.netAnomalies), 200).show();
						break;
					case 1:
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						loadingHead();
						break;
					// Refreshes with the parsed rows, then sends 1 so the dialog closes and head
					// loading starts.
					case 44:
						changeUI();
						sendMsg(1);
						break;
					case 55:
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						// Builds the new row locally from the logged-in user, taking the bitmap
						// from the user so no download is needed; without a user only the comment
						// and time are set.
						PictureCommentBean cmb = new PictureCommentBean();
						if(LoginBusiness.getUser() != null){
							cmb.setUserCode(LoginBusiness.getUser().getUserName());//发送评论的userName
							cmb.setNickname(LoginBusiness.getUser().getNickname());//发送评论的nickname
							cmb.setBitmap(LoginBusiness.getUser().getBitmap());
						}
						cmb.setComment(tmpStr);
						cmb.setTime(TransferCls.formatDate());
						// Added on the UI thread, followed by a refresh and clearing of the input
						// box.
						comList.add(cmb);
						commentBlock.setVisibility(View.GONE);
						hideSoft();
						changeUI();
						sayContent.setText("");
						break;
					case 406:
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext, getString(R.string.no_auth), 200).show();
						break;
					}
				}
			}
		};
	}
}
