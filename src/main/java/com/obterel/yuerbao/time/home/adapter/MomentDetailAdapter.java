/*
 * Binds a moment detail screen in a RecyclerView: a date header, one moment shown either as a
 * general post (photos, video, album or text) or as a height-and-weight record, and a placeholder
 * shown when that moment has no comments. getViewType maps each item's class and render type to a
 * holder kind, createItemViewHolder inflates the matching layout, and bindItemViewHolder fills it.
 * Binding a moment stores it in the shared moment field, which the like-avatar adapter, the
 * comment handlers, the placeholder, refreshLikeAvatars and comment deletion all read later, so
 * the moment must be bound before those run. Taps on comments go through CommentActionListener:
 * one's own comment opens a delete dialog that sends a request and posts an event with the updated
 * moment, and anyone else's comment asks the listener to start a reply.
 */
package com.obterel.yuerbao.time.home.adapter;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.lottie.LottieAnimationView;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.time.home.model.Comment;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.Photo;
import com.obterel.yuerbao.time.home.model.SendCommentResult;
import com.obterel.yuerbao.time.home.model.TimelineItem;
import com.obterel.yuerbao.time.home.request.CommentRequest;
import com.obterel.yuerbao.time.home.widget.TimeHomeMomentItemView;
import com.obterel.yuerbao.time.home.widget.TimeHomeMomentItemView.OnMomentItemClickListener;
import com.obterel.yuerbao.time.post.event.MomentItemEvent;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.obterel.yuerbao.tool.utils.YuerbaoRouter;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter.OnItemClickListener;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.DateUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.AdapterDividerItemDecoration;
import com.valsaro.android.widget.GridSpacingItemDecoration;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageUrlConstants;
import com.makeramen.roundedimageview.RoundedImageView;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Items are plain Objects so the header, the moment and the placeholder can share one list;
 * context, inflater, items, recyclerView and addRequest are not declared here and come from the
 * base adapter.
 */
