/*
 * Shows an action popup for one article below an anchor view, with like, comment and favourite
 * rows. Counts and icon states come from the ArticleDTO, and tapping a row dismisses the popup and
 * sends code 1, 2 or 3 to the caller's Handler. While the popup is open the Activity window is
 * dimmed to alpha 0.7, and the dismiss listener restores it to 1. Because the popup lives in one
 * static field, a new popup closes the previous one first.
 */
package com.selviro.small.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selviro.small.R;
import com.selviro.small.dto.ArticleDTO;

public class WinePopUtils {
    /**
     * The popup shown last; the click listener dismisses whatever it holds when a row is tapped.
     */
    private static PopupWindow popupWindow;

    public static void showPopwindow(final Activity activity, final Handler handler, View viewb, ArticleDTO articleDto) {
        // Dismissing the old popup runs its dismiss listener, so alpha is back at 1 before this
        // call dims it again.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_wine, null);

        TextView tv_zan = (TextView) view.findViewById(R.id.tv_zan);
        TextView tv_comment_number = (TextView) view.findViewById(R.id.tv_comment_number);
        ImageView iv_zan = (ImageView) view.findViewById(R.id.iv_zan);
        ImageView iv_collect = (ImageView) view.findViewById(R.id.iv_collect);

        LinearLayout ll_zan = (LinearLayout) view.findViewById(R.id.ll_zan);
        LinearLayout ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
        LinearLayout ll_collect = (LinearLayout) view.findViewById(R.id.ll_collect);

        // Counts of 100 and above show "99+", 0 to 99 show the number itself, and null shows 0.
        // For example, 150 gives "点赞(99+)".
        if (articleDto.getLikeCount() != null) {
            if (articleDto.getLikeCount() > 99) {
                tv_zan.setText("点赞(99+)");
            } else {
                tv_zan.setText("点赞(" + articleDto.getLikeCount() + ")");
            }
        } else {
            tv_zan.setText("点赞(0)");
        }

        // The comment count follows the same 99+ rule as the like count.
        if (articleDto.getCommentCount() != null) {
            if (articleDto.getCommentCount() > 99) {
                tv_comment_number.setText("评论(99+)");
            } else {
                tv_comment_number.setText("评论(" + articleDto.getCommentCount() + ")");
            }
        } else {
            tv_comment_number.setText("评论(" + 0 + ")");
        }


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                // Codes: like gives 1, comment 2, favourite 3; only these three rows get the
                // listener, so default 4 does not come from this popup.
                switch (v.getId()) {
                    case R.id.ll_zan:
                        msg.what = 1;
                        break;
                    case R.id.ll_comment:
                        msg.what = 2;
                        break;
                    case R.id.ll_collect:
                        msg.what = 3;
                        break;
                    default:
                        msg.what = 4;
                        break;

                }
                // Dismissing first restores the window alpha before the code is queued for the
                // handler.
                popupWindow.dismiss();
                handler.sendMessage(msg);
            }
        };
        ll_zan.setOnClickListener(listener);
        ll_comment.setOnClickListener(listener);
        ll_collect.setOnClickListener(listener);


        if (articleDto != null) {
            // ico_home_zaned is used when isLiked is true and ico_home_zan otherwise; the collect
            // icon follows isFavorited the same way.
            if (articleDto.isLiked()) {
                iv_zan.setBackgroundResource(R.mipmap.ico_home_zaned);
            } else {
                iv_zan.setBackgroundResource(R.mipmap.ico_home_zan);
            }

            if (articleDto.isFavorited()) {
                iv_collect.setBackgroundResource(R.mipmap.ico_home_collected);
            } else {
                iv_collect.setBackgroundResource(R.mipmap.ico_home_collect);
            }
        }

        popupWindow = new PopupWindow(activity);
        popupWindow.setContentView(view);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Width and height come from dimension resources, truncated from float pixels to int.
        popupWindow.setWidth((int) activity.getResources().getDimension(R.dimen.DIMEN_166PX));
        popupWindow.setHeight((int) activity.getResources().getDimension(R.dimen.DIMEN_250PX));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.popuStyle);

        int[] location = new int[2];
        viewb.getLocationOnScreen(location);

        // With no offsets, the popup's top-left corner is placed at the anchor's bottom-left
        // corner.
        popupWindow.showAsDropDown(viewb);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.7f;
        activity.getWindow().setAttributes(params);
        // update applies the popup's current settings to the window already on screen.
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 1f;
                activity.getWindow().setAttributes(params);
            }
        });
    }
}
