/*
 * Shows the current user's message records in a list and lets them move to the other top-level
 * screens. onCreate wires the bottom navigation buttons and loads the list once through getInfo,
 * which fetches a JSON array over HTTP on a worker thread and waits for it. It then reads the
 * session extras that the navigation listeners pass on. The adapter renders time, content and a
 * review marker from one map per message, and an item click copies the chosen map into fields and
 * opens NewsrecordShow for review items. The "usertype" preferences supply the register status
 * that filters review messages and the user type that picks the home page.
 */
package com.demo.huodongb.selfHomePage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionHome;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.huodongb.teamHomePage.TeamHomePage;
import com.demo.units.HttpGetContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// 消息记录列表
public class Newsrecord extends Activity {
	//返回按钮
	private ImageButton fanhui = null;
	/**
	 * Session values copied from the launching intent in onCreate and forwarded unchanged to the
	 * screens opened by the navigation buttons.
	 */
	String truename = null;
	String school_name = null;
	String department_name = null;
	String class_name = null;
	String school_id = null;
	String user_id = null;
	String newMessageNumber = null;
	//列表
	private ListView newrecordlist = null;
	/**
	 * One map per message built by getInfo, with string values under the message_* keys; the
	 * adapter, the item listener and the reply handler all index or change this same list.
	 */
	List<Map<String, Object>> listData = null;
	ListViewAdapter myAdapter = null;
	private ImageButton show = null;
	private ImageButton action = null;
	private ImageButton my = null;
	/**
	 * Raw response body written by the worker thread in getInfo and parsed after join returns; if
	 * the request throws it stays null, the JSONArray constructor then fails and the list comes
	 * back empty.
	 */
	private String content;
	/**
	 * These message_* fields hold copies of the clicked message's values, filled in the item
	 * listener and passed as extras to NewsrecordShow.
	 */
	String message_reply_flg = null;
	String message_item_time = null;
	String message_item_content = null;
	String message_item_id = null;
	String message_range_item_type = null;
	String message_sender_item_id = null;
	String message_affair_item_id = null;
	String message_affair_item_type = null;
	String message_affair_item_name = null;
	String message_reply_id = null;
	String user_image = null;
	String user_type = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置应用程序无标题
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加载组件
		super.setContentView(R.layout.newrecord);
		show=(ImageButton)super.findViewById(R.id.show);
    	action=(ImageButton)super.findViewById(R.id.action);
    	my=(ImageButton)super.findViewById(R.id.my);
    	show.setOnClickListener(new ShowOnClickListener());		
    	action.setOnClickListener(new ActionOnClickListener());
    	my.setOnClickListener(new MyOnClickListener());
		fanhui = (ImageButton) super.findViewById(R.id.fanhui);
		newrecordlist = (ListView) super.findViewById(R.id.newrecordlist);
		
