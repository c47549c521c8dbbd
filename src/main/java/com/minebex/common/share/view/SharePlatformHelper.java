package com.minebex.common.share.view;

import android.content.Context;

import com.valsaro.android.share.view.ShareMenuAdapter;

/**
 * Shows the share dialog for a channel string ("timeline_weixin_qzone_qq" ...).
 */
public class SharePlatformHelper {

    /**
     * @return the share type when the channel names only one destination (no dialog then), else 0 and the pick
     * comes to the listener
     */
    public int resolveShareType(Context context, String channel, final ShareDialog.OnShareClickListener listener) {
        return new ShareDialog().showAndGetType(context, channel, new ShareMenuAdapter.ShareDialogListener() {
            @Override
            public void onShareDialogClick(int shareType) {
                listener.onShareClick(shareType);
            }

            @Override
            public void onShareDialogDismiss() {
                listener.onDismiss();
            }
        });
    }
}
