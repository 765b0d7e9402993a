/*
 * Shows a grid of one activity's photos fetched from the server and sends the user on to related
 * screens. onCreate copies the launching Intent's extras into fields, binds the views, then calls
 * getGridData, which runs an HTTP request on a worker thread, waits for it with join and turns the
 * JSON array into listData. MySimpleAdapter reads that same listData field for the grid's count
 * and cells, and GridOnItemClick indexes into it by position. The bottom-bar and detail listeners
 * build Intents from the stored fields and finish this screen after starting the next one, while a
 * grid tap keeps it open beneath the single-image screen. The photo button only gets a listener
 * when a stored register status matches; otherwise it is disabled.
 */
package com.demo.huodongb.action;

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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelin.image.AsyncImageLoader;
import com.demo.huodongb.R;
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

public class ActionPhotoShow extends Activity{
	/**
	 * Response body written by the worker thread in getGridData and read on the calling thread
	 * only after join returns; it stays null if the request throws.
	 */
	private String content;
	private ImageButton fanhui = null;
	private ImageButton photo = null;
	private TextView actiondetails = null;
	private TextView photoShow = null;
	private ImageButton show = null;
	private ImageButton action = null;
	private ImageButton my = null;
	/**
	 * Grid rows, one map per photo with keys activity_image_id and small_image_link; the adapter
	 * and the item-click listener both index this list, so replacing it needs a new adapter, as
	 * refresh does.
	 */
	private List<Map<String, Object>> listData = null;
	private GridView gridimage = null;
	MySimpleAdapter listItemAdapter = null;
	
	
	String activity_id = null;
	String activity_content = null;
	String need_confirm = null;
	int isOK = 0;
	String user_id = null;
	String userId = null;
	String comment_id = null;
	String comment_content = null;
	String activity_sponsor_id = null;
	String showName = null;
	String activity_sponsor_image = null;
	String activity_sponsor_name = null;
	String activity_publish = null;
	String activity_name = null;
	String activity_time = null;
	String activity_location = null;
	String activity_current_number = null;
	String activity_image_id = null;
	String truename = null;
	String school_id = null;
	String school_name=null;
	String activity_scale = null;
	String newMessageNumber = null;
	String department_name = null;
	String class_name = null;
	
	String user_images = null;
	
	
	
	/**
	 * One Intent shared by PhotoOnClickListener and ActiondisOnClickListener, which set its target
	 * class and extras before starting it; the other listeners build their own.
	 */
	Intent it = new Intent();
	
	/**
	 * Photo count taken once after the first fetch and handed to the single-image screen.
	 */
	int imageNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// the content is set.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.actionphotoshow);
        
        // Copies every extra into fields so the listeners can forward them later; with no extras
        // they all stay null and isOK stays 0.
        Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			activity_name = bundle.getString("activity_name");
			activity_publish = bundle.getString("activity_publish");
			activity_time = bundle.getString("activity_time");
			activity_location = bundle.getString("activity_location");
			activity_current_number = bundle.getString("activity_current_number");
			activity_id = bundle.getString("activity_id");
			need_confirm = bundle.getString("need_confirm");
			isOK = bundle.getInt("isOK");
			user_id = bundle.getString("user_id");
			userId = bundle.getString("userId");
			activity_scale = bundle.getString("activity_scale");
			
			truename = bundle.getString("truename");
			school_id = bundle.getString("school_id");
			
			comment_id = bundle.getString("comment_id");
			activity_content = bundle.getString("activity_content");
			comment_content = bundle.getString("comment_content");
			activity_sponsor_id = bundle.getString("activity_sponsor_id");
			showName = bundle.getString("showName");
			activity_sponsor_image = bundle.getString("activity_sponsor_image");
			activity_sponsor_name = bundle.getString("activity_sponsor_name");
			
			newMessageNumber = bundle.getString("newMessageNumber");
			school_name = bundle.getString("school_name");
			department_name = bundle.getString("department_name");
			class_name = bundle.getString("class_name");
			
