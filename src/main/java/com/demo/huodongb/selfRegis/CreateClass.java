/*
 * Lets the user add a class under a school and department that the caller has already chosen and
 * passed in the launching Intent. onCreate reads those ids and names, shows each one in a
 * single-row disabled Spinner, and wires the create and cancel buttons. When create is clicked,
 * the handler first asks the server whether the class name is free, then requests that the class
 * be added, and hands the new class_id back to the caller through setResult. Each request runs on
 * a new thread that the UI thread joins at once, so the response is in the shared content field
 * before it is parsed.
 */
package com.demo.huodongb.selfRegis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.units.HttpGetContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateClass extends Activity {
	
	private ImageButton create = null;
	private ImageButton cancel = null;
	private EditText classname = null;
	private Spinner schoolname = null;
	private Spinner departmentname = null;
	
	private SimpleAdapter schAdapter = null;
	private SimpleAdapter depAdapter = null;
	
	List<Map<String , Object>> schData = null;
	List<Map<String , Object>> depData = null;

	/**
	 * These ids and names come from the launching Intent in onCreate, and the create handler
	 * builds both request URLs from them.
	 */
	String provinceId = null;
	String schoolId = null;
	String schoolName = null;
	String departmentId = null;
	String departName = null;
	String user_id = null;
	/**
	 * Holds the response body that a worker thread writes in run() and the UI thread reads after
	 * join(). Every request in this class reuses it, so it keeps whatever the last finished
	 * request stored.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.createclasses);
		
		create = (ImageButton) super.findViewById(R.id.create);
		cancel = (ImageButton) super.findViewById(R.id.cancel);
		create.setOnClickListener(new CreateOnClickListener());
		cancel.setOnClickListener(new CancelOnClickListener());
		
		classname = (EditText) super.findViewById(R.id.classname);
		// The extra is read under the key province_Id, with a capital I, so the caller must use
		// exactly that key.
		provinceId = getIntent().getStringExtra("province_Id");
		
		schoolname = (Spinner) super.findViewById(R.id.schoolname);
		schoolId = getIntent().getStringExtra("school_id");
		schoolName = getIntent().getStringExtra("school_name");
		// Builds a one-row list from the Intent values so the spinner can show the preset school.
		// Only school_name is bound to the row's cardname view.
		List<Map<String , Object>> schoolData = new ArrayList<Map<String,Object>>();
		Map<String, Object> selectSchoolItem = new HashMap<String, Object>();
		selectSchoolItem.put("school_id", schoolId);
		selectSchoolItem.put("school_name", schoolName);
		schoolData.add(selectSchoolItem);
		schAdapter = new SimpleAdapter(this,schoolData,R.layout.spinner_item,new String[] {"school_name"},new int[] {R.id.cardname});
		// 绑定Adapter
		schoolname.setAdapter(schAdapter);
		// Disabling the spinner stops the user from picking another school here.
		schoolname.setEnabled(false);
		
		departmentname = (Spinner) super.findViewById(R.id.departmentname);
		departmentId = getIntent().getStringExtra("department_id");
		departName = getIntent().getStringExtra("department_name");
		List<Map<String , Object>> departData = new ArrayList<Map<String,Object>>();
		Map<String, Object> selectDepartItem = new HashMap<String, Object>();
		selectDepartItem.put("department_id", departmentId);
		selectDepartItem.put("department_name", departName);
		departData.add(selectDepartItem);
		depAdapter = new SimpleAdapter(this,departData,R.layout.spinner_item,new String[] {"department_name"},new int[] {R.id.cardname});
		// 绑定Adapter
		departmentname.setAdapter(depAdapter);
		// This spinner is disabled like the school spinner, so the department_id from the Intent
		// is the one sent with the class.
		departmentname.setEnabled(false);
	}
	
	/**
	 * 创建班级事件监听器
	 */
	private class CreateOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// trim() makes a whitespace-only name count as empty. That case only shows a toast and
			// leaves the screen open.
			String class_name = classname.getText().toString().trim();
			if(null==class_name || "".equals(class_name)){
				
				Toast.makeText(CreateClass.this, "班级名称不能为空", Toast.LENGTH_SHORT).show();
				
			}else{
				String class_id = null;
				// The check URL carries the school and department ids as they are, plus the name
				// passed through HttpGetContent.encode.
				String urlsch = "http://203.0.113.10/activitylist/action/action_check_class_name_not_exist.jsp?school_id="+schoolId+"&department_id="+departmentId+"&class_name="+HttpGetContent.encode(class_name);
				//取得返回的json
				try {
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								content = HttpGetContent.getContent(urlsch);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					thread.start();
					// join() blocks the click handler until the request thread ends, which makes
					// content readable on the next line. If getContent throws, the worker only
					// prints the error and content keeps its earlier value.
					thread.join();
					JSONObject returnJson = new JSONObject(content);
					String return_codes = returnJson.getString("return_code");
					// Only return_code "1" lets creation go ahead. Any other value shows the
					// already-exists toast and returns without finishing, so the user can edit the
					// name. A response with no return_code throws instead and lands in the outer
					// catch.
					if(!"1".equals(return_codes)){
						Toast.makeText(CreateClass.this, "该班级已存在", Toast.LENGTH_SHORT).show();
						return;
					}
					else{
					
					
					// Besides the ids and the class name, the add request also carries province_id
					// and the encoded school name.
					String url = "http://203.0.113.10/activitylist/action/action_add_class.jsp?school_id="+schoolId+"&province_id="+provinceId+"&school_name="+HttpGetContent.encode(schoolName)+"&department_id="+departmentId+"&class_name="+HttpGetContent.encode(class_name);
					//取得返回的json
					try {
						Thread threa = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									content = HttpGetContent.getContent(url);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						threa.start();
						threa.join();
						// returnJson is reused for the add response, which is expected to hold
						// class_id.
						returnJson = new JSONObject(content);
						class_id = returnJson.getString("class_id");
					}
					catch (Exception e) {
						// Errors here are only printed. class_id stays null, and the failure
						// branch below handles that case.
						e.printStackTrace();
					}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				// Success needs a class_id that is present and is neither "0" nor "-1". For
				// example, "42" goes back as the class_id extra with RESULT_OK, while "-1", or any
				// exception above, gives the failure toast.
				if(class_id != null && !"0".equals(class_id) && !"-1".equals(class_id)){
					Intent it = new Intent();
					it.putExtra("class_id", class_id);
					setResult(RESULT_OK, it);
				}else{
					Toast.makeText(CreateClass.this, "创建班级失败", Toast.LENGTH_SHORT).show();
				}
					
				// Reached on both success and failure, so a failed create also closes the screen.
				// Only the empty-name and already-exists cases keep it open.
				CreateClass.this.finish();
			}
		}
	}
	
	/**
	 * 取消事件监听器
	 */
	private class CancelOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			CreateClass.this.finish();
		}
	}
	
	
	
	/**
	 * 学校Spinner的事件监听器
	 */
	private class SchOnItemSelectedListener implements OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) 
		{
			// Looks up the picked row in schData by spinner position. It then reloads the
			// departments for that school and rebinds the department spinner with a new adapter.
			Map<String, Object> school = schData.get(position);
			
			if(null == school)
				Log.i("getSchData", "null == school");
			
			schoolId = (String) school.get("school_id");
			schoolName = (String) school.get("school_name");
			depData = getDepData(schoolId);
			depAdapter = new SimpleAdapter(CreateClass.this,depData,R.layout.spinner_item,new String[] {"department_name"},new int[] {R.id.cardname});
			// 绑定Adapter
			departmentname.setAdapter(depAdapter);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) 
		{
			
		}
	}
	
	/**
	 * 院系Spinner的事件监听器
	 */
	private class DepOnItemSelectedListener implements OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) 
		{
			// department_id is stored through toString(), so any non-null value type works. A null
			// row leaves departmentId unchanged.
			Map<String, Object> department = depData.get(position);
			if(null != department)
				departmentId = department.get("department_id").toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) 
		{
			
		}
	}
	
	/**
	 * 取得省份下的学校列表
	 */
	private List<Map<String , Object>> getSchData()
	{
		List<Map<String , Object>> list = new ArrayList<Map<String,Object>>();
		
		Bundle bundle = this.getIntent().getExtras();
		//接收intent
		if (null != bundle)
		{
			// A province_Id in the extras replaces provinceId before it goes into the URL.
			provinceId= bundle.getString("province_Id");
	
		}
		String url ="http://203.0.113.10/activitylist/action/action_register_complete_college.jsp?province_id="+provinceId;
		//取得返回的json
		try {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						content =  HttpGetContent.getContent(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
			thread.join();
			// Expects a JSON array of objects, each with school_id and school_name. An element
			// that lacks either key throws, ends the loop, and the rows read so far are still
			// returned.
			JSONArray returnJson = new JSONArray(content);
			for(int i = 0; i < returnJson.length(); i++ )
			{
				JSONObject obj = returnJson.getJSONObject(i);
				String school_id = obj.getString("school_id");
				String school_name = obj.getString("school_name");
				
				Map<String , Object> map = new HashMap<String, Object>();
				
				map.put("school_id", school_id);
				map.put("school_name", school_name);
				
				list.add(map);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * 取得学校下的院系列表
	 */
	private List<Map<String , Object>> getDepData(String schoolId)
	{
		//创建返回对象
		List<Map<String , Object>> list = new ArrayList<Map<String,Object>>();
		//创建URL
		String url ="http://203.0.113.10/activitylist/action/action_register_complete_department.jsp?school_id="+schoolId;
		//取得返回的json
		try {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						content =  HttpGetContent.getContent(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
			thread.join();
			// Parses an array of department_id/department_name objects. An empty array gives an
			// empty list, and a parse failure is printed and returns the rows read before it.
			JSONArray returnJson = new JSONArray(content);
			for(int i = 0; i < returnJson.length(); i++ )
			{
				JSONObject obj = returnJson.getJSONObject(i);
				String department_id = obj.getString("department_id");
				String department_name = obj.getString("department_name");
					
				Map<String , Object> map = new HashMap<String, Object>();
					
				map.put("department_id", department_id);
				map.put("department_name", department_name);
					
				list.add(map);
			}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		
		return list;
	}
	
}
