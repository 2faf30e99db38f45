/*
 * Keeps an ordered list of videos in SQLite, where idx sets the order and the unique videoId lets
 * each video appear once. Title and name are URL-encoded in UTF-8 on insert and decoded in
 * getVideoList, with name stored in the detail column. addVideo appends after the largest idx,
 * checkVideo and getCount query the table, and the delVideo overloads remove rows by videoId, by
 * idx or all at once. onUpgrade moves a version 1 table, ordered by an autoincrement seq, to the
 * idx layout.
 */
package lib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import lib.data.VideoData;

public class VideoDBHelper extends SQLiteOpenHelper{

	public static final int DB_VERSION = 2; // 1 -> 2
	public static String DB_NAME = "kmusic_video.db";
	public static String DB_TABLE = "kmusic_video";
	
	String sql;
	String TAG = "VideoDataBase";
	
	Context context;
	
	public static String DB_DETE = "DROP TABLE IF EXISTS "+DB_TABLE;
    /**
     * Version 1 layout, ordered by seq; onUpgrade reads a table of this shape and rebuilds it as
     * DB_CRTE_V2.
     */
    public static String DB_CRTE = "CREATE TABLE " + DB_TABLE + " (seq integer primary key autoincrement, videoId TEXT unique, title TEXT, datetime TEXT, detail TEXT, thumbnail TEXT);";
    /**
     * idx is neither unique nor a key, so the order can hold ties or gaps, while videoId stays
     * unique.
     */
    public static String DB_CRTE_V2 = "CREATE TABLE " + DB_TABLE + " (idx integer, videoId TEXT unique, title TEXT, datetime TEXT, detail TEXT, thumbnail TEXT);";

