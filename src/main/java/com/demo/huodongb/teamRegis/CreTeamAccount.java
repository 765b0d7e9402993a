/*
 * Lets a student pick a region and then a university before creating a team account, and passes
 * both choices to CreTeamFirst. onCreate loads the region list through getArea and binds it to the
 * choicesocity spinner. Picking a region calls getSchool with that region's id and rebinds the
 * choiceunity spinner, and picking a school records schoolId and schoolName. Both loaders fetch
 * JSON on a worker thread, wait for it with join and read the reply through the shared content
 * field. NextOnClickListener checks that both spinners have a selection and then starts the next
 * screen with the three ids.
 */
package com.demo.huodongb.teamRegis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

/**
 *  学生创建团体账号
 * */

public class CreTeamAccount extends Activity{
	private ImageButton fanhui = null;//返回按钮
	private ImageButton nextto = null;//进入下一步
	private  Spinner choicesocity = null;//地区选择
	private  Spinner choiceunity = null;//大学选择
	
	private SimpleAdapter areaAdapter = null;	
	private SimpleAdapter schoolAdapter = null;
	
	/**
	 * Each entry holds the string keys province_id and province_name, as built in getArea; the
	 * area listener reads province_id back from the selected entry.
	 */
	List<Map<String, Object>> areaData = null;//城市数组
	List<Map<String, Object>> achoolData = null;//所有大学数组
	
	/**
	 * Set by SchooItemSelectedListener and forwarded unchanged, together with schoolName and
	 * provinceId, by NextOnClickListener.
	 */
	String schoolId = null;//大学id,用来查询，创建团体的大学
	String schoolName = null;//大学名称
	
	String provinceId = null;//地区id，用来查询改地区下的所有大学
	
	
	/**
	 * Written by the worker thread in getArea and getSchool and read on the calling thread after
	 * join, which makes the written value visible there.
	 */
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.choiceinfo);
		
		fanhui = (ImageButton) super.findViewById(R.id.fanhui);
		nextto = (ImageButton) super.findViewById(R.id.nextto);
		
		fanhui.setOnClickListener(new FanhuiOnClickListener());//返回按钮点击事件
		nextto.setOnClickListener(new NextOnClickListener());//下一步按钮点击事件
		
		choicesocity = (Spinner) super.findViewById(R.id.choicesocity);//地区选择框
		choiceunity = (Spinner) super.findViewById(R.id.choiceunity);//大学选择框
		
		choicesocity.setOnItemSelectedListener(new AreaItemSelectedListener());
		choiceunity.setOnItemSelectedListener(new SchooItemSelectedListener());
		
		
		// getArea returns only after its request finishes, so the adapter is built from the full
		// list, or from an empty one if the fetch or the parsing failed.
		areaData =  getArea();//查询所有地区
		areaAdapter= new SimpleAdapter(this, areaData, R.layout.spinner_item, 
	  			 new String[]{"province_name"}, new int[]{R.id.cardname});
		
		choicesocity.setAdapter(areaAdapter);
		
		
	}
	private List<Map<String, Object>> getArea() {
			List<Map<String, Object>> listData= new ArrayList<Map<String, Object>>();
			try {
				
				Thread tid = new Thread(new Runnable() {
					public void run() {
						try {
							content = HttpGetContent.getContent("http://203.0.113.10/activitylist/action/action_register_complete_province.jsp?");
						} catch (Exception e) {
							e.printStackTrace();
						}	 
					}		  
				});
				tid.start();
				// join keeps the caller waiting until run has stored the reply in content; parsing
				// before that would read an old or null value.
				tid.join();
				 
				JSONArray CollectOfArea = new JSONArray(content);
	             
				for(int i = 0; i < CollectOfArea.length(); i++) {
					JSONObject areas = CollectOfArea.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
		
					String province_id = areas.getString("province_id"); //地区id
					String province_name = areas.getString("province_name");//地区名称
					map.put("province_id", province_id);
					map.put("province_name", province_name);
					listData.add(map);
				}
				 
				// If an exception stops parsing partway, the catch below returns the entries added
				// so far, for example two of five regions.
				return listData;
			} catch(Exception e) {
				e.printStackTrace();
			}
			return listData;
	}
	
		private List<Map<String, Object>> getSchool(String province_id) {
			List<Map<String, Object>> listData= new ArrayList<Map<String, Object>>();
			// province_id is appended as received, so a null id becomes the text null in the
			// query.
			final String addr_school = "http://203.0.113.10/activitylist/action/action_register_complete_college.jsp?province_id=" + province_id;
			try {
				
				Thread tid = new Thread(new Runnable() {
					public void run() {
						try {
							content = HttpGetContent.getContent(addr_school);
						} catch (Exception e) {
							e.printStackTrace();
						}	 
					}		  
				});
				tid.start();
				tid.join();
				  
				 
				JSONArray CollectOfschool = new JSONArray(content);
	             
				for(int i = 0; i < CollectOfschool.length(); i++) {
					JSONObject schools = CollectOfschool.getJSONObject(i);
					String school_id = schools.getString("school_id"); //大学id
					String school_name = schools.getString("school_name");//大学名称
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("school_id", school_id);
					map.put("school_name", school_name);
					listData.add(map);
				}
				 
				return listData;
			} catch(Exception e) {
				e.printStackTrace();
			}
			return listData;
 	}

	private class FanhuiOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	private class NextOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// A spinner with an empty list has no selected item, so the null check is what stops
			// the user when no region or school was loaded.
			if(choicesocity.getSelectedItem() == null || choicesocity.getSelectedItem().toString().matches("")) {
				Toast.makeText(CreTeamAccount.this, "地区不能为空",
				Toast.LENGTH_SHORT).show();
			} else if(choiceunity.getSelectedItem() == null || choiceunity.getSelectedItem().toString().matches("")) {
				Toast.makeText(CreTeamAccount.this, "大学不能为空",
				Toast.LENGTH_SHORT).show();
			}else{	
				Intent it = new Intent();
				it.setClass(CreTeamAccount.this, CreTeamFirst.class);//跳转页面（该大学已有的团体列表）
				it.putExtra("school_id", schoolId);
				it.putExtra("school_name", schoolName);
				it.putExtra("province_id", provinceId);//传递大学id，传递省份id，传递大学名称
				startActivity(it);
		 }
	  }
	}
	
	//地区下拉框选择事件
   private class AreaItemSelectedListener implements  OnItemSelectedListener {	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		Map<String, Object> map = (Map<String, Object>)choicesocity.getSelectedItem();		
		if(map != null) {
			provinceId = (String)map.get("province_id");	
			// Each region selection fetches that region's schools again and installs a new
			// adapter, replacing the previous region's list.
			achoolData = getSchool(provinceId);//根据地区获得它下面所有的大学
			schoolAdapter = new SimpleAdapter(CreTeamAccount.this, achoolData, R.layout.spinner_item, 
					  new String[]{"school_name"}, new int[]{R.id.cardname});//大学选择框
			choiceunity.setAdapter(schoolAdapter);
		 }
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	}

	//大学下拉框选择事件
	 private class SchooItemSelectedListener implements  OnItemSelectedListener {	
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>)parent.getItemAtPosition(position);		
			if(map != null) {
				// Both keys are present because getSchool puts school_id and school_name into
				// every entry it builds.
				schoolId = map.get("school_id").toString();
				schoolName = map.get("school_name").toString();
				}
		  }
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
				
		}
	 }
}
