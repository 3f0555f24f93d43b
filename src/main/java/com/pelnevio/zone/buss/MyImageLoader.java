/*
 * Loads bitmaps for image URLs, trying three sources in turn: an in-memory cache keyed by the full
 * URL, a file under a shareFiles folder, and finally an HTTP download. A download is decoded at a
 * coarser sample size as the reported content length grows, then saved as PNG so later calls find
 * it on disk. The file name comes from the last URL segment with any query and extension removed.
 */
package com.pelnevio.zone.buss;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.pelnevio.zone.util.ConstCls;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.WeakHashMap;

public class MyImageLoader {

	private static MyImageLoader instance;
	private static final int CACHE_CAPACITY = 32;
	/**
	 * Weak keys let the garbage collector drop entries once a URL string is no longer referenced
	 * elsewhere. The 32 is only the initial capacity, not a size limit.
	 */
	private static final WeakHashMap<String, Bitmap> bitmapCache = new WeakHashMap<String, Bitmap>(
			CACHE_CAPACITY);

	private MyImageLoader() {
	}

	/**
	 * Lazily creates one shared instance.
	 */
	public static MyImageLoader getInstance() {
		if (instance == null) {
			instance = new MyImageLoader();
		}
		return instance;
	}
	public static void putKeyValue(String key,Bitmap bt){
		bitmapCache.put(key, bt);
	}

	public Bitmap loadBitmap(String url, Context cc) throws IOException {
		Bitmap bitMap = bitmapCache.get(url);

		if (bitMap == null) {
			// Uses external storage instead of the app's files directory when ConstCls.OKSDCARD is
			// set.
			String path = cc.getFilesDir().getPath() + "/jwyzone/shareFiles/";
			if(ConstCls.OKSDCARD){
				path=Environment.getExternalStorageDirectory().getAbsolutePath() + "/jwyzone/shareFiles/";
			}
			bitMap = loadBitmapFromSys(url, path);
		}
		return bitMap;
	}

	private Bitmap loadBitmapFromSys(String filePath, String path) {

		if (filePath == null) {
			return null;
		}

		int pos = filePath.indexOf("?");
		String fname = filePath.substring(filePath.lastIndexOf("/") + 1);
		if (pos > 0) {
			fname = filePath.substring(filePath.lastIndexOf("/") + 1, pos);
		}
		if (fname == null || "".equals(fname.trim())) {
			return null;
		}

		// The name is made random, so the disk lookup misses and the image is downloaded again.
		if (fname.endsWith("staticmap")) {
			fname = "mapapi" + Math.random() + ".jpg";
		}

		pos = fname.lastIndexOf(".");
		if (pos > -1) {
			fname = fname.substring(0, pos);
		}
		File file = new File(path + fname);
		Bitmap bitmap = null;
		// Download and disk results both go into the cache; a null from a failed download is
		// cached under the URL as well.
		if (file == null || !file.exists()) {

			bitmap = saveImageToSys(filePath, path);
			bitmapCache.put(filePath, bitmap);
			return bitmap;
		} else {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			// Files over 400K are decoded at half width and half height.
			if (file.length() > 409600) {// 400K
				opts.inSampleSize = 2;
			}

			bitmap = BitmapFactory.decodeFile(path + fname, opts);
			if (bitmap != null) {
				bitmapCache.put(filePath, bitmap);
			} else {
				// An undecodable file is removed so the next call downloads it again.
				file.delete();
			}
			return bitmap;
		}

	}

	private Bitmap saveImageToSys(String filePath, String path) {
		Bitmap bitmap = null;
		int pos = filePath.indexOf("?");
		String fname = filePath.substring(filePath.lastIndexOf("/") + 1);
		if (pos > 0) {
			fname = filePath.substring(filePath.lastIndexOf("/") + 1, pos);
		}

		if (fname == null || "".equals(fname.trim())) {
			return null;
		}

		pos = fname.lastIndexOf(".");
		if (pos > -1) {
			fname = fname.substring(0, pos);
		}

		InputStream is = null;
		URL imgUrl = null;
		int len = pos;
		try {
			imgUrl = new URL(filePath);
			HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(20 * 1000);
			is = conn.getInputStream();
			// A length the server does not report comes back as -1, which passes the check below
			// and is decoded at full size.
			len = conn.getContentLength();

		} catch (MalformedURLException e) {
			Log.w(this.getClass().getName(), "url exception.");
		} catch (IOException e) {
			Log.w(this.getClass().getName(),
					"while connect network, io exception.");
		}
		if (is == null || len == 0) {
			return null;
		}
		File file = null;
		OutputStream os = null;
		try {
			createPath(path);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inSampleSize = 1;
			// larger downloads are decoded at a coarser sample size
			if (len < 2 * 100 * 1024 + 1) {//200K
				// For example, a length of 300000 misses this branch and falls into the next, so
				// it is decoded at sample size 2.
				bitmap = BitmapFactory.decodeStream(is, null, opts);
			} else if (len < 6 * 100 * 1024 + 1) {//600K
				opts.inSampleSize = 2;
				bitmap = BitmapFactory.decodeStream(is, null, opts);
			} else if (len < 1258291) {//1.2M
				opts.inSampleSize = 3;
				bitmap = BitmapFactory.decodeStream(is, null, opts);
			} else if (len < 2 * 1024 * 1024 + 1) {//2M
				opts.inSampleSize = 5;
				bitmap = BitmapFactory.decodeStream(is, null, opts);
			} else if (len < 5 * 1024 * 1024 + 1) {//5M
				opts.inSampleSize = 8;
				bitmap = BitmapFactory.decodeStream(is, null, opts);
			}

			file = new File(path, fname);
			if (!file.exists()) {
				file.createNewFile();
			}

			os = new BufferedOutputStream(new FileOutputStream(file), 2048);
			// Above 5M no branch decodes, so bitmap stays null here; the resulting exception is
			// caught below and the empty file is deleted.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.flush();

		} catch (Exception e) {
			Log.w(this.getClass().getName(), "while write file, io exception.");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Removing a zero-length file keeps loadBitmapFromSys from finding an empty file on a
			// later call.
			if (file != null) {
				if (file.length() <= 0) {
					file.delete();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Creates each directory segment of the path in turn, skipping empty segments from leading or
	 * doubled slashes.
	 */
	private void createPath(String path) {
		String ste [] = path.split("/");
		File f=null;
		for(int i=0;ste!=null&&i<ste.length;i++){
			if(ste[i]!=null&&!"".equals(ste[i])){
				if(f==null){
					f=new File(ste[i]);
				}else{
					f=new File(f,ste[i]);
				}
				if(!f.exists()){
					f.mkdir();
				}
			}
		}
	}

}
