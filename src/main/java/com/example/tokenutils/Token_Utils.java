/*
 * Reads access_token from the private "tjhd" preferences, returning an empty string when none is
 * stored.
 */
package com.example.tokenutils;

import android.content.Context;

/**
 * 登录时保存的 access token
 */
public class Token_Utils {

    public static String get_access_token(Context context) {
        return context.getSharedPreferences("tjhd", Context.MODE_PRIVATE).getString("access_token", "");
    }
}
