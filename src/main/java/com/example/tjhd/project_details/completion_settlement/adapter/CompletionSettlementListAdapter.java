/*
 * Lists settlement records held as JSON objects in one of two layouts, chosen for the whole list
 * by the type string passed to upDataList. The value "结算初审" selects the preliminary-review layout,
 * and any other value selects the settlement-document layout. The mTag given at construction
 * decides whether the tag and vendor fields appear. Review rows report code, status, id and type
 * name to the OnItemClickListener, while document rows report only code. The listener must be set
 * before any row is tapped, and upDataList must run before layout because getItemCount reads items
 * directly.
 */
package com.example.tjhd.project_details.completion_settlement.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.application.MyApplication;
import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.project_details.attendance.DateUtils;
import com.example.tjhd.project_details.completion_settlement.dialog.SettlementRequestDialog;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompletionSettlementListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type for preliminary-review rows.
     */
    private static final int TYPE_ITEM = 1;
    /**
     * View type for settlement-document rows.
     */
    private static final int TYPE_ITEM_JSS = 2;
    private OnItemClickListener mListener;
    private ArrayList<JSONObject> items;
    private Activity act;
    /**
     * Starts empty, so every row uses the document layout until upDataList supplies "结算初审".
     */
    private String type = "";
    /**
     * Compared against "竣工结算" and "分包结算" when binding; for review rows any other value leaves the
     * tag and vendor views as they were.
     */
    private String mTag;

    public CompletionSettlementListAdapter(Activity activity, String tag) {
        this.act = activity;
        this.mTag = tag;
    }

    /**
     * The type applies to every row, and notifyDataSetChanged rebinds them all, since the layout
     * may switch.
     */
    public void upDataList(ArrayList<JSONObject> data, String type) {
        this.items = data == null ? new ArrayList<>() : data;
        this.type = type;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType only returns these two values, so the null return is not reached through
        // it.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_completion_settlement_list_item, parent, false);
            return new ViewHolderItem(view);
        } else if (viewType == TYPE_ITEM_JSS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_sett_iement_list_item, parent, false);
            return new ViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderItem) {
            ViewHolderItem itemHolder = (ViewHolderItem) holder;
            // The bottom spacer view appears only on the last row.
            itemHolder.mView.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
            JSONObject item = items.get(position);
            String type_name = Utils_Json.getStrVal(item, "type_name");
            String status = Utils_Json.getStrVal(item, "status");
            String contract_name = Utils_Json.getStrVal(item, "contract_name");
            String code = Utils_Json.getStrVal(item, "code");
            String id = Utils_Json.getStrVal(item, "id");

            // The settle_condition array drives the "met/total" counter, and an empty array hides
            // the counter.
            JSONArray jsonArray = Utils_Json.getJSONArrayVal(item, "settle_condition");

            if (jsonArray.length() == 0) {
                itemHolder.mTvRequestLinear.setVisibility(View.GONE);
            } else {
                itemHolder.mTvRequestLinear.setVisibility(View.VISIBLE);
                ArrayList<JSONObject> list = new ArrayList<>();
                int trueCount = 0;
                // Counts conditions whose status string is "true"; with statuses true, false, true
                // the counter reads "2" and "/3". Entries that are not objects are left out of the
                // dialog list but still count toward the total.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = jsonArray.getJSONObject(i);
                        list.add(jsonObject);
                    } catch (JSONException e) {

                    }
                    String conditionStatus = Utils_Json.getStrVal(jsonObject, "status");
                    if (conditionStatus.equals("true")) {
                        trueCount++;
                    }
                }
                itemHolder.mTvRequest.setText("" + trueCount);
                itemHolder.mTvRequest2.setText("/" + jsonArray.length());
                // The tap shows the dialog with this row's condition list as built during this
                // bind.
                itemHolder.mImageView.setOnClickListener(v -> {
                    //弹框
                    SettlementRequestDialog dialog = new SettlementRequestDialog(act, list);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    Util.setDialogWindow(act, dialog, 0.85);
                });
            }

            // Final settlement hides the tag and vendor, while subcontract settlement fills them
            // from left_name and company_name.
            if (mTag.equals("竣工结算")) {
                itemHolder.mTagTv.setVisibility(View.GONE);
                itemHolder.mTvVendor.setVisibility(View.GONE);
            } else if (mTag.equals("分包结算")) {
                itemHolder.mTagTv.setVisibility(View.VISIBLE);
                itemHolder.mTvVendor.setVisibility(View.VISIBLE);
                String left_name = Utils_Json.getStrVal(item, "left_name");
                String vendor = Utils_Json.getStrVal(item, "company_name");
                itemHolder.mTagTv.setText(left_name);
                itemHolder.mTvVendor.setText("供应商：     " + vendor);
            }

            itemHolder.mTvName.setText(type_name);
            // Each of the two known statuses gets its own text colour, and any other status is
            // shown in grey.
            if (status.equals("待初审")) {
                itemHolder.mTvStatus.setTextColor(Color.parseColor("#FFFFA200"));
            } else if (status.equals("已初审")) {
                itemHolder.mTvStatus.setTextColor(Color.parseColor("#FF1CCD9D"));
            } else {
                itemHolder.mTvStatus.setTextColor(Color.parseColor("#FFCCCCCC"));
            }
            itemHolder.mTvStatus.setText(status);
            itemHolder.mTvContractName.setText(contract_name);

            // Amount and creation time appear only for reviewed records and are hidden otherwise,
            // so a recycled view does not keep another row's values.
            if (status.equals("已初审")) {
                String amount = Utils_Json.getStrVal(item, "amount");
                String ctime = Utils_Json.getStrVal(item, "ctime");
                itemHolder.mTvAmount.setVisibility(View.VISIBLE);
                itemHolder.mTvTime.setVisibility(View.VISIBLE);
                itemHolder.mTvAmount.setText("结算初审金额：" + amount + "元");
                itemHolder.mTvTime.setText("创建时间：" + DateUtils.DeleteSeconds(ctime));
            } else {
                itemHolder.mTvAmount.setVisibility(View.GONE);
                itemHolder.mTvTime.setVisibility(View.GONE);
            }

            // Needs mListener set, since it is called without a null check.
            holder.itemView.setOnClickListener(v -> {
                mListener.onItemClick(code, status, id, type_name);
            });

        } else if (holder instanceof ViewHolder) {
            ViewHolder jssHolder = (ViewHolder) holder;

            // The bottom spacer view appears only on the last row.
            jssHolder.mView.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);

            JSONObject item = items.get(position);
            String code = Utils_Json.getStrVal(item, "code");
            String status = Utils_Json.getStrVal(item, "status");
            String settlement_confirm_amount = Utils_Json.getStrVal(item, "settlement_confirm_amount");
            String completed_check_date = Utils_Json.getStrVal(item, "completed_check_date");
            String retention_expiration_date = Utils_Json.getStrVal(item, "retention_expiration_date");
            String is_retention_money = Utils_Json.getStrVal(item, "is_retention_money");
            String confirm_name = Utils_Json.getStrVal(item, "confirm_name");

            // Holds a colour resource id, resolved to a colour through the application context two
            // lines below.
            int color;
            if (status.equals("已生效")) {
                color = R.color.c00C49D;
            } else {
                color = R.color.cFFA800;
            }
            jssHolder.mStatusTv.setText(status);
            jssHolder.mStatusTv.setTextColor(MyApplication.getContext().getResources().getColor(color));

            jssHolder.mAmountTv.setText("结算确认金额：" + settlement_confirm_amount + "元");
            jssHolder.mDateTv.setText("竣工日期：" + completed_check_date);
            // The warranty-expiry line appears only when is_retention_money is "1". When
            // completed_check_date is empty the label stays blank even if an expiry date exists.
            if (is_retention_money.equals("1")) {
                jssHolder.mExpireDateTv.setVisibility(View.VISIBLE);
                if (completed_check_date.isEmpty()) {
                    jssHolder.mExpireDateTv.setText("质保到期日期：");
                } else {
                    jssHolder.mExpireDateTv.setText("质保到期日期：" + retention_expiration_date);
                }

            } else {
                jssHolder.mExpireDateTv.setVisibility(View.GONE);
            }

            // The responsible person is shown only until the record reaches "已生效".
            if (status.equals("已生效")) {
                jssHolder.mPersonTv.setVisibility(View.GONE);
            } else {
                jssHolder.mPersonTv.setVisibility(View.VISIBLE);
                jssHolder.mPersonTv.setText("当前责任人：" + confirm_name);
            }

            String contract_name = Utils_Json.getStrVal(item, "contract_name");

            // Subcontract rows show the group tag and the vendor, while all other tags reuse
            // mVendorTv to show the contract type.
            if (mTag.equals("分包结算")) {
                jssHolder.mNameTv.setText("结算确认书");
                jssHolder.mTagTv.setVisibility(View.VISIBLE);
                String companyName = Utils_Json.getStrVal(item, "company_name");
                String mallGroup = Utils_Json.getStrVal(item, "mall_group");
                jssHolder.mTagTv.setText(Util.get_mall_group_name(mallGroup));
                jssHolder.mVendorTv.setText("供应商：" + companyName);
                jssHolder.mContractNameTv.setText("合同名称：" + contract_name);
            } else {
                jssHolder.mNameTv.setText("结算书");
                jssHolder.mTagTv.setVisibility(View.GONE);
                String type = Utils_Json.getStrVal(item, "type_name");
                jssHolder.mVendorTv.setText("合同类型：" + type);
                jssHolder.mContractNameTv.setText("合同名称：" + contract_name);
            }
            jssHolder.itemView.setOnClickListener(v -> {
                mListener.onItemClickJSS(code);
            });
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is the same for every position, so one list never mixes the two layouts.
        if (type.equals("结算初审")) {
            return TYPE_ITEM;
        } else {
            return TYPE_ITEM_JSS;
        }
    }

    /**
     * Holder for the preliminary-review layout, including the condition counter and the button
     * that opens its dialog.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder {

        TextView mTvName, mTvStatus, mTvRequest, mTvRequest2, mTvContractName, mTvAmount, mTvTime, mTagTv, mTvVendor;
        ImageView mImageView;
        View mView;
        LinearLayout mTvRequestLinear;

        public ViewHolderItem(@NonNull View itemView) {
            super(itemView);

            mTvName = itemView.findViewById(R.id.adapter_completion_settlement_list_item_name);
            mTvStatus = itemView.findViewById(R.id.adapter_completion_settlement_list_item_status);
            mTvRequest = itemView.findViewById(R.id.adapter_completion_settlement_list_item_request);
            mTvRequest2 = itemView.findViewById(R.id.adapter_completion_settlement_list_item_request2);
            mImageView = itemView.findViewById(R.id.adapter_completion_settlement_list_item_image);
            mTvContractName = itemView.findViewById(R.id.adapter_completion_settlement_list_item_contract_name);
            mTvAmount = itemView.findViewById(R.id.adapter_completion_settlement_list_item_amount);
            mTvTime = itemView.findViewById(R.id.adapter_completion_settlement_list_item_time);
            mView = itemView.findViewById(R.id.adapter_completion_settlement_list_item_view);
            mTagTv = itemView.findViewById(R.id.adapter_completion_settlement_list_item_name_tag);
            mTvVendor = itemView.findViewById(R.id.adapter_completion_settlement_list_item_vendor);
            mTvRequestLinear = itemView.findViewById(R.id.adapter_completion_settlement_list_item_request_linear);
        }
    }

    /**
     * Holder for the settlement-document layout, where mVendorTv shows either the vendor or the
     * contract type depending on mTag.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mNameTv, mStatusTv, mAmountTv, mDateTv, mExpireDateTv, mPersonTv, mTagTv, mVendorTv, mContractNameTv;
        View mView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mNameTv = itemView.findViewById(R.id.adapter_sett_iement_list_item_name);
            mStatusTv = itemView.findViewById(R.id.adapter_sett_iement_list_item_status);
            mAmountTv = itemView.findViewById(R.id.adapter_sett_iement_list_item_amount);
            mDateTv = itemView.findViewById(R.id.adapter_sett_iement_list_item_date);
            mExpireDateTv = itemView.findViewById(R.id.adapter_sett_iement_list_item_expire_date);
            mPersonTv = itemView.findViewById(R.id.adapter_sett_iement_list_item_person);
            mView = itemView.findViewById(R.id.adapter_sett_iement_list_item_view);
            mTagTv = itemView.findViewById(R.id.adapter_sett_iement_list_item_name_tag);
            mVendorTv = itemView.findViewById(R.id.adapter_sett_iement_list_item_expire_vendor);
            mContractNameTv = itemView.findViewById(R.id.adapter_sett_iement_list_item_expire_contract_name);
        }
    }



    /**
     * Callbacks for a tapped row: onItemClick is used by review rows and onItemClickJSS by
     * document rows.
     */
    public interface OnItemClickListener {
        void onItemClick(String code, String status, String id, String type_name);
        void onItemClickJSS(String code);
    }
}
