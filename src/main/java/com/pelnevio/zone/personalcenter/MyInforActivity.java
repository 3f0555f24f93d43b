/*
 * A screen listing the signed-in user's own information posts, ten per page, each with a head
 * image, text, source, comment count and an optional picture. A background thread posts the user
 * code, page index and the current id bounds to the URL in R.string.myInforListUrl. The reply is
 * parsed on the UI thread into CollectInformation beans appended to beanList. Integer codes passed
 * to sendMsg match the cases of the handler built in createHandle, which then updates the hint
 * text and footer and starts image loading. Image threads fill bitmaps into the same beans, and
 * the adapter redraws through changeUI, also when the shared MyInforObservable is notified.
 */
package com.pelnevio.zone.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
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

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.data.MyInforObservable;
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.datamodel.CollectInformation;
import com.pelnevio.zone.lbsModule.InforReleorListActivity;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.otherperson.NewOtherPersonCenter;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * Many fields used here (beanList, handler, runnable, maxLsId, minLsId, bImgFooterClick, footer
 * views) are not declared in this class and are shared with NewBaseActivity.
 */
public class MyInforActivity extends NewBaseActivity {
	private NewsAdapter newsAdapter;
	private ListView moodList;

	/**
	 * Placeholder head image decoded once in the NewsAdapter constructor and shown while a bean
	 * has no bitmap.
	 */
	private Bitmap mDefaultIcon;
	/**
	 * Holder for whichever row getView handled most recently; it is reassigned on every call.
	 */
	private ViewHolder holder;
	private String myInforListUrl = "";

