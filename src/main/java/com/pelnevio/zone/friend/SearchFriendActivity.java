/*
 * Searches for other users by nickname, age range, sex and optional nearby location, shows the
 * results in a paged list, and lets the user send a friend request with a message. onCreate wires
 * the filter popup, the list with its load-more footer and the add-friend dialog, and clicks send
 * integer message codes that the handler built in createHandle dispatches. getData posts the
 * filters on a background thread and hands the reply to parseString on the UI thread, which
 * appends FriendMain rows to the shared beanList and reports a status code. Paging state
 * (pageIndex, maxLsId, minLsId) and the isdisable busy flag are shared by these steps and reset by
 * refresh.
 */
package com.pelnevio.zone.friend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.location.MultiFetchLocation;
import com.pelnevio.zone.R;
import com.pelnevio.zone.ZoneMain2;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.datamodel.FriendMain;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.otherperson.NewOtherPersonCenter;
import com.pelnevio.zone.util.ConstCls;

import java.io.IOException;

/**
 * @description 搜索用户
 */
public class SearchFriendActivity extends NewBaseActivity {

	/**
	 * Overwritten by each getView call with the holder of the row being bound, so it is not tied
	 * to any one row.
	 */
	private ViewHolder holder;
	private ImageView imgFooter;
	private Bitmap mDefaultIcon;
	private PopupWindow mPopup;
	private ListView moodList;
	private NewsAdapter newsAdapter;

	/* 根据上下文，加载加载搜索到用户的URL地址 */
	private String searchFriendUrl = "";
	/* 每页提取的记录数 */
	private final short pageSize = 10;
	/* 当前提取的页数 */
	private short pageIndex = 1;

	/* 复选框，标记是否选择了男性用户 */
	protected boolean boyCondition = false;
	/* 复选框，标记是否选择了女性用户 */
	protected boolean girlCondition = false;

	private CheckBox boyCheck = null;
	private CheckBox grilCheck = null;
	private CheckBox locationCheck = null;

	/**
	 * Mirrors the nearby checkbox; getData sends coordinates only while this is true and both
	 * longitude and latitude are set.
	 */
	private boolean isLocation = false;
	protected Button searchBtn = null;

	/* 输入查询关键字的EditBox */
	private EditText searchContent = null;
	/**
	 * True from refresh until a result code (-11, -22, 0, 44, 406 or a location outcome)
	 * re-enables the search button; case 66 starts the pending search only while this is set.
	 */
	private boolean isdisable = false;

	private View addFriendView = null;
	protected ImageView headImage = null;
	protected TextView niekNametxt = null;
	protected TextView reviewtxt = null;

	
	private Spinner ageselect_spinner = null;
	private Button send_friend_btn = null;
	private Button cancel_add_btn = null;

	/**
	 * Id passed to showDialog from a row's add button and matched in onCreateDialog.
	 */
	private final int AFRIEND_DIALOG_ID = 1440;

	private EditText testContentEdt = null;

	private LayoutInflater factory = null;

	private AlertDialog addDialog = null;

	/**
	 * Raw reply of the last search, written on the worker thread and then read by parseString on
	 * the UI thread.
	 */
	private String result = "";

	/* 加好友的URL地址 */
	private String addfriendUrl = "";

	/**
	 * Spinner item id as a string, sent as the age parameter; because ArrayAdapter ids equal
	 * positions, picking the third entry gives "2".
	 */
	protected String ageSign = "0";

	/**
	 * Created once by message 66 and kept, so its attempt count carries over between location
	 * tries.
	 */
	private MultiFetchLocation feTch = null;

	private Location loc = null;
	private String longitude = null;
	private String latitude = null;
	private ImageView btn_pop = null;

	/**
	 * User code of the row whose add button was tapped last; while it is empty the send button
	 * only closes the dialog.
	 */
	private String targetId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dialogs, inflaters and toasts below use the parent activity's context rather than this
		// activity.
		baseContext = this.getParent();
		// The handler must exist before any sendMsg call, including the one at the end of
		// onCreate.
		createHandle();

