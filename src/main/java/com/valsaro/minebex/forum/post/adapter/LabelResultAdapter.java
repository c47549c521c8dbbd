/*
 * Shows the results for one label as a mixed list of Object items, each sorted into one of four
 * view types by its class. WikiTitleItem and PostTitleItem are empty marker objects that stand for
 * section headers. ForumLabelKnowledgeItem rows show a wiki entry, and any other item is cast to
 * ForumPostData and shown as a post card with the PostViewHolder from YuerAskAdapter. getViewType
 * picks the type, createItemViewHolder inflates the matching layout, and bindItemViewHolder fills
 * it by casting the holder and the item with the same type number, so all three must stay in step.
 * The style value changes the wiki header, and keyword is passed to the search route.
 */
package com.valsaro.minebex.forum.post.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.home.adapter.YuerAskAdapter.PostViewHolder;
import com.valsaro.minebex.forum.post.model.ForumLabelKnowledgeItem;
import com.valsaro.minebex.forum.post.model.ForumPostData;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class LabelResultAdapter extends LoadMoreRecyclerAdapter<Object> {

    /**
     * Carries no data; only its class matters, because getViewType maps it to the wiki header type
     * 1.
     */
    public static class WikiTitleItem {

    }

    /**
     * Marker for the post section header, mapped to type 3; it needs no binding.
     */
    public static class PostTitleItem {

    }

    /**
     * The label name from the constructor, sent as "keyword" when the wiki header's more link
     * opens search.
     */
    private String keyword;
    /**
     * Style 1 selects the alternate header image and hides the more link; any other value keeps
     * the default image and shows the link.
     */
    private int style = 0;

    public LabelResultAdapter(Activity activity, String labelName, int style) {
        // The base class gets a null list, so items has to be set before getDataCount or
        // getViewType is called.
        super(activity, null);
        keyword = labelName;
        this.style = style;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The case numbers are the values returned by getViewType: 1 wiki header, 2 knowledge row,
        // 3 post header, any other value a post card.
        switch (viewType) {
            case 2: {
                return new KnowledgeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_label_result_knowledge_item, parent, false));
            }
            // An anonymous holder around a static layout; bindItemViewHolder has no case 3, so
            // this header is never changed after inflation.
            case 3:
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.forum_item_label_result_post_title, parent, false)) {
                };
            case 1: {
                WikiTitleViewHolder wikiTitleViewHolder = new WikiTitleViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_item_label_result_wiki_title, parent, false));
                // Attached once per holder when it is created, not on each bind, and it reads
                // keyword only when tapped.
                wikiTitleViewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("from_source", "wiki");
                        bundle.putString("keyword", keyword);
                        HBRouter.open(context, "yuerbao://bb/forum/search", bundle);
                    }
                });
                return wikiTitleViewHolder;
            }
            // Covers type 4, and so every item that is not one of the three classes above.
            default:
                PostViewHolder viewHolder = new PostViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.forum_layout_home_yuer_ask_item, parent, false));
                return viewHolder;
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getViewType(position)) {
            case 1: {
                WikiTitleViewHolder viewHolder = (WikiTitleViewHolder) holder;
                // Image and visibility are both set on every bind, so a recycled header always
                // matches the current style.
                viewHolder.labelImage.setImageResource(style == 1 ? R.drawable.social_img_knowledge_yuer : R.drawable.social_img_knowledge);
                viewHolder.moreView.setVisibility(style == 1 ? View.GONE : View.VISIBLE);
                break;

            }
            case 2: {
                KnowledgeViewHolder viewHolder = (KnowledgeViewHolder) holder;
                // The cast holds because getViewType returns 2 only for ForumLabelKnowledgeItem.
                final ForumLabelKnowledgeItem item = (ForumLabelKnowledgeItem) items.get(position);
                // mSubject is parsed as HTML, so its markup is rendered instead of shown as text.
                viewHolder.wikiText.setText(Html.fromHtml(item.mSubject));

                if (!TextUtils.isEmpty(item.mImg)) {
                    ImageLoader.with(context)
                            .asBitmap()
                            .centerCrop()
                            .load(item.mImg)
                            .into(viewHolder.wikiImage);
                } else {
                    // Clearing the image keeps a recycled holder from showing the previous entry's
                    // picture when this entry has no image URL.
                    viewHolder.wikiImage.setImageDrawable(null);
                }

                viewHolder.readCountView.setText(item.mReadCountStr);
                viewHolder.commentCountView.setText(item.mCommentCountStr);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Map<String, Object> eventParams = new HashMap<>();
                        eventParams.put("post_type", "普通");
                        trackEventWithParams(position, "帖子详情-标签页-feed流", eventParams);
                        // The numeric wiki id is turned into a string for the navigator, after the
                        // event is tracked with a post_type parameter.
                        ForumNavigator.openWikiDetail(context, Integer.toString(item.mWikiId));
                    }
                });
                break;
            }
            case 4: {
                PostViewHolder viewHolder = (PostViewHolder) holder;
                // Any item that is not one of the three known classes reaches this branch and is
                // cast to ForumPostData.
                final ForumPostData postData = (ForumPostData) items.get(position);
                ForumPostData.User user = postData.mUser;

                // Set to visible on every bind, so these views never keep the visibility state a
                // recycled holder had before.
                viewHolder.infoLayout.setVisibility(View.VISIBLE);
                viewHolder.avatarView.setVisibility(View.VISIBLE);

                ForumViewHelper.setTextIfNotEmpty(postData.mTimeStatus, viewHolder.timeStatusView);
                // Nickname, baby time and avatar are bound from the user when one is present.
                if (user != null) {
                    // The nickname goes through ForumViewHelper with a limit of 12.
                    ForumViewHelper.setTruncatedText(viewHolder.nickNameView, user.mNickName, 12);

                    if (!TextUtils.isEmpty(user.mBabyTime)) {
                        viewHolder.babyTimeView.setText(user.mBabyTime);
                        viewHolder.babyTimeView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.babyTimeView.setVisibility(View.GONE);
                    }

                    ImageLoader.with(context)
                            .load(user.mAvatar)
                            .placeholder(R.drawable.shequ_img_avatar)
                            .circleCrop().into(viewHolder.avatarView);
                } else {
                    // Without a user, the name, baby time and avatar are reset so that no values
                    // are left over from the previous post in this holder.
                    viewHolder.nickNameView.setText("");
                    viewHolder.babyTimeView.setVisibility(View.GONE);
                    viewHolder.avatarView.setImageResource(R.drawable.shequ_img_avatar);
                }

                ForumViewHelper.setTextIfNotEmpty(postData.mSubject, viewHolder.subjectView);

                ForumViewHelper.setTextIfNotEmpty(postData.mSummary, viewHolder.summaryView);

                // A count of 0 shows the no-comment view instead of the number; any other count
                // hides it and shows the count view.
                if (postData.mCommentCountInt == 0) {
                    viewHolder.noCommentView.setVisibility(View.VISIBLE);
                    viewHolder.commentCountView.setVisibility(View.GONE);
                } else {
                    viewHolder.noCommentView.setVisibility(View.GONE);
                    viewHolder.commentCountView.setVisibility(View.VISIBLE);
                    // Counts from 1000 upward show the forum_999_plus_count string: 999 shows
                    // "999", and 1000 or 5230 show the resource text.
                    if (postData.mCommentCountInt >= 1000) {
                        viewHolder.commentCountView.setText(R.string.forum_999_plus_count);
                    } else {
                        viewHolder.commentCountView.setText(String.valueOf(postData.mCommentCountInt));
                    }
                }

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Map<String, Object> eventParams = new HashMap<>();
                        eventParams.put("post_type", "普通");
                        trackEventWithParams(position, "帖子详情-标签页-feed流", eventParams);
                        // Opens the post by its mPostId, after the same tracking event used for
                        // wiki rows.
                        ForumNavigator.openPostDetail(context, 0, postData.mPostId);
                    }
                });
                break;
            }
        }
    }

    @Override
    public int getViewType(int position) {
        // The instanceof checks run in order and end in a catch-all, so every item, including
        // null, gets a type: a ForumLabelKnowledgeItem gives 2, and a ForumPostData or any
        // unmatched object gives 4.
        Object item = items.get(position);
        if (item instanceof WikiTitleItem) {
            return 1;
        } else if (item instanceof ForumLabelKnowledgeItem) {
            return 2;
        } else if (item instanceof PostTitleItem) {
            return 3;
        } else
            return 4;
    }

    @Override
    public int getDataCount() {
        // Unlike the other adapters' counts, this one has no null check and relies on items having
        // been set.
        return items.size();
    }


    /**
     * Holds the label image and the more link for the wiki header; the link's listener is attached
     * in createItemViewHolder.
     */
    class WikiTitleViewHolder extends RecyclerView.ViewHolder {

        ImageView labelImage;
        View moreView;

        public WikiTitleViewHolder(View itemView) {
            super(itemView);
            moreView = itemView.findViewById(R.id.tv_label_result_more_wiki);
            labelImage = (ImageView) itemView.findViewById(R.id.iv_label_result_wiki_label);
        }
    }

    /**
     * View lookups for one knowledge row: title, counts and thumbnail, plus a divider that is
     * looked up here but not set while binding.
     */
    class KnowledgeViewHolder extends RecyclerView.ViewHolder {

        TextView wikiText;
        View divider;
        TextView readCountView;
        TextView commentCountView;
        ImageView wikiImage;

        public KnowledgeViewHolder(View itemView) {
            super(itemView);
            wikiText = (TextView) itemView.findViewById(R.id.tv_label_result_item_wiki);
            divider = itemView.findViewById(R.id.divider_label_result_item_wiki);
            readCountView = (TextView) itemView.findViewById(R.id.tv_read_count);
            commentCountView = (TextView) itemView.findViewById(R.id.tv_comment_count);
            wikiImage = (ImageView) itemView.findViewById(R.id.iv_label_result_wiki);
        }
    }
}
