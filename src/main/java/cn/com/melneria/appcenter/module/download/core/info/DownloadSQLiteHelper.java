/*
 * Owns the SQLite database download_info.db, which has two tables: info for DownloadInfo rows and
 * breakpoint for DownloadBreakpoint rows, both keyed by the download id. Callers reach it through
 * getInstance, a lazily built process-wide instance bound to the application context. The save
 * methods query on the id and then update or insert. The get methods build model objects from the
 * first matching row, and reading a DownloadInfo calls back into getBreakpoint. Every public data
 * method catches and prints exceptions and returns a default value instead of throwing.
 */
package cn.com.melneria.appcenter.module.download.core.info;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import cn.com.melneria.appcenter.PCApplication;

import java.util.concurrent.ConcurrentHashMap;

public class DownloadSQLiteHelper extends SQLiteOpenHelper {
	private static final String NAME = "download_info.db";
	private static final int VERSION = 1;
	private static DownloadSQLiteHelper instance;

	/**
	 * These column names are shared with the model classes' Cursor constructors and
	 * getContentValue methods, so renaming one here renames it in both the reads and the writes.
	 */
	public static final String INFO_ID = "id"; // Integer PK
	public static final String INFO_URL = "url"; // VARCHAR NOT NULL
	public static final String INFO_FILE_PARENT = "path_parent"; // VARCHAR
	public static final String INFO_FILE_NAME = "path_name"; // VARCHAR NOT NULL
	private static final String INFO_TABLE = "info";

	/** 下载队列位置 */
	public static final String INFO_QUEUE_INDEX = "queue_index";

	/** download manually stop */
	public static final String INFO_MANUAL_PAUSE = "manual_pause";
	public static final String INFO_CREATE_TIME = "create_time";
	
	/** app info json */
	public static final String INFO_APP = "app";

	/**
	 * Same column name as INFO_ID, but in the breakpoint table, where it holds the owning
	 * download's id.
	 */
	public static final String BREAKPOINT_ID = "id"; // Integer PK
	public static final String BREAKPOINT_INDEX = "breakpoint_index"; // Integer
	public static final String BREAKPOINT_START_OFFSET = "start_offset"; // Long
	public static final String BREAKPOINT_CURRENT_OFFSET = "current_offset"; // Long
	public static final String BREAKPOINT_CONTENT_LENGTH = "content_length"; // Long
	private static final String BREAKPOINT_TABLE = "breakpoint";

