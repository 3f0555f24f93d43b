/*
 * Shows a paged list of the user's chat conversations and opens a conversation or a user's profile
 * from it. getData and loadRemnantItems each post a request on a new worker thread, and
 * parseString turns the reply into Chatlogs beans. parseString then sends a message code to the
 * handler built by createHandle, which appends the beans to the inherited beanList on the UI
 * thread and updates the hint text and the footer. NewsAdapter draws each row from beanList and
 * also listens to ChatRecordObservable, which onResume uses to trigger a refresh. createHandle
 * must run before any fetch, because the worker threads post to that handler.
 */
package com.pelnevio.zone.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.pelnevio.zone.data.ChatRecordObservable;
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.datamodel.Chatlogs;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.otherperson.NewOtherPersonCenter;
import com.pelnevio.zone.util.ConstCls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChatlogsActivity extends NewBaseActivity {
	private Context context;
	private String chatLogsUrl = "";
	private ListView moodList;
	private ViewHolder holder;
	/**
	 * Both values are sent with each request, and together they decide whether another page may
	 * exist. pageIndex starts at 1 and is only incremented by the footer click.
	 */
	private final short pageSize = 10;
	private short pageIndex = 1;
	private ImageView imgFooter;
	private NewsAdapter newsAdapter;
	/**
	 * Shared by getView and the item click listener, so it holds whichever bean was touched last.
	 */
	private Chatlogs fmBean = null;
	private Bitmap mDefaultIcon;
	private ChatRecordObservable obs = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this activity is embedded in a parent activity, the footer and the row views are
		// built with the parent as their context.
		baseContext = getParent() != null ? getParent() : this;
		// Must precede getData, since the worker thread posts its results to this handler.
		createHandle();
		setContentView(R.layout.list_main);
		context = this;
		// 从资源中获取提示语
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		filesDir = getFilesDir();
		chatLogsUrl = getString(R.string.messagelistUrl);
		// Empties any items the inherited list still holds, so the first page starts fresh.
		beanList.clear();
		// 从资源中获取控件
		moodList = (ListView) findViewById(R.id.list_main);
		// 设置footer部分
		imgFooter = new ImageView(context);
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(
				R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		// The footer is added before setAdapter, which older ListView versions require.
		moodList.addFooterView(footerLayout, null, true);
		imgFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Another page is asked for only if the last page came back full and the list has
				// fewer than 80 items. For example, with pageIndex 1 and 10 items, 10 >= 1*10
				// passes and pageIndex becomes 2. With 7 items the request is skipped.
				if ((beanList.size() >= (pageIndex + 0) * pageSize)
						&& (beanList.size() < 80)) {
					// This flag keeps the handler from overwriting the hint text with "no data" or
					// error messages while more items are loading.
					bImgFooterClick = true;
					pageIndex++;
					loadRemnantItems();
					// The button is swapped for the loading row until case 44 in the handler swaps
					// them back.
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
				}
			}
		});
		// 添加列表页面滚动监听事件
		addListMore();
		// 设置adapter部分
		newsAdapter = new NewsAdapter(this);
		baseAdapter = newsAdapter;
		moodList.setAdapter(newsAdapter);
		// 设置listview监听
		moodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The footer sits at position beanList.size(), so clicks on it are ignored here.
				if (position >= beanList.size()) {
					return;
				}
				fmBean = (Chatlogs) beanList.get(position);
				Intent intent = new Intent(ChatlogsActivity.this,
						ChatContentActivity.class);
				// Drops the bean's cached avatar before the chat screen opens; the row falls back
				// to the default icon until it is loaded again.
				if (fmBean != null && fmBean.getBitmap() != null) {
					fmBean.setBitmap(null);
				}
				Bundle bund = new Bundle();
				bund.putChar("DFType", 'm');
				bund.putInt("INDEX",position);
				bund.putString("userCode", fmBean.getUserCode());
				bund.putString("headImgUrl", fmBean.getHeadImgUrl());
				bund.putString("nickName", fmBean.getNickname());
				bund.putString("address", fmBean.getwAddress());
				bund.putString("chatNum", fmBean.getRecordCount());
				intent.putExtras(bund);
				startActivity(intent);
			}
		});
		// 获取数据部分
		getData();
		// Registers the adapter with the shared observable and gives it beanList, so an update
		// fired elsewhere redraws these rows.
		obs = ChatRecordObservable.getInstance();
		obs.addObserver(newsAdapter);
		obs.setDataList(beanList);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// java.util.Observable only notifies observers when setChanged was called since the last
		// clear, so a resume refreshes the list only after such a change.
		if (obs != null) {
			obs.notifyObservers();
			obs.clearChanged();
		}
	}

	/**
	 * Fetches the first page with the current pageIndex and the inherited max/min ids. The reply
	 * is parsed on the same worker thread, so no UI is touched here.
	 */
	protected void getData() {
		runnable = new Runnable() {
			@Override
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				netPost.addNameValuePair("pageIndex", pageIndex + "");
				netPost.addNameValuePair("pageSize", pageSize + "");
				netPost.addNameValuePair(ConstCls.MAXID, maxLsId + "");
				netPost.addNameValuePair(ConstCls.MINID, minLsId + "");
				netPost.setUrl(chatLogsUrl);
				String chatInfoStr = netPost.doRequest(filesDir, "/jwyzone/dataFiles/latest", "chatlogs.data", true);
				parseString(chatInfoStr);
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}
	
	/**
	 * Shows the "more" button when the list is scrolled to its end and the same full-page and
	 * 80-item rule as the footer click allows it.
	 */
	private void addListMore() {
		moodList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With 10 rows plus the footer, totalItemCount is 11, so firstVisibleItem 5 and
				// visibleItemCount 6 reach the end.
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
					if ((beanList.size() >= (pageIndex + 0) * pageSize)
							&& (beanList.size() < 80)) {
						imgFooter.setVisibility(View.VISIBLE);
					} else {
						imgFooter.setVisibility(View.GONE);
					}
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		moodList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Same request as getData, but sent after pageIndex has been incremented and with an extra
	 * targetId equal to the user's own code.
	 */
	private void loadRemnantItems() {
		runnable = new Runnable() {
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(chatLogsUrl);
				netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				netPost.addNameValuePair("targetId", LoginBusiness.getUserCode());
				netPost.addNameValuePair("pageIndex", pageIndex + "");
				netPost.addNameValuePair("pageSize", pageSize + "");
				netPost.addNameValuePair(ConstCls.MAXID, maxLsId + "");
				netPost.addNameValuePair(ConstCls.MINID, minLsId + "");
				String chatInfoStr = netPost.doRequest(filesDir, "/jwyzone/dataFiles/latest", "chatlogs.data", true);
				parseString(chatInfoStr);
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}
	
	/**
	 * Runs on the worker thread and only posts messages. Null, empty or "0" replies become code 0,
	 * "-11" stays -11, and both "-22" and "-33" become -22. Any other reply is treated as records.
	 */
	private void parseString(String src) {
		if (src == null || "".equals(src) || "0".equals(src)) {
			sendMsg(0);
		} else if ("-11".equals(src)) {
			sendMsg(-11);
		} else if ("-22".equals(src) || "-33".equals(src)) {
			sendMsg(-22);
		} else {
			String[] records = src.split("<br>");
			if (records != null) {
				List<Chatlogs> items = new ArrayList<Chatlogs>();
				for (String s : records) {
					String[] record = s.split("--g85w-wls--");
					// A record needs at least eight fields to be kept; shorter ones are skipped
					// and any extra fields are ignored.
					if (record != null && record.length > 7) {
						Chatlogs bean = new Chatlogs();
						bean.setUserCode(record[0]);
						bean.setNickname(record[1]);
						bean.setHeadImgUrl(record[2]);
						bean.setwAddress(record[3]);
						bean.setRecordCount(record[4]);
						bean.setChatContent(record[5]);
						bean.setChatTime(record[6]);
						bean.setRead(record[7]);
						// beanList is null once onDestroy has run, so parsing stops early for a
						// destroyed screen.
						if (beanList == null) {
							break;
						}
						items.add(bean);
					}
				}
				// Even an empty item list goes to case 44; beanList itself is only changed there,
				// on the UI thread.
				handler.obtainMessage(44, items).sendToTarget();
			} else {
				sendMsg(0);
			}
		}
	}

	/**
	 * Removes pending messages with the handler's codes so they cannot run against the fields
	 * nulled below. Removing the adapter from the singleton observable stops it from keeping this
	 * activity reachable.
	 */
	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(0);
			handler.removeMessages(-11);
			handler.removeMessages(-22);
			handler.removeMessages(44);
		}
		if (obs != null) {
			obs.deleteObserver(newsAdapter);
		}
		holder = null;
		moodList = null;
		newsAdapter = null;
		baseAdapter = null;
		beanList = null;
		mDefaultIcon = null;
		progressDialog = null;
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
		Chatlogs chatlog = (Chatlogs) baseBean;
		String urlStr = chatlog.getHeadImgUrl();
		if (!chatlog.getErr().equals("1") || chatlog.getBitmap() == null) {
			try {
				if ((urlStr != null) && !"".equals(urlStr)) {
					Bitmap bitmap = loadBitmap(urlStr);
					chatlog.setBitmap(bitmap);
				}else{
					chatlog.setErr("1");
				}
			} catch (IOException e) {
				chatlog.setErr("1");
			}
		}
	}

	@Override
	protected void createHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 1:
						loadingHead();
						break;
					// The connection error text is shown only when the first load fails, not when
					// a "more" load fails; the footer check still runs.
					case -11:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (!bImgFooterClick) {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setText(R.string.connectError);
							}
						}
						sendMsg(10);
						break;
					// No data: the hint appears only when the list is empty, and the footer is
					// hidden in either case.
					case 0:
						// 无数据
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (beanList == null || beanList.size() <= 0) {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setText(R.string.nothinginfo);
								nothingInfoTxt.setVisibility(View.VISIBLE);
							}
							
						} else {
							if (beanList == null || beanList.size() < 0) {
								
							} else {
								if (nothingInfoTxt != null) {
									nothingInfoTxt.setVisibility(View.GONE);
								}
							}
						}
						if (footerLayout != null) {
							footerLayout.setVisibility(View.GONE);
						}
						break;
					// msg.obj is the list built in parseString and is appended to the list already
					// shown. On a "more" load that adds nothing, the hint stays hidden because
					// bImgFooterClick is set.
					case 44:		// 有数据
						if (beanList == null) {
							break;
						}
						if (msg.obj != null) {
							beanList.addAll((List) msg.obj);
						}
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (beanList.size() == 0) {
							if (!bImgFooterClick) {
								if (nothingInfoTxt != null) {
									nothingInfoTxt.setText(R.string.nothinginfo);
									nothingInfoTxt.setVisibility(View.VISIBLE);
								}
							}
						} else {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setVisibility(View.GONE);
							}
							if (newsAdapter != null && moodList != null) {
								newsAdapter.notifyDataSetChanged();
							}
							sendMsg(1);
						}
						if (imgFooter != null) {
							imgFooter.setVisibility(View.VISIBLE);
						}
						if (loadFooter != null) {
							loadFooter.setVisibility(View.GONE);
						}
						// Sent after every page so that case 10 can drop the footer once a short
						// page arrives.
						sendMsg(10);
						break;
					// The footer is removed when the list holds fewer items than pageIndex full
					// pages. For example, pageIndex 2 with 17 items gives 17 < 20, so the footer
					// is removed; with 20 items it stays.
					case 10:
						if ((beanList == null || beanList.size() < (pageIndex + 0)
								* pageSize)
								&& moodList != null && footerLayout != null) {
							moodList.removeFooterView(footerLayout);
						}
						break;
					case -22:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (!bImgFooterClick) {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setText(R.string.netAnomalies);
							}
						}
						sendMsg(10);
						break;
					}
				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean flag;
		// Key code 4 is the Android back key. A first press with no repeat goes to returnHome and
		// is consumed.
		if (keyCode == 4 && keyEvent.getRepeatCount() == 0) {
			returnHome();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, keyEvent);
		}
		return flag;
	}
	
	/**
	 * Holds the row's containers. Each bind clears them and fills them with new child views, so
	 * the holder never keeps the children themselves.
	 */
	static class ViewHolder {
		LinearLayout lay_nickname;
		TextView txt_time;
		TextView txt_content;
		LinearLayout lay_add;
		LinearLayout img_head;
		ImageView img_pic;
	}
	
	class NewsAdapter extends BaseAdapter implements Observer {
		private Context mContext;
		private LayoutInflater mInflater;

		public NewsAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			// The default avatar is decoded once, when the adapter is built, and stored in the
			// activity field.
			mDefaultIcon = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.default_head);
		}

		public int getCount() {
			if (beanList != null && beanList.size() > 0) {
				return beanList.size();
			} else {
				return 0;
			}
		}

		/**
		 * Returns the position rather than the bean; click handlers read beanList directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chatlogs_item, null);
				holder = new ViewHolder();
				holder.lay_nickname = (LinearLayout) convertView
						.findViewById(R.id.txt_nickname);
				holder.txt_time = (TextView) convertView
						.findViewById(R.id.txt_time);
				holder.img_pic = (ImageView) convertView
						.findViewById(R.id.img_pic);
				holder.img_head = (LinearLayout) convertView
						.findViewById(R.id.img_head);
				holder.lay_add = (LinearLayout) convertView
						.findViewById(R.id.txt_add_comment);
				holder.txt_content = (TextView) convertView
						.findViewById(R.id.txt_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			fmBean = (Chatlogs) beanList.get(position);
			final String code = fmBean.getUserCode();
			// 设置昵称
			holder.lay_nickname.removeAllViews();
			TextView txt_nickname = new TextView(baseContext);
			txt_nickname.setText(fmBean.getNickname());
			txt_nickname.setFocusable(true);
			txt_nickname.setTextAppearance(baseContext, R.style.list_item_nickname);
			txt_nickname.setBackgroundResource(R.drawable.img_btn_v_style);
			txt_nickname.setFocusable(false);
			// The view id stores position + 1, and the click listener subtracts 1 to find the bean
			// again. For example, row 0 gets id 1, which maps back to index 0.
			txt_nickname.setId(position + 1);
			holder.lay_nickname.addView(txt_nickname, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			// Rows for the logged-in user's own code get no link to the profile screen.
			if (LoginBusiness.getUserCode() != null && !LoginBusiness.getUserCode().equals(code)) {
				txt_nickname.setOnClickListener(new View.OnClickListener() {
					@Override
							public void onClick(View vs) {
								if (beanList != null) {
									Chatlogs tls = (Chatlogs) beanList.get(vs.getId() - 1);
									String code = tls.getUserCode();
									Intent startIntent = new Intent(context, NewOtherPersonCenter.class);
									startIntent.putExtra("owner", code);
									startActivity(startIntent);
								}
							}
				});
			}
			// 设置新消息标识
			holder.lay_add.removeAllViews();
			ImageView txt_add = new ImageView(baseContext);
			txt_add.setId(position);
			txt_add.setPadding(8, 4, 8, 4);
			txt_add.setImageResource(R.drawable.message);
			// A read value of "0" shows the new-message icon; any other value hides it.
			if (fmBean.getRead().equals("0")) {
				txt_add.setVisibility(View.VISIBLE);
			} else {
				txt_add.setVisibility(View.GONE);
			}
			holder.lay_add.addView(txt_add, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// 获得时间
			holder.txt_time.setText(fmBean.getChatTime());
			// 获得内容
			holder.txt_content.setText(fmBean.getChatContent());
			// 获取头像
			ImageView img = new ImageView(baseContext);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setPadding(2, 2, 2, 2);
			img.setBackgroundResource(R.drawable.head_img_bg);
			// Unlike the nickname, the avatar's id is the position itself, and its listener uses
			// it unchanged as the index.
			img.setId(position);
			// The default icon stands in until loadBitmap sets the bean's bitmap.
			if (fmBean.getBitmap() == null) {
				img.setImageBitmap(mDefaultIcon);
			} else {
				img.setImageBitmap(fmBean.getBitmap());
			}
			holder.img_head.removeAllViews();
			holder.img_head.addView(img, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			if (LoginBusiness.getUserCode() != null && !LoginBusiness.getUserCode().equals(code)) {
				img.setOnClickListener(new View.OnClickListener() {
					@Override
							public void onClick(View vs) {
								if (beanList != null) {
									Chatlogs tls = (Chatlogs) beanList.get(vs.getId());
									String code = tls.getUserCode();
									Intent startIntent = new Intent(context, NewOtherPersonCenter.class);
									startIntent.putExtra("owner", code);
									startActivity(startIntent);
								}
							}
				});
			}
			return convertView;
		}

		@Override
		public void update(Observable observable, Object data) {
			notifyDataSetChanged();
		}
	}
}
