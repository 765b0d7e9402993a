/*
 * Tab container holding three embedded activities: an image wall, an activity list, and a home
 * page chosen by user type. onCreate saves itself in the static mainTabs, builds the tabs from the
 * launch extras, and selects the tab named by the "tabid" extra. onNewIntent applies the same
 * selection to later intents. exit() destroys the embedded activities by tag and finishes, and it
 * is used both by the double-back-press handler and by LoginActivity before a new login.
 */
package com.demo.huodongb.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionActivity;
import com.demo.huodongb.selfHomePage.MyHomePage;
import com.demo.huodongb.service.UserService;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.huodongb.teamHomePage.TeamHomePage;

public class MainTabsActivity extends TabActivity {
	/**
	 * Assigned in onCreate so LoginActivity can call exit() on a running instance.
	 */
	public static MainTabsActivity mainTabs;
	TabHost tabHost;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; 0 makes the first
	 * press always count as a first press.
	 */
	long lastBackTimeStamp = 0;
		
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainTabs = this;
        setContentView(R.layout.activity_maintabs);
        
        tabHost = this.getTabHost();
        initContentView();
        gotoTab(getIntent());
    }
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	gotoTab(intent);
    }
    private void gotoTab(Intent intent){
    	// A missing extra gives -1 and leaves the current tab as it is. Example: LoginActivity
    	// sends 3 for user type "1", which becomes index 2.
    	int tabId = intent.getIntExtra("tabid", -1);
        if(tabId!=-1){
        	// both home page variants live in the third tab
        	if(tabId == 2 || tabId == 3)
        		tabId = 2;
        	tabHost.setCurrentTab(tabId);
        }
    }
    /**
     * Every tab intent gets a copy of the launch extras (user_id, class_id and the rest). The home
     * tab's tag is "2" or "3" depending on user type, and exit() destroys the embedded activities
     * by these tags.
     */
    private void initContentView() {
    	Bundle bundleExtras = getIntent().getExtras();
		
		Intent intentImageWall = new Intent(this, ShowAllImage.class);
    	intentImageWall.putExtras(bundleExtras);
		TabSpec tabImageWall = tabHost.newTabSpec("0").setIndicator(getIndicatorView(0)).setContent(intentImageWall);
		
		Intent intentAction = new Intent(this, ActionActivity.class);
    	intentAction.putExtras(bundleExtras);
		TabSpec tabAction = tabHost.newTabSpec("1").setIndicator(getIndicatorView(1)).setContent(intentAction);
		
		TabSpec tabHomePage = null;
		// The home tab is built only for type "0" or "1"; tabHomePage stays null for any other
		// value.
		String usertype = UserService.getInstance(this).getUserType();
		if("0".equals(usertype)){
			Intent intentMy = new Intent(this, MyHomePage.class);
			intentMy.putExtras(bundleExtras);
			tabHomePage = tabHost.newTabSpec("2").setIndicator(getIndicatorView(2)).setContent(intentMy);
		}else if("1".equals(usertype)){
			Intent intentTeam = new Intent(this, TeamHomePage.class);
	    	intentTeam.putExtras(bundleExtras);
			tabHomePage = tabHost.newTabSpec("3").setIndicator(getIndicatorView(3)).setContent(intentTeam);
		}
		
        tabHost.addTab(tabImageWall);
        tabHost.addTab(tabAction);
        tabHost.addTab(tabHomePage);
    }
    /**
     * Inflates one tab_item view and sets its background and label from tabid; 2 and 3 share the
     * same look, because both tags mean the home tab.
     */
    private View getIndicatorView(int tabid) {
    	ViewGroup tabView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.tab_item, null);
    	TextView tabText = (TextView)tabView.findViewById(R.id.tab_item_text);
        switch(tabid){
        case 0:
        	tabText.setBackgroundResource(R.drawable.seleshow);
        	tabText.setText("展示");
        	break;
        case 1:
        	tabText.setBackgroundResource(R.drawable.seleaction);
        	tabText.setText("活动");
        	break;
        case 2:
        case 3:
        	tabText.setBackgroundResource(R.drawable.selemy);
        	tabText.setText("我的");
        	break;
        }
        return tabView;
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press records the time, shows the toast and consumes the key. A second
			// press less than 1000 ms later calls exit() and then falls through to the default
			// back handling.
			if ((System.currentTimeMillis() - lastBackTimeStamp) >= 1000) {
				lastBackTimeStamp = System.currentTimeMillis();
				Toast.makeText(MainTabsActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
				return true;
			} else {
				exit();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Destroys tags "0" to "3", which covers whichever home-tab tag was used, before finishing the
	 * container.
	 */
	public void exit() {
		this.getLocalActivityManager().destroyActivity("0", true);
		this.getLocalActivityManager().destroyActivity("1", true);
		this.getLocalActivityManager().destroyActivity("2", true);
		this.getLocalActivityManager().destroyActivity("3", true);
		finish();
	}
}
