/*
 * Shows one album photo with its paged comment list. The user can step left and right through the
 * photos, open the full image in an outside viewer and post comments, and the photo's owner can
 * also delete them. onCreate takes the photo list and start index from the intent extras; in
 * view-all mode it first fetches the album's photo list on a worker thread. Worker threads report
 * numeric codes that the Handler from createHandle turns into UI changes, and the fields tmpInt,
 * pageIndex, beanList and returnBean are shared between them. Posts and deletes are also copied
 * into the home and animate observables.
 */
package com.pelnevio.zone.latest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.location.MultiFetchLocation;
import com.pelnevio.location.MyLocationManager;
import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.data.NewThingObservable;
import com.pelnevio.zone.data.SpAnimateObservable;
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.datamodel.CommentBean;
import com.pelnevio.zone.datamodel.NewThingBean;
import com.pelnevio.zone.datamodel.PhotoCommentBean;
import com.pelnevio.zone.datamodel.SPhotoItemBean;
import com.pelnevio.zone.datamodel.SpaceAnimateBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.otherperson.NewOtherPersonCenter;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图册图片评论部分(查看图片   注意 ：不适合  二手物品、公告  的图片)
 * 
 */
public class PhotoCommentTrue extends BaseActivity {
	/** 本类的返回按钮 */
	private ImageView returnImg = null;
	/** 本类的列表控件 */
	private ListView listMain = null;
	/** 本类的 头像控件 */
	private ImageView imgHead = null;
	/** 本类的 发布者 昵称 */
	private TextView nickname = null;
	/** 本类的 相片名称 */
	private TextView txt_photoName = null;
	/** 本类的 地址 */
	private TextView txt_address = null;
	/** 本类的 上传时间 */
	private TextView txt_time = null;
	/** 本类的 评论条数 */
	private TextView txt_msgNum = null;
	/** 图片 */
	private ImageView imgBig = null;
	/** 发表评论 */
	private TextView btnComment = null;
	/** 向左切换img */
	private ImageView toLeft;
	/** 向右切换img */
	private ImageView toRight;
	/**
	 * Decoded once in the CommentAdapter constructor; shown in any row whose bean has no head
	 * bitmap yet.
	 */
	private Bitmap mDefaultIcon;
	/**多相片相框的子view */
	private FrameLayout comFrame;
	/**
	 * Reassigned from MyImageLoader.getInstance() on every loadBitmap(String) call.
	 */
	protected MyImageLoader loader;
	
	/** 第一次加载数据前，显示图片 */
	private Runnable galleryRunnable = null;
	/** 第一次加载数据前，显示图片 */
	private Thread galleryThread = null;
	/**
	 * Page number sent with the album photo-list request; nothing changes it, so only the first
	 * page of pageImgSize photos is fetched.
	 */
	private int pageImgIndex = 1;
	/**
	 * Page size for the album photo list, sent as text in loadPhotoFromPB.
	 */
	private final short pageImgSize = 20;
	/** 回复适配器 */
	private CommentAdapter commentAdapter = null;
	/**
	 * Comments of the photo at tmpInt. parseString appends pages to the end, a new post goes in at
	 * index 0, and code -9 clears the list on each photo change. Adapter row positions index into
	 * it.
	 */
	private	ArrayList<PhotoCommentBean> beanList = new ArrayList<PhotoCommentBean>();
	/**   图片列表 */
	private ArrayList<SPhotoItemBean> picList = null;
	/**加载照片评论 的  url*/
	private String photoCommentUrl = "";
	/** 图片 主人的id */
	private String owner = "";
	/**发表的评论 */
	private String str_pname = "";
	/** 发表评论EdittText */
	private EditText edt_comment = null;
	/** 每页个数  */
	private int pageSize = 10;
	/** 页数 */
	private int pageIndex = 1;
	/** 照片异步  变量 */
	private Bitmap tmpBitmap = null;
	/** 照片异步  图片索引变量 */
	private int tmpInt = -1;
	/** 前一页与下一页   变量 */
	private int varInt = -1;
	/** 此文件的大图url */
	private String bigImgUrl = "";
	/** 从传来的intent获取：是哪个图片被选中了 */
	private int selected = -1;
	/** 删除评论的的索引  */
	private int delCommentIndex = -1;
	/**
	 * Poster nickname and head URL from the extras; changeSpAnimate copies them into the animate
	 * entry it creates for a new comment.
	 */
	private String nickName = null;
	private String headUrl = null;
	private String title = null;
	/**
	 * Small image URL from the extras, copied into the new animate entry.
	 */
	private String smImgUrl = null;
	/** 图片存储的前缀 */
	private String filePrefix = "";
	
