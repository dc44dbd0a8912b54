/*
 * Every subclass instance registers with ActivityCollectorTJ on create and unregisters on destroy.
 * The act field lets subclass lambdas and callbacks pass the activity without qualifying this.
 */
package com.example.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 页面基类：登记到 ActivityCollectorTJ，以便登录失效时一并关闭
 */
public class BaseActivity extends AppCompatActivity {

    protected Activity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        ActivityCollectorTJ.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollectorTJ.removeActivity(this);
    }

    /** 点击返回按钮关闭页面 */
    protected void finishAct(ImageView finish) {
        // Any click on the given view closes the current page.
        finish.setOnClickListener(v -> finish());
    }
}
