/*
 * Creates and upgrades the app's SQLite database file with five tables: redata, recordRId, the
 * download table, tipsTabel and the user table. The column-name constants are shared with
 * ContactDataHelperDB, which builds its queries from them, so renaming one changes both the schema
 * and those queries. Android calls onCreate when the file does not yet exist and onUpgrade when
 * the stored version is older than DATABASE_VERSION.
 */
package com.pelnevio.zone.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBClient extends SQLiteOpenHelper{
	/**
	 * Log tag used by onUpgrade.
	 */
	public static final String TAG = "APPGFiveUSER";
	// 下载数据表
	public static final String DOWN_TABLE = "t_res_down";
	// 登录用户相关的数据表
	public static final String TABLE_USER = "t_user";
	// 下载地址
	public static final String _url = "_url";
	// 下载状态
	public static final String _status = "_status";
	// id
	public static final String ID = "_id";
	// 用户编码
	public static final String usercode = "usercode";
	// 文件保存路径
	public static final String _uri = "_uri";
	// 应用ID
	public static final String appId = "appId";
	// 应用名称
	public static final String appName = "appName";
	// 应用注册地
	public static final String area = "area";
	// 应用包名
	public static final String pgName = "pgName";
	// 应用开发者
	public static final String appAuther = "appAuther";
	// 应用开发者等级
	public static final String appLevel = "appLevel";
	// 应用是否免费
	public static final String appFree = "appFree";
	// 应用收费方式
	public static final String appCostType = "appCostType";
	// 收费金额
	public static final String appCostAmount = "appCostAmount";
	// 下载图标地址
	public static final String imgUrl = "imgUrl";
	// 用户名
	public static final String nickename = "nickname";
	// 用户密码
	public static final String userPass = "userPass";
	// 性别
	public static final String csex = "csex";
	// 地址
	public static final String address = "address";
	// 出生日期
	public static final String birthday = "birthday";
	// 邮箱
	public static final String email = "email";
	// 毕业院校
	public static final String graduateFrom = "graduateFrom";
	// 用户头像图片地址
	public static final String headUrl = "headUrl";
	// 工作单位
	public static final String workUnit = "workUnit";
	// 用户 token
	public static final String accessToken = "accessToken";
	// 第三方用户协议
	public static final String dataProtocol = "dataProtocol";
	// 用户编号
	public static final String mbdId = "mbdId";
	
	// 文件总大小
	public static final String _size = "_size";
	
	// 文件下载了多少
	public static final String downsize = "downsize";
	
	//数据库名字
	public static final String DATABASE_NAME = "app_db4gfive.db";
	//数据库版本
	public static final int DATABASE_VERSION = 6;
	//数据name
	public static final String DATA_NAME = "display_name";
	//版本号
	public static final String DATA_VERSION = "data_version";
	//数据表名
	public static final String DATABASE_TABLE3 = "redata";//用來存儲存在联系人信息的表
	/**
	 * Holds only rId values; ContactDataHelperDB inserts them one row at a time and deletRecord
	 * empties the table.
	 */
	public static final String DATABASE_TABLE4 = "recordRId";//存在workgroup的所有rawontanctId
	
	/**
	 * Each row pairs a type with a tips value; getfromTips in ContactDataHelperDB selects the rows
	 * whose tips is 1.
	 */
	public static final String DATABASE_TABLE6 = "tipsTabel";//存储记录是否已签到数据
	
	//各个字段名
	public static final String RID = "rId";
	/**
	 * Declared VARCHAR(20) in redata and VARCHAR(14) in the user table; SQLite does not enforce
	 * these lengths, so longer ids are still stored.
	 */
	public static final String USERID = "userId";
	
	public static final String tips = "tips";
	public static final String tipsType = "type";
	
	
	//创建redata表
	public static final String DATABASE_CREATE3 =
		"create table "+ DATABASE_TABLE3 +" ( " +
		ID+" VARCHAR(20) NOT NULL,"+
		DATA_VERSION+" VARCHAR(15) NOT NULL,"+
		DATA_NAME+" VARCHAR(100),"+
		USERID+" VARCHAR(20) NOT NULL);";
	
	//创建存rawcontactId的表
		public static final String DATABASE_CREATE4 =
			"create table "+ DATABASE_TABLE4 +" ( " +
			RID+" VARCHAR(20) NOT NULL);";
	
	/**
	 * Download table: _id is an autoincrement integer key, so an insert that omits it gets a value
	 * from SQLite, and the sizes and status are integers.
	 */
	public final String DATABASE_CREATE5 =
		"create table "+ DOWN_TABLE +"( " +
		ID  +" integer primary key autoincrement, " +
		appId+" VARCHAR(20), "+
		_url+" VARCHAR(160), "+
		appName+" VARCHAR(100), "+
		_size+" integer, "+
		downsize+" integer, "+
		_status+" integer, "+
		usercode+" integer, "+
		area+" VARCHAR(5), "+
		_uri+" VARCHAR(160), "+
		pgName+" VARCHAR(160), "+
		appAuther+" VARCHAR(20),"+
		appLevel+" VARCHAR(5),"+
		appFree+" VARCHAR(10),"+
		appCostType+" VARCHAR(10),"+
		appCostAmount+" VARCHAR(10),"+
		imgUrl+" VARCHAR(160) );";
	
	/**
	 * Its _id autoincrements, while redata's _id is a NOT NULL text column that must be supplied
	 * on every insert.
	 */
	public final String DATABASE_CREATE6 =" create table " +DATABASE_TABLE6+
											"("+ID+" integer primary key autoincrement,"+
											tipsType+" VARCHAR(10),"+
											tips+" VARCHAR(10));";
	
	/**
	 * Most user columns are text, including usercode, which the download table declares as
	 * integer.
	 */
	public final String CREATE_TAB_USER = " create table "+TABLE_USER+"("+
											ID+" integer primary key autoincrement,"+
											USERID+" VARCHAR(14),"+
											usercode+" VARCHAR(120),"+
											nickename+" VARCHAR(70),"+
											userPass+" VARCHAR(120),"+
											csex+" VARCHAR(10),"+
											address+" VARCHAR(120),"+
											birthday+" VARCHAR(20),"+
											email+" VARCHAR(80),"+
											graduateFrom+" VARCHAR(120),"+
											headUrl+" VARCHAR(100),"+
											workUnit+" VARCHAR(120),"+
											accessToken+" VARCHAR(50),"+
											dataProtocol+" VARCHAR(20),"+
											mbdId+" VARCHAR(50));";

	
	
	public DBClient(Context context){
		// Passing null as the factory gives the default cursors; changing DATABASE_VERSION is what
		// makes Android run onUpgrade on an existing file.
		super(context,DATABASE_NAME,null,DATABASE_VERSION);
	}


	//创建数据表
	@Override
	public void onCreate(SQLiteDatabase db) {
		// All five tables are created in one call, so a fresh file gets the whole schema at once.
		db.execSQL(DATABASE_CREATE3);
		db.execSQL(DATABASE_CREATE4);
		db.execSQL(DATABASE_CREATE5);
		db.execSQL(DATABASE_CREATE6);
		db.execSQL(CREATE_TAB_USER);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Each DROP uses IF EXISTS, so a file lacking any of these tables still upgrades; every
		// table is then rebuilt empty, so going from version 5 to 6 loses all stored rows.
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE3);
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE4);
		db.execSQL("DROP TABLE IF EXISTS " + DOWN_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE6);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
		// Rebuilds the same five tables that a new install gets.
		this.onCreate(db);
	}

}
