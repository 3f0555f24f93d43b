/*
 * Shows a paged list of places for the owner named in the launching intent, fetched from a server
 * ten at a time. onCreate builds the list, its footer and an optional custom title, then
 * loadFirstPage runs a POST on a background thread. parseString turns the reply into MydomainBean
 * rows, appends them to beanList on the UI thread and posts a message code. The Handler from
 * createHandle reacts to each code by updating the hint text and footer, and on code 1000 it
 * fetches another page through loadRemnantItems. pageIndex, beanList and the shared runnable are
 * read by both the worker thread and the UI thread.
 */
package com.pelnevio.zone.otherperson;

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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.MydomainBean;
import com.pelnevio.zone.lbsModule.NewBaseInformationActivity;
import com.pelnevio.zone.lbsModule.POIConstCls;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

public class DomainActivity extends NewBaseActivity {
	/**
	 * Set by getView each time a row is bound, so it only points at the row most recently drawn.
	 */
	private ViewHolder holder;
	private ListView moodList;
	private NewsAdapter newsAdapter;
	
	/**
	 * Filled from a string resource in onCreate, before any request runs.
	 */
	private String mydomainListUrl="";
	private final short pageSize=10;
	/**
	 * One-based page number sent with each request; the worker reads it when the request runs, so
	 * changing it before posting 1000 picks the next page.
	 */
	private short pageIndex=1;
	
