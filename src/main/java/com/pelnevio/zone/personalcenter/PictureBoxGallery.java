/*
 * Shows a user's photo wall as a horizontal strip of thumbnails with one large picture above it.
 * onCreate reads the title, data URL and owner from the intent, then starts a worker thread that
 * fetches a page of records; parseString turns the reply into PictureItemBean entries in picList
 * and posts a result code to the handler. The handler refreshes the adapter, starts thumbnail
 * downloads on a shared pool and clicks the first item so its large image loads. Worker threads
 * and the UI thread share picList, tmpBitmap, pageIndex and the inherited dealThread, runnable and
 * progressDialog fields.
 */
package com.pelnevio.zone.personalcenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 功能：画廊类，展示个人信息中照片墙图片的画廊
 */
public class PictureBoxGallery extends BaseActivity {

	private String bigImgUrl;

	private ImageView img_big;
	private Bitmap tmpBitmap;
	/**
	 * Index in picList of the thumbnail whose large image was last requested; -1 means no
	 * thumbnail has been clicked yet.
	 */
	private int tmpInt = -1;

	private Gallery gallery;
	private ImageAdapter imageAdapter;

	private TextView txt_title;
	private TextView txt_advice;

	private ImageView btn_return;

	private String boxUrl;

	private String owner;

	// 每页10条数据
	private final short pageSize = 10;
	/**
	 * 1-based page number sent with each request; it is raised before loadPage runs, so the worker
	 * sends the new value.
	 */
	private short pageIndex = 1;
	private MyImageLoader loader;

