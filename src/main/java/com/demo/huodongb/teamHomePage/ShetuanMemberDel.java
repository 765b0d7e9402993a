/*
 * Shows a society's member list fetched from a server and lets the user remove a member by tapping
 * that member's row. onCreate reads the logged-in user's profile extras, then getMemInfo blocks on
 * a worker thread to download a JSON array and turns each element into a map. MySimpleAdapter
 * draws those maps, and DelOnItemClickListener sends a delete request and drops the row once the
 * server reports success. The field content carries each response from the worker thread back to
 * the UI thread, and listData is the one list that the adapter and the delete handler both index
 * by position. The navigation listeners forward the same profile extras to other screens and then
 * finish this one.
 */
package com.demo.huodongb.teamHomePage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionHome;
import com.demo.huodongb.selfHomePage.MyHomePage;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.units.AsyncImageLoader;
import com.demo.units.HttpGetContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShetuanMemberDel extends Activity{
	private ImageButton fanhui=null;
	private TextView countall=null;
	private ListView memberlistdel=null;
	
	private ImageButton show=null;
	private ImageButton action=null;
	private ImageButton my=null;
	/**
	 * Row data shared by the adapter and the delete handler, one map per member with the keys
	 * filled in getMemInfo; a row's list position is also its adapter item id.
	 */
	List<Map<String, Object>> listData = null;
	MySimpleAdapter listItemAdapter = null;
	AsyncImageLoader asyncImageLoader = new  AsyncImageLoader();
	/**
	 * Society whose members are listed; getMemInfo fills it from the "user_id" extra, and the back
	 * button passes it on under that same key.
	 */
	String societies_id=null;
	String societies_member_user_id=null;
	int sumnum=0;
	private String content;
	/**
	 * Set from the last parsed element only: false when that element's user_id is "0". It stays
	 * true for an empty array, so the header then reads 0 members.
	 */
	private boolean isExistData=true;
	String user_id=null;
	String user_image=null;
	String truename=null;
	String school_id=null;
	String school_name=null;
	String department_name=null;
	String class_name=null;
	String newMessageNumber=null;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.setContentView(R.layout.socitymemberdel);
		//导航按钮
		show = (ImageButton) this.findViewById(R.id.show);
		action = (ImageButton) this.findViewById(R.id.action);
		my = (ImageButton) this.findViewById(R.id.my);
		show.setOnClickListener(new ShowOnClickListener());
		action.setOnClickListener(new ActionOnClickListener());
		my.setOnClickListener(new MyOnClickListener());
		Bundle extras=getIntent().getExtras();
		if(extras!=null){
			
			user_id=extras.getString("user_id");
			school_id=extras.getString("school_id");
			truename=extras.getString("truename");
			newMessageNumber=extras.getString("newMessageNumber");
			school_name=extras.getString("school_name");
			department_name=extras.getString("department_name");
			class_name=extras.getString("class_name");
			user_image=extras.getString("user_image");
		}
		
		
		fanhui=(ImageButton) this.findViewById(R.id.fanhui);
		countall=(TextView) this.findViewById(R.id.countall);
		memberlistdel=(ListView) this.findViewById(R.id.memberlist);
		// getMemInfo must run before the adapter is attached and before the count is read, because
		// both use the list and flag it sets.
		listData = this.getMemInfo();
		listItemAdapter = new MySimpleAdapter(this);
		memberlistdel.setAdapter(listItemAdapter);
		sumnum=listData.size();
		if(isExistData==true)
		countall.setText("现有成员"+sumnum+"人");
		else{
			countall.setVisibility(View.GONE);
		}
		
		fanhui.setOnClickListener(new FanhuiOnClickListener());
		memberlistdel.setOnItemClickListener(new DelOnItemClickListener());
	}
	
	public final class ViewHolder{
		public ImageView image;
		public TextView name;
		public TextView schoolname;
		public TextView departmentname;
		public TextView classname; 
		public ImageView delbut;
	}
	 public class MySimpleAdapter extends BaseAdapter { 
		   private LayoutInflater mInflater;
		   public MySimpleAdapter(Context context) {  
		    this.mInflater = LayoutInflater.from(context);  
		   }   
		   
		   public int getCount() {
		    return listData.size();
		   } 
		   //Gets the data
		   public Object getItem(int position) {
		    return listData.get(position);
		   } 
		   //Get the element id
		   public long getItemId(int position) {
		    return position;
		   }
		  
		   public View getView(int position, View convertView, ViewGroup parent) {
		    //general ListView optimization method
			   ViewHolder holder;  
		    // Inflate and look up child views only for a fresh row; a recycled row brings its
		    // ViewHolder back through the tag set below.
		    if (convertView == null) {
		    	 
		    	convertView = mInflater.inflate(R.layout.circlemanager2delelist, null);
		    	holder = new ViewHolder();
		    	 holder.delbut=(ImageView) convertView.findViewById(R.id.delbut);
		    	holder.image=(ImageView)convertView.findViewById(R.id.man);
		    	holder.name=(TextView)convertView.findViewById(R.id.name);
		    	holder.schoolname=(TextView)convertView.findViewById(R.id.schoolname);
		    	holder.departmentname=(TextView)convertView.findViewById(R.id.departmentname);
		    	holder.classname=(TextView)convertView.findViewById(R.id.classname);
		    	
		    	
		    	convertView.setTag(holder);  
		    }else { 
		    	holder = (ViewHolder)convertView.getTag();  
		    } 
		    String img =(String)listData.get(position).get("user_image");
		    // The image URL is stored on the view before the load request, so each recycled row
		    // carries the URL it was last asked to show.
		    holder.image.setTag(img);
		    //The asynchronous load picture
		    asyncImageLoader.loadDrawable(img,holder.image, new AsyncImageLoader.ImageCallback() {
		     public void imageLoaded(Drawable imageDrawable, ImageView imageView,
		       String imageUrl) {
		    	 // When no drawable comes back, the bundled default portrait is shown instead.
		    	 if(imageDrawable!=null)
		      imageView.setImageDrawable(imageDrawable);
		    	 else {
		    		 imageView.setImageResource(R.drawable.man);
				}
		     } 
		    } );
		    
		    // The delete icon is requested with the member's image URL, but its callback ignores
		    // the result and always shows the fixed del drawable.
		    String del =(String)listData.get(position).get("user_image");
		    holder.delbut.setTag(del);
		    //The asynchronous load picture
		    asyncImageLoader.loadDrawable(del,holder.delbut, new AsyncImageLoader.ImageCallback() {
		     public void imageLoaded(Drawable imageDrawable, ImageView imageView,
		       String imageUrl) {
		    	 imageView.setImageResource(R.drawable.del);
		     } 
		    } );
		    holder.name.setText( (String)listData.get(position).get("truename"));   
		    holder.schoolname.setText( (String)listData.get(position).get("school_name"));
		    holder.departmentname.setText( (String)listData.get(position).get("department_name"));
		    holder.classname.setText( (String)listData.get(position).get("class_name"));
		    
		    return convertView;  
		   }   
		  
		 }  
	
