/*
 * Reads and writes int and long values in the app's private preferences file, which is named after
 * the package. It also offers a static helper that capitalizes a string. Every accessor reopens
 * the preferences from the stored context, and writes use commit, so each write finishes before
 * the method returns.
 */
package com.peltenor.ieltspreparation.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	private Context context;

	private static SharedPreferences prefs;
	private static SharedPreferences.Editor editor;
	public PrefsHelper(Context context)
	{
		this.context = context;
	}

	/**
	 * Lowercases the whole string and then uppercases its first character, so "hELLO" becomes
	 * "Hello". Null or empty input throws inside the try, and the result is an empty string.
	 */
	public static String capitalizeFirst(String input) {
		String output = "";
		try {
			StringBuilder stringBuilder = new StringBuilder(input.toLowerCase());
			stringBuilder.setCharAt(0, Character.toUpperCase(stringBuilder.charAt(0)));
			output = stringBuilder.toString();
		} catch (Exception e) {
		}
		return output;

	}
	public int getInt2(String key, int defValue){
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return prefs.getInt(key, defValue);
	}
	
	public Long getLong2(String key){
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	    // A missing key yields 0.
	    return prefs.getLong(key, 0);
	}	
	
	 public void putInt2(String key, int value){
		 prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putInt(key, value);
		// commit writes synchronously and returns a success flag, which is ignored here.
		editor.commit();
	 }
	 
	 public void putLong2(String key, Long value){
		 prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	 }
}
