/*
 * Lets the user write a comment on an activity and submits it to the server. onCreate stores the
 * activity fields from the launching Intent; the send button reads the activity and user ids again
 * from the same extras, rejects empty text and runs the request on a worker thread that the click
 * handler waits on with join. A return_code of "1" shows a success toast, opens ActionDetails with
 * the stored fields and closes this screen; any other code shows a failure toast and keeps the
 * editor open.
 */
package com.demo.huodongb.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.units.HttpGetContent;

import org.json.JSONObject;

/**
 * 添加评论
 * 
 * 
 */
public class AddContent extends Activity{
	/**
	 * Written by the worker thread and read after join; it stays null if the request throws.
	 */
	private String content;
	
	private ImageButton cancel = null;
	private ImageButton sendto = null;
	private EditText addContent  = null;
	
	String activity_id = null;
	String activity_content = null;
	String need_confirm = null;
	int isOK = 0;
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.addcontent);
        
        addContent = (EditText) super.findViewById(R.id.addContent);
        cancel = (ImageButton) super.findViewById(R.id.cancel);
        sendto = (ImageButton) super.findViewById(R.id.sendto);
        
        cancel.setOnClickListener(new CancelOnClickListener());
        sendto.setOnClickListener(new SendtoOnClickListener());
        
        

        // Keeps the activity fields so a successful post can forward them to ActionDetails; isOK
        // falls back to 0 when absent.
        Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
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
		}
	}
	
	private class CancelOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			AddContent.this.finish();

		}
	}
	
	private class SendtoOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			
			
			
			// Reads the ids fresh from the extras at click time; these locals hide the field
			// activity_id, and the user id is taken under the key userId.
			String activity_id = null;
			String user_id = null;
			Bundle bundle = AddContent.this.getIntent().getExtras();
			if (bundle != null) {
				activity_id = bundle.getString("activity_id");
				user_id = bundle.getString("userId");
			}
			// Trimming first means whitespace-only input, e.g. three spaces, becomes empty and is
			// rejected by the check below.
			final String comment_content = addContent.getText().toString().trim();
			
			if(comment_content.matches("")){
				Toast.makeText(AddContent.this, "请添加内容", Toast.LENGTH_SHORT).show();
			}
			else{
				// Only the comment text is percent-encoded, so characters such as & or spaces
				// cannot split the query; the ids are inserted as they are, and a null id appears
				// as the text "null".
				final String url = "http://203.0.113.10/activitylist/action/action_add_comment.jsp?activity_id="+activity_id+"&user_id="+user_id+"&comment_content="+Uri.encode(comment_content);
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
					thread.join();
					
					// A null or non-JSON body throws here and is caught below, which prints the
					// trace and shows no toast.
					JSONObject jo = new JSONObject(content);
					
					String return_code = jo.getString("return_code");
					
					// Any code other than "1", including an empty one, counts as failure; a
					// missing return_code key throws instead.
					if(!"1".equals(return_code)){
						Toast.makeText(AddContent.this, "评论发布失败", Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(AddContent.this, "评论发布成功", Toast.LENGTH_SHORT).show();
						
						Intent it = new Intent();
						it.setClass(AddContent.this, ActionDetails.class);
						
						it.putExtra("activity_id", activity_id);
						it.putExtra("userId", user_id);
						it.putExtra("activity_content", activity_content);
						it.putExtra("need_confirm", need_confirm);
						it.putExtra("isOK", isOK);
						it.putExtra("comment_id", comment_id);
						it.putExtra("activity_sponsor_id", activity_sponsor_id);
						it.putExtra("activity_member_id", activity_member_id);
						it.putExtra("activity_sponsor_image", activity_sponsor_image);
						it.putExtra("activity_sponsor_name", activity_sponsor_name);
						it.putExtra("activity_publish", activity_publish);
						
						it.putExtra("activity_name", activity_name);
						it.putExtra("activity_time", activity_time);
						it.putExtra("activity_location", activity_location);
						it.putExtra("activity_current_number", activity_current_number);
						// Finishing right after means the back button will not return to the
						// editor.
						startActivityForResult(it, 1);
						
						AddContent.this.finish();
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			

		}
	}
}
