/*
 * Shows one item's detail screen as two swipeable pages, each a child activity embedded through
 * the LocalActivityManager: page 0 runs Detailsactity and page 1 runs ActionPhotoShow, both with
 * the extras this activity received. The two text tabs and the pager stay in step: a tab click
 * moves the pager, and a page change swaps the tab strip background. The upload button opens
 * PhotoSeleImg for a result, and a successful return refreshes the photo page, found by its local
 * id "1". Static fields expose the last created instance and the joined and expired flags, and
 * setJoinState and setExpired combine those flags to show or hide the upload button.
 */
package com.demo.huodongb.selfHomePage;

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
import com.demo.huodongb.action.ActionPhotoShow;
import com.demo.huodongb.action.PhotoSeleImg;

public class UserActionDetailActivity extends ActivityGroup implements View.OnClickListener
{
    private static final int ACTION_COUNT = 2;
    ImageButton back, photoUpload;
    TextView actDetail, photoShow;
    static public boolean hasJoin = false;
    static public boolean expired = false;
    /**
     * Set in onCreate so other screens can reach the running group; this class never clears it.
     */
    static public UserActionDetailActivity instance = null;
    
    /**
     * Extras of the launching intent, forwarded to both child pages and to PhotoSeleImg;
     * setActivityScale adds a key to it, so only intents built after that call carry the value.
     */
    Bundle intentBundle;
    ActionPagerAdapter actionPagerAdapter;
    ViewPager actionPager;
    ViewGroup tabBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        Intent intent = getIntent();
        intentBundle = intent.getExtras();
        setContentView(R.layout.activity_actiondetail);
        findAllViews();
    }

    private void findAllViews()
    {
        photoUpload = (ImageButton) findViewById(R.id.photo);
        back = (ImageButton) findViewById(R.id.fanhui);
        actDetail = (TextView) findViewById(R.id.actiondetails);
        photoShow = (TextView) findViewById(R.id.photoShow);
        tabBackground = (ViewGroup) findViewById(R.id.topSpan);
        photoUpload.setOnClickListener(this);
        back.setOnClickListener(this);
        actDetail.setOnClickListener(this);
        photoShow.setOnClickListener(this);
        // Page 0 is shown first, so the strip starts with the background that belongs to the first
        // tab.
        tabBackground.setBackgroundResource(R.drawable.smalllan);

        actionPager = (ViewPager) findViewById(R.id.actionpager);
        actionPagerAdapter = new ActionPagerAdapter();
        actionPager.setAdapter(actionPagerAdapter);
        // Keeps the tab strip background matched to the page after a swipe; only positions 0 and 1
        // arrive, because the adapter reports ACTION_COUNT pages.
        actionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int pos)
            {
                switch (pos)
                {
                    case 0:
                        tabBackground.setBackgroundResource(R.drawable.smalllan);
                        break;
                    case 1:
                        tabBackground.setBackgroundResource(R.drawable.biglan);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }
        });
        
        // The button starts visible; setJoinState and setExpired may hide it later.
        photoUpload.setVisibility(View.VISIBLE);
        photoUpload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.fanhui:
                finish();
                break;

            case R.id.photo:
                Intent intent = new Intent(this, PhotoSeleImg.class);
                intent.putExtras(intentBundle);
                // Request code 100 is matched in onActivityResult to refresh the photo page.
                startActivityForResult(intent, 100);
                break;

            case R.id.actiondetails:
                // Tab clicks only move the pager when it is on another page, and the page listener
                // then updates the background.
                if (actionPager.getCurrentItem() != 0)
                    actionPager.setCurrentItem(0);
                break;

            case R.id.photoShow:
                if (actionPager.getCurrentItem() != 1)
                    actionPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 100 && resultCode == RESULT_OK)
        {
            // instantiateItem started the photo page under the id "1" (its position as a string),
            // so this lookup finds it once page 1 has been created.
            ActionPhotoShow acticPhotoShow = (ActionPhotoShow) getLocalActivityManager().getActivity("1");
            acticPhotoShow.refresh();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Handles back here so a single press closes the whole group and its embedded pages.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Builds each page by starting a child activity and using its decor view; views are cached by
     * position and destroyItem removes nothing, so each child activity is started at most once per
     * adapter.
     */
    private class ActionPagerAdapter extends PagerAdapter
    {
        SparseArray<View> actionViewCache = new SparseArray<View>();
        
        @Override
        public int getCount()
        {
            return ACTION_COUNT;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            if (arg0 == arg1)
                return true;
            return false;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View actionView = actionViewCache.get(position);
            if (actionView == null)
            {
                Class<? extends Activity> clazz = null;
                switch (position)
                {
                    case 0:
                        clazz = Detailsactity.class;
                        break;
                        
                    case 1:
                        clazz = ActionPhotoShow.class;
                        break;
                }
                Intent intent = new Intent(UserActionDetailActivity.this, clazz);
                intent.putExtras(intentBundle);
                // The position text ("0" or "1") becomes the child's id in the
                // LocalActivityManager; onActivityResult relies on "1" naming the photo page.
                actionView = getLocalActivityManager().startActivity(position + "", intent).getDecorView();
                actionViewCache.put(position, actionView);
                // The view is added only when it is first created; because destroyItem leaves
                // views attached, a cached view is still in the container when the pager asks for
                // it again.
                container.addView(actionView);
            }
            return actionView;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            
        }
    }
    
    /**
     * Records the join flag and, unless expired is set, shows the upload button only for joined
     * users; for example expired false with joinState false hides it, while expired true leaves
     * the button as setExpired left it.
     */
    public void setJoinState(boolean joinState)
    {
        hasJoin = joinState;
        //已过期时不改变上传按钮的显示状态
        if(!expired)
        {
            if (hasJoin)
            {
                photoUpload.setVisibility(View.VISIBLE);
            }
            else
            {
                photoUpload.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Shows the button whenever not expired, even if hasJoin is false, so call order matters:
     * setExpired(false) followed by setJoinState(false) ends hidden, but the reverse order ends
     * visible.
     */
    public void setExpired(boolean state)
    {
        expired = state;
        if (!expired)
        {
            photoUpload.setVisibility(View.VISIBLE);
        }
        else
            photoUpload.setVisibility(View.GONE);
        
    }
    
    /**
     * Stored under "activity_scale" in the shared extras; when the activity was started without
     * extras the value is dropped.
     */
    public void setActivityScale(String scale){
    	if (null!=intentBundle){
			intentBundle.putString("activity_scale", scale);
    	}
    }
}
