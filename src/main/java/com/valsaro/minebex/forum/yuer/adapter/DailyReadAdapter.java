/*
 * Draws the mixed list built by YuerDailyReadActivity.buildItems. A ReadStamp becomes a large date
 * header when it is enabled and a smaller date row otherwise. A ReadCounter becomes an animated
 * read-progress bar, and each ReadItem becomes an article card. DailyReadHistory ties the rows
 * together: an article tap records a read, refreshes every row so the title highlight and progress
 * count update, and files a mission request once the history count reaches 5. getNextPageDate
 * derives the activity's paging cursor from the last article row.
 */
package com.valsaro.minebex.forum.yuer.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.yuer.model.ReadCounter;
import com.valsaro.minebex.forum.yuer.model.ReadItem;
import com.valsaro.minebex.forum.yuer.model.ReadStamp;
import com.valsaro.minebex.forum.yuer.request.TimeStarMissionCompleteRequest;
import com.valsaro.minebex.forum.yuer.utils.DailyReadHistory;
import com.valsaro.minebex.forum.yuer.widget.DailyReadCountProgressView;
import com.valsaro.minebex.forum.yuer.widget.DailyReadDateView;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyReadAdapter extends LoadMoreRecyclerAdapter<Object>{

    /**
     * View type values returned by getViewType. The value 0 is reserved for objects of unknown
     * type.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_READ_COUNTER = 2;
    private static final int TYPE_BABY_AGE = 3;
    private static final int TYPE_ARTICLE = 4;

    /**
     * One Calendar, created on first bind and reused for every date row, so binding does not
     * allocate a new one each time.
     */
    private Calendar calendar;

    /**
     * Background for each category label, keyed by the localized category name. Five are added in
     * the constructor, so the fallback lookup always finds an entry.
     */
    private Map<String, GradientDrawable> categoryDrawables = new HashMap<>(5);

    public DailyReadAdapter(Context context, List<Object> items) {
        super(context, items);
        addCategoryDrawable(context.getString(R.string.yuer_growth), context.getResources().getColor(R.color.color_6cd8c3));
        addCategoryDrawable(context.getString(R.string.yuer_diet), context.getResources().getColor(R.color.color_ffdd65));
        addCategoryDrawable(context.getString(R.string.yuer_life), context.getResources().getColor(R.color.color_fd92a6));
        addCategoryDrawable(context.getString(R.string.yuer_disease), context.getResources().getColor(R.color.color_7fc1fd));
        addCategoryDrawable(context.getString(R.string.yuer_recipe), context.getResources().getColor(R.color.color_fd87b4));
    }

    /**
     * Each corner takes an x,y radius pair in the order top-left, top-right, bottom-right,
     * bottom-left. So {r, r, 0, 0, r, r, 0, 0} rounds the top-left and bottom-right corners by 8dp
     * and leaves the other two square.
     */
    private void addCategoryDrawable(String key, int color) {
        int dpToPx = ScreenUtils.dpToPx(8);
        // 左上，右上，右下，左下
        float radius[] = {dpToPx, dpToPx, 0, 0,
                dpToPx, dpToPx, 0, 0};
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(radius);
        categoryDrawables.put(key, drawable);
    }

    /**
     * Any view type other than 1–3, including the 0 used for unknown objects, gets an article
     * card.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.yuer_item_daily_read_header, parent, false));
            case TYPE_READ_COUNTER:
                return new CountProgressViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.yuer_item_daily_read_count_progress, parent, false));
            case TYPE_BABY_AGE:
                return new BabyAgeViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.yuer_item_daily_read_baby_age, parent, false));
            default:
                return new ArticleViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.yuer_item_daily_read_article, parent, false));
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getViewType(position);
        switch (viewType) {
            case TYPE_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                ReadStamp stamp = (ReadStamp) items.get(position);
                // Lazily created here and in the smaller date branch, whichever binds first.
                if (calendar == null) calendar = Calendar.getInstance();
                // Stamp times are in seconds. Multiplying by a long literal gives milliseconds
                // without int overflow.
                calendar.setTimeInMillis(stamp.time * 1000L);
                // Calendar.MONTH starts at 0, so 1 is added to show the usual month number.
                headerViewHolder.dateView.setMonthText(context.getString(R.string.yuer_month, calendar.get(Calendar.MONTH) + 1));
                headerViewHolder.dateView.setDayText(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
                headerViewHolder.babyAgeView.setText(stamp.label);
                break;
            case TYPE_READ_COUNTER:
                CountProgressViewHolder progressViewHolder = (CountProgressViewHolder) holder;
                ReadCounter counter = (ReadCounter) items.get(position);
                // Progress is reads recorded in the history against the number of reads in the
                // first day's group, captured in the ReadCounter.
                progressViewHolder.progressView.setReadCount(DailyReadHistory.getHistoryCount(context));
                progressViewHolder.progressView.setMaxCount(counter.count);
                progressViewHolder.progressView.startAnimation(1000L);
                break;
            case TYPE_BABY_AGE:
                BabyAgeViewHolder babyAgeViewHolder = (BabyAgeViewHolder) holder;
                ReadStamp stamp1 = (ReadStamp) items.get(position);
                if (calendar == null) calendar = Calendar.getInstance();
                calendar.setTimeInMillis(stamp1.time * 1000L);
                babyAgeViewHolder.dateView.setMonthText(context.getString(R.string.yuer_month, calendar.get(Calendar.MONTH) + 1));
                babyAgeViewHolder.dateView.setDayText(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)));
                babyAgeViewHolder.ageView.setText(stamp1.label);
                break;
            case TYPE_ARTICLE:
                ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
                final ReadItem item = (ReadItem) items.get(position);
                articleViewHolder.titleView.setText(item.title);
                applyCategoryBackground(articleViewHolder.typeView, item.type);
                articleViewHolder.typeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlRouter.openUrl(item.typeTargetUrl, context);
                    }
                });
                articleViewHolder.typeView.setText(item.type);
                // The selected state marks titles already read today; the layout decides how that
                // looks.
                articleViewHolder.titleView.setSelected(DailyReadHistory.isReadToday(context, item.readId));
                articleViewHolder.countView.setText(context.getString(R.string.yuer_dialy_read_count, formatCount(item.readCount)));
                articleViewHolder.commentsView.setText(context.getString(R.string.yuer_dialy_comments_count, formatCount(item.commentCount)));
                ImageLoader.with(context).centerCrop().noFade().defaultPlaceholder().load(item.img).into(articleViewHolder.coverView);
                final String targetUrl = item.targetUrl;
                // The order matters: recording first lets the count check and the refresh see the
                // new read before the article opens.
                articleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DailyReadHistory.recordRead(context, item);
                        // Once the history count is 5 or more, every later tap sends another
                        // mission request.
                        if (DailyReadHistory.getHistoryCount(context) >= 5) {
                            submitReadTask();
                        }
                        // Rebinds every row, so this title's highlight and the progress row both
                        // pick up the new read.
                        notifyDataSetChanged();
                        UrlRouter.openUrl(targetUrl, context);
                    }
                });
                break;
        }
    }

    private void submitReadTask() {
        // Sends a mission-complete request for the current baby and ignores the outcome. The
        // adapter's context must be a BaseActivity, or the cast below throws ClassCastException.
        TimeStarMissionCompleteRequest missionCompleteRequest = new TimeStarMissionCompleteRequest(BabyManager.getInstance().getCurrentBaby().babyId, 13);
        ResultCallback<ApiError> callback = new ResultCallback<ApiError>() {
            @Override
            public void onSuccess(ApiError result) {

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFinish() {

            }
        };
        ((BaseActivity) context).addRequestToQueue(missionCompleteRequest.setCallback(callback));
    }

    /**
     * Scans from the end for the last ReadItem and returns one day before its group date, in
     * seconds. For example, lastReadTime 172800 gives 86400. With no article rows, it returns 0.
     */
    public long getNextPageDate() {
        if (!CollectionUtils.isEmpty(items)) {
            for (int i = items.size() - 1; i >= 0; i--) {
                Object o = items.get(i);
                if (o instanceof ReadItem) {
                    return ((ReadItem) o).lastReadTime - 24 * 3600;
                }
            }
        }
        return 0;
    }

    /**
     * Below 10000 the exact number is shown. Above that, it shows whole ten-thousands through a
     * string resource, so 25300 gives 2 and the remainder is dropped.
     */
    private String formatCount(int count) {
        if (count < 10000) return Integer.toString(count);
        return context.getString(R.string.yuer_daily_wan_count, count / 10000);
    }

    /**
     * Picks the background by category text and falls back to some entry when the text matches
     * none of the five names.
     */
    private void applyCategoryBackground(TextView categoryView, String category) {
        GradientDrawable drawable = categoryDrawables.get(category);
        if (drawable == null) {// 如果没找到，取任意一个
            // HashMap iteration order is not defined, so which color an unknown category gets is
            // not fixed.
            drawable = categoryDrawables.values().iterator().next();
        }
        if (drawable != null) {
            // The same drawable object is set on every label of that category, so this size
            // applies to all of them.
            drawable.setSize(categoryView.getWidth(), categoryView.getHeight());
            categoryView.setBackgroundDrawable(drawable);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        DailyReadDateView dateView;
        TextView babyAgeView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            dateView = (DailyReadDateView) itemView.findViewById(R.id.date_view_daily_read_header);
            babyAgeView = (TextView) itemView.findViewById(R.id.tv_daily_read_header_baby_age);
        }
    }

    private class CountProgressViewHolder extends RecyclerView.ViewHolder {
        DailyReadCountProgressView progressView;
        public CountProgressViewHolder(View itemView) {
            super(itemView);
            progressView = (DailyReadCountProgressView) itemView.findViewById(R.id.daily_read_count_progress);
        }
    }

    private class BabyAgeViewHolder extends RecyclerView.ViewHolder {
        DailyReadDateView dateView;
        TextView ageView;

        public BabyAgeViewHolder(View itemView) {
            super(itemView);
            dateView = (DailyReadDateView) itemView.findViewById(R.id.date_view_daily_read_baby_age);
            ageView = (TextView) itemView.findViewById(R.id.tv_daily_read_baby_age);
        }
    }

    private class ArticleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView typeView;
        TextView countView;
        TextView commentsView;
        ImageView coverView;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_daily_read_article_title);
            typeView = (TextView) itemView.findViewById(R.id.iv_daily_read_type);
            countView = (TextView) itemView.findViewById(R.id.iv_daily_read_count);
            commentsView = (TextView) itemView.findViewById(R.id.iv_daily_read_comments_count);
            coverView = (ImageView) itemView.findViewById(R.id.iv_daily_read_cover);
        }
    }

    /**
     * Maps row objects to view types. An enabled ReadStamp is the big header and any other
     * ReadStamp is the smaller date row.
     */
    @Override
    public int getViewType(int position) {
        Object object = items.get(position);
        if (object instanceof ReadStamp) {
            return ((ReadStamp) object).enabled ? TYPE_HEADER : TYPE_BABY_AGE;
        } else if (object instanceof ReadCounter) {
            return TYPE_READ_COUNTER;
        } else if (object instanceof ReadItem) {
            return TYPE_ARTICLE;
        }
        // Unknown objects get 0. That builds an article card, but bindItemViewHolder has no branch
        // for it, so the card stays unbound.
        return 0;
    }

    /**
     * Counts only the data rows; any header or footer the base adapter adds is not included.
     */
    @Override
    public int getDataCount() {
        return items.size();
    }
}
