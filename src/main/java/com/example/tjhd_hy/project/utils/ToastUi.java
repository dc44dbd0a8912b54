/*
 * Hands out one shared instance, created on the first getToastEmail call; ToastShow_textview shows
 * the text as a short toast.
 */
package com.example.tjhd_hy.project.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUi {

    private static ToastUi toastUi;

    /**
     * synchronized so that two first calls cannot each create an instance.
     */
    public static synchronized ToastUi getToastEmail() {
        if (toastUi == null) {
            toastUi = new ToastUi();
        }
        return toastUi;
    }

    /** 显示提示文字 */
    public void ToastShow_textview(Context context, View view, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
