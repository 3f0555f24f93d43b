/*
 * Lets the user replace their profile picture. On start it shows the current head image from the
 * image loader and lists three sources: camera, local gallery and preset. A camera or gallery pick
 * is passed to a crop activity, and the cropped bitmap it returns is JPEG-compressed into
 * mContent. The OK button uploads mContent on a background thread. The outcome comes back as
 * handler message 0, -1 or 22, which closes the dialog and shows a toast. The steps share state
 * through flag, headType, strImgPath, mFile, mContent and bitmap, in that order of use.
 */
package com.pelnevio.zone.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.network.HttpFileUpload;
import com.pelnevio.zone.util.ConstCls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * handler, progressDialog, runnable, dealThread and baseContext are not declared here, so they are
 * inherited through BaseActivity.
 */
public class ModifyHeadImg extends BaseActivity {
	
	
	/** 保存设置的按钮 **/
	private Button btnSave;

	/** 显示头像的视图 **/
	private ImageView img_view;
	/** 记录选中选项的标记 **/
	private String flag;
	/** 从相册中选择图片 **/
	private final String SELECT_LOCAL = "Local";
	/** 拍摄图片 **/
	private final String TAKEN_PIC = "Take";
	/** 从本地获取图片标记 **/
	private final int REQ_FETCH_LOCAL = 1032;
	/** 从拍摄获取图片标记 **/
	private final int REQ_TAKE_PIC = 1033;
	/** 剪切照片标记 **/
	private final int REQ_HEAD = 1034;
	/** 待上传的头像数据 **/
	private byte[] mContent;
	/** 存放图片转换成的位图对象 **/
	private Bitmap bitmap = null;

	/** 返回图标 **/
	private ImageView returnImg = null;
	/** 图片加载器 **/
	protected MyImageLoader loader;
	/** 列表组件 **/
	private ListView listMain = null;
	/** 存放数据的集合 **/
	private ArrayList<BaseModel> beanList = new ArrayList<BaseModel>();
	/** 适配器对象 **/
	private SimAdapter adapter = null;
	/** 暂存图片在系统中的存储路径 **/
	private String strImgPath = "";
	/** 裁剪图片的输出文件 **/
	private File mFile = null;
	/** 头像类型（1.预置，2.拍照或本地图片，默认是2） **/
	private int headType = 2;

