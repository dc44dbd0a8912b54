/*
 * Stand-in of the app's server, for tests and tries on this machine only (not the real server).
 * It answers the app's ApiService calls on 127.0.0.1 from the data files in stubs/server/data,
 * keeps every change in memory, and pushes events to the sockets that MainActivity opens, each to its user's.
 * Run it as a program: see README.md. Tests start it in-process with StubServer.shared().
 */
package com.example.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StubServer extends Dispatcher {

    /** A call of the app: its form fields and, when its token is one this server gave, the user. */
    public static class Req {
        public final Map<String, String> form;
        public final JsonObject user;

        Req(Map<String, String> form, JsonObject user) {
            this.form = form;
            this.user = user;
        }

        public String get(String name) {
            String value = form.get(name);
            return value == null ? "" : value;
        }
    }

    /** Answers one service; returns a whole response (see ok, fail). */
    public interface Handler {
        MockResponse handle(Req req) throws Exception;
    }

    private static StubServer shared;

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Handler> services = new HashMap<>();
    private final Map<String, Handler> openServices = new HashMap<>();
    private final Map<String, JsonObject> data = new HashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /** Each open socket and the uid of the token it connected with ("" for none). */
    private final Map<WebSocket, String> sockets = new ConcurrentHashMap<>();
    private final Path dataDir;

    public StubServer(Path dataDir) {
        this.dataDir = dataDir;
        server.setDispatcher(this);
        SignInApi.register(this);
        HomeApi.register(this);
        BacklogApi.register(this);
        MessageApi.register(this);
        AboutApi.register(this);
        SettlementApi.register(this);
        AcceptanceApi.register(this);
        PartsApi.register(this);
    }

    /** The server of this JVM, started once; the setting tjhd.server points the app at it. */
    public static synchronized StubServer shared() {
        if (shared == null) {
            shared = new StubServer(Paths.get("stubs/server/data"));
            shared.start(0);
        }
        return shared;
    }

    public void start(int port) {
        try {
            server.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("tjhd.server", "http://127.0.0.1:" + server.getPort());
    }

    public int port() {
        return server.getPort();
    }

    /** Drops every change and token: the data files are read again on next use. */
    public synchronized void reset() {
        data.clear();
        tokens.clear();
    }

    /** The content of stubs/server/data/NAME.json, read once and then changed in memory. */
    public synchronized JsonObject data(String name) {
        return data.computeIfAbsent(name, n -> {
            try {
                return new JsonParser().parse(new String(Files.readAllBytes(dataDir.resolve(n + ".json")),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A service that needs a token this server gave; without one it answers code 10101. Returns the one it replaces. */
    public Handler service(String name, Handler handler) {
        return services.put(name, handler);
    }

    /** A service (or, for the sign-in call, a path such as "/login/") that needs no token. */
    public void openService(String name, Handler handler) {
        openServices.put(name, handler);
    }

    public synchronized String issueToken(JsonObject user) {
        String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + tokens.size();
        tokens.put(token, user);
        return token;
    }

    /** Sends a text to the open sockets of one user. */
    public void push(String uid, JsonObject event) {
        sockets.forEach((socket, owner) -> {
            if (owner.equals(uid)) {
                socket.send(event.toString());
            }
        });
    }

    public static MockResponse ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.addProperty("msg", "成功");
        body.add("data", data);
        return json(body);
    }

    public static MockResponse fail(int code, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        return json(body);
    }

    public static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            JsonObject user;
            synchronized (this) {
                user = tokens.get(request.getHeader("token"));
            }
            String uid = user == null ? "" : user.get("uid").getAsString();
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    sockets.put(webSocket, uid);
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    sockets.remove(webSocket);
                    webSocket.close(1000, null);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    sockets.remove(webSocket);
                }
            });
        }
        Map<String, String> form = parseForm(request.getBody().readUtf8());
        String path = request.getRequestUrl().encodedPath();
        String name = openServices.containsKey(path) ? path : form.get("service");
        try {
            synchronized (this) {
                Handler open = openServices.get(name);
                if (open != null) {
                    return open.handle(new Req(form, tokens.get(form.get("token"))));
                }
                Handler handler = services.get(name);
                if (handler == null) {
                    return fail(404, "没有这个服务：" + name);
                }
                JsonObject user = tokens.get(form.get("token"));
                if (user == null) {
                    return fail(10101, "登录已失效，请重新登录");
                }
                return handler.handle(new Req(form, user));
            }
        } catch (Exception e) {
            return fail(500, String.valueOf(e));
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return form;
    }

    /** java com.example.stub.StubServer [port] — serves until stopped. */
    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(Paths.get("stubs/server/data"));
        stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("server stand-in on http://127.0.0.1:" + stub.port());
        Thread.currentThread().join();
    }
}
