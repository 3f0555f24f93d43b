/*
 * Shows another user's photo album as a horizontal strip of thumbnails with one large picture
 * above it, fetching the photo list page by page from the URL given in the launching intent. A
 * background thread posts the request, parseString splits the reply into PictureItemBean entries,
 * and a message code goes to the handler. The handler refreshes the adapter, starts a pool task
 * that downloads missing thumbnails, and clicks the first item when nothing is selected yet.
 * Clicking a thumbnail loads its large image on another thread and, near the end of the strip,
 * asks for the next page. picList, tmpInt, pageIndex, tmpBitmap and dealThread are shared between
 * the UI thread and these workers.
 */
package com.pelnevio.zone.otherperson;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.PictureItemBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.personalcenter.PictureComment;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 查看相册列表
 */
public class OtherPictureBoxGallery extends BaseActivity {
	private ImageView img_big;
	private TextView txt_title;
	private TextView txt_advice;
	private Gallery gallery;
	private ImageAdapter imageAdapter;
	private Bitmap tmpBitmap;
	private ImageView btn_return;
	private MyImageLoader loader;
	private String bigImgUrl;
	/**
	 * Stays -1 until the first thumbnail click; the handler's code 1 case uses -1 to trigger the
	 * automatic first click.
	 */
	private int tmpInt = -1;// 当前选中gallery的索引值
	/**
	 * Filled on a worker thread by parseString and read by the adapter on the UI thread; onDestroy
	 * sets it to null, which is why the workers check it.
	 */
	private ArrayList<PictureItemBean> picList = new ArrayList<PictureItemBean>();
	private String boxUrl;
	// 相册所有者
	private String owner;
	/**
	 * Used only in the paging threshold; the request itself sends the literal "10".
	 */
	private final short pageSize = 10;
	/**
	 * One-based page number sent with each request; incremented just before each extra page is
	 * fetched.
	 */
	private short pageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picbox_view_layout);
		txt_title = (TextView) findViewById(R.id.txt_picbox_title);
		baseContext = this;
		filesDir=getFilesDir();
		// Builds the handler whose switch covers every code this class passes to sendMsg, so it
		// runs before any worker thread is started.
		createHandle();
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				txt_title.setText(bundle.getString("title"));
				boxUrl = bundle.getString("dataUrl");
				owner = bundle.getString("owner");
			}
		}
		txt_advice = (TextView) findViewById(R.id.txt_pic_advice);
		btn_return = (ImageView) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		img_big = (ImageView) findViewById(R.id.img_big_pic);
		img_big.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (picList != null && picList.size() != 0) {
					// Hands the selected photo's comment URL, large-image URL, id and the album
					// owner to the comment screen.
					Intent intent = new Intent(baseContext, PictureComment.class);
					PictureItemBean bean = picList.get(tmpInt);
					intent.putExtra("commentUrl", bean.getAdviceUrl());
					intent.putExtra("bigImgUrl", bean.getBigImgUrl());
					intent.putExtra("owner", owner);
					intent.putExtra("photoID", bean.getPhotoId());
					startActivity(intent);
				}
			}
		});
		picList.clear();
		gallery = (Gallery) findViewById(R.id.picbox_gallery);
		imageAdapter = new ImageAdapter(this);
		gallery.setAdapter(imageAdapter);
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Re-clicking the current thumbnail skips the large-image download but still runs
				// the paging check below.
				if (tmpInt != position) {
					PictureItemBean bean = picList.get(position);
					String advice = bean.getStrImgAdvice();
					txt_advice.setText(advice);
					bigImgUrl = bean.getBigImgUrl();
					progressDialog = new ProgressDialog(baseContext) {
						@Override
						public void onStop() {
							// Cancelling or stopping the dialog interrupts whichever worker
							// dealThread currently points to.
							if (dealThread != null) {
								dealThread.interrupt();
							}
						}
					};
					progressDialog.setIndeterminate(false);
					progressDialog.setMessage(getString(R.string.circleTip));
					progressDialog.setCancelable(true);
					progressDialog.show();
					runnable = new Runnable() {
						@Override
						public void run() {
							try {
								tmpBitmap = loadBitmap(bigImgUrl);
								// Code 55 shows tmpBitmap in the large view; a failed download
								// becomes -22, the network-error toast.
								sendMsg(55);
							} catch (IOException e) {
								sendMsg(-22);
							}
						}
					};
					dealThread = new Thread(runnable);
					dealThread.start();
					// The thread already holds the runnable, so clearing the shared field does not
					// stop it.
					runnable = null;
				}
				tmpInt = position;
				// 当前列表的最后一条记录索引
				int lastvisibleindex = gallery.getLastVisiblePosition();
				// More pages are requested only after a full page arrived: with pageIndex 1 at
				// least 10 photos must be loaded. With 10 loaded, the last visible position must
				// reach 6 (10 - 4); pageIndex then becomes 2 and a fetch starts. A short page
				// stops further paging.
				if (picList.size() >= ((0 + pageIndex) * pageSize)) {
					if (lastvisibleindex >= (picList.size() - 4)) {
						pageIndex++;
						addMoreEvent();
					}
				}
			}
		});
		// Covers the first page fetch; every handler outcome except 55 and 44-with-data dismisses
		// it.
		progressDialog = new ProgressDialog(baseContext) {
			@Override
			public void onStop() {
				if (dealThread != null) {
					dealThread.interrupt();
				}
			}
		};
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(getString(R.string.circleTip));
		progressDialog.setCancelable(true);
		progressDialog.show();
		addMoreEvent();
	}

	/**
	 * Each call starts a new thread and overwrites dealThread, so the dialog's interrupt reaches
	 * only the latest worker.
	 */
	private void addMoreEvent() {
		runnable = new Runnable() {
			@Override
			public void run() {
				NewNetHttpPost post = new NewNetHttpPost();
				post.setUrl(boxUrl);
				post.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				post.addNameValuePair("targetId", owner);
				post.addNameValuePair("pageSize", "10");
				post.addNameValuePair("pageIndex", pageIndex + "");
				String msgStr = post.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "photoList.data", true);
				// 解析字符串
				parseString(msgStr);
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	@Override
	protected void onDestroy() {
		// Worker threads and runnables check these fields for null before use, so late results
		// after destroy are dropped.
		img_big = null;
		txt_title = null;
		txt_advice = null;
		gallery = null;
		imageAdapter = null;
		tmpBitmap = null;
		btn_return = null;
		picList = null;
		super.onDestroy();
	}

	private void parseString(String response) {
		// Special replies map to codes: -11 connection error, -22 and -33 network anomaly, empty
		// string nothing found, 406 no permission.
		if ("-11".equals(response)) {
			sendMsg(-11);
		} else if ("-22".equals(response)) {
			sendMsg(-22);
		} else if ("-33".equals(response)) {
			sendMsg(-33);
		} else if ("".equals(response)) {
			sendMsg(0);
		} else if ("406".equals(response)) {// 沒有权限
			sendMsg(406);
		} else {
			// 解析字符串
			String[] strFriends = response.split("<br>");
			if (strFriends != null) {
				for (String str : strFriends) {
					String[] tmpStr = str.split("--g85w-wls--");
					if (tmpStr != null && tmpStr.length > 4) {
						// 相片id,评论数量,相片大图URL,相片小图URL,评论URL
						PictureItemBean bean = new PictureItemBean();
						bean.setPhotoId(tmpStr[0]);
						try {
							// A non-numeric comment count is stored as 0 instead of dropping the
							// record.
							bean.setImgAdvice(Integer.parseInt(tmpStr[1]));
						} catch (Exception e) {
							bean.setImgAdvice(0);
						}
						bean.setBigImgUrl(tmpStr[2]);
						bean.setSmallImgUrl(tmpStr[3]);
						bean.setAdviceUrl(tmpStr[4]);
						// The activity was destroyed mid-parse; the remaining records are
						// discarded.
						if (picList == null) break;
						picList.add(bean);
					}
				}
			}else{
				sendMsg(0);
				return;
			}
			// Sent even when no record parsed; code 44 then only dismisses the dialog.
			sendMsg(44);
		}
	}

	@Override
	protected void createHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Skips handling when the thread running the handler has its interrupt flag set.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				switch (msg.what) {
				case -11:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(baseContext, getString(R.string.connectError), 200).show();
					break;
				case -22:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(baseContext, getString(R.string.netAnomalies), 200).show();
					break;
				case -33:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(baseContext, getString(R.string.netAnomalies), 200).show();
					break;
				case 0:// 空
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(baseContext, getString(R.string.nothinginfo), 200).show();
					break;
				case 1:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					loadingAll();
					// On the first page this selects item 0, which loads its large image and runs
					// the paging check.
					if (picList.size() > 0 && tmpInt == -1) {
						gallery.performItemClick(gallery.getChildAt(0), 0, gallery.getChildAt(0).getId());
					}
					break;
				case 406:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(baseContext, getString(R.string.no_auth), 200).show();
					break;
				case 44:// 有数据
					if (picList != null && picList.size() != 0) {
						// The adapter refresh is posted first, then code 1 starts the thumbnail
						// downloads and dismisses the dialog.
						changeUI();
						sendMsg(1);
					} else {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
					break;
				case 55:// 更新大图
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (img_big != null) {
						img_big.setImageBitmap(tmpBitmap);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private void loadingAll() {
		// Runs on the shared pool rather than on dealThread, so dialog cancellation does not
		// interrupt it.
		LoadThread2 dThread = new LoadThread2();
		DownConstantCls.THREADPOOL.execute(dThread);
	}

	private Bitmap loadBitmap(String path) throws IOException {
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(path, this);
	}

	private Runnable uiRunnable = new Runnable() {
		@Override
		public void run() {
			if (imageAdapter == null || gallery == null) return;
			imageAdapter.notifyDataSetChanged();
		}
	};

	private void changeUI() {
		if (uiRunnable != null) runOnUiThread(uiRunnable);
	}

	// 加载小图线程类
	class LoadThread2 extends Thread {

		@Override
		public void run() {
			boolean isOk = false;// 有图片被加载
			if (picList != null) {
				// Starts at the first visible position, so items scrolled off to the left keep
				// their placeholder until a later pass.
				int startIndex = gallery.getFirstVisiblePosition();
				PictureItemBean bean = null;
				for (int i = startIndex; picList != null && i < picList.size(); i++) {
					bean = picList.get(i);
					// isOk becomes true for any item lacking a bitmap, even one skipped as failed,
					// and the adapter is refreshed once after the loop.
					if (bean.getBitmap() == null) {
						loadBitmap(bean);
						isOk = true;
					}
				}
				if (isOk) {
					changeUI();
				}
			}
		}
	}

	/**
	 * 获取图片
	 * 
	 * @param productImg
	 */
	private void loadBitmap(PictureItemBean productImg) {
		// An error mark of "1" records a failed download so that item is never retried; getErr
		// must not return null here.
		if (!productImg.getErr().equals("1")) {
			String url = productImg.getSmallImgUrl();// 取小图
			Bitmap bmp = null;
			try {
				bmp = loadBitmap(url);
				productImg.setBitmap(bmp);
			} catch (IOException e) {
				productImg.setErr("1");
			}
		}
	}

	class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;
		Gallery.LayoutParams glay = null;
		ImageView img = null;

		public ImageAdapter(Context c) {
			mContext = c;
			// Index 0 of the styleable supplies the background drawn behind every thumbnail.
			TypedArray a = obtainStyledAttributes(R.styleable.pictureBoxGallery);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
			// Every thumbnail is laid out at 120 by 72 pixels.
			glay = new Gallery.LayoutParams(120, 72);
			img = new ImageView(mContext);
		}

		@Override
		public int getCount() {
			return picList == null ? 0 : picList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the bean; callers read picList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled view when it is an ImageView and shows the app_down placeholder
			// until the thumbnail bitmap arrives.
			ImageView img = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
			if (picList.get(position).getBitmap() == null) {
				img.setImageResource(R.drawable.app_down);
			} else {
				img.setImageBitmap(picList.get(position).getBitmap());
			}
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setLayoutParams(glay);
			img.setBackgroundResource(mGalleryItemBackground);
			return img;
		}
	}
}
