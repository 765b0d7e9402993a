/*
 * Shows the confirmation screen after a team account is created and opens LoginActivity when the
 * sure button is pressed.
 */
package com.demo.huodongb.teamRegis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import com.demo.huodongb.R;
import com.demo.huodongb.main.LoginActivity;

/**
 *  创建团体帐号完毕
 * */
public class CreTeamFinish extends Activity{
	private ImageButton sure = null;//确定框，返回到登录界面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.teamsuccess);
		
		sure = (ImageButton) super.findViewById(R.id.sure);
		sure.setOnClickListener(new SureOnClickListener());//点击确定，返回到登录界面
	}	
	private class SureOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(CreTeamFinish.this, LoginActivity.class);//返回到登录主界面
			startActivity(it);
			// finish removes this screen, so pressing back on the login screen does not return to
			// it.
			finish();
		}
	}
}
