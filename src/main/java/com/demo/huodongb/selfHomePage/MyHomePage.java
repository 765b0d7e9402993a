/*
 * Shows the logged-in user's profile page. Name and school come from the usertype and schoolinfo
 * preferences. Signature, avatar, the school's club list and the unread-message count are then
 * fetched one after another in onCreate. Each fetch runs HttpGetContent on a new thread that is
 * joined at once, with the response handed back through the shared content field, so onCreate
 * returns only after every request has finished or failed. The listeners open other screens with
 * the profile carried in homeIntent's extras, update the signature, or confirm logout. A failed
 * fetch is printed and skipped.
 */
package com.demo.huodongb.selfHomePage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionHome;
import com.demo.huodongb.main.LoginActivity;
import com.demo.huodongb.main.MainTabsActivity;
import com.demo.huodongb.service.UserService;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.units.HttpGetContent;
import com.demo.units.ImageGet;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//我的头像页面
public class MyHomePage extends Activity {
	public static final int TABID = 2;
	private String content;
	private ImageView man = null;
	private TextView name = null;// 昵称内容
	private TextView address = null;// 地址内容
	private EditText sign = null;// 个性签名内容
	private ImageButton exitlogin = null;// 退出登录
	private ImageButton tiaozhuan = null;
	private ImageButton xiugai = null;// 更新签名
	private TextView num = null;// 消息通知个数
	private ImageButton show = null;
	private ImageButton action = null;
	private ImageButton my = null;
	private LinearLayout dianji1 = null;// 点击事件
	private LinearLayout dianji2 = null;
	private LinearLayout dianji3 = null;
	private ListView shetuanList = null;// 本校社团
	/**
	 * Rows of the club list, one map per club with keys user_id, truename, user_image and isok.
	 * The adapter and the item listener both read this same list, so list position i is element i.
	 */
	List<Map<String, Object>> societies = new ArrayList<Map<String, Object>>();
	/**
	 * Filled from UserService only when the intent has extras. It is appended to every request URL
	 * and copied into every outgoing intent.
	 */
	String user_id = null;
	String user_image = null;
	String truename = null;
	String school_id = null;
	String school_name = null;
	String department_name = null;
	String class_name = null;
	String newMessageNumber = null;
	String activity_id = null;
	/**
	 * Last signature known to be on the server. The update button compares the edited text with it
	 * to decide whether to report success.
	 */
	String user_signature_ori=null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform rejects a window feature requested
		// after content is set.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.myhomepage);// 关联页面文件

		name = (TextView) super.findViewById(R.id.name);// 昵称内容
		address = (TextView) super.findViewById(R.id.address);// 地址内容
		sign = (EditText) super.findViewById(R.id.sign);// 个性签名内容
		man = (ImageView) super.findViewById(R.id.man);// 头像

		SharedPreferences sp = getSharedPreferences("usertype",
				Context.MODE_PRIVATE);
		truename = sp.getString("truename", "");// 昵称获取
		name.setText(truename);// 昵称设置

		SharedPreferences shares = getSharedPreferences("schoolinfo",
				Context.MODE_PRIVATE);
		department_name = shares.getString("department_name", "");
		class_name = shares.getString("class_name", "");
		school_name = shares.getString("school_name", "");
		// School name and nickname are joined with no separator: "PKU" and "Li" give "PKULi".
		address.setText(school_name + truename);// 地址设置

