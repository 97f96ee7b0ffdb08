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
		Stub.server.getClass();
	}

	@Test
	public void freshInstallShowsTheGuide() {
		WelcomeActivity welcome = Stub.start(WelcomeActivity.class);
		Stub.idleFor(1000);
		FirstIntoActivity guide = Stub.next(welcome, FirstIntoActivity.class);
		assertTrue(welcome.isFinishing());
		assertTrue(SharePreferenceUtils.readFristLogin(guide));
	}
}
