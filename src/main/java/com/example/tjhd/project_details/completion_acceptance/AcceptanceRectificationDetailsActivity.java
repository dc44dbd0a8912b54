/*
 * Shows one completion-acceptance bill and the rectification items attached to it, and offers one
 * action button chosen by the bill's state and the user's duties. The flow is a chain: ApplyDetail
 * fetches the bill, and parsingApplyDetail rebuilds the row list and picks the button. It then
 * calls RectifyList, whose parser appends one page of rectification rows and a closing footer row
 * before handing the list to the adapter. Pull-to-refresh and returns from the screens the button
 * or a row opens restart the chain at page 1, while load-more repeats only the RectifyList step
 * with the next page. mPage and items are shared by both steps, so the rectification rows always
 * land after the bill rows.
 */
package com.example.tjhd.project_details.completion_acceptance;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.project_details.completion_acceptance.adapter.CompletionAcceptanceDetailsAdapter;
import com.example.tjhd.project_details.completion_acceptance.constructor.AcceptanceDetail;
import com.example.tjhd_hy.project.utils.ToastUi;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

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

// 竣工验收 验收详情 整改详情
public class AcceptanceRectificationDetailsActivity extends BaseActivity implements BaseInterface, OnRefreshLoadMoreListener {

    private ImageView mFinish;

    private SmartRefreshLayout mSmartRefresh;
    private RecyclerView mRecycler;

    private LinearLayout mButtonLinear;
    private Button mButton;

    /**
     * Duty names parsed from the "duty" extra; the button rules check membership in this list.
     */
    private ArrayList<String> arrDuty;
    /**
     * code identifies the bill for the detail and recall requests, global_id scopes the
     * rectification list, and message equal to "1" hides the button bar whatever the bill state.
     */
    private String code = "", duty = "", mType = "", global_id = "", project_name, project_id, message;
    /**
     * showRight is handed to every rectification row; mApplyDetail keeps the raw detail response
     * so the edit screen can be opened with it.
     */
    private String showRight = "", mApplyDetail = "";
    private CompletionAcceptanceDetailsAdapter mAdapter;
    /**
     * Rows in display order, recreated by each detail parse, then extended with rectification rows
     * and a footer.
     */
    private ArrayList<AcceptanceDetail> items;

    private TextView mTvTips;
    private LinearLayout mLinearTips;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs before initData because initData starts a request whose callbacks write to
        // the views and the adapter created there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acceptance_rectification_details);

