/*
 * Exercises the friend and group screens under Robolectric: adding friends by typed or picked
 * numbers, recommended members, the letter-indexed friend list, profiles, and group chats with
 * their members. Test data is created through Stub.post, and signIn stores a member and logs in to
 * the Easemob chat so the screens act as that member. The PhoneBook provider serves the static
 * phoneBook list to ContactActivity's query. freshProcess resets the static phone book and the
 * FriendsIn singleton before each test. Activities started for a result are built by hand through
 * forResult, and their results are returned with answer.
 */
package com.selviro.small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.ChatActivity;
import com.google.gson.Gson;
import com.selviro.small.activity.AddFriendActivity;
import com.selviro.small.activity.AlterGroupNameActivity;
import com.selviro.small.activity.ContactActivity;
import com.selviro.small.activity.GroupDetailsActivity;
import com.selviro.small.activity.ItsInfoActivity;
import com.selviro.small.activity.MainActivity;
import com.selviro.small.activity.MyGroupActivity;
import com.selviro.small.activity.MyWineFriendActivity;
import com.selviro.small.activity.SelectGroupFriendActivity;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.list.MyLetterView;
import com.selviro.small.utils.FriendsIn;
import com.selviro.small.utils.SharePreferenceUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import library.PullToRefreshListView;

