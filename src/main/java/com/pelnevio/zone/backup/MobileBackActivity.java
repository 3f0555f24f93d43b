/*
 * Tab screen for phone backup that embeds the contact backup and SMS backup activities in one
 * FrameLayout through the LocalActivityManager. Each tab's click swaps the two tab backgrounds,
 * empties the container and adds the decor view of the activity started under that tab's tag.
 * onCreate ends by clicking the contact tab, so that tab is selected first. The back key leads to
 * returnHome.
 */
package com.pelnevio.zone.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnevio.zone.R;
import com.pelnevio.zone.ZoneMain2;
import com.pelnevio.zone.activity.BaseGroupActivity;

/**
 * 手机备份主界面
 *
 */
public class MobileBackActivity extends BaseGroupActivity {

	private TextView txlBtn;
	private TextView smsBtn;
	private FrameLayout container = null;
	private final String TAG1 = "TXLBACKUP";
	private final String TAG2 = "SMSBACKUP";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.backup_main_layout);
        // baseContext is taken from ZoneMain2's static context rather than from this activity.
        baseContext = ZoneMain2.context;
        groupContext = this;
		container = (FrameLayout)findViewById(R.id.backupMainBody);
		txlBtn = (TextView)findViewById(R.id.backup_btn_txl);
		txlBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				txlBtn.setBackgroundResource(R.drawable.tab_2);
				smsBtn.setBackgroundResource(R.drawable.tab_4);
				container.removeAllViews();
				container.addView(getLocalActivityManager().startActivity(TAG1, 
						new Intent(MobileBackActivity.this, ContactBackupActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
			}
		});
		smsBtn = (TextView)findViewById(R.id.backup_btn_sms);
		smsBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				txlBtn.setBackgroundResource(R.drawable.tab_4);
				smsBtn.setBackgroundResource(R.drawable.tab_2);
				container.removeAllViews();
				// Only the SMS tab resets the container's scroll to the top before adding its
				// view.
				container.scrollTo(0, 0);
				container.addView(getLocalActivityManager().startActivity(TAG2, 
						new Intent(MobileBackActivity.this, SmsBackupActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
			}
		});
		setHead();//公用的顶部进行处理
		// Must run after both listeners are set, because the contact tab's handler also updates
		// smsBtn.
		txlBtn.performClick();
    }

    @Override
    public void onResume(){
    	super.onResume();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event, not the repeats sent while the key is held, goes to
        // returnHome and is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
       		returnHome();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
