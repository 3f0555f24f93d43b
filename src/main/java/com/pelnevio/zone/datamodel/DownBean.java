/*
 * Tracks one download: the app's id, name, package name, author, level, area and pricing, a
 * download URL and a uri, the total and downloaded sizes, and a status code drawn from the STATUS_
 * constants. GetListByDBCursor rebuilds these beans from a database cursor row by row, reading
 * each column by name. It appends each bean to the caller's list and skips any appId already
 * present. The user code lives in a field here through overrides of the BaseModel accessors, while
 * the cursor's image URL goes into the inherited head image field.
 */
package com.pelnevio.zone.datamodel;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

public class DownBean extends BaseModel implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * The codes run from 0 to 4. status holds one of them, and a new bean starts at
	 * STATUS_DOWNLOADING, which is 0, read when the object is created.
	 */
	public static int STATUS_DOWNLOADING = 0; // 正在下载
	public static int STATUS_DOWNLOAD_OK = 1; // 下载完毕
	public static int STATUS_INSERT_OK = 2; // 安装完毕
	public static int STATUS_ERROR = 3; // 异常
	public static int STATUS_STOP = 4; // 暂停
	
	private String appId;
	private String area;// 所属地区
	private String updatadownloadStateUrl; 
	
	/**
	 * Filled from the "_id" column by GetListByDBCursor.
	 */
	private int id;			//在表中的顺序
	
	private String err = "0";  //是否有错
	
	private String pgName; //包名
	
	private String appAuther ;
    private String appLevel ;
	
	private String url;			//下载url
	private String uri ;
	private String appName;	//下载的名称

	/**
	 * Both sizes are ints starting at 0; GetListByDBCursor fills them from the "_size" and
	 * "downsize" columns.
	 */
	private int size = 0;			//文件大小
	private int downsize = 0;		//已下载的量
	
	private int status = STATUS_DOWNLOADING;		//当前下载状态
	
	private String userCode; 
	
	private String appCostType;// 应用费用类型
	private String appCostAmount;// 应用费用金额
	private String appFree;// 是否免费
	
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getUpdatadownloadStateUrl() {
		return updatadownloadStateUrl;
	}

	public void setUpdatadownloadStateUrl(String updatadownloadStateUrl) {
		this.updatadownloadStateUrl = updatadownloadStateUrl;
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	@Override
	public String getErr() {
		return err;
	}
	
	@Override
	public void setErr(String err) {
		this.err = err;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getAppName() {
		return appName;
	}
	
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public int getSize() {
		return size;
	}
	
	public void setSize(int size) {
		this.size = size;
	}

	public int getDownsize() {
		return downsize;
	}
	
	public void setDownsize(int downsize) {
		this.downsize = downsize;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Keeps the user code in this class's userCode field, which GetListByDBCursor fills from the
	 * "usercode" column.
	 */
	@Override
	public String getUserCode() {
		return userCode;
	}

	@Override
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
	
	public String getPgName() {
		return pgName;
	}

	public void setPgName(String pgName) {
		this.pgName = pgName;
	}
	
	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
	
	public String getAppAuther() {
		return appAuther;
	}

	public void setAppAuther(String appAuther) {
		this.appAuther = appAuther;
	}
	
	public String getAppLevel() {
		return appLevel;
	}

	public void setAppLevel(String appLevel) {
		this.appLevel = appLevel;
	}
	public String getAppCostType() {
		return appCostType;
	}

	public void setAppCostType(String appCostType) {
		this.appCostType = appCostType;
	}
	
	public String getAppCostAmount() {
		return appCostAmount;
	}

	public void setAppCostAmount(String appCostAmount) {
		this.appCostAmount = appCostAmount;
	}
	
	public String getAppFree() {
		return appFree;
	}
	
	public void setAppFree(String appFree) {
		this.appFree = appFree;
	}

	/**
	 * Reads from the cursor's current position onward, so rows already passed are not seen. It
	 * returns the size of the whole list, not the number of rows added. For example, a list
	 * holding appIds "a" and "b" plus a cursor with rows "b" then "c" ends with three beans and
	 * returns 3. Every element already in the list must be a DownBean with a non-null appId, since
	 * each one is cast and its appId compared.
	 */
	public static int GetListByDBCursor(ArrayList _beanList,Cursor _cursor){
		
		while(_cursor.moveToNext())
		{
			DownBean dbean = new DownBean();
			
			// Each column is looked up by name on every row, so the names must match the table
			// exactly, including the leading underscores on _id, _url, _size, _status and _uri.
			int index = _cursor.getColumnIndex("_id");
			dbean.setId(_cursor.getInt(index));
			
			index = _cursor.getColumnIndex("appId");
			dbean.setAppId(_cursor.getString(index));
			
			index = _cursor.getColumnIndex("_url");
			dbean.setUrl(_cursor.getString(index));
			
			index = _cursor.getColumnIndex("appName");
			dbean.setAppName(_cursor.getString(index));

			index = _cursor.getColumnIndex("_size");
			dbean.setSize(_cursor.getInt(index));
			
			index = _cursor.getColumnIndex("downsize");
			dbean.setDownsize(_cursor.getInt(index));
			
			index = _cursor.getColumnIndex("_status");
			dbean.setStatus(_cursor.getInt(index));
			
			index = _cursor.getColumnIndex("usercode");
			dbean.setUserCode(_cursor.getString(index));
			
			index = _cursor.getColumnIndex("area");
			dbean.setArea(_cursor.getString(index));
			
			index = _cursor.getColumnIndex("_uri");
			dbean.setUri(_cursor.getString(index));
			
			index = _cursor.getColumnIndex("pgName");
			dbean.setPgName(_cursor.getString(index));
			
			// There is no image field here, so the value goes into the head image URL inherited
			// from BaseModel.
			index = _cursor.getColumnIndex("imgUrl");
			dbean.setHeadImgUrl(_cursor.getString(index));

			// Checked only after the row's bean is built, so with a null list exactly one row is
			// consumed, nothing is kept, and the method returns 0.
			if(_beanList == null){
				break;
			}
			
			// 按appId去重
			boolean flag = false;
			// Scans everything already in the list, including beans the caller put there before
			// the call. A row whose appId matches any of them, or an earlier row of this cursor,
			// is dropped, so the first bean seen for an appId is kept.
			for(Object obj : _beanList){
				DownBean db = (DownBean)obj;
				if(db.getAppId().equals(dbean.getAppId())){
					flag = true;
					break;
				}
			}
			
			if(!flag){
				_beanList.add(dbean);
			}
			
		}
		
		// The count includes beans that were in the list before the call as well as those just
		// added.
		return _beanList == null ? 0 : _beanList.size();
	}
	
}
