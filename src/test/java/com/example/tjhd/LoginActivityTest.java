/*
 * Tests the sign-in screen under Robolectric against the stub server. setUp rereads the stub data,
 * empties the "tjhd" preferences and sets up a fresh LoginActivity. tearDown destroys it and
 * resets the two MyApplication flags that sign-in sets, since static fields outlive each test. The
 * cases cover a successful sign-in that starts MainActivity and stores a working token, and a
 * sign-in while a home screen is registered that posts events instead. They also cover a wrong
 * password that keeps the screen with the server's message, and a 10101 reply on another screen
 * that wipes the sign-in and reopens LoginActivity.
 */
package com.example.tjhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.example.TestSupport;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.api.ApiManager;
import com.example.utils.Utils_Json;
import com.example.application.MyApplication;
import com.example.base.MainActivityCollector;
import com.example.stub.StubServer;
import com.example.tjhd.eventbus.Login_Eventbus;
import com.example.tjhd.socket.socketEvent;
import com.example.tjhd.project_details.completion_settlement.CompletionSettlementListActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StubServer server;
    private ActivityController<LoginActivity> controller;
    private SharedPreferences sp;
    /**
     * Set by the subscriber methods only while the test is registered with EventBus; otherwise
     * these stay null.
     */
    private Login_Eventbus event;
    private socketEvent socket;

    @Before
    public void setUp() {
        server = TestSupport.server();
        sp = MyApplication.getContext().getSharedPreferences("tjhd", Context.MODE_PRIVATE);
        // Starting signed out matters: the wrong-password case checks that no token appears.
        sp.edit().clear().commit();
        // setup runs create, start and resume, so the views exist before signIn fills them.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        MyApplication.isBidManagement = false;
        MyApplication.isPasswordLevel = false;
    }

    @Subscribe
    public void onEvent(Login_Eventbus data) {
        event = data;
    }

    @Subscribe
    public void onEvent(socketEvent data) {
        socket = data;
    }

    private LoginActivity signIn(String phone, String password) {
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.activity_login_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.activity_login_password)).setText(password);
        activity.findViewById(R.id.activity_login_button).performClick();
        // Success finishes the activity and failure shows a toast; idleUntil fails the test after
        // 10 s if neither happens.
        TestSupport.idleUntil(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    @Test
    public void listedUserOpensMainWithTokenStored() throws Exception {
        LoginActivity activity = signIn("13800000002", "123456");
        // The intent LoginActivity passed to startActivity, as recorded by Robolectric.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("13800000002", sp.getString("phone", ""));
        assertEquals("1002", sp.getString("uid", ""));
        // the stored token is one the server gave
        assertEquals("200", Utils_Json.getCode_result(ApiManager.getInstance().create(ApiService.class)
                .postCheckExam("App.Exam.CheckExam").execute().body().string()));
        assertTrue(MyApplication.isBidManagement);
        assertFalse(MyApplication.isPasswordLevel);
    }

    @Test
    public void openMainIsToldInsteadOfOpeningAnother() {
        // A plain activity in MainActivityCollector counts as an open home screen for the sign-in.
        Activity main = Robolectric.buildActivity(Activity.class).get();
        MainActivityCollector.addActivity(main);
        EventBus.getDefault().register(this);
        try {
            LoginActivity activity = signIn("13800000003", "111111");
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(event != null && activity.isFinishing() && MyApplication.isPasswordLevel);
            // the open home screen reconnects its push socket
            assertTrue(socket.ismBoolean());
        } finally {
            // Cleanup runs in finally, so a failed assertion leaves no subscriber or registered
            // activity behind.
            EventBus.getDefault().unregister(this);
            MainActivityCollector.removeActivity(main);
        }
    }

    @Test
    public void wrongPasswordStaysWithServerMessage() {
        LoginActivity activity = signIn("13800000001", "000000");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A failed sign-in stores no token.
        assertEquals("", sp.getString("access_token", ""));
    }

    @Test
    public void callAnswered10101ClearsSignInAndOpensLogin() {
        // This token is expected to be refused with code 10101 by the first call the list screen
        // makes.
        sp.edit().putString("phone", "13800000001").putString("access_token", "expired").commit();
        ActivityController<CompletionSettlementListActivity> list =
                Robolectric.buildActivity(CompletionSettlementListActivity.class).setup();
        CompletionSettlementListActivity activity = list.get();
        TestSupport.idleUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Every key is cleared, phone included, not just the token.
        assertTrue(sp.getAll().isEmpty());
        // tearDown destroys only the login controller, so this one is destroyed here.
        list.pause().stop().destroy();
    }
}
