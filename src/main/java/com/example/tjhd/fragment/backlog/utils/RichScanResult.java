package com.example.tjhd.fragment.backlog.utils;

import android.app.Activity;
import android.content.Intent;

import com.example.base.Util;
import com.example.tjhd.panorama.WebActivity;
import com.yzq.zxinglibrary.bean.code_my_event;

/**
 * 扫一扫结果：网址用网页打开，其他内容提示出来
 */
public class RichScanResult {
    private Activity act;

    public RichScanResult(Activity act) {
        this.act = act;
    }

    public void ScanResultDispose(code_my_event code_result) {
        String code = code_result.getCode();
        if (code.startsWith("http://") || code.startsWith("https://")) {
            Intent intent = new Intent(act, WebActivity.class);
            intent.putExtra("url", code);
            act.startActivity(intent);
        } else {
            Util.showToast(act, code);
        }
    }
}
