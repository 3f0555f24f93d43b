/*
 * Shows a paged list of the logged-in user's sign-in records fetched from a server. onCreate wires
 * up the list, the footer and item clicks, then starts a worker thread that posts a request and
 * hands the raw response to parseString on the UI thread. parseString either maps a status string
 * to a handler message code or splits the text into Information beans appended to the inherited
 * beanList, then sends 44 so the handler refreshes NewsAdapter. Tapping the footer image sends
 * 1000, whose handler calls loadRemnantItems to fetch the next page. maxLsId and minLsId track the
 * highest and lowest numeric record ids seen and are sent with every request.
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
import com.pelnevio.zone.datamodel.Information;
import com.pelnevio.zone.lbsModule.NewBaseInformationActivity;
import com.pelnevio.zone.lbsModule.POIConstCls;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

/**
 * 签到列表
 */
public class SignHistoryActivity extends NewBaseActivity {

	/**
	 * Shared by every getView call and reassigned on each one, so it only refers to the row
	 * currently being bound.
	 */
	private ViewHolder holder;
	private Bitmap mDefaultIcon;
	/** 动态消息信息List */
	private ListView moodList;
	private NewsAdapter newsAdapter;// 自定义的适配器
	private String signHistoryListUrl = "";
	/**
	 * Read only by handler case 10; the requests themselves send the literal "10".
	 */
	private final short pageSize = 10;
	/**
	 * Starts at 1 and is incremented by the footer click before the next fetch, which reads it
	 * when its thread runs.
	 */
	private short pageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseContext = this;
		// The handler must exist before the fetch thread started at the end of onCreate can reach
		// sendMsg through parseString.
		createHandle();
		setContentView(R.layout.list_main);
		filesDir = getFilesDir();
		signHistoryListUrl = getString(R.string.signHistoryListUrl);
		// Clears the inherited list so a new screen starts empty.
		beanList.clear();
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		moodList = (ListView) findViewById(R.id.list_main);
		mDefaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_default_flag);

		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);

		// 给foot点击的图片，添加监听事件
		imgFooter.setVisibility(View.GONE);
		// Added before setAdapter, which older ListView versions require for footer views.
		moodList.addFooterView(footerLayout, null, true);
		imgFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// More is requested only when the list is full up to the current page and below 80
				// items. For example, with pageIndex 1 and 10 items, pageIndex becomes 2 and a
				// fetch starts; with 7 items the else branch runs.
				if (beanList.size() >= (pageIndex + 0) * 10 && beanList.size() < 80) {
					// Once set, error messages stop overwriting the hint text, which is only meant
					// for the first load.
					bImgFooterClick = true;
					// 每页显示10个
					pageIndex++;

					// Swaps the "more" image for the loading row while the fetch runs; case 44 or
					// case 0 swaps it back.
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);

					// 加载更多的数据
					sendMsg(1000);
				} else {
					bImgFooterClick = true;
					// With bImgFooterClick already true, case 0 only hides the footer image and
					// the loading row.
					sendMsg(0);
				}

			}
		});

		newsAdapter = new NewsAdapter(this);
		// Hands the adapter to the inherited baseAdapter field.
		baseAdapter = newsAdapter;
		moodList.setAdapter(newsAdapter);
		moodList.setBackgroundResource(R.drawable.body_bg);
		moodList.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The footer row's position equals beanList.size(), so this guard ignores taps on
				// it.
				if (beanList != null && beanList.size() > position) {
					Information inforBean = (Information) beanList.get(position);
					// 查看签到内容
					Intent intent = new Intent(SignHistoryActivity.this, NewBaseInformationActivity.class);
					Bundle bund = new Bundle();
					bund.putString("pguid", inforBean.getInforId());
					bund.putString("hotAddress", inforBean.getwAddress());
					bund.putString("hotName", inforBean.getInforName());
					bund.putString("hotType", inforBean.getPoiType());
					bund.putString("hotTypeName", inforBean.getPoiTypeName());
					bund.putString("starNum", inforBean.getReviewClass());
					bund.putString("longitude", inforBean.getLongitude());
					bund.putString("latitude", inforBean.getLatitude());
					bund.putString("headImgUrl", inforBean.getPoiTypeName());
					bund.putString("signHistory", "signHistory");
					intent.putExtras(bund);
					startActivity(intent);
				}
			}
		});

		// 创建线程去查询网络数据
		runnable = new Runnable() {

			// Runs on the worker thread; the network call blocks here, and the result is parsed on
			// the UI thread so beanList is never changed while the adapter reads it.
			public void run() {

				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(signHistoryListUrl);
				netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				netPost.addNameValuePair("targetId", LoginBusiness.getUserCode());
				netPost.addNameValuePair("pageIndex", pageIndex + "");
				netPost.addNameValuePair("pageSize", "10");
				// Both ids stay 0 until parseString reads the first numeric record id.
				netPost.addNameValuePair(ConstCls.MAXID, maxLsId + "");
				netPost.addNameValuePair(ConstCls.MINID, minLsId + "");

				// Returns either record text or a status string such as "-11" or "406", which
				// parseString turns into a message code.
				final String dataStr = netPost.doRequest(filesDir, "/jwyzone/dataFiles/latest", "signHistoryList.data", true);

				runOnUiThread(new Runnable() {
					public void run() {
						parseString(dataStr);
					}
				});
			}
		};

		dealThread = new Thread(runnable);
		dealThread.start();
	}

	/**
	 * Reuses the runnable built in onCreate; the null branch only rebuilds an identical one. A
	 * Thread can be started only once, so each page needs a new Thread around the same runnable.
	 */
	private void loadRemnantItems() {

		if (runnable == null) {

			runnable = new Runnable() {

				public void run() {

					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(signHistoryListUrl);
					netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
					netPost.addNameValuePair("targetId", LoginBusiness.getUserCode());
					netPost.addNameValuePair("pageIndex", pageIndex + "");
					netPost.addNameValuePair("pageSize", "10");
					netPost.addNameValuePair(ConstCls.MAXID, maxLsId + "");
					netPost.addNameValuePair(ConstCls.MINID, minLsId + "");

					final String dataStr = netPost.doRequest(filesDir, "/jwyzone/dataFiles/latest", "signHistoryList.data", true);

					runOnUiThread(new Runnable() {
						public void run() {
							parseString(dataStr);
						}
					});
				}
			};
		}

		dealThread = new Thread(runnable);
		dealThread.start();
	}

	@Override
	protected void onDestroy() {

		// Drops pending messages for every code the handler switches on, so none of them run after
		// the fields below are cleared.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(10);
			handler.removeMessages(-11);
			handler.removeMessages(-22);
			handler.removeMessages(-33);
			handler.removeMessages(44);
			handler.removeMessages(406);
			handler.removeMessages(1000);
		}

		// A fetch thread may still call parseString after this point, which is why the handler and
		// parseString check these fields for null.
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
	 * Status strings are checked before parsing; null, empty or "0" all lead to message 0.
	 */
	private void parseString(String src) {
		if (src == null || "0".equals(src) || "".equals(src)) {
			sendMsg(0);
			return;
		} else if ("-11".equals(src)) {
			sendMsg(-11);
			return;
		} else if ("-22".equals(src)) {
			sendMsg(-22);
			return;
		} else if (("-33").equals(src)) {
			sendMsg(-33);
			return;
		} else if ("406".equals(src)) {
			// 无权限
			sendMsg(406);
			return;
		}
		// Records are separated by "<br>" and fields by a fixed separator string.
		String[] records = src.split("<br>");
		if (records != null) {
			for (String str : records) {
				String[] record = str.split("--g85w-wls--");
				// Records with fewer than 8 fields are skipped without notice; for example, text
				// with no separator yields a single field.
				if (record != null && record.length >= 8) {
					Information bean = new Information();
					String nId = record[0];// ID
					bean.setInforId(nId);
					// Tracks the id range seen so far. Starting from zeros, ids 42 then 37 give
					// max 42 and min 42, then min 37. A non-numeric id is ignored here, but the
					// bean is still added.
					try {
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

					bean.setwAddress(record[1]);// 地址
					bean.setInforName(record[2]);// 名称

					bean.setPoiType(record[3]);// 主题编码
					bean.setPoiTypeName(record[4]);// 主题名称
					bean.setReviewClass(record[5]);// 星级
					bean.setInfortime(record[6]);// 时间
					bean.setSignCount(record[7]);// 签到次数
					// Fields 8 and 9 are optional, so longitude and latitude stay unset for
					// shorter records.
					if (record.length > 8) {
						bean.setLongitude(record[8]);// 经度
					}
					if (record.length > 9) {
						bean.setLatitude(record[9]);// 纬度
					}

					if (beanList != null) {
						beanList.add(bean);
					} else {
						// beanList is null only after onDestroy; case 44 then stops on the same
						// null check.
						break;
					}
				}
			}
			// Sent even when no record was parsed; case 44 then shows the netAnomalies hint for an
			// empty list.
			sendMsg(44);
		} else {
			sendMsg(0);
		}
	}

	@Override
	protected void createHandle() {

		handler = new Handler() {
			// 覆盖此方法来获取交易信息
			public void handleMessage(final Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:// 出错
						// The hint is only changed for the first load, not for footer-triggered
						// loads.
						if (!bImgFooterClick) {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setText(R.string.nothinginfo);
							}
						}
						if (imgFooter != null) {
							imgFooter.setVisibility(View.GONE);
						}
						if (loadFooter != null) {
							loadFooter.setVisibility(View.GONE);
						}
						break;
					case 10:
						// Hides the whole footer when the last page came back short. With
						// pageIndex 2 and pageSize 10, 17 items hide it and 20 keep it.
						if ((beanList == null || beanList.size() < ((pageIndex + 0) * pageSize)) && moodList != null
								&& footerLayout != null) {
							footerLayout.setVisibility(View.GONE);
						}
						break;
					case -11:
						if (!bImgFooterClick) {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setText(R.string.connectError);
							}
						}
						// Each error case chains to 10 so the footer is hidden when the list is
						// shorter than the pages requested.
						sendMsg(10);
						break;
					case -22:
						if (!bImgFooterClick) {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setText(R.string.netAnomalies);
							}
						}
						sendMsg(10);
						break;
					case -33:
						if (!bImgFooterClick) {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setText(R.string.netAnomalies);
							}
						}
						sendMsg(10);
						break;
					case 44:
						if (beanList == null) {
							break;
						}
						// 填充数据
						if (beanList.size() == 0) {
							if (nothingInfoTxt != null) {
								// 加载数据异常
								nothingInfoTxt.setText(R.string.netAnomalies);
							}
						} else {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setVisibility(View.GONE);
							}
							if (moodList != null && newsAdapter != null) {
								newsAdapter.notifyDataSetChanged();
							}
						}
						// The "more" image is shown again after every successful parse, even for
						// an empty list.
						if (imgFooter != null) {
							imgFooter.setVisibility(View.VISIBLE);
						}
						if (loadFooter != null) {
							loadFooter.setVisibility(View.GONE);
						}
						sendMsg(10);
						break;
					case 406: // 无权限
						if (!bImgFooterClick) {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setText(R.string.no_auth);
								// When the hint is set, this break leaves the switch before
								// sendMsg(10), so message 10 follows only for footer-triggered
								// loads or a missing hint view.
								break;
							}
						}
						sendMsg(10);
						break;
					case 1000:
						// Message 1000 comes only from the footer click.
						loadRemnantItems();
						break;
					}
				}
			}
		};
	}

	/**
	 * Adapter是连接后端数据和前端显示的适配器接口，是数据和UI(View)之间一个重要的纽带。ListView就是通过Adapter把数据一项项套入UI的。
	 * NewsAdapter是自定义Adapter NewsAdapter的好处就是可以自己把控UI<BR>
	 * ViewHolder的作用是缓冲的作用<BR>
	 * NewsAdapter extends BaseAdapter 一共实现了四个方法，它们分别是<BR>
	 * getCount()：返回数据项的总数<BR>
	 * getItem(int position)：返回position索引位置的item<BR>
	 * getItemId(int position)：返回当前位置的id<BR>
	 * getView(int position, View convertView, ViewGroup parent)：为position索引位置的数据显示布局<BR>
	 */
	class NewsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;// 动态布局映射
		private Context mContext;// 上下文

		public NewsAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mDefaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_default_flag);
		}

		public int getCount() {
			// Returns 0 for a null list, so the adapter stays usable after onDestroy clears
			// beanList.
			return (beanList != null && beanList.size() > 0) ? beanList.size() : 0;
		}

		/**
		 * Returns the position, not the bean; the item click listener reads beanList directly
		 * instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated once and given a ViewHolder tag; recycled rows reuse the
			// tagged holder, so the lookups are skipped.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.place_item, null);
				holder = new ViewHolder();
				holder.txt_nickname = (TextView) convertView.findViewById(R.id.txt_nickname);
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_signtime);
				holder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
				holder.img_head = (LinearLayout) convertView.findViewById(R.id.img_head);
				holder.txt_signNum = (TextView) convertView.findViewById(R.id.txt_signCount);
				holder.txt_address = (TextView) convertView.findViewById(R.id.txt_address);

				convertView.setTag(holder);
				// 给convertView设置一个Holder的 " 标签 "

			} else {
				holder = (ViewHolder) convertView.getTag();
				// 取出holder
			}

			// 获得数据项
			Information fmBean = (Information) beanList.get(position);

			// txt_nickname
			holder.txt_nickname.setText(fmBean.getInforName());
			// img_star
			String clsStar = fmBean.getReviewClass();
			// Star values "1" to "5" pick the matching drawable; anything else, including null,
			// shows star0.
			if ("1".equals(clsStar)) {
				holder.img_pic.setImageResource(R.drawable.star1);
			} else if ("2".equals(clsStar)) {
				holder.img_pic.setImageResource(R.drawable.star2);
			} else if ("3".equals(clsStar)) {
				holder.img_pic.setImageResource(R.drawable.star3);
			} else if ("4".equals(clsStar)) {
				holder.img_pic.setImageResource(R.drawable.star4);
			} else if ("5".equals(clsStar)) {
				holder.img_pic.setImageResource(R.drawable.star5);
			} else {
				holder.img_pic.setImageResource(R.drawable.star0);
			}

			// txt_time
			holder.txt_time.setText(fmBean.getInfortime());
			// 签到人数
			String signCount = fmBean.getSignCount();
			// Builds the text as the total prefix, the count, then the releNum suffix.
			if (signCount != null && !signCount.equals("")) {
				holder.txt_signNum.setText(new StringBuilder(getString(R.string.total)).append(fmBean.getSignCount())
						.append(getString(R.string.releNum)).toString());
			}
			// txt_address
			holder.txt_address.setText(fmBean.getwAddress());
			// ImageView
			ImageView img = new ImageView(baseContext);// 动态显示

			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setId(position);
			// 根据POI主题类型对应的图标
			int imgResource = getImgResource(fmBean.getPoiTypeName());
			// -1 means no icon matched the type name, so the shared default bitmap is used.
			if (-1 == imgResource) {
				img.setImageBitmap(mDefaultIcon);
			} else {
				img.setImageResource(imgResource);
			}
			// Recycled rows still hold the previous row's icon, so it is cleared before the new
			// one is added.
			holder.img_head.removeAllViews();
			holder.img_head.addView(img, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			return convertView;
		}
	}

	/**
	 * 根据type返回POI主题类型对应的图标
	 */
	private int getImgResource(String type) {
		// Compares the type against POITYPE from index 1 by prefix, and the first match returns
		// ICON_ARR at the index before it. If the type starts with POITYPE[3], the result is
		// ICON_ARR[2], provided 3 is below ICON_ARR.length. No match, or a null or empty type,
		// returns -1.
		int resource = -1;
		if (type == null || "".equals(type)) {
			return resource;
		}
		// 根据POI主题类型返回对应的图标
		for (int i = 1; i < POIConstCls.POITYPE.length; i++) {
			if (type.startsWith(POIConstCls.POITYPE[i])) {
				if (i < POIConstCls.ICON_ARR.length) {
					resource = POIConstCls.ICON_ARR[i - 1];
					// 使用break可以终止整个循环
					break;
				}
			}
		}
		return resource;
	}
	/**
	 * Holds one row's child views and is stored as the row's tag, so getView can find them again
	 * without findViewById.
	 */
	static class ViewHolder {
		LinearLayout img_head; // 头像
		TextView txt_nickname;// 地点名称
		TextView txt_time; // 时间
		ImageView img_pic;// 星级
		TextView txt_signNum;// 签到次数
		TextView txt_address;// 地址
	}

}
