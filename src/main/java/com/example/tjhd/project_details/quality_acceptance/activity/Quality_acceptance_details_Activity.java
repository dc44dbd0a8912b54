package com.example.tjhd.project_details.quality_acceptance.activity;

import com.example.base.BaseActivity;

/**
 * BaseActivity subclass with an empty body and no overrides.
 */
public class Quality_acceptance_details_Activity extends BaseActivity {
}
