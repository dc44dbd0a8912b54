/*
 * Tracks the current page, screen and module title in static fields and posts events to the
 * buried-log service. setCurrent_page and onResume restart the timer, and insertData sends the
 * time elapsed since the last restart as duration; onPause does this for the current page. Each
 * event carries page, name, screen and module_title, and posting is skipped while no access token
 * is stored.
 */
package com.example.statistics;

import android.content.Context;

import com.example.application.MyApplication;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.services.ApiService;
import com.example.tokenutils.Token_Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 埋点：页面停留时长和点击，通过埋点日志接口上报；未登录时不上报
 */
public class StatisticsBase {

    public static String current_module_title = "";// 模块标题，如 "消息详情-"

    private static String current_page = "";
    private static String screen = "";
    /**
     * The timer starts at class load, so a duration reported before any setCurrent_page or
     * onResume counts from then.
     */
    private static long pageStart = System.currentTimeMillis();

    /** 进入页面（或页面内的标签），从现在开始计时 */
    public static void setCurrent_page(String page) {
        current_page = page;
        pageStart = System.currentTimeMillis();
    }

    /** 页面被隐藏：上报当前页面的停留时长 */
    public static void onPause() {
        insertData(current_page);
    }

    /** 页面（类名）重新显示 */
    public static void onResume(String className) {
        screen = className;
        // screen is not cleared on pause, so later events still carry the last resumed class name.
        pageStart = System.currentTimeMillis();
    }

    /** 离开当前页面去 name：上报 name 及当前页面的停留时长 */
    public static void insertData(String name) {
        Map<String, String> map = event(name);
        // Example: setCurrent_page at 1000 ms and insertData at 4500 ms send a duration of 3500.
        // The timer is not reset here, so a second call measures from the same start.
        map.put("duration", String.valueOf(System.currentTimeMillis() - pageStart));
        post(map);
    }

    /** 点击：上报 name，不计时长 */
    public static void insertDataNoDuration(String name) {
        post(event(name));
    }

    private static Map<String, String> event(String name) {
        Map<String, String> map = new HashMap<>();
        map.put("page", current_page);
        map.put("name", name);
        map.put("screen", screen);
        map.put("module_title", current_module_title);
        return map;
    }

    private static void post(Map<String, String> map) {
        Context context = MyApplication.getContext();
        // An empty stored token means no one is logged in, so the event is dropped.
        if (Token_Utils.get_access_token(context).isEmpty()) {
            return;
        }
        ApiService apiService = ApiManager.getBuriedInstance().create(ApiService.class);
        // The call is fire-and-forget: responses and failures are ignored, and nothing is retried.
        apiService.postBuriedLog("Biz.Log.Insert", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
