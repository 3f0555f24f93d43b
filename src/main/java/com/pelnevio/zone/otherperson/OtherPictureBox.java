/*
 * Shows another user's photo albums as a list. onCreate fetches the album list for the owner
 * passed in the intent on a background thread, parses the text reply into beans and appends them
 * to pageList on the UI thread. Message 44 then refreshes the list and sends 1, which dismisses
 * the progress dialog and queues a pool task that downloads missing thumbnails and refreshes the
 * list again; error replies become toasts. Tapping a row opens OtherPictureBoxGallery for that
 * album, and onDestroy nulls shared fields so that background work checking them stops.
 */
package com.pelnevio.zone.otherperson;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.PictrueBoxListBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 显示相册列表。 重用personal_pictruebox_list
 */
public class OtherPictureBox extends BaseActivity {
	private AbsListView listView;
	/**
	 * Backing list for the adapter, filled on the UI thread and read by the pool thread while
	 * loading bitmaps; set to null in onDestroy, which getCount, parseString and LoadThread check
	 * for.
	 */
	private ArrayList<PictrueBoxListBean> pageList = new ArrayList<PictrueBoxListBean>();
	private TableRow tabRow;
	private MySimpleAdapter listAdapter;
	private ViewHolder holder;
	private Bitmap mDefaultIcon;
	/**
	 * Sent as targetId; stays empty when the intent has no extras, but becomes null if the extras
	 * lack the "owner" key.
	 */
	private String owner = "";// 主页谁的
	private MyImageLoader loader;

	// 刷新列表
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// The null checks cover a run that was posted before onDestroy cleared these fields.
			if (listAdapter != null && listView != null)
				listAdapter.notifyDataSetChanged();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		baseContext = this;
		setContentView(R.layout.personal_pictruebox_list);
		createHandle();
		filesDir = getFilesDir();

