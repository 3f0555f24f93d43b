/*
 * Shows a paged list of nearby users fetched from a server by location, with optional age and sex
 * filters, and lets the user send one of them a friend request or open a chat. Each network call
 * runs on a worker thread held in dealThread and hands its raw string reply to parseString.
 * parseString moves onto the main looper, turns the text into FriendMain entries in the shared
 * beanList, and signals the handler with a numeric code. The handler built in createHandle updates
 * the list, the hint text, the footer and the progress dialog, and it chains further codes: 44
 * leads to 1 and 10, and error codes lead to 222. When the intent carries no coordinates, code 66
 * polls FetchCurLocation until a fix arrives, and only then is the first page fetched.
 */
package com.pelnevio.zone.friend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.location.FetchCurLocation;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.datamodel.FriendMain;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.IOException;

public class AroundActivity extends NewBaseActivity {

	private ListView moodList;
	/**
	 * Set by every getView call, so it holds the holder of whichever row was bound last.
	 */
	private ViewHolder holder;
	private NewsAdapter newsAdapter;

	/**
	 * Decoded once in the NewsAdapter constructor and shown for any row whose FriendMain has no
	 * bitmap yet.
	 */
	private Bitmap mDefaultIcon;

	/**
	 * The "more" button inside the list footer. The scroll listener shows it only while another
	 * page may exist.
	 */
	private ImageView imgFooter;

	private String nearFriendUrl = "";
	/**
	 * The load-more rule allows another page only while beanList holds at least pageIndex *
	 * pageSize entries and fewer than pageSize * 8 = 80, so paging stops after eight pages. The
	 * requests themselves send the literal 10.
	 */
	private final short pageSize = 10;
	/**
	 * One-based page number. The search button resets it to 1 and the footer click increments it.
	 */
	private short pageIndex = 1;
	/**
	 * Sent only when exactly one sex box is checked. Tracing the two listeners, the state "boy
	 * only" is always reached with "1" (check boy from none, or uncheck girl from both), and "girl
	 * only" is always reached with "0".
	 */
	private String sexCondition = "";
	protected boolean boyCondition = false;
	protected boolean girlCondition = false;
	private CheckBox boyCheck = null;
	private CheckBox grilCheck = null;
	protected Button searchBtn = null;

	/**
	 * The user picked for the add-friend dialog. setHead sets it, the chat button also sets it,
	 * and the send button's worker thread reads it.
	 */
	private FriendMain fmBean = null;

	/**
	 * Inflated once in onCreate and reused as the content view of the add-friend dialog, so its
	 * text and image persist between showings.
	 */
	private View addFriendView = null;
	protected ImageView headImage = null;
	protected TextView niekNametxt = null;
	protected TextView reviewtxt = null;
	private Spinner ageselect_spinner = null;
	private Button send_friend_btn = null;
	private Button cancel_add_btn = null;
	/**
	 * Passed to showDialog. onCreateDialog builds a dialog only for this id.
	 */
	private final int AFRIEND_DIALOG_ID = 1440;
	private EditText testContentEdt = null;
	private LayoutInflater factory = null;
	private AlertDialog addDialog = null;
	/**
	 * Written from worker threads by the add-friend request and by getData.
	 */
	private String result = "";
	private String addfriendUrl = "";
	/**
	 * The age spinner's selected row id as text. "0" is also sent whenever it is empty.
	 */
	protected String ageSign = "0";
	/**
	 * True while a search is pending. The next parseString then clears beanList before adding
	 * results, and handler codes 0 and 222 reset it.
	 */
	protected boolean checkIsSearch = false;

	/**
	 * Created lazily on the first code 66 message and reused, so its getNums count persists across
	 * polls.
	 */
	private FetchCurLocation feTch = null;
	private Location loc = null;
	/**
	 * Coordinates as strings, taken from the intent extras or from a location fix. Both must be
	 * non-null before onCreate fetches directly.
	 */
	private String longitude = null;
	private String latitude = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this activity runs under a parent activity, views, dialogs and toasts are built
		// from the parent's context.
		baseContext = getParent() != null ? getParent() : this;
		// The handler must exist before any work starts, because parseString posts to it from
		// worker threads.
		createHandle();
		View contentView = LayoutInflater.from(baseContext).inflate(
				R.layout.acound_list_main, null);
		setContentView(contentView);
		nothingInfoTxt = (TextView) contentView.findViewById(R.id.txt_hint);
		// Starts from an empty shared list so results from an earlier instance are not shown.
		beanList.clear();

