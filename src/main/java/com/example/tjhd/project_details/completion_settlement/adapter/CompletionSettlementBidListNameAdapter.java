/*
 * Shows the name column of a two-list table: each row's name gets up to two trailing icons, a tap
 * opens a remark dialog, and a saved remark is written both to the item and to the shared inputMap
 * under the item's id. A null inputMap puts the list in read-only mode, where a row only reacts to
 * taps when it already has a remark. After each bind the row's real height is measured and stored
 * in the shared rowHeights map by position. When that height changes, the other RecyclerView's
 * adapter is told to redraw the same position. upDataList must run before the list is laid out,
 * because getItemCount reads items directly.
 */
package com.example.tjhd.project_details.completion_settlement.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.project_details.harvest_square.dialog.HarvestRemarkDialog;
import com.example.tjhd.project_details.harvest_square.tools.inputMapData;
import com.example.tjhd.project_details.material_control_new.tool.CenteredImageSpan;

import java.util.ArrayList;
import java.util.Map;

public class CompletionSettlementBidListNameAdapter extends RecyclerView.Adapter<CompletionSettlementBidListNameAdapter.ViewHolder>  {
    private OnItemClickListener mListener;
    private ArrayList<CompletionSettlementBidListAdapter.itemData> items;
    private Activity act;
    /**
     * Null means read-only rows; otherwise it maps item id to the remark data edited in this list,
     * and the caller's map is the one written.
     */
    private Map<String, inputMapData> inputMap;
    /**
     * Measured row height in pixels keyed by adapter position, supplied by the caller and filled
     * in after each bind.
     */
    private Map<Integer, Integer> rowHeights;
    private RecyclerView otherRecyclerView;

    public CompletionSettlementBidListNameAdapter(Activity activity, Map<String, inputMapData> inputMap, Map<Integer, Integer> rowHeights, RecyclerView otherRecyclerView) {
        this.act = activity;
        this.inputMap = inputMap;
        this.rowHeights = rowHeights;
        this.otherRecyclerView = otherRecyclerView;
    }

    /**
     * A null argument becomes an empty list; any other list is kept as passed, so setRemark on a
     * row changes the caller's item objects.
     */
    public void upDataList(ArrayList<CompletionSettlementBidListAdapter.itemData> data) {
        this.items = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_completion_settlement_bid_list_name, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The header block is shown only above the first row.
        holder.mLinear.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        CompletionSettlementBidListAdapter.itemData item = items.get(position);
        String id = item.getId();
        String name = item.getName();
        String remark = item.getRemark();

        // Icon choice: read-only rows show the remark icon only when a remark exists, while
        // editable rows always show the edit icon, with the remark icon before it when a remark
        // exists.
        if (inputMap == null) {
            if (!remark.isEmpty()) {
                setTextWithTailImagesWithPadding(holder.mTvName, name, R.drawable.adapter_online_harvest_square_item_item_g);
            } else {
                setTextWithTailImagesWithPadding(holder.mTvName, name);
            }
        } else {
            if (remark.isEmpty()) {
                setTextWithTailImagesWithPadding(holder.mTvName, name, R.drawable.adapter_online_harvest_square_item_item_e);
            } else {
                setTextWithTailImagesWithPadding(holder.mTvName, name, R.drawable.adapter_online_harvest_square_item_item_g, R.drawable.adapter_online_harvest_square_item_item_e);
            }
        }

        holder.mTvName.setOnClickListener(view->{
            // A read-only row with no remark has nothing to show, so the tap is ignored.
            if (inputMap == null && remark.isEmpty()) { return;}
            // The last argument tells the dialog whether the remark can be edited.
            HarvestRemarkDialog dialog = new HarvestRemarkDialog(act, remark, inputMap != null);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Util.setDialogWindow(act, dialog, 0.85);
            dialog.setOnClickListener(str->{
                // The new remark goes onto the item and into inputMap, then the row is rebound so
                // its icons match whether the remark is now empty.
                items.get(position).setRemark(str);
                updateRemark(id, str);
                int pos = holder.getBindingAdapterPosition();
                // NO_POSITION means the holder is no longer bound to a row, so there is nothing to
                // refresh.
                if (pos != RecyclerView.NO_POSITION) {
                    notifyItemChanged(pos);
                }


            });
        });


        //绑定时获取Item高度并通知另一个RecyclerView更新
        holder.itemView.post(() -> {
            // Runs after layout, because the height is still 0 while onBindViewHolder is running.
            int actualHeight = holder.itemView.getHeight();
            Integer oldHeight = rowHeights.get(position);
            // The other list is notified only on a new or changed height; for example, a first
            // bind stores 120 and notifies, and a later bind that measures 120 again does nothing,
            // so redraws do not repeat.
            if (oldHeight == null || oldHeight != actualHeight) {
                rowHeights.put(position, actualHeight);
                // 安全地通知另一个RecyclerView更新该行
                if (otherRecyclerView.getAdapter() != null) {
                    otherRecyclerView.getAdapter().notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * Finds the entry for the id or creates a new one, sets its remark, and puts it back so that a
     * new entry is stored as well.
     */
    public void updateRemark(String id, String remark) {
        inputMapData data = inputMap.get(id);
        if (data == null) {
            data = new inputMapData();
        }
        data.setRemark(remark);
        inputMap.put(id, data);
    }

    /**
     * At most two icons are used and any extra are ignored. Each icon adds two spaces: the first
     * is covered by a transparent 5dp spacer and the second by the icon. For text "AB" with two
     * icons the string is "AB    ", with spacers at 2 and 4 and icons at 3 and 5.
     */
    public void setTextWithTailImagesWithPadding(TextView textView, String text, Integer... imageResources) {
        int count = Math.min(imageResources.length, 2);
        if (count == 0) {
            textView.setText(text);
            return;
        }

        StringBuilder paddedText = new StringBuilder(text);
        for (int i = 0; i < count; i++) {
            paddedText.append("  ");
        }

        SpannableString spannable = new SpannableString(paddedText.toString());
        Context context = textView.getContext();
        // The icons are square at 10sp, and the spacer uses the same height so that it does not
        // change the line height.
        float iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics());
        float spacerWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());

        for (int i = 0; i < count; i++) {
            int baseIndex = text.length() + i * 2;

            Drawable spacer = new ColorDrawable(Color.TRANSPARENT);
            spacer.setBounds(0, 0, (int) spacerWidth, (int) iconSize);

            int spacerStart = baseIndex;
            int spacerEnd = spacerStart + 1;

            // 添加透明占位Span作为间距
            ImageSpan spacerSpan = new ImageSpan(spacer, ImageSpan.ALIGN_BOTTOM);
            spannable.setSpan(spacerSpan, spacerStart, spacerEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            Drawable icon = ContextCompat.getDrawable(context, imageResources[i]);
            // If the drawable cannot be loaded, its slot stays a plain space after the spacer.
            if (icon != null) {
                icon.setBounds(0, 0, (int) iconSize, (int) iconSize);
                CenteredImageSpan imageSpan = new CenteredImageSpan(icon);

                int iconIndex = baseIndex + 1;
                spannable.setSpan(imageSpan,  iconIndex, iconIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


        }

        textView.setText(spannable);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTvName;
        LinearLayout mLinear;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mTvName = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_name_name);
            mLinear = itemView.findViewById(R.id.adapter_completion_settlement_bid_list_name_linear);
        }
    }



    public interface OnItemClickListener {
        void onItemClick(String str);
    }
}
