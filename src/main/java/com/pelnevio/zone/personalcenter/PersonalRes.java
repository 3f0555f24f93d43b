/*
 * Shows a tabbed personal-settings screen. Two tabs run UserOperate and PasswordOperate as child
 * activities through the inherited local activity manager, and their window views are swapped into
 * one FrameLayout. The third tab opens ModifyHeadImg as a separate activity. tmpTag records which
 * embedded tab is showing, so a repeat click does nothing, and the tab backgrounds change to mark
 * the selection. Back presses go to returnHome, and Dialog offers a login prompt.
 */
package com.pelnevio.zone.personalcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseGroupActivity;
import com.pelnevio.zone.activity.ModifyHeadImg;
import com.pelnevio.zone.activity.PasswordOperate;
import com.pelnevio.zone.activity.UserOperate;

public class PersonalRes extends BaseGroupActivity {
	private ImageView returnImg = null;

	private FrameLayout container = null;
	private TextView resBtn ;
	private TextView passwordBtn ;
	private TextView headBtn ;
	
	/**
	 * These tags name each embedded child in the local activity manager and are compared with
	 * tmpTag; TAG3 is only compared and is never stored.
	 */
	private final  String TAG1="new_thing";
	private final  String TAG2="lbs_thing";
	private final  String TAG3="new_resource";
	/**
	 * Tag of the embedded tab now shown; it stays empty until the first tab opens, so the first
	 * click always loads.
	 */
	private String tmpTag="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout is set only
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.personal_res_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_layout);
	
		returnImg = (ImageView) findViewById(R.id.img_return);
		returnImg.setVisibility(View.VISIBLE);
		returnImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		container = (FrameLayout)findViewById(R.id.personalBody);
		resBtn = (TextView) findViewById(R.id.btn_personal_res);
		headBtn = (TextView) findViewById(R.id.btn_headImg);
		passwordBtn = (TextView) findViewById(R.id.btn_password);
		
		resBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!TAG1.equals(tmpTag)) {
					container.removeAllViews();
					// startActivity with the tag returns the child's Window, and its decor view
					// becomes the only child of the container just emptied.
					container.addView(getLocalActivityManager().startActivity(TAG1,
							(new Intent(PersonalRes.this, UserOperate.class)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
					
					resBtn.setBackgroundResource(R.drawable.tab_2);
					passwordBtn.setBackgroundResource(R.drawable.tab_4);
					headBtn.setBackgroundResource(R.drawable.tab_4);
					tmpTag = TAG1;
				}
			}
		});
		
		passwordBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!TAG2.equals(tmpTag)) {
					container.removeAllViews();
					// Resets the scroll so the password view starts at the top of the frame.
					container.scrollTo(0, 0);
					container.addView(getLocalActivityManager().startActivity(TAG2,
							(new Intent(PersonalRes.this, PasswordOperate.class)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
					
					resBtn.setBackgroundResource(R.drawable.tab_4);
					passwordBtn.setBackgroundResource(R.drawable.tab_2);
					headBtn.setBackgroundResource(R.drawable.tab_4);
					tmpTag = TAG2;
				}
			}
		});
		
		headBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// tmpTag never becomes TAG3, so each click launches ModifyHeadImg again while the
				// embedded tab and its highlighting stay as they were.
				if (!TAG3.equals(tmpTag)) {
					Intent in = new Intent(PersonalRes.this, ModifyHeadImg.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
				}
			}
		});
			
		// Selects the first tab at start; since tmpTag is still empty, this loads UserOperate.
		resBtn.performClick();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		resBtn = null;
		passwordBtn = null;
		headBtn = null;
		returnImg = null;
		container = null;
		super.onDestroy();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{   
		// Only the first back event is handled here; auto-repeated events fall through to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){ 
			returnHome(); 
			return true; 
		}
		else return super.onKeyDown(keyCode, event); 

	}
	
	/**********
	 * 提示用户登录
	 */
	public void Dialog(){
		
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.hintinfo)
		.setTitle(R.string.loginTest)
		.setMessage(this.getString(R.string.loginTip))
		.setPositiveButton(R.string.dialog_yes,
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Intent logIntent = new Intent(PersonalRes.this, LoginActivity.class);
			// Request code 11 marks the login result when it returns to this activity.
			PersonalRes.this.startActivityForResult(logIntent, 11);
		}
		})
		.setNegativeButton(R.string.dialog_no,
		new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
		
		}
		})
		.show();
		
	}
	
	
}
