/*
 * Static registry of open MainActivity instances. The list is public so that LoginActivity can
 * scan it directly, and finishAll finishes and forgets every entry.
 */
package com.example.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的首页（MainActivity）。登录页看 activities 是否为空，决定通知已打开的首页还是打开一个新的。
 */
public class MainActivityCollector {
    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // The loop walks a copy so that removals during finishing cannot disturb iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
