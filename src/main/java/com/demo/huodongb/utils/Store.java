/*
 * Reads and writes string values in one private SharedPreferences file, named "store" unless
 * another name is given. putString uses commit, so the write finishes before it returns.
 */
package com.demo.huodongb.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** SharedPreferences 的简单读写 */
public class Store {
	private SharedPreferences preferences;

	public Store(Context context) {
		this(context, "store");
	}

	public Store(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
