/*
 * Shows the members of one class in a list and lets the user apply to join it. onCreate reads the
 * class, school, province and department ids from the launching intent, fills the list through
 * getClassesInfo, and wires the two buttons. getClassesInfo blocks on a background HTTP fetch and
 * turns each JSON entry into a row map. The apply button forwards the same four ids to
 * CreSelfAccount with request code 500. When that activity returns RESULT_OK, onActivityResult
 * passes RESULT_OK back to this screen's caller and closes it.
 */
package com.demo.huodongb.selfRegis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.demo.huodongb.R;
import com.demo.units.HttpGetContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinClasses extends Activity {
	private ImageButton fanhui = null;
	private ImageButton applyjoin = null;
	private ListView joinclasslv = null;
	private String content;// 获得的内容形式
	private SimpleAdapter simpleAdapter = null;// 对应的连接的适配器
	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	/**
	 * Drawable used as every member's avatar; it must be set before getClassesInfo runs, because
	 * each row map stores this value under "image".
	 */
	private int pics = 0;// 图片id
	String userId = null;// 登录者id
	String classId = null;// 班级id
	String class_id = null;
	String schoolid = null;
	String province_Id = null;// 省份id
	String department_id = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.joinclass);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			class_id = bundle.getString("class_id");
			schoolid = bundle.getString("schoolid");
			province_Id = bundle.getString("province_Id");
			department_id = bundle.getString("department_id");
		}

		joinclasslv = (ListView) super.findViewById(R.id.joinclasslv);
		pics = R.drawable.usename;
		// Filled synchronously before the adapter is built, so the list is complete at first
		// display; if the fetch or the parse fails, the list is empty.
		listData = getClassesInfo();// 获得班级成员信息
		// Binds "image" to R.id.image and "truename" to R.id.name; "user_id" stays in each row map
		// but is not displayed.
		simpleAdapter = new SimpleAdapter(JoinClasses.this, listData,
				R.layout.joinclasslist, new String[] { "image", "truename" },
				new int[] { R.id.image, R.id.name });
		joinclasslv.setAdapter(simpleAdapter);

		fanhui = (ImageButton) super.findViewById(R.id.fanhui);
		applyjoin = (ImageButton) super.findViewById(R.id.applyjoin);
		fanhui.setOnClickListener(new FanhuiOnClickListener());
		applyjoin.setOnClickListener(new ApplyOnClickListener());
	}

	/*
	 * 声明FanhuiOnClickListener类作为点击接口
	 */
	private class FanhuiOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			JoinClasses.this.finish();// 返回上一级
		}
	}

	/*
	 * 申请加入
	 */
	private class ApplyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(JoinClasses.this, CreSelfAccount.class);
			it.putExtra("class_id", class_id);
			it.putExtra("schoolid", schoolid);
			it.putExtra("province_Id", province_Id);
			it.putExtra("department_id", department_id);
			// 500 is the request code that onActivityResult checks for.
			JoinClasses.this.startActivityForResult(it, 500);
		}

	}

	/*
	 * 获得班级成员列表
	 */
	private List<Map<String, Object>> getClassesInfo() {

		// Reads the class id again into classId for the request URL; if the intent has no extras
		// it stays null, and string concatenation puts "null" in the query.
		Bundle bundle = this.getIntent().getExtras();// 获得班级id
		if (bundle != null) {
			classId = bundle.getString("class_id");
		}

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String url = "http://203.0.113.10/activitylist/action/action_class_member_list.jsp?class_id="
				+ classId;
		try {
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
			// join blocks the calling thread until the worker finishes, so content is written
			// before it is parsed.
			thread.join();
			JSONArray array = new JSONArray(content);

			// Adds one row per array element; a missing "user_id" or "truename" key makes
			// getString throw, which skips the remaining elements but keeps the rows already
			// added.
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);

				String user_id = object.getString("user_id");
				String truename = object.getString("truename");

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("user_id", user_id);
				map.put("truename", truename);
				map.put("image", pics);

				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from CreSelfAccount is passed on; a cancelled one leaves this
		// screen open.
		if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
			JoinClasses.this.setResult(Activity.RESULT_OK);
			JoinClasses.this.finish();
		}
	}

}
