/*
 * Lists a society's announcements and routes to the publish, detail and navigation screens.
 * onCreate copies the profile extras and builds a one-row placeholder list. It then calls getInfo,
 * which downloads a JSON array on a worker thread, joins it and turns each element into a row map.
 * The isExistData flag left by getInfo chooses between the announcement adapter and the
 * placeholder adapter. The publish button works only for register_status "4", and the navigation
 * buttons forward the profile extras before finishing this screen.
 */
package com.demo.huodongb.teamHomePage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionHome;
import com.demo.huodongb.selfHomePage.Gonggaocontent;
import com.demo.huodongb.selfHomePage.MyHomePage;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.units.HttpGetContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyfaqiNotice extends Activity{

	private ImageButton fanhui=null;
	private ImageButton fabu=null;
	private TextView title=null;
	private ListView announList=null;
	private ImageButton show=null;
	private ImageButton action=null;
	private ImageButton my=null;
	
	private SimpleAdapter listAdapter=null;
	List<Map<String, Object>> listData=null;
	String societies_id=null;
	String announcement_id=null;
	String announcement_time=null;
	String announcement_title=null;
	int announNum=0;
	/**
	 * Starts true and is overwritten by every row getInfo parses, so the last row decides it; an
	 * empty array leaves it true, giving an empty list titled with a count of 0.
	 */
	private boolean isExistData=true;
	String user_id=null;
	
	/**
	 * Its single entry becomes the single "cardname" row shown when the server reports no
	 * announcements.
	 */
	String[] info = {"目前没有公告"};
	List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
	String user_ids=null;
	String user_image = null;
	String truename=null;
	String school_id=null;
	String school_name=null;
	String department_name=null;
	String class_name=null;
	String newMessageNumber=null;
	private String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.faqigonggao);
		
		show = (ImageButton) super.findViewById(R.id.show);
	 	action = (ImageButton) super.findViewById(R.id.action);
	 	my = (ImageButton) super.findViewById(R.id.my);
	 	
	 	show.setOnClickListener(new ShowOnClickListener());
	 	action.setOnClickListener(new ActionOnClickListener());
	 	my.setOnClickListener(new MyOnClickListener());
	 	
	 	Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			 user_ids=bundle.getString("user_id");
			 truename=bundle.getString("truename");
			 newMessageNumber=bundle.getString("newMessageNumber");
			 school_name=bundle.getString("school_name");
			 department_name=bundle.getString("department_name");
			 class_name=bundle.getString("class_name");
			 user_image=bundle.getString("user_image");
		}
		// The same extras are read a second time; user_id and user_ids both hold the "user_id"
		// extra.
		Bundle bundl = getIntent().getExtras();
		if (bundl != null) {
			 school_id = bundl.getString("school_id");
			 user_id = bundl.getString("user_id");	
		}	
		fanhui=(ImageButton) super.findViewById(R.id.fanhui);
		fabu=(ImageButton) super.findViewById(R.id.fabu);
		title=(TextView) super.findViewById(R.id.title);
		announList=(ListView) super.findViewById(R.id.shthomeList);
		
		for(int x=0;x<info.length;x++){
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("cardname", info[x]);
			list.add(map);
		}	
		
		// getInfo must run before the adapter is chosen, because it sets isExistData.
		listData=getInfo();
		if(isExistData){
			listAdapter=new SimpleAdapter(this,listData, R.layout.gonggaolist, 
					 	new String[]{"announcement_title","announcement_time"},new int[]{R.id.gonggaotitle, R.id.gonggaotime});
		}else{
			listAdapter=new SimpleAdapter(this,list,R.layout.textviewinfo,
					new String[]{"cardname"},new int[]{R.id.cardname});
		}
		announList.setAdapter(listAdapter);
		announList.setOnItemClickListener(new AnnounceOnItemClickList());
		// The count is taken from listData even in the placeholder case, where it is 1 for the
		// server's "0" row, but the title is then hidden.
		announNum=listData.size();	
		if(isExistData){
			title.setText("现有公告 "+announNum+"条");
		}else{
			title.setVisibility(View.GONE);
		}
		
		//判断有无发布公告权限
		SharedPreferences preference = getSharedPreferences("usertype", MODE_PRIVATE);
		String register_status = preference.getString("register_status", "");
		// A missing preference yields "", so only an explicit "4" enables publishing; for anyone
		// else the button is disabled and gets no listener.
		if(!"4".equals(register_status)){
			fabu.setEnabled(false);
		}else{
			fabu.setOnClickListener(new FabuOnClickListener());
		}
		fanhui.setOnClickListener(new FanhuiOnClickListener());
	}
	private List<Map<String, Object>> getInfo(){
		List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
		String announcement_time2="";
		Bundle bundle=getIntent().getExtras();  //接受附带值 
		 if (bundle!=null) {
		 	 // societies_id is filled here and later passed by FabuOnClickListener to the publish
		 	 // screen.
		 	 societies_id = bundle.getString("user_id");//取值	
		 }
		 
		 final String url="http://203.0.113.10/activitylist/action/action_societies_announcement.jsp?" +
		 		"societies_id="+societies_id;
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
			// Waiting on the thread guarantees content is set before parsing, unless getContent
			// threw and left it unchanged.
			thread.join();
			
			JSONArray jsonArray = new JSONArray(content);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String announcement_time = jsonObject.getString("announcement_time");
				
				Map<String, Object> map = new HashMap<String, Object>();
				// An id of "0" marks the server's no-announcements row: its fields are copied with
				// the time untrimmed and isExistData becomes false.
				if("0".equals(jsonObject.getString("announcement_id"))){
					map.put("announcement_id", jsonObject.getString("announcement_id"));
					map.put("announcement_time", announcement_time);
					map.put("announcement_title", jsonObject.getString("announcement_title"));
					list.add(map);
					isExistData=false;
				}else{
					// Only the first 16 characters of the time are kept; for example, a
					// 19-character timestamp loses its last 3. An empty or null time leaves the
					// map empty, but it is still added as a blank row; a time shorter than 16
					// characters makes substring throw.
					if(announcement_time!=null&&!"".equals(announcement_time)){
						announcement_time2=announcement_time.substring(0, 16);
						map.put("announcement_id", jsonObject.getString("announcement_id"));
						map.put("announcement_time", announcement_time2);
						map.put("announcement_title", jsonObject.getString("announcement_title"));
					}
					list.add(map);
					isExistData=true;
				}	
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Addgonggao, started with request code 0, returns RESULT_OK after a successful publish
		// and opens a fresh list, so this older list closes.
		if(requestCode== 0&&resultCode==RESULT_OK){
		 	this.finish();
		}
		}
	private class ActionOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent it=new Intent();
			it.setClass(MyfaqiNotice.this, ActionHome.class);

			it.putExtra("school_id", school_id);
			it.putExtra("userId",user_ids);
	    	it.putExtra("truename",truename);
	    	it.putExtra("newMessageNumber", newMessageNumber);
	    	it.putExtra("school_name", school_name);
	    	it.putExtra("department_name", department_name);
	    	it.putExtra("class_name", class_name);
	    	it.putExtra("user_image", user_image);
	    	// The user id is sent under both "userId" and "user_id".
	    	it.putExtra("user_id",user_ids);

			startActivityForResult(it, 0);
			MyfaqiNotice.this.finish();
			}	
		}
	private class MyOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			SharedPreferences preference1 = getSharedPreferences("usertype", MODE_PRIVATE); 
			String user_type = preference1.getString("user_type","");
			Intent it=new Intent();
			// user_type comes from the same "usertype" preferences: "0" opens MyHomePage and "1"
			// opens TeamHomePage.
			if("0".equals(user_type)){
				it.setClass(MyfaqiNotice.this, MyHomePage.class);
			}else if("1".equals(user_type)){
				it.setClass(MyfaqiNotice.this, TeamHomePage.class);
			}
			it.putExtra("user_id",user_ids);
	    	it.putExtra("truename",truename);
	    	it.putExtra("school_id", school_id);
	    	it.putExtra("newMessageNumber", newMessageNumber);
	    	it.putExtra("school_name", school_name);
	    	it.putExtra("department_name", department_name);
	    	it.putExtra("class_name", class_name);
	    	it.putExtra("user_image", user_image);

			startActivityForResult(it, 0);
			MyfaqiNotice.this.finish();
			}
		
		}
	private class AnnounceOnItemClickList implements AdapterView.OnItemClickListener {

		  public void onItemClick(AdapterView<?> adapterView, View view, int position,
		    long id) {
			  Intent it=new Intent();
			  it.setClass(MyfaqiNotice.this, Gonggaocontent.class);
			  
			  // The row map comes from whichever adapter is set; placeholder rows hold only
			  // "cardname", so the three extras are null for them.
			  Map<String, Object> data = (Map<String, Object>) listAdapter.getItem(position);
			  announcement_id=(String) data.get("announcement_id");
			  announcement_time=(String) data.get("announcement_time");
			  announcement_title=(String) data.get("announcement_title");
			  it.putExtra("announcement_id", announcement_id);
			  it.putExtra("announcement_time", announcement_time);
			  it.putExtra("announcement_title", announcement_title);
			  startActivity(it);
		  }

		 }
	private class ShowOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent it=new Intent();
			it.setClass(MyfaqiNotice.this, ShowAllImage.class);

			it.putExtra("user_id",user_ids);
	    	it.putExtra("truename",truename);
			it.putExtra("school_id", school_id);
	    	it.putExtra("newMessageNumber", newMessageNumber);
	    	it.putExtra("school_name", school_name);
	    	it.putExtra("department_name", department_name);
	    	it.putExtra("class_name", class_name);
	    	it.putExtra("user_image", user_image);

			startActivityForResult(it, 0);
			MyfaqiNotice.this.finish();
			}	
		}
	private class FanhuiOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			MyfaqiNotice.this.finish();
		}
		
	}
	private class FabuOnClickListener implements OnClickListener{
		
		@Override
		public void onClick(View v) {
			Intent it=new Intent();
		 	it.setClass(MyfaqiNotice.this, Addgonggao.class);
		 	// announcement_title is the title of the last row clicked, or null; Addgonggao reads
		 	// only societies_id.
		 	it.putExtra("societies_id",societies_id);
		 	it.putExtra("announcement_title", announcement_title);
		 	startActivityForResult(it, 0);
		}
		
	}
}
