/*
 * Holds process-wide state as static fields that other classes read and write directly: login
 * flags, the current enterprise ids and the application context. getContext returns null until
 * onCreate has run, and setEnterpriseId replaces both ids together.
 */
package com.example.application;

import android.app.Application;
import android.content.Context;

/**
 * 应用：保存全局状态（登录后的开关、当前企业）和应用上下文
 */
public class MyApplication extends Application {

    private static Context context;

    public static boolean isBidManagement = false;// 招投标管理
    public static boolean isPasswordLevel = false;// 密码安全等级低
    public static int isEnterpriseBacklog = 0;
    public static String DataManagementAuth = "";
    public static String DataManagementGlobal_project_id = "";
    public static boolean backlogOperationSuccess = false;

    /** 当前企业，ParamsInterceptor 随每个带 token 的请求发送 */
    public static String enterprise_id = "";
    public static String eid = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is captured once per process so that static helpers such as Util,
        // StatisticsBase and ParamsInterceptor can reach resources and preferences without an
        // Activity.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void setEnterpriseId(String enterprise_id, String eid) {
        MyApplication.enterprise_id = enterprise_id;
        MyApplication.eid = eid;
    }
}
