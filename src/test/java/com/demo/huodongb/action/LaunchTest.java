/*
 * Drives the launch flow end to end. It registers a school, class and person through the server's
 * endpoints, logs in, opens the activity tab, and fills the four launch steps. It then checks that
 * the new activity appears in the list and in the server's record. After each step advances,
 * nextOffline taps the previous step's next button again with no server, to check that nothing
 * further opens.
 */
package com.demo.huodongb.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.demo.huodongb.AppHarness;
import com.demo.huodongb.R;
import com.demo.huodongb.faqi.FaqiFinish;
import com.demo.huodongb.faqi.FaqiHome;
import com.demo.huodongb.faqi.FaqiJoin;
import com.demo.huodongb.faqi.FaqiShow;
import com.demo.huodongb.main.MainTabsActivity;

import java.time.Duration;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppHarness {
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Next tapped again with no server opens no further step. */
	void nextOffline(Activity step) {
		offline();
		click(step, R.id.nextbut);
		// getNextStartedActivity removes what it returns, and next already took the earlier
		// intent, so null here means the offline tap started nothing.
		assertNull(shadowOf(step).getNextStartedActivity());
		// Restores the server so the following steps can reach it.
		online();
	}

	@Test
	public void launchedActivityAppearsInTodaysList() throws Exception {
		person("sp@a.cn", "张三", klass(school("北大"), "数学系", "一班"));
		MainTabsActivity tabs = next(login("sp@a.cn", "pw"), MainTabsActivity.class);
		// The intent behind tab "1" is started on its own so the test can tap its buttons.
		Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("1")).getContentAsIntent();
		ActionActivity action = start(ActionActivity.class, tab);
		click(action, R.id.faqi);

		FaqiHome home = next(action, FaqiHome.class);
		long now = SystemClock.uptimeMillis();
		// A bare ACTION_DOWN at (0,0) on the time field opens the time dialog read on the next
		// line.
		home.findViewById(R.id.whattime).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AlertDialog when = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker time = (TimePicker) when.findViewById(R.id.time_picker);
		time.setCurrentHour(8);
		time.setCurrentMinute(5);
		when.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		String today = LocalDate.now().toString();
		// The field shows the hour unpadded, "8:05", while the list row checked below shows
		// "08:05".
		assertEquals(today + " 8:05", text(home.getWindow().getDecorView(), R.id.whattime));
		type(home, R.id.where, "操场");
		type(home, R.id.what, "晨跑");
		type(home, R.id.introduce, "一起跑步");
		click(home, R.id.nextbut);

		FaqiJoin join = next(home, FaqiJoin.class);
		nextOffline(home);
		((Spinner) join.findViewById(R.id.choicenum)).setSelection(5);
		((RadioButton) join.findViewById(R.id.agree)).setChecked(true);
		click(join, R.id.nextbut);

		FaqiShow show = next(join, FaqiShow.class);
		nextOffline(join);
		((CheckBox) show.findViewById(R.id.wholeclasses)).setChecked(true);
		click(show, R.id.nextbut);

		FaqiFinish finish = next(show, FaqiFinish.class);
		nextOffline(show);
		assertEquals("全班  可见", text(finish.getWindow().getDecorView(), R.id.whosee));
		click(finish, R.id.finish);
		assertEquals("发起活动成功,请返回到活动列表", ShadowToast.getTextOfLatestToast());
		// Gives one second of main-looper time, longer than settle's 100 ms, before checking that
		// the finish screen closed with RESULT_OK.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(finish.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(finish).getResultCode());

		// A fresh ActionActivity reloads the list, which its embedded activity "0" holds.
		Activity list = start(ActionActivity.class, tab).getLocalActivityManager().getActivity("0");
		ListView rows = (ListView) list.findViewById(R.id.actityList);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("晨跑 " + today + " 08:05  操场 5", text(row, R.id.title) + " " + text(row, R.id.time) + text(row, R.id.address) + " " + text(row, R.id.maxnum));
		// Id 1 is the first activity on the server, which each test starts afresh. need_confirm is
		// expected to be 1 after agree was checked on the join step.
		JSONObject info = object("action_activity_Info.jsp?activity_id=1");
		assertEquals("一起跑步 1", info.getString("activity_content") + " " + info.getString("need_confirm"));
	}
}
