/*
 * Shows a short or long toast with the application context from OxbixApplication, so callers need
 * no Context of their own.
 */
package com.selviro.small.utils;

import android.widget.Toast;

import com.selviro.small.OxbixApplication;

public class ToastTool {
    public static void showNormalShort(String msg) {
        Toast.makeText(OxbixApplication.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showNormalLong(String msg) {
        Toast.makeText(OxbixApplication.getApplication(), msg, Toast.LENGTH_LONG).show();
    }
}
