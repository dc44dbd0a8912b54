/*
 * Shows the home screen's 项目 tab as a single centered TextView built in code, with no layout file,
 * so this tab loads no data and handles no taps.
 */
package com.example.tjhd.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.base.BaseFragment;

//首页项目
public class mainFragmentProject extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(getActivity());
        title.setText("项目");
        // TextView.setTextSize(float) takes sp, so the size follows the user's font scale.
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        return title;
    }
}
