/*
 * Keeps a set of blocked user keys in a local SQLite table: insertBlock adds one key,
 * getBlockUserList appends every stored key to a caller's list, and deleteBlock empties the table.
 * Each method gets the database from the helper and closes it before returning, so the calls need
 * no set order.
 */
package lib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class BlockDBHelper extends SQLiteOpenHelper{
	private static final String DB_NAME = "kmusic_block.db";
	private static final int DB_VERSION = 1;
	public static String DB_TABLE = "kmusic_block";
	String sql;
	String TAG = "BlockDBHelper";
	
	Context context;
	
	/**
	 * user_key is unique, so inserting a key that is already stored fails inside insertBlock and
	 * leaves the table as it was.
	 */
	public static final String DB_CRTE = "create table "+DB_TABLE+" (" +
            "_id integer primary key autoincrement, "+
            "user_key integer not null unique);";
	
	public BlockDBHelper(Context context){
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}
	
    public void insertBlock(int user_key){
        SQLiteDatabase db = getWritableDatabase();
        try{
        	sql = "insert into "+ DB_TABLE +" (user_key) values ("+user_key+")";
            db.execSQL(sql);
        }catch(Exception e) {
        	e.printStackTrace();
        }finally {
            db.close();
        }
    }
    
    /**
     * Appends to the given list without clearing it first. An empty table or a failed read leaves
     * the list unchanged, and read errors are dropped silently.
     */
    public void getBlockUserList(ArrayList<Integer> list){
    	SQLiteDatabase db = getReadableDatabase();
    	sql = "select user_key from "+ DB_TABLE;
        Cursor c = db.rawQuery(sql, null);
        try{
            while(c.moveToNext()){
               list.add(c.getInt(0));
            }
        }catch(Exception e){
        
        }finally {
            c.close();
            db.close();
        }
    }
    
    public void deleteBlock(){
        SQLiteDatabase db = getWritableDatabase();
        sql = "delete from "+DB_TABLE;
        try{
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
