package com.example.tjhd.project_details.project_fund_management;

import com.example.base.BaseActivity;

/**
 * An activity type with no body beyond what BaseActivity gives it.
 */
public class CollectMoneyDetailsActivity extends BaseActivity {
}
