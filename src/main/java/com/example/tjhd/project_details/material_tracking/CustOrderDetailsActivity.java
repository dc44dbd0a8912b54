package com.example.tjhd.project_details.material_tracking;

import com.example.base.BaseActivity;

/**
 * Subclasses BaseActivity without adding or overriding any member.
 */
public class CustOrderDetailsActivity extends BaseActivity {
}
