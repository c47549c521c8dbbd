/*
 * Feeds a RecyclerView timeline of moments in which one flat list mixes Moment rows with
 * TimelineItem day headers and DateHolder separators. When that list is empty, a second list of
 * placeholder rows is shown after it. getViewType and bindItemViewHolder resolve a position
 * against items first and extraItems second, map the object to a view type and bind the matching
 * holder. Binding wires likes, comments, sharing, deletion and previews to requests, activities
 * and EventBus posts. insertMomentsSorted, appendMoment, removeMomentById and updateMoment arrange
 * the list newest first with each moment right after a separator, and pendingIds with
 * findExistingMoment decide which incoming moments replace, skip or join rows. In select mode the
 * separators carry checkboxes stored per album in SelectionStore, and the interaction bars are
 * hidden.
 */
package com.obterel.yuerbao.time.home.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.time.album.event.MomentSelectionChangedEvent;
import com.obterel.yuerbao.time.album.model.SelectionStore;
import com.obterel.yuerbao.time.edit.activity.MomentEditActivity;
import com.obterel.yuerbao.time.edit.activity.MomentFirstEventActivity;
import com.obterel.yuerbao.time.home.activity.MomentDetailActivity;
import com.obterel.yuerbao.time.home.activity.MomentPreviewActivity;
import com.obterel.yuerbao.time.home.event.IntArrayEvent;
import com.obterel.yuerbao.time.home.event.MomentActionEvent;
import com.obterel.yuerbao.time.home.event.PositionEvent;
import com.obterel.yuerbao.time.home.event.ReloadEvent;
import com.obterel.yuerbao.time.home.fragment.MomentListFragment;
import com.obterel.yuerbao.time.home.fragment.TimeAbsHomeFragment;
import com.obterel.yuerbao.time.home.model.AddOrCancelLikeResult;
import com.obterel.yuerbao.time.home.model.Comment;
import com.obterel.yuerbao.time.home.model.Dated;
import com.obterel.yuerbao.time.home.model.DateHolder;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.MomentExampleImg;
import com.obterel.yuerbao.time.home.model.MomentGuideImg;
import com.obterel.yuerbao.time.home.model.Photo;
import com.obterel.yuerbao.time.home.model.SendCommentResult;
import com.obterel.yuerbao.time.home.model.StringPair;
import com.obterel.yuerbao.time.home.model.TimelineItem;
import com.obterel.yuerbao.time.home.request.AddOrCancelLikeRequest;
import com.obterel.yuerbao.time.home.request.CommentRequest;
import com.obterel.yuerbao.time.home.request.DeleteMomentRequest;
import com.obterel.yuerbao.time.home.widget.MomentFolderItemView;
import com.obterel.yuerbao.time.home.widget.TimeHomeMomentItemView;
import com.obterel.yuerbao.time.post.helper.PostMomentHelper;
import com.obterel.yuerbao.time.smartalbum.adapter.SmartAlbumRecommendAdapter;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.growth.activity.EditWeightAndHeightActivity;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.obterel.yuerbao.tool.utils.YuerbaoRouter;
import com.obterel.yuerbao.utils.ViewHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.hbhybrid.BridgeListener;
import com.valsaro.android.image.service.SyncConnector;
import com.valsaro.android.image.service.aidl.ISyncImage;
import com.valsaro.android.image.service.aidl.ImageTag;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.DateUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.TimeUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.AdapterDividerItemDecoration;
import com.valsaro.minebex.imageloader.ImageUrlConstants;
import com.makeramen.roundedimageview.RoundedImageView;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Builds on the library's load-more adapter, whose items list holds the real timeline. It also
 * receives activity results from the fragment so it can pass them to the embedded smart album
 * adapter.
 */
public class TimeHomeMomentAdapter extends LoadMoreRecyclerAdapter<Object> implements BridgeListener.ActivityResultListener {
    /**
     * Number of like avatars that fit in one row, computed once in the constructor.
     * bindLikeAvatars also uses it as the child offset of the overflow count text, which sits at
     * child maxLikeAvatars + 1.
     */
    private final int maxLikeAvatars;
    /**
     * Only read in onLikeClicked. When false, the like animation is routed through
     * postLikeAnimationEvent instead of actionListener.
     */
    private boolean animateLike; // 点赞的动画效果
    /**
     * Written by the notes expand toggle and reset whenever a moment with text is bound. It is one
     * flag for the whole adapter, not one per row.
     */
    private boolean expanded; // 是否展开了记录

    /**
     * Shared by date rows and computeBabyAge. Each use sets the time before reading fields, so
     * nothing carries over between calls.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Used by bindTimeText for moments modified in the current year. dateFormat below covers other
     * years.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("M-d H:mm");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
    /**
     * Advanced every time a row with a dot binds, so dot colors cycle through bgColors in binding
     * order rather than by position. A row can get a different color after it is rebound.
     */
    private int colorIndex = 0;
    private int[] bgColors = new int[]{R.drawable.moment_circle_f8b59c, R.drawable.moment_circle_d2aed4,
            R.drawable.moment_circle_aabef2, R.drawable.moment_circle_fca6ba, R.drawable.moment_circle_b2d4b8};
    /**
     * Placeholder rows shown after items. buildPlaceholderItems fills it only when items is empty,
     * and resetExtras clears it as soon as a real moment is inserted or appended.
     */
    private List<Object> extraItems = new ArrayList<>();
    private MomentActionListener actionListener;
    /**
     * Static, so all instances share it, and each constructor call overwrites it with the current
     * screen width.
     */
    private static int screenWidth;
    private MomentListFragment momentListFragment;

    /**
     * Arrow offsets and left-line heights for the two moment header styles. The 1 values go with a
     * plain colored dot; the 2 values go with an icon, shown for first-event moments and render
     * type 6.
     */
    private int arrowTopMargin1, arrowTopMargin2;
    private int topLineHeight1, topLineHeight2;
    private int leftSize;
    /**
     * Right content margin plus twice the picture margin, set in the constructor. Together with
     * leftSize it is subtracted from screenWidth to size album covers.
     */
    private int contentMargin;

