/*
 * Checks sharing from detail screens and from ShardActivity against ShareSDK's test hooks:
 * setTestAnswer and setTestError control how the next share ends, and getLastShared and
 * getLastSharedPlatform report what was sent. The tests publish content through Stub.post, open
 * the matching detail screen with the new record's id, open its share popup and pick a platform.
 * They then compare the recorded parameters with links built from Config.URL_ROOT. platformAnswers
 * runs before every test, so an error set in one test does not carry into the next. The viewer
 * tests supply photos through a published gathering, the photo picker's adapter and avatar
 * uploads, and check paging and the save popup.
 */
package com.selviro.small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.selviro.small.activity.DefaultActivityDetailsActivity;
import com.selviro.small.activity.DefaultEssayDetailsActivity;
import com.selviro.small.activity.DefaultWineInfoActivity;
import com.selviro.small.activity.ImageShowActivity;
import com.selviro.small.activity.ImageShowActivitytwo;
import com.selviro.small.activity.LocImageShowActivity;
import com.selviro.small.activity.PulishEssayActivity;
import com.selviro.small.activity.MainActivity;
import com.selviro.small.activity.ShardActivity;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.moreImg.MyAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** Job 27: sharing through SharePopupWindow and ShardActivity, and the three image viewers. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	static {
		Stub.init();
	}

	/**
	 * Every photo uploaded or copied in these tests is this one PNG, read by a path relative to
	 * the module directory.
	 */
	private static final String PNG = "src/main/res/mipmap-xhdpi/ico_default_banner.png";

	@Before
	public void platformAnswers() {
		// Clears any share error and sets the account the share hook answers with, so shares
		// succeed unless a test changes this.
		ShareSDK.setTestError(null);
		ShareSDK.setTestAnswer(new PlatformDb("9001", "酒友", "http://img/9001.png", "m", "tok-9001"));
	}

	@Test
	public void essayAndGatheringAreSharedThroughThePopup() {
		UserDTO me = Stub.member("13800001211", "secret1");
		Stub.post("/essay/publish", "token", me.getToken(), "content", "今晚开了一瓶波尔多");
		// The new essay's id is the id of the server's last "essays" record, and it goes to the
		// detail screen as the "data" extra.
		int essayId = idOfLast("essays");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefaultEssayDetailsActivity.class);
		DefaultEssayDetailsActivity essay = Stub.start(DefaultEssayDetailsActivity.class, intent.putExtra("data", essayId));
		// Waits for the essay text to load, because the shared text is built from it.
		Stub.until(() -> Stub.text(essay, R.id.tv_content).contains("波尔多"));

		// Share links are built from Config.URL_ROOT plus a path for the kind of content and its
		// id, for example URL_ROOT + "/share/essay/" + essayId.
		String url = Config.URL_ROOT + "/share/essay/" + essayId;
		share(essay, R.id.sina);
		assertEquals("SinaWeibo", ShareSDK.getLastSharedPlatform());
		// Weibo gets the link appended to both the title and the text, while WeChat gets it as the
		// url field with the webpage share type.
		assertEquals("随笔 " + url, ShareSDK.getLastShared().get("title"));
		assertEquals("今晚开了一瓶波尔多 " + url, ShareSDK.getLastShared().get("text"));
		share(essay, R.id.wechat_friend);
		assertEquals("Wechat", ShareSDK.getLastSharedPlatform());
		assertEquals(url, ShareSDK.getLastShared().get("url"));
		assertEquals(Platform.SHARE_WEBPAGE, ShareSDK.getLastShared().get("shareType"));

		// 取消只关闭弹框，什么也不分享
		Platform.ShareParams before = ShareSDK.getLastShared();
		PopupWindow popup = open(essay, R.id.ll_shared);
		Stub.click(popup.getContentView(), R.id.btn_share_cancel);
		assertFalse(popup.isShowing());
		assertSame(before, ShareSDK.getLastShared());

		Stub.post("/activity/publish", "token", me.getToken(), "subject", "周末品酒会", "content", "带一瓶来",
				"startDate", "2030-05-01 19:00", "stopDate", "2030-05-01 22:00", "addr", "上海", "detailAddr", "静安区",
				"gender", "ALL", "actType", "NORMAL");
		int actid = idOfLast("activities");
		intent = new Intent(RuntimeEnvironment.getApplication(), DefaultActivityDetailsActivity.class);
		DefaultActivityDetailsActivity gathering = Stub.start(DefaultActivityDetailsActivity.class, intent.putExtra("data", actid));
		Stub.until(() -> Stub.text(gathering, R.id.tv_activity_title).equals("周末品酒会"));
		share(gathering, R.id.qq);
		assertEquals("QQ", ShareSDK.getLastSharedPlatform());
		// For QQ the link goes in titleUrl and the text is the gathering's subject.
		assertEquals(Config.URL_ROOT + "/share/activity/" + actid, ShareSDK.getLastShared().get("titleUrl"));
		assertEquals("周末品酒会", ShareSDK.getLastShared().get("text"));
		share(gathering, R.id.qq_qzone);
		assertEquals("QZone", ShareSDK.getLastSharedPlatform());
		share(gathering, R.id.circle_of_friends);
		assertEquals("WechatMoments", ShareSDK.getLastSharedPlatform());

		intent = new Intent(RuntimeEnvironment.getApplication(), DefaultWineInfoActivity.class);
		// Wine 22 already exists on the server, as the name the test waits for shows.
		DefaultWineInfoActivity wine = Stub.start(DefaultWineInfoActivity.class, intent.putExtra("data", 22));
		Stub.until(() -> Stub.text(wine, R.id.wine_info_cn_name_tv).equals("奔富寇兰山设拉子赤霞珠"));
		// The wine screen opens its share popup from the title's right button rather than
		// ll_shared, so the three-argument share is used.
		share(wine, R.id.wine_info_iv_title_right, R.id.wechat_friend);
		assertEquals("Wechat", ShareSDK.getLastSharedPlatform());
		assertEquals(Config.URL_ROOT + "/share/wine/22", ShareSDK.getLastShared().get("url"));
	}

	@Test
	public void shardActivityRecommendsTheApp() {
		Stub.member("13500000777", "secret7");
		MainActivity main = Stub.start(MainActivity.class);
		click(main, R.id.tv_mine_share);
		ShardActivity shard = Stub.next(main, ShardActivity.class);
		assertEquals("推荐给好友", Stub.text(shard, R.id.title_tv));
		click(shard, R.id.tv_shard_qq);
		// Waits for the success toast before reading which platform and link were shared.
		Stub.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("QQ", ShareSDK.getLastSharedPlatform());
		assertEquals(Config.URL_ROOT + "/public/download/index.html", ShareSDK.getLastShared().get("titleUrl"));
		// The app recommendation shares a local image file, which must exist and not be empty.
		assertTrue(new File((String) ShareSDK.getLastShared().get("imagePath")).length() > 0);
		click(shard, R.id.tv_shard_weChat_firend);
		Stub.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Wechat", ShareSDK.getLastSharedPlatform());
		click(shard, R.id.tv_shard_weibo);
		Stub.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("SinaWeibo", ShareSDK.getLastSharedPlatform());
		click(shard, R.id.ll_title_left);
		assertTrue(shard.isFinishing());
	}

	/** ThirdPartyLoginUtils: a share that fails or is cancelled says nothing of success. */
	@Test
	public void failedOrCancelledShareShowsNoSuccess() {
		ShardActivity shard = Stub.start(ShardActivity.class);
		// When the share fails, the latest toast is still the one naming the platform, never the
		// success text.
		ShareSDK.setTestError(new RuntimeException("网络不可用"));
		click(shard, R.id.tv_shard_qq);
		Stub.idleFor(500);
		assertEquals("分享给QQ好友", ShadowToast.getTextOfLatestToast());
		ShareSDK.setTestError(null);
		// With neither an error nor an answer set, the Weibo share is still recorded as sent, but
		// no success toast follows.
		ShareSDK.setTestAnswer(null);
		click(shard, R.id.tv_shard_weibo);
		Stub.idleFor(500);
		assertEquals("分享到新浪微博", ShadowToast.getTextOfLatestToast());
		assertEquals("SinaWeibo", ShareSDK.getLastSharedPlatform());
	}

	@Test
	public void gatheringPhotosPageInImageShowActivity() throws Exception {
		UserDTO me = Stub.member("13800001212", "secret1");
		String png = png();
		// The "fstream" key is sent twice to attach two photos, which the gallery must show as two
		// items.
		Stub.post("/activity/publish", "token", me.getToken(), "subject", "露台小酌", "content", "看日落",
				"startDate", "2030-06-01 18:00", "stopDate", "2030-06-01 21:00", "addr", "杭州", "detailAddr", "西湖",
				"gender", "ALL", "actType", "NORMAL", "fstream", png, "fstream", png);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefaultActivityDetailsActivity.class);
		DefaultActivityDetailsActivity gathering = Stub.start(DefaultActivityDetailsActivity.class,
				intent.putExtra("data", idOfLast("activities")));
		Gallery photos = (Gallery) gathering.findViewById(R.id.gallery_adv_show);
		Stub.until(() -> photos.getCount() == 2);
		// Clicking item 1 opens the viewer on the second photo: page 1 of 2.
		photos.performItemClick(null, 1, 1);
		ImageShowActivity viewer = Stub.next(gathering, ImageShowActivity.class);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.id_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// Waits until both pages' images have drawables, that is, until both photos have loaded.
		Stub.until(() -> shown(pager) == 2);
		pager.setCurrentItem(0);
		assertEquals(0, pager.getCurrentItem());
		click(viewer, R.id.iv_save_img);
		// The save button shows a popup, and its cancel button closes it.
		PopupWindow save = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(save.isShowing());
		Stub.click(save.getContentView(), R.id.take_photo_cancel);
		assertFalse(save.isShowing());
	}

	@Test
	public void pickedPhotosPageInLocImageShowActivityAndUrlsInImageShowActivitytwo() throws Exception {
		UserDTO me = Stub.member("13800001213", "secret1");
		List<String> paths = new ArrayList<String>();
		for (String name : new String[] { "a.png", "b.png" }) {
			// Copies the PNG into the cache directory under two names, so the picker holds two
			// distinct paths.
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
			Files.copy(new File(PNG).toPath(), f.toPath());
			paths.add(f.getAbsolutePath());
		}
		PulishEssayActivity publish = Stub.start(PulishEssayActivity.class);
		// Sets the picker adapter's static selection, then delivers the result with request code 2
		// and result code 209; the wall then shows three items for the two photos.
		MyAdapter.mSelectedImage = new ArrayList<String>(paths);
		publish.onActivityResult(2, 209, null);
		GridView wall = (GridView) publish.findViewById(R.id.photo_wall);
		Stub.until(() -> wall.getCount() == 3);
		// Clicking item 1 opens the local viewer on the second picked photo: current item 1 of 2.
		wall.performItemClick(null, 1, 1);
		LocImageShowActivity local = Stub.next(publish, LocImageShowActivity.class);
		ViewPager pager = (ViewPager) local.findViewById(R.id.id_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		Stub.until(() -> shown(pager) == 2);
		pager.setCurrentItem(0);
		assertEquals(0, pager.getCurrentItem());

		ArrayList<String> urls = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			// Each avatar upload replies with JSON whose data field is the stored image URL, and
			// two uploads give the two URLs for the gallery viewer.
			String reply = Stub.post("/user/avatar/modify", "token", me.getToken(), "value", png());
			urls.add((String) new Gson().fromJson(reply, Map.class).get("data"));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageShowActivitytwo.class);
		ImageShowActivitytwo two = Stub.start(ImageShowActivitytwo.class, intent.putExtra("data", urls).putExtra("position", 1));
		Gallery gallery = (Gallery) two.findViewById(R.id.ugl_img_show);
		assertEquals(2, gallery.getCount());
		assertEquals(1, gallery.getSelectedItemPosition());
		Stub.until(() -> ((ImageView) gallery.getSelectedView().findViewById(R.id.im_show_gallery)).getDrawable() != null);
		Stub.click(gallery.getSelectedView(), R.id.iv_save_img);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		gallery.setSelection(0);
		assertEquals(0, gallery.getSelectedItemPosition());
		// Clicking an image in this viewer closes it.
		gallery.performItemClick(null, 0, 0);
		assertTrue(two.isFinishing());
		// 超出列表的位置不用，停在第一张
		intent = new Intent(RuntimeEnvironment.getApplication(), ImageShowActivitytwo.class);
		// Position 2 is past the end of the two URLs, so the viewer starts on the first image.
		two = Stub.start(ImageShowActivitytwo.class, intent.putExtra("data", urls).putExtra("position", 2));
		assertEquals(0, ((Gallery) two.findViewById(R.id.ugl_img_show)).getSelectedItemPosition());
	}

	private static String png() throws Exception {
		// Encodes the PNG with the standard Base64 alphabet, the form in which these uploads send
		// an image.
		return Base64.getEncoder().encodeToString(Files.readAllBytes(new File(PNG).toPath()));
	}

	/**
	 * Only pages the pager has created are its children, so a count of 2 means both pages exist
	 * and have loaded; a child that is not an ImageView would throw.
	 */
	private static int shown(ViewPager pager) {
		int n = 0;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((ImageView) pager.getChildAt(i)).getDrawable() != null) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Clicks the button and returns the application's latest popup, asserting that it exists and
	 * is showing.
	 */
	private static PopupWindow open(Activity a, int button) {
		click(a, button);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		return popup;
	}

	/** Opens the share popup and picks a platform; the share completes with a toast. */
	private static void share(Activity a, int platform) {
		share(a, R.id.ll_shared, platform);
	}

	private static void share(Activity a, int button, int platform) {
		PopupWindow popup = open(a, button);
		// Resetting toasts before picking the platform means the wait below can only see a toast
		// from this share, not one left over from an earlier share.
		ShadowToast.reset();
		Stub.click(popup.getContentView(), platform);
		assertFalse(popup.isShowing());
		Stub.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void click(Activity a, int id) {
		SettingTest.click(a, id);
	}

	private static int idOfLast(String kind) {
		List<Map<String, Object>> all = Stub.server.records(kind);
		// The newest record's id is read as a Number and narrowed to int, and the list must not be
		// empty.
		return ((Number) all.get(all.size() - 1).get("id")).intValue();
	}
}
