/*
 * Shows the signed-in user's places as a paged list fetched from a server, with a footer button
 * that loads further pages. onCreate builds the list, footer and adapter, then starts a worker
 * thread that posts the user code, pageIndex and pageSize and passes the reply to parseString.
 * parseString turns status replies into message codes, or splits the body into beans that are
 * appended to the shared beanList on the UI thread, then sends 44. The handler built in
 * createHandle updates the hint text and footer, and on 1000 calls loadRemnantItems to fetch the
 * next page. Tapping a row opens NewBaseInformationActivity with that row's fields.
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
import com.pelnevio.zone.datamodel.MydomainBean;
import com.pelnevio.zone.lbsModule.NewBaseInformationActivity;
import com.pelnevio.zone.lbsModule.POIConstCls;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

public class MyDomainActivity extends NewBaseActivity {
	private final short pageSize = 10;
	/**
	 * 1-based page number; the footer click increments it and the worker thread reads it when it
	 * runs, so the request always uses the latest value.
	 */
	private short pageIndex = 1;
	private ListView moodList;

	private Bitmap mDefaultIcon;

	private NewsAdapter newsAdapter;

	private String mydomainListUrl = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseContext = this;
		// createHandle assigns handler here, before the fetch thread is started below.
		createHandle();
		setContentView(R.layout.list_main);
		filesDir = this.getFilesDir();
		mydomainListUrl = getString(R.string.myDomainListUrl);
		beanList.clear();
		nothingInfoTxt = (TextView) this.findViewById(R.id.txt_hint);

		moodList = (ListView) this.findViewById(R.id.list_main);
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext)
				.inflate(R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		// The footer occupies the list position just past the last bean, which is why onItemClick
		// checks position against beanList.size().
		moodList.addFooterView(footerLayout, null, true);

		// Hidden until the first reply arrives; message 44 makes it visible.
		imgFooter.setVisibility(View.GONE);
		imgFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new page is requested only when the list holds at least pageIndex*pageSize
				// items (the last page came back full) and fewer than 80. Example: pageIndex 1
				// with 10 items gives 10>=10 and 10<80, so pageIndex becomes 2 and 1000 starts a
				// fetch; with 7 items the else branch sends 0, which hides the button.
				if ((beanList.size() >= (pageIndex + 0) * pageSize)
						&& (beanList.size() < pageSize * 8)) {
					// Once set, the error and empty cases in the handler no longer overwrite the
					// hint text, so a failed later page does not replace the list's hint.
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
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				if (beanList != null && position < beanList.size() ) {
					MydomainBean inforBean = (MydomainBean)beanList.get(position);
					// The bean's bitmap is cleared before leaving this screen.
					if(inforBean.getBitmap()!=null)
						inforBean.setBitmap(null);
					
					Intent startIntent = new Intent(MyDomainActivity.this,NewBaseInformationActivity.class);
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
					
					MyDomainActivity.this.startActivity(startIntent);
				}
			}
		});
		
		// Runs on dealThread, off the UI thread; parseString therefore also runs there, and must
		// not touch views directly.
		runnable = new Runnable() {
			@Override
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(mydomainListUrl);
				netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				netPost.addNameValuePair("targetId", LoginBusiness.getUserCode());// 取登陆人明细
				netPost.addNameValuePair("pageIndex", "" + pageIndex);
				netPost.addNameValuePair("pageSize", "" + pageSize);
				
				String result = netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter",
						"myDormSP.data" ,true);
				parseString(result);
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	/**
	 * Called from message 1000. It reuses the runnable built in onCreate when it exists, so the
	 * request picks up the incremented pageIndex; each call starts a new Thread.
	 */
	private void loadRemnantItems() {
		if (runnable == null) {
			runnable = new Runnable() {
				@Override
				public void run() {
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(mydomainListUrl);
					netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
					netPost.addNameValuePair("targetId", LoginBusiness.getUserCode());// 取登陆人明细
					netPost.addNameValuePair("pageIndex", "" + pageIndex);
					netPost.addNameValuePair("pageSize", "" + pageSize);
					
					String result = netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter",
							"myDormSP.data" ,true);
					parseString(result);
				}
			};
		}
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	/**
	 * Exact status strings map to message codes: "-11", "-22", "-33" and "406" to the same
	 * numbers, an empty reply to 0. Any other reply is parsed as records separated by "<br>".
	 */
	private void parseString(String src) {
		if ("-11".equals(src))
			sendMsg(-11);
		else if ("-22".equals(src))
			sendMsg(-22);
		else if ("-33".equals(src))
			sendMsg(-33);
		else if("".equals(src))
			sendMsg(0);
		else if("406".equals(src))
			sendMsg(406);
		else {
			String[] records = src.split("<br>");
			if (records != null) {
				for (String s : records) {
					String[] record = s.split("--g85w-wls--");
					// Fields 0 to 11 are mapped in order; a record with fewer than 12 fields is
					// skipped silently, and fields beyond the twelfth are ignored.
					if (record != null && record.length >= 12) {
						final MydomainBean bean = new MydomainBean();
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
						
						// beanList is nulled in onDestroy; parsing stops once the screen is gone.
						if (beanList == null) {
							break;
						}
						// Appending happens on the UI thread so the adapter never sees the list
						// change outside notifyDataSetChanged.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Checked again because onDestroy may run between posting and
								// running this block.
								if (beanList != null) {
									beanList.add(bean);
									if (newsAdapter != null)
										newsAdapter.notifyDataSetChanged();
								}
							}
						});
					}
				}
				// Sent after every add has been queued with runOnUiThread, even when no record had
				// enough fields.
				sendMsg(44);
			} else
				sendMsg(0);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops every pending message code the handler handles, so no queued step runs against the
		// fields nulled below; the handler and parseString test those fields for null.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(-11);
			handler.removeMessages(-22);
			handler.removeMessages(-33);
			handler.removeMessages(10);
			handler.removeMessages(44);
			handler.removeMessages(406);
			handler.removeMessages(1000);
		}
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
	 * Reads beanList directly; getItem returns the position, not the bean.
	 */
	class NewsAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public NewsAdapter(Context c) {
			this.mContext = c;
			mInflater = LayoutInflater.from(mContext);
			// Decoded once and shared by every row whose type has no matching icon.
			mDefaultIcon = BitmapFactory.decodeResource(c.getResources(),
					R.drawable.ico_default_flag);
		}

		public int getCount() {
			return beanList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mydomain_item, null);
				// The holder is stored in the activity's holder field as well as in the view's
				// tag; the tag is what recycled rows use.
				holder = new ViewHolder();

				holder.txt_nickname = (TextView) convertView
						.findViewById(R.id.txt_nickname);
				holder.txt_time = (TextView) convertView
						.findViewById(R.id.txt_time);
				holder.img_poiPraise = (ImageView) convertView
						.findViewById(R.id.img_poiPraise);
				holder.img_head = (LinearLayout) convertView
						.findViewById(R.id.img_head);
				holder.txt_address = (TextView) convertView
						.findViewById(R.id.txt_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MydomainBean fmBean = (MydomainBean) beanList.get(position);
			holder.txt_nickname.setText(fmBean.getPoiName());
			String praise = fmBean.getPoiPraise();
			// Praise "1" to "5" selects the matching star image; any other value, including empty
			// or null, shows star0.
			if (!"".equals(praise) && "1".equals(praise)) {
				holder.img_poiPraise.setImageResource(R.drawable.star1);
			} else if (!"".equals(praise) && "2".equals(praise)) {
				holder.img_poiPraise.setImageResource(R.drawable.star2);
			} else if (!"".equals(praise) && "3".equals(praise)) {
				holder.img_poiPraise.setImageResource(R.drawable.star3);
			} else if (!"".equals(praise) && "4".equals(praise)) {
				holder.img_poiPraise.setImageResource(R.drawable.star4);
			} else if (!"".equals(praise) && "5".equals(praise)) {
				holder.img_poiPraise.setImageResource(R.drawable.star5);
			} else {
				holder.img_poiPraise.setImageResource(R.drawable.star0);
			}
			holder.txt_time.setText(getString(R.string.onCreate)
					+ fmBean.getCreateTime());
			holder.txt_address.setText(fmBean.getPoiAddress());

			// A fresh ImageView is made on each bind; removeAllViews below keeps a recycled row
			// from showing more than one icon.
			ImageView img = new ImageView(baseContext);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setId(position);

			int imgResId = getImgResource(fmBean.getPoiTypeName());
			if (-1 == imgResId)
				img.setImageBitmap(mDefaultIcon);
			else
				img.setImageResource(imgResId);

			holder.img_head.removeAllViews();
			holder.img_head.addView(img, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			return convertView;
		}
	}

	static class ViewHolder {
		TextView txt_nickname;
		TextView txt_time;
		TextView txt_address;
		ImageView img_poiPraise;
		LinearLayout img_head;
	}
	private ViewHolder holder;
	/**
	 * Scans POITYPE from index 1 and returns ICON_ARR[i-1] for the first prefix match whose index
	 * is below ICON_ARR.length; POITYPE[0] is never compared. Example: a type starting with
	 * POITYPE[2] yields ICON_ARR[1]. A null, empty or unmatched type returns -1.
	 */
	private int getImgResource(String type) {
		if(type!=null&&!"".equals(type)){
			for(int i = 1;i<POIConstCls.POITYPE.length;i++)
			{
				if(type.startsWith(POIConstCls.POITYPE[i])){
					if(i<POIConstCls.ICON_ARR.length)
						return POIConstCls.ICON_ARR[i-1];
				}
			}
			return -1;
		}else 
			return -1;
	}

	@Override
	protected void createHandle() {
		// Built on the main thread in onCreate, so handleMessage runs on the UI thread and may
		// touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(Thread.currentThread().isInterrupted())
					return;
				switch (msg.what) {
				// A page has been parsed: hide the hint if items exist and send 1, otherwise show
				// the no-data text; then show the more button, hide the loading row and check the
				// footer with 10.
				case 44:
					if (beanList != null && beanList.size() > 0) {
						if (nothingInfoTxt != null)
							nothingInfoTxt.setVisibility(View.GONE);
						sendMsg(1);
					} else if (nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.nothinginfo);
					}

					if (imgFooter != null)
						imgFooter.setVisibility(View.VISIBLE);

					if (loadFooter != null)
						loadFooter.setVisibility(View.GONE);

					sendMsg(10);
					break;
				// Hides the whole footer when the list holds fewer than pageIndex*pageSize items,
				// meaning the last page was short. Example: pageIndex 2 with 15 items gives 15<20,
				// so the footer goes.
				case 10:
					if ((beanList != null
							&& beanList.size() >= (pageIndex + 0) * pageSize)
							|| moodList == null || footerLayout == null)
						;
					else
						footerLayout.setVisibility(View.GONE);

					break;
				// Empty reply or no further page: the no-data text is shown only on the first
				// load, and both footer parts are hidden.
				case 0:
					if (!bImgFooterClick && nothingInfoTxt != null)
						nothingInfoTxt.setText(R.string.nothinginfo);
					if (imgFooter != null)
						imgFooter.setVisibility(View.GONE);
					if (loadFooter != null)
						loadFooter.setVisibility(View.GONE);
					break;
				case 1:
					loadingHead();
					break;
				// Error replies set hint text only before any footer click, then run the footer
				// check with 10.
				case -11:
					if (!bImgFooterClick && nothingInfoTxt != null)
						nothingInfoTxt.setText(R.string.connectError);
					sendMsg(10);
					break;
				case -22:
					if (!bImgFooterClick && nothingInfoTxt != null)
						nothingInfoTxt.setText(R.string.netAnomalies);
					sendMsg(10);
					break;
				case -33:
					if (!bImgFooterClick && nothingInfoTxt != null)
						nothingInfoTxt.setText(R.string.netAnomalies);
					sendMsg(10);
					break;
				// Sent by the footer click after pageIndex was incremented.
				case 1000:
					loadRemnantItems();
					break;
				case 406:
					if (!bImgFooterClick && nothingInfoTxt != null)
						nothingInfoTxt.setText(R.string.no_auth);
					sendMsg(10);
					break;
				}
			}
		};
	}

}