	public DownloadSQLiteHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two instances. It uses whatever
	 * PCApplication.app holds at the first call.
	 */
	public synchronized static DownloadSQLiteHelper getInstance() {
		if (instance == null) {
			instance = new DownloadSQLiteHelper(PCApplication.app);
		}
		return instance;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// On API 16 and above, WAL is set through the helper and on the open database. Older
		// versions turn it on directly on the open database.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setWriteAheadLoggingEnabled(true);
			db.enableWriteAheadLogging();
		} else {
			// 使用一些读写分离的技术来提高多线程的读写操作的性能，默认不开启
			db.enableWriteAheadLogging();
		}
	}

	/**
	 * Runs when the database file is first created, and IF NOT EXISTS skips any table that is
	 * already present. url and path_name are NOT NULL, so inserting a DownloadInfo whose url or
	 * fileName is null makes db.insert return -1.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		StringBuilder infoSB = new StringBuilder();
		infoSB.append("CREATE TABLE IF NOT EXISTS ").append(INFO_TABLE).append("( ");
		infoSB.append(INFO_ID)
			  .append(" INTEGER PRIMARY KEY, ")
			  .append(INFO_QUEUE_INDEX)
			  .append(" INTEGER , ")
			  .append(INFO_CREATE_TIME)
			  .append(" LONG, ");
		infoSB.append(INFO_URL).append(" VARCHAR NOT NULL, ");
		infoSB.append(INFO_FILE_PARENT).append(" VARCHAR, ");
		infoSB.append(INFO_APP).append(" VARCHAR, ");
		infoSB.append(INFO_MANUAL_PAUSE).append(" TINYINT(1) DEFAULT 0,");
		infoSB.append(INFO_FILE_NAME).append(" VARCHAR NOT NULL)");
		db.execSQL(infoSB.toString());

		StringBuilder breakpointSB = new StringBuilder();
		breakpointSB.append("CREATE TABLE IF NOT EXISTS ").append(BREAKPOINT_TABLE).append("( ");
		// getContentValue always supplies the id, so AUTOINCREMENT never picks one. The primary
		// key limits each download to one breakpoint row.
		breakpointSB.append(BREAKPOINT_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		breakpointSB.append(BREAKPOINT_INDEX).append(" INTEGER, ");
		breakpointSB.append(BREAKPOINT_START_OFFSET).append(" LONG, ");
		breakpointSB.append(BREAKPOINT_CURRENT_OFFSET).append(" LONG, ");
		breakpointSB.append(BREAKPOINT_CONTENT_LENGTH).append(" LONG)");
		db.execSQL(breakpointSB.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the number of rows updated when a row with this id exists. Otherwise it returns the
	 * new rowid from insert, which is -1 if the insert fails; a null argument or a caught
	 * exception gives 0. For example, saving id 7 when no row 7 exists inserts it and returns 7,
	 * since the id column is the rowid; saving it again updates it and returns 1.
	 */
	public long saveBreakpoint(DownloadBreakpoint breakpoint) {
		if (breakpoint != null) {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = getWritableDatabase();
				ContentValues values = breakpoint.getContentValue();
				cursor = db.query(BREAKPOINT_TABLE, null, BREAKPOINT_ID + " = ? ",
						new String[] { String.valueOf(breakpoint.getId()) }, null, null, null);
				long result;
				if (cursor != null && cursor.moveToFirst()) {
					result = db.update(BREAKPOINT_TABLE, values, BREAKPOINT_ID + " = ? ",
							new String[] { String.valueOf(breakpoint.getId()) });
				} else {
					result = db.insert(BREAKPOINT_TABLE, null, values);
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return 0;
	}

	/**
	 * Returns null when no row has this id or the query throws, so callers such as the
	 * DownloadInfo Cursor constructor supply their own empty breakpoint.
	 */
	public DownloadBreakpoint getBreakpoint(int id) {
		DownloadBreakpoint breakpoint = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(BREAKPOINT_TABLE, null, BREAKPOINT_ID + " = ? ", new String[] { String.valueOf(id) }, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				breakpoint = new DownloadBreakpoint(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return breakpoint;
	}

	/**
	 * Uses the same upsert pattern and return values as saveBreakpoint, applied to the info table;
	 * the breakpoint is not written here.
	 */
	public long saveDownloadInfo(DownloadInfo info) {
		if (info != null) {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = getWritableDatabase();
				ContentValues values = info.getContentValue();
				cursor = db.query(INFO_TABLE, null, INFO_ID + " = ? ", new String[] { String.valueOf(info.getId()) }, null, null,
						null);
				long result;
				if (cursor != null && cursor.moveToFirst()) {
					result = db.update(INFO_TABLE, values, INFO_ID + " = ? ", new String[] { String.valueOf(info.getId()) });
				} else {
					result = db.insert(INFO_TABLE, null, values);
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
		}
		return 0;
	}

	public DownloadInfo getDownloadInfo(int id) {
		DownloadInfo info = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(INFO_TABLE, null, INFO_ID + " = ? ", new String[] { String.valueOf(id) }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				info = new DownloadInfo(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return info;
	}

	/**
	 * Rows are read in queue_index order and keyed by id. An exception part-way through, such as
	 * malformed app JSON in one row, ends the loop, and the method returns the entries read so
	 * far.
	 */
	public ConcurrentHashMap<Integer, DownloadInfo> getAllDownloadFile() {
		ConcurrentHashMap<Integer, DownloadInfo> map = new ConcurrentHashMap<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			cursor = db.query(INFO_TABLE, null, null, null, null, null, INFO_QUEUE_INDEX);
			while (cursor != null && cursor.moveToNext()) {
				DownloadInfo info = new DownloadInfo(cursor);
				map.put(info.getId(), info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return map;
	}

	/**
	 * Removes both the info row and the breakpoint row for the id. An id with no rows deletes
	 * nothing, and exceptions are printed, not thrown.
	 */
	public void deleteDownloadFile(int id) {
		try {
			SQLiteDatabase db = getReadableDatabase();
			db.delete(INFO_TABLE, INFO_ID + " = ? ", new String[] { String.valueOf(id) });
			db.delete(BREAKPOINT_TABLE, BREAKPOINT_ID + " = ? ", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
