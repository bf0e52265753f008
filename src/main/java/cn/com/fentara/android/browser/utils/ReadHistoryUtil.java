/*
 * Keeps the read-history table read_history_data in SQLite through Env.dbHelper, plus an in-memory
 * list of records for each of four content types in a static SparseArray. The init methods append
 * a type's stored rows to its list, and must run before isRead can see rows written in earlier
 * sessions. setReadInType inserts a new row and appends it to the list, or only refreshes
 * read_time on an existing row. The isRead methods search only the lists, while isReadInDb,
 * getRead and the delete methods work on the table and leave the lists unchanged.
 */
package cn.com.fentara.android.browser.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import cn.com.fentara.android.browser.model.ReadHistory;
import cn.com.fentara.android.common.config.Env;

import java.util.ArrayList;
import java.util.List;

public class ReadHistoryUtil {
	
	/**
	 * 类型，0：文章阅读，1:晒帖,2:论坛帖子阅读，3:图片集
	 */
	public final static int TYPE_ARTICLE=0;//文章阅读
	public final static int AUTOBBS_POSTS=1;//晒贴阅读
	public final static int AUTOBBS_FORUMS=2;//帖子阅读
	public final static int TYPE_PHOTOS=3;//图片集
	
	//将不同的id的阅读历史信息存在不同的list中
	private static SparseArray<List<ReadHistory>> readHistoriesMap = initMap();

	private static SparseArray<List<ReadHistory>> initMap(){
		SparseArray<List<ReadHistory>> map = new SparseArray<List<ReadHistory>>();
		map.put(TYPE_ARTICLE, new ArrayList<ReadHistory>());
		map.put(AUTOBBS_POSTS, new ArrayList<ReadHistory>());
		map.put(AUTOBBS_FORUMS, new ArrayList<ReadHistory>());
		map.put(TYPE_PHOTOS, new ArrayList<ReadHistory>());
		return map;
	}
	
	/**
	 * Appends without clearing, so a second call for the same type lists every stored row twice.
	 * isRead stops at the first match, so its answers stay the same while the list grows.
	 */
	public static void initArticleReadList(){
		readHistoriesMap.get(TYPE_ARTICLE).addAll(getReadByTimeAsc(ReadHistoryUtil.TYPE_ARTICLE));
	}
	public static void initForumsReadList(){
		readHistoriesMap.get(AUTOBBS_FORUMS).addAll(getReadByTimeAsc(ReadHistoryUtil.AUTOBBS_FORUMS));
	}
	public static void initPostsReadList(){
		readHistoriesMap.get(AUTOBBS_POSTS).addAll(getReadByTimeAsc(ReadHistoryUtil.AUTOBBS_POSTS));
	}
	public static void initPhotosReadList(){
		readHistoriesMap.get(TYPE_PHOTOS).addAll(getReadByTimeAsc(ReadHistoryUtil.TYPE_PHOTOS));
	}
	public static void initReadList(int type){
		readHistoriesMap.get(type).addAll(getReadByTimeAsc(type));
	}

	/**
	 * 标记id为id的文章为已读状态
	 */
	public static void setReadForArticle(ReadHistory readHistory){
		setReadInType(readHistory, TYPE_ARTICLE);
	}

	/**
	 * 标记id为id的论坛帖子为已读状态
	 */
	public static void setReadForPosts(ReadHistory readHistory){
		setReadInType(readHistory, AUTOBBS_POSTS);
	}
	
	/**
	 * 标记id为id的晒贴追帖为已读状态
	 */
	public static void setReadForForums(ReadHistory readHistory){
		setReadInType(readHistory, AUTOBBS_FORUMS);
	}

	/**
	 * 标记id为id的图片集为已读状态
	 */
	public static void setReadForPhotos(ReadHistory readHistory){
		setReadInType(readHistory, TYPE_PHOTOS);
	}
	
