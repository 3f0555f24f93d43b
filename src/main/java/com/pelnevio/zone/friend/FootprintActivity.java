/*
 * Shows a paged list of users fetched from the footprint URL for the logged-in user, and lets the
 * user open another user's page, start a chat, or send an add-friend message. onCreate builds the
 * list, its "more" footer and the add-friend dialog view, then calls getData. A background thread
 * posts the request, and parseString turns the reply into FriendMain beans. The beans are handed
 * to the UI thread through handler, which appends them to the shared beanList and sends message
 * 44. Message 44 refreshes the adapter, hands off to loadingHead via message 1, and resets the
 * footer. Tapping the footer raises pageIndex and repeats the fetch through loadRemnantItems.
 */
package com.pelnevio.zone.friend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.datamodel.FriendMain;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.otherperson.NewOtherPersonCenter;
import com.pelnevio.zone.util.ConstCls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FootprintActivity extends NewBaseActivity {
	private String friendfootUrl = "";
	private Context context;
	/**
	 * Pages are 1-based. beanList holds exactly pageIndex*pageSize beans only while every page so
	 * far came back full. For example, after one full page it holds 10 beans, which equals 1*10,
	 * so another page is offered.
	 */
	private static final short pageSize = 10;
	private short pageIndex = 1;
	private ViewHolder holder;
	private ImageView imgFooter;
	private ListView moodList;

	private Bitmap mDefaultIcon;

	private NewsAdapter newsAdapter;

	/**
	 * The row chosen for the add-friend dialog by setHead, or for a chat by the chat button. The
	 * send button reads it.
	 */
	private FriendMain fmBean = null;
	private View addFriendView = null;
	protected ImageView headImage = null;
	protected TextView nickNametxt = null;
	protected TextView reviewtxt = null;
	private EditText testContentEdt = null;
	private Button send_friend_btn = null;
	private Button cancel_add_btn = null;
	/**
	 * Id passed to showDialog and matched in onCreateDialog, which builds addDialog around
	 * addFriendView.
	 */
	private final int AFRIEND_DIALOG_ID = 1440;
	private LayoutInflater factory = null;
	private AlertDialog addDialog = null;
	private String result = "";
	private String addfriendUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this activity is embedded in a parent activity, dialogs, toasts and inflaters use
		// the parent's context.
		this.baseContext = getParent() != null ? getParent() : this;
		// The handler must exist before getData starts a thread that posts to it.
		createHandle();
		setContentView(R.layout.list_main);
		this.context = this;
		nothingInfoTxt = (TextView)this.findViewById(R.id.txt_hint);
		this.filesDir = getFilesDir();
		this.friendfootUrl = getString(R.string.visitFriendUrl);
		this.addfriendUrl = getString(R.string.addFriendUrl);
		// beanList is inherited, so it is emptied here to start each creation from page 1.
		beanList.clear();
		moodList = (ListView)findViewById(R.id.list_main);
		footerLayout = (LinearLayout)LayoutInflater.from(baseContext).inflate(R.layout.footer_more_layout, null);
		imgFooter = (ImageView)footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow)footerLayout.findViewById(R.id.tbrow);

		// The footer is added before setAdapter, as ListView requires on older platforms.
		moodList.addFooterView(footerLayout, null, true);
		imgFooter.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// More is fetched only when the last page was full and fewer than pageSize*8 = 80
				// beans are loaded. For example, at pageIndex 2 with 20 beans, page 3 is
				// requested; with 17 beans nothing happens. bImgFooterClick keeps later errors
				// from covering the loaded list with hint text.
				if(beanList.size() == (pageIndex + 0)*pageSize && beanList.size() < FootprintActivity.pageSize * 8){
					FootprintActivity.this.bImgFooterClick = true;
					// pageIndex is raised before the thread starts, because the thread reads it
					// for the request. The footer shows the loading row until message 44 swaps it
					// back.
					pageIndex++;
					loadRemnantItems();
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
				}
			}
		});
		addListMore();
		newsAdapter = new NewsAdapter(this);
		baseAdapter = newsAdapter;
		moodList.setAdapter(newsAdapter);
		moodList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positon, long id) {
				//点击底部“更多”行时没有对应的记录
				if(positon >= beanList.size()){
					return;
				}
				FriendMain tls = (FriendMain)beanList.get(positon);
				String code = tls.getUserCode();
				// Only other users' pages open. A tap on the user's own row, or with no logged-in
				// user, does nothing.
				if(LoginBusiness.getUserCode() != null && !LoginBusiness.getUserCode().equals(code)){
					Intent startIntent = new Intent(context,NewOtherPersonCenter.class);
					startIntent.putExtra("owner", code);
					startActivity(startIntent);
				}
			}

		});
		factory = LayoutInflater.from(baseContext);
		addFriendView = factory.inflate(R.layout.addfriend_message, null);
		headImage = (ImageView)addFriendView.findViewById(R.id.img_head);
		nickNametxt = (TextView)addFriendView.findViewById(R.id.txt_nickname);
		reviewtxt = (TextView)addFriendView.findViewById(R.id.txt_union);
		testContentEdt = (EditText)addFriendView.findViewById(R.id.edit_message);
		send_friend_btn = (Button)addFriendView.findViewById(R.id.btn_okadd);
		send_friend_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// A request is sent only for a selected user with a nonblank code. Otherwise the
				// dialog just closes.
				if(fmBean != null && !fmBean.getUserCode().trim().equals(""))
				{
					progressDialog = new ProgressDialog(baseContext);
					progressDialog.setIndeterminate(false);
					progressDialog.setMessage(getString(R.string.circleTip));
					progressDialog.setCancelable(true);
					progressDialog.show();

					// The runnable is stored in the inherited field and run on a new thread. A
					// reply of "1" posts 12 and anything else posts 13; both cases dismiss
					// progressDialog and show a toast on the UI thread.
					runnable = new Runnable(){

						@Override
						public void run() {
							// Without a logged-in user with a nonblank ID, nothing is sent and no
							// message is posted.
							if(LoginBusiness.getUser() != null && !LoginBusiness.getUser().getUserID().trim().equals("")){
								NewNetHttpPost netPost = new NewNetHttpPost();
								netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
								netPost.addNameValuePair("targetId", fmBean.getUserCode());
								netPost.addNameValuePair("body", testContentEdt.getText().toString().trim());
								netPost.setUrl(addfriendUrl);
								result = netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "tmp.data", false);
								if(result.equals("1")){
									sendMsg(12);
								}else{
									sendMsg(13);
								}
							}
						}

					};
					// addDialog is already set here, since this button lives inside that dialog's
					// view.
					addDialog.dismiss();
					dealThread = new Thread(runnable);
					dealThread.start();
				}
				else
				{
					addDialog.dismiss();
				}
			}
		});
		cancel_add_btn = (Button)addFriendView.findViewById(R.id.btn_canceladd);
		cancel_add_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View vs) {
				// Closes the keyboard that the message field may have opened.
				hideSoft();
				addDialog.dismiss();
			}

		});
		getData();
	}

	/**
	 * Fills the add-friend dialog from the row at positon and sets fmBean for the send button. It
	 * is called with the add button's view id, which equals the row position. The user code, not
	 * the nickname, is shown.
	 */
	protected void setHead(int positon){
		if(beanList == null || beanList.size() > positon)
		{
			fmBean = (FriendMain)beanList.get(positon);
			if(fmBean != null && !fmBean.getUserCode().equals(""))
			{
				nickNametxt.setText(fmBean.getUserCode());
			}
			if(fmBean != null && fmBean.getBitmap() != null)
			{
				headImage.setImageBitmap(fmBean.getBitmap());
			}
			else
			{
				headImage.setImageResource(R.drawable.hintinfo);
			}
		}
	}

	/**
	 * Requests the current page, which is page 1 on creation, and parses the reply on the same
	 * worker thread.
	 */
	private void getData(){
		runnable = new Runnable(){

			@Override
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(friendfootUrl);
				netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				netPost.addNameValuePair("pageIndex", "" + pageIndex);
				netPost.addNameValuePair("pageSize", "" + pageSize);
				String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/latest", "friendMood.data", true);
				parseString(response);
			}
		};

		dealThread = new Thread(runnable);
		dealThread.start();
	}

	private void addListMore(){
		moodList.setOnScrollListener(new AbsListView.OnScrollListener(){

			public void onScrollStateChanged(AbsListView listView,
					int scrollState) {
			}
			public void onScroll(AbsListView listView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// When the last row is visible, the "more" image is shown under the same rule as
				// the footer click, so it stays hidden after a short page or at 80 beans.
				if(firstVisibleItem + visibleItemCount >= totalItemCount ){
					if(beanList.size() == (pageIndex + 0)*pageSize && beanList.size() < FootprintActivity.pageSize * 8){
						imgFooter.setVisibility(View.VISIBLE);
					}else{
						imgFooter.setVisibility(View.GONE);
					}
				}
			}
		});
		moodList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	/**
	 * Same request as getData, plus targetId set to the logged-in user's code. It reuses the same
	 * cache file name.
	 */
	private void loadRemnantItems(){
		runnable = new Runnable(){

			@Override
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(friendfootUrl);
				netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
				netPost.addNameValuePair("targetId", LoginBusiness.getUserCode());
				netPost.addNameValuePair("pageIndex", "" + pageIndex);
				netPost.addNameValuePair("pageSize", "" + pageSize);
				String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/latest", "friendMood.data", true);
				parseString(response);
			}
		};

		dealThread = new Thread(runnable);
		dealThread.start();
	}
	/**
	 * The codes -11, -22 and -33 pass through as message codes, and an empty reply becomes 0.
	 * Otherwise records are split on "<br>" and fields on the separator string. Only records with
	 * exactly 7 fields are kept, and the rest are skipped. For example, "a<br>b" yields two
	 * records.
	 */
	private void parseString(String src){
		if("-11".equals(src)){
			//连接出错
			sendMsg(-11);
		}
		else if("-22".equals(src))
		{
			sendMsg(-22);
		}
		else if("-33".equals(src))
		{
			sendMsg(-33);
		}
		else if("".equals(src)){
			sendMsg(0);
		}
		else{
			//拆分记录列表
			String[] records = src.split("<br>");
			if(records != null){
				final List<FriendMain> pageBeans = new ArrayList<FriendMain>();
				for(String s:records){
					//拆分字段
					String[] record = s.split("--g85w-wls--");
					if(record != null && record.length == 7){
						FriendMain bean = new FriendMain();
						bean.setUserCode(record[0]);
						bean.setNickname(record[1]);
						bean.setHeadImgUrl(record[2]);
						bean.setwAddress(record[3]);
						bean.setFriendTime(record[4]);
						bean.setRecordCount(record[5]);
						bean.setFriendType(record[6]);
						// beanList becomes null in onDestroy, which stops collection midway.
						if(beanList != null){
							pageBeans.add(bean);
						}
						else{
							break;
						}
					}
				}
				// The append is posted so that beanList is changed only on the UI thread, where
				// the adapter reads it. beanList is checked again there because the activity may
				// have been destroyed in between.
				handler.post(new Runnable(){
					@Override
					public void run() {
						if(beanList != null){
							beanList.addAll(pageBeans);
							sendMsg(44);
						}
					}
				});
			}
			else{
				sendMsg(0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pending messages are dropped before fields are nulled, so queued cases do not run
		// against cleared views.
		if(handler != null){
			handler.removeMessages(1);
			handler.removeMessages(0);
			handler.removeMessages(-11);
			handler.removeMessages(-22);
			handler.removeMessages(44);
			handler.removeMessages(12);
			handler.removeMessages(13);
		}
		holder = null;
		moodList = null;
		newsAdapter = null;
		baseAdapter = null;
		beanList = null;
		mDefaultIcon = null;
		imgFooter = null;
		baseContext = null;
		super.onDestroy();
	}

	/**
	 * Caches a row's child views in the view's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView lay_nickname;
		LinearLayout img_head;
		LinearLayout lay_add;
		TextView txt_time;
		ImageView img_addfriend;
		ImageView img_chat;
	}

	/**
	 * Builds one row per bean in beanList. getItem returns the position, not the bean. Each child
	 * view's id encodes its row: nickname position+2, chat position+1, add button and head image
	 * position. The click handlers subtract the same offset. For example, row 5 gets ids 7, 6 and
	 * 5.
	 */
	class NewsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public NewsAdapter(Context context){
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
			//默认头像
			mDefaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_head);
		}

		public int getCount() {
			return beanList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		/**
		 * The add, chat and head views are rebuilt on every call after removeAllViews, so a
		 * recycled row never shows another row's buttons.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.footerprint_item, null);
				holder = new ViewHolder();
				holder.lay_nickname = (TextView)convertView.findViewById(R.id.txt_nickname);
				holder.txt_time = (TextView)convertView.findViewById(R.id.txt_time);
				holder.img_head = (LinearLayout)convertView.findViewById(R.id.img_head);
				holder.lay_add = (LinearLayout)convertView.findViewById(R.id.img_add_comment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final FriendMain fmBean = (FriendMain)beanList.get(position);
			final String code = fmBean.getUserCode();
			//内容赋值
			holder.lay_nickname.setText(fmBean.getNickname());
			holder.lay_nickname.setBackgroundResource(R.drawable.img_btn_v_style);
			holder.lay_nickname.setId(position + 2);
			if(LoginBusiness.getUserCode() != null && !LoginBusiness.getUserCode().equals(code)){
				holder.lay_nickname.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View vs) {
						if(beanList != null)
						{
							FriendMain tls = (FriendMain)beanList.get(vs.getId() - 2);
							String code = tls.getUserCode();
							Intent startIntent = new Intent(context,NewOtherPersonCenter.class);
							startIntent.putExtra("owner", code);
							startActivity(startIntent);
						}
					}
				});
			}
			//加好友、聊天按钮
			holder.lay_add.removeAllViews();
			ImageView addfriend = new ImageView(baseContext);
			addfriend.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			addfriend.setId(position);
			addfriend.setBackgroundResource(R.drawable.img_btn_style);
			addfriend.setPadding(10, 4, 10, 4);
			addfriend.setImageResource(R.drawable.addfriend);
			addfriend.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					setHead(v.getId());
					showDialog(AFRIEND_DIALOG_ID);
				}
			});
			// Only friendType "0" shows the add-friend button. Any other value hides it, leaving
			// just the chat button.
			if(fmBean.getFriendType().equals("0")){
				addfriend.setVisibility(View.VISIBLE);
			}else{
				addfriend.setVisibility(View.GONE);
			}

			ImageView chat = new ImageView(baseContext);
			chat.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			chat.setId(position + 1);
			chat.setPadding(10, 4, 10, 4);
			chat.setBackgroundResource(R.drawable.img_btn_style);
			chat.setImageResource(R.drawable.chat);
			chat.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					// Sets the activity's fmBean and clears its bitmap before the chat opens. The
					// bean's text fields go to ChatContentActivity in a Bundle.
					FootprintActivity.this.fmBean = (FriendMain)beanList.get(v.getId() - 1);
					Intent intent=new Intent(FootprintActivity.this,ChatContentActivity.class);
					if(fmBean != null && fmBean.getBitmap() != null)
					{
						fmBean.setBitmap(null);
					}
					Bundle bund = new Bundle();
					bund.putString("headImgUrl", fmBean.getHeadImgUrl());
					bund.putString("nickName", fmBean.getNickname());
					bund.putString("address", fmBean.getwAddress());
					bund.putString("chatNum", fmBean.getRecordCount());
					bund.putString("userCode", fmBean.getUserCode());
					intent.putExtras(bund);
					startActivity(intent);
				}
			});

			holder.lay_add.addView(addfriend, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			holder.lay_add.addView(chat, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			//时间
			holder.txt_time.setText(fmBean.getFriendTime());

			//头像
			ImageView img = new ImageView(baseContext);
			img.setScaleType ( ImageView.ScaleType.CENTER_INSIDE);
			img.setPadding(2, 2, 2, 2);
			img.setBackgroundResource(R.drawable.head_img_bg);
			img.setId(position);
			if(fmBean.getBitmap() == null){
				img.setImageBitmap(mDefaultIcon);
			}else{
				img.setImageBitmap(fmBean.getBitmap());
			}
			holder.img_head.removeAllViews();
			holder.img_head.addView(img,new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
			if(LoginBusiness.getUserCode() != null && !LoginBusiness.getUserCode().equals(code)){
				img.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View vs) {
						if(beanList != null)
						{
							FriendMain tls = (FriendMain)beanList.get(vs.getId());
							String code = tls.getUserCode();
							Intent startIntent = new Intent(context,NewOtherPersonCenter.class);
							startIntent.putExtra("owner", code);
							startActivity(startIntent);
						}
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * err "1" marks a bean whose head image is missing or failed, so it is not tried again. An
	 * empty URL or an IOException sets the mark. A loaded bitmap is stored on the bean and appears
	 * the next time getView draws that row.
	 */
	@Override
	protected void loadBitmap(BaseModel baseBean) {
		FriendMain friend = (FriendMain)baseBean;
		String urlStr = friend.getHeadImgUrl();
		if(!friend.getErr().equals("1")){
			try {
				if(urlStr == null || "".equals(urlStr)){
					friend.setErr("1");
				}
				else
				{
					Bitmap bitmap = loadBitmap(urlStr);
					friend.setBitmap(bitmap);
				}
			} catch (IOException e) {
				friend.setErr("1");
			}
		}
	}

	@Override
	protected Bitmap loadBitmap(String urlString) throws IOException {
		// Stores the shared MyImageLoader in the inherited loader field and delegates to it.
		loader = MyImageLoader.getInstance();
		return loader.loadBitmap(urlString,this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only AFRIEND_DIALOG_ID builds a dialog; any other id returns null.
		switch(id){
		case AFRIEND_DIALOG_ID:
			addDialog = new AlertDialog.Builder(baseContext)
			.setIcon(R.drawable.ico_say).setTitle(R.string.addFriend)
			.setView(addFriendView).create();
			dialog = addDialog;
			break;
		}
		return dialog;
	}

	@Override
	protected void createHandle() {
		// Runs on the UI thread. Codes 12 and 13 report the friend request, 1 starts head loading,
		// -11 and -22 show an error hint, 0 means an empty reply, 10 settles the footer, and 44
		// means new beans were appended.
		this.handler = new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				if(Thread.currentThread().isInterrupted()){
				}else{
					switch(msg.what){
					case 12:
						if(progressDialog != null)
						{
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext, getString(R.string.sendSucess), 200).show();
						break;
					case 13:
						if(progressDialog != null)
						{
							progressDialog.dismiss();
						}
						Toast.makeText(baseContext, getString(R.string.sendFailure), 200).show();
						break;
					case 1:
						loadingHead();
						break;
					case -11:
						// Error hints appear only when no footer tap has started a load, so a
						// failed later page leaves the list showing.
						if(!bImgFooterClick && nothingInfoTxt != null){
							nothingInfoTxt.setText(R.string.connectError);
							nothingInfoTxt.setVisibility(TextView.VISIBLE);
						}
						sendMsg(10);
						break;
					case -22:
						if(!bImgFooterClick && nothingInfoTxt != null){
							nothingInfoTxt.setText(R.string.netAnomalies);
							nothingInfoTxt.setVisibility(TextView.VISIBLE);
						}
						sendMsg(10);
						break;
					case 0:
						if(nothingInfoTxt != null && (beanList == null || beanList.size() <= 0))
						{
							nothingInfoTxt.setText(R.string.nothinginfo);
							nothingInfoTxt.setVisibility(TextView.VISIBLE);
						}
						else if(nothingInfoTxt != null && (beanList != null || beanList.size() >= 0))
						{
							nothingInfoTxt.setVisibility(TextView.GONE);
						}
						if(footerLayout != null){
							footerLayout.setVisibility(View.GONE);
						}
						break;
					case 10:
						// The footer stays only while beanList covers every requested page. For
						// example, at pageIndex 2, 20 beans keep it, while 15 beans mean the last
						// page was short, so the footer is removed.
						if(beanList != null && beanList.size() >= (pageIndex + 0) * pageSize){
						}else if(moodList != null && footerLayout != null){
							moodList.removeFooterView(footerLayout);
						}
						break;
					case 44:
						// An empty list after a reply shows the nothing-found hint, except during
						// a footer-triggered load.
						if(beanList.size() == 0){
							if(progressDialog != null)
							{
								progressDialog.dismiss();
							}
							if(!bImgFooterClick && nothingInfoTxt != null){
								nothingInfoTxt.setText(R.string.nothinginfo);
								nothingInfoTxt.setVisibility(TextView.VISIBLE);
							}
						}else{
							if(nothingInfoTxt != null)
							{
								nothingInfoTxt.setVisibility(TextView.GONE);
							}
							if(newsAdapter != null && moodList != null){
								newsAdapter.notifyDataSetChanged();
							}
							// The adapter is refreshed before head loading begins for the new
							// rows.
							sendMsg(1);
						}
						// The "more" image replaces the loading row after every page, and then
						// message 10 decides whether the footer stays.
						if(imgFooter != null){
							imgFooter.setVisibility(View.VISIBLE);
						}
						if(loadFooter != null){
							loadFooter.setVisibility(View.GONE);
						}
						sendMsg(10);
						break;
					default:
						break;
					}
				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// The first press of Back goes to returnHome and is consumed. Repeats and other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& keyEvent.getRepeatCount() == 0) {
			returnHome();
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}


}
