/*
 * dismiss has an empty body, so calling it changes nothing.
 */
package com.example.utils;

/**
 * 申请权限时顶部的说明窗口，权限结果回来后关掉；这里不显示说明窗口，没有要关的。
 */
public class TopWindowUtils {

    public static void dismiss() {
    }
}
