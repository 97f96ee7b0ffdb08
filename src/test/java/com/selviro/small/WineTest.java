/*
 * Runs the wine culture, article, wine cabinet and wine details screens under Robolectric against
 * the shared in-process StubServer, checking both what the screens show and which records the
 * server then holds. Screens are started with extras or reached through Stub.next. Their text is
 * read by laying lists out at fixed sizes and flattening views into "|"-joined strings. Server
 * state is read with find and count and written with seed, which calls the server's private add.
 * Most tests store a member with Stub.member first, and checks are narrowed to that member's usrid
 * or derived from the server's own counts, so records left by other tests don't change the
 * expected values.
 */
package com.selviro.small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.selviro.small.activity.DefaultWineDetailsActivity;
import com.selviro.small.activity.DefaultWineDetailsTwoActivity;
import com.selviro.small.activity.DefaultWineInfoActivity;
import com.selviro.small.activity.ItsInfoActivity;
import com.selviro.small.activity.ItsWineCabinetActivity;
import com.selviro.small.activity.MainActivity;
import com.selviro.small.activity.MyWineCabinetActivity;
import com.selviro.small.activity.WineCultureActivity;
import com.selviro.small.activity.WineInfoActivity;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.entity.JpushEntity;
import com.selviro.small.utils.JpushDBUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.PullToRefreshListView;
import server.StubServer;

/** Jobs 18 to 20: wine culture and its channels, article details, wine cabinets and a wine's details. */
@RunWith(RobolectricTestRunner.class)
public class WineTest {

	static {
		// Touching Stub here runs its static block, which starts the server and sets
		// selviro.server before any app class reads Config.
		Stub.init();
	}

	// ---- helpers ----

	static <T extends View> T size(T list, int height) {
		// ListView builds row views only during layout, so without this measure and layout
		// getChildAt returns null and texts sees no rows; the width is fixed at 480 px, exactly.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, height);
		return list;
	}

	/** The list laid out tall enough to show all its rows. */
	static ListView laidOut(ListView list) {
		// Because it measures and lays out again on every call, calling laidOut after the adapter
		// has changed also rebuilds the visible rows.
		return size(list, 6000);
	}

	static ListView rows(Activity a, int id) {
		// The pull-to-refresh widget wraps a plain ListView; getRefreshableView returns that inner
		// list, which holds the adapter and the row views.
		return laidOut(((PullToRefreshListView) a.findViewById(id)).getRefreshableView());
	}

	/** Scrolls a short list to its last row, as a finger would. */
	static void scrollToEnd(ListView list) {
		// At 300 px the last row is off screen; setSelection only takes effect on the next layout,
		// so the second size call actually moves the list and lets its scroll listener see the
		// end.
		size(list, 300).setSelection(list.getCount() - 1);
		size(list, 300);
	}

	/** The texts a view shows, in order. */
	static String texts(View v) {
		// A hidden view adds nothing, and a hidden group hides its whole subtree, so gone
		// placeholders never show up in expected strings.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			// Every TextView, including buttons and edit fields, adds its text and a "|", so an
			// empty field still adds "|": five empty fields give the "|||||" that the cabinet
			// check matches.
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		// The instanceof test sits in the loop condition, so a plain View that is not a group
		// yields "".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	static View root(Activity a) {
		// Searching from the decor view finds ids anywhere in the window, including the title bar.
		return a.getWindow().getDecorView();
	}

