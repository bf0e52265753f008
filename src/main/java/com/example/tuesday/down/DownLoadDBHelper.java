package com.example.tuesday.down;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of downloads: one row of table down_table per DownloadFile. Building it opens the
 * database, so the table exists from then on.
 */
public class DownLoadDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "download.db";
	private static final int DB_VERSION = 1;

	static final String COLUMN_ID = "id";
	static final String COLUMN_NAME = "name";
	static final String COLUMN_URL = "url";
	static final String COLUMN_ICON_URL = "icon_url";
	static final String COLUMN_PACKAGE_NAME = "package_name";
	static final String COLUMN_VERSION_CODE = "version_code";
	static final String COLUMN_STATUS = "status";
	static final String COLUMN_PAUSE_STATUS = "pause_status";
	static final String COLUMN_CURRENT_LENGTH = "current_length";
	static final String COLUMN_TOTAL_LENGTH = "total_length";
	static final String COLUMN_PERCENT = "percent";
	static final String COLUMN_SAVE_PATH = "save_path";
	static final String COLUMN_CREATE_TIME = "create_time";
	static final String COLUMN_DOWNLOAD_NUMS = "download_nums";
	static final String COLUMN_SCORE = "score";
	static final String COLUMN_SIZE = "size";

	private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + DownloadParams.DOWN_TABLE + " ("
			+ COLUMN_ID + " TEXT PRIMARY KEY,"
			+ COLUMN_NAME + " TEXT,"
			+ COLUMN_URL + " TEXT,"
			+ COLUMN_ICON_URL + " TEXT,"
			+ COLUMN_PACKAGE_NAME + " TEXT,"
			+ COLUMN_VERSION_CODE + " INTEGER,"
			+ COLUMN_STATUS + " INTEGER,"
			+ COLUMN_PAUSE_STATUS + " INTEGER,"
			+ COLUMN_CURRENT_LENGTH + " INTEGER,"
			+ COLUMN_TOTAL_LENGTH + " INTEGER,"
			+ COLUMN_PERCENT + " INTEGER,"
			+ COLUMN_SAVE_PATH + " TEXT,"
			+ COLUMN_CREATE_TIME + " INTEGER,"
			+ COLUMN_DOWNLOAD_NUMS + " INTEGER,"
			+ COLUMN_SCORE + " REAL,"
			+ COLUMN_SIZE + " TEXT"
			+ ")";

	public DownLoadDBHelper(Context context) {
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
		// 打开数据库，表在此时创建
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