/**
 * Job 22: friends added by a typed or picked number, recommended members, the pinyin-sorted list, a profile,
 * deleting; job 24: groups, their members, renaming, leaving and dissolving.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {

	static {
		// Stub is set up once, when the class loads, before any test body runs.
		Stub.init();
	}

	/** The phone book that ContactActivity reads: name and number pairs. */
	static final List<String[]> phoneBook = new ArrayList<String[]>();

	/**
	 * Serves the static phoneBook list, whose entries are a name then a number; being static, it
	 * can be filled by a test and read by the instance Robolectric creates. The first test
	 * registers this provider under ContactsContract.AUTHORITY. Every operation except query does
	 * nothing.
	 */
	public static class PhoneBook extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Each row is filled as name, number, name whatever projection is passed, so the
			// projection must have exactly three columns; MatrixCursor.addRow throws on any other
			// length.
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] row : phoneBook) {
				c.addRow(new Object[] { row[0], row[1], row[0] });
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * FriendsIn is a process-wide singleton and phoneBook is static, so both are reset before each
	 * test. A null friend list stands for not yet loaded, which the first test waits to see
	 * change.
	 */
	@Before
	public void freshProcess() {
		FriendsIn.getInstance().setFriendslist(null);
		FriendsIn.getInstance().setUserDtoList(new ArrayList<UserDTO>());
		phoneBook.clear();
	}

	/** A member registered on the server under a nickname. */
	static UserDTO user(String phone, String nick) {
		// The password is built from the phone so that signIn can rebuild it for the chat login.
		// The nickname is changed on the server and copied onto the local object, which later
		// assertions read.
		UserDTO u = Stub.member(phone, "pwd" + phone);
		Stub.post("/user/nick/modify", "token", u.getToken(), "value", nick);
		u.setNickName(nick);
		return u;
	}

	/** Signed in as LoginActivity leaves it: the member stored and logged in to the chat. */
	static UserDTO signIn(UserDTO u) {
		// Stores the member where the screens look for who is signed in, then logs in to the chat
		// with the same pwd-plus-login-name password that user set; both callback outcomes are
		// ignored.
		SharePreferenceUser.saveShareMember(RuntimeEnvironment.getApplication(), u);
		EMChatManager.getInstance().login(u.getUserName(), "pwd" + u.getLoginName(), new com.easemob.EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		return u;
	}

	/**
	 * Scans the server's member records for the login name. A member with no friends yet reads as
	 * an empty list rather than null, and an unknown member fails the test.
	 */
	@SuppressWarnings("unchecked")
	static List<Integer> serverFriends(UserDTO u) {
		for (Map<String, Object> m : Stub.server.records("members")) {
			if (u.getLoginName().equals(m.get("loginName"))) {
				return m.get("friends") == null ? new ArrayList<Integer>() : (List<Integer>) m.get("friends");
			}
		}
		throw new AssertionError("no member " + u.getLoginName());
	}

	/** The row the list shows at position, as its adapter draws it. */
	static View row(ListView list, int position) {
		// The adapter draws a fresh row with no recycled view, so the result reflects its current
		// data even for rows that are off screen.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** The nicknames the friend list shows, with the letter over each group's first row. */
	static String friendRows(MyWineFriendActivity screen) {
		// Each name is followed by a space, and a row with a visible letter header gets that
		// letter and a colon first, so two groups read as 'A:name Z:name'. An empty list gives an
		// empty string once trimmed.
		ListView list = list(screen, R.id.list_friends);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = row(list, i);
			if (v.findViewById(R.id.tv_letter).getVisibility() == View.VISIBLE) {
				b.append(text(v, R.id.tv_letter)).append(':');
			}
			b.append(text(v, R.id.tv_friend_name)).append(' ');
		}
		return b.toString().trim();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void addFriendsByTypedNumberAndFromContactsThenListByPinyin() throws Exception {
		// Two members to befriend, then the member who is signed in. The phone book holds one
		// mobile number written with a country prefix and spaces, matching a member, and one
		// landline.
		UserDTO zhang = user("13911220001", "张三");
		UserDTO ming = user("13911220002", "阿明");
		UserDTO me = signIn(user("13911220000", "我"));
		phoneBook.add(new String[] { "阿明", "+86 139 1122 0002" });
		phoneBook.add(new String[] { "座机", "010-1234" });
		Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);

		MainActivity main = Stub.start(MainActivity.class);
		click(main, R.id.tv_mine_friend);
		MyWineFriendActivity friends = Stub.next(main, MyWineFriendActivity.class);
		// Waits for the friend list to be loaded, so the empty text reflects the loaded state and
		// not the starting one.
		Stub.until(() -> FriendsIn.getInstance().getFriendslist() != null);
		assertEquals("", friendRows(friends));
		click(friends, R.id.ll_title_right);
		AddFriendActivity add = Stub.next(friends, AddFriendActivity.class);

		// An empty field and a too-short number are each refused with their own toast.
		click(add, R.id.btn_config_add);
		assertEquals("请输入手机号", toast());
		type(add, R.id.et_mobile, "1391122");
		click(add, R.id.btn_config_add);
		assertEquals("请输入正确的手机号", toast());
		type(add, R.id.et_mobile, zhang.getLoginName());
		click(add, R.id.btn_config_add);
		// A valid member's number adds the friend on the server and then starts a chat with them,
		// named by their nickname.
		Stub.until(() -> shadowOf(add).peekNextStartedActivity() != null);
		assertEquals(1, serverFriends(me).size());
		Intent chat = next(add);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(zhang.getUserName(), chat.getStringExtra("userId"));
		assertEquals("张三", chat.getStringExtra("chatName"));

		// 通讯录: a number that is no mobile is refused, a mobile one fills the field
		click(add, R.id.ll_contact);
		// The contacts option starts ContactActivity for a result with request code 103.
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(103, pick.requestCode);
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, pick.intent).setup().get();
		ListView book = list(contacts, R.id.list_contacts);
		// Both entries are listed in pinyin order, so the A-initial name with its A header comes
		// before the Z-initial one.
		Stub.until(() -> book.getAdapter().getCount() == 2);
		assertEquals("A", text(row(book, 0), R.id.tv_letter));
		assertEquals("阿明", text(row(book, 0), R.id.tv_contact_name));
		assertEquals("座机", text(row(book, 1), R.id.tv_contact_name));
		// Picking the landline shows the wrong-number toast and leaves the picker open; picking
		// the mobile number finishes it.
		book.performItemClick(row(book, 1), 1, 1);
		assertEquals("请输入正确的手机号", toast());
		assertFalse(contacts.isFinishing());
		book.performItemClick(row(book, 0), 0, 0);
		assertTrue(contacts.isFinishing());
		// The returned number fills the field as the bare login name, so the country prefix and
		// spaces are removed.
		shadowOf(add).receiveResult(pick.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		assertEquals(ming.getLoginName(), Stub.text(add, R.id.et_mobile));
		// 通讯录邀请 fills it the same way
		type(add, R.id.et_mobile, "");
		// The invitation row opens the same picker and fills the field the same way.
		click(add, R.id.rl_please_address);
		ShadowActivity.IntentForResult invite = shadowOf(add).getNextStartedActivityForResult();
		ContactActivity again = Robolectric.buildActivity(ContactActivity.class, invite.intent).setup().get();
		ListView book2 = list(again, R.id.list_contacts);
		Stub.until(() -> book2.getAdapter().getCount() == 2);
		book2.performItemClick(row(book2, 0), 0, 0);
		shadowOf(add).receiveResult(invite.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		assertEquals(ming.getLoginName(), Stub.text(add, R.id.et_mobile));
		click(add, R.id.btn_config_add);
		// Adding this number brings the server's friend count to two.
		Stub.until(() -> serverFriends(me).size() == 2);

		// the list (told by the friends-changed broadcast) shows both, sorted by their pinyin
		Stub.until(() -> friendRows(friends).equals("A:阿明 Z:张三"));
		// The second friend is also among the Easemob contacts.
		assertTrue(EMContactManager.getInstance().getContactUserNames().contains(ming.getUserName()));
	}

	/**
	 * With no stored member, AddFriendActivity still opens, and sorting the recommendations by
	 * wine count leaves an empty list.
	 */
	@Test
	public void addFriendOpensWithoutAStoredMember() {
		AddFriendActivity add = Stub.start(AddFriendActivity.class);
		click(add, R.id.ll_recomm);
		popup().getContentView().findViewById(R.id.ll_wine_number).performClick();
		Stub.idleFor(10);
		assertEquals(0, list(add, R.id.lv_recommen_friend).getAdapter().getCount());
	}

	/**
	 * Counts the captured log entries whose message equals msg exactly, under any tag.
	 */
	static long logged(String msg) {
		return ShadowLog.getLogs().stream().filter(l -> msg.equals(l.msg)).count();
	}

	@Test
	public void friendListStopsRetryingWhenTheChatCannotAnswer() {
		// Signed in, then logged out of the chat, so the friend screen cannot get contacts from
		// it.
		signIn(user("13911450001", "我"));
		EMChatManager.getInstance().logout(new com.easemob.EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		Stub.start(MyWineFriendActivity.class);
		// The screen is expected to log four completions and exactly four starts, so it tries four
		// times and no more.
		Stub.until(() -> logged("加载成功") >= 4);
		assertEquals(4, logged("开始加载数据"));
	}

	/**
	 * getNextStartedActivity removes the intent from the shadow's queue, while
	 * peekNextStartedActivity, used in the waits, leaves it in place.
	 */
	static Intent next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", i != null);
		return i;
	}

	@Test
	public void letterBarJumpsToTheLetterAndRowsOpenChatOrProfile() {
		// Twenty-three friends whose names start with many different initials, including two Latin
		// names and one that starts with a digit. The phone suffixes run from 10 to 32, so each
		// number is unique.
		List<String> names = new ArrayList<String>();
		String[] nicks = { "白兰", "陈皮", "丁香", "二锅头", "方糖", "高粱", "花雕", "金酒", "可乐", "老白干", "米酒", "女儿红", "啤酒",
				"清酒", "Rum", "烧酒", "汤力", "Vodka", "威士忌", "杏仁", "杨梅", "竹叶青", "9号" };
		for (int i = 0; i < nicks.length; i++) {
			names.add(user("139113300" + (10 + i), nicks[i]).getLoginName());
		}
		UserDTO me = signIn(user("13911330000", "我"));
		// Friendships are made on the server before the screen opens.
		for (String n : names) {
			Stub.post("/user/friend/add", "token", me.getToken(), "loginname", n);
		}
		MyWineFriendActivity friends = Stub.start(MyWineFriendActivity.class);
		ListView list = list(friends, R.id.list_friends);
		Stub.until(() -> list.getAdapter().getCount() == nicks.length);
		// No name starts with A, so the first header is B. The digit name is grouped last under #,
		// and is read as the text after the final space.
		assertEquals("B", text(row(list, 0), R.id.tv_letter));
		assertEquals("#:9号", friendRows(friends).substring(friendRows(friends).lastIndexOf(' ') + 1));

		MyLetterView bar = (MyLetterView) friends.findViewById(R.id.right_letter);
		// Aims at the middle of slot index 9 of LETTERS: 9.5 slot heights from the top of the bar.
		float y = bar.getHeight() * 9.5f / MyLetterView.LETTERS.length; // "J"
		long now = SystemClock.uptimeMillis();
		// One ACTION_DOWN at that height scrolls the list so the first visible friend is the one
		// listed under J.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
		Stub.idleFor(100);
		assertEquals("金酒", ((UserDTO) list.getAdapter().getItem(list.getFirstVisiblePosition())).getNickName());

		// a row opens the chat with that friend; the avatar opens the profile
		list.performItemClick(row(list, 1), 1, 1);
		// The item click at index 1 opens a chat named for that friend, the one listed under C.
		Intent chat = next(friends);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("陈皮", chat.getStringExtra("chatName"));
		// The avatar opens that friend's profile, which loads their nickname.
		row(list, 2).findViewById(R.id.civ_friend_head).performClick();
		ItsInfoActivity its = Stub.next(friends, ItsInfoActivity.class);
		Stub.until(() -> Stub.text(its, R.id.tv_nickName).equals("丁香"));
	}

	@Test
	public void profileAddsSendsMessageAndDeletes() throws Exception {
		// The profile opens by userID; before any add, the panel for non-friends is the visible
		// one.
		UserDTO lan = user("13911440001", "兰");
		UserDTO me = signIn(user("13911440000", "我"));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ItsInfoActivity.class);
		ItsInfoActivity its = Stub.start(ItsInfoActivity.class, open.putExtra("userID", lan.getUsrid()));
		Stub.until(() -> Stub.text(its, R.id.tv_nickName).equals("兰"));
		assertEquals(View.VISIBLE, its.findViewById(R.id.ll_unadd).getVisibility());

		// added before any friend list was loaded in this run
		click(its, R.id.btn_add_friend);
		// The add succeeds while FriendsIn's list is still null from freshProcess. The server list
		// becomes exactly that usrid, and the chat contact appears.
		Stub.until(() -> its.findViewById(R.id.ll_add).getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList(lan.getUsrid()), serverFriends(me));
		assertTrue(EMContactManager.getInstance().getContactUserNames().contains(lan.getUserName()));

		click(its, R.id.btn_send_msg);
		Intent chat = next(its);
		assertEquals(lan.getUserName(), chat.getStringExtra("userId"));
		// The chat user map passed to the chat holds two entries.
		assertEquals(2, ((Map<?, ?>) chat.getSerializableExtra("chatUser")).size());

		// Puts the friend in the local list so the delete can be seen removing them from
		// FriendsIn, the server and the chat contacts alike.
		FriendsIn.getInstance().setFriendslist(new ArrayList<String>(Arrays.asList(lan.getUserName())));
		click(its, R.id.btn_del_friend);
		Stub.until(() -> its.findViewById(R.id.ll_unadd).getVisibility() == View.VISIBLE);
		assertTrue(serverFriends(me).isEmpty());
		assertTrue(FriendsIn.getInstance().getFriendslist().isEmpty());
		assertFalse(EMContactManager.getInstance().getContactUserNames().contains(lan.getUserName()));
	}

	@Test
	public void profileNotLoadedOpensNoEssaysOrCabinet() {
		// An unknown userID brings the not-found toast, and with no profile loaded the essay and
		// cabinet rows start nothing.
		signIn(user("13911450002", "我"));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ItsInfoActivity.class);
		ItsInfoActivity its = Stub.start(ItsInfoActivity.class, open.putExtra("userID", 999999));
		Stub.until(() -> "不存在".equals(toast()));
		click(its, R.id.rl_my_essay);
		click(its, R.id.rl_wine_cabinet);
		assertNull(shadowOf(its).getNextStartedActivity());
	}

	/** Where the nickname stands in the list, the end if it is not there. */
	static int place(android.widget.AdapterView<?> list, String nick) {
		// A missing name gives Integer.MAX_VALUE, which is larger than any index, so callers can
		// compare places with < even when a name is absent.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (nick.equals(((UserDTO) list.getAdapter().getItem(i)).getNickName())) {
				return i;
			}
		}
		return Integer.MAX_VALUE;
	}

	@Test
	public void recommendedMembersInvitesAndAddAnswers() {
		// One member publishes five gatherings and the other three gatherings plus four wine
		// uploads, so the two sort orders below rank them differently.
		UserDTO cellar = user("13911550001", "藏家");
		UserDTO active = user("13911550002", "达人");
		for (int i = 0; i < 5; i++) {
			publish(active, "聚" + i);
			if (i < 3) {
				publish(cellar, "品酒" + i);
			}
			if (i < 4) {
				Stub.post("/wine/errWine", "token", cellar.getToken(), "fstream", "aGVsbG8=");
			}
		}
		UserDTO me = signIn(user("13911550000", "我"));
		// Starts from a loaded but empty friend list.
		FriendsIn.getInstance().setFriendslist(new ArrayList<String>());
		AddFriendActivity add = Stub.start(AddFriendActivity.class);
		ListView recommended = list(add, R.id.lv_recommen_friend);
		// Waits for the recommendations to load; in the default order the member with more
		// gatherings ranks above the other.
		Stub.until(() -> place(recommended, "藏家") < Integer.MAX_VALUE);
		assertTrue(place(recommended, "达人") < place(recommended, "藏家"));

		// recommend the app on a platform
		click(add, R.id.rl_please_wechat);
		// Recommending the app on WeChat shares a URL ending in the download page path.
		assertEquals("Wechat", ShareSDK.getLastSharedPlatform());
		assertTrue(((String) ShareSDK.getLastShared().get("url")).endsWith("/public/download/index.html"));

		// order by wines: a tap on a recommended row adds that member and takes the row away
		click(add, R.id.ll_recomm);
		// Sorting by wine count puts the member with more wines first; the order changes
		// asynchronously, hence the wait.
		PopupWindow pop = popup();
		pop.getContentView().findViewById(R.id.ll_wine_number).performClick();
		Stub.until(() -> place(recommended, "藏家") < place(recommended, "达人"));
		int at = place(recommended, "藏家");
		// Tapping that row adds the member, removes the row and opens a chat.
		recommended.performItemClick(row(recommended, at), at, at);
		Stub.until(() -> place(recommended, "藏家") == Integer.MAX_VALUE);
		assertEquals(1, serverFriends(me).size());
		assertEquals(ChatActivity.class.getName(), next(add).getComponent().getClassName());

		// an existing friend goes to the chat; the number of no member offers an SMS invitation
		type(add, R.id.et_mobile, cellar.getLoginName());
		// Typing an existing friend's number goes straight to the chat.
		click(add, R.id.btn_config_add);
		Stub.until(() -> shadowOf(add).peekNextStartedActivity() != null);
		assertEquals("藏家", next(add).getStringExtra("chatName"));
		// A number that belongs to no member opens a confirmation popup, so the wait is for a
		// popup other than the sort one.
		type(add, R.id.et_mobile, "13911559999");
		click(add, R.id.btn_config_add);
		Stub.until(() -> popup() != pop);
		View invite = popup().getContentView();
		assertEquals("确定要邀请手机号为13911559999的联系人吗？", text(invite, R.id.dialog_accounts_title));
		// Confirming starts an SMS SENDTO intent to that number, and the friend count stays at
		// one.
		invite.findViewById(R.id.dialog_accounts_config).performClick();
		Stub.idleFor(10);
		Intent sms = next(add);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13911559999", sms.getDataString());
		assertEquals(1, serverFriends(me).size());
	}

	/** Publishes a gathering (and so its chat group) as the member, inviting the friends; answers its id. */
	static int publish(UserDTO u, String subject, String... friends) {
		// Every field except the subject is fixed, and the friends are joined with commas. Gson
		// reads JSON numbers into a Map as Double, hence Number.intValue() on the data field.
		String reply = Stub.post("/activity/publish", "token", u.getToken(), "subject", subject, "content", "一起喝",
				"startDate", "2030-01-01 19:00", "stopDate", "2030-01-01 22:00", "addr", "酒吧", "detailAddr", "一号",
				"gender", "ALL", "actType", "PARTY", "friends", String.join(",", friends));
		return ((Number) new Gson().fromJson(reply, Map.class).get("data")).intValue();
	}

	static void join(UserDTO u, int actid) {
		// The id is sent as a string, like every other value passed to Stub.post.
		Stub.post("/activity/addUser", "token", u.getToken(), "actid", "" + actid);
	}

	static String groupOf(int actid) {
		// Finds the activity record by id and returns its groupId, or null when no record has that
		// id.
		for (Map<String, Object> a : Stub.server.records("activities")) {
			if (((Number) a.get("id")).intValue() == actid) {
				return (String) a.get("groupId");
			}
		}
		return null;
	}

	static List<String> members(String groupId) throws Exception {
		// Reads the members from the chat server's copy of the group.
		return EMGroupManager.getInstance().getGroupFromServer(groupId).getMembers();
	}

	/** Starts what from started for a result, and hands its result back as the system would. */
	static <T extends Activity> T forResult(Activity from, int requestCode, Class<T> type) {
		// Checks the pending intent's request code and target class, then builds that activity
		// from the intent, because Robolectric records the start but does not run it.
		ShadowActivity.IntentForResult i = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, i.requestCode);
		assertEquals(type.getName(), i.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, i.intent).setup().get();
	}

	static void answer(Activity from, Activity to, int requestCode) {
		// Hands the finished activity's result code and data back to from, through an intent
		// naming that activity's class.
		Intent i = new Intent(from, to.getClass());
		shadowOf(from).receiveResult(i, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	@Test
	public void groupsListMembersRenameAddRemoveLeaveAndDissolve() throws Exception {
		// Three friends, and a gathering published by the signed-in member with two of them
		// joined; its record holds the chat group id.
		UserDTO lan = user("13911660001", "兰");
		UserDTO zhu = user("13911660002", "竹");
		UserDTO ju = user("13911660003", "菊");
		UserDTO me = signIn(user("13911660000", "梅"));
		for (UserDTO f : new UserDTO[] { lan, zhu, ju }) {
			Stub.post("/user/friend/add", "token", me.getToken(), "loginname", f.getLoginName());
		}
		int actid = publish(me, "周末波尔多品酒会");
		join(lan, actid);
		join(zhu, actid);
		String group = groupOf(actid);

		MyWineFriendActivity friends = Stub.start(MyWineFriendActivity.class);
		click(friends, R.id.rl_group_chat);
		MyGroupActivity groups = Stub.next(friends, MyGroupActivity.class);
		ListView list = ((PullToRefreshListView) groups.findViewById(R.id.lv_group)).getRefreshableView();
		Stub.until(() -> list.getAdapter().getCount() == 1);
		// The eight-character name is cut to its first seven characters plus '...'.
		assertEquals("周末波尔多品酒...", text(row(list, 0), R.id.tv_group_name));
		list.performItemClick(row(list, 0), 0, 0);
		// peek leaves the intent queued, so forResult can take it and check request code 100.
		Stub.until(() -> shadowOf(groups).peekNextStartedActivityForResult().requestCode == 100);
		ChatActivity chat = forResult(groups, 100, ChatActivity.class);
		// Three chat users: the owner and the two who joined.
		assertEquals(3, ((Map<?, ?>) chat.getIntent().getSerializableExtra("chatUser")).size());
		// button2 on the chat opens the group details for request 1. For the owner, the exit
		// button offers dissolving, and the grid shows all three members.
		click(chat, android.R.id.button2);
		GroupDetailsActivity details = forResult(chat, 1, GroupDetailsActivity.class);
		GridView grid = (GridView) details.findViewById(R.id.listview_item_gridview);
		Stub.until(() -> details.findViewById(R.id.ll_member).getVisibility() == View.VISIBLE);
		assertEquals("解散群组", Stub.text(details, R.id.btn_exit));
		assertEquals(3, grid.getAdapter().getCount());

		// rename: an empty name is refused, a new one is the group's
		click(details, R.id.rl_group_name);
		// A name of only whitespace is refused. A new name, once answered back, becomes the title
		// and the group's name on the chat server.
		AlterGroupNameActivity rename = forResult(details, 106, AlterGroupNameActivity.class);
		assertEquals("周末波尔多品酒会", Stub.text(rename, R.id.et_nickName));
		type(rename, R.id.et_nickName, " ");
		click(rename, R.id.ll_title_right);
		assertEquals("群名称不能为空", toast());
		type(rename, R.id.et_nickName, "梅兰竹");
		click(rename, R.id.ll_title_right);
		answer(details, rename, 106);
		Stub.until(() -> Stub.text(details, R.id.title_tv).equals("梅兰竹"));
		assertEquals("梅兰竹", EMGroupManager.getInstance().getGroupFromServer(group).getGroupName());

		// remove 竹, then add 菊 (the picker offers the friends not in the group)
		int at = 0;
		// Steps through the grid until it reaches that nickname; the loop has no end check, so the
		// member must be present.
		while (!"竹".equals(((UserDTO) grid.getAdapter().getItem(at)).getNickName())) {
			at++;
		}
		int mine = place(grid, "梅");
		// The owner's own delete icon is hidden.
		assertEquals(View.INVISIBLE, grid.getAdapter().getView(mine, null, grid).findViewById(R.id.iv_del_fri).getVisibility());
		grid.getAdapter().getView(at, null, grid).findViewById(R.id.iv_del_fri).performClick();
		Stub.until(() -> "已移除成员".equals(toast()));
		// After the removal, the server lists the owner and the remaining joined member, in that
		// order.
		assertEquals(Arrays.asList(me.getUserName(), lan.getUserName()), members(group));
		click(details, R.id.iv_add_fr);
		SelectGroupFriendActivity pick = forResult(details, 108, SelectGroupFriendActivity.class);
		ListView offered = list(pick, R.id.list_friends);
		// The picker offers only friends who are not in the group, which is two of the three.
		Stub.until(() -> offered.getAdapter().getCount() == 2);
		assertEquals(Integer.MAX_VALUE, place(offered, "兰"));
		// Selecting the third friend and confirming adds them to the group on the server, and the
		// grid is back to three members.
		row(offered, place(offered, "菊")).findViewById(R.id.ll_sel_friend).performClick();
		click(pick, R.id.tv_config);
		answer(details, pick, 108);
		Stub.until(() -> members(group).contains(ju.getUserName()));
		assertEquals(3, grid.getAdapter().getCount());

		// a member can't rename, and leaves; the owner dissolves the group
		signIn(lan);
		// Signed in as a plain member, the details screen offers leaving, and renaming is refused
		// with a toast.
		Intent open = new Intent(friends, GroupDetailsActivity.class).putExtra("groupId", group);
		GroupDetailsActivity its = Stub.start(GroupDetailsActivity.class, open);
		Stub.until(() -> Stub.text(its, R.id.btn_exit).equals("退出群组"));
		click(its, R.id.rl_group_name);
		assertEquals("只有群主才能修改群名称", toast());
		// Leaving finishes the screen with result code 200 and takes the member out of the group.
		click(its, R.id.btn_exit);
		Stub.until(() -> its.isFinishing());
		assertEquals(200, shadowOf(its).getResultCode());
		assertFalse(members(group).contains(lan.getUserName()));
		signIn(me);
		// For the owner, exit dissolves the group: result code 300, and groupOf now gives null.
		click(details, R.id.btn_exit);
		Stub.until(() -> details.isFinishing());
		assertEquals(300, shadowOf(details).getResultCode());
		assertNull(groupOf(actid));
		// The chat, handed that result, finishes, and the group list empties.
		answer(chat, details, 1);
		assertTrue(chat.isFinishing());
		Stub.until(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void closedGroupDetailsNoLongerAnswersTheGroupsEnd() {
		// The controller keeps the activity so it can be driven through pause, stop and destroy.
		UserDTO me = signIn(user("13911450003", "梅"));
		String group = groupOf(publish(me, "品酒"));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupDetailsActivity.class).putExtra("groupId", group);
		ActivityController<GroupDetailsActivity> details = Robolectric.buildActivity(GroupDetailsActivity.class, open).setup();
		Stub.until(() -> Stub.text(details.get(), R.id.btn_exit).equals("解散群组"));
		click(details.get(), R.id.ll_title_left);
		details.pause().stop().destroy();
		// After destroy, deleting the group on the server must leave the result code at 666, so
		// the destroyed screen does not react to the group's end.
		Stub.post("/activity/delGroup", "token", me.getToken(), "groupId", group);
		Stub.idleFor(10);
		assertEquals(666, shadowOf(details.get()).getResultCode());
	}
}
