package com.example.tjhd.eventbus;

/**
 * 让首页切换到“我的”。
 */
public class MainToggleMine {
}
