/*
 * Shows a personal info menu with three buttons: back closes the screen, one opens the password
 * change screen, and the other opens the image editing screen with the user id taken from the
 * launching intent.
 */
package com.demo.huodongb.selfHomePage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.demo.huodongb.R;

public class Personinfo extends Activity {

	private ImageButton fanhui = null;
	private ImageButton tiaozhuan = null;
	private ImageButton tiaozhuan2 = null;
	String user_id = null;
	String school_id = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置应用程序无标题
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 加载组件
        super.setContentView(R.layout.gereninfo);
        fanhui = (ImageButton) super.findViewById(R.id.fanhui);
        tiaozhuan = (ImageButton) super.findViewById(R.id.tiaozhuan);
        tiaozhuan2 = (ImageButton) super.findViewById(R.id.tiaozhuan2);
        //按钮监听
        fanhui.setOnClickListener(new FanhuiOnClickListener());
        tiaozhuan.setOnClickListener(new TiaoOnClickListener());
        tiaozhuan2.setOnClickListener(new Tiao2OnClickListener());
      	// Reading the extras after the listeners are attached works because the listeners read
      	// user_id only when clicked.
      	Bundle bundle = this.getIntent().getExtras();
      	if(bundle != null){
      		user_id = bundle.getString("user_id");
      		school_id = bundle.getString("school_id");
      	}	 
	}
	//返回主页
		private class FanhuiOnClickListener implements View.OnClickListener {	
			public void onClick(View v) {
					finish();
				}
		}
		
		//调转修改个人密码页面
		private class TiaoOnClickListener implements View.OnClickListener {	
			public void onClick(View v) {
				Intent it = new Intent();
				// The password screen is started without any extras.
				it.setClass(Personinfo.this, Personmodipwd.class);
				startActivity(it);// 启动另一个指定的Activity
			}
		}
		
		//修改图片
		private class Tiao2OnClickListener implements View.OnClickListener {	
			public void onClick(View v) {
					//启动另一个activity
					Intent it = new Intent();
					it.setClass(Personinfo.this, ModifyImgInfo.class);
					// Only user_id is forwarded; school_id is read but passed to neither screen.
					it.putExtra("user_id", user_id);
					startActivity(it);			
				}
		}

}
