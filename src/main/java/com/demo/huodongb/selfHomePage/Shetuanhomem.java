/*
 * Shows one society's member page: a header with an image and a name, a member list fetched from
 * the server, a join or exit button, and tabs and a bottom bar that open other screens. onCreate
 * reads the launch extras into fields. It then loads the header image and the member list on
 * worker threads that it joins at once. Last, it picks the button state from the saved
 * register_status and the isok extra. The member, join and exit requests all write their response
 * into the shared content field before it is parsed, and each navigation listener starts its
 * target and then finishes this activity.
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
import com.demo.units.ImageGet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Shetuanhomem extends Activity {

	private ImageButton fanhui=null;
	private ImageButton joinorexit=null;
	private ImageView image=null;
	private TextView name=null;
	private TextView address=null;
	private TextView showinfo=null;
	private ImageButton huodongbut=null;
	private ImageButton chengyuanbut=null;
	private ImageButton gonggaobut=null;
	private ImageButton jianjiebut=null;
	private TextView count=null;
	private ListView shthomeList=null;
	private ImageButton show=null;
	private ImageButton action=null;
	private ImageButton my=null;
	
	/**
	 * Society whose members are listed. It is read from the launch extras in onCreate and again in
	 * getInfo, and it is sent with the join, exit and tab requests.
	 */
	String societies_id=null; 
	/**
	 * Member rows, one map per JSON element, keyed by the server field names. The adapter reads
	 * this list directly, so it must be filled before the adapter is attached.
	 */
	List<Map<String, Object>> listData=null;
	MySimpleAdapter listItemAdapter=null;
	AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	int countnum=0;
	String truename=null;
	String username=null;
	String user_image=null;
	String user_id=null;
	/**
	 * Shared intent that getData fills and the tab listeners reuse. Each use finishes this
	 * activity, so it never carries extras over to a second screen.
	 */
	Intent it = new Intent();
	/**
	 * Response body written by whichever worker thread ran last. Each caller parses it only after
	 * joining that thread.
	 */
	private String content;
	String isok="";
	private boolean isIconChange=true;
	/**
	 * Set by getInfo from the last element's societies_member_id: "0" makes it false and any other
	 * id makes it true, while an empty array leaves it true. It decides whether the count is shown
	 * and which row layout the adapter uses.
	 */
	private boolean isExistData=true;
	int temp=0;
	/**
	 * Copies of the user fields, taken from the same extras as user_id, truename and user_image.
	 * The bottom bar and the tab listeners forward these copies.
	 */
	String user_ids=null;
	String truenames=null;
	String school_id=null;
	String newMessageNumber=null;
	String school_name=null;
	String department_name=null;
	String class_name=null;
	String activity_id=null;
	String user_images=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.shetuanhomem);
		
		show = (ImageButton)super.findViewById(R.id.show);		
		action = (ImageButton)super.findViewById(R.id.action);		
		my = (ImageButton)super.findViewById(R.id.my);	
		
		show.setOnClickListener(new ShowOnClickListener());
		action.setOnClickListener(new ActionOnClickListener()); 
		my.setOnClickListener(new MyOnClickListener()); 
		count=(TextView)super.findViewById(R.id.count);	
		fanhui=(ImageButton)super.findViewById(R.id.fanhui);	
		joinorexit=(ImageButton)super.findViewById(R.id.join);	
		image=(ImageView)super.findViewById(R.id.image);	
		name=(TextView)super.findViewById(R.id.name);	
		address=(TextView)super.findViewById(R.id.address);
		
		// Both bundles come from getExtras on the same launch intent, so user_ids equals user_id,
		// truenames equals truename and user_images equals user_image.
		Bundle bundl=this.getIntent().getExtras();
		if(bundl!=null){
	    	user_ids=bundl.getString("user_id");
	    	truenames=bundl.getString("truename");
	    	newMessageNumber=bundl.getString("newMessageNumber");
	    	department_name=bundl.getString("department_name");
	    	class_name=bundl.getString("class_name");
	    	user_images=bundl.getString("user_image");
		}
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			user_id = bundle.getString("user_id");	
			school_id=bundle.getString("school_id");
			school_name=bundle.getString("school_name");
			truename = bundle.getString("truename");
			username=bundle.getString("username");
			user_image=bundle.getString("user_image");	
			societies_id=bundle.getString("societies_id");
			isok=bundle.getString("isok");
			
		}
		
		   // The image is fetched on a worker thread, and join blocks onCreate until that thread
		   // ends, so the header image is set before the rest of the screen is built.
		   try {
			   Thread threa=new Thread(new Runnable(){

				 @Override
				public void run() {
					 image.setImageBitmap(ImageGet.getBitmapFromServer(user_image));
					
				}}); 
			
			   threa.start();
			   threa.join();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		if(truename!=null){
			name.setText(truename);
		}
		else{
			name.setText(""); 
		}
		// The address line joins the school name and the display name with no separator: school
		// "A" and name "B" give "AB". If either is null, the line is left empty.
		if(school_name!=null&&truename!= null){ 
			address.setText(school_name+truename);
		}
		else{
			address.setText(""); 
		}
		huodongbut=(ImageButton)super.findViewById(R.id.huodongbut);	 
		chengyuanbut=(ImageButton)super.findViewById(R.id.chengyuanbut);	 
		gonggaobut=(ImageButton)super.findViewById(R.id.gonggaobut);		
		jianjiebut=(ImageButton)super.findViewById(R.id.jianjiebut);	
		fanhui.setOnClickListener(new FanhuiOnClickListener());
	    showinfo=(TextView)super.findViewById(R.id.showinfo);	 
	    huodongbut.setOnClickListener(new HuodongOnClickListener());
	    chengyuanbut.setOnClickListener(new ChengyuanOnClickListener());
	    gonggaobut.setOnClickListener(new GonggaoOnClickListener());
	    jianjiebut.setOnClickListener(new JianjieOnClickListener());
	    // A generated layout id is non-zero, so this test selects chengyuanbut1 for the member
	    // tab.
	    temp=R.layout.shetuanhomem;
	    if(temp!=0){
	    	chengyuanbut.setBackgroundResource(R.drawable.chengyuanbut1);
	    }
	    else{
	    	chengyuanbut.setBackgroundResource(R.drawable.chengyuanbut);
	    }
	    shthomeList = (ListView)super.findViewById(R.id.shthomeList);
		// getInfo blocks until the member request returns. When the request fails it yields an
		// empty list, which gives a count of 0.
		listData = getInfo();		
		listItemAdapter = new MySimpleAdapter(this);
		shthomeList.setAdapter(listItemAdapter);
		countnum=listData.size();
		// When the last returned element had member id "0", the count line is hidden instead of
		// showing the list size, which would include that element.
		if(isExistData){
			count.setText("现有成员共"+countnum+"人");	
		}
		else{
			count.setVisibility(View.GONE);
		}
		
		// The join or exit button is configured only when the stored register_status is "4". For
		// any other value it keeps its layout state and gets no listener.
		SharedPreferences preferences = this.getSharedPreferences("usertype",MODE_PRIVATE);
		String register_status=preferences.getString("register_status", "");
		if("4".equals(register_status)){
			// isok picks the button state: an empty value gives the join action, "已加入" gives the
			// exit action, and "已申请" hides the button and shows that text. A null or any other
			// value leaves the button untouched.
			if("".equals(isok)){
				if(isIconChange){
					joinorexit.setBackgroundResource(R.drawable.jiaru);
					isIconChange=true;
					joinorexit.setOnClickListener(new JoinOnClickListener());
				}
			}else if("已加入".equals(isok)){
				if(isIconChange){
					joinorexit.setBackgroundResource(R.drawable.exit);
					joinorexit.setContentDescription("退出");
					isIconChange=true;
					joinorexit.setOnClickListener(new ExitOnClickListener());
				}	
			}
			else if("已申请".equals(isok)){
				joinorexit.setVisibility(View.GONE);
				showinfo.setText("已申请");
			}
		}
		    

		    
	  }
	
	/**
	 * Fetches the member list for societies_id and turns each JSON element into a map with the
	 * same seven keys. The two branches store identical fields and differ only in the isExistData
	 * value they leave behind. Any failure, such as a null response or a missing key, is caught,
	 * and the rows parsed so far are returned.
	 */
	private List<Map<String, Object>> getInfo() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();		
        Bundle bundle = this.getIntent().getExtras();
      	if(bundle!=null){
      		societies_id=bundle.getString("societies_id");	
      	}
   	    // If the activity was started without extras, societies_id stays null and the query
   	    // carries the text "null".
   	    String url="http://203.0.113.10/activitylist/action/action_my_societies_member.jsp?societies_id="+societies_id;	
      try {
		Thread thread=new Thread(new Runnable(){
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
	   // Joining makes the request synchronous, so content holds the response before it is parsed.
	   thread.join();
		// When the request failed, content is null and this constructor throws; the catch below
		// handles it and the list is returned as built so far.
		JSONArray ja=new JSONArray(content);
        for(int j=0;j<ja.length();j++){
        	JSONObject jo=ja.getJSONObject(j);
        	Map<String,Object> map=new HashMap<String,Object>();
        	// Example: for elements with ids "7" then "0", both are listed and isExistData ends
        	// false. In the reverse order it ends true.
        	if("0".equals(jo.getString("societies_member_id"))){
        		map.put("societies_member_id", jo.getString("societies_member_id"));
            	map.put("user_id", jo.getString("user_id"));
            	map.put("truename", jo.getString("truename"));  
            	map.put("user_image", jo.getString("user_image"));	
            	map.put("school_name", jo.getString("school_name")); 
            	map.put("department_name", jo.getString("department_name"));			
            	map.put("class_name", jo.getString("class_name")); 	
        		list.add(map);
        		isExistData=false;
        	}

        	else{
        		map.put("societies_member_id", jo.getString("societies_member_id"));
            	map.put("user_id", jo.getString("user_id"));
            	map.put("truename", jo.getString("truename"));
             	map.put("user_image", jo.getString("user_image"));
            	map.put("school_name", jo.getString("school_name")); 
            	map.put("department_name", jo.getString("department_name"));			
            	map.put("class_name", jo.getString("class_name")); 	
        		list.add(map);
        		isExistData=true;
        	}
        }
	   } catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
    /**
     * Bottom-bar button: user_type "0" opens MyHomePage and "1" opens TeamHomePage. The user
     * extras are forwarded, and this activity finishes, so pressing back from the target does not
     * return here.
     */
    private class MyOnClickListener implements OnClickListener {
    	public void onClick(View v)
        {
    		String user_type = getSharedPreferences("usertype",MODE_PRIVATE).getString("user_type", "");  
    		Intent it = new Intent();
    		if ( "0".equals(user_type) ) {
    			it.setClass(Shetuanhomem.this, MyHomePage.class);
    		} else if ("1".equals(user_type)) {
    			it.setClass(Shetuanhomem.this, TeamHomePage.class);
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
				Shetuanhomem.this.startActivityForResult(it, 0);
				Shetuanhomem.this.finish();
        }
    }
    /**
     * Opens ActionHome, passing the user id under both the userId and the user_id keys.
     */
    private class ActionOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent it = new Intent();
				it.setClass(Shetuanhomem.this, ActionHome.class);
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
				Shetuanhomem.this.startActivityForResult(it, 0);
				Shetuanhomem.this.finish();
        }
	}
    
	
	/**
	 * Opens ShowAllImage with the same user extras and finishes this screen.
	 */
	private class ShowOnClickListener implements OnClickListener {
		public void onClick(View v)
	    {
            Intent it = new Intent();
            it.setClass(Shetuanhomem.this, ShowAllImage.class);
            it.putExtra("user_id", user_ids);
			it.putExtra("truename", truenames);
			it.putExtra("school_id", school_id);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_images);
			Shetuanhomem.this.startActivityForResult(it, 0);
			Shetuanhomem.this.finish();
		}
		
	}
   /**
    * Sends a join request with the user and society ids, plus the UTF-8 URL-encoded username and
    * truename as the sender and recipient names. On return_code "1" it hides the button and shows
    * "已申请", the same state onCreate sets when isok is "已申请". Any other code leaves the screen
    * unchanged.
    */
   private class JoinOnClickListener implements OnClickListener {
	    public void onClick(View v)
	    {
		   String username1=null;
		   String truename1=null;
		  try {
			  username1=URLEncoder.encode(username, "UTF-8");
			  truename1=URLEncoder.encode(truename, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			
			e2.printStackTrace();
		}
		   String urljoin="http://203.0.113.10/activitylist/action/action_societies_join.jsp?user_id="+user_id+"&societies_id="+societies_id+"&sender_name="+username1+"&recipient_name="+truename1;		 	  
		   try {
	    	    Thread thread=new Thread(new Runnable(){
	            @Override
			    public void run() {
				    try {
					    content=HttpGetContent.getContent(urljoin);			
				    } catch (Exception e) {
					    e.printStackTrace();
				    }	   
			    }
	    });
		    thread.start();
		    thread.join();
			String return_code="";
		    JSONObject jo=new JSONObject(content);
		    return_code=jo.getString("return_code");
            if("1".equals(return_code)){
			    Toast.makeText(Shetuanhomem.this, "加入成功",
			    Toast.LENGTH_SHORT).show();
			    joinorexit.setVisibility(View.GONE);
				showinfo.setText("已申请");
			}
		   } catch (Exception e) {
			e.printStackTrace();
			}
	    }
	}
    
    /**
     * Back button: it only finishes, returning to whatever started this activity.
     */
    private class FanhuiOnClickListener implements OnClickListener {
        public void onClick(View v)
        {
    		Shetuanhomem.this.finish();
   
    }
    }
    
    /**
     * Puts the society-context extras into the shared intent. Callers then add more extras, and
     * when a key repeats, the later value wins.
     */
    private void getData(){
    	 it.putExtra("user_id", user_id);
    	 it.putExtra("user_image", user_image);
		 it.putExtra("school_id", school_id);
		 it.putExtra("school_name",school_name);
		 it.putExtra("truename", truename);
		 it.putExtra("username", username);
		 it.putExtra("societies_id", societies_id); 
		 it.putExtra("isok", isok);
    }
   /**
    * Opens Shetuanhomea with the context from getData. Both field sets come from the same extras,
    * so overriding user_id, truename and user_image with user_ids, truenames and user_images keeps
    * the same values.
    */
   private class HuodongOnClickListener implements OnClickListener {
	    public void onClick(View v)
	    {
		    Shetuanhomem.this.getData();
			it.setClass(Shetuanhomem.this, Shetuanhomea.class);
			it.putExtra("user_id", user_ids);
			it.putExtra("truename", truenames);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_images);
			Shetuanhomem.this.startActivityForResult(it, 0);
	        Shetuanhomem.this.finish();
			}
	}
   /**
    * Tapping the member tab has no effect.
    */
   private class ChengyuanOnClickListener implements OnClickListener {
	    public void onClick(View v)
	    {
		   
			}
	}
   /**
    * Same steps as the activity tab, but it opens Shetuanhomeg.
    */
   private class GonggaoOnClickListener implements OnClickListener {
	    public void onClick(View v)
	    {
		    Shetuanhomem.this.getData();
			it.setClass(Shetuanhomem.this, Shetuanhomeg.class);
			it.putExtra("user_id", user_ids);
			it.putExtra("truename", truenames);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_images);
			Shetuanhomem.this.startActivityForResult(it, 0);
	        Shetuanhomem.this.finish();
			}
	}
   /**
    * Same steps again, opening Shetuanhomeb.
    */
   private class JianjieOnClickListener implements OnClickListener {
        public void onClick(View v)
        {
	        Shetuanhomem.this.getData();
		    it.setClass(Shetuanhomem.this, Shetuanhomeb.class);
	        it.putExtra("user_id", user_ids);
		    it.putExtra("truename", truenames);
		    it.putExtra("newMessageNumber", newMessageNumber);
		    it.putExtra("department_name", department_name);
		    it.putExtra("class_name", class_name);
		    it.putExtra("activity_id", activity_id);
		    it.putExtra("user_image", user_images);
		    Shetuanhomem.this.startActivityForResult(it, 0);
		    Shetuanhomem.this.finish();
			}
	}

