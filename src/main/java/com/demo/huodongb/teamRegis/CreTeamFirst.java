/*
 * Lists the teams already registered at the university chosen on CreTeamAccount and lets the user
 * go on to CreTeamnext to apply for a new one. onCreate reads school_id, school_name and
 * province_id from the intent extras. getListInfo then fetches the team list on a worker thread,
 * waits for it with join and parses the JSON reply from the shared content field. The resulting
 * maps feed a SimpleAdapter on the uniteamlv list, and the stillreg button forwards the three
 * extras unchanged.
 */
package com.demo.huodongb.teamRegis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.demo.huodongb.R;
import com.demo.units.HttpGetContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  创建团体帐号
 * */
public class CreTeamFirst extends Activity{
	private ImageButton fanhui = null;//返回按钮，返回到上一界面
	private ImageButton stillreg = null;//还需要申请，进入填写注册信息界面
	
	private ListView uniteamlv = null;//所有团体展示列表
	
	private SimpleAdapter teamAdapter = null;//团体查询适配器
	/**
	 * Starts empty and is replaced in onCreate by the list that getListInfo returns.
	 */
	List<Map<String, String>> listData = new ArrayList<Map<String,String>>();//所有团体数组
			
	String school_id = null;//大学id,用来查询，创建团体的大学
	String school_name = null;//大学名称
	String province_id = null;//地区id，用来查询该地区的大学
	
		private String content;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			super.requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.setContentView(R.layout.createsociety);
			
			
			Bundle bundle = getIntent().getExtras();
			// Without extras the three ids stay null, and school_id is then sent as the text null
			// in the query.
			if(bundle != null) {
				school_id = bundle.getString("school_id");
				school_name = bundle.getString("school_name");
				province_id = bundle.getString("province_id");
			}
				
			uniteamlv = (ListView) super.findViewById(R.id.uniteamlv);
			
			//根据school_id（大学）查询所有团体
			listData = getListInfo();
			// Only truename and societies_numberOf are shown, in the teamname and teamnum views;
			// the other keys stay in each map.
			teamAdapter = new SimpleAdapter(CreTeamFirst.this, listData, R.layout.creteamlist,
		    			new String[]{"truename", "societies_numberOf"}, new int[]{R.id.teamname,  R.id.teamnum});
		  	uniteamlv.setAdapter(teamAdapter);
			
		  	fanhui = (ImageButton) super.findViewById(R.id.fanhui);
			stillreg = (ImageButton) super.findViewById(R.id.stillreg);
			
			fanhui.setOnClickListener(new FanhuiOnClickListener());//点击返回
			stillreg.setOnClickListener(new StillregOnClickListener());//注册社团
		}
		
		private List<Map<String, String>> getListInfo() {
				List<Map<String, String>> listdata = new ArrayList<Map<String, String>>();
				
				String Collarea = "http://203.0.113.10/activitylist/action/action_societies_by_school.jsp?";
				String address = "school_id=" + school_id;
				final String add = Collarea + address;
				try {
					 Thread tid = new Thread(new Runnable() {
					                public void run() {
					                    try {
					                        content = HttpGetContent.getContent(add);
					                    } catch (Exception e) {
					                        e.printStackTrace();
					                    }	 
					                }		  
					    });
					 tid.start();
					 // join makes onCreate wait for the reply, so content holds this request's
					 // result before it is parsed.
					 tid.join();
					 
					JSONArray CollectOfsociaties = new JSONArray(content);
					          
					for(int i = 0; i < CollectOfsociaties.length(); i++) {
						JSONObject object = CollectOfsociaties.getJSONObject(i);				
						String user_id = object.getString("user_id"); 
						String truename = object.getString("truename"); 
						String user_image = object.getString("user_image"); 
						String societies_numberOf = object.getString("societies_numberOf");
						
						Map<String, String> map = new HashMap<String, String>();
						map.put("user_id", user_id);
						map.put("truename", truename);
						map.put("user_image", user_image);
						map.put("societies_numberOf", societies_numberOf);
						listdata.add(map);		
		 			}
					// A parse failure goes to the catch, which returns whatever teams were added
					// before it, possibly none.
					return listdata;
				} catch(Exception e) {
					e.printStackTrace();
				}
				return listdata;
		}
		
		private class FanhuiOnClickListener implements OnClickListener{
			@Override
			public void onClick(View v) {
				finish();
			}
		}
		
		//还需要申请按钮的点击事件，传递school_id,school_name,province_id(大学id，大学名字，省份id)
		private class StillregOnClickListener implements OnClickListener {
			public void onClick(View v) {
					Intent intent = new Intent();
					// CreTeamnext reads these same three keys from its extras when the user
					// confirms registration.
					intent.setClass(CreTeamFirst.this, CreTeamnext.class);
					
					intent.putExtra("school_id", school_id);
					intent.putExtra("school_name", school_name);
					intent.putExtra("province_id", province_id);
					
					startActivity(intent);	
			}
		}
		
}
