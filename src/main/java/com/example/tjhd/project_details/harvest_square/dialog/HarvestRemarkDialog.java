/*
 * Shows a remark either as read-only text or in an edit box, chosen once by the editable flag
 * passed to the constructor. In edit mode the save button hands the trimmed text to the listener
 * set through setOnClickListener and then closes the dialog; the close button only dismisses it.
 */
package com.example.tjhd.project_details.harvest_square.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.base.BaseInterface;
import com.example.tjhd.R;

/*
 * 功能：备注（可编辑时保存后交给监听者，只读时仅查看）
 * */
public class HarvestRemarkDialog extends AlertDialog implements BaseInterface {
    private String remark;
    private boolean editable;
    private TextView mTvRemark;
    private EditText mEditText;
    private Button mClose;
    private Button mSave;
    /**
     * Optional; save still dismisses the dialog when none is set. This is the nested
     * OnClickListener below, which hides the DialogInterface.OnClickListener that AlertDialog
     * inherits.
     */
    private OnClickListener mListener;

    public HarvestRemarkDialog(Activity act, String remark, boolean editable) {
        super(act);
        this.remark = remark;
        this.editable = editable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harvest_remark_dialog);
        // An AlertDialog keeps the keyboard away from its views unless these flags are cleared.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // initView must come before initData and initViewOper, which use the views it finds.
        initView();
        initData();
        initViewOper();
    }

    @Override
    public void initView() {
        mTvRemark = findViewById(R.id.harvest_remark_dialog_text);
        mEditText = findViewById(R.id.harvest_remark_dialog_edit);
        mClose = findViewById(R.id.harvest_remark_dialog_close);
        mSave = findViewById(R.id.harvest_remark_dialog_save);
    }

    @Override
    public void initData() {
        mTvRemark.setText(remark);
        // Both views get the remark, so whichever one is visible shows it, and the edit box starts
        // with the old text.
        mEditText.setText(remark);
        mTvRemark.setVisibility(editable ? View.GONE : View.VISIBLE);
        mEditText.setVisibility(editable ? View.VISIBLE : View.GONE);
        mSave.setVisibility(editable ? View.VISIBLE : View.GONE);
        mClose.setText(editable ? "取消" : "关闭");
    }

    @Override
    public void initViewOper() {
        mClose.setOnClickListener(v -> dismiss());
        mSave.setOnClickListener(v -> {
            if (mListener != null) {
                // The listener runs before dismiss and receives the trimmed text, so an all-space
                // edit arrives as an empty string.
                mListener.onClick(mEditText.getText().toString().trim());
            }
            dismiss();
        });
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public interface OnClickListener {
        /** text is the saved remark. */
        void onClick(String text);
    }
}
