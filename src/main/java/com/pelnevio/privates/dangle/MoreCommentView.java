/*
 * Shows a paged list of user reviews for the software item named by the "softId" intent extra, and
 * lets a logged-in user post a new review with one of three grades. Page fetches
 * (loadRemnantItems) and review posts run on background threads. Their outcomes come back as
 * numeric codes passed to sendMsg; the same codes appear as cases in the handler built by
 * createHandle, which updates the hint text, the footer and the adapter. beanList holds the shown
 * reviews: converttoUser appends parsed pages to it, the post path inserts the new review at index
 * 0, and refresh clears it. pageIndex starts at 1, is raised by the footer button and is reset by
 * refresh.
 */
package com.pelnevio.privates.dangle;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.RadioGroup.OnCheckedChangeListener;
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

public class MoreCommentView extends NewBaseActivity
{
	private ListView userMoreReviewlist ;
	private softwAdaper adapter ;
	private ViewHolder holder ;
	/**
	 * softId comes from the intent extras, the two URLs from string resources in onCreate, and
	 * result keeps the last raw server reply written by whichever background thread ran last.
	 */
	private String softId = "" ,userUrl = "" , result = "" , commentReviewUrl = "" ;
	/**
	 * Decoded once in onCreate, then replaced by the softwAdaper constructor, which runs later in
	 * onCreate, so the adapter's icon is the one rows show.
	 */
	private Bitmap mDefaultIcon;
	private File filedir ;
	private final short pageSize = 10;
	/**
	 * One-based page number sent to the server; together with pageSize it decides whether the
	 * footer can load more.
	 */
	private short pageIndex = 1 ;
	private EditText commentContentEdit ;  //评论的内容
	private LinearLayout commentBlock ; //评论块
	/**
	 * Holds "3", "1" or "0" as chosen by the radio group; the default "3" matches the first radio
	 * button.
	 */
	private String reviewGrade = "3" ;   //评论等级
	private RadioGroup reviewGrade_radio ; // 评论等级
	private TextView imageCommentBtn ; //评论按钮
	private ImageView imgView ;
	private UserReview review = null ;
	/**
	 * Counts taps on the show-comment button: the first tap shows the comment block, the second
	 * hides it and resets to 0, and pressing send also resets it.
	 */
	private int preess = 0 ; //评论点击控制按钮
	private ImageView imageCommentShowBtn ; //显示评论按钮
	private ImageView imageBackbtn ; //返回按钮
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
    	// requestWindowFeature has to run before setContentView, and setFeatureInt further down
    	// only works after the content is set.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The handler must exist before any sendMsg call, including the initial load at the end of
		// onCreate.
		createHandle() ;
		baseContext = this ;
		setContentView(R.layout.morereviewlist);
		nothingInfoTxt = (TextView)findViewById(R.id.txt_hint) ;
		nothingInfoTxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View vv) 
			{
				// bTxtClick is only set by the network-anomaly case 55, so the hint text acts as a
				// retry button just then; clearing it first stops repeated taps from starting
				// several refreshes.
				if(bTxtClick)
				{
					bTxtClick = false ;
					refresh() ;
				}
				
			}
		});
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
		imgView = (ImageView)findViewById(R.id.img_return) ;
		imgView.setVisibility(View.VISIBLE) ;
		imgView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				MoreCommentView.this.finish() ;
			}
		});
		filedir = getFilesDir();
		Intent intent = getIntent() ;
		if(intent != null)
		{
			Bundle bund = intent.getExtras() ;
			if(bund!= null)
			{
				softId = bund.getString("softId") ; //软件Id
			}
		}	
		mDefaultIcon = BitmapFactory.decodeResource(this.getResources(),R.drawable.synchronized_assist);
		commentReviewUrl = this.getString(R.string.addUserReviewUrl) ; //评论url
		 userUrl = this.getString(R.string.userReviewListUrl) ; //评论列表url
		userMoreReviewlist = (ListView)findViewById(R.id.user_review_list) ;
		// The footer is added before setAdapter, as ListView requires on older platform versions
		// for footers to show.
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(R.layout.footer_more_layout, null);
		imgFooter = (ImageView)footerLayout.findViewById(R.id.click_more) ;
		loadFooter = (TableRow)footerLayout.findViewById(R.id.tbrow) ;
		// The "more" image stays hidden until a page has loaded; case 22 and case 66 make it
		// visible.
		imgFooter.setVisibility(View.GONE) ;
		userMoreReviewlist.addFooterView(footerLayout, null, true);
		imgFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// A next page is requested only when every loaded page is full and fewer than 80
				// reviews are shown; with pageSize 10 and pageIndex 2, 20 to 79 reviews qualify,
				// while 17 reviews fall to the else branch.
				if(beanList.size() >= (pageIndex+0)*pageSize && beanList.size()<80)
				{
					bImgFooterClick = true ;
					pageIndex++ ;
					imgFooter.setVisibility(View.GONE) ;
					loadFooter.setVisibility(View.VISIBLE) ;
					sendMsg(1000) ;
				}
				else
				{
					// Marking the tap as footer-driven makes case 0 hide the footer controls
					// without showing the "nothing" text over an existing list.
					bImgFooterClick = true ;
					sendMsg(0) ;
				}
			}
		}) ;
		adapter = new softwAdaper(MoreCommentView.this) ;
		baseAdapter = adapter ;
		userMoreReviewlist.setAdapter(adapter);
		userMoreReviewlist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				if(beanList != null && beanList.size() <= position)
				{
					return  ;
				}
			}
		});
		commentBlock = (LinearLayout)findViewById(R.id.comment_block) ;
		commentContentEdit = (EditText)findViewById(R.id.commentContentEdit) ;
		imageCommentBtn = (TextView)findViewById(R.id.comment_message_btn) ;
		imageCommentBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) 
			{
				preess = 0 ;
				// A user counts as logged in when the user code is non-null, non-empty and not
				// "0"; otherwise Dialog offers the login screen.
				if(LoginBusiness.getUserCode() != null && !"".equals(LoginBusiness.getUserCode()) && !"0".equals(LoginBusiness.getUserCode()))
				{
					String body = commentContentEdit.getText().toString().trim() ;
					if(body == null || "".equals(body))
					{
						Toast.makeText(MoreCommentView.this, getString(R.string.nullNews), 200).show() ;
					}
					else{
						hideSoft();
						// Stopping the progress dialog interrupts dealThread when that field is
						// set.
						progressDialog = new ProgressDialog(MoreCommentView.this){   
							public void onStop(){  
								if(dealThread != null)
								{
						      		   dealThread.interrupt();
								}
						     }   
						};
						progressDialog.setIndeterminate(false);
						progressDialog.setMessage(getString(R.string.reviewTip)) ;
						progressDialog.setCancelable(true);
						progressDialog.show() ;
						// Besides sending the review, the runnable builds a local UserReview from
						// the same values so a successful post can show it at the top without
						// reloading the list.
						Runnable rable = new Runnable(){
							@Override
							public void run() 
							{
								NewNetHttpPost contactNet = new NewNetHttpPost() ;
								contactNet.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode()) ;
								contactNet.addNameValuePair("softId", softId) ; //软件ID
								contactNet.addNameValuePair("body", commentContentEdit.getText().toString()) ; //评论内容
								contactNet.addNameValuePair("appraise", reviewGrade) ; //评论等级
								contactNet.setUrl(commentReviewUrl) ;
								
								review = new UserReview() ;
								review.setHeadImgUrl(LoginBusiness.getUser() == null ? "":LoginBusiness.getUser().getHeadImgUrl()) ;
								review.setNickname(LoginBusiness.getNickname()) ;
								
								review.setAppraise(reviewGrade) ;
								review.setUserCode(LoginBusiness.getUserCode()) ;
								// The time column of the local copy is a fixed resource string,
								// not a server timestamp.
								review.setUserVoiceTime(getString(R.string.reletime));
								review.setUserReviewContent(commentContentEdit.getText().toString()) ;
								
								//如果传返回的是1则是成功  否则不成功
								result = contactNet.doRequest(filedir, "/jwyzone/dataFiles/softdown", "tmp.data", false) ;
								if("1".equals(result.trim()))
								{
									// The insert runs on the UI thread because the adapter reads
									// beanList there; code 66 then refreshes the list and footer.
									runOnUiThread(new Runnable() {
										public void run() {
											beanList.add(0,review) ;
											sendMsg(66) ;
										}
									});
								}
								else
								{
									// Any reply other than "1" sends code 77, which dismisses the
									// dialog and shows a failure toast.
									sendMsg(77) ;
								}
							}
							
						};
						new Thread(rable).start() ;
						// The block is hidden as soon as the thread starts, before the server has
						// answered.
						commentBlock.setVisibility(View.GONE) ;
					}
				}
				else
				{
					Dialog() ;
				}
			}
		});
		reviewGrade_radio = (RadioGroup)findViewById(R.id.reviewGrade_radiogroup) ;
		reviewGrade_radio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The grade codes chosen here are the same ones getView maps to the good, so-so
				// and bad icons.
				if(checkedId == R.id.reviweFirst_radio)
				{
					reviewGrade = "3" ;
				}
				else if(checkedId == R.id.reviweSecond_radio)
				{
					reviewGrade = "1" ;
				}
				else if(checkedId == R.id.reviweThird_radio)
				{
					reviewGrade = "0" ;
				}
				
			}
		});
		imageCommentShowBtn = (ImageView)findViewById(R.id.comment_userreview_btn) ;
		imageCommentShowBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				preess ++ ;
				if(1 == preess)
				{
					commentBlock.setVisibility(View.VISIBLE) ;
				}
				else if(2 == preess)
				{
					commentBlock.setVisibility(View.GONE) ;
					preess = 0 ;
				}
				
			}
		});
		imageBackbtn = (ImageView)findViewById(R.id.user_review_btn) ;
		// This back button is hidden, so in practice only img_return closes the screen.
		imageBackbtn.setVisibility(View.GONE) ;
		imageBackbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MoreCommentView.this.finish() ;
			}
		});
		// Code 1000 maps to loadRemnantItems in the handler, so the first page is fetched once the
		// screen is built.
		sendMsg(1000) ;
	}
	/**
	 * Binds beanList entries to rows; getItem and getItemId both return the position rather than
	 * the review.
	 */
	class softwAdaper extends BaseAdapter
	{
		private LayoutInflater mInflater;
		
		public softwAdaper(Context c)
		{
			mInflater = LayoutInflater.from(c);
			mDefaultIcon = BitmapFactory.decodeResource(c.getResources(),R.drawable.ico_default_res);
		}
		
        @Override
		public int getCount() {
			return beanList.size() ;
		}

		
		
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}



			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{	
				// Rows are recycled through the ViewHolder stored in the view tag; the holder
				// field is shared and points at whichever row was bound last.
				if(convertView == null)
				{
					convertView = mInflater.inflate(R.layout.moreuserreview, null);
					holder = new ViewHolder();
					holder.usernameandtime = (TextView)convertView.findViewById(R.id.username) ; 
					holder.reviewContent = (TextView)convertView.findViewById(R.id.userVoicetime) ;
					holder.userheadImage = (ImageView)convertView.findViewById(R.id.userHeandImage) ;
					holder.reviewTime = (TextView)convertView.findViewById(R.id.reviewtime) ;
					holder.appraise = (ImageView)convertView.findViewById(R.id.img_appraise) ;
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				if(beanList != null && beanList.size() > 0)
				{
					UserReview review = (UserReview) beanList.get(position) ;
					holder.usernameandtime.setText(review.getNickname()) ;
					// An empty or null review body hides the content text instead of leaving a
					// blank line in the row.
					if(review.getUserReviewContent() != null && !"".equals(review.getUserReviewContent()))
					{
						holder.reviewContent.setText(review.getUserReviewContent()) ;
						holder.reviewContent.setVisibility(View.VISIBLE) ;
					}
					else
					{
						holder.reviewContent.setVisibility(View.GONE) ;
					}
					holder.reviewTime.setText(review.getUserVoiceTime()) ;
					String appraise = review.getAppraise() ; 
					// Grades other than "3", "1" and "0" leave the image view with whatever it
					// showed before.
					if("3".equals(appraise))
					{
						holder.appraise.setImageResource(R.drawable.reviewgood) ;
					}
					else if("1".equals(appraise))
					{
						holder.appraise.setImageResource(R.drawable.reviewsoso) ;
					}
					else if("0".equals(appraise))
					{
						holder.appraise.setImageResource(R.drawable.reviewbad) ;
					}
					// Reviews with no loaded bitmap, which includes every review built by
					// converttoUser or the post path, show the default icon.
					if(review.getBitmap() == null )
					{
						holder.userheadImage.setImageBitmap(mDefaultIcon) ;
					}
					else
					{
						holder.userheadImage.setImageBitmap(review.getBitmap()) ;
					}
					return convertView ;
				}
				else
				{
					return null;
				}
			}

	}
	static class ViewHolder
	{
		TextView usernameandtime,reviewContent ;
		ImageView userheadImage ;
		TextView reviewTime ;
		ImageView appraise ;
	}
	/**
	 * 刷新功能
	 */
	private void refresh()
	{
		// Resets the list to page 1: it empties beanList, tells the adapter, zeroes the id bounds
		// and pageIndex, shows the loading text and fetches again.
		if(beanList != null)
		{
			beanList.clear() ;
		}
		changeUI() ;
		maxLsId = 0 ;
		minLsId = 0 ;
		pageIndex = 1 ;
		nothingInfoTxt.setText(R.string.please_loading) ;
		nothingInfoTxt.setVisibility(View.VISIBLE) ;
		footerLayout.setVisibility(View.VISIBLE) ;
		loadRemnantItems() ;
	}
	/**
	 * 加载数据
	 */
	private void loadRemnantItems()
	{
		// The runnable is built once and reused, but each call starts a new Thread; pageIndex is
		// read when the thread runs, not when this method is called.
		if(runnable == null)
		{
			runnable = new Runnable(){

				@Override
				public void run() {
					NewNetHttpPost contactNet = new NewNetHttpPost() ;
					contactNet.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode()) ;
					contactNet.addNameValuePair("softId", softId) ;
					contactNet.addNameValuePair("pageIndex", pageIndex+"") ;
					contactNet.addNameValuePair("pageSize", 10+"") ;
					// The max and min ids are always sent as 0; maxLsId and minLsId are only
					// tracked locally.
					contactNet.addNameValuePair(ConstCls.MAXID, 0+"") ;
					contactNet.addNameValuePair(ConstCls.MINID, 0+"") ;
					contactNet.setUrl(userUrl) ;
					result = contactNet.doRequest(filedir, "/jwyzone/dataFiles/softdown", "revicelist.data", true) ;
					// Parsing runs on the UI thread because converttoUser appends to beanList,
					// which the adapter reads there.
					runOnUiThread(new Runnable() {
						public void run() {
							converttoUser(result) ;
						}
					});
			
				}
			};
		}
		new Thread(runnable).start() ;
	}
	/**
	 * 解析用户评论列表
	 * @param userContent	用户请求的字符串
	 */
	private void converttoUser(String userContent)
	{
		// Reply codes: null, "0" or empty gives 0 (nothing), "-11" gives 44 (connection error),
		// and "-22", "-33" or "-1" give 55 (network anomaly with retry); anything else is parsed
		// as data.
		if(result == null || result.equals("0") || "".equals(userContent))
		{
			sendMsg(0) ;
			return ;
		}
		else if("-11".equals(result.trim()))
		{
			sendMsg(44) ;
			return ;
		}
		else if("-22".equals(result.trim()) || "-33".equals(result.trim()))
		{
			sendMsg(55) ;
			return ;
		}
		else if(result.equals("-1"))
		{
			sendMsg(55) ;
			return ;
		}
		else
		{
			// Records are split on "<br>" and fields on the fixed separator; a record with fewer
			// than 7 fields is skipped, and extra fields are ignored.
			String [] userlist = userContent.split("<br>") ;
			if(userlist != null)
			{
				for(String s : userlist)
				{
					String [] userbean = s.split("--g85w-wls--") ;
					if(userbean != null && userbean.length >= 7)
					{
						UserReview ur = new UserReview() ;
						// The field order is nickname, user code, head image URL, review id, time,
						// body, grade.
						ur.setNickname(userbean[0]) ;
						ur.setUserCode(userbean[1]) ;
						ur.setHeadImgUrl(userbean[2]) ;
						String nId = userbean[3] ;
						ur.setUserReviewID(nId) ;
						try
						{
							// Example: ids 42, 40, 45 give max 42 and min 42, then min 40, then
							// max 45; a non-numeric id is caught and leaves both bounds unchanged.
							int iId = Integer.parseInt(nId) ;
							if(iId > maxLsId)
							{
								maxLsId = iId ;		
								if(minLsId == 0)
								{
									minLsId = maxLsId ;
								}
							}
							if(iId < minLsId)
							{
								minLsId = iId ;
							}
						}
						catch (Exception e) {
						}
						ur.setUserVoiceTime(userbean[4]) ;
						ur.setUserReviewContent(userbean[5]) ;
						ur.setAppraise(userbean[6]) ;
						// beanList is nulled in onDestroy, so a reply that arrives after the
						// screen closes stops here.
						if(beanList == null)
						{
							break ;
						}
						beanList.add(ur) ;
					}
				}
				// The check is on the whole list, so a later page that adds nothing still sends 22
				// when earlier pages exist.
				if(beanList != null && beanList.size()>0)
				{
					sendMsg(22) ;
					return ;
				}
				else
				{
					sendMsg(0) ;
					return ;
				}
			}
			else
			{
				sendMsg(0) ;
				return ;
			}
		}
	}
	/**
	  * 弹出对话框
	*/
	private void Dialog()
	{
		// Asks the user to log in; "yes" starts LoginActivity for a result with request code 11,
		// and "no" only closes the dialog.
		new AlertDialog.Builder(MoreCommentView.this)
					.setIcon(R.drawable.hintinfo).setTitle(getString(R.string.loginTest))
					.setMessage(getString(R.string.loginTip))
					.setPositiveButton(getString(R.string.dialog_yes),
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
					int i) 
					{
						Intent logIntent = new Intent(MoreCommentView.this,LoginActivity.class) ;
						startActivityForResult(logIntent,  11);
					}
								}).setNegativeButton(getString(R.string.dialog_no),
					new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,int i) 
					{

					}
					}).show();
	}
	/**
	 * 异步更新UI线程
	 */
	@Override
	protected void createHandle()
	{
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// The handler runs on the main thread, so this checks that thread's interrupt
				// flag.
				if(Thread.currentThread().isInterrupted())
				{
					return ;
				}
				switch (msg.what)
				{
					case 0:
					{
						if(progressDialog != null)
						{
							progressDialog.dismiss() ;
						}
						// The "nothing" text is shown only for a load that did not come from the
						// footer; after a footer tap the existing list stays visible.
						if(nothingInfoTxt != null && (!bImgFooterClick))
						{
							nothingInfoTxt.setVisibility(View.VISIBLE) ;
							nothingInfoTxt.setText(R.string.nothinginfo) ;
						}
						else if(nothingInfoTxt != null && beanList != null && beanList.size() >= 0)
						{
							nothingInfoTxt.setVisibility(View.GONE) ;
						}
						if(imgFooter != null)
						{
							imgFooter.setVisibility(View.GONE) ;
						}
						if(loadFooter != null)
						{
							loadFooter.setVisibility(View.GONE) ;
						}
					
						break ;
					}
					case 1:
					{
						loadingHead() ;
						break ;
					}
					// Sent after a successful post: the new review is already at index 0, so the
					// list is redrawn and the footer is reset.
					case 66:
					{
						if(progressDialog != null)
						{
							progressDialog.dismiss() ;
						}
						if(beanList!=null && beanList.size() > 0)
						{
							if(nothingInfoTxt != null)
							{
								nothingInfoTxt.setVisibility(View.GONE) ;
							}
							changeUI() ;
							sendMsg(1) ;
							review = null ;
						}
						else
						{
							if(nothingInfoTxt != null)
							{
								nothingInfoTxt.setVisibility(View.VISIBLE) ;
							}
						}
						if(footerLayout != null)
						{
							footerLayout.setVisibility(View.VISIBLE) ;
						}
						if(imgFooter != null)
						{
							imgFooter.setVisibility(View.VISIBLE) ;
						}
						if(loadFooter != null)
						{
							loadFooter.setVisibility(View.GONE) ;
						}
						sendMsg(10) ;
						break ;
					}
					case 77:
					{
						if(progressDialog != null)
						{
							progressDialog.dismiss() ;
						}
						Toast.makeText(MoreCommentView.this, MoreCommentView.this.getString(R.string.operate_failure), 200).show() ;
						break ;
					}	
					case 10:
					{
						// Hides the whole footer once the list is shorter than pageIndex times
						// pageSize, meaning the last page was partial; for example, 17 reviews on
						// page 2 are fewer than 20.
						if((beanList == null || (beanList != null && beanList.size() < (pageIndex+0)*pageSize))&& userMoreReviewlist != null && footerLayout != null)
						{
							footerLayout.setVisibility(View.GONE) ;
						}
						break ;
					}
					// Sent after a page parsed into a non-empty list: it redraws rows, shows the
					// "more" image, and lets case 10 decide whether the footer stays.
					case 22:
					{
						if(nothingInfoTxt != null)
						{
							nothingInfoTxt.setVisibility(View.GONE) ;
						}
						changeUI() ;
						sendMsg(1) ;
						if(imgFooter != null)
						{
							imgFooter.setVisibility(View.VISIBLE) ;
						}
						if(loadFooter != null)
						{
							loadFooter.setVisibility(View.GONE) ;
						}
						sendMsg(10) ;
						break ;
					}
					case 44:
					{
						// Connection errors only replace the hint text for a load that did not
						// come from the footer; case 10 still runs either way.
						if(!bImgFooterClick && nothingInfoTxt != null)
						{
							nothingInfoTxt.setText(MoreCommentView.this.getString(R.string.connectError)) ;
							nothingInfoTxt.setVisibility(View.VISIBLE) ;
						}
						sendMsg(10) ;
						break ;
					}
					case 55:
					{
						if(!bImgFooterClick && nothingInfoTxt != null)
						{
							nothingInfoTxt.setText(MoreCommentView.this.getString(R.string.netAnomaliesA)) ;
							nothingInfoTxt.setVisibility(View.VISIBLE) ;
							// Arms the hint-text retry wired up in onCreate.
							bTxtClick = true ;
						}
						sendMsg(10) ;
						break ;
					}
					case 1000:
					{
						loadRemnantItems() ;
						break ;
					}
					default:
					break;
				}
			}
		};
	}
	/**
	 * 改变UI
	 */
	private void changeUI()
	{
		// Posting to the UI thread lets changeUI be called from any thread.
		this.runOnUiThread(new Runnable(){

			@Override
			public void run() {
			
				if(beanList != null && adapter != null)
				{
					adapter.notifyDataSetChanged() ;
				}
			}
		});
	}
	@Override
	 protected void onDestroy() 
	 {
		// Drops queued messages for the listed codes, so late results do not touch views after the
		// screen is gone.
		if(handler != null)
		{
			handler.removeMessages(1);
			handler.removeMessages(0);
			handler.removeMessages(22) ;
			handler.removeMessages(44) ;
			handler.removeMessages(55) ;
			handler.removeMessages(10) ;
			handler.removeMessages(66) ;//评论成功
			handler.removeMessages(77);
		}
		mDefaultIcon = null ;
		adapter = null ;
		baseAdapter = null ;
		// Nulling beanList makes a parse that is still pending stop at its null check instead of
		// adding rows.
		beanList = null ;
		holder = null ;
		super.onDestroy();
	 }
}
