/*
 * Shows the current user's own photo-box list. A background thread posts the user code to the
 * photo-box URL, and parseString turns the reply either into a status code or into beans that are
 * appended to pageList. The handler built in createHandle shows the status codes as hint text.
 * Code 44 redraws the list and then code 1 queues LoadThread, which fetches thumbnails and asks
 * the UI thread to redraw again. pageList is shared by the UI thread and these workers, and
 * onDestroy sets it to null, so the background steps test it before use. The local and camera
 * buttons open SelectPicture only when isLog reports a login; otherwise they show a login prompt
 * dialog.
 */
package com.pelnevio.zone.personalcenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseActivity;
import com.pelnevio.zone.activity.PhotoBigView;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.PictrueBoxListBean;
import com.pelnevio.zone.latest.PhotoCommentView;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.IOException;
import java.util.ArrayList;

/**
 *功能简述:用于显示相片框列表
 */
public class PictureBoxActivity extends BaseActivity {   
	private ImageButton localBtn;
	private ImageButton camerBtn;
	private AbsListView listView;
	/**
	 * Only appended to on the UI thread (see parseString). Set to null in onDestroy, which is why
	 * workers and click listeners check it for null.
	 */
	private ArrayList<PictrueBoxListBean> pageList = new ArrayList();
	private Bitmap mDefaultIcon;
	private MyImageLoader loader;
	/**
	 * Holds only the row last bound in getView; each row keeps its own holder in its view tag.
	 */
	private ViewHolder holder;
	private MySimpleAdapter listAdapter;
	private final int ISLOGIN_DIALOG = 1005;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 	
		// getParent() is non-null only when this activity is embedded in another one, and the
		// dialogs and intents below are built on it.
		baseContext = getParent();
		
		setContentView(R.layout.personal_pictruebox_list);		
		nothingInfoTxt = (TextView)findViewById(R.id.txt_hint);
		
		// The handler must exist before the loader thread starts, so the codes sent from
		// parseString have somewhere to go.
		createHandle();
		
		localBtn = (ImageButton)findViewById(R.id.btn_localPictrue);
		filesDir = getFilesDir();
		camerBtn = (ImageButton)findViewById(R.id.btn_takePictrue);
		listView = (AbsListView)findViewById(R.id.pictrue_list);;		
		localBtn.setOnClickListener(new View.OnClickListener()
		{   
		    public void onClick(View v) 
		    {
		    	// Without a login, the button shows the prompt built in onCreateDialog instead of
		    	// opening the picker.
		    	if(!(isLog(filesDir)))
		    	{
		    	    showDialog(ISLOGIN_DIALOG);
		    	}
		    	else
		    	{
				   	childChangeHead();
				   	
				   	Intent ii = new Intent(baseContext, SelectPicture.class);
				   	// The type extra is the only difference between the two buttons: "Local" here
				   	// and "Take" for the camera button.
				   	ii.putExtra("type", "Local");	 				   		 					
					startForResult(ii);
		    	}
		    }			  
		});
		camerBtn.setOnClickListener(new View.OnClickListener()
		{   
		    public void onClick(View v) 
		    {
		    	if(!(isLog(filesDir)))
		    	{
		    	    showDialog(ISLOGIN_DIALOG);
		    	}
		    	else
		    	{
				   	childChangeHead();
				   	
				   	Intent ii = new Intent(baseContext, SelectPicture.class);
				   	ii.putExtra("type", "Take");	 				   		 					
					startForResult(ii);
		    	}
		    }			  
		});	
		
		mDefaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.default_head);
		
		pageList.clear();            
		listAdapter = new MySimpleAdapter(this);         
		       
		((AdapterView<ListAdapter>) listView).setAdapter(listAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {			    					    	
		    	// Indexes pageList directly, because getItem returns only the position.
		    	PictrueBoxListBean map = pageList.get(position);
		    	String vul = map.getPicBoxName();		    	
				
	 			Intent galleryIntent = new Intent(baseContext, PhotoCommentView.class);	 				    			 				
	 			galleryIntent.putExtra("photoBoxID", map.getPbId());
	 			galleryIntent.putExtra("photoID", "");
	 			// The head URL falls back to an empty string when no user object is set.
	 			galleryIntent.putExtra("headUrl", LoginBusiness.getUser() != null ?  LoginBusiness.getUser().getHeadUrl() : "");
				galleryIntent.putExtra("photoName", vul);
				galleryIntent.putExtra("nickname", LoginBusiness.getNickname());
				galleryIntent.putExtra("owner", map.getUserCode());
	 			
	 			startActivity(galleryIntent);	 					    	
		    }
		});
		
		// Runs off the UI thread and sends the same user code as both the requester and the
		// target.
		runnable = new Runnable() {
			@Override
			public void run() { 					
					NewNetHttpPost netPost = new NewNetHttpPost();
					
					netPost.setUrl(baseContext.getString(R.string.photoBoxUrl));	
					netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());	
					netPost.addNameValuePair("targetId", LoginBusiness.getUserCode());
							
					// The reply goes unchanged to parseString, which reads -11, -22, -33 and the
					// empty string as status codes rather than data.
					String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "photoBoxList.data", true);
					
					parseString(response);
				}
		};
		dealThread = new Thread(runnable);
		dealThread.start();				
	}
	
	@Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {  
	        case ISLOGIN_DIALOG:
		        // Yes opens LoginActivity. No only closes the dialog.
		        AlertDialog.Builder builder = new AlertDialog.Builder(baseContext);
		        builder.setIcon(R.drawable.hintinfo);
		        builder.setTitle(R.string.loginTest);   	
		        builder.setPositiveButton(R.string.dialog_yes,
		            new DialogInterface.OnClickListener() {
		                 @Override
		                 public void onClick(DialogInterface dialog, int which) {     
		                 	Intent logIntent = new Intent(baseContext, LoginActivity.class);   	
		                 	startActivity(logIntent);
		                 }
		            }
		        );
		        builder.setNegativeButton(R.string.dialog_no,
		            new DialogInterface.OnClickListener() {
		                 @Override
		                 public void onClick(DialogInterface dialog, int which) {     
		                     //用户选择"取消"         
		                 }
		            }
		        );
		        dialog = builder.create();
		        ((AlertDialog)dialog).setMessage(getString(R.string.loginTip));
		        break;
	        default:
	        	// Any other id yields no dialog.
	        	dialog = null;
        }
        return dialog;
    }
	
	@Override
	protected void onDestroy() {		
		// Drops every code the handler reacts to, so a queued message cannot reach the views and
		// list that are set to null just below.
		if (handler != null) {
			handler.removeMessages(-11);
		    handler.removeMessages(-22);
		    handler.removeMessages(-33); 
		    handler.removeMessages(1); 
		    handler.removeMessages(0);
			handler.removeMessages(44); 	
	    }
		holder = null;
		
		localBtn = null;
		camerBtn = null;
		listView = null;
		mDefaultIcon = null;
		holder = null;
		listAdapter = null;
		pageList = null;
		
		super.onDestroy();
	}
	
	/**
	 * Uses plain startActivity, so no result comes back to this activity.
	 */
	private void startForResult(Intent startIntent)
	{
		startActivity(startIntent);
	}
		
	/**
	 * A failed fetch marks the bean with err "1". Later passes skip such beans even though their
	 * bitmap stays null, so they keep the default icon.
	 */
	private void loadBitmap(PictrueBoxListBean tmpHashMap){		
  		if(!tmpHashMap.getErr().equals("1")){
  			Bitmap bitmap = null;					
  			String urlStr = tmpHashMap.getImageUrl();	
		
			try {
				bitmap = loadBitmap(urlStr);
				tmpHashMap.setBitmap(bitmap);		
			} catch (IOException e) {
				tmpHashMap.setErr("1");
			}
  		}
	}
		
	/**
	 * Walks pageList from the first visible row to the end and loads each missing bitmap on the
	 * pool thread. It then asks for one redraw.
	 */
	class LoadThread extends Thread{
		@Override
		public void run() {
			if(pageList != null){
				int first = listView.getFirstVisiblePosition();		
				PictrueBoxListBean tmpHashMap = null;
				boolean flag = false;
				// With the first visible row at 3 and 10 beans, it tries rows 3 to 9; rows above 3
				// are not loaded in this pass. pageList is re-checked on each step because
				// onDestroy may clear it.
				for(int i = first; pageList != null && i < pageList.size(); i++){
					tmpHashMap = pageList.get(i);
					if(tmpHashMap.getBitmap() == null){
						loadBitmap(tmpHashMap);
						flag = true;
					}
				}
				// flag is set even when a fetch failed, so any attempt is followed by one redraw.
				if(flag){
					changeUI();
				}
			}
		}
	}
		
	@Override
	protected void onResume() {		
		super.onResume();
	}
	
	private void loading(AbsListView view) {		
		LoadThread downloadThread = new LoadThread();
		// Runs on the shared DownConstantCls pool rather than on a new thread for each call.
		DownConstantCls.THREADPOOL.execute(downloadThread);
	}
	
	class MySimpleAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;
	    private Context cc;

	    public MySimpleAdapter(Context context) {
	        mInflater = LayoutInflater.from(context);	
	        mDefaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_head);
	        cc = context;
	    }

	    @Override
	    public int getCount() {
	        // Reports zero rows when the list is null or empty.
	        return (pageList != null && pageList.size() > 0) ? pageList.size() : 0;
	    }

	    @Override
	    public Object getItem(int position) {
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {           
	        // Inflates and tags a holder only for new rows; recycled rows reuse the holder stored
	        // in their tag.
	        if (convertView == null) {
	        	convertView = mInflater.inflate(R.layout.personal_pictruebox_item, null);
	        	holder = new ViewHolder();	         	
	        	holder.itemTitle = (TextView) convertView.findViewById(R.id.txt_picBoxName);
	        	holder.itemText = (TextView) convertView.findViewById(R.id.txt_picBoxInfo);
	        	holder.itemIcon = (ImageView) convertView.findViewById(R.id.img_facePic);
	        	holder.top_layout = (LinearLayout)convertView.findViewById(R.id.inner_layout);
	            convertView.setTag(holder);
	        } else {
	        	holder = (ViewHolder) convertView.getTag();
	        }
	        holder.itemTitle.setText(pageList.get(position).getPicBoxName());		        
	        holder.itemText.setText(pageList.get(position).getPicBoxInfo());
	        // Shows the default icon until LoadThread stores a bitmap in the bean.
	        if (((PictrueBoxListBean)(pageList.get(position))).getBitmap() == null) {		        	
		        holder.itemIcon.setImageBitmap(mDefaultIcon);		
	        } else {
	        	holder.itemIcon.setImageBitmap(((PictrueBoxListBean)(pageList.get(position))).getBitmap());
	        }	        	 		  		        	
		    // A fresh badge view is made on each bind. Its id is set to the row position so the
		    // click listener can find the bean through v.getId().
		    ImageView tv = new ImageView(cc);			      		    		
		    tv.setId(position);			     
		    tv.setPadding(4, 4, 4, 4);
		    tv.setBackgroundResource(R.drawable.ico_num_bg);				    
		    // Clearing first keeps a recycled row from piling up badges from earlier binds.
		    holder.top_layout.removeAllViews();
		    holder.top_layout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		    tv.setOnClickListener(new View.OnClickListener()
		    {   
		       public void onClick(View v) 
		       {
		    	   if(pageList != null){
					    PictrueBoxListBean tls = pageList.get(v.getId());                 	
						String code = tls.getUserCode();
						String photoBoxID = tls.getPbId();
						
						
						Intent startIntent = new Intent(cc, PhotoBigView.class);
						startIntent.putExtra("owner", code);																		
						startIntent.putExtra("photoBoxID", photoBoxID);
							
						startActivity(startIntent);	 
		    	   }
		       }			  
		    });
	        return convertView;
	    }
	}
	
	static class ViewHolder {
	    TextView itemTitle;
	    TextView itemText;
	    ImageView itemIcon;
	    LinearLayout top_layout;			    
	}
	
	/**
	 * Uses the shared MyImageLoader instance. An IOException propagates to the caller, which marks
	 * the bean as failed.
	 */
	private Bitmap loadBitmap(String urlString) throws IOException {
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);
	}
	
	/**
	 * notifyDataSetChanged must run on the UI thread, so workers post rui there instead of calling
	 * the adapter directly.
	 */
	private void changeUI(){		
		if(rui != null){
			runOnUiThread(rui);
		}						
	}
	
	private Runnable rui = new Runnable(){
		@Override
		public void run() {
			if(listAdapter != null && listView != null){
				listAdapter.notifyDataSetChanged();
			}						
		}			
    };
    
    @Override
	protected void createHandle() {
		// Created on the UI thread in onCreate without an explicit looper, so handleMessage runs
		// on the main looper and may touch views.
		handler = new Handler(){
			@Override
		    public void handleMessage(Message msg) {
				if(!Thread.currentThread().isInterrupted()){
			        switch (msg.what) {
			        case -33:
			        if(nothingInfoTxt != null){
			            nothingInfoTxt.setText(R.string.netAnomalies);
			        }
			        break;
			        case 0:
			        //没数据给提示
			            if(nothingInfoTxt != null){
			            	nothingInfoTxt.setText(R.string.nothinginfo);
			            }
			            break;
			        case -11:
	    			    if(nothingInfoTxt != null){
	    				   nothingInfoTxt.setText(R.string.connectError);
	    			    }			
			        break;
			        case -22:
	    			    if(nothingInfoTxt != null){
	    			       nothingInfoTxt.setText(R.string.netAnomalies);
	    			    }
			        break;
			        // Sent after parsed rows are appended. If the list is non-empty, it hides the
			        // hint, redraws, and sends code 1 to start thumbnail loading; otherwise it
			        // shows the no-data text.
			        case 44:
			    	if(pageList != null && pageList.size() != 0){
		            	if(nothingInfoTxt != null){
		            		nothingInfoTxt.setVisibility(View.GONE);
		            	}
	                    //通知主ui线刷新
						changeUI();
						sendMsg(1);
			    	}			    	
			    	else{
						if(nothingInfoTxt != null){
							nothingInfoTxt.setText(R.string.nothinginfo);
						}
			    	}
			    	break;
			        case 1:
			    	//加载下载图片
					loading(null);
					break;
			    }
		    }
		   }
		};	
	}		
  
	/*解析相片框列表数据*/
	private void parseString(String src){
		// These replies are status codes, which are forwarded as the same handler codes rather
		// than parsed.
		if("-11".equals(src)){
			sendMsg(-11);
		}
		else if("-22".equals(src)){
			sendMsg(-22);
		}
		else if("-33".equals(src)){
			sendMsg(-33);
		}
		else if("".equals(src)) {
			sendMsg(0);
		}
		else{
			// Records are separated by "<br>", and fields by the marker below. For example,
			// "u--g85w-wls--n--g85w-wls--i--g85w-wls--c--g85w-wls--p" gives image URL u, name n,
			// info i, user code c and box id p.
			String[] records = src.split("<br>");
			PictrueBoxListBean bean;
			if(records != null){
				final ArrayList<PictrueBoxListBean> parsed = new ArrayList<PictrueBoxListBean>();
				String[] record;
				for(String s : records){
					record = s.split("--g85w-wls--");
					// Records with fewer than five fields are skipped; any fields after the fifth
					// are ignored.
					if(record != null && record.length > 4){
						bean = new PictrueBoxListBean();
						bean.setImageUrl(record[0]);
						bean.setPicBoxName(record[1]);
						bean.setPicBoxInfo(record[2]);
						bean.setUserCode(record[3]);
						bean.setPbId(record[4]);
						if(pageList != null){
							parsed.add(bean);
						}
						else{
							// Parsing stops once onDestroy has cleared the list.
							break;
						}
					}
				}
				// The list is appended on the UI thread because the ListView reads pageList there.
				// Changing it from this worker would let the adapter's count get out of step with
				// the view. Code 44 follows the append.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(pageList != null){
							pageList.addAll(parsed);
						}
						sendMsg(44);
					}
				});
			}			
			else{
				sendMsg(0);
			}
		}
	}	
}
