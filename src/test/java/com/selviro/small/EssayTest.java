/*
 * These Robolectric tests cover the essay screens. They publish an essay with photos and a place,
 * exercise comments, likes, favorites and sharing on the details screen, list and delete my essays
 * and another member's, open and remove favorites of each kind, check paging, and check the image
 * viewers. Server state is arranged either through the screens or directly with Stub.member and
 * Stub.post, and then read back from Stub.server.records. Gallery answers media queries with the
 * paths in its static list, photo() writes small solid-colour JPEG files for it and for the
 * camera, and answer() feeds a finished activity's result back to the activity that started it.
 */
package com.selviro.small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.selviro.small.activity.LocImageShowActivity;
import com.selviro.small.activity.MainActivity;
import com.selviro.small.activity.PulishEssayActivity;
import com.selviro.small.activity.SelAddressActivity;
import com.selviro.small.dto.MomentDTO;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.moreImg.MoreImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 10 to 13: publish an essay, its details, my and its essays, favorites. */
@RunWith(RobolectricTestRunner.class)
public class EssayTest {
	static {
		Stub.init();
	}

	/** The phone's gallery: the photos that the picker lists. */
	public static class Gallery extends ContentProvider {
		/**
		 * The list is static so a test can fill it before the provider is registered. Tests clear
		 * it first so files from an earlier test do not show up.
		 */
		static final List<String> photos = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Selection, arguments and sort order are ignored, so rows come back in list order.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each row carries one value, the path. The picker's projection must therefore name
			// exactly one column, or MatrixCursor.addRow throws.
			MatrixCursor c = new MatrixCursor(projection);
			for (String p : photos) {
				c.addRow(new Object[] { p });
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	static String photo(int color) throws Exception {
		// The fixed 80x60 size lets the details test check, through the bitmap width, that the
		// server keeps the photo at its original size.
		Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// Each call makes a new temp file, so repeated photos never overwrite one another.
		File f = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getAbsolutePath();
	}

	/** Hands the result to the activity that started for it. */
	static void answer(Activity from, Intent started, int code, Intent data) {
		// receiveResult looks up the request that this intent was started with and passes the code
		// and data to from's onActivityResult.
		shadowOf(from).receiveResult(started, code, data);
	}

	@Test
	public void publishEssayWithPhotosAndPlace() throws Exception {
		Gallery.photos.clear();
		Gallery.photos.add(photo(Color.RED));
		Gallery.photos.add(photo(Color.BLUE));
		Gallery.photos.add(photo(Color.GREEN));
		// The provider is registered under the "media" authority, which the photo picker queries.
		Robolectric.setupContentProvider(Gallery.class, "media");
		BDLocation here = new BDLocation();
		here.setLongitude(113.94);
		here.setLatitude(22.54);
		here.setLocType(161);
		here.setAddrStr("广东省深圳市南山区科技路");
		LocationClient.setTestLocation(here);

		UserDTO a = Stub.member("13822220001", "secret1");
		MainActivity main = Stub.start(MainActivity.class);
		ListView lv = FeedTest.feed(main);
		Stub.click(main.getWindow().getDecorView(), R.id.iv_title_right);
		ShadowActivity.IntentForResult toPublish = shadowOf(main).getNextStartedActivityForResult();
		PulishEssayActivity pub = Stub.start(PulishEssayActivity.class, toPublish.intent);
		Stub.idleFor(100);
		// Only the part of the address after the province and city is shown.
		assertEquals("南山区科技路", Stub.text(pub, R.id.tv_addr));

		// pick two photos from the gallery
		GridView wall = (GridView) pub.findViewById(R.id.photo_wall);
		// Position 0 of the empty wall is the add tile; choosing it opens a menu. Child 1 of that
		// menu leads to the picker, while child 0 opens the camera, as the last publish test
		// asserts.
		wall.performItemClick(null, 0, 0);
		ViewGroup menu = (ViewGroup) FeedTest.popup();
		menu.getChildAt(1).performClick();
		ShadowActivity.IntentForResult toPicker = shadowOf(pub).getNextStartedActivityForResult();
		MoreImageActivity picker = Stub.start(MoreImageActivity.class, toPicker.intent);
		GridView grid = (GridView) picker.findViewById(R.id.gv_more_img);
		assertEquals(3, grid.getCount());
		grid.performItemClick(null, 0, 0);
		// Picking positions 0 and 2 selects the red and green photos, and the done button counts
		// two of the nine allowed.
		grid.performItemClick(null, 2, 2);
		assertEquals("完成(2/9)", Stub.text(picker, R.id.btn_more_img_done));
		Stub.click(picker.getWindow().getDecorView(), R.id.btn_more_img_done);
		assertTrue(picker.isFinishing());
		answer(pub, toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Three cells means the two photos plus the add tile, which is the only cell when no photo
		// is chosen.
		Stub.until(() -> wall.getCount() == 3);
		// a tap on a photo shows it full size
		wall.performItemClick(null, 1, 1);
		LocImageShowActivity show = Stub.next(pub, LocImageShowActivity.class);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) show.findViewById(R.id.id_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		Stub.until(() -> pager.getChildCount() > 0 && ((android.widget.ImageView) pager.getChildAt(0)).getDrawable() != null);

		// the place typed by hand (an empty one is refused)
		Stub.click(pub.getWindow().getDecorView(), R.id.rl_address);
		ShadowActivity.IntentForResult toPlace = shadowOf(pub).getNextStartedActivityForResult();
		SelAddressActivity place = Stub.start(SelAddressActivity.class, toPlace.intent);
		Stub.click(place.getWindow().getDecorView(), R.id.ll_title_right);
		assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
		Stub.type(place.getWindow().getDecorView(), R.id.et_address, "海岸城酒吧");
		Stub.click(place.getWindow().getDecorView(), R.id.ll_title_right);
		assertTrue(place.isFinishing());
		answer(pub, toPlace.intent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		assertEquals("海岸城酒吧", Stub.text(pub, R.id.tv_addr));

		// no text: refused; then published
		int essays = Stub.server.records("essays").size();
		Stub.click(pub.getWindow().getDecorView(), R.id.ll_title_right);
		assertEquals("请输入随笔内容", ShadowToast.getTextOfLatestToast());
		Stub.type(pub.getWindow().getDecorView(), R.id.et_publish_essay, "海边的一杯白葡萄酒");
		Stub.click(pub.getWindow().getDecorView(), R.id.ll_title_right);
		Stub.until(() -> pub.isFinishing());
		assertEquals(essays + 1, Stub.server.records("essays").size());
		Map<String, Object> essay = FeedTest.last("essays");
		assertEquals("海边的一杯白葡萄酒", essay.get("content"));
		assertEquals("海岸城酒吧", essay.get("addr"));
		// The stored geo field is longitude, then latitude, joined by a comma.
		assertEquals("113.94,22.54", essay.get("geo"));
		assertEquals(a.getUsrid(), ((Number) essay.get("usrid")).intValue());
		List<?> photos = (List<?>) essay.get("photos");
		assertEquals(2, photos.size());
		// The photo URL from the record is opened to check that the upload is stored as JPEG
		// bytes.
		try (InputStream in = new URL((String) photos.get(0)).openStream()) {
			byte[] head = new byte[2];
			assertEquals(2, in.read(head));
			assertEquals((byte) 0xFF, head[0]); // a JPEG
			assertEquals((byte) 0xD8, head[1]);
		}

		// back home, the feed shows it first
		answer(main, toPublish.intent, shadowOf(pub).getResultCode(), shadowOf(pub).getResultIntent());
		Stub.until(() -> "海边的一杯白葡萄酒".equals(((MomentDTO) lv.getItemAtPosition(1)).getSummary()));
		assertEquals(2, ((MomentDTO) lv.getItemAtPosition(1)).getList().size());
		// and in my essays
		Stub.click(main.getWindow().getDecorView(), R.id.tv_tab_mine);
		Stub.click(main.getWindow().getDecorView(), R.id.tv_mine_essay);
		com.selviro.small.activity.MyEssayActivity mine = Stub.next(main, com.selviro.small.activity.MyEssayActivity.class);
		ListView my = FeedTest.list(mine, R.id.lv_my_wine_cabinet);
		Stub.until(() -> my.getCount() == 1);
		assertEquals("海边的一杯白葡萄酒", FeedTest.text(FeedTest.row(my, 0), R.id.tv_content));
		assertEquals(2, ((GridView) FeedTest.row(my, 0).findViewById(R.id.listview_item_gridview)).getCount());
	}

	@Test
	public void essayDetailsReadCommentLikeFavoriteShare() throws Exception {
		UserDTO b = Stub.member("13822220002", "secret2");
		// Base64 flag 0 is DEFAULT. The JPEG is posted directly, so the essay exists before the
		// screen opens.
		String jpeg = android.util.Base64.encodeToString(java.nio.file.Files.readAllBytes(new File(photo(Color.RED)).toPath()), 0);
		Stub.post("/essay/publish", "token", b.getToken(), "content", "老周酒窖的下午", "addr", "福田区", "fstream", jpeg);
		int essayId = ((Number) FeedTest.last("essays").get("id")).intValue();
		UserDTO c = Stub.member("13822220003", "secret3");
		// Sixteen comments are one more than the fifteen shown on the first page, so a second page
		// exists.
		for (int i = 0; i < 16; i++) {
			Stub.post("/moment/comment/add", "token", c.getToken(), "id", "" + essayId, "type", "ESSAY", "content", "评论" + i);
		}
		UserDTO a = Stub.member("13822220004", "secret4");
		MainActivity main = Stub.start(MainActivity.class);
		ListView lv = FeedTest.feed(main);
		lv.performItemClick(FeedTest.row(lv, 1), 1, 1);
		com.selviro.small.activity.DefaultEssayDetailsActivity d = Stub.next(main, com.selviro.small.activity.DefaultEssayDetailsActivity.class);
		ListView comments = (ListView) d.findViewById(R.id.lsv_comment);
		Stub.until(() -> comments.getCount() == 15);
		assertEquals("老周酒窖的下午", Stub.text(d, R.id.tv_content));
		assertEquals(b.getNickName(), Stub.text(d, R.id.tv_nickName));
		assertEquals("福田区", Stub.text(d, R.id.tv_address));
		assertEquals("16", Stub.text(d, R.id.tv_comment_number));
		GridView grid = (GridView) d.findViewById(R.id.listview_item_gridview);
		assertEquals(1, grid.getCount());
		// the photo as the server keeps it
		Stub.until(() -> grid.getChildCount() == 1 && ((android.widget.ImageView) grid.getChildAt(0)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) grid.getChildAt(0)).getDrawable()).getBitmap().getWidth() == 80);
		// Comments are listed newest first, so the last one posted heads the list.
		assertEquals("评论15", FeedTest.text(comments.getChildAt(0), R.id.tv_content));

		View root = d.getWindow().getDecorView();
		Stub.click(root, R.id.ll_zan);
		Stub.until(() -> "1".equals(Stub.text(d, R.id.tv_zan)));
		// Only likes whose relId is this essay are counted, so records left by other tests do not
		// matter.
		assertEquals(1, Stub.server.records("likes").stream().filter(l -> essayId == ((Number) l.get("relId")).intValue()).count());

		Stub.click(root, R.id.ll_comment);
		Stub.type(FeedTest.popup(), R.id.et_comment, "改天一起喝");
		Stub.click(FeedTest.popup(), R.id.btn_comment);
		Stub.until(() -> "17".equals(Stub.text(d, R.id.tv_comment_number)));
		Stub.idleFor(100);
		assertEquals("改天一起喝", FeedTest.text(comments.getChildAt(0), R.id.tv_content));
		assertEquals("改天一起喝", FeedTest.last("comments").get("content"));
		// the next page of comments follows on, the new one counted
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv_load).getVisibility());
		Stub.click(root, R.id.tv_load);
		// Seventeen means the second page added only the one comment not yet shown, rather than
		// repeating a comment that the new comment had shifted down.
		Stub.until(() -> comments.getCount() == 17);
		Stub.idleFor(100);
		assertEquals("评论0", FeedTest.text(comments.getChildAt(16), R.id.tv_content));
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv_null).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.tv_load).getVisibility());

		Stub.click(root, R.id.ll_collect);
		Stub.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> fav = FeedTest.last("favorites");
		assertEquals(a.getUsrid(), ((Number) fav.get("usrid")).intValue());
		assertEquals(essayId, ((Number) fav.get("relId")).intValue());
		int favorites = Stub.server.records("favorites").size();
		// The second click on the same button removes the favorite, and exactly one record goes.
		Stub.click(root, R.id.ll_collect);
		Stub.until(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(favorites - 1, Stub.server.records("favorites").size());

		Stub.click(root, R.id.ll_shared);
		Stub.click(FeedTest.popup(), R.id.qq);
		// The shared link is built from Config.URL_ROOT and the essay id.
		assertEquals(Config.URL_ROOT + "/share/essay/" + essayId, cn.sharesdk.framework.ShareSDK.getLastShared().get("titleUrl"));
		assertEquals("老周酒窖的下午", cn.sharesdk.framework.ShareSDK.getLastShared().get("text"));

		// the author's profile from the head
		Stub.click(root, R.id.civ_it_head);
		assertEquals(b.getUsrid(), shadowOf(d).getNextStartedActivity().getIntExtra("userID", -1));
	}

	@Test
	public void myEssaysListAndDeleteAndItsEssays() {
		UserDTO b = Stub.member("13822220005", "secret5");
		FeedTest.essay(b, "他的第一篇");
		FeedTest.essay(b, "他的第二篇");
		UserDTO a = Stub.member("13822220006", "secret6");
		// Three essays by a, published after b's two, fill a's list; b's essays must not appear in
		// it.
		for (int i = 0; i < 3; i++) {
			FeedTest.essay(a, "我的第" + i + "篇");
		}
		MainActivity main = Stub.start(MainActivity.class);
		Stub.click(main.getWindow().getDecorView(), R.id.tv_tab_mine);
		Stub.click(main.getWindow().getDecorView(), R.id.tv_mine_essay);
		com.selviro.small.activity.MyEssayActivity mine = Stub.next(main, com.selviro.small.activity.MyEssayActivity.class);
		ListView lv = FeedTest.list(mine, R.id.lv_my_wine_cabinet);
		Stub.until(() -> lv.getCount() == 3);
		View top = FeedTest.row(lv, 0);
		assertEquals("我的第2篇", FeedTest.text(top, R.id.tv_content));
		assertEquals(a.getNickName(), FeedTest.text(top, R.id.tv_nickName));
		lv.performItemClick(top, 0, 0);
		Intent open = shadowOf(mine).getNextStartedActivity();
		// The details screen is opened with the essay id as the "data" extra.
		assertEquals(((com.selviro.small.dto.EssayDTO) lv.getItemAtPosition(0)).getEssayId(), open.getIntExtra("data", -1));

		View root = mine.getWindow().getDecorView();
		// deleting with nothing checked only leaves the edit mode
		Stub.click(root, R.id.ll_title_right);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_is_all).getVisibility());
		assertEquals(View.VISIBLE, FeedTest.row(lv, 0).findViewById(R.id.cb_is_ck).getVisibility());
		Stub.click(root, R.id.tv_delect);
		assertEquals(View.GONE, mine.findViewById(R.id.rl_is_all).getVisibility());
		// delete the middle one
		Stub.click(root, R.id.ll_title_right);
		// Row 1 is the middle essay, "我的第1篇". Once it is deleted, the oldest one moves up into row
		// 1.
		FeedTest.row(lv, 1).findViewById(R.id.ll_is_ck).performClick();
		Stub.click(root, R.id.tv_delect);
		Stub.until(() -> lv.getCount() == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("我的第0篇", FeedTest.text(FeedTest.row(lv, 1), R.id.tv_content));
		// Deleted essays stay in the records with a different status, so only those still NORMAL
		// are counted.
		long left = Stub.server.records("essays").stream()
				.filter(e -> a.getUsrid() == ((Number) e.get("usrid")).intValue() && "NORMAL".equals(e.get("status"))).count();
		assertEquals(2, left);
		// all of them
		Stub.click(root, R.id.ll_title_right);
		Stub.click(root, R.id.ll_is_all_ck);
		Stub.click(root, R.id.tv_delect);
		Stub.until(() -> lv.getCount() == 0);
		((library.PullToRefreshListView) mine.findViewById(R.id.lv_my_wine_cabinet)).setRefreshing();
		Stub.idleFor(500);
		Stub.until(() -> !((library.PullToRefreshListView) mine.findViewById(R.id.lv_my_wine_cabinet)).isRefreshing());
		assertEquals(0, lv.getCount());

		// another member's essays, from his profile
		Intent its = new Intent(main, com.selviro.small.activity.ItsInfoActivity.class);
		its.putExtra("userID", b.getUsrid());
		com.selviro.small.activity.ItsInfoActivity info = Stub.start(com.selviro.small.activity.ItsInfoActivity.class, its);
		Stub.until(() -> b.getNickName().equals(Stub.text(info, R.id.tv_nickName)));
		Stub.click(info.getWindow().getDecorView(), R.id.rl_my_essay);
		com.selviro.small.activity.ItsEssayActivity his = Stub.next(info, com.selviro.small.activity.ItsEssayActivity.class);
		ListView hl = FeedTest.list(his, R.id.lv_my_wine_cabinet);
		Stub.until(() -> hl.getCount() == 2);
		assertEquals("他的第二篇", FeedTest.text(FeedTest.row(hl, 0), R.id.tv_content));
		assertEquals(b.getNickName(), FeedTest.text(FeedTest.row(hl, 0), R.id.tv_nickName));
		// The publish button is hidden on another member's list.
		assertEquals(View.GONE, his.findViewById(R.id.iv_essay).getVisibility());
	}

	@Test
	public void favoritesOfEachKindOpenAndRemove() {
		UserDTO b = Stub.member("13822220007", "secret7");
		FeedTest.essay(b, "值得收藏的随笔");
		String essayId = "" + FeedTest.last("essays").get("id");
		Stub.post("/activity/publish", "token", b.getToken(), "subject", "周五品酒会", "content", "带一瓶来", "startDate",
				"2030-01-01 19:00", "stopDate", "2030-01-01 22:00", "addr", "南山区", "detailAddr", "海岸城", "gender", "ALL",
				"actType", "PARTY");
		String actId = "" + FeedTest.last("activities").get("id");
		UserDTO a = Stub.member("13822220008", "secret8");
		// Each pair is an id and a favorite type. The article and wine ids are fixed values, while
		// the other two come from records made just above.
		String[][] favs = { { essayId, "ESSAY" }, { actId, "ACTIVITY" }, { "3", "ARTICLE" }, { "21", "WINE" } };
		for (String[] f : favs) {
			Stub.post("/moment/favorite", "token", a.getToken(), "id", f[0], "type", f[1], "unfavorite", "false");
		}
		MainActivity main = Stub.start(MainActivity.class);
		Stub.click(main.getWindow().getDecorView(), R.id.tv_tab_mine);
		Stub.click(main.getWindow().getDecorView(), R.id.tv_mine_collect);
		com.selviro.small.activity.MyCollectActivity mine = Stub.next(main, com.selviro.small.activity.MyCollectActivity.class);
		ListView lv = FeedTest.list(mine, R.id.lv_my_collect);
		Stub.until(() -> lv.getCount() == 4);
		// Favorites are listed newest first, so the wine, favorited last, is row 0 and the essay
		// is row 3.
		assertEquals("拉菲传奇波尔多红葡萄酒", FeedTest.text(FeedTest.row(lv, 0), R.id.tv_content));
		assertEquals("值得收藏的随笔", FeedTest.text(FeedTest.row(lv, 3), R.id.tv_content));
		assertEquals(b.getNickName(), FeedTest.text(FeedTest.row(lv, 3), R.id.tv_nickName));
		// each opens its own details screen
		Class<?>[] screens = { com.selviro.small.activity.DefaultWineInfoActivity.class,
				com.selviro.small.activity.DefaultWineDetailsTwoActivity.class,
				com.selviro.small.activity.DefaultActivityDetailsActivity.class,
				com.selviro.small.activity.DefaultEssayDetailsActivity.class };
		for (int i = 0; i < 4; i++) {
			lv.performItemClick(FeedTest.row(lv, i), i, i);
			Intent open = shadowOf(mine).getNextStartedActivity();
			assertEquals(screens[i].getName(), open.getComponent().getClassName());
			// Row i shows favs[3 - i] because the list order is the reverse of the order in which
			// the favorites were made.
			assertEquals(Integer.parseInt(favs[3 - i][0]), open.getIntExtra("data", -1));
			// Only the essay's details screen is started, to check that it loads the favorited
			// essay.
			if (i == 3) {
				Activity d = Stub.start(com.selviro.small.activity.DefaultEssayDetailsActivity.class, open);
				Stub.until(() -> "值得收藏的随笔".equals(Stub.text(d, R.id.tv_content)));
			}
		}
		// remove the article and the essay
		View root = mine.getWindow().getDecorView();
		Stub.click(root, R.id.ll_title_right);
		// Rows 1 and 3 are the article and the essay.
		FeedTest.row(lv, 1).findViewById(R.id.ll_is_ck).performClick();
		FeedTest.row(lv, 3).findViewById(R.id.ll_is_ck).performClick();
		Stub.click(root, R.id.tv_delect);
		Stub.until(() -> lv.getCount() == 2);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("周五品酒会", FeedTest.text(FeedTest.row(lv, 1), R.id.tv_content));
		List<Object> kept = new ArrayList<Object>();
		for (Map<String, Object> f : Stub.server.records("favorites")) {
			if (a.getUsrid() == ((Number) f.get("usrid")).intValue()) {
				kept.add(f.get("kind"));
			}
		}
		// The remaining records are expected to be the activity, then the wine, in the order they
		// were stored.
		assertEquals(java.util.Arrays.asList("activities", "wines"), kept);
		// again from the server, pulled down at the top
		FeedTest.row(lv, 0);
		((library.PullToRefreshListView) mine.findViewById(R.id.lv_my_collect)).setRefreshing();
		Stub.until(() -> !((library.PullToRefreshListView) mine.findViewById(R.id.lv_my_collect)).isRefreshing());
		assertEquals(2, lv.getCount());
	}

	@Test
	public void publishRulesSavedPlaceCameraPhotoDeletedAndExpiredToken() throws Exception {
		BDLocation here = new BDLocation();
		here.setAddrStr("科技园");
		LocationClient.setTestLocation(here);
		UserDTO a = Stub.member("13822220009", "secret9");
		PulishEssayActivity pub = Stub.start(PulishEssayActivity.class);
		assertEquals("科技园", Stub.text(pub, R.id.tv_addr));
		Stub.type(pub.getWindow().getDecorView(), R.id.et_publish_essay, "没有照片的随笔");
		Stub.click(pub.getWindow().getDecorView(), R.id.ll_title_right);
		Stub.until(() -> pub.isFinishing());
		// The publish screen finishes with result code 207.
		assertEquals(207, shadowOf(pub).getResultCode());
		Map<String, Object> essay = FeedTest.last("essays");
		assertEquals("科技园", essay.get("addr"));
		// An essay published without photos is stored with an empty photo list, not a missing one.
		assertEquals(0, ((List<?>) essay.get("photos")).size());

		// no fix now; the place used before is offered
		LocationClient.setTestLocation(null);
		PulishEssayActivity next = Stub.start(PulishEssayActivity.class);
		View root = next.getWindow().getDecorView();
		assertEquals("", Stub.text(next, R.id.tv_addr));
		Stub.click(root, R.id.rl_address);
		ShadowActivity.IntentForResult toPlace = shadowOf(next).getNextStartedActivityForResult();
		SelAddressActivity place = Stub.start(SelAddressActivity.class, toPlace.intent);
		ListView saved = (ListView) place.findViewById(R.id.lv_new_address);
		assertEquals(2, saved.getCount()); // the header and one place
		saved.performItemClick(saved.getChildAt(1), 1, 1);
		answer(next, toPlace.intent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
		assertEquals("科技园", Stub.text(next, R.id.tv_addr));
		// or no place at all
		Stub.click(root, R.id.rl_address);
		ShadowActivity.IntentForResult toNone = shadowOf(next).getNextStartedActivityForResult();
		SelAddressActivity none = Stub.start(SelAddressActivity.class, toNone.intent);
		ListView rows = (ListView) none.findViewById(R.id.lv_new_address);
		// Row 0 is the header row, and choosing it clears the place.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		answer(next, toNone.intent, shadowOf(none).getResultCode(), shadowOf(none).getResultIntent());
		assertEquals("", Stub.text(next, R.id.tv_addr));

		// a photo from the camera, then taken out again; a shot left behind by a cancelled camera is not added
		GridView wall = (GridView) next.findViewById(R.id.photo_wall);
		wall.performItemClick(null, 0, 0);
		((ViewGroup) FeedTest.popup()).getChildAt(0).performClick();
		// A file is placed where the camera writes, then the camera is cancelled, so the test can
		// check that a leftover file is ignored.
		new File(photo(Color.GRAY)).renameTo(new File(com.selviro.small.utils.ImageUpload.tempFile));
		answer(next, shadowOf(next).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, wall.getCount());
		wall.performItemClick(null, 0, 0);
		((ViewGroup) FeedTest.popup()).getChildAt(0).performClick();
		ShadowActivity.IntentForResult toCamera = shadowOf(next).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, toCamera.intent.getAction());
		new File(photo(Color.YELLOW)).renameTo(new File(com.selviro.small.utils.ImageUpload.tempFile));
		answer(next, toCamera.intent, Activity.RESULT_OK, null);
		assertEquals(2, wall.getCount());
		Stub.idleFor(100);
		// The first cell holds the photo's delete button, and removing the photo leaves only the
		// add tile.
		wall.getChildAt(0).findViewById(R.id.iv_del).performClick();
		assertEquals(1, wall.getCount());

		// a token the server no longer knows: to login, the draft stays
		a.setToken("expired");
		com.selviro.small.utils.SharePreferenceUser.saveShareMember(next, a);
		int essays = Stub.server.records("essays").size();
		// getNextStartedActivity removes each queued start, so this drains earlier ones and the
		// peek below sees only what the failed publish starts.
		while (shadowOf(next).getNextStartedActivity() != null) {
		}
		Stub.type(root, R.id.et_publish_essay, "过期后写的");
		Stub.click(root, R.id.ll_title_right);
		Stub.until(() -> shadowOf(next).peekNextStartedActivity() != null);
		Stub.next(next, com.selviro.small.activity.LoginActivity.class);
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		// The publish screen stays open, so the typed text survives the trip to login.
		assertTrue(!next.isFinishing());
		assertEquals(essays, Stub.server.records("essays").size());
		// leaving the draft asks first
		Stub.click(root, R.id.ll_title_left);
		Stub.click(FeedTest.popup(), R.id.dialog_accounts_cancel);
		assertTrue(!next.isFinishing());
		Stub.click(root, R.id.ll_title_left);
		Stub.click(FeedTest.popup(), R.id.dialog_accounts_config);
		assertTrue(next.isFinishing());
	}

	@Test
	public void detailsOfARemovedEssayAndForAGuest() {
		UserDTO b = Stub.member("13822220010", "secret10");
		FeedTest.essay(b, "马上删掉");
		FeedTest.essay(b, "留着的");
		// Essay ids are taken to be consecutive, so the id before the last one is "马上删掉".
		int gone = ((Number) FeedTest.last("essays").get("id")).intValue() - 1;
		Stub.post("/essay/remove", "token", b.getToken(), "ids", "" + gone);
		Stub.member("13822220011", "secret11");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), com.selviro.small.activity.DefaultEssayDetailsActivity.class);
		open.putExtra("data", gone);
		com.selviro.small.activity.DefaultEssayDetailsActivity d = Stub.start(com.selviro.small.activity.DefaultEssayDetailsActivity.class, open);
		Stub.until(() -> "该随笔已被删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", Stub.text(d, R.id.tv_content));
		// no essay: its head, like and favorite do nothing
		for (int id : new int[] { R.id.civ_it_head, R.id.ll_zan, R.id.ll_collect }) {
			Stub.click(d.getWindow().getDecorView(), id);
		}
		// None of the three clicks starts an activity while the essay is missing.
		assertEquals(null, shadowOf(d).getNextStartedActivity());

		// a guest reads, but liking, commenting and favoriting ask for a login
		UserDTO guest = new UserDTO();
		guest.setUsrid(12);
		guest.setToken("123456789");
		com.selviro.small.utils.SharePreferenceUser.saveShareMember(d, guest);
		open.putExtra("data", gone + 1);
		com.selviro.small.activity.DefaultEssayDetailsActivity g = Stub.start(com.selviro.small.activity.DefaultEssayDetailsActivity.class, open);
		Stub.until(() -> "留着的".equals(Stub.text(g, R.id.tv_content)));
		int[] ids = { R.id.ll_zan, R.id.ll_comment, R.id.ll_collect };
		for (int id : ids) {
			Stub.click(g.getWindow().getDecorView(), id);
			assertTrue(FeedTest.popup().findViewById(R.id.dialog_accounts_config) != null);
		}
		Stub.idleFor(500);
		// The half-second idle gives any like request time to land; the count must still be 0.
		assertEquals("0", Stub.text(g, R.id.tv_zan));
	}

	/** The last row reached twice before the next page has come asks for that page once. */
	static void pageOnce(ListView lv, int total) {
		Stub.until(() -> lv.getCount() == 15);
		synchronized (Stub.server) {
			FeedTest.row(lv, 14);
			FeedTest.row(lv, 0);
			FeedTest.row(lv, 14);
		}
		Stub.until(() -> lv.getCount() >= total && Stub.httpIdle());
		// The short idle lets a late duplicate page arrive before the exact count is checked.
		Stub.idleFor(100);
		assertEquals(total, lv.getCount());
	}

	@Test
	public void myEssaysItsEssaysAndFavoritesPageOnce() {
		UserDTO b = Stub.member("13822220012", "secret12");
		// Seventeen essays, each favorited by its author, give a second page of two in every list.
		for (int i = 0; i < 17; i++) {
			FeedTest.essay(b, "第" + i + "篇");
			Stub.post("/moment/favorite", "token", b.getToken(), "id", "" + FeedTest.last("essays").get("id"), "type", "ESSAY", "unfavorite", "false");
		}
		pageOnce(FeedTest.list(Stub.start(com.selviro.small.activity.MyCollectActivity.class), R.id.lv_my_collect), 17);
		pageOnce(FeedTest.list(Stub.start(com.selviro.small.activity.MyEssayActivity.class), R.id.lv_my_wine_cabinet), 17);
		Intent its = new Intent(RuntimeEnvironment.getApplication(), com.selviro.small.activity.ItsEssayActivity.class);
		pageOnce(FeedTest.list(Stub.start(com.selviro.small.activity.ItsEssayActivity.class, its.putExtra("userDto", b)), R.id.lv_my_wine_cabinet), 17);
	}

	@Test
	public void viewersSaveNothingBeforeThePhotoShows() {
		// The path names a file that does not exist, so no viewer ever gets a loaded photo.
		Intent in = new Intent().putStringArrayListExtra("data", new ArrayList<String>(java.util.Arrays.asList("/sdcard/gone.jpg")));
		Class<?>[] viewers = { LocImageShowActivity.class, com.selviro.small.activity.ImageShowActivity.class,
				com.selviro.small.activity.ImageShowActivitytwo.class };
		for (int i = 0; i < 3; i++) {
			Activity show = Stub.start(viewers[i].asSubclass(Activity.class), new Intent(in).setClass(RuntimeEnvironment.getApplication(), viewers[i]));
			// ImageShowActivitytwo keeps its save button inside each page; the other two viewers
			// keep theirs in the window.
			ViewGroup pages = (ViewGroup) show.findViewById(i == 2 ? R.id.ugl_img_show : R.id.id_viewpager);
			Stub.until(() -> pages.getChildCount() > 0);
			Stub.idleFor(100);
			(i == 2 ? pages.getChildAt(0) : show.getWindow().getDecorView()).findViewById(R.id.iv_save_img).performClick();
		}
		// No viewer may open its save popup while its photo is missing.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
