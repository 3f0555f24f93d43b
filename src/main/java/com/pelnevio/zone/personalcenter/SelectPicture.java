/*
 * Gets one picture from the camera or from a local image picker, shows it, and uploads it with a
 * typed title on a worker thread. The launching intent's "type" extra is stored in flag, and
 * starForSelf uses it to pick the source both at start and on each "again" press. onActivityResult
 * fills the shared bitmap and mContent fields, which the upload runnable later reads. The runnable
 * reports its result as message codes 22, -1 or 0 to the handler built in createHandle, which
 * closes the progress dialog and either finishes or stays for a retry.
 */
package com.pelnevio.zone.personalcenter;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.network.HttpFileUpload;
import com.pelnevio.zone.util.ConstCls;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Description:这个类主要用来处理从选择本地的图片or拍照的activity类
 */
public class SelectPicture extends BaseActivity {

	/**
	 * Compared against the "type" extra; any other value, including a missing one, makes
	 * starForSelf finish the activity.
	 */
	private final String SELECT_LOCAL = "Local";
	private final String TAKEN_PIC = "Take";
	/**
	 * Request codes that onActivityResult uses to tell a picker result from a camera result.
	 */
	private final int REQ_FETCH_LOCAL = 1032;
	private final int REQ_TAKE_PIC = 1033;
	private ImageView img_view;
	private Button btnUpload;
	private Button btnAgain;
	/**
	 * Raw bytes of a locally picked image; the camera path never sets it, so in camera mode the
	 * upload gets a length of 0.
	 */
	private byte[] mContent;
	private Bitmap bitmap = null;
	private String flag;
	/**
	 * Set once the user asks for another picture, so cancelling that later picker keeps the
	 * current image instead of closing the screen.
	 */
	private boolean bAgain = false;
	private EditText edtTitle=null;

