/*
 * Lists nearby points of interest fetched from a server, filtered by a type spinner and a distance
 * spinner, with paging through a footer "more" image. Selecting a spinner entry calls searchPoi,
 * which waits on a worker thread for a location from MultiFetchLocation, posts the query and hands
 * the reply to parseString. A footer click goes through handler code 1000 to loadRemnantItems,
 * which asks for the next page and appends it. parseString turns the reply into Information beans,
 * merges them into beanList on the UI thread and reports the outcome as a numeric code; the
 * handler built in createHandle turns that code into hint text, spinner enabling and footer
 * visibility. The loc, pageIndex, typeId and distanceId fields are shared between worker threads
 * and the UI thread, and NewsAdapter draws the rows from beanList.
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
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

import com.pelnevio.location.MultiFetchLocation;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.Information;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.TransferCls;

public class AronudHotspotActivity extends NewBaseActivity {
	private ViewHolder holder = null;
	private NewsAdapter newsAdapter = null;
	private Bitmap mDefaultIcon;
	private String msgListUrl = "";
	/**
	 * Number of rows per page, and the threshold that decides whether another page may exist, both
	 * in the footer click and in handler code 10.
	 */
	private final short pageSize = 10;
	/**
	 * One-based page number sent as pageIndex; every new search resets it to 1 and every accepted
	 * footer click raises it by one.
	 */
	private short pageIndex = 1;
	private TextView toCreateHotspot = null;
	private Spinner typeSpinner = null, distanceSpinner = null;
	/**
	 * Indices into POIConstCls.POITYPE and POIConstCls.DISTANCE; both start at 0, so a spinner
	 * callback for position 0 starts no search.
	 */
	private int typeId = 0, distanceId = 0;
	private MultiFetchLocation locationFetcher = null;
	private Location loc = null;
	/**
	 * Cleared in onStop and onDestroy to end the location polling loop in searchPoi.
	 */
	private boolean isRun = true;
	private ListView moodList;
	/**
	 * Labels of the type spinner, read from the same array resource as its adapter and used only
	 * to bounds-check the selected position.
	 */
	private String[] type = null;

	/**
	 * 页面创建方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filesDir = getFilesDir();
		msgListUrl = getString(R.string.aroundPOIUrl);
		// Views are inflated with the activity returned by getParent as their context.
		baseContext = getParent();
		beanList.clear();
		View contentView = LayoutInflater.from(baseContext).inflate(
				R.layout.aroundhostpod_main, null);
		setContentView(contentView);
		createHandle();

		typeSpinner = (Spinner) contentView.findViewById(R.id.place_spinner);
		distanceSpinner = (Spinner) contentView
				.findViewById(R.id.distance_spinner);
		typeSpinner.setPrompt(getString(R.string.pleaseSelect));

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this.baseContext, R.array.timeout_labels,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);
		type = getResources().getStringArray(R.array.timeout_labels);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner stays disabled until a handler case turns it back on; cases -1, 0,
				// 44, -11, -22, -33, 406 and 111 do so.
				typeSpinner.setEnabled(false);
				Log.e("AroundException", "positon:" + position + "; id:" + id);
				if (type != null && type.length > position) {
					pageIndex = 1;
					// Only a real change of type restarts the search; pageIndex is reset to 1
					// either way.
					if (typeId != position) {
						typeId = position;
						nothingInfoTxt.setText(R.string.please_loading);
						nothingInfoTxt.setVisibility(View.VISIBLE);
						searchPoi();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		ArrayAdapter<CharSequence> distanceadapter = ArrayAdapter
				.createFromResource(this.baseContext,
						R.array.lbs_distances,
						android.R.layout.simple_spinner_item);
		distanceSpinner.setAdapter(distanceadapter);
		distanceSpinner.setPrompt(getString(R.string.pleaseSelect));
		distanceSpinner.setVisibility(View.VISIBLE);
		distanceadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		distanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// As with the type spinner, only a change of index searches again; the initial
				// callback for position 0 matches distanceId and does nothing.
				pageIndex = 1;
				if (distanceId != position) {
					distanceId = position;
					nothingInfoTxt.setText(R.string.please_loading);
					nothingInfoTxt.setVisibility(View.VISIBLE);
					searchPoi();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		toCreateHotspot = (TextView) findViewById(R.id.createhotspot_txt1);
		toCreateHotspot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the create screen once a location is known, or at once when
				// ConstCls.B_TRUE_MOB is false, in which case fixed coordinate strings are passed
				// instead of a fix.
				if (!ConstCls.B_TRUE_MOB || loc != null) {
					Intent intent = new Intent(AronudHotspotActivity.this,
							CreateHotspotActivity.class);
					Bundle bnd = new Bundle();
					if (ConstCls.B_TRUE_MOB) {
						bnd.putString("longitude",
								new StringBuilder().append(
										loc.getLongitude()).toString());
						bnd.putString("latitude", new StringBuilder().append(
								loc.getLatitude()).toString());
					} else {
						bnd.putString("longitude", "114.08692359");
						bnd.putString("latitude", "22.64770388");
					}

					intent.putExtras(bnd);
					startActivity(intent);
				}
			}
		});

		// Second link to the same screen with the same rules; the field is reassigned and ends up
		// holding this view.
		toCreateHotspot = (TextView) findViewById(R.id.createhotspot_txt2);
		toCreateHotspot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ConstCls.B_TRUE_MOB || loc != null) {
					Intent intent = new Intent(AronudHotspotActivity.this,
							CreateHotspotActivity.class);
					Bundle bnd = new Bundle();
					if (ConstCls.B_TRUE_MOB) {
						bnd.putString("longitude",
								new StringBuilder().append(
										loc.getLongitude()).toString());
						bnd.putString("latitude", new StringBuilder().append(
								loc.getLatitude()).toString());
					} else {
						bnd.putString("longitude", "114.08692359");
						bnd.putString("latitude", "22.64770388");
					}

					intent.putExtras(bnd);
					startActivity(intent);
				}
			}
		});

		moodList = (ListView) contentView.findViewById(R.id.hotspod_list_main);
		nothingInfoTxt = (TextView) contentView.findViewById(R.id.txt_hint);
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext)
				.inflate(R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		// The footer is added before setAdapter, which older ListView versions require; it sits at
		// position beanList.size(), after the data rows.
		moodList.addFooterView(footerLayout, null, true);
		// The "more" image stays hidden until handler case 44 shows it after a load.
		imgFooter.setVisibility(View.GONE);

		imgFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Another page is requested only when the list holds at least pageIndex full pages
				// and fewer than 80 rows. Example: pageIndex 1 with 10 rows gives 10 >= 10, so
				// pageIndex becomes 2 and code 1000 loads page 2; with 7 rows the test fails and
				// code 0 hides the footer. The 80 cap stops paging after eight pages.
				if (beanList.size() >= (pageIndex + 0) * pageSize && beanList.size() < 80) {
					// Setting bImgFooterClick keeps the later handler cases from replacing the
					// hint text, since rows are already on screen.
					bImgFooterClick = true;
					pageIndex += 1;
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
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The bounds check skips the footer row, whose position equals beanList.size().
				if (beanList != null && position < beanList.size()) {
					Information inforBean = (Information) beanList.get(position);
					Intent startIntent = new Intent(AronudHotspotActivity.this,
							NewBaseInformationActivity.class);
					Bundle bund = new Bundle();
					bund.putString("pguid", inforBean.getInforId());
					bund.putString("hotAddress", inforBean.getwAddress());
					bund.putString("hotName", inforBean.getInforName());
					bund.putString("hotType", inforBean.getPoiType());
					bund.putString("hotTypeName", inforBean.getPoiTypeName());
					bund.putString("cityCode", inforBean.getCityCode());
					bund.putString("longitude", inforBean.getLongitude());
					bund.putString("latitude", inforBean.getLatitude());
					bund.putString("hotspotPhone", inforBean.getTel());
					bund.putString("poiUrl", inforBean.getPoiUrl());
					bund.putString("headImgUrl", inforBean.getPoiTypeName());
					bund.putString("starNum", inforBean.getReviewClass());
					if (loc != null) {
						bund.putString("MyLongitude", new StringBuilder()
								.append(loc.getLongitude()).toString());
						bund.putString("MyLatitude", new StringBuilder()
								.append(loc.getLatitude()).toString());
					}

					// When ConstCls.B_TRUE_MOB is false, the fixed coordinates replace any
					// MyLongitude and MyLatitude set above.
					if (!ConstCls.B_TRUE_MOB) {
						bund.putString("MyLongitude", "114.08692359");
						bund.putString("MyLatitude", "22.64770388");
					}
					startIntent.putExtras(bund);
					startActivity(startIntent);
				}
			}
		});

		locationFetcher = new MultiFetchLocation(getApplicationContext());
		// distanceId starts at 0, so selecting index 1 here counts as a change and triggers the
		// first searchPoi.
		distanceSpinner.setSelection(1);
	}

	/**
	 * Starts a fresh search for page 1 on a new thread, and the reply replaces beanList. The
	 * inherited runnable and dealThread fields are overwritten by every search and every page
	 * load.
	 */
	private void searchPoi() {
		pageIndex = 1;
		if (footerLayout != null)
			footerLayout.setVisibility(View.VISIBLE);
		nothingInfoTxt.setText(R.string.please_loading);
		nothingInfoTxt.setVisibility(View.VISIBLE);
		runnable = new Runnable() {
			public void run() {
				try {
					if (locationFetcher != null) {
						loc = locationFetcher.getLocation();
					}
					// poll for a location until one arrives or the fetcher has made 4 attempts
					while (isRun && loc == null && locationFetcher != null) {
						if (loc == null
								&& locationFetcher.getNums() >= 4) {
							break;
						}
						if (loc != null) {
							break;
						}
						loc = locationFetcher.getLocation();
					}
				} catch (Exception ex) {
					// Any exception while fetching the location ends the thread without posting a
					// message, so the loading hint stays as it is.
					return;
				}

				// Code 111 shows the location failure text; when ConstCls.B_TRUE_MOB is false no
				// fix is needed and the fixed coordinates are sent.
				if (ConstCls.B_TRUE_MOB && loc == null) {
					sendMsg(111);
				} else {
					Log.e("AroundException", "typeId:" + typeId
							+ "; distanceId:" + distanceId);
					// typeId and distanceId come from spinner positions, so POITYPE and DISTANCE
					// must have at least as many entries as the spinner resources or this indexing
					// throws.
					String poiType = POIConstCls.POITYPE[typeId];
					int distance = POIConstCls.DISTANCE[distanceId];
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(msgListUrl);
					netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
					netPost.addNameValuePair("searchCode", poiType);
					netPost.addNameValuePair("range",
							new StringBuilder().append(distance).toString());
					if (ConstCls.B_TRUE_MOB) {
						netPost.addNameValuePair("longitude",
								new StringBuilder()
										.append(loc.getLongitude())
										.toString());
						netPost.addNameValuePair("latitude",
								new StringBuilder().append(loc.getLatitude())
										.toString());
					} else {
						netPost.addNameValuePair("longitude", "114.08692359");
						netPost.addNameValuePair("latitude", "22.64770388");
					}

					netPost.addNameValuePair("pageIndex",
							new StringBuilder().append(pageIndex).toString());
					// pageSize is sent as a literal that matches the pageSize field.
					netPost.addNameValuePair("pageSize", "10");
					String response = netPost.doRequest(filesDir,
							"/jwyzone/dataFiles/lbs", "apoi.data", true);
					// true tells parseString to replace the rows rather than append them.
					parseString(response, true);
				}
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	/**
	 * Fetches page pageIndex with the same query as searchPoi, but reuses the location already in
	 * loc instead of polling, and appends the reply. On a real device with no fix, the thread ends
	 * without a message.
	 */
	private void loadRemnantItems() {
		runnable = new Runnable() {
			public void run() {
				if (!ConstCls.B_TRUE_MOB || loc != null) {
					String poiType = POIConstCls.POITYPE[typeId];
					int distance = POIConstCls.DISTANCE[distanceId];
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(msgListUrl);
					netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
					netPost.addNameValuePair("searchCode", poiType);
					netPost.addNameValuePair("range",
							new StringBuilder().append(distance).toString());
					if (ConstCls.B_TRUE_MOB) {
						netPost.addNameValuePair("longitude",
								new StringBuilder()
										.append(loc.getLongitude())
										.toString());
						netPost.addNameValuePair("latitude",
								new StringBuilder().append(loc.getLatitude())
										.toString());
					} else {
						netPost.addNameValuePair("longitude", "114.08692359");
						netPost.addNameValuePair("latitude", "22.64770388");
					}

					netPost.addNameValuePair("pageIndex",
							new StringBuilder().append(pageIndex).toString());
					netPost.addNameValuePair("pageSize", "10");
					String response = netPost.doRequest(filesDir,
							"/jwyzone/dataFiles/lbs", "apoi.data", true);
					parseString(response, false);
				}
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	/**
	 * Maps the server reply to a handler code. The strings -11, -22, -33 and 406 are status codes;
	 * an empty, "0" or null reply means no rows, and when bFlag is set the list is cleared and
	 * code -1 refreshes the view before code 0. Null is tested after the equals calls, which
	 * return false for null, so it still reaches that branch.
	 */
	private void parseString(String src, boolean bFlag) {
		if ("-11".equals(src)) {
			sendMsg(-11); // 连接出错
		} else if ("-22".equals(src)) {
			sendMsg(-22);
			return;
		} else if ("-33".equals(src)) {
			sendMsg(-33);
			return;
		} else if ("".equals(src) || "0".equals(src) || src == null) {
			if (bFlag) {
				if (beanList != null) {
					beanList.clear();
				}
				sendMsg(-1);
			}
			sendMsg(0);
		} else if ("406".equals(src)) {
			sendMsg(406);
		} else {
			// Rows are separated by "<br>" and fields by a fixed separator string; a row with
			// fewer than 14 fields is skipped, and fields 0 to 13 map in order onto the bean
			// setters.
			String[] records = src.split("<br>");
			if (records != null) {
				final boolean clearFirst = bFlag;
				// Beans are built on the worker thread into a local list and merged into beanList
				// only on the UI thread, so the adapter never sees the list change off the main
				// thread.
				final List<Information> items = new ArrayList<Information>();
				
				for (String s : records) {
					String[] record = s.split("--g85w-wls--");
					if (record != null && record.length >= 14) {
						Information bean = new Information();
						bean.setInforId(record[0]);
						bean.setwAddress(record[1]);
						bean.setInforName(record[2]);
						bean.setPoiType(record[3]);
						bean.setPoiTypeName(record[4]);
						bean.setCityCode(record[5]);
						bean.setLongitude(record[6]);
						bean.setLatitude(record[7]);
						bean.setDistance(record[8]);
						bean.setTel(record[9]);
						bean.setPoiUrl(record[10]);
						bean.setPoiImgUrl(record[11]);
						bean.setSource(record[12]);
						bean.setReviewClass(record[13]);
						items.add(bean);
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (beanList != null) {
							// clearFirst comes from bFlag: a new search replaces the rows, and a
							// next-page load appends them.
							if (clearFirst) {
								beanList.clear();
							}
							beanList.addAll(items);
						}
						changeUI();
						// Code 44 re-enables the spinners, updates the hint and footer, then
						// chains to code 10.
						sendMsg(44);
					}
				});
				return;
			}

			if (bFlag) {
				if (beanList != null) {
					beanList.clear();
				}
				sendMsg(-1);
			}
			sendMsg(0);
		}
	}

	@Override
	protected void onStop() {
		// Stops the polling loop so a pending search gives up when the screen leaves the
		// foreground.
		isRun = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		isRun = false;
		// Drops queued messages so that they do not reach the handler after the fields below are
		// nulled.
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

		holder = null;
		refreshRunnable = null;
		// With beanList null the adapter reports zero rows, and the handler cases that read the
		// list check it for null first.
		beanList = null;
		newsAdapter = null;
		baseAdapter = null;
		mDefaultIcon = null;
		baseContext = null;
		moodList = null;
		// Stops the fetcher before releasing it; the polling loop also exits once locationFetcher
		// is null.
		if (locationFetcher != null) {
			locationFetcher.stop();
		}
		locationFetcher = null;
		super.onDestroy();
	}

	/**
	 * 获取图标资源
	 */
	private int getImgResource(String type) {
		// Returns -1 for a missing type so the caller falls back to the default icon.
		if (type == null || "".equals(type)) {
			return -1;
		}
		// Index 0 of POITYPE is skipped, and icons are offset by one: a type that starts with
		// POITYPE[2] gives ICON_ARR[1]. The first prefix match wins, so the order of POITYPE
		// matters when one code is a prefix of another.
		for (int i = 1; i < POIConstCls.POITYPE.length; i++) {
			if (type.startsWith(POIConstCls.POITYPE[i])
					&& i < POIConstCls.ICON_ARR.length) {
				return POIConstCls.ICON_ARR[i - 1];
			}
		}
		return -1;
	}

	/**
	 * 创建Handler
	 */
	@Override
	protected void createHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case -1:// 结束刷新动作
						typeSpinner.setEnabled(true);
						distanceSpinner.setEnabled(true);
						changeUI();
						break;
					case 1:// 加载头部，正在加载
						loadingHead();
						break;
					case 10:
						// The footer shows only when the loaded pages are full. Example: pageIndex
						// 2 with 20 rows shows it, while 15 rows hides it.
						if (beanList != null && beanList.size() >= (pageIndex + 0) * pageSize) {
							if (moodList != null && footerLayout != null) {
								footerLayout.setVisibility(View.VISIBLE);
							}
						} else {
							if (moodList != null && footerLayout != null) {
								footerLayout.setVisibility(View.GONE);
							}
						}
						break;
					case 44:
						typeSpinner.setEnabled(true);
						distanceSpinner.setEnabled(true);
						if (beanList == null || beanList.size() == 0) {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setText(R.string.netAnomalies);
							}
						} else {
							if (nothingInfoTxt != null)
								nothingInfoTxt.setVisibility(View.GONE);
							changeUI();
						}
						if (imgFooter != null) {
							imgFooter.setVisibility(View.VISIBLE);
						}

						if (loadFooter != null) {
							loadFooter.setVisibility(View.GONE);
						}
						sendMsg(10);
						break;
					case 1000:// 加载剩下元素
						loadRemnantItems();
						break;
					case 0:// 暂无可供加载的数据
						typeSpinner.setEnabled(true);
						distanceSpinner.setEnabled(true);
						// The no-data text appears only for searches, not after a footer click,
						// where earlier rows are still shown.
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.nothinginfo);
							changeUI();
						}

						if (imgFooter != null) {
							imgFooter.setVisibility(View.GONE);
						}
						if (loadFooter != null) {
							loadFooter.setVisibility(View.GONE);
						}
						break;

					case -11:// 连接出错
						typeSpinner.setEnabled(true);
						distanceSpinner.setEnabled(true);
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.connectError);
						}
						sendMsg(10);
						break;
					case -22:
						typeSpinner.setEnabled(true);
						distanceSpinner.setEnabled(true);
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.netAnomalies);
						}
						sendMsg(10);
						break;
					case -33:
						typeSpinner.setEnabled(true);
						distanceSpinner.setEnabled(true);
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.netAnomalies);
						}
						sendMsg(10);
						break;
					case 406:// 权限认证失败
						typeSpinner.setEnabled(true);
						distanceSpinner.setEnabled(true);
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.no_auth);
						}
						if (imgFooter != null) {
							imgFooter.setVisibility(View.GONE);
						}
						if (loadFooter != null) {
							loadFooter.setVisibility(View.GONE);
						}
						break;
					// On location failure only the spinners and the hint change; the footer is
					// left as it is.
					case 111:
						typeSpinner.setEnabled(true);
						distanceSpinner.setEnabled(true);
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.location_failure);
						}
						break;
                    default:
                    	break;
					}
				}
			}
		};
	}
	
	/**
	 * Runs on the UI thread through changeUI; the null checks make it do nothing after onDestroy.
	 */
	private Runnable refreshRunnable = new Runnable() {
		public void run() {
			if (newsAdapter != null && moodList != null) {
				newsAdapter.notifyDataSetChanged();
			}
		}
	};

	private void changeUI() {
		// Going through runOnUiThread lets worker threads and handler code call this alike; once
		// onDestroy nulls refreshRunnable, nothing is posted.
		if (refreshRunnable != null)
			runOnUiThread(refreshRunnable);
	}

	/**
	 * 重置KeyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back goes to returnHome and is consumed; key repeats and other
		// keys use the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			returnHome();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Adapter over the inherited beanList; it reads the list when drawing, so the view follows
	 * changes only after changeUI.
	 */
	class NewsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;// 上下文对象

		public NewsAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			// Decodes the fallback icon once, to be shared by every row whose type has no icon.
			mDefaultIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ico_default_flag);

		}

		@Override
		public int getCount() {
			return beanList == null ? 0 : beanList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the bean; the item click handler reads beanList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view stores its child views in a ViewHolder tag, and a
			// reused view reads them back.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.aroundhotspod_item,
						null);
				holder = new ViewHolder();
				holder.lay_nickname = (TextView) convertView
						.findViewById(R.id.txt_nickname);
				holder.img_head = (ImageView) convertView
						.findViewById(R.id.img_head);
				holder.txt_address = (TextView) convertView
						.findViewById(R.id.txt_address);
				holder.txt_distance = (TextView) convertView
						.findViewById(R.id.txt_distance);
				holder.img_pic = (ImageView) convertView
						.findViewById(R.id.img_hot);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (beanList != null && beanList.size() > position) {
				Information fmBean = (Information) beanList.get(position);
				holder.lay_nickname.setText(fmBean.getInforName());
				holder.txt_address.setText(fmBean.getwAddress());
				String synAppraise = fmBean.getReviewClass();
				// A reviewClass of "1" to "5" picks the matching star image; any other value,
				// including null, shows star0.
				if ("1".equals(synAppraise)) {
					holder.img_pic.setImageResource(R.drawable.star1);
				} else if ("2".equals(synAppraise)) {
					holder.img_pic.setImageResource(R.drawable.star2);
				} else if ("3".equals(synAppraise)) {
					holder.img_pic.setImageResource(R.drawable.star3);
				} else if ("4".equals(synAppraise)) {
					holder.img_pic.setImageResource(R.drawable.star4);
				} else if ("5".equals(synAppraise)) {
					holder.img_pic.setImageResource(R.drawable.star5);
				} else {
					holder.img_pic.setImageResource(R.drawable.star0);
				}

				holder.txt_distance.setText(TransferCls.distanceTransfer(fmBean
						.getDistance()));

				// The icon is chosen by matching the type name as a prefix against
				// POIConstCls.POITYPE, and -1 means no match.
				int aa = getImgResource(fmBean.getPoiTypeName());
				if (-1 == aa) {
					holder.img_head.setImageBitmap(mDefaultIcon);
				} else {
					holder.img_head.setImageResource(aa);
				}
				return convertView;
			} else {
				return null;
			}
		}
	}

	/**
	 * Child views of one row, cached as that row view's tag.
	 */
	static class ViewHolder {
		TextView lay_nickname;
		ImageView img_head;
		TextView txt_address;
		TextView txt_distance;
		ImageView img_pic;
	}
}
