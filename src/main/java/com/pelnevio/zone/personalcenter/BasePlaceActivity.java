/*
 * Hosts three embedded activities in one content frame and switches between them with three image
 * tab buttons. onCreate sets up a custom title bar whose back image finishes the activity. It then
 * wires each tab to clear the frame, start its activity through the local activity manager under
 * its own tag, show that activity's window and recolour all three tabs. The tabs share the frame
 * and the tmpTag field. The first tab is clicked in code at the end of onCreate so a page is shown
 * from the start, and a separate method offers a login prompt.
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

public class BasePlaceActivity extends BaseGroupActivity{
	private ImageView recodsignBtn,myInforBtn,myDomainBtn;
	private FrameLayout container=null;
	/**
	 * Each tag is the id under which the local activity manager keeps that tab's embedded
	 * activity.
	 */
	private final String TAG1="hotspot_collect",TAG2="infor_collect",TAG3="photo_collect";
	private String tmpTag="";
	private ImageView imgView=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.place_main);
		// The frame holds the decor view of whichever embedded activity is currently shown.
		container=(FrameLayout)findViewById(R.id.latestBody);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
		imgView = (ImageView) findViewById(R.id.img_return);
		imgView.setVisibility(View.VISIBLE);
		imgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		recodsignBtn=(ImageView)findViewById(R.id.btn_recod_sign);
		myInforBtn=(ImageView)findViewById(R.id.btn_my_infor);
		myDomainBtn=(ImageView)findViewById(R.id.btn_my_domain);
			
	
			recodsignBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					if(!TAG1.equals(tmpTag)){
						{
							// Clearing first keeps exactly one page's view in the frame; the
							// started activity's decor view is what becomes visible.
							container.removeAllViews();
							container.addView(getLocalActivityManager().startActivity(
									TAG1,
									new Intent(BasePlaceActivity.this,
											SignHistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
									.getDecorView());
							// The selected tab gets the tab_2 background and its "_c" icon, the
							// other two get tab_4 and plain icons; each listener sets all three,
							// so the result does not depend on which tab was selected before.
							recodsignBtn.setBackgroundResource(R.drawable.tab_2);
							myInforBtn.setBackgroundResource(R.drawable.tab_4);
							myDomainBtn.setBackgroundResource(R.drawable.tab_4);
							
							recodsignBtn.setImageResource(R.drawable.ico_i_signrec_c);
							myInforBtn.setImageResource(R.drawable.ico_i_myinfo);
							myDomainBtn.setImageResource(R.drawable.ico_i_mydorm);
							tmpTag=TAG1+"1";
						}
						
					}
				}
			});
			//个人信息
			myInforBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(!TAG2.equals(tmpTag)){
						{
							  
							   container.removeAllViews();
							   
							   // The frame's scroll offset is reset so the new page is not drawn
							   // shifted by the previous page's scroll position.
							   container.scrollTo(0, 0);  
							   container.addView(getLocalActivityManager().startActivity(
										TAG2,
										new Intent(BasePlaceActivity.this,
												MyInforActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
										.getDecorView());
									recodsignBtn.setBackgroundResource(R.drawable.tab_4);
									myInforBtn.setBackgroundResource(R.drawable.tab_2);
									myDomainBtn.setBackgroundResource(R.drawable.tab_4);
									
									recodsignBtn.setImageResource(R.drawable.ico_i_signrec);
									myInforBtn.setImageResource(R.drawable.ico_i_myinfo_c);
									myDomainBtn.setImageResource(R.drawable.ico_i_mydorm);
									tmpTag=TAG2+"1";
							
						}
						
					}
				}
			});
			//我的领域
			myDomainBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(!TAG3.equals(tmpTag)){
						{
							container.removeAllViews();
							container.scrollTo(0, 0); 
							container.addView(getLocalActivityManager().startActivity(
									TAG3,
									new Intent(BasePlaceActivity.this,
											MyDomainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
									.getDecorView());
									recodsignBtn.setBackgroundResource(R.drawable.tab_4);
									myInforBtn.setBackgroundResource(R.drawable.tab_4);
									myDomainBtn.setBackgroundResource(R.drawable.tab_2);
									
									recodsignBtn.setImageResource(R.drawable.ico_i_signrec);
									myInforBtn.setImageResource(R.drawable.ico_i_myinfo);
									myDomainBtn.setImageResource(R.drawable.ico_i_mydorm_c);
								tmpTag=TAG3+"1";
						}
						
					}
				}
			});
		
			// The click runs the sign-history listener above, so that page is loaded and
			// highlighted when the screen opens.
			recodsignBtn.performClick();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		
	}
	
	
	
	//提示框
			public void Dialog(){
				// The Yes button opens LoginActivity with request code 11, which any result
				// handling must match, and the No button only dismisses the dialog.
				new AlertDialog.Builder(BasePlaceActivity.this).setIcon(R.drawable.hintinfo)
				.setTitle(R.string.loginTest)
				.setMessage(getString(R.string.loginTip))
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() { //设置确定按钮
				    @Override
				    public void onClick(DialogInterface dialog, int which) { 
				    	Intent logIntent = new Intent(BasePlaceActivity.this,LoginActivity.class);
				    	startActivityForResult(logIntent,11);
				    	return;
				    }
				}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {//设置取消按钮
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        return;
				    }
     }).show();
			}
	
	

	@Override
	protected void onDestroy() {
		// Dropping the view references before super.onDestroy means this activity no longer keeps
		// the tab views or the frame reachable.
		recodsignBtn=null;
		myInforBtn=null;
		myDomainBtn=null;
		container=null;
		
		imgView = null;
		
		super.onDestroy();
	}
	
}
