/*
 * Binds the user's own asked questions to rows of a RecyclerView that can load more pages. Each
 * row shows a status whose text colour comes from the numeric status code, the question text, the
 * answering doctor's name, avatar, hospital and title, and the ask time. There is a single view
 * type: createItemViewHolder inflates a row once and bindItemViewHolder refills it on every
 * rebind. Tapping a row records an analytics event and hands the item's target URL to UrlRouter.
 */
package com.obterel.yuerbao.tool.professor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.professor.model.MyProfessorQuestionList;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

public class MyProfessorQuestionAdapter extends LoadMoreRecyclerAdapter<MyProfessorQuestionList.MyProfessorQuestionItem> {

    /**
     * Status text colours, chosen in bindItemViewHolder from the item's status code.
     */
    private static final int COLOR_RED = Color.parseColor("#ff4965");
    private static final int COLOR_GREEN = Color.parseColor("#50c0b9");
    private static final int COLOR_GREY = Color.parseColor("#8f8f8f");

    public MyProfessorQuestionAdapter(Context context) {
        super(context, null);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(ToolResources.LayoutRes.forum_item_my_professor_question, parent, false);
        return new MyProfessorQuestionViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyProfessorQuestionViewHolder vh = (MyProfessorQuestionViewHolder) holder;
        MyProfessorQuestionList.MyProfessorQuestionItem item = getItemAt(position);
        // Codes 1 and 2 get COLOR_RED, 3 and 4 get COLOR_GREEN, and any other value, such as 0 or
        // 5, falls through to COLOR_GREY. The colour is set on every bind, so a recycled row never
        // keeps an earlier item's colour.
        if (item.status == 1 || item.status == 2) {
            vh.statusView.setTextColor(COLOR_RED);
        } else if (item.status == 3 || item.status == 4) {
            vh.statusView.setTextColor(COLOR_GREEN);
        } else {
            vh.statusView.setTextColor(COLOR_GREY);
        }
        vh.statusView.setText(item.statusDesc);
        vh.contentView.setText(item.content);
        // item.doctor is read without a null check, so every item must carry a doctor.
        vh.nameView.setText(item.doctor.name);
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(item.doctor.hospital)) {
            builder.append(item.doctor.hospital);
        }
        if (!TextUtils.isEmpty(item.doctor.title)) {
            // Hospital and title are joined by two tabs, so "A" and "B" give "A\t\tB". With no
            // hospital the text starts with the tabs, and with neither the string is empty.
            builder.append("\t\t").append(item.doctor.title);
        }
        ViewHelper.setTextOrHide(vh.titleView, builder.toString());
        ImageLoader.with(context).asAvatar().load(item.doctor.avatar).into(vh.avatarView);
        vh.dateView.setText(item.showTime);

        // The listener is replaced on every bind and captures this row's item, so a recycled view
        // opens the URL of the item it currently shows.
        vh.itemView.setOnClickListener(v -> {
            AnalyseManager.getInstance().onEventWithPage(context, "我的专家问答_列表点击", null);
            UrlRouter.openUrl(item.targetUrl, context);
        });
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    private static class MyProfessorQuestionViewHolder extends RecyclerView.ViewHolder {

        TextView statusView;
        TextView contentView;
        RoundedImageView avatarView;
        TextView nameView;
        TextView titleView;
        TextView dateView;

        public MyProfessorQuestionViewHolder(View itemView) {
            super(itemView);
            statusView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_question_status);
            contentView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_question_content);
            avatarView = (RoundedImageView) itemView.findViewById(ToolResources.IdRes.rv_professor_avatar);
            nameView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_professor_name);
            titleView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_professor_title);
            dateView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_ask_question_date);
        }
    }
}
