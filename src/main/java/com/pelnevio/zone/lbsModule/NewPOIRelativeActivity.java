/*
 * Shows one saved place of interest passed in through the intent extras, and offers actions on it:
 * related information, an SMS recommendation, cancelling the saved entry, and a four-cell grid
 * that opens the sign list, information, map and photo screens. onCreate reads the extras, binds
 * views and calls voluation, which fills the header and builds the grid list that PoiItemAdapter
 * draws; toStart maps a tapped cell to its target screen. Cancelling runs a network post on a
 * worker thread whose result code (22 or -22) is matched in the handler from createHandle. On
 * success the entry at INDEX is removed from the shared PoiCollectObservable list, and then the
 * screen closes.
 */
package com.pelnevio.zone.lbsModule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.location.MultiFetchLocation;
import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.data.PoiCollectObservable;
import com.pelnevio.zone.datamodel.POICollectBean;
import com.pelnevio.zone.datamodel.SpaceBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;
import java.util.ArrayList;

/**
 * @function POI位置周边相关信息界面   
 */
public class NewPOIRelativeActivity extends NewBaseActivity {
	/**
	 * The place shown here; when the extras are absent it stays null and every action that reads
	 * it is skipped.
	 */
	private POICollectBean inforBean = null;
	
	private TextView infoNametxt,addresstxt,infortxt;
	
	private ImageView imgView = null,headImg = null;
	private ImageView reviewgradeImg = null;//评级
	private TextView collecttxt = null;
	private Bitmap mDefaultIcon;
	/**
	 * Type code of the place; while it is empty, voluation leaves headImg with its layout image.
	 */
	private String poiTypeImg = "";
	private int num;
	/**
	 * Id passed to showDialog by the collect button and matched in onCreateDialog.
	 */
	private final int AFRIEND_DIALOG_ID = 1440;
	private File filesDir = null;
	private AlertDialog signDialog = null;
	//请求数据的标志位,决定做相关数据的移除
	private int INDEX = -1;
	
	/**
	 * Bundle.getChar returns 0 for a missing key, so a bundle without "DFType" turns off the list
	 * removal in notifyChange, which acts only on '2'.
	 */
	private char DFTYPE = '2';//默认是2
	//推荐
	private TextView recomment_img = null;
	/**
	 * Order matters: toStart maps grid positions 0 to 3 to screens by position in this list.
	 */
	private ArrayList<SpaceBean> beanList1 = new ArrayList<SpaceBean>();
	private GridView gvView = null;
	private PoiItemAdapter adapter = null;
	private MultiFetchLocation fcur = null;
	private Location loc = null;
	/**
	 * Shared by every getView call and reassigned on each one; it only ever holds the last row's
	 * holder.
	 */
	private ItemHolder holder = null;
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Bundle bund = intent.getExtras();
		if(bund!=null){
			inforBean = (POICollectBean)bund.getSerializable("poiCollectBean");
			INDEX = bund.getInt("INDEX");
			DFTYPE = bund.getChar("DFType");	
			if(inforBean!=null)poiTypeImg = inforBean.getPoiType();
		}
		// Window features must be requested before setContentView, otherwise Android throws;
		// setFeatureInt below must come after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
		setContentView(R.layout.new_poi_relative_main);
		// The handler must exist before the worker thread started from the cancel dialog can post
		// result codes.
		createHandle();
		baseContext = this;
		
