/*
 * Hosts three tabs, each running its own activity: the recommended list from YYRecommentActivity,
 * a games menu and an apps menu. onCreate sets a custom title whose return icon finishes the
 * screen. addTab then builds the tabs and sizes them from screen dimensions stored in ConstCls.
 */
package com.pelnevio.privates.yiyou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseTabActivity;
import com.pelnevio.zone.util.ConstCls;

public class YiyouTab extends BaseTabActivity {

	private TextView tv;
	private ImageView imgView;
	private String TAG2 = "application";
	private String TAG3 = "game";
	private String TAG1 = "recomment";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature is requested before setFeatureInt applies the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		tabContext = this;
		tab_host = getTabHost();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_private_layout);
		tv = (TextView) findViewById(R.id.priavte_name_txt);
		tv.setText(getString(R.string.yiyouAreatitle));
		imgView = (ImageView) findViewById(R.id.dophoto);
		imgView.setImageResource(R.drawable.ico_title_return);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addTab();
	}
	
	@Override
	protected void addTab() {
		Intent recomment = new Intent(tabContext,
				YYRecommentActivity.class);
		TabSpec spec1 = tab_host.newTabSpec(TAG1);
		spec1.setIndicator("Recommended", getResources().getDrawable(
				R.drawable.ico_tab_recomment));
		spec1.setContent(recomment);
		tab_host.addTab(spec1);

		Intent game = new Intent(tabContext, YYGameMenuView.class);
		TabSpec spec2 = tab_host.newTabSpec(TAG2);
		spec2.setIndicator("Games", getResources().getDrawable(
				R.drawable.ico_tab_game));
		spec2.setContent(game);
		tab_host.addTab(spec2);
		
		Intent application = new Intent(tabContext,YYApplicationMenuView.class);
		TabSpec spec3 = tab_host.newTabSpec(TAG3);
		spec3.setIndicator("Apps", getResources().getDrawable(
				R.drawable.ico_tab_app));
		spec3.setContent(application);
		tab_host.addTab(spec3);

		WindowManager wmgr = getWindowManager();
		// Screen size goes into static ConstCls fields, so these values are global.
		ConstCls.SRCWIDTH = wmgr.getDefaultDisplay().getWidth();
		ConstCls.SRCHEIGHT = wmgr.getDefaultDisplay().getHeight();
		// Tab height rises to 60 only when it is below 60 on a screen at least 480 wide and 768
		// high, e.g. 480x800; other screens keep the existing height.
		if (ConstCls.TAB_HEIGHT < 60 && ConstCls.SRCWIDTH >= 480
				&& ConstCls.SRCHEIGHT >= 768) {
			ConstCls.TAB_HEIGHT = 60;
		}
		TabWidget tabwidget = tab_host.getTabWidget();
		// Each tab indicator gets the common height and its icon is scaled to fit inside without
		// cropping; this needs the tabs added above.
		for (int i = 0; i < tabwidget.getChildCount(); i++) {
			tabwidget.getChildAt(i).getLayoutParams().height = ConstCls.TAB_HEIGHT;
			ImageView imageView = (ImageView) tabwidget.getChildAt(i)
					.findViewById(android.R.id.icon);
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
		}
	}
}
