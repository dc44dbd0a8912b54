/*
 * Robolectric tests for reusable UI parts hosted in a bare AppCompatActivity: the Excel export
 * loading dialog, the detail button adapter, the harvest item adapter with its remark dialog, and
 * the city picker dialog. Each test builds a part directly on the activity, drives it with clicks
 * and text edits, and checks what the part hands back. That means the file it saved and opened
 * through FileProvider, the toasts it shows, the entries it writes into the inputMap, and the
 * strings the city dialog passes to its dismiss listener, collected in answers. Parts that wait on
 * the stub server are awaited with TestSupport.idleUntil; local ones are checked right after the
 * main looper runs.
 */
package com.example.tjhd.project_details.harvest_square.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.TestSupport;
import com.example.base.Util;
import com.example.stub.StubServer;
import com.example.tjhd.R;
import com.example.tjhd.enterprise.dialog.SelectCityDialog;
import com.example.tjhd.project_details.change_negotiation.adapter.DetailsButtonAdapter;
import com.example.tjhd.project_details.change_negotiation.dialog.ExportExcelLoadingDialog;
import com.example.tjhd.project_details.harvest_square.adapter.OnlineHarvestSquareItemAdapter;
import com.example.tjhd.project_details.harvest_square.adapter.OnlineHarvestSquareItemAdapter.itemData;
import com.example.tjhd.project_details.harvest_square.dialog.HarvestRemarkDialog;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/** Parts made for other screens; this package reads inputMapData. */
@RunWith(RobolectricTestRunner.class)
public class PartsForOtherScreensTest {
    /**
     * The same server object is passed to TestSupport.whileDown to make one service fail for the
     * length of a call.
     */
    private final StubServer server = TestSupport.server();
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity act;
    /**
     * Strings from the city dialog's dismiss listener, in order; JUnit builds a new test instance
     * per test method, so the list starts empty each time.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.signIn(server, "13800000001");
        // A plain activity with no layout of its own; dialogs are shown over it, and list()
        // replaces its content view.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        act = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Shows the dialog and waits until it has started an activity and closed itself. It checks
     * that the started intent's data is the FileProvider URI of the file named name under the
     * inner SD card path, and returns that file's contents decoded as UTF-8.
     */
    private String export(String name, String code, String service) throws Exception {
        ExportExcelLoadingDialog dialog = new ExportExcelLoadingDialog(act, name, code, service);
        dialog.show();
        // Both conditions are awaited so the file is complete and the dialog closed before the
        // file is read.
        TestSupport.idleUntil(() -> shadowOf(act).peekNextStartedActivity() != null && !dialog.isShowing());
        File file = new File(Util.getInnerSDCardPath() + name);
        // The equality check proves the dialog opened exactly the file it saved, through the
        // provider with this authority.
        assertEquals(FileProvider.getUriForFile(act, "com.example.tjhd.fileprovider", file),
                shadowOf(act).getNextStartedActivity().getData());
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void exportSavesTheBillAndOpensIt() throws Exception {
        // Each service yields a file holding an item of its own bill, so a mix-up between the two
        // services would fail one of these checks.
        assertTrue(export("问题单.xls", "WT20240301", "V3En.ProblemBills.ExportJg").contains("吊顶龙骨"));
        assertTrue(export("确认单.xls", "BG20240312", "V3En.ChangeExport.ConfirmationSheet").contains("玻璃隔断"));
    }

    @Test
    public void exportFailureClosesWithAMessageAndCancelOpensNothing() throws Exception {
        String[] services = {"V3En.ProblemBills.ExportJg", "V3En.ChangeExport.ConfirmationSheet"};
        // Toast counts accumulate over the test, so after the i-th failure the total is i + 1,
        // showing exactly one failure toast per failed export.
        for (int i = 0; i < services.length; i++) {
            ExportExcelLoadingDialog dialog = new ExportExcelLoadingDialog(act, "导出.xls", "WT20240301", services[i]);
            TestSupport.whileDown(server, services[i], dialog::show);
            TestSupport.idleUntil(() -> !dialog.isShowing());
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("导出失败", ShadowToast.getTextOfLatestToast());
        }

        ExportExcelLoadingDialog dialog = new ExportExcelLoadingDialog(act, "确认单.xls", "BG20240312", services[1]);
        dialog.show();
        // Cancel is clicked right after show, while the export request is still open.
        dialog.findViewById(R.id.file_loading_dialog_Cancel).performClick();
        assertFalse(dialog.isShowing());
        // After the request is answered, the sleep and the extra idle let any late callback posted
        // to the main thread run; still finding no started activity shows that a response arriving
        // after cancel opens nothing.
        TestSupport.idleUntilAnswered();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void detailButtonsShowTheLabelAndColourOfEachAction() {
        DetailsButtonAdapter adapter = new DetailsButtonAdapter();
        List<String> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((i, label) -> clicked.add(label));
        // Nine action codes; the eighth, "评论", is not a code and is expected to appear under its
        // own text.
        adapter.upDataList(new ArrayList<>(Arrays.asList("AUDIT", "EDIT", "RECALL", "DELETE", "ADJUST", "CONFIRM", "DECISION", "评论", "EXPORT")));
        List<String> labels = Arrays.asList("审核", "编辑", "撤回", "删除", "调整变更", "确认变更", "决策确认", "评论", "导出Excel");
        int w = R.color.white;
        // Only RECALL, DELETE and the "评论" entry get their own text colour and background; every
        // other action uses white text on button_on_bg.
        int[] colors = {w, w, R.color.cFFA800, R.color.cE42121, w, w, w, R.color.c1C1C1E, w};
        int b = R.drawable.button_on_bg;
        int[] backgrounds = {b, b, R.drawable.button_yellow, R.drawable.button_red, b, b, b, R.drawable.button_grey, b};
        for (int i = 0; i < labels.size(); i++) {
            // A fresh holder per position, with a FrameLayout as parent and view type 0, so each
            // binding is checked on its own.
            DetailsButtonAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(act), 0);
            adapter.onBindViewHolder(holder, i);
            TextView button = (TextView) holder.itemView;
            assertEquals(labels.get(i), button.getText().toString());
            assertEquals(act.getColor(colors[i]), button.getCurrentTextColor());
            // getCreatedFromResId names the drawable resource the background was inflated from.
            assertEquals(backgrounds[i], shadowOf(button.getBackground()).getCreatedFromResId());
            button.performClick();
        }
        // The listener receives the shown label, not the code, for example "审核" for AUDIT.
        assertEquals(labels, clicked);
    }

    /**
     * A null inputMap puts the adapter in read-only mode, as the read-only test relies on. The
     * adapter is set as the activity's content so rows are laid out in its window, and the idle
     * lets that layout run.
     */
    private RecyclerView list(Map<String, inputMapData> inputMap, itemData... items) {
        OnlineHarvestSquareItemAdapter adapter = new OnlineHarvestSquareItemAdapter(act, inputMap);
        RecyclerView recycler = new RecyclerView(act);
        recycler.setLayoutManager(new LinearLayoutManager(act));
        recycler.setAdapter(adapter);
        act.setContentView(recycler);
        adapter.upDataList(new ArrayList<>(Arrays.asList(items)));
        shadowOf(Looper.getMainLooper()).idle();
        return recycler;
    }

    /**
     * Reads the resource id of the status image in the first row, idling first so a pending rebind
     * shows.
     */
    private int icon(RecyclerView recycler) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(((ImageView) recycler.findViewById(R.id.adapter_online_harvest_square_item_item_image))
                .getDrawable()).getCreatedFromResId();
    }

