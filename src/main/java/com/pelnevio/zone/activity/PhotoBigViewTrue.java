/*
 * Shows a photo album's pictures full screen in a ViewFlipper, with one placeholder ImageView per
 * item passed in through the intent, and loads only the current item's big image on a background
 * thread. Each worker thread posts an integer code to the Handler built in createHandle. The
 * Handler then dismisses the progress dialog, puts the bitmap into the matching flipper child,
 * moves the flipper and updates the isStart/isEnd flags. A horizontal fling changes currInt and
 * reloads, a two-finger pinch rescales the loaded bitmap through matrix, and a single tap opens a
 * popup whose actions POST to the server. currInt, zeroBit, matrix, progressDialog and dealThread
 * are shared between the UI thread and the worker threads.
 */
package com.pelnevio.zone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pelnevio.zone.R;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.data.PhotoObservable;
import com.pelnevio.zone.datamodel.SPhotoItemBean;
import com.pelnevio.zone.latest.PhotoCommentTrue;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.IOException;
import java.util.ArrayList;

public class PhotoBigViewTrue extends BaseActivity implements OnGestureListener {
	private static final String TAG = "Touch_Change";
	private static final int NONE = 0;

	private static final int ZOOM = 2;

	private GestureDetector gestureScanner;

	private ViewFlipper flipper;

	/**
	 * Index of the current photo, used both as the index into beanList and as the flipper child
	 * index; worker threads read it while running.
	 */
	private int currInt = 0;
	/**
	 * Paging parameters sent by loadPhotoUrl when it asks for one page of the album.
	 */
	private int pageSize = 10;
	private int pageIndex = 1;

	/**
	 * Full-size bitmap of the current photo, written by the loading worker, shown by the Handler
	 * and used as the source for every pinch rescale.
	 */
	private Bitmap zeroBit = null;
	private String photoBoxId = "";
	/**
	 * True once the first photo has been reached; a further backward fling then only shows a
	 * toast. isEnd does the same for the last photo.
	 */
	private boolean isStart = false;
	private boolean isEnd = false;
	private String owner = "";

	private ArrayList<SPhotoItemBean> beanList = null;
	private int selectedID = 0;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private final int MODIFY_DIALOGID = 2012;
	private final int DELETE_DIALOGID = 2013;
	private PopupWindow mPopup;
	private View modifyView;
	private String str_pname;
	private AlertDialog describeDialog;
	private EditText editPhotoName;
	/**
	 * Direction passed to loading: true means forward (next), false means backward (previous).
	 */
	private boolean bpn = true;
	/**
	 * Scale type applied to every image; it is switched to CENTER_INSIDE on screens no larger than
	 * 256x350.
	 */
	private ImageView.ScaleType sc_center = ImageView.ScaleType.CENTER;
	private String headUrl;
	private String nickname;
	private MyImageLoader loader;

