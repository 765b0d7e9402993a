/*
 * Lets the user choose who can see a new activity and sends that choice to the server. onCreate
 * wires the buttons, loads the user's circles into a checkable list, and shows or hides controls
 * by user type. The next button turns the checked boxes into a ';'-joined range code string and a
 * circle id string. It sends them by HTTP GET on a worker thread that the UI thread joins, and on
 * return code "1" opens FaqiFinish with every carried extra. The shared content field carries each
 * response from the worker to the caller, and a RESULT_OK from FaqiFinish closes this screen too.
 */
package com.demo.huodongb.faqi;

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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionHome;
import com.demo.huodongb.selfHomePage.Circlemanage;
import com.demo.huodongb.selfHomePage.MyHomePage;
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

public class FaqiShow extends Activity{
	private CheckBox wholeschool = null;
	private CheckBox wholeclasses = null;
	private CheckBox wholedepart = null;
	private ImageButton fanhui = null;
	private ImageButton manager = null;
	private ImageButton nextbut = null;
	private ImageButton show = null;
	private ImageButton action = null;
	private ImageButton my = null;
	private ListView dotalist = null;
	/**
	 * Always non-null after onCreate, so the next button can read its state map and count even
	 * when no circles were loaded.
	 */
	private DotaAdapter dotaAdapter = null;
	
	/**
	 * One map per circle with "circle_id" and "circle_name" string values, as built by
	 * getDOTAData.
	 */
	List<Map<String,Object>> listData=null;
	
	/**
	 * Filled from the launching intent's extras when the next button is pressed and forwarded to
	 * the server and to FaqiFinish.
	 */
	String activity_id=null;
	/**
	 * Range codes joined by ';': 1 class, 2 department, 3 school, 4 circles; e.g. classes and
	 * circles checked gives "1;4".
	 */
	String activity_range_multiple=null;
	String department_id=null;
	String class_id=null;
	/**
	 * Checked circle ids, each followed by ';', e.g. "12;15;".
	 */
	String circle_id_multiple=null;
	String user_type=null;
	
	String activity_time=null;
	String activity_location=null;
	String activity_name=null;
	String activity_maximum_number=null;
	String circle_id=null;
	String user_id=null;
	String truename=null;
	String school_id=null;
	String newMessageNumber=null;
	String school_name=null;
	String department_name=null;
	String class_name=null;
	String user_image=null;
	
	private ViewGroup schoolCheckSpan;
	
	int temp = 0;
	
	/**
	 * Set just before Circlemanage is opened so the next onResume reloads the circle list; it is
	 * false on the first resume, so onCreate's load is not repeated.
	 */
	boolean circleRefresh = false;
	
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         super.requestWindowFeature(Window.FEATURE_NO_TITLE);
         super.setContentView(R.layout.faqi3);
         
         schoolCheckSpan = (ViewGroup) findViewById(R.id.schoolCheckSpan);
         
         wholeschool = (CheckBox)super.findViewById(R.id.wholeschools);
         manager = (ImageButton)super.findViewById(R.id.manager);
         wholeclasses = (CheckBox)super.findViewById(R.id.wholeclasses);
         wholedepart = (CheckBox)super.findViewById(R.id.wholedepart);
         fanhui = (ImageButton)super.findViewById(R.id.fanhui);
         nextbut = (ImageButton)super.findViewById(R.id.nextbut);
         show = (ImageButton)super.findViewById(R.id.show);
         action = (ImageButton)super.findViewById(R.id.action);
         my = (ImageButton)super.findViewById(R.id.my);
         fanhui.setOnClickListener(new FanhuiOnClickListener());
         manager.setOnClickListener(new ManagerOnClickListener());
         nextbut.setOnClickListener(new NextOnClickListener());
         show.setOnClickListener(new ShowOnClickListener());
         action.setOnClickListener(new ActionOnClickListener());
         my.setOnClickListener(new MyOnClickListener());
         dotalist =(ListView) this.findViewById(R.id.dotalist);
         
