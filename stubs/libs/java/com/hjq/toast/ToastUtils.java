/*
 * Stand-in of the toast library (com.hjq.toast), written from its callers in this project: shows
 * an Android Toast on the main thread, whichever thread calls it.
 */
package com.hjq.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.example.application.MyApplication;

public class ToastUtils {

    public static void show(CharSequence text) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(MyApplication.getContext(), text, Toast.LENGTH_SHORT).show());
    }
}
