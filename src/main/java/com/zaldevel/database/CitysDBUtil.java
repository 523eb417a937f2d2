/*
 * Keeps a table of cities in the app's SQLite database and looks them up by name or by code. The
 * first getInstance call for an application context builds the helper and, if the table has no
 * rows, loads it from the citys.txt asset inside one transaction, so later reads see a filled
 * table. getByCityName matches either the full or the short name and returns one row as a map.
 * getCityName turns a code into its full name.
 */
package com.zaldevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 城市表：ID（6位行政区划代码）、NAME、SHORTNAME，第一次使用时从 assets/citys.txt 填入。
 */
public class CitysDBUtil {

	private static final String TABLE = "Citys";

	private static CitysDBUtil instance;

	private final Context context;
	private final BaseDBUtil dbHelper;

	private CitysDBUtil(Context context) {
		this.context = context;
		dbHelper = new BaseDBUtil(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// queryNumEntries counts the rows; a table that already holds any row is never reloaded.
		if (DatabaseUtils.queryNumEntries(db, TABLE) == 0) {
			fillCitys(db);
		}
	}

	public static synchronized CitysDBUtil getInstance(Context context) {
		Context app = context.getApplicationContext();
		// 按应用对象保存（新的应用对象重新打开数据库）
		if (instance == null || instance.context != app) {
			instance = new CitysDBUtil(app);
		}
		return instance;
	}

	// 每行：ID,NAME,SHORTNAME
	private void fillCitys(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("citys.txt"), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] items = line.trim().split(",");
					// Lines with fewer than three comma-separated fields are skipped, blank lines
					// included, since an empty line splits into one field; fields after the third
					// are ignored.
					if (items.length < 3) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put("ID", items[0].trim());
					values.put("NAME", items[1].trim());
					values.put("SHORTNAME", items[2].trim());
					// CONFLICT_IGNORE drops a row that breaks a table constraint instead of
					// failing the whole load.
					db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
				}
			} finally {
				reader.close();
			}
			// Reached only when the whole file was read. After an IOException, endTransaction
			// rolls back every insert, so the table stays empty and the next new instance tries to
			// fill it again.
			db.setTransactionSuccessful();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	// 按城市名称（全称或简称）查找，找不到为 null
	public Map<String, ?> getByCityName(String name) {
		// 定位没有城市名时传入的可能是 null
		if (name == null) {
			return null;
		}
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE,
				new String[]{"ID", "NAME", "SHORTNAME"}, "NAME=? OR SHORTNAME=?",
				new String[]{name, name}, null, null, null, "1");
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("ID", cursor.getString(0));
			map.put("NAME", cursor.getString(1));
			map.put("SHORTNAME", cursor.getString(2));
			return map;
		} finally {
			cursor.close();
		}
	}

	// 按城市编号取名称，找不到为空串
	public String getCityName(String id) {
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE,
				new String[]{"NAME"}, "ID=?", new String[]{id}, null, null, null);
		try {
			// An unknown id gives an empty string rather than null.
			return cursor.moveToFirst() ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}
}
