/*
 * Edits a search keyword: the box starts with the caller's "keyword" extra, and the button returns
 * the trimmed text under the same key with RESULT_OK.
 */
package com.example.tjhd.fragment.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.example.base.BaseActivity;
import com.example.tjhd.R;

/**
 * 搜索消息：输入关键字，点搜索回传 keyword
 */
public class MessageSeachActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_seach);
        EditText mEditText = findViewById(R.id.activity_message_seach_edit);
        mEditText.setText(getIntent().getStringExtra("keyword"));
        findViewById(R.id.activity_message_seach_button).setOnClickListener(v -> {
            Intent intent = new Intent();
            // The text is trimmed, so a box holding only spaces returns an empty keyword.
            intent.putExtra("keyword", mEditText.getText().toString().trim());
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }
}
