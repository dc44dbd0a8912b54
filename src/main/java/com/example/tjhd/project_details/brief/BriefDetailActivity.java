/*
 * An empty screen; all its behavior comes from BaseActivity.
 */
package com.example.tjhd.project_details.brief;

import com.example.base.BaseActivity;

public class BriefDetailActivity extends BaseActivity {
}
