/*
 * Shows a province and city picker in one of two modes chosen by selectType. Provinces come from a
 * region request and can be narrowed through RegionHelper. Tapping a province replaces the list
 * with its cities, and the province label switches back to the province level. In single mode,
 * tapping a city returns province-dash-city at once. In multi mode, city taps toggle
 * province-dash-city tags in tagFlowItems, and confirm returns them joined by full-width commas.
 * onCreate runs initView, initData and initViewOper in order, and setOnDismissClickListener must
 * be called before the user taps, because the handlers call the listener directly.
 */
package com.example.tjhd.enterprise.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.ActivityCollectorTJ;
import com.example.base.BaseInterface;
import com.example.base.Util;
import com.example.tjhd.LoginActivity;
import com.example.tjhd.R;
import com.example.tjhd.api.ApiManager;
import com.example.tjhd.api.responseCode;
import com.example.tjhd.api.services.ApiService;
import com.example.tjhd.enterprise.RegionHelper;
import com.example.utils.Utils_Json;
import com.example.utils.Utils_Sp;
import com.hjq.toast.ToastUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * 功能：地址选择
 * */
@SuppressWarnings("FieldCanBeLocal")
public class SelectCityDialog extends AlertDialog implements BaseInterface {
    private RecyclerView mRecycler;
    private Activity act;
    private String title;
    private SelectCityDialogAdapter mAdapter;
    /**
     * Holds the province list last parsed from the response, already narrowed by minorContent.
     * Province-level views are rebuilt from it, while city views are built fresh from one entry's
     * children.
     */
    private ArrayList<SelectCityData> mItems = new ArrayList<>();
    private TagFlowLayout mTagFlowLayout;
    private LinearLayout mTagFlowLayoutLinear;
    /**
     * Holds the multi-mode selections as province-dash-city strings. The list is handed to the tag
     * adapter and passed to the list adapter on every update, and after each change the code calls
     * notifyDataChanged on the tag adapter.
     */
    private ArrayList<String> tagFlowItems = new ArrayList<>();
    private Button mResetButton;
    private Button mButton;
    /**
     * Every handler branches on the single-select or multi-select label. Any other value leaves
     * the buttons and tags as the layout defines them, and item taps then do nothing.
     */
    public String selectType;
    /**
     * In multi mode this is split on full-width commas into initial tags. In single mode it is
     * only used for substring matches against city names.
     */
    public String selectContent;

    /**
     * This is passed to RegionHelper when the response is parsed; a non-empty result keeps only
     * the provinces it lists.
     */
    public String minorContent;
    private TextView mTvTitle;
    private OnDismissClickListener mListener;
    private ImageView mFinish;
    /**
     * The two labels double as navigation state. The placeholder in the province label means the
     * province list is showing, and the city label text goes to the adapter as the current city.
     */
    private TextView mProvinceTv;
    private TextView mCityTv;

    public SelectCityDialog(Activity context, String title, String selectType, String selectContent,String minorContent) {
        super(context);
        act = context;
        this.title = title;
        this.selectType = selectType;
        this.selectContent = selectContent;
        this.minorContent = minorContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first so initData and initViewOper find their views; initData also
        // starts the region request.
        setContentView(R.layout.select_city_dialog_layout);
        initView();
        initData();
        initViewOper();
    }

    public String getTvText(TextView tv) {
        return tv.getText().toString().trim();
    }

