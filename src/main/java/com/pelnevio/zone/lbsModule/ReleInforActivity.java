/*
 * Lets a signed-in user post a short text message about a place, optionally with one photo taken
 * by the camera or picked from the gallery. onCreate reads the place and icon key from the
 * launching intent, fills the header and wires the buttons. Picking a photo goes out through
 * starForSelf and comes back in onActivityResult, which stores a compressed preview in bitmap and
 * the compressed file's bytes in mContent. Sending runs postString or postPicture on a worker
 * thread, depending on whether mContent is null. Each reports 1, 0 or -1 through sendMsg to the
 * handler built in createHandle, which closes the progress dialog, shows a toast and finishes on
 * success.
 */
package com.pelnevio.zone.lbsModule;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.Information;
import com.pelnevio.zone.network.HttpFileUpload;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReleInforActivity extends NewBaseActivity {

	private ImageView btnLocal, btnCamera, btnDelete;// 本地、拍照、删除
	/**
	 * The values stored in flag; starForSelf compares against them to decide which picker to
	 * launch.
	 */
	private final String SELECT_LOCAL = "Local", TAKEN_PIC = "Take";
	/**
	 * Request codes that onActivityResult switches on to tell a gallery pick from a camera
	 * capture.
	 */
	private final int REQ_FETCH_LOCAL = 1032, REQ_TAKE_PIC = 1033;
	private EditText doSign_Content_edit;
	private TextView reset_btn = null, confirm_btn = null;// button
	private ImageView headImg = null;// 头像
	private TextView inforTitletxt = null;
	private TextView addressTxt = null;
	/**
	 * Compressed image bytes to upload. Null means a text-only post; the send button, the delete
	 * button and both picker results read or reset it.
	 */
	private byte[] mContent;
	/**
	 * Holds the camera output path between starForSelf and the REQ_TAKE_PIC result, so it must not
	 * be changed while a capture is pending.
	 */
	private String strImgPath = "";// 图片路径

	private TextView lenView = null;// 剩余字数
	private String releInforUrl = "";// 发信息url
	private String flag = "";

	private ImageView imgView = null, bigImage = null;
	protected MyImageLoader loader;
	/**
	 * Decoded preview of the chosen image. It is recycled before each replacement, on delete and
	 * in onDestroy.
	 */
	private Bitmap bitmap = null;

	private String headImgUrl = null;
	private Information inforBean = null;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The custom title feature must be requested before setContentView, and setFeatureInt must
		// be called after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		baseContext = this;
		setContentView(R.layout.releinfor);
		createHandle();// 消息处理机制

		// 公共的标题
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
		imgView = (ImageView) findViewById(R.id.img_return);
		imgView.setVisibility(View.VISIBLE);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lenView = (TextView) findViewById(R.id.contenttxt);
		releInforUrl = getString(R.string.releInforUrl);
		doSign_Content_edit = (EditText) findViewById(R.id.edit_content);
		doSign_Content_edit.addTextChangedListener(txtWatcher);
		headImg = (ImageView) findViewById(R.id.headImg);
		bigImage = (ImageView) findViewById(R.id.img_photo);
		inforTitletxt = (TextView) findViewById(R.id.inforNametxt);
		addressTxt = (TextView) findViewById(R.id.addresstxt);
		Intent intent = getIntent();
		// Extras are optional; without them inforBean and headImgUrl stay null and setValue shows
		// only the default icon.
		if (intent != null) {
			Bundle bnd = intent.getExtras();
			if (bnd != null) {
				headImgUrl = bnd.getString("headImgUrl");
				inforBean = (Information) bnd.getSerializable("inforBean");
			}
		}
		setValue();

		reset_btn = (TextView) findViewById(R.id.btn_clear);
		reset_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清空输入
				doSign_Content_edit.setText("");
				// 取消进度条
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
		// 确定
		confirm_btn = (TextView) findViewById(R.id.btn_send);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With no logged-in user code the tap is ignored silently, with no message shown.
				if (LoginBusiness.getUserCode() == null || LoginBusiness.getUserCode().equals("")) {
					return;
				}

				// A post needs text or an image; empty text is accepted when a photo is attached.
				if (mContent == null && "".equals(doSign_Content_edit.getText().toString())) {
					Toast.makeText(baseContext, getString(R.string.contentIsnull), 200).show();
					return;
				}

				// Disabled to block repeat sends; only the handler enables it again.
				confirm_btn.setEnabled(false);
				// 进度条
				progressDialog = new ProgressDialog(baseContext) {
					// 进度条关闭时中断线程
					@Override
					public void onStop() {
						// Closing the dialog, for example by cancelling it (it is cancelable),
						// interrupts the worker thread.
						if (dealThread != null) {
							dealThread.interrupt();
						}
					}
				};
				progressDialog.setIndeterminate(false);
				progressDialog.setMessage(getString(R.string.reg_wait));
				progressDialog.setCancelable(true);
				progressDialog.show();

				runnable = new Runnable() {
					@Override
					public void run() {
						// Whether mContent is null is checked on the worker thread at run time,
						// not at the moment of the tap.
						if (mContent == null) {
							postString();
						} else {
							postPicture();// 拍摄的照片或本地选取的照片
						}
					}
				};
				dealThread = new Thread(runnable);
				dealThread.start();

				hideSoft();
			}
		});

		// 本地
		btnLocal = (ImageView) findViewById(R.id.btn_local);
		btnLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoft();
				// The flag must be set before starForSelf, which branches on it.
				flag = SELECT_LOCAL;
				starForSelf();
			}
		});

		// 照相机
		btnCamera = (ImageView) findViewById(R.id.btn_camera);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoft();
				flag = TAKEN_PIC;
				starForSelf();
			}
		});

		// 删除
		btnDelete = (ImageView) findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoft();
				flag = "";
				// Clearing mContent makes the next send a text-only post.
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				mContent = null;
				bigImage.setImageBitmap(null);
				btnDelete.setVisibility(View.INVISIBLE);
			}
		});

		bigImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoft();
			}
		});

	}

	/**
	 * 实际数据显示
	 */
	private void setValue() {
		// getImgResource returns -1 for a null, empty or unmatched key, so each of those cases
		// falls back to the default icon.
		if (headImgUrl != null) {
			int img = getImgResource(headImgUrl);
			if (img != -1) {
				headImg.setImageResource(img);
			} else {
				headImg.setImageResource(R.drawable.ico_default_flag);
			}
		} else {
			headImg.setImageResource(R.drawable.ico_default_flag);
		}

		if (inforBean != null) {
			if (inforBean.getInforName() != null && !inforBean.getInforName().equals("")) {
				inforTitletxt.setText(inforBean.getInforName());//名字
			}
			if (inforBean.getwAddress() != null && !inforBean.getwAddress().equals("")) {
				addressTxt.setText(inforBean.getwAddress());//地址
			}
		}
	}

	/**
	 * 发信
	 */
	private void postString() {
		// Runs on the worker thread and reports back only through sendMsg. A numeric response
		// above zero counts as success: "15" sends 1, while "0" or non-numeric text sends 0.
		NewNetHttpPost netPost = new NewNetHttpPost();
		netPost.setUrl(releInforUrl);
		String comm = doSign_Content_edit.getText().toString();
		netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
		netPost.addNameValuePair("pguid", inforBean.getInforId());
		netPost.addNameValuePair("infoContent", comm);
		netPost.addNameValuePair("address", inforBean.getwAddress());
		netPost.addNameValuePair("name", inforBean.getInforName());
		netPost.addNameValuePair("type", inforBean.getPoiType());
		netPost.addNameValuePair("newtype", inforBean.getPoiTypeName());
		netPost.addNameValuePair("cityCode", inforBean.getCityCode());
		netPost.addNameValuePair("x", inforBean.getLongitude());
		netPost.addNameValuePair("y", inforBean.getLatitude());
		netPost.addNameValuePair("tel", inforBean.getTel());
		netPost.addNameValuePair("url", inforBean.getPoiUrl());

		String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/", "temp.data", false);
		try {
			int aa = Integer.parseInt(response);
			if (aa > 0) {
				sendMsg(1);
			} else {
				sendMsg(0);
			}
		} catch (Exception e) {
			sendMsg(0);
		}
	}

	/**
	 * 发图片信息
	 */
	private void postPicture() {
		HttpFileUpload netPost = new HttpFileUpload(releInforUrl);

		// 图片信息
		netPost.addParam(ConstCls.USERCODE, LoginBusiness.getUserCode());
		String comm = doSign_Content_edit.getText().toString();
		netPost.addParam("infoContent", comm);
		netPost.addParam("pguid", inforBean.getInforId());
		netPost.addParam("address", inforBean.getwAddress());
		netPost.addParam("name", inforBean.getInforName());
		netPost.addParam("type", inforBean.getPoiType());
		netPost.addParam("newtype", inforBean.getPoiTypeName());
		netPost.addParam("cityCode", inforBean.getCityCode());
		netPost.addParam("x", inforBean.getLongitude());
		netPost.addParam("y", inforBean.getLatitude());
		netPost.addParam("tel", inforBean.getTel());
		netPost.addParam("url", inforBean.getPoiUrl());

		netPost.setFileName("mobileInfoPhoto.jpg");
		try {
			String response = "";
			// Images over 200 KB (204800 bytes) go through the bitmap overload together with the
			// byte length. For example, 300000 bytes takes that branch and 150000 bytes sends the
			// raw bytes.
			if (mContent != null && mContent.length > 200 * 1024) {
				response = netPost.uploadPicture(bitmap, mContent.length);
			} else {
				response = netPost.uploadPicture(mContent);
			}
			// "-1" maps to -1 and "0" maps to 0. Any other reply has the boundary marker stripped
			// and is parsed as an id, where a positive id means success. IOException gives -1, and
			// any other failure, such as a parse error, gives 0.
			if ("-1".equals(response)) {
				sendMsg(-1);
			} else if ("0".equals(response)) {
				sendMsg(0);
			} else {
				response = response.replace("----------7d4a6d158c9--", "");
				int inforId = Integer.parseInt(response);
				if (inforId > 0) {
					sendMsg(1);
				} else {
					sendMsg(0);
				}
			}
		} catch (IOException e) {
			sendMsg(-1);
		} catch (Exception e) {
			sendMsg(0);
		}
	}

	/**
	 * 根据类型获取图标
	 */
	private int getImgResource(String type) {
		if (type == null || "".equals(type)) {
			return -1;
		}
		// The search starts at index 1 and maps POITYPE[i] to ICON_ARR[i - 1], so a prefix match
		// at i = 3 returns ICON_ARR[2]. The first match wins, and an index past ICON_ARR ends the
		// search with -1.
		for (int i = 1; i < POIConstCls.POITYPE.length; i++) {
			if (type.startsWith(POIConstCls.POITYPE[i])) {
				if (i < POIConstCls.ICON_ARR.length) {
					return POIConstCls.ICON_ARR[i - 1];
				}
				break;
			}
		}
		return -1;
	}

	@Override
	protected void createHandle() {
		// 消息机制的handler
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages are ignored when the thread running the handler is marked interrupted.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case -1:
					// -1 and 0 are handled the same way. The button is re-enabled so the user can
					// retry, and the activity stays open.
					case 0:// 失败
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						confirm_btn.setEnabled(true);
						Toast.makeText(ReleInforActivity.this, getString(R.string.releInforfail), 200).show();
						break;
					case 1:// 成功
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(ReleInforActivity.this, getString(R.string.releInforSuccess), 200).show();
						doSign_Content_edit.setText("");// 信息清空
						confirm_btn.setEnabled(true);
						// On success the screen closes after clearing the text.
						finish();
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
		// Drops view and data references and frees the bitmap's pixels before the base class tears
		// down.
		reset_btn = null;
		confirm_btn = null;
		headImg = null;
		inforTitletxt = null;
		addressTxt = null;
		lenView = null;
		imgView = null;
		bigImage = null;
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		headImgUrl = null;
		inforBean = null;
		mContent = null;
		btnLocal = null;
		btnCamera = null;
		btnDelete = null;
		txtWatcher = null;
		doSign_Content_edit = null;
		super.onDestroy();
	}

	/**
	 * 用来调用start的方法
	 */
	private void starForSelf() {
		// An empty flag closes the activity instead of opening a picker.
		if (TAKEN_PIC.equals(flag)) {
			// 获取照片
			Intent imageCaptureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
			// 指定存放拍照照片的位置
			if (ConstCls.OKSDCARD) {// sdcard可用
				strImgPath = Environment.getExternalStorageDirectory().toString()
						+ "/jwyTemp/";
			} else {
				strImgPath = getFilesDir().getAbsolutePath() + "/jwyTemp/";
			}
			// 当前日期
			String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
			File out = new File(strImgPath);
			if (!out.exists()) {
				out.mkdirs();
			}
			File out1 = new File(strImgPath, fileName);
			// strImgPath becomes the photo's full path, which the REQ_TAKE_PIC result reads back.
			strImgPath += fileName;// 该照片的绝对路径
			Uri uri = Uri.fromFile(out1);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// 照片的质量，数值越大质量越高
			imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(imageCaptureIntent, REQ_TAKE_PIC);
		} else if (SELECT_LOCAL.equals(flag)) {
			Intent getImage = new Intent();
			getImage.setAction(Intent.ACTION_GET_CONTENT);
			getImage.setType("image/*");
			getImage.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivityForResult(getImage, REQ_FETCH_LOCAL);
		} else {
			finish();
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {

		switch (reqCode) {
		case REQ_FETCH_LOCAL:// 本地
		{
			if (resultCode == RESULT_OK) {

				try {
					// The old image is dropped first. If loading fails, mContent stays null and
					// the next send is text only.
					if (bitmap != null) {
						bitmap.recycle();
						bitmap = null;
					}
					mContent = null;
					Uri originalUri = data.getData();
					// The gallery Uri is resolved to a file path through the MediaStore DATA
					// column, and the first row is used.
					Cursor cursor = this.getContentResolver().query(originalUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					cursor.moveToFirst();
					String imgPath = cursor.getString(0);
					cursor.close();

					File mFile = new File(imgPath);
					// After compression the code expects the compressed copy at jwyTemp/infotmp,
					// under the SD card or filesDir according to OKSDCARD.
					bitmap = ConstCls.compressImg(mFile, filesDir);
					// 压缩后的临时文件，读成byte[]
					File mFile1;
					if (ConstCls.OKSDCARD) {
						mFile1 = new File(ConstCls.SDFILE.getAbsolutePath() + "/jwyTemp/" + "infotmp");
					} else {
						mFile1 = new File(filesDir.getAbsolutePath() + "/jwyTemp/" + "infotmp");
					}
					int itemp = (int) mFile1.length();
					int max_size = 3485670;
					// Only a file of 1 to 3485670 bytes is read. Since itemp is then within the
					// cap, max_size becomes the file length, so a 150000-byte file reads 150000
					// bytes.
					if (mFile1.exists() && itemp > 0 && itemp <= max_size) {
						max_size = itemp < max_size ? itemp : max_size;
						mContent = ConstCls.getBytesFromInputStream(new FileInputStream(mFile1), max_size);
						// 显示图片
						bigImage.setImageBitmap(bitmap);
						// 显示删除
						btnDelete.setVisibility(View.VISIBLE);

						// 删除文件
						mFile1.delete();
					}
				} catch (IOException e) {
				}
			}
			break;
		}
		case REQ_TAKE_PIC: {
			if (resultCode == RESULT_OK) {
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				mContent = null;
				// 图片文件
				File mFile = new File(strImgPath);
				try {
					// The original camera file is deleted right after compression; only the
					// compressed temp copy is then read.
					bitmap = ConstCls.compressImg(mFile, filesDir);
					// 删除原文件
					mFile.delete();
					// 压缩后的临时文件，读成byte[]
					File mFile1;
					if (ConstCls.OKSDCARD) {
						mFile1 = new File(ConstCls.SDFILE.getAbsolutePath() + "/jwyTemp/" + "infotmp");
					} else {
						mFile1 = new File(filesDir.getAbsolutePath() + "/jwyTemp/" + "infotmp");
					}
					int itemp = (int) mFile1.length();
					int max_size = 3485670;
					// This break leaves the switch, so the preview and delete button are not
					// updated and mContent stays null.
					if (!mFile1.exists() || itemp <= 0 || itemp > max_size) {
						break;
					}
					max_size = itemp < max_size ? itemp : max_size;
					mContent = ConstCls.getBytesFromInputStream(new FileInputStream(mFile1), max_size);
					// 删除文件
					mFile1.delete();
				} catch (FileNotFoundException e) {
					Log.w("FileNotFound", "file not found exception");
				} catch (IOException e) {
					Log.w("IOException", "io exception");
				}
				// 显示图片
				bigImage.setImageBitmap(bitmap);
				// 显示删除
				btnDelete.setVisibility(View.VISIBLE);
			}
		}
		}
	}

	private TextWatcher txtWatcher = new TextWatcher() {
		// 文本被改变后
		@Override
		public void afterTextChanged(Editable s) {

		}

		// 文本改变前
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		// 文本改变中，显示还能输入的字数
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String ct = doSign_Content_edit.getText().toString();
			int iii = ct.length();// 实际输入的内容的字数
			// The counter shows 140 minus the text length. Pasting 150 characters gives -10, so
			// the text is cut to its first 140. That setText fires this method again with length
			// 140, giving 0 and no further cut.
			iii = 140 - iii;
			if (iii < 0) {
				doSign_Content_edit.setText(ct.substring(0, 140));
				iii = 0;
			}
			lenView.setText(iii + getString(R.string.word));
		}
	};

}
