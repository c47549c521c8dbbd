/*
 * Inflates the tool layout as this fragment's content and reports a fixed module name to the host
 * activity. It does this once when the content view is created and again each time the fragment
 * becomes visible.
 */
package com.obterel.yuerbao.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.main.AppResources;
import com.valsaro.android.app.LoadingHost;
import com.valsaro.android.fragment.BaseFragment;
import com.valsaro.android.nuwa.Hack;

public class ToolFragment extends BaseFragment {

    public ToolFragment() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the caller attaches the returned view to container.
        View containerView = inflater.inflate(AppResources.Layout.fragment_tool, container, false);
        trackHomeModule();
        return containerView;
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // The module name is set again when the fragment becomes visible.
        if (isVisibleToUser) {
            trackHomeModule();
        }
    }

    /**
     * The cast is unchecked, so a host activity that does not implement LoadingHost throws
     * ClassCastException here.
     */
    private void trackHomeModule() {
        ((LoadingHost) getHostActivity()).setModuleName("首页模块");
    }

}
