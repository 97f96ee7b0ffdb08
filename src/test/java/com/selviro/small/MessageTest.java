/*
 * Robolectric tests of one-to-one and group chat, the messages list, JPush broadcasts and the home
 * badge. Each test creates members and friendships on the stub server, signs in as one member and
 * then another, and reads the screens' adapters. lines renders a chat as text. serverMessages
 * counts the stub server's message records for a member. push sends a JPush-style broadcast
 * through the application. The FriendsIn singleton keeps its lists across tests and sign-ins, so
 * it is cleared before each test and before each switch of member.
 */
package com.selviro.small;

import static com.selviro.small.FriendTest.click;
import static com.selviro.small.FriendTest.list;
import static com.selviro.small.FriendTest.row;
import static com.selviro.small.FriendTest.signIn;
import static com.selviro.small.FriendTest.text;
import static com.selviro.small.FriendTest.type;
import static com.selviro.small.FriendTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.easemob.easeui.ChatActivity;
import com.selviro.small.activity.DefaultActivityDetailsActivity;
import com.selviro.small.activity.ItsInfoActivity;
import com.selviro.small.activity.MainActivity;
import com.selviro.small.activity.MyMessageActivity;
import com.selviro.small.activity.NewMessageActivity;
import com.selviro.small.activity.WelcomeActivity;
import com.selviro.small.activity.MyGroupActivity;
import com.selviro.small.activity.MyWineFriendActivity;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.utils.FriendsIn;
import com.selviro.small.utils.JpushDBUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

import library.PullToRefreshListView;

