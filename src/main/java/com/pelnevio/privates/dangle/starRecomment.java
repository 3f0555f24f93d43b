/*
 * Shows a paged list of recommended software for the area code passed in the launching Intent, and
 * opens a detail screen when a row is tapped. onCreate builds the list, footer and adapter, then
 * sends code 1000, which the handler turns into a fetchData call. fetchData posts paging
 * parameters on a background thread and hands the reply to parsetString on the UI thread.
 * parsetString either appends rows to the shared beanList or maps an error reply to a status code.
 * The handler's cases then update the hint text, the footer and the adapter.
 */
package com.pelnevio.privates.dangle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.activity.ViewHolderB;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.PSoftwareBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

public class starRecomment extends NewBaseActivity {
	private String result = "";// result字符串
	private String getConUrl = "";// 获取数据源的URL
	private ListView recomment_list_game = null;
	private int pageIndex = 1;
	private int pageSize = 10; // 每页条数
	private String areaCode = "";// 当前区域编码

	private Bitmap mDefaultIcon;
	private Bitmap startImage;

	/**
	 * Posted by changeUI so the adapter is redrawn on the UI thread; onDestroy nulls it, after
	 * which changeUI does nothing.
	 */
	private Runnable rui = new Runnable() {
		@Override
		public void run() {
			if (baseAdapter != null && recomment_list_game != null) {
				baseAdapter.notifyDataSetChanged();// 要刷新
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, so this call has to stay
		// above it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		baseContext = this.getParent();
		createHandle();
		setContentView(R.layout.private_list_main);

		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		nothingInfoTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vv) {
				// bTxtClick is set only by the network-error case 55, so tapping the hint retries
				// only after that error. Clearing the flag first stops repeated taps from starting
				// several fetches.
				if (bTxtClick) {
					bTxtClick = false;
					refresh();
				}
			}
		});

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				areaCode = bundle.getString("areaCode");
			}
		}
		mDefaultIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.soft_default);
		filesDir = getFilesDir();
		getConUrl = getString(R.string.areaRecommentUrl);

		recomment_list_game = (ListView) findViewById(R.id.recomment_main_list);
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(
				R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		imgFooter.setVisibility(View.GONE);
		recomment_list_game.addFooterView(footerLayout, null, true);
		// 底端点击处理
		imgFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Another page is requested only when the list already holds full pages and fewer
				// than 80 rows. With pageIndex 1 and 10 rows, 10 >= 10, so pageIndex becomes 2 and
				// a fetch starts. With 7 rows, code 0 is sent instead, and because bImgFooterClick
				// is set, the hint stays hidden.
				if (beanList.size() >= (pageIndex + 0) * pageSize
						&& beanList.size() < 80) {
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
		// 构建一个适配器
		baseAdapter = new SoftwAdaper(this);
		recomment_list_game.setAdapter(baseAdapter);
		recomment_list_game
				.setOnItemClickListener(new ListView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {
						if (beanList == null || beanList.size() <= position) {
							return;
						}
						PSoftwareBean appandgame = (PSoftwareBean) beanList
								.get(position);
						Intent intent = new Intent(starRecomment.this,
								DetailViewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("softId", appandgame.getSoftwareId());
						// The detail screen always receives this fixed area code, not the areaCode
						// this screen was opened with.
						bundle.putString("areaCode", "XZZQ02");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
		// Starting from an empty list matters because parsetString only appends to it.
		if (beanList != null) {
			beanList.clear();
		}
		sendMsg(1000);
	}

	private void fetchData() {
		// The request body is built inside run(), so reusing the cached runnable still sends the
		// current pageIndex, pageSize and areaCode.
		if (runnable == null) {
			runnable = new Runnable() {
				@Override
				public void run() {
					NewNetHttpPost contactNet = new NewNetHttpPost();
					contactNet.addNameValuePair(ConstCls.USERCODE,
							LoginBusiness.getUserCode());
					contactNet.addNameValuePair("areaCode", areaCode);
					contactNet.addNameValuePair("pageIndex", pageIndex + "");
					contactNet.addNameValuePair("pageSize", pageSize + "");
					contactNet.addNameValuePair("recommendType", "5");
					contactNet.addNameValuePair(ConstCls.MAXID, "0");
					contactNet.addNameValuePair(ConstCls.MINID, "0");
					contactNet.setUrl(getConUrl);
					result = contactNet.doRequest(filesDir,
							"/jwyzone/dataFiles/softdown",
							"dangleStarRecomment.data", true);// 获取结果
					// The reply is first stored in the result field on the worker thread and then
					// parsed on the UI thread, where the list and views may be changed.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mymenuInflater = getMenuInflater();
		mymenuInflater.inflate(R.menu.refresh_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mit) {
		int id = mit.getItemId();
		switch (id) {
		case R.id.menu_refresh:
			refresh();
			break;
		}

		return true;
	}

	private void changeUI() {
		if (rui != null) {
			runOnUiThread(rui);
		}
	}

	/**
	 * Resets paging and the id bounds to the first page before fetching. The cleared list is
	 * redrawn straight away so old rows vanish while the hint shows the loading text.
	 */
	private void refresh() {
		if (beanList != null) {
			beanList.clear();
		}
		changeUI();
		maxLsId = 0;
		minLsId = 0;
		pageIndex = 1;
		pageSize = 10;
		nothingInfoTxt.setText(R.string.please_loading);
		nothingInfoTxt.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.VISIBLE);
		fetchData();
	}

	@Override
	protected void createHandle() {
		handler = new Handler() {

			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 1000:
						fetchData();// 获取数据
						break;
					case 1:// 刷新头部
						loadingHead();
						break;
					// The no-records text is shown only for a first-page load. After a footer
					// click the hint is hidden instead, and either way the footer is removed.
					case 0:
						// 表示无相关软件记录
						if (nothingInfoTxt != null && !bImgFooterClick) {
							nothingInfoTxt.setVisibility(View.VISIBLE);
							nothingInfoTxt.setText(R.string.no_soft);
						} else {
							nothingInfoTxt.setVisibility(View.GONE);
						}
						if (footerLayout != null)
							footerLayout.setVisibility(View.GONE);
						break;
					// On success the hint is hidden and the list redrawn. The more button comes
					// back in place of the loading row, and case 10 then decides whether the
					// footer stays.
					case 22:
						// 表示数据获取成功
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setVisibility(View.GONE);
						}
						changeUI();
						sendMsg(1);
						if (imgFooter != null) {
							imgFooter.setVisibility(View.VISIBLE);
						}
						if (loadFooter != null) {
							loadFooter.setVisibility(View.GONE);
						}
						sendMsg(10);
						break;
					case 44:
						// 表示与后台链接异常
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.connectError);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
						sendMsg(10);
						break;
					case 55:
						// 表示网络存在异常
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.netAnomaliesA);
							nothingInfoTxt.setVisibility(View.VISIBLE);
							bTxtClick = true;
						}
						sendMsg(10);
						break;
					case 10:
						// 数据不足一页时隐藏底部"更多"
						if (beanList != null
								&& beanList.size() >= (pageIndex + 0) * pageSize) {
							break;
						}
						if (recomment_list_game != null && footerLayout != null) {
							footerLayout.setVisibility(View.GONE);
						}
						break;
					}
				}
			}
		};
	}

	private void parsetString(String str) {
		// Replies of null, empty or "0" mean no records, "-11" maps to code 44 and "-22", "-33" or
		// "-1" map to code 55. Any other reply is parsed as rows.
		if (str == null || str.equals("0") || "".equals(str)) {
			this.sendMsg(0);
		} else if ("-11".equals(str.trim())) {
			this.sendMsg(44);
		} else if ("-22".equals(str.trim()) || "-33".equals(str.trim())
				|| str.equals("-1")) {
			this.sendMsg(55);
		} else {
			String[] appgamebean = str.split("<br>");
			if (appgamebean != null) {
				for (int i = 0; i < appgamebean.length; i++) {
					// Each "<br>" record is split on the literal field separator. Records with
					// fewer than eight fields are skipped, and any extra fields are ignored.
					String[] property = appgamebean[i].split("--g85w-wls--");
					if (property != null && property.length >= 8) {

						PSoftwareBean gamebean = new PSoftwareBean();
						gamebean.setHeadImgUrl(property[0]);
						String nId = property[1];
						gamebean.setSoftwareId(nId);
						// Tracks the highest and lowest numeric software ids, and ids that fail to
						// parse are skipped. For ids 5, 3, 9, the first sets both bounds to 5,
						// then the minimum becomes 3 and the maximum 9.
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
						} catch (Exception ex) {
						}
						gamebean.setSoftwareName(property[2]);
						gamebean.setAuthor(property[3]);
						gamebean.setTypeFree(property[4]);
						gamebean.setGameCostType(property[5]);
						gamebean.setGameCostNum(property[6]);
						gamebean.setSoftwarelevel(property[7]);
						if (beanList != null) {
							beanList.add(gamebean);
						} else {
							break;
						}
					}
				}
				// Because rows are appended, success is reported whenever the list is non-empty.
				// That includes a later page that added nothing to rows loaded before.
				if (beanList != null && beanList.size() > 0) {
					this.sendMsg(22);
				} else {
					this.sendMsg(0);
				}
			} else {
				this.sendMsg(0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pending status messages are dropped so the handler does not touch views after the
		// activity is gone.
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(0);
			handler.removeMessages(10);
			handler.removeMessages(22);
			handler.removeMessages(44);
			handler.removeMessages(55);
			handler.removeMessages(10);
		}
		rui = null;
		this.beanList = null;
		holder = null;
		this.imgFooter = null;
		this.baseAdapter = null;
		mDefaultIcon = null;
		this.startImage = null;
		super.onDestroy();
	}

	class SoftwAdaper extends BaseAdapter {
		private LayoutInflater mInflater;

		/**
		 * Decodes the default icon again, replacing the bitmap onCreate stored in the same field.
		 */
		public SoftwAdaper(Context c) {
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
			// Returns the position itself; the row's bean is read from beanList in getView and in
			// the item click listener.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (beanList != null && beanList.size() > 0) {
				PSoftwareBean appandgame = (PSoftwareBean) beanList
						.get(position);
				// Rows are recycled through the view holder stored as the tag, so findViewById
				// runs only when a row is first inflated.
				if (convertView == null) {
					convertView = mInflater
							.inflate(R.layout.private_list_item, null);
					holder = new ViewHolderB();
					holder.softNameTxt = (TextView) convertView
							.findViewById(R.id.gamenametxt);
					holder.developerTxt = (TextView) convertView
							.findViewById(R.id.gameautotxt);
					holder.hintTxt = (TextView) convertView
							.findViewById(R.id.gametypetxt);
					holder.starImg = (ImageView) convertView
							.findViewById(R.id.gameclassImage);
					holder.headIcon = (ImageView) convertView
							.findViewById(R.id.gameimage);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolderB) convertView.getTag();
				}
				holder.softNameTxt.setText(appandgame.getSoftwareName());
				holder.developerTxt.setText(appandgame.getAuthor());
				// Free items show the free label; other items show the cost type and amount joined
				// with no separator.
				if (appandgame.getTypeFree().equals("Y")) {
					holder.hintTxt.setText(getString(R.string.free));
				} else {
					holder.hintTxt.setText(appandgame
							.getGameCostType()
							+ appandgame.getGameCostNum());
				}
				// Levels "0" to "5" each decode their own star bitmap on every bind. Any other
				// level leaves startImage as it was set for the last row drawn.
				String gameClass = appandgame.getSoftwarelevel();
				if (gameClass.equals("1"))
					startImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.star1);
				if (gameClass.equals("2"))
					startImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.star2);
				if (gameClass.equals("3"))
					startImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.star3);
				if (gameClass.equals("4"))
					startImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.star4);
				if (gameClass.equals("5"))
					startImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.star5);
				if (gameClass.equals("0"))
					startImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.star0);
				holder.starImg.setImageBitmap(startImage);
				// Rows with no bitmap on their bean show the default icon.
				if (appandgame.getBitmap() == null) {
					// 无图标时显示默认图标
					holder.headIcon.setImageBitmap(mDefaultIcon);
				} else {
					holder.headIcon.setImageBitmap(appandgame.getBitmap());
				}
				view = convertView;
			}
			return view;
		}
	}
}
