/*
 * Part of the server stand-in (see StubServer): a plain sign-in stand-in and the buried-log call.
 * Users, passwords and their flags come from stubs/server/data/users.json.
 */
package com.example.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class SignInApi {
    static void register(StubServer server) {
        // 登录：手机号和密码对上 users.json 中的用户时发 token
        server.openService("/login/", req -> {
            for (JsonElement element : server.data("users").getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                if (user.get("phone").getAsString().equals(req.get("phone"))
                        && user.get("password").getAsString().equals(req.get("password"))) {
                    JsonObject data = new JsonObject();
                    data.add("uid", user.get("uid"));
                    data.addProperty("access_token", server.issueToken(user));
                    data.add("password_level", user.get("password_level"));
                    data.add("bid_management", user.get("bid_management"));
                    return StubServer.ok(data);
                }
            }
            return StubServer.fail(400, "账号或密码错误");
        });
        // 埋点日志：记在内存中
        server.service("Biz.Log.Insert", req -> {
            JsonObject log = new JsonObject();
            log.add("uid", req.user.get("uid"));
            for (Map.Entry<String, String> field : req.form.entrySet()) {
                if (!field.getKey().equals("token")) {
                    log.addProperty(field.getKey(), field.getValue());
                }
            }
            server.data("users").getAsJsonArray("logs").add(log);
            return StubServer.ok(new JsonObject());
        });
    }
}
