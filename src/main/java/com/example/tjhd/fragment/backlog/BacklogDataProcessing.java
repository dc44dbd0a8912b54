/*
 * Drives the home backlog screen. It builds the two status tabs and requests pages from
 * User.Job.Items using the filter held in its fields. It then pushes the results into the list
 * adapter, the module adapter, the activity callback and the module-name listener. Callers set
 * page, type, status and count through the setters before each JobItems call. Every answer to that
 * call, success or failure, ends by replaying the pushes queued through getmMqttMessageData.
 * MessageItems is a separate request that only reports the unread message total.
 */
package com.example.tjhd.fragment.backlog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.base.ActivityCollectorTJ;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.fragment.backlog.adapter.BacklogListAdapter;
import com.example.tjhd.fragment.backlog.adapter.BacklogTabAdapter;
import com.example.tjhd.fragment.backlog.utils.BacklogTabItem;
import com.example.tjhd.fragment.interf.IFragmentCallback;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 首页待办的数据：两个 tab、模块条数、分页列表、新待办提示条。
 * While a list request runs, MQTT messages are queued (see mainFragmentBacklog) and handled once
 * its answer, with the server's timestamp, has been shown.
 */
public class BacklogDataProcessing {
    /**
     * Page size sent with every list request.
     */
    private static final int PERPAGE = 10;

    private BacklogTabAdapter mModuleAdapter;
    private BacklogListAdapter mAdapter;
    private SmartRefreshLayout mSmartRefresh;
    private LinearLayout mNewMessage, mNoData;
    private TextView mNewMessageTv;
    private Activity act;
    private TabLayout tabLayout;
    private IFragmentCallback iFragmentCallback;

    /**
     * The filter is sent as strings. 全部 asks for all types. job_status "false" is the pending tab
     * and also decides whether the total is reported to the activity. count "true" asks for totals
     * and makes parsingJobItems rebuild the module list.
     */
    private String mJobItems_type = "全部";
    private String mJobItems_job_status = "false";
    private String mJobItems_count = "true";
    /**
     * 1 replaces the list, and any higher page appends to it; the caller advances it for
     * load-more.
     */
    private int mPage = 1;
    private ArrayList<String> mData = new ArrayList<>();
    /** Server time of the last list answer; pushes not newer than it are already in the list. */
    private long mTimestamp = 0;
    /**
     * Number of pushes counted since the last page-1 load.
     */
    private int mNewNumber = 0;
    /**
     * True from the moment JobItems is called until its answer has been handled. The fragment
     * reads it to decide whether to queue a push.
     */
    private boolean mMqttMessageDataBoolean = false;
    /**
     * Filled from outside through getmMqttMessageData and emptied by handleQueuedMessages.
     */
    private ArrayList<JSONObject> mMqttMessageData = new ArrayList<>();

    public BacklogDataProcessing(BacklogTabAdapter mModuleAdapter, BacklogListAdapter mAdapter, SmartRefreshLayout mSmartRefresh,
                                 LinearLayout mNewMessage, LinearLayout mNoData, TextView mNewMessageTv, Activity act,
                                 TabLayout tabLayout, IFragmentCallback iFragmentCallback, String project_id) {
        this.mModuleAdapter = mModuleAdapter;
        this.mAdapter = mAdapter;
        this.mSmartRefresh = mSmartRefresh;
        this.mNewMessage = mNewMessage;
        this.mNoData = mNoData;
        this.mNewMessageTv = mNewMessageTv;
        this.act = act;
        this.tabLayout = tabLayout;
        this.iFragmentCallback = iFragmentCallback;
    }

    public void setTabLayoutUI() {
        String[] names = {"我的待办", "已办"};
        // The first tab is added selected and styled bold at once, so the screen opens on the
        // pending tab.
        for (int i = 0; i < names.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab().setText(names[i]);
            tabLayout.addTab(tab, i == 0);
            updateTabTextView(tab, i == 0);
        }
    }

