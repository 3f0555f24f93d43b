/*
 * Builds four tabs, Latest, Hot, Most praised and Stars, each opening a list activity with the
 * same area code extra. It then sizes the indicators the same way as the other tab screens. Screen
 * width and height are written into static ConstCls fields, and TAB_HEIGHT is raised to at least
 * 60 on large screens.
 */
package com.pelnevio.privates.dangle;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseTabActivity;
import com.pelnevio.zone.util.ConstCls;

public class DangleLatestTab extends BaseTabActivity {

	/**
	 * Tags identify tabs inside the host; the labels users see come from setIndicator and differ
	 * from them.
	 */
	private final String TAG1 = "Recomment";

	private final String TAG2 = "Latest";

	private final String TAG3 = "Catergory";

	private final String TAG4 = "Find";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before any content is set, as window features must be requested before the
		// content exists.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tabContext = getParent();
		tab_host = getTabHost();
		addTab();
	}

	@Override
	protected void addTab() {
		Intent recomment = new Intent(this, LatestUpload.class);

		// Every tab passes the same areaCode value, which each target activity receives as an
		// extra.
		recomment.putExtra("areaCode", "XZZQ02");

		TabHost.TabSpec spec1 = tab_host.newTabSpec(TAG1);

		spec1.setIndicator(
				"Latest",
				this.getResources().getDrawable(
						R.drawable.ico_tab_news));

		spec1.setContent(recomment);

		// 添加内容
		tab_host.addTab(spec1);

		Intent latest = new Intent(this, HosttestDownload.class);

		latest.putExtra("areaCode", "XZZQ02");

		TabHost.TabSpec spec2 = tab_host.newTabSpec(TAG2);

		spec2.setIndicator("Hot", this.getResources().getDrawable(R.drawable.ico_tab_hotest));

		spec2.setContent(latest);

		// 添加内容
		tab_host.addTab(spec2);

		Intent category = new Intent(this, MostPraise.class);

		category.putExtra("areaCode", "XZZQ02");

		TabHost.TabSpec spec3 = tab_host.newTabSpec(TAG3);

		spec3.setIndicator("Most praised", this.getResources().getDrawable(R.drawable.ico_tab_mspraise));

		spec3.setContent(category);

		// 添加内容
		tab_host.addTab(spec3);

		Intent find = new Intent(this, starRecomment.class);

		find.putExtra("areaCode", "XZZQ02");

		TabHost.TabSpec spec4 = tab_host.newTabSpec(TAG4);

		spec4.setIndicator("Stars", this.getResources().getDrawable(R.drawable.ico_tab_fvstar));

		spec4.setContent(find);

		// 添加内容
		tab_host.addTab(spec4);

		WindowManager wm = this.getWindowManager();

		ConstCls.SRCWIDTH = wm.getDefaultDisplay().getWidth();
		ConstCls.SRCHEIGHT = wm.getDefaultDisplay().getHeight();
		// With TAB_HEIGHT 48 on a 480x854 screen the height becomes 60; on a 320x480 screen, or
		// with a height already 60 or more, it is unchanged.
		if (ConstCls.TAB_HEIGHT < 60 && ConstCls.SRCWIDTH >= 480 && ConstCls.SRCHEIGHT >= 768) {
			ConstCls.TAB_HEIGHT = 60;
		}
		TabWidget tabwidget = tab_host.getTabWidget();
		for (int i = 0; i < tabwidget.getChildCount(); i++) {

			// Layout params are changed in place on existing indicators, so this loop must run
			// after all four addTab calls.
			tabwidget.getChildAt(i).getLayoutParams().height = ConstCls.TAB_HEIGHT;
			ImageView iv = (ImageView) tabwidget.getChildAt(i).findViewById(
					android.R.id.icon);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		}
	}

}
