/*
 * Robolectric tests that drive the gathering screens against the records kept by Stub.server and
 * the chat group manager. They cover publishing through the release form and its child screens,
 * the details screen's actions and states, and the two-page my-gatherings screen with its edit
 * mode and paged loading. Helpers make a member current (app preferences plus chat login), publish
 * through a direct POST, look up server records by id and open details once loaded. Members are
 * signed in in order: whoever signIn or use saw last is the current member for the next screen, so
 * publishers come first and the viewer last.
 */
package com.selviro.small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.selviro.small.activity.ActivityTextActivity;
import com.selviro.small.activity.ActivityTimeActivity;
import com.selviro.small.activity.LocImageShowActivity;
import com.selviro.small.activity.LoginActivity;
import com.selviro.small.activity.MainActivity;
import com.selviro.small.activity.PreviewActivityActivity;
import com.selviro.small.activity.ReleaseActivityTwoActivity;
import com.selviro.small.activity.SelectFriendActivity;
import com.selviro.small.activity.MyActivityActivity;
import com.selviro.small.adapter.LaunchAdapter;
import com.selviro.small.dto.ActivityDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.utils.FriendsIn;
import com.selviro.small.utils.ImageUpload;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.easemob.easeui.ChatActivity;
import com.selviro.small.activity.DefaultActivityDetailsActivity;
import com.selviro.small.activity.GroupDetailsActivity;
import com.selviro.small.utils.SharePreferenceUser;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Jobs 14 to 16: publish a gathering, its details, my gatherings (job 17, the map, is in MapTest). */
@RunWith(RobolectricTestRunner.class)
public class GatheringTest {

	static {
		// Runs once, when the class is loaded, so every test starts with Stub prepared.
		Stub.init();
	}

