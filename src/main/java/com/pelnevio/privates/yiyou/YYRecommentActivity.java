/*
 * Shows a paged list of recommended software for one area code, fetched over HTTP on a background
 * thread and drawn by an inner adapter. onCreate wires the views and sends code 1000, which the
 * handler maps to fetchData. fetchData's runnable posts the request and hands the response to
 * parsetString on the UI thread. parsetString splits the response into records, appends them to
 * the shared beanList, tracks the smallest and largest numeric ids sent with the next request, and
 * sends status codes that the handler turns into hint and footer visibility changes. Refresh, from
 * the menu or from the hint text after one kind of error, clears the list and ids and loads again.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevio.privates.dangle.DetailViewActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.activity.ViewHolderB;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.AreaSoftwarebeans;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

public class YYRecommentActivity extends NewBaseActivity {

	private Bitmap mDefaultIcon;
	private Bitmap startImage;
	/**
	 * Raw response of the last request; written on the worker thread and read by parsetString on
	 * the UI thread.
	 */
	private String result = "";
	private String getConUrl = "";
	private ListView recomment_list_game = null;
	private int pageIndex = 1;
	/**
	 * With pageIndex this sets the threshold in handler code 10: the footer stays only if beanList
	 * holds at least pageIndex*pageSize items, e.g. 1*20 = 20.
	 */
	private int pageSize = 20;
	private ImageView imgFooter;
	/**
	 * Sent with each request and passed to the detail screen.
	 */
	private String areaCode = "XZZQ04";
	/**
	 * Scratch bean shared by the item click, parsing and getView; parsing and getView set it back
	 * to null after use.
	 */
	private AreaSoftwarebeans gamebean = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getParent() returns the hosting activity when this screen runs as tab content, as in
		// YiyouTab.
		baseContext = getParent();
		// The handler must exist before the sendMsg call at the end of onCreate.
		createHandle();
		setContentView(R.layout.private_list_main);
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		nothingInfoTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// bTxtClick is set only by code 44, so tapping the hint retries once and then does
				// nothing until the next such error.
				if (bTxtClick) { refresh(); bTxtClick = false; 	}
			}
		});
		mDefaultIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.soft_default);
		filesDir=getFilesDir();
		getConUrl = getString(R.string.areaRecommentUrl);
		recomment_list_game = (ListView) this.findViewById(R.id.recomment_main_list);
		// The adapter reads beanList directly, so beanList must be non-null before the list first
		// asks for its count.
		baseAdapter = new SoftwAdaper(this);
		recomment_list_game.setAdapter(baseAdapter);
		recomment_list_game.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,View view, int position, long id) {
				// The size check ignores positions past the end of beanList, e.g. after refresh
				// has cleared it.
				if (beanList != null && beanList.size() > position) {
					gamebean = (AreaSoftwarebeans) beanList.get(position);
					Intent intent = new Intent(YYRecommentActivity.this,DetailViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("softId", gamebean.getGameId());
					bundle.putString("areaCode", areaCode);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		// Code 1000 makes the handler call fetchData, starting the first page load.
		sendMsg(1000);
	}
	
	// 从service中获取游戏列表
	private void fetchData(){
		// The runnable is built once and reused; it reads pageIndex, the id bounds and areaCode
		// when it runs, so each request carries their current values.
		if (runnable == null) {
			runnable = new Runnable() {
				@Override
				public void run() {
					NewNetHttpPost contactNet = new NewNetHttpPost();
					contactNet.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
					contactNet.addNameValuePair("areaCode", areaCode);
					contactNet.addNameValuePair("recommendType", "1");
					contactNet.addNameValuePair("pageIndex", pageIndex + "");
					contactNet.addNameValuePair("pageSize", pageSize + "");
					contactNet.addNameValuePair(ConstCls.MAXID,
							maxLsId + "");
					contactNet.addNameValuePair(ConstCls.MINID,
							minLsId + "");
					contactNet.setUrl(getConUrl);
					result = contactNet.doRequest(
							filesDir,"/jwyzone/dataFiles/softdown",
							"MostPraise.data", true);
					// Parsing moves to the UI thread because it changes beanList, which the
					// adapter reads.
					runOnUiThread(new Runnable() {
						public void run() {
							parsetString(result);
						}
					});
				}
			};
		}
		// Each call starts a fresh thread with the same runnable.
		new Thread(runnable).start();
	}
	
	// 初始化menu
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater menuInf = getMenuInflater();
			menuInf.inflate(R.menu.refresh_menu, menu);
			super.onCreateOptionsMenu(menu);
			return true;
		}

		// menu监听
		@Override
		public boolean onOptionsItemSelected(MenuItem mit) {
			int id = mit.getItemId();
			switch (id) {
			case R.id.menu_refresh:
				refresh();
				break;
			default:
				break;
			}
			return true;
		}
		
		/**
		 * Resets to the first page with zero id bounds so the next request starts over, shows the
		 * loading hint, restores the footer if it exists, and queues code 1000 to fetch again.
		 */
		private void refresh() {
			if (beanList != null) {	beanList.clear(); }
			changeUI();
			maxLsId = 0; minLsId = 0; pageIndex = 1;
			nothingInfoTxt.setText(R.string.please_loading);
			nothingInfoTxt.setVisibility(View.VISIBLE);
			if (footerLayout != null) {
				footerLayout.setVisibility(View.VISIBLE);
				imgFooter.setVisibility(View.VISIBLE);
				loadFooter.setVisibility(View.GONE);
			}
			sendMsg(1000);
		}
	
	/**
	 * Redraws the list from beanList; guarded because onDestroy nulls baseAdapter.
	 */
	private Runnable rui = new Runnable() {
		@Override
		public void run() {
			if (baseAdapter != null && recomment_list_game != null) {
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
	 * 创建handle
	 */
	@Override
	protected void createHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					// No usable data: shows the no-software hint only when the list is empty, and
					// hides both footer views.
					case 0:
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

					// Hides the footer when fewer items than full pages have arrived, e.g.
					// pageIndex 1 with 15 items is below 20, so no footer is offered.
					case 10:
						if (beanList != null
								&& beanList.size() >= (pageIndex + 0) * pageSize) {

						} else {
							if (recomment_list_game != null
									&& footerLayout != null) {
								footerLayout.setVisibility(View.GONE);
							}
						}
						break;

					// Data arrived: redraws the list, sends code 1 (handled by loadingHead), shows
					// the footer image, then code 10 decides whether the footer stays.
					case 22:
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
					// 获取数据异常
					case 44:
						// Shown only while bImgFooterClick is false; setting bTxtClick arms the
						// hint for one retry.
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.netAnomaliesA);
							nothingInfoTxt.setVisibility(View.VISIBLE);
							bTxtClick = true;
						}
						sendMsg(10);
						break;

					case 55:
						// 获取数据失败
						if (!bImgFooterClick	&& nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.connectError);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
						sendMsg(10);
						break;

					// fetch data
					case 1000:
						fetchData();
						break;
					default:
						break;
					}
				}
			}
		};
	}
	
	/**
	 * 解析data数据
	 * @param result2
	 */
	private void parsetString(String result2) {
		// Mapping: null, empty or "0" sends code 0; "-11" sends 55; "-22", "-33" or "-1" send 44.
		// Otherwise records are split on "<br>" and each on the field separator; records with at
		// least 8 fields give icon URL, id, name, author, free flag, cost type, cost amount and
		// class, and shorter records are skipped.
		if (result != null && !("").equals(result2) && !result.equals("0")) {
			if ("-11".equals(result.trim())) {
				sendMsg(55);
			} else if (("-22").equals(result.trim())
					|| ("-33").equals(result.trim())
					|| result.equals("-1")) {
				sendMsg(44);
			} else {
				String[] appgamebean = result2.split("<br>");
				if (appgamebean != null) {
					for (int i = 0; i < appgamebean.length; i++) {
						String[] property = appgamebean[i].split("--g85w-wls--");
						if (property!=null && property.length>=8) {
							gamebean = new AreaSoftwarebeans();
							gamebean.setHeadImgUrl(property[0]);
							String nId = property[1];
							gamebean.setGameId(nId);
							// The first id sets both bounds and later ids widen them; e.g. ids 7,
							// 12, 3 give max 12 and min 3. A non-numeric id leaves the bounds
							// alone, but the record is still kept.
							try {
								int iId = Integer.parseInt(nId);
								if (iId>maxLsId) {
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
							gamebean.setGameName(property[2]);
							gamebean.setGameAuthor(property[3]);
							gamebean.setGameFree(property[4]);
							gamebean.setGameCostType(property[5]);
							gamebean.setGameCostNum(property[6]);
							gamebean.setGameClass(property[7]);
							// If onDestroy has nulled beanList, parsing stops at this record.
							if (beanList != null) {
								beanList.add(gamebean);
								gamebean = null;
							} else break;
						}
					}
					// Code 22 goes out whenever the list is non-empty, even if this response added
					// nothing to items already there.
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

	@Override
	protected void onDestroy() {
		// Pending status messages are dropped so the handler does not touch views after teardown.
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(0);
			handler.removeMessages(10);
			handler.removeMessages(22);
			handler.removeMessages(44);
			handler.removeMessages(55);
		}
		// With beanList null, a late parse adds no records.
		beanList = null;
		holder = null;
		imgFooter = null;
		baseAdapter = null;
		mDefaultIcon = null;
		startImage = null;
		super.onDestroy();
	}
	
	/**
	 * Adapter over the activity's beanList; it uses the activity's holder, gamebean and startImage
	 * fields rather than its own.
	 */
	class SoftwAdaper extends BaseAdapter {

		private LayoutInflater mInflater;

		public SoftwAdaper(Context context) {
			mInflater = LayoutInflater.from(context);
			mDefaultIcon = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.soft_default);
		}

		@Override
		public int getCount() {
			// Requires beanList to be non-null.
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
			// Returns null instead of a row when the list is empty.
			if (beanList != null && beanList.size() > 0) {
				gamebean = (AreaSoftwarebeans) beanList.get(position);
				// Rows are recycled: new ones are inflated and get a holder as their tag, and
				// reused ones take the holder back from the tag.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.private_list_item,
							null);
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
				holder.softNameTxt.setText(gamebean.getGameName());
				holder.developerTxt.setText(gamebean.getGameAuthor());
				// Free items show the free label; others show the cost type followed by the
				// amount.
				if ("Y".equals(gamebean.getGameFree())) {
					holder.hintTxt.setText(getString(R.string.free));
				} else {
					holder.hintTxt.setText(gamebean.getGameCostType()
							+ gamebean.getGameCostNum());
				}
				// Classes "0" to "5" each pick a star image; any other value leaves startImage as
				// the last decoded image, so that earlier image is shown again.
				String gameClass = gamebean.getGameClass();
				if (gameClass.equals("1")) {
					startImage = BitmapFactory.decodeResource(
							YYRecommentActivity.this.getResources(),
							R.drawable.star1);
				}
				if (gameClass.equals("2")) {
					startImage = BitmapFactory.decodeResource(
							YYRecommentActivity.this.getResources(),
							R.drawable.star2);
				}
				if (gameClass.equals("3")) {
					startImage = BitmapFactory.decodeResource(
							YYRecommentActivity.this.getResources(),
							R.drawable.star3);
				}
				if (gameClass.equals("4")) {
					startImage = BitmapFactory.decodeResource(
							YYRecommentActivity.this.getResources(),
							R.drawable.star4);
				}
				if (gameClass.equals("5")) {
					startImage = BitmapFactory.decodeResource(
							YYRecommentActivity.this.getResources(),
							R.drawable.star5);
				}
				if (gameClass.equals("0")) {
					startImage = BitmapFactory.decodeResource(
							YYRecommentActivity.this.getResources(),
							R.drawable.star0);
				}
				holder.starImg.setImageBitmap(startImage);
				// Rows without a loaded bitmap show the default icon.
				if (gamebean.getBitmap() == null) {
					holder.headIcon.setImageBitmap(mDefaultIcon);
				} else {
					holder.headIcon.setImageBitmap(gamebean.getBitmap());
				}
				gamebean = null;
			} else return null;
			return convertView;
		}
	}

}
