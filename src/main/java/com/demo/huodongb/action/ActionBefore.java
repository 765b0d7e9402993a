/*
 * Shows the list of past activities for the user's school. onCreate reads the user extras, wires
 * the tab and bottom-bar buttons, downloads the list once through getPastInfo and binds it with
 * MySimpleAdapter. getPastInfo fetches a JSON array on a worker thread, waits for it and turns
 * each object into a map of string fields. It also sets isExistData, which decides whether getView
 * draws full rows or a placeholder. Most buttons start another screen with the same user extras
 * and finish this one, while tapping a row opens ActionDetailActivity with that row's fields.
 */
package com.demo.huodongb.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelin.image.AsyncImageLoader;
import com.demo.huodongb.R;
import com.demo.huodongb.faqi.FaqiHome;
import com.demo.huodongb.selfHomePage.MyHomePage;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.huodongb.teamHomePage.TeamHomePage;
import com.demo.units.HttpGetContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionBefore extends Activity {
	private TextView nowactity = null;
	private TextView futureactity = null;
	private TextView pastactity = null;
	private ListView actityList = null;
	private ImageButton show = null;
	private ImageButton action = null;
	private ImageButton faqi = null;
	private ImageButton my = null;

	// 从上一个界面传过来的参数
	String userId = null;
	String user_id = null; // 获得用户的信息
	String truename = null; // 用户真实姓名
	String school_id = null; // 学校id
	String newMessageNumber = null; // 新消息数目

	String school_name = null; // 学校名称
	String department_name = null; // 用户所在院系名称
	String class_name = null; // 用户所在班级名称

	String user_image = null; // 用户头像

	MySimpleAdapter listItemAdapter = null;

	// 数据源
	List<Map<String, Object>> pastData = new ArrayList<Map<String, Object>>();

	private String content; // 网络返回的内容

	/**
	 * Set once per JSON row in getPastInfo, so the last row decides its value. It is false when
	 * that row has activity_id "0", and getView then draws every position with the placeholder
	 * layout.
	 */
	private boolean isExistData = true; // 用来判断是否存在数据
	/**
	 * Holds the layout id that onCreate checks to pick the image for the action button.
	 */
	int temp = 0; // 用来判断是否切换的是本身这个activity

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 在这里，先生成layout
		super.setContentView(R.layout.actitylistpast);

		// 取得上一个activity的参数
		Bundle bundle = this.getIntent().getExtras();
		// 如果传过来的参数不为空，那就设置相应的值
		if (bundle != null) {
			// Any key that is absent from the extras leaves its field null, and the button
			// listeners pass that null on.
			userId = bundle.getString("userId");
			truename = bundle.getString("truename");
			school_name = bundle.getString("school_name");
			department_name = bundle.getString("department_name");
			class_name = bundle.getString("class_name");
			school_id = bundle.getString("school_id");
			user_id = bundle.getString("user_id");
			newMessageNumber = bundle.getString("newMessageNumber");
			user_image = bundle.getString("user_image");
		}

		// 找到相应的按钮
		nowactity = (TextView) super.findViewById(R.id.nowactity);
		futureactity = (TextView) super.findViewById(R.id.futureactity);
		pastactity = (TextView) super.findViewById(R.id.pastactity);
		show = (ImageButton) super.findViewById(R.id.show);
		action = (ImageButton) super.findViewById(R.id.action);
		faqi = (ImageButton) super.findViewById(R.id.faqi);
		my = (ImageButton) super.findViewById(R.id.my);

		// 为按钮绑定监听器
		nowactity.setOnClickListener(new NowOnClickListener());
		futureactity.setOnClickListener(new FutureOnClickListener());
		pastactity.setOnClickListener(new PastOnClickListener());
		show.setOnClickListener(new ShowOnClickListener());
		action.setOnClickListener(new ActionOnClickListener());
		my.setOnClickListener(new MyOnClickListener());

		// 若注册状态不为4，则将“发起”功能屏蔽
		// 获取SharedPreferences对象
		Context ctx = ActionBefore.this;
		SharedPreferences sp = ctx.getSharedPreferences("usertype",
				MODE_PRIVATE);
		// 取值
		String register_status = sp.getString("register_status", "");

		// A missing status reads as "", so the launch button is disabled. Only status "4" gets a
		// click listener.
		if (!"4".equals(register_status)) {
			faqi.setEnabled(false);
		} else {
			faqi.setOnClickListener(new FaqiOnClickListener());
		}

		// 得到ListView组件
		actityList = (ListView) super.findViewById(R.id.actityList);
		// 为每一个ListView添加监听器
		actityList.setOnItemClickListener(new ListOnItemClick());

		// 判断是不是该界面
		temp = R.layout.actitylistpast;
		// Generated layout ids are nonzero, so this screen shows the action1 image on its action
		// button.
		if (temp != 0) {
			action.setBackgroundResource(R.drawable.action1);
		} else {
			action.setBackgroundResource(R.drawable.action);
		}

		// This call waits until the download finishes, so pastData is filled before the adapter is
		// attached. The field is replaced, not added to.
		pastData = getPastInfo();
		listItemAdapter = new MySimpleAdapter(this);
		actityList.setAdapter(listItemAdapter);
	}

	/**
	 * Returns one map per JSON object. On any error the stack trace is printed and the rows parsed
	 * so far are returned, which can be none.
	 */
	private List<Map<String, Object>> getPastInfo() {

		// 新建一个list，用来存储本地往期活动
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		// 获取SharedPreferences对象
		Context ctx = ActionBefore.this;
		// The school_id read here replaces the value taken from the extras, and the buttons pass
		// on this stored value afterward. A missing key gives an empty id in the query string.
		SharedPreferences sp = ctx.getSharedPreferences("schoolinfo",
				MODE_PRIVATE);
		// 取值
		school_id = sp.getString("school_id", "");

		// 写网址
		String webURL = "http://203.0.113.10/activitylist/action/action_activity_list_before.jsp?school_id="
				+ school_id;
		try {
			// 利用一个线程来访问网络
			final String url = webURL;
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

			// join makes the calling thread wait for the request, so content is set before
			// parsing. If getContent threw, content keeps its previous value.
			thread.start();
			thread.join();

			// If content is not a JSON array the constructor throws, and the method returns an
			// empty list.
			JSONArray jsonarray = new JSONArray(content);

			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject obj = jsonarray.getJSONObject(i);

				String activity_publish = obj.getString("activity_publish");

				String activity_time = obj.getString("activity_time");

				String activity_current_number = obj
						.getString("activity_current_number");

				String activity_maximum_number = obj
						.getString("activity_maximum_number");

				// A maximum of "0" is shown as unlimited: "0" becomes "∞", while a value such as
				// "30" stays "30".
				if ("0".equals(activity_maximum_number)) {
					activity_maximum_number = "∞";
				}

				// Both branches fill the same twelve keys. The marker row keeps its time strings
				// whole and clears isExistData, while each real row trims them and sets the flag
				// back to true.
				Map<String, Object> map = new HashMap<String, Object>();

				// activity_id为0表示没有往期活动
				if ("0".equals(obj.getString("activity_id"))) {
					map.put("activity_id", obj.getString("activity_id"));
					map.put("activity_name", obj.getString("activity_name"));
					map.put("activity_location",
							obj.getString("activity_location"));
					map.put("activity_status", obj.getString("activity_status"));
					map.put("activity_publish", activity_publish);
					map.put("activity_sponsor_id",
							obj.getString("activity_sponsor_id"));
					map.put("activity_sponsor_name",
							obj.getString("activity_sponsor_name"));
					map.put("activity_sponsor_image",
							obj.getString("activity_sponsor_image"));
					map.put("activity_time", activity_time);
					map.put("activity_scale", obj.getString("activity_scale"));
					map.put("activity_current_number", activity_current_number);
					map.put("activity_maximum_number", activity_maximum_number);

					list.add(map);
					isExistData = false;
				} else {

					// Keeps only the first 16 characters of each time string. A value shorter than
					// 16 characters throws, which ends parsing with only the earlier rows kept.
					activity_publish = activity_publish.substring(0, 16);
					activity_time = activity_time.substring(0, 16);

					map.put("activity_id", obj.getString("activity_id"));
					map.put("activity_name", obj.getString("activity_name"));
					map.put("activity_location",
							obj.getString("activity_location"));
					map.put("activity_status", obj.getString("activity_status"));
					map.put("activity_publish", activity_publish);
					map.put("activity_sponsor_id",
							obj.getString("activity_sponsor_id"));
					map.put("activity_sponsor_name",
							obj.getString("activity_sponsor_name"));
					map.put("activity_sponsor_image",
							obj.getString("activity_sponsor_image"));
					map.put("activity_time", activity_time);
					map.put("activity_scale", obj.getString("activity_scale"));
					map.put("activity_current_number", activity_current_number);
					map.put("activity_maximum_number", activity_maximum_number);

					list.add(map);// 内嵌的map放到整个list里
					isExistData = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;

	}

	/**
	 * 当activity处于onResume状态时,刷新ListView
	 */
	@Override
	protected void onResume() {

		super.onResume();

		if (listItemAdapter != null) {
			// pastData is not fetched again here, so this only redraws the rows already held.
			listItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each listener that starts a screen copies the same user fields into the intent and then
	 * finishes this activity.
	 */
	private class NowOnClickListener implements OnClickListener {
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(ActionBefore.this, ActionHome.class);

			// 通过Intent传递跳转activity
			it.putExtra("userId", userId);
			it.putExtra("school_id", school_id);
			it.putExtra("user_id", user_id);
			it.putExtra("truename", truename);
			it.putExtra("newMessageNumber", newMessageNumber);

			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);

			// 必须finish本地activity
			startActivity(it);
			finish();
		}
	}

	private class FutureOnClickListener implements OnClickListener {
		public void onClick(View v) {

			Intent it = new Intent();
			it.setClass(ActionBefore.this, ActionFuture.class);

			// 通过Intent传递跳转activity
			it.putExtra("userId", userId);
			it.putExtra("school_id", school_id);
			it.putExtra("user_id", user_id);
			it.putExtra("truename", truename);
			it.putExtra("newMessageNumber", newMessageNumber);

			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);

			it.putExtra("user_image", user_image);

			// 必须finish本地activity
			startActivity(it);
			finish();

		}
	}

	/**
	 * Tapping the tab for this screen does nothing.
	 */
	private class PastOnClickListener implements OnClickListener {
		public void onClick(View v) {

		}
	}

	private class ShowOnClickListener implements OnClickListener {
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(ActionBefore.this, ShowAllImage.class);

			// 通过Intent传递跳转activity
			it.putExtra("userId", userId);
			it.putExtra("school_id", school_id);
			it.putExtra("user_id", user_id);
			it.putExtra("truename", truename);
			it.putExtra("newMessageNumber", newMessageNumber);

			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);

			// 必须finish本地activity
			startActivity(it);
			finish();

		}
	}

	/**
	 * The bottom-bar action button already leads to this group of screens, so its click does
	 * nothing.
	 */
	private class ActionOnClickListener implements OnClickListener {
		public void onClick(View v) {

		}
	}

	private class FaqiOnClickListener implements OnClickListener {
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(ActionBefore.this, FaqiHome.class);

			// 通过Intent传递跳转activity
			it.putExtra("userId", userId);
			it.putExtra("school_id", school_id);
			it.putExtra("user_id", user_id);
			it.putExtra("truename", truename);
			it.putExtra("newMessageNumber", newMessageNumber);

			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);

			it.putExtra("user_image", user_image);

			// 必须finish本地activity
			startActivity(it);
			finish();
		}
	}

	private class MyOnClickListener implements OnClickListener {
		public void onClick(View v) {

			// 获取SharedPreferences对象
			Context ctx = ActionBefore.this;
			// Reads user_type from the same "usertype" preferences that hold the registration
			// status.
			SharedPreferences sp = ctx.getSharedPreferences("usertype",
					MODE_PRIVATE);
			// 取值
			String user_type = sp.getString("user_type", "");

			// 进入自己的主页
			Intent it = new Intent();

			if ("0".equals(user_type)) {// 普通人
				it.setClass(ActionBefore.this, MyHomePage.class);
			} else if ("1".equals(user_type)) {// 团体
				it.setClass(ActionBefore.this, TeamHomePage.class);
			}

			// 通过Intent传递跳转activity
			it.putExtra("user_id", user_id);
			it.putExtra("truename", truename);
			it.putExtra("school_id", school_id);
			it.putExtra("newMessageNumber", newMessageNumber);

			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);

			it.putExtra("user_image", user_image);

			// 必须finish本地activity
			startActivity(it);
			finish();
		}
	}

	/**
	 * Reads the outer pastData field each time it is called, so it shows whatever list that field
	 * holds when the rows are drawn.
	 */
	public class MySimpleAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MySimpleAdapter(Context context) {
			
			this.mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			
			return pastData.size();
		}

		@Override
		public Object getItem(int position) {
			
			return pastData.get(position);
	
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// When the flag is false, each position inflates the textviewinfo placeholder and uses
			// no ViewHolder.
			if (isExistData == true) {
				ViewHolder holder = null;
				// A new row looks up its child views once and stores them in its tag. A recycled
				// row takes them back from the tag.
				if (convertView == null) {

					convertView = mInflater.inflate(
							R.layout.actitylisthomelist, null);
					holder = new ViewHolder();
					holder.image = (ImageView) convertView
							.findViewById(R.id.man);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.titlename = (TextView) convertView
							.findViewById(R.id.title);
					holder.time = (TextView) convertView.findViewById(R.id.time);
					holder.address = (TextView) convertView
							.findViewById(R.id.address);
					holder.currentnum = (TextView) convertView
							.findViewById(R.id.currentnum);
					holder.maxnum = (TextView) convertView
							.findViewById(R.id.maxnum);
					holder.lessnum = (TextView) convertView
							.findViewById(R.id.lessnum);
					holder.info = (TextView) convertView.findViewById(R.id.info);
					convertView.setTag(holder);

				} else {

					holder = (ViewHolder) convertView.getTag();
				}

				String img = (String) pastData.get(position).get(
						"activity_sponsor_image");

				// 使用异步的图片加载器
				AsyncImageLoader.getInstance(ActionBefore.this).loadImage(
						holder.image, img);

				holder.name.setText((String) pastData.get(position).get(
						"activity_sponsor_name"));
				holder.titlename.setText((String) pastData.get(position).get(
						"activity_name"));
				holder.time.setText((String) pastData.get(position).get(
						"activity_time"));
				holder.address.setText("  "
						+ (String) pastData.get(position).get(
								"activity_location"));
				holder.currentnum.setText((String) pastData.get(position).get(
						"activity_current_number"));
				holder.maxnum.setText((String) pastData.get(position).get(
						"activity_maximum_number"));

				holder.info.setText("发布了一个活动");

			} else {

				convertView = mInflater.inflate(R.layout.textviewinfo, null);

			}
			return convertView;
		}

	}

	/**
	 * Holds a row's child views so that a recycled row need not search its children again.
	 */
	public final class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView titlename;
		public TextView time;
		public TextView address;
		public TextView currentnum;
		public TextView maxnum;
		public TextView lessnum;
		public TextView info;
	}

	private class ListOnItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// 获取在list上面的内容
			Map<?, ?> listItem = pastData.get(position);

			if (listItem != null) {

				String activity_id = listItem.get("activity_id").toString();
				String activity_name = listItem.get("activity_name").toString();
				String activity_location = listItem.get("activity_location")
						.toString();
				String activity_status = listItem.get("activity_status")
						.toString();
				String activity_publish = listItem.get("activity_publish")
						.toString();
				String activity_sponsor_id = listItem.get("activity_sponsor_id")
						.toString();
				String activity_sponsor_name = listItem
						.get("activity_sponsor_name").toString();
				String activity_sponsor_image = listItem
						.get("activity_sponsor_image").toString();
				String activity_time = listItem.get("activity_time")
						.toString();
				String activity_scale = listItem.get("activity_scale")
						.toString();
				String activity_current_number = listItem
						.get("activity_current_number").toString();
				String activity_maximum_number = listItem
						.get("activity_maximum_number").toString();

				// 进入到下一个activity界面
				Intent it = new Intent();
				it.setClass(ActionBefore.this, ActionDetailActivity.class);

				// 通过Intent传递跳转activity
				it.putExtra("activity_id", activity_id);
				it.putExtra("activity_name", activity_name);
				it.putExtra("activity_location", activity_location);
				it.putExtra("activity_status", activity_status);
				it.putExtra("activity_publish", activity_publish);
				it.putExtra("activity_sponsor_id", activity_sponsor_id);
				it.putExtra("activity_sponsor_name", activity_sponsor_name);
				it.putExtra("activity_sponsor_image", activity_sponsor_image);
				it.putExtra("activity_time", activity_time);
				it.putExtra("activity_scale", activity_scale);
				it.putExtra("activity_current_number", activity_current_number);
				it.putExtra("activity_maximum_number", activity_maximum_number);

				// 学校信息
				it.putExtra("school_id", school_id);
				it.putExtra("userId", userId);
				it.putExtra("truename", truename);
				it.putExtra("newMessageNumber", newMessageNumber);

				it.putExtra("school_name", school_name);
				it.putExtra("department_name", department_name);
				it.putExtra("class_name", class_name);

				it.putExtra("user_image", user_image);

				// The only extra not taken from the row or the user fields. Unlike the button
				// listeners, this one does not finish, so Back returns to this list.
				it.putExtra("expired", true);

				startActivity(it);

			}

		}
	}

}
