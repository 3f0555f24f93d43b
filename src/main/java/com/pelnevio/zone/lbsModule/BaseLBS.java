/*
 * Hosts two child screens, nearby hotspots and nearby information, inside one frame and switches
 * between them with two tab images. A tab click clears the frame and starts the matching child
 * activity through the local activity manager under a fixed tag. It then embeds that child's
 * window decor view in the frame and swaps the background and icon of both tabs, so the pressed
 * tab shows the selected drawables. The hotspot tab is clicked once at the end of onCreate, so
 * that screen appears first. The back key leaves through returnHome.
 */
package com.pelnevio.zone.lbsModule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseGroupActivity;

public class BaseLBS extends BaseGroupActivity {
	private FrameLayout container = null;
	private ImageView hotspot;// 热点按钮
	private ImageView aroundInfor;// 周边信息

	/**
	 * Tags under which the local activity manager keeps each child activity. tmpTag is set on
	 * every switch and compared with the clicked tab's tag before loading.
	 */
	private final String TAG1 = "aroundhotspod";
	private final String TAG2 = "lbs_thing";
	private String tmpTag = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aroundlbs_layout);
		container = (FrameLayout) findViewById(R.id.latestBody);

		hotspot = (ImageView) this.findViewById(R.id.btn_around_hotspot);
		aroundInfor = (ImageView) this.findViewById(R.id.btn_around_info);

		hotspot.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!TAG1.equals(tmpTag)) {
					container.removeAllViews();
					// The child's decor view is what gets added, so the child's whole UI is drawn
					// inside this screen's frame rather than as a separate window.
					container.addView(getLocalActivityManager()
							.startActivity(
									TAG1,
									new Intent(BaseLBS.this,
											AronudHotspotActivity.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView());
					hotspot.setBackgroundResource(R.drawable.tab_2);
					aroundInfor.setBackgroundResource(R.drawable.tab_4);
					hotspot.setImageResource(R.drawable.ico_around_poi_c);
					aroundInfor.setImageResource(R.drawable.ico_nearby_info);
					tmpTag = TAG1+1;
				}
			}
		});
		aroundInfor.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!TAG2.equals(tmpTag)) {
					container.removeAllViews();
					// Resets the frame's scroll offset so the newly embedded child starts at the
					// top.
					container.scrollTo(0, 0);
					container
							.addView(getLocalActivityManager()
									.startActivity(
											TAG2,
											new Intent(BaseLBS.this,
													AroundInforActivity.class)
													.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
									.getDecorView());
					hotspot.setBackgroundResource(R.drawable.tab_4);
					aroundInfor.setBackgroundResource(R.drawable.tab_2);
					hotspot.setImageResource(R.drawable.ico_around_poi);
					aroundInfor.setImageResource(R.drawable.ico_nearby_info_c);
					tmpTag = TAG2+1;
				}
			}
		});
		// Simulated tap: loads the hotspot child and highlights its tab when the screen opens.
		hotspot.performClick();
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Returns true whatever the parent returns, so a menu is always allowed to show.
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Only the first back event (repeat count 0) goes to returnHome and is consumed. Held-key
		// repeats and every other key go to the parent's handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			returnHome();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Asks the user to log in. The positive button opens LoginActivity with request code 11, and
	 * the negative button just closes the dialog.
	 */
	public void Dialog() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.hintinfo)
				.setTitle(R.string.loginTest)
				.setMessage(getString(R.string.loginTip))
				.setPositiveButton(R.string.dialog_yes,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								Intent logIntent = new Intent(BaseLBS.this,
										LoginActivity.class);
								startActivityForResult(logIntent, 11);
							}
						})
				.setNegativeButton(R.string.dialog_no,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}
}
