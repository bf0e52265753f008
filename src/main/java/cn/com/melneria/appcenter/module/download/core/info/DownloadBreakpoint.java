/*
 * Holds the resume state of one download as five plain fields, and converts it to and from a row
 * of the breakpoint table kept by DownloadSQLiteHelper. The id is the same value as the owning
 * DownloadInfo's id. Because the id is that table's primary key, each download has at most one
 * breakpoint row. A row is read back through the Cursor constructor and written through
 * getContentValue. saveToDB hands the object to the helper, which updates the row if the id exists
 * and inserts it otherwise.
 */
package cn.com.melneria.appcenter.module.download.core.info;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 下载断点
 */
public class DownloadBreakpoint {

    /** 对应下载文件ID */
    private int id;
    /** 断点索引 */
    private int breakpoint_index;
    /** 开始位置 */
    private long start_offset;
    /** 当前位置 */
    private long current_offset;
    /** 断点大小 */
    private long content_length;

    /**
     * Builds the copy through the private no-argument constructor instead of Object.clone. All
     * five fields are primitives, so they are copied by value, and later changes to either object
     * do not affect the other.
     */
    @Override protected DownloadBreakpoint clone() {
        DownloadBreakpoint downloadBreakpoint = new DownloadBreakpoint();
        downloadBreakpoint.id = id;
        downloadBreakpoint.breakpoint_index = breakpoint_index;
        downloadBreakpoint.start_offset = start_offset;
        downloadBreakpoint.current_offset = current_offset;
        downloadBreakpoint.content_length = content_length;
        return downloadBreakpoint;
    }

    private DownloadBreakpoint() {
    }

    public DownloadBreakpoint( int id ) {
        this.id = id;
    }

    /**
     * Expects the cursor to be already positioned on a row; a null cursor leaves every field at
     * zero. Columns are looked up by name, so their order in the table does not matter.
     */
    public DownloadBreakpoint( Cursor cursor ) {
        if (cursor != null) {
            this.id = cursor.getInt(cursor.getColumnIndex(DownloadSQLiteHelper.BREAKPOINT_ID));
            this.breakpoint_index =
                cursor.getInt(cursor.getColumnIndex(DownloadSQLiteHelper.BREAKPOINT_INDEX));
            this.start_offset =
                cursor.getLong(cursor.getColumnIndex(DownloadSQLiteHelper.BREAKPOINT_START_OFFSET));
            this.current_offset =
                cursor.getLong(cursor.getColumnIndex(DownloadSQLiteHelper.BREAKPOINT_CURRENT_OFFSET));
            this.content_length =
                cursor.getLong(cursor.getColumnIndex(DownloadSQLiteHelper.BREAKPOINT_CONTENT_LENGTH));
        }
    }

    /**
     * Keys are the same column names that the Cursor constructor reads, so a saved object reads
     * back with the same field values.
     */
    public ContentValues getContentValue() {
        ContentValues values = new ContentValues();
        values.put(DownloadSQLiteHelper.BREAKPOINT_ID, id);
        values.put(DownloadSQLiteHelper.BREAKPOINT_INDEX, breakpoint_index);
        values.put(DownloadSQLiteHelper.BREAKPOINT_START_OFFSET, start_offset);
        values.put(DownloadSQLiteHelper.BREAKPOINT_CURRENT_OFFSET, current_offset);
        values.put(DownloadSQLiteHelper.BREAKPOINT_CONTENT_LENGTH, content_length);
        return values;
    }

    public void saveToDB() {
        DownloadSQLiteHelper.getInstance().saveBreakpoint(this);
    }

    public int getId() {
        return id;
    }

    public void setId( int id ) {
        this.id = id;
    }

    public int getBreakpoint_index() {
        return breakpoint_index;
    }

    public void setBreakpoint_index( int breakpoint_index ) {
        this.breakpoint_index = breakpoint_index;
    }

    public long getStart_offset() {
        return start_offset;
    }

    public void setStart_offset( long start_offset ) {
        this.start_offset = start_offset;
    }

    public long getCurrent_offset() {
        return current_offset;
    }

    public void setCurrent_offset( long current_offset ) {
        this.current_offset = current_offset;
    }

    public long getContent_length() {
        return content_length;
    }

    public void setContent_length( long content_length ) {
        this.content_length = content_length;
    }
}
