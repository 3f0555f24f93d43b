/*
 * Top-level screen with a custom title bar, a back button and three tabs (GridActivity,
 * DangleLatestTab and DLClassselfTab) switched by three image buttons. setCurrentTab selects a tab
 * by tag, gives the matching button its highlighted image and pressed background, and resets the
 * other two, so one button looks active at a time. The nested tab activities take this activity as
 * their parent context. Order in onCreate matters: the title feature is requested before
 * setContentView, tabs are added before any is selected, and the buttons are found before
 * setCurrentTab uses them.
 */
package com.pelnevio.privates.dangle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseTabActivity;

public class DangleMainActivity extends BaseTabActivity {

	private final String TAG1 = "Recomment";

	private final String TAG2 = "Latest";

	private final String TAG3 = "Catergory";

	private ImageButton recommentImg, latestImg, typeImg;

	private TextView tv;
	private ImageView imgView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// This is the outer host, so it is its own tab context, unlike the nested tab screens that
		// use getParent.
		tabContext = this;
		// 使用自定义标题
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Must follow the custom-title request and come before setFeatureInt, or the custom title
		// layout cannot be installed.
		setContentView(R.layout.private_area0);
		// 给定义的标题赋值
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_private_layout);
		tv = (TextView) findViewById(R.id.priavte_name_txt);
		tv.setText(getString(R.string.dlArea));

		// 返回按钮
		imgView = (ImageView) findViewById(R.id.dophoto);
		imgView.setImageResource(R.drawable.ico_title_return);
		imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Closes this activity, which also ends its embedded tab activities.
				DangleMainActivity.this.finish();
			}
		});

		// tab_host must be set before addTab, which uses it for every spec.
		tab_host = getTabHost();
		addTab();

		recommentImg = (ImageButton) findViewById(R.id.img_recomment);

		recommentImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DangleMainActivity.this.setCurrentTab(TAG1);
			}
		});
		latestImg = (ImageButton) findViewById(R.id.img_latest);

		latestImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DangleMainActivity.this.setCurrentTab(TAG2);
			}

		});

		typeImg = (ImageButton) findViewById(R.id.img_type);

		typeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DangleMainActivity.this.setCurrentTab(TAG3);
			}
		});

		// Selects the first tab only after all three buttons exist, since setCurrentTab changes
		// each button's image.
		setCurrentTab(TAG1);
	}

	// 添加3个TAB
	@Override
	protected void addTab() {
		// Each tab Intent carries the same areaCode extra.
		Intent recomment = new Intent(this, GridActivity.class);

		recomment.putExtra("areaCode", "XZZQ02");

		TabHost.TabSpec spec1 = tab_host.newTabSpec(TAG1);

		// Tabs can also be switched through the image buttons wired in onCreate, which call
		// setCurrentTab with these tags.
		spec1.setIndicator(getString(R.string.backup));

		spec1.setContent(recomment);

		// 添加内容
		tab_host.addTab(spec1);

		Intent latest = new Intent(this, DangleLatestTab.class);

		latest.putExtra("areaCode", "XZZQ02");

		TabHost.TabSpec spec2 = tab_host.newTabSpec(TAG2);

		spec2.setIndicator(getString(R.string.perpsonalCenter));

		spec2.setContent(latest);

		// 添加内容
		tab_host.addTab(spec2);

		Intent category = new Intent(this, DLClassselfTab.class);

		category.putExtra("areaCode", "XZZQ02");

		TabHost.TabSpec spec3 = tab_host.newTabSpec(TAG3);

		spec3.setIndicator(getString(R.string.classself));

		spec3.setContent(category);

		// 添加内容
		tab_host.addTab(spec3);
	}

	/**
	 * A tag matching none of the three leaves the button images unchanged.
	 */
	private void setCurrentTab(String tag) {
		tab_host.setCurrentTabByTag(tag);
		if (TAG1.equals(tag)) {

			recommentImg.setImageResource(R.drawable.private_recomment_c);
			typeImg.setImageResource(R.drawable.private_type);
			latestImg.setImageResource(R.drawable.private_latest);

			// Clearing the other two backgrounds leaves main_pressed only on the selected button.
			latestImg.setBackgroundDrawable(null);
			typeImg.setBackgroundDrawable(null);
			recommentImg.setBackgroundResource(R.drawable.main_pressed);

		} else if (TAG2.equals(tag)) {

			recommentImg.setImageResource(R.drawable.private_recomment);
			typeImg.setImageResource(R.drawable.private_type);
			latestImg.setImageResource(R.drawable.private_latest_c);

			recommentImg.setBackgroundDrawable(null);
			typeImg.setBackgroundDrawable(null);
			latestImg.setBackgroundResource(R.drawable.main_pressed);

		} else if (TAG3.equals(tag)) {

			recommentImg.setImageResource(R.drawable.private_recomment);
			typeImg.setImageResource(R.drawable.private_type_c);
			latestImg.setImageResource(R.drawable.private_latest);

			recommentImg.setBackgroundDrawable(null);
			latestImg.setBackgroundDrawable(null);
			typeImg.setBackgroundResource(R.drawable.main_pressed);

		}

	}

}
