/*
 * Shows one of three paged lists chosen by an integer type fixed at creation: 1 for posts, 2 for
 * experiences, 3 for recipes. newInstance stores the type in a Bundle under "comment_type", b
 * reads it back into the type field, and d then sets up the view strategy. createViewStrategy
 * returns a PageRecycleView that pairs the matching request, adapter and vertical layout manager.
 * The empty-state map carries an image, a fixed message, a button label and a click listener, and
 * the button's target also depends on type. Any other type yields no view strategy and a button
 * that does nothing.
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

/**
 * 回复
 */
public class ForumCommentsFragment extends FrameFragment {

    /**
     * Selects the list: 1 posts, 2 experiences, 3 recipes; both createViewStrategy and
     * onEmptyButtonClick branch on it, and any other value matches neither.
     */
    private int type;

    public ForumCommentsFragment() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Packs type into a fresh Bundle under "comment_type" and passes it to g; b reads the same key
     * back, so the two strings must stay identical.
     */
    public static ForumCommentsFragment newInstance(int type) {
        ForumCommentsFragment fragment = new ForumCommentsFragment();
        Bundle args = new Bundle();
        args.putInt("comment_type", type);
        fragment.g(args);
        return fragment;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        // Read before super.b runs, so type already holds the passed value before any later step
        // branches on it.
        type = j().getInt("comment_type");
        super.b(savedInstanceState);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // Runs only after super.d returns, by which point b has already set type.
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
                    // Passes 1 where ForumPostsFragment passes 0 for its post list; the request is
                    // switched to API v2 before its page is set.
                    ForumMyPostsRequsest request = new ForumMyPostsRequsest(1);
                    request.useApiV2().setPage(page);
                    return request;
                }

                @Override
                protected ListAdapter2<ForumPostData> createRecyclerListAdapter() {
                    return new ForumPostAdapter(ForumCommentsFragment.this);
                }

                @Override
                protected RecyclerView.LayoutManager createLayoutManager() {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ForumCommentsFragment.this.l());
                    // VERTICAL is handed to the manager's b here, whereas the experience and
                    // recipe branches pass VERTICAL and false (not reversed) to the constructor.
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
                    request.setPage(page);
                    // Biz type 1 is set for experiences here, as for recipes below;
                    // ForumPostsFragment sets no biz type on these same requests.
                    request.setBizType(1);
                    return request;
                }

                @Override
                protected ListAdapter2<ForumPostExpData> createRecyclerListAdapter() {
                    return new ForumExperienceAdapter(ForumCommentsFragment.this);
                }

                @Override
                protected RecyclerView.LayoutManager createLayoutManager() {
                    // Built from k(), while the post branch builds its manager from l().
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ForumCommentsFragment.this.k(), LinearLayoutManager.VERTICAL, false);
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
                    request.setBizType(1);
                    return request;
                }

                @Override
                protected ListAdapter2<ForumPostRecipeData> createRecyclerListAdapter() {
                    return new ForumRecipeAdapter(ForumCommentsFragment.this);
                }

                @Override
                protected RecyclerView.LayoutManager createLayoutManager() {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ForumCommentsFragment.this.k(), LinearLayoutManager.VERTICAL, false);
                    return linearLayoutManager;
                }
            };
        } else {
            // Unknown type: no view strategy is produced, and onEmptyButtonClick will also take no
            // action.
            return null;
        }
    }

    @Override
    public Map<String, Object> getEmptyViewParams() {
        // A new map on each call; the image and button label come from ForumResource, the message
        // is fixed text, and the same entries serve every type.
        Map<String, Object> map = new HashMap<>();
        map.put("imageResource", ForumResource.ForumDrawable.img_message_empty);
        map.put("text", "你还没有回复别人哦");
        map.put("buttonText", ForumResource.ForumStrings.go_discuss);
        map.put("onClickListener", new View.OnClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onClick(View view) {
                // onEmptyButtonClick runs between the trace engine's enter and exit calls; there
                // is no try/finally, so exit is reached only if the handler returns normally.
                NBSEventTraceEngine.onClickEventEnter(view, this);
                onEmptyButtonClick();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return map;
    }

    /**
     * Type 1 opens the forum home route, types 2 and 3 each open a fixed web page through
     * HybridUtils, and any other value does nothing.
     */
    private void onEmptyButtonClick() {
        if (type == 1) {
            HBRouter.open(k(),"yuerbao://bb/forum/home");
            // Only the post case also calls finish() on l()'s result after opening the route.
            l().finish();
        } else if (type == 2) {
            HybridUtils.openUrl("http://m.babyforum.example/wiki/manual.html", k());
        } else if (type == 3) {
            HybridUtils.openUrl("http://m.babyforum.example/recipe/index.html", k());
        }
    }
}