		//用户文件目录控制
		filesDir = getFilesDir();
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
        imgView = (ImageView)findViewById(R.id.img_return);
        imgView.setVisibility(View.VISIBLE);
		imgView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}		
		});
		reviewgradeImg = (ImageView)findViewById(R.id.rand_img);
		//默认标志
		mDefaultIcon =  BitmapFactory.decodeResource(getResources(), 
	                R.drawable.ico_default_flag); 
		
		headImg = (ImageView)findViewById(R.id.headImg);
		infoNametxt = (TextView)findViewById(R.id.inforNametxt);
		addresstxt = (TextView)findViewById(R.id.addresstxt);
		infortxt = (TextView)findViewById(R.id.infortxt);
		collecttxt = (TextView)findViewById(R.id.collecttxt);
		
		// Needs the views found above, and must fill beanList1 before the adapter is created
		// further down.
		voluation();
		// Created here and stopped in onDestroy; toStart reads the current position from it for
		// the map screen.
		fcur = new MultiFetchLocation(getApplicationContext());
		infortxt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				if(inforBean!=null){//相关资讯
	    			Intent inte = new Intent(NewPOIRelativeActivity.this, ReleInforActivity.class);
	    			Bundle bnd = new Bundle();
	    			bnd.putString("headImgUrl", poiTypeImg);
	    			bnd.putSerializable("inforBean", inforBean.toInformation());
	    			inte.putExtras(bnd);
	    			startActivity(inte);
	    		}
			}		
		});
		collecttxt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				showDialog(AFRIEND_DIALOG_ID);
			}		
		});	
		recomment_img=(TextView)findViewById(R.id.dorecomment_Img);
		recomment_img.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// The SMS body is the name, then an address line and a phone line, each added only
				// when non-empty; with no place the body is empty.
				String recomment = "";
				if(inforBean!=null){
					recomment = inforBean.getPoiName();
					String tmpStr = inforBean.getPoiAddress();
					if(tmpStr!=null&&!"".equals(tmpStr)){
						recomment += ("\n"+getString(R.string.address)+tmpStr);
					}
					tmpStr = inforBean.getPoiTel();
					if(tmpStr!=null&&!"".equals(tmpStr)){
						recomment += ("\n"+getString(R.string.contactPhones)+tmpStr);
					}
				}
				
				// Opens the messaging app through its content type, with the text prefilled
				// through the "sms_body" extra.
				Intent it = new Intent(Intent.ACTION_VIEW);   
				it.setType("vnd.android-dir/mms-sms");    
				       
				it.putExtra("sms_body", recomment); //内容是字符串类型; 
				       
				startActivity(it);
			}		
		});
		gvView = (GridView)findViewById(R.id.list_space);
		adapter=new PoiItemAdapter(this);
		gvView.setAdapter(adapter);			
		gvView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			//跳转界面
			public void onItemClick(AdapterView<?> parent, View currentView, int position,long id) {	
				toStart(position);
			}			
		});
	}
	private void voluation() {
		if(inforBean!=null){
			infoNametxt.setText(inforBean.getPoiName());
			addresstxt.setText(inforBean.getPoiAddress());
			String pras = inforBean.getPoiPraise();
  		    // Rating strings "1" to "5" pick the matching star image; any other value, null
  		    // included, shows star0.
  		    if("1".equals(pras)){
  		    	reviewgradeImg.setImageResource(R.drawable.star1);
  		    }else if("2".equals(pras)){
  		    	reviewgradeImg.setImageResource(R.drawable.star2);
  		    }else if("3".equals(pras)){
  		    	reviewgradeImg.setImageResource(R.drawable.star3);
  		    }else if("4".equals(pras)){
  		    	reviewgradeImg.setImageResource(R.drawable.star4);
  		    }else if("5".equals(pras)){
  		    	reviewgradeImg.setImageResource(R.drawable.star5);
  		    }else{
  		    	reviewgradeImg.setImageResource(R.drawable.star0);
  		    } 
  		    if(!"".equals(poiTypeImg)){
	  		    // Returns -1 when no type prefix matches, which falls back to the decoded default
	  		    // flag bitmap.
	  		    int img = getImgResource(poiTypeImg);
	  		    if(img!=-1){
	  		        headImg.setImageResource(img);
	  		    }else{
	  		        headImg.setImageBitmap(mDefaultIcon);
	  		    }
  		    }
		}
  		// Four cells added once per onCreate, in the order toStart relies on: sign list,
  		// information, map, photos.
  		SpaceBean sb = new SpaceBean();
  		sb.setNickname(getString(R.string.space_mood));
  		sb.setDrawableId(R.drawable.poi_sign_icn);
  		beanList1.add(sb);
  			
		sb = new SpaceBean();
		sb.setNickname(getString(R.string.photo_box));
		sb.setDrawableId(R.drawable.poi_info_icn);
			beanList1.add(sb);
		sb = new SpaceBean();
		sb.setNickname(getString(R.string.micr_box));
		sb.setDrawableId(R.drawable.poi_map_icn);
		beanList1.add(sb);
		sb = new SpaceBean();
		sb.setNickname(getString(R.string.lbs_location));
		sb.setDrawableId(R.drawable.other_photo_icn);
		beanList1.add(sb);
	}
	private void toStart(int pos) {
		if(inforBean!=null){
			Intent startIntent = null;
			if(pos==0){//跳转签到列表
				startIntent = new Intent(baseContext,SignListActivity.class);
				
				Bundle bnd = new Bundle();
				bnd.putString("pguid", inforBean.getPoiId());
				bnd.putString("inforName", inforBean.getPoiName());
				startIntent.putExtras(bnd);
			}else if(1==pos){//跳转资讯页
				startIntent = new Intent(baseContext,InforActivity.class);
				
				Bundle bnd = new Bundle();
				bnd.putString("pguid", inforBean.getPoiId());
				startIntent.putExtras(bnd);
			}else if(2==pos){//跳转地图
				startIntent = new Intent(baseContext,MapActivity.class);
				startIntent.putExtra("latitude", inforBean.getLatitude());
				startIntent.putExtra("longitude", inforBean.getLongitude());
				// Polls the fetcher until it returns a location or reports 4 or more attempts; if
				// it is already at 4, the loop exits with loc null and no own-position extras are
				// sent.
				if(fcur!=null)loc = fcur.getLocation();
				//轮询定位,直到取到位置或定位次数达到上限
				while(loc==null&&(fcur!=null)){
					if(loc==null&&fcur.getNums()>=4)break;
					if(loc!=null)break;				    			
		            loc = fcur.getLocation();
				}
				if(loc!=null){// 当前位置
					// Own coordinates go as strings, while the place's coordinates keep the types
					// of its getters.
					startIntent.putExtra("MyLongitude", loc.getLongitude()+"");    				    			
		    		startIntent.putExtra("MyLatitude",loc.getLatitude()+"");
				}
			}else if(3==pos){//跳转相册
				startIntent = new Intent(baseContext,PhotoActivity.class);
				Bundle bnd = new Bundle();
				bnd.putString("pguid", inforBean.getPoiId());
				startIntent.putExtras(bnd);
			}
			// Null only for a position outside 0 to 3.
			if(startIntent!=null){
				startIntent.putExtra("needTitle", "YES");
				startActivity(startIntent);
			}
		}
	}
	/*
	 * 对话框组件的创建 
	 */
	@Override
	protected Dialog onCreateDialog(int dId) {		
		switch(dId){
		case AFRIEND_DIALOG_ID:
			signDialog = new AlertDialog.Builder(baseContext) 
			.setIcon(R.drawable.hintinfo) 
			.setTitle(R.string.cancel_collect) 
			.setPositiveButton(R.string.dialog_yes, 
					new DialogInterface.OnClickListener(){ 
					public void onClick(DialogInterface dialog, int whichButton) {
						// Goes on only when a user code is set; otherwise pressing yes just closes
						// the dialog without a request.
						if(LoginBusiness.getUserCode()!=null&&!LoginBusiness.getUserCode().equals("")){
						    // Stopping the cancellable progress dialog, for example with the back
						    // key, interrupts the worker thread.
						    progressDialog = new ProgressDialog(baseContext){
								@Override
								public void onStop() {
									if(dealThread!=null)dealThread.interrupt();
								}
						    };
						    progressDialog.setIndeterminate(false);
						    progressDialog.setMessage(getString(R.string.wait));
						    progressDialog.setCancelable(true);
						    progressDialog.show();
					    	runnable = new Runnable(){
								public void run() {    
									NewNetHttpPost netPost = new NewNetHttpPost();
									netPost.setUrl(getString(R.string.cancelCollectUrl));
									netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
									netPost.addNameValuePair("favoriteId", inforBean.getCollectId());			
									// The server reply "1" means the entry was removed; any other
									// reply is reported as a failure.
									String jsonString = netPost.doRequest(filesDir, "/jwyzone/dataFiles/lbs", "cancelPoiCollect.data", false); 
									if(jsonString.equals("1")){
										sendMsg(22);//取消收藏成功
									}else{
										sendMsg(-22);
									}
								      
								}
							};
						    dealThread = new Thread(runnable);
						    dealThread.start();
						}
					} 
				}) 
				.setNegativeButton(R.string.dialog_no, 
				new DialogInterface.OnClickListener(){ 

					public void onClick(DialogInterface dialog, int whichButton) {
						// signDialog is the same instance that showDialog caches, so dismissing it
						// closes this dialog.
						signDialog.dismiss();							
					} 

				}) 
				.create();	
			signDialog.setMessage(getString(R.string.cancel_collect_info));
			return signDialog;			
		}		
		return null;
	}
	
	 /*
     * 获取POI类型对应的图标资源
     */
    private int getImgResource(String type){
    	// A null or empty type has no icon.
    	if(type==null||"".equals(type)){
    		return -1;
    	}else{
            // Starts at 1, so POITYPE[0] is never matched, and entry i maps to ICON_ARR[i-1]; for
            // example "06..." matches POITYPE[2] and returns ICON_ARR[1].
            for(int i = 1;i<POIConstCls.POITYPE.length;i++){
        		if(type.startsWith(POIConstCls.POITYPE[i])){
        			// POITYPE has 11 entries and ICON_ARR 10, so i-1 reaches at most 9 and stays
        			// in range.
        			if(i - 1 < POIConstCls.ICON_ARR.length){
        				return POIConstCls.ICON_ARR[i-1];
        			}
        		}
            }
        	return -1;
    	}
    }
    /**
     * Asks the user to log in; yes opens LoginActivity with request code 11, and no only closes
     * the dialog.
     */
    public void Dialog() {  	
		new AlertDialog.Builder(this) 
		.setIcon(R.drawable.hintinfo) 
		.setTitle(R.string.loginTest) 
		.setMessage(getString(R.string.loginTip))
		.setPositiveButton(R.string.dialog_yes, 
		new DialogInterface.OnClickListener() {		
				public void onClick(DialogInterface dialog, int which) {
					Intent logIntent = new Intent(NewPOIRelativeActivity.this,LoginActivity.class);					
					startActivityForResult(logIntent,11);
				}
		}).setNegativeButton(R.string.dialog_no, 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
    }
	/**
	 * 创建线程等的消息处理机制 
	 */
	@Override
	protected void createHandle() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The handler runs on the thread that created it, so this check reads that
				// thread's interrupt flag, not the worker's.
				if(!Thread.currentThread().isInterrupted()){
					switch(msg.what)
	    			{
	    				    case -22:
	    				    	if(progressDialog!=null)progressDialog.dismiss();
								Toast.makeText(NewPOIRelativeActivity.this, getString(R.string.cancelCollectfail), 200).show();
								break;
	    				    case 22:
	    				    	// The shared list is updated before finish so the previous screen
	    				    	// can see the removal.
	    				    	notifyChange();
	    				    	if(progressDialog!=null)progressDialog.dismiss();
	    						Toast.makeText(NewPOIRelativeActivity.this, getString(R.string.cancelCollectSuccess), 200).show();
	    						finish();
	    						break;
	    					//成功后.
	    					case 1:
	    						if(progressDialog!=null)progressDialog.dismiss();
	    						if(signDialog!=null)signDialog.dismiss();
	    						Toast.makeText(NewPOIRelativeActivity.this, getString(R.string.registSuccess)+num, 200).show();
	    						break;
	    					case 0:
	    						if(signDialog!=null)signDialog.dismiss();
	    						if(progressDialog!=null)progressDialog.dismiss();
	    						Toast.makeText(NewPOIRelativeActivity.this, getString(R.string.registFail), 200).show();
	    						break;
	    			}
				   
				}
				
			}
    		
    	};
		
	}
	//刷新通知
	private void notifyChange(){

		switch(DFTYPE){
		case '2':
			PoiCollectObservable osv = PoiCollectObservable.getInstance();//收藏数据
			// Removes by index only when INDEX is within the list; for example INDEX 3 with a list
			// of size 3 removes nothing, and so does the default -1.
			if(osv!=null&&osv.getDataList()!=null&&INDEX>-1&&osv.getDataList().size()>INDEX){
				osv.getDataList().remove(INDEX);
				// Marks the observable as changed after the removal.
				osv.setChanged();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 绘制页面显示所需要的列表组件
	 *
	 */
	class PoiItemAdapter extends BaseAdapter {
		private	LayoutInflater mInflater;
		private Context ctx;
		public PoiItemAdapter(Context ctx){
			this.ctx = ctx;
			mInflater = LayoutInflater.from(this.ctx);
		}
		public int getCount() {
			// Guards against onDestroy setting the list to null.
			return beanList1==null?0:beanList1.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not a SpaceBean; callers go through beanList1 directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if(view==null){
        		// Inflated with no parent, so the layout's root layout parameters are not applied
        		// by the grid.
        		view = mInflater.inflate(R.layout.space_main_item, null);
        		holder = new ItemHolder();
        		holder.headIcon =  (ImageView)view.findViewById(R.id.img_space);
        		view.setTag(holder);
            }else{
            	holder = (ItemHolder)view.getTag();
            }
        	// Only the icon is bound; the nickname stored in each SpaceBean is not shown by this
        	// adapter.
        	holder.headIcon.setImageResource(beanList1.get(position).getDrawableId());
        	
            return view;
        	
		}
		
	}
	static class ItemHolder {
        ImageView headIcon;//图标
      
    }
	/**
	 * 释放占用资源需要做的工作
	 *
	 */
	@Override
	protected void onDestroy() {

		// Stops location fetching before the references are dropped so the fetcher does not keep
		// running after the screen closes.
		if(fcur!=null)fcur.stop();
		fcur = null;
		loc = null;		
		this.holder = null;
		
		mDefaultIcon = null;
		inforBean = null;
		beanList1 = null;
		
		super.onDestroy();
	}
	
}
