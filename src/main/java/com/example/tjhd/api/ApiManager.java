/*
 * Builds and caches the app's Retrofit clients and holds the base addresses and path constants
 * they use. Each public getter lazily creates one client on its first call and then returns the
 * same object. Every client comes from initializeApi, which gives it its own in-memory cookie jar
 * keyed by host, a ParamsInterceptor built from the getter's type number, 180-second timeouts and
 * a Gson converter with a fixed date format. Base addresses pass through address(), so the
 * tjhd.server system property can redirect every client to another server.
 */
package com.example.tjhd.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * API管理类
 * @noinspection ALL
 */
public class ApiManager {

    public static final String VERSION_NUMBER = "版本号  5.58.0";

    public static final String POST_LOGIN = "login/";
    public static final String POST_USER = "user/";
    public static final String POST_TASK = "task/";
    public static final String POST_VERSION = "version/";
    public static final String POST_FORM = "form/";
    public static final String POST_BIM = "bim/";
    public static final String POST_FRAME = "frame/";


    public static final String POST_VALUE = " ";


    public static final String SOCKET_HEAD = "wss://ws.buildhub.example:443";

    //9D网页的地址
    public static final String WEB_9D_HEAD = "https://9d.buildhub.example/";

    //OSS 图片的地址
    public static final String OSS_HEAD = "https://onlineoss.buildhub.example/";

    //OSS地址
    public static final String OSS_URL = "https://api3.buildhub.example/";

    //mqtt，信息推送URL
    public static final String MQTT_URL = "wss://message.buildhub.example:8084/mqtt";

    public static final String MQTT_TOPIC = "o";

    //3d模型图片地址
    public static final String WEB_GL_HEAD = "https://modeling.buildhub.example/main.html";

    //api2生产服务器地址
    public static final String BASE_URL = "https://api2.buildhub.example/";

    //auth生产服务器地址
    public static final String BASE_LOGIN_AUTH_URL = "https://auth.buildhub.example/";

    public static final String BURIED_LOGS_HEAD = "https://api2.buildhub.example/biz/";


    /**
     * Each field caches one client, so all callers of one getter share its cookies, interceptor
     * and connections; separate getters never share cookies.
     */
    private static Retrofit loginInstance;
    private static Retrofit buriedInstance;
    private static Retrofit instance;
    private static Retrofit noTokenInstance;
    private static Retrofit api3Instance;

    /**
     * 登录用
     */
    public static synchronized Retrofit getLoginInstance() {
        if (loginInstance == null) {
            // The second argument only goes to ParamsInterceptor: login uses 1, the default and
            // buried-log clients use 2, and the no-token and api3 clients use 3.
            loginInstance = initializeApi(BASE_LOGIN_AUTH_URL,1);
        }
        return loginInstance;
    }

    /**
     * 埋点日志用
     */
    public static synchronized Retrofit getBuriedInstance() {
        if (buriedInstance == null) {
            buriedInstance = initializeApi(BURIED_LOGS_HEAD,2);
        }
        return buriedInstance;
    }

    /**
     * 默认
     */
    public static synchronized Retrofit getInstance() {
        if (instance == null) {
            instance = initializeApi(BASE_URL,2);
        }
        return instance;
    }

    /**
     * 没有token
     */
    public static synchronized Retrofit getNoTokenInstance() {
        if (noTokenInstance == null) {
            // This has the same base URL as getInstance but type 3, so it is a separate client
            // with a separate cookie store.
            noTokenInstance= initializeApi(BASE_URL,3);
        }
        return noTokenInstance;
    }

    /**
     * Api3使用
     */
    public static synchronized Retrofit getApi3Instance() {
        if (api3Instance == null) {
            api3Instance= initializeApi(OSS_URL,3);
        }
        return api3Instance;
    }

    /**
     * 创建retrofit
     */
    private static Retrofit initializeApi(String url,int type) {
        // The public getters already hold this class lock, and Java monitors are reentrant, so
        // taking it again here does not block.
        synchronized (ApiManager.class) {
            // 创建 Gson 实例
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
            // 创建 OkHttpClient，按 host 在内存中保存 Cookie
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .cookieJar(new CookieJar() {
                        // The store lives inside the anonymous jar, so each client built here
                        // keeps its own cookies in memory only, and they are lost when the process
                        // ends.
                        private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();
                        // Each response replaces the host's whole list rather than merging with
                        // it, so a response that sets one cookie drops the others saved for that
                        // host.
                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            // 保存 Cookie
                            cookieStore.put(url.host(), cookies);
                        }
                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            List<Cookie> cookies = cookieStore.get(url.host());
                            // This returns an empty list instead of null when nothing is stored
                            // for the host, because OkHttp expects a list here.
                            return cookies != null ? cookies : new ArrayList<>();
                        }
                    })
                    .addInterceptor(new ParamsInterceptor(type))
                    .connectTimeout(180, TimeUnit.SECONDS)
                    .readTimeout(180, TimeUnit.SECONDS)
                    .writeTimeout(180, TimeUnit.SECONDS)
                    .build();
            // 创建 Retrofit
            return new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpClient)
                    .baseUrl(address(url))
                    .build();
        }
    }

    /**
     * The setting tjhd.server (a system property such as http://127.0.0.1:8080) points a written
     * address at that server, its path kept; ws/wss addresses become ws. Unset, the written
     * address stays.
     */
    public static String address(String written) {
        // The property is read on every call, so changing it after a client is built does not move
        // that client.
        String server = System.getProperty("tjhd.server");
        if (server == null) {
            return written;
        }
        int start = written.indexOf('/', written.indexOf("://") + 3);
        String path = start < 0 ? "" : written.substring(start);
        // Dropping one trailing slash stops a doubled slash when the kept path, which starts with
        // /, is appended.
        server = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        // replaceFirst swaps only the leading http, so an https server gives wss and an http
        // server gives ws. The kept path ends in /, which Retrofit requires of a base URL.
        return (written.startsWith("ws") ? server.replaceFirst("^http", "ws") : server) + path;
    }
}
