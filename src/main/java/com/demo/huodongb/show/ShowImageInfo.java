/*
 * Shows one image with its activity name, uploader and time. onCreate saves the screen size, then
 * fetches the image's JSON on a worker thread that it joins. It posts the field updates back
 * through the handler. Tapping the image slides the title and description bars in or out, and
 * showState tracks which: 0 hidden, 1 shown, 2 animating.
 */
package com.demo.huodongb.show;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvelin.app.widget.scaleimg.ScaledImageView;
import com.demo.huodongb.R;
import com.demo.huodongb.service.UserService;
import com.demo.units.HttpGetContent;

import org.json.JSONObject;

/**
 * 展示服务单张图片页面
 */
public class ShowImageInfo extends Activity {

	/**
	 * Built while the Activity is constructed on the main thread, so Runnables posted to it run on
	 * the UI thread.
	 */
	Handler handler = new Handler();

	private ImageButton fanhui = null;

	private ScaledImageView img = null;

	private TextView actityname = null;

	private TextView name = null;

	private TextView time = null;

	String activity_image_id = null;

	int imageNum = 0;

	Animation animDownIn;
	Animation animDownOut;
	Animation animUpIn;
	Animation animUpOut;
	ViewGroup imgDesc, titleSpan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Saves the screen size before the layout is set, so the UserService size getters have a
		// value to parse.
		UserService.persistScreenSize(this);
		super.setContentView(R.layout.showimginfo);
		img = (ScaledImageView) super.findViewById(R.id.image);

		actityname = (TextView) super.findViewById(R.id.actityname);
		name = (TextView) super.findViewById(R.id.name);
		time = (TextView) super.findViewById(R.id.time);
		fanhui = (ImageButton) super.findViewById(R.id.fanhui);
		fanhui.setOnClickListener(new FanhuiOnClickListener());
		titleSpan = (ViewGroup) findViewById(R.id.topSpan);
		imgDesc = (ViewGroup) findViewById(R.id.bottomSpan);
		animDownIn = AnimationUtils.loadAnimation(this, R.anim.float_slide_down_in);
		animDownOut = AnimationUtils.loadAnimation(this, R.anim.float_slide_down_out);
		animUpIn = AnimationUtils.loadAnimation(this, R.anim.float_slide_up_in);
		animUpOut = AnimationUtils.loadAnimation(this, R.anim.float_slide_up_out);
		// Only the up animations have listeners, and they drive showState: 2 while running, then 1
		// after sliding in or 0 after sliding out.
		animUpIn.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				showState = 2;
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				showState = 1;
			}
		});
		animUpOut.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				showState = 2;
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				showState = 0;
				// Hides both bars and clears their animations once they are out, so they stay
				// gone.
				titleSpan.setVisibility(View.GONE);
				titleSpan.clearAnimation();
				imgDesc.setVisibility(View.GONE);
				imgDesc.clearAnimation();
			}
		});
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFloatShow();
			}
		});
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			imageNum = bundle.getInt("imageNum");
			activity_image_id = bundle.getString("activity_image_id");
		}
		final String url = "http://203.0.113.10/activitylist/action/action_show_image_single.jsp?activity_image_id="
				+ activity_image_id;
		try {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						content = HttpGetContent.getContent(url);
						JSONObject object = new JSONObject(content);
						final String activity_name = object
								.getString("activity_name");
						final String truename = object.getString("truename");
						final String image_link = object
								.getString("image_link");
						final String in_time = object.getString("in_time");
						// This waits in the main queue until onCreate returns, because the main
						// thread is blocked in join below.
						handler.post(new Runnable() {
							@Override
							public void run() {
								img.preLoadimg(image_link);
								actityname.setText(activity_name);
								name.setText( truename);
								if (in_time != null && !"".equals(in_time)) {
									// Keeps the first 16 characters of the time string.
									String inTimeText = in_time.substring(0, 16);
									time.setText(inTimeText);
								}
							}
						});
					} catch (Exception e) {
						Log.e("ShowImageInfo", "loaderror:", e);
					}
				}
			});
			thread.start();
			thread.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void toggleFloatShow() {
		// A tap while showState is 2 matches neither branch, so it is ignored during an animation.
		if (showState == 1) {
			titleSpan.startAnimation(animUpOut);
			imgDesc.startAnimation(animDownOut);
		} else if (showState == 0) {
			// Made visible before sliding in, since the out animation left them GONE.
			titleSpan.setVisibility(View.VISIBLE);
			imgDesc.setVisibility(View.VISIBLE);
			titleSpan.startAnimation(animUpIn);
			imgDesc.startAnimation(animDownIn);
		}
	}

	/**
	 * Starts at 1, so the first tap slides the bars out.
	 */
	private int showState = 1;

	private String content;

	private class FanhuiOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			ShowImageInfo.this.finish();
		}
	}
}
