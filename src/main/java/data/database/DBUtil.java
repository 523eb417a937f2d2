/*
 * Defines the SQLite schema for one ForumDetail table. The table is created after the base class's
 * own onCreate work. On any version change it is dropped and rebuilt, so its stored rows are lost
 * on upgrade.
 */
package data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zaldevel.baseclass.BaseDBUtil;

public class DBUtil extends BaseDBUtil {

    public DBUtil(Context context) {
        super(context);
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase) {
        super.onCreate(sqliteDatabase);
        createDatabase(sqliteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
        // Both version numbers are ignored: every upgrade, whatever the step, runs the same drop
        // followed by create.
        dropDatabase(sqliteDatabase);
        createDatabase(sqliteDatabase);
    }

    /**
     * 创建 数据库和表
     *
     * @param sqliteDatabase
     */
    private void createDatabase(SQLiteDatabase sqliteDatabase) {
        createTable_ForumDetail(sqliteDatabase);
    }

    /**
     * 删除 数据库和表
     *
     * @param sqliteDatabase
     */
    private void dropDatabase(SQLiteDatabase sqliteDatabase) {
        dropTable_ForumDetail(sqliteDatabase);
    }

    private void createTable_ForumDetail(SQLiteDatabase sqliteDatabase) {
        // SysID is declared INTEGER PRIMARY KEY, so in SQLite it aliases the rowid.
        String sql = "CREATE TABLE  ForumDetail (SysID INTEGER PRIMARY KEY,ForumID INTEGER,SoundID TEXT,SoundFile TEXT,SoundTime TEXT,SoundTitle TEXT,MContext TEXT,PrizeSum INTEGER,UserRank TEXT,Sex TEXT,Creater TEXT,CreateID TEXT,CreateTime TEXT,ReadNum INTEGER,CommNum INTEGER,PraiseNum INTEGER,Remark TEXT)";
        sqliteDatabase.execSQL(sql);
    }

    private void dropTable_ForumDetail(SQLiteDatabase sqliteDatabase) {
        // IF EXISTS lets the drop succeed even when the table was never created.
        final String sql = "DROP TABLE IF EXISTS  ForumDetail";
        sqliteDatabase.execSQL(sql);
    }

}
