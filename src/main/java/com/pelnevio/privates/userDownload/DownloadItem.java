/*
 * Shows the detail page of one downloaded app and lets the user install or delete its saved
 * package file. onCreate reads softId, areaCode, pgName and uri from the intent extras. A
 * background thread then posts softId and the user code to the detail URL, and parsetString turns
 * the reply into an Appandgamemeans bean. Results reach the UI only through handler messages: 22
 * fills the views through voluation, and voluation sends 11 when the icon is still missing.
 * Message 11 runs LoadThread on the shared pool to fetch the images, then runs voluation again on
 * the UI thread.
 */
package com.pelnevio.privates.userDownload;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.database.DownappDataHelperDB;
import com.pelnevio.zone.datamodel.Appandgamemeans;
import com.pelnevio.zone.datamodel.Person;
import com.pelnevio.zone.datamodel.UserReview;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 功能描述：下载应用的详情页面
 */
public class DownloadItem extends NewBaseActivity {
	// 软件描述图标
	private ImageView gameViewImg;
	// 游戏软件名字
	private TextView gameNametxt;
	// 游戏软件作者
	private TextView gameAutotxt;
	// 游戏软件收费金额
	private TextView gameFreetxt;
	// 游戏软件评价系统
	private ImageView gameClassImage;
	// 游戏软件星级
	private Bitmap startImage;
	// 显示 已有多少人下载
	private TextView gameNumtxt;
	// 对游戏软件的描述
	private TextView gameDescritxt;
	// 游戏软件的版本描述
	private TextView gameBSorVersiontxt;
	// 开发商对游戏软件的描述
	private TextView gameDeveloperRemark;

	// 返回按钮
	private Button imageBackBtn;
	/**
	 * Written by the request thread in parsetString and read by voluation on the UI thread; it
	 * stays null until a reply with at least 14 fields is parsed.
	 */
	private Appandgamemeans gamebean = null;
	private String getConUrl = "";
	// 评论列表
	private ArrayList<UserReview> reviewlist = new ArrayList<UserReview>();
	private String result = "";
	private Bitmap mDefaultIcon = null;
	private File load_file = null; // 获取安装apk的文件
	private File filedir = null;

	private String softId = "";
	private String areaCode = "";
	private String pgName = "";
	/**
	 * Local path of the saved package, taken from the extras; both install and delete act only
	 * when it is non-empty.
	 */
	private String uri = "";
	/**
	 * Holds the outcome of the last delete; the install button resets it to false.
	 */
	private Boolean f = false;
	private Button installBtn;
	private Button deleteBtn;

