/*
 * Each warning is one AppWarn row keyed by its enum name. Every method opens a fresh BaseDBUtil on
 * the application instance, runs one query, and closes the helper in finally even when the query
 * throws.
 */
package com.zaldevel.commhelper;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseDBUtil;

/**
 * 程序提醒（如有新版本），存在数据库的 AppWarn 表里，重启后仍在。
 */
public class AppWarnHelper {

	public enum AppWarnEnum {
		newver
	}

	// 提醒是否存在
	public static boolean getAppWarn(AppWarnEnum warn) {
		BaseDBUtil dbHelper = new BaseDBUtil(BaseApplication.getInstance());
		try {
			// True when one or more rows have this name; the primary key keeps it to at most one.
			return DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "AppWarn",
					"WarnName=?", new String[]{warn.name()}) > 0;
		} finally {
			dbHelper.close();
		}
	}

	// 加入提醒（已有时不变）
	public static void InsetAppWarn(AppWarnEnum warn) {
		BaseDBUtil dbHelper = new BaseDBUtil(BaseApplication.getInstance());
		try {
			ContentValues values = new ContentValues();
			values.put("WarnName", warn.name());
			// CONFLICT_IGNORE turns a duplicate insert into a no-op instead of an error.
			dbHelper.getWritableDatabase().insertWithOnConflict("AppWarn", null, values,
					SQLiteDatabase.CONFLICT_IGNORE);
		} finally {
			dbHelper.close();
		}
	}

	// 去掉提醒
	public static void DeleteAppWarn(AppWarnEnum warn) {
		BaseDBUtil dbHelper = new BaseDBUtil(BaseApplication.getInstance());
		try {
			dbHelper.getWritableDatabase().delete("AppWarn", "WarnName=?",
					new String[]{warn.name()});
		} finally {
			dbHelper.close();
		}
	}
}
