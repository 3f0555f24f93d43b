/*
 * Shows the details of one downloadable app or game. onCreate wires the views and buttons, then
 * starts two fetches keyed by the softId extra: a background thread requests the detail record,
 * and a FetchSms task requests the first page of two user reviews. Both report back through the
 * Handler built in createHandle, using message codes: 55 fills the views through voluation and
 * enables the buttons, 44 shows the reviews, and 77 or 99 show a toast and leave the buttons
 * disabled. When the head image is missing, voluation queues LoadThread on the shared pool; it
 * downloads the head and screenshot bitmaps into the bean and reposts voluation through rui. The
 * recommend, download, collect and more-reviews actions each check isLog first and otherwise offer
 * the login dialog.
 */
package com.pelnevio.zone.appdownload;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.privates.userDownload.BaseDownload;
import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.activity.PublishMessage;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.Appandgamemeans;
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.datamodel.UserReview;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.File;
import java.io.IOException;

/**
 * This class relies on members inherited from NewBaseActivity: handler, progressDialog, runnable,
 * dealThread, beanList, baseAdapter, loader, sendMsg, isLog, loadBitmap and loadingHead.
 */
public class AppandGameItemViewActivity extends NewBaseActivity{
	/**
	 * Detail record built by parsetString on the fetch thread and read on the UI thread by
	 * voluation and the button handlers. It stays null until a reply with one record of at least
	 * 14 fields arrives, and onDestroy nulls it again.
	 */
	private Appandgamemeans gamebean=null;
	private ImageView gameViewImg;
	private ImageView cutFirstImg;
	private ImageView cutSecondImg;
	private TextView gameNametxt;
	private TextView gameFreetxt;
	private TextView gameAutotxt;
	private ImageView gameClassImage;
	private TextView gameNumtxt;
	private TextView gameDescritxt;
	private TextView gameBSorVersiontxt;
	private TextView appSizetxt;
	private ListView userReviewlist;
	private TextView gameDeveloperRemark;
	private StringBuffer onAuthor;
	private String getConUrl="";
	private FetchSms asyn=null;
	/**
	 * Raw reply string, shared by the detail fetch thread, the collect request thread and the
	 * review task.
	 */
	private String result="";
	/**
	 * One holder field shared by every row; getView reassigns it for each row before using it.
	 */
	private ViewHolder holder=null;
	private Bitmap startImage;
	/**
	 * Placeholder for review head images. The decode in onCreate is replaced with default_head
	 * when userReviewAdaper is constructed right after it.
	 */
	private Bitmap mDefaultIcon=null;
	private UserReview review=null;
	private TextView userMoreReview;
	private String userUrl="";
	/**
	 * App files directory, passed to isLog and to every doRequest call.
	 */
	private File filedir=null;
	/**
	 * Taken from the softId extra; it keys the detail, collect and review requests and is passed
	 * on to MoreReviewActivity.
	 */
	private String softId="";
	private String areaCode="";
	private ImageView imgView=null;
	private userReviewAdaper adapter=null;
	private ImageView img_return=null;
	private String appcollectUrl="";
	private ImageView collectapp_btn=null;
	private ImageView nothingInfoImg=null;
	private ImageView imageRecommentBtn;
	private ImageView imageWayBtn;
	/**
	 * refreshes the detail views once the images have been loaded
	 */
	private Runnable rui=new Runnable() {
		public void run() {
			voluation(gamebean);
		}
	};
	
