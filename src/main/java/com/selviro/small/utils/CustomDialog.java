/*
 * Builds and shows picker dialogs for a date, a 24-hour time or a year, plus a two-button tips
 * dialog. Each picker reports through its callback right away with the current value, then again
 * on every change. The confirm button only runs the caller's listener and carries no value, so the
 * caller reads whatever its callback last received. The instance fields and their setters hold
 * callbacks, while the static methods take theirs as parameters.
 */
package com.selviro.small.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selviro.small.R;

import java.util.Calendar;

/**
 *  @描述 封装的个Dialog
 */
public class CustomDialog {
	public StringCallBack stringCallBack;
	public LongCallBack longCallBack;
	public NumberCallBack numberCallBack;

	/**
	 * The content is sized from the 490px and 241px dimension resources. Only the left cancel text
	 * is wired here; the right one runs the caller's listener, which must dismiss the dialog
	 * itself if it should close. Touching outside does not cancel.
	 */
	public static Dialog tipsDialog(Activity mActivity, View.OnClickListener listener) {
		final View myView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_share_to_friend, null);
		TextView cancel= (TextView) myView.findViewById(R.id.dialog_left_tv);
		TextView yes= (TextView) myView.findViewById(R.id.dialog_right_tv);
		yes.setOnClickListener(listener);
		int w = (int) mActivity.getResources().getDimension(R.dimen.DIMEN_490PX);
		int h = (int) mActivity.getResources().getDimension(R.dimen.DIMEN_241PX);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
		final ClearDialogBlackBg dialog = new ClearDialogBlackBg(mActivity, R.style.add_dialog);
		dialog.addContentView(myView, params);
		dialog.setCanceledOnTouchOutside(false);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * @param context
	 * @param oldDate
	 * @param listener
	 * @描述 选择日期的dialog
	 */
	public static void showYearMonthDayDialog(Context context, Long oldDate, DialogInterface.OnClickListener listener, final StringCallBack callBack) {
		View views = LayoutInflater.from(context).inflate(R.layout.choose_date_picker, null);
		DatePicker datepicker = (DatePicker) views.findViewById(R.id.datepicker);
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar months run 0 to 11, hence the +1 below; for example, March is 2 and is reported
		// as 3.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Sent before the dialog is shown, so confirming without touching the picker yields
		// today's date, joined with dots as year.month.day.
		callBack.passValue(SmallTool.get2Number(year) + "."	+ SmallTool.get2Number((month + 1)) + "."
				+ SmallTool.get2Number(day));
		datepicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker also passes a 0-based month, so the same +1 applies.
				callBack.passValue(SmallTool.get2Number(year) + "."
						+ SmallTool.get2Number((monthOfYear + 1)) + "."
						+ SmallTool.get2Number(dayOfMonth));
			}
		});
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("时间选择")
				.setPositiveButton("确定", listener)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				}).setView(views).create();

		dialog.show();
	}

	/**
	 * @param context
	 * @param listener
	 * @描述 选择时间的dialog
	 */
	public static void showHourAndMinuteDialog(Context context, DialogInterface.OnClickListener listener,
											   final StringCallBack callBack) {
		View views = LayoutInflater.from(context).inflate(R.layout.choose_time_picker, null);
		TimePicker timePicker = (TimePicker) views.findViewById(R.id.time_picker);
		// 24-hour mode keeps the picker's hours 0 to 23, matching Calendar.HOUR_OF_DAY used below.
		timePicker.setIs24HourView(true);
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		// The current time, as hour:minute, is sent before any change.
		callBack.passValue(SmallTool.get2Number(hour) + ":" + SmallTool.get2Number(minute));
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				callBack.passValue(SmallTool.get2Number(hourOfDay) + ":" + SmallTool.get2Number(minute));
			}
		});

		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("时间选择")
				.setPositiveButton("确定", listener)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				}).setView(views).create();
		dialog.show();
	}

	/**
	 * 选择年份的Dialog
	 */
	public static void setYearDialog(Activity mActivity, DialogInterface.OnClickListener sureButtonListener,
									 final NumberCallBack back) {
		View myView = LayoutInflater.from(mActivity).inflate(R.layout.choose_number, null);
		final NumberPicker numberpicker1 = (NumberPicker) myView.findViewById(R.id.minuteicker);
		Calendar calendar = Calendar.getInstance();
		// The range runs from 1500 to the current year, and the picker starts at its maximum.
		numberpicker1.setMaxValue(calendar.get(Calendar.YEAR));
		numberpicker1.setMinValue(1500);
		numberpicker1.setValue(calendar.get(Calendar.YEAR));
		numberpicker1.setFocusable(true);
		numberpicker1.setFocusableInTouchMode(true);
		// Sent first, so confirming without scrolling yields the current year.
		back.passValue(calendar.get(Calendar.YEAR));
		numberpicker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Reads the value back from the picker rather than using newVal; both hold the new
				// year here.
				back.passValue(numberpicker1.getValue());
			}
		});
		Dialog dialog = new AlertDialog.Builder(mActivity).setTitle("设置年份").setPositiveButton("是", sureButtonListener)
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setView(myView).create();
		dialog.show();
	}

	/**
	 * Stores the callback in the public field; the static pickers report through their own
	 * parameters instead.
	 */
	public void getStringValue(StringCallBack stringCallBack){
		this.stringCallBack=stringCallBack;
	}
	public void getLongValue(LongCallBack longCallBack){
		this.longCallBack=longCallBack;
	}
	public void getIntValue(NumberCallBack numberCallBack){
		this.numberCallBack=numberCallBack;
	}
	/**
	 *  日期、时间回调接口
	 */
	public interface StringCallBack{
		public void passValue(String value);
    }
	public interface LongCallBack{
		public void passValue(Long value);
	}
	public interface NumberCallBack{
		public void passValue(int value);
	}
}
