/*
 * A base page that hands view building and reloading to a ViewStrategy and request handling to a
 * RequestController, and answers the page framework's callbacks from those two objects. onCreate
 * builds both and links them, so onCreateView and every getter that reads viewStrategy depend on
 * it having run first; onDestroyView releases the controller and destroys the strategy. Analytics
 * hooks come from the same objects: the strategy's recycler view supplies a view analyser that
 * also serves as page listener, and an AdapterStrategy may supply a data analyser. Subclasses
 * change behaviour by overriding createViewStrategy, retryLoad or the dialog hook.
 */
package com.valsaro.android.frame;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.android.analyse.DataAnalyser;
import com.valsaro.android.analyse.PageListener;
import com.valsaro.android.analyse.RecyclerViewAnalyser;
import com.valsaro.android.analyse.ViewAnalyser;
import com.valsaro.android.base.dialog.LoadingDialog;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.frame.adapter.AdapterStrategy;
import com.valsaro.android.frame.viewstrategy.DefaultViewStrategy;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.android.widget.ptr.PtrDefaultFrameLayout;
import com.valsaro.android.widget.ptr.PtrRecyclerView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Deprecated
public abstract class FrameFragment extends BaseFragment implements FrameView {
    /**
     * Created in onCreate and passed to viewStrategy, so the fragment and the strategy hold the
     * same controller; released in onDestroyView.
     */
    private RequestController delegate;
    private ViewStrategy viewStrategy;
    /**
     * When set and PatchProxy supports a method, each guarded method returns PatchProxy's result
     * instead of running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 5309)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 5309);
            return;
        }
        super.onCreate(savedInstanceState);
        // The controller is built before the strategy so it can be handed over at once;
        // createViewStrategy runs here, before onCreateView, so an override cannot rely on the
        // fragment's view existing yet.
        delegate = new RequestController.DefaultImpl(this);
        viewStrategy = createViewStrategy();
        viewStrategy.setRequestController(delegate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 5310)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 5310);
        }
        // The whole layout comes from the strategy, which needs viewStrategy to have been built in
        // onCreate.
        return viewStrategy.createView(inflater, container);
    }

    /**
     * 重新加载
     */
    protected void retryLoad() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5311)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 5311);
            return;
        }
        // Retry goes through the strategy's reload rather than straight to the controller.
        viewStrategy.reload();
    }

    public void addRequest(BaseApiRequest request) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{request}, this, changeQuickRedirect, false, 5312)) {
            PatchProxy.accessDispatchVoid(new Object[]{request}, this, changeQuickRedirect, false, 5312);
            return;
        }
        // Requests go to the shared controller that onDestroyView releases.
        delegate.addRequest(request);
    }

    protected ViewStrategy createViewStrategy() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5314)) {
            return (ViewStrategy) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5314);
        }
        // Subclasses override this to change layout and loading; getDataAnalysers reports a data
        // analyser only when the returned strategy is an AdapterStrategy.
        return new DefaultViewStrategy();
    }

    @Override
    public EmptyView getEmptyView() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5315)) {
            return (EmptyView) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5315);
        }
        return viewStrategy.getEmptyView();
    }

    public PtrRecyclerView getRecyclerView() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5316)) {
            return (PtrRecyclerView) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5316);
        }
        return viewStrategy.getRecyclerView();
    }


    @Override
    public PtrDefaultFrameLayout getPtrLayout() {
        // The recycler view doubles as the pull-to-refresh layout, so both getters reach the same
        // object.
        return getRecyclerView();
    }

    @Override
    public Map<String, Object> getExtraParams() {
        return null;
    }

    @Override
    public View.OnClickListener getRetryClickListener() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5317)) {
            return (View.OnClickListener) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5317);
        }
        // A new listener is built on each call, and its click runs retryLoad, so overriding
        // retryLoad changes what the retry button does.
        return new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, changeQuickRedirect, false, 5308)) {
                    PatchProxy.accessDispatchVoid(new Object[]{v}, this, changeQuickRedirect, false, 5308);
                    return;
                }
                retryLoad();
            }
        };
    }

    @Override
    public void handleException(Exception e) {
    }

    @Override
    public List<ViewAnalyser> getViewAnalysers() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5318)) {
            return (List<ViewAnalyser>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5318);
        }
        // instanceof is false for null, so this acts as a null check: without a recycler view the
        // method returns null, not an empty list.
        if (getRecyclerView() instanceof PtrRecyclerView) {
            List<ViewAnalyser> trackers = new ArrayList<>();
            trackers.add(new RecyclerViewAnalyser(getRecyclerView()));
            return trackers;
        } else {
            return null;
        }
    }

    /**
     * The view analysers are this page's listeners, so they report when the page ends.
     */
    @Override
    public List<PageListener> getPageListener() {
        List<ViewAnalyser> analysers = getViewAnalysers();
        // Copies the analysers into a new PageListener list; a null analyser list stays null
        // rather than becoming empty.
        return analysers == null ? null : new ArrayList<PageListener>(analysers);
    }

    @Override
    public List<DataAnalyser> getDataAnalysers() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5319)) {
            return (List<DataAnalyser>) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5319);
        }
        // Both conditions must hold or null is returned; getDataAnalyser is called twice, so the
        // list holds whatever the second call returns.
        if (viewStrategy instanceof AdapterStrategy && ((AdapterStrategy) viewStrategy).getDataAnalyser() != null) {
            List<DataAnalyser> trackers = new ArrayList<>();
            trackers.add(((AdapterStrategy) viewStrategy).getDataAnalyser());
            return trackers;
        } else {
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5320)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 5320);
            return;
        }
        // The controller is released before the strategy is destroyed, and both happen before the
        // base class tears down the view.
        delegate.release();
        viewStrategy.destroy();
        super.onDestroyView();
    }

    @Override
    public Dialog createLoadingDialog(BaseApiRequest request) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{request}, this, changeQuickRedirect, false, 5322)) {
            return (Dialog) PatchProxy.accessDispatch(new Object[]{request}, this, changeQuickRedirect, false, 5322);
        }
        // The dialog text comes from the request, and its context is the hosting activity from
        // getActivity().
        return new LoadingDialog(getActivity(), request.getLoadingMessage());
    }
}
