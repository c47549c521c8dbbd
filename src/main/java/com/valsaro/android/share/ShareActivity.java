package com.valsaro.android.share;

import android.content.Context;
import android.view.View;

import com.valsaro.android.analyse.superclass.AnalyseActivity;
import com.valsaro.android.share.view.ShareDialog;
import com.valsaro.android.share.view.ShareMenuAdapter;

/**
 * Activity with the share dialog: showShareDialog shows the destinations, the pick comes to onShareDialogClick.
 */
public class ShareActivity extends AnalyseActivity implements ShareMenuAdapter.ShareDialogListener {

    /**
     * @return the share type when destinations name only one (no dialog is shown then), else 0
     */
    protected int showShareDialog(Context context, String destinations) {
        return showShareDialog(context, destinations, null);
    }

    protected int showShareDialog(Context context, String destinations, View customView) {
        ShareDialog dialog = new ShareDialog();
        dialog.setCustomView(customView);
        return dialog.showAndGetType(context, destinations, this);
    }

    @Override
    public void onShareDialogClick(int shareType) {
    }

    @Override
    public void onShareDialogDismiss() {
    }
}
