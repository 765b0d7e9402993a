/*
 * Registers a new club from the main screen. The user picks a university, sees the clubs already
 * there, then fills in the club's name, email and password. The first attempt is refused because
 * the email is in use, and a second attempt with a fresh email succeeds. The new club then logs in
 * and lands on tabs whose home tab is the club page, and the server's list for that school now
 * holds two clubs.
 */
package com.demo.huodongb.teamRegis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.demo.huodongb.AppHarness;
import com.demo.huodongb.R;
import com.demo.huodongb.main.LoginActivity;
import com.demo.huodongb.main.MainActivity;
import com.demo.huodongb.main.MainTabsActivity;
import com.demo.huodongb.teamHomePage.TeamHomePage;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TeamRegistrationTest extends AppHarness {
	@Test
	public void clubRegistersAtItsUniversityAndLogsIn() throws Exception {
		school("北京大学");
		String schoolId = school("清华大学");
		club("chess@a.cn", "棋社", schoolId);

		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.regstu);
		CreTeamAccount account = next(main, CreTeamAccount.class);
		settle();
		((Spinner) account.findViewById(R.id.choiceunity)).setSelection(1);
		settle();
		click(account, R.id.nextto);
		CreTeamFirst first = next(account, CreTeamFirst.class);
		ListView clubs = (ListView) first.findViewById(R.id.uniteamlv);
		assertEquals(1, clubs.getAdapter().getCount());
		assertEquals("棋社", ((Map<?, ?>) clubs.getAdapter().getItem(0)).get("truename"));

		click(first, R.id.stillreg);
		CreTeamnext next = next(first, CreTeamnext.class);
		type(next, R.id.teamname, "书法社");
		type(next, R.id.mail, "chess@a.cn");
		type(next, R.id.password, "secret");
		type(next, R.id.repassword, "secret");
		click(next, R.id.sureBut); // the server refuses an email in use
		assertEquals("注册失败", ShadowToast.getTextOfLatestToast());
		// After the refusal no next screen is started, so the same form is reused with a new
		// email.
		assertNull(shadowOf(next).getNextStartedActivity());
		type(next, R.id.mail, "ink@a.cn");
		type(next, R.id.password, "secret");
		type(next, R.id.repassword, "secret");
		click(next, R.id.sureBut);
		CreTeamFinish finish = next(next, CreTeamFinish.class);
		click(finish, R.id.sure);
		next(finish, LoginActivity.class);

		MainTabsActivity tabs = next(login("ink@a.cn", "secret"), MainTabsActivity.class);
		Intent home = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("3")).getContentAsIntent();
		assertEquals(TeamHomePage.class.getName(), home.getComponent().getClassName());
		assertEquals(2, array("action_societies_by_school.jsp?school_id=" + schoolId).length());
	}
}
