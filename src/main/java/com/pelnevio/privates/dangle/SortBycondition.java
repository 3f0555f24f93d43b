/*
 * Shows a paged list of software for one area, fetched from a server and re-sortable with two
 * header buttons. onCreate reads the area, classify and soft-type extras, builds the list with a
 * footer more-button, and sends code 1000, which the handler maps to loadRemnantItems: it posts
 * the query on a worker thread and appends the parsed rows. The sort buttons instead run
 * FetchSort, whose result replaces the list. Both paths end in parsetString, which sends handler
 * codes 22, 0, 44 or 55 to refresh the adapter, the empty-list hint and the footer. pageIndex,
 * sortType and the inherited beanList are shared by the click handlers, the worker thread and the
 * adapter.
 */
package com.pelnevio.privates.dangle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.pelnevio.zone.datamodel.PSoftwareBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;

/**
 * 按条件分类排序显示界面
 */
public class SortBycondition extends NewBaseActivity
{
	
	private ListView gamelist = null;//列表控件
	private TextView tv;
	private ImageView imgView;//返回页面按钮
	/**
	 * The most recent FetchSort started by a sort button; onDestroy cancels it.
	 */
	private FetchSort sync = null;// 
	private ViewHolder holder = null;
	private String byTime = "byTime";
	private String byWay = "byWay";
	private String getGameUrl;//访问服务器地址
	/**
	 * Holds byTime after the by-way button (or the first load) and byWay after the by-time button;
	 * each button ignores clicks while tag holds the marker it stores itself, so repeated taps on
	 * the active button do not refetch.
	 */
	private String tag = "";
	/**
	 * Raw server response; parsetString reads the status codes from this field, so it is assigned
	 * before every parse.
	 */
	private String result;//服务器返回值
	private Bitmap startImage;//每个游戏软件显示的星星图片  根据软件等级显示不同的图片  一到五星
	private Bitmap mDefaultIcon;// 默认的图标 
	private File filedir = null;//用来存储临时文件的路径（本地缓存）
	private String softType = "";
	private ImageView bywaybtn;//按方式排序
	private ImageView bytimebtn;//按时间排序
	/**
	 * Sent as sortCode: "2" for the by-way button and the first load, "1" for the by-time button.
	 */
	private String sortType = "2";
	private String typeName ="";//大类名称
	private boolean flag = false;
	private String areaCode = "";
	private TextView searchMean;//分类搜索意义（）
	private String classifyCode = "";
	/**
	 * 1-based and raised only by footer clicks; with pageSize 10 the server is asked for page 1
	 * (rows 1–10), then page 2 (rows 11–20), and so on.
	 */
	private int pageIndex = 1;//当前页
	private int pageSize = 10;//每页显示的数量
	//通知列表刷新
	private Runnable rui = new Runnable()
	{
		@Override
		public void run()
		{
			// Skips the refresh once onDestroy has nulled baseAdapter.
			if (baseAdapter != null && gamelist != null)
			{
				baseAdapter.notifyDataSetChanged();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//使用自定义标题栏
		createHandle();
		baseContext = this;
		setContentView(R.layout.gameandapp_main_list_item);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, 
				R.layout.title_private_layout);//设置自定义标题栏
		
		//初始化控件
		tv = (TextView)findViewById(R.id.priavte_name_txt);
		imgView = (ImageView)findViewById(R.id.dophoto);
		imgView.setImageResource(R.drawable.ico_title_return);
		nothingInfoTxt = (TextView)findViewById(R.id.txt_hint);
		//接收参数
		Intent intent = getIntent();
		if (intent != null) 
		{
			Bundle bundler = intent.getExtras();
			if (bundler != null) 
			{
				classifyCode = bundler.getString("classifyCode");
				softType = bundler.getString("softType");
				typeName = bundler.getString("typeName");
				areaCode = bundler.getString("areaCode");
			}
		}
		searchMean = (TextView)findViewById(R.id.searchbymean);
		if (typeName != null) 
		{
			searchMean.setText(">>"+typeName);
		}
		// Codes other than these three leave the title text from the layout unchanged.
		if (areaCode.equals("XZZQ02")) 
		{
			tv.setText(getString(R.string.dlArea));
		}else if (areaCode.equals("XZZQ03"))
		{
			tv.setText(getString(R.string.catAreatitle));
		}else if (areaCode.equals("XZZQ04"))
		{
			tv.setText(getString(R.string.yiyouAreatitle));
		}
		//返回按钮处理
		imgView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		//大的默认软件图标
		mDefaultIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.soft_default);
		//把接收到的集合数据清空
		if (beanList != null) 
		{
			beanList.clear();
		}
		getGameUrl = getString(R.string.areasoftListUrl);//获取地址
		filedir =getFilesDir();//本地缓存目录
		//列表控件
		gamelist = (ListView) findViewById(R.id.game_list_main);
		
		//页脚布局处理
		footerLayout = (LinearLayout)LayoutInflater.from(baseContext)
		.inflate(R.layout.footer_more_layout,null);
		imgFooter = (ImageView)footerLayout.
								findViewById(R.id.click_more);
		loadFooter = (TableRow)footerLayout.findViewById(R.id.tbrow);
		imgFooter.setVisibility(View.GONE);
		// The footer is added before setAdapter, which older ListView versions require; its
		// more-button stays hidden until a page arrives (handler case 22).
		gamelist.addFooterView(footerLayout,null,true);//添加页脚
		//页脚事件处理
		imgFooter.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A full last page means more may exist: with pageIndex 1, pageSize 10 and 10
				// rows, 10 >= 10 and 10 < 80, so page 2 is requested. Loading stops at 80 rows,
				// after which code 0 hides the footer.
				if (beanList.size()>=(pageIndex+0)*pageSize&&
						beanList.size()<80) 
				{
					bImgFooterClick = true;
					pageIndex++;
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
					sendMsg(1000);
				}else 
				{
					bImgFooterClick = true;
					sendMsg(0);	
				}
			}
		});
		//列表适配器
		baseAdapter = new SoftwAdaper(this);
		gamelist.setAdapter(baseAdapter);
		gamelist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
		
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) 
			{
				// The footer row's position equals beanList.size(), so this check ignores taps on
				// it.
				if(beanList != null && position < beanList.size()) 
				{
						//跳转到软件详细界面
						PSoftwareBean gamebean = (PSoftwareBean) beanList.get(position);
						Intent viewIntent = new Intent(SortBycondition.this,DetailViewActivity.class);
						Bundle budle = new Bundle();
						budle.putString("softId", gamebean.getSoftwareId());
						budle.putString("areaCode", areaCode);
						viewIntent.putExtras(budle);
						startActivity(viewIntent);
				}
			}
		});
		bywaybtn = (ImageView)findViewById(R.id.game_btn_byway);
		//按方式排序
		bywaybtn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if (flag) 
				{
					tag = "";
					flag = false;
				}
				//只有点击另外一个是触发这个事件
				if(!tag.equals(byTime))
				{
					sortType = "2";
					maxLsId = 0;
					minLsId = 0;
					pageIndex = 1;
    				bywaybtn.setBackgroundResource(R.drawable.tab_2);
    				bytimebtn.setBackgroundResource(R.drawable.tab_4);
    				if (nothingInfoTxt != null) 
    				{
						nothingInfoTxt.setText(R.string.please_loading);
						nothingInfoTxt.setVisibility(View.VISIBLE);
					}
	    			sync = new FetchSort();
	    			sync.execute("");
	    			tag = byTime;
				}
			}
		});
		bytimebtn = (ImageView)findViewById(R.id.game_btn_bytime);
		//按时间排序
		bytimebtn.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if (flag) 
				{
					tag = "";
					flag = false;
				}
				//保证只有另外一个按钮点击时才会触发下面的点击事件否则忽略
				if(!tag.equals(byWay))
				{
					pageIndex = 1;
    				bywaybtn.setBackgroundResource(R.drawable.tab_4);
    				bytimebtn.setBackgroundResource(R.drawable.tab_2);
					sortType = "1";
					maxLsId = 0;
					minLsId = 0;
					if (nothingInfoTxt != null) 
					{
						nothingInfoTxt.setText(R.string.please_loading);
						nothingInfoTxt.setVisibility(View.VISIBLE);
					}
					sync = new FetchSort();//连接服务器同步
					sync.execute("");//这里用到异步加载
					tag = byWay;
				}
			}
		});
		//加载数据源
		if (null != beanList)
		{
			beanList.clear();//把集合数据清空
		}
		// The first page is appended to the list cleared just above; tag = byTime marks the by-way
		// button as active, so tapping it now does nothing.
		sendMsg(1000);//加载第一页数据
		tag = byTime;//首次加载默认按方式排序
		bywaybtn.setBackgroundResource(R.drawable.tab_2);
		bytimebtn.setBackgroundResource(R.drawable.tab_4);
	}
	
	/**
	 * 加载剩余的项
	 */
	private void loadRemnantItems() 
	{
		// Built once and reused for every page; it reads pageIndex, sortType and the other fields
		// when it runs, so each start picks up their current values.
		if (null == runnable) 
		{
			runnable = new Runnable() 
			{
				@Override
				public void run() 
				{
					NewNetHttpPost contactNet = new NewNetHttpPost();
					contactNet.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
					contactNet.addNameValuePair("areaCode", areaCode);
					// classifyCode is sent only when non-empty.
					if (classifyCode != null && !"".equals(classifyCode)) 
					{
						contactNet.addNameValuePair("classifyCode", classifyCode);
					}
					contactNet.addNameValuePair("softType", softType);
					contactNet.addNameValuePair("sortCode", sortType);
					contactNet.addNameValuePair("pageIndex", pageIndex+"");
					contactNet.addNameValuePair("pageSize", pageSize+"");
					contactNet.addNameValuePair(ConstCls.MAXID, "0");
					contactNet.addNameValuePair(ConstCls.MINID, "0");
					contactNet.setUrl(getGameUrl);
					final String res = contactNet.doRequest(filedir, "/jwyzone/dataFiles/softdown", 
							"dangleSort.data", true);
					// Parsing moves to the UI thread because parsetString changes beanList and
					// drives view updates; result is set first since parsetString checks it.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							result = res;
							parsetString(res);
						}
					});
				}
			};
		}
		new Thread(runnable).start();
	}
	
	/**
	 * 解析服务其返回的字符串
	 * 记录之间以"<br>"分隔，字段之间以"--g85w-wls--"分隔
	 */
	private void parsetString(String strTmp)
	{
		// "0", a null result or an empty body yields code 0; "-11" yields 55; "-22", "-33" or "-1"
		// yields 44; anything else is parsed as rows.
		if (result != null && !result.equals("0") && !"".equals(strTmp)) 
		{
			if ("-11".equals(result.trim()))//发生异常
			{
				sendMsg(55);
			}else if ("-22".equals(result.trim())||"-33".equals(result.trim())||
					result.equals("-1"))//连接服务器失败
			{
				sendMsg(44);
			}else 
			{
				// Field order per record: icon URL, id, name, author, free flag, cost type, cost
				// number, level; records with fewer than 8 fields are skipped.
				String[] appgamebean = strTmp.split("<br>");
				int iId;
				if (appgamebean != null) 
				{
					for (int i = 0; i < appgamebean.length; i++) 
					{
						String[] property = appgamebean[i].split("--g85w-wls--");
						if (property != null && property.length >= 8) 
						{
							PSoftwareBean gamebean = new PSoftwareBean();
							gamebean.setHeadImgUrl(property[0]);
							String nId = property[1];
							gamebean.setSoftwareId(nId);
							try 
							{
								// Tracks the id range seen: ids 5, 3, 9 give max 5 and min 5 (min
								// seeded from the first max), then min 3, then max 9. Non-numeric
								// ids are skipped by the catch.
								iId = Integer.parseInt(nId);
								if(iId > maxLsId)
								{
									maxLsId = iId;
									if (minLsId==0) 
									{
										minLsId = maxLsId;
									}
								}
								if(iId < minLsId)
								{
									minLsId = iId;
								}
							} catch (Exception e) {}
							gamebean.setSoftwareName(property[2]);
							gamebean.setAuthor(property[3]);
							gamebean.setTypeFree(property[4]);
							gamebean.setGameCostType(property[5]);
							gamebean.setGameCostNum(property[6]);
							gamebean.setSoftwarelevel(property[7]);
							// beanList is null after onDestroy, so parsing stops there.
							if (null == beanList)
							{
								break;
							}
							beanList.add(gamebean);
						}
					}
					// The size includes earlier pages, so an appended page with no rows still
					// yields code 22 once anything is listed.
					if (beanList != null && beanList.size() > 0) 
					{
						sendMsg(22);
					} else 
					{
						sendMsg(0);
					}
				} else 
				{
					sendMsg(0);	
				}
			}
		} else 
		{
			sendMsg(0);
		}				
	}
	
	@Override
	protected void createHandle()
	{
		handler = new Handler() 
		{// 接收各种消息并进行处理
	
			@Override
			public void handleMessage(Message msg)// 接收消息
			{
				if (!Thread.currentThread().isInterrupted()) 
				{
					switch (msg.what) 
					{
						case 1:// 加载数据源
							loadingHead();
							break;
						// A page was added: hide the hint, refresh the adapter, show the
						// more-button instead of the loading row, then let case 10 decide whether
						// the footer stays.
						case 22:// 新增数据项后通知界面改变
							if (nothingInfoTxt != null) 
							{
								nothingInfoTxt.setVisibility(View.GONE);
							}
							changeUI();
							sendMsg(1);
							if(footerLayout != null) 
							{
								footerLayout.setVisibility(View.VISIBLE);
							}
							if (imgFooter != null) 
							{
								imgFooter.setVisibility(View.VISIBLE);
							}
							if (loadFooter != null) 
							{
								loadFooter.setVisibility(View.GONE);
							}
							sendMsg(10);
							break;
	
						// Shows the no-software text only when no footer click has happened; after
						// a footer click the hint is hidden instead.
						case 0:// 加载数据源完成
							if(!bImgFooterClick && null != nothingInfoTxt) 
							{
								nothingInfoTxt.setVisibility(View.VISIBLE);
								nothingInfoTxt.setText(R.string.no_soft);
							}else
							{
								nothingInfoTxt.setVisibility(View.GONE);
							}
							if(imgFooter != null) 
							{
								imgFooter.setVisibility(View.GONE);
							}
							if (loadFooter != null) 
							{
								loadFooter.setVisibility(View.GONE);
							}
							break;
							
						case 10:
							// Hides the footer when the last page came back short: pageIndex 2,
							// pageSize 10 and 15 rows give 15 < 20.
							if ((beanList == null || (beanList != null && beanList.size() < ((pageIndex + 0) * pageSize))) 
									&& 
									(gamelist != null && footerLayout != null)) 
							{
								footerLayout.setVisibility(View.GONE);//设置页脚显示为空白
							}
							break;
										
						// Error texts appear only for loads not started from the footer, so a
						// failed next page keeps the rows already shown.
						case 55:// 不能连接服务端
							if (!bImgFooterClick && null != nothingInfoTxt)
							{
								nothingInfoTxt.setText(R.string.netAnomalies);
								nothingInfoTxt.setVisibility(View.VISIBLE);
							}
							sendMsg(10);
							break;
	
						case 44:// 网络错误
							if (!bImgFooterClick && null != nothingInfoTxt)
							{
								nothingInfoTxt.setText(R.string.connectError);
								nothingInfoTxt.setVisibility(View.VISIBLE);
							}
							sendMsg(10);
							break;

						case 1000:
							loadRemnantItems();
							break;
	
						default:
							break;
					}
				}
			}
	
		};
	}
	private void changeUI()
	{
		if (null != rui) 
		{
			runOnUiThread(rui);
		}
	}
	@Override
	protected void onDestroy()
	{
		// Drops pending messages of these codes so they do not act on views after teardown, then
		// cancels the running fetch.
		if ( handler != null) 
		{
			handler.removeMessages(1);
			handler.removeMessages(0);
			handler.removeMessages(22);
			handler.removeMessages(44);
			handler.removeMessages(55);
			handler.removeMessages(10);
		}
		if (null != sync) 
		{
			sync.cancel(true);
		}
		sync = null;
		if (beanList != null) 
		{
			beanList.clear();
		}
		beanList = null;
		holder = null;
		baseAdapter = null;
		startImage = null;
		mDefaultIcon = null;
		super.onDestroy();
	}
	
