/*
 * Shows the message list. Each entry is a JSON string that is parsed again on every bind.
 * updataList swaps in a new list together with the server's current time. The bind step formats
 * each entry's created time and shortens it when it falls on the server's day. A tap rewrites that
 * entry's JSON with read set to true and rebinds the row, so the red dot goes. It then hands the
 * row's position, its updated JSON, its id and its title to the listener.
 */
package com.example.tjhd.fragment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.utils.Utils_Json;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表：每条消息为一个 JSON 字符串，显示标题、内容、时间和项目，未读的带红点
 */
public class MainMessageAdapter extends RecyclerView.Adapter<MainMessageAdapter.ItemViewHolder> {

    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private Activity act;
    /**
     * The list passed to updataList is kept as is, so the read flag that a click writes back also
     * changes the caller's list.
     */
    private ArrayList<String> items = new ArrayList<>();
    /**
     * 服务器当前时间（yyyy-MM-dd HH:mm:ss）：当天的消息只显示时分
     */
    private String date = "";
    private OnItemClickListener listener;

    public MainMessageAdapter(Activity act) {
        this.act = act;
    }

    /**
     * A null list becomes empty. A null date becomes "", which turns off the same-day shortening
     * because its length is under 10.
     */
    public void updataList(ArrayList<String> Items, String date) {
        this.items = Items == null ? new ArrayList<>() : Items;
        this.date = date == null ? "" : date;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(act).inflate(R.layout.adapter_main_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(items.get(position));
        } catch (JSONException e) {}
        String id = Utils_Json.getStrVal(jsonObject, "id");
        String title = Utils_Json.getStrVal(jsonObject, "title");
        String time = "";
        if (!Utils_Json.getStrVal(jsonObject, "created").isEmpty()) {
            // created is taken as epoch milliseconds and formatted in the device's default time
            // zone as "yyyy-MM-dd HH:mm".
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(Utils_Json.getStrVal(jsonObject, "created"))));
            // The first 10 characters are the day part of both strings. When they match,
            // substring(11) keeps only "HH:mm", because index 10 is the space and index 11 starts
            // the hour.
            if (date.length() >= 10 && time.startsWith(date.substring(0, 10))) {
                time = time.substring(11);
            }
        }
        holder.mTvTitle.setText(title);
        holder.mTvContent.setText(Utils_Json.getStrVal(jsonObject, "content"));
        holder.mTvTime.setText(time);
        holder.mTvProject.setText(Utils_Json.getStrVal(jsonObject, "project_name"));
        // Only a read value of exactly "true" hides the dot; a missing value or any other value
        // shows it.
        holder.mRed.setVisibility(Utils_Json.getStrVal(jsonObject, "read").equals("true") ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // 点开即视为已读，先在本地标记
            try {
                // The current string is parsed again and read is set to true, then the result is
                // stored back. The next bind, started by notifyItemChanged, sees it and hides the
                // dot.
                JSONObject read = new JSONObject(items.get(position));
                read.put("read", true);
                items.set(position, read.toString());
            } catch (JSONException e) {}
            notifyItemChanged(position);
            if (listener != null) {
                // The listener gets the JSON string with read already set, while id and title are
                // the values captured at bind time.
                listener.onItemClick(position, items.get(position), id, title);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the five row views, found once per inflated row, so each bind only sets text and
     * visibility.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle, mTvContent, mTvTime, mTvProject;
        View mRed;

        ItemViewHolder(View view) {
            super(view);
            mTvTitle = view.findViewById(R.id.adapter_main_message_item_title);
            mTvContent = view.findViewById(R.id.adapter_main_message_item_content);
            mTvTime = view.findViewById(R.id.adapter_main_message_item_time);
            mTvProject = view.findViewById(R.id.adapter_main_message_item_project);
            mRed = view.findViewById(R.id.adapter_main_message_item_red);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String item, String messageId, String title);
    }
}
