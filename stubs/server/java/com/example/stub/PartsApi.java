/*
 * Part of the server stand-in (see StubServer): the region options of the city selection, and the
 * problem-bill and change-confirmation exports, written as CSV files from stubs/server/data/parts.json.
 */
package com.example.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

class PartsApi {
    static void register(StubServer server) {
        server.service("Tj.Region.GetRegionOption", req -> StubServer.ok(server.data("parts").get("regions")));
        server.service("V3En.ProblemBills.ExportJg",
                req -> export(server.data("parts").getAsJsonObject("problem_bills"), req.get("code")));
        server.service("V3En.ChangeExport.ConfirmationSheet",
                req -> export(server.data("parts").getAsJsonObject("change_sheets"), req.get("code")));
    }

    /** The bill of this code as a CSV file: its columns, then one line per row. */
    private static MockResponse export(JsonObject bills, String code) {
        JsonObject bill = bills.getAsJsonObject(code);
        if (bill == null) {
            return StubServer.fail(400, "单据不存在").setResponseCode(404);
        }
        // The byte order mark lets spreadsheet programs read the text as UTF-8.
        StringBuilder csv = new StringBuilder("\uFEFF");
        csv.append(line(bill.getAsJsonArray("columns")));
        for (JsonElement row : bill.getAsJsonArray("rows")) {
            csv.append(line(row.getAsJsonArray()));
        }
        return new MockResponse().setHeader("Content-Type", "text/csv; charset=utf-8")
                .setBody(new Buffer().writeString(csv.toString(), StandardCharsets.UTF_8));
    }

    private static String line(JsonArray cells) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < cells.size(); i++) {
            String cell = cells.get(i).getAsString();
            if (cell.contains(",") || cell.contains("\"") || cell.contains("\n")) {
                cell = "\"" + cell.replace("\"", "\"\"") + "\"";
            }
            line.append(i == 0 ? "" : ",").append(cell);
        }
        return line.append("\r\n").toString();
    }
}
