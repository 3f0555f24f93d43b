/*
 * Loads the logged-in user's text messages from a server and shows them in three tabs: received,
 * sent and server-side. Each tab keeps its own cached list and page counter. readType picks the
 * tab, and msgList points at the list the adapter draws, so each load appends to the current tab's
 * list and then points msgList at it. The first page comes through the FetchSms AsyncTask and
 * later pages through a plain thread started from the "more" footer; both end by posting code 44,
 * which the handler from createHandle turns into a list and footer refresh. A search filters the
 * current tab's list in memory and sends no request.
 */
package com.pelnevio.zone.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.database.FindPersonByPhone;
import com.pelnevio.zone.datamodel.SmsModel;
import com.pelnevio.zone.network.JWYCrypto;
import com.pelnevio.zone.network.NetHttpPost;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.SaxReadXml;
import com.pelnevio.zone.util.SmsXmlHandler;

import java.util.ArrayList;

/**
 * 显示短信列表
 */
public class SmsBackupViewActivity extends BaseActivity {
    /**
     * Shared by every getView call, so it only holds the row being bound at that moment and is
     * meaningful only inside getView.
     */
    private ViewHolder holder;
    /** 返回按钮 */
    private ImageView returnImg;
    /**
     * Created in onCreate before fetchSms runs, so it exists by the time the first load posts its
     * refresh.
     */
    private SmsAdapter adapter = null;

    /**
     * Tab selector, also sent as smstype: "1" received, "2" sent, "3" server list. Footer clicks,
     * searches and loads read it to pick the list and page counter. Background loads read it again
     * when results arrive to choose the list to append to.
     */
    private String readType = "1";
    /**显示列表控件*/
    private ListView sms_list = null;
    /** 输入框 */
    private EditText editQuery = null;
    /** 查询按钮 */
    private ImageButton btnQuery = null;
    /** 接收列表 */
    private ArrayList<Object> receiveList = new ArrayList<Object>();
    /** 发送列表 */
    private ArrayList<Object> sendList = new ArrayList<Object>();
    /** 服务器的列表 */
    private ArrayList<Object> netList = new ArrayList<Object>();
    /**显示列表数据源*/
    private ArrayList<Object> msgList = receiveList;
    /** 界面的作用类型命令：查询 */
    private boolean search = false;
    /** 接收按钮 */
    private TextView txt_receive = null;
    /** 发送按钮 */
    private TextView txt_send = null;
    /** 网络按钮 */
    private TextView txt_net = null;
    /** 根布局 */
    private LinearLayout l = null;
    /** 查询短信的URL */
    private String smsUrl = "";
    /** 列表一次加载的长度 */
    private final short pageSize = 10;
    /** 接收短信列表已加载的页数 */
    private short pageIndex1 = 1;
    /** 发送短信列表已加载的页数 */
    private short pageIndex2 = 1;
    /** 服务器短信列表已加载的页数 */
    private short pageIndex3 = 1;
    /** 短信列表已加载的页数 */
    private short pageIndex = 1;
    /** 异步加载短信列表 */
    private FetchSms asyncSms = null;
    /** 页数偏移量 */
    private final short VAR_ADD = 0;

