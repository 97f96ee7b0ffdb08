/*
 * Exercises the settings screens. Each row click is followed by Stub.next to confirm which
 * activity it started, and feedback is checked against the in-process server's "suggestions"
 * records. Totals are read before each check, so the assertions hold whatever else the server
 * already stores. The crash test throws on worker threads and checks that reports reach the
 * server's "logs" only after the application's onCreate runs again. The click and type helpers
 * search an activity's whole window and are reused by ShareTest.
 */
package com.selviro.small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.selviro.small.activity.AboutUSActivity;
import com.selviro.small.activity.AlterPswdActivity;
import com.selviro.small.activity.FeekBackActivity;
import com.selviro.small.activity.LoginActivity;
import com.selviro.small.activity.MyMessageActivity;
import com.selviro.small.activity.SettingActivity;
import com.selviro.small.activity.UserAgreementActivity;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.utils.SharePreferenceUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 26: the settings rows, feedback kept by the server, about, and the user agreement from login. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	static {
		Stub.init();
	}

	@Test
	public void settingRowsOpenTheirScreensAndFeedbackReachesTheServer() {
		UserDTO me = Stub.member("13800001201", "secret1");
		SettingActivity setting = Stub.start(SettingActivity.class);
		assertEquals("设置", Stub.text(setting, R.id.title_tv));

		click(setting, R.id.rl_alter_pswd);
		Stub.next(setting, AlterPswdActivity.class);
		click(setting, R.id.rl_my_msg);
		Stub.next(setting, MyMessageActivity.class);
		click(setting, R.id.rl_about_us);
		AboutUSActivity about = Stub.next(setting, AboutUSActivity.class);
		assertEquals("小酒 版本 1.0", Stub.text(about, R.id.tv_about_version));
		click(about, R.id.ll_title_left);
		assertTrue(about.isFinishing());

		// Counting before the loop lets the final check expect exactly two more records, one for
		// each submission.
		int before = Stub.server.records("suggestions").size();
		// The second text has spaces around it to show that the server keeps the trimmed text, as
		// the check against words.trim() requires.
		for (String words : new String[] { "希望能按产区找酒", "  聚会地图加个筛选  " }) {
			click(setting, R.id.rl_feekback);
			FeekBackActivity feedback = Stub.next(setting, FeekBackActivity.class);
			assertEquals("意见反馈", Stub.text(feedback, R.id.title_tv));
			type(feedback, R.id.et_content_suggest, words);
			click(feedback, R.id.btn_suggest);
			// Sending is asynchronous and the screen finishes only after the reply, so the toast
			// and the stored record are read after this wait.
			Stub.until(() -> feedback.isFinishing());
			assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
			Map<String, Object> kept = last(Stub.server.records("suggestions"));
			assertEquals(words.trim(), kept.get("suggest"));
			// The id is cast to Number and narrowed with intValue, so the check does not depend on
			// which numeric type the record holds.
			assertEquals(me.getUsrid(), ((Number) kept.get("usrid")).intValue());
		}
		assertEquals(before + 2, Stub.server.records("suggestions").size());

		click(setting, R.id.ll_title_left);
		assertTrue(setting.isFinishing());
	}

	/** FeekBackActivity's checks: blank text sends nothing; an expired token opens login and keeps the text. */
	@Test
	public void blankFeedbackIsRefusedAndAnExpiredTokenLeadsToLogin() {
		UserDTO me = Stub.member("13800001202", "secret1");
		int before = Stub.server.records("suggestions").size();
		FeekBackActivity feedback = Stub.start(FeekBackActivity.class);
		// Both an empty string and spaces-only text must be refused with the same
		// please-enter-feedback toast.
		for (String blank : new String[] { "", "   " }) {
			type(feedback, R.id.et_content_suggest, blank);
			click(feedback, R.id.btn_suggest);
			assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		}
		// Idling afterwards gives any request that was sent time to land, so an unchanged count
		// shows that none was sent.
		Stub.idleFor(500);
		assertEquals(before, Stub.server.records("suggestions").size());
		assertFalse(feedback.isFinishing());

		me.setToken("expired-token");
		SharePreferenceUser.saveShareMember(RuntimeEnvironment.getApplication(), me);
		FeekBackActivity again = Stub.start(FeekBackActivity.class);
		type(again, R.id.et_content_suggest, "再试一次");
		click(again, R.id.btn_suggest);
		// Waits for the asynchronous reply to start an activity, then confirms that it is the
		// login screen.
		Stub.until(() -> shadowOf(again).peekNextStartedActivity() != null);
		Stub.next(again, LoginActivity.class);
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		// The feedback screen stays open with the typed text intact, so the member can send it
		// again after logging in.
		assertFalse(again.isFinishing());
		assertEquals("再试一次", Stub.text(again, R.id.et_content_suggest));
		assertEquals(before, Stub.server.records("suggestions").size());
	}

	@Test
	public void loginOpensTheUserAgreement() throws Exception {
		LoginActivity login = Stub.start(LoginActivity.class);
		click(login, R.id.tv_user_deal);
		UserAgreementActivity agreement = Stub.next(login, UserAgreementActivity.class);
		assertEquals("用户协议", Stub.text(agreement, R.id.title_tv));
		WebView page = (WebView) agreement.findViewById(R.id.wb_user);
		// The agreement page is loaded from the bundled asset user.html, and the next step reads
		// that asset to check its content.
		assertEquals("file:///android_asset/user.html", shadowOf(page).getLastLoadedUrl());
		try (InputStream in = agreement.getAssets().open("user.html")) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("用户协议"));
		}
		click(agreement, R.id.ll_title_left);
		assertTrue(agreement.isFinishing());
	}

	/** Job 28: uncaught exceptions are kept as reports and uploaded once when the app next starts. */
	@Test
	public void crashReportsAreKeptAndUploadedOnTheNextStart() throws Exception {
		Stub.member("13800001203", "secret1");
		Stub.start(SettingActivity.class);
		String[] causes = { "酒柜加载失败", "地图初始化失败" };
		for (String cause : causes) {
			// The exception is thrown on a separate thread, so it ends that thread through
			// uncaught-exception handling instead of failing the test.
			Thread worker = new Thread(() -> {
				throw new IllegalStateException(cause);
			}, "worker-" + cause);
			worker.start();
			worker.join();
			Thread.sleep(5);
		}
		settle();
		// Nothing may be uploaded before the next start, so neither cause has a log yet.
		assertEquals(0, reports(causes[0]).size() + reports(causes[1]).size());

		OxbixApplication app = (OxbixApplication) RuntimeEnvironment.getApplication();
		// Calling onCreate again on the same application acts as the next app start, which uploads
		// the kept reports.
		app.onCreate();
		Stub.until(() -> reports(causes[0]).size() + reports(causes[1]).size() == 2);
		String report = reports(causes[0]).get(0);
		// A report must name the exception and its message, the thread, the version name and the
		// activity that was open.
		for (String line : new String[] { "java.lang.IllegalStateException: 酒柜加载失败", "thread=worker-酒柜加载失败",
				"versionName=1.0", "activity=com.selviro.small.activity.SettingActivity" }) {
			assertTrue(line, report.contains(line));
		}

		// 上传成功的报告已删除，再次启动不会重复上传
		settle();
		app.onCreate();
		settle();
		// A second start must not upload the same reports again, so each cause still has exactly
		// one log.
		assertEquals(1, reports(causes[0]).size());
		assertEquals(1, reports(causes[1]).size());
	}

	/**
	 * Collects the text of every server log that contains the given cause; one report matching
	 * each cause is expected after the upload.
	 */
	private static List<String> reports(String cause) {
		List<String> found = new ArrayList<String>();
		for (Map<String, Object> log : Stub.server.records("logs")) {
			if (((String) log.get("log")).contains(cause)) {
				found.add((String) log.get("log"));
			}
		}
		return found;
	}

	/** Lets replies on their way reach the main looper. */
	private static void settle() throws InterruptedException {
		// Ten rounds alternate a real 50 ms sleep, which lets background replies arrive, with 100
		// ms of main-looper idling, which runs their callbacks.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			Stub.idleFor(100);
		}
	}

	/**
	 * Searches from the decor view, so any view in the activity's window can be clicked by id.
	 */
	static void click(Activity a, int id) {
		Stub.click(a.getWindow().getDecorView(), id);
	}

	static void type(Activity a, int id, String value) {
		Stub.type(a.getWindow().getDecorView(), id, value);
	}

	/**
	 * Takes the last element as the newest submission; an empty list would throw.
	 */
	private static Map<String, Object> last(List<Map<String, Object>> records) {
		return records.get(records.size() - 1);
	}
}
