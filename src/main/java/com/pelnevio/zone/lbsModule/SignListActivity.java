/*
 * An Android screen that lists sign-in records fetched page by page from a server and keeps the
 * list current when new sign-ins are announced. onCreate reads the extras, builds the view, and
 * starts a background thread that posts the request. parseString turns the reply into Information
 * beans, and each add to the inherited beanList is posted onto the handler. Numeric message codes
 * sent through sendMsg drive the hint text and footer states in the handler. The adapter also
 * observes the DoSignObservable singleton, which is handed the same list, so a change it announces
 * redraws the rows.
 */
package com.pelnevio.zone.lbsModule;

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
import com.pelnevio.zone.data.DoSignObservable;
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.datamodel.Information;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class SignListActivity extends NewBaseActivity{
	private ListView moodList;
	private NewsAdapter newsAdapter;
	private Information fmBean = null;
	private ViewHolder holder;
	
	/**
	 * Ten records per page; the request below sends the literal "10", so changing this alone does
	 * not change what the server returns.
	 */
	private final short pageSize = 10;
	private short pageIndex = 1;

	private String signListUrl = "";
	private String dataSources = "";
	private String pguid = "";
	
	private Bitmap mDefaultIcon;
	//刷新列表显示
	private Runnable rui = new Runnable() {
		@Override
		public void run() {
			if(newsAdapter!=null && moodList!=null){
				newsAdapter.notifyDataSetChanged();
			}
		}
	};
	private DoSignObservable doSign = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		//只在程序中调用一次
		createHandle();
		
		String needTitle ="";
		Intent inte = this.getIntent();
		if(inte !=null){
			Bundle bnd =inte.getExtras();
			if(bnd!=null){
				needTitle = bnd.getString("needTitle");
				pguid=bnd.getString("pguid");
			}
		}
		
		// A window feature must be requested before setContentView, so the title check is split
		// around that call.
		if("YES".equals(needTitle)){
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		
		setContentView(R.layout.list_main);
	
		filesDir = getFilesDir();
		
		baseContext = SignListActivity.this;
		
		if("YES".equals(needTitle)){
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
			
			ImageView imgView = (ImageView)findViewById(R.id.img_return);
			imgView.setVisibility(View.VISIBLE);
			imgView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					SignListActivity.this.finish();
				}
			});	
			ImageView imgView1 = (ImageView)findViewById(R.id.btn_refresh);
			imgView1.setVisibility(View.VISIBLE);
			imgView1.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Refresh starts again from page one: it empties the list, shows the loading
					// row and hint, and reruns the request on a new thread.
					beanList.clear();
					changeUI();
					pageIndex =1;
					footerLayout.setVisibility(View.VISIBLE);
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
					nothingInfoTxt.setText(R.string.please_loading);
					nothingInfoTxt.setVisibility(View.VISIBLE);
					loadRemnantItems();
				}
			});	
		}
		beanList.clear();
		mDefaultIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.default_head);
		moodList = (ListView) findViewById(R.id.list_main);
		
		signListUrl = this.getString(R.string.signListUrl);
		
		nothingInfoTxt = (TextView)findViewById(R.id.txt_hint);
        // 加载底部显示更多信息模板
		footerLayout=(LinearLayout)LayoutInflater.from(baseContext).inflate(R.layout.footer_more_layout, null);
		imgFooter = (ImageView)footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow)footerLayout.findViewById(R.id.tbrow);

		// The footer is added before setAdapter, which older ListView versions require.
		moodList.addFooterView(footerLayout,null,true);
		//添加底部事件
		imgFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// More is only requested when every page so far came back full and fewer than 80
				// rows are shown. With pageIndex 1 and 10 rows, page 2 is fetched; with 7 rows,
				// code 0 ends the paging.
				if(beanList.size()>=(pageIndex+0)*pageSize && beanList.size()<80){
					bImgFooterClick = true;
					pageIndex++;
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
					sendMsg(1000);
				}else{
					bImgFooterClick = true;
					sendMsg(0);
				}
			}
		});
		
		newsAdapter = new NewsAdapter(this);
		baseAdapter = newsAdapter;
		moodList.setAdapter(newsAdapter);
		moodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
			}
		});

		// This runs off the UI thread, so pageIndex, maxLsId and minLsId are read when the thread
		// runs, not when the runnable is built.
		runnable = new Runnable() {
			@Override
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(signListUrl);
				netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				netPost.addNameValuePair("pguid", pguid);
				netPost.addNameValuePair("pageIndex",""+pageIndex);
				netPost.addNameValuePair("pageSize","10");
				netPost.addNameValuePair(ConstCls.MAXID,""+maxLsId);
				netPost.addNameValuePair(ConstCls.MINID,""+minLsId);

				String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/lbs", "signList.data",true);
				
				parseString(response);
				
			}
		};
		
		dealThread = new Thread(runnable);
		dealThread.start();
		
		//增加签到观察者对象
		doSign = DoSignObservable.getInstance();
		// The adapter is registered here and removed in onDestroy, so the singleton does not keep
		// a destroyed adapter.
		doSign.addObserver(newsAdapter);
		doSign.setDataList(beanList);
	}

	/**
	 * This reuses the runnable built in onCreate when one exists; only the fallback built here
	 * also sends dataSources. Each call starts a new thread.
	 */
	private void loadRemnantItems(){
		if(runnable==null){
			runnable =new Runnable() {
				@Override
				public void run() {
					
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(signListUrl);
					netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
					netPost.addNameValuePair("pguid", pguid);
					netPost.addNameValuePair("dataSources", dataSources);
					netPost.addNameValuePair("pageIndex",""+pageIndex);
					netPost.addNameValuePair("pageSize","10");
					netPost.addNameValuePair(ConstCls.MAXID,""+maxLsId);
					netPost.addNameValuePair(ConstCls.MINID,""+minLsId);

					String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/lbs", "signList.data",true);
					
					parseString(response);
					
				}
			};
		}
		dealThread = new Thread(runnable);
		dealThread.start();
	}
	
	private void parseString(String src){
		
		String[] records;
		// An empty reply, a null reply or "0" all count as no data (code 0).
		if (src == null || "".equals(src) || src.equals("0")) {
			sendMsg(0);
		}else {
			
			// These exact replies are server status codes; each is forwarded as the same message
			// code.
			if("-11".equals(src)){
				sendMsg(-11);
			}else if("-22".equals(src)){
				sendMsg(-22);				
			}else if("-33".equals(src)){
				sendMsg(-33);				
			}else if("406".equals(src)){
				sendMsg(406);
			}else{
				// Records are split on "<br>" and fields on the separator string. A record needs
				// at least 8 fields, and shorter ones are skipped without notice.
				records = src.split("<br>");
				if (records != null) {
					for (String string : records) {
						String[] temp = string.split("--g85w-wls--");
						if(temp!=null&&temp.length>7){
							fmBean = new Information();
							fmBean.setUserCode(temp[0]);
							fmBean.setNickname(temp[1]);
							fmBean.setHeadImgUrl(temp[2]);
							String nId = temp[3];
							fmBean.setInforId(nId);
							try{
								// This tracks the id range seen so far. From the start values, ids
								// 50 then 42 give max 50 (min also set to 50 on that first raise)
								// and then min 42. A non-numeric id leaves the range unchanged.
								int iId = Integer.parseInt(nId);
								//记录最大编号
								if(iId>maxLsId){
									maxLsId = iId;
									if(minLsId==0)
										minLsId=maxLsId;
								}
								//记录最小编号
								if(iId<minLsId)
									minLsId = iId;								
							}catch(Exception e2){
								//无需处理
							}
							fmBean.setInfortime(temp[4]);
							fmBean.setInforContent(temp[5]);
							fmBean.setReviewClass(temp[6]);
							fmBean.setSource(temp[7]);
														
							if(beanList != null){
								// The bean is copied to a final local because fmBean is reset
								// below. The add happens on the handler's thread, so the adapter's
								// list only changes there.
								final Information bean = fmBean;
								handler.post(new Runnable() {
									@Override
									public void run() {
										if(beanList != null){
											beanList.add(bean);
											changeUI();
										}
									}
								});
							}else{
								// A null list means onDestroy has run, so parsing stops.
								break;
							}
							fmBean = null;
						}
					}					
					// Code 44 is sent even when no record parsed; the handler then shows the
					// nothing-found hint.
					sendMsg(44);
				} else {
					sendMsg(0);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pending messages for these codes are dropped so the handler does not touch views after
		// the activity is gone.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(10);
			handler.removeMessages(-11);
			handler.removeMessages(-22);
			handler.removeMessages(-33);
			handler.removeMessages(44);
			handler.removeMessages(406);
		}
		holder = null;
		// With rui null, changeUI does nothing, so posts that arrive late cannot refresh a
		// destroyed list.
		rui = null;
		if(doSign!=null){
			doSign.deleteObserver(newsAdapter);
		}
		doSign = null;
		
		moodList =null;
		newsAdapter=null;
		baseAdapter=null;
		beanList=null;
		mDefaultIcon =null;
		imgFooter =null;
		super.onDestroy();
	}

	@Override
	protected Bitmap loadBitmap(String urlString) throws IOException {
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);
	}

	@Override
	protected void loadBitmap(BaseModel baseBean) {
		// Err "1" marks a head image that cannot be loaded. It is set for an empty URL or an
		// IOException, and later calls then skip the bean.
		Information tmpHashMap = (Information) baseBean;
		String urlStr = tmpHashMap.getHeadImgUrl();
		if(tmpHashMap.getErr().equals("1")){
			return ;
		}
		Bitmap bitmap;
		try {
			if(urlStr!=null && !"".equals(urlStr)){
				bitmap = loadBitmap(urlStr);
				tmpHashMap.setBitmap(bitmap);			
			}else{
				tmpHashMap.setErr("1");
			}
		} catch (IOException e) {
			tmpHashMap.setErr("1");
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This pushes any sign change recorded while the screen was hidden to the adapter, which
		// then sends code 55.
		if(doSign!=null){
			doSign.notifyObservers();
			doSign.clearChanged();
		}
		
	}

	@Override
	protected void createHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every case returns early when the current thread is interrupted.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				switch (msg.what) {
				case -11:
					// Error hints only replace the list hint on a first load; after a "more" click
					// the rows already shown stay visible.
					if(!bImgFooterClick){
						if(nothingInfoTxt!=null){
							nothingInfoTxt.setText(R.string.connectError);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
					}
					// After an error, code 10 decides whether the footer should stay.
					sendMsg(10);
					break;
				case -22:
					if(!bImgFooterClick){
						if(nothingInfoTxt!=null){
							nothingInfoTxt.setText(R.string.netAnomalies);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
					}
					sendMsg(10);					
					break;
				case -33:
					if(!bImgFooterClick){
						if(nothingInfoTxt!=null){
							nothingInfoTxt.setText(R.string.netAnomalies);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
					}
					sendMsg(10);						
					break;	
				case 406:
					if(!bImgFooterClick){
						if(nothingInfoTxt!=null){
							nothingInfoTxt.setText(R.string.no_auth);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
					}
					// On 406 both footer controls are hidden, so no further pages can be
					// requested.
					if(imgFooter!=null)
						imgFooter.setVisibility(View.GONE);
					if(loadFooter!=null)
						loadFooter.setVisibility(View.GONE);					
					break;					
				case 10:
					// The footer is hidden once the last page came back short. For example,
					// pageIndex 2 with 15 rows is below 20, so the footer is hidden. It stays
					// while every page is full.
					if((beanList!= null &&beanList.size()>=(pageIndex+0)*pageSize) ||  moodList==null||footerLayout==null){
						break;
					}else{
						footerLayout.setVisibility(View.GONE);
					}
					break;
				case 0:
					// The nothing-found hint is shown only for a first load; after a "more" click
					// the hint is hidden instead.
					if(!bImgFooterClick && nothingInfoTxt!=null){
						nothingInfoTxt.setText(R.string.nothinginfo);
						nothingInfoTxt.setVisibility(View.VISIBLE);
					}else
						nothingInfoTxt.setVisibility(View.GONE);
					if(imgFooter!=null)
						imgFooter.setVisibility(View.GONE);
					if(loadFooter!=null)
						loadFooter.setVisibility(View.GONE);
					break;
				case 1:
					loadingHead();
					break;					
				case 44:
					// When rows exist, the hint is hidden, the list is redrawn, and code 1 starts
					// loadingHead. In either case the "more" button replaces the loading row.
					if(beanList!=null && beanList.size()>0){
						if(nothingInfoTxt!=null)
							nothingInfoTxt.setVisibility(View.GONE);
						changeUI();
						sendMsg(1);
					}else{
						if(nothingInfoTxt!=null){
							nothingInfoTxt.setText(R.string.nothinginfo);
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
					}
					if(imgFooter!=null)
						imgFooter.setVisibility(View.VISIBLE);
					if(loadFooter!=null)
						loadFooter.setVisibility(View.GONE);
					sendMsg(10);
					break;
				// Sent by the adapter's update; it redraws the rows and starts loadingHead again.
				case 55:
					if(nothingInfoTxt!=null)
						nothingInfoTxt.setVisibility(View.GONE);
					changeUI();
					sendMsg(1);
					break;					
				case 1000: //更多显示处理
					loadRemnantItems();
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * rui is always run through runOnUiThread, so notifyDataSetChanged is called on the UI thread
	 * whichever thread calls this.
	 */
	private void changeUI(){
		if(rui!=null){
			this.runOnUiThread(rui);
		}		
	}
	
	/**
	 *消息列表适配器类
	 */
	class NewsAdapter extends BaseAdapter implements Observer{

		private Context mContext;
		private LayoutInflater mInflater;
		
		public NewsAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			mDefaultIcon = BitmapFactory.decodeResource(c.getResources(), R.drawable.default_head);
		}
		
		@Override
		public int getCount() {
			// A null list, as after onDestroy, gives zero rows, so the ListView asks for no views.
			return (beanList !=null && beanList.size()!=0)? beanList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// This returns the position, not the bean; getView reads beanList itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// New rows get a ViewHolder stored as the view's tag, and recycled rows reuse it, so
			// the lookups run once per row view. The shared holder field only carries the current
			// row.
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.dosign_item, null);
				holder = new ViewHolder();
				holder.txt_NickName = (TextView) convertView.findViewById(R.id.txt_NickName);
				holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
				holder.txt_signPath = (TextView) convertView.findViewById(R.id.txt_signPath);
				holder.head_img=(ImageView) convertView.findViewById(R.id.head_img);
				holder.txt_signContent = (TextView) convertView.findViewById(R.id.txt_signContent);
				holder.appraise_img = (ImageView) convertView.findViewById(R.id.appraise_img);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			Information fmBean = (Information) beanList.get(position);
			
			holder.txt_NickName.setFocusable(true);
			holder.txt_NickName.setText(fmBean.getNickname());
			holder.txt_time.setText(fmBean.getInfortime());
			holder.txt_signPath.setText(fmBean.getSource());
			holder.txt_signContent.setText(fmBean.getInforContent());
			holder.head_img.setBackgroundResource(R.drawable.head_img_bg);
			// Until its image is loaded, a row shows the default head icon.
			if(fmBean.getBitmap()==null){
				holder.head_img.setImageBitmap(mDefaultIcon);
			}else{
				holder.head_img.setImageBitmap(fmBean.getBitmap());
			}
			String reviewClass = fmBean.getReviewClass();
			holder.appraise_img.setVisibility(View.VISIBLE);
			// Review class "1", "0" and "-1" pick a matching icon, and any other value hides the
			// icon.
			if("1".equals(reviewClass)){
				holder.appraise_img.setImageResource(R.drawable.reviewgood);
			}else if("0".equals(reviewClass)){
				holder.appraise_img.setImageResource(R.drawable.reviewsoso);				
			}else if("-1".equals(reviewClass)){
				holder.appraise_img.setImageResource(R.drawable.reviewbad);				
			}else{
				holder.appraise_img.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		@Override
		public void update(Observable observable, Object data) {
			// The notify can come from any thread, so the refresh goes through code 55 on the
			// handler. Once doSign is null after onDestroy, nothing is sent.
			if(doSign!=null)
				sendMsg(55);
		}
	}
	
	static class ViewHolder{
		ImageView head_img;
		TextView txt_NickName;
		TextView txt_time;
		ImageView appraise_img;
		TextView txt_signPath;
		TextView txt_signContent;
	}
	
}
