/*
 * Shows the signed-in user's personal-space activity feed as a paged list and opens the matching
 * photo, micro-blog or visitor screen when a row is tapped. A background thread posts the current
 * page number to a server and hands the reply to parseString, which turns it into SpaceAnimateBean
 * rows. The handler created in createHandle then drives the UI through integer message codes.
 * After a page arrives it refreshes the hint and footer and starts loading avatars and thumbnails
 * on a pool thread. The list is shared with SpAnimateObservable, so observer notifications can
 * trigger another image pass.
 */
package com.pelnevio.zone.personalcenter;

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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.data.SpAnimateObservable;
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.datamodel.SpaceAnimateBean;
import com.pelnevio.zone.latest.PhotoCommentTrue;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.otherperson.NewOtherPersonCenter;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * 个人空间动态消息类
 */
public class SpaceAnimate extends NewBaseActivity {
	private AnimateAdapter animateAdapter;			// 适配器
	private ViewHolder holder;						// 适配之ViewHolder类
	private ListView moodList;						
	private ImageView returnImg;
	private Context context;
	private String msgListUrl = "";
	/**
	 * Paging limits: a page holds 10 items, and the footer handler stops at 4 pages (40 items).
	 */
	final private short pageSize = 10;				//页面大小为10
	/**
	 * Read by the fetch runnable at run time, so changing it before a fetch selects the page sent
	 * to the server.
	 */
	private short pageIndex = 1;						//默认显示第一页
	private SpAnimateObservable obs = null;
	/**
	 * Placeholder avatar, decoded once in the adapter constructor and shown for any row whose head
	 * bitmap has not loaded yet.
	 */
	private Bitmap mDefaultIcon;
	// 在UI线程中刷新列表
	private Runnable rui = new Runnable() {
		// Posted through changeToView from background threads; it checks for null because
		// onDestroy clears the adapter's views.
		public void run() {
			if (animateAdapter != null && moodList != null) {
				animateAdapter.notifyDataSetChanged();
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.list_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
		WindowManager wm = this.getWindowManager();
		//得到当前屏幕的尺寸宽高存储起来
		ConstCls.SRCWIDTH = wm.getDefaultDisplay().getWidth();
		// Stored in shared static fields that setLayPara later reads to size thumbnails.
		ConstCls.SRCHEIGHT = wm.getDefaultDisplay().getHeight();
		//返回
		returnImg = (ImageView) findViewById(R.id.img_return);
		returnImg.setVisibility(View.VISIBLE);
		returnImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The same field is reused for the refresh button. Refresh empties the list and redraws
		// it, resets paging to page 1, shows the loading hint, and sends code 1000, which the
		// handler turns into loadPage.
		returnImg= (ImageView) findViewById(R.id.btn_refresh);
		returnImg.setVisibility(View.VISIBLE);
		returnImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				beanList.clear();
				bImgFooterClick = false;
				changeToView();
				pageIndex = 1;
				nothingInfoTxt.setText(R.string.please_loading);
				nothingInfoTxt.setVisibility(View.VISIBLE);
				sendMsg(1000);
			}
		});
		filesDir = getFilesDir();
		msgListUrl = getString(R.string.spaceAnimateUrl);
		context = this;
		baseContext = context;
		createHandle();
		// Cleared on every creation so rows from an earlier instance do not reappear.
		beanList.clear();					//每次初始化list集合
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		moodList = (ListView) findViewById(R.id.list_main);
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(R.layout.footer_more_layout, null);
		//加更多
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		// Stays hidden until case 77 shows it after the first page arrives.
		imgFooter.setVisibility(View.GONE);				//先不显示（false）
		// The footer is added before setAdapter, which older ListView versions require.
		moodList.addFooterView(footerLayout, null, true);
		imgFooter.setOnClickListener(new View.OnClickListener() {
			// More is fetched only when the list holds exactly full pages and fewer than 4 pages.
			// For example, with pageIndex 1 and 10 items, pageIndex becomes 2 and a fetch starts.
			// With 7 items, or with 40 items, code 0 is sent instead and the footer is hidden.
			public void onClick(View v) {
				//加载更多
				if (beanList.size() == (pageIndex + 0) * pageSize && beanList.size() < 4 * pageSize) {
					//点击更多，未至最后一页，返回true
					pageIndex ++;
					bImgFooterClick = true;
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
					sendMsg(1000);
				}else {
					//全部加载完毕，返回false
					bImgFooterClick = true;
					// bImgFooterClick is set first so that case 0 hides the hint instead of
					// showing the "nothing" text over existing rows.
					sendMsg(0);
				}
			}
		});
		animateAdapter = new AnimateAdapter(this);
		baseAdapter = animateAdapter;
		//将适配器添加到ListView中
		moodList.setAdapter(animateAdapter);		
		moodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The footer row sits at position == size, so this check keeps taps on it away
				// from toStart.
				if (beanList != null && position < beanList.size())
					toStart(position);		//根据消息内容进入到具体信息
			}});
		loadRemnantItems();						//加载消息
		// The adapter observes the shared singleton; its update() reloads images when the
		// observable reports a change.
		obs = SpAnimateObservable.getInstance();
		obs.addObserver(animateAdapter);
		obs.setDataList(beanList);
	}
	
	/**
	 *  根据列表的不同填充按钮的跳转功能
	 */
	private void toStart(int pos){
		// Every screen gets the current user's nickname, id, head URL and user code. Type "1"
		// opens the photo comments, "2" opens the micro-blog comments, and "3" opens the other
		// person's centre with "owner" overwritten by that row's user code. Any other type starts
		// nothing.
		Intent startIntent=null;
		SpaceAnimateBean tls = (SpaceAnimateBean)beanList.get(pos);
		if(tls!=null){
			String stype = tls.getType();
			if (stype == null || "".equals(stype))
				return;
			Bundle bund = new Bundle();
			bund.putString("nickname", LoginBusiness.getNickname());
			bund.putString("owner", LoginBusiness.getUser()== null ? "":LoginBusiness.getUser().getUserID());
			bund.putString("headUrl", LoginBusiness.getUser() == null ? "" : LoginBusiness.getUser().getHeadImgUrl());
			bund.putString(ConstCls.USERCODE, LoginBusiness.getUserCode());
			if("1".equals(stype)){
				bund.putString("photoId", tls.getSubjectId());
				bund.putString("pbId", tls.getPbId());
				bund.putChar("DFType", 'a');
				bund.putString("title", tls.getTitle());
				bund.putString("smImgUrl", tls.getSmImgUrl());
				startIntent = new Intent(this, PhotoCommentTrue.class);
				startIntent.putExtra("isViewAll", true);		// 用于判断是否跳转至照片评论的是否跳转至所有评论界面
				startIntent.putExtras(bund);
			}else if("2".equals(stype)){
				bund.putString("micBlogId", tls.getSubjectId());
				bund.putString("content", tls.getTitle());
				bund.putString("pTime", tls.getTime());		
				bund.putChar("DFType", 'a');
				bund.putInt("INDEX", pos);
				startIntent = new Intent(this, MicBlogCommentList.class);
				startIntent.putExtras(bund);				
			}else if("3".equals(stype)){
				bund.putString("owner", tls.getUserCode());
				bund.putString("DFType", "M");	
				startIntent = new Intent(this, NewOtherPersonCenter.class);
				startIntent.putExtras(bund);
			}
			if(startIntent!=null)
				this.startActivity(startIntent);
		}
	}
	
	/**
	 * 后台获取消息,启动线程
	 * 加载剩余的消息
	 */
	private void loadRemnantItems() {
		runnable = new Runnable() 
		{
			public void run() {
				/* 后台获取空间动态 */
				NewNetHttpPost p = new NewNetHttpPost();
				p.setUrl(msgListUrl);
				p.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				// Built from pageIndex inside run(), so a later loadPage that reuses this runnable
				// sends the incremented page.
				p.addNameValuePair("pageIndex", "" + pageIndex);
				p.addNameValuePair("pageSize", "" + pageSize);
				// The reply string is handed straight to parseString on this background thread.
				String serverResult = p.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "friendMoodAnimate.data", true);		//返回服务器获取的字符串
				parseString(serverResult);
			}
		};
		dealThread = new Thread(runnable);		//开启一个线程加载剩余的项
		//传递叶index，从第几页开始加载，若是加载更多，进行加1传递给服务器数据
		dealThread.start();
	}
	
	private void loadPage() {
		// This reuses the runnable created in onCreate, so it normally just starts a new thread
		// for the page now in pageIndex.
		if (runnable == null)
		{
			runnable = new Runnable() 
			{
				public void run() {
					/* 后台获取空间动态 */
					NewNetHttpPost p = new NewNetHttpPost();
					p.setUrl(msgListUrl);
					p.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
					p.addNameValuePair("pageIndex", "" + pageIndex);
					p.addNameValuePair("pageSize", "" + pageSize);
					String serverResult = p.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "friendMoodAnimate.data", true);		//返回服务器获取的字符串
					parseString(serverResult);
				}
			};
		}
		
		//获取和第一次相同的，空间动态消息
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	/**
	 * 解析消息字符串，里面的内容包括类型、昵称、UserCode、图片路径、动态MainId、加入时间、标题、内容
	 * @param 字符串src
	 */
	private void parseString(String src) {
		// Sentinel replies map to the handler codes of the same value; an empty reply or "0" means
		// no data.
		if ("-11".equals(src)) {
			sendMsg(-11);
		} else if ("-22".equals(src)) {
			sendMsg(-22);
		} else if ("-33".equals(src)) {
			sendMsg(-33);
		} else if ("".equals(src) || "0".equals(src)) {
			sendMsg(0);
		} else if ("406".equals(src)) {
			sendMsg(406);
		} else{
			// Records are separated by "<br>" and fields by the separator string. A record with
			// fewer than 6 fields is skipped.
			String t[] = src.split("<br>");	//分割字符串
			//转化成列表
			if (t != null) 
			{
				int tl = t.length;
				for (int i = 0; i < tl; i++) 
				{
					String s0[] = t[i].split("--g85w-wls--");
					if(s0!=null && s0.length >= 6) {
						SpaceAnimateBean bean = new SpaceAnimateBean();
						String type = s0[0];
						bean.setType(type);
						bean.setNickname(s0[1]);			//昵称
						bean.setUserCode(s0[2]);			//用户Code
						bean.setHeadImgUrl(s0[3]);			//头像路径
						bean.setTrendsId(s0[4]);			//动态信息的ID
						bean.setTime(s0[5]);				//（动态）时间
						// A 6-field record has only type, nickname, user code, head URL, trend id
						// and time. Records of 7 or 8 fields are also added with just those,
						// because title, content and subject id are read only when there are more
						// than 8 fields.
						if (s0.length == 6) 
						{
							//迁出攻注的信息，只给了加入时间和动态ID，无标题和内容等信息
							if (beanList != null)
								addBean(bean);
							else break;
						} 
						else 
						{
							if (s0.length > 8) 
							{
								//大于八个字段，既有标题、内容和主ID
								bean.setTitle(s0[6]);
								bean.setContent(s0[7]);
								bean.setSubjectId(s0[8]);
								if("1".equals(type)){
									// For photo rows (type "1"), each extra field is read only
									// when the array reaches it and the field before it is
									// non-empty. For example, with 11 fields and a non-empty
									// subject id, the image URL and small image URL are set but
									// pbId is not.
									if(s0.length > 9 && !("".equals(s0[8])))
										bean.setImgUrl1(s0[9]);
									if(s0.length > 10 && !("".equals(s0[9])))
										bean.setSmImgUrl(s0[10]);
									if(s0.length > 11 && !("".equals(s0[10])))
										bean.setPbId(s0[11]);
								}
							}
							// beanList becomes null in onDestroy; the break stops parsing once the
							// activity is gone.
							if(beanList != null)
								addBean(bean);
							else break;
						}
					}//end if
				}// end for
				t = null;
				// Sent after the loop. Beans are added through runOnUiThread, so they are posted
				// to the UI thread before this code is queued.
				sendMsg(77);			//告诉主进程改变界面
			} 
			else 
			{
				sendMsg(0);
			}
		}
	}
	
	private void addBean(final SpaceAnimateBean bean) {
		// The list is changed on the UI thread, the same thread the adapter reads it from.
		runOnUiThread(new Runnable() {
			public void run() {
				if (beanList != null)
					beanList.add(bean);
			}
		});
	}
	
	protected void onDestroy() {
		// Queued messages for these codes are dropped so that no UI update runs against the views
		// cleared below.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(-11);
			handler.removeMessages(10);
			handler.removeMessages(-22);
			handler.removeMessages(-33);
			handler.removeMessages(77);
			handler.removeMessages(406);
			handler.removeMessages(1000);
		}
		// Nulling these makes background work stop: parseString breaks on a null list,
		// LoadThreadSB's loop ends, and changeToView skips a null rui.
		holder = null;
		rui = null;
		imgFooter = null;
		loadFooter = null;
		footerLayout = null;
		moodList = null;
		beanList = null;
		mDefaultIcon = null;
		context = null;
		super.onDestroy();
	}
	
	protected void onResume() {
		if (obs != null) {
			// With java.util.Observable, observers are called only if setChanged was called since
			// the last clear, so the adapter reloads images only after a reported change.
			obs.notifyObservers();
			obs.clearChanged();
		}
		super.onResume();
	}
	
	/**
	 * Returns the thumbnail max width: 150 when the screen is at least 480×800, otherwise 80. A
	 * 480×854 screen gets 150; a 320×480 screen gets 80.
	 */
	private int setLayPara() {
		int lay = 80;
		if (ConstCls.SRCWIDTH >= 480 && ConstCls.SRCHEIGHT >= 800)
			lay = 150;
		return lay;
	}
	
	/*
	 * 执行消息队列的线程，没有线程的具体实现，延时执行handler，此处是handler的具体实现类
	 * (non-Javadoc)
	 * @see com.pelnevio.zone.activity.NewBaseActivity#createHandle()
	 */
	protected void createHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				switch (msg.what) {
				case -11:// 网络异常
					// While bImgFooterClick is true (a "more" load), error text is not written, so
					// the hint does not cover rows already shown.
					if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.connectError);
					}
					// Code 10 then hides the footer if the list holds less than the pages
					// requested.
					sendMsg(10);
					break;
				case 406:
					if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.no_auth);
					}
					if (imgFooter != null) {
						imgFooter.setVisibility(View.GONE);
					}
					if (loadFooter != null) {
						loadFooter.setVisibility(View.GONE);
					}
					break;
				case -22: // 解析异常
					if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.netAnomalies);
					}
					sendMsg(10);
					break;
				case -33: // 内存不足
					if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.netAnomalies);
					}
					sendMsg(10);
					break;
				// No data. On a first load the "nothing" hint is shown; after a footer click the
				// hint is hidden. Both footer states are hidden.
				case 0:
					if (!bImgFooterClick && nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.nothinginfo);
						nothingInfoTxt.setVisibility(View.VISIBLE);
					}
					else {
						nothingInfoTxt.setVisibility(View.GONE);
					}
					if (imgFooter != null) {
						imgFooter.setVisibility(View.GONE);
					}
					if (loadFooter != null) {
						loadFooter.setVisibility(View.GONE);
					}
					break;
				case 1:
					loadingHead();
					break;
				// A page was parsed. If rows exist, the hint is hidden and code 1 starts image
				// loading; the footer is shown again and code 10 rechecks it.
				case 77:// listMainAdapter更新列表数据
					if (beanList != null && beanList.size() > 0) {
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setVisibility(View.GONE);
						}
						sendMsg(1);
					}
					else if (nothingInfoTxt != null) {
						nothingInfoTxt.setText(R.string.nothinginfo);
					}
					if (imgFooter != null) {		
						imgFooter.setVisibility(View.VISIBLE);
					}
					if (loadFooter != null) {
						loadFooter.setVisibility(View.GONE);
					}
					sendMsg(10);
					break;
				// This case has no break, so after redrawing it falls into case 1000 and starts
				// the next page load.
				case 88:// listMainAdapter更新列表数据，随后继续加载
					if (animateAdapter != null && moodList != null) {
						animateAdapter.notifyDataSetChanged();
					}
				case 1000:
					loadPage();
					break;
				case 10:
					// Hides the footer when the last page was short. For example, with pageIndex 2
					// and 15 items, 15 < 20, so no further page is offered.
					if (beanList == null || beanList.size() < (pageIndex + 0) * pageSize) {
						if (moodList != null && footerLayout != null) {
							footerLayout.setVisibility(View.GONE);
						}
					}
					break;
				}
			}
		};
	}
	
	protected void loadingHead() {
		// The thread object is only run by the shared pool; its start() is never called.
		LoadThreadSB downloadThread = new LoadThreadSB();
		DownConstantCls.THREADPOOL.execute(downloadThread);
	}
	
	private void changeToView() {
		if (rui != null)
			runOnUiThread(rui);
	}
	
	/**
	 * 适配器类
	 */
	class AnimateAdapter extends BaseAdapter implements Observer {
		/**
		 * Binds beanList rows to list items and, as an Observer of SpAnimateObservable, reacts to
		 * its change notifications.
		 */
		private LayoutInflater mInflater;
		private Context mContext;
		private String visited = getString(R.string.visit_hint);
		
		public AnimateAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			mDefaultIcon = BitmapFactory.decodeResource(c.getResources(),R.drawable.default_head);
		}
		
		public int getCount() {
			return beanList == null ? 0 : beanList.size();
		}

		/**
		 * Returns the position, not the bean; callers read beans from beanList directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: views are looked up once when a row is inflated and then
			// fetched from the tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.space_animate_item, null);
				holder = new ViewHolder();
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
				holder.txt_instruct = (TextView) convertView.findViewById(R.id.txt_instruct);
				holder.img_head = (LinearLayout) convertView.findViewById(R.id.img_head);
				holder.img_1 = (ImageView) convertView.findViewById(R.id.img_pic);
				holder.img_1.setMaxWidth(setLayPara());
				
				convertView.setTag(holder);
			}
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			SpaceAnimateBean fmBean = (SpaceAnimateBean)beanList.get(position);
			final String code= fmBean.getUserCode();
			// A new avatar ImageView is built on every bind. Its id is the row position, so the
			// click handler can find the bean through vs.getId().
			ImageView img = new ImageView(mContext);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setPadding(2, 2, 2, 2);
			img.setBackgroundResource(R.drawable.head_img_bg);
			img.setId(position);
			if (fmBean.getBitmap() == null) {
				img.setImageBitmap(mDefaultIcon);
			}
			else {
				img.setImageBitmap(fmBean.getBitmap());
			}
			holder.img_head.removeAllViews();
			holder.img_head.addView(img, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
			// The avatar is clickable only when a user code is known and the row belongs to
			// someone else, so the user's own avatar opens nothing.
			if (LoginBusiness.getUserCode() != null && !LoginBusiness.getUserCode().equals(code)) {
				img.setOnClickListener(new View.OnClickListener() {
					public void onClick(View vs) {
						if (beanList != null) {
							SpaceAnimateBean tls = (SpaceAnimateBean)beanList.get(vs.getId());
							String code = tls.getUserCode();
							Intent startIntent = new Intent(mContext, NewOtherPersonCenter.class);
							startIntent.putExtra("owner", code);
							SpaceAnimate.this.startActivity(startIntent);
						}
					}});
			}
			
			// The HTML line is built as the blue nickname, then the action text for the type, then
			// (except for visitor rows) the title in blue, when present, and the review suffix.
			String ttc = "<font color='#3399CC'>" + fmBean.getNickname() + " </font>";
			String strType = fmBean.getType();
			if ("1".equals(strType)) {
				ttc += " <font color='black'>"+getString(R.string.comment_photo)+"</font>";
			}
			else if ("2".equals(strType)) {
				ttc += " <font color='black'>"+getString(R.string.comment_micblog)+"</font>";
			}
			else if ("3".equals(strType)) {
				ttc += "<font color='black'>"+visited+"</font>";
			}
			if ( fmBean.getTitle() != null && !"".equals(fmBean.getTitle()) && !"3".equals(strType)) {
				ttc += " <font color='#3399CC'>" + fmBean.getTitle() + "</font><font color='black'>"+getString(R.string.releReview)+"</font>";
			}
			else if (!"3".equals(strType)) {
				ttc += "<font color='black'>"+getString(R.string.releReview)+"</font>";
			}
			
			holder.txt_instruct.setText(Html.fromHtml(ttc));
			
			if ("3".equals(strType)) {
				holder.txt_content.setVisibility(View.INVISIBLE);
				holder.txt_time.setText(getString(R.string.visitor_time)+fmBean.getTime());
			}
			else {
				holder.txt_time.setText(fmBean.getTime());
				String ppt = fmBean.getContent();
				holder.txt_content.setVisibility(View.VISIBLE);
				if (ppt != null && !"".equals(ppt)) {
					// Content longer than 30 characters is cut to 28 plus an ellipsis. A
					// 35-character text shows 28 characters and the ellipsis; a 30-character text
					// is shown whole.
					if(ppt.length() > 30)
						ppt = ppt.substring(0, 28) + getString(R.string.ellipsis);//省略号
					holder.txt_content.setText(ppt);	
				} else {
					holder.txt_content.setText("");
				}
			}
			
			// The photo-row thumbnail shows the loaded bitmap, else the failure image if err1 is
			// "1", else the loading image. All other types hide it.
			Bitmap img1Bitmap = fmBean.getImg1();
			if ("1".equals(strType) && img1Bitmap != null) {
				holder.img_1.setImageBitmap(img1Bitmap);
				holder.img_1.setVisibility(View.VISIBLE);
			}
			else if ("1".equals(strType) && "1".equals(fmBean.getErr1())) {
				holder.img_1.setImageResource(R.drawable.load_big_fail);
				holder.img_1.setVisibility(View.VISIBLE);
			}
			else if ("1".equals(strType)) {
				holder.img_1.setImageResource(R.drawable.load_big_ing);
				holder.img_1.setVisibility(View.VISIBLE);
			}
			else {
				holder.img_1.setVisibility(View.GONE);
			}
			return convertView;
		}
		
		/**
		 * Code 1 makes the handler run loadingHead, which fetches any missing images.
		 */
		public void update(Observable observable, Object data) {
			//接收数据改变通知，重新加载头像
			if (obs != null)
				sendMsg(1);
		}
	}
	
	static class ViewHolder {
		TextView txt_time;
		TextView txt_content;
		TextView txt_instruct;
		LinearLayout img_head;
		ImageView img_1;
	}
	
	//被调用的放在线程里的规范，定义成内部线程类，在主进程(UI线程)调用，开启另一个线程(UI线程)去执行程序
	private class LoadThreadSB extends Thread {
		/**
		 * Runs on a pool thread and checks beanList for null on each step, since onDestroy may
		 * clear it mid-loop. Only beans without a head bitmap are passed to loadBitmap, and the
		 * list is redrawn only if at least one was attempted.
		 */
		public void run() {
			if (beanList != null) {
				SpaceAnimateBean bean;
				boolean flag = false;
				for (int i=0; beanList != null && i<beanList.size(); i++) {
					bean = (SpaceAnimateBean)beanList.get(i);
					if (bean.getBitmap() == null) {
						loadBitmap(bean);
						flag = true;
					}
				}
				if (flag) {
					changeToView();
				}
			}
		}
	}
	
	/**
	 * 下载图片部分
	 * @param urlString
	 * @return Bitmap 图片
	 * @throws IOException
	 */
	protected Bitmap loadBitmap(String urlString) throws IOException {
		// Stores the MyImageLoader singleton in the inherited loader field before using it for the
		// download.
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);
	}
	
	/**
	 * 加载bitmap
	 * @param baseBean
	 */
	protected void loadBitmap(BaseModel baseBean) {
		SpaceAnimateBean bean = (SpaceAnimateBean) baseBean;
		String urlStr = bean.getHeadImgUrl();
		// A head image is fetched once per bean. An empty URL or an IOException marks it failed
		// with err "1" so later passes skip it. A null bitmap leaves err unset, so the next
		// LoadThreadSB pass retries it.
		if (!("1".equals(bean.getErr())) && bean.getBitmap() == null) {
			try {
				if (urlStr == null || "".equals(urlStr)) {
					bean.setErr("1");
				}
				else {
					Bitmap bitmap = loadBitmap(urlStr);
					bean.setBitmap(bitmap);
				}
			} catch (IOException ce) {
				bean.setErr("1");
			}
		}
		
		// The small image follows the same rule through err1, and a null result also counts as
		// failure. The adapter then shows the failure drawable instead of the loading one.
		if (!("1".equals(bean.getErr1())) && bean.getSmImgUrl() != null) {
			try {
				urlStr = bean.getSmImgUrl();
				if (urlStr == null || "".equals(urlStr)) {
					bean.setErr1("1");
				}
				else {
					Bitmap bitmap = loadBitmap(urlStr);
					if (bitmap == null) {
						bean.setErr1("1");
					}
					else 
						bean.setImg1(bitmap);
				}
			} catch (IOException ce) {
				bean.setErr1("1");
			}
		}
	}
}
