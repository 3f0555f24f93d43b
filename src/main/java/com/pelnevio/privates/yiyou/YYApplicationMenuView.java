/*
 * Shows a paged list of software categories loaded over HTTP and opens a filtered list when a
 * category is tapped. onCreate builds the list, footer and adapter, then posts message 1000; the
 * handler made in createHandle answers it with fetchData, which posts the request on a new thread
 * and passes the raw reply to parsetString on the UI thread. parsetString appends SoftwareType
 * rows to the shared beanList and posts a status code (0, 22, 44 or 55), which the handler turns
 * into hint text, footer visibility and an adapter refresh. The footer button and refresh drive
 * paging by changing pageIndex before fetching again.
 */
package com.pelnevio.privates.yiyou;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.privates.dangle.SortBycondition;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.activity.ViewHolderC;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.SoftwareType;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;

/**
 * 应用菜单页
 */
public class YYApplicationMenuView extends NewBaseActivity {
	/**
	 * Raw reply from the last request, written on the fetch thread; parsing uses a final copy
	 * handed to the UI thread.
	 */
	private String result = null;
	private ListView game_mean_list = null;
	private File filedir = null;
	private ImageView imgFooter = null;
	private String getConUrl = "";
	/**
	 * The list counts as full when its size equals pageIndex * pageSize, so page 2 expects 20
	 * rows.
	 */
	private final short pageSize = 10;
	private short pageIndex = 1;
	/**
	 * Sent both as a request field and in the bundle for SortBycondition.
	 */
	private String areaCode="XZZQ04";
	/**
	 * Shown for any row whose SoftwareType has no bitmap of its own.
	 */
	private Bitmap mDefaultIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent activity supplies the context for inflating the footer and building intents;
		// the handler is made here, before the first sendMsg call at the end of onCreate.
		baseContext = getParent();
		createHandle();
		setContentView(R.layout.private_list_main);
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		nothingInfoTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bTxtClick is armed only by message 44, so tapping the hint retries once and then
				// disarms until the next error.
				if (bTxtClick) {
					refresh();
					bTxtClick = false;
				}
			}
		});

		mDefaultIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.soft_default);
		
		if (beanList != null) {
		beanList.clear();
		}
		filedir = getFilesDir();
		getConUrl =getString(R.string.areasoftTypeUrl);

		game_mean_list = (ListView) findViewById(R.id.recomment_main_list);

		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(
				R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		imgFooter.setVisibility(View.GONE);

		// Adding the footer before setAdapter keeps it usable on older platform versions that
		// reject addFooterView afterwards.
		game_mean_list.addFooterView(footerLayout, null, true);
		imgFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// More is loaded only when the last page came back full and fewer than 8 pages (80
				// rows) are loaded: with pageIndex 2 and 20 rows page 3 is requested, while 15
				// rows means the list has ended.
				if (beanList.size() == (pageIndex + 0) * pageSize
						&& beanList.size() < 8 * pageSize) {
					// Marks a paging fetch so that messages 44 and 55 leave the hint alone while
					// rows are already shown.
					bImgFooterClick = true;
					pageIndex++;
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
					sendMsg(1000);
				}
			}
		});
		baseAdapter = new SoftwAdaper(this);
		game_mean_list.setAdapter(baseAdapter);
		game_mean_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer's position equals beanList.size(), so the check makes footer taps
				// open nothing.
				if (beanList != null && beanList.size() > position) {
					SoftwareType bean = (SoftwareType) beanList.get(position);
					Intent intent = new Intent(baseContext,
							SortBycondition.class);
					Bundle bundle = new Bundle();
					bundle.putString("softType","1");
					bundle.putString("areaCode",areaCode);
					bundle.putString("classifyCode", bean.getTypeCode());
					bundle.putString("typeName", bean.getSoftwareTypeName());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		sendMsg(1000);
	}
	/**
	 * The Runnable is made once and reused, and each call starts a new thread; pageIndex is read
	 * when the thread runs, so it requests whatever page the field holds then.
	 */
	private void fetchData() {
		if (runnable == null) {
			runnable = new Runnable() {
				@Override
				public void run() {
				      NewNetHttpPost ori_bi = new NewNetHttpPost(); 
				      ori_bi.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				      ori_bi.addNameValuePair("areaCode",areaCode);
				      ori_bi.addNameValuePair("softType","1");
				      ori_bi.addNameValuePair("pageIndex", pageIndex + "");
				      ori_bi.addNameValuePair("pageSize", 10 + "");
				      ori_bi.setUrl(getConUrl);
				      result = ori_bi.doRequest(filedir,"/jwyzone/dataFiles/softdown" , "dangleApp.data", true);
				      final String data = result;
				      // Parsing runs on the UI thread because it adds to beanList, which the
				      // adapter reads while drawing.
				      runOnUiThread(new Runnable() {
				    	  @Override
				    	  public void run() {
				    		  parsetString(data);
				    	  }
				      });

				}
			};
		}
		new Thread(runnable).start();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refresh_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// The menu refresh restarts from page 1 through refresh(); every item returns true.
			case R.id.menu_refresh:
				if (beanList != null) {
					beanList.clear();
				}
				refresh();
				break;
		}
		return true;
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		if (beanList != null) {
			beanList.clear();
		}
		// The list is cleared first and the adapter notified so old rows vanish before page 1 is
		// requested again.
		changeUI();
		pageIndex = 1;
		nothingInfoTxt.setText(R.string.please_loading);
		nothingInfoTxt.setVisibility(View.VISIBLE);
		// Message 10 may have hidden the footer after a short page, so refresh shows it again with
		// the button up and the spinner hidden.
		footerLayout.setVisibility(View.VISIBLE);
		imgFooter.setVisibility(View.VISIBLE);
		loadFooter.setVisibility(View.GONE);
		sendMsg(1000);
	}
	/**
	 * Posted through changeUI so notifyDataSetChanged runs on the UI thread whatever thread asks
	 * for it.
	 */
	private Runnable rui = new Runnable() {
		@Override
		public void run() {
			if (baseAdapter != null && game_mean_list != null) {
				baseAdapter.notifyDataSetChanged();
			}
		}
	};
	private void changeUI() {
		if (rui != null) {
			runOnUiThread(rui);
		}
	}
	/**
	 * Reads the outer beanList directly; getItem returns the position rather than the bean, so the
	 * click listener fetches the bean itself.
	 */
	class SoftwAdaper extends BaseAdapter{
		 private LayoutInflater mInflater;
		 public SoftwAdaper(Context c){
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
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			SoftwareType appandgame;
			if(beanList!=null && beanList.size()>0){
				appandgame = (SoftwareType) beanList.get(position);
				// Recycled rows reuse the view holder stored in their tag instead of looking up
				// the child views again.
				if (convertView == null) {
					 convertView = mInflater.inflate(R.layout.private_software_menu,null);// 获得到对应的容器中一行,赋值成view
					 holderC = new ViewHolderC();
					 holderC.softwareAmount = (TextView) convertView.findViewById(R.id.gameAmounttxt);
					 holderC.softwareComeImage = (ImageView) convertView.findViewById(R.id.gameComeImage);
					 holderC.softwareType = (TextView) convertView.findViewById(R.id.gameTypetxt);
					 holderC.softwareFolderImage = (ImageView) convertView.findViewById(R.id.gameFolderImage);
					 convertView.setTag(holderC);
				} else {
					holderC = (ViewHolderC) convertView.getTag();
				}
				holderC.softwareAmount.setText(appandgame.getSoftwareAmount());
				holderC.softwareType.setText(appandgame.getSoftwareTypeName());
				// The icon is set on every call so a recycled row never keeps the previous row's
				// image.
				if(appandgame.getBitmap()== null){
					holderC.softwareFolderImage.setImageBitmap(mDefaultIcon);
				}else{
					holderC.softwareFolderImage.setImageBitmap(appandgame.getBitmap());
				}
				view = convertView;
			}
			return view;
		}
	}
	/**
	 * HANDL处理消息
	 */
	@Override
	public void createHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (Thread.currentThread().isInterrupted()) {
				} else {
					switch (msg.what) {
						// Empty or failed reply: the "nothing" hint shows only when no earlier
						// page exists, and both footer parts are hidden.
						case 0: //如果没有数据则显示
							if (beanList == null || beanList.size() <= 0) {
								if (nothingInfoTxt != null) {
									nothingInfoTxt.setVisibility(View.VISIBLE);
									nothingInfoTxt.setText(R.string.nothinginfo);
								}
							} else {
								if (nothingInfoTxt != null) {
									nothingInfoTxt.setVisibility(View.GONE);
								}
							}
							if (imgFooter != null) {
								imgFooter.setVisibility(View.GONE);
							}
							if (loadFooter != null) {
								loadFooter.setVisibility(View.GONE);
							}
							break;
						// Server error codes: the hint and its one-shot retry apply only to
						// first-page loads, then message 10 hides the footer if the list is short.
						case 44:
							if (!bImgFooterClick) {
								if (nothingInfoTxt != null) {
									nothingInfoTxt.setText(R.string.netAnomaliesA);
									nothingInfoTxt.setVisibility(View.VISIBLE);
									bTxtClick = true;
								}
							}
							sendMsg(10);
							break;
						// Success: hide the hint, refresh the adapter, show the more button, then
						// let message 10 hide the footer if this page was short.
						case 22:
							//根据数据源刷新页面
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setVisibility(View.GONE);
							}
							changeUI();
							sendMsg(1);// 加载动画
							if (imgFooter != null) {
								imgFooter.setVisibility(View.VISIBLE);
							}
							if (loadFooter != null) {
								loadFooter.setVisibility(View.GONE);
							}
							sendMsg(10);// 隐藏更多
							break;
						case 1000://从网络或则本地加载数据
							fetchData();
							break;
						case 1://加载动画效果
							loadingHead();
							break;
						// With pageIndex 3 and 25 rows, 25 < 30, so the whole footer is hidden
						// until refresh shows it again.
						case 10://如果当前数据不够正页数则隐藏更多按钮
							if (beanList == null
									|| beanList.size() < (pageIndex + 0)
											* pageSize) {
								if (game_mean_list == null || footerLayout == null) {
									break;
								}
								footerLayout.setVisibility(View.GONE);
							}
							break;
						// Connection failure; like 44 it changes the hint only when the fetch was
						// not a footer page load.
						case 55://如果连接服务器失败
							if (!bImgFooterClick) {
								if (nothingInfoTxt != null) {
									nothingInfoTxt.setText(R.string.connectError);
									nothingInfoTxt.setVisibility(View.VISIBLE);
								}
							}
							sendMsg(10);//隐藏更多
							break;
						default:
							break;
					}
				}
			}

		};

	}

	//解析服务器返回的结果字符串
	private void parsetString(String result) {
		// Reply codes: null, empty or "0" give message 0, "-11" gives 55, and "-22", "-33" or "-1"
		// give 44; only "-11", "-22" and "-33" are compared after trimming whitespace.
		if (result == null || result.equals("0") || result.equals("")) {
			sendMsg(0);
			return;
		} else if ("-11".equals(result.trim())) {
			sendMsg(55);
			return;
		} else if("-22".equals(result.trim()) || "-33".equals(result.trim()) || result.equals("-1")){
			sendMsg(44);
			return;
		} 
		// Records are split on "<br>" and fields on the other separator; a record with fewer than
		// 4 fields is skipped and extra fields are ignored, so
		// "u--g85w-wls--c1--g85w-wls--Games--g85w-wls--12" yields url u, code c1, name Games and
		// amount 12.
		String[] appgames = result.split("<br>");
		if (appgames != null) {
			for (int i = 0; i < appgames.length; i++) {
				String[] property = appgames[i].split("--g85w-wls--");
				if (property != null && property.length >= 4) {
					SoftwareType gamebean = new SoftwareType();
					gamebean.setHeadImgUrl(property[0]);
					gamebean.setTypeCode(property[1]);
					gamebean.setSoftwareTypeName(property[2]);
					gamebean.setSoftwareAmount(property[3]);
					// beanList is null after onDestroy, so a reply arriving late stops adding
					// rows.
					if (beanList == null) {
						break;
					}
					beanList.add(gamebean);
				}
			}
			// Sent even when no record had enough fields, so the footer logic in message 10 still
			// runs.
			sendMsg(22);
		} else {
			sendMsg(0);
		}

	}

	@Override
	protected void onDestroy() {
		// Pending status messages are dropped before the fields the handler reads are nulled
		// below.
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(0);
			handler.removeMessages(10);
			handler.removeMessages(11);
			handler.removeMessages(22);
			handler.removeMessages(44);
			handler.removeMessages(55);
		}	
		mDefaultIcon = null;
		beanList = null;
		holder = null;
		baseAdapter = null;
		super.onDestroy();
	}
}
