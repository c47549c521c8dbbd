/*
 * Dialog with an 80 percent dim behind it that inflates a fixed layout and closes when its
 * acknowledge view is tapped. newInstance takes no arguments, so the dialog carries no state. This
 * fragment is the only click listener it registers, so the onClick method only dismisses the
 * dialog.
 */
package com.valsaro.minebex.forum.sendpost.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.dialog.DimDialogFragment;
import com.valsaro.minebex.forum.R;

public class AddAskPostSpecDialogFragment extends DimDialogFragment implements View.OnClickListener {

    public static AddAskPostSpecDialogFragment newInstance() {
        return new AddAskPostSpecDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity())
                .inflate(R.layout.yuer_ask_post_spec_dialog, container, false);
        rootView.findViewById(R.id.tv_ask_post_spec_know).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected float getDimAmount() {
        // Value handed to the DimDialogFragment base for dimming the screen behind the dialog.
        return 0.8f;
    }
}
