/*
 * Thin wrappers over one private SharedPreferences file named by AID_DIGEST: each call opens the
 * file and reads or writes a single typed key. The handshake keeps per-app digests and the va/ka
 * keys in this file side by side, so getAllKeys returns both kinds. Only the String putValue
 * reports whether the commit succeeded; the other setters discard the result.
 */
package com.aldero.handshake;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

public class SharedPrefsUtil {
	public static final String AID_DIGEST = "aid_digest"; //Configuration file maintaining aID_digest collection.
	/**
	 * Null rather than an empty array when nothing is stored; key order follows the map's iterator
	 * and is not fixed.
	 */
	public static String [] getAllKeys(Context ctxt) {
		SharedPreferences sp = ctxt.getSharedPreferences(AID_DIGEST, Context.MODE_PRIVATE);
        Map<String, ?> gets = sp.getAll();
		if (null==gets || gets.isEmpty()) {
			return null;
		} else {
			String[] keystrings = new String[gets.size()];
			int i = 0;
		    Iterator<String> it = gets.keySet().iterator();
		    while (it.hasNext()) {
		        String key = it.next();
		        keystrings[i] = key;
		        i++;
		    }
		    
		    return keystrings;
		}
		
	}
	
	/**
	 * Getters return the default for a missing key; a key stored with another type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public static float getValue(Context ctxt, String key, float defaultvalue) {
		SharedPreferences sp = ctxt.getSharedPreferences(AID_DIGEST, Context.MODE_PRIVATE);
		return sp.getFloat(key, defaultvalue);
	}
	
	public static int getValue(Context ctxt, String key, int defaultvalue) {
		SharedPreferences sp = ctxt.getSharedPreferences(AID_DIGEST, Context.MODE_PRIVATE);
		return sp.getInt(key, defaultvalue);
	}
	
	public static String getValue(Context ctxt, String key, String defaultvalue) {
		SharedPreferences sp = ctxt.getSharedPreferences(AID_DIGEST, Context.MODE_PRIVATE);
		return sp.getString(key, defaultvalue);
	}
	
	public static boolean getValue(Context ctxt, String key, boolean defaultvalue) {
		SharedPreferences sp = ctxt.getSharedPreferences(AID_DIGEST, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultvalue);
	}
	
	/**
	 * commit writes synchronously, so each setter blocks its caller until the file is written.
	 */
	public static void putValue(Context ctxt, String key, float value) {
		SharedPreferences sp = ctxt.getSharedPreferences(AID_DIGEST, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat(key, value);
		editor.commit();
	}
	
	public static void putValue(Context ctxt, String key, int value) {
		SharedPreferences sp = ctxt.getSharedPreferences(AID_DIGEST, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * updateKey and saveCfgFile pass this commit result on to their callers.
	 */
	public static boolean putValue(Context ctxt, String key, String value) {
		SharedPreferences sp = ctxt.getSharedPreferences(AID_DIGEST, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		return editor.commit();
	}
	
	public static void putValue(Context ctxt, String key, boolean value) {
		SharedPreferences sp = ctxt.getSharedPreferences(AID_DIGEST, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}
