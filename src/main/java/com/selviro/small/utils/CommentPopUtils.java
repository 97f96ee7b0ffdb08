/*
 * Shows a bottom popup with a comment box and a send button, and reports to a handler through
 * Bundle messages. Sending non-empty text posts data=comment with the given position, then
 * dismisses. Every dismissal, including that one, then posts a second message with data=null and
 * no position. The keyboard is raised 300 ms after showing, from a Timer thread. One static popup
 * is kept and replaced on each call.
 */
package com.selviro.small.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.selviro.small.R;

import java.util.Timer;
import java.util.TimerTask;

public class CommentPopUtils {
    /**
     * Shared across calls; the click handler dismisses whatever popup is current when it runs.
     */
    private static PopupWindow popupWindow;

    public static void showPopwindow(final Activity activity, final Handler handler,
                                     View viewb, final int position) {
        // Closing the previous popup sends its null-data message to the handler given on that
        // earlier call.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_comment,
                null);
        Button btn_comment = (Button) view.findViewById(R.id.btn_comment);
        final TextView et_comment = (TextView) view
                .findViewById(R.id.et_comment);
        btn_comment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = et_comment.getText().toString();
                // Empty input only shows a toast and leaves the popup open, so no message is sent.
                if (StringUtils.isEmpty(comment)) {
                    Toast.makeText(activity, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("data", comment);
                    // Position is echoed back so the receiver can match the text to its item; for
                    // example, showPopwindow(..., 3) followed by sending hi posts data=hi,
                    // position=3.
                    bundle.putInt("position", position);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                    popupWindow.dismiss();
                }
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
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        // 设置PopupWindow高度
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置PopupWindow动画效果
        popupWindow.setAnimationStyle(R.style.popuStyle);
        // 设置PopupWindow显示在屏幕底部
        popupWindow.showAtLocation(et_comment, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
        // Focus is taken before the delayed task, so the keyboard opens onto this field.
        et_comment.requestFocus();
        // 300毫秒后执行，延迟弹出键盘
        final Timer timer = new Timer();
        // The task runs on the Timer's own thread, not the UI thread.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_comment,
                        InputMethodManager.RESULT_SHOWN);
                imm.toggleSoftInput(
                        InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
                // The single task is done: the timer's thread ends.
                timer.cancel();
            }
        }, 300);

        popupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // A null data value marks a close without new text, so receivers must check it
                // before using the string.
                bundle.putString("data", null);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });

    }
}
