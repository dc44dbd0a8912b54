/*
 * An empty screen; all its behavior comes from BaseActivity.
 */
package com.example.tjhd.project_details.completion_acceptance;

import com.example.base.BaseActivity;

public class CompletionAcceptanceSubmitActivity extends BaseActivity {
}
