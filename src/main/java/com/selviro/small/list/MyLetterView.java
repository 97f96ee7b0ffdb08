/*
 * Splits the view's height into 27 equal slots. onTouchEvent maps a touch's y position to a slot,
 * and onDraw highlights the slot held in choose. choose is the state the two methods share: a
 * touch sets it and redraws, and up or cancel resets it to -1 and clears the background.
 */
package com.selviro.small.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表右侧的字母索引条：竖排 A–Z 和 #，手指按下或滑过时把所在字母报给监听(每换一个字母报一次)，
 * 按住时高亮该字母并加深背景。
 */
public class MyLetterView extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** 当前按住的字母下标，-1 为没有 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterView(Context context) {
		this(context, null);
	}

	public MyLetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts 12 sp to pixels for the current screen density, so the labels keep their size
		// across screens.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For example, a 540 px tall view gives each of the 27 letters a 20 px slot.
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#8B1A1A") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			// Centers each label horizontally using its measured width.
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2f;
			// The baseline sits halfway between the slot height and the text size below the slot
			// top. For example, slot 1 with 20 px slots and 16 px text gives 20 + 18 = 38.
			float y = singleHeight * i + (singleHeight + paint.getTextSize()) / 2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The slot math in reverse: y = 45 on a 540 px view gives 45 / 540 × 27 = 2.25, which is
		// index 2, "C". A y well above or below the view falls outside 0 to 26 and is ignored
		// below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			break;
		default:
			setBackgroundColor(Color.parseColor("#33000000"));
			// Reports only when the slot changes, so sliding within one letter calls the listener
			// once.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
			break;
		}
		invalidate();
		// Returning true keeps this view receiving the gesture's later move and up events.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
