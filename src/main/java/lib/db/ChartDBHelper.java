/*
 * Stores a ranked chart of videos in SQLite, one row per rank. Title and name are kept URL-encoded
 * in UTF-8 and decoded again when read. insertChartList replaces the whole chart, insertChart adds
 * a row without a videoId, and updateVideoId fills that column for an existing rank. getChartList
 * rebuilds VideoData objects in rank order. Each method closes the database when done.
 */
package lib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import lib.data.VideoData;

public class ChartDBHelper extends SQLiteOpenHelper{

	public static final int DB_VERSION = 1;
	public static String DB_NAME = "kmusic_chart.db";
	public static String DB_TABLE = "kmusic_chart";

	String TAG = "ChartDBHelper";
	
	Context context;
	
    /**
     * rank is the primary key, so a second row with the same rank fails to insert.
     */
    public static String DB_CRTE = "CREATE TABLE " + DB_TABLE + " (rank integer primary key, videoId TEXT, imgUrl TEXT, title TEXT, name TEXT);"; 

    public ChartDBHelper(Context context){
        super(context,DB_NAME, null, DB_VERSION);
        this.context = context;
    }    
    
    public void insertChart(VideoData video){
        SQLiteDatabase db = getWritableDatabase();
        String sql;
        try{
    		// Encoding turns, for example, "Hi there" into "Hi+there", and getChartList decodes it
    		// back.
    		String title = URLEncoder.encode(video.getTitle(), "UTF-8");
    		String name = URLEncoder.encode(video.getName(), "UTF-8");

        	sql = "INSERT INTO "+ DB_TABLE +" (rank, imgUrl, title, name) VALUES ("+video.getRank()+",?,?,?)";
            db.execSQL(sql, new Object[]{video.getImgUrl(), title, name});
        }catch(Exception e) {
        	e.printStackTrace();
        }finally {
            db.close();
        }
    } 
    
    public void insertChartList(ArrayList<VideoData> list){
        SQLiteDatabase db = getWritableDatabase();
        String sql;
        try{
            // deleteChart closes the database it shares with this helper, so a fresh handle is
            // taken before inserting.
            deleteChart();
            db = getWritableDatabase();
            // No transaction wraps the loop. An exception stops the remaining inserts, while the
            // delete and any rows already added stay.
            for(int i=0; i<list.size(); i++){
        		String title = URLEncoder.encode(list.get(i).getTitle(), "UTF-8");
        		String name = URLEncoder.encode(list.get(i).getName(), "UTF-8");
        		sql = "INSERT INTO "+ DB_TABLE +" (rank, imgUrl, title, name, videoId) VALUES ("+list.get(i).getRank()+",?,?,?,?)";
        		db.execSQL(sql, new Object[]{list.get(i).getImgUrl(), title, name, list.get(i).getVideoId()});
            }
        }catch(Exception e) {
        	e.printStackTrace();
        }finally {
            db.close();
        }
    } 
    
    public void updateVideoId(VideoData video){
        SQLiteDatabase db = getWritableDatabase();
        String sql;
        try{
    		URLEncoder.encode(video.getTitle(), "UTF-8");
    		URLEncoder.encode(video.getName(), "UTF-8");
    		
    		// Only videoId changes, on the row whose rank matches. If no row has that rank,
    		// nothing is updated.
    		sql = "UPDATE "+ DB_TABLE +" set videoId=? where rank="+video.getRank();
    		db.execSQL(sql, new Object[]{video.getVideoId()});
        }catch(Exception e) {
        	e.printStackTrace();
        }finally {
            db.close();
        }
    }
    
    /**
     * Appends to the given list in ascending rank. A decode or read error stops the loop but keeps
     * the rows added so far.
     */
    public void getChartList(ArrayList<VideoData> list){
		SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT rank, imgUrl, title, name, videoId FROM "+DB_TABLE +" order by rank";
        
        Cursor c = db.rawQuery(sql, null);
        try{
            while(c.moveToNext()){
               VideoData video = new VideoData();

               video.setRank(c.getInt(0));
               video.setImgUrl(c.getString(1));
               video.setTitle(URLDecoder.decode(c.getString(2),"UTF-8"));
               video.setName(URLDecoder.decode(c.getString(3),"UTF-8"));
               video.setVideoId(c.getString(4));
               
               list.add(video);
            }
        }catch(Exception e) {
        	e.printStackTrace();
        }finally {
            c.close();
            db.close();
        }
    }

    /**
     * Removes every chart row; insertChartList calls it to clear the old chart first.
     */
    public void deleteChart(){
        SQLiteDatabase db = getWritableDatabase();
        String sql;
        try{
        	sql = "DELETE FROM "+DB_TABLE;
            db.execSQL(sql);
        }catch(Exception e) {
        	e.printStackTrace();
        }finally {
            db.close();
        }
    }  
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DB_CRTE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
