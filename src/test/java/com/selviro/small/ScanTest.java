/*
 * Drives the wine-label scan flow in Robolectric. scan() opens ScanWineActivity from the home
 * tab's camera button, and shoot() answers the camera request that screen makes. Each test then
 * follows the screens that open with Stub.next and checks what the server stored through
 * WineTest.count and WineTest.find. shoot() must be called while the capture request is still the
 * next unanswered one. Each test signs up its own member phone number, so the per-member report
 * counts start from that member alone.
 */
package com.selviro.small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.selviro.small.activity.DidNotMatchActivity;
import com.selviro.small.activity.LoginActivity;
import com.selviro.small.activity.MainActivity;
import com.selviro.small.activity.ScanWineActivity;
import com.selviro.small.activity.SelectDiscernActivity;
import com.selviro.small.activity.WineInfoActivity;
import com.selviro.small.activity.WineKilnActivity;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.utils.SharePreferenceUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Job 21: scanning a wine label, reporting the photo, choosing the wine by hand. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	static {
		// The static block runs Stub.init once when the class loads, before any test method starts
		// an activity.
		Stub.init();
	}

	/** Answers the camera that the scan screen opened with a photo written to the file it asked for, or a cancel. */
	static void shoot(ScanWineActivity scan, boolean ok) throws Exception {
		// Takes the next unanswered startActivityForResult request; if the scan screen has not
		// asked for the camera yet, this is null and the action check fails.
		ShadowActivity.IntentForResult camera = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		if (ok) {
			// The activity chooses where the photo must go by putting a file Uri in EXTRA_OUTPUT,
			// and the test writes the image to exactly that path.
			Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try (FileOutputStream f = new FileOutputStream(out.getPath())) {
				// A blank 40 by 30 bitmap compressed as JPEG at quality 90 gives the activity a
				// small but decodable image file.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
			}
		}
		// The result carries no data intent in either case, because the photo reaches the activity
		// through the file; on cancel no file is written at all.
		shadowOf(scan).receiveResult(camera.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
	}

	/** Opens the scan from the home tab's camera button. */
	static ScanWineActivity scan() {
		MainActivity main = Stub.start(MainActivity.class);
		// Waits until the home page holding the camera button is inflated, since a click before
		// then would find no view with that id.
		Stub.until(() -> main.findViewById(R.id.iv_photo_discern) != null);
		Stub.click(WineTest.root(main), R.id.iv_photo_discern);
		return Stub.next(main, ScanWineActivity.class);
	}

	/**
	 * Reads the whole body at a URL; the first test uses it to download each kept report photo
	 * from the server.
	 */
	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void scannedPhotosAreReportedAndKept() throws Exception {
		UserDTO me = Stub.member("13910100011", "secret1");
		ScanWineActivity scan = scan();
		// Two rounds show that a second report from the same member adds a record instead of
		// replacing the first: the per-member count is 1 after round one and 2 after round two.
		for (int photo = 1; photo <= 2; photo++) {
			shoot(scan, true);
			assertNotNull(((ImageView) scan.findViewById(R.id.iv_scan_photo)).getDrawable());
			Stub.click(WineTest.root(scan), R.id.btn_scan_report);
			DidNotMatchActivity report = Stub.next(scan, DidNotMatchActivity.class);
			assertEquals("未匹配到酒款", Stub.text(report, R.id.title_tv));
			WineTest.clickFor(WineTest.root(report), R.id.btn_bg_discern, "已提交，等待后台识别");
			assertTrue(report.isFinishing());
			assertEquals(photo, WineTest.count("reports", "usrid", me.getUsrid()));
			if (photo == 1) {
				// back from the report to scan the next label: a new report screen and a new scan
				report = Stub.start(DidNotMatchActivity.class, new Intent(report.getIntent()));
				Stub.click(WineTest.root(report), R.id.btn_continue);
				scan = Stub.next(report, ScanWineActivity.class);
			}
		}
		List<Map<String, Object>> kept = WineTest.find("reports", "usrid", me.getUsrid());
		for (Map<String, Object> r : kept) {
			byte[] jpeg = fetch((String) r.get("photo"));
			// A kept photo must be a real JPEG: longer than 100 bytes and starting with 0xFF 0xD8,
			// the JPEG start-of-image marker.
			assertTrue(jpeg.length > 100 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
			// Each report must also have created exactly one wine record for this member in
			// PROCESS status whose default image is that same photo URL.
			assertEquals(1, WineTest.count("wines", "usrid", me.getUsrid(), "status", "PROCESS", "defImageId", r.get("photo")));
		}
	}

	@Test
	public void labelChosenByHandWithItsYear() throws Exception {
		Stub.member("13910100012", "secret1");
		ScanWineActivity scan = scan();
		shoot(scan, true);
		Stub.click(WineTest.root(scan), R.id.btn_scan_select);
		SelectDiscernActivity select = Stub.next(scan, SelectDiscernActivity.class);
		assertEquals("识别结果", Stub.text(select, R.id.title_tv));
		// The rows are read as child views, which exist only after the list is laid out, so the
		// list goes through WineTest.laidOut first; three rows are expected.
		ListView rows = WineTest.laidOut((ListView) select.findViewById(R.id.scan_list_wine_list));
		assertEquals(3, rows.getChildCount());
		// searching before a year is chosen only asks for one
		rows.getChildAt(0).findViewById(R.id.select_wine_btn).performClick();
		assertEquals("请选择时间", WineTest.toast());
		// The year dialog opens on the current year, so the first row keeps that year just by
		// pressing OK without touching the picker.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (int row = 0; row < 2; row++) {
			rows.getChildAt(row).findViewById(R.id.select_year_rl).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (row == 1) {
				NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.minuteicker);
				// setValue on a NumberPicker does not notify its listener, so the test then calls
				// the registered OnValueChangeListener itself, with the current year as the old
				// value and 2010 as the new one.
				picker.setValue(2010);
				shadowOf(picker).getOnValueChangeListener().onValueChange(picker, year, 2010);
			}
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idles the main looper so the row shows its new year before the next row is handled
			// or the texts are checked.
			Stub.idleFor(100);
		}
		WineTest.laidOut(rows);
		// The year section of each row reads the chosen year and then the search label, so row 0
		// shows the current year and row 1 shows 2010.
		assertEquals(year + "|查询|", WineTest.texts(rows.getChildAt(0).findViewById(R.id.my_wine_two_ll)));
		assertEquals("2010|查询|", WineTest.texts(rows.getChildAt(1).findViewById(R.id.my_wine_two_ll)));
		rows.getChildAt(1).findViewById(R.id.select_wine_btn).performClick();
		assertEquals("你选的年份是：2010,正在查询请稍后", WineTest.toast());
		WineTest.laidOut(rows);
		// After the search, the second row shows its name placeholders and a message that the
		// wines for that year are being looked up.
		assertEquals("中文名|英文名|正在查询该年份的酒款|", WineTest.texts(rows.getChildAt(1)));

		// Tapping the row body, rather than one of its buttons, opens the wine detail screen.
		rows.getChildAt(1).findViewById(R.id.win_ll).performClick();
		WineInfoActivity info = Stub.next(select, WineInfoActivity.class);
		assertEquals("酒款详情", Stub.text(info, R.id.title_tv));
		// Switching to the second tab hides the fourth info section and shows the second list.
		Stub.click(WineTest.root(info), R.id.rb_two);
		assertEquals(View.GONE, info.findViewById(R.id.wine_info_four_ll).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.lv_two).getVisibility());
		Stub.click(WineTest.root(info), R.id.wine_info_cn_name_tv);
		WineKilnActivity kiln = Stub.next(info, WineKilnActivity.class);
		assertEquals("酒窖", Stub.text(kiln, R.id.title_tv));
		assertEquals(3, ((ListView) kiln.findViewById(R.id.wine_kile_list)).getCount());
		Stub.click(WineTest.root(kiln), R.id.iv_title_right);
		// The title's right button opens a popup with four sort orders; the last click picks the
		// by-year order.
		assertEquals("按酒庄|按国家|按产区|按年份|", WineTest.texts(WineTest.popup()));
		Stub.click(WineTest.popup(), R.id.wine_kiln_times_ll);
	}

	@Test
	public void cancelledPhotoAndExpiredToken() throws Exception {
		UserDTO me = Stub.member("13910100013", "secret1");
		ScanWineActivity scan = scan();
		shoot(scan, false);
		// Cancelling the camera ends the scan screen at once, with nothing to report.
		assertTrue(scan.isFinishing());

		// The stored token is replaced with a value the server rejects; the report then shows the
		// login-expired toast, starts LoginActivity, and stores nothing for this member.
		me.setToken("expired");
		SharePreferenceUser.saveShareMember(RuntimeEnvironment.getApplication(), me);
		scan = scan();
		shoot(scan, true);
		Stub.click(WineTest.root(scan), R.id.btn_scan_report);
		DidNotMatchActivity again = Stub.next(scan, DidNotMatchActivity.class);
		WineTest.clickFor(WineTest.root(again), R.id.btn_bg_discern, "登录已过期，请重新登录");
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, WineTest.count("reports", "usrid", me.getUsrid()));
	}
}