	/**
	 * 重写onCreate方法
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		baseContext = this;
		setContentView(R.layout.select_picture);
		createHandle();
		img_view = (ImageView) findViewById(R.id.img_view);

		btnAgain = (Button) findViewById(R.id.btn_again);
		btnAgain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bAgain = true;
				starForSelf();
			}
		});
		// 获取启动本界面的Intent
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras flag stays null and no picker is started.
		if (null != bundle) {
			flag = bundle.getString("type");
			starForSelf();
		}
		edtTitle = (EditText) findViewById(R.id.edit_picTitle);
		// This is the cancel button; the field is reassigned to the upload button below, so only
		// the listeners keep each button's behaviour.
		btnUpload = (Button) findViewById(R.id.btn_cancel);		
		btnUpload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoft();
				finish();
			}
		});
		
		img_view.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				hideSoft();
			}
		});
		btnUpload = (Button) findViewById(R.id.btn_upload);
		btnUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoft();
				// Stopping the dialog, for example after the user cancels it, interrupts the
				// upload thread.
				progressDialog = new ProgressDialog(baseContext) {
					@Override
					public void onStop() {
						if (null != dealThread) {
							dealThread.interrupt(); // 中断线程
						}
					}
				};
				
				progressDialog.setIndeterminate(false);
				progressDialog.setMessage(getString(R.string.uploading)); // 设置显示文本
				progressDialog.setCancelable(true);// 设置可以取消
				progressDialog.show(); // 显示对话框
				runnable = new Runnable() {
					public void run() {
						// Runs off the main thread; the only way it touches the UI is through
						// sendMsg, whose codes the handler from createHandle turns into toasts.
						HttpFileUpload netPost = new HttpFileUpload(
								baseContext.getString(R.string.photoUploadUrl));
						netPost.addParam(ConstCls.USERCODE,
								LoginBusiness.getUserCode());
						netPost.addParam("pictureTitle", edtTitle.getText().toString());
						netPost.setFileName("mobilePhotoBox.jpg");
						try {
							// The server answers "-1" for failure and "0" for no data; any other
							// answer counts as success and maps to code 22.
							String flag = netPost
									.uploadPicture(
											bitmap,
											mContent == null ? 0 : mContent.length);
							if ("-1".equals(flag)) {// 返回-1
													// 上传失败
								sendMsg(-1);
							} else if ("0".equals(flag)) {// 返回0
															// 无数据（数据不存在）
								sendMsg(0);
							} else { // 返回其他结果 成功
								sendMsg(22);
							}
						} catch (IOException e) {
							sendMsg(-1);
						}
					}
				};
				// 开启上传线程
				dealThread = new Thread(runnable);
				dealThread.start();

			}
		});
	}

	/**
	 * 从selectWindow跳过来的时候根据flag分别进入相机和选择本地相册
	 * 
	 */
	private void starForSelf() {
		// The camera capture has no output extra, so its result carries only the small bitmap read
		// in onActivityResult.
		if (TAKEN_PIC.equals(flag)) {
			btnAgain.setText(R.string.takeAgain);
			Intent getImage = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(getImage, REQ_TAKE_PIC);
		} else if (SELECT_LOCAL.equals(flag)) {
			btnAgain.setText(R.string.selectAgain);
			// 获得默认的Intent
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT, Uri.parse(""
					+ Math.random()));
			getImage.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			getImage.setType("image/*");
			startActivityForResult(getImage, REQ_FETCH_LOCAL);
		} else {
			finish();
		}
	}

	/**
	 * 处理拍照或选择本地图片的返回结果
	 * 
	 */
	@Override
	public void onActivityResult(int req, int rst, Intent data) {
		switch (req) { // 我们的请求代码
		case REQ_FETCH_LOCAL:
			// A cancelled result on the first request closes the screen, while after an "again"
			// press the old picture is kept.
			if (rst == RESULT_OK) {
				try {
					// 获得图片的uri
					ContentResolver cr = getContentResolver();
					android.net.Uri originalUri = data.getData();
					// Cleared first so that if reading throws, bitmap stays null even though the
					// view still shows the earlier image.
					bitmap = null;
					mContent = SelectPicture.getBytesFromInputStream(
							cr.openInputStream(Uri.parse(originalUri
									.toString())), 3485670);
					// 根据uri得到bitmap
					bitmap = SelectPicture.getPicFromBytes(mContent, null);
					img_view.setImageBitmap(bitmap);
				} catch (IOException e) {
					System.out.println(e.getMessage());
				}

			} else if (!bAgain) {
				finish();

			}
			break;
		case REQ_TAKE_PIC:
			if (rst == RESULT_OK) {
				bitmap = (Bitmap) data.getExtras().get("data");
				// 设置图片大小 //获得图片的宽，高
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// 设置想要的大小
				int newWidth = 1280;
				int newHeight = 960;
				// 计算缩放比例
				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;

				// 取较小的缩放比例
				float scale = scaleWidth < scaleHeight ? scaleWidth
						: scaleHeight;

				// 取得想要缩放的matrix参数
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				// 得到新的图片
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
						matrix, true);

				img_view.setImageBitmap(bitmap);
			} else if (!bAgain) {
				finish();

			}
			break;
		}
	}

	/**
	 * 根据byte[]生成位图
	 * 
	 * @param bytes
	 * @param opts
	 * @return 图像
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		// Returns null for null bytes; decodeByteArray also returns null when the bytes are not a
		// decodable image.
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}

		return null;
	}

	/**
	 * 获取输入流的内容
	 * 
	 * @param inputStream
	 * @param byteCount 缓冲区最大容量
	 * @return 读取到的字节
	 */
	public static byte[] getBytesFromInputStream(InputStream inputStream,
			int byteCount) throws IOException {
		byte[] bytes = null;
		byte[] buffer = new byte[4 * 1024];
		int len = 0;
		// The buffer's capacity is a hard limit: reading 10000 bytes takes chunks of 4096, 4096
		// and 1808 and ends at position 10000, but any chunk that would pass byteCount throws
		// instead. An empty stream yields an empty array.
		ByteBuffer bb = ByteBuffer.allocate(byteCount);
		while ((len = inputStream.read(buffer)) != -1) {
			if (bb.remaining() < len) {
				throw new IOException("input exceeds " + byteCount + " bytes");
			}
			bb.put(buffer, 0, len);
		}
		buffer = null;
		// position is the count of bytes written; flip resets position to 0 so the get below
		// copies exactly that many.
		bytes = new byte[bb.position()];
		((Buffer) bb).flip();
		bb.get(bytes, 0, bytes.length);
		return bytes;
	}

	@Override
	protected void createHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				// Only success and "no data" finish the activity; a failure keeps it open so the
				// user can upload again.
				switch (msg.what) {
				case 22:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(baseContext,
							getString(R.string.uploadSucces), 200)
							.show();
					finish();
					break;
				case -1:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(baseContext,
							getString(R.string.uploadFailure), 200)
							.show();
					break;
				case 0:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(baseContext,
							getString(R.string.nothinginfo), 200)
							.show();
					finish();
					break;

				}
			}
		};
	}
	@Override
	protected void onDestroy(){
		// Drops the references to the image data and views as the activity is destroyed.
		mContent=null;
		img_view=null;
		btnUpload=null;
		bitmap=null;
		btnAgain=null;
		
		super.onDestroy();
	}
}
