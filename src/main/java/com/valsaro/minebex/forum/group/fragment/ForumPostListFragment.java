/*
 * Shows one tab of a forum group's post list as a paged, vertically scrolling list. The fragment's
 * arguments choose the request: tab type 1 loads posts by group, tab value and post id, and tab
 * type 2 loads them by tag. A RecyclerPageLoader owns the view, the adapter and the paging, and
 * the fragment starts it with refresh once its activity exists. Each page change is reported to
 * analytics, and each change of scroll direction is passed to the host activity. GroupEvent
 * messages from the event bus edit already loaded posts in place.
 */
package com.valsaro.minebex.forum.group.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minebex.common.analyse.AnalyseAgent;
import com.valsaro.android.analyse.annotations.AnalyseSkip;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.group.activity.ForumPostListActivity;
import com.valsaro.minebex.forum.post.adapter.PostListAdapter;
import com.valsaro.minebex.forum.post.model.ForumPostListData;
import com.valsaro.minebex.forum.post.model.Pins;
import com.valsaro.minebex.forum.post.model.Post;
import com.valsaro.minebex.forum.post.request.PostListRequest;
import com.valsaro.minebex.forum.post.request.TagPostListRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnalyseSkip
public class ForumPostListFragment extends BaseFragment {

    private String tabName;
    private String groupId;
    private String groupName;
    protected PostListAdapter adapter;
    protected RecyclerView recyclerView;
    private ScrollListener scrollListener;

    /**
     * tabType selects the request built in createRequest; onCreate defaults it to 1, and tabValue
     * to "1", when the arguments lack them.
     */
    private int tabType;
    private String tabValue;
    private String postId;

    /**
     * Packs all six values into the argument bundle under the same keys onCreate reads back, so
     * they are still there when the system recreates the fragment.
     */
    public static ForumPostListFragment newInstance(String groupId, String groupName, String postId, String tabName, int tabType, String tabValue) {
        ForumPostListFragment fragment = new ForumPostListFragment();
        Bundle args = new Bundle();
        args.putString("group_id", groupId);
        args.putString("group_name", groupName);
        args.putString("post_id", postId);
        args.putString("tab_name", tabName);
        args.putInt("tab_type", tabType);
        args.putString("tab_value", tabValue);
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerPageLoader<ForumPostListData, Post> loader = new RecyclerPageLoader<ForumPostListData, Post>() {

        @Override
        public LoadMoreRecyclerAdapter<Post> createAdapter() {
            // Also stores the adapter in the fragment field, because the event handler below reads
            // and edits its items directly.
            adapter = new PostListAdapter(ForumPostListFragment.this, new ArrayList<Post>(), groupId);
            return adapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            return layoutManager;
        }

        @Override
        public PageRequest<ForumPostListData> createRequest() {
            PageRequest<ForumPostListData> request = null;
            // Only tab types 1 and 2 build a request; any other value returns null.
            switch (tabType) {
                case 1:
                    request = new PostListRequest(groupId, tabValue, postId);
                    break;
                case 2:
                    request = new TagPostListRequest(tabValue, 2);
                    break;
            }
            return request;
        }

        @Override
        protected void onPageChanged(int lastItemPosition) {
            super.onPageChanged(lastItemPosition);
            Map<String, Object> param = new HashMap<>();
            param.put("router", "bb/forum/posts");
            param.put("tab", tabName);
            // The logged page number is one less than getRequestedPage, so a requested page of 3
            // is tracked as num 2.
            param.put("num", getRequestedPage() - 1);
            param.put("e_name", groupName);
            param.put("group_id", groupId);
            AnalyseAgent.peekInstance().trackEvent("vslide_show", param);
        }

        @Override
        protected Map<String, Object> getEmptyConfig() {
            Map<String, Object> map = new HashMap<>();
            map.put("text", R.string.empty_post_list_subtitle);
            return map;
        }
    };

    public interface ScrollListener {
        void onScrollUp();

        void onScrollDown();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set only when the host activity implements ScrollListener; otherwise it
        // stays null and the scroll callbacks below skip the call.
        if (getActivity() instanceof ScrollListener) {
            scrollListener = (ScrollListener) getActivity();
        }

        groupId = getArguments().getString("group_id");
        groupName = getArguments().getString("group_name");

        tabName = getArguments().getString("tab_name");
        tabType = getArguments().getInt("tab_type", 1);
        tabValue = getArguments().getString("tab_value", "1");
        postId = getArguments().getString("post_id");
        // Registered here and unregistered in onDestroy, so GroupEvent delivery spans the whole
        // fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = loader.createFragmentView(this, inflater, container);
        loader.setPullToRefreshEnabled(false);
        recyclerView = loader.getRecyclerView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // These flags make each direction fire once per change. A long downward scroll over
            // many frames calls onScrollDown only on the first frame, and the next upward movement
            // calls onScrollUp once and re-arms the down notification; a dy of zero changes
            // nothing.
            boolean downNotified = false;
            boolean upNotified = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    if (!downNotified) {
                        if (scrollListener != null) {
                            scrollListener.onScrollDown();
                        }
                        downNotified = true;
                        upNotified = false;
                    }
                } else if (dy < 0) {
                    if (!upNotified) {
                        if (scrollListener != null) {
                            scrollListener.onScrollUp();
                        }
                        downNotified = false;
                        upNotified = true;
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the first page; this runs after onCreateView, so the loader's view already exists.
        loader.refresh();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ForumPostListActivity.GroupEvent event) {
        // Each branch looks for the post whose mPostId equals event.count and stops at the first
        // match; event types other than 3, 4 and 5 are ignored.
        List<Post> posts = adapter.getItems();
        int size = posts.size();

        if (event.type == 5) {
            for (int i = 0; i < size; i++) {
                if (posts.get(i).mPostId.equals(event.count)) {
                    // Adapter positions count the header row when there is one, so the list index
                    // is shifted by one; for example, index 2 becomes position 3.
                    adapter.removeItemAt(i + (adapter.hasHeader() ? 1 : 0));
                    break;
                }
            }
        } else if (event.type == 3) {
            for (int i = 0; i < size; i++) {
                if (posts.get(i).mPostId.equals(event.count)) {
                    Post post = posts.get(i);
                    // Type 3 creates the pin list when it is null, then appends a new pin and
                    // redraws that row.
                    if (post.mPins == null) {
                        post.mPins = new ArrayList<>(1);
                    }
                    post.mPins.add(new Pins("精", 4));
                    adapter.notifyItemChanged(i + (adapter.hasHeader() ? 1 : 0));
                    break;
                }
            }
        } else if (event.type == 4) {
            for (int i = 0; i < size; i++) {
                if (posts.get(i).mPostId.equals(event.count)) {
                    Post post = posts.get(i);
                    // Type 4 leaves a post with no pins untouched and does not redraw it.
                    if (CollectionUtils.isEmpty(post.mPins)) {
                        break;
                    }

                    // Removes only the first pin of type TYPE_JING, and the break right after the
                    // removal ends the loop before it iterates the changed list again.
                    for (Pins pin : post.mPins) {
                        if (pin.mType == Pins.TYPE_JING) {
                            post.mPins.remove(pin);
                            break;
                        }
                    }
                    adapter.notifyItemChanged(i + (adapter.hasHeader() ? 1 : 0));
                    break;
                }
            }
        }
    }
}
