/*
 * A Retrofit interface in which each method becomes one form-encoded POST. Login posts phone and
 * password to its own path, POST_LOGIN. Every other method posts to POST_VALUE with a service
 * field naming the server operation, plus fixed fields or a FieldMap whose entries become extra
 * form fields. The two @Streaming methods hand back the body without buffering it, so an export
 * can be written to a file while it downloads. Each method returns an unstarted Call for the
 * caller to enqueue or execute.
 */
package com.example.tjhd.api.services;

import com.example.tjhd.api.ApiManager;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Streaming;

/**
 * 接口：每个调用以表单提交，"service" 指明服务名，其余字段为参数
 */
public interface ApiService {

    //登录
    @FormUrlEncoded
    @POST(ApiManager.POST_LOGIN)
    Call<ResponseBody> postLogin(@Field("phone") String phone, @Field("password") String password);

    //埋点日志
    @FormUrlEncoded
    @POST(ApiManager.POST_VALUE)
    Call<ResponseBody> postBuriedLog(@Field("service") String service, @FieldMap Map<String, String> map);

    //修改密码
    @FormUrlEncoded
    @POST(ApiManager.POST_VALUE)
    Call<ResponseBody> postUser_SetPassword(@Field("service") String service, @Field("password") String password);

    //检测考试
    @FormUrlEncoded
    @POST(ApiManager.POST_VALUE)
    Call<ResponseBody> postCheckExam(@Field("service") String service);

    //待办列表
    @FormUrlEncoded
    @POST(ApiManager.POST_VALUE)
    Call<ResponseBody> postUser_Job_Items(@Field("service") String service, @FieldMap Map<String, String> map);

    //消息列表
    @FormUrlEncoded
    @POST(ApiManager.POST_VALUE)
    Call<ResponseBody> postUser_Message(@Field("service") String service, @FieldMap Map<String, Object> map);

    //消息已读
    @FormUrlEncoded
    @POST(ApiManager.POST_VALUE)
    Call<ResponseBody> postUser_Message_Read(@Field("service") String service, @Field("id") String id);

    //全部消息已读
    @FormUrlEncoded
    @POST(ApiManager.POST_VALUE)
    Call<ResponseBody> postUser_Clear_ReadAll(@Field("service") String service, @Field("time") String time);

    //我的项目列表
    @FormUrlEncoded
    @POST(ApiManager.POST_VALUE)
    Call<ResponseBody> postUser_Project_Items(@Field("service") String service, @Field("keyword") String keyword);

    /**
     * Only the service field is sent. Anything else the server needs must come from the client's
     * interceptors, such as the token and enterprise ids that ParamsInterceptor adds.
     */
    @FormUrlEncoded
    @POST(ApiManager.POST_VALUE)
    Call<ResponseBody> postMyConEid(@Field("service") String service);

    //检查新版本
    @FormUrlEncoded
    @POST(ApiManager.POST_VALUE)
    Call<ResponseBody> postTj_App_CheckVersion(@Field("service") String service);

    //结算列表
    @FormUrlEncoded
    @POST(ApiManager.POST_VALUE)
    Call<ResponseBody> postV3Tj_Settlement_GetAppList(@Field("service") String service, @Field("project_id") String project_id);

    /**
     * An overload of the settlement list call with an extra type field. Retrofit tells the two
     * apart by parameter list, while the service string still selects the operation.
     */
    @FormUrlEncoded
    @POST(ApiManager.POST_VALUE)
    Call<ResponseBody> postV3Tj_Settlement_GetAppList(@Field("service") String service, @Field("project_id") String project_id, @Field("type") String type);

    /**
     * Posts a contract id and a project id under the given service name.
     */
    @FormUrlEncoded
    @POST(ApiManager.POST_VALUE)
    Call<ResponseBody> postV3Tj_Settlement_FbMaterialSave(@Field("service") String service, @Field("contract_id") String contract_id, @Field("project_id") String project_id);

    //竣工验收
    @FormUrlEncoded
    @POST(ApiManager.POST_VALUE)
    Call<ResponseBody> postV3Tj_CompletedBills_ApplyDetail(@Field("service") String service, @Field("code") String code);

    /**
     * global_id is a fixed field, and the map adds further fields after it. Retrofit rejects a
     * null map or a null value inside it.
     */
    @FormUrlEncoded
    @POST(ApiManager.POST_VALUE)
    Call<ResponseBody> postV3Tj_CompletedBills_RectifyList(@Field("service") String service, @Field("global_id") String global_id, @FieldMap Map<String, String> map);

    /**
     * Same shape as the apply-detail call: a service name and a code.
     */
    @FormUrlEncoded
    @POST(ApiManager.POST_VALUE)
    Call<ResponseBody> postV3Tj_CompletedBills_ApplyRecall(@Field("service") String service, @Field("code") String code);

    //省市
    @FormUrlEncoded
    @POST(ApiManager.POST_VALUE)
    Call<ResponseBody> postTj_Region_GetRegionOption(@Field("service") String service);

    //导出Excel
    @Streaming
    @FormUrlEncoded
    @POST(ApiManager.POST_VALUE)
    Call<ResponseBody> postV3En_ProblemBills_ExportJg(@Field("service") String service, @Field("code") String code);

    /**
     * Like the problem-bill export, this is streamed, so the file is read as it arrives rather
     * than held in memory.
     */
    @Streaming
    @FormUrlEncoded
    @POST(ApiManager.POST_VALUE)
    Call<ResponseBody> postV3En_ChangeExport_ConfirmationSheet(@Field("service") String service, @Field("code") String code);
}
