/*
 * Lists a project's subcontract settlements in two tabs, initial review and confirmation, which
 * are filled from a single request and filtered on the device. postGetAppList loads the data for
 * the project and keeps the raw reply in getAppListJson. parseJson rebuilds both tabs from that
 * cached text using the current search keyword and the chosen subcontract types, updates the tab
 * counts, and shows the tab named by mDatasTagType. Typing and type-chip taps only re-run
 * parseJson, while tab switches, pull-to-refresh and every return from a launched screen fetch
 * again. Item taps open a new initial review, an existing review or a confirmation detail,
 * depending on the row's status and contract type.
 */
package com.example.tjhd.project_details.completion_settlement;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.project_details.completion_settlement.adapter.CompletionSettlementListAdapter;
import com.example.tjhd.project_details.completion_settlement.adapter.SubcontractSettlementListTypeAdapter;
import com.example.tjhd.project_details.harvest_square.adapter.HarvestSquareTagAdapter;
import com.example.tjhd.project_details.harvest_square.dialog.HarvestTypeDialog;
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

public class SubcontractSettlementListActivity extends BaseActivity implements BaseInterface, OnRefreshListener {

    /**
     * Launcher whose callback reloads the list on every return, whatever result code comes back.
     * It is registered in initResult during onCreate, which keeps the registration ahead of the
     * activity starting, as the Activity Result API requires.
     */
    private ActivityResultLauncher<Intent> registerResult;
    private TextView mTvTitle, textView_hint;
    private SmartRefreshLayout mSmartRefresh;
    private BaseEditText mEditSearch;
    private LinearLayout mLinearNoData;
    private RecyclerView mRecyclerTop, mRecyclerType, mRecycler;
    private CompletionSettlementListAdapter mAdapter;
    /**
     * Current search text, written by afterTextChanged. An empty value means parseJson applies no
     * text filter.
     */
    private String keyword = "";
    /**
     * mDatasTagType picks which tab parseJson displays and must equal one of the two tag names
     * exactly, because parseJson compares it with equals. getAppListJson holds the last reply that
     * returned code 200 and stays empty until one arrives.
     */
    private String project_id = "", global_id = "", mDatasTagType = "结算初审",getAppListJson = "";

