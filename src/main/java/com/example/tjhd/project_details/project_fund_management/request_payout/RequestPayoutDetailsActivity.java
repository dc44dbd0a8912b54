package com.example.tjhd.project_details.project_fund_management.request_payout;

import com.example.base.BaseActivity;

/**
 * Adds no code to BaseActivity; only the class name differs.
 */
public class RequestPayoutDetailsActivity extends BaseActivity {
}
