/*
 * Shows the photo grid for one activity and links out to related screens. onCreate copies intent
 * extras into fields, binds the views, and then calls getGridData. getGridData blocks while a
 * worker thread fetches the image list as JSON, and turns that list into maps that back
 * MySimpleAdapter. Each listener forwards some of the stored fields to another activity through an
 * Intent, and most of them finish this screen afterwards. The photo button gets a listener only
 * when the "register_status" preference equals "4"; otherwise it is disabled.
 */
package com.demo.huodongb.selfHomePage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelin.image.AsyncImageLoader;
import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionHome;
import com.demo.huodongb.action.ActionShowImgInfo;
import com.demo.huodongb.action.PhotoSeleImg;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.huodongb.teamHomePage.Myfaqiactity;
import com.demo.huodongb.teamHomePage.TeamHomePage;
import com.demo.units.HttpGetContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailPhotoShow extends Activity{
	private ImageButton fanhui = null;
	private ImageButton photo = null;
	private TextView actiondetails = null;
	private TextView photoShow = null;
	private ImageButton show = null;
	private ImageButton action = null;
	private ImageButton my = null;
	/**
	 * Raw JSON text written by the worker thread in getGridData and read after join; it stays null
	 * if the request throws.
	 */
	private String content;
	/**
	 * Backs the adapter. It is assigned once in onCreate before setAdapter, and getGridData never
	 * returns null, so getCount can rely on it.
	 */
	private List<Map<String,Object>> listData = null;
	private GridView gridimage = null;
	MySimpleAdapter listItemAdapter = null;
	/**
	 * Not read from the first bundle block; getGridData fills it from the "activity_id" extra.
	 */
	String activity_id = null;
	String activity_image_id = null;
	String activity_name = null;
	String activity_publish = null;
	String activity_time = null;
	String activity_location =null;
	String activity_current_number = null;
	String user_image = null;
	String truename = null;
	String activity_content = null;
	String user_id = null;
	String activity_scale = null;
	/**
	 * Second set of user fields, read from the "user_id", "truename" and "user_image" extras and
	 * used by the bottom navigation listeners. user_id comes from the "userId" key instead.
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
	/**
	 * Shared Intent reused by ActiondisOnClickListener and PhotoOnClickListener, so extras put by
	 * an earlier click stay on it.
	 */
	Intent it = new Intent();
	/**
	 * Count of grid entries at creation time, passed to the image detail screen.
	 */
	int imageNum = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.actionphotoshow);


		// 读取intent携带的数据包，如果有数据则保存到字段中
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			activity_image_id = bundle.getString("activity_image_id");
			activity_name = bundle.getString("activity_name");
			activity_publish = bundle.getString("activity_publish");
			activity_time = bundle.getString("activity_time");
			activity_location = bundle.getString("activity_location");
			activity_current_number = bundle.getString("activity_current_number");
			user_image = bundle.getString("user_image");
			truename = bundle.getString("truename");
			activity_content = bundle.getString("activity_content");
			user_id = bundle.getString("userId");
			activity_scale = bundle.getString("activity_scale");
			school_id = bundle.getString("school_id");
			school_name = bundle.getString("school_name");
		}
		
		//底部导航栏
		SharedPreferences preferences = getSharedPreferences("usertype", MODE_PRIVATE);
		// Selects the target of the "my" button: "0" opens MyHomePage, "1" opens TeamHomePage.
		// With the default "" neither target is set.
		user_type = preferences.getString("user_type", "");
		// Reads the same extras again. school_name uses the same key as above, so its value does
		// not change.
		Bundle bundles = getIntent().getExtras();
		if(bundles != null)
		{
			user_ids = bundles.getString("user_id");
			truenames = bundles.getString("truename");
			newMessageNumber = bundles.getString("newMessageNumber");
			school_name = bundles.getString("school_name");
			department_name = bundles.getString("department_name");
			class_name = bundles.getString("class_name");
			user_images = bundles.getString("user_image");
		}

		//获得控件对象
		fanhui = (ImageButton)super.findViewById(R.id.fanhui);
		photo = (ImageButton)super.findViewById(R.id.photo);
		actiondetails = (TextView)super.findViewById(R.id.actiondetails);
		photoShow = (TextView)super.findViewById(R.id.photoShow);
		gridimage = (GridView)super.findViewById(R.id.gridImage);
		show = (ImageButton)super.findViewById(R.id.show);
		action = (ImageButton)super.findViewById(R.id.action);
		my = (ImageButton)super.findViewById(R.id.my);

		//绑定监听
		show.setOnClickListener(new ShowOnClickListener());
		action.setOnClickListener(new ActionOnClickListener());
		my.setOnClickListener(new MyOnClickListener());
		
		// Must run before setAdapter so that getCount sees the fetched list. It also holds the UI
		// thread until the network call ends.
		listData = getGridData(); 
		listItemAdapter = new MySimpleAdapter(this);
		gridimage.setAdapter(listItemAdapter);
		imageNum = listData.size();
		
		
		fanhui.setOnClickListener(new FanhuiOnClickListener());
		actiondetails.setOnClickListener(new ActiondisOnClickListener());
		photoShow.setOnClickListener(new PhotoShowOnClickListener());
		gridimage.setOnItemClickListener(new GridOnItemClick());
		
		SharedPreferences shares = getSharedPreferences("usertype", MODE_PRIVATE);
		String register_status = shares.getString("register_status", "");
		// The literal is compared first, so a missing value or the default "" leaves the button
		// disabled without a null check.
		if(!"4".equals(register_status))
		{
			photo.setEnabled(false);
		}
		else
		{
			photo.setOnClickListener(new PhotoOnClickListener());
		}
	}
	
	
	
	/**
	 * 图片展示
	 */
	private List<Map<String,Object>> getGridData()
	{
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			activity_id = bundle.getString("activity_id");
		}
		final String url = "http://203.0.113.1/activitylist/action/action_show_image_by_activity.jsp?" +
				"activity_id="+ activity_id;
		try
		{
			// The request runs on a separate thread but is joined right away. The caller therefore
			// waits, and join makes the content written by the thread visible here.
			Thread thread = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						content = HttpGetContent.getContent(url);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			thread.start();
			thread.join();
			// If the request failed and content is null, or the text is not a JSON array, the
			// exception is caught below and the list is returned empty.
			JSONArray array = new JSONArray(content);
			for(int i=0; i<array.length(); i++)
			{
				// An exception partway through keeps the entries already added. For example, if
				// the third object lacks "small_image_link", the first two maps are returned.
				JSONObject jsonObject = array.getJSONObject(i);
				// Overwrites the field on each pass, so after the loop it holds the last image's
				// id, or the bundle value if the array was empty.
				activity_image_id = jsonObject.getString("activity_image_id");
				String small_image_link = jsonObject.getString("small_image_link");
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("activity_image_id", activity_image_id);
				map.put("small_image_link", small_image_link);
				list.add(map);
			}
			return list;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return list;
	}
	

	
	private class FanhuiOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			SharedPreferences preferences = getSharedPreferences("usertype", MODE_PRIVATE);
			// Read fresh from preferences. If the value is neither "0" nor "1", the intent below
			// has no target class.
			String user_type = preferences.getString("user_type", "");
			Intent intent = new Intent();
			if("0".equals(user_type))
			{
				intent.setClass(DetailPhotoShow.this, Myjoinactity.class);
			}
			else if("1".equals(user_type))
			{
				intent.setClass(DetailPhotoShow.this, Myfaqiactity.class);
			}
			intent.putExtra("user_id", user_id);
			// The same id is sent under both keys the receiving screens read.
			intent.putExtra("userId", user_id);
			intent.putExtra("school_id", school_id);
			// This screen finishes right after starting the list screen.
			startActivityForResult(intent, 1);
			DetailPhotoShow.this.finish();
		}
	}
	
	/**
	 * 活动详情
	 */
	private class ActiondisOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Reuses the shared intent, adds every activity detail, and closes this screen.
			it.setClass(DetailPhotoShow.this, Detailsactity.class);
			it.putExtra("activity_id", activity_id);
			it.putExtra("activity_name", activity_name);
			it.putExtra("activity_publish", activity_publish);
			it.putExtra("activity_time", activity_time);
			it.putExtra("activity_location", activity_location);
			it.putExtra("activity_current_number", activity_current_number);
			it.putExtra("user_image", user_image);
			it.putExtra("truename", truename);
			it.putExtra("activity_content", activity_content);
			it.putExtra("user_id", user_id);
			it.putExtra("userId", user_id);
			it.putExtra("activity_scale", activity_scale);
			it.putExtra("school_id", school_id);
			it.putExtra("school_name", school_name);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			// Same key and value as the earlier user_image extra, so the extra is unchanged.
			it.putExtra("user_image", user_image);
			startActivity(it);
			DetailPhotoShow.this.finish();
		}
	}
	/**=================      点击photoShow    ==================**/
	private class PhotoShowOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
		
		}
	}
	/**
	 * Caches the cell's ImageView in the view's tag so a recycled cell skips findViewById.
	 */
	public final class ViewHolder{
		public ImageView image;
	}
	public class MySimpleAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;

		
		public MySimpleAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
            // Reads listData at call time, so the grid shows the list that was assigned before
            // setAdapter.
            return listData.size();
            
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
            
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids; no id from the JSON is used here.
			return position;   
            
		}

		// 显示的效果
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps a reference to the child view to avoid unneccessary calls
            // to findViewById() on each item.
			ViewHolder holder;
            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by GridView is null.
            if (convertView == null)
            {
            	// Inflated without a parent; the GridView attaches the returned view itself.
            	convertView = mInflater.inflate(R.layout.gridimage, null);
            	// Creates a ViewHolder and stores a reference to the image view
                // we want to bind data to.
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.img);
                
                // Bind the data efficiently with the holder.
                convertView.setTag(holder);
            }
            else
            {
            	holder = (ViewHolder) convertView.getTag();
            }  
            // Each map built in getGridData stores this link as a String, so the cast holds for
            // those entries.
            String url = (String)listData.get(position).get("small_image_link");
            // The loader fills the ImageView asynchronously, and a recycled holder gets the new
            // URL for its new position.
            AsyncImageLoader.getInstance(DetailPhotoShow.this).loadImage(holder.image, url);
			return convertView;
		}
	}
	/**==============================图片详情=================================**/
	private class GridOnItemClick implements OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			Map<String, Object> item = listData.get(position);
			if(item != null)
			{
				// getGridData always puts this key, so toString is called on a value that is
				// present for fetched items.
				String activity_image_id = item.get("activity_image_id").toString();
				//跳转到图片详情,并携带图片ID和图片数量
				Intent it = new Intent();
				it.setClass(DetailPhotoShow.this, ActionShowImgInfo.class);
				it.putExtra("activity_image_id", activity_image_id);
				// imageNum is sent as an int extra and equals the grid size at creation.
				it.putExtra("imageNum", imageNum);
				startActivity(it);
				DetailPhotoShow.this.finish();
			}
		}
	}
	private class PhotoOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Unlike the other listeners, this one does not finish, so this screen stays on the
			// back stack under the image picker.
			it.setClass(DetailPhotoShow.this, PhotoSeleImg.class);
			it.putExtra("userId", user_id);
			it.putExtra("activity_id", activity_id);
			it.putExtra("activity_name", activity_name);
			it.putExtra("activity_scale", activity_scale);
			it.putExtra("school_id", school_id);
			it.putExtra("school_name", school_name);
			startActivity(it);
		}
	}
	/**===============================底部导航栏监听===============================**/
	
	/**
	 * 现场秀
	 */
	private class ShowOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(DetailPhotoShow.this, ShowAllImage.class);
			// The navigation listeners send the second set of user fields (user_ids, truenames,
			// user_images) rather than user_id from "userId".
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
			DetailPhotoShow.this.finish();
			
		}
	}

	/**
	 * 活动
	 */
	private class ActionOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(DetailPhotoShow.this, ActionHome.class);
			it.putExtra("school_id", school_id);
			// user_ids is put under both "userId" and "user_id" for ActionHome.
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
			DetailPhotoShow.this.finish();
			
		}
	}
	
	/**
	 * 我的
	 */
	private class MyOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			Intent it = new Intent();

			// Uses the user_type read in onCreate rather than re-reading preferences as
			// FanhuiOnClickListener does.
			if("0".equals(user_type))
			{
				it.setClass(DetailPhotoShow.this, MyHomePage.class);
			}
			else if("1".equals(user_type))
			{
				it.setClass(DetailPhotoShow.this, TeamHomePage.class);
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
			DetailPhotoShow.this.finish();
			
		}
	}
}
