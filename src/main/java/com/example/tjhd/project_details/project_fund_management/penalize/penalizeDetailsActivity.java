package com.example.tjhd.project_details.project_fund_management.penalize;

import com.example.base.BaseActivity;

/**
 * Inherits every behaviour from BaseActivity; the class body is empty.
 */
public class penalizeDetailsActivity extends BaseActivity {
}
