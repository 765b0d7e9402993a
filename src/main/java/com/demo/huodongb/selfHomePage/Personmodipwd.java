/*
 * Lets the logged-in user change their password. The confirm button checks the three fields
 * locally, then sends the old and new passwords to the server, and closes the screen only when the
 * server answers with return_code "1". The request runs on a worker thread that the click handler
 * joins at once, with the response handed back through the content field.
 */
package com.demo.huodongb.selfHomePage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.huodongb.service.UserService;
import com.demo.units.HttpGetContent;

import org.json.JSONObject;

import java.net.URLEncoder;

//修改个人密码
public class Personmodipwd extends Activity {
	private EditText oldpwd = null;
	private EditText newpwd = null;
	private EditText renewpwd = null;
	private ImageButton sure = null;
	private ImageButton fanhui = null;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.personmodipwd);
		oldpwd = (EditText) super.findViewById(R.id.oldpwd);
		newpwd = (EditText) super.findViewById(R.id.newpwd);
		renewpwd = (EditText) super.findViewById(R.id.renewpwd);
		sure = (ImageButton) super.findViewById(R.id.sure);
		fanhui = (ImageButton) super.findViewById(R.id.fanhui);
		sure.setOnClickListener(new SureOnClickListener());
		fanhui.setOnClickListener(new FanhuiOnClickListener());
	}

	private class SureOnClickListener implements OnClickListener {
		public void onClick(View v) {
			// Both passwords are trimmed before checking and sending, so "  " counts as empty and
			// " abc" is sent as "abc".
			String oldPassword = oldpwd.getText().toString().trim();
			String newPassword = newpwd.getText().toString().trim();
			if ("".equals(oldPassword) || "".equals(newPassword)) {
				Toast.makeText(Personmodipwd.this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (!newPassword.equals(renewpwd.getText().toString().trim())) {
				Toast.makeText(Personmodipwd.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Each password is URL-encoded so characters such as & or = stay inside their
					// parameter: "a&b" goes out as "a%26b".
					final String url = "http://203.0.113.10/activitylist/action/action_user_password_update.jsp?user_id="
							+ UserService.getInstance(Personmodipwd.this).getUserId() + "&user_password="
							+ URLEncoder.encode(oldPassword, "UTF-8") + "&new_password=" + URLEncoder.encode(newPassword, "UTF-8");
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								content = HttpGetContent.getContent(url);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					// Cleared first, so a failed request leaves null, which JSONObject rejects,
					// sending control to the network-error toast.
					content = null;
					thread.start();
					thread.join();
					JSONObject response = new JSONObject(content);
					// Any return code other than "1" is reported as a wrong old password.
					if ("1".equals(response.getString("return_code"))) {
						Toast.makeText(Personmodipwd.this, "密码修改成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(Personmodipwd.this, "原密码错误", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Personmodipwd.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private class FanhuiOnClickListener implements OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}
}
