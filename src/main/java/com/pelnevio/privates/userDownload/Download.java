/*
 * Lists the current user's finished downloads read from the local download table, and opens a
 * detail screen for the row that is tapped. Each onResume empties the shared bean list and refills
 * it from a cursor in getAll, then posts message 66 (data present) or 11 (empty) to the handler.
 * The handler runs on the UI thread, where it refreshes the adapter, shows or hides the hint text,
 * and for the error codes 44 and 55 also closes the screen. The adapter reads the same bean list,
 * so the list must be refilled before the notify message is handled.
 */
package com.pelnevio.privates.userDownload;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.database.DownappDataHelperDB;
import com.pelnevio.zone.datamodel.DownBean;

/***
 * 该类为已下载列表页面，下载完成后将下载完成的应用显示到此列表中来，
 * 通过该列表中的图标跳转到详细的安装页面
 **/
public class Download extends NewBaseActivity
{
	private ListView recomment_list_game = null;
	private ViewHolder holder = null;
	/**
	 * Icon shown for rows whose bean has no bitmap.
	 */
	private Bitmap mDefaultIcon;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		createHandle();
		setContentView(R.layout.private_list_main);
		Line_nothing_img = (LinearLayout) findViewById(R.id.nothing_img);
		nothingInfoImg = (ImageView)findViewById(R.id.nothing_hint);
		// The adapter constructor below replaces this value, so rows end up with the soft_default
		// image.
		mDefaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.hintinfo);
		
		filesDir = getFilesDir();
		// Inside the tab host the parent activity serves as the base context.
		baseContext = getParent();
		nothingInfoTxt = (TextView)findViewById(R.id.txt_hint);
		recomment_list_game = (ListView) findViewById(R.id.recomment_main_list);
		baseAdapter = new SoftwAdaper(this);
		recomment_list_game.setAdapter(baseAdapter);
		recomment_list_game.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// The size check guards against a tap that arrives after the list was cleared or
				// shrank.
				if(beanList != null && beanList.size()>position)
				{
					DownBean downbean = (DownBean) beanList.get(position);
					Intent intent = new Intent(Download.this,DownloadItem.class);
					Bundle bundle = new Bundle();
					bundle.putString("softId", downbean.getAppId());
					bundle.putString("areaCode", downbean.getArea());
					bundle.putString("pgName",downbean.getPgName());
					bundle.putString("uri", downbean.getUri());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// The list is emptied first so returning from another screen does not leave stale or
		// duplicate rows.
		if(beanList != null)
		{
			beanList.clear();
		}
		getAll();
		if(beanList != null && beanList.size()>0)
		{
			sendMsg(66);
		}
		else
		{
			// With no rows, the list's child views are dropped at once, before message 11 notifies
			// the adapter.
			recomment_list_game.removeAllViewsInLayout();
			recomment_list_game.invalidate();
			sendMsg(11);
		}
		
		
	}

	@SuppressWarnings("deprecation")
	protected void getAll()
	{
		// openRead returns the helper that is used for the query and is closed at the end of the
		// loop.
		DownappDataHelperDB db = new DownappDataHelperDB(this);
		db = db.openRead();
		// Only records whose status equals DownBean.STATUS_DOWNLOAD_OK, as a string, are fetched
		// for the logged-in user.
		Cursor cursor = db.getRecordByUsercode(LoginBusiness.getUserCode(), DownBean.STATUS_DOWNLOAD_OK+"");
		// On an empty result the empty hint is posted and the list is left as it is; onResume has
		// already cleared it.
		if(cursor == null || cursor.getCount() == 0)
		{
			sendMsg(11);
			return;
		}
		
		if(beanList != null)
		{
			beanList.clear();
		}
		// Each column is found by name before it is read, so the order of columns in the table
		// does not matter.
		int index = 0;
		while (cursor.moveToNext()) 
		{
			DownBean dbean = new DownBean();
			index = cursor.getColumnIndex("_id");
			dbean.setId(cursor.getInt(index));
			index = cursor.getColumnIndex("appId");
			dbean.setAppId(cursor.getString(index));
			index = cursor.getColumnIndex("_url");
			dbean.setUrl(cursor.getString(index));
			index = cursor.getColumnIndex("appName");
			dbean.setAppName(cursor.getString(index));
			index = cursor.getColumnIndex("_size");
			dbean.setSize(cursor.getInt(index));
			index = cursor.getColumnIndex("downsize");
			dbean.setDownsize(cursor.getInt(index));
			index = cursor.getColumnIndex("_status");
			dbean.setStatus(cursor.getInt(index));
			index = cursor.getColumnIndex("usercode");
			dbean.setUserCode(cursor.getString(index));
			index = cursor.getColumnIndex("area");
			dbean.setArea(cursor.getString(index));
			index = cursor.getColumnIndex("_uri");
			dbean.setUri(cursor.getString(index));
			index = cursor.getColumnIndex("pgName");
			dbean.setPgName(cursor.getString(index));
			index = cursor.getColumnIndex("appAuther");
			dbean.setAppAuther(cursor.getString(index));
			index = cursor.getColumnIndex("appLevel");
			dbean.setAppLevel(cursor.getString(index));
			index = cursor.getColumnIndex("appFree");
			dbean.setAppFree(cursor.getString(index));
			index = cursor.getColumnIndex("appCostType");
			dbean.setAppCostType(cursor.getString(index));
			index = cursor.getColumnIndex("appCostAmount");
			dbean.setAppCostAmount(cursor.getString(index));
			index = cursor.getColumnIndex("imgUrl");
			dbean.setHeadImgUrl(cursor.getString(index));
			// If the bean list was set to null by onDestroy, loading stops instead of adding to a
			// missing list.
			if(beanList != null)
			{
				beanList.add(dbean);
			}
			else
			{
				break;
			}
		}
		db.close();
	
	}
	@Override
	protected void createHandle() {
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Messages are dropped if the UI thread has been interrupted.
				if (!Thread.currentThread().isInterrupted()) 
				{
					switch (msg.what)
					{
					case 1:
						loadingHead();
						break;
					// Empty state: shows the "nothing" hint and refreshes the adapter, which then
					// reports zero or the current count.
					case 11:
						if(nothingInfoTxt!=null)
						{
							nothingInfoTxt.setVisibility(View.VISIBLE);
							nothingInfoTxt.setText(R.string.nothinginfo);
						}
						if(baseAdapter!=null)
						{
							baseAdapter.notifyDataSetChanged();
						}
						break;
					case 33:
						if(nothingInfoTxt!=null)
						{
							nothingInfoTxt.setText(R.string.dataAnomalies);
						}
						break;
					case 44:
						// Network error and connection error both set a message and then finish
						// the activity.
						if(nothingInfoTxt!=null)
						{
							nothingInfoTxt.setText(R.string.netAnomalies);
						}
						finish();
						break;
					case 55:
						if(nothingInfoTxt!=null)
						{
							nothingInfoTxt.setText(R.string.connectError);
						}
						finish();
						break;
					// Data present: refreshes the rows, hides the hint, and then loads the head
					// images.
					case 66:
						if(baseAdapter!=null)
						{
							baseAdapter.notifyDataSetChanged();
						}
						if(nothingInfoTxt!=null)
						{
							nothingInfoTxt.setVisibility(View.GONE);
						}
						loadingHead();
						break;
					}
				}
			}

		};
		
	}

	@Override
	protected void onDestroy() 
	{
		if(handler != null)
		{
			// Each message code the handler knows is removed so that no queued message runs after
			// the fields below are nulled.
			handler.removeMessages(1);
			handler.removeMessages(11);
			handler.removeMessages(33);
			handler.removeMessages(44);
			handler.removeMessages(55);
			handler.removeMessages(66);
		}
		beanList = null;
		holder = null;
		baseAdapter= null;
		mDefaultIcon = null;
		super.onDestroy();
	}

	/**
	 * Caches the row's views in the row's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder
	{
		public TextView appNameTxt,areaTxt,appSizeTxt;
		public ImageView headIcon;
		@SuppressWarnings("unused")
		public ImageView starImg;
	}
	/**
	 * Adapter over the outer bean list; item and ID are both just the position.
	 */
	class SoftwAdaper extends BaseAdapter
	{
		private LayoutInflater mInflater;
		public SoftwAdaper(Context context)
		{
			mInflater = LayoutInflater.from(context);
			mDefaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.soft_default);
		}
		public int getCount() 
		{
			return beanList==null?0:beanList.size();
		}
		/**
		 * Returns the position, not the bean; the click listener reads the bean list directly.
		 */
		public Object getItem(int position)
		{
			return position;
		}
		public long getItemId(int position) 
		{
			return position;
		}
		public View getView(int position, View convertView, ViewGroup viewgroup) 
		{
			// With a null or empty list this returns null, which getCount avoids by reporting 0 in
			// both cases.
			if(beanList != null)
			{
				if(beanList.size()>0)
				{
					DownBean bean = (DownBean) beanList.get(position);
					// A new row is inflated only when there is no recycled view; otherwise the
					// holder is taken from its tag.
					if(convertView == null)
					{
						convertView = mInflater.inflate(R.layout.private_list_item, null);
						holder = new ViewHolder();
						holder.appNameTxt = (TextView)convertView.findViewById(R.id.gamenametxt);
						holder.areaTxt = (TextView)convertView.findViewById(R.id.gametypetxt);
						holder.appSizeTxt = (TextView)convertView.findViewById(R.id.gameautotxt);
						holder.headIcon = (ImageView)convertView.findViewById(R.id.gameimage);
						convertView.setTag(holder);
					}
					else
					{
						holder = (ViewHolder) convertView.getTag();
					}
					holder.appNameTxt.setText(bean.getAppName());
					String  strArea = bean.getArea();
					// Three known area codes map to their own labels; any other value, including
					// null, shows the app name.
					if("XZZQ02".equals(strArea))
					{
						holder.areaTxt.setText(getString(R.string.dangleArea));
					}
					else if("XZZQ03".equals(strArea))
					{
						holder.areaTxt.setText(getString(R.string.catArea));
					}
					else if("XZZQ04".equals(strArea))
					{
						holder.areaTxt.setText(getString(R.string.yiyouArea));
					}
					else
					{
						holder.areaTxt.setText(getString(R.string.app_name));
					}
					// Integer division of the byte count: for example 2,560,000 bytes shows as
					// 2500KB, and sizes under 1024 show 0KB.
					holder.appSizeTxt.setText(bean.getSize()/1024 + "KB");
					// Every row gets an explicit image so a recycled view never keeps the icon of
					// its previous item.
					if(bean.getBitmap() == null)
					{
						holder.headIcon.setImageBitmap(mDefaultIcon);
					}
					else
					{
						holder.headIcon.setImageBitmap(bean.getBitmap());
					}
					return convertView;
				}
				else return null;
			}
			else
			{
				return null;
			}
		}
	}
}
