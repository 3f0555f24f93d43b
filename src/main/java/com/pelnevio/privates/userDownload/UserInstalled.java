/*
 * Lists the apps the current user has installed, read from download database records whose status
 * is STATUS_INSERT_OK into the inherited beanList. onCreate creates the handler, clears and
 * reloads beanList through getAll, then sets up the adapter and row clicks. A tap opens
 * InstalledItem with the app's id, area, package name and uri. getAll sends 11 when there are no
 * records, and onCreate sends 66 when the list is non-empty. The handler shows the empty hint on
 * 11, and on 66 hides it, refreshes the list and calls loadingHead.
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

/**
 * 个人已安装应用
 */
public class UserInstalled extends NewBaseActivity{

	//存放游戏内容模块
	private ListView recomment_list_game = null;
	private ViewHolder holder = null;
	//默认图标
	private Bitmap mDefaultIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(
				Window.FEATURE_NO_TITLE);
		// The handler is created before getAll, which may send message 11.
		createHandle();
		setContentView(R.layout.private_list_main);
		Line_nothing_img = (LinearLayout)this.findViewById(R.id.nothing_img);
		nothingInfoImg = (ImageView)this.findViewById(R.id.nothing_hint);
		mDefaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.hintinfo);
		filesDir = getFilesDir();
		baseContext = getParent();
		
		// Clears entries from an earlier load so they do not show twice.
		if(beanList != null)
			beanList.clear();
		getAll();
		
		//获取列表空时提示文字
		nothingInfoTxt = (TextView)this.findViewById(R.id.txt_hint);
				
		recomment_list_game = (ListView)this.findViewById(R.id.recomment_main_list);
		baseAdapter = new SoftwAdaper(this);
		recomment_list_game.setAdapter(baseAdapter);
		recomment_list_game.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A tap on a position past the list's end, or with no list, does nothing.
				if(beanList == null || beanList.size() <= arg2) return;
				DownBean downBean = (DownBean) beanList.get(arg2);
				Intent intent = new Intent(UserInstalled.this, InstalledItem.class);
                Bundle bundle = new Bundle();
                bundle.putString("softId", downBean.getAppId());
                bundle.putString("areaCode", downBean.getArea());
                bundle.putString("pgName", downBean.getPgName());
                bundle.putString("uri", downBean.getUri());
                intent.putExtras(bundle);
                // Opens the detail screen with request code 1.
                UserInstalled.this.startActivityForResult(intent,1);
			}
		});
		if(beanList != null && beanList.size() > 0)
			sendMsg(66);
	}

	protected void getAll() {
		DownappDataHelperDB db = new DownappDataHelperDB(this);
		db = db.openRead();
		// The status filter is passed as a string.
		Cursor cursor = db.getRecordByUsercode(
				LoginBusiness.getUserCode(),
				DownBean.STATUS_INSERT_OK + "");
		// With no matching records, beanList stays as cleared and message 11 shows the empty
		// state.
		if (cursor == null || cursor.getCount() == 0)
			sendMsg(11);
		else {
			if(beanList != null)
				beanList.clear();
			// beanList is emptied again, then filled from the cursor rows.
			DownBean.GetListByDBCursor(beanList, cursor);
			db.close();
		}
	}

	/* (non-Javadoc)
	 * @see com.pelnevio.zone.activity.NewBaseActivity#createHandle()
	 */
	@Override
	protected void createHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				Thread currentThread = Thread.currentThread();
				if (!currentThread.isInterrupted()) {

					// 11 shows the no-data text; 66 hides it and loads icons through loadingHead;
					// both refresh the adapter.
					switch (msg.what) {
					//无数据
					case 11:
						if(nothingInfoTxt != null){
							nothingInfoTxt.setVisibility(View.VISIBLE);
							nothingInfoTxt.setText(R.string.nothinginfo);
						}
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
						break;
					//刷新列表
					case 66:
						if(nothingInfoTxt != null)
							nothingInfoTxt.setVisibility(View.GONE);
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
						loadingHead();
						break;
					}
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		if(handler != null){
			// Pending 11 and 66 messages are removed so they cannot touch views after teardown.
			handler.removeMessages(11);
			handler.removeMessages(66);
		}
		beanList = null;
		
		holder = null;
		baseAdapter = null;
		mDefaultIcon = null;
		super.onDestroy();
	}
	
	class ViewHolder {
		public ImageView headIcon;
		public TextView appNameTxt;
		public TextView appSizeTxt;
		public TextView areaTxt;
		public ImageView starImg;
	}

	/**
	 * 自定义Adapter用于展示数据
	 */
	class SoftwAdaper extends BaseAdapter {
		private LayoutInflater mInflater;
		public SoftwAdaper(Context context) {
			mInflater = LayoutInflater.from(context);
			// Replaces the hintinfo bitmap decoded in onCreate, so rows without an icon show
			// soft_default.
			mDefaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.soft_default);
		}
		public int getCount() {
			// A nulled beanList counts as empty.
			return beanList == null?0:beanList.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			
			if(beanList!=null && beanList.size() > 0){
				DownBean bean = (DownBean) beanList.get(position);
				if (convertView == null) {
					view = mInflater.inflate(R.layout.private_list_item,
							null);
					holder = new ViewHolder();
					holder.appNameTxt = (TextView) view
							.findViewById(R.id.gamenametxt);
					holder.areaTxt = (TextView) view
							.findViewById(R.id.gametypetxt);
					holder.appSizeTxt = (TextView) view
							.findViewById(R.id.gameautotxt);
					holder.headIcon = (ImageView) view
							.findViewById(R.id.gameimage);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) view.getTag();
				}

				holder.appNameTxt.setText(bean.getAppName());
				
				String strArea = bean.getArea();
				// The constant is compared first, so a null area falls through to the app_name
				// label.
				if("XZZQ02".equals(strArea)){
					holder.areaTxt.setText(getString(R.string.dangleArea));
				}else if("XZZQ03".equals(strArea)){
					holder.areaTxt.setText(getString(R.string.catArea));
				}else if("XZZQ04".equals(strArea)){
					holder.areaTxt.setText(getString(R.string.yiyouArea));
				}else{
					holder.areaTxt.setText(getString(R.string.app_name));
				}
				// Size is shown in whole KB, e.g. 1536000 bytes gives "1500KB".
				holder.appSizeTxt.setText(bean.getSize()/1024 + "KB" );
				if (bean.getBitmap() == null) {
					holder.headIcon.setImageBitmap(mDefaultIcon);
				} else {
					holder.headIcon.setImageBitmap(bean.getBitmap());
				}
			}
			return view;
		}
	}

}
