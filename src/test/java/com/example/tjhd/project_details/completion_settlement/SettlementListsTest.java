/*
 * Robolectric tests that drive the settlement list screens against the test server. Each test
 * starts an activity with project extras and waits until the server's rows reach the list. It then
 * reads the rendered rows or clicks them, and checks the row texts, the counts on the tag tabs,
 * the local filters and the next activity started. The helpers force a fixed-size layout so
 * RecyclerView creates child views to read, and clickInDialog searches the latest dialog's view
 * tree by its text. setUp signs in before any activity exists, and every test must assign
 * controller because tearDown tears it down.
 */
package com.example.tjhd.project_details.completion_settlement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.TestSupport;
import com.example.tjhd.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettlementListsTest {

    /**
     * Assigned by start or by the deduction test; tearDown dereferences it, so a test that never
     * builds an activity would fail there with a NullPointerException.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() {
        // Runs before each test, so the activity created afterwards makes its first requests
        // already signed in.
        TestSupport.signIn(TestSupport.server(), "13800000001");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Builds an intent carrying project_id, global_id and titleName, runs the activity to resumed
     * with setup(), then blocks until the list with listId holds exactly rows items, which is
     * taken as the sign that the server response has been applied.
     */
    private Activity start(Class<? extends Activity> type, int listId, int rows) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.example.tjhd", type.getName())
                .putExtra("project_id", "3101").putExtra("global_id", "1").putExtra("titleName", "结算");
        controller = Robolectric.buildActivity(type, intent).setup();
        Activity act = controller.get();
        // The check is for an exact count, so an answer with more or fewer rows keeps the wait
        // going instead of passing early.
        TestSupport.idleUntil(() -> list(act, listId).getAdapter().getItemCount() == rows);
        return act;
    }

    private static RecyclerView list(Activity act, int id) {
        return act.findViewById(id);
    }

    /** The texts of view textId in every row of the list, after a layout pass. */
    private static List<String> texts(RecyclerView list, int textId) {
        // RecyclerView creates child views only during layout, so without this pass getChildCount
        // could be 0 and an empty list would be returned; only rows that fit in the 4000-pixel
        // height are read.
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child must contain a TextView with textId; otherwise findViewById gives null
            // and this line throws.
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static void layout(RecyclerView list) {
        // Exact 1080 by 4000 specs make the result independent of the Robolectric window size and
        // leave room for the few rows these tests load.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    private static void click(RecyclerView list, int position) {
        layout(list);
        // position is a child index; it equals the adapter position here only because the list is
        // laid out from the top and every row fits.
        list.getChildAt(position).performClick();
    }

    /** Clicks the view of the latest dialog that shows the text. */
    private static void clickInDialog(String text) {
        // If no view shows the text, find returns null and performClick throws a
        // NullPointerException.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match in child order; contentEquals compares characters, so styled text matches too.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Label view of a tag row, used by the tag lists of both screens.
     */
    private static final int TAG_NAME = R.id.adapter_harvest_square_tag_item_name;

    @Test
    public void completionListShowsBothTagsAndSwitches() {
        Activity act = start(CompletionSettlementListActivity.class, R.id.activity_completion_settlement_list_recycler, 3);
        RecyclerView tags = list(act, R.id.activity_completion_settlement_list_recycler_top);
        RecyclerView rows = list(act, R.id.activity_completion_settlement_list_recycler);
        // Two tags are expected, counting 3 and 2, the same numbers of rows the two tabs show.
        assertEquals(Arrays.asList("\u7ed3\u7b97\u521d\u5ba1 (3)", "\u7ed3\u7b97\u4e66 (2)"), texts(tags, TAG_NAME));
        assertEquals(Arrays.asList("滨江花园二期总承包施工合同", "滨江花园二期精装修工程合同", "滨江花园二期景观绿化合同"),
                texts(rows, R.id.adapter_completion_settlement_list_item_contract_name));
        assertEquals("创建时间：2024-05-18 14:32", texts(rows, R.id.adapter_completion_settlement_list_item_time).get(1));

        // The second tag swaps the list to other data with a different row layout, whose
        // contract-name view carries a label prefix; the count change to 2 marks the reload as
        // done.
        click(tags, 1);
        TestSupport.idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("合同名称：滨江花园二期精装修工程合同", "合同名称：滨江花园二期消防工程合同"),
                texts(rows, R.id.adapter_sett_iement_list_item_expire_contract_name));

        ((EditText) act.findViewById(R.id.activity_completion_settlement_list_search)).setText("精装修");
        // Asserted with no wait, so filtering runs inside the text-change callback: each tab has
        // one contract containing the search text, so both counts become 1 and the selected second
        // tab keeps one row.
        assertEquals(Arrays.asList("\u7ed3\u7b97\u521d\u5ba1 (1)", "\u7ed3\u7b97\u4e66 (1)"), texts(tags, TAG_NAME));
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void pendingCompletionRowOpensNewSettlement() {
        Activity act = start(CompletionSettlementListActivity.class, R.id.activity_completion_settlement_list_recycler, 3);
        click(list(act, R.id.activity_completion_settlement_list_recycler), 0);
        // getNextStartedActivity removes the intent it returns, so it can be read only once.
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(NewCompletionSettlementActivity.class.getName(), next.getComponent().getClassName());
        // The project_id given to the list is handed on unchanged to the new settlement screen.
        assertEquals("3101", next.getStringExtra("project_id"));
    }

    @Test
    public void subcontractTypeChipFiltersFirstReview() {
        Activity act = start(SubcontractSettlementListActivity.class, R.id.activity_subcontract_settlement_list_recycler, 4);
        RecyclerView tags = list(act, R.id.activity_subcontract_settlement_list_recycler_top);
        RecyclerView rows = list(act, R.id.activity_subcontract_settlement_list_recycler);
        RecyclerView chips = list(act, R.id.activity_subcontract_settlement_list_recycler_type);
        // Before any chip is chosen, the first tag counts all 4 rows.
        assertEquals(Arrays.asList("结算初审 (4)", "结算确认书 (2)"), texts(tags, TAG_NAME));

        // Only the first tag's count drops (4 to 2), so the type chip filters the first-review
        // rows and leaves the other tab's count alone.
        click(chips, 0);
        assertEquals(Arrays.asList("结算初审 (2)", "结算确认书 (2)"), texts(tags, TAG_NAME));
        assertEquals(Arrays.asList("二期主体劳务分包合同", "二期装饰劳务分包合同"),
                texts(rows, R.id.adapter_completion_settlement_list_item_contract_name));
        // No waits are needed, as the chips filter locally; the counts fit chips that toggle and
        // combine: chip 0 alone gives 2 rows, adding chip 2 gives 3, and clicking chip 0 again
        // leaves chip 2's single row.
        click(chips, 2);
        assertEquals(3, rows.getAdapter().getItemCount());
        click(chips, 0);
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void materialContractOriginalSettlementSavesAndOpensDetails() {
        Activity act = start(SubcontractSettlementListActivity.class, R.id.activity_subcontract_settlement_list_recycler, 4);
        // The fourth row opens a dialog whose option and confirm button are picked by their texts.
        click(list(act, R.id.activity_subcontract_settlement_list_recycler), 3);
        clickInDialog("原合同结算");
        clickInDialog("确定");
        // The save goes to the server before the details screen starts, so this waits; peek leaves
        // the intent in place for the next line to take.
        TestSupport.idleUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(CompletionSettlementFirstDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("FBCS-3101-0002", next.getStringExtra("code"));
    }

    @Test
    public void deductionListSumsEveryAmountAndFolds() {
        // Expected total 1820.50 = 1500.5 + 320: the 999 entry named as the total is not added,
        // the "0.00" and "" amounts add nothing, and the children's 500 + 1000.5 are not counted
        // again on top of their parent.
        String json = "[{\"name\":\"扣款总金额\",\"amount\":\"999\"},"
                + "{\"name\":\"安全违规\",\"amount\":\"1500.5\",\"list\":[{\"name\":\"未戴安全帽\",\"amount\":\"500\"},"
                + "{\"name\":\"动火未审批\",\"amount\":\"1000.5\"}]},{\"name\":\"质量违规\",\"amount\":\"0.00\"},"
                + "{\"name\":\"工期延误\",\"amount\":\"\"},{\"name\":\"材料浪费\",\"amount\":\"320\"}]";
        // The data comes only from the json extra, so no server wait follows setup().
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("com.example.tjhd", deductListSubcontractActivity.class.getName())
                .putExtra("json", json).putExtra("type", "违规扣款");
        controller = Robolectric.buildActivity(deductListSubcontractActivity.class, intent).setup();
        Activity act = controller.get();
        assertEquals("扣款总金额：1820.50",
                ((TextView) act.findViewById(R.id.activity_deduct_list_subcontract_sum_price)).getText().toString());
        RecyclerView rows = list(act, R.id.activity_deduct_list_subcontract_recycler);
        // Only the two entries with a non-zero amount become rows; the total entry, the zero
        // amount and the empty amount are left out.
        assertEquals(Arrays.asList("安全违规", "材料浪费"), texts(rows, R.id.adapter_deduct_list_subcontract_name));

        View row = rows.getChildAt(0);
        RecyclerView children = row.findViewById(R.id.adapter_deduct_list_subcontract_recycler);
        // The nested child list starts collapsed, and each click on the parent row toggles it.
        assertEquals(View.GONE, children.getVisibility());
        row.performClick();
        assertEquals(View.VISIBLE, children.getVisibility());
        // Child amounts are shown with two decimals: "500" becomes 500.00 and "1000.5" becomes
        // 1000.50.
        assertEquals(Arrays.asList("500.00", "1000.50"), texts(children, R.id.adapter_deduct_list_subcontract_item_price));
        row.performClick();
        assertEquals(View.GONE, children.getVisibility());
    }
}
