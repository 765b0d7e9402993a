/*
 * Splash screen that shows the welcome layout full-screen for two seconds, then opens MainActivity
 * and closes. A background thread sleeps and then posts a message to logHandler. That handler was
 * created on the UI thread, so welcome1 runs there. Pressing back during the splash kills the
 * process.
 */
package com.demo.huodongb.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.demo.huodongb.R;

public class Welcome extends Activity {
	//设定欢迎界面时间
	Handler logHandler = new Handler(){
		// Ignores the message's contents; any message opens the next screen.
		public void handleMessage(android.os.Message msg) {
			welcome1();
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = super.getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏显示
		// Must come before setContentView, which it does here.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.welcome);
		
		TextView view = (TextView)super.findViewById(R.id.welcome);
		
		welcome(); 
	}
	public void welcome() {
		new Thread(new Runnable(){
			public void run() {
				try {
					Thread.sleep(2000);
					Message m = new Message(); 
					logHandler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace(); 
				}
			} 
		}).start();
	}
	public void welcome1(){
		Intent it = new Intent();
		it.setClass(this, MainActivity.class);
		super.startActivity(it);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Ends the whole process at once, so the delayed message never opens MainActivity.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return super.onKeyDown(keyCode, event);
	}
}