//=============================连接服务器类并进行解析-----------异步加载=================
	private class FetchSort extends AsyncTask<String, Integer, String> 
	{
		@Override
		protected void onPreExecute()
		{
		}
		@Override
		protected String doInBackground(String... params) 
		{
			// 执行后台耗时的方法，运行在后台线程中
			NewNetHttpPost contactNet = new NewNetHttpPost();
			contactNet.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
			contactNet.addNameValuePair("areaCode", areaCode);
			// Unlike loadRemnantItems, classifyCode is sent even when empty.
			contactNet.addNameValuePair("classifyCode", classifyCode);
			contactNet.addNameValuePair("softType", softType);
			contactNet.addNameValuePair("sortCode", sortType);
			contactNet.addNameValuePair("pageIndex", pageIndex+"");
			contactNet.addNameValuePair("pageSize", pageSize+"");
			contactNet.addNameValuePair(ConstCls.MAXID, "0");
			contactNet.addNameValuePair(ConstCls.MINID, "0");
			contactNet.setUrl(getGameUrl);
			return contactNet.doRequest(filedir, "/jwyzone/dataFiles/softdown", 
					"dangleSort.data", true);
		}
	
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
		}
	
		@Override
		protected void onPostExecute(String result)
		{
			// The list is cleared before parsing, so a sort change replaces the rows instead of
			// appending to them.
			SortBycondition.this.result = result;
			try 
			{
				if (null != beanList)
				{
					beanList.clear();
				}
				parsetString(result);
			} catch (Exception e) 
			{
				Log.w("SmsBackupViewActivity", "fetch infomation error!");
			}
		}
		@Override
		protected void onCancelled() 
		{
			if(null != progressDialog)
			{
				progressDialog.dismiss();
			}
		}
	}
	
	class SoftwAdaper extends BaseAdapter 
	{
		private LayoutInflater mInflater; //视图容器

		public SoftwAdaper(Context c) 
		{
			mInflater = LayoutInflater.from(c);  //创建视图容器并设置上下文
			mDefaultIcon = BitmapFactory.decodeResource(
					c.getResources(),R.drawable.soft_default);
		}

		@Override
		public int getCount() 
		{
			// Counts rows from the activity's beanList, shared with both loading paths.
			return beanList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			// Returns the position, not the bean; the item click handler reads beanList directly.
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{	
			if (null == beanList  || beanList.size() <= 0) 
			{
				return null;
			}
			PSoftwareBean appandgame = (PSoftwareBean) beanList.get(position);
			// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) //使用自定义的list_items作为布局
			{
				convertView = mInflater.inflate(R.layout.private_list_item, null);
				holder = new ViewHolder();
				holder.itemGamename = (TextView)convertView.findViewById(R.id.gamenametxt);
				holder.itemGameAuthor = (TextView)convertView.findViewById(R.id.gameautotxt);
				holder.itemGameType = (TextView)convertView.findViewById(R.id.gametypetxt);
				holder.itemGameClass = (ImageView)convertView.findViewById(R.id.gameclassImage);
				holder.itemGameImage = (ImageView)convertView.findViewById(R.id.gameimage);
				convertView.setTag(holder);//绑定ViewHolder对象
			} else 
			{
				holder = (ViewHolder)convertView.getTag();//取出ViewHolder对象				
			}
			holder.itemGamename.setText(appandgame.getSoftwareName());
			holder.itemGameAuthor.setText(appandgame.getAuthor());
			// "Y" marks a free item; otherwise the cost type and cost number are joined, e.g. type
			// "G" and number "50" show "G50".
			if ("Y".equals(appandgame.getTypeFree())) 
			{
				holder.itemGameType.setText(getString(R.string.free));
			} else 
			{
				holder.itemGameType.setText(String.valueOf(appandgame.getGameCostType())
						+appandgame.getGameCostNum());
			}
			String gameClass = appandgame.getSoftwarelevel();
			//根据软件等级设置星级图片
			if(gameClass.equals("1"))
			{
				startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star1);
			}
			if(gameClass.equals("2"))
			{
				startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star2);
			}
			if(gameClass.equals("3"))
			{
				startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star3);
			}
			if(gameClass.equals("4"))
			{
				startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star4);
			}
			if(gameClass.equals("5"))
			{
				startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star5);
			}
			if(gameClass.equals("0"))
			{
				startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star0);
			}
			holder.itemGameClass.setImageBitmap(startImage);
			// Items whose bitmap is not set show the default icon.
			if (null == appandgame.getBitmap())
			{
				holder.itemGameImage.setImageBitmap(mDefaultIcon);
			} else 
			{
				holder.itemGameImage.setImageBitmap(appandgame.getBitmap());
			}
			return convertView;
		}
	}
	/**
	 * Caches a row's child views, stored in the row's tag by getView.
	 */
	static class ViewHolder 
	{
		TextView itemGamename;
		TextView itemGameAuthor;
		TextView itemGameType;
		ImageView itemGameClass;// 评分
		ImageView itemGameImage;// 游戏图标
	}	
}
