/*
 * Shows one activity's details and its member list, and links to the album, the photo upload and
 * the bottom-bar pages. onCreate reads ids from shared preferences and from the launching Intent.
 * It then fetches the activity's detail JSON and its member JSON array, each on a worker thread
 * that the UI thread joins, so both replies are in before the screen appears. Both fetches write
 * their raw reply into the shared content field, the detail fetch first and the member fetch
 * second. Most click listeners pack the stored fields into an Intent, start the target and close
 * this screen; the photo button keeps it open.
 */
package com.demo.huodongb.selfHomePage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionHome;
import com.demo.huodongb.action.PhotoSeleImg;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.huodongb.teamHomePage.Myfaqiactity;
import com.demo.huodongb.teamHomePage.TeamHomePage;
import com.demo.units.HttpGetContent;
import com.demo.units.ImageGet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Detailsactity extends Activity {

	private TextView actiondetails = null;
	private TextView photoShow = null;
	private ImageView image = null;
	private TextView name = null;
	private TextView title = null;
	private TextView publishtime = null;
	private TextView contentall = null;
	private TextView currenttime = null;
	private TextView address = null;
	private TextView num = null;
	private ImageButton fanhui = null; //返回
	private ImageButton photo = null; //上传拍照
	private GridView gridnnum = null;
	
    private ImageButton show = null;//主页按钮
	private ImageButton action = null;//活动按钮
	private ImageButton my = null;//我的按钮
	
	/**
	 * Raw reply of the latest HTTP fetch; the detail request and then the member request both
	 * write here, so it holds the member JSON once onCreate ends.
	 */
	private String content;

	private SimpleAdapter gridAdapter = null;
	/**
	 * Rows for the member grid; each map has user_id, truename and isok keys, and only truename is
	 * bound to a view.
	 */
	List<Map<String, Object>> gridData = null; //参加人员网格数据

	String activity_id = null;
	String activity_name = null;
	String activity_publish = null;
	String activity_time = null;
	String activity_location = null;
	String activity_current_number = null;
	/**
	 * user_image and truename are filled from the detail reply, not from the Intent.
	 */
	String user_image = null;
	String truename = null;

	String activity_content = null; // 活动内容
	String activity_scale = null;
	String user_id = null;
	
	/**
	 * These read the same Intent keys as user_id, truename and user_image but are kept apart; the
	 * bottom-bar listeners forward these, while the album listener forwards the server-side
	 * truename and user_image.
	 */
	String user_ids = null;
	String truenames = null;
	String school_id = null;
	String newMessageNumber = null;
	String school_name = null;
	String department_name = null;
	String class_name = null;
	
	String user_images = null;
	String user_type = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.detailsactity);

		image = (ImageView) super.findViewById(R.id.image);
		name = (TextView) super.findViewById(R.id.name);
		title = (TextView) super.findViewById(R.id.title); // 活动名称
		publishtime = (TextView) super.findViewById(R.id.publishtime);
		contentall = (TextView) super.findViewById(R.id.contentall);
		currenttime = (TextView) super.findViewById(R.id.currenttime);
		address = (TextView) super.findViewById(R.id.address);
		num = (TextView) super.findViewById(R.id.num); //参加人数
		gridnnum = (GridView) super.findViewById(R.id.gridnnum);
		fanhui = (ImageButton) super.findViewById(R.id.fanhui);
		photo = (ImageButton) super.findViewById(R.id.photo);
		actiondetails = (TextView) super.findViewById(R.id.actiondetails);
		photoShow = (TextView) super.findViewById(R.id.photoShow);

		actiondetails.setOnClickListener(new SmallOnClickListener());
		photoShow.setOnClickListener(new BigOnClickListener());
		fanhui.setOnClickListener(new FanhuiOnClickListener());

		// 底部三个按钮
		show = (ImageButton) super.findViewById(R.id.show);
		action = (ImageButton) super.findViewById(R.id.action);
		my = (ImageButton) super.findViewById(R.id.my);
		show.setOnClickListener(new ShowOnClickListener());
		action.setOnClickListener(new ActionOnClickListener());
		my.setOnClickListener(new MyOnClickListener());
		
	  //判断用户认证状态,是否显示拍照按钮
		SharedPreferences shares = getSharedPreferences("usertype", Context.MODE_PRIVATE);
		String register_status = shares.getString("register_status", "");
		if("4".equals(register_status)){
			photo.setOnClickListener(new PhotoOnClickListener());
		}else{
			photo.setEnabled(false);
		}		
		
		//获学校信息
		SharedPreferences share = getSharedPreferences("schoolinfo",Context.MODE_PRIVATE);
		school_id = share.getString("school_id", "");
		school_name = share.getString("school_name", "");
		
	    //判断用户类型
		SharedPreferences shar = getSharedPreferences("usertype",Context.MODE_PRIVATE);
		user_type = shar.getString("user_type", "");
		
		//获取Intent绑定参数 
		Bundle bundles = getIntent().getExtras();
		// When extras exist, school_name from the Intent replaces the stored one, and it becomes
		// null if the Intent lacks that key.
		if (bundles != null) {
			user_ids = bundles.getString("user_id");
			truenames = bundles.getString("truename");
			newMessageNumber = bundles.getString("newMessageNumber");
            school_name = bundles.getString("school_name");
            department_name = bundles.getString("department_name");
            class_name = bundles.getString("class_name");
            
            user_images = bundles.getString("user_image");
		}

		// 获取路由传输值
		Bundle bundle = new Bundle();
		// Reads the same extras again; user_id here comes from the same key as user_ids.
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			user_id = bundle.getString("user_id");
			activity_id = bundle.getString("activity_id");
			activity_name = bundle.getString("activity_name");
			title.setText(activity_name); // 活动名称
			activity_publish = bundle.getString("activity_publish"); // 发布时间
			if (activity_publish != null && !"".equals(activity_publish)) {
				// Keeps the first 16 characters of the timestamp; a non-empty value shorter than
				// 16 characters makes substring throw.
				String activity_publish1 = activity_publish.substring(0, 16);
				publishtime.setText("发布时间： " + activity_publish1);
			}
			activity_time = bundle.getString("activity_time"); // 活动时间
			if (activity_time != null && !"".equals(activity_time)) {
				String activity_time1 = activity_time.substring(0, 16);
				currenttime.setText(activity_time1);
			}
			activity_location = bundle.getString("activity_location"); //活动地点
			address.setText(activity_location);
			
			activity_current_number = bundle.getString("activity_current_number");//参见人数
			num.setText(activity_current_number);
		}

		// Detail request for this activity; the reply is parsed as a single JSON object.
		String url = "http://203.0.113.10/activitylist/action/action_activity_Info.jsp?activity_id=" + activity_id;
		try {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						content = HttpGetContent.getContent(url);
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			});

			thread.start();
			// join blocks until the fetch ends, so content is set before it is parsed; if the
			// fetch throws, content keeps its previous value.
			thread.join();

			// If the reply cannot be parsed, the catch below skips every remaining step of this
			// block, and the name and content views stay empty.
			JSONObject object = new JSONObject(content);

			user_image = object.getString("user_image");
			truename = object.getString("truename");
			activity_content = object.getString("activity_content");
			activity_scale = object.getString("activity_scale");
			// Hands the scale to UserActionDetailActivity through its static instance field.
			UserActionDetailActivity.instance.setActivityScale(activity_scale);
			// Each getString throws when its key is absent, which also skips the image, name and
			// content steps below.
			object.getString("activity_sponsor_id");
			object.getString("need_confirm");
			object.getString("activity_status");

			// Downloads the bitmap named by user_image and sets it on the image view; join waits
			// for it before the name and text are filled.
			Thread threa = new Thread(new Runnable() {
				public void run() {
					image.setImageBitmap(ImageGet.getBitmapFromServer(user_image));
				}
			});
			threa.start();
			threa.join();

			name.setText(truename);
			contentall.setText(activity_content);

		} catch (Exception e) {

			e.printStackTrace();
		}
		// The member grid is built even when the detail steps above failed.
		gridData = getNownum();
		gridAdapter = new SimpleAdapter(Detailsactity.this, gridData,
				R.layout.grid_item, new String[] { "truename" },
				new int[] { R.id.name });
		gridnnum.setAdapter(gridAdapter);
	}

	// 获取活动参加人员
	private List<Map<String, Object>> getNownum() {

		// Fetches the member array for activity_id synchronously and turns each element into a
		// row. On any failure it returns the rows parsed so far: an empty list when the fetch
		// fails, or two rows when the third element lacks a key.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		String url = "http://203.0.113.10/activitylist/action/action_activity_member.jsp?activity_id=" + activity_id;

		try {
			Thread thread = new Thread(new Runnable() {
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

			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();

				map.put("user_id", object.getString("user_id"));
				map.put("truename", object.getString("truename"));
				// isok is read as an int, so a non-numeric value throws and ends the loop.
				map.put("isok", object.getInt("isok"));
				list.add(map);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Saves nothing and does not call the superclass, so no view state is kept if the system
	 * recreates the screen.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	private class SmallOnClickListener implements OnClickListener {

		@Override
		public void onClick(View svw) {

		}

	}

	// 相册
	private class BigOnClickListener implements OnClickListener {

		@Override
		public void onClick(View svw) {
			// Forwards user_id under both userId and user_id, and passes the server-side truename
			// and user_image rather than the Intent ones.
			Intent it = new Intent();
			it.putExtra("activity_id", activity_id);
			it.putExtra("activity_name", activity_name);
			it.putExtra("activity_publish", activity_publish);
			it.putExtra("activity_time", activity_time);
			it.putExtra("activity_location", activity_location);
			it.putExtra("activity_current_number", activity_current_number);

			it.putExtra("activity_content", activity_content);
			it.putExtra("userId", user_id);
			it.putExtra("activity_scale", activity_scale);
			it.putExtra("user_id", user_id);
			it.putExtra("school_id", school_id);
			it.putExtra("truename", truename);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);

			it.setClass(Detailsactity.this, DetailPhotoShow.class);
			startActivity(it);
			finish();
		}

	}

	// 返回
	private class FanhuiOnClickListener implements OnClickListener {

		@Override
		public void onClick(View svw) {
			
			// user_type is reread here rather than taken from the field; "0" returns to
			// Myjoinactity, "1" to Myfaqiactity, and any other value leaves the Intent without a
			// target class.
			SharedPreferences share = getSharedPreferences("usertype",Context.MODE_PRIVATE);
		    String user_type = share.getString("user_type", "");
		    
		    Intent intent = new Intent();  
		    if(("0").equals(user_type)){
		    	intent.setClass(Detailsactity.this,Myjoinactity.class);//"0"我参与
		    }else if(("1").equals(user_type)){
		    	intent.setClass(Detailsactity.this,Myfaqiactity.class);//"1"我发起
		    }
			
            intent.putExtra("user_id", user_id);
            intent.putExtra("school_id", school_id);
			startActivityForResult(intent, 1);
			finish();
		}
	}

	// 照片
	private class PhotoOnClickListener implements OnClickListener {

		@Override
		public void onClick(View svw) {
			// Opens PhotoSeleImg without closing this screen; this listener is attached only for
			// register_status "4".
			Intent it = new Intent();
			it.setClass(Detailsactity.this, PhotoSeleImg.class);
			it.putExtra("userId", user_id);
			it.putExtra("user_id", user_id);
			it.putExtra("activity_id", activity_id);
			it.putExtra("activity_name", activity_name);
			it.putExtra("activity_scale", activity_scale);
			it.putExtra("school_id", school_id);
			it.putExtra("school_name", school_name);
			startActivity(it);
		}
	}

	// 主页内容
	private class ShowOnClickListener implements OnClickListener {
		@Override
		public void onClick(View svw) {
			// The bottom-bar listeners forward the Intent-side values user_ids, truenames and
			// user_images, and close this screen after starting the target.
			Intent it = new Intent();
			it.setClass(Detailsactity.this, ShowAllImage.class);

			it.putExtra("user_id", user_ids);
			it.putExtra("truename", truenames);
			it.putExtra("school_id", school_id);
			it.putExtra("newMessageNumber", newMessageNumber);
            it.putExtra("school_name", school_name);
            it.putExtra("department_name", department_name);
            it.putExtra("class_name", class_name);
            it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_images);
			startActivityForResult(it, 0);
			finish();
		}

	}

	// 活动主页
	private class ActionOnClickListener implements OnClickListener {
		@Override
		public void onClick(View svw) {
			Intent it = new Intent();
			it.setClass(Detailsactity.this, ActionHome.class);

			it.putExtra("school_id", school_id);
			it.putExtra("userId", user_ids);
			it.putExtra("truename", truenames);
			it.putExtra("newMessageNumber", newMessageNumber);
            it.putExtra("school_name", school_name);
            it.putExtra("department_name", department_name);
            it.putExtra("class_name", class_name);

			it.putExtra("activity_id", activity_id);

			it.putExtra("user_image", user_images);
			it.putExtra("user_id", user_ids);
			startActivityForResult(it, 0);
			finish();
		}

	}

	// 我的
	private class MyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View svw) {
			Intent it = new Intent();
			// "0" opens MyHomePage and "1" opens TeamHomePage; any other value leaves no target
			// class set.
			if(("0").equals(user_type)){
				it.setClass(Detailsactity.this,MyHomePage.class);
		    }else if(("1").equals(user_type)){
				it.setClass(Detailsactity.this,TeamHomePage.class);
		    }
       
            it.putExtra("user_id", user_ids);
            it.putExtra("truename", truenames);
            it.putExtra("school_id", school_id);
            it.putExtra("newMessageNumber", newMessageNumber);
            it.putExtra("school_name", school_name);
            it.putExtra("department_name", department_name);
            it.putExtra("class_name", class_name);
            it.putExtra("activity_id", activity_id);
            it.putExtra("user_image", user_images);
			startActivityForResult(it, 0);
			finish();
		}

	}

}
