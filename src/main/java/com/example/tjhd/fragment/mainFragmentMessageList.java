/*
 * Shows the signed-in user's messages in a paged, pull-to-refresh list and opens a matching detail
 * screen when a message is tapped. Every list load goes through postUserMessage, which sends the
 * shared filter fields (type, warning flag, project, keyword, page) to "User.Message.Items". A
 * page-1 response replaces the list and later pages append to it. MQTT events arriving over
 * EventBus either reload page 1 or raise a pushed-message counter, and the unread badge is
 * reported to the host through IFragmentCallback. The filter dialog, project picker and search
 * screen each change one filter field and restart from page 1. setIFragmentCallback has to be
 * called before the first response or MQTT event arrives, because both use the callback without a
 * null check.
 */
package com.example.tjhd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseFragment;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.bid.TendersDetailsActivity;
import com.example.tjhd.change_order.ChangeDetailsActivity;
import com.example.tjhd.dialog.HintDialogBase;
import com.example.tjhd.fragment.adapter.MainMessageAdapter;
import com.example.tjhd.fragment.bid.BidWinningAnnouncementActivity;
import com.example.tjhd.fragment.interf.IFragmentCallback;
import com.example.tjhd.fragment.message.Main_MessageDialog;
import com.example.tjhd.fragment.message.MessageProListActivity;
import com.example.tjhd.fragment.message.MessageSeachActivity;
import com.example.tjhd.fragment.mine.security_deposit.RefundDetailsActivity;
import com.example.tjhd.mqtt.MqttMessageEvent;
import com.example.tjhd.multiple_projects.evaluation.project_evaluation_list_details_Activity;
import com.example.tjhd.project_details.ProjectNavigationActivity;
import com.example.tjhd.project_details.brief.BriefDetailActivity;
import com.example.tjhd.project_details.completion_acceptance.AcceptanceRectificationDetailsActivity;
import com.example.tjhd.project_details.completion_acceptance.AcceptanceRectificationListActivity;
import com.example.tjhd.project_details.completion_acceptance.CompletionAcceptanceDetailsActivity;
import com.example.tjhd.project_details.completion_acceptance.ConfirmOpeningDetailsActivity;
import com.example.tjhd.project_details.completion_acceptance_new.RectificationItemDetailActivity;
import com.example.tjhd.project_details.construction_process.construction_log_details.Construction_of_the_log_details_Activity;
import com.example.tjhd.project_details.gantt.new_Gantt_chartActivity;
import com.example.tjhd.project_details.information.project_information_Activity;
import com.example.tjhd.project_details.material_control.material_control_details_Activity;
import com.example.tjhd.project_details.material_control_new.MaterialNewDetailsActivity;
import com.example.tjhd.project_details.material_tracking.BuyOrderDetailsActivity;
import com.example.tjhd.project_details.material_tracking.CustOrderDetailsActivity;
import com.example.tjhd.project_details.module.module_project_Activity;
import com.example.tjhd.project_details.process_acceptance.processAcceptanceDetailsActivity;
import com.example.tjhd.project_details.procurement.Commodity_list_Activity;
import com.example.tjhd.project_details.project_fund_management.CollectMoneyDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.penalize.penalizeDetailsActivity;
import com.example.tjhd.project_details.project_fund_management.request_payout.RequestPayoutDetailsActivity;
import com.example.tjhd.project_details.project_reconnaissance.SurveyManagementActivity;
import com.example.tjhd.project_details.quality_acceptance.activity.Quality_acceptance_details_Activity;
import com.example.tjhd.project_details.starts.Commencement_orderActivity;
import com.example.tjhd.questions_submitted.Look_question_Activity;
import com.example.tjhd.settlement.settlementDetailsActivity;
import com.example.tjhd_hy.project.model.WebGL_Activity;
import com.example.tokenutils.Token_Utils;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own refresh and load-more listener for the SmartRefreshLayout, so onRefresh
 * and onLoadMore drive paging directly through the page field.
 */
