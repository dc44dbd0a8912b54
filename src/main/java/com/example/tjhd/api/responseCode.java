/*
 * Reads a Retrofit response as text: the body on success and the error body otherwise. A missing
 * body or a read error gives an empty string.
 */
package com.example.tjhd.api;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * 读取返回的文字
 */
public class responseCode {

    /** 返回体（出错时为错误体）的文字；读不到时为 "" */
    public static String getBodyString(Response<ResponseBody> response) {
        try {
            ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
            // string() consumes the stream, so a body can be read only once.
            return body == null ? "" : body.string();
        } catch (Exception e) {
            return "";
        }
    }
}
