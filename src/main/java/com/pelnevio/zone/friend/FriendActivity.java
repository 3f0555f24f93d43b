/*
 * Shows the logged-in user's friend list, fetched ten records per page from a server URL on a
 * background thread and drawn by the inner NewsAdapter. Control runs through integer codes:
 * onCreate and the footer button send 1000, which the handler answers by calling getdata. getdata
 * posts the request and passes the response back to parseString on the UI thread. parseString
 * appends records to the inherited beanList and sends a status code that the handler turns into
 * hint text, footer changes and a list refresh. The adapter also observes a FriendObservable fed
 * that same list, and onResume notifies it so the list redraws.
 */
package com.pelnevio.zone.friend;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.data.FriendObservable;
import com.pelnevio.zone.datamodel.FriendMain;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.otherperson.NewOtherPersonCenter;
import com.pelnevio.zone.util.ConstCls;

import java.util.Observable;
import java.util.Observer;

/**
 * Paging state here (pageSize, pageIndex) and the inherited beanList together decide whether
 * another page is requested and whether the footer's more button shows.
 */
public class FriendActivity extends NewBaseActivity
{
  private ListView moodList = null;
  private NewsAdapter newsAdapter;
  /**
   * Read from a string resource in onCreate, so it stays empty until then.
   */
  private String friendListUrl = "";

  private View addFriendView = null;
  protected ImageView headImage = null;
  protected TextView niekNametxt = null;
  protected TextView reviewtxt = null;
  /**
   * Shared by every row and reassigned on each getView call, so it only describes the row
   * currently being bound.
   */
  private ViewHolder holder;

  private Context context;
  /**
   * The id that onCreateDialog matches to build the add-friend dialog.
   */
  private final int AFRIEND_DIALOG_ID = 1440;
  private AlertDialog addDialog = null;
  private FriendMain fmBean = null;
  /**
   * Decoded in the NewsAdapter constructor and shown for every row whose bean has no bitmap yet.
   */
  private Bitmap mDefaultIcon;

  /**
   * A page counts as full when beanList.size() equals pageSize * pageIndex; after page 2, for
   * example, a full list holds exactly 20 items.
   */
  private final short pageSize = 10;
  /**
   * Starts at 1 and is only advanced by the footer click, just before that page is fetched.
   */
  private short pageIndex = 1;
  private ImageView imgFooter;
  /**
   * Looked up lazily in getdata, so it stays null until the first fetch starts.
   */
  private FriendObservable obs = null;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The handler must exist before the sendMsg(1000) at the end of this method.
    this.createHandle();
    setContentView(R.layout.friendfind_list_main);
    this.context = this;
    this.nothingInfoTxt = ((TextView)findViewById(R.id.txt_hint));

    this.filesDir = getFilesDir();
    this.friendListUrl = getString(R.string.friendlistUrl);
    // Clears any leftover items so that paging counts start from zero.
    this.beanList.clear();
    // The hosting parent activity, used as the context for the footer inflation, the adapter, the
    // row views and the dialogs.
    this.baseContext = getParent();                 

    this.moodList = ((ListView)findViewById(R.id.list_main));
    this.footerLayout = ((LinearLayout)LayoutInflater.from(this.baseContext).inflate(R.layout.footer_more_layout, null));
    this.imgFooter = ((ImageView)this.footerLayout.findViewById(R.id.click_more));
    this.loadFooter = ((TableRow)this.footerLayout.findViewById(R.id.tbrow));
    // The footer is added before setAdapter, which older platform versions require.
    this.moodList.addFooterView(this.footerLayout, null, true);

