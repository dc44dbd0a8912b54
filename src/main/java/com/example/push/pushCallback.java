/*
 * An immutable holder for a push click's redirect and type. Both are set once in the constructor
 * and read through getters.
 */
package com.example.push;

/**
 * 推送点击事件：redirect 是要打开的页面（"todoPage" 待办、"messagePage" 消息），type 是待办的分类。
 */
public class pushCallback {
    private String redirect;
    private String type;

    public pushCallback(String redirect, String type) {
        this.redirect = redirect;
        this.type = type;
    }

    public String getRedirect() {
        return redirect;
    }

    public String getType() {
        return type;
    }
}
