/*
 * Part of the server stand-in (see StubServer): completion (type "1") and final (type "2")
 * acceptance bills by code, and the rectification items of each project (global_id), from
 * data/acceptance.json. A bill in status 1 (待验收) can be recalled (status 2).
 */
package com.example.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class AcceptanceApi {
    static void register(StubServer server) {
        server.service("V3Tj.CompletedBills.ApplyDetail", req -> {
            JsonObject bill = bill(server, req.get("code"));
            return bill == null ? StubServer.fail(400, "单据不存在") : StubServer.ok(bill);
        });
        server.service("V3Tj.CompletedBills.RectifyList", req -> {
            JsonArray all = server.data("acceptance").getAsJsonObject("rectify").getAsJsonArray(req.get("global_id"));
            JsonArray matching = new JsonArray();
            for (JsonElement item : all == null ? new JsonArray() : all) {
                if (req.get("type").isEmpty() || item.getAsJsonObject().get("type").getAsString().equals(req.get("type"))) {
                    matching.add(item);
                }
            }
            int page = Integer.parseInt(req.get("page"));
            int size = Integer.parseInt(req.get("size"));
            JsonArray items = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(page * size, matching.size()); i++) {
                items.add(matching.get(i));
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            return StubServer.ok(data);
        });
        server.service("V3Tj.CompletedBills.ApplyRecall", req -> {
            JsonObject bill = bill(server, req.get("code"));
            if (bill == null) {
                return StubServer.fail(400, "单据不存在");
            }
            if (!bill.get("status").getAsString().equals("1")) {
                return StubServer.fail(400, "当前状态不可撤回");
            }
            bill.addProperty("status", "2");
            return StubServer.ok(new JsonObject());
        });
    }

    private static JsonObject bill(StubServer server, String code) {
        for (JsonElement bill : server.data("acceptance").getAsJsonArray("bills")) {
            if (bill.getAsJsonObject().get("code").getAsString().equals(code)) {
                return bill.getAsJsonObject();
            }
        }
        return null;
    }
}
