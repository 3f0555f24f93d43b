/*
 * Hosts three child activities inside one frame and switches among them from three image tabs.
 * Each tab's click handler clears the frame and starts its child through the local activity
 * manager under a fixed tag. It then inserts that child's window view and repaints all three tabs
 * so only the chosen one looks selected. The field tmpTag records which child is showing, so
 * clicking the active tab again does nothing. The first tab is selected during creation, and the
 * Back key calls returnHome instead of the default behaviour.
 */
package com.pelnevio.zone.latest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseGroupActivity;

public class LatestCenterActivity extends BaseGroupActivity {

    private ImageView newLbsBtn, newResourceBtn, newThingBtn;
    private FrameLayout container = null;
    /**
     * Each tag is both the id the child is registered under in the local activity manager and the
     * marker stored in tmpTag for the active tab.
     */
    private final String TAG1 = "new_thing", TAG2 = "lbs_thing", TAG3 = "new_resource";
    /**
     * Empty until the first click, so it matches no tag and the initial performClick always builds
     * the first child.
     */
    private String tmpTag = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.latest_layout);

        container = (FrameLayout) findViewById(R.id.latestBody);
        newThingBtn = (ImageView) findViewById(R.id.btn_new_thing);
        newResourceBtn = (ImageView) findViewById(R.id.btn_new_resource);
        newLbsBtn = (ImageView) findViewById(R.id.btn_lbs_info);

        newThingBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Skips all work when this tab is already showing, so the child is not restarted
                // and the tab images are not reset.
                if (!TAG1.equals(tmpTag)) {
                    // FrameLayout stacks its children, so the previous child's view must be
                    // removed before the new one is added or both would overlap.
                    container.removeAllViews();
                    container.addView(getLocalActivityManager()
                            .startActivity(
                                    TAG1,
                                    new Intent(LatestCenterActivity.this,
                                            NewThingActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                            .getDecorView());
                    // The clicked tab gets the tab_2 background and the other two get tab_4; the
                    // same pattern, with a matching icon swap, is repeated in every handler.
                    newThingBtn.setBackgroundResource(R.drawable.tab_2);
                    newLbsBtn.setBackgroundResource(R.drawable.tab_4);
                    newResourceBtn.setBackgroundResource(R.drawable.tab_4);

                    newThingBtn.setImageResource(R.drawable.new_things_c);
                    newLbsBtn.setImageResource(R.drawable.ico_lbs_animate);
                    newResourceBtn.setImageResource(R.drawable.new_resources);
                    // Set only after the view swap succeeds, so a failed start leaves the old tag
                    // and a later click retries.
                    tmpTag = TAG1;
                }
            }
        });

        newLbsBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (!TAG2.equals(tmpTag)) {
                    container.removeAllViews();
                    // Resets any scroll offset left by the previous child so the new one starts at
                    // the top-left; the first tab's handler does not do this.
                    container.scrollTo(0, 0);
                    container.addView(getLocalActivityManager()
                            .startActivity(
                                    TAG2,
                                    new Intent(LatestCenterActivity.this,
                                            ChangePlaceActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                            .getDecorView());
                    newThingBtn.setBackgroundResource(R.drawable.tab_4);
                    newLbsBtn.setBackgroundResource(R.drawable.tab_2);
                    newResourceBtn.setBackgroundResource(R.drawable.tab_4);

                    newThingBtn.setImageResource(R.drawable.new_things);
                    newLbsBtn.setImageResource(R.drawable.ico_lbs_animate_c);
                    newResourceBtn.setImageResource(R.drawable.new_resources);
                    tmpTag = TAG2;

                }

            }
        });
        newResourceBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!TAG3.equals(tmpTag)) {
                    container.removeAllViews();

                    container.scrollTo(0, 0);
                    container.addView(getLocalActivityManager()
                            .startActivity(
                                    TAG3,
                                    new Intent(LatestCenterActivity.this,
                                            NewestSoftActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                            .getDecorView());
                    newThingBtn.setBackgroundResource(R.drawable.tab_4);
                    newResourceBtn.setBackgroundResource(R.drawable.tab_2);
                    newLbsBtn.setBackgroundResource(R.drawable.tab_4);

                    newThingBtn.setImageResource(R.drawable.new_things);
                    newLbsBtn.setImageResource(R.drawable.ico_lbs_animate);
                    newResourceBtn
                            .setImageResource(R.drawable.new_resources_c);
                    tmpTag = TAG3;
                }
            }
        });
        // performClick runs the first tab's listener immediately, so that tab's child is shown by
        // the time onCreate returns.
        newThingBtn.performClick();
    }

    public void onResume() {
        super.onResume();

    }

    /**
     * Returning true lets the menu be displayed, with whatever items the superclass added.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero limits this to the initial press, so auto-repeats from a held
        // Back key go to the superclass instead of calling returnHome repeatedly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            returnHome();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shows a yes/no prompt; yes launches LoginActivity for a result with request code 11, and no
     * only lets the dialog close.
     */
    public void Dialog() {
        new AlertDialog.Builder(LatestCenterActivity.this)
                .setIcon(R.drawable.hintinfo).setTitle(R.string.loginTest)
                .setMessage(getString(R.string.loginTip))
                .setPositiveButton(R.string.dialog_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Intent logIntent = new Intent(
                                        LatestCenterActivity.this,
                                        LoginActivity.class);
                                startActivityForResult(logIntent, 11);
                            }
                        })
                .setNegativeButton(R.string.dialog_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The builder dismisses the dialog on any button click, so nothing
                                // else is needed here.
                                return;
                            }
                        }).show();
    }

}
