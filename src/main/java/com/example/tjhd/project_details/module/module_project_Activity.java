package com.example.tjhd.project_details.module;

import com.example.base.BaseActivity;

/**
 * An activity whose body is empty; BaseActivity supplies all its behaviour.
 */
public class module_project_Activity extends BaseActivity {
}