    @Override
    public void initView() {
        mTvTitle = findViewById(R.id.select_city_dialog_layout_title);
        mFinish = findViewById(R.id.select_city_dialog_layout_finish);
        mProvinceTv = findViewById(R.id.select_city_dialog_layout_province);
        mCityTv = findViewById(R.id.select_city_dialog_layout_city);
        mRecycler = findViewById(R.id.select_city_dialog_layout_recycler);
        mTagFlowLayout = findViewById(R.id.select_city_dialog_layout_flowLayout);
        mTagFlowLayoutLinear = findViewById(R.id.select_city_dialog_layout_flowLayout_linear);
        mResetButton = findViewById(R.id.select_city_dialog_layout_reset);
        mButton = findViewById(R.id.select_city_dialog_layout_button);

        mTvTitle.setText(title);

        mRecycler.setLayoutManager(new LinearLayoutManager(act));
        mAdapter = new SelectCityDialogAdapter(act);
        // mItems is still empty here. The province list is filled and pushed to the adapter only
        // when the region request succeeds.
        mAdapter.upDataList(mItems, selectType, getTvText(mCityTv), tagFlowItems);
        mRecycler.setAdapter(mAdapter);


        //TagFlowLayout
        mTagFlowLayout.setAdapter(new TagAdapter<String>(tagFlowItems) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                LinearLayout tvTag = (LinearLayout) LayoutInflater.from(act)
                        .inflate(R.layout.select_city_dialog_tag_layout, mTagFlowLayout, false);

                TextView name = tvTag.findViewById(R.id.select_city_dialog_tag_layout_name);
                ImageView delete = tvTag.findViewById(R.id.select_city_dialog_tag_layout_delete);

                name.setText(s);

                // Removing a tag can clear the city label. split("-")[1] takes the text after the
                // first dash, so tag A-B compares B with the label.
                delete.setOnClickListener(v -> {
                    String cityTvText = getTvText(mCityTv);
                    if (!cityTvText.isEmpty()) {
                        if (s.contains("-")) {
                            String cityName = s.split("-")[1];
                            if (cityName.equals(cityTvText)) {
                                mCityTv.setText("请选择");
                            }
                        }
                    }
                    // This removes the first equal entry only.
                    tagFlowItems.remove(s);
                    notifyDataChanged();
                    // After a delete, the dialog always returns to the province level, whichever
                    // level was showing.
                    mProvinceTv.setText("请选择");
                    mProvinceTv.setTextColor(act.getResources().getColor(R.color.c409dfe));
                    mCityTv.setText("");

                    // The loop leaves lastTag holding the final remaining tag, or empty when none
                    // remain. Its RegionHelper list, if non-empty, narrows the provinces rebuilt
                    // from mItems.
                    String lastTag = "";
                    for (int i = 0; i < tagFlowItems.size(); i++) {
                        lastTag = tagFlowItems.get(i);
                    }
                    List<String> regionProvinces = RegionHelper.getRegionProvinces(lastTag);
                    ArrayList<SelectCityData> newItems = new ArrayList<>();
                    for (int i = 0; i < mItems.size(); i++) {
                        String provinceName = mItems.get(i).getName();
                        if (regionProvinces.isEmpty()) {
                            newItems.add(mItems.get(i));
                        } else {
                            if (regionProvinces.contains(provinceName)) {
                                newItems.add(mItems.get(i));
                            }
                        }
                    }

                    mAdapter.upDataList(newItems, selectType, getTvText(mCityTv), tagFlowItems);

                });

                return tvTag;
            }
        });
    }

    @Override
    public void initData() {

        // Single mode hides the tag area and the confirm button, because a city tap ends the
        // dialog directly.
        if (selectType.equals("单选")) {
            mTagFlowLayoutLinear.setVisibility(View.GONE);
            mResetButton.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.GONE);
        } else if (selectType.equals("多选")) {
            mResetButton.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.VISIBLE);

            mTagFlowLayoutLinear.setVisibility(View.VISIBLE);

            // Only the full-width comma separates tags: A-B，C-D gives two tags, a string without
            // it gives one, and an empty string adds none.
            if (selectContent.contains("，")) {
                String[] split = selectContent.split("，");
                tagFlowItems.addAll(Arrays.asList(split));
            } else {
                if (!selectContent.isEmpty()) {
                    tagFlowItems.add(selectContent);
                }
            }
            //TagFlowLayout刷新
            mTagFlowLayout.getAdapter().notifyDataChanged();
        }

        // The request starts after the tags are loaded, so the adapter receives them together with
        // the parsed provinces.
        postGetRegionOption();
    }

    public void postGetRegionOption() {
        // The progress dialog opened here is closed in both callbacks.
        Util.showdialog(act, "");
        Call<ResponseBody> call = ApiManager.getInstance().create(ApiService.class)
                .postTj_Region_GetRegionOption("Tj.Region.GetRegionOption");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String bodyString = responseCode.getBodyString(response);
                String code = Utils_Json.getCode_result(bodyString);
                // The progress dialog closes before branching, so every response code hides it.
                Util.dialog_dismiss();
                if (code.equals("200")) {
                    // A new list replaces mItems for later handlers. If the JSON fails partway,
                    // the provinces parsed before the error are still shown by the update below.
                    mItems = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(bodyString);
                        JSONArray dataJson = Utils_Json.getJSONArrayVal(jsonObject, "data");

                        List<String> regionProvinces = RegionHelper.getRegionProvinces(minorContent);

                        for (int i = 0; i < dataJson.length(); i++) {
                            JSONObject itemJson = dataJson.getJSONObject(i);
                            String provinceName = Utils_Json.getStrVal(itemJson, "name");
                            ArrayList<String> cityNames = new ArrayList<>();

                            // A non-null children list, even an empty one, is what the item-click
                            // handler treats as a province.
                            JSONArray childrenJson = Utils_Json.getJSONArrayVal(itemJson, "children");
                            for (int j = 0; j < childrenJson.length(); j++) {
                                JSONObject itemChildrenJson = childrenJson.getJSONObject(j);

                                cityNames.add(Utils_Json.getStrVal(itemChildrenJson, "name"));
                            }

                            if (regionProvinces.isEmpty()){
                                mItems.add(new SelectCityData(provinceName, cityNames));
                            }else {
                                if (regionProvinces.contains(provinceName)){
                                    mItems.add(new SelectCityData(provinceName, cityNames));
                                }
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                    mAdapter.upDataList(mItems, selectType, getTvText(mCityTv), tagFlowItems);
                } else if (code.equals("10101")) {
                    Utils_Sp.DeleteAll(act);
                    ActivityCollectorTJ.finishAll(act);
                    act.startActivity(new Intent(act, LoginActivity.class));
                } else {
                    // Any other code shows the server's message as a toast.
                    ToastUtils.show(Utils_Json.getCode_msg(bodyString));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Util.dialog_dismiss();
            }
        });
    }

    @Override
    public void initViewOper() {
        // Tags are joined with the same full-width comma that initData splits on, so the result
        // can be passed back in as selectContent; with zero tags it is empty.
        mButton.setOnClickListener(v -> {
            String content = "";
            for (int i = 0; i < tagFlowItems.size(); i++) {
                if (content.isEmpty()) {
                    content = tagFlowItems.get(i);
                } else {
                    content = content + "，" + tagFlowItems.get(i);
                }
            }
            // The listener runs before the dismiss.
            mListener.onDismissClick(content);
            if (isShowing()) {
                dismiss();
            }
        });

        // In single mode, reset returns an empty string and closes. In multi mode it clears every
        // tag and shows the full mItems list without RegionHelper narrowing.
        mResetButton.setOnClickListener(v -> {
            if (selectType.equals("单选")) {
                mListener.onDismissClick("");
                if (isShowing()) {
                    dismiss();
                }
            } else if (selectType.equals("多选")) {
                tagFlowItems.clear();
                mTagFlowLayout.getAdapter().notifyDataChanged();

                mProvinceTv.setText("请选择");
                mProvinceTv.setTextColor(act.getResources().getColor(R.color.c409dfe));
                mCityTv.setText("");

                mAdapter.upDataList(mItems, selectType, getTvText(mCityTv), tagFlowItems);
            }
        });

        mAdapter.setOnItemClickListener(new SelectCityDialogAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SelectCityData selectCityData) {
                if (selectType.equals("单选")) {
                    //城市（无下级）
                    if (selectCityData.getChildren() == null) {
                        String provinceText = mProvinceTv.getText().toString().trim();
                        String name = selectCityData.getName();
                        // For province label A and city B, single mode returns A-B and closes.
                        String text = provinceText + "-" + name;
                        mListener.onDismissClick(text);
                        if (isShowing()) {
                            dismiss();
                        }
                    } else {
                        //省份（有下级城市）
                        mProvinceTv.setText(selectCityData.getName());
                        mProvinceTv.setTextColor(act.getResources().getColor(R.color.c333333));
                        mCityTv.setText("请选择");

                        ArrayList<SelectCityData> cities = new ArrayList<>();
                        for (int i = 0; i < selectCityData.getChildren().size(); i++) {
                            // contains is a substring test on the whole incoming selection, so
                            // when several cities match, the last one matched sets the label.
                            if (selectContent.contains(selectCityData.getChildren().get(i))) {
                                mCityTv.setText(selectCityData.getChildren().get(i));
                            }
                            cities.add(new SelectCityData(selectCityData.getChildren().get(i), null));
                        }
                        mAdapter.upDataList(cities, selectType, getTvText(mCityTv), tagFlowItems);
                    }
                } else if (selectType.equals("多选")) {
                    if (selectCityData.getChildren() == null) {
                        String provinceText = mProvinceTv.getText().toString().trim();
                        String name = selectCityData.getName();
                        String text = provinceText + "-" + name;
                        //删除的话
                        if (tagFlowItems.contains(text)) {
                            tagFlowItems.remove(text);
                            mCityTv.setText("请选择");
                        } else {
                            mCityTv.setText(name);
                            tagFlowItems.add(text);
                        }
                        mTagFlowLayout.getAdapter().notifyDataChanged();
                        // The adapter's list is unchanged but tag membership has changed, so its
                        // rows are redrawn.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        //省份（有下级城市）
                        mProvinceTv.setText(selectCityData.getName());
                        mProvinceTv.setTextColor(act.getResources().getColor(R.color.c333333));
                        mCityTv.setText("请选择");

                        ArrayList<SelectCityData> cities = new ArrayList<>();
                        for (int i = 0; i < selectCityData.getChildren().size(); i++) {

                            // Only exact province-dash-city tags match, and the label ends on the
                            // last city of this province that is tagged.
                            if (tagFlowItems.contains(selectCityData.getName() + "-" + selectCityData.getChildren().get(i))) {
                                mCityTv.setText(selectCityData.getChildren().get(i));
                            }
                            cities.add(new SelectCityData(selectCityData.getChildren().get(i), null));
                        }
                        mAdapter.upDataList(cities, selectType, getTvText(mCityTv), tagFlowItems);
                    }
                }

            }
        });

        mProvinceTv.setOnClickListener(v -> {
            // The province list is already showing, so the tap does nothing.
            if (mProvinceTv.getText().toString().trim().equals("请选择")) {

            } else {
                mProvinceTv.setText("请选择");
                mProvinceTv.setTextColor(act.getResources().getColor(R.color.c409dfe));
                mCityTv.setText("");

                // This uses the same lastTag narrowing as tag deletion before returning to the
                // province level.
                String lastTag = "";
                for (int i = 0; i < tagFlowItems.size(); i++) {
                    lastTag = tagFlowItems.get(i);
                }
                List<String> regionProvinces = RegionHelper.getRegionProvinces(lastTag);
                ArrayList<SelectCityData> newItems = new ArrayList<>();
                for (int i = 0; i < mItems.size(); i++) {
                    String provinceName = mItems.get(i).getName();
                    if (regionProvinces.isEmpty()) {
                        newItems.add(mItems.get(i));
                    } else {
                        if (regionProvinces.contains(provinceName)) {
                            newItems.add(mItems.get(i));
                        }
                    }
                }

                mAdapter.upDataList(newItems, selectType, getTvText(mCityTv), tagFlowItems);
            }
        });

        // Closing this way does not call the listener, so the caller gets no result.
        mFinish.setOnClickListener(v -> {
            if (isShowing()) {
                dismiss();
            }
        });
    }

    /**
     * This must be set before the user can tap confirm, reset or a city, because those handlers
     * call it without checking.
     */
    public void setOnDismissClickListener(OnDismissClickListener listener) {
        mListener = listener;
    }

    public interface OnDismissClickListener {
        void onDismissClick(String content);
    }
}
