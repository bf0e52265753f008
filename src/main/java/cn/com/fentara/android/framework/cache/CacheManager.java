package cn.com.fentara.android.framework.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.fentara.android.framework.db.DBHelper;
import cn.com.fentara.common.android.utils.FileUtils;
import cn.com.fentara.common.android.utils.Logs;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

/**
 * The response cache of AsyncHttpClient and the app's cache folders. Each cached response is a
 * file in the internal (CACHE_INTERNAL) or external (CACHE_SDCARD) cache folder, listed in table
 * http_cache of dbHelper with the time it was stored and how long it stays valid.
 */
public class CacheManager {

	private static final String TAG = "CacheManager";

	/** 缓存在内部存储 */
	public static final int CACHE_INTERNAL = 1;
	/** 缓存在SD卡 */
	public static final int CACHE_SDCARD = 2;

	private static final String TABLE = "http_cache";
	private static final String COLUMN_URL = "url";
	private static final String COLUMN_TYPE = "type";
	private static final String COLUMN_FILE = "file";
	private static final String COLUMN_TIME = "time";
	private static final String COLUMN_EXPIRE = "expire";
	private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
			+ COLUMN_URL + " TEXT PRIMARY KEY,"
			+ COLUMN_TYPE + " INTEGER,"
			+ COLUMN_FILE + " TEXT,"
			+ COLUMN_TIME + " INTEGER,"
			+ COLUMN_EXPIRE + " INTEGER)";

	/**
	 * The database holding the cache table; without it nothing is cached.
	 */
	public static DBHelper dbHelper;

	public static File logDir;
	public static File downloadDir;
	public static File offlineUnZip;
	public static File offlineZip;

	private static File internalCacheDir;
	private static File sdCacheDir;
	private static DBHelper tableHelper;

	/**
	 * Sets the folders: responses cached internally go under internalRoot/http; the other folders
	 * lie under the app's folder on external storage.
	 */
	public static void init(File internalRoot, File sdRoot) {
		internalCacheDir = new File(internalRoot, "http");
		sdCacheDir = new File(sdRoot, "cache");
		logDir = new File(sdRoot, "logs");
		downloadDir = new File(sdRoot, "download");
		offlineZip = new File(sdRoot, "offline" + File.separator + "zip");
		offlineUnZip = new File(sdRoot, "offline" + File.separator + "unzip");
	}

	/**
	 * @return the cached response of the url, or null when there is none or it has expired
	 */
	public static String getCache(String url, int type) {
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return null;
		}
		Cursor cursor = db.query(TABLE, new String[] { COLUMN_FILE, COLUMN_TIME, COLUMN_EXPIRE },
				COLUMN_URL + "=? AND " + COLUMN_TYPE + "=?", new String[] { url, String.valueOf(type) },
				null, null, null);
		try {
			if (!cursor.moveToFirst() || isExpired(cursor.getLong(1), cursor.getInt(2))) {
				return null;
			}
			File file = new File(cursor.getString(0));
			return file.isFile() ? FileUtils.readTextFile(file) : null;
		} catch (IOException e) {
			Logs.e(TAG, "cannot read cache of " + url + ": " + e);
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Stores the response of the url, valid for expireSeconds from now.
	 */
	public static void putCache(String url, String content, int type, int expireSeconds) {
		SQLiteDatabase db = getDatabase();
		File folder = getCacheDir(type);
		if (db == null || folder == null) {
			return;
		}
		File file = new File(folder, md5(url));
		try {
			folder.mkdirs();
			FileUtils.writeTextFile(file, content);
		} catch (IOException e) {
			Logs.e(TAG, "cannot cache " + url + ": " + e);
			return;
		}
		ContentValues values = new ContentValues();
		values.put(COLUMN_URL, url);
		values.put(COLUMN_TYPE, type);
		values.put(COLUMN_FILE, file.getAbsolutePath());
		values.put(COLUMN_TIME, System.currentTimeMillis());
		values.put(COLUMN_EXPIRE, expireSeconds);
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Removes every cached response.
	 */
	public static void clearAllCache() {
		SQLiteDatabase db = getDatabase();
		if (db != null) {
			db.delete(TABLE, null, null);
		}
		deleteFiles(internalCacheDir);
		deleteFiles(sdCacheDir);
	}

	/**
	 * @param type CACHE_INTERNAL or CACHE_SDCARD
	 * @return the bytes the cached responses of that kind take
	 */
	public static long getUsedCacheSize(int type) {
		return FileUtils.getDirSize(getCacheDir(type));
	}

	/**
	 * Removes the expired responses of that kind.
	 */
	public static void clearNeedClearCache(int type) {
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return;
		}
		Cursor cursor = db.query(TABLE, new String[] { COLUMN_URL, COLUMN_FILE, COLUMN_TIME, COLUMN_EXPIRE },
				COLUMN_TYPE + "=?", new String[] { String.valueOf(type) }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				if (isExpired(cursor.getLong(2), cursor.getInt(3))) {
					new File(cursor.getString(1)).delete();
					db.delete(TABLE, COLUMN_URL + "=?", new String[] { cursor.getString(0) });
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Removes the files of the cache folders that no cached response names.
	 */
	public static void clearUnUserFile() {
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return;
		}
		Set<String> used = new HashSet<String>();
		Cursor cursor = db.query(TABLE, new String[] { COLUMN_FILE }, null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				used.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		deleteUnused(internalCacheDir, used);
		deleteUnused(sdCacheDir, used);
	}

	private static boolean isExpired(long time, int expireSeconds) {
		return time + expireSeconds * 1000L < System.currentTimeMillis();
	}

	private static File getCacheDir(int type) {
		return type == CACHE_SDCARD ? sdCacheDir : internalCacheDir;
	}

	private static void deleteFiles(File folder) {
		if (folder != null && folder.isDirectory()) {
			FileUtils.deleteDirectory(folder, false);
		}
	}

	private static void deleteUnused(File folder, Set<String> used) {
		File[] files = folder == null ? null : folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (!used.contains(file.getAbsolutePath())) {
				file.delete();
			}
		}
	}

	/**
	 * The database of dbHelper, with the cache table made the first time it is used.
	 */
	private static synchronized SQLiteDatabase getDatabase() {
		DBHelper helper = dbHelper;
		if (helper == null) {
			return null;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (tableHelper != helper) {
			db.execSQL(CREATE_TABLE_SQL);
			tableHelper = helper;
		}
		return db;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
