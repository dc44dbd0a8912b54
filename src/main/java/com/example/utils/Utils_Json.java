/*
 * Pulls values out of API replies without throwing. getCode_result and getCode_msg parse the whole
 * reply and fall back to "" when it is not a JSON object. The two field readers take an already
 * parsed object and return "" or a new empty array for a null object or an absent key.
 */
package com.example.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取接口返回的 JSON
 */
public class Utils_Json {

    /** 返回的 code，如 "200"、"10101"；不是 JSON 时为 "" */
    public static String getCode_result(String json) {
        try {
            return new JSONObject(json).optString("code");
        } catch (JSONException e) {
            return "";
        }
    }

    /** 返回的 msg */
    public static String getCode_msg(String json) {
        try {
            return new JSONObject(json).optString("msg");
        } catch (JSONException e) {
            return "";
        }
    }

    /** 字段的文字；对象为 null 或没有该字段时为 "" */
    public static String getStrVal(JSONObject jsonObject, String key) {
        if (jsonObject == null || !jsonObject.has(key)) {
            return "";
        }
        return jsonObject.optString(key);
    }

    /** 字段的数组；没有时为空数组 */
    public static JSONArray getJSONArrayVal(JSONObject jsonObject, String key) {
        // optJSONArray also gives null for a non-array value such as a string, and that case
        // likewise yields an empty array.
        JSONArray array = jsonObject == null ? null : jsonObject.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }
}
