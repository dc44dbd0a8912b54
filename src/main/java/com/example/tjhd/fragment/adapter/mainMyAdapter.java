/*
 * Feeds the home screen's bottom module bar. upDataList rebuilds the module names, which are four
 * or five depending on MyApplication.isBidManagement, and stores the backlog count, the message
 * dot flag and the selection flags by position. getView reuses the row view and styles each row.
 * The backlog count and the red dot are matched by module name, so they follow 待办 and 消息 wherever
 * those modules sit.
 */
package com.example.tjhd.fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.application.MyApplication;
import com.example.tjhd.R;

import java.util.ArrayList;

/**
 * 首页底部模块：待办、项目、（招投标）、消息、我的。待办上显示待办条数，消息上显示红点。
 */
public class mainMyAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> names = new ArrayList<>();
    /**
     * Selection flags are matched by index, so index i must describe the module at names index i.
     */
    private ArrayList<Boolean> items;
    private int backlogNumber;
    private boolean showRed;

    public mainMyAdapter(Context context) {
        mContext = context;
    }

    /**
     * items 是每个模块是否选中，为 null 时都不选中。
     */
    public void upDataList(int backlogNumber, boolean showRed, ArrayList<Boolean> items) {
        this.backlogNumber = backlogNumber;
        this.showRed = showRed;
        this.items = items;
        // Names are rebuilt on every update, so a change to isBidManagement shows at the next
        // call.
        names.clear();
        names.add("待办");
        names.add("项目");
        // With the flag on, 招投标 is third, which moves 消息 and 我的 to positions 3 and 4. The
        // selection list must then hold five entries in that order.
        if (MyApplication.isBidManagement) {
            names.add("招投标");
        }
        names.add("消息");
        names.add("我的");
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_main_my, parent, false);
        }
        ImageView icon = convertView.findViewById(R.id.adapter_main_my_icon);
        TextView name = convertView.findViewById(R.id.adapter_main_my_name);
        TextView number = convertView.findViewById(R.id.adapter_main_my_number);
        View red = convertView.findViewById(R.id.adapter_main_my_red);

        String module = names.get(position);
        // A null list, or one too short for this position, leaves the module unselected.
        boolean selected = items != null && position < items.size() && items.get(position);
        name.setText(module);
        name.setTextColor(Color.parseColor(selected ? "#409DFE" : "#8E8E93"));
        icon.setSelected(selected);

        // The count shows only when it is positive; zero or a negative number hides it.
        if (module.equals("待办") && backlogNumber > 0) {
            number.setText(String.valueOf(backlogNumber));
            number.setVisibility(View.VISIBLE);
        } else {
            number.setVisibility(View.GONE);
        }
        // The dot shows only on 消息 and only while showRed is true.
        red.setVisibility(module.equals("消息") && showRed ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
