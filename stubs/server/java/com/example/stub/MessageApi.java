/*
 * Part of the server stand-in (see StubServer): the message tab's calls, on data/message.json
 * ("messages" of every user, "projects" with their members, "construction_eids" by uid).
 */
package com.example.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class MessageApi {
    static void register(StubServer server) {
        // 消息列表：按类型、预警、项目、关键字筛选，新的在前；第 1 页取快照时间，后续页以 date 传回
        server.service("User.Message.Items", req -> {
            String uid = req.user.get("uid").getAsString();
            int page = req.get("page").isEmpty() ? 1 : Integer.parseInt(req.get("page"));
            int perpage = req.get("perpage").isEmpty() ? 20 : Integer.parseInt(req.get("perpage"));
            long snapshot = page > 1 && !req.get("date").isEmpty()
                    ? Long.parseLong(req.get("date")) : System.currentTimeMillis();
            String type = req.get("type");
            String keyword = req.get("keyword");
            List<JsonObject> found = new ArrayList<>();
            int unread = 0;
            for (JsonElement element : messages(server)) {
                JsonObject m = element.getAsJsonObject();
                if (!str(m, "uid").equals(uid)) {
                    continue;
                }
                if (!flag(m, "read")) {
                    unread++;
                }
                if (m.get("created").getAsLong() <= snapshot
                        && (type.isEmpty() || type.equals("全部") || str(m, "type").equals(type))
                        && (!req.get("warning_status").equals("true") || flag(m, "warning"))
                        && (req.get("global_project_id").isEmpty() || str(m, "global_project_id").equals(req.get("global_project_id")))
                        && (str(m, "title").contains(keyword) || str(m, "content").contains(keyword))) {
                    found.add(m);
                }
            }
            found.sort((a, b) -> Long.compare(b.get("created").getAsLong(), a.get("created").getAsLong()));
            JsonArray items = new JsonArray();
            for (int i = (page - 1) * perpage; i < Math.min(found.size(), page * perpage); i++) {
                items.add(found.get(i));
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            data.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            data.addProperty("unread", unread);
            data.addProperty("timestamp", snapshot);
            if (req.get("count").equals("true")) {
                data.addProperty("count", found.size());
            }
            return StubServer.ok(data);
        });

        // 消息已读
        server.service("User.Message.Read", req -> {
            for (JsonElement element : messages(server)) {
                JsonObject m = element.getAsJsonObject();
                if (m.get("id").getAsString().equals(req.get("id"))
                        && str(m, "uid").equals(req.user.get("uid").getAsString())) {
                    m.addProperty("read", true);
                    return StubServer.ok(new JsonObject());
                }
            }
            return StubServer.fail(400, "消息不存在");
        });

        // 全部已读：time（yyyy-MM-dd HH:mm:ss）那一秒及以前的消息，随后推送 message.clean
        server.service("User.Message.ReadAll", req -> {
            long time;
            try {
                time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(req.get("time")).getTime();
            } catch (ParseException e) {
                return StubServer.fail(400, "时间格式错误");
            }
            for (JsonElement element : messages(server)) {
                JsonObject m = element.getAsJsonObject();
                if (str(m, "uid").equals(req.user.get("uid").getAsString())
                        && m.get("created").getAsLong() < time + 1000) {
                    m.addProperty("read", true);
                }
            }
            JsonObject event = new JsonObject();
            event.addProperty("event", "message.clean");
            event.addProperty("timestamp", System.currentTimeMillis());
            server.push(req.user.get("uid").getAsString(), event);
            return StubServer.ok(new JsonObject());
        });

        // 我的施工单位 eid
        server.service("V3En.Bid.GetMyConEid", req -> {
            JsonElement eid = server.data("message").getAsJsonObject("construction_eids").get(req.user.get("uid").getAsString());
            return eid == null ? StubServer.fail(400, "未找到施工单位") : StubServer.ok(new JsonPrimitive(eid.getAsString()));
        });

        // 我参与的项目，按名称关键字筛选
        server.service("User.Project.Items", req -> {
            JsonArray items = new JsonArray();
            for (JsonElement element : server.data("message").getAsJsonArray("projects")) {
                JsonObject p = element.getAsJsonObject();
                if (p.getAsJsonArray("members").contains(req.user.get("uid"))
                        && p.get("project_name").getAsString().contains(req.get("keyword"))) {
                    JsonObject item = new JsonObject();
                    item.add("global_project_id", p.get("global_project_id"));
                    item.add("project_name", p.get("project_name"));
                    items.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            return StubServer.ok(data);
        });
    }

    /** A message's field as text; "" when a message added later leaves it out. */
    private static String str(JsonObject m, String key) {
        return m.has(key) ? m.get(key).getAsString() : "";
    }

    private static boolean flag(JsonObject m, String key) {
        return m.has(key) && m.get(key).getAsBoolean();
    }

    private static JsonArray messages(StubServer server) {
        return server.data("message").getAsJsonArray("messages");
    }
}
