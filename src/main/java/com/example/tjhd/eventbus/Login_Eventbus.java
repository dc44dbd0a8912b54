package com.example.tjhd.eventbus;

/** 登录成功：已打开的首页重新加载 */
public class Login_Eventbus {
}
