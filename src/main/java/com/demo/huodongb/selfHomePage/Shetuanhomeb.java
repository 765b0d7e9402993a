/*
 * Shows a society's home page. It loads the society icon, the name and location line, and a brief
 * text fetched from the server, then sets up a join or exit button from the caller's membership
 * status and a login status stored in preferences. All data arrives as intent extras: onCreate
 * copies them into fields, and the click listeners copy those fields into new intents when moving
 * to other screens, finishing this one each time. Each network or image request runs on a helper
 * thread that the caller joins at once, so the reply is in the shared content field before it is
 * parsed.
 */
package com.demo.huodongb.selfHomePage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionHome;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.huodongb.teamHomePage.TeamHomePage;
import com.demo.units.HttpGetContent;
import com.demo.units.ImageGet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Shetuanhomeb extends Activity {
	/**
	 * Raw reply text, written by the helper threads and read after join; each request overwrites
	 * it, so it only holds the latest reply.
	 */
	private String content;
	private ImageButton fanhui = null;
	private ImageButton joinorexit = null;
	private ImageView image = null;
	private TextView name = null;
	private TextView address = null;
	private TextView brief = null;
	private TextView showinfo = null;

	private ImageButton huodongbut = null;
	private ImageButton chengyuanbut = null;
	private ImageButton gonggaobut = null;
	private ImageButton jianjiebut = null;

	private ImageButton show = null;
	private ImageButton action = null;
	private ImageButton my = null;

	String school_id = null;

	String school_name = null;
	String truename = null;
	String username = null;
	String user_image = null;
	String activity_id = null;
	String societies_id = null;

	String briefContent = null;
	String user_id = null;
	/**
	 * Intent shared by the three tab listeners. getData and the listener both add extras to it,
	 * and a later put under the same key replaces the earlier one.
	 */
	Intent it = new Intent();
	/**
	 * Membership status from the caller. It stays empty only if no extras bundle arrives; a
	 * missing key gives null, which matches none of the branches at the end of onCreate.
	 */
	String isok = "";
	private boolean isIconChange = true;
	int temp = 0;
	/**
	 * Common values passed on to the navigation screens; they read the same extras keys as
	 * user_id, truename and user_image.
	 */
	String user_ids = null;

	String truenames = null;
	String newMessageNumber = null;
	String department_name = null;
	String class_name = null;
	String user_images = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.shetuanbrief);
		show = (ImageButton) super.findViewById(R.id.show);
		action = (ImageButton) super.findViewById(R.id.action);
		my = (ImageButton) super.findViewById(R.id.my);

		show.setOnClickListener(new ShowOnClickListener());

		action.setOnClickListener(new ActionOnClickListener());

		my.setOnClickListener(new MyOnClickListener());

		image = (ImageView) super.findViewById(R.id.image);
		name = (TextView) super.findViewById(R.id.name);
		address = (TextView) super.findViewById(R.id.address);

		// 获得公共信息
		Bundle bundl = getIntent().getExtras();
		// This block and the next both read the same extras bundle, so user_ids equals user_id,
		// truenames equals truename and user_images equals user_image.
		if (bundl != null) {
			user_ids = bundl.getString("user_id");
			truenames = bundl.getString("truename");
			newMessageNumber = bundl.getString("newMessageNumber");
			department_name = bundl.getString("department_name");
			class_name = bundl.getString("class_name");
			user_images = bundl.getString("user_image");
		}

		// 获得传递的数据
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			user_id = bundle.getString("user_id");
			school_id = bundle.getString("school_id");

			school_name = bundle.getString("school_name");
			truename = bundle.getString("truename");
			username = bundle.getString("username");
			user_image = bundle.getString("user_image");
			societies_id = bundle.getString("societies_id");
			isok = bundle.getString("isok");

		}

		// 获得图标
		try {
			// The icon is fetched from the user_image address on a helper thread that sets it on
			// the image view, and join makes onCreate wait until that has finished before filling
			// in the text.
			Thread threa = new Thread(new Runnable() {
				public void run() {
					image.setImageBitmap(ImageGet
							.getBitmapFromServer(user_image));
				}
			});
			threa.start();
			threa.join();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设置名称
		if (truename != null) {
			name.setText(truename);
		} else
			name.setText("");

		// 设置位置
		if (school_name != null && truename != null) {
			// School name and truename are joined with no separator, so school "A" and name "B"
			// give "AB"; the line is blank if either is null.
			address.setText(school_name + truename);
		} else
			address.setText("");

		fanhui = (ImageButton) super.findViewById(R.id.fanhui);
		joinorexit = (ImageButton) super.findViewById(R.id.join);
		showinfo = (TextView) super.findViewById(R.id.showinfo);
		huodongbut = (ImageButton) super.findViewById(R.id.huodongbut);
		chengyuanbut = (ImageButton) super.findViewById(R.id.chengyuanbut);
		gonggaobut = (ImageButton) super.findViewById(R.id.gonggaobut);
		jianjiebut = (ImageButton) super.findViewById(R.id.jianjiebut);

		fanhui.setOnClickListener(new FanhuiOnClickListener());
		huodongbut.setOnClickListener(new HuodongOnClickListener());
		chengyuanbut.setOnClickListener(new ChengyuanOnClickListener());
		gonggaobut.setOnClickListener(new GonggaoOnClickListener());
		jianjiebut.setOnClickListener(new JianjieOnClickListener());

		brief = (TextView) super.findViewById(R.id.brief);
		temp = R.layout.shetuanbrief;
		// temp holds a layout resource id, so the introduction tab gets the highlighted
		// background, marking this screen as the current tab.
		if (temp != 0) {
			jianjiebut.setBackgroundResource(R.drawable.jainjiebut1);
		} else
			jianjiebut.setBackgroundResource(R.drawable.jainjiebut);

		// 获得社团简介
		final String url = "http://203.0.113.10/activitylist/action/action_societies_brief.jsp?societies_id="
				+ societies_id;
		try {
			// The brief request follows the same pattern as the icon: a helper thread stores the
			// reply in content and join blocks until it is there.
			Thread thread = new Thread(new Runnable() {

				public void run() {

					try {
						// 执行请求
						content = HttpGetContent.getContent(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
			thread.join();
			// If the request failed, content may still be null, the constructor throws, and the
			// catch below leaves briefContent null so the fallback text is shown.
			JSONObject result = new JSONObject(content);
			briefContent = result.getString("user_signature");

		} catch (Exception e) {
			e.printStackTrace();
		}
		// A brief of "0" is treated the same as no brief; a real brief gets three leading spaces
		// as an indent.
		if (briefContent != null && !"0".equals(briefContent)) {
			brief.setText("   " + briefContent);
		} else {
			brief.setText("目前没有简介介绍");
		}
		SharedPreferences sharedPreferences_type = getSharedPreferences(
				"usertype", Activity.MODE_PRIVATE);
		// register_status defaults to the empty string, so the join or exit button is set up only
		// when the stored value is "4"; otherwise it gets no listener from this code.
		String register_status = sharedPreferences_type.getString(
				"register_status", "");
		// 判断登录类型
		if ("4".equals(register_status)) {
			if ("".equals(isok))// 可以申请加入
			{
				if (isIconChange) {
					joinorexit.setBackgroundResource(R.drawable.jiaru);
					isIconChange = true;
					joinorexit.setOnClickListener(new JoinOnClickListener());
				}
			} else if ("已加入".equals(isok))// 可以申请退出
			{
				if (isIconChange) {
					joinorexit.setBackgroundResource(R.drawable.exit);
					joinorexit.setContentDescription("退出");
					isIconChange = true;
					joinorexit.setOnClickListener(new ExitOnClickListener());
				}
			} else if ("已申请".equals(isok))// 不可以变化按钮
			{
				// When an application is pending, the button is hidden and the status text shows
				// instead, the same state a successful join leads to.
				joinorexit.setVisibility(View.GONE);
				showinfo.setText("已申请");
			}
		}
	}

	/**
	 * Each bottom-bar listener starts its screen with the common user values and then finishes
	 * this activity, so Back does not return here.
	 */
	private class ShowOnClickListener implements OnClickListener {

		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(Shetuanhomeb.this, ShowAllImage.class);
			it.putExtra("user_id", user_ids);
			it.putExtra("truename", truenames);
			it.putExtra("school_id", school_id);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_images);
			startActivityForResult(it, 0);
			finish();
		}

	}

	private class ActionOnClickListener implements OnClickListener {

		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(Shetuanhomeb.this, ActionHome.class);
			it.putExtra("school_id", school_id);
			// The user id goes out under both the userId and user_id keys.
			it.putExtra("userId", user_ids);
			it.putExtra("truename", truenames);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_images);
			it.putExtra("user_id", user_ids);// 活动所需要的user_id
			startActivityForResult(it, 0);
			finish();
		}

	}

	private class MyOnClickListener implements OnClickListener {

		public void onClick(View v) {
			SharedPreferences sharedPreferences = getSharedPreferences(
					"usertype", Activity.MODE_PRIVATE); // 存在则打开它，否则创建新的Preferences
			String user_type = sharedPreferences.getString("user_type", "");

			Intent it = new Intent();
			// 判断登录类型，并分别设置跳转界面
			if ("0".equals(user_type)) {
				it.setClass(Shetuanhomeb.this, MyHomePage.class);
			} else if ("1".equals(user_type)) {
				it.setClass(Shetuanhomeb.this, TeamHomePage.class);

			}
			it.putExtra("user_id", user_ids);
			it.putExtra("truename", truenames);
			it.putExtra("school_id", school_id);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_images);
			startActivityForResult(it, 0);
			finish();
		}

	}

	/**
	 * The tab listeners send the society values through getData, add the common values, then
	 * replace this screen with the chosen tab.
	 */
	private class HuodongOnClickListener implements OnClickListener {

		public void onClick(View v) {
			getData();
			it.setClass(Shetuanhomeb.this, Shetuanhomea.class);
			it.putExtra("user_id", user_ids);
			it.putExtra("truename", truenames);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_images);
			startActivityForResult(it, 0);
			finish();
		}
	}

	private class ChengyuanOnClickListener implements OnClickListener {

		public void onClick(View v) {
			getData();
			it.setClass(Shetuanhomeb.this, Shetuanhomem.class);
			it.putExtra("user_id", user_ids);
			it.putExtra("truename", truenames);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_images);
			startActivityForResult(it, 0);
			finish();
		}
	}

	private class GonggaoOnClickListener implements OnClickListener {

		public void onClick(View v) {
			getData();
			it.setClass(Shetuanhomeb.this, Shetuanhomeg.class);
			it.putExtra("user_id", user_ids);
			it.putExtra("truename", truenames);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_images);
			startActivityForResult(it, 0);
			finish();
		}
	}

	private class JianjieOnClickListener implements OnClickListener {

		/**
		 * Clicking the introduction tab does nothing, since this screen already shows the
		 * introduction.
		 */
		public void onClick(View v) {
		}
	}

	private class FanhuiOnClickListener implements OnClickListener {
		public void onClick(View v) {
			finish();
		}

	}

	/**
	 * Adds this screen's society values to the shared intent. It runs first in each tab listener,
	 * so the listener's own puts for user_id, truename and user_image win over the values set
	 * here.
	 */
	private void getData() {
		it.putExtra("user_id", user_id);
		it.putExtra("user_image", user_image);
		it.putExtra("school_id", school_id);
		it.putExtra("school_name", school_name);
		it.putExtra("truename", truename);
		it.putExtra("username", username);

		it.putExtra("societies_id", societies_id);
		it.putExtra("isok", isok);
	}

	// 加入按钮监听
	private class JoinOnClickListener implements OnClickListener {
		public void onClick(View v) {
			String username2 = null;
			String truename2 = null;
			try {
				// Both names are URL-encoded as UTF-8 before they go into the query as sender_name
				// and recipient_name.
				username2 = URLEncoder.encode(username, "UTF-8");
				truename2 = URLEncoder.encode(truename, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			final String urljoin = "http://203.0.113.10/activitylist/action/action_societies_join.jsp?user_id="
					+ user_id
					+ "&societies_id="
					+ societies_id
					+ "&sender_name="
					+ username2 + "&recipient_name=" + truename2;
			try {
				Thread thread = new Thread(new Runnable() {

					public void run() {

						try {
							// 执行请求
							content = HttpGetContent.getContent(urljoin);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				thread.start();
				thread.join();
				// After join, the reply is parsed. return_code "1" means the request went through,
				// so the button is hidden and the status shows as pending, matching what onCreate
				// shows for that status. Any other code, or a parse failure, leaves the screen as
				// it was.
				JSONObject result = new JSONObject(content);
				String return_code = result.getString("return_code");
				if ("1".equals(return_code)) {
					Toast.makeText(Shetuanhomeb.this, "加入成功", Toast.LENGTH_SHORT)
							.show();
					// 切换标签
					joinorexit.setVisibility(View.GONE);
					showinfo.setText("已申请");

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 退出按钮的监听
	private class ExitOnClickListener implements OnClickListener {
		public void onClick(View v) {
			// The exit request names the society and the member's user id; unlike the join
			// request, it sends no names.
			final String urlexit = "http://203.0.113.10/activitylist/action/action_exit_societies.jsp?societies_id="
					+ societies_id + "&societies_member_user_id=" + user_id;

			try {
				Thread thread = new Thread(new Runnable() {

					public void run() {

						try {
							// 执行请求
							content = HttpGetContent.getContent(urlexit);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				thread.start();
				thread.join();
				JSONObject result = new JSONObject(content);
				String return_code = result.getString("return_code");
				// Success only shows a toast; the button stays in place with the exit listener
				// still attached.
				if ("1".equals(return_code)) {
					Toast.makeText(Shetuanhomeb.this, "已退出", Toast.LENGTH_SHORT)
							.show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
