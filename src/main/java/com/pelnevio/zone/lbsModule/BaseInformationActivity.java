/*
 * Shows one place passed in through intent extras and lets a logged-in user sign in there, collect
 * it, share it by SMS or dial its phone. onCreate copies the extras into an Information bean,
 * fills the header, and wires a sign dialog whose rating and visibility choices are kept in the
 * appraise and visible fields. The sign and collect posts run on a worker thread and report back
 * through numeric codes, which the handler built in createHandle turns into toasts and dialog
 * dismissals. Four tab buttons swap the FrameLayout contents for embedded child activities started
 * through the local activity manager, and onCreate ends by opening the sign-list tab. A successful
 * sign also puts a new record at the front of the shared DoSignObservable list.
 */
package com.pelnevio.zone.lbsModule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseGroupActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.data.DoSignObservable;
import com.pelnevio.zone.datamodel.Information;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;
import java.util.ArrayList;

/**
 * The handler, progressDialog, dealThread, runnable and baseContext used below are inherited from
 * BaseGroupActivity, as are sendMsg and hideSoft.
 */
public class BaseInformationActivity extends BaseGroupActivity {
	private ImageView doSignBtn;// 签到
	private ImageView inforBtn;// 信息
	private ImageView mapBtn;// 地图
	private ImageView photoBtn;// 相片
	/**
	 * Written by the sign worker thread from the server response and read later by the handler,
	 * which appends it to the success toast.
	 */
	private int num; // 记录签到成功返回的签到人数
	private TextView infoNametxt; // 景点名称
	private TextView addresstxt;// 地址
	private TextView dosigntxt;
	private TextView infortxt;
	private TextView collecttxt;
	private FrameLayout container = null;
	private Information inforBean = null; // 一个信息的数据bean
	/**
	 * TAG1 to TAG4 are the ids under which each tab's child activity is started in the local
	 * activity manager.
	 */
	private final String TAG1 = "dosign";// 签到标示
	private final String TAG2 = "infor";// 信息标示
	private final String TAG3 = "map";// 地图标示
	private final String TAG4 = "photo";// 相片标示
	private ImageView imgView = null; // 返回
	private ImageView headImg = null;// 头像
	private ImageView reviewgradeImg = null;// 多少星级
	private TextView phone_layout = null; // 拨号图片
	private TextView dorecomment = null;// 投递
	private TextView dophone = null;// 拨号
	/**
	 * After a tab switch this holds that tab's tag with "1" appended.
	 */
	private String tmpTag = ""; // 记录当前所属哪个功能模块
	/**
	 * Not loaded as an image; getImgResource matches it against POI type prefixes to pick a
	 * built-in icon.
	 */
	private String headImgUrl = ""; // 签到信息的头像地址url
	private String phone = null; // 电话 
	/**
	 * Passed to showDialog and matched in onCreateDialog to build the sign dialog.
	 */
	private final int AFRIEND_DIALOG_ID = 1440;
	private File filesDir = null;// 文件存放地址
	private Bitmap mDefaultIcon;// 保存默认的头像
	private String doSignUrl = ""; // 签到url
	private String collectHotspotUrl = ""; // 收藏
	// 签到内容start
	private View signView = null; // 签到信息
	private LayoutInflater factory = null;
	private Button btn_sure = null; // 确定签到
	private Button btn_cancel = null; // 取消签到
	private ToggleButton isShow_chk = null; // 签到信息公开或不公开
	private ImageView good_img = null; // 滿意
	private ImageView soso_img = null; // 一般
	private ImageView bad_img = null; // 不满意
	private EditText content_edit = null; // 签到文字信息
	private AlertDialog signDialog = null; // 签到框
	/**
	 * "1" when the toggle is checked and "0" otherwise; sent as the privacy parameter.
	 */
	private String visible = "0";// 是否可见，开始不可见
	/**
	 * "1" for good, "0" for average and "-1" for bad; sent as the appraise parameter.
	 */
	private String appraise = "0";// 评价，默认一般
	private String myLongitude;// 用户真实的经度
	private String myLatitude;// 用户真实的纬度
	/**
	 * When it equals "signHistory", disable() hides the action texts.
	 */
	private String signHistory = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; the custom title layout is
		// applied after it through setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.baseinfor_main);
		// The handler exists before any worker thread can post a result to it.
		createHandle(); // 创建Handle
		baseContext = this;
		container = (FrameLayout) findViewById(R.id.latestBody);
		// 保存文件的地址
		filesDir = getFilesDir();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_layout);
		imgView = (ImageView) findViewById(R.id.img_return);
		imgView.setVisibility(View.VISIBLE);
		imgView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		reviewgradeImg = (ImageView) findViewById(R.id.rand_img);
		mDefaultIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ico_default_flag);
		doSignUrl = getString(R.string.doSignUrl);// 签到url
		collectHotspotUrl = getString(R.string.collectHotspotUrl); // 收藏url
		Intent intent = getIntent();
		Bundle bund = intent.getExtras();
		// Without extras inforBean stays null, and the header fields keep their layout defaults.
		if (bund != null) {// 获得景点对象
			inforBean = new Information();
			inforBean.setInforId(bund.getString("pguid"));
			inforBean.setwAddress(bund.getString("hotAddress"));
			inforBean.setInforName(bund.getString("hotName"));
			inforBean.setPoiType(bund.getString("hotType"));
			inforBean.setPoiTypeName(bund.getString("hotTypeName"));
			inforBean.setCityCode(bund.getString("cityCode"));
			inforBean.setLongitude(bund.getString("longitude"));
			inforBean.setLatitude(bund.getString("latitude"));
			inforBean.setPoiUrl(bund.getString("poiUrl"));
			inforBean.setReviewClass(bund.getString("starNum"));
			headImgUrl = bund.getString("headImgUrl");
			phone = bund.getString("hotspotPhone");
			signHistory = bund.getString("signHistory");// 获得条目中传递过来的签到标识
			myLongitude = bund.getString("MyLongitude");
			myLatitude = bund.getString("MyLatitude");
		}
		headImg = (ImageView) findViewById(R.id.headImg);
		infoNametxt = (TextView) findViewById(R.id.inforNametxt);
		addresstxt = (TextView) findViewById(R.id.addresstxt);
		dosigntxt = (TextView) findViewById(R.id.dosigntxt);// 签到
		infortxt = (TextView) findViewById(R.id.infortxt);// 信息
		collecttxt = (TextView) findViewById(R.id.collecttxt);// 收藏
		// Runs after the header views are found and the extras are read, because it fills those
		// views from inforBean and headImgUrl.
		voluation();// 赋值

		factory = LayoutInflater.from(this);
		// The dialog view is inflated only once, and every showing of the sign dialog reuses it
		// together with the child views found in it here.
		signView = factory.inflate(R.layout.sign_view, null);// 获取弹出框视图
		content_edit = (EditText) signView.findViewById(R.id.edit_message);
		btn_sure = (Button) signView.findViewById(R.id.btn_sure);
		isShow_chk = (ToggleButton) signView.findViewById(R.id.btn_isShow);

		good_img = (ImageView) signView.findViewById(R.id.goog_img);
		soso_img = (ImageView) signView.findViewById(R.id.soso_img);
		bad_img = (ImageView) signView.findViewById(R.id.bad_img);
		// 星级评价监听事件
		good_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each rating listener skips the redraw when its rating is already selected; the
				// chosen image gets tab_2 and the other two get tab_bg.
				if (!appraise.equals("1")) {

					good_img.setBackgroundResource(R.drawable.tab_2);
					soso_img.setBackgroundResource(R.drawable.tab_bg);
					bad_img.setBackgroundResource(R.drawable.tab_bg);

					appraise = "1";
				}

			}
		});
		soso_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!appraise.equals("0")) {
					good_img.setBackgroundResource(R.drawable.tab_bg);
					soso_img.setBackgroundResource(R.drawable.tab_2);
					bad_img.setBackgroundResource(R.drawable.tab_bg);

					appraise = "0";
				}
			}
		});
		bad_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!appraise.equals("-1")) {

					good_img.setBackgroundResource(R.drawable.tab_bg);
					soso_img.setBackgroundResource(R.drawable.tab_bg);
					bad_img.setBackgroundResource(R.drawable.tab_2);

					appraise = "-1";
				}

			}
		});

		// appraise starts as "0", so the average image is highlighted when the dialog first opens.
		if (appraise.equals("0")) {
			good_img.setBackgroundResource(R.drawable.tab_bg);
			soso_img.setBackgroundResource(R.drawable.tab_2);
			bad_img.setBackgroundResource(R.drawable.tab_bg);

		}
		// 签到信息公开或不公开监听事件
		isShow_chk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (isShow_chk.isChecked()) {
					visible = "1";
				} else {
					visible = "0";
				}

			}
		});
		// 确定签到监听事件
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login is checked at click time, so a user who logs in later can sign without
				// reopening the screen.
				if (!LoginBusiness.isLogin()) {
					Dialog();
				} else {
					// 验证信息
					progressDialog = new ProgressDialog(baseContext) {
						@Override
						public void onStop() {
							if (dealThread != null) {
								dealThread.interrupt();
							}
						};
					};
					progressDialog.setIndeterminate(false);
					progressDialog.setMessage(getString(R.string.wait));
					progressDialog.setCancelable(true);
					progressDialog.show();
					// content_edit, appraise and visible are read when the thread runs, so they
					// carry the values the dialog held at the click.
					runnable = new Runnable() {

						@Override
						public void run() {
							NewNetHttpPost netPost = new NewNetHttpPost();
							netPost.setUrl(doSignUrl);
							Information infoBean = inforBean;

							netPost.addNameValuePair(ConstCls.USERCODE,
									LoginBusiness.getUserCode());
							// Each place field is added only when it is non-null, so the request
							// carries only the fields known for this place.
							if (infoBean != null
									&& infoBean.getInforId() != null) {
								netPost.addNameValuePair("pguid",
										inforBean.getInforId());
							}
							netPost.addNameValuePair("body", content_edit
									.getText().toString());
							netPost.addNameValuePair("appraise", appraise);
							netPost.addNameValuePair("privacy", visible);
							if (inforBean != null
									&& inforBean.getwAddress() != null) {
								netPost.addNameValuePair("address",
										inforBean.getwAddress());
							}
							if (inforBean != null
									&& inforBean.getInforName() != null) {
								netPost.addNameValuePair("name",
										inforBean.getInforName());
							}
							if (inforBean != null
									&& inforBean.getPoiType() != null) {
								netPost.addNameValuePair("type",
										inforBean.getPoiType());
							}
							if (inforBean != null
									&& inforBean.getPoiTypeName() != null) {
								netPost.addNameValuePair("newtype",
										inforBean.getPoiTypeName());
							}
							if (inforBean != null
									&& inforBean.getCityCode() != null) {
								netPost.addNameValuePair("cityCode",
										inforBean.getCityCode());
							}
							if (inforBean != null
									&& inforBean.getLongitude() != null) {
								netPost.addNameValuePair("x",
										inforBean.getLongitude());
							}
							if (inforBean != null
									&& inforBean.getLatitude() != null) {
								netPost.addNameValuePair("y",
										inforBean.getLatitude());
							}
							if (inforBean != null
									&& inforBean.getTel() != null) {
								netPost.addNameValuePair("tel",
										inforBean.getTel());
							}
							if (inforBean != null
									&& inforBean.getPoiUrl() != null) {
								netPost.addNameValuePair("url",
										inforBean.getPoiUrl());
							}
							String response = netPost.doRequest(filesDir,
									"/jwyzone/dataFiles/lbs", "cHotspot.data",
									false);
							// The response must be a count: "12" gives num 12 and the success
							// path, while a non-numeric or null response throws, is caught, and
							// becomes 0, the failure path.
							try {
								num = Integer.parseInt(response);
							} catch (Exception ee) {
								num = 0;
							}
							if (num > 0) {
								// Builds a local sign record from the logged-in user and the
								// dialog's text and rating, so the sign list can show it at once.
								Information info = new Information();
								info.setUserCode(LoginBusiness.getUserCode());
								info.setNickname(LoginBusiness.getNickname());
								info.setHeadImgUrl(LoginBusiness.getUser() == null ? ""
										: LoginBusiness.getUser()
												.getHeadImgUrl());
								info.setInfortime(getString(R.string.reletime));
								info.setInforContent(content_edit.getText()
										.toString());
								info.setSource(getString(R.string.fromAndroid));
								info.setReviewClass(appraise);
								notifyChange(info);
								// Codes 1 and 0 match the sign success and failure cases in
								// createHandle's handler.
								sendMsg(1);
							} else {
								sendMsg(0);
							}

						}
					};
					// 进入签到
					dealThread = new Thread(runnable);
					dealThread.start();
					hideSoft();
					// The sign dialog closes as soon as the thread starts, before the post
					// finishes; the result arrives later through the handler.
					signDialog.dismiss(); // 隐藏签到窗口
				}

			}

		});

		dorecomment = (TextView) findViewById(R.id.dorecomment_txt);
		dorecomment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// 发送短信
				String recomment = "";
				if (!LoginBusiness.isLogin()) {
					Dialog();
				} else {
					// With address "A" and tel "123" the body is "A;电话123"; when inforBean is null
					// the body stays empty.
					if (inforBean != null) {
						recomment = inforBean.getwAddress();
						if (inforBean.getTel() != null
								&& !"".equals(inforBean.getTel())) {
							recomment += ";电话" + inforBean.getTel();
						}
					}

					Intent it = new Intent(Intent.ACTION_VIEW);
					// 调用系统发送短信
					it.setType("vnd.android-dir/mms-sms");
					it.putExtra("sms_body", recomment);
					startActivity(it);
				}

			}
		});

		// 打电话功能
		dophone = (TextView) findViewById(R.id.dophone_txt);
		phone_layout = (TextView) findViewById(R.id.phone_layout);
		// A null or empty phone hides both dial views, so the dial listener is attached only when
		// there is a number.
		if (phone == null || "".equals(phone)) {
			dophone.setVisibility(View.GONE);
			phone_layout.setVisibility(View.GONE);
		} else {
			dophone.setVisibility(View.VISIBLE);
			phone_layout.setVisibility(View.VISIBLE);
			dophone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// ACTION_DIAL opens the dialer with the number filled in and leaves placing
					// the call to the user.
					Uri uri = Uri.parse("tel:" + phone);
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(it);
				}
			});
		}
		btn_cancel = (Button) signView.findViewById(R.id.btn_cancel);
		// 取消签到监听事件,隐藏签到窗口
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoft();
				// signDialog is set here, because these buttons live in signView, which is shown
				// only through the dialog created in onCreateDialog.
				signDialog.dismiss();
			}
		});
		dosigntxt.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (!LoginBusiness.isLogin()) {
					Dialog();
				} else {
					// The first call builds the dialog through onCreateDialog, and later calls
					// show the same managed dialog again.
					showDialog(AFRIEND_DIALOG_ID);
				}
			}
		});
		infortxt.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (!LoginBusiness.isLogin()) {
					Dialog();
				} else {
					Intent inte = new Intent(BaseInformationActivity.this,
							ReleInforActivity.class);
					Bundle bnd = new Bundle();
					bnd.putString("headImgUrl", headImgUrl);
					// The whole bean goes to ReleInforActivity as a Serializable, next to the head
					// image key.
					bnd.putSerializable("inforBean", inforBean);
					inte.putExtras(bnd);
					startActivity(inte);
				}
			}
		});
		// 收藏
		collecttxt.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (!LoginBusiness.isLogin()) {
					Dialog();// 提示登陆
				} else {
					// 收藏热点
					progressDialog = new ProgressDialog(baseContext) {
						@Override
						public void onStop() {
							if (dealThread != null) {
								dealThread.interrupt();
							}
						};
					};
					progressDialog.setIndeterminate(false);
					progressDialog.setMessage(getString(R.string.reg_wait));
					progressDialog.setCancelable(true);
					progressDialog.show();
					runnable = new Runnable() {
						public void run() {
							NewNetHttpPost netPost = new NewNetHttpPost();
							netPost.setUrl(collectHotspotUrl);
							netPost.addNameValuePair(ConstCls.USERCODE,
									LoginBusiness.getUserCode());
							netPost.addNameValuePair("pguid",
									inforBean.getInforId());
							netPost.addNameValuePair("address",
									inforBean.getwAddress());
							netPost.addNameValuePair("name",
									inforBean.getInforName());
							netPost.addNameValuePair("type",
									inforBean.getPoiType());
							netPost.addNameValuePair("newtype",
									inforBean.getPoiTypeName());
							netPost.addNameValuePair("cityCode",
									inforBean.getCityCode());
							netPost.addNameValuePair("x",
									inforBean.getLongitude());
							netPost.addNameValuePair("y",
									inforBean.getLatitude());
							netPost.addNameValuePair("tel", inforBean.getTel());
							netPost.addNameValuePair("url",
									inforBean.getPoiUrl());
							String response = netPost.doRequest(filesDir,
									"/jwyzone/dataFiles/lbs", "cHotspot.data",
									false);
							// Only an exact "1" counts as success; any other response, including
							// null, sends -22.
							if ("1".equals(response)) {
								sendMsg(22);
							} else {
								sendMsg(-22);
							}
						}
					};
					dealThread = new Thread(runnable);
					dealThread.start();
				}
			}
		});
		// 地图相片信息相片功能
		doSignBtn = (ImageView) findViewById(R.id.btn_hotspot_collect);
		inforBtn = (ImageView) findViewById(R.id.btn_infor_collect);
		mapBtn = (ImageView) findViewById(R.id.btn_map_collect);
		photoBtn = (ImageView) findViewById(R.id.btn_photo_collect);
		// Each tab clears the container, starts its child activity under its tag, adds that
		// activity's decor view and then highlights itself.
		doSignBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (!TAG1.equals(tmpTag)) {
					Intent inte = new Intent(BaseInformationActivity.this,
							SignListActivity.class);
					Bundle bnd = new Bundle();
					bnd.putString("pguid", inforBean.getInforId());
					bnd.putString("inforName", inforBean.getInforName());
					inte.putExtras(bnd);
					// Views are removed first so the container holds only one tab's view at a
					// time.
					container.removeAllViews();
					container.addView(getLocalActivityManager().startActivity(
							TAG1,
							inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView());
					// The selected tab gets the tab_2 background and its "_c" icon; the other
					// three get tab_4 and their plain icons.
					doSignBtn.setBackgroundResource(R.drawable.tab_2);
					inforBtn.setBackgroundResource(R.drawable.tab_4);
					photoBtn.setBackgroundResource(R.drawable.tab_4);
					mapBtn.setBackgroundResource(R.drawable.tab_4);
					doSignBtn.setImageResource(R.drawable.ico_i_sign_c);
					inforBtn.setImageResource(R.drawable.ico_i_infomation);
					photoBtn.setImageResource(R.drawable.ico_i_photo);
					mapBtn.setImageResource(R.drawable.ico_i_map);
					tmpTag = TAG1 + "1";
				}
			}
		});
		inforBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (!TAG2.equals(tmpTag)) {
					Intent inte = new Intent(BaseInformationActivity.this,
							InforActivity.class);
					Bundle bnd = new Bundle();
					bnd.putString("pguid", inforBean.getInforId());
					inte.putExtras(bnd);
					container.removeAllViews();
					// Resets any scroll offset left by the previous tab before the new view is
					// added.
					container.scrollTo(0, 0);
					container.addView(getLocalActivityManager().startActivity(
							TAG2,
							inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView());

					doSignBtn.setBackgroundResource(R.drawable.tab_4);
					inforBtn.setBackgroundResource(R.drawable.tab_2);
					photoBtn.setBackgroundResource(R.drawable.tab_4);
					mapBtn.setBackgroundResource(R.drawable.tab_4);
					doSignBtn.setImageResource(R.drawable.ico_i_sign);
					inforBtn.setImageResource(R.drawable.ico_i_infomation_c);
					photoBtn.setImageResource(R.drawable.ico_i_photo);
					mapBtn.setImageResource(R.drawable.ico_i_map);
					tmpTag = TAG2 + "1";
				}
			}
		});
		mapBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (!TAG3.equals(tmpTag)) {
					// The map receives both the place's coordinates and the user's own coordinates
					// from the extras.
					Intent icc = new Intent(BaseInformationActivity.this,
							MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					icc.putExtra("latitude", inforBean.getLatitude());
					icc.putExtra("longitude", inforBean.getLongitude());
					icc.putExtra("MyLongitude", myLongitude);
					icc.putExtra("MyLatitude", myLatitude);
					container.removeAllViews();
					container.scrollTo(0, 0);
					container.addView(getLocalActivityManager().startActivity(
							TAG3, icc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView());

					doSignBtn.setBackgroundResource(R.drawable.tab_4);
					inforBtn.setBackgroundResource(R.drawable.tab_4);
					photoBtn.setBackgroundResource(R.drawable.tab_4);
					mapBtn.setBackgroundResource(R.drawable.tab_2);
					doSignBtn.setImageResource(R.drawable.ico_i_sign);
					inforBtn.setImageResource(R.drawable.ico_i_infomation);
					photoBtn.setImageResource(R.drawable.ico_i_photo);
					mapBtn.setImageResource(R.drawable.ico_i_map_c);
					tmpTag = TAG3 + "1";
				}
			}
		});
		photoBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (!TAG4.equals(tmpTag)) {
					// The photo tab does not open when there is no bean or no latitude, and the
					// tab highlight stays as it was.
					if (inforBean == null
							|| (inforBean.getLatitude() == null || ""
									.equals(inforBean.getLatitude()))) {
						return;
					}
					Intent inte = new Intent(BaseInformationActivity.this,
							PhotoActivity.class);
					Bundle bnd = new Bundle();
					bnd.putString("pguid", inforBean.getInforId());
					inte.putExtras(bnd);
					container.removeAllViews();
					container.scrollTo(0, 0);
					container.addView(getLocalActivityManager().startActivity(
							TAG4,
							inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView());
					doSignBtn.setBackgroundResource(R.drawable.tab_4);
					inforBtn.setBackgroundResource(R.drawable.tab_4);
					photoBtn.setBackgroundResource(R.drawable.tab_2);
					mapBtn.setBackgroundResource(R.drawable.tab_4);
					doSignBtn.setImageResource(R.drawable.ico_i_sign);
					inforBtn.setImageResource(R.drawable.ico_i_infomation);
					photoBtn.setImageResource(R.drawable.ico_i_photo_c);
					mapBtn.setImageResource(R.drawable.ico_i_map);
					tmpTag = TAG4 + "1";
				}
			}
		});
		// 如果signHistory=="signHistory"需要设为不可点击状态
		if ("signHistory".equals(signHistory)) {
			// Runs before the default tab opens; it hides the sign, info, collect, SMS and dial
			// texts, leaving only the tabs.
			disable();
		}
		// 默认显示签到
		doSignBtn.performClick();
	}

	/**
	 * 赋值到 签到记录对象中
	 * 
	 * @param info
	 */
	private void notifyChange(Information info) {
		// Returns without change when the singleton or its list is null.
		DoSignObservable doSign = DoSignObservable.getInstance();
		if (doSign == null || doSign.getDataList() == null) {
			return;
		}
		ArrayList<Object> obj = doSign.getDataList();
		if (info != null) {
			try {
				// Inserting at index 0 keeps the newest sign first; any exception here is
				// swallowed, so the sign result is still reported.
				obj.add(0, info);
				doSign.setDataList(obj);
				doSign.setChanged();
			} catch (Exception ex) {
			}
		}
	}

	// 赋值
	private void voluation() {
		if (inforBean != null) {
			infoNametxt.setText(inforBean.getInforName());
			addresstxt.setText(inforBean.getwAddress());
			// "3" shows star3 and values "1" to "5" map the same way; any other non-null value
			// such as "0" or "7" shows star0, and null leaves the image unchanged.
			if (inforBean.getReviewClass() != null) {
				if (inforBean.getReviewClass().equals("1")) {
					reviewgradeImg.setImageResource(R.drawable.star1);
				} else if (inforBean.getReviewClass().equals("2")) {
					reviewgradeImg.setImageResource(R.drawable.star2);
				} else if (inforBean.getReviewClass().equals("3")) {
					reviewgradeImg.setImageResource(R.drawable.star3);
				} else if (inforBean.getReviewClass().equals("4")) {
					reviewgradeImg.setImageResource(R.drawable.star4);
				} else if (inforBean.getReviewClass().equals("5")) {
					reviewgradeImg.setImageResource(R.drawable.star5);
				} else {
					reviewgradeImg.setImageResource(R.drawable.star0);
				}
			}
			// An empty headImgUrl leaves the header image as it is; otherwise a matching POI icon
			// is used, or the default bitmap when none matches.
			if (!"".equals(headImgUrl)) {
				int img = getImgResource(headImgUrl);
				if (img != -1) {
					headImg.setImageResource(img);
				} else {
					headImg.setImageBitmap(mDefaultIcon);
				}
			}
		}

	}

	/**
	 * Builds the sign dialog around the shared signView and keeps it in signDialog so the button
	 * listeners can dismiss it; other ids return null.
	 */
	protected Dialog onCreateDialog(int dId) {
		Dialog dg = null;
		switch (dId) {
		case AFRIEND_DIALOG_ID:
			signDialog = new AlertDialog.Builder(baseContext)
					.setIcon(R.drawable.right).setTitle(R.string.dosign)
					.setView(signView).create();
			dg = signDialog;
			break;
		default:
			break;
		}
		return dg;
	}

	/**
	 * Hides the action texts for entries opened from the sign history.
	 */
	private void disable() {
		dorecomment.setVisibility(View.GONE);
		dophone.setVisibility(View.GONE);
		dosigntxt.setVisibility(View.GONE);
		infortxt.setVisibility(View.GONE);
		collecttxt.setVisibility(View.GONE);
	}

	// 判断返回图片id
	private int getImgResource(String type) {
		// -1 means no icon was found, and voluation then uses the default bitmap.
		int resource = -1;
		if (type == null || "".equals(type)) {
			return resource;
		}
		// Starts at 1, so POITYPE[0] is never matched; the first matching prefix wins, and index i
		// maps to ICON_ARR[i - 1], so a match at index 2 returns ICON_ARR[1] when 2 is less than
		// ICON_ARR.length and -1 otherwise.
		for (int i = 1; i < POIConstCls.POITYPE.length; i++) {
			if (type.startsWith(POIConstCls.POITYPE[i])) {
				if (i < POIConstCls.ICON_ARR.length) {
					resource = POIConstCls.ICON_ARR[i - 1];
				}
				break;
			}
		}
		return resource;
	}

	// 提示未登录信息
	public void Dialog() {
		// Every login-gated action shows this prompt when no user is logged in.
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.hintinfo)
				.setTitle(R.string.loginTest)
				.setMessage(getString(R.string.loginTip))
				.setPositiveButton(R.string.dialog_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent logIntent = new Intent(
										BaseInformationActivity.this,
										LoginActivity.class);
								// Starts LoginActivity with request code 11; the negative button
								// only closes the prompt.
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

	protected void createHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Messages are dropped when the current thread is interrupted.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					// 收藏成功
					case 22:
						// 22 and -22 are the collect results; each closes the progress dialog
						// before its toast.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(BaseInformationActivity.this,
								getString(R.string.collectSucceed), 200).show();
						break;
					// 收藏失败
					case -22:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(BaseInformationActivity.this,
								getString(R.string.collectfail), 200).show();
						break;
					// 签到成功
					case 1:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (signDialog != null) {
							signDialog.dismiss();
						}
						// The success toast appends the count returned by the server, e.g. the
						// registSuccess text followed by 12.
						Toast.makeText(BaseInformationActivity.this,
								getString(R.string.registSuccess) + num, 200)
								.show();
						break;
					// 签到失败
					case 0:
						// Both dialogs are dismissed on failure as well, so neither stays open
						// whatever the result.
						if (signDialog != null) {
							signDialog.dismiss();
						}
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(BaseInformationActivity.this,
								getString(R.string.registFail), 200).show();
						break;
					default:
						break;
					}
				}
			};
		};
	}

	@Override
	protected void onDestroy() {
		// Drops the references to the default bitmap and the place bean before the base class
		// tears down.
		mDefaultIcon = null;
		inforBean = null;
		super.onDestroy();
	}
}
