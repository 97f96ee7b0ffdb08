/*
 * Shows one centered popup over an activity, with a button that opens
 * DefaultActivityDetailsActivity for a given id. The popup is kept in a static field, so a new
 * call first dismisses the previous one. While it is visible, the activity window is dimmed to
 * alpha 0.7. The dismiss listener restores full alpha however the popup closes.
 */
package com.selviro.small.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.selviro.small.R;
import com.selviro.small.activity.DefaultActivityDetailsActivity;

public class ActivityUtils {
    /**
     * Holds only the latest popup, and with it the views of the activity that showed it, until it
     * is replaced.
     */
    private static PopupWindow popupWindow;

    public static View showPopwindow(final Activity activity, final int actid) {
        // Dismissing the old popup fires its listener, which resets alpha to 1 before this call
        // dims the window again.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_activity,
                null);
        Button btn_comment= (Button) view.findViewById(R.id.btn_find_activity);
        btn_comment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentA=new Intent(activity,DefaultActivityDetailsActivity.class);
                // The id travels as an int extra under the key data.
                intentA.putExtra("data",actid);
                activity.startActivity(intentA);
                // Closing after starting the activity runs the dismiss listener, which undoes the
                // dimming.
                popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(activity);
        popupWindow.setContentView(view);
        // 设置PopupWindow可触摸
        popupWindow.setTouchable(true);
        // 点击PopupWindow之外的区域，PopupWindow消失.不过要给PopupWindow设置背景才有效。setBackgroundDrawable()
        popupWindow.setOutsideTouchable(false);
        // 获得焦点。
        popupWindow.setFocusable(true);
        // 设置PopupWindow背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置PopupWindow宽度
        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow高度
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置PopupWindow动画效果
        popupWindow.setAnimationStyle(R.style.popuStyle);
        // 设置PopupWindow显示在中央屏幕
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        popupWindow.update();
        // 设置背景透明度
        final WindowManager.LayoutParams params = activity.getWindow()
                .getAttributes();
        // At alpha 0.7 the activity window is drawn 70% opaque, which darkens it behind the popup.
        params.alpha = 0.7f;
        activity.getWindow().setAttributes(params);

        popupWindow.update();
        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = activity.getWindow()
                        .getAttributes();
                params.alpha = 1f;
                activity.getWindow().setAttributes(params);
            }

        });
        // Returns the inflated content view so callers can reach its widgets.
        return view;
    }
}
