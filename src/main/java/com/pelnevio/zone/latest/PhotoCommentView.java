/*
 * Shows one photo of a user's album together with its comments. The album is fetched page by page
 * on a background thread, the requested photo (or the first one) is shown full size, and
 * left/right arrows step through the photos loaded so far. Request threads never touch views; they
 * report through sendMsg codes, and the Handler built in createHandle turns those codes into UI
 * updates. Choosing a photo in toPerform loads its bitmap and sends code -9, which clears the
 * comment list and calls moreComment. Comment pages then arrive through parseString and code 66,
 * and code 77 follows to load the commenters' head images. The logged-in album owner gets a delete
 * button on each comment, and a comment posted through ReplyTextMessage is inserted at the top on
 * return.
 */
package com.pelnevio.zone.latest;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseActivity;
import com.pelnevio.zone.activity.ReplyTextMessage;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.datamodel.PhotoCommentBean;
import com.pelnevio.zone.datamodel.SPhotoItemBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.otherperson.NewOtherPersonCenter;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoCommentView extends BaseActivity {

	private FrameLayout comFrame;
	
	/**
	 * Holder of the row most recently bound: getView overwrites it for every row, so at any moment
	 * it only refers to the views of the row being bound.
	 */
	private ViewHolder holder;

	private ImageView returnImg = null;

	private ListView listMain = null;

	// 相片拥有者头像
	private ImageView imgHead = null;

	private TextView nickname = null;

	private TextView txt_photoName = null;

	private TextView txt_address = null;
	
	private TextView txt_time = null;
	
	private TextView txt_msgNum = null;

	private ImageView imgBig = null;
	
	private ImageView toLeft;
	
	private ImageView toRight;

	private Button btnModify = null;

	private Button btnDelete = null;

	private Button btnCollect = null;

	private Button btnComment = null;

	/**
	 * Comments of the photo on screen, in display order. Handler code -9 clears it when another
	 * photo is chosen and parseString appends to it. onDestroy sets it to null, which is why later
	 * callbacks check for null.
	 */
	private ArrayList<PhotoCommentBean> beanList = new ArrayList<PhotoCommentBean>();

	private CommentAdapter commentAdapter = null;

	/**
	 * Album photos loaded so far, appended page by page by parseImgString on the gallery thread;
	 * tmpInt, varInt and selected are positions in this list.
	 */
	private ArrayList<SPhotoItemBean> picList = new ArrayList<SPhotoItemBean>();

	private String accessUrl = "";

	private String photoCommentUrl = "";

	/**
	 * User code of the album owner, taken from the launching Intent and compared with the
	 * logged-in user code to decide owner-only controls and whose profile a click opens.
	 */
	private String owner = "";

	/**
	 * Pending photo name: handler code 88 applies it to the title and to the current bean, and
	 * codes 88 and -88 both reset it to empty.
	 */
	private String str_pname = "";

	/**
	 * Comment paging: pageIndex is the 1-based page last requested, and toPerform resets it to 1
	 * for each newly shown photo.
	 */
	private int pageSize = 10;

	private int pageIndex = 1;

	/**
	 * Album paging; toPerform advances pageImgIndex when the viewer comes near the end of the
	 * loaded photos.
	 */
	private int pageImgSize = 10;

	private int pageImgIndex = 1;

	private Bitmap mDefaultIcon;
	
	/**
	 * Bitmap handed from the big-image loader thread to handler code 55, which puts it on screen.
	 */
	private Bitmap tmpBitmap = null;
	
	private Runnable galleryRunnable = null;
	
	private Thread galleryThread = null;

	/**
	 * Index in picList of the photo on screen, or -1 before one is shown; toPerform compares a new
	 * position against it to skip reloading the same photo.
	 */
	private int tmpInt = -1;
	
	/**
	 * Cursor moved by the arrow buttons; it stays -1 until the first press seeds it from selected,
	 * or until code 44 sets it to 0.
	 */
	private int varInt = -1;

	private String bigImgUrl = "";

	/**
	 * Id of the photo on screen, sent with comment requests and with a posted comment; moreComment
	 * captures it so that late answers for another photo are discarded.
	 */
	private String photoId = "";

	private String photoBoxId = "";
	
	/**
	 * Index of the photo to show once the album arrives. It is 0 when no photo id was passed;
	 * otherwise parseImgString sets it to the position of the matching id, and it stays -1 until
	 * then.
	 */
	private int selected = -1;

	/**
	 * Position of the comment chosen for deletion. The row's delete button sets it, the request
	 * thread reads it, and handler code 15 removes that row.
	 */
	private int delCommentIndex = -1;

	/**
	 * Request code that ties the result of ReplyTextMessage to onActivityResult.
	 */
	private final int PUB_COMMENT = 5741;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and its layout can
		// only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.photo_comment_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_layout);

		accessUrl = getString(R.string.photosUrl);
		photoCommentUrl = getString(R.string.photoCommentUrl);

		Line_nothing_img = (LinearLayout) findViewById(R.id.nothing_img);
		nothingInfoImg = (ImageView) findViewById(R.id.nothing_hint);

		returnImg = (ImageView) findViewById(R.id.img_return);
		returnImg.setVisibility(View.VISIBLE);
		returnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				finish();
			}
		});

		// filesDir is the root the request threads pass to doRequest for their cached responses.
		filesDir = getFilesDir();
		baseContext = this;


		imgHead = (ImageView) findViewById(R.id.img_head);
		nickname = (TextView) findViewById(R.id.txt_nickname);
		txt_photoName = (TextView) findViewById(R.id.txt_photoName);
		txt_address = (TextView) findViewById(R.id.txt_address);
		txt_time = (TextView) findViewById(R.id.txt_time);
		txt_msgNum = (TextView) findViewById(R.id.txt_msgNum);
		
		Intent dataIntent = getIntent();
		// The extras name the album (photoBoxID) and the photo (photoID) to open; INDEX and DFType
		// are only forwarded to the reply screen.
		if(dataIntent != null) {
			Bundle ddBund = dataIntent.getExtras();
			if(ddBund != null) {
				nickname.setText(ddBund.getString("nickname"));
				txt_photoName.setText(ddBund.getString("photoName"));
				photoBoxId = ddBund.getString("photoBoxID");
				photoId = ddBund.getString("photoID");
				INDEX = ddBund.getInt("INDEX");
				DFTYPE = ddBund.getChar("DFType");
				// Without a photo id the first album photo is shown; with one, selected stays -1
				// until parseImgString finds the matching id.
				if(photoId == null || "".equals(photoId)) {
					selected = 0;
				}
				try {
					// The owner's head image is loaded on this thread before the screen appears; a
					// null result and an IOException both fall back to the default head.
					Bitmap bit = loadBitmap(ddBund.getString("headUrl"));
					if (bit != null)
						imgHead.setImageBitmap(bit);
					else
						imgHead
								.setImageResource(R.drawable.default_head);
				} catch (IOException e) {

					e.printStackTrace();
					imgHead.setImageResource(R.drawable.default_head);

				}
				owner = ddBund.getString("owner");
			}
			
		}
		comFrame = (FrameLayout) findViewById(R.id.com_frame);
		// Inflating with attachToRoot true returns comFrame itself, so the lookups below find the
		// merged big-image views inside it.
		View fv = LayoutInflater.from(baseContext).inflate(
				R.layout.view_img_merge, comFrame, true);

		
		imgBig = (ImageView) fv.findViewById(R.id.img_big);
		toLeft = (ImageView) fv.findViewById(R.id.to_left);
		toRight = (ImageView) fv.findViewById(R.id.to_right);
		
		toLeft.setOnClickListener(tcl);
		toRight.setOnClickListener(tcl);
		
		imgBig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(picList != null && picList.size() > 0 && picList.size() > tmpInt && tmpInt >= 0) {
					SPhotoItemBean tmp = picList.get(tmpInt);
					String bUrl = tmp.getBigImgUrl();
					int i;
					if(bUrl == null) {
						i = 0;
					} else {
						i = bUrl.indexOf("?");
					}
					String fileName = bUrl.substring(bUrl.lastIndexOf("/") + 1);
					if(i > 0) {
						fileName = bUrl.substring(bUrl.lastIndexOf("/") + 1, i);
					}
					if(fileName != null && !"".equals(fileName.trim())) {
						// filePrefix has to be computed before the file URI is built from it.
						pathAbs();
						Intent viewIntent = new Intent();
						viewIntent.setAction(Intent.ACTION_VIEW);
						fileName = fileName.substring(0, fileName.lastIndexOf("."));
						Uri uri = Uri.parse("file://" + filePrefix + fileName);
						viewIntent.setDataAndType(uri, "image/*");
						
						// Starting the Intent only when some activity resolves it avoids an
						// ActivityNotFoundException.
						if (isCallable(viewIntent)) {
		    				startActivity(viewIntent);
		    			}
					}
				}
			}
		});
		
		imgHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opening a profile needs a login, and clicking the owner's head does nothing when
				// the viewer is that owner.
				if (LoginBusiness.isLogin()) {
					if (owner != null
							&& !owner.equals(LoginBusiness
									.getUserCode())) {
						Intent startIntent = new Intent(baseContext,
								NewOtherPersonCenter.class);
						startIntent.putExtra("owner", owner);
						startActivity(startIntent);
					}
				} else {
					Toast.makeText(baseContext, getString(R.string.isnotLogin),
							200).show();
				}
			}
		});
		
		nickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (LoginBusiness.isLogin()) {
					if (owner != null
							&& !owner.equals(LoginBusiness
									.getUserCode())) {
						Intent startIntent = new Intent(baseContext,
								NewOtherPersonCenter.class);
						startIntent.putExtra("owner", owner);
						startActivity(startIntent);
					}
				} else {
					Toast.makeText(baseContext, getString(R.string.isnotLogin),
							200).show();
				}
			}
		});
		
		btnModify = (Button) findViewById(R.id.pop_modify_btn);
		btnDelete = (Button) findViewById(R.id.pop_delete_btn);
		btnCollect = (Button) findViewById(R.id.pop_collect_btn);
		btnComment = (Button) findViewById(R.id.btn_comment);
		btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A comment needs a photo id, and that only exists once at least one album photo
				// is loaded.
				if(picList == null || picList.size() == 0) {
					Toast.makeText(baseContext, getString(R.string.noPhoto),
							200).show();
					return;
				}
				Intent goIntent = new Intent(baseContext,
						ReplyTextMessage.class);
				goIntent.putExtra("owner", owner);
				goIntent.putExtra("type", "photo");
				goIntent.putExtra("id", photoId);
				goIntent.putExtra("INDEX", INDEX);
				goIntent.putExtra("DFType", DFTYPE);
				// The posted comment comes back in onActivityResult under PUB_COMMENT.
				startActivityForResult(goIntent, PUB_COMMENT);
			}
		});

		listMain = (ListView) findViewById(R.id.list_main);
		commentAdapter = new CommentAdapter(this);
		listMain.setAdapter(commentAdapter);
		initListViewEvent();

		// 初始化Handler
		this.createHandle();

		// The dialog is cancelable; when it stops, onStop interrupts whichever request thread
		// dealThread holds at that moment. Handler codes that end a request dismiss it.
		progressDialog = new ProgressDialog(baseContext) {
			public void onStop() {
				if (dealThread != null) {
					dealThread.interrupt();
				}
			}
		};
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(getString(R.string.circleTip));
		progressDialog.setCancelable(true);
		progressDialog.show();

		// createHandle has already run, so the album thread started here can report back; its code
		// 44 shows the first photo to display.
		addMoreEvent();
		
		viewOrNo();

	}

	private void toPerform(int pos) {
		if (picList != null && picList.size() > 0 && tmpInt != pos) {
			// The photo's comment count is shown with the numReview suffix, and its big image is
			// loaded off the UI thread; the result reaches handler code 55 through tmpBitmap.
			SPhotoItemBean tmp = picList.get(pos);
			bigImgUrl = tmp.getBigImgUrl();
			photoId = tmp.getPhotoId();
			txt_address.setText(tmp.getwAddress());
			txt_photoName.setText(tmp.getPhotoName());
			txt_msgNum.setText(tmp.getImgAdvice() + getString(R.string.numReview));
			txt_time.setText(tmp.getUploadTime());
			
			progressDialog = new ProgressDialog(baseContext) {
				public void onStop() {
					if (dealThread != null) {
						dealThread.interrupt();
					}
				}
			};
			progressDialog.setIndeterminate(false);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCancelable(true);
			progressDialog.show();
			runnable = new Runnable() {
				@Override
				public void run() {
					try {
						tmpBitmap = loadBitmap(bigImgUrl);
						sendMsg(55);
					} catch (IOException e) {
						sendMsg(-22);
					}
					
				}
				
			};
			dealThread = new Thread(runnable);
			dealThread.start();
			// Comments restart at page 1 for the new photo; code -9 clears the old ones and
			// fetches that page.
			pageIndex = 1;
			sendMsg(-9);
		}
		tmpInt = pos;
		
		// Prefetches the next album page when at least pageImgIndex times 10 photos are loaded and
		// pos lies within the last four. Example: with 10 photos and pageImgIndex 1, moving to
		// index 6 requests page 2.
		if (picList.size() >= (pageImgIndex * 10) && tmpInt >= picList.size() - 4) {
			pageImgIndex++;
			addMoreEvent();
		}

	}

	/**
	 *  是否有可处理该Intent的Activity
	 * @param intent
	 * @return
	 */
	private boolean isCallable(Intent intent) {
		// True when at least one activity can take the Intent as a default action.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	private  String filePrefix = "";

	/**
	 * 定义缓存文件保存位置
	 */
	private  void pathAbs() {
		// Shared files live under the app's files directory, or under external storage when
		// ConstCls.OKSDCARD is set.
		filePrefix = getFilesDir().getPath() + "/jwyzone/shareFiles/";

		if (ConstCls.OKSDCARD) {
			filePrefix = android.os.Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/jwyzone/shareFiles/";
		}
	}
	
	private int INDEX = -1;
	
	private char DFTYPE = '1';
	
	private void viewOrNo() {
		// Only a real logged-in owner (user code not "0" and equal to owner) gets modify and
		// delete; anyone else gets collect instead. Comment stays visible in both cases.
		if (!"0".equals(LoginBusiness.getUserCode()) && LoginBusiness.getUserCode().equals(owner)) {
			btnModify.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
			btnCollect.setVisibility(View.GONE);
			btnComment.setVisibility(View.VISIBLE);
			
		} else {
			btnModify.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			btnCollect.setVisibility(View.VISIBLE);
			btnComment.setVisibility(View.VISIBLE);
			
		}
	}

	/**
	 * 列表停止滚动时分页加载评论
	 */
	private void initListViewEvent() {
		listMain.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll state 0 is idle. A next page is requested only when the previous page
				// came back full. Example: 10 comments with pageIndex 1 and pageSize 10 request
				// page 2, but 7 comments mean there are no more.
				if (scrollState == 0) {
					if (beanList.size() == ((pageIndex + 0) * pageSize)) {
						pageIndex++;
						moreComment();
					}
				}
			}
		});
	}
	
	/**
	 * 加载更多
	 */
	private void addMoreEvent() {
		// Requests album page pageImgIndex on its own thread and parses the answer on that same
		// thread; the result reaches the UI only as handler code 44.
		galleryRunnable = new Runnable(){
				public void run(){
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(accessUrl);
					// 封装POST提交字段
					netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness
							.getUserCode());
					netPost.addNameValuePair("targetId", owner);
					netPost.addNameValuePair("albumId", photoBoxId);
					netPost.addNameValuePair("pageSize", pageImgSize + "");
					netPost.addNameValuePair("pageIndex", pageImgIndex + "");
					String response = netPost.doRequest(filesDir,
							"/jwyzone/dataFiles/personalCenter", "photoList.data",
							true);
					parseImgString(response);
				}
		};
		galleryThread = new Thread(galleryRunnable);
		galleryThread.start();	
	}

	/**
	 * 分页加载评论
	 */
	private void moreComment() {

		// The photo id is captured now; the answer is parsed only if the same photo is still
		// shown, so a slow reply cannot mix another photo's comments into the list.
		final String reqPhotoId = photoId;
		runnable = new Runnable() {
			@Override
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();

				netPost.setUrl(photoCommentUrl);

				// 封装POST提交字段
				netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness
						.getUserCode());
				netPost.addNameValuePair("photoId", reqPhotoId);
				netPost.addNameValuePair("pageSize", pageSize + "");
				netPost.addNameValuePair("pageIndex", pageIndex + "");

				// 获取数据
				final String response = netPost.doRequest(filesDir,
						"/jwyzone/dataFiles/personalCenter",
						"photoComment.data", true);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Null-safe equality: the answer counts only when both ids are null or
						// both are equal.
						if (reqPhotoId == null ? photoId == null : reqPhotoId.equals(photoId)) {
							parseString(response);
						}
					}
				});
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	/**
	 * 删除评论
	 */
	private void deleteComment() {

		progressDialog = new ProgressDialog(baseContext) {
			public void onStop() {
				if (dealThread != null) {
					dealThread.interrupt();
				}
			}
		};
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(getString(R.string.delete_wait));
		progressDialog.setCancelable(true);
		progressDialog.show();

		runnable = new Runnable() {
			@Override
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(getString(R.string.photoCommentDelUrl));
				netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness
						.getUserCode());
				
				String cid = "";
				// An out-of-range index sends an empty comment id rather than failing.
				if(beanList != null && beanList.size() > delCommentIndex) {
					cid = beanList.get(delCommentIndex).getCommentId();
				}
				
				netPost.addNameValuePair("commentId", cid);

				// 获取数据
				String response = netPost.doRequest(filesDir,
						"/jwyzone/dataFiles/", "temp.data", false);
				// Only a response of exactly "1" counts as deleted (code 15); any other answer
				// gives the failure code -15.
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
	 * Maps the sentinel responses to handler codes of the same value, and "" to code 0, which
	 * shows the empty hint. Any other text is a list of records separated by <br>, each split on
	 * the field separator literal.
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
			String[] records = src.split("<br>");
			if (records != null) {
				for (String s : records) {
					String[] record = s.split("--g85w-wls--");
					// A record needs at least 7 fields, in this order: nickname, user code, head
					// URL, comment id, time, text, and source. Shorter records are skipped.
					if (record != null && record.length > 6) {
						PhotoCommentBean bean = new PhotoCommentBean();
						bean.setNickname(record[0]);
						bean.setUserCode(record[1]);
						bean.setHeadImgUrl(record[2]);
						
						bean.setCommentId(record[3]);
						bean.setTime(record[4]);
						bean.setComment(record[5]);
						bean.setFrom(record[6]);
						
						if (beanList == null) {
							break;
						}
						beanList.add(bean);
					}
				}
				// Code 66 is sent even when no record parsed, and the handler then shows the empty
				// hint if the list is still empty.
				sendMsg(66);
			} else {
				sendMsg(0);
			}
		}
	}
	
	/**
	 * Parses an album page on the gallery thread. Records are separated by <br>, and each needs at
	 * least 9 fields: id, name, upload time, address, source, comment count, big URL, head URL and
	 * user code. Shorter records are skipped.
	 */
	private void parseImgString(String src) {
		if ("-11".equals(src)) {
			sendMsg(-11);
		} else if ("-22".equals(src)) {
			sendMsg(-22);
		} else if ("-33".equals(src)) {
			sendMsg(-33);
		} else if ("".equals(src)) {
			sendMsg(0);
		} else {
			String[] records = src.split("<br>");
			if (records != null) {
				for (String s : records) {
					String[] record = s.split("--g85w-wls--");
					if (record != null && record.length > 8) {
						SPhotoItemBean bean = new SPhotoItemBean();
						bean.setPhotoId(record[0]);
						// Only the first match sets selected, because selected stops being
						// negative after that; it is the index the bean gets when added just
						// below.
						if(photoId != null && selected < 0 && photoId.equals(record[0])) {
							selected = picList.size();
						}
						bean.setPhotoName(record[1]);
						bean.setUploadTime(record[2]);
						bean.setwAddress(record[3]);
						bean.setPbId(photoBoxId);
						bean.setFrom(record[4]);
						try {
							// A count that does not parse as an integer is shown as 0.
							bean.setImgAdvice(Integer.parseInt(record[5]));
						} catch(Exception ex) {
							bean.setImgAdvice(0);
						}
						bean.setBigImgUrl(record[6]);
						bean.setHeadImgUrl(record[7]);
						bean.setUserCode(record[8]);
						if (picList == null) {
							break;
						}
						picList.add(bean);
					}
				}
				sendMsg(44);
			} else {
				sendMsg(0);
			}
		}
	}
	
	/**
	 * 销毁资源
	 */
	@Override
	protected void onDestroy() {
		// Interrupts the album thread and drops references; the null checks on these fields
		// elsewhere let callbacks that arrive later return without work.
		if(galleryThread != null) {
			galleryThread.interrupt();
		}
		galleryRunnable = null;
		galleryThread = null;
		holder = null;
		comFrame = null;
		returnImg = null;
		listMain = null;
		imgHead = null;
		nickname = null;
		mDefaultIcon = null;
		beanList = null;
		commentAdapter = null;
		picList = null;
		imgBig = null;
		tmpBitmap = null;
		super.onDestroy();
	}
	
	/**
	 * 刷新页面信息
	 * 
	 * @param reqCode
	 * @param respCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int reqCode, int respCode, Intent data) {
		switch (reqCode) {
		case PUB_COMMENT:
			// The returned bean goes first, matching the newest-first position of a fresh comment,
			// and the empty hint is hidden.
			if (RESULT_OK == respCode) {
				Bundle extras = data.getExtras();
				PhotoCommentBean pb = (PhotoCommentBean) extras.getSerializable("returnBean");
				if (beanList != null) {
					beanList.add(0, pb);
					Line_nothing_img.setVisibility(View.GONE);
				}
				if (commentAdapter != null) {
					commentAdapter.notifyDataSetChanged();
				}
			} 
			break;
		default:
			break;
		}
	}
	
	/**
	 * 创建Handler
	 */
	@Override
	protected void createHandle() {
		// The Handler is created here, so it runs its messages on the thread that calls
		// createHandle. Every request thread reports by message code, and most failure codes
		// dismiss the dialog and show a toast.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case -11:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext,
								getString(R.string.connectError),
								200).show();
						break;
					case -12:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext,
								getString(R.string.operate_failure),
								200).show();
						break;

					case -22:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}

						// For code -22 and code -33, the empty hint appears only when no comments
						// are shown.
						if (beanList == null || beanList.size() == 0) {
							if (Line_nothing_img != null) {
								Line_nothing_img.setVisibility(View.VISIBLE);
							}
						}
						Toast.makeText(baseContext,
								getString(R.string.netAnomalies),
								200).show();
						break;
					case -33:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}

						if (beanList == null || beanList.size() == 0) {
							if (Line_nothing_img != null) {
								Line_nothing_img.setVisibility(View.VISIBLE);
							}
						}
						Toast.makeText(baseContext,
								getString(R.string.netAnomalies),
								200).show();
						break;
					case -15:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext,
								getString(R.string.operate_failure),
								200).show();
						break;
						
					case -99:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext,
								getString(R.string.operate_failure),
								200).show();
						break;
					case -88:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						
						str_pname = "";
						break;
					// A new photo was chosen: old comments are cleared before moreComment asks for
					// page 1.
					case -9:
						if (beanList != null) {
							beanList.clear();
						}

						if (commentAdapter != null) {
							commentAdapter.notifyDataSetChanged();
						}
						
						// Arrows depend on the position. With more than one photo, index 0 hides
						// the left arrow, the last index hides the right one, and any other index
						// shows both; for example, 5 photos at index 4 hide the right arrow. With
						// zero or one photo, both are hidden.
						if(picList != null && picList.size() > 1) {
							if(tmpInt < 1 && picList.size() > 0) {
								if(toLeft != null) {
									toLeft.setVisibility(View.GONE);
								}
								if(toRight != null) {
									toRight.setVisibility(View.VISIBLE);
								}
							} else if(tmpInt > 0 && tmpInt + 1 >= picList.size()) {
								if(toRight != null) {
									toRight.setVisibility(View.GONE);
								}
								if(toLeft != null) {
									toLeft.setVisibility(View.VISIBLE);
								}
							} else {
								if(toLeft != null) {
									toLeft.setVisibility(View.VISIBLE);
								}
								if(toRight != null) {
									toRight.setVisibility(View.VISIBLE);
								}
							}
						} else {
							if(toLeft != null) {
								toLeft.setVisibility(View.GONE);
							}
							if(toRight != null) {
								toRight.setVisibility(View.GONE);
							}
						}
						
						moreComment();
						break;
					case 15:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (beanList != null) {
							// Removes the row at delCommentIndex, the same position whose comment
							// id the request thread sent.
							beanList.remove(delCommentIndex);
							if (commentAdapter != null) {
								commentAdapter.notifyDataSetChanged();
							}
						}
						break;
					case 99:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (picList != null) {
							// Drops the current photo and steps tmpInt back when it now points
							// past the end; for example, one photo at index 0 leaves an empty list
							// with tmpInt -1, and the big image is cleared.
							picList.remove(tmpInt);
							if(picList.size() <= tmpInt && picList.size() > (tmpInt - 1)) {
								tmpInt = tmpInt - 1;
							} 
							
							if(tmpInt < 0 && imgBig != null) {
								imgBig.setImageBitmap(null);
							}
							
							if(picList.size() > 0 && picList.size() > tmpInt) {
								toPerform(tmpInt);
							}
						} 
						
						
						Toast.makeText(baseContext,
								getString(R.string.operate_success),
								200).show();
						break;
					case 12:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext,
								getString(R.string.operate_success),
								200).show();
						break;
					case 0:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}

						if (beanList == null || beanList.size() == 0) {
							if (Line_nothing_img != null) {
								Line_nothing_img.setVisibility(View.VISIBLE);
							}
						}
						break;

					// Refreshes the list when comments exist, then sends code 77 so their head
					// images are loaded after the rows appear.
					case 66:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (beanList != null && beanList.size() != 0) {
							if (Line_nothing_img != null) {
								Line_nothing_img.setVisibility(View.GONE);
							}

							if (Line_nothing_img != null) {
								Line_nothing_img.setVisibility(View.GONE);
							}

							if (commentAdapter != null) {
								commentAdapter.notifyDataSetChanged();
							}
							sendMsg(77);
						} 
						else {
							if (Line_nothing_img != null) {
								Line_nothing_img.setVisibility(View.VISIBLE);
							}
						}
						break;

					case 77:
						loadingHead(commentAdapter, beanList);
						break;
						
					case 406:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext, getString(R.string.no_auth),
								200).show();
						break;
					case 44:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// An empty album ends here with a toast and shows no photo.
						if (picList == null || picList.size() == 0) {
							Toast.makeText(baseContext,
									getString(R.string.nothinginfo),
									200).show();
							return;
						}
						
						// With no requested photo found, the first one is shown and the arrow
						// cursor starts there.
						if(selected < 0) {
							selected = 0;
							varInt = selected;
						}
						toPerform(selected);
						break;
					case 55:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// The loader can return null without an exception, so a missing bitmap is
						// reported here as a load failure.
						if (tmpBitmap != null) {
							imgBig.setImageBitmap(tmpBitmap);
						} else {
							imgBig.setImageBitmap(null);
							Toast.makeText(baseContext,
									getString(R.string.loadImgFailure),
									200).show();
						}
						break;
					case 88:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if(txt_photoName != null) {
							txt_photoName.setText(str_pname);
						}
						if (picList != null && picList.size() > tmpInt) {
							SPhotoItemBean tmp = picList.get(tmpInt);
							tmp.setPhotoName(str_pname);
						}
						str_pname = "";
						break;
					}
				}
			}
		};
	}
	
	/**
	 * 加载列表的头像
	 * @param bas
	 * @param list
	 */
	protected void loadingHead(BaseAdapter bas, ArrayList list) {
		 // Head images load on DownConstantCls.THREADPOOL rather than on the UI thread.
		 LoadThreadB downloadThread = new LoadThreadB(bas, list);  
		 DownConstantCls.THREADPOOL.execute(downloadThread);
	}
	
	/**
	 * Used only as a Runnable for the pool. It fills in missing bitmaps for each item of the list,
	 * which must be BaseModel instances, and refreshes the adapter once if any load was tried.
	 */
	private class LoadThreadB extends Thread {  
	    private BaseAdapter basePter = null;
	    private ArrayList<Object> tmpList = null;
	  
	    public LoadThreadB(BaseAdapter sba, ArrayList<Object> tmpList) {
	    	this.basePter = sba;
	    	this.tmpList = tmpList;
	    }  
	  
	    public void run() {
			boolean flag = false;
			
			  // 加载图片
			  if(tmpList != null) 
			  {
				  BaseModel model = null;
				  for(int i = 0; tmpList != null && i < tmpList.size(); i++)
				  {
					   model = (BaseModel)tmpList.get(i);
					   // Only items still without a bitmap are loaded, so repeated passes skip
					   // heads that are already in place.
					   if(null == model.getBitmap()) {
						   loadBitmap(model);
						   flag = true;
					   }
				  }
				  // One refresh after the whole pass, posted to the UI thread because adapters
				  // must be notified there.
				  if(flag) {
					  PhotoCommentView.this.runOnUiThread(new Runnable() {  
						  @Override  
						  public void run() {  
						   if (basePter != null) {
							   basePter.notifyDataSetChanged();
						  }  
					 }  
					});
				  }
			  }
	    }  
	}
	
	/**
	 * 下载图片
	 * @param urlString
	 * @return
	 * @throws IOException
	 */
	protected Bitmap loadBitmap(String urlString) throws IOException {
		// Loading is delegated to the MyImageLoader singleton, with this activity passed as
		// context.
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);
	}
	
	/**
	 * 加载model图片
	 * @param model
	 */
	protected void loadBitmap(BaseModel model) {
		// An err value of "1" marks a head that failed before, so it is not tried again. A null
		// bitmap without an exception leaves err unchanged, so it is retried on the next pass.
		if(!model.getErr().equals("1")) 
		{
			String urlStr = model.getHeadImgUrl();
			try {
				Bitmap bitmap = loadBitmap(urlStr);
				model.setBitmap(bitmap);
			} catch (IOException e) {
				model.setErr("1");
			}
		}
	}

	/**
	 * Views of one comment row, cached in the row's tag so that reused rows skip findViewById.
	 */
	class ViewHolder {
		LinearLayout lay_nickname;

		TextView txt_content;

		TextView txt_address;

		TextView txt_time;

		TextView txt_from;

		LinearLayout img_head;

		LinearLayout img_delete;
	}
	
	protected MyImageLoader loader;
	
	
	/**
	 * 数据适配器
	 */
	class CommentAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private Context mContext;

		public CommentAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);

			// The default head is decoded once here and used by every row whose bitmap has not
			// loaded yet.
			mDefaultIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.default_head);
		}

		@Override
		public int getCount() {
			return beanList == null ? 0 : beanList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the bean; callers look beans up in beanList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Rows are inflated once and reused afterward; a reused row finds its views through
			// the ViewHolder in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.photo_comment_item,
						null);
				holder = new ViewHolder();

				holder.lay_nickname = (LinearLayout) convertView.findViewById(R.id.txt_nickname);
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.txt_content = (TextView) convertView.findViewById(R.id.txt_comment);
				holder.img_head = (LinearLayout) convertView.findViewById(R.id.img_head);
				holder.txt_from = (TextView) convertView.findViewById(R.id.txt_from);
				holder.img_delete = (LinearLayout) convertView.findViewById(R.id.img_delete);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PhotoCommentBean fmBean = beanList.get(position);
			final String code = fmBean.getUserCode();

			// The nickname and head views are rebuilt for each bind, so a reused row keeps no
			// listener from its previous position.
			holder.lay_nickname.removeAllViews();
			TextView txt_nickname = new TextView(mContext);
			txt_nickname.setText(fmBean.getNickname() + getString(R.string.colon));
			txt_nickname.setTextAppearance(mContext,
					R.style.list_item_nickname);
			// The view id carries the position, and the click handler reads it back to find the
			// bean.
			txt_nickname.setId(position);
			holder.txt_from.setText(fmBean.getFrom());
			holder.lay_nickname.addView(txt_nickname,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));

			// A commenter's profile is clickable only when that commenter is neither the viewer
			// nor the album owner.
			if (LoginBusiness.getUserCode() != null
					&& !LoginBusiness.getUserCode().equals(code)
					&& !owner.equals(code)) {
				txt_nickname.setBackgroundResource(R.drawable.img_touch_style);
				txt_nickname.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (beanList != null) {
							PhotoCommentBean tls = beanList.get(v.getId());
							final String code = tls.getUserCode();
							Intent startIntent = new Intent(mContext,
									NewOtherPersonCenter.class);
							startIntent.putExtra("owner", code);
							startActivity(startIntent);
						}
					}
				});
			}

			holder.txt_time.setText(fmBean.getTime());

			String ppt = fmBean.getComment();
			// Comments longer than 30 characters are cut to their first 28 plus an ellipsis; for
			// example, a 40-character comment shows 28 characters and the ellipsis.
			if (ppt != null && ppt.length() > 30) {
				ppt = ppt.substring(0, 28) + getString(R.string.ellipsis);
			}
			holder.txt_content.setText(ppt);

			ImageView img = new ImageView(mContext);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setPadding(2, 2, 2, 2);
			img.setBackgroundResource(R.drawable.head_img_bg);
			img.setId(position);
			if (fmBean.getBitmap() == null) {
				img.setImageBitmap(mDefaultIcon);
			} else {
				img.setImageBitmap(fmBean.getBitmap());
			}
			holder.img_head.removeAllViews();
			holder.img_head.addView(img, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			if (LoginBusiness.getUserCode() != null
					&& !LoginBusiness.getUserCode().equals(code)
					&& !owner.equals(code)) {
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (beanList != null) {
							PhotoCommentBean tls = beanList.get(v.getId());
							final String code = tls.getUserCode();
							Intent startIntent = new Intent(mContext,
									NewOtherPersonCenter.class);
							startIntent.putExtra("owner", code);
							startActivity(startIntent);
						}
					}
				});
			}

			// Delete buttons appear only for the album owner, and the button's id carries the row
			// position used as delCommentIndex.
			if (owner != null && owner.equals(LoginBusiness.getUserCode())) {
				ImageView img1 = new ImageView(mContext);
				img1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				img1.setPadding(4, 0, 4, 0);
				img1.setId(position);
				img1.setImageResource(R.drawable.wrong);
				img1.setBackgroundResource(R.drawable.img_touch_style);
				
				holder.img_delete.setVisibility(View.VISIBLE);
				holder.img_delete.removeAllViews();
				holder.img_delete.addView(img1, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				img1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (beanList != null) {
							delCommentIndex = v.getId();
							deleteComment();
						}
					}
				});
			} else {
				holder.img_delete.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	/**
	 * 切换到左边或右边图片
	 */
	private View.OnClickListener tcl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Arrow clicks move varInt and show the photo there. The first press starts from
			// selected. Left stops at 0 and right stops at the last loaded index; for example,
			// with selected 3 a left press shows index 2, and at index 0 a left press stays there,
			// so toPerform does not reload.
			switch (v.getId()) {
			case R.id.to_left:
				if(varInt < 0 && selected >= 0) {
					varInt = selected;
				}
				varInt = varInt - 1;
				if(varInt < 0) {
					varInt = 0;
				}
				toPerform(varInt);
				break;
			case R.id.to_right:
				if(varInt < 0 && selected >= 0) {
					varInt = selected;
				}
				varInt = varInt + 1;
				if(picList != null && varInt >= picList.size()) {
					varInt = picList.size() - 1;
				}
				toPerform(varInt);
				break;
			default:
				break;
			}
		}
	};

}