    /**
     * Ids of moments seen with dbType 2. findExistingMoment adds them and uses them to skip a
     * later dbType 0 moment with the same id. updateMoment drops an id once the listed dbType 2
     * moment is replaced by a dbType 0 one, and clearItems empties the list.
     */
    private List<String> pendingIds = new ArrayList<>(0);
    /**
     * Twelve labels indexed by Calendar.MONTH, which is zero-based, so index 0 is the first month.
     */
    private String[] monthNames = new String[]{"一月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "十一月", "十二月"};

    /**
     * Kept so onLikeClicked can ignore taps while a like request is still active. deleteRequest
     * plays the same role for deletions.
     */
    private AddOrCancelLikeRequest likeRequest;
    /**
     * Binds smart album rows and receives forwarded activity results. It also supplies the view
     * type for render type 9 moments that carry a smart image.
     */
    private SmartAlbumRecommendAdapter smartAlbumAdapter;

    /**
     * One divider shared by every comment list. bindCommentList removes it before adding it, so a
     * recycled list never holds it twice.
     */
    private AdapterDividerItemDecoration commentDivider;
    private DeleteMomentRequest deleteRequest;

    /**
     * Set true by resetExtras and changed by setHasMore. setHasMore(false) also switches the
     * load-more footer to UI mode 3.
     */
    private boolean hasMore = true;

    /**
     * Fixed at construction. When true, separators show checkboxes, interaction bars are hidden,
     * row taps open nothing, and picture and video taps are ignored.
     */
    private boolean selectMode;
    /**
     * Group key for SelectionStore. This adapter adds, removes and clears its selections under
     * this id.
     */
    private String albumId;

    /**
     * Reads the dimension resources once so binding does not look them up per row. It then
     * registers with the fragment for activity results and sizes the like-avatar row.
     */
    public TimeHomeMomentAdapter(MomentListFragment fragment, boolean selectMode, String albumId) {
        super(fragment, null);

        commentDivider = new AdapterDividerItemDecoration(context, R.drawable.time_record_item_comment_divider_horizontal);

        this.momentListFragment = fragment;
        screenWidth = ScreenUtils.getScreenWidth();
        Resources resources = context.getResources();
        arrowTopMargin1 = resources.getDimensionPixelSize(R.dimen.time_home_adapter_item_arrow_top_margin_1);
        arrowTopMargin2 = resources.getDimensionPixelSize(R.dimen.time_home_adapter_item_arrow_top_margin_2);
        topLineHeight1 = resources.getDimensionPixelSize(R.dimen.time_home_adapter_item_top_line_height_1);
        topLineHeight2 = resources.getDimensionPixelSize(R.dimen.time_home_adapter_item_top_line_height_2);
        leftSize = resources.getDimensionPixelSize(R.dimen.time_home_adapter_item_left_size);
        int rightMargin = resources.getDimensionPixelSize(R.dimen.time_home_adapter_item_content_right_margin);
        // contentMargin is the right margin plus the picture margin on both sides of the content
        // column.
        contentMargin = rightMargin + resources.getDimensionPixelSize(R.dimen.time_home_adapter_item_content_picture_margin) * 2;

        smartAlbumAdapter = new SmartAlbumRecommendAdapter(fragment, null);
        // Registers this adapter so onActivityResult can forward results to smartAlbumAdapter.
        fragment.addListener(this);

        // 最多可显示的头像数量
        maxLikeAvatars = (screenWidth - ScreenUtils.dpToPx(84)) / ScreenUtils.dpToPx(30) - 1;

        this.selectMode = selectMode;
        this.albumId = albumId;
    }

    /**
     * Fills extraItems with onboarding rows only when items is empty; otherwise it just clears
     * them. The rows begin with a TimelineItem for now and end with a DateHolder, and the
     * load-more footer stays off while they show.
     */
    public void buildPlaceholderItems() {
        extraItems.clear();
        if (items.isEmpty()) {
            // Current time in seconds, matching the second-based dates used throughout the list.
            extraItems.add(new TimelineItem(System.currentTimeMillis() / 1000, BabyManager.getInstance().getCurrentBaby().ageText, null, -1));
            boolean isHome_0To3Y = BabyManager.getInstance().getCurrentBaby().born ? true : false;
            // A born baby gets the three-row set below; an unborn baby gets a single image row.
            int placeholderNumbers = (isHome_0To3Y ? 1 : 2);

            if (placeholderNumbers == 1) {
                // The birthday is in seconds and is scaled to milliseconds before it is compared
                // with server time. The threshold is 3 * 365 days in milliseconds, so a baby older
                // than that gets the grown-up set with the birthday header in the middle.
                if (TimeUtils.getServerTimeMillis() - BabyManager.getInstance().getCurrentBaby().birthday * 1000L > 1000L * 60 * 60 * 24 * 365 * 3) {
                    // Each StringPair holds an image URL as key and a caption as value. Case 4 of
                    // bindItemViewHolder loads the key into the background image and shows the
                    // value as tappable text.
                    extraItems.add(new StringPair("http://cdn.example/open/201721/499e7bc69843d8c2_539x476.png!640.webp", "记录从现在开始"));
                    extraItems.add(new TimelineItem(BabyManager.getInstance().getCurrentBaby().birthday, "长大啦", null, -1));
                    extraItems.add(new StringPair("http://cdn.example/open/201721/7a9aed6bea8a4930_539x476.png!640.webp", "一键上传永不丢失"));
                } else {
                    extraItems.add(new StringPair("http://cdn.example/open/201719/80bb8e87ac334e3c_539x476.png!640.webp", "记录今天"));
                    extraItems.add(new TimelineItem(BabyManager.getInstance().getCurrentBaby().birthday, "出生啦", null, -1));
                    extraItems.add(new StringPair("http://cdn.example/open/201721/499e7bc69843d8c2_539x476.png!640.webp", "记录回忆"));
                }
            } else {
                extraItems.add(new StringPair("http://cdn.example/open/201719/c5156740078d2114_576x476.png!640.webp", "记录今天"));
            }

            // Trailing separator that closes the placeholder list.
            extraItems.add(new DateHolder());
            setLoadMoreEnabled(false);
            // Mode 3 is the same footer mode that setHasMore(false) uses.
            setUiMode(3);
            notifyDataSetChanged();
        }
    }

    /**
     * Adds the id of every Moment in items to the album group, skipping placeholders. It then
     * refreshes all rows with the "select" payload, so only the separator checkboxes rebind.
     */
    public void selectAllMoments() {
        for (Object obj : items) {
            if (obj instanceof Moment) {
                String momentId = ((Moment) obj).getMomentId();
                SelectionStore.getInstance().addItem(albumId, momentId);
            }
        }
        notifyItemRangeChanged(0, getItemCount(), "select");
        EventBus.getDefault().post(new MomentSelectionChangedEvent());
    }

    /**
     * Empties the album group, refreshes the checkboxes through the "select" payload and tells
     * listeners the selection changed.
     */
    public void clearAlbumSelection() {
        SelectionStore.getInstance().clearGroup(albumId);
        notifyItemRangeChanged(0, getItemCount(), "select");
        EventBus.getDefault().post(new MomentSelectionChangedEvent());
    }

    /**
     * Render types 1 and 2 share type 3, and render types 4, 5, 6, 7, 8 and 11 map to 7, 8, 9, 10,
     * 11 and 12. Render type 9 with a smart image takes its type from smartAlbumAdapter. Any other
     * Moment gets 5, which is a zero-size row, and an unknown object returns 0.
     */
    @Override
    public int getViewType(int position) {
        int type = 0;
        Object object = null;
        if (!CollectionUtils.isEmpty(items) && items.size() > position) {
            object = items.get(position);
        } else if (!CollectionUtils.isEmpty(extraItems)) {
            // When items is empty, the position already indexes extraItems directly. Example: with
            // 4 items, position 6 reads extraItems[2].
            int pos = !CollectionUtils.isEmpty(items) ? position - items.size() : position;
            object = extraItems.get(pos);
        }

        if (object instanceof DateHolder) {
            type = 1;
        } else if (object instanceof TimelineItem) {
            type = 2;
        } else if (object instanceof Moment) {
            Moment moment = (Moment) object;
            type = moment.getRenderType() == 1 ? 3
                    : moment.getRenderType() == 2 ? 3
                    : moment.getRenderType() == 4 ? 7
                    : moment.getRenderType() == 5 ? 8
                    : moment.getRenderType() == 6 ? 9
                    : moment.getRenderType() == 7 ? 10
                    : moment.getRenderType() == 8 ? 11
                    : moment.getRenderType() == 11 ? 12
                    : moment.getRenderType() == 9 && moment.mSmartImg != null ? smartAlbumAdapter.getViewType(moment.mSmartImg) : 5;
        } else if (object instanceof StringPair) {
            type = 4;
        }
        return type;
    }

    /**
     * Types 3, 8 and 9 share the moment layout and differ only in binding. Types 13 to 15 are
     * built around a holder that the smart album adapter creates.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                viewHolder = new SpaceViewHolder(inflater.inflate(R.layout.time_item_record_space, parent, false));
                break;
            case 2:
                viewHolder = new DateViewHolder(inflater.inflate(R.layout.time_item_moment_date, parent, false));
                break;
            case 3:
            case 8:
            case 9:
                viewHolder = new MomentViewHolder(inflater.inflate(R.layout.time_item_moment, parent, false));
                break;
            case 4:
                viewHolder = new EmptyRecordViewHolder(inflater.inflate(R.layout.time_record_empty, parent, false));
                break;
            case 5:
                // Type 5 gets a bare View, which case 5 of bindItemViewHolder shrinks to 0 x 0 so
                // unsupported moments take no space.
                viewHolder = new EmptyViewHolder(new View(context));
                break;
            case 7:
                viewHolder = new HeightWeightViewHolder(inflater.inflate(R.layout.time_item_height_and_weight, parent, false));
                break;
            case 10:
                viewHolder = new MonthFolderViewHolder(inflater.inflate(R.layout.time_item_moment_month_folder, parent, false));
                break;
            case 11:
                viewHolder = new ExampleViewHolder(inflater.inflate(R.layout.time_item_moment_example_imgs, parent, false));
                break;
            case 12:
                viewHolder = new GuideViewHolder(inflater.inflate(R.layout.time_item_moment_img, parent, false));
                break;
            case 13:
            case 14:
            case 15:
                viewHolder = new SmartAlbumViewHolder(inflater.inflate(R.layout.time_item_moment_smart_album, parent, false), viewType);
                break;

        }
        return viewHolder;
    }

    /**
     * Resolves the object the same way getViewType does and dispatches on its view type. Holders
     * are recycled, so each case sets visibility and listeners for the views it uses instead of
     * relying on the previous row.
     */
    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Object obj = null;
        if (!CollectionUtils.isEmpty(items) && items.size() > position) {
            obj = items.get(position);
        } else if (!CollectionUtils.isEmpty(extraItems)) {
            int pos = CollectionUtils.isEmpty(items) ? position : position - items.size();
            obj = extraItems.get(pos);
        }

        final Object object = obj;
        int viewType = getViewType(position);
        switch (viewType) {
            case 1: { //space
                SpaceViewHolder viewHolder = (SpaceViewHolder) holder;
                bindSelectState(position, viewHolder.momentImage);
                break;
            }
            case 2: { //date
                final TimelineItem item = (TimelineItem) object;
                DateViewHolder dateViewHolder = (DateViewHolder) holder;

                // The first row has no line above it, so it is shorter (53 dp) and its top
                // connector is hidden. Every other date row is 73 dp with the connector shown.
                if (position == 0) {
                    dateViewHolder.itemView.getLayoutParams().height = AndroidUtils.dp2px(53);
                    dateViewHolder.leftTopLine.setVisibility(View.INVISIBLE);
                } else {
                    dateViewHolder.itemView.getLayoutParams().height = AndroidUtils.dp2px(73);
                    dateViewHolder.leftTopLine.setVisibility(View.VISIBLE);
                }

                // The special-day label shows only when the item has content text.
                if (TextUtils.isEmpty(item.content)) {
                    dateViewHolder.specialDayView.setVisibility(View.GONE);
                } else {
                    dateViewHolder.specialDayView.setVisibility(View.VISIBLE);
                    dateViewHolder.specialDayView.setText(item.content);
                }

                // Dates are stored in seconds. A count of 7 puts the month name where the day
                // goes, always shows the year and shows no age text. insertDateAndMoment and
                // appendMoment pass the moment's render type as the last TimelineItem argument,
                // and render type 7 is the month-folder row.
                calendar.setTime(new Date(item.date * 1000));
                if (item.count == 7) {
                    dateViewHolder.ageView.setText("");
                    dateViewHolder.dayView.setTextSize(24);
                    dateViewHolder.dayView.setText(monthNames[calendar.get(Calendar.MONTH)]);
                    dateViewHolder.yearView.setText(momentListFragment.getString(R.string.just_num, calendar.get(Calendar.YEAR)));
                    dateViewHolder.yearView.setVisibility(View.VISIBLE);
                    dateViewHolder.monthView.setVisibility(View.GONE);
                } else {
                    // Today gets a smaller label in place of day and month. Any other day shows
                    // its day of month with the month name. The year appears only when it is not
                    // the current year.
                    if (DateUtils.isSameDay(System.currentTimeMillis() / 1000, item.date)) {
                        dateViewHolder.monthView.setVisibility(View.GONE);
                        dateViewHolder.dayView.setTextSize(18);
                        dateViewHolder.dayView.setText("今天");
                    } else {
                        dateViewHolder.monthView.setVisibility(View.VISIBLE);
                        dateViewHolder.dayView.setTextSize(24);
                        dateViewHolder.dayView.setText(momentListFragment.getString(R.string.just_num, calendar.get(Calendar.DATE)));
                        dateViewHolder.monthView.setText(monthNames[calendar.get(Calendar.MONTH)]);
                    }

                    if (DateUtils.isSameYear(System.currentTimeMillis() / 1000, item.date)) {
                        dateViewHolder.yearView.setVisibility(View.GONE);
                    } else {
                        dateViewHolder.yearView.setVisibility(View.VISIBLE);
                        dateViewHolder.yearView.setText(momentListFragment.getString(R.string.just_num, calendar.get(Calendar.YEAR)));
                    }

                    dateViewHolder.ageView.setText(item.title);
                }

                // The checkbox on a date row selects the moment that follows it.
                bindSelectState(position, dateViewHolder.momentImage);
                break;
            }
            case 3:
            case 8:
            case 9: {
                final Moment moment = (Moment) object;
                final MomentViewHolder viewHolder = (MomentViewHolder) holder;

                // Resets the notes block to collapsed before it is measured, because a recycled
                // holder may still be expanded or ellipsized from another moment.
                viewHolder.showMoreView.setVisibility(View.GONE);
                viewHolder.showMoreView.setText("展开");
                viewHolder.notesView.setEllipsize(null);
                viewHolder.notesView.setMaxLines(6);

                final MomentClickListener momentClickListener = new MomentClickListener(moment);
                // A moment with a positive event id and an event name uses the first-event header.
                // It has an icon instead of a dot, a taller line, a lower arrow, no top padding on
                // the notes and a tappable event label.
                if (moment.getEventId() > 0 && !TextUtils.isEmpty(moment.getEventName())) {
                    viewHolder.leftSpecialLine.getLayoutParams().height = topLineHeight2;
                    viewHolder.dotView.setVisibility(View.GONE);
                    viewHolder.leftSpecialIcon.setVisibility(View.VISIBLE);
                    viewHolder.leftSpecialIcon.setImageResource(R.drawable.social_ic_funflat_first_small);
                    ((FrameLayout.LayoutParams) viewHolder.arrowView.getLayoutParams()).topMargin = arrowTopMargin2;

                    StringBuilder sbName = new StringBuilder();
                    viewHolder.notesView.setPadding(0, 0, 0, 0);

                    viewHolder.eventContainer.setVisibility(View.VISIBLE);
                    viewHolder.eventContainer.setOnClickListener(momentClickListener);
                    sbName.append("第一次").append(moment.getEventName());

                    viewHolder.eventText.setText(sbName.toString());
                    // The cast applies to measureText only, and integer math then scales by (n -
                    // 1) / n. Example: 120 px for 5 characters gives 120 * 4 / 5 = 96 px of left
                    // padding, which places the icon near the last character.
                    int width = (int) viewHolder.eventText.getPaint().measureText(sbName.toString()) * (sbName.toString().length() - 1) / sbName.toString().length();
                    viewHolder.eventIcon.setPadding(width, 0, 0, 0);

                    // For dbType 1 or 2 the event row is not clickable. Other moments track the
                    // tap and open the first-event list.
                    if (moment.getDbType() == 1 || moment.getDbType() == 2) {
                        viewHolder.eventRow.setOnClickListener(null);
                    } else {
                        viewHolder.eventRow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                trackEvent(0, "首页-第一次图标");
                                Intent intent = new Intent(context, MomentFirstEventActivity.class);
                                context.startActivity(intent);
                            }
                        });
                    }
                } else {
                    viewHolder.eventContainer.setVisibility(View.GONE);
                    viewHolder.eventContainer.setOnClickListener(null);

                    viewHolder.notesView.setPadding(0, AndroidUtils.dp2px(8), 0, 0);
                    // Render type 6 uses the note icon with the same taller line and arrow offset.
                    // Everything else gets a colored dot from the cycling palette and the short
                    // line.
                    if (moment.getRenderType() == 6) {
                        viewHolder.leftSpecialLine.getLayoutParams().height = topLineHeight2;
                        viewHolder.dotView.setVisibility(View.GONE);
                        viewHolder.leftSpecialIcon.setVisibility(View.VISIBLE);
                        viewHolder.leftSpecialIcon.setImageResource(R.drawable.social_ic_funflat_note);
                        ((FrameLayout.LayoutParams) viewHolder.arrowView.getLayoutParams()).topMargin = arrowTopMargin2;
                    } else {
                        viewHolder.leftSpecialLine.getLayoutParams().height = topLineHeight1;
                        viewHolder.leftSpecialIcon.setVisibility(View.GONE);
                        viewHolder.dotView.setVisibility(View.VISIBLE);
                        viewHolder.dotView.setBackgroundResource(bgColors[colorIndex++ % bgColors.length]);
                        ((FrameLayout.LayoutParams) viewHolder.arrowView.getLayoutParams()).topMargin = arrowTopMargin1;
                    }
                }

