/*
 * Exercises MainActivity's message tab against the stub server's "message" data. It covers paging
 * from one snapshot, the filter dialog, the project picker and search screens, tap-to-read,
 * clearing all unread, and push banners. setUp signs in, opens the tab by clicking grid item 2,
 * and waits for the fragment's view and its first 20 rows. tab() fills the tab and list fields as
 * a side effect. The unread count is read by reflection from MainActivity, and the server's data
 * is read or changed directly to check what requests did.
 */
package com.example.tjhd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.TestSupport;
import com.example.stub.StubServer;
import com.example.tjhd.MainActivity;
import com.example.tjhd.R;
import com.example.tjhd.fragment.message.MessageProListActivity;
import com.example.tjhd.fragment.message.MessageSeachActivity;
import com.example.tjhd.mqtt.MqttMessageEvent;
import com.example.tjhd.project_details.completion_acceptance.AcceptanceRectificationDetailsActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** The 消息 tab in MainActivity against the server stand-in (user 1001: 25 messages, 18 unread). */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
    private StubServer server;
    private ActivityController<MainActivity> controller;
    /**
     * The tab and list fields stay null until tab() finds the fragment's view. rows() and row()
     * need list, so setUp always polls tab() first.
     */
    private View tab;
    private RecyclerView list;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.signIn(server, "13800000001");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        GridView grid = controller.get().findViewById(R.id.grid);
        // Position 2 of the bottom grid opens the message tab. A null view is enough, since only
        // the position and id are used.
        grid.performItemClick(null, 2, 2);
        TestSupport.idleUntil(() -> tab() != null && rows() == 20);
    }

    @After
    public void tearDown() {
        TestSupport.idleUntilAnswered();
        controller.pause().stop().destroy();
    }

    @Test
    public void listsPageOneAndLoadMoreAppendsPageTwoOfTheSameSnapshot() {
        assertEquals("完工验收", title(1));
        assertEquals(18, messageNumber());
        // This message is added after page one was served. The later load-more still yields 25
        // rows, not 26, so page two comes from the same snapshot.
        addMessage("新到的消息");
        SmartRefreshLayout refresh = tab.findViewById(R.id.main_fragment_message_list_SmartRefresh);
        // A load-more that fails on the network asks for the same page the next time.
        TestSupport.whileDown(server, "User.Message.Items", () -> {
            refresh.autoLoadMore();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        });
        // After the failed attempt the list still has the first 20 rows, and nothing was appended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(20, rows());
        refresh.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.idleUntil(() -> rows() > 20);
        // 20 + 5 = 25 rows: page two adds the remaining five of user 1001's 25, and the message
        // added mid-test is left out.
        assertEquals(25, rows());
        assertEquals("开工令已签发", title(24));
    }

    @Test
    public void filterDialogProjectAndKeywordReloadPageOne() {
        tab.findViewById(R.id.main_fragment_message_list_filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup types = dialog.findViewById(R.id.main_message_dialog_type);
        assertEquals("全部", ((TextView) dialog.findViewById(types.getCheckedRadioButtonId())).getText());
        types.getChildAt(3).performClick(); // 审批消息
        ((Switch) dialog.findViewById(R.id.main_message_dialog_warning)).setChecked(true);
        dialog.findViewById(R.id.main_message_dialog_button).performClick();
        // Confirming closes the dialog at once, before the reload is answered.
        assertFalse(dialog.isShowing());
        TestSupport.idleUntil(() -> rows() == 1);
        assertEquals("确认金额", title(0));

        tab.findViewById(R.id.main_fragment_message_list_filter).performClick();
        dialog = ShadowDialog.getLatestDialog();
        Switch warning = dialog.findViewById(R.id.main_message_dialog_warning);
        // The reopened dialog keeps the previous switch state, so the filters have to be undone by
        // hand.
        assertTrue(warning.isChecked());
        warning.setChecked(false);
        ((RadioGroup) dialog.findViewById(R.id.main_message_dialog_type)).getChildAt(0).performClick();
        dialog.findViewById(R.id.main_message_dialog_button).performClick();
        TestSupport.idleUntil(() -> rows() == 20);

        tab.findViewById(R.id.main_fragment_message_list_project_all).performClick();
        Intent picker = shadowOf(controller.get()).getNextStartedActivity();
        ActivityController<MessageProListActivity> projects = Robolectric.buildActivity(MessageProListActivity.class, picker).setup();
        ListView projectList = projects.get().findViewById(R.id.activity_message_pro_list_listview);
        TestSupport.idleUntil(() -> projectList.getCount() == 2);
        // Position 1 picks the second project in the picker's list.
        projectList.performItemClick(null, 1, 1);
        answer(picker, projects.get());
        projects.destroy();
        // Only the chosen project's 11 messages remain, and the header shows its name.
        TestSupport.idleUntil(() -> rows() == 11);
        assertEquals("滨江商业综合体装修工程", text(R.id.main_fragment_message_list_project_all_tv));

        tab.findViewById(R.id.main_fragment_message_list_search).performClick();
        Intent search = shadowOf(controller.get()).getNextStartedActivity();
        ActivityController<MessageSeachActivity> seach = Robolectric.buildActivity(MessageSeachActivity.class, search).setup();
        ((EditText) seach.get().findViewById(R.id.activity_message_seach_edit)).setText("整改");
        seach.get().findViewById(R.id.activity_message_seach_button).performClick();
        answer(search, seach.get());
        seach.destroy();
        TestSupport.idleUntil(() -> rows() == 1);
        assertEquals("竣工验收整改", title(0));
    }

    @Test
    public void tapMarksReadAndOpensItsScreen() {
        // The row at position 1 is the server message with id 24, which is why message(24) is the
        // one checked below.
        row(1).performClick();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AcceptanceRectificationDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("WG0601", opened.getStringExtra("code"));
        assertEquals("监理", opened.getStringExtra("duty"));
        assertEquals("101", opened.getStringExtra("global_id"));
        // Tapping marks one message read on the server, and the badge count drops from 18 to 17.
        TestSupport.idleUntil(() -> messageNumber() == 17);
        assertTrue(message(24).get("read").getAsBoolean());
    }

    @Test
    public void clearUnreadAnsweredYesMarksAllRead() {
        tab.findViewById(R.id.main_fragment_message_list_empty_unread).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> messageNumber() == 0);
        for (JsonElement m : server.data("message").getAsJsonArray("messages")) {
            // Each message's read flag must equal whether its uid is 1001. All of this user's
            // messages become read, and other users' messages are left as they were.
            assertEquals(m.getAsJsonObject().get("uid").getAsString().equals("1001"), m.getAsJsonObject().get("read").getAsBoolean());
        }
    }

    @Test
    public void pushedMessagesShowTheBannerAndATapReloads() {
        // The timestamp is set one second ahead, so both pushes are newer than the loaded list and
        // count.
        String event = "{\"event\":\"message.create\",\"timestamp\":" + (System.currentTimeMillis() + 1000) + "}";
        addMessage("新到的消息");
        EventBus.getDefault().post(new MqttMessageEvent(event));
        // The same event posted twice counts twice, which gives "2条新消息" and lifts the badge from
        // 18 to 20 without a reload.
        EventBus.getDefault().post(new MqttMessageEvent(event));
        View banner = tab.findViewById(R.id.main_fragment_message_list_new_message);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("2条新消息", text(R.id.main_fragment_message_list_new_message_tv));
        assertEquals(20, messageNumber());
        banner.performClick();
        TestSupport.idleUntil(() -> banner.getVisibility() == View.GONE);
        assertEquals("新到的消息", title(0));
        // After the tapped reload the count comes from the server: the 18 unread plus the one
        // added message gives 19.
        assertEquals(19, messageNumber());
    }

    private View tab() {
        // Scans all fragments and keeps the last message-list fragment whose view exists. It
        // returns null until the view is created.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof mainFragmentMessageList && f.getView() != null) {
                tab = f.getView();
                list = tab.findViewById(R.id.main_fragment_message_list_recyclerview);
            }
        }
        return tab;
    }

    private int rows() {
        return list.getAdapter().getItemCount();
    }

    private View row(int position) {
        // Unlike the backlog test, this returns an attached holder. The list scrolls to the
        // position and the looper runs until the holder for it is laid out.
        list.scrollToPosition(position);
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.adapter_main_message_item_title)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /** The message count MainActivity holds for its badge. */
    private int messageNumber() {
        try {
            // staticMessageNumber is a private field, so it is read by reflection. Renaming it
            // breaks every test that checks the count.
            Field field = MainActivity.class.getDeclaredField("staticMessageNumber");
            field.setAccessible(true);
            return field.getInt(controller.get());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands a finished screen's answer back to MainActivity, as the system does. */
    private void answer(Intent request, Activity finished) {
        // Fails unless the screen called finish, and only then passes its result code and data to
        // MainActivity, as the system would.
        assertTrue(finished.isFinishing());
        shadowOf(controller.get()).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private JsonObject message(int id) {
        for (JsonElement m : server.data("message").getAsJsonArray("messages")) {
            if (m.getAsJsonObject().get("id").getAsInt() == id) {
                return m.getAsJsonObject();
            }
        }
        // An id missing from the server data is a test error, so it throws rather than returning
        // null.
        throw new IllegalArgumentException(String.valueOf(id));
    }

    private void addMessage(String title) {
        // The copy of message 1 keeps that message's uid and other fields. The fixed id 99 means
        // calling this twice adds two messages with the same id.
        JsonObject m = message(1).deepCopy();
        m.addProperty("id", 99);
        m.addProperty("title", title);
        m.addProperty("read", false);
        m.addProperty("created", System.currentTimeMillis());
        server.data("message").getAsJsonArray("messages").add(m);
    }
}