	/**
	 * Scale accumulated by pinch steps; loading and the error path in onTouchEvent reset it to
	 * identity.
	 */
	private Matrix matrix = null;
	private int mode = NONE;
	/**
	 * Finger spacing at the last applied zoom step, so each step's scale is relative to the
	 * previous step.
	 */
	private float oldDist = 1;
	/**
	 * Pixel size of zeroBit, used as the source rectangle in Bitmap.createBitmap.
	 */
	private int width = 100;
	private int height = 100;
	/**
	 * Larger side of the last resized bitmap. It starts at 0, so the MAX_SIZE check always passes
	 * on the first pinch step.
	 */
	private int sc = 0;
	/**
	 * Guard that keeps a second ACTION_MOVE from starting a rescale while one is in progress.
	 */
	private boolean br = false;
	/**
	 * Upper bound in pixels for the larger side of a zoomed bitmap; onCreate raises it to 1720 on
	 * screens of at least 480x768.
	 */
	private int MAX_SIZE = 1200;
	/**
	 * Reads the album data from the intent, builds one placeholder view per photo, positions the
	 * flipper and starts loading the selected photo, then builds the action popup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scroll_photo_layout);
		this.baseContext = this;
		createHandle();
		flipper = (ViewFlipper) findViewById(R.id.photo_flipper);
		// Caches the screen size in the shared ConstCls only when it has not been measured yet.
		if (ConstCls.SRCWIDTH <= 0) {
			WindowManager windowManager = getWindowManager();
			ConstCls.SRCWIDTH = windowManager.getDefaultDisplay().getWidth();
			ConstCls.SRCHEIGHT = windowManager.getDefaultDisplay().getHeight();
		}
		if (ConstCls.SRCWIDTH <= 256 && ConstCls.SRCHEIGHT <= 350) {
			sc_center = ImageView.ScaleType.CENTER_INSIDE;
		}
		gestureScanner = new GestureDetector(this);
		gestureScanner.setOnDoubleTapListener(new OnDoubleTapListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return false;
			}
		});
		Intent dataIntent = this.getIntent();
		if (dataIntent != null) {
			Bundle ddBund = dataIntent.getExtras();
			if (ddBund != null) {
				photoBoxId = ddBund.getString("photoBoxID");
				headUrl = ddBund.getString("headUrl");
				nickname = ddBund.getString("nickname");
				owner = ddBund.getString("owner");
				selectedID = ddBund.getInt("selectedID");
				beanList = (ArrayList<SPhotoItemBean>) ddBund
						.getSerializable("serialObject");
				// The loop calls showNext only for j from 1 to currInt-1, because the Handler's
				// case 6 does the last step. For example, with selectedID 3 the loop advances
				// twice to child 2, and message 6 advances to child 3. With currInt 0 it sends
				// message 61 instead, which shows child 0 without moving.
				currInt = selectedID;
				if (beanList != null && beanList.size() > 0) {
					for (int j = 0; j < beanList.size(); j++) {
						flipper.addView(addImageView(R.drawable.load_big_ing, j),
								j);
						if (j > 0 && j < currInt) {
							flipper.showNext();
						}
					}
					this.loading(true);
				}
			}
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.pop_img_one, null);
		// modifyView must be inflated before initPopView, because initPopView looks up the name
		// editor and dialog buttons inside it.
		modifyView = inflater.inflate(R.layout.modify_photo_desc, null);
		initPopView(layout);
		// The popup is 60 px high and spans the screen width minus 10 px; the 240 px width is used
		// only when the screen width is unknown.
		if (ConstCls.SRCWIDTH > 0) {
			mPopup = new PopupWindow(layout, ConstCls.SRCWIDTH - 10,
					60, true);
			if (ConstCls.SRCWIDTH >= 480 && ConstCls.SRCHEIGHT >= 768) {
				MAX_SIZE = 1720;
			}
		} else {
			mPopup = new PopupWindow(layout, 240, 60, true);
		}
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vv) {
				mPopup.dismiss();
			}
		});
		Drawable win_bg = this.getResources().getDrawable(R.drawable.pop_ot_bg);
		mPopup.setBackgroundDrawable(win_bg);
		mPopup.setOutsideTouchable(true);
		// Any touch outside the popup dismisses it. Returning false lets the popup window go on
		// handling the event.
		mPopup.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Log.w("QQQ", "" + event.getAction());
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPopup.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Wires the popup buttons and the rename dialog buttons. It reads owner, so it must run after
	 * the intent extras are read.
	 */
	private void initPopView(View pv) {
		editPhotoName = (EditText) modifyView.findViewById(R.id.edit_comment);
		ImageView button1 = (ImageView) pv.findViewById(R.id.pop_modify_btn);
		ImageView button2 = (ImageView) pv.findViewById(R.id.pop_delete_btn);
		// Rename and delete are hidden unless owner is non-empty and equals the logged-in user's
		// code.
		if (owner == null || "".equals(owner)
				|| !owner.equals(LoginBusiness.getUserCode())) {
			button1.setVisibility(android.view.View.GONE);
			button2.setVisibility(android.view.View.GONE);
		} else {
			button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View vv) {
					mPopup.dismiss();
					// Pre-fills the editor with the current photo's name so the user edits it
					// rather than retyping it.
					if (beanList != null && beanList.size() > currInt) {
						editPhotoName.setText(beanList.get(currInt)
								.getPhotoName());
					}
					showDialog(MODIFY_DIALOGID);
				}
			});
			button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View vv) {
					showDialog(DELETE_DIALOGID);
					mPopup.dismiss();
				}
			});
		}

		ImageView button11 = (ImageView) pv.findViewById(R.id.pop_collect_btn);
		button11.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vv) {
				mPopup.dismiss();
				collectPhoto();
			}
		});
		button1 = (ImageView) pv.findViewById(R.id.pop_say_btn);
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vv) {
				mPopup.dismiss();
				// Opens the comment screen with the whole list and the current index; nothing
				// happens if the list is empty.
				if (beanList != null && beanList.size() != 0) {
					Intent intqq = new Intent(baseContext,
							PhotoCommentTrue.class);
					intqq.putExtra("nickname", nickname);
					intqq.putExtra("owner", owner);
					intqq.putExtra("headUrl", headUrl);
					intqq.putExtra("currIndex", currInt);
					intqq.putExtra("serialObject", beanList);
					startActivity(intqq);
				}
			}
		});
		Button cancelBtn = (Button) modifyView.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vs) {
				editPhotoName.setText("");
				describeDialog.dismiss();
			}
		});
		Button cancelBtn1 = (Button) modifyView.findViewById(R.id.btn_ok);
		cancelBtn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vs) {
				hideSoft();
				// str_pname is kept in a field because the Handler's case 88 copies it into the
				// bean after the server confirms.
				str_pname = editPhotoName.getText().toString().trim();
				// An empty trimmed name shows a toast and leaves the dialog open; otherwise the
				// request starts and the dialog closes.
				if ("".equals(str_pname)) {
					Toast.makeText(baseContext, "相片名称不能为空！", Toast.LENGTH_SHORT)
							.show();
				} else {
					modifyPhotoDes();
					describeDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Both cases assign describeDialog, so it holds whichever dialog was created last; the rename
	 * OK and Cancel buttons dismiss through it.
	 */
	protected Dialog onCreateDialog(int dId) {
		switch (dId) {
		case MODIFY_DIALOGID:
			describeDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.hintinfo)
					.setTitle(getString(R.string.photo_des_modify))
					.setView(modifyView).create();
			return describeDialog;
		case DELETE_DIALOGID:
			describeDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.hintinfo)
					.setMessage(R.string.photo_del_content)
					.setTitle(getString(R.string.photo_del_title))
					.setPositiveButton(R.string.dialog_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									deletePhoto();
								}
							})
					.setNegativeButton(R.string.dialog_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			return describeDialog;
		default:
			return null;
		}
	}

	/**
	 * Posts a delete request for the current photo on a worker thread, only when currInt is a
	 * valid index. A response of "1" posts 99, "406" posts 406, and anything else posts -99.
	 */
	private void deletePhoto() {
		if (beanList != null && currInt < beanList.size()) {
			progressDialog = new ProgressDialog(baseContext) {
				@Override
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
				public void run() {
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(getString(R.string.deletePhotoUrl));
					netPost.addNameValuePair(ConstCls.USERCODE,
							LoginBusiness.getUserCode());
					netPost.addNameValuePair("photoId", beanList
							.get(currInt).getPhotoId());
					String response = netPost.doRequest(filesDir,
							"/jwyzone/dataFiles/", "temp.data", false);
					if ("1".equals(response)) {
						sendMsg(99);
					} else if ("406".equals(response)) {
						sendMsg(406);
					} else {
						sendMsg(-99);
					}
				}
			};
			dealThread = new Thread(runnable);
			dealThread.start();
			// The thread keeps its own reference to the runnable, so clearing the field does not
			// stop the request.
			runnable = null;
		}
	}

	/**
	 * Sends the trimmed name in str_pname as the new description of the current photo. It posts 88
	 * on "1", 406 on "406", and -88 otherwise.
	 */
	private void modifyPhotoDes() {
		progressDialog = new ProgressDialog(baseContext) {
			@Override
			public void onStop() {
				if (dealThread != null) {
					dealThread.interrupt();
				}
			}
		};
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(getString(R.string.reg_wait));
		progressDialog.setCancelable(true);
		progressDialog.show();
		runnable = new Runnable() {
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(getString(R.string.modifyPhotoDesUrl));
				netPost.addNameValuePair(ConstCls.USERCODE,
						LoginBusiness.getUserCode());
				netPost.addNameValuePair("photoId", beanList
						.get(currInt).getPhotoId());
				netPost.addNameValuePair("describe", str_pname);
				String response = netPost.doRequest(filesDir,
						"/jwyzone/dataFiles/", "temp.data", false);
				if ("1".equals(response)) {
					sendMsg(88);
				} else if ("406".equals(response)) {
					sendMsg(406);
				} else {
					sendMsg(-88);
				}
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
		runnable = null;
	}

	/**
	 * Adds the current photo to the user's collection. It posts 12 on "1", 406 on "406", and -12
	 * otherwise.
	 */
	private void collectPhoto() {
		progressDialog = new ProgressDialog(baseContext) {
			@Override
			public void onStop() {
				if (dealThread != null) {
					dealThread.interrupt();
				}
			}
		};
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(getString(R.string.reg_wait));
		progressDialog.setCancelable(true);
		progressDialog.show();
		runnable = new Runnable() {
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(getString(R.string.collectPhotoUrl));
				netPost.addNameValuePair(ConstCls.USERCODE,
						LoginBusiness.getUserCode());
				netPost.addNameValuePair("photoId", beanList
						.get(currInt).getPhotoId());
				String response = netPost.doRequest(filesDir,
						"/jwyzone/dataFiles/", "temp.data", false);
				if ("1".equals(response)) {
					sendMsg(12);
				} else if ("406".equals(response)) {
					sendMsg(406);
				} else {
					sendMsg(-12);
				}
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
		runnable = null;
	}

	/**
	 * Requests one page of the owner's album using pageIndex and pageSize, and passes the raw
	 * response to parseString on the worker thread.
	 */
	private void loadPhotoUrl() {
		runnable = new Runnable() {
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(getString(R.string.photosUrl));
				netPost.addNameValuePair(ConstCls.USERCODE,
						LoginBusiness.getUserCode());
				netPost.addNameValuePair("targetId", owner);
				netPost.addNameValuePair("albumId", photoBoxId);
				netPost.addNameValuePair("pageIndex", pageIndex + "");
				netPost.addNameValuePair("pageSize", pageSize + "");
				String response = netPost.doRequest(filesDir,
						"/jwyzone/dataFiles/personalCenter", "photo_uklr.data",
						true);
				parseString(response);
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
		runnable = null;
	}

	/**
	 * Fetches a bitmap through the shared MyImageLoader instance; any IOException goes to the
	 * caller.
	 */
	private Bitmap loadBitmap(String urlString) throws IOException {
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);
	}

	/**
	 * Shows a cancelable progress dialog and loads the big image for currInt on a worker thread,
	 * then posts a code that tells the Handler which flipper move to make.
	 */
	private void loading(final boolean blf) {
		bpn = blf;
		progressDialog = new ProgressDialog(baseContext) {
			@Override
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
			public void run() {
				// Copies the direction at the moment the thread runs, so a later call that changes
				// bpn does not change this load's message.
				boolean bqa = bpn;
				int i = currInt;
				int size = beanList.size();
				try {
					if (i < size) {
						// Resets the zoom matrix for the new image, so a previous pinch does not
						// carry over.
						matrix = null;
						zeroBit = null;
						matrix = new Matrix();
						zeroBit = loadBitmap(beanList.get(currInt)
								.getBigImgUrl());
						if (zeroBit != null) {
							width = zeroBit.getWidth();
							height = zeroBit.getHeight();
						}
						// Forward loads post 61 for index 0 (show without moving) or 6 (showNext).
						// Backward loads post 62 or 7 (showPrevious).
						if (bqa) {// 下一张
							if (currInt == 0) {
								sendMsg(61);
							} else {
								sendMsg(6);
							}
						} else {// 上一张
							if (currInt == 0) {
								sendMsg(62);
							} else {
								sendMsg(7);
							}
						}
					}
				} catch (IOException e) {
					// On an IOException the same code is posted with zeroBit null, so the Handler
					// shows the failure drawable but still moves the flipper.
					zeroBit = null;
					if (bqa) {// 下一张
						sendMsg(currInt == 0 ? 61 : 6);
					} else {// 上一张
						sendMsg(currInt == 0 ? 62 : 7);
					}
				}
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
		runnable = null;
	}

	/**
	 * Turns a server response into SPhotoItemBean entries appended to beanList. The special codes
	 * -11, -22 and -33 are forwarded as messages, and "" or "0" posts 0.
	 */
	private void parseString(String src) {
		if ("-11".equals(src)) {
			sendMsg(-11);
		} else if ("-22".equals(src)) {
			sendMsg(-22);
		} else if ("-33".equals(src)) {
			sendMsg(-33);
		} else if ("".equals(src) || "0".equals(src)) {// 空
			sendMsg(0);
		} else {// 返回正常
			// Records are split on "<br>" and fields on the fixed separator literal. A record
			// needs at least 9 fields (indexes 0 to 8) and is skipped otherwise.
			String[] records = src.split("<br>");
			if (records != null) {
				for (String s : records) {
					String[] record = s.split("--g85w-wls--");
					if (record != null && record.length > 8) {
						SPhotoItemBean bean = new SPhotoItemBean();
						bean.setPhotoId(record[0]);
						bean.setPhotoName(record[1]);
						bean.setUploadTime(record[2]);
						bean.setwAddress(record[3]);
						bean.setPbId(photoBoxId);
						bean.setFrom(record[4]);
						try {
							// A non-numeric field 5 is stored as 0 rather than dropping the
							// record.
							bean.setImgAdvice(Integer.parseInt(record[5]));
						} catch (Exception e) {
							bean.setImgAdvice(0);
						}
						bean.setBigImgUrl(record[6]);
						bean.setHeadImgUrl(record[7]);
						bean.setUserCode(record[8]);
						beanList.add(bean);
					}
				}
				// Message 44 makes the Handler call loading(true) again once the appended page is
				// in beanList.
				sendMsg(44);
			} else {
				sendMsg(0);
			}
		}
	}

	/**
	 * Builds a full-size ImageView showing the given drawable, with its view id set to the list
	 * position jc.
	 */
	private View addImageView(int id, final int jc) {
		ImageView tv = new ImageView(this);
		tv.setScaleType(sc_center);
		tv.setId(jc);
		tv.setImageResource(id);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		return tv;
	}

	/**
	 * Removes the listed pending result codes so a worker that finishes after the activity is gone
	 * does not run Handler code against its views, then releases the large references.
	 */
	protected void onDestroy() {
		if (handler != null) {
			handler.removeMessages(12);
			handler.removeMessages(-12);
			handler.removeMessages(61);
			handler.removeMessages(62);
			handler.removeMessages(6);
			handler.removeMessages(88);
			handler.removeMessages(-88);
			handler.removeMessages(99);
			handler.removeMessages(-99);
			handler.removeMessages(7);
			handler.removeMessages(406);
		}

		gestureScanner = null;
		beanList = null;
		describeDialog = null;
		modifyView = null;
		editPhotoName = null;
		matrix = null;

		super.onDestroy();
	}

	// 触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Pointer-down sets up zooming, ACTION_MOVE in ZOOM mode rescales, and pointer-up ends
		// zooming. All other events go to the gesture detector for flings and taps.
		ImageView view = (ImageView)flipper.getCurrentView();
		final int act = me.getAction();
		switch (act & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_POINTER_DOWN:
			// 当有两个手指按在屏幕上时，计算两指之间的距离
			oldDist = spacing(me);
			// Zoom starts only when the two fingers are more than 20 px apart; spacing returns 1
			// when there is no valid second pointer, so that case stays NONE.
			if (oldDist > 20f) {
				mode = ZOOM;
				Log.i(TAG, "mode=ZOOM");
				Log.e(TAG, "oldDist=" + oldDist);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM && !br) {
				br = true;

				float newDist = spacing(me);
				float scale = newDist / oldDist;
				// Rejects a step that would make the larger side exceed MAX_SIZE. For example, an
				// 800x600 image zoomed 1.5x becomes 1200x900 (sc 1200), and with MAX_SIZE 1200 a
				// further 1.1x step (1320) is ignored.
				if(sc*scale>MAX_SIZE){
					br = false;
					return true;
				}
				// Only finger movements of more than 20 px are applied. The scale factor is
				// clamped to the range 0.5 to 2, and postScale multiplies it into the matrix built
				// up so far.
				if (Math.abs(newDist - oldDist) > 20f) {
					Log.e(TAG, "newDist=" + newDist);
					oldDist = newDist;
					Log.e(TAG, "scale=" + scale);
					if (scale > 2.0f) {
						scale = 2.0f;
					}
					if (scale < 0.5f) {
						scale = 0.5f;
					}
					matrix.postScale(scale, scale);
					try {
						Bitmap resizedBitmap = Bitmap.createBitmap(zeroBit, 0, 0,
								width, height, matrix, true);
						int dHeight = resizedBitmap.getHeight();
						int dWidth = resizedBitmap.getWidth();
						// If the result falls below half the original height, the matrix is reset
						// to exactly 0.5 and the bitmap is rebuilt. sc still takes the sizes
						// measured before that reset.
						if(dHeight<height/2){
							matrix = null;
							resizedBitmap.recycle();
							matrix = new Matrix();
							matrix.postScale(0.5f, 0.5f);
							resizedBitmap = Bitmap.createBitmap(zeroBit, 0, 0,
									width, height, matrix, true);
						}
						sc = Math.max(dHeight, dWidth);
						view.setImageBitmap(resizedBitmap);
						view.setScaleType(sc_center);
					} catch (Exception e2) {
						// Any failure while building the bitmap, such as a null zeroBit, drops the
						// zoom and shows the unscaled image.
						matrix = null;
						matrix = new Matrix();
						view.setImageBitmap(zeroBit);
						view.setScaleType(sc_center);
					}
				}
				br = false;
			}else{
				return gestureScanner.onTouchEvent(me);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			Log.i(TAG, "mode=NONE");
			break;
		default:
			return gestureScanner.onTouchEvent(me);
		}

		return true;
	}

	/**
	 * Returning true from onDown makes the detector keep tracking the gesture, so onFling and
	 * onSingleTapUp can fire.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * MotionEvent 参考文档 Param : e1 第1个ACTION_DOWN MotionEvent 按下点 e2 最后一个
	 * MotionEvent event onScroll 过程中，当前移动到的点 velocityX X轴上的移动速度，像素/秒
	 * velocityY Y轴上的移动速度，像素/秒
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A horizontal travel of more than 120 px decides the direction. A leftward swipe
		// advances, a rightward swipe goes back, and anything shorter is not consumed.
		boolean z = false;
		if (e1.getX() - e2.getX() > 120) {
			flipper.setInAnimation(inFromRightAnimation());
			flipper.setOutAnimation(outToLeftAnimation());
			currInt++;
			// Past the last item, the first swipe clamps currInt, sets isEnd and reloads; the next
			// swipe only shows a toast. For example, with 5 items at index 4 the first swipe sets
			// isEnd, and the second shows the last-page toast.
			if (currInt >= beanList.size()) {
				currInt = beanList.size() - 1;
				if (isEnd) {
					Toast.makeText(baseContext, this.getString(R.string.last_page), 200)
							.show();
					return true;
				} else {
					isEnd = true;
					if (beanList != null && (beanList.size() - 1) == 0) {
						isStart = true;
					} else {
						isStart = false;
					}
				}
			}
			this.loading(true);
			z = true;
		} else if (e1.getX() - e2.getX() < -120) {
			flipper.setInAnimation(inFromLeftAnimation());
			flipper.setOutAnimation(outToRightAnimation());
			currInt--;
			// This mirrors the forward case at index 0; isEnd is also set when the list holds a
			// single item.
			if (currInt <= 0) {
				currInt = 0;
				if (isStart) {
					Toast.makeText(baseContext, this.getString(R.string.first_page), 200)
							.show();
					return true;
				} else {
					isStart = true;
					if (beanList != null && (beanList.size() - 1) == currInt) {
						isEnd = true;
					} else {
						isEnd = false;
					}
				}
			}
			this.loading(false);
			z = true;
		}
		return z;
	}

	/**
	 * Slides a view in from one parent width to the right over 500 ms with acceleration; the other
	 * three builders mirror it for each side and direction.
	 */
	protected Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	protected Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	protected Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	protected Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * A single tap shows the action popup centered on the flipper, shifted down by the screen
	 * height minus 60.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		mPopup.showAtLocation(flipper, Gravity.CENTER, 0, ConstCls.SRCHEIGHT
				- 60);
		return true;
	}

	/**
	 * Handles the worker result codes on the main thread. Each case dismisses the progress dialog,
	 * then shows a toast or updates the flipper and flags.
	 */
	@Override
	protected void createHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 12:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext,
								getString(R.string.collectSucceed),
								200).show();
						break;
					case 406:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext, getString(R.string.no_auth),
								200).show();
						break;
					case -12:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext,
								getString(R.string.collectfail),
								200).show();
						break;
					// After a confirmed rename, the new name is copied into the local bean and the
					// parent's shared list, and str_pname is cleared.
					case 88:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// 修改
						if (beanList != null && beanList.size() > currInt) {
							beanList.get(currInt).setPhotoName(str_pname);
							changeForParent('M');
						}
						str_pname = "";
						Toast.makeText(baseContext,
								getString(R.string.operate_success),
								200).show();
						break;
					case -88:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						str_pname = "";
						Toast.makeText(baseContext,
								getString(R.string.operate_failure),
								200).show();
						break;
					// Removes the deleted item from both lists, clamps currInt to the new range
					// and recomputes isStart/isEnd. An empty list finishes at once; any other list
					// reloads the image at currInt and then also finishes.
					case 99:
						// 删除
						if (beanList != null) {
							beanList.remove(currInt);
							changeForParent('D');
							// 检查是否还有记录
							if (currInt >= beanList.size()) {
								currInt = beanList.size() - 1;
								if (currInt < 0) {
									currInt = 0;
								}
							}
							if (beanList.size() == 0) {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								// 无记录时直接返回
								Toast
										.makeText(baseContext,
												getString(R.string.operate_success),
												200).show();
								finish();
								break;
							} else if (beanList.size() == 1
									&& currInt == beanList.size() - 1) {
								isStart = true;
								isEnd = true;
							} else if (currInt == beanList.size() - 1) {
								isStart = false;
								isEnd = true;
							} else if (currInt == 0 && beanList.size() > 0) {
								isStart = true;
								isEnd = false;
							} else {
								isStart = false;
								isEnd = false;
							}
							ImageView tv = (ImageView) flipper
									.getChildAt(currInt);
							if (tv != null) {
								try {
									Bitmap bt = loadBitmap(beanList.get(
											currInt).getBigImgUrl());
									if (bt != null) {
										tv.setImageBitmap(bt);
									} else {
										tv.setImageResource(R.drawable.load_big_fail);
									}
								} catch (IOException e) {
								}
							}
						}

						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast
								.makeText(baseContext,
										getString(R.string.operate_success),
										200).show();
						finish();
						break;
					case -99:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext,
								getString(R.string.operate_failure),
								200).show();
						break;
					// A page has been appended, so the current index is loaded again as a forward
					// move.
					case 44:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// 后台加载完成后再动
						loading(true);
						break;
					case 6:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// Case 6 puts the new bitmap (or the failure drawable) into child currInt,
						// then advances the flipper and recomputes the end flags.
						ImageView tv1 = (ImageView) flipper
								.getChildAt(currInt);
						if (tv1 != null && zeroBit != null) {
							tv1.setImageBitmap(zeroBit);
						} else {
							tv1.setImageResource(R.drawable.load_big_fail);
						}
						flipper.showNext();
						if (beanList != null
								&& currInt == (beanList.size() - 1)) {
							isStart = false;
							isEnd = true;
						} else {
							isStart = false;
							isEnd = false;
						}
						break;
					case 61:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// Cases 61 and 62 always fill child 0. 61 shows it without moving, 62
						// moves back with showPrevious, and both set isStart.
						ImageView tv = (ImageView) flipper
								.getChildAt(0);
						if (tv != null && zeroBit != null) {
							tv.setImageBitmap(zeroBit);
						} else {
							tv.setImageResource(R.drawable.load_big_fail);
						}
						isStart = true;
						break;
					case 62:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						ImageView tv0 = (ImageView) flipper
								.getChildAt(0);
						if (tv0 != null && zeroBit != null) {
							tv0.setImageBitmap(zeroBit);
						} else {
							tv0.setImageResource(R.drawable.load_big_fail);
						}
						flipper.showPrevious();
						isStart = true;
						break;
					case 7:
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// Case 7 is the backward counterpart of case 6 and uses showPrevious.
						ImageView tv2 = (ImageView) flipper
								.getChildAt(currInt);
						if (tv2 != null && zeroBit != null) {
							tv2.setImageBitmap(zeroBit);
						} else {
							tv2.setImageResource(R.drawable.load_big_fail);
						}
						flipper.showPrevious();
						if (beanList != null
								&& currInt == (beanList.size() - 1)) {
							isStart = false;
							isEnd = true;
						} else {
							isStart = false;
							isEnd = false;
						}
						break;
					default:
						break;
					}
				}
			}
		};
	}

	/**
	 * Mirrors a delete ('D') or rename ('M') into the shared PhotoObservable list, which is
	 * assumed to use the same indexes as beanList, and marks it changed.
	 */
	private void changeForParent(char opt) {
		PhotoObservable obs = PhotoObservable.getInstance();
		if (obs != null) {
			ArrayList<Object> dals = obs.getDataList();
			if (dals != null) {
				switch (opt) {
				case 'D':
					if (dals.remove(currInt) != null) {
						obs.setChanged();
					}
					break;
				case 'M':
					if (currInt <= dals.size()) {
						SPhotoItemBean bean = (SPhotoItemBean) dals
								.get(currInt);
						if (bean != null && beanList != null
								&& beanList.size() > currInt) {
							bean.setPhotoName(beanList.get(currInt)
									.getPhotoName());
							obs.setChanged();
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/** 计算两个手指之间的距离 */
	private float spacing(MotionEvent event) {
		// Euclidean distance between pointers 0 and 1; for example, offsets of 3 and 4 px give 5.
		// It returns 1 with fewer than two pointers or when the second x is not positive.
		float x = 0;
		float y = 0;
		if (event.getPointerCount() > 1 && event.getX(1) > 0) {
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
		} else {
			return 1;
		}
		return FloatMath.sqrt(x * x + y * y);
	}
}
