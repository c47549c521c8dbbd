/*
 * Renders a mixed list where only ProfessorQuestionList.ProfessorQuestionItem entries become full
 * question rows and every other object becomes a blank full-width view 1px high. getViewType picks
 * the type from the item's class, createItemViewHolder builds the matching holder, and
 * bindItemViewHolder fills question rows. A filled row has patient info, HTML question text, the
 * doctor's avatar, name and shortened credentials, and the reply as text or as a voice icon.
 * Tapping a question row opens its target URL, and it also records an analytics event when the
 * adapter's context is ProfessorQuestionActivity.
 */
package com.obterel.yuerbao.tool.professor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.professor.activity.ProfessorQuestionActivity;
import com.obterel.yuerbao.tool.professor.model.ProfessorQuestionList;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

public class ProfessorQuestionAdapter extends LoadMoreRecyclerAdapter<Object> {

    public ProfessorQuestionAdapter(Context context) {
        super(context, null);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getViewType, so 1 is a question item and any other value gets the
        // placeholder.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(ToolResources.LayoutRes.forum_item_professor_question, parent, false);
            return new ProfessorQuestionViewHolder(itemView);
        } else {
            // Items that are not questions are shown as an empty 1px row
            View view = new View(context);
            final RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            view.setLayoutParams(layoutParams);
            return new RecyclerView.ViewHolder(view) {
            };
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder rows reach the default branch and are left untouched.
        switch (getViewType(position)) {
            case 1:
                final ProfessorQuestionViewHolder vh = (ProfessorQuestionViewHolder) holder;
                final ProfessorQuestionList.ProfessorQuestionItem item = (ProfessorQuestionList.ProfessorQuestionItem) getItemAt(position);
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(item.patient.age)) {
                    builder.append(item.patient.age);
                }
                if (!TextUtils.isEmpty(item.patient.sex)) {
                    // Age and sex are joined by two tabs, and either may be missing. If both are
                    // empty, the empty string goes to setTextOrHide.
                    builder.append("\t\t").append(item.patient.sex);
                }
                ViewHelper.setTextOrHide(vh.userInfoView, builder.toString());
                // Question text is parsed as HTML, and empty content hides the view. Visibility is
                // set in both branches, so a recycled row never keeps the previous row's state.
                if (!TextUtils.isEmpty(item.content)) {
                    vh.contentView.setVisibility(View.VISIBLE);
                    vh.contentView.setText(Html.fromHtml(item.content));

                } else {
                    vh.contentView.setVisibility(View.GONE);
                }
                ImageLoader.with(context).load(item.doctor.avatar).asAvatar().into(vh.avatarView);
                vh.nameView.setText(item.doctor.name);
                // The builder is reused for the doctor line, where hospital and title are joined
                // with no separator.
                builder = new StringBuilder();
                if (!TextUtils.isEmpty(item.doctor.hospital)) {
                    builder.append(item.doctor.hospital);
                }
                if (!TextUtils.isEmpty(item.doctor.title)) {
                    builder.append(item.doctor.title);
                }
                // Only hospital plus title is capped, at 14 characters followed by "...". A
                // 10-character hospital and a 6-character title make 16 characters, which become
                // the first 14 plus "...", 17 in all. The clinic name is appended after the cut
                // with a leading space, so it is never shortened.
                if (builder.length() > 14) {
                    builder = new StringBuilder(builder.substring(0, 14) + "...");
                }
                if (!TextUtils.isEmpty(item.doctor.clinicName)) {
                    builder.append(" ").append(item.doctor.clinicName);
                }
                vh.titleView.setText(builder.toString());

                // A reply of type "text" with content shows the answer as HTML, and "audio" shows
                // only the voice icon. Any other type, a null type, or a text reply with empty
                // content hides both views. item.reply itself is dereferenced, so it must be
                // non-null.
                if ("text".equals(item.reply.type) && !TextUtils.isEmpty(item.reply.content)) {
                    vh.voiceIconView.setVisibility(View.GONE);
                    vh.answerView.setVisibility(View.VISIBLE);
                    vh.answerView.setText(Html.fromHtml(item.reply.content));

                } else if ("audio".equals(item.reply.type)) {
                    vh.answerView.setVisibility(View.GONE);
                    vh.voiceIconView.setVisibility(View.VISIBLE);

                } else {
                    vh.answerView.setVisibility(View.GONE);
                    vh.voiceIconView.setVisibility(View.GONE);
                }

                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event carries the position captured at bind time and is sent only
                        // when the context is ProfessorQuestionActivity. The URL opens in every
                        // context.
                        if (context instanceof ProfessorQuestionActivity) {
                            trackEvent(position, "问答首页_问答列表点击");
                        }

                        UrlRouter.openUrl(item.targetUrl, context);
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getViewType(int position) {
        // This must agree with createItemViewHolder: 1 means a question row and 0 means the
        // placeholder.
        return items.get(position) instanceof ProfessorQuestionList.ProfessorQuestionItem ? 1 : 0;
    }

    private static class ProfessorQuestionViewHolder extends RecyclerView.ViewHolder {

        TextView userInfoView;
        TextView contentView;
        RoundedImageView avatarView;
        TextView nameView;
        TextView titleView;
        TextView answerView;
        View voiceIconView;

        public ProfessorQuestionViewHolder(View itemView) {
            super(itemView);
            userInfoView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_user_infos);
            contentView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_question_content);
            avatarView = (RoundedImageView) itemView.findViewById(ToolResources.IdRes.rv_professor_avatar);
            nameView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_professor_name);
            titleView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_professor_title);
            answerView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_answer_content);
            voiceIconView = itemView.findViewById(ToolResources.IdRes.iv_voice_icon);
        }
    }

}
