/*
 * An empty screen; all its behavior comes from BaseActivity.
 */
package com.example.tjhd.project_details;

import com.example.base.BaseActivity;

public class ProjectNavigationActivity extends BaseActivity {
}