public class  mainFragmentMessageList extends BaseFragment implements BaseInterface, OnRefreshLoadMoreListener {
    /**
     * page starts at 1, and each request asks for perpage (20) items. onLoadMore raises page
     * before its request. Every refresh, filter change, project or search result, MQTT clean event
     * and banner tap resets page to 1.
     */
    private int page=1,perpage=20;
    /**
     * -1 means no project filter, and in that case the global_project_id key is left out of the
     * request. The project picker replaces it with the returned id, or with 0 when the result has
     * no id extra.
     */
    private int global_project_id=-1;
    /**
     * Sent as "type". Only "全部" together with warning_status false draws the filter control in its
     * grey off state.
     */
    private String messageType="全部";
    /**
     * Holds the page-1 timestamp as a string and is sent as "date" with every later page. Example:
     * page 1 returns timestamp 5000, so pages 2, 3 and on all send date "5000" until the next
     * page-1 load.
     */
    private String dates;
    /**
     * Boxed Boolean sent unchanged as "warning_status". It is set only from the filter dialog.
     */
    private Boolean warning_status=false;
    /**
     * Server timestamp from the most recent successful list response of any page. onEvent ignores
     * events stamped at or before it, and postReadAll formats it as the cut-off for marking
     * messages read.
     */
    private long timestamp;
    /**
     * Always sent, and empty while no search is active. It is replaced only by a RESULT_OK reply
     * from the search screen.
     */
    private String keyword="";
    /**
     * Is 0 until the first request is built and 1 from then on. As a result, the "count" flag goes
     * out on just the first request of this fragment instance.
     */
    private int count=0;
    /**
     * The server "date" value from the last successful response. It is handed to the adapter
     * together with the list on each update.
     */
    private String serverDate="";
    /**
     * readnum is the server's unread count. mqttnum counts "message.create" events since the last
     * page-1 load. The badge shows their sum, e.g. 5 unread plus 2 pushed gives 7.
     */
    private int readnum=0,mqttnum=0;

    /**
     * Each message is kept as its raw JSON object string. The click handler parses the tapped
     * string again to read the redirect and its parameters.
     */
    private ArrayList<String>mData=new ArrayList<>();

    /**
     * Root view inflated in onCreateView. initView finds every child view through it, so initView
     * can only run after onCreateView.
     */
    private View v;
    /**
     * mNewMessageLinear is the banner shown when messages are pushed, and mNoDataLinear is the
     * view shown when the accumulated list is empty.
     */
    private LinearLayout mProjectAllLinear,mEmptyUnreadLinear,mFilterLinear,mNewMessageLinear,mNoDataLinear;
    private TextView mProjectAllTv,mSearchTv,mFilterTv,mNewMessageTv;
    private ImageView mFilterImage;
    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;
    private MainMessageAdapter mainMessageAdapter;
    /**
     * Receives ("消息", count) badge updates from list responses, read calls and MQTT create events.
     */
    private IFragmentCallback iFragmentCallback;
    /**
     * Page name reported to StatisticsBase whenever the fragment resumes or is shown again.
     */
    private String current_page="我的消息";

