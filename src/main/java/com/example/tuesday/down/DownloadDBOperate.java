package com.example.tuesday.down;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes DownloadFile rows of table down_table. Every list it returns is a new list the
 * caller may change.
 */
public class DownloadDBOperate {

	private static DownloadDBOperate instance;
	private static DownLoadDBHelper dbHelper;

	public DownloadDBOperate(Context context) {
		synchronized (DownloadDBOperate.class) {
			if (dbHelper == null) {
				dbHelper = new DownLoadDBHelper(context);
			}
		}
	}

	public static synchronized DownloadDBOperate getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadDBOperate(context);
		}
		return instance;
	}

	/**
	 * 保存: inserts the file, or updates its row when the id is already stored. A new row gets the
	 * file's create time, or now when the file has none; an existing row keeps its own.
	 */
	public void saveDownloadFile(DownloadFile downloadFile) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long createTime = downloadFile.getCreateTime() == 0 ? System.currentTimeMillis() : downloadFile.getCreateTime();
		ContentValues values = toValues(downloadFile);
		values.put(DownLoadDBHelper.COLUMN_ID, downloadFile.getId());
		values.put(DownLoadDBHelper.COLUMN_CREATE_TIME, createTime);
		if (db.insertWithOnConflict(DownloadParams.DOWN_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
			update(downloadFile);
		} else {
			downloadFile.setCreateTime(createTime);
		}
	}

	/**
	 * 更新: writes the file's state into its row; the create time is left as stored.
	 */
	public void update(DownloadFile downloadFile) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update(DownloadParams.DOWN_TABLE, toValues(downloadFile), DownLoadDBHelper.COLUMN_ID + "=?",
				new String[] { downloadFile.getId() });
	}

	public void delete(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(DownloadParams.DOWN_TABLE, DownLoadDBHelper.COLUMN_ID + "=?", new String[] { id });
	}

	/**
	 * @return the stored file, or null when the id is not stored
	 */
	public DownloadFile getDownloadFile(String id) {
		if (id == null) {
			return null;
		}
		ArrayList<DownloadFile> files = query(DownLoadDBHelper.COLUMN_ID + "=?", new String[] { id });
		return files.isEmpty() ? null : files.get(0);
	}

	/**
	 * @return every stored file, oldest first
	 */
	public ArrayList<DownloadFile> getAllDownloadFile() {
		return query(null, null);
	}

	public ArrayList<DownloadFile> getDownloadFileByStatus(int status) {
		return query(DownLoadDBHelper.COLUMN_STATUS + "=?", new String[] { String.valueOf(status) });
	}

	/**
	 * @param pauseStatus DownloadParams.DOWN_PAUSE_AUTO or DOWN_PAUSE_HAND
	 * @return the paused files (status 3) paused that way
	 */
	public ArrayList<DownloadFile> getPauseFileByStatus(int pauseStatus) {
		return query(DownLoadDBHelper.COLUMN_STATUS + "=? AND " + DownLoadDBHelper.COLUMN_PAUSE_STATUS + "=?",
				new String[] { String.valueOf(DownloadParams.DOWN_PAUSE), String.valueOf(pauseStatus) });
	}

	/**
	 * @return the first stored file of that package, or null
	 */
	public DownloadFile getDownLoadFileByPackageName(String packageName) {
		if (packageName == null) {
			return null;
		}
		ArrayList<DownloadFile> files = query(DownLoadDBHelper.COLUMN_PACKAGE_NAME + "=?", new String[] { packageName });
		return files.isEmpty() ? null : files.get(0);
	}

	private ArrayList<DownloadFile> query(String selection, String[] selectionArgs) {
		ArrayList<DownloadFile> files = new ArrayList<DownloadFile>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DownloadParams.DOWN_TABLE, null, selection, selectionArgs, null, null,
				DownLoadDBHelper.COLUMN_CREATE_TIME);
		try {
			while (cursor.moveToNext()) {
				files.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return files;
	}

	private static ContentValues toValues(DownloadFile downloadFile) {
		ContentValues values = new ContentValues();
		values.put(DownLoadDBHelper.COLUMN_NAME, downloadFile.getName());
		values.put(DownLoadDBHelper.COLUMN_URL, downloadFile.getUrl());
		values.put(DownLoadDBHelper.COLUMN_ICON_URL, downloadFile.getIconUrl());
		values.put(DownLoadDBHelper.COLUMN_PACKAGE_NAME, downloadFile.getPakgeName());
		values.put(DownLoadDBHelper.COLUMN_VERSION_CODE, downloadFile.getVersionCode());
		values.put(DownLoadDBHelper.COLUMN_STATUS, downloadFile.getStatus());
		values.put(DownLoadDBHelper.COLUMN_PAUSE_STATUS, downloadFile.getPauseStatus());
		values.put(DownLoadDBHelper.COLUMN_CURRENT_LENGTH, downloadFile.getCurrentLength());
		values.put(DownLoadDBHelper.COLUMN_TOTAL_LENGTH, downloadFile.getTotalLength());
		values.put(DownLoadDBHelper.COLUMN_PERCENT, downloadFile.getPercent());
		values.put(DownLoadDBHelper.COLUMN_SAVE_PATH, downloadFile.getSavePath());
		values.put(DownLoadDBHelper.COLUMN_DOWNLOAD_NUMS, downloadFile.getDownLoadNums());
		values.put(DownLoadDBHelper.COLUMN_SCORE, downloadFile.getScore());
		values.put(DownLoadDBHelper.COLUMN_SIZE, downloadFile.getSize());
		return values;
	}

	private static DownloadFile fromCursor(Cursor cursor) {
		DownloadFile downloadFile = new DownloadFile();
		downloadFile.setId(cursor.getString(cursor.getColumnIndexOrThrow(DownLoadDBHelper.COLUMN_ID)));
		downloadFile.setName(cursor.getString(cursor.getColumnIndexOrThrow(DownLoadDBHelper.COLUMN_NAME)));
		downloadFile.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(DownLoadDBHelper.COLUMN_URL)));
		downloadFile.setIconUrl(cursor.getString(cursor.getColumnIndexOrThrow(DownLoadDBHelper.COLUMN_ICON_URL)));
		downloadFile.setPakgeName(cursor.getString(cursor.getColumnIndexOrThrow(DownLoadDBHelper.COLUMN_PACKAGE_NAME)));
		downloadFile.setVersionCode(cursor.getInt(cursor.getColumnIndexOrThrow(DownLoadDBHelper.COLUMN_VERSION_CODE)));
		downloadFile.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(DownLoadDBHelper.COLUMN_STATUS)));
		downloadFile.setPauseStatus(cursor.getInt(cursor.getColumnIndexOrThrow(DownLoadDBHelper.COLUMN_PAUSE_STATUS)));
		downloadFile.setCurrentLength(cursor.getInt(cursor.getColumnIndexOrThrow(DownLoadDBHelper.COLUMN_CURRENT_LENGTH)));
		downloadFile.setTotalLength(cursor.getInt(cursor.getColumnIndexOrThrow(DownLoadDBHelper.COLUMN_TOTAL_LENGTH)));
		downloadFile.setPercent(cursor.getInt(cursor.getColumnIndexOrThrow(DownLoadDBHelper.COLUMN_PERCENT)));
		downloadFile.setSavePath(cursor.getString(cursor.getColumnIndexOrThrow(DownLoadDBHelper.COLUMN_SAVE_PATH)));
		downloadFile.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow(DownLoadDBHelper.COLUMN_CREATE_TIME)));
		downloadFile.setDownLoadNums(cursor.getInt(cursor.getColumnIndexOrThrow(DownLoadDBHelper.COLUMN_DOWNLOAD_NUMS)));
		downloadFile.setScore(cursor.getFloat(cursor.getColumnIndexOrThrow(DownLoadDBHelper.COLUMN_SCORE)));
		downloadFile.setSize(cursor.getString(cursor.getColumnIndexOrThrow(DownLoadDBHelper.COLUMN_SIZE)));
		return downloadFile;
	}
}
