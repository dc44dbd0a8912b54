/*
 * A RecyclerView adapter over a list of SelectCityData rows. upDataList replaces the list, mode,
 * single city and tag list together and redraws every row. Binding shows each name, colours a city
 * row blue when isChosen says so and forwards row clicks to the listener. Province rows, those
 * with children, are never coloured.
 */
package com.example.tjhd.enterprise.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;

import java.util.ArrayList;

/**
 * One row per province or city. A city is marked when it is chosen: in single mode the one named
 * city, in multi mode every city with a "province-city" tag.
 */
public class SelectCityDialogAdapter extends RecyclerView.Adapter<SelectCityDialogAdapter.ViewHolder> {
    private Activity act;
    private ArrayList<SelectCityData> items = new ArrayList<>();
    private String selectType;
    private String city;
    /**
     * Read only in 多选 mode, where a null list throws NullPointerException in isChosen.
     */
    private ArrayList<String> tags;
    private OnItemClickListener mListener;

    public SelectCityDialogAdapter(Activity act) {
        this.act = act;
    }

    public void upDataList(ArrayList<SelectCityData> items, String selectType, String city, ArrayList<String> tags) {
        // A null list becomes an empty one, so getItemCount and binding never see null.
        this.items = items == null ? new ArrayList<>() : items;
        this.selectType = selectType;
        this.city = city;
        this.tags = tags;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(act).inflate(R.layout.adapter_select_city_dialog, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SelectCityData data = items.get(position);
        holder.mTvName.setText(data.getName());
        // A null children list marks a city row. Province rows are left uncoloured even when
        // chosen.
        boolean chosen = data.getChildren() == null && isChosen(data.getName());
        // The colour is set on every bind because a recycled holder keeps the colour of the row it
        // showed before.
        holder.mTvName.setTextColor(act.getResources().getColor(chosen ? R.color.c409dfe : R.color.c333333));
        // The listener is read at click time, so one set after binding still receives clicks, with
        // the data bound to this row.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(data);
            }
        });
    }

    private boolean isChosen(String name) {
        // Any mode other than the exact string 多选, including null, is treated as single mode.
        if ("多选".equals(selectType)) {
            // Tags read "province-city" and the rows are the cities of one province.
            for (String tag : tags) {
                // Only the suffix is matched: the tag "广东-广州" marks the 广州 row, since the rows all
                // belong to one province.
                if (tag.endsWith("-" + name)) {
                    return true;
                }
            }
            return false;
        }
        // If city is null, equals returns false and nothing is marked.
        return name.equals(city);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_select_city_dialog_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SelectCityData selectCityData);
    }
}
