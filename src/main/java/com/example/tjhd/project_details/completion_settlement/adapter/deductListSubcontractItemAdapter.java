/*
 * Binds a list of Data wrappers, each around one JSON object, to rows of name and amount text.
 * Amounts pass through Util.keepDecimal before display.
 */
package com.example.tjhd.project_details.completion_settlement.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The child rows of one second-level deduction item: each row's name and its amount with two decimals.
 */
public class deductListSubcontractItemAdapter extends RecyclerView.Adapter<deductListSubcontractItemAdapter.ViewHolder> {
    private ArrayList<Data> items = new ArrayList<>();

    public void upDataList(ArrayList<Data> items) {
        // A null list is stored as empty, so getItemCount always has a list to size; otherwise the
        // caller's list is kept by reference.
        this.items = (items == null) ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @NonNull @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_deduct_list_subcontract_item, parent, false));
    }

    @Override public void onBindViewHolder(@NonNull ViewHolder mHolder, int position) {
        // Values are read from the JSON at each bind, so changes to the wrapped object show on the
        // next rebind.
        JSONObject jsonObject = items.get(position).jsonObject;
        mHolder.mTvName.setText(Utils_Json.getStrVal(jsonObject, "name"));
        mHolder.mTvPrice.setText(Util.keepDecimal(Utils_Json.getStrVal(jsonObject, "amount")));
    }

    @Override public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName, mTvPrice;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_deduct_list_subcontract_item_name);
            mTvPrice = itemView.findViewById(R.id.adapter_deduct_list_subcontract_item_price);
        }
    }

    public static class Data {
        /**
         * Read by onBindViewHolder for its "name" and "amount" keys.
         */
        JSONObject jsonObject;

        public Data(String parentName, JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }
    }
}