    private HarvestSquareTagAdapter mAdapterTag;
    private ArrayList<HarvestSquareTagAdapter.SquareTagData> mDatasTag = new ArrayList<>();
    private SubcontractSettlementListTypeAdapter mAdapterType;
    private ArrayList<SubcontractSettlementListTypeAdapter.Data> itemsType = new ArrayList<>();
    /**
     * Trimmed names of the chosen type chips, matched against each initial-review row's up_name.
     * An empty list means no type filter is applied.
     */
    private ArrayList<String> mArrayTypes = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcontract_settlement_list);
        // initView must run before initData, because initData writes to mTvTitle and mAdapterTag,
        // which initView creates. initViewOper then attaches listeners to the adapters built here.
        initView();
        initData();
        initViewOper();
        initResult();
    }

    private void initResult() {
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    postGetAppList();
                });
    }

    @Override
    public void initView() {
        ImageView finish = findViewById(R.id.activity_subcontract_settlement_list_finish);
        finishAct(finish);
        mTvTitle = findViewById(R.id.activity_subcontract_settlement_list_title);
        mEditSearch = findViewById(R.id.activity_subcontract_settlement_list_search);
        mRecyclerTop = findViewById(R.id.activity_subcontract_settlement_list_recycler_top);
        mRecyclerType = findViewById(R.id.activity_subcontract_settlement_list_recycler_type);
        mSmartRefresh = findViewById(R.id.activity_subcontract_settlement_list_smartRefresh);
        mSmartRefresh.setOnRefreshListener(this);
        mRecycler = findViewById(R.id.activity_subcontract_settlement_list_recycler);
        mLinearNoData = findViewById(R.id.activity_subcontract_settlement_list_noData_linear);
        textView_hint = findViewById(R.id.test_text_content);
        textView_hint.setText("暂无分包合同");

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new CompletionSettlementListAdapter(act,"分包结算");
        // The adapter starts with no rows and the default tab name, so the list stays empty until
        // the first reply is parsed.
        mAdapter.upDataList(null,mDatasTagType);
        mRecycler.setAdapter(mAdapter);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(act, RecyclerView.HORIZONTAL, false);
        mRecyclerTop.setLayoutManager(linearLayoutManager);
        mAdapterTag = new HarvestSquareTagAdapter(true);
        mAdapterTag.upDataList(null);
        mRecyclerTop.setAdapter(mAdapterTag);

        LinearLayoutManager linearLayoutManager_type = new LinearLayoutManager(act, RecyclerView.HORIZONTAL, false);
        mRecyclerType.setLayoutManager(linearLayoutManager_type);
        mAdapterType = new SubcontractSettlementListTypeAdapter();
        itemsType.add(new SubcontractSettlementListTypeAdapter.Data("劳务分包",false));
        itemsType.add(new SubcontractSettlementListTypeAdapter.Data("专业分包",false));
        // This label is padded with spaces for display. The chip handler trims names before
        // filtering, so the padding never reaches the up_name comparison.
        itemsType.add(new SubcontractSettlementListTypeAdapter.Data("    其他    ",false));
        mAdapterType.upDataList(itemsType);
        mRecyclerType.setAdapter(mAdapterType);



    }

    @Override
    public void initData() {
        Intent intent = act.getIntent();
        project_id = intent.getStringExtra("project_id");
        global_id = intent.getStringExtra("global_id");
        String titleName = intent.getStringExtra("titleName");
        // Falls back to the default title when the caller passes no titleName.
        mTvTitle.setText(titleName == null ? "分包结算" : titleName);

        // 收集数据条目
        mDatasTag.add(new HarvestSquareTagAdapter.SquareTagData("结算初审","0",true));
        mDatasTag.add(new HarvestSquareTagAdapter.SquareTagData("结算确认书","0",false));
        // The counts of "0" are placeholders that parseJson replaces with the filtered sizes. The
        // first tag starts selected to match mDatasTagType's initial value.
        mAdapterTag.upDataList(mDatasTag);

        postGetAppList();

    }



    /**
     * Shows a loading dialog and requests the list for project_id with the "FB" category.
     * Pull-to-refresh is ended on both reply and failure. Code 200 caches and parses the body.
     * Code 10101 clears stored preferences, finishes all activities and opens login. Any other
     * code shows the server message. A failure only dismisses the dialog, so the list already on
     * screen stays unchanged.
     */
    private void postGetAppList() {
        Util.showdialog(act,"");
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postV3Tj_Settlement_GetAppList("V3Tj.Settlement.GetAppList",project_id,"FB");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(result);
                Util.dialog_dismiss();
                finishRefresh();
                if (code_result.equals("200")){
                    getAppListJson = result;
                    parseJson(result);
                }else if (code_result.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                }else {
                    Util.showToast(act,Utils_Json.getCode_msg(result));
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
                finishRefresh();
            }
        });
    }

    /**
     * Filters the fbjscs rows into the initial-review tab and the fbjs rows into the confirmation
     * tab. An fbjscs row is kept when the keyword is empty or its contract_name or type_name
     * contains the keyword, and mArrayTypes is empty or contains its up_name. For example, with
     * keyword "wall" and only 劳务分包 chosen, a row named "wall repair" with up_name 专业分包 is dropped.
     * fbjs rows are filtered by keyword only.
     */
    private void parseJson(String result) {

        ArrayList<JSONObject> items_tab0 = new ArrayList<>();
        ArrayList<JSONObject> items_tab1 = new ArrayList<>();
        try {
            // If the text cannot be parsed, the empty catch below skips the rest. Whatever rows
            // were collected up to that point are still shown and counted.
            JSONObject data = new JSONObject(result).getJSONObject("data");
            JSONArray fbjscs = Utils_Json.getJSONArrayVal(data, "fbjscs");
            JSONArray fbjs = Utils_Json.getJSONArrayVal(data,"fbjs");
            for (int i = 0; i < fbjscs.length(); i++) {
                JSONObject jsonObject = fbjscs.getJSONObject(i);
                String contract_name = Utils_Json.getStrVal(jsonObject, "contract_name");
                String type_name = Utils_Json.getStrVal(jsonObject, "type_name");
                String up_name = Utils_Json.getStrVal(jsonObject, "up_name");

                if(keyword.isEmpty()){
                    if(mArrayTypes.isEmpty()){
                        items_tab0.add(jsonObject);
                    }else {
                        if(mArrayTypes.contains(up_name)) items_tab0.add(jsonObject);
                    }
                }else {
                    if(contract_name.contains(keyword) || type_name.contains(keyword)){
                        if(mArrayTypes.isEmpty()){
                            items_tab0.add(jsonObject);
                        }else {
                            if(mArrayTypes.contains(up_name)) items_tab0.add(jsonObject);
                        }
                    }
                }
            }

            for (int i = 0; i < fbjs.length(); i++) {
                JSONObject jsonObject = fbjs.getJSONObject(i);
                String name = Utils_Json.getStrVal(jsonObject, "contract_name");
                String type_name = Utils_Json.getStrVal(jsonObject, "type_name");
                if(keyword.isEmpty()){
                    items_tab1.add(jsonObject);
                }else {
                    if(name.contains(keyword) || type_name.contains(keyword)){
                        items_tab1.add(jsonObject);
                    }
                }
            }

        } catch (JSONException e) {

        }
        // The counts reflect the filtered lists rather than server totals, so they change as the
        // user types or picks chips.
        mDatasTag.get(0).setNumber(items_tab0.size()+"");
        mDatasTag.get(1).setNumber(items_tab1.size()+"");
        mAdapterTag.upDataList(mDatasTag);

                        // Only the tab selected by mDatasTagType is pushed to the list. An empty
                        // result shows the no-data panel with that tab's own hint text.
                        if(mDatasTagType.equals("结算初审")){
                            mAdapter.upDataList(items_tab0,"结算初审");
                            mLinearNoData.setVisibility(items_tab0.isEmpty() ? View.VISIBLE : View.GONE);
                            textView_hint.setText("暂无分包合同");
                        }else if(mDatasTagType.equals("结算确认书")){
                            mAdapter.upDataList(items_tab1,"结算确认书");
                            mLinearNoData.setVisibility(items_tab1.isEmpty() ? View.VISIBLE : View.GONE);
                            textView_hint.setText("该项目尚未结算");
                        }
    }

    @Override
    public void initViewOper() {

        // Rebuilds mArrayTypes from the choose flag of every entry in itemsType, not just the
        // tapped type, then re-filters the cached reply without a new request.
        mAdapterType.setOnItemClickListener(new SubcontractSettlementListTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String type) {
                mArrayTypes.clear();
                for (int i = 0; i < itemsType.size(); i++) {
                    if(itemsType.get(i).isChoose()) mArrayTypes.add(itemsType.get(i).getName().trim());
                }
                parseJson(getAppListJson);
            }
        });

        mAdapter.setOnItemClickListener(new CompletionSettlementListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String code, String status, String contract_id,String type) {
                // Rows waiting for initial review go to the method-choice dialog when they are
                // material contracts, and straight to the new-review form otherwise. Reviewed rows
                // open their review details by code. Any other status does nothing.
                if(status.equals("待初审")){
                    if(type.equals("材料合同")){
                        settlementDialogShow(contract_id);
                    }else {
                        Intent intent = new Intent(act, NewSubcontractSettlementActivity.class);
                        intent.putExtra("project_id",project_id);
                        intent.putExtra("contract_id",contract_id);
                        registerResult.launch(intent);
                    }
                }else if(status.equals("已初审")){
                    Intent intent = new Intent(act, CompletionSettlementFirstDetailsActivity.class);
                    intent.putExtra("code",code);
                    registerResult.launch(intent);
                }
            }

            @Override
            public void onItemClickJSS(String code) {
                Intent intent = new Intent(act, settlementDetailsActivity.class);
                intent.putExtra("code",code);
                registerResult.launch(intent);
            }
        });

        mAdapterTag.setOnItemClickListener(new HarvestSquareTagAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String type, int position) {
                // Position 0 is the initial-review tab, which shows the type chips. Any other
                // position is the confirmation tab, which hides the chips. Chosen chips stay in
                // mArrayTypes but only ever filter the initial-review rows. The tab change
                // triggers a fresh fetch rather than a local re-filter.
                if(position == 0){
                    mDatasTagType = "结算初审";
                    mRecyclerType.setVisibility(View.VISIBLE);
                }else {
                    mDatasTagType = "结算确认书";
                    mRecyclerType.setVisibility(View.GONE);
                }
                postGetAppList();
            }
        });
        mRecycler.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // A finger-down on the list drops focus from the search box. Returning the
                // superclass result leaves the touch unintercepted, so scrolling and item taps
                // still work.
                if(e.getAction() == MotionEvent.ACTION_DOWN){
                    Util.clearFocus(mEditSearch,act);
                }
                return super.onInterceptTouchEvent(rv, e);
            }
        });

        mEditSearch.setOnMyFocusChangeListener(() -> {

        });

        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters the cached reply locally and sends no network call. Before
                // the first successful load the cached text is empty, so nothing is parsed.
                keyword = s.toString();
                parseJson(getAppListJson);
            }
        });


    }

    /**
     * Offers two settlement methods in a dialog that cannot be cancelled by back or an outside
     * tap. 结算初审 opens the new-review form. 原合同结算 asks for confirmation and then saves a review
     * built from the contract and supplement amounts.
     */
    private void settlementDialogShow(String contract_id) {
        HarvestTypeDialog dialog =new HarvestTypeDialog(act,"选择结算方式",
                "结算初审","原合同结算","请选择结算方式");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Util.setDialogWindow(act,dialog,0.85);
        dialog.setOnClickListener(text -> {
            if(text.equals("结算初审")){
                Intent intent = new Intent(act, NewSubcontractSettlementActivity.class);
                intent.putExtra("project_id",project_id);
                intent.putExtra("contract_id",contract_id);
                registerResult.launch(intent);
            }else if(text.equals("原合同结算")){
                HintDialogBase.showDialog(act,"直接按照合同及补充协议金额进行结算初审，是否继续？","确定","取消");
                HintDialogBase.setOnClickListener(s -> {
                    if(s.equals("确定")){
                        postFbMaterialSave(contract_id);
                    }
                });
            }
        });
    }

    /**
     * Asks the server to create an initial review for contract_id in this project. On code 200 the
     * data field carries the new review's code, which opens its details screen; returning from
     * that screen reloads the list through registerResult. Code 10101 logs out in the same way as
     * the list request.
     */
    private void postFbMaterialSave(String contract_id) {
        Util.showdialog(act,"");
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postV3Tj_Settlement_FbMaterialSave("V3Tj.Settlement.FbMaterialSave",contract_id,project_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code_result = Utils_Json.getCode_result(result);
                Util.dialog_dismiss();
                if(code_result.equals("200")){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (JSONException ignored) {

                    }

                    String code = Utils_Json.getStrVal(jsonObject, "data");
                    // 跳转至结算初审页面
                    Intent intent = new Intent(act, CompletionSettlementFirstDetailsActivity.class);
                    intent.putExtra("code",code);
                    registerResult.launch(intent);
                }else if (code_result.equals("10101")){
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                }else {
                    Util.showToast(act,Utils_Json.getCode_msg(result));
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failure only dismisses the loading dialog and shows no message.
                Util.dialog_dismiss();
            }
        });
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh reuses the normal fetch, whose callbacks stop the spinner through
        // finishRefresh.
        postGetAppList();
    }

    private void finishRefresh(){
        // The same fetch also runs for tab switches and returns from other screens, so the refresh
        // is ended only when the layout is actually refreshing.
        if(mSmartRefresh.getState() == RefreshState.Refreshing){
            mSmartRefresh.finishRefresh();
        }
    }


}
