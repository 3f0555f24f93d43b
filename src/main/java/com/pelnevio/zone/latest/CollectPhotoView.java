/*
 * Shows a browser for collected photos: one large image with left and right arrows, the photo
 * owner's head, nickname and details, and a paged comment list underneath. onCreate reads the
 * album id, starting photo id and owner from the Intent extras, wires the views and calls
 * addMoreEvent. That request runs on a worker thread, and parseImgString turns its reply into
 * CollectPhotoItemBean entries and reports code 44; the handler case for 44 picks the start index
 * and calls toPerform. toPerform loads the head and big bitmaps on another thread and reports -9,
 * so the handler clears the comments, sets the arrows and starts moreComment. Worker threads share
 * picList, beanList, the page indices and the selection fields with the UI thread, and they report
 * results only as numeric codes passed to sendMsg, which createHandle's handler switches on.
 */
package com.pelnevio.zone.latest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import com.pelnevio.zone.datamodel.CollectPhotoItemBean;
import com.pelnevio.zone.datamodel.PhotoCommentBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.otherperson.NewOtherPersonCenter;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.IOException;
import java.util.ArrayList;

//收藏照片浏览
public class CollectPhotoView extends BaseActivity{
	private ImageView returnImg = null;//返回键
	/**
	 * Reassigned by CommentAdapter.getView whenever a row is bound, so it refers to the most
	 * recently bound row's holder.
	 */
	private ViewHolder holder = null;//用于自定义列表项
	private ListView listMain = null;//用于显示列表
	
	private ImageView imgHead = null;//头像控件
	private TextView nickname = null;//昵称控件
	
	private TextView txt_photoName = null;//照片名称控件
	private TextView txt_address = null;//地址控件
	private TextView txt_time = null;//日期时间控件
	private TextView txt_msgNum = null;//评论控件
	
	private ImageView imgBig = null;//大图
	private ImageView toLeft, toRight;//向左和向右查看大图的按钮
    private FrameLayout comFrame;//滚动图片的框架对象
    
    private View modifyView;//修改图片描述对话框View
	private ImageView btnDelete = null;
    protected MyImageLoader loader;
	
    private ArrayList<PhotoCommentBean> beanList = new ArrayList<PhotoCommentBean>();//用于保存评论列表对象
	private CommentAdapter commentAdapter = null;//用于适配列名列表项
	
	private ArrayList<CollectPhotoItemBean> picList = new ArrayList<CollectPhotoItemBean>();//用于保存收藏照片大图列表对象
	
	private String owner = "";//用户帐号
	private String str_pname = "";//图片名称
	/**
	 * Decoded from default_head in the CommentAdapter constructor, and shown as the placeholder
	 * for comments whose bitmap has not loaded yet.
	 */
	private Bitmap mDefaultIcon;
	
	/**
	 * Comment pages are 1-based. toPerform resets pageIndex to 1 when the photo changes, and the
	 * scroll listener raises it only when the list holds exactly pageIndex * pageSize comments.
	 */
	private int pageSize = 10;//评论列表分页数
	private int pageIndex = 1;//评论列表页索引
	
	/**
	 * Photo pages are also 1-based. toPerform raises pageImgIndex when browsing nears the end of
	 * the loaded photos.
	 */
	private int pageImgSize = 10;//照片列表分页数
	private int pageImgIndex = 1;//照片列表页索引
	
	private Bitmap tmpBitmap = null;//临时Bitmap对象用于显示图片
	private Bitmap headBitmap = null;//临时Bitmap对象用于显示头像
	private Runnable galleryRunnable = null;//读取照片列表任务
	
	private Thread galleryThread = null;//处理线程
	
	/**
	 * Index in picList of the photo now shown, or -1 before the first one. toPerform skips
	 * reloading when it is asked for this same index.
	 */
	private int tmpInt = -1;
	/**
	 * Cursor moved by the arrow buttons. It stays -1 until the first press, or until case 44 sets
	 * it, and it is then seeded from selected.
	 */
	private int varInt = -1;
	
	private String bigImgUrl = "";//大图URL
	private String smallImgUrl = "";//小图URL
	private String photoId = "";//图片PhotoId
	private String photoBoxId = "";//相册ID
	/**
	 * Set to 0 when no photoID extra arrives. Otherwise it stays -1 until parseImgString finds the
	 * matching photo id.
	 */
	private int selected = -1;//被选中的图片索引
	
	/**
	 * Set from the delete button's view id, which getView makes equal to the row position.
	 */
	private int delCommentIndex = -1;//删除评论索引
	
	//发布评论请求码
	private final int PUB_COMMENT = 0x166D;
	
	//修改图片描述对话框
	private final int MODIFY_DES_DIALOG = 0x19b6;
	
	/**
	 *  相关访问地址
	 */
	private String accessUrl = "";//收藏照片列表访问地址
	/**
	 * Read from resources in onCreate and posted to by moreComment with the current photoId and
	 * pageIndex.
	 */
	private String photoCommentUrl = "";//照片评论访问地址
	
