/*
 * Shows a paged, vertical list of comment or like notices, chosen by the int stored in type. The
 * strategy from createViewStrategy builds one GetCommentLikeMessagesRequest per page, fills rows
 * through CommentLikeAdapter and puts a horizontal divider between them. createPageRequest reads
 * type each time it builds a page, so every page uses whatever value b() had stored by then. After
 * the request named GetCommentLikeMessagesRequest finishes, resetCount clears the badge that
 * matches type.
 */
package com.obterel.yuerbao.message.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obterel.yuerbao.message.R;
import com.obterel.yuerbao.message.adapter.CommentLikeAdapter;
import com.obterel.yuerbao.message.model.CommentLikeItem;
import com.obterel.yuerbao.message.model.CommentLikeItems;
import com.obterel.yuerbao.message.request.GetCommentLikeMessagesRequest;
import com.valsaro.android.adapter.RecyclerListAdapter;
import com.valsaro.android.analyse.annotation.PageTag;
import com.valsaro.android.decoration.HorizontalDividerDecoration;
import com.valsaro.android.frame.FrameFragment;
import com.valsaro.android.frame.PageRequest;
import com.valsaro.android.frame.annotation.OnRequestFinish;
import com.valsaro.android.frame.viewstrategy.PageRecycleView;
import com.valsaro.android.frame.viewstrategy.ViewStrategy;
import com.valsaro.android.yuerbaobase.badge.BadgeManager;

@PageTag(name = "评论/喜欢/赞页面")
public class CommentLikeFragment extends FrameFragment {

    private int type = 0;// 0 loads comments, any other value loads likes

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        // When j() returns null, type keeps its default 0 and the comment list is loaded.
        if(j() != null) {
            type = j().getInt("typeKey");
        }
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        c();
    }

    @Override
    protected ViewStrategy createViewStrategy() {
        return new PageRecycleView<CommentLikeItem, CommentLikeItems>() {
            @Override
            protected PageRequest<CommentLikeItems> createPageRequest(int page) {
                // The framework supplies the page number; each page asks for 20 items. For
                // example, type 0 sends notice type comment, and type 2 sends like.
                GetCommentLikeMessagesRequest request = new GetCommentLikeMessagesRequest(type == 0 ? "comment" : "like");
                request.setPage(page);
                request.setPageSize(20);
                return request;
            }

            @Override
            protected RecyclerListAdapter<CommentLikeItem> createRecyclerListAdapter() {
                return new CommentLikeAdapter(CommentLikeFragment.this);
            }

            @Override protected RecyclerView.LayoutManager createLayoutManager() {
                // The divider is added as a side effect of building the layout manager, so each
                // call adds one more decoration to mRecycler.
                mRecycler.addItemDecoration(
                        new HorizontalDividerDecoration(CommentLikeFragment.this.k(),
                                                    R.drawable.divider_horizontal));
                return new LinearLayoutManager(CommentLikeFragment.this.l(), LinearLayoutManager.VERTICAL, false);
            }
        };
    }

    /**
     * Its annotation binds this method to the request name GetCommentLikeMessagesRequest, so the
     * method must keep taking no arguments.
     */
    @OnRequestFinish(requestName = "GetCommentLikeMessagesRequest")
    private void resetCount() {
        // Type 0 clears the comment badge and type 2 clears the like badge; any other value clears
        // neither.
        if (type == 0) {
            BadgeManager.clearCommentBadge();
        } else if (type == 2){
            BadgeManager.clearLikeBadge();
        }
    }
}