         // Department and class ids come from the "schoolinfo" preferences, not the intent, and
         // default to "" when absent.
         SharedPreferences share=this.getSharedPreferences("schoolinfo",MODE_PRIVATE);
    	 department_id=share.getString("department_id", "");
    	 class_id=share.getString("class_id", "");
         
         // Empty placeholder so dotaAdapter is never null for users whose circles are not loaded
         // below.
         dotaAdapter = new DotaAdapter(this, new ArrayList<Map<String, Object>>());
         
         String userType = UserService.getInstance(this).getUserType();
         // Only type "0" gets the circle manager button and the circle list; other types keep the
         // empty adapter, so no circle can be checked.
         if("0".equals(userType)) {
        	 manager.setVisibility(View.VISIBLE);
        	 listData=this.getDOTAData();
        	 dotaAdapter = new DotaAdapter(this, listData);
        	 dotalist.setAdapter(dotaAdapter);
         } else {
        	 manager.setVisibility(View.GONE);
         }
         
        
        // Details of the activity being created, passed on unchanged to FaqiFinish and to the
        // bottom navigation screens.
        Bundle bundle=this.getIntent().getExtras();
	    if(bundle!=null){
	    	activity_time=bundle.getString("activity_time");
	    	activity_location=bundle.getString("activity_location");
	    	activity_name=bundle.getString("activity_name");
	    	activity_maximum_number=bundle.getString("activity_maximum_number");
	    	truename=bundle.getString("truename");
	    	school_name=bundle.getString("school_name");
	    	department_name=bundle.getString("department_name");
	    	class_name=bundle.getString("class_name");
	    	
	    	school_id=bundle.getString("school_id");
	    	user_id=bundle.getString("user_id");
	    	newMessageNumber=bundle.getString("newMessageNumber");
	    	user_image=bundle.getString("user_image");
	    }
	    
	    
	    // Overrides any school_id from the extras with the one held by UserService.
	    school_id = UserService.getInstance(this).getSchoolId();
	    
