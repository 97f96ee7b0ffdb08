package com.selviro.small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selviro.small.activity.FirstIntoActivity;
import com.selviro.small.activity.LoginActivity;
import com.selviro.small.activity.MainActivity;
import com.selviro.small.activity.WelcomeActivity;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the splash routes a fresh install to the guide, a known member to main, others to login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static {
		Stub.init();
	}

	@Test
	public void freshInstallShowsTheGuide() {
		WelcomeActivity welcome = Stub.start(WelcomeActivity.class);
		Stub.idleFor(1000);
		FirstIntoActivity guide = Stub.next(welcome, FirstIntoActivity.class);
		assertTrue(welcome.isFinishing());
		assertTrue(SharePreferenceUtils.readFristLogin(guide));
	}

	@Test
	public void storedMemberGoesToMainAndUnknownTokenToLogin() {
		SharePreferenceUtils.WriteFristLogin(RuntimeEnvironment.getApplication());
		UserDTO member = Stub.member("13800000001", "secret1");
		WelcomeActivity welcome = Stub.start(WelcomeActivity.class);
		Stub.idleFor(1000);
		Stub.until(() -> welcome.isFinishing());
		MainActivity main = Stub.next(welcome, MainActivity.class);
		assertTrue(MainActivity.isExist);
		assertEquals(member.getLoginName(), SharePreferenceUser.readShareMember(main).getLoginName());

		member.setToken("not-a-token");
		SharePreferenceUser.saveShareMember(RuntimeEnvironment.getApplication(), member);
		WelcomeActivity again = Stub.start(WelcomeActivity.class);
		Stub.idleFor(1000);
		Stub.until(() -> again.isFinishing());
		Stub.next(again, LoginActivity.class);
	}
}
