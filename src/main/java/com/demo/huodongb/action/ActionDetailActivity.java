/*
 * Hosts an activity's detail screen as a two-page ViewPager whose pages are child activities run
 * inside this ActivityGroup: page 0 is ActionDetails and page 1 is ActionPhotoShow. The launching
 * intent's extras are kept and handed to both child pages and to the photo picker. Two text tabs
 * switch pages, and a background drawable follows the selected page. The upload button starts
 * hidden and is shown or hidden by setJoinState and setExpired, which other code reaches through
 * the static instance; a successful upload result refreshes the photo page.
 */
package com.demo.huodongb.action;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.demo.huodongb.R;

public class ActionDetailActivity extends ActivityGroup implements View.OnClickListener {
	TextView actDetail;
	TextView photoShow;
	ImageButton photoUpload;
	ViewGroup tabBackground;	
	ViewPager actionPager;
	
	ImageButton back;
	ActionPagerAdapter actionPagerAdapter;
	
	private static final int ACTION_COUNT = 2;
	
	/**
	 * Set in onCreate to the newest instance. hasJoin and expired are static as well, so their
	 * values persist after this instance finishes.
	 */
	public static ActionDetailActivity instance;
	Bundle intentBundle;
	public static boolean hasJoin = false;
	public static boolean expired = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Kept whole and forwarded unchanged into each child page intent and into the picker
		// intent.
		intentBundle = getIntent().getExtras();
		this.setContentView(R.layout.activity_actiondetail);
		findAllViews();
	}
	
	private void findAllViews() {
		
		photoUpload = (ImageButton) this.findViewById(R.id.photo);
		back = (ImageButton) this.findViewById(R.id.fanhui);
		actDetail = (TextView) this.findViewById(R.id.actiondetails);
		photoShow = (TextView) this.findViewById(R.id.photoShow);
		tabBackground = (ViewGroup) this.findViewById(R.id.topSpan);
		
		photoUpload.setOnClickListener(this);
		back.setOnClickListener(this);
		actDetail.setOnClickListener(this);
		photoShow.setOnClickListener(this);
		tabBackground.setBackgroundResource(R.drawable.smalllan);
		
		actionPager = (ViewPager) findViewById(R.id.actionpager);
		actionPagerAdapter = new ActionPagerAdapter();
		actionPager.setAdapter(actionPagerAdapter);
		
		/*当有新的页面切换成功时调用，切换标签背景，
		pos就是当前页的索引*/
		actionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
			// Page 0 gets smalllan and page 1 gets biglan, matching the smalllan background set
			// before any page change.
			switch (pos) {
			case 0:
				tabBackground.setBackgroundResource(R.drawable.smalllan);
				break;
			case 1 :
				tabBackground.setBackgroundResource(R.drawable.biglan);
			default:
				break;
			}				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});	
		
		// Hidden until setJoinState or setExpired decides whether uploading is allowed.
		photoUpload.setVisibility(View.GONE);
		photoUpload.setOnClickListener(this);
	}

	@Override
	public void onClick(View btn) {
		switch (btn.getId()) {
		case R.id.fanhui:
			this.finish();
			break;
		case R.id.photo:
			Intent imageSeleIntent = new Intent(ActionDetailActivity.this, PhotoSeleImg.class);
			imageSeleIntent.putExtras(intentBundle);
			// Request code 100 is the one onActivityResult checks before refreshing the photo
			// page.
			startActivityForResult(imageSeleIntent, 100);
			break;
		case R.id.actiondetails:
			if (actionPager.getCurrentItem() != 0)
				actionPager.setCurrentItem(0);
			break;
		case R.id.photoShow:
			if (actionPager.getCurrentItem() != 1)
				actionPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	
	/* 此处用于在图片完成上传后通过刷新ActionPhotoShow刷新图片列表*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			// The id "1" is the String.valueOf(position) key that instantiateItem used when
			// starting the photo page, so this looks up that same child activity.
			ActionPhotoShow acticPhotoShow = (ActionPhotoShow) this.getLocalActivityManager().getActivity("1");
			acticPhotoShow.refresh();
		}
	}
	
	// 重写返回键的监听器。
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back finishes the whole group and returns true, so the key counts as handled; every
		// other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			result = true;
		}else  {
			result =  super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private class ActionPagerAdapter extends PagerAdapter {
		SparseArray<View> actionViewCache = new SparseArray<View>();
		
		@Override
		public int getCount()  {
			return ACTION_COUNT;
		}
	
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each position's view is built once and then reused from this cache.
			View actionView = actionViewCache.get(position);
			if (actionView==null) {
				Class<? extends Activity> clazz = null;
				switch (position) {
				case 0:
					clazz = ActionDetails.class;
					break;
				case 1:
					clazz = ActionPhotoShow.class;
					break;
				default:
					break;
				}			
				Intent activityIntent = new Intent(ActionDetailActivity.this, clazz);
				activityIntent.putExtras(intentBundle);
				// Starting under the page's id creates the child activity, and its decor view
				// becomes the page. It is added to the container only on the first call for that
				// position.
				actionView = ActionDetailActivity.this.getLocalActivityManager()
						.startActivity(String.valueOf(position), activityIntent).getDecorView();
				actionViewCache.put(position, actionView);
				container.addView(actionView);
			}
			return actionView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			//页面已缓存，不移除
		}
	}

	public void setJoinState(boolean joinState) {
		hasJoin = joinState;
		// While expired, visibility is left as it is; otherwise the button is shown only if the
		// user has joined.
		if (!expired)
		if (hasJoin) {
			photoUpload.setVisibility(View.VISIBLE);
		} else {
			photoUpload.setVisibility(View.GONE);
		}
	}

	public void setExpired(boolean expired) {
		ActionDetailActivity.expired = expired;
		// Visibility here follows only the expired flag and ignores hasJoin.
		if (!expired) {
			photoUpload.setVisibility(View.VISIBLE);
		} else {
			photoUpload.setVisibility(View.GONE);
		}
	}
}
