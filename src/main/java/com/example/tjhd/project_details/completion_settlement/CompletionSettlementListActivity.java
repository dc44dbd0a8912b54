/*
 * Shows a project's completion-settlement records in two groups, each with its own tab and item
 * count, and lists the items of the selected tab. onCreate binds the views, reads the intent
 * extras, seeds the two tags and fetches the list. A successful response is cached raw in
 * getAppListJson and passed to parseJson. A tab click, a pull-to-refresh or a return from any
 * screen launched from the list all fetch again. Typing in the search box only re-parses the
 * cached JSON, without a network call. keyword, mDatasTagType and getAppListJson are shared by
 * these paths, and parseJson reads all three each time it runs.
 */
package com.example.tjhd.project_details.completion_settlement;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.completion_settlement.adapter.CompletionSettlementListAdapter;
import com.example.tjhd.project_details.harvest_square.adapter.HarvestSquareTagAdapter;
import com.example.tjhd.settlement.settlementDetailsActivity;
import com.example.tjhd_hy.project.utils.BaseEditText;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 竣工结算列表界面
public class CompletionSettlementListActivity extends BaseActivity implements BaseInterface , OnRefreshListener {

    private TextView mTvTitle;
    private BaseEditText mEditSearch;
    private RecyclerView mRecyclerTop;
    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;
    private LinearLayout mLinearNoData;

