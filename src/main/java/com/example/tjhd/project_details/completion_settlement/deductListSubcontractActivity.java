/*
 * Shows the line items of a reward or deduction breakdown passed in as a JSON array in the "json"
 * extra, together with their total. initData skips the summary row, adds every other amount to the
 * total, and lists only the non-zero items. The "type" extra sets the title, the wording of the
 * total, and the label handed to the adapter.
 */
package com.example.tjhd.project_details.completion_settlement;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.project_details.completion_settlement.adapter.deductListSubcontractAdapter;
import com.example.tjhd.project_details.completion_settlement.data.SettlementUtil;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class deductListSubcontractActivity extends BaseActivity implements BaseInterface {

    private TextView mTvTitle,mTvPriceSum;
    private RecyclerView mRecycler;
    private deductListSubcontractAdapter mAdapter;
    private ArrayList<deductListSubcontractAdapter.Data> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deduct_list_subcontract);
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        ImageView finish = findViewById(R.id.activity_deduct_list_subcontract_finish);
        finishAct(finish);
        mRecycler = findViewById(R.id.activity_deduct_list_subcontract_recycler);
        mTvPriceSum = findViewById(R.id.activity_deduct_list_subcontract_sum_price);
        mTvTitle = findViewById(R.id.activity_deduct_list_subcontract_title);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new deductListSubcontractAdapter(act);
        // The adapter starts with no rows and an empty label until initData supplies both.
        mAdapter.upDataList(null,"");
        mRecycler.setAdapter(mAdapter);

    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        String json = intent.getStringExtra("json");
        String type = intent.getStringExtra("type");
        String totals = "";
        String label = "";
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = Utils_Json.getStrVal(jsonObject, "name");
                // The summary row is excluded so that its value is not counted a second time in
                // the computed total.
                if(name.equals("扣款总金额")) continue; // 跳过扣款总金额项
                String amount = Utils_Json.getStrVal(jsonObject, "amount");
                // The total is accumulated before the zero filter below, so zero-valued rows still
                // pass through SettlementUtil.addStrings.
                totals = SettlementUtil.addStrings(totals,amount).toString();

                // These four spellings of zero or a missing value are hidden from the list.
                if(amount.equals("0") || amount.equals("0.00") || amount.isEmpty() || amount.equals("null"))continue;// 过滤掉为0的项
                // Each kept row is wrapped with its flag set to false.
                items.add(new deductListSubcontractAdapter.Data(jsonObject,false));

            }
        } catch (JSONException ignored) {

        }

        // A type other than these two leaves the total text unset and passes an empty label to the
        // adapter.
        if(type.equals("奖励费用")){
            mTvPriceSum.setText("奖励总金额："+ Util.keepDecimal(totals));
            label = "一级列表";
        }else if( type.equals("违规扣款")){
            mTvPriceSum.setText("扣款总金额："+Util.keepDecimal(totals));
            label = "二级列表";
        }

        mTvTitle.setText(type);
        mAdapter.upDataList(items,label);

    }

    @Override
    public void initViewOper() {

    }


}
