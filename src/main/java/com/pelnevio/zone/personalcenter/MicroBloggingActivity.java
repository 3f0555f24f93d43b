/*
 * Shows a paged list of short posts for the logged-in user and opens a post's comments or an
 * author's page on tap. onCreate builds the list with a "more" footer and starts a background
 * thread that posts the page request; parseString turns the reply into MicroBlogging beans,
 * appends them to the inherited beanList on the UI thread, and reports a status code through
 * sendMsg. The handler built in createHandle switches on those codes to set the hint text, toggle
 * the footer, load head images and, for code 1000, fetch the next page. The adapter also observes
 * the shared MicBlogObservable singleton, which is given the same beanList, so changes made
 * elsewhere redraw the list on resume.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.activity.PublishMessage;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.data.MicBlogObservable;
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.datamodel.MicroBlogging;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.otherperson.NewOtherPersonCenter;
import com.pelnevio.zone.util.ConstCls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class MicroBloggingActivity extends NewBaseActivity {

	private NewsAdapter newsAdapter;
	private ListView moodList;
	private ViewHolder holder;
	/**
	 * Request address, read from resources in onCreate before the first fetch starts.
	 */
	private String msgListUrl = "";
	private Bitmap mDefaultIcon;
	/**
	 * Items asked for per request; the footer logic compares beanList.size() against multiples of
	 * this.
	 */
	private final short pageSize = 10;
	/**
	 * One-based page number sent with each request; only the footer click advances it.
	 */
	private short pageIndex = 1;
	private ImageView imgView = null;
	/**
	 * Filled from the launching intent's extras when present; Bundle.getString yields null for a
	 * missing key.
	 */
	private String owner = "";
	private String nickname = "";
	/**
	 * Only ever reset to false here, so both hint branches that test it set the same text.
	 */
	private boolean isscroll = false;
	/**
	 * Shared observable singleton; it outlives this activity, so the adapter must be removed from
	 * it in onDestroy.
	 */
	private MicBlogObservable obs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		baseContext = this;
		createHandle();
		this.setContentView(R.layout.micblog_list_main);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_layout);
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		Intent dataIntent = getIntent();
		if (dataIntent != null) {
			Bundle ddBund = dataIntent.getExtras();
			if (ddBund != null) {
				owner = ddBund.getString("owner");
				nickname = ddBund.getString("nickname");
			}
		}
		imgView = (ImageView) findViewById(R.id.dophoto);
		imgView.setVisibility(View.VISIBLE);
		imgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent ii = new Intent(baseContext, PublishMessage.class);
				startActivity(ii);
			}
		});

		imgView = (ImageView) findViewById(R.id.img_return);
		imgView.setVisibility(View.VISIBLE);
		imgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		filesDir = getFilesDir();

		msgListUrl = getString(R.string.micBlogListUrl);
		// beanList is inherited and given to the observable below, so it is emptied before the
		// first page is appended.
		beanList.clear();
		moodList = (ListView) findViewById(R.id.list_main);
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(
				R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = ((TableRow) footerLayout.findViewById(R.id.tbrow));
		imgFooter.setVisibility(View.GONE);
		// The footer stays a selectable list row; item clicks on it fail the position <
		// beanList.size() test and do nothing.
		moodList.addFooterView(footerLayout, null, true);
		imgFooter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pages only while the list holds at least a full page and fewer than 80 items;
				// e.g. pageIndex 1 with 10 items gives 10 >= 10 and 10 < 80, so pageIndex becomes
				// 2 and code 1000 triggers the fetch, while 7 items fall to the else branch and
				// code 0 hides the footer.
				if (beanList.size() >= (pageIndex + 0) * pageSize
						&& beanList.size() < 8 * pageSize) {
					// Set in both branches so later error codes leave the existing hint text alone
					// once paging has been tried.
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
		// 设定监听器
		moodList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if (beanList != null && position < beanList.size()) {
					Intent startIntent = new Intent(baseContext,
							MicBlogCommentList.class);
					MicroBlogging tls = (MicroBlogging) beanList.get(position);
					startIntent.putExtra("DFType", 'm');
					startIntent.putExtra("INDEX", position);
					startIntent.putExtra("owner", tls.getUserCode());
					startIntent.putExtra("nickname", tls.getNickname());
					startIntent.putExtra("micBlogId", tls.getmId());
					startIntent.putExtra("headUrl", tls.getHeadImgUrl());
					startIntent.putExtra("content", tls.getContent());
					startIntent.putExtra("mAddress", tls.getwAddress());
					startIntent.putExtra("pTime", tls.getReleaseTime());
					startActivity(startIntent);
				}
			}
		});

		// Stored in the inherited runnable field so loadRemnantItems reuses it; pageIndex and both
		// ids are read when run() executes, so each run requests the current page.
		runnable = new Runnable() {

			@Override
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(msgListUrl);
				netPost.addNameValuePair(ConstCls.USERCODE,
						LoginBusiness.getUserCode());
				netPost.addNameValuePair("targetId", LoginBusiness
						.getUserCode());
				netPost.addNameValuePair("pageIndex", pageIndex + "");
				netPost.addNameValuePair("pageSize", pageSize + "");
				// maxLsId and minLsId are the highest and lowest numeric post ids seen so far,
				// updated by parseString.
				netPost.addNameValuePair(ConstCls.MAXID, maxLsId + "");
				netPost.addNameValuePair(ConstCls.MINID, minLsId + "");
				String response = netPost.doRequest(filesDir,
						"/jwyzone/dataFiles/personalCenter", "micBlogList.data",
						true);
				parseString(response);
			}

		};

		dealThread = new Thread(runnable);
		dealThread.start();
		// The observable holds a reference to beanList itself, so appends made here are visible to
		// other observers.
		obs = MicBlogObservable.getInstance();
		obs.addObserver(newsAdapter);
		obs.setDataList(beanList);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (obs != null) {
			// Redraws the list if another screen changed the shared data while this one was
			// paused, then clears the changed state so the next resume does not redraw again.
			obs.notifyObservers();
			obs.clearChanged();
		}
	}

	/**
	 * Starts another fetch on a new thread with the current pageIndex; the runnable is only
	 * rebuilt if none was kept from onCreate.
	 */
	private void loadRemnantItems() {
		if (runnable == null) {
			runnable = new Runnable() {

				@Override
				public void run() {
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(msgListUrl);

					netPost.addNameValuePair(ConstCls.USERCODE,
							LoginBusiness.getUserCode());
					netPost.addNameValuePair("targetId", LoginBusiness
							.getUserCode());
					netPost.addNameValuePair("pageIndex", pageIndex + "");
					netPost.addNameValuePair("pageSize", pageSize + "");
					netPost.addNameValuePair(ConstCls.MAXID, maxLsId + "");
					netPost.addNameValuePair(ConstCls.MINID, minLsId + "");
					String response = netPost.doRequest(filesDir,
							"/jwyzone/dataFiles/personalCenter",
							"micBlogList.data", true);
					parseString(response);
				}

			};
		}
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	/**
	 * 解析返回信息
	 * 
	 * @param src
	 */
	private void parseString(String src) {
		// Fixed reply strings map to status codes handled in createHandle; an empty reply is code
		// 0, which shows the "nothing" hint and hides the footer.
		if ("-11".equals(src)) {
			sendMsg(-11);
		} else if ("-22".equals(src)) {
			sendMsg(-22);
		} else if ("-33".equals(src)) {
			sendMsg(-33);
		} else if ("".equals(src)) {
			sendMsg(0);
		} else if ("406".equals(src)) {
			sendMsg(406);
		} else {
			// Records are separated by "<br>" and fields by the marker string; a record needs at
			// least 8 fields to be used, and a 9th, when present, is the comment count.
			String[] records = src.split("<br>");
			if (records != null) {
				final ArrayList<MicroBlogging> parsed = new ArrayList<MicroBlogging>();
				for (String s : records) {
					String[] record = s.split("--g85w-wls--");
					if (record != null && record.length > 7) {
						MicroBlogging bean = new MicroBlogging();
						bean.setNickname(record[0]);
						bean.setUserCode(record[1]);
						bean.setHeadImgUrl(record[2]);
						String nId = record[3];
						bean.setmId(nId);
						try {
							// Tracks the id range; e.g. starting from 0 and 0, id 57 sets max 57
							// and min 57, then id 42 leaves max at 57 and lowers min to 42. A
							// non-numeric id is skipped here but the bean is still added.
							int iId = Integer.parseInt(nId);
							if (iId > maxLsId) {
								maxLsId = iId;
								if (minLsId == 0)
									minLsId = maxLsId;
							}
							if (iId < minLsId) {
								minLsId = iId;
							}
						} catch (Exception e) {
						}
						bean.setContent(record[4]);
						bean.setReleaseTime(record[5]);
						bean.setwAddress(record[6]);
						bean.setFrom(record[7]);
						if (record.length > 8)
							bean.setmCount(record[8]);
						parsed.add(bean);
					}
				}
				// Beans are collected off the UI thread and appended on it because the adapter
				// reads beanList from the UI thread; a null beanList means onDestroy already ran.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (beanList == null)
							return;
						beanList.addAll(parsed);
						if (newsAdapter != null)
							newsAdapter.notifyDataSetChanged();
					}
				});
				// Code 44 reports a parsed reply even when no record had enough fields; the
				// handler then checks whether the list is empty.
				sendMsg(44);
			} else {
				sendMsg(0);
			}

		}
	}

	@Override
	protected void onDestroy() {

		// Drops every status code this screen sends so none is handled after the views below are
		// nulled.
		if (this.handler != null) {
			this.handler.removeMessages(0);
			this.handler.removeMessages(1);
			this.handler.removeMessages(-11);
			this.handler.removeMessages(-22);
			this.handler.removeMessages(-33);
			this.handler.removeMessages(10);
			this.handler.removeMessages(44);
			this.handler.removeMessages(406);
			this.handler.removeMessages(1000);
		}
		holder = null;
		rui = null;
		footerLayout = null;
		imgFooter = null;
		loadFooter = null;
		moodList = null;
		// Removes the adapter from the long-lived singleton so it does not keep this activity
		// reachable.
		if (obs != null)
			obs.deleteObserver(newsAdapter);
		newsAdapter = null;
		// Pending UI runnables check these fields for null and return, which is why they are
		// cleared here.
		beanList = null;
		mDefaultIcon = null;
		imgFooter = null;
		baseContext = null;
		super.onDestroy();
	}

	@Override
	protected Bitmap loadBitmap(String urlString) throws IOException {
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);
	}

	/**
	 * Fills in a head image for one item: items marked with error "1" or already holding a bitmap
	 * are skipped, and an empty URL or an IOException marks the item with "1" so it is not tried
	 * again.
	 */
	@Override
	protected void loadBitmap(BaseModel baseBean) {
		MicroBlogging tmpHashMap = (MicroBlogging) baseBean;
		String urlStr = tmpHashMap.getHeadImgUrl();
		if (!tmpHashMap.getErr().equals("1")) {
			if (tmpHashMap.getBitmap() == null) {
				try {
					if (urlStr != null && !"".equals(urlStr)) {
						Bitmap bitmap = loadBitmap(urlStr);
						tmpHashMap.setBitmap(bitmap);
					} else {
						tmpHashMap.setErr("1");
					}
				} catch (IOException e) {
					tmpHashMap.setErr("1");
				}
			}

		}
	}

	/**
	 * Cached child views of one row, stored as the row's tag so reused rows skip findViewById.
	 */
	static class ViewHolder {
		TextView lay_nickname;
		TextView txt_time;
		TextView txt_content;
		LinearLayout img_head;
		TextView lay_add;
		TextView txt_address;
	}

	class NewsAdapter extends BaseAdapter implements Observer {
		private LayoutInflater mInflater;
		private Context mContext;

		public NewsAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			// Decoded once per adapter and shown for every item whose head image has not loaded
			// yet.
			mDefaultIcon = BitmapFactory.decodeResource(c.getResources(),
					R.drawable.default_head);
		}

		@Override
		public int getCount() {
			return beanList == null ? 0 : beanList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when the list has no recycled view to hand over.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.micro_blogging_item,
						null);
				holder = new ViewHolder();
				holder.lay_nickname = (TextView) convertView
						.findViewById(R.id.txt_nickname);
				holder.txt_time = (TextView) convertView
						.findViewById(R.id.txt_time);
				holder.txt_content = (TextView) convertView
						.findViewById(R.id.txt_instruct);
				holder.img_head = (LinearLayout) convertView
						.findViewById(R.id.img_head);
				holder.lay_add = (TextView) convertView
						.findViewById(R.id.txt_add_comment);
				holder.txt_address = (TextView) convertView
						.findViewById(R.id.txt_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MicroBlogging fmBean = (MicroBlogging) beanList.get(position);
			String code = fmBean.getUserCode();

			holder.lay_nickname.setText(fmBean.getNickname()
					+ getString(R.string.colon));

			String ttc = "<font color='#3399CC'>" + fmBean.getNickname()
					+ getString(R.string.colon) + "</font>";
			ttc = ttc + " <font color='black'>" + fmBean.getContent()
					+ "</font>";
			holder.txt_content.setText(fmBean.getContent());
			String ccnum = fmBean.getmCount();
			// The count shows as e.g. "3+" and is hidden when empty or "0".
			if (ccnum != null && !"".equals(ccnum) && !"0".equals(ccnum)) {
				holder.lay_add.setText(fmBean.getmCount() + "+");
				holder.lay_add.setVisibility(View.VISIBLE);
			} else {
				holder.lay_add.setVisibility(View.GONE);
			}
			if (!"".equals(fmBean.getwAddress())
					&& fmBean.getwAddress() != null) {
				holder.txt_address.setVisibility(View.VISIBLE);
				holder.txt_address.setText(fmBean.getwAddress());
			} else {
				holder.txt_address.setVisibility(View.GONE);
			}
			if (fmBean.getReleaseTime() != null
					&& !"".equals(fmBean.getReleaseTime())) {
				holder.txt_time.setText(fmBean.getReleaseTime());
				holder.txt_time.setVisibility(View.VISIBLE);
			} else
				holder.txt_time.setVisibility(View.GONE);
			// A new ImageView replaces the head container's contents on each bind, so listeners
			// from a recycled row do not carry over.
			ImageView img = new ImageView(baseContext);
			img.setScaleType(ScaleType.CENTER_INSIDE);
			img.setPadding(2, 2, 2, 2);
			img.setBackgroundResource(R.drawable.head_img_bg);
			// the position is stored as id so the click handler can find the item
			img.setId(position);
			if (fmBean.getBitmap() == null) {
				img.setImageBitmap(mDefaultIcon);
			} else {
				img.setImageBitmap(fmBean.getBitmap());
			}
			holder.img_head.removeAllViews();
			holder.img_head.addView(img, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			// Only heads of other users' posts get a touch style and open that user's page; the
			// logged-in user's own posts stay plain.
			if (LoginBusiness.getUserCode() != null
					&& !LoginBusiness.getUserCode().equals(code)) {
				img.setBackgroundResource(R.drawable.img_touch_style);
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View vs) {
						if (beanList != null) {
							// The view id set above is the row position, used here to look up the
							// post that was tapped.
							MicroBlogging tls = (MicroBlogging) beanList
									.get(vs.getId());
							String code = tls.getUserCode();
							Intent startIntent = new Intent(baseContext,
									NewOtherPersonCenter.class);
							startIntent.putExtra("owner", code);
							startActivity(startIntent);
						}
					}
				});
			}

			return convertView;
		}

		/**
		 * May be called on whichever thread notifies the observable, so the redraw is posted to
		 * the UI thread.
		 */
		@Override
		public void update(Observable observable, Object data) {
			changeUI();
		}
	}

	/**
	 * Redraws the list on the UI thread, skipping the redraw once onDestroy has nulled the adapter
	 * or list.
	 */
	private Runnable rui = new Runnable() {

		@Override
		public void run() {
			if (newsAdapter != null && moodList != null) {
				newsAdapter.notifyDataSetChanged();
			}
		}
	};

	private void changeUI() {
		if (rui != null)
			runOnUiThread(rui);
	}

	@Override
	protected void createHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					// A parsed page: with items, the hint is hidden and code 1 loads head images;
					// in every case the footer button is shown, its loading row hidden, and code
					// 10 decides whether the footer stays.
					case 44:
						if (beanList != null && beanList.size() > 0) {
							isscroll = false;
							if (nothingInfoTxt != null)
								nothingInfoTxt.setVisibility(View.GONE);
							sendMsg(1);
						} else {
							if (nothingInfoTxt != null && !isscroll) {
								nothingInfoTxt
										.setText(R.string.nothinginfo);
								isscroll = false;
							} else if (nothingInfoTxt != null && isscroll) {
								isscroll = false;
								nothingInfoTxt
										.setText(R.string.nothinginfo);
							}
						}
						if (imgFooter != null)
							imgFooter.setVisibility(View.VISIBLE);
						if (loadFooter != null)
							loadFooter.setVisibility(View.GONE);
						sendMsg(10);
						break;
					case 1000:
						loadRemnantItems();
						break;
					case -11:
						// Error codes only write the hint on the first load, not after a footer
						// click.
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt
									.setText(R.string.connectError);
						}
						isscroll = false;
						sendMsg(10);
						break;
					case -22:
					case -33:
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt
									.setText(R.string.netAnomalies);
						}
						isscroll = false;
						sendMsg(10);
						break;
					case 406:
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.no_auth);
						}
						sendMsg(10);
						break;
					case 10:
						// Hides the footer when the list is shorter than all pages requested so
						// far; e.g. pageIndex 2 with 15 items gives 15 < 20, so the footer goes,
						// while 20 items leave it shown.
						if (beanList != null && beanList.size() >= (pageIndex + 0)
								* pageSize) {
							// 已经加载完毕
							if (moodList == null || footerLayout == null)
								break;
						} else {
							// 数据不够一页
							if (moodList == null || footerLayout == null)
								break;
							footerLayout.setVisibility(View.GONE);
						}
						break;
					// Empty reply: sets the "nothing" hint unless paging was tried, and hides both
					// the footer button and its loading row.
					case 0:
						if (!bImgFooterClick && nothingInfoTxt != null
								&& !isscroll) {
							nothingInfoTxt
									.setText(R.string.nothinginfo);
							isscroll = false;
						} else if (!bImgFooterClick && nothingInfoTxt != null
								&& isscroll) {
							isscroll = false;
							nothingInfoTxt
									.setText(R.string.nothinginfo);
						}

						if (imgFooter != null)
							imgFooter.setVisibility(View.GONE);
						if (loadFooter != null)
							loadFooter.setVisibility(View.GONE);
						break;
					case 1:
						loadingHead();
						break;
					default:
						break;
					}
				}
			}
		};
	}

}
