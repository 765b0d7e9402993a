package com.demo.huodongb.action;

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
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.demo.huodongb.AppHarness;
import com.demo.huodongb.R;
import com.demo.huodongb.main.MainTabsActivity;
import com.demo.huodongb.selfHomePage.MyHomePage;
import com.demo.huodongb.selfHomePage.Newsrecord;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.units.FileUpLoad;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

public class ActivitiesTest extends AppHarness {
	/**
	 * ISO form yyyy-MM-dd, the form activity_time uses below.
	 */
	static final String TODAY = LocalDate.now().toString();
	String sponsor, joiner, other;
	MainTabsActivity tabs;

	/** At one school: the sponsor 张三 and the joiners 李四, 王五, each first in his class (so register_status 4). */
	@Before
	public void accounts() throws Exception {
		String s = school("北大");
		sponsor = person("sp@a.cn", "张三", klass(s, "数学系", "一班"));
		joiner = person("li@a.cn", "李四", klass(s, "物理系", "一班"));
		other = person("wang@a.cn", "王五", klass(s, "化学系", "一班"));
	}

	/** A published activity of the sponsor at 操场 about 跑步 (S1, S2, S4); returns its id. */
	String activity(String name, String time, String needConfirm) throws Exception {
		String id = object("action_add_activityS1.jsp?user_id=" + sponsor + "&activity_location=操场&activity_name=" + name
				+ "&activity_content=跑步&activity_time=" + time).getString("activity_id");
		// Capacity is 10. need_confirm "1" makes joiners wait for approval, while "0" lets them in
		// at once.
		call("action_add_activityS2.jsp?activity_id=" + id + "&activity_maximum_number=10&need_confirm=" + needConfirm + "&activity_scale=0");
		call("action_add_activityS4.jsp?activity_id=" + id + "&activity_sponsor_id=" + sponsor + "&user_type=0");
		return id;
	}

	static void join(String user, String id) throws Exception {
		// In these tests the stored state follows need_confirm, whatever this isok says.
		call("action_activity_participate.jsp?activity_id=" + id + "&user_id=" + user + "&isok=0");
	}

	/** Membership rows as the server lists them: name and isok. */
	static String members(String id) throws Exception {
		JSONArray a = array("action_activity_member.jsp?activity_id=" + id);
		String s = "";
		// E.g. "李四1 王五0": each name is followed by its isok, 1 for a member and 0 for someone
		// waiting.
		for (int i = 0; i < a.length(); i++) s += a.getJSONObject(i).getString("truename") + a.getJSONObject(i).getString("isok") + " ";
		return s.trim();
	}

