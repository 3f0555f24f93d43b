/*
 * Shows one microblog post's header and its paged comment list, lets the user post a comment, and
 * lets the post's author delete comments. Network work runs on a background thread kept in
 * dealThread. Each worker ends by calling sendMsg with a code, and the Handler built in
 * createHandle applies the result on the main thread, for example merging the rows parsed into
 * found into beanList on message 66. After a post or delete succeeds, notifyChange or notifyOthers
 * edits the shared observable lists chosen by DFTYPE and INDEX so other screens see the new count
 * and comment previews. createHandle must run before the first load, because that worker reports
 * back through the handler.
 */
package com.pelnevio.zone.personalcenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.data.MicBlogObservable;
import com.pelnevio.zone.data.NewThingObservable;
import com.pelnevio.zone.data.SpAnimateObservable;
import com.pelnevio.zone.datamodel.CommentBean;
import com.pelnevio.zone.datamodel.MicBlogCommentBean;
import com.pelnevio.zone.datamodel.MicroBlogging;
import com.pelnevio.zone.datamodel.NewThingBean;
import com.pelnevio.zone.datamodel.SpaceAnimateBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.otherperson.NewOtherPersonCenter;
import com.pelnevio.zone.util.ConstCls;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 微博评论列表
 * 
 */
public class MicBlogCommentList extends NewBaseActivity {

	private ImageView returnImg = null;
	private ListView listMain = null;
	private ImageView imgHead = null;
	private TextView nickname = null, txt_address = null, txt_time = null,
			txt_msgNum = null, txt_content = null;
	private Button btnComment = null;
	private EditText editComment;

	/**
	 * Comment-list endpoint, read from string resources in onCreate and used by both moreComment
	 * and loadPage.
	 */
	private String micBlogCommentUrl = "";

	/**
	 * User code of the post's author, from the "owner" extra. It is sent as targetId when loading
	 * comments. It is also compared with the logged-in user to decide whether profile links open
	 * and whether each row gets a delete icon.
	 */
	private String owner = "";
	/**
	 * pageIndex starts at 1 and only grows, by one per footer tap. Together with pageSize it gives
	 * the row count a run of full pages would have: pageIndex 3 with pageSize 10 expects 30 rows.
	 * The footer and message 10 compare beanList against that count.
	 */
	private int pageSize = 10, pageIndex = 1;

	/**
	 * Id of the post whose comments are shown. It is sent as blogId and matched against getMainId
	 * when updating shared lists.
	 */
	private String micBlogId = "";

	/**
	 * Row position chosen by tapping a delete icon, and -1 until then. deleteComment reads it on
	 * the worker thread and message 15 removes that row, so it must stay unchanged between the
	 * confirmation and the reply.
	 */
	private int delCommentIndex = -1;

	/**
	 * Reassigned on every getView call, so it only refers to the row bound most recently.
	 */
	private ViewHolder holder;
	private boolean isscroll = false;
	private Bitmap mDefaultIcon;

	/**
	 * The comment just posted, built before the request so that notifyChange can copy its text,
	 * time, nickname and id into other lists. It is set to null after a failed post and again by
	 * message 99.
	 */
	private MicBlogCommentBean tmpBean = null;
	/** 线程解析出的评论 */
	private ArrayList<Object> found = new ArrayList<Object>();
	/**
	 * Position of this post in the shared list picked by DFTYPE, from the "INDEX" extra.
	 * Bundle.getInt yields 0 when the key is absent, so the -1 default only survives when there
	 * are no extras at all. Every lookup by INDEX is guarded by INDEX > -1 and size > INDEX.
	 */
	private int INDEX = -1;
	// 数据类型
	private char DFTYPE = '1';
	/**
	 * cid holds the id of the comment being deleted; it is set on the delete worker thread and
	 * matched in notifyOthers. title is the post text, shown in the header and copied into the
	 * space-activity entry when a comment is posted.
	 */
	private String cid = "", title = "";

	/**
	 * Dialog id for the login prompt, kept apart from id 0, which onCreateDialog uses for the
	 * delete confirmation.
	 */
	private final int ISLOGIN_DIALOG = 1024;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and the title layout
		// can only be set after it, so these three calls must keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.micblog_comment_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_layout);
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		micBlogCommentUrl = getString(R.string.micBlogCommentUrl);

		returnImg = (ImageView) findViewById(R.id.img_return);
		returnImg.setVisibility(View.VISIBLE);
		returnImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// filesDir is passed to every doRequest call and to isLog; baseContext is used for the
		// dialogs, toasts and intents built inside listeners.
		filesDir = this.getFilesDir();
		baseContext = this;

		imgHead = (ImageView) findViewById(R.id.img_head);
		nickname = (TextView) findViewById(R.id.txt_nickname);
		txt_address = (TextView) findViewById(R.id.txt_address);
		txt_time = (TextView) findViewById(R.id.txt_time);
		txt_msgNum = (TextView) findViewById(R.id.txt_msgNum);
		txt_content = (TextView) findViewById(R.id.txt_content);
		editComment = (EditText) findViewById(R.id.edit_comment);

