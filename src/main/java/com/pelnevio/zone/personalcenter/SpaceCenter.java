/*
 * Shows the personal-space home screen: the user's head image, nickname and address above a
 * six-cell grid of feature shortcuts. init() fills beanList, which SpaceAdapter draws and
 * onItemClick maps by position to a target activity, with login required for all cells except the
 * last. The signed-in user lives in LoginBusiness and is saved to and restored from the
 * instance-state Bundle so it survives activity re-creation. onResume starts FetchHead, which
 * downloads the head image on a worker thread and hands it to the UI thread through handler
 * message 9 and the shared tmpBitmap field.
 */
package com.pelnevio.zone.personalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevio.zone.LoginActivity;
import com.pelnevio.zone.R;
import com.pelnevio.zone.backup.MobileBackActivity;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.buss.MyImageLoader;
import com.pelnevio.zone.datamodel.SerialPerson;
import com.pelnevio.zone.datamodel.SpaceBean;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 个人空间
 * @ClassName: SpaceCenter 
 * 
 */
public class SpaceCenter extends Activity {
	private GridView gvView = null;		//主界面显示
	/**
	 * Grid entries in display order; an entry's index is the position onItemClick switches on, so
	 * reordering init() changes which screen each cell opens.
	 */
	private ArrayList<SpaceBean> beanList = new ArrayList<SpaceBean>();
	private SpaceAdapter adapter = null;
	private String owner = "";
	private  Context baseContext;  
	private File filesDir = null;		//用于配置文件存放地址
	private FetchAmount fetchA = null;
	private ImageView img_head = null;	//头像
	private TextView txt_nickname = null;	//昵称
	private TextView txt_address = null;//地址
	/**
	 * Written by FetchHead on its worker thread and read on the UI thread when handler message 9
	 * arrives.
	 */
	private Bitmap tmpBitmap = null;	//头像存储	
	protected MyImageLoader loader;
	
	/**
	 * Id given to showDialog, which Android routes into onCreateDialog to build the login prompt.
	 */
	private final int ISLOGIN_DIALOG = 1005;
	
