/*
 * Shows a paged list of user reviews for one software item, whose ID comes from the launching
 * intent's "softId" extra, and lets a logged-in user post a review with a grade. FetchSms fetches
 * the first page at startup, and loadRemnantItems fetches later pages from the footer. Both hand
 * the raw response to converttoUser, which appends parsed UserReview objects to the shared
 * beanList and posts message codes. The handler's switch turns those codes into UI state: the hint
 * text, the footer rows, the progress dialog and adapter refreshes. pageIndex, maxLsId and minLsId
 * are paging state sent with every list request.
 */
package com.pelnevio.zone.appdownload;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.UserReview;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;

public class MoreReviewActivity extends NewBaseActivity {

	/**
	 * Adapter over the inherited beanList; it is also stored in baseAdapter.
	 */
	private softwAdaper adapter;
	private String softId = "";
	private String userUrl = "";
	private String result = "";
	private String commentReviewUrl = "";// 发表评论
	private TextView txtCommentBtn;
	private EditText commentContentEdit;
	private Bitmap mDefaultIcon;
	private ImageView imageCommentShowBtn;
	private LinearLayout commentBlock;
	private ViewHolder holder;
	/**
	 * Requested page length, sent as "pageSize" and also used to decide whether another page may
	 * exist.
	 */
	private final  short pageSize=10;
	/**
	 * One-based page number sent with each list request; refresh resets it to 1 and a footer click
	 * increments it.
	 */
	private  short pageIndex=1;
	private RadioGroup reviewGrade_radio;
	private String reviewGrade="3";//3:好，1:一般，0:差
	private ImageView imageBackbtn;
	private File filedir;
	/**
	 * Startup task that fetches the first page; it is cleared in onDestroy.
	 */
	private FetchSms async;
	/**
	 * Locally built copy of the review being posted, inserted at the top of the list only if the
	 * server accepts it.
	 */
	private UserReview review=null;
	private ImageView imgView = null;
	private ListView userMoreReviewlist;
	/**
	 * Tap counter for the show/hide button of the comment block; 1 means shown, and it wraps to 0
	 * on hiding.
	 */
	private int preess=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		createHandle();
		baseContext = this;
		setContentView(R.layout.morereviewlist);

