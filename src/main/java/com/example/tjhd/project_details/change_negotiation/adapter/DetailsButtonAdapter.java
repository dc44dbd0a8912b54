/*
 * Shows a list of action codes as styled buttons in a RecyclerView and reports each tap with its
 * position and the shown label. upDataList swaps in a new list and rebinds every row.
 * onBindViewHolder turns each code into display text, a text colour and a background drawable.
 */
package com.example.tjhd.project_details.change_negotiation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.tjhd.R;

import java.util.ArrayList;

public class DetailsButtonAdapter extends RecyclerView.Adapter<DetailsButtonAdapter.ViewHolder> {
    private ArrayList<String> items;
    private OnItemClickListener mListener;
    public void upDataList(ArrayList<String> items){
        // A null list becomes an empty one, so later calls to getItemCount and onBindViewHolder
        // see an empty list.
        this.items=items==null?new ArrayList<>():items;
        notifyDataSetChanged();
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mListener=listener;
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        Button mButton;
        public ViewHolder(View itemView){
            super(itemView);
            mButton=itemView.findViewById(R.id.adapter_details_button_view);
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_details_button, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        String val=items.get(i);

        // These are the defaults for any value not matched below. For example, "EDIT" keeps white
        // text on button_on_bg and only its text changes.
        int color= R.color.white;
        int background=R.drawable.button_on_bg;
        if(val.equals("AUDIT")||val.equals("AUDIT_CONTINUE")){
            val="审核";
        }else if(val.equals("EDIT")){
            val="编辑";
        }else if(val.equals("RECALL")||val.equals("撤回")){
            color= R.color.cFFA800;
            background=R.drawable.button_yellow;
            val="撤回";

        }else if(val.equals("DELETE")){
            color= R.color.cE42121;
            background=R.drawable.button_red;
            val="删除";
        }else if(val.equals("ADJUST")){
            val="调整变更";
        }else if(val.equals("CONFIRM")){
            val="确认变更";
        }else if(val.equals("DECISION")){
            val="决策确认";
        }else if(val.equals("评论")||val.equals("导出Excel")){
            color= R.color.c1C1C1E;
            background=R.drawable.button_grey;

        }else if(val.equals("EXPORT")){
            val="导出Excel";
        }
        viewHolder.mButton.setTextColor(MyApplication.getContext().getResources().getColor(color));
        viewHolder.mButton.setBackgroundResource(background);
        viewHolder.mButton.setText(val);
        // The lambda receives the translated text, not the code. A RECALL row reports "撤回", so
        // listeners must compare against displayed text.
        String label=val;
        // setOnItemClickListener must have been called before any button is tapped. The position
        // passed is the one from bind time.
        viewHolder.mButton.setOnClickListener(view -> mListener.onItemClick(i,label));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position,String val);
    }
}
