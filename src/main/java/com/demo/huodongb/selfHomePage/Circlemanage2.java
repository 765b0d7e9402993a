/*
 * Shows the members of one circle in a list. In onCreate, getInfo fetches the member list as JSON
 * over HTTP and waits for it, then MySimpleAdapter draws each row and loads the avatars
 * asynchronously. The bottom tab buttons and the back button start other screens, pass along the
 * profile extras this screen received, and then finish it. The add and delete buttons work only
 * when the stored register_status is "4". If the server returns a placeholder row whose user_id is
 * "0", the adapter shows the empty-circle hint layout instead of member rows.
 */
package com.demo.huodongb.selfHomePage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionHome;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.huodongb.teamHomePage.TeamHomePage;
import com.demo.units.AsyncImageLoader;
import com.demo.units.AsyncImageLoader.ImageCallback;
import com.demo.units.HttpGetContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Circlemanage2 extends Activity {
	/**
	 * Raw JSON response; the worker thread in getInfo writes it, and join() makes that write
	 * visible before it is parsed.
	 */
	private String content;
	private ImageButton fanhui = null;
	private ImageButton addmember = null;
	private ImageButton delete = null;
	private TextView countall = null;
	/**
	 * Overwritten for every parsed row, so after loading it holds the id of the last row; the
	 * delete screen receives that value.
	 */
	String circle_member_id = null;
	private ListView cirInfolist2 = null;
	private ImageButton show = null;
	private ImageButton action = null;
	private ImageButton my = null;
	String circle_id = null;
	String circle_owner_id = null;
	String school_id = null;
	String user_id = null;
	int sumnum = 0;
	/**
	 * Filled once in onCreate; the adapter reads this list directly, and nothing reloads it
	 * afterwards.
	 */
	List<Map<String, Object>> listData = null;
	MySimpleAdapter listItemAdapter = null;// 圈子成员列表适配器
	AsyncImageLoader asyncImageLoader = new AsyncImageLoader();// 头像异步加载类
	/**
	 * Also set per row, so the last row decides: rows [real, "0"] leave it false, and the whole
	 * list then renders as the hint.
	 */
	private boolean isExistData = true; // 判断圈子是否有成员;默认有成员;
	/**
	 * Read from the same "user_id" extra as user_id; the tab buttons forward user_ids, while the
	 * back, add and delete buttons forward user_id.
	 */
	String user_ids = null;
	String truename = null;
	String newMessageNumber = null;
	String school_name = null;
	String department_name = null;
	String class_name = null;
	String activity_id = null;
	String user_image = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.circlemanager2);
		show = (ImageButton) super.findViewById(R.id.show);
		action = (ImageButton) super.findViewById(R.id.action);
		my = (ImageButton) super.findViewById(R.id.my);
		show.setOnClickListener(new ShowOnClickListener());
		action.setOnClickListener(new ActionOnClickListener());
		my.setOnClickListener(new MyOnClickListener());
		// Activity携带的参数信息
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
		// 初始化参数
		Bundle bundles = this.getIntent().getExtras();
		if (bundles != null) {
			circle_id = bundles.getString("circle_id");
			school_id = bundles.getString("school_id");
			user_id = bundles.getString("user_id");
		}
		// The current user is treated as the circle owner when the add screen is opened.
		circle_owner_id = user_id;

		// 初始化控件
		fanhui = (ImageButton) super.findViewById(R.id.fanhui);
		addmember = (ImageButton) super.findViewById(R.id.addmember);
		delete = (ImageButton) super.findViewById(R.id.delete);
		cirInfolist2 = (ListView) super.findViewById(R.id.cirInfolist2);
		countall = (TextView) super.findViewById(R.id.countall);
		// Blocks until the HTTP request finishes; it must run before the adapter is set and before
		// the size is counted.
		listData = getInfo();
		listItemAdapter = new MySimpleAdapter(this);
		cirInfolist2.setAdapter(listItemAdapter);
		// A placeholder row is counted too, but the count is only shown while isExistData is true.
		sumnum = listData.size();
		if (isExistData) {
			countall.setText("现有成员" + sumnum + "人");
		} else {
			countall.setVisibility(View.GONE);
		}

		fanhui.setOnClickListener(new FanhuiOnClickListener());
		SharedPreferences sharedPreferencess = getSharedPreferences(
				"usertype", 0);
		String register_status = sharedPreferencess.getString(
				"register_status", "");
		// The default "" means a missing preference also disables both buttons.
		if (!"4".equals(register_status)) {
			addmember.setEnabled(false);
			delete.setEnabled(false);
		} else {
			addmember.setOnClickListener(new AddOnClickListener());
			delete.setOnClickListener(new DelOnClickListener());
		}
	}

	/**
	 * Builds one map per JSON object with the keys the adapter reads. Any exception stops the loop
	 * and returns the rows parsed so far, which can be an empty list.
	 */
	private List<Map<String, Object>> getInfo() {
		List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
		final String url = "http://203.0.113.10/activitylist/action/action_circle_member_list.jsp?circle_id="
				+ circle_id;
		try {
			// 在子线程中请求成员列表，并等待其完成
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

			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				circle_member_id = object.getString("circle_member_id");
				String user_image = object.getString("user_image");

				// 如果圈子没有成员，将“textmeminfo.xml”中的信息提示信息做为成员信息
				Map<String, Object> map = new HashMap<String, Object>();
				// Both branches store the same fields; the only difference is the flag, which
				// marks "0" as the server's no-members placeholder.
				if("0".equals(object.getString("user_id"))) {
					map.put("circle_member_id", circle_member_id);
					map.put("truename", object.getString("truename"));
					map.put("user_image", user_image);
					map.put("school_name", object.getString("school_name"));
					map.put("department_name",
							object.getString("department_name"));
					map.put("class_name", object.getString("class_name"));
					info.add(map);
					isExistData = false;
				} else {
					map.put("circle_member_id", circle_member_id);
					map.put("truename", object.getString("truename"));
					map.put("user_image", user_image);
					map.put("school_name", object.getString("school_name"));
					map.put("department_name",
							object.getString("department_name"));
					map.put("class_name", object.getString("class_name"));
					info.add(map);
					isExistData = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Opens the image-browsing screen with the caller's profile extras and closes this screen.
	 */
	private class ShowOnClickListener implements OnClickListener {

		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(Circlemanage2.this, ShowAllImage.class);

			it.putExtra("user_id", user_ids);
			it.putExtra("truename", truename);

			it.putExtra("school_id", school_id);
			it.putExtra("newMessageNumber", newMessageNumber);

			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);

			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);

			// finish() follows immediately, so this screen is gone before any result could come
			// back.
			startActivityForResult(it, 0);
			Circlemanage2.this.finish();

		}
	}

	private class ActionOnClickListener implements OnClickListener {

		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(Circlemanage2.this, ActionHome.class);
			it.putExtra("school_id", school_id);
			// The user id is sent under both "userId" and "user_id".
			it.putExtra("userId", user_ids);
			it.putExtra("truename", truename);
			it.putExtra("newMessageNumber", newMessageNumber);

			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);

			it.putExtra("class_name", class_name);

			it.putExtra("user_image", user_image);

			it.putExtra("user_id", user_ids);

			startActivityForResult(it, 0);
			Circlemanage2.this.finish();
		}
	}

	private class MyOnClickListener implements OnClickListener {

		public void onClick(View v) {

			SharedPreferences sharedPreferences = getSharedPreferences(
					"usertype", 0);
			String user_type = sharedPreferences.getString("user_type", "");

			Intent it = new Intent();
			// user_type "0" opens MyHomePage and "1" opens TeamHomePage; for any other value no
			// target class is set on the intent.
			if ("0".equals(user_type)) {
				it.setClass(Circlemanage2.this, MyHomePage.class);
			} else if ("1".equals(user_type)) {
				it.setClass(Circlemanage2.this, TeamHomePage.class);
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
			Circlemanage2.this.finish();
		}
	}

	private class FanhuiOnClickListener implements OnClickListener {

		public void onClick(View v) {
			Intent it = new Intent();
			// Returns to the circle list, passing only user_id and school_id.
			it.setClass(Circlemanage2.this, Circlemanage.class);
			it.putExtra("user_id", user_id);
			it.putExtra("school_id", school_id);
			startActivityForResult(it, 1);
			Circlemanage2.this.finish();
		}
	}

	private class AddOnClickListener implements OnClickListener {

		/**
		 * Does not finish this screen, and the list is not reloaded on return, because getInfo
		 * only runs in onCreate.
		 */
		public void onClick(View v) {
			Intent it = new Intent();
			it.putExtra("circle_id", circle_id);
			it.putExtra("circle_owner_id", circle_owner_id);
			it.putExtra("user_id", user_id);
			it.putExtra("school_id", school_id);
			it.putExtra("truename", truename);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_image);
			it.setClass(Circlemanage2.this, Addmember.class);
			startActivity(it);
		}
	}

	private class DelOnClickListener implements OnClickListener {

		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(Circlemanage2.this, Circlemanage2Del.class);
			it.putExtra("circle_id", circle_id);
			// This is the id left over from the last parsed row, not a member the user picked.
			it.putExtra("circle_member_id", circle_member_id);
			it.putExtra("user_id", user_id);
			it.putExtra("school_id", school_id);
			it.putExtra("truename", truename);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_image);

			startActivityForResult(it, 0);
			Circlemanage2.this.finish();

		}
	}

	/**
	 * Holds one row's child views, stored as the row view's tag so a recycled row skips the
	 * findViewById calls.
	 */
	public final class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView schoolname;
		public TextView departmentname;
		public TextView classname;
	}

	public class MySimpleAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public MySimpleAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Includes the placeholder row, so an empty circle still yields one row for the hint.
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Member rows reuse convertView through the ViewHolder tag; the hint branch below
			// always inflates a fresh view.
			if (isExistData) {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.circlemanager2list,
							null);
					holder = new ViewHolder();
					holder.image = (ImageView) convertView
							.findViewById(R.id.man);
					holder.name = (TextView) convertView
							.findViewById(R.id.name);
					holder.schoolname = (TextView) convertView
							.findViewById(R.id.schoolname);
					holder.departmentname = (TextView) convertView
							.findViewById(R.id.departmentname);
					holder.classname = (TextView) convertView
							.findViewById(R.id.classname);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				String img = (String) listData.get(position).get("user_image");
				// Tags the ImageView with the avatar URL it is meant to show before the loader is
				// asked for that URL.
				holder.image.setTag(img);
				asyncImageLoader.loadDrawable(img, holder.image,
						new ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									ImageView imageView, String imageUrl) {
								// A null drawable falls back to the bundled R.drawable.man avatar.
								if (imageDrawable != null) {
									imageView.setImageDrawable(imageDrawable);
								} else {
									imageView.setImageResource(R.drawable.man);
								}
							}
						});
				holder.name.setText((String) listData.get(position).get(
						"truename"));
				holder.schoolname.setText((String) listData.get(position).get(
						"school_name"));
				holder.departmentname
						.setText((String) listData.get(position).get(
								"department_name"));
				holder.classname.setText((String) listData.get(position).get(
						"class_name"));
			} else {
				// The hint layout has no ViewHolder, and it is used for every position while
				// isExistData is false.
				convertView = mInflater.inflate(R.layout.textmeminfo,
						null);
			}

			return convertView;
		}
	}
}
