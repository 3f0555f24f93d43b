/*
 * Shows the details of one installed app or game and lets the user uninstall it or delete its
 * local installation file. onCreate reads the software id, area code, package name and file path
 * from the intent extras, then starts a background request for the details. parsetString turns the
 * reply into an Appandgamemeans bean and posts a message code to the main-thread handler. The
 * handler dismisses the progress dialog and calls voluation to fill the views. If the head icon is
 * missing, voluation posts message 11, which loads the images on DownConstantCls.THREADPOOL and
 * then runs voluation again through rui.
 */
package com.pelnevio.privates.userDownload;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.Appandgamemeans;
import com.pelnevio.zone.datamodel.UserReview;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 程序简介：安装管理-明细页面
 * 功能描述：显示单个软件/游戏信息，并提供卸载和删除安装文件功能
 */

public class InstalledItem extends NewBaseActivity { 
	private Button unInstallBtn = null;//从手机里卸载
	private Button deleteBtn = null;//从手机里删除
	private Button imageBackBtn = null;//返回
	private TextView appSizetxt = null;//文件大小
	private Appandgamemeans gamebean = null;//软件基本信息
	private ArrayList<UserReview> reviewlist = new ArrayList<UserReview>();//用户评论列表
	private String result="";//net http request 结果集
	private Bitmap mDefaultIcon = null;//默认图标
	private Bitmap startImage = null;//星级图标
	private String getConUrl="";//网络请求url
	private File filedir = null;//本地文件目录
	/**
	 * File at uri, checked at creation to hide the delete button and rebuilt in the delete handler
	 * before each attempt.
	 */
	private File load_file = null;
	private String softId = "";//软件id
	private String areaCode = "";//区域code
	/**
	 * Package name used to build the package: URI for the system uninstall screen.
	 */
	private String pgName = "";
	private String uri = "";//文件所在路径
	/**
	 * Outcome of the last File.delete call, which picks the success or failure toast.
	 */
	private Boolean f = false;
	public static int RESULT_DELETE = 1;//删除软件
	private TextView tv = null;
	private ImageView imgView = null;//返回
	private ImageView gameViewImg;//软件图片
	private ImageView cutFirstImg;//软件截图1
	private ImageView cutSecondImg;//软件截图2
	private TextView gameNametxt;//软件名称
	private TextView gameAutotxt;//软件作者
	private TextView gameFreetxt;//是否收费 免费:IsFree;
	private ImageView gameClassImage;//评级 0--5
	private TextView gameNumtxt;//下载次数
	private TextView gameDescritxt;//描述
	private TextView gameBSorVersiontxt;//软件版本
	private TextView gameDeveloperRemark;//备注(风险等)
	//更新执行接口
	private Runnable rui = new Runnable(){
			@Override
			public void run() {
				voluation(gamebean);
			}
	};

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the custom-title feature to be requested before setContentView and set
        // with setFeatureInt after it. createHandle runs here so the handler exists before the
        // worker thread can post to it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        createHandle();
        setContentView(R.layout.install_item);
       