	/**
	 * 设置为已读
	 */
	public static void setReadInType(ReadHistory readHistory, int type){
		SQLiteDatabase db = Env.dbHelper.getWritableDatabase();// 得到数据库
		Cursor cursor = null;
		try {
			// The row is looked up by the record's own getReadType(), while the list updated below
			// is chosen by the type argument, so the two can name different types.
			cursor = db.rawQuery("select * from read_history_data where read_type = " + readHistory.getReadType() + " and " +
					"read_id = ?", new String[] { String.valueOf(readHistory.getReadId()) });
			// Existing row: only read_time is set to the current millisecond time; flag, title and
			// url are kept, and the in-memory list is not touched.
			if(cursor != null && cursor.getCount() > 0 ){//更新
				db.execSQL("UPDATE read_history_data set " + 
						"read_time = " + System.currentTimeMillis() + " where " + "read_type = " + readHistory.getReadType() + " and " +
						"read_id = ?", new Object[] { String.valueOf(readHistory.getReadId()) });
				//只更新时间，更新后变为已读状态
				cursor.close();
			} else {
				// New row stamped with the current time; flag, title and url pass through
				// String.valueOf, so a null title or url is stored as the text "null".
				db.execSQL("insert into read_history_data" + "(read_type,read_id,read_flag,read_title,read_url,read_time)" + 
						" values(" + readHistory.getReadType() + ",?,?,?,?," + System.currentTimeMillis()+ ")",
						new Object[] { String.valueOf(readHistory.getReadId()), String.valueOf(readHistory.getFlag()),
								String.valueOf(readHistory.getReadTittl()), String.valueOf(readHistory.getReadUrl()) });
				//将已读的id存在静态List里
				readHistoriesMap.get(type).add(readHistory);
			}
		} catch (Exception e) {
			// Any failure, including a missing list for the type after the insert has already run,
			// is only printed; the caller gets no signal.
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
		}

	}
	/**
	 * 是否已读,通过数据库查询
	 */
	public static boolean isReadInDb(ReadHistory readHistory, int type){
		boolean isExist = false;
		SQLiteDatabase db = Env.dbHelper.getWritableDatabase();// 得到数据库
		// Reads the table directly, so it finds rows even when the type's list was never
		// initialised.
		Cursor cursor = db.rawQuery("select * from read_history_data where read_type = " + readHistory.getReadType() + " and " +
				"read_id = ?", new String[] { String.valueOf(readHistory.getReadId()) });

		if(cursor != null){
			isExist = cursor.getCount() > 0;
			cursor.close();
		}
		return isExist;
	}
	
