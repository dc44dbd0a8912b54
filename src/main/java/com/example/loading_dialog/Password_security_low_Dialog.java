/*
 * A Dialog that tells the user the password of the given phone account is weak. Its one button
 * opens ChangePasswordActivity through the caller's ActivityResultLauncher, so the caller
 * registers that launcher and handles the result. The button itself does not dismiss the dialog,
 * so closing it depends on what the caller does with the result.
 */
package com.example.loading_dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import com.example.tjhd.R;
import com.example.tjhd.my_activity.activity.ChangePasswordActivity;

/**
 * 密码安全等级低：提示修改密码，按钮经调用方的 launcher 打开修改密码页（保存后返回 RESULT_OK）
 */
public class Password_security_low_Dialog extends Dialog {
    private Activity act;
    private ActivityResultLauncher<Intent> launcher;
    private String phone;

    public Password_security_low_Dialog(Activity act, ActivityResultLauncher<Intent> launcher, String phone) {
        super(act);
        this.act = act;
        this.launcher = launcher;
        // The phone is only used to build the message text.
        this.phone = phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_password_security_low);
        TextView mContent = findViewById(R.id.dialog_password_security_low_content);
        mContent.setText("账号" + phone + "的密码安全等级过低，请修改密码后继续使用");
        // launch starts the page through the launcher, so its result reaches the callback the
        // caller registered, not this dialog.
        findViewById(R.id.dialog_password_security_low_button).setOnClickListener(v ->
                launcher.launch(new Intent(act, ChangePasswordActivity.class)));
    }
}
