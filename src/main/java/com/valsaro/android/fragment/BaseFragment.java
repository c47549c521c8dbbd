/*
 * Shared base for the app's fragments. Subclasses fill contentView, onCreateView returns it
 * unchanged, and h clears it again. The loading helpers forward to the object l() returns only
 * when it implements LoadingHost and is not finishing. j_ clears a Fragment field by reflection
 * and unregisters from the default EventBus.
 */
package com.valsaro.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.android.activity.LoadingHost;
import com.valsaro.android.nuwa.Hack;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class BaseFragment extends Fragment {

    /**
     * View that onCreateView returns; subclasses must assign it before that call, otherwise null
     * is returned.
     */
    protected View contentView;

    public BaseFragment() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return contentView;
    }

    @Override
    public boolean a(MenuItem item) { // 处理toolbar返回按钮
        // The object from l() is finished on the home item, but the result is still whatever
        // super.a returns.
        if (item.getItemId() == android.R.id.home) {
            l().finish();
        }
        return super.a(item);
    }

    protected void showLoading() {
        showLoadingMessage("\u52a0\u8f7d\u4e2d...");
    }

    protected void showLoadingMessage(String message) {
        showLoadingDialog(message, true);
    }

    protected void showLoadingDialog(String message, boolean show) {
        // Nothing happens when l() is null, is not a LoadingHost, or is finishing; the show flag
        // is passed on unchanged.
        if (l() != null && l() instanceof LoadingHost) {
            if (!l().isFinishing())
                ((LoadingHost) l()).showLoadingDialog(message, show);

        }
    }

    protected void hideLoading() {
        if (l() instanceof LoadingHost) {
            if (!l().isFinishing())
                ((LoadingHost) l()).dismissLoadingDialog();
        }
    }



    @Override
    public void h() {
        // Cleared here, so a later onCreateView returns null until a subclass sets contentView
        // again.
        contentView = null;
        super.h();
    }

    @Override
    public void j_() {
        // 通过反射将 Fragment 的字段 D 置空，并注销 EventBus
        try {
            // Any exception here is swallowed, so the EventBus unregister below is skipped too,
            // but super.j_() still runs.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("D");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
            if(EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
        }
        super.j_();
    }

}
