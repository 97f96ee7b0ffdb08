/*
 * Shows one of two small option menus as a PopupWindow over an Activity and reports the tapped row
 * to the caller's Handler as a Message.what code. Each show method inflates a layout, attaches one
 * shared click listener to its rows, configures and places the popup, then dims the Activity
 * window to alpha 0.7 until the popup is dismissed. A tap dismisses the popup first and then sends
 * the code. Both methods keep the popup in the same static field, so opening either menu closes
 * whichever one is already showing.
 */
package com.selviro.small.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selviro.small.R;

public class RecommFriendUtils {
    /**
     * Holds the popup shown most recently by either method; the click listeners dismiss whatever
     * it points to at the moment a row is tapped.
     */
    private static PopupWindow popupWindow;

    public static void showPopwindow(final Activity activity, final Handler handler, View viewX) {
        // Closing the previous popup here fires its dismiss listener, which resets the window
        // alpha to 1 before this call dims it again.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_recomm_friend, null);

        final LinearLayout ll_grade = (LinearLayout) view.findViewById(R.id.ll_grade);
        final LinearLayout ll_liveness = (LinearLayout) view.findViewById(R.id.ll_liveness);
        final LinearLayout ll_wine_number = (LinearLayout) view.findViewById(R.id.ll_wine_number);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                // Codes: grade row gives 1, liveness row 2, wine number row 3.
                switch (v.getId()) {
                    case R.id.ll_grade:
                        msg.what = 1;
                        break;
                    case R.id.ll_liveness:
                        msg.what = 2;
                        break;
                    case R.id.ll_wine_number:
                        msg.what = 3;
                        break;
                    // The listener is attached only to the three rows below, so taps in this popup
                    // never produce the default code 4.
                    default:
                        msg.what = 4;
                        break;

                }
                // Dismissing first restores the window alpha through the dismiss listener before
                // the code is handed to the handler.
                popupWindow.dismiss();
                handler.sendMessage(msg);
            }
        };
        ll_grade.setOnClickListener(listener);
        ll_liveness.setOnClickListener(listener);
        ll_wine_number.setOnClickListener(listener);

        popupWindow = new PopupWindow(activity);
        popupWindow.setContentView(view);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        // Focusable lets the popup receive key events such as back.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Size comes from dimension resources, truncated from float pixels to whole pixels by the
        // int cast.
        popupWindow.setWidth((int) activity.getResources().getDimension(R.dimen.DIMEN_182PX));
        popupWindow.setHeight((int) activity.getResources().getDimension(R.dimen.DIMEN_332PX));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.popuStyle);

        int[] location = new int[2];
        viewX.getLocationOnScreen(location);

        // NO_GRAVITY makes x and y the popup's top-left corner; x puts the left edge DIMEN_166PX
        // in from the screen's right edge, and y is the bottom of viewX on screen. For example, a
        // 1080-pixel-wide screen with DIMEN_166PX resolving to 166 gives x = 914, and an anchor
        // whose top is at 200 with height 96 gives y = 296.
        popupWindow.showAtLocation(viewX, Gravity.NO_GRAVITY, UtilsTools.screenWidth(activity) - (int)activity.getResources().getDimension(R.dimen.DIMEN_166PX), location[1] + viewX.getHeight());
        // The dimming is written into the Activity's own window attributes and stays until the
        // dismiss listener below sets alpha back to 1.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.7f;
        activity.getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 1f;
                activity.getWindow().setAttributes(params);
            }
        });
    }


    /**
     * Same flow as showPopwindow with the four-row pop_wine_kiln layout: chateau gives 1, country
     * 2, city 3, times 4; only these four rows carry the listener, so the default code 5 is not
     * produced by taps here.
     */
    public static void showTwoPopwindow(final Activity activity, final Handler handler, View viewX) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_wine_kiln, null);

        LinearLayout ll_chateau_ = (LinearLayout) view.findViewById(R.id.wine_kiln_chateau_ll);
        LinearLayout ll_country = (LinearLayout) view.findViewById(R.id.wine_kiln_country_ll);
        LinearLayout ll_wine_city = (LinearLayout) view.findViewById(R.id.wine_kiln_city_ll);
        LinearLayout ll_wine_times = (LinearLayout) view.findViewById(R.id.wine_kiln_times_ll);


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                switch (v.getId()) {
                    case R.id.wine_kiln_chateau_ll:
                        msg.what = 1;
                        break;
                    case R.id.wine_kiln_country_ll:
                        msg.what = 2;
                        break;
                    case R.id.wine_kiln_city_ll:
                        msg.what = 3;
                        break;
                    case R.id.wine_kiln_times_ll:
                        msg.what = 4;
                        break;
                    default:
                        msg.what = 5;
                        break;

                }
                popupWindow.dismiss();
                handler.sendMessage(msg);
            }
        };
        ll_chateau_.setOnClickListener(listener);
        ll_country.setOnClickListener(listener);
        ll_wine_city.setOnClickListener(listener);
        ll_wine_times.setOnClickListener(listener);

        popupWindow = new PopupWindow(activity);
        popupWindow.setContentView(view);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setWidth((int) activity.getResources().getDimension(R.dimen.DIMEN_166PX));
        popupWindow.setHeight((int) activity.getResources().getDimension(R.dimen.DIMEN_320PX));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.popuStyle);

        int[] location = new int[2];
        viewX.getLocationOnScreen(location);
        // These are extra offsets, which showAsDropDown measures from the anchor's bottom-left
        // corner.
        int x = (int) activity.getResources().getDimension(R.dimen.DIMEN_25PX);
        int y = (int) activity.getResources().getDimension(R.dimen.DIMEN_30PX);

        // The horizontal offset is screen width minus anchor width plus DIMEN_25PX. For example, a
        // 1080-pixel screen, a 100-pixel anchor and 25 pixels give 1005 pixels right of the
        // anchor's left edge, while y drops the popup DIMEN_30PX below the anchor.
        popupWindow.showAsDropDown(viewX, UtilsTools.screenWidth(activity) - viewX.getWidth() + x, y);

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.7f;
        activity.getWindow().setAttributes(params);
        // update pushes the popup's current settings to the window that is already showing.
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
