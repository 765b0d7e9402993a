/*
 * Shows the members of the society whose id arrives in the user_id extra, fetched over HTTP as a
 * JSON array, and loads each member's avatar asynchronously. onCreate copies the profile extras
 * into fields, then calls getMemInfo, which blocks on a worker thread for the response, parses
 * each record into a map and sets isExistData. It then binds MySimpleAdapter, which reads listData
 * and that flag on every getView call. The profile fields are shared state copied into each
 * navigation Intent, including the one to ShetuanMemberDel. Each listener that opens another
 * screen finishes this one afterwards.
 */
package com.demo.huodongb.teamHomePage;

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
import com.demo.huodongb.selfHomePage.MyHomePage;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.units.AsyncImageLoader;
import com.demo.units.AsyncImageLoader.ImageCallback;
import com.demo.units.HttpGetContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShetuanMember extends Activity {
	private ImageButton fanhui = null;
	private ImageButton delete = null;
	private TextView countall = null;
	private ListView memberlist = null;
	private ImageButton show = null;
	private ImageButton action = null;
	private ImageButton my = null;
	/**
	 * Parsed member rows; MySimpleAdapter reads its count and its items directly from this field,
	 * so the two must stay the same object.
	 */
	List<Map<String, Object>> listData = null;
	MySimpleAdapter listItemAdapter = null;
	// 头像
	AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	// 接收消息
	private String content;
	String societies_id = null;
	int sumnum = 0;
	/**
	 * Rewritten by getMemInfo for every record, so it ends with the last record's value; it starts
	 * true and stays true for an empty array, giving a count of 0.
	 */
	private boolean isExistData = true;
	// userId
	String user_ids = null;
	String user_image = null;
	String truename = null;
	String school_name = null;
	String department_name = null;
	String class_name = null;
	String newMessageNumber = null;
	String activity_id = null;
	// userId
	String user_id = null;
	String school_id = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.socitymember);

		// 底部按钮
		show = (ImageButton) super.findViewById(R.id.show);
		action = (ImageButton) super.findViewById(R.id.action);
		my = (ImageButton) super.findViewById(R.id.my);
		show.setOnClickListener(new ShowOnClickListener());
		action.setOnClickListener(new ActionOnClickListener());
		my.setOnClickListener(new MyOnClickListener());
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
		// delete opens ShetuanMemberDel; fanhui only closes this screen.
		fanhui = (ImageButton) super.findViewById(R.id.fanhui);
		delete = (ImageButton) super.findViewById(R.id.delete);
		countall = (TextView) super.findViewById(R.id.countall);
		memberlist = (ListView) ShetuanMember.super
				.findViewById(R.id.memberlist);
		// 创建ListView适配器
		listData = getMemInfo();
		listItemAdapter = new MySimpleAdapter(this);
		// 给ListView绑定适配器
		memberlist.setAdapter(listItemAdapter);
		// e.g. four parsed members give a count of 4; when isExistData is false, the count view is
		// hidden.
		sumnum = listData.size();
		if (isExistData) {
			countall.setText("现有成员" + sumnum + "人");
		} else {
			countall.setVisibility(View.GONE);
		}
		fanhui.setOnClickListener(new FanhuiOnClickListener());
		delete.setOnClickListener(new DelOnClickListener());

	}

	/*
	 * 读取网络数据
	 */

	private List<Map<String, Object>> getMemInfo() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String address;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// The society id is read from the user_id extra; without extras it stays null, and the
			// query then carries the text null.
			societies_id = bundle.getString("user_id");

		}
		address = "http://203.0.113.10/activitylist/action/action_my_societies_member.jsp?societies_id="
				+ societies_id;

		final String url = address;

		try {
			// The request runs on its own thread, and join() waits for it so that content is set
			// before the JSONArray is built; the caller is blocked until then.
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
			// A parse failure or a missing key ends the loop in the outer catch, and the rows
			// added so far are returned.
			JSONArray root = new JSONArray(content); // content所有的列表数据都在
			for (int i = 0; i < root.length(); i++) {
				JSONObject json = root.getJSONObject(i);
				Map<String, Object> temp2 = new HashMap<String, Object>();
				// A member whose societies_member_id is exactly "0" is stored like any other but
				// sets isExistData to false, which makes every row render the textmeminfo layout
				// instead of member details.
				if ("0".equals(json.getString("societies_member_id"))) {
					temp2.put("societies_member_id",
							json.getString("societies_member_id"));
					temp2.put("user_id", json.getString("user_id"));
					temp2.put("truename", json.getString("truename"));
					temp2.put("user_image", json.getString("user_image"));
					temp2.put("school_name", json.getString("school_name"));
					temp2.put("department_name",
							json.getString("department_name"));
					temp2.put("class_name", json.getString("class_name"));

					list.add(temp2);
					isExistData = false;
				} else {
					temp2.put("societies_member_id",
							json.getString("societies_member_id"));
					temp2.put("user_id", json.getString("user_id"));
					temp2.put("truename", json.getString("truename"));
					temp2.put("user_image", json.getString("user_image"));
					temp2.put("school_name", json.getString("school_name"));
					temp2.put("department_name",
							json.getString("department_name"));
					temp2.put("class_name", json.getString("class_name"));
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
	 * Row count is listData.size() in both modes, so when isExistData is false each parsed record
	 * still yields one textmeminfo row.
	 */
	public class MySimpleAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MySimpleAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return listData.size();
		}

		public Object getItem(int position) {
			return listData.get(position);
		}

		/**
		 * The row id is just its position, since the maps carry no numeric key.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (isExistData) {
				ViewHolder holder = null;
				// A recycled convertView brings its ViewHolder through the tag, so findViewById
				// runs only when a row is first inflated.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.circlemanager2list,
							null);
					holder = new ViewHolder();
					holder.image = (ImageView) convertView
							.findViewById(R.id.man);
					holder.name = (TextView) convertView.findViewById(R.id.name);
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
				// The image view is tagged with the URL requested for it; the callback shows the
				// delivered drawable, or R.drawable.man when none arrives.
				holder.image.setTag(img);
				asyncImageLoader.loadDrawable(img,
						holder.image, new ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable,
									ImageView imageView, String imageUrl) {
								if (imageDrawable != null) {
									imageView.setImageDrawable(imageDrawable);
								} else {
									imageView
											.setImageResource(R.drawable.man);
								}
							}
						});

				// Each text is read from the map at the same position that supplied the avatar
				// URL.
				holder.name.setText((String) listData.get(position).get(
						"truename"));
				holder.schoolname.setText((String) listData.get(position).get(
						"school_name"));
				holder.departmentname.setText((String) listData.get(position)
						.get("department_name"));
				holder.classname.setText((String) listData.get(position).get(
						"class_name"));
			} else {
				// This branch ignores convertView and inflates a new textmeminfo view on every
				// call; nothing is bound to it.
				convertView = mInflater.inflate(R.layout.textmeminfo,
						null);
			}
			return convertView;

		}

	}

	/**
	 * Holds the five child views looked up once per inflated member row and stored as that row's
	 * tag.
	 */
	public final class ViewHolder {

		public ImageView image;
		public TextView name;
		public TextView schoolname;
		public TextView departmentname;
		public TextView classname;

	}

	private class FanhuiOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			ShetuanMember.this.finish();
		}
	}

	// 点击图标进入活动大家看的activity
	private class ShowOnClickListener implements OnClickListener {
		/**
		 * Forwards the profile extras to ShowAllImage and finishes, so this screen leaves the back
		 * stack.
		 */
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(ShetuanMember.this, ShowAllImage.class);
			// 把用户的userID转过去
			intent.putExtra("user_id", user_ids);
			intent.putExtra("truename", truename);
			intent.putExtra("school_id", school_id);
			intent.putExtra("newMessageNumber", newMessageNumber);
			intent.putExtra("school_name", school_name);
			intent.putExtra("department_name", department_name);
			intent.putExtra("class_name", class_name);
			intent.putExtra("activity_id", activity_id);
			intent.putExtra("user_image", user_image);
			ShetuanMember.this.startActivityForResult(intent, 0);
			ShetuanMember.this.finish();
		}
	}

	// 点击图标进入活动的activity
	private class ActionOnClickListener implements OnClickListener {
		public void onClick(View v) {
			Intent intent2 = new Intent();
			intent2.setClass(ShetuanMember.this, ActionHome.class);
			// 把用户的userID转过去
			intent2.putExtra("school_id", school_id);
			// ActionHome receives the user id under both userId and user_id.
			intent2.putExtra("userId", user_ids);
			intent2.putExtra("truename", truename);
			intent2.putExtra("newMessageNumber", newMessageNumber);
			intent2.putExtra("school_name", school_name);
			intent2.putExtra("department_name", department_name);
			intent2.putExtra("class_name", class_name);
			intent2.putExtra("activity_id", activity_id);
			intent2.putExtra("user_image", user_image);
			intent2.putExtra("user_id", user_ids);

			ShetuanMember.this.startActivityForResult(intent2, 0);
			ShetuanMember.this.finish();

		}
	}

	// 点击图标进入我的页面
	private class MyOnClickListener implements OnClickListener {
		public void onClick(View v) {
			// A user_type of "0" goes to MyHomePage and "1" to TeamHomePage; any other value,
			// including the empty default, leaves the Intent without a target class.
			SharedPreferences sp = getSharedPreferences("usertype", MODE_PRIVATE);
			String user_type = sp.getString("user_type", "");

			Intent intent3 = new Intent();
			if ("0".equals(user_type)) {
				intent3.setClass(ShetuanMember.this, MyHomePage.class);
			} else if ("1".equals(user_type)) {
				intent3.setClass(ShetuanMember.this, TeamHomePage.class);

			}
			// 把用户的userID转过去
			intent3.putExtra("user_id", user_ids);
			intent3.putExtra("truename", truename);
			intent3.putExtra("school_id", school_id);
			intent3.putExtra("newMessageNumber", newMessageNumber);
			intent3.putExtra("school_name", school_name);
			intent3.putExtra("department_name", department_name);
			intent3.putExtra("class_name", class_name);
			intent3.putExtra("activity_id", activity_id);
			intent3.putExtra("user_image", user_image);
			ShetuanMember.this.startActivityForResult(intent3, 0);
			ShetuanMember.this.finish();

		}
	}

	private class DelOnClickListener implements OnClickListener {
		public void onClick(View v) {
			Intent intent3 = new Intent();
			intent3.setClass(ShetuanMember.this, ShetuanMemberDel.class);
			// 把用户的userID转过去
			intent3.putExtra("user_id", societies_id);
			intent3.putExtra("user_id", user_ids);
			intent3.putExtra("school_id", school_id);
			intent3.putExtra("truename", truename);
			intent3.putExtra("newMessageNumber", newMessageNumber);
			intent3.putExtra("school_name", school_name);
			intent3.putExtra("department_name", department_name);
			intent3.putExtra("class_name", class_name);
			intent3.putExtra("activity_id", activity_id);
			intent3.putExtra("user_image", user_image);
			// Started with startActivity rather than for a result, and then this screen finishes,
			// so it does not stay beneath the deletion screen.
			ShetuanMember.this.startActivity(intent3);
			ShetuanMember.this.finish();
		}
	}

}
