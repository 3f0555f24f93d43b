/*
 * Shows a paged list of activity entries for the user passed as the owner extra. Each page of ten
 * is fetched by a POST on a background thread, then parsed on the UI thread into FriendAnimateBean
 * items held in the inherited beanList. Control moves through Handler message codes: 1000 starts a
 * fetch, parseString turns each response into a code, and 44 follows a successful parse,
 * scheduling head-image loading (code 1) and footer tidying (code 10). Images load on a shared
 * thread pool into the beans, and rui then redraws the adapter. The footer's more button and the
 * title's refresh button both reuse the same fetch path, advancing or resetting pageIndex.
 */
package com.pelnevio.zone.latest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.datamodel.FriendAnimateBean;
import com.pelnevio.zone.friend.ChatContentActivity;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.otherperson.NewOtherPersonCenter;
import com.pelnevio.zone.personalcenter.MicBlogCommentList;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.IOException;

public class ChangeActivity extends NewBaseActivity {

	private ListView moodList;
	private AnimateAdapter newsAdapter;
	private String msgListUrl = "";
	private final short pageSize = 10;
	/**
	 * One-based page number sent with each request. The footer click increments it and the refresh
	 * button resets it to 1.
	 */
	private short pageIndex = 1;
	/**
	 * Shared holder that getView reassigns on every call, taken either from a freshly inflated row
	 * or from the recycled view's tag.
	 */
	private ViewHolder holder;
	private Context context;
	private Bitmap mDefaultIcon;
	/**
	 * Both come from the launching extras. parseString copies headUrl into every bean, so all rows
	 * load the same head image URL.
	 */
	private String owner = "";
	private String headUrl = "";
	/**
	 * Posted through changeUI so the adapter refresh always runs on the UI thread, even when the
	 * image pool asks for it. The null checks cover calls that arrive after onDestroy has cleared
	 * the fields.
	 */
	private Runnable rui = new Runnable(){
		@Override
		public void run() {
			if (moodList != null && newsAdapter != null){
				newsAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stays empty when no extras arrive. Bundle.getString can return null for a missing key,
		// and "YES".equals(...) treats null as false.
		String needTitle = "";

		Intent dataIntent = getIntent();
		if (dataIntent != null){
			Bundle ddBund = dataIntent.getExtras();
			if (ddBund != null){
				needTitle = ddBund.getString("needTitle");
				
				owner = ddBund.getString("owner");
				headUrl = ddBund.getString("headImgUrl");
			}
		}
		
		// The custom title feature must be requested before setContentView, so the title check
		// runs once here and again after the layout is set.
		if ("YES".equals(needTitle))
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.list_main);
		if ("YES".equals(needTitle)){
			getWindow().setFeatureInt(
					Window.FEATURE_CUSTOM_TITLE,
					R.layout.title_layout);
			
			ImageView imgView = (ImageView) findViewById(R.id.img_return);
			imgView.setVisibility(View.VISIBLE);
			imgView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			
			imgView = (ImageView) findViewById(R.id.btn_refresh);
			imgView.setVisibility(View.VISIBLE);
			imgView.setOnClickListener(new View.OnClickListener() {
				// Clears the list and redraws first so the old rows vanish. It then resets to page
				// 1, shows the loading row and hint, and queues code 1000 to fetch again.
				public void onClick(View v) {
					
					
		    		beanList.clear();

		    		changeUI();
		    		
		    		pageIndex = 1;
					footerLayout.setVisibility(View.VISIBLE);
			       	imgFooter.setVisibility(View.GONE);
			       	loadFooter.setVisibility(View.VISIBLE);
					
					nothingInfoTxt.setText(R.string.please_loading);
					nothingInfoTxt.setVisibility(View.VISIBLE);
					
					sendMsg(1000);
				}
			});
		}

		// Cache root passed to doRequest for the stored response file.
		filesDir = getFilesDir();
		msgListUrl = getString(R.string.friendAnimateUrl);
		
		context = this;
		baseContext = context;
		
		WindowManager wm = getWindowManager();
		// Screen size is kept in shared static fields; setLayPara reads them when sizing the photo
		// view.
		ConstCls.SRCWIDTH = wm.getDefaultDisplay().getWidth();
		ConstCls.SRCHEIGHT = wm.getDefaultDisplay().getHeight();
		
		// The handler must exist before anything below can call sendMsg.
		createHandle();
	   	
	   	beanList.clear();
		nothingInfoTxt = (TextView)findViewById(R.id.txt_hint);
		
        moodList = (ListView) findViewById(R.id.list_main);
	   	//加载更多
	   	footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(R.layout.footer_more_layout, null);
        imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
        loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
       	moodList.addFooterView(footerLayout, null, true);
       	imgFooter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// A further page is asked for only when every loaded page was full and fewer
					// than 40 items exist. Example: pageIndex 2 with 20 items gives pageIndex 3
					// and a fetch; with 17 items it falls to the else branch.
					if (beanList.size() == (pageIndex + 0) * 10 && beanList.size() < 40){	//还有点击后生效...下载查询...
						bImgFooterClick = true;
						
					    pageIndex++;
						imgFooter.setVisibility(View.GONE);
				       	loadFooter.setVisibility(View.VISIBLE);

						sendMsg(1000);	//先转菊花
					}else {
						// Setting the flag makes code 0 hide the footer pieces instead of showing
						// the "nothing" hint.
						bImgFooterClick = true;	//停止寻找....还需要弄请稍候重试
						
						sendMsg(0);
					}					
			}
		});
		
		addListMore();
		
        newsAdapter = new AnimateAdapter(this);
        baseAdapter = newsAdapter;
        
        moodList.setAdapter(newsAdapter);
        
        moodList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				// The footer is added after the items, so a footer tap arrives with position equal
				// to beanList.size() and is ignored here.
				if (beanList == null || beanList.size() <= position) return;
				
				toStart(position);
			}
		});
        
		// Kept in the inherited field so loadRemnantItems reuses it. pageIndex is read when the
		// runnable runs, so later increments reach the request.
		runnable = new Runnable() {
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();

				netPost.setUrl(msgListUrl);
				netPost.addNameValuePair(ConstCls.USERCODE,
						LoginBusiness.getUserCode());
				netPost.addNameValuePair("targetId", owner);
				netPost.addNameValuePair("pageIndex", pageIndex + "");
				netPost.addNameValuePair("pageSize", "10");

				// The response is handed back to the UI thread because parseString changes
				// beanList and views.
				final String result = netPost.doRequest(filesDir, "/jwyzone/dataFiles/latest",
						"otherAnimate.data", true);

				runOnUiThread(new Runnable() {
					public void run() {
						parseString(result);
					}
				});
			}
		};
		
		dealThread = new Thread(runnable);
		dealThread.start();
	}
	
	/**
	 * Builds a bundle with the row's user fields. Type "1" opens PhotoCommentTrue with the photo
	 * and pb ids plus isViewAll, type "2" opens MicBlogCommentList with the blog id, content and
	 * time. Any other type opens nothing.
	 */
	private void toStart(int num){
		
		Intent startIntent = null;

		FriendAnimateBean tls = (FriendAnimateBean)beanList.get(num);
		
		if (tls == null) return;

		String stype = tls.getType();
		if (stype != null && !"".equals(stype)){

			Bundle bund = new Bundle();

			bund.putString("nickname", tls.getNickname());
			bund.putString("owner", tls.getUserCode());
			bund.putString("headUrl", tls.getHeadImgUrl());
			bund.putString(ConstCls.USERCODE, LoginBusiness.getUserCode());

			if ("1".equals(stype)){	//照片id
				startIntent = new Intent(ChangeActivity.this, PhotoCommentTrue.class);
				bund.putString("photoId", tls.getMainId());
				bund.putString("pbId", tls.getPbId());
				startIntent.putExtra("isViewAll",
						true);
				startIntent.putExtras(bund);
			}else if ("2".equals(stype)){	//说说ID
				bund.putString("micBlogId", tls.getMainId());
				bund.putString("content", tls.getContent());
				bund.putString("pTime", tls.getTime());

				startIntent = new Intent(ChangeActivity.this, MicBlogCommentList.class);
				startIntent.putExtras(bund);
			}
			
			if (startIntent != null){
				startActivity(startIntent);
			}
		}
	}


	private void addListMore(){
        moodList.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Reacts only once the last row is visible. The more image is shown when every
				// loaded page is full and fewer than 80 items exist.
				if (firstVisibleItem + visibleItemCount < totalItemCount){
				}else {
					if (beanList.size() == (pageIndex + 0) * 10 && beanList.size() < 80){	//还有点击后生效...下载查询...
						imgFooter.setVisibility(View.VISIBLE);
					}else {
						imgFooter.setVisibility(View.GONE);
					}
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
	 * Reuses the runnable built in onCreate and starts a new Thread for each call, because a
	 * Thread object cannot be started twice.
	 */
	private void loadRemnantItems() {
		
		if (runnable == null) {
			runnable = new Runnable() {
				public void run() {
					NewNetHttpPost netPost = new NewNetHttpPost();

					netPost.setUrl(msgListUrl);
					netPost.addNameValuePair(ConstCls.USERCODE,
							LoginBusiness.getUserCode());
					netPost.addNameValuePair("targetId", owner);
					netPost.addNameValuePair("pageIndex", pageIndex + "");
					netPost.addNameValuePair("pageSize", "10");

					final String result = netPost.doRequest(filesDir, "/jwyzone/dataFiles/latest",
							"otherAnimate.data", true);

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
	 * Each sentinel response is forwarded as the message code of the same value, and an empty
	 * response becomes 0. Any other response is split into records on "<br>" and each record into
	 * fields on the separator. Records with fewer than nine fields are dropped.
	 */
	private void parseString(String strResult) {
		if ("-11".equals(strResult)) {
			sendMsg(-11);
		} else if ("-22".equals(strResult)) {
			sendMsg(-22);
		} else if ("-33".equals(strResult)) {
			sendMsg(-33);
		}else if ("".equals(strResult)) {
			sendMsg(0);
		} else if("406".equals(strResult)){
			sendMsg(406);
		} else {
			String[] sall = strResult.split("<br>");
			
			if (sall != null) {
				for (int i = 0, len = sall.length; i < len; i++) {
					String[] sv = sall[i].split("--g85w-wls--");

					if (sv != null && sv.length > 8) {
						FriendAnimateBean bean = new FriendAnimateBean();
						
						String tps = sv[0];
						
						bean.setType(tps);
						bean.setNickname(sv[1]);
						bean.setUserCode(sv[2]);
						bean.setHeadImgUrl(headUrl);
						bean.setMainId(sv[3]);
						bean.setContent(sv[4]);
						bean.setTime(sv[5]);
						bean.setwAddress(sv[6]);
						bean.setFrom(sv[7]);
						bean.setMsgNum(sv[8]);
						
						if ("1".equals(tps)){	//照片
							// Photo records may carry up to three extra fields: original image,
							// small image and pb id. Each is set only when present and non-empty.
							// Example: a ten-field type "1" record gets only the original image
							// URL.
							if (sv.length > 9 && !"".equals(sv[9])){
								bean.setImgUrl1(sv[9]);	//原图。。。
							}
							if (sv.length > 10 && !"".equals(sv[10])){
								bean.setSmImgUrl(sv[10]);	//小图。。。
							}if (sv.length > 11 && !"".equals(sv[11])){
								bean.setPbId(sv[11]);
							}
						}
						
						// beanList is null after onDestroy, and the break stops appending to it.
						if (beanList == null) 	break;	//退出下载
						beanList.add(bean);
												
					}
				}

				sall = null;

				sendMsg(44); // 已加载完好打印 
			}else {
				sendMsg(0); // 无新闻阅读
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Removes every code this class sends, so queued messages do not run against the fields
		// nulled below. The callbacks here check those fields for null.
		if (handler != null){
			handler.removeMessages(1);
			handler.removeMessages(0);
			handler.removeMessages(406);
			handler.removeMessages(-11);
			handler.removeMessages(-22);
			handler.removeMessages(1000);
			handler.removeMessages(10);
			handler.removeMessages(-33);
			handler.removeMessages(44);
		}
		
		imgFooter = null;
        loadFooter = null;
        rui = null;
		footerLayout = null;
        moodList = null;
        newsAdapter = null;

        baseAdapter = null;
        
        beanList = null;
        
        mDefaultIcon = null;
        imgFooter = null;
        context = null;
                
		super.onDestroy();
	}

	/**
	 * Maximum photo width in pixels. A 480x800 screen gives 150, while 320x480 gives 80 because
	 * both bounds must hold.
	 */
	private int setLayPara(){

        return 	ConstCls.SRCWIDTH >= 480 && ConstCls.SRCHEIGHT >= 800?150:80;
	}

	/**
	 * Reads beanList directly. getItem and getItemId both return the position rather than the
	 * bean.
	 */
	class AnimateAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public AnimateAdapter(Context ctx) {
			mContext = ctx;
			mInflater = LayoutInflater.from(mContext);
			
			// Decoded once and shown for every row whose bean has no head bitmap yet.
			mDefaultIcon = BitmapFactory.decodeResource(ctx.getResources(),
					R.drawable.default_head);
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

		/**
		 * Inflates only when no recycled view is given, and reuses the holder stored in the view's
		 * tag. The chat icon and head image are rebuilt on every call, and each gets the position
		 * as its id so its click listener can look up the current bean.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			
			if (view == null) {
				view = mInflater.inflate(R.layout.space_change_item, null);

				holder = new ViewHolder();

				holder.lay_nickname = (TextView) view.findViewById(R.id.txt_nickname);
				
				holder.txt_time = (TextView) view.findViewById(R.id.txt_time);

				holder.img_head = (LinearLayout) view.findViewById(R.id.img_head);

				holder.img_1 = (ImageView) view.findViewById(R.id.img_pic);
				holder.img_1.setMaxWidth(setLayPara());

				holder.lay_add = (LinearLayout) view.findViewById(R.id.txt_add_comment);
				
				holder.txt_address = (TextView) view.findViewById(R.id.txt_address);
				
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			FriendAnimateBean fmBean = (FriendAnimateBean) beanList
					.get(position);
			String code = fmBean.getUserCode();
			
			String ttc = "<font color='#3399CC'>" + fmBean.getNickname() + getString(R.string.colon) + "</font>";
			ttc += " <font color='black'>" + fmBean.getContent() + "</font>";
			holder.lay_nickname.setText(Html.fromHtml(ttc));

			//查看好友
			holder.lay_add.removeAllViews();
			ImageView img_comein = new ImageView(context);
			img_comein.setScaleType(ScaleType.CENTER_INSIDE);
			img_comein.setId(position);
			img_comein.setImageResource(R.drawable.chat);
			img_comein.setBackgroundResource(R.drawable.img_btn_style);
			
			// The chat icon is always added, but it gets a listener only for entries by users
			// other than the logged-in one.
			if (LoginBusiness.getUserCode() != null && !LoginBusiness.getUserCode().equals(code) ){
				img_comein.setOnClickListener(new OnClickListener() {
					public void onClick(View vs) {
						if (beanList == null) return;
						
						FriendAnimateBean tls = (FriendAnimateBean) beanList
								.get(vs.getId());
						
						String code = tls.getUserCode();

						Intent startIntent = new Intent(context,
								ChatContentActivity.class);
						startIntent.putExtra("userCode", code);
						startIntent.putExtra("nickName",
								tls.getNickname());
						startIntent.putExtra("chatNum", "");
						startIntent.putExtra("headImgUrl",
								tls.getHeadImgUrl());
						
						startIntent.putExtra("address",
								tls.getwAddress());
				        
				        startActivity(startIntent);
					}
				});
			}
			
			holder.lay_add.addView(img_comein, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			holder.txt_time.setText(fmBean.getTime());
			holder.txt_address.setText(fmBean.getwAddress());
			
			ImageView img = new ImageView(context);
			img.setScaleType(ScaleType.CENTER_INSIDE );
			img.setId(position);
			img.setPadding(2, 2, 2, 2);
			img.setBackgroundResource(R.drawable.head_img_bg);
			
			if (fmBean.getBitmap() == null){
				img.setImageBitmap(mDefaultIcon);
			}else {
				img.setImageBitmap(fmBean.getBitmap());
			}
			holder.img_head.removeAllViews();
			holder.img_head.addView(img, new LinearLayout.LayoutParams(
    					LinearLayout.LayoutParams.FILL_PARENT,
    					LinearLayout.LayoutParams.FILL_PARENT));
			// The head opens the profile only for entries whose user differs from the owner being
			// viewed.
			if (owner != null && !owner.equals(code)){
				img.setOnClickListener(new OnClickListener() {
						public void onClick(View vs) {
							if (beanList == null) return;
							
							FriendAnimateBean tls = (FriendAnimateBean) beanList
									.get(vs.getId());
							
							String code = tls.getUserCode();
							Intent startIntent = new Intent(context, NewOtherPersonCenter.class);
							startIntent.putExtra("owner",
									code);
							startActivity(startIntent);
						}
				});
			}
			
			String strType = fmBean.getType();
			Bitmap img12 = fmBean.getImg1();
			
			// A photo entry shows its loaded bitmap, the failure image once Err1 is "1", or the
			// loading image otherwise. Any other type hides the photo view.
			if ("1".equals(strType) && img12 != null){	//照片说说
				holder.img_1.setImageBitmap(img12);
               	holder.img_1.setVisibility(View.VISIBLE);
			}else if ("1".equals(strType) && "1".equals(fmBean.getErr1())){
				holder.img_1.setImageResource(R.drawable.load_big_fail);
               	holder.img_1.setVisibility(View.VISIBLE);
			}else if ("1".equals(strType)){
				holder.img_1.setImageResource(R.drawable.load_big_ing);
               	holder.img_1.setVisibility(View.VISIBLE);
			}else {
		       	holder.img_1.setVisibility(View.GONE);
			}
			
			return view;
		}


	}

	static class ViewHolder {
		TextView lay_nickname;
		TextView txt_time;

		LinearLayout img_head;

		LinearLayout lay_add;
		
		ImageView img_1;
		
		TextView txt_address;

	}
	
	@Override
    protected void createHandle() {
        handler = new Handler() {

			// Runs on the main thread's looper, since the handler is created in onCreate.
			// bImgFooterClick tells a first load, which reports through the hint text, apart from
			// a more-click, which only changes the footer.
			public void handleMessage(Message msg) {
				Thread curThread = Thread.currentThread();
				if(!curThread.isInterrupted()){
					switch (msg.what) {
					case 0:
						// An empty result shows the "nothing" hint on a first load. After a
						// more-click it hides both footer pieces instead.
						if (bImgFooterClick == false && nothingInfoTxt != null){
							nothingInfoTxt.setText(R.string.nothinginfo);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}else {
							if (nothingInfoTxt != null){
								if (imgFooter != null)
				               		imgFooter.setVisibility(View.GONE);
								if (loadFooter != null)
				               		loadFooter.setVisibility(View.GONE);
							}
						}
					break;
					// Shows the no_auth text on a first load. After a more-click it only runs the
					// footer check.
					case 406:
						if (bImgFooterClick == false){
							
							if (nothingInfoTxt != null){
								nothingInfoTxt.setText(R.string.no_auth);
								nothingInfoTxt.setVisibility(View.VISIBLE);
							}
						}else {
							if (nothingInfoTxt != null){
								sendMsg(10);
							}
						}
					break;
					// Both codes share the netAnomalies text, set only on a first load, and both
					// end with the footer check.
					case -22:
						if (bImgFooterClick == false){
							if (nothingInfoTxt != null)
								nothingInfoTxt.setText(R.string.netAnomalies);
						}
						sendMsg(10);
					break;
					case -33:
						if (bImgFooterClick == false){
							if (nothingInfoTxt != null)
								nothingInfoTxt.setText(R.string.netAnomalies);
						}
						sendMsg(10);
					break;

					case -11:
						if (bImgFooterClick == false){
							if (nothingInfoTxt != null)
								nothingInfoTxt.setText(R.string.connectError);
						}
						sendMsg(10);
					break;

					// Every fetch after the first goes through here, which is why the buttons
					// queue 1000 rather than calling loadRemnantItems.
					case 1000:
						loadRemnantItems();
					break;
					
					case 10:
						// Hides the whole footer when the last page came back short. Example:
						// pageIndex 2 with 17 items hides it; with 20 items it stays.
						if ( beanList != null && beanList.size() >= ((pageIndex+0)*10) ){
		               	}else  if (moodList != null && footerLayout != null){
		            	   footerLayout.setVisibility(View.GONE);
		               	}
					break;
					case 1:
						loadingHead();
					break;
			        
					// After a parse, an empty list keeps the "nothing" text on a first load.
					// Otherwise the hint is hidden and head loading is queued, and the more image
					// replaces the loading row before the footer check.
					case 44:
						if (beanList == null) break;
						if (beanList.size() == 0){
							if (bImgFooterClick == false){
								if (nothingInfoTxt != null)
									nothingInfoTxt
											.setText(R.string.nothinginfo);
							}
						}else {
							nothingInfoTxt.setVisibility(View.GONE);
							
							sendMsg(1);
						}

						if (imgFooter != null) {
							imgFooter.setVisibility(View.VISIBLE);
						}

						
						if (loadFooter != null) {
							loadFooter.setVisibility(View.GONE);
						}

						sendMsg(10);// 显示点击查看更多
					break;
					default:
					break;
					}
				}
			}
		};
    }
	
	/**
	 * Skipped after onDestroy has nulled rui.
	 */
	private void changeUI(){
		if (rui != null)
			runOnUiThread(rui);
	}
	
	@Override
	protected void loadingHead(){
    	LoadThreadSB thread = new LoadThreadSB();
		DownConstantCls.THREADPOOL.execute(thread);
	}
	
	/**
	 * Walks beanList on a pool thread and loads images for each bean that still lacks a head
	 * bitmap. It then asks for a single redraw if any load was tried, and stops early if onDestroy
	 * clears the list.
	 */
	private class LoadThreadSB extends Thread{
	    public void run(){
	    	if (beanList == null) return;
	    	
	    	boolean flag = false;
	    	
	    	for (int i = 0; beanList != null && i < beanList.size(); i++){
	    		FriendAnimateBean item = (FriendAnimateBean) beanList.get(i);

	    		if (item.getBitmap() == null){
	    			loadBitmap(item);
	    			flag = true;
	    		}
	    	}
	    	if (flag){
	    		changeUI();
	    	}
	    }	
	}
	
	/**
	 * Fetches through the shared MyImageLoader singleton, stored in the inherited loader field.
	 */
	@Override
	protected Bitmap loadBitmap(String urlString) throws IOException {
		loader = MyImageLoader.getInstance();

		return loader.loadBitmap(urlString, this);
	}

	/**
	 * Loads the head image and then the small photo image, each only if not yet loaded and not
	 * marked failed. A missing URL or IOException sets the matching error flag to "1" so later
	 * passes skip it. A null small image is marked failed too, and beans without a small URL,
	 * which covers every non-photo entry, end with Err1 "1".
	 */
	@Override
	protected void loadBitmap(BaseModel baseBean) {
		
		FriendAnimateBean friend = (FriendAnimateBean)baseBean;
		String urlStr = friend.getHeadImgUrl();
		
    	if (!"1".equals(friend.getErr()) && friend.getBitmap()==null){
    		try {
    			if (urlStr == null || "".equals(urlStr)) {
    				friend.setErr("1");
    			}else {
    				Bitmap bitmap = loadBitmap(urlStr);
    				
    				friend.setBitmap(bitmap);
    			}
    		}catch(IOException e){
        		friend.setErr("1");
        	}
    	}
		
    	if (!"1".equals(friend.getErr1()) && friend.getImg1()==null){
    		try {
    			urlStr = friend.getSmImgUrl();
				if ( (urlStr == null || "".equals(urlStr)) ) {
					friend.setErr1("1");
				}else {
	    			Bitmap bitmap = loadBitmap(urlStr);
	    			if(bitmap == null){
	    				friend.setErr1("1");
	    			}else {
	    				friend.setImg1(bitmap);
	    			}
				}
    		}catch(IOException e){
        		friend.setErr1("1");
        	}
    	}
	}
}
