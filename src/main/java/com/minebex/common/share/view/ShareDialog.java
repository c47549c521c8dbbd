package com.minebex.common.share.view;

/**
 * The share dialog (com.valsaro.android.share.view.ShareDialog) with the listener form of this library.
 */
public class ShareDialog extends com.valsaro.android.share.view.ShareDialog {

    public interface OnShareClickListener {
        void onShareClick(int type);

        void onDismiss();
    }
}
