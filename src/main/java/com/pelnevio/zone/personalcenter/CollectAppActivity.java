/*
 * Shows the signed-in user's collected apps as a paged list, and lets the user remove an entry. A
 * background thread posts the user code, page index, page size and the highest and lowest ids seen
 * so far to the collect-list URL. parsetString then runs on the UI thread and appends the parsed
 * records to beanList. It reports the outcome as a message code to the handler, which updates the
 * hint text, the footer and the adapter. Tapping the footer's "more" image loads the next page
 * through message 1000. A row's delete icon records the row index and favorite id, and confirming
 * the dialog posts a cancel request whose result arrives as message 12 or -12.
 */
package com.pelnevio.zone.personalcenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.privates.dangle.DetailViewActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.activity.ViewHolderB;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.PSoftwareBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

/**我的收藏
 * 
 */
public class CollectAppActivity extends NewBaseActivity {

	private Bitmap startImage;
	/**
	 * Holds the last raw response written by the list request runnable; parsetString reads its
	 * status codes from this field.
	 */
	private String result = "";
	private String getConUrl = "";

	private ListView recomment_list_game = null;
	/**
	 * Page number sent with each list request, starting at 1 and increased by one for each
	 * accepted footer click.
	 */
	private int pageIndex = 1;

	private ViewItem holder=null;
	private int pageSize = 10;
	
	private Bitmap mDefaultIcon ;
	private SoftwAdaper adapter=null;
	/**
	 * Row index and favorite id of the entry chosen for deletion, set by the row's delete icon and
	 * read later by the dialog and by message 12.
	 */
	private int delCommentIndex=0;
	private String favoriteId=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to come before setContentView, which is why the title bar is dropped
		// first.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		baseContext = CollectAppActivity.this;
		createHandle();
		
