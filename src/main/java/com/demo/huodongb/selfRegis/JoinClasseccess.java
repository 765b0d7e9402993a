/*
 * Shows a confirmation screen after a join-class request. Pressing the confirm button marks
 * success, moves the user on to the login screen and closes this one.
 */
package com.demo.huodongb.selfRegis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.demo.huodongb.R;
import com.demo.huodongb.main.LoginActivity;

public class JoinClasseccess extends Activity {
	private ImageButton sure = null;
	private ImageView imgsuccess =null;
	private TextView txtsuccess = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.joinclass2);
		sure = (ImageButton) super.findViewById(R.id.sure);
		sure.setOnClickListener(new SureOnClickListener());
		imgsuccess=(ImageView) super.findViewById(R.id.imgsuccess);
		txtsuccess=(TextView) super.findViewById(R.id.txtsuccess);
	}
	
	/**
	 * 确认事件监听器，显示申请成功并转到登录界面
	 */
	private class SureOnClickListener implements OnClickListener
	{

		@Override
		public void onClick(View v) {
			// Shows the success image and text, then starts LoginActivity and finishes. Because
			// this screen is finished, going back from login does not return here.
			imgsuccess.setVisibility(View.VISIBLE);
			txtsuccess.setText("申请加入班级成功");
			Intent it=new Intent();
			it.setClass(JoinClasseccess.this, LoginActivity.class);
			startActivity(it);
				JoinClasseccess.this.finish();
			
		}

	}
}
