/*
 * Shows the current user's downloads in a list and lets a tap stop or resume each one. The
 * activity may be launched with a DownBean in the "downbean" extra. If that bean has an app id
 * with no database record yet, onCreate starts its download and saves it. If there is no bean or
 * no id, it asks DownThread to load every record. onCreate then adopts DownThread's bean list as
 * alist, removes finished entries and sends message 66. The handler updates the empty-state hint
 * and starts a pool task that fetches missing icons and then posts a list refresh to the UI
 * thread.
 */
package com.pelnevio.privates.userDownload;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.DownThread;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.database.DownappDataHelperDB;
import com.pelnevio.zone.datamodel.DownBean;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 下载
 */
public class Loading extends NewBaseActivity{

	
	//存放游戏内容模块
	private ListView recomment_list_game = null;
	//存放下载的游戏包实体
	private ArrayList<DownBean> alist = new ArrayList<DownBean>();
	//内部类实例,回收时需销毁
	private ViewHolder holder = null;
	//游戏包实体
	private DownBean dbean = new DownBean();
	//线程实例
	private DownThread threadBean = null;
	//默认图标
	private Bitmap mDefaultIcon;
	
	/**
	 * LoadThread posts this to the UI thread after fetching icons; the checks cover a post that
	 * arrives after onDestroy has nulled baseAdapter.
	 */
	private Runnable refreshRunnable = new Runnable(){
		@Override
		public void run() {
			if(baseAdapter != null && recomment_list_game != null){
				baseAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("Loading","onCreate");
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(
				Window.FEATURE_NO_TITLE);
		// The parent activity is used as the context for the download database helpers created
		// later in this class.
		baseContext = getParent();
		// The handler must exist before the sendMsg(66) at the end of onCreate.
		createHandle();
		setContentView(R.layout.private_list_main);
		mDefaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.hintinfo);
		filesDir = getFilesDir();
		
		//读取传入的下载实体
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				// Replaces the default empty bean with the one from the launch intent, which is
				// null if the extra is absent.
				dbean = (DownBean)bundle.getSerializable("downbean");
			}
		}
		if(dbean != null){
			dbean.setUpdatadownloadStateUrl(getString(R.string.updatadownloadStateUrl));
		}
		
		//获取列表空时提示文字
		nothingInfoTxt = (TextView)this.findViewById(R.id.txt_hint);
				
