/*
 * Describes one download: its source url, target directory and file name, queue position, creation
 * time, manual-pause flag, the app metadata stored with it, and its single DownloadBreakpoint.
 * Rows are read through the Cursor constructor, which also fetches the matching breakpoint by the
 * same id. They are written through getContentValue and saveToDB, and the AppInfoBean is stored in
 * one text column as Gson JSON. The breakpoint is persisted separately, because getContentValue
 * carries no breakpoint fields, so saving a DownloadInfo leaves its breakpoint row unchanged.
 */
package cn.com.melneria.appcenter.module.download.core.info;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.com.melneria.appcenter.module.download.AppInfoBean;

import com.google.gson.Gson;

/**
 * 下载文件
 */
public class DownloadInfo {

    /**
     * Primary key of the info table, and also the key of this download's breakpoint row.
     */
    private int id;

    private String url = "";
    private String fileParent = "";
    private String fileName = "";

    private DownloadBreakpoint downloadBreakpoint;

    private long createTime = 0;
    private int queueIndex = 0;
    /**
     * Written to a TINYINT(1) column whose default is 0.
     */
    private int manualPause = 0;

    private AppInfoBean appInfoBean;

    private DownloadInfo() {
    }

    /**
     * Creates a new record with an empty breakpoint under the same id and a new AppInfoBean, so
     * neither reference is null for a record built this way.
     */
    public DownloadInfo(int id) {
        this.id = id;
        this.downloadBreakpoint = new DownloadBreakpoint(id);
        appInfoBean = new AppInfoBean();
    }

    /**
     * Reads the row the cursor is on. With a null cursor, all fields keep their defaults, and both
     * downloadBreakpoint and appInfoBean stay null.
     */
    public DownloadInfo( Cursor cursor ) {
        if (cursor != null) {
            this.id = cursor.getInt(cursor.getColumnIndex(DownloadSQLiteHelper.INFO_ID));
            this.url = cursor.getString(cursor.getColumnIndex(DownloadSQLiteHelper.INFO_URL));
            this.fileParent =
                cursor.getString(cursor.getColumnIndex(DownloadSQLiteHelper.INFO_FILE_PARENT));
            this.fileName =
                cursor.getString(cursor.getColumnIndex(DownloadSQLiteHelper.INFO_FILE_NAME));

            this.createTime =
                cursor.getLong(cursor.getColumnIndex(DownloadSQLiteHelper.INFO_CREATE_TIME));
            this.queueIndex =
                cursor.getInt(cursor.getColumnIndex(DownloadSQLiteHelper.INFO_QUEUE_INDEX));
            this.manualPause =
                cursor.getInt(cursor.getColumnIndex(DownloadSQLiteHelper.INFO_MANUAL_PAUSE));

            // A null or empty JSON column, or a null Gson result, leaves appInfoBean null.
            // Malformed JSON throws from Gson, and the helper's query methods catch that
            // exception.
            String appInfoJson =
                cursor.getString(cursor.getColumnIndex(DownloadSQLiteHelper.INFO_APP));
            if (!TextUtils.isEmpty(appInfoJson)) {
                AppInfoBean infoBean = new Gson().fromJson(appInfoJson, AppInfoBean.class);
                if (infoBean != null) {
                    this.appInfoBean = infoBean;
                }
            }

            // Issues a second query, on the breakpoint table, while the info cursor is still open.
            // If no breakpoint row exists, an empty one is created under the same id, so rows read
            // from the database never have a null breakpoint.
            this.downloadBreakpoint = DownloadSQLiteHelper.getInstance().getBreakpoint(id);
            if (this.downloadBreakpoint == null) {
                this.downloadBreakpoint = new DownloadBreakpoint(id);
            }
        }
    }

    /**
     * The breakpoint is cloned, but appInfoBean is the same object in both copies, so changes made
     * through either copy's AppInfoBean are seen by the other. The copy requires
     * downloadBreakpoint to be non-null, since it calls clone on it.
     */
    @Override public DownloadInfo clone() {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.id = this.id;
        downloadInfo.url = this.url;
        downloadInfo.fileName = this.fileName;
        downloadInfo.fileParent = this.fileParent;
        downloadInfo.createTime = this.createTime;
        downloadInfo.queueIndex = this.queueIndex;
        downloadInfo.manualPause = this.manualPause;
        downloadInfo.appInfoBean = this.appInfoBean;
        downloadInfo.downloadBreakpoint = this.downloadBreakpoint.clone();
        return downloadInfo;
    }

    public ContentValues getContentValue() {
        ContentValues values = new ContentValues();
        values.put(DownloadSQLiteHelper.INFO_ID, this.id);
        values.put(DownloadSQLiteHelper.INFO_URL, this.url);
        values.put(DownloadSQLiteHelper.INFO_FILE_PARENT, this.fileParent);
        values.put(DownloadSQLiteHelper.INFO_FILE_NAME, this.fileName);
        values.put(DownloadSQLiteHelper.INFO_CREATE_TIME, this.createTime);
        values.put(DownloadSQLiteHelper.INFO_QUEUE_INDEX, this.queueIndex);
        values.put(DownloadSQLiteHelper.INFO_MANUAL_PAUSE, this.manualPause);
        // A null appInfoBean is stored as an empty string, which the Cursor constructor reads back
        // as a null appInfoBean.
        String appJson = "";
        if (this.appInfoBean != null) {
            appJson = new Gson().toJson(this.appInfoBean);
            if (TextUtils.isEmpty(appJson)) {
                appJson = "";
            }
        }
        values.put(DownloadSQLiteHelper.INFO_APP, appJson);
        return values;
    }

    public void saveToDB() {
        DownloadSQLiteHelper.getInstance().saveDownloadInfo(this);
    }

    public int getId() {
        return this.id;
    }

    public void setId( int id ) {
        this.id = id;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl( String url ) {
        this.url = url;
    }

    public String getFileParent() {
        return this.fileParent;
    }

    public void setFileParent( String fileParent ) {
        this.fileParent = fileParent;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName( String fileName ) {
        this.fileName = fileName;
    }

    public DownloadBreakpoint getDownloadBreakpoint() {
        return this.downloadBreakpoint;
    }

    public void setDownloadBreakpoint( DownloadBreakpoint downloadBreakpoint ) {
        this.downloadBreakpoint = downloadBreakpoint;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime( long createTime ) {
        this.createTime = createTime;
    }

    public int getQueueIndex() {
        return this.queueIndex;
    }

    public void setQueueIndex( int queueIndex ) {
        this.queueIndex = queueIndex;
    }

    public int getManualPause() {
        return this.manualPause;
    }

    public void setManualPause( int manualPause ) {
        this.manualPause = manualPause;
    }

    public AppInfoBean getAppInfoBean() {
        return this.appInfoBean;
    }

    public void setAppInfoBean( AppInfoBean appInfoBean ) {
        this.appInfoBean = appInfoBean;
    }
}
