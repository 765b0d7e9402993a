/*
 * Runs end-to-end tests of a club account's home tab against the app's server. The static helpers
 * seed activities and post a picture, and home() logs the club in and opens its home tab directly.
 * Each test then walks one flow and checks the screens, and also checks what was stored by calling
 * server endpoints through the harness. The flows are: the profile with signature editing and
 * logout, the club's activity list with its details and album, posting and opening an
 * announcement, and removing members. activity() and upload() are public so that other test
 * classes can seed data the same way.
 */
package com.demo.huodongb.teamHomePage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.demo.huodongb.AppHarness;
import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionShowImgInfo;
import com.demo.huodongb.action.PhotoSeleImg;
import com.demo.huodongb.main.LoginActivity;
import com.demo.huodongb.main.MainTabsActivity;
import com.demo.huodongb.selfHomePage.DetailPhotoShow;
import com.demo.huodongb.selfHomePage.Detailsactity;
import com.demo.huodongb.selfHomePage.Gonggaocontent;
import com.demo.huodongb.selfHomePage.UserActionDetailActivity;
import com.demo.units.FileUpLoad;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TeamHomeTest extends AppHarness {
	/**
	 * Base64 text that upload() decodes into the picture file; the avatar check in the first test
	 * expects a bitmap of width 1 from it.
	 */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	/** A 1x1 PNG posted as multipart (FileUpLoad) to an upload endpoint with the given query. */
	public static void upload(String endpointAndQuery) throws Exception {
		// The external storage directory may not exist yet in the test environment, so it is
		// created before the file is written. Every upload reuses the name p.png, overwriting the
		// previous file, and FileUpLoad is given that bare name rather than a full path.
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		Files.write(new File(dir, "p.png").toPath(), Base64.getDecoder().decode(PNG));
		new FileUpLoad().upLoadFile("http://203.0.113.10/activitylist/action/" + endpointAndQuery, "p.png");
	}

	/** A published activity sponsored by the user; returns its id. */
	public static String activity(String sponsorId, String name) throws Exception {
		// The time goes in with an encoded space and a one-digit hour. The details screen later
		// expects 2030-05-01 09:00, so the hour comes back zero-padded.
		String id = object("action_add_activityS1.jsp?user_id=" + sponsorId + "&activity_name=" + name
				+ "&activity_location=礼堂&activity_content=车轮战&activity_time=2030-05-01%209:00").getString("activity_id");
		// A second call carrying the sponsor id publishes the activity; the intermediate setup
		// steps are skipped.
		call("action_add_activityS4.jsp?activity_id=" + id + "&activity_sponsor_id=" + sponsorId);
		return id;
	}

	/** The club logs in; its home tab (TeamHomePage) as MainTabsActivity holds it. */
	private static TeamHomePage home() {
		MainTabsActivity tabs = next(login("club@a.cn", "pw"), MainTabsActivity.class);
		// Tag 3 is the club's home tab. Its content intent is started by hand instead of through
		// the tab host, so the returned TeamHomePage runs as a standalone activity.
		return start(TeamHomePage.class, shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("3")).getContentAsIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Creates a student account and files its request to join the club. Accepting the request is a
	 * separate reply to the club's message, done only in the test that needs full members.
	 */
	private String member(String club, String email, String name, String klass) throws Exception {
		String user = person(email, name, klass);
		call("action_societies_join.jsp?user_id=" + user + "&societies_id=" + club + "&sender_name=" + name + "&recipient_name=棋社");
		return user;
	}

	@Test
	public void homeShowsTheClubAndSavesItsSignatureAndLogsOut() throws Exception {
		String schoolId = school("北大");
		String club = club("club@a.cn", "棋社", schoolId);
		call("action_user_signature_update.jsp?user_id=" + club + "&user_signature=棋友");
		upload("action_user_image_upload.jsp?user_id=" + club + "&user_email=club@a.cn");
		member(club, "li@a.cn", "李雷", klass(schoolId, "数学系", "一班"));

		TeamHomePage home = home();
		assertEquals("棋社", text(home, R.id.name));
		assertEquals("北大棋社", text(home, R.id.address));
		assertEquals("1", text(home, R.id.num));
		assertEquals(1, ((BitmapDrawable) ((ImageView) home.findViewById(R.id.man)).getDrawable()).getBitmap().getWidth());
		EditText sign = home.findViewById(R.id.sign);
		assertEquals("棋友", sign.getText().toString());
		assertFalse(sign.isEnabled());

		// One button toggles the signature field. A click while the field is disabled enables it;
		// a click while it is enabled saves the text and, on success, shows a toast and disables
		// the field again.
		click(home, R.id.xiugai);
		assertTrue(sign.isEnabled());
		type(home, R.id.sign, "以棋会友");
		click(home, R.id.xiugai);
		assertEquals("签名更新成功", ShadowToast.getTextOfLatestToast());
		assertFalse(sign.isEnabled());
		assertEquals("以棋会友", object("action_user_signature.jsp?user_id=" + club).getString("user_signature"));
		click(home, R.id.xiugai); // a second edit in the same visit
		assertTrue(sign.isEnabled());
		type(home, R.id.sign, "棋逢对手");
		click(home, R.id.xiugai);
		assertFalse(sign.isEnabled());
		assertEquals("棋逢对手", object("action_user_signature.jsp?user_id=" + club).getString("user_signature"));
		offline(); // a third edit that can't reach the server
		click(home, R.id.xiugai);
		type(home, R.id.sign, "棋高一着");
		click(home, R.id.xiugai);
		// The save could not reach the server, so the field stays enabled for another try. The
		// empty entry that follows is refused with a toast.
		assertTrue(sign.isEnabled());
		type(home, R.id.sign, "");
		click(home, R.id.xiugai);
		assertEquals("请填写个性签名", ShadowToast.getTextOfLatestToast()); // told before anything is sent
		online();

		// Confirming the logout dialog finishes the shared tab activity and opens the login
		// screen.
		click(home, R.id.exitlogin);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(MainTabsActivity.mainTabs.isFinishing());
		next(home, LoginActivity.class);
	}

	@Test
	public void clubActivityOpensItsDetailsAndAlbum() throws Exception {
		String club = club("club@a.cn", "棋社", school("北大"));
		String act = activity(club, "围棋赛");
		upload("action_image_upload.jsp?user_id=" + club + "&activity_id=" + act + "&activity_name=围棋赛&school_id=1&school_name=北大");

		TeamHomePage home = home();
		// Opens the club's own activities; the count line reads 1 because exactly one published
		// activity exists.
		click(home, R.id.dianji1);
		Myfaqiactity mine = next(home, Myfaqiactity.class);
		assertEquals("现有活动共1场", text(mine, R.id.countall));
		clickItem(mine, R.id.contentlist, 0);
		UserActionDetailActivity detail = next(mine, UserActionDetailActivity.class);
		settle();
		// The detail screen hosts its pages as embedded activities, and the one with id 0 is the
		// details page.
		Detailsactity details = (Detailsactity) detail.getLocalActivityManager().getActivity("0");
		assertEquals("围棋赛", text(details, R.id.title));
		assertEquals("棋社", text(details, R.id.name));
		assertEquals("车轮战", text(details, R.id.contentall));
		assertEquals("2030-05-01 09:00", text(details, R.id.currenttime));

		// The photo button hands the activity id and the club's user id to the picture picker. The
		// picker is only checked as an intent and is never started.
		click(details, R.id.photo);
		Intent toUpload = shadowOf(details).getNextStartedActivity();
		assertEquals(PhotoSeleImg.class.getName(), toUpload.getComponent().getClassName());
		assertEquals(act + "/" + club, toUpload.getStringExtra("activity_id") + "/" + toUpload.getStringExtra("userId"));
		// Leaving the details or the album opens a fresh activity list, which is recognised by its
		// count line.
		click(details, R.id.fanhui);
		assertEquals("现有活动共1场", text(next(details, Myfaqiactity.class), R.id.countall));
		click(details, R.id.photoShow);
		DetailPhotoShow album = next(details, DetailPhotoShow.class);
		assertEquals(1, ((android.widget.GridView) album.findViewById(R.id.gridImage)).getAdapter().getCount());
		click(album, R.id.actiondetails);
		assertEquals("围棋赛", text(next(album, Detailsactity.class), R.id.title));
		click(album, R.id.fanhui);
		assertEquals("现有活动共1场", text(next(album, Myfaqiactity.class), R.id.countall));
		clickItem(album, R.id.gridImage, 0);
		next(album, ActionShowImgInfo.class);
	}

	@Test
	public void clubPostsAnAnnouncementAndOpensIt() throws Exception {
		club("club@a.cn", "棋社", school("北大"));
		TeamHomePage home = home();
		click(home, R.id.dianji2);
		MyfaqiNotice notices = next(home, MyfaqiNotice.class);
		// With no announcements yet, the count line in the title is hidden.
		assertEquals(View.GONE, notices.findViewById(R.id.title).getVisibility());

		// Addgonggao is started by hand from the intent the notice list sent, and its OK result is
		// fed back to the list, which then finishes. The refreshed list is the activity that the
		// add screen starts next.
		click(notices, R.id.fabu);
		Intent toAdd = shadowOf(notices).getNextStartedActivity();
		Addgonggao add = start(Addgonggao.class, toAdd);
		// The title and content contain & and +, so they have to survive URL encoding on the way
		// to the server unchanged.
		type(add, R.id.title, "招新&面试");
		type(add, R.id.content, "周六下午 三楼+四楼");
		click(add, R.id.sendto);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		shadowOf(notices).receiveResult(toAdd, Activity.RESULT_OK, null);
		assertTrue(notices.isFinishing());

		notices = next(add, MyfaqiNotice.class);
		assertEquals("现有公告 1条", text(notices, R.id.title));
		clickItem(notices, R.id.shthomeList, 0);
		Gonggaocontent one = next(notices, Gonggaocontent.class);
		assertEquals("招新&面试", text(one, R.id.title));
		// The content view puts two spaces in front of the stored text.
		assertEquals("  周六下午 三楼+四楼", text(one, R.id.content));
		// Only the length of the publish time is checked, because it is the moment of posting.
		assertEquals(16, text(one, R.id.publishtime).length());
	}

	@Test
	public void clubRemovesAMember() throws Exception {
		String schoolId = school("北大");
		String club = club("club@a.cn", "棋社", schoolId);
		String klass = klass(schoolId, "数学系", "一班");
		member(club, "li@a.cn", "李雷", klass);
		member(club, "han@a.cn", "韩梅梅", klass);
		// Each join request arrives as a message to the club, and replying with isok=1 accepts
		// that member. The message list is fetched again on each pass and read by index.
		for (int i = 0; i < 2; i++) {
			JSONObject msg = array("action_my_message.jsp?user_id=" + club + "&num=1&maxnum=30").getJSONObject(i);
			call("action_my_message_reply.jsp?message_id=" + msg.getString("message_id") + "&isok=1&message_reply_id=" + club);
		}

		TeamHomePage home = home();
		click(home, R.id.dianji4);
		ShetuanMember members = next(home, ShetuanMember.class);
		assertEquals("现有成员2人", text(members, R.id.countall));
		// In the delete screen, each tap on a row removes that member at once and shows a toast on
		// success.
		click(members, R.id.delete);
		ShetuanMemberDel del = next(members, ShetuanMemberDel.class);
		ListView list = del.findViewById(R.id.memberlist);
		assertEquals("李雷", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());
		clickItem(del, R.id.memberlist, 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		offline(); // the next delete can't reach the server
		clickItem(del, R.id.memberlist, 0);
		// A delete that fails leaves the row in the list.
		assertEquals(1, list.getAdapter().getCount());
		online();
		// The server confirms that the member still listed is the second one to join.
		assertEquals("韩梅梅", array("action_my_societies_member.jsp?societies_id=" + club).getJSONObject(0).getString("truename"));
		clickItem(del, R.id.memberlist, 0);
		assertEquals(0, list.getAdapter().getCount());
		// With no members left, the server answers with one placeholder row whose user_id is 0
		// instead of an empty array.
		assertEquals("0", array("action_my_societies_member.jsp?societies_id=" + club).getJSONObject(0).getString("user_id"));
	}
}