    /**
     * Starts empty, so every item passes the filter until the user types; afterTextChanged sets
     * it.
     */
    private String keyword = ""; // 搜索条件
    private String project_id = ""; // 项目id
    private String global_id = ""; // 标段id
    private HarvestSquareTagAdapter mAdapterTag;
    /**
     * Decides which group parseJson hands to mAdapter; it always holds one of the two literals
     * used in the tag-click handler.
     */
    private String mDatasTagType = "\u7ed3\u7b97\u521d\u5ba1"; // 结算初审、结算书
    private ArrayList<HarvestSquareTagAdapter.SquareTagData> mDatasTag = new ArrayList<>(); // 结算初审、结算书
    /**
     * Raw body of the last response with code "200"; the search watcher re-parses it so filtering
     * needs no new request.
     */
    private String getAppListJson = "";
    private CompletionSettlementListAdapter mAdapter;
    /**
     * Every screen opened from a list item is started through this launcher, so the list is
     * fetched again whatever result comes back.
     */
    private ActivityResultLauncher<Intent> registerResult;
    private TextView textView_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completion_settlement_list);

        initView();
        initData();
        initViewOper();
        initResult();
    }

    private void initResult() {
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // The result code and data are ignored; any return refreshes counts and items.
                postGetAppList();
            }
        });
    }

    @Override
    public void initView() {
        finishAct(findViewById(R.id.activity_completion_settlement_list_finish));
        mTvTitle = findViewById(R.id.activity_completion_settlement_list_title);
        mEditSearch = findViewById(R.id.activity_completion_settlement_list_search);
        mRecyclerTop = findViewById(R.id.activity_completion_settlement_list_recycler_top);
        mSmartRefresh = findViewById(R.id.activity_completion_settlement_list_smartRefresh);
        // A pull-down calls onRefresh, which sends the same request; finishRefresh ends the
        // spinner when the reply or failure arrives.
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler = findViewById(R.id.activity_completion_settlement_list_recycler);
        mLinearNoData = findViewById(R.id.activity_completion_settlement_list_noData_linear);
        textView_hint = findViewById(R.id.test_text_content);
        textView_hint.setText("\u6682\u65e0\u5546\u52a1\u5408\u540c");

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new CompletionSettlementListAdapter(act,"\u7ae3\u5de5\u7ed3\u7b97");
        // Starts with a null list so the RecyclerView has an adapter before the first response.
        mAdapter.upDataList(null,mDatasTagType);
        mRecycler.setAdapter(mAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(act,LinearLayoutManager.HORIZONTAL,false);
        mRecyclerTop.setLayoutManager(linearLayoutManager);
        mAdapterTag = new HarvestSquareTagAdapter(true);
        mAdapterTag.upDataList(null);
        mRecyclerTop.setAdapter(mAdapterTag);
    }

    @Override
    public void initData() {
        Intent intent = act.getIntent();
        project_id = intent.getStringExtra("project_id");
        global_id = intent.getStringExtra("global_id");
        String titleName = intent.getStringExtra("titleName");
        // Falls back to a fixed title when the caller passes no "titleName" extra.
        mTvTitle.setText(titleName!=null?titleName:"\u7ae3\u5de5\u7ed3\u7b97");

        // Tag order matters: tag-click code maps position 0 to this label and any other position
        // to the second, and parseJson writes counts by index 0 and 1. Both counts start at "0"
        // and only the first tag starts selected.
        mDatasTag.add(new HarvestSquareTagAdapter.SquareTagData("\u7ed3\u7b97\u521d\u5ba1", "0", true));
        mDatasTag.add(new HarvestSquareTagAdapter.SquareTagData("\u7ed3\u7b97\u4e66", "0", false));
        mAdapterTag.upDataList(mDatasTag);

        // Runs before initResult, which is safe because the launcher is used only after an item
        // click.
        postGetAppList();
    }

    private void postGetAppList() {
        Util.showdialog(act, "");
        // Only project_id goes into the request; the group arrays come back in one response and
        // are split on the client.
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class).postV3Tj_Settlement_GetAppList("V3Tj.Settlement.GetAppList",project_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responseBody = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(responseBody);
                // The dialog and refresh spinner are cleared before the code is checked, so they
                // close on every outcome, including token expiry.
                Util.dialog_dismiss();
                finishRefresh();
                if (code_result.equals("200")) {
                    getAppListJson = responseBody;
                    parseJson(responseBody);
                } else if (code_result.equals("10101")) {
                    // token 失效
                    Utils_Sp.DeleteAll(act);
                    // Clears stored preferences and closes all tracked activities before opening
                    // login, so the user cannot go back into a screen whose session has ended.
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(responseBody));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only clears the loading UI; the list, counts and cache keep
                // their previous values and no message is shown.
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    /**
     * Rebuilds both filtered lists from scratch on each call. If responseBody cannot be parsed, or
     * is still the empty initial cache, the JSONException is swallowed and processing goes on with
     * empty lists, so both counts become 0 and the no-data view shows.
     */
    private void parseJson(String responseBody) {
        ArrayList<JSONObject> listJGJSCS = new ArrayList<>(); // 结算初审
        ArrayList<JSONObject> listJGJS = new ArrayList<>(); // 结算书
        try {
            // A JSONException here or in a later item loop ends the parse early; items added
            // before the throw are kept.
            JSONObject data = new JSONObject(responseBody).getJSONObject("data");
            JSONArray jgjscs = Utils_Json.getJSONArrayVal(data, "jgjscs");
            JSONArray jgjs = Utils_Json.getJSONArrayVal(data, "jgjs");

            for (int i = 0; i < jgjscs.length(); i++) {
                JSONObject dataItem = jgjscs.getJSONObject(i);
                String contract_name = Utils_Json.getStrVal(dataItem, "contract_name"); // 合同名称
                String type_name = Utils_Json.getStrVal(dataItem, "type_name"); // 合同分类
                // A match is a substring of either field. With keyword "A", an item with
                // contract_name "BA" and type_name "C" is kept, and one with "B" and "C" is
                // dropped. The check is case-sensitive.
                if (keyword.isEmpty()) {
                    listJGJSCS.add(dataItem);
                } else {
                    if (contract_name.contains(keyword) || type_name.contains(keyword)) {
                        listJGJSCS.add(dataItem);
                    }
                }
            }
            for (int i = 0; i < jgjs.length(); i++) {
                JSONObject dataItem = jgjs.getJSONObject(i);
                String contract_name = Utils_Json.getStrVal(dataItem, "contract_name"); // 合同名称
                String type_name = Utils_Json.getStrVal(dataItem, "type_name"); // 合同分类
                if (keyword.isEmpty()) {
                    listJGJS.add(dataItem);
                } else {
                    if (contract_name.contains(keyword) || type_name.contains(keyword)) {
                        listJGJS.add(dataItem);
                    }
                }
            }

        } catch (JSONException e) {
        }

        // 设置顶部数量
        mDatasTag.get(0).setNumber(listJGJSCS.size()+"");
        mDatasTag.get(1).setNumber(listJGJS.size()+"");
        // Counts are those after keyword filtering, so typing changes both tag numbers, not only
        // the visible list.
        mAdapterTag.upDataList(mDatasTag);

        // 刷新列表
        if (mDatasTagType.equals("\u7ed3\u7b97\u521d\u5ba1")) {
            // Only the selected group reaches the adapter, and the label passed with it tells the
            // adapter which group it holds. The no-data view and its hint text are set for that
            // group.
            mAdapter.upDataList(listJGJSCS,"\u7ed3\u7b97\u521d\u5ba1");
            mLinearNoData.setVisibility(listJGJSCS.isEmpty() ? View.VISIBLE : View.GONE);
            textView_hint.setText("\u6682\u65e0\u5546\u52a1\u5408\u540c");
        } else if (mDatasTagType.equals("\u7ed3\u7b97\u4e66")) {
            mAdapter.upDataList(listJGJS,"\u7ed3\u7b97\u4e66");
            mLinearNoData.setVisibility(listJGJS.isEmpty() ? View.VISIBLE : View.GONE);
            textView_hint.setText("\u8be5\u9879\u76ee\u5c1a\u672a\u7ed3\u7b97");
        }
    }

    @Override
    public void initViewOper() {
        mAdapter.setOnItemClickListener(new CompletionSettlementListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String code, String status, String id, String type_name) {

                // Only two status values lead anywhere: one opens the new-settlement screen with
                // project_id, the other opens the first-review details with code. Any other status
                // does nothing.
                if (status.equals("\u5f85\u521d\u5ba1")) {
                    Intent intent = new Intent(act, NewCompletionSettlementActivity.class);
                    intent.putExtra("project_id", project_id);
                    registerResult.launch(intent);
                } else if (status.equals("\u5df2\u521d\u5ba1")) {
                    Intent intent = new Intent(act, CompletionSettlementFirstDetailsActivity.class);
                    intent.putExtra("code", code);
                    registerResult.launch(intent);
                }
            }

            @Override
            public void onItemClickJSS(String code) {
                // Items of the second group open the settlement details screen, keyed only by
                // code.
                Intent intent = new Intent(act,settlementDetailsActivity.class);
                intent.putExtra("code",code);
                registerResult.launch(intent);
            }
        });



        mAdapterTag.setOnItemClickListener(new HarvestSquareTagAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String name, int position) {
                // Position 0 picks the first group and any other position picks the second. A new
                // request follows even though the cached JSON holds both groups.
                if (position == 0) {
                    mDatasTagType = "\u7ed3\u7b97\u521d\u5ba1";
                } else {
                    mDatasTagType = "\u7ed3\u7b97\u4e66";
                }
                postGetAppList();
            }
        });





        mRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Clears search focus only on ACTION_DOWN, then defers to the default, so list
                // scrolling and taps still work.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    Util.clearFocus(mEditSearch, act);
                }
                return super.onInterceptTouchEvent(rv, e);
            }
        });
        mEditSearch.setOnMyFocusChangeListener(new BaseEditText.OnMyFocusChangeListener() {
            @Override
            public void onFocusChange() {

            }
        });
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each keystroke re-filters the cached data at once, with no delay between
                // keystrokes.
                keyword = editable.toString();
                parseJson(getAppListJson);
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        postGetAppList();
    }

    private void finishRefresh() {
        // 结束下拉刷新状态
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            // Checked so that finishRefresh runs only while a pull-down refresh is running, not on
            // replies to tab, search or return-triggered requests.
            mSmartRefresh.finishRefresh();
        }
    }
}
