/*
 * Shows a list of deduction entries, each read from a JSONObject as a name and an amount, and in
 * the two-level mode lets a row expand to show its child entries in a nested list. upDataList
 * supplies the rows and a mode string, and every bind reads that mode. "一级列表" draws plain rows.
 * "二级列表" draws bold rows with an arrow and a nested deductListSubcontractItemAdapter fed from the
 * object's "list" array. Each row's expanded state lives in its Data object, so it survives view
 * recycling, and a click flips that flag and updates the views in place.
 */
package com.example.tjhd.project_details.completion_settlement.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class deductListSubcontractAdapter extends RecyclerView.Adapter<deductListSubcontractAdapter.ViewHolder> {
    private Activity act;

    /**
     * Rows supplied by upDataList; a null argument is replaced by an empty list, so getItemCount
     * can always read a size after the first update.
     */
    private ArrayList<Data> items ;

    /**
     * Mode string read on every bind; it is set together with the items so both change in the same
     * refresh.
     */
    public String type;

    public deductListSubcontractAdapter(Activity act){
        this.act = act;
    }

    public void upDataList(ArrayList<Data> items,String type){
        this.items = (items==null)? new ArrayList<>() : items;
        this.type = type;
        notifyDataSetChanged();
    }

    @NonNull @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_deduct_list_subcontract,viewGroup,false));}

    @Override
    public void onBindViewHolder(@NonNull ViewHolder mHolder, int position) {
        Data data = items.get(position);
        JSONObject jsonObject = data.getJsonObject();

        String name = Utils_Json.getStrVal(jsonObject,"name");
        String amount = Utils_Json.getStrVal(jsonObject,"amount");

        mHolder.mTvName.setText(name);
        mHolder.mTvPrice.setText(Util.keepDecimal(amount));
        // A mode other than the two listed strings matches neither branch, so the row keeps
        // whatever typeface and visibility its recycled view last had.
        if (type.equals("一级列表")){
            mHolder.mTvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mHolder.mImageView.setVisibility(View.GONE);
            mHolder.mRecycler.setVisibility(View.GONE);

        }else if(type.equals("二级列表")){


            mHolder.mTvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mHolder.mImageView.setVisibility(View.VISIBLE);
            // The flag decides both the arrow angle and the nested list: expanded shows the list
            // with the arrow turned 180 degrees, folded hides it at 0 degrees, and the click
            // handler below sets the same pair.
            if (data.isFold()) {
                mHolder.mRecycler.setVisibility(View.VISIBLE);
                mHolder.mImageView.setRotation(180);
            }else{
                mHolder.mImageView.setRotation(0);
                mHolder.mRecycler.setVisibility(View.GONE);
            }
            // Child rows are rebuilt from the "list" array on every bind, each paired with the
            // parent's name; an entry that fails getJSONObject is skipped silently, so the nested
            // list can be shorter than the array.
            ArrayList<deductListSubcontractItemAdapter.Data> dataArr = new ArrayList<>();
            JSONArray list = Utils_Json.getJSONArrayVal(jsonObject,"list");
            for (int i = 0; i < list.length(); i++) {
                try {
                    JSONObject object = list.getJSONObject(i);
                    dataArr.add(new deductListSubcontractItemAdapter.Data(name,object));
                } catch (JSONException e) {

                }
        }
            mHolder.mAdapter.upDataList(dataArr);

            // 设置条目点击监听器
            mHolder.itemView.setOnClickListener(v -> {
                if (data.isFold()) {
                    data.setFold(false);
                    mHolder.mImageView.setRotation(0);
                    mHolder.mRecycler.setVisibility(View.GONE);
                } else {
                    data.setFold(true);
                    mHolder.mRecycler.setVisibility(View.VISIBLE);
                    mHolder.mImageView.setRotation(180);
                }


            });
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName,mTvPrice;

        ImageView mImageView;

        RecyclerView mRecycler;

        deductListSubcontractItemAdapter mAdapter;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_deduct_list_subcontract_name);
            mTvPrice = itemView.findViewById(R.id.adapter_deduct_list_subcontract_price);
            mImageView = itemView.findViewById(R.id.adapter_deduct_list_subcontract_image);
            mRecycler = itemView.findViewById(R.id.adapter_deduct_list_subcontract_recycler);
            // Vertical scrolling is switched off so the nested list does not scroll on its own
            // inside the outer list.
            mRecycler.setLayoutManager(new LinearLayoutManager(act){
                @Override public boolean canScrollVertically() {
                    return false;
                }
            });
            // Each holder owns one child adapter, created empty here and refilled on every bind in
            // the two-level mode.
            mAdapter = new deductListSubcontractItemAdapter();
            mAdapter.upDataList(null);
            mRecycler.setAdapter(mAdapter);
        }
    }

    /**
     * One row: the source JSONObject plus the expanded flag, kept here rather than in the holder
     * so the state outlasts view recycling.
     */
    public static class Data{

        JSONObject jsonObject;boolean isFold;

        public Data(JSONObject jsonObject, boolean isFold) {
            this.jsonObject = jsonObject;
            this.isFold = isFold;
        }

        public JSONObject getJsonObject() {
            return jsonObject;
        }

        public void setJsonObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        public boolean isFold() {
            return isFold;
        }

        public void setFold(boolean fold) {
            isFold = fold;
        }
    }
}
