/*
 * Lets the user add a school to a province picked from a list loaded from the server. onCreate
 * registers the province spinner listener, then fetches the provinces and binds them, so selecting
 * a row sets provinceId and provinceName. The create handler checks that the school name is free
 * in that province, then requests that the school be added, and reports RESULT_OK with no extras.
 * Each request runs on a worker thread joined at once, and its response passes through the shared
 * content field.
 */
package com.demo.huodongb.selfRegis;

import android.app.Activity;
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

public class CreateUnity extends Activity {
	
	private ImageButton create = null;
	private ImageButton cancel = null;
	private EditText schoolname = null;
	private Spinner provincename = null;
	private SimpleAdapter proAdapter = null;
	
	List<Map<String , Object>> proData = null;

	String provinceId = null;
	String provinceName = null;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.createunity);
		
		create = (ImageButton) super.findViewById(R.id.create);
		cancel = (ImageButton) super.findViewById(R.id.cancel);
		create.setOnClickListener(new CreateOnClickListener());
		cancel.setOnClickListener(new CancelOnClickListener());

		schoolname = (EditText) super.findViewById(R.id.schoolname);
		provincename = (Spinner) super.findViewById(R.id.provincename);
		// The listener is attached before the adapter so that the spinner's initial selection also
		// reaches it. If the province list is empty, nothing is selected and provinceId stays
		// null.
		provincename.setOnItemSelectedListener(new ProceOnItemSelectedListener());
		// getProData blocks while it fetches, so the list is complete before the adapter is built
		// from it.
		proData = getProData();
		proAdapter = new SimpleAdapter(CreateUnity.this,proData,R.layout.spinner_item,new String[] {"province_name"},new int[] {R.id.cardname});
		// 绑定Adapter
		provincename.setAdapter(proAdapter);
	}
	
	/**
	 * 创建学校事件监听器
	 */
	private class CreateOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			String sch_name = schoolname.getText().toString().trim();
			if(null==sch_name || "".equals(sch_name)){
				
				Toast.makeText(CreateUnity.this, "学校名称不能为空", Toast.LENGTH_SHORT).show();
				
			}else{
				// The name check is scoped to the selected province, with the school name passed
				// through HttpGetContent.encode.
				String urlsch = "http://203.0.113.10/activitylist/action/action_check_school_name_not_exist.jsp?province_id="+provinceId+"&school_name="+HttpGetContent.encode(sch_name);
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

			    	JSONObject returnJson = new JSONObject(content);
					String return_codes = returnJson.getString("return_code");
					// return_code "1" means the name is free. Any other value shows the
					// already-exists toast and returns without finishing.
					if(!"1".equals(return_codes)){
						Toast.makeText(CreateUnity.this, "该学校已存在", Toast.LENGTH_SHORT).show();
						return;
					}
					else{
				
				
				String url = "http://203.0.113.10/activitylist/action/action_add_school.jsp?province_id="+provinceId+"&school_name="+HttpGetContent.encode(sch_name);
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
					// content is reset so that a failed add fetch cannot leave the check response
					// there to be parsed as this step's result.
					content = null;
					threa.start();
					threa.join();

			    	JSONObject returnJsons = new JSONObject(content);
					String return_code = returnJsons.getString("return_code");
					if(!"1".equals(return_code)){
						Toast.makeText(CreateUnity.this, "创建错误", Toast.LENGTH_SHORT).show();
						return;
					}
					else{
						// RESULT_OK is sent with no data, so the caller learns only that a school
						// was added.
						setResult(RESULT_OK);
					}
				}
				catch (Exception e) {
					// Errors in either step show the network-error toast and keep the screen open.
					e.printStackTrace();
					Toast.makeText(CreateUnity.this, "网络异常", Toast.LENGTH_SHORT).show();
					return;
				}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CreateUnity.this, "网络异常", Toast.LENGTH_SHORT).show();
					return;
				}
					
				// Only reached after a successful add, because every other branch returns earlier.
				CreateUnity.this.finish();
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
			CreateUnity.this.finish();
		}
	}
	
	
	
	/**
	 * 省份Spinner的事件监听器
	 */
	private class ProceOnItemSelectedListener implements OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) 
		{
			// Copies the picked province's id and name out of proData by spinner position.
			Map<String, Object> province = proData.get(position);
			
			if(null != province)
			{
				provinceId = (String) province.get("province_id");
				provinceName = (String) province.get("province_name");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) 
		{
			
		}
		
	}
	
	/**
	 * 取得省份列表
	 */
	private List<Map<String , Object>> getProData()
	{
		List<Map<String , Object>> list = new ArrayList<Map<String,Object>>();
		
		String url ="http://203.0.113.10/activitylist/action/action_register_complete_province.jsp?";
	    //接收返回的json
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
			// Parses an array of province_id/province_name objects, and the URL carries no
			// parameters. A malformed element stops the loop, and the rows read before it are
			// still returned, which may be an empty list.
			JSONArray returnJson = new JSONArray(content);
			for(int i = 0; i < returnJson.length(); i++ )
			{
				JSONObject obj = returnJson.getJSONObject(i);
				String province_id = obj.getString("province_id");
				String province_name = obj.getString("province_name");
				
				Map<String , Object> map = new HashMap<String, Object>();
				
				map.put("province_id", province_id);
				map.put("province_name", province_name);
				
				list.add(map);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
}
