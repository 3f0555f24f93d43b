/*
 * Shows a three-tab friends screen in which each tab hosts a child activity inside one
 * FrameLayout. Each button's listener clears the container, starts its activity through the local
 * activity manager under a string id, and embeds that activity's decor view. It then restyles all
 * three buttons so that only the chosen one has the tab_2 background and highlighted icon. The
 * friends tab is opened by a simulated click at the end of onCreate. The back key goes home
 * instead of closing the screen, and a separate dialog offers to open the login activity.
 */
package com.pelnevio.zone.friend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseGroupActivity;

public class BasefriendActivity extends BaseGroupActivity {

    /**
     * Holds the decor view of the child activity currently shown; it is emptied before each tab
     * swap so only one embedded window is visible.
     */
    private FrameLayout container = null;
    private ImageView requestBtn;
    private ImageView friendBtn;
    private ImageView aroundBtn;
    /**
     * Ids that key each tab's child activity in the local activity manager.
     */
    private final String TAG2 = "request";
    private final String TAG3 = "friend";
    private final String TAG5 = "around";
    /**
     * Records the last tab selected; it starts empty so the first click on any tab passes its
     * check.
     */
    private String tmpTag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_layout);
        container = (FrameLayout) findViewById(R.id.latestBody);
        requestBtn=(ImageView) findViewById(R.id.btn_request);
        friendBtn=(ImageView) findViewById(R.id.btn_friends);
        aroundBtn=(ImageView) findViewById(R.id.btn_around);
        requestBtn.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
            	if (!TAG2.equals(tmpTag)) {
            		// The old tab's view is removed first so the new window replaces it rather
            		// than stacking, and scrollTo clears any scroll offset left by the previous
            		// tab.
            		container.removeAllViews();
            		container.scrollTo(0, 0);
            		Intent intent = new Intent(BasefriendActivity.this, RequestActivity.class);
            		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // startActivity returns the child activity's Window; its decor view is the
                    // whole child UI, which is then attached to the container.
                    Window w = BasefriendActivity.this.getLocalActivityManager().startActivity(TAG2, intent);
                    View wd = w.getDecorView();
                    container.addView(wd);
                    
                    // tab_2 and the icons ending in _c mark the selected tab; the other two get
                    // tab_4 and their plain icons, so exactly one tab looks active.
                    requestBtn.setBackgroundResource(R.drawable.tab_2);
   		             friendBtn.setBackgroundResource(R.drawable.tab_4);
                    aroundBtn.setBackgroundResource(R.drawable.tab_4);
                    requestBtn.setImageResource(R.drawable.ico_add_request_c);
   		             friendBtn.setImageResource(R.drawable.ico_good_friend);
   		             aroundBtn.setImageResource(R.drawable.ioc_find_wfriend);
                    
                    tmpTag = TAG2 + "1";
                }
			}
        	
        });
       
        friendBtn.setOnClickListener(new View.OnClickListener() {
 			@Override
             public void onClick(View v) {
            	if (!TAG3.equals(tmpTag)) {
            		container.removeAllViews();
            		container.scrollTo(0, 0);
            		Intent intent = new Intent(BasefriendActivity.this, FriendActivity.class);
            		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Window w = BasefriendActivity.this.getLocalActivityManager().startActivity(TAG3, intent);
                    View wd = w.getDecorView();
                    container.addView(wd);
                    
                    // Same pattern as the request tab, with the friends button as the selected
                    // one.
                    requestBtn.setBackgroundResource(R.drawable.tab_4);
   		             friendBtn.setBackgroundResource(R.drawable.tab_2);
                    aroundBtn.setBackgroundResource(R.drawable.tab_4);
                    requestBtn.setImageResource(R.drawable.ico_add_request);
   		             friendBtn.setImageResource(R.drawable.ico_good_friend_c);
   		             aroundBtn.setImageResource(R.drawable.ioc_find_wfriend);
                    tmpTag = TAG3 + "1";
                }
 			}
         	
         });
        aroundBtn.setOnClickListener(new View.OnClickListener() {
 			@Override
             public void onClick(View v) {
            	if (!TAG5.equals(tmpTag)) {
            		Intent intent = new Intent(BasefriendActivity.this, SearchFriendActivity.class);
            		container.removeAllViews();
            		container.scrollTo(0, 0);
            		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Window w = BasefriendActivity.this.getLocalActivityManager().startActivity(TAG5, intent);
                    View wd = w.getDecorView();
                    container.addView(wd);
                    // Same pattern, with the around button as the selected one.
                    requestBtn.setBackgroundResource(R.drawable.tab_4);
   		             friendBtn.setBackgroundResource(R.drawable.tab_4);
                    aroundBtn.setBackgroundResource(R.drawable.tab_2);
                    requestBtn.setImageResource(R.drawable.ico_add_request);
   		             friendBtn.setImageResource(R.drawable.ico_good_friend);
   		             aroundBtn.setImageResource(R.drawable.ioc_find_gfriend);
                    tmpTag = TAG5 + "1";
                }
 			}
         	
         });
        // Runs the friends listener directly, so the friends tab is loaded and styled as soon as
        // the screen is created.
        friendBtn.performClick();
	}

	public void onResume() {
		super.onResume();

	}

	/**
	 * Returning true lets the options menu built by the superclass be shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key goes to the home screen instead of closing the tab group
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            returnHome();
            // Consumes the event so the default back handling does not also run; the repeat-count
            // check means a held key triggers this only once.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Asks whether to log in. The yes button starts LoginActivity with request code 11, so its
	 * result comes back through onActivityResult with that code. The no button does nothing beyond
	 * the dialog's own dismissal.
	 */
	public void Dialog() {
		new AlertDialog.Builder(BasefriendActivity.this).setIcon(R.drawable.hintinfo).setTitle(
	                R.string.loginTest).setMessage(getString(R.string.loginTip)).setPositiveButton(R.string.dialog_yes,
	                new DialogInterface.OnClickListener() {

		                public void onClick(DialogInterface dialog, int which) {
		                	Intent logIntent = new Intent(BasefriendActivity.this, LoginActivity.class);
		                	startActivityForResult(logIntent, 11);
		                }
	                }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

		                public void onClick(DialogInterface dialog, int which) {

		                }
	                }).show();
	}
	
}
