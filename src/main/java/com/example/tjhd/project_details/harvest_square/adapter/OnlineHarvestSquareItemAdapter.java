/*
 * Lists quantity items, each with an actual and a planned value, and runs in one of two modes
 * chosen by whether the constructor receives an input map. With a null map the rows are read-only:
 * the actual/plan text carries the unit, and a remark icon appears only when a remark exists. With
 * a map, each row adds an edit box for the actual value and an edit icon. Typing, losing focus and
 * saving a remark write into that shared map keyed by item id, through updateActualQuantity and
 * updateRemark, and also into the row's itemData, so the caller's map collects the edits. Name
 * icons are drawn as ImageSpans after the text, and one of two images shows whether actual and
 * plan are equal strings.
 */
package com.example.tjhd.project_details.harvest_square.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.base.Util;
import com.example.tjhd.R;
import com.example.tjhd.project_details.harvest_square.dialog.HarvestRemarkDialog;
import com.example.tjhd.project_details.harvest_square.tools.DecimalDigitsInputFilter;
import com.example.tjhd.project_details.harvest_square.tools.inputMapData;
import com.example.tjhd.project_details.material_control_new.tool.CenteredImageSpan;

import java.util.ArrayList;
import java.util.Map;

public class OnlineHarvestSquareItemAdapter extends RecyclerView.Adapter<OnlineHarvestSquareItemAdapter.ViewHolder> {

