/*
 * Shows the activities the current user has joined. onCreate fetches a JSON list through getInfo
 * and turns each entry into a row. It then binds either those rows or a single placeholder row to
 * the ListView. getInfo also sets isExistData, which onCreate reads afterwards to choose the row
 * layout and whether to show the count, so it must run before those checks. Tapping a row opens
 * the detail page with that row's fields, while the three bottom buttons open other pages with the
 * user details from the launching intent and then close this one.
 */
package com.demo.huodongb.selfHomePage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionHome;
import com.demo.huodongb.service.UserService;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.huodongb.teamHomePage.TeamHomePage;
import com.demo.units.HttpGetContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 功         能：显示用户加入的活动
 *
 */
public class Myjoinactity extends Activity{
	
	private ImageButton fanhui=null;
	
	private TextView countall=null;
	private ListView contentlist=null;
	private SimpleAdapter simpleAdapter=null;

	/**
	 * Response body written by the fetch thread in getInfo and read only after that thread has
	 * been joined.
	 */
	private String content;
	
	private ImageButton show=null;
	private ImageButton action=null;
	private ImageButton my=null;
	/**
	 * Set from UserService in onCreate, then replaced in getInfo by the intent's user_id whenever
	 * the intent has extras; of the handlers, only the row click passes it on.
	 */
	String user_id=null;
	String school_id=null;
	
	//list里有多少条活动
	int countnum=0;

	//是否存在活动内容
	private boolean isExistData=true;
	
	//如果不存在活动，就将此内容显示在ListView中
	String info[]={"目前没有活动"};
	/**
	 * Placeholder rows built from info in onCreate, shown in place of fetched data when
	 * isExistData ends up false.
	 */
	List<Map<String,Object>> list=new ArrayList<Map<String, Object>>();
	