	    String usertype = UserService.getInstance(this).getUserType();
	    // The school-wide checkbox row is shown only to type "1".
	    if("1".equals(usertype)) {
	    	schoolCheckSpan.setVisibility(View.VISIBLE);
	    } else {
	    	schoolCheckSpan.setVisibility(View.GONE);
	    }
     }
	
	 @Override
	protected void onResume() {
		super.onResume();
		
		// Rebuilding the adapter also replaces its state map, so circles checked before opening
		// Circlemanage come back unchecked.
		if(circleRefresh) {
			listData = this.getDOTAData();
	 	 
	 	    dotaAdapter = new DotaAdapter(this, listData);
	 	    dotalist.setAdapter(dotaAdapter);
		}
	 	    // Cleared on every resume so a later return from another screen does not trigger a
	 	    // reload.
	 	    circleRefresh = false;
	}



	 
	 /**
	  * Fetches the user's circles and returns them as list rows; on any failure it returns
	  * whatever rows were parsed before the error, possibly none.
	  */
	 private List<Map<String,Object>> getDOTAData(){
		 List<Map<String,Object>> list=new ArrayList<Map<String,Object>>(); 
		
		 
		 Bundle bundle=this.getIntent().getExtras();
		    // With no extras the user_id field keeps its current value.
		    if(bundle!=null){
		    	user_id=bundle.getString("user_id");
		    } 
		 
		 final String url = "http://203.0.113.10/activitylist/action/action_activityS3_my_circle.jsp?user_id=" + user_id;
 	    // The fetch runs on its own thread, and join makes the calling UI thread wait for it, so
 	    // content is read only after the worker has written it.
 	    try{	
 		   Thread th = new Thread(new Runnable() {
 			 public void run() {
 				 try{  
 				 content = HttpGetContent.getContent(url);//创建一个线程去获取数据
 				 }catch(Exception e){
 					 e.printStackTrace();//捕获异常
 				 }
 			 }
 		   });
	 	 
 		   th.start();//启动线程去运行
 		   th.join();
	 	 
	 	 
	 	    // content is not cleared first, so if the fetch throws, the response left by an
	 	    // earlier request is parsed instead; a null or non-array value makes this throw and
	 	    // the catch returns an empty list.
	 	    JSONArray array = new JSONArray(content); //将字符串转换成JSONArray对象
	 	    for (int i = 0; i < array.length(); i++){
	 	    	 JSONObject obj = array.getJSONObject(i);
	 	    	 // getString throws if a key is missing, ending the loop; rows added so far are
	 	    	 // still returned.
	 	    	 String circle_id = obj.getString("circle_id");
	 	    	 String circle_name = obj.getString("circle_name");
	 	    	 
	 	    	Map<String,Object> dotaMap=new HashMap<String,Object>();
	 	    	dotaMap.put("circle_id",circle_id);
	 	    	dotaMap.put("circle_name",circle_name);
	 	    	 
	 	     	list.add(dotaMap);
	 	      } 	 
 	    }catch (Exception e) {
 	    	e.printStackTrace();
 	    }
		 return list; 
	 }
	  /**
	   * Response buffer written by the worker threads in getDOTAData and the next button and read
	   * after their join.
	   */
	  private String content=null;
	  /**
	   * List adapter for the circle rows that also remembers which rows the user has checked.
	   */
	  private class DotaAdapter extends BaseAdapter{

		  
		  private List<Map<String,Object>> mCirclelist;
    	  private Context mContext;
    	  /**
    	   * Holds only checked positions, each mapped to true; an unchecked position has no entry,
    	   * which is what the next button tests.
    	   */
    	  HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>(); //记录被选中的复选框所在位置
          LayoutInflater mInflater ;//得到一个LayoutInfalter对象用来导入布局
      
    	  public DotaAdapter(Context mContext,List<Map<String,Object>> mCirclelist) {
    		  this.mContext=mContext;
			  this.mCirclelist = mCirclelist;
			
			  mInflater=LayoutInflater.from(mContext);
    	  }

    	  public int getCount() {
			  return mCirclelist.size();
		  }

		  public Object getItem(int position) {
			  return mCirclelist.get(position);
		  }

		  /**
		   * The row position doubles as the id, matching the Integer keys of state.
		   */
		  public long getItemId(int position) {
			  return position;
		  }

		  public View getView(final int position, View convertView, ViewGroup parent) {
			  // A new row view is inflated on every call and convertView is not reused, so each
			  // row starts unchecked and its box is set from state below.
			  View view=mInflater.inflate(R.layout.dotalist, null);
			  TextView dotaname=(TextView)view.findViewById(R.id.dotaName);
			  TextView dotaid=(TextView)view.findViewById(R.id.dotaId);
			  CheckBox cBoxItem=(CheckBox)view.findViewById(R.id.dota_item_check);
				  
			  dotaname.setText((String)mCirclelist.get(position).get("circle_name"));
			  dotaid.setText((String)mCirclelist.get(position).get("circle_id"));
			  // The listener is attached before setChecked, so restoring a checked box only puts
			  // true for the same position again.
			  cBoxItem.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked)
					{
						state.put(position,isChecked);
					}
					else
					{
						state.remove(position);
					}
				}
			});
			  // Re-applies the remembered choice so scrolling a row away and back keeps its check
			  // mark.
			  cBoxItem.setChecked(state.get(position)==null? false : true);
		  
		     return view;
	      }
	  }

	 
	  
	 
	 
	  private class FanhuiOnClickListener implements OnClickListener{

			@Override
			public void onClick(View v) {
				// Closes this screen with no result set.
				FaqiShow.this.finish();
			}
			
		}
	 
	 private class ManagerOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			circleRefresh = true;
			Intent it = new Intent();
			it.setClass(FaqiShow.this, Circlemanage.class);
			it.putExtra("user_id", user_id);
			it.putExtra("school_id", school_id);
			
			// Request code 300 has no branch in onActivityResult; the list refresh happens in
			// onResume through circleRefresh instead.
			FaqiShow.this.startActivityForResult(it, 300);
		}
		 
	 }
	 private class NextOnClickListener implements OnClickListener{
		 
		 
			@Override
			public void onClick(View v) {
					
				StringBuilder sbfcirid = new StringBuilder();
				StringBuilder sbfcirname=new StringBuilder();
				
				// Reads the adapter's own map, so only rows of the adapter currently shown count.
				HashMap<Integer, Boolean> state = dotaAdapter.state;
				for (int i=0;i<dotaAdapter.getCount();i++) {
					
					if(state.get(i)!=null)
					{
						  // The cast holds because getDOTAData builds each row as a HashMap.
						  HashMap<String,Object> map=(HashMap<String, Object>) dotaAdapter.getItem(i);
                                  //取出该圈名称
		                          String circle_name_chec = map.get("circle_name").toString();
		                          // Names are separated by two spaces and ids end with ';', so
		                          // both strings carry a trailing separator, e.g. "Chess  Music  "
		                          // and "12;15;".
		                          sbfcirname.append(circle_name_chec+"  ");
		                          //取出该圈的id
		                          String circle_id_chec = map.get("circle_id").toString();
		                          sbfcirid.append(circle_id_chec+";");
		                 }
					
				   }
				
				final String circle_id_checked = sbfcirid.toString(); 
				final String circle_name_checked=sbfcirname.toString();
				
				
				
				// user_type, user_id and activity_id are re-read from the launching intent on
				// every press.
				Bundle bundle=FaqiShow.this.getIntent().getExtras();
			    if(bundle!=null){
			    	user_type=bundle.getString("user_type");
			    	user_id=bundle.getString("user_id");
			    	activity_id=bundle.getString("activity_id");
			    }
				
			    // Codes are appended in the fixed order 1, 2, 3, 4 with ';' only between them;
			    // e.g. department and school gives "2;3".
			    StringBuilder sbf = new StringBuilder();
			    if(wholeclasses.isChecked()){
			    	sbf.append("1");
			    }
			    if(wholedepart.isChecked()){
			    	if(sbf.length()>0){
			    		sbf.append(";").append("2");
			    	}
			    	else{
			    		sbf.append("2");
			    	}
			    	
			    }
			    if(wholeschool.isChecked()){
			    	if(sbf.length()>0){
			    		sbf.append(";").append("3");
			    	}
			    	else{
			    		sbf.append("3");
			    	}
			    	
			    }
			    // Code 4 is added only when at least one circle row is checked.
			    if(circle_id_checked != null && !"".equals(circle_id_checked)) {
			    	if(sbf.length()>0){
			    		sbf.append(";").append("4");
			    	}
			    	else{
			    		sbf.append("4");
			    	}
			    }
			    
			    activity_range_multiple = sbf.toString();
			    circle_id_multiple = circle_id_checked;
				
				// No box checked at all leaves the string empty, so a toast asks the user to
				// choose who can see the activity and nothing is sent.
				if("".equals(activity_range_multiple)||activity_range_multiple==null){
					Toast.makeText(FaqiShow.this, "请选择活动消息可见者", Toast.LENGTH_SHORT).show();
				}
				else{
					
					// Values are put into the query string as they are, and null fields appear as
					// the text "null".
					final String url = "http://203.0.113.10/activitylist/action/action_add_activityS3.jsp?activity_id=" + 
							activity_id + "&activity_range_multiple=" + activity_range_multiple +
							"&school_id=" + school_id + "&department_id=" + department_id + "&class_id=" +
							class_id + "&circle_id_multiple=" + circle_id_multiple;
					try {
						   Thread th = new Thread(new Runnable() {
							 public void run() {
								 try{  
								 content = HttpGetContent.getContent(url);//创建一个线程去获取数据
								 }catch(Exception e){
									 e.printStackTrace();//捕获异常
								 }
							 }
						   });
					 	 
						   // Cleared before the request so a failed fetch leaves null instead of
						   // an older response, and the parse below then throws into the catch.
						   content = null;
						   th.start();//启动线程去运行
						   th.join();
					 	 
						   JSONObject returnInfo = new JSONObject(content);
						   String return_code=returnInfo.getString("return_code");
						   // Any return code other than "1" shows a toast asking the user to check
						   // the information and stays on this screen.
						   if("1".equals(return_code)){
							   Intent it = new Intent();						
								it.putExtra("activity_id", activity_id);
								it.putExtra("user_type", user_type);
								it.putExtra("activity_time", activity_time);
								it.putExtra("activity_location", activity_location);
								it.putExtra("activity_name", activity_name);
								it.putExtra("activity_maximum_number", activity_maximum_number);
								it.putExtra("activity_range_multiple", activity_range_multiple);
								it.putExtra("circle_id_multiple", circle_id_multiple);
								it.putExtra("circle_name_checked", circle_name_checked);
								it.putExtra("user_id", user_id);
								it.putExtra("truename", truename);
								it.putExtra("school_id", school_id);
								it.putExtra("newMessageNumber", newMessageNumber);
								it.putExtra("school_name", school_name);
								it.putExtra("department_name", department_name);
								it.putExtra("class_name", class_name);
								it.putExtra("user_image", user_image);
								it.setClass(FaqiShow.this, FaqiFinish.class);
								
								// Request code 200 lets onActivityResult close this screen once
								// FaqiFinish reports RESULT_OK.
								FaqiShow.this.startActivityForResult(it, 200);
								
				
						   }
						   else{
							    Toast.makeText(FaqiShow.this, "信息有误，请检查", Toast.LENGTH_SHORT).show();
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
					   
					
				}
				
				
			}
			 
		 }
	
	
	 /**
	  * Moves to ShowAllImage with the user's profile extras and finishes this screen, dropping it
	  * from the back stack.
	  */
	 private class ShowOnClickListener implements OnClickListener{

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(FaqiShow.this, ShowAllImage.class);
				it.putExtra("user_id", user_id);
				it.putExtra("truename", truename);
				it.putExtra("school_id", school_id);
				it.putExtra("newMessageNumber", newMessageNumber);
				it.putExtra("school_name", school_name);
				it.putExtra("department_name", department_name);
				it.putExtra("class_name", class_name);
				it.putExtra("user_image", user_image);
				FaqiShow.this.startActivity(it);
				FaqiShow.this.finish();
			}
			 
		 }
	 private class ActionOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(FaqiShow.this, ActionHome.class);
			it.putExtra("user_id", user_id);
			it.putExtra("truename", truename);
			it.putExtra("school_id", school_id);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);
			// The user id is sent twice, under "user_id" and "userId".
			it.putExtra("userId", user_id);
			FaqiShow.this.startActivity(it);
			FaqiShow.this.finish();
		}
		 
	 }
	 private class MyOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Reads the type from the "usertype" preferences, not from UserService as onCreate
			// does.
			SharedPreferences share=FaqiShow.this.getSharedPreferences("usertype",MODE_PRIVATE);
		   	String user_type=share.getString("user_type", "");
			
			Intent it = new Intent();
			// "0" opens MyHomePage and "1" opens TeamHomePage.
			if("0".equals(user_type))
				it.setClass(FaqiShow.this, MyHomePage.class);
			else if("1".equals(user_type))
				it.setClass(FaqiShow.this, TeamHomePage.class);
		
			it.putExtra("user_id", user_id);
			it.putExtra("truename", truename);
			it.putExtra("school_id", school_id);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);
			FaqiShow.this.startActivity(it);
			FaqiShow.this.finish();
		}
	 
	 }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from FaqiFinish are handled, and any result code other than RESULT_OK
		// leaves this screen open.
		if (requestCode == 200) {
			// 从发起活动完成界面那边回来，需要直接设置返回码并返回
			if (resultCode == RESULT_OK) {
				// 设置返回值
				this.setResult(RESULT_OK);
				this.finish();
			}
		}
	}
}
