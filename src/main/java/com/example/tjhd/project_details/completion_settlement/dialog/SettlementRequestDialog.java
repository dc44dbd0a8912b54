/*
 * A dialog that builds one row per JSON item in onCreate. Each row takes its name from "name" and
 * is marked met or unmet from "status". Rows go into the layout's linear container, so the dialog
 * grows with the list, and the close button dismisses it.
 */
package com.example.tjhd.project_details.completion_settlement.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lists a settlement's conditions, each with whether it is met ("status" is the text "true").
 */
public class SettlementRequestDialog extends Dialog {
    private final Activity act;
    /**
     * Kept by reference and read once when the dialog is first created, so items added later do
     * not appear.
     */
    private final ArrayList<JSONObject> items;

    public SettlementRequestDialog(Activity activity, ArrayList<JSONObject> items) {
        super(activity);
        this.act = activity;
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_settlement_request);
        LinearLayout mLinear = findViewById(R.id.dialog_settlement_request_linear);
        for (JSONObject item : items) {
            // The row is inflated against mLinear to get its layout params but is not attached;
            // addView below attaches it once it is filled.
            View row = LayoutInflater.from(act).inflate(R.layout.dialog_settlement_request_item, mLinear, false);
            ((TextView) row.findViewById(R.id.dialog_settlement_request_item_name)).setText(Utils_Json.getStrVal(item, "name"));
            TextView mTvStatus = row.findViewById(R.id.dialog_settlement_request_item_status);
            // Only the exact text "true" counts as met; a missing key, "false" or any other value
            // shows 未满足.
            if (Utils_Json.getStrVal(item, "status").equals("true")) {
                mTvStatus.setText("已满足");
                mTvStatus.setTextColor(Color.parseColor("#FF1CCD9D"));
            } else {
                mTvStatus.setText("未满足");
                mTvStatus.setTextColor(Color.parseColor("#FFFFA200"));
            }
            mLinear.addView(row);
        }
        findViewById(R.id.dialog_settlement_request_close).setOnClickListener(v -> dismiss());
    }
}
