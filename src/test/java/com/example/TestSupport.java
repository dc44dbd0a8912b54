package com.example;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.example.application.MyApplication;
import com.example.stub.StubServer;
import com.example.tjhd.api.ApiManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

/** Shared by the tests: the server stand-in, a signed-in user, and waiting for callbacks. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The server stand-in with its data files freshly read. */
    public static StubServer server() {
        StubServer server = StubServer.shared();
        server.reset();
        return server;
    }

    /** Signs in a user of users.json on the stand-in and stores what the sign-in screen stores. */
    public static JsonObject signIn(StubServer server, String phone) {
        for (JsonElement element : server.data("users").getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("phone").getAsString().equals(phone)) {
                Context context = RuntimeEnvironment.getApplication();
                context.getSharedPreferences("tjhd", Context.MODE_PRIVATE).edit()
                        .putString("phone", phone)
                        .putString("uid", user.get("uid").getAsString())
                        .putString("access_token", server.issueToken(user))
                        .commit();
                MyApplication.isBidManagement = user.get("bid_management").getAsBoolean();
                MyApplication.isPasswordLevel = user.get("password_level").getAsBoolean();
                return user;
            }
        }
        throw new IllegalArgumentException(phone);
    }

    /** Runs the main looper until no call of the app's client, nor its answer, is under way. */
    public static void idleUntilAnswered() {
        Dispatcher calls = ((OkHttpClient) ApiManager.getInstance().callFactory()).dispatcher();
        idleUntil(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the steps while the stand-in drops every call of the service unanswered, and waits for their failures. */
    public static void whileDown(StubServer server, String service, Runnable steps) {
        StubServer.Handler handler = server.service(service,
                req -> new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        try {
            steps.run();
            idleUntilAnswered();
        } finally {
            server.service(service, handler);
        }
    }

    /** Runs the main looper until the condition holds (network callbacks arrive there). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached in 10 s");
    }
}
