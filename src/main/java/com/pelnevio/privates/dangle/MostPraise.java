/*
 * Shows a paged list of software entries for one area code, fetched from a server and shown inside
 * a parent activity. fetchData posts the user code, area code and paging values on a background
 * thread. parsetString then runs on the UI thread, adds PSoftwareBean rows to the inherited
 * beanList, and reports the outcome with a sendMsg code. The handler's switch turns each code into
 * hint text, footer state or an adapter refresh. Tapping the footer image asks for the next page,
 * the refresh menu or an error hint resets paging and reloads, and tapping a row opens
 * DetailViewActivity for that software id.
 */
package com.pelnevio.privates.dangle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.activity.ViewHolderB;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.PSoftwareBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

public class MostPraise extends NewBaseActivity {
	
	private Bitmap mDefaultIcon;
	/**
	 * Raw server reply. It is written by the background thread in fetchData and read by
	 * parsetString on the UI thread.
	 */
	private String result = "";
	private String getConUrl = "";
	private ListView recomment_list_game = null;
	/**
	 * One-based page number sent with each request. The footer click and the handler's case 10
	 * compare beanList.size() against pageIndex * pageSize to decide whether another page can
	 * exist.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;  //分页的时候，每页里面的记录数
	private Bitmap startImage;
	
	private String areaCode = "";
	
	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		// The window feature must be requested before setContentView below, or Android rejects the
		// request.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The footer is inflated from the parent's context, so this screen expects to run inside
		// another activity.
		baseContext = getParent();
		this.createHandle();
		this.setContentView(R.layout.private_list_main);
		nothingInfoTxt = (TextView)findViewById(R.id.txt_hint);
		nothingInfoTxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// bTxtClick is set only by the handler's case 55, so the hint acts as a retry
				// button only after a network error. Clearing it first stops repeated taps from
				// starting several fetches.
				if(bTxtClick)
				{
					bTxtClick = false;
					refresh();
				}
			}
		});
		Intent intent = getIntent();
		if(intent != null){
			Bundle extras = intent.getExtras();
			if(extras != null){
				// Bundle.getString returns null when the key is absent, so areaCode can end up
				// null rather than "" when extras exist without it.
				areaCode = extras.getString("areaCode");
			}
		}
		mDefaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.soft_default);
		filesDir = getFilesDir();
		getConUrl = getString(R.string.areaRecommentUrl);
		recomment_list_game = (ListView) findViewById(R.id.recomment_main_list);
		footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(R.layout.footer_more_layout, null);
		imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);   
		loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
		imgFooter.setVisibility(View.GONE);
		// The footer stays a list item, so row positions after the last bean belong to it. The
		// item click guard below relies on this.
		recomment_list_game.addFooterView(footerLayout, null, true);      
        imgFooter.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
				   // A full last page means more may follow. For example, with pageIndex 1,
				   // pageSize 10 and 10 beans, 10 >= 10 and 10 < 80, so page 2 is requested
				   // through code 1000. With 7 beans, code 0 hides the footer instead. Setting
				   // bImgFooterClick first keeps the handler from replacing the list with a "no
				   // software" hint.
				   if(beanList.size() >= ((pageIndex + 0) * pageSize) && beanList.size() < 80){
					   bImgFooterClick = true;
					   pageIndex++;              	  
					   imgFooter.setVisibility(View.GONE);
					   loadFooter.setVisibility(View.VISIBLE);
					   sendMsg(1000);
				   }else{
					   bImgFooterClick = true;
					   sendMsg(0);
				   }
			   }         	
        });
		baseAdapter = new SoftwAdaper(this);
		recomment_list_game.setAdapter(baseAdapter);
        recomment_list_game.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       		// Tapping the footer gives position == beanList.size(), which this check skips.
       		if(beanList != null && beanList.size() > position){
		           	PSoftwareBean appandgame = (PSoftwareBean) beanList.get(position);
		           	Intent intent = new Intent(MostPraise.this, DetailViewActivity.class);
		           	Bundle detailBundle = new Bundle();
		           	detailBundle.putString("softId", appandgame.getSoftwareId());
		           	// Passes a fixed area code to the detail screen, not the areaCode received by
		           	// this activity.
		           	detailBundle.putString("areaCode", "XZZQ02");
		           	intent.putExtras(detailBundle);
		        	startActivity(intent);
       		}
       	}
       });	
        // The initial load starts from an empty list. Code 1000 reaches fetchData through the
        // handler.
        if(beanList != null)
        {
        	beanList.clear();
        }  	
        sendMsg(1000);    	
        
	}
	private void fetchData(){
		
		// The Runnable is built once and reused by later pages. It reads areaCode, pageIndex and
		// pageSize when it runs, so each call sends the current values.
		if (runnable == null) {
			
			runnable = new Runnable() {
				public void run() {
					final NewNetHttpPost contactNet = new NewNetHttpPost();
					contactNet.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
					contactNet.addNameValuePair("areaCode", areaCode);
					contactNet.addNameValuePair("pageIndex", "" + pageIndex);
					contactNet.addNameValuePair("pageSize", "" + pageSize);
					contactNet.addNameValuePair("recommendType", "4");
					contactNet.addNameValuePair(ConstCls.MAXID, "0");
					contactNet.addNameValuePair(ConstCls.MINID, "0");
					contactNet.setUrl(getConUrl);
					// Blocking network call, kept off the UI thread. Parsing is posted back with
					// runOnUiThread because it touches beanList and sends handler messages.
					result = contactNet.doRequest(filesDir, "/jwyzone/dataFiles/softdown", "dangleMostPraise.data", true);
					runOnUiThread(new Runnable() {
						public void run() {
							parsetString(result);
						}
					});
					
				}
			};
		}
		new Thread(runnable).start();	
	}
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
    	this.getMenuInflater().inflate(R.menu.refresh_menu, menu);
    	super.onCreateOptionsMenu(menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem mit) {
        // True is returned for every item, including ones not handled here.
        switch (mit.getItemId())
        {
            case R.id.menu_refresh:
            	refresh();
                
            	break;
            default: break;
        }
        return true;
    }
    private Runnable rui = new Runnable() {
		public void run() {
			// Adapter notification is skipped once onDestroy has cleared baseAdapter.
			if(baseAdapter != null && recomment_list_game != null){
				baseAdapter.notifyDataSetChanged();
			}				
		}
	};
	private void changeUI() {
		if(rui != null){
			runOnUiThread(rui);
		}		
	}
	//更新UI
	private void refresh() {
		if(beanList != null){
			beanList.clear();
		}
		changeUI();
		maxLsId = 0;
		minLsId = 0;
		pageIndex = 1;
		pageSize = 10;  //分页的时候，每页里面的记录数
		nothingInfoTxt.setText(R.string.please_loading);
		nothingInfoTxt.setVisibility(View.VISIBLE);
		footerLayout.setVisibility(View.VISIBLE);
		fetchData();
	}
	@Override
	protected void createHandle() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Messages are dropped when the handler's thread has been interrupted.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what){
	                    case 0:
		                     // An empty reply on the first load shows the "no software" hint.
		                     // After a footer click the hint is hidden instead, keeping the rows
		                     // already shown.
		                     if(nothingInfoTxt != null && (!bImgFooterClick)){
		                 	    nothingInfoTxt.setVisibility(View.VISIBLE);
		                         nothingInfoTxt.setText(R.string.no_soft);
		                     }
		                     else if(nothingInfoTxt != null && (beanList != null && beanList.size() >= 0)){
	 			                   nothingInfoTxt.setVisibility(View.GONE); 
	 		                 }                     
		                     if(imgFooter != null)
		                     {
		                    	 imgFooter.setVisibility(View.GONE);
		                     }
		                     if(loadFooter != null){
		                    	 loadFooter.setVisibility(View.GONE);   
		                     }
		                       
		                    break;
		             case 1:
	         		     loadingHead();
	         		     break;
	                 case 44: 	
		         		if(!bImgFooterClick && nothingInfoTxt != null)
		         		{
		         			nothingInfoTxt.setText(R.string.connectError);
		         			nothingInfoTxt.setVisibility(View.VISIBLE);
		         		}
		         		// Error paths still send 10 so the footer is updated for the rows already
		         		// loaded.
		         		sendMsg(10);
		         		break;
	       	         case 55:       	        
	        		      if(!bImgFooterClick && nothingInfoTxt != null)
	        		      {
	        			     nothingInfoTxt.setText(R.string.netAnomaliesA);
	        			     nothingInfoTxt.setVisibility(View.VISIBLE);
	        			     bTxtClick = true;
	        		      }
	        		      sendMsg(10);
	        		      break;
                    // Success path: the hint is hidden, the list is redrawn, and the "more" image
                    // replaces the loading row. Code 10 then decides whether the footer stays.
                    case 22:       
	           	        if(nothingInfoTxt != null)
	          	        {
	           		     nothingInfoTxt.setVisibility(View.GONE);
	           	        } 
	           	        changeUI();
	           	        sendMsg(1);
		           	    if(imgFooter != null)
	 			        {
	 		        	    imgFooter.setVisibility(View.VISIBLE);
	 			        }
	 			        if(loadFooter != null)
	 			        {
	 		        	    loadFooter.setVisibility(View.GONE);
	 			        }	
	 			        sendMsg(10);
	                    break;
	                 case 10:
	             		// The footer is kept only while the list holds full pages. For example, on
	             		// page 2 with 17 beans, 17 < 20, so the footer is hidden.
	             		if((beanList != null && beanList.size() >= ((pageIndex + 0) * pageSize)) || recomment_list_game == null || footerLayout == null){
	         			}else{
	         				footerLayout.setVisibility(View.GONE);
	         			}    		
	             		break;
	                 case 1000:
	         			// 获取更多的数据
	         			fetchData();
	         			break; 		
		             default:   
		            	 break;
			       }
		}
	}
	};
}
	/**
	 * 解析从服务器端返回的字符串
	 * @param dataStr
	 */
	private void parsetString(String dataStr) {
		// A reply of "0", a null reply or an empty string means no data. "-11" maps to code 44,
		// and "-22", "-33" or "-1" map to code 55. Anything else is parsed as rows.
		if (result == null || result.equals("0") || "".equals(dataStr))
		{
			sendMsg(0);
		} 
		else 
		{
			if("-11".equals(result.trim()))
			{
				sendMsg(44);
			} else if("-22".equals(result.trim()) || "-33".equals(result.trim()) || result.equals("-1")) {
				sendMsg(55);
			} else {
				// Rows are separated by "<br>" and fields by the fixed marker string. Rows with
				// fewer than 8 fields are skipped.
				final String[] appgamebean = dataStr.split("<br>");
				if (appgamebean != null) {
					for (int i = 0; i < appgamebean.length; i++) {
						final String[] property = appgamebean[i].split("--g85w-wls--");
						if(property != null && property.length >= 8){
							PSoftwareBean gamebean = new PSoftwareBean();	
							//属性序列..0.软件ICON  1软件ID 2软件名称 3软件提供商  4费用别 Y-免费  5费用类型  6费用数值 7评星数
							gamebean.setHeadImgUrl(property[0]);
							String nId = property[1];
							gamebean.setSoftwareId(nId);
							try {
								// Tracks the numeric id range of loaded rows, starting from 0. For
								// ids 5, 3, 9: max 5 and min 5, then min 3, then max 9. A
								// non-numeric id skips tracking, but the bean is still added.
								int iId = Integer.parseInt(nId);
								if(iId > maxLsId){
									maxLsId = iId;
									if(minLsId == 0){
										minLsId = maxLsId;
									}
								}
								if(iId < minLsId){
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
							if(beanList == null){
								break;
							}
							beanList.add(gamebean);
						}						
					}
					// A page that adds no rows to an empty list counts as "no data". If earlier
					// pages exist, it still reports success.
					if(beanList != null && beanList.size() > 0){
						sendMsg(22);
					}else{
						sendMsg(0);
					}
				}	else {
					sendMsg(0);
				}
			}
		}
	}
	class SoftwAdaper extends BaseAdapter
	{
		private LayoutInflater  mInflater;
	              
	        public SoftwAdaper(Context context) { 
	         mInflater = LayoutInflater.from(context);    
	         mDefaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.soft_default);
	        }
	         
	        public int getCount() {
	        	if(beanList != null){
	       		  return beanList.size();
	       	    }else{
	       		     return 0;
	       	    }   
	         
	        }
	         
	        /**
	         * Returns the position, not the bean, so callers read beanList directly.
	         */
	        public Object getItem(int position) {    	
	            return position;
	        }
	         
	        public long getItemId(int position) {
	            return position;
	        }
	     
	        public View getView(int position,View convertView, ViewGroup parent) {     	
	        	if(beanList != null){
	           	  if(beanList.size() > 0)
	           	  {
	           		final PSoftwareBean appandgame = (PSoftwareBean) beanList.get(position);
	                 // View-holder reuse: a new row view is inflated and tagged only when no
	                 // recycled view is given. Otherwise the tagged holder is reused.
	                 if (convertView == null) 
	                 {   
	                     convertView = mInflater.inflate(R.layout.private_list_item, null);   
	                     holder = new ViewHolderB();  
	                     holder.softNameTxt = (TextView) convertView.findViewById(R.id.gamenametxt);   
	                     holder.developerTxt = (TextView) convertView.findViewById(R.id.gameautotxt);
	                     holder.hintTxt = (TextView) convertView.findViewById(R.id.gametypetxt);
	                     holder.starImg   = (ImageView) convertView.findViewById(R.id.gameclassImage);
	                     holder.headIcon   = (ImageView) convertView.findViewById(R.id.gameimage);
	                     convertView.setTag(holder);     
	                 } else {     
	                     holder = (ViewHolderB) convertView.getTag();
	                 }    
	                 
	                 holder.softNameTxt.setText(appandgame.getSoftwareName());
	                 holder.developerTxt.setText(appandgame.getAuthor());
	                 // "Y" marks a free entry. Other values show the cost type followed by the
	                 // cost amount.
	                 if(appandgame.getTypeFree().equals("Y"))
	                 {
	                	 holder.hintTxt.setText(getString(R.string.free));
	                 }
	                 else
	                 {
	                	 holder.hintTxt.setText(appandgame.getGameCostType() + appandgame.getGameCostNum());
	                 }
	               	 String gameClass = appandgame.getSoftwarelevel();
	               	// Ratings "0" to "5" pick a star drawable. Any other value leaves startImage
	               	// holding the bitmap from the last row that matched.
	               	if(gameClass.equals("1")){
	               		startImage = BitmapFactory.decodeResource(getResources(),R.drawable.star1);  	                     
				     }
	                	                 
	                 if(gameClass.equals("2")){
	               		startImage = BitmapFactory.decodeResource(getResources(),R.drawable.star2);  	                     
				     }
				     if(gameClass.equals("3")){
				    	startImage = BitmapFactory.decodeResource(getResources(),R.drawable.star3);  	                     
				     }
				     if(gameClass.equals("4")){
					    startImage = BitmapFactory.decodeResource(getResources(),R.drawable.star4);  	                     
				     }
				     if(gameClass.equals("5")){
					    startImage = BitmapFactory.decodeResource(getResources(),R.drawable.star5);  	                     
				     }
				     if(gameClass.equals("0")){
					    startImage = BitmapFactory.decodeResource(getResources(),R.drawable.star0);  	                     
				     }	                
	               	 holder.starImg.setImageBitmap(startImage);
	               	 // Rows without a loaded bitmap show the default icon.
	               	 if(appandgame.getBitmap() == null)
	               	 {
	               		holder.headIcon.setImageBitmap(mDefaultIcon); 
	               	 }
	               	 else
	               	 {
	            	    holder.headIcon.setImageBitmap(appandgame.getBitmap());	 
	               	 }		                          
	           	  }else{
	           		   convertView = null;
	           	  }
	           	      
	        	}else{
	        		 convertView = null;
	        	}
	        	
	            return convertView;
	               
	        }
	}
	protected void onDestroy() {
		// Pending messages with these codes are removed so they cannot run against the cleared
		// fields below.
		if(handler != null){
			handler.removeMessages(1);
			handler.removeMessages(0);
			handler.removeMessages(22);
			handler.removeMessages(44);
			handler.removeMessages(55);
			handler.removeMessages(10);
		}
		beanList = null;
		holder = null;
		imgFooter = null;		 
    	baseAdapter = null;
    	mDefaultIcon = null;
    	startImage = null;
		super.onDestroy();
	}
}
