/*
 * Gathers app-wide constants and a few static helpers: response codes, storage paths, XML markers
 * and limits, plus a network check, folder creation, image downscaling and a stream reader.
 * Storage state is read once when the class loads. Other classes use these fields directly:
 * GZipAunZip and SaxReadXml rely on UTF8, OKSDCARD, SDFILE and XML_ROOT_END, and SmsXmlHandler
 * matches records by SMS_XML_RECORD. Several fields are public and not final, so any code can
 * change them at run time and every reader then sees the new value.
 */
package com.pelnevio.zone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ConstCls implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public static final String AREA_0 = "XZZQ01";
	public static final String AREA_1 = "XZZQ02";
	public static final String AREA_2 = "XZZQ03";
	public static final String AREA_3 = "XZZQ04";
    public static final String YES = "YES";
    public static final String BOUNDARY = "----------7d4a6d158c9";
    /**
     * Evaluated once at class load, so a card mounted or removed later leaves this unchanged;
     * compressImg and GZipAunZip.createDir pick their target folder from it.
     */
    public static final boolean OKSDCARD =   Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    public static final File SDFILE = Environment.getExternalStorageDirectory();
    public static final String GBK = "gbk";
    public static final String GBK2312 = "gbk2312";
    public static final String UTF8 = "utf-8";
    /**
     * Not final, unlike most fields here, so TOKEN, MPID, DPCN and REmail can be reassigned at run
     * time.
     */
    public static String TOKEN = "accessToken";
    public static String MPID = "mphoneID";
    public static String DPCN = "dataPro";
    public static String REmail = "407";
    public static final short MAX_RECORDS = 80;
    public static final short MAX_DATA = 40;
    public static final short VAR_ADD = 0;
    public static final char infor = 'I';//动态
    public static final char myInfor = 'A';//我的信鸽
    public static final char newthing = 'n';//有什么新鲜事
    public static final char spAnimate = 'a';//圈子
    public static final char aroundInfor = 'i';//附近
    public static final char micblog = 'm';//微访谈
    public static final char MICBLOG = 'M';//微访谈功能
    public static final char NEWTHING = 'N';//有什么新鲜事
    public static final String XML_ROOT_START = "<root>";
    /**
     * SaxReadXml cuts incoming text at the first occurrence of this tag, so a reply must close its
     * root with exactly this string.
     */
    public static final String XML_ROOT_END = "</root>";
    /**
     * Built from BOUNDARY, so changing BOUNDARY changes this too.
     */
    public static final String HEAD_END = BOUNDARY + "--";
	public static final String RES_TYPE1 = "1";//类别：文本
	public static final String RES_TYPE2 = "2";//类别：IMG
	public static final String RES_TYPE3 = "3";//类别：word.pdf.txt.docs.ppt
	public static final String RES_TYPE4 = "4";//类别：AUDIO
	public static final String RES_TYPE5 = "5";//类别：VIDEO
	
	
	public static final String SMS_XML_RECORD_START = "<sms_record>";
    public static final String SMS_XML_RECORD_END = "</sms_record>";
    /**
     * SmsXmlHandler compares element local names against this to start and finish each record.
     */
    public static final String SMS_XML_RECORD = "sms_record";
	
    public static final String nickColor = "#3399CC";
    public static final String BLACK = "#000000";
	/**
	 * These hold the same values as RES_TYPE1 to RES_TYPE5, so a type code compares equal under
	 * either set.
	 */
	public static final String RES_RECOMMENT_TYPE1 = "1";//类别：文本
	public static final String RES_RECOMMENT_TYPE2 = "2";//类别：IMG
	public static final String RES_RECOMMENT_TYPE3 = "3";//类别：word
	public static final String RES_RECOMMENT_TYPE4 = "4";//类别：AUDIO
	public static final String RES_RECOMMENT_TYPE5 = "5";//类别：VIDEO
	
	public static boolean B_TRUE_MOB = true;

    public static final String ACCOUNT_ERROR = "401";
    public static final String PASS_ERROR = "402";
    public static final String PARAM_ERROR = "400";
    public static final String ACCOUNT_REPEAT = "404";
    public static final String ACCOUNT_INVALID = "403";
    public static final String AUTH_FAIL = "406";
    public static final String OTHERS_ERROR = "405|";
    public static final String RESPONSE_OK = "200";
    public static final String NOTHINGINFO = "0";
    
    public static final String JWY_TEMP = "/jwyTemp/";
    public static final String JWY_ZONE_DATA = "/jwyzone/dataFiles/";
    public static final String JWY_ZONE_IMG = "/jwyzone/shareFiles/";
    //lbs/circle/latest
    public static final String JWY_ZONE_DATA_LATEST = "/jwyzone/dataFiles/latest";
    public static final String JWY_ZONE_DATA_LBS = "/jwyzone/dataFiles/lbs";
    public static final String JWY_ZONE_DATA_CIRCLE = "/jwyzone/dataFiles/circle";
    //同步录
    public static final String JWY_ZONE_DATA_SYNCHRONIZED = "/jwyzone/dataFiles/assistSyn";
    //个人中心
    public static final String JWY_ZONE_DATA_PERSONAL = "/jwyzone/dataFiles/personalCenter";
    //软件下载
    public static final String JWY_ZONE_DATA_APPDOWN = "/jwyzone/dataFiles/softdown";
    
    
    public static final String OBP1 = "INDEX";
    public static final String OBP2 = "DFType";
    
    public static final String COL_HOT = "1";//精彩推荐
    public static final String SEC_HOT = "2";//我的最爱
    public static final String TOP_HOT = "3";//置顶工作群
    public static String USERCODE = "userCode";
    public static String MAXID = "maxId";
    public static String MINID = "minId";
    
    public static final short PAGE_SIZE = 10;
    public static final short PAGE_START = 1;
    
    public static final short M_TIME = 200;
    public static final short DISPLAY_MAX = 30;
    public static final short DISPLAY_COMMS = 2;
    public static boolean B_EN_DE = true;//加解密
    public static short TAB_HEIGHT = 48;
    public static final int PUSH_TIMEOUT = 20*1000;
    
    /**
     * Both start at 0 and stay 0 until some code assigns them.
     */
    public static int SRCWIDTH = 0;
	public static int SRCHEIGHT = 0;
    
	public static final boolean NOZIP = false;
    public static final boolean UNZIP = true;
    
    /**
     * Returns true only when a connectivity manager exists, its active network reports connected,
     * and that network's state is CONNECTED. A missing manager or network gives false, and any
     * exception is logged and also gives false.
     */
    public static boolean isConnect(Context context){
		boolean neck = false;
		try{
    	ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()){
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    neck = true;
                }else{
                	neck = false;
                }
            }else{
            	neck = false;
            }
        }else{
        	neck = false;
        }
		}catch(Exception e){
			// neck is still false here, since the assignment to true is the last step of the try
			// and nothing after it can throw.
			Log.v("error",e.toString());
		}
        return neck;
    }
    
    /**
     * create directory by tree style, like(d1/d2).<br>
     * @param path the create path. 
     */
    public static void createPath(String path) {
    	// Example: "/a//b/" splits to "", "a", "", "b". The empty entries are skipped, giving /a
    	// and then /a/b, each made one level at a time, so mkdir never needs missing parents.
    	String[] dirs = path.split("/");
    	// an absolute path starts from the root directory
    	File dirFll = path.startsWith("/") ? new File("/") : null;
    	for (int i = 0; dirs != null && i < dirs.length; i++) {
    		if (dirs[i] != null && !"".equals(dirs[i])) {
				if (dirFll == null) {
					// For a relative path, the first part becomes a File relative to the process
					// working directory.
					dirFll = new File(dirs[i]);
				} else {
					dirFll = new File(dirFll, dirs[i]);
				}
				if (!dirFll.exists()) {
					dirFll.mkdir();
				}
    		}
		}
    }
    
    /**
	 * the destination *png* image should be compress.
	 * default the compress ratio is 100. 
	 */
	public static Bitmap compressImg(File mFile, File inerFile){
		// Decodes mFile with a sample size chosen from its byte length, writes the result as PNG
		// to infotmp under JWY_TEMP, and returns the decoded bitmap. JWY_TEMP sits on the SD card
		// when OKSDCARD is true and under inerFile otherwise. A null mFile returns null without
		// touching the disk.
		Bitmap bitmap1 = null;
		OutputStream os = null;
		if(mFile!=null){
			try {
				FileInputStream inputStrem = new FileInputStream(mFile);
					if(ConstCls.OKSDCARD)ConstCls.createPath("/sdcard/jwyTemp/");
					BitmapFactory.Options options = new  BitmapFactory.Options();  
					// inSampleSize 1 keeps full size and larger values decode fewer pixels per
					// side; RGB_565 stores 2 bytes per pixel and has no alpha.
					options.inSampleSize = 1;  
		    		options.inPreferredConfig = Bitmap.Config.RGB_565;
		    		//作一次缩放
		    		long jj = mFile.length();
		    		// Example: a 409600-byte file is not below 300*1024 (307200) but is below
		    		// 600*1024 (614400), so it decodes with inSampleSize 2. Larger files step to
		    		// 3, 5, 8 and finally 10 past the last bound.
		    		if(jj<300*1024){
		    			(bitmap1)= BitmapFactory.decodeStream(inputStrem, null, options);//缩放
		    		}else if(jj<600*1024){
		    			options.inSampleSize = 2;  
		    			(bitmap1)= BitmapFactory.decodeStream(inputStrem, null, options);//缩放
		    		}else if(jj<1258291L){
		    			options.inSampleSize = 3;  
		    			(bitmap1)= BitmapFactory.decodeStream(inputStrem, null, options);//缩放
		    		}else if(jj<2097153L){
		    			options.inSampleSize = 5;  
		    			(bitmap1)= BitmapFactory.decodeStream(inputStrem, null, options);//缩放
		    		}else if(jj<5242881L){
		    			options.inSampleSize = 8;  
		    			(bitmap1)= BitmapFactory.decodeStream(inputStrem, null, options);//缩放
		    		}else{
		    			options.inSampleSize = 10;  
		    			(bitmap1)= BitmapFactory.decodeStream(inputStrem, null, options);//缩放
		    		}
				if(ConstCls.OKSDCARD){
					// The target name is fixed, so each call overwrites the previous infotmp. If
					// the JWY_TEMP folder doesn't exist, the open throws and the catch below logs
					// it.
					os = new BufferedOutputStream(new FileOutputStream(ConstCls.SDFILE.getAbsolutePath() + ConstCls.JWY_TEMP+"infotmp"), 2048);
				}else{
					os = new BufferedOutputStream(new FileOutputStream(inerFile.getAbsolutePath() + ConstCls.JWY_TEMP+"infotmp"), 2048);
				}
				// PNG is lossless, so the 100 quality value doesn't change the output. If decoding
				// returned null, this call throws, the catch logs a warning and the method returns
				// that null.
				bitmap1.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.flush();
			} catch (Exception e) {
				Log.w("Compress Image:", "while write compress file, io exception.");
			}finally{
				if(os!=null){
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		
		}
			return bitmap1;
	}
	
	/**
	 * Reads the stream to its end in 4096-byte chunks into a buffer of bufsiz bytes and returns
	 * exactly the bytes read. Input longer than bufsiz makes put throw BufferOverflowException, so
	 * bufsiz must be at least the stream length. An empty stream returns a zero-length array.
	 */
	public static byte[] getBytesFromInputStream(InputStream is, int bufsiz) throws IOException {
        int total = 0;
        byte[] bytes = new byte[4096];
        ByteBuffer bb = ByteBuffer.allocate(bufsiz);
        while (true) {
            int read = is.read(bytes);
            if (read == -1) break;
   
            bb.put(bytes, 0, read);
            total += read;
        }
        
        bytes = null; // Get rid of our local reference to the buffer
        byte[] content = new byte[total];
        ((Buffer) bb).flip(); // Prepare for reading
        // This reads from the start because the flip just above set the position to 0 and the
        // limit to total.
        bb.get(content, 0, total);
        ((Buffer) bb).clear();
        return content;
    }
}
