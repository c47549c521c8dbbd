/*
 * Describes what a hybrid web page may ask of its host screen: custom menu items, a loading
 * indicator, menu visibility, turning off pull-to-refresh and picking a file into a ValueCallback.
 * It also inherits listener registration.
 */
package com.obterel.yuerbao.hybrid;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;

import com.valsaro.android.hbhybrid.ListenerRegistry;

public interface HybridViewCallback extends ListenerRegistry {
    void showCustomMenuItem(String itemIdentity, View.OnClickListener clickListener);

    void showLoading(String message);

    void dismissLoading();

    void setMenuGroupVisible(boolean visible);

    void disablePullToRefresh();

    void openFileChooser(ValueCallback<Uri> uriValueCallback);
}
