/*
 * Adds nothing to BaseActivity; all its behaviour is inherited unchanged.
 */
package com.example.tjhd.project_details.material_control;

import com.example.base.BaseActivity;

public class material_control_details_Activity extends BaseActivity {
}
