/*
 * Keeps login values and the screen size in Store-backed storage and serves them through one
 * shared instance. Login type and user id come from the store named INFO_USERTYPE, and the school
 * id from the one named INFO_SCHOOL. persistScreenSize writes the screen size from an Activity
 * into the default store, and the size getters parse it back, so it must run before any of them.
 */
package com.demo.huodongb.service;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.demo.huodongb.utils.Store;

import java.lang.reflect.Field;

@SuppressWarnings("unused")
public class UserService {
	
	public static final String USER_PERSON = "0";//个人登陆 
	public static final String USER_TEAM = "1";//团体登陆 
	public static final String KEY_USERTYPE = "user_type";//登陆类型 
	public static final String KEY_USERID = "user_id";//user_id 
	public static final String KEY_SCHOOLID = "school_id";//school_id 
	public static final String INFO_USERTYPE = "usertype";//登陆信息 
	public static final String INFO_SCHOOL = "schoolinfo";//学校信息 
	/**
	 * 屏幕的尺寸
	 * NoFullwidth_NoFullheight_FullWidth_FullHeight
	 */
	private static final String KEY_SCREEN_SIZE = "screensize";
	
	/**
	 * Created on the first getInstance call and kept for the process; the Context given then is
	 * the one every later read uses.
	 */
	private static UserService userService;
	private Context mContext;
	
	private UserService(Context mContext){
		this.mContext=mContext;
	}
	/**
	 * Synchronized so two threads can't both see null and build two instances; contexts passed
	 * after the first call are ignored.
	 */
	public static synchronized UserService getInstance(Context mContext){
		if (userService == null) {
			userService = new UserService(mContext);
		}
		return userService;
	}
	
	/**
	 * 获取用户登录类型
	 */
	public String getUserType() {
		Store store = new Store(mContext, INFO_USERTYPE);
		return store.getString(KEY_USERTYPE, null);
	}
	/**
	 * 获取登陆id
	 */
	public String getUserId(){
		Store store = new Store(mContext, INFO_USERTYPE);
		return store.getString(KEY_USERID, null);
	}
	
	/**
	 * 获取用户学校id
	 */
	public String getSchoolId() {
		Store store = new Store(mContext, INFO_SCHOOL);
		return store.getString(KEY_SCHOOLID, null);
	}
	
	@SuppressWarnings("deprecation")
	public static void persistScreenSize(Activity activity){
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int statusBarHeight = activity.getResources().getDimensionPixelSize(getStatusBarHeightResId());
		Store store = new Store(activity);
		// Stored as usable width, height below the status bar, full width and full height; e.g.
		// 1080x1920 with a 72-pixel bar gives "1080_1848_1080_1920".
		String scrennSize = metric.widthPixels + "_" + (metric.heightPixels-statusBarHeight) + "_" + metric.widthPixels + "_" + metric.heightPixels;
		store.putString(KEY_SCREEN_SIZE, scrennSize);
	}
	
	public static int getStatusBarHeight(Context ctx){
		return ctx.getResources().getDimensionPixelSize(getStatusBarHeightResId());
	}
	
	/**
	 * Reads the status_bar_height id from the platform's internal R.dimen by reflection; if any
	 * step throws, it asks the system Resources for the same dimen by name, and callers turn the
	 * id into pixels.
	 */
	private static int getStatusBarHeightResId(){
		int resId = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			resId = Integer.parseInt(field.get(obj).toString());
		}catch (Exception e1) {
			// 反射受限时（如新版本隐藏接口限制）用公开接口取同一资源id
			resId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
		}
		return resId;
	}
	
	public int getScreenSizeWidth(){
		// Part 0, 1080 in the example; with nothing stored the "" default splits to one empty part
		// and Integer.valueOf throws NumberFormatException.
		return Integer.valueOf(new Store(mContext).getString(KEY_SCREEN_SIZE, "").split("_")[0]);
	}
	
	public int getScreenSizeHeight(){
		// Part 1, the height below the status bar (1848).
		return Integer.valueOf(new Store(mContext).getString(KEY_SCREEN_SIZE, "").split("_")[1]);
	}
	
	public int getFullScreenSizeHeight(){
		// Part 3, the full height (1920).
		return Integer.valueOf(new Store(mContext).getString(KEY_SCREEN_SIZE, "").split("_")[3]);
	}
	
	public String getSolution(){
		Store store=new Store(mContext);
		// Rebuilds "width_height" from parts 2 and 3, giving "1080_1920" in the example.
		return Integer.valueOf(store.getString(KEY_SCREEN_SIZE, "").split("_")[2])+"_"+Integer.valueOf(store.getString(KEY_SCREEN_SIZE, "").split("_")[3]);
	}
}
