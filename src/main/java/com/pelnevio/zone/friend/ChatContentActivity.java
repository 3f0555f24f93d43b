/*
 * Shows the conversation between the logged-in user and one other user, and lets the user send
 * that user a message or a friend request; the other user's code, nickname, area and avatar URL
 * arrive as intent extras. Each network request runs on a background thread or an AsyncTask and
 * reports back by posting a numbered message to the handler built in createHandle. That handler
 * updates the views and adds new pages and sent messages to the inherited beanList. getData and
 * loadRemnantItems fetch pages of history, and parseString turns each response into the shared
 * found list, which message 44 then prepends. minLsId and maxLsId track the range of ids already
 * fetched, and a CheckeisFriend task started at the end of onCreate marks the conversation read
 * and decides, through message 99, whether the add-friend button appears.
 */
package com.pelnevio.zone.friend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.appdownload.AppandGameItemViewActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.data.ChatRecordObservable;
import com.pelnevio.zone.data.FriendObservable;
import com.pelnevio.zone.datamodel.Chatlogs;
import com.pelnevio.zone.datamodel.FriendMain;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 消息详细信息窗口
 * 
 */
public class ChatContentActivity extends NewBaseActivity {
	/**
	 * The four endpoint URLs start empty and are read from string resources in onCreate before the
	 * first request thread is started.
	 */
	private String msgListUrl = "";// 获取消息记录内容地址
	private String addfriendUrl = "";// 添加朋友地址
	private String sendMsgUrl = "";// 发送消息地址
	private String checkisFriendUrl = "";// 检查是否为朋友地址
	
	/**
	 * Page size used by the paging checks. The requests send the literal "10" instead, and the
	 * checks stop offering more history once the list holds pageSize * 8 = 80 rows.
	 */
	private final short pageSize = 10;// 每页有多少条记录
	/**
	 * Starts at 1, is raised by one on each accepted click on the "more" image, and is set back to
	 * 1 by the refresh button.
	 */
	private short pageIndex = 1;// 显示第多少页
	
	private ListView moodList;// 消息记录列表
	/**
	 * Scratch bean reused by loadBitmap and by NewsAdapter.getView, which sets it to the row being
	 * drawn.
	 */
	private Chatlogs clBean = null;
	private NewsAdapter adapter;
	/** 线程解析出的消息 */
	private ArrayList<Object> found = new ArrayList<Object>();
	private String headImgUrl = "";// 头像网址
	private String nName = "";// 昵称
	private String ads = "";// 地区
	private String chatNum = ""; // 消息条数
	/**
	 * The other party's code, taken from the extras. The send and add-friend buttons do nothing
	 * when it is empty.
	 */
	private String userCode = "";// 当前朋友的UserCode
	private Bitmap defaultImg= null;// 默认头像
	
	private ImageView headImg = null,imgView;
	private TextView nickName = null;// 昵称
	private TextView address = null;// 地区
	private TextView chatlogsNum = null;// 消息记录显示的条数
	private EditText smsContent = null;
	private Button addfriend = null;
	private Button sendSms = null;
	/**
	 * Set by loadBitmap on a LoadThread. voluation and setHead show it when present and a default
	 * image otherwise.
	 */
	private Bitmap loadImg = null;
	// 用于缓存列表元素的的View
	private ViewHolder holders = null;
	// ----------添加朋友窗口控件-----------
	private View addFriendView = null;
	ImageView headImage;
	TextView niekNametxt, reviewtxt;
	private EditText testContentEdt = null;
	private Button send_friend_btn = null, cancel_add_btn = null;
	/**
	 * Passed to showDialog and matched in onCreateDialog.
	 */
	private final int AFRIEND_DIALOG_ID = 1440;// 添加朋友窗口的list索引值
	/**
	 * Written by the add-friend thread and by CheckeisFriend.onPostExecute. Handler case 99 treats
	 * "1" as already friends and hides the add-friend button.
	 */
	private String result = "";// 返回的结果
	
