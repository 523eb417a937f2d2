/*
 * Holds one instance per application context; initDB opens a DBUtil for writing and closes it, so
 * the database is set up before other code uses it.
 */
package data.database;

import android.content.Context;

/**
 * 初始化数据库：打开一次 DBUtil，让所有表都建好。
 */
public class InitDBUtil {

    private static InitDBUtil instance;

    private final Context context;

    private InitDBUtil(Context context) {
        this.context = context;
    }

    public static synchronized InitDBUtil getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Rebuilt when a different application context arrives, so a stale context is not kept.
        if (instance == null || instance.context != app) {
            instance = new InitDBUtil(app);
        }
        return instance;
    }

    public void initDB() {
        DBUtil dbUtil = new DBUtil(context);
        dbUtil.getWritableDatabase();
        dbUtil.close();
    }
}
