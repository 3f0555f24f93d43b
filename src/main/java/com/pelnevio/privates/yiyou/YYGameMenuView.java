/*
 * Shows a paged list of game categories for one area, fetched from a server. onCreate wires up the
 * list, the footer "more" button and the hint text, then sends message 1000, which the handler
 * answers by calling fetchData. fetchData runs the request on a new thread and passes the reply
 * back to parsetString on the UI thread. parsetString either appends SoftwareType rows to the
 * inherited beanList and sends 22, or maps the reply to the empty or error messages 11, 44 and 55.
 * pageIndex is shared by the footer click, refresh and the request, so it must be set before 1000
 * is sent.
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
 * 游戏 分类浏览
 */
public class YYGameMenuView extends NewBaseActivity {
	private String result = null;
	private ListView game_mean_list = null;
	private File filedir = null;
	/**
	 * fetchData sends this as the page size, and the footer checks treat a page that came back
	 * full as a sign that more rows may exist.
	 */
	private final short pageSize = 10;// 分页默认显示的数据条数(单页)
	private short pageIndex = 1;// 分页默认的索引
	/**
	 * Sent with every request, and passed on to SortBycondition when a row is tapped.
	 */
	private String areaCode = "XZZQ04";
	private String getConUrl = "";
	private SoftwAdaper softAdapter = null;
	private Bitmap mDefaultIcon;// 默认软件图标
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseContext = getParent();
		createHandle();
		setContentView(R.layout.private_list_main);
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		nothingInfoTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bTxtClick) {
					refresh();
					bTxtClick = false;
				}
			}
		});
		mDefaultIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.soft_default);
		// beanList is inherited, so rows left in it from earlier use are dropped before the first
		// fetch.
		if (beanList != null) {
			beanList.clear();
		}
		filedir = this.getFilesDir();
		getConUrl = this.getString(R.string.areasoftTypeUrl);
		game_mean_list = (ListView) findViewById(R.id.recomment_main_list);
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(
				R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		imgFooter.setVisibility(View.GONE);
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to show.
		game_mean_list.addFooterView(footerLayout, null, true);
		imgFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Another page is requested only when the last page came back full. For example,
				// 10 rows on page 1 equals 1*10, so page 2 is fetched, while 7 rows stops paging.
				// The 80-row cap limits the list to 8 pages.
				if (beanList.size() == (pageIndex + 0) * pageSize
						&& beanList.size() < 80) {
					bImgFooterClick = true;
					// pageIndex is raised before the fetch because the runnable reads it when it
					// runs, and the new rows are appended to the existing ones.
					pageIndex++;
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
					sendMsg(1000);
				}
			}
		});
		softAdapter = new SoftwAdaper(this);
		baseAdapter = softAdapter;
		game_mean_list.setAdapter(softAdapter);
		game_mean_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int index, long id) {

						// The footer sits at position beanList.size(), so this bounds check
						// ignores taps on it.
						if (beanList != null && beanList.size() > index) {
							SoftwareType bean = (SoftwareType) beanList.get(index);
							Intent intent = new Intent(baseContext,
									SortBycondition.class);
							Bundle bundle = new Bundle();
							bundle.putString("softType", "2");
							bundle.putString("areaCode", areaCode);
							bundle.putString("typeName", bean
									.getSoftwareTypeName());
							bundle.putString("classifyCode", bean.getTypeCode());
							intent.putExtras(bundle);
							YYGameMenuView.this.startActivity(intent);
						}
					}
				});
		sendMsg(1000);
	}
	private void fetchData() {
		// A single runnable is reused for every page, since it reads areaCode, pageIndex and
		// pageSize only when it runs.
		if (runnable == null) {
			runnable = new Runnable() {
				@Override
				public void run() {
					NewNetHttpPost contactNet = new NewNetHttpPost();
					contactNet.addNameValuePair(ConstCls.USERCODE,
							LoginBusiness.getUserCode());
					contactNet.addNameValuePair("areaCode", areaCode);
					contactNet.addNameValuePair("softType", "2");
					contactNet.addNameValuePair("pageIndex", pageIndex + "");
					contactNet.addNameValuePair("pageSize", pageSize + "");
					contactNet.setUrl(getConUrl);
					// The raw reply is stored in the result field, which parsetString also checks.
					result = contactNet.doRequest(filedir,
							"/jwyzone/dataFiles/softdown", "dangleApp.data",
							true);
					// Parsing is posted to the UI thread because it changes beanList, which the
					// adapter reads.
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
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.refresh_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		switch (id) {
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
	 * Empties the list and notifies the adapter so the old rows disappear, then restarts from page
	 * 1 with the loading hint shown.
	 */
	private void refresh() {
		if (beanList != null) {
			beanList.clear();
		}
		changeUI();
		pageIndex = 1;
		nothingInfoTxt.setText(R.string.please_loading);
		nothingInfoTxt.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.VISIBLE);
		imgFooter.setVisibility(View.VISIBLE);
		loadFooter.setVisibility(View.GONE);
		sendMsg(1000);
	}
	@Override
	public void createHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 1:
						if (progressDialog != null)
							progressDialog.dismiss();
						loadingHead();
						break;
					case 10:// 修改FOTTER
						// Hides the footer once a page comes back short. For example, pageIndex 2
						// with 15 rows is less than 20, so there is nothing more to load.
						if (beanList == null
								|| beanList.size() < (pageIndex + 0) * pageSize) {
							if (game_mean_list != null
									&& footerLayout != null) {
								footerLayout.setVisibility(View.GONE);
							}
						}
						break;
					case 11:// 没有数据,因为footerLayout是显示状态会覆盖显示，所以隐藏相关联的
						if (beanList != null && beanList.size() > 0) {
							if (nothingInfoTxt != null) {
								nothingInfoTxt
										.setVisibility(View.GONE);
							}
						} else {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setVisibility(View.VISIBLE);
								nothingInfoTxt
										.setText(R.string.nothinginfo);
							}
						}
						if (imgFooter != null)
							imgFooter.setVisibility(View.GONE);
						if (loadFooter != null)
							loadFooter.setVisibility(View.GONE);
						break;

					// A page was parsed: refresh the list, restore the "more" button, then let
					// case 10 decide whether the footer stays.
					case 22:
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setVisibility(View.GONE);
						}
						changeUI();
						sendMsg(1);
						if (imgFooter != null)
							imgFooter.setVisibility(View.VISIBLE);
						if (loadFooter != null)
							loadFooter.setVisibility(View.GONE);
						sendMsg(10);
						break;
					case 44:// 网络异常
						// The error text is shown only for a first load, not while paging.
						// bTxtClick lets a tap on the hint retry via refresh.
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setVisibility(View.VISIBLE);
							nothingInfoTxt
									.setText(R.string.netAnomaliesA);
							bTxtClick = true;
						}
						sendMsg(10);
						break;
					case 55:// 连接错误
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setVisibility(View.VISIBLE);
							nothingInfoTxt
									.setText(R.string.connectError);
						}
						sendMsg(10);
						break;
					// Every load, whether first, next page or refresh, goes through this message.
					case 1000:
						fetchData();
						break;
					}
				}
			}
		};
	}
	private Runnable updateUiRunnable = new Runnable() {
		public void run() {
			if (softAdapter != null && game_mean_list != null) {
				softAdapter.notifyDataSetChanged();
			}
		}
	};
	private void changeUI() {
		if (updateUiRunnable != null) {
			runOnUiThread(updateUiRunnable);
		}
	}
	private void parsetString(String data) {
		// The checks read the result field while the split uses data. fetchData passes result
		// itself, so both hold the same reply. A reply of "0" or an empty reply counts as no data.
		if (result == null || result.equals("0") || "".equals(data)) {
			sendMsg(11);
		} else {
			// "-11" maps to the connection-error message 55. "-22", "-33" and "-1" map to the
			// network-error message 44.
			if ("-11".equals(result.trim())) {
				sendMsg(55);
			} else if ("-22".equals(result.trim())
					|| "-33".equals(result.trim())
					|| result.equals("-1")) {
				sendMsg(44);
			} else {
				// Records are separated by "<br>" and fields by the fixed separator string. Each
				// record needs at least four fields in the order icon URL, type code, name and
				// amount. A record with only three fields is skipped.
				String[] appgamebean = data.split("<br>");
				if (appgamebean != null) {
					for (int i = 0; i < appgamebean.length; i++) {
						String[] property = appgamebean[i].split("--g85w-wls--");
						if (property != null && property.length >= 4) {
							SoftwareType gamebean = new SoftwareType();
							gamebean.setHeadImgUrl(property[0]);
							gamebean.setTypeCode(property[1]);
							gamebean.setSoftwareTypeName(property[2]);
							gamebean.setSoftwareAmount(property[3]);
							if (beanList != null) {
								beanList.add(gamebean);
							} else {
								break;
							}
						}
					}
					// Sent even when no record had enough fields, so the list is refreshed with
					// whatever beanList holds.
					sendMsg(22);
				} else {
					sendMsg(11);
				}

			}
		}
	}
	@Override
	public void onDestroy() {
		// Drops queued status messages before the fields they use are set to null.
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
		baseAdapter = null;
		game_mean_list = null;
		filedir = null;
		super.onDestroy();
	}
	/**
	 * Reads the outer beanList directly, so callers must call notifyDataSetChanged after changing
	 * it. getItem returns only the position.
	 */
	class SoftwAdaper extends BaseAdapter {
		private LayoutInflater mInflater;
		public SoftwAdaper(Context context) {
			this.mInflater = LayoutInflater.from(context);
			// Assigns the outer activity's mDefaultIcon field, replacing the bitmap decoded in
			// onCreate.
			mDefaultIcon = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.soft_default);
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
			if (beanList == null || beanList.size() <= 0) {
				return null;
			}
			SoftwareType appandgame = (SoftwareType) beanList.get(position);
			// New rows inflate the layout once and keep their views in a ViewHolderC tag. Recycled
			// rows reuse that tag, and holderC is reassigned on every call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.private_software_menu, null);
				holderC = new ViewHolderC();
				holderC.softwareAmount = (TextView) convertView
						.findViewById(R.id.gameAmounttxt);
				holderC.softwareComeImage = (ImageView) convertView
						.findViewById(R.id.gameComeImage);
				holderC.softwareType = (TextView) convertView
						.findViewById(R.id.gameTypetxt);
				holderC.softwareFolderImage = (ImageView) convertView
						.findViewById(R.id.gameFolderImage);
				convertView.setTag(holderC);
			} else {
				holderC = (ViewHolderC) convertView.getTag();
			}
			holderC.softwareAmount.setText(appandgame.getSoftwareAmount());
			holderC.softwareType.setText(appandgame.getSoftwareTypeName());
			// Rows without a loaded bitmap show the default icon.
			if (appandgame.getBitmap() == null) {
				holderC.softwareFolderImage.setImageBitmap(mDefaultIcon);
			} else {
				holderC.softwareFolderImage.setImageBitmap(appandgame
						.getBitmap());
			}
			return convertView;
		}
	}
}
