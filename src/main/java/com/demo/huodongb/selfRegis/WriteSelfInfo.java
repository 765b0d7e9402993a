/*
 * Collects a user's school, department and class during self-registration and hands the chosen
 * class on to the join screen. The school comes either from the launching intent or from
 * ChoiceSpinner, which is fed a province list fetched here. Each school change reloads departments
 * through getDepInfo, and each department selection reloads classes through updateClass and
 * getClaInfo. Every fetch blocks on a background HTTP request that writes the shared content
 * field. The create links open CreateUnity, CreateDepartment and CreateClass, and onActivityResult
 * refreshes the lists and preselects new entries. The finish button checks all three choices
 * before starting JoinClasses, and a RESULT_OK from it closes this screen too.
 */
package com.demo.huodongb.selfRegis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.units.HttpGetContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WriteSelfInfo extends Activity {
	private ImageButton fanhui = null;
	private EditText choiceunity = null;// 选择学校
	private Spinner choicedep = null;
	private Spinner choiceclass = null;
	private TextView creunity = null;
	private TextView credepartment = null;
	private TextView creclasses = null;
	private ImageButton finish = null;
	/**
	 * Raw reply of the latest HTTP fetch; each fetch method writes it from a worker thread and
	 * reads it on the calling thread after join.
	 */
	private String content;
	private SimpleAdapter depAdapter = null;// 对应的连接的适配器
	private SimpleAdapter claAdapter = null;// 对应的连接的适配器

	/**
	 * Department rows keyed "departmentId" and "departmentName". Spinner positions index into this
	 * list even while the placeholder adapter is shown.
	 */
	List<Map<String, Object>> DepData = new ArrayList<Map<String, Object>>();
	/**
	 * Class rows keyed "classId" and "className"; every updateClass call replaces this list.
	 */
	List<Map<String, Object>> ClaData = new ArrayList<Map<String, Object>>();
	String province_Id = null;// 省份
	String province_name = null;
	String schoolid = null;// 学校
	String department_id = null;// 院系
	String class_id = null;// 班级
	String dep_name = null;
	String user_id = null;
	String schoolname = null;
	/**
	 * Set by the last entry getDepInfo parses. It is false when that entry's id is "0", which
	 * makes the department spinner show the placeholder instead of DepData. An empty reply leaves
	 * the previous value.
	 */
	private boolean depIsExistData = true;
	/**
	 * Same rule for classes: getClaInfo sets it from the last parsed entry, and false selects the
	 * placeholder adapter in updateClass.
	 */
	private boolean classIsExistData = true;
	/**
	 * onActivityResult matches these request codes to decide which list to refresh or whether to
	 * close.
	 */
	private static final int REQUESTCODE_COLLAGESELECT = 100;// 学校选择请求码
	private static final int REQUESTCODE_COLLAGECREATE = 200;// 学校创建请求码
	private static final int REQUESTCODE_DEPARTCREATE = 300;// 院系创建请求码
	private static final int REQUESTCODE_CLASSCREATE = 400;// 班级创建请求码
	private static final int REQUESTCODE_JOINCLASS = 500;// 加入班级请求码

	/**
	 * One-item placeholder texts, shown when the server's last entry has id "0".
	 */
	String[] depInfo = new String[] { "选择院系" };
	String[] classInfo = new String[] { "选择班级" };

	/**
	 * Placeholder rows for the department spinner; they are built once in onCreate and reused by
	 * every later department reload.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.writeperinfo);

		choiceunity = (EditText) super.findViewById(R.id.choiceunity);
		choiceunity.setOnClickListener(new ChoiceuniOnClickListener());

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			user_id = bundle.getString("user_id");
			province_Id = bundle.getString("province_Id");
			schoolid = bundle.getString("schoolid");
			schoolname = bundle.getString("schoolname");
			// Prefills the school field when the caller already supplies the school; otherwise the
			// field stays empty until ChoiceSpinner returns one.
			choiceunity.setText(schoolname);
		}

		creunity = (TextView) super.findViewById(R.id.creunity);
		credepartment = (TextView) super.findViewById(R.id.credepartment);
		creclasses = (TextView) super.findViewById(R.id.creclasses);
		creunity.setOnClickListener(new UniOnClickListener());
		credepartment.setOnClickListener(new DepOnClickListener());
		creclasses.setOnClickListener(new ClassOnClickListener());

		/**
		 * 院系
		 */
		// 将没有院系数据情况下显示的内容，存入List集合中
		for (int x = 0; x < depInfo.length; x++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cardname", depInfo[x]);
			list.add(map);
		}
		choicedep = (Spinner) super.findViewById(R.id.choicedep);
		// Uses the schoolid read from the extras above, so the extras must be read before this
		// call.
		DepData = getDepInfo();
		// Example: if the reply's last entry has department_id "0", the flag is false and the
		// spinner shows the placeholder rows from list instead of DepData.
		if (depIsExistData) {
			depAdapter = new SimpleAdapter(WriteSelfInfo.this, DepData, // 数据源
					R.layout.spinner_item,// Spinner显示每个项的结构
					new String[] { "departmentName" }, // key
					new int[] { R.id.cardname });// value
		} else {
			depAdapter = new SimpleAdapter(WriteSelfInfo.this, list, // 数据源
					R.layout.textviewinfo,// Spinner显示每个项的结构
					new String[] { "cardname" }, // key
					new int[] { R.id.cardname });// value
		}
		choicedep.setAdapter(depAdapter);
		choicedep.setOnItemSelectedListener(new DepOnItemSelected());

		/**
		 * 班级
		 */
		choiceclass = (Spinner) super.findViewById(R.id.choiceclass);
		choiceclass.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes ClaData directly; while the placeholder adapter is showing,
				// position 0 picks ClaData's first entry.
				Map<String, Object> clazz = ClaData.get(position);
				if (clazz != null) {
					class_id = (String) clazz.get("classId");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		fanhui = (ImageButton) super.findViewById(R.id.fanhui);
		fanhui.setOnClickListener(new FanhuiOnClickListener());

		finish = (ImageButton) super.findViewById(R.id.finish);
		finish.setOnClickListener(new FinishOnClickListener());
	}

	/*
	 * 获得该学校对应的院系
	 */
	private List<Map<String, Object>> getDepInfo() {
		List<Map<String, Object>> listDep = new ArrayList<Map<String, Object>>();
		final String urls = "http://203.0.113.10/activitylist/action/action_register_complete_department.jsp?school_id="
				+ schoolid;
		try {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						content = HttpGetContent.getContent(urls);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
			thread.join();
			// join waits for the worker, so content holds this school's reply when it is parsed.
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);

				// Overwrites the shared department_id for every entry, so after the loop it holds
				// the last entry's id until a spinner selection replaces it.
				department_id = object.getString("department_id");
				String department_name = object.getString("department_name");

				Map<String, Object> map = new HashMap<String, Object>();
				// Both branches add the row; only the flag differs, so the last entry decides
				// which adapter is used. Example: ids "7","0" leave the flag false, while ids
				// "0","7" leave it true.
				if ("0".equals(object.getString("department_id"))) {
					depIsExistData = false;
					map.put("departmentId", department_id);
					map.put("departmentName", department_name);
					listDep.add(map);
				} else {
					map.put("departmentId", department_id);
					map.put("departmentName", department_name);
					listDep.add(map);
					depIsExistData = true;
				}
			}
			return listDep;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listDep;
	}

	/*
	 * 获得该学校该院系对应的班级
	 */
	private List<Map<String, Object>> getClaInfo(String department_id) {
		// The department id comes in as a parameter, so the department_id field is not read here.
		List<Map<String, Object>> listCla = new ArrayList<Map<String, Object>>();
		final String urls = "http://203.0.113.10/activitylist/action/action_register_complete_classes.jsp?school_id="
				+ schoolid + "&department_id=" + department_id;
		try {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						content = HttpGetContent.getContent(urls);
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
				// Writes the shared class_id for each entry, so it ends as the last class's id
				// unless the class spinner later changes it.
				class_id = object.getString("class_id");
				String class_name = object.getString("class_name");

				Map<String, Object> map = new HashMap<String, Object>();
				// As in getDepInfo, only the last entry's id decides classIsExistData.
				if ("0".equals(object.getString("class_id"))) {
					classIsExistData = false;
					map.put("classId", class_id);
					map.put("className", class_name);
					listCla.add(map);
				} else {
					map.put("classId", class_id);
					map.put("className", class_name);
					listCla.add(map);
					classIsExistData = true;
				}
			}
			return listCla;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listCla;
	}

	/*
	 * 点击院系后，取得该院系的id，并加载数据
	 */
	private class DepOnItemSelected implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Map<String, Object> department = DepData.get(position);
			dep_name = (String) department.get("departmentName");
			department_id = (String) department.get("departmentId");
			// Each change of the department selection refetches that department's classes and
			// replaces the class adapter.
			updateClass(department);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/*
	 * 班级
	 * 
	 * @param department
	 */
	private void updateClass(Map<String, Object> department) {
		// A null map leaves departmentId null, which appears as "null" in the class query.
		String departmentId = null;
		if (department != null) {
			departmentId = (String) department.get("departmentId");
		}
		List<Map<String, Object>> claList = new ArrayList<Map<String, Object>>();
		// claList is built before the fetch so that the placeholder adapter is ready if the
		// reply's last class id is "0".
		for (int x = 0; x < classInfo.length; x++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cardname", classInfo[x]);
			claList.add(map);
		}
		// 根据院系id，获得对应的班级信息
		ClaData = getClaInfo(departmentId);
		if (classIsExistData) {
			claAdapter = new SimpleAdapter(WriteSelfInfo.this, ClaData, // 数据源
					R.layout.spinner_item,// Spinner显示每个项的结构
					new String[] { "className" }, // key
					new int[] { R.id.cardname });// value
		} else {
			claAdapter = new SimpleAdapter(WriteSelfInfo.this, claList, // 数据源
					R.layout.spinner_item,// Spinner显示每个项的结构
					new String[] { "cardname" }, // key
					new int[] { R.id.cardname });// value
		}
		choiceclass.setAdapter(claAdapter);
	}

	/*
	 * 创建院系
	 */
	private class DepOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Creating a department needs a school, so a null or empty schoolid only shows a
			// toast.
			if (TextUtils.isEmpty(schoolid)) {
				Toast.makeText(WriteSelfInfo.this, "请先选择大学", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent it = new Intent();
				it.setClass(WriteSelfInfo.this, CreateDepartment.class);
				it.putExtra("province_Id", province_Id);
				it.putExtra("school_id", schoolid);
				it.putExtra("school_name", schoolname);
				it.putExtra("user_id", user_id);
				WriteSelfInfo.this.startActivityForResult(it,
						REQUESTCODE_DEPARTCREATE);
			}
		}

	}

	/*
	 * 创建班级
	 */
	private class ClassOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Rejects a null or empty id and the values "-1" and "0"; getDepInfo also treats "0"
			// as the id that means no real department.
			if (TextUtils.isEmpty(department_id) || "-1".equals(department_id) || "0".equals(department_id)) {
				Toast.makeText(WriteSelfInfo.this, "请先选择院系",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent it = new Intent();
				it.setClass(WriteSelfInfo.this, CreateClass.class);
				it.putExtra("province_Id", province_Id);
				it.putExtra("school_id", schoolid);
				it.putExtra("school_name", schoolname);
				it.putExtra("department_name", dep_name);
				it.putExtra("department_id", department_id);
				it.putExtra("user_id", user_id);
				WriteSelfInfo.this.startActivityForResult(it,
						REQUESTCODE_CLASSCREATE);
			}
		}

	}

	/*
	 * 创建大学
	 */
	private class UniOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(WriteSelfInfo.this, CreateUnity.class);
			// Success only shows a toast; the new school is not selected here, and the user picks
			// it through the school field.
			WriteSelfInfo.this.startActivityForResult(it,
					REQUESTCODE_COLLAGECREATE);
		}

	}

	/*
	 * 直接点击选择
	 */
	private class ChoiceuniOnClickListener implements OnClickListener {

		/**
		 * Blocks until the province list arrives, then passes it to ChoiceSpinner as a count "num"
		 * plus indexed keys. Example: two provinces give num=2 with province_id_0,
		 * province_name_0, province_id_1 and province_name_1.
		 */
		public void onClick(View v) {
			/**
			 * 使用线程,取得省份信息
			 */
			try {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String url = "http://203.0.113.10/activitylist/action/action_register_complete_province.jsp?";
							content = HttpGetContent.getContent(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				thread.start();
				thread.join();

				JSONArray array_province = new JSONArray(content);
				Bundle bundle = new Bundle();
				bundle.putInt("num", array_province.length());
				for (int i = 0; i < array_province.length(); i++) {
					JSONObject object = array_province.getJSONObject(i);
					String province_id = object.getString("province_id");
					// Overwrites the province_name field on each pass, so it ends as the last
					// province's name until a school result replaces it.
					province_name = object.getString("province_name");
					// 获得省份对应的id与name，传给选择大学界面
					bundle.putString("province_id_" + i, province_id);
					bundle.putString("province_name_" + i, province_name);
					// Writes the same user_id on each pass; with an empty province list the key is
					// not sent at all.
					bundle.putString("user_id", user_id);
				}
				Intent it = new Intent();
				it.setClass(WriteSelfInfo.this, ChoiceSpinner.class);
				it.putExtras(bundle);
				WriteSelfInfo.this.startActivityForResult(it,
						REQUESTCODE_COLLAGESELECT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/*
	 * 点击返回按钮
	 */
	private class FanhuiOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			WriteSelfInfo.this.finish();
		}

	}

	/*
	 * 点击加入按钮，进入加入列表界面
	 */
	private class FinishOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Checks school, then department, then class, and stops at the first failure with its
			// own toast. A department passes only if DepData is non-empty, depIsExistData is true
			// and the row at the spinner's position is non-empty; classes use the same test on
			// ClaData.
			if (TextUtils.isEmpty(choiceunity.getText().toString().trim())) {
				Toast.makeText(WriteSelfInfo.this, "请选择大学",
						Toast.LENGTH_SHORT).show();
			} else if (DepData.isEmpty() || !depIsExistData
					|| DepData.get(choicedep.getSelectedItemPosition()) == null
					|| DepData.get(choicedep.getSelectedItemPosition())
							.isEmpty()) {
				Toast.makeText(WriteSelfInfo.this, "请选择院系",
						Toast.LENGTH_SHORT).show();
			} else if (ClaData.isEmpty() || !classIsExistData
					|| ClaData.get(choiceclass.getSelectedItemPosition()) == null
					|| ClaData.get(choiceclass.getSelectedItemPosition())
							.isEmpty()) {
				Toast.makeText(WriteSelfInfo.this, "请选择班级",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent it = new Intent();
				it.setClass(WriteSelfInfo.this, JoinClasses.class);
				// class_id holds whatever was written last, either by the class spinner or by
				// getClaInfo's parse loop.
				it.putExtra("class_id", class_id);
				it.putExtra("schoolid", schoolid);
				it.putExtra("province_Id", province_Id);
				it.putExtra("department_id", department_id);
				WriteSelfInfo.this.startActivityForResult(it,
						REQUESTCODE_JOINCLASS);
			}
		}

	}

	public static final int WRITESEIFINFO = 2;

	/**
	 * 接收各个返回过来的信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch requires RESULT_OK; a cancelled result changes nothing.
		if (requestCode == REQUESTCODE_COLLAGESELECT
				&& resultCode == Activity.RESULT_OK) {
			// The school chosen in ChoiceSpinner replaces the current one, and the department
			// spinner is rebuilt for it below.
			schoolid = data.getStringExtra("schoolid");
			schoolname = data.getStringExtra("schoolname");
			province_Id = data.getStringExtra("province_Id");
			province_name = data.getStringExtra("province_name");
			choiceunity.setText(schoolname);

			/**
			 * 院系
			 */
			DepData = getDepInfo();
			if (depIsExistData) {
				depAdapter = new SimpleAdapter(WriteSelfInfo.this, DepData, // 数据源
						R.layout.spinner_item,// Spinner显示每个项的结构
						new String[] { "departmentName" }, // key
						new int[] { R.id.cardname });// value
			} else {
				depAdapter = new SimpleAdapter(WriteSelfInfo.this, list, // 数据源
						R.layout.textviewinfo,// Spinner显示每个项的结构
						new String[] { "cardname" }, // key
						new int[] { R.id.cardname });// value
			}
			choicedep.setAdapter(depAdapter);
		} else if (requestCode == REQUESTCODE_COLLAGECREATE
				&& resultCode == Activity.RESULT_OK) {
			Toast.makeText(WriteSelfInfo.this, "大学创建成功,请选择。",
					Toast.LENGTH_SHORT).show();
		} else if (requestCode == REQUESTCODE_DEPARTCREATE
				&& resultCode == Activity.RESULT_OK) {
			DepData = getDepInfo();
			if (depIsExistData) {
				depAdapter = new SimpleAdapter(WriteSelfInfo.this, DepData, // 数据源
						R.layout.spinner_item,// Spinner显示每个项的结构
						new String[] { "departmentName" }, // key
						new int[] { R.id.cardname });// value
			} else {
				depAdapter = new SimpleAdapter(WriteSelfInfo.this, list, // 数据源
						R.layout.textviewinfo,// Spinner显示每个项的结构
						new String[] { "cardname" }, // key
						new int[] { R.id.cardname });// value
			}
			// The new department is located by name, because CreateDepartment's result carries
			// "department_name".
			String departName = data.getStringExtra("department_name");
			choicedep.setAdapter(depAdapter);
			// Scans from the last row toward the front for that name; on a match it records the
			// department's id and name, selects it and stops.
			for (int i = DepData.size() - 1; i > 0; i--) {
				Map<String, Object> depart = DepData.get(i);
				String depName = (String) depart.get("departmentName");
				if (departName.equals(depName)) {
					dep_name = departName;
					department_id = (String) depart.get("departmentId");
					choicedep.setSelection(i);// 设置默认选中，需要传值
					break;
				}
			}
		} else if (requestCode == REQUESTCODE_CLASSCREATE
				&& resultCode == Activity.RESULT_OK) {
			// Rebuilds a department map from the current fields, so updateClass refetches the
			// classes of the department the new class was created in.
			Map<String, Object> department = new HashMap<String, Object>();
			department.put("departmentId", department_id);
			department.put("departmentName", dep_name);
			updateClass(department);
			// The new class is matched by the "class_id" extra that CreateClass returns, then
			// selected in the refreshed spinner.
			String clazzId = data.getStringExtra("class_id");
			for (int i = ClaData.size() - 1; i > 0; i--) {
				Map<String, Object> clazz = ClaData.get(i);
				String classId = (String) clazz.get("classId");
				if (clazzId.equals(classId)) {
					class_id = classId;
					choiceclass.setSelection(i);// 设置默认选中，需要传值
					break;
				}
			}
		} else if (requestCode == REQUESTCODE_JOINCLASS
				&& resultCode == Activity.RESULT_OK) {
			// JoinClasses returns RESULT_OK only after CreSelfAccount reported success, so
			// registration is complete and this screen closes.
			WriteSelfInfo.this.finish();
		}
	}
}
