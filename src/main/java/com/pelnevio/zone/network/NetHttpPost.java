/*
 * Posts URL-encoded form fields with the Apache HttpClient and maps the server's short text
 * replies to codes for callers. Callers set the url and add name-value pairs, and each request
 * appends device details plus the login token, data and id values. Once the entity is built, reset
 * clears the url and pairs, so the instance must be set up again before the next request.
 * doRequest and doRequestNum read the body as UTF-8 text, while the three-argument doRequest
 * passes the body stream to GZipAunZip.unGzip. A status other than 200 gives an empty string, and
 * exceptions give null.
 */
package com.pelnevio.zone.network;

import android.os.Build;

import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.util.ConstCls;
import com.pelnevio.zone.util.GZipAunZip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/** 
 * 模拟表单提交信息
 * 
 */
public class NetHttpPost {

	private String url;
	private int CONNECT_TIMEOUT = 6000;
	private int SOCKET_TIMEOUT = 10000;
	private List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	/**
	 * Timeout settings built by initSetting from the two fields; changing the fields alone does
	 * not update them.
	 */
	private BasicHttpParams httpParams = null;
	
	public NetHttpPost()
	{
		initSetting();
	}
	
	/**
	 * Takes seconds and stores milliseconds, e.g. 8 becomes 8000; zero or a negative value
	 * restores 6000. The value reaches the client only when initSetting next runs, which happens
	 * in the constructor and in the three-argument doRequest.
	 */
	public void setConTimeout(int conTo)
	{
		if ( conTo > 0 )
		{
			this.CONNECT_TIMEOUT = conTo * 1000;
		}
		else
		{
			this.CONNECT_TIMEOUT = 6000;
		}
	}
	
