/*
 * Hosts a screen whose body is a FrameLayout that shows one embedded child activity at a time,
 * swapped in by two text buttons through the LocalActivityManager. Two further buttons start
 * separate activities; the download one needs a logged-in user and otherwise offers a login
 * dialog. Three image buttons open other areas, but they are made visible only after a background
 * task fetches an area list and finds their codes in it. onResume starts that task once, and
 * onDestroy cancels it and clears the view references that its result handler checks.
 */
package com.pelnevio.zone.appdownload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.privates.dangle.DangleMainActivity;
import com.pelnevio.privates.szm.SZMAreaMain;
import com.pelnevio.privates.userDownload.BaseDownload;
import com.pelnevio.privates.yiyou.YiyouTab;
import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseGroupActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.Person;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;

public class BaseRecommentActivity extends BaseGroupActivity {
	/**
	 * Reassigned in onCreate and set to null in onDestroy, so it is valid only while the activity
	 * is alive.
	 */
	protected Context baseContext = this;
	private FrameLayout container = null;
	private TextView newestbtn;
	private TextView hotsnewbtn;
	private TextView mywaybtn;
	private TextView searchbtn;

	protected ImageView txtSelf = null;
	private ImageView txtDangle = null;
	private ImageView txtCat = null;
	private ImageView txtYiyou = null;

	private final String recommenttag = "recomment";