		// “获取加载中”
		nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
		// The hint only reloads after a connection failure (message 55) has set bTxtClick, and
		// clearing the flag first stops repeated taps from starting several reloads.
		nothingInfoTxt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (bTxtClick) {
					bTxtClick = false;
					refresh();
				}
			}
		});

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_layout);

		// 返回
		imgView = (ImageView) findViewById(R.id.img_return);
		imgView.setVisibility(View.VISIBLE);
		imgView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// App-private directory passed to every doRequest call.
		filedir = this.getFilesDir();
		
		Intent intent=getIntent();
		if (null != intent) {
			Bundle bund = intent.getExtras();
			if (null !=bund ) {
				softId = bund.getString("softId") ;
			}
		}
		// The adapter's constructor later replaces this bitmap with ico_default_res, so rows
		// without their own bitmap show that icon.
		mDefaultIcon = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.synchronized_assist);// 用户默认图像
		commentReviewUrl = getString(R.string.addUserReviewUrl);
		userUrl=getString(R.string.userReviewListUrl);
		userMoreReviewlist=(ListView)findViewById(R.id.user_review_list);
		// footer
		footerLayout = (LinearLayout) LayoutInflater
				.from(baseContext).inflate(R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		imgFooter.setVisibility(View.GONE);
		// The footer is a selectable list row, so it takes the position just past the last review.
		userMoreReviewlist.addFooterView(footerLayout, null, true);
		imgFooter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A next page is requested only when the list holds at least pageIndex*pageSize
				// items and fewer than 80. Example: pageIndex 1 and 10 items passes, so page 2
				// loads via message 1000; with 7 items it fails and message 0 hides the footer
				// instead.
				if ((beanList.size() >= (pageIndex + 0 ) * pageSize)
						&& beanList.size() < 8 * pageSize) {
					bImgFooterClick = true;
					pageIndex++;
					imgFooter.setVisibility(View.GONE);
					loadFooter.setVisibility(View.VISIBLE);
					sendMsg(1000);
				} else {
					bImgFooterClick = true;
					sendMsg(0);
				}
			}
		});
		adapter = new softwAdaper(this);
		baseAdapter = adapter;	
		userMoreReviewlist.setAdapter(adapter);
		userMoreReviewlist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			
				// Positions at or beyond the list size belong to the footer row, so they are
				// ignored here.
				if (beanList != null && beanList.size() <= arg2) {
					return;
				}
			
			}

		});
		commentBlock=(LinearLayout)findViewById(R.id.comment_block);
		commentContentEdit=(EditText)findViewById(R.id.commentContentEdit);
		txtCommentBtn=(TextView)findViewById(R.id.comment_message_btn);
		txtCommentBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Resets the toggle so the next tap on the comment button shows the block again
				// after it is hidden below.
				preess=0;
				if (!LoginBusiness.isLogin()) { // 没有登录
					Dialog();
				} else { // 已经登录
					String body=commentContentEdit.getText().toString().trim();
					// Whitespace-only text counts as empty after trim, so nothing is sent.
					if(body==null||"".equals(body)){
						Toast.makeText(MoreReviewActivity.this,
								getString(R.string.nullNews),
								200).show();
					}else{
						hideSoft();
						progressDialog = new ProgressDialog(MoreReviewActivity.this) {
							@Override
							public void onStop() {
								if (dealThread != null) {
									dealThread.interrupt();
								}
							}
						};
						progressDialog.setIndeterminate(false);
						progressDialog.setMessage(getString(R.string.reviewTip));
						progressDialog.setCancelable(true);
						progressDialog.show();
						// The request runs on a plain background thread. Only the list insertion
						// is posted back to the UI thread, because the adapter reads beanList
						// there.
						Runnable rable = new Runnable() {
							public void run() {
								NewNetHttpPost contactNet = new NewNetHttpPost();
								contactNet.addNameValuePair(ConstCls.USERCODE,
										LoginBusiness.getUserCode());
								contactNet.addNameValuePair("softId",
										MoreReviewActivity.this.softId);
								contactNet.addNameValuePair("body",
										commentContentEdit.getText().toString());
								contactNet.addNameValuePair("appraise",
										reviewGrade);// app评价（好:3，一般:1，差: 0）								
								contactNet.setUrl(commentReviewUrl);
								// The review is built before the response arrives, so it can be
								// shown immediately with the user's own name, avatar URL and
								// grade, without reloading the list.
								review=new UserReview();
								review.setHeadImgUrl(null==LoginBusiness.getUser()?"":LoginBusiness.getUser().getHeadImgUrl());
								review.setNickname(LoginBusiness.getNickname());
								review.setUserCode(LoginBusiness.getUserCode());
								review.setAppraise(reviewGrade);
								review.setUserVoiceTime(getString(R.string.reletime));
								review.setUserReviewContent(commentContentEdit.getText().toString());
								result = contactNet.doRequest(filedir, "/jwyzone/dataFiles/softdown",
										"tmp.data", false);
								// Only a response of exactly "1", after trimming, counts as
								// success; any other response, including the negative codes that
								// converttoUser checks, leads to the failure toast via message 77.
								if("1".equals(result.trim())){
									runOnUiThread(new Runnable() {
										public void run() {
											// Inserting at index 0 puts the new review above all
											// fetched ones; message 66 then refreshes the adapter
											// and the footer state.
											beanList.add(0, review);
											sendMsg(66);
										}
									});
								}else{
									sendMsg(77);
								}
							}
						};
						new Thread(rable).start();
						
						commentBlock.setVisibility(View.GONE);
					}
					
				}
			}
		});
		
		reviewGrade_radio=(RadioGroup)findViewById(R.id.reviewGrade_radiogroup);
		reviewGrade_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// These grade codes are what the adapter maps to the good, so-so and bad icons.
				if(checkedId==R.id.reviweFirst_radio){
					reviewGrade="3";
				}else if(checkedId==R.id.reviweSecond_radio){
					reviewGrade="1";
				}else if(checkedId==R.id.reviweThird_radio){
					reviewGrade="0";
				}
				
			}
		});
		imageCommentShowBtn=(ImageView)findViewById(R.id.comment_userreview_btn);
		imageCommentShowBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
			   // Alternating taps show and hide the comment block: the first tap sets the counter
			   // to 1 and shows it, the second reaches 2, hides it and resets to 0.
			   preess++;
			   if(1==preess){
				   commentBlock.setVisibility(View.VISIBLE);
			   }else if(2==preess){
				   commentBlock.setVisibility(View.GONE);
				   preess=0;
			   }
			}
		});
		imageBackbtn=(ImageView)findViewById(R.id.user_review_btn);	
		imageBackbtn.setVisibility(View.GONE);
		imageBackbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Zero means no review ID has been seen yet; converttoUser depends on this when it sets
		// minLsId from the first ID.
		maxLsId = 0;
		minLsId = 0;
		async = new FetchSms();
		// The single argument is not read by doInBackground.
		async.execute("");
	}
	/**
	 * Starts over from page 1: clears the list, redraws it empty, resets the ID bounds and shows
	 * the loading hint before requesting again through message 1000.
	 */
	private void refresh() {
		if (beanList != null) {
			beanList.clear();
		}
		changeUI();
		maxLsId = 0;// 回复最大ID
		minLsId = 0;
		pageIndex = 1;
		nothingInfoTxt.setText(R.string.please_loading);
		nothingInfoTxt.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.VISIBLE);
		sendMsg(1000);

	}
	/**
	 * Fetches the current pageIndex on a new thread with the same parameters as FetchSms, then
	 * parses the result on the UI thread.
	 */
	private void loadRemnantItems() {
		if (runnable == null) {
			runnable = new Runnable() {

				public void run() {
					NewNetHttpPost contactNet = new NewNetHttpPost();
					contactNet.addNameValuePair(ConstCls.USERCODE,
							LoginBusiness.getUserCode());
					contactNet.addNameValuePair("softId",MoreReviewActivity.this.softId);
					contactNet.addNameValuePair("pageIndex", ""
							+ MoreReviewActivity.this.pageIndex);
					contactNet.addNameValuePair("pageSize", "" + pageSize);
					contactNet.addNameValuePair(ConstCls.MAXID, "" + maxLsId);
					contactNet.addNameValuePair(ConstCls.MINID, "" + minLsId);
					contactNet.setUrl(userUrl);
					result = contactNet.doRequest(filedir,
							"/jwyzone/dataFiles/softdown", "revicelist.data", true);
					runOnUiThread(new Runnable() {
						public void run() {
							converttoUser(result);
						}
					});
				}
			};
		}
		new Thread(runnable).start();
		// Clearing the field after starting means each call builds a fresh runnable; the started
		// thread keeps its own reference.
		runnable = null;
	}	
	
	private void converttoUser(String userContent) {

		// A null result, "0" or an empty body all report "nothing loaded" through message 0.
		if (result == null || result.equals("0")||"".equals(userContent)) {
			sendMsg(0);
			return;
		}
		
		// 连接超时或错误
		if ("-11".equals(result.trim())) {// 网络连接错误
			this.sendMsg(44);
			return;
		}
		if ("-22".equals(result.trim())
				|| "-33".equals(result.trim()) || result.equals("-1")) {
			this.sendMsg(55);
			return;
		}
		// Records are separated by "<br>". Each record is split on the field marker into nickname,
		// user code, head image URL, review ID, time, content and grade, in that order.
		String[] userlist = userContent.split("<br>");
		UserReview ur;
		String[] userbean;
		if (userlist != null) {
			String nId;
			int iId;
			for (String s : userlist) {
				userbean = s.split("--g85w-wls--");
				// Records with fewer than seven fields are skipped, and any extra fields are
				// ignored.
				if (userbean == null || userbean.length < 7) {
					continue;
				}
				ur = new UserReview();		
				ur.setNickname(userbean[0]);
				ur.setUserCode(userbean[1]);
				ur.setHeadImgUrl(userbean[2]);
				nId = userbean[3];
				ur.setUserReviewID(nId);
				// Tracks the highest and lowest numeric IDs seen. Example: IDs 50, 48, 45 give max
				// 50 (and min 50 from the zero start), then min 48, then min 45. A non-numeric ID
				// is still stored but does not change the bounds.
				try {
					iId = Integer.parseInt(nId);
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
				ur.setUserVoiceTime(userbean[4]);
				ur.setUserReviewContent(userbean[5]);
				ur.setAppraise(userbean[6]);
				// beanList is nulled in onDestroy, so a response arriving after teardown stops
				// parsing here.
				if (beanList == null) {
					break;
				}
				beanList.add(ur);
			}
			// Success is reported when the list is non-empty after parsing, so a page with no
			// valid records still reports success if earlier pages loaded items.
			if (beanList != null && beanList.size() > 0) {
				sendMsg(22);
				return;
			}
		}
		sendMsg(0);
	}
	/*
	 * 用户登录对话框
	 */
	private void Dialog() {
		// "Yes" opens LoginActivity with request code 11; "No" only closes the dialog.
		new AlertDialog.Builder(this).setIcon(R.drawable.hintinfo)
				.setTitle(getString(R.string.loginTest))
				.setMessage(getString(R.string.loginTip)).setPositiveButton(
						getString(R.string.dialog_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent logIntent = new Intent(
										MoreReviewActivity.this,
										LoginActivity.class);
								startActivityForResult(logIntent,
										11);
							}
						}).setNegativeButton(getString(R.string.dialog_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}
	@Override
	protected void createHandle() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Skips all handling when the thread handling the message has been interrupted.
				if(Thread.currentThread().isInterrupted()){
					return;
				}
				switch (msg.what) {
				/*
				 * 请求完成处理失败
				 */
				case 0:
					if (progressDialog != null)
						progressDialog.dismiss();
					// Only a load not triggered from the footer shows the "nothing" hint; a footer
					// load keeps the rows already shown and hides the hint.
					if (nothingInfoTxt != null && !bImgFooterClick) {
						nothingInfoTxt.setVisibility(View.VISIBLE);
						nothingInfoTxt.setText(R.string.nothinginfo);
					} else {
						if (nothingInfoTxt != null && beanList != null
								&& beanList.size() >=0) {
							nothingInfoTxt.setVisibility(View.GONE);
						}
					}
					if (imgFooter != null)
						imgFooter.setVisibility(View.GONE);
					if (loadFooter != null)
						loadFooter.setVisibility(View.GONE);
					break;
				case 1:
					loadingHead();
					break;
				case 55:// "网络连接异常"
					if (!bImgFooterClick) {
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setText(getString(R.string.netAnomaliesA));
							nothingInfoTxt.setVisibility(View.VISIBLE);
							bTxtClick = true;
						}
					}
					sendMsg(10);
					break;
				case 10: // 底部隐藏
					// Hides the footer when the list is shorter than pageIndex*pageSize, meaning
					// the last page came back short. Example: pageIndex 2 and 15 items gives 15 <
					// 20, so the footer is hidden; 20 items keeps it visible.
					if ((beanList != null && beanList.size() >= (pageIndex + 0) * pageSize)
							|| userMoreReviewlist==null ||footerLayout == null) {
						break;
					}
					footerLayout.setVisibility(View.GONE);
					break;
				case 44:// 连接失败
					if (!bImgFooterClick) {
						if (nothingInfoTxt != null) {
							nothingInfoTxt.setText(getString(R.string.connectError));
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
					}
					sendMsg(10);
					break;
				// Successful load: hide the hint, refresh the rows, show the "more" image in place
				// of the loading row, then let message 10 decide whether the footer stays.
				case 22:
					if (nothingInfoTxt != null)
						nothingInfoTxt.setVisibility(View.GONE);
					changeUI();
					sendMsg(1);
					if (imgFooter != null)
						imgFooter.setVisibility(View.VISIBLE);
					if (loadFooter != null)
						loadFooter.setVisibility(View.GONE);
					sendMsg(10);
					break;
				// Page requests are sent as this code so they run through the handler rather than
				// straight from the click listener or refresh.
				case 1000:
					loadRemnantItems();
					break;
				// Posting succeeded and the review is already in beanList, so this only dismisses
				// the dialog and redraws.
				case 66:
					if (progressDialog != null)
						progressDialog.dismiss();
				
					if (beanList == null||beanList.size() <= 0) {
						if (nothingInfoTxt != null){
							nothingInfoTxt.setVisibility(View.VISIBLE);
						}
					} else {
						if (nothingInfoTxt != null){
							nothingInfoTxt.setVisibility(View.GONE);
						}
						changeUI();
						sendMsg(1);
					}
					if (imgFooter != null)
						imgFooter.setVisibility(View.VISIBLE);
					if (loadFooter != null)
						loadFooter.setVisibility(View.GONE);
					sendMsg(10);
					break;
				case 77:
					if(progressDialog != null)
						progressDialog.dismiss();
					Toast.makeText(MoreReviewActivity.this,
							getString(R.string.operate_failure),
							200).show();				 
				 
				break;
				}
			}
		};
	}
	/**
	 * Posts the notify call to the UI thread, so the adapter is refreshed there even when the
	 * caller is on another thread.
	 */
	private void changeUI() {
		runOnUiThread(new Runnable() {

			public void run() {
				if (beanList != null && adapter != null)
					adapter.notifyDataSetChanged();
			}
		});

	}
	@Override
	protected void onDestroy() {

		// Drops pending messages for every code the switch handles, so none runs against the views
		// and list nulled below.
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(0);
			handler.removeMessages(22);
			handler.removeMessages(44);
			handler.removeMessages(55);
			handler.removeMessages(10);
			handler.removeMessages(66);
			handler.removeMessages(77);
			handler.removeMessages(1000);
		}
		mDefaultIcon = null;
		adapter = null;
		baseAdapter = null;
		beanList = null;
		async = null;
		holder =null;
		super.onDestroy();
	}
	/**
	 * Row adapter over beanList that reuses inflated rows through a ViewHolder stored in each
	 * view's tag.
	 */
	class softwAdaper extends BaseAdapter {
		private LayoutInflater mInflater;

		public softwAdaper(Context context) {
			this.mInflater = LayoutInflater.from(context);
			mDefaultIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ico_default_res);
		}

		/**
		 * Reads beanList directly, so it must not be called after onDestroy has nulled the list.
		 */
		public int getCount() {
			 return beanList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated only when no recycled view is offered; otherwise its holder is
			// taken back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.moreuserreview, null);
				holder = new ViewHolder();
				holder.usernameandtime = (TextView) convertView
						.findViewById(R.id.username);
				holder.reviewContent = (TextView) convertView
						.findViewById(R.id.userVoicetime);
				holder.userheadImage = (ImageView) convertView
						.findViewById(R.id.userHeandImage);
				holder.reviewTime= (TextView) convertView
						.findViewById(R.id.reviewtime);
				holder.appraise=(ImageView)convertView
						.findViewById(R.id.img_appraise);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (beanList != null && beanList.size() > 0) {
				
				UserReview ur = (UserReview) beanList.get(position);
				holder.usernameandtime.setText(ur.getNickname());
				  // The content line is hidden when the review text is null or empty, so those
				  // rows show only the name, time and grade.
				  if (ur.getUserReviewContent() != null &&!"".equals(ur.getUserReviewContent())) {
					holder.reviewContent.setText(ur.getUserReviewContent());
					holder.reviewContent.setVisibility(View.VISIBLE);
				} else {
					holder.reviewContent.setVisibility(View.GONE);
				}
				holder.reviewTime.setText(ur.getUserVoiceTime());
				String appraise=ur.getAppraise();
				if("3".equals(appraise)){
					holder.appraise.setImageResource(R.drawable.reviewgood);
				}else if("1".equals(appraise)){
					holder.appraise.setImageResource(R.drawable.reviewsoso);
				}else if("0".equals(appraise)){
					holder.appraise.setImageResource(R.drawable.reviewbad);
				}
				// Rows use the review's own bitmap when one is set and fall back to the shared
				// default icon otherwise.
				if (ur.getBitmap() == null) {
					holder.userheadImage.setImageBitmap(mDefaultIcon);
				}else{
					holder.userheadImage.setImageBitmap(ur.getBitmap());
				}
			} else {
				return null;
			}
			return convertView;
		}
	}