		ageselect_spinner = (Spinner) contentView
				.findViewById(R.id.ageselect_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(baseContext, R.array.age_lbs,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ageselect_spinner.setAdapter(adapter);
		ageselect_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// For an ArrayAdapter the item id equals the position, so the first age
						// entry gives "0", the second "1", and so on.
						ageSign = "" + id;
					}

					public void onNothingSelected(AdapterView<?> adapter) {
						adapter.setVisibility(adapter.getId());
					}
				});
		filesDir = this.getFilesDir();
		nearFriendUrl = getString(R.string.nearFriendUrl);
		addfriendUrl = getString(R.string.addFriendUrl);

		moodList = (ListView) contentView.findViewById(R.id.list_main);

		footerLayout = (LinearLayout) LayoutInflater.from(baseContext)
				.inflate(R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);

		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		// The footer is added before setAdapter below, which older ListView versions require for
		// footers to appear.
		moodList.addFooterView(footerLayout, null, true);
		imgFooter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Example: with pageIndex 1 and 10 entries, 10 >= 10 and 10 < 80, so page 2 is
				// requested. A first page of 7 entries leaves the click doing nothing.
				if (beanList.size() >= (pageIndex + 0) * pageSize
						&& beanList.size() < pageSize * 8) {
					bImgFooterClick = true;
					pageIndex++;
					// checkIsSearch is false here, so the new page is appended to the existing
					// entries rather than replacing them.
					loadRemnantItems();
					// The loading row replaces the button until code 44 swaps them back.
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
				}
			}
		});
		addListMore();
		newsAdapter = new NewsAdapter(AroundActivity.this);
		this.baseAdapter = newsAdapter;
		moodList.setAdapter(newsAdapter);

		searchBtn = (Button) contentView.findViewById(R.id.serach_something);
		searchBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// A search replaces the current list, because parseString clears beanList while
				// this flag is set.
				checkIsSearch = true;
				pageIndex = 1;
				if (nothingInfoTxt != null) {
					nothingInfoTxt.setVisibility(View.GONE);
				}
				if (footerLayout != null) {
					footerLayout.setVisibility(View.VISIBLE);
				}
				// Whenever this dialog stops, whether dismissed or cancelled, the current worker
				// thread is interrupted.
				progressDialog = new ProgressDialog(baseContext) {
					public void onStop() {
						if (dealThread != null) {
							dealThread.interrupt();
						}
						sendMsg(100);
					}
				};
				progressDialog.setIndeterminate(false);
				progressDialog.setMessage(getString(R.string.circleTip));
				progressDialog.setCancelable(true);
				progressDialog.show();
				// getData reads the filter fields when its thread runs, not when this click
				// happens.
				getData();
			}
		});
		moodList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {

			}
		});

		boyCheck = (CheckBox) contentView.findViewById(R.id.sexboy_check);
		boyCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (!boyCheck.isChecked()) {
					boyCondition = false;
					sexCondition = "0";
				} else {
					boyCondition = true;
					sexCondition = "1";
				}
			}
		});
		grilCheck = (CheckBox) contentView.findViewById(R.id.sexgirl_check);
		grilCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (!grilCheck.isChecked()) {
					girlCondition = false;
					sexCondition = "1";
				} else {
					girlCondition = true;
					sexCondition = "0";
				}
			}
		});
		factory = LayoutInflater.from(baseContext);
		addFriendView = factory.inflate(R.layout.addfriend_message, null);
		headImage = (ImageView) addFriendView.findViewById(R.id.img_head);
		niekNametxt = (TextView) addFriendView.findViewById(R.id.txt_nickname);
		reviewtxt = (TextView) addFriendView.findViewById(R.id.txt_union);
		testContentEdt = (EditText) addFriendView
				.findViewById(R.id.edit_message);
		send_friend_btn = (Button) addFriendView.findViewById(R.id.btn_okadd);
		send_friend_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// A missing target, or one with a blank user code, just closes the dialog without
				// sending anything.
				if (fmBean == null || fmBean.getUserCode().trim().equals("")) {
					addDialog.dismiss();
					return;
				}
				progressDialog = new ProgressDialog(baseContext);
				progressDialog.setIndeterminate(false);
				progressDialog.setMessage(getString(R.string.circleTip));
				progressDialog.setCancelable(true);
				progressDialog.show();
				runnable = new Runnable() {
					public void run() {
						// The request goes out only when a logged-in user with a non-blank ID
						// exists; otherwise the thread sends no message.
						if (LoginBusiness.getUser() != null
								&& !LoginBusiness.getUser().getUserID().trim()
										.equals("")) {
							NewNetHttpPost netPost = new NewNetHttpPost();
							netPost.addNameValuePair(ConstCls.USERCODE,
									LoginBusiness.getUserCode());
							netPost.addNameValuePair("targetId",
									fmBean.getUserCode());
							netPost.addNameValuePair("body", testContentEdt
									.getText().toString().trim());
							netPost.setUrl(addfriendUrl);
							result = netPost
									.doRequest(filesDir,
											"/jwyzone/dataFiles/personalCenter",
											"tmp.data", false);
							// The reply "1" leads to code 12 (success toast), and any other reply
							// leads to code 13 (failure toast).
							if (result.equals("1")) {
								sendMsg(12);
							} else {
								sendMsg(13);
							}
						}
					}
				};
				// The dialog is closed before the thread starts. The thread still reads fmBean and
				// the message text from the dialog's views.
				addDialog.dismiss();
				dealThread = new Thread(runnable);
				dealThread.start();
			}
		});
		cancel_add_btn = (Button) addFriendView.findViewById(R.id.btn_canceladd);
		cancel_add_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideSoft();
				addDialog.dismiss();
			}
		});

		// Coordinates passed in by the caller skip location lookup. Without both of them, code 66
		// starts polling for a fix.
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bud = intent.getExtras();
			if (bud != null) {
				longitude = bud.getString("longitude");
				latitude = bud.getString("latitude");
			}
		}
		if(longitude != null && latitude != null)
			getData();
		else
			sendMsg(66);
	}

	/**
	 * Fills the add-friend dialog from the beanList entry at id: the nickname view gets the user
	 * code, and the head gets the cached bitmap or a placeholder. An id outside the list leaves
	 * fmBean and the views unchanged.
	 */
	protected void setHead(int id) {
		if (beanList != null && beanList.size() > id) {
			fmBean = (FriendMain) beanList.get(id);
			if(fmBean != null && !fmBean.getUserCode().equals("")) {
				niekNametxt.setText(fmBean.getUserCode());
			}
			if (fmBean != null && fmBean.getBitmap() != null) {
				headImage.setImageBitmap(fmBean.getBitmap());
			} else {
				headImage.setImageResource(R.drawable.hintinfo);
			}
		}
	}

	/**
	 * Fetches a page of nearby users on a new worker thread, using the current coordinates, age,
	 * sex and pageIndex, and passes the raw reply to parseString.
	 */
	private void getData() {
		runnable = new Runnable() {
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(nearFriendUrl);
				netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				netPost.addNameValuePair("longitude", longitude);
				netPost.addNameValuePair("latitude", latitude);
				// An empty age sign is sent as "0", so ageCondition is always present in the
				// request.
				if(!ageSign.equals("")) {
					netPost.addNameValuePair("ageCondition", ageSign);
				} else {
					netPost.addNameValuePair("ageCondition", "0");
				}
				// the sex filter is only sent when exactly one box is checked
				if ((boyCondition && girlCondition) || (!boyCondition && !girlCondition)) {
				} else {
					netPost.addNameValuePair("sexCondition", sexCondition);
				}
				// pageIndex is read when the thread runs. A search sends 1 here; a first load
				// sends whatever pageIndex holds.
				netPost.addNameValuePair("pageIndex", "" + pageIndex);
				netPost.addNameValuePair("pageSize", "" + 10);
				result = netPost.doRequest(filesDir,
						"/jwyzone/dataFiles/personalCenter", "aroundPerson.data", true);
				parseString(result);
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	private void addListMore() {
		moodList.setOnScrollListener(new OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					if (beanList.size() >= (pageIndex + 0) * pageSize
							&& beanList.size() < pageSize * 8)
						imgFooter.setVisibility(View.VISIBLE);
					else
						imgFooter.setVisibility(View.GONE);
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		moodList.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * Requests the next page for the footer button. Unlike getData, it also sends targetId and the
	 * ID range that parseString has tracked so far.
	 */
	private void loadRemnantItems() {
		runnable = new Runnable() {
			public void run() {
				String urlString = nearFriendUrl;
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(urlString);
				netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				netPost.addNameValuePair("targetId", LoginBusiness.getUserCode());
				if(!ageSign.equals("")) {
					netPost.addNameValuePair("ageCondition", ageSign);
				} else {
					netPost.addNameValuePair("ageCondition", "0");
				}
				// The same rule as in getData: sexCondition goes out only when exactly one of the
				// two flags is true.
				if (boyCondition != girlCondition) {
					netPost.addNameValuePair("sexCondition", sexCondition);
				}
				netPost.addNameValuePair("longitude", longitude);
				netPost.addNameValuePair("latitude", latitude);
				netPost.addNameValuePair("pageIndex", "" + pageIndex);
				netPost.addNameValuePair("pageSize", "" + 10);
				// maxLsId and minLsId are widened by parseString for every numeric user code it
				// reads.
				netPost.addNameValuePair(ConstCls.MAXID, "" + maxLsId);
				netPost.addNameValuePair(ConstCls.MINID, "" + minLsId);
				String result = netPost.doRequest(filesDir,
						"/jwyzone/dataFiles/personalCenter", "aroundPerson.data", true);
				parseString(result);
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	private void parseString(final String src) {
		// Called from a worker thread, it re-posts itself to the main looper, so beanList and the
		// views are changed only on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				public void run() {
					parseString(src);
				}
			});
			return;
		}
		// A pending search throws away the old entries before the reply is applied, even when the
		// reply is an error code.
		if(checkIsSearch && beanList != null){
			beanList.clear();
		}
		// The three error replies are forwarded as the same numbers. An empty reply or "0" leads
		// to code 0.
		if ("-11".equals(src)) {
			sendMsg(-11);
		} else if ("-22".equals(src)) {
			sendMsg(-22);
		} else if ("-33".equals(src)) {
			sendMsg(-33);
		} else if (!"".equals(src) && !"0".equals(src)) {
			// records are separated by "<br>", fields within a record by "--g85w-wls--"
			String[] friendArr = src.split("<br>");
			if (friendArr != null) {
				for (String str : friendArr) {
					String[] fa = str.split("--g85w-wls--");
					// Records with fewer than seven fields are skipped and extra fields are
					// ignored. Fields 0 to 6 map to user code, nickname, head image URL, address,
					// time, record count and friend type.
					if (fa != null && fa.length >= 7) {
						FriendMain bean = new FriendMain();
						int iId = 0;
						String nId = fa[0];
						bean.setUserCode(nId);
						// A non-numeric user code is still added to the list, but it does not
						// change maxLsId or minLsId.
						try {
							iId = Integer.parseInt(nId);
							if (iId > maxLsId)
								maxLsId = iId;
							if (iId < minLsId) 
								minLsId = iId;
						} catch (Exception e) {
						}
						bean.setNickname(fa[1]);
						bean.setHeadImgUrl(fa[2]);
						bean.setwAddress(fa[3]);
						bean.setFriendTime(fa[4]);
						bean.setRecordCount(fa[5]);
						bean.setFriendType(fa[6]);
						// beanList is null after onDestroy, so parsing stops adding entries.
						if (beanList == null)
							break;
						beanList.add(bean);
					}
				}
				// Code 44 is sent even when no record had enough fields, and the handler then
				// shows the empty hint.
				sendMsg(44);
			} else {
				sendMsg(0);
			}
		} else {
			sendMsg(0);
		}
	}

	/**
	 * Dropping these references makes any later reply see a null beanList, so the adapter reports
	 * 0 rows and parseString adds nothing. The filters go back to their defaults.
	 */
	protected void onDestroy() {
		moodList = null;
		newsAdapter = null;
		baseAdapter = null;
		holder = null;
		beanList = null;
		mDefaultIcon = null;
		imgFooter = null;
		baseContext = null;
		sexCondition = "";
		boyCondition = false;
		girlCondition = false;
		ageSign = "0";
		super.onDestroy();
	}

	@Override
	protected Bitmap loadBitmap(String urlString) throws IOException {
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);
	}

	@Override
	protected void loadBitmap(BaseModel baseBean) {
		FriendMain friendMain = (FriendMain) baseBean;
		String urlStr = friendMain.getHeadImgUrl();
		if (!friendMain.getErr().equals("1")) {
			try {
				if (urlStr != null && !"".equals(urlStr)) {
					Bitmap bitmap = loadBitmap(urlStr);
					friendMain.setBitmap(bitmap);
				} else {
					friendMain.setErr("1");
				}
			} catch (IOException e) {
				friendMain.setErr("1");
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog adDialog = null;
		switch (id) {
		case AFRIEND_DIALOG_ID:
			addDialog = new AlertDialog.Builder(baseContext).setIcon(
					R.drawable.ico_say).setTitle(R.string.addFriend).setView(
					addFriendView).create();
			adDialog = addDialog;
			break;
		}
		return adDialog;
	}
	
	@Override
	protected void createHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Messages are dropped when the thread handling them has been interrupted.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				switch (msg.what) {
				// Code 0 means no usable data: it closes the progress dialog, refreshes the list
				// once after a search, shows the empty hint when nothing is listed, and hides the
				// footer.
				case 0:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if(checkIsSearch){
						if(newsAdapter != null && moodList != null)
							newsAdapter.notifyDataSetChanged();
						checkIsSearch = false;
					}
					if (beanList == null || beanList.size() == 0) {
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setVisibility(View.VISIBLE);
							nothingInfoTxt.setText(R.string.nothinginfo);
						}
					} else {
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setVisibility(View.GONE);
						}
					}
					if (footerLayout != null) {
						footerLayout.setVisibility(View.GONE);
					}
					break;
				case 1:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					loadingHead();
					break;
				// Code 10 hides the footer once the list is shorter than a full set of pages.
				// Example: pageIndex 2 with 15 entries gives 15 < 20, so the footer goes.
				case 10:
					if (beanList == null || beanList.size() < (pageIndex + 0) * pageSize) {
						if (moodList != null && footerLayout != null) {
							footerLayout.setVisibility(View.GONE);
						}
					}
					break;
				// Connection error: it closes the dialog, hides the more button, shows a toast,
				// and finishes through code 222.
				case -11:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (!bImgFooterClick && nothingInfoImg != null) {
						nothingInfoImg.setVisibility(View.VISIBLE);
					}
					sendMsg(222);
					imgFooter.setVisibility(View.GONE);
					Toast.makeText(baseContext,
							getString(R.string.connectError), 200).show();
					break;
				// With a progress dialog the error appears as a toast. Without one, and outside a
				// footer load, it appears in the hint text.
				case -22:
					if (progressDialog != null) {
						progressDialog.dismiss();
						Toast.makeText(baseContext,
								getString(R.string.netAnomalies), 200).show();
					} else if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.netAnomalies);
						nothingInfoTxt.setVisibility(View.VISIBLE);
					}
					sendMsg(222);
					break;
				// This error is only reflected in the views when the list is empty, and it then
				// ends through code 222.
				case -33:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (beanList == null || beanList.size() == 0) {
						moodList.removeFooterView(imgFooter);
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.netAnomalies);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
					}
					sendMsg(222);
					break;
				case 12:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(baseContext,
							getString(R.string.sendSucess), 200).show();
					break;
				case 13:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(baseContext,
							getString(R.string.sendFailure), 200).show();
					break;
				case 14:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (newsAdapter != null)
						newsAdapter.notifyDataSetChanged();
					if (nothingInfoTxt != null) {
						nothingInfoTxt.setVisibility(View.VISIBLE);
						nothingInfoTxt.setText(R.string.nothinginfo);
						
					}
					break;
				// Code 44 follows a parsed reply. If progressDialog was ever created it uses the
				// "nothing" hint; otherwise it uses the "no friend found" hint. A non-empty list
				// triggers code 1.
				case 44:
					if (progressDialog != null) {
						progressDialog.dismiss();
						if (beanList == null || beanList.size() == 0) {
							if (!bImgFooterClick && nothingInfoTxt != null) {
								nothingInfoTxt.setText(R.string.nothinginfo);
								nothingInfoTxt.setVisibility(View.VISIBLE);
							}
						} else {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setVisibility(View.GONE);
							}
							if (newsAdapter != null)
								newsAdapter.notifyDataSetChanged();
							sendMsg(1);
						}
					} else {
						if (beanList == null || beanList.size() == 0) {
							if (!bImgFooterClick && nothingInfoTxt != null) {
								nothingInfoTxt.setText(R.string.no_search_friend);
								nothingInfoTxt.setVisibility(View.VISIBLE);
							}
							if(newsAdapter != null)
								newsAdapter.notifyDataSetChanged();
						} else {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setVisibility(View.GONE);
							}
							if (newsAdapter != null)
								newsAdapter.notifyDataSetChanged();
							sendMsg(1);
						}
					}
					// The more button and the loading row swap back here, and then code 10 decides
					// whether the whole footer stays.
					if (imgFooter != null)
						imgFooter.setVisibility(View.VISIBLE);
					if (loadFooter != null)
						loadFooter.setVisibility(View.GONE);
					sendMsg(10);
					break;
				// Ends an interrupted search by clearing the flag and redrawing the emptied list,
				// then applies the footer rule through code 10.
				case 222:
					if(checkIsSearch){
						checkIsSearch = false;
						if(newsAdapter != null)
							newsAdapter.notifyDataSetChanged();
					}
					sendMsg(10);
					break;
				// Each code 66 asks FetchCurLocation for a location. While none is found and
				// getNums() is below 4, it re-sends 66 and shows the locating hint. A fix stores
				// the coordinates and calls getData. Otherwise it shows the no-location hint and
				// stops.
				case 66:
					// poll the location until it is found or the attempts run out
					if(feTch == null)
						feTch = new FetchCurLocation(AroundActivity.this.getApplicationContext());
					loc = feTch.getLocation();
					if(loc == null && feTch.getNums() < 4){
						sendMsg(66);
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setVisibility(View.VISIBLE);
							nothingInfoTxt.setText(R.string.locationing);
						}
					} else if(loc != null){
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						latitude = loc.getLatitude() + "";
						longitude = loc.getLongitude() + "";
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setVisibility(View.VISIBLE);
							nothingInfoTxt.setText(R.string.please_loading);
						}
						getData();
					} else if(loc == null && feTch.getNums() >= 4){
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setVisibility(View.VISIBLE);
							nothingInfoTxt.setText(R.string.nolocation);
						}
					}
				}
			}
		};
	}

	/**
	 * A first press of Back calls returnHome and consumes the event. Repeats and other keys go to
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			returnHome();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds beanList entries to rows, rebuilding the nickname, button and head views on every
	 * bind.
	 */
	class NewsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public NewsAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(context);
			// Sets the activity's shared default head bitmap rather than a field of the adapter.
			mDefaultIcon = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.default_head);
		}

		public int getCount() {
			return beanList == null ? 0 : beanList.size();
		}

		/**
		 * Returns the position itself, not the bean, so click code reads beanList directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row and its holder when given one. The containers are emptied with
		 * removeAllViews before new children are added, so a recycled row never keeps the previous
		 * entry's views.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageView img;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.aroundfriend_item,
						null);
				holder = new ViewHolder();
				holder.lay_nickname = (LinearLayout) convertView
						.findViewById(R.id.txt_nickname);
				holder.txt_time = (TextView) convertView
						.findViewById(R.id.txt_time);
				holder.txt_address = (TextView) convertView
						.findViewById(R.id.txt_address);
				holder.img_pic = (ImageView) convertView
						.findViewById(R.id.img_pic);
				holder.img_head = (LinearLayout) convertView
						.findViewById(R.id.img_head);
				holder.lay_add = (LinearLayout) convertView
						.findViewById(R.id.txt_add_comment);
				holder.img_addfriend = (ImageView) convertView
						.findViewById(R.id.img_addfriend);
				holder.img_chat = (ImageView) convertView
						.findViewById(R.id.img_chat);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A local final copy that shadows the activity's fmBean field, so the click listeners
			// below capture this row's bean.
			final FriendMain fmBean = (FriendMain) beanList.get(position);
			holder.lay_nickname.removeAllViews();
			TextView txt_nickname = new TextView(baseContext);
			txt_nickname.setText(fmBean.getNickname());
			txt_nickname.setTextAppearance(baseContext,
					R.style.list_item_nickname);
			txt_nickname.setId(position);
			holder.lay_nickname.addView(txt_nickname,
					new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));

			holder.lay_add.removeAllViews();
			ImageView addfriendImg = new ImageView(baseContext);
			addfriendImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// the id is offset by one; the click handler subtracts it again
			addfriendImg.setId(position + 1);
			addfriendImg.setPadding(8, 4, 8, 4);
			addfriendImg.setBackgroundResource(R.drawable.img_btn_style);
			addfriendImg.setImageResource(R.drawable.addfriend);
			addfriendImg.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setHead(v.getId() - 1);
					showDialog(AFRIEND_DIALOG_ID);
				}
			});
			// The add button is shown only for entries whose friend type is "0".
			if(fmBean.getFriendType().equals("0")){
				addfriendImg.setVisibility(View.VISIBLE);
			} else {
				addfriendImg.setVisibility(View.GONE);
			}
			final ImageView chat = new ImageView(baseContext);
			chat.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			chat.setId(position);
			chat.setPadding(8, 4, 8, 4);
			chat.setBackgroundResource(R.drawable.img_btn_style);
			chat.setImageResource(R.drawable.chat);
			chat.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The view id equals the row position here, so this sets the activity field to
					// the same bean the local fmBean holds.
					AroundActivity.this.fmBean = (FriendMain) beanList.get(v.getId());
					Intent intent = new Intent(AroundActivity.this,
							ChatContentActivity.class);
					// Dropping the cached bitmap makes this row show mDefaultIcon the next time it
					// is bound.
					if (fmBean != null && fmBean.getBitmap() != null) {
						fmBean.setBitmap(null);
					}
					Bundle bund = new Bundle();
					bund.putString("headImgUrl", fmBean.getHeadImgUrl());
					bund.putString("nickName", fmBean.getNickname());
					bund.putString("address", fmBean.getwAddress());
					bund.putString("chatNum", fmBean.getRecordCount());
					bund.putString("userCode", fmBean.getUserCode());
					intent.putExtras(bund);
					startActivity(intent);
				}
			});
			holder.lay_add.addView(addfriendImg,
					new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			holder.lay_add.addView(chat, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			holder.txt_address.setText(fmBean.getwAddress());
			holder.txt_time.setText(fmBean.getFriendTime());

			img = new ImageView(baseContext);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setPadding(2, 2, 2, 2);
			img.setBackgroundResource(R.drawable.head_img_bg);
			img.setId(position);
			// A row whose head image has not loaded yet shows the default icon.
			if (fmBean.getBitmap() == null) {
				img.setImageBitmap(mDefaultIcon);
			} else {
				img.setImageBitmap(fmBean.getBitmap());
			}
			holder.img_head.removeAllViews();
			holder.img_head.addView(img, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			return convertView;
		}
	}

	/**
	 * Holds a row's views, found once when the row is inflated and stored as the row's tag.
	 */
	static class ViewHolder {
		LinearLayout lay_nickname;
		TextView txt_time;
		TextView txt_address;
		ImageView img_pic;
		LinearLayout img_head;
		LinearLayout lay_add;
		ImageView img_addfriend;
		ImageView img_chat;
	}
}
