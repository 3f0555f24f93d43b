/*
 * Screen for composing and publishing a short post of up to 140 characters, with an optional photo
 * from the camera or the gallery, a privacy level and the current location. Choosing a photo goes
 * through starForSelf and onActivityResult, which fill the shared fields bitmap (the preview) and
 * mContent (the bytes to upload). The send button checks login and content, then starts a worker
 * thread that runs postString or postPicture. Each reports an outcome code through sendMsg. The
 * handler built in createHandle switches on those same codes (11, -11, 22, -1, 0) to close the
 * progress dialog, show a toast and, on the finishing codes, close the screen. A public post
 * (privacy 0) is also put at the head of the NewThingObservable list.
 */
package com.pelnevio.zone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelnevio.location.MultiFetchLocation;
import com.pelnevio.location.MyLocationManager;
import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.data.NewThingObservable;
import com.pelnevio.zone.datamodel.NewThingBean;
import com.pelnevio.zone.network.HttpFileUpload;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 发布新鲜事
 */
public class PublishMessage extends BaseActivity
{
	
	/** 标识 */  
	private String flag;
	/** 相册标识 */  
	private final String SELECT_LOCAL = "Local";
	/** 拍照标识 */  
	private final String TAKEN_PIC = "Take";
	/** 相册 */  
	private final int REQ_FETCH_LOCAL = 1032;
	/** 拍照 */  
	private final int REQ_TAKE_PIC = 1033;
	
	/** 内容 */  
	private byte[] mContent;
	
	/** 相册按钮 */  
	private ImageView btnLocal;
	/** 拍照按钮 */  
	private ImageView btnCamera;
	/** 删除按钮 */
	private ImageView btnDelete;
	/** 图片View */  
	private ImageView imgView;
	/** 内容输入View */  
	private EditText edtTitle;
	
	/**
	 * Work as a radio group: checking one unchecks the other two and sets ipr. Tapping an already
	 * checked button to uncheck it leaves ipr unchanged.
	 */
	private ToggleButton btnPublic,btnPrivate,btnProtected;
	/** 发表按钮 */  
	private Button btnSend;
	
	/** 长度TextView */  
	private TextView lenView;
	
	/**
	 * Privacy level sent as the "privacy" parameter: 0 public, 1 protected, 2 private. Only 0
	 * makes notifyChange run after a successful post.
	 */
	private int ipr = 0; 
	private MultiFetchLocation myLoc = null;
	
	/**
	 * Back image in the custom title bar; tapping it just finishes the activity.
	 */
	private ImageView returnImg = null;
	
	/** 登录提示对话框 */
	private final int ISLOGIN_DIALOG = 1201;
	
	//拍照时照片路径
	private String strImgPath = "";
	/**
	 * Compressed preview of the chosen photo. postPicture also uploads it instead of mContent when
	 * mContent is over 200 KB. Every replacement recycles the old instance first.
	 */
	private Bitmap bitmap = null;
	/** content watcher */
	private TextWatcher txtWatcher = new TextWatcher()
	{
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{

			String ct = edtTitle.getText().toString();
			int len = ct.length();
			// Remaining characters out of 140. For example, 100 typed characters give 40. A
			// negative count cuts the text back to its first 140 characters and shows 0.
			len = 140 - len;
			if (len < 0)
			{
				edtTitle.setText(ct.substring(0, 140));
				len = 0;
			}
			lenView.setText(len + getString(R.string.word));

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		public void afterTextChanged(Editable s)
		{
		}

	};
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Custom title features must be requested before setContentView, and the title layout can
		// only be set after it, hence this order.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		baseContext = PublishMessage.this;
		setContentView(R.layout.release);
		filesDir = this.getFilesDir();
		// Location source read at post time by postString and postPicture, and stopped in
		// onDestroy.
		myLoc = new MultiFetchLocation(this.baseContext);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);

		lenView = (TextView) this.findViewById(R.id.contenttxt);