	/**
	 * Follows the same seconds-to-milliseconds rule, with zero or a negative value restoring
	 * 10000; it applies only on the next initSetting.
	 */
	public void setSoTimeout(int soTo)
	{
		if ( soTo > 0 )
		{
			this.SOCKET_TIMEOUT = soTo * 1000;
		}
		else
		{
			this.SOCKET_TIMEOUT = 10000;
		}
	}
	private void initSetting()
	{		
		httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,CONNECT_TIMEOUT);// 链接超时
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);// 请求超时
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<NameValuePair> getNp() {
		return nameValuePairs;
	}

	public void addNameValuePair(NameValuePair val)
	{
		nameValuePairs.add(val);
	}
	
	/**
	 * Skips a null or empty name and a null value, so a missing login value is left out of the
	 * form instead of being sent empty. Duplicates are appended, not replaced.
	 */
	public void addNameValuePair(String name, String value)
	{
		if ( name == null || "".equals(name) || value == null )
		{
		}
		else
		{
			BasicNameValuePair nv = new BasicNameValuePair(name, value);
			
			nameValuePairs.add(nv);
		}
	}
	
	/**
	 * Replaces the list by reference, so reset later clears the caller's list too.
	 */
	public void setNp(List<NameValuePair> np) {
		this.nameValuePairs = np;
	}
	
	/**
	 * Runs right after the entity is built, so the already-encoded pairs stay in the request while
	 * the instance is emptied for its next use.
	 */
	private void reset()
	{
		url = "";
		nameValuePairs.clear();
	}
	
	/**
	 * 提交信息到服务器执行业务处理
	 */
	public String doRequest() {
		// Returns null when no url is set, an empty string for a non-200 status and null on an
		// exception; otherwise it returns the mapped reply.
		String reData = "";// 返回给业务处理的信息
		
		byte[] buffer = null;
		if (this.url == null || "".equals(this.url)) {
			return null;
		}
		else
		{
			try {
				HttpPost request = new HttpPost(this.url);
				addNameValuePair("sysVersion", Build.VERSION.SDK_INT+"");
				addNameValuePair("sysModel", Build.MODEL);
				addNameValuePair("scrWidth", ConstCls.SRCWIDTH+"");
				addNameValuePair("scrHeight", ConstCls.SRCHEIGHT+"");
				addNameValuePair("osName", "Android");
				addNameValuePair(ConstCls.TOKEN, LoginBusiness.getToken());
				addNameValuePair(ConstCls.DPCN, LoginBusiness.getDataPro());
				addNameValuePair(ConstCls.MPID, LoginBusiness.getMdID());

				// The FBLV field is sent only when both screen sizes are known; for example, 720
				// and 1280 give 720*1280.
				if(ConstCls.SRCHEIGHT!=0&&ConstCls.SRCWIDTH!=0)
				{
					addNameValuePair("FBLV", ConstCls.SRCWIDTH+"*"+ConstCls.SRCHEIGHT);
				}

				request.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				
				reset();
				// 执行请求
				HttpClient client = new DefaultHttpClient(httpParams);
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 读取返回的数据，并发送到相应的处理器中
					buffer = EntityUtils.toByteArray(response.getEntity());
					reData = new String(buffer, "utf-8");
					// Replies 0, 400 and anything starting with 405| map to 0, and 200 maps to 1.
					// A reply of 406 is returned unchanged, and any other reply has every
					// occurrence of the closing boundary literal removed.
					if ( "0".equals(reData) || "400".equals(reData) || reData.startsWith("405|"))
					{
						reData = "0";
					}
					else 
					{
						if ( "200".equals(reData) )
						{
							reData = "1";
						}
						else if ( "406".equals(reData) )
						{
							//先保留
						}
						else 
						{
							reData = reData.replace("----------7d4a6d158c9--", "");
						}
									}
				} else {
					reData = "";
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				reData = null;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				reData = null;
			} catch (IOException e) {
				e.printStackTrace();
				reData = null;
			}
		}

		return reData;
	}
	
	/**
	 * Sends the same request as doRequest, but 406 and 200 also map to 0, so only other replies
	 * pass through, with the boundary literal stripped.
	 */
	public String doRequestNum() {
		String reData = "";// 返回给业务处理的信息
		
		byte[] buffer = null;
		if (this.url == null || "".equals(this.url)) {
			return null;
		}
		else
		{
			try {
				HttpPost request = new HttpPost(this.url);
				addNameValuePair("sysVersion", Build.VERSION.SDK_INT+"");
				addNameValuePair("sysModel", Build.MODEL);
				addNameValuePair("scrWidth", ConstCls.SRCWIDTH+"");
				addNameValuePair("scrHeight", ConstCls.SRCHEIGHT+"");
				addNameValuePair("osName", "Android");
				addNameValuePair(ConstCls.TOKEN, LoginBusiness.getToken());
				addNameValuePair(ConstCls.DPCN, LoginBusiness.getDataPro());
				addNameValuePair(ConstCls.MPID, LoginBusiness.getMdID());
				
				if(ConstCls.SRCHEIGHT!=0&&ConstCls.SRCWIDTH!=0)
				{
					addNameValuePair("FBLV", ConstCls.SRCWIDTH+"*"+ConstCls.SRCHEIGHT);
				}
				
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				
				reset();
				// 执行请求
				HttpClient client = new DefaultHttpClient(httpParams);
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 读取返回的数据，并发送到相应的处理器中
					buffer = EntityUtils.toByteArray(response.getEntity());
					reData = new String(buffer, "utf-8");
					if ( "0".equals(reData) || "400".equals(reData) || reData.startsWith("405|") || "406".equals(reData))
					{
						reData = "0";
					}
					else 
					{
						if ( "200".equals(reData) )
						{
							reData = "0";
						}
						else 
						{
							reData = reData.replace("----------7d4a6d158c9--", "");
						}
					}
				} else {
					reData = "";
				}
			} catch (UnsupportedEncodingException e) {
				reData = null;
			} catch (ClientProtocolException e) {
				reData = null;
			} catch (IOException e) {
				reData = null;
			}
		}
		
		return reData;
	}

	
	/**
	 * Routes to the plain text request when isUnzip is false, ignoring the file arguments, and to
	 * the decompressing request otherwise.
	 */
	public String doRequest(File parent, String path, String fileName, boolean isUnzip)
	{
		String reData = null;
		if ( isUnzip == false)
		{
			reData = doRequest();
		}
		else
		{
			reData = doRequest(parent, path, fileName);
		}
		return reData;
	}
	
	/**
	 * Always delegates to doRequestNum; none of the arguments are used.
	 */
	public String doRequestNum(File parent, String path, String fileName, boolean isUnzip)
	{
		String reData = null;
			reData = doRequestNum();
		return reData;
	}
	/**
	 * Decompresses the reply through GZipAunZip.unGzip with the given parent, path and fileName,
	 * then maps the returned string as doRequest does.
	 */
	public String doRequest(File parent, String path, String fileName) {
		String reData = "";// 返回给业务处理的信息
		
		if (this.url == null || "".equals(this.url)) 
		{
			return null;
		}
		else
		{
			// Rebuilds httpParams so that timeouts set since construction apply to this request.
			initSetting();
			try {
				HttpPost request = new HttpPost(this.url);
				addNameValuePair("sysVersion", Build.VERSION.SDK_INT+"");
				addNameValuePair("sysModel", Build.MODEL);
				addNameValuePair("scrWidth", ConstCls.SRCWIDTH+"");
				addNameValuePair("scrHeight", ConstCls.SRCHEIGHT+"");
				addNameValuePair("osName", "Android");
				addNameValuePair(ConstCls.TOKEN, LoginBusiness.getToken());
				addNameValuePair(ConstCls.DPCN, LoginBusiness.getDataPro());
				addNameValuePair(ConstCls.MPID, LoginBusiness.getMdID());
				
				if(ConstCls.SRCHEIGHT!=0&&ConstCls.SRCWIDTH!=0)
				{
					addNameValuePair("FBLV", ConstCls.SRCWIDTH+"*"+ConstCls.SRCHEIGHT);
				}
				
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				
				reset();
				// 执行请求
				HttpClient client = new DefaultHttpClient(httpParams);
				HttpResponse response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					InputStream is = response.getEntity().getContent();
					// A declared length of zero returns 0 without reading, while an unknown
					// length, reported as -1, still goes to unGzip.
					if ( response.getEntity().getContentLength() == 0 )
					{
						reData = "0";
					}
					else
					{
						if ( is == null )
						{
							// A null content stream is reported as -1.
							reData = "-1";
						}
						else
						{
							reData = GZipAunZip.unGzip(is, parent, path, fileName);
							if ( reData != null )
							{
								if ( "0".equals(reData) || "400".equals(reData) || reData.startsWith("405|"))
								{
									reData = "0";
								}
								else 
								{
									if ( "200".equals(reData) )
									{
										reData = "1";
									}
									else if ( "406".equals(reData) )
									{
										// A reply of 406 returns before the boundary strip; other
										// replies, including the 1 mapped from 200, go through
										// replace, which leaves 1 unchanged.
										return reData;
									}

									reData = reData.replace("----------7d4a6d158c9--", "");
								}
							}
							else
							{
								// A null result from unGzip is reported as an empty string, the
								// same as a non-200 status.
								reData = "";
							}
						}
					}

				} else {
					reData = "";
				}
			} catch (UnsupportedEncodingException e) {
				reData = null;
			} catch (ClientProtocolException e) {
				reData = null;
			} catch (IOException e) {
				reData = null;
			}
		}
		return reData;
	}
	

}
