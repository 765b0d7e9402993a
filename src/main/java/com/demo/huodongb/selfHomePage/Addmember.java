/*
 * Shows a screen where a circle's users can be searched by name initials within a school and
 * invited into the circle. On creation it reads the caller's extras and wires the buttons, then
 * getInfo runs two blocking HTTP fetches. The first fills memberIsok with each existing member's
 * status; the second fills listData with matching users and installs an AddmemberAdapter. Each row
 * the adapter draws shows a status label or an add button, and ListOnItemClickListener binds that
 * button to send the invite request. The search button clears listData and reruns getInfo, and the
 * three bottom buttons open other screens with the user's extras and finish this one.
 */
package com.demo.huodongb.selfHomePage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.demo.units.HttpGetContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Addmember extends Activity {

	/**
	 * Holds the name-initial filter text, which getInfo reads on every search; it is empty on the
	 * first load from onCreate, so that query sends an empty filter.
	 */
	private EditText inputname = null;// 搜索用户
	
	String circle_id = null;
	String circle_owner_id = null;
	String school_id = null;
	String user_id = null;
	/**
	 * Scratch holders for one member row while getInfo copies statuses into memberIsok.
	 */
	String user_id_item = null;
	String isok = null;
	/**
	 * Keys are user ids and values are status codes; getView maps "0", "1" and "2" to labels and
	 * hides the add button. getInfo rebuilds the map, and a successful invite records "0".
	 */
	Map<String, String> memberIsok = new HashMap<String, String>();// 每个圈子成员的邀请状态
	
	String member_name_initial_pinyin = null;//输入的好友的首字母

	private ImageButton serach = null;
	private ImageButton fanhui = null;
	private ListView addmemberlist = null;

	private ImageButton show = null;
	private ImageButton action = null;
	private ImageButton my = null;

	// 线程处理
	private String content;
	/**
	 * Background fetch threads write content and contents, and the waiting code reads them only
	 * after join returns.
	 */
	private String contents;
	// 创建一个以List<Map<String,Object>>的类型,就相当于创建一个二维数组
	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

	AddmemberAdapter listItemAdapter = null;

	// 图片异步处理
	AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	/**
	 * Set to false when a returned row's truename is "0"; it is read only in onCreate, before the
	 * first getInfo call.
	 */
	private boolean isExsitData = true;

	// 接收传递来的值
	String user_ids = null;
	String truename = null;
	String newMessageNumber = null;
	String school_name = null;
	String department_name = null;
	String class_name = null;
	String activity_id = null;
	String user_image = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.setContentView(R.layout.addmember);

		show = (ImageButton) super.findViewById(R.id.show);
		action = (ImageButton) super.findViewById(R.id.action);
		my = (ImageButton) super.findViewById(R.id.my);

		show.setOnClickListener(new ShowOnClickListener());
		action.setOnClickListener(new ActionOnClickListener());
		my.setOnClickListener(new MyOnClickListener());

		// 接收传递的数据
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			user_ids = bundle.getString("user_id");
			truename = bundle.getString("truename");
			newMessageNumber = bundle.getString("newMessageNumber");
			school_name = bundle.getString("school_name");
			department_name = bundle.getString("department_name");
			class_name = bundle.getString("class_name");
			user_image = bundle.getString("user_image");
		}

		// The same extras bundle is read again, this time for the circle ids that the status and
		// invite requests need.
		Bundle bundles = this.getIntent().getExtras();
		if (bundles != null) {
			circle_id = bundles.getString("circle_id");
			circle_owner_id = bundles.getString("circle_owner_id");
		}
		
		fanhui = (ImageButton) super.findViewById(R.id.fanhui);
		serach = (ImageButton) super.findViewById(R.id.serach);
		inputname = (EditText) super.findViewById(R.id.inputname);
		fanhui.setOnClickListener(new FanhuiOnClickListener());
		serach.setOnClickListener(new SerchOnClickListener());
		
		// 给listview列表添加数据
		addmemberlist = (ListView) super.findViewById(R.id.addmemberlist);
		// isExsitData starts true, so on creation getInfo runs and its result, which is listData
		// itself, is assigned back to the field.
		if (isExsitData) {
			listData = getInfo();
		} else {
			listData = null;
		}

		addmemberlist.setOnItemClickListener(new ListOnItemClickListener());
		
	}
		
	/**
	 * Builds the list in two phases. It first loads the circle's member statuses, then queries
	 * users by the typed initials and the school id. It skips the logged-in user, appends the rest
	 * to listData and attaches a fresh adapter. Any failure is caught and printed, and whatever
	 * was added so far stays in listData.
	 */
	private List<Map<String, Object>> getInfo() {

			String memberUrl = "http://203.0.113.10/activitylist/action/action_circle_member_status.jsp?circle_id="
					+ circle_id;
			try {

				final String url = memberUrl;
				// The fetch runs on a new thread, and join makes the caller wait, so contents is
				// set before it is parsed.
				Thread thread1 = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							contents = HttpGetContent.getContent(url);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				thread1.start();
				thread1.join();

				JSONArray jsonArray1 = new JSONArray(contents);
				// Clearing only after parsing succeeds means a failed status fetch keeps the
				// previous statuses.
				memberIsok.clear();
				for (int j = 0; j < jsonArray1.length(); j++) {
					JSONObject jsonObject1 = jsonArray1.getJSONObject(j);

					user_id_item = jsonObject1.getString("user_id");
					isok = jsonObject1.getString("isok");
					memberIsok.put(user_id_item, isok);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			String listUrl = null;
			
			String user_login_id = null;
		
			// school_id is first assigned here, so the navigation buttons forward it only after
			// getInfo has run.
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				school_id = bundle.getString("school_id");
				user_login_id = bundle.getString("user_id");
			}
			
			member_name_initial_pinyin = inputname.getText().toString();
			// Only the initials are URL-encoded. For example, input "zs" with school id 7 gives
			// "...?member_name_initial_pinyin=zs&school_id=7".
			listUrl = "http://203.0.113.10/activitylist/action/action_invite_circle_member_list.jsp?"
					+ "member_name_initial_pinyin=" + Uri.encode(member_name_initial_pinyin)
					+ "&school_id=" + school_id;

			try {

				final String url = listUrl;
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

				// Clearing content before the fetch makes a failed request leave it null, so
				// parsing throws and the adapter is not replaced.
				content = null;
				thread.start();
				thread.join();

				JSONArray jsonArray = new JSONArray(content);

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					user_id = jsonObject.getString("user_id");
					
					Map<String, Object> map = new HashMap<String, Object>();

					// 是本人就不显示，跳过
					if (user_id.equals(user_login_id)) {
						continue;
					}

					// 页面展现不存在数据
					if ("0".equals(jsonObject.getString("truename"))) {
						isExsitData = false;
					} else {
						map.put("user_id", user_id);
						map.put("truename", jsonObject.getString("truename"));
						map.put("user_image",
								jsonObject.getString("user_image"));
						map.put("school_name",
								jsonObject.getString("school_name"));
						map.put("department_name",
								jsonObject.getString("department_name"));
						map.put("class_name", jsonObject.getString("class_name"));

						listData.add(map);

						isExsitData = true;
					}
				}

				// Each call makes a new adapter, but every adapter reads the shared listData and
				// memberIsok fields rather than a copy.
				listItemAdapter = new AddmemberAdapter(this);
				addmemberlist.setAdapter(listItemAdapter);
				listItemAdapter.notifyDataSetChanged();

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Returns the same list object the field already holds.
			return listData;
		}

	// listView自定义adapter
	public class AddmemberAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public AddmemberAdapter(Context context) {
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
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				// Rows are inflated only when no recycled view is given, and the looked-up child
				// views are cached in the tag.
				convertView = mInflater.inflate(R.layout.addmemberlist, null);// 自定义listView的布局：addmemberlist

				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.schoolname = (TextView) convertView
						.findViewById(R.id.schoolname);
				holder.departmentname = (TextView) convertView
						.findViewById(R.id.departmentname);
				holder.classname = (TextView) convertView
						.findViewById(R.id.classname);
				holder.add = (ImageView) convertView.findViewById(R.id.add);
				holder.inviteinfo = (TextView) convertView.findViewById(R.id.inviteinfo);
				convertView.setTag(holder);

			} else
				holder = (ViewHolder) convertView.getTag();

			// 网络图片转换，从url中读取图片
			String imageurl = (String) listData.get(position).get("user_image");//取得图片地址
			holder.image.setTag(imageurl);

			asyncImageLoader.loadDrawable(imageurl,
					holder.image, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							if (imageDrawable != null) {
								imageView.setImageDrawable(imageDrawable);
							} else {
								// Falls back to a local drawable when the loader returns no image.
								imageView.setImageResource(R.drawable.man);
							}
						}
					});

			holder.name.setText((String) listData.get(position).get("truename"));
			holder.schoolname.setText((String) listData.get(position).get(
					"school_name"));
			holder.departmentname.setText((String) listData.get(position).get(
					"department_name"));
			holder.classname.setText((String) listData.get(position).get(
					"class_name"));
			
			// A recycled row keeps the state of the member it showed before, for example a hidden
			// add button, so both views are reset before the status is applied.
			holder.add.setImageResource(R.drawable.add);
			holder.add.setVisibility(View.VISIBLE);
			holder.inviteinfo.setText("");
			//根据邀请状态显示已邀请、已加入或已退出，并隐藏添加按钮
			String isok = memberIsok.get(listData.get(position).get("user_id"));
			if(isok != null) {
				if("0".equals(isok)) {
					holder.add.setVisibility(View.GONE);
					holder.inviteinfo.setText("\u5df2\u9080\u8bf7");
				} else if("1".equals(isok)) {
					holder.add.setVisibility(View.GONE);
					holder.inviteinfo.setText("\u5df2\u52a0\u5165");
				} else if("2".equals(isok)) {
					holder.add.setVisibility(View.GONE);
					holder.inviteinfo.setText("\u5df2\u9000\u51fa");
				}
			}
			// 添加按钮绑定本行的成员（复用的行不再邀请之前显示的成员）
			new ListOnItemClickListener().onItemClick(addmemberlist, convertView, position, position);

			return convertView;
		}
	}

	// 关键词查询
	private class SerchOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// getInfo appends rather than replaces, so the old results must be cleared first to
			// avoid duplicates.
			listData.clear();
			// 重新加载
			getInfo();
		}
	}

	// 返回按钮事件
	private class FanhuiOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	// 列表条目点击事件
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int index,
				long id) {
			
			Map<String, Object> params = null;
			//取得点击item的position的数据
			params = listData.get(index);
			
			final ImageView imgAdd = (ImageView) view.findViewById(R.id.add);
			final TextView inviteinfo = (TextView) view.findViewById(R.id.inviteinfo);
			
			final Map<String, Object> finalParams = params;
			
			imgAdd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String large_user_id = null;
					
					if (finalParams != null) {
						large_user_id = (String) finalParams.get("user_id");
					} 
					
					final String user_added_id = large_user_id;
					String returnCode = null;
					
					// The invite request carries the chosen user id with the circle and owner ids
					// read in onCreate.
					String actionUrl = "http://203.0.113.10/activitylist/action/action_add_circle_member.jsp?"
							+ "user_id=" + user_added_id 
							+ "&circle_id=" + circle_id
							+ "&circle_owner_id=" + circle_owner_id;
					
					try {

						final String url = actionUrl;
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

						// This resets the same content field that getInfo uses for the user list;
						// the request waits on join like the others.
						content = null;
						thread.start();
						thread.join();

						JSONObject jsonObject = new JSONObject(content);
						returnCode = jsonObject.getString("return_code");

							// Only a return_code of "1" counts as success; any other code, or a
							// parse failure, leaves the row unchanged.
							if ("1".equals(returnCode)) {
								Toast.makeText(Addmember.this, "\u6dfb\u52a0\u6210\u529f",
										Toast.LENGTH_SHORT).show();
								imgAdd.setVisibility(View.GONE);
								inviteinfo.setText("\u5df2\u9080\u8bf7");
								// Recording status "0" means that when getView later redraws this
								// user, it hides the button and shows the same label as set just
								// above.
								memberIsok.put(user_added_id, "0");
								Toast.makeText(Addmember.this, "\u8bf7\u5230\u6d88\u606f\u8bb0\u5f55\u4e2d\u8fdb\u884c\u786e\u8ba4",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(Addmember.this,
										"\u6dfb\u52a0\u5931\u8d25", Toast.LENGTH_SHORT).show();
							}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		}
	}
	
	// 三个按钮事件
	private class ShowOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Addmember.this, ShowAllImage.class);
			intent.putExtra("user_id", user_ids);
			intent.putExtra("truename", truename);
			intent.putExtra("school_id", school_id);
			intent.putExtra("newMessageNumber", newMessageNumber);
			intent.putExtra("school_name", school_name);
			intent.putExtra("department_name", department_name);
			intent.putExtra("class_name", class_name);
			intent.putExtra("user_image", user_image);

			// The current user's extras are forwarded, and this screen is finished so that Back
			// does not return to it.
			Addmember.this.startActivityForResult(intent, 0);
			Addmember.this.finish();
		}
	}

	private class ActionOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Addmember.this, ActionHome.class);

			intent.putExtra("school_id", school_id);
			// ActionHome receives the user id under both "userId" and "user_id".
			intent.putExtra("userId", user_ids);
			intent.putExtra("truename", truename);
			intent.putExtra("newMessageNumber", newMessageNumber);
			intent.putExtra("school_name", school_name);
			intent.putExtra("department_name", department_name);
			intent.putExtra("class_name", class_name);
			intent.putExtra("user_image", user_image);
			intent.putExtra("user_id", user_ids);

			Addmember.this.startActivityForResult(intent, 0);
			Addmember.this.finish();
		}
	}

	// 根据身份与不同页面链接
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			String user_type = null;
			// 读取数据保存
			SharedPreferences preferences = getSharedPreferences("usertype",
					Context.MODE_PRIVATE);
			// 取出用户类型
			user_type = preferences.getString("user_type", "");

			Intent intent = new Intent();

			if ("0".equals(user_type)) {// 返回至 myHomePage
				intent.setClass(Addmember.this, MyHomePage.class);
			} else if ("1".equals(user_type)) {
				intent.setClass(Addmember.this, TeamHomePage.class);
			}

			intent.putExtra("user_id", user_ids);
			intent.putExtra("truename", truename);
			intent.putExtra("school_id", school_id);
			intent.putExtra("newMessageNumber", newMessageNumber);
			intent.putExtra("school_name", school_name);
			intent.putExtra("department_name", department_name);
			intent.putExtra("class_name", class_name);
			intent.putExtra("user_image", user_image);

			Addmember.this.startActivityForResult(intent, 0);
			Addmember.this.finish();
		}
	}

	// 列表条目的控件容器
	private final class ViewHolder {
		public ImageView image;
		TextView name;
		TextView schoolname;
		TextView departmentname;
		TextView classname;
		ImageView add;
		TextView inviteinfo;
	}

}
