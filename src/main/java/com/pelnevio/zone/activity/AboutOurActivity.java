/*
 * Shows a static about page loaded from the app's bundled assets under a custom title bar, whose
 * return image closes the screen.
 */
package com.pelnevio.zone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pelnevio.zone.R;

//关于我们
public class AboutOurActivity extends Activity {
	private WebView webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView, and setFeatureInt can
		// only apply the title layout after it, so these three calls must stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
	    setContentView(R.layout.about_layout);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
		ImageView imgView=(ImageView)findViewById(R.id.img_return);
		imgView.setVisibility(View.VISIBLE);
		imgView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
			
		});
		
		webview=(WebView)findViewById(R.id.about_webview);
		webview.loadUrl("file:///android_asset/about.html");
	}
}