		// 接收数据并将其显示到相应控件上
		Intent dataIntent = this.getIntent();
		// Without extras the header stays empty, and micBlogId and owner keep their empty-string
		// defaults, so requests go out with empty ids.
		if (dataIntent != null) {
			Bundle ddBund = dataIntent.getExtras();

			if (ddBund != null) {
				nickname.setText(ddBund.getString("nickname"));
				// 微博Id
				micBlogId = ddBund.getString("micBlogId");
				INDEX = ddBund.getInt("INDEX");
				// DFTYPE picks which shared lists notifyChange and notifyOthers update ('M', 'N',
				// 'm', 'a' or 'n'). Bundle.getChar returns 0 when the key is missing, which
				// matches no case, so nothing outside this screen is updated.
				DFTYPE = ddBund.getChar("DFType");

				// A null bitmap and an IOException from loadBitmap both fall back to the bundled
				// default head image.
				try {
					Bitmap bit = loadBitmap(ddBund.getString("headUrl"));
					if (bit != null) {
						imgHead.setImageBitmap(bit);
					} else {
						imgHead.setImageResource(R.drawable.default_head);
					}
				} catch (IOException e1) {
					e1.printStackTrace();
					imgHead.setImageResource(R.drawable.default_head);
				}
				// owner may be null if the extra is missing; the null checks in the click
				// listeners and in getView allow for that.
				owner = ddBund.getString("owner");
				title = ddBund.getString("content");
				txt_content.setText("  " + title);
				txt_address.setText(ddBund.getString("mAddress"));
				txt_time.setText(ddBund.getString("pTime"));
			}

		}

