/*
 * Shows the members of one circle in a list and lets the user remove a member by tapping its row.
 * When the screen is created, it fetches the member list as JSON on a worker thread and waits for
 * it, turns each entry into a map in listData, and binds that list to MySimpleAdapter. A row tap
 * sends a delete request for that member, and if the server accepts it the row is dropped from
 * listData and the adapter is refreshed. The user profile extras received in the intent are copied
 * into fields and forwarded by each navigation button, and all but the add-member button finish
 * this screen after launching the next one.
 */
package com.demo.huodongb.selfHomePage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionHome;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.huodongb.teamHomePage.TeamHomePage;
import com.demo.units.AsyncImageLoader;
import com.demo.units.AsyncImageLoader.ImageCallback;
import com.demo.units.HttpGetContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Circlemanage2Del extends Activity {
	private ImageButton fanhui = null;
	private ImageButton addmember = null;
	private TextView countall = null;
	private ListView cirInfolist2del = null;
	private ImageButton show = null;
	private ImageButton action = null;
	private ImageButton my = null;
	String circle_id = null;
	String circle_owner_id = null;
	String school_id = null;
	String circle_member_id = null;
	String user_id = null;
	int sumnum = 0;
	List<Map<String, Object>> listData = null;
 	MySimpleAdapter listItemAdapter = null;
 	/**
 	 * One loader is shared by every row, so avatar and delete icons for all positions go through
 	 * the same instance.
 	 */
 	AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
 	String user_ids = null;
	String truename = null;
	String newMessageNumber = null;
	String school_name = null;
	String department_name = null;
	String class_name = null;
	String activity_id = null;
	String user_image = null;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.circlemanager2del);
		show = (ImageButton)super.findViewById(R.id.show);
		action = (ImageButton)super.findViewById(R.id.action);
		my = (ImageButton)super.findViewById(R.id.my);
		show.setOnClickListener(new ShowOnClickListener());
		action.setOnClickListener(new ActionOnClickListener());
		my.setOnClickListener(new MyOnClickListener());
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			user_ids = bundle.getString("user_id");
			truename = bundle.getString("truename");
			newMessageNumber = bundle.getString("newMessageNumber");
			school_name = bundle.getString("school_name");
			department_name = bundle.getString("department_name");
			class_name = bundle.getString("class_name");
			user_image = bundle.getString("user_image");
		}
		Bundle bundles = this.getIntent().getExtras();
		if (bundles != null) {
			circle_id = bundles.getString("circle_id");
			school_id = bundles.getString("school_id");
			user_id = bundles.getString("user_id");
		}
		circle_owner_id = user_id;
		fanhui = (ImageButton)super.findViewById(R.id.fanhui);
		addmember = (ImageButton)super.findViewById(R.id.addmember);
		cirInfolist2del = (ListView) super.findViewById(R.id.cirInfolist2);
		countall = (TextView)super.findViewById(R.id.countall);
		// The list must be loaded before the adapter is attached, because the adapter reads
		// listData directly for its count and rows.
		listData = getInfo();
		listItemAdapter = new MySimpleAdapter(Circlemanage2Del.this);
		cirInfolist2del.setAdapter(listItemAdapter);
		
		// The member count label is set once from the initial list, so three fetched members give
		// a count of 3; later deletions do not update this text.
		sumnum = listData.size();
		countall.setText("现有成员" + sumnum + "人");
		fanhui.setOnClickListener(new FanhuiOnClickListener());
		cirInfolist2del.setOnItemClickListener(new DelOnItemClickListener());
		// Only users with register status "4" may add members
		SharedPreferences sharedPreferences2 = getSharedPreferences("usertype", MODE_PRIVATE);
		String register_status = sharedPreferences2.getString("register_status", "");
		if(!"4".equals(register_status)){
			addmember.setEnabled(false);
		}else{
			addmember.setOnClickListener(new AddOnClickListener());
		}
		
	}
	/**
	 * Holds the raw response of the most recent request and is shared by the load and delete
	 * paths; the worker thread writes it and the UI thread reads it after join().
	 */
	private String content;
	/**
	 * Builds one map per member with the keys circle_member_id, truename, user_image, school_name,
	 * department_name and class_name, which the adapter and the delete handler read back. If the
	 * request fails, content stays as it was, the JSON parse throws and is caught, and an empty
	 * list is returned; an error partway through the array returns only the rows parsed before it.
	 */
	private List<Map<String, Object>> getInfo(){
		String url = "http://203.0.113.10/activitylist/action/action_circle_member_list.jsp?circle_id="+circle_id ;
		List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();

		try {
			// Fetch on a worker thread and wait for the result
			Thread thread = new Thread(new Runnable(){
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
			// join() blocks the calling UI thread until the download finishes, so content is set
			// (or left unset on failure) before it is parsed.
			thread.join();
			JSONArray jsonObjs = new JSONArray(content);
			for(int i = 0 ; i < jsonObjs.length() ; i++){
				JSONObject jsonObj = (JSONObject) jsonObjs.get(i);
				// This field is overwritten on every pass, so after the loop it holds the last
				// member's id.
				circle_member_id = jsonObj.getString("circle_member_id");
				String user_image = jsonObj.getString("user_image");
				Map<String, Object> map = new HashMap<String, Object>();
				
				map.put("circle_member_id", circle_member_id);
				map.put("truename", jsonObj.getString("truename"));
				map.put("user_image", user_image);
				map.put("school_name", jsonObj.getString("school_name"));
				map.put("department_name", jsonObj.getString("department_name"));
				map.put("class_name", jsonObj.getString("class_name"));
				
				info.add(map);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	private class FanhuiOnClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(Circlemanage2Del.this, Circlemanage2.class);
			intent.putExtra("user_id", user_id);
			intent.putExtra("circle_id", circle_id);
			intent.putExtra("school_id", school_id);
			Circlemanage2Del.this.startActivityForResult(intent, 1);
			Circlemanage2Del.this.finish();
		}
	}
	
	/**
	 * Reads the activity's listData field on every call rather than keeping its own copy, which is
	 * why removing an entry and calling notifyDataSetChanged is enough to refresh the list.
	 */
	public class MySimpleAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
 
		public MySimpleAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
 
		@Override
		public int getCount() {
			return listData.size();
		}
 
		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}
 
		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so an id does not stay with a member after an earlier
			// row is removed.
			return position;
		}
 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row layout is inflated only when there is no view to recycle; recycled rows
			// get their child views back from the ViewHolder stored in the tag instead of looking
			// them up again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.circlemanager2delelist, null);
 
				holder = new ViewHolder();
				
				holder.delbut = (ImageView) convertView.findViewById(R.id.delbut);
				holder.image = (ImageView) convertView.findViewById(R.id.man);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.schoolname = (TextView) convertView.findViewById(R.id.schoolname);
				holder.departmentname = (TextView) convertView.findViewById(R.id.departmentname);
				holder.classname = (TextView) convertView.findViewById(R.id.classname);
 
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				
			}
			String img = (String) listData.get(position).get("user_image");
			// The avatar view is tagged with its image URL before the load starts, and the same
			// URL is passed to the loader.
			holder.image.setTag(img);
			asyncImageLoader.loadDrawable(img, holder.image,new ImageCallback() {
				
				@Override
				public void imageLoaded(Drawable imageDrawable, ImageView imageView,
										String imageUrl) {
					// A failed or empty load falls back to the built-in default avatar.
					if(imageDrawable != null) {
						imageView.setImageDrawable(imageDrawable);
					}else{
						imageView.setImageResource(R.drawable.man);
					}
					
				}
			});
			String del = (String) listData.get(position).get("user_image");
			holder.delbut.setTag(del);
			// The delete icon goes through the loader with the member's avatar URL, but its
			// callback ignores the result and always shows the delete drawable.
			asyncImageLoader.loadDrawable(del, holder.delbut,new ImageCallback() {
				
				@Override
				public void imageLoaded(Drawable imageDrawable, ImageView imageView,
										String imageUrl) {
					
						imageView.setImageResource(R.drawable.del);
					
					
				}
			});
			holder.name.setText((String)listData.get(position).get("truename"));
			holder.schoolname.setText((String)listData.get(position).get("school_name"));
			holder.departmentname.setText((String)listData.get(position).get("department_name"));
			holder.classname.setText((String)listData.get(position).get("class_name"));
			return convertView;
		}
	}
	
	public final class ViewHolder {
		public ImageView delbut;
		public ImageView image;
		public TextView name;
		public TextView schoolname;
		public TextView departmentname;
		public TextView classname;
	}
	/**
	 * Deletes the member at the tapped position by calling the delete endpoint with the circle id
	 * and that row's circle_member_id.
	 */
	private class DelOnItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
			String circle_member_item_id=((String) listData.get(position).get(
					"circle_member_id"));
			// circle_id is read again from the launching intent's extras before the request URL is
			// built.
			Bundle bundle = Circlemanage2Del.this.getIntent().getExtras();
			if(bundle != null){
			circle_id = bundle.getString("circle_id");
			}
			final String url = "http://203.0.113.10/activitylist/action/action_del_circle_member.jsp?circle_id="+circle_id+"&circle_member_id="+circle_member_item_id;
			try {
				Thread thread = new Thread(new Runnable(){
							@Override
							public void run() {
								try {
									content = HttpGetContent.getContent(url);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
				});
				// Clearing content before the request starts ensures that a failed download leaves
				// null rather than the member list JSON from the earlier load; parsing null then
				// throws, is caught, and no toast is shown.
				content = null;
				thread.start();
				thread.join();
				JSONObject jsonObj = new JSONObject(content);
				String return_code = jsonObj.getString("return_code");
				// Only a return_code of "1" counts as success; any other value shows the failure
				// toast and leaves the list unchanged, and a response without return_code throws
				// and is caught silently.
				if(!"1".equals(return_code)){
					Toast.makeText(Circlemanage2Del.this,"删除失败",Toast.LENGTH_SHORT).show();
				}else{
					// Removing by position matches the adapter, which uses list positions
					// directly, so the tapped row is the one dropped.
					listData.remove(position);
					listItemAdapter.notifyDataSetChanged();
					Toast.makeText(Circlemanage2Del.this,"删除成功",Toast.LENGTH_SHORT).show();
				}
		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Opens the add-member screen with the circle, owner and profile extras; unlike the other
	 * buttons it does not finish this activity.
	 */
	private class AddOnClickListener implements OnClickListener {
 
		@Override
		public void onClick(View arg0) {
			Intent it = new Intent();
			it.putExtra("circle_id", circle_id);
			it.putExtra("circle_owner_id", circle_owner_id);
			it.putExtra("school_id", school_id);
			it.putExtra("user_id", user_id);
			it.putExtra("truename",truename);
			it.putExtra("newMessageNumber",newMessageNumber);
			it.putExtra("school_name",school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_image);
			it.setClass(Circlemanage2Del.this, Addmember.class);
			startActivity(it);}
	} 
	private class ShowOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(Circlemanage2Del.this, ShowAllImage.class);
			it.putExtra("user_id",user_ids);
			it.putExtra("truename",truename);
			it.putExtra("school_id",school_id);
			it.putExtra("newMessageNumber",newMessageNumber);
			it.putExtra("school_name",school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);
			Circlemanage2Del.this.startActivityForResult(it, 0);
			Circlemanage2Del.this.finish();
		}
	}
	private class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The home screen is chosen from the saved user_type, with "0" leading to MyHomePage
			// and "1" leading to TeamHomePage.
			SharedPreferences sharedPreferences2 = getSharedPreferences("usertype", MODE_PRIVATE);
			String user_type = sharedPreferences2.getString("user_type", "");
			Intent it = new Intent();
			if ("0".equals(user_type)) {
				it.setClass(Circlemanage2Del.this, MyHomePage.class);
			} else if ("1".equals(user_type)) {
				it.setClass(Circlemanage2Del.this, TeamHomePage.class);
			}
			it.putExtra("user_id",user_ids);
			it.putExtra("truename",truename);
			it.putExtra("school_id",school_id);
			it.putExtra("newMessageNumber",newMessageNumber);
			it.putExtra("school_name",school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);
			Circlemanage2Del.this.startActivityForResult(it, 0);
			Circlemanage2Del.this.finish();
		}
	}
	private class ActionOnClickListener implements OnClickListener {
		 
		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(Circlemanage2Del.this, ActionHome.class);
			it.putExtra("school_id", school_id);
			// The user id is sent under both "userId" and "user_id", with the same value from
			// user_ids.
			it.putExtra("userId", user_ids);
			it.putExtra("truename",truename);
			it.putExtra("newMessageNumber",newMessageNumber);
			it.putExtra("school_name",school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);
			it.putExtra("user_id", user_ids);
			Circlemanage2Del.this.startActivityForResult(it, 0);
			Circlemanage2Del.this.finish();
		}
	} 
}