		setContentView(R.layout.searchfriend_list_main);

		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);

		beanList.clear();
		LayoutInflater localLayoutInflater = LayoutInflater.from(baseContext);
		View inputservicenumber = localLayoutInflater.inflate(
				R.layout.friend_select_option, null);
		// 年龄选择框
		ageselect_spinner = (Spinner) inputservicenumber
				.findViewById(R.id.ageselect_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(baseContext, R.array.age_lbs,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ageselect_spinner.setAdapter(adapter);
		ageselect_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position,
		                    long id) {
							// ArrayAdapter reports each item's position as its id, so ageSign
							// becomes the zero-based index, for example "0" for the first entry.
							ageSign = id + "";
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						parent.setVisibility(parent.getId());
					}
				});
		  // 获取屏幕宽高
        WindowManager wmManager = getWindowManager(); 
        ConstCls.SRCWIDTH = wmManager.getDefaultDisplay().getWidth();
        ConstCls.SRCHEIGHT = wmManager.getDefaultDisplay().getHeight();
		// The popup spans the screen width less 20 pixels, 168 high on screens wider than 450
		// pixels and 130 otherwise; a 480-wide screen gives 460 by 168. A zero width falls back to
		// 280 by 120.
		if(ConstCls.SRCWIDTH > 0){
			if(ConstCls.SRCWIDTH > 450){
			mPopup = new PopupWindow(inputservicenumber, ConstCls.SRCWIDTH - 20, 168, true);}else{
				mPopup = new PopupWindow(inputservicenumber, ConstCls.SRCWIDTH - 20, 130, true);}
		}else{
		 mPopup = new PopupWindow(inputservicenumber, 280, 120, true);
		}
		btn_pop = (ImageView) findViewById(R.id.btn_pop);
		btn_pop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopup.showAsDropDown(v, 0, 0);
			}
		});
		Drawable win_bg = getResources().getDrawable(R.drawable.search_background);
		mPopup.setBackgroundDrawable(win_bg);
		mPopup.setOutsideTouchable(true);
		// Touches outside the popup close it, every touch also hides the keyboard, and returning
		// false lets the popup handle the event as usual.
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

		filesDir = getFilesDir();

		searchFriendUrl = getString(R.string.searchfriendUrl);

		addfriendUrl = getString(R.string.addFriendUrl);
		moodList = (ListView) findViewById(R.id.list_main);

		/** 新建布局作为ListView的尾部，用于加载更多 **/
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(
				R.layout.footer_more_layout, null);

		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);

		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);

		/** 将加载更多加入ListView的尾部 **/
		moodList.addFooterView(footerLayout, null, true);

		imgFooter.setVisibility(View.GONE);
		// 加载更多
		imgFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Another page is fetched only if the last page came back full and fewer than 80
				// rows are loaded, so at most eight pages of ten. With pageIndex 1 and 10 rows,
				// pageIndex becomes 2 and code 1000 runs getData; with 7 rows, code 0 hides the
				// footer instead.
				if (beanList.size() >= (pageIndex + 0) * pageSize
						&& beanList.size() < 80) {
					// Marks the request as load-more, so the status handlers leave the hint text
					// hidden and keep the rows already shown.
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

		newsAdapter = new NewsAdapter(SearchFriendActivity.this);
		baseAdapter = newsAdapter;
		moodList.setAdapter(newsAdapter);

		searchContent = (EditText) findViewById(R.id.serach_content_edt);
		searchBtn = (Button) findViewById(R.id.serach_friend);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Code 405 shows the loading hint before refresh clears the list and starts the
				// search.
				sendMsg(405);
				refresh();
			}
		});

		// 为每个LIST项增加事件
		moodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The size check also ignores taps on the footer, whose position is past the last
				// row; tapping one's own entry opens nothing.
				if (beanList != null && beanList.size() > position) {
					FriendMain tls = (FriendMain) beanList.get(position);
					if(LoginBusiness.getUserCode() != null && !LoginBusiness.getUserCode().equals(tls.getUserCode())){
					if (beanList != null) {
						String code = tls.getUserCode();
						Intent startIntent = new Intent(SearchFriendActivity.this,
								NewOtherPersonCenter.class);
						startIntent.putExtra("owner", code);
						startActivity(startIntent);
						}
					}
				}
			}
		});
		// 加载是否只搜索身边朋友
		locationCheck = (CheckBox) inputservicenumber
				.findViewById(R.id.near_check);
		locationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (locationCheck.isChecked() == false) {
					isLocation = false;
				} else {
					isLocation = true;
				}
			}
		});
		boyCheck = (CheckBox) inputservicenumber.findViewById(R.id.sexboy_check);
		boyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				boyCondition = boyCheck.isChecked();
			}
		});
		grilCheck = (CheckBox) inputservicenumber
				.findViewById(R.id.sexgirl_check);
		grilCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				girlCondition = grilCheck.isChecked();
			}
		});
	   // 实现加好友功能对话框
		factory = LayoutInflater.from(baseContext);
		addFriendView = factory.inflate(R.layout.addfriend_message, null);
		headImage = (ImageView) addFriendView.findViewById(R.id.img_head);
		niekNametxt = (TextView) addFriendView.findViewById(R.id.txt_nickname);
		reviewtxt = (TextView) addFriendView.findViewById(R.id.txt_union);
		testContentEdt = (EditText) addFriendView.findViewById(R.id.edit_message);
		send_friend_btn = (Button) addFriendView.findViewById(R.id.btn_okadd);
		send_friend_btn.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View view) {
				// With no target chosen, the dialog just closes and no request is sent.
				if(targetId != null && !"".equals(targetId)){
				
				progressDialog = new ProgressDialog(baseContext);
				progressDialog.setIndeterminate(false);
				progressDialog.setMessage(getString(R.string.reg_wait));
				progressDialog.setCancelable(true);
				progressDialog.show();
				runnable = new Runnable() {
					@Override
					public void run() {
						// The request is sent only for a logged-in user with a non-blank user ID;
						// the reply "1" maps to code 12 (success toast) and anything else to code
						// 13 (failure toast), and both close the progress dialog.
						if (LoginBusiness.getUser() != null
								&& !LoginBusiness.getUser().getUserID().trim()
										.equals("")) {
							NewNetHttpPost netPost = new NewNetHttpPost();
							netPost.addNameValuePair(ConstCls.USERCODE,
									LoginBusiness.getUserCode());
							netPost.addNameValuePair("targetId",
									targetId);
							netPost.addNameValuePair(
									"body",
									testContentEdt.getText()
											.toString().trim());
							netPost.setUrl(addfriendUrl);
							if (netPost.doRequest(filesDir,
									"/jwyzone/dataFiles/personalCenter",
									"tmp.data", false).equals("1")) {
								sendMsg(12);
							} else {
								sendMsg(13);
							}
						}
					}
				};
				addDialog.dismiss();
				dealThread = new Thread(runnable);
				dealThread.start();
				// getData builds a new search task only when runnable is null, so clearing it here
				// keeps this add-friend task from being rerun by the next search.
				runnable = null;// 搜索另建加载
			  }else{
				  addDialog.dismiss();
			  }
			}
		});
		cancel_add_btn = (Button) addFriendView.findViewById(R.id.btn_canceladd);
		cancel_add_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vs) {
				hideSoft();
				addDialog.dismiss();
			}
		});
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bud = intent.getExtras();
			if (bud != null) {
				longitude = bud.getString("longitude");
				latitude = bud.getString("latitude");
			}
		}
		// Without coordinates from the launching intent, code 66 starts fetching the device
		// location.
		if (longitude == null || latitude == null) {
			sendMsg(66);
		}
	}

	/**
	 * Fills the add-friend dialog header: the nickname only when the user code is non-empty, and
	 * the stored avatar or else the default head image.
	 */
	protected void setHead(FriendMain fmBean) {
        if (fmBean != null && !fmBean.getUserCode().equals("")) {
        	niekNametxt.setText(fmBean.getNickname());
        }
        if (fmBean != null && fmBean.getBitmap() != null) {
        	headImage.setImageBitmap(fmBean.getBitmap());
        } else {
        	headImage.setImageResource(R.drawable.default_head);
        }
    }

	/**
	 * Resets paging and the ID range, clears the list and shows the loading hint before fetching
	 * page 1; the search button stays disabled until a result code re-enables it.
	 */
	private void refresh() {
		if (beanList != null) {
			beanList.clear();
		}
		changeUI();
		isdisable = true;
		searchBtn.setEnabled(false);
		hideSoft();
		maxLsId = 0;
		minLsId = 0;
		pageIndex = 1;
		nothingInfoTxt.setText(R.string.please_loading);
		nothingInfoTxt.setVisibility(View.VISIBLE);

		footerLayout.setVisibility(View.VISIBLE);

		imgFooter.setVisibility(View.VISIBLE);
		loadFooter.setVisibility(View.GONE);

		// A nearby search without a known location first goes through code 66, which calls getData
		// once a location arrives; otherwise code 1000 fetches directly.
		if (locationCheck.isChecked() == true && loc == null) {
			sendMsg(66);
		} else {
			if(beanList != null && beanList.size() > 0){
				beanList.clear();
			}
			sendMsg(1000);
		}
	}

	/**
	 * @method 获取搜索朋友数据
	 */
	private void getData() {
		// The task is built once and reused, reading the filter fields each time it runs, so a
		// load-more request picks up the current pageIndex and MAXID.
		if (runnable == null) {
			runnable = new Runnable() {
				@Override
				public void run() {
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(searchFriendUrl);
					netPost.addNameValuePair(ConstCls.USERCODE,
							LoginBusiness.getUserCode());
					if (isLocation == true && longitude != null
							&& latitude != null) {
						netPost.addNameValuePair("longitude", longitude);
						netPost.addNameValuePair("latitude", latitude);
					}
					if (!ageSign.equals("")) {
						netPost.addNameValuePair("age", ageSign);
					} else {
						netPost.addNameValuePair("age", "0");
					}
					// Both or neither sex box checked sends no sex filter; only boys sends "1" and
					// only girls sends "0".
					if ((boyCondition == true && girlCondition == true)
							|| (boyCondition == false && girlCondition == false)) {
					} else if (boyCondition == true) {
						netPost.addNameValuePair("sex", "1");
					} else if (girlCondition == true) {
						netPost.addNameValuePair("sex", "0");
					}
					// The nickname is sent untrimmed, but only when its trimmed text is non-empty.
					if (searchContent.getText() != null
							&& !"".equals(searchContent.getText().toString()
									.trim())) {
						netPost.addNameValuePair("nickname",
								searchContent.getText().toString());
					}
					netPost.addNameValuePair("pageIndex", pageIndex + "");
					netPost.addNameValuePair("pageSize", "10");
					/* 加入最新ID标识 */
					netPost.addNameValuePair(ConstCls.MAXID, maxLsId + "");
					/*
					 * 获取服务器返回的字符串数据，并且将它们保存在result中，并保存到手机文件中
					 */
					result = netPost.doRequest(filesDir,
							"/jwyzone/dataFiles/personalCenter",
							"aroundPerson.data", true);
					// Parsing runs on the UI thread because it changes beanList, which the adapter
					// reads.
					runOnUiThread(new Runnable() {
						public void run() {
							parseString(result);
						}
					});
				}
			};
		}
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	/**
	 * @method 解析服务器返回的数据
	 */
	private void parseString(String src) {
		// Status strings come back instead of data: "-11" and "-22" lead to the connection-error
		// and network-anomaly hints, null, empty or "0" to the no-information hint, and "406" to
		// the no-authorization hint.
		if ("-11".equals(src)) {
			sendMsg(-11);
		} else if ("-22".equals(src)) {
			sendMsg(-22);
		} else if (src == null || "".equals(src) || "0".equals(src)) {
			sendMsg(0);
		} else if ("406".equals(src)) {
			sendMsg(406);
		} else {
			// Rows are split on <br> and fields on the separator literal; a row needs at least six
			// fields, read in order as user code, nickname, avatar URL, address, friend time and
			// friend type, and shorter rows are dropped.
			String[] records = src.split("<br>");// 记录
			if (records != null) {
				for (String s : records) {
					String[] record = s.split("--g85w-wls--");// 字段
					if (record != null && record.length >= 6) {
					FriendMain bean = new FriendMain(); 
					String nId = record[0];
					bean.setUserCode(nId);
					// Tracks the highest and lowest numeric user code seen, and the highest is
					// sent as MAXID on later pages; minLsId takes the first value while still
					// zero. Codes 30, 12, 45 after a reset give max 30 then 45 and min 30 then 12.
					// Non-numeric codes are skipped here, but the row is still added.
					try {
						int iId = Integer.parseInt(nId);
						if(iId > maxLsId){
							maxLsId = iId;
							if(minLsId == 0){
								minLsId = maxLsId;
							}
						}
						if(iId < minLsId){
							minLsId = iId;
						}
					} catch (Exception e) {
					}
					bean.setNickname(record[1]);
					bean.setHeadImgUrl(record[2]);
					bean.setwAddress(record[3]);
					bean.setFriendTime(record[4]);
					bean.setFriendType(record[5]);
					// beanList is nulled in onDestroy, so a reply that arrives after destruction
					// stops adding rows.
					if (beanList == null) {
						break;
					} else {
							beanList.add(bean);
						}
					}
				}
				// Code 44 is sent even when no row had six fields; its handler then shows the
				// no-information hint.
				sendMsg(44);
			} else {
				sendMsg(0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// 移除Handler发送的消息列队
		if (handler != null) {
			// Drops pending messages for these codes before the fields they use are cleared below.
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(-11);
			handler.removeMessages(-22);
			handler.removeMessages(44);
			handler.removeMessages(222);
			handler.removeMessages(66);
			handler.removeMessages(10);
			handler.removeMessages(12);
			handler.removeMessages(13);
			handler.removeMessages(406);
		}
		holder = null;
		moodList = null;
		newsAdapter = null;
		baseAdapter = null;
		beanList = null;
		isdisable = false;
		mDefaultIcon = null;
		imgFooter = null;
		isLocation = false;
		baseContext = null;
		boyCondition = false;
		girlCondition = false;
		ageSign = "0";
		super.onDestroy();

	}

	@Override
	protected Bitmap loadBitmap(String paramString) throws IOException {
		// Images come from the shared MyImageLoader instance, with this activity as context.
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(paramString, this);
	}

	@Override
	protected void loadBitmap(BaseModel baseBean) {
		FriendMain tmpHashMap = (FriendMain) baseBean;
		String urlStr = tmpHashMap.getHeadImgUrl();
		// Rows marked "1" are skipped; an empty URL or a load failure sets that mark, so each
		// avatar is tried until its first failure.
		if (!tmpHashMap.getErr().equals("1")) {
			try {
				if ((urlStr != null) && !"".equals(urlStr)) {
					Bitmap bitmap = loadBitmap(urlStr);
					tmpHashMap.setBitmap(bitmap);
				} else {
					tmpHashMap.setErr("1");
				}
			} catch (IOException e) {
				tmpHashMap.setErr("1");
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case AFRIEND_DIALOG_ID:
			// The dialog wraps the single addFriendView inflated in onCreate, so each showing
			// reuses the same header and message fields.
			addDialog = new AlertDialog.Builder(baseContext)
					.setIcon(R.drawable.ico_say)
					.setTitle(R.string.addFriend).setView(addFriendView)
					.create();
			return addDialog;
		}
		return null;
	}

	/**
	 * Posts the refresh to the UI thread so any thread may call it; it does nothing once onDestroy
	 * has cleared the adapter or list.
	 */
	public void changeUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (newsAdapter != null && moodList != null) {
					newsAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	protected void createHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages are ignored when the handling thread is interrupted.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				switch (msg.what) {
				// Error codes re-enable the search button, close any progress dialog and, for a
				// fresh search, show the error hint; code 222 then leads to code 10 to settle the
				// footer.
				case -11:
					if (isdisable) {
						isdisable = false;
						if(searchBtn != null){
							searchBtn.setEnabled(true);
						}
					}
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (nothingInfoTxt != null && !bImgFooterClick) {
						nothingInfoTxt.setVisibility(View.VISIBLE);
						nothingInfoTxt.setText(getString(R.string.connectError));
					}
					sendMsg(222);
					break;
				case -22:
					if (isdisable) {
						isdisable = false;
						if(searchBtn != null){
							searchBtn.setEnabled(true);
						}
					}
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (nothingInfoTxt != null && !bImgFooterClick) {
						nothingInfoTxt
								.setVisibility(View.VISIBLE);
						nothingInfoTxt.setText(getString(R.string.netAnomalies));
					} else {
						changeUI();
					}

					sendMsg(222);
					break;
				// Empty reply or no more pages: the footer is hidden entirely, so no further page
				// can be requested.
				case 0:
					changeUI();
					if (isdisable) {
						isdisable = false;
						if(searchBtn != null){
							searchBtn.setEnabled(true);
						}
					}
					if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt
								.setVisibility(View.VISIBLE);
						nothingInfoTxt.setText(getString(R.string.noInformation));
					}
					if (imgFooter != null) {
						imgFooter.setVisibility(View.GONE);
					}
					if (loadFooter != null) {
						loadFooter.setVisibility(View.GONE);
					}
					break;
				case 1:
					// Code 1 is sent from case 44 after new rows arrive and calls loadingHead.
					loadingHead();
					break;
				case 10:
					// A full last page (rows at least pageIndex times pageSize) keeps the footer
					// for another load; otherwise it is hidden. For example 17 rows on page 2 is
					// below 20, so the footer goes away.
					if (beanList != null
							&& beanList.size() >= (pageIndex + 0) * pageSize) {
						return;
					}
					if (moodList != null && footerLayout != null) {
						footerLayout.setVisibility(View.GONE);
					} else {
						footerLayout.setVisibility(View.VISIBLE);
					}
					break;
				case 12:
					if(progressDialog != null){
						progressDialog.dismiss();
						}
					Toast.makeText(baseContext, getString(R.string.sendSucess), 200)
							.show();
					break;
				case 13:
					if(progressDialog != null){
						progressDialog.dismiss();
						}
					Toast.makeText(baseContext, getString(R.string.sendFailure), 200)
							.show();
					break;
				case 44:
					if (isdisable) {
						isdisable = false;
						if(searchBtn != null){
							searchBtn.setEnabled(true);
						}
					}

					if (progressDialog != null) {
						progressDialog.dismiss();
						}

					if (beanList != null && beanList.size() > 0) {
						if (nothingInfoTxt != null) {
							nothingInfoTxt
									.setVisibility(View.GONE);
						}
						changeUI();
						sendMsg(1);
					} else {
						if (nothingInfoTxt != null && !bImgFooterClick) {
							nothingInfoTxt
									.setVisibility(View.VISIBLE);
							nothingInfoTxt.setText(getString(R.string.nothinginfo));
						}
						changeUI();
					}
					if (imgFooter != null) {
						imgFooter.setVisibility(View.VISIBLE);
					}
					if (loadFooter != null) {
						loadFooter.setVisibility(View.GONE);
					}
					// Code 10 then decides whether the load-more footer stays.
					sendMsg(10);
					break;
				case 66:
					if (nothingInfoTxt != null) {
						nothingInfoTxt
								.setVisibility(View.GONE);
					}
					// The same MultiFetchLocation is kept so getNums can count attempts; while no
					// location is found and that count is below 4, code 66 is re-sent to try
					// again.
					if (feTch == null) {
						feTch = new MultiFetchLocation(
								getApplicationContext());
					}
					loc = feTch.getLocation();
					if (loc == null && feTch.getNums() < 4) {
						sendMsg(66);
					} else {
						if (loc != null) {
							latitude = loc.getLatitude() + "";
							longitude = loc.getLongitude() + "";
							// A found location starts a search only if one is pending; when it
							// came from onCreate with no search running, the coordinates are just
							// stored.
							if (isdisable) {
								isdisable = false;
								if (beanList != null) {
									beanList.clear();
								}
								getData();
							}
						} else if (loc == null && feTch.getNums() >= 4) {
							if (isdisable) {
								if (beanList != null && beanList.size() > 0) {
									beanList.clear();
								}
								changeUI();
								searchBtn.setEnabled(true);
								isdisable = false;
								if (nothingInfoTxt != null) {
									nothingInfoTxt
											.setText(getString(R.string.location_failure));
									nothingInfoTxt
											.setVisibility(View.VISIBLE);
								}
							}
						}
					}
					break;
				case 222:

					sendMsg(10);

					break;
				case 405:
					if (nothingInfoTxt != null) {
						nothingInfoTxt
								.setVisibility(View.VISIBLE);
						nothingInfoTxt.setText(getString(R.string.please_loading));
					}
					break;
				case 1000:
					getData();
					break;
				case 406:
					if (isdisable) {
						isdisable = false;
						if(searchBtn != null){
							searchBtn.setEnabled(true);
						}
					}
					if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt
								.setVisibility(View.VISIBLE);
						nothingInfoTxt.setText(getString(R.string.no_auth));
					}
					if (imgFooter != null) {
						imgFooter.setVisibility(View.GONE);
					}
					if (loadFooter != null) {
						loadFooter.setVisibility(View.GONE);
					}
					break;
				}
			}
		};
	}

	/**
	 * Binds beanList rows to searchfriend_item views; the count follows beanList and is zero after
	 * onDestroy.
	 */
	class NewsAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public NewsAdapter(Context paramContext) {
			mContext = paramContext;
			mInflater = LayoutInflater.from(mContext);
			// The default head bitmap is decoded once here and shown for each row whose avatar has
			// not loaded.
			mDefaultIcon = BitmapFactory.decodeResource(
					paramContext.getResources(), R.drawable.default_head);
		}

		public int getCount() {
			return beanList == null ? 0 : beanList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup paramViewGroup) {
			// A recycled row keeps its looked-up views in its tag, so only new rows call
			// findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.searchfriend_item, null);
				holder = new ViewHolder();
				holder.lay_nickname = (TextView) convertView.findViewById(R.id.txt_nickname);
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.txt_address = (TextView) convertView.findViewById(R.id.txt_address);
				holder.img_head = (LinearLayout) convertView.findViewById(R.id.img_head);
				holder.lay_add = (LinearLayout) convertView.findViewById(R.id.img_addfriend);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final FriendMain fmBean = (FriendMain) beanList.get(position);
			if (fmBean == null) {
				return null;
			}else{
			
				holder.lay_nickname.setText(fmBean.getNickname());
				// A new add button is created on every bind and replaces the old child; its id is
				// the row position so the click listener can read the matching bean.
				ImageView addfriendImg = new ImageView(baseContext);
				addfriendImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				addfriendImg.setId(position);
				addfriendImg.setPadding(8, 0, 8, 0);
				addfriendImg.setBackgroundResource(R.drawable.img_btn_style);
				addfriendImg.setImageResource(R.drawable.addfriend);
				// The user's own entry gets no click listener, so its add button does nothing.
				if(LoginBusiness.getUserCode() != null && !LoginBusiness.getUserCode().equals(fmBean.getUserCode())){
				addfriendImg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						FriendMain fmBean = (FriendMain) beanList.get(v.getId());
			            setHead(fmBean);
						targetId = fmBean.getUserCode();
						showDialog(AFRIEND_DIALOG_ID);
					}
				});
				}
				holder.lay_add.removeAllViews();
				holder.lay_add.addView(addfriendImg,new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			    // Friend type "1" hides the add area for that row.
			    if(fmBean.getFriendType().equals("1")){
			    		holder.lay_add.setVisibility(View.GONE);
			    	}else{
			    		holder.lay_add.setVisibility(View.VISIBLE);
			    	}
			    if(fmBean.getwAddress() != null && !"".equals(fmBean.getwAddress())){
			      	holder.txt_address.setText(fmBean.getwAddress());
			      		holder.txt_address.setVisibility(View.VISIBLE);
			      	} else{
			      		holder.txt_address.setVisibility(View.GONE);
			      	}
				holder.txt_time.setText(fmBean.getFriendTime());
				// The avatar view is likewise rebuilt each bind with the position as id, and for
				// other users tapping it opens their personal center.
				ImageView img = new ImageView(ZoneMain2.context);
				img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				img.setBackgroundResource(R.drawable.head_img_bg);
				img.setPadding(2, 2, 2, 2);
				img.setId(position);
				if (fmBean.getBitmap() == null) {
					img.setImageBitmap(mDefaultIcon);
			
				} else {
					img.setImageBitmap(fmBean.getBitmap());
				}
				holder.img_head.removeAllViews();
				holder.img_head.addView(img,new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
				
				if(LoginBusiness.getUserCode() != null && !LoginBusiness.getUserCode().equals(fmBean.getUserCode())){
				img.setOnClickListener(new View.OnClickListener() {
					public void onClick(View vs) {
						if (beanList != null) {
							FriendMain tls = (FriendMain) beanList.get(vs.getId());
							String code = tls.getUserCode();
							Intent startIntent = new Intent(mContext,
									NewOtherPersonCenter.class);
							startIntent.putExtra("owner", code);
							startActivity(startIntent);
								}
					    }
				   });
				}
			}
			return convertView;
		}
	}

	/**
	 * Holds the views found in one list row so a recycled row can reuse them.
	 */
	static class ViewHolder {
		ImageView img_chat;
		LinearLayout img_head;
		ImageView img_pic;
		LinearLayout lay_add;
		// 昵称
		TextView lay_nickname;
		/* 朋友添加时间及地址 */
		TextView txt_address;
		TextView txt_time;

	}
}