	private int INDEX = -1;
	/** 发布各种评论时，用来确定  是谁传过来的intent */
	private char DFTYPE = '1';
	/**
	 * Its current location is geocoded into the address text sent with each posted comment.
	 */
	private MultiFetchLocation myLoc = null;
	/**
	 * When true, onCreate reads photoId and pbId and loads the whole album; otherwise picList and
	 * currIndex come straight from the extras.
	 */
	private boolean isViewAll = false;
	/**
	 * In view-all mode parseImgString compares each record's id with this to find the starting
	 * index.
	 */
	private String photoID;
	private String pbID;
	/** 提示登录的对话框id */
	private final int ISLOGIN_DIALOG = 1024;
	/**
	 * Builds the screen and reads the extras. It wires up the big-image, head, nickname and post
	 * listeners and creates the adapter and handler. Then it either loads the album or shows the
	 * selected photo.
	 */
	@Override
	public void onCreate(Bundle instanced){
		super.onCreate(instanced);
		// requestWindowFeature must run before setContentView, and setFeatureInt after it, for the
		// custom title layout to be installed.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.photo_comment_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
		
		WindowManager manager = getWindowManager();
		// Screen size is stored in shared ConstCls fields and checked a few lines below to fix the
		// frame height.
		ConstCls.SRCWIDTH = manager.getDefaultDisplay().getWidth();
		ConstCls.SRCHEIGHT = manager.getDefaultDisplay().getHeight();
		
		photoCommentUrl = getString(R.string.photoCommentUrl);
		
		//1获得 主控件，并初始化
		Line_nothing_img = (LinearLayout) findViewById(R.id.nothing_img);
		nothingInfoImg = (ImageView) findViewById(R.id.nothing_hint);
		returnImg = (ImageView) findViewById(R.id.img_return);
		returnImg.setVisibility(View.VISIBLE);
		
		returnImg.setOnClickListener(new OnClickListener(){
			public void onClick(View sv){
				finish();
			}
	    });
		
		// filesDir is the root passed to every doRequest call and to the isLog checks.
		filesDir = getFilesDir();
		baseContext = this;
		myLoc=new MultiFetchLocation(baseContext);
		
		
		imgHead = (ImageView) findViewById(R.id.img_head);
		nickname = (TextView) findViewById(R.id.txt_nickname);
		txt_photoName = (TextView) findViewById(R.id.txt_photoName);
		txt_address = (TextView) findViewById(R.id.txt_address);
		txt_time = (TextView) findViewById(R.id.txt_time);
		txt_msgNum = (TextView) findViewById(R.id.txt_msgNum);
		edt_comment = (EditText) findViewById(R.id.edit_comment);
		edt_comment.clearFocus();
		edt_comment.setSelected(false);
		
		
		//2获得要显示的图片，及相应数据信息
		Intent dataIntent = getIntent();
		if (dataIntent != null){
			Bundle ddBund = dataIntent.getExtras();
			if (ddBund != null){
				
				// Any key missing from the extras leaves its field null, or 0 for the int reads.
				smImgUrl = ddBund.getString("smImgUrl");
				nickName = ddBund.getString("nickname");
				nickname.setText(nickName);
				INDEX = ddBund.getInt("INDEX");
				DFTYPE = ddBund.getChar("DFType");
				
				headUrl = ddBund.getString("headUrl");
				imgHead.setImageResource(R.drawable.default_head);
				// The head image is downloaded off the UI thread while the default head shows. The
				// result goes back through runOnUiThread, and imgHead is null-checked because
				// onDestroy clears it.
				new Thread(new Runnable(){
					public void run(){
						try {
						    final Bitmap bit = loadBitmap(headUrl);
						    if (bit != null){
						    	runOnUiThread(new Runnable(){
						    		public void run(){
						    			if (imgHead != null)
						    				imgHead.setImageBitmap(bit);
						    		}
						    	});
						    }
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
				
				owner = ddBund.getString("owner");
				// May be null when the extra is absent; every later use of picList checks for
				// that.
				picList = (ArrayList<SPhotoItemBean>) ddBund.getSerializable("serialObject");
				isViewAll = ddBund.getBoolean("isViewAll");
				if (isViewAll){
					photoID = ddBund.getString("photoId");
					pbID = ddBund.getString("pbId");
				} else {
					// Start index into picList; it stays -1 in view-all mode until parseImgString
					// finds the photo.
					selected = ddBund.getInt("currIndex");
				}
			}
		}
		
		comFrame = (FrameLayout)findViewById(R.id.com_frame);

		//大屏时固定相框高度
		if (ConstCls.SRCWIDTH >= 480 && ConstCls.SRCHEIGHT >= 800)
			comFrame.setLayoutParams( new LinearLayout.LayoutParams(ConstCls.SRCWIDTH,
					240 ));
		
        LayoutInflater flater = LayoutInflater.from(baseContext);
        // With attachToRoot true, inflate returns comFrame itself, so the lookups below search the
        // merged views inside the frame.
        View fv = flater.inflate(R.layout.view_img_merge, comFrame, true);
		imgBig = (ImageView)fv.findViewById(R.id.img_big);
		toLeft = (ImageView) fv.findViewById(R.id.to_left);
		toRight = (ImageView) fv.findViewById(R.id.to_right);
		toLeft.setOnClickListener(tcl);
		toRight.setOnClickListener(tcl);
		//看大图
		imgBig.setOnClickListener(new OnClickListener(){
			public void onClick(View vs){
				if (picList != null && picList.size() > 0 && picList.size()>tmpInt && tmpInt >= 0) {
					String bUrl = picList.get(tmpInt).getBigImgUrl();
					// i stays 0 for a null URL or one with no '?'; only a positive index cuts off
					// the query string.
					int i = bUrl == null ? 0 : bUrl.indexOf("?");
					String fileName = bUrl.substring(bUrl.lastIndexOf("/") + 1);
					if (i > 0){
						fileName = bUrl.substring(bUrl.lastIndexOf("/") + 1  , i);
					}
					if (fileName != null && !"".equals(fileName.trim())){
						// pathAbs must run first so filePrefix points at the current storage
						// location.
						pathAbs();
						Intent i1 = new Intent();
						i1.setAction("android.intent.action.VIEW");	
						//2去掉扩展名
						fileName = fileName.substring(0, fileName.lastIndexOf("."));
						Uri uri = Uri.parse("file://" + filePrefix +fileName);
						i1.setDataAndType(uri,"image/*");
						// startActivity would throw ActivityNotFoundException if no installed app
						// handled the intent, so it is checked first.
						if (isCallable(i1)){
							startActivity(i1);
						}
					}
				}
			}
    	});
		
		//4进入他人主页
		//头像
		imgHead.setOnClickListener(new OnClickListener(){
			public void onClick(View vs){
				if (!isLog(filesDir)){
					showDialog(ISLOGIN_DIALOG);
				} else {
					//其它 人的    空间信息  (HomePage)
					if (owner != null && !owner.equals(LoginBusiness.getUserCode())){
						Intent startIntent = new Intent(baseContext , NewOtherPersonCenter.class);
						startIntent  .putExtra("owner" , owner);
						startActivity(startIntent);
					}
				}
			}
		});
		//昵称
		nickname.setOnClickListener(new OnClickListener(){
			public void onClick(View vs){
				if (!isLog(filesDir)){
					showDialog(ISLOGIN_DIALOG);
				} else {
					//其它 人的    空间信息  (HomePage)
					if (owner != null && !owner.equals(LoginBusiness.getUserCode())){
						Intent startIntent = new Intent(baseContext , NewOtherPersonCenter.class);
						startIntent  .putExtra("owner" , owner);
						startActivity(startIntent);
					}
				}
			}
		});
		
		//5_1 发表评论监听
		btnComment = (TextView) findViewById(R.id.btn_comment);
		btnComment . requestFocus();
		// Posting needs a photo, a login and non-blank text, checked in that order, before the
		// worker thread starts.
		btnComment . setOnClickListener(new OnClickListener(){
			public void onClick(View vs){
				//手动 隐藏下键盘
				hideSoft();
				if(picList==null||picList.size()==0){
					Toast.makeText(baseContext, getString(R.string.noPhoto), 200).show();
				}else{
				      if (!isLog(filesDir)){
						   showDialog(ISLOGIN_DIALOG);
					  } else {
						  str_pname = edt_comment.getText().toString().trim();
						  if ("".equals(str_pname)){
							  Toast.makeText(baseContext, getString(R.string.reviewTestTip), 200).show();
						  } else {
							  if (picList == null || picList.size() < tmpInt || picList.get(tmpInt) == null){} 
							  else {
								  //进度对话框
							      progressDialog = new ProgressDialog(baseContext){
									public void onStop(){
										if (dealThread != null){
											dealThread.interrupt();
						   				}
									}
								};
							    progressDialog.setIndeterminate(false);
							    progressDialog.setMessage(getString(R.string.reviewTip));
							    progressDialog.setCancelable(true);
							    progressDialog.show();
							    
							    //发布评论
							    runnable = new Runnable(){
							   		public void run(){
							   			NewNetHttpPost  netPost = new NewNetHttpPost();
							      	 	netPost.setUrl(baseContext.getString(R.string.photoCommentPubUrl));
							      	 	netPost.addNameValuePair("photoId", picList.get(tmpInt).getPhotoId());
							      	 	netPost.addNameValuePair("comment", str_pname);
							      	 	netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
							      	 	String fAdd=MyLocationManager.geocodeAddr(myLoc.getLocation(),true);
							        	Log.d("GFIVE_SNS", fAdd);
							      	 	netPost.addNameValuePair("mAddress",fAdd);
							      	
							      	 	String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/", "temp.data", false);
							      	 	// mainId stays 0 when the reply is not a number, which
							      	 	// routes it to the failure code -54.
							      	 	int mainId = 0;
								 		try{
								 			mainId = Integer.parseInt(response);
								 		} catch (NumberFormatException e){}
								 		
								 		if (mainId <= 0){
											sendMsg(-54);
								 		} else {
								 			//显示到界面
								 			returnBean  = new PhotoCommentBean();
								 			returnBean.setwAddress(fAdd);
								 			returnBean.setUserCode(LoginBusiness.getUserCode());
								 			returnBean.setNickname(LoginBusiness.getUser() != null ? LoginBusiness.getUser().getNickname() : "");
								 			returnBean.setHeadImgUrl(LoginBusiness.getUser() != null ? LoginBusiness.getUser().getHeadImgUrl() : "");
								 			returnBean.setComment(str_pname);
								 			returnBean.setTime(getString(R.string.reletime));
								 			returnBean.setCommentId(mainId+""); 
								 			returnBean.setFrom(getString(R.string.fromAndroid));
								 			returnBean.setCommentId(response);

								 			// Runs after returnBean is filled in, because
								 			// changeNewThing and changeSpAnimate read its id and
								 			// text.
								 			notifyChange(null);
											sendMsg(22);
								 		}
							   		}
							    };
							    dealThread = new Thread(runnable);
								dealThread.start();
							}
						}
					}
				}
			}//6_1 end
		});

		
		//7_1
		listMain  = (ListView)findViewById(R.id.list_main);
		// The adapter reads beanList directly, so rows follow that list once notifyDataSetChanged
		// is called.
		commentAdapter = new CommentAdapter(this);
		listMain.setAdapter(commentAdapter);
		initListViewEvent();
		// The handler must exist before loadPhotoFromPB or toPerform, because their threads report
		// through sendMsg.
		createHandle();
		//8 查看整个相册时先加载相片列表
		if (isViewAll && photoID != null && pbID != null){
			// An empty list for parseImgString to fill; code 44 then shows the matched photo.
			picList = new ArrayList<SPhotoItemBean>();
			  loadPhotoFromPB();
		} else{
		   toPerform(selected);
		}
		hideSoft();
	}//onCreate
	
	//10 图片 切换显示效果函数, index:图片索引值
	private void toPerform(int index){
		// Skips all work when index equals tmpInt, so a tap at the first or last photo, where the
		// index is clamped, reloads nothing.
		if (picList != null && picList.size() > 0 && tmpInt != index) {
			// Fills the header from the chosen photo; an empty address hides its row.
			SPhotoItemBean map = picList.get(index);
			bigImgUrl = map.getBigImgUrl();
			
			if (map.getwAddress() == null || "".equals(map.getwAddress()))  
				txt_address.setVisibility(View.GONE);
			else {
				txt_address.setText(map.getwAddress());
				txt_address.setVisibility(View.VISIBLE);
			}
			
			txt_photoName.setText(map.getPhotoName());
			txt_msgNum.setText(map.getImgAdvice() + "条评论");
			txt_time.setText(map.getUploadTime());
			
			progressDialog = new ProgressDialog(baseContext){
				public void onStop(){
					if (dealThread != null){
						dealThread.interrupt();
	   				}
				}
			};
			progressDialog.setIndeterminate(false);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCancelable(true);
			progressDialog.show();
			
			// The big bitmap is loaded off the UI thread. Code 55 shows it and then fetches the
			// first comment page; an IOException gives code -22.
			runnable = new Runnable(){
		   		public void run(){
					try {
	        			tmpBitmap = loadBitmap(bigImgUrl);
			        	sendMsg(55);
					} catch (IOException e) {
						sendMsg(-22);
					}
		   		}
		    };
		    dealThread = new Thread(runnable);
			dealThread.start();
			// Paging restarts at 1, and code -9 clears the previous photo's comments and updates
			// the arrows before any new page is parsed.
			pageIndex = 1;
		   sendMsg(-9);
		}
		// Set after the threads start; moreComment and the post and delete workers read it later
		// as the current photo.
		tmpInt = index;
	}
	
	/**
	 * 是否有能查看该照片的程序
	 * @param intent
	 * @return
	 */
	private boolean isCallable(Intent intent){
		// MATCH_DEFAULT_ONLY counts only activities that accept the default category, which
		// startActivity requires.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent , PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
//	屏幕上显示上一页 左面图片, 切换上一页
	private OnClickListener tcl = new OnClickListener(){
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.to_left:
				if (varInt < 0 && selected >= 0){
					varInt = selected;
				}
				--varInt;
				if (varInt < 0){
					varInt = 0;
				}
				toPerform(varInt );
				break;
			case R.id.to_right:
				if (varInt < 0 && selected >= 0){
					varInt = selected;
				
				}
				++varInt;
				if (picList != null && (varInt+0) >= picList.size()){
					varInt = picList.size() -1;
				}
				toPerform(varInt);
				break;
			}
		}
	};
	
	/**
	 * 第一次加载数据前，加载所有相片
	 */
	private void loadPhotoFromPB(){
		// Asks for page pageImgIndex of album pbID owned by owner; the reply is parsed on this
		// worker thread.
		galleryRunnable = new Runnable(){
			public void run(){
				NewNetHttpPost   netPost = new NewNetHttpPost();
				netPost.setUrl(getString(R.string.photosUrl));
				netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				netPost.addNameValuePair("targetId", owner);
				netPost.addNameValuePair("albumId", pbID );
				netPost.addNameValuePair("pageSize", pageImgSize + "");
				netPost.addNameValuePair("pageIndex", pageImgIndex + "");
				
				String response =netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "photoList.data", true);
	        	parseImgString(response);
			}
	    };
	    galleryThread = new Thread(galleryRunnable);
		galleryThread.start();
	}
	
	/**
	 * 解析  加载所有相片 的  文本
	 * @param src   原始的String
	 */
	private void parseImgString(String src){
		// Status replies "-11", "-22" and "-33" pass through as the same codes, and an empty reply
		// becomes code 0.
		if ("-11".equals(src)){
			sendMsg(-11);
		} else if ("-22".equals(src)){
			sendMsg(-22);
		} else if ("-33".equals(src)){
			sendMsg(-33);
		} else if ("".equals(src)){
			sendMsg(0);
		} else {
			//"图片id"--g85w-wls--"图片名称"--g85w-wls--"上传时间"--g85w-wls--"地址"--g85w-wls--"来源"--g85w-wls--"评论数"--g85w-wls--"大图"--g85w-wls--"用户头像"--g85w-wls--"用户编码"
			String[] records = src.split("<br>");
			if (records != null){
				for (String s : records){ 
					String[] record = s.split("--g85w-wls--");
					if (record != null && record.length > 8){
						SPhotoItemBean bean = new SPhotoItemBean();
						bean.setPhotoId(record[0]);
						// picList.size() before the add is the index this bean will get, so
						// selected points at the matching photo. Only the first match counts,
						// since selected is then non-negative.
						if (photoID != null && selected < 0 && photoID.equals(record[0])){
							selected = picList.size();
						}
						bean.setPhotoName(record[1]);
						bean.setUploadTime(record[2]);
						bean.setwAddress(record[3]);
						bean.setPbId(pbID);
						
						bean.setFrom(record[4]);
						try{
							// A count that does not parse is stored as 0.
							bean.setImgAdvice(Integer.parseInt(record[5]));
						} catch(Exception xe){
							bean.setImgAdvice(0);
						}
						bean.setBigImgUrl(record[6]);
						bean.setHeadImgUrl(record[7]);
						bean.setUserCode(record[8]);
						// picList is null once onDestroy has run, so parsing stops.
						if (picList == null)
							break;
						picList.add(bean);
					}
				}
				// Code 44 is sent even when no record was kept; the handler then shows the
				// empty-album toast.
				sendMsg(44);
			} else {
				sendMsg(0);
			}
		}
	}
	
	/**
	 * 图片存储的绝对地址
	 */
	private void pathAbs(){
		//应用私有目录
		filePrefix = getFilesDir().getPath() + "/jwyzone/shareFiles/";
		//SDCard 的关联目录
		if (ConstCls.OKSDCARD){
			filePrefix = Environment.getExternalStorageDirectory() .getAbsolutePath()+ "/jwyzone/shareFiles/";
		}  
	}
	
	// 1 ListView里所有的事件 
	private void initListViewEvent(){
		// When scrolling stops, the next page loads if every requested page came back full.
		// Example: pageSize 10, pageIndex 1 and 10 comments → page 2 is fetched; 7 comments means
		// the last page was short, so nothing is fetched.
		listMain . setOnScrollListener(new OnScrollListener(){
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//listItem滚动停止时，加载更多
				if(scrollState==OnScrollListener.SCROLL_STATE_IDLE){
					//已加载条数 == 已请求的页数 * 每页个数   就加载 "更多"
					if (( beanList.size() ) == (  0 + pageIndex) * pageSize){
						pageIndex++;
						moreComment();
					}
				}
			}
		});
	}
	
	/*加载回复评论*/
	private void moreComment(){
		// reqIndex is the photo the request was made for. If the user has switched photos before
		// the reply arrives, the reply is dropped.
		final int reqIndex = tmpInt;
		runnable = new Runnable(){
			public void run(){
				//加载 该图片的评论信息
				if (picList != null && picList.size() >= tmpInt){
					NewNetHttpPost   netPost = new NewNetHttpPost();
					netPost.setUrl(photoCommentUrl);

					netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
					netPost.addNameValuePair("photoId", picList.get(tmpInt).getPhotoId());
					netPost.addNameValuePair("pageSize", pageSize + "");
					netPost.addNameValuePair("pageIndex", pageIndex + "");
					
					// The request itself blocks on this worker thread.
					final String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "photoComment.data", true);
					//解析
		        	runOnUiThread(new Runnable(){
		        		public void run(){
		        			if (picList != null && tmpInt == reqIndex)
		        				parseString(response);
		        		}
		        	});
				}
		   		
		   	}
	    };
	    dealThread = new Thread(runnable);
		dealThread.start();
	}
	/**
	 * 删除评论时，向服务器发请求
	 */
	private void deleteComment(){
		// Sends the delete for the row at delCommentIndex. A reply of exactly "1" gives code 15,
		// which removes the row locally; any other reply gives -15.
		progressDialog = new ProgressDialog(baseContext){
			public void onStop(){
				if (dealThread != null){
					dealThread.interrupt();
   				}
			}
		};
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(getString(R.string.delete_wait));
		progressDialog.setCancelable(true);
		progressDialog.show();
		
		runnable = new Runnable(){
	   		public void run(){
	   			NewNetHttpPost  netPost = new NewNetHttpPost();
	      	 	netPost.setUrl(PhotoCommentTrue.this.getString(R.string.photoCommentDelUrl));
	      		netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
	      		// An out-of-range index sends an empty commentId.
	      		String cid = "";
	      		if (beanList != null && beanList.size() > delCommentIndex){
	      			cid = beanList.get(delCommentIndex).getCommentId();
	      		}
	      		netPost.addNameValuePair("commentId", cid);
	      		String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/", "temp.data", false);
       		 	if ("1".equals(response))
       		 		sendMsg(15);
       		 	else
   				    sendMsg(-15);
	   		}
	    };
	    dealThread = new Thread(runnable);
		dealThread.start();
	}
	
