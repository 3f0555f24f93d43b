/*
 * Shows one contact's details from the "contactItemBean" extra, a list of LinkMan rows, in a
 * single pass that dispatches each row on the suffix of its mimetype. Names, phones, emails and IM
 * handles each fill their own text view, with later values joined by ";". Websites, notes,
 * organizations, postal addresses and nicknames are gathered into one buffer that fills the
 * "others" view after the loop. The literal list records values already shown, across every kind,
 * and suppresses repeats. Rows whose mimetype matches none of these kinds, including a null
 * mimetype, are left out.
 */
package com.pelnevio.zone.backup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.datamodel.LinkMan;

import java.util.ArrayList;

/**
 * 查看通讯录选项
 */
public class ContactItemViewActivity extends Activity {

	private ArrayList<Object> bean = null;// 从上一个Activity传过来的待处理数据

	/**
	 * Shared by every kind, so a value already seen under one kind also keeps an equal value of
	 * another kind out of the later-row branches.
	 */
	private ArrayList<String> literal = null;// 用来存放已经处理过的信息

	private TextView displayname = null; // 联系人，姓名

	private TextView phone = null;// 联系人，电话

	private TextView email = null;// 联系人，email

	private TextView im = null;// 联系人，IM

	private TextView others = null;// 联系人，其他信息

	private ImageView imgView = null;// 头部返回按钮

