/*
 * Builds and sends form-encoded POST requests with the Apache HttpClient, using one mutable
 * instance per request: callers set the url and add pairs, then call doRequest, doDownLoad or
 * getImgStream. Each doRequest path and doDownLoad append the same device and login fields before
 * encoding all pairs as UTF-8. Once a response arrives, reset empties the url and drops the pair
 * list, so the instance must be filled again before the next call. doRequest maps the server's
 * text, read directly or from an unzipped body, to short status strings, doDownLoad writes the
 * body to a file and getImgStream returns the raw response.
 */
package com.pelnevio.zone.network;

import android.os.Build;
import android.util.Log;

import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.GZipAunZip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * post请求处理，负责url，键值对，回传串的组织
 * 
 */
public class NewNetHttpPost {
	/**
	 * Both timeouts are in milliseconds; readTimeout defaults to 10 seconds and reaches the
	 * connection only through setValid.
	 */
	private final int CONNECT_TIMEOUT = 6000;
	private int readTimeout = 10000;
	
	/**
	 * url
	 */
	private String url;

	/**
	 * 收集键值对
	 */
	private List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	
	/**
	 * 连接建立时的参数
	 */
	private BasicHttpParams httpParams = null;

	/**
	 * 设置读超时
	 * 
	 * @param readTimeout
	 *            second
	 */
	public void setReadTimeout(int readTimeout) {
		// Input is in seconds, e.g. 15 gives 15000 ms; zero or negative stores 0, which
		// HttpConnectionParams.setSoTimeout treats as no read timeout.
		if (readTimeout > 0)
			this.readTimeout = readTimeout * 1000;
		else
			this.readTimeout = 00;
	}
	
	/**
	 * 设置连接参数
	 */
	private void setValid() {
		// Params are rebuilt on each call, so a new readTimeout applies from the next public
		// doRequest; doDownLoad and getImgStream use whatever httpParams already holds.
		httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
	}

	/**
	 * 获取url
	 * 
	 * @return
	 */
	public String getUrl() {
		return this.url;
	}

	/**
	 * 设定url
	 * 
	 * @param url
	 *            待设定的url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 得到键值对集合
	 * 
	 */
	public List<NameValuePair> getNp() {
		return this.nameValuePairs;
	}

	/**
	 * 添加键值对集合到nameValuePairs中
	 * 
	 * @param nameValuePair
	 */
	public void addNameValuePair(NameValuePair nameValuePair) {
		// The list is null after reset, so it is recreated here.
		if (nameValuePairs == null) {
			nameValuePairs = new ArrayList<NameValuePair>();
		}

		nameValuePairs.add(nameValuePair);
	}

	/**
	 * 添加字段到键值对集合nameValuePairs中
	 * 
	 * @param name
	 *            字段名
	 * @param value
	 *            字段值
	 * 
	 */
	public void addNameValuePair(String name, String value) {
		if (nameValuePairs == null) {
			nameValuePairs = new ArrayList<NameValuePair>();
		}

		// Pairs with a null or empty name or a null value are dropped without notice, e.g. a null
		// token adds nothing.
		if (name != null && !"".equals(name) && value != null) {
			NameValuePair nameValuePair = new BasicNameValuePair(name, value);

			nameValuePairs.add(nameValuePair);
		}
	}

	/**
	 * 设置键值对集合
	 * 
	 * @param np
	 *            键值对集合
	 */
	public void setNp(List<NameValuePair> np) {
		// Keeps the caller's list itself, so a later reset clears that same list.
		this.nameValuePairs = np;
	}

	/**
	 * 对象复位操作
	 * 
	 */
	private void reset() {
		// With the url empty, a further doRequest without setUrl returns "-11".
		this.url = "";

		this.nameValuePairs.clear();
		this.nameValuePairs = null;
	}
	