		// 通过Internet获取个性签名信息
		Bundle bundle = super.getIntent().getExtras();// 获取参数
		// Without extras both ids stay null, and the URLs below then carry the text "null" as the
		// id.
		if (bundle != null) {
			user_id = UserService.getInstance(this).getUserId();
			school_id = UserService.getInstance(this).getSchoolId();
		}
		try {
			final String url = "http://203.0.113.10/activitylist/action/action_user_signature.jsp?user_id="
					+ user_id;
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						content = HttpGetContent.getContent(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			t.start();
			// join makes the main thread wait for the response, up to HttpGetContent's 10 s
			// connect and 20 s read timeouts, and makes the worker's write to content visible
			// here.
			t.join();
			JSONObject jsn1 = new JSONObject(content);
			user_signature_ori = jsn1.getString("user_signature");
			sign.setText(user_signature_ori);
			// The signature stays read-only until the update button is tapped.
			sign.setEnabled(false);//不可编辑
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 通过Internet获取头像信息
		final String url = "http://203.0.113.10/activitylist/action/action_user_image.jsp?user_id="
				+ user_id;
		try {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						content = HttpGetContent.getContent(url);
						JSONObject jsn1 = new JSONObject(content);
						user_image = jsn1.getString("user_image");
						// ImageGet returns null on failure, which leaves the avatar view with no
						// bitmap.
						man.setImageBitmap(ImageGet.getBitmapFromServer(user_image));// 头像
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			t.start();
			t.join();
		} catch (Exception e) {
			e.printStackTrace();
		}

		tiaozhuan = (ImageButton) super.findViewById(R.id.tiaozhuan);// 跳转
		xiugai = (ImageButton) super.findViewById(R.id.xiugai);// 更新签名
		num = (TextView) super.findViewById(R.id.num);// 提醒
		show = (ImageButton) super.findViewById(R.id.show);// 展示
		action = (ImageButton) super.findViewById(R.id.action);// 活动主页面
		my = (ImageButton) super.findViewById(R.id.my);// 我的
		exitlogin = (ImageButton) super.findViewById(R.id.exitlogin);// 注销登陆

		// 监听事件定义
		tiaozhuan.setOnClickListener(new TiaozhuanOnClickListener());
		xiugai.setOnClickListener(new XiugaiOnClickListener());
		show.setOnClickListener(new ShowOnClickListener());
		action.setOnClickListener(new ActionOnClickListener());
		my.setOnClickListener(new MyOnClickListener());
		exitlogin.setOnClickListener(new ExitLoginOnClickListener());

		dianji1 = (LinearLayout) super.findViewById(R.id.dianji1);// 点击事件1
		dianji2 = (LinearLayout) super.findViewById(R.id.dianji2);
		dianji3 = (LinearLayout) super.findViewById(R.id.dianji3);

		// 监听事件定义
		dianji1.setOnClickListener(new OpenOnClick(Myjoinactity.class));
		dianji2.setOnClickListener(new OpenOnClick(Circlemanage.class));
		dianji3.setOnClickListener(new OpenOnClick(Newsrecord.class));

		// The "my" button, whose listener does nothing, is drawn with the my1 background on this
		// page.
		my.setBackgroundResource(R.drawable.my1);

		// 本校的社团，点击进入社团主页
		shetuanList = (ListView) super.findViewById(R.id.shetuanList);
		try {
			final String urlst = "http://203.0.113.10/activitylist/action/action_societies_by_school.jsp?school_id="
					+ school_id + "&user_id=" + user_id;
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						content = HttpGetContent.getContent(urlst);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			t.start();
			t.join();
			JSONArray array = new JSONArray(content);
			// Each club becomes one map row. If parsing stops partway, the rows already added
			// stay.
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("user_id", obj.getString("user_id"));
				map.put("truename", obj.getString("truename"));
				map.put("user_image", obj.getString("user_image"));
				map.put("isok", obj.getString("isok"));
				societies.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set after the try, so the list is attached even when the fetch failed; it then shows no
		// rows or only the parsed ones. truename fills teamname and isok fills teamnum.
		shetuanList.setAdapter(new SimpleAdapter(this, societies, R.layout.creteamlist,
				new String[] { "truename", "isok" }, new int[] { R.id.teamname, R.id.teamnum }));
		shetuanList.setOnItemClickListener(new ShetuanOnItemClick());

		// 获取消息提醒的个数
		try {
			final String urls = "http://203.0.113.10/activitylist/action/action_new_message_number.jsp?user_id="
					+ user_id;
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						content = HttpGetContent.getContent(urls);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			t.start();
			t.join();
			JSONObject jsn1 = new JSONObject(content);
			newMessageNumber = jsn1.getString("newMessageNumber");

			// A count of "0" blanks the badge; any other string is shown as it came.
			if ("0".equals(newMessageNumber) || newMessageNumber == null) {
				num.setText("");
			} else {
				num.setText(newMessageNumber);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as not handled and Activity.onKeyDown is skipped for it; every other
		// key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 头像的点击事件
	private class TiaozhuanOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			// Personinfo receives only the user and school ids, not the full homeIntent extras.
			it.putExtra("user_id", user_id);
			it.putExtra("school_id", school_id);
			it.setClass(MyHomePage.this, Personinfo.class);
			startActivity(it);// 页面跳转
		}
	}

	// 更新签名按钮的点击事件
	private class XiugaiOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The same tap that unlocks the field also sends its current text. With "hi" saved,
			// the first tap sends "hi" and, since it equals the saved text, shows nothing and
			// leaves the field editable. After editing to "yo", the next tap sends "yo", shows
			// success, locks the field and makes "yo" the saved text.
			sign.setEnabled(true);

			// 将签名传到后台
			try {
				String user_signature = sign.getText().toString();
				// matches("") is true only for empty text, so a signature of spaces is still sent.
				if(user_signature.matches("")){
					Toast.makeText(MyHomePage.this,"请填写个性签名",Toast.LENGTH_SHORT).show();
					return;
				}
				// URL-encoding keeps spaces and & from breaking the query: "a b&c" is sent as
				// "a+b%26c".
				String user_signature2 = URLEncoder.encode(user_signature, "UTF-8");
				// 修改签名的url（调用后台接口）
				final String url = "http://203.0.113.10/activitylist/action/action_user_signature_update.jsp?user_id="+user_id+"&user_signature=" + user_signature2;
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							content = HttpGetContent.getContent(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// Clearing content first means a failed request hands JSONObject null, which
				// throws into the catch, instead of a response left by an earlier request being
				// parsed.
				content = null;
				t.start();
				t.join();
				JSONObject jsn1 = new JSONObject(content);
				String return_code=jsn1.getString("return_code");
				// A return_code of "0" asks the user to change the signature. Any other code shows
				// success only when the text differs from the saved one.
				if("0".equals(return_code)){
					Toast.makeText(MyHomePage.this,"请更新签名",Toast.LENGTH_SHORT).show();
				}else if(!user_signature.equals(user_signature_ori)){
					Toast.makeText(MyHomePage.this,"签名更新成功",Toast.LENGTH_SHORT).show();
					sign.setEnabled(false);//暂时取消可编辑
					user_signature_ori = user_signature;
				}


			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 展示按钮的点击事件
	private class ShowOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// This page finishes after opening the target, so the new screen replaces it.
			MyHomePage.this.startActivityForResult(homeIntent(ShowAllImage.class), 0);
			// 关闭该页面
			MyHomePage.this.finish();

		}
	}

	// 活动按钮的点击事件
	private class ActionOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent it = homeIntent(ActionHome.class);
			// ActionHome also gets the user id under the key userId.
			it.putExtra("userId", user_id);
			MyHomePage.this.startActivityForResult(it, 0);
			MyHomePage.this.finish();
		}
	}

	// 我的按钮的点击事件
	private class MyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}

