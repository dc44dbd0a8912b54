/*
 * Shows settlement type names as chips whose look follows each Data's choose flag. The adapter
 * keeps the caller's Data objects, so a tap flips the flag in those shared objects, rebinds that
 * one chip and then tells the listener which name was tapped.
 */
package com.example.tjhd.project_details.completion_settlement.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;

import java.util.ArrayList;

/**
 * Type chips of the subcontract settlement list. Each click toggles the chip's choose flag, redraws
 * it and hands the clicked name to the listener; several chips may be chosen at once.
 */
public class SubcontractSettlementListTypeAdapter extends RecyclerView.Adapter<SubcontractSettlementListTypeAdapter.ViewHolder> {
    private ArrayList<Data> items = new ArrayList<>();
    private OnItemClickListener mListener;

    public void upDataList(ArrayList<Data> items) {
        // The list is kept by reference, not copied, so later changes the caller makes to it show
        // after the next notify.
        this.items = (items == null) ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @NonNull @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_subcontract_settlement_list_type, parent, false));
    }

    @Override public void onBindViewHolder(@NonNull ViewHolder mHolder, int position) {
        Data data = items.get(position);
        mHolder.mTvName.setText(data.getName());
        // Chosen chips get blue text on the choose background; the others get dark text on the
        // normal one.
        if (data.isChoose()) {
            mHolder.mTvName.setTextColor(Color.parseColor("#409DFE"));
            mHolder.mTvName.setBackgroundResource(R.drawable.adapter_subcontract_settlement_list_type_choose);
        } else {
            mHolder.mTvName.setTextColor(Color.parseColor("#1C1C1E"));
            mHolder.mTvName.setBackgroundResource(R.drawable.adapter_subcontract_settlement_list_type_normal);
        }
        mHolder.itemView.setOnClickListener(v -> {
            // The flag is flipped before notifyItemChanged, so the rebind draws the new state.
            data.setChoose(!data.isChoose());
            // The position is read at tap time, so it stays right after items move.
            notifyItemChanged(mHolder.getBindingAdapterPosition());
            if (mListener != null) {
                // Only the name is passed, not the new state; a listener that needs the state
                // reads the Data's choose flag, which is already flipped at this point. Without a
                // listener the chip still toggles.
                mListener.onItemClick(data.getName());
            }
        });
    }

    @Override public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(String type);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_subcontract_settlement_list_type_name);
        }
    }

    public static class Data {
        String name;
        boolean choose;

        public Data(String name, boolean choose) {
            this.name = name;
            this.choose = choose;
        }

        public String getName() {
            return name;
        }

        public boolean isChoose() {
            return choose;
        }

        public void setChoose(boolean choose) {
            this.choose = choose;
        }
    }
}
