/*
 * An OkHttp interceptor that acts only for type 2. For a form-encoded body, it rebuilds the form
 * with the original fields plus token, enterprise_id and eid. These values are read at send time
 * from the stored token and MyApplication. Other types and non-form bodies pass through unchanged.
 */
package com.example.tjhd.api;

import com.example.application.MyApplication;
import com.example.tokenutils.Token_Utils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 公共参数：type 2（带 token）给每个表单请求加上 token、enterprise_id、eid；
 * type 1（登录）和 type 3（不带 token）不加
 */
public class ParamsInterceptor implements Interceptor {

    private final int type;

    public ParamsInterceptor(int type) {
        this.type = type;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (type == 2 && request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            FormBody.Builder builder = new FormBody.Builder();
            for (int i = 0; i < form.size(); i++) {
                // addEncoded copies names and values in their already-encoded form, so they are
                // not encoded twice.
                builder.addEncoded(form.encodedName(i), form.encodedValue(i));
            }
            builder.add("token", Token_Utils.get_access_token(MyApplication.getContext()));
            builder.add("enterprise_id", MyApplication.enterprise_id);
            builder.add("eid", MyApplication.eid);
            // The rebuilt body is always sent with POST. A field already named token is kept, and
            // a second one is appended.
            request = request.newBuilder().post(builder.build()).build();
        }
        return chain.proceed(request);
    }
}
