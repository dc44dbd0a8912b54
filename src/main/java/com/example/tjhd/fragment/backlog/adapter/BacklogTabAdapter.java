/*
 * Draws the vertical backlog module list from BacklogTabItem objects. setSelectPosition writes the
 * select and corner flags into the items and redraws every row. onBindViewHolder turns those flags
 * into text color, weight and a background GradientDrawable that can round only its right corners,
 * 8dp. A tap first reselects the row, then reports its position and item to the listener.
 */
package com.example.tjhd.fragment.backlog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.fragment.backlog.utils.BacklogTabItem;

import java.util.ArrayList;

/**
 * 待办模块列表（左侧竖排）：选中项白底，未选中项灰底，选中项的上下邻居圆角
 */
public class BacklogTabAdapter extends RecyclerView.Adapter<BacklogTabAdapter.ItemViewHolder> {

    private Context mContext;
    /**
     * The list passed to updataList is kept as is, so setSelectPosition changes the caller's item
     * objects.
     */
    private ArrayList<BacklogTabItem> items = new ArrayList<>();

    public BacklogTabAdapter(Context mContext, String type) {
        this.mContext = mContext;
    }

    /** A null list becomes empty. */
    public void updataList(ArrayList<BacklogTabItem> Items) {
        this.items = Items == null ? new ArrayList<>() : Items;
        notifyDataSetChanged();
    }

    public ArrayList<BacklogTabItem> getItems() {
        return items;
    }

    /** Selects one item; the one above gets a bottom-right radius, the one below a top-right radius. */
    public void setSelectPosition(int index) {
        // Example: index 2 among four items selects item 2, gives item 1 a bottom-right radius and
        // item 3 a top-right radius. Index 0 has no row above it, so only item 1 is rounded.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelect(i == index);
            items.get(i).setBottomRightRadius((i + 1) == index);
            items.get(i).setTopRightRadius((i - 1) == index);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a new rectangle filled with the given color. radii holds eight values, an x and y
     * pair for each corner.
     */
    public static GradientDrawable setShapeColor(int color, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_backlog_tab_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        BacklogTabItem item = items.get(position);
        holder.mTvName.setText(item.getName());
        holder.mTvCount.setText(String.valueOf(item.getCount()));
        holder.mTvName.setTextColor(Color.parseColor(item.isSelect() ? "#409DFE" : "#333333"));
        holder.mTvName.setTypeface(item.isSelect() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Converts 8dp to pixels; a corner gets this radius only when its flag is set.
        float radius = Util.dp2px(mContext, 8);
        float topRight = item.isTopRightRadius() ? radius : 0;
        float bottomRight = item.isBottomRightRadius() ? radius : 0;
        holder.mLinear.setBackground(setShapeColor(Color.parseColor(item.isSelect() ? "#FFFFFF" : "#F2F3F5"),
                new float[]{0, 0, topRight, topRight, bottomRight, bottomRight, 0, 0}));
        holder.itemView.setOnClickListener(v -> {
            // The row is reselected before the listener runs, so the listener sees the updated
            // flags.
            setSelectPosition(position);
            mListener.onItemClick(position, item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLinear;
        TextView mTvName, mTvCount;

        ItemViewHolder(View itemView) {
            super(itemView);
            mLinear = itemView.findViewById(R.id.adapter_backlog_tab_item_linear);
            mTvName = itemView.findViewById(R.id.adapter_backlog_tab_item_name);
            mTvCount = itemView.findViewById(R.id.adapter_backlog_tab_item_count);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, BacklogTabItem item);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mListener = onItemClickListener;
    }
}