	/**
	 * Added as the headPic parameter only when headType is 1.
	 */
	private String picUrl = "";
	/**
	 * A single holder field of the activity, overwritten by every getView call, so it only means
	 * something right after getView sets it.
	 */
	private ItemHolder holder = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, and setFeatureInt after it,
		// for the custom title layout to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		baseContext = this;
		setContentView(R.layout.modify_headimg_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
		// 初始化界面
		returnImg = (ImageView) findViewById(R.id.img_return);

		returnImg.setVisibility(View.VISIBLE);
		returnImg.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		
		// 创建handler
		createHandle();
		img_view = (ImageView) findViewById(R.id.img_head);
		// With no logged-in user, or when loading throws, the view keeps the image from the
		// layout; the IOException is only printed.
		if (LoginBusiness.getUser() != null) {
			try {
				Bitmap tmpBitmap = loadBitmap(LoginBusiness.getUser().getHeadUrl());
				if (tmpBitmap != null) {
					img_view.setImageBitmap(tmpBitmap);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		listMain = (ListView) findViewById(R.id.list_main);
		// btnSave first binds the cancel button, which hides the keyboard and closes; it is then
		// reassigned below to btn_ok, so the field ends up holding the OK button.
		btnSave = (Button) findViewById(R.id.btn_cancel);
		btnSave.setOnClickListener(new Button.OnClickListener() {

			// 取消按钮的监听器
			@Override
			public void onClick(View v) {
				hideSoft();
				ModifyHeadImg.this.finish();
			}
		});
		img_view.setOnClickListener(new ImageView.OnClickListener(){

			@Override
			public void onClick(View v) {
				hideSoft();
				
			}});
		btnSave = (Button) findViewById(R.id.btn_ok);
		btnSave.setOnClickListener(new Button.OnClickListener() {

			// 保存按钮的监听器
			@Override
			public void onClick(View v) {
				hideSoft();
				// Both values are set together only after a successful crop, so pressing OK
				// without a new picture acts like cancel and uploads nothing.
				if (mContent == null || bitmap == null) {
					finish();
					return;
				}
				// The dialog is cancelable, and when it stops it interrupts the upload thread.
				progressDialog = new ProgressDialog(baseContext){
					
					public void onStop(){
						if (dealThread != null) {
							dealThread.interrupt();
						}
					}
				};
				progressDialog.setIndeterminate(false);
				progressDialog.setMessage(getString(R.string.uploading));
				progressDialog.setCancelable(true);
				progressDialog.show();
				runnable = new Runnable() {

					@Override
					public void run() {
						HttpFileUpload netPost = new HttpFileUpload(
								baseContext.getString(R.string.modifyHeadUrl));
						netPost.addParam(ConstCls.USERCODE, LoginBusiness.getUserCode());
						// headType goes out as text, "1" or "2".
						netPost.addParam("headType", new StringBuilder().append(headType).toString());
						if (headType == 1) {
							netPost.addParam("headPic", picUrl);
						}
						// The server always receives the name personalHead.jpg, whatever the
						// picture's source.
						netPost.setFileName("personalHead.jpg");
						try {
							String response = netPost.uploadPicture(mContent);
							// Reply handling: "-1" means failure and "0" maps to message 0. Any
							// other string is taken as the new head URL: the bitmap is cached
							// under it, the user's head URL is set to it, and message 22 is sent.
							if ("-1".equals(response)) {
								sendMsg(-1);
							} else if ("0".equals(response)) {
								sendMsg(0);
							} else {
								MyImageLoader.putKeyValue(response, bitmap);
								if (LoginBusiness.getUser() != null) {
									LoginBusiness.getUser().setHeadUrl(response);
								}
								sendMsg(22);
							}
						} catch (IOException e) {
							// A network or I/O error is reported the same way as a "-1" reply.
							sendMsg(-1);
						}
					}
				};
				// The upload runs off the UI thread and reaches the UI only through sendMsg and
				// the handler.
				dealThread = new Thread(runnable);
				dealThread.start();
			}
		});
		initList();
		adapter = new SimAdapter(this);
		listMain.setAdapter(adapter);

	}

	// 获取头像链接加载头像
	protected Bitmap loadBitmap(String urlString) throws IOException {

		// Fetches the shared loader on each call and keeps it in the loader field.
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);

	}

	/**
	 * 初始化已设置的选项
	 */
	private void initList() {
		// 组建修改头像菜单内容
		BaseModel cameraItem = new BaseModel();
		// The order of adding fixes the list positions 0, 1 and 2 that onItemClick switches on, so
		// reordering these items means changing that switch too.
		cameraItem.setNickname(getString(R.string.from_camera));
		beanList.add(cameraItem);
		BaseModel localItem = new BaseModel();
		localItem.setNickname(getString(R.string.from_local));
		beanList.add(localItem);
		BaseModel serviceItem = new BaseModel();
		serviceItem.setNickname(getString(R.string.from_service));
		beanList.add(serviceItem);
		listMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				switch (position) {
				// 从相机获取照片
				case 0:
					flag = TAKEN_PIC;
					headType = 2;
					starForSelf();
					break;
				// 从本地获取照片
				case 1:
					flag = SELECT_LOCAL;
					headType = 2;
					starForSelf();
					break;
				// 预置图片
				case 2:
					// The preset choice only shows a toast. headType stays 1, so a later OK press
					// with an earlier crop would send headType 1.
					flag = "";
					headType = 1;
					Toast.makeText(baseContext, getString(R.string.featuresStop), 200).show();
					break;
				}
			}
		});
	}

	// 根据选中的选项获取照片
	private void starForSelf() {
		// The finish branch is reached only when flag holds neither value; initList never calls
		// this for the preset item.
		if (TAKEN_PIC.equals(flag)) {
			cameraMethod();
		} else if (SELECT_LOCAL.equals(flag)) {
			Intent getImage = new Intent();
			getImage.setAction(Intent.ACTION_GET_CONTENT);
			// NO_HISTORY keeps the picker out of the back stack once the user leaves it.
			getImage.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			getImage.setType("image/*");
			startActivityForResult(getImage, REQ_FETCH_LOCAL);
		} else {
			finish();
		}

	}

	/**
	 * 实现拍摄图片并剪裁
	 */
	private void cameraMethod() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (ConstCls.OKSDCARD) {
			// strImgPath is rebuilt from the base folder on every capture, so the file name is
			// never appended twice.
			strImgPath = Environment.getExternalStorageDirectory().toString() + "/jwyTemp/";
		} else {
			strImgPath = getFilesDir().getAbsolutePath() + "/jwyTemp/";
		}
		// The name is a 14-digit timestamp to the second plus ".jpg", so two captures in the same
		// second share one file.
		String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
		// The trailing slash is cut off so mkdirs gets a plain folder path.
		File f = new File(strImgPath.substring(0, strImgPath.length() - 1));
		if (!f.exists()) {
			f.mkdirs();
		}
		f = new File(strImgPath, name);
		// strImgPath now holds the full file path. The camera writes there through EXTRA_OUTPUT,
		// and the REQ_TAKE_PIC case reads it back to feed the cropper.
		strImgPath = strImgPath + name;
		Uri uri = Uri.fromFile(f);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(intent, REQ_TAKE_PIC);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String strDir = "";
		switch (requestCode) {
		// 从本地选取照片回调
		case REQ_FETCH_LOCAL:
			// -1 is Activity.RESULT_OK; a cancelled pick does nothing.
			if (resultCode == -1) {
				if (ConstCls.OKSDCARD) {
					strDir = Environment.getExternalStorageDirectory().toString() + "/jwyTemp/";
				} else {
					strDir = getFilesDir().getAbsolutePath() + "/jwyTemp/";
				}
				// mFile briefly holds the folder so mkdir can create it; mkdir creates only the
				// last level. It is then reset to null, so if no cropper is found the later delete
				// has nothing to remove.
				mFile = new File(strDir.substring(0, strDir.length() - 1));
				if (mFile != null && !mFile.exists()) {
					mFile.mkdir();
				}
				mFile = null;
				Intent inte = new Intent();
				inte.setAction("com.android.camera.action.CROP");
				inte.setDataAndType(data.getData(), "image/*");
				// If the generic crop action has no handler, an explicit gallery component is
				// tried. If that also fails, the break drops the pick with no message.
				if (isCallable(inte) == false) {
					inte.setClassName("com.android.gallery", "com.android.camera.CropImage");
					if (isCallable(inte) == false) {
						break;
					}
				}
				inte.putExtra("crop", "true");
				// mFile names the crop output so the REQ_HEAD case can delete it afterwards.
				mFile = new File(strDir + "jwyhead.jpg");
				inte.putExtra("aspectX",1);
				inte.putExtra("aspectY", 1);
				// Asks for a square 64 by 64 crop, matching the aspect ratio of 1 to 1.
				inte.putExtra("outputX", 64);
				inte.putExtra("outputY", 64);
				// return-data asks the cropper to put the bitmap in the "data" extra, which the
				// REQ_HEAD case reads.
				inte.putExtra("return-data", true);
				inte.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + mFile.getAbsolutePath()));
				startActivityForResult(inte, REQ_HEAD);
			}
			break;
		// 从照相获取照片回调
		case REQ_TAKE_PIC:
			if (resultCode == -1) {
				if (ConstCls.OKSDCARD) {
					strDir = Environment.getExternalStorageDirectory().toString() + "/jwyTemp/";
				} else {
					strDir = getFilesDir().getAbsolutePath() + "/jwyTemp/";
				}
				mFile = new File(strDir.substring(0, strDir.length() - 1));
				if (mFile != null && !mFile.exists()) {
					mFile.mkdir();
				}
				mFile = null;
				Intent intent2 = new Intent();
				intent2.setAction("com.android.camera.action.CROP");
				// This needs strImgPath to still hold the path set by cameraMethod when the camera
				// returns.
				intent2.setDataAndType(Uri.parse("file://" + strImgPath), "image/*");
				if (isCallable(intent2) == false) {
					// The camera path falls back to a different package than the local path does.
					intent2.setClassName("com.android.camera", "com.android.camera.CropImage");
					if (isCallable(intent2) == false) {
						break;
					}
				}
				mFile = new File(strDir + "jwyhead.jpg");
				intent2.putExtra("outputX", 64);
				intent2.putExtra("outputY", 64);
				intent2.putExtra("aspectX", 1);
				intent2.putExtra("aspectY", 1);
				intent2.putExtra("return-data", true);
				intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + mFile.getAbsolutePath()));
				startActivityForResult(intent2, REQ_HEAD);
			}
			break;
		// 裁剪照片写入图片
		case REQ_HEAD:
			if (resultCode == -1) {
				// data must be non-null here; a missing "data" extra gives a null bitmap and the
				// failure toast.
				bitmap = data.getParcelableExtra("data");
				if (bitmap != null) {
					ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
					// JPEG at quality 100. Setting mContent and bitmap here is what enables the
					// upload on OK.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos1);
					mContent = baos1.toByteArray();
					img_view.setImageBitmap(bitmap);
				} else {
					Toast toast = Toast.makeText(this, getString(R.string.chfail), 200);
					toast.show();
				}
				// The output file is deleted whether the crop succeeded or not.
				if (mFile != null) {
					mFile.delete();
				}
			}
			break;
		default:
			break;
		}
	}

	// 判断当前ACTION是否存在
	private boolean isCallable(Intent intent) {
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what
		// startActivityForResult can launch.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Returns null for null bytes, and decodes with default options when opts is null.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes != null) {
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		}
		return null;
	}

	/**
	 * bufsiz must cover the whole stream or ByteBuffer.put throws BufferOverflowException. For
	 * example, with bufsiz 10000 and a 6000-byte stream, reads of 4096 and 1904 bytes give total
	 * 6000; flip then sets the limit to 6000 before the copy.
	 */
	public static byte[] getBytesFromInputStream(InputStream is, int bufsiz) throws IOException {
		int total = 0;
		byte[] data = new byte[4096];
		ByteBuffer buffer = ByteBuffer.allocate(bufsiz);
		int nRead;
		while ((nRead = is.read(data)) != -1) {
			buffer.put(data, 0, nRead);
			total += nRead;
		}
		byte[] array = new byte[total];
		buffer.flip();
		buffer.get(array, 0, total);
		return array;
	}

	@Override
	protected void createHandle() {
		// Codes match those passed to sendMsg. Code 0 and code 22 close the screen after their
		// toast, while -1 keeps it open so the user can press OK again.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext, getString(R.string.nothinginfo), 200).show();
						finish();
						break;
					case -1:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext, getString(R.string.uploadFailure), 200).show();
						break;
					case 22:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext, getString(R.string.sethead_success), 200).show();
						finish();
						break;
					}
				} 
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Dropping pending codes keeps the handler from dismissing or finishing after destroy.
		if (handler != null) {
			handler.removeMessages(-1);
			handler.removeMessages(0);
			handler.removeMessages(22);
		}
		// Clearing these references lets the bitmap and image bytes be collected.
		mContent = null;
		img_view = null;
		btnSave = null;
		bitmap = null;
		super.onDestroy();
	}

	/**
	 * 自定义的适配器，用于组织更多的视图
	 */
	class SimAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context ctx;

		public SimAdapter(Context c) {
			ctx = c;
			mInflater = LayoutInflater.from(ctx);
		}

		public int getCount() {
			return beanList.size();
		}

		/**
		 * Returns the position, not the model; use beanList to get the item.
		 */
		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// 自定义视图
			//浏览过的item再次浏览以前的缓存不再创建视图和holder对象
			if(convertView == null){
			// New rows are inflated only when there is no recycled view; a recycled row reuses the
			// holder stored in its tag.
			convertView = mInflater.inflate(R.layout.left_right_item, null);
			// 获取控件对象
			holder = new ItemHolder();
			holder.titleTxt = (TextView) convertView.findViewById(R.id.txt_instruct);
			// 设置控件集到convertView
			convertView.setTag(holder);
			}else{
				//复用已缓存视图的holder
				holder = (ItemHolder) convertView.getTag();
			}
			// 设置名称
			holder.titleTxt.setText(beanList.get(position).getNickname());
			return convertView;
		}
	}

	class ItemHolder {
		TextView titleTxt = null;
		ImageView headIcon = null;
	}

}