	//修改图片描述对话框
	private AlertDialog describeDialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		//设置窗口显示风格
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// setContentView sits between requestWindowFeature, which must come before any content is
		// added, and setFeatureInt, which puts title_layout into the custom title slot.
		setContentView(R.layout.photo_comment_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);    
		
		// Empty-list hint made visible by handler cases 0 and 66 and hidden again by 66 once
		// comments exist.
		Line_nothing_img = (LinearLayout) findViewById(R.id.nothing_img);
		nothingInfoImg = (ImageView) findViewById(R.id.nothing_hint);	
		
		accessUrl = getString(R.string.collectPhotoList);
		photoCommentUrl =  getString(R.string.photoCommentUrl);
		
		//标题栏返回键
		returnImg = (ImageView) findViewById(R.id.img_return);
		returnImg.setVisibility(View.VISIBLE);
		
		returnImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View sv) {
				finish();
			}
		});

		// filesDir is passed to every NewNetHttpPost.doRequest call. baseContext serves the
		// dialogs, toasts and intents created below.
		filesDir = getFilesDir(); 
		baseContext = this;
		
		imgHead = (ImageView)findViewById(R.id.img_head);
		nickname = (TextView)findViewById(R.id.txt_nickname);
		
		txt_photoName = (TextView)findViewById(R.id.txt_photoName);//照片名称控件
		txt_address = (TextView)findViewById(R.id.txt_address);//地址控件
		txt_time = (TextView)findViewById(R.id.txt_time);//日期时间控件
		txt_msgNum = (TextView)findViewById(R.id.txt_msgNum);//消息数控件
		
		Intent dataIntent = this.getIntent();
		if(dataIntent != null){
			Bundle ddBund = dataIntent.getExtras();
			if(ddBund != null){
				// photoBoxID is copied into every parsed bean's pbId. photoID selects the first
				// photo to show. owner becomes the targetId of the photo-list request.
				photoBoxId = ddBund.getString("photoBoxID");
				photoId = ddBund.getString("photoID");
				//未指定照片时默认选中第一张
				if(photoId==null || "".equals(photoId)){
					selected = 0;
				}
				owner = ddBund.getString("owner");
			}
		}

        comFrame = (FrameLayout) this.findViewById(R.id.com_frame);
        LayoutInflater mLayoutInflater = LayoutInflater.from(baseContext);
        // With a root and attachToRoot true, inflate returns comFrame itself, so the lookups below
        // search the merged children inside comFrame.
        View mergeView = mLayoutInflater.inflate(
                R.layout.view_img_merge, comFrame, true);

        imgBig = (ImageView) mergeView.findViewById(R.id.img_big);
        toLeft = (ImageView) mergeView.findViewById(R.id.to_left);
        toRight = (ImageView) mergeView.findViewById(R.id.to_right);
        
        toLeft.setOnClickListener(tcl);
        toRight.setOnClickListener(tcl);
		
		// Opens the owner's profile only when the user is logged in and the owner is someone else,
		// so tapping your own photo does nothing. owner is replaced by toPerform each time the
		// shown photo changes.
		imgHead.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vs) {
				if(LoginBusiness.isLogin()){
					//检验帐号不能和当前帐号一致
					if(owner != null && !owner.equals(LoginBusiness.getUserCode())){
						Intent startIntent = new Intent(baseContext,NewOtherPersonCenter.class);
						startIntent.putExtra("owner", owner);
						startActivity(startIntent);
					}
				}else{
			    	//提示未登录
		    		Toast.makeText(baseContext, getString(R.string.isnotLogin), 200).show();
				}	
			}			
		});
		
		// Same rule as the head click, for taps on the nickname.
		nickname.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vs) {
				if(LoginBusiness.isLogin()){
					//检验帐号不能和当前帐号一致
					if(owner != null && !owner.equals(LoginBusiness.getUserCode())){
						Intent startIntent = new Intent(baseContext,NewOtherPersonCenter.class);
						startIntent.putExtra("owner", owner);
						startActivity(startIntent);
					}
				}else{
			    	//提示未登录
		    		Toast.makeText(baseContext, getString(R.string.isnotLogin), 200).show();
				}	
			}			
		});

		//发布评论
		findViewById(R.id.btn_comment).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The reply screen gets type "photo" and the id of the photo now shown. Its result
				// comes back to onActivityResult under PUB_COMMENT.
				Intent goIntent = new Intent(baseContext, ReplyTextMessage.class);
				goIntent.putExtra("type", "photo");
				goIntent.putExtra("id", photoId);
				startActivityForResult(goIntent, PUB_COMMENT);
			}
		});

		//加载监听器
		listMain = (ListView)findViewById(R.id.list_main);
		commentAdapter = new CommentAdapter(this);
		listMain.setAdapter(commentAdapter);

		// The adapter is set before the handler exists, which is safe because beanList is empty
		// until a worker reports back.
		initListViewEvent();
		
		// createHandle runs before addMoreEvent starts the first worker, so the handler that takes
		// that worker's result codes already exists.
		createHandle();
		//创建等待对话框
		progressDialog = new ProgressDialog(baseContext){
			// onStop interrupts whichever thread is in dealThread at that moment. The first
			// photo-list request runs on galleryThread instead.
			@Override
			public void onStop(){
				if(dealThread != null){
					  dealThread.interrupt();
				 }  
			}
		};
		
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(getString(R.string.circleTip));
		progressDialog.setCancelable(true);
		// The dialog stays up until handler case 44, 0, -11, -22 or -33 dismisses it.
		progressDialog.show();
		
		addMoreEvent();
	}
	
	//向左、向右事件处理代码
	private View.OnClickListener tcl = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			// Both arrows seed varInt from selected on the first press and then clamp it. With
			// selected 3, Left gives varInt 2 and calls toPerform(2). At index 0, Left keeps 0,
			// and toPerform then does nothing because tmpInt is already 0.
			switch(view.getId()){
			//向左查看大图
			case R.id.to_left:
				if(varInt < 0 && selected >= 0){
					varInt = selected;
				}
				varInt--;
				if(varInt < 0){
					varInt = 0;
				}
				toPerform(varInt);
				break;
			//向右查看大图
			case R.id.to_right:
				if(varInt < 0 && selected >= 0){
					varInt = selected;
				}
				varInt++;
				if(picList != null){
					// Right clamps to the last loaded index. With 10 photos and varInt 9, another
					// press stays at 9.
					if(varInt >= picList.size()){
						varInt = picList.size() - 1;
					}
				}
				toPerform(varInt);
				break;
			}
		}
	};
	
	/**
	 * Shows the photo at position unless it is already shown. It fills in the text views from the
	 * bean and reloads both bitmaps on dealThread. It then reports -9, which restarts the comment
	 * list for the new photoId.
	 */
	private void toPerform(int position){
		if(picList != null && picList.size() > 0 && tmpInt != position){
			CollectPhotoItemBean item = picList.get(position);
			bigImgUrl = item.getBigImgUrl();
			smallImgUrl = item.getHeadImgUrl();
			photoId = item.getPhotoId();
			
			txt_address.setText(item.getwAddress());
			txt_photoName.setText(item.getPhotoName());
			txt_msgNum.setText(item.getImgAdvice() + getString(R.string.numReview));
			txt_time.setText(item.getUploadTime());
			nickname.setText(item.getNickname());
			owner = item.getUserCode();
			
			//创建显示大图的线程
			progressDialog = new ProgressDialog(baseContext){
				@Override
				public void onStop(){
					if(dealThread != null){
						  dealThread.interrupt();
					 }  
				}
			};
			
			progressDialog.setIndeterminate(false);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCancelable(true);
			progressDialog.show();
			
			// A failed head download only leaves headBitmap null, so case 55 falls back to
			// default_head. A failed big-image download sends -22 instead of 55, so the head image
			// is not refreshed either.
			runnable = new Runnable(){
				public void run() {	
					try {
						try {
							headBitmap = loadBitmap(smallImgUrl);
						} catch (IOException e) {
							headBitmap = null;
						}
						tmpBitmap = loadBitmap(bigImgUrl); 
						sendMsg(55);
					} catch (IOException e) {
						sendMsg(-22);
					}  
				}
			};
			 
			dealThread = new Thread(runnable);  
			dealThread.start();
			
			// Reset before -9 so that moreComment asks for page 1 of the new photo's comments.
			pageIndex = 1;
			//刷新评论列表
			sendMsg(-9);
		}
	
		// Recorded even when nothing was reloaded, so the prefetch test below uses the requested
		// position.
		tmpInt = position;
		
		//浏览到已加载列表的末尾附近时读取下一页
		if(picList.size() >= pageImgIndex * pageImgSize &&  tmpInt >= picList.size() - 4){
			//读取收藏照片的大图集合列表
			pageImgIndex++;
			// With pageImgSize 10 and pageImgIndex 1, showing index 6 of 10 loaded photos (6 >= 10
			// - 4) requests page 2. After that the test needs 20 photos, so repeated taps while
			// page 2 loads do not request it again, and a short last page stops further requests.
			addMoreEvent();
		}
	}
	
	//初始化滚动条监听事件
	private void initListViewEvent(){
		listMain.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override  
		    public void onScroll(AbsListView view, int firstVisibleItem,  
		      int visibleItemCount, int totalItemCount) {  
		     }  
		    
		    @Override  
		    public void onScrollStateChanged(AbsListView view, int scrollState) {  
		    	// scrollState 0 is SCROLL_STATE_IDLE. Only a full last page triggers the next
		    	// request: 10 comments load page 2, while 15 comments fall short of 20 and load
		    	// nothing.
		    	if(scrollState == 0 && beanList.size() == ((pageIndex + 0) * pageSize)){
					//读取下一页评论
		    		pageIndex++;
		    		moreComment();
				}
		    }   
		 }); 
	}
	
	//读取收藏照片列表
	private void addMoreEvent(){
		
		// The reply is parsed by parseImgString on this same worker thread, which then appends to
		// picList from off the UI thread.
		galleryRunnable = new Runnable(){
			public void run() {	
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(accessUrl);
				netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				netPost.addNameValuePair("targetId", owner);
				netPost.addNameValuePair("pageSize", pageImgSize + "");
				netPost.addNameValuePair("pageIndex", pageImgIndex + "");
				String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "photoList.data", true);
				parseImgString(response);
			}
		};
		 
		// Only the latest gallery thread is kept here, for onDestroy to interrupt.
		galleryThread = new Thread(galleryRunnable);  
		galleryThread.start();
	}
	
	//读取评论列表
	private void moreComment(){
		// photoId and pageIndex are read when the thread runs, not when this method is called.
		runnable = new Runnable(){
			public void run() {	
			  NewNetHttpPost netPost = new NewNetHttpPost();
			  netPost.setUrl(photoCommentUrl);
			  netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
			  netPost.addNameValuePair("photoId", photoId);
			  netPost.addNameValuePair("pageSize", pageSize + "");
			  netPost.addNameValuePair("pageIndex", pageIndex + "");
			  String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "photoComment.data", true);
			  parseString(response);
			}
		};
		 
		// Stored in dealThread, so cancelling a progress dialog interrupts this request.
		dealThread = new Thread(runnable);  
		dealThread.start();
	}
	
	//删除评论
	private void deleteComment(){
		//创建等待对话框
		progressDialog = new ProgressDialog(baseContext){
			// Cancelling this dialog interrupts dealThread, which the lines below reassign to the
			// delete request.
			@Override
			public void onStop(){
				if(dealThread != null){
					  dealThread.interrupt();
				 }  
			}
		};
		
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(true);
		progressDialog.show();
		
		runnable = new Runnable(){
			public void run() {	
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(getString(R.string.photoCommentDelUrl));
				netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				String cid = "";
				// An index outside beanList leaves cid empty, and the request is still sent.
				if(beanList != null && beanList.size() > delCommentIndex){
					PhotoCommentBean bean = (PhotoCommentBean)beanList.get(delCommentIndex);
					cid = bean.getCommentId();
				}
				netPost.addNameValuePair("commentId", cid);
				String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/", "temp.data", false);
				// A reply of "1" leads to case 15, which removes the row. "406" leads to the
				// no-permission toast, and anything else shows the failure toast (-15).
				if("1".equals(response)){
					//删除评论成功
					sendMsg(15);
				}else if("406".equals(response)){
					sendMsg(406);
				}else{
					sendMsg(-15);
				}
			}
		};
		 
		dealThread = new Thread(runnable);  
		dealThread.start();
	}
	
    /**
     * Builds the describe dialog around modifyView for MODIFY_DES_DIALOG and returns null for any
     * other id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        //创建提示对话框
        switch (id) {
        	case MODIFY_DES_DIALOG:
        		describeDialog = new AlertDialog.Builder(this)
		            .setIcon(R.drawable.hintinfo)
		            .setTitle(getString(R.string.photo_des_modify))
		            .setView(modifyView)
		            .create();
        		return describeDialog;
        }
        return null;
    }
	
	//解析查询到的信息条目
	private void parseString(String src){
		// beanList is null after onDestroy, so a late reply stops here.
		final ArrayList<PhotoCommentBean> tmpBeanList = beanList;
		if(tmpBeanList == null){
			return;
		}
		// The status replies "-11", "-22" and "-33" pass on the same code, and an empty reply
		// passes on 0. Any other reply is parsed as records.
		if("-11".equals(src)){
			sendMsg(-11);
		}else if("-22".equals(src)){
			sendMsg(-22);
			return;
		}else if("-33".equals(src)){
			sendMsg(-33);
			return;
		}else if("".equals(src)){
			sendMsg(0);
		}
		else{		
			// Records are split on "<br>", and their fields are split on the literal
			// "--g85w-wls--".
			String[] records = src.split("<br>");
			if(records != null){
				for(String line : records){
					String[] record = line.split("--g85w-wls--");
					// Lines with fewer than 7 fields are skipped. Fields map in order to nickname,
					// user code, head URL, comment id, time, text and source.
					if(record != null && record.length > 6){
						PhotoCommentBean bean = new PhotoCommentBean();
						bean.setNickname(record[0]);
						bean.setUserCode(record[1]);
						bean.setHeadImgUrl(record[2]);
						bean.setCommentId(record[3]);
						bean.setTime(record[4]);
						bean.setComment(record[5]);
						bean.setFrom(record[6]);
						
						//加入评论列表中
						tmpBeanList.add(bean);
					}
				}
				// Code 66 is sent even when no line parsed, and case 66 then shows the empty hint
				// if beanList is still empty.
				sendMsg(66);
			}else{
				//列表为空
				sendMsg(0);
			}
		}
	}
	
	//解析查询到的信息条目
	private void parseImgString(String src){
		// Checks for a null list and handles status replies like parseString, and also maps "406"
		// to the no-permission code.
		final ArrayList<CollectPhotoItemBean> tmpPicList = picList;
		if(tmpPicList == null){
			return;
		}
		if("-11".equals(src)){
			sendMsg(-11);
		}else if("-22".equals(src)){
			sendMsg(-22);
			return;
		}else if("-33".equals(src)){
			sendMsg(-33);
			return;
		}else if("".equals(src)){
			sendMsg(0);
		}else if("406".equals(src)){
			sendMsg(406);
		}
		else{		
			String[] records = src.split("<br>");
			if(records != null){
				for(String line : records){
					String[] record = line.split("--g85w-wls--");
					// A photo record needs at least 13 fields. Shorter lines are dropped without a
					// message.
					if(record != null && record.length > 12){
						CollectPhotoItemBean bean = new CollectPhotoItemBean();
						bean.setPhotoId(record[0]);//系统ID
						// The index is the list size before the add. If the match is the third
						// record of the first page, selected becomes 2. If it comes after 10
						// photos are loaded, selected becomes 10. Once selected is set, later
						// matches leave it unchanged.
						if(photoId != null && selected < 0 && photoId.equals(record[0])){
							//设置默认选中的照片显示对象
							selected = tmpPicList.size();
						}
						bean.setPhotoName(record[1]);//照片名称
						bean.setUploadTime(record[2]);//上传时间
						bean.setwAddress(record[3]);//拍照地点
						bean.setPbId(photoBoxId);
						bean.setFrom(record[4]);//来自
						//图片评论次数
						int mn = 0;
						// A comment count that is not numeric is stored as 0.
						try{
							mn = Integer.parseInt(record[5]);
						}catch(Exception e){
							mn = 0;
						}
						bean.setImgAdvice(mn);//消息数
						bean.setBigImgUrl(record[6]);//大图URl
						bean.setHeadImgUrl(record[7]);//头像URl
						bean.setUserCode(record[8]);//用户帐号
						bean.setNickname(record[9]);//用户昵称
						bean.setSmallImgUrl(record[10]);//小图URl
						bean.setCollectId(record[11]);//收藏ID
						bean.setIsValid(record[12]);
						//加入照片列表中
						tmpPicList.add(bean);
					}
				}

				// Sent after every page, so case 44 calls toPerform(selected) again.
				sendMsg(44);
			}else{
				//列表数为空
				sendMsg(0);
			}
		}
	}
	
	/**
	 * The lists are nulled here, so late worker replies return early from the parse methods, and
	 * getCount reports 0.
	 */
	@Override
	protected void onDestroy(){
		if(galleryThread != null){
			galleryThread.interrupt();
		}
		
		galleryRunnable = null;
		galleryThread = null;
		holder = null;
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
		modifyView = null;
		describeDialog = null;
		super.onDestroy();
	}
	
	//Activity返回
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
			// On RESULT_OK the new comment is inserted at index 0, so the latest comment appears
			// first in the list.
			switch(requestCode){
		    	//发布评论
		    	case PUB_COMMENT:
		    		if(RESULT_OK == resultCode){
		    			Bundle back = data.getExtras();
		    			PhotoCommentBean pb = (PhotoCommentBean)back.getSerializable("returnBean");
		    			if(beanList != null){
		    				beanList.add(0, pb);
		    			}
		    			if(commentAdapter != null){
		    				commentAdapter.notifyDataSetChanged();
		    			}
		    		}
		    		break;
			}
	}
	
	/**
	 * The handler is created on the thread that runs onCreate, so every case below touches views
	 * on that thread.
	 */
	@Override
	protected void createHandle(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				//有中断拦截信息发生
				if(Thread.currentThread().isInterrupted()){
					return;
				}
				switch(msg.what){
					//修改描述
					case 88:
						//设置对话框显示
						if(progressDialog != null)progressDialog.dismiss();
						// Writes str_pname to the title label and to the bean at tmpInt, and then
						// clears str_pname.
						if(txt_photoName != null){
							txt_photoName.setText(str_pname);
						}
						if(picList != null && picList.size() > tmpInt){
							((CollectPhotoItemBean)picList.get(tmpInt)).setPhotoName(str_pname);
						}
						str_pname = "";
						break;
					// Removes the row at delCommentIndex, which was recorded when the delete
					// button was tapped.
					case 15:
						//删除评论成功
						if(progressDialog != null)progressDialog.dismiss();
						if(beanList != null){
							beanList.remove(delCommentIndex);
							//重绘列表条
							if(commentAdapter != null){
								commentAdapter.notifyDataSetChanged();
							}
						}
						break;
					//无权限
					case 406:
						if(progressDialog != null)progressDialog.dismiss();
						Toast.makeText(baseContext, getString(R.string.no_auth), 200).show();
						break;
					//切换照片时刷新评论
					case -9:
						//清空数据源
						if(beanList != null){
							// Old comments are cleared before the new photo's first page arrives.
							beanList.clear();
						}

						//重绘列表条
						if(commentAdapter != null){
							commentAdapter.notifyDataSetChanged();
						}
						
						// For 5 photos, tmpInt 0 hides Left, tmpInt 4 hides Right, and 1 to 3 show
						// both. With one photo or none, both arrows are hidden.
						if(picList != null && picList.size() > 1){
							if(tmpInt < 1 && picList.size() > 0){
								if(toLeft != null)toLeft.setVisibility(View.GONE);
								if(toRight != null)toRight.setVisibility(View.VISIBLE);
							}else if(tmpInt > 0 && tmpInt + 1 >= picList.size()){
								if(toRight != null)toRight.setVisibility(View.GONE);
								if(toLeft != null)toLeft.setVisibility(View.VISIBLE);
							}else{
								if(toLeft != null)toLeft.setVisibility(View.VISIBLE);
								if(toRight != null)toRight.setVisibility(View.VISIBLE);
							}
						}else{
							if(toLeft != null)toLeft.setVisibility(View.GONE);
							if(toRight != null)toRight.setVisibility(View.GONE);
						}
						
						//读取评论列表
						moreComment();
						break;
					case 12:
						if(progressDialog != null)progressDialog.dismiss();
						Toast.makeText(baseContext, getString(R.string.operate_success), 200).show();
						break;
					//列表无数据
					case 0:
				    	// The hint appears only when no comments are loaded.
				    	if(progressDialog != null)progressDialog.dismiss();
						if(beanList == null || beanList.size() == 0){
				    		if(Line_nothing_img != null){
				    			Line_nothing_img.setVisibility(View.VISIBLE);
				    		}
				    	}
						break;
					//异步加载评论头像
					case 77:
						// Queues a LoadThreadB on DownConstantCls.THREADPOOL to fetch missing
						// comment heads.
						loadingHead(commentAdapter, beanList);
						break;
					//评论列表
					case 66:
						// Rows are drawn first with placeholder heads, and case 77 then loads the
						// real images.
						if(beanList != null && beanList.size() != 0){
							if(Line_nothing_img != null){
				    			Line_nothing_img.setVisibility(View.GONE);
				    		}
							if(commentAdapter != null){
								commentAdapter.notifyDataSetChanged();
							}
							sendMsg(77);
						}else{
							if(progressDialog != null)progressDialog.dismiss();
							//显示无数据提示
							if(Line_nothing_img != null){
				    			Line_nothing_img.setVisibility(View.VISIBLE);
				    		}
						}
						break;
					
					// With no matching photoID extra, the view starts at index 0 and the arrow
					// cursor follows it.
					case 44:
						if(progressDialog != null)progressDialog.dismiss();
						//判断列表是否有值
						if(picList != null && picList.size() != 0){
							if(selected < 0){
								selected = 0;
								varInt = selected;
							}
							toPerform(selected);
						}else{
				    		Toast.makeText(baseContext, getString(R.string.nothinginfo), 200).show();
						}
						
						break;
						
					case -22: 
						if(progressDialog != null)progressDialog.dismiss();
						Toast.makeText(baseContext, getString(R.string.netAnomalies), 200).show();
					    break;
					    
					case -33: 
						if(progressDialog != null)progressDialog.dismiss();
						Toast.makeText(baseContext, getString(R.string.netAnomalies), 200).show();
					    break;
					// Reached only when the big-image download did not throw. A null big bitmap
					// still clears the view and shows the failure toast.
					case 55:
						//刷新头像图片显示
						if(headBitmap != null){//显示网络头像
							imgHead.setImageBitmap(headBitmap);
						}else{//显示默认头像
							imgHead.setImageResource(R.drawable.default_head);
						}
						
						//关闭等待对话框
						if(progressDialog != null)progressDialog.dismiss();
						//显示大图
						if(tmpBitmap != null){
							imgBig.setImageBitmap(tmpBitmap);
						}else{
							imgBig.setImageBitmap(null);
							Toast.makeText(baseContext, getString(R.string.loadImgFailure), 200).show();
						}
						
						break;
					// loadBitmap is called directly in the handler, so this retry runs on the
					// handler's thread. A null result or an IOException falls back to
					// default_head.
					case -30: 
						try {//刷新头像图片显示
								Bitmap bit = loadBitmap(smallImgUrl); 
								if(bit != null){//显示网络头像
									imgHead.setImageBitmap(bit);
								}else{//显示默认头像
									imgHead.setImageResource(R.drawable.default_head);
								}
							} catch (IOException e) {
								//显示默认图片
								imgHead.setImageResource(R.drawable.default_head);
							}
						
						if(progressDialog != null)progressDialog.dismiss();
						//加载图片失败
						Toast.makeText(baseContext, getString(R.string.loadImgFailure), 200).show();
					    break;
					    
					case -12: 
						if(progressDialog != null)progressDialog.dismiss();
						Toast.makeText(baseContext, getString(R.string.operate_failure), 200).show();
					    break;
						
					//删除评论失败
					case -15:
						if(progressDialog != null)progressDialog.dismiss();
						Toast.makeText(baseContext, getString(R.string.operate_failure), 200).show();
						break;
						
					case -99: 
						if(progressDialog != null)progressDialog.dismiss();
						Toast.makeText(baseContext, getString(R.string.operate_failure), 200).show();
					    break;
					// Discards the pending name without touching the label or the list.
					case -88: 
						if(progressDialog != null)progressDialog.dismiss();
						str_pname = "";
						break;
					//连接错误
					case -11: 
						if(progressDialog != null)progressDialog.dismiss();	
						Toast.makeText(baseContext, getString(R.string.connectError), 200).show();
					    break;
					    
					case 99:
						if(progressDialog != null)progressDialog.dismiss();
						if(picList != null){
							picList.remove(tmpInt);
							// When the removed photo was the last one, tmpInt steps back. Size 5
							// with tmpInt 4 becomes size 4 with tmpInt 3.
							if(picList.size() <= tmpInt && picList.size() > (tmpInt - 1)){
								tmpInt--;
							}
							if(picList.size() > 0 && picList.size() > tmpInt){
								toPerform(tmpInt);
							}
						}
						Toast.makeText(baseContext, getString(R.string.operate_success), 200).show();
					    break;
				}
			}
		};
	}
	
	//异步加载头像
	protected void loadingHead(final BaseAdapter bas, final ArrayList list){
		 // A new LoadThreadB is queued on each call, and it walks the given list.
		 LoadThreadB downloadThread = new LoadThreadB(bas, list);    
		 DownConstantCls.THREADPOOL.execute(downloadThread);    
    }
    
    /**
     * Delegates to the MyImageLoader singleton and passes this activity as the context.
     */
    protected Bitmap loadBitmap(String urlString) throws IOException {
        loader = MyImageLoader.getInstance();
        return loader.loadBitmap(urlString, this);
    }
    
    //加载头像图片
    protected void loadBitmap(BaseModel model){
    	// Models already marked err "1" are skipped, and a failed load sets that mark, so one pass
    	// never retries a failed head.
    	if(!model.getErr().equals("1")){
    		String urlStr = model.getHeadImgUrl();
    		try{
    			Bitmap bitmap = loadBitmap(urlStr);
    			model.setBitmap(bitmap);
    		}catch(IOException e){
    			model.setErr("1");
    		}
    	}
    }
    
    //私有内部线程 - 异步下载图片
	private class LoadThreadB extends Thread {
		/**
		 * Holds the adapter to refresh and the list to scan. The scan runs on the pool thread
		 * while the UI thread may read the same beans.
		 */
		private BaseAdapter basePter = null;
		private ArrayList<Object> tmpList = null;
		
		public LoadThreadB(BaseAdapter sba, ArrayList<Object> tmpList){
			basePter = sba;
			this.tmpList = tmpList;
		}
		
		@Override
		public void run(){    
           if(tmpList != null){
           	   boolean flag = false;
                for (int i = 0; tmpList != null && i < tmpList.size(); i++) {
                    BaseModel model = (BaseModel)tmpList.get(i);
                    if (null == model.getBitmap()) {
                    	loadBitmap(model);
                    	flag = true;
                    }
                }
                // flag is set whenever a load was attempted, even a failed one, and it triggers
                // one notifyDataSetChanged on the UI thread.
                if(flag){
                	runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(basePter != null){
								basePter.notifyDataSetChanged(); //通知UI更新
							}
						}
                	});
                }
		   }
        }
    }
	
	//列表适配器
	class CommentAdapter extends BaseAdapter {
	    	/**
	    	 * Builds comment rows from beanList. The nickname and head views are recreated on
	    	 * every bind, and their ids are set to the row position so that click handlers can
	    	 * look the bean up again.
	    	 */
	    	private LayoutInflater mInflater;
	    	private Context mContext;
					
	    	/**
	    	 * Besides the inflater, the constructor fills the activity's mDefaultIcon placeholder.
	    	 */
	    	public CommentAdapter(Context c) {
	    	    mContext = c;
	    	    mInflater = LayoutInflater.from(mContext);
	    	    mDefaultIcon = BitmapFactory.decodeResource(c.getResources(), R.drawable.default_head);
	    	}

	    	/**
	    	 * Returns 0 once onDestroy has nulled beanList.
	    	 */
	    	public int getCount() {
	    		return beanList == null ? 0 : beanList.size();
	    	}

	    	/**
	    	 * Returns the position boxed, not the PhotoCommentBean.
	    	 */
	    	public Object getItem(int position) {
	    		return position;
	    	}

	    	public long getItemId(int position) {
	    		return position;
	    	}

	         public View getView(final int position, View convertView, ViewGroup parent) {  
	      	
	        	// Recycled rows reuse their ViewHolder from the tag, and new rows inflate
	        	// photo_comment_item and store one.
	        	if (convertView == null) {  
	    	    	convertView = mInflater.inflate(R.layout.photo_comment_item,  
	    	                    null);  
	                holder = new ViewHolder(); 
	                holder.lay_nickname = (LinearLayout)convertView.findViewById(R.id.txt_nickname);
	               
	                holder.txt_time = (TextView)convertView.findViewById(R.id.txt_time);
	               	holder.txt_content = (TextView)convertView.findViewById(R.id.txt_comment);
	                holder.img_head = (LinearLayout) convertView.findViewById(R.id.img_head);
	                holder.txt_from = (TextView)convertView.findViewById(R.id.txt_from);
	                holder.img_delete=(LinearLayout)convertView.findViewById(R.id.img_delete);
	               
	                convertView.setTag(holder);  
	    	    } else {  
	    	            holder = (ViewHolder) convertView.getTag(); 
	    	    }  

	    	    //从内存中获取数据
	    	    PhotoCommentBean fmBean = beanList.get(position);
                    
                // code is the comment author's account, which decides below whether the row links
                // to a profile and shows a delete button.
                String code = fmBean.getUserCode();
                
                holder.lay_nickname.removeAllViews();
	            TextView txt_nickname = new TextView(mContext);
	            txt_nickname.setText(fmBean.getNickname() + getString(R.string.colon)); 
	            txt_nickname.setTextAppearance(mContext, R.style.list_item_nickname);
	            // The click listener reads this id back as the index into beanList.
	            txt_nickname.setId(position);
	            
	            holder.txt_from.setText(fmBean.getFrom());//来自
	           
	            holder.lay_nickname.addView(txt_nickname, new LinearLayout.LayoutParams(-1, -1)); 
	            // Only other users' nicknames become clickable links to their profile.
	            if(LoginBusiness.getUserCode() != null && !LoginBusiness.getUserCode().equals(code)){
	                txt_nickname.setBackgroundResource(R.drawable.img_touch_style);
	            	txt_nickname.setOnClickListener(new View.OnClickListener(){
	    				@Override
	    				public void onClick(View vs) {
	    					if(beanList != null){
	    						PhotoCommentBean tls = beanList.get(vs.getId());
	    						String code = tls.getUserCode();
	    						Intent startIntent = new Intent(mContext,NewOtherPersonCenter.class);
	    						startIntent.putExtra("owner", code);
	    						startActivity(startIntent);
	    					}
	    				}
	    			});
	            }

	           	holder.txt_time.setText(fmBean.getTime());
	           	String ppt = fmBean.getComment();
				// Comments longer than 30 characters are cut to 28 plus the ellipsis string. A
				// 35-character comment shows 28 characters, while a 30-character comment is left
				// whole.
				if(ppt != null && ppt.length() > 30){
					ppt = ppt.substring(0, 28) + getString(R.string.ellipsis);
				}
				holder.txt_content.setText(ppt);
				
				ImageView img = new ImageView(mContext); 
				img.setScaleType(ImageView.ScaleType.CENTER_INSIDE); 
				img.setId(position);
				if(fmBean.getBitmap() == null){
					img.setImageBitmap(mDefaultIcon);
				}else{
					img.setImageBitmap(fmBean.getBitmap());
				}
				holder.img_head.removeAllViews();
				holder.img_head.addView(img, new LinearLayout.LayoutParams(-1, -1));
			   if(LoginBusiness.getUserCode() != null && !LoginBusiness.getUserCode().equals(code)){
				   img.setBackgroundResource(R.drawable.img_touch_style);
				   img.setOnClickListener(new View.OnClickListener(){
		    				@Override
		    				public void onClick(View vs) {
		    					if(beanList != null){
		    						PhotoCommentBean tls = beanList.get(vs.getId());
		    						String code = tls.getUserCode();
		    						Intent startIntent = new Intent(mContext,NewOtherPersonCenter.class);
		    						startIntent.putExtra("owner", code);
		    						startActivity(startIntent);
		    					}
		    				}
		    			});
			   } 
			   
			   // The delete button is shown when the viewer owns the displayed photo or wrote the
			   // comment. owner is the current photo's user code set by toPerform.
			   if((owner != null && owner.equals(LoginBusiness.getUserCode()))||(LoginBusiness.getUserCode() != null && LoginBusiness.getUserCode().equals(code))){//判读userCode是否和当前用户相同
				//添加删除的按钮		  	
				   ImageView img1 = new ImageView(mContext); 
				   img1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				   img1.setPadding(4, 0, 4, 0);
				   img1.setId(position);
				   img1.setImageResource(R.drawable.wrong);	
				   img1.setBackgroundResource(R.drawable.img_touch_style);
				   holder.img_delete.setVisibility(View.VISIBLE);
				   holder.img_delete.removeAllViews();
				   holder.img_delete.addView(img1,new LinearLayout.LayoutParams(-2,-2));//添加到父布局中
				   img1.setOnClickListener(new View.OnClickListener(){
					   @Override
					   public void onClick(View vs){
						   if(beanList!=null){
							   // The button's id is the row position, which deleteComment uses to
							   // pick the comment id.
							   delCommentIndex=vs.getId();	
							 //执行删除操作	
							   deleteComment();
						    }
					   }
				   });
				   
			}else{
				holder.img_delete.setVisibility(View.GONE);
			}
		   return convertView;  
	    	}
	    }

	//自定义列表项结构类
	class ViewHolder {
		/**
		 * Caches a row's child views so that a recycled convertView skips findViewById.
		 */
		LinearLayout lay_nickname;
		TextView txt_time;
		TextView txt_content;
		LinearLayout img_head;
		TextView txt_address;
		TextView txt_from;
		LinearLayout img_delete;//删除按键
	}
}
