/*
 * Reads phone and uid from the private "tjhd" preferences and can wipe them; Token_Utils reads
 * access_token from the same file, so DeleteAll drops the token as well.
 */
package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录信息（SharedPreferences "tjhd"）
 */
public class Utils_Sp {

    static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("tjhd", Context.MODE_PRIVATE);
    }

    /** 清除登录信息 */
    public static void DeleteAll(Context context) {
        // commit writes synchronously, so the values are gone when the method returns.
        sp(context).edit().clear().commit();
    }

    public static String get_phone(Context context) {
        return sp(context).getString("phone", "");
    }

    public static String get_uid(Context context) {
        return sp(context).getString("uid", "");
    }
}
