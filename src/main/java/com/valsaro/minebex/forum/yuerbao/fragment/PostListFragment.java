/*
 * Shows one of three content tabs of a user's profile for the uid and tab number passed in the
 * arguments. onCreate reads both values. The RecyclerPageLoader field uses tabPosition to choose
 * the adapter and the request, and passes uid to each request. Its success callback gives every
 * loaded post a display type depending on whether it has an image. The empty-state config changes
 * depending on whether uid belongs to the signed-in account. Pull to refresh is turned off, so the
 * list is loaded by the refresh call in onActivityCreated.
 */
package com.valsaro.minebex.forum.yuerbao.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obterel.yuerbao.account.AccountManager;
import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.AdapterDividerItemDecoration;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.valsaro.minebex.forum.yuerbao.adapter.MyPostAdapter;
import com.valsaro.minebex.forum.yuerbao.adapter.RecipeAdapter;
import com.valsaro.minebex.forum.yuerbao.model.ForumMyPostData;
import com.valsaro.minebex.forum.yuerbao.model.ForumProfilePostsReqResult;
import com.valsaro.minebex.forum.yuerbao.request.ForumUserExperienceRequest;
import com.valsaro.minebex.forum.yuerbao.request.ForumUserPostsRequest;
import com.valsaro.minebex.forum.yuerbao.request.ForumUserRecipesRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PostListFragment extends BaseFragment {

    /**
     * Kept as a String because getEmptyConfig compares it as text with the signed-in account id.
     */
    private String uid = "";
    /**
     * Only 1, 2 and 3 select a tab. Any other value gives a null adapter and a null request, and
     * leaves "textSub" unset.
     */
    private int tabPosition = 1;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString yields null when "key_uid" is absent, and getInt yields 0 for a missing
        // "position", which matches no tab.
        uid = getArguments().getString("key_uid");
        tabPosition = getArguments().getInt("position");

        // A null or empty uid only shows a toast. The fragment still builds its list and sends the
        // request with that uid.
        if (TextUtils.isEmpty(uid)) {
            ToastUtils.showShortToast("数据错误，请退出重试");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = listLoader.createFragmentView(this, inflater, container);
        // The empty view exists once createFragmentView returns, so its background can be set at
        // once; onActivityCreated sets it again just before the first refresh.
        listLoader.getEmptyView().setBackgroundColor(Color.WHITE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listLoader.getEmptyView().setBackgroundColor(Color.WHITE);
        listLoader.refresh();
    }


    /**
     * Constructed while uid is "" and tabPosition is 1. The callbacks read both fields only when
     * invoked, after onCreate has replaced them with the argument values.
     */
    private RecyclerPageLoader listLoader = new RecyclerPageLoader() {
        @Override
        public LoadMoreRecyclerAdapter createAdapter() {
            // Each adapter starts from a new empty list. The case numbers must match those used in
            // createRequest and getEmptyConfig.
            LoadMoreRecyclerAdapter adapter = null;
            switch (tabPosition) {
                case 1:
                    adapter = new MyPostAdapter(getActivity(), new ArrayList<>());
                    break;
                case 2:
                    adapter = new com.valsaro.minebex.forum.yuerbao.adapter.ExperienceAdapter(getActivity(), new ArrayList<>());
                    break;
                case 3:
                    adapter = new RecipeAdapter(getActivity(), new ArrayList<>());
                    break;
                default:
                    break;
            }
            return adapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // Besides returning the layout manager, this callback adds a divider decoration in
            // color #f2f2f2 to the loader's recyclerView and disables pull to refresh.
            recyclerView.addItemDecoration(new AdapterDividerItemDecoration(getActivity(), Color.parseColor("#f2f2f2"), 1));
            setPullToRefreshEnabled(false);
            return linearLayoutManager;
        }

        @Override
        public PageRequest createRequest() {
            PageRequest request = null;

            switch (tabPosition) {
                case 1:
                    // Every request takes the profile's uid, so each tab lists that user's
                    // content, which may belong to someone other than the signed-in account.
                    request = new ForumUserPostsRequest(uid);
                    break;
                case 2:
                    request = new ForumUserExperienceRequest(uid);
                    break;
                case 3:
                    request = new ForumUserRecipesRequest(uid);
                    break;
                default:
                    break;
            }
            return request;
        }

        @Override
        public ResultCallback createCallback() {
            return new ResultCallback() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onError(Exception error) {

                }

                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(Object result) {
                    // The instanceof test also excludes null, and results of any other type are
                    // left untouched. Posts are changed only when mPostList is not empty.
                    if (result instanceof ForumProfilePostsReqResult) {
                        ForumProfilePostsReqResult requestResult = (ForumProfilePostsReqResult) result;
                        if (requestResult != null && ForumViewHelper.isCollectionNotEmpty(requestResult.mPostList)) {
                            // Sets each post's mContentType in place. For example, mImg "a.jpg"
                            // gives 2, while mImg null or "" gives 1, since TextUtils.isEmpty
                            // treats both as empty.
                            for (ForumMyPostData forumMyPostData : requestResult.mPostList) {
                                // 有图片的帖子用图文类型展示
                                if (!TextUtils.isEmpty(forumMyPostData.mImg)) {
                                    forumMyPostData.mContentType = 2;

                                } else {
                                    forumMyPostData.mContentType = 1;
                                }

                            }
                        }
                    }
                }
            };
        }

        @Override
        protected Map<String, Object> getEmptyConfig() {
            // Uses the same keys as the empty configs of the other fragments in this package.
            // Values are resource ids plus, for the profile owner only, a click listener.
            Map map = new HashMap<>();

            map.put("imageResource", R.drawable.img_baby);
            map.put("text", R.string.empty_post_post_subtitle);

            // The account's mUId becomes text by appending "", so an id of 42 becomes "42" and
            // matches a uid argument of "42". A null uid never matches, because TextUtils.equals
            // returns false when only one side is null.
            if (TextUtils.equals(uid, AccountManager.getInstance().getUserInfo().mUId + "")) {
                // 自己
                switch (tabPosition) {
                    case 1:
                        map.put("textSub", R.string.empty_profile_self_post_subtitle);
                        break;
                    case 2:
                        map.put("textSub", R.string.empty_profile_self_exp_subtitle);
                        break;
                    case 3:
                        map.put("textSub", R.string.empty_profile_self_recipe_subtitle);
                        break;
                    default:
                        break;
                }
                map.put("buttonText", R.string.go_to_publish);
                // The cast gives the lambda its functional interface type, which is needed because
                // put on the raw Map takes Object. When clicked, the lambda reads tabPosition and
                // routes the same way as the publish buttons in ForumPostsFragment.
                map.put("onClickListener", (View.OnClickListener) view -> {
                    switch (tabPosition) {
                        case 1:
                            ForumNavigator.openCreatePost(getActivity());
                            break;
                        case 2:
                            ForumNavigator.openHybridUrl(getActivity(), "http://m.parenting.example/wiki/manual.html");
                            break;
                        case 3:
                            HBRouter.open(getContext(), "yuerbao://bb/forum/recipe_publish");
                            break;
                        default:
                            break;
                    }
                });
            } else {
                // Other users' profiles get a generic subtitle, and neither "buttonText" nor
                // "onClickListener" is put into the map.
                map.put("textSub", R.string.empty_profile_self_subtitle);
            }

            return map;
        }
    };

}