	// 退出按钮的点击事件
	private class ExitLoginOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Dialog dialog = new AlertDialog.Builder(MyHomePage.this)
					.setMessage("您确定退出登陆吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(MyHomePage.this, LoginActivity.class);
							MyHomePage.this.startActivityForResult(intent, 0);
							// Logout opens the login screen, then calls exit() on the static
							// MainTabsActivity.mainTabs. The cancel button only closes the dialog.
							MainTabsActivity.mainTabs.exit();
						}
					})
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			dialog.show();
		}
	}

	// 本页的个人信息，交给打开的页面
	private Intent homeIntent(Class<?> target) {
		Intent it = new Intent();
		it.setClass(MyHomePage.this, target);
		it.putExtra("user_id", user_id);
		it.putExtra("truename", truename);
		it.putExtra("school_id", school_id);
		it.putExtra("newMessageNumber", newMessageNumber);
		it.putExtra("school_name", school_name);
		it.putExtra("department_name", department_name);
		it.putExtra("class_name", class_name);
		it.putExtra("activity_id", activity_id);
		it.putExtra("user_image", user_image);
		return it;
	}

	// 点击事件：打开 target 页面
	private class OpenOnClick implements OnClickListener {
		private Class<?> target;

		OpenOnClick(Class<?> target) {
			this.target = target;
		}

		@Override
		public void onClick(View v) {
			MyHomePage.this.startActivityForResult(homeIntent(target), 0);
		}
	}

	// 社团的点击事件
	private class ShetuanOnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Map<String, Object> society = societies.get(position);
			Intent it = new Intent();
			it.setClass(MyHomePage.this, Shetuanhomea.class);
			// The club's own user_id goes out as societies_id, while user_id carries the logged-in
			// user.
			it.putExtra("societies_id", (String) society.get("user_id"));
			it.putExtra("truename", (String) society.get("truename"));
			it.putExtra("user_image", (String) society.get("user_image"));
			it.putExtra("isok", (String) society.get("isok"));
			it.putExtra("username", truename);
			it.putExtra("user_id", user_id);
			it.putExtra("school_id", school_id);
			it.putExtra("school_name", school_name);
			MyHomePage.this.startActivityForResult(it, 0);
		}
	}
}
