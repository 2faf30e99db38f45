/*
 * Saves, reads and deletes three fixed image files in the app's cache directory, chosen by a
 * numeric type where 10, 11 and 12 map to the PROFILE, BOARD and TALK name constants. A bitmap
 * written by saveBitmaptoFile can later be decoded by loadFiletoBitmap or handed out as a File by
 * loadBitmaptoFile.
 */
package lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import lib.comm.JSON;

public class FileManager {
	String TAG = "FileManager";
	Context context;
	
	public FileManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Any type other than 10 to 12 leaves the name null, and the exception that follows is caught
	 * and null returned, as it is when the file is missing.
	 */
	public Bitmap loadFiletoBitmap(int fileType) {
		Bitmap bm = null;
		String name = null;
		
		switch(fileType) {
		case 10:
			name = JSON.PROFILE;
			break;
		case 11:
			name = JSON.BOARD;
			break;
		case 12:
			name = JSON.TALK;
			break;
		}
		
		try {
			File sf = new File(context.getCacheDir(), name);
			try (FileInputStream in = new FileInputStream(sf)) {
				bm = BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) { e.printStackTrace(); }
		return bm;
	}
	
	public void deleteFilet(int fileType) {
		String name = null;
		
		switch(fileType) {
		case 10:
			name = JSON.PROFILE;
			break;
		case 11:
			name = JSON.BOARD;
			break;
		case 12:
			name = JSON.TALK;
			break;
		}
		
		try {
			File file = new File(context.getCacheDir(), name);
			if( file.exists() ) {
				file.delete();
			}
			
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	
	/**
	 * The profile (10) is written as lossless PNG, the other two as JPEG at quality 100, and an
	 * existing file is overwritten.
	 */
	public void saveBitmaptoFile(int fileType, Bitmap bm) {
		Bitmap.CompressFormat compressFormat = null;
		String name = null;
		
		switch(fileType) {
		case 10:
			name = JSON.PROFILE;
			compressFormat = Bitmap.CompressFormat.PNG;
			break;
		case 11:
			name = JSON.BOARD;
			compressFormat = Bitmap.CompressFormat.JPEG;
			break;
		case 12:
			name = JSON.TALK;
			compressFormat = Bitmap.CompressFormat.JPEG;
			break;
		}
		
		try {
			File sf = new File(context.getCacheDir(), name);
			sf.createNewFile();
			FileOutputStream out = new FileOutputStream(sf);
			bm.compress(compressFormat, 100, out);
			out.close();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	
	/**
	 * Returns null rather than a File when nothing has been saved under the type yet.
	 */
	public File loadBitmaptoFile(int fileType) {
		File file = null;
		String name = null;
		
		switch(fileType) {
		case 10:
			name = JSON.PROFILE;
			break;
		case 11:
			name = JSON.BOARD;
			break;
		case 12:
			name = JSON.TALK;
			break;
		}
		file = new File(context.getCacheDir(), name);
		
		if( file.exists() ) {
			return file;
		} else {
			return null;
		}
		
	}
	
	public File getDir() {
		return context.getCacheDir();
	}
	
	public File getFile(String name) {
		return new File(context.getCacheDir(), name);
	}
	
	/**
	 * Deletes every direct entry of the cache directory, including files not written by this
	 * class; File.delete removes a directory only when it is empty.
	 */
	public void clear() {
		File files[] = context.getCacheDir().listFiles();
		if( files != null )
		for( int i=0; i<files.length; i++ ) {
			files[i].delete();
		}
	}
}
