/*
 * Shows a paged list of software entries fetched from a server for the area code passed in the
 * launching intent, and opens a detail screen when a row is tapped. Control runs through numbered
 * messages handled by the handler built in createHandle: code 1000 calls fetchData, which posts
 * the request on a worker thread and hands the raw response to parsetString on the UI thread.
 * parsetString appends the parsed rows to beanList and replies with 22, 0, 44 or 55, and each
 * outcome ends with code 10, which decides whether the footer stays. The footer button loads the
 * next page by advancing pageIndex. The adapter reads beanList directly, so the list is only
 * changed on the UI thread before notifyDataSetChanged runs.
 */
package com.pelnevio.privates.dangle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.pelnevio.zone.activity.ViewHolderB;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.PSoftwareBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

/**
 * 当乐主打界面类
 */
public class HosttestDownload extends NewBaseActivity {
	/**
	 * Raw response from the last request; it is written on the worker thread and read in
	 * parsetString after the hop back to the UI thread.
	 */
	private String result = ""; //后台返回的结果集
	private String getConUrl = ""; // 下部推荐所请求的数据URL
	private ListView recomment_list_game = null; //ListView界面
	
	/**
	 * Shared across all rows and only reassigned for levels "0" to "5", so a row with any other
	 * level shows the star bitmap left by the previous row bound.
	 */
	private Bitmap startImage; //星级
	private Bitmap mDefaultIcon; //默认图片
	/**
	 * One-based page number sent with each request; the footer click advances it and refresh
	 * resets it to 1.
	 */
	private int pageIndex = 1;//页码
	private int pageSize = 10; //页容量
	/**
	 * Stays empty only when the intent carries no extras bundle; otherwise it takes whatever
	 * getString returns for the key.
	 */
	private String areaCode = ""; // 来自上个界面传过来的推荐区域
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, so this order matters.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		baseContext = getParent();
		// The handler must exist before the first sendMsg at the end of onCreate.
		createHandle();// 创建消息处理
		setContentView(R.layout.private_list_main);
		
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		nothingInfoTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// bTxtClick is set only by the network-anomaly case (55), so the hint text works
				// as a retry button only after that failure; clearing it first stops repeated taps
				// from starting parallel fetches.
				if (bTxtClick) {// 如果获取失败，则提示点击
					bTxtClick = false; 
					refresh(); //重新下载数据
				}
			}
		});
		
		Intent intent = getIntent(); //得到传递过来的参数
		if (intent != null) {
			Bundle b = intent.getExtras();
			if (b != null) {
				areaCode = b.getString("areaCode");
			}
		}
		mDefaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.soft_default);//初始化默认图片

		filesDir = getFilesDir(); //得到手机缓冲文件默认路径
		getConUrl = getString(R.string.areaRecommentUrl); //请求地址

		recomment_list_game = (ListView) findViewById(R.id.recomment_main_list); //获取ListView控件
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(	R.layout.footer_more_layout, null); //设置ListView的页脚
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more); //获取底部按钮控件
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow); //获取底部进度条控件
		imgFooter.setVisibility(View.GONE); //设置不显示底部按钮
		// The footer is added before setAdapter, which older Android releases require for footer
		// views.
		recomment_list_game.addFooterView(footerLayout, null, true); //将页脚加入到ListView里
		//对底部按钮添加单击事件
		imgFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断当前已下载的个数是否大于当前页数*页容量并且已下载个数小于80，才能点击下载
				if ((beanList.size() >= (pageIndex + 0) * pageSize)	&& (beanList.size() < 80)) { 
					bImgFooterClick = true; //为true忽略显示连接失败的标志
					pageIndex++; //当前页自增
					imgFooter.setVisibility(View.GONE); //底部按钮设置为不显示
					loadFooter.setVisibility(View.VISIBLE); //底部进度条设置为显示
					sendMsg(1000); //发送获取数据消息
				} else {
					// Setting the flag makes message 0 hide the hint instead of showing the "no
					// software" text that is meant for an empty first load.
					bImgFooterClick = true;
					sendMsg(0); //设置为已下载全部数据的提示
				}
			}
		});

		baseAdapter = new SoftwAdaper(this);//设置Adapter
		recomment_list_game.setAdapter(baseAdapter);//设置Listview适配器
		//设置ListView单击事件
		recomment_list_game.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position,  long id) {
				// The footer row's position equals beanList.size(), so this guard ignores taps on
				// the footer.
				if (beanList != null && beanList.size() > position) {
					PSoftwareBean appandgame = (PSoftwareBean) beanList.get(position);//获取当前点击的对象
					Intent intent = new Intent(HosttestDownload.this,
							DetailViewActivity.class); //启动详细信息界面
					Bundle b = new Bundle();//设置参数容器
					b.putString("softId", appandgame.getSoftwareId()); //设置软件ID作为参数
					// The detail screen always gets this fixed area code, not the one this screen
					// received.
					b.putString("areaCode", "XZZQ02"); //设置区域代码
					intent.putExtras(b); //把容器设置到Intent
					startActivity(intent); //启动界面
				}
			}
		});

		// Any rows already in the list are cleared so that the first page starts from an empty
		// list.
		if (beanList != null)
			beanList.clear(); 
		sendMsg(1000);//开始获取数据

	}

	//发送请求取数
	private void fetchData() {
		// The runnable is built once and reused; it reads areaCode and pageIndex when it runs, so
		// each new thread requests the current page.
		if (runnable == null) {
			runnable = new Runnable() {
				@Override
				public void run() {
					NewNetHttpPost contactNet = new NewNetHttpPost(); //创建网络通讯类
					contactNet.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode()); 
					contactNet.addNameValuePair("areaCode", areaCode);
					contactNet.addNameValuePair("pageIndex", pageIndex + "");
					contactNet.addNameValuePair("pageSize", pageSize + "");
					contactNet.addNameValuePair("recommendType", "3");
					contactNet.addNameValuePair(ConstCls.MAXID, "0");
					contactNet.addNameValuePair(ConstCls.MINID, "0");

					contactNet.setUrl(getConUrl);
					
					result = contactNet.doRequest(
							filesDir, "/jwyzone/dataFiles/softdown",
							"dangleHosttest.data", true);
					// Parsing moves back to the UI thread because it changes beanList, which the
					// adapter reads while drawing.
					runOnUiThread(new Runnable() {
						public void run() {
							parsetString(result);
						}
					});
				}
			};
		}
		new Thread(runnable).start();
	}
	
	/**
	 * 创建ViewOption菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater(); //创建Menu填充对象
		mi.inflate(R.menu.refresh_menu, menu); 
		super.onCreateOptionsMenu(menu); 
		return true;
	}
	
	/**
	 * 在UI线程刷新列表
	 */
	private void changeUI() {
		// Posting rui keeps notifyDataSetChanged on the UI thread even when changeUI is called
		// from elsewhere.
		if (rui != null)
			runOnUiThread(rui);
	}

	
	/**
	 * 刷新列表的任务
	 */
	private Runnable rui = new Runnable() {
		@Override
		public void run() {
			if (baseAdapter != null) {
				if (recomment_list_game != null) {
					baseAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	/**
	 * ViewOption菜单单击事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int ids = item.getItemId();
		switch (ids) {
		case R.id.menu_refresh: //当点击的是R.id.menu_refresh时
			refresh(); //重新下载数据
			break;
		}
		return true;
	}
	
	/**
	 * 重新下载数据
	 */
	private void refresh() {
		// Clears the rows and resets paging and the tracked ID range so that the next response is
		// treated as a first page.
		if (beanList != null) { //数据集合不等于空
			beanList.clear(); //清空以下数据
		}
		changeUI();
		maxLsId = 0;
		minLsId = 0;
		pageIndex = 1;
		pageSize = 10;
		nothingInfoTxt.setText(R.string.please_loading); //设置提示
		nothingInfoTxt.setVisibility(View.VISIBLE); //提示显示
		footerLayout.setVisibility(View.VISIBLE); //页脚显示
		// Fetches directly rather than through message 1000.
		fetchData(); //重新下载数据
	}
	
	/**
	 * 为本界面创建消息机制
	 */
	@Override
	protected void createHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				// Skips all handling when the thread that handles the message has been
				// interrupted.
				if (Thread.currentThread().isInterrupted()) { //判断当前线程是否中断，如果中断返回
					return;
				}
				// Codes: 1000 fetch, 22 rows added, 0 nothing or everything loaded, 44 connection
				// error, 55 network anomaly, 1 header load, 10 footer decision.
				switch (msg.what) {
				case 0:
					if (footerLayout != null) //判断页脚不等于空
						footerLayout.setVisibility(View.GONE); //设置页脚不显示
					//当前所有数据已经下载完成
					if (nothingInfoTxt != null && !bImgFooterClick) { //如果显示提示不等于空并且ImageFooter按钮没有按下 
						nothingInfoTxt.setVisibility(View.VISIBLE); //显示提示
						nothingInfoTxt.setText(R.string.no_soft);  //设置提示内容
						break; //跳出
					}
					if (nothingInfoTxt != null && beanList != null //提示不为空并且数据集合不为空
							&& beanList.size() >= 0) {
						nothingInfoTxt.setVisibility(View.GONE); //设置提示为不显示
					}
					break;
				case 1:
					loadingHead(); //为界面加载头部信息
					break;
				case 22: //成功的情况下
					if (nothingInfoTxt != null) { //判断提示不为空
						nothingInfoTxt.setVisibility(View.GONE); //设置提示为不显示
					}
					
					changeUI(); //刷新列表
					// After success the footer button is shown again in case more pages exist;
					// message 10 then hides the whole footer if the last page came back short.
					sendMsg(1); //发送信息为界面加载头部信息
					// 显示底部按钮（估计有下一页数据）
					if (imgFooter != null) { //判断imgFooter按钮不等于空
						imgFooter.setVisibility(View.VISIBLE); //设置底部按钮为显示
					}
					if (loadFooter != null) { //判断底部进度条不为空
						loadFooter.setVisibility(View.GONE); //设置底部进度条为不显示
					}
					sendMsg(10);
					break;
				case 44:
					if (!bImgFooterClick && nothingInfoTxt != null) { //判断ImageFooter未按下并且提示文本不为空
						nothingInfoTxt.setText(R.string.connectError); //显示连接失败的提示
						nothingInfoTxt.setVisibility(View.VISIBLE);
					}
					sendMsg(10);
					break;
				case 55:
					// The error text appears only for a fresh load; after a footer click the rows
					// already shown are kept without a message.
					if (!bImgFooterClick && nothingInfoTxt != null) { // 如果不是点击Footer加载（说明是重头加载，需显示提示文本）
						nothingInfoTxt.setText(R.string.netAnomaliesA);
						nothingInfoTxt.setVisibility(View.VISIBLE);
						bTxtClick = true; //加载失败标志
					}
					sendMsg(10);
					break;
				case 10: //显示或不显示底部按钮
					// With pageIndex 2 and pageSize 10, a list of 20 rows keeps the footer; 17
					// rows hides it because the last page was short.
					if (beanList != null
							&& beanList.size() >= (pageIndex + 0) * pageSize) { //因为有可能还有下页数据
						break;
					}
					if (recomment_list_game == null || footerLayout == null)
						break;
					footerLayout.setVisibility(View.GONE);
					break;
				case 1000:
					fetchData();  //开始取数据
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * 解析传过来的字符串（就是取服务器上来的数据）
	 * 
	 * @param response
	 */
	private void parsetString(String response) {
		// A null result, "0" or an empty response counts as "no data" and leads to message 0.
		if (result == null || result.equals("0") || "".equals(response)) {
			sendMsg(0);
			return;
		}
		// "-11" maps to a connection error (44); "-22", "-33" and "-1" map to a network anomaly
		// (55).
		if ("-11".equals(result.trim())) { //判断返回是否有错误
			sendMsg(44); //显示连接失败
			return;
		}
		if ("-22".equals(result.trim()) || "-33".equals(result.trim())) { //-22、-33错误都显示网络异常
			sendMsg(55); //显示网络异常
			return;
		}
		// -1也显示网络异常
		if (result.equals("-1")) { 
			sendMsg(55);
			return;
		}
		
		// Rows are separated by "<br>" and fields by a fixed separator string; a row with fewer
		// than 8 fields is skipped. Fields 0 to 7 are: icon URL, ID, name, author, free flag, cost
		// type, cost amount and star level.
		String[] appgamebean = response.split("<br>"); //解析数据集合
		if (appgamebean != null) {
			for (int i = 0; i < appgamebean.length; i++) { //解析每一行数据
				String[] property = appgamebean[i].split("--g85w-wls--");
				if (property == null || property.length < 8) {
					continue;
				}
				PSoftwareBean gamebean = new PSoftwareBean();
				gamebean.setHeadImgUrl(property[0]);//软件图片在服务器上地址
				String nId = property[1];
				gamebean.setSoftwareId(nId);//软件ID 
				//取得得最大、最小软件ID
				try {
					// Tracks the numeric ID range; non-numeric IDs are skipped by the empty catch.
					// Example with IDs 30, 12 and 45 from a reset state: 30 sets max and min to
					// 30, 12 lowers min to 12, and 45 raises max to 45.
					int iId = Integer.parseInt(nId);
					if (iId > maxLsId) {
						maxLsId = iId;
						if (minLsId == 0)
							minLsId = maxLsId;
					}
					if (iId < minLsId) {
						minLsId = iId;
					}
				} catch (Exception e) {
				}
				gamebean.setSoftwareName(property[2]);//软件名字
				gamebean.setAuthor(property[3]);//软件作者
				gamebean.setTypeFree(property[4]);//是否免费
				gamebean.setGameCostType(property[5]);//收费类型
				gamebean.setGameCostNum(property[6]);//收费金额
				gamebean.setSoftwarelevel(property[7]);//星级
				//如果软件集合不等于空
				if (beanList != null)
					beanList.add(gamebean);//把当前解析的对象装进去
				else
					break;
			}
			// The check covers the whole list, earlier pages included, so a later page with no
			// valid rows still reports success while earlier rows exist.
			if (beanList != null && beanList.size() > 0) { 
				sendMsg(22);
			} else {
				sendMsg(0);
			}

		} else {
			sendMsg(0);
		}

	}
	
	
	/*
	 * 控制ListView加载
	 */
	class SoftwAdaper extends BaseAdapter {
		/**
		 * The inflater comes from the context given to the constructor; the constructor also
		 * replaces the default icon decoded in onCreate.
		 */
		private LayoutInflater mInflater; //获取LayoutInflater对象

		public SoftwAdaper(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			//初始化默认图片
            mDefaultIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.soft_default);
		}

		@Override
		public int getCount() {
			// The row count comes straight from beanList, so the list must only change on the UI
			// thread before notifyDataSetChanged.
			return beanList.size(); //返回数据集合的长度
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (beanList != null && beanList.size() > 0) {
				PSoftwareBean appandgame = (PSoftwareBean) beanList.get(position); //取得当前记录对象
				// Recycled rows reuse the ViewHolderB stored in their tag, so lookups by ID happen
				// only when a row is first inflated.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.private_list_item, //构造单条记录的显示内容
							null);
					holder = new ViewHolderB();
					holder.softNameTxt = (TextView) convertView.findViewById(R.id.gamenametxt);
					holder.developerTxt = (TextView) convertView.findViewById(R.id.gameautotxt);
					holder.hintTxt = (TextView) convertView.findViewById(R.id.gametypetxt);
					holder.starImg = (ImageView) convertView
							.findViewById(R.id.gameclassImage);
					holder.headIcon = (ImageView) convertView
							.findViewById(R.id.gameimage);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolderB) convertView.getTag();
				}
				holder.softNameTxt.setText(appandgame.getSoftwareName()); //把软件名赋给控件
				holder.developerTxt.setText(appandgame.getAuthor()); //把软件的作者赋到显示控件
				// Only the value "Y" counts as free; any other value shows the cost type followed
				// by the amount.
				if (appandgame.getTypeFree().equals("Y")) { //判断是否是免费软件，如果是显示免费，否则用收费类型和金额描述
					holder.hintTxt.setText(getString(R.string.free));
				} else {
					holder.hintTxt.setText(appandgame.getGameCostType()	+ appandgame.getGameCostNum());
				}

				String gameClass = appandgame.getSoftwarelevel(); //软件星级
				if (gameClass.equals("1")) { //设置相应的星级
					startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star1);
				}
				if (gameClass.equals("2")) {
					startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star2);
				}
				if (gameClass.equals("3")) {
					startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star3);
				}
				if (gameClass.equals("4")) {
					startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star4);
				}
				if (gameClass.equals("5")) {
					startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star5);
				}
				if (gameClass.equals("0")) {
					startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star0);
				}
				holder.starImg.setImageBitmap(startImage);
				// Entries with no downloaded bitmap fall back to the default icon.
				if (appandgame.getBitmap() == null)//如果软件图标没有获取到
					holder.headIcon.setImageBitmap(mDefaultIcon); //加载默认图标
				else
					holder.headIcon.setImageBitmap(appandgame.getBitmap());//否则加载从服务器上取下来的图片

				return convertView;
			}
			return null;
		}

	}
	
	
	
	
	/**
	 * 回收该类一些变量、集合、控件等
	 */
	@Override
	protected void onDestroy() {
		// Pending result and footer messages are removed so that they do not run after the screen
		// is torn down.
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(0);
			handler.removeMessages(22);
			handler.removeMessages(44);
			handler.removeMessages(55);
			handler.removeMessages(10);
		}
		// Nulling beanList makes a late parsetString stop adding rows, and refresh skips clearing
		// the list.
		beanList = null;
		holder = null;
		imgFooter = null;
		baseAdapter = null;
		mDefaultIcon = null;
		super.onDestroy();
	}

}
