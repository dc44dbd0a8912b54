/*
 * An empty page that inherits BaseActivity's registration with ActivityCollectorTJ.
 */
package com.example.tjhd.bid;

import com.example.base.BaseActivity;

public class TendersDetailsActivity extends BaseActivity {
}