public class MomentDetailAdapter extends LoadMoreRecyclerAdapter<Object> {
    // Number of like avatar columns that fit into the screen width
    private final int spanCount = ((ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(62)) / ScreenUtils.dpToPx(30)) - 1;
    /**
     * One Calendar is reused for every date header; bindItemViewHolder sets its time before
     * reading any field, so no state carries over between headers.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Replaced with a new adapter on every moment bind; the comment click handlers read this field
     * when the tap happens, not a copy taken when they were set up.
     */
    private CommentAdapter commentAdapter;
    /**
     * A single decoration instance shared by all comment lists. Field initializers run after the
     * superclass constructor, so this.context here is whatever that constructor stored.
     */
    private AdapterDividerItemDecoration commentDivider = new AdapterDividerItemDecoration(this.context, ToolResources.Drawable2.time_record_item_comment_divider_horizontal);
    /**
     * Used for times outside the current year: full year, then month and day without leading
     * zeros, then a 24-hour time.
     */
    private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-M-d H:mm");
    /**
     * Set through setCommentActionListener. Every click handler in this class calls isBlocked on
     * it without a null check, so it must be set before the first tap.
     */
    private CommentActionListener listener;
    /**
     * The moment most recently bound by the moment or height/weight branch; shared state for
     * everything that runs after binding.
     */
    private Moment moment;
    /**
     * Twelve labels indexed 0 to 11, the same range as Calendar.MONTH.
     */
    private String[] monthNames = new String[]{"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};
    /**
     * Used for times within the current year, so the year is left out.
     */
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("M-d H:mm");

    /**
     * Callback from the detail screen's host: isBlocked gates every tap, and onReplyRequested
     * receives reply requests for comments written by other users.
     */
    public interface CommentActionListener {
        /**
         * When true, taps on photos, the video, the album, the watch button and comments all do
         * nothing.
         */
        boolean isBlocked();

        /**
         * Receives a prepared reply Comment and the on-screen y coordinate of the tapped comment
         * row's bottom edge.
         */
        void onReplyRequested(Comment comment, int i);
    }

    /**
     * Holds the four text views of the date header, filled in the first branch of
     * bindItemViewHolder.
     */
    class DateViewHolder extends RecyclerView.ViewHolder {
        TextView babyAgeView;
        TextView dayView;
        TextView monthView;
        TextView yearView;

        public DateViewHolder(View view) {
            super(view);
            this.babyAgeView = (TextView) view.findViewById(ToolResources.IdRes.tv_time_record_item_baby_age);
            this.dayView = (TextView) view.findViewById(ToolResources.IdRes.tv_time_record_item_day);
            this.monthView = (TextView) view.findViewById(ToolResources.IdRes.tv_time_record_item_month);
            this.yearView = (TextView) view.findViewById(ToolResources.IdRes.tv_time_record_item_year);
        }
    }

    /**
     * Has no views of its own to fill; only the visibility of its root changes, in the last branch
     * of bindItemViewHolder.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holder for a moment with render type 4: colored height and weight text, optional comparison
     * text, a watch button, sender line, location, like avatars and comments.
     */
    class HeightWeightViewHolder extends RecyclerView.ViewHolder {
        TextView heightWeightCompareView;
        TextView locationView;
        View likeContainer;
        RecyclerView likeAvatarsList;
        View watchButton;
        TextView notesView;
        RecyclerView commentsList;
        View commentsContainer;
        TextView senderView;
        View dividerView;

        public HeightWeightViewHolder(View view) {
            super(view);
            this.notesView = (TextView) view.findViewById(ToolResources.IdRes.tv_time_record_item_notes);
            this.heightWeightCompareView = (TextView) view.findViewById(ToolResources.IdRes.tv_time_record_item_height_weight_compare);
            this.senderView = (TextView) view.findViewById(ToolResources.IdRes.tv_time_record_item_sender);
            this.commentsContainer = view.findViewById(ToolResources.IdRes.ll_time_record_item_comments_container);
            this.dividerView = view.findViewById(ToolResources.IdRes.view_social_divider);
            this.commentsList = (RecyclerView) view.findViewById(ToolResources.IdRes.rv_time_record_item_comments);
            this.locationView = (TextView) view.findViewById(ToolResources.IdRes.tv_time_record_item_location);
            this.watchButton = view.findViewById(ToolResources.IdRes.tv_time_record_item_watch_height_weight);
            this.likeContainer = view.findViewById(ToolResources.IdRes.ll_time_record_item_like_container);
            this.likeAvatarsList = (RecyclerView) view.findViewById(ToolResources.IdRes.rv_moment_detail_like_avatars);
            // The grid layout manager and the spacing decoration are attached once per holder
            // here, so rebinding the holder only swaps adapters and never stacks decorations.
            this.likeAvatarsList.setLayoutManager(new GridLayoutManager(MomentDetailAdapter.this.context, MomentDetailAdapter.this.spanCount));
            this.likeAvatarsList.addItemDecoration(new GridSpacingItemDecoration(ScreenUtils.dpToPx(8), ScreenUtils.dpToPx(8), false));
        }
    }

    /**
     * Holder for every other moment; the picture grid, video button and album views all live in
     * one layout, and bindItemViewHolder decides which of them are shown.
     */
    class MomentViewHolder extends RecyclerView.ViewHolder {
        ImageView albumFlagIconView;
        ImageView albumImageView;
        TextView locationView;
        View commentsContainer;
        RecyclerView commentsList;
        ImageView eventIconView;
        View eventContainer;
        TextView eventTextView;
        TextView permissionNameView;
        ImageView permissionIconView;
        TextView notesView;
        View dividerView;
        RecyclerView likeAvatarsList;
        View likeContainer;
        TimeHomeMomentItemView picturesView;
        View musicBackgroundView;
        View playVideoView;
        TextView senderView;
        LottieAnimationView likeAnimationView;

        public MomentViewHolder(View view) {
            super(view);
            this.notesView = (TextView) view.findViewById(ToolResources.IdRes.tv_time_record_item_notes);
            this.picturesView = (TimeHomeMomentItemView) view.findViewById(ToolResources.IdRes.rl_time_record_pictures);
            this.playVideoView = view.findViewById(ToolResources.IdRes.iv_time_play_video);
            this.senderView = (TextView) view.findViewById(ToolResources.IdRes.tv_time_record_item_sender);
            this.permissionNameView = (TextView) view.findViewById(ToolResources.IdRes.tv_permissin_name);
            this.permissionIconView = (ImageView) view.findViewById(ToolResources.IdRes.iv_permissin_icon);
            this.eventTextView = (TextView) view.findViewById(ToolResources.IdRes.tv_event_text);
            this.likeContainer = view.findViewById(ToolResources.IdRes.ll_time_record_item_like_container);
            this.commentsContainer = view.findViewById(ToolResources.IdRes.ll_time_record_item_comments_container);
            this.eventContainer = view.findViewById(ToolResources.IdRes.rl_event_container);
            this.dividerView = view.findViewById(ToolResources.IdRes.view_social_divider);
            this.commentsList = (RecyclerView) view.findViewById(ToolResources.IdRes.rv_time_record_item_comments);
            this.locationView = (TextView) view.findViewById(ToolResources.IdRes.tv_time_record_item_location);
            this.eventIconView = (ImageView) view.findViewById(ToolResources.IdRes.iv_event_icon);
            this.albumImageView = (ImageView) view.findViewById(ToolResources.IdRes.iv_time_amblm);
            this.musicBackgroundView = view.findViewById(ToolResources.IdRes.fl_album_music_bg);
            this.albumFlagIconView = (ImageView) view.findViewById(ToolResources.IdRes.iv_album_flag_icon);
            this.likeAvatarsList = (RecyclerView) view.findViewById(ToolResources.IdRes.rv_moment_detail_like_avatars);
            this.likeAvatarsList.setLayoutManager(new GridLayoutManager(MomentDetailAdapter.this.context, MomentDetailAdapter.this.spanCount));
            this.likeAvatarsList.addItemDecoration(new GridSpacingItemDecoration(ScreenUtils.dpToPx(8), ScreenUtils.dpToPx(8), false));
            this.likeAnimationView = (LottieAnimationView) view.findViewById(ToolResources.IdRes.la_like_animation);
        }
    }

    /**
     * Shows liked users' avatars as small round images. Its item count comes from the outer moment
     * field, while the images come from the list passed in; both are the moment's like avatar list
     * when this adapter is built.
     */
    private class LikeAvatarAdapter extends BaseRecyclerAdapter<String> {
        public LikeAvatarAdapter(Context context, List<String> datas) {
            super(context, datas);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // The item view is built in code instead of inflated: a 22dp by 22dp RoundedImageView
            // set to draw as an oval.
            RoundedImageView roundedImageView = new RoundedImageView(parent.getContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenUtils.dpToPx(22), ScreenUtils.dpToPx(22));
            roundedImageView.setLayoutParams(layoutParams);
            roundedImageView.setOval(true);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the image
            // view.
            return new RecyclerView.ViewHolder(roundedImageView) {
            };
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Each item is an avatar URL, loaded in avatar mode straight into the item view, which
            // is the ImageView built above.
            ImageLoader.with(this.context).load(this.items.get(position)).asAvatar().into((ImageView) viewHolder.itemView);
        }

        @Override
        public int getViewType(int position) {
            // All avatars share one layout, so the view type is a constant.
            return 0;
        }

        @Override
        public int getDataCount() {
            // Returns 0 when no moment has been bound yet or it has no like avatars.
            if (MomentDetailAdapter.this.moment == null || CollectionUtils.isEmpty(MomentDetailAdapter.this.moment.getLikeAvatars())) {
                return 0;
            }
            return MomentDetailAdapter.this.moment.getLikeAvatars().size();
        }
    }

    /**
     * Type 1 is the date header, 3 the height/weight moment (render type 4), 2 any other moment,
     * and 4 any other item, which becomes the empty-comment placeholder. These values must match
     * createItemViewHolder.
     */
    @Override
    public int getViewType(int position) {
        Object item = this.items.get(position);
        if (item instanceof TimelineItem) {
            return 1;
        }
        if (!(item instanceof Moment)) {
            return 4;
        }
        // Each Moment maps to 3 for render type 4 or to 2 for every other render type; header and
        // placeholder are settled before the cast.
        if (((Moment) item).getRenderType() == 4) {
            return 3;
        }
        return 2;
    }

    /**
     * The base adapter gets no item list here; every method below reads the items list held by the
     * base class.
     */
    public MomentDetailAdapter(Context context) {
        super(context, null);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position, List payloads) {
        // A non-empty payload means a partial update. Only the moment holder gets a partial
        // refresh of divider, likes and comments; a height/weight item is fully rebound and any
        // other type ignores the payload.
        if (!CollectionUtils.isEmpty(payloads)) {
            switch (getViewType(position)) {
                case 2:
                    // The partial refresh reads this.moment, the last bound moment, not
                    // items.get(position); this matches only while the list holds one moment.
                    final MomentViewHolder momentHolder = (MomentViewHolder) holder;
                    // Here the divider is tested against like users, while the full bind in
                    // bindItemViewHolder tests like avatars.
                    if (CollectionUtils.isEmpty(this.moment.getLikeUsers()) && CollectionUtils.isEmpty(this.moment.getComments())) {
                        momentHolder.dividerView.setVisibility(View.GONE);
                    } else {
                        momentHolder.dividerView.setVisibility(View.VISIBLE);
                    }
                    bindMomentLikeAvatars(this.moment, momentHolder);
                    // A fresh comment adapter wraps the moment's current comment list, so
                    // additions and removals made to that list show up after this refresh.
                    this.commentAdapter = new CommentAdapter(this.context, this.moment.getComments());
                    momentHolder.commentsList.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
                    // Removing the shared decoration first keeps it from being added twice when
                    // the same list is refreshed again.
                    momentHolder.commentsList.removeItemDecoration(this.commentDivider);
                    momentHolder.commentsList.addItemDecoration(this.commentDivider);
                    momentHolder.commentsList.setAdapter(this.commentAdapter);
                    this.commentAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                            if (!MomentDetailAdapter.this.listener.isBlocked()) {
                                // The comment is found from the tapped row's adapter position in
                                // this holder's list, not from the position argument.
                                Comment comment = MomentDetailAdapter.this.commentAdapter.getItems().get(momentHolder.commentsList.getChildAdapterPosition(v));
                                // A tap on a comment written by the signed-in user offers
                                // deletion; any other comment starts a reply.
                                if (comment.mUid == AccountManager.getInstance().getUserInfo().mUId) {
                                    MomentDetailAdapter.this.confirmDeleteComment(comment);
                                } else {
                                    // getLocationOnScreen fills x into index 0 and y into index 1,
                                    // so y plus the row height is the screen y of the row's bottom
                                    // edge.
                                    int[] location = new int[2];
                                    v.getLocationOnScreen(location);
                                    // The reply draft is built from the tapped comment's id, the
                                    // fixed label 我 (me), the tapped commenter's nickname and the
                                    // signed-in user's id.
                                    MomentDetailAdapter.this.listener.onReplyRequested(new Comment(comment.mCommentId, "我", comment.mCurrentCommentPersonNick, AccountManager.getInstance().getUserInfo().mUId), location[1] + v.getHeight());
                                }
                            }
                        }
                    });
                    // The whole comment block is hidden when there are no comments, which leaves
                    // the empty placeholder item to show instead.
                    if (CollectionUtils.isEmpty(this.moment.getComments())) {
                        momentHolder.commentsContainer.setVisibility(View.GONE);
                        return;
                    } else {
                        momentHolder.commentsContainer.setVisibility(View.VISIBLE);
                        return;
                    }
                case 3:
                    // Height/weight items have no partial path and are fully rebound.
                    onBindViewHolder(holder, position);
                    return;
                default:
                    return;
            }
        }
        // No payload: the two-argument overload does a full bind.
        onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Keys must match getViewType: 1 date header, 2 moment, 3 height/weight moment, 4
        // empty-comment placeholder.
        switch (viewType) {
            case 1:
                return new DateViewHolder(this.inflater.inflate(ToolResources.LayoutRes.time_item_moment_detail_date, parent, false));
            case 2:
                return new MomentViewHolder(this.inflater.inflate(ToolResources.LayoutRes.time_item_moment_detail, parent, false));
            case 3:
                return new HeightWeightViewHolder(this.inflater.inflate(ToolResources.LayoutRes.time_item_detail_height_and_weight, parent, false));
            case 4:
                return new EmptyViewHolder(this.inflater.inflate(ToolResources.LayoutRes.moment_detail_comment_empty_view, parent, false));
            default:
                // Any other view type has no holder and yields null.
                return null;
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Object item = this.items.get(position);
        switch (getViewType(position)) {
            case 1:
                TimelineItem timelineItem = (TimelineItem) item;
                DateViewHolder dateViewHolder = (DateViewHolder) viewHolder;
                // The stored date is in seconds. 1000L keeps the product in long arithmetic; in
                // int, any value above 2,147,483 seconds would overflow once multiplied by 1000.
                this.calendar.setTime(new Date(timelineItem.date * 1000L));
                // Both sides are passed in seconds. On the current day the month label is hidden
                // and the day label reads 今天 (today) instead of a number.
                if (DateUtils.isSameDay(System.currentTimeMillis() / 1000, timelineItem.date)) {
                    dateViewHolder.monthView.setVisibility(View.GONE);
                    dateViewHolder.dayView.setText("今天");
                } else {
                    dateViewHolder.monthView.setVisibility(View.VISIBLE);
                    // The day of the month is printed without padding.
                    dateViewHolder.dayView.setText(String.format("%d", new Object[]{Integer.valueOf(this.calendar.get(Calendar.DAY_OF_MONTH))}));
                    // MONTH counts from 0, which matches the order of monthNames.
                    dateViewHolder.monthView.setText(this.monthNames[this.calendar.get(Calendar.MONTH)]);
                }
                // The year is shown only for dates outside the current year.
                if (DateUtils.isSameYear(timelineItem.date, System.currentTimeMillis() / 1000)) {
                    dateViewHolder.yearView.setVisibility(View.GONE);
                } else {
                    dateViewHolder.yearView.setVisibility(View.VISIBLE);
                    // The calendar was set above, so the year comes from the header's date, not
                    // from now.
                    dateViewHolder.yearView.setText(String.format("%d", new Object[]{Integer.valueOf(this.calendar.get(Calendar.YEAR))}));
                }
                // The header's title goes into the baby age label unchanged.
                dateViewHolder.babyAgeView.setText(timelineItem.title);
                return;
            case 2:
                final MomentViewHolder holder = (MomentViewHolder) viewHolder;
                // Storing the bound moment here is what makes it visible to the click handlers,
                // the like adapter, the placeholder and deleteComment.
                this.moment = (Moment) item;
                // A moment counts as an event only with a positive event id and a non-empty event
                // name; otherwise the event row is hidden and the notes get 8dp of top padding
                // instead.
                if (this.moment.getEventId() <= 0 || TextUtils.isEmpty(this.moment.getEventName())) {
                    holder.eventContainer.setVisibility(View.GONE);
                    holder.notesView.setPadding(0, AndroidUtils.dp2px(8.0f), 0, 0);
                } else {
                    holder.eventContainer.setVisibility(View.VISIBLE);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("第一次").append(this.moment.getEventName());
                    int textLength = stringBuilder.toString().length();
                    // The icon is padded to (text width × (length − 1)) / length. Example: for a
                    // 2-character event name the text is 5 characters long; if it measures 100 px
                    // the padding is 100 × 4 / 5 = 80 px, so the icon sits over the last
                    // character.
                    int margin = (((int) holder.eventTextView.getPaint().measureText(stringBuilder.toString())) * (textLength - 1)) / textLength;
                    holder.eventIconView.setPadding(margin, 0, 0, 0);
                    holder.eventTextView.setText(stringBuilder.toString());
                    if (TextUtils.isEmpty(this.moment.getContent())) {
                        // With no content the notes view is hidden below, so the event row itself
                        // takes the 16dp of bottom spacing.
                        holder.eventContainer.setPadding(0, 0, 0, AndroidUtils.dp2px(16.0f));
                    } else {
                        holder.eventContainer.setPadding(0, 0, 0, 0);
                    }
                    holder.notesView.setPadding(0, 0, 0, 0);
                }
                if (TextUtils.isEmpty(this.moment.getContent())) {
                    holder.notesView.setVisibility(View.GONE);
                } else {
                    holder.notesView.setVisibility(View.VISIBLE);
                    holder.notesView.setText(this.moment.getContent());
                }
                // Holders are recycled, so every media view is hidden first; each render type
                // branch below then shows only its own views, and text-only moments keep them all
                // hidden.
                holder.picturesView.setVisibility(View.GONE);
                holder.playVideoView.setVisibility(View.GONE);
                holder.albumImageView.setVisibility(View.GONE);
                holder.musicBackgroundView.setVisibility(View.GONE);
                holder.albumFlagIconView.setVisibility(View.GONE);
                // Render type 1 shows photos. An empty or null photo list leaves the picture grid
                // hidden.
                if (this.moment.getRenderType() == 1) {
                    List<Photo> photos = this.moment.getPhotos();
                    if (!CollectionUtils.isEmpty(photos)) {
                        holder.picturesView.setVisibility(View.VISIBLE);
                        ArrayList<String> urls = new ArrayList();
                        Iterator it = photos.iterator();
                        while (it.hasNext()) {
                            urls.add(((Photo) it.next()).getUrlOrPath());
                        }
                        // The moment's own photo count is passed apart from the URL list and may
                        // differ from the list's size.
                        holder.picturesView.setPictures(urls, this.moment.getPhotoCount(), false);
                        holder.picturesView.setOnTimeMomentItemClickListener(new OnMomentItemClickListener() {
                            @Override
                            public void onItemClick(View view, int index) {
                                if (!MomentDetailAdapter.this.listener.isBlocked()) {
                                    // Opens the full-screen preview at the tapped index unless the
                                    // listener reports a block.
                                    MomentDetailAdapter.this.openImagePreview(view, index);
                                }
                            }
                        });
                    }
                } else if (this.moment.getRenderType() == 2) {
                    // Render type 2 shows one video thumbnail with a play button over it; the grid
                    // shows exactly one picture.
                    holder.playVideoView.setVisibility(View.VISIBLE);
                    holder.picturesView.setVisibility(View.VISIBLE);
                    ArrayList<String> urls = new ArrayList();
                    urls.add(this.moment.getVideo().getThumbUrlOrPath());
                    // The true flag is passed only in this video branch; the photo branch passes
                    // false.
                    holder.picturesView.setPictures(urls, 1, true);
                    holder.picturesView.setOnTimeMomentItemClickListener(new OnMomentItemClickListener() {
                        @Override
                        public void onItemClick(View view, int index) {
                            if (!MomentDetailAdapter.this.listener.isBlocked()) {
                                YuerbaoRouter.openVideo(MomentDetailAdapter.this.context, MomentDetailAdapter.this.moment.getVideo());
                            }
                        }
                    });
                } else if (this.moment.getRenderType() == 6) {
                    // Render type 6 shows an album cover with a music background and flag icon
                    // instead of the picture grid.
                    holder.albumFlagIconView.setVisibility(View.VISIBLE);
                    holder.albumImageView.setVisibility(View.VISIBLE);
                    holder.musicBackgroundView.setVisibility(View.VISIBLE);
                    // Width is 71.6% of the screen width less 20dp. Example: a 1080-pixel screen
                    // with dpToPx(20) = 60 gives 0.716 × 1020 = 730.32, cast down to 730.
                    holder.albumImageView.getLayoutParams().width = (int) (0.716f * ((float) (AndroidUtils.getScreenWidth(this.context) - ScreenUtils.dpToPx(20))));
                    // Height keeps a 221:295 aspect ratio: continuing the example, 730 × 295 / 221
                    // = 974.4, cast down to 974.
                    holder.albumImageView.getLayoutParams().height = (int) ((((float) holder.albumImageView.getLayoutParams().width) * 295.0f) / 221.0f);
                    // The layout params were changed in place, so a new layout pass is needed to
                    // apply them.
                    holder.albumImageView.requestLayout();
                    ImageLoader.with(this.context).load(this.moment.getAlbum().getAlbumImg()).dontAnimate().centerCrop().into(holder.albumImageView);
                    holder.albumImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!MomentDetailAdapter.this.listener.isBlocked()) {
                                // Opens the album's own target URL, read from the moment at tap
                                // time.
                                UrlRouter.openUrl(MomentDetailAdapter.this.moment.getAlbum().getTargetUrl(), MomentDetailAdapter.this.context);
                            }
                        }
                    });
                }
                // The location is hidden when empty or when it is the literal text "null".
                if (TextUtils.isEmpty(this.moment.getLocation()) || TextUtils.equals(this.moment.getLocation(), "null")) {
                    holder.locationView.setVisibility(View.GONE);
                } else {
                    holder.locationView.setVisibility(View.VISIBLE);
                    holder.locationView.setText(this.moment.getLocation());
                }
                // Modified time is in seconds, like the header date; same-year moments get the
                // short format, others the full one.
                String dateString = DateUtils.isSameYear(this.moment.getModifiedTime(), System.currentTimeMillis() / 1000) ? this.shortDateFormat.format(new Date(this.moment.getModifiedTime() * 1000L)) : this.fullDateFormat.format(new Date(this.moment.getModifiedTime() * 1000L));
                // Sender line is the sender name passed through ToolUtils.truncate with 5, a
                // full-width comma, then the formatted time.
                StringBuilder senderText = new StringBuilder(ToolUtils.truncate(this.moment.getWhoSend(), 5));
                StringBuilder append = senderText.append("，");
                if (TextUtils.isEmpty(dateString)) {
                    dateString = "";
                }
                append.append(dateString);
                holder.senderView.setText(senderText);
                // Album moments never show the visibility permission name or icon.
                if (this.moment.getRenderType() != 6) {
                    if (!TextUtils.isEmpty(this.moment.getVisiblePermissionName())) {
                        holder.permissionNameView.setVisibility(View.VISIBLE);
                        holder.permissionNameView.setText(this.moment.getVisiblePermissionName());
                    }
                    // A permission icon URL wins over a local resource id; the resource is used
                    // only when the URL is empty and the id is positive.
                    if (!TextUtils.isEmpty(this.moment.getVisiblePermissionIcon())) {
                        holder.permissionIconView.setVisibility(View.VISIBLE);
                        ImageLoader.with(this.context).load(this.moment.getVisiblePermissionIcon()).dontAnimate().into(holder.permissionIconView);
                    } else if (this.moment.getVisiblePermissionIconSrcId() > 0) {
                        holder.permissionIconView.setVisibility(View.VISIBLE);
                        holder.permissionIconView.setImageResource(this.moment.getVisiblePermissionIconSrcId());
                    }
                }
                // The divider above likes and comments is hidden only when both are empty.
                if (CollectionUtils.isEmpty(this.moment.getLikeAvatars()) && CollectionUtils.isEmpty(this.moment.getComments())) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
                // The like grid shows or hides itself from the moment's like avatar list.
                bindMomentLikeAvatars(this.moment, holder);
                this.commentAdapter = new CommentAdapter(this.context, this.moment.getComments());
                // Comments are laid out as a non-reversed list.
                holder.commentsList.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
                holder.commentsList.removeItemDecoration(this.commentDivider);
                holder.commentsList.addItemDecoration(this.commentDivider);
                holder.commentsList.setAdapter(this.commentAdapter);
                // Same tap handling as the partial refresh path, bound to this holder's comment
                // list.
                this.commentAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        if (!MomentDetailAdapter.this.listener.isBlocked()) {
                            Comment comment = MomentDetailAdapter.this.commentAdapter.getItems().get(holder.commentsList.getChildAdapterPosition(v));
                            if (comment.mUid == AccountManager.getInstance().getUserInfo().mUId) {
                                MomentDetailAdapter.this.confirmDeleteComment(comment);
                            } else {
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);
                                MomentDetailAdapter.this.listener.onReplyRequested(new Comment(comment.mCommentId, "我", comment.mCurrentCommentPersonNick, AccountManager.getInstance().getUserInfo().mUId), location[1] + v.getHeight());
                            }
                        }
                    }
                });
                // Hides the comment block when there are no comments; the placeholder item covers
                // that state.
                if (CollectionUtils.isEmpty(this.moment.getComments())) {
                    holder.commentsContainer.setVisibility(View.GONE);
                    return;
                } else {
                    holder.commentsContainer.setVisibility(View.VISIBLE);
                    return;
                }
            case 3:
                // The height/weight moment also becomes the shared moment, so later taps and
                // deletions act on it.
                this.moment = (Moment) item;
                final HeightWeightViewHolder heightViewHolder = (HeightWeightViewHolder) viewHolder;
                // Layout of the text: 身高, a tab, the height, then tab, cm, two tabs, 体重, a tab,
                // the weight, a tab and kg. Height and weight are used as strings, and their
                // lengths set the span offsets below.
                SpannableString spannableString = new SpannableString("身高\t" + this.moment.getHeight() + "\tcm\t\t体重\t" + this.moment.getWeight() + "\tkg");
                // The text starts "身高\t", so the height value begins at index 3. For height "70"
                // this span covers indices 3 up to 6 exclusive, which includes the tab after the
                // value.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5bc2aa")), 3, ((this.moment.getHeight().length() + 3) + 1) + 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The weight span starts 7 characters after the height ends, on the tab just
                // before the weight, and runs one past the weight's length. Example: height "70"
                // and weight "9" give start 3 + 2 + 7 = 12 and end 12 + 1 + 1 = 14, covering the
                // tab at index 12 and "9" at index 13.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5bc2aa")), (3 + this.moment.getHeight().length()) + 7, (3 + this.moment.getHeight().length()) + 7 + this.moment.getWeight().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                heightViewHolder.notesView.setText(spannableString);
                // The moment's content serves as the comparison text and is hidden when empty.
                if (TextUtils.isEmpty(this.moment.getContent())) {
                    heightViewHolder.heightWeightCompareView.setVisibility(View.GONE);
                } else {
                    heightViewHolder.heightWeightCompareView.setVisibility(View.VISIBLE);
                    heightViewHolder.heightWeightCompareView.setText(this.moment.getContent());
                }
                // The watch button opens the moment's target URL, read from the shared moment at
                // tap time.
                heightViewHolder.watchButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!MomentDetailAdapter.this.listener.isBlocked()) {
                            UrlRouter.openUrl(MomentDetailAdapter.this.moment.getTargetUrl(), MomentDetailAdapter.this.context);
                        }
                    }
                });
                // Same short or full date choice as the moment branch, from the modified time in
                // seconds.
                if (DateUtils.isSameYear(this.moment.getModifiedTime(), System.currentTimeMillis() / 1000)) {
                    dateString = this.shortDateFormat.format(new Date(this.moment.getModifiedTime() * 1000L));
                } else {
                    dateString = this.fullDateFormat.format(new Date(this.moment.getModifiedTime() * 1000L));
                }
                senderText = new StringBuilder(ToolUtils.truncate(this.moment.getWhoSend(), 5));
                senderText.append("，").append(TextUtils.isEmpty(dateString) ? "" : dateString);
                heightViewHolder.senderView.setText(senderText.toString());
                // Unlike the moment branch, only an empty location hides the label here; the text
                // "null" is shown as is.
                if (TextUtils.isEmpty(this.moment.getLocation())) {
                    heightViewHolder.locationView.setVisibility(View.GONE);
                } else {
                    heightViewHolder.locationView.setVisibility(View.VISIBLE);
                    heightViewHolder.locationView.setText(this.moment.getLocation());
                }
                // This divider test uses like users, while the like grid below is driven by like
                // avatars.
                if (CollectionUtils.isEmpty(this.moment.getLikeUsers()) && CollectionUtils.isEmpty(this.moment.getComments())) {
                    heightViewHolder.dividerView.setVisibility(View.GONE);
                } else {
                    heightViewHolder.dividerView.setVisibility(View.VISIBLE);
                }
                // Shows or hides the like grid for this holder from the moment's like avatars.
                bindHeightLikeAvatars(this.moment, heightViewHolder);
                this.commentAdapter = new CommentAdapter(this.context, this.moment.getComments());
                heightViewHolder.commentsList.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
                heightViewHolder.commentsList.removeItemDecoration(this.commentDivider);
                heightViewHolder.commentsList.addItemDecoration(this.commentDivider);
                heightViewHolder.commentsList.setAdapter(this.commentAdapter);
                // Same tap handling as the moment branch, bound to this holder's comment list.
                this.commentAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        if (!MomentDetailAdapter.this.listener.isBlocked()) {
                            Comment comment = MomentDetailAdapter.this.commentAdapter.getItems().get(heightViewHolder.commentsList.getChildAdapterPosition(v));
                            if (comment.mUid == AccountManager.getInstance().getUserInfo().mUId) {
                                MomentDetailAdapter.this.confirmDeleteComment(comment);
                            } else {
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);
                                MomentDetailAdapter.this.listener.onReplyRequested(new Comment(comment.mCommentId, "我", comment.mCurrentCommentPersonNick, AccountManager.getInstance().getUserInfo().mUId), location[1] + v.getHeight());
                            }
                        }
                    }
                });
                if (CollectionUtils.isEmpty(this.moment.getComments())) {
                    heightViewHolder.commentsContainer.setVisibility(View.GONE);
                    return;
                } else {
                    heightViewHolder.commentsContainer.setVisibility(View.VISIBLE);
                    return;
                }
            // The placeholder is visible only after a moment has been bound and that moment has no
            // comments; before any moment bind it stays hidden.
            case 4:
                ((EmptyViewHolder) viewHolder).itemView.setVisibility((this.moment == null || !CollectionUtils.isEmpty(this.moment.getComments())) ? View.GONE : View.VISIBLE);
                return;
            default:
                return;
        }
    }

    /**
     * Updates the like grid of the already-shown item in place, without a rebind, by looking the
     * views up in the whole RecyclerView.
     */
    public void refreshLikeAvatars() {
        // findViewById returns the first matching view in the hierarchy, so this targets whichever
        // on-screen item holds these ids first.
        View likeContainerView = this.recyclerView.findViewById(ToolResources.IdRes.ll_time_record_item_like_container);
        RecyclerView likeAvatarsList = (RecyclerView) this.recyclerView.findViewById(ToolResources.IdRes.rv_moment_detail_like_avatars);
        if (this.moment != null && (likeContainerView != null || likeAvatarsList != null)) {
            if (CollectionUtils.isEmpty(this.moment.getLikeAvatars())) {
                likeContainerView.setVisibility(View.GONE);
                return;
            }
            likeContainerView.setVisibility(View.VISIBLE);
            // A new adapter over the moment's current like avatars replaces the old one, so its
            // count is read again.
            likeAvatarsList.setAdapter(new LikeAvatarAdapter(this.context, this.moment.getLikeAvatars()));
        }
    }

    /**
     * Hides the like container when there are no like avatars; otherwise installs a fresh avatar
     * adapter on the moment holder's grid.
     */
    private void bindMomentLikeAvatars(Moment moment, MomentViewHolder viewHolder) {
        if (CollectionUtils.isEmpty(moment.getLikeAvatars())) {
            viewHolder.likeContainer.setVisibility(View.GONE);
            return;
        }
        viewHolder.likeContainer.setVisibility(View.VISIBLE);
        viewHolder.likeAvatarsList.setAdapter(new LikeAvatarAdapter(this.context, moment.getLikeAvatars()));
    }

    /**
     * Same as bindMomentLikeAvatars, for the height/weight holder.
     */
    private void bindHeightLikeAvatars(Moment moment, HeightWeightViewHolder viewHolder) {
        if (CollectionUtils.isEmpty(moment.getLikeAvatars())) {
            viewHolder.likeContainer.setVisibility(View.GONE);
            return;
        }
        viewHolder.likeContainer.setVisibility(View.VISIBLE);
        viewHolder.likeAvatarsList.setAdapter(new LikeAvatarAdapter(this.context, moment.getLikeAvatars()));
    }

    /**
     * Plays the like animation view found in the RecyclerView and reports only the end of the
     * animation to the given listener, which may be null.
     */
    public void playLikeAnimation(final Animator.AnimatorListener listener) {
        // Runs only when the view is found, is not currently visible and is not animating. The
        // view stays visible until the end callback hides it, so calls made while it plays are
        // ignored.
        final LottieAnimationView animationView = (LottieAnimationView) this.recyclerView.findViewById(ToolResources.IdRes.la_moment_detail);
        if (animationView != null && animationView.getVisibility() != View.VISIBLE && !animationView.isAnimating()) {
            // The wrapper removes itself when the animation ends, so repeated calls don't pile up
            // listeners on the same view.
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationView.removeAnimatorListener(this);
                    if (listener != null) {
                        listener.onAnimationEnd(animation);
                    }
                    // Hiding comes after the caller's callback, so the visibility check above
                    // keeps new plays out until this point.
                    animationView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // The animation starts first and the view is then made visible.
            animationView.playAnimation();
            animationView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getDataCount() {
        // Counts every item, header and placeholder included.
        return this.items.size();
    }

    /**
     * Opens the full-screen image viewer at the tapped photo, passing the thumbnail's screen
     * bounds and the moment's preview URLs.
     */
    private void openImagePreview(View view, int index) {
        // The moment follows the date header in the list
        Moment moment = (Moment) this.items.get(1);
        int[] out = new int[2];
        view.getLocationOnScreen(out);
        Intent intent = new Intent("com.valsaro.android.action.display");
        // Restricting the intent to this app's package means only an activity in this app can
        // receive the display action.
        intent.setPackage(this.context.getPackageName());
        // The tapped thumbnail's on-screen left, top, width and height go in the extras alongside
        // the animation flag.
        intent.putExtra("com.valsaro.android.thumb_left", out[0]);
        intent.putExtra("com.valsaro.android.thumb_top", out[1]);
        intent.putExtra("com.valsaro.android.thumb_width", view.getWidth());
        intent.putExtra("com.valsaro.android.thumb_height", view.getHeight());
        intent.putExtra("com.valsaro.android.hasAnim", true);
        intent.putExtra("image_display_image_suffix", "!1920.jpg");
        intent.putExtra("image_display_show_save", true);
        // The tapped index selects which preview URL the viewer opens first.
        intent.putExtra("com.valsaro.android.InputIndex", index);
        intent.putExtra("com.valsaro.android.InputPaths", moment.getPreviewPhotoUrl(ImageUrlConstants.PREVIEW_SIZE));
        this.context.startActivity(intent);
    }

    /**
     * Shows a one-item list dialog whose only entry, 删除 (delete), triggers deleteComment.
     */
    private void confirmDeleteComment(final Comment comment) {
        new MaterialDialog.Builder(this.context).items(new CharSequence[]{"删除"}).itemsColorRes(ToolResources.color.text_main_33).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // Index 0 is the only item in the list.
                if (which == 0) {
                    MomentDetailAdapter.this.deleteComment(comment);
                }
            }
        }).show();
    }

    /**
     * Sends a comment request of kind 2 for this comment id and updates local state only when the
     * server reports success.
     */
    private void deleteComment(final Comment comment) {
        CommentRequest request = new CommentRequest(2);
        request.setCommentId(comment.mCommentId);
        request.setRequestListener(new ResultCallback<SendCommentResult>() {
            @Override
            public void onSuccess(SendCommentResult result) {
                // result.isSuccess() decides between local removal and showing the server's
                // message.
                if (result.isSuccess()) {
                    ToastUtils.showShortToast("回复已经删除");
                    // The comment is removed from the shared moment's list by equality, then the
                    // updated moment is posted on the default EventBus. This method makes no
                    // notify call on the adapter itself.
                    MomentDetailAdapter.this.moment.getComments().remove(comment);
                    EventBus.getDefault().post(new MomentItemEvent(MomentDetailAdapter.this.moment));
                } else {
                    // On a failed result the server message is shown as a toast and nothing
                    // changes locally.
                    ToastUtils.showShortToast(result.mMessage);
                }
            }

            @Override
            public void onError(Exception exception) {
            }

            @Override
            public void onFinish() {
            }
        });
        // The request is handed to the base class's addRequest.
        addRequest(request);
    }

    /**
     * Must be called before any tap on this adapter's items, since every click handler calls the
     * listener.
     */
    public void setCommentActionListener(CommentActionListener listener) {
        this.listener = listener;
    }
}