	static View popup() {
		// Popups are not part of the activity's view tree, so their buttons are reached through
		// the last PopupWindow the shadow application recorded; after a click opens a new popup,
		// the next call returns that one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Scrolls to the end, back to the top and to the end again, before a reply can come in. */
	static void scrollToEndTwice(ListView list) {
		// The first scroll starts the request for the next page; going back to the top and down
		// again hits the end a second time while that request is still on its way.
		scrollToEnd(list);
		size(list, 300).setSelection(0);
		scrollToEnd(size(list, 300));
	}

	static String toast() {
		// Returns null when no toast has been shown since the last reset, which is why callers
		// compare with the literal first.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view and runs the looper until the screen shows the toast. */
	static void clickFor(View root, int id, String toast) {
		// Without the reset, an earlier toast with the same text would end the wait at once,
		// before this click had any effect.
		ShadowToast.reset();
		Stub.click(root, id);
		Stub.until(() -> toast.equals(toast()));
	}

	/** The server's records of a kind that hold all the given key/value pairs. */
	static List<Map<String, Object>> find(String kind, Object... kv) {
		// With no pairs every record of the kind matches; an odd number of arguments throws
		// ArrayIndexOutOfBoundsException when the last key's value is read.
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rec : Stub.server.records(kind)) {
			boolean all = true;
			for (int i = 0; i < kv.length; i += 2) {
				// Both sides are compared as strings, so an int argument matches a Long with the
				// same value (3 and 3L both give "3"); a missing key reads as "null".
				all &= String.valueOf(kv[i + 1]).equals(String.valueOf(rec.get(kv[i])));
			}
			if (all) {
				out.add(rec);
			}
		}
		return out;
	}

	static int count(String kind, Object... kv) {
		return find(kind, kv).size();
	}

	/** What an article's menu shows: its likes and comments on the server. */
	static String counts(int article) {
		// The expected menu text is built from the server's current counts, e.g. 2 likes and 1
		// comment give "点赞(2)|评论(1)|收藏|", so it holds however many likes earlier tests left.
		return "点赞(" + count("likes", "kind", "articles", "relId", article) + ")|评论("
				+ count("comments", "kind", "articles", "relId", article) + ")|收藏|";
	}

	/** The id of the newest such record. */
	static int id(String kind, Object... kv) {
		List<Map<String, Object>> found = find(kind, kv);
		// Takes the last match in the order records() returns them; with no match, get(-1) throws
		// IndexOutOfBoundsException.
		return ((Number) found.get(found.size() - 1).get("id")).intValue();
	}

	/** Content no screen creates, added to the server as its seed file would: the new record's id. */
	static int seed(String kind, Object... kv) {
		Map<String, Object> rec = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			// Keys are cast to String, so the pairs must alternate name and value.
			rec.put((String) kv[i], kv[i + 1]);
		}
		try {
			// add is private in StubServer, so it is looked up and made accessible by reflection;
			// the map it returns carries the id it assigned.
			Method add = StubServer.class.getDeclaredMethod("add", String.class, Map.class);
			add.setAccessible(true);
			// The call is made while holding the server object's lock, the same lock
			// articleLikesUndoAndMissingArticleCloses takes to hold the server.
			synchronized (Stub.server) {
				return ((Number) ((Map<?, ?>) add.invoke(Stub.server, kind, rec)).get("id")).intValue();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static String jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An 8 by 8 blank bitmap compressed to JPEG and Base64-encoded without line breaks, so it
		// can be sent as an ordinary form field through Stub.post.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	static Intent intent(Class<?> type, String key, Object value) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), type);
		// Selects the putExtra overload from the runtime type; any value that is not an Integer is
		// cast to String, so a Long or other type throws ClassCastException.
		return value instanceof Integer ? in.putExtra(key, (Integer) value) : in.putExtra(key, (String) value);
	}

	/** The page of the article screen's pager that holds the view id. */
	static View page(DefaultWineDetailsTwoActivity a, int id) {
		// The pager's child order need not follow page order, so the page is found by the view it
		// contains instead of by index.
		for (int i = 0; i < a.view_page.getChildCount(); i++) {
			if (a.view_page.getChildAt(i).findViewById(id) != null) {
				return a.view_page.getChildAt(i);
			}
		}
		throw new AssertionError("no page with the view");
	}

	// ---- job 18 ----

	@Test
	public void cultureHomeOpensCarouselAndChannels() {
		// Adds a carousel item of type URL; the later click on position 3 checks that such an item
		// starts no activity.
		seed("carousel", "type", "URL", "link", "http://www.selviro.com/", "img", "carousel_1.png");
		Stub.member("13910100001", "secret1");
		MainActivity main = Stub.start(MainActivity.class);
		ListView feed = rows(main, R.id.lv_wine);
		// Waits for the feed to load before switching tabs, so the culture tab is opened on a main
		// screen that has finished starting.
		Stub.until(() -> texts(laidOut(feed)).contains("今日一贴：酒杯怎么拿"));
		Stub.click(root(main), R.id.tv_tab_culture);
		// The gallery exists only once the culture tab has been built, hence the null check before
		// the count.
		Stub.until(() -> main.findViewById(R.id.gallery_adv_show) != null
				&& ((Gallery) main.findViewById(R.id.gallery_adv_show)).getCount() == 4);
		// The radio group shows one button per carousel item, so it must match the gallery's 4
		// items.
		assertEquals(4, ((RadioGroup) main.findViewById(R.id.radio_group)).getChildCount());
		Gallery gallery = (Gallery) main.findViewById(R.id.gallery_adv_show);
		// the first carousel item shows the image the server serves for it
		Stub.until(() -> ((ImageView) size(gallery, 360).getChildAt(0).findViewById(R.id.im_show_gallery)).getDrawable() != null);
		gallery.performItemClick(null, 1, 1);
		// The item at position 1 starts a screen whose "data" extra is 6.
		assertEquals(6, shadowOf(main).getNextStartedActivity().getIntExtra("data", 0));
		// an item that links to a web address opens nothing
		gallery.performItemClick(null, 3, 3);
		assertNull(shadowOf(main).getNextStartedActivity());

		ListView home = laidOut((ListView) main.findViewById(R.id.list_view));
		// Row 1 of the home list holds the channel tile tapped here; each tap starts a
		// WineCultureActivity whose title is checked.
		home.getChildAt(1).findViewById(R.id.image2).performClick();
		WineCultureActivity make = Stub.next(main, WineCultureActivity.class);
		assertEquals("酿造", Stub.text(make, R.id.title_tv));
		Stub.until(() -> texts(rows(make, R.id.lv_wine_culture)).equals("红葡萄酒的颜色从何而来|葡萄汁本身几乎无色，红酒的颜色来自葡萄皮。发酵时果皮和汁液浸在一起，色素与单宁慢慢溶入酒中。|"));

		laidOut(home).getChildAt(5).findViewById(R.id.image1).performClick();
		WineCultureActivity region = Stub.next(main, WineCultureActivity.class);
		assertEquals("产区", Stub.text(region, R.id.title_tv));
		Stub.until(() -> texts(rows(region, R.id.lv_wine_culture)).startsWith("认识波尔多左岸与右岸|"));

		// a channel without articles stays empty
		laidOut(home).getChildAt(3).findViewById(R.id.image1).performClick();
		WineCultureActivity empty = Stub.next(main, WineCultureActivity.class);
		assertEquals("健康", Stub.text(empty, R.id.title_tv));
		// Advances the looper clock, then checks that the channel with no articles still has no
		// rows.
		Stub.idleFor(500);
		assertEquals(0, rows(empty, R.id.lv_wine_culture).getCount());

		// a second main screen over the first (as after signing in again) leaves the first one's images whole
		MainActivity again = Stub.start(MainActivity.class);
		Stub.click(root(again), R.id.tv_tab_culture);
		Stub.until(() -> again.findViewById(R.id.list_view) != null);
		// The first screen's tile bitmap must not have been recycled when the second screen loaded
		// its own images.
		assertFalse(((BitmapDrawable) ((ImageView) home.getChildAt(1).findViewById(R.id.image2)).getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void channelListPagesFifteenAtATime() {
		for (int i = 1; i <= 17; i++) {
			// All 17 articles go into a channel no other test uses, so the channel holds exactly
			// 17: one page of 15 and a second page of 2.
			seed("articles", "channel", "测试频道", "subject", "第" + i + "篇", "content", "<p>内容</p>", "usrid", id("members", "loginName", "editor"));
		}
		// with no member stored the list opens and stays empty
		assertEquals(0, rows(Stub.start(WineCultureActivity.class, intent(WineCultureActivity.class, "channel", "测试频道")), R.id.lv_wine_culture).getCount());
		Stub.member("13910100004", "secret1");
		WineCultureActivity a = Stub.start(WineCultureActivity.class, intent(WineCultureActivity.class, "channel", "测试频道"));
		ListView list = rows(a, R.id.lv_wine_culture);
		// The first page holds 15 rows, newest first, so the list opens with the 17th article.
		Stub.until(() -> list.getCount() == 15);
		assertTrue(texts(laidOut(list)).startsWith("第17篇|"));
		// reaching the end again while the next page is on its way asks for it once
		scrollToEndTwice(list);
		// Waiting for the count and for no running xutils-http thread means that any second
		// request for the same page has also finished.
		Stub.until(() -> list.getCount() >= 17 && Stub.httpIdle());
		Stub.idleFor(100);
		// 15 + 2 = 17; if the page had been asked for twice, its 2 rows would arrive again and
		// give 19.
		assertEquals(17, list.getCount());
		assertTrue(texts(laidOut(list)).endsWith("第2篇|内容|第1篇|内容|"));
		// the server said there is no next page: scrolling to the end again asks for nothing
		scrollToEnd(laidOut(list));
		Stub.idleFor(500);
		assertEquals(17, list.getCount());
		((PullToRefreshListView) a.findViewById(R.id.lv_wine_culture)).setRefreshing();
		Stub.until(() -> list.getCount() == 15);
	}

	// ---- job 19 ----

	@Test
	public void articleDetailsLikeFavoriteCommentShare() {
		UserDTO me = Stub.member("13910100002", "secret1");
		WineCultureActivity list = Stub.start(WineCultureActivity.class, intent(WineCultureActivity.class, "channel", "品鉴"));
		ListView rows = rows(list, R.id.lv_wine_culture);
		// The 品鉴 channel holds one article, whose id is 3.
		Stub.until(() -> rows.getCount() == 1);
		rows.performItemClick(laidOut(rows).getChildAt(0), 0, 0);
		DefaultWineDetailsTwoActivity a = Stub.next(list, DefaultWineDetailsTwoActivity.class);
		View details = page(a, R.id.wv_load), comments = page(a, R.id.lv_comment);
		Stub.until(() -> texts(details).contains("品酒三步：观色、闻香、品味|"));
		// The click count is read from the server after the screen's own request, so it already
		// includes this visit.
		assertTrue(texts(details).contains("2016-03-03 09:00:00||点击量：" + find("articles", "id", 3).get(0).get("clickCount") + "|"));
		// The article body is loaded into the WebView from Config.WINE_URL followed by the article
		// id.
		assertEquals(Config.WINE_URL + 3, shadowOf((WebView) details.findViewById(R.id.wv_load)).getLastLoadedUrl());

		Stub.click(details, R.id.ll_title_right);
		// The menu shows the like and comment counts the server holds before anything is liked.
		assertEquals(counts(3), texts(popup()));
		clickFor(popup(), R.id.ll_zan, "点赞成功");
		assertEquals(1, count("likes", "usrid", me.getUsrid(), "kind", "articles", "relId", 3));
		Stub.click(details, R.id.ll_title_right);
		assertEquals(counts(3), texts(popup()));
		clickFor(popup(), R.id.ll_collect, "收藏成功");
		assertEquals(1, count("favorites", "usrid", me.getUsrid(), "kind", "articles", "relId", 3));

		// an empty comment is refused by its popup
		Stub.click(details, R.id.ll_title_right);
		Stub.click(popup(), R.id.ll_comment);
		// Lets the looper clock run so that the comment popup opened from the menu is shown before
		// its buttons are clicked.
		Stub.idleFor(400);
		Stub.click(popup(), R.id.btn_comment);
		assertEquals("评论内容不能为空", toast());
		Stub.type(popup(), R.id.et_comment, "好文章");
		Stub.click(popup(), R.id.btn_comment);
		// After a successful comment the pager moves to its comments page, at index 1.
		Stub.until(() -> a.view_page.getCurrentItem() == 1);
		assertEquals(1, count("comments", "usrid", me.getUsrid(), "relId", 3, "content", "好文章"));
		assertTrue(texts(rows((Activity) a, R.id.lv_comment)).startsWith("酒友0002|Lv1|"));
		assertTrue(texts(comments).endsWith("|好文章|"));

		Stub.click(details, R.id.ll_shared);
		Stub.click(popup(), R.id.wechat_friend);
		// Sharing to a friend sends the article title as the text and a share link built from
		// URL_ROOT and the article id.
		assertEquals("Wechat", ShareSDK.getLastSharedPlatform());
		assertEquals("品酒三步：观色、闻香、品味", ShareSDK.getLastShared().get("text"));
		assertEquals(Config.URL_ROOT + "/share/article/3", ShareSDK.getLastShared().get("url"));
	}

	@Test
	public void articleLikesUndoAndMissingArticleCloses() {
		UserDTO me = Stub.member("13910100005", "secret1");
		// the menu does nothing while the article is still on its way (the server held)
		synchronized (Stub.server) {
			DefaultWineDetailsTwoActivity early = Stub.start(DefaultWineDetailsTwoActivity.class, intent(DefaultWineDetailsTwoActivity.class, "data", 4));
			Stub.click(page(early, R.id.wv_load), R.id.ll_title_right);
		}
		DefaultWineDetailsTwoActivity a = Stub.start(DefaultWineDetailsTwoActivity.class, intent(DefaultWineDetailsTwoActivity.class, "data", 4));
		View details = page(a, R.id.wv_load);
		Stub.until(() -> texts(details).contains("红肉配红酒，白肉配白酒？|"));
		// The first tap likes and the second undoes it, so the member ends with no likes at all.
		for (String expect : new String[] { "点赞成功", "已取消点赞" }) {
			Stub.click(details, R.id.ll_title_right);
			clickFor(popup(), R.id.ll_zan, expect);
		}
		assertEquals(0, count("likes", "usrid", me.getUsrid()));
		for (String expect : new String[] { "收藏成功", "已取消收藏" }) {
			Stub.click(details, R.id.ll_title_right);
			clickFor(popup(), R.id.ll_collect, expect);
		}
		assertEquals(0, count("favorites", "usrid", me.getUsrid()));

		// Id 999 matches no article, so the screen shows the deleted-article toast and finishes
		// itself.
		DefaultWineDetailsTwoActivity gone = Stub.start(DefaultWineDetailsTwoActivity.class, intent(DefaultWineDetailsTwoActivity.class, "data", 999));
		Stub.until(() -> gone.isFinishing());
		assertEquals("该文章已被删除", toast());
	}

	@Test
	public void commentPageCountsOwnCommentInItsPaging() {
		UserDTO other = Stub.member("13910100006", "secret1");
		// The article belongs to the other member, and all 16 comments come from them, so the only
		// comment by the second member is the one typed on screen.
		int article = seed("articles", "channel", "评论频道", "subject", "评论多的文章", "content", "<p>内容</p>", "usrid", other.getUsrid());
		for (int i = 1; i <= 16; i++) {
			Stub.post("/moment/comment/add", "token", other.getToken(), "id", "" + article, "type", "ARTICLE", "content", "评论" + i);
		}
		UserDTO me = Stub.member("13910100007", "secret1");
		DefaultWineDetailsTwoActivity a = Stub.start(DefaultWineDetailsTwoActivity.class, intent(DefaultWineDetailsTwoActivity.class, "data", article));
		View comments = page(a, R.id.lv_comment);
		ListView list = rows(a, R.id.lv_comment);
		// The first page shows 15 of the 16 comments.
		Stub.until(() -> list.getCount() == 15);
		// Commenting needs the loaded article, and the menu does nothing until it has arrived.
		Stub.until(() -> a.getArticleDto() != null);
		// On the comments page the title button opens the comment popup directly, without the
		// menu.
		Stub.click(comments, R.id.ll_title_right);
		Stub.type(popup(), R.id.et_comment, "我的评论");
		Stub.click(popup(), R.id.btn_comment);
		Stub.until(() -> list.getCount() == 16);
		assertEquals(1, count("comments", "usrid", me.getUsrid(), "relId", article));
		// 16 earlier comments plus the one just added give the article's count of 17.
		assertEquals(Integer.valueOf(17), a.getArticleDto().getCommentCount());
		scrollToEnd(list);
		Stub.until(() -> list.getCount() > 16);
		Stub.idleFor(300);
		// the next page starts after the comment just added: no comment shows twice
		assertEquals(17, list.getCount());
		// The [^评]* parts mean no comment text comes before 我的评论 and none lies between 评论2 and
		// 评论1, so 评论1 is last and appears once.
		assertTrue(texts(laidOut(list)).matches("[^评]*我的评论\\|.*评论16\\|.*评论2\\|[^评]*评论1\\|"));
	}

	@Test
	public void singleArticleScreenLikesAndComments() {
		UserDTO me = Stub.member("13910100008", "secret1");
		DefaultWineDetailsActivity a = Stub.start(DefaultWineDetailsActivity.class, intent(DefaultWineDetailsActivity.class, "data", 2));
		Stub.until(() -> texts(root(a)).contains("红葡萄酒的颜色从何而来|"));
		// The single-article screen also loads its body from Config.WINE_URL followed by the id.
		assertEquals(Config.WINE_URL + 2, shadowOf((WebView) a.findViewById(R.id.wv_load)).getLastLoadedUrl());
		Stub.click(root(a), R.id.ll_title_right);
		clickFor(popup(), R.id.ll_zan, "点赞成功");
		assertEquals(1, count("likes", "usrid", me.getUsrid(), "relId", 2));
		Stub.click(root(a), R.id.ll_title_right);
		Stub.click(popup(), R.id.ll_comment);
		Stub.idleFor(400);
		Stub.type(popup(), R.id.et_comment, "学到了");
		clickFor(popup(), R.id.btn_comment, "评论成功");
		assertEquals(1, count("comments", "usrid", me.getUsrid(), "relId", 2, "content", "学到了"));
		Stub.click(root(a), R.id.ll_title_right);
		// After a like and a comment, the menu again matches the server's counts.
		assertEquals(counts(2), texts(popup()));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
	}

	@Test
	public void singleArticleScreenTapsBeforeTheArticle() {
		Stub.member("13910130001", "secret1");
		DefaultWineDetailsActivity a = Stub.start(DefaultWineDetailsActivity.class, intent(DefaultWineDetailsActivity.class, "data", 999));
		// Id 999 matches no article, so this screen shows a failure toast instead of closing.
		Stub.until(() -> "操作失败，请稍后重试".equals(toast()));
		// the author's head, the menu and a share target do nothing while no article is shown
		Stub.click(root(a), R.id.civ_it_head);
		assertNull(shadowOf(a).getNextStartedActivity());
		Stub.click(root(a), R.id.ll_title_right);
		// Keeps the last shared object, so the identity check below proves that the share click
		// sent nothing new.
		Object shared = ShareSDK.getLastShared();
		Stub.click(root(a), R.id.ll_shared);
		Stub.click(popup(), R.id.wechat_friend);
		assertTrue(shared == ShareSDK.getLastShared());
	}

	@Test
	public void articleScreenRecreatedKeepsItsPages() {
		Stub.member("13910130002", "secret1");
		// A controller is kept so the same screen can be recreated, as after a configuration
		// change.
		ActivityController<DefaultWineDetailsTwoActivity> c = Robolectric.buildActivity(DefaultWineDetailsTwoActivity.class,
				intent(DefaultWineDetailsTwoActivity.class, "data", 4)).setup();
		Stub.until(() -> c.get().getArticleDto() != null);
		// recreate destroys the screen and builds a new one; the new instance must load the
		// article again and rebuild its pages.
		DefaultWineDetailsTwoActivity a = c.recreate().get();
		Stub.until(() -> a.getArticleDto() != null);
		assertTrue(texts(page(a, R.id.wv_load)).contains("红肉配红酒，白肉配白酒？|"));
	}

	// ---- job 20 ----

	@Test
	public void cabinetsListOrderDeleteAndWineDetails() {
		UserDTO me = Stub.member("13910100003", "secret1");
		// Each upload adds one unidentified wine for the member, so the cabinet starts with two
		// rows.
		Stub.post("/wine/errWine", "token", me.getToken(), "fstream", jpeg());
		Stub.post("/wine/errWine", "token", me.getToken(), "fstream", jpeg());
		MainActivity main = Stub.start(MainActivity.class);
		Stub.click(root(main), R.id.tv_tab_mine);
		Stub.click(root(main), R.id.tv_mine_cabinet);
		MyWineCabinetActivity mine = Stub.next(main, MyWineCabinetActivity.class);
		ListView rows = rows(mine, R.id.lv_my_wine_cabinet);
		Stub.until(() -> rows.getCount() == 2);
		// An unidentified wine shows five empty fields and only its entry time, so the pattern
		// matches exactly two such rows.
		assertTrue(texts(laidOut(rows)).matches("(\\|{5}入柜时间:[-0-9: ]+\\|){2}"));
		// deleting with nothing checked sends nothing and leaves edit mode
		Stub.click(root(mine), R.id.ll_edit);
		assertEquals("取消", Stub.text(mine, R.id.tv_edit));
		// With nothing checked, delete leaves edit mode without a request, and the button text
		// turns back from 取消 to 编辑.
		Stub.click(root(mine), R.id.tv_delect);
		assertEquals("编辑", Stub.text(mine, R.id.tv_edit));
		Stub.click(root(mine), R.id.ll_edit);
		laidOut(rows).getChildAt(1).findViewById(R.id.ll_is_ck).performClick();
		Stub.click(root(mine), R.id.tv_delect);
		Stub.until(() -> rows.getCount() == 1);
		assertEquals("删除成功", toast());
		// Deleting changes the wine's status to REMOVE instead of dropping the record, so one wine
		// stays PROCESS and one becomes REMOVE.
		assertEquals(1, count("wines", "usrid", me.getUsrid(), "status", "PROCESS"));
		assertEquals(1, count("wines", "usrid", me.getUsrid(), "status", "REMOVE"));

		// a push message waiting for me stays unread while I look at another member's cabinet
		JpushEntity push = new JpushEntity();
		push.setUserId(me.getUsrid());
		// A push entry stored for this member; viewing another member's cabinet must not mark it
		// read, which is checked after each sort.
		JpushDBUtils.insertWaste(push);
		ItsInfoActivity info = Stub.start(ItsInfoActivity.class, intent(ItsInfoActivity.class, "userID", id("members", "loginName", "13900000001")));
		Stub.until(() -> texts(root(info)).contains("老周酒窖"));
		Stub.click(root(info), R.id.rl_wine_cabinet);
		ItsWineCabinetActivity its = Stub.next(info, ItsWineCabinetActivity.class);
		ListView wines = rows(its, R.id.lv_my_wine_cabinet);
		Stub.until(() -> wines.getCount() == 4);
		assertTrue(texts(laidOut(wines)).startsWith("张裕解百纳干红|Changyu Cabernet Gernischt|张裕酒庄|中国|烟台|入柜时间:2016-02-23 10:00:00|"));
		// Each pair gives the id name of a sort item in the popup and the country order the list
		// must show after that sort.
		String[][] orders = { { "wine_kiln_chateau_ll", "新西兰|澳大利亚|中国|法国|" }, { "wine_kiln_times_ll", "中国|新西兰|澳大利亚|法国|" } };
		for (String[] order : orders) {
			Stub.click(root(its), R.id.ll_title_right);
			// The sort items are named by string, so their ids are resolved at run time with
			// getIdentifier.
			Stub.click(popup(), mine.getResources().getIdentifier(order[0], "id", mine.getPackageName()));
			assertEquals(1, JpushDBUtils.findAll(me.getUsrid()));
			// Each row has six fields; the regex keeps only the fourth, the country, e.g.
			// "张裕解百纳干红|Changyu Cabernet Gernischt|张裕酒庄|中国|烟台|入柜时间:…|" becomes "中国|".
			Stub.until(() -> texts(laidOut(wines)).replaceAll("[^|]*\\|[^|]*\\|[^|]*\\|([^|]*)\\|[^|]*\\|[^|]*\\|", "$1|").equals(order[1]));
		}
		wines.performItemClick(laidOut(wines).getChildAt(1), 1, 1);
		DefaultWineInfoActivity w = Stub.next(its, DefaultWineInfoActivity.class);
		Stub.until(() -> Stub.text(w, R.id.wine_info_cn_name_tv).equals("云雾之湾长相思白葡萄酒"));
		assertTrue(texts(root(w)).contains("老周酒窖|Lv1|云雾之湾长相思白葡萄酒|Cloudy Bay Sauvignon Blanc|国家|新西兰|产区|马尔堡|酒庄|云雾之湾酒庄|"));
		// the owner's head opens the owner's profile
		Stub.click(root(w), R.id.wine_info_head_iv);
		// The owner's head opens a profile whose userID extra is the owner's member id.
		assertEquals(id("members", "loginName", "13900000001"), shadowOf(w).getNextStartedActivity().getIntExtra("userID", -1));
		clickFor(root(w), R.id.ll_zan, "点赞成功");
		assertEquals(1, count("likes", "usrid", me.getUsrid(), "kind", "wines", "relId", 23));
		// The like counter on screen must equal the server's number of likes for wine 23, whoever
		// gave them.
		assertEquals("" + count("likes", "kind", "wines", "relId", 23), Stub.text(w, R.id.tv_zan));
		clickFor(root(w), R.id.ll_collect, "收藏成功");
		assertEquals(1, count("favorites", "usrid", me.getUsrid(), "kind", "wines", "relId", 23));
		Stub.click(root(w), R.id.ll_comment);
		Stub.type(popup(), R.id.et_comment, "好酒");
		clickFor(popup(), R.id.btn_comment, "评论成功");
		assertEquals(1, count("comments", "usrid", me.getUsrid(), "kind", "wines", "relId", 23, "content", "好酒"));
		assertEquals("" + count("comments", "kind", "wines", "relId", 23), Stub.text(w, R.id.tv_comment_number));
		assertTrue(texts(w.findViewById(R.id.comments_list)).startsWith("酒友0003|Lv1|"));
	}

	@Test
	public void wineDetailsPageCommentsAndMissingWine() {
		UserDTO other = Stub.member("13910100010", "secret1");
		// The wine is owned by the other member and all 16 comments come from them, so the paging
		// counts are exact.
		int wine = seed("wines", "usrid", other.getUsrid(), "name", "评论多的酒", "status", "NORMAL");
		for (int i = 1; i <= 16; i++) {
			Stub.post("/moment/comment/add", "token", other.getToken(), "id", "" + wine, "type", "WINE", "content", "酒评" + i);
		}
		UserDTO me = Stub.member("13910100009", "secret1");
		DefaultWineInfoActivity w = Stub.start(DefaultWineInfoActivity.class, intent(DefaultWineInfoActivity.class, "data", wine));
		ListView list = (ListView) w.findViewById(R.id.comments_list);
		Stub.until(() -> list.getCount() == 15);
		// With 15 of 16 comments shown, the load-more view is visible.
		assertEquals(View.VISIBLE, w.findViewById(R.id.tv_load).getVisibility());
		Stub.click(root(w), R.id.tv_load);
		Stub.until(() -> list.getCount() == 16);
		// Once the last comment has loaded, load-more is hidden and the end-of-list view is shown.
		assertEquals(View.GONE, w.findViewById(R.id.tv_load).getVisibility());
		assertEquals(View.VISIBLE, w.findViewById(R.id.tv_null).getVisibility());
		assertTrue(texts(laidOut(list)).endsWith("|酒评1|"));
		for (String expect : new String[] { "点赞成功", "已取消点赞" }) {
			clickFor(root(w), R.id.ll_zan, expect);
		}
		assertEquals("0", Stub.text(w, R.id.tv_zan));
		assertEquals(0, count("likes", "usrid", me.getUsrid()));

		// a wine still being identified shows its owner but no name; a removed one is reported gone
		Stub.post("/wine/errWine", "token", me.getToken(), "fstream", jpeg());
		int mine = id("wines", "usrid", me.getUsrid());
		DefaultWineInfoActivity process = Stub.start(DefaultWineInfoActivity.class, intent(DefaultWineInfoActivity.class, "data", mine));
		Stub.until(() -> Stub.text(process, R.id.wine_info_shop_name_tv).equals("酒友0009"));
		// A wine that is still being identified shows its owner but an empty Chinese name.
		assertEquals("", Stub.text(process, R.id.wine_info_cn_name_tv));
		Stub.post("/wine/del", "token", me.getToken(), "wineId", "" + mine);
		DefaultWineInfoActivity gone = Stub.start(DefaultWineInfoActivity.class, intent(DefaultWineInfoActivity.class, "data", mine));
		Stub.until(() -> "该酒款已被删除".equals(toast()));
		// With the wine gone, its owner is unknown, so tapping the head starts nothing.
		Stub.click(root(gone), R.id.wine_info_head_iv);
		assertNull(shadowOf(gone).getNextStartedActivity());
	}

	@Test
	public void otherCabinetPagesOnceAndScanDetailsWithoutMember() {
		// the scanned wine's details: with no member stored, the head opens nothing
		WineInfoActivity info = Stub.start(WineInfoActivity.class);
		Stub.click(root(info), R.id.wine_info_head_iv);
		assertNull(shadowOf(info).getNextStartedActivity());

		UserDTO other = Stub.member("13910130003", "secret1");
		for (int i = 1; i <= 17; i++) {
			seed("wines", "usrid", other.getUsrid(), "name", "酒" + i, "status", "NORMAL");
		}
		// The owner is passed as a whole UserDTO extra instead of an id, as the cabinet screen
		// expects.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ItsWineCabinetActivity.class).putExtra("userDto", other);
		ItsWineCabinetActivity its = Stub.start(ItsWineCabinetActivity.class, in);
		ListView wines = rows(its, R.id.lv_my_wine_cabinet);
		Stub.until(() -> wines.getCount() == 15);
		scrollToEndTwice(wines);
		Stub.until(() -> wines.getCount() >= 17 && Stub.httpIdle());
		Stub.idleFor(100);
		// 15 + 2 = 17; a second request for the second page would have added its 2 rows again.
		assertEquals(17, wines.getCount());
	}
}
