/*
 * Shows, as a paged list, the download records of the user named by the "owner" extra, fetched
 * from the server on background threads. onCreate builds the list, its "more" footer and an
 * optional title bar, then starts the first request. Each reply goes to parsetString, which turns
 * it into Productsgamebeans, appends them to beanList on the UI thread and posts a message code.
 * The handler from createHandle maps those codes to hint text and footer state, and code 1000
 * starts the next request through loadRemnantItems. pageIndex, pageSize, maxLsId and minLsId are
 * read by the request threads while the UI thread changes them.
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
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.appdownload.AppandGameItemViewActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.Productsgamebeans;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;
import java.util.ArrayList;

public class OtherDownAppView extends NewBaseActivity{

	/**
	 * Placeholder for rows whose bean has no bitmap; decoded from hintinfo in onCreate, then
	 * replaced with soft_default when the adapter is constructed right after.
	 */
	private Bitmap mDefaultIcon;
	/**
	 * Star bitmap decoded again in getView for every row drawn; it only ever holds the last row's
	 * image.
	 */
	private Bitmap startImage;
	private String result = null;
	private ViewHolder holder = null;

	private String getConUrl = "";

	private File filedir = null;
	private ListView recomment_list_game = null;
	private String owner = "";
	/**
	 * 1-based page counter, raised by the more button and reset by refresh; pageIndex * pageSize
	 * is the item count that full pages would give, which decides whether another page may exist.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Posted by changeUI so notifyDataSetChanged runs on the UI thread; onDestroy nulls it, which
	 * makes changeUI do nothing afterwards.
	 */
	private Runnable rui = new Runnable() {

		@Override
		public void run() {
			if (baseAdapter != null && recomment_list_game != null) {
				baseAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String needTitle = "";
		Intent dataIntent = this.getIntent();
		if (dataIntent != null) {
			Bundle ddBund = dataIntent.getExtras();
			if (ddBund != null) {
				needTitle = ddBund.getString("needTitle");
				owner = ddBund.getString("owner");
			}
		}
		// Window features must be requested before setContentView, so the title choice is made
		// first.
		if ("YES".equals(needTitle)) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		} else {
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		// The handler must exist before the request thread started below posts its result codes.
		createHandle();
		setContentView(R.layout.game_myway_list);

		// The custom title layout can only be set after setContentView.
		if ("YES".equals(needTitle)) {
			this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title_layout);

			ImageView imgView = (ImageView) findViewById(R.id.img_return);
			imgView.setVisibility(View.VISIBLE);
			imgView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					OtherDownAppView.this.finish();
				}

			});

			ImageView imgView1 = (ImageView) findViewById(R.id.btn_refresh);
			imgView1.setVisibility(View.VISIBLE);
			imgView1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Refresh empties the list, redraws it, goes back to page 1 and shows the
					// loading row before code 1000 starts a new request; maxLsId and minLsId keep
					// their values.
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

		baseContext = this;
		mDefaultIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.hintinfo);
		if (beanList != null) {
			beanList.clear();
		}

		getConUrl = getString(R.string.downloadLogsUrl);

		filedir = this.getFilesDir();
		recomment_list_game = (ListView) findViewById(R.id.myway_mean_list);
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);

		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(
				R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		// The footer is added before setAdapter, which older Android releases require.
		recomment_list_game.addFooterView(footerLayout, null, true);
		imgFooter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// More is allowed only when every loaded page was full and fewer than 80 items
				// exist; with pageIndex 2 and pageSize 10, 20 items fetch page 3, while 15 or 80
				// items do not.
				if (beanList.size() >= (pageIndex + 0) * pageSize
						&& beanList.size() < 80) {
					// Marks the list as already shown, so the handler hides the hint instead of
					// showing "nothing" or error text for later empty or failed replies.
					bImgFooterClick = true;
					pageIndex++;
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
					sendMsg(1000);
				} else {
					bImgFooterClick = true;
					// With no further page, code 0 hides both the more button and the loading row.
					sendMsg(0);
				}
			}

		});
		addListMore();
		baseAdapter = new softwAdaper(this);
		recomment_list_game.setAdapter(baseAdapter);
		recomment_list_game.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// the footer row lies past the last list entry
				if (position >= beanList.size()) {
					return;
				}
				Productsgamebeans appandgame = (Productsgamebeans) beanList.get(position);

				Intent intent = new Intent(baseContext,
						AppandGameItemViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("softId", appandgame.getGameId());
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});

		// The query reads pageIndex, maxLsId and minLsId when it runs, so each later start of this
		// runnable sends the current page and id bounds.
		runnable = new Runnable() {

			@Override
			public void run() {
				NewNetHttpPost contactNet = new NewNetHttpPost();
				contactNet.addNameValuePair(ConstCls.USERCODE,
						LoginBusiness.getUserCode());
				contactNet.addNameValuePair("targetId", owner);
				contactNet.addNameValuePair("pageIndex", pageIndex + "");
				contactNet.addNameValuePair("pageSize", pageSize + "");
				contactNet.addNameValuePair(ConstCls.MAXID, maxLsId + "");
				contactNet.addNameValuePair(ConstCls.MINID, minLsId + "");
				contactNet.setUrl(getConUrl);
				result = contactNet.doRequest(filedir, "/jwyzone/dataFiles/softdown",
						"myway.data", true);
				// parsetString reports the outcome to the handler, including a null or empty reply
				// as code 0.
				parsetString(result);
			}

		};
		dealThread = new Thread(runnable);
		dealThread.start();

	}

	private void addListMore() {
		recomment_list_game.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Once the last row, normally the footer, is on screen, the more button shows only
				// under the same full-pages and below-80 rule as its click handler.
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
					if (beanList.size() >= (pageIndex + 0) * pageSize
							&& beanList.size() < 80) {
						imgFooter.setVisibility(View.VISIBLE);
					} else {
						imgFooter.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

		});
		recomment_list_game.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
	}

	/**
	 * Runs for code 1000. runnable is normally already set by onCreate, so that query with the
	 * current pageIndex is reused; the fallback here always asks for page 1 with 10 items.
	 */
	private void loadRemnantItems() {
		if (runnable == null) {
			runnable = new Runnable() {

				@Override
				public void run() {
					NewNetHttpPost contactNet = new NewNetHttpPost();
					contactNet.addNameValuePair(ConstCls.USERCODE,
							LoginBusiness.getUserCode());
					contactNet.addNameValuePair("targetId", owner);
					contactNet.addNameValuePair("pageIndex", "1");
					contactNet.addNameValuePair("pageSize", "10");
					contactNet.addNameValuePair(ConstCls.MAXID, maxLsId + "");
					contactNet.addNameValuePair(ConstCls.MINID, minLsId + "");
					contactNet.setUrl(getConUrl);
					result = contactNet.doRequest(filedir, "/jwyzone/dataFiles/softdown",
							"myway.data", true);
					parsetString(result);
				}

			};
		}
		// A Thread can only be started once, so each request gets a new one.
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	@Override
	protected void createHandle() {
		// Created from onCreate, so handleMessage runs on the UI thread and may touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					int iMsgWhat = msg.what;
					switch (iMsgWhat) {
					// 获取不到数据
					case 0:
						// Before any more click, an empty reply shows the "nothing" text; after
						// one, the hint is hidden and the rows already shown stay.
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt
									.setText(R.string.nothinginfo);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						} else if (nothingInfoTxt != null) {
							nothingInfoTxt.setVisibility(View.GONE);
						}
						if (imgFooter != null) {
							imgFooter.setVisibility(View.GONE);
						}
						if (loadFooter != null) {
							loadFooter.setVisibility(View.GONE);
						}
						break;
					// 获取到数据
					case 22:
						// Code 22 follows every parsed reply, even one whose records all failed
						// the field count, so an empty list still shows the "nothing" text.
						if (beanList != null && beanList.size() > 0) {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setVisibility(View.GONE);
							}
							changeUI();
						} else {
							if (nothingInfoTxt != null) {
								nothingInfoTxt
										.setText(R.string.nothinginfo);
								nothingInfoTxt.setVisibility(View.VISIBLE);
							}
						}
						sendMsg(1);
						if (imgFooter != null) {
							imgFooter.setVisibility(View.VISIBLE);
						}
						if (loadFooter != null) {
							loadFooter.setVisibility(View.GONE);
						}
						// Code 10 then hides the whole footer when the last page came back short.
						sendMsg(10);
						break;

					case 44:
						// Network error codes from parsetString; the hint shows netAnomalies only
						// before the first more click.
						if (bImgFooterClick || nothingInfoTxt == null) {
							nothingInfoTxt.setVisibility(View.GONE);
						} else {
							nothingInfoTxt.setText(R.string.netAnomalies);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
						sendMsg(10);
						break;

					case 406:
						if (bImgFooterClick || nothingInfoTxt == null) {
							nothingInfoTxt.setVisibility(View.GONE);
						} else {
							nothingInfoTxt
									.setText(R.string.no_auth);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
						sendMsg(10);
						break;

					case 1000:
						loadRemnantItems();
						break;

					case 1:
						loadingHead();
						break;

					case 10:
						// The footer stays while beanList holds at least pageIndex * pageSize
						// items; at page 2 with 14 items it is hidden, since 14 < 20 means no
						// further page.
						if (beanList != null && beanList.size() >= (pageIndex + 0)
								* pageSize) {
							break;
						}
						if (recomment_list_game == null || footerLayout == null) {
							break;
						}
						footerLayout.setVisibility(View.GONE);
						break;
					}
				}
			}
		};
	}

	/**
	 * 解析字符
	 */
	private void parsetString(String str) {
		// A null, empty or "0" reply means no data, "-11", "-22" and "-33" mean network trouble
		// and "406" means no permission; any other text is parsed as records.
		if (str == null || "".equals(str) || "0".equals(str)) {
			sendMsg(0);
		} else if ("-11".equals(str) || "-22".equals(str) || "-33".equals(str)) {
			sendMsg(44);
		} else if ("406".equals(str)) {
			sendMsg(406);
		} else {
			// Records are split on "<br>", and each record's fields on "--g85w-wls--".
			String[] appgamebean = str.split("<br>");
			if (appgamebean != null && appgamebean.length > 0) {
				String[] property;
				int iId;
				Productsgamebeans gamebean;
				final ArrayList<Productsgamebeans> parsed = new ArrayList<Productsgamebeans>();
				for (int i = 0; i < appgamebean.length; i++) {
					property = appgamebean[i].split("--g85w-wls--");
					// Only records with at least 11 fields are kept; index 0 is the id, 1 the
					// download time, 2 to 10 the product fields set below.
					if (property != null && property.length > 10) {
						gamebean = new Productsgamebeans();
						gamebean.setDownTime(property[1]);
						
						String nId = property[0];
	
						gamebean.setDownId(nId);
						// Tracks the widest id range seen. Starting from 0 and 0, id 57 sets max
						// to 57 and, as min is 0, min to 57; id 52 then lowers min to 52. An id
						// that is not a number is kept but leaves both bounds alone.
						try {
							iId = Integer.parseInt(nId);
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
						gamebean.setHeadImgUrl(property[2]);
						gamebean.setGameId(property[3]);
						gamebean.setGameName(property[4]);
						gamebean.setGameAuthor(property[5]);
						gamebean.setGameFree(property[6]);
						gamebean.setGameCostType(property[7]);
						gamebean.setGameCostNum(property[8]);
						gamebean.setGameClass(property[9]);
						gamebean.setBelongArea(property[10]);
						// After onDestroy nulls beanList, parsing stops at the next valid record.
						if (beanList == null) {
							break;
						}
						parsed.add(gamebean);
					}
				}
				// Beans are gathered off-thread and appended in one step on the UI thread, so the
				// adapter never sees beanList change from the request thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (beanList != null) {
							beanList.addAll(parsed);
							if (baseAdapter != null) {
								baseAdapter.notifyDataSetChanged();
							}
						}
					}

				});
				sendMsg(22);
			} else {
				sendMsg(0);
			}
		}
	}

	/**
	 * Binds beanList rows to the appgame_entry layout, reusing recycled row views through
	 * ViewHolder tags.
	 */
	class softwAdaper extends BaseAdapter {

		public softwAdaper(Context c) {
			mInflater = LayoutInflater.from(c);
			mDefaultIcon = BitmapFactory.decodeResource(c.getResources(),
					R.drawable.soft_default);
		}

		@Override
		public int getCount() {
			return beanList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the bean; the click handler reads beanList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private LayoutInflater mInflater;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.appgame_entry, null);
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
				holder.itemTime = (TextView) convertView
						.findViewById(R.id.atAreaName);
				convertView.setTag(holder); // 为view设置标签
			} else {
				holder = (ViewHolder) convertView.getTag(); // 取出holder
			}
			Productsgamebeans appandgame = (Productsgamebeans) beanList.get(position);
			holder.itemGamename.setText(appandgame.getGameName());
			holder.itemGameAuthor.setText(appandgame.getGameAuthor());
			// When the free field equals the "free" string resource, the row shows cost type and
			// amount, such as "type : 5"; otherwise it shows the free field itself.
			if (appandgame.getGameFree().equals(getString(R.string.free))) {
				holder.itemGameType.setText(appandgame.getGameCostType() + " : "
						+ appandgame.getGameCostNum());
			} else {
				holder.itemGameType.setText(appandgame.getGameFree());
			}
			holder.itemTime.setText(appandgame.getDownTime());

			String gameClass = appandgame.getGameClass();
			// Class "1" to "5" picks the matching star image; any other value, including null,
			// shows star0.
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

			if (appandgame.getBitmap() == null) {
				holder.itemGameImage.setImageBitmap(mDefaultIcon);
			} else {
				holder.itemGameImage.setImageBitmap(appandgame.getBitmap());
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView looks them up only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView itemGamename;
		TextView itemGameAuthor;
		TextView itemGameType;
		ImageView itemGameClassImage;
		ImageView itemGameImage;
		TextView itemTime;
	}

	/**
	 * 界面修改
	 */
	private void changeUI() {
		if (rui != null) {
			runOnUiThread(rui);
		}
	}

	@Override
	protected void onDestroy() {
		// Pending codes are dropped so none reaches the handler after the activity is gone.
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(0);
			handler.removeMessages(10);
			handler.removeMessages(22);
			handler.removeMessages(44);
			handler.removeMessages(406);
			handler.removeMessages(1000);
		}
		holder = null;
		rui = null;
		baseAdapter = null;
		// Nulling beanList stops parsing and the UI-thread append from adding rows later.
		beanList = null;
		holder = null;
		super.onDestroy();
	}
}
