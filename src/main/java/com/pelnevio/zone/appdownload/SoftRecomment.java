/*
 * Lets a signed-in user recommend an app, whose id and name arrive in the launching intent, to
 * friends chosen from a checkbox list, along with a message capped at 140 characters. onCreate
 * wires the views and requests the first page of friends with code 1000. getData fetches the list
 * on a worker thread and hands the raw text to parseString on the UI thread. parseString turns it
 * into FriendMain beans in the shared beanList and reports a numeric code, which the handler built
 * in createHandle maps to hint text, footer state or a further load. Checked friends are kept as a
 * comma-joined string in targetId, which both the adapter and the send request read.
 */
package com.pelnevio.zone.appdownload;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.NewBaseActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.FriendMain;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;

/***
 * 推荐应用给我的好友列表页面
 */
public class SoftRecomment extends NewBaseActivity {

    /**
     * Page number sent with each friend-list request, starting at 1; only the footer's more-button
     * raises it. Together with pageSize it decides whether the last page came back full.
     */
    private int pageIndex = 1;
    private int pageSize = 200;

    private ListView friendList;
    private FriendAdapter fAdapter;
    private ViewHolder holder;

    private String result = null;
    private File filedir;
    /**
     * User codes of the checked friends joined by commas, e.g. "a,b". Both null and "" mean nobody
     * is selected; getView reads it to redraw checkboxes and the send thread posts it as is.
     */
    private String targetId = null;

