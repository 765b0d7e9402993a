/*
 * Creates a new circle. The create button checks the typed name and sends it to the server with
 * the user and school ids from the launching intent. It opens Circlemanage only when the reply
 * carries a circle_id, and the cancel button just closes the page.
 */
package com.demo.huodongb.selfHomePage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.units.HttpGetContent;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 
 * 功       能 ：新建圈子
 *
 */
public class Newcircle extends Activity {

	private EditText circlename=null;
	private ImageButton newBut=null;
	private ImageButton cancel=null;
	
	/**
	 * Reply body set by the request thread and read after join.
	 */
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.newcircle);
		
		circlename=(EditText)super.findViewById(R.id.circlename);
		newBut=(ImageButton)super.findViewById(R.id.newBut);
		cancel=(ImageButton)super.findViewById(R.id.cancel);
		
		newBut.setOnClickListener(new NewbutOnClickListener());
		cancel.setOnClickListener(new CancelOnClickListener());
	}
	
	
	//点击新建按钮生成新圈子
	private class NewbutOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			String user_id=null;
			String school_id=null;
			final String circle_name=circlename.getText().toString().trim();	//获取输入的圈子名称
			// The name is trimmed first, so one made only of spaces also counts as empty and shows
			// the warning without any request.
			if(circle_name.matches("")){
				Toast.makeText(Newcircle.this, "圈子名称不能为空", Toast.LENGTH_SHORT).show();
			}
			else{
				Bundle bundle=getIntent().getExtras();
				if(bundle!=null){
					user_id=bundle.getString("user_id");
					school_id=bundle.getString("school_id");
				}
				try {
					//访问服务端，存储新建立的圈子，并返回circle_id
				
					String ucircle_name=URLEncoder.encode(circle_name,"UTF-8");
					// The name is URL-encoded as UTF-8 so spaces and non-ASCII characters survive
					// the query string; the two ids are appended as they are.
					final String url="http://203.0.113.10/activitylist/action/action_create_circle.jsp?user_id="+user_id+"&school_id="+school_id+"&circle_name="+ucircle_name;
					Thread thread=new Thread(new Runnable() {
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
					// join waits for the request, so content is set before it is parsed.
					thread.join();
					//返回中没有circle_id时抛出异常，不跳转
					JSONObject obj=new JSONObject(content);
					// The returned value is unused. A failed request or unparseable body throws
					// before this call; together with a missing key, each case is logged by the
					// catch below and leaves this page open.
					obj.getString("circle_id");
					
					Intent it=new Intent();
					it.setClass(Newcircle.this, Circlemanage.class);
					it.putExtra("user_id", user_id);
					it.putExtra("school_id", school_id);
					// Circlemanage gets the same user_id and school_id, and finish removes this
					// page.
					startActivity(it);
					finish();
				}catch(Exception e){
					e.printStackTrace();
				}
				
				
			}
		}
		
	}
	
	//点击取消按钮关闭当前页面
	private class CancelOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
		
	}
}
