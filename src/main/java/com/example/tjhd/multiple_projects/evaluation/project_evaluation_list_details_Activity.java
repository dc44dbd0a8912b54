/*
 * An empty screen; all its behavior comes from BaseActivity.
 */
package com.example.tjhd.multiple_projects.evaluation;

import com.example.base.BaseActivity;

public class project_evaluation_list_details_Activity extends BaseActivity {
}
