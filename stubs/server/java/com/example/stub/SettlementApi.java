/*
 * Part of the server stand-in (see StubServer), not the real server: a project's completion and
 * subcontract settlement lists, and the first-review settlement of a material contract saved
 * straight from its contract amounts, on stubs/server/data/settlement.json.
 */
package com.example.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

class SettlementApi {
    static void register(StubServer server) {
        // type "FB" asks for the subcontract lists, anything else for the completion lists.
        server.service("V3Tj.Settlement.GetAppList", req -> {
            JsonObject project = project(server, req.get("project_id"));
            String[] keys = req.get("type").equals("FB") ? new String[]{"fbjscs", "fbjs"} : new String[]{"jgjscs", "jgjs"};
            JsonObject data = new JsonObject();
            for (String key : keys) {
                data.add(key, project.has(key) ? project.get(key).deepCopy() : new JsonArray());
            }
            return StubServer.ok(data);
        });
        // Settles a material contract at its contract plus supplementary amounts and answers the new code.
        server.service("V3Tj.Settlement.FbMaterialSave", req -> {
            JsonObject project = project(server, req.get("project_id"));
            JsonArray rows = project.has("fbjscs") ? project.getAsJsonArray("fbjscs") : new JsonArray();
            JsonObject contract = null;
            int codes = 0;
            for (JsonElement element : rows) {
                JsonObject row = element.getAsJsonObject();
                if (!row.get("code").getAsString().isEmpty()) {
                    codes++;
                }
                if (row.get("id").getAsString().equals(req.get("contract_id"))) {
                    contract = row;
                }
            }
            if (contract == null) {
                return StubServer.fail(400, "合同不存在");
            }
            if (!contract.get("type_name").getAsString().equals("材料合同") || !contract.get("status").getAsString().equals("待初审")) {
                return StubServer.fail(400, "该合同不能按原合同结算");
            }
            String code = String.format("FBCS-%s-%04d", req.get("project_id"), codes + 1);
            BigDecimal amount = new BigDecimal(contract.get("contract_amount").getAsString())
                    .add(new BigDecimal(contract.get("supplement_amount").getAsString()));
            contract.addProperty("code", code);
            contract.addProperty("status", "已初审");
            contract.addProperty("amount", amount.setScale(2).toPlainString());
            contract.addProperty("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return StubServer.ok(new JsonPrimitive(code));
        });
    }

    private static JsonObject project(StubServer server, String projectId) {
        JsonObject projects = server.data("settlement").getAsJsonObject("projects");
        return projects.has(projectId) ? projects.getAsJsonObject(projectId) : new JsonObject();
    }
}
