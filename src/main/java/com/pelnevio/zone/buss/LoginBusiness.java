/*
 * Manages one signed-in user for the whole app through static state: the server URLs, the files
 * directory, the current Person and the login flag. The constructors, or isLogin(Context), must
 * run first, because login and the other requests read those URLs and that directory from static
 * fields. login posts credentials, parses the reply into a Person and, on success, saves name,
 * password and an auto-login type to a properties file. isAutoLogin reads that file back and logs
 * in again, while register, modify and modifyPass post profile changes and update the shared user.
 * The static getters give guest or fallback values when no user is set.
 */
package com.pelnevio.zone.buss;

import android.content.Context;
import android.util.Log;

import com.pelnevio.zone.R;
import com.pelnevio.zone.datamodel.Person;
import com.pelnevio.zone.network.NewNetHttpPost;
import com.pelnevio.zone.util.ConstCls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

public class LoginBusiness implements Serializable {

	private static final long serialVersionUID = 104L;
	public static final String userFile="user_xt.data";
	public final static String autoLogin="autoLogin";
	public final static String userCode="userCode";
	public final static String userPassword="userPassword";
	
	/**
	 * Shared by every instance and by the static methods, so whichever constructor or
	 * isLogin(Context) ran last decides the context, directory and URLs in use.
	 */
	private static boolean ISLOGIN=false;
	private static Person user=null;
	private static File dir=null;
	
	/**
	 * Default id returned by getUserCode, and also by getUserName, when no user is logged in.
	 */
	public static String guestId="0";
	public static String guestName="guest";
	private static String iccId="";
	
	private static Context selfContext=null;

	private static String loginUrl="";
	private static String regUrl="";
	private static String modifyUrl="";
	private static String fetchUrl="";
	private static String modifyPasswdUrl="";
	/**
	 * Set by a failed request and left unchanged on success. login stores short codes such as
	 * "-33" or "-1", while register, modify and modifyPass store localized text from string
	 * resources.
	 */
	public static String errorCode;
	
	public static double logLatitude=0;
	public static double logLongitude=0;
	
	/**
	 * Stores the context statically and takes the app's private files directory as the place for
	 * user_xt.data.
	 */
	public LoginBusiness(Context ctx) {
		selfContext=ctx;
		dir = selfContext.getFilesDir();
		loginUrl=selfContext.getString(R.string.loginUrl);
		regUrl=selfContext.getString(R.string.regUrl);
		modifyUrl=selfContext.getString(R.string.modifyUrl);
		fetchUrl=selfContext.getString(R.string.fetchUrl);
		modifyPasswdUrl=selfContext.getString(R.string.modifyPasswdUrl);
	}

	/**
	 * Same as the other constructor, except that the caller chooses the directory where
	 * user_xt.data is read and written.
	 */
	public LoginBusiness(File path,Context ctx) {
		dir = path;
		selfContext=ctx;
		loginUrl=selfContext.getString(R.string.loginUrl);
		regUrl=selfContext.getString(R.string.regUrl);
		modifyUrl=selfContext.getString(R.string.modifyUrl);
		fetchUrl=selfContext.getString(R.string.fetchUrl);
		modifyPasswdUrl=selfContext.getString(R.string.modifyPasswdUrl);
	}