/**
 * Sends the exit request for this user and society. A return_code of "1" only shows a toast; the
 * button keeps its exit state until the screen is rebuilt.
 */
private class ExitOnClickListener implements OnClickListener {
    public void onClick(View v)
    {
	    final String urlexit="http://203.0.113.10/activitylist/action/action_exit_societies.jsp?societies_id="+societies_id+"&societies_member_user_id="+user_id;
	    try {
     
		    Thread thread=new Thread(new Runnable(){
		        @Override
		        public void run() {
			        try {
			            content=HttpGetContent.getContent(urlexit);			
			        } catch (Exception e) {
				        e.printStackTrace();
			        }	   
		        }
		    });
		    thread.start();
		    thread.join();
			String return_code=null;
			JSONObject jo=new JSONObject(content);
			return_code=jo.getString("return_code");
	        if("1".equals(return_code)){
				Toast.makeText(Shetuanhomem.this, "已退出" ,Toast.LENGTH_SHORT).show();
		    }
	    } catch (Exception e) {
		    e.printStackTrace();
	     }
    }
}
    
    /**
     * Caches a row's views in the row's tag, so a recycled row skips the findViewById calls.
     */
    public final class ViewHolder{ 
        public ImageView image;
        public TextView name;
        public TextView schoolname;
        public TextView departmentname;
        public TextView classname;
	} 	
    
    /**
     * Renders listData: the count is the list size and each row id is its position.
     */
    public class MySimpleAdapter extends BaseAdapter {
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
		    return position;
	        }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
		    // Member rows are built only when isExistData is true. Otherwise every row is inflated
		    // fresh from textmeminfo, convertView is ignored and no data is bound.
		    if(isExistData){
			
			    ViewHolder holder;
			    if(convertView == null){
			 	      convertView = mInflater.inflate(R.layout.circlemanager2list, null);				 	  
				 	  holder = new ViewHolder(); 
					  holder.image = (ImageView)convertView.findViewById(R.id.man);
				 	  holder.name = (TextView)convertView.findViewById(R.id.name);
				 	  holder.schoolname = (TextView)convertView.findViewById(R.id.schoolname);
				 	  holder.departmentname = (TextView)convertView.findViewById(R.id.departmentname);
				 	  holder.classname = (TextView)convertView.findViewById(R.id.classname);	 
                      convertView.setTag(holder);	              
	              }else {
		 	          holder = (ViewHolder)convertView.getTag();
	              }

				 	
				  //设置标签
	             String img = (String)listData.get(position).get("user_image");
	             holder.image.setTag(img);
	
	             //图片延迟绑定
			 	 asyncImageLoader.loadDrawable(img, holder.image, new ImageCallback() {
					
					@Override
					public void imageLoaded(Drawable imageDrawable, ImageView imageView,
							String imageUrl) {
						 // When loading yields no drawable, the view falls back to the man
						 // drawable.
						 if(imageDrawable != null){
								imageView.setImageDrawable(imageDrawable);
						    }else{
							    imageView.setImageResource(R.drawable.man);
						    }
					}
				});
			 	// Text fields are set on every call, so a recycled row never shows a previous
			 	// member's text.
			 	holder.name.setText((String)listData.get(position).get("truename"));
			 	holder.schoolname.setText((String)listData.get(position).get("school_name"));
			 	holder.departmentname.setText((String)listData.get(position).get("department_name"));
			 	holder.classname.setText((String)listData.get(position).get("class_name"));
		
		    }
		    else{
			    convertView = mInflater.inflate(R.layout.textmeminfo, null);	
				
			
		    }
		    return convertView;
	    }	
    }
    

}
