/*
 * Shows the signed-in user's circles as a list with a count, and leads from each row or menu
 * button to another screen. onCreate reads the user's profile extras, then calls getInfo, which
 * fetches and parses the server's JSON on a worker thread while the calling thread waits. getInfo
 * also sets isExistData, which onCreate then reads to choose between the circle rows and a local
 * "no circles" message. The create and delete buttons appear only when the stored register_status
 * is "4". Every navigation handler forwards profile fields taken from the extras and then finishes
 * this activity.
 */
package com.demo.huodongb.selfHomePage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionHome;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.huodongb.teamHomePage.TeamHomePage;
import com.demo.units.HttpGetContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 此类继承Activity ，为管理圈子页面的管理类  
 * **/
public class Circlemanage extends Activity {
	private ImageButton fanhui = null; // 声明返回按钮
	private ImageButton newc = null; // 声明新建圈子按钮
	private TextView countall = null; // 显示所有圈子数的控件
	private ImageButton delete = null; // 声明删除圈子按钮
	private ListView cirInfolist = null; // 用来显示圈子的ListView
	private ImageButton show = null; // 声明底部菜单的分享按钮
	private ImageButton action = null; // 声明底部菜单的活动按钮
	private ImageButton my = null; // 声明底部菜单的我的按钮