	/**
	 * Returns the saved autoLogin value, or null if there is no directory, no file, no such key,
	 * or the read fails.
	 */
	public String getAuto(){
		String auto = null;
		if(dir==null){
			return auto;
		}
		File f=new File(dir,userFile);
		if(f==null||!f.exists()){
			return auto;
		}
		try {
			Properties prop = new Properties();
			prop.load(new FileInputStream(f));
			auto=prop.getProperty(autoLogin);
		} catch (FileNotFoundException e) {
			Log.w(this.getClass().getName(),"File not found.");
		} catch (IOException e) {
			Log.w(this.getClass().getName(),"io exception.");
		}
		return auto;
	}
	/**
	 * Builds a Person from the saved file with the stored name and password, or returns null when
	 * the file is absent or unreadable. The autoLogin value is placed in the address field.
	 */
	public Person getInfo(){
		Person tmpPp = null;
		if(dir==null){
			return tmpPp;
		}
		File f=new File(dir,userFile);
		if(f==null||!f.exists()){
			return tmpPp;
		}
		try {
			tmpPp=new Person();
			Properties prop = new Properties();
			prop.load(new FileInputStream(f));
			tmpPp.setAddress(prop.getProperty(autoLogin));
			tmpPp.setUserName(prop.getProperty(userCode));
			tmpPp.setUserPassword(prop.getProperty(userPassword));
		} catch (FileNotFoundException e) {
			Log.w(this.getClass().getName(),"File not found.");
			tmpPp=null;
		} catch (IOException e) {
			Log.w(this.getClass().getName(),"io exception.");
			tmpPp=null;
		}
		return tmpPp;
	}
	/**
	 * Logs in again in the background, but only when the saved autoLogin value is exactly "2". Any
	 * other value, a missing file or a failed login leaves the result false.
	 */
	public static boolean isAutoLogin(){
		boolean isAuto=false;
		if(dir==null){
			return isAuto;
		}
		File f=new File(dir,userFile);
		if(f==null||!f.exists()){
			return isAuto;
		}
		try {
			Properties prop = new Properties();
			prop.load(new FileInputStream(f));
			String auto = prop.getProperty(autoLogin);
			if("2".equals(auto)){
				String un=prop.getProperty(userCode);
				String up=prop.getProperty(userPassword);
				// This call sets the shared user and, on success, rewrites user_xt.data with the
				// same credentials and type "2".
				user=login(un, up, "2");
				if(user==null){
					isAuto=false;
				}else{
					isAuto=true;
				}
			}
		} catch (FileNotFoundException e) {
			Log.w("com.pelnevio.zone.buss.LoginBusiness","File not found.");
		} catch (IOException e) {
			Log.w("com.pelnevio.zone.buss.LoginBusiness","io exception.");
		}
		return isAuto;
	}
	
	/**
	 * Can only turn a true flag into false, for example after setUser(null) or reset. It never
	 * sets the flag to true.
	 */
	public static boolean isLogin(){
		if(ISLOGIN){
			ISLOGIN= (user==null)?false:true;
		}
		return ISLOGIN;
	}
	/**
	 * When not logged in, reloads the URLs and directory from the given context and then tries
	 * auto-login. This lets code that starts before any LoginBusiness is built still restore a
	 * saved session.
	 */
	public static boolean isLogin(Context cc){
		if(!ISLOGIN){
			Log.w("duplicate login","enter yes");
			selfContext=cc;
			dir = selfContext.getFilesDir();
			loginUrl=selfContext.getString(R.string.loginUrl);
			regUrl=selfContext.getString(R.string.regUrl);
			modifyUrl=selfContext.getString(R.string.modifyUrl);
			fetchUrl=selfContext.getString(R.string.fetchUrl);
			modifyPasswdUrl=selfContext.getString(R.string.modifyPasswdUrl);
			if(user==null){
				isAutoLogin();
			}
			ISLOGIN= (user==null)?false:true;
		}
		return ISLOGIN;
	}
	public static Person getUser() {
		return user;
	}
	/**
	 * Passing null also clears the login flag. Passing a Person does not set the flag; only login
	 * does.
	 */
	public static void setUser(Person pp) {
		if(pp==null){
			ISLOGIN=false;
		}
		LoginBusiness.user = pp;
	}

	/**
	 * Maps the server reply to errorCode and returns null for "-11", "-22" or "-33" (becoming
	 * "-33"), "0" ("-21"), "406", and "401" or "402" ("-1", which also clears the user). Any other
	 * reply is parsed as a profile.
	 */
	public static Person login(String name, String pwd,String autoType) {
		

		NewNetHttpPost httpPost = new NewNetHttpPost();
		httpPost.setReadTimeout(6);
		httpPost.setUrl(loginUrl);
		httpPost.addNameValuePair("Action", "1");
		httpPost.addNameValuePair("UserName", name);
		httpPost.addNameValuePair("Password", pwd);
		httpPost.addNameValuePair("osName", "android");
		
		String retStr =httpPost.doRequest(dir, "/jwyzone/dataFiles/", "profile.data", true);
		if("-11".equals(retStr)||"-33".equals(retStr)||"-22".equals(retStr)){//connect error
			errorCode="-33";
			return null;
		}else if("0".equals(retStr)){
			errorCode="-21";
			return null;
		}else if("406".equals(retStr)){
			errorCode="406";
			return null;
		}else if("401".equals(retStr)||"402".equals(retStr)){
			errorCode="-1";
			user=null;
			return null;
		}else{
			// Fields are joined by this separator, in the order parsePerson reads them.
			String [] itemArray = retStr.split("--g85w-wls--");
			if(itemArray!=null){
				user=parsePerson(itemArray);
			}else{
				user=null;
			}
			if (user == null) {
				return user;
			}else{
				ISLOGIN=true;
				// The parsed reply carries no password, so the one just sent is kept on the user
				// for modifyPass to send as the old password.
				user.setUserPassword(pwd);
				writeToFile(name, pwd,autoType);
				return user;
			}
		}
		
	}