    /**
     * All three launchers are registered from onCreate through initResult, because
     * registerForActivityResult has to be called before the fragment is created.
     */
    private ActivityResultLauncher<Intent> registerResultProject;
    private ActivityResultLauncher<Intent> registerResultSearch;
    /**
     * Used to launch every message detail screen. Its callback runs for any result code and clears
     * the enterprise id pair set when the message was tapped.
     */
    private ActivityResultLauncher<Intent> registerResult;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so MQTT events are delivered for the
        // whole fragment lifetime, including while the fragment is hidden.
        EventBus.getDefault().register(this);
        // Has to run here rather than in a later callback; see the launcher fields.
        initResult();
    }

    //定义方法接收来自mqtt传递的事件
    @Subscribe
    public void onEvent(MqttMessageEvent event) {
        // If the payload fails to parse, eventTime stays 0, which is not greater than the stored
        // timestamp, so the event is dropped.
        String event_result = "";
        long eventTime = 0;
        try {
            JSONObject root = new JSONObject(event.getMessage());
            event_result = root.getString("event");
            eventTime = root.getLong("timestamp");
        } catch (JSONException e) {

        }

        // Only events newer than the last list response act. For example, with timestamp 5000
        // stored, an event stamped 4999 or 5000 is dropped and one stamped 5001 is handled. Event
        // names other than the two below are ignored.
        if (eventTime > timestamp) {
            // A clean event reloads from page 1, which replaces the list, takes readnum from the
            // server, zeroes mqttnum and hides the banner.
            if (event_result.equals("message.clean")) {
                page = 1;
                postUserMessage();
            }else if (event_result.equals("message.create")){
                // A create event does not reload. It shows the banner with the running pushed
                // count, and the list only changes when the banner is tapped or the list is
                // refreshed.
                mNewMessageLinear.setVisibility(View.VISIBLE);

                mqttnum++;
                mNewMessageTv.setText(mqttnum+"条新消息");

                // The badge is recomputed from both counters on every push instead of being
                // incremented. A readnum lowered by a tapped message is therefore carried into the
                // next push's total.
                iFragmentCallback.sendMsgToActivity("消息",mqttnum+readnum);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume reports the page only when the fragment resumes. Show and hide transactions go
        // through onHiddenChanged instead.
        StatisticsBase.setCurrent_page(current_page);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding ends the statistics session. Showing restarts it under this class name and
        // reports the page name again.
        if(hidden){
            StatisticsBase.onPause();
        }else{
            StatisticsBase.onResume(this.getClass().getName());
            StatisticsBase.setCurrent_page(current_page);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so EventBus keeps no reference to the fragment
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater layoutInflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's inflater rather than the one passed in. attachToRoot false
        // leaves attaching the view to the fragment machinery.
        v = getActivity().getLayoutInflater().inflate(R.layout.main_fragment_message_list, container, false);

        return v;
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters. initView fills the view fields and creates the adapter. initData then
        // starts the first request, whose callback writes to those views. initViewOper attaches
        // listeners to the adapter and views that initView found.
        initView();
        initData();
        initViewOper();
    }

    private void initResult(){
        // A RESULT_OK reply sets the project filter and the header title, then reloads page 1. A
        // cancel leaves every filter unchanged. getIntExtra falls back to 0, not -1, so a reply
        // without an id still sends a project key.
        registerResultProject = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == Activity.RESULT_OK){
                global_project_id=result.getData().getIntExtra("global_project_id",0);
                String project_name=result.getData().getStringExtra("project_name");
                mProjectAllTv.setText(project_name);

                page=1;
                postUserMessage();
            }
        });

        // A RESULT_OK reply replaces the keyword, shows it in the search box and reloads page 1
        // with it. A cancel keeps the previous keyword.
        registerResultSearch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == Activity.RESULT_OK){
                keyword=result.getData().getStringExtra("keyword");
                mSearchTv.setText(keyword);

                page=1;
                postUserMessage();
            }
        });
        registerResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Clears the enterprise context whatever the result, so the ids set by a tap apply
            // only while that detail screen is open.
            MyApplication.setEnterpriseId("","");
        });
    }
    public void setIFragmentCallback(IFragmentCallback iFragmentCallback) {
        this.iFragmentCallback = iFragmentCallback;
    }
    @Override
    public void initView() {
        mProjectAllLinear=v.findViewById(R.id.main_fragment_message_list_project_all);
        mProjectAllTv=v.findViewById(R.id.main_fragment_message_list_project_all_tv);
        mEmptyUnreadLinear=v.findViewById(R.id.main_fragment_message_list_empty_unread);
        mSearchTv=v.findViewById(R.id.main_fragment_message_list_search);
        mFilterLinear=v.findViewById(R.id.main_fragment_message_list_filter);
        mFilterTv=v.findViewById(R.id.main_fragment_message_list_filter_tv);
        mFilterImage=v.findViewById(R.id.main_fragment_message_list_filter_image);

        mSmartRefresh = v.findViewById(R.id.main_fragment_message_list_SmartRefresh);
        mSmartRefresh.setOnRefreshLoadMoreListener(this);
        mSmartRefresh.setEnableAutoLoadMore(true);//是否启用列表惯性滑动到底部时自动加载更多
        mSmartRefresh.setEnableRefresh(true);

        mNoDataLinear=v.findViewById(R.id.main_fragment_message_list_no_data);
        mNewMessageLinear=v.findViewById(R.id.main_fragment_message_list_new_message);
        mNewMessageTv=v.findViewById(R.id.main_fragment_message_list_new_message_tv);

        mRecycler=v.findViewById(R.id.main_fragment_message_list_recyclerview);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mainMessageAdapter = new MainMessageAdapter(getActivity());
        // The adapter starts with a null list before any data arrives. Each successful response
        // later passes mData and serverDate.
        mainMessageAdapter.updataList(null,serverDate);
        mRecycler.setAdapter(mainMessageAdapter);
    }

    @Override
    public void initData() {
        // The first load uses the defaults: type "全部", warning flag off, no project, empty
        // keyword, page 1, and the one-time count flag.
        postUserMessage();
    }

    /**
     * Builds the query from the shared filter fields and posts it. A loading dialog is shown first
     * and dismissed in both callbacks. Code 200 merges the items into mData. Code 10101 sends the
     * user to login. Any other code, or a network failure, takes back the page raised by a
     * load-more.
     */
    private void postUserMessage() {
        Util.showdialog(getActivity(),"");
        Map<String, Object> hashMap = new HashMap<>();

        hashMap.put("type", messageType);
        hashMap.put("warning_status", warning_status);
        // The project key is sent only after a project has been picked; -1 leaves it out.
        if(global_project_id!=-1){
            hashMap.put("global_project_id", global_project_id);
        }
        hashMap.put("keyword", keyword);
        hashMap.put("page", page);
        // Only pages after the first carry "date", the page-1 timestamp kept in dates.
        if(page!=1){
            hashMap.put("date", dates);
        }
        hashMap.put("perpage", perpage);
        // count flips to 1 here, so later requests, including page-1 reloads, omit the "count"
        // key.
        if(count==0){
            count=1;
            hashMap.put("count", true);
        }

        ApiService service = ApiManager.getInstance().create(ApiService.class);
        service.postUser_Message("User.Message.Items",  hashMap).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(result);

                // Stops whichever refresh or load-more animation is running before the code is
                // checked, so the animation also stops on error codes.
                finishRefresh();
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    if(page==1){
                        mData.clear();
                        // mqttnum restarts from 0 with every page-1 response, and the banner stays
                        // hidden until the next create event.
                        mqttnum=0;
                        mNewMessageLinear.setVisibility(View.GONE);
                    }
                    JSONObject data = null;
                    try {
                        JSONObject root = new JSONObject(result);
                        data = root.getJSONObject("data");
                    } catch (JSONException e) {}
                    // readnum is replaced, not adjusted, by every successful response, whatever
                    // page it is for.
                    serverDate = Utils_Json.getStrVal(data, "date");
                    readnum = Util.convertInt(Utils_Json.getStrVal(data, "unread"));
                    try {
                        // timestamp updates on every page. dates is only reset from it on page 1,
                        // so later pages keep paging relative to the first page's moment.
                        timestamp = data.getLong("timestamp");
                    } catch (JSONException e) {}

                    JSONArray jsonArray = Utils_Json.getJSONArrayVal(data, "items");
                    // An item that fails to parse as an object is skipped. The others are appended
                    // in server order after the items already in mData.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            mData.add(jsonArray.getJSONObject(i).toString());
                        } catch (JSONException e) {}
                    }
                    if(page==1){
                        dates=String.valueOf(timestamp);
                    }

                    // Sends readnum alone, without mqttnum. On page 1, mqttnum has just been
                    // zeroed anyway.
                    iFragmentCallback.sendMsgToActivity("消息",readnum);
                    // The empty view follows the whole accumulated list, so an empty later page
                    // still shows the items already loaded.
                    mNoDataLinear.setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
                    mainMessageAdapter.updataList(mData,serverDate);
                } else if (code.equals("10101")) {
                    // Code 10101 ends the session: stored preferences are cleared, all tracked
                    // activities are finished and the login screen is started.
                    Utils_Sp.DeleteAll(getActivity());
                    ActivityCollectorTJ.finishAll(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    // A page that did not come is asked for again by the next load-more.
                    if(page>1){
                        page--;
                    }
                    Util.showToast(getActivity(), Utils_Json.getCode_msg(result));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A failure leaves mData and all filters as they were. Only the page counter is
                // rolled back.
                finishRefresh();
                Util.dialog_dismiss();
                if(page>1){
                    page--;
                }
            }
        });
    }

    @Override
    public void initViewOper() {
        // Each tap first posts a read for the message id, then routes by the item's "redirect"
        // string. A redirect with no matching case opens nothing, but the read request and the
        // statistics entry still go out because they run first.
        mainMessageAdapter.setOnItemClickListener((position, item,messageId,title) -> {
            //消息已读接口
            postMessageRead(messageId);

            JSONObject data = null;
            try {
                data = new JSONObject(item);
            } catch (JSONException e) {}
            String redirect = Utils_Json.getStrVal(data, "redirect");
            String global_project_id = Utils_Json.getStrVal(data, "global_project_id");
            String project_name = Utils_Json.getStrVal(data, "project_name");
            String eid =  Utils_Json.getStrVal(data, "eid");
            String enterprise_id =  Utils_Json.getStrVal(data, "enterprise_id");
            String project_id =  Utils_Json.getStrVal(data, "project_id");
            //单据code
            String code = Utils_Json.getStrVal(data, "code");
            //角色
            String duty =  Utils_Json.getStrVal(data, "duty");
            //id
            String id =  Utils_Json.getStrVal(data, "id");

            // Sets the enterprise context before any screen is launched. The registerResult
            // callback clears it when that screen returns.
            MyApplication.setEnterpriseId(enterprise_id,eid);

            // Records the tap under the item's title so statistics can tell message types apart.
            StatisticsBase.current_module_title = "消息详情-";
            StatisticsBase.insertData("消息详情-"+title);

            switch (redirect) {
                case "开工令":
                    Intent intent_startup = new Intent(getActivity(), Commencement_orderActivity.class);
                    intent_startup.putExtra("global_id",global_project_id);
                    registerResult.launch(intent_startup);
                    break;
                case "e购跟踪":
                    String ordersn = Utils_Json.getStrVal(data, "ordersn");
                    // mtype "标准品" opens the standard order screen and any other value opens the
                    // custom one. Both receive the same ordersn and hide their action buttons.
                    if(Utils_Json.getStrVal(data, "mtype").equals("标准品")){
                        Intent intent = new Intent(getActivity(), BuyOrderDetailsActivity.class);
                        intent.putExtra("ordersn",ordersn);
                        intent.putExtra("show_button",false);
                        registerResult.launch(intent);
                    }else{
                        Intent intent = new Intent(getActivity(), CustOrderDetailsActivity.class);
                        intent.putExtra("ordersn",ordersn);
                        intent.putExtra("show_button",false);
                        registerResult.launch(intent);
                    }
                    break;
                case "过程验收详情":
                    Intent intent_qus = new Intent(getActivity(), Quality_acceptance_details_Activity.class);
                    String main_id = Utils_Json.getStrVal(data, "main_id");
                    intent_qus.putExtra("main_id", main_id);
                    intent_qus.putExtra("global_id", global_project_id);
                    intent_qus.putExtra("message","1");
                    registerResult.launch(intent_qus);
                    break;
                case "整改详情":
                    Intent intent_rectify = new Intent(getActivity(), CompletionAcceptanceDetailsActivity.class);
                    intent_rectify.putExtra("id", id);
                    intent_rectify.putExtra("global_id", global_project_id);
                    intent_rectify.putExtra("duty", duty);
                    intent_rectify.putExtra("message","1");
                    intent_rectify.putExtra("project_name", project_name);
                    intent_rectify.putExtra("project_id", project_id);
                    registerResult.launch(intent_rectify);
                    break;
                case "销项整改详情":
                case "问题提报详情":
                    Intent intent_question = new Intent(getActivity(), Look_question_Activity.class);
                    intent_question.putExtra("code", code);
                    intent_question.putExtra("xm_id", project_id);
                    intent_question.putExtra("message","1");
                    registerResult.launch(intent_question);
                    break;
                case "中标详情":
                    // The bid screen needs the user's construction id, so this case only starts
                    // onGetMyConEid and the screen is opened from that request's callback.
                    onGetMyConEid(Utils_Json.getStrVal(data, "bid_id"));
                    break;
                case "新过程验收详情":
                case "新完工验收详情":
                    String acceptance_main_id = Utils_Json.getStrVal(data, "main_id");
                    String mall_group = Utils_Json.getStrVal(data, "mall_group");
                    // An empty mall_group falls back to "2" before it is passed on.
                    if(mall_group.isEmpty()){
                        mall_group="2";
                    }
                    Intent intent_acceptance = new Intent(getActivity(), processAcceptanceDetailsActivity.class);
                    intent_acceptance.putExtra("project_id", project_id);
                    intent_acceptance.putExtra("main_id", acceptance_main_id);
                    intent_acceptance.putExtra("mall_group", mall_group);
                    intent_acceptance.putExtra("displayButton",false);
                    registerResult.launch(intent_acceptance);
                    break;
                case "交底记录详情":
                    Intent intent_brief = new Intent(getActivity(), BriefDetailActivity.class);
                    intent_brief.putExtra("id", id);
                    registerResult.launch(intent_brief);
                    break;
                case "资料管理":
                    Intent intent_profile = new Intent(getActivity(), module_project_Activity.class);
                    intent_profile.putExtra("type", "102");
                    intent_profile.putExtra("titleName", "资料管理");
                    intent_profile.putExtra("project_id", project_id);
                    intent_profile.putExtra("project_name", project_name);
                    intent_profile.putExtra("global_id", global_project_id);
                    intent_profile.putExtra("auth", "R");
                    registerResult.launch(intent_profile);
                    break;
                case "确认金额详情":
                    Intent intent_amount = new Intent(getActivity(), ConfirmOpeningDetailsActivity.class);
                    intent_amount.putExtra("code", code);
                    intent_amount.putExtra("type",Utils_Json.getStrVal(data, "type"));
                    intent_amount.putExtra("message","1");
                    registerResult.launch(intent_amount);
                    break;
                case "变更洽商详情":
                    Intent intent_change = new Intent(getActivity(), ChangeDetailsActivity.class);
                    intent_change.putExtra("code", code);
                    intent_change.putExtra("project_id", project_id);
                    intent_change.putExtra("global_id", global_project_id);
                    intent_change.putExtra("message","1");
                    registerResult.launch(intent_change);
                    break;
                case "撤回":
                    // A withdrawn document opens no screen and only shows a toast.
                    Util.showToast(getActivity(), "此单据已撤回");
                    break;
                case "整改列表":
                    String status = Utils_Json.getStrVal(data, "status");
                    Intent intent_rectification = new Intent(getActivity(), AcceptanceRectificationListActivity.class);
                    intent_rectification.putExtra("status",status);
                    intent_rectification.putExtra("global_id", global_project_id);
                    intent_rectification.putExtra("duty", duty);
                    intent_rectification.putExtra("project_name", project_name);
                    intent_rectification.putExtra("project_id", project_id);
                    intent_rectification.putExtra("message","1");
                    registerResult.launch(intent_rectification);
                    break;
                case "完工验收详情":
                    Intent intent_completion = new Intent(getActivity(), AcceptanceRectificationDetailsActivity.class);
                    intent_completion.putExtra("code", code);
                    intent_completion.putExtra("type", "完工验收详情");
                    intent_completion.putExtra("global_id", global_project_id);
                    intent_completion.putExtra("duty", duty);
                    intent_completion.putExtra("showRight", "false");
                    intent_completion.putExtra("message","1");
                    registerResult.launch(intent_completion);
                    break;
                case "竣工验收详情":
                    Intent intent_completed = new Intent(getActivity(), AcceptanceRectificationDetailsActivity.class);
                    intent_completed.putExtra("code", code);
                    intent_completed.putExtra("type", "竣工验收详情");
                    intent_completed.putExtra("global_id", global_project_id);
                    intent_completed.putExtra("duty", duty);
                    intent_completed.putExtra("showRight", "false");
                    intent_completed.putExtra("message","1");
                    registerResult.launch(intent_completed);
                    break;
                case "竣工验收整改":
                    Intent intent_rectify_item = new Intent(getActivity(), RectificationItemDetailActivity.class);
                    intent_rectify_item.putExtra("code", code);
                    registerResult.launch(intent_rectify_item);
                    break;
                case "e购下单":
                    Intent intent_commodity = new Intent(getActivity(), Commodity_list_Activity.class);
                    intent_commodity.putExtra("global_id", global_project_id);
                    intent_commodity.putExtra("auth", "R");
                    intent_commodity.putExtra("project_id", project_id);
                    registerResult.launch(intent_commodity);
                    break;
                case "施工日志详情":
                    String log_date = Utils_Json.getStrVal(data, "date");
                    Intent intent_log_details = new Intent(getActivity(), Construction_of_the_log_details_Activity.class);
                    intent_log_details.putExtra("date", log_date);
                    intent_log_details.putExtra("project_id", project_id);
                    intent_log_details.putExtra("message","1");
                    registerResult.launch(intent_log_details);
                    break;
                case "踏勘报告":
                case "踏勘列表":
                    Intent intent_reconnaissance  = new Intent(getActivity(), SurveyManagementActivity.class);
                    intent_reconnaissance .putExtra("titleName", "踏勘管理");
                    intent_reconnaissance .putExtra("xm_id", project_id);
                    intent_reconnaissance .putExtra("auth", "R");
                    registerResult.launch(intent_reconnaissance );
                    break;
                case "项目导航":
                    Intent intent_navigation = new Intent(getActivity(), ProjectNavigationActivity.class);
                    intent_navigation.putExtra("global_id", global_project_id);
                    registerResult.launch(intent_navigation);
                    break;
                case "退保证金详情":
                case "退押金详情":
                    Intent intent_deposit  = new Intent(getActivity(), RefundDetailsActivity.class);
                    intent_deposit.putExtra("id", id);
                    intent_deposit.putExtra("message",true);
                    registerResult.launch(intent_deposit);
                    break;
                case "材料追踪详情":
                    String address = Utils_Json.getStrVal(data, "address");
                    int version = Util.convertInt(Utils_Json.getStrVal(data, "version"));
                    // The version decides which material screen opens. Version 2 or higher opens
                    // the new details screen with just the code and buttons hidden. Any lower
                    // version opens the older screen with project name, address, duty and
                    // read-only auth.
                    if(version>=2){
                        Intent intent_material = new Intent(getActivity(), MaterialNewDetailsActivity.class);
                        intent_material.putExtra("code", code);
                        intent_material.putExtra("show_button",false);
                        registerResult.launch(intent_material);
                    }else{
                        Intent intent_material = new Intent(getActivity(), material_control_details_Activity.class);
                        intent_material.putExtra("code", code);
                        intent_material.putExtra("project_name", project_name);
                        intent_material.putExtra("address", address);
                        intent_material.putExtra("global_id", global_project_id);
                        intent_material.putExtra("duty", duty);
                        intent_material.putExtra("mType", "");
                        intent_material.putExtra("auth", "R");
                        registerResult.launch(intent_material);
                    }
                    break;
                case "结算书详情":
                case "结算确认书详情":
                    Intent intent_settlement = new Intent(getActivity(), settlementDetailsActivity.class);
                    intent_settlement.putExtra("code", code);
                    registerResult.launch(intent_settlement);
                    break;
                case "收款管理详情":
                case "押金详情":
                case "发票管理详情":
                case "扣质保金详情":
                case "保证金详情":
                    // type starts as "保证金" and only three redirects change it, so "押金详情" and
                    // "保证金详情" both keep the default. For example, "扣质保金详情" opens
                    // CollectMoneyDetailsActivity with type "扣款".
                    String type="保证金";
                    switch (redirect){
                        case "收款管理详情":
                            type="收款";
                            break;
                        case "扣质保金详情":
                            type="扣款";
                            break;
                        case "发票管理详情":
                            type="发票";
                            break;
                    }
                    Intent intent_money = new Intent(getActivity(), CollectMoneyDetailsActivity.class);
                    intent_money.putExtra("type", type);
                    intent_money.putExtra("id", id);
                    intent_money.putExtra("message",true);
                    registerResult.launch(intent_money);
                    break;
                case "请款详情":
                    Intent intent_request = new Intent(getActivity(), RequestPayoutDetailsActivity.class);
                    intent_request.putExtra("id", id);
                    intent_request.putExtra("message",true);
                    registerResult.launch(intent_request);
                    break;
                case "处罚详情":
                    Intent intent_punish = new Intent(getActivity(), penalizeDetailsActivity.class);
                    intent_punish.putExtra("id", id);
                    registerResult.launch(intent_punish);
                    break;
                case "项目评价":
                    String evaluation_type = Utils_Json.getStrVal(data, "type");
                    String partner_eid = Utils_Json.getStrVal(data, "partner_eid");//本单位eid
                    Intent intent_evaluation = new Intent(getActivity(), project_evaluation_list_details_Activity.class);
                    intent_evaluation.putExtra("type",evaluation_type);
                    intent_evaluation.putExtra("partner_eid",partner_eid);
                    intent_evaluation.putExtra("global_id",global_project_id);
                    intent_evaluation.putExtra("project_id", project_id);
                    intent_evaluation.putExtra("auth", "R");
                    registerResult.launch(intent_evaluation);
                    break;
                case "中标结果公告":
                    String bid_id = Utils_Json.getStrVal(data, "bid_id");
                    String construction_eid = Utils_Json.getStrVal(data, "construction_eid");//中标人
                    Intent intent_bid = new Intent(getActivity(), BidWinningAnnouncementActivity.class);
                    intent_bid.putExtra("bid_id",bid_id);
                    intent_bid.putExtra("partner_eid",construction_eid);
                    registerResult.launch(intent_bid);
                    break;
                case "项目模型":
                    // The model viewer is given the project id, the stored user id and the current
                    // access token as query parameters, plus fixed source and role values.
                    String url = "https://model-viewer.example/main.html?proId=" + project_id +
                            "&uid=" + Utils_Sp.get_uid(getActivity()) +
                            "&token=" + Token_Utils.get_access_token(getActivity())+
                            "&device_source="+"app"+"&role=R";
                    Intent intent_model = new Intent(getActivity(), WebGL_Activity.class);
                    intent_model.putExtra("url", url);
                    intent_model.putExtra("message","1");
                    registerResult.launch(intent_model);
                    break;
                case "进度看板":
                    String board_address = Utils_Json.getStrVal(data, "address");
                    Intent in_flow = new Intent(getActivity(), new_Gantt_chartActivity.class);
                    in_flow.putExtra("xm_id", project_id);
                    in_flow.putExtra("global_id", global_project_id);
                    in_flow.putExtra("project_name", project_name);
                    in_flow.putExtra("address", board_address);
                    in_flow.putExtra("message","1");
                    registerResult.launch(in_flow);
                    break;
                case "项目信息":
                    Intent in_information = new Intent(getActivity(), project_information_Activity.class);
                    in_information.putExtra("global_project_id", global_project_id);
                    in_information.putExtra("titleName", redirect);
                    in_information.putExtra("message","1");
                    registerResult.launch(in_information);
                    break;
            }
        });

        // Tapping the banner reloads page 1, and that response hides the banner and zeroes
        // mqttnum.
        mNewMessageLinear.setOnClickListener(v -> {
            page=1;
            postUserMessage();
        });

        mProjectAllLinear.setOnClickListener(v -> {
            // Opens the project picker with an empty keyword. Its reply is handled by the
            // registerResultProject callback in initResult.
            StatisticsBase.insertData("全部项目");
            StatisticsBase.setCurrent_page("全部项目");
            Intent intent = new Intent(getActivity(), MessageProListActivity.class);
            intent.putExtra("keyword","");
            registerResultProject .launch(intent);
        });

        mEmptyUnreadLinear.setOnClickListener(v -> {
            StatisticsBase.insertDataNoDuration("清空未读消息");
            // Clearing asks for confirmation first, and only the "是" answer posts read-all. The
            // listener is attached to HintDialogBase after the dialog is shown.
            HintDialogBase.showDialog(getActivity(),"是否清空全部未读消息", "是", "否");
            HintDialogBase.setOnClickListener(text -> {
                if(text.equals("是")){
                    postReadAll();
                }
            });

        });

        mSearchTv.setOnClickListener(v -> {
            // Passes the current keyword so the search screen can start from it.
            Intent intent = new Intent(getActivity(), MessageSeachActivity.class);
            intent.putExtra("seachtype","text");
            intent.putExtra("keyword",keyword);
            registerResultSearch.launch(intent);
        });

        mFilterLinear.setOnClickListener(v -> {
            StatisticsBase.insertDataNoDuration("筛选");

            // The dialog starts from the current type and warning flag. Because back presses and
            // outside touches cannot dismiss it, it closes only through its own controls.
            Main_MessageDialog mainMessageDialog=new Main_MessageDialog(getActivity(),messageType,warning_status);
            mainMessageDialog.setCancelable(false);
            mainMessageDialog.setCanceledOnTouchOutside(false);
            mainMessageDialog.show();

            mainMessageDialog.setOnMyClickListener(new Main_MessageDialog.OnMyClickListener() {
                @Override
                public void onMyClick(String type, boolean warningStatus) {
                    messageType=type;
                    warning_status=warningStatus;

                    // Only the default pair ("全部", false) shows the grey off state. Any other
                    // type, or the warning flag on, shows the blue on state.
                    if(messageType.equals("全部")&&!warning_status){
                        mFilterTv.setTextColor(Color.parseColor("#666666"));
                        mFilterImage.setImageResource(R.drawable.filter_image_off);
                    }else{
                        mFilterTv.setTextColor(Color.parseColor("#409DFE"));
                        mFilterImage.setImageResource(R.drawable.filter_image_on);
                    }

                    page=1;
                    postUserMessage();
                }
            });

            // After show(), the dialog window gets a transparent background, the display's full
            // width and match-parent height.
            Window window = mainMessageDialog.getWindow();
            window.setBackgroundDrawableResource(R.color.transparent);

            WindowManager.LayoutParams layoutParams = mainMessageDialog.getWindow().getAttributes();
            layoutParams.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            window.setAttributes(layoutParams);
        });
    }

    /**
     * Posts "V3En.Bid.GetMyConEid" and opens TendersDetailsActivity with the returned data as
     * constructionId and the tapped bid_id. No loading dialog is shown, a network failure does
     * nothing, and a 200 body that fails to parse opens nothing.
     */
    private void onGetMyConEid(String bid_id){
        ApiService service = ApiManager.getInstance().create(ApiService.class);
        service.postMyConEid("V3En.Bid.GetMyConEid").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(result);
                if (code.equals("200")) {
                    try {
                        JSONObject root = new JSONObject(result);
                        String data = root.getString("data");
                        Intent intent_tender = new Intent(getActivity(), TendersDetailsActivity.class);
                        intent_tender.putExtra("bid_id",bid_id);
                        intent_tender.putExtra("constructionId",data);
                        intent_tender.putExtra("type","");
                        intent_tender.putExtra("message","1");
                        registerResult.launch(intent_tender);
                    } catch (JSONException e) {}

                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(getActivity());
                    ActivityCollectorTJ.finishAll(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Util.showToast(getActivity(), Utils_Json.getCode_msg(result));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {}
        });
    }
    //全部消息已读接口
    private void postReadAll(){
        Util.showdialog(getActivity(),"");

        // The cut-off is the timestamp from the last list response, read by Date as milliseconds
        // and formatted as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(timestamp);
        String time = formatter.format(date);

        ApiService service = ApiManager.getInstance().create(ApiService.class);
        service.postUser_Clear_ReadAll("User.Message.ReadAll",time).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(result);

                Util.dialog_dismiss();
                // Success reloads page 1, so the list, readnum and badge reflect the server's
                // state after the reset.
                if (code.equals("200")) {
                    ToastUtils.show("全部消息标为已读");
                    page = 1;
                    postUserMessage();
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(getActivity());
                    ActivityCollectorTJ.finishAll(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Util.showToast(getActivity(), Utils_Json.getCode_msg(result));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    /**
     * Marks one message read. It runs before the detail screen opens, and its result never changes
     * the list itself.
     */
    private void postMessageRead(String id){
        ApiService service = ApiManager.getInstance().create(ApiService.class);
        service.postUser_Message_Read("User.Message.Read",id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(result);
                if (code.equals("200")) {
                    // On success readnum drops by one and the badge is sent without mqttnum; the
                    // next list response replaces readnum with the server value.
                    readnum--;
                    iFragmentCallback.sendMsgToActivity("消息",readnum);
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(getActivity());
                    ActivityCollectorTJ.finishAll(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Util.showToast(getActivity(), Utils_Json.getCode_msg(result));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {}
        });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The page is advanced before the request, and the response appends to the existing list.
        // A failed request takes it back.
        page = page + 1;
        // Load-more can fire by itself when the list is flung to the bottom, because auto
        // load-more is enabled in initView.
        postUserMessage();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh keeps every filter and only resets paging, so page 1 replaces the list
        // under the same filters.
        page=1;
        postUserMessage();
    }
    private void finishRefresh(){
        // Finishes whichever gesture is active. For requests started by initData, a filter change,
        // a search, the banner or an MQTT event, neither state applies and nothing is called.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        } else if (mSmartRefresh.getState() == RefreshState.Loading) {
            mSmartRefresh.finishLoadMore();
        }
    }
}
