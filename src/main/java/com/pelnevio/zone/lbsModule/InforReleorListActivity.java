/*
 * Shows one posted information item, whose author, text, time, source, head image and thumbnail
 * come from the launching Intent's extras, together with a paged list of replies to it. A
 * logged-in user can add a reply or delete their own replies. Each network call runs on a
 * background thread through NewNetHttpPost and ends by sending an integer code to the Handler
 * built in createHandle, which updates the list, the footer and the hint text. After a reply is
 * accepted, notifyChange raises the comment count of the matching entry in the previous screen's
 * shared observable list.
 */
package com.pelnevio.zone.lbsModule;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.data.AroundInforObservable;
import com.pelnevio.zone.data.InforObservable;
import com.pelnevio.zone.data.MyInforObservable;
import com.pelnevio.zone.datamodel.AroundInformationBean;
import com.pelnevio.zone.datamodel.CollectInformation;
import com.pelnevio.zone.datamodel.ReviewInforBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.otherperson.NewOtherPersonCenter;
import com.pelnevio.zone.util.ConstCls;

import java.io.IOException;
import java.util.List;

/**
 * 
 * @describe 该类主要是 信息发布者发布的信息回复列表
 */
public class InforReleorListActivity extends NewBaseActivity {

	private EditText editComment;//输入框
	private ViewHolder holder;//view adapter使用的obj
	private ImageView returnImg = null;//返回键
	private ListView listMain = null; //主列表
	private ImageView imgHead = null; //头像
	private TextView nickname = null;
	private TextView txt_from = null;
	private TextView txt_time = null;
	private TextView txt_content = null;
	private Button btnComment = null;
	private ImageView small_Img = null; //原文微博右边的缩略图
	/**
	 * Endpoint for fetching one page of replies; read from resources in onCreate before any
	 * request is sent.
	 */
	private String infroReviewListUrl = ""; //获取回复列表 url
	private String owner = "";       //TA的帐号
	/**
	 * Sent to the server as the page length. It is also used with pageIndex to decide whether
	 * another page can exist: a full list holds at least pageIndex*pageSize replies.
	 */
	private int pageSize = 10;       //每页多少条
	private int pageIndex = 1;       //页码
	/**
	 * List position of the reply picked for deletion. The delete button's click sets it, the
	 * deleteComment thread reads the review id there, and handler code 15 removes that row.
	 */
	private int delCommentIndex = -1;//删除index
	/**
	 * Reply built locally while posting. It is inserted at the front of the list when the server
	 * answers "1", and handler code 99 clears it after refreshing.
	 */
	private ReviewInforBean tmpBean = null;//临时bean
	private Bitmap mDefaultIcon;
	private String nickName = null;  
	private String content = null;
	private String from = null;
	private String releTime = null;
	private String headImgUrl = null;
	private String posthot = null;
	private String inforId = null;
	private String zonge = null;
	private String smallImg = null;
	/**
	 * Position of this item in the previous screen's list, from the "INDEX" extra. Values below
	 * zero or past the list end make notifyChange change nothing.
	 */
	private int INDEX = -1; //在前面页面的位置
	/**
	 * Selects the observable that notifyChange updates: 'A', 'I' or 'i'. Any other value,
	 * including the char 0 that Bundle.getChar returns for a missing key, updates nothing.
	 */
	private char DFTYPE = '1';// 来源页面类型
	/**
	 * Directory for shared files, filled by pathAbs just before the thumbnail viewer is started.
	 */
	private String filePrefix = null;  //文件路径前缀	
	
