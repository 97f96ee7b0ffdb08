/*
 * Shows an already-built AlertDialog as a progress box: the dialog_longining layout, with its text
 * set from a string resource, sized as a square of 60% of the screen width. The flag decides
 * whether the dialog can be cancelled. The first overload also cancels the given network engine
 * when the dialog is cancelled; the other two install a listener that does nothing.
 */
package com.selviro.small.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selviro.small.R;
import com.selviro.small.net.INetEngin;

public class DialogAdapter {
	
	public static void createDialog(final AlertDialog dialog ,Activity mActivity,
			final INetEngin iNetEngin,int id,boolean flag)
	{
		dialog.setCancelable(flag);
		// show() comes before setContentView so the AlertDialog has built its own content first
		// and does not replace this view afterwards.
		dialog.show();
		dialog.setContentView(getDialogView(mActivity,id));
	    // Clearing FLAG_ALT_FOCUSABLE_IM lets an input field in the dialog bring up the soft
	    // keyboard.
	    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  
		dialog.getWindow().setLayout(getDialogSize(mActivity,0.6f),getDialogSize(mActivity,0.6f));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling, for example with back when flag is true, stops the engine's request;
				// a null engine is skipped.
				if (iNetEngin!=null) {
					iNetEngin.canCel();
				}
			}
		});
	}

	public static void createDialog2(final AlertDialog dialog ,Activity mActivity,
								    final INetEngin iNetEngin,int id,boolean flag)
	{
		dialog.setCancelable(flag);
		dialog.show();
		dialog.setContentView(getDialogView(mActivity,id));
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setLayout(getDialogSize(mActivity,0.6f),getDialogSize(mActivity,0.6f));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
	}

	public static void createDialog(final AlertDialog dialog ,Activity mActivity,
			final int id,boolean flag)
	{
		dialog.setCancelable(flag);
		dialog.show();
		dialog.setContentView(getDialogView(mActivity,id));
	    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setLayout(getDialogSize(mActivity,0.6f),getDialogSize(mActivity,0.6f));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
	}
	private static int getDialogSize(Activity mActivity,float size)
	{
		WindowManager wm= mActivity.getWindowManager(); 
		Display display=wm.getDefaultDisplay();
		// Both dimensions use the width; for example, 1080 px wide times 0.6 gives a 648 by 648
		// dialog.
		return (int) (display.getWidth()*size);
	}
	private static View getDialogView(Activity mActivity,int textRes)
	{
		View view=LayoutInflater.from(mActivity).inflate(R.layout.dialog_longining, null);
		TextView tx= (TextView) view.findViewById(R.id.progress_explain);
		// textRes must be a string resource id, since setText(int) looks it up.
		tx.setText(textRes);
		return view;
	}
}
