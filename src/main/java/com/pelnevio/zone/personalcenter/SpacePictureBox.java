/*
 * Hosts two tabs, a picture box and a photo grid, by running the chosen activity inside this one
 * with getLocalActivityManager() and placing its window's decor view in the photoboxBody frame.
 * The owner, nickname and head URL arrive as extras and are passed unchanged to whichever tab is
 * opened. tmpTag records the current tab so a repeated tap does nothing, and a simulated tap at
 * the end of onCreate opens the picture box first. A separate Dialog method shows the same login
 * prompt used elsewhere.
 */
package com.pelnevio.zone.personalcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.activity.BaseGroupActivity;

public class SpacePictureBox extends BaseGroupActivity {
    private FrameLayout container = null;
    private ImageView photoBoxBtn;
    private ImageView photoBtn;
    
    /**
     * TAG1 and TAG2 serve both as LocalActivityManager ids and as the values stored in tmpTag.
     */
    private final String TAG1 = "pic_box";
    private final String TAG2 = "photo";
    
    /**
     * Starts empty so the first tab selection always passes the inequality check.
     */
    private String tmpTag = "";
    
    private ImageView returnImg = null;
    private String owner = "";
    private String nickname;
	private String headUrl;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, or Android rejects the window feature.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);   
		setContentView(R.layout.space_photobox_layout);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout); 
		
		Intent dataIntent = getIntent();
        if(dataIntent!=null){
            Bundle ddBund = dataIntent.getExtras();
            if(ddBund != null){
                // Each value stays null when its extra is absent, and null is then forwarded to
                // the tabs.
                owner = ddBund.getString("owner");
                nickname = ddBund.getString("nickname");
                headUrl = ddBund.getString("headUrl");
            }
        }
        //获得返回按钮
        returnImg =  (ImageView) findViewById(R.id.img_return);
        returnImg.setVisibility(View.VISIBLE);
        returnImg.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	finish();
            }
        });
        
        container = (FrameLayout)this.findViewById(R.id.photoboxBody);
        photoBoxBtn = (ImageView)this.findViewById(R.id.btn_photo_box);
        photoBtn = (ImageView)this.findViewById(R.id.btn_pic_info);
        
    	photoBoxBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Reselecting the current tab skips reloading and leaves its button images
				// unchanged.
				if(!TAG1.equals(tmpTag)){
					// The frame holds only one tab's view at a time, so the old one is removed
					// before adding the new one.
					container.removeAllViews();
		            
		            Intent intent = new Intent(SpacePictureBox.this, PictureBoxActivity.class); 
		            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            intent.putExtra("owner", owner);
		            intent.putExtra("nickname", nickname);
		            intent.putExtra("headUrl", headUrl);
		            container.addView(getLocalActivityManager().startActivity(TAG1, intent).getDecorView());
	
					photoBoxBtn.setBackgroundResource(R.drawable.tab_2);
					photoBtn.setBackgroundResource(R.drawable.tab_4);
					photoBoxBtn.setImageResource(R.drawable.ico_i_pb_c);
					photoBtn.setImageResource(R.drawable.ico_i_photo);
					tmpTag = TAG1;
					
				}
			}
		});
    	photoBtn.setOnClickListener(new android.view.View.OnClickListener() { 
			public void onClick(View v) {
				if(!TAG2.equals(tmpTag)){
					container.removeAllViews();
					// Resets the frame's scroll so the grid is not shown at an offset left by the
					// previous tab.
					container.scrollTo(0, 0);
					
		            Intent intent = new Intent(SpacePictureBox.this, PhotoGridActivity.class); 
		            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		            // Extra marking the grid as embedded under this screen's title.
		            intent.putExtra("noTitle", "YES");
		            intent.putExtra("owner", owner);
		            intent.putExtra("nickname", nickname);
		            intent.putExtra("headUrl", headUrl);
		            container.addView(getLocalActivityManager().startActivity(TAG2, intent).getDecorView());

					photoBoxBtn.setBackgroundResource(R.drawable.tab_4);
					photoBtn.setBackgroundResource(R.drawable.tab_2);
					photoBoxBtn.setImageResource(R.drawable.ico_i_pb);
					photoBtn.setImageResource(R.drawable.ico_i_photo_c);
					tmpTag = TAG2;
					
				}
			}	
		});
    	// Selects the picture-box tab at start; because tmpTag is still empty, its click handler
    	// loads it.
    	photoBoxBtn.performClick();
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
	
	/**
	 * Shows the login prompt; Yes opens login with request code 11, and No only closes the dialog.
	 */
	public void Dialog(){   
		new AlertDialog.Builder(SpacePictureBox.this)
		.setIcon(R.drawable.hintinfo)
        .setTitle(R.string.loginTest)
		.setMessage(getString(R.string.loginTip))   
		.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {  
				Intent intent = new Intent(SpacePictureBox.this,LoginActivity.class);
				startActivityForResult(intent, 11);
            }   
		})   
		.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.show();
	}
}