    /**
     * Builds the screen and starts loading the received tab. Android requires requestFeature for
     * the custom title before setContentView and throws otherwise; setFeatureInt then applies the
     * title layout once content is set.
     */
    @Override
    public void onCreate(final Bundle saveInstaced) {
        super.onCreate(saveInstaced);
        // 设置自定义标题
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        // 加载主界面布局资源并显示
        setContentView(R.layout.sms_backup_list);
        // 设置标题栏布局
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_layout);
        // baseContext, smsUrl, the handler and filesDir are all set before fetchSms, which uses
        // them for its dialog, request and result posting.
        baseContext = this;
        smsUrl = getString(R.string.smsGetUrl); // 短信备份接口URL
        createHandle();
        filesDir = getFilesDir();
        returnImg = (ImageView) findViewById(R.id.img_return);
        returnImg.setVisibility(View.VISIBLE);
        returnImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View sv) {
                finish();
            }
        });
        nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
        sms_list = (ListView) this.findViewById(R.id.sms_list_all);

        // The footer holds the "more" image and a loading row. It is added as a selectable footer,
        // so it sits at the position just after the last message.
        footerLayout = (LinearLayout) LayoutInflater.from(baseContext)
                .inflate(R.layout.footer_more_layout, null);
        imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
        loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
        sms_list.addFooterView(footerLayout, null, true);

        imgFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The threshold is pageIndex*pageSize because VAR_ADD is 0. Example: pageIndex 1,
                // 10 messages: 10 >= 10, so page 2 is requested. With 7 messages the page came
                // back short and the footer is hidden. Paging also stops once the list holds 80
                // messages.
                if (msgList.size() >= ((pageIndex + VAR_ADD) * pageSize)
                        && msgList.size() < 80) {
                    // The tab's counter advances only when that tab already has messages, so an
                    // empty tab asks for its current page again. pageIndex takes a copy because
                    // the request reads pageIndex, not the per-tab counters.
                    if ("1".equals(readType)) {
                        if (receiveList.size() > 0) {
                            pageIndex1++;
                        }
                        pageIndex = pageIndex1;
                    } else if ("2".equals(readType)) {
                        if (sendList.size() > 0) {
                            pageIndex2++;
                        }
                        pageIndex = pageIndex2;
                    } else if ("3".equals(readType)) {
                        if (netList.size() > 0) {
                            pageIndex3++;
                        }
                        pageIndex = pageIndex3;
                    }
                    // The loading row replaces the more button until code 44 swaps them back. Code
                    // 1000 makes the handler call loadRemnantItems.
                    imgFooter.setVisibility(View.GONE);
                    loadFooter.setVisibility(View.VISIBLE);
                    sendMsg(1000);
                } else {
                    if (footerLayout != null) {
                        footerLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
        addListMore();
        adapter = new SmsAdapter(this); // 实例化自定义的Adapter类
        sms_list.setAdapter(adapter); // 为ListView列表绑定数据源
        editQuery = (EditText) findViewById(R.id.sms_edit_query);
        btnQuery = (ImageButton) findViewById(R.id.sms_btn_query);
        txt_receive = (TextView) findViewById(R.id.sms_txt_receive);
        txt_send = (TextView) findViewById(R.id.sms_txt_send);
        txt_net = (TextView) findViewById(R.id.sms_txt_net);
        txt_receive.setOnClickListener(viewClickEvnt);
        txt_send.setOnClickListener(viewClickEvnt);
        txt_net.setOnClickListener(viewClickEvnt);
        // Runs after the adapter and tab listeners are attached. readType is still "1" at this
        // point, so the first load fills receiveList.
        fetchSms();
        btnQuery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideSoft();
                // A blank query only shows a hint. Otherwise msgList becomes a new filtered copy
                // of the current tab's list and the full list is left untouched. The next load, or
                // a click on a tab with data, points msgList back at the full list.
                if (!"".equals(editQuery.getText().toString().trim())) {
                    search = true;
                    msgList = getByWhere("2".equals(readType) ? sendList
                            : "3".equals(readType) ? netList : receiveList,
                            editQuery.getText().toString().trim());
                    sendMsg(44);
                } else {
                    Toast.makeText(SmsBackupViewActivity.this,
                            getString(R.string.queryHint), 200).show();
                }
            }
        });
        // Tapping the root layout hides the soft keyboard.
        l = (LinearLayout) findViewById(R.id.sms_main_layout);
        l.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View vv) {
                hideSoft();
            }
        });
    }

    /**
     * 按联系人姓名或号码查询短信
     */
    private ArrayList<Object> getByWhere(final ArrayList<Object> srcList,
            final String queryCon) {
        // Case-sensitive substring match on the contact name when one was found, or on the phone
        // address. Example: query "1380" keeps an address "13800001111". Matches keep their source
        // order, and the result is empty when nothing matches.
        ArrayList<Object> qList = new ArrayList<Object>();
        for (Object obj : srcList) {
            SmsModel sms = (SmsModel) obj;
            if ((sms.getPersonName() != null && sms.getPersonName().indexOf(queryCon) > -1)
                    || sms.getAddress().indexOf(queryCon) > -1) {
                qList.add(sms);
            }
        }
        return qList;
    }

    /**
     * 初使化短信列表，用户触发列表的事件
     */
    private void addListMore() {
        // The scroll and selection listeners do nothing, so paging is driven by the footer click
        // alone.
        sms_list.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view,
                    final int scrollState) {
            }

            @Override
            public void onScroll(final AbsListView view,
                    final int firstVisibleItem, final int visibleItemCount,
                    final int totalItemCount) {
                return;
            }
        });
        sms_list.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent,
                    final View view, final int position, final long id) {
            }

            @Override
            public void onNothingSelected(final AdapterView<?> arg0) {
            }
        });
        // 添加点击事件
        sms_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> group, final View view,
                    final int id, final long ss) {
                // The click position indexes straight into msgList, which works because the list
                // has no header view. The footer's position equals msgList.size() and fails this
                // check, so tapping it opens no detail screen. The chosen SmsModel goes to
                // SmsItemViewActivity as a Serializable extra under "smsItemBean".
                if (msgList != null && msgList.size() > id) {
                    Intent viewIntent = new Intent(SmsBackupViewActivity.this,
                            SmsItemViewActivity.class);
                    Bundle budle = new Bundle();
                    budle.putSerializable("smsItemBean",
                            (SmsModel) msgList.get(id));
                    viewIntent.putExtras(budle);
                    SmsBackupViewActivity.this.startActivity(viewIntent);
                }
            }
        });
    }

    /**
     * 加载剩下的短信。服务器数据非第一屏的
     */
    private void loadRemnantItems() {
        // The Runnable is built once and reused for each later page, with a new Thread each call.
        // It reads readType, pageIndex and smsUrl when it runs, so each start uses the values
        // current at that moment.
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    String result = "";
                    // 使用HTTP POST 提交数据
                    NewNetHttpPost netPost = new NewNetHttpPost();
                    netPost.setUrl(smsUrl);
                    netPost.addNameValuePair(ConstCls.USERCODE,
                            LoginBusiness.getUserCode());
                    netPost.addNameValuePair("smstype", readType);
                    // Same parameters as FetchSms, except that pageIndex was just advanced by the
                    // footer click. doRequest gets the same path and file name FetchSms passes.
                    netPost.addNameValuePair("pageIndex", pageIndex + "");
                    netPost.addNameValuePair("pageSize", pageSize + "");
                    netPost.addNameValuePair("DataType", "1");
                    result = netPost.doRequest(filesDir,
                            "/jwyzone/dataFiles/assistSyn", "smsTypeData.data", true);
                    // When ConstCls.B_EN_DE is set, the body is decrypted with the R.string.mim
                    // string and a fixed marker is removed. Each CRLF becomes the two characters
                    // backslash and n. If decryption throws, the exception is swallowed and result
                    // keeps the raw response.
                    if (ConstCls.B_EN_DE) {
                        try {
                            result = JWYCrypto.decrypt(getString(R.string.mim),
                                    result); // 解密
                            if (result != null) {
                                result = result.replace("----------7d4a6d158c9--",
                                        ""); // 替换掉多余的字符串
                                result = result.replace("\r\n", "\\n");// 有换行的短信内容
                            }
                        } catch (Exception e) {
                        }
                    }
                    parseString(result);
                }
            };
        }
        new Thread(runnable).start();
    }

    /**
     * Runs on the loading thread. A null, blank, "0" or "-1" response is dropped without posting
     * any code. A parse with no messages shows a toast and posts -1, and a parse exception also
     * posts -1. Example: 10 messages and pageIndex 2 means -1 leads to check 17, where 10 < 20
     * hides the footer.
     */
    private void parseString(final String resultStr) {
        if (resultStr != null && !"0".equals(resultStr.trim())
                && !"-1".equals(resultStr.trim())
                && !"".equals(resultStr.trim())) {
            SmsXmlHandler smsHandler = new SmsXmlHandler(); // 调用解析XML的自定义Handler
            // 用SAX解析器把XML文件解析为List
            try {
                SaxReadXml.readXml(resultStr, smsHandler);
                final ArrayList<Object> list = smsHandler.getList();
                if (list.size() > 0) {
                    // 查找列表中的联系人姓名
                    FindPersonByPhone findName = new FindPersonByPhone(
                            baseContext);
                    // Contact names are filled in off the UI thread, before the lists are touched.
                    findName.findPersonByPhone(list);
                    // The lists the adapter reads are changed only on the UI thread, as ListView
                    // needs, and code 44 then notifies the adapter.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ("1".equals(readType)) {
                                receiveList.addAll(list);
                                msgList = receiveList;
                            } else if ("2".equals(readType)) {
                                sendList.addAll(list);
                                msgList = sendList;
                            } else if ("3".equals(readType)) {
                                netList.addAll(list);
                                msgList = netList;
                            }
                            sendMsg(44);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SmsBackupViewActivity.this,
                                    getString(R.string.noInformation), 200).show();
                        }
                    });
                    sendMsg(-1);
                }
            } catch (Exception e) {
                sendMsg(-1);
                Log.w("SmsBackupViewActivity", "fetch infomation error!");
            }
        }
    }

    /**
     * 在UI线程刷新列表
     */
    private void changeUi() {
        // rui is set to null in onDestroy, so a refresh that arrives after that does nothing.
        if (rui != null) {
            runOnUiThread(rui);
        }
    }

    @Override
    public void onDestroy() {
        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so a late
        // first-page result is not appended. The fields are then nulled so the views and lists can
        // be released.
        if (asyncSms != null) {
            asyncSms.cancel(true);
        }
        rui = null;
        sms_list = null;
        editQuery = null;
        btnQuery = null;
        msgList = null;
        receiveList = null;
        sendList = null;
        l = null;
        netList = null;
        footerLayout = null;
        imgFooter = null;
        loadFooter = null;
        txt_receive = null;
        txt_send = null;
        txt_net = null;
        asyncSms = null;
        super.onDestroy();
    }

    @Override
    protected void createHandle() {
        // Messages are skipped while the current thread is interrupted. 1000 starts the next page,
        // 44 refreshes the list, 17 decides whether the footer stays, and -1 ends a load that
        // brought nothing.
        handler = new Handler() {
            public void handleMessage(final Message msg) {
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                    // Codes -2, 1, 22 and 33 only close the progress dialog, when one exists.
                    case -2:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 1000:// 大于一屏数据，加载剩余的数据。这是异步加载剩余的数据，进行显示
                        loadRemnantItems();
                        break;
                    // A load with no data runs check 17 so the footer hides, then closes the
                    // dialog.
                    case -1: // 加载剩余数据没数据了，隐藏剩余的显示提示行
                        sendMsg(17);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        break;
                    // The usual end of a load, search or tab switch. It closes the dialog and
                    // shows the "nothing" hint when msgList is null or empty. It then puts the
                    // more button back in place of the loading row, notifies the adapter through
                    // rui, and runs check 17.
                    case 44:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        imgFooter.setVisibility(View.GONE);
                        if (nothingInfoTxt != null) {
                            if (msgList == null || msgList.size() <= 0) {
                                nothingInfoTxt.setText(R.string.nothinginfo);
                                nothingInfoTxt.setVisibility(View.VISIBLE);
                            } else {
                                nothingInfoTxt.setVisibility(View.GONE);
                            }
                        }
                        if (imgFooter != null) {
                            imgFooter.setVisibility(View.VISIBLE);
                        }
                        if (loadFooter != null) {
                            loadFooter.setVisibility(View.GONE);
                        }
                        changeUi();
                        sendMsg(17);
                        break;
                    case 17:
                        // Example: pageIndex 2, pageSize 10, 15 messages: 15 < 20, so the footer
                        // is hidden; with 20 messages it stays for another page. Only a tab click
                        // shows the footer again.
                        if ((msgList == null || msgList.size() == 0
                                || msgList.size() < ((pageIndex + VAR_ADD) * pageSize))
                                && footerLayout != null) {
                            footerLayout.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 22:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 33:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * 采用AsyncTask模式取网络资源
     * */
    private void fetchSms() {
        // A new task is created each call because an AsyncTask can execute only once. asyncSms
        // keeps the latest one so onDestroy can cancel it.
        asyncSms = new FetchSms();
        asyncSms.execute("");
    }

    /**
     * 执行异步任务获取短信
     */
    private class FetchSms extends AsyncTask<String, Integer, String> {
        /**
         * found stays empty unless parsing yields messages, so onPostExecute always has a list to
         * append, even an empty one.
         */
        String xmlResult = "";
        ArrayList<Object> found = new ArrayList<Object>();

        /**
         * 执行后台任务前的处理
         */
        protected void onPreExecute() {
            // The dialog can be cancelled by the user. Its onStop interrupts dealThread when one
            // is set.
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
            progressDialog.show();
        }

        /**
         * 执行后台耗时的方法
         */
        protected String doInBackground(final String... params) {
            // Asks for page pageIndex of type readType, with the same parameters as
            // loadRemnantItems but through NetHttpPost.
            NetHttpPost contactNet = new NetHttpPost();
            contactNet.addNameValuePair(ConstCls.USERCODE,
                    LoginBusiness.getUserCode());
            contactNet.addNameValuePair("smstype", readType);
            contactNet.addNameValuePair("pageIndex", pageIndex + "");
            contactNet.addNameValuePair("pageSize", pageSize + "");
            contactNet.addNameValuePair("DataType", "1");
            contactNet.setUrl(smsUrl);
            xmlResult = contactNet.doRequest(filesDir,
                    "/jwyzone/dataFiles/assistSyn", "smsTypeData.data", true);
            // Decryption works as in loadRemnantItems. Here the CRLF conversion happens only once
            // the response passes the check below, whether or not it was decrypted.
            if (ConstCls.B_EN_DE) {
                try {
                    xmlResult = JWYCrypto.decrypt(getString(R.string.mim),
                            xmlResult); // 解密
                    if (xmlResult != null) {
                        xmlResult = xmlResult.replace("----------7d4a6d158c9--", "");// 替换掉多余的字符串
                    }
                } catch (Exception e) {
                }
            }
            // The return value is the raw response when it is null, blank, "0" or "-1", and null
            // otherwise. onPostExecute ignores it in both cases.
            if (xmlResult != null && !"0".equals(xmlResult.trim())
                    && !"-1".equals(xmlResult.trim())
                    && !"".equals(xmlResult.trim())) {
                SmsXmlHandler smsHandler = new SmsXmlHandler(); // 调用解析XML的自定义Handler
                // 用SAX解析器把XML文件解析为List
                try {
                    xmlResult = xmlResult.replace("\r\n", "\\n");// 有换行的短信内容
                    SaxReadXml.readXml(xmlResult, smsHandler);
                    ArrayList<Object> list = smsHandler.getList();
                        // found is replaced only by a non-empty list, after contact names are
                        // filled in on this background thread.
                        if (list.size() > 0) {
                            // 查找列表中的联系人姓名
                            FindPersonByPhone findName = new FindPersonByPhone(
                                    baseContext);
                            findName.findPersonByPhone(list);
                            found = list;
                        } else {
                            Toast.makeText(SmsBackupViewActivity.this, getString(R.string.noInformation), 200).show();
                        }
                } catch (Exception e) {
                    Log.w("SmsBackupViewActivity",
                            "fetch infomation error!");
                }
            } else {
                return xmlResult;
            }
            return null;
        }

        /**
         * 可调用publishProgress()临时更新进度
         */
        protected void onProgressUpdate(final Integer... progress) {
        }

        /**
         * 后台操作完成后，将结果返回onPostExecute ，并在主界面上刷新
         */
        protected void onPostExecute(final String result) {
            // 在主线程中加入列表
            if ("1".equals(readType)) {
                // Runs on the UI thread and appends found to the current tab's list. Code 44
                // follows even when nothing was loaded, which closes the dialog and shows the
                // empty hint.
                receiveList.addAll(found);
                msgList = receiveList;
            } else if ("2".equals(readType)) {
                sendList.addAll(found);
                msgList = sendList;
            } else if ("3".equals(readType)) {
                netList.addAll(found);
                msgList = netList;
            }
            sendMsg(44);
        }

        /**
         * 若后台操作被取消，则toast一句
         */
        protected void onCancelled() {
            // Runs instead of onPostExecute once the task is cancelled, showing the
            // R.string.disget text.
            Toast.makeText(SmsBackupViewActivity.this, getString(R.string.disget), 200).show();
        }
    }

    /** 监听者 */
    private OnClickListener viewClickEvnt = new OnClickListener() {
        @Override
        public void onClick(final View txtV) {
            // Shows the footer with its more button and the loading hint, which code 44 later
            // replaces. Each branch marks its own tab with tab_2 and the others with tab_4, then
            // restores that tab's counter into pageIndex. It fetches when the tab's list is empty
            // and otherwise reuses the cache. Example: returning to a received tab with 20
            // messages shows them with no request, and pageIndex stays 2.
            int id = txtV.getId();
            footerLayout.setVisibility(View.VISIBLE);
            loadFooter.setVisibility(View.GONE);
            imgFooter.setVisibility(View.VISIBLE);
            nothingInfoTxt.setText(R.string.please_loading);
            nothingInfoTxt.setVisibility(View.VISIBLE);
            switch (id) {
            case R.id.sms_txt_receive:
                txt_receive.setBackgroundResource(R.drawable.tab_2);
                txt_send.setBackgroundResource(R.drawable.tab_4);
                txt_net.setBackgroundResource(R.drawable.tab_4);
                readType = "1";
                pageIndex = pageIndex1;
                if (receiveList.size() == 0) {
                    fetchSms();
                } else {
                    msgList = receiveList;
                    sendMsg(44);
                }
                break;
            case R.id.sms_txt_send:
                txt_receive.setBackgroundResource(R.drawable.tab_4);
                txt_send.setBackgroundResource(R.drawable.tab_2);
                txt_net.setBackgroundResource(R.drawable.tab_4);
                readType = "2";
                pageIndex = pageIndex2;
                if (sendList.size() == 0) {
                    fetchSms();
                } else {
                    msgList = sendList;
                    sendMsg(44);
                }
                break;
            case R.id.sms_txt_net:
                txt_receive.setBackgroundResource(R.drawable.tab_4);
                txt_send.setBackgroundResource(R.drawable.tab_4);
                txt_net.setBackgroundResource(R.drawable.tab_2);
                readType = "3"; // 服务器的列表
                pageIndex = pageIndex3;
                if (netList.size() == 0) {
                    fetchSms();
                } else {
                    msgList = netList;
                    sendMsg(44);
                }
                break;
            }
        }
    };

    /** 刷新列表 */
    private Runnable rui = new Runnable() {
        @Override
        public void run() {
            // Skips the refresh once the adapter or list view has been cleared.
            if (adapter != null && sms_list != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 自定义adapter
     */
    class SmsAdapter extends BaseAdapter {
        /** 内容容器 */
        private Context mContext;
        /** XML资源载体 */
        private LayoutInflater mInflater;

        /**
         * Keeps the context and builds the inflater once, so each row inflation reuses it.
         */
        public SmsAdapter(final Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(mContext);
        }

        /**
         * msgList is read on every call, so pointing it at another list and then calling
         * notifyDataSetChanged switches what is shown.
         */
        public int getCount() {
            return msgList.size();
        }

        /**
         * Returns the position, not the message; the item click reads msgList directly.
         */
        public Object getItem(final int position) {
            return position;
        }

        public long getItemId(final int position) {
            return position;
        }

        /**
         * A new row is inflated only when no recycled view is given; a recycled row brings its
         * ViewHolder back through its tag. headIcon is looked up but not set here.
         */
        public View getView(int position, View convertView,
                final ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.sms_list_item, null);
                holder = new ViewHolder();
                holder.nameTxt = (TextView) convertView
                        .findViewById(R.id.sms_list_item_phone); // 名称
                holder.timeTxt = (TextView) convertView
                        .findViewById(R.id.sms_list_item_time);// 时间
                holder.bodyTxt = (TextView) convertView
                        .findViewById(R.id.sms_list_item_body); // 短信的内容
                holder.headIcon = (ImageView) convertView
                        .findViewById(R.id.sms_list_item_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both branches set the background because a recycled row keeps its old one. Even
            // positions get sms_item_bg and odd positions none.
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.drawable.sms_item_bg);
            } else {
                convertView.setBackgroundDrawable(null);
            }
            SmsModel lsb = (SmsModel) msgList.get(position);
            String pname = lsb.getPersonName();
            // With a contact name the row reads name plus address in brackets, such as
            // "name(10086)"; otherwise it shows the address alone.
            if (pname != null && !"".equals(pname)) {
                holder.nameTxt.setText(pname + "(" + lsb.getAddress() + ")");
            } else {
                holder.nameTxt.setText(lsb.getAddress());
            }
            holder.timeTxt.setText(lsb.getDateStr());
            holder.bodyTxt.setText(lsb.getBody());
            return convertView;
        }
    }

    /**
     * 定义列表的元素的结构
     */
    static class ViewHolder {
        /**
         * Row views are looked up once per inflated row and stored as that row's tag, so recycled
         * rows skip findViewById.
         */
        TextView nameTxt;
        ImageView headIcon;
        TextView timeTxt;
        TextView bodyTxt;
    }
}
