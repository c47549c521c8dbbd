/*
 * Shows an experience detail list in a RecyclerView with load-more support, where each row's
 * layout comes from the UI type its UiTyped item reports. createItemViewHolder inflates a holder
 * for each type. bindItemViewHolder then casts the item at that position to the model class paired
 * with the same code, so type codes and model classes must stay in step. Tapping a comment row
 * opens the author's profile or asks the hosting activity to show a reply hint. Tapping a
 * recommended row logs an analytics event that carries the wiki and experience ids given through
 * the two setters, then opens the target URL.
 */
package com.obterel.yuerbao.tool.knowledge.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.exp.ToolExpDetailActivity;
import com.obterel.yuerbao.tool.exp.model.ExpCountHint;
import com.obterel.yuerbao.tool.exp.model.ExpRecommendItem;
import com.obterel.yuerbao.tool.knowledge.model.ToolCommonUser;
import com.obterel.yuerbao.tool.knowledge.model.ToolKnowledgeCommentBean;
import com.obterel.yuerbao.tool.knowledge.model.UiTyped;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

public class ExpDetailAdapter extends LoadMoreRecyclerAdapter<UiTyped> {
    /**
     * Sent as wiki_id with each recommendation click event. It is read when the click happens, so
     * it may be set after rows are bound, and it is null if never set.
     */
    private String wikiId;
    /**
     * Sent as id with each recommendation click event. Like wikiId, it is read at click time
     * rather than at bind time.
     */
    private String expId;

    public ExpDetailAdapter(Fragment fragment) {
        super(fragment, null);
    }

