/*
 * Shows a paged list of software entries for the area code passed in the launching Intent, fetched
 * from a server and opened in a detail screen on tap. Control runs through a Handler: message 1000
 * starts fetchData on a background thread, and its response comes back to the UI thread for
 * parsetString. The parser appends rows to beanList and posts status codes (0, 22, 44, 55) via
 * sendMsg; the handler built in createHandle turns these into hint text, footer visibility and
 * adapter refreshes. beanList, pageIndex and pageSize are shared by the footer click, the request,
 * the parser and the adapter.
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

/**
 * 最新上传
 */

public class LatestUpload extends NewBaseActivity{

	/**
	 * Icon for rows whose bean has no bitmap; the adapter constructor decodes it again and
	 * overwrites the value set in onCreate.
	 */
	private Bitmap mDefaultIcon;
	
	/**
	 * Star bitmap last decoded in getView, shared by all rows, so a level outside "0" to "5" keeps
	 * the image of the previously bound row.
	 */
	private Bitmap startImage;
	
	/**
	 * 返回结果
	 */
	private String result = "";
	
	/**
	 * 模块接口路径
	 */
	private String getConUrl = "";
	
	/**
	 * 最新上传列表
	 */
	private ListView recomment_list_game = null;
	

	/**
	 * 请求分页数目
	 */
	private int pageIndex = 1;
	
	/**
	 * 请求记录条数
	 */
	private int pageSize = 10;
	
	/**
	 * 地区编号
	 */
	private String areaCode = "";
	
