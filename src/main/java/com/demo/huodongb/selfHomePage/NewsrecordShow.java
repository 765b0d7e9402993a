package com.demo.huodongb.selfHomePage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.units.HttpGetContent;

import org.json.JSONObject;

//消息处理
public class NewsrecordShow extends Activity {
	//时间
		private TextView messagetime=null;
		private TextView messagecontent = null;
		private ImageButton pass = null;
		private ImageButton refuse=null;
		private ImageButton fanhui=null;
		String content = null;
		String message_reply_flg = null;
		String message_item_time = null;
		String message_item_content = null;
		String message_id = null;
		String message_range_type = null;
		
		String message_sender_id = null;
		String message_affair_id = null;
		String message_affair_type = null;
		String message_affair_name = null;
		String message_reply_id = null;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// 设置应用程序无标题
			super.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 加载组件
			super.setContentView(R.layout.newrecordshow);
			messagetime=(TextView)super.findViewById(R.id.messagetime);
			messagecontent = (TextView) super.findViewById(R.id.messagecontent);
			pass = (ImageButton) super.findViewById(R.id.pass);
			refuse=(ImageButton)super.findViewById(R.id.refuse);
			fanhui=(ImageButton) super.findViewById(R.id.fanhui);//返回			
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				message_reply_flg=bundle.getString("message_reply_flg");		
				message_item_time=bundle.getString("message_item_time");
				message_item_content=bundle.getString("message_item_content");
				message_id=bundle.getString("message_item_id");
				message_range_type=bundle.getString("message_range_item_type");
				message_sender_id=bundle.getString("message_sender_item_id");
				message_affair_id=bundle.getString("message_affair_item_id");
				message_affair_type=bundle.getString("message_affair_item_type");
				message_affair_name=bundle.getString("message_affair_item_name");
				message_reply_id=bundle.getString("message_reply_id");
			}
			messagetime.setText(message_item_time);
			messagecontent.setText(message_item_content);
			//按钮监听
			if ("0".equals(message_reply_flg)) {
				pass.setVisibility(View.GONE);
				refuse.setVisibility(View.GONE);
			} else {//按钮监听
				pass.setOnClickListener(new PassOnClickListener());
				refuse.setOnClickListener(new RefuseOnClickListener());
			}
			fanhui.setOnClickListener(new FanhuiOnClick());
		}		
		//提交消息审核结果,isok是否通过
		private boolean msgReplyInfo(String isok) {
			boolean flag = false;
			String url = "http://203.0.113.10/activitylist/action/action_my_message_reply.jsp?message_id=" + message_id
					+ "&message_range_type=" + message_range_type +"&isok="+isok+ "&message_sender_id="
					+ message_sender_id + "&message_affair_id=" + message_affair_id + "&message_affair_type="
					+ message_affair_type + "&message_affair_name=" + HttpGetContent.encode(message_affair_name) + "&message_reply_id="
					+ message_reply_id;
			try {
				// Kept off the main thread for the network call; join waits so content is set
				// before parsing.
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							//获得数据
							content = HttpGetContent.getContent(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				thread.start();
				thread.join();
				//json处理
				JSONObject job = new JSONObject(content);
				String return_code = job.getString("return_code");
				if ("1".equals(return_code)) {
					flag = true;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
		}
		
		//返回activity,显示
		private class FanhuiOnClick implements View.OnClickListener {
			public void onClick(View v) {
				finish();
			}
		}
		//通过
		private class PassOnClickListener implements View.OnClickListener {
			public void onClick(View v) {
				String isok="1";
				boolean flag= msgReplyInfo(isok);
				if(flag){
					// Starts a fresh list for the replying user so it reloads without the handled
					// message. Only user_id is passed, so the other extras there are null.
					Intent intent = new Intent();
					intent.setClass(NewsrecordShow.this, Newsrecord.class);
					intent.putExtra("user_id", message_reply_id);
					startActivityForResult(intent, 1);//启动另一个指定的Activity
					// Must be set before finish so Newsrecord receives RESULT_OK and closes the
					// stale list.
					setResult(RESULT_OK);//返回activty的结果
					finish();
				}else{
				Toast.makeText(NewsrecordShow.this, "请求失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
		//拒绝
		private class RefuseOnClickListener implements View.OnClickListener {
			public void onClick(View v) {
				String isok="0";			
				boolean flag= msgReplyInfo(isok);
				if(flag){
					Intent intent = new Intent();
					intent.setClass(NewsrecordShow.this, Newsrecord.class);
					intent.putExtra("user_id", message_reply_id);
					startActivityForResult(intent, 1);//启动另一个指定的Activity
					setResult(RESULT_OK);//返回activty的结果
					Toast.makeText(NewsrecordShow.this, "消息回复拒绝", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(NewsrecordShow.this, "请求失败", Toast.LENGTH_SHORT).show();
					}
			}
		}

}
