/*
 * Dialog subclass whose two-argument constructor applies the MyDialogStyleBottom style whatever
 * theme value is passed; the one-argument form uses the platform default.
 */
package com.selviro.small.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.selviro.small.R;

public class ClearDialogBlackBg extends Dialog {
	public ClearDialogBlackBg(Context context, int theme) {
		super(context, R.style.MyDialogStyleBottom);
	}

	public ClearDialogBlackBg(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
