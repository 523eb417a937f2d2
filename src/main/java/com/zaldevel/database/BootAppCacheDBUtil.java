/*
 * Queues upload and request jobs in the BootAppCache table through one instance per application
 * context. Opening the instance puts every row back in the queue. get then hands out the oldest
 * free row and marks it taken in the same locked call, and callers delete the row when its job
 * succeeds. For example, with rows 3, 4 and 5 where 3 is taken, get returns 4, then 5, then null.
 */
package com.zaldevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zaldevel.baseclass.BaseDBUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传缓存表：文件（上传到OSS或删除）和要提交的请求，一次处理一行，成功后删除。
 */
public class BootAppCacheDBUtil {

	private static final String TABLE = "BootAppCache";
	/**
	 * The order must match the indexes 0 to 6 read in get.
	 */
	private static final String[] COLUMNS = {"SysID", "RequestXml", "RequestUrl",
			"FileUrl", "OssFileUrl", "IsDelFile", "RelateType"};

	private static BootAppCacheDBUtil instance;

	private final Context context;
	private final BaseDBUtil dbHelper;

	private BootAppCacheDBUtil(Context context) {
		this.context = context;
		dbHelper = new BaseDBUtil(context);
		// 上次运行取出后没有删除的行（失败或中断）重新排队
		ContentValues values = new ContentValues();
		values.put("IsTake", 0);
		// Runs once per new instance, so rows left taken by an earlier run are handed out again.
		dbHelper.getWritableDatabase().update(TABLE, values, null, null);
	}

	public static synchronized BootAppCacheDBUtil getInstance(Context context) {
		// The application context outlives any Activity, so keeping it does not hold a screen
		// alive.
		Context app = context.getApplicationContext();
		// 按应用对象保存（新的应用对象重新打开数据库）
		if (instance == null || instance.context != app) {
			instance = new BootAppCacheDBUtil(app);
		}
		return instance;
	}

	// 文件行：上传图片或文本文件
	public int insertImage(String RequestXml, String RequestUrl, String FileUrl,
			String OssFileUrl, boolean IsDelFile) {
		return insert(RequestXml, RequestUrl, FileUrl, OssFileUrl, IsDelFile, "Image");
	}

	// 请求行：只提交请求
	public int insertXmlData(String RequestXml, String RequestUrl, String FileUrl,
			String OssFileUrl, boolean IsDelFile) {
		return insert(RequestXml, RequestUrl, FileUrl, OssFileUrl, IsDelFile, "Xml");
	}

	private int insert(String RequestXml, String RequestUrl, String FileUrl,
			String OssFileUrl, boolean IsDelFile, String RelateType) {
		ContentValues values = new ContentValues();
		values.put("RequestXml", RequestXml);
		values.put("RequestUrl", RequestUrl);
		values.put("FileUrl", FileUrl);
		values.put("OssFileUrl", OssFileUrl);
		values.put("IsDelFile", IsDelFile ? 1 : 0);
		values.put("RelateType", RelateType);
		values.put("IsTake", 0);
		// 失败时为 -1
		return (int) dbHelper.getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * 最早一条还没取出的行，没有时为 null。
	 * 取出即标记，几个同时运行的 toRequestBootCache 不会拿到同一行。
	 */
	public synchronized Map<String, ?> get() {
		Cursor cursor = dbHelper.getWritableDatabase().query(TABLE, COLUMNS,
				"IsTake=0", null, null, null, "SysID ASC", "1");
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			// SysID goes out as text because update and delete take it as a string argument.
			String sysId = String.valueOf(cursor.getLong(0));
			map.put("SysID", sysId);
			map.put("RequestXml", cursor.getString(1));
			map.put("RequestUrl", cursor.getString(2));
			map.put("FileUrl", cursor.getString(3));
			map.put("OssFileUrl", cursor.getString(4));
			// IsDelFile comes back as an Integer, 1 or 0.
			map.put("IsDelFile", cursor.getInt(5));
			map.put("RelateType", cursor.getString(6));
			// update locks the same instance, which is allowed because Java locks are reentrant.
			update(sysId);
			return map;
		} finally {
			cursor.close();
		}
	}

	// 标记为已取出
	public synchronized void update(String SysID) {
		ContentValues values = new ContentValues();
		values.put("IsTake", 1);
		dbHelper.getWritableDatabase().update(TABLE, values, "SysID=?", new String[]{SysID});
	}

	public synchronized void delete(String SysID) {
		// Called after success. A failed job that is left taken stays until the next instance
		// resets it.
		dbHelper.getWritableDatabase().delete(TABLE, "SysID=?", new String[]{SysID});
	}

	// 表中还有的行数（包括已取出但失败而留下的行）
	public int getCount() {
		return (int) DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), TABLE);
	}
}
