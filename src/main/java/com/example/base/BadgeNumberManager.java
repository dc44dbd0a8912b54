/*
 * Sets the launcher icon badge through ShortcutBadger. A positive number shows that count, and
 * zero or a negative number removes the badge.
 */
package com.example.base;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 桌面图标上的未读角标，0 时去掉。
 */
public class BadgeNumberManager {
    public static void setBadgeNumber(Context context, int number) {
        if (number > 0) {
            ShortcutBadger.applyCount(context, number);
        } else {
            ShortcutBadger.removeCount(context);
        }
    }
}
