/*
 * Shows one point of interest passed in through intent extras, and lets a logged-in user sign in
 * at it, save it as a favourite, recommend it by SMS, call its phone or open related screens from
 * a four-cell grid. onCreate copies the extras into an Information bean; init then binds the
 * views, fills in the text and star image, wires every button and builds the grid items, and only
 * after that is the adapter attached. The sign-in and favourite requests run on a background
 * thread kept in dealThread. They report back through sendMsg codes 0, 1, 22 and -22, which the
 * handler from createHandle turns into toasts and dialog dismissals. The appraise, visible and num
 * fields are shared between the sign dialog's listeners, the worker thread and the handler.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.data.DoSignObservable;
import com.pelnevio.zone.datamodel.Information;
import com.pelnevio.zone.datamodel.SpaceBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;
import java.util.ArrayList;

public class NewBaseInformationActivity extends NewBaseActivity {
	/**
	 * Built from the launching intent's extras and stays null when the intent carries none. In
	 * that case voluation, toStart and the SMS text skip their work, and the sign request leaves
	 * out every point field.
	 */
	private Information inforBean = null;
	private ImageView imgView = null;
	private ImageView headImg = null;
	private ImageView reviewgradeImg = null;
	private TextView infoNametxt;//兴趣对象名称
	private TextView addresstxt;//兴趣对象地址
	private TextView dosigntxt;//签到
	private TextView dophone;//呼叫
	private TextView phone_layout;
	private TextView dorecomment;//向通讯录推荐
	private TextView infortxt;//留信息
	private TextView collecttxt;//收藏
	/**
	 * Set by the sign-in worker from the server reply and read by the handler for the success
	 * toast; 0 means the reply was not a positive integer.
	 */
	private int num;//签到人数
	private Bitmap mDefaultIcon;
	private String headImgUrl ="";
	private String phone = null;
	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the sign-in dialog.
	 */
	private final int AFRIEND_DIALOG_ID = 1440;
	private File filesDir = null;//文件路径
	/**
	 * Inflated once in init, where its buttons and rating images are wired before the dialog that
	 * shows it exists.
	 */
	private View signView = null;//签到窗口内容
	private LayoutInflater  factory = null;
	private Button btn_sure = null;
	private Button btn_cancel = null;
	private ToggleButton isShow_chk = null;//"对其它好友可见复选框
	private ImageView good_img = null;//满意
	private ImageView soso_img = null;//一般
	private ImageView bad_img =  null;//较差
 	private EditText content_edit = null;//签到信息内容
	private String doSignUrl = ""; // 签到服务
	private String collectHotspotUrl = "";//收藏
	private AlertDialog signDialog = null;//签到窗口
	/**
	 * "1" or "0" following the toggle state, sent to the server as the privacy field.
	 */
	private String visible = "0";//是否对其它好友可见
	/**
	 * One of "1", "0" or "-1", set by the three rating images; it starts at "0", so the middle
	 * image is highlighted first.
	 */
	private String appraise = "0";//评价
	/**
	 * When it equals "signHistory", onCreate hides the action buttons through disable.
	 */
	private String signHistory = "";//标示是否是查看签到历史
	private String myLongitude;
	private String myLatitude;
	//----------------------用于显示“我的签到”、“信息”
	private ArrayList<SpaceBean> beanList1 = new ArrayList<SpaceBean>();
	private GridView gvView = null;
	private PoiItemAdapter adapter = null;
    /**
     * Reused by the adapter's getView for whichever cell it is binding.
     */
    private ItemHolder holder = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every extra is optional, and Bundle.getString returns null for a missing key, so later
		// code checks these fields for null before use.
		Intent intent=getIntent();
		Bundle bund = intent.getExtras();
		if(bund != null){
			inforBean = new Information();
			inforBean.setInforId(bund.getString("pguid"));
			inforBean.setwAddress(bund.getString("hotAddress"));
			inforBean.setInforName(bund.getString("hotName"));
			inforBean.setPoiType(bund.getString("hotType"));
			inforBean.setPoiTypeName(bund.getString("hotTypeName"));
			inforBean.setCityCode(bund.getString("cityCode"));
			inforBean.setLongitude(bund.getString("longitude"));
			inforBean.setLatitude(bund.getString("latitude"));
			inforBean.setPoiUrl(bund.getString("poiUrl"));
			inforBean.setReviewClass(bund.getString("starNum"));
			headImgUrl = bund.getString("headImgUrl");
			phone = bund.getString("hotspotPhone");
			signHistory = bund.getString("signHistory");
			myLongitude = bund.getString("MyLongitude");
			myLatitude = bund.getString("MyLatitude");
		}
		// The custom title feature must be requested before setContentView, and setFeatureInt must
		// come after it, or the title layout is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.poi_item_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);//自定义的标题		
		imgView = (ImageView)findViewById(R.id.img_return);
		imgView.setVisibility(View.VISIBLE);
		imgView.setOnClickListener(new NavigateOnClickListener());
		// The handler must exist before any worker thread can post a result through sendMsg.
		createHandle();
		baseContext = this;
		filesDir=this.getFilesDir();
		// init puts four items into beanList1, so the adapter created just after reports a count
		// of 4 from the start.
		init();
		gvView = (GridView)findViewById(R.id.list_space);
		adapter = new PoiItemAdapter(this);
		gvView.setAdapter(adapter);
		gvView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View currentView,
					int position, long id) {
				// The grid position chooses the screen in toStart, so it depends on the order in
				// which init added the items.
				toStart(position);
			}
		});
		// Runs after init because disable hides views that init looked up.
		if("signHistory".equals(signHistory)){
			disable();
		}
	}
	
	private class NavigateOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	private void init(){
		reviewgradeImg = (ImageView)findViewById(R.id.rand_img);
		// Fallback head image that voluation uses when no type icon matches.
		mDefaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_default_flag);
		doSignUrl = getString(R.string.doSignUrl);
		collectHotspotUrl = getString(R.string.collectHotspotUrl);
		headImg = (ImageView)findViewById(R.id.headImg);
		infoNametxt = (TextView)findViewById(R.id.inforNametxt);
		addresstxt = (TextView)findViewById(R.id.addresstxt);
		dosigntxt = (TextView)findViewById(R.id.dosigntxt);
		infortxt = (TextView)findViewById(R.id.infortxt);
		collecttxt = (TextView)findViewById(R.id.collecttxt);
		// Called before the sign view is inflated; it only touches views of the main layout.
		voluation();
		factory = LayoutInflater.from(this);
		signView = factory.inflate(R.layout.sign_view, null);//签到窗口
		content_edit = (EditText)signView.findViewById(R.id.edit_message);
		btn_sure = (Button)signView.findViewById(R.id.btn_sure);
		isShow_chk = (ToggleButton)signView.findViewById(R.id.btn_isShow);
		good_img = (ImageView)signView.findViewById(R.id.goog_img);
		soso_img = (ImageView)signView.findViewById(R.id.soso_img);
		bad_img = (ImageView)signView.findViewById(R.id.bad_img);
		//彩色星星点击效果
		good_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing a rating highlights its image with tab_2, resets the other two to
				// tab_bg and stores the value; tapping the one already chosen changes nothing.
				if(!appraise.equals("1")){
					good_img.setBackgroundResource(R.drawable.tab_2);
					soso_img.setBackgroundResource(R.drawable.tab_bg);
					bad_img.setBackgroundResource(R.drawable.tab_bg);
					appraise = "1";
				}				
			}
		});
		soso_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!appraise.equals("0")){
					good_img.setBackgroundResource(R.drawable.tab_bg);
					soso_img.setBackgroundResource(R.drawable.tab_2);
					bad_img.setBackgroundResource(R.drawable.tab_bg);
					appraise = "0";
				}				
			}
		});
		bad_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!appraise.equals("-1")){
					good_img.setBackgroundResource(R.drawable.tab_bg);
					soso_img.setBackgroundResource(R.drawable.tab_bg);
					bad_img.setBackgroundResource(R.drawable.tab_2);
					appraise = "-1";
				}				
			}
		});
		// Makes the first highlight match the default appraise of "0".
		if(appraise.equals("0")){
			good_img.setBackgroundResource(R.drawable.tab_bg);
			soso_img.setBackgroundResource(R.drawable.tab_2);
			bad_img.setBackgroundResource(R.drawable.tab_bg);
		}
		
		//复选框点击事件
		isShow_chk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Read at click time, so visible only follows the toggle once the user taps it,
				// not its initial layout state.
				if (isShow_chk.isChecked()){
					visible="1";
				}else{
					visible="0";
				}
			}});
		//签到设置
        btn_sure.setOnClickListener(new OnClickListener() {                 
            @Override   
            public void onClick(View v) {
        		//判断登录状态
        		if(!LoginBusiness.isLogin()){
        			Dialog();
        		}else{
        			// Overriding onStop interrupts the running worker thread when the progress
        			// dialog stops, for example when it is cancelled.
        			progressDialog = new ProgressDialog(baseContext) {
    					public void onStop() {
    						if (dealThread != null) {
    							dealThread.interrupt();
    						}
    					}
    				};
    				progressDialog.setIndeterminate(false);
    				progressDialog.setMessage(getString(R.string.wait));
    				progressDialog.setCancelable(true);
    				progressDialog.show();
    				runnable = new Runnable() {
    					@Override
    					public void run() {
    						NewNetHttpPost netPost = new NewNetHttpPost();
    						netPost.setUrl(doSignUrl);//签的到URL
    						// Only the pguid check uses this local copy; the other checks read the
    						// field directly.
    						Information infoBean  = inforBean;
    						netPost.addNameValuePair(ConstCls.USERCODE,LoginBusiness.getUserCode());//上报用户信息
    						// Each point field is added only when present, so a bean built from
    						// partial extras still produces a request.
    						if(infoBean != null&& infoBean.getInforId()!= null){
    							netPost.addNameValuePair("pguid",inforBean.getInforId());//兴趣点id
    						}
    						// The text box and rating are read on the worker thread at send time,
    						// after the UI thread has already dismissed the dialog.
    						netPost.addNameValuePair("body",content_edit.getText().toString());//上报内容
    						netPost.addNameValuePair("appraise",appraise);//上报好评
    						netPost.addNameValuePair("privacy",visible);//上报其它用户是否可见
    						if(inforBean != null && inforBean.getwAddress()!= null){
    							netPost.addNameValuePair("address",inforBean.getwAddress());//兴趣点地址
    						}
    						if(inforBean != null && inforBean.getInforName()!= null){
    							netPost.addNameValuePair("name",inforBean.getInforName());//兴趣点名称
    						}
    						if(inforBean != null && inforBean.getPoiType()!= null){
    							netPost.addNameValuePair("type",inforBean.getPoiType());//兴趣点类型
    						}
    						if(inforBean != null && inforBean.getPoiTypeName()!= null){
    							netPost.addNameValuePair("newtype",inforBean.getPoiTypeName());//兴趣点类型名称
    						}
    						if(inforBean != null && inforBean.getCityCode()!= null){
    							netPost.addNameValuePair("cityCode",inforBean.getCityCode());//兴趣点城市名称
    						}
    						if(inforBean != null && inforBean.getLongitude()!= null){
    							netPost.addNameValuePair("x",inforBean.getLongitude());//兴趣点经度
    						}
    						if(inforBean != null && inforBean.getLatitude()!= null){
    							netPost.addNameValuePair("y",inforBean.getLatitude());//兴趣点纬度
    						}
    						if(inforBean != null && inforBean.getTel()!= null){
    							netPost.addNameValuePair("tel",inforBean.getTel());//兴趣点电话
    						}
    						if(inforBean != null && inforBean.getPoiUrl()!= null){
    							netPost.addNameValuePair("url",inforBean.getPoiUrl());//兴趣点URL
    						}
    						String response = netPost.doRequest(
    								filesDir,
    								"/jwyzone/dataFiles/lbs",
    								"cHotspot.data", false);
    						// Any non-numeric reply, null included, throws and is treated as 0.
    						// Example: reply "12" gives num 12, sendMsg(1) and a toast ending in
    						// 12; reply "error" gives num 0 and sendMsg(0).
    						try {
    							num = Integer.parseInt(response);
    						} catch (Exception e) {
    							num = 0;
    						}
							if (num > 0) {
								//更新观察者
								Information info = new Information();
								info.setUserCode(LoginBusiness.getUserCode());
								info.setNickname(LoginBusiness.getNickname());
								info.setHeadImgUrl(LoginBusiness.getUser() == null ? ""
										: LoginBusiness.getUser().getHeadImgUrl());
								info.setInfortime(getString(R.string.reletime));
								info.setInforContent(content_edit.getText().toString());
								info.setSource(getString(R.string.fromAndroid));
								info.setReviewClass(appraise);
								notifyChange(info);
								sendMsg(1);
							} else {
								sendMsg(0);
							}
    					}
    				};
    				dealThread = new Thread(runnable);
    				dealThread.start();
    				// Runs on the UI thread right after the worker starts, so the keyboard and the
    				// sign dialog close without waiting for the reply.
    				hideSoft();//隐藏输入软键盘
    				// signDialog is non-null here because btn_sure lives in signView, which only
    				// appears on screen once onCreateDialog has built the dialog.
    				signDialog.dismiss();
        		}
                   
            }   
        });   
		
		//向通讯录推荐
		dorecomment = (TextView)findViewById(R.id.dorecomment_txt);
		dorecomment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stays empty when inforBean is null, so the SMS composer opens with a blank body.
				String recomment = "";
				//判断登录状态
        		if(!LoginBusiness.isLogin()){
        			Dialog();
        		}else{
        			if(inforBean != null){
        				recomment = inforBean.getInforName();
        				String tmpStr = inforBean.getwAddress();//地址
        				// The address and phone lines are added only when non-empty. Example: name
        				// "Park", address "Main St" and no phone give "Park", a newline, the
        				// address label and "Main St".
        				if(tmpStr != null && !"".equals(tmpStr)){
        					recomment += "\n"+getString(R.string.address)+tmpStr;
        				}
        				if(phone != null && !"".equals(phone)){
        					recomment += "\n"+getString(R.string.contactPhones)+phone;
        				}
        			}
        			// The mms-sms type together with the sms_body extra opens the messaging app
        			// with the text filled in.
        			Intent it = new Intent(Intent.ACTION_VIEW);
            		it.setType("vnd.android-dir/mms-sms");
            		it.putExtra("sms_body", recomment);
            		startActivity(it);
        		}
			}
		});
		//呼叫
		dophone = (TextView)findViewById(R.id.dophone_txt);
		phone_layout 	= (TextView)findViewById(R.id.phone_layout);
		// The call action and its divider are shown only when the extras carried a non-empty phone
		// number.
		if(phone != null && !"".equals(phone)){
			dophone.setVisibility(View.VISIBLE);
			phone_layout.setVisibility(View.VISIBLE);
			dophone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Uri uri=Uri.parse("tel:"+phone);
					Intent it=new Intent(Intent.ACTION_DIAL,uri);
					startActivity(it);
				}
			});
		}else{
			dophone.setVisibility(View.GONE);
			phone_layout.setVisibility(View.GONE);
		}
		btn_cancel = (Button)signView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoft();//隐藏输入软键盘
				signDialog.dismiss();				
			}
		});
		//签到
		dosigntxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!LoginBusiness.isLogin()){
        			Dialog();
        		}else{
        			// The first showDialog call for this id runs onCreateDialog, and later calls
        			// reuse that dialog, so signView stays attached to a single dialog.
        			showDialog(AFRIEND_DIALOG_ID);	
        		}
			}
			
		});
		//留信息
		infortxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!LoginBusiness.isLogin()){
        			Dialog();
        		}else{
        			Intent inte = new Intent(NewBaseInformationActivity.this,ReleInforActivity.class);
        			Bundle bnd = new Bundle();
        			bnd.putString("headImgUrl", headImgUrl);
        			bnd.putSerializable("inforBean", inforBean);
        			inte.putExtras(bnd);
        			startActivity(inte);
        		}
			}
		});
		//收藏
		collecttxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!LoginBusiness.isLogin()){
        			Dialog();
        		}else{
        			// Same progress-dialog and worker pattern as the sign-in button, sharing the
        			// same dealThread field.
        			progressDialog = new ProgressDialog(baseContext) {
    					public void onStop() {
    						if (dealThread != null) {
    							dealThread.interrupt();
    						}
    					}
    				};
    				progressDialog.setIndeterminate(false);
    				progressDialog.setMessage(getString(R.string.reg_wait));
    				progressDialog.setCancelable(true);
    				progressDialog.show();
    				runnable = new Runnable() {
    					@Override
    					public void run() {
    						NewNetHttpPost netPost = new NewNetHttpPost();
    						netPost.setUrl(collectHotspotUrl);//收藏URL
    						netPost.addNameValuePair(ConstCls.USERCODE,LoginBusiness.getUserCode());//上报用户信息
    						// Every point field is added as it is, with no null checks, so this
    						// path expects inforBean to have been built from extras.
    						netPost.addNameValuePair("pguid",inforBean.getInforId());//兴趣点id
    						netPost.addNameValuePair("address",inforBean.getwAddress());//兴趣点地址
    						netPost.addNameValuePair("name",inforBean.getInforName());//兴趣点名称
    						netPost.addNameValuePair("type",inforBean.getPoiType());//兴趣点类型
    						netPost.addNameValuePair("newtype",inforBean.getPoiTypeName());//兴趣点类型名称
    						netPost.addNameValuePair("cityCode",inforBean.getCityCode());//兴趣点城市名称
    						netPost.addNameValuePair("x",inforBean.getLongitude());//兴趣点经度
    						netPost.addNameValuePair("y",inforBean.getLatitude());//兴趣点纬度
    						netPost.addNameValuePair("tel",inforBean.getTel());//兴趣点电话
    						netPost.addNameValuePair("url",inforBean.getPoiUrl());//兴趣点URL
    						// Passes the same directory and file name as the sign-in request.
    						String response = netPost.doRequest(
    								filesDir,
    								"/jwyzone/dataFiles/lbs",
    								"cHotspot.data", false);
    						// Only the exact reply "1" counts as success (message 22); anything
    						// else, null included, gives -22.
    						if("1".equals(response)){
    							sendMsg(22);
    						}else{
    							sendMsg(-22);
    						}
    					}
    				};
	    			dealThread = new Thread(runnable);
					dealThread.start();
        		}
			}
		});
		// This order fixes the grid positions (0 sign history, 1 information, 2 map, 3 photos) and
		// must match the branches in toStart.
		SpaceBean sb = new SpaceBean();//签到历史
		sb.setNickname(getString(R.string.space_mood));
		sb.setDrawableId(R.drawable.poi_sign_icn);
		beanList1.add(sb);
		SpaceBean sb1 = new SpaceBean();//信息
		sb1.setNickname(getString(R.string.photo_box));
		sb1.setDrawableId(R.drawable.poi_info_icn);
		beanList1.add(sb1);
		SpaceBean sb2 = new SpaceBean();//地图
		sb2.setNickname(getString(R.string.micr_box));
		sb2.setDrawableId(R.drawable.poi_map_icn);
		beanList1.add(sb2);
		SpaceBean sb3 = new SpaceBean();//图片
		sb3.setNickname(getString(R.string.lbs_location));
		sb3.setDrawableId(R.drawable.other_photo_icn);
		beanList1.add(sb3);
	}
	
	//跳转其他activity
	private void toStart(int pos){
		// Nothing opens when no point was passed in.
		if(inforBean!= null){
			Intent startIntent = null;
			if(pos == 0){//“兴趣点签到”
				startIntent = new Intent(baseContext,SignListActivity.class);
				Bundle bnd = new Bundle();
    			bnd.putString("pguid", inforBean.getInforId());
    			bnd.putString("inforName", inforBean.getInforName());
    			startIntent.putExtras(bnd);
			}else if(1 == pos){//“兴趣点信息箱”
				startIntent = new Intent(baseContext,InforActivity.class);
				Bundle bnd = new Bundle();
    			bnd.putString("pguid", inforBean.getInforId());
    			bnd.putString("pName",inforBean.getInforName());
    			startIntent.putExtras(bnd);
			}else if(2 == pos){
				// The map screen gets both the point's coordinates and the user's own position
				// taken from the extras.
				startIntent = new Intent(baseContext,MapActivity.class);
				startIntent.putExtra("latitude",inforBean.getLatitude());
				startIntent.putExtra("longitude",inforBean.getLongitude());
				startIntent.putExtra("MyLongitude",myLongitude);
				startIntent.putExtra("MyLatitude",myLatitude);
			}
			else if(3 == pos){
				startIntent = new Intent(baseContext,PhotoActivity.class);//显示大图
				Bundle bnd = new Bundle();
    			bnd.putString("pguid", inforBean.getInforId());
    			startIntent.putExtras(bnd);
			}
			// A position outside 0 to 3 leaves startIntent null, and nothing is started.
			if(startIntent!=null){
				startIntent.putExtra("needTitle", "YES");
				startActivity(startIntent);
			}
		}		
	}
	/**
	 * 更新观察者
	 */
	private void notifyChange(Information info) {
		// Does nothing when the observable or its list is missing. The entry goes to index 0 so
		// the newest sign-in comes first, and any exception while updating is swallowed.
		DoSignObservable doSign = DoSignObservable.getInstance();
		if (doSign != null && doSign.getDataList() != null) {
			ArrayList<Object> obj = doSign.getDataList();
			try {
				if (info != null) {
					obj.add(0, info);
					doSign.setDataList(obj);
					// Only marks the observable as changed; this method does not itself call the
					// observers.
					doSign.setChanged();
				}
			} catch (Exception e) {
			}
		}
	}
	/************设置相应参数**************/
	
	private void voluation(){
		if(inforBean!= null){
			infoNametxt.setText(inforBean.getInforName());//信息点名称
			addresstxt.setText(inforBean.getwAddress());//信息点地址
			// "1" to "5" pick star1 to star5, any other non-null value shows star0, and null
			// leaves the layout's image unchanged.
			if (inforBean.getReviewClass() != null) {
				if (inforBean.getReviewClass().equals("1")) {
					reviewgradeImg.setImageResource(R.drawable.star1);
				} else if (inforBean.getReviewClass().equals("2")) {
					reviewgradeImg.setImageResource(R.drawable.star2);
				} else if (inforBean.getReviewClass().equals("3")) {
					reviewgradeImg.setImageResource(R.drawable.star3);
				} else if (inforBean.getReviewClass().equals("4")) {
					reviewgradeImg.setImageResource(R.drawable.star4);
				} else if (inforBean.getReviewClass().equals("5")) {
					reviewgradeImg.setImageResource(R.drawable.star5);
				} else {
					reviewgradeImg.setImageResource(R.drawable.star0);
				}
			}
			// A missing headImgUrl extra is null, which passes this check and then gets the
			// default icon because getImgResource returns -1 for null; only an empty string keeps
			// the layout's own image.
			if(!"".equals(headImgUrl)){
    			int img = getImgResource(headImgUrl);
    			if(img != -1){
    				headImg.setImageResource(img);
    			}else{
    				headImg.setImageBitmap(mDefaultIcon);
    			}
    		}
		}
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
            // Any id other than AFRIEND_DIALOG_ID returns null.
            Dialog dialog = null;
            switch (id) {
            case AFRIEND_DIALOG_ID://签到窗口
            	// Kept in signDialog so the sure and cancel buttons and the handler can dismiss
            	// it.
            	signDialog = new AlertDialog.Builder(baseContext)   
                .setIcon(R.drawable.right)   
                .setTitle(R.string.dosign)   
                .setView(signView)
                .create();
            	dialog = signDialog;
                break;           
            }
            return dialog;
    }
    
	//“留信息，向通讯录推荐，收藏”置为不可见
	private void disable(){
		// Also hides the call action, whether or not a phone number exists.
		dorecomment.setVisibility(View.GONE);
		dophone.setVisibility(View.GONE);
		dosigntxt.setVisibility(View.GONE);
		infortxt.setVisibility(View.GONE);
		collecttxt.setVisibility(View.GONE);
	}
	
	/**
	 * 获取兴趣点标示图片
	 */
	private int getImgResource(String type){
		// Returns -1 for null, empty or unmatched input, which voluation treats as a signal to use
		// the default icon.
		if(type == null || "".equals(type)){
			return -1;
		}
		// The scan starts at index 1 and the first prefix match wins, mapping POITYPE[i] to
		// ICON_ARR[i - 1]. Example: a match at i = 3 returns ICON_ARR[2], while a match at an i
		// not below ICON_ARR's length returns -1.
		for(int i=1;i<POIConstCls.POITYPE.length;i++){
			if(type.startsWith(POIConstCls.POITYPE[i])){
				if (i < POIConstCls.ICON_ARR.length) {
					return POIConstCls.ICON_ARR[i - 1];
				}
				return -1;
			}
		}
		return -1;
	}
	//提示重新登录
	public void Dialog() {
		// Shown in place of any action that needs the user to be logged in.
		new AlertDialog.Builder(this)   
         .setIcon(R.drawable.hintinfo)   
         .setTitle(R.string.loginTest)   
         .setMessage(getString(R.string.loginTip))   
         .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {    
              public void onClick(DialogInterface dialog, int which) {
            	  Intent logIntent = new Intent(NewBaseInformationActivity.this,LoginActivity.class);
  		    	  // Request code 11 marks the result as coming from the login screen.
  		    	  startActivityForResult(logIntent,11);
              }   
          })
          .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {  
              // Cancel only closes the prompt.
              public void onClick(DialogInterface dialog, int which) {   
              }   
          })   
         .show();
	}
	/*
	* 处理提示信息
	*/
	protected  void createHandle(){
		handler = new Handler() {			
			@Override
			public void handleMessage(Message msg) {
				// Checks the interrupt flag of the thread running handleMessage, which is the
				// thread that created the handler in onCreate.
				if(!Thread.currentThread().isInterrupted()){
					switch(msg.what){
						// Sign-in failure: closes both dialogs and shows the failure toast.
						case 0:
							if(signDialog != null){
								signDialog.dismiss();
							}
							if(progressDialog != null){
								progressDialog.dismiss();
							}
							Toast.makeText(NewBaseInformationActivity.this,getString(R.string.registFail), 200).show();
						break;
						case 1:
							if(progressDialog != null){
								progressDialog.dismiss();
							}
							if(signDialog != null){
								signDialog.dismiss();
							}
							// num is the count the worker parsed before posting message 1.
							Toast.makeText(NewBaseInformationActivity.this,getString(R.string.registSuccess)+num, 200).show();
						break;
						// Favourite results only close the progress dialog, since no sign dialog
						// is involved.
						case 22:
							if(progressDialog != null){
								progressDialog.dismiss();
							}
							Toast.makeText(NewBaseInformationActivity.this,getString(R.string.collectSucceed), 200).show();
						break;
						case -22:
							if(progressDialog != null){
								progressDialog.dismiss();
							}
							Toast.makeText(NewBaseInformationActivity.this,getString(R.string.collectfail), 200).show();
						break;
					}
				}			
			}
		};
	}

    @Override
    protected void onDestroy() {
    	// Dropping these references lets the bitmap, bean and list be collected once the activity
    	// is gone; getCount treats a null list as empty.
    	mDefaultIcon = null;
    	holder = null;
    	inforBean = null;
    	beanList1 = null;
    	adapter = null;
	    super.onDestroy();
    }

	/**
	 * Keeps the cell's image view in the view tag so that recycled cells skip findViewById.
	 */
	static class ItemHolder {
	 	   //头像显示
	    ImageView headIcon;
    }
	/*
	* poi资料箱
	*/
	class PoiItemAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
	 	private Context ctx;

		/*
		* @param ctx 调用页面的上下文
		*/
		public PoiItemAdapter(Context ctx) {
			this.ctx =ctx;
			mInflater = LayoutInflater.from(this.ctx);
		}

    
		/**
		 * Returns 0 once onDestroy has cleared beanList1.
		 */
		public int getCount() {
			return beanList1 == null?0:beanList1.size();
		}

    
		/**
		 * Returns the position itself rather than the bean, as getItemId does.
		 */
		public Object getItem(int i) {
			return i;
		}

    
		public long getItemId(int i) {
			return i;
		}

    
		public View getView(int i, View view, ViewGroup viewgroup) {
  			
			// Inflates a cell only when no recycled view is given; otherwise it reuses the holder
			// stored in the view's tag.
			if (view == null) {
				view = mInflater.inflate(R.layout.space_main_item, null);			
				holder = new ItemHolder();
				holder.headIcon = (ImageView) view.findViewById(R.id.img_space);			
				view.setTag(holder);
			} else {
				holder = (ItemHolder) view.getTag();
			}
			// Each cell shows only the bean's drawable; the nickname set in init is not displayed
			// here.
			holder.headIcon.setImageResource(beanList1.get(i).getDrawableId());
			
			return view;
		}

	}
}