		// Tapping the author's avatar opens their profile only when the user is logged in and the
		// author is someone else. A logged-out user gets the login prompt instead, and the
		// nickname listener below does the same.
		imgHead.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 登录判断
				if (isLog(filesDir)) {
					if (owner != null
							&& !owner.equals(LoginBusiness.getUserCode())) {
						Intent startIntent = new Intent(baseContext,
								NewOtherPersonCenter.class);
						startIntent.putExtra("owner", owner);
						startActivity(startIntent);
					}
				} else {
					showDialog(ISLOGIN_DIALOG);
				}
			}
		});

		nickname.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 登录判断
				if (isLog(filesDir)) {
					if (owner != null
							&& !owner.equals(LoginBusiness.getUserCode())) {
						Intent startIntent = new Intent(baseContext,
								NewOtherPersonCenter.class);
						startIntent.putExtra("owner", owner);
						startActivity(startIntent);
					}
				} else {
					showDialog(ISLOGIN_DIALOG);
				}
			}
		});

		btnComment = (Button) findViewById(R.id.btn_publish);
		btnComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before any branch runs, including the login prompt and
				// the empty-text toast.
				hideSoft();
				// 登录判断
				if (!isLog(filesDir)) {
					showDialog(ISLOGIN_DIALOG);
				} else {
					// The trimmed text is only used for the empty check; sendComment later reads
					// the untrimmed field contents as the body.
					String tt = editComment.getText().toString().trim();
					if (tt == null || "".equals(tt)) {
						Toast.makeText(baseContext,
								getString(R.string.reviewTestTip), 200).show();
					} else {
						sendComment();
					}
				}
			}
		});

		listMain = (ListView) findViewById(R.id.list_main);
		// The footer holds two parts: imgFooter, the tap-for-more image, and loadFooter, the
		// loading row. It is added before setAdapter, which older ListView versions require for
		// footer views.
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext)
				.inflate(R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		// The more image starts hidden; onScroll or message 66 shows it once rows exist.
		imgFooter.setVisibility(View.GONE);
		listMain.addFooterView(footerLayout, null, true);

		imgFooter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A further page is requested only when every page so far came back full and fewer
				// than 80 rows are loaded. With pageSize 10, 10 rows after page 1 gives 10 >= 10,
				// so pageIndex becomes 2 and message 1000 calls loadPage. With 7 rows the test
				// fails and message 0 hides both footer parts.
				if (beanList.size() >= (pageIndex + 0) * pageSize
						&& beanList.size() < 80) {
					// Once set, bImgFooterClick stops messages 0, -11, -22 and 406 from
					// overwriting the hint text.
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

		// The adapter reads beanList directly, so rows appear only after the handler adds to
		// beanList and calls changeUI.
		baseAdapter = new CommentAdapter(this);
		listMain.setAdapter(baseAdapter);

		initListViewEvent();
		// 先定义hadnle
		createHandle();
		// The first page is fetched right away on a worker thread, and its result arrives as a
		// handler message.
		moreComment();

	}

	/**
	 * 初始化ListView的各种监听事件
	 */
	private void initListViewEvent() {
		listMain.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				// arg1 is the first visible position, arg2 the visible count and arg3 the total
				// including the footer, so this holds once the footer row is on screen. The more
				// image then uses the same full-page and 80-row test as the footer tap.
				if (arg1 + arg2 >= arg3) {
					if (beanList.size() >= (pageIndex + 0) * pageSize
							&& beanList.size() < 80) {
						imgFooter.setVisibility(View.VISIBLE);
					} else {
						imgFooter.setVisibility(View.GONE);
					}
				}

			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}
		});

		listMain.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping any row only dismisses the keyboard.
				hideSoft();
			}
		});
	}

	/**
	 * 评论
	 */
	private void sendComment() {
		// When this progress dialog stops, it interrupts the worker thread currently held in
		// dealThread.
		progressDialog = new ProgressDialog(baseContext) {
			/** 停止时中断处理线程 */
			@Override
			public void onStop() {
				if (dealThread != null) {
					dealThread.interrupt();
				}
			}
		};
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(this.getString(R.string.reg_wait));
		progressDialog.setCancelable(true);
		progressDialog.show();

		// Runs on a worker thread. The server reply must parse as an integer comment id above 0.
		// Anything else, including a non-numeric reply that throws, clears tmpBean and sends -99.
		runnable = new Runnable() {

			@Override
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(getString(R.string.micBlogCommentPubUrl));
				netPost.addNameValuePair(ConstCls.USERCODE,
						LoginBusiness.getUserCode());
				netPost.addNameValuePair("blogId", micBlogId);
				String ttc = editComment.getText().toString();
				netPost.addNameValuePair("body", ttc);
				// The local bean mirrors the posted comment with the current user's nickname, code
				// and head URL and the reletime string as its time, so it can be shown without
				// reloading the list.
				tmpBean = new MicBlogCommentBean();
				tmpBean.setComment(ttc);
				tmpBean.setHeadImgUrl(LoginBusiness.getUser() == null ? ""
						: LoginBusiness.getUser().getHeadImgUrl());
				tmpBean.setNickname(LoginBusiness.getNickname());
				tmpBean.setUserCode(LoginBusiness.getUserCode());
				tmpBean.setTime(getString(R.string.reletime));
				tmpBean.setFrom(getString(R.string.fromAndroid));
				String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/",
						"temp.data", false);
				try {
					int reviewId = Integer.parseInt(response);
					if (reviewId > 0) {
						tmpBean.setCommentId(reviewId+"");
						final MicBlogCommentBean added = tmpBean;
						// beanList is changed on the main thread, and the new comment goes to
						// index 0 so it shows first.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (beanList != null) {
									beanList.add(0, added);
								}
							}
						});
						// notifyChange runs here on the worker thread and reads tmpBean, so it
						// must run before message 99 clears tmpBean.
						notifyChange();
						sendMsg(99);
					} else {
						tmpBean = null;
						sendMsg(-99);
					}

				} catch (Exception e) {
					tmpBean = null;
					sendMsg(-99);
				}
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();

	}

	/**
	 * 发表评论后更新其他列表
	 */
	private void notifyChange() {
		// Each case mirrors the new comment into the shared lists of the screen that opened this
		// one. An Integer.parseInt failure on a stored count is caught and skips the count
		// increment and setChanged call for that entry.
		switch (DFTYPE) {
		case 'M':
			NewThingObservable osv = NewThingObservable.getInstance();
			if (osv != null) {
				if (osv.getDataList() != null && INDEX > -1
						&& osv.getDataList().size() > INDEX) {
					NewThingBean bea = (NewThingBean) osv.getDataList()
							.get(INDEX);
					if (bea != null) {
						try {
							ArrayList<CommentBean> bs = bea.getComments();
							if (bs == null) {
								bs = new ArrayList<CommentBean>();
								bea.setComments(bs);
							}
							CommentBean cb = new CommentBean();
							cb.setComment(tmpBean.getComment());
							cb.setCommentTime(tmpBean.getTime());
							cb.setNickname(tmpBean.getNickname());
							cb.setCommentID(tmpBean.getCommentId());
							// Once the preview already holds three or more comments, the first one
							// is overwritten instead of the list growing, so [a, b, c] becomes
							// [new, b, c]. Shorter lists get the new comment inserted at the
							// front.
							if (bs.size() > 2) {
								bs.set(0, cb);
							} else {
								bs.add(0, cb);
							}
							bea.setMsgNum((Integer.parseInt(bea.getMsgNum()) + 1)
									+ "");
							// 开始通知变化
							osv.setChanged();
						} catch (Exception e) {
						}
					}
				}
			}
			break;
		case 'N':
			// 更新“新鲜事”
			NewThingObservable osv1 = NewThingObservable.getInstance();
			if (osv1 != null) {
				if (osv1.getDataList() != null && INDEX > -1
						&& osv1.getDataList().size() > INDEX) {
					NewThingBean bea = (NewThingBean) osv1.getDataList()
							.get(INDEX);
					if (bea != null) {
						try {
							ArrayList<CommentBean> bs = bea.getComments();
							if (bs == null) {
								bs = new ArrayList<CommentBean>();
								bea.setComments(bs);
							}
							CommentBean cb = new CommentBean();
							cb.setComment(tmpBean.getComment());
							cb.setCommentTime(tmpBean.getTime());
							cb.setNickname(tmpBean.getNickname());
							cb.setCommentID(tmpBean.getCommentId());
							// In this case the newest comment goes last: [a, b, c] becomes [a, b,
							// c, new] and then [b, c, new], keeping three. With fewer than three
							// entries it is simply appended.
							if (bs.size() > 2) {
								bs.add(3, cb);
								bs.remove(0);
							} else {
								bs.add(bs.size(), cb);
							}
							// In this case tmpBean is cleared right after copying, and message 99
							// clears it again.
							tmpBean = null;
							bea.setMsgNum((Integer.parseInt(bea.getMsgNum()) + 1)
									+ "");
							osv1.setChanged();
						} catch (Exception e) {
						}
					}
				}
			}
			break;
		case 'm':
			MicBlogObservable micBv = MicBlogObservable.getInstance();
			if (micBv != null) {
				// 更新微博评论数
				if (micBv.getDataList() != null && INDEX > -1
						&& micBv.getDataList().size() > INDEX) {
					MicroBlogging mbe = (MicroBlogging) micBv.getDataList()
							.get(INDEX);
					// A null entry at INDEX breaks out of the whole switch, which skips the
					// news-feed scan below.
					if (mbe == null) {
						break;
					}
					try {
						mbe.setmCount((Integer.parseInt(mbe.getmCount()) + 1)
								+ "");
						// 开始通知变化
						micBv.setChanged();
					} catch (Exception e) {
					}
				}
			}

			// 更新“新鲜事”中对应的微博
			NewThingObservable osv2 = NewThingObservable.getInstance();
			if (osv2 != null) {
				if (osv2.getDataList() != null && micBlogId != null
						&& !"".equals(micBlogId) && osv2.getDataList().size() > 0) {
					ArrayList<Object> ntList = osv2.getDataList();
					NewThingBean bea;
					// Every entry whose main id equals micBlogId is updated; the loop does not
					// stop at the first match.
					for (int i = 0; i < ntList.size(); i++) {
						bea = (NewThingBean) ntList.get(i);
						if (bea != null && bea.getMainId().equals(micBlogId)) {
							try {
								ArrayList<CommentBean> bs = bea.getComments();
								if (bs == null) {
									bs = new ArrayList<CommentBean>();
									bea.setComments(bs);
								}
								CommentBean cb = new CommentBean();
								cb.setComment(tmpBean.getComment());
								cb.setCommentTime(tmpBean.getTime());
								cb.setNickname(tmpBean.getNickname());
								cb.setCommentID(tmpBean.getCommentId());
								if (bs.size() > 2) {
									bs.set(0, cb);
								} else {
									bs.add(0, cb);
								}
								bea.setMsgNum((Integer.parseInt(bea.getMsgNum()) + 1)
										+ "");
								// 开始通知变化
								osv2.setChanged();
							} catch (Exception e) {
							}
						}
					}

				}
			}
			break;
		case 'a':
			// 同时更新“新鲜事”、“空间动态”
			NewThingObservable osv3 = NewThingObservable.getInstance();
			if (osv3 != null) {
				// 更新“新鲜事”
				if (osv3.getDataList() != null && micBlogId != null
						&& !"".equals(micBlogId) && osv3.getDataList().size() > 0) {
					ArrayList<Object> ntList = osv3.getDataList();
					NewThingBean bea;
					for (int i = 0; i < ntList.size(); i++) {
						bea = (NewThingBean) ntList.get(i);
						if (bea != null && bea.getMainId().equals(micBlogId)) {
							try {
								ArrayList<CommentBean> bs = bea.getComments();
								if (bs == null) {
									bs = new ArrayList<CommentBean>();
									bea.setComments(bs);
								}
								CommentBean cb = new CommentBean();
								cb.setComment(tmpBean.getComment());
								cb.setCommentTime(tmpBean.getTime());
								cb.setNickname(tmpBean.getNickname());
								cb.setCommentID(tmpBean.getCommentId());
								if (bs.size() > 2) {
									bs.set(0, cb);
								} else {
									bs.add(0, cb);
								}
								bea.setMsgNum((Integer.parseInt(bea.getMsgNum()) + 1)
										+ "");
								// 开始通知变化
								osv3.setChanged();
							} catch (Exception e) {
							}
						}
					}
				}
			}
			// A space-activity entry of type "2" is prepended. Its trendsId is the new comment id,
			// which is what notifyOthers matches on to remove it after a delete.
			SpAnimateObservable saOb = SpAnimateObservable.getInstance();
			if (saOb != null) {
				// 如果数据列表为空，则直接新建一个
				ArrayList<Object> list;
				// When the shared list is null, a fresh one is created and stored back through
				// setDataList.
				if (saOb.getDataList() == null) {
					list = new ArrayList<Object>();
				} else {
					list = saOb.getDataList();
				}
				SpaceAnimateBean bean = new SpaceAnimateBean();
				bean.setTime(tmpBean.getTime());
				bean.setContent(tmpBean.getComment());
				bean.setNickname(tmpBean.getNickname());
				bean.setTrendsId(tmpBean.getCommentId());
				bean.setHeadImgUrl(tmpBean.getHeadImgUrl());
				bean.setUserCode(tmpBean.getUserCode());
				bean.setType("2");
				bean.setSubjectId(micBlogId);
				bean.setFrom(tmpBean.getFrom());
				bean.setTitle(title);
				if (list != null) {
					// 往数据页中添加数据
					list.add(0, bean);
					saOb.setDataList(list);
					saOb.setChanged();
				}

			}
			break;
		case 'n':
			// 更新“新鲜事”
			NewThingObservable osv4 = NewThingObservable.getInstance();
			if (osv4 != null) {
				if (osv4.getDataList() != null && INDEX > -1
						&& osv4.getDataList().size() > INDEX) {
					NewThingBean bea = (NewThingBean) osv4.getDataList()
							.get(INDEX);
					if (bea != null) {
						try {
							// This case only bumps the count; the comment previews are left as
							// they are.
							bea.setMsgNum((Integer.parseInt(bea.getMsgNum()) + 1)
									+ "");
							// 开始通知变化
							osv4.setChanged();
						} catch (Exception e) {
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * 删除评论后更新其他列表
	 * 
	 */
	private void notifyOthers(MicBlogCommentBean mbb) {
		// Undoes notifyChange after a delete for 'm', 'N' and 'a'. 'M' and 'n' have no branch, so
		// those lists keep their count and previews.
		if (DFTYPE == 'm') {
			MicBlogObservable micBv = MicBlogObservable.getInstance();
			if (micBv != null) {
				// 更新微博评论数
				if (micBv.getDataList() != null && INDEX > -1
						&& micBv.getDataList().size() > INDEX) {
					MicroBlogging mbe = (MicroBlogging) micBv.getDataList()
							.get(INDEX);
					if (mbe == null) {
						// A null microblog entry returns from the method, so the news-feed update
						// below does not run either.
						return;
					}
					try {
						mbe.setmCount((Integer.parseInt(mbe.getmCount()) - 1)
								+ "");
						// 开始通知变化
						micBv.setChanged();
					} catch (Exception e) {
					}
				}
			}

			// 更新“新鲜事”
			NewThingObservable osv = NewThingObservable.getInstance();
			ArrayList<Object> aLs = osv.getDataList();
			if (osv != null && aLs != null) {
				// Only type "2" entries for this post are touched. Comments whose id equals cid
				// are removed, the count drops by one, and the method returns after the first
				// matching entry.
				for (Object obj : aLs) {
					NewThingBean bea = (NewThingBean) obj;
					if (bea != null) {
						// 只处理类型为"2"的
						if ("2".equals(bea.getType())) {
							ArrayList<CommentBean> bs = bea.getComments();
							if (bs != null && micBlogId != null
									&& micBlogId.equals(bea.getMainId())) {
								CommentBean bean;
								for (int i = 0; i < bs.size(); i++) {
									bean = bs.get(i);
									// 与当前评论ID保持一致
									if (bean != null
											&& bean.getCommentID().equals(cid)) {
										bs.remove(i);
										bea.setComments(bs);
										osv.setChanged();
									}
								}

								try {
									bea.setMsgNum((Integer.parseInt(bea
											.getMsgNum()) - 1) + "");
									// 开始通知变化
									osv.setChanged();
								} catch (Exception e) {
								}

								return;
							}
						}
					}
				}
			}
		} else if (DFTYPE == 'N') {
			// 只更新“新鲜事”
			NewThingObservable osv = NewThingObservable.getInstance();
			if (osv != null) {
				if (osv.getDataList() != null && INDEX > -1
						&& osv.getDataList().size() > INDEX) {
					NewThingBean bea = (NewThingBean) osv.getDataList()
							.get(INDEX);
					if (bea != null) {
						try {
							bea.setMsgNum((Integer.parseInt(bea.getMsgNum()) - 1)
									+ "");
							// 删除相应评论
							ArrayList<CommentBean> bs = bea.getComments();
							if (bs != null) {
								// The loop breaks right after remove, because continuing a
								// for-each over a list it has just modified would throw
								// ConcurrentModificationException.
								for (CommentBean bc : bs) {
									if (bc != null && bc.getCommentID() != null
											&& bc.getCommentID().equals(mbb.getCommentId())) {
										bs.remove(bc);
										break;
									}
								}
							}
							// 开始通知变化
							osv.setChanged();
						} catch (Exception e) {
						}
					}
				}
			}
		} else if (DFTYPE == 'a') {
			// 删除“空间动态”
			SpAnimateObservable saOb = SpAnimateObservable.getInstance();
			if (saOb != null) {
				if (saOb.getDataList() != null) {
					ArrayList<Object> list = saOb.getDataList();
					for (int i = 0; i < list.size(); i++) {
						SpaceAnimateBean bean = (SpaceAnimateBean) list.get(i);
						// 比较
						if (mbb.getCommentId().equals(bean.getTrendsId())) {
							// The match is on trendsId, which notifyChange sets to the comment id
							// for this type, and only the first match is removed.
							list.remove(bean);
							saOb.setDataList(list);
							saOb.setChanged();
							break;
						}
					}
				}
			}

			// 更新“新鲜事”
			NewThingObservable osv = NewThingObservable.getInstance();
			ArrayList<Object> aLs = osv.getDataList();
			if (osv != null && aLs != null) {
				for (Object obj : aLs) {
					NewThingBean bea = (NewThingBean) obj;
					if (bea != null) {
						// 只处理类型为"2"的
						if ("2".equals(bea.getType())) {
							ArrayList<CommentBean> bs = bea.getComments();
							if (bs != null && micBlogId != null
									&& micBlogId.equals(bea.getMainId())) {
								CommentBean bean;
								for (int i = 0; i < bs.size(); i++) {
									bean = bs.get(i);
									// 与当前评论ID保持一致
									if (bean != null
											&& bean.getCommentID().equals(cid)) {
										bs.remove(i);
										bea.setComments(bs);
										osv.setChanged();
									}
								}

								try {
									bea.setMsgNum((Integer.parseInt(bea
											.getMsgNum()) - 1) + "");
									// 开始通知变化
									osv.setChanged();
								} catch (Exception e) {
								}

								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 获取更多评论
	 */
	private void moreComment() {
		// moreComment and loadPage build the same request. The values of pageIndex and minLsId
		// when the worker runs decide which page comes back, and MAXID is always sent as 0.
		runnable = new Runnable() {

			@Override
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(micBlogCommentUrl);
				netPost.addNameValuePair(ConstCls.USERCODE,
						LoginBusiness.getUserCode());
				netPost.addNameValuePair("targetId", owner);
				netPost.addNameValuePair("blogId", micBlogId);
				netPost.addNameValuePair("pageSize", pageSize + "");
				netPost.addNameValuePair("pageIndex", pageIndex + "");
				// 最大ID
				netPost.addNameValuePair(ConstCls.MAXID, "0");
				// 最小ID
				netPost.addNameValuePair(ConstCls.MINID, minLsId + "");
				// The reply is handed to parseString, which turns it into a handler message.
				String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter",
						"photoComment.data", true);

				parseString(response);
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	/**
	 * 获取更多评论
	 */
	private void loadPage() {
			// Called from message 1000, after a footer tap has already advanced pageIndex.
			runnable = new Runnable() {

				@Override
				public void run() {
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(micBlogCommentUrl);
					netPost.addNameValuePair(ConstCls.USERCODE,
							LoginBusiness.getUserCode());
					netPost.addNameValuePair("targetId", owner);
					netPost.addNameValuePair("blogId", micBlogId);
					netPost.addNameValuePair("pageSize", pageSize + "");
					netPost.addNameValuePair("pageIndex", pageIndex + "");
					// 最大ID
					netPost.addNameValuePair(ConstCls.MAXID, "0");
					// 最小ID
					netPost.addNameValuePair(ConstCls.MINID, minLsId + "");
					String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter",
							"photoComment.data", true);

					parseString(response);
				}
			};
		dealThread = new Thread(runnable);
		dealThread.start();

	}

	/**
	 * 删除评论
	 */
	private void deleteComment() {

		// As in sendComment, stopping this dialog interrupts the worker held in dealThread.
		progressDialog = new ProgressDialog(baseContext) {
			/** 停止时中断处理线程 */
			@Override
			public void onStop() {
				if (dealThread != null) {
					dealThread.interrupt();
				}
			}
		};
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(this.getString(R.string.loading));
		progressDialog.setCancelable(true);
		progressDialog.show();

		runnable = new Runnable() {

			@Override
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(getString(R.string.micBlogCommentDelUrl));
				netPost.addNameValuePair(ConstCls.USERCODE,
						LoginBusiness.getUserCode());
				// If delCommentIndex is out of range, cid keeps its previous value and that id is
				// sent.
				if (beanList != null && beanList.size() > delCommentIndex) {
					cid = ((MicBlogCommentBean) beanList.get(delCommentIndex)).getCommentId();
				}
				netPost.addNameValuePair("commentId", cid);
				String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/",
						"temp.data", false);
				// Only the exact reply "1" counts as success and sends message 15. Anything else,
				// including an empty reply, sends -15.
				if ("1".equals(response)) {
					sendMsg(15);
				} else {
					sendMsg(-15);
				}
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	/**
	 * Maps the raw reply to a message. The fixed codes -11, -22, -33 and 406 and the empty string
	 * pass straight through as messages, and anything else is parsed as comment rows.
	 */
	private void parseString(String src) {
		if ("-11".equals(src)) {
			sendMsg(-11);
		} else if ("-22".equals(src)) {
			sendMsg(-22);
		} else if ("-33".equals(src)) {
			sendMsg(-33);
		} else if ("".equals(src)) {
			sendMsg(0);
		} else if ("406".equals(src)) {
			sendMsg(406);
		} else {
			// Rows are separated by <br> and fields by the separator string. A row needs at least
			// seven fields, read in order as nickname, user code, head URL, comment id, time, text
			// and source; shorter rows are dropped.
			String[] records = src.split("<br>");
			if (records != null) {
				String[] record;
				MicBlogCommentBean bean;
				ArrayList<Object> list = new ArrayList<Object>();
				for (String s : records) {
					record = s.split("--g85w-wls--");
					if (record != null && record.length > 6) {
						bean = new MicBlogCommentBean();
						bean.setNickname(record[0]);
						bean.setUserCode(record[1]);
						bean.setHeadImgUrl(record[2]);
						String nId = record[3];
						bean.setCommentId(nId);
						// minLsId and maxLsId track the range of ids seen, and the next request
						// sends minLsId. Starting with both at 0, id 57 gives maxLsId 57 and
						// minLsId 57, then id 42 gives minLsId 42. A non-numeric id leaves both
						// unchanged, but the row is still kept.
						try {
							int iId = Integer.parseInt(nId);
							if (iId > maxLsId) {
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
						bean.setTime(record[4]);
						bean.setComment(record[5]);
						bean.setFrom(record[6]);
						// If onDestroy has nulled beanList, parsing stops, and the rows collected
						// so far are still posted.
						if (beanList == null) {
							break;
						}
						list.add(bean);
					}
				}
				// found is replaced, never appended to, so message 66 adds just this page; the
				// handler reads it on the main thread after this assignment.
				found = list;
				sendMsg(66);
			} else {
				sendMsg(0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pending messages are removed before views and beanList are nulled, so queued work does
		// not run against them. Message 10 is not removed; its handler case checks beanList,
		// listMain and footerLayout for null.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(-22);
			handler.removeMessages(-33);
			handler.removeMessages(66);
			handler.removeMessages(-11);
			handler.removeMessages(-15);
			handler.removeMessages(15);
			handler.removeMessages(-99);
			handler.removeMessages(99);
			handler.removeMessages(406);
			handler.removeMessages(1000);
		}
		holder = null;
		refreshRunnable = null;
		imgFooter = null;
		loadFooter = null;
		footerLayout = null;
		returnImg = null;
		listMain = null;
		imgHead = null;
		beanList = null;
		nickname = null;
		mDefaultIcon = null;
		beanList = null;
		baseAdapter = null;

		super.onDestroy();
	}

	/** 创建handler用于处理消息 */
	@Override
	protected void createHandle() {
		handler = new Handler() {

			public void handleMessage(Message msg) {
				// Every case runs on the main thread; the interrupt check refers to that thread,
				// not to a worker.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						// After a footer tap the hint text is left alone. Either way both footer
						// parts are hidden, since message 0 comes from an empty reply or a footer
						// tap with no further page.
						if (!bImgFooterClick && nothingInfoTxt != null
								&& !isscroll) {
							nothingInfoTxt.setText(R.string.nothinginfo);
						} else if (!bImgFooterClick && nothingInfoTxt != null
								&& isscroll) {
							nothingInfoTxt.setText(R.string.nothinginfo);
							isscroll = false;
						}
						if (imgFooter != null) {
							imgFooter.setVisibility(View.GONE);
						}
						if (loadFooter != null) {
							loadFooter.setVisibility(View.GONE);
						}
						break;
					case 66:
						// 在主线程加入列表
						if (beanList != null) {
							// found holds the page parsed by the last worker. It is appended here
							// so that beanList only changes on the main thread.
							beanList.addAll(found);
						}
						if (beanList == null || beanList.size() == 0) {
							if (nothingInfoTxt != null && !isscroll) {
								nothingInfoTxt.setText(R.string.nothinginfo);
							} else if (nothingInfoTxt != null && isscroll) {
								nothingInfoTxt.setText(R.string.nothinginfo);
								isscroll = false;
							}
						} else {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setVisibility(View.GONE);
								isscroll = false;
							}
							if (baseAdapter != null) {
								// 更新数据
								changeUI();
								// 加载头像
								sendMsg(1);
							}
						}
						if (imgFooter != null) {
							imgFooter.setVisibility(View.VISIBLE);
						}
						if (loadFooter != null) {
							loadFooter.setVisibility(View.GONE);
						}
						// Message 10 then hides the whole footer if the last page came back short,
						// for example 15 rows with pageIndex 2 and pageSize 10.
						sendMsg(10);
						break;
					case -11:
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.connectError);
						}
						isscroll = false;
						sendMsg(10);
						break;
					case -22:
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.netAnomalies);
						}
						isscroll = false;
						sendMsg(10);
						break;
					case -33:
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.netAnomalies);
						}
						isscroll = false;
						sendMsg(10);
						break;
					case -15:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext,
								getString(R.string.operate_failure), 200)
								.show();
						break;
					case 15:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (beanList != null) {
							// The row at delCommentIndex is removed and handed to notifyOthers,
							// which needs its comment id in the 'N' and 'a' branches.
							MicBlogCommentBean mbb = (MicBlogCommentBean) beanList
									.remove(delCommentIndex);
							notifyOthers(mbb);
							changeUI();
						}
						sendMsg(10);
						break;
					case 1:
						loadingHead();
						break;
					case -99:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext,
								getString(R.string.reviewFalse), 200).show();
						break;
					case 99:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (editComment != null) {
							editComment.setText("");
						}
						// The insert posted by runOnUiThread and this message both go through the
						// main thread's queue, in that order, so the new row is already in
						// beanList here.
						if (beanList == null || beanList.size() == 0) {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setText(R.string.nothinginfo);
							}
						} else {
							if (nothingInfoTxt != null) {
								nothingInfoTxt.setVisibility(View.GONE);
							}
							if (baseAdapter != null && beanList != null) {
								// 更新数据
								changeUI();
								// 清空临时评论并加载头像
								tmpBean = null;
								sendMsg(1);
							}
						}
						sendMsg(10);
						break;
					case 10:
						// Hides the whole footer once beanList holds fewer rows than pageIndex
						// full pages. With pageIndex 1 and pageSize 10, 9 rows hide it and 10 keep
						// it.
						if (beanList == null
								|| beanList.size() < (pageIndex + 0) * pageSize) {
							if (listMain != null && footerLayout != null) {
								footerLayout.setVisibility(View.GONE);
							}
						}
						break;
					case 1000:
						// loadPage starts the next-page request; pageIndex was already advanced by
						// the footer tap.
						loadPage();
						break;
					case 406:
						if (!bImgFooterClick && nothingInfoTxt != null) {
							nothingInfoTxt.setText(R.string.no_auth);
						}
						sendMsg(10);
						break;
					}
				}
			}
		};
	}

	/**
	 * 刷新列表
	 */
	private void changeUI() {
		// refreshRunnable is null after onDestroy, so a refresh requested then does nothing.
		if (refreshRunnable != null) {
			runOnUiThread(refreshRunnable);
		}
	}

	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			if (listMain != null && baseAdapter != null) {
				baseAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Row view references cached on each convertView through setTag, so recycled rows skip the
	 * findViewById calls.
	 */
	class ViewHolder {
		LinearLayout img_head; // 头像
		LinearLayout img_delete; // 删除
		LinearLayout lay_nickname; // 昵称
		TextView txt_time, // 时间
				txt_address, // 微博地址
				txt_content, // 内容
				txt_from; // 微博数据来源
	}

	class CommentAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public CommentAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
			// The default head bitmap is decoded once here and used for every row whose bean has
			// no bitmap yet.
			mDefaultIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.default_head);
		}

		@Override
		public int getCount() {
			// beanList must not be null while the list is attached; onDestroy nulls both beanList
			// and the adapter field.
			return beanList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean; the click handlers read beanList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.photo_comment_item, null);

				holder = new ViewHolder();
				holder.lay_nickname = (LinearLayout) convertView
						.findViewById(R.id.txt_nickname);
				holder.txt_time = (TextView) convertView
						.findViewById(R.id.txt_time);
				holder.txt_content = (TextView) convertView
						.findViewById(R.id.txt_comment);
				holder.img_head = (LinearLayout) convertView
						.findViewById(R.id.img_head);
				holder.txt_from = (TextView) convertView
						.findViewById(R.id.txt_from);
				holder.img_delete = (LinearLayout) convertView
						.findViewById(R.id.img_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MicBlogCommentBean fmBean = (MicBlogCommentBean) beanList.get(position);

			// 昵称
			String code = fmBean.getUserCode();
			// The nickname and head views are rebuilt on every bind because rows are recycled, and
			// removeAllViews drops the previous row's views and listeners.
			holder.lay_nickname.removeAllViews();
			TextView txt_nickname = new TextView(mContext);
			txt_nickname.setText(fmBean.getNickname());
			txt_nickname.setTextAppearance(mContext,
					R.style.list_item_nickname);
			// The view id is set to the row position, so the click listener can find its bean with
			// beanList.get(v.getId()) when tapped.
			txt_nickname.setId(position);
			holder.txt_from.setText(fmBean.getFrom());

			holder.lay_nickname.addView(txt_nickname, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			// 不是自己才加事件
			if (LoginBusiness.getUserCode() != null
					&& !LoginBusiness.getUserCode().equals(code)) {
				// Profile links are only added for other users' comments, and only when a user
				// code is present.
				txt_nickname.setBackgroundResource(R.drawable.img_touch_style);
				txt_nickname.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (beanList != null) {
							MicBlogCommentBean tls = (MicBlogCommentBean) beanList.get(v.getId());
							String code = tls.getUserCode();
							Intent startIntent = new Intent(mContext,
									NewOtherPersonCenter.class);
							startIntent.putExtra("owner", code);
							startActivity(startIntent);
						}
					}
				});
			}

			// 时间
			holder.txt_time.setText(fmBean.getTime());

			// 评论内容
			holder.txt_content.setText(fmBean.getComment());

			// 头像
			ImageView img = new ImageView(mContext);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);// 居中
			img.setPadding(2, 2, 2, 2);
			img.setBackgroundResource(R.drawable.head_img_bg);
			img.setId(position);

			if (fmBean.getBitmap() == null) {
				img.setImageBitmap(mDefaultIcon);
			} else {
				img.setImageBitmap(fmBean.getBitmap());
			}

			// 不是自己才加事件
			if (LoginBusiness.getUserCode() != null
					&& !LoginBusiness.getUserCode().equals(code)) {
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (beanList != null) {
							MicBlogCommentBean tls = (MicBlogCommentBean) beanList.get(v.getId());
							String code = tls.getUserCode();
							Intent startIntent = new Intent(mContext,
									NewOtherPersonCenter.class);
							startIntent.putExtra("owner", code);
							startActivity(startIntent);
						}
					}
				});
			}

			holder.img_head.removeAllViews();
			holder.img_head.addView(img, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			// 不是自己才加事件
			if (LoginBusiness.getUserCode() != null
					&& !LoginBusiness.getUserCode().equals(code)) {
				// For other users, the touch background replaces head_img_bg and this listener
				// replaces the identical one set above.
				img.setBackgroundResource(R.drawable.img_touch_style);
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (beanList != null) {
							MicBlogCommentBean tls = (MicBlogCommentBean) beanList.get(v.getId());
							String code = tls.getUserCode();
							Intent startIntent = new Intent(mContext,
									NewOtherPersonCenter.class);
							startIntent.putExtra("owner", code);
							startActivity(startIntent);
						}
					}
				});
			}

			// 微博发布者可以删除评论
			if (owner != null && owner.equals(LoginBusiness.getUserCode())) {
				// Only the post's author sees a delete icon, on every row, including other
				// people's comments. For everyone else the delete area is hidden, so a recycled
				// row does not keep an old icon.
				ImageView img1 = new ImageView(mContext);
				img1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);// 居中
				img1.setPadding(6, 0, 6, 0);
				img1.setId(position);
				img1.setImageResource(R.drawable.ico_delete);
				img1.setBackgroundResource(R.drawable.img_touch_style);
				// 删除按钮
				holder.img_delete.setVisibility(View.VISIBLE);
				holder.img_delete.removeAllViews();
				holder.img_delete.addView(img1, new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				img1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (beanList != null) {
							// The row position is stored before the confirmation dialog opens, and
							// deleteComment reads it only after the user confirms.
							delCommentIndex = v.getId();
							showDialog(0);
						}
					}
				});
			} else {
				holder.img_delete.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Activity.showDialog calls this once per id and then reuses the dialog, so the delete
		// dialog holds no row data and relies on delCommentIndex at confirm time.
		switch (id) {
		case 0:
			addDialog = new AlertDialog.Builder(baseContext)
					.setIcon(R.drawable.hintinfo)
					.setTitle(getString(R.string.deltitle))
					.setMessage(getString(R.string.hintContnet))
					.setPositiveButton(getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									deleteComment();
								}
							})
					.setNegativeButton(getString(R.string.dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			return addDialog;

		case ISLOGIN_DIALOG:
			AlertDialog isLogDialog = new AlertDialog.Builder(baseContext)
					.setIcon(R.drawable.hintinfo)
					.setTitle(getString(R.string.loginTest))
					.setPositiveButton(getString(R.string.dialog_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent logIntent = new Intent(baseContext,
											LoginActivity.class);
									// Starts login with request code 11; the negative button just
									// closes the dialog.
									startActivityForResult(logIntent, 11);
								}
							})
					.setNegativeButton(getString(R.string.dialog_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			isLogDialog.setMessage(this.getString(R.string.loginTip));
			return isLogDialog;
		}
		return null;
	}

}
