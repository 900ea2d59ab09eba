/*
 * Wraps one private SharedPreferences file chosen by name, with typed getters and setters that
 * each commit synchronously. Int and long values are stored and read under the key with "213"
 * appended, so they only round-trip through these methods. Boolean and string values use the key
 * as given. String lists are stored as a count under the key plus one entry per item.
 */
package com.selmeria.auto.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SharedPrefs {
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	Context context;

	public SharedPrefs(Context context, String name) {
		this.context = context;
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}
	public int getInt(String key) {
		String storedKey = key+"213";
		// A missing int or long reads as 100000, not 0.
		return prefs.getInt(storedKey, 100000);
	}
	public List<String> getStringList(String key) {
		List<String> list = new ArrayList<String>();
		Log.i("tag","-------------mmmm-"+prefs.getInt(key, 0));
		// A missing count reads as 0, giving an empty list, and a missing item reads as an empty
		// string.
		int size = prefs.getInt(key, 0);
		for (int i = 0; i < size; i++) {
			list.add(prefs.getString(key + "z" + i, ""));
		}
		return list;
	}

	public Long getLong(String key) {
		String storedKey = key+"213";
		return prefs.getLong(storedKey, 100000);
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}


	public void putInt(String key, int value) {
		String storedKey = key+"213";
		editor = prefs.edit();
		editor.putInt(storedKey, value);
		editor.commit();
	}

	public void putLong(String key, Long value) {
		String storedKey = key+"213";
		editor = prefs.edit();
		editor.putLong(storedKey, value);
		editor.commit();
	}

	public void putString(String key, String value) {
		editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void putBoolean(String key, boolean value) {
		editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void putStringList(String key, List<String> list) {
		editor = prefs.edit();
		// 先将size置为list.size()
		editor.putInt(key, list.size());
		// Items beyond the new size, left from an earlier longer list, stay in the file but are
		// never read, because reads stop at the stored count.
		for (int i = 0; i < list.size(); i++) {
			editor.putString(key + "z" + i, list.get(i));
		}
		editor.commit();
	}
}