			user_images = bundle.getString("user_image");
		}
        
        
        fanhui = (ImageButton) super.findViewById(R.id.fanhui);
        photo = (ImageButton) super.findViewById(R.id.photo);
        actiondetails = (TextView) super.findViewById(R.id.actiondetails);
    	photoShow = (TextView) super.findViewById(R.id.photoShow);
    	gridimage = (GridView) super.findViewById(R.id.gridImage);
    	
    	show = (ImageButton) super.findViewById(R.id.show);
		action = (ImageButton) super.findViewById(R.id.action);
		my = (ImageButton) super.findViewById(R.id.my);
		
		
		show.setOnClickListener(new ShowOnClickListener());
		action.setOnClickListener(new ActionOnClickListener());
		my.setOnClickListener(new MyOnClickListener());
        
    	// getGridData returns only after the network request finishes, so listData is filled, or
    	// empty on failure, before the adapter reads it; imageNum comes from that same list, e.g.
    	// a response array of 5 photos gives 5.
    	listData =getGridData(); 
    	listItemAdapter = new MySimpleAdapter(this);
    	gridimage.setAdapter(listItemAdapter);
    	imageNum = listData.size();
    	
    	
        fanhui.setOnClickListener(new FanhuiOnClickListener());
        actiondetails.setOnClickListener(new ActiondisOnClickListener());
        photoShow.setOnClickListener(new PhotoShowOnClickListener());
        
        gridimage.setOnItemClickListener(new GridOnItemClick());
        
        // A missing preference yields an empty string, which leaves the photo button disabled;
        // only the exact value "4" attaches the upload listener.
        SharedPreferences prefs = getSharedPreferences("usertype", MODE_PRIVATE);
        String register_status = prefs.getString("register_status", "");
        
        if(!"4".equals(register_status)){
        	photo.setEnabled(false);
        }
        else if("4".equals(register_status)){
        	
        	photo.setOnClickListener(new PhotoOnClickListener());
        	
        	
        	
        }
	}
	
	private class FanhuiOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			ActionPhotoShow.this.finish();

		}
	}
	
	/**
	 * Opens PhotoSeleImg with the user, activity and school fields and closes this screen.
	 */
	private class PhotoOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			
			it.setClass(ActionPhotoShow.this, PhotoSeleImg.class);
			it.putExtra("userId", userId);
			it.putExtra("activity_id", activity_id);
			it.putExtra("activity_name", activity_name);
			it.putExtra("activity_scale", activity_scale);
			it.putExtra("truename", truename);
			it.putExtra("school_id", school_id);
			it.putExtra("school_name", school_name);
			startActivity(it);
			finish();

		}
	}
	
	private class ActiondisOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			
			// Opens ActionDetails, forwarding every field received at launch, then finishes this
			// screen.
			it.setClass(ActionPhotoShow.this, ActionDetails.class);
			it.putExtra("activity_id", activity_id);
			it.putExtra("activity_content", activity_content);
			it.putExtra("need_confirm", need_confirm);
			it.putExtra("isOK", isOK);
			it.putExtra("user_id", user_id);
			it.putExtra("userId", userId);
			it.putExtra("comment_id", comment_id);
			it.putExtra("comment_content", comment_content);
			it.putExtra("activity_sponsor_id", activity_sponsor_id);
			it.putExtra("showName", showName);
			
			it.putExtra("activity_name", activity_name);
			it.putExtra("activity_publish", activity_publish);
			it.putExtra("activity_time", activity_time);
			it.putExtra("activity_location", activity_location);
			it.putExtra("activity_current_number", activity_current_number);
			it.putExtra("activity_sponsor_image", activity_sponsor_image);
			it.putExtra("activity_sponsor_name", activity_sponsor_name);
			it.putExtra("activity_scale", activity_scale);
			
			it.putExtra("truename", showName);
			it.putExtra("school_id", school_id);
			it.putExtra("school_name", school_name);
			
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image",user_images);
			
			startActivity(it);

			ActionPhotoShow.this.finish();

		}
	}
	
	private class PhotoShowOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			

		}
	}
	
	private class GridOnItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position matches the adapter index because both read listData; a null row is
			// skipped.
			Map<String, Object> item = listData.get(position);
			if (item != null) {
				String imgid = item.get("activity_image_id").toString();
				
				Intent it = new Intent();
				it.setClass(ActionPhotoShow.this, ActionShowImgInfo.class);
				it.putExtra("activity_image_id", imgid);
				// Sends the photo count along with the tapped image id.
				it.putExtra("imageNum", imageNum);
				startActivity(it);
			}

		}
	}

	/**
	 * Fetches the activity's photo list and turns each JSON object into a row map. The activity id
	 * is read again from the extras to build the query. The request runs on its own thread, but
	 * join makes this method wait, so content is ready before parsing. Any exception, including a
	 * null or non-array body, is printed, and the rows added before it are returned, so callers
	 * get a possibly empty list rather than null.
	 */
	private List<Map<String, Object>> getGridData() {
		
		
	List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	
	Bundle bundle = this.getIntent().getExtras();
	if (bundle != null) {
		activity_id = bundle.getString("activity_id");
	}
	
	// activity_id is appended without encoding; a null id becomes the text "null" in the query.
	final String url = "http://203.0.113.10/activitylist/action/action_show_image_by_activity.jsp?activity_id="+activity_id;
	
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
		
		// Expects a JSON array, e.g. two objects each with activity_image_id and small_image_link,
		// which yields two rows in the same order.
		JSONArray ja = new JSONArray(content);
		
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			
			// Also overwrites the field activity_image_id, so after the loop it holds the last
			// photo's id.
			activity_image_id = jo.getString("activity_image_id");
			String  imgUrl = jo.getString("small_image_link");
			
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("activity_image_id", activity_image_id);
			map.put("small_image_link", imgUrl);
			
			list.add(map);
			
		  }
		
		return list;
	} catch (Exception e) {
		e.printStackTrace();
	}

	return list;
		 }
	
	
	
	/**
	 * Caches the cell's ImageView in the view's tag so findViewById runs once per inflated cell.
	 */
	public final class ViewHolder{
        public ImageView image;
    }
	

	/**
	 * Reads the outer listData field on every call instead of keeping its own copy, so its count
	 * and cells follow whatever list that field holds.
	 */
	public class MySimpleAdapter extends BaseAdapter{  
	         
	        private LayoutInflater mInflater;  
	          
	          
	        public MySimpleAdapter(Context context){  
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
	            // The row position doubles as its id.
	            return position;  
	        }  
	        
	        @Override  
	        public View getView(int position, View convertView, ViewGroup parent) {  
	            
	            ViewHolder holder = null;	            
	          
	            // Inflates a new cell only when the grid has none to recycle; recycled cells reuse
	            // the holder stored in their tag.
	            if (convertView == null) {  
	                  
	                holder=new ViewHolder();    
	                convertView = mInflater.inflate(R.layout.gridimage, null); 
	                holder.image = (ImageView)convertView.findViewById(R.id.img); 
	                convertView.setTag(holder);  
	                  
	            }else {  
	                  
	                holder = (ViewHolder)convertView.getTag();  
	            }  
	            
	            // Every bind, new or recycled, hands the cell's ImageView and this row's thumbnail
	            // URL to the shared loader, so a recycled cell is pointed at the current row's
	            // image.
	            String imgUrl = (String) listData.get(position).get("small_image_link");
	            
	            AsyncImageLoader loader = AsyncImageLoader.getInstance(ActionPhotoShow.this);
				loader.loadImage(holder.image, imgUrl);
				
	            
	            return convertView;  
	        }  
	          
	      
	          
	    }  
	
	private class MyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			
			// Chooses the home screen from the stored user type: "0" opens MyHomePage and "1"
			// opens TeamHomePage.
			SharedPreferences prefs = getSharedPreferences("usertype", MODE_PRIVATE);
			String user_type = prefs.getString("user_type", "");
			
			Intent it = new Intent();
			if("0".equals(user_type)){
				it.setClass(ActionPhotoShow.this, MyHomePage.class);
			}
			else if("1".equals(user_type)){
				it.setClass(ActionPhotoShow.this, TeamHomePage.class);
			}
			
			// Sends userId under the key user_id for the home screens.
			it.putExtra("user_id", userId);
			it.putExtra("truename", truename);
			it.putExtra("school_id", school_id);
			
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image",user_images);
			
			startActivityForResult(it, 0);
			finish();

		}
	}

	private class ActionOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens ActionHome with both userId and user_id plus the school and class fields, then
			// closes this screen.
			Intent it = new Intent();
			it.setClass(ActionPhotoShow.this, ActionHome.class);
			
			it.putExtra("school_id", school_id);
			it.putExtra("userId", userId);
			it.putExtra("truename", truename);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image",user_images);
			
			it.putExtra("user_id", user_id);
			
			startActivityForResult(it, 0);
			finish();
			
		}
	}
	
	/**
	 * 展示图片
	 * 
	 */
	private class ShowOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens ShowAllImage with the launch user_id and profile fields, then closes this
			// screen.
			Intent it = new Intent();
			it.setClass(ActionPhotoShow.this, ShowAllImage.class);
			it.putExtra("user_id", user_id);
			it.putExtra("truename", truename);
			it.putExtra("school_id", school_id);
			
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image",user_images);
			startActivityForResult(it, 0);
			finish();
		}
	}
	
	/**
	 * Runs the same blocking fetch as onCreate, then installs a fresh adapter over the new
	 * listData.
	 */
	public void refresh(){
		listData = getGridData();
		listItemAdapter = new MySimpleAdapter(ActionPhotoShow.this);
		gridimage.setAdapter(listItemAdapter);
	}
}
