/*
 * Shows today's activity list for the user's school and routes the user to the other screens.
 * onCreate reads the user's identity fields from the launching Intent, wires the tab and list
 * listeners, then calls getTodayInfo. getTodayInfo fetches a JSON array over HTTP on a worker
 * thread, waits for it, and turns each element into a map in nowData. MySimpleAdapter draws
 * nowData rows, using either a full row layout or a plain info layout depending on the isExistData
 * flag set while parsing. Each tab listener forwards the same user extras and finishes this
 * screen; the list click keeps it on the back stack.
 */
package com.demo.huodongb.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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

public class ActionHome extends Activity {

	private TextView nowactity = null;
	private TextView futureactity = null;
	private TextView pastactity = null;
	private ListView actityList = null;

	private ImageButton show = null;
	private ImageButton action = null;
	private ImageButton faqi = null;
	private ImageButton my = null;
	/**
	 * userId and user_id are read from separate extras and forwarded separately; neither is
	 * derived from the other.
	 */
	String userId = null;
	String user_id = null;
	String truename = null;
	/**
	 * Set from the Intent first, then overwritten in getTodayInfo from the "schoolinfo"
	 * preferences (empty string if absent), so listeners forward the stored value.
	 */
	String school_id = null;
	String newMessageNumber = null;
	String school_name = null;
	String department_name = null;
	String class_name = null;
	String user_image = null;

	String activity_scale = null;
	/**
	 * Written by the worker thread in getTodayInfo and read only after that thread is joined.
	 */
	private String content;
	/**
	 * Backs both the adapter and the item-click lookup, so adapter positions index this list
	 * directly.
	 */
	List<Map<String, Object>> nowData = new ArrayList<Map<String, Object>>();

	MySimpleAdapter listItemAdapter = null;

