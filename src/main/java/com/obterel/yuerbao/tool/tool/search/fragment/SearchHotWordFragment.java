/*
 * Shows the stored hot search words in a vertical RecyclerView and keeps that list current.
 * onCreateView inflates the list, builds its adapter and item decoration, fills it from
 * HotWordStore and fetches the input method manager. onViewCreated and onDestroyView bracket an
 * EventBus registration, so HotWordEvent posts are delivered on the main thread to the adapter
 * while the view exists. Each time the fragment becomes visible again it reloads the words from
 * the store, and scrolling down faster than SearchConfig.scrollThreshold hides the soft keyboard.
 */
package com.obterel.yuerbao.tool.tool.search.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.tool.search.SearchConfig;
import com.obterel.yuerbao.tool.tool.search.adapter.HotWordAdapter;
import com.obterel.yuerbao.tool.tool.search.event.HotWordEvent;
import com.obterel.yuerbao.tool.tool.utils.HotWordStore;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.utils.DensityUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchHotWordFragment extends BaseFragment {
    /**
     * Patch hook checked at the top of every method here. When it is set and PatchProxy reports
     * support for that method's index, the call is handed to the patch and the method's own body
     * is skipped.
     */
    public static ChangeQuickRedirect changeRedirect;
    /**
     * Created in initRecyclerView. loadHotWords checks it for null, and both the item decoration
     * and the event handler read it.
     */
    private HotWordAdapter adapter;
    private InputMethodManager inputMethodManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, changeRedirect, false, 4122)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, changeRedirect, false, 4122);
        }
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(ToolResources.Layout.tool_fragment_search_hot_key, null);
        // initRecyclerView must run before loadHotWords, because loadHotWords does nothing while
        // adapter is still null.
        initRecyclerView(recyclerView);
        loadHotWords();
        // Only the scroll listener reads this, and scrolling can start only after this method
        // returns the view, so it is set by then.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{view, savedInstanceState}, this, changeRedirect, false, 4123)) {
            PatchProxy.accessDispatchVoid(new Object[]{view, savedInstanceState}, this, changeRedirect, false, 4123);
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        // Registering here and unregistering in onDestroyView limits event delivery to the
        // lifetime of the view, which is when adapter exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 4124)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeRedirect, false, 4124);
            return;
        }
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{new Boolean(hidden)}, this, changeRedirect, false, 4125)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Boolean(hidden)}, this, changeRedirect, false, 4125);
        } else {
            // Only the change to visible reloads, so words saved to the store while hidden show up
            // when the fragment is shown again. Hiding does nothing.
            if (!hidden) {
                loadHotWords();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HotWordEvent event) {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{event}, this, changeRedirect, false, 4126)) {
            PatchProxy.accessDispatchVoid(new Object[]{event}, this, changeRedirect, false, 4126);
            return;
        }
        // Event results go through updateHotWords, while stored words go through replaceHotWords
        // in loadHotWords.
        adapter.updateHotWords(event.result.mHotKeywords);
    }

    private void initRecyclerView(RecyclerView recyclerView) {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[]{recyclerView}, this, changeRedirect, false, 4127)) {
            PatchProxy.accessDispatchVoid(new Object[]{recyclerView}, this, changeRedirect, false, 4127);
            return;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                if (changeRedirect != null && PatchProxy.isSupport(new Object[]{outRect, new Integer(itemPosition), parent}, this, changeRedirect, false, 4120)) {
                    PatchProxy.accessDispatchVoid(new Object[]{outRect, new Integer(itemPosition), parent}, this, changeRedirect, false, 4120);
                    return;
                }
                // The adapter decides for each position whether it gets spacing. Those positions
                // get a 9 dp bottom offset converted to pixels; the others get no offset from this
                // decoration.
                if (adapter.shouldDecorate(itemPosition)) {
                    outRect.set(0, 0, 0, DensityUtils.dpToPx(9));
                }
            }
        });
        adapter = new HotWordAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (changeRedirect != null && PatchProxy.isSupport(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, changeRedirect, false, 4121)) {
                    PatchProxy.accessDispatchVoid(new Object[]{recyclerView, new Integer(dx), new Integer(dy)}, this, changeRedirect, false, 4121);
                    return;
                }
                // Only downward scrolls larger than scrollThreshold in one callback hide the
                // keyboard. Upward scrolls have a negative dy and never do.
                if (dy > SearchConfig.scrollThreshold) {
                    View focus = getActivity().getCurrentFocus();
                    if (focus != null) {
                        inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                }
            }
        });
    }

    private void loadHotWords() {
        if (changeRedirect != null && PatchProxy.isSupport(new Object[0], this, changeRedirect, false, 4128)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeRedirect, false, 4128);
            return;
        }
        // Reads the saved words from the store on every call, so each reload reflects its current
        // contents.
        List<String> hotWords = HotWordStore.getInstance(getActivity()).getHotWords();
        if (adapter != null) {
            adapter.replaceHotWords(hotWords);
        }
    }

}
