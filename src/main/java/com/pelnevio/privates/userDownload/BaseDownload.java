/*
 * Hosts three tabs (downloading, downloaded, installed) inside one screen by starting the Loading,
 * Download or UserInstalled activity through the local activity manager and swapping its window
 * into a frame. Each tab button's listener builds the intent, checks that it resolves, replaces
 * the frame's content and restyles all three buttons so only the chosen one looks selected. The
 * shared getTag string remembers the current tab, so a repeat click on it does nothing. At startup
 * the app details from the extras are copied into a DownBean, and the local download table decides
 * which tab to open first. That tab is opened by a simulated click.
 */
package com.pelnevio.privates.userDownload;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseGroupActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.database.DownappDataHelperDB;
import com.pelnevio.zone.datamodel.Appandgamemeans;
import com.pelnevio.zone.datamodel.DownBean;

/**
 * 该类是下载、安装的tabactivity
 **/
public class BaseDownload extends BaseGroupActivity 
{
	/**
	 * Frame whose only child is the decor view of the activity shown by the current tab.
	 */
	private FrameLayout container = null;
	private ImageView imgView,loading,downloaded,installed;
	private final String load = "load",download = "download",install ="install";
	/**
	 * Tags used both as local activity IDs for the activity manager and as the values stored in
	 * getTag.
	 */
	private String tag1 = load,tag2 = download,tag3 = install;
	/**
	 * Holds the tag of the tab on screen; it starts empty so the first click on any tab is acted
	 * on.
	 */
	private String getTag = "";
	/**
	 * App details passed to the Loading tab; the other two tabs set it to null, so a later Loading
	 * click sends a null downbean.
	 */
	private DownBean dbean = null;
	private DownappDataHelperDB db = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt must
		// come after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		baseContext = this;
		setContentView(R.layout.download_main_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
		imgView = (ImageView) findViewById(R.id.img_return);
		imgView.setVisibility(View.VISIBLE);
		imgView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		Log.v("tagSRecomment", "create");
		container = (FrameLayout) findViewById(R.id.downloadbody);
		loading = (ImageView) findViewById(R.id.loadingtxt_btn);
		installed = (ImageView)findViewById(R.id.installedtxt_btn);
		downloaded = (ImageView) findViewById(R.id.downloaded_btn);
		
		// Created before the extras check, so the database lookup below runs even when no extras
		// arrived.
		dbean = new DownBean();
		Intent intent = getIntent();
		Bundle bundle;
		// The extras are expected to hold a serializable detailBean plus area, URL, user code and
		// head image URL strings.
		if((bundle = intent.getExtras())!=null)
		{
			Appandgamemeans bean = (Appandgamemeans)bundle.getSerializable("detailBean");
			dbean.setArea(bundle.getString("areaCode"));
			dbean.setUrl(bundle.getString("appUrl"));
			dbean.setUserCode(bundle.getString("userCode"));
			dbean.setHeadImgUrl(bundle.getString("headImgUrl"));
			dbean.setAppName(bean.getGameName());
			dbean.setAppId(bean.getGameId());
			dbean.setAppAuther(bean.getGameAuthor());
			dbean.setAppLevel(bean.getGameClass());
			dbean.setAppFree(bean.getGameFree());
			dbean.setAppCostType(bean.getGameCostType());
			dbean.setAppCostAmount(bean.getGameCostAmount());
		}
		loading.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				// Clicking the tab that is already showing is ignored.
				if(!getTag.equals(tag1))
				{
					if(dbean != null)
					{
						// The bitmap is cleared so the image is not carried in the extras along
						// with the bean.
						if(dbean.getBitmap()!=null)
						{
							dbean.setBitmap(null);
						}
					}
					Intent intent = new Intent(baseContext,Loading.class);
					Bundle bund = new Bundle();
					bund.putSerializable("downbean", dbean);
					intent.putExtras(bund);
					// If no activity resolves for the intent, a toast is shown instead and the
					// frame keeps its current content.
					if(existIntent(intent))
					{
						container.removeAllViews();
						// CLEAR_TOP together with a fixed tag lets the activity manager reuse or
						// restart the tab's activity under that ID; its window is then added to
						// the emptied frame.
						container.addView(getLocalActivityManager().startActivity(tag1, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
						loading.setBackgroundResource(R.drawable.tab_2);
						installed.setBackgroundResource(R.drawable.tab_4);
						downloaded.setBackgroundResource(R.drawable.tab_4);
						loading.setImageResource(R.drawable.ico_downing_c);
						installed.setImageResource(R.drawable.ico_installed);
						downloaded.setImageResource(R.drawable.ico_downed);
					}
					else
					{
						Toast.makeText(baseContext, getString(R.string.noFind), 200).show();
					}
					// The tag is updated even when the intent did not resolve, so a second click
					// on the same tab is ignored.
					getTag = tag1;
				}
			}
		});
		downloaded.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				// Same pattern as the Loading tab, but the Download activity receives no extras.
				if(!getTag.equals(tag2))
				{
					if(dbean != null)
					{
						dbean = null;
					}
					// The three buttons are nulled in onDestroy; this check skips the switch after
					// that.
					if(downloaded != null && loading != null && installed != null)
					{
						Intent intent = new Intent(BaseDownload.this,Download.class);
						if(existIntent(intent)){
							container.removeAllViews();
							container.addView(getLocalActivityManager().startActivity(tag2, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
							downloaded.setBackgroundResource(R.drawable.tab_2);
							loading.setBackgroundResource(R.drawable.tab_4);
							installed.setBackgroundResource(R.drawable.tab_4);
							loading.setImageResource(R.drawable.ico_downing);
							installed.setImageResource(R.drawable.ico_installed);
							downloaded.setImageResource(R.drawable.ico_downed_c);
						}
						else
						{
							Toast.makeText(baseContext, getString(R.string.noFind), 200).show();
						}
						getTag = tag2;
					}
				}
			}
		});
		installed.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				if(!getTag.equals(tag3))
				{
					if(dbean != null)
					{
						dbean = null;
					}
					Intent intent = new Intent(baseContext, UserInstalled.class);
					if(existIntent(intent))
					{
						container.removeAllViews();
						container.addView(getLocalActivityManager().startActivity(tag3, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
						downloaded.setBackgroundResource(R.drawable.tab_4);
						loading.setBackgroundResource(R.drawable.tab_4);
						installed.setBackgroundResource(R.drawable.tab_2);
						loading.setImageResource(R.drawable.ico_downing);
						installed.setImageResource(R.drawable.ico_installed_c);
						downloaded.setImageResource(R.drawable.ico_downed);
					}
					else
					{
						Toast.makeText(baseContext, getString(R.string.noFind), 100).show();
					}
					getTag = tag3;
				}
			}
		});
		
		//从推荐列表中点击图标跳转后判断是否已下载，已下则跳转到下载列表
		if(dbean != null)
		{
			// Looks up a stored record for the logged-in user and this app, to choose the first
			// tab.
			db = new DownappDataHelperDB(this);
			db.openRead();
			Cursor cursor = db.getRecordByUsercodeorId11(LoginBusiness.getUserCode(), dbean.getAppId());
			if(cursor != null && cursor.getCount()>0)
			{
				Toast.makeText(this, getString(R.string.appdownload), 200).show();
				if(cursor.moveToFirst())
				{
					// The _status column decides the tab: for example "1" opens the downloaded
					// tab, "2" the installed tab, and any other value opens the loading tab.
					int columindex = cursor.getColumnIndex("_status");
					String status = cursor.getString(columindex);
					if(status.equals("1"))
					{
						downloaded.performClick();
					}
					else if(status.equals("2"))
					{
						installed.performClick();
					}
					else
					{
						loading.performClick();
					}
				}
			}
			else
			{
				// No record (or a null cursor) means the app has not been downloaded yet, so the
				// loading tab is opened.
				loading.performClick();
			}
			db.close();
		}
	}
	
	
	private boolean existIntent(Intent intent) 
	{
		// True when the package manager finds an activity that can handle the intent.
		boolean existIntent = getPackageManager().resolveActivity(intent, 0)!=null?true:false;
		return existIntent;
	}



	/**
	 * Asks the user to log in; Yes starts LoginActivity with request code 11, and No only closes
	 * the dialog.
	 */
	public void Dialog()
	{
		new AlertDialog.Builder(baseContext).setIcon(R.drawable.hintinfo)
		.setTitle(getString(R.string.loginTest))
		.setMessage(getString(R.string.loginTip))
		.setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{	Intent logIntent = new Intent(baseContext,LoginActivity.class);
				startActivityForResult(logIntent, 11);
			}
		})
		.setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{ 
				
			} 
		}).show();
		
	}
	
	@Override
	protected void onDestroy()
	{
		// References are cleared before the superclass teardown, which ends the tab listeners'
		// null checks early.
		baseContext = null;
		dbean = null;
		loading = null;
		downloaded =null;
		installed=null;
		super.onDestroy();
	}
}
