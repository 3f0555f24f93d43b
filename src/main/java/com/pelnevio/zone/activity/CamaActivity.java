/*
 * Runs a full-screen camera screen that hands a photo back to its caller. Surface callbacks open
 * the camera, size and start the preview, and stop it again. The take button captures a JPEG, and
 * the picture callback puts a downscaled bitmap on the launching intent, writes the raw bytes to
 * its output URI when one is given, and returns that intent as the OK result. Repeat restarts the
 * preview, OK finishes with whatever result was set, and cancel finishes as cancelled.
 */
package com.pelnevio.zone.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnevio.zone.R;

import java.io.IOException;
import java.io.OutputStream;

public class CamaActivity extends Activity implements SurfaceHolder.Callback{
	
	private SurfaceView mSurfaceView=null;
	private SurfaceHolder mHolder=null;
	private Camera mCamera=null;
	/**
	 * Cancel and OK clear this after releasing the camera, so surfaceDestroyed does not stop and
	 * release it a second time.
	 */
	private boolean mPreviewRunning=true;
	private Button btnTake=null;
	private Button btnOk=null;
	private ImageView ivFocus=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// Has to come before setContentView, since window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.cama_layout);
		// The focus overlay is only created here; surfaceChanged attaches it to the content.
		ivFocus=new ImageView(this);
		mSurfaceView=(SurfaceView)findViewById(R.id.cama_view);
		mHolder=mSurfaceView.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		btnTake=(Button)findViewById(R.id.cama_cancel);
		btnTake.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				mPreviewRunning=false;
				if (mCamera!=null){
					mCamera.stopPreview();
					mCamera.release();
				}
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		// btnTake is reassigned for each button and ends on the take button, so this listener's
		// btnTake shows the take button again while OK is hidden.
		btnTake=(Button)findViewById(R.id.cama_repeat);
		btnTake.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ivFocus.setVisibility(View.VISIBLE);
				mCamera.startPreview();
				btnTake.setVisibility(View.VISIBLE);
				btnOk.setVisibility(View.GONE);
			}
			
		});
		btnTake=(Button)findViewById(R.id.cama_take);
		btnTake.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				takePicture();
				btnTake.setVisibility(View.GONE);
				btnOk.setVisibility(View.VISIBLE);
			}
			
		});
		btnOk=(Button)findViewById(R.id.cama_ok);
		btnOk.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				mPreviewRunning=false;
				if (mCamera!=null){
					mCamera.stopPreview();
					mCamera.release();
				}
				finish();
			}
		});
		
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
				// Stops a running preview before its parameters are changed; surfaceCreated has
				// already set the flag.
				if (mPreviewRunning){
					mCamera.stopPreview();
				}
				ivFocus.setImageResource(R.drawable.camera_focus);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
   					  LinearLayout.LayoutParams.FILL_PARENT);
				ivFocus.setScaleType(ImageView.ScaleType.CENTER);
				// surfaceChanged can run more than once, and the parent check keeps the overlay
				// from being added twice.
				if (ivFocus.getParent()==null){
					addContentView(ivFocus, layoutParams);
				}
				Camera.Parameters parameters=mCamera.getParameters();
				//预览图片大小不能随便设置
				if (getWindowManager().getDefaultDisplay().getOrientation()==Surface.ROTATION_0){
					parameters.setPreviewSize(height, width); 
				}else{
					parameters.setPreviewSize(width, height); 
				}
				
				// A rejected size is only logged, and the preview starts with the camera's
				// previous parameters.
				try{
					mCamera.setParameters(parameters);
				}catch(RuntimeException e){
					e.printStackTrace();
				}
				try{
					mCamera.setPreviewDisplay(mHolder);
	   			}catch(IOException e)
	   			{
	   				e.printStackTrace();
	   			}
	   			mCamera.startPreview();
	   			mPreviewRunning=true;
				
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mCamera=Camera.open();
		try{
			mCamera.setPreviewDisplay(mHolder);
			mPreviewRunning=true;
		}catch (IOException e){
			e.printStackTrace();
			mCamera.release();
			mCamera=null;
			mPreviewRunning=false;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera!=null && mPreviewRunning){
			mCamera.stopPreview();
			mCamera.release();
		}
		mPreviewRunning=false;
	}
	private Camera.PictureCallback mPictureCallback=new Camera.PictureCallback(){
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
	        // "data" is a small picture, as a camera's own is: a full one is too big for an intent
	        BitmapFactory.Options opts = new BitmapFactory.Options();
	        // This first pass reads only outWidth and outHeight, decoding no pixels.
	        opts.inJustDecodeBounds = true;
	        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	        // Brings the longer side toward 320 pixels: a 2048x1536 capture gives 2048/320 = 6,
	        // while a side under 320 gives 0, raised to 1 for no scaling.
	        opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 320);
	        opts.inJustDecodeBounds = false;
	        // The extra goes on the activity's own launching intent, which is then returned, so
	        // the caller gets its own extras back plus "data".
	        getIntent().putExtra("data", BitmapFactory.decodeByteArray(data, 0, data.length, opts));
	        Uri out = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	        // Without EXTRA_OUTPUT only the small bitmap is returned; with it, the full JPEG bytes
	        // are written as they are.
	        if (out != null) {
	        	try {
	        		OutputStream fos = getContentResolver().openOutputStream(out);
	        		fos.write(data);
	        		fos.close();
	        	} catch (IOException e) {
	        		e.printStackTrace();
	        	}
	        }
	        setResult(RESULT_OK, getIntent());
	        ivFocus.setVisibility(View.GONE);
	        // The camera stays open with the preview stopped, so repeat can restart it or OK can
	        // release it.
	        mCamera.stopPreview(); 
			
		}
	};
	public void takePicture() {
		if (mCamera!=null) {
			// No shutter or raw callbacks are passed; only the JPEG reaches mPictureCallback.
			mCamera.takePicture(null, null, mPictureCallback);
		}
	}
		/**
		 * Only drops references; the camera is released by cancel, OK or surfaceDestroyed.
		 */
		@Override
		public void onDestroy(){
		super.onDestroy();
		mSurfaceView=null;
		mHolder=null;
		mCamera=null;
		btnTake=null;
	}
	
}
