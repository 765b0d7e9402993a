/*
 * Shows a screen after joining an activity, with a "cancel reminder" checkbox and one button. When
 * the checkbox is clear, the button just closes the screen. When it is ticked, the button asks for
 * confirmation and then sends a time_remind=1 request for this activity and user. The server's
 * return_code is reported in a toast. onCreate copies the launching intent's extras into fields.
 * The click handler reads activity_id and user_id from those fields. The request runs on a worker
 * thread that the handler joins, so the shared content field is written before it is parsed.
 */
package com.demo.huodongb.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.units.HttpGetContent;

import org.json.JSONObject;

public class JoinActivity extends Activity {
	private CheckBox canleremind = null;
	private ImageButton haobut = null;
	String activity_id = null;
	String activity_content = null;
	String need_confirm  = null;
	/**
	 * Stays 0 when the extras lack "isOK", because Bundle.getInt returns 0 for a missing key.
	 */
	int isOK = 0;
	/**
	 * Unlike user_id, this field is never filled from the extras and keeps its empty default.
	 */
	String userId = "";
	String comment_id = null;
	String activity_sponsor_id = null;
	String activity_member_id = null;
	String activity_sponsor_image = null;
	String activity_sponsor_name = null;
	String activity_publish = null;
	String activity_name = null;
	String activity_time = null;
	String activity_location = null;
	String activity_current_number = null;
	String user_id = null;
	/**
	 * Raw response text, written by the worker thread and read after join() in the dialog handler.
	 */
	String content = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.joinaction);
		
		
		canleremind = (CheckBox)super.findViewById(R.id.canleremind);
		haobut = (ImageButton)super.findViewById(R.id.haobut);
		haobut.setOnClickListener(new HaobutOnClickListener());
		
		// Extras can be null when the screen is started without them; every field then keeps its
		// default, including null ids in any later request.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			activity_content = bundle.getString("activity_content");
			need_confirm = bundle.getString("need_confirm");
			isOK = bundle.getInt("isOK");
			comment_id = bundle.getString("comment_id");
			activity_sponsor_id = bundle.getString("activity_sponsor_id");
			activity_member_id = bundle.getString("activity_member_id");
			activity_sponsor_image = bundle.getString("activity_sponsor_image");
			activity_sponsor_name = bundle.getString("activity_sponsor_name");
			activity_publish = bundle.getString("activity_publish");
			activity_name = bundle.getString("activity_name");
			activity_time = bundle.getString("activity_time");
			activity_location = bundle.getString("activity_location");
			activity_current_number = bundle.getString("activity_current_number");
			activity_id = bundle.getString("activity_id");
			// The extra is keyed "userId" but lands in user_id, the field the reminder request
			// sends.
			user_id = bundle.getString("userId");
		}
	}
	
	private class HaobutOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Unticked means there is nothing to cancel, so the screen closes without any network
			// call.
			if(!canleremind.isChecked()){
				JoinActivity.this.finish();
			}else{
				Dialog dialog = new AlertDialog.Builder(JoinActivity.this)
				.setMessage("确定取消提醒吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加"确定"按钮
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						String time_remind = "1";
						// The checkbox is read again at confirmation time, because the user may
						// have changed it while the dialog was open.
						if(canleremind.isChecked()){
							String url = "http://203.0.113.10/activitylist/action/action_activity_time_remind.jsp?time_remind="+time_remind+"&activity_id="+activity_id+"&user_id="+user_id;
							try{
								Thread thread = new Thread(new Runnable(){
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
								// join() blocks until the request finishes, so content holds the
								// response, or its earlier value if getContent threw, before it is
								// parsed.
								thread.join();
								// A missing or non-JSON response, or a body without return_code,
								// throws here and falls to the outer catch.
								JSONObject obj = new JSONObject(content);
								String return_code = obj.getString("return_code");
								// Only the string "1" counts as success. This branch returns
								// before finish(), so the screen stays open. A failure toast or a
								// caught exception both go on to close it.
								if("1".equals(return_code)){
									Toast.makeText(JoinActivity.this, "取消提醒执行成功", Toast.LENGTH_SHORT).show();
									return;
								}
								Toast.makeText(JoinActivity.this, "取消提醒执行失败", Toast.LENGTH_SHORT).show();
							}catch(Exception e){
								e.printStackTrace();
							}
							JoinActivity.this.finish();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加取消按钮
					// The negative button does nothing beyond the default dismissal, leaving the
					// checkbox and screen as they were.
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				}).create();

				dialog.show();
			}
			
		}}
}
