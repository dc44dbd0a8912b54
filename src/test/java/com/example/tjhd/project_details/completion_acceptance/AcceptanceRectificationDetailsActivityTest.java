/*
 * Tests AcceptanceRectificationDetailsActivity against the stub server's acceptance bills for
 * project G1001. It covers the tips text and the sectioned list, paging the rectification items,
 * the action button by bill and duty, and recalling a bill. open() builds the screen from the same
 * extras the message tab passes and destroys any earlier screen first, so one test can open
 * several bills in turn. It then waits until the list has rows. The server field is created per
 * test instance, since JUnit makes a new instance for each test.
 */
package com.example.tjhd.project_details.completion_acceptance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.TestSupport;
import com.example.stub.StubServer;
import com.example.tjhd.R;
import com.example.tjhd.project_details.completion_acceptance.adapter.CompletionAcceptanceDetailsAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AcceptanceRectificationDetailsActivityTest {
    private final StubServer server = TestSupport.server();
    private ActivityController<AcceptanceRectificationDetailsActivity> controller;
    private RecyclerView list;

    /** Opens a bill of project G1001 with the extras the message tab passes. */
    private AcceptanceRectificationDetailsActivity open(String code, String type, String duty, String message) {
        // Destroys the previous screen before opening the next, so buttonFollowsStatusAndDuty
        // never leaves two screens alive.
        if (controller != null) controller.pause().stop().destroy();
        TestSupport.signIn(server, "13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcceptanceRectificationDetailsActivity.class)
                .putExtra("code", code).putExtra("type", type).putExtra("global_id", "G1001")
                .putExtra("duty", duty).putExtra("showRight", "false").putExtra("message", message);
        controller = Robolectric.buildActivity(AcceptanceRectificationDetailsActivity.class, intent).setup();
        list = controller.get().findViewById(R.id.activity_acceptance_rectification_details_recycler);
        // Waits for the first answer, so every test starts with the list already filled.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private View row(int position) {
        CompletionAcceptanceDetailsAdapter adapter = (CompletionAcceptanceDetailsAdapter) list.getAdapter();
        // A fresh holder is bound outside the RecyclerView, so any adapter position can be read
        // without scrolling.
        CompletionAcceptanceDetailsAdapter.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int type(int position) {
        return list.getAdapter().getItemViewType(position);
    }

    @Test
    public void detailShowsSectionsAndPagesRectificationItems() {
        AcceptanceRectificationDetailsActivity act = open("WG2024050001", "完工验收详情", "[\"生产经理\"]", "1");
        assertEquals("待项目经理验收，请于5月28日前处理", ((TextView) act.findViewById(R.id.activity_acceptance_rectification_details_Tips)).getText().toString());
        // With the message extra "1" the button row is hidden, while the same bill and duty
        // without it show 撤回 in the recall test.
        assertEquals(View.GONE, act.findViewById(R.id.activity_acceptance_rectification_details_button_linear).getVisibility());
        // 申请信息 header and information, a full first page of 完工 (type "1") items, the closing row.
        assertEquals(23, list.getAdapter().getItemCount());
        assertEquals("待验收", text(row(0), R.id.adapter_acceptance_details_status));
        assertTrue(text(row(1), R.id.adapter_acceptance_details_content).contains("申请人：李明"));
        assertTrue(text(row(2), R.id.adapter_acceptance_details_title).contains("卫生间防水层起鼓"));
        // View type 10 marks the closing row, which must stay last after each page.
        assertEquals(10, type(22));

        // A load-more that fails on the network asks for the same page the next time.
        TestSupport.whileDown(server, "V3Tj.CompletedBills.RectifyList",
                () -> act.onLoadMore(act.findViewById(R.id.activity_acceptance_rectification_details_smartRefresh)));
        // The failed load-more leaves the 23 rows unchanged.
        assertEquals(23, list.getAdapter().getItemCount());
        act.onLoadMore(act.findViewById(R.id.activity_acceptance_rectification_details_smartRefresh));
        // Page two adds 5 items before the closing row: 23 + 5 = 28. The new items start at
        // position 22, and the closing row moves to 27.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 28);
        assertTrue(text(row(22), R.id.adapter_acceptance_details_title).contains("排水管未做保温"));
        assertEquals(10, type(27));

        row(2).performClick();
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(CompletionAcceptanceDetailsActivity.class.getName(), started.getComponent().getClassName());
        // Tapping an item opens its detail screen with the item's own id, ZG1001 for the first
        // one.
        assertEquals("ZG1001", started.getStringExtra("id"));
    }

    @Test
    public void buttonFollowsStatusAndDuty() {
        // Each case gives the bill code, type extra, duty and the expected button label.
        String[][] cases = {
                {"WG2024050001", "完工验收详情", "[\"项目经理\"]", "验收"},
                {"JG2024060001", "竣工验收详情", "[\"项目经理\"]", "上传验收单"}};
        for (String[] c : cases) {
            // A null message extra leaves the button row visible for both bills.
            AcceptanceRectificationDetailsActivity act = open(c[0], c[1], c[2], null);
            assertEquals(View.VISIBLE, act.findViewById(R.id.activity_acceptance_rectification_details_button_linear).getVisibility());
            assertEquals(c[3], ((Button) act.findViewById(R.id.activity_acceptance_rectification_details_button)).getText().toString());
        }
    }

    @Test
    public void recallConfirmedRecallsTheBillAndCloses() {
        AcceptanceRectificationDetailsActivity act = open("WG2024050001", "完工验收详情", "[\"生产经理\"]", null);
        Button button = act.findViewById(R.id.activity_acceptance_rectification_details_button);
        assertEquals("撤回", button.getText().toString());
        button.performClick();
        Button confirm = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
        // The confirm button reads 继续撤回. Pressing it makes the recall request, and the screen
        // finishes once that is answered.
        assertEquals("继续撤回", confirm.getText().toString());
        confirm.performClick();
        TestSupport.idleUntil(act::isFinishing);
        // The recall sets the first bill's status on the server to "2".
        assertEquals("2", server.data("acceptance").getAsJsonArray("bills").get(0).getAsJsonObject().get("status").getAsString());
    }
}