		// The list is loaded before the extras are read below, so getInfo reads user_id from the
		// intent itself instead of relying on the field.
		listData = getInfo();//获得消息列表
		myAdapter = new ListViewAdapter(Newsrecord.this);
		newrecordlist.setAdapter(myAdapter);
		newrecordlist.setOnItemClickListener(new ListOnItemListener());//消息列表的点击事件
		// 按钮监听
		fanhui.setOnClickListener(new FanhuiOnClickListener());
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			truename = bundle.getString("truename");
			school_name = bundle.getString("school_name");
			department_name=bundle.getString("department_name");
			class_name = bundle.getString("class_name");
			school_id = bundle.getString("school_id");
			user_id = bundle.getString("user_id");
			newMessageNumber = bundle.getString("newMessageNumber");
			user_image=bundle.getString("user_image");
		}
		//获得个人用户类型
		SharedPreferences shares = getSharedPreferences("usertype", MODE_PRIVATE);
		// A value of "0" or "1" later decides which home page the "my" button opens; a missing key
		// yields the empty string, which matches neither.
		user_type = shares.getString("user_type", "");
	}
	String activity_id = null;

	//获得消息数据
	private List<Map<String, Object>> getInfo() {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			user_id = bundle.getString("user_id");
		}
		// Only the first page is requested: num 1 with maxnum 30 asks the server for up to 30
		// rows.
		int num = 1;
		int maxnum = 30;// 每页30行
		String strUrlGetInfo = "http://203.0.113.10/activitylist/action/action_my_message.jsp?user_id="+user_id+"&num="+num +"&maxnum="+maxnum;
		final String url = strUrlGetInfo;
		try {
			Thread net = new Thread(new Runnable() {
				public void run() {
					try {
						content = HttpGetContent.getContent(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			net.start();
			// join blocks the calling thread until the request finishes, so content is already
			// set, or still null, when parsing starts.
			net.join();
			SharedPreferences shares = getSharedPreferences("usertype", MODE_PRIVATE);
			String register_status = shares.getString("register_status", "");//注册状态
			JSONArray jay = new JSONArray(content);
			for (int i = 0; i < jay.length(); i++) {
				JSONObject job = jay.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				// A message_id of "0" marks a row that is not shown, so such entries are dropped.
				if (!"0".equals(job.getString("message_id"))) {
					// Review messages (reply flag "1") are kept only for users whose register
					// status is "4"; for example, status "" or "2" hides every flag-"1" row
					// through continue.
					if ("1".equals(job.getString("message_reply_flg"))) {
						if ("4".equals(register_status) == false) {
							continue;//跳过这次循环
						}
					}
					String message_time=job.getString("message_time");
					// Keeps the first 19 characters of the time string; a value shorter than 19
					// throws, the outer catch ends the loop, and only the rows added before it are
					// returned.
					message_time=message_time.substring(0,19);
					map.put("message_id", job.getString("message_id"));
					map.put("message_time", message_time);
					map.put("message_content", job.getString("message_content"));
					map.put("message_trace_id", job.getString("message_trace_id"));
					map.put("message_sender_id", job.getString("message_sender_id"));
					map.put("message_range_type", job.getString("message_range_type"));
					map.put("message_affair_id", job.getString("message_affair_id"));
					map.put("message_affair_type", job.getString("message_affair_type"));
					map.put("message_affair_name", job.getString("message_affair_name"));
					//判断消息是否有审核
					map.put("message_reply_flg", job.getString("message_reply_flg"));//检查是否有审核功能
					data.add(map);
				}
			}
		} catch (Exception e) {
			// Any network or parse error is printed and the rows collected so far are returned, so
			// the screen shows a partial or empty list.
			e.printStackTrace();
		}
		return data;
	}

	
	//消息回复审核,
	String respContent = null;
	private void msgReply(final Map<String, Object> msg) {
		String msgStatus = "1";//消息回复通过
		String urlReply = "http://203.0.113.10/activitylist/action/action_my_message_reply.jsp?message_id="
				+ msg.get("message_id") + "&message_range_type=" + msg.get("message_range_type") + "&isok="+msgStatus
				+ "&message_sender_id=" + msg.get("message_sender_id") + "&message_affair_id="
				+ msg.get("message_affair_id") + "&message_affair_type=" + msg.get("message_affair_type")
				+ "&message_affair_name=" + HttpGetContent.encode((String) msg.get("message_affair_name")) + "&message_reply_id="+user_id;
		try {
			Thread replyTask = new Thread() {
				public void run() {
					try {
						respContent = HttpGetContent.getContent(urlReply);
					} catch (Exception e) {
					}
				}
			};
			replyTask.start();
			replyTask.join();
			if (TextUtils.isEmpty(respContent) == false) {
				if ("0".equals(respContent) || "-1".equals(respContent)) {
					Toast.makeText(Newsrecord.this, "审核失败", Toast.LENGTH_SHORT).show();
				} else if ("1".equals(respContent)) {

					Toast.makeText(Newsrecord.this, "审核成功", Toast.LENGTH_SHORT).show();
					listData.remove(msg);
					myAdapter.notifyDataSetChanged();
				}
				respContent = null;
			}

		} catch (Exception e1) {
		}
	}

	// 返回上个界面
	private class FanhuiOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}

	//list点击事件
	private class ListOnItemListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//消息列表的点击事件
			message_reply_id = user_id;
			// position indexes listData directly, which matches the rows because the adapter's
			// getCount and getItem read the same list.
			Map<String, Object> msg = listData.get(position);
			// When the map is null the fields keep the values from the previous click.
			if(msg !=null){
				message_reply_flg=msg.get("message_reply_flg").toString();
				message_item_time=msg.get("message_time").toString();
				message_item_content=msg.get("message_content").toString();
				message_item_id=msg.get("message_id").toString();
				message_range_item_type=msg.get("message_range_type").toString();
				message_sender_item_id=msg.get("message_sender_id").toString();
				message_affair_item_id=msg.get("message_affair_id").toString();
				message_affair_item_type=msg.get("message_affair_type").toString();
				message_affair_item_name=msg.get("message_affair_name").toString();
			}
			//获得注册状态
			SharedPreferences shares = getSharedPreferences("usertype", MODE_PRIVATE);
			String register_status = shares.getString("register_status", "");//注册状态
			// Only review messages open the detail screen, and only for register status "4", the
			// same pairing getInfo uses to keep them; other taps do nothing.
			if(("1").equals(message_reply_flg)&&("4").equals(register_status)){
				Intent intent = new Intent();
				intent.setClass(Newsrecord.this, NewsrecordShow.class);
				intent.putExtra("message_reply_flg",message_reply_flg);
				intent.putExtra("message_item_time",message_item_time);
				intent.putExtra("message_item_content",message_item_content);
				intent.putExtra("message_item_id",message_item_id);
				intent.putExtra("message_range_item_type",message_range_item_type);
				intent.putExtra("message_sender_item_id",message_sender_item_id);
				intent.putExtra("message_affair_item_id",message_affair_item_id);
				intent.putExtra("message_affair_item_type",message_affair_item_type);
				intent.putExtra("message_affair_item_name",message_affair_item_name);
				intent.putExtra("message_reply_id",message_reply_id);
				// Request code 0 lets onActivityResult recognise the return from NewsrecordShow.
				startActivityForResult(intent, 0);
			}
		}
	}
	//监听回传
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// RESULT_OK from the detail screen closes this list as well; any other result leaves
			// it open as it is.
			if (requestCode == 0) {
				if (resultCode == RESULT_OK) {
					finish();
				}
			}
		}
	//自定义适配器
	private class ListViewAdapter extends BaseAdapter {
		LayoutInflater myInflater;// 定义inflater
		/**
		 * Scratch view references shared by all getView calls; they are reassigned from the
		 * inflated row or its holder before every use, so each row writes only into its own views.
		 */
		TextView message_time = null;
		TextView message_content = null;
		ImageButton pass = null;

		public ListViewAdapter(Context c) {
			myInflater = LayoutInflater.from(c);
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
			// The row position serves as the id, since the maps carry no numeric key.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder tag, so lookups by id happen only when
			// a row is first inflated.
			if (convertView == null) {
				convertView = myInflater.inflate(R.layout.newrecordlist, null);// 加载我们自定义的布局文件
				message_time = (TextView) convertView.findViewById(R.id.newstime);
				message_content = (TextView) convertView.findViewById(R.id.newcontent);
				//审核标记
				pass = (ImageButton) convertView.findViewById(R.id.pass);
				// 第一步创建一个holder对象，并将刚刚查找的三个view组件装在到holder中
				ViewHolder holder = new ViewHolder();
				holder.message_time = message_time;
				holder.message_content = message_content;
				holder.pass = pass;
				// 调用view的setTag类，将holder设置为view的一个标签（拿一个盒子将这三个文件装起来，给盒子打一个标签）
				convertView.setTag(holder);
			} else {// 缓存机制 ，里面加了holder就不用再去查找组件，拿出来便可以，提高效率，减少运存
				ViewHolder holder = (ViewHolder) convertView.getTag();
				message_time = holder.message_time;
				message_content = holder.message_content;
				pass = holder.pass;
			}
			message_time.setText((String) listData.get(position).get("message_time"));
			message_content.setText((String) listData.get(position).get("message_content"));
			String msg_reply_flg=(String) listData.get(position).get("message_reply_flg");
			// The pass button shows only for review messages; both branches are needed because a
			// recycled row keeps its previous visibility, and GONE also frees the button's space.
			if ("1".equals(msg_reply_flg)) {
				pass.setVisibility(View.VISIBLE);
			} else{
				pass.setVisibility(View.GONE);
			}
			return convertView;
		}

		//ViewHolder类
		private final class ViewHolder {
			public TextView message_time;
			public TextView message_content;
			public ImageButton pass;
		}

	}
	//----图片显示
	// 显示所有活动图片
	 private class ShowOnClickListener implements View.OnClickListener {
			public void onClick(View v) {				
				//启动另一个activity
				Intent it = new Intent();
				// Passes the session values on and finishes this screen, so the image screen takes
				// its place on the back stack.
				it.setClass(Newsrecord.this, ShowAllImage.class);
				it.putExtra("user_id", user_id);
				it.putExtra("truename", truename);
				it.putExtra("school_id", school_id);
				it.putExtra("newMessageNumber", newMessageNumber);//消息
				it.putExtra("school_name", school_name);
				it.putExtra("department_name", department_name);
				it.putExtra("class_name", class_name);
				it.putExtra("activity_id", activity_id);
				it.putExtra("user_image", user_image);
				//监听回传
				startActivityForResult(it, 0);//启动另一个指定的Activity
				finish();
			}
		}
	//----活动显示
	 private class ActionOnClickListener implements View.OnClickListener {
			public void onClick(View v) {
				//启动另一个activity
				Intent it = new Intent();
				it.setClass(Newsrecord.this, ActionHome.class);
				it.putExtra("school_id", school_id);
				// ActionHome receives the user id under both "userId" and "user_id".
				it.putExtra("userId", user_id);//userId
				it.putExtra("truename", truename);
				it.putExtra("newMessageNumber", newMessageNumber);//消息
				it.putExtra("school_name", school_name);
				it.putExtra("department_name", department_name);
				it.putExtra("class_name", class_name);
				it.putExtra("activity_id", activity_id);
				it.putExtra("user_image", user_image);
				it.putExtra("user_id", user_id);
				//监听回传
				startActivityForResult(it, 0);//启动另一个指定的Activity
				//关闭当前activity
				finish();
			}
		}
	//----我的显示
	 private class MyOnClickListener implements View.OnClickListener {
			public void onClick(View v) {
				//启动另一个activity
				Intent it = new Intent();
				// Only "0" and "1" choose a target class; the extras are the same for either home
				// page.
				if ("0".equals(user_type)) {//为0时为我的个人空间
					it.setClass(Newsrecord.this, MyHomePage.class);
				} else if ("1".equals(user_type)) {//为1时为团队主页
					it.setClass(Newsrecord.this, TeamHomePage.class);
				}
				it.putExtra("user_id", user_id);
				it.putExtra("truename", truename);
				it.putExtra("school_id", school_id);
				it.putExtra("newMessageNumber", newMessageNumber);//消息
				it.putExtra("school_name", school_name);
				it.putExtra("department_name", department_name);
				it.putExtra("class_name", class_name);
				it.putExtra("activity_id", activity_id);
				it.putExtra("user_image", user_image);
				//监听回传
				startActivityForResult(it, 0);//启动另一个指定的Activity
				finish();
			}
		}
}
