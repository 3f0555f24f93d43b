/*
 * Shows a grid of the current user's collected photos, loaded from a server in pages of 20 and
 * capped at 80 items. onCreate reads the nickname, headUrl and owner extras, wires the views and
 * starts loadFirstPage, which runs a POST on a background thread. The response is handed back to
 * the UI thread, where parsetString turns it into beans appended to beanList. It then sends
 * numeric message codes that the handler turns into hint text and footer visibility. Tapping the
 * footer sends 1000 to fetch the next page, and the shared CollectPhotoObservable refreshes the
 * grid through GridAdapter.
 */
package com.pelnevio.zone.personalcenter;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.CollectPhotoBigView;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.activity.ViewHolderB;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.data.CollectPhotoObservable;
import com.pelnevio.zone.datamodel.CollectPhotoItemBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class CollectPhotoActivity extends NewBaseActivity {
	private GridView grid = null;
	/**
	 * Page 1 starts the count; the footer check compares beanList.size() with pageIndex *
	 * pageSize, so 20 loaded items on page 1 allow page 2 to be requested.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * A copy of beanList made by toSerial and passed to CollectPhotoBigView; it is built once
	 * lazily and rebuilt only when the observer forces it.
	 */
	private ArrayList<CollectPhotoItemBean> serialList = null;
	private String nickname;
	private String headUrl;
	private String owner;
	private String resUrl;
	/**
	 * Written on the background thread, then read inside the runOnUiThread callback that the same
	 * thread posts.
	 */
	private String result;
	private Bitmap mDefaultIcon;
	/**
	 * Shared singleton; it is given this activity's beanList and notifies gridAdapter, so it must
	 * be detached in onDestroy.
	 */
	private CollectPhotoObservable obs = null;
	// 适配器
	private GridAdapter gridAdapter = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_grid_layout);
		// 获取父Activity
		baseContext = this.getParent();
		Intent dataIntent = this.getIntent();
		if (dataIntent != null) {
			Bundle ddBund = dataIntent.getExtras();
			if (ddBund != null) {
				nickname = ddBund.getString("nickname");
				headUrl = ddBund.getString("headUrl");
				owner = ddBund.getString("owner");
			}
		}
		resUrl = this.getString(R.string.collectPhotoList);
		// The handler is created before any request starts, since every parse result is routed
		// through message codes handled there.
		createHandle();
		// 初始化布局文件
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		footerLayout = (LinearLayout) findViewById(R.id.footerlayout);
		imgFooter = (ImageView) findViewById(R.id.click_more);
		loadFooter = (TableRow) findViewById(R.id.tbrow);
		imgFooter.setVisibility(View.GONE);
		imgFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Another page is fetched only if every page so far came back full and fewer than
				// 80 items are held, e.g. pageIndex 2 with 40 items moves to page 3, but 35 items
				// or 80 items end paging.
				if (beanList.size() >= pageIndex * pageSize
						&& beanList.size() < 80) {
					pageIndex++;
					// Set in both branches so the hint handlers leave the grid's empty-state text
					// alone once the user has paged.
					bImgFooterClick = true;
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
					sendMsg(1000);
				} else {
					bImgFooterClick = true;
					// 没有将进数据
					sendMsg(11);
				}
			}
		});
		// Created before the adapter, because getCount reads its size as soon as the grid is
		// attached.
		beanList = new ArrayList<>();
		grid = (GridView) findViewById(R.id.photoGrid);
		gridAdapter = new GridAdapter(this);
		baseAdapter = gridAdapter;
		grid.setAdapter(gridAdapter);
		// 点击图像逻辑
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adView, View view,
					int position, long id) {
				if (beanList != null && beanList.size() > position) {
					// 将需要的列表保留
					toSerial(false);
					Intent intent = new Intent(baseContext,
							CollectPhotoBigView.class);
					intent.putExtra("headUrl", headUrl);
					intent.putExtra("nickname", nickname);
					intent.putExtra("owner", owner);
					intent.putExtra("selectedID", position);
					intent.putExtra("serialObject", serialList);
					startActivity(intent);
				}
			}
		});
		// The first request starts before the observable is wired, and setDataList hands over the
		// same list instance that parsing appends to.
		loadFirstPage();
		obs = CollectPhotoObservable.getInstance();
		obs.addObserver(gridAdapter);
		obs.setDataList(beanList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (obs != null) {
			// java.util.Observable delivers this only if something marked it changed, so returning
			// to the screen refreshes the grid just when another screen flagged a change.
			obs.notifyObservers();
			obs.clearChanged();
		}
	}

	/**
	 * Reuses the runnable left by loadFirstPage, which reads pageIndex at run time, so the
	 * incremented page index is sent; each call starts a new thread.
	 */
	private void initList() {
		if (runnable == null) {
			runnable = new Runnable() {
				@Override
				public void run() {
					NewNetHttpPost contactNet = new NewNetHttpPost();
					contactNet.addNameValuePair(
							ConstCls.USERCODE,
							LoginBusiness.getUserCode());
					contactNet.addNameValuePair("pageIndex",
							"" + CollectPhotoActivity.this.pageIndex);
					contactNet.addNameValuePair("pageSize",
							"" + CollectPhotoActivity.this.pageSize);
					// The lowest and highest ids loaded so far, as tracked by parsetString, are
					// sent with every request.
					contactNet.addNameValuePair(ConstCls.MAXID, maxLsId + "");
					contactNet.addNameValuePair(ConstCls.MINID, minLsId + "");
					contactNet.setUrl(resUrl);
					// 保存收藏图片列表
					result = contactNet
							.doRequest(
									filesDir,
									"/jwyzone/dataFiles/personalCenter",
									"collectPhoto.data",
									true);
					// Parsing is posted to the UI thread because it appends to the list the
					// adapter reads and updates views through messages.
					runOnUiThread(new Runnable() {
						public void run() {
							parsetString(result);
						}
					});
				}
			};
		}
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	/**
	 * Same request as initList, but it always replaces the runnable field, which later page loads
	 * then reuse.
	 */
	private void loadFirstPage() {
		runnable = new Runnable() {
			@Override
			public void run() {
				NewNetHttpPost contactNet = new NewNetHttpPost();
				contactNet.addNameValuePair(
						ConstCls.USERCODE,
						LoginBusiness.getUserCode());
				contactNet.addNameValuePair("pageIndex",
						"" + CollectPhotoActivity.this.pageIndex);
				contactNet.addNameValuePair("pageSize",
						"" + CollectPhotoActivity.this.pageSize);
				contactNet.addNameValuePair(ConstCls.MAXID,
						maxLsId + "");
				contactNet.addNameValuePair(ConstCls.MINID,
						minLsId + "");
				contactNet.setUrl(resUrl);
				// 保存收藏图片列表
				result = contactNet.doRequest(filesDir,
						"/jwyzone/dataFiles/personalCenter",
						"collectPhoto.data", true);
				runOnUiThread(new Runnable() {
					public void run() {
						parsetString(result);
					}
				});
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	/**
	 * Without force, it returns if a copy already exists or there is nothing to copy; with force,
	 * it always rebuilds, leaving an empty list when beanList is empty or null.
	 */
	private void toSerial(boolean force) {
		// 已赋值时不能再赋值
		if (!force) {
			// 检测要更新的列表
			if (serialList != null || beanList == null || beanList.size() == 0) {
				return;
			}
		}
		serialList = new ArrayList<CollectPhotoItemBean>();

		if (beanList != null && beanList.size() > 0) {
			for (Object oj : beanList) {
				if (oj != null) {
					CollectPhotoItemBean b1 = ((CollectPhotoItemBean) oj)
							.toSerial();
					serialList.add(b1);
				}
			}
		}
	}

	/**
	 * Status replies map to codes: null, empty or "0" gives 11 (no data); "-11" gives 55; "-22",
	 * "-33" or "-1" gives 44; "406" gives 406. Only the first three are compared after trimming.
	 */
	private void parsetString(final String result) {
		if (result == null || "".equals(result)) {
			sendMsg(11);
		} else if ("-11".equals(result.trim())) {
			sendMsg(55);
		} else if ("-22".equals(result.trim()) || "-33".equals(result.trim())) {
			sendMsg(44);
		} else if ("0".equals(result)) {
			sendMsg(11);
		} else if ("406".equals(result)) {
			sendMsg(406);
		} else if (result.equals("-1")) {
			sendMsg(44);
		} else {
			// Records are separated by "<br>" and fields by "--g85w-wls--"; records with fewer
			// than 13 fields are skipped without notice.
			String[] photos = result.split("<br>");
			if (photos != null) {
				for (int i = 0; i < photos.length; i++) {
					String[] record = photos[i].split("--g85w-wls--");
					if (record != null && record.length > 12) {
						CollectPhotoItemBean bean = new CollectPhotoItemBean();
						String nId = record[0];
						bean.setPhotoId(nId);
						try {
							// Tracks the loaded id range, e.g. ids 50, 48, 52 from zero give max
							// 50 and min 50, then min 48, then max 52; a non-numeric id leaves the
							// range unchanged but the bean is still added.
							int iId = Integer.parseInt(nId);
							if (iId > maxLsId) {
								maxLsId = iId;
								if (minLsId == 0) {
									minLsId = maxLsId;
								}
							}
							if (iId < minLsId)
								minLsId = iId;
						} catch (Exception ex) {
						}
						bean.setPhotoName(record[1]);
						bean.setUploadTime(record[2]);
						bean.setwAddress(record[3]);
						bean.setFrom(record[4]);
						try {
							bean.setImgAdvice(Integer.parseInt(record[5]));
						} catch (Exception ex) {
							bean.setImgAdvice(0);
						}
						bean.setBigImgUrl(record[6]);
						bean.setHeadImgUrl(record[7]);
						bean.setUserCode(record[8]);
						bean.setNickname(record[9]);
						bean.setSmallImgUrl(record[10]);
						bean.setCollectId(record[11]);
						bean.setIsValid(record[12]);
						// beanList is null only after onDestroy, so a late response stops parsing
						// there.
						if (beanList != null) {
							beanList.add(bean);
						} else
							break;
					}
				}
				// Because the check is on the whole list, a later page with no valid records still
				// sends 99 when earlier pages exist.
				if (beanList == null || beanList.size() <= 0) {
					sendMsg(11);
					return;
				}
				// 执行后续代码
				sendMsg(99);
			} else {
				sendMsg(11);
			}
		}
	}

	@Override
	protected void createHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				// Ignores messages delivered to an interrupted thread.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				switch (msg.what) {
				// After a footer click, no-data only hides the hint and both footer controls
				// instead of showing the empty text.
				case 11:
					// 无数据
					if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.nothinginfo);
						nothingInfoTxt.setVisibility(View.VISIBLE);
					} else {
						nothingInfoTxt.setVisibility(View.GONE);
					}
					if (imgFooter != null) {
						imgFooter.setVisibility(View.GONE);
					}
					if (loadFooter != null) {
						loadFooter.setVisibility(View.GONE);
					}
					break;
				case 99:
					// 解析完成，显示列表
					if (nothingInfoTxt != null)
						nothingInfoTxt.setVisibility(View.GONE);
					// Success shows the footer button, then chains to 10 so a short page hides the
					// footer again.
					loadingHead();
					if (imgFooter != null) {
						imgFooter.setVisibility(View.VISIBLE);
					}
					if (loadFooter != null) {
						loadFooter.setVisibility(View.GONE);
					}
					sendMsg(10);
					break;
				case 10:
					// 数据不足一页时隐藏底部
					if (beanList == null
							|| beanList.size() < pageIndex * pageSize) {
						if (footerLayout != null)
							footerLayout.setVisibility(View.GONE);
					}
					break;
				// Each error code shows its text only before any footer click, then reuses code 10
				// to hide the footer after a short list.
				case 44:
					if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.netAnomalies);
						nothingInfoTxt.setVisibility(View.VISIBLE);
					}
					sendMsg(10);
					break;
				case 406:
					if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.no_auth);
						nothingInfoTxt.setVisibility(View.VISIBLE);
					}
					sendMsg(10);
					break;
				case 55:
					if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.connectError);
						nothingInfoTxt.setVisibility(View.VISIBLE);
					}
					sendMsg(10);
					break;
				// Runs on the handler's thread and only starts the background fetch.
				case 1000:
					// 获取列表
					initList();
					break;
				}
			}
		};
	}

	/**
	 * Posted by changeUI; it is nulled in onDestroy so late observer updates do nothing.
	 */
	private Runnable rui = new Runnable() {
		@Override
		public void run() {
			if (baseAdapter != null && grid != null) {
				baseAdapter.notifyDataSetChanged();
			}
		}
	};

	private void changeUI() {
		if (rui != null) {
			runOnUiThread(rui);
		}
	}

	@Override
	protected void onDestroy() {
		// Every code this handler uses is removed so no queued message touches views after
		// destruction.
		if (handler != null) {
			handler.removeMessages(11);
			handler.removeMessages(44);
			handler.removeMessages(55);
			handler.removeMessages(99);
			handler.removeMessages(10);
			handler.removeMessages(406);
			handler.removeMessages(1000);
		}
		holder = null;
		rui = null;
		baseAdapter = null;
		grid = null;
		mDefaultIcon = null;
		if (obs != null)
			obs.deleteObserver(gridAdapter);
		obs = null;
		if (beanList != null)
			beanList.clear();
		beanList = null;
		super.onDestroy();
	}

	class GridAdapter extends BaseAdapter implements Observer {
		private LayoutInflater mInflater;
		private Context mContext;

		public GridAdapter(Context context) {
			// 缺省加载图片
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			// Decoded once and shared by all cells through the activity field.
			mDefaultIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.default_photo);
		}

		public int getCount() {
			return beanList.size();
		}

		/**
		 * Returns the index, not the bean; callers must read beanList themselves.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells keep their ViewHolderB in the tag, so inflation and findViewById
			// happen only for new cells.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.photo_night_item, null);
				holder = new ViewHolderB();
				holder.headIcon = (ImageView) convertView
						.findViewById(R.id.ItemImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderB) convertView.getTag();
			}
			// 从列表中拿取bean
			CollectPhotoItemBean lsb = (CollectPhotoItemBean) beanList
					.get(position);
			// Cells whose bean has no bitmap yet show the default photo.
			if (lsb.getBitmap() == null) {
				holder.headIcon.setImageBitmap(mDefaultIcon);
			} else {
				holder.headIcon.setImageBitmap(lsb.getBitmap());
				// 直接使用图片
			}
			return convertView;
		}

		@Override
		public void update(Observable observable, Object data) {
			// The grid refresh is posted, while the forced copy runs at once, so the next big-view
			// launch carries the current list.
			changeUI();
			toSerial(true);
		}
	}
}
