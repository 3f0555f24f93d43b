/*
 * Shows a list of photos one at a time in a ViewFlipper that holds one placeholder ImageView per
 * photo. Only the current photo's bitmap is fetched, on a worker thread, which then sends a
 * message code telling the handler which child to fill and which way to flip. The list arrives
 * serialized in the launching intent, or, given an album id, from a background HTTP request.
 * Horizontal flings move currInt and call loading, and two-finger moves rescale the current bitmap
 * through a shared Matrix. The isStart and isEnd flags decide when a swipe at an edge only shows a
 * toast.
 */
package com.pelnevio.zone.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pelnevio.zone.R;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.data.CollectPhotoObservable;
import com.pelnevio.zone.datamodel.SimpleBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 显示大图
 */
public class PhotoBigView extends BaseActivity implements GestureDetector.OnGestureListener{

	private int currInt=0;//当前图片的位置
	private ViewFlipper flipper=null;
	/**
	 * Written by the loading thread and read by the handler and by pinch zoom, which always
	 * rescales from this original rather than from a previous result.
	 */
	private Bitmap zeroBit=null;//当前加载的图片
	/**
	 * Together with isEnd this guards the second swipe: reaching an edge sets the flag, and only a
	 * further fling past that edge shows the first or last page toast.
	 */
	private boolean isStart=false;//是否已经是第一张
	private boolean isEnd=false;//是否已经是是最后的一张
	private GestureDetector gestureScanner;
	private String owner="";//参照来源
	private ArrayList<SimpleBean> beanList= new ArrayList<SimpleBean>();//数据列表
	private int selectedID=0;//选择的id号
	private boolean forward=true;//向前加载还是向后加载true:向前
	private ImageView imgReturn=null;
	private MyImageLoader loader=null;
	private ImageView.ScaleType sc_center=ImageView.ScaleType.CENTER;//默认的居中
	/**
	 * Accumulates every pinch step's scale; replaced with an identity matrix each time a photo is
	 * loaded, so zoom restarts at 1:1.
	 */
	private Matrix matrix = new Matrix(); 
	/**
	 * Becomes ZOOM only when a second finger lands more than 20px from the first; oldDist is the
	 * finger distance at the last applied step, so each scale is relative to that step.
	 */
	private int mode = 0;      //初始状态
	private float oldDist = 1f;
	private static final int NONE = 0;
	private static final int ZOOM = 2;
	private final static String TAG = "Touch_Change";
	//消息类型
	private static final int FAILURED = -99;
	/**
	 * The _TOP codes are sent when currInt is 0, so the handler targets child 0 instead of child
	 * currInt.
	 */
	private static final int LOAD_NEXT_VIEW = 6;
	private static final int LOAD_PRE_VIEW = 7;
	private static final int LOAD_NEXT_VIEW_TOP = 61;
	private static final int LOAD_PRE_VIEW_TOP = 62;
	private static final int DELETED = 99;
	/**
	 * Pixel size of zeroBit from the last successful load (100 until then), used as the full
	 * source rectangle when rescaling.
	 */
	private int wid=100;
	private int hig=100;
	/**
	 * Longer side of the last rescaled bitmap; it is 0 until the first pinch, so the MAX_SIZE
	 * check cannot block the first step.
	 */
	private int size=0;
	/**
	 * Set while one rescale runs and cleared on every exit from that branch, so a move event
	 * arriving meanwhile is passed to the gesture detector instead.
	 */
	private boolean busy=false;//变换尺寸是否忙
	private int MAX_SIZE=1200;//可以显示的最大的值
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must precede setContentView and setFeatureInt must follow it for
		// title_layout to become the custom title.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.scroll_photo_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
		//返回按钮
		imgReturn=(ImageView)findViewById(R.id.img_return);
		imgReturn.setVisibility(View.VISIBLE);
		imgReturn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				PhotoBigView.this.finish();
			}
		});
		
		// baseContext and the handler must exist before any loading call, since the dialog uses
		// baseContext and the worker's messages go to the handler.
		baseContext=this;
		createHandle();
		flipper=(ViewFlipper)findViewById(R.id.photo_flipper);
		//获知当前屏幕的宽度
		if(ConstCls.SRCWIDTH<=0){
			// Screen size is measured once into the static ConstCls fields; later launches take
			// the else branch, which applies the same thresholds.
			WindowManager wm = this.getWindowManager();
			ConstCls.SRCWIDTH = wm.getDefaultDisplay().getWidth();
			ConstCls.SRCHEIGHT= wm.getDefaultDisplay().getHeight();
			// E.g. a 480x800 screen raises MAX_SIZE to 1720, while 240x320 keeps 1200 and switches
			// to CENTER_INSIDE; this must happen before addImageView builds any view.
			if(ConstCls.SRCWIDTH>0){
				//当宽度大于HVGA时
				if(ConstCls.SRCWIDTH>=480 && ConstCls.SRCHEIGHT>=768){
					MAX_SIZE=1720;
				}else if(ConstCls.SRCWIDTH<=256 && ConstCls.SRCHEIGHT<=350 ){
					//当宽度小于QVGA
					sc_center=ImageView.ScaleType.CENTER_INSIDE;
				}
			}
		}else{
			if(ConstCls.SRCWIDTH>=480 && ConstCls.SRCHEIGHT>=768){
				MAX_SIZE=1720;
			}else if(ConstCls.SRCWIDTH<=256 && ConstCls.SRCHEIGHT<=350 ){
				//当宽度小于QVGA
				sc_center=ImageView.ScaleType.CENTER_INSIDE;
			}
		}

		// Every touch that onTouchEvent does not treat as a pinch goes here, which routes flings
		// to onFling; the double-tap callbacks only log and return false.
		gestureScanner=new GestureDetector(this);
		gestureScanner.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return false;
			}
	        public boolean onDoubleTapEvent(MotionEvent e) {
	            Log.w("PhotoBigView", "onDoubleTapEvent");
	            return false;
	        }
	        public boolean onDoubleTap(MotionEvent e) {
	            Log.w("PhotoBigView", "onDoubleTap");
	            return false;
	        }
	    }); 
		
		Intent myIntent = getIntent();
		if(myIntent!=null){
			Bundle bundle = myIntent.getExtras();
			if(bundle!=null){
				// The photos come either serialized under serialObject or, when that is absent,
				// from the album named by photoBoxID.
				owner=bundle.getString("owner");//获得参照来源
				selectedID=bundle.getInt("selectedID");//被点击的行标
				beanList=(ArrayList<SimpleBean>)bundle.getSerializable("serialObject");
				if(beanList==null && bundle.getString("photoBoxID")!=null){
					beanList=new ArrayList<SimpleBean>();
					final String photoBoxID=bundle.getString("photoBoxID");
					// a wait over the empty screen while the photos come; leaving it leaves the screen
					progressDialog=ProgressDialog.show(this, null, getString(R.string.loading), true, true, new DialogInterface.OnCancelListener(){
						public void onCancel(DialogInterface dialog){
							finish();
						}
					});
					// The request runs off the main thread; its result is applied through
					// runOnUiThread because flipper views may only be changed there.
					new Thread(new Runnable(){
						public void run(){
							final ArrayList<SimpleBean> photos=albumPhotos(photoBoxID);// the album's photos, shown on the main thread
							runOnUiThread(new Runnable(){
								public void run(){
									// onDestroy sets beanList to null, so this stops the callback
									// from adding views to a closed screen.
									if(beanList==null || isFinishing()){// the screen has closed
										return;
									}
									progressDialog.dismiss();
									beanList.addAll(photos);
									// No showNext here, so the flipper stays on child 0 while
									// currInt holds selectedID.
									for(int i=0;i<beanList.size();i++){
										flipper.addView(addImageView(R.drawable.load_big_ing, i), i);
									}
									if(beanList.size()>0){
										loading(true);
									}
								}
							});
						}
					}).start();
				}
				// In the album branch beanList is still empty at this point, so the block below is
				// skipped and the views come from the callback.
				currInt=selectedID;
				if(beanList!=null && beanList.size()>0){
					for(int i=0;i<beanList.size();i++){
						flipper.addView(addImageView(R.drawable.load_big_ing, i), i);
						//让显示的是当前的图片
						if(i>0 && i<currInt){
							// The loop flips currInt-1 times, and LOAD_NEXT_VIEW makes the last
							// flip: with selectedID 3, flips at i=1 and i=2 show child 2, then the
							// handler fills child 3 and moves to it. With 0, LOAD_NEXT_VIEW_TOP
							// fills child 0 without flipping.
							flipper.showNext();
						}
					}
					loading(true);
				}
				
			}
		}
		
	}
	
	/**
	 * 加载相册的照片
	 */
	private ArrayList<SimpleBean> albumPhotos(String photoBoxID){
		ArrayList<SimpleBean> list=new ArrayList<SimpleBean>();
		NewNetHttpPost netPost=new NewNetHttpPost();
		netPost.setUrl(getString(R.string.photosUrl));
		netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
		netPost.addNameValuePair("targetId", owner);
		netPost.addNameValuePair("albumId", photoBoxID);
		String response=netPost.doRequest(getFilesDir(), "/jwyzone/dataFiles/personalCenter", "photoList.data", true);
		// Records are split on "<br>" and fields on the fixed separator; records with fewer than
		// nine fields are dropped, so a null response gives an empty list. Fields 0, 6 and 8
		// become id, big image URL and owner.
		for(String s : (response==null ? "" : response).split("<br>")){
			String[] record=s.split("--g85w-wls--");
			if(record.length>8){
				SimpleBean bean=new SimpleBean();
				bean.setId(record[0]);
				bean.setBigImgUrl(record[6]);
				bean.setOwner(record[8]);
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * Called from the loading thread, and from the handler on the main thread after a deletion.
	 */
	private Bitmap loadBitmap(String url) throws IOException{
		loader=MyImageLoader.getInstance();
		return loader.loadBitmap(url, this);
	}
	
	/**
	 * currInt must already point at the wanted photo. The message sent when the load ends depends
	 * on ward and on whether currInt is 0.
	 */
	private void loading(final boolean ward){
		forward=ward;
		
		// Whenever this dialog stops, the worker thread is interrupted.
		progressDialog=new ProgressDialog(baseContext){
			@Override
			public void onStop() {
				if(dealThread!=null){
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
				// The direction is read once, so the success and IOException paths send matching
				// codes.
				boolean fw=forward;
				// With currInt outside the list, nothing is loaded and no message is sent.
				if(currInt<beanList.size()){
					try{
						matrix=null;
						matrix=new Matrix();
						zeroBit=loadBitmap(((SimpleBean)beanList.get(currInt)).getBigImgUrl());//只加载一下
						// When the loader returns null, wid and hig keep their previous values and
						// the handler shows load_big_fail.
						if(zeroBit!=null){
							wid=zeroBit.getWidth();
							hig=zeroBit.getHeight();
						}
						if(fw){
							if(currInt==0){
								sendMsg(LOAD_NEXT_VIEW_TOP);
							}else{
								sendMsg(LOAD_NEXT_VIEW);
							}
						}else{
							if(currInt==0){
								sendMsg(LOAD_PRE_VIEW_TOP);
							}else{
								sendMsg(LOAD_PRE_VIEW);
							}
						}
					}catch(IOException e){
						// A failed load still sends the navigation message, so the flipper moves
						// and the failure drawable is shown.
						zeroBit=null;
						if(fw){
							if(currInt==0){
								sendMsg(LOAD_NEXT_VIEW_TOP);
							}else{
								sendMsg(LOAD_NEXT_VIEW);
							}
						}else{
							if(currInt==0){
								sendMsg(LOAD_PRE_VIEW_TOP);
							}else{
								sendMsg(LOAD_PRE_VIEW);
							}
						}
					}
				}
			} 
		}; 

		this.dealThread=new Thread(runnable);
		this.dealThread.start();
		
       	// The started thread holds its own reference, so clearing the field does not affect it.
       	runnable=null;
	}
	
	/**
	 * The view id is the photo's index, and the scale type comes from sc_center as decided in
	 * onCreate.
	 */
	private ImageView addImageView(int picID,int index) { 
		ImageView view = new ImageView(this);
		view.setScaleType(sc_center);
		view.setId(index);
		view.setImageResource(picID); 
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT)); 
		return view; 
	}
		
	/**
	 * Clearing beanList to null is what the album callback checks before touching the views.
	 */
	protected void onDestroy() {
		gestureScanner=null;
		if(beanList!=null){
			beanList.clear();
		}
		beanList=null;
		matrix=null;
		super.onDestroy();
	}
	
	public boolean onTouchEvent(MotionEvent me) {
		ImageView view = (ImageView)flipper.getCurrentView();
		// ACTION_MASK strips the pointer index, so second-finger down and up events match the
		// cases below.
		switch (me.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(me);
			// spacing returns 1 when the second pointer is unusable, which never passes this 20px
			// test.
			if (oldDist > 20f) {
				mode = ZOOM;
				Log.i(TAG, "mode=ZOOM");
				Log.e(TAG, "oldDist=" + oldDist);
			}
			break;
		// Lifting a finger ends zoom, so later moves go to the gesture detector again.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			Log.i(TAG, "mode=NONE");
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM&&!busy) {
				busy=true;
				float newDist = spacing(me);
				// E.g. oldDist 100 and newDist 150 give scale 1.5; with size 1000 and MAX_SIZE
				// 1200 the product 1500 is too large and the step is dropped.
				float scale=newDist / oldDist;
				//如果超过最大的尺寸直接跳过
				if(size*scale>MAX_SIZE){
					busy=false;
					break;
				}
				//如果移动距离过小，不做任何处理
				if (Math.abs(newDist - oldDist)>20f) {
					// Only moves more than 20px from oldDist reach here; smaller ones leave
					// oldDist unchanged, so small changes add up until they pass the threshold.
					Log.e(TAG, "newDist=" + newDist);
					oldDist = newDist;
					Log.e(TAG, "scale=" + scale);
					// Each step is clamped to 0.5 to 2.0, and postScale multiplies it into the
					// matrix: two steps of 1.5 give 2.25 times the original.
					if(scale>2.0){
						scale = 2.0f;
					}
					if(scale<0.5){
						scale =0.5f;
					}
					matrix.postScale(scale, scale);
					try{
						// Always built from the whole original bitmap with the accumulated matrix.
						Bitmap resizedBitmap = Bitmap.createBitmap(zeroBit, 0, 0, wid, hig, matrix, true);
						int q=resizedBitmap.getHeight();
						int r=resizedBitmap.getWidth();
						// A result under half the original height is replaced by one at exactly
						// 0.5, which bottoms out shrinking. size is still taken from the
						// dimensions measured before that reset.
						if(q<hig/2){//如果高度缩小到不足原图一半的时候
							matrix=null;
							resizedBitmap.recycle();
							matrix=new Matrix();
							matrix.postScale(0.5f, 0.5f);
							resizedBitmap = Bitmap.createBitmap(zeroBit, 0, 0, wid, hig, matrix, true);
						}
						size=Math.max(q, r);
						view.setImageBitmap(resizedBitmap);
						view.setScaleType(sc_center); 
					}catch(Exception ex){
						// On any exception the zoom is reset and the unscaled original is shown.
						matrix=null;
						matrix=new Matrix();
						view.setImageBitmap(zeroBit);		
						view.setScaleType(sc_center); 
					}
				}
				busy=false;
			}else{
				return gestureScanner.onTouchEvent(me);
			}
			break;
		default:
			return gestureScanner.onTouchEvent(me);
	  }
	  return true;
	}	
		/**
		 * 计算两个触点间的距离
		 * @param event
		 * @return
		 */
		private float spacing(MotionEvent event) {
			// Only pointers 0 and 1 are measured; returns 1 when there are fewer than two pointers
			// or the second x is not positive.
			if(event.getPointerCount()>1 && event.getX(1)>0){//处理某型号机器上不存在第二个触点
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);
				return FloatMath.sqrt(x * x + y * y);
			}else{
				return 1f;
			}
			
			
		}
		
		public boolean onDown(MotionEvent e) {
			return true;
		}
		/**
		 * Only horizontal travel over 120px counts; velocities and vertical movement are unused.
		 * Dragging leftward advances and dragging rightward goes back.
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean changed=false;
			if(e1.getX()-e2.getX()>120){
				//向前
				flipper.setInAnimation(inFromRightAnimation());
				flipper.setOutAnimation(outToLeftAnimation());
				currInt++;
				if(currInt>=beanList.size()){
					// Past the last photo currInt stays on the last index. If isEnd is already set
					// only the toast shows; otherwise the flags are set and the last photo is
					// loaded again.
					currInt=beanList.size()-1;
					//是否已经是最后的一张
					if(isEnd){
						Toast.makeText(baseContext, getString(R.string.last_page), 200).show();
						return true;
					}
					isEnd=true;
					//是否也是第一张
					if(beanList!=null && beanList.size()-1==0){
						isStart=true;
					}else{
						isStart=false;
					}
				}
				loading(true);
				changed=true;
			}else if(e1.getX()-e2.getX()<-120){
				flipper.setInAnimation(inFromLeftAnimation());
				flipper.setOutAnimation(outToRightAnimation());
				currInt--;
				if(currInt<=0){
					// Mirrors the forward case at index 0, with isStart as the guard and isEnd set
					// only when there is a single photo.
					currInt=0;
					if(isStart){
						Toast.makeText(baseContext, getString(R.string.first_page), 200).show();
						return true;
					}
					isStart=true;
					if(beanList!=null && beanList.size()-1==currInt ){
						isEnd=true;
					}else{
						isEnd=false;
					}
				}
				loading(false);
				changed=true;
			}
			// Short flings return false, so the detector treats them as unhandled.
			return changed;
		}
		public void onLongPress(MotionEvent e) {
	
		}

		/**
		 * Scrolls are only logged, and returning true consumes them.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
		                float distanceX, float distanceY) {
			Log.i("PhotoBigView", "onScroll " + e1.getX() 
				                + " " + e2.getX());
			return true;
		}

		public void onShowPress(MotionEvent e) {
	
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
		  
		protected Animation inFromRightAnimation() {   
			// Each of the four animations slides one full parent width in 500ms with acceleration;
			// onFling sets an in and out pair before the flip that loading triggers.
			Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,  
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   
			0.0f, Animation.RELATIVE_TO_PARENT, 0.0f );   
			inFromRight.setDuration(500);   
			inFromRight.setInterpolator(new AccelerateInterpolator());   
			return inFromRight;   
		}   
		  
		protected Animation outToLeftAnimation() {   
			Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,   
			Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,0.0f,   
			Animation.RELATIVE_TO_PARENT, 0.0f   );   
			outtoLeft.setDuration(500);   
			outtoLeft.setInterpolator(new AccelerateInterpolator());   
			return outtoLeft;   
		}   
		  
		protected Animation inFromLeftAnimation() {   
			Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,   
			Animation.RELATIVE_TO_PARENT, 0.0f , Animation.RELATIVE_TO_PARENT,   
			0.0f, Animation.RELATIVE_TO_PARENT, 0.0f );   
			inFromLeft.setDuration(500);   
			inFromLeft.setInterpolator(new AccelerateInterpolator());   
			return inFromLeft;   
		}   
		  
		protected Animation outToRightAnimation() {   
			Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,   
			Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,   
			0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);   
			outtoRight.setDuration(500);   
			outtoRight.setInterpolator(new AccelerateInterpolator());   
			return outtoRight;   
		}
		
		//创建handler
		protected void createHandle() { 
			// Runs on the main thread, so all view changes after a load happen here.
			handler = new Handler() { 
				public void handleMessage(Message msg) { 
					// Any message is dropped if the thread handling it has been interrupted.
					if(!Thread.currentThread().isInterrupted()){
					   ImageView view =null;
					   switch (msg.what){
/*****************************************************基本操作结果的值处理****************************************************************/
						  case FAILURED:{
							  if(progressDialog!=null){
								  progressDialog.dismiss();
							  }
							  Toast.makeText(PhotoBigView.this.baseContext, getString(R.string.operate_failure), 200).show();
							  break;
						  }
                          //加载第一张时的处理
						  case LOAD_NEXT_VIEW_TOP:{
							 if(progressDialog!=null){
								 progressDialog.dismiss();
							 }
							 // First display at index 0: fills child 0 without flipping.
							 view=(ImageView)flipper.getChildAt(0);
							 if(zeroBit!=null){
								 view.setImageBitmap(zeroBit);
							 }else{
								 view.setImageResource(R.drawable.load_big_fail);
							 }
							 isStart=true;
							 break;
						  }
						  //当前显示的非第一张时加载下一张的处理
						  case LOAD_NEXT_VIEW:{
							 if(progressDialog!=null){
								 progressDialog.dismiss();
							 }
							 // Relies on the flipper showing child currInt-1, so after the fill
							 // showNext lands on child currInt.
							 view=(ImageView)flipper.getChildAt(currInt);
							 if(zeroBit!=null){
								 view.setImageBitmap(zeroBit);
							 }else{
								 view.setImageResource(R.drawable.load_big_fail);
							 }
							 flipper.showNext();
							 // After moving forward, isEnd is set only on the last photo; isStart
							 // is always cleared because index 0 uses the _TOP code.
							 if(beanList!=null && currInt==beanList.size()-1){
								 isStart=false;
								 isEnd=true;
							 }else{
								 isStart=false;
								 isEnd=false;
							 }
							 break;
						  }
						  //向前翻到第一张时的处理
						  case LOAD_PRE_VIEW_TOP:{
							  if(progressDialog!=null){
								 progressDialog.dismiss();
							  }
							  // Going back to index 0: fills child 0, then flips back from child
							  // 1.
							  view=(ImageView)flipper.getChildAt(0);
							  if(zeroBit!=null){
								 view.setImageBitmap(zeroBit);
							  }else{
								 view.setImageResource(R.drawable.load_big_fail);
							  }
							  flipper.showPrevious();
							  isStart=true;
							  break;
						  }
						  //当前显示的是非第一张时显示上一张的处理
						  case LOAD_PRE_VIEW:{
							  if(progressDialog!=null){
								 progressDialog.dismiss();
							  }
							  view=(ImageView)flipper.getChildAt(currInt);
							  if(zeroBit!=null){
								 view.setImageBitmap(zeroBit);
							  }else{
								 view.setImageResource(R.drawable.load_big_fail);
							  }
							  flipper.showPrevious();
							  if(beanList!=null && currInt==beanList.size()-1){
								 isStart=false;
								 isEnd=true;
							  }else{
								 isStart=false;
								 isEnd=false;
							  }
							  break;
						  }
						  //删除成功的情况
						  case DELETED:{
							  if(beanList!=null ){
								  // Removes the photo from beanList and the same index from the
								  // shared observable list, then clamps: deleting index 2 of 3
								  // leaves two photos and currInt 1.
								  beanList.remove(currInt);
								  changeForParent('D');
								  
								  if(currInt>=beanList.size()){
									  currInt=beanList.size()-1;
									  if(currInt<0){
										  currInt=0;
									  }
								  }
								  // When no photos remain the screen closes after the success
								  // toast.
								  if(beanList.size()==0){//如果所有的数据都被删除
									  if(progressDialog!=null){
											  progressDialog.dismiss();
									  }
									  Toast.makeText(PhotoBigView.this.baseContext, getString(R.string.operate_success), 200).show();
									  PhotoBigView.this.finish();
									  break;
								  }else if(beanList.size()==1 && currInt==beanList.size()-1){
									  isStart=true;
									  isEnd=true;
								  }else if(currInt==beanList.size()-1){
									  isStart=false;
									  isEnd=true;
								  }else if(currInt==0 && beanList.size()>0){
									  isStart=true;
									  isEnd=false;
								  }else{
									  isStart=false;
									  isEnd=false;
								  }
								  // The new current child is reloaded on the main thread; an
								  // IOException leaves the view as it was.
								  view=(ImageView)flipper.getChildAt(currInt);
								  if(view!=null){
									Bitmap bit=null;
									try{
										bit=loadBitmap(((SimpleBean)beanList.get(currInt)).getBigImgUrl());
										if(bit!=null){
											view.setImageBitmap(bit);
										}else{
											view.setImageResource(R.drawable.load_big_fail);
										}
									}catch(IOException e){
										 
									}
									
								  }
								  
							  }
							  if(progressDialog!=null){
								  progressDialog.dismiss();
							  }
						      Toast.makeText(PhotoBigView.this.baseContext, getString(R.string.operate_success), 200).show();
							  break;
						  }
                      }//end switch
					}//end stop
				}//end handlemessage
			}; 
		}
		
		/*   
	    *   purpose : 改变父类的值 
	    * 
	    *   parameters : opt :	'D' 删除 
	    */
		private void changeForParent(char opt){
			// Only 'D' acts: it removes index currInt and marks the observable changed if the
			// removed element was not null. The lists stay aligned only if both hold the same
			// photos in the same order.
			CollectPhotoObservable observable=CollectPhotoObservable.getInstance();
			if(observable!=null){
				ArrayList<Object> dataList=observable.getDataList();
				if(dataList!=null){
					switch(opt){
						case 'D':{
							Object obj=dataList.remove(currInt);
							if(obj!=null){
								observable.setChanged();
							}
							break;
						}
					}
				}
			}
		}
		
		
}
