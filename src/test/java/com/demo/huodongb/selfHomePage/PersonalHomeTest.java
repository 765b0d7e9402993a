/*
 * Exercises the personal and club home pages end to end against the harness server. Each test
 * seeds data through request helpers such as call, object and array, logs in, follows screen
 * transitions with next, and checks both the views and the state the server stores. The before
 * method gives every test a school, a class and a first class member whose id is kept in a. Later
 * people in that class therefore create approval messages for that member. Several steps go
 * offline and back online to show that a request with no answer leaves the screen and the stored
 * data unchanged.
 */
package com.demo.huodongb.selfHomePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.demo.huodongb.AppHarness;
import com.demo.huodongb.R;
import com.demo.huodongb.action.PhotoImgActity;
import com.demo.huodongb.main.LoginActivity;
import com.demo.huodongb.main.MainTabsActivity;
import com.demo.huodongb.selfRegis.JoinClasseccess;
import com.demo.huodongb.teamHomePage.TeamHomePage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

public class PersonalHomeTest extends AppHarness {
	/**
	 * Ids returned by the seeding helpers in data(). The field a is the first class member and the
	 * account most tests log in as.
	 */
	String schoolId, classId, a;

	@Before
	public void data() throws Exception {
		schoolId = school("北大");
		classId = klass(schoolId, "数学系", "一班");
		a = person("a@a.cn", "张三", classId); // first of the class: register_status 4
	}