	/**
	 * Sent as targetId; stays null when the intent carries no extras.
	 */
	private String owner=null;
	private Bitmap mDefaultIcon;//默认头像

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String needTitle = "";
		Intent dataIntent = getIntent();
		if (dataIntent != null) {
			Bundle ddBund = dataIntent.getExtras();
			if (ddBund != null) {
				needTitle = ddBund.getString("needTitle");
				owner = ddBund.getString("owner");
			}
		}
		// requestWindowFeature must come before setContentView, so the title flag is checked here
		// and again after the layout is set.
		if ("YES".equals(needTitle))
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		baseContext = this;
		createHandle();
		setContentView(R.layout.list_main);
		if ("YES".equals(needTitle)) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title_layout);
			ImageView imgView = (ImageView) findViewById(R.id.img_return);
			imgView.setVisibility(View.VISIBLE);
			imgView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			ImageView imgView1 = (ImageView) findViewById(R.id.btn_refresh);
			imgView1.setVisibility(View.VISIBLE);
			imgView1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Refresh starts over: it empties the list, redraws it, resets to page 1 and
					// shows the loading row before posting code 1000, which the handler turns into
					// a new request.
					beanList.clear();
					changeUI();
					pageIndex = 1;
					footerLayout.setVisibility(View.VISIBLE);
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
					nothingInfoTxt.setText(R.string.please_loading);
					nothingInfoTxt.setVisibility(View.VISIBLE);
					sendMsg(1000);
				}
			});

		}
		filesDir = getFilesDir();
		mydomainListUrl=getString(R.string.myDomainListUrl);
		beanList.clear();
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		moodList = (ListView) findViewById(R.id.list_main);
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(
				R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		// The footer is added before setAdapter, which older ListView versions require.
		moodList.addFooterView(footerLayout, null, true);
		imgFooter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// More pages are requested only when the last page came back full and fewer than
				// 80 rows are held. With pageIndex 1 and 10 rows, page 2 is loaded; with 7 rows,
				// code 0 hides the footer instead.
				if (beanList.size() >= (pageIndex + 0) * pageSize
						&& beanList.size() < 80) {
					// Marks later loads as footer-driven, so the error cases in the handler leave
					// the hint text alone.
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
		addListMore();
		newsAdapter = new NewsAdapter(this);
		baseAdapter=newsAdapter;
		moodList.setAdapter(newsAdapter);
		moodList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		loadFirstPage();
	}

	private void addListMore() {
		moodList.setOnScrollListener(new OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Runs when the last row is on screen; the more button shows only under the same
				// full-page, under-80 rule as its click handler.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					if (beanList.size() >= (pageIndex + 0) * pageSize
							&& beanList.size() < 80) {
						imgFooter.setVisibility(View.VISIBLE);
					} else {
						imgFooter.setVisibility(View.GONE);
					}
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		moodList.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Binds beanList entries to domain_item rows; getCount reads beanList directly, so it reports
	 * 0 after onDestroy nulls the list.
	 */
	class NewsAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		public NewsAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			// The default icon is decoded once and stored in the activity field, where getView
			// uses it for types with no matching icon.
			mDefaultIcon = BitmapFactory.decodeResource(c.getResources(),
					R.drawable.ico_default_flag);
		}

		public int getCount() {
			return beanList == null ? 0 : beanList.size();
		}

		/**
		 * Returns the position, not the bean; getView looks the bean up in beanList itself.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates and caches the child views only for a new row; a recycled row reuses the
			// holder saved in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.domain_item, null);
				holder = new ViewHolder();
				holder.txt_nickname = (TextView) convertView.findViewById(R.id.txt_nickname);
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.img_poiPraise = (ImageView) convertView.findViewById(R.id.img_poiPraise);
				holder.img_head = (LinearLayout) convertView.findViewById(R.id.img_head);
				holder.txt_address = (TextView) convertView.findViewById(R.id.txt_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MydomainBean fmBean = (MydomainBean) beanList.get(position);
			final String code=fmBean.getUserCode();
			holder.txt_nickname.setText(fmBean.getPoiName());
			// Praise "1" to "4" picks star1 to star4; any other value, such as "5" or an empty
			// string, falls through to star5.
			if(!fmBean.getPoiPraise().equals("")&&fmBean.getPoiPraise().equals("1")){
				holder.img_poiPraise.setImageResource(R.drawable.star1);
			}else if(!fmBean.getPoiPraise().equals("")&&fmBean.getPoiPraise().equals("2")){
				holder.img_poiPraise.setImageResource(R.drawable.star2);
			}else if(!fmBean.getPoiPraise().equals("")&&fmBean.getPoiPraise().equals("3")){
				holder.img_poiPraise.setImageResource(R.drawable.star3);
			}else if(!fmBean.getPoiPraise().equals("")&&fmBean.getPoiPraise().equals("4")){
				holder.img_poiPraise.setImageResource(R.drawable.star4);
			}else{
				holder.img_poiPraise.setImageResource(R.drawable.star5);
			}
			holder.txt_time.setText(getString(R.string.onCreate)+fmBean.getCreateTime());
			holder.txt_address.setText(fmBean.getPoiAddress());
			
			// A fresh ImageView is made on every bind, and its id is set to the row position so
			// the click handler can find the bean again.
			ImageView img = new ImageView(baseContext);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setId(position);
			int aa = getImgResource(fmBean.getPoiTypeName());
			if(-1== aa){
				img.setImageBitmap(mDefaultIcon);
			}else{
				img.setImageResource(aa);
			}
			// Recycled rows still hold the previous icon, so the container is emptied before the
			// new one is added.
			holder.img_head.removeAllViews();
			holder.img_head.addView(img, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// The icon is clickable only when a user code is known and differs from the row's user
			// code.
			if(LoginBusiness.getUserCode()!=null && !LoginBusiness.getUserCode().equals(code)){
				img.setBackgroundResource(R.drawable.img_touch_style);
				img.setOnClickListener(new OnClickListener() {
					public void onClick(View vs) {
						if (beanList != null) {
							// The position stored as the view id indexes beanList, giving the bean
							// this row showed when it was bound.
							MydomainBean inforBean = (MydomainBean) beanList.get(vs.getId());
							Intent startIntent = new Intent(DomainActivity.this, NewBaseInformationActivity.class);
							Bundle bund = new Bundle();
							bund.putString("pguid", inforBean.getPoiId());
							bund.putString("hotAddress", inforBean.getPoiAddress());
							bund.putString("hotName", inforBean.getPoiName());
							bund.putString("hotType", inforBean.getPoiType());
							bund.putString("hotTypeName", inforBean.getPoiTypeName());
							bund.putString("longitude", inforBean.getLongitude());
							bund.putString("latitude", inforBean.getLatitude());
							bund.putString("hotspotPhone", inforBean.getTel());
							bund.putString("poiUrl", inforBean.getPoiUrl());
							bund.putString("headImgUrl", inforBean.getPoiTypeName());
							bund.putString("starNum", inforBean.getPoiPraise());
							startIntent.putExtras(bund);
							startActivity(startIntent);
						}
					}
				});
			}
			return convertView;
		}
	}

	static class ViewHolder {
		TextView txt_nickname;
		TextView txt_time;
		ImageView img_poiPraise;
		LinearLayout img_head;
		TextView txt_address;
	}
	
	//加载第一页的数据
	private void loadFirstPage() {
		// The runnable is kept in the shared field so loadRemnantItems can reuse it; it reads
		// pageIndex when it runs, so one runnable serves every page.
		runnable = new Runnable() {
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(mydomainListUrl);
				netPost.addNameValuePair("targetId", owner);
				netPost.addNameValuePair(ConstCls.USERCODE,LoginBusiness.getUserCode());
				netPost.addNameValuePair("pageIndex", pageIndex+"");
				netPost.addNameValuePair("pageSize", pageSize+"");
				// The request runs on the worker thread; its reply, whether a code string or
				// record data, goes straight to parseString.
				String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "myDormSP.data", true);
				parseString(response);
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}
	//加载剩余的数据
	private void loadRemnantItems() {
		// Builds the same request as loadFirstPage only if none is stored, then runs it on a new
		// thread each time.
		if (runnable == null) {
			runnable = new Runnable() {
				public void run() {
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(mydomainListUrl);
					netPost.addNameValuePair("targetId", owner);
					netPost.addNameValuePair(ConstCls.USERCODE,LoginBusiness.getUserCode());
					netPost.addNameValuePair("pageIndex", pageIndex+"");
					netPost.addNameValuePair("pageSize", pageSize+"");
					String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "myDormSP.data", true);
					parseString(response);
				}
			};
		}
		dealThread = new Thread(runnable);
		dealThread.start();
	}
	
	private void parseString(String src) {
		// These fixed replies are mapped one to one onto handler codes; an empty reply becomes
		// code 0, the same as no data.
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
		}else{
			// Records are split on "<br>" and fields on the separator; a record with fewer than 12
			// fields is skipped.
			String[] records = src.split("<br>");
			if (null != records) {
					final ArrayList<MydomainBean> newBeans = new ArrayList<MydomainBean>();
					for(String s : records) {
						String[] record = s.split("--g85w-wls--");
						if (null != record&&record.length >= 12) {
								MydomainBean bean = new MydomainBean();
								bean.setPoiId(record[0]);
								bean.setPoiAddress(record[1]);
								bean.setPoiName(record[2]);
								bean.setPoiType(record[3]);
								bean.setPoiTypeName(record[4]);
								bean.setLongitude(record[5]);
								bean.setLatitude(record[6]);
								bean.setTel(record[7]);
								bean.setPoiUrl(record[8]);
								bean.setPoiImgUrl(record[9]);
								bean.setPoiPraise(record[10]);
								bean.setCreateTime(record[11]);
								// beanList becomes null once onDestroy has run, so parsing stops
								// early.
								if(null == beanList) {
									break;
								}
								newBeans.add(bean);
								
						}
					}

				// The new rows are added on the UI thread because the adapter reads beanList while
				// drawing.
				runOnUiThread(new Runnable() {
					public void run() {
						if (beanList != null) {
							beanList.addAll(newBeans);
							changeUI();
						}
					}
				});
				// Code 44 is sent after the append is queued; the handler then updates the hint
				// and footer and refreshes the list.
				sendMsg(44);
			} else {
				sendMsg(0);
			}	
		}
	}
	
	protected void onDestroy() {
		// Drops queued messages for these codes so they are not handled after the views below are
		// cleared.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(-11);
			handler.removeMessages(-22);
			handler.removeMessages(-33);
			handler.removeMessages(10);
			handler.removeMessages(44);
			handler.removeMessages(406);
		}
		// Clearing these lets late messages and worker callbacks find null and skip their work,
		// since the handler and parseString check for null.
		holder = null;
		imgFooter = null;
		loadFooter = null;
		footerLayout = null;
		moodList = null;
		newsAdapter = null;
		beanList = null;
		mDefaultIcon = null;
		baseContext = null;
		super.onDestroy();
	}
	
	/**
	 * Returns the icon for the first POITYPE entry, from index 1 on, that the type starts with,
	 * taking ICON_ARR[i - 1]; a match at index 3 gives ICON_ARR[2]. A null or empty type, or no
	 * match, gives -1.
	 */
	private int getImgResource(String type) {
		if(type!=null && !"".equals(type)){
			for (int i = 1; i < POIConstCls.POITYPE.length; i++) {
				if (type.startsWith(POIConstCls.POITYPE[i])) {
					if (i < POIConstCls.ICON_ARR.length) {
						return POIConstCls.ICON_ARR[i - 1];
					}
				}
			}
		}
		return -1;
	}
	
	protected void createHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
					if (!Thread.currentThread().isInterrupted()) {
						switch (msg.what) {
						case 1000:
							loadRemnantItems();
							break;
						case -11:
							// The error text is shown only for loads not started from the footer,
							// so a failed next-page load keeps the list as it was.
							if (!bImgFooterClick&&nothingInfoTxt != null)
								nothingInfoTxt.setText(R.string.connectError);
							sendMsg(10);
							break;
						case -22:
							if (!bImgFooterClick&&nothingInfoTxt != null)
								nothingInfoTxt.setText(R.string.netAnomalies);
							sendMsg(10);
							break;
						case -33:
							if (!bImgFooterClick&&nothingInfoTxt != null)
								nothingInfoTxt.setText(R.string.netAnomalies);
							sendMsg(10);
							break;

						case 44:
							if (beanList == null)
								break;
							// An empty list keeps the hint visible with a no-data text; otherwise
							// the hint is hidden, the list redrawn and code 1 asks for
							// loadingHead.
							if (beanList.size() == 0) {
								if (nothingInfoTxt != null)
									nothingInfoTxt.setText(R.string.nothinginfo);
							} else {
								if (nothingInfoTxt != null)
									nothingInfoTxt.setVisibility(View.GONE);
								changeUI();
								sendMsg(1);
							}
							if (imgFooter != null)
								imgFooter.setVisibility(View.VISIBLE);
							if (loadFooter != null)
								loadFooter.setVisibility(View.GONE);
							sendMsg(10);
							break;
						case 1:
							loadingHead();
							break;
						case 10:
							// Keeps the footer while the list holds at least pageIndex times
							// pageSize rows. On page 2 with 15 rows, 15 is under 20, so the footer
							// is hidden.
							if (beanList != null
									&& beanList.size() >= (pageIndex + 0)* pageSize)
								break;
							if (moodList != null && footerLayout != null)
								footerLayout.setVisibility(View.GONE);
							break;
						case 406:
							if (!bImgFooterClick&&nothingInfoTxt != null)
								nothingInfoTxt.setText(R.string.no_auth);
							sendMsg(10);
							break;
						case 0:
							// Code 0 hides both the more button and the loading row, ending paging
							// for this list.
							if (!bImgFooterClick&&nothingInfoTxt != null)
								nothingInfoTxt.setText(R.string.nothinginfo);
							if (imgFooter != null)
								imgFooter.setVisibility(View.GONE);
							if (loadFooter != null)
								loadFooter.setVisibility(View.GONE);
							break;
						default:
							break;
						}
					}
				
			}
		};
	}
	
	/**
	 * Tells the adapter that beanList changed; it skips the call once onDestroy has nulled the
	 * adapter or list.
	 */
	private Runnable rui = new Runnable() {
		public void run() {
			if (newsAdapter != null && moodList != null) {
				newsAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Posts rui to the UI thread, so it may be called from the worker thread as well.
	 */
	private void changeUI() {
		if (rui != null)
			runOnUiThread(rui);
	}
	
}