    this.imgFooter.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // On a full page the index is advanced and the next page is fetched. Example: 10 items
        // with pageIndex 1 gives pageIndex 2, shows the loading row and sends 1000. With 7 items,
        // code 0 hides the footer instead.
        if (FriendActivity.this.beanList.size() == FriendActivity.this.pageSize * (FriendActivity.this.pageIndex + 0))
        {
          // Marks the load as user-triggered, so the handler's error and no-data cases leave the
          // hint text hidden over an existing list.
          FriendActivity.this.bImgFooterClick = true;
          FriendActivity.this.pageIndex++;
          // 8 is View.GONE and 0 is View.VISIBLE, both here and below.
          FriendActivity.this.imgFooter.setVisibility(8);
          FriendActivity.this.loadFooter.setVisibility(0);
          FriendActivity.this.sendMsg(1000);
        }
        else
        {
          FriendActivity.this.bImgFooterClick = true;
          FriendActivity.this.sendMsg(0);
        }
      }
    });
    addListMore();
    this.newsAdapter = new NewsAdapter(this.baseContext); 
    // Also hands the adapter to the base class through its baseAdapter field.
    this.baseAdapter = this.newsAdapter; 
    this.moodList.setAdapter(this.newsAdapter);

    this.moodList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View v, int position, long id)
      {
        // Taps on the footer row, whose position equals the list size, fall through this guard and
        // do nothing.
        if ((FriendActivity.this.beanList == null) || (FriendActivity.this.beanList.size() <= position))
          return;
        // Without a logged-in user code, tapping a row does not open the chat.
        if ((LoginBusiness.getUserCode() == null) || (LoginBusiness.getUserCode().equals(""))) {
          return;
        }
        FriendMain bb = (FriendMain)FriendActivity.this.beanList.get(position);
        Intent intent = new Intent(FriendActivity.this, ChatContentActivity.class);
        Bundle bund = new Bundle();
        bund.putString("headImgUrl", bb.getHeadImgUrl());
        bund.putString("nickName", bb.getNickname());
        bund.putString("address", bb.getwAddress());
        bund.putString("userCode", bb.getUserCode());
        intent.putExtra("INDEX", position);
        // DFType is sent as a char extra, not a String.
        intent.putExtra("DFType", 'C');
        intent.putExtras(bund);
        FriendActivity.this.startActivity(intent);
      }
    });
  // Requests the first page.
  this.sendMsg(1000);
  }

  protected void onResume()
  {
    super.onResume();
    // obs exists only after getdata has run. Notifying lets NewsAdapter.update redraw any changes
    // made while the screen was paused, and clearChanged then resets the changed flag.
    if (this.obs != null)
    {
      this.obs.notifyObservers();
      this.obs.clearChanged();
    }
  }

  /**
   * Fills the header views from the bean at index id and ignores out-of-range indexes. The
   * nickname is set only for a non-empty user code, and the hintinfo drawable is used when no
   * bitmap is present.
   */
  protected void setHead(int id)
  {
    if ((this.beanList == null) || (this.beanList.size() <= id)) {
      return;
    }
    this.fmBean = ((FriendMain)this.beanList.get(id));
    if ((this.fmBean != null) && (!this.fmBean.getUserCode().equals(""))) {
      this.niekNametxt.setText(this.fmBean.getNickname());
    }
    if ((this.fmBean != null) && (this.fmBean.getBitmap() != null))
      this.headImage.setImageBitmap(this.fmBean.getBitmap());
    else
      this.headImage.setImageResource(R.drawable.hintinfo);
  }

  /**
   * Only AFRIEND_DIALOG_ID builds a dialog; any other id returns null. The built dialog is also
   * kept in addDialog.
   */
  protected Dialog onCreateDialog(int dId)
  {
    Dialog dialog = null;
    switch (dId)
    {
    case AFRIEND_DIALOG_ID:
      this.addDialog = new AlertDialog.Builder(this.baseContext)
        .setIcon(R.drawable.ico_say)
        .setTitle(R.string.addFriend)
        .setView(this.addFriendView).create();
      dialog = this.addDialog;
    }

    return dialog;
  }

  /**
   * Reuses one Runnable but starts a new Thread on each call. The runnable reads pageIndex when it
   * runs, so it requests whatever page the footer click last set.
   */
  private void getdata()
  {
    if (this.runnable == null)
      this.runnable = new Runnable()
      {
        public void run()
        {
          NewNetHttpPost netPost = new NewNetHttpPost();
          netPost.setUrl(FriendActivity.this.friendListUrl);
          netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
          netPost.addNameValuePair("pageIndex", FriendActivity.this.pageIndex +"");
          netPost.addNameValuePair("pageSize", "10");
          netPost.addNameValuePair(ConstCls.MAXID, "0");
          // Blocking network call on the worker thread. The response is handed to the UI thread
          // because parseString changes beanList, which the adapter reads while drawing.
          final String response = netPost.doRequest(FriendActivity.this.filesDir, "/jwyzone/dataFiles/latest", "friendMood.data", true);
          FriendActivity.this.runOnUiThread(new Runnable() {
            public void run() {
              FriendActivity.this.parseString(response);
            }
          });
        }
      };
    new Thread(this.runnable).start();

    if (this.obs == null) {
      this.obs = FriendObservable.getInstance();
    }
    // Called on every page load. java.util.Observable.addObserver ignores an observer that is
    // already registered.
    this.obs.addObserver(this.newsAdapter);
    // Gives the observable the same list instance the adapter reads, not a copy.
    this.obs.setDataList(this.beanList);
  }

  /**
   * Registers the scroll listener that shows or hides the footer's more button.
   */
  private void addListMore() {
    this.moodList.setOnScrollListener(new AbsListView.OnScrollListener()
    {
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
      {
        // Fires once the last row, footer included, is on screen. Example: first visible item 5, 6
        // rows visible, 11 total (10 beans plus footer) gives 11 >= 11, so the check runs.
        if (firstVisibleItem + visibleItemCount >= totalItemCount)
          if ((FriendActivity.this.beanList.size() == FriendActivity.this.pageSize * (FriendActivity.this.pageIndex + 0)) && 
            (FriendActivity.this.beanList.size() < 80))
            FriendActivity.this.imgFooter.setVisibility(0);
          else
            FriendActivity.this.imgFooter.setVisibility(8);
      }

      public void onScrollStateChanged(AbsListView view, int scrollState)
      {
      }
    });
    // Both callbacks are empty, so selection does nothing.
    this.moodList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
      }

      public void onNothingSelected(AdapterView<?> parent)
      {
      }
    });
  }

  /**
   * Exact status strings map to their own codes, and null, empty or "0" map to 0. Anything else is
   * parsed as records, and code 44 is sent even if no record qualified.
   */
  private void parseString(String src)
  {
    if ((src == null) || ("0".equals(src)) || ("".equals(src)))
    {
      sendMsg(0);
      return;
    }if ("-11".equals(src))
    {
      sendMsg(-11);
      return;
    }if ("-22".equals(src))
    {
      sendMsg(-22);
      return;
    }if ("-33".equals(src))
    {
      sendMsg(-33);
      return;
    }if ("406".equals(src)) {
      sendMsg(406);
      return;
    }
    // Records are separated by "<br>", fields: userCode, nickname, head image url, address, friend time, read count
    String[] records = src.split("<br>");
    if (records != null)
    {
      int counti = records.length;
      for (int i = 0; i < counti; i++)
      {
        String[] record = records[i].split("--g85w-wls--");
        // A record needs at least 6 fields; shorter ones are skipped without error.
        if ((record == null) || (record.length <= 5))
          continue;
        FriendMain bean = new FriendMain();
        String nId = record[0];
        bean.setUserCode(nId);
        // Numeric user codes widen the maxLsId/minLsId range, and non-numeric ones fall into the
        // empty catch. Example, starting from 0: codes 50, 30, 70 give max 50 and min 50, then min
        // 30, then max 70.
        try { int iId = Integer.parseInt(nId);
          if (iId > this.maxLsId)
          {
            this.maxLsId = iId;
            if (this.minLsId == 0)
            {
              this.minLsId = this.maxLsId;
            }
          }

          if (iId < this.minLsId)
          {
            this.minLsId = iId;
          }
        }
        catch (Exception e) {
        }
        bean.setNickname(record[1]);
        bean.setHeadImgUrl(record[2]);
        bean.setwAddress(record[3]);
        bean.setFriendTime(record[4]);
        bean.setRead(record[5]);
        // beanList is nulled in onDestroy, so a response arriving after that stops appending here.
        if (this.beanList == null) {
          break;
        }
        this.beanList.add(bean);
      }

      sendMsg(44);
    } else {
      sendMsg(0);
    }
  }

  protected void onDestroy()
  {
    // Drops queued messages for these codes so none of them run against the fields nulled below.
    if (this.handler != null)
    {
      this.handler.removeMessages(1);
      this.handler.removeMessages(0);
      this.handler.removeMessages(10);
      this.handler.removeMessages(-11);
      this.handler.removeMessages(-22);
      this.handler.removeMessages(44);
      this.handler.removeMessages(55);
      this.handler.removeMessages(12);
      this.handler.removeMessages(13);
      this.handler.removeMessages(406);
    }
    this.holder = null;
    // Nulling rui turns changeUI into a no-op, and the null beanList makes the adapter report zero
    // rows.
    this.rui = null;
    this.moodList = null;
    this.newsAdapter = null;
    this.baseAdapter = null;
    this.beanList = null;
    this.progressDialog = null;
    this.mDefaultIcon = null;
    this.imgFooter = null;
    this.baseContext = null;
    super.onDestroy();
  }

  /**
   * Builds and shows the add-friend dialog directly, without going through onCreateDialog, and
   * replaces addDialog with it.
   */
  protected void toshow()
  {
    this.addDialog = new AlertDialog.Builder(this.baseContext)
      .setIcon(R.drawable.ico_say)
      .setTitle(R.string.addFriend)
      .setView(this.addFriendView).show();
  }

  protected void createHandle()
  {
    // Created in onCreate on the main thread, so every case below runs on the UI thread. Negative
    // codes and 406 are server statuses, 0 means no data, 44 and 55 mean the list changed, 10
    // checks the footer, 1 loads head images, 12 and 13 report a send result, and 1000 fetches a
    // page.
    this.handler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        if (Thread.currentThread().isInterrupted()) {
          return;
        }
        switch (msg.what)
        {
        case -33:
          // The error hint shows only when the load was not started from the footer. The footer
          // check in code 10 then follows.
          if ((!FriendActivity.this.bImgFooterClick) && (FriendActivity.this.nothingInfoTxt != null))
          {
            FriendActivity.this.nothingInfoTxt.setText(R.string.netAnomalies);
            FriendActivity.this.nothingInfoTxt.setVisibility(0);
          }
          FriendActivity.this.sendMsg(10);
          break;
        case -22:
          if ((!FriendActivity.this.bImgFooterClick) && (FriendActivity.this.nothingInfoTxt != null))
          {
            FriendActivity.this.nothingInfoTxt.setText(R.string.netAnomalies);
            FriendActivity.this.nothingInfoTxt.setVisibility(0);
          }
          FriendActivity.this.sendMsg(10);
          break;
        case -11:
          if ((!FriendActivity.this.bImgFooterClick) && (FriendActivity.this.nothingInfoTxt != null))
          {
            FriendActivity.this.nothingInfoTxt.setText(R.string.connectError);
            FriendActivity.this.nothingInfoTxt.setVisibility(0);
          }
          FriendActivity.this.sendMsg(10);
          break;
        case 0:
          if ((!FriendActivity.this.bImgFooterClick) && (FriendActivity.this.nothingInfoTxt != null))
          {
            FriendActivity.this.nothingInfoTxt.setText(R.string.nothinginfo);
            FriendActivity.this.nothingInfoTxt.setVisibility(0);
          }
          else
          {
            // A footer-triggered load with no new data keeps the existing list visible by hiding
            // the hint.
            FriendActivity.this.nothingInfoTxt.setVisibility(8);
          }

          if (FriendActivity.this.imgFooter != null)
            FriendActivity.this.imgFooter.setVisibility(8);
          if (FriendActivity.this.loadFooter != null)
            FriendActivity.this.loadFooter.setVisibility(8);
          break;
        case 1:
          FriendActivity.this.loadingHead();
          break;
        // A non-empty list is redrawn and then code 1 starts loadingHead. An empty one shows the
        // no-data hint.
        case 44:
          if ((FriendActivity.this.beanList != null) && (FriendActivity.this.beanList.size() > 0))
          {
            if (FriendActivity.this.nothingInfoTxt != null)
              FriendActivity.this.nothingInfoTxt.setVisibility(8);
            FriendActivity.this.changeUI();
            FriendActivity.this.sendMsg(1);
          }
          else
          {
            if ((!FriendActivity.this.bImgFooterClick) && (FriendActivity.this.nothingInfoTxt != null))
            {
              FriendActivity.this.nothingInfoTxt.setText(R.string.nothinginfo);
              FriendActivity.this.nothingInfoTxt.setVisibility(0);
            }
          }
          // The more button is shown again here; the scroll listener hides it later if the page is
          // not full.
          if (FriendActivity.this.imgFooter != null)
            FriendActivity.this.imgFooter.setVisibility(0);
          if (FriendActivity.this.loadFooter != null)
            FriendActivity.this.loadFooter.setVisibility(8);
          FriendActivity.this.sendMsg(10);
          break;
        case 55:
          if ((FriendActivity.this.beanList != null) && (FriendActivity.this.beanList.size() > 0))
          {
            if (FriendActivity.this.nothingInfoTxt != null)
              FriendActivity.this.nothingInfoTxt.setVisibility(8);
            FriendActivity.this.changeUI();
            FriendActivity.this.sendMsg(1);
          }
          else {
            // Unlike 44, an empty list is still redrawn here, so cleared rows disappear.
            FriendActivity.this.changeUI();

            if ((!FriendActivity.this.bImgFooterClick) && (FriendActivity.this.nothingInfoTxt != null))
            {
              FriendActivity.this.nothingInfoTxt.setVisibility(0);
              FriendActivity.this.nothingInfoTxt.setText(R.string.nothinginfo);
            }
          }
          if (FriendActivity.this.imgFooter != null)
            FriendActivity.this.imgFooter.setVisibility(0);
          if (FriendActivity.this.loadFooter != null)
            FriendActivity.this.loadFooter.setVisibility(8);
          FriendActivity.this.sendMsg(10);
          break;
        case 10:
          // Hide the footer once a page came back incomplete
          if (((FriendActivity.this.beanList != null) && (FriendActivity.this.beanList.size() >= FriendActivity.this.pageSize * (FriendActivity.this.pageIndex + 0))) || 
            (FriendActivity.this.moodList == null) || (FriendActivity.this.footerLayout == null))
            break;
          FriendActivity.this.footerLayout.setVisibility(8);
          break;
        case 12:
          if (FriendActivity.this.progressDialog != null)
            FriendActivity.this.progressDialog.dismiss();
          Toast.makeText(FriendActivity.this.baseContext, FriendActivity.this.getString(R.string.sendSucess), 200).show();
          break;
        case 13:
          if (FriendActivity.this.progressDialog != null)
            FriendActivity.this.progressDialog.dismiss();
          Toast.makeText(FriendActivity.this.baseContext, FriendActivity.this.getString(R.string.sendFailure), 200).show();
          break;
        case 406:
          if ((!FriendActivity.this.bImgFooterClick) && (FriendActivity.this.nothingInfoTxt != null))
          {
            FriendActivity.this.nothingInfoTxt.setText(R.string.no_auth);
            FriendActivity.this.nothingInfoTxt.setVisibility(0);
          }
          if (FriendActivity.this.imgFooter != null)
            FriendActivity.this.imgFooter.setVisibility(8);
          if (FriendActivity.this.loadFooter != null) {
            FriendActivity.this.loadFooter.setVisibility(8);
          }
          break;
        case 1000:
          FriendActivity.this.getdata();
          break;
        }
      }
    };
  }

  /**
   * Checks moodList and newsAdapter because onDestroy nulls both.
   */
  private Runnable rui = new Runnable()
  {
    public void run()
    {
      if ((FriendActivity.this.moodList != null) && (FriendActivity.this.newsAdapter != null))
        FriendActivity.this.newsAdapter.notifyDataSetChanged();
    }
  };

  /**
   * runOnUiThread runs the refresh at once when already on the UI thread and posts it otherwise.
   */
  private void changeUI()
  {
    if (this.rui != null)
      runOnUiThread(this.rui);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back key goes home
    if ((keyCode == 4) && (event.getRepeatCount() == 0))
    {
      returnHome();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Reads the outer beanList directly, so every change to that list is visible on the next draw.
   * As an Observer it redraws on any notification.
   */
  class NewsAdapter extends BaseAdapter
    implements Observer
  {
    private LayoutInflater mInflater;
    private Context mContext;

    public NewsAdapter(Context c)
    {
      this.mContext = c;

      this.mInflater = LayoutInflater.from(this.mContext);
      FriendActivity.this.mDefaultIcon = BitmapFactory.decodeResource(c.getResources(), R.drawable.default_head);
    }

    public int getCount()
    {
      // A null list reports zero rows, which keeps getView from being called after onDestroy.
      return (FriendActivity.this.beanList == null) || (FriendActivity.this.beanList.size() == 0) ? 0 : FriendActivity.this.beanList.size();
    }

    public Object getItem(int position) {
      // Returns the boxed position rather than the bean, so callers index beanList themselves.
      return Integer.valueOf(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      if (convertView == null)
      {
        // Inflates only when there is no recycled view and caches the child views in a ViewHolder
        // stored as the view's tag.
        convertView = this.mInflater.inflate(R.layout.friend_item, null);

        FriendActivity.this.holder = new FriendActivity.ViewHolder();
        FriendActivity.this.holder.lay_nickname = ((TextView)convertView.findViewById(R.id.txt_nickname));
        FriendActivity.this.holder.txt_time = ((TextView)convertView.findViewById(R.id.txt_time));
        FriendActivity.this.holder.txt_address = ((TextView)convertView.findViewById(R.id.txt_address));
        FriendActivity.this.holder.img_head = ((LinearLayout)convertView.findViewById(R.id.img_head));
        FriendActivity.this.holder.lay_add = ((LinearLayout)convertView.findViewById(R.id.txt_add_comment));
        convertView.setTag(FriendActivity.this.holder);
      }
      else {
        FriendActivity.this.holder = (FriendActivity.ViewHolder)convertView.getTag();
      }
      FriendMain fmBean = (FriendMain)FriendActivity.this.beanList.get(position);

      String code = fmBean.getUserCode();
      FriendActivity.this.holder.lay_nickname.setText(fmBean.getNickname());

      // The badge and head image are rebuilt on every bind, so a recycled row never keeps a
      // previous row's views.
      FriendActivity.this.holder.lay_add.removeAllViews();
      TextView chat = new TextView(FriendActivity.this.baseContext);
      chat.setGravity(17);
      // The badge and image take the row position as their view id.
      chat.setId(position);
      chat.setTextAppearance(this.mContext, R.style.list_item_add);
      chat.setBackgroundResource(R.drawable.ico_add_comment);
      FriendActivity.this.holder.lay_add.addView(chat, new LinearLayout.LayoutParams(-2, -2));
      String strRead = fmBean.getRead();
      // The read-count badge shows only for a non-empty value other than "0".
      if ((strRead != null) && (!strRead.equals("")) && (!"0".equals(strRead)))
      {
        FriendActivity.this.holder.lay_add.setVisibility(0);
        chat.setText(strRead);
      }
      else {
        FriendActivity.this.holder.lay_add.setVisibility(8);
      }
      if ((fmBean.getwAddress() != null) && (!fmBean.getwAddress().equals("")))
      {
        FriendActivity.this.holder.txt_address.setVisibility(0);
        FriendActivity.this.holder.txt_address.setText(fmBean.getwAddress());
      }
      else {
        FriendActivity.this.holder.txt_address.setVisibility(8);
      }
      FriendActivity.this.holder.txt_time.setText(fmBean.getFriendTime());
      ImageView img = new ImageView(FriendActivity.this.baseContext);
      img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      img.setPadding(2, 2, 2, 2);
      img.setBackgroundResource(R.drawable.head_img_bg);
      // The click listener below uses this id as the index into beanList.
      img.setId(position);
      if (fmBean.getBitmap() == null)
        img.setImageBitmap(FriendActivity.this.mDefaultIcon);
      else {
        img.setImageBitmap(fmBean.getBitmap());
      }
      FriendActivity.this.holder.img_head.removeAllViews();
      FriendActivity.this.holder.img_head.addView(img, new LinearLayout.LayoutParams(-1, -1));
      // Only other users' heads are clickable. The ImageView is new on each bind, so the user's
      // own row never keeps an old listener.
      if ((LoginBusiness.getUserCode() != null) && (!LoginBusiness.getUserCode().equals(code)))
      {
        img.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View vs) {
            if (FriendActivity.this.beanList != null)
            {
              FriendMain tls = (FriendMain)FriendActivity.this.beanList.get(vs.getId());
              String code = tls.getUserCode();
              Intent startIntent = new Intent(FriendActivity.this.context, NewOtherPersonCenter.class);
              startIntent.putExtra("owner", code);
              FriendActivity.this.startActivity(startIntent);
            }
          }
        });
      }
      return convertView;
    }

    /**
     * Ignores both arguments and redraws the whole list.
     */
    public void update(Observable observable, Object data)
    {
      FriendActivity.this.changeUI();
    }
  }

  /**
   * Caches one row's child views so getView can skip repeated findViewById calls.
   */
  static class ViewHolder
  {
    TextView lay_nickname;
    TextView txt_time;
    TextView txt_address;
    LinearLayout img_head;
    LinearLayout lay_add;
  }
}
