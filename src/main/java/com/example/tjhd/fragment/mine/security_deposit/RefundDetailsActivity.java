/*
 * An empty screen; all its behavior comes from BaseActivity.
 */
package com.example.tjhd.fragment.mine.security_deposit;

import com.example.base.BaseActivity;

public class RefundDetailsActivity extends BaseActivity {
}
