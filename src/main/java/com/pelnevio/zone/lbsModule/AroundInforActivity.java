/*
 * Shows a paged list of nearby information records, filtered by a type and a distance picked in
 * two spinners. A change in either spinner resets paging and calls getData. getData gets a
 * location from MultiFetchLocation on a background thread, posts the query with NewNetHttpPost and
 * passes the reply to parseString. parseString turns each record into an AroundInformationBean,
 * appends it to beanList on the UI thread and reports the outcome to the Handler as a message
 * code. The Handler then updates the hint text and footer and starts follow-up work: code 44
 * starts head image loading on a pool thread, and code 1000, sent by the footer's more button,
 * fetches the next page. NewsAdapter draws beanList and is refreshed both directly and as an
 * Observer of the shared AroundInforObservable.
 */
package com.pelnevio.zone.lbsModule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.location.MultiFetchLocation;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.data.AroundInforObservable;
import com.pelnevio.zone.datamodel.AroundInformationBean;
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class AroundInforActivity extends NewBaseActivity {
	private ListView moodList = null;
	private ViewHolder holder;
	private NewsAdapter newsAdapter;
	private String aroundInforUrl = "";
	private Bitmap mDefaultIcon;
	/**
	 * Rows asked for per request; the footer checks multiply it by pageIndex, and the more button
	 * stops paging once beanList holds four times this many (40).
	 */
	private final short pageSize = 10;
	/**
	 * One-based page number sent to the server; each spinner change sets it back to 1 and each
	 * accepted more-click adds 1.
	 */
	private short pageIndex = 1;
	private Spinner typeSpinner = null;
	private Spinner distanceSpinner = null;
	/**
	 * Index into POIConstCls.POITYPE, picked by typeSpinner; starts at 0, so selecting index 0
	 * again does not trigger a fetch.
	 */
	private int typeId = 0;
	/**
	 * Index into POIConstCls.DISTANCE, picked by distanceSpinner; onCreate selects index 1, which
	 * differs from this starting 0 and so causes the first fetch.
	 */
	private int distanceId = 0;
	// the instance to getCur position data.
	private MultiFetchLocation fcur = null;
	/**
	 * Used by NewsAdapter.getView to build the comment badge and head image views, and nulled in
	 * onDestroy.
	 */
	private Context context;
	// the object for Observer pattern.
	private AroundInforObservable aObs = null;
	// record the latitude and longitude.
	private Location loc = null;
	// the string array for user selected type.
	private String[] type = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		createHandle();
		// The layout is inflated with the parent activity as context, so this screen is expected
		// to run inside a host activity.
		baseContext = getParent();
		context = this;

		LayoutInflater li = LayoutInflater.from(baseContext);
		View serailZoneView = li.inflate(R.layout.aroundinfor_main, null);
		setContentView(serailZoneView);

		filesDir = getFilesDir();

		aroundInforUrl = this.getString(R.string.aroundInforUrl);
		// beanList comes from the base class and may still hold rows, so it is emptied before the
		// adapter is attached.
		beanList.clear();

		moodList = (ListView) serailZoneView
				.findViewById(R.id.aroundinfor_list_main);
		typeSpinner = (Spinner) serailZoneView.findViewById(R.id.place_spinner);
		distanceSpinner = (Spinner) serailZoneView
				.findViewById(R.id.distance_spinner);
		typeSpinner.setPrompt(this.getString(R.string.pleaseSelect));
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(baseContext, R.array.timeout_labels,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);

		// Kept only so the listener can check that the picked index lies inside the label array
		// before treating it as a new type.
		type = getResources().getStringArray(R.array.timeout_labels);

		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View itemView,
					int selectIndex, long id) {
				// A callback at the current type index, such as the first one at index 0, still
				// resets paging and clears the list but fetches nothing.
				if (type != null && type.length > selectIndex) {
					pageIndex = 1;
					if (beanList != null && beanList.size() > 0)
						beanList.clear();
					if (typeId != selectIndex) {
						typeId = selectIndex;
						nothingInfoTxt.setText(R.string.please_loading);
						nothingInfoTxt.setVisibility(View.VISIBLE);
						getData();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

		ArrayAdapter<CharSequence> distanceadapter = ArrayAdapter
				.createFromResource(baseContext, R.array.lbs_distances,
						android.R.layout.simple_spinner_item);
		distanceSpinner.setAdapter(distanceadapter);
		distanceSpinner.setPrompt(this.getString(R.string.pleaseSelect));
		distanceSpinner.setVisibility(View.VISIBLE);
		// Specify the layout to use when the list of choices appears
		distanceadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		distanceSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView, View itemView,
							int selectIndex, long id) {
						pageIndex = 1;
						if (beanList != null && beanList.size() > 0)
							beanList.clear();
						if (distanceId != selectIndex) {
							distanceId = selectIndex;
							nothingInfoTxt.setText(R.string.please_loading);
							nothingInfoTxt.setVisibility(View.VISIBLE);
							getData();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}

				});

		nothingInfoTxt = (TextView) serailZoneView.findViewById(R.id.txt_hint);

		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(
				R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		// The footer holds two parts: the more button (imgFooter) and a loading row (loadFooter).
		// The Handler switches between them and shows or hides the whole footer with message 10.
		moodList.addFooterView(footerLayout, null, true);
		imgFooter.setVisibility(View.GONE);
		imgFooter.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				// More is allowed only when the last page came back full and the list is under the
				// cap. For example, with pageIndex 1 and 10 rows, pageIndex becomes 2 and message
				// 1000 loads page 2. With 7 rows, or with 40, message 0 hides the footer instead.
				if ((beanList.size() >= (pageIndex + 0)
						* pageSize) && beanList.size() < (pageSize * 4)) {
					pageIndex++;
					// Marks the request as started from the footer, so error and empty messages
					// leave the hint text unchanged.
					bImgFooterClick = true;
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
		moodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row is also clickable and its position is past the end of beanList,
				// so this check keeps footer clicks from opening a detail screen.
				if (beanList != null && beanList.size() > position) {
					AroundInformationBean inforBean = (AroundInformationBean) beanList
							.get(position);
					Intent intent = new Intent();
					intent.setClass(AroundInforActivity.this,
							InforReleorListActivity.class);
					Bundle bnd = new Bundle();
					// Passes the row's fields, with type char 'i' and the position, to
					// InforReleorListActivity as extras.
					bnd.putChar("DFType", 'i');
					bnd.putInt("INDEX", position);
					bnd.putString("inforId", inforBean.getInforId());
					bnd.putString("nickName", inforBean.getNickname());
					bnd.putString("inforContent", inforBean.getInforContent());
					bnd.putString("releTime", inforBean.getReleInfortime());
					bnd.putString("dataSources", inforBean.getInforFrom());
					bnd.putString("posthot", inforBean.getHotspotName());
					bnd.putString("headImgUrl", inforBean.getHeadImgUrl());
					bnd.putString("smallImg", inforBean.getPicsmallImgUrl());
					intent.putExtras(bnd);
					startActivity(intent);
				}
			}
		});

		fcur = new MultiFetchLocation(getApplicationContext());
		// Choosing index 1 sets off the distance listener, and that listener makes the first
		// getData call.
		this.distanceSpinner.setSelection(1);
	}

	// get the information by user selected type.
	private void getData() {
		// Runs the network request off the UI thread; runnable and dealThread are base-class
		// fields, so each call replaces the previous references.
		runnable = new Runnable() {
			public void run() {
				// get local position.
				loc = fcur.getLocation();
				// Polls until a location comes back, giving up once fcur.getNums() reaches 4.
				while (loc == null
						&& fcur != null
						&& (loc != null || fcur.getNums() < 4)) {
					if (loc != null)
						break;
					loc = fcur.getLocation();
				}
				// When ConstCls.B_TRUE_MOB is set and no location arrived, message 111 shows the
				// location failure text and no request is made. When it is not set, fixed
				// coordinates are sent instead.
				if (ConstCls.B_TRUE_MOB && loc == null)
					sendMsg(111);
				else {
					String searType = POIConstCls.POITYPE[typeId];
					int distance = POIConstCls.DISTANCE[distanceId];
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(aroundInforUrl);
					netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
					netPost.addNameValuePair("searchCode", searType);
					netPost.addNameValuePair("range", "" + distance);
					if(ConstCls.B_TRUE_MOB){
						netPost.addNameValuePair("longitude",
								"" + loc.getLongitude());
						netPost.addNameValuePair("latitude",
								"" + loc.getLatitude());
					}else{
						netPost.addNameValuePair("longitude",
								"114.08692359");
						netPost.addNameValuePair("latitude",
								"22.64770388");
					}
					netPost.addNameValuePair("pageIndex", "" + pageIndex);
					netPost.addNameValuePair("pageSize", "" + pageSize);
					// The highest and lowest record ids seen so far, tracked by parseString, go
					// with this first-page request.
					netPost.addNameValuePair(ConstCls.MAXID, "" + maxLsId);
					netPost.addNameValuePair(ConstCls.MINID, "" + minLsId);
					String serailZoneStr = netPost.doRequest(filesDir,
							"/jwyzone/dataFiles/lbs",// second level of dir
							"aroundInfoLS.data", true);
					parseString(serailZoneStr);
				}
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
		// Registers the adapter with the shared Observable each time and gives it the current
		// beanList. onResume then uses it to refresh the list.
		if (newsAdapter != null) {
			aObs = AroundInforObservable.getInstance();
			// add Observer
			aObs.addObserver(newsAdapter);
			// set the data for Observable
			aObs.setDataList(beanList);
		}
	}

	// load the next page of data
	private void loadRemnantItems() {
			// Fetches the page now set in pageIndex using the location, type and distance left by
			// the last getData call. It stops silently if no location was obtained in
			// real-location mode.
			runnable = new Runnable() {
				public void run() {
					if(ConstCls.B_TRUE_MOB && loc == null)
						return;
					String searType = POIConstCls.POITYPE[typeId];
					int distance = POIConstCls.DISTANCE[distanceId];
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(aroundInforUrl);
					netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
					netPost.addNameValuePair("searchCode", searType);
					netPost.addNameValuePair("range", "" + distance);
					if (ConstCls.B_TRUE_MOB) {
						netPost.addNameValuePair("longitude",
								"" + loc.getLongitude());
						netPost.addNameValuePair("latitude",
								"" + loc.getLatitude());
					} else {
						netPost.addNameValuePair("longitude",
								"114.08692359");
						netPost.addNameValuePair("latitude",
								"22.64770388");
					}
					netPost.addNameValuePair("pageIndex", "" + pageIndex);
					netPost.addNameValuePair("pageSize",
							"" + pageSize);
					// Next-page requests send 0 for both id bounds instead of maxLsId and minLsId.
					netPost.addNameValuePair(ConstCls.MAXID, "" + 0);
					netPost.addNameValuePair(ConstCls.MINID, "" + 0);
					String serailZoneStr = netPost.doRequest(filesDir,
							"/jwyzone/dataFiles/lbs",// second level of dir
							"aroundInfoLS.data", true);
					parseString(serailZoneStr);
				}

			};


		dealThread = new Thread(runnable);
		dealThread.start();
		// Registers the adapter as getData does, so the next-page results also reach it through
		// the Observable.
		aObs = AroundInforObservable.getInstance();
		// add Observer
		aObs.addObserver(newsAdapter);
		// set the data for Observable
		aObs.setDataList(beanList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (aObs != null) {
			// java.util.Observable only calls observers when its changed flag is set. clearChanged
			// afterwards stops a later resume from repeating the refresh unless the flag is set
			// again.
			aObs.notifyObservers();
			aObs.clearChanged();
		}
	}

	// parses network data,put the data to set property,and adds the Module to
	// the list.
	private void parseString(String src) {
		if (null != src && !"".equals(src) && !"0".equals("")) {
			// A few fixed replies are status codes rather than data. Each is forwarded as its own
			// message: -11 for a connect error, -22 and -33 for network faults, 406 for no
			// authorisation.
			if ("-11".equals(src)) {
				sendMsg(-11);
			} else if ("-22".equals(src)) {
				sendMsg(-22);
			} else if ("-33".equals(src)) {
				sendMsg(-33);
			} else if ("406".equals(src)) {
				sendMsg(406);
			} else {
				// The reply holds records split by "<br>", and each record holds fields split by
				// "--g85w-wls--". Records with fewer than 12 fields are skipped.
				String[] records = src.split("<br>");
				if (records != null) {
					// "--g85w-wls--" divide per record info
					for (String src2 : records) {
						String[] record = src2.split("--g85w-wls--");
						if (null != record && record.length >= 12) {
							AroundInformationBean bean = new AroundInformationBean();
							// [0] id infor
							String nId = record[0];
							bean.setInforId(nId);
							try {
								// Tracks the highest and lowest numeric ids. Starting from both at
								// 0, ids 5, 9, 3 give max 5 and min 5, then max 9, then min 3. A
								// non-numeric id is stored on the bean but ignored here.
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
							// [1] pguid
							bean.setPguid(record[1]);
							// [2] hotspot name
							bean.setHotspotName(record[2]);
							// [3] content of infor
							bean.setInforContent(record[3]);
							// [4] time of posted
							bean.setReleInfortime(record[4]);
							// [5] code of user
							bean.setUserCode(record[5]);
							// [6] nick of user
							bean.setNickname(record[6]);
							// [7] head image url of user
							bean.setHeadImgUrl(record[7]);
							// [8] comment count for the infor
							bean.setCommentCount(record[8]);
							// [9] source of the infor
							bean.setInforFrom(record[9]);
							// [10] big picture url of infor
							bean.setPicBigImgUrl(record[10]);
							// [11] small picture url of infor
							bean.setPicsmallImgUrl(record[11]);
							if (beanList != null) {
								final AroundInformationBean added = bean;
								// beanList is also read by the adapter on the UI thread, so rows
								// are appended there rather than on this worker thread.
								runOnUiThread(new Runnable() {
									public void run() {
										if (beanList != null)
											beanList.add(added);
									}
								});
							} else break;
						}
					}
					// Sent after every record is handled, even when none matched. The handler for
					// 44 then checks whether the list is empty.
					sendMsg(44);
				} else
					sendMsg(0);
			}
		} else
			sendMsg(0);
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages so their handlers do not run against the views and list nulled
		// below.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(111);
			handler.removeMessages(-1);
			handler.removeMessages(10);
			handler.removeMessages(-11);
			handler.removeMessages(-22);
			handler.removeMessages(-33);
			handler.removeMessages(44);
			handler.removeMessages(406);
		}
		// AroundInforObservable is shared through getInstance, so the adapter must be unregistered
		// or it would outlive this activity.
		if (aObs != null)
			aObs.deleteObserver(newsAdapter);
		holder = null;
		rui = null;
		aObs = null;
		moodList = null;
		newsAdapter = null;
		baseAdapter = null;
		beanList = null;
		mDefaultIcon = null;
		imgFooter = null;
		context = null;
		super.onDestroy();
	}

	@Override
	protected void loadingHead() {
		// Head and picture downloads run on the shared DownConstantCls.THREADPOOL. Message code 1
		// triggers this after each successful parse.
		LoadThreadNB downloadThread = new LoadThreadNB();
		DownConstantCls.THREADPOOL.execute(downloadThread);
	}

	@Override
	protected android.graphics.Bitmap loadBitmap(String urlString)
			throws IOException {
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);
	}

	@Override
	protected void loadBitmap(BaseModel baseBean) {
		AroundInformationBean bean = (AroundInformationBean) baseBean;
		String urlStr = bean.getHeadImgUrl();
		// An error flag of "1" marks a picture that has no URL or failed to load, so later passes
		// skip it. getErr covers the head image and getErr1 the big picture.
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
	 * Posted to the UI thread by changeUI. It redraws the list only while the adapter and list
	 * view still exist, since onDestroy nulls them.
	 */
	private Runnable rui = new Runnable() {
		@Override
		public void run() {
			if (newsAdapter != null) {
				if(moodList != null)
				newsAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private class LoadThreadNB extends Thread {
		@Override
		public void run() {
			if (beanList != null) {
				boolean flag = false;
				// beanList is checked again on each pass because onDestroy can null it while this
				// thread runs.
				for (int i = 0; beanList != null && i < beanList.size(); i++) {
					BaseModel bean = (AroundInformationBean) beanList.get(i);
					// Loads pictures for every bean that has no head bitmap yet. Beans already
					// marked failed return from loadBitmap without a network call.
					if (bean.getBitmap() == null) {
						loadBitmap(bean);
						flag = true;
					}
				}
				// The list is redrawn only if at least one bean was processed.
				if (flag)
					changeUI();
			}
		}
	}

	private void changeUI() {
		if (rui != null)
			this.runOnUiThread(rui);
	}

	@Override
	protected void createHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The same check applies to every message code: if the handling thread is
				// interrupted, the message is ignored.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 1000:
						loadRemnantItems();
						break;
					case 406:
						// The 406 and network-error texts replace the hint only for a first-page
						// load, not for a footer click. The error cases then send 10 to decide
						// whether the footer stays visible.
						if (!bImgFooterClick)
							if (nothingInfoTxt != null)
								nothingInfoTxt.setText(R.string.no_auth);
						if (imgFooter != null)
							imgFooter.setVisibility(View.GONE);
						if (loadFooter != null)
							loadFooter.setVisibility(View.GONE);
						break;
					case 111:
						if (imgFooter != null)
							imgFooter.setVisibility(View.GONE);
						if (loadFooter != null)
							loadFooter.setVisibility(View.GONE);
						if (nothingInfoTxt != null)
							nothingInfoTxt.setText(R.string.location_failure);
						break;
					case 1:
						loadingHead();
						break;
					case -33:
						if (!bImgFooterClick)
							if (nothingInfoTxt != null)
								nothingInfoTxt.setText(R.string.netAnomalies);
						sendMsg(10);
						break;

					case -22:
						if (!bImgFooterClick)
							if (nothingInfoTxt != null)
								nothingInfoTxt.setText(R.string.netAnomalies);
						sendMsg(10);
						break;

					case -11:
						if (!bImgFooterClick)
							if (nothingInfoTxt != null)
								nothingInfoTxt.setText(R.string.connectError);
						sendMsg(10);
						break;

					case 0:
						// For a footer click, or if the hint view is gone, the hint is hidden
						// instead of showing the empty text.
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.nothinginfo);
							nothingInfoTxt.setVisibility(View.VISIBLE);
							changeUI();
						} else
							nothingInfoTxt.setVisibility(View.GONE);
						if (imgFooter != null)
							imgFooter.setVisibility(View.GONE);
						if (loadFooter != null)
							loadFooter.setVisibility(View.GONE);
						break;

					case 10:
						// The footer stays only when the list is at least pageIndex full pages
						// long. For example, on page 2 with 20 rows it shows, and with 15 rows it
						// hides.
						if (beanList != null
								&& beanList.size() >= (pageIndex + 0)
										* pageSize) {
							if (moodList != null && footerLayout != null)
								footerLayout.setVisibility(View.VISIBLE);
						} else {
							if (moodList != null && footerLayout != null)
								footerLayout.setVisibility(View.GONE);
						}
						break;

					case 44:
						// After a parse with rows, this hides the hint, redraws the list and sends
						// message 1 to start image loading. The more button is shown in both
						// branches, and message 10 then decides on the footer as a whole.
						if (beanList != null && beanList.size() > 0) {
							if (nothingInfoTxt != null)
								nothingInfoTxt.setVisibility(View.GONE);
							changeUI();
							sendMsg(1);
						} else {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setText(R.string.nothinginfo);
								nothingInfoTxt.setVisibility(View.VISIBLE);
							}
						}
						if (imgFooter != null) {
							imgFooter.setVisibility(View.VISIBLE);
						}
						if (loadFooter != null)
							loadFooter.setVisibility(View.GONE);
						sendMsg(10);
						break;
					}
				}
			}
		};

	}

	class NewsAdapter extends BaseAdapter implements Observer {

		private Context mContext;
		private LayoutInflater mInflater;

		public NewsAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mDefaultIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.default_head);
		}

		public int getCount() {
			// Reports zero rows once onDestroy has nulled beanList, so the list view never reads
			// from a null list.
			return beanList != null && beanList.size() > 0 ? beanList.size()
					: 0;
		}

		public Object getItem(int position) {
			// Returns the position rather than the bean; the click listener reads beanList itself.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			AroundInformationBean bean;
			// A new row view gets a ViewHolder stored as its tag, and a recycled view reuses that
			// tag. holder is an activity field that always points at the last row drawn.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.around_infor_item,
						null);
				holder = new ViewHolder();
				holder.txt_time = (TextView) convertView
						.findViewById(R.id.txt_time);
				holder.txt_inforName = (TextView) convertView
						.findViewById(R.id.txt_inforName);
				holder.txt_content = (TextView) convertView
						.findViewById(R.id.txt_Content);
				holder.img_head = (LinearLayout) convertView
						.findViewById(R.id.img_head);
				holder.lay_add = (LinearLayout) convertView
						.findViewById(R.id.txt_add_comment);
				holder.img_pic = (ImageView) convertView
						.findViewById(R.id.img_pic);
				holder.txt_from = (TextView) convertView
						.findViewById(R.id.txt_from);
				convertView.setTag(holder);
				bean = (AroundInformationBean) beanList.get(position);
			} else {
				holder = (ViewHolder) convertView.getTag();
				bean = (AroundInformationBean) beanList.get(position);
			}

			if (bean != null) {
				// The badge and head image are rebuilt on every call, so the old child is removed
				// first to keep reused rows from stacking views.
				holder.lay_add.removeAllViews();
				TextView txt_add = new TextView(context);
				txt_add.setText(bean.getCommentCount());
				txt_add.setGravity(Gravity.CENTER);
				txt_add.setTextAppearance(context, R.style.list_item_add);
				txt_add.setBackgroundResource(R.drawable.ico_add_comment);
				txt_add.setId(position);
				holder.lay_add.addView(txt_add, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// The comment badge is hidden when the count is null, empty or "0".
				if (bean.getCommentCount() != null
						&& !bean.getCommentCount().equals("")
						&& !bean.getCommentCount().equals("0")) {
					holder.lay_add.setVisibility(View.VISIBLE);
				} else {
					holder.lay_add.setVisibility(View.GONE);
				}
				holder.txt_from.setText(bean.getInforFrom());
				holder.txt_time.setText(bean.getReleInfortime());
				holder.txt_content.setText(bean.getInforContent());
				String nickName = bean.getNickname();

				if (nickName != null && !"".equals(nickName)) {
					// The nickname and hotspot name are wrapped in colored font tags, joined by
					// the R.string.in text, and passed through Html.fromHtml.
					String ttc = "<font color='#3399CC'>" + nickName
							+ "</font>  ";
					ttc += getString(R.string.in);
					ttc += "   <font color='#3399CC'> " + bean.getHotspotName()
							+ "</font>";
					holder.txt_inforName.setText(Html.fromHtml(ttc));
				}
					
				ImageView img = new ImageView(context);
				img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				img.setPadding(2, 2, 2, 2);
				img.setId(position);
				// mDefaultIcon, decoded in the constructor, stands in until LoadThreadNB has
				// fetched the head bitmap.
				if (bean.getBitmap() == null) {
					img.setImageBitmap(mDefaultIcon);
				} else {
					img.setImageBitmap(bean.getBitmap());
				}
				if (bean.getBigBitmap() != null) {
					holder.img_pic.setImageBitmap(bean.getBigBitmap());
					holder.img_pic.setVisibility(View.VISIBLE);
				} else{
					holder.img_pic.setVisibility(View.GONE);
				}

				holder.img_head.removeAllViews();
				holder.img_head.addView(img, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

			}

			return convertView;
		}

		@Override
		public void update(Observable observable, Object arg) {
			// Called when AroundInforObservable notifies its observers; it posts the same redraw
			// as changeUI.
			changeUI();
		}
	}

	static class ViewHolder {
		TextView txt_time;
		TextView txt_inforName;
		TextView txt_content;
		TextView txt_from;
		ImageView img_pic;
		LinearLayout img_head;
		LinearLayout lay_add;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOnKey = false;
		// The back key is consumed only on its first press, not on auto-repeat, and sends the user
		// home through returnHome.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			returnHome();
			isOnKey = true;
		} else {
			isOnKey = super.onKeyDown(keyCode, event);
		}
		return isOnKey;
	}
}
