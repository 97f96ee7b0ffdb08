/*
 * Lets the user pick a start and a stop date-time with two date pickers and two 24-hour time
 * pickers. Both values are read only when done is pressed, and they are returned as formatted
 * strings under RESULT_TIME.
 */
package com.selviro.small.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selviro.small.R;
import com.selviro.small.base.BaseAdapterActivity;
import com.selviro.small.log.RunActivityResult;

import java.util.Locale;

/**
 * 选择活动时间：完成时以 RESULT_TIME 交回 "start" 和 "stop"，格式 yyyy-MM-dd HH:mm:ss
 */
public class ActivityTimeActivity extends BaseAdapterActivity {

	@ViewInject(R.id.dp_start)
	private DatePicker dp_start;
	@ViewInject(R.id.tp_start)
	private TimePicker tp_start;
	@ViewInject(R.id.dp_stop)
	private DatePicker dp_stop;
	@ViewInject(R.id.tp_stop)
	private TimePicker tp_stop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_time);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewByID() {
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		// 24-hour mode makes the picked hour match the HH field of the result directly, with no
		// AM/PM step.
		tp_start.setIs24HourView(true);
		tp_stop.setIs24HourView(true);
	}

	@Override
	public void setListener() {
	}

	@OnClick(R.id.btn_time_done)
	private void doneClick(View v) {
		Intent intent = new Intent();
		// Start and stop are each built from their own pair of pickers at the moment done is
		// pressed.
		intent.putExtra("start", format(dp_start, tp_start));
		intent.putExtra("stop", format(dp_stop, tp_stop));
		setResult(RunActivityResult.RESULT_TIME, intent);
		finish();
	}

	// DatePicker months are 0-based
	private String format(DatePicker date, TimePicker time) {
		// Seconds are fixed at 00. Example: a date picker on its third month reports getMonth 2,
		// which becomes 3 and prints as "03"; hour 9 and minute 7 give "09:07:00". The fixed
		// locale keeps the digits Latin whatever the device language.
		return String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d:00", date.getYear(), date.getMonth() + 1,
				date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute());
	}

	@OnClick(R.id.ll_title_left)
	private void backClick(View v) {
		finish();
	}
}
