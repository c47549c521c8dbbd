/*
 * Shows the album list page, made of a header layout and a list fed by a paged loader. The loader
 * field builds the adapter, a vertical LinearLayoutManager, a TimeAlbumHomeRequest and the
 * callback that handles the response, and createView must run before startLoad. When the current
 * baby can be edited, an always-shown "导入" action bar item opens the media picker through
 * EventPostHelper. Activity results are passed back to that same helper. Tapping the security area
 * opens a hybrid web page through HybridRouter.
 */
package com.obterel.yuerbao.tool.time.album.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.hybrid.HybridRouter;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.time.album.model.TimeAlbumHomeResult;
import com.obterel.yuerbao.tool.time.post.helper.EventPostHelper;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.adapter.BaseListAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.net.NetCallback;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 相册首页
 */
@PageName(value = "相册首页")
public class TimeAlbumHomeFragment extends BaseFragment {

    /**
     * When set, the guarded methods of this class can be sent to PatchProxy.accessDispatch instead
     * of running their bodies; while it is null, every guard falls through.
     */
    public static ChangeQuickRedirect patchRedirect;
    private View securityView;
    /**
     * Filled in by the loader's createAdapter, so it stays null until the loader has built its
     * adapter; the page-1 callback relies on it being set by then.
     */
    private com.obterel.yuerbao.tool.time.album.adapter.TimeAlbumHomeAdapter adapter;
    /**
     * Created together with the fragment. Its overrides reach back into the fragment for the
     * Activity context and the adapter field.
     */
    private final com.valsaro.android.loader.PageListLoader<TimeAlbumHomeResult, Object> loader = new com.valsaro.android.loader.PageListLoader<TimeAlbumHomeResult, Object>() {

        public static ChangeQuickRedirect patchRedirect;

        @Override
        protected int getHeaderLayoutId() {
            return R.layout.time_header_album_home;
        }

        @Override
        public BaseListAdapter<Object> createAdapter() {
            if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2399)) {
                return (BaseListAdapter<Object>) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2399);
            }
            adapter = new com.obterel.yuerbao.tool.time.album.adapter.TimeAlbumHomeAdapter(TimeAlbumHomeFragment.this.getActivity(), null);
            return adapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2400)) {
                return (RecyclerView.LayoutManager) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2400);
            }
            return new LinearLayoutManager(TimeAlbumHomeFragment.this.getActivity());
        }

        @Override
        public com.valsaro.android.loader.PageRequest<TimeAlbumHomeResult> createRequest() {
            if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2401)) {
                return (com.valsaro.android.loader.PageRequest<TimeAlbumHomeResult>) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2401);
            }
            return new com.obterel.yuerbao.tool.time.album.request.TimeAlbumHomeRequest();
        }

        @Override
        public NetCallback<TimeAlbumHomeResult> createCallback() {
            if (patchRedirect != null && PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2402)) {
                return (NetCallback<TimeAlbumHomeResult>) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2402);
            }
            return new NetCallback<TimeAlbumHomeResult>() {

                public static ChangeQuickRedirect patchRedirect;

                @Override
                public void onSuccess(TimeAlbumHomeResult result) {
                    if (patchRedirect != null && PatchProxy.isSupport(new Object[]{result}, this, patchRedirect, false, 2398)) {
                        PatchProxy.accessDispatchVoid(new Object[]{result}, this, patchRedirect, false, 2398);
                        return;
                    }
                    if (getPage() == 1) {
                        adapter.addAll(0, result.getHeaders());
                        // Example: 0 headers and 0 list items shows the empty view with the
                        // search_empty text. 2 headers and 0 items, or 0 headers and 5 items,
                        // hides the empty view instead.
                        if (result.getHeaders().size() + result.getList().size() == 0) {
                            getEmptyView().showEmpty(R.string.search_empty, -1, null);
                        } else {
                            getEmptyView().setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onComplete() {

                }
            };
        }
    };


    /**
     * Sets only the analytics target argument, the same value the create and import fragments use.
     */
    public static TimeAlbumHomeFragment newInstance() {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[0], null, patchRedirect, true, 2404)) {
            return (TimeAlbumHomeFragment) PatchProxy.accessDispatch(new Object[0], null, patchRedirect, true, 2404);
        }
        TimeAlbumHomeFragment fragment = new TimeAlbumHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("analyse_target", "yb/time/album_home");
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, patchRedirect, false, 2405)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, patchRedirect, false, 2405);
        }
        ((com.valsaro.android.base.activity.BaseActivity) getActivity()).setTitleText(R.string.time_baby_album);
        // Turns on onCreateOptionsMenu, which adds the import item only for a baby that can be
        // edited.
        setHasOptionsMenu(true);
        // The loader inflates the page, so the security view has to be looked up in the view it
        // returns.
        View view = loader.createView(this, inflater, container);
        securityView = view.findViewById(R.id.fl_album_home_security);
        securityView.setOnClickListener(new View.OnClickListener() {

            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onClick(View v) {
                if (patchRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, patchRedirect, false, 2403)) {
                    PatchProxy.accessDispatchVoid(new Object[]{v}, this, patchRedirect, false, 2403);
                    return;
                }
                String url = "http://pages.example/album/security.html";
                // Opens a fixed hybrid page about album security; it does not depend on the
                // current baby.
                HybridRouter.open(url, getActivity());
            }
        });
        // Loading starts only after the view and its click listener are set up.
        loader.startLoad();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{menu, inflater}, this, patchRedirect, false, 2406)) {
            PatchProxy.accessDispatchVoid(new Object[]{menu, inflater}, this, patchRedirect, false, 2406);
            return;
        }
        // Without edit rights the menu is left as it was, with no import item, and the superclass
        // handles it.
        if (!BabyManager.getInstance().getCurrentBaby().canEdit()) {
            super.onCreateOptionsMenu(menu, inflater);
            return;
        }
        // Clearing first removes any items already in the menu. That makes the new item index 0,
        // which is why getItem(0) finds it on the next lines.
        menu.clear();
        menu.add(0, 1, 0, "导入");
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{item}, this, patchRedirect, false, 2407)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{item}, this, patchRedirect, false, 2407);
        }
        // Id 1 is the item added in onCreateOptionsMenu. No permission check is needed here
        // because that item only exists when canEdit is true.
        if (item.getItemId() == 1) {
            trackEvent("相册-右上角“导入”按钮点击");
            com.obterel.yuerbao.tool.time.post.helper.EventPostHelper.pickMedia(this, new int[]{
                    2, 3
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (patchRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, patchRedirect, false, 2408)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, patchRedirect, false, 2408);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to EventPostHelper, the helper whose pickMedia call received this
        // fragment, so it can act on whatever the picker sends back.
        EventPostHelper.onActivityResult(requestCode, resultCode, data, this);
    }
}