	public void onCreate(Bundle instanced) {
		super.onCreate(instanced);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.inforreleorlist_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_layout);
		infroReviewListUrl = getString(R.string.inforReviewListUrl);// 获取回复列表 url
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		returnImg = (ImageView) findViewById(R.id.img_return);
		returnImg.setVisibility(View.VISIBLE);
		returnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View sv) {
				finish();
			}
		});
		
		filesDir = this.getFilesDir();//save files in the dir
		baseContext = this;
		imgHead = (ImageView) findViewById(R.id.img_head);
		nickname = (TextView)findViewById(R.id.txt_nickname);
		txt_from = (TextView)findViewById(R.id.txt_from);
		txt_time = (TextView)findViewById(R.id.txt_time);
		txt_content = (TextView) findViewById(R.id.txt_inforContent);
		small_Img =  (ImageView)findViewById(R.id.img_pic);
		editComment = (EditText) findViewById(R.id.edit_comment);
		
		// Every header field is optional; a missing extra leaves the layout's default text in
		// place.
		Intent dataIntent = this.getIntent();
		if(dataIntent!=null){
			Bundle ddBund = dataIntent.getExtras();
			if(ddBund!=null){
				nickName = ddBund.getString("nickName");
				content = ddBund.getString("inforContent");
				from = ddBund.getString("dataSources");
				inforId = ddBund.getString("inforId");
				releTime = ddBund.getString("releTime");
				headImgUrl = ddBund.getString("headImgUrl");
				posthot = ddBund.getString("posthot");
				smallImg = ddBund.getString("smallImg");
				INDEX = ddBund.getInt("INDEX");
				DFTYPE = ddBund.getChar("DFType");
				// The thumbnail is loaded only inside this branch, so without a head image URL its
				// visibility keeps the layout default. Either image failing to load falls back to
				// default_head for the head and hides the thumbnail.
				if(headImgUrl!=null){
					try{
						Bitmap bit = this.loadBitmap(headImgUrl);
						Bitmap bit2 = null;
						if(smallImg!=null){
							bit2 = this.loadBitmap(smallImg);
						}
						if(bit2!=null){
							small_Img.setImageBitmap(bit2);
							small_Img.setVisibility(View.VISIBLE);
						}else{
							small_Img.setVisibility(View.GONE);
						}
						if(bit!=null){
							imgHead.setImageBitmap(bit);
						}else{
							imgHead.setImageResource(R.drawable.default_head);
						}
					}catch(IOException e){
						e.printStackTrace();
						imgHead.setImageResource(R.drawable.default_head);
					}
				}else{
					imgHead.setImageResource(R.drawable.default_head);
				}
				
				// With nickname X and posthot Y, the header renders as blue X, the black localized
				// "in" string, then blue Y, through Html.fromHtml.
				if(nickName!=null&&posthot!=null){
					zonge = "<font color='#3399CC'>"+nickName+"</font>  ";
					zonge += "<font color='#000000'>"+this.getString(R.string.in)+"</font>";
					zonge += "   <font color='#3399CC'> "+posthot+"</font>";
					nickname.setText(Html.fromHtml(zonge));
				}else if(nickName!=null){
					nickname.setText(nickName);
				}
				
				if(content!=null){
					txt_content.setText(content);
				}
				if(from!=null){
					txt_from.setText(from);
				}
				if(releTime!=null){
					txt_time.setText(releTime);
				}
			}
		}
		
		small_Img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Derives the local file name from the thumbnail URL. For ".../pics/abc.jpg?w=80",
				// jj points at '?', and the slash search starts from there, giving "abc.jpg".
				// Without a query, the name is everything after the last slash.
				int jj = smallImg.indexOf("?");
				String fileName = smallImg.substring(smallImg.lastIndexOf("/")+1);
				if(jj>0){
					fileName = smallImg.substring(smallImg.lastIndexOf("/",jj)+1,jj);
				}
				if(fileName!=null&&!"".equals(fileName)){
					pathAbs();
					Intent i   = new Intent();   
					i.setAction(Intent.ACTION_VIEW);
					// The extension is stripped ("abc.jpg" becomes "abc"), so the viewer is
					// pointed at filePrefix + "abc".
					String lastStr = fileName.substring(0,fileName.lastIndexOf("."));
					Uri uri = Uri.parse("file://"+filePrefix+lastStr);
					i.setDataAndType(uri,"image/*");
					// Launching only when some activity resolves the intent avoids an
					// ActivityNotFoundException when no image viewer is installed.
					if(isCallable(i)){
						startActivity(i);
					}
				}
			}
		});
		
		imgHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vs) {
				if(LoginBusiness.isLogin()){
					// The profile screen opens only for an owner other than the logged-in user;
					// tapping your own header does nothing.
					if(owner!=null&&!owner.equals(LoginBusiness.getUserCode())){
						Intent startIntent =new Intent(baseContext,NewOtherPersonCenter.class);
						startIntent.putExtra("owner", owner);
						startActivity(startIntent);
					}
				}else{
					Toast.makeText(baseContext,getString(R.string.isnotLogin), 200).show();
				}
			}
		});
		
		nickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vs) {
				if(LoginBusiness.isLogin()){
					if(owner!=null&&!owner.equals(LoginBusiness.getUserCode())){
						Intent startIntent =new Intent(baseContext,NewOtherPersonCenter.class);
						startIntent.putExtra("owner", owner);
						startActivity(startIntent);
					}
				}else{
					Toast.makeText(baseContext,getString(R.string.isnotLogin), 200).show();
				}
			}
		});

		btnComment = (Button) findViewById(R.id.btn_publish);
		btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vs) {
				// The keyboard is hidden before any check. Only the trimmed text must be
				// non-empty; sendComment posts the untrimmed text.
				hideSoft();
				if(!LoginBusiness.isLogin()){
					Toast.makeText(baseContext,getString(R.string.noreview), 200).show();
				}else{
					String tt = editComment.getText().toString().trim();
					if("".equals(tt)){
						Toast.makeText(baseContext,getString(R.string.reviewTestTip), 200).show();
					}else{
						sendComment(); //发新评论
					}
				}
			}
		});
		
		listMain = (ListView) findViewById(R.id.list_main);
		//加入更多按钮,默认显示
		footerLayout = (LinearLayout)LayoutInflater.from(baseContext).inflate(R.layout.footer_more_layout, null);
		imgFooter = (ImageView)footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow)footerLayout.findViewById(R.id.tbrow);
		// The footer is added before setAdapter and is selectable; its "more" image and loading
		// row are toggled by handler codes 0, 66 and 406.
		listMain.addFooterView(footerLayout, null, true);
		imgFooter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With pageIndex 1 and pageSize 10, the next page is requested only when at least
				// 10 replies are loaded and the list holds fewer than 80. Otherwise code 0 hides
				// both footer views. Because bImgFooterClick is set, code 0 then hides the hint
				// text instead of showing "nothing".
				if(beanList.size() >= (pageIndex + 0) * pageSize && beanList.size() < 80){
					bImgFooterClick = true;
					pageIndex ++;
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
					sendMsg(1000);
				}else{
					bImgFooterClick = true;
					sendMsg(0);
				}
			}
		});

		// The adapter reads beanList directly in getCount, so the list must exist before the
		// ListView first lays out.
		baseAdapter = new CommentAdapter(this);
		listMain.setAdapter(baseAdapter);
		// The handler must exist before the first code is sent; code 1000 starts loading the first
		// page through moreComment.
		createHandle();
		sendMsg(1000);
	}
	
	/**
	 * True when at least one activity matches the intent with MATCH_DEFAULT_ONLY, the flag that
	 * implicit startActivity calls resolve against.
	 */
	private boolean isCallable(Intent intent) {   
		PackageManager packageManager = getPackageManager();   
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);   
		return list.size() > 0;   
	}
	
	/**
	 * Points filePrefix at the app's internal files directory, or at the external storage root
	 * when ConstCls.OKSDCARD is true. The trailing slash lets a bare file name be appended
	 * directly.
	 */
	private void pathAbs() {
		//判断文件路径
		filePrefix = getFilesDir().getPath() + "/jwyzone/shareFiles/";
		if(ConstCls.OKSDCARD) {
			filePrefix = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jwyzone/shareFiles/";
		}
	}

	/**
	 * 用户信息回应 
	 */
	private void sendComment() {
		// The dialog is cancelable. When it stops, the current dealThread receives an interrupt.
		progressDialog = new ProgressDialog(baseContext){
			@Override
			public void onStop(){
				if(dealThread != null ){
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
				// Runs on dealThread, not the UI thread; its outcome reaches the UI only through
				// codes 99 and -99.
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(getString(R.string.releInforReviewUrl)); 
				netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				netPost.addNameValuePair("infoId", inforId);
				String ttc = editComment.getText().toString();
				netPost.addNameValuePair("body", ttc);
				// The displayed reply is built from the logged-in user's data and the text being
				// sent. Its time and source are fixed resource strings, not values returned by the
				// server.
				tmpBean = null;
				tmpBean = new ReviewInforBean();
				tmpBean.setHeadImgUrl(LoginBusiness.getUser() == null ? "" : LoginBusiness.getUser().getHeadImgUrl());
				tmpBean.setNickname(LoginBusiness.getNickname());
				tmpBean.setUserCode(LoginBusiness.getUserCode());
				tmpBean.setReviewContent(ttc);
				tmpBean.setReviewTime(getString(R.string.reletime));
				tmpBean.setReviewSources(getString(R.string.fromAndroid));
				String response = netPost.doRequest(filesDir,"/jwyzone/dataFiles/lbs",
						"temp.data",false);
				// Only the exact response "1" counts as success. The reply then goes to index 0,
				// so it shows first, and notifyChange runs before code 99 refreshes the list and
				// clears tmpBean.
				if("1".equals(response)){
					beanList.add(0, tmpBean);
					notifyChange();//发起通知
					sendMsg(99);
				}else{
					sendMsg(-99);
				}
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}
	
	private void notifyChange(){
		switch (DFTYPE) {
		case 'A':
			MyInforObservable obs = MyInforObservable.getInstance();
			// Each branch updates an entry only when the observable, its list and an in-range
			// INDEX all exist.
			if(obs!=null&&obs.getDataList()!=null&&INDEX>-1&&obs.getDataList().size()>INDEX){
				CollectInformation fmBean = (CollectInformation) obs.getDataList().get(INDEX);
				if(fmBean!=null){
					try{
						// The count is stored as a string, so "4" becomes "5". A null or
						// non-numeric count throws inside the try, which leaves both the count and
						// the changed flag untouched.
						fmBean.setCommentCount((Integer.parseInt(fmBean.getCommentCount())+1)+"");
						obs.setChanged();
					}catch(Exception ex){} 
				}
			}
			break;
		case 'I':
			InforObservable micBv = InforObservable.getInstance();
			if(micBv!=null&&micBv.getDataList()!=null&&INDEX>-1&&micBv.getDataList().size()>INDEX){
				AroundInformationBean mbe = (AroundInformationBean) micBv.getDataList().get(INDEX);
				if(mbe!=null){
					try{
						mbe.setCommentCount((Integer.parseInt(mbe.getCommentCount())+1)+"");
						micBv.setChanged();
					}catch(Exception ex){}
				}
			}
			break;
		case 'i':
			AroundInforObservable aObs = AroundInforObservable.getInstance();
			if(aObs!=null&&aObs.getDataList()!=null&&INDEX>-1&&aObs.getDataList().size()>INDEX){
				AroundInformationBean mbe = (AroundInformationBean) aObs.getDataList().get(INDEX);
				if(mbe!=null){
					try{
						mbe.setCommentCount((Integer.parseInt(mbe.getCommentCount())+1)+"");
						aObs.setChanged();
					}catch(Exception ex){}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取回复列表
	 */
	private void moreComment() {
			runnable = new Runnable() {
				@Override
				public void run() {
					NewNetHttpPost netPost = new NewNetHttpPost();
					// Runs on a fresh thread. The field runnable is replaced each time, so it
					// holds only the latest request.
					netPost.setUrl(infroReviewListUrl); 				
					netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode()); // 用户登陆后的代号
					netPost.addNameValuePair("infoId", inforId); 
					// Requests page pageIndex with pageSize rows; MAXID is always sent as "0".
					netPost.addNameValuePair("pageSize", pageSize + "");
					netPost.addNameValuePair("pageIndex", pageIndex + "");
					netPost.addNameValuePair(ConstCls.MAXID, "0"); 
					final String response = netPost.doRequest(filesDir,"/jwyzone/dataFiles/personalCenter",
							"photoComment.data",true);
					// 解析数据
					runOnUiThread(new Runnable() {
						public void run() {
							parseString(response);
						}
					});
				}
			};
		new Thread(runnable).start();
	}
	
	/**
	 * 删除评论
	 */
	protected void deleteComment() {
		// Shares progressDialog and dealThread with sendComment; the last one started owns them.
		progressDialog = new ProgressDialog(baseContext){
			@Override
			public void onStop(){
				if(dealThread != null ){
					dealThread.interrupt();
				}
			}
		};
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(true);
		progressDialog.show();

		runnable = new Runnable() {
			@Override
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(getString(R.string.micBlogCommentDelUrl)); 
				netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				String cid = "";
				// The comment id is added only when delCommentIndex is inside the list; otherwise
				// the request goes out without it.
				if(beanList!=null&&beanList.size()>delCommentIndex){
					cid = ((ReviewInforBean) beanList.get(delCommentIndex)).getReviewId();
					netPost.addNameValuePair("commentId", cid);
				}
				String response = netPost.doRequest(filesDir,"/jwyzone/dataFiles/",
						"temp.data",false);
				// "1" leads to code 15, which removes the row at delCommentIndex; anything else
				// leads to -15, which shows a failure toast.
				if("1".equals(response)){
					sendMsg(15);
				}else{
					sendMsg(-15);
				}
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}
	
    private void parseString(String src){//解析数据
    	// Fixed status strings map one-to-one onto handler codes. An empty string, null or "0" all
    	// become code 0, meaning nothing found.
    	if("-11".equals(src)){
    		sendMsg(-11);
    	}else if("-22".equals(src)){
    		sendMsg(-22);
    	}else if("-33".equals(src)){
    		sendMsg(-33);
    	}else if("".equals(src)||src==null||"0".equals(src)){
    		sendMsg(0);
    	}else if("406".equals(src)){//无权限
    		sendMsg(406);
    	}else{
    		// Rows are separated by "<br>" and fields by the separator token. A row needs at least
    		// 7 fields, in the order nickname, user code, head URL, review id, time, content and
    		// source; shorter rows are skipped.
    		String[] records = src.split("<br>");
        	if(records!=null){
        		for(String s :records){
        			String[] record = s.split("--g85w-wls--");
        			if(record!=null&&record.length>6){
        				ReviewInforBean bean = new ReviewInforBean();
        				bean.setNickname(record[0]);
        				bean.setUserCode(record[1]);
        				bean.setHeadImgUrl(record[2]);
        				String nId = record[3];
        				bean.setReviewId(nId);
        				// Tracks the highest and lowest numeric review ids. While minLsId is still
        				// 0, the first id that raises maxLsId also becomes minLsId. Starting from
        				// 0 and 0, ids 12 then 9 give a max of 12 and a min of 9. Non-numeric ids
        				// are stored on the bean but skipped here.
        				try{
        					int iId = Integer.parseInt(nId);
        					if(iId>maxLsId){
        						maxLsId = iId;
        						if(minLsId==0){
        							minLsId = maxLsId;
        						}
        					}
        					if(iId<minLsId){
        						minLsId = iId;
        					}
        				}catch(Exception ex){}
        				bean.setReviewTime(record[4]);
        				bean.setReviewContent(record[5]);
        				bean.setReviewSources(record[6]);
        				// beanList is null after onDestroy, so a late response stops adding rows
        				// here.
        				if(beanList != null){
        					beanList.add(bean);
        				}else{
        					break;
        				}
        			}
        		}
        		// Code 66 is sent even when no row parsed; the handler then shows the "nothing"
        		// hint if the list is empty.
        		sendMsg(66); //显示
        	}else{
        		sendMsg(0);
        	}
    	}
    } 

	@Override
	protected void onDestroy() {
		// Drops queued codes so the handler does not touch views after teardown.
		if(handler != null){
			handler.removeMessages(0);
			handler.removeMessages(10);
			handler.removeMessages(99);
			handler.removeMessages(1);
			handler.removeMessages(-11);
			handler.removeMessages(-22);
			handler.removeMessages(15);
			handler.removeMessages(-15);
			handler.removeMessages(-33);
			handler.removeMessages(66);
			handler.removeMessages(-99);
			handler.removeMessages(406);
		}
		holder = null;
		returnImg = null;
		listMain = null; //主列表
		imgHead = null; //头像
		nickname = null;
		mDefaultIcon = null;
		// Nulling the list makes late callbacks skip their work, since parseString and the handler
		// check for null.
		beanList = null;
		baseAdapter = null;
		super.onDestroy();
	}
	
	protected void createHandle() {  //内部handler处理
		handler = new Handler(){
			public void handleMessage(Message msg) {
				// Checks the interrupt flag of the thread running the handler, which is the UI
				// thread.
				if(!Thread.currentThread().isInterrupted()){
					switch (msg.what) {
					// Unlike -22 and -11, this code shows the network error even when a "more"
					// click started the load.
					case -33://-33网络异常
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.netAnomalies);
						}
						sendMsg(10);
						break;
					case -22://-22网络异常
						if (nothingInfoTxt != null&&!bImgFooterClick) {
							nothingInfoTxt.setText(R.string.netAnomalies);
						}
						sendMsg(10);
						break;
					case -11://-11连接错误
						if (nothingInfoTxt != null && !bImgFooterClick) {
							nothingInfoTxt.setText(R.string.connectError);
						}
						sendMsg(10);
						break;
					case -15://删除失败
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						Toast.makeText(InforReleorListActivity.this,R.string.operate_failure, 200).show();
						sendMsg(10);
						break;
					case -99://发布失败
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						Toast.makeText(InforReleorListActivity.this,R.string.releFail, 200).show();
						break;
					case 0: //0无相关
						if(nothingInfoTxt != null && !bImgFooterClick){
							nothingInfoTxt.setText(R.string.nothinginfo);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}else if(nothingInfoTxt != null){
							nothingInfoTxt.setVisibility(View.GONE);
						}
						if(imgFooter != null){
							imgFooter.setVisibility(View.GONE);
						}
						if(loadFooter != null){
							loadFooter.setVisibility(View.GONE);
						}
						break;
					case 1:
						loadingHead();
						break;
					case 10://隐藏
						// Hides the whole footer once the list is shorter than a full set of
						// pages. With pageIndex 2 and pageSize 10, 15 replies is less than 20, so
						// no further page is offered.
						if(beanList==null||(beanList.size() < ((pageIndex + 0) * pageSize))){
							if(listMain!=null&&footerLayout!=null){
								footerLayout.setVisibility(View.GONE);
							}
						}
						break;	
					case 15:
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						if(beanList!=null){
							// Removes by the position saved at click time; any list change in
							// between shifts which row that is.
							beanList.remove(delCommentIndex);
							if(baseAdapter!=null&&listMain!=null){
								baseAdapter.notifyDataSetChanged();
							}
						}
						sendMsg(10);
						break;
					case 66:
						if(beanList==null||beanList.size()==0){
							if(nothingInfoTxt!=null){
								nothingInfoTxt.setText(R.string.nothinginfo);
								nothingInfoTxt.setVisibility(View.VISIBLE);
							}
						}else{
							if(nothingInfoTxt!=null){
								nothingInfoTxt.setVisibility(View.GONE);
							}
							if(baseAdapter!=null&&listMain!=null){
								baseAdapter.notifyDataSetChanged(); 
								// Code 1 calls loadingHead after the adapter refresh.
								sendMsg(1);
							}
						}
						if(imgFooter != null){
							// After a load the "more" image returns and the loading row hides.
							// Code 10 then decides whether the footer stays.
							imgFooter.setVisibility(View.VISIBLE);
						}
						if(loadFooter != null){
							loadFooter.setVisibility(View.GONE);
						}
						sendMsg(10);
						break;
					case 99:
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						if(editComment!=null){
							editComment.setText("");//清空输入
						}
						Toast.makeText(InforReleorListActivity.this,R.string.releSuccess, 200).show();
						if(beanList!=null&&beanList.size()>0){
							if(nothingInfoTxt!=null){
								nothingInfoTxt.setVisibility(View.GONE);
							}
							// Refreshes only while tmpBean is still set, then clears it, so a
							// repeated 99 does not refresh twice.
							if(baseAdapter!=null&&tmpBean!=null&&beanList!=null){
								baseAdapter.notifyDataSetChanged();
								sendMsg(1);
								tmpBean = null;
							}
						}else if(nothingInfoTxt != null){
							nothingInfoTxt.setText(R.string.nothinginfo);
						}
						sendMsg(10);
						break;
					case 406://406无权限
						if(nothingInfoTxt != null&&!bImgFooterClick){
							nothingInfoTxt.setText(R.string.no_auth);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
						if(imgFooter != null){
							imgFooter.setVisibility(View.GONE);
						}
						if(loadFooter != null){
							loadFooter.setVisibility(View.GONE);
						}
						break;
					// Page loads are started from here; both onCreate and the footer click send
					// this code.
					case 1000:
						moreComment();
						break;
					default:
						break;
					}
				}
			}
		};
	}
	
	/**
	 * Holds the views of one reply row; it is stored as the row's tag and reused when the row is
	 * recycled.
	 */
	class ViewHolder {	//评论
        TextView txt_NickName;//昵称
        TextView txt_from;
        TextView txt_time;
        TextView txt_content; //原文	
        LinearLayout img_head; //头像
        LinearLayout delete_img;//删除按钮
	}
	
	/**
	 * Binds each ReviewInforBean in beanList to a reply row. getItem returns the position itself,
	 * and each row reads beanList at that position.
	 */
	class CommentAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		
		public CommentAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			// Decodes the shared default head bitmap once; rows without a loaded bitmap display
			// it.
			mDefaultIcon = BitmapFactory.decodeResource(c.getResources(), R.drawable.default_head);
		}
		
		@Override
		public int getCount() {
			return beanList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the views cached in its tag; only a new row inflates the
			// layout and looks them up.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.inforreview_item, null);
				holder = new ViewHolder();
				holder.txt_NickName = (TextView) convertView.findViewById(R.id.txt_nickname);
				holder.txt_time= (TextView) convertView.findViewById(R.id.txt_time);
				holder.txt_content = (TextView) convertView.findViewById(R.id.txt_reviewContent);
				holder.img_head = (LinearLayout) convertView.findViewById(R.id.img_head);
				holder.txt_from = (TextView) convertView.findViewById(R.id.txt_from);
				holder.delete_img = (LinearLayout) convertView.findViewById(R.id.img_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
				
			// This local bean shadows the activity's tmpBean field; only the row's own reply is
			// used here.
			ReviewInforBean tmpBean = (ReviewInforBean) beanList.get(position);
			String code = tmpBean.getUserCode();
			holder.txt_NickName.setText(tmpBean.getNickname());
			holder.txt_from.setText(tmpBean.getReviewSources());
			holder.txt_time.setText(tmpBean.getReviewTime());
			holder.txt_content.setText(tmpBean.getReviewContent());
			
			// A new head image view is created on every bind, with its id set to the position. The
			// click handler reads the position back from that id.
			ImageView img = new ImageView(mContext);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setPadding(2, 2, 2, 2);
			img.setBackgroundResource(R.drawable.head_img_bg);
			img.setId(position);
			if(tmpBean.getBitmap()==null){
				img.setImageBitmap(mDefaultIcon);
			}else{
				img.setImageBitmap(tmpBean.getBitmap());
			}
			
			// The head opens the author's profile only when a user is logged in and the author is
			// someone else.
			if(LoginBusiness.getUserCode()!=null&&!LoginBusiness.getUserCode().equals(code)){
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View vs) {
						if(beanList!=null){
							ReviewInforBean tls = (ReviewInforBean) beanList.get(vs.getId());
							String code = tls.getUserCode();
							Intent startIntent =new Intent(mContext,NewOtherPersonCenter.class);
							startIntent.putExtra("owner",code);
							startActivity(startIntent);
						}
					}
				});
			}
			// Clearing the container first keeps a recycled row from stacking old image views.
			holder.img_head.removeAllViews();
			holder.img_head.addView(img, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			ImageView img1 = new ImageView(mContext);
			img1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img1.setPadding(6, 0, 6, 0);
			img1.setId(position);
			img1.setImageResource(R.drawable.wrong);
			img1.setVisibility(View.GONE);
			// The delete image stays hidden unless the row is the logged-in user's own reply with
			// a review id. Only then is it shown and wired to deleteComment, which uses the
			// position stored in its id.
			img1.setBackgroundResource(R.drawable.img_touch_style);
			// 自己的评论可以删除
			if (code != null && code.equals(LoginBusiness.getUserCode()) && tmpBean.getReviewId() != null) {
				img1.setVisibility(View.VISIBLE);
				img1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						delCommentIndex = v.getId();
						deleteComment();
					}
				});
			}
			holder.delete_img.removeAllViews();
			holder.delete_img.addView(img1, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			return convertView;
		}

	}
}
