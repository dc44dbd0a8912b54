package com.example.tjhd.fragment.interf;

/**
 * fragment 把模块的条数（"待办" 或 "消息"）告诉首页。
 */
public interface IFragmentCallback {
    void sendMsgToActivity(String str, int number);
}