	/**
	 * Filled from the same "user_id" extra as user_ids; this copy goes into the request URL and
	 * the create and delete intents.
	 */
	String user_id = null; // 声明来自前一个页面的用户ID
	String circle_id = null; // 圈子ID
	String circle_name = null; // 圈子名称
	String circle_numberOf = null; // 圈子成员数量
	private SimpleAdapter listAdapter = null; // SimpleAdapter适配器对象
	/**
	 * Holds listData.size(), so a server reply that stands for "no circles" still counts as one
	 * row, though the count view is hidden then.
	 */
	int sumnum = 0; // 圈子总数
	// 判断是否有数据标志，如果为true时有数据，false时没有数据
	private boolean isExistData = true;
	// 提示文字
	String[] strinfo = { "目前没有圈子" };
	/**
	 * Placeholder rows built from strinfo, each keyed "cardname"; the adapter uses them only when
	 * isExistData is false.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	/**
	 * Profile fields copied from the extras and passed on unchanged to the screens this activity
	 * opens.
	 */
	String user_ids = null;// 用户ID
	String truename = null;// 用户名
	String school_id = null;
	String newMessageNumber = null;// 新消息个数
	String school_name = null;// 学校名称
	String department_name = null;// 学院名称
	String class_name = null;// 班级名称
	String user_image=null;//用户头像

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.circlemanager);
		
		//取收前一页面传来的用户id
		Bundle s = this.getIntent().getExtras();
		// With no extras the fields stay null, and string concatenation puts the text "null" into
		// the request URL.
		if (s != null) {
			user_ids = s.getString("user_id");
			truename = s.getString("truename");
			newMessageNumber = s.getString("newMessageNumber");
			school_name = s.getString("school_name");
			department_name = s.getString("department_name");
			class_name = s.getString("class_name");
			user_image=s.getString("user_image");
		}
		
		// Reads the same extras a second time, so user_id equals user_ids whenever the extra is
		// present.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			user_id = bundle.getString("user_id");
			school_id = bundle.getString("school_id");
		}
		// 得到控件返回按钮
		fanhui = (ImageButton) super.findViewById(R.id.fanhui);
		// 得到控件新建圈子按钮
		newc = (ImageButton) super.findViewById(R.id.newc);
		// 得到用来显示圈子的ListView控件
		cirInfolist = (ListView) super.findViewById(R.id.cirInfolist);
		// 得到控件删除圈子按钮
		delete = (ImageButton) super.findViewById(R.id.delete);

		// 底部菜单
		show = (ImageButton) super.findViewById(R.id.show);
		action = (ImageButton) super.findViewById(R.id.action);
		my = (ImageButton) super.findViewById(R.id.my);

		show.setOnClickListener(new ShowOnClickListener());
		action.setOnClickListener(new ActionOnClickListener());
		my.setOnClickListener(new MyOnClickListener());
		
		// 显示提示文字
		for (int x = 0; x < strinfo.length; x++) {
			// The "cardname" key must match the from-key given to the textviewinfo adapter below.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cardname", strinfo[x]);
			list.add(map);

		}

		// Must run before isExistData is tested, because getInfo assigns it. onCreate waits here
		// until the network request finishes.
		List<Map<String, Object>> listData = getInfo(); // 得到传回的List数据
		// With data, each row's circle_name and circle_numberOf are bound to R.id.team and
		// R.id.sunnum in circlemanagerlist.
		if (isExistData) {
			// 创建SimpleAdapter适配器
			listAdapter = new SimpleAdapter(this, listData,
					R.layout.circlemanagerlist, new String[] { "circle_name",
							"circle_numberOf" }, new int[] { R.id.team,
							R.id.sunnum });
		} else {
			// 创建SimpleAdapter适配器
			listAdapter = new SimpleAdapter(this, list, R.layout.textviewinfo,
					new String[] { "cardname" }, new int[] { R.id.cardname });
		}
		// 将创建的适配器赋予cirInfoList
		cirInfolist.setAdapter(listAdapter);
		// 注册cirInfoList单击事件
		cirInfolist.setOnItemClickListener(new CirOnItemClickListener());
		// 得到圈子数控件
		countall = (TextView) super.findViewById(R.id.countall);
		// 得到圈子总数
		sumnum = listData.size();

		// For example, three parsed circles give the text "现有圈子3个". If the fetch throws before
		// parsing, isExistData keeps its initial true, so an empty list shows "现有圈子0个".
		if (isExistData) {
			// 在countall上显示圈子总数完的文本
			countall.setText("现有圈子" + sumnum + "个");
		} else {
			countall.setVisibility(View.GONE);
		}
		// 注册返回按钮单击事件
		fanhui.setOnClickListener(new FanhuiOnClickListener());
		//根据注册状态设置新建与删除按钮的显示状态
		SharedPreferences preferences = getSharedPreferences("usertype", Context.MODE_PRIVATE);
		// A missing key yields "", which takes the hidden-buttons branch.
		String register_status = preferences.getString("register_status", "");
		if("4".equals(register_status))
		{
			// 显示新建圈子按钮
			newc.setVisibility(View.VISIBLE);
			// 显示删除圈子按钮
			delete.setVisibility(View.VISIBLE);
			// 注册新建圈子按钮单击事件
			newc.setOnClickListener(new NewsOnClickListener());
			delete.setOnClickListener(new DeleteOnClickListener());
		}else
		{
			// 隐藏新建圈子按钮
			newc.setVisibility(View.GONE);
			// 隐藏删除圈子按钮
			delete.setVisibility(View.GONE);
		}
	}

	/*
	 * 单击返回按钮的监听事件
	 */
	private class FanhuiOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Closes this screen and returns to whatever activity is below it on the back stack.
			finish();
		}

	}

	/*
	 * 单击创建圈子按钮的监听事件
	 */
	private class NewsOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The new-circle screen receives only user_id and school_id, unlike the other targets,
			// which also get the profile fields.
			Intent it = new Intent();
			it.putExtra("user_id", user_id);
			it.putExtra("school_id", school_id);
			it.setClass(Circlemanage.this, Newcircle.class);
			startActivity(it);
			finish();
		}

	}

	/*
	 * 单击删除圈子按钮的监听事件
	 */
	private class DeleteOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// 建立意图
			Intent it = new Intent();

			// circle_id is assigned only in the item click handler, so it is null here unless a
			// row was clicked first.
			it.setClass(Circlemanage.this, CirclemanageDel.class);
			it.putExtra("circle_id", circle_id);
			it.putExtra("user_id", user_id);
			it.putExtra("school_id", school_id);
			
			// Putting "user_id" again replaces the value set above with user_ids; both were read
			// from the same extra.
			it.putExtra("user_id", user_ids);
			it.putExtra("truename", truename);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);
			//开启意图Activity
			startActivityForResult(it, 0);
			// 结束当前Activity
			finish();
		}

	}

	/*
	 * ListView的单击监听事件
	 */
	private class CirOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent it = new Intent();

			it.putExtra("user_id", user_id);
			it.putExtra("school_id", school_id);
			
			it.putExtra("user_id", user_ids);
			it.putExtra("truename", truename);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);
			// 得到单机的圈子信息
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) listAdapter
					.getItem(position);
			// getItem returns the row map from the adapter's list. In the no-data case that map
			// holds only "cardname", so these three values come out null. The cast to HashMap
			// holds because both lists are filled with HashMap instances.
			circle_id = (String) map.get("circle_id");// 圈子ID
			circle_name = (String) map.get("circle_name");// 圈子名称
			circle_numberOf = (String) map.get("circle_numberOf");// 圈子成员数量

			it.putExtra("circle_id", circle_id);
			it.putExtra("circle_name", circle_name);
			it.putExtra("circle_numberOf", circle_numberOf);

			it.setClass(Circlemanage.this, Circlemanage2.class);
			// Request code 0. Circlemanage2 receives the chosen circle's id, name and member count
			// along with the profile fields.
			startActivityForResult(it, 0);
			finish();

		}

	}

	/*
	 * 圈子管理请求返回的内容
	 */
	private String content;

	/**
	 * Builds the circle-list URL from user_id and school_id, fetches it on a new thread and parses
	 * a JSON array. Each object's circle_id, circle_name and circle_numberOf strings become one
	 * map. An exception in the fetch or the parse is printed, and the rows parsed so far are
	 * returned.
	 */
	private List<Map<String, Object>> getInfo() {
		List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();

		// 用户圈子管理URL
		final String url = "http://203.0.113.10/activitylist/action/action_my_own_circle.jsp"
				+ "?user_id=" + user_id + "&school_id=" + school_id;

		// 创建线程，请求圈子管理URL
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Writes the shared content field. Reading it after thread.join() sees this
					// write, because join orders the thread's actions before the return.
					content = HttpGetContent.getContent(url);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		});
		// 开启线程
		thread.start();
		// 当前上下文处于阻塞状态，直到线程运行完毕
		try {
			thread.join();

			// Json解析
			JSONArray array = new JSONArray(content);

			// isExistData is overwritten for every element, so the last object decides. For
			// example, [{"circle_id":"0",...}] yields one row and isExistData false.
			for (int i = 0; i < array.length(); i++) { // 循环数组数据
				JSONObject object = array.getJSONObject(i); // 获取每组数据
				// 定义Hash表
				Map<String, Object> map = new HashMap<String, Object>();

				// 判断如果返回0时没有圈子
				if ("0".equals(object.getString("circle_id"))) {
					// A circle_id of "0" is how the server says there are no circles; the row is
					// still added, but onCreate shows the strinfo message instead.
					map.put("circle_id", object.getString("circle_id"));
					map.put("circle_name", object.getString("circle_name"));
					map.put("circle_numberOf", object
							.getString("circle_numberOf"));
					info.add(map);
					isExistData = false;
				} else {
					map.put("circle_id", object.getString("circle_id"));
					map.put("circle_name", object.getString("circle_name"));
					map.put("circle_numberOf", object
							.getString("circle_numberOf"));
					info.add(map);
					isExistData = true;
				}
			}
		} catch (Exception e) {
			// Catches the InterruptedException from join as well as JSON errors such as a missing
			// key or content that is not an array.
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * 分享
	 */
	private class ShowOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			// Opens the shared-images screen with the profile fields, including school_id.
			it.setClass(Circlemanage.this, ShowAllImage.class);
			it.putExtra("user_id", user_ids);
			it.putExtra("truename", truename);
			it.putExtra("school_id", school_id);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);
			startActivityForResult(it, 0);
			finish();
		}

	}

	/**
	 * 活动
	 */
	private class ActionOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(Circlemanage.this, ActionHome.class);
			it.putExtra("school_id", school_id);
			// ActionHome receives the user id under both "userId" and "user_id".
			it.putExtra("userId", user_ids);
			it.putExtra("truename", truename);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);
			it.putExtra("user_id", user_ids);
			startActivityForResult(it, 0);
			finish();
		}

	}

	/**
	 * 我的
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			SharedPreferences useTypeshare = getSharedPreferences("usertype",
					Context.MODE_PRIVATE);
			// Same "usertype" preferences as register_status. "0" opens MyHomePage and "1" opens
			// TeamHomePage; any other value sets no target class on the intent.
			String userType = useTypeshare.getString("user_type", "");
			Intent it = new Intent();
			if ("0".equals(userType)) {
				it.setClass(Circlemanage.this, MyHomePage.class);
			} else if ("1".equals(userType)) {
				it.setClass(Circlemanage.this, TeamHomePage.class);
			}
			it.putExtra("user_id", user_ids);
			it.putExtra("truename", truename);
			it.putExtra("school_id", school_id);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);
			startActivityForResult(it, 0);
			// Every bottom-menu handler finishes this activity after starting the next one.
			finish();
		}

	}
}