	/**
	 * {@hide} 是否已读，通过list查询
	 */
	public static boolean isRead(ReadHistory readHistory, int type){
		boolean isExist = false;
		// False for a null record, a null id or a type code without a list. Ids are compared with
		// equals as strings, so "12" and "012" do not match.
		if(readHistoriesMap.get(type)!=null&&readHistory!=null&&readHistory.getReadId()!= null){
			for(ReadHistory existReadHistory : readHistoriesMap.get(type)){
				String temp = existReadHistory.getReadId();
				if(temp.equals(readHistory.getReadId())){
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}

	/**
	 * {@hide} 是否已读，通过list查询
	 */
	public static boolean isRead(ReadHistory readHistory){
		boolean isExist = false;
		// Same linear search, but the list is picked by the record's own read type instead of an
		// argument.
		if(readHistory!=null&&readHistoriesMap.get(readHistory.getReadType())!=null&&readHistory.getReadId()!= null){
			for(ReadHistory existReadHistory : readHistoriesMap.get(readHistory.getReadType())){
				String temp = existReadHistory.getReadId();
				if(temp.equals(readHistory.getReadId())){
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}
	
	/**
	 * {@hide} 是否已读，通过id查询
	 */
	public static boolean isReadInArticle(ReadHistory readHistory){
		return isRead(readHistory, TYPE_ARTICLE);
	}
	
	/**
	 * {@hide} 是否已读，通过id查询
	 */
	public static boolean isReadInArticle(int type, String id){
		// The lookup record carries the given type, but isReadInArticle(ReadHistory) always
		// searches the TYPE_ARTICLE list, so the type does not choose which list is searched.
		ReadHistory rh = new ReadHistory();
		rh.setReadType(type);
		rh.setReadId(id);
		
		return isReadInArticle(rh);
	}

	
	/**
	 * 获取全部read,按照时间从早到晚排序
	 * @return
	 */
	public static List<ReadHistory> getReadByTimeAsc(int type){
		return getRead(type, false);
	}
	
	
	/**
	 * 获取全部read,按照时间从晚到早排序
	 * @return
	 */
	public static List<ReadHistory> getReadByTimeDec(int type){
		return getRead(type, true);
	}
	
	/**
	 * 获取某类型的全部阅读记录
	 * @return
	 */
	public static List<ReadHistory> getRead(int type, boolean dec){
		SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
		Cursor cursor = null;
		List<ReadHistory> readHistoryList = new ArrayList<ReadHistory>();
		
		try {
			if(dec){
				cursor = db.rawQuery("SELECT * FROM read_history_data WHERE read_type = " + type + " " +
						"ORDER BY read_time DESC", null);
			} else {
				// This branch has no ORDER BY, so rows come back in whatever order SQLite returns
				// them.
				cursor = db.rawQuery("select * from read_history_data" + " where read_type = " + type, null);//查询并获得游标
			}
			// Each row becomes a ReadHistory with columns read by name; read_time is not copied
			// into the object.
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ReadHistory readHistory = new ReadHistory();
					readHistory.setId(cursor.getInt(cursor.getColumnIndex("id")));
					readHistory.setReadType(cursor.getInt(cursor.getColumnIndex("read_type")));
					readHistory.setReadId(cursor.getString(cursor.getColumnIndex("read_id")));
					readHistory.setReadTittl(cursor.getString(cursor.getColumnIndex("read_title")));
					readHistory.setReadUrl(cursor.getString(cursor.getColumnIndex("read_url")));
					readHistory.setFlag(cursor.getInt(cursor.getColumnIndex("read_flag")));
					readHistoryList.add(readHistory);
				}
			}
		
		} catch (Exception e) {
			// Rows read before an error are still returned, so an empty or short list does not
			// mean the query succeeded.
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
		}
		
		return readHistoryList;
	}
	//获取前6条浏览记录
	public static List<ReadHistory> getFirst6Read(int type, boolean dec){
		SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
		Cursor cursor = null;
		List<ReadHistory> readHistoryList = new ArrayList<ReadHistory>();
		
		try {
			// Limit "6": at most six rows of the type, newest first when dec is true, otherwise
			// oldest first by read_time.
			cursor = db.query("read_history_data", null, "read_type=" + type, 
					null, null, null, dec ? "read_time DESC" : "read_time ", String.valueOf(6));
			if(cursor != null && cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					ReadHistory readHistory = new ReadHistory();
					readHistory.setId(cursor.getInt(cursor.getColumnIndex("id")));
					readHistory.setReadType(cursor.getInt(cursor.getColumnIndex("read_type")));
					readHistory.setReadId(cursor.getString(cursor.getColumnIndex("read_id")));
					readHistory.setReadTittl(cursor.getString(cursor.getColumnIndex("read_title")));
					readHistory.setReadUrl(cursor.getString(cursor.getColumnIndex("read_url")));
					readHistory.setFlag(cursor.getInt(cursor.getColumnIndex("read_flag")));
					readHistoryList.add(readHistory);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return readHistoryList;
	}
	
	/**
	 * 删除一条记录
	 */
	public static void deleteRead(int type, int id){
		// read_id is compared as quoted text, so id 42 matches a stored read_id of '42'. Only the
		// table row goes; the in-memory list keeps the id, so isRead still reports it as read.
		String sql = "DELETE from read_history_data WHERE read_type = " + type + " AND read_id = '" + id + "'";
		SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
		db.execSQL(sql);
	}
	
	/**
	 * 删除全部记录
	 *
	 */
	public static void delAllRecord(int type){
		String sql = "DELETE from read_history_data WHERE read_type = " + type;
		SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
		db.execSQL(sql);
	}
	
	public static void delAllRecord(int type1, int type2){
		// Both types in one statement, e.g. types 2 and 3 give read_type IN (2,3).
		String sql = "DELETE from read_history_data WHERE read_type IN (" + type1 + "," + type2 + ")";
		SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
		db.execSQL(sql);
	}

	/**
	 * 清理掉最近baseDays天内的文章浏览记录
	 * @param baseDays
	 */
	public static void clearHistoryByTime(int baseDays){
		//获得当前时间
		long currentTime = System.currentTimeMillis();
		//获得baseDays的毫秒数
		long intervalMills = baseDays*24L*60*60*1000;
		//用当前时间减去间隔，得出的时间用来和浏览记录进行比较
		long referedTime = currentTime - intervalMills;
		// Deletes article rows with read_time at or after now minus baseDays days, so the newest
		// ones go: baseDays 1 removes everything read in the last 24 hours. The 24L keeps the
		// product in long, so 30 days (2,592,000,000 ms) does not overflow int.
		String sql = "DELETE from read_history_data WHERE read_type = "+TYPE_ARTICLE+" AND read_time >= " + referedTime;
		SQLiteDatabase db = Env.dbHelper.getReadableDatabase();
		db.execSQL(sql);
	}

	public interface ReadHistoryResultListener {
		void done();
	}

}