/**
 * Loads the first page at startup with the same parameters as loadRemnantItems. The network call
 * runs in doInBackground and parsing runs in onPostExecute on the UI thread.
 */
private class FetchSms extends AsyncTask<String, Integer, String> {		
		protected void onPreExecute() {
		
		}
		@Override
		protected String doInBackground(String... params) {
			NewNetHttpPost contactNet = new NewNetHttpPost();
			contactNet.addNameValuePair(ConstCls.USERCODE,LoginBusiness.getUserCode());
			contactNet.addNameValuePair("softId",MoreReviewActivity.this.softId);
			contactNet.addNameValuePair("pageIndex", ""
					+ MoreReviewActivity.this.pageIndex);
			contactNet.addNameValuePair("pageSize", "" + pageSize);
			contactNet.addNameValuePair(ConstCls.MAXID, "" + maxLsId);
			contactNet.addNameValuePair(ConstCls.MINID, "" + minLsId);
			contactNet.setUrl(userUrl);
			
			// The result is also stored in the result field, because converttoUser checks that
			// field as well as its argument.
			result = contactNet.doRequest(filedir,
					"/jwyzone/dataFiles/softdown", "revicelist.data", true);
			return result;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			converttoUser(result);
			// Closes any progress dialog still open once the first page has been handled.
			if (progressDialog != null)
				progressDialog.dismiss();			
		}
		@Override
	    protected void onCancelled() {
	    }
	}
	/**
	 * Caches a row's views so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		TextView usernameandtime,reviewContent,reviewTime;
		ImageView userheadImage;
		ImageView appraise;
	}
}