/** Job 23: chat one to one and in a gathering's group; job 25: messages, pushes and the badge. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	static {
		Stub.init();
	}

	@Before
	public void freshProcess() {
		// Empties the shared friend cache so each test sees what a newly started process would.
		FriendsIn.getInstance().setFriendslist(null);
		FriendsIn.getInstance().setUserDtoList(new ArrayList<UserDTO>());
	}

	static String lines(ChatActivity chat) {
		// Joins each adapter item's text with a trailing '|'. Two messages give "梅：你好|梅：周末喝一杯？|",
		// and an empty chat gives "".
		ListView list = list(chat, android.R.id.list);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			b.append(list.getAdapter().getItem(i)).append('|');
		}
		return b.toString();
	}

	static void say(ChatActivity chat, String text) {
		// Types into the chat's edit field, then presses the send button.
		type(chat, android.R.id.edit, text);
		click(chat, android.R.id.button1);
	}

	static MyWineFriendActivity friendList(int count) {
		MyWineFriendActivity friends = Stub.start(MyWineFriendActivity.class);
		// Waits until the friend list's adapter holds exactly count rows.
		Stub.until(() -> list(friends, R.id.list_friends).getAdapter().getCount() == count);
		return friends;
	}

	@Test
	public void chatOneToOneAndInAGatheringsGroup() {
		UserDTO lan = user("13911770001", "兰");
		UserDTO me = signIn(user("13911770000", "梅"));
		Stub.post("/user/friend/add", "token", me.getToken(), "loginname", lan.getLoginName());

		MyWineFriendActivity mine = friendList(1);
		ListView list = list(mine, R.id.list_friends);
		list.performItemClick(row(list, 0), 0, 0);
		ChatActivity chat = Stub.next(mine, ChatActivity.class);
		assertEquals("兰", Stub.text(chat, android.R.id.title));
		// A message of only spaces is not sent, so the chat stays empty.
		say(chat, "  ");
		assertEquals("", lines(chat));
		say(chat, "你好");
		say(chat, "周末喝一杯？");
		assertEquals("梅：你好|梅：周末喝一杯？|", lines(chat));

		// 兰 sees two unread from 梅 on her list, reads them and answers
		FriendsIn.getInstance().setFriendslist(null);
		signIn(lan);
		MyWineFriendActivity hers = friendList(1);
		ListView herList = list(hers, R.id.list_friends);
		// Both of 梅's messages count as unread. After 兰 opens the chat and answers, the badge on
		// that row is GONE.
		assertEquals("2", text(row(herList, 0), R.id.tv_unread));
		herList.performItemClick(row(herList, 0), 0, 0);
		ChatActivity reply = Stub.next(hers, ChatActivity.class);
		say(reply, "好啊");
		assertEquals("梅：你好|梅：周末喝一杯？|兰：好啊|", lines(reply));
		assertEquals(View.GONE, row(herList, 0).findViewById(R.id.tv_unread).getVisibility());

		// the group chat of 兰's gathering, opened from the gathering by 梅 who joined it
		int actid = FriendTest.publish(lan, "周末品酒");
		FriendTest.join(me, actid);
		signIn(me);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), DefaultActivityDetailsActivity.class);
		DefaultActivityDetailsActivity details = Stub.start(DefaultActivityDetailsActivity.class, open.putExtra("data", actid));
		Stub.until(() -> Stub.text(details, R.id.tv_activity_title).equals("周末品酒"));
		click(details, R.id.rl_group_chat);
		ChatActivity group = Stub.next(details, ChatActivity.class);
		say(group, "我来了");
		// The group chat is addressed by the gathering's group id, passed in the "userId" extra.
		assertEquals(FriendTest.groupOf(actid), group.getIntent().getStringExtra("userId"));

		// 兰 finds the unread group message from her friend list's group row and her group list
		FriendsIn.getInstance().setFriendslist(null);
		signIn(lan);
		MyWineFriendActivity again = friendList(1);
		// The unread group message shows on the friend list's group row and again on the row in
		// her group list.
		assertEquals(View.VISIBLE, again.findViewById(R.id.tv_new_message).getVisibility());
		click(again, R.id.rl_group_chat);
		MyGroupActivity groups = Stub.next(again, MyGroupActivity.class);
		ListView rows = ((PullToRefreshListView) groups.findViewById(R.id.lv_group)).getRefreshableView();
		Stub.until(() -> rows.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.tv_new_message).getVisibility());
		rows.performItemClick(row(rows, 0), 0, 0);
		// Waits for the chat to be asked for with request code 100 before building it.
		Stub.until(() -> shadowOf(groups).peekNextStartedActivityForResult().requestCode == 100);
		ChatActivity hersGroup = Stub.next(groups, ChatActivity.class);
		assertEquals("梅：我来了|", lines(hersGroup));
		// Opening the group chat leaves the sender's user name in the shared FriendsIn map.
		assertTrue(FriendsIn.getInstance().getMap().containsKey(me.getUserName()));
	}

	/** The member's messages the server holds. */
	static int serverMessages(UserDTO u) {
		int n = 0;
		for (Map<String, Object> m : Stub.server.records("messages")) {
			// Record fields are held as Object, so "to" is read through Number and compared with
			// the member's usrid.
			n += ((Number) m.get("to")).intValue() == u.getUsrid() ? 1 : 0;
		}
		return n;
	}

	static void push(String action, String extra) {
		// The payload goes in JPush's EXTRA_EXTRA, and a short idle lets the receivers handle it.
		Intent push = new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra);
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		Stub.idleFor(10);
	}

	static ListView messages(MyMessageActivity screen) {
		// The messages list is the refreshable view inside the pull-to-refresh wrapper.
		return ((PullToRefreshListView) screen.findViewById(R.id.lv_new_message)).getRefreshableView();
	}

	@Test
	public void messagesListOpenDeleteAndPushesOnTheHomeBadge() {
		UserDTO lan = user("13911880001", "兰");
		UserDTO zhu = user("13911880002", "竹");
		UserDTO me = signIn(user("13911880000", "梅"));
		Stub.post("/user/friend/add", "token", lan.getToken(), "loginname", me.getLoginName());
		Stub.post("/user/friend/add", "token", zhu.getToken(), "loginname", me.getLoginName());

		// two pushes come; those without a readable payload are not counted
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		assertEquals(View.GONE, main.findViewById(R.id.rl_msg).getVisibility());
		// The payload is JSON such as {"usrid":<id>,"notifyType":"FRD_ADD"}. The replace below
		// makes the second push come from 竹.
		String frdAdd = "{\"usrid\":" + lan.getUsrid() + ",\"notifyType\":\"FRD_ADD\"}";
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, frdAdd);
		assertEquals("1", Stub.text(main, R.id.tv_msg_number));
		// Both the notification action and the message action raise the badge. An empty object and
		// text that is not JSON leave it at 2.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, frdAdd.replace("" + lan.getUsrid(), "" + zhu.getUsrid()));
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{}");
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "不是推送的附加数据，也不是JSON");
		assertEquals("2", Stub.text(main, R.id.tv_msg_number));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_msg).getVisibility());

		// the badge opens the messages, newest first; showing them clears the count
		click(main, R.id.ll_new_message);
		MyMessageActivity msgs = Stub.next(main, MyMessageActivity.class);
		ListView list = messages(msgs);
		Stub.until(() -> list.getAdapter().getCount() == 2);
		assertEquals("竹", text(row(list, 0), R.id.tv_nickName));
		assertEquals("好友添加", text(row(list, 1), R.id.tv_title));
		assertEquals("兰 添加你为好友", text(row(list, 1), R.id.tv_content));
		assertEquals(0, JpushDBUtils.findAll(me.getUsrid()));
		home.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.rl_msg).getVisibility());
		// Tapping 兰's message opens her profile, with her usrid in the "userID" extra.
		list.performItemClick(row(list, 1), 1, 1);
		Intent profile = shadowOf(msgs).getNextStartedActivity();
		assertEquals(ItsInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(lan.getUsrid(), profile.getIntExtra("userID", -1));

		// delete: with nothing ticked the edit mode just closes; a ticked row goes
		click(msgs, R.id.ll_title_right);
		assertEquals("取消", Stub.text(msgs, R.id.tv_title_right));
		click(msgs, R.id.tv_delect);
		assertEquals("编辑", Stub.text(msgs, R.id.tv_title_right));
		assertEquals(2, serverMessages(me));
		click(msgs, R.id.ll_title_right);
		// Ticking 兰's row and deleting removes it on the server and in the list, and 竹's row is
		// left first.
		row(list, 1).findViewById(R.id.ll_is_ck).performClick();
		click(msgs, R.id.tv_delect);
		Stub.until(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, serverMessages(me));
		assertEquals("删除成功", FriendTest.toast());
		assertEquals("竹", text(row(list, 0), R.id.tv_nickName));

		// opening the notification brings the app up: main while it lives, else the splash
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, frdAdd);
		assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		home.pause().stop().destroy();
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, frdAdd);
		assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The two opened pushes are stored, and starting NewMessageActivity sets the count back to
		// 0.
		assertEquals(2, JpushDBUtils.findAll(me.getUsrid()));
		Stub.start(NewMessageActivity.class);
		assertEquals(0, JpushDBUtils.findAll(me.getUsrid()));
	}

	@Test
	public void messagesPageRefreshAndDeleteKeepTheOffset() {
		UserDTO lan = user("13911990001", "兰");
		UserDTO me = signIn(user("13911990000", "梅"));
		for (int i = 1; i <= 17; i++) {
			// Seventeen invitations from 兰, newest last, so the list shows 聚17 first and 聚1 last.
			FriendTest.publish(lan, "聚" + i, "" + me.getUsrid());
		}
		MyMessageActivity msgs = Stub.start(MyMessageActivity.class);
		ListView list = messages(msgs);
		// The first page holds 15 rows. Selecting the last row loads the other two, and 聚1 lands
		// at row 16.
		Stub.until(() -> list.getAdapter().getCount() == 15);
		list.setSelection(14);
		Stub.until(() -> list.getAdapter().getCount() == 17);
		assertEquals("兰 邀请你参加活动: 聚1", text(row(list, 16), R.id.tv_content));

		// a refresh starts again from the first page
		((PullToRefreshListView) msgs.findViewById(R.id.lv_new_message)).setRefreshing();
		Stub.until(() -> list.getAdapter().getCount() == 15);
		assertEquals("兰 邀请你参加活动: 聚17", text(row(list, 0), R.id.tv_content));

		// deleting two of the first page fetches the rest from the corrected offset: none twice, none lost
		click(msgs, R.id.ll_title_right);
		// Rows 0 and 3 hold 聚17 and 聚14. After deletion the server keeps 15 and the list holds 13
		// (聚16 … 聚3). The next page must start at offset 13 to add 聚2 and 聚1. Starting at 15 would
		// return nothing and lose them.
		row(list, 0).findViewById(R.id.ll_is_ck).performClick();
		row(list, 3).findViewById(R.id.ll_is_ck).performClick();
		click(msgs, R.id.tv_delect);
		Stub.until(() -> serverMessages(me) == 15);
		Stub.idleFor(300);
		Stub.until(() -> list.getAdapter().getCount() == 15);
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < 15; i++) {
			shown.add(text(row(list, i), R.id.tv_content));
		}
		assertEquals(15, shown.size());
		// Fifteen distinct texts prove no row was fetched twice.
		assertTrue(!shown.contains("兰 邀请你参加活动: 聚17") && shown.contains("兰 邀请你参加活动: 聚1"));
	}
}
