/*
 * Hosts three collection screens (hotspots, photos, apps) as embedded child activities inside one
 * FrameLayout, using the group's LocalActivityManager. Each tab button clears the container,
 * starts its child activity under a fixed id, adds that activity's decor view and repaints all
 * three tab backgrounds and icons to mark the chosen tab. The photo tab opens only for a logged-in
 * user, identified by the user code, and passes that user's code, nickname and head URL to its
 * child. On creation the photo tab is clicked programmatically. `Dialog` offers a login prompt
 * that starts LoginActivity for a result.
 */
package com.pelnevio.zone.personalcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseGroupActivity;
import com.pelnevio.zone.buss.LoginBusiness;

public class BaseMyCollectActivity extends BaseGroupActivity {

	private FrameLayout container = null;
	private ImageView hotspotCollectBtn,photoCollectBtn,appCollectBtn;
	/**
	 * These strings are the ids that key each child in the LocalActivityManager.
	 */
	private final String TAG1 = "hotspot_collect";//热点收藏标签
	private final String TAG3 = "photo_collect";//图片收藏标签
	private final String TAG4 = "app_collect";//应用收藏标签
	private ImageView imgView = null;
	
	private String owner;
	private String nickname;
	private String headUrl;
	/**
	 * Starts empty, so the first click on any tab passes its tag check.
	 */
	private String tmpTag = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// The custom title feature has to be requested before `setContentView`, and the title
		// layout can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mycollect_main);
		
		container = (FrameLayout) findViewById(R.id.latestBody);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_layout);
		imgView = (ImageView) findViewById(R.id.img_return);
		imgView.setVisibility(View.VISIBLE);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		hotspotCollectBtn = (ImageView) findViewById(R.id.btn_hotspot_collect);
		photoCollectBtn = (ImageView) findViewById(R.id.btn_photo_collect);
		appCollectBtn = (ImageView) findViewById(R.id.btn_app_collect);
		owner=LoginBusiness.getUserCode();
		nickname=LoginBusiness.getNickname();
		// With no logged-in user the head URL becomes an empty string rather than null.
		headUrl=(LoginBusiness.getUser()==null)?"":LoginBusiness.getUser().getHeadUrl();
		hotspotCollectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!TAG1.equals(tmpTag)) {
					container.removeAllViews();
					Intent intent = new Intent(BaseMyCollectActivity.this, CollectHotspotActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					// The child activity is started under the `TAG1` id, and only its window's
					// decor view is placed into the container.
					container.addView(getLocalActivityManager().startActivity(TAG1, intent).getDecorView());
					hotspotCollectBtn.setBackgroundResource(R.drawable.tab_2);
					photoCollectBtn.setBackgroundResource(R.drawable.tab_4);
					appCollectBtn.setBackgroundResource(R.drawable.tab_4);
					hotspotCollectBtn.setImageResource(R.drawable.ico_poi_collect_c);
					photoCollectBtn.setImageResource(R.drawable.ico_photo_collect);
					appCollectBtn.setImageResource(R.drawable.ico_res_collect);
					tmpTag = TAG1+"1";
				}
			}
		});
		photoCollectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!TAG3.equals(tmpTag)) {
					// 仅在已登录时打开图片收藏
					if (owner != null && !"0".equals(owner)) {
						// When `owner` is null or "0" the click does nothing, so both the tab look
						// and the content stay unchanged.
						container.removeAllViews();
						// Resets the container's scroll offset so the new child view starts at the
						// top.
						container.scrollTo(0, 0);
						Intent intent = new Intent(BaseMyCollectActivity.this, CollectPhotoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						// These three values are the login data read in `onCreate`; later logins
						// are not picked up here.
						intent.putExtra("owner", owner);
						intent.putExtra("headUrl", headUrl);
						intent.putExtra("nickname", nickname);
						container.addView(getLocalActivityManager().startActivity(TAG3, intent).getDecorView());
						hotspotCollectBtn.setBackgroundResource(R.drawable.tab_4);
						photoCollectBtn.setBackgroundResource(R.drawable.tab_2);
						appCollectBtn.setBackgroundResource(R.drawable.tab_4);
						hotspotCollectBtn.setImageResource(R.drawable.ico_poi_collect);
						photoCollectBtn.setImageResource(R.drawable.ico_photo_collect_c);
						appCollectBtn.setImageResource(R.drawable.ico_res_collect);
						tmpTag = TAG3+"1";
					}
				}
			}
		});
		appCollectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TAG4.equals(tmpTag)) {
					container.removeAllViews();
					container.scrollTo(0, 0);
					Intent intent = new Intent(BaseMyCollectActivity.this, CollectAppActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					container.addView(getLocalActivityManager().startActivity(TAG4, intent).getDecorView());
					hotspotCollectBtn.setBackgroundResource(R.drawable.tab_4);
					photoCollectBtn.setBackgroundResource(R.drawable.tab_4);
					appCollectBtn.setBackgroundResource(R.drawable.tab_2);
					hotspotCollectBtn.setImageResource(R.drawable.ico_poi_collect);
					photoCollectBtn.setImageResource(R.drawable.ico_photo_collect);
					appCollectBtn.setImageResource(R.drawable.ico_res_collect_c);
					tmpTag = TAG4+"1";
				}
			}
		});
		// Selects the photo tab at start-up; without a logged-in user the container stays empty
		// and no tab is highlighted by this call.
		photoCollectBtn.performClick();
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	//没有登录的提示框
	public void Dialog(){
		new AlertDialog.Builder(this).setIcon(R.drawable.hintinfo)
		.setTitle(R.string.loginTest).setMessage(getString(R.string.loginTip))
		.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(BaseMyCollectActivity.this,LoginActivity.class);
				// Request code 11 identifies the login result when it returns to this activity.
				startActivityForResult(intent, 11);
			}
		}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//什么也不做
			}
		}).show();
	}

	@Override
	protected void onDestroy() {
		// Drops the view references before the group activity is torn down.
		hotspotCollectBtn=null;
		photoCollectBtn=null;
		appCollectBtn=null;
		container = null;
		imgView = null;
		super.onDestroy();
	}
}
