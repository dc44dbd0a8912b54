package com.example.tjhd.project_details.procurement;

import com.example.base.BaseActivity;

/**
 * Empty subclass of BaseActivity, adding no fields, methods or overrides.
 */
public class Commodity_list_Activity extends BaseActivity {
}