	private TextView tv = null;
	private ImageView imgView = null;
	private ImageView cutFirstImg;
	private ImageView cutSecondImg;
	private TextView appSizetxt = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		createHandle();
		setContentView(R.layout.dodownload_item);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_private_layout);

		tv = (TextView) findViewById(R.id.priavte_name_txt);
		imgView = (ImageView) findViewById(R.id.dophoto);
		imgView.setImageResource(R.drawable.ico_title_return);
		imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		Intent intent = getIntent();

		if (intent != null) {
			Bundle bud = intent.getExtras();
			if (bud != null) {
				// softId, areaCode and pgName must be present in the extras, since toString is
				// called on each; uri is read without toString and may stay null.
				softId = bud.getString("softId").toString();
				areaCode = bud.getString("areaCode").toString();
				pgName = bud.getString("pgName").toString();
				uri = bud.getString("uri");
			}
		}

		// Only these three area codes change the title text; any other code leaves the title from
		// the layout.
		if (areaCode.equals("XZZQ02")) {
			tv.setText(getString(R.string.dlArea));
		} else if (areaCode.equals("XZZQ03")) {
			tv.setText(getString(R.string.catAreatitle));
		} else if (areaCode.equals("XZZQ04")) {
			tv.setText(getString(R.string.yiyouAreatitle));
		}
		filedir = getFilesDir();

		gameViewImg = (ImageView) this.findViewById(R.id.gameimage);
		cutFirstImg = (ImageView) this.findViewById(R.id.cutFirstImg);
		cutSecondImg = (ImageView) this.findViewById(R.id.cutSecondImg);
		gameNametxt = (TextView) this.findViewById(R.id.gamenametxt);
		gameFreetxt = (TextView) this.findViewById(R.id.gameFreetxt);
		gameAutotxt = (TextView) this.findViewById(R.id.gameautotxt);
		gameClassImage = (ImageView) this.findViewById(R.id.gameclassImage);
		gameNumtxt = (TextView) this.findViewById(R.id.game_txt_bywaynum);
		gameDescritxt = (TextView) this.findViewById(R.id.game_txt_describe);
		gameBSorVersiontxt = (TextView) this
				.findViewById(R.id.game_txt_VersionandSB);
		gameDeveloperRemark = (TextView) this
				.findViewById(R.id.game_txt_author);

		appSizetxt = (TextView) this.findViewById(R.id.appSize_txt);

		baseContext = DownloadItem.this;

		// Fallback icon that loadBitmap stores in the bean when the icon URL yields no bitmap.
		mDefaultIcon = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.synchronized_assist);

		if (reviewlist != null) {
			reviewlist.clear();
		}
		getConUrl = this.getString(R.string.areaDetailUrl);
		installBtn = ((Button) findViewById(R.id.game_btn_install));
		installBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Install needs a logged-in user; otherwise the login prompt is shown and nothing
				// is installed.
				Person pp = LoginBusiness.getUser();
				if (pp != null && LoginBusiness.isLogin()) {
					// 安装的路径是由 下载的时候 记录数据存的路径
					if (!"".equals(uri) && uri != null) {
						load_file = new File(uri);
						f = false;
						// 文件存在则直接安装
						if (load_file.exists()) {
							startInstall(load_file);
						}
					}
				} else
					Dialog();
			};
		});

		deleteBtn = ((Button) findViewById(R.id.game_btn_delete));
		deleteBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (uri != null && !"".equals(uri)) {
					File file = new File(uri);
					if (file.exists()) {
						f = file.delete();
						// A successful delete removes the status "1" row for this softId and user,
						// shows the success notice and closes the page; a failed delete only shows
						// the failure notice and keeps the page open.
						if (f) {
							if (softId != null && !"".equals(softId)) {
								DownappDataHelperDB dbbean = new DownappDataHelperDB(
										DownloadItem.this);
								// close is called in both the normal and the exception path, so
								// the database is released even when the row delete throws.
								try {
									dbbean.openWrite();
									dbbean.deleteBySoftIdandStatus(softId,
											LoginBusiness.getUserCode(), "1");
									dbbean.close();
								} catch (Exception e) {
									e.printStackTrace();
									dbbean.close();
								}
							}
							Toast.makeText(DownloadItem.this,
									getString(R.string.del_success),
									200).show();
							finish();
						} else {
							Toast.makeText(DownloadItem.this,
									getString(R.string.del_fail),
									200).show();
						}
					} else { // 文件路径错误
						// When the file is already gone, the database row is still removed and the
						// page reports success, the same as after a real delete.
						if (softId != null && !"".equals(softId)) {
							DownappDataHelperDB dbbean = new DownappDataHelperDB(
									DownloadItem.this);
							try {
								dbbean.openWrite();
								dbbean.deleteBySoftIdandStatus(softId,
										LoginBusiness.getUserCode(), "1");
								dbbean.close();
							} catch (Exception e) {
								e.printStackTrace();
								dbbean.close();
							}
						}
						Toast.makeText(DownloadItem.this,
								getString(R.string.del_success),
								200).show();
						finish();
					}
				}
			}
		});

		imageBackBtn = (Button) this.findViewById(R.id.game_btn_back);
		imageBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// The request starts whenever softId is non-null, which includes the empty default.
		if (softId != null) {
			// When the dialog stops, the request thread is interrupted; the dialog is cancelable,
			// so the user can end the wait.
			progressDialog = new ProgressDialog(DownloadItem.this) {
				@Override
				public void onStop() {
					if (dealThread != null)
						dealThread.interrupt();
				}
			};
			progressDialog.setIndeterminate(false);
			progressDialog.setMessage(getString(R.string.circleTip));
			progressDialog.setCancelable(true);
			progressDialog.show();

			runnable = new Runnable() {
				public void run() {
					// Runs off the UI thread: the post carries the user code and softId, and the
					// reply text goes straight to parsetString, which reports back only through
					// handler messages.
					NewNetHttpPost contactNet = new NewNetHttpPost();
					contactNet.addNameValuePair(ConstCls.USERCODE,
							LoginBusiness.getUserCode());
					contactNet.addNameValuePair("softId", softId);

					contactNet.setUrl(getConUrl);

					result = contactNet.doRequest(filedir, "/jwyzone/dataFiles"
							+ "/softdown", "detail.data", true);

					parsetString(result);

				}
			};
			dealThread = new Thread(runnable);
			dealThread.start();
		}

	}

	/**
	 * 函数功能说明 分割索取到的内容
	 * 
	 * @param str
	 * @返回类型：void
	 */
	private void parsetString(String str) {
		// Called with result itself, so the checks on the field and the split of str see the same
		// text. A null or "0" reply gives 44, and the listed error codes give 55.
		if (result != null && !result.equals("0")) {
			// 发生去服务器取数据的异常
			if ("-22".equals(result.trim()) || "-33".equals(result.trim())
					|| "-11".equals(result.trim())) {
				sendMsg(55);
			} else if (result.equals("-1"))// 整个程序出现异常-1
				sendMsg(55);
			else {// 游戏、应用原始数据返回
				// Only the first "<br>" record is used. Its fields are split on the separator and
				// must number at least 14, with indexes 0 to 13 mapped in order below. Fields 14
				// and 15 are the two picture URLs when present; with 15 fields only the first
				// picture URL is set.
				String[] record = str.split("<br>");
				if (record != null && record.length >= 1) {
					// 每个单个数据里面单独给数据赋值
					String[] property = (record[0]).split("--g85w-wls--");
					if (property != null && property.length >= 14) {
						gamebean = new Appandgamemeans();

						gamebean.setHeadImgUrl(property[0]);// 设置软件图标Url
						gamebean.setGameId(property[1]);// 设置软件部ID
						gamebean.setGameName(property[2]);// 游戏软件名字
						gamebean.setGameAuthor(property[3]);// 游戏软件作者
						gamebean.setGameFree(property[4]);// 游戏是否收费
						gamebean.setGameCostType(property[5]);// 游戏收费币种
						gamebean.setGameCostAmount(property[6]);// 收费的金总额
						gamebean.setGameClass(property[7]);// 游戏类别
						gamebean.setGameDescribe(property[8]);// 游戏功能描述
						gamebean.setGameNum(property[9]);// 下载该软件的人数
						gamebean.setGameVersion(property[10]);// 软件版本号
						gamebean.setGameSize(property[11]);// 软件大小
						gamebean.setDeveloperRemark(property[12]);// 游戏开发者描述
						gamebean.setAt_areaName(property[13]);// 专区名称
						if (property.length >= 15) {
							gamebean.setCutfirstImgUrl(property[14]);// 第一张广告图
						}
						if (property.length >= 16) {
							gamebean.setCutsecondImgUrl(property[15]);// 第二张广告图
						}
					}
					// 22 is sent even when the record has fewer than 14 fields; gamebean then
					// keeps its earlier value, and voluation ignores null.
					sendMsg(22);
				} else {// 获取的数据错误
					sendMsg(44);
				}
			}
		} else {
			sendMsg(44);
		}
	}

	/**
	 * 函数功能说明 安装文件
	 * 
	 * @param f
	 * @返回类型：void
	 */
	private void startInstall(File f) {
		try {
			// Opens the file with the package-archive MIME type so the system installer handles
			// it. finish follows startActivity inside the try, so the page closes only if an
			// activity accepts the intent.
			Intent apkintent = new Intent("android.intent.action.VIEW");
			Uri puri = Uri.fromFile(f);
			apkintent.setDataAndType(puri,
					"application/vnd.android.package-archive");
			startActivity(apkintent);

			finish();
		} catch (ActivityNotFoundException e) {
			Log.v("tag", "the wrong is " + e.getMessage());
		}
	}

	/**
	 * 函数功能说明:给数据赋值
	 * 
	 * @param bean
	 * @返回类型：void
	 */
	private void voluation(Appandgamemeans bean) {
		// Runs on the UI thread, first from message 22 and again through rui after the images
		// load, so each run must cope with a bean whose bitmaps are still null.
		if (bean != null) {
			if (bean.getGameName() != null || !bean.getGameName().trim().equals("")) {
				gameNametxt.setText(bean.getGameName());
			}
			if (bean.getGameAuthor() != null
					|| !bean.getGameAuthor().trim().equals("")) {
				gameAutotxt.setText(bean.getGameAuthor());
			}
			if (bean.getGameFree() != null
					|| !bean.getGameFree().trim().equals("")) {
				// 免费或金额为0时显示免费
				if ("IsFree".equals(bean.getGameFree())
						|| bean.getGameCostAmount().equals("0")) {
					gameFreetxt.setText(getString(R.string.free));
				} else {
					gameFreetxt.setText(bean.getGameCostType()
							+ bean.getGameCostAmount());
				}
			}
			if (bean.getGameClass() != null
					|| !bean.getGameClass().trim().equals("")) {
				// Ratings "0" to "5" pick the matching star picture; any other value keeps the
				// previous startImage, which is null on the first run.
				String gameClass = bean.getGameClass();
				if (gameClass.equals("1"))
					startImage = BitmapFactory.decodeResource(this.getResources(),
							R.drawable.star1);
				if (gameClass.equals("2"))
					startImage = BitmapFactory.decodeResource(this.getResources(),
							R.drawable.star2);
				if (gameClass.equals("3"))
					startImage = BitmapFactory.decodeResource(this.getResources(),
							R.drawable.star3);
				if (gameClass.equals("4"))
					startImage = BitmapFactory.decodeResource(this.getResources(),
							R.drawable.star4);
				if (gameClass.equals("5"))
					startImage = BitmapFactory.decodeResource(this.getResources(),
							R.drawable.star5);
				if (gameClass.equals("0")) {
					startImage = BitmapFactory.decodeResource(this.getResources(),
							R.drawable.star0);
				}
				gameClassImage.setImageBitmap(startImage);
			}
			if (bean.getGameNum() != null || !bean.getGameNum().trim().equals("")) {
				gameNumtxt.setText(getString(R.string.downloadNum) + bean.getGameNum());
			}

			if (bean.getGameDescribe() != null
					|| !bean.getGameDescribe().trim().equals("")) {
				gameDescritxt.setText("	" + bean.getGameDescribe());
			}
			if (bean.getGameVersion() == null || "".equals(bean.getGameVersion())) {
				gameBSorVersiontxt.setVisibility(View.GONE);
			} else {
				gameBSorVersiontxt.setText("	" + getString(R.string.version)
						+ bean.getGameVersion());
			}
			if (bean.getGameSize() == null || "".equals(bean.getGameSize())) {

			} else {
				// The size string is divided by 1024 and rounded to one decimal. For example,
				// "1500" gives 1.4648; times 10 is 14.648, which rounds to 15 and is shown as
				// 1.5KB. A non-numeric size makes parseDouble throw NumberFormatException.
				double size = Double.parseDouble(bean.getGameSize())/1024.0	;
				size = Math.round(size*10)/10.0;
				appSizetxt.setText("	" + getString(R.string.appSize)+ size+"KB");
			}

			if (bean.getDeveloperRemark() != null
					|| !bean.getDeveloperRemark().trim().equals("")) {
				gameDeveloperRemark
						.setText("	" + bean.getDeveloperRemark());
			}
			if (bean.getHeadImgUrl() != null || !bean.getHeadImgUrl().equals("")) {
				// Requests the image load only while the icon is missing and no earlier load has
				// failed. After loadBitmap, either the icon is set (the default when the download
				// gave null) or err is "1", so the second voluation asks for no further load.
				if (bean.getBitmap() == null && !"1".equals(bean.getErr())) {
					sendMsg(11);
				}
			}
			if (bean.getFirstBitmap() != null) {
				cutFirstImg.setImageBitmap(bean.getFirstBitmap());
				cutFirstImg.setVisibility(View.VISIBLE);
			} else {
				cutFirstImg.setVisibility(View.GONE);
			}

			if (bean.getSecondBitmap() != null) {
				cutSecondImg.setImageBitmap(bean.getSecondBitmap());
				cutSecondImg.setVisibility(View.VISIBLE);
			} else {
				cutSecondImg.setVisibility(View.GONE);
			}

			// The default drawable stands in until the icon arrives.
			if (bean.getBitmap() != null) {
				gameViewImg.setImageBitmap(bean.getBitmap());
			} else {
				gameViewImg.setImageResource(R.drawable.soft_default);
			}
		}
	}

	/**
	 * 下载软件图标和两张广告图并保存到对象中
	 * 
	 * @param ag
	 *            软件信息
	 */
	private void loadBitmap(Appandgamemeans ag) {
		// Loads the icon, then the first picture, then the second, each only while the previous
		// step is not marked failed with "1". An IOException on the icon sets err and skips both
		// pictures.
		if (!ag.getErr().equals("1")) {
			String urlStr = ag.getHeadImgUrl();
			Bitmap bitmap;
			try {
				bitmap = loadBitmap(urlStr);
				if (bitmap != null)
					ag.setBitmap(bitmap);
				else
					ag.setBitmap(mDefaultIcon);
				// ag is the gamebean passed in by LoadThread, so this reassigns the same object.
				gamebean = ag;
			} catch (IOException e) {
				ag.setErr("1");
			}
			if (!ag.getErr1().equals("1")) {
				try {
					urlStr = ag.getCutfirstImgUrl();
					if (urlStr != null && !"".equals(urlStr)) {
						bitmap = loadBitmap(urlStr);
						ag.setFirstBitmap(bitmap);
					} else {
						// An empty first URL sets err1, which also skips the second picture.
						ag.setErr1("1");
					}
				} catch (IOException e) {
					ag.setErr1("1");
				}
				if (!ag.getErr2().equals("1")) {
					try {
						urlStr = ag.getCutsecondImgUrl();
						if (urlStr != null && !"".equals(urlStr)) {
							bitmap = loadBitmap(urlStr);
							ag.setSecondBitmap(bitmap);
						} else {
							ag.setErr1("1");
						}
					} catch (IOException e) {
						ag.setErr1("1");
					}
				}
			}
		}

	}

	/**
	 * Posted to the UI thread once images are loaded; onDestroy sets it to null, and LoadThread
	 * checks for null before posting.
	 */
	private Runnable rui = new Runnable() {
		public void run() {
			voluation(gamebean);
		}
	};

	/**
	 * Image downloads run on the shared pool in DownConstantCls rather than on a thread of their
	 * own.
	 */
	private void loading() {
		LoadThread downloadThread = new LoadThread();
		DownConstantCls.THREADPOOL.execute(downloadThread);
	}

	/**
	 * Handed to the pool as a Runnable; only its run method is used.
	 */
	class LoadThread extends Thread {

		@Override
		public void run() {
			boolean flag = false;
			if (gamebean != null) {
				// Loads only when the icon is still missing, and posts rui only if a load actually
				// ran.
				if (gamebean.getBitmap() == null) {
					loadBitmap(gamebean);
					flag = true;
				}
			}

			if (flag && rui != null)
				runOnUiThread(rui);
			loader = null;
		}
	}

	// 处理业务逻辑
	@Override
	protected void createHandle() {

		// All UI work from the request and image threads arrives here by message code. 11 starts
		// image loading and 22 fills the page; 33 and 55 show the data and network notices, while
		// 44 only closes the progress dialog.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Runs on the thread that created the handler, so this checks that thread's
				// interrupt flag, not the request thread's.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 11:
						if (progressDialog != null)
							progressDialog.dismiss();
						loading();
						break;
					case 22:
						if (progressDialog != null)
							progressDialog.dismiss();
						voluation(gamebean);
						break;
					case 33:
						if (progressDialog != null)
							progressDialog.dismiss();
						;// 数据异常
						Toast.makeText(baseContext,
								getString(R.string.dataAnomalies),
								200).show();
						break;
					case 44:
						if (progressDialog != null)
							progressDialog.dismiss();
						break;
					case 55:
						if (progressDialog != null)
							progressDialog.dismiss();
						;// 网络连接异常
						Toast.makeText(DownloadItem.this,
								getString(R.string.netAnomalies),
								200).show();
						break;
					default:
						break;
					}
				}
			}
		};
	}

	/**
	 * 登录提示框
	 */
	public void Dialog() {
		// 创建一个AleatDialog对象
		new AlertDialog.Builder(this)
				// 图标
				.setIcon(R.drawable.hintinfo)
				// 标题
				.setTitle(getString(R.string.loginTest))
				// 提示内容
				.setMessage(getString(R.string.loginTip))
				// 设置肯定方向的按钮
				.setPositiveButton(getString(R.string.dialog_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent logIntent = new Intent(baseContext,
										LoginActivity.class);
								// Opens the login page with request code 11.
								startActivityForResult(logIntent, 11);
							}
						})
				// 设置消极方向的按钮
				.setNegativeButton(getString(R.string.dialog_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();

	}

	@Override
	protected void onDestroy() {
		// Drops pending messages so no handler case touches the views or gamebean after the page
		// is gone; references are then cleared before the base class cleanup.
		if (handler != null) {
			handler.removeMessages(11);
			handler.removeMessages(22);
			handler.removeMessages(33);
			handler.removeMessages(44);
			handler.removeMessages(55);
		}
		rui = null;
		reviewlist = null;
		gamebean = null;
		result = "";
		holder = null;
		mDefaultIcon = null;
		super.onDestroy();
	}

}