    private EditText softName_edit;
    private Button send_btn, cancel_btn;
    /**
     * inputReview is captured on the send click, read by the worker thread and reset to null once
     * the request returns.
     */
    private String softId, softName, inputReview = null;
    private LinearLayout footerLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        baseContext = this;
        // The handler has to exist before the first sendMsg call at the end of onCreate.
        createHandle();
        setContentView(R.layout.apprecomment_list);
        filedir = getFilesDir();
        friendList = (ListView) findViewById(R.id.friend_list);
        nothingInfoTxt = (TextView) findViewById(R.id.txt_hint);
        // The hint text works as a retry button only while bTxtClick is set, which case 22 does
        // after a network error; it is cleared here so a second tap cannot start another load.
        nothingInfoTxt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (bTxtClick) {
                    if (footerLayout != null) {
                        footerLayout.setVisibility(View.VISIBLE);
                    }
                    nothingInfoTxt.setText(R.string.please_loading);
                    nothingInfoTxt.setVisibility(View.VISIBLE);
                    bTxtClick = false;
                    sendMsg(1000);
                }
            }
        });
        targetId = null;
        softName_edit = (EditText) findViewById(R.id.softName_edit);
        softName_edit.addTextChangedListener(txtWatcher);
        // The length filter blocks typing past 140 characters; txtWatcher trims text that still
        // ends up longer.
        softName_edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140)});
        send_btn = (Button) findViewById(R.id.send_btn);
        cancel_btn = (Button) findViewById(R.id.cancel_btn);
        send_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if (!LoginBusiness.isLogin()) {
                    Dialog();
                } else {
                    // Without at least one checked friend the request is never built and a toast
                    // asks the user to pick someone.
                    if (targetId != null && !"".equals(targetId)) {
                        inputReview = softName_edit.getText().toString();
                        // A blank or whitespace-only message is rejected before any network work
                        // starts.
                        if (inputReview == null || "".equals(inputReview.trim())) {
                            Toast.makeText(SoftRecomment.this, getString(R.string.isnull), 200).show();
                        } else {
                            hideSoft();// 键盘隐藏
                            progressDialog = new ProgressDialog(baseContext);
                            progressDialog.setIndeterminate(false);
                            progressDialog.setMessage(getString(R.string.circleTip));
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            // The post runs on a new thread so the UI thread is not blocked; its
                            // outcome comes back as code 12 or -12 for the handler.
                            Runnable runnable = new Runnable() {

                                public void run() {
                                    NewNetHttpPost netpost = new NewNetHttpPost();
                                    netpost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
                                    netpost.addNameValuePair("targetId", targetId);
                                    // The body is the app id and the message joined by a
                                    // semicolon, e.g. softId "57" and message "nice" give
                                    // "57;nice".
                                    netpost.addNameValuePair("body", new StringBuilder(String.valueOf(softId)).append(";").append(inputReview).toString());
                                    netpost.addNameValuePair("recordType", "2");
                                    netpost.setUrl(getString(R.string.sendMessageUrl));
                                    result = netpost.doRequest(filedir, "/jwyzone/dataFiles/softdown", "appRecomment.data", false);
                                    // Only a reply of exactly "1" counts as success; any other
                                    // value, null included, reports failure.
                                    if ("1".equals(result)) {
                                        sendMsg(12);
                                    } else {
                                        sendMsg(-12);
                                    }
                                    inputReview = null;
                                }
                            };
                            Thread thread = new Thread(runnable);
                            thread.start();
                        }

                    } else {
                        Toast.makeText(SoftRecomment.this, getString(R.string.reFriend), 200).show();
                    }
                }
            }
        });
        cancel_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        footerLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.footer_more_layout, null);
        imgFooter = (ImageView) footerLayout.findViewById(R.id.click_more);
        loadFooter = (TableRow) footerLayout.findViewById(R.id.tbrow);
        imgFooter.setVisibility(View.GONE);
        // The footer is added before setAdapter, which older Android releases require for footer
        // views.
        friendList.addFooterView(footerLayout, null, true);
        imgFooter.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The next page is requested only when the list holds at least pageIndex*pageSize
                // entries and fewer than 80; the page number goes up before the load so getData
                // asks for the new page.
                if ((beanList.size() >= ((pageIndex + 0) * pageSize)) && (beanList.size() < 80)) {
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
        fAdapter = new FriendAdapter(this);
        friendList.setAdapter(fAdapter);
        friendList.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                // getView gives each row's checkbox an id equal to its position, so this finds it.
                // ck is null when the row has no view with that id, and the click is then ignored.
                CheckBox ck = (CheckBox) itemView.findViewById(pos);
                if (ck != null) {
                    boolean isChecked = ck.isChecked();
                    ck.setChecked(!isChecked);
                    FriendMain bean = (FriendMain) beanList.get(pos);
                    // isChecked holds the state before the toggle, so false here means the friend
                    // was just selected and is appended to targetId.
                    if (!isChecked) {
                        if (targetId != null && !"".equals(targetId)) {
                            targetId = new StringBuilder(String.valueOf(targetId)).append(",").append(bean.getUserCode()).toString();
                        } else {
                            targetId = bean.getUserCode();
                        }
                    } else {
                        // Removal depends on where the code sits: with "a" alone it becomes "";
                        // with "a,b,c", unchecking "a" drops "a," to give "b,c", and unchecking
                        // "b" drops ",b" to give "a,c".
                        String[] recode = targetId.split(",");
                        if (recode != null && recode.length == 1) {
                            targetId = targetId.replace(bean.getUserCode(), "");
                        } else if (recode != null) {
                            if (recode[0].equals(new StringBuilder(String.valueOf(bean.getUserCode())).toString())) {
                                targetId = targetId.replace(new StringBuilder(String.valueOf(bean.getUserCode())).append(",").toString(), "");
                            } else {
                                targetId = targetId.replace("," + bean.getUserCode(), "");
                            }
                        } else {
                            targetId = targetId.replace(bean.getUserCode(), "");
                        }

                    }
                }
            }
        });
        // softId is sent in the message body and softName prefills the editor, so both come from
        // the launching intent.
        Intent intent = getIntent();
        if (intent != null) {
            softId = intent.getStringExtra("softId");
            softName = intent.getStringExtra("softName");
        }
        softName_edit.setText("'" + softName + "'" + getString(R.string.appReview));
        // Starts the first friend-list load through the handler's code 1000.
        sendMsg(1000);
    }

    /**
     * Adapter over the inherited beanList; each row shows a nickname and a checkbox whose state is
     * rebuilt from targetId.
     */
    class FriendAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public FriendAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        public int getCount() {
            return beanList == null ? 0 : beanList.size();
        }

        /**
         * Returns the position, not the bean; callers index beanList directly instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are reused through ViewHolder, but a fresh CheckBox is created and swapped into
         * lay_ischecks on every call so its id always matches the current position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.apprecomment_item, null);
                holder = new ViewHolder();
                holder.txtNickName = (TextView) convertView.findViewById(R.id.nickNme_txt);
                holder.lay_ischecks = (LinearLayout) convertView.findViewById(R.id.isCheck);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FriendMain bean = (FriendMain) beanList.get(position);
            holder.txtNickName.setText(bean.getNickname());
            CheckBox box = new CheckBox(mContext);
            box.setId(position);
            // Wrapping both sides in commas gives whole-code matches, e.g. targetId "12,7" becomes
            // ",12,7," and matches ",7," but not ",1,".
            box.setChecked(targetId != null && ("," + targetId + ",").contains("," + bean.getUserCode() + ","));
            // The box neither takes focus nor handles clicks, so the row click reaches
            // onItemClick, which toggles the box and updates targetId together.
            box.setFocusable(false);
            box.setClickable(false);
            holder.lay_ischecks.removeAllViews();
            holder.lay_ischecks.addView(box, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return convertView;
        }
    }

    static class ViewHolder {
        TextView txtNickName;
        CheckBox ischeck;
        LinearLayout lay_ischecks;
    }

    /**
     * The runnable is created once and reused; each call starts a new thread running it, reading
     * pageIndex and pageSize as they stand at that moment.
     */
    private void getData() {
        if (runnable == null) {
            runnable = new Runnable() {

                public void run() {
                    NewNetHttpPost netpost = new NewNetHttpPost();
                    netpost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
                    netpost.addNameValuePair("pageIndex", new StringBuilder(String.valueOf(pageIndex)).toString());
                    netpost.addNameValuePair("pageSize", new StringBuilder(String.valueOf(pageSize)).toString());
                    netpost.setUrl(getString(R.string.friendlistUrl));
                    result = netpost.doRequest(filedir, "/jwyzone/dataFiles/softdown", "friend.data", true);
                    // Parsing is posted to the UI thread because it fills beanList, which the
                    // adapter reads there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            parseString(result);
                        }
                    });
                }
            };
        }
        new Thread(runnable).start();
    }

    /**
     * 解析好友列表字符串 空或"0"=没有好友 网络异常=-22、-33、-1 连接错误=-11 没有查询好友权限=406
     * */
    private void parseString(String data) {
        // Null, "" and "0" mean no friends (code 0); -22, -33 and -1 map to code 22, -11 to 33 and
        // 406 to 406. Any other text is treated as friend records.
        if (data != null && !"".equals(data) && !"0".equals(data)) {
            if ("-22".equals(data) || "-33".equals(data) || "-1".equals(data))
                sendMsg(22);
            else if ("-11".equals(data))
                sendMsg(33);
            else if ("406".equals(data))
                sendMsg(406);
            else {
                // Records are split on "<br>" and fields on a fixed separator. A record needs at
                // least six fields, taken in order as user code, nickname, head image URL,
                // address, friend time and read flag; shorter records are skipped.
                String[] records = data.split("<br>");
                if (records != null) {
                    for (int i = 0; i < records.length; i++) {
                        String[] obj = records[i].split("--g85w-wls--");
                        if (obj != null && obj.length > 5) {
                            FriendMain bean = new FriendMain();
                            bean.setUserCode(obj[0]);
                            bean.setNickname(obj[1]);
                            bean.setHeadImgUrl(obj[2]);
                            bean.setwAddress(obj[3]);
                            bean.setFriendTime(obj[4]);
                            bean.setRead(obj[5]);
                            // When beanList is null, parsing stops at the first valid record but
                            // code 44 is still sent.
                            if (beanList != null)
                                beanList.add(bean);
                            else
                                break;
                        }
                    }
                    // New beans are appended to those of earlier pages, so paging adds to the list
                    // without replacing it.
                    sendMsg(44);
                } else
                    sendMsg(0);
            }
        } else {
            sendMsg(0);
        }
    }

    /**
     * Offers to open LoginActivity with request code 11; the negative button just closes the
     * dialog.
     */
    private void Dialog() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.hintinfo)
                .setTitle(getString(R.string.loginTest))
                .setMessage(getString(R.string.loginTip))
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent logIntent = new Intent(SoftRecomment.this, LoginActivity.class);
                        startActivityForResult(logIntent, 11);
                    }
                })
                .setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Override
    protected void createHandle() {
        // Each case matches a code passed to sendMsg: 1000 loads data, 0 means no data, 22 and 33
        // are network errors, 406 means no permission, 44 means records parsed, 12 and -12 are
        // send results, and 10 updates the footer.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                    case 1000: {
                        getData();
                        break;
                    }
                    case 0: {
                        // 没有好友数据，不是点击下拉时展示提示
                        if ((bImgFooterClick == true) || (nothingInfoTxt == null)) {
                        	nothingInfoTxt.setVisibility(View.GONE);// 不展示错误
                        }
                        else{
                            nothingInfoTxt.setText(R.string.nofriends);
                            nothingInfoTxt.setVisibility(View.VISIBLE);
                        }
                        if (imgFooter != null) {
                            imgFooter.setVisibility(View.GONE);// 不展示小三角下拉按钮
                        }
                        if (loadFooter != null) {
                            loadFooter.setVisibility(View.GONE);
                        }
                        break;
                    }
                    // Error codes 33 and 22 show their message only for a load not started from
                    // the footer, then pass to code 10 to settle the footer.
                    case 33: {
                        if (!bImgFooterClick && nothingInfoTxt != null) {
                            nothingInfoTxt.setText(R.string.connectError);
                            nothingInfoTxt.setVisibility(View.VISIBLE);
                        }
                        sendMsg(10);
                        break;
                    }
                    case 22: {
                        if (!bImgFooterClick && nothingInfoTxt != null) {
                            nothingInfoTxt.setText(R.string.netAnomaliesA);
                            nothingInfoTxt.setVisibility(View.VISIBLE);
                            bTxtClick = true;// 网络异常情况下，nothingInfoTxt要负责点击事件
                        }
                        sendMsg(10);
                        break;
                    }
                    case 12: {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Clearing the selection before finish means nothing stays selected if the
                        // activity is shown again before it is destroyed.
                        targetId = "";
                        Toast.makeText(SoftRecomment.this, getString(R.string.recommentSucceed), 200).show();
                        finish();
                        break;
                    }
                    case -12: {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(SoftRecomment.this, getString(R.string.recommentfail), 200).show();
                        break;
                    }
                    case 10: {
                        // The footer stays visible only when the last page looked full: with
                        // pageIndex 1 and pageSize 200, 200 entries keep it and 150 hide it.
                        if (beanList != null && (beanList.size() >= ((pageIndex + 0) * pageSize))) {
                            if (friendList != null && footerLayout != null) {
                                footerLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (friendList != null && footerLayout != null) {
                                footerLayout.setVisibility(View.GONE);
                            }
                        }
                        break;
                    }
                    case 44: {
                        // A non-empty list hides the hint and refreshes the adapter; otherwise the
                        // information text is shown. The more-button is revealed either way.
                        if (beanList != null && beanList.size() > 0) {
                            if (nothingInfoTxt != null)
                                nothingInfoTxt.setVisibility(View.GONE);
                            if (fAdapter != null && friendList != null) {
                                fAdapter.notifyDataSetChanged();
                            }
                        } else {
                            if (nothingInfoTxt != null) {
                                nothingInfoTxt.setText(R.string.information);
                                nothingInfoTxt.setVisibility(View.VISIBLE);
                            }
                        }
                        if (imgFooter != null) {
                            imgFooter.setVisibility(View.VISIBLE);// 显示小三角下拉按钮
                        }
                        if (loadFooter != null) {
                            loadFooter.setVisibility(View.GONE);
                        }
                        sendMsg(10);
                        break;
                    }
                    // 没有查询权限
                    case 406: {
                        // No-permission text replaces the hint only for a load not started from
                        // the footer; both footer controls are hidden so no further page can be
                        // requested.
                        if (!bImgFooterClick && nothingInfoTxt != null) {
                            nothingInfoTxt.setText(R.string.no_auth);
                        }
                        if (imgFooter != null) {
                            imgFooter.setVisibility(View.GONE);// 不展示小三角下拉按钮
                        }
                        if (loadFooter != null) {
                            loadFooter.setVisibility(View.GONE);
                        }
                        break;
                    }
                    default:
                        break;
                    }
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Drops queued messages for the listed codes so the handler does not touch views after the
        // activity is gone.
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(22);
            handler.removeMessages(33);
            handler.removeMessages(44);
            handler.removeMessages(12);
            handler.removeMessages(-12);
            handler.removeMessages(1000);

        }

        progressDialog = null;
        friendList = null;
        fAdapter = null;
        super.onDestroy();
    }

    private TextWatcher txtWatcher = new TextWatcher() {
        // Backs up the 140-character filter: text longer than 140 is cut back to its first 140
        // characters, which fires this listener once more with text now in range.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String ct = softName_edit.getText().toString();
            int iii = ct.length();
            if (140 - iii < 0) {
                softName_edit.setText(ct.substring(0, 140));
            }
        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                int arg3) {
        }

        public void afterTextChanged(Editable arg0) {
        }
    };
}