    @Test
    public void editModeKeepsTwoDecimalsAndWritesEditsAndRemarks() {
        Map<String, inputMapData> inputMap = new HashMap<>();
        // The item id "1" is the key under which edits appear in inputMap; the edit field starts
        // with "3.5", and "4.00" is the fourth argument.
        RecyclerView recycler = list(inputMap, new itemData("1", "墙面乳胶漆", "3.5", "4.00", "m²", ""));
        assertEquals(R.drawable.adapter_online_harvest_square_item_item_n, icon(recycler));
        EditText edit = recycler.findViewById(R.id.adapter_online_harvest_square_item_item_edit);
        edit.requestFocus();
        // Appending "678" to "3.5" keeps only the first digit, giving "3.56": input is cut at two
        // decimals and written to inputMap while the field still has focus.
        edit.getText().append("678");
        assertEquals("3.56", edit.getText().toString());
        assertEquals("3.56", inputMap.get("1").actual_quantity);
        // A whole number typed here is padded to "4.00" when focus leaves. The icon then switches
        // from the _n to the _y drawable, now that the value equals the item's "4.00".
        edit.setText("4");
        edit.clearFocus();
        assertEquals(R.drawable.adapter_online_harvest_square_item_item_y, icon(recycler));
        assertEquals("4.00", inputMap.get("1").actual_quantity);

        // In edit mode a click on the name opens the remark dialog; saving writes the remark into
        // the same inputMap entry and closes the dialog.
        recycler.findViewById(R.id.adapter_online_harvest_square_item_item_name).performClick();
        HarvestRemarkDialog dialog = (HarvestRemarkDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.harvest_remark_dialog_edit)).setText("补刷");
        dialog.findViewById(R.id.harvest_remark_dialog_save).performClick();
        assertEquals("补刷", inputMap.get("1").remark);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void readOnlyModeOpensNoDialogWithoutRemark() {
        // Read-only and with an empty remark as the last argument, so a click on the name is
        // expected to open no dialog.
        RecyclerView recycler = list(null, new itemData("1", "地面找平", "12.00", "12.00", "m²", ""));
        recycler.findViewById(R.id.adapter_online_harvest_square_item_item_name).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The dismiss listener feeds answers, and the wait covers the province list arriving from the
     * server before any row is read.
     */
    private SelectCityDialog open(String selectType, String selectContent, String minorContent) {
        SelectCityDialog dialog = new SelectCityDialog(act, "选择城市", selectType, selectContent, minorContent);
        dialog.setOnDismissClickListener(answers::add);
        dialog.show();
        RecyclerView recycler = dialog.findViewById(R.id.select_city_dialog_layout_recycler);
        TestSupport.idleUntil(() -> recycler.getAdapter().getItemCount() > 0);
        return dialog;
    }

    private Stream<TextView> rows(SelectCityDialog dialog) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = dialog.findViewById(R.id.select_city_dialog_layout_recycler);
        // Only children that have been laid out are returned, one TextView per visible row.
        return IntStream.range(0, recycler.getChildCount()).mapToObj(i -> (TextView) recycler.getChildAt(i));
    }

