/*
 * Lists the activities the current user took part in, one row per ForumMyActivityItem that pairs
 * an activity post with the user's own comment. bindItemViewHolder builds a colored header from
 * the post, then shows the comment text and up to three thumbnails with a "+ n" counter for the
 * rest, and finally wires the row and image clicks. adjustTitleWidth runs after the status label
 * is filled, so that the label's measured width is known. Image clicks open a gallery only after
 * setCurrentUser has supplied a user, because that user is attached to the comment before
 * navigation.
 */
package com.valsaro.minebex.forum.promotion.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.model.ForumCommonUser;
import com.valsaro.minebex.forum.post.model.ForumMyActivityItem;
import com.valsaro.minebex.forum.post.model.ForumNewActivityItem;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionItem;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyActivityAdapter extends LoadMoreRecyclerAdapter<ForumMyActivityItem> {

    /**
     * Set through setCurrentUser; while it is null, thumbnail taps on a live activity do nothing.
     */
    private ForumCommonUser currentUser;

    public MyActivityAdapter(Fragment fragment, List<ForumMyActivityItem> items) {
        super(fragment, items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.forum_my_activity_item, parent, false);
        return new MyActivityViewHolder(v);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Holders of any other type are left unbound.
        if (!(holder instanceof MyActivityViewHolder)) {
            return;
        }
        MyActivityViewHolder viewHolder = (MyActivityViewHolder) holder;
        ForumMyActivityItem item = items.get(position);
        final ForumNewActivityItem dataPost = item.mPost;
        ForumPromotionItem comment = item.mComment;
        if (dataPost != null) {
            // Wraps the title between "#" marks after a three-character prefix.
            final SpannableString title = new SpannableString("参与了 # " + dataPost.mTitle + " #");
            // Colors characters 0 to 3, exactly the prefix before the space, so the title itself
            // keeps the default color.
            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_main_66)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.titleView.setText(title);
            viewHolder.typeView.setText(dataPost.mStatusName);
            // The status picks the label background: not started is green, running is red and
            // ended is gray.
            switch (dataPost.mActivityStatus) {
                case ForumNewActivityItem.ACTIVITY_STATUS_NOT_START:
                    viewHolder.typeView.setBackground(ContextCompat.getDrawable(context, R.drawable.forum_activity_text_green_bg));
                    break;
                case ForumNewActivityItem.ACTIVITY_STATUS_ING:
                    viewHolder.typeView.setBackground(ContextCompat.getDrawable(context, R.drawable.forum_activity_text_red_bg));
                    break;
                case ForumNewActivityItem.ACTIVITY_STATUS_END:
                    viewHolder.typeView.setBackground(ContextCompat.getDrawable(context, R.drawable.forum_activity_text_gray_bg));
                    break;
            }
            // Must run after typeView has its text, because the label is measured to size the
            // title.
            adjustTitleWidth(viewHolder, title.toString());
        }

        if (comment != null) {
            viewHolder.contentView.setText(comment.mContent);
            // Unused second and third slots become INVISIBLE rather than GONE, so the filled slots
            // keep their width and position; unused slots are also made unclickable.
            if (ForumViewHelper.isListNotEmpty(comment.mImgs)) {
                viewHolder.imageContainer.setVisibility(View.VISIBLE);
                int size = comment.mImgs.size();
                if (size == 1) {
                    ImageLoader.with(fragment).load(comment.mImgs.get(0)).centerCrop().thumbnail().into(viewHolder.imageOne);
                    viewHolder.imageTwo.setVisibility(View.INVISIBLE);
                    viewHolder.imageThree.setVisibility(View.INVISIBLE);
                    viewHolder.moreView.setVisibility(View.GONE);
                    viewHolder.imageOne.setClickable(true);
                    viewHolder.imageTwo.setClickable(false);
                    viewHolder.imageThree.setClickable(false);
                } else if (size == 2) {
                    ImageLoader.with(fragment).load(comment.mImgs.get(0)).centerCrop().thumbnail().into(viewHolder.imageOne);
                    ImageLoader.with(fragment).load(comment.mImgs.get(1)).centerCrop().thumbnail().into(viewHolder.imageTwo);
                    viewHolder.imageTwo.setVisibility(View.VISIBLE);
                    viewHolder.imageThree.setVisibility(View.INVISIBLE);
                    viewHolder.moreView.setVisibility(View.GONE);
                    viewHolder.imageOne.setClickable(true);
                    viewHolder.imageTwo.setClickable(true);
                    viewHolder.imageThree.setClickable(false);
                } else if (size == 3) {
                    ImageLoader.with(fragment).load(comment.mImgs.get(0)).centerCrop().thumbnail().into(viewHolder.imageOne);
                    ImageLoader.with(fragment).load(comment.mImgs.get(1)).centerCrop().thumbnail().into(viewHolder.imageTwo);
                    ImageLoader.with(fragment).load(comment.mImgs.get(2)).centerCrop().thumbnail().into(viewHolder.imageThree);
                    viewHolder.imageTwo.setVisibility(View.VISIBLE);
                    viewHolder.imageThree.setVisibility(View.VISIBLE);
                    viewHolder.moreView.setVisibility(View.GONE);
                    viewHolder.imageOne.setClickable(true);
                    viewHolder.imageTwo.setClickable(true);
                    viewHolder.imageThree.setClickable(true);
                } else if (size > 3) {
                    ImageLoader.with(fragment).load(comment.mImgs.get(0)).centerCrop().thumbnail().into(viewHolder.imageOne);
                    ImageLoader.with(fragment).load(comment.mImgs.get(1)).centerCrop().thumbnail().into(viewHolder.imageTwo);
                    ImageLoader.with(fragment).load(comment.mImgs.get(2)).centerCrop().thumbnail().into(viewHolder.imageThree);
                    viewHolder.imageTwo.setVisibility(View.VISIBLE);
                    viewHolder.imageThree.setVisibility(View.VISIBLE);
                    viewHolder.moreView.setVisibility(View.VISIBLE);
                    viewHolder.imageOne.setClickable(true);
                    viewHolder.imageTwo.setClickable(true);
                    viewHolder.imageThree.setClickable(true);
                    // Shows the hidden remainder; for example, five images give "+ 2".
                    viewHolder.moreView.setText(String.format(Locale.getDefault(), "+ %s", String.valueOf(size - 3)));
                }
            } else {
                // With no images, the whole strip is hidden.
                viewHolder.imageContainer.setVisibility(View.GONE);
            }
        } else {
            // Clearing the text and the strip stops a recycled row from showing another item's
            // comment.
            viewHolder.contentView.setText(null);
            viewHolder.imageContainer.setVisibility(View.GONE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows without a post ignore taps. Display type 2 goes to the expired screen and
                // any other value opens the detail page; both paths send the same tracking event
                // with the row position.
                if (dataPost != null) {
                    if (dataPost.mDisplayType != 2) {
                        ForumNavigator.openPromotionDetail(context, dataPost.mPostId + "", dataPost.mActivityId + "");
                    } else {
                        ForumNavigator.showActivityExpired(context, dataPost.mPostId + "", dataPost.mActivityId + "");
                    }
                    trackEvent(position, "活动广场页-我参与的-活动");
                }
            }
        });

        // Each thumbnail passes its slot index, which is used only as the tracking position; the
        // gallery always opens at index 0 of a one-item list.
        viewHolder.imageOne.setOnClickListener(new CommentClickListener(comment, dataPost, 0));
        viewHolder.imageTwo.setOnClickListener(new CommentClickListener(comment, dataPost, 1));
        viewHolder.imageThree.setOnClickListener(new CommentClickListener(comment, dataPost, 2));

    }

    // Limits the title width so that the status label still fits in the header row
    private void adjustTitleWidth(MyActivityViewHolder viewHolder, String name) {
        // Doubles the left padding, so the row is treated as equally padded on both sides.
        int horizontalPadding = viewHolder.headContainer.getPaddingLeft() * 2;

        // (1 << 30) - 1 is the largest size a MeasureSpec can carry, so AT_MOST with it lets the
        // label measure its natural width before layout.
        int widthSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
        viewHolder.typeView.measure(widthSpec, heightSpec);
        // Space taken by the label is its measured width plus its left margin; the layout params
        // must be LinearLayout ones or the cast fails.
        int typeWidth = viewHolder.typeView.getMeasuredWidth() + ((LinearLayout.LayoutParams) viewHolder.typeView
                .getLayoutParams()).leftMargin;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.titleView.getLayoutParams();

        // Example: a screen of 1080, padding of 24 per side and a label of 140 with a margin of 12
        // give 1080 - 48 - 152 = 880.
        int maxWidth = ScreenUtils.getScreenWidth() - horizontalPadding - typeWidth;
        float titleTextWidth = viewHolder.titleView.getPaint().measureText(name);

        // In that example, a title measuring 900 is pinned to 880 so the label stays visible,
        // while one measuring 600 wraps its content; only the params object changes, so the width
        // takes effect on the next layout pass.
        if (titleTextWidth >= maxWidth) {
            params.width = maxWidth;
        }else {
            // WRAP_CONTENT when the title already fits.
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    public int getViewType(int position) {
        // A single view type for all rows.
        return 0;
    }

    @Override
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Must be called before thumbnail taps can open the gallery; the user is also written into the
     * tapped comment.
     */
    public void setCurrentUser(ForumCommonUser user) {
        currentUser = user;
    }

    private class MyActivityViewHolder extends RecyclerView.ViewHolder {

        TextView typeView;
        TextView titleView;
        TextView contentView;
        LinearLayout imageContainer;
        ImageView imageOne;
        ImageView imageTwo;
        ImageView imageThree;
        TextView moreView;
        LinearLayout headContainer;

        public MyActivityViewHolder(View itemView) {
            super(itemView);
            headContainer = (LinearLayout) itemView.findViewById(R.id.ll_head_container);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
            imageContainer = (LinearLayout) itemView.findViewById(R.id.ll_image_container);
            imageOne = (ImageView) itemView.findViewById(R.id.iv_one);
            imageTwo = (ImageView) itemView.findViewById(R.id.iv_two);
            imageThree = (ImageView) itemView.findViewById(R.id.iv_three);
            moreView = (TextView) itemView.findViewById(R.id.tv_more);
        }
    }

    /**
     * Opens the gallery for one comment's images, holding the comment, its activity and the
     * thumbnail slot index.
     */
    private class CommentClickListener implements View.OnClickListener {

        ForumPromotionItem promotionItem;
        ForumNewActivityItem activity;
        int position;

        private CommentClickListener(ForumPromotionItem promotionItem, ForumNewActivityItem activity, int position) {
            this.promotionItem = promotionItem;
            this.activity = activity;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // With no activity the tap is ignored; display type 2 shows the expired screen instead
            // of the gallery.
            if(activity != null){
                if(activity.mDisplayType != 2){
                    if(promotionItem != null && currentUser != null){
                        ArrayList<ForumPromotionItem> dataPromotionList = new ArrayList<>();
                        // Overwrites the comment's author with the current user, so the gallery
                        // receives the current user as its author.
                        promotionItem.mUser = currentUser;
                        dataPromotionList.add(promotionItem);
                        // The list always has one element and the gallery opens at index 0; the
                        // admin flag comes from the current user.
                        ForumNavigator.openPromotionGallery(context, dataPromotionList, 0, activity.mPostId + "", activity.mTitle, currentUser.mIsAdmin);
                        trackEvent(position, "活动广场页-我参与的-图片");
                    }
                }else{
                    ForumNavigator.showActivityExpired(context, activity.mPostId + "", activity.mActivityId + "");
                }
            }

        }
    }
}
