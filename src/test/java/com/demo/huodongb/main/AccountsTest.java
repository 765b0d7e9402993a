/*
 * Drives the start, login and password-recovery screens against the harness's test server, first
 * seeding a school, class, person and club through its helpers. The update test depends on call
 * order. MainActivity is started once before the server advertises version 2 and once after, and
 * only the second start may show a dialog. The login checks match the home tab tagged "2" or "3"
 * to the account type, and read the ids the screen stores in two preference files.
 */
package com.demo.huodongb.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.demo.huodongb.AppHarness;
import com.demo.huodongb.R;
import com.demo.huodongb.selfHomePage.MyHomePage;
import com.demo.huodongb.teamHomePage.TeamHomePage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends AppHarness {
	@Test
	public void updateDialogOnlyWhenServerOffersNewerVersion() {
		start(MainActivity.class, new Intent());
		// Before the server offers version 2, no update dialog may exist yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		server.setVersion(2, "http://127.0.0.1/huodongb.apk");
		start(MainActivity.class, new Intent());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void loginOpensTheHomeTabOfTheAccountType() throws Exception {
		String schoolId = school("北大");
		String userId = person("li@a.cn", "李雷", klass(schoolId, "数学系", "一班"));
		club("club@a.cn", "棋社", schoolId);

		LoginActivity login = login("li@a.cn", "pw");
		MainTabsActivity tabs = next(login, MainTabsActivity.class);
		// For a person account, tab tag "2" holds the personal home page; the club account is
		// checked against tag "3" below.
		Intent home = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("2")).getContentAsIntent();
		assertEquals(MyHomePage.class.getName(), home.getComponent().getClassName());
		assertEquals(userId, login.getSharedPreferences("usertype", Context.MODE_PRIVATE).getString("user_id", null));
		assertEquals(schoolId, login.getSharedPreferences("schoolinfo", Context.MODE_PRIVATE).getString("school_id", null));

		tabs = next(login("club@a.cn", "pw"), MainTabsActivity.class);
		home = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("3")).getContentAsIntent();
		assertEquals(TeamHomePage.class.getName(), home.getComponent().getClassName());

		// A wrong password must show the error toast and start no activity.
		login = login("li@a.cn", "wrong");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordChecksTheEmail() throws Exception {
		person("li@a.cn", "李雷", klass(school("北大"), "数学系", "一班"));
		ForgetpwActivity forget = start(ForgetpwActivity.class, new Intent());
		type(forget, R.id.mail, "nobody@a.cn");
		click(forget, R.id.sure);
		assertEquals("邮箱不存在", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.mail, "li@a.cn");
		click(forget, R.id.sure);
		assertNotNull(next(forget, LoginActivity.class));
	}
}
