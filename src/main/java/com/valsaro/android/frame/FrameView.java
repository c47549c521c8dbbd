/*
 * Callbacks a screen provides to the request machinery: its views, retry listener and analysers,
 * extra request parameters, error handling and a loading dialog per request.
 */
package com.valsaro.android.frame;

import android.app.Dialog;
import android.view.View;

import com.valsaro.android.analyse.DataAnalyser;
import com.valsaro.android.analyse.ViewAnalyser;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.android.widget.ptr.PtrDefaultFrameLayout;

import java.util.List;
import java.util.Map;

/**
 * What a request controller needs from the screen it works for.
 */
public interface FrameView {
    EmptyView getEmptyView();

    PtrDefaultFrameLayout getPtrLayout();

    /**
     * DefaultImpl adds each entry to every request it enqueues; null adds none.
     */
    Map<String, Object> getExtraParams();

    View.OnClickListener getRetryClickListener();

    void handleException(Exception e);

    List<ViewAnalyser> getViewAnalysers();

    List<DataAnalyser> getDataAnalysers();

    Dialog createLoadingDialog(BaseApiRequest request);
}
