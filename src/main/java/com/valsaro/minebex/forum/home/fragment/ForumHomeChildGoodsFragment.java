/*
 * Forum home tab that lists posts in a vertical RecyclerView through a RecyclerLoaderHelper built
 * in onCreate. The helper creates a ForumHomePostAdapter for the current tab, a ForumHomeReq for
 * mTabId, a common tag header and a listener that, for page 1 only, posts a ForumHomeRequestEvent
 * on EventBus with the outcome. A RefreshHandler made in onActivityCreated receives a short
 * delayed message after each completed request and, through scheduleRefresh, a longer timed one;
 * onDestroy clears both. Page changes are reported as vslide_show analytics events. Each
 * PatchProxy guard, when it reports support, runs accessDispatch in place of the method body.
 */
package com.valsaro.minebex.forum.home.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.minebex.common.analyse.AnalyseManager;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerLoaderHelper;
import com.valsaro.android.net.ApiRequestListener;
import com.valsaro.minebex.forum.home.adapter.ForumHomePostAdapter;
import com.valsaro.minebex.forum.home.event.ForumHomeRequestEvent;
import com.valsaro.minebex.forum.home.request.ForumHomeReq;
import com.valsaro.minebex.forum.post.model.ForumHomeReqResult;
import com.valsaro.minebex.forum.post.model.ForumPostData;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class ForumHomeChildGoodsFragment extends ForumHomeChildFragment {
    /**
     * Static redirect handle for this class's guards; the anonymous helper and listener declare
     * their own.
     */
    public static ChangeQuickRedirect patchRedirect;

    /**
     * Tab id, ad and tab name travel under key_tab_id, key_tab_ad and key_tab_tabName in the
     * arguments Bundle, which survives fragment recreation where plain fields would not.
     */
    public static ForumHomeChildGoodsFragment newInstance(String cid, String tabName, String ad) {
        if (PatchProxy.isSupport(new Object[]{cid, tabName, ad}, null, patchRedirect, true, 8962, new Class[]{String.class, String.class, String.class}, ForumHomeChildGoodsFragment.class)) {
            return (ForumHomeChildGoodsFragment) PatchProxy.accessDispatch(new Object[]{cid, tabName, ad}, null, patchRedirect, true, 8962, new Class[]{String.class, String.class, String.class}, ForumHomeChildGoodsFragment.class);
        }
        ForumHomeChildGoodsFragment fragment = new ForumHomeChildGoodsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_tab_id", cid);
        bundle.putString("key_tab_ad", ad);
        bundle.putString("key_tab_tabName", tabName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{savedInstanceState}, this, patchRedirect, false, 8963, new Class[]{Bundle.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{savedInstanceState}, this, patchRedirect, false, 8963, new Class[]{Bundle.class}, Void.TYPE);
            return;
        }
        super.onCreate(savedInstanceState);
        // Anonymous helper assigned to the inherited mLoaderHelper; its overrides read mTab,
        // mTabId and the view fields when they run, not when this object is built.
        mLoaderHelper = new RecyclerLoaderHelper<ForumHomeReqResult, ForumPostData>() {
            public static ChangeQuickRedirect patchRedirect;
            @Override
            public BaseRecyclerAdapter<ForumPostData> createAdapter() {
                if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 8956, new Class[0], BaseRecyclerAdapter.class)) {
                    return (BaseRecyclerAdapter) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 8956, new Class[0], BaseRecyclerAdapter.class);
                }
                // Also stored in mAdapter so the fragment keeps a typed handle on the same adapter
                // the helper receives.
                mAdapter = new ForumHomePostAdapter(ForumHomeChildGoodsFragment.this);
                mAdapter.setTab(mTab);
                return mAdapter;
            }

            @Override
            public RecyclerView.LayoutManager createLayoutManager() {
                if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 8957, new Class[0], RecyclerView.LayoutManager.class)) {
                    return (RecyclerView.LayoutManager) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 8957, new Class[0], RecyclerView.LayoutManager.class);
                }
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                return layoutManager;
            }

            @Override
            public PageRequest<ForumHomeReqResult> createRequest() {
                if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 8958, new Class[0], PageRequest.class)) {
                    return (PageRequest) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 8958, new Class[0], PageRequest.class);
                }
                // mTabId is read each time a request is created, so a new request uses the tab id
                // current at that moment.
                return new ForumHomeReq(mTabId);
            }

            @Override
            public View createHeaderView(LayoutInflater inflater, ViewGroup container) {
                if (PatchProxy.isSupport(new Object[]{inflater, container}, this, patchRedirect, false, 8959, new Class[]{LayoutInflater.class, ViewGroup.class}, View.class)) {
                    return (View) PatchProxy.accessDispatch(new Object[]{inflater, container}, this, patchRedirect, false, 8959, new Class[]{LayoutInflater.class, ViewGroup.class}, View.class);
                }
                View headView = inflater.inflate(com.valsaro.minebex.forum.R.layout.layout_forum_home_child_common_head, container, false);
                // Keeps the header at least one pixel tall even when its tag views hold nothing.
                headView.setMinimumHeight(1);
                // The tag container and tag list are kept in inherited fields; this method only
                // looks them up.
                mTagContainer = (LinearLayout) headView.findViewById(com.valsaro.minebex.forum.R.id.ll_tag_container);
                mTagRecyclerView = (RecyclerView) headView.findViewById(com.valsaro.minebex.forum.R.id.rv_tag);
                return headView;
            }

            @Override
            public ApiRequestListener<ForumHomeReqResult> createRequestListener() {
                if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 8960, new Class[0], ApiRequestListener.class)) {
                    return (ApiRequestListener) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 8960, new Class[0], ApiRequestListener.class);
                }
                // Raw listener type: onRequestSuccess receives Object and casts it to
                // ForumHomeReqResult, so any other result type throws ClassCastException.
                return new ApiRequestListener() {

                    public static ChangeQuickRedirect patchRedirect;

                    // Only forwards; the PatchProxy guard sits in handleSuccess.
                    @Override
                    public void onRequestSuccess(Object result) {
                        handleSuccess((ForumHomeReqResult) result);
                    }

                    public void handleSuccess(ForumHomeReqResult result) {
                        if (PatchProxy.isSupport(new Object[]{result}, this, patchRedirect, false, 8953, new Class[]{ForumHomeReqResult.class}, Void.TYPE)) {
                            PatchProxy.accessDispatch(new Object[]{result}, this, patchRedirect, false, 8953, new Class[]{ForumHomeReqResult.class}, Void.TYPE);
                            return;
                        }
                        // Only page 1 reports, carrying result.isSuccess(); later pages post
                        // nothing, and result must be non-null here.
                        if (getCurrentPage() == 1) {
                            //第一页请求完成，发送结果事件
                            EventBus.getDefault().post(new ForumHomeRequestEvent(result.isSuccess()));
                        }
                    }

                    @Override
                    public void onRequestFailed(Exception exception) {
                        if (PatchProxy.isSupport(new Object[]{exception}, this, patchRedirect, false, 8954, new Class[]{Exception.class}, Void.TYPE)) {
                            PatchProxy.accessDispatch(new Object[]{exception}, this, patchRedirect, false, 8954, new Class[]{Exception.class}, Void.TYPE);
                            return;
                        }
                        // A failure on page 1 is reported as false, the same event a page-1 result
                        // with isSuccess() false produces.
                        if (getCurrentPage() == 1) {
                            //第一页请求失败，发送失败事件
                            EventBus.getDefault().post(new ForumHomeRequestEvent(false));
                        }
                    }

                    @Override
                    public void onRequestComplete() {
                        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 8955, new Class[0], Void.TYPE)) {
                            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 8955, new Class[0], Void.TYPE);
                            return;
                        }
                        // After each completed request, message 2000 is queued with a 500 ms
                        // delay; before onActivityCreated creates mHandler nothing is queued.
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(2000, 500);
                        }
                    }
                };
            }

            @Override
            public void onPageChanged(int position) {
                if (PatchProxy.isSupport(new Object[]{new Integer(position)}, this, patchRedirect, false, 8961, new Class[]{Integer.TYPE}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{new Integer(position)}, this, patchRedirect, false, 8961, new Class[]{Integer.TYPE}, Void.TYPE);
                    return;
                }
                // The superclass runs first, then the analytics params are built; num is page
                // minus one, so page 1 reports 0 and page 3 reports 2.
                super.onPageChanged(position);
                Map<String, Object> params = new HashMap<>();
                params.put("router", "bb/forum/home_hot_topic");
                params.put("tab", mTab);
                params.put("num", getCurrentPage() - 1);
                AnalyseManager.getInstance().onEvent("vslide_show", params);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{savedInstanceState}, this, patchRedirect, false, 8964, new Class[]{Bundle.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{savedInstanceState}, this, patchRedirect, false, 8964, new Class[]{Bundle.class}, Void.TYPE);
            return;
        }
        super.onActivityCreated(savedInstanceState);
        // Only created when absent, so a second onActivityCreated keeps the existing handler and
        // whatever it has queued.
        if (mHandler == null)
            mHandler = new RefreshHandler(ForumHomeChildGoodsFragment.this);
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 8965, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 8965, new Class[0], Void.TYPE);
            return;
        }
        super.onDestroy();
        // removeCallbacksAndMessages(null) drops every pending message and Runnable, including the
        // 2000 and 1001 messages queued in this class, so none run after destruction; mHandler
        // itself stays set.
        if (mHandler != null) {
            //移除未处理的任务
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean scheduleRefresh() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 8966, new Class[0], Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 8966, new Class[0], Boolean.TYPE)).booleanValue();
        }
        // Returns the superclass's verdict, which stays true even when mHandler is null and
        // nothing is scheduled.
        if (super.scheduleRefresh()) {
            if (mHandler != null) {
                //移除未处理的任务，重新定时刷新
                mHandler.removeCallbacksAndMessages(null);
                // Clearing the queue first also drops any pending message 2000, so only one 1001
                // message, due after 600000 ms (10 minutes), stays queued.
                mHandler.sendEmptyMessageDelayed(1001, 600000L);
                // Tip 2 is hidden only when a tip manager exists and reports it showing.
                boolean isRefreshEBtnVisiable = mTipManager != null && mTipManager.isShowing(2);
                if (isRefreshEBtnVisiable) {
                    mTipManager.hide(2);
                }
            }
            return true;
        }
        return false;
    }
}