                if (TextUtils.isEmpty(moment.getContent())) {
                    viewHolder.notesView.setVisibility(View.GONE);
                } else {
                    expanded = false;
                    viewHolder.notesView.setVisibility(View.VISIBLE);
                    viewHolder.notesView.setText(moment.getContent());
                    viewHolder.notesView.setOnClickListener(momentClickListener);
                    // Line count is only known after layout, so the check runs 100 ms later and
                    // returns early if the TextView has no layout yet. Only notes longer than 6
                    // lines get the ellipsis and the toggle.
                    viewHolder.notesView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (viewHolder.notesView == null) {
                                return;
                            }
                            Layout layout = viewHolder.notesView.getLayout();
                            if (layout == null) {
                                return;
                            }
                            final int lineCount = layout.getLineCount();
                            if (lineCount > 6) {
                                viewHolder.notesView.setEllipsize(TextUtils.TruncateAt.END);
                                viewHolder.showMoreView.setVisibility(View.VISIBLE);
                                viewHolder.showMoreView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Whether the notes are ellipsized is the toggle state. An
                                        // ellipsized note expands to the measured lineCount, and
                                        // the next tap restores 6 lines with the ellipsis and the
                                        // original label.
                                        if (viewHolder.notesView.getEllipsize() != null) {
                                            viewHolder.notesView.setEllipsize(null);
                                            viewHolder.notesView.setMaxLines(lineCount);
                                            viewHolder.showMoreView.setText("收起");
                                            expanded = true;
                                        } else {
                                            viewHolder.notesView.setEllipsize(TextUtils.TruncateAt.END);
                                            viewHolder.notesView.setMaxLines(6);
                                            viewHolder.showMoreView.setText("展开");
                                            expanded = false;
                                        }
                                    }
                                });
                            }
                        }
                    }, 100);
                }

                // Hides the media views first. The branches below show only the ones the render
                // type needs.
                viewHolder.playVideoIcon.setVisibility(View.GONE);
                viewHolder.albumFlagIcon.setVisibility(View.GONE);
                viewHolder.albumImage.setVisibility(View.GONE);
                viewHolder.albumMusicBg.setVisibility(View.GONE);
                viewHolder.mediaView.setVisibility(View.GONE);
                if (moment.getRenderType() == 1) { // 图像
                    List<Photo> photoList = (ArrayList<Photo>) moment.getPhotos();
                    if (!CollectionUtils.isEmpty(photoList)) {
                        viewHolder.mediaView.setVisibility(View.VISIBLE);
                        List<String> urlList = new ArrayList<>();
                        for (Photo photo : photoList) {
                            urlList.add(photo.getUrlOrPath());
                        }
                        viewHolder.mediaView.setPictures(urlList, moment.getPhotoCount(), false);
                        viewHolder.mediaView.setOnTimeMomentItemClickListener(new TimeHomeMomentItemView.OnMomentItemClickListener() {
                            @Override
                            public void onItemClick(View view, int index) {
                                // Picture taps do nothing in select mode or when there is no
                                // fragment.
                                if (momentListFragment == null || selectMode) {
                                    return;
                                }
                                // A server moment (dbType 0) with more than 9 photos opens its
                                // detail page when the ninth cell, index 8, is tapped. A dbType 1
                                // moment, or one whose photos are all loaded, opens the preview
                                // directly. Otherwise the full moment is fetched by id under a
                                // loading dialog, and the preview opens with the fetched copy.
                                if (moment.getDbType() == 0 && moment.getPhotoCount() > 9 && index == 8) {
                                    openMomentDetail(moment);
                                } else if (moment.getDbType() == 1 || moment.getPhotos().size() == moment.getPhotoCount()) {
                                    openPreview(moment, index);
                                } else {
                                    momentListFragment.showLoading("加载中.....");
                                    momentListFragment.getMomentById(moment.getMomentId(), new com.obterel.yuerbao.time.post.db.ResultCallback<Moment>() {

                                        @Override
                                        public void onResult(Moment moment) {
                                            // This moment parameter hides the bound one, so the
                                            // preview uses the fetched copy. It opens only while
                                            // the fragment still has an activity and the fetch
                                            // returned a moment.
                                            if (momentListFragment != null && momentListFragment.getActivity() != null && moment != null) {
                                                momentListFragment.hideLoadingDialog();
                                                openPreview(moment, index);
                                            }
                                        }

                                        @Override
                                        public void onEmpty() {
                                            if (momentListFragment != null && momentListFragment.getActivity() != null) {
                                                momentListFragment.hideLoadingDialog();
                                            }

                                        }
                                    });

                                }
                            }
                        });
                    }
                } else if (moment.getRenderType() == 2) { // 视频

                    viewHolder.playVideoIcon.setVisibility(View.VISIBLE);
                    viewHolder.mediaView.setVisibility(View.VISIBLE);
                    List<String> urlList = new ArrayList<>();
                    // Falls back to the local video path when the video has no thumbnail.
                    String thumbUrl = moment.getVideo().getThumbUrlOrPath();
                    urlList.add(TextUtils.isEmpty(thumbUrl) ? moment.getVideo().getVideoPath() : thumbUrl);
                    viewHolder.mediaView.setPictures(urlList, 1, true);
                    viewHolder.mediaView.setOnTimeMomentItemClickListener(new TimeHomeMomentItemView.OnMomentItemClickListener() {
                        @Override
                        public void onItemClick(View view, int index) {
                            if (selectMode) {
                                return;
                            }
                            // Reads the fragment's video position before it posts
                            // MomentActionEvent(0, 0, null), then opens the video at that
                            // position.
                            int videoPosition = momentListFragment.getVideoPosition();
                            EventBus.getDefault().post(new MomentActionEvent(0, 0, null));
                            YuerbaoRouter.openVideoAt(context, moment.getVideo(), videoPosition);
                        }
                    });

                } else if (moment.getRenderType() == 6) { // 专辑

                    viewHolder.albumFlagIcon.setVisibility(View.VISIBLE);
                    viewHolder.albumImage.setVisibility(View.VISIBLE);
                    viewHolder.albumMusicBg.setVisibility(View.VISIBLE);
                    // The cover width is 0.716 of the space left after leftSize and contentMargin,
                    // and the height keeps a 221:295 ratio. Example: 900 px of space gives a width
                    // of 644 and a height of 644 * 295 / 221 = 859.
                    viewHolder.albumImage.getLayoutParams().width = (int) (0.716F * (screenWidth - leftSize - contentMargin));
                    viewHolder.albumImage.getLayoutParams().height = (int) ((float) viewHolder.albumImage.getLayoutParams().width * 295 / 221);
                    com.valsaro.minebex.imageloader.ImageLoader.with(momentListFragment).load(moment.getAlbum().getAlbumImg()).noPlaceholder().centerCrop().into(viewHolder.albumImage);
                    viewHolder.albumImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (momentListFragment == null || momentListFragment.getActivity() == null) {
                                return;
                            }
                            // Tapping the cover routes the album's target URL through UrlRouter,
                            // but only while the fragment still has an activity.
                            UrlRouter.openUrl(moment.getAlbum().getTargetUrl(), momentListFragment.getActivity());
                        }
                    });

                } else {

                    // Other render types show no media at all.
                    viewHolder.picturesContainer.setVisibility(View.GONE);
                }

                // The literal string "null" is treated the same as an empty location.
                if (TextUtils.isEmpty(moment.getLocation()) || TextUtils.equals(moment.getLocation(), "null")) {
                    viewHolder.locationView.setVisibility(View.GONE);
                } else {
                    viewHolder.locationView.setVisibility(View.VISIBLE);
                    viewHolder.locationView.setText(moment.getLocation());
                }

                // Row taps open the detail page only outside select mode.
                if (!selectMode) {
                    viewHolder.itemView.setOnClickListener(momentClickListener);
                }

                // View type 8, which is render type 5, passes no pictures container, so a like on
                // that row has no animation anchor.
                bindMomentItemActions(viewHolder.interactHolder, moment, viewHolder.itemView, momentClickListener, (viewType == 8) ? null : viewHolder.picturesContainer);
                break;
            }

            case 4: { //记录为空
                final EmptyRecordViewHolder viewHolder = (EmptyRecordViewHolder) holder;
                final StringPair stringPair = (StringPair) object;

                // Placeholder height is 450/750 of the screen width, so a 1080 px screen gives 648
                // px.
                viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, screenWidth * 450 / 750));
                viewHolder.dotView.setBackgroundResource(bgColors[colorIndex++ % bgColors.length]);

                //初始化content
                viewHolder.emptyRecordView.setText(stringPair.value);
                com.valsaro.minebex.imageloader.ImageLoader.with(context).load(stringPair.key).dontAnimate().into(viewHolder.emptyBgView);
                viewHolder.emptyRecordView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a placeholder caption posts the available post types on the
                        // EventBus if the current baby allows posting; otherwise it shows a toast.
                        if (!BabyManager.getInstance().getCurrentBaby().hasPostPermission()) {
                            ToastUtils.showShortToast("您没有权限发布记录");
                        } else {
                            int[] momentTypes = PostMomentHelper.availablePostTypes();
                            EventBus.getDefault().post(new IntArrayEvent(momentTypes));
                        }
                    }
                });
                break;
            }
            case 5: {
                final EmptyViewHolder viewHolder = (EmptyViewHolder) holder;
                // Zero-size layout params make unsupported moments take no space in the list.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
                viewHolder.itemView.setLayoutParams(params);
                break;
            }
            case 7: { //height & weight
                Moment moment = (Moment) object;
                HeightWeightViewHolder viewHolder = (HeightWeightViewHolder) holder;
                viewHolder.dotView.setBackgroundResource(bgColors[colorIndex++ % bgColors.length]);
                // Builds the text as height label, tab, value, tab, unit, two tabs, weight label,
                // tab, value, tab and unit.
                StringBuilder values = new StringBuilder();
                values.append("身高").append("\t").append(moment.getHeight()).
                        append("\t").append("cm").append("\t\t").
                        append("体重").append("\t").append(moment.getWeight()).
                        append("\t").append("kg");
                SpannableString nameString = new SpannableString(values);

                // The height value starts at index 3, after a 2-character label and a tab.
                // Example: height "75.5" colors [3, 8), which is the value plus its trailing tab.
                // Weight then starts at 3 + 4 + 8 = 15, and the second span [14, 18) covers the
                // tab before it and a 3-character weight.
                nameString.setSpan(new ForegroundColorSpan(Color.parseColor("#5bc2aa")), 3, 3 + moment.getHeight().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameString.setSpan(new ForegroundColorSpan(Color.parseColor("#5bc2aa")), 3 + moment.getHeight().length() + 7,
                        3 + moment.getHeight().length() + 7 + moment.getWeight().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.notesView.setText(nameString);

                // The comparison line shows only when the moment has content text.
                if (!TextUtils.isEmpty(moment.getContent())) {
                    viewHolder.compareView.setVisibility(View.VISIBLE);
                    viewHolder.compareView.setText(moment.getContent());
                } else {
                    viewHolder.compareView.setVisibility(View.GONE);
                }

                MomentClickListener momentClickListener = new MomentClickListener(moment);
                viewHolder.notesView.setOnClickListener(momentClickListener);
                viewHolder.compareView.setOnClickListener(momentClickListener);

                // The watch link opens the moment's target URL instead of the detail page.
                viewHolder.watchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlRouter.openUrl(moment.getTargetUrl(), context);
                    }
                });

                viewHolder.itemView.setOnClickListener(momentClickListener);
                // No pictures container is passed here, so a like on this row has no animation
                // anchor.
                bindMomentItemActions(viewHolder.interactHolder, moment, viewHolder.itemView, momentClickListener, null);
                break;
            }
            // Month-folder row with the age, the count text and up to three folder images. A slot
            // with no image binds null.
            case 10: { //month_folder
                final Moment moment = (Moment) object;
                MonthFolderViewHolder viewHolder = (MonthFolderViewHolder) holder;
                viewHolder.ageView.setText(moment.getBabyAge());
                viewHolder.countView.setText(moment.mTargetContent);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the adapter position captured at bind time, and it is passed
                        // to trackEvent.
                        trackEvent(position, "跨年记录折叠卡片入口点击");
                        UrlRouter.openUrl(moment.getTargetUrl(), context);
                    }
                });
                viewHolder.dotView.setBackgroundResource(bgColors[colorIndex++ % bgColors.length]);
                viewHolder.leftFolder.bind(moment.mFolderImgs != null && moment.mFolderImgs.size() > 0 ? moment.mFolderImgs.get(0) : null);
                viewHolder.centerFolder.bind(moment.mFolderImgs != null && moment.mFolderImgs.size() > 1 ? moment.mFolderImgs.get(1) : null);
                viewHolder.rightFolder.bind(moment.mFolderImgs != null && moment.mFolderImgs.size() > 2 ? moment.mFolderImgs.get(2) : null);
                break;
            }
            case 11: { //example imgs
                final Moment moment = (Moment) object;
                ExampleViewHolder viewHolder = (ExampleViewHolder) holder;
                final MomentExampleImg examples = moment.mExampleImgs;
                // The picture grid is filled only when the example has images. Every tap, whether
                // on a picture or on the row, goes through openUrlWithTrack to the same target
                // URL.
                if (!CollectionUtils.isEmpty(examples.imgs)) {
                    viewHolder.picturesView.setVisibility(View.VISIBLE);
                    viewHolder.picturesView.setPictures(examples.imgs, examples.imgs.size(), false);
                    viewHolder.picturesView.setOnTimeMomentItemClickListener(new TimeHomeMomentItemView.OnMomentItemClickListener() {
                        @Override
                        public void onItemClick(View view, int pos) {
                            openUrlWithTrack(examples.targetUrl);
                        }
                    });
                }

                viewHolder.dotView.setBackgroundResource(bgColors[colorIndex++ % bgColors.length]);
                viewHolder.titleView.setText(examples.title);
                viewHolder.subTitleView.setText(examples.subTitle);
                viewHolder.targetView.setText(examples.text);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrlWithTrack(examples.targetUrl);
                    }
                });
                break;
            }
            // Guide image row. When the moment has no guide, only the dot is bound.
            case 12: {
                Moment momentImg = (Moment) object;
                GuideViewHolder guideViewHolder = (GuideViewHolder) holder;
                guideViewHolder.dotView.setBackgroundResource(bgColors[colorIndex++ % bgColors.length]);

                // load image
                final MomentGuideImg guide = momentImg.mGuideImg;
                if (guide != null) {
                    com.valsaro.minebex.imageloader.ImageLoader.with(context).load(guide.image).centerCrop().into(guideViewHolder.imageView);
                    guideViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackEvent(0, "成长记录示例App介绍点击");
                            UrlRouter.openUrl(guide.targetUrl, context);
                        }
                    });
                }
                break;
            }
            case 13:
            case 14:
            case 15: {
                Moment momentImg = (Moment) object;
                SmartAlbumViewHolder smartAlbumViewHolder = (SmartAlbumViewHolder) holder;
                // Binding is delegated to smartAlbumAdapter with the inner holder it created; only
                // the timeline dot is set here.
                smartAlbumAdapter.onBindViewHolder(smartAlbumViewHolder.smartAlbumHolder, momentImg.mSmartImg, viewType);
                smartAlbumViewHolder.roundDot.setBackgroundResource(bgColors[colorIndex++ % bgColors.length]);
                break;
            }
        }
    }

    /**
     * A "select" payload rebinds just the checkbox on space and date rows, any other payload is
     * ignored, and no payload means a full bind. Only the first payload is examined.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (CollectionUtils.isEmpty(payloads)) {
            onBindViewHolder(holder, position);
        } else {
            String object = payloads.get(0).toString();
            if (!object.equals("select")) {
                return;
            }
            switch (getViewType(position)) {
                case 1: {
                    SpaceViewHolder viewHolder = (SpaceViewHolder) holder;
                    bindSelectState(position, viewHolder.momentImage);
                    break;
                }
                case 2: { //date
                    DateViewHolder dateViewHolder = (DateViewHolder) holder;
                    bindSelectState(position, dateViewHolder.momentImage);
                    break;
                }
            }
        }
    }

    /**
     * The checkbox on a separator row stands for the moment at position + 1, and it is hidden
     * outside select mode. If that position is past the end of items or holds no Moment, the box
     * shows unchecked.
     */
    private void bindSelectState(int position, ImageView view) {
        if (selectMode) {
            boolean isSelect = false;
            if ((position + 1) < items.size()) {
                Object nextMoment = getItemAt(position + 1);
                if (nextMoment instanceof Moment) {
                    final String momentId = ((Moment) nextMoment).getMomentId();
                    isSelect = SelectionStore.getInstance().containsItem(albumId, momentId);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The view's own selected state decides whether the tap adds or
                            // removes the id. Every change posts MomentSelectionChangedEvent.
                            if (v.isSelected()) {
                                v.setSelected(false);
                                SelectionStore.getInstance().removeItem(albumId, momentId);
                            } else {
                                v.setSelected(true);
                                SelectionStore.getInstance().addItem(albumId, momentId);
                            }
                            EventBus.getDefault().post(new MomentSelectionChangedEvent());
                        }
                    });
                }
            }

            view.setVisibility(View.VISIBLE);
            view.setSelected(isSelect);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Tracks the click with a label chosen by whether the current baby is born, then opens the
     * URL.
     */
    private void openUrlWithTrack(String url) {
        trackEvent(0, BabyManager.getInstance().getCurrentBaby().born ? "首页为空育儿期九宫格点击" : "首页为空孕期九宫格点击");
        UrlRouter.openUrl(url, context);
    }

    /**
     * Binds the interaction bar that moment rows and height/weight rows share. picturesContainer
     * is passed on as the like animation anchor. In select mode the whole bar is hidden and
     * nothing else is bound.
     */
    private void bindMomentItemActions(InteractViewHolder viewHolder, final Moment moment, final View itemView, MomentClickListener momentClickListener, View picturesContainer) {
        if (selectMode) {
            viewHolder.itemView.setVisibility(View.GONE);
            return;
        }
        bindTimeText(momentClickListener, moment, viewHolder);
        bindPermissionIcon(moment, viewHolder);
        bindShareButton(moment, viewHolder);
        bindDeleteButton(moment, viewHolder);
        bindLikeAvatars(moment, viewHolder);
        bindCommentList(moment, viewHolder, itemView);
        bindAvatarAndComment(moment, viewHolder, itemView);
        bindLikeButton(moment, viewHolder, picturesContainer);
        // Stub inflation and the visibility changes above can change the row height, so layout is
        // requested once at the end.
        itemView.requestLayout();
    }

    private void bindDeleteButton(final Moment moment, final InteractViewHolder viewHolder) {
        // The more menu shows only for moments outside dbType 1 and 2 that allow deletion.
        if (moment.getDbType() == 1 || moment.getDbType() == 2 || !moment.isCanDelete()) {
            viewHolder.moreIcon.setVisibility(View.GONE);
        } else {
            viewHolder.moreIcon.setVisibility(View.VISIBLE);
            viewHolder.moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMomentMenu(moment);
                }
            });
        }
    }

    private void bindShareButton(final Moment moment, final InteractViewHolder viewHolder) {
        // Render type 5 moments, like dbType 1 and 2 moments, get no share button.
        if (moment.getDbType() == 1
                || moment.getDbType() == 2
                || moment.getRenderType() == 5) {
            viewHolder.shareIcon.setVisibility(View.GONE);
        } else {
            viewHolder.shareIcon.setVisibility(View.VISIBLE);
            viewHolder.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    momentListFragment.share(moment);
                }
            });
        }
    }

    private void bindAvatarAndComment(final Moment moment, InteractViewHolder viewHolder, final View itemView) {
        // Shows the current user's avatar next to the input, with either the draft stored on the
        // moment or the default prompt.
        com.valsaro.minebex.imageloader.ImageLoader.with(context).load(AccountManager.getInstance().getUserInfo().mAvatar).asAvatar().into(viewHolder.commentAvatar);
        if (!TextUtils.isEmpty(moment.mCommentContent)) {
            viewHolder.commentEditView.setText(moment.mCommentContent);
        } else {
            viewHolder.commentEditView.setText(momentListFragment.getString(R.string.say_some_thing));
        }

        // dbType 1 and 2 moments cannot be commented on, so their input has no listener.
        if (moment.getDbType() == 1 || moment.getDbType() == 2) {
            viewHolder.commentEditView.setOnClickListener(null);
        } else {
            viewHolder.commentEditView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position is read at click time because the row may have moved
                    // since binding. NO_POSITION and position 0 are ignored. The header offset is
                    // subtracted before the listener gets the position and the input's screen Y.
                    int position = recyclerView.getChildLayoutPosition(itemView);
                    if (position != RecyclerView.NO_POSITION && position != 0) {
                        int[] location = new int[2];
                        viewHolder.commentEditView.getLocationOnScreen(location);
                        // A new top-level comment has id 0, the current user as author and the
                        // moment's sender as target.
                        final Comment comment = new Comment(0, "我", moment.getWhoSend(), AccountManager.getInstance().getUserInfo().mUId);
                        if (actionListener != null) {
                            actionListener.onCommentClicked(comment, position - (hasHeader() ? 1 : 0), location[1]);
                        }
                    }
                }
            });
        }
    }

    /**
     * Album moments (render type 6) never show a permission icon. For others, an icon URL wins
     * over a resource id, and a moment with neither hides the icon.
     */
    private void bindPermissionIcon(Moment moment, InteractViewHolder viewHolder) {
        if (moment.getRenderType() == 6) {
            viewHolder.permissionIcon.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(moment.getVisiblePermissionIcon())) {
                viewHolder.permissionIcon.setVisibility(View.VISIBLE);
                com.valsaro.minebex.imageloader.ImageLoader.with(momentListFragment).load(moment.getVisiblePermissionIcon()).noPlaceholder().into(viewHolder.permissionIcon);
            } else if (moment.getVisiblePermissionIconSrcId() > 0) {
                viewHolder.permissionIcon.setVisibility(View.VISIBLE);
                viewHolder.permissionIcon.setImageResource(moment.getVisiblePermissionIconSrcId());
            } else {
                viewHolder.permissionIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Times are in seconds. Moments modified this year show month, day and time, and older ones
     * show the full date. The sender name is truncated with ToolUtils.truncate at 6.
     */
    private void bindTimeText(MomentClickListener momentClickListener, Moment moment, InteractViewHolder viewHolder) {
        String time;
        if (DateUtils.isSameYear(moment.getModifiedTime(), System.currentTimeMillis() / 1000)) {
            time = timeFormat.format(new Date(moment.getModifiedTime() * 1000));
        } else {
            time = dateFormat.format(new Date(moment.getModifiedTime() * 1000));
        }
        StringBuilder sb = new StringBuilder();
        sb.append(ToolUtils.truncate(moment.getWhoSend(), 6)).append("，").append(TextUtils.isEmpty(time) ? "" : time);
        viewHolder.senderView.setText(sb.toString());
        viewHolder.senderView.setOnClickListener(momentClickListener);
    }

    /**
     * Comments live in a ViewStub that is inflated when first needed. getParent() is non-null only
     * until inflate() replaces the stub, so this happens once per holder. A fresh CommentAdapter
     * and layout manager are set on every bind.
     */
    private void bindCommentList(Moment moment, final InteractViewHolder viewHolder, final View itemView) {
        if (!CollectionUtils.isEmpty(moment.getComments())) {
            if (viewHolder.commentsStub.getParent() != null) {
                viewHolder.commentsContainer = viewHolder.commentsStub.inflate();
                viewHolder.commentList = (RecyclerView) viewHolder.commentsContainer.findViewById(R.id.rv_time_record_item_comments);
            }
            viewHolder.commentsContainer.setVisibility(View.VISIBLE);
            viewHolder.commentList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            final CommentAdapter commentAdapter = new CommentAdapter(momentListFragment, moment.getComments());
            viewHolder.commentList.removeItemDecoration(commentDivider);
            viewHolder.commentList.addItemDecoration(commentDivider);
            viewHolder.commentList.setAdapter(commentAdapter);
            viewHolder.commentList.setFocusable(false);
            commentAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The child adapter position is checked against the list before use, because
                    // the view can report -1 or an index past the end.
                    int adapterPosition = viewHolder.commentList.getChildAdapterPosition(view);
                    if (adapterPosition < 0 || adapterPosition >= commentAdapter.getItems().size()) {
                        return;
                    }
                    final Comment comment = commentAdapter.getItems().get(adapterPosition);
                    // Tapping your own comment opens the delete dialog. Tapping anyone else's
                    // starts a reply that carries the comment id and the author's nickname.
                    if (comment.mUid == AccountManager.getInstance().getUserInfo().mUId) {
                        // 删除评论
                        confirmDeleteComment(itemView, commentAdapter, comment);
                    } else {
                        // 回复评论
                        Comment replyComment = new Comment(comment.mCommentId, "我",
                                comment.mCurrentCommentPersonNick, AccountManager.getInstance().getUserInfo().mUId);
                        int[] location = new int[2];
                        viewHolder.commentEditView.getLocationOnScreen(location);
                        actionListener.onCommentClicked(replyComment, recyclerView.getChildLayoutPosition(itemView) - (hasHeader() ? 1 : 0), location[1]);
                    }
                }
            });
        } else if (viewHolder.commentsContainer != null) {
            viewHolder.commentsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A liked moment shows a selected button with the number of like avatars; otherwise the button
     * shows the default label. dbType 1 and 2 rows are not clickable. itemView here is the
     * pictures container from bindMomentItemActions, not the row.
     */
    private void bindLikeButton(final Moment moment, final InteractViewHolder viewHolder, final View itemView) {
        if (moment.getIsLike()) {
            viewHolder.likeButton.setSelected(true);
            viewHolder.likeButton.setText(Integer.toString(!CollectionUtils.isEmpty(moment.getLikeAvatars()) ? moment.getLikeAvatars().size() : 0));
        } else {
            viewHolder.likeButton.setSelected(false);
            viewHolder.likeButton.setText("赞");
        }

        if (moment.getDbType() == 1 || moment.getDbType() == 2) {
            viewHolder.likeButton.setOnClickListener(null);
        } else {
            viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEvent(0, "记录首页爱心按钮点击");
                    onLikeClicked(viewHolder, moment, itemView);
                }
            });
        }
    }

    /**
     * Ignores taps while a like request is active and when the moment is already liked, so this
     * method only ever sends a new like.
     */
    private void onLikeClicked(final InteractViewHolder viewHolder, final Moment moment, final View itemView) {
        if (ViewHelper.isRequestActive(likeRequest)) {
            return;
        }
        if (moment.getIsLike()) {
            return;
        }

        // Liked moments returned above, so this always requests adding a like.
        likeRequest = new AddOrCancelLikeRequest(moment.getMomentId(), moment.getIsLike() ? false : true);
        likeRequest.setCallback(new ResultCallback<AddOrCancelLikeResult>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(AddOrCancelLikeResult addOrCancelLikeResult) {
                // Results that arrive after the activity is destroyed are dropped.
                if (AndroidUtils.isActivityDestroyed(context)) {
                    return;
                }
                if (addOrCancelLikeResult.isSuccess()) {
                    // This avatar URL, with the avatar suffix added, is what gets appended to the
                    // like list.
                    String url = AccountManager.getInstance().getUserInfo().mAvatar + ImageUrlConstants.AVATAR_SUFFIX;
                    if (!moment.getIsLike()) {
                        if (moment.getLikeAvatars() == null) {
                            moment.setLikeAvatars(new ArrayList<String>());
                        }
                        moment.getLikeAvatars().add(url);
                        // The animation needs an anchor view, animateLike enabled, and a render
                        // type other than 5. Otherwise the home fragment plays it over the row through a
                        // PositionEvent.
                        if (itemView != null && animateLike && moment.getRenderType() != 5) {
                            int[] location = new int[2];
                            itemView.getLocationOnScreen(location);
                            actionListener.showLikeAnimation(location[0], location[1], itemView.getWidth(), itemView.getHeight());
                        } else {
                            postLikeAnimationEvent(itemView);
                        }
                        // Stores the time of this like in preferences under moment_add_like_time.
                        PreferenceUtils.putLong(context, "moment_add_like_time", System.currentTimeMillis());
                    } else {
                        moment.getLikeUsers().remove(url);
                    }
                    // Flips the flag, then rebinds the avatars and the button so the count matches
                    // the new list.
                    moment.setIsLike(moment.getIsLike() ? false : true);
                    bindLikeAvatars(moment, viewHolder);
                    bindLikeButton(moment, viewHolder, itemView);
                    // When the result sets mNeedPop after a like, a dialog shows its hint text and
                    // target.
                    if (moment.getIsLike() && addOrCancelLikeResult.mNeedPop) {
                        TimeAbsHomeFragment.showCompleteInfoDialog(addOrCancelLikeResult.mHintText, addOrCancelLikeResult.mTarget, context);
                    }
                } else {
                    ToastUtils.showShortToast(addOrCancelLikeResult.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });

        // The request is queued through the adapter's addRequest. onError and onFinish do nothing,
        // so a failed request leaves the moment unchanged.
        addRequest(likeRequest);
    }

    /**
     * Posts a PositionEvent whose Y centers a 300 dp box on the anchor. Before Lollipop the status
     * bar height is subtracted from the window coordinate. Example: top 500, height 400, 300 dp =
     * 900 px gives 500 + (400 - 900) / 2 = 250.
     */
    private void postLikeAnimationEvent(View itemView) {
        // Nothing is posted without an anchor or an attached activity.
        if (itemView != null && momentListFragment.getActivity() != null) {
            int[] location = new int[2];
            itemView.getLocationInWindow(location);
            int height = itemView.getHeight();
            int statusBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 0 : ScreenUtils.getStatusBarHeight(momentListFragment.getActivity());
            int animationY = location[1] - statusBar - 0 + (height - ScreenUtils.dpToPx(300)) / 2;
            EventBus.getDefault().post(new PositionEvent(animationY));
        }
    }

    /**
     * Album moments offer only deletion; others offer edit and delete. The selection is matched by
     * label text, not by position.
     */
    private void showMomentMenu(final Moment moment) {
        trackEvent(0, "时光记录-更多操作");

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        if (moment.getRenderType() == 6) {
            builder.items(new CharSequence[]{"删除"});
        } else {
            builder.items(new CharSequence[]{"编辑", "删除"});
        }
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int pos, CharSequence text) {
                if (TextUtils.equals("编辑", text)) {
                    // With more than 9 photos, the full moment is fetched by id first and the
                    // editor opens with the fetched copy. Results that arrive after the fragment
                    // dies are dropped.
                    if (moment.getPhotoCount() > 9) {
                        momentListFragment.showLoading("加载中.....");
                        momentListFragment.getMomentById(moment.getMomentId(), new com.obterel.yuerbao.time.post.db.ResultCallback<Moment>() {
                            @Override
                            public void onResult(Moment moment) {
                                if (ViewHelper.isFragmentDead(momentListFragment)) {
                                    return;
                                }
                                momentListFragment.hideLoadingDialog();
                                openEditMoment(moment);
                            }

                            @Override
                            public void onEmpty() {
                                if (ViewHelper.isFragmentDead(momentListFragment)) {
                                    return;
                                }
                                momentListFragment.hideLoadingDialog();
                            }
                        });
                    } else {
                        openEditMoment(moment);
                    }
                    trackEvent(0, "时光记录-编辑");
                } else if (TextUtils.equals("删除", text)) {
                    confirmDelete(moment);
                    trackEvent(0, "时光记录-删除");
                }
            }
        });
        builder.show();
    }

    /**
     * Height/weight moments (render type 4) open their own editor, and Float.valueOf throws
     * NumberFormatException unless both strings are numbers. Other moments open MomentEditActivity
     * in mode 2 with a 20-photo limit and the moment as a Parcelable.
     */
    private void openEditMoment(Moment moment) {
        if (moment.getRenderType() == 4) {
            Intent intent = new Intent(context, EditWeightAndHeightActivity.class);
            intent.putExtra("height_value", Float.valueOf(moment.getHeight()));
            intent.putExtra("weight_value", Float.valueOf(moment.getWeight()));
            intent.putExtra("weight_height_moment_id", moment.getMomentId());
            intent.putExtra("record_time", moment.getRecordTime());
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, MomentEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("post_moment_mode", 2);
            bundle.putInt("post_moment_max_photo_count", 20);
            bundle.putParcelable("post_moment_item", moment);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * The confirmation cannot be cancelled; only the positive button leads to deleteMoment.
     */
    private void confirmDelete(final Moment moment) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.cancelable(false);
        builder.content(R.string.confirm_delete);
        builder.negativeText(R.string.cancel);
        builder.positiveText(R.string.confirm);
        builder.onPositive((dialog, which) -> {
            dialog.dismiss();
            deleteMoment(moment);
        });
        builder.show();
    }

    /**
     * Runs one delete at a time. On success the moment leaves the list and its photos are tagged
     * in the image service. A failure message from the server is shown as a toast, and network
     * errors produce nothing.
     */
    private void deleteMoment(final Moment moment) {
        if (ViewHelper.isRequestActive(deleteRequest)) {
            return;
        }

        deleteRequest = new DeleteMomentRequest(moment.getBabyId(), moment.getMomentId());
        ResultCallback<ApiError> resultCallback = new ResultCallback<ApiError>() {
            @Override
            public void onSuccess(ApiError apiError) {
                if (apiError.isSuccess()) {
                    removeMoment(moment);
                    savePhotosToImageService(moment.getPhotos());
                } else {
                    ToastUtils.showShortToast(apiError.mMessage);
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFinish() {

            }
        };
        deleteRequest.setCallback(resultCallback);
        addRequest(deleteRequest);
    }

    /**
     * Binds to the image sync service and sends one ImageTag per photo, with its path, MD5 and tag
     * type 2. A RemoteException is only printed. Nothing happens when there are no photos or the
     * activity is destroyed.
     */
    private void savePhotosToImageService(final List<Photo> photos) {
        if (!CollectionUtils.isEmpty(photos)) {
            final FragmentActivity activity = momentListFragment.getActivity();
            if (!AndroidUtils.isActivityDestroyed(activity)) {
                SyncConnector connector = new SyncConnector(activity);
                connector.connect(new SyncConnector.ServiceListener() {
                    @Override
                    public void onConnected(ISyncImage imageProxy) {
                        try {
                            List<ImageTag> tags = new ArrayList<>();
                            for (Photo photo : photos) {
                                tags.add(new ImageTag(photo.getPath(), photo.getMd5(), 2));
                            }
                            imageProxy.updateTags(tags);
                        } catch (RemoteException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Passes every result to the smart album adapter; this adapter handles none itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        smartAlbumAdapter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only server moments (dbType 0) that have an id open the detail page.
     */
    private void openMomentDetail(Moment moment) {
        if (moment == null || moment.getDbType() != 0 || TextUtils.isEmpty(moment.getMomentId())) {
            return;
        }
        Intent intent = new Intent(context, MomentDetailActivity.class);
        intent.putExtra("moment_id", moment.getMomentId());
        context.startActivity(intent);
    }

    /**
     * Opens the detail page of the moment it was built with. One instance per bind is shared by
     * the row, notes, sender and event views.
     */
    private class MomentClickListener implements View.OnClickListener {
        private Moment moment;

        private MomentClickListener(Moment moment) {
            this.moment = moment;
        }

        @Override
        public void onClick(View v) {
            openMomentDetail(moment);
        }
    }

    /**
     * Shows a two-item sheet, and only the first item sends the delete. After success the comment
     * is removed from the adapter's list and the whole moment row is notified, which rebinds its
     * comment list.
     */
    private void confirmDeleteComment(final View view, final CommentAdapter adapter, final Comment comment) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.items(new CharSequence[]{"删除评论", "取消"});
        builder.itemsColorRes(R.color.text_main_33).itemsCallback((dialog, view1, pos, text) -> {
            if (pos == 0) {
                final CommentRequest commentRequest = new CommentRequest(2);
                commentRequest.setCommentId(comment.mCommentId);
                commentRequest.setCallback(new ResultCallback<SendCommentResult>() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(SendCommentResult sendCommentResult) {
                        if (sendCommentResult.isSuccess()) {
                            ToastUtils.showShortToast("删除成功");
                            adapter.getItems().remove(comment);
                            notifyItemChanged(recyclerView.getChildAdapterPosition(view));
                        } else {
                            ToastUtils.showShortToast(sendCommentResult.mMessage);
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
                addRequest(commentRequest);
            }
        }).show();
    }

    /**
     * Avatars live in a layout inflated from a stub on first need, and avatar i goes into child i
     * + 1. Up to maxLikeAvatars are shown and leftover children are hidden. With more likes, a
     * count text sits at child maxLikeAvatars + 1. Example: a maximum of 8 and 12 likes fill
     * children 1 to 8 and show 12 in child 9.
     */
    private void bindLikeAvatars(Moment moment, InteractViewHolder viewHolder) {
        if (!CollectionUtils.isEmpty(moment.getLikeAvatars())) {
            if (viewHolder.likesStub.getParent() != null) {
                viewHolder.likesLayout = (LinearLayout) viewHolder.likesStub.inflate();
            }
            viewHolder.likesLayout.setVisibility(View.VISIBLE);
            final int likeNum = moment.getLikeAvatars().size();
            int showNum = Math.min(likeNum, maxLikeAvatars);
            for (int i = 0; i < showNum; i++) {
                RoundedImageView imageView = (RoundedImageView) viewHolder.likesLayout.getChildAt(i + 1);
                if (imageView == null) {
                    imageView = (RoundedImageView) LayoutInflater.from(context).inflate(R.layout.time_moment_like_avatar, viewHolder.likesLayout, false);
                    viewHolder.likesLayout.addView(imageView);
                }
                imageView.setVisibility(View.VISIBLE);
                com.valsaro.minebex.imageloader.ImageLoader.with(context).load(moment.getLikeAvatars().get(i)).asAvatar().into(imageView);
            }
            // This also hides the count text, which is made visible again below when it is still
            // needed. Because showNum never exceeds maxLikeAvatars, avatar slots never reach the
            // count slot.
            for (int i = showNum + 1; i < viewHolder.likesLayout.getChildCount(); i++) {
                viewHolder.likesLayout.getChildAt(i).setVisibility(View.GONE);
            }
            if (likeNum > maxLikeAvatars) {
                TextView textView = (TextView) viewHolder.likesLayout.getChildAt(maxLikeAvatars + 1);
                if (textView == null) {
                    textView = (TextView) LayoutInflater.from(context).inflate(R.layout.time_moment_like_avatar_count,
                            viewHolder.likesLayout, false);
                    viewHolder.likesLayout.addView(textView);
                }
                textView.setVisibility(View.VISIBLE);
                textView.setText(Integer.toString(likeNum));
            }
        } else if (viewHolder.likesLayout != null) {
            viewHolder.likesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Collects every image moment (render type 1) in list order and swaps in the given moment for
     * its listed copy, so a freshly fetched version is previewed. ch records its index among the
     * image moments.
     */
    private void openPreview(Moment moment, int index) {
        int ch = 0;
        ArrayList<Moment> momentList = new ArrayList<Moment>();
        Intent intent = new Intent(context, MomentPreviewActivity.class);
        Bundle bundle = new Bundle();
        for (int i = 0, momentPos = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof Moment && ((Moment) item).getRenderType() == 1) {
                Moment preView = (Moment) item;
                if (isSameMoment(moment, preView)) {
                    ch = momentPos;
                    preView = moment;
                }
                momentList.add(preView);
                momentPos++;
            }
        }

        int startIndex = 0;
        int endIndex = 0;
        ArrayList<Moment> imgList = new ArrayList<>();
        // 最多传递 100 条记录，保证当前记录在其中
        if (momentList.size() > 100) {

            // Example: 150 image moments with ch = 120 pass indices 21 to 120, and ch becomes 99.
            // With ch = 30 the first 100 pass and ch stays 30.
            if (ch >= 100) {
                startIndex = ch + 1 - 100;
                endIndex = ch + 1;
                ch = ch - startIndex;
            } else {
                endIndex = 100;
            }
            imgList.addAll(momentList.subList(startIndex, endIndex));
        } else {
            imgList.addAll(momentList);
        }


        // The preview gets the moment index, the list and the tapped photo index as three extras.
        bundle.putInt("tool_time_moment_index", ch);
        bundle.putParcelableArrayList("tool_time_moment_list", imgList);
        bundle.putInt("tool_time_big_picture_first_index", index);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Counts placeholders and real items together.
     */
    @Override
    public int getDataCount() {
        int count = 0;
        if (!CollectionUtils.isEmpty(extraItems)) {
            count += extraItems.size();
        }
        if (!CollectionUtils.isEmpty(items)) {
            count += items.size();
        }
        return count;
    }

    /**
     * Sorts the new moments newest first, then walks items once and puts each before the first
     * listed moment that is not newer. It returns the separator index of the first new moment when
     * that moment was inserted, items.size() - 2 when it was appended, and 0 otherwise.
     */
    public int insertMomentsSorted(List<Moment> newMoments) {
        int position = 0;
        if (CollectionUtils.isEmpty(newMoments)) {
            return position;
        }

        // Sorts by record time, descending. Collections.sort is stable, so moments with equal
        // times keep their relative order.
        Collections.sort(newMoments, new Comparator<Moment>() {
            @Override
            public int compare(Moment lhs, Moment rhs) {
                if (lhs.getRecordTime() > rhs.getRecordTime()) {
                    return -1;
                } else if (lhs.getRecordTime() < rhs.getRecordTime()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        int momentIndex = 0;
        int count = newMoments.size();
        Dated nextItem = null;
        // part I: merge the new moments into the existing list by record time
        Moment existedMoment = null;
        int checkedIndex = -1;
        int i = 0;
        while (i < items.size() && momentIndex < count) {
            Dated item = (Dated) items.get(i);
            // Separators are skipped, so comparisons are made only against moments.
            if (item instanceof DateHolder || item instanceof TimelineItem) {
                i++;
                continue;
            }
            Moment moment = newMoments.get(momentIndex);
            if (checkedIndex != momentIndex) {
                existedMoment = findExistingMoment(moment);
                checkedIndex = momentIndex;
            }

            // findExistingMoment runs once per new moment and can remove rows or record pending ids.
            if (existedMoment == item) {
                i++;
                continue;
            }
            // A dbType 0 moment with a pending id, or a dbType 1 moment already listed, is
            // dropped.
            if (existedMoment == moment) {
                momentIndex++;
                continue;
            }
            // A new moment at least as recent as this listed one goes right before it. i is not
            // advanced, so the next, older new moment is compared with the row just inserted.
            if (moment.getRecordTime() >= item.getDate()) {
                // items[i - 2] is the row before this moment's separator, which is the neighbor on
                // the newer side.
                nextItem = i - 2 >= 0 ? (Dated) items.get(i - 2) : null;
                int index = insertDateAndMoment(nextItem, item, moment, i);
                if (momentIndex == 0) {
                    position = index;
                }
                momentIndex++;
            } else {
                i++;
            }
        }

        // part II: append the remaining moments to the end of the list
        for (int j = momentIndex; j < count; j++) {
            Moment moment = newMoments.get(j);
            appendMoment(moment);
            if (j == 0) {
                // After appendMoment adds a separator and the moment, size - 2 is the index of
                // that separator.
                position = items.size() - 2;
            }
        }

        return position;
    }

    /**
     * Inserts the moment at index, where item sits behind its separator at index - 1, and returns
     * index - 1. On item's day, the moment takes item's separator and item gets a new DateHolder.
     * Otherwise the moment joins nextItem's day with a DateHolder or starts its own TimelineItem.
     */
    private int insertDateAndMoment(Dated nextItem, Dated item, Moment moment, int index) {
        int position;
        // Clears placeholders first, which also re-enables load more and refreshes the list.
        resetExtras();
        if (DateUtils.isSameDay(item.getDate(), moment.getRecordTime())) {
            insertItem(index, moment);
            // Example: [T1, A] with a new moment B on A's day becomes [T1, B, D, A].
            insertItem(index + 1, new DateHolder().setDate(item.getDate()));
            position = index - 1;
        } else {
            // 以 nextItem 为基准
            long nextDate = nextItem != null ? nextItem.getDate() : 0L;
            if (DateUtils.isSameDay(nextDate, moment.getRecordTime())) {
                // Example: [P, S, A] with B on P's day becomes [P, D, B, S, A]. With B on a day of
                // its own it becomes [P, T, B, S, A].
                insertItem(index - 1, new DateHolder().setDate(moment.getRecordTime()));
            } else {
                insertItem(index - 1, new TimelineItem(moment.getRecordTime(),
                        computeBabyAge(moment), moment.getSpecialDay(), moment.getRenderType()));
            }
            insertItem(index, moment);
            position = index - 1;
        }
        return position;
    }

    /**
     * Skipped when findExistingMoment returns the moment itself. Otherwise it adds a DateHolder if
     * the last row is on the same day, or a new TimelineItem if not, and then the moment.
     */
    private void appendMoment(Moment moment) {
        Moment existedMoment = findExistingMoment(moment);
        if (existedMoment != moment) {
            resetExtras();
            // 以列表中最近的时间为基准
            long currDate = items.size() > 0 ? ((Dated) items.get(items.size() - 1)).getDate() : 0L;
            if (DateUtils.isSameDay(moment.getRecordTime(), currDate)) {
                addItem(new DateHolder().setDate(moment.getRecordTime()));
                addItem(moment);
            } else {
                addItem(new TimelineItem(moment.getRecordTime(),
                        computeBabyAge(moment), moment.getSpecialDay(), moment.getRenderType()));
                addItem(moment);
            }
        }
    }

    /**
     * dbType 2: if an equal moment is listed, it is removed by id and the old object returned,
     * otherwise null; either way the id is added to pendingIds once. dbType 0: returns the moment
     * itself when its id is pending. dbType 1: returns the moment itself when an equal one is
     * listed. Anything else returns null.
     */
    private Moment findExistingMoment(Moment moment) {
        Moment existedMoment = null;
        if (moment.getDbType() == 2) {
            for (int j = 0; j < items.size(); j++) {
                Dated replaceItem = (Dated) items.get(j);
                if ((replaceItem instanceof Moment) && moment.equals(replaceItem)) {
                    removeMoment(moment);
                    existedMoment = (Moment) replaceItem;
                    break;
                }
            }
            if (!pendingIds.contains(moment.getMomentId())) {
                pendingIds.add(moment.getMomentId());
            }
            return existedMoment;
        } else if (moment.getDbType() == 0) {
            for (String id : pendingIds) {
                if (TextUtils.equals(id, moment.getMomentId())) {
                    return moment;
                }
            }
            return null;
        } else if (moment.getDbType() == 1) {
            for (int j = 0; j < items.size(); j++) {
                Dated replaceItem = (Dated) items.get(j);
                if ((replaceItem instanceof Moment) && moment.equals(replaceItem)) {
                    return moment;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Leaves placeholder mode by dropping the extras, assuming more pages exist and refreshing
     * every row.
     */
    private void resetExtras() {
        extraItems.clear();
        hasMore = true;
        setLoadMoreEnabled(true);
        notifyDataSetChanged();
    }

    public void removeMoment(Moment deletedMoment) {
        removeMomentById(deletedMoment.getMomentId());
    }

    /**
     * Removes the first moment with this id together with one separator, so the next moment still
     * sits behind a header. The last row after a TimelineItem takes both. Before a DateHolder, the
     * moment and that DateHolder go, and the next moment inherits the TimelineItem. Alone in its
     * day, the TimelineItem goes. After a DateHolder, that DateHolder goes.
     */
    public void removeMomentById(String deleteId) {
        int deletePos = -1;
        for (int i = 0; i < items.size(); i++) {
            Object object = items.get(i);
            if (object instanceof Moment && TextUtils.equals(deleteId, ((Moment) object).getMomentId())) {
                deletePos = i;
                break;
            }
        }

        if (deletePos != -1) {
            if (items.get(deletePos - 1) instanceof TimelineItem) {
                if (deletePos >= items.size() - 1) {
                    removeItemAt(items.size() - 1);
                    removeItemAt(items.size() - 1);
                } else if (items.get(deletePos + 1) instanceof DateHolder) {
                    removeItemAt(deletePos);
                    removeItemAt(deletePos);
                } else if (items.get(deletePos + 1) instanceof TimelineItem) {
                    removeItemAt(deletePos - 1);
                    removeItemAt(deletePos - 1);
                }
            } else if (items.get(deletePos - 1) instanceof DateHolder) {
                removeItemAt(deletePos - 1);
                removeItemAt(deletePos - 1);
            }
            // Once no Moment remains, the placeholders return and a ReloadEvent is posted.
            // MomentActionEvent(2, 0, id) is posted for every moment found and removed.
            if (CollectionUtils.isEmpty(items) || !hasMoments()) {
                buildPlaceholderItems();
                EventBus.getDefault().post(new ReloadEvent());
            }
            EventBus.getDefault().post(new MomentActionEvent(2, 0, deleteId));
        }
    }

    private boolean hasMoments() {
        boolean b = false;
        for (Object o : items) {
            if (o instanceof Moment) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Replaces the first moment with the same id. On the same day it is swapped in place and
     * refreshed, along with the TimelineItem above it. On a different day it is removed, inserted
     * again by date and its header is refreshed. The break right after each case stops the loop
     * over a list that may have just changed.
     */
    public void updateMoment(Moment newMoment) {
        int i = 0;
        for (Object object : items) {
            if (!(object instanceof Moment) || !isSameMoment((Moment) object, newMoment)) {
                i++;
                continue;
            }
            // A dbType 2 entry replaced by a dbType 0 moment with the same id no longer needs its
            // pending id.
            if (((Moment) object).getDbType() == 2
                    && newMoment.getDbType() == 0) {
                for (String id : pendingIds) {
                    if (TextUtils.equals(id, newMoment.getMomentId())) {
                        pendingIds.remove(id);
                        break;
                    }
                }
            }

            if (DateUtils.isSameDay(((Moment) object).getDate(), newMoment.getDate())) {
                items.set(i, newMoment);
                notifyItemChanged(i + (hasHeader() ? 1 : 0));
                updateDateItem(i - 1, newMoment);
            } else {
                removeMoment(newMoment);
                List<Moment> momentList = new ArrayList<>(1);
                momentList.add(newMoment);
                updateDateItem(insertMomentsSorted(momentList), newMoment);
            }
            break;
        }
    }

    /**
     * Walks back from entry to the nearest TimelineItem and updates its date, special day and age,
     * keeping the old value wherever the moment has none. An entry of 0 or less does nothing.
     */
    private void updateDateItem(int entry, Moment newMoment) {
        if (entry > 0 && newMoment != null) {
            for (int j = entry; j >= 0; j--) {
                if (items.get(j) instanceof TimelineItem) {
                    TimelineItem timelineItem = (TimelineItem) items.get(j);
                    timelineItem.setDate(newMoment.getRecordTime() > 0 ? newMoment.getRecordTime() : timelineItem.getDate());
                    timelineItem.content = TextUtils.isEmpty(newMoment.getSpecialDay()) ? timelineItem.content : newMoment.getSpecialDay();
                    timelineItem.title = TextUtils.isEmpty(newMoment.getBabyAge()) ? timelineItem.title : newMoment.getBabyAge();
                    items.set(j, timelineItem);
                    notifyItemChanged(j + (hasHeader() ? 1 : 0));
                    break;
                }
            }
        }
    }

    /**
     * Resets pending ids and placeholders along with the items.
     */
    @Override
    public void clearItems() {
        pendingIds.clear();
        extraItems.clear();
        super.clearItems();
    }

    /**
     * Moments are the same when their ids match; nothing else is compared.
     */
    private boolean isSameMoment(Moment lhs, Moment rhs) {
        return TextUtils.equals(lhs.getMomentId(), rhs.getMomentId());
    }

    /**
     * Uses the moment's own age text when it has one. Otherwise it computes years, months and days
     * from the birthday to the record time, both in seconds. A record before the birthday gets an
     * empty string.
     */
    private String computeBabyAge(Moment moment) {
        String age;
        if (!TextUtils.isEmpty(moment.getBabyAge())) {
            age = moment.getBabyAge();
        } else {
            long birthDate = BabyManager.getInstance().getCurrentBaby().birthday;
            if (birthDate > moment.getRecordTime()) {
                age = "";
            } else {
                calendar.setTime(new Date(1000 * birthDate));
                int birthYear = calendar.get(Calendar.YEAR);
                int birthMonth = calendar.get(Calendar.MONTH);
                int birthDay = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.setTime(new Date(1000 * moment.getRecordTime()));
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                year = year - birthYear;
                month = month - birthMonth;
                // The + 1 counts the day of birth itself. When day goes negative, calendar is
                // still at the record date and moves to the last day of the previous month to
                // borrow that month's length. Example: birth on day 15 and a record on day 10 two
                // months later, after a 30-day month, give day -4 + 30 = 26 and month 1.
                day = day - birthDay + 1;
                if (day < 0) {
                    calendar.set(Calendar.DATE, 1);
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    int numberOfDayInThisMonth = calendar.get(Calendar.DAY_OF_MONTH);
                    day += numberOfDayInThisMonth;
                    --month;
                }
                // Borrows a year when the month difference is negative; for example, -3 becomes 9
                // with one year fewer.
                if (month < 0) {
                    month += 12;
                    --year;
                }
                StringBuilder str = new StringBuilder();
                if (year > 0) {
                    str.append(year).append("岁");
                }
                if (month > 0) {
                    str.append(month).append("个月");
                }
                if (day > 0) {
                    str.append(day).append("天");
                }
                // If every part is zero, the age falls back to one day.
                age = TextUtils.isEmpty(str.toString()) ? "1天" : str.toString();
            }
        }
        return age;
    }

    /**
     * Date of the last row, or Long.MAX_VALUE when items is empty.
     */
    public long getLastDate() {
        return items.size() == 0 ? Long.MAX_VALUE : ((Dated) items.get(items.size() - 1)).getDate();
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // Turning hasMore off also puts the footer in mode 3; turning it on changes only the flag.
        if (!hasMore) {
            setUiMode(3);
        }
    }

    public void setAnimateLike(boolean animateLike) {
        this.animateLike = animateLike;
    }

    public void setActionListener(MomentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Posts MomentActionEvent(1, position without header) for every detached holder.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        EventBus.getDefault().post(new MomentActionEvent(1, position - (hasHeader() ? 1 : 0), null));
    }

    /**
     * Gives the smart album adapter the same RecyclerView.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        smartAlbumAdapter.setRecyclerView(recyclerView);
    }

    /**
     * Implemented by the host. showLikeAnimation receives the anchor's screen position and size.
     * onCommentClicked receives the comment draft, the moment's position without the header and
     * the input's screen Y.
     */
    public interface MomentActionListener {
        void showLikeAnimation(int x, int y, int width, int height);

        void onCommentClicked(Comment comment, int position, int screenY);
    }

    /**
     * Row for a DateHolder, where only the selection checkbox is bound.
     */
    class SpaceViewHolder extends RecyclerView.ViewHolder {
        ImageView momentImage;

        public SpaceViewHolder(View itemView) {
            super(itemView);
            momentImage = (ImageView) itemView.findViewById(R.id.iv_moment);
        }
    }

    class DateViewHolder extends RecyclerView.ViewHolder {

        TextView ageView;
        TextView specialDayView;
        TextView dayView;
        TextView monthView;
        TextView yearView;
        ImageView momentImage;
        View leftTopLine;

        public DateViewHolder(View itemView) {
            super(itemView);

            ageView = (TextView) itemView.findViewById(R.id.tv_time_record_item_baby_age);
            specialDayView = (TextView) itemView
                    .findViewById(R.id.tv_time_record_item_baby_special_day);
            dayView = (TextView) itemView.findViewById(R.id.tv_time_record_item_day);
            monthView = (TextView) itemView.findViewById(R.id.tv_time_record_item_month);
            yearView = (TextView) itemView.findViewById(R.id.tv_time_record_item_year);
            leftTopLine = itemView.findViewById(R.id.date_left_top_line);
            momentImage = (ImageView) itemView.findViewById(R.id.iv_moment);
        }

    }

    class MomentViewHolder extends RecyclerView.ViewHolder {
        TextView notesView;
        TextView showMoreView;
        TimeHomeMomentItemView mediaView;
        View picturesContainer;
        View playVideoIcon;
        TextView locationView;
        View eventContainer;
        View eventRow;
        TextView eventText;
        ImageView eventIcon;
        View dotView;
        View leftSpecialLine;
        View albumFlagIcon;
        ImageView albumImage;
        View albumMusicBg;
        ImageView leftSpecialIcon;
        View arrowView;

        InteractViewHolder interactHolder;

        public MomentViewHolder(View itemView) {
            super(itemView);

            notesView = (TextView) itemView.findViewById(R.id.tv_time_record_item_notes);
            showMoreView = (TextView) itemView.findViewById(R.id.tv_time_record_item_show_more_note);
            mediaView = (TimeHomeMomentItemView) itemView.findViewById(R.id.rl_time_record_pictures);
            mediaView.setFragment(momentListFragment);
            picturesContainer = itemView.findViewById(R.id.rv_time_record_pictures_container);
            // In select mode the pictures container gets a 10 dp bottom margin, set once when the
            // holder is created.
            if (selectMode) {
                ((ViewGroup.MarginLayoutParams) picturesContainer.getLayoutParams()).bottomMargin = ScreenUtils.dpToPx(10);
            }
            playVideoIcon = itemView.findViewById(R.id.iv_time_play_video);
            locationView = (TextView) itemView.findViewById(R.id.tv_time_record_item_location);
            eventContainer = itemView.findViewById(R.id.fl_event_container);
            eventRow = itemView.findViewById(R.id.rl_event_container);
            eventText = (TextView) itemView.findViewById(R.id.tv_event_text);
            eventIcon = (ImageView) itemView.findViewById(R.id.iv_event_icon);
            dotView = itemView.findViewById(R.id.round_dot);
            albumFlagIcon = itemView.findViewById(R.id.iv_album_flag_icon);
            albumImage = (ImageView) itemView.findViewById(R.id.iv_album_img);
            albumMusicBg = itemView.findViewById(R.id.fl_album_music_bg);
            leftSpecialLine = itemView.findViewById(R.id.iv_left_special_line);
            leftSpecialIcon = (ImageView) itemView.findViewById(R.id.iv_left_special_icon);
            arrowView = itemView.findViewById(R.id.iv_img_arrow);

            // The interaction bar inside the row gets its own holder, so bindMomentItemActions
            // serves moment and height/weight rows alike.
            interactHolder = new InteractViewHolder(itemView.findViewById(R.id.ll_moment_item_interact));
        }
    }

    /**
     * Holder for unsupported moments, which case 5 shrinks to nothing.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    class HeightWeightViewHolder extends RecyclerView.ViewHolder {
        TextView notesView;
        TextView compareView;
        View dotView;
        View watchView;

        InteractViewHolder interactHolder;

        public HeightWeightViewHolder(View itemView) {
            super(itemView);
            notesView = (TextView) itemView.findViewById(R.id.tv_time_record_item_notes);
            compareView = (TextView) itemView.findViewById(R.id.tv_time_record_item_height_weight_compare);
            dotView = itemView.findViewById(R.id.round_dot);
            watchView = itemView.findViewById(R.id.tv_time_record_item_watch_height_weight);

            interactHolder = new InteractViewHolder(itemView.findViewById(R.id.ll_moment_item_interact));
        }
    }

    /**
     * Views of the like and comment bar. likesLayout, commentsContainer and commentList stay null
     * until bindLikeAvatars and bindCommentList inflate their ViewStubs.
     */
    class InteractViewHolder extends RecyclerView.ViewHolder {

        TextView senderView;
        ImageView permissionIcon;
        View shareIcon;
        ImageView moreIcon;
        View dividerLine;
        ViewStub likesStub;
        ViewStub commentsStub;
        ImageView commentAvatar;
        TextView commentEditView;
        TextView likeButton;

        LinearLayout likesLayout;
        View commentsContainer;
        RecyclerView commentList;

        public InteractViewHolder(View itemView) {
            super(itemView);
            senderView = (TextView) itemView.findViewById(R.id.tv_time_record_item_sender);
            permissionIcon = (ImageView) itemView.findViewById(R.id.iv_permissin_icon);
            shareIcon = itemView.findViewById(R.id.iv_time_share_icon);
            moreIcon = (ImageView) itemView.findViewById(R.id.iv_time_record_item_more);
            dividerLine = itemView.findViewById(R.id.comment_view_divide_line);

            likesStub = (ViewStub) itemView.findViewById(R.id.vs_likes);
            commentsStub = (ViewStub) itemView.findViewById(R.id.vs_comments);
            commentAvatar = (ImageView) itemView.findViewById(R.id.iv_time_comment_avatar);
            commentEditView = (TextView) itemView.findViewById(R.id.tv_tool_comment_edit);
            likeButton = (TextView) itemView.findViewById(R.id.tv_time_moment_like);
        }
    }

    /**
     * Placeholder row with a background image, a tappable caption and a timeline dot.
     */
    class EmptyRecordViewHolder extends RecyclerView.ViewHolder {
        ImageView emptyBgView;
        TextView emptyRecordView;
        View dotView;

        public EmptyRecordViewHolder(View itemView) {
            super(itemView);
            emptyBgView = (ImageView) itemView.findViewById(R.id.iv_time_record_item_empty_bg);
            emptyRecordView = (TextView) itemView.findViewById(R.id.tv_time_record_item_empty_record);
            dotView = itemView.findViewById(R.id.round_dot);
        }
    }

    /**
     * Month-folder row with age and count labels and three image slots.
     */
    class MonthFolderViewHolder extends RecyclerView.ViewHolder {

        TextView ageView;
        TextView countView;
        MomentFolderItemView leftFolder;
        MomentFolderItemView centerFolder;
        MomentFolderItemView rightFolder;
        View dotView;

        public MonthFolderViewHolder(View itemView) {
            super(itemView);
            ageView = (TextView) itemView.findViewById(R.id.tv_baby_age);
            countView = (TextView) itemView.findViewById(R.id.tv_month_moment_count);
            dotView = itemView.findViewById(R.id.round_dot);
            leftFolder = (MomentFolderItemView) itemView.findViewById(R.id.fl_month_img_left);
            centerFolder = (MomentFolderItemView) itemView.findViewById(R.id.fl_month_img_center);
            rightFolder = (MomentFolderItemView) itemView.findViewById(R.id.fl_month_img_right);
        }
    }

    class GuideViewHolder extends RecyclerView.ViewHolder {
        View dotView;
        ImageView imageView;

        public GuideViewHolder(View itemView) {
            super(itemView);
            dotView = itemView.findViewById(R.id.round_dot);
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
        }
    }

    class ExampleViewHolder extends RecyclerView.ViewHolder {
        View dotView;
        TextView titleView;
        TextView subTitleView;
        TimeHomeMomentItemView picturesView;
        TextView targetView;

        public ExampleViewHolder(View itemView) {
            super(itemView);
            dotView = itemView.findViewById(R.id.round_dot);
            titleView = (TextView) itemView.findViewById(R.id.tv_moment_example_title);
            subTitleView = (TextView) itemView.findViewById(R.id.tv_moment_example_sub_title);
            picturesView = (TimeHomeMomentItemView) itemView.findViewById(R.id.rl_moment_example_pictures);
            targetView = (TextView) itemView.findViewById(R.id.tv_moment_example_target);
        }
    }

    /**
     * Wraps a holder that smartAlbumAdapter creates for the inner smart album view. The view type
     * passed in chooses the kind of holder.
     */
    class SmartAlbumViewHolder extends RecyclerView.ViewHolder {
        RecyclerView.ViewHolder smartAlbumHolder;
        View roundDot;

        public SmartAlbumViewHolder(View itemView, int viewType) {
            super(itemView);
            View view = itemView.findViewById(R.id.ll_smart_album);
            smartAlbumHolder = smartAlbumAdapter.createViewHolder(view, viewType);
            roundDot = itemView.findViewById(R.id.round_dot);
        }
    }
}