	/**
	 * One flag for the whole list, rewritten for every parsed element, so the last element decides
	 * which layout every row uses.
	 */
	private boolean isExistData = true;
	int temp = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.actitylisthome);

		// With no extras, every user field stays null and is forwarded as a null extra by the
		// listeners.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			userId = extras.getString("userId");
			truename = extras.getString("truename");
			school_name = extras.getString("school_name");
			department_name = extras.getString("department_name");
			class_name = extras.getString("class_name");
			school_id = extras.getString("school_id");
			user_id = extras.getString("user_id");
			newMessageNumber = extras.getString("newMessageNumber");
			user_image = extras.getString("user_image");
		}

		nowactity = (TextView) super.findViewById(R.id.nowactity);
		futureactity = (TextView) super.findViewById(R.id.futureactity);
		pastactity = (TextView) super.findViewById(R.id.pastactity);

		show = (ImageButton) super.findViewById(R.id.show);
		action = (ImageButton) super.findViewById(R.id.action);
		faqi = (ImageButton) super.findViewById(R.id.faqi);
		my = (ImageButton) super.findViewById(R.id.my);

		nowactity.setOnClickListener(new NowOnClickListener());
		futureactity.setOnClickListener(new FutureOnClickListener());
		pastactity.setOnClickListener(new PastOnClickListener());
		show.setOnClickListener(new ShowOnClickListener());
		action.setOnClickListener(new ActionOnClickListener());
		my.setOnClickListener(new MyOnClickListener());

		actityList = (ListView) super.findViewById(R.id.actityList);
		actityList.setOnItemClickListener(new ListOnItemClick());
		// The "faqi" button is shown and wired only when the stored register_status is exactly
		// "4"; a missing preference reads as "" and hides it.
		SharedPreferences share = getSharedPreferences("usertype",
				Activity.MODE_PRIVATE);
		String register_status = share.getString("register_status", "");

		if (!"4".equals(register_status)) {
			faqi.setEnabled(false);
			faqi.setVisibility(View.GONE);
		} else {
			faqi.setVisibility(View.VISIBLE);
			faqi.setOnClickListener(new FaqiOnClickListener());
		}
		temp = R.layout.actitylisthome;
		if (temp != 0) {
			action.setBackgroundResource(R.drawable.action1);
		} else
			action.setBackgroundResource(R.drawable.action);

		// Blocks until the network fetch and parsing finish, so nowData is filled before the
		// adapter is attached and the first layout pass sees the rows.
		nowData = getTodayInfo();
		listItemAdapter = new MySimpleAdapter(this);
		actityList.setAdapter(listItemAdapter);
	}

	/**
	 * Does nothing, so the list stays as loaded.
	 */
	private class NowOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		}
	}

	private class FutureOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Replaces this screen with ActionFuture, forwarding the nine user extras; finish()
			// removes this activity so Back does not return to it.
			Intent it = new Intent();
			it.setClass(ActionHome.this, ActionFuture.class);
			it.putExtra("userId", userId);
			it.putExtra("school_id", school_id);
			it.putExtra("user_id", user_id);
			it.putExtra("truename", truename);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);
			startActivity(it);
			finish();
		}
	}

	private class PastOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Same hand-off as the future tab, but to ActionBefore.
			Intent it = new Intent();
			it.setClass(ActionHome.this, ActionBefore.class);
			it.putExtra("userId", userId);
			it.putExtra("school_id", school_id);
			it.putExtra("user_id", user_id);
			it.putExtra("truename", truename);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);
			startActivity(it);
			finish();
		}
	}

	private class ShowOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Same hand-off to ShowAllImage, with the same nine user extras.
			Intent it = new Intent();
			it.setClass(ActionHome.this, ShowAllImage.class);
			it.putExtra("user_id", user_id);
			it.putExtra("truename", truename);
			it.putExtra("school_id", school_id);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);
			it.putExtra("userId", userId);
			startActivity(it);
			finish();
		}
	}

	private class ActionOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

		}
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Picks the personal home page for user_type "0" and the team home page for "1", read
			// from the "usertype" preferences.
			SharedPreferences share = getSharedPreferences("usertype",
					Activity.MODE_PRIVATE);
			String user_type = share.getString("user_type", "");
			Intent it = new Intent();
			if ("0".equals(user_type)) {
				it.setClass(ActionHome.this, MyHomePage.class);
			} else if ("1".equals(user_type)) {
				it.setClass(ActionHome.this, TeamHomePage.class);
			}
			it.putExtra("user_id", user_id);
			it.putExtra("truename", truename);
			it.putExtra("school_id", school_id);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);
			it.putExtra("userId", userId);
			startActivity(it);
			finish();
		}
	}

	private class FaqiOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Reached only when the button was enabled in onCreate; hands off to FaqiHome with the
			// user extras and finishes this screen.
			Intent it = new Intent();
			it.setClass(ActionHome.this, FaqiHome.class);
			it.putExtra("user_id", user_id);
			it.putExtra("truename", truename);
			it.putExtra("school_id", school_id);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);
			it.putExtra("userId", userId);
			startActivity(it);
			finish();
		}
	}

	private class ListOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Opens the detail screen without calling finish(), so Back returns to this list.
			Intent it = new Intent();
			it.setClass(ActionHome.this, ActionDetailActivity.class);

			// position maps one-to-one to nowData because getCount returns nowData.size() and rows
			// are built in list order.
			Map<String, Object> map = nowData.get(position);
			if (map != null) {
				// Every activity field is copied from the row map, so the detail screen receives
				// the same trimmed time strings shown in the list.
				String activity_id = (String) map.get("activity_id");
				String activity_name = (String) map.get("activity_name");
				String activity_location = (String) map.get("activity_location");
				String activity_status = (String) map.get("activity_status");
				String activity_publish = (String) map.get("activity_publish");
				String activity_sponsor_id = (String) map
						.get("activity_sponsor_id");
				String activity_sponsor_name = (String) map
						.get("activity_sponsor_name");
				String activity_sponsor_image = (String) map
						.get("activity_sponsor_image");
				String activity_time = (String) map.get("activity_time");
				// This local shadows the activity_scale field; only the row's value is forwarded.
				String activity_scale = (String) map.get("activity_scale");
				String activity_current_number = (String) map
						.get("activity_current_number");
				String activity_maximum_number = (String) map
						.get("activity_maximum_number");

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
				it.putExtra("school_id", school_id);
				it.putExtra("userId", userId);
				it.putExtra("truename", truename);
				it.putExtra("newMessageNumber", newMessageNumber);
				it.putExtra("school_name", school_name);
				it.putExtra("department_name", department_name);
				it.putExtra("class_name", class_name);
				it.putExtra("user_image", user_image);
				startActivity(it);
			}
		}
	}

	/**
	 * Reads school_id from preferences, builds the request URL, fetches on a worker thread and
	 * joins it. It then parses each array element into a map of activity fields and returns the
	 * list. Elements parsed before any exception are kept.
	 */
	private List<Map<String, Object>> getTodayInfo() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		SharedPreferences share = getSharedPreferences("schoolinfo",
				Activity.MODE_PRIVATE);
		school_id = share.getString("school_id", "");
		String url = "http://203.0.113.10/activitylist/action/action_activity_list_today.jsp?school_id="
				+ school_id;
		try {
			// fetch on a worker thread and wait for the result
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						content = HttpGetContent.getContent(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
			// join() waits for the fetch and also guarantees the write to content is visible here.
			thread.join();
			// If the fetch failed, parsing throws, the catch below runs, and an empty list is
			// returned.
			JSONArray jsonArray = new JSONArray(content);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String activity_scale = jsonObj.getString("activity_scale");
				String activity_publish = jsonObj
						.getString("activity_publish");
				String activity_time = jsonObj.getString("activity_time");
				String activity_current_number = jsonObj
						.getString("activity_current_number");
				String activity_maximum_number = jsonObj
						.getString("activity_maximum_number");
				// A maximum of "0" is displayed as "∞" instead of the number.
				if ("0".equals(activity_maximum_number)) {
					activity_maximum_number = "∞";
				}
				Map<String, Object> map = new HashMap<String, Object>();
				// An element whose activity_id is "0" keeps its full publish and time strings and
				// clears isExistData; any other id trims both strings and sets it. For example, a
				// list whose final element has id "0" draws every row with the info layout.
				if ("0".equals(jsonObj.getString("activity_id"))) {
					map.put("activity_id", jsonObj.getString("activity_id"));
					map.put("activity_name",
							jsonObj.getString("activity_name"));
					map.put("activity_location",
							jsonObj.getString("activity_location"));
					map.put("activity_status",
							jsonObj.getString("activity_status"));
					map.put("activity_publish", activity_publish);
					map.put("activity_sponsor_id",
							jsonObj.getString("activity_sponsor_id"));
					map.put("activity_sponsor_name",
							jsonObj.getString("activity_sponsor_name"));
					map.put("activity_sponsor_image",
							jsonObj.getString("activity_sponsor_image"));
					map.put("activity_time", activity_time);
					map.put("activity_scale", activity_scale);
					map.put("activity_current_number", activity_current_number);
					map.put("activity_maximum_number", activity_maximum_number);
					data.add(map);
					isExistData = false;
				} else {
					// Keeps the first 16 characters; a value shorter than 16 throws
					// StringIndexOutOfBoundsException, which is caught below and stops parsing
					// after the rows already added.
					String activity_publishs = activity_publish.substring(0, 16);
					String activity_times = activity_time.substring(0, 16);
					map.put("activity_id", jsonObj.getString("activity_id"));
					map.put("activity_name",
							jsonObj.getString("activity_name"));
					map.put("activity_location",
							jsonObj.getString("activity_location"));
					map.put("activity_status",
							jsonObj.getString("activity_status"));
					map.put("activity_publish", activity_publishs);
					map.put("activity_sponsor_id",
							jsonObj.getString("activity_sponsor_id"));
					map.put("activity_sponsor_name",
							jsonObj.getString("activity_sponsor_name"));
					map.put("activity_sponsor_image",
							jsonObj.getString("activity_sponsor_image"));
					map.put("activity_time", activity_times);
					map.put("activity_scale", activity_scale);
					map.put("activity_current_number", activity_current_number);
					map.put("activity_maximum_number", activity_maximum_number);
					data.add(map);
					isExistData = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Holds a row's child views in the row's tag so reused rows skip the findViewById lookups.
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

	/**
	 * Reads nowData directly on every call, so a change to that list shows up after
	 * notifyDataSetChanged.
	 */
	public class MySimpleAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MySimpleAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return nowData.size();
		}

		@Override
		public Object getItem(int position) {
			return nowData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// With isExistData false, every row is a freshly inflated textviewinfo view;
			// convertView is not reused and no row data is bound.
			if (isExistData) {
				ViewHolder holder = null;
				// A new row is inflated and its holder is built only when there is no view to
				// recycle; otherwise the cached holder comes from the tag.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.actitylisthomelist,
							null);
					holder = new ViewHolder();
					holder.image = (ImageView) convertView.findViewById(R.id.man);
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
				// The sponsor image URL from the row is passed to the shared AsyncImageLoader,
				// which fills holder.image asynchronously.
				String img = (String) nowData.get(position).get(
						"activity_sponsor_image");
				AsyncImageLoader.getInstance(ActionHome.this).loadImage(
						holder.image, img);
				holder.name.setText((String) nowData.get(position).get(
						"activity_sponsor_name"));
				holder.name.setText((String) nowData.get(position).get(
						"activity_sponsor_name"));
				holder.titlename.setText((String) nowData.get(position).get(
						"activity_name"));
				holder.time.setText((String) nowData.get(position).get(
						"activity_time"));
				// The location is shown with two leading spaces.
				holder.address.setText("  "
						+ (String) nowData.get(position).get("activity_location"));
				holder.currentnum.setText((String) nowData.get(position).get(
						"activity_current_number"));
				holder.maxnum.setText((String) nowData.get(position).get(
						"activity_maximum_number"));
				holder.lessnum.setText((String) nowData.get(position).get(
						"less_number"));
				// Each row shows the same fixed caption after the sponsor's name.
				holder.info.setText("发布了一个活动");
			} else {
				convertView = mInflater.inflate(R.layout.textviewinfo, null);
			}
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only redraws rows from nowData; the list is not fetched again, so it shows what onCreate
		// loaded.
		if (listItemAdapter != null) {
			listItemAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}
}
