/*
 * Runs a cold start with the server offline. The welcome screen must hand over to MainActivity by
 * itself, MainActivity must show both registration buttons and no update dialog, and login with
 * empty fields must be refused with a toast.
 */
package com.demo.huodongb.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.demo.huodongb.AppHarness;
import com.demo.huodongb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppHarness {
	@Test
	public void welcomeOpensMainWithoutServerAndLoginRefusesEmptyFields() throws Exception {
		offline();
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		Intent next = null;
		// Polls up to 50 times at 100 ms each, about five seconds in all, idling the main looper
		// every round so the hand-over is caught whenever it is posted. If it never comes, next
		// stays null and the first assertion below throws a NullPointerException.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(welcome).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(main.findViewById(R.id.regsef));
		assertNotNull(main.findViewById(R.id.regstu));
		main.findViewById(R.id.login).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		activity.findViewById(R.id.login).performClick();
		assertEquals("用户名或密码为空", ShadowToast.getTextOfLatestToast());
	}
}
