/*
 * Shows one user's photos in a paged grid. Message code 1000 is handled in createHandle by
 * loadPage, which starts a worker thread that posts the user code, owner, page and ID bounds to
 * the photos URL. parsetString then runs on the UI thread, appends the parsed SPhotoItemBean items
 * to beanList and sends a status code that sets the hint text and footer. The adapter also
 * observes the shared PhotoObservable, so updates refresh the grid and rebuild serialList, the
 * copy handed to PhotoBigViewTrue when a cell is tapped.
 */
package com.pelnevio.zone.personalcenter;

import android.content.Context;
import android.content.Intent;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.activity.PhotoBigViewTrue;
import com.pelnevio.zone.activity.ViewHolderB;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.data.PhotoObservable;
import com.pelnevio.zone.datamodel.SPhotoItemBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/********
 * 图片相册专辑
 *
 */
public class PhotoGridActivity extends NewBaseActivity{

	private GridView grid = null;
	private GridAdapter gridAdapter ;
	private String photoUrl = "";
	private String photoBoxId = "";
	private String photoId = "";
	/**
	 * This 1-based page number is sent with each request; together with pageSize, it decides
	 * whether the footer offers another page.
	 */
	private short pageIndex = 1;
	private final short pageSize = 20;
	private ImageView imgView = null;
	/**
	 * Holds the copies made by toSerial, passed whole to the big-photo view and rebuilt on each
	 * observer update.
	 */
	private ArrayList<SPhotoItemBean> serialList = null;
	private PhotoObservable obs = null;
	private String nickname ;
	private String headUrl ;
	private String owner ;
	private String noTitle ;
	/**
	 * The worker thread writes the raw response here, and parsetString reads it on the UI thread.
	 */
	private String result = "";
	private Bitmap mDefaultIcon ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent dataIntent = this.getIntent();
		if (dataIntent != null){
			Bundle ddBund = dataIntent.getExtras();
			if (ddBund != null) {
				nickname = ddBund.getString("nickname");
				headUrl = ddBund.getString("headUrl");
				owner = ddBund.getString("owner");
				noTitle = ddBund.getString("noTitle");
			}
		}
		// A noTitle extra of "YES" drops the custom title and with it the return and refresh
		// buttons; null or any other value keeps them.
		if(!"YES".equals(noTitle)) requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.photo_grid_layout);
		this.baseContext = this;
		if(!"YES".equals(noTitle)){
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_layout);
			imgView = (ImageView)findViewById(R.id.img_return);
			imgView.setVisibility(View.VISIBLE);
			imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PhotoGridActivity.this.finish();
				}
			});
			imgView = (ImageView)findViewById(R.id.btn_refresh);
			imgView.setVisibility(View.VISIBLE);
			imgView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Emptying the list and notifying the adapter clears the grid before
					// reloading, and zeroing the ID bounds makes the next request look like a
					// first load.
					beanList.clear();//释放内存
					changeUI();

					//重置变量;
					PhotoGridActivity.this.maxLsId = 0;
					PhotoGridActivity.this.minLsId = 0;
					PhotoGridActivity.this.pageIndex = 1;

					footerLayout.setVisibility(View.VISIBLE);
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
					nothingInfoTxt.setText(R.string.please_loading);
					nothingInfoTxt.setVisibility(View.VISIBLE);

					sendMsg(1000);
				}
			});
		}

		this.photoUrl =  this.getString(R.string.photosUrl);

		this.createHandle();
		nothingInfoTxt = (TextView)findViewById(R.id.txt_hint);
		footerLayout = (LinearLayout)findViewById(R.id.footerlayout);
		imgFooter = (ImageView)findViewById(R.id.click_more);
		loadFooter = (TableRow) findViewById(R.id.tbrow);
		imgFooter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// More is requested only if the last page came back full and fewer than 80 items
				// are held. Example: pageIndex 1 with 20 items loads page 2, while 15 items, or 80
				// after four pages, go to code 11, which hides the footer.
				if(PhotoGridActivity.this.beanList.size() >= (PhotoGridActivity.this.pageIndex + 0) * pageSize
						&& PhotoGridActivity.this.beanList.size() < 80){//缓存最多带4页数据
					PhotoGridActivity.this.pageIndex ++;
					PhotoGridActivity.this.bImgFooterClick = true;
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
					sendMsg(1000);
				}else{
					PhotoGridActivity.this.bImgFooterClick = true;
					sendMsg(11);
				}
			}
		});

        beanList = new ArrayList<>();
		grid = (GridView) findViewById(R.id.photoGrid);
		gridAdapter = new GridAdapter(this);
		this.baseAdapter = gridAdapter;
		grid.setAdapter(gridAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adView, View view, int position, long id) {
				if(PhotoGridActivity.this.beanList != null && PhotoGridActivity.this.beanList.size() > position ){
					// serialList is built here only while it is still null, so an existing copy is
					// reused unless an observer update rebuilt it.
					toSerial(false);
					Intent intent = new Intent(PhotoGridActivity.this.baseContext, PhotoBigViewTrue.class);
					intent.putExtra("photoBoxID", PhotoGridActivity.this.photoId);
					intent.putExtra("headUrl", PhotoGridActivity.this.headUrl);
					intent.putExtra("nickname", PhotoGridActivity.this.nickname);
					intent.putExtra("owner", PhotoGridActivity.this.owner);
					// The viewer gets the full list plus the tapped index rather than a single
					// photo.
					intent.putExtra("selectedID", position);
					intent.putExtra("serialObject",PhotoGridActivity.this.serialList);

					PhotoGridActivity.this.startActivity(intent);
				}
			}
		});

		this.sendMsg(1000);
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Pushes any pending change from the shared observable to its observers, such as
		// gridAdapter, and then clears the changed flag.
		if(obs != null){
			obs.notifyObservers();
			obs.clearChanged();
		}
	}
	/*************适配器***********/
	class GridAdapter extends BaseAdapter implements Observer{
		private LayoutInflater mInflater;
		private Context mContext;

		public  GridAdapter(Context c) {
			this.mContext = c;
			this.mInflater = LayoutInflater.from(this.mContext);
			// Decodes the placeholder once per adapter into the outer mDefaultIcon, which is shown
			// for items whose bitmap has not loaded yet.
			mDefaultIcon = BitmapFactory.decodeResource(c.getResources(), R.drawable.default_photo);
		}
		public int getCount() {
			return beanList == null ? 0 : beanList.size();
		}
		public Object getItem(int position) {
			// Returns the position itself, not the bean; code that needs the item reads beanList
			// directly.
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated once and then recycled, and the ViewHolderB kept as the tag
				// spares later calls the ImageView lookup.
				convertView = mInflater.inflate(R.layout.photo_night_item, null);
				holder = new ViewHolderB();
				holder.headIcon = (ImageView) convertView.findViewById(R.id.ItemImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderB) convertView.getTag();
			}
			SPhotoItemBean lsb = ((SPhotoItemBean)beanList.get(position));
			if(lsb.getBitmap() == null){//图片未加载时显示默认图
				holder.headIcon.setImageBitmap(mDefaultIcon);
			}else{
				holder.headIcon.setImageBitmap(lsb.getBitmap());
			}
			return convertView;
		}
		@Override
		public void update(Observable observable, Object data) {
			changeUI();
			toSerial(true);
		}
	}

	/**
	 * Builds the same request worker as loadPage but does not register with the observable.
	 */
	private void initList(){
		runnable = new Runnable() {
			public void run() {
				NewNetHttpPost contactNet = new  NewNetHttpPost();

				contactNet.addNameValuePair(ConstCls.USERCODE,LoginBusiness.getUserCode());
				contactNet.addNameValuePair("targetId",PhotoGridActivity.this.owner);

				contactNet.addNameValuePair("pageIndex",pageIndex + "");
				contactNet.addNameValuePair("pageSize","20");
				// The highest and lowest photo IDs seen so far go with the page index; both are 0
				// before the first page and after a refresh.
				contactNet.addNameValuePair(ConstCls.MAXID,maxLsId + "");
				contactNet.addNameValuePair(ConstCls.MINID,minLsId + "");
				contactNet.setUrl(photoUrl);
				result = contactNet.doRequest(filesDir,"/jwyzone/dataFiles/","photoGrid.data",true);

				// Parsing touches beanList and views, so it is posted to the UI thread.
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
	private void loadPage(){

		// The worker is created once and reused, yet each call starts a new thread that reads the
		// current pageIndex and ID bounds.
		if(runnable == null) runnable = new Runnable() {
			public void run() {
				NewNetHttpPost contactNet = new  NewNetHttpPost();

				contactNet.addNameValuePair(ConstCls.USERCODE,LoginBusiness.getUserCode());
				contactNet.addNameValuePair("targetId",PhotoGridActivity.this.owner);

				contactNet.addNameValuePair("pageIndex",pageIndex + "");
				contactNet.addNameValuePair("pageSize","20");
				contactNet.addNameValuePair(ConstCls.MAXID,maxLsId + "");
				contactNet.addNameValuePair(ConstCls.MINID,minLsId + "");
				contactNet.setUrl(photoUrl);
				result = contactNet.doRequest(filesDir,"/jwyzone/dataFiles/","photoGrid.data",true);

				runOnUiThread(new Runnable() {
					public void run() {
						parsetString(result);
					}
				});
			}
		};
		dealThread = new Thread(runnable);
		dealThread.start();

		// Registers the adapter with the shared observable and hands it this activity's own
		// beanList instance.
		if(obs == null) obs = PhotoObservable.getInstance();
		obs.addObserver(gridAdapter);//注册适配器为观察者;
		obs.setDataList(beanList);
	}
    private void parsetString(String str){
		// Null, empty or "0" goes to code 11. "-11" maps to 55, "-22", "-33" and "-1" to 44, and
		// "406" to 406; only the first three are compared after trimming.
		if(result != null && !"".equals(result) && !result.equals("0")){
			if("-11".equals(result.trim())){//如果登录Test码不通过;
				sendMsg(55);
			}else if("-22".equals(result.trim()) || "-33".equals(result.trim())){
				sendMsg(44);
			}else if("-1".equals(result)){
				sendMsg(44);
			}else if("406".equals(result)){
				sendMsg(406);
			}else{
				// Records are split on "<br>" and fields on "--g85w-wls--". A record needs at
				// least nine fields, field 5 is not read, and shorter records are skipped.
				String[] appgamebean = str.split("<br>");
				if(appgamebean != null){
					String sArr[] = null;
					SPhotoItemBean bean = null;
					String nId = "";
					for (int i = 0; i < appgamebean.length; i++) {
						sArr = (appgamebean[i]).split("--g85w-wls--");

						if (sArr != null && sArr.length > 8) {
							bean = new SPhotoItemBean();
							nId = sArr[0];
							bean.setPhotoId(nId);//ID
							try{
								// Tracks the ID range of loaded photos, skipping non-numeric IDs.
								// Example: from 0/0, ID 50 sets max and min to 50, and then ID 48
								// lowers min to 48.
								int iId = Integer.parseInt(nId);
								if(iId > maxLsId){
									maxLsId = iId;
									if(minLsId == 0) minLsId = maxLsId;
								}
								if(iId < minLsId) minLsId = iId;
							}catch(Exception e){}

							bean.setPhotoName(sArr[1]);//name
							bean.setUploadTime(sArr[2]);
							bean.setwAddress(sArr[3]);
							bean.setPbId(photoBoxId);
							bean.setFrom(sArr[4]);
							bean.setImgAdvice(0);//赞一个都没有;
							bean.setBigImgUrl(sArr[6]);
							bean.setHeadImgUrl(sArr[7]);
							bean.setUserCode(sArr[8]);
							if(beanList == null) break;//预防事出突然;
							beanList.add(bean);
						}
					}
					// Code 11 is sent only if beanList is still empty; a page with no valid
					// records after earlier pages still sends 99.
					if(beanList == null || beanList.size() <= 0) sendMsg(11);
					else sendMsg(99);
				}else{
					sendMsg(11);//表示相册还是空得；
				}
			}
		}else{
			sendMsg(11);//表示相册还是空得；
		}
	}
	/**************
	 * 消息处理方法;
	 */
	@Override
	protected void createHandle() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// No message is handled once the handling thread has been interrupted.
				if (!Thread.currentThread().isInterrupted()) {

					switch (msg.what) {
						case 1000:
							loadPage();
							break;
						case 44:
							// Error codes 44, 406 and 55 show their hint only on a load not
							// started from the footer, and each then sends code 10 to settle the
							// footer.
							if (!bImgFooterClick && nothingInfoTxt != null) {
								nothingInfoTxt.setText(R.string.netAnomalies);
								nothingInfoTxt.setVisibility(View.VISIBLE);
							}
							PhotoGridActivity.this.sendMsg(10);
							break;
						case  406://说明没有权限
							if(!bImgFooterClick && nothingInfoTxt != null){
								nothingInfoTxt.setText(R.string.no_auth);
								nothingInfoTxt.setVisibility(View.VISIBLE);
							}
							PhotoGridActivity.this.sendMsg(10);
							break;
						case  55:
							if (!bImgFooterClick && nothingInfoTxt != null){
								nothingInfoTxt.setText(R.string.connectError);
								nothingInfoTxt.setVisibility(View.VISIBLE);
							}
							PhotoGridActivity.this.sendMsg(10);
							break;
						case  11:
							// An empty result shows the nothing-info hint unless a footer click
							// started the load, in which case the hint is hidden; both footer
							// parts are hidden either way.
							if (!bImgFooterClick && nothingInfoTxt != null) {
								nothingInfoTxt.setText(R.string.nothinginfo);
								nothingInfoTxt.setVisibility(View.VISIBLE);
							} else nothingInfoTxt.setVisibility(View.GONE);
							if(imgFooter != null) imgFooter.setVisibility(View.GONE);
							if(loadFooter != null) loadFooter.setVisibility(View.GONE);
							break;
						case  99:
							if(nothingInfoTxt != null) nothingInfoTxt.setVisibility(View.GONE);
							PhotoGridActivity.this.loadingHead();
							// Shows the more-button again and hides the spinner; code 10 may then
							// hide the whole footer.
							if(imgFooter != null) imgFooter.setVisibility(View.VISIBLE);
							if(loadFooter != null) loadFooter.setVisibility(View.GONE);
							PhotoGridActivity.this.sendMsg(10);//更新footer布局;
							break;
						case 10:
							// Hides the footer when the last page was short. Example: pageIndex 2
							// with 33 items is below 40, so no further page is offered.
							if (PhotoGridActivity.this.beanList == null
									|| PhotoGridActivity.this.beanList.size() < (PhotoGridActivity.this.pageIndex + 0) * pageSize) {
								if (PhotoGridActivity.this.footerLayout != null)
									footerLayout.setVisibility(View.GONE);
							}
							break;
						default:
							break;
					}
				}
			}
		};
	}
	private void toSerial(boolean rsh){
		// Since && binds before ||, the copy is rebuilt when rsh is true, or when none exists yet
		// and beanList has items; null entries are skipped.
		if(rsh || serialList == null
				&& beanList != null && beanList.size() != 0){
			serialList = new ArrayList<SPhotoItemBean>();
			SPhotoItemBean b1 = null;
			if(beanList != null && beanList.size() > 0)
				for(Object oj : beanList){
					if(oj != null){
						b1 = ((SPhotoItemBean)oj).toNewSerial();
						serialList.add(b1);
					}
				}
		}

	}
	private Runnable rui = new Runnable() {
		public void run() {
			// notifyDataSetChanged must run on the UI thread, and changeUI posts this runnable
			// there from any caller.
			if(gridAdapter != null && grid != null) gridAdapter.notifyDataSetChanged();
		}
	};
	private void changeUI(){
		if(this.rui != null) this.runOnUiThread(this.rui);
	}
	@Override
	protected void onDestroy(){
		// Pending messages are dropped so the handler does not reach the views released below.
		if (handler != null) {
			handler.removeMessages(55);
			handler.removeMessages(1);
			handler.removeMessages(11);
			handler.removeMessages(22);
			handler.removeMessages(33);
			handler.removeMessages(44);
			handler.removeMessages(99);
			handler.removeMessages(10);
			handler.removeMessages(406);
			handler.removeMessages(1000);
		}
		holder = null;
		rui = null;
		// beanList is cleared before it is dropped; loadPage gave the shared observable this same
		// list.
		if(beanList != null) beanList.clear();
		beanList = null;
		baseAdapter = null;
		grid = null;
		mDefaultIcon = null;
		super.onDestroy();
	}
}
