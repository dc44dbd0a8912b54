/*
 * An activity declaring no members, so it behaves exactly as BaseActivity.
 */
package com.example.tjhd.project_details.information;

import com.example.base.BaseActivity;

public class project_information_Activity extends BaseActivity {
}