	@Override
	public void onCreate(Bundle instance){
		super.onCreate(instance);
		// The custom title feature must be requested before setContentView, and setFeatureInt then
		// installs title_layout as the title bar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		createHandle();
		setContentView(R.layout.private_softwaredetail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_layout);
		imgView=(ImageView)findViewById(R.id.dophoto);
		imgView.setVisibility(View.VISIBLE);
		img_return=(ImageView)findViewById(R.id.img_return);
		img_return.setVisibility(View.VISIBLE);
		img_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		imgView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View sv) {
				Intent ii=new Intent(AppandGameItemViewActivity.this, PublishMessage.class);
				startActivity(ii);
			}
		});
		gameViewImg=(ImageView)findViewById(R.id.softwareimage);
		cutFirstImg=(ImageView)findViewById(R.id.cutFirstImg);
		cutSecondImg=(ImageView)findViewById(R.id.cutSecondImg);
		
		gameNametxt=(TextView)findViewById(R.id.softwarenametxt);
		gameFreetxt=(TextView)findViewById(R.id.softwareFreetxt);
		
		gameAutotxt=(TextView)findViewById(R.id.softwareautotxt);
		gameClassImage=(ImageView)findViewById(R.id.softwareclassImage);
		gameNumtxt=(TextView)findViewById(R.id.software_txt_bywaynum);
		gameDescritxt=(TextView)findViewById(R.id.software_txt_describe);
		gameBSorVersiontxt=(TextView)findViewById(R.id.software_txt_VersionandSB);
		appSizetxt=(TextView)findViewById(R.id.appSize_txt);
		userReviewlist=(ListView)findViewById(R.id.software_list_Review);
		gameDeveloperRemark=(TextView)findViewById(R.id.software_txt_author);
		
		mDefaultIcon = BitmapFactory.decodeResource(getResources(),R.drawable.synchronized_assist);
		// Clears any reviews left in the inherited list so the adapter starts empty.
		if(beanList!=null) beanList.clear();
		filedir=this.getFilesDir();
		
		// The adapter constructor overwrites mDefaultIcon, so review rows fall back to
		// default_head, not the icon decoded above.
		adapter=new userReviewAdaper(this);
		baseAdapter=adapter;
		userReviewlist.setAdapter(adapter);
		
		getConUrl=getString(R.string.areaDetailUrl);
		userUrl=getString(R.string.userReviewListUrl);
		nothingInfoImg=(ImageView)findViewById(R.id.txt_hint);
		userMoreReview=(TextView)findViewById(R.id.moreReviewtxt);
		
		userMoreReview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When the user is not logged in, the login dialog is offered instead of the full
				// review list.
				if(!isLog(filedir)){
					Dialog();
				}else{
					Intent intent=new Intent(AppandGameItemViewActivity.this,MoreReviewActivity.class);
					intent.putExtra("softId", softId);
					startActivity(intent);
				}
			}
		});
		
		
		
		
		imageWayBtn=(ImageView)findViewById(R.id.software_btn_byway);
		imageWayBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!isLog(filedir)){
					Dialog();
				}else{
					Intent intent=new Intent(AppandGameItemViewActivity.this,BaseDownload.class);
					Bundle bund=new Bundle();
					// Nothing happens until the detail has been parsed into gamebean; the button
					// also stays disabled until message 55 arrives.
					if(gamebean!=null)
					{
						//release the bitmaps before the bean is passed on, to save memory
						
						if(gamebean.getBitmap()!=null)gamebean.setBitmap(null);
						if(gamebean.getFirstBitmap()!=null)gamebean.setFirstBitmap(null);
						if(gamebean.getSecondBitmap()!=null)gamebean.setSecondBitmap(null);
						// The bean travels to BaseDownload as a Serializable, which is why its
						// bitmaps are cleared above before it is packed.
						bund.putSerializable("detailBean",gamebean);
						bund.putString("appUrl", getString(R.string.appdownloadUrl));
						bund.putString("userCode", LoginBusiness.getUserCode());
						bund.putString("appSize", gamebean.getGameSize());
						bund.putString("headImgUrl", gamebean.getHeadImgUrl());
						bund.putString("areaCode", "XZZQ01");
						intent.putExtras(bund);
						 startActivity(intent);
					}
					
				}
				
			}
		});
		imageRecommentBtn=(ImageView)findViewById(R.id.software_btn_recomment);
		imageRecommentBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(!isLog(filedir)){
					Dialog();
				}else{
					Intent it=new Intent(AppandGameItemViewActivity.this, SoftRecomment.class);
					// gamebean is dereferenced here without a null check; this button is only
					// enabled by message 55, whose handler first requires gamebean to be non-null.
					it.putExtra("softId", gamebean.getGameId());
					it.putExtra("softName", gamebean.getGameName());
					startActivity(it);
				}
				
			}
		});
		
		
		appcollectUrl=getString(R.string.appCollectUrl);
		collectapp_btn=(ImageView)findViewById(R.id.collectapp_btn);
		collectapp_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(!isLog(filedir)){
					Dialog();
				}else{
					// This reuses the inherited progressDialog field, so it replaces any dialog
					// held there; the handler dismisses it on message 12 or 13.
					progressDialog=new ProgressDialog(AppandGameItemViewActivity.this);
					progressDialog.setIndeterminate(false);
					progressDialog.setMessage(getString(R.string.reg_wait));
					progressDialog.setCancelable(true);
					progressDialog.show();
					Runnable rable=new Runnable() {
						public void run() {
							NewNetHttpPost contactNet=new NewNetHttpPost();
							contactNet.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
							contactNet.addNameValuePair("softId", softId);
							contactNet.setUrl(appcollectUrl);
							// Runs off the UI thread. A reply of exactly "1" counts as collected
							// and posts 12; any other reply posts 13.
							result=contactNet.doRequest(filedir,"/jwyzone/dataFiles/softdown","dangleDetail.data",false);
							if(result.equals("1")){
								sendMsg(12);
							}else{
								sendMsg(13);
							}
						}
					};
					new Thread(rable).start();
				}
			}
		});
		
		
		/**
		 * in the begin ,set all button in disable
		 */
		setDisable();
		
		// The extras supply softId and areaCode; with no intent or no extras, softId keeps its
		// initial empty string.
		Intent intent=getIntent();
		if(intent!=null)
		{
			Bundle bud=intent.getExtras();
			if(bud!=null)
			{
				softId=bud.getString("softId");
				areaCode=bud.getString("areaCode");
			}
		}
		
		// Only a null softId skips the detail fetch; an empty string is still sent.
		if(softId!=null)
		{
			// The detail request runs on dealThread, which the FetchSms progress dialog interrupts
			// from its onStop. The reply is handed to parsetString on that same thread.
			runnable=new Runnable() {
				public void run() {
					
					NewNetHttpPost contactNet=new NewNetHttpPost();
					contactNet.addNameValuePair(ConstCls.USERCODE,LoginBusiness.getUserCode());
					contactNet.addNameValuePair("softId", softId);
					contactNet.setUrl(getConUrl);
					result=contactNet.doRequest(filedir, "/jwyzone/dataFiles/softdown", "dangleDetail.data", true);
					parsetString(result);
				}
			};
			dealThread=new Thread(runnable);
			dealThread.start();
		}
		
		// Reviews load in parallel with the detail; doInBackground ignores the empty string
		// argument.
		asyn=new FetchSms();
		asyn.execute("");
		
	}
	
	
	/**
	 * Turns the detail reply into gamebean and posts the outcome: 99 for -22, -33, -11 or -1; 77
	 * for a null, empty or "0" reply; otherwise 55. Records are separated by <br> and fields by
	 * --g85w-wls--. Message 55 is sent even when no bean was built, and its handler then does
	 * nothing.
	 */
	private void parsetString(String str)
	{
		// The null and "0" checks use the result field, while the emptiness check uses the
		// argument. The only caller passes result itself, so they are the same string.
		if(result!=null&&!"".equals(str)&&!result.equals("0"))
		{  
			if("-22".equals(result.trim())||"-33".equals(result.trim())||"-11".equals(result.trim())){
				sendMsg(99);
			}else if(result.equals("-1")){
				sendMsg(99);
			}else{
				String[] record=str.split("<br>");
				if(record==null){
					sendMsg(77);
				}else{
					// A bean is built only for exactly one record. For example, "a--g85w-wls--b"
					// is one record of two fields, too few for the 14 required, so gamebean stays
					// unset.
					if((record!=null)&&(record.length==1))
					{
						String[] property=record[0].split("--g85w-wls--");
						if(property!=null&&property.length>=14)
						{
							gamebean=new Appandgamemeans();
							gamebean.setHeadImgUrl(property[0]);
							gamebean.setGameId(property[1]);
							gamebean.setGameName(property[2]);
							gamebean.setGameAuthor(property[3]);
							gamebean.setGameFree(property[4]);
							gamebean.setGameCostType(property[5]);
							gamebean.setGameCostAmount(property[6]);
							gamebean.setGameClass(property[7]);
							gamebean.setGameDescribe(property[8]);
							gamebean.setGameNum(property[9]);
							gamebean.setGameVersion(property[10]);
							gamebean.setGameSize(property[11]);
							gamebean.setDeveloperRemark(property[12]);
							gamebean.setAt_areaName(property[13]);
							// Screenshot URLs are optional: 15 fields give only the first, and 16
							// give both.
							if(property.length>=15)
							gamebean.setCutfirstImgUrl(property[14]);
							
							if(property.length>=16)
							gamebean.setCutsecondImgUrl(property[15]);
							
							property=null;
						}
					}
					sendMsg(55);
				}
			}
		}else{
			sendMsg(77);
		}
	}
	
    /**
     * fills the detail views from the bean
     * @param bean
     */
	private void voluation(Appandgamemeans bean)
	{ 
		// Each field is written only when present, so missing fields keep the layout's text. This
		// runs on the UI thread, once from message 55 and again from rui after LoadThread
		// finishes.
		onAuthor=new StringBuffer();
		if(bean!=null)
		{
			if(bean.getGameName()!=null&&!bean.getGameName().trim().equals(""))
			{
				gameNametxt.setText(bean.getGameName());
			}
			if(bean.getGameAuthor()!=null&&!bean.getGameAuthor().trim().equals(""))
			{
				gameAutotxt.setText(bean.getGameAuthor());
			}
			if(bean.getGameFree()!=null&&!bean.getGameFree().trim().equals(""))
			{
				// A free flag of exactly "Y" shows the free label; any other value shows cost type
				// and amount joined, e.g. type "x" and amount "2" give "x2".
				if(bean.getGameFree().equals("Y"))
					gameFreetxt.setText(getString(R.string.free));
				else{
					gameFreetxt.setText(bean.getGameCostType()+bean.getGameCostAmount());
				}
			}
			if(bean.getGameClass()!=null&&!bean.getGameClass().trim().equals(""))
			{
				// Classes "0" to "5" pick the matching star drawable. Any other value leaves
				// startImage as it was, which is null before the first match.
				String gameClass=bean.getGameClass();
				if(gameClass.equals("1"))
				{
					startImage=BitmapFactory.decodeResource(getResources(), R.drawable.star1);
				}
				if(gameClass.equals("2"))
				{
					startImage=BitmapFactory.decodeResource(getResources(), R.drawable.star2);
				}
				if(gameClass.equals("3"))
				{
					startImage=BitmapFactory.decodeResource(getResources(), R.drawable.star3);
				}
				if(gameClass.equals("4"))
				{
					startImage=BitmapFactory.decodeResource(getResources(), R.drawable.star4);
				}
				if(gameClass.equals("5"))
				{
					startImage=BitmapFactory.decodeResource(getResources(), R.drawable.star5);
				}
				if(gameClass.equals("0"))
				{
					startImage=BitmapFactory.decodeResource(getResources(), R.drawable.star0);
				}
				gameClassImage.setImageBitmap(startImage);
			}
			if(bean.getGameNum()!=null&&!bean.getGameNum().trim().equals(""))
			{
				gameNumtxt.setText(getString(R.string.downloadNum)+bean.getGameNum());
			}
			if(bean.getGameDescribe()!=null&&!bean.getGameDescribe().trim().equals(""))
			{
				gameDescritxt.setText("\t"+bean.getGameDescribe());
			}
			// Unlike the other fields, a missing version hides its view entirely, and a
			// whitespace-only version counts as present.
			if(bean.getGameVersion()!=null&&!"".equals(bean.getGameVersion())){
				gameBSorVersiontxt.setText("\t"+getString(R.string.version)+bean.getGameVersion());
			}else{
				gameBSorVersiontxt.setVisibility(View.GONE);
			}
			
			if(bean.getGameSize()!=null&&!"".equals(bean.getGameSize()))
			{
				// The size field is a byte count parsed with parseDouble, so it must be numeric.
				// It becomes kilobytes rounded to one decimal: "2560" gives 2.5; "1000" gives
				// 0.9765625, then round(9.765625)=10, so 1.0KB.
				double size=Double.parseDouble(bean.getGameSize())/(1024.0);
				size=Math.round(size*10)/10.0;
				appSizetxt.setText("\t"+getString(R.string.appSize)+size+"KB");
			}
			if(bean.getDeveloperRemark()!=null&&!bean.getDeveloperRemark().trim().equals(""))
			{
				onAuthor.append("\t"+bean.getDeveloperRemark());
				gameDeveloperRemark.setText("\t"+bean.getDeveloperRemark());
			}
			// The download starts only while the head bitmap is missing. After a failed load,
			// LoadThread sees err "1" and does not repost rui, so this cannot loop.
			if(bean.getHeadImgUrl()!=null&&!bean.getHeadImgUrl().equals("")&&bean.getBitmap()==null)
			{
				Loading();
			}
			// Screenshots stay hidden on the first pass and appear when rui reruns this after
			// LoadThread has fetched them.
			if(bean.getFirstBitmap()!=null){
				cutFirstImg.setImageBitmap(bean.getFirstBitmap());
				cutFirstImg.setVisibility(View.VISIBLE);
			}else{
				cutFirstImg.setVisibility(View.GONE);
			}
			if(bean.getSecondBitmap()!=null){
				cutSecondImg.setImageBitmap(bean.getSecondBitmap());
				cutSecondImg.setVisibility(View.VISIBLE);
			}else{
				cutSecondImg.setVisibility(View.GONE);
			}
			
			// The default image covers both a pending and a failed head download.
			if(bean.getBitmap()!=null)
			{
				gameViewImg.setImageBitmap(bean.getBitmap());
			}else{
				gameViewImg.setImageResource(R.drawable.soft_default);
			}
			
		}
	}
	 
	/**
	 * to display user voice and user info
	 * @param userContent
	 */
	private void converttoUser(String userContent)
	{
		// Parses the review reply into beanList and posts 44. For "", "0" or an error code it
		// posts 0, which shows the no-review image. Records are split on <br> and fields on
		// --g85w-wls--; records with fewer than seven fields are skipped.
		if((userContent!=null)&&(!userContent.equals("0")))
		{
			if(userContent.equals("")||"-22".equals(userContent)||"-33".equals(userContent)||userContent.equals("-1")||"-11".equals(userContent.trim())){
				sendMsg(0);
			}else{
				// This runs on the UI thread from onPostExecute, so the list is refilled on the
				// same thread the adapter reads it from.
				if(beanList!=null) beanList.clear();
				String[] userlist=userContent.split("<br>");
				if(userlist!=null)
				{
					for(String s:userlist)
					{
						String[] userbean=s.split("--g85w-wls--");
						if(userbean!=null&&userbean.length>=7)
						{
							UserReview ur=new UserReview(); 
							ur.setNickname(userbean[0]);
							ur.setUserCode(userbean[1]);
							ur.setHeadImgUrl(userbean[2]);
							
							ur.setUserReviewID(userbean[3]);
							ur.setUserVoiceTime(userbean[4]);
							ur.setUserReviewContent(userbean[5]);
							ur.setAppraise(userbean[6]);
							// onDestroy nulls beanList, so parsing stops here for a destroyed
							// activity.
							if(beanList==null)break;
							beanList.add(ur);
						}
					}
					// 44 is sent even when every record was too short; its handler then sees an
					// empty list and shows the no-review image.
					sendMsg(44);
				}else{
					sendMsg(0);
				}
			}
		}
		else{
			sendMsg(0);
		}
	}
	
	/**
	 * loads the images on the download thread pool
	 */
	private void Loading()
	{
		// Each call queues another LoadThread. A queued one does nothing if the head bitmap or its
		// error flag is already set when it runs.
		LoadThread downloadThread=new LoadThread();
		DownConstantCls.THREADPOOL.execute(downloadThread);
	}
	
	
	
	/**
	 * Downloads the head image and the two screenshots into the bean on a pool thread. The err,
	 * err1 and err2 flags keep an image with no URL, or one that failed, from being tried again.
	 * The second screenshot is only tried when err1 was not "1" on entry, and the flags are read
	 * with equals.
	 */
	protected void loadBitmapa(BaseModel baseBean) {
		Appandgamemeans tmpHashMap=(Appandgamemeans)baseBean;
		String urlStr=tmpHashMap.getHeadImgUrl();
		if(!tmpHashMap.getErr().equals("1")){
		   try
		  {
		      if(urlStr==null||"".equals(urlStr)){
		    	  tmpHashMap.setErr("1");
		      }else{
		    	  Bitmap bitmap=loadBitmap(urlStr);
		    	  tmpHashMap.setBitmap(bitmap);
		    	  // A null head bitmap also sets err, which stops LoadThread from retrying the
		    	  // head image.
		    	  if(bitmap==null)tmpHashMap.setErr("1");
		      }
		  }catch(IOException e)
		  {
		    tmpHashMap.setErr("1");
		  }
		}
		if(!tmpHashMap.getErr1().equals("1")){
			try{
				urlStr=tmpHashMap.getCutfirstImgUrl();
				if(urlStr==null||"".equals(urlStr)){
			    	  tmpHashMap.setErr1("1");
			      }else{
			    	  // Unlike the head image, a null screenshot bitmap is stored without setting
			    	  // err1.
			    	  Bitmap bitmap=loadBitmap(urlStr);
			    	  tmpHashMap.setFirstBitmap(bitmap);
			      }
			}catch(IOException e)
			{
				tmpHashMap.setErr1("1");
			}
			if(!tmpHashMap.getErr2().equals("1")){
				try{
					urlStr=tmpHashMap.getCutsecondImgUrl();
					if(urlStr==null||"".equals(urlStr)){
				    	  tmpHashMap.setErr2("1");
				      }else{
				    	  Bitmap bitmap=loadBitmap(urlStr);
				    	  tmpHashMap.setSecondBitmap(bitmap);
				      }
				}catch(IOException e)
				{
					tmpHashMap.setErr2("1");
				}
			}
		}
		
	}
	
	protected void createHandle()
	{
		// Handler() binds to the looper of the thread that creates it, so all view updates below
		// run on the UI thread, since onCreate calls this. Worker threads and FetchSms reach it
		// through sendMsg codes.
		handler=new Handler()
		{
			public void handleMessage(Message msg) {
				// Checks the UI thread's interrupt flag; while it is set, every message is
				// dropped.
				if(Thread.currentThread().isInterrupted()){
					return;
				}
				switch(msg.what)
				{
					case 11:
						loadingHead();
						break;
					case 55:
						if(progressDialog!=null)progressDialog.dismiss();
						if(gamebean!=null)
						{
							voluation(gamebean);
							// The buttons become usable only after a bean has been displayed.
							setLunch();
							
						}
						break;
					case 13:
						if(progressDialog!=null)progressDialog.dismiss();
						Toast.makeText(AppandGameItemViewActivity.this,getString(R.string.collectfail), 200).show();
						
						break;
					case 12:
						if(progressDialog!=null)progressDialog.dismiss();
						Toast.makeText(AppandGameItemViewActivity.this,getString(R.string.collectSucceed), 200).show();
						
						break;
					case 77:
						if(progressDialog!=null)progressDialog.dismiss();
						Toast.makeText(AppandGameItemViewActivity.this,getString(R.string.noInformation), 200).show();
						// Failed fetches disable the buttons again, as message 99 does below.
						setDisable();
						break;	
					case 0:
						nothingInfoImg.setVisibility(View.VISIBLE);
						userReviewlist.setVisibility(View.GONE);
						break;
					case 44:
						if(progressDialog!=null)progressDialog.dismiss();
					    if((beanList!=null)&&(beanList.size()>0))
				    	{
					    	userReviewlist.setVisibility(View.VISIBLE);
				    		nothingInfoImg.setVisibility(View.GONE);
				    	 if(beanList.size()==1)
				    	 {
				    		 // A single review gets a fixed list height of 70 pixels; width -1 is
				    		 // MATCH_PARENT.
				    		 ViewGroup.LayoutParams pl=userReviewlist.getLayoutParams();
				    		 pl.height=70;
				    		 pl.width=-1;
				    		 userReviewlist.setLayoutParams(pl);
				    	 }
				    	 if(adapter!=null)adapter.notifyDataSetChanged();
				    	 // Sends 11 after the rows are refreshed, so loadingHead runs once they
				    	 // exist.
				    	 sendMsg(11);
				    	}else{
				    		nothingInfoImg.setVisibility(View.VISIBLE);
							userReviewlist.setVisibility(View.GONE);
				    	}
						break;
					case 99: 
						if(progressDialog!=null)progressDialog.dismiss();
						Toast.makeText(AppandGameItemViewActivity.this,getString(R.string.netAnomalies), 200).show();
						setDisable();
						break;
					default: break;
				}
			}
		};
	}
	
	

	
	
	/**
	 * in initial stage,set the three buttons out of use
	 */
	public void setDisable()
	{

		// Also called on messages 77 and 99, so a failed fetch leaves the buttons unusable.
		imageRecommentBtn.setEnabled(false);
		imageWayBtn.setEnabled(false);
		
		collectapp_btn.setEnabled(false);
	}
	/**
	 * after the details are displayed, set the three buttons enabled
	 */
	public void setLunch()
	{
		
		// Only called from message 55 after gamebean is confirmed non-null; the recommend handler
		// depends on that.
		imageRecommentBtn.setEnabled(true);
		imageWayBtn.setEnabled(true);
		
		collectapp_btn.setEnabled(true);
	}
	
	/**
	 * Login prompt shown when isLog fails. Yes starts LoginActivity for a result with request code
	 * 11; no just closes the dialog.
	 */
	public void Dialog()
	{
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.hintinfo)
		.setTitle(getString(R.string.loginTest))
		.setMessage(getString(R.string.loginTip))
		.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {
				Intent logIntent=new Intent(AppandGameItemViewActivity.this, LoginActivity.class);
				startActivityForResult(logIntent,11);
			}
		}).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
	
	/**
	 * Informational dialog whose two buttons only dismiss it.
	 */
	public void myWayDialog()
	{
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.hintinfo)
		.setTitle(getString(R.string.myWay))
		.setMessage(getString(R.string.downloadSuccess))
		.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {
			}
		}).setNeutralButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
	
	@Override
	public void onResume() {
	
		super.onResume();
	}
	
	@Override
    protected void onDestroy() {
	  // Removes pending messages for every code the handler acts on, so none queued before
	  // destruction reaches the views.
	  if(handler!=null)
	  {
		  handler.removeMessages(11);
		  handler.removeMessages(13);
		  handler.removeMessages(12);
		  handler.removeMessages(0);
		  handler.removeMessages(99);
		  handler.removeMessages(44);
		  handler.removeMessages(55);
		  handler.removeMessages(77);
	  }
	  // Nulling rui makes a still-running LoadThread skip the UI refresh. Nulling beanList makes
	  // getCount report 0 and stops converttoUser from adding reviews.
	  rui=null;
	  
	  review=null;
	  beanList=null;
	  gamebean=null;
	  result="";
	  holder=null;
	  adapter=null;
	  mDefaultIcon=null;
	  super.onDestroy();
	}

	
	/**
	 * Renders beanList as review rows, reading and writing the activity's beanList, holder, review
	 * and mDefaultIcon fields directly.
	 */
	class userReviewAdaper extends BaseAdapter{

		 private LayoutInflater mInflater;
		 public  userReviewAdaper(Context c)
		 {
			 mInflater = LayoutInflater.from(c);
			 mDefaultIcon=BitmapFactory.decodeResource(c.getResources(), R.drawable.default_head);
		 }
		 
		 
		public int getCount() {
			return (beanList==null?0:beanList.size());
		}
	
		/**
		 * Returns the position, not the review; callers that need the review read beanList.
		 */
		public Object getItem(int position) {
			return position;
		}
	
		public long getItemId(int position) {
			return position;
		}
	
		 
		 
		 
		public View getView(int position, View convertView, ViewGroup parent) {
			View view =null;
			
			// A new row is inflated once with its child views cached in the tag; recycled rows get
			// their holder back from that tag.
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.userreview,null);
				 holder=new ViewHolder();
				 holder.usernameandtime=(TextView)convertView.findViewById(R.id.username);
				 holder.reviewContent=(TextView)convertView.findViewById(R.id.userVoicetime);
				 holder.userheadImage=(ImageView)convertView.findViewById(R.id.userHeandImage);
				 holder.reviewTime=(TextView)convertView.findViewById(R.id.reviewtime);
				 holder.appraise=(ImageView)convertView.findViewById(R.id.img_appraise);
				 
				 convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			
			// With an empty list no row is filled and null is returned. getCount is 0 in that
			// case, so the list does not ask for rows.
			if(beanList!=null&&beanList.size()>0){
				review=(UserReview)beanList.get(position);
				holder.usernameandtime.setText(review.getNickname());
				String appraise=review.getAppraise();
				// Appraisal "3" shows good, "1" so-so and "0" bad; any other value keeps whatever
				// image the recycled row already had.
				if("3".equals(appraise)){
					holder.appraise.setImageResource(R.drawable.reviewgood);
				}else if("1".equals(appraise)){
					holder.appraise.setImageResource(R.drawable.reviewsoso);
				}else if("0".equals(appraise)){
					holder.appraise.setImageResource(R.drawable.reviewbad);
				}
				holder.reviewContent.setText(review.getUserReviewContent());
				holder.reviewTime.setText(review.getUserVoiceTime());
				
				if(review.getBitmap()==null)
				holder.userheadImage.setImageBitmap(mDefaultIcon);
				else holder.userheadImage.setImageBitmap(review.getBitmap());
				
				review=null;
				view=convertView;
			}
			return view;
		
	    }
	}


	/**
	 * Cached child views of one review row, kept as that row's tag.
	 */
	static class ViewHolder{
		TextView usernameandtime;
		TextView reviewContent;
		ImageView userheadImage;
		TextView reviewTime;
		ImageView appraise;
	}
	
	
	/**
	 * Fetches the first review page in the background and hands it to converttoUser on the UI
	 * thread.
	 */
	private class FetchSms extends AsyncTask<String, Integer, String> {
		 protected void onPreExecute() {
			 // This dialog's onStop interrupts dealThread, so stopping it also signals the detail
			 // fetch thread. Messages 55, 77 and 99 dismiss this same dialog.
			 progressDialog=new ProgressDialog(AppandGameItemViewActivity.this){
					public void onStop() {
						if(dealThread!=null){
							dealThread.interrupt();
						}
					}
			 };
			 progressDialog.setIndeterminate(false);
			 progressDialog.setMessage(getString(R.string.circleTip));
			 progressDialog.setCancelable(true);
			 progressDialog.show();
		    }
	       protected String doInBackground(String... params) { 
	    	   
	    	   // Without a softId no request is made and null is returned. onPostExecute skips
	    	   // null, leaving the review area as the layout defines it.
	    	   if(softId!=null&&!"".equals(softId))
	    	   {
	    		   
	    		   NewNetHttpPost contactNet=new NewNetHttpPost();
	    		   contactNet.addNameValuePair(ConstCls.USERCODE,LoginBusiness.getUserCode());
	    		   contactNet.addNameValuePair("softId",softId);
	    		   // Asks for page 1 with two entries, so at most two reviews are shown here.
	    		   contactNet.addNameValuePair("pageIndex", "1");
	    		   contactNet.addNameValuePair("pageSize", "2");
	    		   contactNet.setUrl(userUrl);
	    		   result=contactNet.doRequest(filedir, "/jwyzone/dataFiles/softdown", "dangleRevice.data", true);
	    		   return result;
	    	   }
	           return null;
	       }
	       @Override
	       protected void onProgressUpdate(Integer... progress) {
	       }
	       /**
	        * The parameter shadows the result field; it holds the reply returned by
	        * doInBackground.
	        */
	       protected void onPostExecute(String result)  {
	    	  if(result!=null)converttoUser(result);
	    	  if(progressDialog!=null)progressDialog.dismiss();
	       }
	       protected void onCancelled() {
	              
	       }
	}
	/**
	 * Pool task that loads the bean's images when the head bitmap is missing and not marked
	 * failed, then reposts voluation through rui.
	 */
	class LoadThread extends Thread{
		public void run() {
			boolean flag=false;
			// Reads the head URL with equals, relying on voluation having checked it non-null
			// before it called Loading.
			if((gamebean!=null)&&(!gamebean.getHeadImgUrl().equals(""))&&gamebean.getBitmap()==null&&!"1".equals(gamebean.getErr()))
			{
				loadBitmapa(gamebean);
				flag=true;
			}
			// rui is null after onDestroy, so no refresh is posted to a destroyed activity.
			if(flag&&rui!=null)
			{
				runOnUiThread(rui);
			}
			// loader is inherited and is cleared here at the end of every run.
			loader=null;
		}
	}
}
