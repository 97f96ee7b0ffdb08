/*
 * Robolectric tests of profile editing from MyInfoActivity. They check that the server's member
 * record, the member stored in shared preferences, and a reopened screen all show the same values.
 * child and back imitate the result round trip of the nickname and signature screens, with request
 * code 100 and result code 200. The avatar path runs through the picker (request 2, result 209)
 * and then the crop (request 3). The second test shows that a cancelled crop and an expired token
 * leave the server record unchanged.
 */
package com.selviro.small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.selviro.small.activity.AlterNickNameActivity;
import com.selviro.small.activity.AlterPersonActivity;
import com.selviro.small.activity.ImageShowActivitytwo;
import com.selviro.small.activity.LoginActivity;
import com.selviro.small.activity.MainActivity;
import com.selviro.small.activity.MyInfoActivity;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.moreImg.MoreImageActivity;
import com.selviro.small.utils.SharePreferenceUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Map;

/** Job 8: the profile (avatar through the picker and crop, nickname, signature, gender), kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	static {
		Stub.init();
	}

	@Test
	public void profileIsEditedAndKeptByTheServer() throws Exception {
		// A new member starts with the default nickname 酒友0001 shown on the profile.
		Stub.member("13600000001", "secret1");
		MainActivity main = Stub.start(MainActivity.class);
		Stub.click(main.getWindow().getDecorView(), R.id.tv_tab_mine);
		Stub.click(main.getWindow().getDecorView(), R.id.tv_mine_info);
		MyInfoActivity info = Stub.next(main, MyInfoActivity.class);
		assertEquals("酒友0001", Stub.text(info, R.id.tv_nickName));

		AlterNickNameActivity nick = child(info, R.id.rl_nickname, AlterNickNameActivity.class);
		assertEquals("酒友0001", Stub.text(nick, R.id.et_nickName));
		// A nickname of only spaces is refused with a toast, so nothing is saved.
		Stub.type(nick.getWindow().getDecorView(), R.id.et_nickName, "  ");
		AccountTest.click(nick, R.id.ll_title_right, "昵称不能为空");
		Stub.type(nick.getWindow().getDecorView(), R.id.et_nickName, "小王");
		back(info, nick);
		assertEquals("小王", Stub.text(info, R.id.tv_nickName));

		AlterPersonActivity sign = child(info, R.id.rl_person_signature, AlterPersonActivity.class);
		AccountTest.click(sign, R.id.ll_title_right, "个性签名不能为空");
		Stub.type(sign.getWindow().getDecorView(), R.id.et_content_suggest, "爱喝干红");
		back(info, sign);
		assertEquals("爱喝干红", Stub.text(info, R.id.tv_signature_person));

		// Tapping the woman row saves GIRL on the server. The test waits for that before checking
		// the box.
		Stub.click(info.getWindow().getDecorView(), R.id.ll_woman);
		Stub.until(() -> "GIRL".equals(AccountTest.member("13600000001").get("gender")));
		assertTrue(((CheckBox) info.findViewById(R.id.ck_woman)).isChecked());

		// Writes a real 40×40 JPEG, which the fake gallery provider then lists as its only photo
		// under the "media" authority.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "glass.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		EssayTest.Gallery.photos.clear();
		EssayTest.Gallery.photos.add(photo.getPath());
		Robolectric.setupContentProvider(EssayTest.Gallery.class, "media");
		Stub.click(info.getWindow().getDecorView(), R.id.rl_head_photo);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) popup.getContentView()).getChildAt(1).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(info).peekNextStartedActivityForResult();
		assertEquals(2, asked.requestCode);
		MoreImageActivity picker = Stub.next(info, MoreImageActivity.class);
		GridView grid = (GridView) picker.findViewById(R.id.gv_more_img);
		assertEquals(1, grid.getCount());
		// Passes a freshly built view for position 0, and the done button then reads 完成(1/1).
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals("完成(1/1)", Stub.text(picker, R.id.btn_more_img_done));
		Stub.click(picker.getWindow().getDecorView(), R.id.btn_more_img_done);
		assertEquals(209, shadowOf(picker).getResultCode());
		// The picker's 209 result is handed to the profile by hand. The profile then asks for a
		// crop of that photo's file URI with request code 3.
		shadowOf(info).receiveResult(asked.intent, 209, shadowOf(picker).getResultIntent());

		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(3, crop.requestCode);
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The crop returns a 150×150 red bitmap in the "data" extra. The test waits until the
		// server records an avatar URL.
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		Stub.until(() -> AccountTest.member("13600000001").get("avatar") != null);

		Map<String, Object> m = AccountTest.member("13600000001");
		String avatar = (String) m.get("avatar");
		// The stored member and the head image's tag must both hold the server's avatar URL.
		// read() is -1 only at the end of the stream, so a result of 0 or more shows the URL
		// serves at least one byte.
		Stub.until(() -> avatar.equals(SharePreferenceUser.readShareMember(info).getAvatar()));
		assertEquals(avatar, info.findViewById(R.id.civ_my_head).getTag());
		assertTrue(new URL(avatar).openStream().read() >= 0);
		assertEquals("小王", m.get("nickName"));
		assertEquals("爱喝干红", m.get("autograph"));

		// A new profile screen reads every saved value back.
		MyInfoActivity again = Stub.start(MyInfoActivity.class);
		assertEquals("小王", Stub.text(again, R.id.tv_nickName));
		assertEquals("爱喝干红", Stub.text(again, R.id.tv_signature_person));
		assertTrue(((CheckBox) again.findViewById(R.id.ck_woman)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.ck_man)).isChecked());
		// the avatar itself opens the big viewer
		Stub.click(again.getWindow().getDecorView(), R.id.civ_my_head);
		assertEquals(ImageShowActivitytwo.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aMissingCropOrAnExpiredTokenChangesNothing() {
		Stub.member("13600000002", "secret2");
		MyInfoActivity info = Stub.start(MyInfoActivity.class);
		// A cancelled crop result shows the 图片未正常获取 toast and goes no further.
		info.onActivityResult(3, Activity.RESULT_CANCELED, new Intent());
		assertEquals("图片未正常获取", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		UserDTO stale = SharePreferenceUser.readShareMember(info);
		// Only the stored token is replaced. Both the nickname save and the gender tap then lead
		// to the login screen, and the server keeps the old nickname and no gender.
		stale.setToken("expired");
		SharePreferenceUser.saveShareMember(info, stale);
		AlterNickNameActivity nick = Stub.start(AlterNickNameActivity.class);
		Stub.type(nick.getWindow().getDecorView(), R.id.et_nickName, "新名字");
		AccountTest.click(nick, R.id.ll_title_right, "登录已过期，请重新登录");
		Stub.next(nick, LoginActivity.class);
		Stub.click(info.getWindow().getDecorView(), R.id.ll_man);
		Stub.until(() -> shadowOf(info).peekNextStartedActivity() != null);
		Stub.next(info, LoginActivity.class);
		Map<String, Object> m = AccountTest.member("13600000002");
		assertEquals("酒友0002", m.get("nickName"));
		assertEquals(null, m.get("gender"));
	}

	/** Clicks a row of the profile that opens a child screen for a result, and builds that screen. */
	private static <T extends Activity> T child(MyInfoActivity info, int row, Class<T> type) {
		Stub.click(info.getWindow().getDecorView(), row);
		// The child screen must be asked for with request code 100, the same code back passes in.
		assertEquals(100, shadowOf(info).peekNextStartedActivityForResult().requestCode);
		return Stub.next(info, type);
	}

	/** Saves on the child screen and hands its result back to the profile, as the system would. */
	private static void back(MyInfoActivity info, Activity child) {
		Stub.click(child.getWindow().getDecorView(), R.id.ll_title_right);
		// Waits until saving finishes the child screen, then passes its 200 result and intent to
		// the profile under request code 100.
		Stub.until(() -> child.isFinishing());
		assertEquals(200, shadowOf(child).getResultCode());
		info.onActivityResult(100, 200, shadowOf(child).getResultIntent());
	}
}