    public VideoDBHelper(Context context){
        super(context,DB_NAME, null, DB_VERSION);
        this.context = context;
    }    
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DB_CRTE_V2);
    }
    
    public void insertVideo(ArrayList<VideoData> list){
        SQLiteDatabase db = getWritableDatabase();
        // Each list position becomes the idx, from 0 to size-1, and the table is not cleared
        // first. A failed item, such as a videoId already stored, is printed and skipped while the
        // loop goes on.
        for(int i=0; i<list.size(); i++){
        	VideoData video = list.get(i);
        	try{
        		String title = URLEncoder.encode(video.getTitle(), "UTF-8");
        		String name = URLEncoder.encode(video.getName(), "UTF-8");
            	
            	String sql = "INSERT INTO "+ DB_TABLE +" (idx, videoId, title, detail, datetime, thumbnail) VALUES ("+i+",?,?,?,?,?)";
            	db.execSQL(sql, new Object[]{video.getVideoId(), title, name, video.getDateTime(), video.getImgUrl()});
            }catch(Exception e) { 
            	e.printStackTrace();
            }
        }
    }
    
    public void insertVideo(int idx, VideoData video){
        SQLiteDatabase db = getWritableDatabase();
        try{
    		String title = URLEncoder.encode(video.getTitle(), "UTF-8");
    		String name = URLEncoder.encode(video.getName(), "UTF-8");

    		// A videoId already in the table breaks the unique constraint, so the insert throws
    		// and the error is only printed.
    		String sql = "INSERT INTO "+ DB_TABLE +" (idx, videoId, title, detail, datetime, thumbnail) VALUES ("+idx+",?,?,?,?,?)";
        	db.execSQL(sql, new Object[]{video.getVideoId(), title, name, video.getDateTime(), video.getImgUrl()});
        }catch(Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * New row gets idx one past the largest idx, e.g. idx 0, 2 and 5 give 6, so it goes after the
     * rows already there; an empty table gives 0.
     */
    public void addVideo(VideoData video){
        SQLiteDatabase db = getWritableDatabase();
        long idx = DatabaseUtils.longForQuery(db, "SELECT ifnull(max(idx) + 1, 0) FROM "+DB_TABLE, null);

        insertVideo((int)idx, video);
    }
    
    public void getVideoList(ArrayList<VideoData> list){
		SQLiteDatabase db = getWritableDatabase();
        // Rows come back in idx order and are appended to the given list, with detail decoded into
        // name.
        String sql = "SELECT idx, videoId, title, detail, datetime, thumbnail FROM "+DB_TABLE +" order by idx";
        
        Cursor c = db.rawQuery(sql, null);
        try{
            while(c.moveToNext()){
               VideoData video = new VideoData();
               
               video.setIdx(c.getInt(0));
               video.setVideoId(c.getString(1));
               video.setTitle(URLDecoder.decode(c.getString(2),"UTF-8"));
               video.setName(URLDecoder.decode(c.getString(3),"UTF-8"));
               video.setDateTime(c.getString(4));
               video.setImgUrl(c.getString(5));
               
               list.add(video);
            }
        }catch(Exception e) {
        	e.printStackTrace();
        }finally {
            c.close();
        }
    }
    
    public boolean checkVideo(String videoId){
        SQLiteDatabase db = getReadableDatabase();
        sql = "SELECT count(*) FROM "+DB_TABLE+" where videoId=?";
               
        // String.valueOf turns a null id into the text "null", which is then looked up like any
        // other id.
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(videoId)});
        try{
        	c.moveToFirst(); 
        	// videoId is unique, so the count is 0 or 1. False is also returned when reading the
        	// count fails.
        	return c.getInt(0) > 0 ? true : false;
        }catch(Exception e) {
        	e.printStackTrace();
        }finally {
            c.close();
            db.close();
        }
        return false;
    }
    
    public int getCount(){
        SQLiteDatabase db = getReadableDatabase();
        sql = "SELECT count(*) FROM "+DB_TABLE;
               
        Cursor c = db.rawQuery(sql, null);
        try{
        	c.moveToFirst();
        	return c.getInt(0);
        }catch(Exception e) {
        	e.printStackTrace();
        }finally {
            c.close();
            db.close();
        }
        return 0;
    }
    
    public void delVideo(String video_id){
        SQLiteDatabase db = getWritableDatabase();
        try{
        	db.execSQL("DELETE FROM "+DB_TABLE+" WHERE videoId=?", new Object[]{video_id});
        }catch(Exception e) {
        	e.printStackTrace();
        }
    }

    public void delVideo(){
        SQLiteDatabase db = getWritableDatabase();
        try{
        	db.execSQL("DELETE FROM "+DB_TABLE);
        }catch(Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Deletes every row with this idx. The rows after it keep their idx, leaving a gap that
     * addVideo does not fill.
     */
    public void delVideo(int idx){
        SQLiteDatabase db = getWritableDatabase();
        sql = "DELETE FROM "+DB_TABLE+" WHERE idx="+idx;
        try{
        	db.execSQL(sql);
        }catch(Exception e) {
        	e.printStackTrace();
        }
    }  
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an upgrade from version 1 is handled; any other old version leaves the table as it
		// is.
		if(oldVersion == 1){
			Cursor c = null;

			try{
				db.beginTransaction();

				ArrayList<VideoData> list = new ArrayList<VideoData>();
				
		        // Rows are read in seq order and given idx 0, 1, 2 in that order, so seq 3, 7 and
		        // 9 become idx 0, 1 and 2.
		        c = db.rawQuery("SELECT videoId, title, detail, datetime, thumbnail FROM "+DB_TABLE +" order by seq", null);
		        int i = 0;
		        
		        while(c.moveToNext()){
		           VideoData video = new VideoData();

		           video.setIdx(i);
		           video.setVideoId(c.getString(0));
		           // Title and detail are copied as stored, with no encoding or decoding.
		           video.setTitle(c.getString(1));
		           video.setName(c.getString(2));
		           video.setDateTime(c.getString(3));
		           video.setImgUrl(c.getString(4));
		           
		           list.add(video);
		           
		           i++;
		        }
		        
			    // The rows are held in memory because dropping the table removes them before the
			    // new layout is created.
			    db.execSQL(DB_DETE);
			    db.execSQL(DB_CRTE_V2);
			    
			    for(int j=0; j<list.size(); ++j){
			    	sql = "INSERT INTO "+ DB_TABLE +" (idx, videoId, title, detail, datetime, thumbnail) VALUES ("+j+",?,?,?,?,?)";
			    	db.execSQL(sql, new Object[]{list.get(j).getVideoId(), list.get(j).getTitle(), list.get(j).getName(), list.get(j).getDateTime(), list.get(j).getImgUrl()});
			    }

			    // If any step above throws, this line is skipped and endTransaction rolls back the
			    // drop and the inserts, leaving the version 1 table in place.
			    db.setTransactionSuccessful();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				db.endTransaction();
				c.close();
			}
		}
	}
}