	/**
	 * The decor view holds the whole window, so Stub.click and Stub.type can find an id anywhere
	 * on the screen.
	 */
	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** The child screen has finished: its result reaches the screen that started it. */
	static void returnTo(Activity parent, Activity child) {
		// The child must already have called finish; receiveResult then hands its starting intent,
		// result code and result data to the parent's onActivityResult.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The stand-ins hold no place, fix or answer set by these tests for the tests that follow. */
	@After
	public void reset() {
		MapTest.reset();
	}

	static String toast() {
		// Only the most recent toast is read, so an earlier message is still returned if the
		// action under test showed none.
		return ShadowToast.getTextOfLatestToast();
	}

	/** A member signed in to the app and to chat, as login leaves them. */
	static UserDTO signIn(String phone) {
		// The password is built from the phone number, and the member is then made current through
		// use.
		return use(Stub.member(phone, "pw" + phone));
	}

	/** The member (registered already) is the one signed in now. */
	static UserDTO use(UserDTO m) {
		// Saving the member to preferences is what the screens read as being signed in.
		SharePreferenceUser.saveShareMember(RuntimeEnvironment.getApplication(), m);
		// Chat login uses a fixed password, and the empty callbacks ignore its outcome.
		EMChatManager.getInstance().login(m.getUserName(), "pw", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String error) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		// Clears the friend list cached in FriendsIn so a list loaded for a previously current
		// member is not reused.
		FriendsIn.getInstance().setFriendslist(null);
		return m;
	}

	/** Main with the gatherings tab shown, located at the place. */
	static MainActivity goTab(double lat, double lng) {
		BDLocation here = new BDLocation();
		here.setLatitude(lat);
		here.setLongitude(lng);
		// Set before MainActivity starts, so the fix is already in place when the screen asks for
		// a location.
		LocationClient.setTestLocation(here);
		MainActivity main = Stub.start(MainActivity.class);
		Stub.click(root(main), R.id.tv_tab_go);
		// Lets 3000 ms of posted and delayed work run after the tab switch.
		Stub.idleFor(3000);
		return main;
	}

	@Test
	public void publishAGathering() throws Exception {
		// Both friends are created first; signing in me last makes me the current member.
		UserDTO friend = signIn("13900091402"), another = signIn("13900091403");
		UserDTO me = signIn("13900091401");
		// Friendships are added on the server with me's token, so the friend picker later shows
		// exactly these two.
		Stub.post("/user/friend/add", "token", me.getToken(), "loginname", "13900091402");
		Stub.post("/user/friend/add", "token", me.getToken(), "loginname", "13900091403");
		// The screen shows this reverse-geocode result with its province and city prefix dropped,
		// as the next assertion checks.
		GeoCoder.setTestReverseGeoCodeResult(new ReverseGeoCodeResult("广东省深圳市南山区科技园"));
		MainActivity main = goTab(22.54, 113.95);
		Stub.click(root(main), R.id.iv_click);
		ReleaseActivityTwoActivity rel = Stub.next(main, ReleaseActivityTwoActivity.class);
		View v = root(rel);
		assertEquals("南山区科技园", Stub.text(rel, R.id.tv_localaddr));

		Stub.click(v, R.id.btn_release_activity);
		// Releasing an empty form is refused; fields are then filled one group at a time so each
		// later refusal names the next missing part: photos, then time.
		assertEquals("请完善活动资料", toast());

		Stub.type(v, R.id.et_activity_title, "周末品酒会");
		Stub.click(v, R.id.et_activity_content);
		ActivityTextActivity text = Stub.next(rel, ActivityTextActivity.class);
		Stub.type(root(text), R.id.et_text_content, "带上你的好酒");
		Stub.click(root(text), R.id.btn_text_done);
		returnTo(rel, text);
		assertEquals("带上你的好酒", Stub.text(rel, R.id.et_activity_content));
		Stub.type(v, R.id.tv_detailaddr, "科技园一号");

		Stub.click(v, R.id.btn_release_activity);
		assertEquals("请发布活动图", toast());
		// two photos taken with the camera
		for (int i = 0; i < 2; i++) {
			// Each pass waits until the grid has a view for every adapter item, then taps tile i,
			// which is the add tile after i photos.
			GridView wall = (GridView) rel.findViewById(R.id.photo_wall);
			Stub.until(() -> wall.getChildCount() == wall.getAdapter().getCount());
			wall.getChildAt(i).findViewById(R.id.im_show_gallery).performClick();
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			((ViewGroup) pop.getContentView()).getChildAt(0).performClick();
			// A 300x200 JPEG is written to ImageUpload.tempFile before the camera result comes
			// back, since the result carries no data (null) and the picture is read from that
			// file.
			ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", new File(ImageUpload.tempFile));
			Intent camera = shadowOf(rel).getNextStartedActivity();
			shadowOf(rel).receiveResult(camera, Activity.RESULT_OK, null);
		}
		// the last photo opens the viewer, the tile after it the picker
		GridView wall = (GridView) rel.findViewById(R.id.photo_wall);
		// Two photos plus the add tile make three children; index 1 is the second photo, so the
		// viewer opens at position 1.
		Stub.until(() -> wall.getChildCount() == 3);
		wall.getChildAt(1).findViewById(R.id.im_show_gallery).performClick();
		Intent show = shadowOf(rel).getNextStartedActivity();
		assertEquals(LocImageShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(1, show.getIntExtra("position", -1));
		Stub.click(v, R.id.btn_release_activity);
		assertEquals("请选择活动时间", toast());

		Stub.click(v, R.id.rl_alarm_clock);
		ActivityTimeActivity time = Stub.next(rel, ActivityTimeActivity.class);
		((DatePicker) time.findViewById(R.id.dp_start)).updateDate(2030, 4, 1);
		((TimePicker) time.findViewById(R.id.tp_start)).setCurrentHour(19);
		((TimePicker) time.findViewById(R.id.tp_start)).setCurrentMinute(30);
		((DatePicker) time.findViewById(R.id.dp_stop)).updateDate(2030, 4, 1);
		((TimePicker) time.findViewById(R.id.tp_stop)).setCurrentHour(22);
		((TimePicker) time.findViewById(R.id.tp_stop)).setCurrentMinute(0);
		// DatePicker months count from zero, so month 4 shows as 05 in the combined range text
		// asserted below.
		Stub.click(root(time), R.id.btn_time_done);
		returnTo(rel, time);
		assertEquals("2030.05.01——2030.05.01 19:30:00——22:00:00", Stub.text(rel, R.id.tv_activity_time));

		Stub.click(v, R.id.rl_select_friend);
		SelectFriendActivity sel = Stub.next(rel, SelectFriendActivity.class);
		ListView friends = (ListView) sel.findViewById(R.id.list_friends);
		// Two rows, one per friend added above; both are ticked before confirming, so two invitees
		// come back.
		Stub.until(() -> friends.getChildCount() == 2);
		friends.getChildAt(0).findViewById(R.id.ll_sel_friend).performClick();
		friends.getChildAt(1).findViewById(R.id.ll_sel_friend).performClick();
		Stub.click(root(sel), R.id.tv_config);
		returnTo(rel, sel);
		GridView invited = (GridView) rel.findViewById(R.id.gv_initve_fri);
		assertEquals(2, invited.getAdapter().getCount());

		Stub.click(v, R.id.ll_man);
		Stub.click(v, R.id.ll_type_exhibition);
		// An eleven-digit price is refused with the fee/headcount message before the preview
		// opens.
		Stub.type(v, R.id.et_price, "99999999999");
		Stub.click(v, R.id.btn_preview_activity);
		assertEquals("请输入正确的费用和人数", toast());
		Stub.type(v, R.id.et_price, "88");
		Stub.type(v, R.id.et_person, "6");
		Stub.type(v, R.id.et_user_wine, "拉菲");
		Stub.click(v, R.id.btn_preview_activity);
		PreviewActivityActivity preview = Stub.next(rel, PreviewActivityActivity.class);
		assertEquals("周末品酒会", Stub.text(preview, R.id.tv_activity_title));
		assertEquals("88元/人", Stub.text(preview, R.id.tv_price));
		assertEquals("6人", Stub.text(preview, R.id.tv_people));
		assertEquals(rel.getString(R.string.man_text), Stub.text(preview, R.id.tv_gender));
		assertEquals(2, ((ViewGroup) preview.findViewById(R.id.radio_group)).getChildCount());

		// Counting first keeps the check independent of records left by other tests.
		int before = Stub.server.records("activities").size();
		Stub.click(v, R.id.btn_release_activity);
		Stub.until(() -> rel.isFinishing());
		assertEquals("活动发起成功", toast());
		List<Map<String, Object>> acts = Stub.server.records("activities");
		assertEquals(before + 1, acts.size());
		// The newly published gathering is the last record.
		Map<String, Object> a = acts.get(acts.size() - 1);
		assertEquals("周末品酒会", a.get("subject"));
		assertEquals("带上你的好酒", a.get("content"));
		assertEquals("2030-05-01 19:30:00", a.get("startDate"));
		assertEquals("南山区科技园", a.get("addr"));
		assertEquals("BOY", a.get("gender"));
		assertEquals("PARTY", a.get("actType"));
		// The amount is stored as the integer 88, not the typed string.
		assertEquals(88, a.get("amount"));
		assertEquals(2, ((List<?>) a.get("photos")).size());
		// Invitees are stored as comma-joined user ids; comparing sets makes their order
		// irrelevant.
		assertEquals(new HashSet<String>(Arrays.asList("" + friend.getUsrid(), "" + another.getUsrid())),
				new HashSet<String>(Arrays.asList(((String) a.get("friends")).split(","))));
		// Longitude comes first here, the reverse of the order goTab takes.
		assertEquals("113.95,22.54", a.get("geo"));
		// Publishing also created a chat group on the server, owned by the publisher.
		assertEquals(me.getUserName(), EMGroupManager.getInstance().getGroupFromServer((String) a.get("groupId")).getOwner());
		boolean told = false;
		for (Map<String, Object> m : Stub.server.records("messages")) {
			// Becomes true if any message record is an ACT_INVITE sent to the first friend.
			told |= Integer.valueOf(friend.getUsrid()).equals(m.get("to")) && "ACT_INVITE".equals(m.get("notifyType"));
		}
		assertTrue(told);
		// the map shows it on its day
		GeoCoder.setTestGeoCodeResult(new GeoCodeResult(new LatLng(22.54, 113.95)));
		// The day offset is counted from today, so the search lands on the gathering's day
		// whenever the test runs.
		MapTest.search(main, (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2030, 5, 1)), 3);
		assertTrue(MapTest.shown(main).contains(a.get("id")));
	}

	/** A gathering published by the member as the release screen sends it; its id. */
	static int publish(UserDTO owner, String subject, String quantity) {
		// Sends the fields the release screen sends. A quantity of "0" shows as no headcount
		// limit, and amount 50 shows as a price of 50 per person.
		String reply = Stub.post("/activity/publish", "token", owner.getToken(), "subject", subject, "content", subject + "，欢迎",
				"startDate", "2030-06-01 19:00:00", "stopDate", "2030-06-01 22:00:00", "addr", "南山区", "detailAddr", "一号",
				"gender", "ALL", "actType", "NORMAL", "quantity", quantity, "amount", "50", "geo", "113.95,22.54");
		// The reply's data field holds the new gathering's id.
		return new Gson().fromJson(reply, JsonObject.class).get("data").getAsInt();
	}

	static Map<String, Object> record(int id) {
		for (Map<String, Object> a : Stub.server.records("activities")) {
			// The int id is boxed to Integer for equals, so only records whose id is an Integer
			// match; null is returned when none does.
			if (a.get("id").equals(id)) {
				return a;
			}
		}
		return null;
	}

	static DefaultActivityDetailsActivity details(int id) {
		// The id travels as the int extra "data", the same extra the list screen sends when a row
		// is tapped.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DefaultActivityDetailsActivity.class).putExtra("data", id);
		DefaultActivityDetailsActivity d = Stub.start(DefaultActivityDetailsActivity.class, i);
		// Loaded means the join-people count is no longer empty; finishing covers an id the server
		// no longer has.
		Stub.until(() -> !"".equals(Stub.text(d, R.id.tv_join_people)) || d.isFinishing());
		return d;
	}

	@Test
	public void gatheringDetails() throws Exception {
		UserDTO owner = signIn("13900091501");
		int id = publish(owner, "品鉴会", "0");
		String group = (String) record(id).get("groupId");
		// The owner published, and now a different member views the gathering.
		UserDTO me = signIn("13900091502");
		DefaultActivityDetailsActivity d = details(id);
		View v = root(d);
		assertEquals("品鉴会", Stub.text(d, R.id.tv_activity_title));
		assertEquals("50元/人", Stub.text(d, R.id.tv_price));
		assertEquals("不限人数", Stub.text(d, R.id.tv_people));
		assertEquals("我要报名", Stub.text(d, R.id.btn_join));

		Stub.click(v, R.id.ll_zan);
		// The like count rises from empty to 1 once the server answers.
		Stub.until(() -> "1".equals(Stub.text(d, R.id.tv_zan)));
		Stub.click(v, R.id.ll_collect);
		Stub.until(() -> "收藏成功".equals(toast()));
		// Exactly one like record points at this gathering after both taps.
		assertEquals(1, Stub.server.records("likes").stream().filter(l -> id == (Integer) l.get("relId")).count());

		Stub.click(v, R.id.ll_comment);
		// The comment box lives in a popup, so its views are found through the latest popup's
		// content view.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Stub.click(pop, R.id.btn_comment);
		// An empty comment is refused before any request is made.
		assertEquals("评论内容不能为空", toast());
		Stub.type(pop, R.id.et_comment, "一定到");
		Stub.click(pop, R.id.btn_comment);
		Stub.until(() -> "1".equals(Stub.text(d, R.id.tv_comment_number)));
		assertEquals(1, ((ListView) d.findViewById(R.id.lsv_comment)).getAdapter().getCount());

		Stub.click(v, R.id.ll_shared);
		Stub.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.wechat_friend);
		// Picking the WeChat friends item shares through that platform.
		assertEquals(Wechat.NAME, ShareSDK.getLastSharedPlatform());

		Stub.click(v, R.id.btn_join);
		// Joining flips the button to its quit label and opens the group chat, titled with the
		// gathering's subject.
		Stub.until(() -> "退出活动".equals(Stub.text(d, R.id.btn_join)));
		ChatActivity chat = Stub.next(d, ChatActivity.class);
		assertEquals("品鉴会", Stub.text(chat, android.R.id.title));
		assertTrue(((List<?>) record(id).get("members")).contains(me.getUsrid()));
		// Joining adds me both to the server record's members and to the chat group.
		assertTrue(EMGroupManager.getInstance().getGroupFromServer(group).getMembers().contains(me.getUserName()));

		// leaving its chat group (退出群组) first doesn't stop quitting the gathering
		GroupDetailsActivity its = Stub.start(GroupDetailsActivity.class, new Intent().putExtra("groupId", group));
		// The group screen has loaded once its exit button shows the leave-group label.
		Stub.until(() -> "退出群组".equals(Stub.text(its, R.id.btn_exit)));
		Stub.click(root(its), R.id.btn_exit);
		Stub.until(() -> its.isFinishing());
		Stub.click(v, R.id.btn_join);
		Stub.until(() -> "我要报名".equals(Stub.text(d, R.id.btn_join)));
		assertEquals("已退出活动", toast());
		assertTrue(((List<?>) record(id).get("members")).isEmpty());
		// Quitting empties the server members; the chat group keeps only its owner.
		assertEquals(Arrays.asList(owner.getUserName()), EMGroupManager.getInstance().getGroupFromServer(group).getMembers());

		// the owner cancels it
		use(owner);
		DefaultActivityDetailsActivity mine = details(id);
		assertEquals("取消活动", Stub.text(mine, R.id.btn_join));
		Stub.click(root(mine), R.id.btn_join);
		Stub.until(() -> "活动已取消".equals(Stub.text(mine, R.id.btn_join)));
		// Cancelling sets the server status to CANCEL.
		assertEquals("CANCEL", record(id).get("status"));
	}

