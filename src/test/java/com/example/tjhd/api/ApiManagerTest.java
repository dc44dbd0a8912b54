/*
 * Checks the two Retrofit clients from ApiManager. The token client adds the signed-in token and
 * both enterprise ids to each form post, and the no-token client adds none of them. The token
 * client's OkHttp cookie jar keeps cookies per host, and a response that sets cookies replaces
 * that host's earlier set. The first test sends posts through an echo service on the shared stub
 * server. The second sends raw requests to a local MockWebServer through the same OkHttpClient.
 */
package com.example.tjhd.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.example.TestSupport;
import com.example.application.MyApplication;
import com.example.stub.StubServer;
import com.example.tjhd.api.services.ApiService;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    @After
    public void tearDown() {
        // Enterprise ids live in MyApplication, so the ids set by the token test are cleared here
        // to keep them out of later tests.
        MyApplication.setEnterpriseId("", "");
    }

    /** The stand-in answers with the form fields each client sent. */
    private JSONObject echo(retrofit2.Retrofit client) throws Exception {
        StubServer server = TestSupport.server();
        // The handler serialises the request's form fields into the data payload, so the test
        // reads back exactly what the client added to the post.
        server.openService("Test.Echo", req -> StubServer.ok(new Gson().toJsonTree(req.form)));
        String body = client.create(ApiService.class).postCheckExam("Test.Echo").execute().body().string();
        return new JSONObject(body).getJSONObject("data");
    }

    @Test
    public void tokenClientSendsTokenAndEnterpriseIdsNoTokenClientNone() throws Exception {
        StubServer server = TestSupport.server();
        TestSupport.signIn(server, "13800000001");
        MyApplication.setEnterpriseId("21", "3021");
        // The token is read after sign-in, so the comparison below uses the value the client
        // should have attached.
        String token = com.example.tokenutils.Token_Utils.get_access_token(MyApplication.getContext());

        JSONObject sent = echo(ApiManager.getInstance());
        assertEquals(token, sent.getString("token"));
        assertEquals("21", sent.getString("enterprise_id"));
        assertEquals("3021", sent.getString("eid"));

        JSONObject plain = echo(ApiManager.getNoTokenInstance());
        // "service" still arrives, which shows the form was echoed and that only the auth fields
        // are absent.
        assertEquals("Test.Echo", plain.getString("service"));
        assertFalse(plain.has("token"));
        assertFalse(plain.has("enterprise_id"));
        assertFalse(plain.has("eid"));
    }

    @Test
    public void cookiesAreKeptPerHostAndReplacedPerResponse() throws Exception {
        TestSupport.server();
        // The Retrofit call factory is the OkHttpClient itself, so raw calls made with it go
        // through the same cookie jar as API calls.
        OkHttpClient client = (OkHttpClient) ApiManager.getInstance().callFactory();
        MockWebServer web = new MockWebServer();
        web.start();
        try {
            web.enqueue(new MockResponse().addHeader("Set-Cookie", "a=1").addHeader("Set-Cookie", "b=2"));
            web.enqueue(new MockResponse());
            web.enqueue(new MockResponse().addHeader("Set-Cookie", "c=3"));
            web.enqueue(new MockResponse());
            String ip = "http://127.0.0.1:" + web.getPort() + "/";
            String name = "http://localhost:" + web.getPort() + "/";
            get(client, ip);
            // takeRequest dequeues the first recorded request, so each later takeRequest lines up
            // with the next get call.
            web.takeRequest();
            get(client, name);
            assertNull(web.takeRequest().getHeader("Cookie"));
            get(client, ip);
            assertEquals("a=1; b=2", web.takeRequest().getHeader("Cookie"));
            get(client, ip);
            // The third response set only c=3, and the fourth request carries only c=3. A new
            // Set-Cookie therefore replaces the host's set rather than merging with a=1 and b=2.
            assertEquals("c=3", web.takeRequest().getHeader("Cookie"));
        } finally {
            web.shutdown();
        }
    }

    private static void get(OkHttpClient client, String url) throws Exception {
        client.newCall(new Request.Builder().url(url).build()).execute().close();
    }
}
