/*
 * An empty screen; all its behavior comes from BaseActivity.
 */
package com.example.tjhd.project_details.construction_process.construction_log_details;

import com.example.base.BaseActivity;

public class Construction_of_the_log_details_Activity extends BaseActivity {
}
