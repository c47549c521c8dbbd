/*
 * Shows a growth history list that mixes two kinds of item: HistoryRecord rows (view type 1) and
 * StandardRecord rows for today's standard (view type 2). getViewType derives the type from each
 * item's class, createItemViewHolder inflates the matching layout, and bindItemViewHolder casts
 * the item at the same position to the same class. Only types 1 and 2 get a holder. The standard
 * row's button opens EditWeightAndHeightActivity and logs a click event.
 */
package com.obterel.yuerbao.tool.growth.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minebex.common.analyse.AnalyseAgent;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.growth.activity.EditWeightAndHeightActivity;
import com.obterel.yuerbao.tool.growth.model.GrowthHistory;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.utils.DateUtils;
import com.valsaro.android.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GrowthHistoryAdapter extends LoadMoreRecyclerAdapter<Object> {

    /**
     * Modification times in the current year are shown as month-day and time; older ones are shown
     * as a full year-month-day date.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
    /**
     * Colour for height or weight figures flagged normal; abnormalColor is used otherwise.
     */
    private int normalColor = Color.parseColor("#5bc2aa");
    private int abnormalColor = Color.parseColor("#ff4965");

    public GrowthHistoryAdapter(Fragment fragment, List<Object> items) {
        super(fragment, items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {//正常记录
            return new NormalViewHolder(LayoutInflater.from(context).inflate(ToolResources.LayoutRes.time_item_growth_history_normal, parent, false));
        } else if (viewType == 2) {//今日标准
            return new TodayViewHolder(LayoutInflater.from(context).inflate(ToolResources.LayoutRes.time_item_growth_history_today_standard, parent, false));
        }
        return null;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getViewType(position);
        if (viewType == 1) {//正常记录
            NormalViewHolder normalViewHolder = (NormalViewHolder) viewHolder;
            GrowthHistory.HistoryRecord record = (GrowthHistory.HistoryRecord) items.get(position);
            normalViewHolder.babyAgeView.setText(record.babyDay);
            String dateStr;
            // gmtModified is in seconds: it is compared with the current time in seconds and
            // multiplied by 1000 before building a Date.
            if (DateUtils.isSameYear(record.gmtModified, System.currentTimeMillis() / 1000L)) {
                dateStr = timeFormat.format(new Date(record.gmtModified * 1000L));
            } else {
                dateStr = dateFormat.format(new Date(record.gmtModified * 1000L));
            }
            normalViewHolder.modifiedTimeView.setText(dateStr);
            // The tip text is grey only when both height and weight are normal; if either is
            // abnormal it turns pink.
            if (record.heightNormal && record.weightNormal) {
                normalViewHolder.tipView.setTextColor(Color.parseColor("#8f8f8f"));
            } else {
                normalViewHolder.tipView.setTextColor(Color.parseColor("#ff6d84"));
            }
            normalViewHolder.tipView.setText(record.content);
            // Each value is padded with a tab on both sides, and the span offsets below rely on
            // this layout: "身高" is 2 chars and "cm\t\t体重" is 6 chars. For heightStr "\t75.5\t" (6
            // chars), the height span covers 2 to 8 and the weight span starts at 2+6+6=14.
            String heightStr = "\t" + record.heightStr + "\t";
            String weightStr = "\t" + record.weightStr + "\t";
            SpannableString span = new SpannableString("身高" + heightStr + "cm\t\t体重" + weightStr + "kg");
            if (record.heightNormal) {
                span.setSpan(new ForegroundColorSpan(normalColor), 2, 2 + heightStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                span.setSpan(new ForegroundColorSpan(abnormalColor), 2, 2 + heightStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // Bold is applied to the height figure whether or not it is normal; the same holds for
            // weight below.
            span.setSpan(new StyleSpan(Typeface.BOLD),2, 2 + heightStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            if (record.weightNormal) {
                span.setSpan(new ForegroundColorSpan(normalColor), 2 + heightStr.length() + 6, 2 + heightStr.length() + 6 + weightStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                span.setSpan(new ForegroundColorSpan(abnormalColor), 2 + heightStr.length() + 6, 2 + heightStr.length() + 6 + weightStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            span.setSpan(new StyleSpan(Typeface.BOLD), 2 + heightStr.length() + 6, 2 + heightStr.length() + 6 + weightStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            normalViewHolder.heightWeightView.setText(span);

        } else if (viewType == 2) {//今日标准
            TodayViewHolder todayViewHolder = (TodayViewHolder) viewHolder;
            GrowthHistory.StandardRecord record = (GrowthHistory.StandardRecord) items.get(position);
            todayViewHolder.todayView.setText(record.babyDay);
            todayViewHolder.standardHeightView.setText(record.heightContent);
            todayViewHolder.standardWeightView.setText(record.weightContent);
            todayViewHolder.recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Permission is checked against the current baby, not any baby chosen by bid
                    // on the hosting screen.
                    if (!BabyManager.getInstance().getCurrentBaby().hasEditPermission()) {
                        ToastUtils.showShortToast("你没有权限记录身高体重哦");
                        return;
                    }
                    Intent intent = new Intent(context, EditWeightAndHeightActivity.class);
                    // The flag asks the edit screen to start without previous height and weight
                    // data; the analytics event is sent after the screen is launched.
                    intent.putExtra("need_clear_pre_height_weight_data", true);
                    context.startActivity(intent);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("router", "yb/tool/sgtz_record");
                    params.put("e_name", "身高体重" + "-" + "记录");
                    AnalyseAgent.peekInstance().trackEvent("event_click", params);
                }
            });
        }
    }

    @Override
    public int getViewType(int pos) {
        // The type depends only on the item's class; any other object yields 0.
        Object object = items.get(pos);
        if (object instanceof GrowthHistory.HistoryRecord) {
            return 1;
        } else if (object instanceof GrowthHistory.StandardRecord) {
            return 2;
        }
        return 0;
    }

    @Override
    public int getDataCount() {
        // Every element of items counts as a data row, including the standard record.
        return items.size();
    }

    /**
     * Looks up the row's four text views once, so binding only sets their text and colours.
     */
    private static class NormalViewHolder extends RecyclerView.ViewHolder {

        TextView babyAgeView;
        TextView heightWeightView;
        TextView tipView;
        TextView modifiedTimeView;

        public NormalViewHolder(View itemView) {
            super(itemView);
            babyAgeView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_growth_history_baby_age);
            heightWeightView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_growth_history_height_weight);
            tipView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_growth_history_tip);
            modifiedTimeView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_growth_history_modified_time);
        }
    }

    /**
     * Holds the standard row's views, including the record button whose listener is reset on every
     * bind.
     */
    private static class TodayViewHolder extends RecyclerView.ViewHolder {

        TextView todayView;
        TextView standardHeightView;
        TextView standardWeightView;

        View recordButton;

        public TodayViewHolder(View itemView) {
            super(itemView);
            todayView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_growth_history_today);
            standardHeightView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_growth_history_standard_height);
            standardWeightView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_growth_history_standard_weight);
            recordButton = itemView.findViewById(ToolResources.IdRes.tv_record_growth);
        }
    }
}
