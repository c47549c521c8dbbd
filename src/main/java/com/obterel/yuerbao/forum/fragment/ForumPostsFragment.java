/*
 * Shows a paged list chosen by an integer type (1 posts, 2 experiences, 3 recipes), built the same
 * way as ForumCommentsFragment but with different request settings and empty-state actions.
 * newInstance stores the type under "post_type", b reads it into the type field before super.b,
 * and d sets up the view strategy afterwards. createViewStrategy pairs each type with its request,
 * adapter and vertical layout manager, and returns null for any other value. The empty state shows
 * a fixed message and a button whose target again depends on type.
 */
package com.obterel.yuerbao.forum.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.forum.ForumResource;
import com.obterel.yuerbao.forum.adapter.ForumExperienceAdapter;
import com.obterel.yuerbao.forum.adapter.ForumPostAdapter;
import com.obterel.yuerbao.forum.adapter.ForumRecipeAdapter;
import com.obterel.yuerbao.forum.home.model.ForumPostData;
import com.obterel.yuerbao.forum.model.ForumMyPostsReqResult;
import com.obterel.yuerbao.forum.model.ForumPostExpData;
import com.obterel.yuerbao.forum.model.ForumPostExpResult;
import com.obterel.yuerbao.forum.model.ForumPostRecipeData;
import com.obterel.yuerbao.forum.model.ForumPostRecipeResult;
import com.obterel.yuerbao.forum.request.ForumMyPostExpsRequsest;
import com.obterel.yuerbao.forum.request.ForumMyPostRecipesRequsest;
import com.obterel.yuerbao.forum.request.ForumMyPostsRequsest;
import com.valsaro.android.adapter.ListAdapter2;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.PageRequest;
import com.valsaro.android.frame.viewstrategy.PageRecycleView;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.hbhybrid2.HybridUtils;
import com.valsaro.android.nuwa.Hack;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.Map;

public class ForumPostsFragment extends FrameFragment {

    /**
     * Selects the list: 1 posts, 2 experiences, 3 recipes; createViewStrategy and
     * onEmptyButtonClick both branch on it.
     */
    private int type;

    public ForumPostsFragment() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Stores type under "post_type", the key b reads back; a different key from the comments
     * fragment's "comment_type".
     */
    public static ForumPostsFragment newInstance(int type) {
        ForumPostsFragment fragment = new ForumPostsFragment();
        Bundle args = new Bundle();
        args.putInt("post_type", type);
        fragment.g(args);
        return fragment;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        // Read before super.b, so type is set before any later step uses it.
        type = j().getInt("post_type");
        super.b(savedInstanceState);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // Runs after super.d returns, when b has already set type.
        setupViewStrategy();
    }

    @Override
    protected ViewStrategy createViewStrategy() {
        if (type == 1) {
            //帖子
            return new PageRecycleView<ForumPostData, ForumMyPostsReqResult>() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                protected PageRequest<ForumMyPostsReqResult> createPageRequest(int page) {
                    // Passes 0 where ForumCommentsFragment passes 1; otherwise this is the same v2
                    // post request with the page applied.
                    ForumMyPostsRequsest request = new ForumMyPostsRequsest(0);
                    request.useApiV2().setPage(page);
                    return request;
                }

                @Override
                protected ListAdapter2<ForumPostData> createRecyclerListAdapter() {
                    return new ForumPostAdapter(ForumPostsFragment.this);
                }

                @Override
                protected RecyclerView.LayoutManager createLayoutManager() {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ForumPostsFragment.this.l());
                    // VERTICAL goes to the manager's b here, while the other two branches pass
                    // VERTICAL and false (not reversed) to the constructor.
                    linearLayoutManager.b(LinearLayoutManager.VERTICAL);
                    return linearLayoutManager;
                }

            };
        } else if (type == 2) {
            //心得
            return new PageRecycleView<ForumPostExpData, ForumPostExpResult>() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                protected PageRequest<ForumPostExpResult> createPageRequest(int page) {
                    ForumMyPostExpsRequsest request = new ForumMyPostExpsRequsest();
                    // Only the page is set; unlike the comment list's experience request, no biz
                    // type is applied.
                    request.setPage(page);
                    return request;
                }

                @Override
                protected ListAdapter2<ForumPostExpData> createRecyclerListAdapter() {
                    return new ForumExperienceAdapter(ForumPostsFragment.this);
                }

                @Override
                protected RecyclerView.LayoutManager createLayoutManager() {
                    // Built from k(), whereas the post branch uses l().
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ForumPostsFragment.this.k(), LinearLayoutManager.VERTICAL, false);
                    return linearLayoutManager;
                }

            };

        } else if (type == 3) {
            //菜谱
            return new PageRecycleView<ForumPostRecipeData, ForumPostRecipeResult>() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                protected PageRequest<ForumPostRecipeResult> createPageRequest(int page) {
                    ForumMyPostRecipesRequsest request = new ForumMyPostRecipesRequsest();
                    request.setPage(page);
                    // As with experiences, no biz type is set, in contrast to the comments
                    // fragment's recipe request with biz type 1.
                    return request;
                }

                @Override
                protected ListAdapter2<ForumPostRecipeData> createRecyclerListAdapter() {
                    return new ForumRecipeAdapter(ForumPostsFragment.this);
                }

                @Override
                protected RecyclerView.LayoutManager createLayoutManager() {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ForumPostsFragment.this.k(), LinearLayoutManager.VERTICAL, false);
                    return linearLayoutManager;
                }

            };
        } else {
            // Unknown type gives no view strategy, and the empty button will do nothing.
            return null;
        }


    }

    @Override
    public Map<String, Object> getEmptyViewParams() {
        // New map per call with a fixed message, plus an image and button label from
        // ForumResource, shared by all types.
        Map<String, Object> map = new HashMap<>();
        map.put("imageResource", ForumResource.ForumDrawable.img_message_empty);
        map.put("text", "没有发布东西哦");
        map.put("buttonText", ForumResource.ForumStrings.go_post);
        map.put("onClickListener", new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View view) {
                // The handler sits between the trace engine's enter and exit calls; without
                // try/finally, exit runs only on a normal return.
                NBSEventTraceEngine.onClickEventEnter(view, this);
                onEmptyButtonClick();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return map;
    }

    /**
     * Type 1 routes to the forum create-post page, 2 opens a fixed web page, 3 routes to the
     * recipe publishing page; unlike the comments fragment, no branch calls finish().
     */
    private void onEmptyButtonClick() {
        if (type == 1) {
            HBRouter.open(k(),"yuerbao://bb/forum/create_post");
        } else if (type == 2) {
            HybridUtils.openUrl("http://m.babyforum.example/wiki/manual.html", k());
        } else if (type == 3) {
            HBRouter.open(k(), "yuerbao://bb/forum/recipe_publish");
        }
    }
}
