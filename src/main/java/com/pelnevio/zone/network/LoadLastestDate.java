/*
 * Fetches the text body of a URL with a GET through HttpURLConnection, using the stored url when
 * no argument is given, and returns it as one string.
 */
package com.pelnevio.zone.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LoadLastestDate {
	
	private String fileName;
	private String url;	
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public LoadLastestDate()
	{
		
	}	
	
	public LoadLastestDate(String url)
	{
		this.url=url;
	}
	
	/**
	 * Returns the body with line breaks removed. Returns an empty string when neither the argument
	 * nor the stored url is set, and null for a malformed URL, an I/O failure or a status of 400
	 * or higher.
	 */
	public String getResponse(String httpUrl)
	{
		String result = "";
		
		if(httpUrl == null || "".equals(httpUrl))
		{
			httpUrl = this.url;
		}
		
		if(httpUrl == null || "".equals(httpUrl))
		{
			return result;
		}
		else
		{
			StringBuffer sb = new StringBuffer("");
			URL url = null;
			try {
				url = new URL(httpUrl);
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(6000);
					conn.setReadTimeout(10000);
					// Timeouts are fixed here at 6 and 10 seconds; nothing in this class changes
					// them.
					conn.connect();
					InputStream is = conn.getInputStream();
					InputStreamReader iReader = new InputStreamReader(is, "UTF-8");
					BufferedReader buf = new BufferedReader(iReader);
					int resCode = conn.getResponseCode();
					if ( resCode >= 400 )
					{
						return null;
					}
					String str = null;

					str = buf.readLine();

					while (str != null) {
						sb.append(str);
						str = buf.readLine();
					}
					
					conn.disconnect();

					is.close();
					result = sb.toString();
				} catch (IOException e) {
					result = null;
				}
			} catch (MalformedURLException e) {
				result = null;
			}
		}
		return result;
	}

}
