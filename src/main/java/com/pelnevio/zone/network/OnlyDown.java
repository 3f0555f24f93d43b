/*
 * Downloads one file over an HTTP POST into local storage, recording progress on a DownBean and
 * posting numeric message codes through DownThread.sendMsg. A caller sets the url and any form
 * pairs, then calls doDownLoad or doDownLoad12. doDownLoad uses HttpURLConnection, can resume with
 * a Range header and takes the file name from Content-Disposition. doDownLoad12 uses
 * DefaultHttpClient, names the file from the URL's last segment and clears url and pairs after
 * sending. Both read loops share bDownloading: setting it false from another thread ends the loop
 * after the current chunk.
 */
package com.pelnevio.zone.network;

import android.util.Log;

import com.pelnevio.zone.buss.DownThread;
import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.datamodel.DownBean;
import com.pelnevio.zone.util.ConstCls;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * @category 下载类
 */
public class OnlyDown
{
	// url地址
	private String url;

	// 连接超时6秒
	private final int CONNECT_TIMEOUT = 1000 * 6;

	/**
	 * Checked by both read loops after each chunk; doDownLoad sets it true on entry, and
	 * setbDownloading(false) ends the loop with STATUS_STOP and message 1990.
	 */
	private boolean bDownloading = false;

	/**
	 * In milliseconds; the default is 1000*60*30 = 1,800,000, thirty minutes.
	 */
	private int readTimeout = 1000 * 60 * 30;

	// 表单POST的参数链表
	private List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	// 连接属性
	private BasicHttpParams httpParams = null;

	public OnlyDown()
	{
	}

	public boolean isbDownloading()
	{
		return bDownloading;
	}


	public void setbDownloading(boolean bDownloading)
	{
		this.bDownloading = bDownloading;
	}

	/**
	 * Takes seconds and stores milliseconds, so 45 becomes 45000; zero or negative stores 0, which
	 * HttpURLConnection treats as no read timeout.
	 */
	public void setReadTimeout(int seconds)
	{
		if(seconds > 0)
		{
			readTimeout = seconds * 1000;
		}
		else
		{
			readTimeout = 0;
		}
	}

