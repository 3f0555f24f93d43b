/*
 * Shows the signed-in user's friend requests as a paged list and lets them accept or reject the
 * pending ones. onCreate starts a worker thread that posts the page request. parseString turns the
 * reply into AskBean rows, appends them on the UI thread, and reports an outcome code to the
 * handler built in createHandle, which updates the hint text and the load-more footer. A footer
 * click raises pageIndex and, through code 1000, reruns the same fetch runnable. The accept and
 * reject buttons store the row index, status and request id in fields; RequestBack posts them in
 * the background, then code 99 removes the handled row.
 */
package com.pelnevio.zone.friend;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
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
import com.pelnevio.zone.datamodel.AskBean;
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.otherperson.NewOtherPersonCenter;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RequestActivity extends NewBaseActivity{
  
  
  private String msgListUrl="";
  
  /**
   * Used in the footer arithmetic only; the page request sends a literal "10", so both must change
   * together.
   */
  private  final  short pageSize=10;
  
  /**
   * Page number starting at 1; the footer click increments it before a fetch, and the fetch
   * runnable reads it when it runs, so the new value is sent.
   */
  private short pageIndex=1;
  
  /**
   * Reply to the last accept or reject post, written on RequestBack's background thread and read
   * by handler case 99; the list fetches keep their reply in a local variable and never touch this
   * field.
   */
  private String result="";
  
  private NewsAdapter newsAdapter;
  
  private ListView moodList;
 
  
  private Context context;
  
  /**
   * Holder of the row most recently bound in getView; it is shared by all rows and meaningful only
   * within one getView call.
   */
  private ViewHolder holder;
  
  /**
   * Directory passed by RequestBack to doRequest when it posts an answer.
   */
  private File filedir=null;

  private String rquestUrl="";

 
  
private RequestBack rBack=null;
   
  /**
   * Buttons built fresh in each getView call and cleared at its end.
   */
  private ImageView agree=null;
  
  private ImageView noagree=null;
  
  /**
   * "1" for accept or "0" for reject, set by the row button listeners; RequestBack sends it and
   * case 99 uses it to pick the toast.
   */
  private String status="";
  
  private String requestId="";
  
  private  ImageView imgFooter;
  
  /**
   * Row whose button was tapped; while it is -1, case 99 removes nothing.
   */
  private int indexId=-1;
  
  /**
   * Placeholder avatar decoded once in the NewsAdapter constructor and used for rows that have no
   * bitmap yet.
   */
  private Bitmap mDefaultIcon;
  
  public void onCreate(Bundle savedInstanceBundle) {
    super.onCreate(savedInstanceBundle);
    // Footer inflation, the progress dialog and the row image views all use the parent activity as
    // context, so this screen relies on being embedded in a parent.
    baseContext=this.getParent();
    // The handler must exist before the worker thread starts at the end of onCreate, because
    // parseString reports through message codes.
    createHandle();
    setContentView(R.layout.list_main);
    context=this;
    nothingInfoTxt=(TextView)findViewById(R.id.txt_hint);
    filesDir=getFilesDir();
    msgListUrl=getString(R.string.friendRequestlistUrl);
    rquestUrl=getString(R.string.friendReqReturnUrl);
    // The list starts empty and grows only by the appends in parseString.
    beanList.clear();
    filedir = getFilesDir();
    moodList=(ListView)findViewById(R.id.list_main);
    footerLayout=(LinearLayout)LayoutInflater.from(baseContext).inflate(R.layout.footer_more_layout, null);
    imgFooter=(ImageView)footerLayout.findViewById(R.id.click_more);
    loadFooter=(TableRow)footerLayout.findViewById(R.id.tbrow);
    // The footer is added before setAdapter, which older ListView versions require.
    moodList.addFooterView(footerLayout, null, true);
    imgFooter.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        
        // Another page is fetched only when every page so far came back full and there are fewer
        // than 80 rows. For example, pageIndex 2 with 20 rows fetches page 3, while 14 rows or 80
        // rows send code 0, which hides the footer.
        if(beanList.size()>=(pageIndex+0)*pageSize&&beanList.size()<80)
        {
          // Marks that later results come from paging, so the handler cases leave the hint text
          // alone for them.
          bImgFooterClick=true;
          pageIndex++;
          imgFooter.setVisibility(View.GONE);
          loadFooter.setVisibility(View.VISIBLE);
          // Code 1000 runs loadRemnantItems, which starts a new fetch thread.
          sendMsg(1000);
        }
        else
        {
          bImgFooterClick=true;
          sendMsg(0);
        
        }
        
      }
    });
    addListMore(); 
    newsAdapter=new NewsAdapter(this);
    baseAdapter=newsAdapter;
    moodList.setAdapter(baseAdapter);
    moodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The footer row's position lies past the end of beanList, so this guard ignores taps on
        // it.
        if(beanList==null||position>=beanList.size())
        {
          return;
        }
        AskBean tls=(AskBean)beanList.get(position);
            String code=tls.getUserCode();
            // Opens the profile only for another user's row; own rows, or no logged-in user, do
            // nothing.
            if(com.pelnevio.zone.buss.LoginBusiness.getUserCode()!=null&&!com.pelnevio.zone.buss.LoginBusiness.getUserCode().equals(code))
            {
            Intent intent2=new Intent(context,NewOtherPersonCenter.class);
            intent2.putExtra("owner", code);
            startActivity(intent2);
            }   
      }
    });
    // Kept in a field so loadRemnantItems can reuse it. pageIndex and the id bounds are read each
    // time it runs, not when it is created.
    runnable=new Runnable() {
      public void run() {
        NewNetHttpPost netPost2=new NewNetHttpPost();
        netPost2.addNameValuePair(ConstCls.USERCODE, com.pelnevio.zone.buss.LoginBusiness.getUserCode());
        netPost2.addNameValuePair("targetId", com.pelnevio.zone.buss.LoginBusiness.getUserCode());
        netPost2.addNameValuePair("pageIndex",pageIndex+"");
        netPost2.addNameValuePair("pageSize", "10");
        // Highest and lowest request ids seen so far, kept by parseString; both are 0 before the
        // first page arrives.
        netPost2.addNameValuePair(ConstCls.MAXID, maxLsId+"");
        netPost2.addNameValuePair(ConstCls.MINID,minLsId+ "");
        netPost2.setUrl(msgListUrl);
        // The reply is either a status code or the record text; parseString handles both.
        String result = netPost2.doRequest(filesDir,"/jwyzone/dataFiles/latest","friendMood.data",true);
        parseString(result);
      }
    };
    dealThread=new Thread(runnable);
    dealThread.start();
  }
  
  /**
   * Shows the "more" image only when the end of the list is visible and another page is possible,
   * using the same rule as the footer click.
   */
  private void addListMore()
  {
    moodList.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        // True once the last row, footer included, is on screen.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
        if(beanList.size()>=(pageIndex+0)*pageSize&&beanList.size()<80)
        {
          imgFooter.setVisibility(View.VISIBLE);
        }
        else
        {
          imgFooter.setVisibility(View.GONE);
        }
        
          
        }
      }


      public void onScrollStateChanged(AbsListView view, int scrollState) {

      }
    });
    moodList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  } 
  private void loadRemnantItems()
  {
    // The runnable is normally set by onCreate, so this branch only builds an identical one if it
    // is missing.
    if(runnable==null)
    {
      runnable=new Runnable() {
        public void run() {
          NewNetHttpPost netPost5=new NewNetHttpPost();
          netPost5.setUrl(msgListUrl);
          netPost5.addNameValuePair(ConstCls.USERCODE, com.pelnevio.zone.buss.LoginBusiness.getUserCode());
          netPost5.addNameValuePair("targetId", com.pelnevio.zone.buss.LoginBusiness.getUserCode());
          netPost5.addNameValuePair("pageIndex",pageIndex+"");
          netPost5.addNameValuePair("pageSize", "10");
          netPost5.addNameValuePair(ConstCls.MAXID, maxLsId+"");
          netPost5.addNameValuePair(ConstCls.MINID,minLsId+ "");
          String result = netPost5.doRequest(filesDir,"/jwyzone/dataFiles/latest","friendMood.data",true);
          parseString(result);
        }
      };
    }
    // A new Thread is needed each time, because a Thread cannot be started twice.
    dealThread=new Thread(runnable);
    dealThread.start();
  }
  private void parseString(String src)
{
  // No reply, an empty reply or "0" means there is nothing to show, which is code 0.
  if(src==null||src.equals("0")||"".equals(src))
  {
    sendMsg(0);
  }
  else
  {
    // Status replies are passed on unchanged as message codes: -11 for no network, -22 for a
    // server fault, -33 for a timeout, and 406 for the no-permission hint.
    if("-11".equals(src))//没网
    {
      sendMsg(-11);
    }
    else if("-22".equals(src))//服务器故障
    {
      sendMsg(-22);
    }
    else if("-33".equals(src))//超时
    {
      sendMsg(-33);
    }
    else if("406".equals(src))
    {
      sendMsg(406);
    }
    else
    {
     
      // Records are separated by "<br>" and fields by the fixed separator. Records with fewer than
      // 8 fields are skipped. Field order is user code, nickname, head URL, request id, type,
      // body, time, status.
      String[] srcArr=src.split("<br>");
      if(srcArr!=null)
      {
        final ArrayList<AskBean> batch=new ArrayList<AskBean>();
        for(String br:srcArr)
        {
          String[] srcDetailArr=br.split("--g85w-wls--");
          if(srcDetailArr!=null&&srcDetailArr.length>=8)
          {
            AskBean tls=new AskBean();
            tls.setUserCode(srcDetailArr[0]);
            tls.setNickname(srcDetailArr[1]);
            tls.setHeadImgUrl(srcDetailArr[2]);
            String nId=srcDetailArr[3];
            tls.setRequestId(nId);
            // Tracks the id range. Starting from 0 and 0, id 57 sets max to 57 and, since min is
            // 0, min to 57 too; a later id 42 then lowers min to 42.
            try{
             int iId=Integer.parseInt(nId);
             if(iId>maxLsId)
             {
               maxLsId=iId;
               if(minLsId==0)
               {
                 minLsId=maxLsId;
               }
             }
             if(iId<minLsId)
             {
               minLsId=iId;
             }
            }catch(Exception e){}
            tls.setRequestType(srcDetailArr[4]);
            tls.setRequestBody(srcDetailArr[5]);
            tls.setLeaveTime(srcDetailArr[6]);
            tls.setAskStatus(srcDetailArr[7]);
            // onDestroy sets beanList to null, so collecting stops once the screen is gone.
            if(beanList==null)
            {
              break;
            }
            else
            {
              batch.add(tls);
            }
          }
         } 
        // The rows are collected off the main thread, but beanList is changed and the adapter is
        // notified only on the UI thread, where the adapter reads the list.
        runOnUiThread(new Runnable() {
          public void run() {
            if(beanList!=null)
            {
              beanList.addAll(batch);
              if(newsAdapter!=null)
              {
                newsAdapter.notifyDataSetChanged();
              }
            }
          }
        });
        // Code 44 refreshes the list, starts avatar loading and resets the footer.
        sendMsg(44);
      }
      else
      {
        sendMsg(0);
      }
   }
  } 
}
  
  @Override
  protected void onDestroy() {
    // Drops queued messages with several of the codes, so the handler does not act after the
    // fields below are cleared.
    if(handler!=null)
    {
      handler.removeMessages(1);
      handler.removeMessages(0);
      handler.removeMessages(-11);
      handler.removeMessages(-22);
      handler.removeMessages(44);
      handler.removeMessages(99);
      handler.removeMessages(406);
    }
    
    holder=null;
    rui=null;
    moodList=null;
    if(rBack!=null)
    {
      rBack.cancel(true);
      rBack=null;
    }
    arg_click=null;
    narg_click=null;
    progressDialog=null;
    newsAdapter=null;
    baseAdapter=null;
    filedir =null;
    // Clearing beanList makes the fetch thread, the adapter and the click listeners stop through
    // their null checks.
    beanList=null;
    mDefaultIcon=null;
    imgFooter=null;
    baseContext=null;
    super.onDestroy();
  }
  
  protected Bitmap loadBitmap(String urlString) throws IOException
  {
    // Images come from the shared MyImageLoader instance.
    loader=MyImageLoader.getInstance();
    return loader.loadBitmap(urlString, this); 
  }

  /**
   * Loads a row's avatar once. An err value of "1" marks a missing URL or a failed load, and later
   * passes skip such rows. The bitmap appears when getView next binds the row.
   */
  protected void loadBitmap(BaseModel baseBean) {
    AskBean tls=(AskBean)baseBean;
    String urlStr=tls.getHeadImgUrl();
    if(!tls.getErr().equals("1"))
    {
    try {
      if(urlStr!=null&&!"".equals(urlStr))
      {
        Bitmap bitmap=this.loadBitmap(urlStr);
        tls.setBitmap(bitmap);
      }
      else
      {
        tls.setErr("1");
      }
    } catch (IOException e) { 
      tls.setErr("1");
    }
    }
  }
  
  
  /**
   * Caches the row views found on first inflation, so recycled rows skip findViewById.
   */
  static class ViewHolder {
    LinearLayout img_head;
    TextView lay_nickname;
    TextView txt_time;
    TextView txt_content;
    TextView txt_status;
    LinearLayout lay_add;
    ImageView agree_img;
    ImageView noagree_img;
  }
  
  /**
   * Binds beanList rows to views. Each click target carries its row position in its view id, and
   * the listeners read it back.
   */
  class NewsAdapter extends BaseAdapter {
    
    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Instantiates a new news adapter.
     * 
     * @param context
     *            the context
     */
    public NewsAdapter(Context context) {
      super();
      mContext = context;
      mInflater = LayoutInflater.from(mContext);
     mDefaultIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.default_head);
    }

    public int getCount() {
      return beanList == null ? 0 : beanList.size();
    }

    /**
     * Returns the position, not the bean; callers read beanList directly.
     */
    public Object getItem(int position) {
      return position;
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.request_item, null);
        holder = new ViewHolder();
        holder.lay_nickname = (TextView) convertView
            .findViewById(R.id.txt_nickname);
        holder.txt_time = (TextView) convertView
            .findViewById(R.id.txt_time);
        
        holder.img_head=(LinearLayout) convertView
            .findViewById(R.id.img_head);
        holder.lay_add = (LinearLayout) convertView
            .findViewById(R.id.txt_add_comment);
        holder.txt_content = (TextView) convertView
            .findViewById(R.id.txt_content);
        holder.txt_status = (TextView) convertView
        .findViewById(R.id.txt_status);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
         
     AskBean aBean=(AskBean)beanList.get(position);
     String code=aBean.getUserCode();
     holder.lay_nickname.setText(aBean.getNickname());
     // The id is the position plus 2, and the nickname listener subtracts 2 again: row 3 gets id 5
     // and opens beanList.get(3).
     holder.lay_nickname.setId(position+2);
     holder.lay_nickname.setBackgroundResource(R.drawable.img_btn_v_style);
     // Clears the buttons of a recycled row before new ones are added.
     holder.lay_add.removeAllViews();
     if(com.pelnevio.zone.buss.LoginBusiness.getUserCode()!=null&&!com.pelnevio.zone.buss.LoginBusiness.getUserCode().equals(code))
     {
       holder.lay_nickname.setOnClickListener(new View.OnClickListener() {
         
         public void onClick(View vs) {
           
           if(beanList!=null)
           {
           AskBean tls=(AskBean)beanList.get(vs.getId()-2);
           String code=tls.getUserCode();
               Intent intent2=new Intent(context,NewOtherPersonCenter.class);
               intent2.putExtra("owner", code);
               startActivity(intent2);
           }   
         }
       });
     }
    
     // Buttons are rebuilt on each bind with id = position, which narg_click and arg_click read
     // back as the row index.
     noagree=new ImageView(baseContext);
     noagree.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
     noagree.setImageResource(R.drawable.wrong);
     noagree.setPadding(8, 0, 8, 0);
     noagree.setId(position);
     noagree.setBackgroundResource(R.drawable.img_btn_style);
     noagree.setOnClickListener(narg_click);
     agree=new ImageView(baseContext);
     agree.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
     agree.setImageResource(R.drawable.right);
     agree.setPadding(8, 0, 8, 0);
     agree.setBackgroundResource(R.drawable.img_btn_style);
     agree.setId(position);
     agree.setOnClickListener(arg_click);
     holder.lay_add.addView(noagree,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
     holder.lay_add.addView(agree,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
    
     // Both start hidden; only a pending request of type "1" (status "-1") shows them.
     agree.setVisibility(View.GONE);
     noagree.setVisibility(View.GONE);
     // For type "1", status "0" shows the rejected text, "1" the accepted text, and "-1" the
     // prompt plus both buttons. For type "2", only an accepted or rejected text is shown.
     if(aBean.getRequestType().equals("1"))
     {
       holder.txt_content.setVisibility(View.VISIBLE);
       if(aBean.getAskStatus().equals("0"))
       {
         
        holder.txt_status.setText("  "+getString(R.string.noagree_otherAsk));
        noagree.setVisibility(View.GONE);
        agree.setVisibility(View.GONE);
        noagree.setEnabled(false);
        agree.setEnabled(false);
       }
       else if(aBean.getAskStatus().equals("1"))
       {
        holder.txt_status.setText("  "+getString(R.string.agree_otherAsk));
        noagree.setVisibility(View.GONE);
        agree.setVisibility(View.GONE);
        noagree.setEnabled(false);
        agree.setEnabled(false);
       }
       else if(aBean.getAskStatus().equals("-1"))
       {
        holder.txt_status.setText("  "+getString(R.string.askstatus));
        agree.setVisibility(View.VISIBLE);
        noagree.setVisibility(View.VISIBLE);
       }
     }
     else if(aBean.getRequestType().equals("2"))
     { 
       // The request-body check below sets the final visibility of txt_content, overriding this
       // type-based setting.
       holder.txt_content.setVisibility(View.INVISIBLE);
       if(aBean.getAskStatus().equals("1"))
       {
         holder.txt_status.setText("  "+getString(R.string.askagree));
       }
       else if(aBean.getAskStatus().equals("0"))
       {
         holder.txt_status.setText("  "+getString(R.string.asknoagree));
       }
     }
     noagree=null;
     agree=null;
      holder.txt_time.setText(aBean.getLeaveTime());
      if(aBean.getRequestBody()==null||"".equals(aBean.getRequestBody()))
      { 
        holder.txt_content.setVisibility(View.GONE);
      }
      else
      {
        // The body is shown behind the leave-message label.
        holder.txt_content.setText(getString(R.string.leavemessage)+aBean.getRequestBody());
        holder.txt_content.setVisibility(View.VISIBLE);
      }
    
      // The avatar view is rebuilt on each bind with id = position, no offset, and its listener
      // reads that id back.
      ImageView img=new ImageView(baseContext);
      img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      img.setId(position);
      img.setPadding(2, 2, 2, 2);
      
      img.setBackgroundResource(R.drawable.head_img_bg);
      if(aBean.getBitmap()==null)
        {
          img.setImageBitmap(mDefaultIcon);
        }
        else
        {
          img.setImageBitmap(aBean.getBitmap());
        }
      holder.img_head.removeAllViews();
      holder.img_head.addView(img,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
      if(com.pelnevio.zone.buss.LoginBusiness.getUserCode()!=null&&!com.pelnevio.zone.buss.LoginBusiness.getUserCode().equals(code))
      {
        
        img.setOnClickListener(new View.OnClickListener() {
          
          public void onClick(View vs) {
            
            if(beanList!=null)
            {
            AskBean tls=(AskBean)beanList.get(vs.getId());
            String code=tls.getUserCode();
                Intent intent2=new Intent(context,NewOtherPersonCenter.class);
                intent2.putExtra("owner", code);
                startActivity(intent2);
            }   
          }
        });
      }
      
     
      return convertView;
    }

  }
  
  /**
   * Refreshes the list on the UI thread, but only while the adapter and the list still exist, so
   * it does nothing after onDestroy.
   */
  private Runnable rui=new Runnable() {
   
    public void run() {
    if(newsAdapter!=null&&moodList!=null)
    {
    newsAdapter.notifyDataSetChanged();
    }
     } 
  };
  private void changeUI()
  {
    if(rui!=null)
    {
    // If called on the main thread, runOnUiThread runs the refresh at once.
    runOnUiThread(rui);
    }
  }
  
  /**
   * The handler belongs to the main thread, and every reported outcome becomes a UI change here.
   */
  protected void createHandle() {
    handler=new Handler() {
      public void handleMessage(Message msg) {
       if(!Thread.currentThread().isInterrupted())
       {
        switch (msg.what) {
          // Network error cases show the hint only for the first page; for a later page they only
          // go on to code 10 and the footer check.
          case -22://服务器故障
            if(!bImgFooterClick&&nothingInfoTxt!=null)
            {
            nothingInfoTxt.setText(R.string.netAnomalies);
            nothingInfoTxt.setVisibility(View.VISIBLE);
            }
            sendMsg(10);
            break;
          case -33://超时 
            if(!bImgFooterClick&&nothingInfoTxt!=null)
            {
            nothingInfoTxt.setText(R.string.netAnomalies);
            nothingInfoTxt.setVisibility(View.VISIBLE);
            }
            sendMsg(10);
            break;
          case -11://没网 
            if(!bImgFooterClick&&nothingInfoTxt!=null)
            {
            nothingInfoTxt.setText(R.string.connectError);
            nothingInfoTxt.setVisibility(View.VISIBLE);
            }
            sendMsg(10);
            break;
          // No data: the footer is hidden and, for the first page, the empty hint is shown.
          case 0: 
            if(footerLayout!=null)
            {
            footerLayout.setVisibility(View.GONE);
            }
            if(!bImgFooterClick&&nothingInfoTxt!=null)
            {
            nothingInfoTxt.setVisibility(View.VISIBLE);
            nothingInfoTxt.setText(R.string.nothinginfo);
            }
            break;
          // Keeps the footer while the list fills every page requested so far, and otherwise
          // removes it. With pageIndex 2 and 14 rows (fewer than 20), the footer is removed.
          case 10:
            
            if(beanList!=null&&beanList.size()>=(pageIndex+0)*pageSize)
            {
            
            }
            else
            {
            if(moodList!=null&&footerLayout!=null)
            {
             moodList.removeFooterView(footerLayout);
            }
            }
            break;
          case 1:
            loadingHead();
            break;
          // Rows arrived: if the list is empty, show the empty hint; otherwise hide the hint,
          // refresh, and send 1 so loadingHead fetches avatars. Then the footer is reset and
          // checked by code 10.
          case 44:
            if(beanList==null||beanList.size()==0)
            {
              if(!bImgFooterClick&&nothingInfoTxt!=null)
              {
              if(beanList==null||beanList.size()<=0)
              {
                nothingInfoTxt.setVisibility(View.VISIBLE);
                nothingInfoTxt.setText(R.string.nothinginfo);
              }
              }
            }
            else
            {
              if(!bImgFooterClick&&nothingInfoTxt!=null)
              {
              nothingInfoTxt.setVisibility(View.GONE);
              nothingInfoTxt.setText(R.string.nothinginfo);
              } 
               changeUI();
               sendMsg(1);
            }
            if(imgFooter!=null)
            {
            imgFooter.setVisibility(View.VISIBLE);
            }
            if(loadFooter!=null)
              {
              loadFooter.setVisibility(View.GONE);
              }
            sendMsg(10);
            break;
          // Answer finished: a reply of "1" means success, so the tapped row is removed and the
          // toast matches status; any other reply asks the user to try again.
          case 99:
            if(progressDialog!=null)
            {
            progressDialog.dismiss();
            }
            if("1".equals(result))
            {
            if(beanList!=null&&beanList.size()>indexId&&indexId!=-1)
            {
              beanList.remove(indexId);
              if(status.equals("1"))
              {
               Toast.makeText(RequestActivity.this, getString(R.string.agree_otherAsk), 200).show();
              }
              else if(status.equals("0"))
              {
                Toast.makeText(RequestActivity.this, getString(R.string.noagree_otherAsk), 200).show();
              }
              changeUI();
            }
            }
            else
            {
              Toast.makeText(RequestActivity.this, getString(R.string.again), 200).show();
            }
            break;
            // No permission: show the hint and hide the footer.
            case 406:
              
              if(!bImgFooterClick&&nothingInfoTxt!=null)
              {
              nothingInfoTxt.setVisibility(View.VISIBLE);
              nothingInfoTxt.setText(R.string.no_auth);
              }
              if(footerLayout!=null)
              {
              footerLayout.setVisibility(View.GONE);
              }
              break;
            case 1000:
              loadRemnantItems();
              break;
              default: 
              break;
        }
       }
      }
    };
  }
  
  /**
   * Reject: reads the row index from the button id and posts status "0" for that row's request id.
   */
  private View.OnClickListener narg_click=new View.OnClickListener() {
    public void onClick(View v) {
      indexId=v.getId();
      if(beanList!=null&&beanList.get(indexId)!=null)
      {
        AskBean aBean=(AskBean)beanList.get(indexId);
        status="0";
        requestId=aBean.getRequestId();
        clickEvent();
      }
    }
  };
  
  /**
   * Accept: reads the row index from the button id and posts status "1" for that row's request id.
   */
  private View.OnClickListener arg_click=new View.OnClickListener() {
    public void onClick(View v) {
     
      indexId=v.getId();
      if(beanList!=null&&beanList.get(indexId)!=null)
      {
        AskBean aBean=(AskBean)beanList.get(indexId);
        status="1";
        requestId=aBean.getRequestId();
        clickEvent();
      }
    }
  };

  /**
   * Runs RequestBack; the field is cleared at once, so the task runs on its own.
   */
  private void clickEvent()
  {
    
    rBack=new RequestBack();
    rBack.execute("");
    rBack=null;
  }
  
  private class RequestBack extends AsyncTask<String, Integer, String>{

    @Override
    protected void onPreExecute() {
      // If the dialog stops, it interrupts the list thread and sends code 100, which the handler
      // has no case for.
      progressDialog = new ProgressDialog(baseContext){
        public void onStop() {
          if(dealThread!=null)
            {
              dealThread.interrupt();
            }
          sendMsg(100);
        }
      };
      progressDialog.setIndeterminate(false);
      progressDialog.setMessage(getString(R.string.reg_wait));
      // The dialog is cancelable, so the user can dismiss it while the post runs.
      progressDialog.setCancelable(true);
      progressDialog.show();
     
    }
     @Override
    protected String doInBackground(String... params) {
       NewNetHttpPost contactNet=new NewNetHttpPost();
       contactNet.addNameValuePair(ConstCls.USERCODE, com.pelnevio.zone.buss.LoginBusiness.getUserCode());
       contactNet.addNameValuePair("requestId", requestId);
       contactNet.addNameValuePair("status", status);
       contactNet.setUrl(rquestUrl);
       // The reply is kept in the result field for case 99 to read.
       result=contactNet.doRequest(filedir,"/jwyzone/dataFiles/softdown","bywayortimeSort.data",false);
       // Code 99 is sent from the background thread and handled on the main thread, which
       // dismisses the dialog and applies the result.
       sendMsg(99);
      return null;
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(String param) {
      // The dialog is dismissed here too, once the task finishes.
      if(progressDialog!=null)
        {
        progressDialog.dismiss();
        }
    }

    @Override
    protected void onCancelled() {
      if(progressDialog!=null)
        {
        progressDialog.dismiss();
        }
    }
    
  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {

    boolean bReturn = false;

    // The first press of the back key calls returnHome and consumes the event; other keys go to
    // the default handling.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      returnHome();    
      bReturn = true;
    } else {
      bReturn = super.onKeyDown(keyCode, event);
    }
    return bReturn;

  }
}
