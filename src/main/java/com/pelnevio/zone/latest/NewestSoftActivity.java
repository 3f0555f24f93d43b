/*
 * Shows a paged list of newest software entries fetched from a server, and opens a detail screen
 * for a tapped entry. onCreate starts a background request for page 1. parsetString splits the
 * reply into Productsgamebeans records, appends them to gameList on the UI thread and sends a
 * status code. The handler built in createHandle turns that code into a hint message or an
 * icon-loading pass. LoadThread fills in missing icons on a thread pool and posts refreshTask to
 * redraw the list. Scrolling to idle, tapping the footer or selecting it asks loadRemnantItems for
 * the next page when gameList holds exactly pageIndex * pageSize entries.
 */
package com.pelnevio.zone.latest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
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
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseActivity;
import com.pelnevio.zone.appdownload.AppandGameItemViewActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.Productsgamebeans;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * <pre>
 * 类描述：新的软件展示
 * </pre>
 */
public class NewestSoftActivity extends BaseActivity {
	/**
	 * 数据集合
	 */
	private ArrayList<Productsgamebeans> gameList = new ArrayList<Productsgamebeans>();
	/**
	 * 返回的数据串
	 */
	private String result = "";
	/**
	 * 自定义ViewHolder
	 */
	private ViewHolder holder = null;
	/**
	 * listview适配器
	 */
	private softwAdaper listAdapter = null;
	/**
	 * 获取内容的url
	 */
	private String getConUrl = "";
	/**
	 * 推荐列表listview
	 */
	private ListView recomment_list_game = null;
	/**
	 * 页码
	 */
	private int pageIndex = 1;
	/**
	 * 每页显示数
	 */
	private int pageSize = 10;
	/**
	 * 五星图片
	 */
	private Bitmap startImage;
	/**
	 * 默认图片
	 */
	private Bitmap mDefaultIcon;
	/**
	 * 刷新ListView
	 */
	private Runnable refreshTask = new Runnable() {

		// Posted by LoadThread after icons arrive; the null checks cover runs after onDestroy has
		// cleared the adapter.
		@Override
		public void run() {
			if (listAdapter != null && recomment_list_game != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * 脚布局
	 */
	private ImageView imgFooter;
	/**
	 * 图片加载器
	 */
	private MyImageLoader loader;
	/**
	 * 文件目录
	 */
	private File filedir;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws, so this
		// comes first.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.game_recomment_item);
		baseContext = this;
		createHandle();
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		this.mDefaultIcon = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.soft_default);
		filedir = getFilesDir();
		this.getConUrl = getString(R.string.mzNewResUrl);
		recomment_list_game = (ListView) findViewById(R.id.recomment_main_list);

		// On creation gameList is empty and pageIndex is 1, so 0 < 10 holds and the footer and
		// paging listeners are always installed.
		if (gameList.size() < pageIndex * pageSize) {
			imgFooter = new ImageView(baseContext);
			imgFooter.setImageResource(R.drawable.click_update);
			imgFooter.setLayoutParams(new ListView.LayoutParams(
					ListView.LayoutParams.FILL_PARENT,
					ListView.LayoutParams.FILL_PARENT));
			imgFooter.setScaleType(ScaleType.CENTER_INSIDE);
			imgFooter.setVisibility(View.GONE);
			// The footer is added before setAdapter, as older ListView versions require, and is
			// marked not selectable; it stays hidden until a scroll loads more.
			recomment_list_game.addFooterView(imgFooter, null, false);

			imgFooter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Loads the next page only when every loaded page came back full and fewer
					// than 80 items are shown: with 10 items and pageIndex 1, 10 == 1 * 10, so
					// pageIndex becomes 2; a short page of 7 items stops further requests.
					if (gameList.size() == (pageIndex + 0) * pageSize
							&& gameList.size() < 80) {
						pageIndex++;
						sendMsg(1000);
					}
				}
			});
			addListMore();
		}

		listAdapter = new softwAdaper(this);
		recomment_list_game.setAdapter(listAdapter);
		recomment_list_game.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Productsgamebeans appandgame = gameList.get(position);
				Intent intent = new Intent(baseContext,
						AppandGameItemViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("softId", appandgame.getGameId());

				// The detail screen receives the item's id plus a fixed area code.
				bundle.putString("areaCode", "XZZQ01");
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
		runnable = new Runnable() {

			@Override
			public void run() {
				// Runs on dealThread: posts the user code and the current page parameters, then
				// hands the reply to parsetString.
				NewNetHttpPost contactNet = new NewNetHttpPost();
				contactNet.addNameValuePair(ConstCls.USERCODE,
						LoginBusiness.getUserCode());
				contactNet.addNameValuePair("pageIndex", "" + pageIndex);
				contactNet.addNameValuePair("pageSize", "" + pageSize);
				contactNet.setUrl(getConUrl);
				result = contactNet.doRequest(filedir, "/jwyzone/dataFiles/softdown", "newestResource.data", true);
				// The clear here and the addAll in parsetString are both posted from this thread
				// through runOnUiThread, so the UI thread runs the clear before the new records
				// are appended.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (gameList != null) {
							gameList.clear();
						}
					}
				});
				parsetString(result);
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
		// Cleared so that loadRemnantItems sees null and builds its own paging runnable instead of
		// reusing the first-page one.
		runnable = null;//分页时另建加载

	}

	/**
	 * @方法名 : loadBitmap
	 * @作用 : 下载应用或游戏图片
	 * @参数 : entity 应用或游戏的实体
	 * @返回值 ： void
	 */
	private void loadBitmap(Productsgamebeans entity) {
		Bitmap bitmap = null;
		// Items marked with error "1" are skipped; a failed download sets that mark, so later
		// LoadThread passes do not retry it.
		if (!entity.getErr().equals("1")) {
			String urlStr = entity.getGameUrl();
			try {
				bitmap = loadBitmap(urlStr);
				entity.setGameImage(bitmap);

			} catch (IOException e) {
				entity.setErr("1");
			}
		}
	}

	/**
	 * @方法名 : loadBitmap
	 * @作用 : 下载图片
	 * @参数 : urlString 图片地址
	 * @返回值 ： Bitmap
	 */
	private Bitmap loadBitmap(String urlString) throws IOException {
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);
	}

	/**
	 * 加载图片
	 */
	private void loading() {
		LoadThread downloadThread = new LoadThread();

		// LoadThread is used only as a Runnable here; a pool thread runs it, not its own start().
		DownConstantCls.THREADPOOL.execute(downloadThread);
	}

	class LoadThread extends Thread {
		public void run() {
			// flag is set for every item that lacked an image, whether or not its download
			// succeeded, so a redraw is posted whenever any icon was missing.
			boolean flag = false;
			Productsgamebeans gameitem = null;
			if (gameList != null) {
				// gameList is checked again on each pass because onDestroy may null it while this
				// runs on a pool thread.
				for (int i = 0; gameList != null && i < gameList.size(); i++) {
					gameitem = gameList.get(i);
					if (gameitem.getGameImage() == null) {
						loadBitmap(gameitem);
						flag = true;
					}
				}
				// refreshTask is null after onDestroy, so no redraw is posted then.
				if (flag&&refreshTask!=null) {
					runOnUiThread(refreshTask);
				}
			}
		}
	}

	protected void createHandle() {
		// Created with the no-argument constructor inside onCreate, so the handler is bound to the
		// main thread's looper and every case below runs on the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					// 66 comes from a parse that found records: hide the hint and fetch icons.
					case 66:
						if (null != nothingInfoTxt) {
							nothingInfoTxt.setVisibility(View.GONE);
						}
						loading();
						break;
					case 1:
						loading();
						break;
					// 22 follows a loaded extra page: hide the hint, redraw, then send 1 to fetch
					// icons for the new rows.
					case 22:
						if (null != nothingInfoTxt) {
							nothingInfoTxt.setVisibility(View.GONE);
						}
						if (null != listAdapter) {
							listAdapter.notifyDataSetChanged();
						}
						sendMsg(1);
						break;
					case 11:
						if (null != nothingInfoTxt) {
							nothingInfoTxt.setText(R.string.nothinginfo);
						}
						break;
					case 33:
						if (null != nothingInfoTxt) {
							nothingInfoTxt.setText(R.string.dataAnomalies);
						}
						break;
					case 44:
						if (null != nothingInfoTxt) {
							nothingInfoTxt.setText(R.string.dataAnomalies);
						}
						break;
					case 55:
						if (null != nothingInfoTxt) {
							nothingInfoTxt.setText(R.string.connectError);
						}
						break;
					case 406:
						if (null != nothingInfoTxt) {
							nothingInfoTxt.setText(R.string.no_auth);
						}
						break;

					// 1000 is sent by the paging triggers after they advance pageIndex.
					case 1000:
						loadRemnantItems();
						break;
					default:
						break;
					}
				}
			}
		};
	}

	/**
	 * @方法名 : parsetString
	 * @作用 : 解析返回的数据串
	 * @参数 : str 要解析的字符串
	 * @返回值 ： void
	 */
	private void parsetString(String str) {
		// Status replies end the parse early. "-11" maps to 55 (connection error); "-22", "-33"
		// and "-1" map to 44; "0" maps to 11 (nothing found); "406" maps to 406. The first three
		// are compared after trimming, the rest exactly. A null result or an empty str sends 11.
		if (result != null && !"".equals(str)) {
			if ("-11".equals(result.trim())) {
				sendMsg(55);
				return;
			} else if ("-22".equals(result.trim())) {
				sendMsg(44);
				return;
			} else if ("-33".equals(result.trim())) {
				sendMsg(44);
				return;
			}
			if ("0".equals(result)) {
				sendMsg(11);
				return;
			} else if ("-1".equals(result)) {
				sendMsg(44);
				return;
			} else if ("406".equals(result)) {
				sendMsg(406);
				return;
			} else {
				// Records are separated by "<br>" and fields by the literal separator string; for
				// "a<br>b" two records are tried.
				String[] appgamebean = str.split("<br>");
				if (null != appgamebean) {
					final ArrayList<Productsgamebeans> parsed = new ArrayList<Productsgamebeans>();
					for (int i = 0; i < appgamebean.length; i++) {
						String[] property = appgamebean[i]
								.split("--g85w-wls--");
						// Records with fewer than nine fields are dropped and fields past the
						// ninth are ignored; the nine fields map in order to the setters below.
						if (null != property && property.length >= 9) {
							Productsgamebeans gamebean = new Productsgamebeans();
							gamebean.setGameUrl(property[0]);
							gamebean.setGameId(property[1]);
							gamebean.setGameName(property[2]);
							gamebean.setGameAuthor(property[3]);
							gamebean.setGameFree(property[4]);
							gamebean.setGameCostType(property[5]);
							gamebean.setGameCostNum(property[6]);
							gamebean.setGameClass(property[7]);
							gamebean.setBelongArea(property[8]);
							parsed.add(gamebean);
						}
					}
					// Appending happens on the UI thread because the adapter reads gameList there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (gameList != null) {
								gameList.addAll(parsed);
								if (listAdapter != null) {
									listAdapter.notifyDataSetChanged();
								}
							}
						}
					});

					// The posted addAll may not have run yet, so parsed.size() is checked too; a
					// reply with no valid records on an empty list sends 11.
					if (null != gameList && (gameList.size() > 0 || parsed.size() > 0)) {
						sendMsg(66);
						return;
					} else {
						sendMsg(11);
						return;
					}
				} else {
					sendMsg(11);
					return;
				}
			}
		} else {
			sendMsg(11);
			return;
		}
	}

	/**
	 * @方法名 : addListMore
	 * @作用 : 添加listview 点击更多的监听事件
	 * @返回值 ： void
	 */
	private void addListMore() {
		recomment_list_game.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops and the list holds exactly pageIndex full pages, the footer
				// is shown and the next page is requested; unlike the footer click, there is no
				// 80-item cap.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (gameList.size() == pageIndex * pageSize) {
						imgFooter.setVisibility(View.VISIBLE);
						pageIndex++;
						sendMsg(1000);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		/*
		 * 当选择项改变时调用的回调函数； selectedView： 当前选定的项
		 */
		recomment_list_game
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View selectedView, int position, long id) {
						// Selecting the footer by key navigation loads the next page under the
						// same full-page rule and moves the selection back one row.
						if (imgFooter == selectedView
								&& gameList.size() == (pageIndex + 0)
										* pageSize) {
							pageIndex++;
							imgFooter.setVisibility(View.VISIBLE);
							recomment_list_game.setSelection(position - 1);
							sendMsg(1000);
						}

					}

					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	/**
	 * @方法名 : loadRemnantItems
	 * @作用 : 加载分页listview
	 * @返回值 ： void
	 */
	private void loadRemnantItems() {
		// The paging runnable is built once and then reused; it reads pageIndex when it runs, so
		// each new thread requests the page that is current at that moment.
		if (runnable == null) {
			runnable = new Runnable() {

				@Override
				public void run() {
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(getConUrl);
					netPost.addNameValuePair(ConstCls.USERCODE,LoginBusiness.getUserCode());
					netPost.addNameValuePair("pageIndex", "" + pageIndex);
					netPost.addNameValuePair("pageSize", "" + pageSize);
					String resp = netPost.doRequest(filesDir, "/jwyzone/dataFiles/softdown", "newestResource.data",true);
					// Null, "0" and "-1" replies send 11 without parsing. Otherwise parsetString
					// also sends its own code, so a good page leads to both 66 and 22, and both
					// start an icon pass.
					if (resp != null && !resp.trim().equals("0")&& !resp.trim().equals("-1")) {
						parsetString(resp);
						// This size check may run before the parsed records are appended on the UI
						// thread, so for later pages it can reflect only earlier pages.
						if (gameList != null&& gameList.size() > 0) {
							sendMsg(22);
						} else {
							sendMsg(33);
						}
					} else {
						sendMsg(11);
					}
				}
			};
		}

		new Thread(runnable).start();
	}

	/**
	 * ListView适配器
	 */
	class softwAdaper extends BaseAdapter {
		private LayoutInflater mInflater;

		public softwAdaper(Context c) {
			mInflater = LayoutInflater.from(c);
			// Replaces the icon decoded in onCreate with one decoded from the same resource;
			// getView shows it while an item's own image is missing.
			mDefaultIcon = BitmapFactory.decodeResource(c.getResources(),
					R.drawable.soft_default);
		}

		@Override
		public int getCount() {
			return gameList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the bean; the click listener reads gameList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (gameList != null && gameList.size() > 0) {
				Productsgamebeans appandgame = gameList.get(position);
				// Rows are inflated once and then reused, with their ViewHolder stored as the tag;
				// holder is a shared field that is reassigned on every call.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.appgame_entry,
							null);
					holder = new ViewHolder();
					holder.itemGamename = (TextView) convertView
							.findViewById(R.id.gamenametxt);
					holder.itemGameAuthor = (TextView) convertView
							.findViewById(R.id.gameautotxt);
					holder.itemGameType = (TextView) convertView
							.findViewById(R.id.gametypetxt);
					holder.itemGameClassImage = (ImageView) convertView
							.findViewById(R.id.gameclassImage);
					holder.itemGameImage = (ImageView) convertView
							.findViewById(R.id.gameimage);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.itemGamename.setText(appandgame.getGameName());
				holder.itemGameAuthor.setText(appandgame.getGameAuthor());
				// Items flagged "Y" show the free label; all others show cost type, a colon and
				// the cost number.
				if (appandgame.getGameFree().equals("Y")) {
					holder.itemGameType.setText(getString(R.string.free));
				} else {
					holder.itemGameType.setText(appandgame.getGameCostType()
							+ getString(R.string.colon)
							+ appandgame.getGameCostNum());
				}
				String gameClass = appandgame.getGameClass();
				// Class "1" to "5" picks the matching star drawable; any other value, null
				// included, falls back to star0. The bitmap is decoded again for each row shown.
				if ("1".equals(gameClass)) {
					startImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.star1);
				} else if ("2".equals(gameClass)) {
					startImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.star2);
				} else if ("3".equals(gameClass)) {
					startImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.star3);
				} else if ("4".equals(gameClass)) {
					startImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.star4);
				} else if ("5".equals(gameClass)) {
					startImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.star5);
				} else {
					startImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.star0);
				}
				holder.itemGameClassImage.setImageBitmap(startImage);
				if (appandgame.getGameImage() == null) {
					holder.itemGameImage.setImageBitmap(mDefaultIcon);
				} else {
					holder.itemGameImage.setImageBitmap(appandgame
							.getGameImage());
				}
			} else {
				convertView = null;
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so that getView can set them without looking them up again.
	 */
	static class ViewHolder {
		TextView itemGamename;
		TextView itemGameAuthor;
		TextView itemGameType;
		ImageView itemGameClassImage;
		ImageView itemGameImage;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Returning true lets the menu be displayed.
		return true;
	}

	// 返回键回到首页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here (repeat count 0); repeats from a held key fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			returnHome();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		// Pending messages with these codes are removed before the views and list are released.
		if (handler != null) {
			handler.removeMessages(11);
			handler.removeMessages(1);
			handler.removeMessages(55);
			handler.removeMessages(22);
			handler.removeMessages(33);
			handler.removeMessages(44);
			handler.removeMessages(66);
			handler.removeMessages(1000);
			
		}

		holder = null;
		refreshTask = null;
		// The background loops and posted runnables above check gameList and refreshTask for null
		// first, so nulling them makes later runs skip their work.
		gameList = null;
		holder = null;
		imgFooter = null;
		listAdapter = null;
		super.onDestroy();
	}

}
