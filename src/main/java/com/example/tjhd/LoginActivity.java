/*
 * Sends the trimmed phone and the password as typed to the login endpoint, showing the shared
 * loading dialog until the reply arrives. A reply with code 200 and a parseable data object leads
 * to onLogin. onLogin stores the phone, uid and access token in the tjhd preferences and copies
 * two flags into MyApplication. It then either notifies an open MainActivity through EventBus or
 * starts a new one, and finishes the login page. Any other reply shows the server's message, and a
 * transport failure shows a network toast.
 */
package com.example.tjhd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.example.application.MyApplication;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.MainActivityCollector;
import com.example.base.Util;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.eventbus.Login_Eventbus;
import com.example.tjhd.socket.socketEvent;
import com.example.utils.Utils_Json;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录：手机号和密码换取 token，保存后进入首页
 */
public class LoginActivity extends BaseActivity implements BaseInterface {

    private EditText mPhone, mPassword;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mPhone = findViewById(R.id.activity_login_phone);
        mPassword = findViewById(R.id.activity_login_password);
        mButton = findViewById(R.id.activity_login_button);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViewOper() {
        mButton.setOnClickListener(v -> postLogin());
    }

    private void postLogin() {
        // The phone is trimmed but the password is not, so spaces in a password are kept.
        String phone = mPhone.getText().toString().trim();
        Util.showdialog(act, "登录中…");
        ApiService apiService = ApiManager.getLoginInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postLogin(phone, mPassword.getText().toString());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is dismissed first on both paths so it never outlives the request.
                Util.dialog_dismiss();
                String body = responseCode.getBodyString(response);
                // getBodyString falls back to the error body, so a server message is still
                // available for the toast below.
                if (Utils_Json.getCode_result(body).equals("200")) {
                    try {
                        onLogin(phone, new JSONObject(body).getJSONObject("data"));
                        // Returning skips the failure toast. A missing or malformed data object
                        // falls through to it instead.
                        return;
                    } catch (JSONException e) {
                    }
                }
                Util.showToast(act, Utils_Json.getCode_msg(body));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
                Util.showToast(act, "网络连接失败");
            }
        });
    }

    private void onLogin(String phone, JSONObject data) {
        // commit, unlike apply, writes before returning, so the values are stored before the next
        // screen or request reads them.
        getSharedPreferences("tjhd", Context.MODE_PRIVATE).edit()
                .putString("phone", phone)
                .putString("uid", Utils_Json.getStrVal(data, "uid"))
                .putString("access_token", Utils_Json.getStrVal(data, "access_token"))
                .commit();
        // optBoolean reads a missing or non-boolean key as false.
        MyApplication.isPasswordLevel = data.optBoolean("password_level");
        MyApplication.isBidManagement = data.optBoolean("bid_management");
        // An open MainActivity stays behind after logout, so it is refreshed through events
        // instead of stacking a second one on top.
        if (isMainOpen()) {
            EventBus.getDefault().post(new Login_Eventbus());
            EventBus.getDefault().post(new socketEvent(true));
        } else {
            startActivity(new Intent(act, MainActivity.class));
        }
        // The page finishes in both branches, so Back does not return to the login form.
        finish();
    }

    /** 首页仍打开着（退出登录时它留在下面） */
    private boolean isMainOpen() {
        // Only a MainActivity that is not finishing counts. One that is finishing stays in the
        // list until removeActivity is called for it.
        for (Activity activity : MainActivityCollector.activities) {
            if (!activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
