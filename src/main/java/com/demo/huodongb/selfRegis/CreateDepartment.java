/*
 * Lets the user add a department to a school that the caller passes in. onCreate shows that school
 * in a disabled one-row Spinner and wires the buttons. The create handler checks with the server
 * that the name is free, then requests the department be added, and on success returns the new
 * name to the caller. Each request runs on a worker thread that the UI thread joins at once, and
 * the response is handed over through the shared content field.
 */
package com.demo.huodongb.selfRegis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class CreateDepartment extends Activity {
	
	private ImageButton create = null;
	private ImageButton cancel = null;
	private EditText departmentname = null;
	private Spinner schoolname = null;
	private SimpleAdapter schAdapter = null;
	
	List<Map<String , Object>> schData = null;

	String provinceId = null;
	String schoolId = null;
	String schoolName = null;
	String user_id = null;
	/**
	 * Shared hand-off between the worker threads and the UI thread. It is written in run() and
	 * read after join().
	 */
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.createdepartment);
		
		create = (ImageButton) super.findViewById(R.id.create);
		cancel = (ImageButton) super.findViewById(R.id.cancel);
		create.setOnClickListener(new CreateOnClickListener());
		cancel.setOnClickListener(new CancelOnClickListener());
		departmentname =(EditText) super.findViewById(R.id.departmentname);
		
		schoolname = (Spinner) super.findViewById(R.id.schoolname);
		// The spinner is disabled before its adapter is set, so the user cannot move off the
		// school_id taken from the Intent.
		schoolname.setEnabled(false);
		schoolId = getIntent().getStringExtra("school_id");
		schoolName = getIntent().getStringExtra("school_name");
		// A one-row list built so the spinner can show the preset school name.
		List<Map<String , Object>> data = new ArrayList<Map<String,Object>>();
		Map<String, Object> selectItem = new HashMap<String, Object>();
		selectItem.put("school_id", schoolId);
		selectItem.put("school_name", schoolName);
		data.add(selectItem);
		schAdapter = new SimpleAdapter(this,data,R.layout.spinner_item,new String[] {"school_name"},new int[] {R.id.cardname});
		// 绑定Adapter
		schoolname.setAdapter(schAdapter);
	}
	
	/**
	 * 创建院系事件监听器
	 */
	private class CreateOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			String dep_name = departmentname.getText().toString().trim();
			// A blank or whitespace-only name only shows a toast, and no request is made.
			if(null==dep_name || "".equals(dep_name))
				Toast.makeText(CreateDepartment.this, "院系名称不能为空", Toast.LENGTH_SHORT).show();
			else{
				JSONObject returnJson;
				//检查院系名称是否可用
				String urlsch = "http://203.0.113.10/activitylist/action/action_check_dep_name_not_exist.jsp?school_id="+schoolId+"&department_name="+HttpGetContent.encode(dep_name);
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
					thread.join();
					returnJson = new JSONObject(content);
					String return_codes = returnJson.getString("return_code");
					// Only return_code "1" means the name is free. Anything else shows the
					// already-exists toast and returns, leaving the screen open.
					if(!"1".equals(return_codes)){
						Toast.makeText(CreateDepartment.this, "该院系已存在", Toast.LENGTH_SHORT).show();
						return;
					}
					else{
				
				
				String url = "http://203.0.113.10/activitylist/action/action_add_dep.jsp?school_id="+schoolId+"&department_name="+HttpGetContent.encode(dep_name);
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
					// content is cleared before the add request, so a failed fetch cannot leave
					// the check response there to be read as the add result.
					content = null;
					threa.start();
					threa.join();
					returnJson = new JSONObject(content);
					String return_code = returnJson.getString("return_code");
					// The add response is also judged by return_code. A value other than "1" shows
					// an error toast and keeps the screen open.
					if(!"1".equals(return_code)){
						Toast.makeText(CreateDepartment.this, "创建错误", Toast.LENGTH_SHORT).show();
						return;
					}
					else{
						Intent data = new Intent();
						// The caller gets back the trimmed department name, not an id.
						data.putExtra("department_name", dep_name);
						setResult(RESULT_OK,data);
					}
				}
				catch (Exception e) {
					// Parse or thread errors in the add step show the network-error toast and
					// return without finishing.
					e.printStackTrace();
					Toast.makeText(CreateDepartment.this, "网络异常", Toast.LENGTH_SHORT).show();
					return;
				}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CreateDepartment.this, "网络异常", Toast.LENGTH_SHORT).show();
					return;
				}
					
				// Only reached after a successful add, because every other path above returns
				// first.
				CreateDepartment.this.finish();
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
			CreateDepartment.this.finish();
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
			// Copies the picked row's id and name into the fields the create handler sends. A null
			// row leaves them unchanged.
			Map<String, Object> school = schData.get(position);
			
			if(null != school)
			{
				schoolId = (String) school.get("school_id");
				schoolName = (String) school.get("school_name");
			}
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
			user_id = bundle.getString("user_id");
			// As elsewhere, the province id is read under the key province_Id, with a capital I.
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
			// Parses an array of school_id/school_name objects. A bad element ends the loop, and
			// the rows read so far are returned.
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
	
}