	/**
	 * Bundle key for the serialized user in onSaveInstanceState and onCreate.
	 */
	private String TAG_OBJ = "personSerial";
	TextView txtHint = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_main);
		// Creates the handler before anything can start FetchHead, so sendMsg has a target on the
		// UI thread.
		createHandle();
		baseContext = this;
		filesDir = getFilesDir();
		
		gvView = (GridView)this.findViewById(R.id.list_space);
		// Fills beanList before the adapter is attached at 96, so the first getCount already
		// returns six.
		init();
		img_head = (ImageView)this.findViewById(R.id.img_head);
		txt_nickname = (TextView)this.findViewById(R.id.txt_nickname);
		txt_address = (TextView)this.findViewById(R.id.txt_address);
		txtHint = (TextView)this.findViewById(R.id.modify_hint);
		if(savedInstanceState != null){
			if(savedInstanceState.containsKey(TAG_OBJ)){
				SerialPerson psp = (SerialPerson)savedInstanceState.getSerializable(TAG_OBJ);
				// Restores the saved user only when LoginBusiness holds none, so a live session is
				// not replaced by the saved copy.
				if(psp != null && LoginBusiness.getUser() == null){
					LoginBusiness.setUser(psp.toPerson());
				}
			}
		}
		img_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Opens the profile only for a non-null user code other than "0"; otherwise the
            	// tap does nothing.
            	if(!"0".equals(LoginBusiness.getUserCode()) && LoginBusiness.getUserCode() != null){
            		/**个人资料**/
	        		Intent startIntent = new Intent(SpaceCenter.this,PersonalRes.class);
					startActivity(startIntent);
            	}
            }
        });
        adapter = new SpaceAdapter(this);
		gvView.setAdapter(adapter);
		gvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            	Intent startIntent = null;
				//心情日志
            	if(position ==0){
					
            		if(!isLog(filesDir)){
            			showDialog(ISLOGIN_DIALOG);
            			return;
            		}
            		startIntent = new Intent(SpaceCenter.this,SpaceAnimate.class);
            		
				}else if(1 == position){
					//照片盒
					if(!isLog(filesDir)){
						showDialog(ISLOGIN_DIALOG);
            			return;
            		}
					startIntent = new Intent(SpaceCenter.this,SpacePictureBox.class);
					
				}else if(2==position){
					//微博
					if(!isLog(filesDir)){
						showDialog(ISLOGIN_DIALOG);
            			return;
            		}
					startIntent = new Intent(SpaceCenter.this,MicroBloggingActivity.class);
					
				}else if(3==position){
					//LBS
					if(!isLog(filesDir)){
						showDialog(ISLOGIN_DIALOG);
            			return;
            		}
					startIntent = new Intent(SpaceCenter.this,BasePlaceActivity.class);
					
				}else if(4==position){
					//我的收藏
					if(!isLog(filesDir)){
						showDialog(ISLOGIN_DIALOG);
            			return;
            		}
					startIntent = new Intent(SpaceCenter.this,BaseMyCollectActivity.class);
				}else if(5==position){
					//手机助手
					startIntent = new Intent(SpaceCenter.this,MobileBackActivity.class);
				}
				// Stays null for a position outside 0 to 5, so nothing is launched.
				if(startIntent != null){
        			startIntent.putExtra("nickname", LoginBusiness.getNickname());
		            startIntent.putExtra("owner", LoginBusiness.getUserCode());
		            // Sends an empty head URL when no user is set, so the target never receives a
		            // null from this extra.
		            startIntent.putExtra("headUrl", LoginBusiness.getUser()==null?"":LoginBusiness.getUser().getHeadImgUrl());
		            startActivity(startIntent);
        		}
			}
		});
		
	}
	/**
	 * 判断用户是否登陆过
	 * @param fileDir
	 * @return
	 */
	protected boolean isLog(File fileDir){
		// The result comes only from LoginBusiness.isLogin(); fileDir is not read.
		return LoginBusiness.isLogin();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Nothing is saved when no user is set, and onCreate then finds no key to restore.
		if(LoginBusiness.getUser() != null){
			outState.putSerializable(TAG_OBJ,LoginBusiness.getUser().toSerialPerson());
		}
		super.onSaveInstanceState(outState);
	}
	@Override
    public Dialog onCreateDialog(int id) {
		AlertDialog dialog;
        switch (id) {
            case ISLOGIN_DIALOG:  //登录提示
            	dialog = new AlertDialog.Builder(baseContext)
                .setIcon(R.drawable.hintinfo)
                .setTitle(getString(R.string.loginTest))
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    	Intent logIntent = new Intent(baseContext,LoginActivity.class);
  						// Starts login with request code 11; the header is refreshed by onResume
  						// when this screen returns.
  						startActivityForResult(logIntent, 11);
                        
                    }
                }).setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
                dialog.setMessage(getString(R.string.loginTip));
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
	}
	/**
	 * 重绘
	 */
	@Override
	protected void onResume() {
		
		super.onResume();

		
		
		// The hint is hidden when logged out; this method never makes it visible again.
		if(!LoginBusiness.isLogin()){
			txtHint.setVisibility(View.GONE);
		}
		if(LoginBusiness.getUser() != null){
			txt_nickname.setText(LoginBusiness.getUser().getNickname());
			txt_address.setText(LoginBusiness.getUser().getwAddress());
			// cstk is cleared right after execute, so this check passes on every resume with a
			// user and each resume starts a new head download.
			if(cstk == null){
				cstk = new FetchHead();
				cstk.execute(new String[]{""});
				cstk = null;
			}
				
		}
	}
	
 
	/**
	 * 初始化功能列表
	 */
	private void init(){
		SpaceBean sb = new SpaceBean();
		sb.setNickname(getString(R.string.space_mood));
		sb.setDrawableId(R.drawable.ico_space_animate);
		beanList.add(sb);
		
		SpaceBean sb1 = new SpaceBean();
		sb1.setNickname(getString(R.string.photo_box));
		sb1.setDrawableId(R.drawable.ico_photobox);
		beanList.add(sb1);
		
		SpaceBean sb2 = new SpaceBean();
		sb2.setNickname(getString(R.string.micr_box));
		sb2.setDrawableId(R.drawable.ico_micblog);
		beanList.add(sb2);
		
		SpaceBean sb3 = new SpaceBean();
		sb3.setNickname(getString(R.string.lbs_location));
		sb3.setDrawableId(R.drawable.ico_s_lbs);
		beanList.add(sb3);
		
		SpaceBean sb4 = new SpaceBean();
		sb4.setNickname(getString(R.string.my_pocket));
		sb4.setDrawableId(R.drawable.ico_my_collect);
		beanList.add(sb4);
		
		SpaceBean sb5 = new SpaceBean();
		sb5.setNickname(getString(R.string.phone_assist));
		sb5.setDrawableId(R.drawable.synchronized_assist);
		beanList.add(sb5);
		
		
		
	}
	/**
     * 下载网络图像
     * @return
     */
	 protected Bitmap loadBitmap(String urlString) throws IOException {
    	// MyImageLoader is obtained through getInstance() and kept in the protected field before
    	// the download.
    	loader = MyImageLoader.getInstance();// create image loader
    	return loader.loadBitmap(urlString, this);
	 }
	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		cstk = null;
		holder = null;
		gvView = null;
		// With handler null, sendMsg drops any message a still-running FetchHead posts after
		// destruction.
		handler = null;
		beanList = null;
		adapter = null;
		filesDir = null;
		fetchA = null;
		img_head = null;
		txt_nickname = null;
		txt_address = null;
		tmpBitmap = null;
		txtHint = null;
		super.onDestroy();
	}
	/**
     * 监听回退键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The first Back press sends the user to the home screen instead of finishing this
        // activity; repeated key events from a held key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

            returnHome();

            return true;
        }

        return super.onKeyDown(keyCode, event);

    }




    private void returnHome() {

        Intent home = new Intent(Intent.ACTION_MAIN);

        home.addCategory(Intent.CATEGORY_HOME);

        startActivity(home);

    }
	/**
	 * 重写Adapter,GRID记载数据
	 * @ClassName: SpaceAdapter 
	 */
	class SpaceAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private Context ctx;
		
		public SpaceAdapter(Context context){
			ctx = context;
			mInflater = LayoutInflater.from(ctx);
		}
		@Override
		public int getCount() {
			return SpaceCenter.this.beanList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the SpaceBean; callers must index beanList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.space_main_item, null);
				// holder is an activity-level field that each getView call overwrites, so it is
				// only valid within the current call.
				holder = new ItemHolder();
				holder.headIcon = (ImageView) convertView.findViewById(R.id.img_space);
				holder.nickname = (TextView) convertView.findViewById(R.id.txt_nickname);
			
				convertView.setTag(holder);
			}else{
				holder = (ItemHolder)convertView.getTag();
			}
			holder.headIcon.setImageResource(beanList.get(position).getDrawableId());
			holder.nickname.setText(beanList.get(position).getNickname());
			return convertView;
		}
		
		
	}
	/**
	 * ViewHolder
	 * @ClassName: ItemHolder 
	 * 
	 */
	private ItemHolder holder = null;
	static class ItemHolder{
		ImageView headIcon;
		TextView nickname;
	}
	
	private FetchHead cstk = null;
	private class FetchHead extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Runs off the UI thread, so it posts message 9 rather than touching img_head; if
				// the load throws IOException or returns null, the head image is left unchanged.
				tmpBitmap = loadBitmap(LoginBusiness.getUser().getHeadUrl());
				if(tmpBitmap != null){
					sendMsg(9);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		@Override
		protected void onPostExecute(String result) {
			
		}

		@Override
		protected void onCancelled() {
			
		}
		
		
		
	}
	/**
	 * Posts the owner's code as both user code and target id, and writes the returned text into
	 * the first grid entry's message count.
	 */
	private class FetchAmount extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {
			NewNetHttpPost contactNet = new NewNetHttpPost();
			contactNet.addNameValuePair(ConstCls.USERCODE, owner);
			contactNet.addNameValuePair("targetId", owner);
			contactNet.setUrl("");
			String docu = contactNet.doRequest(filesDir, "/jwyzone/dataFiles/personalCenter", "tmp.data",false);
			return docu;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		@Override
		protected void onPostExecute(String result) {
			// These four result strings leave the count untouched; any other result is stored on
			// entry 0 and the grid is redrawn.
			if("-11".equals(result) || "-22".equals(result) || "-33".equals(result) || "-1".equals(result))
				return;
			try{
				beanList.get(0).setMsgNum(result);
			}catch(Exception e){
				// Falls back to "0" if storing the result throws, and still redraws.
				beanList.get(0).setMsgNum("0");
			}
			
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			
		}

		@Override
		protected void onCancelled() {
			
		}
		
	}
	/**
	 * 消息类型
	 */
	protected void createHandle(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Skips handling when the current thread has been interrupted.
				if(Thread.currentThread().isInterrupted())
					return;
				switch(msg.what){
					case 9:
						//设置图片
						if(img_head!=null){
							// The null check covers messages that arrive after onDestroy cleared
							// img_head.
							img_head.setImageBitmap(tmpBitmap);
						}
						break;
				
				}
				
			}
		};
		
	}
	private Handler handler = null;
	private void sendMsg(int flag){
		Message msg = new Message();
		msg.what = flag;
		// No message is sent once onDestroy has set handler to null.
		if(handler!=null)
			handler.sendMessage(msg);
	}
}