	/**
	 * Returns null on a connection error, "404", "0", the ConstCls.REmail value unchanged, or "1"
	 * for any other reply. On "1" the given Person becomes the current user, but the login flag
	 * stays unchanged.
	 */
	public String register(Person person){
		NewNetHttpPost httpPost = new NewNetHttpPost();
		httpPost.setReadTimeout(10);
		httpPost.setUrl(regUrl);
		httpPost.addNameValuePair("Action", "2");
		httpPost.addNameValuePair("UserName", person.getUserName());
		httpPost.addNameValuePair("Password", person.getUserPassword());
		
		httpPost.addNameValuePair("nick", person.getNickname());
		
		httpPost.addNameValuePair("email", person.getEmail());
		httpPost.addNameValuePair("osName", "android");
		String ret=httpPost.doRequest(dir, "/jwyzone/dataFiles/", "tmp.data", false);
		if("-11".equals(ret)||"-33".equals(ret)||"-22".equals(ret)){//connect error
			errorCode=selfContext.getString(R.string.connectError);
			return null;
		}else if("404".equals(ret)){
			return "404";
		}else if("0".equals(ret)){
			return "0";
		}else if(ConstCls.REmail.equals(ret)){
			return ret;
		}else {
			user = person;
			return "1";
		}
		
	}
	/**
	 * Returns "0" when no user is logged in or the server answers "-1" or "0". It returns null on
	 * a connection error.
	 */
	public String modify(Person per) {
		if(user==null){
			return "0";
		}
		
		NewNetHttpPost httpPost = new NewNetHttpPost();
		httpPost.setReadTimeout(7);
		httpPost.setUrl(modifyUrl);
		
		String userName="";
		if(user!=null) userName=user.getUserName();
		// The name always comes from the current user, so a name set on per is overwritten.
		per.setUserName(userName);
		
		httpPost.addNameValuePair("UserName", per.getUserName());
		httpPost.addNameValuePair(ConstCls.USERCODE, user.getUserID());
		httpPost.addNameValuePair("sex", per.getSex());
		
		
		
		httpPost.addNameValuePair("email", per.getEmail());
		httpPost.addNameValuePair("nick", per.getNickname());
		httpPost.addNameValuePair("currCity", per.getAddress());
		httpPost.addNameValuePair("birthDay", per.getBirthday());
		httpPost.addNameValuePair("school", per.getGraduateFrom());
		httpPost.addNameValuePair("company", per.getWorkUnit());
		httpPost.addNameValuePair("osName", "android");
		String ret=httpPost.doRequest(dir, "/jwyzone/dataFiles/", "tmp.data", false);
		if("-11".equals(ret)||"-33".equals(ret)||"-22".equals(ret)){//connect error
			errorCode=selfContext.getString(R.string.connectError);
			return null;
		}else if("-1".equals(ret)){
			errorCode=selfContext.getString(R.string.netAnomalies);
			return "0";
		}else if("0".equals(ret)){
			errorCode=selfContext.getString(R.string.nothinginfo);
			return "0";
		}else if(ConstCls.REmail.equals(ret)){
			return ret;
		}else {
			// The edit form's Person has no id, token, avatar, location or password, so these are
			// copied from the current user before it replaces that user.
			per.setUserID(user.getUserID());
			per.setHeadUrl(user.getHeadUrl());
			per.setHeadImgUrl(user.getHeadImgUrl());
			per.setLongitude(user.getLongitude());
			per.setLatitude(user.getLatitude());
			per.setwAddress(user.getwAddress());
			per.setUserPassword(user.getUserPassword());
			per.setAccessToken(user.getAccessToken());
			per.setDataProtocol(user.getDataProtocol());
			per.setMbId(user.getMbId());
			user = per;
			return "1";
		}
	}
	/**
	 * Sends the current user's stored password as the old one and per's password as the new one.
	 */
	public String modifyPass(Person per) {
		if(user==null){
			return "0";
		}
		NewNetHttpPost httpPost = new NewNetHttpPost();
		httpPost.setReadTimeout(7);
		httpPost.setUrl(modifyPasswdUrl);
		
		httpPost.addNameValuePair("UserName", per.getUserName());
		httpPost.addNameValuePair(ConstCls.USERCODE, per.getUserID());
		
		String old="";
		if(user!=null) old=user.getUserPassword();
		httpPost.addNameValuePair("oldPassword", old);
		httpPost.addNameValuePair("newPassword", per.getUserPassword());
		httpPost.addNameValuePair("osName", "android");
		String ret=httpPost.doRequest(dir, "/jwyzone/dataFiles/", "tmp.data", false);
		if("-11".equals(ret)||"-33".equals(ret)||"-22".equals(ret)){//connect error
			errorCode=selfContext.getString(R.string.connectError);
			return null;
		}else if("-1".equals(ret)){
			errorCode=selfContext.getString(R.string.netAnomalies);
			return "0";
		}else if("0".equals(ret)){
			errorCode=selfContext.getString(R.string.nothinginfo);
			return "0";
		}else {
			// Only the in-memory user changes here. user_xt.data still holds the password written
			// by the last login.
			user.setUserPassword(per.getUserPassword());
			return "1";
		}
		
	}
	/**
	 * Clears the session in memory only; the saved file is kept, so auto-login can restore it
	 * later.
	 */
	public static void reset() {
		ISLOGIN=false;
		user=null;
	}
	/**
	 * Properties.store replaces the whole file, so only the latest name, password and type are
	 * kept. It does nothing when no directory has been set.
	 */
	private static void writeToFile(String name, String pwd,String auto) {
		if(dir==null){
			return ;
		}
		Properties prop = new Properties();
		prop.setProperty(autoLogin, auto);
		prop.setProperty(userCode, name);
		prop.setProperty(userPassword, pwd);
		
		File f=new File(dir,userFile);
		try {
			prop.store(new FileOutputStream(f), "Login");
		} catch (FileNotFoundException e) {
			Log.w("com.pelnevio.zone.buss.LoginBusiness","while save file, file not found.");
		} catch (IOException e) {
			Log.w("com.pelnevio.zone.buss.LoginBusiness","while save file, occured io exception.");
		}

	}
	
