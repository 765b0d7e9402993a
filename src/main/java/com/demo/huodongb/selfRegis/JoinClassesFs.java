/*
 * Tells a newly registered user whether joining the class still waits for approval, then sends
 * them back to login. onCreate takes the user and class ids from the intent, waits for a
 * background HTTP request, and reads "need_agree_number" from the JSON reply to choose the
 * message.
 */
package com.demo.huodongb.selfRegis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.demo.huodongb.R;
import com.demo.huodongb.main.LoginActivity;
import com.demo.units.HttpGetContent;

import org.json.JSONObject;

public class JoinClassesFs extends Activity {
	private TextView isJoin = null;
	private ImageButton sure = null;
	String content = null;
	String user_id = null;
	String class_id = null;
	String need_agree_number = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.joinclass2);

		isJoin = (TextView) super.findViewById(R.id.isokJoin);
		sure = (ImageButton) super.findViewById(R.id.sure);
		sure.setOnClickListener(new SureOnClickListener());

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			user_id = bundle.getString("user_id");
			class_id = bundle.getString("class_id");
		}

		final String urls = "http://203.0.113.10/activitylist/action/action_register_personalS3.jsp?user_id="
				+ user_id + "&class_id=" + class_id;

		try {
			Thread thread2 = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						content = HttpGetContent.getContent(urls);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread2.start();
			// join makes onCreate wait for the reply, so content is set before it is parsed.
			thread2.join();

			JSONObject object = new JSONObject(content);
			/*
			 * 需要通过的人数
			 */
			need_agree_number = object.getString("need_agree_number");

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the exact string "0" clears the text. Any other value shows the pending message
		// with that number; for example, "3" gives a threshold of 3 people. If the request or the
		// parse failed, need_agree_number is still null and is concatenated into the message as
		// "null".
		if ("0".equals(need_agree_number)) {
			isJoin.setText("");
		} else {
			isJoin.setText("你还没有通过申请，当同意人数超过" + need_agree_number
					+ "人后，你就可以成功加入该班级了。");
		}
	}

	/*
	 * 点击确认按钮，返回登录页面
	 */
	private class SureOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(JoinClassesFs.this, LoginActivity.class);
			JoinClassesFs.this.startActivity(it);
			// Finishing here removes this screen from the back stack, so pressing back on the
			// login screen does not return to it.
			JoinClassesFs.this.finish();
		}

	}
}