		recomment_list_game = (ListView)this.findViewById(R.id.recomment_main_list);
		baseAdapter = new SoftwAdaper(this);
		recomment_list_game.setAdapter(baseAdapter);
		recomment_list_game.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 indexes alist, the same list the adapter draws, so the tapped row and the
				// bean match.
				final int pos = arg2;
				final DownBean clickDB = alist.get(pos);
				// A running download is stopped only after the user confirms; a stopped one
				// resumes straight away; any other status is ignored.
				if(clickDB.getStatus() == DownBean.STATUS_DOWNLOADING){
					AlertDialog.Builder builder = new AlertDialog.Builder(Loading.this);
					builder.setMessage(R.string.shopDownloading).setTitle(R.string.information)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String pid = clickDB.getAppId();
							if(threadBean != null){
								// Stops the transfer if a DownThread has been obtained, then marks
								// STATUS_STOP on the clicked bean and in DownThread's record for
								// the same app id.
								DownThread.stopDowning(pid);
							}
							clickDB.setStatus(DownBean.STATUS_STOP);
							DownThread.setBeanStatus(pid, DownBean.STATUS_STOP);
						}
					}).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}else if(clickDB.getStatus() == DownBean.STATUS_STOP){
					// Resume: the downloading status is written to the database through updateDb
					// with mode 2 before the download restarts.
					DownappDataHelperDB db = new DownappDataHelperDB(baseContext);
					db.openWrite();
					clickDB.setStatus(DownBean.STATUS_DOWNLOADING);
					db.updateDb(clickDB,2);
					db.close();
					if(threadBean != null){
						threadBean.downResource(clickDB);
					}else{
						threadBean = DownThread.getInstance(Loading.this);
						threadBean.downResource(clickDB);
					}
				}
			}
		});
		threadBean = DownThread.getInstance(this);
		threadBean.setListView(recomment_list_game,getParent());
		// Three cases: a bean whose id has no record for this user is downloaded and saved; a bean
		// whose id is already recorded only shows the list; no bean, or an empty id, loads
		// everything through getAll.
		if (dbean != null && dbean.getAppId() != null && !"".equals(dbean.getAppId())
				&& !judge(dbean)) {
			threadBean.downResource(dbean);
			DownappDataHelperDB db = new DownappDataHelperDB(baseContext);
			db.saveToDB(dbean);
		} else if (dbean == null || dbean.getAppId() == null
				|| "".equals(dbean.getAppId())) {
			threadBean.getAll();
		}
		
		// alist becomes DownThread's list, so the adapter shows the same bean objects that the
		// download code updates.
		alist = DownThread.getBeanList();
		synchronized(alist){
			Iterator<DownBean> iterator = alist.iterator();
			while(iterator.hasNext()){
				// Finished downloads are hidden; iterator.remove lets entries be dropped during
				// iteration while the list's lock is held.
				if(iterator.next().getStatus() == DownBean.STATUS_DOWNLOAD_OK){
					iterator.remove();
				}
			}
		}
		if(alist != null)
			sendMsg(66);
		
		// The launch bean has been handled, so it is not kept.
		dbean = null;
	}

	//数据库查找
	protected boolean judge(DownBean dbean) {
		// Returns true when the database holds a row for the logged-in user code and this app id;
		// a null or empty cursor counts as no record.
		boolean flag;
		DownappDataHelperDB db = new DownappDataHelperDB(this);
		db = db.openRead();
		Cursor cursor = db.getRecordByUsercodeorId(LoginBusiness
				.getUserCode(), dbean.getAppId() + "");
		if (cursor == null)
			flag = false;
		else {
			if (cursor.getCount() > 0)
				flag = true;
			else
				flag = false;
		}
		db.close();
		return flag;
	}

	/**
	 * 加载图片
	 */
	private void loading(){
		LoadThread downloadThread = new LoadThread();
		// The task runs on the shared thread pool as a Runnable; it is never started as a thread
		// of its own.
		DownConstantCls.THREADPOOL.execute(downloadThread);
	}
	
	/**
	 * 图片加载的线程
	 * 
	 */
	class LoadThread extends Thread {

		public void run() {
			boolean flag = false;
			if(alist != null){
				// alist and its size are read again on every pass.
				for(int i=0;alist != null && i<alist.size();i++){
					DownBean gamebean = alist.get(i);
					if (gamebean.getBitmap() == null) {
						loadBitmap(gamebean);
						flag = true;
					}
				}
				// Posts a refresh only when at least one bean had no icon and a load was tried.
				if(flag && refreshRunnable != null)
					runOnUiThread(refreshRunnable);
			}
		}
	}
	
	/**
	 * 加载图标,失败时标记错误
	 */
	private void loadBitmap(DownBean gamebean) {
		// An error flag of "1" marks an icon whose load already failed, so later passes skip it
		// instead of retrying.
		if (!gamebean.getErr().equals("1")
				&& gamebean.getBitmap() == null) {
			String urlStr = gamebean.getHeadImgUrl();
			try {
				Bitmap bitmap = loadBitmap(urlStr);
				gamebean.setBitmap(bitmap);
			} catch (IOException e) {
				// Only an IOException sets the flag; the bean keeps a null bitmap and the row
				// shows the default icon.
				gamebean.setErr("1");
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.pelnevio.zone.activity.NewBaseActivity#createHandle()
	 */
	@Override
	protected void createHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Messages are ignored if the thread handling them has been interrupted.
				Thread currentThread = Thread.currentThread();
				if (!currentThread.isInterrupted()) {

					// 55 shows a connection-error text; 66 updates the empty hint and starts icon
					// loading.
					switch (msg.what) {
					//连接错误
					case 55:
						if(nothingInfoTxt != null){
							nothingInfoTxt.setVisibility(View.VISIBLE);
							nothingInfoTxt.setText(R.string.connectError);
						}
						break;
					//刷新列表
					case 66:
						// An empty list shows the no-data text; in both branches loading() still
						// runs.
						if(alist == null || alist.size() == 0){
							nothingInfoTxt.setVisibility(View.VISIBLE);
							nothingInfoTxt.setText(R.string.nothinginfo);
						}else{
							nothingInfoTxt.setVisibility(View.GONE);
						}
						loading();
						break;
					}
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Pending 55 and 66 messages are removed so they cannot run after teardown.
		if(handler != null){
			handler.removeMessages(55);
			handler.removeMessages(66);
		}
		beanList = null;
		
		refreshRunnable = null;
		holder = null;
		
		dbean = null;
		baseAdapter = null;
		
		mDefaultIcon = null;
		super.onDestroy();
	}
	
	/**
	 *内部类 
	 */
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
			// Replaces the hintinfo bitmap decoded earlier in onCreate, so rows without an icon
			// show soft_default.
			mDefaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.soft_default);
		}
		public int getCount() {
			return alist.size();
		}
		public Object getItem(int position) {
			// Returns the position, not the bean; callers index alist themselves.
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			
			if(alist!=null && alist.size() > 0){
				DownBean bean = alist.get(position);
				// Views are inflated only when none is recycled; a recycled view reuses the
				// ViewHolder stored in its tag.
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
				// Area codes map to labels, and any other code falls back to app_name; getArea()
				// must not be null here.
				if(bean.getArea().equals("XZZQ02")){
					holder.areaTxt.setText(getString(R.string.dangleArea));
				}else if(bean.getArea().equals("XZZQ03")){
					holder.areaTxt.setText(getString(R.string.catArea));
				}else if(bean.getArea().equals("XZZQ04")){
					holder.areaTxt.setText(getString(R.string.yiyouArea));
				}else{
					holder.areaTxt.setText(getString(R.string.app_name));
				}
				int downloadedSize = bean.getDownsize();
				int status = bean.getStatus();
				// Stopped takes priority over progress. Otherwise any received bytes show as
				// integer KB, e.g. 51200 of 1048576 bytes gives "50KB/1024KB"; zero bytes shows
				// the failure or connecting text.
				if(status == DownBean.STATUS_STOP){
					holder.appSizeTxt.setText(R.string.downStop);
				}else if( downloadedSize > 0 ){
					holder.appSizeTxt.setText(bean.getDownsize()/1024 + "KB" + "/" + bean.getSize()/1024 + "KB");
				}else if( status ==DownBean.STATUS_ERROR ){
					holder.appSizeTxt.setText(getString(R.string.downFail));
				}else if(downloadedSize == 0 && status ==DownBean.STATUS_DOWNLOADING){
					holder.appSizeTxt.setText(getString(R.string.downConnect));
				}else{
					holder.appSizeTxt.setText(null);
				}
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
