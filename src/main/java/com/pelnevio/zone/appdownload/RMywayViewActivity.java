/*
 * Shows the current user's download records as a list, with each row's name, author, status text,
 * star rating and icon. onCreate reads every row for the user code from the download database into
 * downBeans and binds the adapter. It then submits a LoadThread to the shared thread pool, which
 * fetches icons for beans that have no bitmap and posts refreshRunnable to the UI thread so
 * getView redraws with them. Tapping a row opens AppandGameItemViewActivity for that app's id.
 * onDestroy nulls the list, the adapter and the runnable, and the loader and the runnable check
 * for null before using them.
 */
package com.pelnevio.zone.appdownload;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.database.DownappDataHelperDB;
import com.pelnevio.zone.datamodel.DownBean;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.IOException;
import java.util.ArrayList;

public class RMywayViewActivity extends BaseActivity {
	
	/**
	 * Shared by the UI thread and the loader thread; index i here is row i in the list, and the
	 * adapter reads this list directly.
	 */
	private ArrayList<DownBean> downBeans = new ArrayList<DownBean>();
	private ViewHolder holder = null;
	private softwAdaper listAdapter = null;
	private AbsListView recomment_list_game = null;
	private Bitmap startImage;
	private Bitmap mDefaultIcon ;
	/**
	 * Redraws only while both the adapter and the list exist, so a post that runs after onDestroy
	 * has nulled listAdapter does nothing.
	 */
	private Runnable refreshRunnable = new Runnable(){
        public void run() {
            if(listAdapter!=null && recomment_list_game!=null){
            	listAdapter.notifyDataSetChanged();
            }
        }  
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if the order is
		// reversed.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game_myway_list);
		
		baseContext = this;
		//Get default image
		mDefaultIcon = BitmapFactory.decodeResource(getResources(), 
				R.drawable.soft_default);
		if(downBeans!=null){
			downBeans.clear();
		}
		recomment_list_game = (ListView) findViewById(R.id.myway_mean_list);
		
		// Runs synchronously before the adapter is created, so the first layout already has the
		// rows.
		getAll();
		listAdapter = new softwAdaper(RMywayViewActivity.this);
		((ListView) recomment_list_game).setAdapter((ListAdapter) listAdapter);
		recomment_list_game.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View v, int pos, long id) {
				// pos maps one to one onto downBeans because the adapter has one row per bean.
				DownBean appandgame = downBeans.get(pos);
				Intent intent = new Intent(baseContext, AppandGameItemViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("softId", appandgame.getAppId()); 
				bundle.putString("areaCode", "1"); 
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		if(downBeans!=null){
			// The argument is not used by loading; it only starts the icon pass.
			loading(null);
		}
	}

	/* Get all application download info from database */
	protected void getAll() {
		DownappDataHelperDB db = new DownappDataHelperDB(this);
		db = db.openRead();
		// Only rows matching LoginBusiness.getUserCode() come back; if the cursor is null,
		// downBeans keeps the contents it had.
		Cursor cursor = db.getAllRecord(LoginBusiness.getUserCode());
		DownBean dbean = null;
		int index = 0;
		if (cursor != null) {
			if(downBeans!=null){
				downBeans.clear();
			}
			while (cursor.moveToNext()) {
				dbean = new DownBean();
				// Each column is found by name, so the order of columns in the table does not
				// matter.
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
				// The stored imgUrl column becomes the bean's head image URL, which loadBitmap
				// later fetches.
				index = cursor.getColumnIndex("imgUrl");
				dbean.setHeadImgUrl(cursor.getString(index));
				downBeans.add(dbean);
			}
		}
		db.close();
	}
	
	/* Load the app icon, marking the bean on failure so it is not retried */
	private void loadBitmap(DownBean bean) {
		// An error flag of "1" marks an earlier failed fetch, so that bean is skipped rather than
		// requested again on each pass.
		if (!bean.getErr().equals("1")) {
			String urlStr = bean.getHeadImgUrl();
			try {
				Bitmap bitmap = loadBitmap(urlStr);
				bean.setBitmap(bitmap);
			} catch (IOException e) {
				// The bitmap stays null here, so getView keeps showing the default icon for this
				// row.
				bean.setErr("1");
			}
		}
	}

	private MyImageLoader loader;
	/**
	 * Delegates to the MyImageLoader singleton, passing this activity as the context.
	 */
	private Bitmap loadBitmap(String urlString) throws IOException {
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString, this);
	}
	