	private String tag1 = recommenttag;
	private String tag2 = "game";
	/**
	 * Holds the key of the last body selection, which the newest and hot buttons compare against
	 * before swapping views.
	 */
	private String getTag = "";
	/**
	 * Created on the first onResume only and cancelled in onDestroy.
	 */
	private InitBtn arearTask = null;
	/**
	 * Captured in onCreate so the background task can pass it to the network request without
	 * touching the activity.
	 */
	private File filesDir = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mzhi_main_layout);
		Log.v("tagSRecomment", "create");
		container = (FrameLayout) findViewById(R.id.recommentbody);
		filesDir = this.getFilesDir();
		baseContext = this;
		newestbtn = (TextView) this.findViewById(R.id.newest_btn);
		newestbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!getTag.equals(recommenttag)) {
					Intent intent = new Intent(baseContext,
							NewestViewActivity.class);
					// Checking resolution first keeps startActivity from being called for a class
					// that no activity matches.
					if (existIntent(intent)) {
						// Cleared first so the FrameLayout holds only the decor view of the newly
						// started child.
						container.removeAllViews();
						// Both body buttons use the same id, so the local manager keeps a single
						// embedded activity under that id.
						container.addView(getLocalActivityManager()
								.startActivity(recommenttag,
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
								.getDecorView());
						// The selected button gets a distinct color and the other three are reset
						// to black.
						newestbtn.setTextColor(Color.parseColor("#3399CC"));
						hotsnewbtn.setTextColor(Color.parseColor("#000000"));
						mywaybtn.setTextColor(Color.parseColor("#000000"));
						searchbtn.setTextColor(Color.parseColor("#000000"));
					} else {
						Toast.makeText(baseContext, getString(R.string.noFind),
								200).show();
					}
					getTag = tag1 + 1;
				}
			}
		});
		hotsnewbtn = (TextView) this.findViewById(R.id.btn_hotsnew);
		hotsnewbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!getTag.equals("game")) {
					Intent intent = new Intent(baseContext,
							HotsNewViewActivity.class);
					if (existIntent(intent)) {
						container.removeAllViews();
						container.addView(getLocalActivityManager()
								.startActivity(recommenttag,
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
								.getDecorView());
						newestbtn.setTextColor(Color.parseColor("#000000"));
						hotsnewbtn.setTextColor(Color.parseColor("#3399CC"));
						mywaybtn.setTextColor(Color.parseColor("#000000"));
						searchbtn.setTextColor(Color.parseColor("#000000"));
						getTag = tag2 + 1;
					} else {
						Toast.makeText(baseContext, getString(R.string.noFind),
								200).show();
					}
				}
			}
		});
		mywaybtn = (TextView) this.findViewById(R.id.myway_btn);
		mywaybtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Person pp = LoginBusiness.getUser();
				// Both a stored user and an active login are required; either one alone falls
				// through to the dialog.
				if (pp != null && LoginBusiness.isLogin()) {
					Intent intent = new Intent(baseContext, BaseDownload.class);
					startActivity(intent);
				} else {
					Dialog();
				}
			}
		});

		searchbtn = (TextView) this.findViewById(R.id.search_btn);
		searchbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(baseContext,
						RSearchViewActivity.class);
				if (existIntent(intent)) {
					startActivity(intent);
				} else {
					Toast.makeText(baseContext, getString(R.string.noFind), 200)
							.show();
				}
			}
		});

		// The image buttons get their listeners here, before the default selection below.
		initComponent();
		// Simulates a tap so the newest view is the body shown on first display.
		newestbtn.performClick();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The null check means the area list is fetched at most once per activity instance,
		// however often it resumes.
		if (arearTask == null) {
			arearTask = new InitBtn();
			arearTask.execute("");
		}
	}

	private void initComponent() {
		txtSelf = (ImageView) this.findViewById(R.id.txt_self);
		txtDangle = (ImageView) this.findViewById(R.id.txt_dangle);
		txtCat = (ImageView) this.findViewById(R.id.txt_cat);
		txtYiyou = (ImageView) this.findViewById(R.id.txt_yiyou);

		txtDangle.setOnClickListener(new OnClickListener() {
			public void onClick(View vs) {
				Intent intent = new Intent(baseContext,
						DangleMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		txtCat.setOnClickListener(new OnClickListener() {
			public void onClick(View vs) {
				Intent intent = new Intent(baseContext, SZMAreaMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		txtYiyou.setOnClickListener(new OnClickListener() {
			public void onClick(View vs) {
				Intent intent = new Intent(baseContext, YiyouTab.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

	}

	private boolean existIntent(Intent intent) {
		PackageManager packageManager = this.getPackageManager();
		// resolveActivity returns null when nothing can handle the intent, which makes this false.
		if (packageManager.resolveActivity(intent, 0) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * "Yes" opens the login screen for a result with request code 11, and "No" only closes the
	 * dialog.
	 */
	public void Dialog() {
		new android.app.AlertDialog.Builder(baseContext)
				.setIcon(R.drawable.hintinfo)
				.setTitle(getString(R.string.loginTest))
				.setMessage(getString(R.string.loginTip))
				.setPositiveButton(getString(R.string.dialog_yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent logIntent = new Intent(baseContext,
										LoginActivity.class);
								startActivityForResult(logIntent, 11);
							}
						})
				.setNegativeButton(getString(R.string.dialog_no),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键回到主页
		boolean dealt = true;
		// Only the first back event goes home; repeated events from a held key, and all other
		// keys, go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.returnHome();
		} else {
			dealt = super.onKeyDown(keyCode, event);
		}
		return dealt;
	}

	@Override
	protected void onDestroy() {
		// Cancelling with interruption stops a fetch still in progress, and nulling the image
		// views makes the result checks below skip them.
		if (arearTask != null) {
			arearTask.cancel(true);
		}
		baseContext = null;
		txtDangle = null;
		txtCat = null;
		txtYiyou = null;
		super.onDestroy();
	}

	/** 初始化应用内应用按钮 */
	private class InitBtn extends AsyncTask<String, Integer, String> {
		/**
		 * Read when the task is constructed, which happens on the main thread in onResume.
		 */
		private String url = getString(R.string.areaListUrl);

		@Override
		protected String doInBackground(String... params) {
			String resp = null;

			NewNetHttpPost netPost = new NewNetHttpPost();
			netPost.setUrl(url);
			// Sends the current user code with the request, along with the app files directory, a
			// relative path and a file name.
			netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
			resp = netPost.doRequest(filesDir,
					"/jwyzone/dataFiles/softdown",
					"areaList.data", true);

			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty response leaves every image button in its layout state.
			if (result != null && !"".equals(result)) {
				// The separator is turned into commas before the codes are matched as plain
				// substrings anywhere in the text.
				result = result.replace("--g85w-wls--", ",");
				boolean bq = false;
				if (result.indexOf("XZZQ02") > -1 && txtDangle != null) {
					txtDangle.setVisibility(View.VISIBLE);
					bq = true;
				}
				if (result.indexOf("XZZQ03") > -1 && txtCat != null) {
					txtCat.setVisibility(View.VISIBLE);
					bq = true;
				}
				if (result.indexOf("XZZQ04") > -1 && txtYiyou != null) {
					txtYiyou.setVisibility(View.VISIBLE);
					bq = true;
				}
				// Applied only when at least one extra area button was shown.
				if(bq){
					// With a screen width of 480, the self button becomes 120 wide, a quarter of
					// the row; a width of 0 falls back to wrapping its content.
					TableRow.LayoutParams ss = new TableRow.LayoutParams(ConstCls.SRCWIDTH==0?TableRow.LayoutParams.WRAP_CONTENT:ConstCls.SRCWIDTH/4,TableRow.LayoutParams.WRAP_CONTENT);
					txtSelf.setLayoutParams(ss);
				}
			}
		}
	}

}