    private Activity act;
    /**
     * Map belonging to the caller and written in place; null switches the adapter to read-only
     * mode, and every bind checks it.
     */
    private Map<String, inputMapData> inputMap ;
    private ArrayList<itemData> items ;
    private OnItemClickListener mListener;
    public OnlineHarvestSquareItemAdapter(Activity act, Map<String, inputMapData> inputMap){
        this.act = act; this.inputMap = inputMap;
    }
    public void upDataList(ArrayList<itemData> items){
        this.items = (items==null)? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @NonNull @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_online_harvest_square_item_item,parent,false));
    }
    @SuppressLint("ClickableViewAccessibility") @Override public void onBindViewHolder(@NonNull ViewHolder mHolder, int position) {
        itemData itemData = items.get(position);
        // 获取名称、实际值、计划值、单位、备注
        String id = itemData.getId();
        String name = itemData.getName();
        String actual = itemData.getActual();
        String plan = itemData.getPlan();
        String unit = itemData.getUnit();
        String remark = itemData.getRemark();
        // Read-only branch: the edit controls are hidden and the name gets the remark icon only
        // for a non-empty remark; remark must be non-null here.
        if(inputMap==null){
            mHolder.mEditLinear.setVisibility(View.GONE);
            mHolder.mEditView.setVisibility(View.GONE);
            if (!remark.isEmpty()) {
                setTextWithTailImagesWithPadding(mHolder.mTvName,name,R.drawable.adapter_online_harvest_square_item_item_g);
            }else{
                setTextWithTailImagesWithPadding(mHolder.mTvName,name);
            }
        }else{
            mHolder.mEditLinear.setVisibility(View.VISIBLE);
            mHolder.mEditView.setVisibility(View.VISIBLE);
            //            拼接TextView 图标，使得文本和图片一起水平居中显示。
            //TextView 内容：使用 SpannableString 和 ImageSpan 插入图标
            if (remark.isEmpty()){
                setTextWithTailImagesWithPadding(mHolder.mTvName,name,R.drawable.adapter_online_harvest_square_item_item_e);
            }else{
                setTextWithTailImagesWithPadding(mHolder.mTvName,name,R.drawable.adapter_online_harvest_square_item_item_g,R.drawable.adapter_online_harvest_square_item_item_e);
            }

            mHolder.mTvUnit.setText(unit);
//            限制输入小数点后两位
            mHolder.mEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
            // A recycled holder still carries the watcher from its previous item; removing it
            // through the tag stops edits in this box from being written under the old item's id.
            if (mHolder.mEditText.getTag() instanceof TextWatcher) {
                mHolder.mEditText.removeTextChangedListener((TextWatcher) mHolder.mEditText.getTag());
            }

            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                // Every text change, including the setText calls made while binding and on focus
                // loss, writes the text into the map under this item's id and into itemData.
                @Override
                public void afterTextChanged(Editable s) {
                    // 同步更新Map
                    updateActualQuantity(id,s.toString());
                    itemData.setActual(s.toString()); // 更新 itemData 中的实际值
                }
            };
            mHolder.mEditText.addTextChangedListener(watcher);
                // 保存监听器引用以便后续移除
            mHolder.mEditText.setTag(watcher);
//            保留两位小数
            mHolder.mEditText.setOnFocusChangeListener((v, hasFocus) -> {
                // On focus loss the text is normalised: empty input is treated as "0" and passed
                // through Util.keepDecimal, written back with the cursor at the end, then stored
                // in itemData and the map. The row is then rebound so the actual/plan text and
                // match image use the new value; the position is re-read because the bind-time one
                // may be out of date, and a holder that is no longer bound skips the refresh.
                if (!hasFocus) {
                    EditText editText = (EditText) v;
                    String input = editText.getText().toString().trim();
                    String formattedValue = Util.keepDecimal(input.isEmpty() ? "0" : input);
                    editText.setText(formattedValue);
                    editText.setSelection(formattedValue.length());

                    itemData.setActual(formattedValue);
                    updateActualQuantity(id, formattedValue);
                    int currentPosition = mHolder.getBindingAdapterPosition();
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        notifyItemChanged(currentPosition);
                    }
                }
            });

            // Setting the text after the watcher is attached fires it, so binding alone records
            // the current actual value in the map for this id; actual must be non-null for the
            // selection call.
            mHolder.mEditText.setText(actual);
            mHolder.mEditText.setSelection(actual.length());
        }
        // TextView 显示：计算并设置实际值/计划值及颜色
        setActualPlanText(act, mHolder.mTvActual, actual, plan, R.color.c000000, R.color.cFF5050,inputMap==null?unit:"");
        // The call above passes the unit only in read-only mode, because edit mode shows it in
        // mTvUnit. The match image compares strings exactly, so actual "12" and plan "12.00" pick
        // the mismatch image.
        if (actual.equals(plan)){
            mHolder.mImage.setImageResource(R.drawable.adapter_online_harvest_square_item_item_y);
        }else {
            mHolder.mImage.setImageResource(R.drawable.adapter_online_harvest_square_item_item_n);
        }
        // Tapping the name first asks the row to take focus and hides the keyboard, so where the
        // row can take focus a pending edit loses it and is formatted. Read-only rows without a
        // remark stop there; other rows open the remark dialog, which receives whether a map
        // exists.
        mHolder.mTvName.setOnClickListener(v -> {
            View view = mHolder.itemView;
            view.requestFocus();
            // 获取 InputMethodManager
            InputMethodManager inputMethodManager = (InputMethodManager) mHolder.mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // 隐藏软键盘
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(mHolder.mEditText.getWindowToken(), 0);
            }
            if ( inputMap==null && remark.isEmpty()){
                return;
            }
            HarvestRemarkDialog dialog = new HarvestRemarkDialog(act, remark,inputMap != null);dialog.setCancelable(false);dialog.setCanceledOnTouchOutside(false);dialog.show();
            Util.setDialogWindow(act,dialog,0.85);

            // A saved remark goes to the item at the bind-time position and into the map, then the
            // row is rebound at its current position so the remark icon is redrawn.
            dialog.setOnClickListener(text -> {
                items.get(position).setRemark(text);
                updateRemark(id,text);
                int currentPosition = mHolder.getBindingAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION) {
                    notifyItemChanged(currentPosition);
                }
            });
        });

    }
    /**
     * Get-or-create: an id with no entry gets a new inputMapData, and the put stores it; for an
     * existing entry the put stores the same object again. The shown callers are the watcher and
     * the focus listener, both installed only in edit mode, where inputMap is non-null.
     */
    public void updateActualQuantity(String id, String actualValue) {
        inputMapData data = inputMap.get(id);
        if (data == null) {
            data = new inputMapData(); // 初始化新对象
        }
        data.setActual_quantity(actualValue);
        inputMap.put(id, data); // 确保 Map 中存储更新后的对象
    }
    /**
     * Same get-or-create pattern as updateActualQuantity, applied to the remark field.
     */
    public void updateRemark(String id, String remark) {
        inputMapData data = inputMap.get(id);
        if (data == null) {
            data = new inputMapData(); // 初始化新对象
        }
        data.setRemark(remark);
        inputMap.put(id, data); // 确保 Map 中存储更新后的对象
    }
    /**
     * Appends up to two icons after the text, each preceded by a transparent 5dp gap, all 10sp
     * high; extra resource ids are ignored, and passing none sets plain text. Two spaces are added
     * per icon so the gap and the icon each replace one character. Example: "Wall" with two icons
     * becomes "Wall" plus four spaces, with the first gap over 4–5 and icon over 5–6, and the
     * second gap over 6–7 and icon over 7–8.
     */
    public void setTextWithTailImagesWithPadding(TextView textView, String text, Integer... drawableResIds) {
        // 定义最多处理的图标数量
        int maxImages = Math.min(drawableResIds.length, 2);

        if(maxImages == 0) {
            textView.setText(text);
            return;
        }

        // 拼接文本，并在末尾添加空格预留图标空间
        StringBuilder builder = new StringBuilder(text);
        for (int i = 0; i < maxImages; i++) {
            builder.append("  "); // 每个图标预留两个空格
        }

        SpannableString spannable = new SpannableString(builder.toString());

        // 获取上下文
        Context context = textView.getContext();

        // 将图标的高度从 sp 转换为 px
        float imageHeightSp = 10f;
        float imageHeightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, imageHeightSp, context.getResources().getDisplayMetrics());

        // 设置左边距为 5dp（像素）
        int leftPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, context.getResources().getDisplayMetrics());

        for (int i = 0; i < maxImages; i++) {
            // 计算当前图标的位置
            int startIndex = text.length() + i * 2; // 每个图标占两个字符的位置（两个空格）

            // 设置空白的 Drawable 作为图标前的左边距
            Drawable placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);
            placeholderDrawable.setBounds(0, 0, leftPaddingPx, (int) imageHeightPx);
            ImageSpan paddingSpan = new ImageSpan(placeholderDrawable, ImageSpan.ALIGN_BOTTOM);
            spannable.setSpan(paddingSpan, startIndex, startIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 获取实际的图标 Drawable
            Drawable drawable = ContextCompat.getDrawable(context, drawableResIds[i]);
            // If a drawable fails to load, its character remains a plain space, while the gap span
            // before it is still set.
            if (drawable != null) {
                drawable.setBounds(0, 0, (int) imageHeightPx, (int) imageHeightPx);
                // 创建居中对齐的 ImageSpan
                CenteredImageSpan centeredImageSpan = new CenteredImageSpan(drawable);
                spannable.setSpan(centeredImageSpan, startIndex + 1, startIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // 设置处理后的 SpannableString 到 TextView
        textView.setText(spannable);
    }

    // 显示 实际值 / 计划值，两者不同时实际值用第二种颜色；单位非空时追加在末尾
    public static void setActualPlanText(Context context, TextView textView, String actual, String plan, int textColorResId, int differentTextColorResId , String unit) {

        // 获取颜色值
        int textColor = ContextCompat.getColor(context, textColorResId);
        int differentTextColor = ContextCompat.getColor(context, differentTextColorResId);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // Equal strings get one span in the normal colour over the whole "actual / plan".
        // Otherwise only the actual part uses the second colour and plan uses the normal colour,
        // while the " / " between them has no span and takes the TextView's own colour; for
        // example, actual "8" and plan "10" show 8 in the second colour.
        if (actual.equals(plan)) {
            // 如果 actual 和 plan 相同，构建整体字符串并设置为第一种颜色
            String text = actual + " / " + plan ;
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(textColor), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(spannableString);
        } else {
            // 如果 actual 和 plan 不同，分别为 actual 和 plan 设置颜色
            SpannableString actualString = new SpannableString(actual);
            actualString.setSpan(new ForegroundColorSpan(differentTextColor), 0, actual.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(actualString);

            spannableStringBuilder.append(" / ");

            SpannableString planString = new SpannableString(plan);
            planString.setSpan(new ForegroundColorSpan(textColor), 0, plan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(planString);
        }
        // An empty unit, as passed in edit mode, adds nothing; unit must be non-null.
        if (!unit.isEmpty()) {
            spannableStringBuilder.append("(").append(unit).append("）");
        }
        // 将 SpannableStringBuilder 设置回 TextView
        textView.setText(spannableStringBuilder);
    }

    @Override public int getItemCount() {return items.size();}
    public interface OnItemClickListener {
        void onItemClick(String name);

    }
    /**
     * One row of the list: id is the key into the input map, actual is rewritten by the watcher
     * and by focus handling, and plan stays as given. Actual, plan and remark are dereferenced on
     * every bind, so they must be non-null.
     */
    public static class itemData {
        String id;
        String name;
        String actual; // 实际面积/数量
        String plan; // 计划面积/数量
        String unit;
        String remark; // 备注

        public itemData(String id, String name, String actual, String plan, String unit, String remark) {
            this.id = id;
            this.name = name;
            this.actual = actual;
            this.plan = plan;
            this.unit = unit;
            this.remark = remark;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getActual() {
            return actual;
        }

        public void setActual(String actual) {
            this.actual = actual;
        }

        public String getPlan() {
            return plan;
        }

        public void setPlan(String plan) {
            this.plan = plan;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        ImageView mImage;
        TextView mTvActual;
        EditText mEditText;
        TextView mTvUnit;
        // 以上控件的布局
        View mEditView; LinearLayout mEditLinear;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.adapter_online_harvest_square_item_item_name);
            mImage = itemView.findViewById(R.id.adapter_online_harvest_square_item_item_image);
            mTvActual = itemView.findViewById(R.id.adapter_online_harvest_square_item_item_actual);
            mEditText = itemView.findViewById(R.id.adapter_online_harvest_square_item_item_edit);
            mTvUnit = itemView.findViewById(R.id.adapter_online_harvest_square_item_item_unit);
            mEditView = itemView.findViewById(R.id.adapter_online_harvest_square_item_item_edit_view);
            mEditLinear = itemView.findViewById(R.id.adapter_online_harvest_square_item_item_edit_linear);
        }
    }
}
