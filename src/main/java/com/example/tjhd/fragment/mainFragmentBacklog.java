/*
 * Runs the home to-do screen: a tab bar switches between "我的待办" and another job list, a module
 * list filters by job type, and a paged list supports pull-to-refresh and load-more. Loading and
 * display are delegated to BacklogDataProcessing, which receives this fragment's adapters, refresh
 * layout, tab bar and callback in its constructor. Afterwards the fragment only sets its page,
 * type, count and job-status fields and calls JobItems. EventBus delivers push redirects, MQTT job
 * messages and scan results. On resume, the fragment asks the server whether a rules exam is
 * pending unless the low-password dialog is up.
 */
package com.example.tjhd.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.example.loading_dialog.Password_security_low_Dialog;
import com.example.push.pushCallback;
import com.example.statistics.StatisticsBase;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.examination.AssessmentTitleActivity;
import com.example.tjhd.fragment.backlog.BacklogDataProcessing;
import com.example.tjhd.fragment.backlog.BacklogJump;
import com.example.tjhd.fragment.backlog.adapter.BacklogListAdapter;
import com.example.tjhd.fragment.backlog.adapter.BacklogTabAdapter;
import com.example.tjhd.fragment.backlog.utils.BacklogTabItem;
import com.example.tjhd.fragment.backlog.utils.RichScanResult;
import com.example.tjhd.fragment.interf.IFragmentCallback;
import com.example.tjhd.mqtt.MqttMessageEvent;
import com.example.tjhd.socket.socketEvent;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.umeng.analytics.MobclickAgent;
import com.yzq.zxinglibrary.bean.code_my_event;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//首页待办
public class mainFragmentBacklog extends BaseFragment implements BaseInterface
        , OnRefreshLoadMoreListener{
    /**
     * Read once in initData and handed to the processor, so setIFragmentCallback must run before
     * the view is created; a later call does not reach the processor.
     */
    private IFragmentCallback iFragmentCallback;
    private View v;
    private TabLayout tabLayout;
    private RecyclerView mModuleRecycler;
    private BacklogTabAdapter mModuleAdapter;
    private RecyclerView mRecycler;
    private BacklogListAdapter mAdapter;
    private ImageView mImageScan;
    private LinearLayout mNewMessage;
    private TextView mNewMessageTv;
    private SmartRefreshLayout mSmartRefresh;
    private LinearLayout mNoData;
    private BacklogJump mBacklogJump;
    /**
     * Defaults to the first tab's label, is replaced by the selected tab's text, and is reported
     * to statistics on resume and whenever the fragment is shown again.
     */
    private String current_page = "我的待办";
    private RichScanResult mRichScanResult;
    private BacklogDataProcessing mBacklogDataProcessing;
    private ActivityResultLauncher<Intent> registerResult;
    private ActivityResultLauncher<Intent> registerPasswordLevelResult;
    /**
     * Module names reported by the processor's item-click listener; no_click_toggle_module
     * searches this list for eventType, so it stays empty until that listener fires.
     */
    private ArrayList<String> countNames = new ArrayList<>();
    private Password_security_low_Dialog mDialog = null;
    /**
     * A pending module type from a push; empty means nothing is pending, and it is cleared only
     * once a matching module has been selected.
     */
    private String eventType = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity-result launchers have to be registered before the fragment is started, so this
        // happens in onCreate rather than in a click handler.
        registerResult();
        // 注册事件总线
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(pushCallback data) {
        if (data.getRedirect().equals("todoPage")){
            eventType = data.getType();
            no_click_toggle_module();
        }
    }

    private void registerResult(){
        // Runs on every return from an activity launched through this launcher, whatever the
        // result code, and first clears the enterprise and data-management globals.
        registerResult= registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            MyApplication.isEnterpriseBacklog = 0;
            MyApplication.setEnterpriseId("","");
            MyApplication.DataManagementAuth = "";
            MyApplication.DataManagementGlobal_project_id = "";
            // The success flag is reset before refreshing, so one successful operation triggers
            // exactly one auto-refresh.
            if (MyApplication.backlogOperationSuccess){
                MyApplication.backlogOperationSuccess = false;
                mSmartRefresh.autoRefresh();
            }
        });
        // Only RESULT_OK clears the low-password flag; the exam check that onResume skipped while
        // the dialog was visible then runs here once the dialog is dismissed.
        registerPasswordLevelResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK){
                MyApplication.isPasswordLevel = false;
                if (mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                    onCheckExam();
                }
            }
        });
    }

    /** 检测考试 */
    private void onCheckExam() {
        ApiService apiService = ApiManager.getInstance().create(ApiService.class);
        Call<ResponseBody> call = apiService.postCheckExam("App.Exam.CheckExam");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Detached before the answer came: the next onResume checks again.
                if (getActivity() == null) {
                    return;
                }
                String strJson_data = responseCode.getBodyString(response);
                String result = Utils_Json.getCode_result(strJson_data);
                // "200" means an exam must be taken and shows the blocking dialog, "10101" wipes
                // stored preferences and returns to login, and any other code shows the server
                // message as a toast.
                if (result.equals("200")){
                    try {
                        // getJSONObject throws when "data" or "content" is missing, and the empty
                        // catch then ends the method without showing the dialog.
                        JSONObject jb_data = new JSONObject(strJson_data).getJSONObject("data");

                        String type = Utils_Json.getStrVal(jb_data,"type");
                        String exam_id = Utils_Json.getStrVal(jb_data,"exam_id");
                        String eid = Utils_Json.getStrVal(jb_data,"eid");
                        String form_id = Utils_Json.getStrVal(jb_data,"form_id");
                        JSONObject jb_content = jb_data.getJSONObject("content");
                        String content_id = Utils_Json.getStrVal(jb_content,"content_id");
                        String content_name = Utils_Json.getStrVal(jb_content,"content_name");
                        String exam_name = Utils_Json.getStrVal(jb_data,"exam_name");

                        Util.show_button_Dialog(getActivity(), "平台规则学习", "前往学习", "退出登录", "请完成“平台规则学习”,并通过考核");
                        // The listener branches on button text, so these strings must match the
                        // labels passed to show_button_Dialog just above.
                        Util.setOnButtonClickListener(buttonText -> {
                            if (buttonText.equals("前往学习")){
                                Intent intent = new Intent(getActivity(), AssessmentTitleActivity.class);//跳转考试
                                intent.putExtra("type",type);
                                intent.putExtra("exam_id",exam_id);
                                intent.putExtra("form_id",form_id);
                                intent.putExtra("content_id",content_id);
                                intent.putExtra("content_name",content_name);
                                intent.putExtra("exam_name",exam_name);
                                intent.putExtra("eid",eid);
                                intent.putExtra("myintegral", "1");
                                startActivity(intent);
                            }else if (buttonText.equals("退出登录")){
                                // Signing out posts socketEvent(false), deletes stored
                                // preferences, finishes all tracked activities, opens login and
                                // ends the analytics profile.
                                EventBus.getDefault().post(new socketEvent(false));
                                Utils_Sp.DeleteAll(getActivity());
                                ActivityCollectorTJ.finishAll("");
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                MobclickAgent.onProfileSignOff();
                            }
                        });

                    } catch (JSONException e) {
                    }
                }else if(result.equals("10101")){
                    Utils_Sp.DeleteAll(getActivity());
                    ActivityCollectorTJ.finishAll(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    Util.showToast(getActivity(),Utils_Json.getCode_msg(strJson_data));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in v because initView looks up every child view through it.
        v = getActivity().getLayoutInflater().inflate(R.layout.main_fragment_backlog,container,false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView builds the adapters and views that initData passes to the
        // processor, and initViewOper attaches listeners to that processor.
        initView();
        initData();
        initViewOper();
        initPasswordLevel();
    }

    private void initPasswordLevel(){
        // The null check means the non-cancelable dialog is created and shown at most once per
        // fragment instance; it carries the password launcher and the stored phone number.
        if (MyApplication.isPasswordLevel){
            if (mDialog == null){
                mDialog = new Password_security_low_Dialog(getActivity(), registerPasswordLevelResult, Utils_Sp.get_phone(getActivity()));
                mDialog.setCancelable(false);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
                Util.setDialogWindow(getActivity(), mDialog, 0.8);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the password dialog is showing the exam check is skipped; the password result
        // callback runs it instead.
        if (mDialog == null || !mDialog.isShowing()){
            onCheckExam();
        }
        StatisticsBase.setCurrent_page(current_page);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //hidden  true 隐藏  false 显示
        if (hidden){
            StatisticsBase.onPause();
        }else {
            StatisticsBase.onResume(getClass().getName());
            StatisticsBase.setCurrent_page(current_page);
        }
    }

    @Override
    public void initView() {
        mSmartRefresh = v.findViewById(R.id.main_fragment_backlog_smartRefresh);
        // Pull-down calls onRefresh and reaching the end calls onLoadMore on this fragment.
        mSmartRefresh.setOnRefreshLoadMoreListener(this);
        mSmartRefresh.setEnableAutoLoadMore(true);
        mSmartRefresh.setEnableRefresh(true);
        tabLayout = v.findViewById(R.id.main_fragment_backlog_tabLayout);
        mModuleRecycler = v.findViewById(R.id.main_fragment_backlog_moduleRecycler);
        mRecycler = v.findViewById(R.id.main_fragment_backlog_recyclerView);
        mImageScan = v.findViewById(R.id.main_fragment_backlog_scan);
        mNewMessage = v.findViewById(R.id.main_fragment_backlog_newMessage);
        mNewMessageTv = v.findViewById(R.id.main_fragment_backlog_newMessage_tv);
        TextView mNoDataTV = v.findViewById(R.id.textview_hint);
        mNoDataTV.setText("暂无待办");
        mNoData = v.findViewById(R.id.main_fragment_backlog_noData);
        mNoData.setBackgroundColor(Color.parseColor("#FFFFFF"));
        ///模块
        LinearLayoutManager mModuleLayoutManager = new LinearLayoutManager(getActivity());
        mModuleRecycler.setLayoutManager(mModuleLayoutManager);
        // Both adapters are created here, before initData, because the processor takes them as
        // constructor arguments.
        mModuleAdapter = new BacklogTabAdapter(getActivity(), "待办");
        mModuleAdapter.updataList(null);
        mModuleRecycler.setAdapter(mModuleAdapter);
        ///列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecycler.setLayoutManager(linearLayoutManager);
        mAdapter = new BacklogListAdapter(1, getActivity());
        mAdapter.updataList(null, "","");
        mRecycler.setAdapter(mAdapter);
    }

    @Subscribe
    public void onEvent(MqttMessageEvent events) {
        try {
            JSONObject data = new JSONObject(events.getMessage());
            String event = Utils_Json.getStrVal(data,"event");
            if (event.equals("job.create") || event.equals("job.done")){
                if (mBacklogDataProcessing != null){
                    if (mBacklogDataProcessing.ismMqttMessageDataBoolean()){
                        mBacklogDataProcessing.getmMqttMessageData().add(data);
                    }else {
                        mBacklogDataProcessing.ProcessingMessageLogic(data);
                    }
                }
            }
        } catch (JSONException ignored) {}
    }

    public void setIFragmentCallback(IFragmentCallback callback) {
        iFragmentCallback = callback;
    }

    @Subscribe
    public void onEvent(code_my_event event) {
        // Scan results are handed straight to RichScanResult, which initData creates.
        mRichScanResult.ScanResultDispose(event);
    }

    @Override
    public void initData() {
        // Runs first so a type from the launching intent is already pending when the module names
        // arrive.
        disposePush();
        mRichScanResult = new RichScanResult(getActivity());
        mBacklogJump = new BacklogJump(getActivity(),registerResult);
        mBacklogDataProcessing = new BacklogDataProcessing(mModuleAdapter,mAdapter,mSmartRefresh
                ,mNewMessage,mNoData,mNewMessageTv,getActivity(),tabLayout,iFragmentCallback,"");
        // Tab styling comes first, then the job list and the messages are requested.
        mBacklogDataProcessing.setTabLayoutUI();//设置tab  UI
        mBacklogDataProcessing.JobItems();//待办任务
        mBacklogDataProcessing.MessageItems();//消息
    }

    private void disposePush(){
        Intent intent = getActivity().getIntent();
        // Both extras must be present; only the type is kept, as the pending module to select.
        String redirect = intent.getStringExtra("redirect");
        String type = intent.getStringExtra("type");
        if (redirect != null && type != null) {
            eventType = type;
        }
    }

    @Override
    public void initViewOper() {
        mBacklogDataProcessing.setOnItemClickListener(new BacklogDataProcessing.OnItemClickListener() {
            @Override
            public void onItemClick(ArrayList<String> countNames) {
                // Stores the latest module names, then retries any pending push selection against
                // them.
                mainFragmentBacklog.this.countNames = countNames;
                no_click_toggle_module();
            }
        });

        mNewMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to the top, shows a loading dialog and starts a refresh after 200 ms,
                // which reloads page 1.
                mRecycler.smoothScrollToPosition(0);//返回顶部
                Util.showdialog(getActivity(), "消息更新中…");
                mSmartRefresh.autoRefresh(200);
            }
        });

        mImageScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBacklogDataProcessing.RichScan();

                StatisticsBase.insertData("扫一扫");
                StatisticsBase.setCurrent_page("扫一扫");
            }
        });

        mModuleAdapter.setOnItemClickListener(new BacklogTabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, BacklogTabItem item) {
                // Module click: the type becomes the module name, count is "true" only for "全部",
                // and loading restarts at page 1.
                mBacklogDataProcessing.setmJobItems_type(item.getName());
                //如果是 全部 -->true   其他 false
                mBacklogDataProcessing.setmJobItems_count(mBacklogDataProcessing.getmJobItems_type().equals("全部") ?  "true" : "false");
                mBacklogDataProcessing.setmPage(1);
                mBacklogDataProcessing.JobItems();

                StatisticsBase.insertDataNoDuration(item.getName());
            }
        });

        mAdapter.setOnItemClickListener(new BacklogListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, String type, JSONObject params, String job_status) {
                // BacklogJump was built with registerResult, so the activities it opens report
                // back to that callback.
                mBacklogJump.ActivityJump(true,type,params,job_status);
            }
        });

        //tabLayout
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mBacklogDataProcessing.updateTabTextView(tab,true);//选择
                // Job status is "false" for the "我的待办" tab and "true" for any other; the type
                // resets to "全部" with count "true" and page 1.
                mBacklogDataProcessing.setmJobItems_job_status(tab.getText().toString().trim().equals("我的待办") ?  "false": "true");
                mBacklogDataProcessing.setmJobItems_type("全部");
                //如果是 全部 -->true   其他 false
                mBacklogDataProcessing.setmJobItems_count("true");
                mBacklogDataProcessing.setmPage(1);
                mBacklogDataProcessing.JobItems();

                //打点
                current_page = tab.getText().toString().trim();
                StatisticsBase.insertData(current_page);
                StatisticsBase.setCurrent_page(current_page);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                mBacklogDataProcessing.updateTabTextView(tab,false);
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    private void no_click_toggle_module(){
        //通知跳转，
        if (eventType.isEmpty()){
            return;
        }
        //1.根据  eventType 查找模块位置
        int index = -1;
        // Linear search keeps the first matching name.
        for (int i = 0; i < countNames.size(); i++) {
            if (countNames.get(i).equals(eventType)) {
                index = i;
                break;
            }
        }
        //2.对模块做UI变化
        if (index != -1){
            ArrayList<BacklogTabItem> items = mModuleAdapter.getItems();
            // Example with index 2 of four items: only item 2 is selected, item 1 gets the
            // bottom-right radius (1+1 == 2) and item 3 the top-right radius (3-1 == 2).
            for (int i = 0;i < items.size();i++){
                items.get(i).setSelect(i == index);
                items.get(i).setBottomRightRadius((i+1) == index);
                items.get(i).setTopRightRadius((i-1) == index);
            }
            mModuleAdapter.updataList(items);// 更新
        }else {
            // No match leaves eventType set, so a later module-name update can still select it.
            return;
        }

        mBacklogDataProcessing.setmJobItems_type(eventType);
        //如果是 全部 -->true   其他 false
        mBacklogDataProcessing.setmJobItems_count(mBacklogDataProcessing.getmJobItems_type().equals("全部") ?  "true" : "false");
        mBacklogDataProcessing.setmPage(1);
        mBacklogDataProcessing.JobItems();
        // Cleared only after a match has been applied, so each push selects its module once.
        eventType = "";//使用一次后清空
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Load-more example: page 1 becomes 2 and count is "false"; a refresh instead resets to
        // page 1 with count "true".
        int page = mBacklogDataProcessing.getmPage();
        page++;
        mBacklogDataProcessing.setmPage(page);
        mBacklogDataProcessing.setmJobItems_count("false");
        mBacklogDataProcessing.JobItems();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        mBacklogDataProcessing.setmPage(1);
        mBacklogDataProcessing.setmJobItems_count("true");
        mBacklogDataProcessing.JobItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消注册事件总线
        EventBus.getDefault().unregister(this);
    }
}
