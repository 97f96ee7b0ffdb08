/*
 * Drives MainActivity's home feed under Robolectric and checks what its rows show against the
 * records Stub.server keeps. Each test registers members and publishes essays through Stub.post
 * before starting the activity, so the feed already has data when it first loads. The helpers
 * below wait for the feed, scroll a row into view, read a row's text or take the latest popup.
 * Assertions compare that view state with the server's like and comment records, ShareSDK's last
 * shared item and the activity started next.
 */
package com.selviro.small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selviro.small.activity.MainActivity;
import com.selviro.small.dto.MomentDTO;
import com.selviro.small.dto.UserDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import library.PullToRefreshListView;

/** Job 9: the home feed of MainActivity's HomeFragment. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	static {
		// Runs once when the class loads, so Stub is set up before any test builds an activity.
		Stub.init();
	}

	/**
	 * PullToRefreshListView wraps the real ListView, and counts, items and selection live on the
	 * view that getRefreshableView returns, so every feed lookup here goes through it.
	 */
	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The home feed once loaded: the daily news first, then the moments. */
	static ListView feed(Activity main) {
		// The wait needs more than two items and a NEWS item at index 0. Callers can then treat
		// index 0 as the daily news and index 1 onward as moments. A feed with only the news and
		// one moment never meets the condition.
		ListView lv = list(main, R.id.lv_wine);
		Stub.until(() -> lv.getCount() > 2 && "NEWS".equals(((MomentDTO) lv.getItemAtPosition(0)).getRelType()));
		return lv;
	}

	/** The row at pos of the list, scrolled into view. */
	static View row(ListView lv, int pos) {
		// getChildAt counts from the first visible row, not from the adapter's start: with pos 15
		// and first visible position 10, the child read is index 5. The pause after setSelection
		// lets the list lay out before the child is read.
		lv.setSelection(pos);
		Stub.idleFor(100);
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The view of the popup window shown last. */
	static View popup() {
		// Robolectric's application shadow keeps only the most recently shown PopupWindow, so
		// callers read it straight after the click that opened it.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView();
	}

	static String essay(UserDTO who, String content) {
		// Publishes as the given member and returns the raw reply; the fixed addr value is what
		// the first test expects back in a row's address field.
		return Stub.post("/essay/publish", "token", who.getToken(), "content", content, "addr", "南山区");
	}

	static Map<String, Object> last(String kind) {
		// Records keep insertion order, so the last one is the newest of that kind; with none,
		// get(-1) throws and the test fails.
		java.util.List<Map<String, Object>> all = Stub.server.records(kind);
		return all.get(all.size() - 1);
	}

	@Test
	public void feedShowsMomentsAndTakesLikeCommentShareAndPushBadge() {
		// Member b writes both essays before member a registers, and the usrid check below expects
		// a's id on the like.
		UserDTO b = Stub.member("13811110002", "secret2");
		essay(b, "周末开了一瓶好酒");
		// The later essay is the newer one, so it is expected at row 1 and the earlier one at row
		// 2, just below the news item.
		essay(b, "雨天配一杯红酒");
		UserDTO a = Stub.member("13811110001", "secret1");
		MainActivity main = Stub.start(MainActivity.class);
		ListView lv = feed(main);
		// the daily news item pinned first, then the newest moments
		assertEquals("NEWS", ((MomentDTO) lv.getItemAtPosition(0)).getRelType());
		View first = row(lv, 1);
		assertEquals("雨天配一杯红酒", text(first, R.id.tv_content));
		assertEquals(b.getNickName(), text(first, R.id.tv_nickName));
		assertEquals("南山区", text(first, R.id.tv_address));
		// Kept to match the like record's relId and the share URL below.
		int essayId = ((MomentDTO) lv.getItemAtPosition(1)).getRelId();

		// like
		first.findViewById(R.id.ll_zan).performClick();
		// The row is fetched again on every check, because the list may redraw its rows once the
		// like returns.
		Stub.until(() -> "1".equals(text(row(lv, 1), R.id.tv_zan)));
		Map<String, Object> like = last("likes");
		assertEquals(a.getUsrid(), ((Number) like.get("usrid")).intValue());
		assertEquals(essayId, ((Number) like.get("relId")).intValue());

		// comment through the popup
		row(lv, 2).findViewById(R.id.ll_comment).performClick();
		// popup() is read again for each step, so both the typing and the click act on the comment
		// popup the tap above opened.
		Stub.type(popup(), R.id.et_comment, "干杯");
		Stub.click(popup(), R.id.btn_comment);
		Stub.until(() -> "1".equals(text(row(lv, 2), R.id.tv_comment_number)));
		assertEquals("干杯", last("comments").get("content"));
		// Row 2 still shows the earlier essay, so the comment count went up on that essay.
		assertEquals("周末开了一瓶好酒", text(row(lv, 2), R.id.tv_content));

		// the author's profile
		row(lv, 1).findViewById(R.id.tv_nickName).performClick();
		// Tapping the nickname starts ItsInfoActivity with the author's usrid in the userID extra;
		// -1 is only the default if that extra is missing.
		assertEquals(b.getUsrid(), Stub.next(main, com.selviro.small.activity.ItsInfoActivity.class).getIntent().getIntExtra("userID", -1));

		// share to wechat
		row(lv, 1).findViewById(R.id.ll_shared).performClick();
		Stub.click(popup(), R.id.wechat_friend);
		// The shared URL is Config.URL_ROOT followed by /share/essay/ and the essay's relId.
		assertEquals(Config.URL_ROOT + "/share/essay/" + essayId, ShareSDK.getLastShared().get("url"));

		// a push arrives: the badge counts it
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		// The broadcast targets the app's own package, and its extra JSON carries the sender, a
		// like notice type and the essay concerned.
		push.setPackage(main.getPackageName());
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"usrid\":" + b.getUsrid() + ",\"notifyType\":\"MOM_LIKE\",\"relType\":\"ESSAY\",\"relId\":" + essayId + "}");
		main.sendBroadcast(push);
		// The badge appears only after the push is handled, and one push shows a count of 1.
		Stub.until(() -> main.findViewById(R.id.rl_msg).getVisibility() == View.VISIBLE);
		assertEquals("1", Stub.text(main, R.id.tv_msg_number));
		Stub.click(main.getWindow().getDecorView(), R.id.ll_new_message);
		assertEquals(com.selviro.small.activity.MyMessageActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedPagesAtTheLastRowAlsoAfterPublishingAndRefreshStartsOver() {
		// Forty essays, so the feed needs several pages; their summaries are numbered 0 to 39,
		// with 39 the newest.
		UserDTO b = Stub.member("13811110003", "secret3");
		for (int i = 0; i < 40; i++) {
			essay(b, "第" + i + "篇");
		}
		// Asks for one oversized page and counts the moments in it by splitting on the relId key:
		// n occurrences give n+1 pieces, so subtracting one gives n.
		int total = Stub.post("/moment/list", "start", "0", "limit", "1000").split("\"relId\"").length - 1;
		Stub.member("13811110004", "secret4");
		MainActivity main = Stub.start(MainActivity.class);
		ListView lv = list(main, R.id.lv_wine);
		// The first page holds 16 items: the news item plus 15 moments, numbered 39 down to 25.
		Stub.until(() -> lv.getCount() == 16);
		assertEquals("第39篇", ((MomentDTO) lv.getItemAtPosition(1)).getSummary());
		// the last row in view loads the next page, once though seen again before it comes
		synchronized (Stub.server) {
			// The last row is scrolled into view, then away, then back, all inside a block holding
			// Stub.server's lock. The exact count of 31 checked below, not 46, shows the second
			// sighting did not fetch the page again.
			row(lv, 15);
			row(lv, 0);
			row(lv, 15);
		}
		// Waits until the page has arrived and no request is pending, then idles once more so that
		// a second append would show up as a larger count.
		Stub.until(() -> lv.getCount() >= 31 && Stub.httpIdle());
		Stub.idleFor(100);
		assertEquals(31, lv.getCount());
		// Index 16 is the first item of page two: 15 essays came before it, and 39 minus 15 gives
		// 24.
		assertEquals("第24篇", ((MomentDTO) lv.getItemAtPosition(16)).getSummary());
		// an essay published from here reloads the rows shown and one more; paging goes on after them
		Stub.click(main.getWindow().getDecorView(), R.id.iv_title_right);
		// The title button starts the publish screen for a result. The test builds that activity
		// from the recorded intent, then hands its result back to MainActivity once it finishes.
		org.robolectric.shadows.ShadowActivity.IntentForResult toPublish = shadowOf(main).getNextStartedActivityForResult();
		com.selviro.small.activity.PulishEssayActivity pub = Stub.start(com.selviro.small.activity.PulishEssayActivity.class, toPublish.intent);
		Stub.type(pub.getWindow().getDecorView(), R.id.et_publish_essay, "翻页时发的");
		Stub.click(pub.getWindow().getDecorView(), R.id.ll_title_right);
		Stub.until(() -> pub.isFinishing());
		shadowOf(main).receiveResult(toPublish.intent, shadowOf(pub).getResultCode(), shadowOf(pub).getResultIntent());
		// 32 is the 31 rows shown plus the new essay: the reload fetches as many rows as were
		// shown and one more, and paging carries on after them.
		Stub.until(() -> lv.getCount() == 32);
		assertEquals("翻页时发的", ((MomentDTO) lv.getItemAtPosition(1)).getSummary());
		// until the server says there is none
		for (int n = 0; n < 10 && lv.getCount() < total + 2; n++) {
			// Pages by scrolling to the last row until the count reaches total plus two, for the
			// news item and the essay published above. The ten rounds cap the loop, and the copy
			// of the count gives each lambda that round's value.
			int count = lv.getCount();
			row(lv, count - 1);
			Stub.until(() -> lv.getCount() > count);
		}
		assertEquals(total + 2, lv.getCount());
		// relType plus relId must be new for every item; a repeated page would make HashSet.add
		// return false.
		java.util.Set<String> seen = new java.util.HashSet<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			MomentDTO m = (MomentDTO) lv.getItemAtPosition(i);
			assertTrue(seen.add(m.getRelType() + m.getRelId()));
		}
		// Once the server has nothing more, reaching the last row again must not change the count.
		row(lv, 0);
		row(lv, total + 1);
		Stub.idleFor(500);
		assertEquals(total + 2, lv.getCount());
		// a pull to refresh shows the first page again
		essay(b, "刷新后的新随笔");
		// Published after the feed was built, so only a refresh can show it. Row 0 is brought into
		// view before setRefreshing starts the refresh without a gesture.
		row(lv, 0);
		((PullToRefreshListView) main.findViewById(R.id.lv_wine)).setRefreshing();
		// The refresh replaces rather than appends, so the list is back to the first page's 16
		// items, led by the new essay.
		Stub.until(() -> lv.getCount() == 16);
		assertEquals("刷新后的新随笔", ((MomentDTO) lv.getItemAtPosition(1)).getSummary());
		assertTrue(!((PullToRefreshListView) main.findViewById(R.id.lv_wine)).isRefreshing());
	}

	@Test
	public void unlikeEmptyCommentGuestAndExpiredToken() {
		// Member b writes one essay, then a registers and views the feed.
		UserDTO b = Stub.member("13811110005", "secret5");
		essay(b, "一杯就好");
		UserDTO a = Stub.member("13811110006", "secret6");
		MainActivity main = Stub.start(MainActivity.class);
		ListView lv = feed(main);
		// The count before liking, so the like and unlike pair can be shown to leave it unchanged.
		int likes = Stub.server.records("likes").size();
		row(lv, 1).findViewById(R.id.ll_zan).performClick();
		Stub.until(() -> "1".equals(text(row(lv, 1), R.id.tv_zan)));
		// A second tap on a liked row undoes the like: the count goes back to 0, a toast confirms
		// it, and the server's like records return to their earlier number.
		row(lv, 1).findViewById(R.id.ll_zan).performClick();
		Stub.until(() -> "0".equals(text(row(lv, 1), R.id.tv_zan)));
		assertEquals("已取消点赞", ShadowToast.getTextOfLatestToast());
		assertEquals(likes, Stub.server.records("likes").size());
		// the daily news is liked as the article it is
		row(lv, 0).findViewById(R.id.ll_zan).performClick();
		// The news row is recorded under kind articles with the news item's own relId.
		Stub.until(() -> Stub.server.records("likes").size() == likes + 1);
		assertEquals("articles", last("likes").get("kind"));
		assertEquals(((MomentDTO) lv.getItemAtPosition(0)).getRelId(), ((Number) last("likes").get("relId")).intValue());

		int comments = Stub.server.records("comments").size();
		// An empty comment is refused in the app with a toast, and after idling the server has no
		// new comment record.
		row(lv, 1).findViewById(R.id.ll_comment).performClick();
		Stub.click(popup(), R.id.btn_comment);
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		Stub.idleFor(500);
		assertEquals(comments, Stub.server.records("comments").size());

		// a token the server no longer knows: the like sends to login
		a.setToken("expired");
		// Stores a token the server does not know, so the next MainActivity acts with it.
		com.selviro.small.utils.SharePreferenceUser.saveShareMember(main, a);
		MainActivity again = Stub.start(MainActivity.class);
		ListView lv2 = feed(again);
		row(lv2, 1).findViewById(R.id.ll_zan).performClick();
		// The like goes to LoginActivity, and the like count stays where the news like left it.
		Stub.until(() -> shadowOf(again).peekNextStartedActivity() != null);
		Stub.next(again, com.selviro.small.activity.LoginActivity.class);
		assertEquals(likes + 1, Stub.server.records("likes").size());

		// a guest sees the feed, but liking and writing ask for a login
		com.selviro.small.activity.LoginActivity login = Stub.start(com.selviro.small.activity.LoginActivity.class);
		// The guest option in LoginActivity opens MainActivity, and the feed still loads.
		Stub.click(login.getWindow().getDecorView(), R.id.lin_guest_mode);
		MainActivity guest = Stub.next(login, MainActivity.class);
		ListView lv3 = feed(guest);
		row(lv3, 1).findViewById(R.id.ll_zan).performClick();
		// For a guest, a like opens the login prompt popup instead of reaching the server.
		assertTrue(popup().findViewById(R.id.dialog_accounts_config) != null);
		// The publish button asks in the same way, and confirming opens LoginActivity.
		Stub.click(guest.getWindow().getDecorView(), R.id.iv_title_right);
		Stub.click(popup(), R.id.dialog_accounts_config);
		Stub.next(guest, com.selviro.small.activity.LoginActivity.class);
		Stub.idleFor(500);
		// After idling, neither guest action has added a like record.
		assertEquals(likes + 1, Stub.server.records("likes").size());
	}
}