	private LayoutInflater factory = null;
	private AlertDialog addDialog = null;
	/**
	 * Kept so onDestroy can cancel the task.
	 */
	private CheckeisFriend isfriend = null;
		private ImageView imgFooter = null;
		/**
		 * Position of this conversation in the ChatRecordObservable and FriendObservable lists. It
		 * stays -1 when the intent has no extras, and CheckeisFriend then skips both read-state
		 * updates.
		 */
		private int INDEX=-1;
		private char DFTYPE = '1';
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and setFeatureInt
		// has to come after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		baseContext = this;
		
		// The handler has to exist before voluation sends message 1 and before getData's thread
		// can post a result.
		createHandle();
		setContentView(R.layout.chatlogs_content_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_chat_layout);
		nothingInfoTxt= (TextView)findViewById(R.id.txt_hint);
		imgView = (ImageView)findViewById(R.id.dophoto);
		imgView.setOnClickListener(new View.OnClickListener() {// 返回
					public void onClick(View v) {
						finish();
					}
				});
		// imgView is reused for the refresh icon. The back listener stays on the first view it was
		// attached to.
		imgView = (ImageView)findViewById(R.id.refreshImg);
		imgView.setOnClickListener(new View.OnClickListener() {// 刷新
					public void onClick(View v) {
						// Refresh empties the list and resets the id bounds and page to their
						// starting values, so the next request carries the same parameters as the
						// first load; it also shows the loading hint and the "more" image again.
						if (beanList != null)
							beanList.clear();
						minLsId = maxLsId = 0;
						pageIndex = 1;
						nothingInfoTxt.setText(R.string.please_loading);
						nothingInfoTxt.setVisibility(View.VISIBLE);
						footerLayout.setVisibility(View.VISIBLE);
						imgFooter.setVisibility(View.VISIBLE);
						loadFooter.setVisibility(View.GONE);
						getData();
					}
				});
		
