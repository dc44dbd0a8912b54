/*
 * Draws a row of selectable tags, each a name with an optional count, and reports a clicked tag to
 * a listener. The constructor's isCenter flag picks one of two item layouts and, when true, sets
 * each item's width to half the screen width. Selection is stored in each SquareTagData, so the
 * bound look follows the data. A click clears every flag, sets the clicked one and refreshes the
 * whole list before calling onItemClick, leaving only that tag selected.
 */
package com.example.tjhd.project_details.harvest_square.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;

import java.util.ArrayList;

public class HarvestSquareTagAdapter extends RecyclerView.Adapter<HarvestSquareTagAdapter.ViewHolder> {
    private ArrayList<SquareTagData> items ;
    private OnItemClickListener mListener;
    /**
     * Fixed at construction; both onCreateViewHolder and onBindViewHolder read it.
     */
    boolean isCenter ;
    public HarvestSquareTagAdapter(boolean isCenter) { this.isCenter = isCenter; }

    public void upDataList(ArrayList<SquareTagData> items){
        this.items = (items==null)? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @NonNull @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(isCenter){
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_harvest_square_tag_item_center,parent,false));
        }else{
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_harvest_square_tag_item,parent,false));
        }

    }

    @Override public void onBindViewHolder(@NonNull ViewHolder mHolder, int position) {
        if (isCenter){
            //获取屏幕宽度
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            ViewGroup.LayoutParams layoutParams = mHolder.itemView.getLayoutParams();
            layoutParams.width = screenWidth/2;

            mHolder.itemView.setLayoutParams(layoutParams);
        }

        SquareTagData data = items.get(position);
        String name = data.getName();
        //获取数量
        String number = data.getNumber();
        // The count is compared with the literal text "null", which hides it; any other value is
        // appended, so name "Wall" with number "3" shows "Wall (3)". The number must be non-null
        // here.
        if(number.equals("null")){
            mHolder.mTvName.setText(name);
        }else{
            mHolder.mTvName.setText(name+" ("+number+")");
        }
        // Selected tags get the highlight colour, a visible indicator view and bold text;
        // unselected tags set the indicator to INVISIBLE rather than GONE, so it keeps its layout
        // space and the item does not shift between states.
        if (data.isSelected()) {
            mHolder.mTvName.setTextColor(Color.parseColor("#409DFE"));
            mHolder.mView.setVisibility(View.VISIBLE);
            mHolder.mTvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }else {
            mHolder.mTvName.setTextColor(Color.parseColor("#1C1C1E"));
            mHolder.mView.setVisibility(View.INVISIBLE);
            mHolder.mTvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        mHolder.itemView.setOnClickListener(v -> {
            // Clearing every item first keeps a single selection, and the full
            // notifyDataSetChanged redraws both the old and the new selected tag. The position
            // handed to the listener is the one captured at bind time.
            for (SquareTagData item : items) {
                item.setSelected(false);
            }
            data.setSelected(true);
            notifyDataSetChanged();
            mListener.onItemClick(data.getName(), position);
        });
    }
    @Override public int getItemCount() {return items.size();}

    public interface OnItemClickListener {
        void onItemClick(String name, int position);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTvName;
        View mView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_harvest_square_tag_item_name);
            mView = itemView.findViewById(R.id.adapter_harvest_square_tag_item_view);
        }
    }

    /**
     * One tag: display name, count text, and the selection flag that the bind reads and the click
     * handler rewrites.
     */
    public static class SquareTagData{
        String name;
        String number;
        boolean selected;

        public SquareTagData(String name, String number, boolean selected) {
            this.name = name;
            this.number = number;
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setNumber(String number) {
            this.number = number;
        }

    }
}