		setContentView(R.layout.private_list_main);
		nothingInfoTxt= (TextView) findViewById(R.id.txt_hint);
		mDefaultIcon = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.soft_default);
		filesDir =getFilesDir();
		getConUrl = getString(R.string.collectSoftwareListUrl);
		recomment_list_game = (ListView) findViewById(R.id.recomment_main_list);
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(
				R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		imgFooter.setVisibility(View.GONE);
		// The footer is added before setAdapter, which older Android releases require for
		// addFooterView.
		recomment_list_game.addFooterView(footerLayout, null, true);
		
		imgFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Another page is requested only when every page so far came back full and fewer
				// than 80 items are held: with pageIndex 1 and pageSize 10, 10 items load page 2,
				// while 7 items send message 0, which hides the footer.
				if (beanList.size() >= (pageIndex + 0) * pageSize
						&& beanList.size() < 80) {
					bImgFooterClick = true;
					pageIndex = pageIndex + 1;
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
					sendMsg(1000);

				} else {
					bImgFooterClick = true;
					sendMsg(0);
				}

			}
		});
		adapter =new SoftwAdaper(baseContext);
		baseAdapter =adapter;
		recomment_list_game.setAdapter(adapter);
		recomment_list_game.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int position,
					long id) {
					if(beanList!=null){
						// The footer occupies position beanList.size(), so this check keeps taps
						// on it from reaching the list.
						if(position<beanList.size()){
							PSoftwareBean appandgame =(PSoftwareBean)beanList.get(position);
							String isValid=appandgame.getAvailability();
							// An availability of "0" marks an entry that can no longer be opened,
							// so a toast is shown instead of the detail screen.
							if(!"0".equals(isValid)){
							Intent intent =new Intent(CollectAppActivity.this,DetailViewActivity.class);
							Bundle bundle =new Bundle();
							bundle.putString("softId", appandgame.getSoftwareId());
							bundle.putString("areaCode", appandgame.getAreaName());
							bundle.putString("collectApp", "collectApp");
							intent.putExtras(bundle);
							startActivity(intent);
							}else{
								Toast.makeText(CollectAppActivity.this,getString(R.string.soft_invalid), 200).show();
							}

						}
						
					}
				
			}
			
		});
		// The same runnable is reused by loadRemnantItems for later pages, so its pageIndex and id
		// bounds are read fresh on each run.
		runnable = new Runnable() {
			@Override
			public void run() {
				NewNetHttpPost contactNet = new NewNetHttpPost();
				contactNet.addNameValuePair(ConstCls.USERCODE,
						LoginBusiness.getUserCode());
				contactNet.addNameValuePair("pageIndex", pageIndex + "");
				contactNet.addNameValuePair("pageSize", pageSize + "");
				// The highest and lowest software ids parsed so far are sent back, so the server
				// can tell which items the client already has.
				contactNet.addNameValuePair(ConstCls.MAXID, maxLsId + "");
				contactNet.addNameValuePair(ConstCls.MINID, minLsId + "");
				contactNet.setUrl(getConUrl);
				result = contactNet.doRequest(filesDir, "/jwyzone/dataFiles/softdown",
						"collectApp.data",true);
				// Parsing and adapter updates must run on the UI thread, so the network thread
				// hands the response back here.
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
	/**
	 * showDialog builds dialog 10001 once and reuses it, so the confirm button reads favoriteId
	 * from the field at click time rather than capturing it.
	 */
	@Override
	protected Dialog onCreateDialog(int dId) {
		switch (dId) {
		case 10001:
			addDialog = new AlertDialog.Builder(baseContext)
					.setIcon(R.drawable.hintinfo)
					.setTitle(getString(R.string.deltitle))
					.setMessage(getString(R.string.hintContnet))
					.setPositiveButton(getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									deleteComment();

								}
							})
					.setNegativeButton(getString(R.string.dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			return addDialog;
		}
		return null;
	}
	/**
	 * Posts the cancel-collection request for the current favoriteId off the UI thread; a reply of
	 * "1" sends message 12, which removes the row, and any other reply sends -12.
	 */
	private void deleteComment() {
		Runnable rable = new Runnable() {
			@Override
			public void run() {
				NewNetHttpPost netPost = new NewNetHttpPost();
				netPost.setUrl(getString(R.string.cancelCollectUrl));
				netPost.addNameValuePair(ConstCls.USERCODE,LoginBusiness.getUserCode());
				netPost.addNameValuePair("favoriteId", favoriteId);

				String message = netPost.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "temp.data", false);
				if (message.equals("1")) {
					sendMsg(12);
				} else {
					sendMsg(-12);
				}

			}
		};
		Thread thead = new Thread(rable);
		thead.start();
	}
	/**
	 * Loads the next page with the same request as onCreate; since onCreate always assigns
	 * runnable, the fallback runnable is built only if that one is absent.
	 */
	private void loadRemnantItems() {
		if (runnable == null) {
			runnable = new Runnable() {
				@Override
				public void run() {
					NewNetHttpPost requestDatas = new NewNetHttpPost();
					requestDatas.setUrl(getConUrl);
					requestDatas.addNameValuePair(ConstCls.USERCODE,
							LoginBusiness.getUserCode());
					requestDatas.addNameValuePair("pageIndex", pageIndex + "");
					requestDatas.addNameValuePair("pageSize", pageSize + "");
					requestDatas.addNameValuePair(ConstCls.MAXID, maxLsId + "");
					requestDatas.addNameValuePair(ConstCls.MINID, minLsId + "");
					final String result = requestDatas.doRequest(filesDir, "/jwyzone/dataFiles/softdown",
							"collectApp.data", true);
					runOnUiThread(new Runnable() {
						public void run() {
							parsetString(result);
						}
					});
				}
			};
		}
		// A new Thread is started each time because a Thread object can run only once, while the
		// runnable can be reused.
		new Thread(runnable).start();
	}
	/**
	 * Message codes: 0 means nothing more to load, 1 refreshes the header, 10 decides whether the
	 * footer stays, 11 means an empty reply, 12 and -12 report a delete, 44 and 55 report network
	 * errors, 66 means a page was parsed, 406 means no authorisation, and 1000 loads the next
	 * page.
	 */
	@Override
	protected void createHandle()
	{
		handler=new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(!Thread.currentThread().isInterrupted()){
					switch(msg.what)
					{
						case -12:
							Toast.makeText(CollectAppActivity.this, getString(R.string.operate_failure), 200).show();
							break;
						// The empty-list hint is shown only when this is not a footer-triggered
						// load, so an empty later page keeps the rows already shown.
						case 0:
							if(!bImgFooterClick)
							{
			            		if(nothingInfoTxt!=null){
			            			nothingInfoTxt.setText(R.string.nothinginfo);
								}
							}
							if(imgFooter!=null){
			            		imgFooter.setVisibility(View.GONE);
			            	}
							if(loadFooter!=null){
								loadFooter.setVisibility(View.GONE);
							}
							  break;
						case 1:
							loadingHead();
							break;
			              case 10:
			    			// The footer stays only if the last page was full: with pageIndex 2
			    			// and pageSize 10, 20 items keep it, while 13 items hide the whole
			    			// footer layout.
			    			if (beanList != null && beanList.size()>= (pageIndex + 0) * pageSize) {
								
							} else {
								if (recomment_list_game != null&&footerLayout!=null) {
									footerLayout.setVisibility(View.GONE);
								}
							}
			    			break;
			              case 11:
			            	  if(!bImgFooterClick&&nothingInfoTxt!=null){
			            			nothingInfoTxt.setText(R.string.nothinginfo);
			            		}
				        		sendMsg(10);
				        		break;
			              // The row is removed locally only after the server reply was "1", and
			              // the size check guards against an index that no longer exists.
			              case 12:
			            	  if (beanList != null && beanList.size() > delCommentIndex) {
									beanList.remove(delCommentIndex);
									changeUI();
								}
								favoriteId=null;
								Toast.makeText(CollectAppActivity.this, getString(R.string.operate_success), 200).show();
								break;
			              case 44:
			            	  if(!bImgFooterClick&&nothingInfoTxt!=null){
				            			nothingInfoTxt.setText(R.string.netAnomalies);
				            		}
					        		sendMsg(10);
					        		break;
			              case 55:
			            	  if(!bImgFooterClick&&nothingInfoTxt!=null) {
				            			nothingInfoTxt.setText(R.string.connectError);
				            		}
					        		sendMsg(10);
					        		break;
			              // After a parse, a non-empty list hides the hint and refreshes the rows;
			              // either way the "more" image returns, the loading row hides, and
			              // message 10 decides whether the footer stays.
			              case 66:
			            	  	if (beanList != null && beanList.size() != 0) {
								if(nothingInfoTxt!=null){
									nothingInfoTxt.setVisibility(View.GONE);	
								}
				        			
				        			changeUI();
				        		sendMsg(1);
				        		} else {
				        			if(nothingInfoTxt!=null){
				            			nothingInfoTxt.setText(R.string.nothinginfo);
				            			
									}
								}
			            	  		if(imgFooter!=null){
			            			imgFooter.setVisibility(View.VISIBLE);
			            	  		}
			            	  		if(loadFooter!=null){
			            		loadFooter.setVisibility(View.GONE);
			            	  		}
				        		sendMsg(10);
				        		break;
			              case 406:
			            	  if(!bImgFooterClick&&nothingInfoTxt!=null) {
		            			nothingInfoTxt.setText(R.string.no_auth);
			            	  }
			            	  sendMsg(10);
			            	  break;
			              // Message 1000 comes from a footer click after pageIndex has already
			              // been increased.
			              case 1000:
			            	  loadRemnantItems();
			            	  break;

					}
				}
			}
		};
	}
	/**
	 * runOnUiThread runs the refresh at once when already on the UI thread, as it is when called
	 * from the handler.
	 */
	private void changeUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adapter != null&&recomment_list_game!=null) {
					adapter.notifyDataSetChanged();
				}

			}
		});
	}
	 // Records are separated by "<br>", fields within a record by "--g85w-wls--"
	 private void parsetString(String content)
	 {
		 // Status checks read the result field, while the records are split from content; "0" or
		 // an empty reply goes to message 11.
		 if(result != null  && !result.equals("0") && !"".equals(result)){
				// "-11" maps to a connection error (55); "-22", "-33" or "-1" map to a network
				// anomaly (44); "406" maps to no authorisation.
				if("-11".equals(result.trim()))
				{
					sendMsg(55);
				}
				else if("-22".equals(result.trim()) || "-33".equals(result.trim()) || result.equals("-1"))
				{
					sendMsg(44);
				}else if("406".equals(result)){
					sendMsg(406);
				}
				else
				{
					String[] appgamebean = content.split("<br>");
					if (appgamebean != null) {
						for (int i = 0; i < appgamebean.length; i++) {
							String[] property = appgamebean[i].split("--g85w-wls--");
							// Records with fewer than 12 fields are skipped; fields beyond the
							// twelfth are ignored.
							if (property != null && property.length >= 12) {
								PSoftwareBean gamebean = new PSoftwareBean();
								gamebean.setHeadImgUrl(property[0]);
								String nId = property[1];
								gamebean.setSoftwareId(nId);
								// Tracks the id range: starting with both bounds at 0, ids 5, 9, 3
								// give max 5 and min 5, then max 9, then min 3; a non-numeric id
								// leaves both bounds unchanged.
								try {
									int iId = Integer.parseInt(nId);
									if (iId > maxLsId) {
										maxLsId = iId;
										if (minLsId == 0) {
											minLsId = maxLsId;
										}
									}
									if (iId < minLsId) {
										minLsId = iId;
									}

								} catch (Exception e) {
								}
								gamebean.setSoftwareName(property[2]);
								gamebean.setAuthor(property[3]);
								gamebean.setTypeFree(property[4]);
								gamebean.setGameCostType(property[5]);
								gamebean.setGameCostNum(property[6]);
								gamebean.setSoftwarelevel(property[7]);
								gamebean.setAreaName(property[8]);
								gamebean.setFavoriteId(property[9]);
								gamebean.setStowTime(property[10]);
								gamebean.setAvailability(property[11]);

								// beanList becomes null in onDestroy, so a reply that arrives
								// afterwards stops parsing here.
								if (beanList == null) {
									break;
								}
								beanList.add(gamebean);
							}
						}
						sendMsg(66);
					} else {
						sendMsg(0);
					}
				}
			}
			else{
    			sendMsg(11);
    		}
	 }
	 
	 
	 /**
	  * Pending list messages are cleared before the views and the list are nulled, so queued work
	  * finds nothing left to update.
	  */
	 @Override
	 protected void onDestroy(){
		 if(handler!=null){
			 handler.removeMessages(0);
			   handler.removeMessages(1);
			   handler.removeMessages(10);
			   handler.removeMessages(11);
			  handler.removeMessages(44);
			   handler.removeMessages(55);
			   handler.removeMessages(66);
			   handler.removeMessages(406);
			   handler.removeMessages(1000);
		 }
		 
		 holder=null;
		 imgFooter=null;
		 loadFooter=null;
		 footerLayout=null;
		 beanList=null;
		 holder=null;
		 baseAdapter=null;
		 mDefaultIcon=null;
		 startImage=null;
		 super.onDestroy();
	 } 
	/**
	 * Builds the rows from beanList, reusing recycled views through a ViewItem tag; the holder is
	 * kept in the activity's shared field.
	 */
	class SoftwAdaper extends BaseAdapter
	{
		private LayoutInflater mInflater;
		 
		public SoftwAdaper(Context c)
		{
			mInflater = LayoutInflater.from(c);// 缓存
			mDefaultIcon = BitmapFactory.decodeResource(c.getResources(),
					R.drawable.soft_default);
		}
		@Override
		public int getCount() {
			return beanList !=null ? beanList.size() : 0;
		}
		/**
		 * getItem returns the position rather than the bean, so callers read beanList directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PSoftwareBean appandgame =null;
		        // With an empty list no view is built and null is returned.
		        if(beanList !=null&&beanList.size() > 0){
					appandgame = (PSoftwareBean)beanList.get(position);
					if (convertView == null) {
							convertView = mInflater.inflate(R.layout.appcollect_item, null);  
							holder =new ViewItem();
							holder.softNameTxt =(TextView)convertView.findViewById(R.id.gamenametxt);
							holder.developerTxt =(TextView)convertView.findViewById(R.id.gameautotxt);
							holder.hintTxt =(TextView)convertView.findViewById(R.id.gametypetxt);
							holder.starImg= (ImageView)convertView.findViewById(R.id.gameclassImage);
							holder.headIcon =(ImageView)convertView.findViewById(R.id.gameimage);
							holder.atareaCode =(TextView)convertView.findViewById(R.id.atareaCode_txt);
							holder.img_del=(LinearLayout)convertView.findViewById(R.id.img_del);
							convertView.setTag(holder);
					}else{
						holder = (ViewItem)convertView.getTag();
					}
					holder.softNameTxt.setText(appandgame.getSoftwareName());
					holder.developerTxt.setText(appandgame.getAuthor());
					// A free item shows the free label; otherwise the cost type and cost amount
					// are joined, as in a type "RMB" and amount "2" giving "RMB2".
					if(appandgame.getTypeFree().equals("Y")) {
						holder.hintTxt.setText(getString(R.string.free));
					}else{
						holder.hintTxt.setText(appandgame.getGameCostType()+appandgame.getGameCostNum());	
					}
					String areaCode=appandgame.getAreaName();
					// endsWith is called on the literal, so it tests whether the area code is a
					// suffix of it; "02" would also match this branch.
					if ("XZZQ02".endsWith(areaCode)) {
						holder.atareaCode.setText(getString(R.string.dangleArea));
					} else if ("XZZQ03".endsWith(areaCode)) {
						holder.atareaCode.setText(getString(R.string.catArea));
					} else if ("XZZQ04".endsWith(areaCode)) {
						holder.atareaCode.setText(getString(R.string.yiyouArea));
					} else {
						holder.atareaCode.setText(getString(R.string.app_name));
					}
					
					// The delete icon is rebuilt on every bind and the container is emptied first,
					// so a recycled row never holds two icons.
					final ImageView img1 = new ImageView(baseContext);
					img1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					img1.setPadding(6, 2, 6, 2);
					img1.setId(position);
					img1.setImageResource(R.drawable.ico_delete);
					img1.setBackgroundResource(R.drawable.img_touch_style);
					holder.img_del.removeAllViews();
					holder.img_del.addView(img1,
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					// The icon's id was set to its position, so the click reads the row index back
					// from the view.
					img1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View vs) {
							if (beanList != null) {
								delCommentIndex =vs.getId();
                            	PSoftwareBean bean =(PSoftwareBean)beanList.get(delCommentIndex);
                            	favoriteId=bean.getFavoriteId();
								showDialog(10001);
							}
						}
					});
					
					// Levels "1" to "5" pick the matching star image; any other value shows zero
					// stars.
					String gameClass = appandgame.getSoftwarelevel();
					if ("1".equals(gameClass)) {
						startImage =BitmapFactory.decodeResource(getResources(), R.drawable.star1);
					} else if ("2".equals(gameClass)) {
						startImage =BitmapFactory.decodeResource(getResources(), R.drawable.star2);
					} else if ("3".equals(gameClass)) {
						startImage =BitmapFactory.decodeResource(getResources(), R.drawable.star3);
					} else if ("4".equals(gameClass)) {
						startImage =BitmapFactory.decodeResource(getResources(), R.drawable.star4);
					} else if ("5".equals(gameClass)) {
						startImage =BitmapFactory.decodeResource(getResources(), R.drawable.star5);
					} else {
						startImage =BitmapFactory.decodeResource(getResources(), R.drawable.star0);
					}
					holder.starImg.setImageBitmap(startImage);
					// Rows without a loaded icon bitmap show the default icon decoded in the
					// constructor.
					if (appandgame.getBitmap() == null) {
						holder.headIcon.setImageBitmap(mDefaultIcon);
					} else {
						holder.headIcon.setImageBitmap(appandgame.getBitmap());
					}
				} else {
					return null;
				}

			
			return convertView;
		}		
	}
	/**
	 * Adds the area label and delete-icon container to the fields it inherits from ViewHolderB.
	 */
	class ViewItem  extends ViewHolderB{
		TextView atareaCode;
		LinearLayout img_del;
	}
}
