package com.demo.huodongb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.demo.huodongb.main.LoginActivity;
import com.demo.huodongb.main.MainTabsActivity;
import com.demo.huodongb.service.UserService;
import com.demo.units.HttpGetContent;

import activitylist.ActivityListServer;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The app against the stand-in server, driven through its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected ActivityListServer server;

	@Before
	public void startServer() {
		// Port 0 lets the server pick a free port.
		server = ActivityListServer.start(0);
		// HttpGetContent.toServer reads this property, so every request the app makes goes to this
		// server.
		System.setProperty("activitylist.server", server.url());
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag("com.android.sdksandbox.flags.sandbox_activity_sdk_based_context", false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		// singletons that keep the context of an earlier test
		ReflectionHelpers.setStaticField(UserService.class, "userService", null);
		ReflectionHelpers.setStaticField(com.lanvelin.image.AsyncImageLoader.class, "asyncLoader", null);
		ReflectionHelpers.setStaticField(MainTabsActivity.class, "mainTabs", null);
		ReflectionHelpers.setStaticField(com.lanvelin.image.LocalImageCacheManager.class, "manager", null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Requests from now on find no server (nothing listens on port 1). */
	protected static void offline() {
		System.setProperty("activitylist.server", "http://127.0.0.1:1");
	}

	/**
	 * Points requests back at this test's server after offline().
	 */
	protected void online() {
		System.setProperty("activitylist.server", server.url());
	}

	/** One endpoint of the server, as the app calls it. */
	protected static String call(String endpoint) throws Exception {
		// toServer replaces the fixed host. Endpoint values are not URL-encoded here, so toServer
		// percent-encodes non-ASCII names as UTF-8.
		return HttpGetContent.getContent("http://203.0.113.10/activitylist/action/" + endpoint);
	}

	protected static JSONObject object(String endpoint) throws Exception {
		return new JSONObject(call(endpoint));
	}

	protected static JSONArray array(String endpoint) throws Exception {
		return new JSONArray(call(endpoint));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the last one asked for, checking its class. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the intent off the queue, so each started activity can be followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	protected static void settle() {
		// Runs main-looper tasks due within 100 ms, such as posted callbacks and toasts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	protected static void clickItem(Activity a, int id, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
		// The row view is built from the adapter because performItemClick needs one. The id passed
		// is the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		settle();
	}

	/** Logs in through LoginActivity; returns the screen left on top. */
	protected static LoginActivity login(String email, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.username, email);
		type(login, R.id.password, password);
		// The click sends the login request. The next started activity shows where login led.
		click(login, R.id.login);
		return login;
	}

	// ---- data made through the server's endpoints ----

	/** A school in province 1; returns its id. */
	protected static String school(String name) throws Exception {
		// The new school is taken to be the last one listed for province 1.
		call("action_add_school.jsp?province_id=1&school_name=" + name);
		JSONArray schools = array("action_register_complete_college.jsp?province_id=1");
		return schools.getJSONObject(schools.length() - 1).getString("school_id");
	}

	/** A department with one class in the school; returns the class id. */
	protected static String klass(String schoolId, String department, String name) throws Exception {
		call("action_add_dep.jsp?school_id=" + schoolId + "&department_name=" + department);
		// The new department is likewise the last one listed for the school.
		JSONArray deps = array("action_register_complete_department.jsp?school_id=" + schoolId);
		String depId = deps.getJSONObject(deps.length() - 1).getString("department_id");
		return object("action_add_class.jsp?school_id=" + schoolId + "&department_id=" + depId + "&class_name=" + name).getString("class_id");
	}

	/** A personal account in the class (password "pw"); returns its user id. */
	protected static String person(String email, String name, String classId) throws Exception {
		// The phone is fixed at 123 for every account.
		return object("action_register_personal_S3.jsp?user_email=" + email + "&phone=123&pass=pw&truename=" + name
				+ "&class_id=" + classId).getString("user_id");
	}

	/** A club (team account, password "pw") at the school; returns its user id. */
	protected static String club(String email, String name, String schoolId) throws Exception {
		return object("action_register_societiesS3.jsp?user_email=" + email + "&pass=pw&truename=" + name
				+ "&school_id=" + schoolId).getString("user_id");
	}
}
