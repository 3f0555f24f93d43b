/*
 * Stores and reads app download records in the t_res_down table, matched by user code, package
 * name, app id or row id. Every instance shares one static SQLiteDatabase handle that openWrite
 * and openRead replace through DBClient. saveToDB and getAllRecord open the handle themselves. The
 * other delete, update, query and transaction methods use whatever handle is open at the time.
 * Query methods hand back the live Cursor to the caller and return null if the query throws.
 */
package com.pelnevio.zone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelnevio.zone.datamodel.DownBean;

/**
 * 下载应用数据库操作类。
 */
public class DownappDataHelperDB {
    /**
     * Kept only so the constructor can build the DBClient.
     */
    private final Context context;
    /**
     * Because this is static, an open or close call on any instance replaces or closes the handle
     * that every other instance is using.
     */
    private static SQLiteDatabase db;
    private DBClient dbHelper;

    /**
     * The insert and update methods declare local variables with the same name, which hide this
     * constant inside them.
     */
    public static final long result = 1;
    private Cursor cursor = null;

    public Cursor getCursor() {
        return cursor;
    }
    /**
     * 初使化对象
     */
    public DownappDataHelperDB(Context ctx) {
        this.context = ctx;
        dbHelper = new DBClient(context);
    }


    /**
     * 打开数据库
     */
    public DownappDataHelperDB openWrite() throws SQLException {
        // The old handle is closed first, so the static field only ever holds the handle opened
        // last. A handle opened for reading is replaced when openWrite is called.
        if (db != null)
            db.close();
        db = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * 打开数据库
     */
    public DownappDataHelperDB openRead() throws SQLException {
        if (db != null)
            db.close();
        db = dbHelper.getReadableDatabase();
        return this;
    }

    /**
     * 开始事务
     */
    public void setTransactionBegin() {
        // Works on the shared handle, so an open call must come first. Each begin must be followed
        // by setTransactionSucess or setTransactionFailure.
        db.beginTransaction();
    }

    /**
     * 提交事务
     */
    public void setTransactionSucess() {
        // Android commits only when the transaction is marked successful before endTransaction.
        // setTransactionFailure ends it without that mark, so its changes are rolled back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 停止事务
     */
    public void setTransactionFailure() {
        if (db != null) db.endTransaction();
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // The db field keeps pointing at the closed handle, so the next openWrite or openRead
        // calls close on it again before reopening.
        if (db != null) db.close();
        if (dbHelper != null) dbHelper.close();
    }

    public void deleteByUrl(String _url, String userCode) throws SQLException {
        // Only _url is bound as a parameter. userCode is pasted into the SQL text as written, so
        // it must be a numeric string: "42" gives "usercode = 42".
        db.execSQL(" delete from t_res_down where _url=? and usercode = " + userCode, new Object[]{_url});
    }

    public void deleteByPgName(String pgName, String userCode) throws SQLException {
        db.execSQL(" delete from t_res_down where pgName=? and usercode = " + userCode, new Object[]{pgName});
    }

    public void deleteBySoftIdandStatus(String softId, String userCode, String status) throws SQLException {
        // All three values are bound as parameters, so the user code and status are compared as
        // text.
        db.execSQL(" delete from t_res_down where appId = ? and usercode = ? and _status = ?", new Object[]{softId, userCode, status});
    }

    public void deleteByPgNameandStatus(String pName, String userCode, String status) throws SQLException {
        db.execSQL(" delete from t_res_down where pgName = ? and usercode = ? and _status = ?", new Object[]{pName, userCode, status});
    }

    public void deleteAllRecord() throws SQLException {
        // Removes the rows of every user, not just one.
        db.execSQL(" delete from t_res_down");
    }

    public void deleteByUserCode(String userCode) throws SQLException {
        // As in deleteByUrl, userCode goes straight into the SQL text and must be numeric.
        db.execSQL(" delete from t_res_down where usercode= " + userCode);
    }

    public void deleteBypgName(String pgName) throws SQLException {
        db.execSQL(" delete from t_res_down where pgName= ?", new Object[]{pgName});
    }

    public void deleteBypgNameorUserCode(String usercode, String pgName) throws SQLException {
        // Both conditions are joined with "and", so a row is deleted only when its user code and
        // package name both match.
        db.execSQL(" delete from t_res_down where usercode = ? and pgName= ?", new Object[]{usercode, pgName});
    }

    /**
     * 插入一条记录
     */
    public long insertRecord(ContentValues cv) {
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        long result = db.insert("t_res_down", null, cv);
        return result;
    }


    /**
     * 更新一条记录
     */
    public long updataStatus(ContentValues cv, String usercode, String pgName) {
        // Returns the number of rows changed. Every row with this user and package is updated.
        long result = db.update("t_res_down", cv, "usercode=? and pgName=?", new String[]{usercode, pgName});
        return result;
    }

    /**
     * 更新一条记录 根据appId和用户
     */
    public long updateByAppID(ContentValues cv, String url) {
        // The url argument is compared with appId, and the user code is taken from cv itself, so
        // cv must contain "usercode". updateDb passes the bean's appId here.
        long result = db.update("t_res_down", cv, "appId=? and usercode =?", new String[]{url, cv.getAsString("usercode")});
        return result;
    }

    /**
     * 更新一条记录 根据id
     */
    public long updateStatus(ContentValues cv, String id) {
        // Matches on the primary key, passed in as a string.
        long result = db.update("t_res_down", cv, "_id = ?", new String[]{id});
        return result;
    }

    /**
     * 更新下载记录
     */
    public long updateDb(DownBean dbb, int which) {
        // Stays 0 when dbb is null or when which is neither 1 nor 2. The handle must already be
        // open.
        long result = 0;
        if (dbb == null) {
            return result;
        }
        // Unlike saveToDB, this leaves out area and the author, free, level and cost columns, so
        // those columns keep their stored values.
        ContentValues cv = new ContentValues();
        cv.put("appId", dbb.getAppId());
        cv.put("_size", dbb.getSize()); //总大小
        cv.put("_status", dbb.getStatus()); //状态
        cv.put("_uri", dbb.getUri()); //uri
        cv.put("_url", dbb.getUrl()); //url
        cv.put("appName", dbb.getAppName()); //软件名称
        cv.put("downsize", dbb.getDownsize()); //已下载大小
        cv.put("imgUrl", dbb.getHeadImgUrl()); //头像
        cv.put("pgName", dbb.getPgName()); //包名
        cv.put("usercode", dbb.getUserCode()); //用户
        if (which == 1) { //根据appid更新
            result = updateByAppID(cv, dbb.getAppId());
        } else if (which == 2) {  //根据id来更新
            // String concatenation turns the int id into text, for example 7 becomes "7".
            result = updateStatus(cv, dbb.getId() + "");
        }

        return result;
    }


    /**
     * 保存到数据库
     */
    public long saveToDB(DownBean dbb) {
        long result = 0;
        if (dbb == null) {
            return result;
        }

        // An SQLException from opening or from any write sets the result to 0. Otherwise the
        // result is the new row id from an insert or the count of rows changed by an update.
        try {
            openWrite();
            ContentValues cv = new ContentValues();
            cv.put("appId", dbb.getAppId());
            cv.put("_size", dbb.getSize());
            cv.put("_status", dbb.getStatus());
            cv.put("_uri", dbb.getUri());
            cv.put("_url", dbb.getUrl());
            cv.put("appName", dbb.getAppName());
            cv.put("downsize", dbb.getDownsize()); //已下载大小
            cv.put("area", dbb.getArea());
            cv.put("imgUrl", dbb.getHeadImgUrl());
            cv.put("pgName", dbb.getPgName()); //包名
            cv.put("usercode", dbb.getUserCode()); //用户

            cv.put("appAuther", dbb.getAppAuther());
            cv.put("appFree", dbb.getAppFree());
            cv.put("appLevel", dbb.getAppLevel());
            cv.put("appCostType", dbb.getAppCostType());
            cv.put("appCostAmount", dbb.getAppCostAmount());

            // 有id时按id判断记录是否存在, 否则按appId判断
            if (dbb.getId() > 0) {
                if (haveRecordByID(dbb.getId())) {
                    result = updateByAppID(cv, dbb.getAppId());
                } else {
                    result = insertRecord(cv);
                }
            } else {
                // haveRecordByAppID checks appId across all users, while updateByAppID also
                // requires the user code to match.
                if (haveRecordByAppID(dbb.getAppId())) {
                    result = updateByAppID(cv, dbb.getAppId());
                } else {
                    result = insertRecord(cv);
                }
            }
            // Closes both the handle and DBClient, so the next call on any instance has to open
            // again.
            close();

        } catch (SQLException ex) {
            //打开数据库失败
            result = 0;
        }
        return result;
    }


    /**
     * 查找用户的所有下载记录
     *
     * @return 查询结果, 出错返回null
     */
    public Cursor getAllRecord(String userCode) {
        Cursor cursor = null;
        try {
            // Opens a readable handle itself, which closes any handle another caller has open.
            openRead();
            String[] feild = new String[]{"_id", "_url", "appName", "appId", "_status", "_uri", "pgName", "downsize", "area",
                    "appAuther", "appLevel", "appFree", "appCostType", "appCostAmount", "_size", "usercode", "imgUrl"};
            // parseInt decides the filter: "007" becomes usercode=7, while "abc" throws
            // NumberFormatException, which the catch turns into a null return.
            cursor = db.query("t_res_down", feild, "usercode=" + Integer.parseInt(userCode), null, null, null, null);
        } catch (Exception e) {
            Log.v("tagRecordRID", "the wrong is userCode :" + e.getMessage());
            return null;
        }
        return cursor;
    }

    /**
     * Does not open the database, so it depends on a handle that is already open. It returns rows
     * for all users.
     */
    public Cursor getBypgName(String pgName) {
        Cursor cursor = null;
        try {
            String[] feild = new String[]{"_id"};
            cursor = db.query("t_res_down", feild, "pgName=?", new String[]{pgName}, null, null, null);
        } catch (Exception e) {
            Log.v("tagRecordRID", "the wrong is userCode :" + e.getMessage());
            return null;
        }
        return cursor;
    }

    /**
     * 使用游戏ID查找记录
     *
     * @param appID
     * @return 查询结果, 出错返回null
     */
    public Cursor getRecordByAppID(String appID) {
        Cursor cursor = null;
        try {
            String[] feild = new String[]{"_id", "_url", "appName", "appId", "_status", "_uri", "pgName", "downsize", "_size", "usercode", "imgUrl"};
            // Because appID is a String, String.valueOf returns the text "null" when appID is
            // null.
            cursor = db.query("t_res_down", feild, "appId=?", new String[]{String.valueOf(appID)}, null, null, null);
        } catch (Exception e) {
            Log.v("tagRecordRID", "the wrong is userCode :" + e.getMessage());
            return null;
        }
        return cursor;
    }

    //根据用户和包名查询记录
    public Cursor getRecordByStatus(String usercode, String pgName) {
        Cursor cursor = null;
        try {
            String[] feild = new String[]{"_id", "appId", "_url", "appName", "_size", "downsize", "_status", "usercode", "area", "_uri", "pgName", "imgUrl"};
            // Returns every row for this user and package, with a smaller set of columns than
            // getAllRecord.
            cursor = db.query("t_res_down", feild, "usercode = ? and pgName = ?", new String[]{String.valueOf(usercode), String.valueOf(pgName)}, null, null, null);
        } catch (Exception e) {
            Log.v("tagRecordRID", "the wrong is userCode :" + e.getMessage());
            return null;
        }
        return cursor;
    }

    /**
     * 使用用户和状态查找记录
     *
     * @param usercode
     * @return 查询结果, 出错返回null
     */
    public Cursor getRecordByUsercode(String usercode, String status) {
        Cursor cursor = null;
        try {
            String[] feild = new String[]{"_id", "_url", "appName", "appId", "_status", "_uri", "pgName",
                    "downsize", "area", "appAuther", "appLevel", "appFree", "appCostType", "appCostAmount", "_size", "usercode", "imgUrl"};
            // The status is bound as a string, so a status of 2 is passed as "2".
            cursor = db.query("t_res_down", feild, "usercode=? and _status=?", new String[]{String.valueOf(usercode), String.valueOf(status)}, null, null, null);
        } catch (Exception e) {
            Log.v("tagRecordRID", "the wrong is userCode :" + e.getMessage());
            return null;
        }
        return cursor;
    }

    //执行sql语句
    public void executeSQL(String sql) {
        // Runs the given text on the current handle. Unlike the query methods, an exception here
        // reaches the caller.
        db.execSQL(sql);
    }


    public Cursor getRecordByUsercodeId(String usercode, int status, int otherStatus, String appIds) {
        Cursor cursor = null;
        try {
            String[] feild = new String[]{"_id", "_url", "appName", "appId", "_status", "_uri", "pgName", "downsize", "area",
                    "appAuther", "appLevel", "appFree", "appCostType", "appCostAmount", "_size", "usercode", "imgUrl"};
            // appIds is placed straight after "not in", so it must already be a list in brackets.
            // For example, user "9", statuses 2 and 4 and appIds "(3,5)" give "usercode='9' and
            // (_status='2' or _status='4') and appId not in (3,5)".
            cursor = db.query("t_res_down", feild, "usercode='" + usercode + "' and (_status='" + status + "' or _status='" + otherStatus + "') and appId not in " + appIds, null, null, null, null);
        } catch (Exception e) {
            Log.v("tagRecordRID", "the wrong is userCode :" + e.getMessage());
            return null;
        }
        return cursor;
    }

    /**
     * 使用用户和游戏ID查找记录
     *
     * @param usercode
     * @return 查询结果, 出错返回null
     */
    public Cursor getRecordByUsercodeorId(String usercode, String appId) {
        Cursor cursor = null;
        try {
            String[] feild = new String[]{"_status"};
            // Only the _status column is selected, so callers read it at column index 0.
            cursor = db.query("t_res_down", feild, "usercode=? and appId=?", new String[]{String.valueOf(usercode), String.valueOf(appId)}, null, null, null);
        } catch (Exception e) {
            Log.v("tagRecordRID", "the wrong is userCode :" + e.getMessage());
            return null;
        }
        return cursor;
    }

    /**
     * 使用用户和游戏ID查找已下载完成的记录
     *
     * @param usercode
     * @return 查询结果, 出错返回null
     */
    public Cursor getRecordByUsercodeorId11(String usercode, String appId) {
        Cursor cursor = null;
        try {
            String[] feild = new String[]{"_status"};
            // The completed-download status constant is added to the SQL text, so only finished
            // rows for this user and app match.
            cursor = db.query("t_res_down", feild,
                    "usercode=? and appId=? and _status=" + DownBean.STATUS_DOWNLOAD_OK,
                    new String[]{String.valueOf(usercode), String.valueOf(appId)}, null, null, null);
        } catch (Exception e) {
            Log.v("tagRecordRID", "the wrong is userCode :" + e.getMessage());
            return null;
        }
        return cursor;
    }

    /**
     * 使用游戏ID查找记录
     *
     * @param appID
     * @return 如果有记录返回true, 没有返回false
     */
    public boolean haveRecordByAppID(String appID) {
        boolean isExist = false;
        try {
            String[] feild = new String[]{"_id"};
            Cursor cursor = db.query("t_res_down", feild, "appId=?", new String[]{String.valueOf(appID)}, null, null, null);
            // moveToFirst returns true if at least one row exists for this appId, whichever user
            // it belongs to.
            isExist = cursor.moveToFirst();
        } catch (Exception e) {
            Log.v("tagRecordRID", "the wrong is userCode :" + e.getMessage());
            return false;
        }
        return isExist;
    }

    /**
     * 使用记录ID查找记录
     *
     * @param id
     * @return 如果有记录返回true, 没有返回false
     */
    public boolean haveRecordByID(int id) {
        boolean isExist = false;
        try {
            String[] feild = new String[]{"_id"};
            // The int id goes into the SQL text. The row counts as present when the cursor is
            // non-null and has at least one row.
            Cursor cursor = db.query("t_res_down", feild, "_id=" + id, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                isExist = true;
            } else {
                isExist = false;
            }
        } catch (Exception e) {
            Log.v("tagRecordRID", "the wrong is userCode :" + e.getMessage());
            return false;
        }
        return isExist;
    }

}
