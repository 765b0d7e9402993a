/*
 * Lists the activities of the society whose id arrives in the user_id extra, fetched over HTTP as
 * a JSON array, and opens a tapped one in UserActionDetailActivity. onCreate first copies the
 * profile extras into fields, then calls getInfo, which blocks on a worker thread for the
 * response, turns each record into a map and sets isExistData. onCreate then uses that flag to
 * choose between the real row layout and a one-row placeholder list. The profile fields are shared
 * state that the item listener and the bottom-bar listeners copy into each outgoing Intent, and
 * the bottom-bar listeners finish this screen after starting the next one.
 */
package com.demo.huodongb.teamHomePage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionHome;
import com.demo.huodongb.selfHomePage.MyHomePage;
import com.demo.huodongb.selfHomePage.UserActionDetailActivity;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.units.HttpGetContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Myfaqiactity extends Activity {
	private ImageButton fanhui = null;
	private TextView countall = null;
	private ListView contentlist = null;
	private ImageButton show = null;
	private ImageButton action = null;
	private ImageButton my = null;
	/**
	 * Rows parsed by getInfo; the item click handler looks rows up here by list position.
	 */
	private List<Map<String, Object>> listData = null;
	private SimpleAdapter simpleAdapter = null;
	/**
	 * Assigned inside getInfo from the user_id extra, not by the bundle reads in onCreate, and
	 * then forwarded by the item click handler.
	 */
	String societies_id = null;
	String user_id = null;
	int actityNum = 0;
	/**
	 * Rewritten by getInfo for every record, so after parsing it holds the value set by the last
	 * record; with an empty array it stays true, and the real adapter is used with zero rows.
	 */
	private boolean isExistData = true;

	/**
	 * Placeholder text rows: each entry becomes one map under the key cardname in list, which is
	 * shown only when isExistData is false.
	 */
	String[] info = { "目前没有活动" };
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	// 接收消息

	private String content;

	String user_image = null;
	String truename = null;
	String school_name = null;
	String department_name = null;
	String class_name = null;
	String newMessageNumber = null;

	// userId
	String user_ids = null;
	String school_id = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.ifaqiactity);

		// 底部按钮
		show = (ImageButton) super.findViewById(R.id.show);
		action = (ImageButton) super.findViewById(R.id.action);
		my = (ImageButton) super.findViewById(R.id.my);
		show.setOnClickListener(new ShowOnClickListener());
		action.setOnClickListener(new ActionOnClickListener());
		my.setOnClickListener(new MyOnClickListener());

		fanhui = (ImageButton) super.findViewById(R.id.fanhui);
		countall = (TextView) super.findViewById(R.id.countall);
		contentlist = (ListView) Myfaqiactity.super
				.findViewById(R.id.contentlist);
		// 接收穿过来的用户ID
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			user_ids = bundle.getString("user_id");
			truename = bundle.getString("truename");
			newMessageNumber = bundle.getString("newMessageNumber");
			school_name = bundle.getString("school_name");
			department_name = bundle.getString("department_name");
			class_name = bundle.getString("class_name");
			user_image = bundle.getString("user_image");

		}
		// userId
		Bundle bundl = this.getIntent().getExtras();
		if (bundl != null) {
			school_id = bundl.getString("school_id");
			user_id = bundl.getString("user_id");

		}
		// Builds the placeholder list before getInfo runs; with one info entry, list holds a
		// single row.
		for (int x = 0; x < info.length; x++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cardname", info[x]);

			list.add(map);

		}

		// getInfo returns only after the network fetch and parse finish, so the adapter choice
		// below sees the final isExistData.
		listData = getInfo();
		if (isExistData) {
			// SimpleAdapter binds each key to the view id at the same array index, e.g.
			// activity_time to R.id.time and activity_current_number to R.id.currentnum.
			simpleAdapter = new SimpleAdapter(this, listData,
					R.layout.ijoinactitylist, new String[] { "activity_name",
							"activity_publish", "activity_time",
							"activity_location", "activity_current_number" },
					new int[] { R.id.titlename, R.id.publishtime, R.id.time,
							R.id.location, R.id.currentnum });
		} else {
			simpleAdapter = new SimpleAdapter(this, list,
					R.layout.textviewinfo, new String[] { "cardname" },
					new int[] { R.id.cardname });
		}
		contentlist.setAdapter(simpleAdapter);
		// Counts parsed records from listData rather than the rows on screen; e.g. three records
		// give the text with 3, and with the placeholder the count view is hidden instead.
		actityNum = listData.size();
		if (isExistData) {
			countall.setText("现有活动共" + actityNum + "场");
		} else {
			countall.setVisibility(View.GONE);
		}
		contentlist.setOnItemClickListener(new OnItemClickListenerImpl());
		fanhui.setOnClickListener(new FanhuiOnClickListener());
	}

	// 创建一个OnItemClickListener接口的实现类
	private class OnItemClickListenerImpl implements OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent();
			intent.setClass(Myfaqiactity.this, UserActionDetailActivity.class);
			intent.putExtra("societies_id", societies_id);

			intent.putExtra("user_id", user_ids);
			intent.putExtra("school_id", school_id);
			intent.putExtra("truename", truename);
			intent.putExtra("newMessageNumber", newMessageNumber);

			intent.putExtra("school_name", school_name);
			intent.putExtra("department_name", department_name);

			intent.putExtra("class_name", class_name);
			intent.putExtra("user_image", user_image);
			// position from the ListView indexes listData directly; getInfo stores a string under
			// every key read here, so toString does not meet null on rows it built.
			Map activity = listData.get(position);
			if (activity != null) {

				String activity_name = activity.get("activity_name")
						.toString();
				String activity_publish = activity.get("activity_publish")
						.toString();
				String activity_time = activity.get("activity_time").toString();
				String activity_location = activity.get("activity_location")
						.toString();
				String activity_current_number = activity.get(
						"activity_current_number").toString();
				// A cast rather than toString, which works because getInfo always stores
				// activity_id as a String.
				String activity_id = (String) activity.get("activity_id");

				intent.putExtra("activity_id", activity_id);
				intent.putExtra("activity_name", activity_name);
				intent.putExtra("activity_publish", activity_publish);
				intent.putExtra("activity_time", activity_time);
				intent.putExtra("activity_location", activity_location);
				intent.putExtra("activity_current_number",
						activity_current_number);

				Myfaqiactity.this.startActivity(intent);
			}
		}
	}

	/*
	 * 读取网络数据
	 */

	private List<Map<String, Object>> getInfo() {
		// This local list hides the placeholder field of the same name; each call returns a new
		// list.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String address;

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// The society id comes from the user_id extra; without extras it stays null, and
			// string concatenation puts the text null into the query.
			societies_id = bundle.getString("user_id");

		}

		address = "http://203.0.113.10/activitylist/action/action_my_societies_activity_list.jsp?societies_id="
				+ societies_id;

		final String url = address;

		try {
			// The fetch runs on a separate thread, and join() waits for it so that content is
			// assigned before parsing; the calling thread is blocked for the whole request.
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
			thread.start();
			thread.join();
			// Any exception from here on, whether from parsing, a missing key or a short
			// timestamp, goes to the outer catch, which returns the rows added before the failure.
			JSONArray root = new JSONArray(content); // content所有的列表数据都在

			for (int i = 0; i < root.length(); i++) {
				JSONObject json = root.getJSONObject(i);
				String activity_id = json.getString("activity_id");
				String activity_publish = json.getString("activity_publish");
				String activity_time = json.getString("activity_time");

				Map<String, Object> temp2 = new HashMap<String, Object>();
				// A record whose activity_publish is exactly "0" keeps both timestamps unchanged
				// and sets isExistData to false.
				if ("0".equals(json.getString("activity_publish"))) {

					temp2.put("activity_id", activity_id);
					temp2.put("activity_name", json.getString("activity_name"));
					temp2.put("activity_location",
							json.getString("activity_location"));
					temp2.put("activity_publish", activity_publish);
					temp2.put("activity_status",
							json.getString("activity_status"));
					temp2.put("activity_time", activity_time);
					temp2.put("activity_current_number",
							json.getString("activity_current_number"));
					temp2.put("activity_maximum_number",
							json.getString("activity_maximum_number"));
					list.add(temp2);
					isExistData = false;
				} else {
					// Other records keep only characters 0 to 15 of both timestamps, so a
					// 19-character value loses its last 3; a value shorter than 16 throws and ends
					// the loop through the outer catch.
					String activity_publish_cut = activity_publish
							.substring(0, 16);
					String activity_time_cut = activity_time.substring(0, 16);

					temp2.put("activity_id", activity_id);
					temp2.put("activity_name", json.getString("activity_name"));
					temp2.put("activity_location",
							json.getString("activity_location"));
					temp2.put("activity_publish", activity_publish_cut);

					temp2.put("activity_status",
							json.getString("activity_status"));
					temp2.put("activity_time", activity_time_cut);
					temp2.put("activity_current_number",
							json.getString("activity_current_number"));
					temp2.put("activity_maximum_number",
							json.getString("activity_maximum_number"));
					list.add(temp2);
					isExistData = true;

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Only finishes this activity, which returns to the previous one in the back stack.
	 */
	private class FanhuiOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Myfaqiactity.this.finish();
		}
	}

	// 点击图标进入活动大家看的activity
	private class ShowOnClickListener implements OnClickListener {
		/**
		 * Forwards the profile extras and finishes, so this screen does not stay in the back stack
		 * behind ShowAllImage.
		 */
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Myfaqiactity.this, ShowAllImage.class);
			// 把用户的userID转过去
			intent.putExtra("user_id", user_ids);
			intent.putExtra("truename", truename);
			intent.putExtra("school_id", school_id);
			intent.putExtra("newMessageNumber", newMessageNumber);
			intent.putExtra("school_name", school_name);
			intent.putExtra("department_name", department_name);
			intent.putExtra("class_name", class_name);
			intent.putExtra("user_image", user_image);
			Myfaqiactity.this.startActivityForResult(intent, 0);
			Myfaqiactity.this.finish();
		}
	}

	// 点击图标进入活动的activity
	private class ActionOnClickListener implements OnClickListener {
		public void onClick(View v) {
			Intent intent2 = new Intent();
			intent2.setClass(Myfaqiactity.this, ActionHome.class);
			// 把用户的userID转过去
			intent2.putExtra("school_id", school_id);
			// ActionHome receives the user id twice, under both userId and user_id.
			intent2.putExtra("userId", user_ids);
			intent2.putExtra("truename", truename);
			intent2.putExtra("newMessageNumber", newMessageNumber);
			intent2.putExtra("school_name", school_name);
			intent2.putExtra("department_name", department_name);
			intent2.putExtra("class_name", class_name);
			intent2.putExtra("user_image", user_image);
			intent2.putExtra("user_id", user_ids);
			Myfaqiactity.this.startActivityForResult(intent2, 0);
			Myfaqiactity.this.finish();

		}
	}

	// 点击图标进入我的页面
	private class MyOnClickListener implements OnClickListener {
		public void onClick(View v) {
			// A user_type of "0" opens MyHomePage and "1" opens TeamHomePage; any other value,
			// including the empty default, leaves the Intent without a target class.
			SharedPreferences sp = getSharedPreferences("usertype", MODE_PRIVATE);
			String user_type = sp.getString("user_type", "");

			Intent intent3 = new Intent();
			if ("0".equals(user_type)) {
				intent3.setClass(Myfaqiactity.this, MyHomePage.class);
			} else if ("1".equals(user_type)) {
				intent3.setClass(Myfaqiactity.this, TeamHomePage.class);

			}
			// 把用户的userID转过去
			intent3.putExtra("user_id", user_ids);
			intent3.putExtra("truename", truename);
			intent3.putExtra("school_id", school_id);
			intent3.putExtra("newMessageNumber", newMessageNumber);
			intent3.putExtra("school_name", school_name);
			intent3.putExtra("department_name", department_name);
			intent3.putExtra("class_name", class_name);
			intent3.putExtra("user_image", user_image);
			Myfaqiactity.this.startActivityForResult(intent3, 0);
			Myfaqiactity.this.finish();

		}
	}

}
