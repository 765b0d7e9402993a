/*
 * Walks through self-registration. WriteSelfInfo is opened from MainActivity and a university is
 * chosen through ChoiceSpinner. The tests then check the department and class spinners and the
 * create screen for each level, ending with account creation and login. Activity results are not
 * delivered between screens here. The helpers therefore start each child screen from the intent
 * the parent started, feed its result intent back with receiveResult, and settle so the parent's
 * follow-up requests complete. Names containing & must survive the round trip to the server and
 * back into the lists, and a repeated name must be refused.
 */
package com.demo.huodongb.selfRegis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.demo.huodongb.AppHarness;
import com.demo.huodongb.R;
import com.demo.huodongb.main.LoginActivity;
import com.demo.huodongb.main.MainActivity;
import com.demo.huodongb.main.MainTabsActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppHarness {
	/** WriteSelfInfo as MainActivity's regsef opens it. */
	private static WriteSelfInfo writeSelfInfo() {
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.regsef);
		return next(main, WriteSelfInfo.class);
	}

	/** Chooses the university through ChoiceSpinner, typing part of its name in the search box. */
	private static void chooseSchool(WriteSelfInfo write, String search, String name) {
		click(write, R.id.choiceunity);
		Intent choice = shadowOf(write).getNextStartedActivity();
		ChoiceSpinner spinner = start(ChoiceSpinner.class, choice);
		settle();
		type(spinner, R.id.searchKey, search);
		ListView schools = (ListView) spinner.findViewById(R.id.school);
		// The search text must narrow the list to exactly the one expected school.
		assertEquals(1, schools.getAdapter().getCount());
		assertEquals(name, ((Map<?, ?>) schools.getAdapter().getItem(0)).get("school_name"));
		clickItem(spinner, R.id.school, 0);
		// The chosen school comes back as the spinner screen's result intent, delivered to the
		// parent under the same request intent.
		shadowOf(write).receiveResult(choice, Activity.RESULT_OK, shadowOf(spinner).getResultIntent());
		settle();
	}

	private static String shown(Spinner spinner, int position) {
		// Takes the first String among the item's map values that is not all digits, so numeric
		// ids are skipped and the display name is returned. get throws if the row has no such
		// value.
		return (String) ((Map<?, ?>) spinner.getAdapter().getItem(position)).values().stream()
				.filter(v -> v instanceof String && !((String) v).matches("\\d+")).findFirst().get();
	}

	@Test
	public void personalRegistrationJoinsTheClassAndLogsIn() throws Exception {
		String schoolId = school("北京大学");
		school("清华大学");
		String classId = klass(schoolId, "数学系", "一班");
		person("han@a.cn", "韩梅梅", classId);

		WriteSelfInfo write = writeSelfInfo();
		chooseSchool(write, "北京", "北京大学");
		assertEquals("北京大学", ((TextView) write.findViewById(R.id.choiceunity)).getText().toString());
		Spinner classes = (Spinner) write.findViewById(R.id.choiceclass);
		assertEquals("一班", shown(classes, 0));

		click(write, R.id.finish);
		JoinClasses join = next(write, JoinClasses.class);
		ListView members = (ListView) join.findViewById(R.id.joinclasslv);
		assertEquals("韩梅梅", ((Map<?, ?>) members.getAdapter().getItem(0)).get("truename"));

		click(join, R.id.applyjoin);
		CreSelfAccount account = next(join, CreSelfAccount.class);
		type(account, R.id.realname, "李雷");
		// The email check is driven by focus: mail is focused, filled with an address already in
		// use, then left for the phone field.
		account.findViewById(R.id.mail).requestFocus();
		type(account, R.id.mail, "han@a.cn");
		account.findViewById(R.id.phone).requestFocus();
		assertEquals("此邮箱已使用", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) account.findViewById(R.id.mail)).getText().toString());
		type(account, R.id.mail, "li@a.cn");
		type(account, R.id.phone, "13800000000");
		type(account, R.id.password, "secret");
		type(account, R.id.repassword, "secret");
		click(account, R.id.regacc);
		JoinClassesFs fs = next(account, JoinClassesFs.class);
		assertTrue(((TextView) fs.findViewById(R.id.isokJoin)).getText().toString().contains("1"));
		click(fs, R.id.sure);
		next(fs, LoginActivity.class);

		// The new account logs in with its own password and reaches the main tabs.
		next(login("li@a.cn", "secret"), MainTabsActivity.class);
	}

	/** Opens the create screen behind the link, fills its name, creates, and hands the result back. */
	private static <T extends Activity> T create(WriteSelfInfo write, int link, Class<T> type, int field, String name) {
		click(write, link);
		Intent intent = shadowOf(write).getNextStartedActivity();
		T screen = start(type, intent);
		settle();
		type(screen, field, name);
		click(screen, R.id.create);
		// Only a successful create screen hands its result back to WriteSelfInfo. A refused or
		// failed screen is returned untouched, so tests can inspect its result code and whether it
		// is finishing.
		if (shadowOf(screen).getResultCode() == Activity.RESULT_OK) {
			shadowOf(write).receiveResult(intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
			settle();
		}
		return screen;
	}

	@Test
	public void newUniversityIsRefusedWhenRepeatedThenChosen() throws Exception {
		school("北京大学");
		WriteSelfInfo write = writeSelfInfo();
		create(write, R.id.creunity, CreateUnity.class, R.id.schoolname, "A&M大学");
		assertEquals("大学创建成功,请选择。", ShadowToast.getTextOfLatestToast());
		// A repeated name leaves RESULT_CANCELED, so create hands nothing back.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(create(write, R.id.creunity, CreateUnity.class, R.id.schoolname, "A&M大学")).getResultCode());
		assertEquals("该学校已存在", ShadowToast.getTextOfLatestToast());
		chooseSchool(write, "A&M", "A&M大学");
	}

	@Test
	public void newDepartmentNeedsAUniversityThenIsSelected() throws Exception {
		klass(school("北京大学"), "数学系", "一班");
		WriteSelfInfo write = writeSelfInfo();
		click(write, R.id.credepartment);
		assertEquals("请先选择大学", ShadowToast.getTextOfLatestToast());
		chooseSchool(write, "北京", "北京大学");
		// The identical second department is refused, yet the first one stays selected in the
		// department spinner.
		create(write, R.id.credepartment, CreateDepartment.class, R.id.departmentname, "数学&统计系");
		create(write, R.id.credepartment, CreateDepartment.class, R.id.departmentname, "数学&统计系");
		assertEquals("该院系已存在", ShadowToast.getTextOfLatestToast());
		Spinner departments = (Spinner) write.findViewById(R.id.choicedep);
		assertEquals("数学&统计系", shown(departments, departments.getSelectedItemPosition()));
		// the new department has no class yet: only the class hint is offered
		Spinner classes = (Spinner) write.findViewById(R.id.choiceclass);
		assertEquals(1, classes.getAdapter().getCount());
		assertEquals("选择班级", shown(classes, 0));
	}

	@Test
	public void placeholderDepartmentAndClassAreNoChoice() throws Exception {
		school("北京大学");
		WriteSelfInfo write = writeSelfInfo();
		// With no university chosen, the class link checks for a department first.
		click(write, R.id.creclasses); // no university: the department list is the placeholder
		assertEquals("请先选择院系", ShadowToast.getTextOfLatestToast());
		chooseSchool(write, "北京", "北京大学"); // a school with no department
		click(write, R.id.finish);
		assertEquals("请选择院系", ShadowToast.getTextOfLatestToast());
		create(write, R.id.credepartment, CreateDepartment.class, R.id.departmentname, "物理系"); // with no class
		click(write, R.id.finish);
		assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
		// None of the refused finish clicks may start another screen.
		assertNull(shadowOf(write).getNextStartedActivity());
	}

	@Test
	public void newClassIsRefusedWhenRepeatedThenSelected() throws Exception {
		klass(school("北京大学"), "数学系", "一班");
		WriteSelfInfo write = writeSelfInfo();
		chooseSchool(write, "北京", "北京大学");
		create(write, R.id.creclasses, CreateClass.class, R.id.classname, "1&2班");
		create(write, R.id.creclasses, CreateClass.class, R.id.classname, "1&2班");
		assertEquals("该班级已存在", ShadowToast.getTextOfLatestToast());
		Spinner classes = (Spinner) write.findViewById(R.id.choiceclass);
		assertEquals("1&2班", shown(classes, classes.getSelectedItemPosition()));
	}

	@Test
	public void createScreensTellAnUnreachableServer() throws Exception {
		klass(school("北京大学"), "数学系", "一班");
		WriteSelfInfo write = writeSelfInfo();
		chooseSchool(write, "北京", "北京大学");
		offline();
		// Offline, the university and department screens stay open with a network toast, while the
		// class screen reports its own failure and leaves a cancelled result.
		assertFalse(create(write, R.id.creunity, CreateUnity.class, R.id.schoolname, "人民大学").isFinishing());
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertFalse(create(write, R.id.credepartment, CreateDepartment.class, R.id.departmentname, "物理系").isFinishing());
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(create(write, R.id.creclasses, CreateClass.class, R.id.classname, "二班")).getResultCode());
		assertEquals("创建班级失败", ShadowToast.getTextOfLatestToast());
	}
}
