/*
 * Hosts three activity lists as swipeable pages. A ViewPager's adapter starts ActionHome,
 * ActionFuture and ActionBefore as embedded child activities through the group's
 * LocalActivityManager and shows each one's window decor view as a page. The three title labels
 * move the pager to pages 0, 1 and 2, and the page-change listener swaps the tab background to
 * match, so taps and swipes stay in step. The extras this activity was started with are passed
 * unchanged to every child page and to the launch button's target.
 */
package com.demo.huodongb.action;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.demo.huodongb.R;
import com.demo.huodongb.faqi.FaqiHome;

public class ActionActivity extends ActivityGroup implements OnClickListener {

	public static final int TABID = 1;
	private static final int ACTION_COUNT = 3; // 活动标签的数目

	ViewPager actionPager;
	ActionPagerAdapter actionPagerAdapter;

	TextView nowActivity; // 当期活动
	TextView futureActivity; // 未来活动
	TextView beforeActivity; // 往期活动

	// 提供获取上一个Activity数据的功能
	Bundle bundleData;

	ImageButton ibFaqi; // 发起

	ImageView tabBackground;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action);
		// Kept so the child pages and the launch button can hand on the same extras this activity
		// received.
		bundleData = this.getIntent().getExtras();
		findAllViews();
	}

	/**
	 * initTitle must run first, because it looks up ibFaqi and the three tab labels that the
	 * listener calls below use.
	 */
	private void findAllViews() {

		initTitle();

		tabBackground = (ImageView) findViewById(R.id.tabBackgroud);
		ibFaqi.setOnClickListener(this);
		nowActivity.setOnClickListener(this);
		futureActivity.setOnClickListener(this);
		beforeActivity.setOnClickListener(this);
		
		//第一次进来默认是做第一页
		tabBackground.setBackgroundResource(R.drawable.left);
		
		actionPager = (ViewPager) findViewById(R.id.actionpager);
		actionPagerAdapter = new ActionPagerAdapter();
		actionPager.setAdapter(actionPagerAdapter);
		actionPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
		public void onPageSelected(int pos) {
			// Page index maps to the tab strip image: 0 left, 1 middle and 2 right. These are the
			// same indices that onClick passes to setCurrentItem.
			switch (pos) {
			case 0: {
				tabBackground.setBackgroundResource(R.drawable.left);
				break;
			}
			case 1: {
				tabBackground.setBackgroundResource(R.drawable.midd);
				break;
			}
                case 2: {
                    tabBackground.setBackgroundResource(R.drawable.right);
                    break;
                }
            }
        }

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void initTitle() {

		// 获取SharedPreferences对象
		Context ctx = ActionActivity.this;
		// The "usertype" preferences hold the registration status. A missing key reads as the
		// empty string, which hides the launch button.
		SharedPreferences sp = ctx.getSharedPreferences("usertype",
				MODE_PRIVATE);
		// 取值
		String register_status = sp.getString("register_status", "");

		ibFaqi = (ImageButton) findViewById(R.id.faqi);
		nowActivity = (TextView) findViewById(R.id.nowactity);
		futureActivity = (TextView) findViewById(R.id.futureactity);
		beforeActivity = (TextView) findViewById(R.id.pastactity);
		if (!"4".equals(register_status)) {
			ibFaqi.setVisibility(View.GONE);
		} else {
			ibFaqi.setVisibility(View.VISIBLE);
			ibFaqi.setOnClickListener(this);// 发起活动
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.faqi: // 发起
			Intent intentFaqi = new Intent(this, FaqiHome.class);
			intentFaqi.putExtras(bundleData);
			startActivity(intentFaqi);
			break;

		case R.id.nowactity: // 当期活动
			if (actionPager.getCurrentItem() != 0) {
				actionPager.setCurrentItem(0);
			}
			break;
		case R.id.futureactity: // 未来活动
			if (actionPager.getCurrentItem() != 1) {
				actionPager.setCurrentItem(1);
			}
			break;
		case R.id.pastactity: // 往期活动
			if (actionPager.getCurrentItem() != 2) {
				actionPager.setCurrentItem(2);
			}
			break;
		}
	}
	/**
	 * Builds each page once. On a cache miss it starts the child activity, takes its decor view,
	 * caches it and adds it to the pager.
	 */
	private class ActionPagerAdapter extends PagerAdapter {
		
		SparseArray<View> actionViewCache = new SparseArray<View>();
		
		public int getCount() {
			return ACTION_COUNT;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key object, so comparing
			// identity is enough.
			return (arg0 == arg1);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View actionView = actionViewCache.get(position);
			// On a cache hit the view is returned without being added again. This relies on
			// destroyItem never removing it, so once a page is created it stays attached to the
			// container.
			if (null == actionView) {
				Class<? extends Activity> clazz = null;
				switch (position) {
				case 0: {
					clazz = ActionHome.class;
					break;
				}
				case 1: {
					clazz = ActionFuture.class;
					break;
				}
				case 2: {
					clazz = ActionBefore.class;
					break;
				}
				}
				Intent intent = new Intent(ActionActivity.this, clazz);
				intent.putExtras(bundleData);
				// The position string, "0", "1" or "2", is the LocalActivityManager id, so each
				// page keeps one distinct embedded activity.
				actionView = getLocalActivityManager().startActivity(
						position + "", intent).getDecorView();
				actionViewCache.put(position, actionView);
				container.addView(actionView);
			}
			return actionView;
		}

		@Override
		public void destroyItem(ViewGroup view, int index, Object obj) {

		}

	}

	/*
	 * 捕获按键事件,屏蔽back
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the default Back handling, so Back does not
		// close this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
