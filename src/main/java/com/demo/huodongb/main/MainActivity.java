/*
 * Entry screen with three buttons that open login, self-registration and team-registration, each
 * for a result with codes 100, 200 and 300. Only a RESULT_OK for code 100 is handled, and it
 * closes this screen. During creation it calls UserService.persistScreenSize before handleLogoSize
 * reads the screen width from UserService. It resizes the logo to that width and starts an update
 * check through UpdateManager.
 */
package com.demo.huodongb.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.demo.huodongb.R;
import com.demo.huodongb.selfRegis.WriteSelfInfo;
import com.demo.huodongb.service.UserService;
import com.demo.huodongb.teamRegis.CreTeamAccount;
import com.demo.units.UpdateManager;

public class MainActivity extends Activity {
	private ImageButton loginibt = null;
	private ImageButton regsefbt = null;
	private ImageButton regstubt = null;
	private ImageView logoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before handleLogoSize, which reads the screen width from UserService.
		UserService.persistScreenSize(this);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.main);
		
		loginibt = (ImageButton) super.findViewById(R.id.login);
		regsefbt = (ImageButton) super.findViewById(R.id.regsef);
		regstubt = (ImageButton) super.findViewById(R.id.regstu);
		
		loginibt.setOnClickListener( new LoginOnClickListener());
		regsefbt.setOnClickListener( new RegselOnClickListener());
		regstubt.setOnClickListener( new StuOnClickListener());
		logoView = (ImageView) findViewById(R.id.logo);
		handleLogoSize();
	    //检查是否有新版本
	    UpdateManager um = new UpdateManager(this);
	    um.checkUpdate();
	}
	
	/**
	 * Keeps the drawable's aspect ratio at screen width by setting only the ImageView height.
	 * Example: a 400×200 drawable on a 1080-wide screen gives height 200 × 1080 / 400 = 540.
	 */
	private void handleLogoSize(){
		Drawable logoDrawable = getResources().getDrawable(R.drawable.zhuti);
		int width = logoDrawable.getIntrinsicWidth();
		int screenSize = UserService.getInstance(this).getScreenSizeWidth();
		// The float casts keep the ratio from being truncated by integer division before the
		// multiply.
		int logoHeight = (int)(logoDrawable.getIntrinsicHeight()*(float)screenSize/(float)width);
		LinearLayout.LayoutParams logoLp = (LinearLayout.LayoutParams) logoView.getLayoutParams();
		logoLp.height = logoHeight;
		logoView.setLayoutParams(logoLp);
		logoView.setImageDrawable(logoDrawable);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 200 and 300 are ignored, so this screen stays open after registration returns.
		if(requestCode == 100 && resultCode == RESULT_OK){
			finish();
		}
	}
	private class LoginOnClickListener implements OnClickListener{
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(MainActivity.this, LoginActivity.class);
			startActivityForResult(it, 100);
		}
	}
	
	private class RegselOnClickListener implements OnClickListener{

		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(MainActivity.this, WriteSelfInfo.class);
			startActivityForResult(it, 200);
		}
	}
	
	private class StuOnClickListener implements OnClickListener{

		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(MainActivity.this, CreTeamAccount.class);
			startActivityForResult(it, 300);
		}
	}
}
