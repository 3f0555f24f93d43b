/*
 * Shows a paged, searchable friend list fetched from a server URL passed in the launching intent.
 * onCreate wires the views, shows a progress dialog and starts a worker thread that posts paging
 * and id-range parameters. parseString splits the reply into beans on that thread and adds them to
 * the list on the UI thread. It then sends a status code to the handler from createHandle, which
 * dismisses the dialog, hides or removes the footer and shows toasts. After a successful load the
 * handler starts avatar downloads on a shared pool, and those downloads refresh the adapter.
 * Selecting the footer advances pageIndex and loads the next page; list, pageIndex, queryContent,
 * maxLsId and minLsId are shared between the UI and worker threads.
 */
package com.pelnevio.zone.personalcenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.FriendListItemB;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.otherperson.NewOtherPersonCenter;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 好友列表
 *
 */
public class FriendListItem extends BaseActivity {
	
	/**
	 * Backing data for the adapter: loads append to it, queries clear it first, and onDestroy sets
	 * it to null, which is why worker code checks it for null.
	 */
	private ArrayList<FriendListItemB> list=new ArrayList<FriendListItemB>();// 列表数据
	
	private ListView listMain;// 主列表
	
	private FriendListAdapter adapter;// 列表数据适配器
	
	/**
	 * One holder field shared by every getView call; it only refers to the row bound most
	 * recently.
	 */
	private ItemHolder holder;// item缓存器
	
	private TextView imgFooter;// 底部动画
	
	private Bitmap mDefaultIcon;// 默认头像
	
	private TextView titleView;// 用户名
	
	private ImageView imgReturn;// 返回按钮
	
	private MyImageLoader loader;// 图片下载器
	
	private String friendListUrl;// 数据请求地址
	
	/**
	 * Sent with every request and also used by the footer check to decide whether the last page
	 * came back full.
	 */
	private final short pageSize=10;//每页显示的数量
	
	/**
	 * Page number starting at 1; the footer selection increments it and message 55 resets it to 1
	 * after a query.
	 */
	private short pageIndex=1;//第几页
	
	private EditText editCondition=null;// 查询条件
	
	private ImageView btnQuery =null;// 查询按钮
	
	private LinearLayout lineLay =null;// 查询所在行
	
	/**
	 * Trimmed search text, empty until a non-empty query is submitted; once set it is also sent
	 * with every later page request.
	 */
	private String queryContent="";// 查询内容
	
	/**
	 * Read from the "owner" extra and sent to the server as targetId.
	 */
	private String owner="";// 用户codde
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		baseContext = this;
		// The handler is created before any worker thread can call sendMsg.
		this.createHandle();
		setContentView(R.layout.friend_list_main);
		
		filesDir = this.getFilesDir();
		
		list.clear();
		listMain = (ListView)findViewById(R.id.list_main);
		// A plain TextView acts as the loading footer; it is added before setAdapter, which older
		// Android versions require for addFooterView.
		imgFooter=new TextView(baseContext);
		imgFooter.setText(R.string.loading);
		imgFooter.setLayoutParams(new AbsListView.LayoutParams(
			AbsListView.LayoutParams.FILL_PARENT,
			AbsListView.LayoutParams.FILL_PARENT));
		imgFooter.setGravity(Gravity.CENTER);
		imgFooter.setVisibility(View.VISIBLE);
		listMain.addFooterView(imgFooter,null,true);	
		
		mDefaultIcon = BitmapFactory.decodeResource(FriendListItem.this.getResources(), R.drawable.default_head);
		adapter = new FriendListAdapter(this);
		listMain.setAdapter(adapter);
		
