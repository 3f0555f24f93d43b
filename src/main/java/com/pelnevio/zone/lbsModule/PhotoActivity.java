/*
 * Shows a paged grid of photo thumbnails that it fetches from a server for the pguid passed in the
 * intent, and opens a full-size viewer when an item is tapped. A worker thread posts the request;
 * the reply is parsed on the UI thread and appended to the inherited beanList. Handler message
 * codes then set the hint text, the footer and the "more" button. Paging goes through the footer
 * button: each page holds 20 rows, and loading stops at 80 items. The refresh button clears the
 * list and starts again from page 1.
 */
package com.pelnevio.zone.lbsModule;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.activity.PhotoBigView;
import com.pelnevio.zone.activity.ViewHolderB;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.HotspotPhotoBean;
import com.pelnevio.zone.datamodel.SimpleBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.util.ArrayList;

public class PhotoActivity extends NewBaseActivity {
	private GridView grid = null;
	/**
	 * Together with pageIndex this tells whether the last reply filled a whole page.
	 */
	private final short pageSize = 20;
	private HotspotPhotoBean gamebean = null;
	private short pageIndex = 1;
	/**
	 * Replaced by the "pguid" extra whenever the intent carries extras.
	 */
	private String pguid = "";
	private String resUrl;
	/**
	 * Written by the worker thread and read on the UI thread in parsetString.
	 */
	private String result;
	private Bitmap mDefaultIcon;
	private ArrayList<SimpleBean> serialList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String needTitle = "";
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bnd = intent.getExtras();
			if (bnd != null) {
				needTitle = bnd.getString("needTitle");
				pguid = bnd.getString("pguid");
			}
		}
		// requestWindowFeature has to run before setContentView, so the title mode is chosen here.
		if ("YES".equals(needTitle)) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.photo_grid_layout);
		baseContext = getParent();
		// setFeatureInt runs after setContentView so the custom title layout can be installed.
		if ("YES".equals(needTitle)) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title_layout);
			ImageView imgView = (ImageView) findViewById(R.id.img_return);
			imgView.setVisibility(View.VISIBLE);
			imgView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageView imgView1 = (ImageView) findViewById(R.id.btn_refresh);
			imgView1.setVisibility(View.VISIBLE);
			imgView1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Refresh empties the list, redraws the grid, rewinds to page 1, shows the
					// loading row, and then calls initList directly rather than posting message
					// 1000.
					beanList.clear();
					changeUI();
					pageIndex = 1;
					footerLayout.setVisibility(View.VISIBLE);
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
					nothingInfoTxt.setText(R.string.please_loading);
					nothingInfoTxt.setVisibility(View.VISIBLE);
					initList();
				}
			});
		}
		resUrl = getString(R.string.photoListUrl);
		createHandle();
		grid = (GridView) findViewById(R.id.photoGrid);
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		footerLayout = (LinearLayout) findViewById(R.id.footerlayout);
		imgFooter = (ImageView) findViewById(R.id.click_more);
		loadFooter = (TableRow) findViewById(R.id.tbrow);
		imgFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next page loads only when every page so far came back full. For example,
				// with pageIndex 1 and 20 items, 20 >= 20 and 20 < 80, so page 2 is requested. At
				// 80 items, or after a short page, message 11 takes the "no more data" path
				// instead.
				if (beanList.size() >= ((pageIndex + 0) * pageSize)
						&& beanList.size() < 80) {
					// 加载下一页
					pageIndex++;
					bImgFooterClick = true;
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
					sendMsg(1000);
				} else {
					bImgFooterClick = true;
					sendMsg(11);
				}
			}
		});
		baseAdapter = new GridAdapter(this);
		grid.setAdapter(baseAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adView, View view,
					int position, long id) {
				// Ignores taps past the end of the list.
				if (beanList == null || beanList.size() <= position) {
					return;
				}
				// The serial list is rebuilt on every tap, so the viewer gets the current items,
				// with position as the selected index.
				toSerial();
				Intent intent = new Intent(PhotoActivity.this,
						PhotoBigView.class);
				intent.putExtra("owner", LoginBusiness.getUserCode());
				intent.putExtra("selectedID", position);
				intent.putExtra("serialObject", serialList);
				startActivity(intent);
			}
		});

		// The first page loads through message 1000, which calls initList.
		sendMsg(1000);
	}

	private void initList() {
		// The runnable is built once and reused. It reads pageIndex, pguid and minLsId when it
		// runs, so later pages pick up the current values. Each call still starts a new thread.
		if (runnable == null) {
			runnable = new Runnable() {
				public void run() {
					NewNetHttpPost contactNet = new NewNetHttpPost();
					contactNet.addNameValuePair(ConstCls.USERCODE,
							LoginBusiness.getUserCode());
					contactNet.addNameValuePair("pguid", pguid);
					contactNet.addNameValuePair("pageSize", ((int) pageSize) + "");
					contactNet.addNameValuePair("pageIndex", pageIndex + "");
					contactNet.addNameValuePair(ConstCls.MAXID, "0");
					// MAXID is always sent as "0", and MINID is the smallest record id parsed so
					// far.
					contactNet.addNameValuePair(ConstCls.MINID, minLsId + "");
					contactNet.setUrl(resUrl);
					result = contactNet
							.doRequest(filesDir,
									"/jwyzone/dataFiles/softdown",
									"dangleGrid.data", true);
					// Parsing is posted back to the UI thread because it appends to beanList,
					// which the adapter reads.
					runOnUiThread(new Runnable() {
						public void run() {
							parsetString(result);
						}
					});
				}
			};
		}
		new Thread(runnable).start();
	}
	
	/**
	 * Null entries are skipped. If beanList is empty, serialList keeps whatever value it already
	 * had.
	 */
	private void toSerial(){
		if(beanList != null && beanList.size() != 0){
			serialList = new ArrayList<SimpleBean>();
			for(Object obj : beanList){
				if(obj != null){
					SimpleBean simple = ((HotspotPhotoBean)obj).toSerial();
					serialList.add(simple);
				}
			}
		}
	}

	/** 解析反馈信息 */
	private void parsetString(String str) {
		// These checks test the result field, not str; they hold the same value here. Empty, null
		// or "0" means no data (11), "-11" means a connect error (55), and "-22", "-33" or "-1"
		// mean a network error (44).
		if (result == null || result.equals("") || result.equals("0")) {
			sendMsg(11);
		} else if ("-11".equals(result.trim())) {
			sendMsg(55);
		} else if ("-22".equals(result.trim()) || "-33".equals(result.trim())) {
			sendMsg(44);
		} else if (result.equals("-1")) {
			sendMsg(44);
		} else if ("406".equals(str)) {
			// 406 无权访问
			sendMsg(406);
		} else {
			// Records are split on "<br>" and fields on the separator token. Fields 0 to 2 are the
			// id, the thumbnail URL and the large-photo URL. Records with fewer than three fields
			// are skipped.
			String[] appgamebean = str.split("<br>");
			if (appgamebean != null) {
				String property[];
				for (int i = 0; i < appgamebean.length; i++) {
					property = appgamebean[i].split("--g85w-wls--");
					if (property == null || property.length < 3) {
						continue;
					}
					gamebean = new HotspotPhotoBean();

					String nId = property[0];
					gamebean.setInforId(nId);
					// 计算最大、最小记录号
					try {
						// Tracks the id range. For example, ids 57, 52 and 60, starting from 0 and
						// 0, give max 57 and min 57, then min 52, then max 60. Non-numeric ids are
						// caught and ignored, but the bean is still added.
						int iId = Integer.parseInt(nId);
						if (iId > maxLsId) {
							maxLsId = iId;

							if (minLsId == 0) {
								minLsId = maxLsId;
							}
						}
						if (iId < minLsId) {
							minLsId = iId;
						}
					} catch (Exception e) {
					}

					gamebean.setHeadImgUrl(property[1]);
					gamebean.setPhotoBigUrl(property[2]);

					// If beanList is null, parsing stops at the first record.
					if (beanList != null) {
						beanList.add(gamebean);
						gamebean = null;
					} else
						break;
				}
				// Message 99 is sent whenever the list is non-empty overall, even if this page
				// added nothing.
				if (beanList == null || beanList.size() <= 0)
					sendMsg(11);
				else {
					sendMsg(99);
				}
			} else {
				sendMsg(11);
			}
		}
	}

	@Override
	protected void createHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each message code either sets the hint text or drives the footer state. Code 11
				// falls through to the shared "no more data" tail.
				if (Thread.currentThread().isInterrupted())
					return;
				switch (msg.what) {
				case 1:
					loadingHead();
					break;
				case 10:
					// Returns, keeping the footer, when the list fills every page so far or no
					// footer exists. For example, 35 items at pageIndex 2 is less than 40, so the
					// footer is hidden.
					if (beanList != null
							&& beanList.size() >= ((pageIndex + 0) * pageSize)
							|| footerLayout == null) {
						return;
					}
					footerLayout.setVisibility(View.GONE);
					return;
				case 11:
					break;
				case 33:
					if (nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.dataAnomalies);
					}
					return;
				case 44:
					if (nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.netAnomalies);
					}
					return;
				case 55:
					if (nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.connectError);
					}
					return;
				// After new data arrives, the hint is hidden, the "more" button replaces the
				// loading row, and message 10 decides whether the footer stays.
				case 99:
					if (nothingInfoTxt != null) {
						nothingInfoTxt.setVisibility(View.GONE);
					}
					loadingHead();
					if (imgFooter != null) {
						imgFooter.setVisibility(View.VISIBLE);
					}
					if (loadFooter != null) {
						loadFooter.setVisibility(View.GONE);
					}
					sendMsg(10);
					return;
				case 406:
					if (nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.no_auth);
					}
					if (imgFooter != null) {
						imgFooter.setVisibility(View.GONE);
					}
					if (loadFooter != null) {
						loadFooter.setVisibility(View.GONE);
					}
					return;
				case 1000:
					initList();
					return;
				default:
					return;
				}
				// 没有更多数据
				if (!bImgFooterClick && nothingInfoTxt != null) {
					nothingInfoTxt.setText(R.string.nothinginfo);
				} else {
					nothingInfoTxt.setVisibility(View.VISIBLE);
				}
				if (imgFooter != null) {
					imgFooter.setVisibility(View.GONE);
				}
				if (loadFooter != null) {
					loadFooter.setVisibility(View.GONE);
				}
			}
		};
	}

	/**
	 * Built once in changeUI and reused for every adapter refresh.
	 */
	private Runnable rui = null;

	private void changeUI() {
		if (rui == null) {
			rui = new Runnable() {
				@Override
				public void run() {
					if (grid == null || baseAdapter == null)
						return;
					baseAdapter.notifyDataSetChanged();
				}
			};
		}
		runOnUiThread(rui);
	}

	class GridAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		/**
		 * Decodes the placeholder bitmap into the activity field, where getView uses it for beans
		 * that have no bitmap yet.
		 */
		public GridAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mDefaultIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.default_photo);
		}

		@Override
		public int getCount() {
			return (beanList == null ? 0 : beanList.size());
		}

		/**
		 * Returns the position, not the bean; callers read beanList directly.
		 */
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
			// Recycled views carry their ViewHolderB as a tag. The holder is kept in the shared
			// inherited field.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.photo_night_item, null);
				holder = new ViewHolderB();
				holder.headIcon = (ImageView) convertView
						.findViewById(R.id.ItemImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderB) convertView.getTag();
			}
			HotspotPhotoBean gbean = (HotspotPhotoBean) beanList.get(position);
			if (gbean.getBitmap() == null) {
				holder.headIcon.setImageBitmap(mDefaultIcon);
			} else {
				holder.headIcon.setImageBitmap(gbean.getBitmap());
			}
			return convertView;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pending messages with these codes are dropped before the views and lists are released.
		if(handler != null){
			handler.removeMessages(1);
			handler.removeMessages(11);
			handler.removeMessages(33);
			handler.removeMessages(44);
			handler.removeMessages(55);
			handler.removeMessages(99);
			handler.removeMessages(406);
		}
		
		// Releases the holder, the lists, the adapter and the default bitmap before the base class
		// finishes teardown.
		holder = null;
		if(serialList != null){
			serialList.clear();
		}
		if(beanList != null){
			beanList.clear();
		}
		baseAdapter = null;
		grid = null;
		gamebean = null;
		mDefaultIcon = null;
		super.onDestroy();
	}
}
