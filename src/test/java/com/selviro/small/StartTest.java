/*
 * Checks where the app goes on start-up and how the main screen's tabs and "mine" rows behave.
 * Start-up routing depends on two stored values: the first-login flag in SharePreferenceUtils and
 * the member in SharePreferenceUser. Each test sets these before starting WelcomeActivity or the
 * guide, then follows the started activity with Stub.next. Tab checks read the visible page's
 * title from the content frame through shownTitle.
 */
package com.selviro.small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selviro.small.activity.FirstIntoActivity;
import com.selviro.small.activity.LoginActivity;
import com.selviro.small.activity.MainActivity;
import com.selviro.small.activity.MyActivityActivity;
import com.selviro.small.activity.MyCollectActivity;
import com.selviro.small.activity.MyEssayActivity;
import com.selviro.small.activity.MyGroupActivity;
import com.selviro.small.activity.MyInfoActivity;
import com.selviro.small.activity.MyMessageActivity;
import com.selviro.small.activity.MyWineCabinetActivity;
import com.selviro.small.activity.MyWineFriendActivity;
import com.selviro.small.activity.SettingActivity;
import com.selviro.small.activity.WelcomeActivity;
import com.selviro.small.dto.UserDTO;
import com.selviro.small.utils.SharePreferenceUser;
import com.selviro.small.utils.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Job 1: the splash routes a fresh install to the guide, a known member to main, others to login;
 * the guide's last page leads to login or, as a guest, to main. Job 2: main's tabs and "mine" rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static {
		Stub.init();
	}

	@Test
	public void freshInstallShowsTheGuide() {
		WelcomeActivity welcome = Stub.start(WelcomeActivity.class);
		// Idles one second of looper time so the splash's delayed routing runs before the next
		// screen is looked up.
		Stub.idleFor(1000);
		FirstIntoActivity guide = Stub.next(welcome, FirstIntoActivity.class);
		assertTrue(welcome.isFinishing());
		// Once a fresh install has reached the guide, the first-login flag reads true.
		assertTrue(SharePreferenceUtils.readFristLogin(guide));
	}

	@Test
	public void storedMemberGoesToMainAndUnknownTokenToLogin() {
		// Setting the first-login flag first keeps the splash from sending this run to the guide.
		SharePreferenceUtils.WriteFristLogin(RuntimeEnvironment.getApplication());
		UserDTO member = Stub.member("13800000001", "secret1");
		WelcomeActivity welcome = Stub.start(WelcomeActivity.class);
		Stub.idleFor(1000);
		// The member's token is checked asynchronously, so the test waits for the splash to finish
		// before reading which screen it started.
		Stub.until(() -> welcome.isFinishing());
		MainActivity main = Stub.next(welcome, MainActivity.class);
		assertTrue(MainActivity.isExist);
		assertEquals(member.getLoginName(), SharePreferenceUser.readShareMember(main).getLoginName());

		// Once the stored token is replaced with one the server does not know, the same splash
		// start leads to login instead of main.
		member.setToken("not-a-token");
		SharePreferenceUser.saveShareMember(RuntimeEnvironment.getApplication(), member);
		WelcomeActivity again = Stub.start(WelcomeActivity.class);
		Stub.idleFor(1000);
		Stub.until(() -> again.isFinishing());
		Stub.next(again, LoginActivity.class);
	}

	@Test
	public void guideLastPageGoesToLoginOrAsGuestToMain() {
		FirstIntoActivity guide = Stub.start(FirstIntoActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.first_into_viewpager);
		// The guide has three pages, and the buttons on the last page, index 2, are clicked only
		// after the pager moves there.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		Stub.idleFor(100);
		Stub.click(pager, R.id.into_three_customer);
		MainActivity main = Stub.next(guide, MainActivity.class);
		assertTrue(guide.isFinishing());
		// The guest path stores a member whose nickname is the guest label.
		assertEquals("游客", SharePreferenceUser.readShareMember(main).getNickName());

		FirstIntoActivity again = Stub.start(FirstIntoActivity.class);
		ViewPager pager2 = (ViewPager) again.findViewById(R.id.first_into_viewpager);
		pager2.setCurrentItem(2);
		Stub.idleFor(100);
		Stub.click(pager2, R.id.into_three_login);
		Stub.next(again, LoginActivity.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void mainTabsShowTheirPagesAndMineRowsOpenTheirScreens() {
		Stub.member("13800000002", "secret2");
		MainActivity main = Stub.start(MainActivity.class);
		// Home is the tab shown first; each tab click is followed by idling so the frame switches
		// pages before the check.
		assertEquals("小酒窝", shownTitle(main));
		Stub.click(main.getWindow().getDecorView(), R.id.tv_tab_culture);
		Stub.idleFor(100);
		assertEquals("酒文化", shownTitle(main));
		Stub.click(main.getWindow().getDecorView(), R.id.tv_tab_go);
		Stub.idleFor(100);
		assertEquals("约酒", shownTitle(main));
		Stub.click(main.getWindow().getDecorView(), R.id.tv_tab_home);
		Stub.idleFor(100);
		assertEquals("小酒窝", shownTitle(main));

		Stub.click(main.getWindow().getDecorView(), R.id.tv_tab_mine);
		Stub.idleFor(100);
		// The mine page has no title_tv, so shownTitle returns null and the mine layout is checked
		// directly instead.
		assertEquals(null, shownTitle(main));
		assertTrue(main.findViewById(R.id.ll_main_mine).isShown());
		// rows and screens are parallel arrays: clicking rows[i] must start screens[i].
		int[] rows = { R.id.tv_mine_info, R.id.tv_mine_friend, R.id.tv_mine_group, R.id.tv_mine_essay,
				R.id.tv_mine_collect, R.id.tv_mine_activity, R.id.tv_mine_cabinet, R.id.tv_mine_message,
				R.id.tv_mine_setting };
		Class<?>[] screens = { MyInfoActivity.class, MyWineFriendActivity.class, MyGroupActivity.class,
				MyEssayActivity.class, MyCollectActivity.class, MyActivityActivity.class,
				MyWineCabinetActivity.class, MyMessageActivity.class, SettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			Stub.click(main.getWindow().getDecorView(), rows[i]);
			// getNextStartedActivity removes the intent it returns, so each check sees only the
			// activity started by its own click.
			assertEquals(screens[i].getName(),
					Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// The static flag must still be set after all the rows have opened their screens.
		assertTrue(MainActivity.isExist);
	}

	/** The title of the tab page shown in main's content frame, or null when none is. */
	private static String shownTitle(MainActivity main) {
		// Returns the title of the first visible child page that has a title view; hidden pages
		// are skipped.
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.fl_main_content);
		for (int i = 0; i < frame.getChildCount(); i++) {
			View page = frame.getChildAt(i);
			if (page.getVisibility() == View.VISIBLE && page.findViewById(R.id.title_tv) != null) {
				return ((TextView) page.findViewById(R.id.title_tv)).getText().toString();
			}
		}
		return null;
	}
}