		smsContent = (EditText) findViewById(R.id.serach_content_edt);
		sendSms = (Button) findViewById(R.id.sendSms_btn);
		sendSms.setOnClickListener(new View.OnClickListener() {// 发送消息
			public void onClick(View v) {
					hideSoft();

				// Text that is empty after trimming only shows a toast. Otherwise the untrimmed
				// text is what the thread sends.
				String body = smsContent.getText().toString().trim();
				if (body == null || "".equals(body)) {
					Toast.makeText(ChatContentActivity.this,
							getString(R.string.nullNews),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Without a code for either side, the click returns silently before any dialog or
				// thread is created.
				if("".equals(userCode) || "".equals(LoginBusiness.getUserCode()))
					return;
				progressDialog = new ProgressDialog(baseContext);
				progressDialog.setIndeterminate(false);
				progressDialog.setMessage(getString(R.string.reg_wait));
				progressDialog.setCancelable(true);
				progressDialog.show();
				runnable = new Runnable() {

					public void run() {
						// Ends the thread without making a request when no user with a non-blank
						// id is logged in.
						if (LoginBusiness.getUser() == null
								|| LoginBusiness.getUser().getUserID().trim()
										.equals(""))
							return;

						NewNetHttpPost netPost = new NewNetHttpPost();
						netPost.addNameValuePair(ConstCls.USERCODE,
								LoginBusiness.getUserCode());
						netPost.addNameValuePair("targetId", userCode);
						// recordType here and msgType on the local bean are both "1". parseString
						// keeps the content of that type whole, without splitting off an id.
						netPost.addNameValuePair("recordType", "1");
						netPost.addNameValuePair("body", smsContent.getText()
								.toString());
						netPost.setUrl(sendMsgUrl);
						
						// Local copy of the sent message, timed with the reletime string. It
						// reaches the list only when the server answers "1"; any other answer
						// sends -12, which shows a failure toast.
						Chatlogs bean= new Chatlogs();
						bean.setUserCode(LoginBusiness.getUserCode());
						bean.setNickname(LoginBusiness.getNickname());
						bean.setMsgType("1");
						bean.setChatContent(smsContent.getText()
								.toString());
						bean.setChatTime(getString(R.string.reletime));
						String res = netPost.doRequest(filesDir,
								"/jwyzone/dataFiles/personalCenter", "tmp.data",
								false);
						if ("1".equals(res)) {
							// The bean travels in msg.obj to case 12, which appends it at the end
							// of beanList on the main thread.
							handler.obtainMessage(12, bean).sendToTarget();
						} else {
							sendMsg(-12);
						}
					}
				};
				dealThread = new Thread(runnable);
				dealThread.start();
			}
		});
		// Set here, after the send listener is registered but before any request can run, because
		// each worker uses it as the base directory for doRequest.
		filesDir = this.getFilesDir();
		msgListUrl = getString(R.string.messagedetailUrl);
		addfriendUrl = getString(R.string.addFriendUrl);
		sendMsgUrl = getString(R.string.sendMessageUrl);
		checkisFriendUrl=getString(R.string.checkFriUrl)	;

		// beanList is shared with NewsAdapter and the handler, so it is emptied rather than
		// replaced.
		beanList.clear();
		moodList = (ListView) findViewById(R.id.chat_logs_content);
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bund = intent.getExtras();
			if (bund != null) {
				// getInt returns 0 when "INDEX" is absent but the bundle exists, so -1 only
				// survives when there are no extras at all.
				INDEX=bund.getInt("INDEX");
				DFTYPE=bund.getChar("DFType");
				headImgUrl = bund.getString("headImgUrl");
				nName = bund.getString("nickName");
				ads = bund.getString("address");
				chatNum = bund.getString("chatNum");
				userCode = bund.getString("userCode");
			}
		}
		defaultImg= BitmapFactory.decodeResource(getResources(), R.drawable.default_head);

		headImg = (ImageView) findViewById(R.id.headImg);
		nickName = (TextView) findViewById(R.id.nickNametxt);// 昵称
		address = (TextView) findViewById(R.id.addresstxt);// 地区
		chatlogsNum = (TextView) findViewById(R.id.chatlogsNumtxt);// 消息记录数
		addfriend = (Button) findViewById(R.id.addfriend_btn);//
		// Hidden until CheckeisFriend's answer, handled in case 99, shows the two users are not
		// friends.
		addfriend.setVisibility(View.GONE);
		addfriend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {// 添加朋友
						// setHead fills the dialog's widgets first. As a managed dialog,
						// onCreateDialog builds it on the first showDialog for this id, and that
						// call also sets addDialog.
						setHead();
						showDialog(AFRIEND_DIALOG_ID);
			}
		});

		// Shows the nickname and area. When an avatar URL exists, it sends message 1, which starts
		// a LoadThread.
		voluation();

		// The "more" layout goes in as a header view because older pages are prepended above the
		// rows already shown.
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(
				R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		moodList.addHeaderView(footerLayout, null, true);
		
		imgFooter.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// More history is requested only when every page so far came back full and fewer
				// than 80 rows are shown. For example, pageIndex 2 with 20 rows passes (20 >= 20
				// and 20 < 80), so pageIndex becomes 3 and message 1000 calls loadRemnantItems;
				// with 15 rows, message 0 hides the footer instead.
				if ((beanList.size() >= (pageIndex + 0) * pageSize)
						&& beanList.size() < pageSize * 8) {
					// Setting bImgFooterClick makes the handler skip the hint text and the scroll
					// to the last row, so the user stays near the top while paging.
					bImgFooterClick = true;
					pageIndex ++;
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
					sendMsg(1000);
				} else {
					bImgFooterClick = true;
					sendMsg(0);
				}

			}
		});
		addListMore();
		adapter = new NewsAdapter(this);
		moodList.setAdapter(adapter);
		moodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// With a header view, the row id comes from NewsAdapter.getItemId for the wrapped
				// position, so id is the index into beanList.
				if (beanList != null
						&& beanList.size() > id) {
					Chatlogs cl = (Chatlogs) beanList.get((int) id);
					// Only type-"2" messages that carry a non-empty oId open
					// AppandGameItemViewActivity with that id as softId. Nothing opens when the
					// current user code is "0" or the message is the user's own.
					if (cl != null && "2".equals(cl.getMsgType())) {
						String oid = cl.getoId();
						if(oid == null ||	"".equals(oid))
							return;
						if(!"0".equals(LoginBusiness
								.getUserCode()) && !LoginBusiness
								.getUserCode()
								.equals(cl.getUserCode())){
						Intent softInt = new Intent(
								baseContext, AppandGameItemViewActivity.class);
						softInt.putExtra("softId", oid);
						startActivity(softInt);
						}
					}
										
				}

			}
		});

		moodList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (beanList != null
						&& beanList.size() > id) {
					
				}
				return true;
			}
		});

		factory = LayoutInflater.from(baseContext);
		// --------------添加好朋友对话框--------------------
		addFriendView = factory.inflate(R.layout.addfriend_message, null);

		headImage = (ImageView) addFriendView.findViewById(R.id.img_head);
		// 昵称textView
		niekNametxt = (TextView) addFriendView.findViewById(R.id.txt_nickname);
		// 个性签名textView
		reviewtxt = (TextView) addFriendView.findViewById(R.id.txt_union);

		testContentEdt = (EditText) addFriendView.findViewById(R.id.edit_message);
		send_friend_btn = (Button) addFriendView.findViewById(R.id.btn_okadd);
		send_friend_btn
				.setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View view) {
						// Empty text only shows a toast; missing codes close the dialog. Otherwise
						// the trimmed text is posted to addfriendUrl, and the server's answer
						// leads to message 13 (success toast) when it is "1" and -13 (failure
						// toast) otherwise.
						String body = testContentEdt.getText().toString()
								.trim();
						if (body == null || "".equals(body)) {
							Toast.makeText(ChatContentActivity.this,
									getString(R.string.nullNews),
									Toast.LENGTH_SHORT).show();
							return;
						}
						if("".equals(userCode) || "".equals(LoginBusiness.getUserCode())){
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
								if (LoginBusiness.getUser() == null
										|| LoginBusiness.getUser().getUserID()
												.trim().equals("")){
									
									return;
									
								}
								NewNetHttpPost netPost = new NewNetHttpPost();
								netPost.addNameValuePair(ConstCls.USERCODE,
										LoginBusiness.getUserCode());
								netPost.addNameValuePair("targetId", userCode);
								netPost.addNameValuePair("body", testContentEdt
										.getText().toString().trim());
								netPost.setUrl(addfriendUrl);

								// Stores into the same result field that case 99 reads. No 99 is
								// sent from here, so the add-friend button keeps its visibility
								// after a request.
								result = netPost.doRequest(filesDir,
										"/jwyzone/dataFiles/personalCenter",
										"tmp.data", false);
								if ("1".equals(result)) {
									sendMsg(13);
								} else {
									sendMsg(-13);
								}
							}
						};
						// The dialog is closed before the request thread starts, and only the
						// progress dialog remains until 13 or -13 arrives.
						addDialog.dismiss();
						dealThread = new Thread(runnable);
						dealThread.start();
						
					}
				});

		cancel_add_btn = (Button) addFriendView.findViewById(R.id.btn_canceladd);
		cancel_add_btn.setOnClickListener(new android.view.View.OnClickListener() {// 取消
					public void onClick(View vs) {
							hideSoft();
						addDialog.dismiss();
					}
				});
		// Loads the first page, then starts the friend check. Its "" argument is not read by
		// doInBackground.
		getData();
		 isfriend = new CheckeisFriend();
		 isfriend.execute(new String[] { "" });
	}

	protected void setHead() {
		// An empty nickname leaves the dialog's nickname text as it was inflated.
		if (!nName.equals("")) {
			niekNametxt.setText(nName);
		}
		if (loadImg != null)
			headImage.setImageBitmap(loadImg);
		else
			headImage.setImageResource(R.drawable.hintinfo);
	}

	// 访问网络方法
	private void getData() {

		// Sends the page number, the fixed size "10" and the current id bounds, then parses the
		// response on the same worker thread. loadRemnantItems sends an identical request after
		// pageIndex has been raised.
		runnable = new Runnable() {
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(msgListUrl);
				netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				netPost.addNameValuePair("targetId", userCode);
				netPost.addNameValuePair("pageIndex", ""+pageIndex);
				netPost.addNameValuePair("pageSize", "10");
				netPost.addNameValuePair(ConstCls.MAXID, ""+maxLsId);
				netPost.addNameValuePair(ConstCls.MINID, ""+minLsId);
				String response = netPost.doRequest(
						filesDir, "/jwyzone/dataFiles/latest",
						"friendMood.data", true);
				parseString(response);

			}
		};

		dealThread = new Thread(runnable);
		dealThread.start();

	}

	// 将用户的昵称地址,头像等解析出来并显示出来
	private void voluation() {
		if (nName != null && !nName.equals("")) {
			nickName.setText(nName);
		}
		if (ads != null && !ads.equals(""))
			address.setText(ads);

		// rui calls this method again once the avatar is loaded, and message 1 is sent again. The
		// second LoadThread sees loadImg set and ends without loading, so the cycle stops there.
		if ((headImgUrl != null && !headImgUrl.equals(""))){
			// 通过加载图片线程加载头像
				sendMsg(1);
		}
		if(loadImg != null)
			headImg.setImageBitmap(loadImg);
		else
			headImg.setImageBitmap(defaultImg);
	}

	private void parseString(String src) {

		// The codes -11, -22, "" (mapped to 0) and 406 each become a handler message with the same
		// number. -33 reaches the handler's default branch and changes nothing on screen.
		if ("-11".equals(src)) {
			sendMsg(-11);
			return;
		} else if ("-22".equals(src)) {
			sendMsg(-22);
			return;
		} else if ("-33".equals(src)) {
			sendMsg(-33);
			return;
		} else if("".equals(src)){
			sendMsg(0);
			return;
		}else if ("406".equals(src)) {
			sendMsg(406);
			return;
		} else {// 不为空处理
			// Records are split on "<br>" and fields on "--g85w-wls--". A record needs at least
			// six fields (id, user code, nickname, type, content, time), and shorter records are
			// skipped.
			String[] record = src.split("<br>");
			if (record != null) {
				ArrayList<Object> list = new ArrayList<Object>();
				int len = record.length;
				for (int i = 0; i < len; i++) {
					String[] records = record[i].split("--g85w-wls--");
					if (records != null && records.length > 5) {
						Chatlogs bean = new Chatlogs();
						String nId = records[0];
						bean.setChatId(nId);
						// Tracks the lowest and highest ids seen. Starting from 0/0, the ids 30,
						// 28, 29 give max 30 and min 30, then min 28, then no change. A
						// non-numeric id is caught and leaves both bounds unchanged.
						int iId=0;
						try{
						iId = Integer.parseInt(nId);
						if (iId > maxLsId) {
							maxLsId = iId;

							if (minLsId == 0)
								minLsId = maxLsId;
						}
						if (iId < minLsId)
							minLsId = iId;}catch(Exception e){}
						bean.setUserCode(records[1]);
						bean.setNickname(records[2]);
						String tpy = records[3];
						bean.setMsgType(tpy);

						String tmps=records[4];
						
						// For type "2", content of the form "id;text" is split at the first
						// semicolon into oId and text. Content with no semicolon is kept whole and
						// oId stays unset.
						if("2".equals(tpy)){
							if(tmps != null){
							int idx = tmps.indexOf((char)59);// ;
							if(idx> -1){
								bean.setoId(tmps.substring(0, idx));
								bean.setChatContent(tmps.substring(idx+1));
							}else
								bean.setChatContent(tmps);
							}
						}else
							bean.setChatContent(tmps);
						bean.setChatTime(records[5]);

						// A null beanList means onDestroy has run. Parsing then stops, and only
						// the records already parsed are handed on.
						if (beanList == null) {
							records = null;
							break;
						}
						// Inserting at 0 reverses the response, so the last record comes first.
						// Case 44 then prepends the whole page above the rows already shown.
						list.add(0, bean);
					}
				}
				found = list;
				src = null;
				record = null;
				// Sent even when no record was usable. Case 44 then adds nothing, and shows the
				// empty hint only if the list is still empty.
				sendMsg(44);
			} else {
				sendMsg(0);
			}
		}

	}

	private void addListMore() {

		moodList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Position 0 is the header view. Once scrolling stops with it on screen, the
					// "more" image is shown under the same rule as its click handler and hidden
					// otherwise.
					int qq = view.getFirstVisiblePosition();
					if (qq == 0) {

						if ((beanList.size() >= (pageIndex + 0) * pageSize)
								&& beanList.size() < pageSize * 8) {
							imgFooter.setVisibility(View.VISIBLE);

						} else
							imgFooter.setVisibility(View.GONE);
					} else {

					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				}
			}
		});

		moodList.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Run on the main thread by message 1000 after the footer click has raised pageIndex. The
	 * request itself runs on a new worker thread.
	 */
	private void loadRemnantItems() {
			runnable = new Runnable() {

				public void run() {
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(msgListUrl);
					netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
					netPost.addNameValuePair("targetId", userCode);
					netPost.addNameValuePair("pageIndex", ""+pageIndex);
					netPost.addNameValuePair("pageSize", "10");					
					netPost.addNameValuePair(ConstCls.MAXID, ""+maxLsId);
					netPost.addNameValuePair(ConstCls.MINID, ""+minLsId);
					String response = netPost.doRequest(
							filesDir, "/jwyzone/dataFiles/latest",
							"friendMood.data", true);
					parseString(response);
				}
			};
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages with these codes so that none of them runs against the views
		// after destruction.
		if(handler != null){
			handler.removeMessages(1);
			handler.removeMessages(0);
			handler.removeMessages(-11);
			handler.removeMessages(-22);
			handler.removeMessages(44);
			handler.removeMessages(99);
			handler.removeMessages(12);
			handler.removeMessages(-12);
			handler.removeMessages(13);
			handler.removeMessages(-13);
			handler.removeMessages(406);
		}
		holders = null;
		rui = null;
		moodList = null;
		adapter = null;
		baseAdapter = null;
		// With beanList null, parseString stops early and cases 12 and 44 add nothing.
		beanList = null;
		baseContext=null;
		
		if(isfriend != null){
			isfriend.cancel(true);
			isfriend = null;			
		}
		super.onDestroy();
	}

	@Override
	protected Bitmap loadBitmap(String urlString) {
	// Loads from the urlString argument into loadImg and always returns null. Callers check
	// loadImg instead. The empty check reads headImgUrl, which is the value LoadThread passes in.
	loader = MyImageLoader.getInstance();
		clBean = new Chatlogs();
		String urlStr = headImgUrl;
		if (!clBean.getErr().equals("1")) {
			try {

				if (urlStr == null || "".equals(urlStr)) {
					clBean.setErr("1");
				} else {

					loadImg = loader.loadBitmap(urlString, this);

				}
			} catch (IOException e) {
				clBean.setErr("1");
			}

		}
		return null;
	}

	private void Loading() {

		// The avatar download runs on the shared DownConstantCls.THREADPOOL instead of a thread of
		// its own.
		LoadThread downloadThread = new LoadThread();
		DownConstantCls.THREADPOOL.execute(downloadThread);
	}

	/**
	 * Run through runOnUiThread after the avatar is loaded, so voluation can set the header image
	 * on the main thread. onDestroy clears it so a late LoadThread skips it.
	 */
	private Runnable rui = new Runnable() {

		public void run() {
			voluation();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case AFRIEND_DIALOG_ID:// 添加好友
			addDialog = new AlertDialog.Builder(
					ChatContentActivity.this)
					.setIcon(R.drawable.ico_say)
					.setTitle(R.string.addFriend)
					.setView(addFriendView).create();
			return addDialog;
		}
		return null;
	}

	/**
	 * 处理消息
	 */
	@Override
	protected void createHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages with codes below 0 mark failures. 1000 and 10 drive paging, 44 and 12
				// add rows, and 130 scrolls to the end.
				if(Thread.currentThread().isInterrupted()) return;
				switch (msg.what) {
				case -11:// 网络连接异常提示
					// An error is shown only for loads not started by the "more" image. Message 10
					// then decides whether the header stays.
					if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt.setText(getString(R.string.connectError));
						nothingInfoTxt.setVisibility(View.VISIBLE);
						bImgFooterClick = false;
					}

					sendMsg(10);
					break;
				case -22:
					if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt.setText(getString(R.string.netAnomalies));
						nothingInfoTxt.setVisibility(View.VISIBLE);
						bImgFooterClick = false;
					}

					sendMsg(10);
					break;
				// Starts the avatar load on the pool thread.
				case 1:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Loading();
					break;
					
				case 99:
					if("1".equals(result)){
						addfriend.setVisibility(View.GONE);
					}else{
						addfriend.setVisibility(View.VISIBLE);
					}
							
					break;
				case 13:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (!smsContent.getText().toString().trim().equals(""))
					smsContent.setText("");
					Toast.makeText(ChatContentActivity.this,
							getString(R.string.sendSucess),
							Toast.LENGTH_SHORT).show();
					break;
				case -13:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (!smsContent.getText().toString().trim().equals(""))
						smsContent.setText("");
					Toast.makeText(ChatContentActivity.this,
							getString(R.string.sendFailure),
							Toast.LENGTH_SHORT).show();

					break;
				case 12:
					// A sent message goes at the end of the list. Message 130 then scrolls to it
					// unless the user has paged with the "more" image.
					if (beanList != null)// 在主线程加入列表
						beanList.add(msg.obj);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (!smsContent.getText().toString().trim().equals(""))
						smsContent.setText("");
					if (beanList != null
							&& beanList.size() > 0) {
						if (nothingInfoTxt != null)
							nothingInfoTxt.setVisibility(View.GONE);

						if (adapter != null) {
							adapter.notifyDataSetChanged();
							sendMsg(130);
						}
					} else {
						if (nothingInfoTxt != null)
							nothingInfoTxt.setText(getString(R.string.nothinginfo));
					}

					break;
				case -12:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (!smsContent.getText().toString().trim().equals(""))
						smsContent.setText("");
					Toast.makeText(ChatContentActivity.this,
							getString(R.string.sendFailure),
							Toast.LENGTH_SHORT).show();
					break;
				case 0:
					if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.nothinginfo);
						nothingInfoTxt.setVisibility(View.VISIBLE);
					}
					if (imgFooter != null)
						imgFooter.setVisibility(View.GONE);
					if (loadFooter != null)
						loadFooter.setVisibility(View.GONE);
					break;
				case 1000:
					loadRemnantItems();
					break;
				case 44:
					// 在主线程加入列表
					if (beanList != null) {
						// Prepends the parsed page, which is the older history, above the existing
						// rows.
						beanList.addAll(0, found);
					}
					if (beanList == null
							|| beanList.size() == 0) {
						if (nothingInfoTxt != null)
							nothingInfoTxt.setText(getString(R.string.nothinginfo));
					} else {
						if (nothingInfoTxt != null)
							nothingInfoTxt.setVisibility(View.GONE);
						sendMsg(130);
					}
					if (imgFooter != null)
						imgFooter.setVisibility(View.VISIBLE);
					if (loadFooter != null)
						loadFooter.setVisibility(View.GONE);
					sendMsg(10);
					break;
					
				case 130:
					if(!bImgFooterClick && moodList != null ){
						// getCount includes the header, so count - 1 is the last message. For
						// example, 11 rows (a header and 10 messages) select position 10.
						int cc = moodList.getCount()- 1;
						if(cc >= 0)
					     moodList.setSelection( cc);
					}
					break;
					
				case 406:
					if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.no_auth);
						nothingInfoTxt.setVisibility(View.VISIBLE);
					}
					if (imgFooter != null)
						imgFooter.setVisibility(View.GONE);					
					if(loadFooter != null)
						loadFooter.setVisibility(View.GONE);
					break;
				case 10:
					// The header stays while the rows cover every requested page. For example,
					// pageIndex 1 with 7 rows gives 7 < 10, so the whole header is hidden until
					// refresh shows it again.
					if (beanList != null
							&& (beanList.size() >= (pageIndex + 0) * pageSize)
								)
						break;

					if (moodList != null && footerLayout != null)
						footerLayout.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};
	}
	/**
	 * Marks this conversation read, asks the server whether the two users are friends, and passes
	 * the answer to case 99.
	 */
	protected class CheckeisFriend extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			ChatRecordObservable osv = ChatRecordObservable.getInstance();
			// Runs on the main thread and uses INDEX in both lists. A chat entry read as "0"
			// becomes "1", and a friend entry with a non-empty read value other than "0" is reset
			// to "0". A null chat entry returns early and skips the friend list as well.
			if(osv != null && osv.getDataList() != null && INDEX > -1 && osv.getDataList().size() > INDEX){
				Chatlogs bea = (Chatlogs) osv.getDataList().get(INDEX);
				if(bea == null)
					return;
				if("0".equals(bea.getRead())){
					bea.setRead("1");
					osv.setChanged();
				}				
			}
			FriendObservable osv1 = FriendObservable.getInstance();
			if(osv1 != null && osv1.getDataList() != null && INDEX > -1 && osv1.getDataList().size() > INDEX){
				FriendMain bea = (FriendMain) osv1.getDataList().get(INDEX);
				if(bea != null){
					String sread = bea.getRead();
					if(sread != null && !"".equals(sread) && !"0".equals(sread)){
						bea.setRead("0");
						osv1.setChanged();
					}
				}
			}	
			
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread and returns the raw response text for onPostExecute.
			NewNetHttpPost netPost = new NewNetHttpPost();
			netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
			netPost.addNameValuePair("targetId", userCode);
			netPost.setUrl(checkisFriendUrl);
			return netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "tmp.data", false);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			
		}

		@Override
		protected void onPostExecute(String result) {
			// Stores the answer in the activity's result field before message 99 reads it.
			ChatContentActivity.this.result = result;
			sendMsg(99);
		}
		@Override
		protected void onCancelled() {
		}
	}

	class LoadThread extends Thread {
		/**
		 * Downloads only when a URL exists and no image is loaded yet. It redraws the header
		 * through rui only when the load produced a bitmap.
		 */
		public void run() {

			boolean flag = false;

			if ((!headImgUrl.equals("")) && loadImg == null) {

				loadBitmap(headImgUrl);
				flag = loadImg != null;
			}

			if (flag && rui != null) {
				runOnUiThread(rui);
			}
			loader = null;
		}
	}

	/**
	 * 消息记录列表适配器
	 * 
	 */
	class NewsAdapter extends BaseAdapter {
		/**
		 * Feeds rows straight from beanList. getItem and getItemId both return the position, and
		 * the click listener relies on this.
		 */
		private LayoutInflater mInflater;

		public NewsAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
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
			clBean = (Chatlogs) beanList.get(position);

			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.chatlogs_content_item,
						null);
				holders = new ViewHolder();
				holders.txtcontent = (TextView) convertView
						.findViewById(R.id.txt_context);
				holders.txtTime = (TextView) convertView
						.findViewById(R.id.chat_item_time);
				holders.mycontent = (LinearLayout) convertView
						.findViewById(R.id.left_layout);
				holders.otherContenttxt = (TextView) convertView
						.findViewById(R.id.txt_othercontext);
				holders.othertxtTime = (TextView) convertView
						.findViewById(R.id.txt_othertime);
				holders.othercontent = (LinearLayout) convertView
						.findViewById(R.id.right_layout);

				convertView.setTag(holders);
			} else {
				holders = (ViewHolder) convertView.getTag();
			}
			if (clBean == null){
				return null;
			} else {
				// Messages whose user code matches the logged-in user show in left_layout with the
				// "mine" prefix, and all others show in right_layout. Each branch hides the other
				// side, so a recycled row never keeps the wrong one visible.
				if (LoginBusiness.getUserCode().equals(
						clBean.getUserCode())) {//当前用户显示
					// 显示自己
					holders.txtcontent.setText(getString(R.string.mine)
							+ clBean.getChatContent());
					holders.txtTime.setText(clBean.getChatTime());
					holders.mycontent.setVisibility(View.VISIBLE);
					holders.othercontent.setVisibility(View.GONE);

				} else {
					// 显示别人
					holders.otherContenttxt.setText(clBean.getChatContent());
					holders.othertxtTime.setText(clBean.getChatTime());
					holders.mycontent.setVisibility(View.GONE);
					holders.othercontent.setVisibility(View.VISIBLE);
				}

			}
			return convertView;
		}

	}

	// 用于加快列表界面的加载，将控件View作为参数传入
	// 设置控件中文本和图片，免去findViewById加载过程
	static class ViewHolder {
		/**
		 * Each row has two sets of widgets, one for the user's own messages and one for the other
		 * party's; getView shows one and hides the other.
		 */
		TextView txtTime, txtcontent, othertxtTime, otherContenttxt;
		LinearLayout mycontent, othercontent;

	}

}
