/*
 * Shows the backed-up contacts passed in the Intent extra "contactAllBean", a map from display
 * name to that contact's LinkMan rows, as a list of names with each contact's first phone number.
 * onResume rebuilds the adapter from either the full map or the last search result, chosen by the
 * one-shot search flag. The search and refresh buttons therefore change the list by setting that
 * state and then calling onResume themselves. Tapping a row looks its name up in tempList and
 * opens ContactItemViewActivity with that contact's rows. A progress dialog shown in onCreate is
 * closed by onResume or by the handler's message codes.
 */
package com.pelnevio.zone.backup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseActivity;
import com.pelnevio.zone.datamodel.LinkMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 查看通讯录具体内容
 */
public class ContactBackupViewActivity extends BaseActivity {

	private SimpleAdapter adapter = null;// 数据源适配器
	private ListView sms_list = null;// 联系人列表
	private EditText editQuery = null;// 查询关键字
	private ImageButton btnQuery = null;// 查询按钮
	private Button btnOver = null;// 完成按钮
	private Button btnRefesh = null;// 刷新按钮
	/**
	 * The map currently on screen; the item click handler reads it to turn a tapped name back into
	 * its rows, so it must match the map the adapter was built from.
	 */
	private HashMap<String, ArrayList<Object>> tempList = null;// 集合的中间转换结构
	private HashMap<String, ArrayList<Object>> receiveList = null;// 从上个Activity接收到的集合
	private HashMap<String, ArrayList<Object>> queryList = null;// 查询后的集合
	/**
	 * Read and reset by onResume, so a search result is shown once and any later resume, such as
	 * returning from the detail screen, shows the full map again.
	 */
	private boolean search = false;// 是否查询的结果，如果是查询结果一定要重新加载
	private ImageView imgView = null;// 头部返回按钮
	private LinearLayout l = null;// 大界面
	
