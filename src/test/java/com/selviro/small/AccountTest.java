/*
 * These Robolectric tests drive the account screens through their views: registration, login and
 * logout, third-party login, password reset and password change. Each test checks the toast a
 * screen answers with, the records in Stub.server, the member saved through SharePreferenceUser,
 * and the chat client's current user. The click helper clears the last toast, clicks, waits for a
 * new toast and compares its text, which is how each validation message is verified. The member
 * helper finds a server record by its login name.
 */
package com.selviro.small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.easemob.chat.EMChatManager;
import com.selviro.small.activity.AlterPswdActivity;
import com.selviro.small.activity.ForgetPswdActivity;
import com.selviro.small.activity.LoginActivity;
import com.selviro.small.activity.MainActivity;
import com.selviro.small.activity.RegisterActivity;
import com.selviro.small.activity.SettingActivity;
import com.selviro.small.activity.WelcomeActivity;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.utils.FriendsIn;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

/** Jobs 3 to 7: register, log in and out, third-party login, forgotten and changed password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	static {
		// The static initializer calls Stub.init once, when the class loads and before any test
		// method runs.
		Stub.init();
	}

	@Test
	public void registerWithSmsCodeOpensMain() {
		// Running the flow for two phone numbers shows that a second registration works after the
		// first.
		for (String phone : new String[] { "13700000001", "13700000002" }) {
			LoginActivity login = Stub.start(LoginActivity.class);
			Stub.click(login.getWindow().getDecorView(), R.id.btn_register);
			RegisterActivity reg = Stub.next(login, RegisterActivity.class);
			View v = reg.getWindow().getDecorView();
			assertEquals("注册", Stub.text(reg, R.id.title_tv));
			Stub.type(v, R.id.et_username, phone);
			Stub.click(v, R.id.btn_get_code);
			Button getCode = (Button) reg.findViewById(R.id.btn_get_code);
			// getCode is read inside the lambda, so it is captured once here. The wait ends when
			// the button disables itself after the code request.
			Stub.until(() -> !getCode.isEnabled());
			assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
			// Letting just over a minute pass on the looper ends the countdown, so the button is
			// enabled again with its reset label.
			Stub.idleFor(61000);
			assertTrue(getCode.isEnabled());
			assertEquals("重新获取验证码", getCode.getText().toString());
			String code = Stub.server.lastVcode(phone);

			// Appending a digit to the real code gives a wrong code that still shares its prefix.
			Stub.type(v, R.id.et_code, code + "9");
			// charAt(10) is the last digit of the 11-digit phone, so each member gets its own
			// password, such as "secret1".
			Stub.type(v, R.id.et_new_pswd, "secret" + phone.charAt(10));
			Stub.type(v, R.id.et_config_pswd, "secret" + phone.charAt(10));
			click(reg, R.id.btn_register, "验证码错误");
			Stub.type(v, R.id.et_code, code);
			Stub.click(v, R.id.btn_register);
			Stub.until(() -> reg.isFinishing());
			MainActivity main = Stub.next(reg, MainActivity.class);
			assertEquals(phone, SharePreferenceUser.readShareMember(main).getLoginName());
			assertEquals(phone, EMChatManager.getInstance().getCurrentUser());
			Map<String, Object> m = member(phone);
			assertEquals("secret" + phone.charAt(10), m.get("password"));
			assertEquals(m.get("token"), SharePreferenceUser.readShareMember(main).getToken());
		}
		// The test expects no code to remain stored for the first phone once it has registered.
		assertNull(Stub.server.lastVcode("13700000001"));
	}

	@Test
	public void loginIsKeptForTheNextStartAndLogoutClearsIt() {
		for (String phone : new String[] { "13700000011", "13700000012" }) {
			// The password is "pass" plus the last four digits, such as "pass0011".
			Stub.member(phone, "pass" + phone.substring(7));
			// Clearing the saved member makes the login screen start from a logged-out state.
			SharePreferenceUser.clearAll(RuntimeEnvironment.getApplication());
			LoginActivity login = Stub.start(LoginActivity.class);
			View v = login.getWindow().getDecorView();
			Stub.type(v, R.id.et_username, phone);
			Stub.type(v, R.id.et_pswd, "wrong-pass");
			click(login, R.id.btn_login, "密码错误");
			Stub.type(v, R.id.et_pswd, "pass" + phone.substring(7));
			Stub.click(v, R.id.btn_login);
			Stub.until(() -> login.isFinishing());
			Stub.next(login, MainActivity.class);
			assertEquals(member(phone).get("token"), SharePreferenceUser.readShareMember(login).getToken());
			assertEquals(phone, EMChatManager.getInstance().getCurrentUser());
		}
		// The test writes the first-login flag, then expects the welcome screen to go on to main
		// after a second, using the member still saved from the loop.
		SharePreferenceUtils.WriteFristLogin(RuntimeEnvironment.getApplication());
		WelcomeActivity welcome = Stub.start(WelcomeActivity.class);
		Stub.idleFor(1000);
		Stub.until(() -> welcome.isFinishing());
		Stub.next(welcome, MainActivity.class);

		MainActivity main = Stub.start(MainActivity.class);
		// The friends list is seeded so the test can see logout clear it.
		FriendsIn.getInstance().setFriendslist(new ArrayList<String>(Arrays.asList("13700000011"))); // as 酒友 loaded it
		SettingActivity setting = Stub.start(SettingActivity.class);
		Stub.click(setting.getWindow().getDecorView(), R.id.btn_logout);
		Stub.next(setting, LoginActivity.class);
		assertNull(SharePreferenceUser.readShareMember(setting));
		assertNull(FriendsIn.getInstance().getFriendslist());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// Logout must finish both main and settings, not only the screen it was pressed on.
		assertTrue(main.isFinishing() && setting.isFinishing());
		assertTrue(SharePreferenceUtils.readFristLogin(setting));
	}

	@Test
	public void loginChecksItsFieldsBeforeAsking() {
		LoginActivity login = Stub.start(LoginActivity.class);
		View v = login.getWindow().getDecorView();
		click(login, R.id.btn_login, "请输入用户名");
		Stub.type(v, R.id.et_username, "someone");
		click(login, R.id.btn_login, "请输入正确的手机号或邮箱");
		Stub.type(v, R.id.et_username, "nobody@example.com");
		click(login, R.id.btn_login, "请输入密码");
		Stub.type(v, R.id.et_pswd, "12345");
		click(login, R.id.btn_login, "密码不能少于6位");
		Stub.type(v, R.id.et_pswd, "123456");
		// The first click unticks the agreement box; the second click restores it.
		Stub.click(v, R.id.ll_seal_ck);
		click(login, R.id.btn_login, "请先阅读并同意用户协议");
		Stub.click(v, R.id.ll_seal_ck);
		// The toast is cleared so the wait below can be ended only by the server's answer.
		ShadowToast.reset();
		Stub.click(v, R.id.btn_login);
		Stub.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void thirdPartyLoginSignsInThroughThePlatform() {
		// Each row holds the button id, the platform user id, the gender as the platform reports
		// it, and the type and gender expected in the stored member. For example, "m" is expected
		// to become "BOY".
		Object[][] cases = { { R.id.im_qq, "qq-0001", "m", "QQ", "BOY" },
				{ R.id.im_sinaweibo, "wb-0002", "f", "WEIBO", "GIRL" } };
		for (Object[] c : cases) {
			ShareSDK.setTestAnswer(new PlatformDb((String) c[1], "昵称" + c[1], "http://icons/" + c[1], (String) c[2], "tk"));
			LoginActivity login = Stub.start(LoginActivity.class);
			Stub.click(login.getWindow().getDecorView(), (Integer) c[0]);
			Stub.until(() -> login.isFinishing());
			MainActivity main = Stub.next(login, MainActivity.class);
			Map<String, Object> m = member((String) c[1]);
			assertEquals("昵称" + c[1], m.get("nickName"));
			assertEquals(c[3], m.get("type"));
			assertEquals(c[4], m.get("gender"));
			assertEquals(m.get("token"), SharePreferenceUser.readShareMember(main).getToken());
			assertEquals(c[1], EMChatManager.getInstance().getCurrentUser());
		}
		// The member count is taken before the two failures, to show that neither a cancelled nor
		// a failed authorization creates a member.
		int members = Stub.server.records("members").size();
		LoginActivity login = Stub.start(LoginActivity.class);
		ShareSDK.setTestAnswer(null);
		click(login, R.id.im_we_chat, "授权已取消");
		ShareSDK.setTestError(new IllegalStateException("denied"));
		click(login, R.id.im_we_chat, "失败，权限不够");
		// The injected error is cleared so later tests start without it.
		ShareSDK.setTestError(null);
		assertFalse(login.isFinishing());
		assertEquals(members, Stub.server.records("members").size());
	}

	@Test
	public void forgottenPasswordIsResetWithACode() {
		for (String phone : new String[] { "13700000021", "13700000022" }) {
			Stub.member(phone, "oldpass");
			LoginActivity login = Stub.start(LoginActivity.class);
			Stub.click(login.getWindow().getDecorView(), R.id.ll_forget_pswd);
			ForgetPswdActivity forget = Stub.next(login, ForgetPswdActivity.class);
			View v = forget.getWindow().getDecorView();
			Stub.type(v, R.id.et_username, phone);
			Stub.click(v, R.id.btn_get_code);
			Stub.until(() -> !forget.findViewById(R.id.btn_get_code).isEnabled());
			String code = Stub.server.lastVcode(phone);
			Stub.type(v, R.id.et_code, code);
			Stub.type(v, R.id.et_new_pswd, "newpass" + phone.charAt(10));
			// A confirmation without the trailing digit ("newpass" against "newpass1") triggers
			// the mismatch toast.
			Stub.type(v, R.id.et_config_pswd, "newpass");
			click(forget, R.id.btn_register, "两次输入的密码不一致");
			Stub.type(v, R.id.et_config_pswd, "newpass" + phone.charAt(10));
			click(forget, R.id.btn_register, "密码重置成功，请重新登录");
			assertTrue(forget.isFinishing());
			// The new password is proved by logging in on the login screen that the reset screen
			// opened.
			logIn(Stub.next(forget, LoginActivity.class), phone, "newpass" + phone.charAt(10));
		}
	}

	@Test
	public void passwordIsChangedFromSettings() {
		for (String phone : new String[] { "13700000031", "13700000032" }) {
			Stub.member(phone, "firstpass");
			// Settings is started right after Stub.member, with no login screen in between.
			SettingActivity setting = Stub.start(SettingActivity.class);
			Stub.click(setting.getWindow().getDecorView(), R.id.rl_alter_pswd);
			AlterPswdActivity alter = Stub.next(setting, AlterPswdActivity.class);
			View v = alter.getWindow().getDecorView();
			Stub.type(v, R.id.et_old_pswd, "notmypass");
			Stub.type(v, R.id.et_new_pswd, "second" + phone.charAt(10));
			Stub.type(v, R.id.et_config_pswd, "second" + phone.charAt(10));
			click(alter, R.id.btn_save, "密码错误");
			Stub.type(v, R.id.et_old_pswd, "firstpass");
			click(alter, R.id.btn_save, "修改成功");
			assertTrue(alter.isFinishing());
			assertEquals("second" + phone.charAt(10), member(phone).get("password"));
			logIn(Stub.start(LoginActivity.class), phone, "second" + phone.charAt(10));
		}
	}

	@Test
	public void codeAndPasswordScreensCheckTheirFields() {
		RegisterActivity reg = Stub.start(RegisterActivity.class);
		View v = reg.getWindow().getDecorView();
		click(reg, R.id.btn_get_code, "请输入手机号或邮箱");
		// The empty form is refused by a single completeness check before any field-specific
		// message.
		click(reg, R.id.btn_register, "请把信息填写完整");
		Stub.type(v, R.id.et_username, "12345");
		Stub.type(v, R.id.et_code, "1111");
		Stub.type(v, R.id.et_new_pswd, "abcdef");
		Stub.type(v, R.id.et_config_pswd, "abcdef");
		// "12345" is neither a phone number nor an address with an @, so the name check fails
		// while every other field is filled.
		click(reg, R.id.btn_register, "请输入正确的手机号或邮箱");
		Stub.type(v, R.id.et_username, "13700000041");
		Stub.type(v, R.id.et_new_pswd, "abc");
		click(reg, R.id.btn_register, "密码不能少于6位");
		Stub.type(v, R.id.et_new_pswd, "abcdeg");
		click(reg, R.id.btn_register, "两次输入的密码不一致");
		// Creating the member first makes the final registration hit the duplicate answer, "已存在".
		Stub.member("13700000041", "abcdef");
		Stub.type(v, R.id.et_new_pswd, "abcdef");
		click(reg, R.id.btn_register, "已存在");

		ForgetPswdActivity forget = Stub.start(ForgetPswdActivity.class);
		Stub.type(forget.getWindow().getDecorView(), R.id.et_username, "no-phone");
		click(forget, R.id.btn_get_code, "请输入正确的手机号或邮箱");
		// No code is recorded for a malformed name, so validation stops the request before it
		// reaches the server.
		assertNull(Stub.server.lastVcode("no-phone"));

		AlterPswdActivity alter = Stub.start(AlterPswdActivity.class);
		View a = alter.getWindow().getDecorView();
		Stub.type(a, R.id.et_old_pswd, "abcdef");
		// The padded " 12345 " is seven characters long, yet the test expects it to be refused as
		// shorter than six, which holds only if the screen trims before checking the length.
		Stub.type(a, R.id.et_new_pswd, " 12345 ");
		Stub.type(a, R.id.et_config_pswd, " 12345 ");
		click(alter, R.id.btn_save, "密码不能少于6位");
		Stub.type(a, R.id.et_new_pswd, "1234567");
		Stub.type(a, R.id.et_config_pswd, "7654321");
		click(alter, R.id.btn_save, "两次输入的密码不一致");
		// This takes the member saved for 13700000041 and replaces its token, so the next save is
		// answered as an expired login.
		UserDTO stale = SharePreferenceUser.readShareMember(alter);
		stale.setToken("expired");
		SharePreferenceUser.saveShareMember(alter, stale);
		Stub.type(a, R.id.et_config_pswd, "1234567");
		click(alter, R.id.btn_save, "登录已过期，请重新登录");
		Stub.next(alter, LoginActivity.class);
		// The expired attempt must leave the stored password unchanged.
		assertEquals("abcdef", member("13700000041").get("password"));
	}

	/** Logs in on a login screen and reaches main. */
	private static void logIn(LoginActivity login, String phone, String pwd) {
		View v = login.getWindow().getDecorView();
		Stub.type(v, R.id.et_username, phone);
		Stub.type(v, R.id.et_pswd, pwd);
		Stub.click(v, R.id.btn_login);
		Stub.until(() -> login.isFinishing());
		Stub.next(login, MainActivity.class);
	}

	/** Clicks and waits for the toast the screen answers with. */
	static void click(Activity a, int id, String toast) {
		// The reset comes before the click so that a toast left over from an earlier step cannot
		// satisfy the wait.
		ShadowToast.reset();
		Stub.click(a.getWindow().getDecorView(), id);
		Stub.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Scans every member record in order and returns the first one whose loginName matches. It
	 * returns null when none matches.
	 */
	static Map<String, Object> member(String loginName) {
		for (Map<String, Object> m : Stub.server.records("members")) {
			if (loginName.equals(m.get("loginName"))) {
				return m;
			}
		}
		return null;
	}
}