	/**
	 * 解析评论数据
	 * @param src
	 */
	private void parseString(String src){
		// Same status codes as parseImgString, plus "406", which the handler reports as missing
		// permission.
		if ("-11".equals(src)){
			sendMsg(-11);
		} else if ("-22".equals(src)){
			sendMsg(-22);
		} else if ("-33".equals(src)){
			sendMsg(-33);
		} else if ("".equals(src)){
			sendMsg(0);
		} else if ("406".equals(src)){
			sendMsg(406);
		}else{
			//"用户昵称'--g85w-wls--'用户编码'--g85w-wls--'用户头像'--g85w-wls--'评论编号'--g85w-wls--'回复时间'--g85w-wls--'评论内容'--g85w-wls--'来源"
			String[] records = src.split("<br>");
			if (records != null) {
				for (String s : records){
					String[] record = s.split("--g85w-wls--");
					if (record != null && record.length > 6){
						PhotoCommentBean bean = new PhotoCommentBean();
						bean.setNickname(record[0]);
						bean.setUserCode(record[1]);
						bean.setHeadImgUrl(record[2]);
						bean.setCommentId(record[3]);
						bean.setTime(record[4]);
						bean.setComment(record[5]);
						bean.setFrom(record[6]);
						if (beanList == null)
							break;
						beanList.add(bean);
					} 
				}
				// Code 66 is sent even when nothing was kept, and the handler then shows the
				// nothing-hint.
				sendMsg(66);
			} else {
				sendMsg(0);
			}
		}
	}
	
