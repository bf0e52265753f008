package cn.com.fentara.android.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A database made from SQL text: createSql when it is first opened, upgradeSql when the version
 * rises. Each text may hold several statements separated by ';'; they run one by one, in order.
 */
public class DBHelper extends SQLiteOpenHelper {

	private final String createSql;
	private final String upgradeSql;

	public DBHelper(Context context, int version, String name, String createSql, String upgradeSql) {
		super(context, name, null, version);
		this.createSql = createSql;
		this.upgradeSql = upgradeSql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		execStatements(db, createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		execStatements(db, upgradeSql);
	}

	/**
	 * execSQL runs a single statement, so the text is split at each ';' and blank parts are
	 * skipped.
	 */
	private static void execStatements(SQLiteDatabase db, String sql) {
		if (sql == null) {
			return;
		}
		for (String statement : sql.split(";")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}
}
