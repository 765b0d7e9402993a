/*
 * Shows a variant of the join screen with a single button that closes it. onCreate requests a
 * title-less window, inflates its layout and wires the button. It also copies the same set of
 * intent extras into fields.
 */
package com.demo.huodongb.action;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.demo.huodongb.R;

public class JoinActivity2 extends Activity {
	private ImageButton haobut = null;
	String activity_id = null;
	String activity_content = null;
	String need_confirm  = null;
	/**
	 * Remains 0 if "isOK" is absent, since Bundle.getInt returns 0 for a missing key.
	 */
	int isOK = 0;
	/**
	 * Never assigned from the extras. The "userId" extra goes into user_id instead.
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.joinaction1);
		
		
		haobut = (ImageButton)super.findViewById(R.id.haobut);
		haobut.setOnClickListener(new HaobutOnClickListener());
		
		// With no extras, every field keeps its null or zero default.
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
			user_id = bundle.getString("userId");
		}
	}
	
	/**
	 * Closes this screen on tap, returning to whatever screen launched it.
	 */
	private class HaobutOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			JoinActivity2.this.finish();
			}
	}
}
