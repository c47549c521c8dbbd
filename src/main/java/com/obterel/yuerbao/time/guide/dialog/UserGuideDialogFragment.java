/*
 * Base for guide dialogs that passes each dismissal to one settable listener, which UserGuideStep
 * uses to open the next step; the listener receives null instead of the dialog.
 */
package com.obterel.yuerbao.time.guide.dialog;

import android.content.DialogInterface;

import com.valsaro.android.base.fragment.BaseDialogFragment;

public class UserGuideDialogFragment extends BaseDialogFragment {
    private DialogInterface.OnDismissListener dismissListener;

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
    }
}
