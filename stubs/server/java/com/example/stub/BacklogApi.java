/*
 * Part of the server stand-in (see StubServer): the backlog list, the exam check and setting a new
 * password, from stubs/server/data/backlog.json ("jobs", "exam") and users.json. A job is
 * {id, uid, title, content, project_name, type, limit_at, finished_at, job_status (true = done),
 * version, viewable, params, created (ms)}; the newest (largest created) comes first.
 */
package com.example.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class BacklogApi {
    static void register(StubServer server) {
        // 待办列表：按 job_status、模块(type，"全部"不限)筛选、分页；count=true 时带各模块条数
        server.service("User.Job.Items", req -> {
            String uid = req.user.get("uid").getAsString();
            boolean done = req.get("job_status").equals("true");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement element : server.data("backlog").getAsJsonArray("jobs")) {
                JsonObject job = element.getAsJsonObject();
                if (job.get("uid").getAsString().equals(uid) && job.get("job_status").getAsBoolean() == done) {
                    mine.add(job);
                }
            }
            mine.sort(Comparator.comparingLong((JsonObject job) -> job.get("created").getAsLong()).reversed());
            Map<String, Integer> counts = new LinkedHashMap<>();
            List<JsonObject> shown = new ArrayList<>();
            for (JsonObject job : mine) {
                String type = job.get("type").getAsString();
                counts.merge(type, 1, Integer::sum);
                if (req.get("type").equals("全部") || req.get("type").equals(type)) {
                    shown.add(job);
                }
            }
            int page = Math.max(1, Integer.parseInt(req.get("page")));
            int perpage = Integer.parseInt(req.get("perpage"));
            JsonArray items = new JsonArray();
            for (int i = (page - 1) * perpage; i < Math.min(shown.size(), page * perpage); i++) {
                items.add(shown.get(i));
            }
            long now = System.currentTimeMillis();
            JsonObject data = new JsonObject();
            data.add("items", items);
            data.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
            data.addProperty("timestamp", now);
            if (req.get("count").equals("true")) {
                data.addProperty("total", mine.size());
                JsonArray countArray = new JsonArray();
                for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                    JsonObject count = new JsonObject();
                    count.addProperty("type", entry.getKey());
                    count.addProperty("count", entry.getValue());
                    countArray.add(count);
                }
                data.add("counts", countArray);
            }
            return StubServer.ok(data);
        });
        // 考试检测：有待考的考试时返回它（学习内容 content 可缺），没有时 data 为空
        server.service("App.Exam.CheckExam", req -> {
            for (JsonElement element : server.data("backlog").getAsJsonArray("exam")) {
                if (element.getAsJsonObject().get("uid").equals(req.user.get("uid"))) {
                    return StubServer.ok(element);
                }
            }
            return StubServer.ok(new JsonObject());
        });
        // 修改密码：存到用户上，密码安全等级不再是低
        server.service("User.Account.SetPassword", req -> {
            for (JsonElement element : server.data("users").getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                if (user.get("uid").equals(req.user.get("uid"))) {
                    user.addProperty("password", req.get("password"));
                    user.addProperty("password_level", false);
                }
            }
            return StubServer.ok(new JsonObject());
        });
    }
}