	/** The list of MyActivityActivity's page: 0 the joined gatherings, 1 the launched ones. */
	static ListView page(MyActivityActivity my, int index) {
		ViewGroup vp = (ViewGroup) my.findViewById(R.id.vp);
		for (int i = 0; i < vp.getChildCount(); i++) {
			ListView lv = ((PullToRefreshListView) vp.getChildAt(i).findViewById(R.id.lv_wine)).getRefreshableView();
			// Compares two booleans: for index 0 it returns the list whose adapter is a
			// LaunchAdapter, for any other index a list whose adapter is not.
			if (lv.getAdapter() instanceof LaunchAdapter == (index == 0)) {
				return lv;
			}
		}
		// Reached when no pager child holds a matching list yet.
		throw new AssertionError("no page " + index);
	}

	static List<Integer> ids(ListView lv) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Ids are read in adapter order, which is the order shown on screen.
			ids.add(((ActivityDTO<?>) lv.getAdapter().getItem(i)).getActid());
		}
		return ids;
	}

	/** Edit mode on the page, the rows at the positions ticked, then delete. */
	static void deleteRows(MyActivityActivity my, ListView lv, int... rows) {
		// The title button turns edit mode on; 100 ms lets the tick boxes appear.
		Stub.click(root(my), R.id.ll_title_right);
		Stub.idleFor(100);
		for (int row : rows) {
			// Rows are indexes of the visible child views, not adapter positions.
			lv.getChildAt(row).findViewById(R.id.ll_is_ck).performClick();
		}
		Stub.click(root(my), R.id.tv_delect);
	}

	@Test
	public void myGatherings() {
		UserDTO other = signIn("13900091602");
		int joinedA = publish(other, "别人的聚会一", "0"), joinedB = publish(other, "别人的聚会二", "0");
		UserDTO me = signIn("13900091601");
		int mineA = publish(me, "我的聚会一", "0"), mineB = publish(me, "我的聚会二", "0");
		// Joining on the server directly gives me two joined gatherings alongside my two launched
		// ones.
		Stub.post("/activity/addUser", "token", me.getToken(), "actid", "" + joinedA);
		Stub.post("/activity/addUser", "token", me.getToken(), "actid", "" + joinedB);
		MainActivity main = Stub.start(MainActivity.class);
		Stub.click(root(main), R.id.tv_mine_activity);
		MyActivityActivity my = Stub.next(main, MyActivityActivity.class);
		ListView joined = page(my, 0), launched = page(my, 1);
		Stub.until(() -> joined.getAdapter().getCount() == 2 && launched.getAdapter().getCount() == 2);
		// Both lists put the later-published gathering first.
		assertEquals(Arrays.asList(joinedB, joinedA), ids(joined));
		assertEquals(Arrays.asList(mineB, mineA), ids(launched));
		Stub.until(() -> launched.getChildCount() == 2);
		// The row text is the content publish builds from the subject.
		assertEquals("我的聚会二，欢迎", ((TextView) launched.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

		// Row 1 is the older launched gathering, and its id is passed in the "data" extra.
		launched.performItemClick(launched.getChildAt(1), 1, 1);
		Intent open = shadowOf(my).getNextStartedActivity();
		assertEquals(mineA, open.getIntExtra("data", -1));

		// nothing ticked: delete only leaves edit mode
		Stub.click(root(my), R.id.rb_launch_activity);
		deleteRows(my, launched);
		// With nothing ticked, delete only restores the edit label, and no record changes.
		assertEquals("编辑", Stub.text(my, R.id.tv_title_right));
		assertEquals("NORMAL", record(mineB).get("status"));

		// Row 0 is the newest launched gathering.
		deleteRows(my, launched, 0);
		Stub.until(() -> launched.getAdapter().getCount() == 1);
		assertEquals("删除成功", toast());
		// Deleting a launched gathering marks its status REMOVE and leaves the other untouched.
		assertEquals("REMOVE", record(mineB).get("status"));
		assertEquals("NORMAL", record(mineA).get("status"));

		Stub.click(root(my), R.id.rb_participant_activity);
		Stub.until(() -> joined.getChildCount() == 2);
		// Row 1 on the joined page is the older joined gathering.
		deleteRows(my, joined, 1);
		Stub.until(() -> joined.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList(joinedB), ids(joined));
		// Deleting a joined gathering takes me out of its members; the other keeps me.
		assertTrue(((List<?>) record(joinedA).get("members")).isEmpty());
		assertEquals(Arrays.asList(me.getUsrid()), record(joinedB).get("members"));
	}

	@Test
	public void launchedListPagesOnAfterADelete() {
		UserDTO me = signIn("13900091611");
		// Twenty gatherings, more than one page holds.
		for (int i = 1; i <= 20; i++) {
			publish(me, "聚会" + i, "0");
		}
		MainActivity main = Stub.start(MainActivity.class);
		Stub.click(root(main), R.id.tv_mine_activity);
		MyActivityActivity my = Stub.next(main, MyActivityActivity.class);
		Stub.click(root(my), R.id.rb_launch_activity);
		ListView launched = page(my, 1);
		// The first load shows 15, so the rest waits for paging.
		Stub.until(() -> launched.getAdapter().getCount() == 15 && launched.getChildCount() >= 2);
		deleteRows(my, launched, 0, 1);
		// Two deleted: 15 shown minus 2 leaves 13, and 18 remain on the server.
		Stub.until(() -> launched.getAdapter().getCount() == 13);
		launched.setSelection(12);
		// Scrolling to the last shown row asks for the next page.
		Stub.until(() -> launched.getAdapter().getCount() > 13);
		List<Integer> ids = ids(launched);
		// 13 shown plus the 5 not yet loaded gives 18, each id once; skipping or repeating rows
		// would break one of the two counts.
		assertEquals(18, ids.size());
		assertEquals(18, new HashSet<Integer>(ids).size());
	}

	@Test
	public void detailsFollowTheGatheringsState() {
		UserDTO owner = signIn("13900091511");
		// A headcount of 1 makes the first joiner fill the gathering; the second is cancelled
		// without deleting its group.
		int full = publish(owner, "小聚", "1"), gone = publish(owner, "已取消的聚会", "0");
		Stub.post("/activity/cancel", "token", owner.getToken(), "actids", "" + gone, "delGroup", "false");
		UserDTO first = signIn("13900091512");
		Stub.post("/activity/addUser", "token", first.getToken(), "actid", "" + full);
		// A third member becomes current and views both.
		signIn("13900091513");

		// full: the server refuses the join
		DefaultActivityDetailsActivity d = details(full);
		assertEquals("1", Stub.text(d, R.id.tv_join_people));
		assertEquals("1人", Stub.text(d, R.id.tv_people));
		Stub.click(root(d), R.id.btn_join);
		// The refused join shows the generic failure toast and keeps the join label.
		Stub.until(() -> "操作失败，请稍后重试".equals(toast()));
		assertEquals("我要报名", Stub.text(d, R.id.btn_join));
		assertEquals(Arrays.asList(first.getUsrid()), record(full).get("members"));

		// cancelled: neither joining nor its group chat
		DefaultActivityDetailsActivity c = details(gone);
		assertEquals("活动已取消", Stub.text(c, R.id.btn_join));
		Stub.click(root(c), R.id.rl_group_chat);
		assertEquals("活动已结束或已取消", toast());
		// The group-chat tap on a cancelled gathering only shows a toast; nothing is started.
		assertEquals(null, shadowOf(c).getNextStartedActivity());

		// gone from the server: asked again, then the screen closes
		DefaultActivityDetailsActivity m = details(999999);
		assertTrue(m.isFinishing());
		assertEquals("该活动已被删除", toast());
	}

	@Test
	public void detailsTappedBeforeTheyHaveLoaded() {
		// no member stored: the details are never asked for
		DefaultActivityDetailsActivity d = Stub.start(DefaultActivityDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DefaultActivityDetailsActivity.class).putExtra("data", 1));
		// With nothing loaded, none of these taps may start a screen or close this one.
		View v = root(d);
		Stub.click(v, R.id.btn_join);
		Stub.click(v, R.id.civ_it_head);
		Stub.click(v, R.id.ll_shared);
		Stub.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.wechat_friend);
		assertEquals(null, shadowOf(d).getNextStartedActivity());
		assertTrue(!d.isFinishing());
	}

	/** Is the row's tick box shown (edit mode on its page)? */
	static boolean editing(ListView lv) {
		// Only the first row is checked, so the list needs at least one row.
		return lv.getChildAt(0).findViewById(R.id.cb_is_ck).getVisibility() == View.VISIBLE;
	}

	@Test
	public void editModeAfterARecreateAndASwipe() {
		UserDTO other = signIn("13900091632");
		int joined = publish(other, "别人的聚会", "0");
		UserDTO me = signIn("13900091631");
		publish(me, "我的聚会", "0");
		Stub.post("/activity/addUser", "token", me.getToken(), "actid", "" + joined);
		// turned, say: the screen is made anew from its saved state
		MyActivityActivity my = Robolectric.buildActivity(MyActivityActivity.class).setup().recreate().get();
		ListView lv = page(my, 0);
		// One row per page: the joined gathering and my own.
		Stub.until(() -> lv.getChildCount() == 1 && page(my, 1).getChildCount() == 1);
		Stub.click(root(my), R.id.ll_title_right);
		Stub.idleFor(100);
		assertTrue(editing(lv));
		// swiped to the other page, where editing goes on, then cancelled there
		((ViewPager) my.findViewById(R.id.vp)).setCurrentItem(1);
		Stub.idleFor(100);
		assertTrue(editing(page(my, 1)));
		Stub.click(root(my), R.id.ll_title_right);
		Stub.idleFor(100);
		// Tapping the title again ends editing on both pages, not just the current one.
		assertTrue(!editing(lv) && !editing(page(my, 1)));
	}

	/** How many login screens were opened since the last call. */
	static int logins() {
		int n = 0;
		// Drains every intent started from the application, so the next call counts only newer
		// ones; other intents are discarded too.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			n += LoginActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aStaleTokenLeadsToLogin() {
		UserDTO me = signIn("13900091621");
		int id = publish(me, "过期", "0");
		// The token is replaced and saved through use, so later requests carry the stale value.
		me.setToken("stale");
		use(me);
		MainActivity main = Stub.start(MainActivity.class);
		Stub.click(root(main), R.id.tv_mine_activity);
		MyActivityActivity my = Stub.next(main, MyActivityActivity.class);
		int[] seen = { 0 };
		// A one-element array lets the lambda add across polls until two login screens have been
		// counted in total.
		Stub.until(() -> (seen[0] += logins()) == 2);
		assertEquals(0, page(my, 0).getAdapter().getCount());
		// Both lists stay empty after the refused loads.
		assertEquals(0, page(my, 1).getAdapter().getCount());

		DefaultActivityDetailsActivity d = details(id);
		Stub.click(root(d), R.id.ll_zan);
		// The like with a stale token opens one login screen.
		Stub.until(() -> logins() == 1);
		// The like count stays at 0, and the details screen stays open.
		assertEquals("0", Stub.text(d, R.id.tv_zan));
		assertTrue(!d.isFinishing());
	}
}
