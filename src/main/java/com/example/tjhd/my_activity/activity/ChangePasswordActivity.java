/*
 * Sets a new account password. The save button checks the two trimmed entries, then posts the
 * value to User.Account.SetPassword behind a progress dialog. A 200 reply shows a toast, sets
 * RESULT_OK without data and closes the screen. A 10101 reply clears stored preferences, closes
 * all activities and opens login, and any other code shows the server message.
 */
package com.example.tjhd.my_activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修改密码：两次输入一致才保存，保存成功后返回 RESULT_OK
 */
public class ChangePasswordActivity extends BaseActivity implements BaseInterface {
    private EditText mPassword, mPasswordAgain;
    private Button mSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // initView must run first, because initViewOper attaches the click listener to mSave,
        // which is null until then.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mPassword = findViewById(R.id.activity_change_password_password);
        mPasswordAgain = findViewById(R.id.activity_change_password_password_again);
        mSave = findViewById(R.id.activity_change_password_save);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViewOper() {
        mSave.setOnClickListener(v -> {
            // Both entries are trimmed before they are compared, so "abc " and "abc" count as the
            // same password and "abc" is what is sent.
            String password = mPassword.getText().toString().trim();
            // An empty or all-space first entry stops here, before the match check.
            if (password.isEmpty()) {
                Util.showToast(act, "请输入新密码");
            } else if (!password.equals(mPasswordAgain.getText().toString().trim())) {
                Util.showToast(act, "两次输入的密码不一致");
            } else {
                setPassword(password);
            }
        });
    }

    private void setPassword(String password) {
        // The dialog opened here is closed in both onResponse and onFailure, so every outcome
        // clears it.
        Util.showdialog(act, "");
        ApiService service = ApiManager.getInstance().create(ApiService.class);
        service.postUser_SetPassword("User.Account.SetPassword", password).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(result);
                // The dialog is dismissed before branching, so each branch runs with it already
                // gone.
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    Util.showToast(act, "密码修改成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(result));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // On a network failure only the dialog closes; no message is shown and the entries
                // stay for another try.
                Util.dialog_dismiss();
            }
        });
    }
}
