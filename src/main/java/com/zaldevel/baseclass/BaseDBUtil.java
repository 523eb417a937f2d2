/*
 * Opens the shared SQLite file named by BaseConstants. It creates the upload cache, city and
 * warning tables when the file is first created or when the version changes.
 */
package com.zaldevel.baseclass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 公共数据库：上传缓存表、城市表、提醒表。
 * DBUtil 继承它并打开同一个文件，所以公共表都用 IF NOT EXISTS 建立。
 */
public class BaseDBUtil extends SQLiteOpenHelper {

	public BaseDBUtil(Context context) {
		super(context, BaseConstants.DATABSE_NAME, null, BaseConstants.DATABSE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase) {
		// onCreate and onUpgrade share createTables so both produce the same schema.
		createTables(sqliteDatabase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
		// Any version bump drops these tables, losing queued uploads, cities and warnings before
		// they are rebuilt empty.
		sqliteDatabase.execSQL("DROP TABLE IF EXISTS BootAppCache");
		sqliteDatabase.execSQL("DROP TABLE IF EXISTS Citys");
		sqliteDatabase.execSQL("DROP TABLE IF EXISTS AppWarn");
		createTables(sqliteDatabase);
	}

	private void createTables(SQLiteDatabase sqliteDatabase) {
		// 上传缓存（IsTake: 已取出处理的标记）
		sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS BootAppCache (SysID INTEGER PRIMARY KEY AUTOINCREMENT,RequestXml TEXT,RequestUrl TEXT,FileUrl TEXT,OssFileUrl TEXT,IsDelFile INTEGER,RelateType TEXT,IsTake INTEGER DEFAULT 0)");
		// 城市（ID 为6位行政区划代码）
		sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Citys (ID TEXT PRIMARY KEY,NAME TEXT,SHORTNAME TEXT)");
		// 程序提醒
		sqliteDatabase.execSQL("CREATE TABLE IF NOT EXISTS AppWarn (WarnName TEXT PRIMARY KEY)");
	}
}
