/*
 * An empty page that inherits BaseActivity's registration with ActivityCollectorTJ.
 */
package com.example.tjhd.change_order;

import com.example.base.BaseActivity;

public class ChangeDetailsActivity extends BaseActivity {
}