	/** Logs in and opens the activities tab of MainTabsActivity. */
	ActionActivity tab(String email) {
		tabs = next(login(email, "pw"), MainTabsActivity.class);
		return start(ActionActivity.class, shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("1")).getContentAsIntent());
	}

	/** The details of row `row` of today's list (ActionHome), opened by a tap on the row. */
	ActionDetailActivity details(String email, int row) {
		// Page "0" of the activities tab is today's list.
		Activity home = tab(email).getLocalActivityManager().getActivity("0");
		clickItem(home, R.id.actityList, row);
		return next(home, ActionDetailActivity.class);
	}

	/** The messages that Newsrecord lists, opened from the user's home tab. */
	ListView messages(String email) {
		tab(email);
		// Tag "2" is the home tab (MyHomePage), and dianji3 opens Newsrecord from it.
		Activity home = start(MyHomePage.class, shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("2")).getContentAsIntent());
		click(home, R.id.dianji3);
		return (ListView) next(home, Newsrecord.class).findViewById(R.id.newrecordlist);
	}

	static ActionDetails page(ActionDetailActivity d) {
		// Page "0" of the detail screen is ActionDetails.
		return (ActionDetails) d.getLocalActivityManager().getActivity("0");
	}

	static View row(Activity a, int list, int i) {
		ListView l = (ListView) a.findViewById(list);
		return l.getAdapter().getView(i, null, l);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Polls up to 100 times, 50 ms apart with a looper settle each time, about 5 s in all, for
		// work on other threads.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			settle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** A small picture in external storage, as a camera leaves one. */
	static void picture(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		// 8 × 8 pixels, so the album test can recognise this picture's bitmap by its width.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
	}

	@Test
	public void listsTodaysUpcomingAndPastActivities() throws Exception {
		String tomorrow = LocalDate.now().plusDays(1).toString(), yesterday = LocalDate.now().minusDays(1).toString();
		activity("明天", tomorrow + " 9:30", "0");
		activity("今天", TODAY + " 12:00", "0");
		activity("昨天", yesterday + " 8:00", "0");
		ActionActivity tab = tab("li@a.cn");
		// Times are shown with two-digit hours, so 9:30 becomes 09:30.
		String[] want = {"今天 " + TODAY + " 12:00", "明天 " + tomorrow + " 09:30", "昨天 " + yesterday + " 08:00"};
		int[] heads = {R.id.nowactity, R.id.futureactity, R.id.pastactity};
		// Head p opens local page p: 0 today, 1 upcoming, 2 past. Each page holds only its one
		// activity.
		for (int p = 0; p < 3; p++) {
			click(tab, heads[p]);
			Activity page = tab.getLocalActivityManager().getActivity("" + p);
			assertEquals(1, ((ListView) page.findViewById(R.id.actityList)).getCount());
			View v = row(page, R.id.actityList, 0);
			assertEquals(want[p], text(v, R.id.title) + " " + text(v, R.id.time));
		}
	}

	@Test
	public void detailsShowSponsorContentParticipantsApplicantsAndComments() throws Exception {
		String id = activity("爬山", TODAY + " 18:00", "1");
		join(joiner, id);
		// 李四 is approved as the first applicant. 王五 stays waiting, so he appears under applicants,
		// not in the grid.
		call("action_approval_member.jsp?isok=1&activity_member_id="
				+ array("action_activity_member_approval.jsp?activity_id=" + id).getJSONObject(0).getString("activity_member_id"));
		join(other, id);
		call("action_add_comment.jsp?activity_id=" + id + "&user_id=" + joiner + "&comment_content=好");
		ActionDetails d = page(details("wang@a.cn", 0));
		View all = d.getWindow().getDecorView();
		// The count in "1人参加" counts approved members only.
		assertEquals("张三 爬山 跑步 " + TODAY + " 18:00 操场 1人参加", text(all, R.id.name) + " " + text(all, R.id.title) + " "
				+ text(all, R.id.content) + " " + text(all, R.id.datetime) + " " + text(all, R.id.address) + " " + text(all, R.id.num));
		GridView grid = (GridView) d.findViewById(R.id.joinnum);
		assertEquals(1, grid.getCount());
		assertEquals("李四", text(grid.getAdapter().getView(0, null, grid), R.id.name));
		assertEquals("王五", text(row(d, R.id.detailsapplyList, 0), R.id.name));
		assertEquals("李四 好", text(row(d, R.id.detailpinglunList, 0), R.id.name) + " " + text(row(d, R.id.detailpinglunList, 0), R.id.title));
		// exit1 is the button a waiting applicant sees.
		assertTrue(shown(d, R.id.exit1));
	}

	@Test
	public void joinsDirectlyOrAppliesWhenConfirmationIsNeeded() throws Exception {
		String open = activity("跑步", TODAY + " 10:00", "0"), closed = activity("聚餐", TODAY + " 19:00", "1");
		// Row 0 is the 10:00 open activity, and row 1 is the 19:00 one that needs confirmation.
		ActionDetails d = page(details("li@a.cn", 0));
		click(d, R.id.myjoin);
		JoinActivity join = next(d, JoinActivity.class);
		// Joining an open activity makes the user a member at once (isok 1) and shows exit2.
		assertTrue(shown(d, R.id.exit2));
		assertEquals("李四1", members(open));
		((CheckBox) join.findViewById(R.id.canleremind)).setChecked(true);
		click(join, R.id.haobut);
		confirm();
		assertEquals("取消提醒执行成功", ShadowToast.getTextOfLatestToast());
		// While offline, quitting fails and the screen keeps showing exit2.
		offline();
		click(d, R.id.exit2);
		assertTrue(shown(d, R.id.exit2));
		online();

		d = page(details("li@a.cn", 1));
		click(d, R.id.myjoin);
		next(d, JoinActivity2.class);
		// Applying leaves the user waiting (isok 0) and shows exit1.
		assertTrue(shown(d, R.id.exit1));
		assertEquals("李四0", members(closed));
	}

	@Test
	public void quitsAnActivity() throws Exception {
		String id = activity("跑步", TODAY + " 10:00", "0");
		join(joiner, id);
		ActionDetails d = page(details("li@a.cn", 0));
		// A member sees no join button.
		assertFalse(shown(d, R.id.myjoin));
		click(d, R.id.exit2);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(d, R.id.myjoin));
		assertEquals("", members(id));
		// An offline join attempt leaves the join button in place.
		offline();
		click(d, R.id.myjoin);
		assertTrue(shown(d, R.id.myjoin));
	}

	@Test
	public void sponsorApprovesRefusesAndNotifiesEveryone() throws Exception {
		String id = activity("聚餐", TODAY + " 19:00", "1");
		join(joiner, id);
		join(other, id);
		ActionDetails d = page(details("sp@a.cn", 0));
		// Applicants are listed in joining order, so 李四 is approved and 王五 refused.
		row(d, R.id.detailsapplyList, 0).findViewById(R.id.pass).performClick();
		row(d, R.id.detailsapplyList, 1).findViewById(R.id.refuse).performClick();
		assertEquals("李四1", members(id));
		// Only approved members get the departure message, and the server records that it was
		// sent.
		click(d, R.id.tongzhiall);
		assertEquals("已经通知所有人出发", text(d.getWindow().getDecorView(), R.id.info));
		assertEquals(1, object("action_activity_Info.jsp?activity_id=" + id).getInt("send_notification"));
		ListView news = messages("li@a.cn");
		assertEquals(1, news.getAdapter().getCount());
		assertEquals("活动聚餐将于" + TODAY + " 19:00在操场出发", text(news.getAdapter().getView(0, null, news), R.id.newcontent));
		// The refused 王五 gets no message.
		assertEquals(0, messages("wang@a.cn").getAdapter().getCount());
	}

	@Test
	public void memberCommentsAndSponsorDeletesTheComment() throws Exception {
		String id = activity("跑步", TODAY + " 10:00", "0");
		join(joiner, id);
		ActionDetails d = page(details("li@a.cn", 0));
		click(d, R.id.pinglun);
		AddContent add = next(d, AddContent.class);
		type(add, R.id.addContent, "不错");
		click(add, R.id.sendto);
		assertEquals("评论发布成功", ShadowToast.getTextOfLatestToast());
		// Sending returns to ActionDetails with the new comment in the first row.
		assertEquals("不错", text(row(next(add, ActionDetails.class), R.id.detailpinglunList, 0), R.id.title));

		d = page(details("sp@a.cn", 0));
		// The sponsor can delete another user's comment after confirming.
		row(d, R.id.detailpinglunList, 0).findViewById(R.id.delete).performClick();
		confirm();
		assertEquals(0, ((ListView) d.findViewById(R.id.detailpinglunList)).getCount());
		// With no comments left, the server still answers with one row whose comment_id is "0".
		assertEquals("0", array("action_find_comment.jsp?activity_id=" + id).getJSONObject(0).getString("comment_id"));
		offline();
		// Notifying while offline leaves the button shown.
		click(d, R.id.tongzhiall);
		assertTrue(shown(d, R.id.tongzhiall));
	}

	@Test
	public void albumOpensAPhotoFullScreen() throws Exception {
		String id = activity("爬山", TODAY + " 9:00", "0");
		picture("a.jpg");
		// Uploaded straight through FileUpLoad as 李四, who has not joined.
		new FileUpLoad().upLoadFile("http://203.0.113.10/activitylist/action/action_image_upload.jsp?user_id=" + joiner + "&activity_id=" + id, "a.jpg");
		ActionDetailActivity detail = details("li@a.cn", 0);
		click(detail, R.id.photoShow);
		// Page "1" of the detail screen is the album.
		Activity album = detail.getLocalActivityManager().getActivity("1");
		clickItem(album, R.id.gridImage, 0);
		ActionShowImgInfo photo = next(album, ActionShowImgInfo.class);
		settle();
		View all = photo.getWindow().getDecorView();
		assertEquals("爬山 李四", text(all, R.id.actityname) + " " + text(all, R.id.name));
		ImageView img = (ImageView) photo.findViewById(R.id.image);
		// A width of 8 shows that the uploaded file itself was decoded.
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 8);
	}

	@Test
	public void uploadedPhotoShowsInTheAlbumAndOnTheImageWall() throws Exception {
		join(joiner, activity("爬山", TODAY + " 9:00", "0"));
		ActionDetailActivity detail = details("li@a.cn", 0);
		click(detail, R.id.photo);
		Intent pick = shadowOf(detail).getNextStartedActivity();
		PhotoSeleImg sele = start(PhotoSeleImg.class, pick);
		click(sele, R.id.photo);
		Intent camera = shadowOf(sele).getNextStartedActivity();
		// Undecodable or missing image data now gives no bitmap. The first camera result, before
		// image.jpg exists, therefore leaves no preview.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		shadowOf(sele).receiveResult(camera, Activity.RESULT_OK, null);
		assertFalse(shown(sele, R.id.showimg));
		picture("image.jpg");
		shadowOf(sele).receiveResult(camera, Activity.RESULT_OK, null);
		offline();
		// Offline, an upload from the gallery grid reports 图片上传失败 and one from the preview reports
		// 上传失败. The preview screen stays open so the upload can be retried.
		clickItem(start(PhotoImgActity.class, pick), R.id.myGridView, 0);
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
		click(sele, R.id.showimg);
		waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(sele.isFinishing());
		online();
		click(sele, R.id.showimg);
		// Back online, the upload finishes the screen with RESULT_OK.
		waitFor(sele::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(sele).getResultCode());
		// Passing that result to the detail screen refreshes its album.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, null);
		assertEquals(1, ((GridView) detail.getLocalActivityManager().getActivity("1").findViewById(R.id.gridImage)).getCount());
		// Tag "0" is the image wall (ShowAllImage), which lists the same photo.
		ShowAllImage wall = start(ShowAllImage.class, shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("0")).getContentAsIntent());
		assertEquals(1, ((GridView) wall.findViewById(R.id.gridImage)).getCount());
	}
}