	/**
	 * Returns the mapped body text, "-11" for an empty url or a non-200 status, "-22" for an
	 * encoding error and "-33" for protocol or IO errors.
	 */
	private String doRequest() {
		String retStrMsg = "";

		if (url == null || "".equals(url)) {
			return "-11"; // url无效,非法
		}

		try {
			final HttpPost post = new HttpPost(url);
			// Device and login fields are appended after any pairs the caller added.
			addNameValuePair("sysVersion", Build.VERSION.SDK_INT + "");
			addNameValuePair("sysModel", Build.MODEL);
			addNameValuePair("scrWidth", ConstCls.SRCWIDTH + "");
			addNameValuePair("scrHeight", ConstCls.SRCHEIGHT + "");
			addNameValuePair("osName", "Android");
			addNameValuePair(ConstCls.TOKEN, LoginBusiness.getToken());
			addNameValuePair(ConstCls.DPCN, LoginBusiness.getDataPro());
			addNameValuePair(ConstCls.MPID, LoginBusiness.getMdID());
			if(ConstCls.SRCHEIGHT != 0 && ConstCls.SRCWIDTH != 0) {
				// Widths and heights of 720 and 1280 give "720*1280"; skipped while either is
				// still 0.
				addNameValuePair("FBLV", ConstCls.SRCWIDTH + "*" + ConstCls.SRCHEIGHT);
			}
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			post.setEntity(entity);

			final HttpResponse response = new DefaultHttpClient(httpParams).execute(post);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] binaryRet = EntityUtils.toByteArray(response.getEntity());

				retStrMsg = new String(binaryRet, HTTP.UTF_8);

				reset();	// 在对服务器的回传值进行过滤前需要对实例进行复位操作
				// Removing CRLF lets a body of "200\r\n" match "200" and become "1".
				retStrMsg = retStrMsg.replace("\r\n", "");
				
				if (retStrMsg != null) {
					// "0", "400" and any "405|..." body all collapse to "0".
					if ("0".equals(retStrMsg) || "400".equals(retStrMsg) || retStrMsg.startsWith("405|")) { // 服务器返回400或0，表示业务异常，不为空即是需要的处理值                            
						retStrMsg = "0";

					} else if ("200".equals(retStrMsg)) {
						retStrMsg = "1";
					
					} else  if ("404".equals(retStrMsg)) {
						retStrMsg = "404";
					} else  if ("406".equals(retStrMsg)) {
						// 406原样返回
					} else {
						// Any other body is the payload; a fixed marker string is removed from it
						// wherever it occurs.
						retStrMsg = retStrMsg.replace("----------7d4a6d158c9--", "");
					}

					
				} else {
					retStrMsg = "";
				}

			} else {
				// This return comes before reset, so the url and the appended pairs stay on the
				// instance.
				return "-11";
			}

		} catch (UnsupportedEncodingException e) {
			Log.w(this.getClass().getName(), "UnsupportedEncodingException");

			retStrMsg = "-22";

		} catch (ClientProtocolException e) {
			Log.w(this.getClass().getName(), "ClientProtocolException");

			retStrMsg = "-33";

		} catch (IOException e) {
			Log.w(this.getClass().getName(), "IOException");

			retStrMsg = "-33";
		}

		return retStrMsg;
	}

	/**
	 * 请求指定服务器资源下载
	 * 
	 * @param package_path
	 *            存放软件包的应用程序目录
	 * 
	 * @return 请求到资源存储路径，下载文件名
	 */
	public File doDownLoad(File package_path) {
		File resultFile = null;

		if (url == null || "".equals(url)) {
			return resultFile;	// url无效,非法
		}

		String filePath = "";
		// The file name is the text after the last "/", e.g. ".../pkg.apk" gives "pkg.apk"; with
		// no "/" the whole url is the name and filePath stays empty.
		int pos=url.lastIndexOf("/");
		if(pos!=-1){
			//软件包存放到sd卡
			if(ConstCls.OKSDCARD){
				filePath="/sdcard/jwyumooz/jwyapp";
				//逐级创建目录
				String paths[]=filePath.split("/");
				File tmp=null;
				for (int m = 0; paths!=null && m < paths.length; m++) {
					if(paths[m]==null || "".equals(paths[m])){
						 continue;
					 }
				 	if(tmp==null){
				 		tmp=new File(paths[m]);
				 	}else{
				 		tmp=new File(tmp,paths[m]);
				 	}
				 	if(!tmp.exists()){
				 		tmp.mkdir();
				 	}
				 }
			}else{
				filePath=package_path.getAbsolutePath();
			}
		}

		try {
			String fileName = url.substring(pos + 1);

			final HttpPost httpPost = new HttpPost(url);
			addNameValuePair("sysVersion", Build.VERSION.SDK_INT + "");
			addNameValuePair("sysModel", Build.MODEL);
			addNameValuePair("scrWidth", ConstCls.SRCWIDTH + "");
			addNameValuePair("scrHeight", ConstCls.SRCHEIGHT + "");
			addNameValuePair("osName", "Android");
			addNameValuePair(ConstCls.TOKEN, LoginBusiness.getToken());
			addNameValuePair(ConstCls.DPCN, LoginBusiness.getDataPro());
			addNameValuePair(ConstCls.MPID, LoginBusiness.getMdID());
			if(ConstCls.SRCHEIGHT != 0 && ConstCls.SRCWIDTH != 0) {
				addNameValuePair("FBLV", ConstCls.SRCWIDTH + "*" + ConstCls.SRCHEIGHT);
			}
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entity);

			if (httpParams == null) {
				httpParams = new BasicHttpParams();
			}
			// Download timeouts are 6 s to connect and 600000 ms (10 minutes) to read, written
			// into the shared httpParams, so they persist for later getImgStream calls until
			// setValid replaces them.
			HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
			HttpConnectionParams.setSoTimeout(httpParams, 600000);
			final HttpResponse response = new DefaultHttpClient(httpParams).execute(httpPost);

			// reset runs before the status check, so the url and pairs are cleared whatever the
			// server answered.
			reset();

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = response.getEntity().getContent();
				long contentLength = response.getEntity().getContentLength();

				// getContentLength is negative when the length is unknown, so a reply without a
				// length header also yields null.
				if (contentLength <= 0) {
					return resultFile;
				}

				if (is != null) {
					File file = new File(filePath + "/" + fileName);   
					FileOutputStream fos = new FileOutputStream(file); 
					byte[] buf = new byte[1024];
					int numread;

					// Copies in 1024-byte chunks until read returns -1.
					while ((numread = is.read(buf)) != -1) {
						fos.write(buf, 0, numread);
					}

					is.close();
					resultFile = file;
				}

			} else {
				Log.w(this.getClass().getName(), "connection is established, however,it is wrong.");
			}

		} catch (UnsupportedEncodingException e) {
			Log.w(this.getClass().getName(), "Encoding error.");
		
		} catch (ClientProtocolException e) {
			Log.w(this.getClass().getName(), "ClientProtocol Exception.");

		} catch (IOException e) {
			Log.w(this.getClass().getName(), "io exception.");
		}

		return resultFile;
	}

	/**
	 * 处理post请求,不处理下载请求
	 * 
	 * @param dir 解压的父目录
	 * 
	 * @param file_Absolute_Name 解压的路径
	 * 
	 * @param ext 文件名
	 * 
	 * @param isUnzip 是否解压
	 * 
	 * @return 返回最后的结果字符串
	 */
	public String doRequest(File dir,String file_Absolute_Name, String ext,boolean isUnzip) {
		// Timeouts are rebuilt from readTimeout before either path runs.
		this.setValid();
		String retStrMsg = "";
		if(!isUnzip){
			retStrMsg=doRequest();
		}else{
			retStrMsg=doRequest(dir,file_Absolute_Name,ext);
		}
		
		return retStrMsg;
	}
	
	/**
	 * 下载压缩文件并解压
	 * 
	 * @param dir 解压的父目录
	 * 
	 * @param file_Absolute_Name 解压的路径
	 * 
	 * @param ext 文件名
	 * 
	 * @return 处理后的结果字符串或错误码
	 */
	private String doRequest(File dir,String file_Absolute_Name,String ext) {
		// Codes here differ from the plain path: ClientProtocolException gives "-11", a non-200
		// status or null stream gives "-33", and a missing length gives "00".
		String retStrMsg = null;
		String tmpStrMsg = "";

		try {
			final HttpPost post = new HttpPost(url);
			addNameValuePair("sysVersion", Build.VERSION.SDK_INT + "");
			addNameValuePair("sysModel", Build.MODEL);
			addNameValuePair("scrWidth", ConstCls.SRCWIDTH + "");
			addNameValuePair("scrHeight", ConstCls.SRCHEIGHT + "");
			addNameValuePair("osName", "Android");
			addNameValuePair(ConstCls.TOKEN, LoginBusiness.getToken());
			addNameValuePair(ConstCls.DPCN, LoginBusiness.getDataPro());
			addNameValuePair(ConstCls.MPID, LoginBusiness.getMdID());
			if(ConstCls.SRCHEIGHT != 0 && ConstCls.SRCWIDTH != 0) {
				addNameValuePair("FBLV", ConstCls.SRCWIDTH + "*" + ConstCls.SRCHEIGHT);
			}
			
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			post.setEntity(entity);

			final HttpResponse response = new DefaultHttpClient(httpParams).execute(post);
			

			reset();

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = response.getEntity().getContent();
				long contentLength = response.getEntity().getContentLength();

				if (contentLength <= 0) {
					return "00";
				}

				if (is != null) {
					// unGzip reads the response stream with the given directory, path and
					// extension; the string it returns is mapped like the plain text body.
					tmpStrMsg = GZipAunZip.unGzip(is,dir, file_Absolute_Name,ext);
					
					if (tmpStrMsg != null) {
						if ("0".equals(tmpStrMsg) || "400".equals(tmpStrMsg) || tmpStrMsg.startsWith("405|")) { // 服务器返回400或0，表示业务异常，不为空即是需要的处理值                            
							tmpStrMsg = "0";

						} else if ("200".equals(tmpStrMsg)) {
							tmpStrMsg = "1";
						
						} else  if ("406".equals(tmpStrMsg)) {
							// 406原样返回
						} else {
							tmpStrMsg = tmpStrMsg.replace("----------7d4a6d158c9--", "");
						}

						
					} else {
						tmpStrMsg = "";
					}

					retStrMsg = tmpStrMsg;
				} else {
					return "-33";
				}

			} else {
				Log.w(this.getClass().getName(), "connection is established, however,it is wrong.");
				
				return "-33";
			}

		} catch (UnsupportedEncodingException e) {
			Log.w(this.getClass().getName(), "Encoding error.");

			retStrMsg = "-22";

		} catch (ClientProtocolException e) {
			Log.w(this.getClass().getName(), "ClientProtocol Exception.");
			
			retStrMsg = "-11";

		} catch (IOException e) {
			Log.w(this.getClass().getName(), "io exception.");
			
			retStrMsg = "-33";
		}

		return retStrMsg;
	}
	
	/**
	 * 获取图片请求的响应，失败时返回null
	 */
	public HttpResponse getImgStream() {
		HttpResponse response = null;
		
		try {
			final HttpPost httpPost = new HttpPost(url);
			// Only the caller's pairs are sent, without the device fields, using httpParams as
			// last set.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			httpPost.setEntity(entity);
			response = new DefaultHttpClient(httpParams).execute(httpPost);
			reset();

			// A non-200 response becomes null, so callers get null both for bad statuses and for
			// exceptions.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.w(this.getClass().getName(), "connection is established, however,it is wrong.");
				response = null;
			}
		} catch (UnsupportedEncodingException e) {
			Log.w(this.getClass().getName(), "Encoding error.");
		} catch (ClientProtocolException e) {
			Log.w(this.getClass().getName(), "ClientProtocol Exception.");

		} catch (IOException e) {
			Log.w(this.getClass().getName(), "io exception.");
		}
		
		return response;
	}
}
