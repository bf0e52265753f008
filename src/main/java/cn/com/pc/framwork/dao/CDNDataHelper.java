package cn.com.pc.framwork.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.pc.framwork.model.CDNDBModel;

/**
 * Keeps the HttpDNS answers per network (the key names the network and the device's address).
 */
public class CDNDataHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "httpdns_cdn.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "cdn";

    public CDNDataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (store_key TEXT PRIMARY KEY, data TEXT, ttl INTEGER, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** The answer stored for key, or null. */
    public synchronized CDNDBModel getCDNByKey(String key) {
        if (key == null) {
            return null;
        }
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"data", "ttl", "time"},
                "store_key = ?", new String[]{key}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            CDNDBModel model = new CDNDBModel();
            model.data = cursor.getString(0);
            model.ttl = cursor.getInt(1);
            model.time = cursor.getString(2);
            return model;
        } finally {
            cursor.close();
        }
    }

    /** Stores the answer for key, replacing the one before; a null key stores nothing. */
    public synchronized void updateCDNInfo(String key, String json, int ttl, String timeMillis) {
        if (key == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("store_key", key);
        values.put("data", json);
        values.put("ttl", ttl);
        values.put("time", timeMillis);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