	/**
	 * The comment just posted, written by the post worker and read by notifyChange and handler
	 * case 22.
	 */
	private PhotoCommentBean returnBean ;
	/**
	 * 发布或删除评论成功后，通知其它界面的数据
	 * @param pcb  为null表示新发布，否则为被删除的评论
	 */
	private void notifyChange(PhotoCommentBean pcb) {
  		// DFTYPE from the extras picks the screens to update: 'N' the home list only, 'a' home and
  		// animate, any other value none.
  		if('N' == DFTYPE){
  			changeNewThing(pcb);
  		}
  		 else if('a'==DFTYPE){//“动画”
      		  changeNewThing(pcb);
      		  changeSpAnimate(pcb);
       }
		
	}
	
	/**
	 * 更新首页中该图片的评论
	 * @param pcb  有值表示，要删除该图片下的一条 评论
	 */
	private void changeNewThing(PhotoCommentBean pcb) {
		// Finds the home item of type "1" whose mainId equals the current photo's id. A post adds
		// a CommentBean and raises the count; a delete removes the entry with the same id and
		// lowers the count. Any exception, such as a non-numeric count, ends the search.
		NewThingObservable  osv = NewThingObservable.getInstance();
		if (osv != null){
			ArrayList<Object> als = osv.getDataList();
			if (als != null){
				for (Object obc : als){
					if (picList == null || picList.size() < tmpInt){
						break;
					} else {
						NewThingBean  bea = (NewThingBean)obc;
						if (bea != null)
						//找到首页里对应该图片的那一项
						if ("1".equals(bea.getType()) && bea.getMainId() != null && !"".equals(bea.getMainId()) && bea.getMainId().equals(picList.get(tmpInt).getPhotoId())){
							try{
								ArrayList<CommentBean> bs = bea.getComments();
								
								if (pcb == null){
									//下面是修改  首页图片评论回复 里面显示的 几项
									if (bs == null){
										bs = new ArrayList<CommentBean>();
										bea.setComments(bs);
									}
									CommentBean cb = new CommentBean();
									//用来判断 是哪个评论删除也，所用到的id值
									cb.setCommentID(returnBean.getCommentId());
									//实时向首页里 的   图片   提交 评论回复
									cb.setComment(returnBean.getComment());
									//向首页里实时 的显示 评论的时间
									cb.setCommentTime(returnBean.getTime());
									//向首页里实时显示 评论的  人(昵称)
									cb.setNickname(returnBean.getNickname());
									
									// Keeps at most three preview comments: with three present,
									// add makes four and removing index 0 drops the oldest,
									// leaving three.
									if (bs.size() > 2){
										bs.add(cb);
										bs.remove(0);
									} else {
										bs.add(cb);
									}
									//需要评论条数 +1
	              					if (bea.getMsgNum() != null && !("".equals(bea.getMsgNum()))){
	              						// The count is kept as a string, so it is parsed, changed
	              						// and written back.
	              						bea.setMsgNum( "" + (Integer.parseInt(bea.getMsgNum()) + 1));
	              					}
									// setChanged only marks the observable; the loop then stops at
									// the first matching item.
									osv.setChanged();
	              					break;
								} else {
									if (bs != null)
									for (CommentBean bc : bs){
										if (bc != null && bc.getCommentID() != null && bc.getCommentID() .equals(pcb.getCommentId())){
											bs . remove(bc);
											break;
										}
									}

									//评论条数 -1
									if (bea.getMsgNum() != null && !("".equals(bea.getMsgNum())))
										bea.setMsgNum( "" + (Integer.parseInt(bea.getMsgNum()) - 1));

									osv.setChanged();
									break;
								}
							} catch (Exception e){
								break;
							}
							
					   } //if end
					}//else end
				}//for end
			}//if end
		}//if end
		
	}
	/** 添加或删除评论时更新“动画”列表 */
	private void changeSpAnimate(PhotoCommentBean pcb) {
		// On a delete, animate entries of type "1" whose trendsId equals the deleted comment's id
		// are removed. A null entry ends the method at once.
		SpAnimateObservable obs = SpAnimateObservable.getInstance();
		//删除评论   时返回值(为了"动画"更新显示)
 		if (obs != null && obs.getDataList() != null&&pcb!=null){
	 			ArrayList<Object> list = obs.getDataList();
	 			SpaceAnimateBean bean;
	 			for (int i = 0; i < list.size(); i++){
	 				bean = (SpaceAnimateBean)list.get(i);
	 				if(bean == null)
	 					return;
	 				if ("1".equals(bean.getType())){//如果是评论		 				
	 					if(pcb.getCommentId().equals(bean.getTrendsId())){		 						
	 						list.remove(i);
		 					obs.setDataList(list);
			 				obs.setChanged();
	 					}	
		 			}
	 			}
 		}
 		//添加评论   时的返回值(为了"动画"更新显示)
 		else if(obs != null && obs.getDataList() != null&&pcb==null){
			// On a post, a new entry of type "1" is built from the intent data and returnBean.
			SpaceAnimateBean bean = new SpaceAnimateBean();
			bean.setType("1");
			bean.setNickname(nickName);
	 		bean.setUserCode(LoginBusiness.getUserCode());
	 		bean.setHeadImgUrl(headUrl);
	 		bean.setTrendsId(returnBean.getCommentId());
	 		bean.setTime(PhotoCommentTrue.this.getString(R.string.reletime));
	 		
	 		bean.setPbId(pbID);
	 		bean.setSubjectId(photoID);
	 		bean.setTitle(title);
	 		bean.setContent(returnBean.getComment());
	 		bean.setSmImgUrl(smImgUrl);
			
	 		ArrayList<Object> list = obs.getDataList();
	 		// Put at index 0 so the new comment is first in the animate list.
	 		list.add(0, bean);
	 		obs.setDataList(list);
	 		obs.setChanged();
		}
	}
	
