/*
 * Holds one flag, set in the constructor and only read afterwards through ismBoolean.
 */
package com.example.tjhd.socket;

/**
 * 打开（true）或关闭（false）首页的推送连接。
 */
public class socketEvent {
    private boolean mBoolean;

    public socketEvent(boolean mBoolean) {
        this.mBoolean = mBoolean;
    }

    public boolean ismBoolean() {
        return mBoolean;
    }
}
