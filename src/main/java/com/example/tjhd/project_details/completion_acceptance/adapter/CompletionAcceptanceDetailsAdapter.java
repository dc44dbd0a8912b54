/*
 * Binds AcceptanceDetail rows to a RecyclerView, using each row's type both as the view type and
 * as the choice of how its text is built. Most rows parse their content string as JSON at bind
 * time and read named fields from it. The section title row instead maps its content, a status
 * code, to a label. Taps on type 2 and type 3 rows go to OnItemClickListener, and updataList must
 * be called before the list is shown, since items starts unset.
 */
package com.example.tjhd.project_details.completion_acceptance.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tjhd.R;
import com.example.tjhd.project_details.completion_acceptance.constructor.AcceptanceDetail;
import com.example.utils.Utils_Json;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rows of a completion/final acceptance bill, one layout per AcceptanceDetail type: 1 section
 * title with the bill status, 2 application/acceptance information, 5 application template
 * content, 3 rectification item (a tap hands its code on), 10 closing row.
 */
public class CompletionAcceptanceDetailsAdapter extends RecyclerView.Adapter<CompletionAcceptanceDetailsAdapter.ViewHolder> {
    private Activity act;
    /**
     * Held by reference from updataList; the count, the view types and the binding all read it.
     */
    private ArrayList<AcceptanceDetail> items;
    /**
     * Called without a null check by type 2 and type 3 rows, so it has to be set before those rows
     * can be tapped.
     */
    private OnItemClickListener listener;

    public CompletionAcceptanceDetailsAdapter(Activity act) {
        this.act = act;
    }

    /** A null list becomes empty. */
    public void updataList(ArrayList<AcceptanceDetail> items) {
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1, 3 and 10 have their own layouts; 2, 5 and any other type share the information
        // layout.
        int layout;
        if (viewType == 1) {
            layout = R.layout.adapter_acceptance_details_title;
        } else if (viewType == 3) {
            layout = R.layout.adapter_acceptance_details_rectification;
        } else if (viewType == 10) {
            layout = R.layout.adapter_acceptance_details_end;
        } else {
            layout = R.layout.adapter_acceptance_details_information;
        }
        return new ViewHolder(LayoutInflater.from(act).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AcceptanceDetail detail = items.get(position);
        // Parsed on every bind; content that is not a JSON object, such as the type 1 status "4",
        // yields null here.
        JSONObject json = toJson(detail.getContent());
        if (detail.getType() == 1) {
            holder.mTvTitle.setText(detail.getTitle());
            // Status codes "1" to "4" become 待验收, 已撤回, 已驳回 and 已验收. For example, "3" shows 已驳回,
            // and any other value shows blank.
            holder.mTvStatus.setText(statusName(detail.getContent()));
        } else if (detail.getType() == 2) {
            StringBuilder text = new StringBuilder();
            // Only the exact title 申请信息 selects the applicant text; every other type 2 title is
            // treated as an acceptance record.
            if (detail.getTitle().equals("申请信息")) {
                text.append("申请人：").append(Utils_Json.getStrVal(json, "name"))
                        .append("\n申请时间：").append(Utils_Json.getStrVal(json, "time"))
                        .append("\n申请说明：").append(Utils_Json.getStrVal(json, "remark"));
            } else {
                // files1 counts as absent when it is empty or the text "null", and the row then
                // reads 未上传.
                String files1 = Utils_Json.getStrVal(json, "files1");
                text.append("验收人：").append(Utils_Json.getStrVal(json, "name"))
                        .append("\n验收时间：").append(Utils_Json.getStrVal(json, "time"))
                        .append("\n验收结果：").append(detail.getResult())
                        .append("\n验收说明：").append(Utils_Json.getStrVal(json, "remark"))
                        .append("\n验收单：").append(files1.isEmpty() || files1.equals("null") ? "未上传" : files1);
                // acceptance_path defaults to "" in AcceptanceDetail, so rows built without it
                // skip this line, as do rows whose path is the text "null".
                if (!detail.getAcceptance_path().isEmpty() && !detail.getAcceptance_path().equals("null")) {
                    text.append("\n验收资料：").append(detail.getAcceptance_path());
                }
            }
            holder.mTvContent.setText(text);
            holder.itemView.setOnClickListener(v -> listener.onAcceptanceDetails());
        } else if (detail.getType() == 5) {
            // The title comes first, then one line per JSON key in the object's iteration order.
            // For example, content {"面积":"120"} adds the line 面积：120, and content that is not JSON
            // leaves only the title.
            StringBuilder text = new StringBuilder(detail.getTitle());
            if (json != null) {
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    text.append("\n").append(key).append("：").append(Utils_Json.getStrVal(json, key));
                }
            }
            holder.mTvContent.setText(text);
        } else if (detail.getType() == 3) {
            holder.mTvTitle.setText(detail.getTitle() + "  " + Utils_Json.getStrVal(json, "title"));
            holder.mTvContent.setText("整改状态：" + Utils_Json.getStrVal(json, "status")
                    + "\n整改期限：" + Utils_Json.getStrVal(json, "deadline"));
            // The right-hand marker shows only when showRight is the text "true"; the default ""
            // hides it.
            holder.mTvRight.setVisibility(detail.getShowRight().equals("true") ? View.VISIBLE : View.GONE);
            String code = Utils_Json.getStrVal(json, "code");
            // The code is captured at bind time, but getAdapterPosition is read when the tap
            // happens, so the position follows later inserts or removals.
            holder.itemView.setOnClickListener(v -> listener.onItemRectification(holder.getAdapterPosition(), code));
        }
    }

    private static JSONObject toJson(String content) {
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String statusName(String status) {
        switch (status) {
            case "1":
                return "待验收";
            case "2":
                return "已撤回";
            case "3":
                return "已驳回";
            case "4":
                return "已验收";
            default:
                return "";
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A layout that lacks some of these ids leaves those fields null; each type binds only the
     * fields its layout provides.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle, mTvStatus, mTvContent, mTvRight;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.adapter_acceptance_details_title);
            mTvStatus = itemView.findViewById(R.id.adapter_acceptance_details_status);
            mTvContent = itemView.findViewById(R.id.adapter_acceptance_details_content);
            mTvRight = itemView.findViewById(R.id.adapter_acceptance_details_right);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemRectification(int position, String code);

        void onAcceptanceDetails();
    }
}