	/**
	 * Called by showDialog: id 0 is the delete confirmation, ISLOGIN_DIALOG the login prompt. The
	 * delete target is read from delCommentIndex when confirmed, not stored in the dialog, so one
	 * dialog serves every row.
	 */
	protected Dialog onCreateDialog(int id){
		AlertDialog delDialog = null;
		switch (id){
		case 0:
			addDialog = new AlertDialog.Builder(this)
         	.setIcon(R.drawable.hintinfo)
         	.setTitle(getString(R.string.deltitle))
            .setMessage(getString(R.string.hintContnet))
         	.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener(){
         		public void onClick(DialogInterface dialog, int which){
         			deleteComment();
         		}
         	})
         	.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener(){
         		public void onClick(DialogInterface dialog, int which) {
         		}
         	})
         	.create();
			delDialog = addDialog;
			break;
		case ISLOGIN_DIALOG:
			delDialog = new AlertDialog.Builder(baseContext)  
         	.setIcon(R.drawable.hintinfo)
         	.setTitle(getString(R.string.loginTest))
         	.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener(){
         		public void onClick(DialogInterface dialog, int which){
         			Intent logIntent = new Intent(baseContext, LoginActivity.class);
         			startActivity(logIntent);
         		}
         	})
         	.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener(){
         		public void onClick(DialogInterface dialog, int which){}
         	})
         	.create();
			
			// Any other id returns null.
			delDialog.setMessage(getString(R.string.loginTip));
			break;
		}
		return delDialog;
	}
	
	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy(){
		// Pending messages with these codes are removed so their handler cases do not run after
		// the views are gone.
		if (handler != null){
			handler.removeMessages(0);
			handler.removeMessages(-1);
			handler.removeMessages(-11);
			handler.removeMessages(-22);
			handler.removeMessages(22);
			handler.removeMessages(-54);
			handler.removeMessages(-33);
			handler.removeMessages(-9);
			handler.removeMessages(66);
			handler.removeMessages(77);
			handler.removeMessages(406);
			handler.removeMessages(55);
		}
		
		// Views and lists are nulled; the null checks in rui, the handler, the adapter and the
		// parsers rely on this to do nothing once destroyed.
		holder = null;
		rui = null;
		galleryRunnable = null;
		galleryThread = null;
		comFrame  = null;
		returnImg = null;
		listMain = null;
		imgHead = null;
		nickname = null;
		mDefaultIcon = null;
		beanList = null;
		commentAdapter = null;
		picList = null;
		imgBig = null;
		tmpBitmap = null;
		
		super.onDestroy();
	}
	
	protected void createHandle(){
		// Handles the codes the worker threads send. Most failure codes dismiss the progress
		// dialog and show a toast.
		handler = new Handler(){
			public void handleMessage(Message msg){
				// Messages are ignored if the thread handling them has been interrupted.
				if (!Thread.currentThread().isInterrupted()){   
					switch (msg.what){
					case -22://连接失败
						if (progressDialog != null)
							progressDialog.dismiss();
						
						// The nothing-hint appears only when no comments are shown.
						if ((beanList == null || beanList.size() == 0) && Line_nothing_img != null){
							Line_nothing_img.setVisibility(View.VISIBLE);
						}
						Toast.makeText(baseContext, getString(R.string.netAnomalies), 200).show();
						break;
					case -33://网络异常
						if (progressDialog != null)
							progressDialog.dismiss();
						if ((beanList == null || beanList.size() == 0) && Line_nothing_img != null){
							Line_nothing_img.setVisibility(View.VISIBLE);
						}
						Toast.makeText(baseContext, getString(R.string.netAnomalies), 200).show();
						break;
					case 406://结果为：  没有权限
						if (progressDialog != null)
							progressDialog.dismiss();
						Toast.makeText(baseContext, getString(R.string.no_auth), 200).show();
						break;
					
					case -15://删除失败
						if (progressDialog != null)
							progressDialog.dismiss();
						Toast.makeText(baseContext, getString(R.string.operate_failure), 200).show();
						break;
					case -11:
						if (progressDialog != null)
							progressDialog.dismiss();
						Toast.makeText(baseContext, getString(R.string.connectError), 200).show();
						break;
					// Shows the loaded bitmap, or the fail image and a toast, then fetches comment
					// page pageIndex either way.
					case 55:
						if (imgBig == null)
							break;
						if (tmpBitmap != null){
							imgBig.setImageBitmap(tmpBitmap);
						} else {
							imgBig.setImageResource(R.drawable.load_big_fail);
							Toast.makeText(baseContext, getString(R.string.loadImgFailure), 200).show();
						}
						
						moreComment();
						break;
					// Album loaded: shows the photo matched in parseImgString, or the first one
					// when none matched.
					case 44://加载所有相片
						if (progressDialog != null){
							progressDialog.dismiss();
						}
						if (picList == null || picList.size() == 0){
							Toast.makeText(baseContext, getString(R.string.nothinginfo), 200).show();
						} else {
							if (selected < 0){
								selected = 0;
								// varInt is set here so the arrows start from index 0 when no
								// photo matched.
								varInt = selected;
							}
							toPerform(selected);
						}
						break;
					case -1://回复失败
						
						if (progressDialog != null)
							progressDialog.dismiss();
						
						Toast.makeText(baseContext, getString(R.string.reviewFalse), 200).show();
						break;
					
					// Post succeeded: returnBean goes to the top of the list, the hint is hidden,
					// and code 77 starts loading head images.
					case 22:
						if (progressDialog != null)
							progressDialog.dismiss(); 
						Toast.makeText(baseContext, getString(R.string.reviewSuccess), 200).show();
						if (beanList != null)
							beanList.add(0, returnBean);
						changeUI();
						
						if (Line_nothing_img != null)//新发布 一条评论
							Line_nothing_img.setVisibility(View.GONE);
						sendMsg(77);
						break;
					// Arrow visibility for tmpInt. Example with 5 photos: index 0 hides left,
					// index 4 hides right, index 2 shows both. With one photo or none, both are
					// hidden.
					case -9://向左向右 切换图片，先更新界面
						if (beanList != null)
							beanList.clear();
						changeUI();
						
						if (picList != null && picList.size() > 1) {
							if (tmpInt < 1 && picList.size() > 0) {
								if (toLeft != null) {
									toLeft.setVisibility(View.GONE);
								}
								if (toRight != null) {
									toRight.setVisibility(View.VISIBLE);
								}
							} else if (tmpInt > 0	&& (tmpInt + 1) >= picList.size()) {
								if (toRight != null) {
									toRight.setVisibility(View.GONE);
								}
								if (toLeft != null) {
									toLeft.setVisibility(View.VISIBLE);
								}
							} else {
								if (toLeft != null)
								    toLeft.setVisibility(View.VISIBLE);
								if (toRight != null)
								    toRight.setVisibility(View.VISIBLE);
							}
						} else {
							if (toLeft != null)
								toLeft.setVisibility(View.GONE);
							if (toRight != null)
								toRight.setVisibility(View.GONE);
						}
						break;

					// A comment page arrived. An empty list shows the hint; otherwise the list
					// refreshes and head images load through code 77.
					case 66://评论加载完成
						if (progressDialog != null){
							progressDialog.dismiss();
						}

						if (beanList == null || beanList.size() == 0){
							if (Line_nothing_img != null)
								Line_nothing_img.setVisibility(View.VISIBLE);
						} else {
							
							if (Line_nothing_img != null)
								//该页有所显示内容时
								Line_nothing_img.setVisibility(View.GONE);
							if (Line_nothing_img != null)
								Line_nothing_img.setVisibility(View.GONE);
							
							changeUI();
							sendMsg(77);
						}
						break;
					// Starts the background head-image pass over the current comments.
					case 77://加载头像
						loadingHead(commentAdapter, beanList);
						break;
					case -54:
						if (progressDialog != null)
							progressDialog.dismiss();
						
						Toast.makeText(baseContext, getString(R.string.operate_failure), 200).show();
						break;
					// Delete confirmed: the row at delCommentIndex is removed, and the removed
					// bean is passed on so other screens drop the same comment.
					case 15:
						if (progressDialog != null)
							progressDialog.dismiss();
						
						if (beanList != null){
							PhotoCommentBean   delBean = beanList.remove(delCommentIndex);
							//同步删除首页等处缓存的该条评论
							notifyChange(delBean);
							changeUI();
						}
						
						break;
					// Empty reply: the hint appears only when no comments are shown.
					case 0:
						if (progressDialog != null)
							progressDialog.dismiss();
						if ((beanList == null || beanList.size() == 0) && Line_nothing_img != null){
							Line_nothing_img.setVisibility(View.VISIBLE);
						}
						break;
					}
				}
			}
	    };
	}
	
	/**
	 * 更新界面的runnable
	 */
	private Runnable rui = new Runnable(){
		public void run(){
			if (commentAdapter != null && listMain != null)
				commentAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Posts rui to the UI thread, so it may be called from any thread.
	 */
	private void changeUI(){
		if (rui != null)
			runOnUiThread(rui);
	}
	
	/**
	 * 加载头像
	 * @param bas   基础集合
	 * @param tmpList    自定义集合
	 */
	protected void loadingHead(BaseAdapter bas, ArrayList tmpList){
		// The task runs on the shared DownConstantCls.THREADPOOL and gets the live list, not a
		// copy.
		LoadThreadB downloadThread = new LoadThreadB(bas, tmpList);
		DownConstantCls.THREADPOOL.execute(downloadThread);
	}
	
	/**
	 * 异步加载头像
	 *
	 */
	private class LoadThreadB extends Thread{
		private BaseAdapter  basePter = null;
		private ArrayList<Object> tmpList = null;
		public LoadThreadB(BaseAdapter sba,ArrayList<Object> tmpList){
			this.basePter = sba;
			this.tmpList = tmpList;
		}
		/**
		 * Downloads the head image of every model that still has no bitmap. If any download was
		 * tried, the adapter is notified once on the UI thread. The loop re-checks tmpList on each
		 * step.
		 */
		public void run(){
			 if (tmpList != null){
				boolean flag = false;
				//没有头像的项，loadBitmap()里会下载   图片
				for (int i = 0; tmpList != null && i < tmpList.size(); i++){
					BaseModel tmpHashMap = (BaseModel)tmpList.get(i);
					if (tmpHashMap.getBitmap() == null){
						loadBitmap(tmpHashMap);
						flag = true;
					}
				}
				//重新显示界面
				if (flag){
					runOnUiThread(new Runnable(){
						public void run(){
							if (basePter != null)
								basePter.notifyDataSetChanged();
						}
					});
				}
			}
		}
	}
	
	/**
	 * Fetches the image through the shared MyImageLoader instance; I/O failures reach the caller.
	 */
	protected Bitmap loadBitmap(String urlString) throws IOException{
		loader=MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);
	}

	/**
	 * 有图片url，去下载它，
	 * @param tmpHashMap
	 */
	protected void loadBitmap(BaseModel tmpHashMap){
		// Err "1" marks a failed download, so later passes skip that model, and its row keeps the
		// default icon.
		if (!tmpHashMap.getErr().equals("1")){
			String urlStr = "";
				urlStr =(String)tmpHashMap.getHeadImgUrl();
			try{
				Bitmap bitmap = loadBitmap(urlStr);
				tmpHashMap.setBitmap(bitmap);
			} catch(IOException e){
				tmpHashMap.setErr("1");
			}
		}
	}
    
    /** 发表回应 内部评论显示界面 */
  	class CommentAdapter extends BaseAdapter {
  		private Context mContext;
  		private LayoutInflater mInflater;

  	    /**
  	     * Decodes the default head bitmap once, for rows whose image has not loaded yet.
  	     */
  	    public CommentAdapter(Context c){
  	        mContext = c;
  	      	mInflater=LayoutInflater.from(mContext);
  			mDefaultIcon=  BitmapFactory.decodeResource(c.getResources(), R.drawable.default_head);
        }	   
  	    
  	    /**
  	     * Returns 0 after onDestroy has nulled beanList.
  	     */
  	    public int getCount() {
  	    	return beanList == null ? 0 :beanList.size();
  	    }
  	    /**
  	     * Returns the position, not the bean.
  	     */
  	    public Object getItem(int position){
  	        return position;
  	    }
  	    public long getItemId(int position){
  	        return position;
  	    }
  	 
  	    /**
  	     * Reuses recycled rows through ViewHolder. The nickname TextView and head ImageView are
  	     * built anew on each bind, so a recycled row never keeps an old listener. Their ids are
  	     * set to position so click handlers can find the bean.
  	     */
  	    public View getView(int position, View convertView, ViewGroup parent){
  	    	
  			if (convertView == null){
  				convertView=mInflater.inflate(R.layout.photo_comment_item, null);

  				holder = new ViewHolder();
  				holder.lay_nickname=(LinearLayout)convertView.findViewById(R.id.txt_nickname);
  				holder.txt_time=(TextView)convertView.findViewById(R.id.txt_time);
  				holder.txt_content=(TextView)convertView.findViewById(R.id.txt_comment);
  				holder.img_head=(LinearLayout)convertView.findViewById(R.id.img_head);
  				holder.txt_from=(TextView)convertView.findViewById(R.id.txt_from);
  				holder.img_delete=(LinearLayout)convertView.findViewById(R.id.img_delete);
  			
  				convertView.setTag(holder);
  			} else {
				holder = (ViewHolder)convertView.getTag();
  			}
  			
  			PhotoCommentBean fmBean=beanList.get(position);
  			String code = fmBean.getUserCode();

			holder.lay_nickname.removeAllViews();
			TextView txt_nickname=new TextView(mContext);
  			txt_nickname.setText(fmBean.getNickname()+":");
  			txt_nickname.setTextAppearance(mContext, R.style.list_item_nickname);
			// The id is the row position; the click listener reads it back to index beanList.
			txt_nickname.setId(position);
			
			holder.txt_from.setText(fmBean.getFrom());
			
			holder.lay_nickname.addView(txt_nickname,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
  			// Tapping the nickname opens the commenter's space only when someone is logged in and
  			// the commenter is neither that user nor the photo owner.
  			if (LoginBusiness.getUserCode() != null && !(LoginBusiness.getUserCode().equals(code)) && !(owner.equals(code))){
				txt_nickname.setBackgroundResource(R.drawable.img_touch_style);
				txt_nickname.setOnClickListener(new OnClickListener(){
					public void onClick(View vs){
						if (beanList != null){
							PhotoCommentBean tls = (PhotoCommentBean)beanList.get(vs.getId());
			  				String code = tls.getUserCode();
			  				Intent startIntent = new Intent(mContext , NewOtherPersonCenter.class);
			  				startIntent  .putExtra("owner" , code);
			  				startActivity(startIntent);
						}
					}
				});
  			}
  			
  			holder.txt_time.setText(fmBean.getTime());
  			
  			String ppt = fmBean.getComment();
  			// Long comments are cut: text over 30 chars shows its first 28 plus "...". Example: 40
  			// chars → 31 shown; exactly 30 is left whole.
  			if (ppt != null && ppt.length() > 30){
  				ppt = ppt . substring(0 , 28) + "...";
  			}
			holder.txt_content.setText(ppt);
			
			ImageView img = new ImageView(mContext);
			img.setScaleType(ScaleType.CENTER_INSIDE);
			img.setPadding(2, 2, 2, 2);
			img.setBackgroundResource(R.drawable.head_img_bg);
			img.setId(position);
			
			// The default icon shows until LoadThreadB sets the bean's bitmap.
			if (fmBean.getBitmap() == null){
				img.setImageBitmap(mDefaultIcon);
			} else {
				img.setImageBitmap(fmBean.getBitmap());
			}

			holder.img_head.removeAllViews();
			holder.img_head.addView(img, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
  			if (LoginBusiness.getUserCode() != null && !(LoginBusiness.getUserCode().equals(code)) && !(owner.equals(code))){
				img.setOnClickListener(new OnClickListener(){
					public void onClick(View vs){
						if (beanList != null){
							PhotoCommentBean tls = (PhotoCommentBean)beanList.get(vs.getId());
			  				String code = tls.getUserCode();
			  				Intent startIntent = new Intent(mContext , NewOtherPersonCenter.class);
			  				startIntent  .putExtra("owner" , code);
			  				startActivity(startIntent);
						}
					}
				});
  			}
  			// Only the photo's owner sees a delete icon. Its id carries the row position into
  			// delCommentIndex before dialog 0 opens.
  			if (owner != null && owner.equals(LoginBusiness.getUserCode())){
  				ImageView img1 = new ImageView(mContext);
			    img1.setScaleType(ScaleType.CENTER_INSIDE);
			    img1.setPadding(4, 0, 4, 0);
			    img1.setId(position);
				img1.setImageResource(R.drawable.ico_delete);
				img1.setBackgroundResource(R.drawable.img_touch_style);
				holder.img_delete . setVisibility(View.VISIBLE);
				holder.img_delete.removeAllViews();
				holder.img_delete.addView(img1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				
				img1.setOnClickListener(new OnClickListener(){
					public void onClick(View vs){
						if (beanList != null){
							delCommentIndex = vs.getId();
							showDialog(0);
						}
					}
				});
  			} else {
  				// Hidden for every other viewer so recycled rows drop an earlier delete icon.
  				holder.img_delete.setVisibility(View.GONE);
  			}
			return convertView;
  		}
  	}
  	/**
  	 * Views found once per inflated row and kept in its tag.
  	 */
  	class ViewHolder {
  		LinearLayout lay_nickname;
  		TextView txt_time;
  		TextView txt_content;
  		LinearLayout img_head;
  		LinearLayout img_delete;
  		TextView txt_from;
  		TextView txt_address;
  	}
  	/**
  	 * Shared by every getView call; onDestroy clears it.
  	 */
  	private ViewHolder holder;
}