	/**
	 * Unlike getUserName, this checks only that a user exists, not the login flag.
	 */
	public static String getUserCode() {
		return (user!=null)?user.getUserID():guestId;
	}

	public static String getUserName() {
		return user==null||!isLogin() ? guestId : user.getUserName();
	}
	public static String getNickname() {
		return user==null||!isLogin() ? guestName : user.getNickname();
	}

	public static String getToken() {
		return (user!=null)?user.getAccessToken():"-1";
	}

	public static String getMdID() {
		return (user!=null)?user.getMbId():iccId;
	}
	public static void setIcID(String icc) {
		iccId=icc;
	}
	public static String getDataPro() {
		return (user!=null)?user.getDataProtocol():"custom";
	}
	

	
	/**
	 * Needs at least three fields (token, name, id) or it returns null. Later fields are read only
	 * when present, so a reply of five fields sets sex and nickname and leaves the rest unset.
	 */
	private static Person parsePerson(String [] itemArray){
		Person logPerson=null;
		int i=itemArray.length;
		if(i>2){
			logPerson=new Person();
			logPerson.setAccessToken(itemArray[0]);
			logPerson.setUserName(itemArray[1]);
			logPerson.setUserID(itemArray[2]);
			// Index 2 fills both the id and the user code.
			logPerson.setUserCode(itemArray[2]);
			if(i>3) logPerson.setSex(itemArray[3]);
			if(i>4) logPerson.setNickname(itemArray[4]);
			if(i>5) logPerson.setBirthday(itemArray[5]);
			if(i>6) logPerson.setAddress(itemArray[6]);
			if(i>7) logPerson.setGraduateFrom(itemArray[7]);
			if(i>8) logPerson.setWorkUnit(itemArray[8]);
			// One value serves as both the head URL and the head image URL.
			if(i>9){
				logPerson.setHeadUrl(itemArray[9]);
				logPerson.setHeadImgUrl(itemArray[9]);
			}
			if(i>10) logPerson.setEmail(itemArray[10]);
			if(i>11) logPerson.setLongitude(itemArray[11]);
			if(i>12) logPerson.setLatitude(itemArray[12]);
			if(i>13) logPerson.setwAddress(itemArray[13]);
			
		}
		return logPerson;
		
	}
}