		returnImg = (ImageView) findViewById(R.id.img_return);
		returnImg.setVisibility(View.VISIBLE);
		returnImg.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				PublishMessage.this.finish();				
			}
			
		});
		
		// Builds the handler before any button can start an upload that reports back through it.
		this.createHandle();
		
		
		imgView = (ImageView) this.findViewById(R.id.img_photo);
		btnCamera = (ImageView) this.findViewById(R.id.btn_camera);
		btnDelete = (ImageView) this.findViewById(R.id.btn_delete);
		edtTitle = (EditText) this.findViewById(R.id.edit_content);
		edtTitle.addTextChangedListener(txtWatcher);
		// Caps the input at 140 characters, the same limit the watcher counts against.
		edtTitle.setFilters(new InputFilter[]
		{ new LengthFilter(140) });
		
		btnLocal = (ImageView) this.findViewById(R.id.btn_local);
		
		btnLocal.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {				
				hideSoft();
				// flag tells starForSelf which picker to launch.
				flag = SELECT_LOCAL;
				starForSelf();
			}
			
		});
		btnCamera.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {				
				hideSoft();
				flag = TAKEN_PIC;
				starForSelf();
			}
			
		});
		
		btnDelete.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				hideSoft();
				// Clears the picked photo entirely, so a later send needs non-blank text and goes
				// down the text-only path.
				flag = "";
				if (bitmap != null){
					bitmap.recycle();
					bitmap = null;
				}
				mContent = null;
				imgView.setImageBitmap(null);
				btnDelete.setVisibility(View.INVISIBLE);
			}			
		});
		
		imgView.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				hideSoft();
			}
			
		});
		
		btnPublic = (ToggleButton) findViewById(R.id.btn_public);
		btnProtected = (ToggleButton) findViewById(R.id.btn_protected);
		btnPrivate = (ToggleButton) findViewById(R.id.btn_private);
		btnPrivate.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				hideSoft();
				if(btnPrivate.isChecked()){
					ipr = 2;
					btnProtected.setChecked(false);
					btnPublic.setChecked(false);
				}
				
			}
			
		});
		btnPublic.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {			
				hideSoft();
				if(btnPublic.isChecked()){
					ipr = 0;
					btnProtected.setChecked(false);
					btnPrivate.setChecked(false);
				}
				
			}
			
		});
		btnProtected.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {				
				hideSoft();
				if(btnProtected.isChecked()){
					ipr = 1;
					btnPublic.setChecked(false);
					btnPrivate.setChecked(false);
				}
				
			}
			
		});
		// Simulates a tap so the public toggle flips to checked when it starts unchecked. ipr
		// starts at 0 either way.
		btnPublic.performClick();
		
		btnSend = (Button) this.findViewById(R.id.btn_send);
		btnSend.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {				
				hideSoft();
				// Order of checks: login first, then content. No photo plus text that is blank
				// after trimming is rejected before any thread starts.
				if(!isLog(filesDir))
					showDialog(ISLOGIN_DIALOG);
				else if(mContent == null&&"".equals(edtTitle.getText().toString().trim())){
					Toast.makeText(baseContext, getString(R.string.contentIsnull), 200).show();
				}else{
					
					// Cancelable progress dialog. When it stops, it interrupts the worker thread
					// if one exists.
					progressDialog = new ProgressDialog(baseContext){

						public void onStop() {
							if(dealThread != null)
								dealThread.interrupt();
						}};
					progressDialog.setIndeterminate(false);
					progressDialog.setMessage(getString(R.string.isReleased));
					progressDialog.setCancelable(true);
					progressDialog.show();
					runnable = new Runnable(){

						public void run() {
							// A picked photo always wins: text is then sent as its description.
							// Without a photo the untrimmed text is posted alone.
							if(mContent == null){
								if(!"".equals(edtTitle.getText().toString())){
									postString();
								}else{
									Toast.makeText(baseContext, getString(R.string.contentIsnull), 200).show();
								}
							}
							else
								postPicture();							
						}
						
					};
					dealThread = new Thread(runnable);
					dealThread.start();
				}
			}
			
		});
	}	

	/** 不带图片的内容发布 */  
	private void postString() {
		
		// Text-only post. Missing location becomes empty longitude and latitude strings. The reply
		// is expected to be the new post's numeric id.
		NewNetHttpPost netPost = new NewNetHttpPost();
		netPost.setUrl(baseContext.getString(R.string.micBlogPubUrl));
		String comm = edtTitle.getText().toString();
		netPost.addNameValuePair(ConstCls.USERCODE, LoginBusiness.getUserCode());
		netPost.addNameValuePair("body", comm);
		netPost.addNameValuePair("privacy", ipr+"");
		Location lsd = myLoc.getLocation();		
		netPost.addNameValuePair("longitude",lsd==null?"":lsd.getLongitude()+"");
		netPost.addNameValuePair("latitude",lsd==null?"":lsd.getLatitude()+"");
		String fAdd = MyLocationManager.geocodeAddr(lsd, true);
		netPost.addNameValuePair("postAddress", fAdd);
		
		NewThingBean bean = new NewThingBean();
		bean.setType("2");
		bean.setNickname(LoginBusiness.getNickname());
		bean.setUserCode(LoginBusiness.getUserCode());
		bean.setHeadImgUrl(LoginBusiness.getUser()==null?"":LoginBusiness.getUser().getHeadImgUrl());
		
		bean.setContent(comm);		
		bean.setwAddress(fAdd);
		bean.setTime(getString(R.string.reletime));
		bean.setFrom(getString(R.string.fromAndroid));
		bean.setMsgNum("0");
		
		int mainID = -1;
		String response = netPost.doRequest(filesDir, "/jwyzone/dataFiles/", "temp.data", false);
		try {
			// A reply that is not an integer leaves mainID at -1. For example, "523" gives mainID
			// 523 and reports 11, while an error text or a value of 0 or less reports -11.
			mainID = Integer.parseInt(response);
		} catch (Exception e) {
		}
		if(mainID>0){
			bean.setMainId(mainID+"");
			
			if(ipr==0)
				notifyChange(bean);
			
			sendMsg(11);
		}else
			sendMsg(-11);
	}
	
	/** 新发布内容通知主界面 */  
	private void notifyChange(NewThingBean bean) {
		
		// Inserts the new post at index 0 so it shows first. If the observable has no list yet,
		// nothing is added.
		NewThingObservable osv = NewThingObservable.getInstance();
		osv.isObject = true;
		if(osv!=null&&osv.getDataList()!=null)
		{
			ArrayList<Object> bea = osv.getDataList();
			bea.add(0,bean);
			osv.setDataList(bea);
			osv.setChanged();			
		}		
	}

	/** 带图片的内容发送 */  
	private void postPicture(){
		// Photo post sent as a file upload named mobilePhotoBox.jpg, with the text under
		// "describe" and the same privacy and location fields as postString.
		HttpFileUpload netPost = new HttpFileUpload(baseContext.getString(R.string.photoUploadUrl));
		netPost.addParam(ConstCls.USERCODE, LoginBusiness.getUserCode());
		netPost.addParam("describe", edtTitle.getText().toString());
		netPost.addParam("privacy", ipr+"");
		Location lsd = myLoc.getLocation();
		netPost.addParam("longitude",lsd==null?"":lsd.getLongitude()+"");
		netPost.addParam("latitude",lsd==null?"":lsd.getLatitude()+"");
		String pAddr = MyLocationManager.geocodeAddr(lsd, true);
		netPost.addParam("postAddress",pAddr);		
		netPost.setFileName("mobilePhotoBox.jpg");
		String response ;
		try {
			// 200 * 1024 = 204800 bytes. For example, a 300000-byte mContent uploads the bitmap
			// with that length, while a 150000-byte one uploads the raw bytes.
			if(mContent != null && mContent.length > 200 * 1024 )
				response = netPost.uploadPicture(bitmap, mContent.length);
			else
			{
				response = netPost.uploadPicture(mContent);
			}
			// Strips this fixed marker from the reply before it is interpreted.
			if(response != null) 
				response = response.replace("----------7d4a6d158c9--", "");
			
			// Reply meanings: null or "-1" reports -1, "0" reports 0 (its message is shown and the
			// screen closes), and anything else must split on the separator into the post id and
			// the image URL.
			if(response != null && !"-1".equals(response))
			{
				if("0".equals(response))
				{ 
					sendMsg(0);
				}
				else{
					//上传成功的图片本地保存路径
					if(ConstCls.OKSDCARD  ){
						// strImgPath is reused here as the folder for the local copy. It must be
						// set before copyFile, which writes into it.
						strImgPath = Environment.getExternalStorageDirectory().toString()+"/jwyzone/shareFiles/";
					}else strImgPath = getFilesDir().getAbsolutePath()+"/jwyzone/shareFiles/";	
					
					ConstCls.createPath(strImgPath);
					String[] fs = response.split("--g85w-wls--");
					if(fs!= null && fs.length >=2 )
					{
						// The local copy must succeed before the post counts as done. A failed
						// copy reports -1 even though the upload itself went through.
						if(!copyFile(fs[1])){
							sendMsg(-1);
						}else
						{
							NewThingBean bean = new NewThingBean();
							bean.setType("1");
							bean.setNickname(LoginBusiness.getNickname());
							bean.setUserCode(LoginBusiness.getUserCode());
							bean.setHeadImgUrl(LoginBusiness.getUser()==null?"":LoginBusiness.getUser().getHeadImgUrl());
							
							bean.setContent(edtTitle.getText().toString());		
							bean.setwAddress(pAddr);
							bean.setSmImgUrl(fs[1]);
							bean.setTime(getString(R.string.reletime));
							bean.setFrom(getString(R.string.fromAndroid));
							bean.setMsgNum("0");
							// fs[0] becomes the post id and fs[1] the small-image URL of the entry
							// shown in the list.
							bean.setMainId(fs[0]);				
							
							if(ipr==0)
								notifyChange(bean);
							
							sendMsg(22);
						}
					}
					else
					{
						sendMsg(-1);
					}
				}
			}
			else
			{
				sendMsg(-1);
			}
		} catch (IOException e) {
			sendMsg(-1);
		}
		
	}
	
	/** 复制到路径 */  
	private boolean copyFile(String fUrl) {
		try{
			// Writes the bytes in mContent to strImgPath under a name taken from the URL.
			if(fUrl == null || "".equals(fUrl)) return false;
			
			String fName = null;
			
			int mLastCharPos = 0;
			
			mLastCharPos = fUrl.lastIndexOf('/');
			fName = fUrl.substring(mLastCharPos + 1);
			
			if(fName!=null)
			{
				// Keeps the text between the last '/' and the last '.'. For example,
				// ".../p/12345.jpg" gives "12345". A name with no '.' throws here, and the catch
				// turns that into false.
				fName = fName.substring(0,fName.lastIndexOf('.'));
				File mFile = new File(strImgPath,fName);

				FileOutputStream mFileOutputStream = new FileOutputStream(mFile);
				mFileOutputStream.write(mContent);
				mFileOutputStream.flush();
				mFileOutputStream.close();
				return true;
			}			
		}catch(Exception e){
			return false;			
		}
		return false;
	}

	private void starForSelf() {
		// Launches the picker chosen by flag. The result comes back in onActivityResult under
		// REQ_TAKE_PIC or REQ_FETCH_LOCAL. Any other flag value closes the screen.
		if(TAKEN_PIC.equals(flag)){

			Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if(ConstCls.OKSDCARD ){
				strImgPath = Environment.getExternalStorageDirectory().toString()+"/jwyTemp/";
			}else{
				strImgPath = getFilesDir().getAbsolutePath()+"/jwyTemp/";	
			}

			// The file name follows the pattern yyyyMMddHHmmss plus ".jpg", so each shot gets its
			// own name down to the second.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); //文件名称的命名规则
			String fileName = dateFormat.format(new Date())+".jpg";
			File out = new File(strImgPath);
			if(!out.exists()) {
				out.mkdirs();
			}
			out = new File(strImgPath, fileName);
			// strImgPath now holds the full path the camera is asked to write to through
			// EXTRA_OUTPUT. onActivityResult reads the photo back from it.
			strImgPath = strImgPath + fileName;//该照片的绝对路径

			Uri uri = Uri.fromFile(out);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(imageCaptureIntent, REQ_TAKE_PIC);
			
		}else if(SELECT_LOCAL.equals(flag)){
			Intent getImage = new Intent();
			getImage.setAction(Intent.ACTION_GET_CONTENT);
			getImage.setType("image/*");
			// NO_HISTORY keeps the picker out of the back stack once it returns.
			getImage.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivityForResult(getImage,REQ_FETCH_LOCAL);
			
		}else{
			
				finish();
			
		}

	}

	/** 读取拍照或相册选择的图片，压缩后作为上传内容 */  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Upper bound in bytes for the compressed file read into mContent. Files that are larger,
		// empty or missing are skipped.
		final int max_size = 3485670;
		int itemp = 0;
		switch (requestCode) {
		case REQ_TAKE_PIC:
			if(resultCode == RESULT_OK){
				if(bitmap!= null){
					bitmap.recycle();
					bitmap = null;
				}
				mContent = null;
				File mFile = new File(strImgPath);
				try 
				{
					// After compressing, the full-size camera file is deleted, and the bytes to
					// upload are read from the infotmp file in jwyTemp on the SD card or in
					// filesDir.
					bitmap = ConstCls.compressImg(mFile, this.filesDir);
					mFile.delete();
					if(ConstCls.OKSDCARD){
						mFile = new File(ConstCls.SDFILE.getAbsolutePath() + "/jwyTemp/"+"infotmp");
					}else
					{
						mFile = new File(filesDir.getAbsolutePath() + "/jwyTemp/"+"infotmp");
					}
					itemp = (int)mFile.length();
					if(!mFile.exists() ||itemp <= 0 ||itemp> max_size){
						break;
					}
					// Sizes above max_size already left the switch, so the else branch only runs
					// when the size equals max_size exactly, and both branches read the whole
					// file.
					if(itemp < max_size)
					{
						FileInputStream mFileInputStream = new FileInputStream(mFile);
						mContent = ConstCls.getBytesFromInputStream(mFileInputStream,itemp);
					}
					else
					{
						
						FileInputStream mFileInputStream = new FileInputStream(mFile);
						mContent = ConstCls.getBytesFromInputStream(mFileInputStream,max_size);
					}
					mFile.delete();
				} catch (FileNotFoundException e) {
					
					e.printStackTrace();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
				
				// The preview and the delete button are shown even when reading the bytes failed
				// and mContent stayed null.
				imgView.setImageBitmap(bitmap);
				btnDelete.setVisibility(View.VISIBLE);
			}
			break;
		case REQ_FETCH_LOCAL:
			if (resultCode == RESULT_OK) {
				try {
					if(bitmap!= null){
						bitmap.recycle();
						bitmap = null;
					}
					mContent = null;					
					// Turns the gallery URI into a file path through the MediaStore DATA column. A
					// null cursor or a missing path leaves bitmap and mContent both null.
					Uri originalUri = data.getData(); //获得图片的uri 
					// 获得图片的路径
					Cursor cursor = getContentResolver().query(originalUri, null, null, null, null); 
					if(cursor == null){
						break;
					}
					String imgPath = null;
					int dataIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if(cursor.moveToFirst() && dataIdx >= 0){
						imgPath = cursor.getString(dataIdx);
					}
					cursor.close();
					if(imgPath == null){
						break;
					}
					File mFile = new File(imgPath);
					bitmap = ConstCls.compressImg(mFile, this.filesDir);
					
					if(ConstCls.OKSDCARD){
						mFile = new File(ConstCls.SDFILE.getAbsolutePath() + "/jwyTemp/"+"infotmp");
					}else
					{
						mFile = new File(filesDir.getAbsolutePath() + "/jwyTemp/"+"infotmp");
					}
					// Same size checks and read as in the camera case. Here the gallery original
					// is kept, and only the temporary infotmp file is deleted.
					itemp = (int)mFile.length();
					if(!mFile.exists() ||itemp <= 0 ||itemp> max_size){
						break;
					}
					if(itemp < max_size)
					{
						FileInputStream mFileInputStream = new FileInputStream(mFile);
						
						mContent = ConstCls.getBytesFromInputStream(mFileInputStream,itemp);
					}
					else
					{
						FileInputStream mFileInputStream = new FileInputStream(mFile);
						mContent = ConstCls.getBytesFromInputStream(mFileInputStream,max_size);
					}
					mFile.delete();
					imgView.setImageBitmap(bitmap);
					btnDelete.setVisibility(View.VISIBLE);
				} catch (IOException e) {				
				}
				

			}
			break;

		}

	}
	/** 登录提示对话框 */ 
	public Dialog onCreateDialog(int id) {
			
		// Only ISLOGIN_DIALOG is built. Other ids return null. "Yes" opens LoginActivity, and "No"
		// only closes the dialog.
		Dialog dialog = null;
		switch (id)
		{
			case ISLOGIN_DIALOG:
				dialog = (Dialog) new AlertDialog.Builder(baseContext)
				.setIcon(R.drawable.hintinfo)
				.setTitle(getString(R.string.loginTest)).setPositiveButton(
						getString(R.string.dialog_yes),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								Intent logIntent = new Intent(baseContext,
										LoginActivity.class);
								startActivity(logIntent);
							}
						}).setNegativeButton(getString(R.string.dialog_no),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
							}
						}).create();
				((AlertDialog)dialog).setMessage(getString(R.string.loginTip));
				break;
		}
		return dialog;
	}

	protected void createHandle() {
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// Skips a message when the thread running the handler has been interrupted.
				if(Thread.currentThread().isInterrupted())
				{
					return;
				}
				
				switch (msg.what)
				{
				// Failure codes -11 and -1 keep the screen open so the user can retry. Success
				// codes 11 and 22 and the empty-reply code 0 close it.
				case -11:
					if(progressDialog != null)
						progressDialog.dismiss();
					Toast.makeText(baseContext, getString(R.string.releFail), 200).show();
					break;
				case 11:
					if(progressDialog != null)
						progressDialog.dismiss();
					Toast.makeText(baseContext, getString(R.string.releSuccess),
							200).show();
					finish();
					break;
				case -1:
					if(progressDialog != null)
						progressDialog.dismiss();
					Toast.makeText(baseContext,  getString(R.string.uploadFailure), 200).show();					
					break;
				case 22:
					if(progressDialog != null)
						progressDialog.dismiss();
					Toast.makeText(baseContext, getString(R.string.uploadSucces),
							200).show();
					finish();
					break;
				case 0:
					if(progressDialog != null)
						progressDialog.dismiss();
					Toast.makeText(baseContext, getString(R.string.nothinginfo),
					200).show();
					finish();
					break;
				}
				
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Releases the image memory and stops location fetching, so nothing keeps running after
		// the screen is gone.
		mContent = null;
		imgView = null;
		btnLocal = null;
		if(bitmap!= null)
		{
			bitmap.recycle();
			bitmap = null;
		}
		mContent = null;
		btnSend = null;
		if(myLoc != null)
		{
			myLoc.stop();
		}
		super.onDestroy();
	}
}