	private ArrayList<PictureItemBean> picList = new ArrayList<PictureItemBean>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.picbox_view_layout);

		txt_title = (TextView) findViewById(R.id.txt_picbox_title);

		baseContext = this;
		filesDir = getFilesDir();
		createHandle();
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle b = intent.getExtras();
			if (b != null) {
				txt_title.setText(b.getString("title"));
				boxUrl = b.getString("dataUrl");
				owner = b.getString("owner");
			}
		}

		txt_advice = (TextView) findViewById(R.id.txt_pic_advice);
		btn_return = (ImageView) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		img_big = (ImageView) findViewById(R.id.img_big_pic);
		img_big.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty list means there is no picture to comment on, so the click does
				// nothing.
				if (picList.size() >= 1) {
					Intent intent = new Intent(baseContext,
							PictureComment.class);
					// tmpInt was set by the most recent gallery click, so this opens the picture
					// currently shown large.
					PictureItemBean bean = picList.get(tmpInt);
					intent.putExtra("commentUrl", bean.getAdviceUrl());
					intent.putExtra("bigImgUrl", bean.getBigImgUrl());
					intent.putExtra("photoID", bean.getPhotoId());
					intent.putExtra("owner", owner);
					startActivity(intent);
				}
			}
		});

		picList.clear();

		gallery = (Gallery) findViewById(R.id.picbox_gallery);
		imageAdapter = new ImageAdapter(this);
		gallery.setAdapter(imageAdapter);

		// 为Gallery内的图片增加点击事件
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Clicking the same thumbnail again does not reload its large image, but the
				// paging check below still runs.
				if (tmpInt != position) {
					PictureItemBean bean = picList.get(position);
					String advice = bean.getStrImgAdvice();

					txt_advice.setText(advice);
					// 设置当前点击图片
					bigImgUrl = bean.getBigImgUrl();
					// Stopping this dialog interrupts whichever thread is held in dealThread at
					// that moment.
					progressDialog = new ProgressDialog(baseContext) {

						@Override
						public void onStop() {
							if (dealThread != null) {
								dealThread.interrupt();
							}
						}
					};
					progressDialog.setIndeterminate(false);
					progressDialog.setMessage(getString(R.string.loading));
					progressDialog.setCancelable(true);
					progressDialog.show();

					runnable = new Runnable() {

						@Override
						public void run() {
							try {
								// The worker stores the result in tmpBitmap and posts 55, and the
								// handler reads it on the UI thread; an IOException posts -22,
								// which shows the network error toast.
								tmpBitmap = loadBitmap(bigImgUrl);
								sendMsg(55);
							} catch (IOException e) {
								sendMsg(-22);
							}
						}
					};
					dealThread = new Thread(runnable);
					dealThread.start();
				}

				tmpInt = position;

				// More data is requested only when picList holds at least pageIndex * pageSize
				// items and the last visible thumbnail is within 4 of the end. Example: pageIndex
				// 1, 10 items, last visible 6 gives 10 >= 10 and 6 >= 6, so pageIndex becomes 2
				// and message 1000 calls loadPage; if page 2 returns 7 items, 17 < 20 stops
				// further requests.
				int last = gallery.getLastVisiblePosition();
				// 判断是否到页尾，需要相应的载入多条照片信息
				if (picList.size() >= (pageIndex + 0) * pageSize
						&& (last >= picList.size() - 4)) {
					pageIndex++;
					// UI线程处理
					sendMsg(1000);
				}
			}
		});

		// Dialog for the first page; the handler dismisses it on every error code and on code 1,
		// which follows a successful parse.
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
	 * 功能：在后台线程载入数据
	 */
	private void addMoreEvent() {
		// Sends the logged-in user code both as the user and as targetId, together with the page
		// size and the current pageIndex, then hands the reply to parseString on the same worker
		// thread.
		runnable = new Runnable() {

			@Override
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(boxUrl);
				netPost.addNameValuePair(ConstCls.USERCODE,
						LoginBusiness.getUserCode());
				netPost.addNameValuePair("targetId",
						LoginBusiness.getUserCode());
				netPost.addNameValuePair("pageSize", "" + pageSize);
				netPost.addNameValuePair("pageIndex", "" + pageIndex);
				String respStr = netPost.doRequest(filesDir,
						"/jwyzone/dataFiles/personalCenter",
						"photoList.data", true);
				parseString(respStr);
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}
	
	
	/**
	 * 功能：加载更多数据，通过后台线程处理
	 */
	private void loadPage(){
			// Builds the same request as addMoreEvent, so pages differ only by the pageIndex value
			// read when the thread runs.
			runnable = new Runnable() {

				@Override
				public void run() {
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(boxUrl);
					netPost.addNameValuePair(ConstCls.USERCODE,
							LoginBusiness.getUserCode());
					netPost.addNameValuePair("targetId",
							LoginBusiness.getUserCode());
					netPost.addNameValuePair("pageSize", "" + pageSize);
					netPost.addNameValuePair("pageIndex", "" + pageIndex);
					String respStr = netPost.doRequest(filesDir,
							"/jwyzone/dataFiles/personalCenter",
							"photoList.data", true);
					parseString(respStr);
				}
			};
		
		dealThread = new Thread(runnable);
		dealThread.start();
		
	}

	/**
	 * Nulling img_big makes the handler ignore late messages, and nulling picList makes
	 * parseString and LoadThread2 stop adding or loading items.
	 */
	@Override
	protected void onDestroy() {

		// 激活垃圾回收
		img_big = null;
		txt_title = null;
		txt_advice = null;
		gallery = null;
		imageAdapter = null;
		tmpBitmap = null;
		btn_return = null;
		if (picList != null) {
			picList = null;
		}
		
		super.onDestroy();
	}

	/**
	 * Replies "-11", "-22" and "-33" are passed on as codes, and an empty reply becomes 0.
	 * Otherwise records are split on "<br>" and fields on the separator string; a record with
	 * fewer than five fields is skipped, and a non-numeric second field gives an advice count of
	 * 0. New records are appended, so later pages extend the list.
	 */
	private void parseString(String respStr) {
		// 解析字符串
		if ("-11".equals(respStr)) {
			sendMsg(-11);
		} else if ("-22".equals(respStr)) {
			sendMsg(-22);
		} else if ("-33".equals(respStr)) {
			sendMsg(-33);
		} else if ("".equals(respStr)) {
			sendMsg(0);
		} else {
			String[] tmpArray = respStr.split("<br>");
			if (tmpArray != null) {
				for (String str : tmpArray) {
					String[] info = str.split("--g85w-wls--");
					if (info != null && info.length > 4) {
						PictureItemBean bean = new PictureItemBean();
						bean.setPhotoId(info[0]);
						try {
							bean.setImgAdvice(Integer.parseInt(info[1]));
						} catch (Exception e) {
							bean.setImgAdvice(0);
						}
						bean.setBigImgUrl(info[2]);
						bean.setSmallImgUrl(info[3]);
						bean.setAdviceUrl(info[4]);
						// picList is null once onDestroy has run, so parsing stops there.
						if (picList == null) {
							break;
						}
						picList.add(bean);
					}
				}

				// Posted even when no record parsed; the handler then shows the no-info toast for
				// an empty list.
				sendMsg(44);
			} else {
				sendMsg(0);
			}
		}

	}

	@Override
	protected void createHandle() {
		// Created in onCreate on the main thread, so messages from worker threads are handled on
		// the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// img_big is null after onDestroy, so messages that arrive later are dropped.
				if (!Thread.currentThread().isInterrupted() && img_big != null) {
					switch (msg.what) {
					// 网络异常
					case -33:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext,
								getString(R.string.netAnomalies),
								200).show();
						break;
					case -22:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext,
								getString(R.string.netAnomalies),
								200).show();
						break;
					// 请求连接异常
					case -11:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext,
								getString(R.string.connectError),
								200).show();
						break;
					// 没有信息
					case 0:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext,
								getString(R.string.nothinginfo),
								200).show();
						break;
					// 添加更多图片后处理
					case 1:
						// Reached after each parsed page: thumbnail downloads start, then the
						// first child is clicked. On later pages tmpInt is already 0, so the click
						// only reruns the paging check.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// 创建线程下载图片，处理图片
						loadingAll();
						if (picList.size() > 0) {
							gallery.performItemClick(
									gallery.getChildAt(0),
									0,
									gallery.getChildAt(0)
											.getId());
						}
						break;
					// 数据解析完成
					case 44:

						// 将Gallery数据更新
						if (picList == null || picList.size() == 0) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							Toast.makeText(baseContext,
									getString(R.string.nothinginfo),
									200).show();
						} else {
							// 更新UI
							changeUI();
							sendMsg(1);
						}

						break;
					// 设置图片
					case 55:
						// tmpBitmap was written by the click worker just before it posted 55; null
						// means the loader returned no image.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (tmpBitmap != null) {
							img_big.setImageBitmap(tmpBitmap);
						} else {
							img_big.setImageBitmap(null);
							Toast.makeText(baseContext,
									getString(R.string.loadImgFailure),
									200).show();
						}
						break;
					case 1000:
						// Runs on the UI thread only to start the next page request on a worker
						// thread.
						loadPage();
						break;
					default:
						break;
					}

				}
			}
		};
	}

	private void loadingAll() {
		// Runs on the shared DownConstantCls.THREADPOOL rather than on its own new thread.
		LoadThread2 thread = new LoadThread2();
		DownConstantCls.THREADPOOL.execute(thread);
	}

	class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;

		Gallery.LayoutParams layout = null;
		ImageView imageView = null;

		// 设置图片间隔样式
		public ImageAdapter(Context c) {
			mContext = c;
			// Item background comes from index 0 of the pictureBoxGallery styleable, or 0 if it is
			// not set.
			TypedArray a = obtainStyledAttributes(R.styleable.pictureBoxGallery);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();

			// Every thumbnail cell gets this fixed 136 by 110 size.
			layout = new Gallery.LayoutParams(136, 110);
			imageView = new ImageView(mContext);

		}

		public int getCount() {
			if (picList != null && picList.size() > 0) {
				return picList.size();
			}
			return 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// 设置每张图片大小
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when it is an ImageView and shows the placeholder until the
			// bean's bitmap has been downloaded.
			ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
					: new ImageView(mContext);
			if (picList.get(position).getBitmap() == null) {
				imageView.setImageResource(R.drawable.img_nothing);
			} else {
				imageView
						.setImageBitmap(picList.get(position).getBitmap());
			}

			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setLayoutParams(layout);
			imageView.setBackgroundResource(mGalleryItemBackground);

			return imageView;
		}

	}

	/**
	 * Delegates to the MyImageLoader singleton; it is called from worker threads and lets
	 * IOException reach the caller.
	 */
	private Bitmap loadBitmap(String url) throws IOException {
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(url, this);
	}

	private Runnable uiRefresh = new Runnable() {

		@Override
		public void run() {
			// Skips the refresh after onDestroy has nulled these fields.
			if (imageAdapter != null && gallery != null) {
				imageAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 功能：加载下载图片，处理图片
	 */
	class LoadThread2 extends Thread {
		@Override
		public void run() {

			if (picList != null) {
				// Starts at the first visible position, so items before it keep their placeholder
				// on this pass.
				int firstItem = gallery.getFirstVisiblePosition();
				boolean flag = false;
				// picList is checked on each pass because onDestroy can null it while downloads
				// run.
				for (int i = firstItem; picList != null && i < picList.size(); i++) {
					PictureItemBean bean = picList.get(i);
					if (bean.getBitmap() == null) {
						loadBitmap(bean);
						flag = true;
					}
				}

				// 有图片被处理时更新视图
				if (flag) {
					changeUI();
				}
			}
		}
	}

	private void loadBitmap(PictureItemBean bean) {
		// An error flag of "1" marks a thumbnail whose download already failed, so later passes
		// skip it; a null bitmap without the flag is tried again next pass.
		if(!bean.getErr().equals("1")){
			String url = bean.getSmallImgUrl();
			
			try {
				Bitmap b = loadBitmap(url);
				bean.setBitmap(b);
			} catch (java.io.IOException e) {
				bean.setErr("1");
			}
		}
	}

	/**
	 * 功能：更新UI
	 */
	private void changeUI() {
		// Posts the refresh to the UI thread, so worker threads can call this.
		if (uiRefresh != null) {
			this.runOnUiThread(uiRefresh);
		}
	}
}