    public void updateTabTextView(TabLayout.Tab tab, boolean isSelect) {
        // The custom TextView is created once per tab and then only restyled on later selection
        // changes.
        if (tab.getCustomView() == null) {
            TextView textView = new TextView(act);
            textView.setGravity(Gravity.CENTER);
            tab.setCustomView(textView);
        }
        TextView textView = (TextView) tab.getCustomView();
        textView.setText(tab.getText());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelect ? 17 : 15);
        textView.setTypeface(isSelect ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        textView.setTextColor(Color.parseColor(isSelect ? "#333333" : "#999999"));
    }

    public void JobItems() {
        // The flag is raised before the request starts, so pushes that arrive while it runs are
        // queued.
        mMqttMessageDataBoolean = true;
        Map<String, String> map = new HashMap<>();
        map.put("job_status", mJobItems_job_status);
        map.put("type", mJobItems_type);
        map.put("page", String.valueOf(mPage));
        map.put("perpage", String.valueOf(PERPAGE));
        map.put("count", mJobItems_count);
        ApiService service = ApiManager.getInstance().create(ApiService.class);
        service.postUser_Job_Items("User.Job.Items", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(result);
                // The refresh header or footer is stopped before the code is checked, so it stops
                // whatever the result.
                finishRefresh();
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(result).getJSONObject("data");
                    } catch (JSONException e) {}
                    parsingJobItems(data);
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    act.startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(result));
                }
                // The queue is replayed after the list and mTimestamp have been updated, so queued
                // pushes are compared with the new timestamp. This also happens for error codes.
                handleQueuedMessages();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                finishRefresh();
                Util.dialog_dismiss();
                // On failure mTimestamp is unchanged, so queued pushes are judged against the
                // previous list.
                handleQueuedMessages();
            }
        });
    }

    /** Page 1 replaces the list and hides the new-backlog banner; later pages append. */
    private void parsingJobItems(JSONObject data) {
        if (mPage == 1) {
            mData.clear();
            mNewNumber = 0;
            mNewMessage.setVisibility(View.GONE);
        }
        if (data != null) {
            // optLong keeps the old value when timestamp is missing or not a number.
            mTimestamp = data.optLong("timestamp", mTimestamp);
        }
        JSONArray array = Utils_Json.getJSONArrayVal(data, "items");
        for (int i = 0; i < array.length(); i++) {
            try {
                mData.add(array.getJSONObject(i).toString());
            } catch (JSONException e) {}
        }
        // The adapter gets the same mData list along with the status and the server date used for
        // its own display.
        mAdapter.updataList(mData, mJobItems_job_status, Utils_Json.getStrVal(data, "date"));
        mNoData.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);

        // The modules are rebuilt only when totals were requested, so later pages leave them as
        // they are.
        if (mJobItems_count.equals("true")) {
            int total = Util.convertInt(Utils_Json.getStrVal(data, "total"));
            ArrayList<BacklogTabItem> items = new ArrayList<>();
            ArrayList<String> countNames = new ArrayList<>();
            // 全部 always comes first with the overall total, followed by one entry for each counts
            // element in server order.
            items.add(new BacklogTabItem("全部", total));
            JSONArray counts = Utils_Json.getJSONArrayVal(data, "counts");
            for (int i = 0; i < counts.length(); i++) {
                JSONObject count = counts.optJSONObject(i);
                items.add(new BacklogTabItem(Utils_Json.getStrVal(count, "type"),
                        Util.convertInt(Utils_Json.getStrVal(count, "count"))));
            }
            // Picks the module whose name equals the current type. For example, items [全部, A, B]
            // with type B gives index 2. If no name matches, index stays 0 and 全部 is highlighted,
            // while mJobItems_type keeps its old value.
            int index = 0;
            for (int i = 0; i < items.size(); i++) {
                countNames.add(items.get(i).getName());
                if (items.get(i).getName().equals(mJobItems_type)) {
                    index = i;
                }
            }
            mModuleAdapter.updataList(items);
            mModuleAdapter.setSelectPosition(index);
            // Only the pending tab's total is sent as the 待办 count, so the done tab never changes
            // the bottom-bar badge.
            if (mJobItems_job_status.equals("false")) {
                iFragmentCallback.sendMsgToActivity("待办", total);
            }
            // The listener gets the module names in display order.
            mListener.onItemClick(countNames);
        }
    }

    private void handleQueuedMessages() {
        mMqttMessageDataBoolean = false;
        for (JSONObject data : mMqttMessageData) {
            ProcessingMessageLogic(data);
        }
        // The queue is cleared after the loop, and the flag is already down, so new pushes are
        // handled directly rather than queued.
        mMqttMessageData.clear();
    }

    /** A job.create/job.done newer than the list shown adds one to the banner's count. */
    public void ProcessingMessageLogic(JSONObject data) {
        String event = Utils_Json.getStrVal(data, "event");
        // Example: with mTimestamp 1000, a job.done push at 1200 raises the count from 0 to 1,
        // while one at 900 is ignored. A push with no timestamp reads as 0 and is never counted.
        if ((event.equals("job.create") || event.equals("job.done")) && data.optLong("timestamp") > mTimestamp) {
            mNewNumber++;
            mNewMessageTv.setText("有" + mNewNumber + "条待办更新，点击刷新");
            mNewMessage.setVisibility(View.VISIBLE);
        }
    }

    /** Sends the unread message count to MainActivity, the message tab not being created yet. */
    public void MessageItems() {
        // Page 1 with one item and count true is requested because only the unread total in the
        // answer is used.
        Map<String, Object> map = new HashMap<>();
        map.put("page", 1);
        map.put("perpage", 1);
        map.put("count", true);
        ApiService service = ApiManager.getInstance().create(ApiService.class);
        service.postUser_Message("User.Message.Items", map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                if (Utils_Json.getCode_result(result).equals("200")) {
                    JSONObject data = null;
                    try {
                        data = new JSONObject(result).getJSONObject("data");
                    } catch (JSONException e) {}
                    iFragmentCallback.sendMsgToActivity("消息", Util.convertInt(Utils_Json.getStrVal(data, "unread")));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {}
        });
    }

    public void RichScan() {
        act.startActivity(new Intent(act, CaptureActivity.class));
    }

    private void finishRefresh() {
        // Stops whichever gesture is running: pull-to-refresh or load-more. If neither is running,
        // as when the list was loaded from a tab change, nothing is called.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        } else if (mSmartRefresh.getState() == RefreshState.Loading) {
            mSmartRefresh.finishLoadMore();
        }
    }

    public boolean ismMqttMessageDataBoolean() {
        return mMqttMessageDataBoolean;
    }

    /**
     * Returns the live queue, so anything the caller adds to it is replayed after the running
     * request ends.
     */
    public ArrayList<JSONObject> getmMqttMessageData() {
        return mMqttMessageData;
    }

    public String getmJobItems_type() {
        return mJobItems_type;
    }

    public void setmJobItems_type(String mJobItems_type) {
        this.mJobItems_type = mJobItems_type;
    }

    public void setmJobItems_job_status(String mJobItems_job_status) {
        this.mJobItems_job_status = mJobItems_job_status;
    }

    public void setmJobItems_count(String mJobItems_count) {
        this.mJobItems_count = mJobItems_count;
    }

    public int getmPage() {
        return mPage;
    }

    /**
     * Must be set to 1 before a JobItems call that should replace the list and reset the banner.
     */
    public void setmPage(int mPage) {
        this.mPage = mPage;
    }

    public interface OnItemClickListener {
        void onItemClick(ArrayList<String> countNames);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mListener = onItemClickListener;
    }
}
