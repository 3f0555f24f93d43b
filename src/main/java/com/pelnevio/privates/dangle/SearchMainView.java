/*
 * Searches a software catalogue by name and lists the matches. The search button clears the
 * current list and, when the text box is not empty, starts a background task that posts the query
 * with the user code, area code and paging values and returns the response text. That text is
 * parsed on the UI thread into PSoftwareBean entries appended to the inherited beanList. The
 * outcome goes as a numeric message to the Handler built in createHandle, which dismisses the
 * progress dialog and then refreshes the list, shows the empty-result view or shows an error
 * toast. The adapter renders beanList rows, and tapping a row opens DetailViewActivity with that
 * row's software id and area code.
 */
package com.pelnevio.privates.dangle;

import android.app.ProgressDialog;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.PSoftwareBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;

public class SearchMainView extends NewBaseActivity {

	private AbsListView game_list_manager;

	private Bitmap startImage = null;
	private ImageView searchbtn;
	private EditText searchEdt; // 搜索输入框
	/**
	 * Shared across getView calls and reassigned for every row, so it only ever refers to the
	 * holder of the last row bound.
	 */
	private ViewHolder holder = null;
	/**
	 * The running search task, kept so onDestroy can cancel it; each search click creates a new
	 * one.
	 */
	private FetchSms sync = null;
	private Bitmap mDefaultIcon;

	private File filedir = null;

	private String getConUrl = "";
	/**
	 * Written by doInBackground on the worker thread and then read by parsetString on the UI
	 * thread.
	 */
	private String result = "";

