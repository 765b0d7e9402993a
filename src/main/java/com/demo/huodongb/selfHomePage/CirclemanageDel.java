/*
 * Lists the user's circles from a server and deletes one when its row is tapped, with buttons that
 * lead to other screens. onCreate reads the intent extras, then calls getInfo, which runs an HTTP
 * GET on a worker thread, waits for it with join, and parses the JSON array into row maps. The
 * isExistData flag set during parsing decides between an adapter for circle rows and a one-row
 * placeholder adapter. The content field is written by each worker thread and read on the calling
 * thread after join. A tapped row triggers a delete request made the same way, and on success the
 * row is removed from listData.
 */
package com.demo.huodongb.selfHomePage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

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

public class CirclemanageDel extends Activity {
	private ImageButton fanhui = null;
	private ImageButton newc = null;
	private TextView countall = null;
	private ListView cirInfolist = null;

	private ImageButton show = null;
	private ImageButton action = null;
	private ImageButton my = null;

	String user_id = null;
	String school_id = null;
	String circle_id = null;
	String circle_name = null;
	String circle_numberOf = null;
	private SimpleAdapter listAdapter = null;
	List<Map<String, Object>> listData = null;
	int sumnum = 0;
	/**
	 * Each parsed element overwrites this flag, so the last element decides it. With an empty
	 * array it stays true, which gives the circle adapter an empty list and a count of 0.
	 */
	private boolean isExistData = true;
	/**
	 * These placeholder rows back the single text line shown when the server's data carries the
	 * "0" circle id.
	 */
	String[] strinfo = { "目前没有圈子"};
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	/**
	 * Holds the "user_id" extra read in onCreate. The navigation buttons pass this value on, while
	 * the back and new-circle buttons pass user_id, which getInfo fills from the same extra.
	 */
	String user_ids = null;
	String truename = null;
	String newMessageNumber = null;

	String school_name = null;
	String department_name = null;
	String class_name = null;
	String activity_id = null;
	String user_image = null;

