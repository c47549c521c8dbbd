package com.valsaro.android.share;

import android.content.Context;

import com.valsaro.android.analyse.superclass.AnalyseFragment;
import com.valsaro.android.share.view.ShareDialog;
import com.valsaro.android.share.view.ShareMenuAdapter;

/**
 * Fragment with the share dialog: showShareDialog shows the destinations, the pick comes to onShareDialogClick.
 */
public class BaseShareFragment extends AnalyseFragment implements ShareMenuAdapter.ShareDialogListener {

    /**
     * @return the share type when destinations name only one (no dialog is shown then), else 0
     */
    protected int showShareDialog(Context context, String destinations) {
        return new ShareDialog().showAndGetType(context, destinations, this);
    }

    protected int resolveShareType(Context context, String destinations) {
        return showShareDialog(context, destinations);
    }

    @Override
    public void onShareDialogClick(int shareType) {
    }

    @Override
    public void onShareDialogDismiss() {
    }
}
