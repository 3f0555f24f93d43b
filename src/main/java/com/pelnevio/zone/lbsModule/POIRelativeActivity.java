/*
 * Shows the header of one saved place (name, address, star rating and type icon) from a
 * POICollectBean passed in the launching intent's extras. It hosts four child screens (sign-in
 * list, info, map and photos) inside a FrameLayout through the local activity manager, and the tab
 * buttons switch between them. tmpTag records which tab is showing, so clicking that tab again
 * does nothing. A confirmation dialog lets the user remove the place from favourites: a worker
 * thread posts the request and reports 22 or -22 to the handler built in createHandle. On success,
 * when DFTYPE is '2', the handler removes row INDEX from the shared PoiCollectObservable list.
 */
package com.pelnevio.zone.lbsModule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseGroupActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.data.PoiCollectObservable;
import com.pelnevio.zone.datamodel.POICollectBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;

/**
 * 地点相关页面集合
 * 签到、资讯、图片、地图、电子推荐
 */
public class POIRelativeActivity extends BaseGroupActivity {
	private ImageView doSignBtn;//签到
	private ImageView inforBtn;
	private ImageView mapBtn;
	private ImageView photoBtn;//图片
	/**
	 * Holds the decor view of whichever child activity is active; each tab click empties it before
	 * adding the new child.
	 */
	private FrameLayout container = null;//窗口容器
	/**
	 * Stays null when the intent has no extras; every click handler checks it before use, so
	 * without it no tab or action does anything.
	 */
	private POICollectBean inforBean = null;//攻略实体
	/**
	 * Each tag is both the id passed to the local activity manager and the value stored in tmpTag.
	 */
	private final String TAG1 = "dosign";
	private final String TAG2 = "infor";
	private final String TAG3 = "map";
	private final String TAG4 = "photo";
	private ImageView imgView = null;//左上方返回键
	private ImageView headImg = null;//背景图
	private Bitmap mDefaultIcon;
	private ImageView reviewgradeImg = null;//评价星级图片
	private TextView collecttxt = null;
	private TextView infortxt = null;
	/**
	 * Empty until the first successful tab switch; a click is ignored when its tag equals this
	 * value.
	 */
	private String tmpTag = "";
	private TextView infoNametxt = null;
	private TextView addresstxt = null;
	/**
	 * Appended to the sign-in success toast in the handler.
	 */
	private int num;
	/**
	 * Type string taken from the bean; it chooses the header icon and is passed to
	 * ReleInforActivity as headImgUrl.
	 */
	private String poiTypeImg = "";
	/**
	 * Passed to showDialog and matched in onCreateDialog.
	 */
	private final int AFRIEND_DIALOG_ID = 1440;
	private File filesDir = null;
	/**
	 * Kept so the negative button and the handler can dismiss the confirmation dialog.
	 */
	private AlertDialog signDialog = null;
	/**
	 * Row of this place in the caller's list; -1 blocks removal in notifyChange. Bundle.getInt
	 * returns 0 when the key is absent, so extras without "INDEX" give 0.
	 */
	private int INDEX = -1;//当前操作行索引
	/**
	 * Only '2' triggers list removal. Bundle.getChar returns '\0' for a missing key, which matches
	 * no case.
	 */
	private char DFTYPE = '2';//当前显示页面来源标识
	private ImageView recomment_img = null;//手机电子推荐按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the custom title feature to be requested before setContentView; the
		// title layout itself is set afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.poi_relative_main);
		// The handler is built first so that results from the worker thread have a target.
		createHandle();
		baseContext = this;
		container = (FrameLayout) findViewById(R.id.latestBody);
		filesDir = this.getFilesDir();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
		// The return button lives in the custom title layout, so it can only be found after
		// setFeatureInt.
		imgView = (ImageView) findViewById(R.id.img_return);
		imgView.setVisibility(View.VISIBLE);
		imgView.setOnClickListener(new OnClickListener() {//左上方返回键动作
			@Override
			public void onClick(View v) {
				POIRelativeActivity.this.finish();
			}		
		});
		reviewgradeImg = (ImageView) findViewById(R.id.rand_img);//左头部评价星级
		mDefaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_default_flag);
		Intent intent = this.getIntent();
		Bundle bund = intent.getExtras();
		if (bund != null) {
			inforBean = (POICollectBean)bund.getSerializable("poiCollectBean");
			INDEX = bund.getInt("INDEX");
			DFTYPE = bund.getChar("DFType");
			if (inforBean != null) {
				poiTypeImg = inforBean.getPoiType();
			}
		}
		headImg = (ImageView) findViewById(R.id.headImg);
		infoNametxt = (TextView) findViewById(R.id.inforNametxt);
		addresstxt = (TextView) findViewById(R.id.addresstxt);
		infortxt = (TextView) findViewById(R.id.infortxt);
		collecttxt = (TextView) findViewById(R.id.collecttxt);
		// Runs after the header views are looked up, because it writes into them.
		this.voluation();
		infortxt.setOnClickListener(new OnClickListener(){//查看攻略
			@Override
			public void onClick(View view) {
				if (inforBean != null) {
					Intent inte = new Intent(POIRelativeActivity.this,ReleInforActivity.class);
					Bundle bnd = new Bundle();
					bnd.putString("headImgUrl", poiTypeImg);
					// The child screen receives the bean converted by toInformation, not the bean
					// itself.
					bnd.putSerializable("inforBean", inforBean.toInformation());
					inte.putExtras(bnd);
					startActivity(inte);
				}
			}
		});
		collecttxt.setOnClickListener(new View.OnClickListener() {//取消收藏
			@Override
			public void onClick(View arg0) {
				// Managed dialog: onCreateDialog builds it the first time, and later calls reuse
				// the same instance.
				showDialog(AFRIEND_DIALOG_ID);
			}
		});
		
		recomment_img = (ImageView) findViewById(R.id.dorecomment_Img);//短信电子推荐
		recomment_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the SMS composer by MIME type, with no recipient or body filled in.
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setType("vnd.android-dir/mms-sms");
				POIRelativeActivity.this.startActivity(it);
			}
		});
		
		doSignBtn = (ImageView) findViewById(R.id.btn_hotspot_collect);//签到
		inforBtn = (ImageView) findViewById(R.id.btn_infor_collect);//攻略
		mapBtn = (ImageView) findViewById(R.id.btn_map_collect);//地图
		photoBtn = (ImageView) findViewById(R.id.btn_photo_collect);//图片
		// All four tabs follow the same pattern. Skip if already shown, clear the container, start
		// the child under its tag with CLEAR_TOP and embed its window, then give the chosen tab
		// the tab_2 background and "_c" icon and the others tab_4 and plain icons, then record the
		// tag.
		doSignBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!TAG1.equals(tmpTag)) {
					if (inforBean != null) {
						Intent inte = new Intent(POIRelativeActivity.this,SignListActivity.class);
						Bundle bnd = new Bundle();
						bnd.putString("pguid", inforBean.getPoiId());
						bnd.putString("inforName", inforBean.getPoiName());
						inte.putExtras(bnd);
						container.removeAllViews();
						container.addView(getLocalActivityManager().startActivity(TAG1,inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
						doSignBtn.setBackgroundResource(R.drawable.tab_2);
						inforBtn.setBackgroundResource(R.drawable.tab_4);
						photoBtn.setBackgroundResource(R.drawable.tab_4);
						mapBtn.setBackgroundResource(R.drawable.tab_4);
						doSignBtn.setImageResource(R.drawable.ico_i_sign_c);
						inforBtn.setImageResource(R.drawable.ico_i_infomation);
						photoBtn.setImageResource(R.drawable.ico_i_photo);
						mapBtn.setImageResource(R.drawable.ico_i_map);
						tmpTag = TAG1;
					}
				}
			}
		});
		inforBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!TAG2.equals(tmpTag)) {
					if (inforBean != null) {
						Intent inte = new Intent(POIRelativeActivity.this,InforActivity.class);
						Bundle bnd = new Bundle();
						bnd.putString("pguid", inforBean.getPoiId());
						inte.putExtras(bnd);
						container.removeAllViews();
						container.scrollTo(0, 0);
						container.addView(getLocalActivityManager().startActivity(TAG2,inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
						doSignBtn.setBackgroundResource(R.drawable.tab_4);
						inforBtn.setBackgroundResource(R.drawable.tab_2);
						photoBtn.setBackgroundResource(R.drawable.tab_4);
						mapBtn.setBackgroundResource(R.drawable.tab_4);
						doSignBtn.setImageResource(R.drawable.ico_i_sign);
						inforBtn.setImageResource(R.drawable.ico_i_infomation_c);
						photoBtn.setImageResource(R.drawable.ico_i_photo);
						mapBtn.setImageResource(R.drawable.ico_i_map);
						tmpTag = TAG2;
					}
				}
			}
		});
		mapBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TAG3.equals(tmpTag)) {
					// The map needs coordinates. For example, a latitude of "" leaves the tab
					// unselected and tmpTag unchanged.
					if (inforBean != null && inforBean.getLatitude() != null
							&& !"".equals(inforBean.getLatitude())) {
						final Intent icc = new Intent(POIRelativeActivity.this,
								MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						icc.putExtra("latitude", inforBean.getLatitude());
						icc.putExtra("longitude", inforBean.getLongitude());
						container.removeAllViews();
						container.scrollTo(0, 0);
						container.addView(getLocalActivityManager().startActivity(TAG3,icc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
						doSignBtn.setBackgroundResource(R.drawable.tab_4);
						inforBtn.setBackgroundResource(R.drawable.tab_4);
						photoBtn.setBackgroundResource(R.drawable.tab_4);
						mapBtn.setBackgroundResource(R.drawable.tab_2);
						doSignBtn.setImageResource(R.drawable.ico_i_sign);
						inforBtn.setImageResource(R.drawable.ico_i_infomation);
						photoBtn.setImageResource(R.drawable.ico_i_photo);
						mapBtn.setImageResource(R.drawable.ico_i_map_c);
						tmpTag = TAG3;
					}
				}
			}
		});
		photoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!TAG4.equals(tmpTag)) {
					// Uses the same latitude check as the map tab, so a place without coordinates
					// cannot open its photo tab.
					if (inforBean != null && inforBean.getLatitude() != null
							&& !"".equals(inforBean.getLatitude())) {
						final Intent icc = new Intent(POIRelativeActivity.this,
								PhotoActivity.class);
						Bundle bnd = new Bundle();
						bnd.putString("pguid", inforBean.getPoiId());
						icc.putExtras(bnd);
						container.removeAllViews();
						container.scrollTo(0, 0);
						container.addView(getLocalActivityManager().startActivity(TAG4,icc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
						doSignBtn.setBackgroundResource(R.drawable.tab_4);
						inforBtn.setBackgroundResource(R.drawable.tab_4);
						photoBtn.setBackgroundResource(R.drawable.tab_2);
						mapBtn.setBackgroundResource(R.drawable.tab_4);
						doSignBtn.setImageResource(R.drawable.ico_i_sign);
						inforBtn.setImageResource(R.drawable.ico_i_infomation);
						photoBtn.setImageResource(R.drawable.ico_i_photo_c);
						mapBtn.setImageResource(R.drawable.ico_i_map);
						tmpTag = TAG4;
					}
				}
			}
		});
		// Opens the sign-in list as the first screen. If inforBean is null, the listener does
		// nothing and the container stays empty.
		doSignBtn.performClick();//模拟签到按钮的点击事件
	}

	private void voluation(){
		// Does nothing without a bean.
		if (this.inforBean != null) {
			this.infoNametxt.setText(this.inforBean.getPoiName());
			this.addresstxt.setText(this.inforBean.getPoiAddress());
			String sps = this.inforBean.getPoiPraise();
			// Praise "1" to "5" picks the matching star image; any other value, including null,
			// shows star0.
			if ("1".equals(sps))
				this.reviewgradeImg.setImageResource(R.drawable.star1);
			else if ("2".equals(sps))
				this.reviewgradeImg.setImageResource(R.drawable.star2);
			else if ("3".equals(sps))
				this.reviewgradeImg.setImageResource(R.drawable.star3);
			else if ("4".equals(sps))
				this.reviewgradeImg.setImageResource(R.drawable.star4);
			else if ("5".equals(sps))
				this.reviewgradeImg.setImageResource(R.drawable.star5);
			else
				this.reviewgradeImg.setImageResource(R.drawable.star0);
			// A null type passes this check, and getImgResource(null) returns -1, which shows
			// mDefaultIcon. An empty type leaves the layout's own image.
			if (!"".equals(poiTypeImg)) {
				int img = this.getImgResource(this.poiTypeImg);
				if (img != -1) {
					this.headImg.setImageResource(img);
				} else {
					this.headImg.setImageBitmap(mDefaultIcon);
				}
			}
		}	
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case AFRIEND_DIALOG_ID:
			// Builds the cancel-favourite confirmation; its message is set after create().
			dialog = this.signDialog = new AlertDialog.Builder(baseContext).setIcon(R.drawable.hintinfo).setTitle(R.string.cancel_collect).setPositiveButton(R.string.dialog_yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Without a logged-in user code the request is skipped and the dialog
							// simply closes.
							if(LoginBusiness.getUserCode()==null||LoginBusiness.getUserCode().equals("")){
								return;
							}
							// Stopping the progress dialog, for example by the back key since it
							// is cancelable, interrupts the worker thread.
							progressDialog = new ProgressDialog(baseContext){
								public void onStop(){
									if(dealThread!=null){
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
									// Posts the user code and the bean's collect id. A response of
									// "1" sends 22 and anything else sends -22.
									NewNetHttpPost netPost = new NewNetHttpPost();
									netPost.setUrl(getString(R.string.cancelCollectUrl));
									netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
									netPost.addNameValuePair("favoriteId", inforBean.getCollectId());
									if (netPost.doRequest(filesDir,"/jwyzone/dataFiles/lbs","cancelPoiCollect.data",false).equals("1")) {
										sendMsg(22);
									} else {
										sendMsg(-22);
									}
								}
							};
							// Kept in dealThread so the progress dialog's onStop can interrupt it.
							dealThread = new Thread(runnable);
							dealThread.start();
						}
					}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					signDialog.dismiss();
				}
			}).create();
			signDialog.setMessage(getString(R.string.cancel_collect_info));
			dialog = this.signDialog;
			break;
		}
		return dialog;
	}	
	
	/**
	 * 获取列表的图标
	 */
	private int getImgResource(String type){
		// Null or empty types have no icon.
		if (type == null || "".equals(type)) 
			return -1;
		int img = -1;
		// Scans POITYPE from index 1 and stops at the first prefix match, returning ICON_ARR[i -
		// 1]. For example, a match at i = 3 returns ICON_ARR[2]. The match also needs i <
		// ICON_ARR.length; with no match the result stays -1.
		for (int i = 1;;i++) {
			if (i < POIConstCls.POITYPE.length) {
				if (type.startsWith(POIConstCls.POITYPE[i]) && i < POIConstCls.ICON_ARR.length) {
					img = POIConstCls.ICON_ARR[i - 1];
					break;
				}
			} else {
				break;
			}
		}
		return img;
	}	
	
	/**
	 * Asks the user to log in. Yes opens LoginActivity with request code 11; no just closes the
	 * dialog.
	 */
	public void Dialog() {
		new AlertDialog.Builder(this).setIcon(R.drawable.hintinfo).setTitle(R.string.loginTest).setMessage(getString(R.string.loginTip)).setPositiveButton(R.string.dialog_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent logIntent = new Intent(POIRelativeActivity.this, LoginActivity.class);
						startActivityForResult(logIntent, 11);
					}
				}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}	
	
	protected void createHandle(){
		// Created in onCreate, so messages are handled on the UI thread. Codes 0 and 1 report a
		// sign-in result, -22 a failed cancel and 22 a successful cancel.
		handler = new Handler(){
			public void handleMessage(Message msg){
				// Messages are dropped when the handling thread is interrupted.
				if(!Thread.currentThread().isInterrupted()){
					switch (msg.what) {//消息处理
					case 0:
						if(signDialog != null)
							signDialog.dismiss();
						if (progressDialog != null)
							progressDialog.dismiss();
						Toast.makeText(POIRelativeActivity.this, getString(R.string.registFail), 200).show();
						break;
					case 1:
						if (progressDialog != null)
							progressDialog.dismiss();
						if (signDialog != null)
							signDialog.dismiss();
						Toast.makeText(POIRelativeActivity.this, getString(R.string.registSuccess) + num, 200).show();
						break;
					case -22:
						if (progressDialog != null)
							progressDialog.dismiss();
						Toast.makeText(POIRelativeActivity.this, getString(R.string.cancelCollectfail), 200).show();
						break;
					case 22:
						// The caller's list is updated before the dialog closes and the success
						// toast shows.
						notifyChange();
						if(progressDialog != null)
							progressDialog.dismiss();
						Toast.makeText(POIRelativeActivity.this,getString(R.string.cancelCollectSuccess), 200).show();
						break;
					default:
						break;
					}
				}
			}
		};
	}	
	private void notifyChange(){
		// Only pages opened from the favourites list ('2') keep a shared list to update.
		switch (this.DFTYPE) {
		case '2':
			PoiCollectObservable osv = PoiCollectObservable.getInstance();
			// Bounds check: INDEX 3 with a list of 3 rows is skipped, while a list of 5 removes
			// row 3 and shifts the later rows up. setChanged then marks the observable as
			// modified.
			if (osv != null && osv.getDataList() != null && INDEX > -1 && osv.getDataList().size() > INDEX) {
				osv.getDataList().remove(INDEX);
				osv.setChanged();				
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops the bitmap and bean references when the activity is destroyed.
		mDefaultIcon = null;
		inforBean = null;
		super.onDestroy();
	}	
}
