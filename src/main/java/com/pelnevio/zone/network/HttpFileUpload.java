/*
 * Sends multipart/form-data POST requests to one fixed URL, each carrying the queued text fields
 * plus one file part. Every upload method builds the body in the same order: text parts from
 * setParams (which also adds the login token, data and id values), then a part header named after
 * the file name, then the payload bytes, then the closing boundary. Callers set timeouts, the file
 * name and params before calling an upload method. After an upload, destroy sets the params map to
 * null, and only addParam recreates it.
 */
package com.pelnevio.zone.network;

import android.graphics.Bitmap;

import com.pelnevio.zone.buss.LoginBusiness;
import com.pelnevio.zone.util.ConstCls;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpFileUpload {
	
	/**
	 * Two dashes go before the boundary in each part delimiter, and also after it in the closing
	 * delimiter.
	 */
	private  String PREFIX = "--" ;
	/**
	 * CRLF line ending that multipart headers and part separators require.
	 */
	private  String LINEND = "\r\n";
	private  String MULTIPART_FROM_DATA = "multipart/form-data";
	private  String CHARSET = "UTF-8";

	private String actionUrl = "";
	private String fileName = "";
	private Map<String,String> params = null;

	/**
	 * Read timeout in milliseconds, 20 seconds until setReadTimesOut is called.
	 */
	private int readTimesOut = 20000;

	/**
	 * Connect timeout in milliseconds, 6 seconds by default.
	 */
	private int connectionTimeOut = 6000;
	
	/**
	 * Stores the target URL used by every upload and starts with an empty parameter map.
	 */
	public HttpFileUpload(String paraUrl)
	{
		this.actionUrl = paraUrl;
		this.params = new HashMap<String, String>();
	}

	/**
	 * Takes seconds and stores milliseconds, e.g. 15 becomes 15000; zero or a negative value gives
	 * 10000, not the initial 20000.
	 */
	public void setReadTimesOut(int readTimesOut) {
		
		if ( readTimesOut > 0 )
		{
			this.readTimesOut = readTimesOut * 1000;
		}
		else
		{
			this.readTimesOut = 10000;
		}
	}
	
	/**
	 * Converts seconds to milliseconds like the read setter, e.g. 3 becomes 3000; zero or a
	 * negative value restores 6000.
	 */
	public void setConnectionOut(int connectionOut) {
		
		if ( connectionOut > 0 )
		{
			this.connectionTimeOut = connectionOut * 1000;
		}
		else
		{
			this.connectionTimeOut = 6000;
		}
	}

	public String getFileName() {
		return fileName;
	}


	/**
	 * Name placed in the file part header by uploadString and both uploadPicture methods;
	 * uploadFile uses its own argument instead.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * Recreates the map when a previous upload has cleared it, so fields can be queued again; a
	 * repeated name replaces the earlier value.
	 */
	public void addParam(String name,String value)
	{
		if ( this.params == null )
			this.params = new HashMap<String, String>();
		
		this.params.put(name, value);
	}
	


	/**
	 * Streams the file at the given path as the file part and waits for the status code, returning
	 * nothing. When the path does not exist no request is made, but the params are still cleared.
	 */
	public void uploadFile(String fileName) throws IOException 
	{
		File file = new File(fileName) ;
		if ( file == null || !file.exists() )
		{
			// do nothing;
		}
		else
		{
			URL url = new URL(actionUrl);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout(connectionTimeOut);
	        conn.setReadTimeout(readTimesOut);// 读取超时
			conn.setDoInput(true);// 允许输入
			conn.setDoOutput(true);// 允许输出
			conn.setUseCaches(false); //不允许使用缓存
			conn.setRequestMethod("POST");//请求方式
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// The Content-Type boundary has no leading dashes; each delimiter written in the body
			// adds PREFIX in front of it, as multipart requires.
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA+";boundary=" + "----------7d4a6d158c9");
			
			// Opening the output stream commits the request headers, so every property must be set
			// above this line.
			OutputStream outStream = conn.getOutputStream();
			// Text fields go first; setParams reads this.params, which must not be null at this
			// point.
			StringBuilder paraStr = setParams();
			outStream.write(paraStr.toString().getBytes());
			StringBuffer sb = new StringBuffer();
			
			sb.append(PREFIX);
			sb.append("----------7d4a6d158c9");
			sb.append(LINEND);
			// The path passed in appears in both name and filename, because the argument shadows
			// the fileName field.
			sb.append("Content-Disposition: form-data; name=\"file_" + fileName + "\"; filename=\"" + fileName
	                + "\"" + LINEND);
	        sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
	        sb.append(LINEND);
	        outStream.write(sb.toString().getBytes());
	        
	        InputStream   is = new FileInputStream(file);
	        byte[]   buffer = new byte[1024];
	        int len =0;
	        // Copies in 1 KB chunks; len holds the count actually read, so a short last chunk is
	        // written without stale buffer bytes.
	        while((len=is.read(buffer))!=-1) {
	        	outStream.write(buffer, 0, len); 
	        }
	        
	        is.close();
	        // CRLF ends the payload, then the boundary with dashes on both sides marks the end of
	        // the whole body.
	        byte[] end_data = (LINEND + PREFIX + "----------7d4a6d158c9" + PREFIX + LINEND).toString().getBytes();// 定义最后数据分隔线
	        outStream.write(end_data);
	        outStream.flush();
	        // Reading the status code completes the exchange; the code itself is neither checked
	        // nor returned.
	        conn.getResponseCode();
	        conn.disconnect();
		}
		destroy();
	}
	
	/**
	 * Adds the three login values from LoginBusiness into the shared map, overwriting any fields
	 * with the same names. It then renders every entry as a text/plain part, each opened by a
	 * boundary line and closed by CRLF. HashMap iteration order decides the order of the parts.
	 */
	private StringBuilder setParams()
	{
		// 首先组拼文本类型的参数
		StringBuilder sb = new StringBuilder();
		this.params.put(ConstCls.TOKEN, LoginBusiness.getToken());
		this.params.put(ConstCls.DPCN, LoginBusiness.getDataPro());
		this.params.put(ConstCls.MPID, LoginBusiness.getMdID());
		for (Map.Entry<String, String> entry : this.params.entrySet()) {
			sb.append(PREFIX);
			sb.append("----------7d4a6d158c9");
			sb.append(LINEND);
			sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
			sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
			sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
			sb.append(LINEND);
			sb.append(entry.getValue());
			sb.append(LINEND);
		}
		
		return sb;
	}
	
	/**
	 * Sends non-blank content as the file part and returns the response body when the status is
	 * 200. Null or blank content, or any other status, returns null.
	 */
	public String uploadString(String content) throws IOException
	{
		if ( content == null || "".equals(content.trim()) )
		{
		}
		else
		{
			URL url = new URL(actionUrl);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout(connectionTimeOut);
	        conn.setReadTimeout(readTimesOut);// 读取超时
			conn.setDoInput(true);// 允许输入
			conn.setDoOutput(true);// 允许输出
			conn.setUseCaches(false); //不允许使用缓存
			conn.setRequestMethod("POST");//请求方式
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA+";boundary=" + "----------7d4a6d158c9");
			
			OutputStream outStream = conn.getOutputStream();
			StringBuilder paraStr = setParams();
			outStream.write(paraStr.toString().getBytes());
			StringBuffer sb = new StringBuffer();
			
			sb.append(PREFIX);
			sb.append("----------7d4a6d158c9");
			sb.append(LINEND);
			sb.append("Content-Disposition: form-data; name=\"file_" + this.fileName + "\"; filename=\"" + this.fileName
	                + "\"" + LINEND);
	        sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
	        sb.append(LINEND);
	        outStream.write(sb.toString().getBytes());
	        
	        // The content is encoded with the platform default charset, not the CHARSET named in
	        // the part header.
	        outStream.write(content.getBytes());
	        byte[] end_data = (LINEND + PREFIX + "----------7d4a6d158c9" + PREFIX + LINEND).toString().getBytes();// 定义最后数据分隔线
	        outStream.write(end_data);
	        outStream.flush();
	        // Params are cleared as soon as the body is written; the destroy call at the end only
	        // matters on the paths that skip this one.
	        destroy();
	        // getResponseCode sends the buffered body if needed and blocks until the status line
	        // arrives, within the read timeout.
	        if ( conn.getResponseCode() == 200 )
	        {
	        	InputStream is = conn.getInputStream();
	        	InputStreamReader iReader = new InputStreamReader(is, "utf-8");
	        	BufferedReader buf = new BufferedReader(iReader);
	        	String line = null;
	        	StringBuffer result = new StringBuffer("");
	        	line = buf.readLine();
	        		// readLine drops line terminators, so a multi-line reply comes back as one
	        		// concatenated string.
	        		while (line != null) {
	        			result.append(line);
	        			line = buf.readLine();
	        		}
	        		line = result.toString();
	        	
	        	conn.disconnect();
	        	return line;
	        }
	        else 
	        	conn.disconnect();
		}
		
		destroy();
		return null;
	}
	
	/**
	 * Compresses the bitmap straight into the request as JPEG, with the quality chosen from len.
	 * Returns the 200 body or null, like uploadString; a null bitmap sends nothing.
	 */
	public String uploadPicture(Bitmap bitmap, int len) throws IOException
	{
		if ( bitmap != null )
		{
			URL url = new URL(actionUrl);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout(connectionTimeOut);
	        conn.setReadTimeout(readTimesOut);// 读取超时
			conn.setDoInput(true);// 允许输入
			conn.setDoOutput(true);// 允许输出
			conn.setUseCaches(false); //不允许使用缓存
			conn.setRequestMethod("POST");//请求方式
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA+";boundary=" + "----------7d4a6d158c9");
			
			OutputStream outStream = conn.getOutputStream();
			StringBuilder paraStr = setParams();
			outStream.write(paraStr.toString().getBytes());
			StringBuffer sb = new StringBuffer();
			
			sb.append(PREFIX);
			sb.append("----------7d4a6d158c9");
			sb.append(LINEND);
			sb.append("Content-Disposition: form-data; name=\"file_" + this.fileName + "\"; filename=\"" + this.fileName
	                + "\"" + LINEND);
	        sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
	        sb.append(LINEND);
	        outStream.write(sb.toString().getBytes());
	        // len picks the quality: up to 307200 inclusive gives 85, below 1048576 gives 75, up
	        // to 1572864 inclusive gives 60, and anything above gives 40. For example, len 500000
	        // fails the first test and passes the second, so the quality is 75.
	        if ( len < 300*1024+1 )
	        {
	        	bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outStream);
	        }
	        else if ( len < 1024 * 1024 )
	        {
	        	bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outStream);
	        }
	        else if ( len < 1536 * 1024 + 1)
	        {
	        	bitmap.compress(Bitmap.CompressFormat.JPEG, 60, outStream);
	        }
	        else
	        {
	        	bitmap.compress(Bitmap.CompressFormat.JPEG, 40, outStream);
	        }
	        byte[] end_data = (LINEND + PREFIX + "----------7d4a6d158c9" + PREFIX + LINEND).toString().getBytes();// 定义最后数据分隔线
	        outStream.write(end_data);
	        outStream.flush();
	        destroy();
	        if ( conn.getResponseCode() == 200 )
	        {
	        	InputStream is = conn.getInputStream();
	        	InputStreamReader iReader = new InputStreamReader(is, "utf-8");
	        	BufferedReader buf = new BufferedReader(iReader);
	        	String line = null;
	        	line = buf.readLine();
	        	StringBuffer result = new StringBuffer("");
	        		while (line != null) {
	        			result.append(line);
	        			line = buf.readLine();
	        		}
	        		line = result.toString();
	        	
	        	conn.disconnect();
	        	return line;
	        	
	        }
	        else 
	        	conn.disconnect();
		}
		
		destroy();
		return null;
	}
	
	/**
	 * Sends the same request as uploadString with the raw bytes as payload; null or empty data
	 * returns null without a request.
	 */
	public String uploadPicture(byte[] data) throws IOException
	{
		if ( data != null && data.length > 0 )
		{
			URL url = new URL(actionUrl);
	        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	        conn.setConnectTimeout(connectionTimeOut);
	        conn.setReadTimeout(readTimesOut);// 读取超时
			conn.setDoInput(true);// 允许输入
			conn.setDoOutput(true);// 允许输出
			conn.setUseCaches(false); //不允许使用缓存
			conn.setRequestMethod("POST");//请求方式
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA+";boundary=" + "----------7d4a6d158c9");
			
			OutputStream outStream = conn.getOutputStream();
			StringBuilder paraStr = setParams();
			outStream.write(paraStr.toString().getBytes());
			StringBuffer sb = new StringBuffer();
			
			sb.append(PREFIX);
			sb.append("----------7d4a6d158c9");
			sb.append(LINEND);
			sb.append("Content-Disposition: form-data; name=\"file_" + this.fileName + "\"; filename=\"" + this.fileName
	                + "\"" + LINEND);
	        sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
	        sb.append(LINEND);
	        outStream.write(sb.toString().getBytes());
	        outStream.write(data);
	        byte[] end_data = (LINEND + PREFIX + "----------7d4a6d158c9" + PREFIX + LINEND).toString().getBytes();// 定义最后数据分隔线
	        outStream.write(end_data);
	        outStream.flush();
	        destroy();
	        if ( conn.getResponseCode() == 200 )
	        {
	        	InputStream is = conn.getInputStream();
	        	InputStreamReader iReader = new InputStreamReader(is, "utf-8");
	        	BufferedReader buf = new BufferedReader(iReader);
	        	String line = null;
	        	line = buf.readLine();
	        	StringBuffer result = new StringBuffer("");
	        		while (line != null) {
	        			result.append(line);
	        			line = buf.readLine();
	        		}
	        		line = result.toString();
	        	
	        	conn.disconnect();
	        	return line;
	        }
	        else 
	        	conn.disconnect();
		}
		destroy();
		return null;
	}
	/**
	 * Drops the parameter map so the next request does not resend this upload's fields; setParams
	 * relies on addParam having recreated it.
	 */
	private void destroy()
	{
		this.params = null;
	}
}
