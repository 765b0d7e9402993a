/*
 * Shows the upcoming-activities list for the user's school and doubles as a tab bar to the other
 * main screens. onCreate copies user details from the launching extras and wires the tabs.
 * getFutureInfo then fetches a JSON array over HTTP on a worker thread and turns each element into
 * a map of strings held in futureData. MySimpleAdapter renders futureData, using isExistData to
 * choose between full rows and a single info layout. Tapping a row opens ActionDetailActivity with
 * that row's fields plus the user details, and each working tab starts another screen with the
 * user details and finishes this one.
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

public class ActionFuture extends Activity{
	
	private TextView nowactity = null;
	private TextView futureactity = null;
	private TextView pastactity = null;
	private ListView actityList = null;
	private ImageButton show = null;
	private ImageButton action = null;
	private ImageButton faqi = null;
	private ImageButton my = null;
	/**
	 * userId and user_id are separate extras and are forwarded under their own keys; the row click
	 * passes only userId.
	 */
	String userId = null;
	String user_id = null;
	String truename = null;
	/**
	 * Replaced by the value stored in the schoolinfo preferences when getFutureInfo runs, so
	 * intents started afterwards forward that stored value.
	 */
	String school_id = null;
	String newMessageNumber = null;
	
	String school_name = null;
	String department_name = null;
	String class_name = null;
	String user_image = null;
	MySimpleAdapter listItemAdapter = null;
	
	/**
	 * Filled once in onCreate and shared by the adapter and the row click listener, which both
	 * index it by list position.
	 */
	List<Map<String, Object>> futureData = new ArrayList<Map<String, Object>>();
	/**
	 * Written by the worker thread and read after join, so the parse sees the fetched text.
	 */
	private String content;
	int temp = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.actitylistfuture);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras, every user field stays null and is forwarded as null to the next screen.
		if (bundle!=null) {
			userId = bundle.getString("userId");
			truename = bundle.getString("truename");
			
			school_name = bundle.getString("school_name");
			department_name = bundle.getString("department_name");
			class_name = bundle.getString("class_name");
			school_id = bundle.getString("school_id");
			user_id = bundle.getString("user_id");
			newMessageNumber = bundle.getString("newMessageNumber");
			user_image = bundle.getString("user_image");
		}
		
		nowactity = (TextView)super.findViewById(R.id.nowactity);
		futureactity = (TextView)super.findViewById(R.id.futureactity);
		pastactity = (TextView)super.findViewById(R.id.pastactity);
		show = (ImageButton)super.findViewById(R.id.show);
		action = (ImageButton)super.findViewById(R.id.action);
		faqi = (ImageButton)super.findViewById(R.id.faqi);
		my = (ImageButton)super.findViewById(R.id.my);
		
		nowactity.setOnClickListener(new NowOnClickListener());
		futureactity.setOnClickListener(new FutureOnClickListener());
		pastactity.setOnClickListener(new PastOnClickListener());
		show.setOnClickListener(new ShowOnClickListener());
		action.setOnClickListener(new ActionOnClickListener());
		my.setOnClickListener(new MyOnClickListener());
		
		SharedPreferences sharedPreferences = getSharedPreferences("usertype", MODE_PRIVATE);// 私有数据
		String register_status = sharedPreferences.getString("register_status", "");
		// Only a register_status of "4" makes the faqi tab clickable; any other value, including a
		// missing one (""), disables it.
		if("4".equals(register_status)){
			faqi.setOnClickListener(new FaqiOnClickListener());
		}else {
			faqi.setEnabled(false);			
		}
		
		
		

		actityList = (ListView)super.findViewById(R.id.actityList);
		actityList.setOnItemClickListener(new ListOnItemClick());
		
		temp = R.layout.actitylistfuture;
		if(temp!=0){
			action.setBackgroundResource(R.drawable.action1);
		}else {
			action.setBackgroundResource(R.drawable.action);
		}

		// The list must be filled before the adapter is built, because getCount reads
		// futureData.size().
		futureData = getFutureInfo();
	    listItemAdapter = new MySimpleAdapter(ActionFuture.this);
		actityList.setAdapter(listItemAdapter);	
	}
	
	/**
	 * Starts true. Each parsed row overwrites it, so the flag reflects the last row in the array
	 * when getView runs.
	 */
	private boolean isExistData = true;
	private List<Map<String, Object>> getFutureInfo(){
		List<Map<String, Object>> futureInfo = new ArrayList<Map<String, Object>>();
		
		SharedPreferences sharedPreferences = getSharedPreferences("schoolinfo", MODE_PRIVATE);// 私有数据
		school_id = sharedPreferences.getString("school_id", "");		

		// school_id is appended as stored; it is empty when the preference is missing.
		final String url = "http://203.0.113.10/activitylist/action/action_activity_list_future.jsp?school_id="+school_id;
		try {
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// 网络访问放在非UI线程中
					try {
						content = HttpGetContent.getContent(url);
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
			});
			thread.start();
			// join makes onCreate wait for the fetch, so the network call leaves the UI thread but
			// the screen still blocks until it returns. If the fetch throws, content keeps its
			// previous value.
			thread.join();
			// Any parse or field exception is caught below, and the rows added before it are still
			// returned.
			JSONArray array = new JSONArray(content);
			for(int i = 0; i < array.length(); i++){
				JSONObject object = array.getJSONObject(i);
				
				String activity_publish = object.getString("activity_publish");
				String activity_time = object.getString("activity_time");
				
				String activity_current_number = object.getString("activity_current_number");
				String activity_maximum_number = object.getString("activity_maximum_number");
				// A maximum of "0" is shown as ∞; every other value is shown as sent.
				if ("0".equals(activity_maximum_number)) activity_maximum_number = "∞";
				
				
				Map<String, Object> map = new HashMap<String, Object>();
				// A row with activity_id "0" is stored with its times untrimmed and sets
				// isExistData to false, which makes getView show the textviewinfo layout instead
				// of a full row.
				if("0".equals(object.getString("activity_id"))){
					map.put("activity_id", object.getString("activity_id"));
					map.put("activity_name", object.getString("activity_name"));//动态所属活动名称
					map.put("activity_location", object.getString("activity_location"));//活动地点
					map.put("activity_status", object.getString("activity_status"));//活动状态
					map.put("activity_publish", activity_publish);//发布时间
					map.put("activity_sponsor_id", object.getString("activity_sponsor_id"));//发起者id
					map.put("activity_sponsor_name", object.getString("activity_sponsor_name"));//发起者名字
					map.put("activity_sponsor_image", object.getString("activity_sponsor_image"));//发起者头像地址
					map.put("activity_time", activity_time);
					map.put("activity_scale", object.getString("activity_scale"));   //活动范围
					map.put("activity_current_number", activity_current_number);
					map.put("activity_maximum_number", activity_maximum_number);  //最大人数
					futureInfo.add(map);
					isExistData = false;
				}else{
					// Keeps the first 16 characters of each time. A shorter string throws
					// StringIndexOutOfBoundsException, which ends the loop through the outer
					// catch.
					activity_publish = activity_publish.substring(0, 16);
					activity_time = activity_time.substring(0, 16);
					map.put("activity_id", object.getString("activity_id"));
					map.put("activity_name", object.getString("activity_name"));//动态所属活动名称
					map.put("activity_location", object.getString("activity_location"));//活动地点
					map.put("activity_status", object.getString("activity_status"));//活动状态
					map.put("activity_publish", activity_publish);//发布时间
					map.put("activity_sponsor_id", object.getString("activity_sponsor_id"));//发起者id
					map.put("activity_sponsor_name", object.getString("activity_sponsor_name"));//发起者名字
					map.put("activity_sponsor_image", object.getString("activity_sponsor_image"));//发起者头像地址
					map.put("activity_time", activity_time);
					map.put("activity_scale", object.getString("activity_scale"));   //活动范围
					map.put("activity_current_number", activity_current_number);
					map.put("activity_maximum_number", activity_maximum_number);  //最大人数
					futureInfo.add(map);
					isExistData = true;
				}
								

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return futureInfo;
	}
	
	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder{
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
	
	public class MySimpleAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		

		public MySimpleAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return futureData.size();
		}


		public Object getItem(int position) {
			return futureData.get(position);
		}


		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// For full rows, a recycled convertView carries a ViewHolder in its tag and is
			// rebound. Otherwise a fresh textviewinfo view is inflated on every call and
			// convertView is ignored.
			if(isExistData){
				ViewHolder holder = null;
				if (convertView == null) {
	
					convertView = mInflater.inflate(R.layout.actitylisthomelist, null);
					holder = new ViewHolder();
	
					holder.image = (ImageView)convertView.findViewById(R.id.man);
					holder.name = (TextView)convertView.findViewById(R.id.name);
					holder.titlename = (TextView)convertView.findViewById(R.id.title);
					holder.time = (TextView)convertView.findViewById(R.id.time);
					holder.address = (TextView)convertView.findViewById(R.id.address);
					holder.currentnum = (TextView)convertView.findViewById(R.id.currentnum);
					holder.maxnum = (TextView)convertView.findViewById(R.id.maxnum);
					holder.lessnum = (TextView)convertView.findViewById(R.id.lessnum);
					holder.info = (TextView)convertView.findViewById(R.id.info);					
					
					convertView.setTag(holder);
				}else {
					holder = (ViewHolder)convertView.getTag();
				}
				
				String img = (String) futureData.get(position).get("activity_sponsor_image");
				// The sponsor image URL from the row is loaded into the holder's ImageView by the
				// shared AsyncImageLoader.
				AsyncImageLoader.getInstance(ActionFuture.this).loadImage(holder.image, img); //加载图片
				holder.name.setText((String)futureData.get(position).get("activity_sponsor_name"));
				holder.name.setText((String)futureData.get(position).get("activity_sponsor_name"));
				holder.titlename.setText((String)futureData.get(position).get("activity_name"));
				holder.time.setText((String)futureData.get(position).get("activity_time"));
				// Two leading spaces are prepended to the location text.
				holder.address.setText("  "+(String)futureData.get(position).get("activity_location"));
				holder.currentnum.setText((String)futureData.get(position).get("activity_current_number"));
				holder.maxnum.setText((String)futureData.get(position).get("activity_maximum_number"));
				// getFutureInfo never stores less_number, so this lookup yields null.
				holder.lessnum.setText((String)futureData.get(position).get("less_number"));
				holder.info.setText("发布了一个活动");
			}else{
				convertView =  mInflater.inflate(R.layout.textviewinfo, null);
			}
			return convertView;
		}
	
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(listItemAdapter!=null){
			// futureData is not fetched again, so this only redraws the existing rows.
			listItemAdapter.notifyDataSetChanged();  
		}
	}
		
	private class ListOnItemClick implements AdapterView.OnItemClickListener{

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent it = new Intent();
			it.setClass(ActionFuture.this,ActionDetailActivity.class);
			
			// position indexes futureData directly, matching getItemId, which returns the position
			// itself.
			Map<String, Object> map = futureData.get(position);
			
			
			if(map!=null){
				String activity_id = (String)map.get("activity_id");
				String activity_name = (String)map.get("activity_name");//动态所属活动名称
				String activity_location = (String)map.get("activity_location");//活动地点
				String activity_status = (String)map.get("activity_status");//活动状态
				String activity_publish = (String)map.get("activity_publish");//发布时间
				String activity_sponsor_id = (String)map.get("activity_sponsor_id");//发起者id
				String activity_sponsor_name = (String)map.get("activity_sponsor_name");//发起者名字
				String activity_sponsor_image = (String)map.get("activity_sponsor_image");//发起者头像地址
				String activity_time = (String)map.get("activity_time");
				String activity_scale = (String)map.get("activity_scale");
				String activity_current_number = (String)map.get("activity_current_number");
				String activity_maximum_number = (String)map.get("activity_maximum_number");
				
				// These extras become ActionDetailActivity's intentBundle, which that screen
				// forwards to its child pages and its photo picker.
				it.putExtra("activity_id", activity_id);
				it.putExtra("activity_name", activity_name);//动态所属活动名称
				it.putExtra("activity_location", activity_location);//活动地点
				it.putExtra("activity_status", activity_status);//活动状态
				it.putExtra("activity_publish", activity_publish);//发布时间
				it.putExtra("activity_sponsor_id", activity_sponsor_id);//发起者id
				it.putExtra("activity_sponsor_name", activity_sponsor_name);//发起者名字
				it.putExtra("activity_sponsor_image", activity_sponsor_image);//发起者头像地址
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
	private class NowOnClickListener implements View.OnClickListener{

		public void onClick(View v) {
			Intent it = new Intent();
			// Switches to the current-activities screen and finishes this one, so the tabs replace
			// each other rather than stacking.
			it.setClass(ActionFuture.this,ActionHome.class);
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
	private class FutureOnClickListener implements View.OnClickListener{

		/**
		 * Clicking this tab does nothing.
		 */
		public void onClick(View v) {

		}
		
	}
	private class PastOnClickListener implements View.OnClickListener{

		public void onClick(View v) {
			Intent it = new Intent();
			// Same pattern as the current-activities tab, but opens ActionBefore.
			it.setClass(ActionFuture.this,ActionBefore.class);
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
	private class ShowOnClickListener implements View.OnClickListener{

		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(ActionFuture.this,ShowAllImage.class);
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
	private class ActionOnClickListener implements View.OnClickListener{

		/**
		 * Clicking this tab does nothing.
		 */
		public void onClick(View v) {
			
		}
		
	}
	private class FaqiOnClickListener implements View.OnClickListener{

		public void onClick(View v) {
			Intent it = new Intent();
			// Reached only when register_status was "4" in onCreate; otherwise the button is
			// disabled.
			it.setClass(ActionFuture.this,FaqiHome.class);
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
	
	private class MyOnClickListener implements View.OnClickListener{

		public void onClick(View v) {			
			SharedPreferences sharedPreferences = getSharedPreferences("usertype", MODE_PRIVATE);// 私有数据
			// user_type "0" opens MyHomePage and "1" opens TeamHomePage; the preference is read on
			// each click, so a later change takes effect without restarting this screen.
			String user_type = sharedPreferences.getString("user_type", "");
			
			Intent it = new Intent();
			if("0".equals(user_type)){
				it.setClass(ActionFuture.this,MyHomePage.class);
			}else if("1".equals(user_type)) {
				it.setClass(ActionFuture.this,TeamHomePage.class);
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
}
