package com.example.tjhd.project_details.project_reconnaissance;

import com.example.base.BaseActivity;

/**
 * Declares an empty activity class extending BaseActivity, with nothing overridden.
 */
public class SurveyManagementActivity extends BaseActivity {
}
