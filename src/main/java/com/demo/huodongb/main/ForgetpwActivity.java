/*
 * Takes an account email, asks the server whether it is registered, and returns to the login
 * screen if it is. SureOnClickListener URL-encodes the trimmed email into a query string and runs
 * the HTTP GET on a worker thread. It then joins that thread, so the UI thread waits for the reply
 * before parsing its JSON return_code. CancelOnClickListener only closes this screen, while
 * FanhuiOnClickListener opens LoginActivity before closing.
 */
package com.demo.huodongb.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class ForgetpwActivity extends Activity{
	private EditText mail = null;
	private ImageButton sure = null;
	private ImageButton cancel = null;
	private ImageButton fanhui = null;
	/**
	 * Written by the worker thread and read by onClick after join(), which makes the write visible
	 * to the UI thread.
	 */
	private String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.forgetpw);
		mail = (EditText) super.findViewById(R.id.mail);
		sure = (ImageButton) super.findViewById(R.id.sure);
		cancel = (ImageButton) super.findViewById(R.id.cancel);
		fanhui = (ImageButton) super.findViewById(R.id.fanhui);
		sure.setOnClickListener(new SureOnClickListener());
		cancel.setOnClickListener(new CancelOnClickListener());
		fanhui.setOnClickListener(new FanhuiOnClickListener());
	}
	private class SureOnClickListener implements OnClickListener{
		public void onClick(View v) {
			String email = mail.getText().toString().trim();
			// A blank or all-space entry becomes "" after trim, so it gets a toast and no request
			// is sent.
			if(email == null || "".equals(email)){
				Toast.makeText(ForgetpwActivity.this, "注册邮箱不能为空",Toast.LENGTH_SHORT).show();
			}else{
				try{
					final String url = "http://203.0.113.10/activitylist/action/action_check_email_not_exist.jsp?user_email="+URLEncoder.encode(email, "UTF-8");
					Thread thread = new Thread(new Runnable(){
						@Override
						public void run() {
							try{
								content = HttpGetContent.getContent(url);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
					thread.start();
					thread.join();
					JSONObject response = new JSONObject(content);
						String return_code = response.getString("return_code");
						// "1" shows the not-found toast; any other return_code leaves for the
						// login screen, and a reply without the key throws into the catch below.
						if("1".equals(return_code)){
							Toast.makeText(ForgetpwActivity.this,"邮箱不存在",Toast.LENGTH_SHORT).show();
						}else {
							Intent it = new Intent();
							it.setClass(ForgetpwActivity.this, LoginActivity.class);
							startActivity(it);
							finish();
						}
				}catch(Exception e){
					// Collects encoding, interruption and JSON failures, and shows the exception's
					// own message as the toast.
					e.printStackTrace();
					Toast.makeText(ForgetpwActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	private class CancelOnClickListener implements OnClickListener{

		public void onClick(View v) {
			finish();
		}
		
	}
	private class FanhuiOnClickListener implements OnClickListener{
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(ForgetpwActivity.this, LoginActivity.class);
			startActivity(it);
			finish();
		}
	}
}
