/*
 * Shows a paged feed of recent photo and micro-blog posts, each with poster, text, time, place,
 * counts and inline comments. A Handler drives the flow by message code: 1000 starts a background
 * POST, and its reply is parsed on the UI thread into NewThingBean items in the inherited
 * beanList. Code 44 then redraws the list, 1 starts image loading and 10 decides whether the
 * load-more footer stays. The reused request runnable reads the paging state (pageIndex and the
 * max and min ids seen) when it runs, and refresh resets it. The adapter also observes a shared
 * NewThingObservable that holds the same list reference, and redraws or re-runs code 44 when
 * notified.
 */
package com.pelnevio.zone.latest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.ZoneMain2;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.activity.ReplyTextMessage;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.data.NewThingObservable;
import com.pelnevio.zone.datamodel.BaseModel;
import com.pelnevio.zone.datamodel.CommentBean;
import com.pelnevio.zone.datamodel.NewThingBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.otherperson.NewOtherPersonCenter;
import com.pelnevio.zone.personalcenter.MicBlogCommentList;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.DownConstantCls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Keeps its list state in fields inherited from NewBaseActivity; onDestroy nulls most of them, so
 * background work and handler cases below null-check before use.
 */
public class NewThingActivity extends NewBaseActivity {

    /**
     * Endpoint read from the animateNewThingsUrl string resource in onCreate; empty until then.
     */
    private String msgListUrl = "";
    private ListView moodList;
    /**
     * Items per page; with pageIndex it gives the count a full load should have, e.g. page 3 means
     * 30 items expected.
     */
    private final short pageSize = 10;
    /**
     * 1-based page last requested; raised by the footer tap and reset to 1 by refresh.
     */
    private short pageIndex = 1;
    /**
     * Shared observable; set after the first load is requested and cleared in onDestroy once the
     * adapter is detached.
     */
    private NewThingObservable obs = null;
    private NewsAdapter newsAdapter;
    /**
     * Holder of the row most recently bound by getView, reassigned on every call.
     */
    private ViewHolder holder;
    /**
     * Fallback avatar decoded once in the NewsAdapter constructor, used while an item's head
     * bitmap is missing.
     */
    private Bitmap mDefaultIcon;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.latest_news_main);

        filesDir = this.getFilesDir();
        msgListUrl = this.getString(R.string.animateNewThingsUrl);
        baseContext = ZoneMain2.context;
        // Screen size goes into static ConstCls fields so setLayPara can pick the picture width
        // for every row.
        WindowManager dm = this.getWindowManager();
        // 获取屏幕宽度
        ConstCls.SRCWIDTH = dm.getDefaultDisplay().getWidth();
        // 获取屏幕高度
        ConstCls.SRCHEIGHT = dm.getDefaultDisplay().getHeight();
        context = NewThingActivity.this;
        // The handler must exist before any message code is sent below, including the 1000 at the
        // end.
        createHandle();
        // The list starts empty so the first page is appended to nothing and paging counts begin
        // at zero.
        beanList.clear();
        moodList = (ListView) findViewById(R.id.list_main);

        nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
        nothingInfoTxt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View vv) {
                // bTxtClick is set by the -22 and -33 handler cases, turning the hint into a retry
                // button after those failures; clearing it first stops a double tap from starting
                // two reloads.
                if (bTxtClick) {
                    bTxtClick = false;
                    refresh();
                }
            }

        });
        footerLayout = (LinearLayout) LayoutInflater.from(baseContext).inflate(R.layout.footer_more_layout, null);

        imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
        loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);

        imgFooter.setVisibility(View.GONE);
        // The footer is added before setAdapter, which older Android releases require; its more
        // button stays hidden until a page arrives.
        moodList.addFooterView(footerLayout, null, true);

        imgFooter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Another page is requested only when the last one came back full and fewer than
                // 40 items are loaded: with pageIndex 2 and 20 items, page 3 is fetched; with 17
                // items, or at 40, code 0 hides the footer controls instead.
                if (beanList.size() == (int) ((pageIndex + 0) * pageSize) && beanList.size() < 40) {
                    bImgFooterClick = true;
                    // Incremented before the request so the runnable sends the new page number.
                    pageIndex += 1;
                    imgFooter.setVisibility(View.GONE);
                    // Swaps the button for the loading row until code 44 restores the button.
                    loadFooter.setVisibility(View.VISIBLE);
                    sendMsg(1000);
                } else {
                    bImgFooterClick = true;
                    sendMsg(0);
                }
            }

        });

        newsAdapter = new NewsAdapter(this);
        // baseAdapter gives the base class the same adapter instance.
        baseAdapter = newsAdapter;
        moodList.setAdapter(newsAdapter);
        moodList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (beanList != null) {
                    // Positions at or past the list size belong to the footer view, which is not
                    // an item.
                    if (position < beanList.size()) {
                        toStart(position);
                    }
                }
            }

        });

        // Requests page 1; handleMessage maps code 1000 to loadRemnantItems.
        sendMsg(1000);
        obs = NewThingObservable.getInstance();
        obs.addObserver(newsAdapter);
        // Hands the observable the same list reference the adapter reads from.
        obs.setDataList(beanList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (obs != null) {
            // Delivers any pending change to the adapter's update method; clearChanged then resets
            // the changed mark.
            obs.notifyObservers();
            obs.clearChanged();
        }
    }

    /**
     * Opens the detail screen for an item by its type: '1' opens PhotoCommentTrue with the photo
     * and pb ids, '2' opens MicBlogCommentList with the blog id, text, time and address, and any
     * other or empty type opens nothing. Each launch also carries the poster, own user code, the
     * list INDEX and DFType 'N'.
     */
    private void toStart(int pos) {
        Intent startIntent = null;
        NewThingBean tls = (NewThingBean) beanList.get(pos);
        if (tls != null) {
            String stype = tls.getType();
            if (stype != null && !"".equals(stype)) {

                Bundle bund = new Bundle();
                bund.putString("nickname", tls.getNickname());
                bund.putString("owner", tls.getUserCode());
                bund.putString("headUrl", tls.getHeadImgUrl());
                bund.putString(ConstCls.USERCODE, LoginBusiness.getUserCode());
                bund.putInt("INDEX", pos);
                bund.putChar("DFType", 'N');
                if ("1".equals(stype)) {
                    bund.putString("photoId", tls.getMainId());
                    bund.putString("pbId", tls.getPbId());
                    bund.putChar("DFType", 'N');

                    startIntent = new Intent(NewThingActivity.this, PhotoCommentTrue.class);
                    startIntent.putExtra("isViewAll", true);
                    startIntent.putExtras(bund);
                } else if ("2".equals(stype)) {
                    bund.putString("micBlogId", tls.getMainId());
                    bund.putString("content", tls.getContent());
                    bund.putString("pTime", tls.getTime());
                    bund.putString("mAddress", tls.getwAddress());
                    startIntent = new Intent(NewThingActivity.this, MicBlogCommentList.class);
                    startIntent.putExtras(bund);
                }

                if (startIntent != null) {
                    startActivity(startIntent);
                }
            }
        }
    }

    /**
     * Fetches the current page on a pool thread. The runnable is built once and reused, but it
     * reads pageIndex, maxLsId and minLsId when it runs, so each call sends the latest paging
     * state.
     */
    private void loadRemnantItems() {
        if (runnable == null) {
            runnable = new Runnable() {

                @Override
                public void run() {

                    NewNetHttpPost netPost = new NewNetHttpPost();
                    netPost.setUrl(msgListUrl);
                    // The current user code is sent both as the user and as targetId.
                    netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
                    netPost.addNameValuePair("targetId", LoginBusiness.getUserCode());
                    netPost.addNameValuePair("pageIndex", pageIndex + "");
                    netPost.addNameValuePair("pageSize", pageSize + "");
                    netPost.addNameValuePair(ConstCls.MAXID, maxLsId + "");
                    netPost.addNameValuePair(ConstCls.MINID, minLsId + "");
                    final String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/latest", "friendMood.data", true);

                    // Parsing goes back to the UI thread so beanList is grown on the same thread
                    // that getView reads it from.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseString(response);
                        }
                    });

                }
            };
        }
        DownConstantCls.THREADPOOL.execute(runnable);
    }

    /**
     * Turns the raw reply into beans. The status strings -11, -22, -33 and 406 map to their own
     * handler codes, and null, empty or '0' map to code 0. Anything else is read as records split
     * by '<br>', with columns split by '--g85w-wls--'. Records with 11 or more columns are
     * appended to beanList, and code 44 follows even when no record qualified.
     */
    private void parseString(String src) {
        if ("-11".equals(src)) {
            sendMsg(-11);
        } else if ("-22".equals(src)) {
            sendMsg(-22);
        } else if ("-33".equals(src)) {
            sendMsg(-33);
        } else if ("".equals(src) || "0".equals(src) || src == null) {
            sendMsg(0);
        } else if ("406".equals(src)) {
            sendMsg(406);
        } else {
            String[] records = src.split("<br>");
            if (records != null) {
                int length = records.length;
                for (int i = 0; i < length; i++) {
                    String item = records[i];
                    String[] record = item.split("--g85w-wls--");

                    // Columns 0 to 10 are required; shorter records are skipped without notice.
                    if (record != null && record.length > 10) {

                        int leen = 0;
                        leen = record.length;

                        NewThingBean bean = new NewThingBean();
                        // 最后一列可能是评论列表
                        String tmpStr = record[leen - 1];
                        boolean haveCom = false;
                        if (tmpStr != null && tmpStr.indexOf("--g83wls--") > -1) {
                            haveCom = true;
                            String[] comRows = tmpStr.split("<comment__row>");

                            if (comRows != null) {
                                ArrayList<CommentBean> coms = new ArrayList<CommentBean>();
                                for (String row : comRows) {
                                    String[] comArr = row.split("--g83wls--");
                                    if (comArr != null && comArr.length > 3) {
                                        CommentBean comBean = new CommentBean();
                                        comBean.setCommentID(comArr[0]);
                                        comBean.setNickname(comArr[1]);
                                        comBean.setComment(comArr[2]);
                                        comBean.setCommentTime(comArr[3]);
                                        // Each comment is inserted at the front, so rows A, B, C
                                        // from the server end up as C, B, A.
                                        if (coms != null)
                                            coms.add(0, comBean);
                                        else
                                            break;
                                    }
                                }
                                bean.setComments(coms);
                            }
                        }
                        String tps = record[0];// ["0"] 类型
                        bean.setType(tps);
                        bean.setNickname(record[1]);// ["1"]昵称
                        bean.setUserCode(record[2]);// ["2"]账号
                        bean.setHeadImgUrl(record[3]);// ["3"]头像
                        String nId = record[4];
                        bean.setMainId(nId);// ["4"]ID
                        // Tracks the id range seen since the last refresh for the next request.
                        // Starting from 0 and 0 with ids 50, 48, 52: 50 sets both to 50, 48 lowers
                        // min to 48, and 52 raises max to 52. Ids that are not integers leave the
                        // range unchanged.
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
                        bean.setContent(record[5]);// ["5"]内容
                        bean.setTime(record[6]);// ["6"]时间
                        bean.setwAddress(record[7]);// ["7"]地址
                        bean.setFrom(record[8]);// ["8"]来自
                        bean.setMsgNum(record[9]);// ["9"]留言总数
                        bean.setCommentHot(record[10]);// ["10"]点赞总数

                        if ("1".equals(tps)) {
                            // Columns 11 to 13 (original image URL, small image URL, pbId) are
                            // optional and read only for type '1'. Each is taken when comments are
                            // present and it sits before the comment column, or when it exists and
                            // is not empty.
                            if ((haveCom && (leen - 1) > 11) || (leen > 11 && !"".equals(record[11]))) {
                                bean.setImgUrl1(record[11]);// ["11"]原图地址
                            }
                            if ((haveCom && (leen - 1) > 12) || (leen > 12 && !"".equals(record[12]))) {
                                bean.setSmImgUrl(record[12]);// ["12"]小图地址
                            }
                            if ((haveCom && (leen - 1) > 13) || (leen > 13 && !"".equals(record[13]))) {
                                bean.setPbId(record[13]);// ["13"]pbId
                            }
                        }
                        if (beanList != null)
                            beanList.add(bean);
                        else
                            break;
                    }
                }
                records = null;
                // Sent once per reply after all records are appended, so the list is redrawn once.
                sendMsg(44);
                return;
            } else {
                sendMsg(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pending handler messages for these codes are dropped so they do not run against the
        // fields nulled below.
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
            handler.removeMessages(10);
            handler.removeMessages(-11);
            handler.removeMessages(-22);
            handler.removeMessages(-33);
            handler.removeMessages(44);
            handler.removeMessages(406);

        }
        holder = null;
        rui = null;
        imgFooter = null;
        loadFooter = null;
        footerLayout = null;

        // Detaching the adapter keeps the shared observable from calling update on this destroyed
        // screen.
        if (obs != null) {
            obs.deleteObserver(newsAdapter);
        }
        obs = null;
        moodList = null;
        newsAdapter = null;
        baseAdapter = null;
        beanList = null;
        mDefaultIcon = null;
        context = null;
        super.onDestroy();
    }

    /**
     * Maximum picture width for a row: 150 when the screen is at least 480 wide and 800 high, else
     * 80; e.g. 480x854 gives 150 and 320x480 gives 80.
     */
    private int setLayPara() {
        int result = 80;
        if (ConstCls.SRCWIDTH >= 480 && ConstCls.SRCHEIGHT >= 800) {
            result = 150;
        }
        return result;
    }

    /**
     * Caches a row's child views, stored as the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        LinearLayout lay_nickname;
        TextView txt_time;
        TextView txt_content;
        LinearLayout img_head;
        ImageView img_1;
        LinearLayout lay_add;
        TextView txt_address;
        TextView txt_from;
        LinearLayout comment_lay;
    }

    /**
     * Fills the row's comment area with nickname, text and time views for each comment, and puts a
     * divider bar before every comment after the first; three comments give 3, 1, 3, 1, 3 = 11
     * child views. A null or empty list hides the area. The caller must clear old views first
     * because this only appends, and a null entry ends the loop with the earlier comments still
     * shown.
     */
    private void createComponent(LinearLayout parent, ArrayList<CommentBean> comls) {
        if (comls != null && comls.size() > 0) {
            int size = comls.size();
            // Made visible here because a recycled row may have been hidden by an earlier empty
            // list.
            parent.setVisibility(View.VISIBLE);

            for (int jl = 0, len = size; jl < len; jl++) {
                ImageView bar = new ImageView(baseContext);
                bar.setImageResource(R.drawable.center_bar);
                bar.setScaleType(ScaleType.FIT_XY);
                bar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                CommentBean bean = (CommentBean) comls.get(jl);
                if (bean == null) {
                    return;
                }
                // 从第二条起加入分割线
                if (jl > 0 && jl < len) {
                    parent.addView(bar);
                }

                TextView t1 = new TextView(baseContext);
                t1.setText(bean.getNickname());
                t1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                t1.setTextColor(Color.parseColor("#3399CC"));

                TextView t2 = new TextView(baseContext);
                t2.setText(bean.getComment());
                t2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                t2.setTextColor(Color.BLACK);

                TextView t3 = new TextView(baseContext);
                t3.setText(bean.getCommentTime());
                t3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                t3.setTextColor(Color.parseColor("#404040"));

                parent.addView(t1);
                parent.addView(t2);
                parent.addView(t3);
            }
        } else {
            parent.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches the message codes that drive loading and status display; cases null-check the
     * fields that onDestroy clears.
     */
    @Override
    protected void createHandle() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                switch (msg.what) {
                case 1:
                    loadingHead();
                    break;
                // Runs after each parsed reply. It shows the empty hint, or hides the hint and
                // redraws, then starts image loading via code 1. It also restores the more button
                // and lets code 10 decide whether the footer stays.
                case 44:
                    if (beanList == null || beanList.size() == 0) {
                        if (nothingInfoTxt != null) {
                            nothingInfoTxt.setText(R.string.nothinginfo);
                        }
                    } else {
                        if (nothingInfoTxt != null) {
                            nothingInfoTxt.setVisibility(View.GONE);
                        }
                        changeUI();
                        sendMsg(1);
                    }

                    if (imgFooter != null) {
                        imgFooter.setVisibility(View.VISIBLE);
                    }
                    if (loadFooter != null) {
                        loadFooter.setVisibility(View.GONE);
                    }
                    sendMsg(10);
                    break;
                // Nothing more to load: both footer controls are hidden, and the hint is shown
                // only when the load did not come from the footer button.
                case 0:

                    if (!bImgFooterClick && nothingInfoTxt != null) {
                        nothingInfoTxt.setText(R.string.nothinginfo);
                        nothingInfoTxt.setVisibility(View.VISIBLE);
                    }
                    if (imgFooter != null) {
                        imgFooter.setVisibility(View.GONE);
                    }
                    if (loadFooter != null) {
                        loadFooter.setVisibility(View.GONE);
                    }

                    break;
                // Connection error text; as in the cases below, the hint changes only for loads
                // not started by the footer button.
                case -11:
                    if (!bImgFooterClick && nothingInfoTxt != null) {
                        nothingInfoTxt.setText(R.string.connectError);
                        nothingInfoTxt.setVisibility(View.VISIBLE);
                    }
                    sendMsg(10);
                    break;
                // Network failure codes -22 and -33 show the same text and make the hint tappable
                // to retry.
                case -22:
                    if (!bImgFooterClick && nothingInfoTxt != null) {
                        nothingInfoTxt.setText(R.string.netAnomaliesA);
                        nothingInfoTxt.setVisibility(View.VISIBLE);
                        bTxtClick = true;
                    }
                    sendMsg(10);
                    break;
                case -33:
                    if (!bImgFooterClick && nothingInfoTxt != null) {
                        nothingInfoTxt.setText(R.string.netAnomaliesA);
                        nothingInfoTxt.setVisibility(View.VISIBLE);
                        bTxtClick = true;
                    }
                    sendMsg(10);
                    break;
                // No-auth reply: shown in the hint for normal loads; after a footer load only code
                // 10 runs.
                case 406:
                    if (!bImgFooterClick && nothingInfoTxt != null) {
                        nothingInfoTxt.setText(R.string.no_auth);
                        nothingInfoTxt.setVisibility(View.VISIBLE);
                    } else {
                        if (nothingInfoTxt != null) {
                            sendMsg(10);
                        }
                    }
                    break;
                case 10:
                    // Keeps the footer only when the list holds at least pageIndex * pageSize
                    // items; e.g. on page 2 with 17 items the whole footer is hidden because no
                    // further page is expected.
                    if (beanList != null && beanList.size() >= (int) ((pageIndex + 0) * pageSize)) {

                    } else {
                        if (moodList != null && footerLayout != null) {
                            footerLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Starts the network fetch for the current pageIndex.
                case 1000:
                    loadRemnantItems();
                    break;

                }
            }

        };
    }

    /**
     * Redraws the list; kept as one runnable and guarded against the nulls that onDestroy leaves.
     */
    private Runnable rui = new Runnable() {
        @Override
        public void run() {
            if (newsAdapter != null && moodList != null) {
                newsAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Posts the redraw to the UI thread, so it can be called from the image-loading pool thread.
     */
    private void changeUI() {
        if (rui != null)
            runOnUiThread(rui);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // A first back press goes to returnHome and is consumed; repeats and other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            returnHome();
            return true;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    /**
     * Loads missing images on a pool thread, then asks for one redraw if any item was attempted.
     * Only items whose head bitmap is still null are passed to loadBitmap, and their small picture
     * is tried in the same call.
     */
    private class LoadThreadNB extends Thread {
        @Override
        public void run() {
            if (beanList != null) {
                BaseModel tmpHashMap;
                boolean flag = false;
                // The null check and size are re-read on each pass because onDestroy or refresh
                // can change the list while this runs.
                for (int i = 0; (beanList != null && i < beanList.size()); i++) {
                    tmpHashMap = (NewThingBean) beanList.get(i);
                    if (tmpHashMap.getBitmap() == null) {
                        loadBitmap(tmpHashMap);
                        flag = true;
                    }
                }
                if (flag) {
                    changeUI();
                }
            }
        }
    }

    /**
     * Although LoadThreadNB is a Thread, it is handed to the pool and its run method executes on a
     * pool thread; it is never started itself.
     */
    @Override
    protected void loadingHead() {
        LoadThreadNB downloadThread = new LoadThreadNB();
        DownConstantCls.THREADPOOL.execute(downloadThread);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.refresh_menu, menu);// 加载菜单文件
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mit) {

        int id = mit.getItemId();

        switch (id) {
        case R.id.menu_refresh:
            refresh();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(mit);
    }

    /**
     * Reloads from scratch. It empties and redraws the list, and resets the id range to 0 and the
     * page to 1 so the next request matches a first load. It then shows the loading hint and the
     * footer button and requests page 1.
     */
    private void refresh() {
        if (beanList != null) {
            beanList.clear();
        }
        changeUI();

        maxLsId = 0;
        minLsId = 0;
        pageIndex = 1;

        nothingInfoTxt.setText(R.string.please_loading);
        nothingInfoTxt.setVisibility(View.VISIBLE);

        footerLayout.setVisibility(View.VISIBLE);
        imgFooter.setVisibility(View.VISIBLE);
        loadFooter.setVisibility(View.GONE);
        sendMsg(1000);
    }

    /**
     * Fetches one image by URL through the shared MyImageLoader instance.
     */
    @Override
    protected Bitmap loadBitmap(String urlString) throws IOException {
        loader = MyImageLoader.getInstance();
        return loader.loadBitmap(urlString, this);
    }

    /**
     * Fills an item's head bitmap and small picture. err '1' and err1 '1' mark a failed head or
     * picture, so later passes skip it. A head fails on an empty URL or IOException, and a picture
     * also on a null result. A null head result leaves err unset, so the head is tried again next
     * time. getErr and getErr1 must not return null here.
     */
    @Override
    protected void loadBitmap(BaseModel baseBean) {
        NewThingBean tmpHashMap = (NewThingBean) baseBean;
        Bitmap bitmap;
        String urlStr = tmpHashMap.getHeadImgUrl();
        if (!tmpHashMap.getErr().equals("1")) {
            if (tmpHashMap.getBitmap() == null) {
                try {
                    if (urlStr != null && !"".equals(urlStr)) {
                        bitmap = loadBitmap(urlStr);
                        tmpHashMap.setBitmap(bitmap);
                    } else {
                        tmpHashMap.setErr("1");
                    }
                } catch (IOException e) {
                    tmpHashMap.setErr("1");
                }
            }
        }
        // The picture step runs whether or not the head load succeeded, and is skipped when there
        // is no small URL.
        if (!tmpHashMap.getErr1().equals("1") && tmpHashMap.getSmImgUrl() != null) {
            try {
                urlStr = tmpHashMap.getSmImgUrl();
                if (urlStr != null && !"".equals(urlStr)) {
                    bitmap = loadBitmap(urlStr);
                    if (bitmap == null) {
                        tmpHashMap.setErr1("1");
                    } else {
                        tmpHashMap.setImg1(bitmap);
                    }
                } else {
                    tmpHashMap.setErr1("1");
                }
            } catch (IOException e) {
                tmpHashMap.setErr1("1");
            }
        }
    }

    /**
     * Binds beanList items to rows and, as the observable's observer, redraws when the shared data
     * changes.
     */
    class NewsAdapter extends BaseAdapter implements Observer {
        private Context mContext;
        private LayoutInflater mInflater;

        public NewsAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(mContext);
            mDefaultIcon = BitmapFactory.decodeResource(c.getResources(), R.drawable.default_head);
        }

        public int getCount() {
            return beanList.size();
        }

        /**
         * Returns the position itself, not the bean; the code here reads beanList directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rebuilds the nickname, reply count and avatar views on every bind, so a recycled row
         * never keeps an old click listener. Each view gets the position as its id, which its
         * click handler uses to look the bean up again.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.latest_news_item, null);
                holder = new ViewHolder();
                holder.lay_nickname = (LinearLayout) convertView.findViewById(R.id.txt_nickname);
                holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
                holder.txt_content = (TextView) convertView.findViewById(R.id.txt_instruct);
                holder.img_head = (LinearLayout) convertView.findViewById(R.id.img_head);
                holder.img_1 = (ImageView) convertView.findViewById(R.id.img_pic);
                holder.img_1.setMaxWidth(setLayPara());
                holder.lay_add = (LinearLayout) convertView.findViewById(R.id.txt_add_comment);
                holder.txt_address = (TextView) convertView.findViewById(R.id.txt_address);
                holder.txt_from = (TextView) convertView.findViewById(R.id.txt_from);
                holder.comment_lay = (LinearLayout) convertView.findViewById(R.id.comment_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            NewThingBean fmBean = (NewThingBean) beanList.get(position);
            String code = fmBean.getUserCode();
            holder.lay_nickname.removeAllViews();
            TextView txt_nickname = new TextView(context);
            txt_nickname.setText(fmBean.getNickname() + getString(R.string.colon));
            txt_nickname.setTextAppearance(context, R.style.list_item_nickname);
            txt_nickname.setId(position);
            holder.txt_from.setText(fmBean.getFrom());
            holder.lay_nickname.addView(txt_nickname, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Nickname, reply button and avatar react to taps only when there is a current user
            // code and it differs from the poster's.
            if (LoginBusiness.getUserCode() != null && !LoginBusiness.getUserCode().equals(code)) {
                txt_nickname.setBackgroundResource(R.drawable.img_touch_style);
                txt_nickname.setOnClickListener(new OnClickListener() {
                    public void onClick(View vs) {
                        if (beanList != null) {
                            // 取用户账号信息
                            NewThingBean tls = (NewThingBean) beanList.get(vs.getId());
                            String code = tls.getUserCode();
                            // 进入其他人中心
                            Intent startIntent = new Intent(context, NewOtherPersonCenter.class);
                            startIntent.putExtra("owner", code);
                            startActivity(startIntent);
                        }
                    }
                });
            }
            holder.lay_add.removeAllViews();
            String nums = fmBean.getMsgNum();
            TextView txt_add = new TextView(context);
            // The reply count is capped at 999 and followed by '+': '12' shows 12+ and '1500'
            // shows 999+. A non-number is shown as is with '+', and null, empty or '0' show the
            // ellipsis string.
            if (nums != null && !"0".equals(nums) && !"".equals(nums)) {
                try {
                    int iNums = Integer.parseInt(nums);
                    if (iNums > 999) {
                        iNums = 999;
                    }
                    txt_add.setText(iNums + "+");
                } catch (Exception e) {
                    txt_add.setText(nums + "+");
                }
            } else {
                txt_add.setText(getString(R.string.ellipsis));
            }
            txt_add.setTextAppearance(context, R.style.list_item_add);
            txt_add.setGravity(Gravity.CENTER);
            txt_add.setBackgroundResource(R.drawable.bum_click_bg);
            txt_add.setId(position);
            if (LoginBusiness.getUserCode() != null && !LoginBusiness.getUserCode().equals(code)) {
                txt_add.setOnClickListener(new OnClickListener() {
                    public void onClick(View vs) {
                        if (beanList != null) {
                            int compId = vs.getId();
                            // 取用户账号信息
                            NewThingBean tls = (NewThingBean) beanList.get(compId);
                            String code = tls.getUserCode();
                            Intent startIntent = new Intent(context, ReplyTextMessage.class);
                            startIntent.putExtra("owner", code);
                            startIntent.putExtra("id", tls.getMainId());
                            if ("1".equals(tls.getType())) {
                                startIntent.putExtra("type", "photo");
                            } else if ("2".equals(tls.getType())) {
                                startIntent.putExtra("type", "micblog");
                            }

                            startIntent.putExtra("INDEX", compId);
                            startIntent.putExtra("DFType", 'N');
                            startActivity(startIntent);
                        }
                    }
                });
            }
            holder.lay_add.addView(txt_add, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            holder.txt_time.setText(fmBean.getTime());
            holder.txt_address.setText(fmBean.getwAddress());
            String ppt = fmBean.getContent();
            // Content over 30 characters is cut to its first 28 plus the ellipsis string, so a
            // 35-character text keeps 28. Content is expected to be non-null here.
            if (ppt.length() > 30) {
                ppt = ppt.substring(0, 28) + getString(R.string.ellipsis);
            }
            holder.txt_content.setText(ppt);
            ImageView img = new ImageView(context);
            img.setScaleType(ScaleType.CENTER_INSIDE);
            img.setPadding(2, 2, 2, 2);
            img.setBackgroundResource(R.drawable.head_img_bg);
            img.setId(position);
            if (fmBean.getBitmap() == null) {
                // 使用默认头像
                img.setImageBitmap(mDefaultIcon);
            } else {
                // 获取网络头像
                img.setImageBitmap(fmBean.getBitmap());
            }

            holder.img_head.removeAllViews();
            holder.img_head.addView(img, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (LoginBusiness.getUserCode() != null && !LoginBusiness.getUserCode().equals(code)) {

                img.setOnClickListener(new OnClickListener() {
                    public void onClick(View vs) {
                        if (beanList != null) {
                            // 取用户账号信息
                            NewThingBean tls = (NewThingBean) beanList.get(vs.getId());
                            String code = tls.getUserCode();
                            // 进入其他人中心
                            Intent startIntent = new Intent(context, NewOtherPersonCenter.class);
                            startIntent.putExtra("owner", code);
                            startActivity(startIntent);
                        }
                    }
                });
            }
            // Type '1' rows always show the picture slot: the loaded small image, the failure
            // image once err1 is '1', or the loading image meanwhile; other types hide it.
            String tp1 = fmBean.getType();
            Bitmap img12 = fmBean.getImg1();
            String err1 = fmBean.getErr1();

            if ("1".equals(tp1) && img12 != null) {

                holder.img_1.setImageBitmap(img12);
                holder.img_1.setVisibility(View.VISIBLE);

            } else if ("1".equals(tp1) && "1".equals(err1)) {

                holder.img_1.setImageResource(R.drawable.load_big_fail);
                holder.img_1.setVisibility(View.VISIBLE);

            } else if ("1".equals(tp1)) {
                holder.img_1.setImageResource(R.drawable.load_big_ing);
                holder.img_1.setVisibility(View.VISIBLE);
            } else {
                holder.img_1.setVisibility(View.GONE);
            }
            // Old comment views are cleared because createComponent only appends.
            holder.comment_lay.removeAllViews();
            createComponent(holder.comment_lay, fmBean.getComments());
            return convertView;
        }


        /**
         * When the observable's isObject flag is set, it is cleared and code 44 reruns the full
         * post-load path (hint, images and footer); otherwise only the list is redrawn.
         */
        @Override
        public void update(Observable observable, Object data) {
            if (obs != null && obs.isObject) {
                obs.isObject = false;
                sendMsg(44);
            } else {
                changeUI();
            }
        }
    }

}