	private final short pageSize = 10; // 每页显示10条
	private short pageIndex = 1; // 当前页页码
	private MyInforObservable obs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseContext = this;
		createHandle();
		setContentView(R.layout.list_main);
		filesDir = getFilesDir();
		myInforListUrl = getString(R.string.myInforListUrl);
		beanList.clear();
		moodList = (ListView) findViewById(R.id.list_main);
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint); // 暂无数据的提示信息
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(
				R.layout.footer_more_layout, null); // 底部加载控件载入
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		imgFooter.setVisibility(View.GONE);
		moodList.addFooterView(footerLayout, null, true);

		imgFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The next page is requested only when the list is full for the pages loaded so
				// far and holds fewer than 80 items. With pageIndex 1 and 10 beans, 10 >= 1*10, so
				// pageIndex becomes 2 and code 1000 fetches more; with 7 beans, code 0 is sent
				// instead.
				if (beanList.size() >= (pageIndex + 0) * pageSize
						&& beanList.size() < 80) {
					// Set on both branches so the error and empty handlers no longer replace the
					// visible list with the hint text.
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

		newsAdapter = new NewsAdapter(this);
		baseAdapter = newsAdapter;
		moodList.setAdapter(newsAdapter);
		moodList.setBackgroundResource(R.drawable.body_bg);
		moodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The size check skips the footer row, whose position is equal to beanList.size().
				if (beanList != null && beanList.size() > position) {
					CollectInformation inforBean = (CollectInformation) beanList
							.get(position);
					Intent intent = new Intent(MyInforActivity.this,
							InforReleorListActivity.class);
					Bundle bnd = new Bundle();
					// Hands the selected bean's fields to InforReleorListActivity as extras, under
					// keys that activity reads.
					bnd.putChar("DFType", 'A');
					bnd.putInt("INDEX", position);
					bnd.putString("inforId", inforBean.getInforId());
					bnd.putString("nickName", inforBean.getNickname());
					bnd.putString("inforContent", inforBean.getInforContent());
					bnd.putString("releTime", inforBean.getReleInfortime());
					bnd.putString("dataSources", inforBean.getInforFrom());
					bnd.putString("headImgUrl", inforBean.getHeadImgUrl());
					bnd.putString("posthot", inforBean.getHotspotName());
					bnd.putString("smallImg", inforBean.getPicsmallImgUrl());
					intent.putExtras(bnd);
					startActivity(intent);
				}
			}
		});

		// Network work runs off the UI thread; parseString is posted back with runOnUiThread
		// because it changes beanList and sends UI messages. pageIndex, maxLsId and minLsId are
		// read when the thread runs, not when the runnable is built.
		runnable = new Runnable() {

			@Override
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(myInforListUrl);
				netPost.addNameValuePair(ConstCls.USERCODE,
						LoginBusiness.getUserCode());
				netPost.addNameValuePair("pageIndex", pageIndex + "");
				netPost.addNameValuePair("pageSize", "10");
				netPost.addNameValuePair(ConstCls.MAXID, maxLsId + "");
				netPost.addNameValuePair(ConstCls.MINID, minLsId + "");
				final String response = netPost.doRequest(filesDir,
						"/jwyzone/dataFiles/personalCenter", "myInfoSp.data",
						true);
				runOnUiThread(new Runnable() {
					public void run() {
						parseString(response);
					}
				});
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();

		// Registers the adapter with the shared observable and hands it this activity's beanList,
		// so notifications from elsewhere trigger changeUI.
		if (obs == null) {
			obs = MyInforObservable.getInstance();
			obs.addObserver(newsAdapter);
			obs.setDataList(beanList);
		}
	}

	@Override
	protected void onResume() {
		// java.util.Observable only notifies when its changed flag is set, so the list redraws on
		// resume only if something marked it changed; clearChanged then resets the flag.
		if (obs != null) {
			obs.notifyObservers();
			obs.clearChanged();
		}
		super.onResume();
	}

	private void loadRemnantItems() {
		// After onCreate the runnable already exists, so each page load reuses it on a fresh
		// thread and picks up the incremented pageIndex.
		if (runnable == null) {
			runnable = new Runnable() {

				@Override
				public void run() {
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(myInforListUrl);
					netPost.addNameValuePair(ConstCls.USERCODE,
							LoginBusiness.getUserCode());
					netPost.addNameValuePair("pageIndex", pageIndex + "");
					netPost.addNameValuePair("pageSize", "10");
					netPost.addNameValuePair(ConstCls.MAXID, maxLsId + "");
					netPost.addNameValuePair(ConstCls.MINID, minLsId + "");
					final String response = netPost.doRequest(filesDir,
							"/jwyzone/dataFiles/personalCenter",
							"myInfoSp.data", true);
					runOnUiThread(new Runnable() {
						public void run() {
							parseString(response);
						}
					});
				}
			};
		}
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	/**
	 * 解析后台返回的数据
	 * 
	 * @param src
	 */
	private void parseString(String src) {
		// A null, empty or "0" reply reads as no data; "-11", "-22", "-33", "-1" and "406" are
		// error codes mapped to the matching handler cases. Any other reply is treated as record
		// data.
		if (src == null || "0".equals(src) || "".equals(src)) {
			sendMsg(0);
		} else if ("-11".equals(src)) {
			sendMsg(-11);
		} else if ("-22".equals(src) || "-33".equals(src) || "-1".equals(src)) {
			sendMsg(-22);
		} else if ("406".equals(src)) {
			sendMsg(406);
		} else {
			// Records are separated by "<br>" and fields by "--g85w-wls--". A record needs at
			// least 10 fields; an 11th gives the big picture URL and a 12th the small one. Shorter
			// records are skipped silently.
			String[] records = src.split("<br>");
			if (records != null) {
				for (String s : records) {
					String[] record = s.split("--g85w-wls--");
					if (record == null || record.length < 10) {
						continue;
					}
					CollectInformation bean = new CollectInformation();
					String nId = record[0];
					bean.setInforId(nId);
					// Tracks the id range loaded so far. With minLsId 0 and ids 30 then 25: 30
					// raises maxLsId to 30 and, as minLsId is 0, sets it to 30; then 25 lowers
					// minLsId to 25. A non-numeric id leaves the bounds alone, but the bean is
					// still added.
					try {
						int iId = Integer.parseInt(nId);
						if (iId > maxLsId) {
							maxLsId = iId;
							if (minLsId == 0)
								minLsId = maxLsId;
						}
						if (iId < minLsId) {
							minLsId = iId;
						}
					} catch (Exception e2) {
					}

					bean.setInforContent(record[1]);
					bean.setReleInfortime(record[2]);
					bean.setHotspotId(record[3]);
					bean.setHotspotName(record[4]);
					bean.setUserCode(record[5]);
					bean.setNickname(record[6]);
					bean.setHeadImgUrl(record[7]);
					bean.setCommentCount(record[8]);
					bean.setInforFrom(record[9]);
					if (record.length > 10)
						bean.setPicBigImgUrl(record[10]);
					if (record.length > 11)
						bean.setPicsmallImgUrl(record[11]);
					// beanList is nulled in onDestroy, so a reply that arrives after the screen
					// closes stops here.
					if (beanList == null) {
						break;
					}
					beanList.add(bean);
				}
				// Code 44 is sent even if every record was skipped; the handler then shows the
				// no-information hint when beanList is empty.
				sendMsg(44);
			} else {
				sendMsg(0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops every pending code this handler knows, so no queued message touches the views
		// nulled below.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1); // 加载头像消息
			handler.removeMessages(-11);
			handler.removeMessages(-22); // 网络异常
			handler.removeMessages(44); // 加载列表数据
			handler.removeMessages(10);
			handler.removeMessages(406); // 没权限
			handler.removeMessages(1000);// 加载剩余数据
		}
		holder = null;
		changeUIRunnable = null;
		imgFooter = null;
		loadFooter = null;
		footerLayout = null;
		moodList = null;
		if (obs != null) {
			obs.deleteObserver(newsAdapter);
		}
		newsAdapter = null;
		beanList = null;
		mDefaultIcon = null;
		baseContext = null;
		super.onDestroy();
	}

	/**
	 * Posted to the UI thread because LoadThreadNB and the observer can call changeUI from other
	 * threads; the null checks cover calls after onDestroy.
	 */
	private Runnable changeUIRunnable = new Runnable() {

		@Override
		public void run() {
			if (newsAdapter != null && moodList != null) {
				newsAdapter.notifyDataSetChanged();
			}
		}
	};

	private void changeUI() {
		if (changeUIRunnable != null) {
			runOnUiThread(changeUIRunnable);
		}
	}

	@Override
	protected void loadingHead() {
		// Head images are fetched on the shared DownConstantCls.THREADPOOL, started by handler
		// code 1 after a page is shown.
		LoadThreadNB downloadThread = new LoadThreadNB();
		DownConstantCls.THREADPOOL.execute(downloadThread);
	}

	@Override
	protected Bitmap loadBitmap(String urlString) throws IOException {
		// Image loading goes through the MyImageLoader instance; an IOException from it is caught
		// by the bean-level loadBitmap below.
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);
	}

	@Override
	protected void loadBitmap(BaseModel baseBean) {
		CollectInformation bean = (CollectInformation) baseBean;
		String urlStr = bean.getHeadImgUrl();
		// An error flag of "1" marks a failed or missing head URL so later passes skip it; err1
		// does the same for the big picture. Both images are fetched in the same call.
		if (!bean.getErr().equals("1")) {
			try {
				if (urlStr != null && !"".equals(urlStr)) {
					Bitmap bitmap = loadBitmap(urlStr);
					bean.setBitmap(bitmap);
				} else {
					bean.setErr("1");
				}
			} catch (IOException e) {
				bean.setErr("1");
			}
		}
		if (!bean.getErr1().equals("1")) {
			try {
				urlStr = bean.getPicBigImgUrl();
				if (urlStr != null && !"".equals(urlStr)) {
					Bitmap bitmap = loadBitmap(urlStr);
					bean.setBigBitmap(bitmap);
				} else {
					bean.setErr1("1");
				}
			} catch (IOException e) {
				bean.setErr1("1");
			}
		}
	}

	/**
	 * Walks the whole list, loading images for each bean still without a head bitmap, and redraws
	 * once at the end only if at least one bean was processed. Beans whose head failed are visited
	 * again, but their err flag stops a new download.
	 */
	private class LoadThreadNB extends Thread {

		@Override
		public void run() {
			if (beanList != null) {
				boolean flag = false;
				// The loop re-checks beanList on each step because onDestroy can null it while
				// this thread runs.
				for (int i = 0; beanList != null && i < beanList.size(); i++) {
					BaseModel bean = (CollectInformation) beanList.get(i);
					if (bean.getBitmap() == null) {
						loadBitmap(bean);
						flag = true;
					}
				}
				if (flag)
					changeUI();
			}
		}
	}

	@Override
	protected void createHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (Thread.currentThread().isInterrupted())
					return;
				switch (msg.what) {
				case 1:
					loadingHead();
					break;
				case -11: // 网络故障，未能到达后台
					// The error hint replaces the list only while no footer click has happened;
					// after paging, the loaded rows stay visible.
					if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.connectError);
						nothingInfoTxt.setVisibility(View.VISIBLE);
					}
					sendMsg(10);
					break;
				case -22: // 网络异常
					if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.netAnomalies);
						nothingInfoTxt.setVisibility(View.VISIBLE);
					}
					sendMsg(10);
					break;
				case 0:
					if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.nothinginfo);
						nothingInfoTxt.setVisibility(View.VISIBLE);
					}

					if (imgFooter != null)
						imgFooter.setVisibility(View.GONE);
					if (loadFooter != null)
						loadFooter.setVisibility(View.GONE);

					break;
				case 44:
					// A successful page hides the hint, redraws and queues image loading with code
					// 1; the more button is shown again and the loading row hidden.
					if (beanList != null && beanList.size() > 0) {
						if (nothingInfoTxt != null)
							nothingInfoTxt.setVisibility(View.GONE);
						changeUI();
						sendMsg(1);
					} else {
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.noInformation);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
					}
					if (imgFooter != null)
						imgFooter.setVisibility(View.VISIBLE);
					if (loadFooter != null)
						loadFooter.setVisibility(View.GONE);

					sendMsg(10);
					break;
				case 406:
					if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.no_auth);
						nothingInfoTxt.setVisibility(View.VISIBLE);
					}
					sendMsg(10);
					break;
				case 1000:
					loadRemnantItems();
					break;
				case 10:
					// Hides the whole footer when the last page was short. On page 2 with 17
					// beans, 17 < 2*10, so the footer goes; with 20 beans it stays.
					if ((beanList == null || beanList.size() < (pageIndex + 0)
							* pageSize)
							&& moodList != null && footerLayout != null) {
						footerLayout.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Every row reads from beanList, so adding beans and calling notifyDataSetChanged is enough to
	 * show them.
	 */
	class NewsAdapter extends BaseAdapter implements Observer {

		private LayoutInflater mInflater;
		private Context mContext;

		public NewsAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mDefaultIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.default_head);
		}

		@Override
		public int getCount() {
			return beanList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the bean; callers needing data read beanList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused through the tag holder, so every field set below must be set on
			// each call, including the hidden and visible states.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.myinfor_item, null);
				holder = new ViewHolder();
				holder.lay_nickname = (LinearLayout) convertView
						.findViewById(R.id.txt_nickname);
				holder.txt_time = (TextView) convertView
						.findViewById(R.id.txt_time);
				holder.img_head = (LinearLayout) convertView
						.findViewById(R.id.img_head);
				holder.img_pic = (ImageView) convertView
						.findViewById(R.id.img_pic);
				holder.lay_add = (LinearLayout) convertView
						.findViewById(R.id.txt_add_comment);
				holder.txt_from = (TextView) convertView
						.findViewById(R.id.txt_from);
				holder.txt_inforContent = (TextView) convertView
						.findViewById(R.id.txt_Content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Nickname, badge and head image views are rebuilt and re-added on every bind rather
			// than reused.
			CollectInformation fmBean = (CollectInformation) beanList
					.get(position);
			String code = fmBean.getUserCode();
			holder.lay_nickname.removeAllViews();
			TextView txt_nickname = new TextView(baseContext);
			txt_nickname.setTextAppearance(baseContext,
					R.style.list_item_nickname);
			txt_nickname.setId(position);
			if (fmBean.getNickname() != null && !"".equals(fmBean.getNickname())) {
				String ttc = "<font color='#3399CC'>" + fmBean.getNickname()
						+ "</font>  ";
				ttc += getString(R.string.in);
				txt_nickname
						.setText(Html.fromHtml(ttc
								+ " <font color='#3399CC'>"
								+ fmBean.getHotspotName() + "</font>"));
			}
			holder.lay_nickname.addView(txt_nickname,
					new LinearLayout.LayoutParams(-1, -1));

			holder.lay_add.removeAllViews();
			TextView txt_add = new TextView(baseContext);
			String cot = fmBean.getCommentCount();
			txt_add.setText(cot);
			txt_add.setGravity(Gravity.CENTER);
			txt_add.setTextAppearance(baseContext, R.style.list_item_add);
			txt_add.setBackgroundResource(R.drawable.ico_add_comment);
			holder.lay_add.addView(txt_add, new LinearLayout.LayoutParams(-2,
					-2));
			// The comment badge is hidden when the count is null, empty or "0".
			if (cot != null && !cot.equals("") && !cot.equals("0")) {
				holder.lay_add.setVisibility(View.VISIBLE);
			} else {
				holder.lay_add.setVisibility(View.GONE);
			}

			holder.txt_time.setText(fmBean.getReleInfortime());
			holder.txt_from.setText(fmBean.getInforFrom());
			holder.txt_inforContent.setText(fmBean.getInforContent());

			ImageView img = new ImageView(baseContext);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setBackgroundResource(R.drawable.head_img_bg);
			img.setPadding(2, 2, 2, 2);
			// The view id stores the row position; the click listener below uses it to find the
			// bean in beanList.
			img.setId(position);
			if (fmBean.getBitmap() == null) {
				img.setImageBitmap(mDefaultIcon);
			} else {
				img.setImageBitmap(fmBean.getBitmap());
			}
			if (fmBean.getBigBitmap() != null) {
				holder.img_pic.setImageBitmap(fmBean.getBigBitmap());
				holder.img_pic.setVisibility(View.VISIBLE);
			} else
				holder.img_pic.setVisibility(View.GONE);
			holder.img_head.removeAllViews();
			holder.img_head.addView(img,
					new LinearLayout.LayoutParams(-1, -1));
			// 不添加自己
			if (LoginBusiness.getUserCode() != null
					&& !LoginBusiness.getUserCode().equals(code)) {
				// Only other users' head images open NewOtherPersonCenter; a recycled view keeps a
				// listener from an earlier bind.
				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View vs) {
						if (beanList != null) {
							// The id set at bind time indexes beanList, so the list order must not
							// change between binding and the click.
							CollectInformation tls = (CollectInformation) beanList
									.get(vs.getId());
							String code = tls.getUserCode();
							Intent startIntent = new Intent(baseContext,
									NewOtherPersonCenter.class);
							startIntent.putExtra("owner", code);
							MyInforActivity.this.startActivity(startIntent);
						}
					}
				});
			}
			return convertView;
		}

		@Override
		public void update(Observable observable, Object obj) {
			changeUI();
		}

	}

	// 视图列表中具体内容存放
	static class ViewHolder {

		/**
		 * Container for the comment-count badge that getView fills on each bind.
		 */
		LinearLayout lay_add;
		LinearLayout img_head;
		TextView txt_time;
		LinearLayout lay_nickname;
		TextView txt_from;
		TextView txt_inforContent;
		ImageView img_pic;
	}
}
