/*
 * Sets up the local database once, then checks through three separate helpers that forum rows, the
 * shared tables, city lookups and warning flags all land in one SQLite file. A row written through
 * BaseDBUtil's handle is read back through DBUtil's, so the test fails if the two helpers open
 * different databases. City lookups cover the full name, the short name and an unknown key. The
 * warning part checks that inserting the same flag twice leaves one row and that deleting it
 * clears the flag.
 */
package com.zaldevel.zuowen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.commhelper.AppWarnHelper.AppWarnEnum;
import com.zaldevel.database.CitysDBUtil;

import org.junit.Test;

import java.util.Map;

import data.database.DBUtil;
import data.database.InitDBUtil;

/** Job 23: the local database (InitDBUtil with DBUtil's ForumDetail, BaseDBUtil's shared tables, CitysDBUtil, AppWarnHelper). */
public class DatabaseTest extends AppTestCase {

	@Test
	public void tablesCitiesAndWarningsLiveInOneDatabase() throws Exception {
		InitDBUtil.getInstance(app).initDB();
		SQLiteDatabase db = new BaseDBUtil(app).getWritableDatabase();
		ContentValues forum = new ContentValues();
		forum.put("ForumID", 8);
		forum.put("MContext", "写得真好");
		assertTrue(db.insert("ForumDetail", null, forum) > 0);
		// The IN list holds three names, so a count of 3 means every one of those tables exists,
		// and a missing one gives 2 or less.
		Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN (?,?,?)",
				new String[] {"BootAppCache", "Citys", "AppWarn"});
		assertEquals(3, tables.getCount());
		tables.close();
		// Reads back, through a second helper class, the row written above; finding it shows both
		// helpers reach the same file.
		Cursor row = new DBUtil(app).getReadableDatabase().query("ForumDetail", new String[] {"MContext"},
				"ForumID=?", new String[] {"8"}, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals("写得真好", row.getString(0));
		row.close();

		CitysDBUtil citys = CitysDBUtil.getInstance(app);
		Map<String, ?> city = citys.getByCityName("石家庄市");
		assertEquals("130100", city.get("ID"));
		assertEquals("石家庄", city.get("SHORTNAME"));
		// A name without the 市 suffix still resolves, here to 110000.
		assertEquals("110000", citys.getByCityName("北京").get("ID"));
		assertNull(citys.getByCityName("不存在市"));
		assertEquals("上海市", citys.getCityName("310000"));
		// An unknown code gives an empty string, not null as getByCityName does.
		assertEquals("", citys.getCityName("999999"));

		assertFalse(AppWarnHelper.getAppWarn(AppWarnEnum.newver));
		AppWarnHelper.InsetAppWarn(AppWarnEnum.newver);
		// The second insert of the same flag must not add a row; the count of 1 below checks that.
		AppWarnHelper.InsetAppWarn(AppWarnEnum.newver);
		assertTrue(AppWarnHelper.getAppWarn(AppWarnEnum.newver));
		Cursor warns = new BaseDBUtil(app).getReadableDatabase().rawQuery("SELECT WarnName FROM AppWarn", null);
		assertEquals(1, warns.getCount());
		warns.close();
		AppWarnHelper.DeleteAppWarn(AppWarnEnum.newver);
		assertFalse(AppWarnHelper.getAppWarn(AppWarnEnum.newver));
	}
}
