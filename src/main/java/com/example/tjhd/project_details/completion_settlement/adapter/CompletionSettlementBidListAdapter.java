package com.example.tjhd.project_details.completion_settlement.adapter;

import com.example.tjhd.project_details.harvest_square.adapter.OnlineHarvestSquareItemAdapter;

/**
 * The rows of the bid list share the harvest item's data: id, name, actual, plan, unit and remark.
 */
public class CompletionSettlementBidListAdapter {

    public static class itemData extends OnlineHarvestSquareItemAdapter.itemData {
        public itemData(String id, String name, String actual, String plan, String unit, String remark) {
            super(id, name, actual, plan, unit, remark);
        }
    }
}