        initView();
        initData();
        initViewOper();

    }

    @Override
    public void initView() {

        mFinish = findViewById(R.id.activity_acceptance_rectification_details_finish);

        mSmartRefresh = findViewById(R.id.activity_acceptance_rectification_details_smartRefresh);
        mRecycler = findViewById(R.id.activity_acceptance_rectification_details_recycler);

        mButtonLinear = findViewById(R.id.activity_acceptance_rectification_details_button_linear);
        mButton = findViewById(R.id.activity_acceptance_rectification_details_button);

        mLinearTips = findViewById(R.id.activity_acceptance_rectification_details_TipsLinear);
        mTvTips = findViewById(R.id.activity_acceptance_rectification_details_Tips);

        // Refresh and load-more gestures both come back to this activity's onRefresh and
        // onLoadMore; auto load-more asks for the next page when the list is scrolled to its end.
        mSmartRefresh.setOnRefreshLoadMoreListener(this);
        mSmartRefresh.setEnableAutoLoadMore(true);
        mSmartRefresh.setEnableRefresh(true);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new CompletionAcceptanceDetailsAdapter(act);
        mAdapter.updataList(null);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        duty = intent.getStringExtra("duty");
        mType = intent.getStringExtra("type");
        global_id = intent.getStringExtra("global_id");
        // Only project_name and project_id fall back to ""; the other extras stay null when
        // absent.
        project_name = intent.getStringExtra("project_name") == null ? "" : intent.getStringExtra("project_name");
        project_id = intent.getStringExtra("project_id") != null ? intent.getStringExtra("project_id") : "";
        showRight = intent.getStringExtra("showRight");
        message = intent.getStringExtra("message");

        arrDuty = new ArrayList<>();
        // duty is read as a JSON array of strings, e.g. ["项目经理","工人"] gives two entries; if
        // parsing fails the list stays empty, so no duty-based button can appear.
        try {
            JSONArray jsonArray = new JSONArray(duty);
            for (int i = 0; i < jsonArray.length(); i++) {
                arrDuty.add(jsonArray.getString(i));
            }
        } catch (JSONException ignored) {
        }

        // The detail request starts the chain; the rectification list is requested only after the
        // detail succeeds.
        ApplyDetail();
    }

    private void ApplyDetail() {
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_CompletedBills_ApplyDetail("V3Tj.CompletedBills.ApplyDetail", code)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String rst = Utils_Json.getCode_result(body);
                        // "200" goes on to parsing; "10101" clears the stored preferences, closes
                        // every collected activity and opens the login screen; any other code only
                        // shows the server message.
                        if (rst.equals("200")) {
                            parsingApplyDetail(body);
                        } else if (rst.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    /**
     * Turns the detail response into header rows (type 1) followed by content rows, then sets the
     * button and requests the rectification list.
     */
    private void parsingApplyDetail(String body) {
        mApplyDetail = body;
        items = new ArrayList<>();
        String bills_status = "";
        String bills_type = "";

        String files1 = "";
        try {
            // Entries of type "1" become apply-info rows and entries of type "2" become
            // acceptance-info rows; entries of any other type add nothing.
            JSONObject item = new JSONObject(body).getJSONObject("data");
            bills_status = Utils_Json.getStrVal(item, "status");
            bills_type = Utils_Json.getStrVal(item, "type");

            String task = Utils_Json.getStrVal(item, "task");
            if (task.equals("") || task.equals("null")) {
                mLinearTips.setVisibility(View.GONE);
            } else {
                mLinearTips.setVisibility(View.VISIBLE);
                mTvTips.setText(task);
            }

            JSONArray entries = item.getJSONArray("items");
            String acceptance_path = Utils_Json.getStrVal(item, "jg_check_files");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                String entryType = Utils_Json.getStrVal(entry, "type");

                if (entryType.equals("1")) {
                    if (bills_type.equals("1")) {
                        // Only the header of the first entry (i == 0) carries the bill status, so
                        // a status shows once at the top.
                        items.add(new AcceptanceDetail(1, "申请信息", i == 0 ? bills_status : ""));
                        // The verdict text is 合格 only when the bill status is "4"; any other
                        // status gives 不合格.
                        items.add(new AcceptanceDetail(2, "申请信息", entry.toString(), bills_type, bills_status.equals("4") ? "合格" : "不合格", false));
                    } else {
                        items.add(new AcceptanceDetail(1, "申请信息", i == 0 ? bills_status : ""));
                        try {
                            // When bill type is not "1" the entry's template_content object is
                            // shown as a type 5 row; a missing or invalid template drops only that
                            // row and keeps the header.
                            JSONObject content = entry.getJSONObject("template_content");
                            items.add(new AcceptanceDetail(5, "竣工验收申请", content.toString()));
                        } catch (JSONException ignored) {
                        }
                    }
                } else if (entryType.equals("2")) {
                    items.add(new AcceptanceDetail(1, "验收信息", i == 0 ? bills_status : ""));
                    // The acceptance row also carries the jg_check_files path read from the bill
                    // itself, not from the entry.
                    items.add(new AcceptanceDetail(2, "申请信息_验收信息", entry.toString(), bills_type, bills_status.equals("4") ? "合格" : "不合格", false, acceptance_path));
                    // Kept for setButton2; it stays "" when no type "2" entry exists.
                    files1 = Utils_Json.getStrVal(entry, "files1");
                }
            }
        } catch (JSONException ignored) {
        }

        // Rows added before a JSON error are kept, and the button and list steps still run; a bill
        // type other than "1" or "2" leaves the button bar untouched.
        if (bills_type.equals("1")) {
            setButton1(bills_status);
        } else if (bills_type.equals("2")) {
            setButton2(bills_status, files1);
        }

        RectifyList();
    }


    /**
     * Sends page and size from mPage and page_size, so the same method serves both the first page
     * and later pages.
     */
    private void RectifyList() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + mPage);
        map.put("size", "" + page_size);
        // An empty mType sends no type filter. 完工验收 (and the message tab's 完工验收详情) maps to "1"
        // and any other value to "2".
        if (!mType.equals(""))
            map.put("type", mType.startsWith("完工验收") ? "1" : "2");
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_CompletedBills_RectifyList("V3Tj.CompletedBills.RectifyList", global_id, map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String rst = Utils_Json.getCode_result(body);
                        if (rst.equals("200")) {
                            parsingRectifyList(body);
                        } else if (rst.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            // A page that did not come is asked for again by the next load-more.
                            if (mPage > 1) {
                                mPage--;
                            }
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (mPage > 1) {
                            mPage--;
                        }
                    }
                });
    }

    /**
     * On page 1 earlier rectification rows (type 3) are removed so the list starts over; on later
     * pages they stay and the new page is appended.
     */
    private void parsingRectifyList(String body) {
        if (mPage == 1) {
            for (int i = 0; i < items.size(); i++) {
                // The i-- keeps the loop on the element that shifts into the removed slot, so
                // adjacent matching rows are all removed.
                if (items.get(i).getType() == 3) {
                    items.remove(i);
                    i--;
                }
            }
        }

        // The footer row (type 10) is removed on every page and re-added at the end, so exactly
        // one footer always sits last.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == 10) {
                items.remove(i);
                i--;
            }
        }

        try {
            JSONObject object = new JSONObject(body).getJSONObject("data");
            JSONArray array = object.getJSONArray("items");
            // A full page keeps load-more on; e.g. 20 items on page 1 allow page 2, while 7 items
            // turn it off.
            mSmartRefresh.setEnableLoadMore(array.length() >= page_size);
            for (int i = 0; i < array.length(); i++) {
                // The number in the title goes on from the earlier pages.
                items.add(new AcceptanceDetail(3, "整改项 " + ((mPage - 1) * page_size + i + 1), array.get(i).toString(), showRight));
            }

        } catch (JSONException ignored) {
        }

        // The footer is added even when parsing fails, and the whole list is pushed to the adapter
        // each time.
        items.add(new AcceptanceDetail(10, "", ""));
        mAdapter.updataList(items);
    }

    /**
     * Apply-type bill: status "1" gives 撤回 to 生产经理 or 工人, otherwise 验收 to 项目经理; status "3" gives
     * 编辑 to 生产经理 or 工人. A user holding both 工人 and 项目经理 on status "1" gets 撤回, since that test
     * comes first.
     */
    private void setButton1(String status) {
        String button = "";
        if (status.equals("1") && (arrDuty.contains("生产经理") || arrDuty.contains("工人"))) {
            button = "撤回";
        } else if (status.equals("1") && arrDuty.contains("项目经理")) {
            button = "验收";
        } else if (status.equals("3") && (arrDuty.contains("生产经理") || arrDuty.contains("工人"))) {
            button = "编辑";
        }
        mButton.setText(button);
        // Only 撤回 gets the orange text and outlined background; every other label uses white text
        // on the filled background.
        mButton.setTextColor(Color.parseColor(button.equals("撤回") ? "#FFA200" : "#FFFFFF"));
        mButton.setBackgroundResource(button.equals("撤回") ? R.drawable.login_but_bg_four : R.drawable.act_login_but_selected);
        mButtonLinear.setVisibility(button.equals("") ? View.GONE : View.VISIBLE);

        if (message != null && message.equals("1"))
            mButtonLinear.setVisibility(View.GONE);
    }

    /**
     * Acceptance-type bill: status "1" gives 验收 to 品牌方负责人; status "4" gives 上传验收单 to 项目经理 or
     * 品牌方负责人 only while files1 reads "null", so an empty files1 from a bill without an acceptance
     * entry shows nothing.
     */
    private void setButton2(String status, String files1) {
        String button = "";
        if (status.equals("1") && arrDuty.contains("品牌方负责人")) {
            button = "验收";
        } else if (status.equals("4") && files1.equals("null") && (arrDuty.contains("项目经理") || arrDuty.contains("品牌方负责人"))) {
            button = "上传验收单";
        }
        mButton.setText(button);
        mButtonLinear.setVisibility(button.isEmpty() ? View.GONE : View.VISIBLE);

        if (message != null && message.equals("1"))
            mButtonLinear.setVisibility(View.GONE);
    }


    @Override
    public void initViewOper() {
        // The click is dispatched on the button's current text, so the labels set in setButton1
        // and setButton2 double as the action keys.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mButton.getText().toString().trim();
                if (text.equals("撤回")) {
                    // Recall is sent only when the dialog reports the 继续撤回 label; any other choice
                    // does nothing.
                    Util.show_button_Dialog(act, "是否撤回？撤回后无法恢复", "继续撤回", "取消", "");
                    Util.setOnButtonClickListener(new Util.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(String text) {
                            if (text.equals("继续撤回")) {
                                ApplyRecall();
                            }
                        }
                    });

                } else if (text.equals("验收")) {
                    Intent intent = new Intent(act, CompletionAcceptanceSubmitActivity.class);
                    intent.putExtra("code", code);
                    intent.putExtra("type", mType);
                    intent.putExtra("tag", "申请验收");
                    intent.putExtra("global_id", global_id);
                    intent.putExtra("duty", duty);
                    intent.putExtra("project_name", project_name);
                    intent.putExtra("project_id", project_id);
                    // Request code 2 lets onActivityResult close this screen when the submit
                    // screen returns data.
                    startActivityForResult(intent, 2);

                } else if (text.equals("编辑")) {
                    Intent intent = new Intent(act, ApplyForAcceptanceActivity.class);
                    intent.putExtra("type", mType);
                    intent.putExtra("tag", "编辑");
                    intent.putExtra("global_id", global_id);
                    // The edit screen gets the full raw detail response rather than the parsed
                    // rows.
                    intent.putExtra("ApplyDetail", mApplyDetail);
                    startActivityForResult(intent, 1);

                } else if (text.equals("上传验收单")) {
                    Intent intent = new Intent(act, ReceiptSubmitActivity.class);
                    intent.putExtra("code", code);
                    intent.putExtra("tag", "竣工验收_上传验收单");
                    startActivityForResult(intent, 1);

                }
            }
        });
        mFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping a rectification row opens its detail with request code 1, so returning reloads
        // the list from page 1.
        mAdapter.setOnItemClickListener(new CompletionAcceptanceDetailsAdapter.OnItemClickListener() {
            @Override
            public void onItemRectification(int position, String code) {
                Intent intent = new Intent(act, CompletionAcceptanceDetailsActivity.class);
                intent.putExtra("id", code);
                intent.putExtra("duty", duty);
                intent.putExtra("global_id", global_id);
                intent.putExtra("project_name", project_name);
                intent.putExtra("project_id", project_id);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onAcceptanceDetails() {

            }
        });
    }

    /**
     * On success the global backlogOperationSuccess flag is set and this screen closes; the
     * session-expiry code is handled as in the other requests.
     */
    private void ApplyRecall() {
        ApiManager.getInstance().create(ApiService.class)
                .postV3Tj_CompletedBills_ApplyRecall("V3Tj.CompletedBills.ApplyRecall", code)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String body = responseCode.getBodyString(response);
                        String rst = Utils_Json.getCode_result(body);
                        if (rst.equals("200")) {
                            ToastUi.getToastEmail().ToastShow_textview(act, null, "操作成功");
                            MyApplication.backlogOperationSuccess = true;
                            finish();
                        } else if (rst.equals("10101")) {
                            Utils_Sp.DeleteAll(act);
                            ActivityCollectorTJ.finishAll(act);
                            startActivity(new Intent(act, LoginActivity.class));
                        } else {
                            Util.showToast(act, Utils_Json.getCode_msg(body));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.showToast(act, "网络连接失败");
                    }
                });
    }


    /**
     * 加载、刷新
     */
    private int mPage = 1;
    /**
     * page_size is both the size sent with each request and the threshold that decides whether
     * load-more stays enabled.
     */
    private final int page_size = 20;

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The indicator is stopped at once, before the request returns. The page is advanced
        // before the request is sent, and taken back if that page does not come.
        finishRefresh();
        // mPage is raised before the request, so RectifyList sends the new page number and the row
        // numbering continues from it.
        mPage++;
        RectifyList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        finishRefresh();
        // Refresh restarts from the detail request, which then fetches rectification page 1.
        mPage = 1;
        ApplyDetail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 (edit, receipt upload, rectification detail) always reloads from page 1.
        if (requestCode == 1) {
            mPage = 1;
            ApplyDetail();
        } else if (requestCode == 2) {
            // From the submit screen, any returned data closes this screen; no data reloads it
            // instead.
            if (data != null) {
                data.getStringExtra("accept");
                finish();
            } else {
                mPage = 1;
                ApplyDetail();
            }

        } else if (requestCode == 3) {
            // For request code 3 only result code 2 triggers a reload.
            if (resultCode == 2) {
                mPage = 1;
                ApplyDetail();
            }
        }
    }

    private void finishRefresh() {
        // Stops whichever indicator is running, refresh or load-more, so one helper serves both
        // callbacks.
        if (mSmartRefresh.getState() == RefreshState.Refreshing) {
            mSmartRefresh.finishRefresh();
        } else if (mSmartRefresh.getState() == RefreshState.Loading) {
            mSmartRefresh.finishLoadMore();
        }
    }
}
