/*
 * Shows a guide layout as a dialog dimmed to 0.8 that closes on a tap on its root view.
 * newInstance takes no arguments, and the dialog keeps no state.
 */
package com.obterel.yuerbao.tool.knowledge.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.dialog.DimDialogFragment;
import com.obterel.yuerbao.tool.ToolResources;

public class KnowGudieDialogFragment extends DimDialogFragment implements View.OnClickListener {
    public static KnowGudieDialogFragment newInstance() {
        return new KnowGudieDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ToolResources.LayoutRes.know_poster_guide_dialog, container, false);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    protected float getDimAmount() {
        return 0.8f;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
