package lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Lists of strings kept in the app's default SharedPreferences, each stored as a JSON array so any
 * text survives intact.
 */
public class TinyDB {
	String TAG = "TinyDB";
	SharedPreferences pref;

	public TinyDB(Context context) {
		pref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** The stored list, or an empty list when nothing is stored under key. */
	public ArrayList<String> getListString(String key) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(pref.getString(key, "[]"));
			for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
		} catch (Exception e) { e.printStackTrace(); }
		return list;
	}

	public void putListString(String key, ArrayList<String> list) {
		pref.edit().putString(key, new JSONArray(list).toString()).apply();
	}

	public void remove(String key) {
		pref.edit().remove(key).apply();
	}
}
