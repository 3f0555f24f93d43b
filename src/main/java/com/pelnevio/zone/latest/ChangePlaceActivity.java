/*
 * Shows a paged list of place-change events for the logged-in user: check-ins with a star score,
 * and posted items with a value badge. onCreate builds the list, the footer and the adapter, then
 * starts a thread that posts the user code, pageIndex and pageSize to the animateNewPlaceUrl
 * service and hands the reply to parseString on the UI thread. parseString appends one
 * PlaceChangeBean per record to the shared beanList and reports to the handler with a numeric
 * code. The handler then shows hint text, refreshes the adapter, hides the footer, or starts
 * LoadThreadNB to fetch head and big images. Tapping the footer advances pageIndex and repeats the
 * same request, so pages accumulate in beanList.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.datamodel.PlaceChangeBean;
import com.pelnevio.zone.lbsModule.InforReleorListActivity;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.otherperson.NewOtherPersonCenter;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.IOException;

/**
 * 最新动态
 * 类功能描述:地点变化列表展示
 */
public class ChangePlaceActivity extends NewBaseActivity{
	/**
	 * Single holder shared by every getView call; each bind overwrites it with the holder of the
	 * row being filled.
	 */
	private ViewHolder holder;
	private Bitmap mDefaultIcon;
	/**
	 * Posted to the UI thread by LoadThreadNB after images arrive, so rows redraw with the new
	 * bitmaps; onDestroy nulls it so that late image loads skip the refresh.
	 */
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			if (newsAdapter != null && moodList != null) {
				newsAdapter.notifyDataSetChanged();
			}
		}
	};
	private Context context;
	private ListView moodList;
	private NewsAdapter newsAdapter;
	private String animateNewPlaceUrl="";
	/**
	 * pageIndex starts at 1 and grows by one per footer load. pageIndex * pageSize is the item
	 * count beanList holds when every page so far came back full, e.g. 20 after pages 1 and 2.
	 */
	private final short pageSize = 10;              //每页10条记录
	private short pageIndex = 1;                    //当前第几页
	/**
	 * Scratch reference shared by startAtv and parseString; parseString resets it to null after
	 * each append.
	 */
	private PlaceChangeBean bean=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is created first because messages can be sent from the load started at the
		// end of onCreate.
		createHandle();
		setContentView(R.layout.list_main);
		filesDir=getFilesDir();
		animateNewPlaceUrl = getString(R.string.animateNewPlaceUrl);
		baseContext = this.getParent();
		context=this;
		// Emptied so the paging arithmetic below starts from zero items.
		beanList.clear();
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		moodList = (ListView) findViewById(R.id.list_main);
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);	
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		// Added before setAdapter, because older ListView versions reject footers added after an
		// adapter is set.
		moodList.addFooterView(footerLayout, null, true);
		imgFooter.setOnClickListener(new View.OnClickListener() {//加载更多

				@Override
				public void onClick(View v) {
					// More-load rule: the list must hold exactly pageIndex full pages and fewer
					// than 80 items. Example: page 1 brought 10, so 10 == 1*10 and 10 < 80;
					// pageIndex becomes 2 and code 1000 leads to loadRemnantItems fetching page 2.
					// If page 2 brought 7, then 17 != 20 and later taps take the else branch. Once
					// 80 items have arrived (8 full pages), loading stops.
					if (beanList.size() == pageIndex * pageSize && beanList.size() < 8 * 10) {
						// Marks the load as user-started, so the handler's empty and error cases
						// leave the hint text hidden over the rows already shown.
						bImgFooterClick = true;
						pageIndex++;
						imgFooter.setVisibility(View.GONE);
						loadFooter.setVisibility(View.VISIBLE);
						sendMsg(1000);
					}else{
						// No further page exists, so code 0 hides both footer views;
						// bImgFooterClick keeps the empty-list hint from appearing.
						bImgFooterClick = true;
						sendMsg(0);
					}
				}
		});
		addListMore();	
		newsAdapter = new NewsAdapter(this);
		baseAdapter = newsAdapter;
		moodList.setAdapter(newsAdapter);
		moodList.setOnItemClickListener(new AdapterView.OnItemClickListener(){//查看地点详细信息
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Positions at or past beanList.size() belong to the footer row, which sits after
				// the data rows.
				if(beanList != null && position < beanList.size()){
					startAtv(position);
				}
				
			}
		});
		// Kept in the shared field so loadRemnantItems reuses it. It reads pageIndex when it runs,
		// so the same object fetches whichever page is current.
		runnable = new Runnable(){
			@Override
			public void run() {
		    	NewNetHttpPost netPost = new NewNetHttpPost();
                netPost.setUrl(animateNewPlaceUrl);
                netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
                netPost.addNameValuePair("pageIndex", pageIndex+"");
                netPost.addNameValuePair("pageSize", pageSize+"");
                final String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/latest", "chplace.data",true);
                // Parsing is moved to the UI thread because parseString appends to beanList, which
                // the adapter reads during layout.
                runOnUiThread(new Runnable() {
                    public void run() {
                        parseString(response);
                    }
                });
			}};
			dealThread = new Thread(runnable);
	    	dealThread.start();
	}

	/**
	* <p>方法名称: startAtv</p>
	* <p>功能描述: 查看用户详细信息</p>
	* @param position 列表位置
	 */
	private void startAtv(int position) {
		bean= (PlaceChangeBean) beanList.get(position);
		if(bean != null){
			String type = bean.getType();
			// Type "1" opens the person center of the event's user, passed under "owner". Type "2"
			// opens the item list screen with the item's id, nickname, content, time and head URL.
			// Other types do nothing.
			if(type.equals("1")){//1签到
				//查看好友详细信息
				Intent startInte = new Intent(ChangePlaceActivity.this,NewOtherPersonCenter.class);
				Bundle bnd = new Bundle();
				bnd.putString("owner", bean.getUserCode());
				startInte.putExtras(bnd);	
				startActivity(startInte);
			}else if(type.equals("2")){//2签了名迹
				//查看名迹详细信息
				Intent startInte = new Intent(ChangePlaceActivity.this,InforReleorListActivity.class);
				Bundle bnd = new Bundle();
				bnd.putChar("DFType", 'i');
				// INDEX carries this row's position in the list.
				bnd.putInt("INDEX", position);  //当前位置
				bnd.putString("inforId", bean.getInforId());
				bnd.putString("nickName", bean.getNickname());
				bnd.putString("inforContent", bean.getInforContent());
				bnd.putString("releTime", bean.getInfortime());
				bnd.putString("dataSources",null);
				bnd.putString("headImgUrl",bean.getHeadImgUrl());
				startInte.putExtras(bnd);	
				startActivity(startInte);
			}
		}
	}
	private void addListMore() {
		moodList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Runs only when the last row, the footer included, is on screen. It applies the
				// same full-page and 80-item rule as the footer click, so the button shows only
				// when a click would load.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					if (beanList.size() == pageIndex * pageSize && beanList.size() < 8 * 10) {
						imgFooter.setVisibility(View.VISIBLE);			
					}
					else {
						imgFooter.setVisibility(View.GONE);
					}
				}

			}
		});
		
		moodList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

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
	 * Starts a request for the next page on a new thread. onCreate normally sets runnable already,
	 * so this branch builds an identical one only when none exists. In both cases pageIndex,
	 * already raised by the footer click, is read at run time.
	 */
	private void loadRemnantItems(){
		if(runnable == null){
			runnable = new Runnable(){

					@Override
					public void run() {
				    	NewNetHttpPost netPost = new NewNetHttpPost();
		                netPost.setUrl(animateNewPlaceUrl);
		                netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
		                netPost.addNameValuePair("pageIndex",pageIndex+"");
		                netPost.addNameValuePair("pageSize", pageSize+"");
		                final String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/latest", "chplace.data",true);
		                runOnUiThread(new Runnable() {
		                	public void run() {
		                		parseString(response);
		                	}
		                });
					}
				
			};	
		}
		// A new Thread is needed each time because a Thread can be started only once.
		dealThread = new Thread(runnable);
		dealThread.start();
	}
	/**
	 * <p>方法名称: parseString</p>
	 * <p>功能描述: 解析html 通过"<br>"分割消息 通过"--g85w-wls--"解析消息 </p>
	 */
	private void parseString(String str) {

		// Reply codes: null, empty or "0" mean no data (code 0). "-11", "-22", "-33" and "406"
		// each pass through as the handler code of the same value. Anything else is treated as
		// record data.
		if (str == null || "0".equals(str) || "".equals(str)) {
			sendMsg(0);
			return;
		}
		if("-11".equals(str)){
			sendMsg(-11);
			return;
		}
		if("-22".equals(str)){
			sendMsg(-22);
			return;
		}
		if("-33".equals(str)){
			sendMsg(-33);
			return;
		}
		if("406".equals(str)){
			sendMsg(406);
			return;
		}
		
		// Records are separated by "<br>", and fields within a record by "--g85w-wls--".
		String[] strValues = str.split("<br>");
		if(strValues == null ){
			sendMsg(0);
			return;
		}
		String[] strValue;
		for (String element : strValues) {
			strValue = element.split("--g85w-wls--");
			// Records with fewer than 11 fields are skipped. Fields 0 to 10 are required; 11 to 13
			// (comment nickname, content, time) are read only when present.
			if (strValue == null || strValue.length < 11) {
				continue;
			}
			bean = new PlaceChangeBean();
			bean.setInforId(strValue[0]);
			bean.setUserCode(strValue[1]);
			bean.setType(strValue[2]);
			bean.setNickname(strValue[3]);
			bean.setHeadImgUrl(strValue[4]);
			bean.setInforName(strValue[5]);
			bean.setInfortime(strValue[6]);
			bean.setInforContent(strValue[7]);
			// getView shows this as a 1 to 5 star score for type "1" and as badge text for type
			// "2".
			bean.setAppraise(strValue[8]);//评分或者添加学分的值
			bean.setPicBigUrl(strValue[9]);
			bean.setPicSmallUrl(strValue[10]);
			if(strValue.length>11) bean.setCommentNickname(strValue[11]);//评论人昵称
			if(strValue.length>12) bean.setCommentContent(strValue[12]);//评论内容
			if(strValue.length>13)bean.setCommentTime(strValue[13]);//评论时间
			// beanList is nulled in onDestroy; stopping here keeps a reply that arrives after that
			// from being stored.
			if(beanList ==null) break;
			beanList.add(bean);
			bean = null;			
		}
		// Sent even when no record parsed, so that the handler chooses between the empty hint and
		// a refresh by looking at beanList's size.
		sendMsg(44);
	}
	
	@Override
	protected void onDestroy() {
		// Drops pending messages so their handling does not run after the views are nulled below.
		if(handler != null){
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(10);
			handler.removeMessages(-11);
			handler.removeMessages(-22);
			handler.removeMessages(-33);
			handler.removeMessages(44);
			handler.removeMessages(406);
		}
		// The null checks in the handler, LoadThreadNB and parseString make work that finishes
		// after destroy stop once these fields are cleared.
		holder=null;
		refreshTask=null;
		imgFooter = null;
		loadFooter = null;
		footerLayout = null;
		moodList = null;
		newsAdapter = null;
		baseAdapter=null;
		beanList = null;
		mDefaultIcon=null;
		context=null;
		super.onDestroy();
	}
	
	@Override
	protected void loadingHead(){
		// The thread object is handed to the shared DownConstantCls.THREADPOOL executor as a task;
		// it is not started on its own.
		LoadThreadNB downloadThread = new LoadThreadNB();
		DownConstantCls.THREADPOOL.execute(downloadThread);
	}
	
	@Override
	protected Bitmap loadBitmap(String urlString) throws IOException {
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString,this);
	}
	
	/**
	 * Fetches the head image, then the big picture, for one bean. An err or err1 value of "1"
	 * marks that image as missing or failed. Once it is set, that image is never requested again,
	 * so a bean with no head URL costs no network call on later passes.
	 */
	@Override
	protected void loadBitmap(BaseModel baseBean){
		String urlStr = "";
		PlaceChangeBean placeBean = (PlaceChangeBean)baseBean;
		urlStr =placeBean.getHeadImgUrl();
		if(!placeBean.getErr().equals("1")){
			try {
				if (urlStr != null && !"".equals(urlStr)) {
					Bitmap bitmap = loadBitmap(urlStr);
					placeBean.setBitmap(bitmap);
				} else {
					placeBean.setErr("1");
				}
			} catch (IOException e) {
				placeBean.setErr("1");
	
			}
		}
		// The big picture is tried even when the head failed, because the two flags are
		// independent.
		if(!placeBean.getErr1().equals("1")){
			try {
				//大图
				urlStr = placeBean.getPicBigUrl();
				 if (urlStr != null && !"".equals(urlStr)) {
					Bitmap bitmap = loadBitmap(urlStr);
					placeBean.setBigBitmap(bitmap);
	     		} else  placeBean.setErr1("1");
			} catch (IOException e) {
				placeBean.setErr1("1");
			}	
		}
	}
	
	/**
	 * <p>功能描述: 后台线程加载头像和大图, 完成后刷新列表</p>
	 */
	private class LoadThreadNB extends Thread {
		@Override
		public void run() {
			if (beanList == null)
				return;
			boolean flag=false;
			PlaceChangeBean placeBean = null;
			// beanList is checked again on each pass because onDestroy can null it while this
			// thread runs.
			for (int i = 0; beanList != null && i < beanList.size(); i++) {
				placeBean = (PlaceChangeBean) beanList.get(i);
				if (placeBean.getBitmap() == null) {
					loadBitmap(placeBean);
					flag = true;
				}
			}
			if ( flag && refreshTask != null) {
				runOnUiThread(refreshTask);
			}
		}
		
	}
	
	@Override
    protected  void createHandle(){
    	// Created on the UI thread in onCreate, so handleMessage runs there and may touch views.
    	handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	if(Thread.currentThread().isInterrupted()){
    				return;
    			}
                switch (msg.what) {
                // Empty reply or no further page: the "nothing" hint appears only for the first
                // load, and the footer controls are hidden.
                case 0: {//无信息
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
	    		}
	    		// Sent by the footer click after pageIndex has been raised.
	    		case 1000: {//加载下一页
	    			loadRemnantItems();
	    			
	    			break;
	    		}
                // -22 and -33 both show the network-anomaly text, and -11 shows the connect-error
                // text. Each then sends code 10 to hide the footer when the last page was short.
                case -22: {
                	if (!bImgFooterClick && nothingInfoTxt != null) {
                		nothingInfoTxt.setText(R.string.netAnomalies);
                		nothingInfoTxt.setVisibility(View.VISIBLE);
                	}
                	sendMsg(10);
	    			
	    			break;
	    		}
                case -33: {
                	if (!bImgFooterClick && nothingInfoTxt != null) {
                		nothingInfoTxt.setText(R.string.netAnomalies);
                		nothingInfoTxt.setVisibility(View.VISIBLE);
                	}
                	sendMsg(10);
	    			
	    			break;
	    		}
                // An empty list shows the "nothing" hint. Otherwise the hint is hidden, rows
                // refresh, and code 1 starts image loading. The footer image is shown, and code 10
                // then hides the whole footer if the last page was short.
                case 44: {//数据解析完成
                	if (beanList == null) break;
                	if (beanList.size() == 0) {                		
                		if (nothingInfoTxt != null) {
                    		nothingInfoTxt.setText(R.string.nothinginfo);
                    		nothingInfoTxt.setVisibility(View.VISIBLE);
                    	}
                	}
                	else {
                		if (nothingInfoTxt != null) {
                			nothingInfoTxt.setVisibility(View.GONE);
                    	}
                		if(newsAdapter!=null){
                			newsAdapter.notifyDataSetChanged();
                		}
                		sendMsg(1);
                	}
                	if (imgFooter != null) {
                		imgFooter.setVisibility(View.VISIBLE);
                	}
                	if (loadFooter != null) {
                		loadFooter.setVisibility(View.GONE);
                	}
                	sendMsg(10);
	   				
	    			break;
	    		}
                case -11: {
                	if (!bImgFooterClick && nothingInfoTxt != null) {
                		nothingInfoTxt.setText(R.string.connectError);
                		nothingInfoTxt.setVisibility(View.VISIBLE);
                	}
                	sendMsg(10);
                	break;
                }
                // The reply refused access: the no-auth hint is shown and both footer controls are
                // hidden, so no further page can be asked for.
                case 406: {
                	if (!bImgFooterClick && nothingInfoTxt != null) {
                		nothingInfoTxt.setText(R.string.no_auth);
                		nothingInfoTxt.setVisibility(View.VISIBLE);
                	}
                	if (imgFooter != null) {
                		imgFooter.setVisibility(View.GONE);
                	}	
                	if (loadFooter != null) {
                		loadFooter.setVisibility(View.GONE);
                	}
	    			break;
	    		}
                // Example: pageIndex 2 with 17 items gives 17 < 20, so the footer is hidden. With
                // 20 items it stays. The footer is only hidden here, not removed from the list.
                case 10: {//不足一页时隐藏底部
	    			if ((beanList == null || beanList.size() < pageIndex * pageSize)
	    					&& moodList != null && footerLayout != null) {
	    				footerLayout.setVisibility(View.GONE);
	    			}
	    			break;
	    		}
                // Sent by case 44 after a parse that left beanList non-empty.
                case 1:{//加载头像
                	loadingHead();
                	break;
                }
                }
            }
		};
    }
	
	/**
	 * Reads the shared beanList directly, so the count follows every append; changes appear after
	 * notifyDataSetChanged.
	 */
	class NewsAdapter extends BaseAdapter {


		private LayoutInflater mInflater;
		private Context mContext;
		
		public NewsAdapter(Context ctx) {
			mContext = ctx;
			mInflater = LayoutInflater.from(mContext);
			// The default head is decoded once and shown for every row until its own head bitmap
			// has loaded.
			mDefaultIcon = BitmapFactory.decodeResource(ctx.getResources(),R.drawable.default_head);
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
			// Child views are looked up only for newly inflated rows; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.newsplace_item, null);
				holder = new ViewHolder();
				holder.lay_nickname =  (LinearLayout) convertView
						.findViewById(R.id.txt_nickname);
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.txt_in = (TextView) convertView.findViewById(R.id.txt_in);
				holder.pic_Img = (ImageView) convertView.findViewById(R.id.img_pic);
				holder.txt_inforName =(TextView) convertView.findViewById(R.id.txt_inforName); 
				holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
				holder.img_head =  (LinearLayout) convertView.findViewById(R.id.img_head);
				holder.lay_add = (LinearLayout) convertView.findViewById(R.id.txt_add_comment);
				holder.reviewgradeImg=(ImageView) convertView.findViewById(R.id.txt_appraise);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PlaceChangeBean fmBean = (PlaceChangeBean) beanList.get(position);
			
			// The nickname view is rebuilt on each bind. removeAllViews keeps a recycled row from
			// keeping the previous row's nickname.
			holder.lay_nickname.removeAllViews();
			TextView txt_nickname = new TextView(context);
			txt_nickname.setText(fmBean.getNickname());
			txt_nickname.setTextAppearance(context, R.style.list_item_nickname);
			txt_nickname.setFocusable(true);
			txt_nickname.setId(position);
			holder.lay_nickname.addView(txt_nickname, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			
			String fType=fmBean.getType();
			// An appraise value of "1" to "5" picks the matching star image; any other value shows
			// the plain star.
			if("1".equals(fType)){
				holder.txt_in.setText(getString(R.string.dosign)); 
				String faps=fmBean.getAppraise();//appraise评分
    			if("1".equals(faps)){
    				holder.reviewgradeImg.setImageResource(R.drawable.star1);
    			}else if("2".equals(faps)){
    				holder.reviewgradeImg.setImageResource(R.drawable.star2);
    			}else if("3".equals(faps)){
    				holder.reviewgradeImg.setImageResource(R.drawable.star3);    			
    			}else if("4".equals(faps)){
    				holder.reviewgradeImg.setImageResource(R.drawable.star4);    			
    			}else if("5".equals(faps)){
    				holder.reviewgradeImg.setImageResource(R.drawable.star5);    			
    			}else{
    				holder.reviewgradeImg.setImageResource(R.drawable.star);    
    			}
    			// Html.fromHtml builds one colored line from the nickname, the action word and the
    			// item name.
    			String ttc="<font color='#3399CC'>"+fmBean.getNickname()+"</font>";
    			ttc+="<font color='#D2D2D2'>  "+getString(R.string.dosign)+"  </font>";
    			ttc+="<font color='#3399CC'>"+fmBean.getInforName()+"</font>";
    			holder.txt_inforName.setText(Html.fromHtml(ttc));
    			// The badge is hidden for type "1" because a recycled type "2" row may have left
    			// it visible.
    			holder.lay_add.setVisibility(View.GONE);
			}else if("2".equals(fType)){
				holder.txt_in.setText(getString(R.string.release)); 
				// Type "2" shows the appraise value as text inside a new badge view, which
				// replaces any earlier one.
				holder.lay_add.removeAllViews();
				TextView txt_add = new TextView(context);
				txt_add.setText(fmBean.getAppraise());
				txt_add.setGravity(Gravity.CENTER);
				txt_add.setTextAppearance(context, R.style.list_item_add);
				txt_add.setBackgroundResource(R.drawable.ico_add_comment);
				holder.lay_add.addView(txt_add, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
    			holder.lay_add.setVisibility(View.VISIBLE);
    			String ttc="<font color='#3399CC'>"+fmBean.getNickname()+"</font>";
    			ttc+="<font  color='#D2D2D2'>  "+getString(R.string.release)+"  </font>";
    			ttc+="<font color='#3399CC'>"+fmBean.getInforName()+"</font>";
    			holder.txt_inforName.setText(Html.fromHtml(ttc));
			}
			// The big picture shows only once LoadThreadNB has loaded it. Hiding it otherwise
			// keeps a recycled row from showing another row's picture.
			if(fmBean.getBigBitmap() != null){
				holder.pic_Img.setImageBitmap(fmBean.getBigBitmap());
				holder.pic_Img.setVisibility(View.VISIBLE);
			}else{
				holder.pic_Img.setVisibility(View.GONE);
			}
			holder.txt_time.setText(fmBean.getInfortime());
			holder.txt_content.setText(fmBean.getInforContent());
			
	        // A fresh head ImageView is built on each bind and replaces the previous one in
	        // img_head.
	        ImageView img = new ImageView(context);
	        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	        img.setPadding(2, 2, 2, 2);
	        img.setBackgroundResource(R.drawable.head_img_bg);
	        img.setId(position);

	        if(fmBean.getBitmap() == null){
	        	img.setImageBitmap(mDefaultIcon);
	        }
	        else  
	        	img.setImageBitmap(fmBean.getBitmap());
	        holder.img_head.removeAllViews();
	        holder.img_head.addView(img, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			return convertView;
		}
		

		
	}

	/**
	 * Caches a row's child views from newsplace_item, so binding skips findViewById on recycled
	 * rows.
	 */
	static class ViewHolder {
		LinearLayout lay_nickname;
		TextView txt_in;
		TextView txt_time;
		ImageView pic_Img;//签到的大图
		TextView txt_inforName;
		TextView txt_content;
		LinearLayout img_head;//头像
		LinearLayout lay_add;
		ImageView reviewgradeImg;//评论等级图片
	}
}
