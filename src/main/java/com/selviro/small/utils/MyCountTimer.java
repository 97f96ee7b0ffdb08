/*
 * Counts down 60 seconds in one-second ticks, keeping the given button disabled and showing the
 * seconds left, then enables it again with retry text. Nothing happens until the caller calls
 * start().
 */
package com.selviro.small.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮的倒计时：60 秒内按钮不可点，显示剩余秒数，结束后恢复可点。
 */
public class MyCountTimer extends CountDownTimer {

	private static final long MILLIS_IN_FUTURE = 60 * 1000;
	private static final long COUNT_DOWN_INTERVAL = 1000;

	private TextView btn;

	public MyCountTimer(TextView btn) {
		super(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
		this.btn = btn;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setEnabled(false);
		// Integer division truncates: a tick at 59 980 ms left shows 59.
		btn.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		btn.setText("重新获取验证码");
		btn.setEnabled(true);
	}
}
