/*
 * Shows one society's home page on its announcements tab. onCreate reads the launching intent's
 * extras, loads the cover image and the announcement list from the server, then picks a join, exit
 * or applied state from the stored register_status and the isok extra. Each network call runs on a
 * new thread that the UI thread joins at once, so the shared content field is filled before it is
 * parsed. Tab and bottom-bar buttons copy the extras into an intent, open a sibling page and
 * finish this one; tapping an announcement opens its detail page by announcement_id.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class Shetuanhomeg extends Activity{
	/**
	 * Body of the latest server response, written by a worker thread and read only after join;
	 * getInfo, join and exit all reuse it, so each call overwrites the last.
	 */
	private String content;
	//按钮声明
	private ImageButton fanhui = null;
	private ImageButton joinorexit = null;
	private ImageView image = null;
	private TextView name = null;
	private TextView address = null;
	private TextView showinfo = null;
	private ImageButton huodongbut = null;
	private ImageButton chengyuanbut = null;
	private ImageButton gonggaobut = null;
	private ImageButton jianjiebut = null;
	private TextView count = null;
	//声明图片按钮
	private ImageButton show = null;
	private ImageButton action = null;
	private ImageButton my = null;
	//全局变量声明
	//现有公告条数
	int countnum = 0;
	String truename = null;
	String username = null;
	String user_image = null;
	String activity_id = null;
	private ListView shthomeList = null;
	//接受参数
	String societies_id = null;
	String user_id = null;
	List<Map<String, Object>> listData = null;
	private SimpleAdapter listAdapter = null;
	/**
	 * One intent shared by getData and the tab listeners, so the society extras put by getData
	 * travel with whichever tab is opened.
	 */
	Intent it = new Intent();
	/**
	 * Overwritten by the isok extra in onCreate; if that key is absent it becomes null, no
	 * join/exit branch matches, and the button keeps its layout look with no listener.
	 */
	String isok = "";
	//判断退出和加入图标
	private boolean isIconChange=true;
	/**
	 * Set by getInfo; it starts true so an empty or failed fetch still uses the announcement
	 * layout.
	 */
	private boolean isExistData = true;	
	/**
	 * Placeholder rows built from info, each keyed by cardname, shown instead of announcements
	 * when the server reports none.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	String [] info = new String [] {
			"目前没有公告"
	};
	int temp = 0;
	//图片按钮接参数
	String user_ids = null;
	String truenames = null;
	String school_id = null;
	String newMessageNumber = null;
	String school_name = null;
	String department_name = null;
	String class_name = null;
	String user_images = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除界面标题栏
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.shetuanhomem);
        //找控件
        show  = (ImageButton)super.findViewById(R.id.show);
        action  = (ImageButton)super.findViewById(R.id.action);
        my  = (ImageButton)super.findViewById(R.id.my);
        //三个图片按钮的监听器
        show.setOnClickListener(new ShowOnClickListener());
        action.setOnClickListener(new ActionOnClickListener());
        my.setOnClickListener(new MyOnClickListener());
        image = (ImageView)super.findViewById(R.id.image);
        name = (TextView)super.findViewById(R.id.name);
        address = (TextView)super.findViewById(R.id.address);
        //接址其他界面传过来的参数
        Bundle bundl = getIntent().getExtras(); 
        if(bundl != null){
		   user_ids = bundl.getString("user_id");
		   truenames = bundl.getString("truename");
		   newMessageNumber = bundl.getString("newMessageNumber");
		   department_name = bundl.getString("department_name");
		   class_name = bundl.getString("class_name");
		   user_images = bundl.getString("user_image");
	    }
        //接受参数
        Bundle bundle = getIntent().getExtras(); 
        if(bundle != null){
		   user_id = bundle.getString("user_id");
		   school_id = bundle.getString("school_id");
		   school_name = bundle.getString("school_name");
		   truename = bundle.getString("truename");
		   username = bundle.getString("username");
		   user_image = bundle.getString("user_image");
		   societies_id = bundle.getString("societies_id");
		   isok = bundle.getString("isok");
	    }
        //在子线程中加载封面头像并等待完成
        try {
			// The worker downloads and sets the cover bitmap; join blocks onCreate until it
			// finishes, so the image is in place before the page shows.
			Thread threa = new Thread(new Runnable() {
				public void run() {
					image.setImageBitmap(ImageGet.getBitmapFromServer(user_image));
				}
			});
			threa.start();
			threa.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//设置社团名称
		if(truename != null){
			name.setText(truename);
		}else{
			name.setText("");
		}
		// Only when both names are present is the address their plain concatenation, with no
		// separator.
		if(school_name != null && truename != null){
			address.setText(school_name+truename);
		}else{
			address.setText("");
		}
		//找图片按钮，并加监听器
		fanhui = (ImageButton)super.findViewById(R.id.fanhui);
		joinorexit = (ImageButton)super.findViewById(R.id.join);
		showinfo = (TextView)super.findViewById(R.id.showinfo);
		huodongbut = (ImageButton)super.findViewById(R.id.huodongbut);
		chengyuanbut = (ImageButton)super.findViewById(R.id.chengyuanbut);
		gonggaobut = (ImageButton)super.findViewById(R.id.gonggaobut);
		jianjiebut = (ImageButton)super.findViewById(R.id.jianjiebut);
		fanhui.setOnClickListener(new FanhuiOnClickListener());
		huodongbut.setOnClickListener(new HuodongOnClickListener());
		chengyuanbut.setOnClickListener(new ChengyuanOnClickListener());
		gonggaobut.setOnClickListener(new GonggaoOnClickListener());
		jianjiebut.setOnClickListener(new JianjieOnClickListener());
		count = (TextView)super.findViewById(R.id.count);
		shthomeList = (ListView)super.findViewById(R.id.shthomeList);
		//设置公告按钮的当前图标
		temp = R.layout.shetuanhomem;
		if(temp != 0){
			gonggaobut.setBackgroundResource(R.drawable.gonggaobut1);
		}else{
			gonggaobut.setBackgroundResource(R.drawable.gonggaobut);
		}
		for (int x = 0; x < info.length; x++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cardname", info[x]);
			list.add(map);
		}
		// getInfo must run before isExistData is read, because it sets that flag while parsing.
		listData = getInfo();
		// With real announcements the rows show title and time; otherwise the single placeholder
		// row uses the textviewinfo layout.
		if(isExistData){
			listAdapter = new SimpleAdapter(this, listData,R.layout.gonggaolist, new String[]{"announcement_title","announcement_time"},
                new int[] { R.id.gonggaotitle, R.id.gonggaotime });
		}else{
			listAdapter = new SimpleAdapter(this,list,R.layout.textviewinfo, new String[]{"cardname"},
                new int[] { R.id.cardname });
		}
		shthomeList.setAdapter(listAdapter);
		shthomeList.setOnItemClickListener(new AnnounceOnItemClickList());
		//设置现有公告条数
		countnum = listData.size();
		if(isExistData){
			count.setText("现有公告"+countnum+"条");
		}else{
			count.setVisibility(View.GONE);
		}
		//获取条件判断改变加入和退出按钮
		SharedPreferences sharedPre=getSharedPreferences("usertype", Context.MODE_PRIVATE); 
		String register_status = sharedPre.getString("register_status", "");
		if("4".equals(register_status)){
			if("".equals(isok)){
				// isIconChange is still true here because nothing earlier changes it, so both
				// inner branches always run.
				if (isIconChange) {
					joinorexit.setBackgroundResource(R.drawable.jiaru);
					isIconChange = true;
					joinorexit.setOnClickListener(new JoinOnClickListener());
				}
			}else if("已加入".equals(isok)){
				if (isIconChange) {
					joinorexit.setBackgroundResource(R.drawable.exit);
					joinorexit.setContentDescription("退出");
					isIconChange = true;
					joinorexit.setOnClickListener(new ExitOnClickListener());
				}
			}else if("已申请".equals(isok)){
				joinorexit.setVisibility(View.GONE);
				showinfo.setText("已申请");
			}
		}
	}
	//获取公告列表信息
	private List<Map<String, Object>> getInfo(){
		// Fetches the society's announcements as a JSON array and turns each element into a map
		// for the adapter, refreshing societies_id from the extras first.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		//获取参数社团id
		Bundle bundle = getIntent().getExtras(); 
		if(bundle != null){
			societies_id = bundle.getString("societies_id");
	     }
		// societies_id goes into the query as is; if the extra is missing the text "null" is sent.
		String url = "http://203.0.113.10/activitylist/action/action_societies_announcement.jsp?societies_id="+societies_id;
		try {
			final String urls = url;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						content = HttpGetContent.getContent(urls);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
			// join makes the fetch synchronous, so content holds this response (or stays as before
			// if the fetch threw) when parsing starts.
			thread.join();
			//通过json解析获得公告信息
			JSONArray jsArray_dt = new JSONArray(content);
			for (int x = 0; x < jsArray_dt.length(); x++) {
				JSONObject jsObject_dt = jsArray_dt.getJSONObject(x);
				String announcement_time = jsObject_dt.getString("announcement_time");
				Map<String, Object> map = new HashMap<String, Object>();
				//announcement_id为"0"表示没有公告
				if("0".equals(jsObject_dt.getString("announcement_id"))){
					map.put("announcement_id",jsObject_dt.getString("announcement_id"));
					map.put("announcement_time",announcement_time);
					map.put("announcement_title",jsObject_dt.getString("announcement_title"));
					list.add(map);
					// isExistData ends as whatever the last element sets, so a mixed array is
					// judged by its final row.
					isExistData = false;
				}else{
					//截取时间
					String announcement_time2 = announcement_time.substring(0, 16);
					map.put("announcement_id",jsObject_dt.getString("announcement_id"));
					map.put("announcement_time",announcement_time2);
					map.put("announcement_title",jsObject_dt.getString("announcement_title"));
					list.add(map);
					isExistData = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return list;
	}
	//按钮接参数
	private void getData(){
		// Loads the society context into the shared intent; tab listeners call it first and then
		// replace user_id, truename and user_image with their copies.
		it.putExtra("user_id", user_id);
		it.putExtra("user_image", user_image);
		it.putExtra("school_id",school_id);
		it.putExtra("school_name",school_name); 
		it.putExtra("truename",truename);
		it.putExtra("username",username);
		it.putExtra("societies_id",societies_id);
		it.putExtra("isok",isok);
	}
	//退出社团
	private class ExitOnClickListener implements OnClickListener{
		/**
		 * Sends the exit request for this user and society, blocking until the reply is read;
		 * return_code "1" only shows a toast and leaves the button as it was.
		 */
		public void onClick(View v) {
			String urlexit = "http://203.0.113.10/activitylist/action/action_exit_societies.jsp?societies_id="+societies_id+
					"&societies_member_user_id="+user_id;
			try {
				 Thread thread = new Thread(new Runnable() {
					 public void run() {
						 try {
							 content = HttpGetContent.getContent(urlexit);
						 } catch (Exception e) {
							 e.printStackTrace();
						 }
					 }
				 });
				 thread.start();
				 thread.join();
				 // The reply must be a JSON object with return_code; anything else throws and is
				 // caught below, so no message is shown.
				 JSONObject jsObject_dt = new JSONObject(content);
				 String return_code = jsObject_dt.getString("return_code");
				 if("1".equals(return_code)){
					Toast.makeText(Shetuanhomeg.this, "已退出", Toast.LENGTH_SHORT).show();
				 }
		     }catch (Exception e) {
					e.printStackTrace();
			}
		}
	}
	//加入社团，并传参
	private class JoinOnClickListener implements OnClickListener{
		/**
		 * Sends a join request and, on success, switches the page to the applied state.
		 */
		public void onClick(View v) {
			String username1 = null;
			String truename1 = null;
			try {
				// Encoding lets Chinese names pass in the query string; username becomes
				// sender_name and the society's truename becomes recipient_name.
				username1 = URLEncoder.encode(username,"UTF-8");
				truename1 = URLEncoder.encode(truename,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String urljoin = "http://203.0.113.10/activitylist/action/action_societies_join.jsp?user_id="+user_id+
					"&societies_id="+societies_id+"&sender_name="+username1+"&recipient_name="+truename1;
			try {
				 Thread thread = new Thread(new Runnable() {
					 public void run() {
						 try {
							 content = HttpGetContent.getContent(urljoin);
						 } catch (Exception e) {
							 e.printStackTrace();
						 }
					 }
				 });
				 thread.start();
				 thread.join();
				 JSONObject jsObject_dt = new JSONObject(content);
				 String return_code = jsObject_dt.getString("return_code");
				 // On success the button is hidden and "已申请" shown, matching the state onCreate
				 // builds when isok is "已申请".
				 if("1".equals(return_code)){
					 Toast.makeText(Shetuanhomeg.this, "加入成功", Toast.LENGTH_SHORT).show();
					 joinorexit.setVisibility(View.GONE);
					 showinfo.setText("已申请");
				 }
		     }catch (Exception e) {
					e.printStackTrace();
			}
		}
	}
	//活动
	private class HuodongOnClickListener implements OnClickListener{
		/**
		 * Opens the activities tab; getData fills the society extras, the lines after put the user
		 * copies, and this page finishes so the tabs replace one another.
		 */
		public void onClick(View v) {
			getData();
			it.setClass(Shetuanhomeg.this,Shetuanhomea.class);
			it.putExtra("user_id", user_ids);
			it.putExtra("truename",truenames);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_images);
			Shetuanhomeg.this.startActivityForResult(it, 0);
			Shetuanhomeg.this.finish();
		}
	}
	//成员
	private class ChengyuanOnClickListener implements OnClickListener{
		/**
		 * Same flow as the activities tab, opening the members page.
		 */
		public void onClick(View v) {
			getData();
			it.setClass(Shetuanhomeg.this,Shetuanhomem.class);
			it.putExtra("user_id", user_ids);
			it.putExtra("truename",truenames);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_images);
			Shetuanhomeg.this.startActivityForResult(it, 0);
			Shetuanhomeg.this.finish();
		}
	}
	//公告
	private class GonggaoOnClickListener implements OnClickListener{
		/**
		 * Does nothing, since this page is already the announcements tab.
		 */
		public void onClick(View v) {
		}
	}
	//简介
	private class JianjieOnClickListener implements OnClickListener{
		/**
		 * Same flow as the other tabs, opening the introduction page.
		 */
		public void onClick(View v) {
			getData();
			it.setClass(Shetuanhomeg.this,Shetuanhomeb.class);
			it.putExtra("user_id", user_ids);
			it.putExtra("truename",truenames);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_images);
			Shetuanhomeg.this.startActivityForResult(it, 0);
			Shetuanhomeg.this.finish();
		} 
	}
	//返回
	private class FanhuiOnClickListener implements OnClickListener{
		/**
		 * Closes this page and returns to whatever started it.
		 */
		public void onClick(View v) {
			Shetuanhomeg.this.finish();
		}
	}
	//我
	private class MyOnClickListener implements OnClickListener{
		/**
		 * Chooses the personal home for user_type "0" and the society home for "1"; for other
		 * values the intent gets no class.
		 */
		public void onClick(View v) {
				SharedPreferences sharedPre=Shetuanhomeg.this.getSharedPreferences("usertype", Context.MODE_PRIVATE); 
				String user_type = sharedPre.getString("user_type", "");
				Intent it = new Intent();
				//个人用户
				if("0".equals(user_type)){
					it.setClass(Shetuanhomeg.this,MyHomePage.class);
				}
				//社团用户
				else if("1".equals(user_type)){
					it.setClass(Shetuanhomeg.this,TeamHomePage.class);
				}
				// Uses a fresh local intent, so the society extras from getData are not forwarded
				// here.
				it.putExtra("user_id", user_ids);
				it.putExtra("truename",truenames);
				it.putExtra("school_id",school_id);
				it.putExtra("newMessageNumber", newMessageNumber);
				it.putExtra("school_name",school_name);
				it.putExtra("department_name", department_name);
				it.putExtra("class_name", class_name);
				it.putExtra("activity_id", activity_id);
				it.putExtra("user_image", user_images);
				Shetuanhomeg.this.startActivityForResult(it, 0);
				Shetuanhomeg.this.finish();
			}
		}
	//秀
	private class ShowOnClickListener implements OnClickListener{
		/**
		 * Opens the image show page with only the user extras, then finishes this page.
		 */
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(Shetuanhomeg.this, ShowAllImage.class);
			it.putExtra("user_id", user_ids);
			it.putExtra("truename",truenames);
			it.putExtra("school_id",school_id);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name",school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_images);
			Shetuanhomeg.this.startActivityForResult(it, 0);
			Shetuanhomeg.this.finish();
		}
	}
	//动
	private class ActionOnClickListener implements OnClickListener{
		public void onClick(View v) {
			Intent it = new Intent();
	    	it.setClass(Shetuanhomeg.this, ActionHome.class);
	    	it.putExtra("school_id", school_id);
			// ActionHome receives the user id under both "userId" and "user_id".
			it.putExtra("userId",user_ids);
			it.putExtra("truename", truenames);
			it.putExtra("newMessageNumber",newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("activity_id", activity_id);
			it.putExtra("user_image", user_images);
			it.putExtra("user_id", user_ids);
	    	Shetuanhomeg.this.startActivityForResult(it, 0);
	    	Shetuanhomeg.this.finish();
		}
	}
	//公告ListView列表的点击事件
	private class AnnounceOnItemClickList implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			  //获取当前所点击行的announcement_id参数
			  Intent it = new Intent();
			  // The adapter's row is the map built for it; in placeholder mode that map holds only
			  // cardname, so the announcement_id passed on is null.
			  HashMap<String, String> map = (HashMap<String, String>) listAdapter.getItem(position);
		      String announcement_id  = map.get("announcement_id");
		      it.putExtra("announcement_id", announcement_id);
		      it.setClass(Shetuanhomeg.this,Gonggaocontent.class);
		      Shetuanhomeg.this.startActivity(it);
		}
	}
}