	/**
	 * 初始化通讯录联系信息界面
	 */
	@Override
	public void onCreate(Bundle saveInstaced) {
		super.onCreate(saveInstaced);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.contact_list_item_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_layout);
		imgView = (ImageView) this.findViewById(R.id.dophoto);
		imgView.setVisibility(View.GONE);
		imgView = (ImageView) this.findViewById(R.id.img_return);
		imgView.setVisibility(View.VISIBLE);
		imgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.contact_item_view_title);
		title.setText(R.string.viewNetContact);
		Intent intent = this.getIntent();
		Bundle bnd = intent.getExtras();
		// Expects the launching Intent to carry extras, as ContactBackupViewActivity supplies.
		bean = (ArrayList<Object>) bnd.get("contactItemBean");
		displayname = (TextView) findViewById(R.id.contact_txt_displayName);
		phone = (TextView) findViewById(R.id.contact_txt_phone);
		email = (TextView) findViewById(R.id.contact_txt_email);
		im = (TextView) findViewById(R.id.contact_txt_im);
		others = (TextView) findViewById(R.id.contact_txt_other);
		if (bean != null) {
			StringBuffer sb = new StringBuffer("");// 其他信息
			StringBuffer phones = new StringBuffer("");// 电话合并
			StringBuffer emails = new StringBuffer("");// 邮件合并
			StringBuffer aim = new StringBuffer("");// aim
			// These counters are only ever compared with 1, so each acts as a first-row flag for
			// its kind: the first row gets the label, and later rows are appended without it.
			int aimIndex = 1;
			int callemail = 1;
			int callPhone = 1;
			int web = 1;
			int addre = 1;
			int comp = 1;
			int notebook = 1;
			literal = new ArrayList<String>();
			for (int i = 0; i < bean.size(); i++) {
				LinkMan linkman = (LinkMan) bean.get(i);
				if (linkman != null) {
					if (linkman.getMimetype() != null
							&& linkman.getMimetype()
									.endsWith(".item/name")){
						// A name row is shown only if that name has not been recorded; a later,
						// different name replaces the text rather than being appended.
						if (!literal.contains(linkman.getDisplay_name())) {
							displayname.setText(new StringBuilder(getString(R.string.username))
									.append(linkman.getDisplay_name())
									.toString());
							literal.add(linkman.getDisplay_name());
							displayname.setVisibility(View.VISIBLE);
						}
					} else if (linkman.getMimetype() != null
							&& linkman.getMimetype().endsWith(
									".item/phone_v2")) {
						// The first phone is shown with its label even if already recorded; later
						// ones are added only when new. Example: numbers A, B, A give the label
						// followed by "A;B".
						if (callPhone == 1) {
							callPhone = callPhone + 1;
							literal.add(linkman.getData1());
							phone.setText(new StringBuilder(getString(R.string.userphone))
									.append(linkman.getData1())
									.toString());
							phones.append(new StringBuilder(getString(R.string.userphone))
									.append(linkman.getData1())
									.toString());
							phone.setVisibility(View.VISIBLE);
						} else {
							callPhone = callPhone + 1;
							if (!literal.contains(linkman.getData1())) {
								phones.append(";" + linkman.getData1());
								phone.setText(phones
										.toString());
								literal.add(linkman.getData1());
							}
							phone.setVisibility(View.VISIBLE);
						}
					} else if (linkman.getMimetype() != null
							&& linkman.getMimetype().endsWith(
									".item/email_v2")) {
						// Same first-row and repeat rules as phones, labelled "Email" and a colon.
						if (callemail == 1) {
							callemail = callemail + 1;
							literal.add(linkman.getData1());
							emails.append("Email" + getString(R.string.colon)
									+ linkman.getData1());
							email.setText("Email" + getString(R.string.colon)
									+ linkman.getData1());
							email.setVisibility(View.VISIBLE);
						} else {
							callemail = callemail + 1;
							if (!literal.contains(linkman.getData1())) {
								emails.append(";" + linkman.getData1());
								email.setText(emails.toString());
								literal.add(linkman.getData1());
							}
							email.setVisibility(View.VISIBLE);

						}
					} else if (linkman.getMimetype() != null
							&& linkman.getMimetype().endsWith(".item/im")) {
						// Same rules again for IM rows, labelled "AIM" and a colon.
						if (aimIndex == 1) {
							aimIndex = aimIndex + 1;
							literal.add(linkman.getData1());
							im.setText("AIM" + getString(R.string.colon)
									+ linkman.getData1());
							aim.append("AIM" + getString(R.string.colon)
									+ linkman.getData1());
							im.setVisibility(View.VISIBLE);
						} else {
							aimIndex = aimIndex + 1;
							if (!literal.contains(linkman.getData1())) {
								aim.append(";" + linkman.getData1());
								im.setText(aim.toString());
								literal.add(linkman.getData1());
							}
							im.setVisibility(View.VISIBLE);
						}
					} else if (!"vnd.android.cursor.item/nickname"
							.equals(linkman.getMimetype())
							&& !"android.cursor.item/nickname"
									.equals(linkman.getMimetype())) {

						if (linkman.getMimetype() != null
								&& linkman.getMimetype().endsWith(
										".item/website")) {
							// The first website is labelled and ends in "; ", while later new ones
							// are joined with a leading ";".
							if (web == 1) {
								web = web + 1;
								sb.append(new StringBuilder(getString(R.string.website))
										.append(linkman.getData1())
										.append("; ")
										.toString());
								literal.add(linkman.getData1());
							} else {
								web = web + 1;
								if (!literal.contains(linkman.getData1())) {
									sb.append(";" + linkman.getData1());
									literal.add(linkman.getData1());
								}
							}
						} else if (linkman.getMimetype() != null
								&& linkman.getMimetype().endsWith(".item/note")) {
							// The first note is labelled; later new notes are appended as plain
							// text followed by "; ".
							if (notebook == 1) {
								notebook = notebook + 1;
								sb.append(new StringBuilder(getString(R.string.note))
										.append(linkman.getData1())
										.append("; ")
										.toString());
								literal.add(linkman.getData1());
							} else {
								notebook = notebook + 1;
								if (!literal.contains(linkman.getData1())) {
									sb.append(new StringBuilder(String.valueOf(linkman
											.getData1())).append("; ").toString());

									literal.add(linkman.getData1());
								}
							}
						} else if (linkman.getMimetype() != null
								&& linkman.getMimetype().endsWith(
										".item/organization")) {
							// data1 holds the company and data4 the job title, which is added with
							// its own label only when non-null and unlike data1. Example: company
							// C with title T gives the company label, "C; ", the jobs label and
							// "T;"; with no title only "; " follows C.
							if (comp == 1) {
								comp = comp + 1;
								literal.add(linkman.getData1());
								sb.append(new StringBuilder(getString(R.string.company))
										.append(linkman.getData1() == null ? "" : linkman.getData1())
										.toString());
								if (linkman.getData4() != null
										&& !linkman.getData4().equals(
												linkman.getData1())) {
									sb.append("; "
											+ getString(R.string.jobs)
											+ linkman.getData4()
											+ ";");
									literal.add(linkman.getData4());
								} else {
									sb.append("; ");
								}
							} else {
								comp = comp + 1;
								if (!literal.contains(linkman.getData1())) {
									sb.append(linkman.getData1() == null ? "" : linkman.getData1());
									if (linkman.getData4() != null
											&& !linkman.getData4().equals(
													linkman.getData1())) {
										sb.append("; "
												+ getString(R.string.jobs)
												+ linkman.getData4()
												+ ";");
										literal.add(linkman.getData4());
									} else {
										sb.append("; ");
									}
								}
							}
						} else if (linkman.getMimetype() != null
								&& linkman.getMimetype().endsWith(
										".item/postal-address_v2")) {
							// Both data1 and data4 of the first address are recorded. data4 comes
							// before data1 only when it is non-null, differs and is not already
							// inside data1; otherwise data1 is shown alone with line breaks turned
							// into spaces, and that rewrite is stored back into the LinkMan
							// object.
							if (addre == 1) {
								addre = addre + 1;
								literal.add(linkman.getData1());
								literal.add(linkman.getData4());
								if (linkman.getData4() != null
										&& !linkman.getData1().equals(
												linkman.getData4())
										&& linkman.getData1().indexOf(
												linkman.getData4()) < 0) {
									sb.append(new StringBuilder(getString(R.string.address))
											.append(linkman.getData4())
											.append(" ")
											.append(linkman.getData1())
											.append("; ")
											.toString());
								} else {
									linkman.setData1(linkman.getData1()
											.replace("\n", " "));
									sb.append(new StringBuilder(getString(R.string.address))
											.append(linkman.getData1())
											.append(";")
											.toString());

								}
							} else {
								addre = addre + 1;
								// A later address is skipped when its data1 was seen; otherwise
								// data4 and data1 are joined without a label, or data1 is shown
								// alone when data4 is null or equal to it.
								if (!literal.contains(linkman.getData1())) {
									if (linkman.getData4() != null
											&& !linkman.getData1().equals(
													linkman.getData4())) {
										sb.append(new StringBuilder(linkman.getData4())
												.append(" ")
												.append(linkman.getData1())
												.append("; ").toString());
									} else {
										sb.append(linkman.getData1());
									}
									literal.add(linkman.getData1());
									literal.add(linkman.getData4());
								}
							}
						}
					} else {
						// Nicknames are labelled each time and skipped only when the value was
						// already recorded.
						if (!literal.contains(linkman.getData1())) {
							sb.append(new StringBuilder(getString(R.string.nickName))
									.append(linkman.getData1())
									.append("; ")
									.toString());
							literal.add(linkman.getData1());
						}
					}
				}
			}
			// Filled and made visible only when some row added to the buffer; otherwise the view
			// keeps its layout state.
			if (!"".equals(sb.toString())) {
				others.setText(new StringBuilder(getString(R.string.other))
						.append(sb.toString())
						.toString());
				others.setVisibility(View.VISIBLE);
			}
		} else {
			// With no rows at all, the name field carries the no-content text instead.
			displayname.setText(R.string.noContent);
		}
		ImageView vReturn = (ImageView) this
				.findViewById(R.id.contact_item_view_btnReturn);
		// Kept hidden, so its finish listener has no effect while it stays that way.
		vReturn.setVisibility(View.GONE);
		vReturn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();

			}
		});
	}

	/**
	 * 销毁时释放内部变量
	 */
	@Override
	protected void onDestroy() {
		// Drops the data and view references when the activity is destroyed.
		bean = null;
		displayname = null;
		phone = null;
		email = null;
		im = null;
		others = null;
		super.onDestroy();
	}
}
