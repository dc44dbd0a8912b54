/*
 * Shows an AlertDialog with a message and two buttons, and forwards the pressed button's label to
 * one static listener. Because the listener is static, setting it for one dialog replaces it for
 * all of them. It stays referenced until replaced.
 */
package com.example.tjhd.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 确认提示框：一段提示和两个按钮，点击的按钮文字交给 setOnClickListener 设置的监听
 */
public class HintDialogBase {
    private static OnClickListener listener;

    public static void showDialog(Activity act, String text, String yes, String no) {
        new AlertDialog.Builder(act)
                .setMessage(text)
                .setPositiveButton(yes, (dialog, which) -> onClick(yes))
                .setNegativeButton(no, (dialog, which) -> onClick(no))
                .show();
    }

    /**
     * With no listener set, a press only closes the dialog.
     */
    private static void onClick(String text) {
        if (listener != null) {
            listener.onClick(text);
        }
    }

    public static void setOnClickListener(OnClickListener onClickListener) {
        listener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(String text);
    }
}
