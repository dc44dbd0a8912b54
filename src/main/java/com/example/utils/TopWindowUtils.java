package com.example.utils;

import android.widget.PopupWindow;

/**
 * 申请权限时顶部的说明窗口，权限结果回来后关掉。
 */
public class TopWindowUtils {
    private static PopupWindow mPopupWindow;

    public static void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
    }
}
