/*
 * Shows a paged list of information posts for one hotspot, whose id and name come from the
 * launching intent. Data moves through the inherited handler: message 1000 makes a pool thread
 * post the current page request, and the reply is parsed on the UI thread into beanList. Message
 * 44 then refreshes the adapter, sends 1 to download head and picture bitmaps in the background,
 * and sends 10 to hide the footer when the last page was short. Fields like beanList, runnable and
 * the footer views are shared with the base class, and onDestroy nulls them so late callbacks find
 * nothing to touch.
 */
package com.pelnevio.zone.lbsModule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.data.InforObservable;
import com.pelnevio.zone.datamodel.AroundInformationBean;
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * 该类查询活点的infor
 */
public class InforActivity extends NewBaseActivity {
	
	private ListView moodList;
	private NewsAdapter newsAdapter;

	private String hotspotInforListUrl = "";
	/**
	 * With pageSize 10, pageIndex * pageSize is how many items a full set of loaded pages holds;
	 * the footer click and message 10 both compare beanList.size() against it.
	 */
	private final short pageSize = 10;
	private short pageIndex = (short) 1;
	private String pguid = "";//活点uid
	private String pName = "";//活点名称
	/**
	 * Decoded once in the NewsAdapter constructor and shown for any row whose head bitmap has not
	 * loaded.
	 */
	private Bitmap mDefaultIcon;
	/**
	 * Shared by all getView calls, so it only holds the views of the row being bound in the
	 * current call.
	 */
	private ViewHolder holder;
	private InforObservable inforObservable;
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String needTitle = "";
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bnd = intent.getExtras();
			if (bnd != null) {
				needTitle = bnd.getString("needTitle");
				pguid = bnd.getString("pguid");
				pName = bnd.getString("pName");
			}
		}
		// Window features must be requested before setContentView below, so the title choice is
		// made here first.
		if ("YES".equals(needTitle)) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		setContentView(R.layout.list_main);
		filesDir = getFilesDir();
		hotspotInforListUrl = getString(R.string.hotspotInforListUrl);
		baseContext = this;
		if ("YES".equals(needTitle)) {
			getWindow()
					.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
							R.layout.title_layout);
			ImageView imgView = (ImageView) findViewById(R.id.img_return);
			imgView.setVisibility(View.VISIBLE);
			imgView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					InforActivity.this.finish();
				}
			});
			ImageView imgView1 = (ImageView) findViewById(R.id.btn_refresh);
			imgView1.setVisibility(View.VISIBLE);
			imgView1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Refresh empties the list and redraws it empty, resets paging to page 1,
					// shows the loading row and hint, then requests page 1 again.
					beanList.clear();
					changeUI();
					pageIndex = 1;
					footerLayout.setVisibility(View.VISIBLE);
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
					nothingInfoTxt.setText(R.string.please_loading);
					nothingInfoTxt.setVisibility(View.VISIBLE);
					loadRemnantItems();
				}
			});
		}
		context = InforActivity.this;
		// The handler must exist before any sendMsg, including the first load at the end of this
		// method.
		createHandle();
		beanList.clear();
		moodList = (ListView) findViewById(R.id.list_main);
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(
				R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		// The footer is added before setAdapter below, which older Android versions require for
		// footers to show.
		moodList.addFooterView(footerLayout, null, true);
		loadFooter.setVisibility(View.GONE);
		imgFooter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Example: on page 1 with 10 items, 10 >= 1*10 and 10 < 40, so page 2 is
				// requested; with 7 items the page was short, and message 0 hides both footer
				// controls. Once 40 items are held, no more pages are loaded.
				if (beanList.size() >= (pageIndex + 0) * pageSize
						&& beanList.size() < 40) {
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
		moodList.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View arg1, int p,
					long arg3) {
				// A click on the footer row arrives with p equal to beanList.size(), and this
				// check ignores it.
				if (beanList == null || beanList.size() <= p) {
					return;
				}
				AroundInformationBean inforBean = (AroundInformationBean) beanList
						.get(p);
				Intent intent = new Intent(InforActivity.this,
						InforReleorListActivity.class);
				Bundle bnd = new Bundle();
				// Passes the post's fields and the hotspot name to the detail screen, so that
				// screen does not need to look the post up again.
				bnd.putChar("DFType", 'I');
				bnd.putInt("INDEX", p);
				bnd.putString("nickName", inforBean.getNickname());
				bnd.putString("inforId", inforBean.getInforId());
				bnd.putString("inforContent", inforBean.getInforContent());
				bnd.putString("releTime", inforBean.getReleInfortime());
				bnd.putString("dataSources", inforBean.getInforFrom());
				bnd.putString("headImgUrl", inforBean.getHeadImgUrl());
				bnd.putString("smallImg", inforBean.getPicsmallImgUrl());
				bnd.putString("posthot", pName);
				intent.putExtras(bnd);
				startActivity(intent);
			}

		});
		sendMsg(1000);
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		// Notifying observers reaches NewsAdapter.update, which redraws the list; Observable only
		// notifies when it has been marked changed, and the flag is then cleared.
		if (inforObservable != null) {
			inforObservable.notifyObservers();
			inforObservable.clearChanged();
		}
	}



	/**
	 * 加载新数据
	 * 
	 */
	private void loadRemnantItems() {
		// The runnable is built once and reused; since it reads pageIndex when it runs, each
		// execution requests whatever page is current at that moment.
		if (runnable == null) {
			runnable = new Runnable() {
				public void run() {
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(hotspotInforListUrl);
					netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
					netPost.addNameValuePair("pguid", pguid);
					netPost.addNameValuePair("pageIndex", pageIndex + "");
					netPost.addNameValuePair("pageSize", "10");
					netPost.addNameValuePair(ConstCls.MAXID, "0");
					// The network call blocks on the pool thread; parsing is posted back so
					// beanList and the views are only changed on the UI thread.
					final String temp = netPost.doRequest(filesDir, "/jwyzone/dataFiles/latest",
							"infor.data", true);
					runOnUiThread(new Runnable() {
						public void run() {
							parseString(temp);
						}
					});
				}
			};
		}
		DownConstantCls.THREADPOOL.execute(runnable);
	}

	/**
	 * 解析返回的数据字符串
	 * 
	 * @param src
	 */
	private void parseString(String src) {
		// A null, empty or "1" reply counts as no data; the listed error codes are forwarded as
		// message codes of the same value, each with its own hint text.
		if (src == null || "".equals(src) || "1".equals(src)) {
			sendMsg(0);
		} else if ("-11".equals(src)) {
			sendMsg(-11);
		} else if ("-22".equals(src)) {
			sendMsg(-22);
		} else if ("-33".equals(src)) {
			sendMsg(-33);
		} else if ("406".equals(src)) {
			sendMsg(406);
		} else {
			// Records are separated by "<br>", and each record's fields by the fixed separator
			// string.
			String[] records = src.split("<br>");
			if (records != null) {
				for (String record : records) {
					String[] fields = record.split("--g85w-wls--");
					// Records with fewer than ten fields are skipped; extra fields beyond the
					// tenth are ignored.
					if (fields != null && fields.length >= 10) {
						AroundInformationBean bean = new AroundInformationBean();
						String nId = fields[0];
						bean.setInforId(nId);
						// If both ids start at zero, the ids 5, 9, 3 give max 5 and min 5, then
						// max 9, then min 3. A non-numeric id leaves both unchanged, but the
						// record is still added.
						try {
							int iId = Integer.parseInt(nId);
							if (iId > maxLsId) {
								maxLsId = iId;
								if (minLsId == 0) minLsId = maxLsId;
							}
							if (iId < minLsId)
								minLsId = iId;
						} catch (Exception e) {

						}
						bean.setInforContent(fields[1]);
						bean.setReleInfortime(fields[2]);
						bean.setUserCode(fields[3]);
						bean.setNickname(fields[4]);
						bean.setHeadImgUrl(fields[5]);
						bean.setCommentCount(fields[6]);
						bean.setInforFrom(fields[7]);
						bean.setPicBigImgUrl(fields[8]);
						bean.setPicsmallImgUrl(fields[9]);
						// beanList is null once onDestroy has run, so parsing stops instead of
						// adding to it.
						if (beanList == null)
							break;
						beanList.add(bean);
					}
				}
				// Sent even when no record parsed; message 44 then shows the empty hint when
				// beanList is still empty.
				sendMsg(44);
			} else {
				sendMsg(0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending handler messages so no queued case runs against the views and list nulled
		// below.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(10);
			handler.removeMessages(-11);
			handler.removeMessages(-22);
			handler.removeMessages(-33);
			handler.removeMessages(44);
			handler.removeMessages(406);
		}
		// With the runnable null, changeUI does nothing, so background image loads that finish
		// later do not redraw.
		refreshUiRunnable = null;

		moodList = null;
		newsAdapter = null;
		baseAdapter = null;
		beanList = null;
		mDefaultIcon =  null;
		context = null;
		super.onDestroy();
	}

	@Override
	protected void loadingHead() {
		// Runs the image pass on the shared thread pool rather than starting the thread itself.
		LoadThreadNB downloadThread = new LoadThreadNB();
		DownConstantCls.THREADPOOL.execute(downloadThread);
	}

	private class LoadThreadNB extends Thread {
		@Override
		public void run() {
			// Loads images for every bean without a head bitmap, then redraws once at the end
			// instead of once per bean; beanList is rechecked each step because onDestroy may null
			// it meanwhile.
			if (beanList != null) {
				boolean flag = false;
				for (int i = 0; beanList != null && i < beanList.size(); i++) {
					AroundInformationBean bean = (AroundInformationBean) beanList
							.get(i);
					if (bean.getBitmap() == null) {
						loadBitmap(bean);
						flag = true;
					}

				}
				if (flag) {
					changeUI();
				}
			}
		}
	}

	/**
	 * Callable from any thread: the adapter refresh is always posted to the UI thread.
	 */
	private void changeUI() {
		if (refreshUiRunnable != null)
			runOnUiThread(refreshUiRunnable);
	}

	private Runnable refreshUiRunnable = new Runnable() {
		@Override
		public void run() {
			if (newsAdapter != null && moodList != null) {
				newsAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected Bitmap loadBitmap(String urlString) throws IOException {
		// Called from the pool thread, so the blocking download never runs on the UI thread.
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);
	}

	@Override
	protected void loadBitmap(BaseModel baseBean) {
		AroundInformationBean bean = (AroundInformationBean) baseBean;
		// The err flag marks the head image as failed or absent and err1 does the same for the
		// large picture; once set to "1", later passes skip that download.
		if (!"1".equals(bean.getErr())) {
			try {
				String urlStr = bean.getHeadImgUrl();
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
		// The large picture is tried independently, so a failed head image does not stop it.
		if (!"1".equals(bean.getErr1())) {
			try {
				String urlStr = bean.getPicBigImgUrl();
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

	@Override
	protected void createHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					final int what = msg.what;
					switch (what) {
					case 1: // 加载头像
						loadingHead();
						break;
					case 0:
						// Status texts are only written for the initial load; after a footer click
						// the hint keeps its current text and only the footer controls are hidden.
						if (!bImgFooterClick && nothingInfoTxt != null)
							nothingInfoTxt.setText(R.string.nothinginfo);
						if (imgFooter != null)
							imgFooter.setVisibility(View.GONE);
						if (loadFooter != null)
							loadFooter.setVisibility(View.GONE);
						break;
					case 406:
						if (!bImgFooterClick && nothingInfoTxt != null)
							nothingInfoTxt.setText(R.string.no_auth);
						if (imgFooter != null)
							imgFooter.setVisibility(View.GONE);
						if (loadFooter != null)
							loadFooter.setVisibility(View.GONE);
						break;
					case 1000: // 加载数据
						loadRemnantItems();
						break;
					case 44:// 数据返回成功
						// An empty result shows the nothing-info hint; otherwise the hint is
						// hidden, the list redrawn, and message 1 starts the image downloads.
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
					case 10:
						// Example: on page 2 with 15 items, 15 < 20, so the last page was short
						// and the whole footer is hidden; with 20 items the footer stays.
						if (beanList != null
								&& beanList.size() >= (pageIndex + 0)
										* pageSize) {
							return;
						}
						if (moodList != null && footerLayout != null) {
							footerLayout.setVisibility(View.GONE);
						}
						break;
					case -33:
						// Network and connection errors set a hint, then message 10 hides the
						// footer if the loaded pages are not full.
						if (!bImgFooterClick && nothingInfoTxt != null)
							nothingInfoTxt.setText(R.string.netAnomalies);
						sendMsg(10);
						break;
					case -22:
						if (!bImgFooterClick && nothingInfoTxt != null)
							nothingInfoTxt.setText(R.string.netAnomalies);
						sendMsg(10);
						break;
					case -11:
						if (!bImgFooterClick && nothingInfoTxt != null)
							nothingInfoTxt.setText(R.string.connectError);
						sendMsg(10);
						break;
					default:
						break;
					}
				}
			}
		};
	}

	/**
	 * Binds beanList rows to the list and, as an Observer, redraws whenever the observed data
	 * reports a change.
	 */
	class NewsAdapter extends BaseAdapter implements Observer {
		private Context mContext;
		private LayoutInflater mInflater;

		public NewsAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			// 获取默认头像，避免频繁读取
			mDefaultIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.default_head);
		}

		/**
		 * Zero after onDestroy nulls beanList, so the list shows no rows instead of failing.
		 */
		public int getCount() {
			return beanList == null ? 0 : beanList.size();
		}

		/**
		 * Returns the position rather than the bean; the item click handler reads beanList
		 * directly instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return (long) position;
		}

		/**
		 * Row views are reused through the tag; the nickname text and the head image are rebuilt
		 * on every call, so values from a previously bound row never remain.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {// 如果缓存的View为空,则读取新的布局
				convertView = mInflater.inflate(R.layout.collect_infor_item,
						null);
				holder = new ViewHolder();
				// 初始化视图
				holder.lay_nickname = (LinearLayout) convertView
						.findViewById(R.id.txt_nickname);
				holder.txt_from = (TextView) convertView
						.findViewById(R.id.txt_from);

				holder.txt_time = (TextView) convertView
						.findViewById(R.id.txt_time);
				holder.txt_content = (TextView) convertView
						.findViewById(R.id.infor_content_txt);

				holder.img_pic = (ImageView) convertView
						.findViewById(R.id.img_pic);

				holder.img_head = (LinearLayout) convertView
						.findViewById(R.id.img_head);
				holder.lay_add = (TextView) convertView
						.findViewById(R.id.txt_add_comment);
				convertView.setTag(holder);// 为View添加一个标签
			} else {
				holder = (ViewHolder) convertView.getTag(); // 从缓存View中重新获取标签
			}
			AroundInformationBean fmBean = (AroundInformationBean) beanList
					.get(position);
			holder.lay_nickname.removeAllViews();
			TextView txt_nickname = new TextView(context);
			txt_nickname.setTextAppearance(context,
					R.style.list_item_nickname);
			txt_nickname.setId(position);
			String sfrom = fmBean.getNickname();
			// Example: with nickname Ann and a non-empty hotspot name, the text becomes Ann in
			// blue, the R.string.in text, then the hotspot name in blue; with no hotspot name only
			// the plain nickname is shown.
			if (pName != null && !"".equals(pName)) {
				sfrom = "<font color='#3399CC'>" + sfrom + "</font>  ";
				sfrom = sfrom + getString(R.string.in);
				sfrom = sfrom + "   <font color='#3399CC'> "
						+ pName + "</font>";
			}
			txt_nickname.setText(Html.fromHtml(sfrom));
			holder.lay_nickname.addView(txt_nickname, new LayoutParams(-1, -1));
			String str_comm = fmBean.getCommentCount();
			// A null or "0" count hides the comment badge.
			if (str_comm != null && !"0".equals(str_comm)) {
				holder.lay_add.setText(str_comm);
				holder.lay_add.setVisibility(View.VISIBLE);
			} else {
				holder.lay_add.setVisibility(View.GONE);
			}
			holder.txt_time.setText(fmBean.getReleInfortime());
			holder.txt_from.setText(fmBean.getInforFrom());
			holder.txt_content.setText(fmBean.getInforContent());
			// 用户头像
			ImageView img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setBackgroundResource(R.drawable.head_img_bg);
			img.setPadding(2, 2, 2, 2);
			img.setId(position);
			// Until the background pass sets the bitmap, the shared default icon is shown; the
			// large picture stays hidden until loaded.
			if (fmBean.getBitmap() == null)
				img.setImageBitmap(mDefaultIcon);
			else
				img.setImageBitmap(fmBean.getBitmap());
			if (fmBean.getBigBitmap() != null) {
				holder.img_pic.setImageBitmap(fmBean.getBigBitmap());
				holder.img_pic.setVisibility(View.VISIBLE);
			} else
				holder.img_pic.setVisibility(View.GONE);
			holder.img_head.removeAllViews();
			holder.img_head.addView(img, new LayoutParams(-1, -1));
			return convertView;
		}

		/**
		 * Only redraws; the data itself is already in beanList.
		 */
		@Override
		public void update(Observable observable, Object data) {
			changeUI();
		}
	}

	/**
	 * Caches one row's child views in the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {
		TextView lay_add;
		LinearLayout lay_nickname;
		LinearLayout img_head;
		ImageView img_pic;
		TextView txt_from;
		TextView txt_time;
		TextView txt_content;

	}
}