//获取现有成员的列表
	private List<Map<String, Object>> getMemInfo(){
		List<Map<String, Object>> nemlist = new ArrayList<Map<String, Object>>();
		Bundle extras=getIntent().getExtras();
		if(extras!=null){
		
			// The society id arrives under the "user_id" key, the same key onCreate reads into
			// user_id.
			societies_id=extras.getString("user_id");
			
		}
		String url="http://203.0.113.10/activitylist/action/action_my_societies_member.jsp?societies_id="+societies_id;
		try {
			// json字符换
			Thread mThread =new Thread(new Runnable() {
				@Override
				public void run() {
					
					try{content = HttpGetContent.getContent(url);  
					}catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			mThread.start();
			// join makes the caller wait until the worker has written content, so parsing below
			// sees the finished response; if the request threw, content keeps its earlier value.
			mThread.join();
			
			// 解析json
			JSONArray listjson= new JSONArray(content);			
			// A missing or malformed response throws here or inside the loop; the catch below then
			// returns whatever rows were already added, which is an empty list when parsing fails
			// at once.
			for(int j=0;j<listjson.length();j++){	
					JSONObject jsonObject=listjson.getJSONObject(j); //获取json数据
					Map<String, Object> map = new HashMap<String, Object>();						
					//获取数据中的数据
					societies_member_user_id=jsonObject.getString("user_id");
					// Both branches store the same seven keys; the only difference is that a
					// user_id of "0" clears isExistData, which hides the member count in onCreate.
					if("0".equals(societies_member_user_id))
					{
						//若社团没有建立成员
						map.put("societies_member_id", jsonObject.getString("societies_member_id"));		
						map.put("user_id", societies_member_user_id);		
						map.put("truename", jsonObject.getString("truename"));
						map.put("user_image",jsonObject.getString("user_image"));
						map.put("school_name", jsonObject.getString("school_name"));	
						map.put("department_name", jsonObject.getString("department_name"));
						map.put("class_name", jsonObject.getString("class_name"));
						nemlist.add(map);
						isExistData=false;
						
					}
					else{
						//若社团有建立成员
						map.put("societies_member_id", jsonObject.getString("societies_member_id"));		
						map.put("user_id", societies_member_user_id);		
						map.put("truename", jsonObject.getString("truename"));
						map.put("user_image",jsonObject.getString("user_image"));
						map.put("school_name", jsonObject.getString("school_name"));	
						map.put("department_name", jsonObject.getString("department_name"));
						map.put("class_name", jsonObject.getString("class_name"));
						nemlist.add(map);
						isExistData=true;
						
					}					
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nemlist;
	}
	//点击列表中的删除按钮后，将调用这个事件
		private  class DelOnItemClickListener implements AdapterView.OnItemClickListener{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String societies_member_item_id=null;
				Map map=listData.get(position);
				if(map!=null){
					//获取删除的id
					 societies_member_item_id=map.get("user_id").toString();
				}		

				// Example: society 5 and member 42 give a query ending in
				// societies_id=5&societies_member_user_id=42.
				String url="http://203.0.113.10/activitylist/action/action_del_societies_member.jsp?societies_id="+societies_id+"&"+"societies_member_user_id="+societies_member_item_id;
				try { 
				// json字符换
				Thread mThread =new Thread(new Runnable() {
					public void run() {
						
						try{
							content = HttpGetContent.getContent(url);  
						}catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
				// Clearing content before the request means a failed request cannot be read as the
				// previous response; the JSONObject constructor then throws, the catch prints it,
				// and no toast appears.
				content = null;
				mThread.start();
				
				mThread.join();
				JSONObject object= new JSONObject(content);			
			    String  return_code=object.getString("return_code");
			  
				// "1" removes the row from listData and refreshes the list, "0" shows a failure
				// toast, and any other code changes nothing.
				if("1".equals(return_code)){
					//删除数据
					listData.remove(position);//内存清除数据
					listItemAdapter.notifyDataSetChanged();
					
					Toast.makeText(ShetuanMemberDel.this, "删除成功", Toast.LENGTH_SHORT).show();
				}
				else if("0".equals(return_code)){
					Toast.makeText(ShetuanMemberDel.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			
			}
		
			
		}
	//点击返回键后的事件
		private class FanhuiOnClickListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				Intent it=new Intent();
				//返回时，把社团id传回
				it.putExtra("user_id", societies_id);
				it.setClass(ShetuanMemberDel.this, ShetuanMember.class);
				
				startActivityForResult(it, 1);
				// This screen closes after launching the next one, so Back does not return here.
				finish();
			}
				
		}
			private class ShowOnClickListener implements View.OnClickListener{
				@Override
				public void onClick(View v) {
					
					Intent it=new Intent();
					it.setClass(ShetuanMemberDel.this, ShowAllImage.class);
					// The full profile is forwarded under the keys onCreate reads, so the target
					// screen can pass it along in the same way.
					it.putExtra("user_id", user_id);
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
					private class ActionOnClickListener implements View.OnClickListener{
						@Override
						public void onClick(View v) {
							
							Intent it=new Intent();
							it.setClass(ShetuanMemberDel.this, ActionHome.class);
							it.putExtra("school_id", school_id);
							// The user id is sent under both "userId" and "user_id".
							it.putExtra("userId", user_id);
							it.putExtra("truename", truename);
							it.putExtra("newMessageNumber", newMessageNumber);
							it.putExtra("school_name", school_name);
							it.putExtra("department_name", department_name);
							it.putExtra("class_name", class_name);
							it.putExtra("user_image", user_image);
							it.putExtra("user_id", user_id);
							startActivityForResult(it, 0);
							finish();
							
						}
						 
						 }
							private class MyOnClickListener implements View.OnClickListener{
								@Override
								public void onClick(View v) {
									
									//得到用户的类型，1为社团，0为学生
									SharedPreferences settings = getSharedPreferences("usertype",MODE_PRIVATE);
							
									// The stored type selects the home screen: "0" opens
									// MyHomePage and "1" opens TeamHomePage; an empty string is
									// used when nothing is stored.
									String user_type = settings.getString("user_type", "");
									Intent it=new Intent();
									//如果是学生
									if("0".equals(user_type))
									{
										it.setClass(ShetuanMemberDel.this, MyHomePage.class);
										
										}
									//如果为社团
									else if("1".equals(user_type))
									{
										it.setClass(ShetuanMemberDel.this,TeamHomePage.class);
										
										
									}
									
								
									it.putExtra("user_id", user_id);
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
