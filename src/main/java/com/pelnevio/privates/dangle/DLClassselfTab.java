/*
 * Hosts two tabs, one showing GameMenuView and one showing ApplicationMenuView, inside a parent
 * tab activity. It then sizes the tab indicators from the screen size, which it stores in
 * ConstCls.
 */
package com.pelnevio.privates.dangle;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseTabActivity;
import com.pelnevio.zone.util.ConstCls;

public class DLClassselfTab extends BaseTabActivity {

	private String TAG1 = "gameType";
	private String TAG2 = "appType";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The tab Intents are built with the parent as context because this activity is itself tab
		// content.
		tabContext = getParent();
		tab_host = getTabHost();
		tabAdd();
	}

	protected void tabAdd() {

		Intent gameintent = new Intent(tabContext, GameMenuView.class);

		TabHost.TabSpec gameTab = tab_host.newTabSpec(TAG1);

		gameTab.setIndicator("Games", this.getResources().getDrawable(
				R.drawable.ico_tab_game));

		gameTab.setContent(gameintent);

		tab_host.addTab(gameTab);

		Intent appintent = new Intent(tabContext, ApplicationMenuView.class);

		TabHost.TabSpec appTab = tab_host.newTabSpec(TAG2);

		appTab.setIndicator("Apps",
				this.getResources().getDrawable(R.drawable.ico_tab_app));

		appTab.setContent(appintent);

		tab_host.addTab(appTab);

		WindowManager wm = this.getWindowManager();

		ConstCls.SRCWIDTH = wm.getDefaultDisplay().getWidth();
		ConstCls.SRCHEIGHT = wm.getDefaultDisplay().getHeight();
		// The shared tab height is only raised, never lowered: on a 480x800 screen a height of 50
		// becomes 60, while a 320x480 screen keeps the current value.
		if (ConstCls.TAB_HEIGHT < 60 && ConstCls.SRCWIDTH >= 480 && ConstCls.SRCHEIGHT >= 768) {
			ConstCls.TAB_HEIGHT = 60;
		}
		TabWidget tabwidget = tab_host.getTabWidget();
		for (int i = 0; i < tabwidget.getChildCount(); i++) {

			// Applies the shared height and icon scaling to every indicator, relying on each
			// default indicator holding an android.R.id.icon ImageView.
			tabwidget.getChildAt(i).getLayoutParams().height = ConstCls.TAB_HEIGHT; 
			ImageView iv = (ImageView) tabwidget.getChildAt(i).findViewById(
					android.R.id.icon);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		}

	}

}
