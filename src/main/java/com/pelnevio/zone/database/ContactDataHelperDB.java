/*
 * Wraps the SQLite database opened through DBClient with helpers for the redata, recordRId and
 * tipsTabel tables. Callers must call openWrite or openRead first, because the insert, delete,
 * query and transaction methods all use the handle those set. Work can be bracketed between
 * setTransactionBegin and either setTransactionSucess or setTransactionFailure, and close finishes
 * the session. Query methods hand back live cursors for the caller to read.
 */
package com.pelnevio.zone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class ContactDataHelperDB {
	
	
	
	/**
	 * Static, so it is shared by all instances: opening one helper replaces the handle another
	 * helper is using, and closing one closes it for all.
	 */
	private static SQLiteDatabase db;
	private final Context context;
	private DBClient dbHelper;
	
	public static final long result = 1;
	
	/**
	 * Last cursor returned by getAllByserId or getfromTips; getAllRecord does not set it.
	 */
	private Cursor cursor = null;
	
	
	
	
	public ContactDataHelperDB(Context ctx){
		this.context = ctx;
		dbHelper = new DBClient(context);
	}
	
	public Cursor getCursor(){
		return this.cursor;
	}
	
	public ContactDataHelperDB openWrite() throws SQLException {

		db = dbHelper.getWritableDatabase();// 数据库可写，返回一个SQLiteDatabase介绍可以直接操作数据库
		return this;
	}
	
	public ContactDataHelperDB openRead() throws SQLException {

		db = dbHelper.getReadableDatabase();// 数据库可读，返回一个SQLiteDatabase介绍可以直接操作数据库
		return this;
	}
	
	/**
	 * 设置事物开始
	 * 
	 */
	public void setTransactionBegin() {
		db.beginTransaction();
	}

	/**
	 * 设置事物成功提交
	 * 
	 */
	public void setTransactionSucess() {
		db.setTransactionSuccessful();
		// Ending after marking success commits the work done since setTransactionBegin.
		db.endTransaction();
	}

	/**
	 * 设置事物失败提交
	 * 
	 */
	public void setTransactionFailure() {
		if(db!=null){
			// Ending without setTransactionSuccessful rolls back everything done since
			// setTransactionBegin.
			db.endTransaction();
		}
	}
	
	public void close() {
		if(null != db){
			db.close();
		}
		if(null != dbHelper){
			dbHelper.close();
		}
	}
	
	public long insertRedata(ContentValues cv) throws SQLException {

		// Returns the new row id, or -1 if SQLite reports an error.
		long setResult = db.insert(DBClient.DATABASE_TABLE3, null, cv);
		return setResult;
	}
	
	/**
	 * 删除 redata表中该用户的数据
	 */
	public void deletRedata(String UserId) throws SQLException {
		db.execSQL(" delete from "+DBClient.DATABASE_TABLE3+" where "+DBClient.USERID+"=?", new Object[]{UserId});

	}
	
	/**
	 * 插入一条rId记录
	 * @param cv
	 * @return
	 */
	public long insertRecords(ContentValues cv){
		// This local hides the static result constant.
		long result = db.insert(DBClient.DATABASE_TABLE4,null,cv);
		return result;
	}
	
	
	/**
	 * 清空表recordRId
	 */
	public void deletRecord() throws SQLException {
		db.execSQL(" delete from "+DBClient.DATABASE_TABLE4);
	}
	
	
	/**
	 * 查  rid
	 * 
	 * @return
	 */
	public Cursor getAllRecord(){
		Cursor cursor = null;
		try {
			String feild[]={DBClient.RID};
			cursor = db.query(DBClient.DATABASE_TABLE4,feild, null, null, null, null, null);
		} catch (Exception e) {
			Log.v("tagRecordRID", "the wrong is RecordRId :" + e.getMessage());
		}
		// Null when the query throws, so callers must check before reading.
		return cursor;
	}
	
	/**
	 * 根据数据名称删除redata表中的数据
	 */
	public void deleteRedataByName(ArrayList<String> nameList1,String UserId) throws SQLException {
		if(nameList1!=null && nameList1.size()>0){
			StringBuilder where = new StringBuilder("");
			where.append(" where "+DBClient.DATA_NAME+" in(");
			short jj = 0;
			for (String sts : nameList1) {
				// Null and empty names are skipped, and jj counts the names kept, so a comma goes
				// only before the second and later ones. For names a, empty and o'k the clause
				// becomes where display_name in('a','o''k') and userId = ?.
				if(sts!=null&&!"".equals(sts)){
					jj++;
					// 单引号转义
					sts = sts.replace("'", "''");
					if(jj>1){
						where.append(",");
					}
					where.append("'"+sts+"'");
				}
			
			}
			where.append(")");
			where.append(" and "+DBClient.USERID+" = ?");
			db.execSQL(" delete from "+DBClient.DATABASE_TABLE3+where.toString(), new Object[]{UserId});
		}
	}

	
	/**
	 * 根据userid 查 redata
	 * @return
	 */
	public Cursor getAllByserId(String userId) {
		Cursor cursor = null;
		String feild[] = { DBClient.ID, DBClient.DATA_VERSION, DBClient.DATA_NAME, DBClient.USERID};
		try {
			String selection = DBClient.USERID + " = ?";
			String[] selectionArgs = { userId };
			cursor = this.cursor = db.query(DBClient.DATABASE_TABLE3,feild, selection, selectionArgs, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("tag", "get redata wrong is"+e.getMessage());
		}
		return cursor;
	}
	
	/**
	 * 查询已签到列表
	 */
	public Cursor getfromTips() {
		Cursor cursor = null;
		String feild[] = {DBClient.tips };
		try {
			String selection = DBClient.tips + " = ?";
			String[] selectionArgs = { "1" };
			// Only rows whose tips column holds the text 1 match.
			cursor = this.cursor = db.query(DBClient.DATABASE_TABLE6,feild , selection, selectionArgs, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("tag", "get redata wrong is"+e.getMessage());
		}
		return cursor;
	}
	
	
	/**
	 * 插入签到状态
	 * @param cv
	 * @return
	 */
	public long insertTips(ContentValues cv){
		long result = db.insert(DBClient.DATABASE_TABLE6,null,cv);
		return result;
	}
}
