/*
 * Part of the server stand-in (see StubServer): its own calls, no token needed, that add a message
 * (data/message.json "messages") or a job (data/backlog.json "jobs") from the JSON text in the form
 * field "item", giving it an id and a create time (ms) when it has none, and push
 * {"event":"message.create" or "job.create","timestamp":…} to the open sockets of the item's uid.
 */
package com.example.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.MockResponse;

class HomeApi {
    static void register(StubServer server) {
        server.openService("Stub.Message.Add", req -> add(server, server.data("message").getAsJsonArray("messages"),
                "message.create", req));
        server.openService("Stub.Job.Add", req -> add(server, server.data("backlog").getAsJsonArray("jobs"),
                "job.create", req));
    }

    private static MockResponse add(StubServer server, JsonArray items, String event, StubServer.Req req) {
        JsonObject item = new JsonParser().parse(req.get("item")).getAsJsonObject();
        long now = System.currentTimeMillis();
        if (!item.has("id")) {
            long max = 0;
            for (JsonElement element : items) {
                max = Math.max(max, element.getAsJsonObject().get("id").getAsLong());
            }
            item.addProperty("id", max + 1);
        }
        if (event.equals("job.create") && !item.has("job_status")) {
            item.addProperty("job_status", false);
        }
        if (!item.has("created")) {
            item.addProperty("created", now);
        }
        items.add(item);
        JsonObject push = new JsonObject();
        push.addProperty("event", event);
        push.addProperty("timestamp", now);
        server.push(item.has("uid") ? item.get("uid").getAsString() : null, push);
        return StubServer.ok(item);
    }
}