	/**
	 * Builds the views, wires the clicks and starts the first page load through message 1000.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The parent activity is used as the inflater context for the footer.
		baseContext = getParent();
		// The handler is created before any sendMsg call, since every later step, including the
		// initial load, goes through it.
		createHandle();
		setContentView(R.layout.private_list_main);

		this.nothingInfoTxt = (TextView) this.findViewById(R.id.txt_hint);
		//点击重新加载
		nothingInfoTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bTxtClick is set only by the network-error case (55), so the hint reloads only
				// then; clearing it first stops repeated taps from starting several refreshes.
				if (bTxtClick) {
					bTxtClick = false;
					refresh();
				}
			}

		});
		
		mDefaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.soft_default);
		
		filesDir = getFilesDir();

		Intent intent = this.getIntent();
		if (intent != null) {

			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Without the extra this becomes null and is sent as-is in the request.
				areaCode = bundle.getString("areaCode");
			}
		} 


		this.getConUrl = getString(R.string.areaRecommentUrl);
		this.recomment_list_game = (ListView) this.findViewById(R.id.recomment_main_list);
		
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(
				R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		
		//默认隐藏添加更多按钮
		imgFooter.setVisibility(View.GONE);
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to show.
		recomment_list_game.addFooterView(footerLayout, null, true);
		imgFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Another page is requested only if every page so far came back full and fewer
				// than 80 rows are loaded. With pageIndex 1 and pageSize 10, 10 rows moves to page
				// 2, while 7 rows goes to the no-data branch.
				if (beanList.size() >= (0 + pageIndex) * pageSize
						&& beanList.size() < 80) {
					// Marks later results as coming from a "more" request, so empty or error
					// results keep the existing rows instead of replacing them with hint text.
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
		
		this.baseAdapter = new SoftwAdaper(this);
		this.recomment_list_game.setAdapter(this.baseAdapter);
		
		this.recomment_list_game.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The footer's position equals beanList.size(), so this check ignores taps on it.
				if (beanList != null && beanList.size() > arg2) {

					PSoftwareBean appandgame = (PSoftwareBean) beanList.get(arg2);
					
					Intent intent = new Intent(LatestUpload.this,DetailViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("softId", appandgame.getSoftwareId());
					bundle.putString("areaCode", "XZZQ02");
					intent.putExtras(bundle);
					startActivity(intent);

				}
			}

		});
		
		// Starts the first load from an empty list so parsed rows are not appended to stale ones.
		if (beanList != null) {
			beanList.clear();
		}
		sendMsg(1000);
	}
	
	/**
	 * 获取数据
	 */
	private void fetchData() {

		// The runnable is built once and reused, and it reads pageIndex and pageSize when it runs,
		// so each fetch sends the current page.
		if (runnable == null) {
			runnable = new Runnable() {

				@Override
				public void run() {

					NewNetHttpPost contactNet = new NewNetHttpPost();

					contactNet.addNameValuePair(ConstCls.USERCODE,
							LoginBusiness.getUserCode());

					contactNet.addNameValuePair("areaCode",
							areaCode);
					contactNet.addNameValuePair("pageIndex",
							pageIndex + "");
					contactNet.addNameValuePair("pageSize", pageSize
							+ "");

					contactNet.addNameValuePair(
							"recommendType", "2");

					// Both ids are sent as "0"; paging here goes by pageIndex only.
					contactNet.addNameValuePair(ConstCls.MAXID, "0");
					contactNet.addNameValuePair(ConstCls.MINID, "0");

					contactNet.setUrl(getConUrl);
					final String res = contactNet.doRequest(filesDir,
							"/jwyzone/dataFiles/softdown", "dangleLatest.data", true);
					// Parsing moves to the UI thread because it changes beanList, which the
					// adapter reads.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// result must be set before parsing, because parsetString checks it
							// for status codes while it splits str.
							result = res;
							parsetString(res);
						}
					});
				}
			};
		}

		new Thread(runnable).start();
	}
	
	/**
	 * 创建选项菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.refresh_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		  // Handle item selection
		int id = item.getItemId();
        switch (id) {
        // 刷新
        case R.id.menu_refresh:
          this.refresh();
          break;
    }
        
		return true;
	}
	
	/**
	 * 刷新数据
	 */
	private void refresh(){
		// Resets to page 1: clears the rows, redraws the empty list, resets the id range, shows
		// the loading hint and fetches directly rather than through message 1000.
		if (beanList != null) {
			beanList.clear();
		}
		changeUI();
		maxLsId = 0;
		minLsId = 0;
		pageIndex = 1;
		nothingInfoTxt.setText(R.string.please_loading);
		nothingInfoTxt.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.VISIBLE);
		fetchData();
	}
	
  /**
   * 创建handle
   */	
	protected void  createHandle()
	{ 
		// Each message code is one UI state; the codes come from the parser, the footer click and
		// the handler itself.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:

						// 没有数据

						if (footerLayout != null) {
							footerLayout.setVisibility(View.GONE);
						}
						// On a first load an empty result shows the "no software" text; after a
						// "more" click the hint is hidden and the loaded rows stay.
						if (nothingInfoTxt != null && !bImgFooterClick) {
							nothingInfoTxt.setVisibility(View.VISIBLE);
							nothingInfoTxt.setText(R.string.no_soft);
						} else {
							if (nothingInfoTxt != null && beanList != null
									&& beanList.size() >= 0) {
								nothingInfoTxt.setVisibility(View.GONE);
							}
						}

						break;
					case 1:
						loadingHead();
						break;
					case 10:

						// 数据不足一页时隐藏底部加载更多
						if (beanList == null
								|| beanList.size() < (0 + pageIndex)
										* pageSize) {
							if (recomment_list_game != null
									&& footerLayout != null) {
								footerLayout.setVisibility(View.GONE);
							}

						}

						break;
					// Order matters: hide the hint, redraw the rows, run loadingHead, show the
					// "more" button in place of the spinner, then let case 10 hide the whole
					// footer if the page was short.
					case 22:
						// 成功加载
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setVisibility(View.GONE);
						}
						changeUI();
						// 成功刷新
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

						// 非正常返回
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.connectError);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}

						sendMsg(10);
						break;

					case 55:

					{

						// Only this error arms bTxtClick, making the hint a retry button.
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.netAnomaliesA);
							nothingInfoTxt.setVisibility(View.VISIBLE);
							bTxtClick = true;
						}

						sendMsg(10);
					}
						break;
					case 1000:
						fetchData();
						break;

					}

				}
			}
		};
	}

	/**
	 * 在UI线程刷新列表
	 */
	private void changeUI() {

		// rui is nulled in onDestroy, so a late parse result redraws nothing.
		if (rui != null) {
			runOnUiThread(rui);
		}
	}
	
	/**
	 * 解析字符返回软件类数据
	 * 
	 * @param str
	 */
	private void parsetString(final String str) {

		// "0" or an empty body counts as no data, "-11" as an abnormal reply (44), and "-22",
		// "-33" or "-1" as a network error (55). "-1" is matched untrimmed, unlike the other
		// codes.
		if (result != null && !result.equals("0") && !"".equals(str)) {
			if ("-11".equals(result.trim())) {

				// 非正常返回
				sendMsg(44);

			} else if ("-22".equals(result.trim()) || "-33".equals(result.trim())
					|| result.equals("-1")) {
				// 网络异常
				sendMsg(55);

			} else {
				
				// Records are split on "<br>" and fields on the custom separator; a record with
				// fewer than 8 fields is skipped.
				String[] appgamebean = str.split("<br>");

				if (appgamebean != null) {
					for (int i = 0; i < appgamebean.length; i++) {

						String[] property = appgamebean[i].split("--g85w-wls--");

						if (property == null || !(property.length >= 8)) {
							continue;
						}

						PSoftwareBean gamebean = new PSoftwareBean();

						gamebean.setHeadImgUrl(property[0]);
						String nId =property[1];
						gamebean.setSoftwareId(nId);
						try {
							// Tracks the range of numeric ids. Ids 5, 9, 3 give max 5 and min 5,
							// then max 9, then min 3. Non-numeric ids are skipped silently.
							int iId =Integer.parseInt(nId);
							if(iId > maxLsId){
								maxLsId = iId;
								if(minLsId == 0){
									minLsId = maxLsId;
								}
							}
							if(iId <minLsId){
								minLsId = iId;
							}
						} catch (Exception e) {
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

							// beanList is null after onDestroy, so parsing stops.
							break;
						}

					}

					// 成功数据返回
					if (beanList != null && beanList.size() > 0) {

						sendMsg(22);
					} else {
						sendMsg(0);

					}

				} else {
					sendMsg(0);

				}
			}
		} else {
			sendMsg(0);

		}
	}
	
	/**
	 * 重新UI数据接口
	 */
	private Runnable rui = new Runnable() {
		public void run() {
			if (baseAdapter != null && recomment_list_game != null) {
				baseAdapter.notifyDataSetChanged();
			}

		}

	};
	
	
	@Override
	protected void onDestroy() {

		// Pending status messages are dropped before the fields they touch are nulled.
		if (handler != null) {

			handler.removeMessages(1);
			handler.removeMessages(0);
			handler.removeMessages(22);
			handler.removeMessages(44);
			handler.removeMessages(55);
			handler.removeMessages(10);

		}

		// 释放资源
		rui = null;

		beanList = null;

		holder = null;

		imgFooter = null;
		baseAdapter = null;

		mDefaultIcon = null;
		
		startImage = null;
		
		super.onDestroy();
	}
	
	/**
	 * Reads the activity's beanList directly, so it shows whatever the parser has appended after
	 * each notifyDataSetChanged.
	 */
	class SoftwAdaper extends BaseAdapter {
		public SoftwAdaper(Context context) {

			mInflater = LayoutInflater.from(context);

			mDefaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.soft_default);

		}

		public int getCount() {

			return beanList != null ? beanList.size() : 0;

		}

		public Object getItem(int position) {
			// Returns the position, not the bean; callers read beanList themselves.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			PSoftwareBean appandgame = null;

			if (beanList != null && beanList.size() > 0) {

				appandgame = (PSoftwareBean) beanList.get(position);

				if (convertView == null) {

					// Inflates once per recycled view and caches the child views in a tag; the
					// holder field is shared across rows.
					convertView = mInflater.inflate(R.layout.private_list_item, null);
					holder = new ViewHolderB();
					// 初始化整个item
					holder.softNameTxt = (TextView) convertView.findViewById(R.id.gamenametxt);
					holder.developerTxt = (TextView) convertView.findViewById(R.id.gameautotxt);

					holder.hintTxt = (TextView) convertView.findViewById(R.id.gametypetxt);
					holder.starImg = (ImageView) convertView.findViewById(R.id.gameclassImage);
					holder.headIcon = (ImageView) convertView.findViewById(R.id.gameimage);
					convertView.setTag(holder);

				} else {
					holder = (ViewHolderB) convertView.getTag();
				}
				holder.softNameTxt.setText(appandgame.getSoftwareName());
				holder.developerTxt.setText(appandgame.getAuthor());

				// "Y" shows the free label; anything else joins the cost type and cost number into
				// one string.
				if (appandgame.getTypeFree().equals("Y")) {
					holder.hintTxt.setText(getString(R.string.free));
				} else {
					holder.hintTxt.setText(appandgame.getGameCostType()+ appandgame.getGameCostNum());
				}

				String gameClass = appandgame.getSoftwarelevel();

				if (gameClass.equals("1")) {
					startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star1);

				}

				if (gameClass.equals("2")) {
					startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star2);

				}

				if (gameClass.equals("3")) {
					startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star3);

				}

				if (gameClass.equals("4")) {
					startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star4);

				}

				if (gameClass.equals("5")) {
					startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star5);

				}
				if (gameClass.equals("0")) {
					startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star0);

				}
				holder.starImg.setImageBitmap(startImage);
				
				// Rows without a downloaded bitmap show the default icon.
				if (appandgame.getBitmap() == null) {
					holder.headIcon.setImageBitmap(mDefaultIcon);
				} else {
					holder.headIcon.setImageBitmap(appandgame.getBitmap());
				}
			} else {
				return null;
			}
			return convertView;
		}

		private LayoutInflater mInflater;
	}
	

	
}
