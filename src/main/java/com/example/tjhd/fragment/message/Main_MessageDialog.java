/*
 * Builds the message filter dialog. Each name in TYPES becomes a RadioButton added to the group at
 * runtime, and the one equal to the passed type is checked. The switch starts from the passed
 * warning flag. The confirm button reads the checked button's text and the switch, hands both to
 * the listener and closes the dialog.
 */
package com.example.tjhd.fragment.message;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.example.tjhd.R;

/**
 * 消息筛选：消息类型（单选）和只看预警开关，打开时显示当前筛选，点确定回传并关闭
 */
public class Main_MessageDialog extends Dialog {
    private static final String[] TYPES = {"全部", "系统消息", "预警消息", "审批消息", "项目消息"};
    private Activity act;
    private String type;
    private boolean warning;
    private OnMyClickListener listener;

    public Main_MessageDialog(Activity context, String type, boolean warning) {
        super(context);
        act = context;
        this.type = type;
        this.warning = warning;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_message_dialog);
        RadioGroup mTypeGroup = findViewById(R.id.main_message_dialog_type);
        Switch mWarningSwitch = findViewById(R.id.main_message_dialog_warning);
        Button mButton = findViewById(R.id.main_message_dialog_button);

        for (String name : TYPES) {
            RadioButton radioButton = new RadioButton(act);
            radioButton.setText(name);
            mTypeGroup.addView(radioButton);
            // RadioGroup gives each added button a generated id, which check uses here. A type
            // that is not in TYPES leaves no button checked.
            if (name.equals(type)) {
                mTypeGroup.check(radioButton.getId());
            }
        }
        mWarningSwitch.setChecked(warning);

        mButton.setOnClickListener(v -> {
            RadioButton checked = findViewById(mTypeGroup.getCheckedRadioButtonId());
            // With nothing checked, the group returns -1, findViewById finds nothing and the
            // result falls back to 全部.
            String checkedType = checked == null ? "全部" : checked.getText().toString();
            if (listener != null) {
                listener.onMyClick(checkedType, mWarningSwitch.isChecked());
            }
            // The dialog closes even when no listener is set.
            dismiss();
        });
    }

    public void setOnMyClickListener(OnMyClickListener listener) {
        this.listener = listener;
    }

    public interface OnMyClickListener {
        void onMyClick(String type, boolean warning_status);
    }
}
