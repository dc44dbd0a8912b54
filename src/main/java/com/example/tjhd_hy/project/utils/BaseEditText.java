/*
 * Calls the one registered OnMyFocusChangeListener each time the field loses focus; gaining focus
 * calls nothing. Each setter call replaces the listener, and while it is null, focus loss is
 * simply ignored.
 */
package com.example.tjhd_hy.project.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 输入框：失去焦点时通知监听
 */
public class BaseEditText extends AppCompatEditText {

    private OnMyFocusChangeListener listener;

    public interface OnMyFocusChangeListener {
        void onFocusChange();
    }

    public BaseEditText(Context context) {
        super(context);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMyFocusChangeListener(OnMyFocusChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The framework's own focus handling runs before the callback fires.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused && listener != null) {
            listener.onFocusChange();
        }
    }
}