		listMain.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
				hideSoft();
				// The footer sits at position list.size(), so clicking it does nothing here.
				if(position >= list.size())
					return;
				FriendListItemB tls = list.get(position);
				String tmp = tls.getUserCode();
				// Opens the other person's page only when the clicked user is not the logged-in
				// user and the logged-in code is not "0"; otherwise a toast is shown.
				if(!LoginBusiness.getUserCode().equals(tmp) && !"0".equals(LoginBusiness.getUserCode())){
					Intent startIntent = new Intent(baseContext, NewOtherPersonCenter.class);
					startIntent.putExtra("owner", tmp);
					FriendListItem.this.startActivity(startIntent);
				} else {
					Toast.makeText(baseContext, FriendListItem.this.getString(R.string.cannotcome), 200).show();
				}
			}
		});
		
		listMain.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Loads more only when the footer gets selected and the previous page was full.
				// With pageIndex 1, pageSize 10 and 10 items, 10 >= 10 holds, so pageIndex becomes
				// 2 and message 1000 loads page 2; with 7 items nothing happens.
				if((FriendListItem.this.imgFooter == view)&&(list.size() >= (pageIndex+0)*pageSize)){
					pageIndex++;
					imgFooter.setVisibility(View.VISIBLE);
					listMain.setSelection(position-1);
					sendMsg(1000);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		
		imgReturn = (ImageView)findViewById(R.id.img_return);
		imgReturn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				hideSoft();
				finish();
			}
		});
		
		//加载需要显示出来的好友
		String strTitle = "";
		
		Intent intent = this.getIntent();
		titleView = (TextView)findViewById(R.id.txt_nickname);
		
		editCondition = (EditText)findViewById(R.id.edit_condition);
		btnQuery = (ImageView)findViewById(R.id.btn_query);
		lineLay = (LinearLayout)findViewById(R.id.query_block);
		lineLay.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				hideSoft();
			}});
		
		if(intent != null){
			Bundle bundle = intent.getExtras();
			String nameOther = "";
			if(bundle != null){
				owner = bundle.getString("owner");
				strTitle = bundle.getString("hint");
				nameOther = bundle.getString("userName");
			}
			if(LoginBusiness.getUser() !=null){
				titleView.setText(nameOther + strTitle);
			}
			
			//开启线程加载数据
			if(bundle != null){
				friendListUrl = bundle.getString("dataUrl");
				String type = bundle.getString("type");//控制查询框显示
				// Type "1" shows the search row and "2" hides it while keeping its space; any
				// other value leaves the layout's default.
				if("1".equals(type)){
					lineLay.setVisibility(View.VISIBLE);
				} else if("2".equals(type)){
					lineLay.setVisibility(View.INVISIBLE);
				}
				// When the dialog stops, the current load thread is interrupted and message 100
				// hides the footer.
				progressDialog = new ProgressDialog(baseContext){
					@Override
					public void onStop() {
						if (FriendListItem.this.dealThread != null) {
							FriendListItem.this.dealThread.interrupt();
						}
						sendMsg(100);
					}};
				progressDialog.setIndeterminate(false);
				progressDialog.setMessage(this.getString(R.string.circleTip));
				progressDialog.setCancelable(true);
				progressDialog.show();
				// Initial load: sends the current pageIndex and the id bounds, then parses with
				// isQuery false so rows are appended.
				runnable = new Runnable() {
					@Override
					public void run() {
						NewNetHttpPost netPost = new NewNetHttpPost();
						netPost.setUrl(friendListUrl);
						netPost.addNameValuePair(ConstCls.USERCODE,
								LoginBusiness.getUserCode());
						netPost.addNameValuePair("targetId", owner);
						netPost.addNameValuePair("queryCon", queryContent);
						netPost.addNameValuePair("pageIndex", pageIndex + "");
						netPost.addNameValuePair("pageSize", pageSize + "");
						netPost.addNameValuePair(ConstCls.MAXID, maxLsId + "");
						netPost.addNameValuePair(ConstCls.MINID, minLsId + "");
						String dataMsg = netPost.doRequest(filesDir,"/jwyzone/dataFiles/personalCenter","friendList.data",true);
						parseString(dataMsg,false);
					}
				};
				dealThread = new Thread(runnable);
				dealThread.start();
			}
		}
		
		btnQuery.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				hideSoft();
				queryContent = editCondition.getText().toString().trim();
				// An empty query only shows a hint and sends no request.
				if("".equals(queryContent)){
					Toast.makeText(baseContext, FriendListItem.this.getString(R.string.queryHint), 200).show();
				} else {
					 progressDialog.setIndeterminate(false);
					 progressDialog.setMessage(FriendListItem.this.getString(R.string.circleTip));
					 progressDialog.setCancelable(true);
					 progressDialog.show();
					// A query always asks for page 1 and leaves out the id bounds; isQuery true
					// makes the result replace the list.
					runnable = new Runnable(){
						@Override
						public void run() {
							NewNetHttpPost netPost = new NewNetHttpPost();
							netPost.setUrl(friendListUrl);
							netPost.addNameValuePair(ConstCls.USERCODE,LoginBusiness.getUserCode());
							netPost.addNameValuePair("targetId",owner);
							netPost.addNameValuePair("queryCon", queryContent);
							netPost.addNameValuePair("pageIndex","1");
							netPost.addNameValuePair("pageSize", pageSize + "");
							
							String dataMsg = netPost.doRequest(filesDir,"/jwyzone/dataFiles/personalCenter","friendList.data",true);
							parseString(dataMsg,true);
						}
					};
					dealThread = new Thread(runnable);
					dealThread.start();
				}
			}});
	}
	
	/*
	 * 加载剩下的元素
	 */
	private void loadRemnantItems(){
		// Same request as the initial load, using the pageIndex the footer selection already
		// advanced; it is reached only through handler message 1000.
		runnable = new Runnable(){
			@Override
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(friendListUrl);
				netPost.addNameValuePair(ConstCls.USERCODE,LoginBusiness.getUserCode());
				netPost.addNameValuePair("targetId",owner);
				netPost.addNameValuePair("queryCon", queryContent);
				netPost.addNameValuePair("pageIndex",pageIndex+"");
				netPost.addNameValuePair("pageSize", pageSize + "");
				netPost.addNameValuePair(ConstCls.MAXID, maxLsId + "");
				netPost.addNameValuePair(ConstCls.MINID, minLsId + "");
				String dataMsg = netPost.doRequest(filesDir,"/jwyzone/dataFiles/personalCenter","friendList.data",true);
				parseString(dataMsg,false);
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();
	}
	
	/**
	 * 根据服务器返回的数据，解析数据
	 * @param dataString		服务器返回的数据
	 * @param isQuery			是否为查询
	 */
	private void parseString(String dataString,boolean isQuery){
		// Maps server sentinel replies to handler codes: -11 gives a connection error, -22 and -33
		// a network toast, empty or -1 the "nothing" toast via code 0, and 406 the no-permission
		// toast.
		if("-11".equals(dataString)){
			sendMsg(-11);
		} else if("-22".equals(dataString)){
			sendMsg(-22);
		} else if("-33".equals(dataString)){
			sendMsg(-33);
		} else if("".equals(dataString) || "-1".equals(dataString)){
			sendMsg(0);
		} else if("406".equals(dataString)){
			sendMsg(406);
		} else {			
			// Records are split on "<br>" and fields on the "--g85w-wls--" separator. The fields
			// are head URL, nickname, user code and an optional time; a record with fewer than
			// three fields is skipped.
			String [] data=dataString.split("<br>");
			if(data!=null){
				FriendListItemB bean = null;
				final ArrayList<FriendListItemB> items = new ArrayList<FriendListItemB>();
				final boolean query = isQuery;
				String [] tmp = null;
				for(String s:data){
                    tmp = s.split("--g85w-wls--");
                    if(tmp != null && tmp.length >2){
                    	bean = new FriendListItemB();
						bean.setHeadUrl(tmp[0]);
						bean.setNickname(tmp[1]);
						String nId = tmp[2];
						bean.setUserCode(nId);
						
						// Keeps the largest and smallest numeric user codes in maxLsId and minLsId
						// for later page requests. Starting from minLsId 0, code 5 sets max to 5
						// and, because min is still 0, min to 5; code 3 then lowers min to 3.
						// Non-numeric codes are ignored by the catch.
						try{
							int iId = Integer.parseInt(nId);
							if(iId > maxLsId){
								maxLsId = iId;
								if(minLsId == 0){
									minLsId = maxLsId;
								}
							}
							
							if(iId < minLsId){
								minLsId = iId;
							}
						} catch(Exception e){}
						
						if(tmp.length > 3){
							bean.setTime(tmp[3]);
						}
						// Stops parsing if onDestroy has already cleared the list.
						if(list==null)
							break;
						items.add(bean);
					}
				}
				// The items are built off-thread and added to list on the UI thread, where the
				// adapter reads it.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(list == null || adapter == null)
							return;
						//为查询则清除掉之前的数据
						if(query){
							list.clear();
						}
						list.addAll(items);
						adapter.notifyDataSetChanged();
						//是查询
						if(query){
							// Code 55 also resets pageIndex after a query; code 44 marks an
							// appended page.
							sendMsg(55);
						} else {
							sendMsg(44);
						}
					}
				});
			} else {
				sendMsg(0);
			}
		}
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Clearing these fields makes late handler messages, refreshes and downloads skip their
		// work, because each of them checks listMain, list or adapter for null.
		refreshRunnable=null;
		listMain =null;
		holder=null;
		adapter =null;
		imgFooter=null;
		mDefaultIcon=null;
		titleView=null;
		imgReturn=null;
		list = null;
		loader =null;
		holder=null;
		editCondition=null;
		btnQuery=null;
		lineLay=null;
		super.onDestroy();
	}
	
	/**
	 * 下载头像
	 */
	private void loadingHead(){
		// Runs on the shared pool from DownConstantCls rather than on the UI thread.
		LoadThread4 downloadThread = new LoadThread4();
	    DownConstantCls.THREADPOOL.execute(downloadThread);
	}

	/**
	 * 通过URL拿到Bitmap
	 * 
	 * @param urlString
	 *            图片地址路径
	 * @return Bitmap 图片
	 */
	private Bitmap loadBitmap(String urlString) throws IOException {
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);
	}
	
	/**
	 * 修改图片
	 * 
	 * @param bean
	 */
	private void loadBitmap(FriendListItemB bean) {
		
		// A bean marked err "1" by an earlier IOException is not retried.
		if(!bean.getErr().equals("1")){
			String urlStr = bean.getHeadUrl();
			try {
				Bitmap bitmap = loadBitmap(urlStr);
				bean.setBitmap(bitmap);
			} catch (IOException e) {
				bean.setErr("1");
			}
		}
	}

	/**
	 * 刷新界面
	 */
	private Runnable refreshRunnable = new Runnable(){
		@Override
		public void run() {
			if(adapter!=null && listMain!=null)
				adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * 改变UI
	 */
	private void changeUI(){
		if(refreshRunnable!=null)
			runOnUiThread(refreshRunnable);
	}
	
	/**
	 * 覆写处理handle
	 * @see com.pelnevio.zone.activity.BaseActivity#createHandle()
	 */
	@Override
	protected void createHandle() {
		handler = new Handler(){
		    @Override
            public void handleMessage(Message msg) {
		    	// Messages are handled only while listMain is non-null, that is, before onDestroy.
		    	if(!Thread.currentThread().isInterrupted() && listMain != null){
		    		switch (msg.what) {
					// Each error or empty reply dismisses the dialog, hides the footer, and
					// removes the footer entirely when nothing has loaded, so it can no longer be
					// selected.
					case 0:
						if(progressDialog!=null)
							progressDialog.dismiss();
						
						imgFooter.setVisibility(View.GONE);
						if(list.size() == 0){
							listMain.removeFooterView(imgFooter);
						}
						Toast.makeText(baseContext, FriendListItem.this.getString(R.string.nothinginfo), 200).show();
						break;
					case -11:
						if(progressDialog!=null)
							progressDialog.dismiss();
						
						imgFooter.setVisibility(View.GONE);
						if(list.size() == 0){
							listMain.removeFooterView(imgFooter);
						}
						Toast.makeText(baseContext, FriendListItem.this.getString(R.string.connectError), 200).show();
						break;
					case -22:
						if(progressDialog!=null)
							progressDialog.dismiss();
						
						imgFooter.setVisibility(View.GONE);
						if(list.size() == 0){
							listMain.removeFooterView(imgFooter);
						}
						Toast.makeText(baseContext, FriendListItem.this.getString(R.string.netAnomalies), 200).show();
						break;
					case -33:
						if(progressDialog!=null)
							progressDialog.dismiss();
						
						imgFooter.setVisibility(View.GONE);
						if(list.size() == 0){
							listMain.removeFooterView(imgFooter);
						}
						Toast.makeText(baseContext, FriendListItem.this.getString(R.string.netAnomalies), 200).show();
						break;
					// Sent after a successful load: it closes the dialog and then starts avatar
					// downloads.
					case 1:
						if(progressDialog!=null)
							progressDialog.dismiss();
						loadingHead();
						break;
					// An appended page hides the footer, refreshes the rows and then chains to
					// message 1.
					case 44:		
						imgFooter.setVisibility(View.GONE);
						if(list.size() == 0){
							listMain.removeFooterView(imgFooter);
						}
						changeUI();
						sendMsg(1);
						break;
					case 55:
						// The query fetched page 1, so paging restarts from there.
						pageIndex = 1;
						imgFooter.setVisibility(View.GONE);
						if(list.size() == 0){
							listMain.removeFooterView(imgFooter);
						}
						changeUI();
						sendMsg(1);
					    break;
					// Sent from the progress dialog's onStop.
					case 100:
						if(imgFooter != null){
							imgFooter.setVisibility(View.GONE);
						}
						break;
					case 406:
						if(progressDialog!=null)
							progressDialog.dismiss();
						
						imgFooter.setVisibility(View.GONE);
						if(list.size() == 0){
							listMain.removeFooterView(imgFooter);
						}
						Toast.makeText(baseContext, FriendListItem.this.getString(R.string.no_auth), 200).show();
						break;
					// Sent when the footer is selected; it starts the next page request.
					case 1000:
						loadRemnantItems();
					    break;
					}
		    	}
			}
		};
	}
	
	/**
	 * 列表适配器
	 */
	class FriendListAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;

		private Context ctx;

		public FriendListAdapter(Context c) {
			this.ctx = c;
			mInflater = LayoutInflater.from(this.ctx);
		}

		@Override
		public int getCount() {
			// Counts only data rows; the ListView adds the footer after them.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the bean.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows reuse the holder stored in their tag instead of calling findViewById
			// again.
			if (view == null) {
				view = mInflater.inflate(R.layout.friend_list_item, null);
				holder = new ItemHolder();
				holder.headIcon = ((ImageView) view.findViewById(R.id.img_head));
				holder.titleTxt = ((TextView) view.findViewById(R.id.txt_title));
				holder.timeTxt = ((TextView) view.findViewById(R.id.txt_time));
				view.setTag(holder);
			} else {
				holder = (ItemHolder) view.getTag();
			}
			
			holder.titleTxt.setText(list.get(position).getNickname());
			holder.timeTxt.setText(list.get(position).getTime());
			// Shows the default avatar until LoadThread4 has stored a downloaded bitmap on the
			// bean.
			if(list.get(position).getBitmap()==null){
				holder.headIcon.setImageBitmap(mDefaultIcon);
			} else {
				holder.headIcon.setImageBitmap(list.get(position).getBitmap());
			}	
			return view;
		}
	}
	
	/**
	 * item缓存器
	 *
	 */
	static class ItemHolder {
		// 头像
		ImageView headIcon;
		// 用户名
		TextView titleTxt;
		TextView timeTxt;
	}
	
	/**
	 * 加载头像
	 * 
	 */
	class LoadThread4 extends Thread {
		@Override
		public void run() {
			// Set when any download is attempted, so the adapter is refreshed once after the loop.
			boolean flag = false;
			if(list != null){
				// Starts at the first visible row and continues to the end of the list; rows above
				// that point wait for a later run.
				int first = listMain.getFirstVisiblePosition();
				// list is checked again on each pass because onDestroy can clear it while
				// downloads are running.
				for(int i = first;list != null&&i < list.size();i++){
					FriendListItemB bean = list.get(i);
					if(bean.getBitmap() == null){
						loadBitmap(bean);
						flag = true;
					}
				}
				
				if(flag){
					changeUI();
				}
			}
		}
	}
}