    // view types: 2 comment, 3 empty, 1 recommend title, 6 recommended item, 10 count hint
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(ToolResources.LayoutRes.tool_layout_exp_comment_item, parent, false));
        } else if (viewType == 3) {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(ToolResources.LayoutRes.item_exp_detail_empty, parent, false));
        } else if (viewType == 1) {
            return new RecommendTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(ToolResources.LayoutRes.item_exp_detail_recom_title, parent, false));
        } else if (viewType == 6) {
            return new RecommendViewHolder(LayoutInflater.from(parent.getContext()).inflate(ToolResources.LayoutRes.item_exp_detail_recom, parent, false));
        } else if (viewType == 10) {
            return new CountHintViewHolder(LayoutInflater.from(parent.getContext()).inflate(ToolResources.LayoutRes.item_exp_count_hint, parent, false));

        }
        // The fallback row is never bound, because bindItemViewHolder has no case for unknown
        // types.
        return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(ToolResources.LayoutRes.tool_layout_exp_comment_item, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type comes from the item itself, so each cast below requires the item at that
        // position to be the model class paired with that code; a mismatch throws
        // ClassCastException. Types 1 and 3, and any other code, get no binding, so their inflated
        // layouts stay as they are.
        switch (getViewType(position)) {
            case 2:
                final ToolKnowledgeCommentBean bean = (ToolKnowledgeCommentBean) items.get(position);
                final CommentViewHolder commentHolder = (CommentViewHolder) holder;
                // Each comment bean must carry a user, since its avatar, uid and nickname are read
                // from it straight away.
                final ToolCommonUser user = bean.mUser;
                ImageLoader.with(context).load(user.mAvatar).centerCrop().avatarPlaceholder().into(commentHolder.avatar);
                // One listener serves both the avatar and the nickname. Either tap opens the same
                // profile route built from the user id and logs the same event with uid.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HBRouter.open(context, "yuerbao://yb/user/main?user_id=" + user.mUid);
                        Map<String, String> map = new HashMap<>();
                        map.put("uid", user.mUid);
                        // The position logged is the one captured when the row was bound.
                        trackEventWithParams(position, "经验详情页_评论_用户昵称与头像", map);
                    }
                };
                commentHolder.avatar.setOnClickListener(clickListener);
                commentHolder.userName.setOnClickListener(clickListener);
                ToolUtils.setText(user.mNickName, commentHolder.userName);
                ToolUtils.setText(bean.mLifeCycle, commentHolder.lifeCycle);
                // Tapping the rest of the row casts the adapter's context to
                // ToolExpDetailActivity, so this adapter must be hosted by that activity. The
                // reply hint gets the commenter's nickname and the comment id.
                commentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ToolExpDetailActivity) context).showReplyHint(user.mNickName, bean.mCommentId);
                        trackEvent(position, "经验详情页_评论_评论内容");
                    }
                });
                ToolUtils.setText(bean.mCreatedAt, commentHolder.data);
                ToolUtils.setText(bean.mContent, commentHolder.content);
                break;
            case 6:
                RecommendViewHolder recommendHolder = (RecommendViewHolder)holder;
                final ExpRecommendItem item = (ExpRecommendItem) items.get(position);
                recommendHolder.title.setText(item.content);
                // Recommended rows load their images with the fragment as scope, while comment
                // avatars load with the context.
                ImageLoader.with(fragment).load(item.imageUrl).centerCrop().defaultPlaceholder().into(recommendHolder.cover);
                ImageLoader.with(fragment).load(item.avatarUrl).dontAnimate().defaultPlaceholder().into(recommendHolder.avatar);
                recommendHolder.nick.setText(item.nick);
                recommendHolder.readCount.setText(item.readCount);
                recommendHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event joins the tapped item's target ids with this page's wikiId and
                        // expId. It is sent before the target URL is opened.
                        ArrayMap params = new ArrayMap();
                        params.put("target_wiki_id", item.targetWikiId);
                        params.put("target_id", item.targetId);
                        params.put("wiki_id", wikiId);
                        params.put("id", expId);
                        AnalyseManager.getInstance().onEventWithPage(context, "育儿_经验详情_推荐经验点击", params);
                        UrlRouter.openUrl(item.targetUrl, context);
                    }
                });
                break;
            case 10:
                ExpCountHint mCountHint = (ExpCountHint) items.get(position);
                ((TextView)holder.itemView).setText(mCountHint.hint);
                break;
        }

    }

    @Override
    public int getViewType(int position) {
        // An empty list reports type 0 instead of indexing into it.
        return CollectionUtils.isEmpty(items) ? 0 : items.get(position).getUIType();
    }

    @Override
    public int getDataCount() {
        // The row count is the list size, which matches the indices getViewType reads.
        return items.size();
    }

    /**
     * Holds no view references because rows of this type are never bound.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the comment row's five views once, so each bind only sets text, images and
     * listeners.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView userName;
        TextView lifeCycle;
        TextView data;
        TextView content;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_user_avatar);
            userName = (TextView) itemView.findViewById(ToolResources.IdRes.tv_user_name);
            lifeCycle = (TextView) itemView.findViewById(ToolResources.IdRes.tv_life_cycle);
            data = (TextView) itemView.findViewById(ToolResources.IdRes.tv_data);
            content = (TextView) itemView.findViewById(ToolResources.IdRes.tv_comment_content);
        }
    }

    private class RecommendTitleViewHolder extends RecyclerView.ViewHolder{
        public RecommendTitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class CountHintViewHolder extends RecyclerView.ViewHolder {
        public CountHintViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Looks up the recommended row's views once; the avatar must be a RoundedImageView in the
     * layout or the cast throws.
     */
    private class RecommendViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        ImageView cover;
        RoundedImageView avatar;
        TextView nick;
        TextView readCount;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(ToolResources.IdRes.tv_content);
            cover = (ImageView)itemView.findViewById(ToolResources.IdRes.iv_image);
            avatar = (RoundedImageView) itemView.findViewById(ToolResources.IdRes.avatar);
            nick = (TextView)itemView.findViewById(ToolResources.IdRes.tv_nick);
            readCount = (TextView)itemView.findViewById(ToolResources.IdRes.tv_read_count);
        }
    }

    public void setWikiId(String wikiId) {
        this.wikiId = wikiId;
    }

    public void setExpId(String expId) {
        this.expId = expId;
    }
}
