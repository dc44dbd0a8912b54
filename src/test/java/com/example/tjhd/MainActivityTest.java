/*
 * Tests the home screen under Robolectric. start signs a stub user in through TestSupport and sets
 * up MainActivity; finish waits until the app client's calls are answered before destroying it.
 * The cases check the module grid a user's flags produce, tab switching and icon selection, a
 * redirect extra, and the badge and red dot driven by the counts fragments report. They also check
 * that a message added on the stub server reaches EventBus subscribers on the main thread through
 * the push socket, and that two quick back presses end the process with status 0.
 */
package com.example.tjhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.example.TestSupport;
import com.example.stub.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.example.tjhd.fragment.mainFragmentBacklog;
import com.example.tjhd.fragment.mainFragmentMessageList;
import com.example.tjhd.fragment.mainFragmentMine;
import com.example.tjhd.mqtt.MqttMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by start and destroyed by finish; a test that starts twice must call finish in between,
     * or the first activity is never destroyed.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start(String phone, Intent intent) {
        // server() rereads the stub data, and signIn stores what MainActivity reads when it is
        // created.
        TestSupport.signIn(TestSupport.server(), phone);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    @After
    public void finish() {
        // the fragments' calls answer before they go, so no answer reaches a later test
        TestSupport.idleUntilAnswered();
        controller.pause().stop().destroy();
    }

    private static View item(MainActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.grid);
        // A fresh view from the adapter (null convert view), showing the adapter's current state
        // for that position rather than the view on screen.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static List<String> modules(MainActivity activity) {
        GridView grid = activity.findViewById(R.id.grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) item(activity, i).findViewById(R.id.adapter_main_my_name)).getText().toString());
        }
        return names;
    }

    private static Fragment shown(MainActivity activity) {
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                // More than one visible fragment fails the test.
                assertEquals(null, shown);
                shown = fragment;
            }
        }
        return shown;
    }

    @Test
    public void showsTheModulesAndSwitchesFragmentsOnAClick() {
        MainActivity activity = start("13800000001", null);
        // User 1001 gets four modules, without 招投标.
        assertEquals(Arrays.asList("待办", "项目", "消息", "我的"), modules(activity));
        assertTrue(shown(activity) instanceof mainFragmentBacklog);

        GridView grid = activity.findViewById(R.id.grid);
        // Position and id 3 select 我的 in this four-module grid.
        grid.performItemClick(item(activity, 3), 3, 3);
        // The fragment switch may land on a later looper pass, so the test waits for it.
        TestSupport.idleUntil(() -> shown(activity) instanceof mainFragmentMine);
        assertTrue(item(activity, 3).findViewById(R.id.adapter_main_my_icon).isSelected());
        assertFalse(item(activity, 0).findViewById(R.id.adapter_main_my_icon).isSelected());
        // Destroys the first activity before start replaces the controller; @After destroys the
        // second.
        finish();

        // 招投标 makes five modules; a push's redirect=messagePage opens 消息, fourth of them
        MainActivity bid = start("13800000002", new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("redirect", "messagePage"));
        assertEquals(Arrays.asList("待办", "项目", "招投标", "消息", "我的"), modules(bid));
        TestSupport.idleUntil(() -> shown(bid) instanceof mainFragmentMessageList);
        assertTrue(item(bid, 3).findViewById(R.id.adapter_main_my_icon).isSelected());
    }

    @Test
    public void badgeAndRedDotFollowTheCountsTheFragmentsSend() {
        MainActivity activity = start("13800000001", null);
        // Counts uid 1001's jobs whose job_status is false; for example, three such jobs make the
        // expected badge text "3".
        int open = 0;
        for (JsonElement job : StubServer.shared().data("backlog").getAsJsonArray("jobs")) {
            JsonObject o = job.getAsJsonObject();
            open += o.get("uid").getAsString().equals("1001") && !o.get("job_status").getAsBoolean() ? 1 : 0;
        }
        String jobs = String.valueOf(open);
        // the backlog tab sends the stand-in's 待办 count and its unread message count (some)
        TestSupport.idleUntilAnswered();
        // The 待办 item's badge must show exactly that count.
        assertEquals(jobs, ((TextView) item(activity, 0).findViewById(R.id.adapter_main_my_number)).getText().toString());
        // Item 2 is 消息 in this four-module grid.
        assertEquals(View.VISIBLE, item(activity, 2).findViewById(R.id.adapter_main_my_red).getVisibility());

        // the dot follows the message count alone; the badge keeps the backlog count
        activity.iFragmentCallback.sendMsgToActivity("消息", 0);
        // There is no idling before this check: the test expects the update to be immediate.
        assertEquals(View.GONE, item(activity, 2).findViewById(R.id.adapter_main_my_red).getVisibility());
        assertEquals(View.VISIBLE, item(activity, 0).findViewById(R.id.adapter_main_my_number).getVisibility());
        activity.iFragmentCallback.sendMsgToActivity("消息", 2);
        assertEquals(View.VISIBLE, item(activity, 2).findViewById(R.id.adapter_main_my_red).getVisibility());
        activity.iFragmentCallback.sendMsgToActivity("待办", 0);
        // A zero 待办 count hides the badge.
        assertEquals(View.GONE, item(activity, 0).findViewById(R.id.adapter_main_my_number).getVisibility());
    }

    public static class Received {
        final List<String> messages = new ArrayList<>();
        boolean onMainThread = true;

        @Subscribe
        public void onEvent(MqttMessageEvent event) {
            // &= keeps the flag false once any delivery has come off the main thread.
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            messages.add(event.getMessage());
        }
    }

    @Test
    public void aMessageAddedOnTheStandInReachesTheAppThroughTheSocket() throws Exception {
        start("13800000001", null);
        StubServer server = StubServer.shared();
        Received received = new Received();
        EventBus.getDefault().register(received);
        try {
            long before = System.currentTimeMillis();
            // A one-element array, so the lambda can update the time of the last add.
            long[] added = {0};
            // the socket opens in the background: add again until one push has reached the app
            TestSupport.idleUntil(() -> {
                // Adds at most once per 500 ms, and only until a message has arrived.
                if (received.messages.isEmpty() && System.currentTimeMillis() - added[0] > 500) {
                    added[0] = System.currentTimeMillis();
                    addMessage(server);
                }
                return !received.messages.isEmpty();
            });
            JSONObject event = new JSONObject(received.messages.get(0));
            assertEquals("message.create", event.getString("event"));
            // Compared with currentTimeMillis taken at the start, so the push must carry a
            // millisecond time from during this test.
            assertTrue(event.getLong("timestamp") >= before);
            assertTrue(received.onMainThread);
        } finally {
            EventBus.getDefault().unregister(received);
        }
    }

    private static void addMessage(StubServer server) {
        // uid 1001 is the signed-in user's.
        String item = "{\"uid\":\"1001\",\"title\":\"安全检查通知\",\"content\":\"明日上午9点全面安全检查\","
                + "\"type\":\"系统消息\",\"warning\":false,\"redirect\":\"项目信息\",\"read\":false,"
                + "\"global_project_id\":101,\"project_id\":\"3101\",\"project_name\":\"城南花园二期住宅楼\"}";
        try {
            // A separate client, so this call is not counted by the app client's dispatcher that
            // idleUntilAnswered watches.
            new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:" + server.port() + "/")
                    .post(new FormBody.Builder().add("service", "Stub.Message.Add").add("item", item).build())
                    .build()).execute().close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsEndsTheApp() {
        MainActivity activity = start("13800000001", null);
        // Kept so it can be restored in finally.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Permission checks allow everything, so only exit is intercepted and the old manager
            // can be reinstated.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception carrying the status, so the test JVM
                // survives to check it.
                throw new SecurityException("exit " + status);
            }
        });
        // what a touch screen's back press reaches (under Robolectric a focused tab takes the first key)
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // The first press only warns.
            assertEquals("再按一次返回键关闭程序", ShadowToast.getTextOfLatestToast());
            try {
                // Sent straight after the first press, well within two seconds.
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
                fail("the second back press did not end the app");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            }
        } finally {
            // Restored so that later code can exit normally.
            System.setSecurityManager(old);
        }
    }
}