    private String names(SelectCityDialog dialog) {
        return rows(dialog).map(row -> row.getText().toString()).collect(Collectors.joining(","));
    }

    private TextView row(SelectCityDialog dialog, String name) {
        // findFirst().get() throws NoSuchElementException when no visible row has the name.
        return rows(dialog).filter(row -> row.getText().toString().equals(name)).findFirst().get();
    }

    @Test
    public void singleModeAnswersProvinceAndCityAndResetAnswersEmpty() {
        SelectCityDialog dialog = open("单选", "", "浙江-杭州");
        // With nothing selected and minorContent "浙江-杭州", only these two provinces are listed.
        assertEquals("江苏,浙江", names(dialog));
        // A province click replaces the rows with its cities; a city click in single mode answers
        // "province-city" and closes the dialog.
        row(dialog, "江苏").performClick();
        row(dialog, "南京").performClick();
        assertEquals(Arrays.asList("江苏-南京"), answers);
        assertFalse(dialog.isShowing());

        SelectCityDialog again = open("单选", "江苏-南京", "");
        // Reset in single mode answers an empty string and closes, even though a city was
        // preselected.
        again.findViewById(R.id.select_city_dialog_layout_reset).performClick();
        assertEquals(Arrays.asList("江苏-南京", ""), answers);
        assertFalse(again.isShowing());
    }

    @Test
    public void multiModeTagDeletedBeforeTheProvincesArrive() {
        // Built without open(), so the tag can be deleted before the provinces have arrived.
        SelectCityDialog dialog = new SelectCityDialog(act, "选择城市", "多选", "江苏-南京", "");
        dialog.show();
        TagFlowLayout tags = dialog.findViewById(R.id.select_city_dialog_layout_flowLayout);
        tags.getChildAt(0).findViewById(R.id.select_city_dialog_tag_layout_delete).performClick();
        assertEquals(0, tags.getChildCount());
        // With no tag left once the answer comes in, the full province list is shown rather than a
        // limited one.
        TestSupport.idleUntilAnswered();
        assertTrue(names(dialog).startsWith("北京,河北,江苏"));
    }

    @Test
    public void multiModeRestoresTagsAndLimitsProvincesToTheLastTag() {
        // Preselected cities are separated by a full-width comma, and each becomes one tag.
        SelectCityDialog dialog = open("多选", "江苏-南京，广东-广州", "");
        TagFlowLayout tags = dialog.findViewById(R.id.select_city_dialog_layout_flowLayout);
        assertEquals(2, tags.getChildCount());
        row(dialog, "江苏").performClick();
        int chosen = act.getResources().getColor(R.color.c409dfe);
        // A city already held in a tag is drawn in the chosen colour; the others are not.
        assertEquals(chosen, row(dialog, "南京").getCurrentTextColor());
        assertNotEquals(chosen, row(dialog, "苏州").getCurrentTextColor());
        // Adds "江苏-苏州" as a third tag, at index 2, which the next step deletes.
        row(dialog, "苏州").performClick();

        // Without "江苏-苏州", "广东-广州" is last: 华南's provinces only.
        tags.getChildAt(2).findViewById(R.id.select_city_dialog_tag_layout_delete).performClick();
        assertEquals("广东,广西", names(dialog));
        // The confirm button answers the remaining tags in order, joined by the full-width comma,
        // so the added and then deleted city leaves the original selection.
        dialog.findViewById(R.id.select_city_dialog_layout_button).performClick();
        assertEquals(Arrays.asList("江苏-南京，广东-广州"), answers);
    }
}
