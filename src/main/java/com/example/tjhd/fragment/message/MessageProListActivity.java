/*
 * Lets the user pick one of their projects. It posts the trimmed search box text to the
 * User.Project.Items service, refills two lists kept in step from the reply, and shows the names
 * in a plain list. The search runs once on create, seeded with the caller's keyword, and again on
 * each tap of the search button. A row tap returns that row's id and name with RESULT_OK and
 * closes the screen, while a 10101 reply clears stored preferences, closes every activity and
 * opens login.
 */
package com.example.tjhd.fragment.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseActivity;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 选择项目：按关键字列出我的项目，点一项回传 global_project_id 和 project_name
 */
public class MessageProListActivity extends BaseActivity {
    private EditText mEditText;
    /**
     * Kept parallel to mNames, so index i of both lists describes the same project; the row click
     * relies on this.
     */
    private ArrayList<Integer> mIds = new ArrayList<>();
    private ArrayList<String> mNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_pro_list);
        mEditText = findViewById(R.id.activity_message_pro_list_edit);
        ListView mListView = findViewById(R.id.activity_message_pro_list_listview);
        // The adapter wraps mNames itself, so refilling that list and calling notifyDataSetChanged
        // is enough to redraw the rows.
        mAdapter = new ArrayAdapter<>(act, android.R.layout.simple_list_item_1, mNames);
        mListView.setAdapter(mAdapter);

        // Must run before the first postProjectItems below, which reads this box as its search
        // keyword.
        mEditText.setText(getIntent().getStringExtra("keyword"));
        findViewById(R.id.activity_message_pro_list_search).setOnClickListener(v -> postProjectItems());
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            // position comes from the adapter over mNames, so it indexes mIds the same way.
            intent.putExtra("global_project_id", mIds.get(position));
            intent.putExtra("project_name", mNames.get(position));
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
        postProjectItems();
    }

    private void postProjectItems() {
        ApiService service = ApiManager.getInstance().create(ApiService.class);
        service.postUser_Project_Items("User.Project.Items", mEditText.getText().toString().trim()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String result = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(result);
                // Both lists are replaced only on a 200 reply; any other code leaves the previous
                // rows on screen.
                if (code.equals("200")) {
                    mIds.clear();
                    mNames.clear();
                    try {
                        // A JSONException stops the loop silently and keeps the rows parsed before
                        // it; the adapter is still notified below.
                        JSONArray jsonArray = Utils_Json.getJSONArrayVal(new JSONObject(result).getJSONObject("data"), "items");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            mIds.add(jsonObject.getInt("global_project_id"));
                            mNames.add(jsonObject.getString("project_name"));
                        }
                    } catch (JSONException e) {}
                    mAdapter.notifyDataSetChanged();
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    startActivity(new Intent(act, LoginActivity.class));
                } else {
                    Util.showToast(act, Utils_Json.getCode_msg(result));
                }
            }

            // A network failure changes nothing and shows no message.
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {}
        });
    }
}