	/** Logs in and opens the home tab (tag "2" personal, "3" club). */
	private static Activity home(String email, String tag, Class<? extends Activity> type) {
		// The tab is not selected. Instead, the intent recorded for the tab tag is launched with
		// start, which yields the home page as an activity of its own.
		MainTabsActivity tabs = next(login(email, "pw"), MainTabsActivity.class);
		return start(type, shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
	}

	/**
	 * Shorthand for the personal home page: tab tag "2", with the result cast to MyHomePage.
	 */
	private static MyHomePage home(String email) {
		return (MyHomePage) home(email, "2", MyHomePage.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static AdapterView<?> list(Activity a, int id) {
		return (AdapterView<?>) a.findViewById(id);
	}

	/**
	 * Assumes the adapter's items are Maps and reads one column by key; any other item type throws
	 * ClassCastException.
	 */
	private static Object item(Activity a, int id, int position, String key) {
		return ((Map<?, ?>) list(a, id).getAdapter().getItem(position)).get(key);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Writes a 20 by 20 JPEG at quality 90 into external storage under the given name, for screens
	 * that read a picture file. Try-with-resources closes the stream even when compression fails.
	 */
	private static void picture(String name) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name))) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Opens a message of the list and answers it (R.id.pass or R.id.refuse). */
	private static Newsrecord answer(Newsrecord news, int position, int button) {
		clickItem(news, R.id.newrecordlist, position);
		NewsrecordShow show = next(news, NewsrecordShow.class);
		click(show, button);
		// Returns the message list reopened after the answer, so callers continue with the
		// refreshed list.
		return next(show, Newsrecord.class);
	}

	@Test
	public void homePageShowsProfileSavesSignatureListsClubsAndLogsOut() throws Exception {
		String club = club("club@a.cn", "棋社", schoolId);
		club("other@a.cn", "画社", school("清华"));
		// The signature is stored on the server before login, so the page must show it on its
		// first load.
		call("action_user_signature_update.jsp?user_id=" + a + "&user_signature=hello");
		person("b@a.cn", "李四", classId); // asks 张三 to approve: one new message
		MyHomePage home = home("a@a.cn");
		assertEquals("张三", text(home, R.id.name));
		assertEquals("北大张三", text(home, R.id.address));
		assertEquals("hello", text(home, R.id.sign));
		assertEquals("1", text(home, R.id.num));

		// xiugai toggles: one click makes the signature editable and the next click sends it. The
		// test checks that this cycle still works for a second and a third edit in the same visit.
		click(home, R.id.xiugai);
		type(home, R.id.sign, "好好学习");
		click(home, R.id.xiugai);
		assertEquals("签名更新成功", toast());
		assertEquals("好好学习", object("action_user_signature.jsp?user_id=" + a).getString("user_signature"));
		click(home, R.id.xiugai); // a second edit in the same visit
		assertTrue(home.findViewById(R.id.sign).isEnabled());
		type(home, R.id.sign, "天天向上");
		click(home, R.id.xiugai);
		assertEquals("天天向上", object("action_user_signature.jsp?user_id=" + a).getString("user_signature"));
		click(home, R.id.xiugai); // editable again
		offline();
		type(home, R.id.sign, "");
		click(home, R.id.xiugai);
		assertEquals("请填写个性签名", toast()); // told before anything is sent
		type(home, R.id.sign, "好好学习");
		click(home, R.id.xiugai);
		assertTrue(home.findViewById(R.id.sign).isEnabled()); // a failed update is no success
		online();

		// Only the club of the user's own school is listed. The club seeded for the other school
		// must not appear, so the count is 1.
		assertEquals(1, list(home, R.id.shetuanList).getAdapter().getCount());
		assertEquals("棋社", item(home, R.id.shetuanList, 0, "truename"));
		clickItem(home, R.id.shetuanList, 0);
		Shetuanhomea page = next(home, Shetuanhomea.class);
		assertEquals("棋社", text(page, R.id.name));
		Intent it = page.getIntent();
		assertEquals(club, it.getStringExtra("societies_id"));
		assertEquals("张三", it.getStringExtra("username"));
		assertEquals(a, it.getStringExtra("user_id"));
		// isok is the empty string here because the user has not applied to this club.
		assertEquals("", it.getStringExtra("isok"));

		click(home, R.id.exitlogin);
		// Confirms the logout dialog, then settles so the navigation it causes has happened before
		// next expects LoginActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		next(home, LoginActivity.class);
	}

	@Test
	public void joinedActivityOpensItsDetails() throws Exception {
		// Creates an activity as the first member through step S1 and keeps its id, then calls
		// step S4 with that member as sponsor and user_type 0. A person from another class then
		// participates with isok=0. %20 is the URL-encoded space in the time value.
		String id = object("action_add_activityS1.jsp?user_id=" + a + "&activity_name=爬山&activity_location=香山&activity_content=一起爬山"
				+ "&activity_time=2030-05-01%208:00").getString("activity_id");
		call("action_add_activityS4.jsp?activity_id=" + id + "&activity_sponsor_id=" + a + "&user_type=0");
		String b = person("b@a.cn", "李四", klass(schoolId, "物理系", "二班"));
		call("action_activity_participate.jsp?activity_id=" + id + "&user_id=" + b + "&isok=0");

		MyHomePage home = home("b@a.cn");
		click(home, R.id.dianji1);
		Myjoinactity mine = next(home, Myjoinactity.class);
		assertEquals("现有活动共1场", text(mine, R.id.countall));
		clickItem(mine, R.id.contentlist, 0);
		UserActionDetailActivity detail = next(mine, UserActionDetailActivity.class);
		// The detail screen hosts child activities through a LocalActivityManager. After settling,
		// the child with id "0" is the details page being checked.
		settle();
		Detailsactity page = (Detailsactity) detail.getLocalActivityManager().getActivity("0");
		assertEquals("爬山", text(page, R.id.title));
		assertEquals("一起爬山", text(page, R.id.contentall));
		assertEquals("张三", text(page, R.id.name));
	}

	@Test
	public void circleCreatedInviteeAcceptsMemberRemovedCircleDeleted() throws Exception {
		person("b@a.cn", "李四", klass(schoolId, "物理系", "二班"));
		String c = person("c@a.cn", "王五", klass(schoolId, "化学系", "三班"));
		MyHomePage home = home("a@a.cn");
		click(home, R.id.dianji2);
		Circlemanage circles = next(home, Circlemanage.class);
		click(circles, R.id.newc);
		Newcircle create = next(circles, Newcircle.class);
		type(create, R.id.circlename, "好友");
		// Creating a circle returns to a new Circlemanage instance rather than the old one, so
		// circles is reassigned.
		click(create, R.id.newBut);
		circles = next(create, Circlemanage.class);
		assertEquals("现有圈子1个", text(circles, R.id.countall));
		clickItem(circles, R.id.cirInfolist, 0);
		Circlemanage2 members = next(circles, Circlemanage2.class);
		click(members, R.id.addmember);
		Addmember add = next(members, Addmember.class);
		assertEquals(2, list(add, R.id.addmemberlist).getAdapter().getCount()); // all schoolmates but me
		// When online, the search text "ls" must leave exactly one row.
		type(add, R.id.inputname, "ls");
		offline();
		click(add, R.id.serach); // no answer: nobody found, not the list shown before
		assertEquals(0, list(add, R.id.addmemberlist).getAdapter().getCount());
		online();
		click(add, R.id.serach);
		AdapterView<?> found = list(add, R.id.addmemberlist);
		assertEquals(1, found.getAdapter().getCount());
		View row = found.getAdapter().getView(0, null, found);
		// The row is clicked as an item before its add button is tapped, and afterwards the row
		// itself must show the invited state.
		found.performItemClick(row, 0, 0);
		row.findViewById(R.id.add).performClick();
		assertEquals("已邀请", ((TextView) row.findViewById(R.id.inviteinfo)).getText().toString());

		// The invitee logs in and accepts the invitation, which is the message at position 0 of
		// their list.
		MyHomePage bHome = home("b@a.cn");
		click(bHome, R.id.dianji3);
		answer(next(bHome, Newsrecord.class), 0, R.id.pass);

		home = home("a@a.cn");
		click(home, R.id.dianji2);
		circles = next(home, Circlemanage.class);
		clickItem(circles, R.id.cirInfolist, 0);
		members = next(circles, Circlemanage2.class);
		assertEquals("现有成员1人", text(members, R.id.countall));
		assertEquals("李四", item(members, R.id.cirInfolist2, 0, "truename"));
		String circle = array("action_my_own_circle.jsp?user_id=" + a).getJSONObject(0).getString("circle_id");
		// Adds the third schoolmate through the server and accepts on their behalf using their
		// first message. The delete screen opened next therefore lists two members: one is removed
		// online, one survives the offline tap, and then it is removed too.
		call("action_add_circle_member.jsp?user_id=" + c + "&circle_id=" + circle + "&circle_owner_id=" + a);
		call("action_my_message_reply.jsp?isok=1&message_id=" + array("action_my_message.jsp?user_id=" + c).getJSONObject(0).getString("message_id"));
		click(members, R.id.delete);
		Circlemanage2Del del = next(members, Circlemanage2Del.class);
		clickItem(del, R.id.cirInfolist2, 0);
		assertEquals("删除成功", toast());
		offline();
		clickItem(del, R.id.cirInfolist2, 0); // no answer: 王五 stays
		assertEquals(1, list(del, R.id.cirInfolist2).getAdapter().getCount());
		online();
		clickItem(del, R.id.cirInfolist2, 0);
		// The emptied member list is recognised by its first entry having user_id "0".
		assertEquals("0", array("action_circle_member_list.jsp?circle_id=" + circle).getJSONObject(0).getString("user_id"));

		click(del, R.id.fanhui);
		members = next(del, Circlemanage2.class);
		click(members, R.id.fanhui);
		circles = next(members, Circlemanage.class);
		// A second circle is created on the server so that, once the first is deleted, one circle
		// remains for the offline check.
		call("action_create_circle.jsp?user_id=" + a + "&circle_name=同学");
		click(circles, R.id.delete);
		CirclemanageDel cdel = next(circles, CirclemanageDel.class);
		clickItem(cdel, R.id.cirInfolist, 0);
		assertEquals("圈子删除成功", toast());
		offline();
		clickItem(cdel, R.id.cirInfolist, 0); // no answer: 同学 stays
		assertEquals(1, list(cdel, R.id.cirInfolist).getAdapter().getCount());
		online();
		clickItem(cdel, R.id.cirInfolist, 0);
		assertEquals("0", array("action_my_own_circle.jsp?user_id=" + a).getJSONObject(0).getString("circle_id"));
	}

	@Test
	public void inviteListShowsEachSchoolmatesOwnState() throws Exception {
		String wang = person("wang@a.cn", "王磊", klass(schoolId, "物理系", "二班"));
		// Builds a circle in which the two schoolmates looped over below have joined through
		// invitation and acceptance, while the schoolmate seeded first stays uninvited. Two more
		// are seeded afterwards to test reused rows.
		String circle = object("action_create_circle.jsp?user_id=" + a + "&circle_name=好友").getString("circle_id");
		for (String member : new String[] { person("wu@a.cn", "吴刚", klass(schoolId, "化学系", "三班")), person("zheng@a.cn", "郑洁", klass(schoolId, "生物系", "四班")) }) {
			call("action_add_circle_member.jsp?user_id=" + member + "&circle_id=" + circle + "&circle_owner_id=" + a);
			call("action_my_message_reply.jsp?isok=1&message_id=" + array("action_my_message.jsp?user_id=" + member).getJSONObject(0).getString("message_id"));
		}
		String zhao = person("zhao@a.cn", "赵六", klass(schoolId, "历史系", "五班")), qian = person("qian@a.cn", "钱七", klass(schoolId, "地理系", "六班"));
		MyHomePage home = home("a@a.cn");
		click(home, R.id.dianji2);
		Circlemanage circles = next(home, Circlemanage.class);
		clickItem(circles, R.id.cirInfolist, 0);
		Circlemanage2 members = next(circles, Circlemanage2.class);
		click(members, R.id.addmember);
		Addmember add = next(members, Addmember.class);
		AdapterView<?> found = list(add, R.id.addmemberlist);
		// Rows follow seeding order. Only the uninvited schoolmate shows an empty state and a
		// visible add button.
		String[] names = { "王磊", "吴刚", "郑洁" }, states = { "", "已加入", "已加入" };
		for (int i = 0; i < 3; i++) {
			View row = found.getAdapter().getView(i, null, found);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
			assertEquals(states[i], ((TextView) row.findViewById(R.id.inviteinfo)).getText().toString());
			assertEquals(i == 0, row.findViewById(R.id.add).getVisibility() == View.VISIBLE);
		}
		// Row 1 holds the joined state and a hidden add button. Reusing that view for row 0 must
		// reset the state text, or another person's status would show on this row.
		View row = found.getAdapter().getView(0, found.getAdapter().getView(1, null, found), found); // a reused row
		assertEquals("", ((TextView) row.findViewById(R.id.inviteinfo)).getText().toString());
		found.performItemClick(row, 0, 0);
		row.findViewById(R.id.add).performClick();
		assertEquals("已邀请", ((TextView) row.findViewById(R.id.inviteinfo)).getText().toString());
		// The newly invited schoolmate becomes the third status entry, at index 2, after the two
		// members who joined.
		assertEquals(wang, array("action_circle_member_status.jsp?circle_id=" + circle).getJSONObject(2).getString("user_id"));
		// Binding row 3 into the view used for the earlier invite must make the add button invite
		// the new person, not the one previously bound to that view.
		row = found.getAdapter().getView(3, row, found); // the row tapped for 王磊, reused for 赵六
		row.findViewById(R.id.add).performClick();
		View untapped = found.getAdapter().getView(4, null, found);
		offline();
		untapped.findViewById(R.id.add).performClick(); // no answer: 钱七 is not invited
		assertEquals("", ((TextView) untapped.findViewById(R.id.inviteinfo)).getText().toString());
		online();
		untapped.findViewById(R.id.add).performClick();
		// Both later invitations appear in order at indexes 3 and 4; the offline tap added
		// nothing.
		JSONArray status = array("action_circle_member_status.jsp?circle_id=" + circle);
		assertEquals(zhao, status.getJSONObject(3).getString("user_id"));
		assertEquals(qian, status.getJSONObject(4).getString("user_id"));
	}

	@Test
	public void messagesAcceptOneClassmateAndRefuseAnother() throws Exception {
		person("b@a.cn", "李四", classId);
		person("c@a.cn", "王五", classId);
		MyHomePage home = home("a@a.cn");
		// Two classmates registered after the first member, so two approval messages are waiting.
		assertEquals("2", text(home, R.id.num));
		click(home, R.id.dianji3);
		Newsrecord news = next(home, Newsrecord.class);
		assertTrue(((String) item(news, R.id.newrecordlist, 0, "message_content")).startsWith("王五")); // newest first
		// Position 1 is the older request, from the first classmate, and it is approved. In the
		// reopened list, position 0 is the newer request, which is refused below.
		news = answer(news, 1, R.id.pass);
		clickItem(news, R.id.newrecordlist, 0);
		NewsrecordShow show = next(news, NewsrecordShow.class);
		assertTrue(text(show, R.id.messagecontent).startsWith("王五"));
		click(show, R.id.refuse);
		assertEquals("消息回复拒绝", toast());
		news = next(show, Newsrecord.class);
		AdapterView<?> rows = list(news, R.id.newrecordlist);
		// Once answered, neither message row shows its pass button.
		for (int i = 0; i < 2; i++)
			assertEquals(View.GONE, rows.getAdapter().getView(i, null, rows).findViewById(R.id.pass).getVisibility());
		// Login reports register_status 4 for the approved classmate and 1 for the refused one.
		assertEquals("4", object("action_login.jsp?user_email=b@a.cn&user_password=pw").getString("register_status"));
		assertEquals("1", object("action_login.jsp?user_email=c@a.cn&user_password=pw").getString("register_status"));
	}

	@Test
	public void personalInfoChangesPasswordAndAvatar() throws Exception {
		MyHomePage home = home("a@a.cn");
		click(home, R.id.tiaozhuan);
		Personinfo info = next(home, Personinfo.class);
		click(info, R.id.tiaozhuan);
		Personmodipwd pwd = next(info, Personmodipwd.class);
		type(pwd, R.id.oldpwd, "bad");
		type(pwd, R.id.newpwd, "pw2");
		type(pwd, R.id.renewpwd, "pw2");
		click(pwd, R.id.sure);
		assertEquals("原密码错误", toast());
		type(pwd, R.id.oldpwd, "pw");
		click(pwd, R.id.sure);
		assertEquals("密码修改成功", toast());
		// After a successful change the password screen finishes itself. The login at the end of
		// the test proves the new password works.
		assertTrue(pwd.isFinishing());

		click(info, R.id.tiaozhuan2);
		ModifyImgInfo modify = next(info, ModifyImgInfo.class);
		ShadowBitmapFactory.setAllowInvalidImageData(false); // an undecodable file gives null, as on a device
		new File(Environment.getExternalStorageDirectory(), "image.jpg").createNewFile(); // the camera saved no picture
		modify.onActivityResult(ModifyImgInfo.TAKE_PICTURE, Activity.RESULT_OK, null); // the camera's answer (the host can't start it)
		// With no decodable picture the preview stays hidden.
		assertEquals(View.GONE, modify.findViewById(R.id.showimg).getVisibility());
		click(modify, R.id.serachfrom);
		picture("g.jpg");
		// The gallery pick is answered with the intent the screen started, carrying a file URI to
		// the JPEG just written.
		shadowOf(modify).receiveResult(shadowOf(modify).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "g.jpg"))));
		offline();
		// Tapping the preview uploads the picture. Offline it must report failure; online it must
		// report success, after which the stored image URL starts with the test server's address.
		click(modify, R.id.showimg);
		assertEquals("图片上传失败", toast());
		online();
		click(modify, R.id.showimg);
		assertEquals("图片上传成功", toast());
		assertTrue(object("action_user_image.jsp?user_id=" + a).getString("user_image").startsWith(server.url()));

		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.username, "a@a.cn");
		type(login, R.id.password, "pw2");
		click(login, R.id.login);
		next(login, MainTabsActivity.class);
	}

	@Test
	public void clubApplicationAcceptedByTheClubThenMemberLeaves() throws Exception {
		// The member applies from the club page, the club account accepts from its own message
		// list under tab "3", and the member then leaves from the member screen.
		String club = club("club@a.cn", "棋社", schoolId);
		MyHomePage home = home("a@a.cn");
		clickItem(home, R.id.shetuanList, 0);
		Shetuanhomea page = next(home, Shetuanhomea.class);
		click(page, R.id.joinorexit);
		assertEquals("加入成功", toast());
		assertEquals("已申请", text(page, R.id.showinfo));

		TeamHomePage team = (TeamHomePage) home("club@a.cn", "3", TeamHomePage.class);
		click(team, R.id.dianji3);
		answer(next(team, Newsrecord.class), 0, R.id.pass);

		home = home("a@a.cn");
		assertEquals("已加入", item(home, R.id.shetuanList, 0, "isok"));
		clickItem(home, R.id.shetuanList, 0);
		page = next(home, Shetuanhomea.class);
		click(page, R.id.chengyuanbut);
		Shetuanhomem members = next(page, Shetuanhomem.class);
		// The accepted applicant is the club's only member, hence the count of 1.
		assertEquals("现有成员共1人", text(members, R.id.count));
		click(members, R.id.join);
		assertEquals("已退出", toast());
		// After leaving, the member list's first entry has user_id "0", the same empty marker seen
		// in the circle test.
		assertEquals("0", array("action_my_societies_member.jsp?societies_id=" + club).getJSONObject(0).getString("user_id"));
	}

	@Test
	public void joinClassSuccessScreenLeadsToLogin() {
		// Even when opened with an empty intent, the success screen shows its fixed text and leads
		// to login.
		JoinClasseccess done = start(JoinClasseccess.class, new Intent());
		click(done, R.id.sure);
		assertEquals("申请加入班级成功", text(done, R.id.txtsuccess));
		next(done, LoginActivity.class);
	}

	@Test
	public void cameraScreenSavesAPicture() throws Exception {
		SurfacePhoto photo = start(SurfacePhoto.class, new Intent());
		android.view.SurfaceView surface = photo.findViewById(R.id.surface);
		// Calls surfaceCreated on every callback the view's holder has registered, since nothing
		// else does so under Robolectric, before the picture is taken.
		for (android.view.SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(surface.getHolder());
		photo.takepicture(photo.findViewById(R.id.takepicture));
		assertTrue(toast().startsWith("拍照成功"));
	}

	@Test
	public void pictureGridUploadsTheTappedPicture() throws Exception {
		String id = object("action_add_activityS1.jsp?user_id=" + a + "&activity_name=爬山&activity_location=香山&activity_content=x"
				+ "&activity_time=2030-05-01%208:00").getString("activity_id");
		// Logs in first so the user and school ids are in preferences, where AccountsTest shows
		// login stores them.
		login("a@a.cn", "pw");
		// Puts a JPEG in external storage. Tapping grid item 0 must then upload exactly one image
		// for the activity.
		picture("p.jpg");
		Intent it = new Intent().putExtra("user_id", a).putExtra("activity_id", id).putExtra("activity_name", "爬山").putExtra("activity_scale", "0")
				.putExtra("school_id", schoolId).putExtra("school_name", "北大");
		PhotoImgActity grid = start(PhotoImgActity.class, it);
		clickItem(grid, R.id.myGridView, 0);
		assertEquals("图片上传成功", toast());
		assertEquals(1, array("action_show_image_by_activity.jsp?activity_id=" + id).length());
	}
}
