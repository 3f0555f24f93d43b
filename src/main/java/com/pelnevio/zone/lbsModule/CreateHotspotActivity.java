/*
 * Form screen that adds a new place (hotspot) on the server from a name, a type picked in a
 * spinner, an address and a phone, with coordinates taken from the launching intent. The create
 * button validates the fields, shows a non-cancellable progress dialog and posts the form on a
 * worker thread. The worker reports 1 or 0 through sendMsg, and the handler built in createHandle
 * dismisses the dialog, shows a toast and, on success, closes the screen. That handler is built in
 * onCreate before any button is wired, and onDestroy drops result messages still queued.
 */
package com.pelnevio.zone.lbsModule;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.TransferCls;

public class CreateHotspotActivity extends NewBaseActivity {
	private EditText hotspotName;// 热点名称
	private Spinner hotspotType;// 热点类型(用户选择)
	private EditText hotspotAddress;// 热点地址
	private EditText hotspotPhone;// 热点电话
	private Button hotspotCreate;// 创建热点
	private Button hotspotCancel;// 取消

	/**
	 * Holds the spinner position plus one and is used directly as the index into
	 * POIConstCls.POITYPE. It stays 0 until a selection is reported.
	 */
	private int type;// 类型选择索引
	private String name = null;
	private String address = null;
	private String addPOIUrl = "";// 添加poi url
	/**
	 * Not required, but still passed through TransferCls.isTelephone before anything is sent.
	 */
	private String phone = "";// 电话号码（非必须）
	/**
	 * Both coordinates arrive as strings in the intent extras. If either is null, creation stops
	 * with a location-failure toast.
	 */
	private String longitude = null;// 经度
	private String latitude = null;// 纬度
	private ImageView imgView = null;

	@Override
	public void onCreate(Bundle modInstance) {
		super.onCreate(modInstance);
		// The custom title feature must be requested before setContentView; the title layout
		// itself is applied afterwards with setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		baseContext = this;
		
		View contentView = LayoutInflater.from(baseContext).inflate(
				R.layout.create_hotspotname, null);
		setContentView(contentView);
		// Built here so the result handler exists before the create button can start a request.
		createHandle();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_layout);

		imgView = (ImageView) findViewById(R.id.img_return);
		imgView.setVisibility(View.VISIBLE);
		imgView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		hotspotName = (EditText) contentView.findViewById(R.id.hotspot_name);
		hotspotType = (Spinner) contentView
				.findViewById(R.id.hotspot_type_spinner);
		hotspotPhone = (EditText) contentView.findViewById(R.id.hotspot_phone);

		hotspotAddress = (EditText) contentView
				.findViewById(R.id.hotspot_address);

		hotspotType.setPrompt(getString(R.string.pleaseSelect));

		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(baseContext, R.array.type_lbs,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		hotspotType.setAdapter(adapter);
		hotspotType.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// 选中监听
				if ((type - 1) != position) {
					type = position + 1;
				}
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				// 无动作
			}
		});
		addPOIUrl = getString(R.string.addPOIUrl);

		hotspotCancel = (Button) contentView.findViewById(R.id.btn_cancel);

		// Clears every field and resets the spinner before closing; no request is made.
		hotspotCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Cancel button事件
				hotspotName.setText("");
				hotspotPhone.setText("");
				hotspotAddress.setText("");
				hotspotType.setSelection(0);
				finish();
			}
		});

		Intent intent = getIntent();
		// A missing intent or missing extras leave longitude and latitude null, which the create
		// button then reports as a location failure.
		if (intent != null) {
			Bundle bnd = intent.getExtras();

			if (bnd != null) {
				longitude = bnd.getString("longitude");
				latitude = bnd.getString("latitude");
			}
		}

		hotspotCreate = (Button) contentView.findViewById(R.id.btn_create);

		hotspotCreate.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Create button事件
				if (LoginBusiness.getUserCode() == null
						|| LoginBusiness.getUserCode().equals("")) {
					return;
				}
				// Checks run in order: name, address, longitude, latitude, then phone. The first
				// failure shows a toast and returns before any dialog or thread is created.
				name = hotspotName.getText().toString().trim();

				if (name.equals("")) {
					Toast.makeText(baseContext,
							getString(R.string.isnullhotName),
							200).show();
					return;
				}

				address = hotspotAddress.getText().toString().trim();
				if ("".equals(address)) {
					Toast.makeText(baseContext,
							getString(R.string.isnullhotAddress),
							200).show();
					return;
				}
				if (longitude == null) {
					Toast.makeText(baseContext,
							getString(R.string.location_failure),
							200).show();
					return;
				}
				if (latitude == null) {
					Toast.makeText(baseContext,
							getString(R.string.location_failure),
							200).show();
					return;
				}
				// The phone text is taken as typed, without trimming. If TransferCls.isTelephone
				// rejects it, nothing is sent.
				phone = hotspotPhone.getText().toString();
				if (!TransferCls.isTelephone(phone)) {
					Toast.makeText(baseContext, getString(R.string.isphone),
							200).show();
					return;
				}
				// Stopping this dialog interrupts the worker thread if one has been started.
				progressDialog = new ProgressDialog(baseContext) {
					@Override
					public void onStop() {
						if (dealThread != null) {
							dealThread.interrupt();
						}
					}
				};

				progressDialog.setIndeterminate(false);
				progressDialog.setMessage(getString(R.string.wait));
				// Not cancellable, so the user waits until the handler dismisses it with the
				// result.
				progressDialog.setCancelable(false);
				progressDialog.show();
				runnable = new Runnable() {
					public void run() {
						// Runs on the worker thread and reads the fields the click handler filled
						// just above.
						NewNetHttpPost netPost = new NewNetHttpPost();
						netPost.setUrl(addPOIUrl);
						netPost.addNameValuePair(ConstCls.USERCODE,
								LoginBusiness.getUserCode());
						netPost.addNameValuePair("poiName", name);
						// Looked up with the 1-based type, so spinner position 0 maps to
						// POITYPE[1].
						netPost.addNameValuePair("poiTypeCode",
								POIConstCls.POITYPE[type]);
						netPost.addNameValuePair("longitude", longitude);
						netPost.addNameValuePair("latitude", latitude);
						netPost.addNameValuePair("poiAddress", address);
						netPost.addNameValuePair("poiTel", phone);
						// Only a response equal to "1" counts as success and sends 1. Any other
						// response sends 0.
						if (netPost.doRequest(filesDir,
								"/jwyzone/dataFiles/lbs", "cHotspot.data", false)
								.equals("1")) {
							sendMsg(1);
						} else {
							sendMsg(0);
						}
					}
				};
				dealThread = new Thread(runnable);
				dealThread.start();
			}
		});

	}

	// 处理请求结果
	protected void createHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				switch (msg.what) {
				case 0: {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(CreateHotspotActivity.this,
							getString(R.string.createfail), 200)
							.show();
				}
					break;
				case 1: {

					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// On success the cached name and address are cleared before the screen closes.
					name = null;
					address = null;
					Toast.makeText(CreateHotspotActivity.this,
							getString(R.string.createSuccess),
							200).show();
					finish();
				}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Drops result messages still queued when the activity is destroyed, so they do not
		// dismiss the dialog, toast or call finish afterwards.
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(0);
		}
		hotspotName = null;
		hotspotType = null;
		hotspotAddress = null;
		hotspotPhone = null;
		super.onDestroy();
	}
}
