/*
 * Keeps at most one OkHttp WebSocket to the push address, opened with the stored access token in a
 * token header. The listener's callbacks arrive off the main thread, and each one is posted
 * through a main-looper Handler, so messages reach EventBus subscribers on the main thread and
 * lost runs there too. On close or failure, lost clears mWebSocket only if it still holds that
 * same socket. closeConnect clears it at once, so init_Socket can connect again afterwards.
 */
package com.example.tjhd.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.tjhd.api.ApiManager;
import com.example.tjhd.mqtt.MqttMessageEvent;
import com.example.tokenutils.Token_Utils;

import org.greenrobot.eventbus.EventBus;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 首页的推送连接：带着登录的 token 连上 SOCKET_HEAD，每条推送在主线程以 MqttMessageEvent 发出。
 */
public class Socket {
    private final Context mContext;
    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WebSocket mWebSocket;

    public Socket(Context context) {
        mContext = context;
    }

    /** 已连着时不再连 */
    public void init_Socket(boolean connect) {
        // A held socket, even one that is still connecting, blocks a second connection.
        if (mWebSocket != null) {
            return;
        }
        Request request = new Request.Builder().url(ApiManager.address(ApiManager.SOCKET_HEAD))
                .header("token", Token_Utils.get_access_token(mContext)).build();
        mWebSocket = mClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                mHandler.post(() -> EventBus.getDefault().post(new MqttMessageEvent(text)));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the server's close with the normal-closure code 1000.
                webSocket.close(1000, null);
                mHandler.post(() -> lost(webSocket));
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                mHandler.post(() -> lost(webSocket));
            }
        });
    }

    private void lost(WebSocket webSocket) {
        // Example: closeConnect drops socket A, init_Socket opens B, then A's late failure
        // arrives; this check keeps B.
        if (mWebSocket == webSocket) {
            mWebSocket = null;
        }
    }

    public void closeConnect() {
        if (mWebSocket != null) {
            mWebSocket.close(1000, null);
            mWebSocket = null;
        }
    }
}
