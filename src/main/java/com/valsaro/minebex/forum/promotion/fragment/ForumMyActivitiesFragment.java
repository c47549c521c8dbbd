/*
 * Shows the signed-in user's activity list as a paged RecyclerView, with the request, adapter,
 * callback, layout manager and empty-state settings all supplied by hooks of an anonymous
 * RecyclerPageLoader. The createAdapter hook stores the adapter in myActivitiesAdapter. The
 * success callback and the item decoration both read that field, so they depend on that hook
 * having run first. Loading starts in onActivityCreated, and only when the login check passes.
 */
package com.valsaro.minebex.forum.promotion.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.model.ForumMyActivityData;
import com.valsaro.minebex.forum.post.model.ForumMyActivityItem;
import com.valsaro.minebex.forum.post.request.MyActivityRequest;
import com.valsaro.minebex.forum.promotion.adapter.MyActivityAdapter;
import com.valsaro.minebex.forum.utils.ForumNavigator;

import java.util.HashMap;
import java.util.Map;

public class ForumMyActivitiesFragment extends BaseFragment {

    /**
     * Assigned only inside createAdapter, and null until the loader calls that hook.
     */
    private MyActivityAdapter myActivitiesAdapter;

    /**
     * Each override below is a factory the loader calls; the fragment keeps no other loading state
     * of its own.
     */
    private RecyclerPageLoader<ForumMyActivityData, ForumMyActivityItem> myActivitiesLoader
            = new RecyclerPageLoader<ForumMyActivityData, ForumMyActivityItem>() {

        @Override
        public PageRequest<ForumMyActivityData> createRequest() {
            return new MyActivityRequest();
        }

        @Override
        public LoadMoreRecyclerAdapter<ForumMyActivityItem> createAdapter() {
            myActivitiesAdapter = new MyActivityAdapter(ForumMyActivitiesFragment.this, null);
            return myActivitiesAdapter;
        }

        @Override
        public ResultCallback<ForumMyActivityData> createCallback() {
            return new ResultCallback<ForumMyActivityData>() {
                @Override
                public void onSuccess(ForumMyActivityData data) {
                    // Every time onSuccess fires, the adapter's current user is replaced with the
                    // user object carried by that response.
                    myActivitiesAdapter.setCurrentUser(data.mUser);
                }

                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onFinish() {

                }
            };
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            // Reads the loader's recyclerView, so that view must already exist when
            // createLayoutManager is called.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Header and footer rows get no spacing, and other rows get a 10dp gap above.
                    // The last adapter position also gets 10dp below unless it is a header or
                    // footer: with getItemCount() of 6, position 5 gets top and bottom, and
                    // positions before it get top only.
                    int position = parent.getChildAdapterPosition(view);
                    if (myActivitiesAdapter.isHeader(position) || myActivitiesAdapter.isFooter(position)) {
                        outRect.set(0, 0, 0, 0);
                    } else if (position == myActivitiesAdapter.getItemCount() - 1) {//最后一个
                        outRect.set(0, AndroidUtils.dp2px(10.0F), 0, AndroidUtils.dp2px(10.0F));
                    } else {
                        outRect.set(0, AndroidUtils.dp2px(10.0F), 0, 0);
                    }
                }
            });
            return llm;
        }

        @Override
        protected Map<String, Object> getEmptyConfig() {
            // The values are resource ids (ints), not resolved strings or drawables, stored under
            // the keys imageResource, text and textSub.
            Map<String, Object> config = new HashMap<>();
            config.put("imageResource", R.drawable.img_common);
            config.put("text", R.string.empty_forum_my_activity_title);
            config.put("textSub", R.string.empty_forum_my_activity_subtitle);
            return config;
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return myActivitiesLoader.createFragmentView(this, inflater, container);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the login check fails, nothing is requested and the list stays unloaded.
        if (ForumNavigator.checkLogin(getActivity())){
            myActivitiesLoader.refresh();
        }
    }
}