	/**
	 * 初始化通讯查看界面
	 */
	@Override
	public void onCreate(Bundle saveInstaced) {
		super.onCreate(saveInstaced);
		// Built before sendMsg is called at the end of onCreate, so those messages have a handler
		// to reach.
		createHandle();
		// Android requires window features to be requested before setContentView, and
		// setFeatureInt can fill the custom title only once the content view is set.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		baseContext = this;
		setContentView(R.layout.contact_backup_list);
		nothingInfoImg = (ImageView)findViewById(R.id.nothing_hint);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_layout);
		// The shared title layout has both a photo button and a return button; this screen hides
		// the first and shows the second, reusing imgView for both.
		imgView = (ImageView) this.findViewById(R.id.dophoto);
		imgView.setVisibility(View.GONE);
		imgView = (ImageView) this.findViewById(R.id.img_return);
		imgView.setVisibility(View.VISIBLE);
		imgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		sms_list = (ListView) findViewById(R.id.contact_main_list);
		editQuery = (EditText) findViewById(R.id.contact_edit_query);
		btnQuery = (ImageButton) findViewById(R.id.contact_btn_query);
		btnOver = (Button) findViewById(R.id.contact_btn_return);
		btnOver.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		btnRefesh = (Button) findViewById(R.id.contact_btn_refresh);
		// Refresh stays disabled until a search has run, since there is nothing to reset before
		// then.
		btnRefesh.setEnabled(false);
		btnRefesh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text and leaving search false makes onResume rebuild the list from
				// receiveList.
				editQuery.setText("");
				btnRefesh.setEnabled(false);
				onResume();
			}
		});
		btnQuery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoft();
				String queryCon = editQuery.getText().toString();
				// Blank or whitespace-only input only shows a toast; otherwise the untrimmed text
				// is the match key, so any surrounding spaces must also appear in the name.
				if (!"".equals(queryCon.trim())) {
					search = true;
					// search must be set before onResume is called so that onResume picks
					// queryList instead of receiveList.
					queryList = getByWhere(receiveList, queryCon);
					btnRefesh.setEnabled(true);
					onResume();
				} else {
					Toast.makeText(
							ContactBackupViewActivity.this,
							getString(R.string.queryConditionNoNull), 200)
							.show();
				}
			}
		});
		// 点击界面其他地方隐藏键盘
		l = (LinearLayout) findViewById(R.id.contact_main_layout);
		l.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View vv) {
				hideSoft();

			}
		});
		// Stopping the dialog, for example by cancelling it, interrupts dealThread when one is
		// set.
		progressDialog = new ProgressDialog(baseContext) {
			@Override
			public void onStop() {
				if (dealThread != null) {
					dealThread.interrupt();
				}
			}
		};
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(getString(R.string.circleTip));
		progressDialog.setCancelable(true);
		// Shown here and dismissed in onResume, which runs right after onCreate, or by the handler
		// on code 0 or 22.
		progressDialog.show();
		Intent smsInt = getIntent();
		if(smsInt != null){
			Bundle bnd = smsInt.getExtras();
			if(bnd != null){
				receiveList = (HashMap<String, ArrayList<Object>>)bnd.get("contactAllBean");
				// Code 0 makes the handler show the empty-hint image and code 22 hides it; when
				// the Intent has no extras, neither code is sent.
				if(receiveList == null){
					sendMsg(0);
				}else{
					sendMsg(22);
				}
			}
		}
	}

	/**
	 * 根据查询条件进行集合查询
	 * 
	 * @param srcList
	 *            ：待查询的集合
	 * @param queryCon
	 *            ：查询关键字条件
	 * @return HashMap<String, ArrayList<Object>> :根据关键字查询的集合
	 */
	public HashMap<String, ArrayList<Object>> getByWhere(
			HashMap<String, ArrayList<Object>> srcList, String queryCon) {
		// Keeps each entry whose key contains queryCon as a case-sensitive substring and skips
		// null keys; the result holds the same list objects as the source. Example: keys "Zhang
		// San" and "Li Si" with query "San" give a map holding only "Zhang San". Returns null when
		// srcList is null or empty, and list2Map turns that into an empty list.
		HashMap<String, ArrayList<Object>> qList = null;
		if (srcList != null && srcList.size() > 0) {
			Set<String> set = srcList.keySet();
			qList = new HashMap<String, ArrayList<Object>>();
			for (String str : set) {
				ArrayList<Object> linkList = new ArrayList<Object>();
				if(str != null){
					if (str.indexOf(queryCon) > -1) {
						linkList = srcList.get(str);
						qList.put(str, linkList);
					}
				}
			}
		}
		return qList;
	}

	/**
	 * 把map转为list进行显示适配工作
	 * 
	 * @param mapLs
	 * @return List<HashMap<String, Object>>
	 */
	private List<HashMap<String, Object>> list2Map(
			HashMap<String, ArrayList<Object>> mapLs) {
		// Produces one adapter row per key, in HashMap iteration order rather than sorted.
		// "displayName" is the key and "phone" is data1 of the first row whose mimetype ends in
		// ".item/phone_v2". A null row list gives an empty phone, and a list with no phone row
		// leaves the "phone" key out.
		ArrayList<HashMap<String, Object>> lss = new ArrayList<HashMap<String, Object>>();
		if (mapLs != null) {
			Set<String> names = mapLs.keySet();
			for (String st : names) {
				ArrayList<Object> bjs = mapLs.get(st);
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("displayName", st);
				// Adding the row before filling it works because the list holds the same map
				// object that is filled next.
				lss.add(item);
				if (bjs == null) {
					item.put("phone", "");
				} else {
					for (Object jj : bjs) {
						// Each element is expected to be a LinkMan; any other type throws
						// ClassCastException.
						LinkMan link = (LinkMan) jj;
						if (link != null) {
							if (link.getMimetype() != null
									&& link.getMimetype().endsWith(
											".item/phone_v2")) {
								item.put("phone", link.getData1());
								// Stops at the first phone, so later numbers never replace it.
								break;
							}
						}
					}
				}
			}
		}
		return lss;
	}

	/**
	 * 根据是否为查询结果重新加载联系人列表
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (search) {
			search = false;
			tempList = queryList;
		}else{
			tempList = receiveList;
		}
		// Rebuilt on every resume so it reflects the map chosen above; the two keys map in order
		// to the name and phone text views of the item layout.
		adapter = new SimpleAdapter(this, list2Map(tempList),
				R.layout.contact_list_item, new String[] { "displayName",
						"phone" }, new int[] { R.id.contact_txt_displayName,
						R.id.contact_txt_phone });
		sms_list.setAdapter(adapter);
		sms_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> group, View view, int id,
					long ss) {
				// The tapped name is read back from the row view and used as the tempList key,
				// which works because names are the keys. The list goes through the Bundle as a
				// Serializable, so its LinkMan elements must be serializable too.
				TextView txt = (TextView) view
						.findViewById(R.id.contact_txt_displayName);
				Intent viewIntent = new Intent(ContactBackupViewActivity.this,
						ContactItemViewActivity.class);
				Bundle budle = new Bundle();

				budle.putSerializable("contactItemBean", tempList.get(txt
						.getText().toString()));
				viewIntent.putExtras(budle);
				startActivity(viewIntent);
			}
		});
		// 取消进度提示
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}

	/**
	 * 销毁时释放内部变量
	 */
	@Override
	public void onDestroy() {
		sms_list = null;
		editQuery = null;
		btnQuery = null;
		tempList = null;
		receiveList = null;
		l = null;
		queryList = null;
		super.onDestroy();
	}
	
	@Override
	protected void createHandle(){
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages are ignored while the handling thread is interrupted. Codes 22 and 0
				// close the dialog and hide or show the empty-hint image; -1, -2 and 33 only close
				// the dialog.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 22:
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						if(nothingInfoImg != null){
							nothingInfoImg.setVisibility(View.GONE);
						}
						break;
					case 0:
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						if (nothingInfoImg != null) {
							nothingInfoImg.setVisibility(View.VISIBLE);
						}
						break;
					case -1:
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						break;
					case -2:
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						break;
					case 33:
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						break;
					default:
						break;
					}
				}
			}
		};
	}
	

}
