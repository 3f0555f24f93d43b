/*
 * Shows a paged list of software categories fetched over HTTP, and opens a filtered listing when a
 * category is tapped. onCreate builds the list and its "more" footer, then posts message 1000. The
 * handler turns that into fetchData, which runs the request on a background thread and hands the
 * reply to parsetString on the UI thread. parsetString appends parsed rows to the inherited
 * beanList and sends a status code back to the handler, which updates the hint text and footer.
 * The footer click advances pageIndex for the next page, while refresh clears the list and starts
 * again at page 1.
 */
package com.pelnevio.privates.szm;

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

public class SZMToolsActivity extends NewBaseActivity {

	private String result = null;
	private ListView game_mean_list = null;
	private Bitmap mDefaultIcon;
	private File filedir = null;
	/**
	 * pageSize and pageIndex together decide whether a full page arrived: after page 2 a full list
	 * holds 2 * 10 = 20 items.
	 */
	private final short pageSize = 10;
	private short pageIndex = 1;
	/**
	 * Sent with every request and passed on to SortBycondition, so the list and the detail screen
	 * use the same area.
	 */
	private String areaCode = "XZZQ03";
	private String getConUrl="";


	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
		// baseContext is the parent activity, used below to inflate the footer and to build the
		// Intent for SortBycondition.
		baseContext = getParent();
		// The handler must exist before any sendMsg call, including the one at the end of
		// onCreate.
		createHandle();
		setContentView(R.layout.private_list_main);
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		nothingInfoTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// bTxtClick is only set by the network-anomaly case (44), so tapping the hint
				// retries only then; it is cleared so further taps do not start extra loads.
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
		getConUrl = getString(R.string.areasoftTypeUrl);
		game_mean_list = (ListView) findViewById(R.id.recomment_main_list);
		// The footer is added before setAdapter, as older ListView versions require footers to be
		// added first.
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(
				R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		imgFooter.setVisibility(View.GONE);
		game_mean_list.addFooterView(footerLayout, null, true);
		imgFooter.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Loads more only when the last page came back full. On page 1 with 10 items, 10
				// == 1 * 10 passes; with 7 items nothing happens. Loading stops at 80 items, i.e.
				// eight pages.
				if (beanList.size() == (pageIndex + 0) * pageSize) {
					if (beanList.size() >= 80) {
						return;
					}
					// Marks this load as paging, so error cases 44 and 55 leave the hint text
					// alone and keep the existing list visible.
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The size check skips taps on the footer row, whose position equals
				// beanList.size().
				if (beanList != null && beanList.size() > position) {
					SoftwareType bean = (SoftwareType) beanList.get(position);
					Intent intent = new Intent(baseContext, SortBycondition.class);
					Bundle bundle = new Bundle(); 
					// softType "3" is the same value fetchData sends for this screen.
					bundle.putString("softType","3"); 
					bundle.putString("areaCode",areaCode); 
					bundle.putString("classifyCode",bean.getTypeCode()); 
					bundle.putString("typeName",bean.getSoftwareTypeName()); 
					intent.putExtras(bundle);  	
					startActivity(intent);   

				}
			}
		});
		sendMsg(1000);
	}

	private void fetchData() {
		// The runnable is built once and reused. It reads pageIndex when it runs, so each new
		// thread requests the current page.
		if (runnable == null) {
			runnable = new Runnable() {
				public void run() {
					NewNetHttpPost contactNet = new NewNetHttpPost();    
					contactNet.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
					contactNet.addNameValuePair("areaCode", areaCode);
					contactNet.addNameValuePair("softType", "3");
					contactNet.addNameValuePair("pageIndex", ""+pageIndex);
					contactNet.addNameValuePair("pageSize", pageSize+""); 
					contactNet.setUrl(getConUrl);
					result = contactNet.doRequest(filedir,
							"/jwyzone/dataFiles/softdown", "dangleApp.data",true);
					// The reply is kept in the result field because parsetString tests that field.
					// It is also copied into a final local so the inner runnable can use it.
					final String res = result;
					// Parsing and list changes run on the UI thread because the adapter reads
					// beanList there.
					runOnUiThread(new Runnable() {
						public void run() {
							parsetString(res);
						}
					});
				}
			};
		}
		new Thread(runnable).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.refresh_menu, menu);
		    super.onCreateOptionsMenu(menu);
		    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mit) {
		int id=mit.getItemId();
		switch (id) {
		case R.id.menu_refresh:
			if (beanList!=null) {
				beanList.clear();
			}
			refresh();
			break;

		default:
			break;
		} 

		return true;
	}
	private void refresh() {
		if (beanList != null) {
			beanList.clear();
		}
		// The adapter is notified right after clearing so stale rows vanish. pageIndex returns to
		// 1 before the request, so the first page is fetched.
		changeUI();
        pageIndex = 1;
        nothingInfoTxt.setText(R.string.please_loading);
        nothingInfoTxt.setVisibility(View.VISIBLE);
		// The footer is made visible again because case 10 may have hidden it after a short page.
		footerLayout.setVisibility(View.VISIBLE);
		imgFooter.setVisibility(View.VISIBLE);
		loadFooter.setVisibility(View.GONE);
        sendMsg(1000);
	}

	private void changeUI() {
		if(rui != null)
			runOnUiThread(rui);
	}
	
	private Runnable rui = new Runnable() {
		public void run() {
			if (null != baseAdapter && null != game_mean_list) {
				baseAdapter.notifyDataSetChanged(); 
			}
		}
	};

	public void createHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				// The codes are: 0 no data, 1 header loading, 10 footer check, 22 rows parsed, 44
				// network anomaly, 55 connection error, and 1000 start fetch.
				switch (msg.what) {
				case 0:
					if (beanList != null && beanList.size() > 0) {
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setVisibility(View.GONE);
						}
					} else {
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.nothinginfo);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
					}
					if (imgFooter != null) {
						imgFooter.setVisibility(View.GONE);
					}
					if (loadFooter != null) {
						loadFooter.setVisibility(View.GONE);
					}
					break;
				case 1:
					loadingHead();
					break;
				case 10:
					// The footer stays only when the list fills every requested page. With
					// pageIndex 2, 15 items (fewer than 20) hides it, while 20 items keeps it.
					if (beanList != null && beanList.size() >= (pageIndex + 0) * pageSize) {
						break;
					}
					if (game_mean_list != null && footerLayout != null) {
						footerLayout.setVisibility(View.GONE);
					}
					break;
				case 22:
					if (beanList == null || beanList.size() == 0) {
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.nothinginfo);
						}
					} else {
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setVisibility(View.GONE);
						}
						changeUI();
						sendMsg(1);
					}
					if (imgFooter != null) {
						imgFooter.setVisibility(View.VISIBLE);
					}
					if (loadFooter != null) {
						loadFooter.setVisibility(View.GONE);
					}
					// Every outcome of a fetch (22, 44, 55) ends with message 10, so the footer is
					// re-checked after each page.
					sendMsg(10);
					break;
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
				case 55:
					if (!bImgFooterClick) {
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.connectError);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
					}
					sendMsg(10);
					break;
				case 1000:
					fetchData();
					break;
				}
			}
		};
	}

	private void parsetString(String str) {
		// A null or empty reply, or one equal to "0", sends code 0, which shows the nothing-info
		// text and hides both footer parts.
		if (result != null && !"".equals(str) && !result.equals("0")) {
			// "-11" maps to the connection error (55). "-22", "-33" and "-1" map to case 44, which
			// also enables tap-to-retry on the hint.
			if ("-11".equals(result.trim())) {
				sendMsg(55);
				return;
			} else if ("-22".equals(result.trim()) || "-33".equals(result.trim())
					|| result.equals("-1")) {
				sendMsg(44);
			} else {
				// Records are split on "<br>" and fields on "--g85w-wls--". A record needs at
				// least four fields: icon URL, type code, name and amount. For example,
				// "u--g85w-wls--A1--g85w-wls--Tools--g85w-wls--12" gives code A1, name Tools and
				// amount 12. Extra fields are ignored, and shorter records are skipped.
				String[] appgamebean = str.split("<br>");
				if (appgamebean != null) {
					for (int i = 0; i < appgamebean.length; i++) {
						String[] property = appgamebean[i].split("--g85w-wls--");
						if (property != null && property.length >= 4) {
							SoftwareType gamebean = new SoftwareType();
							gamebean.setHeadImgUrl(property[0]);
							gamebean.setTypeCode(property[1]);
							gamebean.setSoftwareTypeName(property[2]);
							gamebean.setSoftwareAmount(property[3]);
							if (beanList == null) {
								break;
							}
							beanList.add(gamebean);
						}
					}
					// Code 22 is sent even when no record parsed; case 22 then shows the
					// nothing-info text if the list is still empty.
					sendMsg(22);
				} else {
					sendMsg(0);
				}
			}
		} else {
			sendMsg(0);
		}
	}


	@Override
	public void onDestroy() {
		// Pending status messages are dropped before the fields they use are set to null below.
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(0);
			handler.removeMessages(10);
			handler.removeMessages(22);
			handler.removeMessages(44);
			handler.removeMessages(55);
		}
		mDefaultIcon=null;
		baseAdapter=null;
		game_mean_list=null;
		filedir=null;
		super.onDestroy();
	}

	/**
	 * Reads beanList directly, so rows added by parsetString appear once notifyDataSetChanged
	 * runs.
	 */
	class SoftwAdaper extends BaseAdapter {

		private LayoutInflater mInflater;

		public SoftwAdaper(Context c) {
			mInflater = LayoutInflater.from(c);
			// 初始化默认图片BitMap
			mDefaultIcon = BitmapFactory.decodeResource(c.getResources(),
					R.drawable.soft_default);
		}

		public int getCount() {
			return beanList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (beanList != null && beanList.size() > 0) {
				SoftwareType appandgame = (SoftwareType) beanList.get(position);
				// Child views are looked up once per new row view and kept in its tag. Recycled
				// convertViews reuse them through getTag.
				if (convertView == null) {
					view = mInflater.inflate(R.layout.private_software_menu, null);
					holderC = new ViewHolderC();
					holderC.softwareAmount=(TextView) view.findViewById(R.id.gameAmounttxt);
					holderC.softwareComeImage=(ImageView) view.findViewById(R.id.gameComeImage);
					holderC.softwareType=(TextView) view.findViewById(R.id.gameTypetxt);
					holderC.softwareFolderImage=(ImageView) view.findViewById(R.id.gameFolderImage);
					view.setTag(holderC);
				} else {
					view = convertView;
					holderC = (ViewHolderC) view.getTag();
				}
				holderC.softwareAmount.setText(appandgame.getSoftwareAmount());
				holderC.softwareType.setText(appandgame.getSoftwareTypeName());
				// Rows without their own bitmap fall back to the shared default icon.
				if (appandgame.getBitmap() == null) {
					holderC.softwareFolderImage.setImageBitmap(mDefaultIcon);
				} else {
					holderC.softwareFolderImage.setImageBitmap(appandgame
							.getBitmap());
				}
			}
			return view;
		}
	}
}
