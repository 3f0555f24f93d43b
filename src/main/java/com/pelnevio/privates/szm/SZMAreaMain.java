/*
 * Builds a screen of four tabs whose title bar holds a title text and a back image that finishes
 * the screen. Each tab starts its own activity inside the tab host.
 */
package com.pelnevio.privates.szm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseTabActivity;

/**
 * SZM专区：推荐、游戏、娱乐、工具四个标签
 */
public class SZMAreaMain extends BaseTabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title is requested before any content exists and filled after, which is the
		// order Window requires for FEATURE_CUSTOM_TITLE.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Both inherited fields are read by the private addTab below, so they must be set before
		// addTab() runs.
		tabContext = this;
		tab_host = getTabHost();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_private_layout);
		((TextView) findViewById(R.id.priavte_name_txt)).setText(getString(R.string.catAreatitle));
		ImageView imgView = (ImageView) findViewById(R.id.dophoto);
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
		// Tabs appear in call order, and each tag is the key by which the tab host and its local
		// activity manager find that tab's activity later.
		addTab("recomment", "Recommended", SZMRecommentActivity.class, R.drawable.ico_tab_recomment);
		addTab("game", "Games", SZMGameActivity.class, R.drawable.ico_tab_game);
		addTab("recreation", "Fun", SZMRecreationActivity.class, R.drawable.ico_tab_hoby);
		addTab("tools", "Tools", SZMToolsActivity.class, R.drawable.ico_tab_tools);
	}

	private void addTab(String tag, String word, Class<?> cls, int icon) {
		TabSpec spec = tab_host.newTabSpec(tag);
		spec.setIndicator(word, getResources().getDrawable(icon));
		// Content is an Intent, so the tab host launches the class as a child activity in the tab
		// rather than showing a view.
		spec.setContent(new Intent(tabContext, cls));
		tab_host.addTab(spec);
	}
}
