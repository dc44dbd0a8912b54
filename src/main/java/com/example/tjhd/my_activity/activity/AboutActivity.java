/*
 * Shows the about screen: a version label, a back control, two entries that open fixed web pages
 * in WebActivity, and a button that asks the server for the newest Android release. The check
 * response is parsed for the version, url and content under data.android. compareVersion then
 * compares the server version with the installed versionCode, and only a strictly newer server
 * version opens the upgrade dialog. A non-200 code, missing JSON fields, an equal or older version
 * and a network failure all end in the same no-new-version toast. compareVersion and getVerCode
 * are static and can be called without an instance.
 */
package com.example.tjhd.my_activity.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.BaseActivity;
import com.example.base.Util;
import com.example.tjhd.BuildConfig;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.dialog.Upgrade_dialog;
import com.example.tjhd.panorama.WebActivity;
import com.example.utils.Utils_Json;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutActivity extends BaseActivity {
    private Button mButton;
    private TextView mTv_user, mTv_privacy,mTv_code;
    private Upgrade_dialog mDialog;
    private ImageView mImageLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.act_about);
        initView();
        initData();
    }

    private void initView() {
        mButton = findViewById(R.id.chek_newest_version);
        mTv_user = findViewById(R.id.act_bangzhu_text1);
        mTv_privacy = findViewById(R.id.act_bangzhu_text2);
        mTv_code=findViewById(R.id.act_about_code);
        // The label shows ApiManager.VERSION_NUMBER, not the versionCode used by the update check.
        mTv_code.setText(ApiManager.VERSION_NUMBER);
        mImageLogo=findViewById(R.id.act_about_logo);

        findViewById(R.id.act_bangzhu_fanhui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * The dialog cannot be left by back or by an outside touch, so it closes only through its own
     * controls; its window is sized with factor 0.8 after show, and a dismiss that reports 0 adds
     * a downloading toast.
     */
    private void showdialog(String version_force, String url, String upgrade_content, String version) {
        mDialog = new Upgrade_dialog(act, version_force, url, upgrade_content, version);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        Util.setDialogWindow(act, mDialog, 0.8);
        mDialog.setOndismissClickListener(new Upgrade_dialog.OndismissClickListener() {
            @Override
            public void ondismissClick(int isClick) {
                if (isClick == 0)
                    Util.showToast(act, "文件下载中...");
            }
        });
    }

    private void initData() {
        mTv_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(act,WebActivity.class);
                i.putExtra("url","https://portal.example/#/agreement");
                startActivity(i);
            }
        });
        mTv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(act,WebActivity.class);
                i.putExtra("url","https://portal.example/#/privacypolicy");
                startActivity(i);
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ApiService apiService = ApiManager.getInstance().create(ApiService.class);
                // The method name is sent as the request argument, and the answer is handled in
                // the callback below.
                Call<ResponseBody> call = apiService.postTj_App_CheckVersion("Tj.App.CheckVersion");
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String body = responseCode.getBodyString(response);
                            String code_result = Utils_Json.getCode_result(body);
                            if (code_result.equals("200")) {
                                JSONObject data = new JSONObject(body).getJSONObject("data");
                                JSONObject androidInfo = data.getJSONObject("android");
                                String version = androidInfo.getString("version");
                                String url = androidInfo.getString("url");
                                String upgrade_content = androidInfo.getString("content");
                                // The installed versionCode is an integer, so the server version
                                // is compared against a single-segment string; e.g. server "105"
                                // against code 104 gives 1 and opens the dialog, while "104" gives
                                // 0.
                                int compare = compareVersion(version, getVerCode(act) + "");
                                if (compare == 0) {
                                    Util.showToast(act, "当前没有新版本");
                                } else if (compare == 1) {
                                    // The user may have left this screen before the answer came.
                                    if (!isFinishing() && !isDestroyed()) {
                                        // "0" is passed as the version_force argument of the
                                        // dialog.
                                        showdialog("0", url, upgrade_content, version);
                                    }
                                } else {
                                    Util.showToast(act, "当前没有新版本");
                                }
                            }else{
                                Util.showToast(act, "当前没有新版本");
                            }
                        } catch (JSONException e) {
                            Util.showToast(act, "当前没有新版本");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Util.showToast(act, "当前没有新版本");
                    }
                });
            }
        });
    }

    //1---- version1Array的版本号新，0----2个相同，-1----2的版本号新
    public static int compareVersion(String version1, String version2) {
        if (version1.equals(version2)) {
            return 0;
        }
        // Segments are compared as integers, so "2.10" beats "2.9" because 10 - 9 = 1, where a
        // plain string comparison would rank it lower.
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        Log.d("HomePageActivity", "version1Array==" + version1Array.length);
        Log.d("HomePageActivity", "version2Array==" + version2Array.length);
        int index = 0;
        int minLen = Math.min(version1Array.length, version2Array.length);
        int diff = 0;
        Log.d("HomePageActivity", "verTag2=2222=" + version1Array[index]);

        // The loop stops at the first differing segment and leaves its difference in diff, or it
        // ends after minLen equal segments with diff at 0.
        while (index < minLen
                && (diff = Integer.parseInt(version1Array[index])
                - Integer.parseInt(version2Array[index])) == 0) {
            index++;
        }
        // When the common prefix is equal, the longer string wins only if one of its extra
        // segments is above zero, so "1.0.0" against "1" returns 0 and "1.0.1" against "1" returns
        // 1.
        if (diff == 0) {
            for (int i = index; i < version1Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1;
                }
            }

            for (int i = index; i < version2Array.length; i++) {
                if (Integer.parseInt(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return diff > 0 ? 1 : -1;
        }
    }

    //获取软件本地版本信息版本号
    public static int getVerCode(Context context) {
        // -1 remains when the package lookup fails, so any server version whose first segment is 0
        // or more compares as newer.
        int verCode = -1;
        try {
            // Reads the versionCode recorded for this build's own application id.
            verCode = context.getPackageManager().getPackageInfo(BuildConfig.APPLICATION_ID, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("msg", e.getMessage());
        }
        return verCode;

    }
}
