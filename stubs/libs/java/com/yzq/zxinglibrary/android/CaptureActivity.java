/*
 * Stand-in of the scanner library's scan screen (not the real library): a camera is a device, so
 * the code is typed into a text field; "确定" posts it on EventBus as the scanner does and closes.
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yzq.zxinglibrary.bean.code_my_event;

import org.greenrobot.eventbus.EventBus;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText editText = new EditText(this);
        editText.setHint("输入二维码内容");
        Button button = new Button(this);
        button.setText("确定");
        button.setOnClickListener(v -> {
            EventBus.getDefault().post(new code_my_event(editText.getText().toString().trim()));
            finish();
        });
        layout.addView(editText);
        layout.addView(button);
        setContentView(layout);
    }
}
