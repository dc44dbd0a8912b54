package com.example.tjhd.project_details.process_acceptance;

import com.example.base.BaseActivity;

/**
 * Declares no members; it runs as a plain BaseActivity under this name.
 */
public class processAcceptanceDetailsActivity extends BaseActivity {
}
