/*
 * Shows a static map image around a target location passed in the intent, and also marks the
 * user's own position when both of its coordinates are given. onCreate builds the handler and
 * views, then a new thread formats the map URL and downloads the image. Success or failure alike
 * sends message 1, and the handler then shows either the bitmap or a failure hint on the UI
 * thread.
 */
package com.pelnevio.zone.lbsModule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseActivity;
import com.pelnevio.zone.buss.MyImageLoader;

import java.io.File;
import java.io.IOException;

/**
 * 该类显示地图
 */
public class MapActivity extends BaseActivity {

	private File filedir;
	private MyImageLoader loader;
	private String latitude = "";
	private String longitude = "";
	private String myLatitude = "";
	private String myLongitude = "";
	private ImageView mapImg = null;
	private Bitmap mapImage;
	/**
	 * Default template with four placeholders: the center coordinates, then a marker at the same
	 * target point.
	 */
	private String mapUrl = "http://ditu.google.cn/staticmap?center=%s,%s&zoom=14&size=320x460&sensor=false&markers=%s,%s,redt"; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String needTitle = "";
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bund = intent.getExtras();
			if (bund != null) {
				latitude = bund.getString("latitude");
				longitude = bund.getString("longitude");
				myLatitude = bund.getString("MyLatitude");
				myLongitude = bund.getString("MyLongitude");
				needTitle = bund.getString("needTitle");
			}
		}
		// The title feature has to be requested before setContentView.
		if ("YES".equals(needTitle)) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		} else {
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		// The handler is created before the download thread starts, so message 1 always has a
		// handler to go to.
		createHandle();
		setContentView(R.layout.map_img_layout);
		baseContext = this.getParent();
		if ("YES".equals(needTitle)) {
			getWindow()
					.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
							R.layout.title_layout);
			ImageView imgView = (ImageView) findViewById(R.id.img_return);
			imgView.setVisibility(View.VISIBLE);
			imgView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					MapActivity.this.finish();
				}
			});
		}
		mapImg = (ImageView) findViewById(R.id.mapImg);
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		filedir = getFilesDir();
		runnable = new Runnable() {
			public void run() {
				try {
					String url;
					if (myLatitude != null && myLongitude != null
							&& !"".equals(myLatitude) && !"".equals(myLongitude)) {
						// With both own coordinates present, a six-placeholder template is used:
						// the center, the target marker, then a second marker for the user's
						// position.
						mapUrl = "http://ditu.google.cn/staticmap?center=%s,%s&zoom=14&size=320x440&sensor=false&markers=%s,%s,redt|%s,%s,bluem";
						url = String.format(mapUrl, latitude, longitude,
								latitude, longitude, myLatitude, myLongitude);
					} else {
						url = String.format(mapUrl, latitude, longitude,
								latitude, longitude);
					}
					// Runs on the background thread; the bitmap is handed to the UI thread through
					// the mapImage field, which is read only after message 1 arrives.
					mapImage = loadBitmap(url);
					sendMsg(1);
				} catch (IOException e) {
					Log.w("map image",
							"load map image failure!");
					mapImage = null;
					sendMsg(1);
				}
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	private Bitmap loadBitmap(String urlString) throws IOException {
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);
	}

	@Override
	protected void createHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					int what = msg.what;
					switch (what) {
					case 1:
						// A null mapImage means the download failed, and the hint text says so;
						// otherwise the image replaces the hint.
						if (progressDialog != null)
							progressDialog.dismiss();
						if(mapImage==null){
							nothingInfoTxt.setText(R.string.load_img_fail);
						}else{
							mapImg.setImageBitmap(mapImage);
							nothingInfoTxt.setVisibility(View.GONE);
						}
						break;
					default:
						break;
					}
				}
			}
		};
	}
	@Override
	protected void onDestroy() {
		// Drops a pending message 1 so the handler does not update views after the activity is
		// gone.
		if(handler!=null){
			handler.removeMessages(1);
		}
		super.onDestroy();
	}
}
