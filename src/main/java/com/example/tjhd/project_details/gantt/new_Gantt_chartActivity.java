/*
 * An empty screen; all its behavior comes from BaseActivity.
 */
package com.example.tjhd.project_details.gantt;

import com.example.base.BaseActivity;

public class new_Gantt_chartActivity extends BaseActivity {
}