	/**
	 * 设置连接属性
	 */
	@SuppressWarnings("deprecation")
	private void setValid()
	{
		// Rebuilt on each doDownLoad12 call, so the current readTimeout is picked up.
		httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * Returns the field itself, so caller changes reach the next request; it is null after
	 * reset().
	 */
	public List<NameValuePair> getNp()
	{
		return nameValuePairs;
	}

	/**
	 * Adds the pair unchecked; the list is recreated here because reset() leaves it null.
	 */
	public void addNameValuePair(NameValuePair nameValuePair)
	{
		if(nameValuePairs == null)
		{
			nameValuePairs = new ArrayList<NameValuePair>();
		}
		nameValuePairs.add(nameValuePair);
	}

	public void addNameValuePair(String key, String value)
	{
		if(nameValuePairs == null)
		{
			nameValuePairs = new ArrayList<NameValuePair>();
		}
		// Pairs with a null or empty key or a null value are dropped without notice, including
		// login values that come back null.
		if(key == null || "".equals(key) || value == null)
		{
			return;
		}

		BasicNameValuePair bnvp = new BasicNameValuePair(key, value);
		nameValuePairs.add(bnvp);
	}

	public void setNp(List<NameValuePair> np)
	{
		this.nameValuePairs = np;
	}

	/**
	 * Expects a non-null list, since clear() runs before the field is nulled.
	 */
	private void reset()
	{
		url = "";
		nameValuePairs.clear();
		nameValuePairs = null;
	}

	@SuppressWarnings("rawtypes")
	private void connectUrl(DataOutputStream wr) throws IOException
	{
		// Appends the three login pairs to the stored list on every call, then writes each pair
		// URL-encoded in UTF-8 as name=value&, so "q"="x y" is written as "q=x+y&"; with a null
		// list nothing is written.
		if(nameValuePairs != null)
		{
		    addNameValuePair(ConstCls.TOKEN,LoginBusiness.getToken());
		    addNameValuePair(ConstCls.DPCN,LoginBusiness.getDataPro());
		    addNameValuePair(ConstCls.MPID,LoginBusiness.getMdID());
			Iterator it = nameValuePairs.iterator();
			StringBuffer sb = new StringBuffer(512);
			while(it.hasNext())
			{
				NameValuePair nvp = (NameValuePair)it.next();
				sb.append(URLEncoder.encode(nvp.getName(), "UTF-8") + "=");
				sb.append(URLEncoder.encode(nvp.getValue(), "UTF-8") + "&");
			}
			wr.writeBytes(sb.toString());
		}
	}

	/**
	 * Builds the same pairs as a query string, adds the token last with no trailing '&', and
	 * rewrites url as url?query, so each call appends another query.
	 */
	@SuppressWarnings("rawtypes")
	private void connectUrl() throws IOException
	{
		if(nameValuePairs != null)
		{
			Iterator it = nameValuePairs.iterator();
			StringBuffer sb = new StringBuffer("");
			while(it.hasNext())
			{
				NameValuePair nvp = (NameValuePair)it.next();
				sb.append(URLEncoder.encode(nvp.getName(), "UTF-8") + "=");
				sb.append(URLEncoder.encode(nvp.getValue(), "UTF-8") + "&");
			}
			sb.append(ConstCls.TOKEN + "=");
			sb.append(URLEncoder.encode(LoginBusiness.getToken(), "UTF-8"));
			url = url + "?" + sb.toString();
		}
	}

	/**
	 * Keeps the text after the last '/' and then after the last backslash: "a/b\\c.apk" gives
	 * "c.apk" and "dir/" gives "", which doDownLoad rejects.
	 */
	private static String baseName(String name)
	{
		String n = name.substring(name.lastIndexOf('/') + 1);
		return n.substring(n.lastIndexOf('\\') + 1);
	}

	/**
	 * Returns the saved file, or null when url is empty, the header or length is missing, or the
	 * status is not 200 or 206; on a bad status or exception it sets status 3 and sends 1983.
	 */
	public File doDownLoad(File homeDir, DownBean vo)
	{
		File ret = null;
		bDownloading = true;
		if(url != null && !"".equals(url))
		{
			String folder = "";
			// The index only decides whether a folder is chosen; without a '/' folder stays "".
			int idx = url.lastIndexOf("/");
			if(idx != -1)
			{
				if(ConstCls.OKSDCARD)
				{
					folder = "/sdcard/jwyumooz/jwyapp";
					String[] fs = folder.split("/");
					File f = null;
					// Creates each folder segment in order with mkdir, skipping the empty segments
					// that split yields.
					for(int i = 0; fs != null && i < fs.length; i++)
					{
						if(fs[i] == null || "".equals(fs[i]))
						{
							continue;
						}
						if(f == null)
						{
							f = new File(fs[i]);
						}
						else
						{
							f = new File(f, fs[i]);
						}
						if(!f.exists())
						{
							f.mkdir();
						}
					}
				}
				else
				{
					folder = homeDir.getAbsolutePath();
				}
			}
	     
			HttpURLConnection conn;
			try
			{
				URL newUrl = new URL(url);
				
				conn = (HttpURLConnection)newUrl.openConnection();
				conn.setDoInput(true);
				// Output is enabled because connectUrl writes the form body after connect().
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(readTimeout);
				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("Charset", "utf-8");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				if(vo.getDownsize()>0){
					// Asks for the rest of the file from the saved offset: 5000 bytes already
					// saved gives "bytes=5000-".
					conn.setRequestProperty("Range", "bytes="+vo.getDownsize()+"-");
				}

				conn.connect();
				DataOutputStream wr = new DataOutputStream(conn.getOutputStream());  
				connectUrl(wr);
				wr.flush();
				wr.close();
				int code = conn.getResponseCode();
				if(code == 200 || code == 206)
				{
					// 读取网页全部内容
					InputStream is = conn.getInputStream(); 
					Map<String, List<String>> params = conn.getHeaderFields();
					if(params != null)
					{
						// found whatever the case of its name, as Android's connection finds it
						String disposition = conn.getHeaderField("content-disposition");
						// A missing header gives null here, so the method returns null without
						// setting a status.
						List<String> fileNames = disposition == null ? null : java.util.Collections.singletonList(disposition);
						if(fileNames != null && fileNames.size() > 0)
						{
							String fileName = fileNames.get(0);
							
							// Takes the text after the first '=' and strips directory parts:
							// "attachment; filename=x/y.apk" gives "y.apk".
							fileName = baseName(fileName.substring(fileName.indexOf('=') + 1));
							if("".equals(fileName) || ".".equals(fileName) || "..".equals(fileName))
							{
								throw new IOException("Invalid file name.");
							}
							File f = new File(folder + "/" + fileName);
							// -1 when the length is unknown; on a 206 response it is only the
							// remaining length.
							long fileSize = conn.getContentLength();

							// Size already reached from an earlier run: returns the file and sends
							// 1982 without reading the body.
							if(vo.getDownsize() == vo.getSize() && vo.getSize() > 0)
							{
								ret = f;
								DownThread.sendMsg(1982);
							}
							else if(fileSize <= 0)
							{
								ret = null;
							}
							else
							{
								if(is != null)
								{
									// A full 200 response restarts from zero, so the file is
									// overwritten rather than appended.
									if(code != 206)
									{
										vo.setSize((int)fileSize);
										vo.setDownsize(0);
									}//如果续传，vo.size应该不变化，而fileSize只是文件的剩余长度
									// Appends when resuming, otherwise truncates.
									FileOutputStream fos = new FileOutputStream(f, vo.getDownsize()>0);
									
									// Counts absolute bytes in the file: resuming at 5000 and
									// reading 1024 gives 6024.
									int down = vo.getDownsize()>0?vo.getDownsize():0;
									byte[] buf = new byte[1024];
									int downsize = 0;
									int numread = 0;
									do
									{

										numread = is.read(buf);

										if(numread == -1)
										{
											break;
										}
										else
										{
											fos.write(buf, 0, numread);
											down += numread;
											vo.setDownsize(down);
										}
										// downsize cycles 0,1,2 and is reduced mod 2 first, so
										// 1981 is sent on the 1st, 3rd, 5th chunk and so on.
										downsize %= 2;
										if(downsize == 0)
										{
											DownThread.sendMsg(1981);
										}
										downsize++;

									}
									while(bDownloading);

									// Returned whether the loop finished or was stopped; the
									// status tells them apart.
									ret = f;
									vo.setUri(ret.getAbsolutePath());
									if(bDownloading)
									{
										vo.setStatus(DownBean.STATUS_DOWNLOAD_OK);
										DownThread.sendMsg(1982);
									}
									else
									{
										vo.setStatus(DownBean.STATUS_STOP);
										DownThread.sendMsg(1990);
									}

									is.close();
									fos.close();
								}
								else
								{
									ret = null;
								}
							}
						}
						else
						{
							ret = null;
						}
					}
					else
					{
						ret = null;
					}
				}
				else
				{
					vo.setStatus(3);
					DownThread.sendMsg(1983);
				}
			}
			catch(UnsupportedEncodingException e)
			{
				vo.setStatus(3);
				DownThread.sendMsg(1983);
				Log.w("moli","UnsupportedEncodingException:"+e.getMessage());
				Log.w(getClass().getName(), "Encoding error.");
			}
			catch(ClientProtocolException e)
			{
				vo.setStatus(3);
				DownThread.sendMsg(1983);
				Log.w("moli","ClientProtocolException:"+e.getMessage());
				Log.w(getClass().getName(), "ClientProtocol Exception.");
			}
			catch(IOException e)
			{
				vo.setStatus(3);
				DownThread.sendMsg(1983);
				Log.w("moli","IOException:"+e.getMessage());
				
				Log.w(getClass().getName(), "io exception.");
			}
		}
		return ret;
	}

	/**
	 * Like doDownLoad but with Apache HttpClient, no resume and the file named from the URL; the
	 * caller must set bDownloading true beforehand, since otherwise the do-while stops after one
	 * chunk.
	 */
	public File doDownLoad12(File homeDir, DownBean vo)
	{
		File ret = null;
		if(url != null && !"".equals(url))
		{
			String folder = "";
			int idx = url.lastIndexOf("/");
			if(idx != -1)
			{
				if(ConstCls.OKSDCARD)
				{
					folder = "/sdcard/jwyumooz/jwyapp";
					String[] fs = folder.split("/");
					File f = null;
					for(int i = 0; fs != null && i < fs.length; i++)
					{
						if(fs[i] == null || "".equals(fs[i]))
						{
							continue;
						}
						if(f == null)
						{
							f = new File(fs[i]);
						}
						else
						{
							f = new File(f, fs[i]);
						}
						if(!f.exists())
						{
							f.mkdir();
						}
					}
				}
				else
				{
					folder = homeDir.getAbsolutePath();
				}
			}
			try
			{
				// Text after the last '/'; with no '/' the index is -1 and the whole url is used.
				String fileName = url.substring(idx + 1);

				addNameValuePair(ConstCls.TOKEN,LoginBusiness.getToken());
				addNameValuePair(ConstCls.DPCN,LoginBusiness.getDataPro());
				addNameValuePair(ConstCls.MPID,LoginBusiness.getMdID());
				
				HttpPost request = new HttpPost(url);
				// The pairs, login values included, become a UTF-8 form-encoded body.
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				setValid();
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpResponse response = httpClient.execute(request);
				// Clears url and pairs right after sending, before the status is checked, so the
				// next call must set them again.
				this.reset();
				if(response.getStatusLine().getStatusCode() == 200)
				{
					// 读取网页全部内容
					InputStream is = response.getEntity().getContent();
					// -1 when unknown; then the result is null and the status is left unchanged.
					long fileSize = response.getEntity().getContentLength();

					if(fileSize <= 0)
					{
						ret = null;
					}
					else
					{
						if(is != null)
						{
							// Total size is set before writing; writing always starts at offset 0.
							vo.setSize((int)fileSize);

							File f = new File(folder + "/" + fileName);
							FileOutputStream fos = new FileOutputStream(f);

							int down = 0;
							byte[] buf = new byte[1024];
							int downsize = 0;
							int numread = 0;
							do
							{

								numread = is.read(buf);

								if(numread == -1)
								{
									break;
								}
								else
								{
									fos.write(buf, 0, numread);
									down += numread;
									vo.setDownsize(down);
								}
								// Same cadence as doDownLoad: 1981 on every other chunk, starting
								// with the first.
								downsize %= 2;
								if(downsize == 0)
								{
									DownThread.sendMsg(1981);
								}
								downsize++;

							}
							while(bDownloading);

							ret = f;
							vo.setUri(ret.getAbsolutePath());
							if(bDownloading)
							{
								vo.setStatus(DownBean.STATUS_DOWNLOAD_OK);
								DownThread.sendMsg(1982);
							}
							else
							{
								vo.setStatus(DownBean.STATUS_STOP);
								DownThread.sendMsg(1990);
							}

							is.close();
							fos.close();
						}
						else
						{
							ret = null;
						}
					}
				}
				else
				{
					// Any status other than 200, including 206, is treated as failure.
					vo.setStatus(3);
					DownThread.sendMsg(1983);
					Log.w(getClass().getName(), "connection is established, however,it is wrong.");
				}
			}
			catch(UnsupportedEncodingException e)
			{
				vo.setStatus(3);
				DownThread.sendMsg(1983);
				Log.w(getClass().getName(), "Encoding error.");
			}
			catch(ClientProtocolException e)
			{
				vo.setStatus(3);
				DownThread.sendMsg(1983);
				Log.w(getClass().getName(), "ClientProtocol Exception.");
			}
			catch(IOException e)
			{
				vo.setStatus(3);
				DownThread.sendMsg(1983);
				Log.w(getClass().getName(), "io exception.");
			}
		}
		return ret;
	}

}
