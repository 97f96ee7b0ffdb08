/*
 * Uses ActivityManager's running-task list to check whether this app, identified by the package
 * name "com.selviro.small", has a task running or in front.
 */
package com.selviro.small.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtils {

    public static boolean isRun(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = null;
        // Scans up to 100 tasks and returns true at the first one whose top and base activities
        // both belong to this package; an empty list or no match gives false.
        list = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals("com.selviro.small")
                    && info.baseActivity.getPackageName().equals(
                    "com.selviro.small")) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断app是否在栈顶
     */
    public static boolean isTopActivity(Context ctx) {
        ActivityManager am = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Only the first entry, the front task, is inspected; an empty list gives false.
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);

        if (tasksInfo.size() > 0) {
            // 应用程序位于堆栈的顶层
            if ("com.selviro.small".equals(tasksInfo.get(0).topActivity
                    .getPackageName())) {
                return true;
            }
        }

        return false;
    }

}
