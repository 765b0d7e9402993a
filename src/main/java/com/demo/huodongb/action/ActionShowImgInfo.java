/*
 * Shows one activity photo with its activity name, uploader name and time, fetched by image id
 * from the server. onCreate binds the views, reads the image id from the extras and starts a
 * worker thread that downloads and parses a single JSON object, then posts the view updates
 * through a Handler tied to the main thread. join makes onCreate wait for the download, and the
 * posted updates run once onCreate returns and frees the main thread.
 */
package com.demo.huodongb.action;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvelin.app.widget.scaleimg.ScaledImageView;
import com.demo.huodongb.R;
import com.demo.units.HttpGetContent;

import org.json.JSONObject;

public class ActionShowImgInfo extends Activity{
	private String content;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * worker run on the UI thread.
	 */
	Handler handler = new Handler();
		
	private ImageButton fanhui = null;
	private ScaledImageView img = null;
	
	private TextView actityname = null;
	private TextView name = null;
	private TextView time = null;
	
	
	String activity_image_id = null;
	int imageNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.showimginfo);

        img = (ScaledImageView) super.findViewById(R.id.image);
        
        actityname = (TextView) super.findViewById(R.id.actityname);
        name = (TextView) super.findViewById(R.id.name);
        time = (TextView) super.findViewById(R.id.time);
        
        fanhui = (ImageButton) super.findViewById(R.id.fanhui);
        fanhui.setOnClickListener(new FanhuiOnClickListener());
        
        
        Bundle bundle = this.getIntent().getExtras();
    	if (bundle != null) {
    		imageNum = bundle.getInt("imageNum");
    		activity_image_id = bundle.getString("activity_image_id");
    		
    	}
    	  
    	final String url = "http://203.0.113.10/activitylist/action/action_show_image_by_activity_single.jsp?activity_image_id="+activity_image_id;
    	
    	try {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						content = HttpGetContent.getContent(url);
						
						// Any failure here, such as a null body or a missing key, is printed and
						// nothing is posted, leaving the views at their layout defaults.
						JSONObject jo = new JSONObject(content);
						
						final String activity_name = jo.getString("activity_name");
						final String truename = jo.getString("truename");
						final String image_link = jo.getString("image_link");
						final String in_time = jo.getString("in_time");
						
						handler.post(new Runnable() {
							public void run() {
								img.preLoadimg(image_link);
								actityname.setText(activity_name);
						        name.setText(truename);
						        time.setText(in_time);
							}
						});
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
			thread.join();
    	 
    	}catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class FanhuiOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			ActionShowImgInfo.this.finish();

		}
	}
	
	
	
	
}
