/*
 * Empty BaseActivity subclass with no fields, methods or overrides of its own.
 */
package com.example.tjhd.project_details.material_control_new;

import com.example.base.BaseActivity;

public class MaterialNewDetailsActivity extends BaseActivity {
}
