/*
 * Declares an activity with no members of its own; everything it does comes from BaseActivity.
 */
package com.example.tjhd.fragment.bid;

import com.example.base.BaseActivity;

public class BidWinningAnnouncementActivity extends BaseActivity {
}
