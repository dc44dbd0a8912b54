/*
 * Inflates dialog_harvest_type in onCreate and fills its title, hint and two option views from the
 * strings the constructor stored. A tap on either option goes through pick, which hands that
 * option's string to the listener when one is set and then dismisses the dialog.
 */
package com.example.tjhd.project_details.harvest_square.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.example.tjhd.R;

/**
 * Asks for one of two options under a title and a hint. The picked option's text goes to the
 * listener and the dialog closes.
 */
public class HarvestTypeDialog extends Dialog {
    private final String title, option1, option2, hint;
    /**
     * Null until setOnClickListener is called; a tap then only closes the dialog.
     */
    private OnClickListener mListener;

    public HarvestTypeDialog(Activity activity, String title, String option1, String option2, String hint) {
        super(activity);
        this.title = title;
        this.option1 = option1;
        this.option2 = option2;
        this.hint = hint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_harvest_type);
        ((TextView) findViewById(R.id.dialog_harvest_type_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_harvest_type_hint)).setText(hint);
        TextView mTvOption1 = findViewById(R.id.dialog_harvest_type_option1);
        TextView mTvOption2 = findViewById(R.id.dialog_harvest_type_option2);
        mTvOption1.setText(option1);
        mTvOption2.setText(option2);
        // Each lambda passes the constructor's string, not the view's current text.
        mTvOption1.setOnClickListener(v -> pick(option1));
        mTvOption2.setOnClickListener(v -> pick(option2));
    }

    private void pick(String text) {
        if (mListener != null) {
            mListener.onClick(text);
        }
        // Runs after the callback, and also runs when no listener is set.
        dismiss();
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
    }

    public interface OnClickListener {
        void onClick(String text);
    }
}
