/*
 * Shows one announcement. onCreate takes announcement_id from the Intent, fetches its detail JSON
 * on a worker thread that the UI thread joins, and fills in the title, the publish time and the
 * body. The close button only finishes the screen.
 */
package com.demo.huodongb.selfHomePage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.demo.huodongb.R;
import com.demo.units.HttpGetContent;

import org.json.JSONObject;

public class Gonggaocontent extends Activity{

	private ImageButton close = null;
	private TextView title = null;
	private TextView publishtime = null;
	private TextView content = null;
	
	String announcement_id = null;
	String announcement_title = null;
	String announcement_publish = null;
	String announcement_content = null;
   
	/**
	 * Raw JSON reply of the detail request; it stays null when the fetch throws, and parsing it
	 * then fails.
	 */
	private String contents;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        super.setContentView(R.layout.gonggao);
        
        title = (TextView) super.findViewById(R.id.title);
        publishtime = (TextView) super.findViewById(R.id.publishtime);
        content = (TextView) super.findViewById(R.id.content);
        close = (ImageButton) super.findViewById(R.id.close);
        
        close.setOnClickListener(new CloseOnClickListener());
        
        Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			announcement_id = bundle.getString("announcement_id"); //公告编号
		}
        
        String url  = "http://203.0.113.10/activitylist/action/action_announcement_detail.jsp?announcement_id="
		           + announcement_id;
		   try {
				Thread thread = new Thread(new Runnable() {
					public  void run() {
						try { 
							contents = HttpGetContent
									.getContent(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				thread.start();
				thread.join();
				// A parse failure or a missing key leaves the remaining announcement fields null;
				// the setText calls below still run because they sit outside the try.
				JSONObject object = new JSONObject(contents);
				
				announcement_title = object.getString("announcement_title");
				announcement_publish = object.getString("announcement_publish");
				announcement_content = object.getString("announcement_content");
			
			}catch (Exception e) {
				e.printStackTrace();
			}
		   
		   title.setText(announcement_title);
		   // Two leading spaces indent the first line of the body text.
		   content.setText("  "+announcement_content);
		   if (announcement_publish != null && !"".equals(announcement_publish )) {
				// Shows only the first 16 characters; a non-empty value shorter than that makes
				// substring throw.
				String announcement_publish2 =  announcement_publish .substring(0,16);
				publishtime.setText(announcement_publish2);
			}
		  
	}
	  private class CloseOnClickListener implements OnClickListener{
	    	
			@Override
			public void onClick(View svw) {
		      finish();
			}
	  }
	
}
