/*
 * Shows up to 16 recommended apps in a grid for the area code passed in the starting intent, and
 * tapping one opens DetailViewActivity. initList posts the request on a new thread, and
 * parsetString turns the reply into PSoftwareBean rows in the shared beanList on the UI thread.
 * The result is signalled to the Handler built in createHandle, which toggles the hint text and
 * redraws the grid. Refresh, from the menu or from the hint after a network error, clears the list
 * and reloads through handler code 1000.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.activity.ViewHolderB;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.PSoftwareBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.util.ArrayList;

public class GridActivity extends NewBaseActivity {

	private String result, resUrl;

	private GridView grid = null;

	/**
	 * 20 rows are requested per page, but the adapter shows at most 16 of them.
	 */
	private int pageIndex = 1, pageSize = 20;
	
	private Bitmap mDefaultIcon;
	
	/**
	 * Read from the "areaCode" extra and sent with every request. It is null if the extras carry
	 * no such key.
	 */
	private String areaCode = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dangle_recomment_layout);

		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		nothingInfoTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bTxtClick) {
					bTxtClick = false;
					refresh();
				}				
			}
		});
		
		baseContext = getParent();
		
		resUrl = getString(R.string.areaRecommentUrl);
		
		createHandle();
		
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				areaCode = bundle.getString("areaCode");
			}
		}	
				
		// A fresh list is created here, so GridAdapter.getCount can call size() without a null
		// check.
		beanList = new ArrayList<>();
		
		grid = (GridView) findViewById(R.id.dangleGrid);

		baseAdapter = new GridAdapter(GridActivity.this);
		grid.setAdapter(baseAdapter);
		grid.setOnItemClickListener(new GridView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid has no header or footer, so the position is always below getCount and
				// within beanList.
				PSoftwareBean appandgame = (PSoftwareBean) beanList.get(position);

				Intent intent = new Intent(GridActivity.this,DetailViewActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putString("softId", appandgame.getSoftwareId());
				// The detail screen always receives "XZZQ02", whatever areaCode this grid was
				// opened with.
				bundle.putString("areaCode", "XZZQ02");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		initList();
	}

	private void initList() {

		// A new Runnable is built on each call, capturing the current pageIndex and areaCode when
		// it runs.
		runnable = new Runnable() {
			
			public void run() {
				NewNetHttpPost contactNet = new NewNetHttpPost();

				contactNet.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				contactNet.addNameValuePair("areaCode", areaCode);
				contactNet.addNameValuePair("pageIndex", "" + pageIndex);
				contactNet.addNameValuePair("pageSize", "" + pageSize);
				contactNet.addNameValuePair("recommendType", "1");
				// The max and min ids are sent as "0" whatever maxLsId and minLsId hold.
				contactNet.addNameValuePair(ConstCls.MAXID, "0");
				contactNet.addNameValuePair(ConstCls.MINID, "0");
				contactNet.setUrl(resUrl);

				// The reply is stored in the result field, which parsetString reads through
				// this.result.
				result = contactNet.doRequest(filesDir,
						"/jwyzone/dataFiles/softdown", "dangleGrid.data",true);

				runOnUiThread(new Runnable() {
					public void run() {
						parsetString(result);
					}
				});
			}
		};

		new Thread(runnable).start();
	}

	/**
	 * "0", null or empty means no data. "-11" maps to case 55, and "-22", "-33" and "-1" map to
	 * case 44. Any other text is split into rows.
	 */
	private void parsetString(String result) {
		
		if (this.result == null || this.result.equals("0") || "".equals(result)) {
			sendMsg(0);
			return;
		}
		if ("-11".equals(this.result.trim())) {
			sendMsg(55);
		} else if ("-22".equals(this.result.trim())) {
			sendMsg(44);
		} else if ("-33".equals(this.result.trim())) {
			sendMsg(44);
		} else if (this.result.equals("-1")) {
			sendMsg(44);
		} else {
			String[] appgamebean = result.split("<br>");
			if (appgamebean != null) {
				for (int i = 0; i < appgamebean.length; i++) {
					String[] property = appgamebean[i].split("--g85w-wls--");
					// Each row needs at least 8 fields separated by "--g85w-wls--", in the order
					// image URL, id, name, author, free type, cost type, cost number and level;
					// shorter rows are dropped.
					if (property != null && property.length >= 8) {
						PSoftwareBean gamebean = new PSoftwareBean();
						gamebean.setHeadImgUrl(property[0]);
						gamebean.setSoftwareId(property[1]);
						gamebean.setSoftwareName(property[2]);
						gamebean.setAuthor(property[3]);
						gamebean.setTypeFree(property[4]);
						gamebean.setGameCostType(property[5]);
						gamebean.setGameCostNum(property[6]);
						gamebean.setSoftwarelevel(property[7]);
						if (beanList == null) {
							break;
						}
						beanList.add(gamebean);
					}
				}				
				// Case 22 is sent only if at least one row exists, so a reply that parses to
				// nothing shows the "no software" hint.
				if (beanList != null && beanList.size() > 0) {
					sendMsg(22);
				} else {
					sendMsg(0);
				}
			} else {
				
				sendMsg(0);
			}

		}
		
	}
	@Override
	protected void createHandle() {
		
		// The handler's cases react to the status codes from parsetString, and case 1000 starts a
		// reload.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 1000:
						initList();
						break;
					// Hide the hint, redraw the grid, then run loadingHead through case 1.
					case 22:
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setVisibility(View.GONE);
							}
							if (baseAdapter != null) {
								baseAdapter.notifyDataSetChanged();
							}
							sendMsg(1);
						break;
					case 1:
						loadingHead();
						break;
					// The "no software" text shows only when the list is empty. Otherwise the hint
					// is just hidden.
					case 0:// 空数据
						if (beanList != null && beanList.size() > 0) {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setVisibility(View.GONE);
							}
						} else {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setText(R.string.no_soft);
								nothingInfoTxt.setVisibility(View.VISIBLE);
							}
						}
						break;
					case 55:
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.connectError);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}						
						break;
					// Only this error arms bTxtClick, making the hint a one-shot retry that calls
					// refresh.
					case 44:// 网络异常
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.netAnomaliesA);
							nothingInfoTxt.setVisibility(View.VISIBLE);
							bTxtClick = true;
						}						
						break;
					default:
						break;
					}
				}
			}
		};
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refresh_menu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int menuId = item.getItemId();
		switch (menuId) {
		case R.id.menu_refresh:
			refresh();
			break;
		default:
			break;
		}
		return true;
	}
	@Override
	protected void onDestroy() {
		{
			// Removes queued status codes before the adapter and grid are nulled.
			if (handler != null) {
				handler.removeMessages(1);
				handler.removeMessages(0);
				handler.removeMessages(22);
				handler.removeMessages(44);
				handler.removeMessages(55);
			}
			
			baseAdapter = null;
			grid = null;
			mDefaultIcon = null;
			
			super.onDestroy();
		}
	}
	
	/**
	 * Empties the list and redraws at once, so old icons vanish while the loading hint is shown.
	 */
	private void refresh() {
		
		if (beanList != null) {
			beanList.clear();
		}
		
		if (baseAdapter != null) {
			baseAdapter.notifyDataSetChanged();
		}

		pageIndex = 1;

		pageSize = 20;

		nothingInfoTxt.setText(R.string.please_loading);

		nothingInfoTxt.setVisibility(View.VISIBLE);
		
		maxLsId = 0;
		
		minLsId = 0;
		
		// The reload goes through handler code 1000, which calls initList.
		sendMsg(1000);
	}

	class GridAdapter extends BaseAdapter {
		// 定义Context
		private Context mContext;

		private LayoutInflater mInflater;
				
		// 构造函数
		public GridAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			mDefaultIcon = BitmapFactory.decodeResource(c.getResources(),
					R.drawable.soft_default);
		}

		public int getCount() {
			// Caps the grid at 16 cells even when more rows were parsed. For example, 20 rows show
			// 16 cells.
			if (beanList.size() > 16) {
				return 16;
			}
			return beanList.size();

		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.jwy_nightitem,
						null);
				holder = new ViewHolderB();
				holder.softNameTxt = (TextView) convertView
						.findViewById(R.id.ItemText);

				holder.headIcon = (ImageView) convertView
						.findViewById(R.id.ItemImage);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolderB) convertView.getTag();
			}

			PSoftwareBean nightEntityClass = (PSoftwareBean) beanList.get(position);
			
			holder.softNameTxt.setText(nightEntityClass.getSoftwareName());
			
			// A row without a loaded bitmap shows the default icon decoded in the constructor.
			if (nightEntityClass.getBitmap() == null) {
				
				holder.headIcon.setImageBitmap(mDefaultIcon);
			}else {
				holder.headIcon.setImageBitmap(nightEntityClass.getBitmap());
			}
					
			return convertView;
		}
	}
}