	     getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_private_layout);
        tv=(TextView)findViewById(R.id.priavte_name_txt);
		imgView=( ImageView )findViewById(R.id.dophoto);
		imgView.setImageResource(R.drawable.ico_title_return);
		imgView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        // softId, areaCode and pgName must be present, because toString is called on each. uri is
        // taken as is.
        Intent intent = getIntent();
		// 获取Bundle对象
		Bundle bud = intent.getExtras();
		// 获取数据
		softId=bud.getString("softId").toString();
	    areaCode=bud.getString("areaCode").toString();
		pgName = bud.getString("pgName").toString();
		uri=bud.getString("uri");
		  //修改标题内容
		 if(areaCode.equals("XZZQ02")) 
			{
				 tv.setText(getString(R.string.dlArea));
			}else if(areaCode.equals("XZZQ03")) 
		    {
				tv.setText(getString(R.string.catAreatitle));
			}else if(areaCode.equals("XZZQ04")) 
		    {
			   tv.setText(getString(R.string.yiyouAreatitle));
		    }
		 //加载控件引用
		 gameViewImg=(ImageView)this.findViewById(R.id.gameimage);
		 cutFirstImg=(ImageView)this.findViewById(R.id.cutFirstImg);
		 cutSecondImg=(ImageView)this.findViewById(R.id.cutSecondImg);
		 gameNametxt=(TextView)this.findViewById(R.id.gamenametxt);
		 gameFreetxt=(TextView)this.findViewById(R.id.gameFreetxt);
		 gameAutotxt=(TextView)this.findViewById(R.id.gameautotxt);
		 gameClassImage=(ImageView)this.findViewById(R.id.gameclassImage);
		 gameNumtxt=(TextView)this.findViewById(R.id.game_txt_bywaynum);
		 gameDescritxt=(TextView)this.findViewById(R.id.game_txt_describe);
		 gameBSorVersiontxt=(TextView)this.findViewById(R.id.game_txt_VersionandSB);
		 gameDeveloperRemark=(TextView)this.findViewById(R.id.game_txt_author);
		 appSizetxt =(TextView)this.findViewById(R.id.appSize_txt);
         baseContext = this;
		 // Fallback bitmap that loadBitmap(bean) stores when the head image download returns null.
		 mDefaultIcon= BitmapFactory.decodeResource(getResources(), R.drawable.synchronized_assist);
		 if(reviewlist != null){
			 reviewlist.clear();
		 }
		// App-private files directory, passed to doRequest together with the relative path and
		// file name of the detail data.
		filedir = getFilesDir();
		getConUrl = getString(R.string.areaDetailUrl);
		
		unInstallBtn =(Button)findViewById(R.id.game_btn_unInstall);
		unInstallBtn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Uri packageURI = Uri.parse("package:"+pgName);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
				startActivity(uninstallIntent);
			}});
		deleteBtn =(Button)findViewById(R.id.game_btn_deleteed);
		//判断文件是否存在
		load_file = new File(uri);
		if(!load_file.exists()){
			deleteBtn.setVisibility(View.GONE);
		}
		deleteBtn.setOnClickListener(new Button.OnClickListener(){			
			@Override     //删除业务逻辑
			public void onClick(View v) {
				// An empty or null path does nothing. A file that no longer exists only gets a
				// toast and leaves the button enabled.
				if(uri!=null&&!"".equals(uri)){
					load_file = new File(uri);
					if(load_file.exists()){
						f = load_file.delete();
						// Disabled after any delete attempt, successful or not, so it cannot be
						// pressed twice.
						deleteBtn.setEnabled(false);
						if(f){
							Toast.makeText(InstalledItem.this, getString(R.string.del_success), 200).show();
						}else{
							Toast.makeText(InstalledItem.this, getString(R.string.del_fail), 200).show();
						}
					}else{
						Toast.makeText(InstalledItem.this, getString(R.string.file_notexist), 200).show();
					}
				}
			}});
		imageBackBtn =(Button)findViewById(R.id.game_btn_back);
		imageBackBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				InstalledItem.this.finish();
			}
		});
    	if(softId != null){
    		// Stopping the dialog, for example by cancelling it, interrupts the request thread.
    		progressDialog = new ProgressDialog(InstalledItem.this){
				@Override
				public void onStop() {
					if(dealThread != null){
						dealThread.interrupt();
					}
				}};
			progressDialog.setIndeterminate(false);
			progressDialog.setMessage(getString(R.string.circleTip));
			progressDialog.setCancelable(true);
			progressDialog.show();
    		runnable = new Runnable(){     //获取软件明细
				@Override
				public void run() {
				   // Posts the user code and softId to the areaDetailUrl resource. The reply is
				   // kept in the result field, which parsetString checks before it parses
				   // anything.
				   NewNetHttpPost contactNet = new NewNetHttpPost();
				   contactNet.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				   contactNet.addNameValuePair("softId", softId);
				   contactNet.setUrl(getConUrl);
		    	   result=contactNet.doRequest(filedir, "/jwyzone/dataFiles/softdown","detail.data",true);
		    	   parsetString(result);
				}};
    		dealThread = new Thread(runnable);
		    dealThread.start();
    	}
    }
    //加载缩略图
    private void loadBitmap(Appandgamemeans bean){
		if(!bean.getErr().equals("1")){
			try{ Bitmap bitmap = null;
			     String urlStr=bean.getHeadImgUrl();
			     bitmap=loadBitmap(urlStr);
			    if(bitmap!=null){
                   bean.setBitmap(bitmap);
                 }else{
                   bean.setBitmap(mDefaultIcon);
                 }
			 gamebean=bean;
			} catch(IOException e){
		      bean.setErr("1");
		     }
		     if(!bean.getErr1().equals("1")){
				 try{ Bitmap bitmap = null;
				     String urlStr=bean.getCutfirstImgUrl();
				     if(urlStr!=null&&!"".equals(urlStr)){
					     bitmap=loadBitmap(urlStr);
				         bean.setFirstBitmap(bitmap);
				     }else{
				    	 bean.setErr1("1");
				     }
				 } catch(IOException e){
				     bean.setErr1("1");
				 }
		         if(!bean.getErr2().equals("1")){
			    	 try{ Bitmap bitmap = null;
					     String urlStr=bean.getCutsecondImgUrl();
					     if(urlStr!=null&&!"".equals(urlStr)){
						     bitmap=loadBitmap(urlStr);
					         bean.setSecondBitmap(bitmap);
					     }else{
					    	 bean.setErr1("1");
					     }
					 } catch(IOException e){
					     bean.setErr1("1");
				     }
		         }
		     }
		}
	}
	/**
	 * Runs LoadThread on the shared pool instead of the main thread, because loadBitmap does
	 * network I/O.
	 */
	private void loading(){
        LoadThread downloadThread = new LoadThread();
        DownConstantCls.THREADPOOL.execute(downloadThread);
	}
	class LoadThread extends Thread{
		@Override
		public void run() {
			boolean flag = false;
            if(gamebean!=null){
            	// Loads only while the head bitmap is still null. flag is true only when a bitmap,
            	// real or default, was set, and only then is rui posted.
            	if(gamebean.getBitmap()==null){
            	    loadBitmap(gamebean);
            	    flag = gamebean.getBitmap()!=null;
            	}
            }
            if(flag&&rui!=null){
            	runOnUiThread(rui);
            }
            loader = null;
	 	}
   }
   //返回对象
	private void parsetString(String data){
			 if(result == null||result.equals("0")){
	            	sendMsg(44);
	            } else if ("-22".equals(result.trim())||"-33".equals(result.trim())||"-11".equals(result.trim())){
	            	 sendMsg(55);
	            }else if(result.equals("-1")){
	            	sendMsg(55);
	            }else{//返回数据
	            // Records are separated by "<br>", and only the first record is read.
	            String[] record = data.split("<br>");
				 if(record==null||record.length<1){
			         sendMsg(33);
				 }else{
					// The first record needs at least 14 fields (0 to 13). Field 14 is the first
					// screenshot URL and field 15 the second. For example, a 15-field record sets
					// only the first screenshot, and a 13-field record leaves gamebean unchanged.
					String[] property = record[0].split("--g85w-wls--");
					if(property!=null&&property.length>=14){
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
						if(property.length>=15){
							gamebean.setCutfirstImgUrl(property[14]);
						}
						if(property.length>=16){
							gamebean.setCutsecondImgUrl(property[15]);
						}
					}
					// Message 22 is sent whether or not a bean was built. voluation does nothing
					// when gamebean is still null.
					sendMsg(22);					
					}
	            }
	   	 }
	
	//显示页面
	private void voluation(Appandgamemeans bean){
		if(bean!=null){
		    if(bean.getGameName()!=null||!bean.getGameName().trim().equals("")){
			      gameNametxt.setText(bean.getGameName());
			 }
		    if(bean.getGameAuthor()!=null||!bean.getGameAuthor().trim().equals("")){
			      gameAutotxt.setText(bean.getGameAuthor());
			 }
		    if(bean.getGameFree()!=null||!bean.getGameFree().trim().equals("")){
		    	// A paid entry shows cost type followed by amount, for example type "¥" and amount
		    	// "3" give "¥3". "IsFree", or an amount of "0", shows the free string.
		    	if(!"IsFree".equals(bean.getGameFree())&&!bean.getGameCostAmount().equals("0")){
		              gameFreetxt.setText(bean.getGameCostType()+bean.getGameCostAmount());
		    	}else{
		    		  gameFreetxt.setText(getString(R.string.free));
		    	}
		    }
		    if(bean.getGameClass()!=null||!bean.getGameClass().trim().equals("")){
		    	String gameClass =bean.getGameClass();
			    // Only "0" to "5" pick a star drawable. Any other value reuses the previous
			    // startImage, which starts as null.
			    if(gameClass.equals("1")){
			    	startImage =BitmapFactory.decodeResource(getResources(), R.drawable.star1);
			    }if(gameClass.equals("2")){
			    	startImage =BitmapFactory.decodeResource(getResources(), R.drawable.star2);
			    }if(gameClass.equals("3")){
			    	startImage =BitmapFactory.decodeResource(getResources(), R.drawable.star3);
			    }if(gameClass.equals("4")){
			    	startImage =BitmapFactory.decodeResource(getResources(), R.drawable.star4);
			    }if(gameClass.equals("5")){
			    	startImage =BitmapFactory.decodeResource(getResources(), R.drawable.star5);
			    }
			    if(gameClass.equals("0")){
			    	startImage =BitmapFactory.decodeResource(getResources(), R.drawable.star0);
			    }
		    	gameClassImage.setImageBitmap(startImage);
		    }
		     if(bean.getGameNum()!=null||!bean.getGameNum().trim().equals("")){
		    	  gameNumtxt.setText(getString(R.string.downloadNum)+bean.getGameNum());
		     }
		     if(bean.getGameDescribe()!=null||!bean.getGameDescribe().trim().equals("")){
		    	  gameDescritxt.setText("\t"+bean.getGameDescribe());
		     }
		     if(bean.getGameVersion()!= null&&!"".equals(bean.getGameVersion())){
			    	 gameBSorVersiontxt.setText("\t"+getString(R.string.version)+bean.getGameVersion());
			 }else{
				 gameBSorVersiontxt.setVisibility(View.GONE);
			 }
		     if(bean.getGameSize()!= null&&!"".equals(bean.getGameSize())){
			    	 // Size is taken as bytes, divided by 1024 and rounded to one decimal place.
			    	 // For example, "1000" gives 0.9765…, ×10 gives 9.765, which rounds to 10, so
			    	 // the text shows 1.0KB.
			    	 double size=Double.parseDouble(bean.getGameSize())/1024;
			    	 size = (double)(Math.round(size*10))/10;
			    	 appSizetxt.setText("\t"+getString(R.string.appSize)+size+"KB");
			 }
		     if(bean.getDeveloperRemark()!=null||!bean.getDeveloperRemark().trim().equals("")){
		    	  gameDeveloperRemark.setText("\t"+bean.getDeveloperRemark());
		     }
		     // The first pass has no bitmap and posts 11 to start loading. The pass through rui
		     // already has a bitmap, so it does not post again.
		     if(bean.getHeadImgUrl()!=null||!bean.getHeadImgUrl().equals("")){
			    	 if(bean.getBitmap()==null){
			             sendMsg(11);
		             };
		     }
			if(bean.getBitmap()!=null){
		    	gameViewImg.setImageBitmap(bean.getBitmap());
			 }else{
			   	gameViewImg.setImageResource(R.drawable.soft_default);
			 }
			// Screenshot views are hidden when no bitmap was loaded, which also covers a missing
			// URL.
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
		 }
	}
	
	// 主线程Handler
	@Override
	protected void createHandle()
	{
		// Message codes: 22 renders details, 33 reports bad data, 11 starts image loading, 44 only
		// closes the dialog, and 55 reports a network problem. Each code dismisses the progress
		// dialog first.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// An interrupted current thread drops the message without touching the views.
				if(Thread.currentThread().isInterrupted())
				{
					return;
				}
				
				switch (msg.what)
				{
					case 22 :// 获取软件游戏信息明细
						 if(progressDialog != null){
							 progressDialog.dismiss();
					      }
						 voluation(gamebean);
						break;
					case 33 :
	    				 if(progressDialog != null){
							 progressDialog.dismiss();
					    }
			    		Toast.makeText(baseContext, getString(R.string.dataAnomalies), 200).show();
					break;
					case 11:
						 if(progressDialog != null){
							 progressDialog.dismiss();
					      }
					     // 加载缩略图
						    loading();	
					break;
					case 44:

		            	 if(progressDialog != null){
							 progressDialog.dismiss();
					    }
					break;
					case 55:
                        if(progressDialog != null){
							 progressDialog.dismiss();
					    }
                		Toast.makeText(InstalledItem.this, getString(R.string.netAnomalies), 200).show();
                		break;
				}
			}
		};
	}
	/**
	 * Asks the user to log in. Yes starts LoginActivity with request code 11. No has an empty
	 * listener, so the dialog just closes.
	 */
	public void Dialog() {
		new AlertDialog.Builder(this).setIcon(R.drawable.hintinfo).setTitle(
				getString(R.string.loginTest)).setMessage(
				getString(R.string.loginTip)).setPositiveButton(
				getString(R.string.dialog_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						Intent logIntent = new Intent(baseContext, LoginActivity.class);
						startActivityForResult(logIntent, 11);					
					}
				}).setNegativeButton(getString(R.string.dialog_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
					
					}
				}).show();
	}
	/**
	 * Reports a finished download. Both buttons have empty listeners and only close the dialog.
	 */
	public void myWayDialog(){
		new AlertDialog.Builder(this).setIcon(R.drawable.hintinfo).setTitle(
				getString(R.string.myWay)).setMessage(
				getString(R.string.downloadSuccess)).setPositiveButton(
				getString(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
					
					}
				}).setNeutralButton(
				getString(R.string.dialog_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
					
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		if(handler!=null){
		   // Pending messages are removed so no queued message runs voluation or shows a toast
		   // after the activity is gone.
		   handler.removeMessages(11);
		   handler.removeMessages(22);
		   handler.removeMessages(33);
		   handler.removeMessages(44);
		   handler.removeMessages(55);
		}
		filedir=null;
		// Clearing rui stops a LoadThread that is still running from posting a repaint to this
		// activity.
		rui=null;
		load_file=null;
		reviewlist=null;
		gamebean=null;
		result="";
		holder=null;
		mDefaultIcon=null;
		super.onDestroy();
	}
}
