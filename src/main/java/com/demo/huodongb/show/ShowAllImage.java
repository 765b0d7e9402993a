/*
 * Shows a grid of image thumbnails fetched as JSON over HTTP, and links to the other tab screens.
 * onCreate copies the login details from the launching Intent, then loads the thumbnails
 * synchronously through a worker thread that it joins. Only then does it build the adapter, which
 * reads listData directly. Tapping a tab forwards the login details and finishes this screen;
 * tapping a thumbnail opens ShowImageInfo with the image id and the thumbnail count.
 */
package com.demo.huodongb.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvelin.image.AsyncImageLoader;
import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionHome;
import com.demo.huodongb.selfHomePage.MyHomePage;
import com.demo.huodongb.teamHomePage.TeamHomePage;
import com.demo.units.HttpGetContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowAllImage extends Activity {
	/** 首页用id=0 */
	public static final int TABID = 0;

	private ImageButton show = null;

	private ImageButton action = null;

	private ImageButton my = null;
	/**
	 * Copied from the launching Intent's extras in onCreate; they stay null when there are no
	 * extras and are forwarded unchanged to whichever tab opens next.
	 */
	String truename = null;
	String school_name = null;
	String department_name = null;
	String class_name = null;
	String school_id = null;
	String user_id = null;
	String newMessageNumber = null;
	String user_image = null;

	/**
	 * One map per thumbnail, with activity_image_id and small_image_link; the adapter reads this
	 * list directly.
	 */
	private List<Map<String, Object>> listData = null;

	private GridView gridImage = null;
	MySimpleAdapter listItemAdapter = null;
	String activity_image_id = null;
	int imageNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.show);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			truename = bundle.getString("truename");
			school_name = bundle.getString("school_name");
			department_name = bundle.getString("department_name");
			class_name = bundle.getString("class_name");
			school_id = bundle.getString("school_id");
			user_id = bundle.getString("user_id");
			newMessageNumber = bundle.getString("newMessageNumber");
			user_image = bundle.getString("user_image");
		}

		show = (ImageButton) super.findViewById(R.id.show);
		action = (ImageButton) super.findViewById(R.id.action);
		my = (ImageButton) super.findViewById(R.id.my);

		show.setOnClickListener(new ShowOnClickListener());
		action.setOnClickListener(new ActionOnClickListener());
		my.setOnClickListener(new MyOnClickListener());
		gridImage = (GridView) super.findViewById(R.id.gridImage);
		// R.layout.show is a generated resource id and so nonzero, so this marks the current tab
		// with the show1 background.
		temp = R.layout.show;
		if (temp != 0) {
			show.setBackgroundResource(R.drawable.show1);
		} else {
			show.setBackgroundResource(R.drawable.show);
		}
		// Loaded before the adapter is built, because getCount and getView read listData.
		listData = getGridData();
		listItemAdapter = new MySimpleAdapter(this);
		gridImage.setAdapter(listItemAdapter);
		imageNum = listData.size();
		gridImage.setOnItemClickListener(new OnItemClickListenerImpl());
	}

	/**
	 * Written by the worker thread in getGridData and read after join returns, which makes the
	 * write visible to the UI thread.
	 */
	private String content;

	private List<Map<String, Object>> getGridData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String from = "1";
		// Asks the server for the range from 1 to 60.
		String to = "60";
		final String url = "http://203.0.113.10/activitylist/action/action_show_image_all.jsp?from="
				+ from + "&to=" + to;
		try {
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
			thread.start();
			// join blocks onCreate until the request ends; if the request failed, content is still
			// null, the JSONArray constructor throws, and the list comes back empty.
			thread.join();
			JSONArray array = new JSONArray(content);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				// Overwritten for each entry, so it ends up holding the last entry's id; a missing
				// key stops the loop and keeps the rows added so far.
				activity_image_id = object.getString("activity_image_id");
				String small_image_link = object.getString("small_image_link");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("activity_image_id", activity_image_id);
				map.put("small_image_link", small_image_link);
				list.add(map);
			}
			listItemAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 动态计算出每项item的宽度
	 */
	private int getItemWidth() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int gridPadding = getResources().getDimensionPixelSize(
				R.dimen.gridpadding);
		int gridSpace = getResources().getDimensionPixelSize(R.dimen.gridspace);

		// Leaves room for three cells and the two gaps between them: a 720-pixel screen with
		// 10-pixel padding and 5-pixel spacing gives (720 - 20 - 10) / 3 = 230.
		int itemWidth = (metric.widthPixels - gridPadding * 2 - gridSpace * 2) / 3;

		return itemWidth;
	}

	/**
	 * Tapping the tab that is already shown does nothing.
	 */
	private class ShowOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns without calling super, so the default back handling never starts and the back
		// key doesn't close this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);

	}

	private class ActionOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			it.setClass(ShowAllImage.this, ActionHome.class);
			it.putExtra("user_id", user_id);
			it.putExtra("truename", truename);
			it.putExtra("school_id", school_id);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);
			// The user id is also sent a second time under the key userId.
			it.putExtra("userId", user_id);
			ShowAllImage.this.startActivity(it);
			// Finishing here makes tab screens replace one another instead of piling up on the
			// back stack.
			ShowAllImage.this.finish();
		}
	}

	private class MyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			SharedPreferences sp = getSharedPreferences("usertype",
					Context.MODE_PRIVATE);
			// "0" opens the personal home page and "1" the team one; any other value, including
			// the empty default, leaves the Intent without a target class.
			String user_type = sp.getString("user_type", "");
			Intent it = new Intent();
			if ("0".equals(user_type)) {
				it.setClass(ShowAllImage.this, MyHomePage.class);
			} else if ("1".equals(user_type)) {
				it.setClass(ShowAllImage.this, TeamHomePage.class);
			}
			it.putExtra("user_id", user_id);
			it.putExtra("truename", truename);
			it.putExtra("school_id", school_id);
			it.putExtra("newMessageNumber", newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name", class_name);
			it.putExtra("user_image", user_image);
			ShowAllImage.this.startActivity(it);
			ShowAllImage.this.finish();
		}
	}

	/**
	 * Kept in a cell's tag so that recycled cells skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView image;

		public ViewGroup imgSpan;
	}

	int temp = 0;

	public class MySimpleAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		int itemwidth = 0;

		public MySimpleAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Computed once, so every cell uses the width worked out when the adapter was built.
			itemwidth = getItemWidth();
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gridimage, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.img);
				holder.imgSpan = (ViewGroup) convertView
						.findViewById(R.id.imgSpan);
				LinearLayout.LayoutParams imgSpanLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 0);
				// Sets the span's height to the computed cell width, so each thumbnail area is as
				// tall as the cell is wide.
				imgSpanLp.height = itemwidth;
				holder.imgSpan.setLayoutParams(imgSpanLp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The load is issued on every bind, so a recycled cell gets the image for its new
			// position.
			String img = (String) listData.get(position).get("small_image_link");
			AsyncImageLoader.getInstance(ShowAllImage.this).loadImage(holder.image, img);
			return convertView;
		}
	}

	private class OnItemClickListenerImpl implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map<String, Object> params = listData.get(position);
			if (params != null) {
				String activity_image_id = params.get("activity_image_id")
						.toString();
				Intent it = new Intent();
				it.setClass(ShowAllImage.this, ShowImageInfo.class);
				it.putExtra("activity_image_id", activity_image_id);
				// imageNum is the thumbnail count from onCreate, not this item's position.
				it.putExtra("imageNum", imageNum);
				ShowAllImage.this.startActivity(it);
			}
		}
	}
}
