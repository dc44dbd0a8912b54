/*
 * Keeps a static list of open activities, which BaseActivity adds in onCreate and removes in
 * onDestroy, so that every recorded page can be finished at once. The list is a plain,
 * unsynchronized ArrayList.
 */
package com.example.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面（BaseActivity），用于一次关闭
 */
public class ActivityCollectorTJ {

    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 关闭所有记录的页面 */
    public static void finishAll() {
        // The loop walks a copy, so removeActivity calls made on the same list from
        // BaseActivity.onDestroy cannot change the list being iterated.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is emptied even for pages that were already finishing.
        activities.clear();
    }

    /** 登录失效：关闭所有记录的页面和当前页面（如首页，它不在记录中） */
    public static void finishAll(Activity current) {
        finishAll();
        if (current != null && !current.isFinishing()) {
            current.finish();
        }
    }

    /** 退出登录：关闭所有记录的页面；首页不在记录中，留下，重新登录后刷新 */
    public static void finishAll(String tag) {
        // The tag is not read, so this behaves exactly like finishAll().
        finishAll();
    }
}