	/**
	 * user_ids and the fields below are copied from the launching intent and forwarded unchanged
	 * by the navigation buttons; all stay null when the intent has no extras.
	 */
	String user_ids=null;
	String truename=null;
	String newMessageNumber=null;
	String school_name=null;
	String department_name=null;
	String class_name=null;
	String user_image=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.ijoinactity);
		Bundle bundle = getIntent().getExtras();  
		if(bundle!=null){
			user_ids=bundle.getString("user_id");
			truename=bundle.getString("truename");
			newMessageNumber=bundle.getString("newMessageNumber");
			school_name=bundle.getString("school_name");
			department_name=bundle.getString("department_name");
			class_name=bundle.getString("class_name");
			user_image=bundle.getString("user_image");
		}
		
		user_id=UserService.getInstance(this).getUserId();
		show=(ImageButton)super.findViewById(R.id.show);
		action=(ImageButton)super.findViewById(R.id.action);
		my=(ImageButton)super.findViewById(R.id.my);
		
		fanhui=(ImageButton)super.findViewById(R.id.fanhui);
		contentlist=(ListView)super.findViewById(R.id.contentlist);
		
		for(int x=0;x<info.length;x++){
			Map<String,Object> map =new HashMap<String, Object>();
			map.put("cardname", info[x]);
			list.add(map);
		}
		
		// getInfo blocks until the fetch finishes and sets isExistData, so the two isExistData
		// checks below depend on this call coming first.
		List<HashMap<String,Object>> listData=getInfo();   
		if(isExistData){
			simpleAdapter = new SimpleAdapter(
				    this,  
				    listData,//数据来源     
				    R.layout.ijoinactitylist,
				    new String[]{"activity_name","activity_publish","activity_time","activity_location","activity_current_number"},   
				    new int[]{R.id.titlename,R.id.publishtime,R.id.time,R.id.location,R.id.currentnum}  
				); 
		}
		else{
			// Placeholder layout binds only the cardname key, so the single row shows the text in
			// info.
			simpleAdapter = new SimpleAdapter(
				    this,  
				    list,//数据来源     
				    R.layout.textviewinfo,
				    new String[]{"cardname"},   
				    new int[]{R.id.cardname}  
				); 
		}
		
		contentlist.setAdapter(simpleAdapter);
		 
		contentlist.setOnItemClickListener(new OnItemClickListenerImpl());
		
		countall=(TextView)super.findViewById(R.id.countall);
		// Counts fetched entries, not placeholder rows: three parsed entries give 3. If the fetch
		// fails or returns an empty array, listData is empty, isExistData keeps its initial true,
		// and the text shows 0.
		countnum=listData.size();
		if(isExistData){
			countall.setText("现有活动共"+countnum+"场");
		}
		else{
			countall.setVisibility(View.GONE);
		}
		
		fanhui.setOnClickListener(new FanhuiOnClickListener());
		show.setOnClickListener(new ShowOnClickListener());
		action.setOnClickListener(new ActionOnClickListener());
		my.setOnClickListener(new MyOnClickListener());
		
	}
	
	//获取用户参加的活动列表
	public List<HashMap<String,Object>> getInfo() {
		List<HashMap<String,Object>>  info=new ArrayList<HashMap<String,Object>>();
		
		// school_id is only assigned here, so every later intent sends what the launching intent
		// carried, or null.
		Bundle bundle=new Bundle();
		bundle=getIntent().getExtras();
		if(bundle!=null){
			user_id=bundle.getString("user_id");
			school_id=bundle.getString("school_id");
		}
		
		try {
			final String url="http://203.0.113.10/activitylist/action/action_my_participate_list.jsp?user_id="+user_id;
			Thread thread=new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						content=HttpGetContent.getContent(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
			// join makes the caller wait for the network call, so content is set, or left unset on
			// failure, before parsing starts.
			thread.join();
			
			// A null or malformed body throws here; the catch below logs it and the empty list is
			// returned.
			JSONArray array=new JSONArray(content);
			for(int i=0;i<array.length() ;i++){
				JSONObject obj=array.getJSONObject(i);
				String activity_id=obj.getString("activity_id");
				String activity_publish=obj.getString("activity_publish");
				String activity_time=obj.getString("activity_time");
				HashMap<String,Object> map=new HashMap<String,Object>();
				
				
				// An entry whose name is "0" keeps its timestamps untouched and clears
				// isExistData, while every other entry sets it, so the flag follows the last entry
				// in the array.
				if("0".equals(obj.getString("activity_name"))){
					map.put("activity_id", activity_id);
					map.put("activity_name", obj.getString("activity_name"));
					map.put("activity_publish", activity_publish);
					map.put("activity_time", activity_time);
					map.put("activity_location", obj.getString("activity_location"));
					map.put("activity_current_number",obj.getString("activity_current_number"));
					info.add(map);
					isExistData=false;
				}
				else{
					// Keeps the first 16 characters, so a 21-character value is cut to 16. A value
					// shorter than 16 throws, which ends parsing but keeps the rows already added.
					activity_publish = activity_publish.substring(0,16); 
					activity_time=activity_time.substring(0,16);
					map.put("activity_id", activity_id);
					map.put("activity_name", obj.getString("activity_name"));
					map.put("activity_publish", activity_publish);
					map.put("activity_time", activity_time);
					map.put("activity_location", obj.getString("activity_location"));
					map.put("activity_current_number",obj.getString("activity_current_number"));
					info.add(map);
					isExistData=true;
				}
				
			}
			
		}catch (Exception e){
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Opens UserActionDetailActivity for the tapped row, passing the user fields and that row's
	 * activity fields.
	 */
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent it=new Intent();
			it.putExtra("user_id", user_id);
			it.putExtra("school_id", school_id);
			it.putExtra("truename", truename);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);
			it.setClass(Myjoinactity.this, UserActionDetailActivity.class);
			
			// getItem returns the map behind the tapped row. For the placeholder row the activity
			// keys are absent, so every activity extra below is null.
			HashMap<String,Object> map=(HashMap<String,Object>)simpleAdapter.getItem(position);
			
			String activity_id=(String)map.get("activity_id");
			String activity_name=(String)map.get("activity_name");
			String activity_publish=(String)map.get("activity_publish");
			String activity_time=(String)map.get("activity_time");
			String activity_location=(String)map.get("activity_location");
			String activity_current_number=(String)map.get("activity_current_number");
			it.putExtra("activity_id", activity_id);
			it.putExtra("activity_name", activity_name);
			it.putExtra("activity_publish", activity_publish);
			it.putExtra("activity_time", activity_time);
			it.putExtra("activity_location", activity_location);
			it.putExtra("activity_current_number", activity_current_number);
			startActivityForResult(it, 0);  
			
		}
		
		
	}
	
	//返回按钮
	private class FanhuiOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			finish();
		}
		
	}
	
	//跳转到图片展示页面
	private class ShowOnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent it=new Intent();
			it.setClass(Myjoinactity.this, ShowAllImage.class);
			it.putExtra("user_id", user_ids);
			it.putExtra("truename", truename);
			it.putExtra("school_id", school_id);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);
			startActivityForResult(it, 0);  
			// finish closes this page once the next one is launched, so back does not return here.
			finish();
		}
		
	}
	
	//跳转到活动首页
	private class ActionOnClickListener implements android.view.View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			Intent it=new Intent();
			it.setClass(Myjoinactity.this, ActionHome.class);
			
			it.putExtra("school_id",school_id);
			// The same value goes out under both userId and user_id.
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
		
	

	//按用户类型跳转到个人主页或团队主页
	private class MyOnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {

			// user_type comes from the usertype preferences, defaulting to an empty string: "0"
			// opens MyHomePage and "1" opens TeamHomePage.
			SharedPreferences sp_file=getSharedPreferences("usertype", MODE_PRIVATE);
			String user_type=sp_file.getString("user_type", "");
			
			Intent it=new Intent();
			if("0".equals(user_type)){
				it.setClass(Myjoinactity.this, MyHomePage.class);
			}
			else if("1".equals(user_type)){
				it.setClass(Myjoinactity.this, TeamHomePage.class);
			}
			// Forwards user_ids from the intent, not the user_id used for the fetch.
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
