/*
 * Shows one society's home page: the user's avatar, name and school, a join or exit button, and a
 * list of the society's activities fetched from the server. onCreate copies the launching intent's
 * extras into fields. It fetches the avatar and the activity list on worker threads and joins each
 * one before it fills the views and wires the buttons. The join and exit buttons send GET requests
 * built from the same fields. The other buttons pass those fields as extras to sibling screens and
 * then close this one. The content field is shared between the worker threads and the UI thread,
 * and every request overwrites it.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionHome;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.huodongb.teamHomePage.TeamHomePage;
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

public class Shetuanhomea extends Activity{
	/**
	 * Raw response body of the most recent request; worker threads write it, and the UI thread
	 * reads it only after join returns.
	 */
	private String content;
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
	private ImageButton show=null;
	private ImageButton action=null;
	private ImageButton my=null;
	int countnum=0;
	String user_id=null;
	String school_id=null;
	String school_name=null;
	String truename=null;     //个人真名
	String username=null;
	String user_image=null;
	/**
	 * Holds the activity_id of the last row getInfo parsed, and every navigation button forwards
	 * it as an extra.
	 */
	String activity_id=null;
	
	private ListView shthomeList=null;
	
	String societies_id=null;
	List<Map<String,Object>> listData=null;
	private SimpleAdapter listAdapter=null;
	/**
	 * Shared intent reused by the member, notice and intro buttons; getData fills it before each
	 * launch.
	 */
	Intent it=new Intent();
	/**
	 * Membership state given by the caller; in onCreate, empty, "已加入" and "已申请" select the join,
	 * exit and applied displays.
	 */
	String isok="";
	private boolean isIconChange=true;
	/**
	 * getInfo sets this from the last row it parses. It becomes false when that row has
	 * activity_id "0", which switches the list to the placeholder layout and hides the count.
	 */
	private boolean isExistData=true;
	
	/**
	 * Second set of caller extras. user_ids, truenames and user_images come from the same keys as
	 * user_id, truename and user_image, so they hold the same values.
	 */
	String user_ids=null;
	String truenames=null;
	String newMessageNumber=null;
	String department_name=null;
	String class_name=null;
	String user_images=null;
	
	/**
	 * Text of the single placeholder row, copied into list, shown when the society has no
	 * activities.
	 */
	String[] info={"目前没有活动"};
	List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	int temp=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.setContentView(R.layout.shetuanhomejoinorexit);
		//获取button组件
		show = (ImageButton) super.findViewById(R.id.show);
		action = (ImageButton) super.findViewById(R.id.action);
		my = (ImageButton) super.findViewById(R.id.my);
		//设置button监听器
		show.setOnClickListener(new ShowOnClickListener());
		action.setOnClickListener(new ActionOnClickListener());
		my.setOnClickListener(new MyOnClickListener());
			image=(ImageView)super.findViewById(R.id.image);
			name=(TextView)super.findViewById(R.id.name);
			address=(TextView)super.findViewById(R.id.address);
			//获取传过来的数据
			Bundle bundl=this.getIntent().getExtras();
			if(bundl!=null)
			{
				user_ids=bundl.getString("user_id");
				truenames=bundl.getString("truename");
				newMessageNumber=bundl.getString("newMessageNumber");
				department_name=bundl.getString("department_name");
				class_name=bundl.getString("class_name");
				user_images=bundl.getString("user_image");
			}
			//获取传过来的数据---个人信息
			Bundle bundle=this.getIntent().getExtras();
			if(bundle!=null){
				school_id=bundle.getString("school_id");
				user_id=bundle.getString("user_id");
				school_name=bundle.getString("school_name");
				truename=bundle.getString("truename");
				username=bundle.getString("username");
				user_image=bundle.getString("user_image");
				isok=bundle.getString("isok");
				societies_id=bundle.getString("societies_id");
			}
			
			try {
				// The avatar is fetched on a separate thread, and join makes onCreate wait until
				// the download and setImageBitmap have finished.
				Thread threa=new Thread(new Runnable(){
					@Override
					public void run() {
						image.setImageBitmap(ImageGet.getBitmapFromServer(user_image));
					}
				});
				threa.start();
				threa.join();
			} catch(Exception e){
				e.printStackTrace();
			}
			if(truename!=null){
			name.setText(truename);
			}else{
				name.setText("");
			}
			// The address label is the school name followed directly by the true name, with no
			// separator; it is empty if either one is null.
			if(school_name!=null&&truename!=null){
			address.setText(school_name+truename);
			}else{
				address.setText("");
			}
			fanhui=(ImageButton)super.findViewById(R.id.fanhui);
			joinorexit=(ImageButton)super.findViewById(R.id.joinorexit);
			showinfo=(TextView)super.findViewById(R.id.showinfo);
			huodongbut=(ImageButton)super.findViewById(R.id.huodongbut);
			chengyuanbut=(ImageButton)super.findViewById(R.id.chengyuanbut);
			gonggaobut=(ImageButton)super.findViewById(R.id.gonggaobut);
			jianjiebut=(ImageButton)super.findViewById(R.id.jianjiebut);
			fanhui.setOnClickListener(new FanhuiOnClickListener());
			huodongbut.setOnClickListener(new HuodongOnClickListener());
			chengyuanbut.setOnClickListener(new ChengyuanOnClickListener());
			gonggaobut.setOnClickListener(new GonggaoOnClickListener());
			jianjiebut.setOnClickListener(new JianjieOnClickListener());
			
			count=(TextView)super.findViewById(R.id.count);
			
			shthomeList=(ListView)super.findViewById(R.id.shthomeList);
			
			// Generated layout resource ids are nonzero, so the activity tab gets the huodongbut1
			// background.
			temp = R.layout.shetuanhomejoinorexit;
			if (temp != 0) {
				huodongbut.setBackgroundResource(R.drawable.huodongbut1);
			}else{
				huodongbut.setBackgroundResource(R.drawable.huodongbut);
			}
				
				// Only register_status "4" in the usertype preferences shows the join/exit
				// control; any other value, including a missing one, hides it.
				SharedPreferences preferences = getSharedPreferences("usertype", Context.MODE_PRIVATE);
				String register_status = preferences.getString("register_status", "");
				
				if("4".equals(register_status)){
					// An isok value other than the three checked here, such as null, leaves the
					// button visible with no click listener.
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
					}else if("已申请".equals(isok)){
						joinorexit.setVisibility(View.GONE);
						showinfo.setText("已申请");
					}
				}else{
					joinorexit.setVisibility(View.GONE);
				}
				
				
				
				// Builds the one-row placeholder list that is used when getInfo reports no data.
				for (int x = 0; x < info.length; x++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("cardname", info[x]);
					list.add(map);
				}
				
				
				// getInfo blocks on the network and sets isExistData as a side effect, so it must
				// run before the adapter is chosen below.
				listData=getInfo();
				
				// SimpleAdapter binds map keys to view ids by position: activity_name to
				// titlename, activity_publish to publishtime, activity_time to time, and so on.
				if(isExistData==true){
					//数组中有数据
					listAdapter=new SimpleAdapter(this,listData,R.layout.ijoinactitylist,new String[]{"activity_name","activity_publish","activity_time","activity_location","activity_current_number"},
							new int[]{R.id.titlename,R.id.publishtime,R.id.time,R.id.location,R.id.currentnum}
							);
				}else{
					//数组中没有数据
					listAdapter=new SimpleAdapter(this, list, R.layout.textviewinfo, new String[] { "cardname" }, new int[] { R.id.cardname });
				}
				
				shthomeList.setAdapter(listAdapter);
				// countnum comes from listData even in the placeholder case, where the count label
				// is hidden.
				countnum=listData.size();
				if(isExistData==true){
					count.setText("现有活动共" + countnum + "场");
				}else{
					count.setVisibility(View.GONE);
				}
				
	}
	
	/**
	 * Fetches the society's activity list as a JSON array and turns each element into a map for
	 * the adapter, storing activity_id and isExistData as it goes. If the request or parsing
	 * fails, it returns whatever rows were added before the failure.
	 */
	private List<Map<String, Object>> getInfo() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// societies_id is appended without encoding; a null value becomes the literal text "null".
		final String url="http://203.0.113.10/activitylist/action/action_my_societies_activity_list.jsp?societies_id="+societies_id;
		try {
			Thread thread = new Thread(new Runnable() {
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
			// After join, content holds this response. If the request threw, content keeps its
			// earlier value (null on first use), JSONArray throws, and the catch returns an empty
			// list with isExistData unchanged.
			thread.join();
			JSONArray arrays = new JSONArray(content);
			for (int i = 0; i < arrays.length(); i++){
				JSONObject s = arrays.getJSONObject(i);
				
				activity_id = s.getString("activity_id");
				String publish = s.getString("activity_publish");
				String Time = s.getString("activity_time");
				Map<String, Object> map = new HashMap<String, Object>();
				//activity_id为0表示没有活动
				if ("0".equals(s.getString("activity_id"))) {
					map.put("activity_id", activity_id);
					map.put("activity_name", s.getString("activity_name"));
					map.put("activity_location", s.getString("activity_location"));
					map.put("activity_publish", publish);
					map.put("activity_status", s.getString("activity_status"));
					map.put("activity_time", Time);
					map.put("activity_current_number", s.getString("activity_current_number"));
					map.put("activity_maximum_number", s.getString("activity_maximum_number"));
					list.add(map);
					isExistData = false;
				} else {
					// Real rows keep the first 16 characters of each timestamp, so "yyyy-MM-dd
					// HH:mm:ss" becomes "yyyy-MM-dd HH:mm". A shorter string makes substring
					// throw, and the catch returns the rows added so far.
					String publishs = publish.substring(0, 16);
					String Times = Time.substring(0, 16);
					map.put("activity_id", activity_id);
					map.put("activity_name", s.getString("activity_name"));
					map.put("activity_location", s.getString("activity_location"));
					map.put("activity_publish", publishs);
					map.put("activity_status", s.getString("activity_status"));
					map.put("activity_time", Times);
					map.put("activity_current_number", s.getString("activity_current_number"));
					map.put("activity_maximum_number", s.getString("activity_maximum_number"));
					list.add(map);
					isExistData = true;
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Copies the user and society fields into the shared intent. The callers then overwrite
	 * user_id, truename and user_image with the second set and add the remaining extras.
	 */
	private void getData() {
		// 传入数据
		it.putExtra("user_id", user_id);
		it.putExtra("user_image", user_image);
		it.putExtra("school_id", school_id);
		it.putExtra("school_name", school_name);
		it.putExtra("truename", truename);
		it.putExtra("username", username);
		it.putExtra("societies_id", societies_id);
		it.putExtra("isok", isok);
	}
	private class HuodongOnClickListener implements OnClickListener{
		/**
		 * The activity tab is the current screen, so its click does nothing.
		 */
		@Override
		public void onClick(View v) {
		}
	}
	private class ChengyuanOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			getData();
			it.setClass(Shetuanhomea.this, Shetuanhomem.class);
			
			it.putExtra("user_id", user_ids);
			it.putExtra("truename", truenames);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_images);
			// finish() right after starting the next screen removes this one from the back stack,
			// so request code 0 never brings a result back here.
			startActivityForResult(it, 0);
			finish();
		}
	}
	private class GonggaoOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			getData();
			// Same extras as the member button, sent to Shetuanhomeg.
			it.setClass(Shetuanhomea.this, Shetuanhomeg.class);
			
			it.putExtra("user_id", user_ids);
			it.putExtra("truename", truenames);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_images);
			startActivityForResult(it, 0);
			finish();
		}
	}
	private class JianjieOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			getData();
			// Same extras as the member button, sent to Shetuanhomeb.
			it.setClass(Shetuanhomea.this, Shetuanhomeb.class);
			
			it.putExtra("user_id", user_ids);
			it.putExtra("truename", truenames);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_images);
			startActivityForResult(it, 0);
			finish();
		}
	}
	private class FanhuiOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
				finish();
		}	
	}

	private class JoinOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			String username1 = null;
			String truename1 = null;
			// username and truename are URL-encoded for the query, while user_id and societies_id
			// are appended as they are.
			try {
				username1 = URLEncoder.encode(username, "UTF-8");
				truename1 = URLEncoder.encode(truename, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			final String urljoin="http://203.0.113.10/activitylist/action/action_societies_join.jsp?user_id="+user_id
								 +"&societies_id="+societies_id+"&sender_name="+username1+"&recipient_name="+truename1;
			try{
				Thread thread=new Thread(new Runnable(){
					public void run() {
						try{
							content = HttpGetContent.getContent(urljoin);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
				thread.start();
				thread.join();
				JSONObject object = new JSONObject(content);
				String code = object.getString("return_code");
				// Return code "1" means the application was accepted. The button is hidden and
				// "已申请" is shown, the same state onCreate shows when isok is "已申请". Any other code
				// leaves the screen unchanged.
				if ("1".equals(code)) {
					Toast toast=Toast.makeText(Shetuanhomea.this, "加入成功", Toast.LENGTH_SHORT);
					toast.show();
					joinorexit.setVisibility(View.GONE);
					showinfo.setText("已申请");
					
				}
				} catch (Exception e) {
				e.printStackTrace();
				}
				}
			}

	private class ExitOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Asks the server to remove user_id from the society's members; both values are
			// appended without encoding.
			final String urlexit = "http://203.0.113.10/activitylist/action/action_exit_societies.jsp?" + "societies_id=" + societies_id + "&societies_member_user_id=" + user_id;
			try{
				Thread thread=new Thread(new Runnable(){
						public void run() {
							try{
								content = HttpGetContent.getContent(urlexit);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					});
					thread.start();				
					thread.join();
					JSONObject objectex = new JSONObject(content);
					String code = objectex.getString("return_code");
					// On success only a toast appears; the exit button stays and isok is not
					// updated.
					if ("1".equals(code)) {
						Toast toast = Toast.makeText(Shetuanhomea.this, "已退出", Toast.LENGTH_SHORT);
						toast.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					}
			}
		}		

	private class ShowOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// A fresh local Intent is used, so nothing left in the shared it field by getData goes
			// along to the image browser.
			Intent it = new Intent();
			it.setClass(Shetuanhomea.this,ShowAllImage.class);
			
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
	
	private class ActionOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			Intent it=new Intent();
			it.setClass(Shetuanhomea.this, ActionHome.class);
			
			it.putExtra("school_id", school_id);    		
			// ActionHome receives user_ids under both userId and user_id.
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
	
	private class MyOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			
			SharedPreferences preferences = getSharedPreferences("usertype", Context.MODE_PRIVATE);
			// A user_type of "0" opens MyHomePage and "1" opens TeamHomePage; the same user extras
			// are passed either way.
			String user_type = preferences.getString("user_type", "");    //查看当前登录的用户类型
			
			Intent it=new Intent();
			
			if("0".equals(user_type)){
			  it.setClass(Shetuanhomea.this, MyHomePage.class);
			}else if("1".equals(user_type)){
			  it.setClass(Shetuanhomea.this,TeamHomePage.class);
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
