package com.example.tjhd.project_details.starts;

import com.example.base.BaseActivity;

/**
 * An activity with no members of its own, behaving as BaseActivity does.
 */
public class Commencement_orderActivity extends BaseActivity {
}