	private void loading(AbsListView view) {
		LoadThread downloadThread = new LoadThread();
		// The fetch runs on DownConstantCls.THREADPOOL rather than the main thread, so icon
		// loading does not block the UI.
		DownConstantCls.THREADPOOL.execute(downloadThread);
	}

	class LoadThread extends Thread {
		@Override
		public void run() {
			// Set when any bean needed loading, even if the load failed. There is one refresh
			// after the whole pass, not one per icon: with 3 beans, 2 of them without bitmaps,
			// there are two loads and then one notifyDataSetChanged.
			boolean measure = false;
			if(downBeans!=null){
				// downBeans is checked again on every step because onDestroy can null it while the
				// pass is running.
				for (int i = 0; downBeans!=null && i < downBeans.size(); i++) {
					DownBean bean = downBeans.get(i);
					if (bean.getBitmap() == null) {
						loadBitmap(bean);
						measure = true;
					}
				}
				if (measure && refreshRunnable!=null) {
					runOnUiThread(refreshRunnable);
				}
			}
		}
	}

	class softwAdaper extends BaseAdapter {
		private LayoutInflater mInflater;
		public softwAdaper(Context context) {
			mInflater = LayoutInflater.from(context);
			// Also replaces the activity's mDefaultIcon with a freshly decoded copy.
			mDefaultIcon = BitmapFactory.decodeResource(context.getResources(), 
					R.drawable.soft_default);
		}

		@Override
		public int getCount() {
			return downBeans.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the bean; the click handler reads downBeans itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if(downBeans!=null && downBeans.size()>0){
				DownBean appandgame = downBeans.get(position);
				// A new row is inflated only when there is no recycled view; the ViewHolder caches
				// the findViewById results in the view's tag.
				if (convertView == null) {
					v = mInflater.inflate(R.layout.appgame_entry, null);
					holder = new ViewHolder();
					holder.itemGamename = (TextView) v.findViewById(R.id.gamenametxt);
					holder.itemGameAuthor = (TextView) v.findViewById(R.id.gameautotxt);
					holder.itemGameType = (TextView) v.findViewById(R.id.gametypetxt);
					holder.itemGameClassImage = (ImageView) v.findViewById(R.id.gameclassImage);
					holder.itemGameImage = (ImageView) v.findViewById(R.id.gameimage);
					v.setTag(holder);
				} else {
					v = convertView;
					holder = (ViewHolder) v.getTag();
				}
				holder.itemGamename.setText(appandgame.getAppName());
				holder.itemGameAuthor.setText(appandgame.getAppAuther());
				// Status 2 shows Installed and status 1 shows Downloaded; other values set no text
				// here.
				if (appandgame.getStatus() == 2) {
					holder.itemGameType.setText(getString(R.string.Installed));
				} else if (appandgame.getStatus() == 1) {
					holder.itemGameType.setText(getString(R.string.Downloaded));
				}
				String gameClass = appandgame.getAppLevel();
				// appLevel "1" to "5" picks star1 to star5, and any other value, including null,
				// gives star0; for example "3" shows star3. The image is decoded again on every
				// bind.
				if ("1".equals(gameClass)) {
					startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star1);
				} else if ("2".equals(gameClass)) {
					startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star2);
				} else if ("3".equals(gameClass)) {
					startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star3);
				} else if ("4".equals(gameClass)) {
					startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star4);
				} else if ("5".equals(gameClass)) {
					startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star5);
				} else {
					startImage = BitmapFactory.decodeResource(getResources(), R.drawable.star0);
				}
				holder.itemGameClassImage.setImageBitmap(startImage);
				// A null bitmap means the icon is not loaded yet or failed to load, so the default
				// icon is shown.
				if (appandgame.getBitmap() == null){
					holder.itemGameImage.setImageBitmap(mDefaultIcon);
				} else{
					holder.itemGameImage.setImageBitmap(appandgame.getBitmap());
				}
			}
			return v;
		}
	}
	
	@Override
	protected void onDestroy(){
		// Clearing these makes a pending refresh and the loader loop stop acting on this activity.
		refreshRunnable = null;
		listAdapter = null;
		downBeans = null;
		holder = null;
		super.onDestroy();
	}
	
	/**
	 * Stored as each row view's tag so recycled rows skip the view lookups.
	 */
	static class ViewHolder {
		TextView itemGamename;
		TextView itemGameAuthor;
		TextView itemGameType;
		ImageView itemGameImage;
		ImageView itemGameClassImage;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Only the first Back press (repeat count 0) is consumed, and it calls returnHome; held
		// repeats and every other key go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			returnHome();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
