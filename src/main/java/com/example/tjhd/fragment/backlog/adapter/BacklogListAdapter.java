/*
 * Renders a RecyclerView list of backlog entries, each supplied as a JSON string, and reports taps
 * to a listener set by the caller. The owner creates the adapter with a display mode, calls
 * updataList with the strings plus a job status flag and a reference date, and registers an
 * OnItemClickListener. Binding parses each string, fills the title, the content and the optional
 * project name, and derives a due-date badge from limit_at measured against either finished_at or
 * the reference date. Each row gets its own ItemClickHandler, which carries the parsed values into
 * handleItemClick; that method ignores the click, shows a no-permission toast or calls the
 * listener.
 */
package com.example.tjhd.fragment.backlog.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd_hy.project.utils.ToastUi;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BacklogListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Only the value 1 makes rows show the project name; any other value hides it.
     */
    private int intType;
    private ArrayList<String> items;
    /**
     * date is the reference point for the due badge when an entry is not measured by its finish
     * time; job_status is compared with the string "true" and is also passed to the listener on
     * every forwarded click.
     */
    private String date, job_status;
    private static final int TYPE_ITEM = 0;


    public BacklogListAdapter(int intType, Context mContext) {
        this.intType = intType;
        this.mContext = mContext;
    }

    /**
     * A null list becomes an empty one, so later binding and counting see size 0; the passed list
     * is kept as is and the whole list is redrawn.
     */
    public void updataList(ArrayList<String> items, String job_status, String date) {
        this.items = items == null ? new ArrayList<>() : items;
        this.job_status = job_status;
        this.date = date;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType always returns TYPE_ITEM, so the null return below is never reached by
        // this adapter.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_backlog_list_item, parent, false);
            return new ItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            // The extra view is shown only on the last row, e.g. with 5 items only at position 4.
            itemViewHolder.mView.setVisibility(items.size() - 1 == position ? View.VISIBLE : View.GONE);
            JSONObject jsonObject = null;
            JSONObject params = null;
            String title = "", content = "", project_name = "",type="",limit_at="",finished_at="";

            // title, content and project_name use getString, which throws when a key is absent;
            // the catch then leaves that field and every later one in this block at its default,
            // so a missing title also leaves type, limit_at, finished_at and params unset.
            try {
                jsonObject = new JSONObject(items.get(position));
                title = jsonObject.getString("title");
                content = jsonObject.getString("content");
                project_name = jsonObject.getString("project_name");
                type=Utils_Json.getStrVal(jsonObject,"type");
                limit_at=Utils_Json.getStrVal(jsonObject,"limit_at");
                finished_at=Utils_Json.getStrVal(jsonObject,"finished_at");
                params=new JSONObject(Utils_Json.getStrVal(jsonObject,"params"));
            } catch (JSONException e) {
            }

            // params stays null when the params value is not parseable JSON, and an empty object
            // replaces it so the listener never receives null params.
            if(params==null){
                params=new JSONObject();
            }

            // Without content the title may take two lines; with content the title is cut to one
            // line.
            if (content.equals("")) {
                itemViewHolder.mTvTitle.setMaxLines(2);
                itemViewHolder.mTvContent.setVisibility(View.GONE);
            } else {
                itemViewHolder.mTvTitle.setMaxLines(1);
                itemViewHolder.mTvContent.setText(content);
                itemViewHolder.mTvContent.setVisibility(View.VISIBLE);
            }
            itemViewHolder.mTvTitle.setText(title);
            if (intType == 1) {
                itemViewHolder.mTvProject.setVisibility(View.VISIBLE);
                itemViewHolder.mTvProject.setText(project_name);
            } else {
                itemViewHolder.mTvProject.setVisibility(View.GONE);
            }

            String version=Utils_Json.getStrVal(jsonObject,"version");
            String         viewable =Utils_Json.getStrVal(jsonObject,"viewable");
            // The handler is rebuilt on every bind, so a recycled row reports the values of the
            // position it currently shows.
            holder.itemView.setOnClickListener(new ItemClickHandler(version,viewable,position,type,params));




            // limit_at may arrive as the literal text "null", so both that text and the empty
            // string mean there is no deadline and no badge.
            if (limit_at.equals("null") || limit_at.isEmpty()) {
                itemViewHolder.mTvWarning.setVisibility(View.GONE);
            } else {
                int gapCount;
                int timeCompareSize;
                // Finished entries, meaning job_status "true" with a real finished_at, are
                // measured at their finish time; all others are measured at the reference date.
                if (job_status.equals("true") && !finished_at.equals("null") && !finished_at.isEmpty()) {
                    gapCount = Util.getGapCount(limit_at, finished_at);
                    timeCompareSize = Util.getTimeCompareSize(limit_at, finished_at);
                } else {
                    gapCount = Util.getGapCount(limit_at, date);
                    timeCompareSize =  Util.getTimeCompareSize(limit_at, date);
                }
                // The badge is hidden only when the comparison yields 1 and the gap exceeds 2;
                // e.g. with result 1 a gap of 3 hides it while a gap of 2 shows it.
                if (timeCompareSize == 1 && gapCount > 2) {
                    itemViewHolder.mTvWarning.setVisibility(View.GONE);
                } else {
                    itemViewHolder.mTvWarning.setVisibility(View.VISIBLE);
                    String txt_timeout;
                    int radius = Util.dp2px(mContext, 2);
                    String color_txt_timeout = "#FF5050";
                    String color_shape = "#FFEDED";
                    // Result 1 shows gapCount + 1 days left in orange, e.g. a gap of 2 gives
                    // 3天后到期; result 2 shows a fixed one day left; any other result keeps the red
                    // defaults and shows gapCount days overdue.
                    if (timeCompareSize == 1) {
                        txt_timeout = (gapCount + 1) + "天后到期";
                        color_txt_timeout = "#FFA200";
                        color_shape = "#FFF6DC";
                    } else if (timeCompareSize == 2) {
                        txt_timeout = "1天后到期";
                        color_txt_timeout = "#FFA200";
                        color_shape = "#FFF6DC";
                    } else {
                        txt_timeout = "已逾期" + gapCount + "天";
                    }
                    itemViewHolder.mTvWarning.setText(txt_timeout);
                    itemViewHolder.mTvWarning.setTextColor(Color.parseColor(color_txt_timeout));
                    // The eight values are the x and y radii of the four corners, each 2dp.
                    itemViewHolder.mTvWarning.setBackground(BacklogTabAdapter.setShapeColor(Color.parseColor(color_shape), new float[]{radius, radius, radius, radius, radius, radius, radius, radius}));
                }
            }

        }

    }


    /**
     * Holds a row's values from bind time, so a click does not reread the list, which updataList
     * may have replaced since.
     */
    class ItemClickHandler implements View.OnClickListener{
        private String         version;
        private String         viewable;
        private  int             position;
        private String         type;
        private JSONObject params;

        public ItemClickHandler(String version, String viewable,  int position, String type, JSONObject params) {
            this.version = version;
            this.viewable = viewable;
            this.position = position;
            this.type = type;
            this.params = params;
        }


        @Override
        public void onClick(View view) {

            handleItemClick(  version,  viewable,   position, type,  params,   view) ;
        }
    }


    /**
     * version "1" takes priority and the click is ignored; otherwise viewable "0" shows a
     * no-project-permission toast; any other value goes to mListener, which must have been set
     * through setOnItemClickListener before such a click.
     */
    void     handleItemClick(String version,String viewable, int position,String type,JSONObject params, View view){
        if (version.equals("1")) {

        }else  if (viewable.equals("0")) {
            ToastUi.getToastEmail().ToastShow_textview(mContext, null, "暂无项目权限");
        } else {
            mListener.onItemClick(position,type,params,job_status);

        }

    }





    @Override
    public int getItemCount() {
        // Reports zero until updataList has been called.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLinear;
        TextView mTvTitle, mTvContent, mTvProject, mTvWarning;
        View mView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mLinear = itemView.findViewById(R.id.adapter_backlog_list_item_linear);
            mTvTitle = itemView.findViewById(R.id.adapter_backlog_list_item_title);
            mTvContent = itemView.findViewById(R.id.adapter_backlog_list_item_content);
            mTvProject = itemView.findViewById(R.id.adapter_backlog_list_item_project);
            mTvWarning = itemView.findViewById(R.id.adapter_backlog_list_item_warning);
            mView = itemView.findViewById(R.id.adapter_backlog_list_item_view);
        }
    }







    public interface OnItemClickListener {
        void onItemClick(int position, String type, JSONObject params,String job_status);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mListener = onItemClickListener;
    }

}
