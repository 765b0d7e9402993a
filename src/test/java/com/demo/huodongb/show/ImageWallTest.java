/*
 * Seeds a club with two activities, each with one uploaded photo, then opens the all-photos wall
 * from the first main tab and checks that the wall holds both. Opening the first photo shows its
 * activity, club and time. Successive taps on the picture then hide and show the title and caption
 * bars together.
 */
package com.demo.huodongb.show;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.demo.huodongb.AppHarness;
import com.demo.huodongb.R;
import com.demo.huodongb.main.MainTabsActivity;
import com.demo.huodongb.teamHomePage.TeamHomeTest;

import java.time.Duration;

import org.junit.Test;

public class ImageWallTest extends AppHarness {
	@Test
	public void wallOpensAPhotoWhoseCaptionsHideAndShow() throws Exception {
		String club = club("club@a.cn", "棋社", school("北大"));
		for (String name : new String[] { "围棋赛", "象棋赛" }) {
			String act = TeamHomeTest.activity(club, name);
			TeamHomeTest.upload("action_image_upload.jsp?user_id=" + club + "&activity_id=" + act + "&activity_name=" + name + "&school_id=1&school_name=北大");
		}
		MainTabsActivity tabs = next(login("club@a.cn", "pw"), MainTabsActivity.class);
		ShowAllImage wall = start(ShowAllImage.class, shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("0")).getContentAsIntent());
		assertEquals(2, ((GridView) wall.findViewById(R.id.gridImage)).getAdapter().getCount());

		// Item 0 is the photo uploaded last, which is why its caption must name the second
		// activity and not the first.
		clickItem(wall, R.id.gridImage, 0);
		ShowImageInfo photo = next(wall, ShowImageInfo.class);
		settle();
		assertEquals("象棋赛", ((TextView) photo.findViewById(R.id.actityname)).getText().toString());
		assertEquals("棋社", ((TextView) photo.findViewById(R.id.name)).getText().toString());
		// Only the length of the time text is checked, because the value comes from the moment of
		// upload; 16 characters fits a date with hours and minutes.
		assertEquals(16, ((TextView) photo.findViewById(R.id.time)).getText().length());

		View title = photo.findViewById(R.id.topSpan), caption = photo.findViewById(R.id.bottomSpan);
		// Both bars start shown, so three taps must give hidden, shown, hidden, and both bars are
		// checked after each tap.
		for (int shown : new int[] { View.GONE, View.VISIBLE, View.GONE }) {
			photo.findViewById(R.id.image).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // float_slide anims: 300 ms
			assertEquals(shown, title.getVisibility());
			assertEquals(shown, caption.getVisibility());
		}
	}
}