	/**
	 * Response body shared with the worker threads; each read of it happens only after the
	 * matching join.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.circlemanagerdel);

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			user_ids = extra.getString("user_id");
			truename = extra.getString("truename");
			newMessageNumber = extra.getString("newMessageNumber");

			school_name = extra.getString("school_name");
			department_name = extra.getString("department_name");
			class_name = extra.getString("class_name");
			user_image = extra.getString("user_image");

		}

		fanhui = (ImageButton) super.findViewById(R.id.fanhui);
		newc = (ImageButton) super.findViewById(R.id.newc);
		cirInfolist = (ListView) super.findViewById(R.id.cirInfolist);

		show = (ImageButton) super.findViewById(R.id.show);
		action = (ImageButton) super.findViewById(R.id.action);
		my = (ImageButton) super.findViewById(R.id.my);

		show.setOnClickListener(new ShowOnClickListener());
		action.setOnClickListener(new ActionOnClickListener());
		my.setOnClickListener(new MyOnClickListener());
		for (int x = 0; x < strinfo.length; x++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cardname", strinfo[x]);

			list.add(map);
		}
		// getInfo has to run before the adapter choice below, because it sets isExistData.
		listData = getInfo();

		if(isExistData){
			listAdapter = new SimpleAdapter(this, listData,
					R.layout.circlemanagerdellist, new String[] { "circle_name",
							"circle_numberOf" }, new int[] { R.id.team,
							R.id.sunnum });
		}else{
			listAdapter = new SimpleAdapter(this, list,

					R.layout.textviewinfo, new String[] { "cardname" },

					new int[] { R.id.cardname });
		}
		cirInfolist.setAdapter(listAdapter);
		countall = (TextView) super.findViewById(R.id.countall);
		// In placeholder mode listData still holds the "0" row, but the count text is hidden, so
		// that size is never shown.
		sumnum = listData.size();
		if(isExistData){
			countall.setText("现有圈子" + sumnum + "个");
		}else{
			countall.setVisibility(View.GONE);
		}
			
			

		SharedPreferences sharedPreferences = getSharedPreferences("usertype",
				MODE_PRIVATE);
		String register_status = sharedPreferences
				.getString("register_status", ""); // 默认值""为取不到时的默认值


		// Only register_status "4" enables the new-circle button. A missing key yields "", which
		// disables it.
		if (!"4".equals(register_status)) {
			newc.setEnabled(false);

		} else {
			newc.setOnClickListener(new NewsOnClickListener());

		}

		fanhui.setOnClickListener(new FanhuiOnClickListener());
		cirInfolist.setOnItemClickListener(new DelCirOnItemClickListener());
	}

	private List<Map<String, Object>> getInfo() {
		List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
		
		Bundle extra = getIntent().getExtras();
		if(extra != null){
			user_id  = extra.getString("user_id");
			school_id = extra.getString("school_id");
		}
		// If there were no extras, user_id and school_id remain null and are concatenated into the
		// query as the text "null".
		final String url = "http://203.0.113.10/activitylist/action/action_my_own_circle.jsp?user_id="+user_id+"&school_id="+school_id;
		try {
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
			// join blocks the calling thread until the fetch returns, so content holds the
			// response before it is parsed.
			t.join();
			JSONArray json = new JSONArray(content);
			
			for (int i = 0; i < json.length(); i++) {
				JSONObject jsonobject = json.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				// A circle_id of "0" still adds a row but clears the flag. For example,
				// [{"circle_id":"0",...}] gives info one row with isExistData false, so the
				// placeholder adapter is used.
				if("0".equals(jsonobject.getString("circle_id"))){
					map.put("circle_id", jsonobject.getString("circle_id"));
					map.put("circle_name", jsonobject.getString("circle_name"));
					map.put("circle_numberOf",
							jsonobject.getString("circle_numberOf"));
					info.add(map);
					isExistData = false;
				}else{
					map.put("circle_id", jsonobject.getString("circle_id"));
					map.put("circle_name", jsonobject.getString("circle_name"));
					map.put("circle_numberOf",
							jsonobject.getString("circle_numberOf"));
					info.add(map);
					isExistData = true;
				}
				
				
			}
		} catch (Exception e) {
			// On any fetch or parse error, the rows collected up to that point are returned, which
			// may be none.
			e.printStackTrace();
		}

		return info;

	}

	private class DelCirOnItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// position indexes listData, whose rows match the circle adapter's rows one for one.
			Map map = listData.get(position);
			String circle_item_id = null;
			if (map != null) {
				circle_item_id = map.get("circle_id").toString();
			}
			final String url = "http://203.0.113.10/activitylist/action/action_del_circle.jsp?circle_id=" +circle_item_id;

			try {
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
				// content is cleared before the request starts, so a failed fetch leaves null.
				// JSONObject then throws, instead of parsing an earlier response.
				content = null;
				t.start();
				t.join();
				
				
				JSONObject json = new JSONObject(content);
				String return_code  = json.getString("return_code");
				// A return_code of "1" counts as a successful delete. Removing the row and
				// notifying the adapter refreshes the list without fetching it again.
				if("1".equals(return_code)){
					listData.remove(position);
					listAdapter.notifyDataSetChanged();
					Toast.makeText(CirclemanageDel.this, "圈子删除成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(CirclemanageDel.this, "圈子删除失败", Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private class FanhuiOnClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent it = new Intent();
			// The back button opens Circlemanage with the ids from getInfo and then finishes this
			// screen.
			it.setClass(CirclemanageDel.this, Circlemanage.class);
			it.putExtra("user_id", user_id);
			it.putExtra("school_id", school_id);
			startActivityForResult(it, 1);		
			finish();

		}
	}

	private class NewsOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			Intent it = new Intent();
			it.putExtra("user_id", user_id);
			it.putExtra("school_id", school_id);
			it.setClass(CirclemanageDel.this, Newcircle.class);
			startActivity(it);
			// finish runs right after launching, so this screen leaves the back stack. Each
			// navigation button does the same.
			finish();

		}
	}

	private class ShowOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			Intent it = new Intent();
			it.setClass(CirclemanageDel.this, ShowAllImage.class);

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

	private class ActionOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			Intent it = new Intent();

			it.setClass(CirclemanageDel.this, ActionHome.class);
			it.putExtra("school_id", school_id);
			// ActionHome receives the user id under both the "userId" and "user_id" keys.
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

	private class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			SharedPreferences sharedPreferences = getSharedPreferences(
					"usertype", 0);
			String user_type = sharedPreferences.getString("user_type", ""); // 默认值""为取不到时的默认值

			Intent it = new Intent();
			// A user_type of "0" opens MyHomePage and "1" opens TeamHomePage. Any other value
			// leaves the intent without a target class.
			if ("0".equals(user_type)) {
				it.setClass(CirclemanageDel.this, MyHomePage.class);
			} else if ("1".equals(user_type)) {
				it.setClass(CirclemanageDel.this, TeamHomePage.class);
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
			finish();

		}
	}

}
