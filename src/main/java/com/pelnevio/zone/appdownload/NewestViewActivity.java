/*
 * Shows a paged list of the newest downloadable resources fetched from a server, with a footer
 * image for loading more and a tap-through to a detail screen. onCreate builds the list and footer
 * and starts a thread that posts the first page request. The response text is parsed on the UI
 * thread into gameList. Status codes then drive handleMessage, which toggles the hint text and
 * footer, refreshes the adapter and queues icon loading on a shared thread pool. The background
 * requests read the shared state gameList, pageIndex, pageSize and the tracked min/max ids.
 */
package com.pelnevio.zone.appdownload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.pelnevio.zone.activity.BaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.Productsgamebeans;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class NewestViewActivity extends BaseActivity
{
	/**
	 * Accumulates every parsed record across all pages; set to null in onDestroy, which is why
	 * readers here check it for null.
	 */
	private ArrayList<Productsgamebeans> gameList = new ArrayList<Productsgamebeans>();
	private Bitmap startImage;
	private String result = "";
	/**
	 * Shared by all rows: getView reassigns it on each call before filling the row.
	 */
	private ViewHolder holder = null;
	private softwAdaper listAdapter = null;
	private File filedir;
	private String getConUrl = "";
	private MyImageLoader loader;
	private Bitmap mDefaultIcon;
	private ImageView imgFooter;
	private ListView recomment_list_game = null;
	/**
	 * 1-based page number sent with each request; raised by one before each "more" request.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	
/** 资源列表的地址：最新资源 */
protected int resUrl()
   {
	   return R.string.mzNewResUrl;
   }

public void onCreate(Bundle icicle)
   {
       super.onCreate(icicle);
       getWindow().requestFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.game_recomment_item);
       // baseContext, handler, runnable, dealThread, nothingInfoTxt, footerLayout, loadFooter and
       // bImgFooterClick are inherited from BaseActivity; the parent activity is used as the
       // context for the footer and detail intents.
       baseContext = this.getParent();
       // The handler must exist before the request thread started below can report results through
       // message codes.
       createHandle();
       nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
       this.mDefaultIcon = BitmapFactory.decodeResource(this.getResources(),R.drawable.soft_default);
  	   filedir = NewestViewActivity.this.getFilesDir();
  	   getConUrl = getString(resUrl());
       recomment_list_game = (ListView) findViewById(R.id.recomment_main_list);
       footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(R.layout.footer_more_layout, null);
       imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
       loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
       // The "more" image stays hidden until a first page has arrived (case 66 shows it).
       imgFooter.setVisibility(View.GONE);
       // Added as selectable, so a footer tap reaches the item listener with position equal to
       // gameList.size(); the size check there ignores it.
       recomment_list_game.addFooterView(footerLayout, null, true);
      //初始化页脚图片的点击事件
       imgFooter.setOnClickListener(new View.OnClickListener()
       {
       	
       	public void onClick(View v)
       	{
   			// More is requested only when the last page came back full and fewer than 80 items are
   			// held. For example, pageIndex 1, pageSize 10 and 10 items passes, but 7 items falls
   			// to the else branch, which hides the footer.
   			if(gameList.size() >= (pageIndex + 0) * pageSize && gameList.size() < 80)
   			{
   				// Marks later results as coming from a footer tap, so empty or error results do
   				// not show the full-screen hint.
   				bImgFooterClick = true;
   				pageIndex = pageIndex + 1;
   				imgFooter.setVisibility(View.GONE);
   				loadFooter.setVisibility(View.VISIBLE);
   				// Code 1000 starts loadRemnantItems with the already increased pageIndex.
   				sendMsg(1000);
   			}
   			else
   			{
   				bImgFooterClick = true;
   				sendMsg(0);
   			}
       	}
       });
       listAdapter = new softwAdaper(this);
       recomment_list_game.setAdapter(listAdapter);
       recomment_list_game.setOnItemClickListener(new AdapterView.OnItemClickListener()
       {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3)
			{
				if(gameList != null && gameList.size() > position)
				{
					Productsgamebeans appandgame = gameList.get(position);
					Intent intent = new Intent(baseContext,AppandGameItemViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("softId",appandgame.getGameId());
					// Area code passed as a fixed value for every item opened from this list.
					bundle.putString("areaCode","XZZQ01");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
       });
       // The first-page request runs off the UI thread; sending 0 for both max and min id asks for
       // the start of the list.
       runnable = new Runnable()
       {
     		public void run()
     		{
     			NewNetHttpPost contactNet = new NewNetHttpPost();
     			contactNet.addNameValuePair(ConstCls.USERCODE,LoginBusiness.getUserCode());
     			contactNet.addNameValuePair("recommendType","2");
     			contactNet.addNameValuePair("pageIndex",pageIndex + "");
     			contactNet.addNameValuePair("pageSize",pageSize + "");
     			contactNet.addNameValuePair(ConstCls.MAXID,"0");
     			contactNet.addNameValuePair(ConstCls.MINID,"0");
     			contactNet.setUrl(getConUrl);
     			result = contactNet.doRequest(filedir,"/jwyzone/dataFiles/softdown","newestResource.data",true);
     			// Parsing touches gameList and views, so it is posted back to the UI thread.
     			runOnUiThread(new Runnable() {
     				public void run() {
     					parsetString(result);
     				}
     			});
     		}
        };
         dealThread = new Thread(runnable);
         dealThread.start();
   }
	
	private void loadBitmap(Productsgamebeans game)
	{
		// An error marker of "1" means a previous load failed, so that item is skipped instead of
		// retried.
		if(!game.getErr().equals("1"))
		{
			String urlStr = game.getGameUrl();
			try
			{
				Bitmap bitmap = loadBitmap(urlStr);
				game.setGameImage(bitmap);
			}
			catch (IOException e)
			{
				// Marking the failure stops LoadThread from fetching the same URL on every later
				// pass.
				game.setErr("1");
			}
		}
	}
	
	/**
	 * 从网络获得图片数据
	 */
	private Bitmap loadBitmap(String urlString) throws IOException
	{
		// Images come through the MyImageLoader singleton.
		loader = MyImageLoader.getInstance();
		Bitmap mBitmap = loader.loadBitmap(urlString,this);
		return mBitmap;
	}
	
	/**
	 * 用线程加载数据
	 */
	private void loading()
	{
		LoadThread downloadThread = new LoadThread();
		// Runs on the shared THREADPOOL from DownConstantCls instead of a dedicated thread.
		DownConstantCls.THREADPOOL.execute(downloadThread);
	}
	
	/**
	 * 刷新UI
	 */
	private void changeUI()
	{
		// Null after onDestroy, so a late image pass does nothing.
		if(refreshRunnable != null)
		{
			runOnUiThread(refreshRunnable);
		}
	}
	
	/**
	 * 重写创建的Handle方法
	 */
	protected void createHandle()
	{
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				Thread currentThread = Thread.currentThread();
				if(!currentThread.isInterrupted())
				{
					// Codes 33, 44 and 55 show an error hint only for the first page; every code
					// that ends a request then re-checks the footer through 10.
					switch (msg.what)
					{
							//加载图片
							case 1:
							{
								NewestViewActivity.this.loading();
							}
							break;
							//列表为空默认显示信息
							case 0:
							{
								if(!bImgFooterClick)
								{
									if(nothingInfoTxt != null)
									{
										nothingInfoTxt.setText(R.string.no_soft);
										nothingInfoTxt.setVisibility(View.VISIBLE);
									}
								}
								else
								{
									if(nothingInfoTxt != null)
									{
										nothingInfoTxt.setVisibility(View.GONE);
									}
								}
								// Both footer parts are hidden, so no further page can be
								// requested from this state.
								if(imgFooter != null)
								{
									imgFooter.setVisibility(View.GONE);
								}
								if(loadFooter != null)
								{
									loadFooter.setVisibility(View.GONE);
								}
							}
							break;
							//数据异常
							case 33:
							{
								if(!bImgFooterClick)
								{
									if(nothingInfoTxt != null)
									{
										nothingInfoTxt.setText(R.string.dataAnomalies);
										nothingInfoTxt.setVisibility(View.VISIBLE);
									}
								}
								sendMsg(10);
							}
							break;
							//网络异常
							case 44:
							{
								if(!bImgFooterClick)
								{
									if(nothingInfoTxt != null)
									{
										nothingInfoTxt.setText(R.string.netAnomalies);
										nothingInfoTxt.setVisibility(View.VISIBLE);
									}
								}
								sendMsg(10);
							}
							break;
							//链接异常
							case 55:
							{
								if(!bImgFooterClick)
								{
									if(nothingInfoTxt != null)
									{
										nothingInfoTxt.setText(R.string.connectError);
										nothingInfoTxt.setVisibility(View.VISIBLE);
									}
								}
								sendMsg(10);
							}
							break;
							// Code 66 means records were parsed: hide the hint, redraw the list,
							// fetch missing icons, show the "more" image and drop the loading row.
							case 66:
							{
								if(nothingInfoTxt != null)
								{
									nothingInfoTxt.setVisibility(View.GONE);
								}
								changeUI();
								loading();
								if(imgFooter != null)
								{
									imgFooter.setVisibility(View.VISIBLE);
								}
								if(loadFooter != null)
								{
									loadFooter.setVisibility(View.GONE);
								}
								sendMsg(10);
							}
							break;
							//控制页脚的显示和隐藏
							case 10:
							{
								// The footer stays only while the list fills every requested page.
								// For example, pageIndex 2 with 17 items is below 20, so the
								// footer is hidden for good.
								if(gameList != null &&  gameList.size() >= (pageIndex + 0) * pageSize)
								{
								}
								else
								{
									if(recomment_list_game != null && footerLayout != null)
									{
										footerLayout.setVisibility(View.GONE);
									}
								}
							}
							break;
							//加载剩余的Item
							case 1000:
							{
								loadRemnantItems();
							}
							break;
							
					}
				}
			};
		};
	};
	
    /**
     * 加载图片的线程
     * 
     */
    class LoadThread extends Thread
    {
    	public void run()
    	{
    		// Set when any image was attempted, even one that failed, so the list is redrawn once
    		// after the pass.
    		boolean bRefresh = false;
    		if(gameList != null)
    		{
    			// The null check is repeated each pass because onDestroy can clear gameList while
    			// this thread runs.
    			for (int i = 0; gameList != null && i < gameList.size(); i++)
				{
    				Productsgamebeans agHashMap = gameList.get(i);
    				Bitmap bmp = agHashMap.getGameImage();
        			if(bmp == null)
        			{
        				NewestViewActivity.this.loadBitmap(agHashMap);
        				bRefresh = true;
        			}
				}
    			if(bRefresh)
    			{
    				NewestViewActivity.this.changeUI();
    			}
    		}
    	}
    };
    
	/**
	 * 解析字符串
	 * 
	 * @param str
	 */
	private void parsetString(String str)
	{
		// null, empty and "0" all count as no data; "-11" maps to the connection error code,
		// "-22", "-33" and "-1" map to the network error code.
		if (str != null && !str.equals("") && !str.equals("0"))
		{
			if ("-11".equals(str.trim()))
			{
				sendMsg(55);
				return;
			} 
			else if ("-22".equals(str.trim()) 
					|| "-33".equals(str.trim()) || str.equals("-1"))
			{
				sendMsg(44);
				return;
			} 
			else
			{ //检查数据正常
				// Records are separated by "<br>" and fields by "--g85w-wls--"; a record with
				// fewer than 10 fields is dropped and fields past the tenth are ignored.
				String[] appgamebean = str.split("<br>");
				if (appgamebean != null)
				{
					for (int i = 0; i < appgamebean.length; i++)
					{
						String[] property = appgamebean[i].split("--g85w-wls--");
						if (property != null && property.length >= 10)
						{
							Productsgamebeans gamebean = new Productsgamebeans();
							gamebean.setGameUrl(property[0]);
							//保存游戏的ID 用户点击时查看游戏的详细信息时需要ID
							String strGameId = property[1];
							gamebean.setGameId(strGameId);
							//分析游戏的最大和 最小ID
							try
							{
								// Tracks the highest and lowest numeric ids for the next page
								// request. For ids 50 then 40: 50 beats max 0, so max becomes 50
								// and min, still 0, becomes 50; then 40 is below 50, so min
								// becomes 40. Non-numeric ids are left out of the tracking.
								int lsId = Integer.parseInt(strGameId);
								if(lsId > maxLsId)
								{
									maxLsId = lsId;
									if(minLsId == 0)
									{
										minLsId = maxLsId ;
									}
								}
								if(lsId < minLsId)
								{
									minLsId = lsId;
								}
								
							}
							catch (Exception e)
							{
							}
							
							gamebean.setGameName(property[2]);
							gamebean.setGameAuthor(property[3]);
							gamebean.setGameFree(property[4]);
							gamebean.setGameCostType(property[5]);
							gamebean.setGameCostNum(property[6]);
							gamebean.setGameClass(property[7]);
							gamebean.setBelongArea(property[8]);
							gamebean.setReleTime(property[9]);
							if (gameList != null)
							{
								gameList.add(gamebean);
							}
							else
							{
								break;
							}
						}
					}
					// gameList holds earlier pages too, so a later page with no new records still
					// sends 66 rather than 0.
					if (gameList != null && gameList.size() > 0)
					{
						//加载页面予以刷新
						sendMsg(66);
					}
					//网络请求的数据未包含任何数据
					else
					{
						sendMsg(0);
					}
				}
				else
				{
					//取默认提示信息
					sendMsg(0);
				}
			}
		} 
		else
		{
			//取默认提示信息
			sendMsg(0);
		}
	}
	
	/**
	 * 加载页脚按钮点击时 后台加载的数据
	 */
	private void loadRemnantItems()
	{
			// Replaces the inherited runnable with a request for pageIndex that also sends the
			// tracked max and min ids.
			runnable = new Runnable()
			{
				public void run()
				{
					//加载剩余的历史记录
					NewNetHttpPost netPost = new NewNetHttpPost();
					netPost.setUrl(getConUrl);
					netPost.addNameValuePair(ConstCls.USERCODE,LoginBusiness.getUserCode());
					netPost.addNameValuePair("pageIndex", pageIndex+ "");
					netPost.addNameValuePair("pageSize", pageSize + "");
					netPost.addNameValuePair("recommendType","2");
					netPost.addNameValuePair(ConstCls.MAXID, "" + maxLsId);
		   			netPost.addNameValuePair(ConstCls.MINID, "" + minLsId);
					// The response goes through the same parsetString path as the first page, so
					// new records are appended to gameList.
					final String resp = netPost.doRequest(filesDir,"/jwyzone/dataFiles/softdown","newestResource.data",true);
					runOnUiThread(new Runnable() {
						public void run() {
							parsetString(resp);
						}
					});
				}
			};
		dealThread = new Thread(runnable);
		dealThread.start();
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		return true;
	};

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bReturn;
		// 点击返回 按钮 退出当前activity
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			 // A back press that is not a key repeat goes to returnHome from BaseActivity instead
			 // of the default back handling.
			 returnHome();
			 bReturn = true;
		} 
		else
		{
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	};

	
	protected void onDestroy()
	{
		if (handler != null)
		{
			// Drops every pending code this class handles, so no queued message touches views
			// after destruction.
			handler.removeMessages(1);
			handler.removeMessages(0);
			handler.removeMessages(33);
			handler.removeMessages(10);
			handler.removeMessages(44);
			handler.removeMessages(55);
			handler.removeMessages(66);
			handler.removeMessages(1000);
		}
		refreshRunnable = null;
		// Clearing the list makes getCount return 0 and stops LoadThread's loop on its next check.
		gameList = null;
		holder = null;
		imgFooter = null;
		listAdapter = null;
		super.onDestroy();
	};

	private Runnable refreshRunnable = new Runnable()
	{
		public void run()
		{
			// Checked because onDestroy nulls listAdapter while queued refreshes may still run.
			if (recomment_list_game != null && listAdapter != null)
			{
				listAdapter.notifyDataSetChanged();
			}
		}
	};

	class softwAdaper extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public softwAdaper(Context c)
		{
			mInflater = LayoutInflater.from(c);
			NewestViewActivity.this.mDefaultIcon = BitmapFactory.decodeResource(c.getResources(), R.drawable.soft_default);
		}

		public int getCount()
		{
			return gameList == null ? 0 : gameList.size();
		}

		public Object getItem(int position)
		{
			// Returns the position itself; callers that need the record read gameList by position,
			// as the item click listener does.
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View currentView = null;
			// With no records, no view is built and currentView stays null.
			if(gameList != null && gameList.size() > 0)
			{
				Productsgamebeans appandgame = gameList.get(position);
				if (convertView == null)
				{
					currentView = mInflater.inflate(R.layout.appgame_entry,null);
					holder = new ViewHolder();
					holder.itemGamename = (TextView) currentView.findViewById(R.id.gamenametxt);
					holder.itemGameAuthor = (TextView) currentView.findViewById(R.id.gameautotxt);
					holder.itemGameType = (TextView) currentView.findViewById(R.id.gametypetxt);
					holder.itemGameClassImage = (ImageView) currentView.findViewById(R.id.gameclassImage);
					holder.itemGameImage = (ImageView) currentView.findViewById(R.id.gameimage);
					holder.itemTime_num = (TextView) currentView.findViewById(R.id.time_num);
					holder.itematAreaName = (TextView)currentView.findViewById(R.id.atAreaName);
					currentView.setTag(holder);
				}
				else
				{
					currentView = convertView;
					holder = (ViewHolder) currentView.getTag();
				}
				holder.itemGamename.setText(appandgame.getGameName());

					// The release time is written only when present, with the releTime string
					// resource as its prefix.
					if (appandgame.getReleTime() != null && !"".equals(appandgame.getReleTime()))
					{
						holder.itemTime_num.setText(getString(R.string.releTime) + appandgame.getReleTime());
					}

				holder.itemGameAuthor.setText(appandgame.getGameAuthor());
				holder.itematAreaName.setText(appandgame.getBelongArea());
				// "Y" shows the free label; any other value shows cost type and cost amount joined
				// by a space.
				if(appandgame.getGameFree().equals("Y"))
					holder.itemGameType.setText(getString(R.string.free));
				else
					holder.itemGameType.setText(appandgame.getGameCostType()+" "+appandgame.getGameCostNum());
				String gameClass = appandgame.getGameClass();
				// Class "1" to "5" picks the matching star image; anything else, null included,
				// shows star0.
				if ("1".equals(gameClass))
				{
					startImage = BitmapFactory.decodeResource(getResources(),R.drawable.star1);
				} else if ("2".equals(gameClass))
				{
					startImage = BitmapFactory.decodeResource(getResources(),R.drawable.star2);
				} else if ("3".equals(gameClass))
				{
					startImage = BitmapFactory.decodeResource(getResources(),R.drawable.star3);
				} else if ("4".equals(gameClass))
				{
					startImage = BitmapFactory.decodeResource(getResources(),R.drawable.star4);
				} else if ("5".equals(gameClass))
				{
					startImage = BitmapFactory.decodeResource(getResources(),R.drawable.star5);
				} else
				{
					startImage = BitmapFactory.decodeResource(getResources(),R.drawable.star0);
				}
				holder.itemGameClassImage.setImageBitmap(startImage);

					// Rows show the default icon until LoadThread has stored a bitmap and a
					// refresh redraws the list.
					if (appandgame.getGameImage()==null)
					{
						holder.itemGameImage.setImageBitmap(mDefaultIcon);
					}
					else
					{
						holder.itemGameImage.setImageBitmap(appandgame.getGameImage());
					}
				
			}
			return currentView;
		}// end of view
	}// end of adaper

	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder
	{
		TextView itemGamename;
		TextView itemGameAuthor;
		TextView itemGameType;
		ImageView itemGameImage;
		ImageView itemGameClassImage;
		TextView itemTime_num;
		TextView itematAreaName;
	}
}
