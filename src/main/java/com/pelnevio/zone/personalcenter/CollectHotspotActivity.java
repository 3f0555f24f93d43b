/*
 * Shows the signed-in user's saved points of interest as a paged list, and lets the user open an
 * entry or remove it. A worker thread posts the paging fields to the list URL. parseString turns
 * the reply into POICollectBean rows, appends them to beanList on the UI thread, and sends a
 * numeric code through sendMsg. The handler in createHandle maps each code to footer, hint-text or
 * toast changes. Removal runs from the row's delete icon to the confirm dialog 10001, then
 * deleteComment on a thread, then code 12, which drops the row. The adapter also observes
 * PoiCollectObservable, which holds the same beanList.
 */
package com.pelnevio.zone.personalcenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.data.PoiCollectObservable;
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.datamodel.Information;
import com.pelnevio.zone.datamodel.POICollectBean;
import com.pelnevio.zone.lbsModule.NewPOIRelativeActivity;
import com.pelnevio.zone.lbsModule.POIConstCls;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CollectHotspotActivity extends  NewBaseActivity {

	private ListView moodList;
	private String msgListUrl = "", owner = "";
	/**
	 * Rows asked for per request; the footer tests also compare the list size against pageIndex
	 * times this value.
	 */
	private static final short pageSize = 10; // 每页显示条数
	private short pageIndex = 1; // 页码
	private PoiCollectAdapter newsAdapter;
	private ViewHolder holder;
	private Bitmap mDefaultIcon;
	private PoiCollectObservable obs = null;
	/**
	 * Row position of the entry awaiting removal, taken from the delete icon's view id; case 12
	 * removes it only while it is below the list size.
	 */
	private int delCommentIndex = -1;
	/**
	 * Collect id of the row awaiting removal, sent by deleteComment and reset to null after a
	 * successful removal.
	 */
	private String favoriteId=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseContext = this;
		createHandle();
		setContentView(R.layout.list_main);
		filesDir = getFilesDir();

		msgListUrl = getString(R.string.myPoiCollect);
		beanList.clear();
		moodList = (ListView) findViewById(R.id.list_main);
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		imgFooter.setVisibility(View.GONE);
		// The footer sits at position beanList.size(), so the item click handler below must
		// exclude that position.
		moodList.addFooterView(footerLayout, null, true);

		imgFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Asks for another page only when every page so far came back full and fewer than
				// 80 rows are loaded. Example: pageIndex 1 with 10 rows gives 10 >= 10, so page 2
				// is fetched; with 7 rows, code 0 hides the footer instead.
				if (beanList.size() >= (pageIndex + 0) * pageSize && beanList.size() < 80) {
					bImgFooterClick = true;
					pageIndex++;
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
					sendMsg(1000);
				} else {
					bImgFooterClick = true;
					sendMsg(0);
				}

			}
		});

		newsAdapter = new PoiCollectAdapter(this);
		baseAdapter = newsAdapter;
		moodList.setAdapter(newsAdapter);
		moodList.setBackgroundResource(R.drawable.body_bg);
		moodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (beanList != null && position < beanList.size()) {
					POICollectBean bean = (POICollectBean) beanList.get(position);
					// Opens the detail screen only when both ids are non-empty, passing the bean,
					// the char '2' and the row position.
					if (bean != null && !"".equals(bean.getCollectId()) && !"".equals(bean.getPoiId())) {
						Intent it = new Intent(CollectHotspotActivity.this, NewPOIRelativeActivity.class);
						it.putExtra("poiCollectBean", bean);
						it.putExtra("DFType", '2');
						it.putExtra("INDEX", position);
						startActivity(it);
					}
				}
			}
		});

		// Stored in a field so loadRemnantItems can reuse it; pageIndex, maxLsId and minLsId are
		// read when it runs, so a later run fetches the incremented page.
		runnable = new Runnable() {
			@Override
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(msgListUrl);
				netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				netPost.addNameValuePair("targetId", LoginBusiness.getUserCode());
				netPost.addNameValuePair("pageIndex", pageIndex + "");// 页码
				netPost.addNameValuePair("pageSize", pageSize + "");// 行数
				netPost.addNameValuePair(ConstCls.MAXID, maxLsId + "");// 记录ID
																		// 最大
				netPost.addNameValuePair(ConstCls.MINID, minLsId + "");// 记录ID
																		// 最小

				String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "poiCollect.data",true);
				// Runs on the worker thread; parseString itself moves list changes to the UI
				// thread.
				parseString(response);// 解析
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
		obs = PoiCollectObservable.getInstance();
		// Registers the adapter and shares beanList with the observable, so the observable's
		// notifications refresh this list.
		obs.addObserver(newsAdapter);
		obs.setDataList(beanList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(obs != null){
			// java.util.Observable only calls observers when its changed flag is set, so this
			// refreshes the list only if some other screen marked it changed.
			obs.notifyObservers();
			obs.clearChanged();
		}
	}

	/**
	 * Called for code 1000. It starts a new Thread on every call because a Java Thread can be
	 * started only once.
	 */
	private void loadRemnantItems() {
		if (null == runnable)
			runnable = new Runnable() {
				@Override
				public void run() {
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(msgListUrl);
					netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
					netPost.addNameValuePair("targetId", LoginBusiness.getUserCode());
					netPost.addNameValuePair("pageIndex", pageIndex + "");// 页码
					netPost.addNameValuePair("pageSize", pageSize + "");// 行数
					netPost.addNameValuePair(ConstCls.MAXID, maxLsId + "");// 记录ID
																			// 最大
					netPost.addNameValuePair(ConstCls.MINID, minLsId + "");// 记录ID
																			// 最小
					String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "poiCollect.data",true);

					parseString(response);// 解析
				}
			};
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	private void parseString(String src) {

		// Known status replies become message codes. The null check can come last because
		// "".equals(null) and "0".equals(null) both return false.
		if ("-11".equals(src)) {
			sendMsg(-11);
		} else if ("-22".equals(src)) {
			sendMsg(-22);
		} else if ("-33".equals(src)) {
			sendMsg(-33);
		} else if ("".equals(src) || "0".equals(src) || src == null) {
			sendMsg(0);
		} else if ("406".equals(src)) {
			sendMsg(406);
		}
		else {
			String[] records;
			// Records are separated by "<br>" and fields within a record by the second separator
			// below.
			records = src.split("<br>");
			if (null == records) {
				sendMsg(0);
			} else {
				int length = records.length;
				final List<POICollectBean> newBeans = new ArrayList<POICollectBean>();
				for (int i = 0; i < length; i++) {
					String[] record;
					record = records[i].split("--g85w-wls--");
					// Indices 0 to 8 are required, so a record with nine fields or fewer is
					// skipped. Fields 9 to 12 are optional; a record with 11 fields gets a
					// telephone and URL but no image or praise.
					if (null == record || record.length <= 8) {
						continue;
					}
                    POICollectBean bean= new POICollectBean();
					String nId = record[0];
					bean.setCollectId(nId);
					try {
						// Tracks the highest and lowest numeric collect ids for the next request.
						// With both at 0, ids 57 then 42 give max 57 and min 57, then min 42. Ids
						// that are not numbers are ignored by the empty catch.
						int iId = Integer.parseInt(nId);
						if (iId > maxLsId) {
							maxLsId = iId;
							if (0 == minLsId) {
								minLsId = maxLsId;
							}
						}

						if (iId < minLsId) {
							minLsId = iId;
						}
					} catch (Exception ex) {
					}
					bean.setUserCode(owner);
					bean.setCollectTime(record[1]);
					bean.setPoiId(record[2]);
					bean.setPoiAddress(record[3]);
					bean.setPoiName(record[4]);
					bean.setPoiTypeName(record[5]);
					bean.setPoiType(record[6]);
					bean.setLongitude(record[7]);
					bean.setLatitude(record[8]);
					if (record.length > 9) {
						bean.setPoiTel(record[9]);
					}
					if (record.length > 10) {
						bean.setPoiUrl(record[10]);
					}
					if (record.length > 11) {
						bean.setPoiImgUrl(record[11]);
					}
					if (record.length > 12) {
						bean.setPoiPraise(record[12]);
					}
					newBeans.add(bean);
				}
				records = null;
				// beanList is changed only on the UI thread because the adapter reads it there;
				// code 44 follows the append.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (null != beanList) {
							beanList.addAll(newBeans);
							sendMsg(44);
						}
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops queued messages so that no handler case touches the views nulled below.
		if (null != handler) {
			handler.removeMessages(0);
			handler.removeMessages(10);
			handler.removeMessages(-11);
			handler.removeMessages(-22);
			handler.removeMessages(-33);
			handler.removeMessages(44);
			handler.removeMessages(406);
			handler.removeMessages(1000);
		}

		holder = null;
		imgFooter = null;
		loadFooter = null;
		footerLayout = null;
		moodList = null;
		// Unregisters the adapter from the shared observable so later notifications do not reach
		// this destroyed screen.
		if (null != obs) {
			obs.deleteObserver(newsAdapter);
		}
		newsAdapter = null;
		beanList = null;
		mDefaultIcon = null;
		baseContext = null;
		super.onDestroy();
	}

	@Override
	protected Bitmap loadBitmap(String urlString) throws IOException {
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);
	}

	@Override
	protected void loadBitmap(BaseModel baseBean) {

		Information info = (Information) baseBean;
		String urlStr = info.getHeadImgUrl();
		if (!info.getErr().equals("1")) {
			try {
				if (null != urlStr && !"".equals(urlStr)) {
					Bitmap bitmap = loadBitmap(urlStr);
					info.setBitmap(bitmap);
				} else {
					info.setErr("1");
				}
			} catch (IOException e) {
				info.setErr("1"); // 返回错误
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int dId) {
		Dialog dg = null;
		switch (dId) {
		case 10001:
			this.addDialog = new AlertDialog.Builder(baseContext).setIcon(R.drawable.hintinfo)
					.setTitle(getString(R.string.deltitle)).setMessage(getString(R.string.hintContnet))
					.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteComment();
						}
					}).setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			dg = this.addDialog;
			break;
		default:
			break;
		}
		return dg;
	}

	/**
	 * 在后台线程中取消收藏
	 */
	private void deleteComment() {

		// Runs on its own thread. A reply of exactly "1" sends code 12 (success); any other reply
		// sends code -12.
		Runnable rable = new Runnable() {
			@Override
			public void run() {
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(getString(R.string.cancelCollectUrl));
					netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
					netPost.addNameValuePair("favoriteId", favoriteId);
					String strResult = netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "temp.data", false);
					if (strResult.equals("1"))
						sendMsg(12);
					else
						sendMsg(-12);
			}
		};
		Thread thead = new Thread(rable);
		thead.start();

	}

	/**
	 * Returns the icon of the first POITYPE entry, from index 1, that the type starts with, using
	 * ICON_ARR[i - 1]. Example: a match at i = 3 returns ICON_ARR[2]. It returns -1 for an empty
	 * type, for no match, or when i is not below ICON_ARR's length; getView shows the default icon
	 * for -1.
	 */
	private int getImgResource(String type) {

		int ii = -1;

		if (null == type || "".equals(type)) {
		} else {

			for (int i = 1; i < POIConstCls.POITYPE.length; i++) {
				if (type.startsWith(POIConstCls.POITYPE[i])) {

					if (i < POIConstCls.ICON_ARR.length) {
						return POIConstCls.ICON_ARR[i - 1];
					}
				}
			}
		}

		return ii;

	}

	/**
	 * Posts the refresh to the UI thread and skips it once onDestroy has nulled the adapter or
	 * list.
	 */
	private void changeUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != newsAdapter && null != moodList) {
					newsAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void createHandle() {
		// Every load result, paging request and removal result arrives here as msg.what. Most
		// result cases finish by sending code 10, which re-checks the footer.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 1000:
						// 加载下一页
						loadRemnantItems();
						break;
					case 44:
						// 数据加载完成
						if (beanList.size() == 0) {

							if (null != nothingInfoTxt) {
								nothingInfoTxt.setText(R.string.netAnomalies);
							}
						} else {
							if (null != nothingInfoTxt) {
								nothingInfoTxt.setVisibility(View.GONE);
							}
						}
						changeUI();
						if (null != imgFooter) {
							imgFooter.setVisibility(View.VISIBLE);
						}
						if (null != loadFooter) {
							loadFooter.setVisibility(View.GONE);
						}
						sendMsg(10);
						break;
					case 0:
						// 数据为空
						if (!bImgFooterClick && null != nothingInfoTxt) {
							nothingInfoTxt.setText(R.string.nothinginfo);
						}
						// 隐藏分页按钮和加载进度条
						if (null != imgFooter) {
							imgFooter.setVisibility(View.GONE);
						}
						if (null != loadFooter) {
							loadFooter.setVisibility(View.GONE);
						}
						break;
					case 12:
						// Removes the row recorded by the delete icon click and refreshes the
						// list.
						if(beanList != null && beanList.size() > delCommentIndex){
							beanList.remove(delCommentIndex);
							changeUI();
						}
						favoriteId=null;
						Toast.makeText(CollectHotspotActivity.this, getString(R.string.operate_success), 200).show();
						break;
					case 406:// 未登录
						if (!bImgFooterClick && null != nothingInfoTxt) {
							nothingInfoTxt.setText(R.string.no_auth);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
						sendMsg(10);
						break;
					case -11:
						// 网络异常
						if (!bImgFooterClick && null != nothingInfoTxt) {
							nothingInfoTxt.setText(R.string.connectError);
						}
						sendMsg(10);
						break;

					case -12:
						// 删除失败
						Toast.makeText(CollectHotspotActivity.this, getString(R.string.operate_failure), 200).show();
						break;

					case -22:
						if (!bImgFooterClick && null != nothingInfoTxt) {
							nothingInfoTxt.setText(R.string.netAnomalies);
						}
						sendMsg(10);
						break;
					case -33:
						if (!bImgFooterClick && null != nothingInfoTxt) {
							nothingInfoTxt.setText(R.string.netAnomalies);
						}
						sendMsg(10);
						break;
					case 10:
						// Hides the whole footer once the list is short of full pages. Example:
						// pageIndex 2 with 15 rows gives 15 < 20, so the footer is hidden.
						if ((beanList == null) || beanList.size() < (pageIndex + 0) * pageSize) {
							if (moodList != null && footerLayout != null) {
								footerLayout.setVisibility(View.GONE);
							}
						}
						break;
					}
				}
			}
		};
	}

	/**
	 * Renders beanList rows and refreshes itself when PoiCollectObservable notifies it.
	 */
	class PoiCollectAdapter extends BaseAdapter implements Observer {

		private LayoutInflater mInflater;
		private Context mContext;

		public PoiCollectAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);

			// Decoded once and shown for every row whose type maps to no icon.
			mDefaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_default_flag);
		}

		@Override
		public int getCount() {
			return (beanList == null) ? 0 : beanList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the bean; click handlers read beanList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// create a new view for each item referenced by the Adapter
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			POICollectBean fmBean;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.collect_hotspot_item, null);
				holder = new ViewHolder();

				holder.lay_poiname = (TextView) convertView.findViewById(R.id.txt_poiname);
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_collect_time);
				holder.img_praise = (ImageView) convertView.findViewById(R.id.img_praise);
				holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
				holder.txt_address = (TextView) convertView.findViewById(R.id.txt_address);
				holder.img_del = (LinearLayout) convertView.findViewById(R.id.img_del);
				convertView.setTag(holder); // 绑定ViewHolder对象
			} else {
				holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
			}
			fmBean = (POICollectBean) beanList.get(position);
			holder.lay_poiname.setText(fmBean.getPoiName());

			// Praise values "1" to "5" select the matching star image; any other value shows
			// star0.
			if ("1".equals(fmBean.getPoiPraise())) {
				holder.img_praise.setImageResource(R.drawable.star1);
			} else if ("2".equals(fmBean.getPoiPraise())) {
				holder.img_praise.setImageResource(R.drawable.star2);
			} else if ("3".equals(fmBean.getPoiPraise())) {
				holder.img_praise.setImageResource(R.drawable.star3);
			} else if ("4".equals(fmBean.getPoiPraise())) {
				holder.img_praise.setImageResource(R.drawable.star4);
			} else if ("5".equals(fmBean.getPoiPraise())) {
				holder.img_praise.setImageResource(R.drawable.star5);
			} else {
				holder.img_praise.setImageResource(R.drawable.star0);
			}
			// The delete icon is rebuilt on each bind, with its view id set to the row position so
			// the click can find the bean. removeAllViews keeps recycled rows from gathering
			// several icons.
			ImageView img1 = new ImageView(mContext);
			img1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img1.setPadding(6, 2, 6, 2);
			img1.setId(position);
			img1.setImageResource(R.drawable.ico_delete);
			img1.setBackgroundResource(R.drawable.img_touch_style);
			holder.img_del.removeAllViews();
			holder.img_del.addView(img1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			img1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vs) {
					if (beanList != null) {
						// Records the target row and its collect id before showing the dialog,
						// because deleteComment and case 12 read these fields later.
						delCommentIndex = vs.getId();
						POICollectBean bean = (POICollectBean) beanList.get(delCommentIndex);
						favoriteId=bean.getCollectId();
						showDialog(10001);
					}
				}
			});

			// The time is set only when present, with the collect_time label in front of it.
			if (fmBean.getCollectTime() != null && !fmBean.getCollectTime().equals("")) {
				holder.txt_time.setText(getString(R.string.collect_time)+fmBean.getCollectTime());
			}
			holder.txt_address.setText(fmBean.getPoiAddress());


			int ai = getImgResource(fmBean.getPoiType());
			if (ai == -1) {
				holder.img_head.setImageBitmap(mDefaultIcon);
			} else {
				holder.img_head.setImageResource(ai);
			}
			return convertView;
		}

		@Override
		public void update(Observable observable, Object data) {
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById; img_del
	 * holds the delete icon that getView rebuilds.
	 */
	static class ViewHolder {
		TextView lay_poiname,txt_time,txt_address;
		ImageView img_praise, img_head;
		LinearLayout img_del;
	}
}
