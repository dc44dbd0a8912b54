/*
 * Drives MainActivity's backlog tab under Robolectric against the stub server's "backlog" data. It
 * covers module counts, tab switching, paging, deadline badges, push banners, opening a bill
 * screen with its extras, and the exam study dialog. Each test signs in, builds MainActivity
 * through setup(), then polls with TestSupport.idleUntil until the list reaches an expected size
 * before it asserts. Rows are read by creating and binding a fresh view holder, so any adapter
 * position can be checked without scrolling. tearDown lets outstanding server calls finish before
 * it destroys the activity.
 */
package com.example.tjhd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.TestSupport;
import com.example.application.MyApplication;
import com.example.stub.StubServer;
import com.example.tjhd.MainActivity;
import com.example.tjhd.R;
import com.example.tjhd.examination.AssessmentTitleActivity;
import com.example.tjhd.fragment.backlog.adapter.BacklogTabAdapter;
import com.example.tjhd.fragment.backlog.utils.BacklogTabItem;
import com.example.tjhd.mqtt.MqttMessageEvent;
import com.example.tjhd.project_details.completion_acceptance.AcceptanceRectificationDetailsActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

/** The 待办 tab in MainActivity against the server stand-in (user 1001: 12 pending, 3 done). */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentBacklogTest {
    /**
     * Both fields are set by start, and tearDown depends on them, so every test must call start.
     */
    private ActivityController<MainActivity> controller;
    private RecyclerView list;

    private MainActivity start(StubServer server, String phone) {
        TestSupport.signIn(server, phone);
        // setup() takes the activity through create, start and resume, which begins the first
        // backlog load.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        list = controller.get().findViewById(R.id.main_fragment_backlog_recyclerView);
        return controller.get();
    }

    @After
    public void tearDown() {
        TestSupport.idleUntilAnswered();
        controller.pause().stop().destroy();
    }

    /** A row as the list binds it. */
    private static View row(RecyclerView recycler, int position) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void clickModule(Activity activity, String name) {
        RecyclerView modules = activity.findViewById(R.id.main_fragment_backlog_moduleRecycler);
        ArrayList<BacklogTabItem> items = ((BacklogTabAdapter) modules.getAdapter()).getItems();
        // Every row whose name matches is clicked. A name with no match clicks nothing and fails
        // silently, so the next idleUntil then times out.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getName().equals(name)) {
                row(modules, i).performClick();
            }
        }
    }

    @Test
    public void listsBacklogWithModuleCountsAndReloadsOnModuleAndTab() {
        StubServer server = TestSupport.server();
        // the done item 外墙涂料已签收 without its params
        server.data("backlog").getAsJsonArray("jobs").get(13).getAsJsonObject().remove("params");
        MainActivity activity = start(server, "13800000001");
        // The first page holds 10 of user 1001's 12 pending items.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        RecyclerView modules = activity.findViewById(R.id.main_fragment_backlog_moduleRecycler);
        StringBuilder counts = new StringBuilder();
        for (BacklogTabItem item : ((BacklogTabAdapter) modules.getAdapter()).getItems()) {
            // Each module is written as name then count, with "*" after the selected one and a
            // space after each, which gives the expected string its trailing space.
            counts.append(item.getName()).append(item.getCount()).append(item.isSelect() ? "*" : "").append(' ');
        }
        assertEquals("全部12* 变更洽商4 竣工验收1 问题提报3 材料追踪3 完工验收1 ", counts.toString());

        clickModule(activity, "变更洽商");
        // Selecting the 变更洽商 module reloads only its items, and the 4 rows match the count that
        // module showed.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        for (int i = 0; i < 4; i++) {
            assertTrue(text(row(list, i), R.id.adapter_backlog_list_item_title).contains("变更"));
        }

        TabLayout tabs = activity.findViewById(R.id.main_fragment_backlog_tabLayout);
        // Tab index 1 is the done list. The module row resets to its first entry, which now counts
        // 3 and is selected.
        tabs.getTabAt(1).select();
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        BacklogTabItem all = ((BacklogTabAdapter) modules.getAdapter()).getItems().get(0);
        assertEquals("全部3", all.getName() + all.getCount());
        assertTrue(all.isSelect());
        // a done item is measured against its finish time, with or without params
        assertEquals("已逾期3天", text(row(list, 1), R.id.adapter_backlog_list_item_warning));
        // user 1001's exam has no content: no study dialog
        TestSupport.idleUntilAnswered();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loadMoreAppendsPage2() {
        MainActivity activity = start(TestSupport.server(), "13800000001");
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        SmartRefreshLayout refresh = activity.findViewById(R.id.main_fragment_backlog_smartRefresh);
        refresh.autoLoadMore();
        // later() advances the main looper by 100 ms on each poll, so the refresh layout's delays
        // finish and the footer leaves its loading state before the count is trusted.
        TestSupport.idleUntil(() -> later() && list.getAdapter().getItemCount() == 12 && !refresh.getState().isFooter);
        // Page 2 appends after the first 10 rows, at positions 10 and 11.
        assertEquals("3号楼变更洽商待确认", text(row(list, 10), R.id.adapter_backlog_list_item_title));
        assertEquals("一层商铺完工验收待审核", text(row(list, 11), R.id.adapter_backlog_list_item_title));
    }

    @Test
    public void overdueAndDueSoonBadges() {
        StubServer server = TestSupport.server();
        long now = System.currentTimeMillis();
        // This pending job is added for user 1001 with empty params. Its limit is set one day from
        // now, and created is set to now.
        JsonObject job = new JsonParser().parse("{\"uid\":\"1001\",\"title\":\"临期待办\",\"content\":\"\","
                + "\"project_name\":\"城南花园二期住宅楼\",\"type\":\"变更洽商\",\"job_status\":false,"
                + "\"version\":\"2\",\"viewable\":\"1\",\"params\":{}}").getAsJsonObject();
        // The limit uses the "yyyy-MM-dd HH:mm:ss" text form, exactly 86400000 ms (one day) ahead.
        // The assertion below expects the badge "2天后到期" for it.
        job.addProperty("limit_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now + 86400000L)));
        job.addProperty("created", now);
        server.data("backlog").getAsJsonArray("jobs").add(job);
        start(server, "13800000001");
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        // The new job is expected at row 0, and row 1 is expected to carry no badge at all.
        assertEquals("2天后到期", text(row(list, 0), R.id.adapter_backlog_list_item_warning));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.adapter_backlog_list_item_warning).getVisibility());
        // limit 2025-01-15, long past
        assertTrue(text(row(list, 5), R.id.adapter_backlog_list_item_warning).matches("已逾期[1-9]\\d{2,}天"));
    }

    @Test
    public void jobPushShowsBannerUnlessTheLoadAlreadyHasIt() {
        MainActivity activity = start(TestSupport.server(), "13800000001");
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        View banner = activity.findViewById(R.id.main_fragment_backlog_newMessage);
        // pushes during a load wait for it; only the one newer than the list it answers counts
        long afterFirstLoad = System.currentTimeMillis();
        ((TabLayout) activity.findViewById(R.id.main_fragment_backlog_tabLayout)).getTabAt(1).select();
        push("job.done", afterFirstLoad);
        push("job.create", afterFirstLoad + 60000);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(text(banner, R.id.main_fragment_backlog_newMessage_tv).contains("有1条"));
        // Tapping the banner reloads the list. The poll then waits, advancing the looper each
        // time, until the banner is hidden.
        banner.performClick();
        TestSupport.idleUntil(() -> later() && banner.getVisibility() == View.GONE);
    }

    /** Lets the refresh layout's delays and animations run. */
    private static boolean later() {
        // Advances the main looper clock by 100 ms and returns true, so it can be chained first in
        // an && condition inside idleUntil.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    private static void push(String event, long timestamp) {
        // Builds a payload with only event and timestamp and posts it on the default EventBus, the
        // same path the test relies on for pushed messages.
        EventBus.getDefault().post(new MqttMessageEvent("{\"event\":\"" + event + "\",\"timestamp\":" + timestamp + "}"));
    }

    @Test
    public void tapOpensTheItemsScreenWithItsExtrasAndARecallThereReloads() {
        StubServer server = TestSupport.server();
        MainActivity activity = start(server, "13800000001");
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        clickModule(activity, "完工验收");
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // read only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AcceptanceRectificationDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("WG2024050001 完工验收 G1001 [\"生产经理\"] true null", intent.getStringExtra("code") + " "
                + intent.getStringExtra("type") + " " + intent.getStringExtra("global_id") + " "
                + intent.getStringExtra("duty") + " " + intent.getStringExtra("showRight") + " "
                + intent.getStringExtra("message"));
        // The tap also sets MyApplication's backlog flag to 1 and its enterprise id to the bill's
        // enterprise, E201.
        assertEquals("1 E201", MyApplication.isEnterpriseBacklog + " " + MyApplication.enterprise_id);

        // the recall there closes the screen; on return the tab loads page 1 again
        AcceptanceRectificationDetailsActivity details =
                Robolectric.buildActivity(AcceptanceRectificationDetailsActivity.class, intent).setup().get();
        Button button = details.findViewById(R.id.activity_acceptance_rectification_details_button);
        // The button only reads 撤回 once the bill has loaded, so the click waits for it.
        TestSupport.idleUntil(() -> button.getText().toString().equals("撤回"));
        button.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(details::isFinishing);
        // The job is marked done on the server before the result arrives, so the reload of the
        // still-selected 完工验收 module returns no rows.
        server.data("backlog").getAsJsonArray("jobs").get(0).getAsJsonObject().addProperty("job_status", true);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        // The flag is back to 0 right after the result is delivered, before any reload is
        // answered.
        assertEquals(0, MyApplication.isEnterpriseBacklog);
        TestSupport.idleUntil(() -> later() && list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void examWithContentShowsStudyDialog() {
        // This second user's exam has content, unlike user 1001's, so the study dialog is
        // expected.
        MainActivity activity = start(TestSupport.server(), "13800000002");
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("前往学习", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the click's handler starts the next screen before the intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssessmentTitleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("7 21", intent.getStringExtra("exam_id") + " " + intent.getStringExtra("content_id"));
    }
}
