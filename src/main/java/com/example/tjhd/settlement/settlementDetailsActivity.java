package com.example.tjhd.settlement;

import com.example.base.BaseActivity;

/**
 * Empty activity class; everything it does comes from BaseActivity.
 */
public class settlementDetailsActivity extends BaseActivity {
}
