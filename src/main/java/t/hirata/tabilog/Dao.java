/*
 * Wraps the trip database with hand-built SQL for four tables: title_tb for trips, location_tb for
 * GPS fixes, comment_tb for notes and photos, and bookmark_tb for bookmarked trips. Each instance
 * takes the shared DatabaseHelper and opens it in the constructor, and close releases it, so a Dao
 * should be closed when its caller is done. Write methods return the boolean from execSql, and
 * read methods map cursor columns by position into CommentInfo, TitleTbInfo, LatLng or
 * GeoPointWithTime. Text values go through escape before being embedded in quotes, while numbers
 * are concatenated directly.
 */
package t.hirata.tabilog;

import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class Dao {
    /**
     * Obtained from DatabaseHelper.getInstance, so every Dao created from the same context shares
     * one helper.
     */
    private DatabaseHelper mDatabaseHelper;

    public Dao(Context context){
        mDatabaseHelper = DatabaseHelper.getInstance(context);
        mDatabaseHelper.open();
    }

    /**
     * SQLの文字列リテラル用にシングルクォートをエスケープする。
     */
    private static String escape(String value){
    	// Doubles each single quote so text stays inside a SQL string literal, e.g. it's becomes
    	// it''s; null stays null and is then concatenated as the text "null".
    	return (value == null) ? null : value.replace("'", "''");
    }

    /**
     * GPSを利用しての、旅開始時のデータを保存。
     * @param title 旅の名前
     * @param date 旅開始時刻、日付
     */
    public boolean GpsStartTitleInsert(String title, long date){
    	// A new trip starts with TYPE 0, empty AREA and THUMBNAIL, SERVER_ID -1, OPEN_FLAG 0 and
    	// empty AUTHOR, the same unpublished state that setOpenFlagFalse restores.
    	String Sql = 
    			"INSERT INTO" + " title_tb " +
    			"(TITLE, DATE, TYPE, AREA, THUMBNAIL, SERVER_ID, OPEN_FLAG, AUTHOR) " +
    			"VALUES" + 
    			"('" + escape(title) + "', '" + date + "', '0', '', '', '-1', '0', '')";
    	return mDatabaseHelper.execSql(Sql);
    }
    
    /**
     * 条件を満たすIdを返す。
     * @param committime Idを生成する元となっている時刻を入れる。
     */
    public int getTitletbIdByDate(long committime){
    	String sql;
    	Cursor cursor;
    	sql = "SELECT" 
    			+ " _ID FROM"
    			+ " title_tb WHERE"
    			+ " DATE='" + committime + "'";
    	// Precondition: a title row with exactly this DATE must exist; the row id is found by the
    	// start time passed to GpsStartTitleInsert, and the first match is used.
    	cursor = mDatabaseHelper.execSelect(sql);
    	cursor.moveToFirst();
    	int id = cursor.getInt(0);
    	cursor.close();
    	return id;
    }

    /**
     * Stores one GPS fix; column order here (TITLE_ID, DATE, LAT, LNG) is what the readers below
     * rely on as indexes 1 to 4, with _ID at 0.
     */
    public boolean setLocationData(int title_id, long date, double lat, double lng){
    	String Sql = 
    			"INSERT" + " INTO" + " location_tb" +
    			" (TITLE_ID, DATE, LAT, LNG)" + " " + "VALUES" + 
    			"("+ "'" + title_id + "'" + ", " + "'" + date + "'" + ", " + "'" + lat + "'" +  ", " + "'" + lng + "'" + ")";
    	return mDatabaseHelper.execSql(Sql);
    }

    public boolean setCommentData(
			int title_id, long date, double lat, double lng, String comment_title, String comment, String pic_name){
    	boolean ret = false;
    	String sql;
		sql = 
			"INSERT INTO comment_tb " +
			"(TITLE_ID, DATE, LAT, LNG, COMMENT_TITLE, COMMENT, PIC_NAME) " +
			"VALUES " + 
			"('" + title_id + "', '" + date + "', '" + lat + "', '" + lng + "', '" + escape(comment_title) 
			+ "', '" + escape(comment) + "', '" + escape(pic_name) + "')";

		ret = mDatabaseHelper.execSql(sql);
		return ret;
    }
    
    /**
     * Changes only the title and text of a comment, leaving its position, time and photo
     * untouched.
     */
    public boolean updateCommentData (

			int _id, String comment_title, String comment){
    	boolean ret = false;
        String sql = 
        	"UPDATE comment_tb SET " +
        	"COMMENT_TITLE='" + escape(comment_title) + "', " +
        	"COMMENT='" + escape(comment) + "' " +
        	"WHERE _ID='" + _id + "'";
        ret = mDatabaseHelper.execSql(sql);
        return ret;
    }
    
    /**
     * タイトルIDの場所を見に行き、吐き出し
     * 返却値、_id,title_id,date,lat,lng,comment_title,comment,pic_name
     */
    public ArrayList<CommentInfo> getPictureData(int title_id){
    	ArrayList<CommentInfo> list = new ArrayList<CommentInfo>();
    	String sql; 
    	Cursor cursor;
        CommentInfo commentInfo;
        // Only comments that carry a picture name are returned, oldest first.
        sql = 
        	"SELECT * " +
        	"FROM comment_tb " +
        	"WHERE TITLE_ID='" + title_id + "' AND " +
        	"NOT PIC_NAME='' " +
        	"ORDER BY DATE";
        cursor = mDatabaseHelper.execSelect(sql);
        if(cursor != null){
    		boolean isEof = cursor.moveToFirst();
    		while (isEof) {
    			// Constructor arguments follow the table order given above: _id, title_id, date,
    			// lat, lng, comment_title, comment, pic_name.
    			commentInfo = new CommentInfo(cursor.getInt(0),cursor.getInt(1),cursor.getLong(2),cursor.getDouble(3),cursor.getDouble(4),
    					cursor.getString(5),cursor.getString(6),cursor.getString(7));
    			list.add(commentInfo);
    			isEof = cursor.moveToNext();
    		}
    		cursor.close();
    	}
    	return list;
    }

    /**
     * コメントIDの場所を見に行き、吐き出し
     * 返却値、_id,title_id,date,lat,lng,comment_title,comment,pic_name
     */
    public CommentInfo getCommentInfo(int _id){
    	String sql;
    	Cursor cursor;
        CommentInfo commentInfo = null;
        sql = 
        	"SELECT * " +
        	"FROM comment_tb " +
        	"WHERE _ID='" + _id + "'";
        cursor = mDatabaseHelper.execSelect(sql);
        if(cursor != null){
        	// Expects the id to exist; the single row is read without checking that moveToFirst
        	// succeeded.
        	cursor.moveToFirst();
        	commentInfo = new CommentInfo(cursor.getInt(0),cursor.getInt(1),cursor.getLong(2),cursor.getDouble(3),cursor.getDouble(4),
        			cursor.getString(5),cursor.getString(6),cursor.getString(7));
        	cursor.close();
    	}
    	return commentInfo;
    }

    public ArrayList<LatLng> getGeoList(int number){ 
    	String sql;
        LatLng geoPoint;
        Cursor cursor;
    	// geoPointList作成 
        ArrayList<LatLng> geoPointList = new ArrayList<LatLng>(); 
    	sql = "SELECT * FROM location_tb WHERE TITLE_ID='" + number + "'";
        cursor = mDatabaseHelper.execSelect(sql);
        if(cursor != null){
        	boolean isEof = cursor.moveToFirst();
        	while(isEof){
        		// Columns 3 and 4 are LAT and LNG; rows come back in whatever order the database
        		// returns them.
        		geoPoint = new LatLng(cursor.getDouble(3),cursor.getDouble(4));
	        	geoPointList.add(geoPoint);
	    		isEof = cursor.moveToNext();
	    	}
        	cursor.close();
        }
    	return geoPointList;
    }

    public LatLng getLastGeoPoint(int title_id){
    	String sql;
        LatLng geoPoint = null;
        Cursor cursor;
        // Newest fix by DATE, or null when the trip has no location rows.
        sql = "SELECT * FROM location_tb WHERE TITLE_ID='" + title_id + "' ORDER BY DATE DESC LIMIT 1";
        cursor = mDatabaseHelper.execSelect(sql);
        if(cursor != null){
        	boolean isEof = cursor.moveToFirst();
        	while (isEof) {
        		geoPoint = new LatLng(cursor.getDouble(3),cursor.getDouble(4));
        		isEof = cursor.moveToNext();
        	}
        	cursor.close();
        }
        return geoPoint;
    }
    
    public LatLng getNearLatLng(int title_id, long time){
    	String sql;
    	long def_time = 0;
        LatLng geoPoint = null;
        Cursor cursor;
        boolean first;
        sql = "SELECT * FROM location_tb WHERE TITLE_ID='" + title_id + "'";
        cursor = mDatabaseHelper.execSelect(sql);
        if(cursor != null){
        	boolean isEof = cursor.moveToFirst();
        	first = true;
        	// Tracks the row closest in time to the given moment, measured as the absolute
        	// difference in DATE.
        	while (isEof) {
        		if (first) {
        			geoPoint = new LatLng(cursor.getDouble(3),cursor.getDouble(4));
        			def_time = Math.abs(time - cursor.getLong(2));
        			first = false;
        		} else {
        			long now_time = Math.abs(time - cursor.getLong(2));
        			// Scanning stops at the first row whose gap is not smaller than the best so
        			// far; e.g. for time 100 and dates 40, 90, 130 the gaps are 60, 10, 30, so 90
        			// is chosen and 130 ends the loop.
        			if (def_time > now_time) {
        				geoPoint = new LatLng(cursor.getDouble(3),cursor.getDouble(4));
        				def_time = now_time;
        			} else {
        				break;
        			}
        		}
        		isEof = cursor.moveToNext();
        	}
        	cursor.close();
        }
        return geoPoint;
    }
    
    /**
     * Full update used when server and author fields must change too; the shorter overload below
     * leaves SERVER_ID, OPEN_FLAG and AUTHOR as they are.
     */
    public boolean setTitle(int number, String title, int type, String area, String directory, int server_id, int open_flag, String login_id){
    	String sql;
    	boolean ret = false;
		sql = 
	        	"UPDATE title_tb SET " + 
	        	"TITLE='" + escape(title)  + "', " +
	        	"TYPE='" + type + "', " +
	        	"AREA='" + escape(area) + "', " + 
	        	"THUMBNAIL='" + escape(directory) + "', " +
	        	"SERVER_ID='" + server_id + "', " +
	        	"OPEN_FLAG='" + open_flag + "', " +
	        	"AUTHOR='" + escape(login_id) + "' " +
	        	"WHERE " + "_ID='" + number + "'";
    	ret = mDatabaseHelper.execSql(sql);
		return ret;
    }

    public boolean setTitle(int number, String title, int type, String area, String directory){
    	String sql;
    	boolean ret = false;
		sql = 
	        	"UPDATE title_tb SET " + 
	        	"TITLE='" + escape(title)  + "', " +
	        	"TYPE='" + type + "', " +
	        	"AREA='" + escape(area) + "', " + 
	        	"THUMBNAIL='" + escape(directory) + "' " +
	        	"WHERE " + "_ID='" + number + "'";
    	ret = mDatabaseHelper.execSql(sql);
		return ret;
    }

    public boolean deleteTabi(int number){
    	boolean ret = false;
    	// Deletion is delegated to the helper, which owns which tables are cleared for the trip.
    	ret = mDatabaseHelper.deleteTabiSQL(number);
    	return ret;
    }
    
    public boolean deleteComment(int number){
    	String sql;
    	boolean ret = false;
		sql = 
	        "DELETE FROM comment_tb " +
	        "WHERE _ID='" + number + "'";
        ret = mDatabaseHelper.execSql(sql);
        return ret;
    }
    
    public ArrayList<TitleTbInfo> getTitleDBList(){
    	ArrayList<TitleTbInfo> list = new ArrayList<TitleTbInfo>();
    	String sql;
    	Cursor cursor;
        TitleTbInfo titleTbInfo;
    	sql = "SELECT * FROM title_tb ORDER BY _ID DESC";
    	cursor = mDatabaseHelper.execSelect(sql);
		// Newest trips first by _ID; the cursor is used without a null check, unlike the location
		// readers.
		boolean isEof = cursor.moveToFirst();
		while (isEof) {
			int _id = cursor.getInt(0);
			String title = cursor.getString(1);
			long date = cursor.getLong(2);
			int type = cursor.getInt(3);
			String area = cursor.getString(4);
			String thumbnail = cursor.getString(5);
			int server_id = cursor.getInt(6);
			int open_flag = cursor.getInt(7);
			String login_id = cursor.getString(8);
			titleTbInfo = new TitleTbInfo(_id,title,date,type,area,thumbnail,server_id,open_flag,login_id);
			list.add(titleTbInfo);
			isEof = cursor.moveToNext();
		}
		cursor.close();
		return list;
    }

    public TitleTbInfo getTitleTbInfo(int number){
    	String sql;
    	Cursor cursor;
    	TitleTbInfo titleTbInfo = null;
    	sql = "SELECT * FROM title_tb WHERE _ID='" + number + "'";
    	cursor = mDatabaseHelper.execSelect(sql);
		boolean isEof = cursor.moveToFirst();
		// If several rows matched, the last one read wins; with none, null is returned.
		while (isEof) {
			int _id = cursor.getInt(0);
			String title = cursor.getString(1);
			long date = cursor.getLong(2);
			int type = cursor.getInt(3);
			String area = cursor.getString(4);
			String thumbnail = cursor.getString(5);
			int server_id = cursor.getInt(6);
			int open_flag = cursor.getInt(7);
			String login_id = cursor.getString(8);
			titleTbInfo = new TitleTbInfo(_id,title,date,type,area,thumbnail,server_id,open_flag,login_id);
			isEof = cursor.moveToNext();
		}
		cursor.close();
		return titleTbInfo;
    }

    public TitleTbInfo getTitleTbInfoRandom(){
    	String sql;
    	Cursor cursor;
    	TitleTbInfo titleTbInfo = null;
    	// Picks one trip at random through SQLite RANDOM(); null when title_tb is empty.
    	sql = "SELECT * FROM title_tb ORDER BY RANDOM() LIMIT 1";
    	cursor = mDatabaseHelper.execSelect(sql);
		boolean isEof = cursor.moveToFirst();
		while (isEof) {
			int _id = cursor.getInt(0);
			String title = cursor.getString(1);
			long date = cursor.getLong(2);
			int type = cursor.getInt(3);
			String area = cursor.getString(4);
			String thumbnail = cursor.getString(5);
			int server_id = cursor.getInt(6);
			int open_flag = cursor.getInt(7);
			String login_id = cursor.getString(8);
			titleTbInfo = new TitleTbInfo(_id,title,date,type,area,thumbnail,server_id,open_flag,login_id);
			isEof = cursor.moveToNext();
		}
		cursor.close();
		return titleTbInfo;
    }
    
    public boolean setOpenFlagTrue(int title_id, int server_id, String login_id){
    	String sql;
    	boolean ret;
    	// Three separate updates are run; only the result of the last one, the AUTHOR update, is
    	// returned.
    	sql = "UPDATE title_tb SET OPEN_FLAG='1' WHERE _ID='" + title_id + "'";
    	ret = mDatabaseHelper.execSql(sql);
    	sql = "UPDATE title_tb SET SERVER_ID='" + server_id + "' WHERE _ID='" + title_id + "'";
    	ret = mDatabaseHelper.execSql(sql);
    	sql = "UPDATE title_tb SET AUTHOR='" + escape(login_id) + "' WHERE _ID='" + title_id + "'";
    	ret = mDatabaseHelper.execSql(sql);
    	return ret;
    }

    public boolean setOpenFlagFalse(int title_id){
    	String sql;
    	boolean ret;
    	// Restores the unpublished defaults written by GpsStartTitleInsert: OPEN_FLAG 0, SERVER_ID
    	// -1, empty AUTHOR.
    	sql = "UPDATE title_tb SET OPEN_FLAG='0' WHERE _ID='" + title_id + "'";
    	ret = mDatabaseHelper.execSql(sql);
    	sql = "UPDATE title_tb SET SERVER_ID='-1' WHERE _ID='" + title_id + "'";
    	ret = mDatabaseHelper.execSql(sql);
    	sql = "UPDATE title_tb SET AUTHOR='' WHERE _ID='" + title_id + "'";
    	ret = mDatabaseHelper.execSql(sql);
    	return ret;
    }

    public boolean setOpenFlagFalseAccount(String login_id){
    	String sql;
    	boolean ret;
    	// Same reset as setOpenFlagFalse but applied to every trip by that author; AUTHOR is
    	// cleared last because the two earlier updates still match on it.
    	sql = "UPDATE title_tb SET OPEN_FLAG='0' WHERE AUTHOR='" + escape(login_id) + "'";
    	ret = mDatabaseHelper.execSql(sql);
    	sql = "UPDATE title_tb SET SERVER_ID='-1' WHERE AUTHOR='" + escape(login_id) + "'";
    	ret = mDatabaseHelper.execSql(sql);
    	sql = "UPDATE title_tb SET AUTHOR='' WHERE AUTHOR='" + escape(login_id) + "'";
    	ret = mDatabaseHelper.execSql(sql);
    	return ret;
    }

    /**
	 * ブックマークがTrueの場合false、Falseの場合True。
	 */
    public boolean chkBookMark(int title_id){
    	String sql;
    	Cursor bookmark;
    	sql = "SELECT * FROM bookmark_tb WHERE TITLE_ID='" + title_id + "'";
    	bookmark = mDatabaseHelper.execSelect(sql);
    	// Returns true when no bookmark row exists for the trip, false when at least one does.
    	boolean isEof = bookmark.moveToFirst();
		int bookmarkId = -1;
		while (isEof){
			bookmarkId = bookmark.getInt(1);
			isEof = bookmark.moveToNext();
		}
		bookmark.close();
		return (bookmarkId == -1) ? true : false;
    }
	
    public boolean setBookMark(int number){
    	String sql;
    	sql = "INSERT" 
    			+ " INTO" 
    			+ " bookmark_tb" 
    			+ "(TITLE_ID)" 
    			+ " VALUES"
    			+ "('" + number + "')";
    			return mDatabaseHelper.execSql(sql);
    }
    
    public String getBookMark(){
    	String ret = "";
    	Cursor cursor;
    	int title_id;
    	String sql = "SELECT * FROM bookmark_tb ORDER BY _ID DESC";
    	cursor = mDatabaseHelper.execSelect(sql);
		boolean isEof = cursor.moveToFirst();
		while (isEof) {
			title_id = cursor.getInt(1);
			ret = ret + title_id + ",";
			isEof = cursor.moveToNext();
		}
		cursor.close();
		// Builds a comma list of bookmarked trip ids, newest bookmark first, e.g. ids 5 then 3
		// give "5,3"; with no bookmarks "-1" is returned.
		return (ret != "") ? ret.substring(0, ret.length()-1) : "-1";
    }

    public boolean deleteBookMark(int number){
    	String sql;
    	// Removes every bookmark row for the trip, so duplicates from repeated setBookMark calls
    	// all go.
    	sql = "DELETE FROM bookmark_tb WHERE TITLE_ID=" + number;
    	return mDatabaseHelper.execSql(sql);
    }

    public boolean trimingAvailableCheck(int title_id){
    	String sql;
    	Cursor cursor;
    	long first_time = 0, last_time = 0;
    	// First time is taken from whichever location row the database returns first, the last
    	// time from the newest row by DATE.
    	sql = "SELECT * FROM location_tb WHERE TITLE_ID='" + title_id + "' LIMIT 1";
        cursor = mDatabaseHelper.execSelect(sql);
        if(cursor != null){
        	boolean isEof = cursor.moveToFirst();
        	while (isEof) {
        		first_time = cursor.getLong(2);
        		isEof = cursor.moveToNext();
        	}
        	cursor.close();
        }
        sql = "SELECT * FROM location_tb WHERE TITLE_ID='" + title_id + "' ORDER BY DATE DESC LIMIT 1";
        cursor = mDatabaseHelper.execSelect(sql);
        if(cursor != null){
        	boolean isEof = cursor.moveToFirst();
        	while (isEof) {
        		last_time = cursor.getLong(2);
        		isEof = cursor.moveToNext();
        	}
        	cursor.close();
        }
    	// True only when the span exceeds 1800000, e.g. first 0 and last 2000000 give true; a trip
    	// with no rows gives 0 and false.
    	return ((last_time - first_time) > 1800000) ? true : false;
    }
    
    public ArrayList<GeoPointWithTime> getGeoListWithTime(int number){ 
    	String sql;
    	Cursor cursor;
    	GeoPointWithTime geoPointWT; 
        ArrayList<GeoPointWithTime> geoPointWTList = new ArrayList<GeoPointWithTime>(); 
    	sql = "SELECT * FROM location_tb WHERE TITLE_ID='" + number + "'";
        cursor = mDatabaseHelper.execSelect(sql);
        if(cursor != null){
        	boolean isEof = cursor.moveToFirst();
        	while (isEof) {
        		// Keeps the location row _ID alongside DATE, LAT and LNG, unlike getGeoList.
        		geoPointWT = new GeoPointWithTime(cursor.getInt(0),cursor.getLong(2),
        				cursor.getDouble(3),cursor.getDouble(4));
        		geoPointWTList.add(geoPointWT);
        		isEof = cursor.moveToNext();
        	}
        	cursor.close();
        }
    	return geoPointWTList;
    }
    
	public void close() { 
		// Closes the shared helper, which also affects any other Dao holding the same instance.
		mDatabaseHelper.close(); 
	}


}
