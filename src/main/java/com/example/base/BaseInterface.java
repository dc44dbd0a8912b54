/*
 * Three setup hooks. LoginActivity calls initView, initData and then initViewOper.
 */
package com.example.base;

public interface BaseInterface {
    void initView();

    void initData();

    void initViewOper();
}
