/*
 * Login screen that pre-fills the email and password last stored in the "person" preferences. A
 * click saves the trimmed fields, sends both values URL-encoded in a GET to the login endpoint,
 * and waits for the worker thread with join(). It reads every user field from the JSON reply and
 * checks return_code. On success it makes a second, blocking request to need_gree_number. It then
 * passes the user data as extras to MainTabsActivity, choosing the tab from user_type, and stores
 * the user and school fields in the "usertype" and "schoolinfo" preferences. Each request writes
 * the shared content field, which is read only after that request's thread has been joined.
 */
package com.demo.huodongb.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.units.HttpGetContent;

import org.json.JSONObject;

import java.net.URLEncoder;

public class LoginActivity extends Activity {
	private ImageButton fanhui = null;
	private ImageButton forgetpw = null;
	private EditText username = null;
	private EditText password = null;
	private ImageButton login = null;
	private String use = null;
	private String pwd = null;
	/**
	 * Holds the latest response body; both request threads overwrite it, one after the other.
	 */
	private String content;
	private String user_type = null;
	String school_id = null;
	String department_id = null;
	String class_id = null;
	String truename = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.login);
		username = (EditText) super.findViewById(R.id.username);
		password = (EditText) super.findViewById(R.id.password);
		
		SharedPreferences shared = getSharedPreferences("person", MODE_PRIVATE);
		username.setText(shared.getString("use", ""));
		password.setText(shared.getString("pwd", ""));
		
		fanhui = (ImageButton) super.findViewById(R.id.fanhui);
		forgetpw = (ImageButton) super.findViewById(R.id.forgetpw);
		login = (ImageButton) super.findViewById(R.id.login);
		fanhui.setOnClickListener(new FanhuiOnClickListener());
		forgetpw.setOnClickListener(new ForgetpwOnClickListener());
		login.setOnClickListener(new LoginOnClickListener());
	}
	private class FanhuiOnClickListener implements OnClickListener{
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(LoginActivity.this, MainActivity.class);
			startActivity(it);
			finish();
		}
	}
	private class ForgetpwOnClickListener implements OnClickListener{
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(LoginActivity.this, ForgetpwActivity.class);
			startActivity(it);
			finish();
		}
	}
	
	private class LoginOnClickListener implements OnClickListener{
		public void onClick(View v) {
			use = username.getText().toString().trim();
			pwd = password.getText().toString().trim();
			
			
			// Saved before the empty check, so an empty field also overwrites the stored value
			// that pre-fills the form next time.
			SharedPreferences share = getSharedPreferences("person", MODE_PRIVATE);
			SharedPreferences.Editor edit = share.edit();
			edit.putString("use", use);
			edit.putString("pwd", pwd);
			edit.commit();
			if(use == null || "".equals(use) || pwd == null || "".equals(pwd)){
				Toast.makeText(LoginActivity.this, "用户名或密码为空",Toast.LENGTH_SHORT).show();
			}else{
				String url_temp = "http://203.0.113.10/";
				try{
					String url = "activitylist/action/action_login.jsp?user_email="+URLEncoder.encode(use, "UTF-8")+"&user_password="+URLEncoder.encode(pwd, "UTF-8");
					final String loginUrl = url_temp+url;
					Thread thread = new Thread(new Runnable(){
						@Override
						public void run() {
							try{
								content = HttpGetContent.getContent(loginUrl);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
					thread.start();
					thread.join();
					// getString throws when any listed key is absent, so a reply missing even one
					// field goes to the "网络异常" toast rather than the credential check.
					final JSONObject response = new JSONObject(content);
					String user_id = response.getString("user_id");
					class_id = response.getString("class_id");
					String return_code = response.getString("return_code");
					String register_status = response.getString("register_status");
					user_type = response.getString("user_type");
					truename = response.getString("truename");
					school_id = response.getString("school_id");
					String school_name = response.getString("school_name");
					department_id = response.getString("department_id");
					String department_name = response.getString("department_name");
					String class_name = response.getString("class_name");
					
					// A failed login still needs every field above, because they are all read
					// before this check.
					if(!"1".equals(return_code)){
						Toast.makeText(LoginActivity.this,"用户名或密码错误", Toast.LENGTH_SHORT).show();
					}else{
						
						final String urls = "http://203.0.113.10/activitylist/action/action_need_gree_number.jsp?user_id="+user_id+"&class_id="+class_id;
						try{
							Thread thread2 = new Thread(new Runnable(){
								@Override
								public void run() {
									try{
										content = HttpGetContent.getContent(urls);
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							});
							thread2.start();
							thread2.join();
							JSONObject response2 = new JSONObject(content);
							response2.getString("need_agree_number");
		 				}catch(Exception e){
							e.printStackTrace();
		 				}
						Intent it = new Intent();
						// Both types get the same extras; only tabid differs, 2 for type "0" and 3
						// for type "1", and MainTabsActivity shows both on tab index 2.
						if("0".equals(user_type)){//普通学生
							it.putExtra("user_id", user_id);
							it.putExtra("class_id",class_id);
							it.putExtra("truename", truename);
							it.putExtra("school_id",school_id);
							it.putExtra("school_name", school_name);
							it.putExtra("department_name",department_name);
							it.putExtra("class_name", class_name);
							it.putExtra("tabid", 2);
						}else if("1".equals(user_type)){//班长
							it.putExtra("user_id", user_id);
							it.putExtra("class_id",class_id);
							it.putExtra("truename", truename);
							it.putExtra("school_id",school_id);
							it.putExtra("school_name", school_name);
							it.putExtra("department_name",department_name);
							it.putExtra("class_name", class_name);
							it.putExtra("tabid", 3);
						}else{
							// Any other type, including "", stops here without starting the tab
							// screen or saving preferences.
							Log.i("LOGIN", "用户类型错误");
							Toast.makeText(LoginActivity.this, "用户类型错误", Toast.LENGTH_SHORT).show();
							return;
						}
						// mainTabs is set in MainTabsActivity.onCreate; closing that instance
						// first makes the launch below create a new one, whose tabs are built from
						// these extras.
						if(MainTabsActivity.mainTabs != null)
							MainTabsActivity.mainTabs.exit();
						it.setClass(LoginActivity.this, MainTabsActivity.class);
						startActivity(it);
						// MainActivity starts this screen with request code 100 and finishes
						// itself on RESULT_OK, so it does not stay beneath the tabs.
						setResult(RESULT_OK);
						finish();
						
						// finish() only schedules closing, so the method goes on and these
						// preference writes still run.
						SharedPreferences sp = getSharedPreferences("usertype", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("user_id",user_id);
						editor.putString("user_type",user_type);
						editor.putString("truename",truename);
						editor.putString("register_status",register_status);
						editor.commit();
						
						SharedPreferences spp = getSharedPreferences("schoolinfo", MODE_PRIVATE);
						SharedPreferences.Editor editors = spp.edit();
						editors.putString("school_id",school_id);
						editors.putString("school_name",school_name);
						editors.putString("department_id",department_id);
						editors.putString("department_name",department_name);
						editors.putString("class_id",class_id);
						editors.putString("class_name",class_name);
						editors.commit();
					}
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
