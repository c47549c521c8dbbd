/*
 * Shows one activity's entries in a two-column grid that pages through a loader, and lets the user
 * like or unlike each entry. The fragment is built by newInstance, which stores the activity id
 * and type as arguments; onCreate reads them, and onActivityCreated starts the first page load.
 * Each successful page updates the shared activity state (post mode, title, link, permission), and
 * that state then decides which ids, requests and texts the adapter and like methods use. Like
 * responses go back to the adapter, which finds the matching item, changes its count and state,
 * and redraws. EventBus events from posting screens reload the list.
 */
package com.valsaro.minebex.forum.promotion.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.loader.PageRequest;
import com.valsaro.android.loader.RecyclerPageLoader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.GridSpacingItemDecoration;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.request.PostLikeRequest;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionCommentLikeResult;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionItem;
import com.valsaro.minebex.forum.promotion.model.ForumPromotionListData;
import com.valsaro.minebex.forum.promotion.request.ActivityResponseListRequest;
import com.valsaro.minebex.forum.promotion.request.CommentLikeRequest;
import com.valsaro.minebex.forum.sendpost.event.PicCountEvent;
import com.valsaro.minebex.forum.sendpost.event.SendPostEvent;
import com.valsaro.minebex.forum.sendpost.event.TextEvent;
import com.valsaro.minebex.forum.utils.ForumNavigator;
import com.valsaro.minebex.forum.utils.ForumViewHelper;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.obterel.yuerbao.event.ActivityStateEvent;
import com.obterel.yuerbao.utils.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForumPromotionsFragment extends BaseFragment {

    /**
     * Read from the "type" argument in onCreate and sent with every page request.
     */
    private int promotionType;
    private String activityTitle;
    private String activityId;
    /**
     * Set from the activity's postId on each successful page and passed to the gallery, so it is
     * null until the first page loads.
     */
    private String activityLink;
    /**
     * Stays -1 until the first successful page replaces it with the server's value, which is then
     * passed on to the gallery.
     */
    private int userPermission = -1;

    /**
     * Kept so that only one comment like or unlike request is in flight at a time; taps made while
     * it runs are dropped.
     */
    private CommentLikeRequest commentLikeRequest;
    private PostLikeRequest postLikeRequest;
    private PromotionGridAdapter adapter;
    protected RecyclerView recyclerView;

    private PromotionActionListener listener;

    /**
     * False until a page result carries activity data, so ids, titles and like requests use the
     * comment variants until then.
     */
    private boolean isPostMode;

    /**
     * The loader creates the adapter, layout manager, request and callback, and builds the
     * fragment view; refresh() reloads from the first page.
     */
    private RecyclerPageLoader<ForumPromotionListData, ForumPromotionItem> listLoader = new RecyclerPageLoader<ForumPromotionListData, ForumPromotionItem>() {
        @Override
        public LoadMoreRecyclerAdapter<ForumPromotionItem> createAdapter() {
            // The adapter is also kept on the fragment so the like callbacks and findItem can
            // reach the loaded items.
            ForumPromotionsFragment.this.adapter = new PromotionGridAdapter(ForumPromotionsFragment.this, new ArrayList<ForumPromotionItem>());
            return ForumPromotionsFragment.this.adapter;
        }

        @Override
        public RecyclerView.LayoutManager createLayoutManager() {
            // Fills the fragment field that the EventBus handlers use to scroll and to toggle
            // nested scrolling, so those handlers need this method to have run first.
            ForumPromotionsFragment.this.recyclerView = recyclerView;
            // Starts disabled; ActivityStateEvent turns nested scrolling on or off later for this
            // host activity.
            ForumPromotionsFragment.this.recyclerView.setNestedScrollingEnabled(false);
            GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(16, true);
            ForumPromotionsFragment.this.recyclerView.addItemDecoration(itemDecoration);

            GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
            manager.setOrientation(RecyclerView.VERTICAL);
            // The list can only be refreshed through refresh(), either at start or when a posting
            // event arrives.
            setPullToRefreshEnabled(false);
            return manager;
        }


        @Override
        public PageRequest<ForumPromotionListData> createRequest() {
            // The request is built from fields that onCreate fills, so the loader must not request
            // a page before onCreate.
            return new ActivityResponseListRequest(activityId, promotionType);
        }

        @Override
        public ResultCallback<ForumPromotionListData> createCallback() {
            return new ResultCallback<ForumPromotionListData>() {
                @Override
                public void onSuccess(ForumPromotionListData result) {
                    // The null check keeps the earlier activity state when a page has no activity
                    // block; the result itself must not be null.
                    if (result.mActivity != null) {
                        activityLink = result.mActivity.postId;
                        int type = result.mActivity.displayType;
                        // type 3 activities collect posts, the others collect comments
                        isPostMode = type == 3;
                        activityTitle = result.mActivity.title;
                    }
                    userPermission = result.mUserPermission;

                    // Only the first page reports to the host, so whether the list is empty is
                    // decided once per refresh and not again on later pages.
                    if (getRequestedPage() == 1 && listener != null) {
                        listener.onToggle(ForumViewHelper.isListNotEmpty(result.getList()));
                    }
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
        protected Map<String, Object> getEmptyConfig() {
            // The loader reads these keys to build the empty view; its button hands the click to
            // the host listener.
            return new HashMap<String, Object>() {{
                put("imageResource", -1);
                put("text", R.string.empty_noone_join_subtitle);
                put("buttonText", R.string.show_photo);
                put("onClickListener", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyEmptyButtonClick();
                    }

                });

            }};
        }
    };

    /**
     * The only place the arguments are written; a fragment created in any other way has no
     * arguments, and onCreate would fail on them.
     */
    public static ForumPromotionsFragment newInstance(String activityId, int type) {
        ForumPromotionsFragment f = new ForumPromotionsFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("activity_id", activityId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promotionType = getArguments().getInt("type");
        activityId = getArguments().getString("activity_id");
        // Registered here and unregistered in onDestroy, so events reach the fragment for its
        // whole life, even while it has no view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return listLoader.createFragmentView(this, inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the first page once the view from onCreateView exists.
        listLoader.refresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements PromotionActionListener; otherwise it
        // stays null and every call to it is skipped.
        if (context instanceof PromotionActionListener) {
            listener = (PromotionActionListener) getActivity();
        }
    }


    private void notifyEmptyButtonClick() {
        if (listener != null) {
            listener.onEmptyButtonClick();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendPostEvent evt) {
        listLoader.refresh();
        recyclerView.scrollToPosition(0);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextEvent evt) {
        listLoader.refresh();
        recyclerView.scrollToPosition(0);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PicCountEvent evt) {
        listLoader.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ActivityStateEvent event) {
        // Other activities post this event too, so only events for this host change nested
        // scrolling.
        if (event.isSameActivity(getActivity())) {
            recyclerView.setNestedScrollingEnabled(event.isEnabled());
        }
    }

    /**
     * One shared callback for all comment likes; the result carries mCommentId, so the callback
     * knows which item to update.
     */
    private ResultCallback<ForumPromotionCommentLikeResult> commentLikeListener = new ResultCallback<ForumPromotionCommentLikeResult>() {

        @Override
        public void onSuccess(ForumPromotionCommentLikeResult result) {
            if (result.isSuccess()) {
                if (adapter != null) {
                    // The like is shown only after the server confirms it; a failed response shows
                    // the server message and leaves the item as it was.
                    adapter.addLike(result.mCommentId);
                }
            } else {
                ToastUtils.showShortToast(result.mMessage);
            }
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void onFinish() {
        }
    };


    /**
     * Same as the like callback but for unlikes; it calls removeLike with the comment id from the
     * response.
     */
    private ResultCallback<ForumPromotionCommentLikeResult> cancelLikeListener = new ResultCallback<ForumPromotionCommentLikeResult>() {

        @Override
        public void onSuccess(ForumPromotionCommentLikeResult result) {
            if (result.isSuccess()) {
                if (adapter != null) {
                    adapter.removeLike(result.mCommentId);
                }
            } else {
                ToastUtils.showShortToast(result.mMessage);
            }
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * Sends a like for one entry; post mode and comment mode use different requests. In both, a
     * new tap while the request of the same kind is still running is dropped.
     */
    private void likeItem(final String itemId) {
        if (isPostMode) {
            if (!ViewHelper.isRequestActive(postLikeRequest)) {
                // In post mode the id is parsed as an int, so the post id must be numeric or
                // parseInt throws NumberFormatException.
                postLikeRequest = new PostLikeRequest(Integer.parseInt(itemId), true);
                // A new callback is made for each request because the ApiError response has no
                // item id; the captured itemId is used to find the item instead.
                postLikeRequest.setCallback(new ResultCallback<ApiError>() {
                    @Override
                    public void onSuccess(ApiError result) {
                        if (result.isSuccess()) {
                            if (adapter != null) {
                                adapter.addLike(itemId);
                            }
                        } else {
                            ToastUtils.showShortToast(result.mMessage);
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                addRequest(postLikeRequest);
            }
        } else {
            // A request that is null or finished may be replaced; the comment request uses the
            // shared commentLikeListener.
            if (commentLikeRequest == null || commentLikeRequest.isFinished()) {
                commentLikeRequest = new CommentLikeRequest(itemId, 1);
                commentLikeRequest.setCallback(commentLikeListener);
                addRequest(commentLikeRequest);
            }
        }
    }

    /**
     * The unlike counterpart of likeItem. It is guarded the same way, sends false or code 2
     * instead of true or 1, and calls removeLike when the server reports success.
     */
    private void unlikeItem(final String itemId) {
        if (isPostMode) {
            if (!ViewHelper.isRequestActive(postLikeRequest)) {
                postLikeRequest = new PostLikeRequest(Integer.parseInt(itemId), false);
                postLikeRequest.setCallback(new ResultCallback<ApiError>() {
                    @Override
                    public void onSuccess(ApiError result) {
                        if (result.isSuccess()) {
                            if (adapter != null) {
                                adapter.removeLike(itemId);
                            }
                        } else {
                            ToastUtils.showShortToast(result.mMessage);
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                addRequest(postLikeRequest);
            }
        } else {
            if (commentLikeRequest == null || commentLikeRequest.isFinished()) {
                commentLikeRequest = new CommentLikeRequest(itemId, 2);
                commentLikeRequest.setCallback(cancelLikeListener);
                addRequest(commentLikeRequest);
            }
        }
    }


    /**
     * Binds loaded items to grid cells; the loader appends pages to its items list, which starts
     * empty here.
     */
    private class PromotionGridAdapter extends LoadMoreRecyclerAdapter<ForumPromotionItem> {

        private PromotionGridAdapter(Fragment fragment, List<ForumPromotionItem> items) {
            super(fragment, items);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new PromotionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_promotion_detail_grid_item, parent, false));
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final PromotionViewHolder holder1 = (PromotionViewHolder) holder;
            final ForumPromotionItem item = getItemAt(position);
            if (item != null) {
                ImageLoader.with(fragment)
                        .load(item.mImg)
                        .picturePlaceholder()
                        .centerCrop()
                        .into(holder1.picView);

                // The count badge appears only when an entry has more than one image; with one or
                // none it is hidden.
                if (!CollectionUtils.isEmpty(item.mImgs) &&
                        item.mImgs.size() > 1) {
                    holder1.imageCountView.setVisibility(View.VISIBLE);
                    holder1.imageCountView.setText(String.valueOf(item.mImgs.size()));
                } else {
                    holder1.imageCountView.setVisibility(View.GONE);
                }

                // Comment entries show their content and post entries show their subject,
                // following isPostMode from the latest page.
                if (!isPostMode) {
                    holder1.titleView.setText(item.mContent);
                } else {
                    holder1.titleView.setText(item.mSubject);
                }

                if (item.mUser != null) {
                    ImageLoader.with(fragment)
                            .load(item.mUser.mAvatar)
                            .avatarPlaceholder()
                            .circleCrop()
                            .into(holder1.avatarView);

                    // Shows at most 8 characters of the nickname.
                    ForumViewHelper.setTruncatedText(holder1.userNameView, item.mUser.mNickName, 8);

                    holder1.userContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ForumNavigator.openUserMain(getActivity(), String.valueOf(item.mUser.mUid));
                            trackEvent(position, "活动详情页-活动区-头像");
                        }
                    });
                } else {
                    // Clears the listener so a recycled cell does not keep opening the user page
                    // of the item it showed before.
                    holder1.userContainer.setOnClickListener(null);
                }

                bindLikeState(item, holder1);
                holder1.praiseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The like toggle runs only when the login check passes; it sends an
                        // unlike if the item is already liked, else a like.
                        if (ForumNavigator.checkLogin(getContext())) {
                            if (item.isLike()) {
                                if (isPostMode) {
                                    unlikeItem(item.mPostId);
                                } else {
                                    unlikeItem(item.mCommentId);
                                }
                            } else {
                                if (isPostMode) {
                                    likeItem(item.mPostId);
                                } else {
                                    likeItem(item.mCommentId);
                                }
                            }
                            // The tracking event is sent only after a logged-in tap, whether or
                            // not the request is sent.
                            trackEvent(position, "活动详情页-活动区-点赞");
                        }
                    }
                });

                holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Post entries open the post itself; comment entries open the gallery with
                        // a list of items and a start index.
                        if (isPostMode) {
                            ForumNavigator.openPost(ForumPromotionsFragment.this.getActivity(), 0, item.mPostId, 2);
                        } else {
                            List<ForumPromotionItem> items = adapter.getItems();
                            ArrayList<ForumPromotionItem> wrapper = new ArrayList<>();
                            int start = position;
                            int count = items.size();
                            // long lists are cut to at most 40 items starting at the tapped one
                            if (count > 40) {
                                // For example, with 50 items and position 45, subEnd would be 85
                                // and is clamped to 50, so the gallery gets items 45 to 49 and
                                // start becomes 0. With 30 items, the whole list is passed and
                                // start stays 45's equivalent, the tapped position.
                                int subEnd = start + 40;
                                if (subEnd > count) {
                                    subEnd = count;
                                }
                                wrapper.addAll(items.subList(start, subEnd));
                                start = 0;
                            } else {
                                wrapper.addAll(items);
                            }
                            ForumNavigator.openPromotionGallery(ForumPromotionsFragment.this.getActivity(), wrapper, start,
                                    activityLink, activityTitle, userPermission);
                        }
                        trackEvent(position, "活动详情页-活动区-图片");
                    }
                });
            }
        }

        @Override
        public int getViewType(int position) {
            // Every cell uses the same layout, so there is one view type.
            return 0;
        }

        @Override
        public int getDataCount() {
            return items.size();
        }

        /**
         * The icon and text color show the liked state; the count text is the server string, or
         * the int when the string is empty, or the default text when the count is 0 or less.
         */
        private void bindLikeState(ForumPromotionItem item, PromotionViewHolder holder) {
            if (item.isLike()) {
                holder.praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.social_ic_sel_zan, 0, 0, 0);
                holder.praiseView.setTextColor(ContextCompat.getColor(context, R.color.color_60_ff4965));
            } else {
                holder.praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.social_ic_nor_zan, 0, 0, 0);
                holder.praiseView.setTextColor(ContextCompat.getColor(context, R.color.text_main_99));
            }
            if (item.mLikeCountInt > 0) {
                // Falls back to the int count when the server string cannot be shown.
                boolean success = ForumViewHelper.setTextIfNotEmpty(item.mLikeCountStr, holder.praiseView);
                if (!success) {
                    holder.praiseView.setText(String.valueOf(item.mLikeCountInt));
                }
            } else {
                holder.praiseView.setText("赞");
            }
        }

        private void addLike(String id) {
            ForumPromotionItem item = findItem(id);
            if (item != null) {
                // The count changes only when the string is plain digits or the int is 0. For
                // example "12" becomes 13 and "13". A formatted string such as "1.2k" is left as
                // it is, and only the liked status changes.
                if ((!TextUtils.isEmpty(item.mLikeCountStr) && TextUtils.isDigitsOnly(item.mLikeCountStr))
                        || item.mLikeCountInt == 0) {
                    item.mLikeCountStr = String.valueOf(++item.mLikeCountInt);
                }
                item.mLikedStatus = ForumPromotionItem.TYPE_HAS_PRAISE;
                // The whole list is redrawn so that bindLikeState picks up the new status and
                // count.
                notifyDataSetChanged();
            }
        }

        private void removeLike(String id) {
            ForumPromotionItem item = findItem(id);
            if (item != null) {
                // The count goes down only for a plain-digit string with a positive int, so it
                // never falls below 0. The liked status is cleared in every case.
                if (!TextUtils.isEmpty(item.mLikeCountStr) && TextUtils.isDigitsOnly(item.mLikeCountStr) && item.mLikeCountInt > 0) {
                    item.mLikeCountStr = String.valueOf(--item.mLikeCountInt);
                }
                item.mLikedStatus = 0;
                notifyDataSetChanged();
            }
        }

        /**
         * A linear search that returns the first item whose post id (post mode) or comment id
         * (comment mode) matches, or null, in which case addLike and removeLike do nothing.
         */
        private ForumPromotionItem findItem(String id) {
            if (ForumViewHelper.isListNotEmpty(items)) {
                for (ForumPromotionItem item : items) {
                    if (isPostMode) {
                        if (TextUtils.equals(item.mPostId, id)) {
                            return item;
                        }
                    } else {
                        if (TextUtils.equals(item.mCommentId, id)) {
                            return item;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Holds the cell views that were found once when the cell was inflated, so binding does
         * not search the layout again.
         */
        private class PromotionViewHolder extends RecyclerView.ViewHolder {

            private View userContainer;
            private ImageView picView;
            private ImageView avatarView;
            private TextView titleView;
            private TextView userNameView;
            private TextView praiseView;
            private TextView imageCountView;

            private PromotionViewHolder(View itemView) {
                super(itemView);
                userContainer = itemView.findViewById(R.id.ll_left_user_container);
                picView = (ImageView) itemView.findViewById(R.id.iv_pic);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_user_avatar);
                titleView = (TextView) itemView.findViewById(R.id.tv_promotion_item_title);
                userNameView = (TextView) itemView.findViewById(R.id.tv_user_name);
                praiseView = (TextView) itemView.findViewById(R.id.tv_praise);
                imageCountView = (TextView) itemView.findViewById(R.id.tv_img_count);
            }
        }

    }

    /**
     * Implemented by the host activity. onToggle gets whether the first page of a refresh had any
     * items, and onEmptyButtonClick is called from the empty-view button.
     */
    public interface PromotionActionListener {
        void onToggle(boolean isOn);

        void onEmptyButtonClick();
    }
}
