/*
 * Reads and writes single values in the private SharedPreferences file "dy_sdk_config", which all
 * callers share. Writes use commit, which persists synchronously on the calling thread. The
 * getters return the default for a null context, while the setters dereference context and throw
 * on null.
 */
package com.melvilia.gamesdk.util;

import android.content.Context;

public class PrefsUtils {

	public static void putLong(Context context, String key, long value){
		context.getSharedPreferences("dy_sdk_config", Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	}

	public static void putString(Context context, String key, String value){
		context.getSharedPreferences("dy_sdk_config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void putBoolean(Context context, String key, boolean value){
		context.getSharedPreferences("dy_sdk_config", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
	
	public static long getLong(Context context, String key, long defValue){
		if(context == null) return defValue;
		return context.getSharedPreferences("dy_sdk_config", Context.MODE_PRIVATE).getLong(key, defValue);
	}
	
	public static String getString(Context context, String key, String defValue){
		if(context == null) return defValue;
		return context.getSharedPreferences("dy_sdk_config", Context.MODE_PRIVATE).getString(key, defValue);
	}
	
	/**
	 * Also returns defValue when the key is absent; a key stored with a different type makes
	 * getBoolean throw ClassCastException.
	 */
	public static boolean getBoolean(Context context, String key, boolean defValue){
		if(context == null) return defValue;
		return context.getSharedPreferences("dy_sdk_config", Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

}
