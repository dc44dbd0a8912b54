/*
 * Part of the server stand-in (see StubServer): the app's version check. data/about.json holds the
 * newest android version (a version code) with its download path on this stand-in and its notes.
 */
package com.example.stub;

import com.google.gson.JsonObject;

class AboutApi {
    static void register(StubServer server) {
        server.openService("Tj.App.CheckVersion", req -> {
            JsonObject android = server.data("about").getAsJsonObject("android").deepCopy();
            android.addProperty("url", "http://127.0.0.1:" + server.port() + android.get("url").getAsString());
            JsonObject data = new JsonObject();
            data.add("android", android);
            return StubServer.ok(data);
        });
    }
}
