/*
 * Searches a remote software catalogue by name and shows the results as a paged list with star
 * ratings, prices and icons. The search button opens a popup of four category buttons; each one
 * stores the term and an area code, resets paging and starts FetchSms, while the list footer loads
 * further pages through handler code 1000 and loadRemnantItems. Both paths send the same POST
 * request and hand the reply to parsetString, which appends parsed records to gameList on the UI
 * thread and reports the outcome as handler codes. Code 22 refreshes the list and starts a
 * LoadThread that fetches missing icons on the shared pool and refreshes again. onDestroy drops
 * queued messages and nulls the list and the refresh runnable, and background work checks for
 * those nulls before touching the list.
 */
package com.pelnevio.zone.appdownload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseActivity;
import com.pelnevio.zone.activity.PublishMessage;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.Productsgamebeans;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RSearchViewActivity extends BaseActivity {
	/**
	 * Result list read by the adapter; parsetString only changes it through a runnable posted to
	 * the UI thread, and onDestroy sets it to null, which the background code checks.
	 */
	private ArrayList<Productsgamebeans> gameList = new ArrayList<Productsgamebeans>();
	private ViewHolder holder = null;
	private softwAdaper listAdapter = null;
	private FetchSms fetchTask = null;
	private File filedir = null;
	private String getConUrl = "";
	private String result = "";
	private ImageView publishImg = null;
	private ImageView returnImg = null;
	private ImageView searchbtn;

	private ListView game_list_manager = null;
	/**
	 * Page size is also the unit of the "full page" test: pageIndex 2 counts as full once gameList
	 * holds at least 2 * 10 = 20 entries.
	 */
	private final short pageSize = 10;
	private short pageIndex = 1;
	private EditText searchEdt = null;
	private PopupWindow mPopup;
	/**
	 * An empty area code means the request is sent with no areaCode parameter at all.
	 */
	private String areaCode = "";
	/**
	 * True while a new search is pending, so its first reply replaces the list instead of
	 * appending; parsetString and code 44 reset it.
	 */
	private boolean issearch = false;
	/**
	 * Copied from the text field when a popup button is pressed, so later pages keep using that
	 * term even if the field is edited.
	 */
	private String searchStr = "";
	private MyImageLoader loader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		createHandle();
		baseContext = this;
		setContentView(R.layout.game_search_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
		publishImg = (ImageView) findViewById(R.id.dophoto);
		publishImg.setVisibility(ImageView.VISIBLE);

		publishImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(baseContext,PublishMessage.class);
				startActivity(intent);
			}
		});
		returnImg = (ImageView) findViewById(R.id.img_return);
		returnImg.setVisibility(ImageView.VISIBLE);
		returnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		mDefaultIcon = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.soft_default);
		if (gameList != null) {
			gameList.clear();
		}

		searchbtn = (ImageView) findViewById(R.id.searchbtn);
		searchbtn.requestFocus();
		searchbtn.setOnClickListener(searchClickListener);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = layoutInflater.inflate(R.layout.selectgroup,
				(ViewGroup) findViewById(R.id.mz_selected_btn));
		// Popup width follows the stored screen width minus 10 when that value is positive, else a
		// fixed 300 wide; height is 60 either way.
		if (ConstCls.SRCWIDTH > 0) {
			mPopup = new PopupWindow(viewLayout, ConstCls.SRCWIDTH - 10, 60,
					true);
		} else {
			mPopup = new PopupWindow(viewLayout, 300, 60, true);
		}
		viewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopup.dismiss();
			}
		});
		Drawable win_bg = getResources().getDrawable(
				R.drawable.search_background);
		mPopup.setBackgroundDrawable(win_bg);
		mPopup.setOutsideTouchable(true);
		// Any touch on the popup hides the soft keyboard; a touch outside also dismisses it, and
		// returning false leaves normal touch handling in place.
		mPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPopup.dismiss();
				}
				hideSoft();
				return false;
			}
		});

		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);

		ImageView mzButton = (ImageView) viewLayout
				.findViewById(R.id.mz_selected_btn);
		mzButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gameList != null) {
					gameList.clear();
				}
				// The four popup buttons run the same steps and differ only in the area code; an
				// empty code here searches every area.
				areaCode = "";

				searchStr = searchEdt.getText().toString();
				// A blank term only shows a toast. Otherwise the id range goes back to 0 so
				// parsetString rebuilds the min and max ids from the new search's first page.
				if (!searchStr.trim().equals("")) {
					maxLsId = 0;
					minLsId = 0;
					issearch = true;
					if (footerLayout != null) {
						footerLayout.setVisibility(View.VISIBLE);
					}
					if (nothingInfoTxt != null) {
						nothingInfoTxt.setVisibility(View.VISIBLE);
					}
					// Every new search restarts at page 1.
					pageIndex = 1;
					fetchTask = new FetchSms();
					fetchTask.execute("");
				} else {
					Toast.makeText(baseContext,
							getString(R.string.searchIsempty), 200).show();
				}
				mPopup.dismiss();
			}
		});
		ImageView dlButton = (ImageView) viewLayout
				.findViewById(R.id.dl_selected_btn);
		dlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gameList != null) {
					gameList.clear();
				}
				// Same steps as the previous button, with this button's area code.
				areaCode = "XZZQ02";
				searchStr = searchEdt.getText().toString();
				if (!"".equals(searchStr.trim())) {
					maxLsId = 0;
					minLsId = 0;
					issearch = true;
					if (footerLayout != null) {
						footerLayout.setVisibility(View.VISIBLE);
					}
					nothingInfoTxt.setVisibility(View.VISIBLE);
					pageIndex = 1;
					fetchTask = new FetchSms();
					fetchTask.execute("");
				} else {
					Toast.makeText(baseContext,
							getString(R.string.searchIsempty), 200).show();
				}
				mPopup.dismiss();
			}
		});
		ImageView szmButton = (ImageView) viewLayout
				.findViewById(R.id.szm_selected_btn);
		szmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gameList != null) {
					gameList.clear();
				}
				areaCode = "XZZQ03";
				searchStr = searchEdt.getText().toString();
				if (!"".equals(searchStr.trim())) {
					maxLsId = 0;
					minLsId = 0;
					issearch = true;
					if (footerLayout != null) {
						footerLayout.setVisibility(View.VISIBLE);
					}
					nothingInfoTxt.setVisibility(View.VISIBLE);
					pageIndex = 1;
					fetchTask = new FetchSms();
					fetchTask.execute("");
				} else {
					Toast.makeText(baseContext,
							getString(R.string.searchIsempty), 200).show();
				}
				mPopup.dismiss();
			}
		});
		ImageView yyButton = (ImageView) viewLayout
				.findViewById(R.id.yy_selected_btn);
		yyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (gameList != null) {
					gameList.clear();
				}
				areaCode = "XZZQ04";
				searchStr = searchEdt.getText().toString();
				if (!"".toString().equals(searchStr.trim())) {
					maxLsId = 0;
					minLsId = 0;
					issearch = true;
					if (footerLayout != null) {
						footerLayout.setVisibility(View.VISIBLE);
					}
					nothingInfoTxt.setVisibility(View.VISIBLE);
					pageIndex = 1;
					fetchTask = new FetchSms();
					fetchTask.execute("");
				} else {
					Toast.makeText(baseContext,
							getString(R.string.searchIsempty), 200).show();
				}
				mPopup.dismiss();
			}
		});
		filedir = this.getFilesDir();
		searchEdt = (EditText) findViewById(R.id.searchtext);
		searchEdt.clearFocus();
		searchEdt.setSelected(false);
		getConUrl = this.getString(R.string.searchSoftUrl);
		game_list_manager = (ListView) findViewById(R.id.searchbyName_main_list);
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(
				R.layout.footer_more_layout, null);
		footerLayout.setVisibility(View.GONE);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		imgFooter.setVisibility(View.GONE);
		game_list_manager.addFooterView(footerLayout, null, true);
		imgFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Another page is requested only when the current page came back full and fewer
				// than 80 items are shown: with pageIndex 1 and 10 items it moves to page 2, while
				// 7 items, or 80 after eight full pages, go to code 44 instead.
				if (gameList.size() >= (pageIndex + 0) * pageSize
						&& gameList.size() < 80) {
					// Marks the fetch as footer-driven so the handler leaves the hint text alone
					// instead of showing loading or error messages.
					bImgFooterClick = true;
					pageIndex++;
					imgFooter.setVisibility(ImageView.GONE);
					loadFooter.setVisibility(TableRow.VISIBLE);
					sendMsg(1000);

				} else {
					bImgFooterClick = true;
					sendMsg(44);
				}
			}
		});
		listAdapter = new softwAdaper(this);
		game_list_manager.setAdapter(listAdapter);
		game_list_manager
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int id, long itemId) {
						// The second parameter is the row position; the bounds check keeps a tap
						// on the footer row, whose position equals the list size, from reading
						// past the list.
						if (gameList != null && id < gameList.size()
								&& gameList != null) {
							Productsgamebeans appandgame = gameList.get(id);
							Intent viewIntent = new Intent(RSearchViewActivity.this, AppandGameItemViewActivity.class);
							Bundle budle = new Bundle();
							budle.putString("softId", appandgame.getGameId());
							budle.putString("areaCode",
									appandgame.getBelongArea());
							viewIntent.putExtras(budle);
							startActivity(viewIntent);
						}
					}
				});
	}
	/**
	 * Shows the category popup under the button only when the field holds non-blank text; the
	 * search itself starts from a popup button.
	 */
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ("".equals(searchEdt.getText().toString().trim())) {
				Toast t = Toast
						.makeText(baseContext,getString(R.string.searchIsempty),200);
			t.show();
			} else {
				mPopup.showAsDropDown(v, 0, 0);
			}
		}
	};

	/**
	 * Fetches the next page on the shared thread pool, using the same request and parsing as
	 * FetchSms.
	 */
	private void loadRemnantItems() {
		if (runnable == null) {
			// Built once and reused, so it reads pageIndex, searchStr, areaCode and the id range
			// when it runs, not when it was created.
			runnable = new Runnable() {
				@Override
				public void run() {
					NewNetHttpPost contactNet = new NewNetHttpPost();
					contactNet.addNameValuePair(ConstCls.USERCODE,
							LoginBusiness.getUserCode());
					contactNet.addNameValuePair("softName", searchStr.trim());
					if (!"".equals(areaCode)) {
						contactNet.addNameValuePair("areaCode", areaCode);
					}

					contactNet.addNameValuePair("pageIndex",
							(new StringBuilder(String.valueOf(pageIndex)))
									.toString());
					// This literal matches the pageSize field, which the footer and handler use to
					// decide whether a full page arrived.
					contactNet.addNameValuePair("pageSize", "10");
					contactNet.addNameValuePair(ConstCls.MAXID,
							(new StringBuilder(String.valueOf(maxLsId)))
							.toString());
					contactNet.addNameValuePair(ConstCls.MINID,
							(new StringBuilder(String.valueOf(minLsId)))
							.toString());
					contactNet.setUrl(getConUrl);
					result = contactNet.doRequest(filedir,
							"/jwyzone/dataFiles/softdown", "search.data", true);
					parsetString(result);
				}
			};
		}
		DownConstantCls.THREADPOOL.execute(runnable);
	}

	private Bitmap mDefaultIcon = null;

	/**
	 * Loads one item's icon unless an earlier attempt failed; a failure sets the error flag to "1"
	 * so later passes skip it and the default icon stays.
	 */
	private void loadBitmap(Productsgamebeans game) {
		if (!game.getErr().equals("1")) {
			String urlStr = game.getGameUrl();
			try {
				Bitmap bitmap = loadBitmap(urlStr);
				game.setGameImage(bitmap);
			} catch (IOException e) {
				// mark the icon as failed so it is not fetched again
				game.setErr("1");
				return;
			}
		}
	}

	private Bitmap loadBitmap(String urlString) throws IOException {
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);
	}

	/**
	 * Runs on the shared pool and fills in icons missing from the results, then posts a list
	 * refresh to the UI thread.
	 */
	class LoadThread extends Thread {
		/**
		 * Iterates a copy taken when the thread object is built, so changes to gameList on the UI
		 * thread cannot disturb the loop; the beans themselves are shared, so icons set here show
		 * up in the adapter.
		 */
		private final ArrayList<Productsgamebeans> items = gameList == null ? null
				: new ArrayList<Productsgamebeans>(gameList);

		public void run() {
			boolean loaded = false;
			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					Productsgamebeans agHashMap = items.get(i);
					Object imgObj = agHashMap.getGameImage();
					if (imgObj == null) {
						Productsgamebeans productsgamebeans = (Productsgamebeans) agHashMap;
						loadBitmap(productsgamebeans);
						// Set whenever an icon was missing, even if loadBitmap skipped or failed
						// that item, so a refresh is posted in those cases too.
						loaded = true;
					}
				}
				// refreshRunnable is null after onDestroy, so a pass that ends late posts no
				// refresh.
				if (loaded && refreshRunnable != null) {
					runOnUiThread(refreshRunnable);
				}
			}
		}
	}

	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (listAdapter != null && game_list_manager != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Runs the first page of a new search; all UI updates come from the handler codes that
	 * parsetString sends, which is why the post-execute hooks are empty.
	 */
	private class FetchSms extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// Footer-driven loads keep the current hint; a new search shows the loading text.
			if (!bImgFooterClick) {
				nothingInfoTxt.setText(R.string.please_loading);
				nothingInfoTxt.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			NewNetHttpPost contactNet = new NewNetHttpPost();
			contactNet
					.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
			contactNet.addNameValuePair("softName", searchStr.trim());
			if (!"".equals(areaCode)) {
				contactNet.addNameValuePair("areaCode", areaCode);
			}

			contactNet.addNameValuePair("pageIndex",
					(new StringBuilder(String.valueOf(pageIndex))).toString());
			contactNet.addNameValuePair("pageSize", "10");
			contactNet.addNameValuePair(ConstCls.MAXID, (new StringBuilder(String.valueOf(maxLsId))).toString());
			contactNet.addNameValuePair(ConstCls.MINID, (new StringBuilder(String.valueOf(minLsId))).toString());
			contactNet.setUrl(getConUrl);
			result = contactNet.doRequest(filedir,
					"/jwyzone/dataFiles/softdown", "search.data", true);
			parsetString(result);
			// Parsing and signalling already happened in parsetString, so no result is passed on.
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
		}

		@Override
		protected void onCancelled() {
		}
	}

	@Override
	protected void createHandle() {
		// Turns the status codes from parsing and footer clicks into UI changes; codes 11, 22 and
		// 55 each end by sending code 10 so the footer visibility is recomputed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages are ignored if the thread running the handler has been interrupted.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 1:
						loading(null);
						break;
					case 10:
						// Shows the footer only when the last page was full: 20 items at pageIndex
						// 2 show it, while 15 hide it because no further page exists.
						if (gameList != null && gameList.size() >= (pageIndex + 0)
								* pageSize) {
							if (game_list_manager != null
									&& footerLayout != null) {
								footerLayout.setVisibility(View.VISIBLE);
							}
						} else {
							if (game_list_manager != null && footerLayout != null) {
								footerLayout.setVisibility(View.GONE);
							}
						}
						break;
					case 11:
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.netAnomalies);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
						sendMsg(10);
						break;
					case 22:
						// Successful parse: refresh the list, show "no software" only when it is
						// still empty, and put the footer back from its loading state to the
						// "more" button.
						changeUI();
						if (gameList == null || gameList.size() <= 0) {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setText(R.string.no_soft);
							}
							nothingInfoTxt.setVisibility(View.VISIBLE);
						} else {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setVisibility(View.GONE);
							}
						}

						if (imgFooter != null) {
							imgFooter.setVisibility(View.VISIBLE);
						}
						if (loadFooter != null) {
							loadFooter.setVisibility(View.GONE);
						}
						// Code 1 starts the icon loader for the new items; code 10 then sets
						// footer visibility.
						sendMsg(1);
						sendMsg(10);
						break;
					case 44:
						// Empty reply: a new search clears the previous results so stale items are
						// not shown under a search that found nothing.
						if (issearch) {
							if (gameList != null) {
								gameList.clear();
							}
							changeUI();
							issearch = false;
						}
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.no_soft);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
						// With no more data both footer parts are hidden, so the user cannot
						// request another page.
						if (imgFooter != null) {
							imgFooter.setVisibility(View.GONE);
						}
						if (loadFooter != null) {
							loadFooter.setVisibility(View.GONE);
						}
						break;
					case 55:
						// Connection error; as with other errors, footer-driven loads leave the
						// hint text unchanged.
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.connectError);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
						sendMsg(10);
						break;
					case 1000:
						// Sent by the footer after pageIndex has been increased.
						loadRemnantItems();
						break;
					default:
						break;
					}
				}
			}
		};
	}

	private void changeUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listAdapter != null && game_list_manager != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * The view argument is not used; each call starts a new icon-loading pass over a snapshot of
	 * the current list.
	 */
	private void loading(AbsListView view) {
		LoadThread downloadThread = new LoadThread();
		DownConstantCls.THREADPOOL.execute(downloadThread);
	}

	private Bitmap startImage = null;

	static class ViewHolder {
		TextView itemGamename;
		TextView itemGameAuthor;
		TextView itemGameType;
		ImageView itemGameClass;
		ImageView itemGameImage;
	}

	/**
	 * Interprets the reply: null, "0" or empty sends code 44; "-11" sends code 55; "-22", "-33" or
	 * "-1" send code 11; anything else is parsed as records and sends code 22.
	 */
	private void parsetString(String response) {
		// The checks use the result field while the split uses the parameter; both callers pass
		// result itself, so they hold the same text.
		if (result != null && !result.equals("0") && !"".equals(result)) {
			if ("-11".equals(result.trim())) {
				sendMsg(55);
			} else if ("-22".equals(result.trim()) || "-33".equals(result.trim())
					|| result.equals("-1")) {
				sendMsg(11);
			} else {
				// issearch is cleared below before the posted runnable may run on the UI thread,
				// so its value is captured here.
				final boolean clearFirst = issearch;
				final ArrayList<Productsgamebeans> parsed = new ArrayList<Productsgamebeans>();
				// Records are separated by "<br>" and fields by the "--g85w-wls--" marker, in the
				// order icon URL, id, name, author, free flag, cost type, cost amount, class and
				// area.
				String[] appgamebean = response.split("<br>");
				if (appgamebean != null) {
					for (int i = 0; i < appgamebean.length; i++) {
						String[] property = appgamebean[i]
								.split("--g85w-wls--");
						// Records with fewer than nine fields are skipped.
						if (property != null && property.length >= 9) {
							Productsgamebeans gamebean = new Productsgamebeans();
							gamebean.setGameUrl(property[0]);
							String nId=property[1];
							gamebean.setGameId(nId);
							// Tracks the lowest and highest numeric ids seen since the search
							// started, which are sent with later page requests. Ids 40, 35, 50
							// from a reset range give max 40 and min 40, then min 35, then max 50
							// with min still 35.
							try {
								int iId = Integer.parseInt(nId);
								if (iId > maxLsId) {
									maxLsId = iId;
									if (minLsId == 0){
										minLsId = maxLsId;
									}
								}
								if (iId < minLsId){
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
							gamebean.setBelongArea(property[8]);
							// gameList is null once the activity is destroyed, so parsing stops
							// adding records.
							if (gameList == null) {
								break;
							}
							parsed.add(gamebean);
						}
					}
					// The list is changed only on the UI thread, where the adapter reads it; a new
					// search clears it first, a later page appends.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (gameList != null) {
								if (clearFirst) {
									gameList.clear();
								}
								gameList.addAll(parsed);
							}
						}
					});
					sendMsg(22);
					if (issearch) {
						issearch = false;
					}
				}
			}
		} else {
			sendMsg(44);
		}
	}

	/**
	 * Removes queued handler messages, cancels the running search and nulls shared state, so
	 * background work that finishes later finds nulls and leaves the UI alone.
	 */
	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(11);
			handler.removeMessages(22);
			handler.removeMessages(33);
			handler.removeMessages(44);
			handler.removeMessages(55);
			handler.removeMessages(10);
			handler.removeMessages(1000);
		}
		refreshRunnable = null;
		if (fetchTask != null) {
			fetchTask.cancel(true);
		}
		fetchTask = null;
		listAdapter = null;
		gameList = null;
		holder = null;
		super.onDestroy();
	}

	/**
	 * List adapter that draws each result from gameList, reusing row views through ViewHolder.
	 */
	class softwAdaper extends BaseAdapter {
		private LayoutInflater mInflater;

		public softwAdaper(Context context) {
			this.mInflater = LayoutInflater.from(context);
			mDefaultIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.soft_default);
		}

		@Override
		public int getCount() {
			// The list is only nulled in onDestroy, after the adapter field has been cleared.
			return gameList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean; the item click handler reads gameList
			// directly.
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
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.private_list_item,
							null);
					holder = new ViewHolder();
					holder.itemGamename = (TextView) convertView
							.findViewById(R.id.gamenametxt);
					holder.itemGameAuthor = (TextView) convertView
							.findViewById(R.id.gameautotxt);
					holder.itemGameType = (TextView) convertView
							.findViewById(R.id.gametypetxt);
					holder.itemGameClass = (ImageView) convertView
							.findViewById(R.id.gameclassImage);
					holder.itemGameImage = (ImageView) convertView
							.findViewById(R.id.gameimage);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.itemGamename.setText(appandgame.getGameName());
				// The second text line shows the item's area, not the author field.
				holder.itemGameAuthor.setText(appandgame.getBelongArea());
				// Items flagged "Y" show the free label; others show cost type and amount joined
				// with no separator.
				if (appandgame.getGameFree().equals("Y")) {
					holder.itemGameType.setText(getString(R.string.free));
				} else {
					holder.itemGameType.setText(appandgame.getGameCostType()
							+ appandgame.getGameCostNum());
				}
				// Class "1" to "5" picks the matching star image; any other value, including null,
				// shows star0.
				String gameClass = appandgame.getGameClass();
				if ("1".equals(gameClass)) {
					startImage = BitmapFactory.decodeResource(
							getResources(), R.drawable.star1);
				} else if ("2".equals(gameClass)) {
					startImage = BitmapFactory.decodeResource(
							getResources(), R.drawable.star2);
				} else if ("3".equals(gameClass)) {
					startImage = BitmapFactory.decodeResource(
							getResources(), R.drawable.star3);
				} else if ("4".equals(gameClass)) {
					startImage = BitmapFactory.decodeResource(
							getResources(), R.drawable.star4);
				} else if ("5".equals(gameClass)) {
					startImage = BitmapFactory.decodeResource(
							getResources(), R.drawable.star5);
				} else {
					startImage = BitmapFactory.decodeResource(
							getResources(), R.drawable.star0);
				}
				holder.itemGameClass.setImageBitmap(startImage);
				// Until LoadThread has fetched the icon, or after a failed fetch, the row shows
				// the default icon.
				if (appandgame.getGameImage() == null) {
					holder.itemGameImage.setImageBitmap(mDefaultIcon);
				} else {
					holder.itemGameImage.setImageBitmap(appandgame
							.getGameImage());
				}
				return convertView;
			} else {
				// Only reached when the list is empty, in which case getCount is 0 and no row is
				// requested.
				return null;
			}
		}
	}

}
