/*
 * Shows one backed-up message passed in the intent extra "smsItemBean": its address, its body and
 * a time line labelled as received or sent. A button opens the system messaging compose screen
 * filled in with the body shown. The custom title feature is requested before setContentView and
 * set after it, as the window API requires.
 */
package com.pelnevio.zone.backup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.datamodel.SmsModel;

public class SmsItemViewActivity extends Activity {
	private ImageView returnImg;//返回
	private SmsModel bean = null;
	private TextView body = null;
	@Override
	public void onCreate (Bundle saveInstaced) {
		super.onCreate(saveInstaced);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sms_list_item_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
		TextView title = (TextView)findViewById(R.id.sms_item_view_title);
		title.setText(getString(R.string.smsDetails));
		returnImg = (ImageView)findViewById(R.id.img_return);
		returnImg.setVisibility(View.VISIBLE);
		returnImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View sv) {
				finish();
			}
		});
		Intent smsInt = getIntent();
		bean = (SmsModel)smsInt.getExtras().get("smsItemBean");
		body = (TextView)findViewById(R.id.sms_item_view_body);
		TextView head = (TextView)findViewById(R.id.sms_item_view_head);
		TextView time = (TextView)findViewById(R.id.sms_item_view_time);
		
		// With no bean only the body shows the placeholder text; the head and time views keep
		// their layout defaults.
		if(bean == null){
			body.setText(getString(R.string.noContent));
		}else{
			body.setText(bean.getBody());
			head.setText(bean.getAddress());
			String dateText = bean.getDateStr();//发送短信或者收到短信的时间.
			// The time line is filled only for a non-empty date string and a type of "1" or "2".
			if(dateText !=null && !"".equals(dateText)){
				//"1"--表示收到短信
				if("1".equals(bean.getType())){
					time.setText(getString(R.string.receiveTime)+dateText);
				}else if("2".equals(bean.getType())){//发送短信
					time.setText(getString(R.string.sendTime)+dateText);
				}
			}
		}
		ImageView vReturn = (ImageView)findViewById(R.id.sms_item_view_btnSend);
		vReturn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// The text currently shown in the body view is sent as sms_body with the MMS-SMS
				// directory type.
				Intent it = new Intent(Intent.ACTION_VIEW);
				String content = body.getText().toString();//获取短信内容
				it.putExtra("sms_body",content);
				it.setType("vnd.android-dir/mms-sms");
				startActivity(it);
			}
		});
	}
}
