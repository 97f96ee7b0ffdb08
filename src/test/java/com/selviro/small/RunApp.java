package com.selviro.small;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selviro.small.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from WelcomeActivity, as a phone would, against the server that selviro.server
 * names (or an in-process one), and prints the screen it reaches. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	static {
		Stub.init();
	}

	@Test
	public void run() throws Exception {
		Activity screen = Stub.start(WelcomeActivity.class);
		Stub.idleFor(1000);
		for (android.content.Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null;) {
			screen = Stub.start(screen.getClassLoader().loadClass(next.getComponent().getClassName())
					.asSubclass(Activity.class), next);
			Stub.idleFor(3000);
		}
		System.out.println("Screen reached: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