	/**
	 * Sent with every query and also handed to the detail screen.
	 */
	private String areaCode = "XZZQ02";
	private final short pageSize = 10;
	/**
	 * Nothing in this class changes it, so every search asks for page 1; the request sends the
	 * literal "10" rather than pageSize.
	 */
	private short pageIndex = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The handler is created before any task can post a result message to it.
		createHandle();
		setContentView(R.layout.priavte_softwaresearch_view);
		mDefaultIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.soft_default);

		Line_nothing_img = (LinearLayout) findViewById(R.id.nothing_img);
		nothingInfoImg = (ImageView) findViewById(R.id.nothing_hint);
		// Empties any beans already held, so the first search starts from an empty list.
		if (beanList != null) {
			beanList.clear();
		}

		filedir = this.getFilesDir();
		searchEdt = (EditText) findViewById(R.id.searchtext);

		getConUrl = getString(R.string.searchSoftUrl);
		game_list_manager =(ListView) findViewById(R.id.searchbyName_main_list);
		baseAdapter = new softwAdaper(this);
		game_list_manager.setAdapter(baseAdapter);
		game_list_manager.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The size check ignores taps on rows whose bean has already been cleared by a new
				// search.
				if (beanList != null && beanList.size() > position) {
					PSoftwareBean appandgame = (PSoftwareBean) beanList.get(position);
					Intent viewIntent = new Intent(SearchMainView.this,
							DetailViewActivity.class);
					Bundle budle = new Bundle();
					budle.putString("softId", appandgame.getSoftwareId());
					budle.putString("areaCode", areaCode);
					viewIntent.putExtras(budle);
					startActivity(viewIntent);
				}
			}
		});

		searchbtn = (ImageView) findViewById(R.id.searchbtn);
		searchbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Old results are cleared and the view is notified before the new request, so
				// stale rows disappear while the query runs.
				if (beanList != null) {
					beanList.clear();
					baseAdapter.notifyDataSetChanged();
				}
				if (!searchEdt.getText().toString().equals("")) {
					progressDialog = new ProgressDialog(SearchMainView.this) {
						public void onStop() {
							if (dealThread != null) {
								dealThread.interrupt();
							}
						}
					};
					sync = new FetchSms();
					sync.execute("");
				} else {
					Toast.makeText(SearchMainView.this, getString(R.string.searchIsempty),
							200).show();
				}
			}
		});
	}

	@Override
	protected void createHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Message codes: 1 dismisses the dialog and calls loadingHead. 11, 33 and 55 each
				// show a different error toast. 22 refreshes the list, hides the empty view and
				// then posts 1. 44 shows the empty view.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 1:
						if (progressDialog != null)
							progressDialog.dismiss();
						loadingHead();
						break;
					case 11:
						if (progressDialog != null)
							progressDialog.dismiss();
						Toast.makeText(SearchMainView.this, getString(R.string.netAnomalies), 200)
								.show();
						break;
					case 22:
						if (progressDialog != null)
							progressDialog.dismiss();
						if (baseAdapter != null)
							baseAdapter.notifyDataSetChanged();
						if (Line_nothing_img != null) {
							Line_nothing_img.setVisibility(View.GONE);
						}
						sendMsg(1);
						break;
					case 33:
						if (progressDialog != null)
							progressDialog.dismiss();
						Toast.makeText(SearchMainView.this, getString(R.string.dataAnomalies), 200)
								.show();
						break;
					case 44:
						if (progressDialog != null)
							progressDialog.dismiss();
						if (Line_nothing_img != null) {
							Line_nothing_img.setVisibility(View.VISIBLE);
						}
						break;
					case 55:
						if (progressDialog != null)
							progressDialog.dismiss();

						Toast.makeText(SearchMainView.this, getString(R.string.connectError), 200)
								.show();
						break;
					default:
						break;
					}
				}
			}
		};
	}

	/**
	 * onPreExecute shows the dialog, doInBackground performs the HTTP post, and onPostExecute
	 * parses the response on the UI thread.
	 */
	private class FetchSms extends AsyncTask<String, Integer, String> {
		/**
		 * 开始进度 初始化进度 动作
		 */
		@Override
		protected void onPreExecute() {
			// When the dialog stops, the inherited dealThread is interrupted if it is set.
			progressDialog = new ProgressDialog(SearchMainView.this) {
				public void onStop() {
					if (dealThread != null) {
						dealThread.interrupt();
					}
				}
			};
			progressDialog.setIndeterminate(false);
			progressDialog.setMessage(getString(R.string.circleTip));
			// Cancelling the dialog with the back key only closes it; no listener ties this to
			// cancelling the task.
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

		/**
		 * 获得数据 用户传递给 “进度更新方法”的通知
		 */
		protected String doInBackground(String... params) {
			NewNetHttpPost contactNet = new NewNetHttpPost();
			contactNet.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
			String aa = searchEdt.getText().toString();
			// softName is added only when text is present, so an empty box would send area and
			// paging values alone.
			if (!"".equals(aa)) {
				contactNet.addNameValuePair("softName", aa);
			}
			contactNet.addNameValuePair("areaCode", areaCode);
			contactNet.addNameValuePair("pageIndex", pageIndex+"");
			contactNet.addNameValuePair("pageSize", "10");
			contactNet.setUrl(getConUrl);
			// The response is kept in the result field as well as returned, and parsetString
			// checks that field.
			result = contactNet.doRequest(filedir,
					"/jwyzone/dataFiles/softdown", "danglesearch.data", true);
			return result;
		}

		/**
		 * 数据进度百分比 用户日志计划完成的百分比
		 */
		protected void onProgressUpdate(Integer... progress) {

		}

		/**
		 * 数据结果 处理
		 */
		protected void onPostExecute(String result) {
			// Any exception from parsing is only logged, and the list keeps whatever beans were
			// added before the failure.
			try {
				parsetString(result);
			} catch (Exception e1) {
				Log.w("SmsBackupViewActivity", "fetch infomation error!");
			}
		}

		/**
		 * 任务已取消 动作
		 */
		@Override
		protected void onCancelled() {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

	/**
	 * Checks run in this order. A null result gives 44. A trimmed "-11" gives 55, and a trimmed
	 * "-22" or "-33" gives 11. An exact "0" gives 44 and an exact "-1" gives 11. Anything else is
	 * parsed as records. Only the first three checks trim, so "0\n" goes to parsing, yields one
	 * short record and ends with 44 because the list is empty.
	 */
	private void parsetString(String data) {
		if (result == null) {
			sendMsg(44);
			return;
		}
		if ("-11".equals(result.trim())) {
			sendMsg(55);
			return;
		}
		if ("-22".equals(result.trim())) {
			sendMsg(11);
			return;
		}
		if ("-33".equals(result.trim())) {
			sendMsg(11);
			return;
		}

		if (result.equals("0")) {
			sendMsg(44);
			return;
		}
		if (result.equals("-1")) {
			sendMsg(11);
			return;
		} else {
			// Records are separated by "<br>" and fields by the fixed delimiter. A record with
			// fewer than 9 fields is skipped, and fields after the ninth are ignored.
			String[] appgamebean = data.split("<br>");
			if (appgamebean != null) {
				for (int i = 0; i < appgamebean.length; i++) {
					String[] property = appgamebean[i].split("--g85w-wls--");
					if (property != null && property.length >= 9) {
						PSoftwareBean gamebean = new PSoftwareBean();
						gamebean.setHeadImgUrl(property[0]);
						gamebean.setSoftwareId(property[1]);
						gamebean.setSoftwareName(property[2]);
						gamebean.setAuthor(property[3]);
						gamebean.setTypeFree(property[4]);
						gamebean.setGameCostType(property[5]);
						gamebean.setGameCostNum(property[6]);
						gamebean.setSoftwarelevel(property[7]);
						gamebean.setAreaName(property[8]);
						// Parsing stops if beanList has been nulled, and the empty-list branch
						// below then posts 44.
						if(beanList ==null){
							break;
						}
						beanList.add(gamebean);
					}
				}

				// Beans are appended, not replaced, which is why the click handler clears the list
				// before each search.
				if (beanList != null && beanList.size() > 0) {
					
					sendMsg(22);
					return;
				} else {
					sendMsg(44);
					return;
				}
			} else {
				sendMsg(11);
				return;
			}
		}
	}

	class softwAdaper extends BaseAdapter {
		private LayoutInflater mInflater;

		public softwAdaper(Context c) {
			// The constructor decodes mDefaultIcon again, overwriting the bitmap loaded in
			// onCreate.
			mInflater = LayoutInflater.from(c);
			mDefaultIcon = BitmapFactory.decodeResource(c.getResources(),
					R.drawable.soft_default);
		}

		public int getCount() {
			// The row count is read directly from the activity's beanList, so any change to it
			// shows after notifyDataSetChanged.
			return SearchMainView.this.beanList.size();
		}

		/**
		 * Returns the position, not the bean; callers read the bean from beanList instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (SearchMainView.this.beanList != null && SearchMainView.this.beanList.size() > 0) {
				PSoftwareBean appandgame = (PSoftwareBean) SearchMainView.this.beanList.get(position);
				// A new row is inflated and its views are cached in a tagged holder; a recycled
				// row reuses its tag and skips the lookups.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.appgame_entry,
							null);
					holder = new ViewHolder();
					holder.itemGamename = (TextView) convertView
							.findViewById(R.id.gamenametxt);
					holder.itemGameAuthor = (TextView) convertView
							.findViewById(R.id.gameautotxt);
					holder.itemGameType = (TextView) convertView
							.findViewById(R.id.gametypetxt);
					holder.itemGameClass = (ImageView) convertView
							.findViewById(R.id.gameclassImage);
					holder.itemGameImage = (ImageView) convertView
							.findViewById(R.id.gameimage);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.itemGamename.setText(appandgame.getSoftwareName());
				holder.itemGameAuthor.setText(appandgame.getAuthor());

				// A TypeFree value of "Y" shows the free label. Otherwise the cost type and cost
				// number are joined with no separator, so "A" and "3" show as "A3".
				if (appandgame.getTypeFree().equals("Y")) {
					holder.itemGameType
							.setText(getString(R.string.free));
				} else {
					holder.itemGameType.setText(appandgame.getGameCostType()
							+ appandgame.getGameCostNum());
				}
				// Levels "0" to "5" each decode their star drawable on every bind. Any other value
				// leaves startImage as it was for the previous row, because that field is shared.
				String gameClass = appandgame.getSoftwarelevel();
				if (gameClass.equals("1")) {
					startImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.star1);
				}
				if (gameClass.equals("2")) {
					startImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.star2);
				}
				if (gameClass.equals("3")) {
					startImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.star3);
				}
				if (gameClass.equals("4")) {
					startImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.star4);
				}
				if (gameClass.equals("5")) {
					startImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.star5);
				}
				if (gameClass.equals("0")) {
					startImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.star0);
				}
				holder.itemGameClass.setImageBitmap(startImage);

				// Rows whose bean has no bitmap show the default icon.
				if (appandgame.getBitmap() == null) {
					holder.itemGameImage.setImageBitmap(mDefaultIcon);
				} else {
					holder.itemGameImage.setImageBitmap(appandgame.getBitmap());
				}
				return convertView;
			}
			// Returns null when the list is empty; getCount is then 0, so the list does not
			// request rows.
			return null;
		}
	}

	/**
	 * Caches a row's child views so they are found only once per inflated row.
	 */
	static class ViewHolder {
		TextView itemGamename;
		TextView itemGameAuthor;
		TextView itemGameType;
		ImageView itemGameClass;
		ImageView itemGameImage;
	}

	/**
	 * Cancelling the task makes AsyncTask call onCancelled instead of onPostExecute, so no parsing
	 * runs after this point. The fields are then nulled to release the list and bitmaps.
	 */
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (sync != null) {
			sync.cancel(true);
		}
		sync = null;
		baseAdapter = null;
		filedir = null;
		beanList = null;
		holder = null;
		mDefaultIcon = null;
		startImage = null;
		super.onDestroy();
	}
}
