/*
 * A test fragment that fills its container with a large red label on gray, centered, reading "pos
 * : " followed by the integer argument "pos". Arguments must be set before the view is created; a
 * missing "pos" key shows 0.
 */
package com.obterel.yuerbao.video.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valsaro.android.base.fragment.BaseFragment;

public class RGBFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        TextView textView = new TextView(getActivity());
        // The label text comes from the fragment arguments, so each page shows the index it was
        // created with.
        textView.setText("pos : " + getArguments().getInt("pos"));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(32);
        textView.setTextColor(Color.RED);
        textView.setBackgroundColor(Color.GRAY);
        layout.addView(textView);
        return layout;
    }

}