		tabRow = (TableRow) findViewById(R.id.upload_row);
		// The upload row of the shared layout is hidden on this screen.
		tabRow.setVisibility(View.GONE);
		listView = (AbsListView) findViewById(R.id.pictrue_list);
		mDefaultIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_head);
		pageList.clear();

		Intent i = getIntent();
		if (i != null) {
			Bundle b = i.getExtras();
			if (b != null) {
				owner = b.getString("owner");// 主页谁的
			}
		}
		listAdapter = new MySimpleAdapter(this);
		((AdapterView) listView).setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The bean's own user code is passed as owner, not the owner field of this screen.
				PictrueBoxListBean map = pageList.get(position);
				String title = map.getPicBoxName();
				String subUrl = map.getSubUrl();

				Intent intent = new Intent(baseContext,
						OtherPictureBoxGallery.class);
				intent.putExtra("title", title);
				intent.putExtra("owner", map.getUserCode());
				intent.putExtra("dataUrl", subUrl);
				startActivity(intent);
			}
		});
		// 进度窗口
		progressDialog = new ProgressDialog(baseContext) {
			@Override
			public void onStop() {
				// Runs when the dialog stops, including a user cancel, and interrupts the fetch
				// thread.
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
				// Runs on dealThread: posts the user code and targetId, then hands the reply
				// string to parseString on this same background thread.
				NewNetHttpPost post = new NewNetHttpPost();
				post.setUrl(baseContext.getString(R.string.photoBoxUrl));
				post.addNameValuePair(ConstCls.USERCODE,
						LoginBusiness.getUserCode());
				post.addNameValuePair("targetId", owner);
				String result = post.doRequest(filesDir,
						"/jwyzone/dataFiles/personalCenter",
						"photoBoxList.data", true);
				parseString(result);
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	@Override
	protected void onDestroy() {
		// Background callbacks rely on these nulls: changeUI skips when refreshRunnable is null,
		// parseString and LoadThread stop when pageList is null, and getCount then reports zero.
		refreshRunnable = null;
		holder = null;
		listView = null;
		mDefaultIcon = null;
		holder = null;
		listAdapter = null;
		pageList = null;
		super.onDestroy();
	}

	private void loadBitmap(PictrueBoxListBean map) {

		// Err "1" marks a thumbnail whose download already threw IOException, so later passes of
		// LoadThread skip it instead of retrying.
		if (map.getErr().equals("1"))
			return;

		String imgUrl = map.getImageUrl();

		try {
			Bitmap bmp = loadBitmap(imgUrl);
			map.setBitmap(bmp);
		} catch (IOException e) {
			map.setErr("1");
		}
	}

	protected void onResume() {
		super.onResume();
	}

	/* 实例化图片线程 */
	private void loading(AbsListView list) {
		LoadThread itd = new LoadThread();
		// The pool receives the task as a Runnable, so only its run method is used.
		DownConstantCls.THREADPOOL.execute(itd);
	}

	// 获取图片
	private Bitmap loadBitmap(String url) throws IOException {
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(url, this);
	}

	/* 加载图片线程 */
	class LoadThread extends Thread {
		public void run() {
			if (pageList == null) {
				return;
			}

			// The pass starts at the first visible row, so rows above it are not loaded; e.g. with
			// 10 albums and row 3 at the top, rows 3 to 9 are fetched.
			int begin = listView.getFirstVisiblePosition();
			boolean obtain = false;
			// 获取图片
			for (int i = begin; pageList != null && i < pageList.size(); i++) {
				PictrueBoxListBean map = pageList.get(i);
				if (map.getBitmap() == null) {
					loadBitmap(map);
					obtain = true;
				}
			}
			// One refresh after the whole pass, so thumbnails appear together; obtain is also set
			// for rows whose load failed.
			if (obtain) {
				changeUI();
			}
		}
	}

	private void changeUI() {
		// Called from the pool thread and from the handler, so the notify is always posted to the
		// UI thread.
		if (refreshRunnable != null)
			runOnUiThread(refreshRunnable);
	}

	@Override
	protected void createHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// 当前线程被中断时不执行任何命令
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				// Every code except 44 dismisses the progress dialog; -22 and -33 show the same
				// message.
				switch (msg.what) {
				case 1:// 成功
					if (progressDialog != null)
						progressDialog.dismiss();
					loading(null);
					break;
				case 406:// 无此权限
					if (progressDialog != null)
						progressDialog.dismiss();
					Toast.makeText(baseContext, getString(R.string.no_auth),
							200).show();
					break;
				case 0:// 无信息

					if (progressDialog != null)
						progressDialog.dismiss();
					Toast.makeText(baseContext,
							getString(R.string.nothinginfo), 200)
							.show();
					break;
				case -11:

					if (progressDialog != null)
						progressDialog.dismiss();
					Toast.makeText(baseContext,
							getString(R.string.connectError), 200)
							.show();
					break;
				case -22:

					if (progressDialog != null)
						progressDialog.dismiss();
					Toast.makeText(baseContext,
							getString(R.string.netAnomalies), 200)
							.show();
					break;
				case -33:

					if (progressDialog != null)
						progressDialog.dismiss();
					Toast.makeText(baseContext,
							getString(R.string.netAnomalies), 200)
							.show();
					break;
				case 44:// 解析完成，刷新列表后开始加载图片
					changeUI();
					// Code 1 then dismisses the dialog and starts the thumbnail pass.
					sendMsg(1);
					break;

				}
			}
		};
	}

	// 解析服务端返回的数据
	private void parseString(String temp) {
		// The exact replies -11, -22, -33, empty and 406 are status codes, forwarded as messages
		// with the same numbers.
		if ("-11".equals(temp)) {
			sendMsg(-11);
			return;
		} else if ("-22".equals(temp)) {
			sendMsg(-22);
			return;
		} else if ("-33".equals(temp)) {
			sendMsg(-33);
			return;
		} else if ("".equals(temp)) {// 无信息
			sendMsg(0);
			return;
		} else if ("406".equals(temp)) {// 无此权限
			sendMsg(406);
			return;
		}

		final ArrayList<PictrueBoxListBean> parsed = new ArrayList<PictrueBoxListBean>();
		// Records split on <br> and fields on --g85w-wls--, in the order image URL, album name,
		// info, user code, sub URL; a record with fewer than three fields is skipped, and a
		// missing user code or sub URL stays unset.
		String[] t = temp.split("<br>");
		if (t != null) {
			for (String s : t) {
				String[] tt = s.split("--g85w-wls--");
				if (tt != null) {
					if (tt.length > 2) {
						PictrueBoxListBean bean = new PictrueBoxListBean();
						bean.setImageUrl(tt[0]);
						bean.setPicBoxName(tt[1]);
						bean.setPicBoxInfo(tt[2]);
						if (tt.length > 3)
							bean.setUserCode(tt[3]);
						if (tt.length > 4)
							bean.setSubUrl(tt[4]);
						// Stops parsing once onDestroy has cleared pageList; the beans gathered so
						// far still go to the UI runnable, which checks again.
						if (pageList == null)
							break;
						parsed.add(bean);
					}
				}
			}
		} else {
			sendMsg(0);
			return;
		}
		// Appending and notifying on the UI thread keeps pageList changes on the thread the
		// adapter reads from; 44 is sent even if the activity was destroyed meanwhile.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pageList != null && listAdapter != null) {
					pageList.addAll(parsed);
					listAdapter.notifyDataSetChanged();
				}
				sendMsg(44);
			}
		});
	}

	/**
	 * Cached on each row view through setTag so getView skips repeated findViewById calls.
	 */
	static class ViewHolder {
		TextView itemTitle;
		TextView itemText;
		ImageView itemIcon;
	}

	/**
	 * 自定义适配器
	 */
	class MySimpleAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MySimpleAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Decodes the default icon again into the activity field, replacing the one decoded in
			// onCreate.
			mDefaultIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.default_head);
		}

		public int getCount() {
			return pageList == null ? 0 : pageList.size();
		}

		public Object getItem(int position) {
			// Returns the position instead of the bean; the click listener reads pageList
			// directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its holder in the tag; a new one is inflated only when no view
			// is offered for reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.personal_pictruebox_item, null);
				holder = new ViewHolder();
				holder.itemTitle = (TextView) convertView
						.findViewById(R.id.txt_picBoxName);
				holder.itemText = (TextView) convertView
						.findViewById(R.id.txt_picBoxInfo);
				holder.itemIcon = (ImageView) convertView
						.findViewById(R.id.img_facePic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.itemTitle.setText(pageList.get(position).getPicBoxName());
			holder.itemText.setText(pageList.get(position).getPicBoxInfo());
			// Rows show the default icon until LoadThread stores a bitmap on the bean and the list
			// is refreshed.
			if (pageList.get(position).getBitmap() == null)
				holder.itemIcon.setImageBitmap(mDefaultIcon);
			else
				holder.itemIcon.setImageBitmap(pageList.get(position)
						.getBitmap());

			return convertView;
		}
	}
}
