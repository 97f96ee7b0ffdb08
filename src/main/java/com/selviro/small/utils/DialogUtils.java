/*
 * Creates an AlertDialog holding a given layout, sized by fractions of the display width and
 * height, and returns it hidden for the caller to show.
 */
package com.selviro.small.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class DialogUtils {

    public static AlertDialog createDiaLog(Activity activity, int resoureLayout,float wRate,float hRate)
    {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        // Showing once runs the dialog's creation, so the custom view set next is not overwritten;
        // dismissing right away leaves the dialog hidden.
        dialog.show();
        dialog.dismiss();
        dialog.setContentView(getDialogView(activity,resoureLayout));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // For example, rates 0.8 and 0.5 on a 1080 by 1920 display give 864 by 960.
        dialog.getWindow().setLayout(setDilogWidth(activity,wRate),setDilogHeight(activity,hRate));
        return dialog;
    }
    public static  View getDialogView(Activity activity, int resoureLayout)
    {
        View v = LayoutInflater.from(activity).inflate(resoureLayout, null);
        return v;
    }
    public static int setDilogWidth(Activity activity,float rate)
    {
        return (int) (activity.getWindowManager().getDefaultDisplay().getWidth() * rate);
    }
    public static int setDilogHeight(Activity activity,float rate)
    {
        return (int) (activity.getWindowManager().getDefaultDisplay().getHeight() * rate);
    }
}
