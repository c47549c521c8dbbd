/*
 * Lists users who can be invited to answer, with note rows mixed in. Each item is either a
 * RecommendUser, shown with avatar, name, description and invite button as view type 1, or an
 * InviteNote, shown as a title row as view type 0. getViewType picks the type from the item's
 * class, and createItemViewHolder and bindItemViewHolder both rely on it. Invite clicks are passed
 * to the Context given at construction, but only when that Context implements
 * OnInviteClickListener.
 */
package com.valsaro.minebex.forum.sendpost.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.sendpost.model.InviteToAnswerListResult;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviteAnswererAdapter extends LoadMoreRecyclerAdapter<Object> {

    /**
     * Implemented by the hosting Context, not registered on the adapter; see the click handler
     * below.
     */
    public interface OnInviteClickListener {
        void onInviteClick(InviteToAnswerListResult.RecommendUser recommendUser);
    }

    public InviteAnswererAdapter(Context context) {
        // Starts with a null list; the base class is expected to supply items later, since every
        // other method reads items directly.
        super(context, null);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 gets a title holder, matching getViewType's 0 for non-user items.
        if (1 == viewType) {
            return new AnswererViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.forum_item_answerer, parent, false));
        } else {
            return new TitleViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.forum_item_title, parent, false));
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getViewType(position) == 1) {
            final InviteToAnswerListResult.RecommendUser recommendUser =
                    (InviteToAnswerListResult.RecommendUser) items.get(position);
            AnswererViewHolder answererViewHolder = (AnswererViewHolder) holder;
            ImageLoader.with(context)
                    .asAvatar()
                    .load(recommendUser.avatar)
                    .into(answererViewHolder.avatarView);
            answererViewHolder.nameView.setText(recommendUser.nick);
            SpannableStringBuilder style = new SpannableStringBuilder(recommendUser.description);
            // Pattern "\d+" finds each run of digits. For example, in a description whose digits
            // sit at offsets 3 to 4, one span covers 3 to 5.
            Matcher matcher = Pattern.compile("\\d+").matcher(recommendUser.description);

            // 描述中的数字标红
            while (matcher.find()) {
                // start plus the match length equals the match end, so the whole digit run is
                // coloured; INCLUSIVE_INCLUSIVE makes the span also grow over text inserted at its
                // edges.
                style.setSpan(new ForegroundColorSpan(context.getResources()
                                .getColor(R.color.color_ff4965)), matcher.start(),
                        matcher.start() + matcher.group().length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            answererViewHolder.descView.setText(style);
            // Both branches set colour, text, enabled state and background so a recycled holder
            // carries over nothing from its previous user.
            if (recommendUser.invited) {
                answererViewHolder.inviteButton.setTextColor(context.getResources()
                        .getColor(R.color.color_b8b8b8));
                answererViewHolder.inviteButton.setText("已邀请");
                answererViewHolder.inviteButton.setEnabled(false);
                answererViewHolder.inviteButton.setBackgroundResource(R.drawable.shape_corner_b8b8b8_r12);
            } else {
                answererViewHolder.inviteButton.setTextColor(context.getResources()
                        .getColor(R.color.color_ff4965));
                answererViewHolder.inviteButton.setText("邀请");
                answererViewHolder.inviteButton.setEnabled(true);
                answererViewHolder.inviteButton.setBackgroundResource(R.drawable.shape_corner_ff4d68_r12);
            }
            // recommendUser is final so the anonymous listener captures the user of this position
            // at bind time.
            answererViewHolder.inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof OnInviteClickListener) {
                        ((OnInviteClickListener) context).onInviteClick(recommendUser);
                    }
                }
            });
        } else {
            // Every non-user item is cast to InviteNote, so the list may hold only these two
            // types; anything else throws ClassCastException.
            InviteToAnswerListResult.InviteNote item =
                    (InviteToAnswerListResult.InviteNote) items.get(position);
            ((TitleViewHolder) holder).titleView.setText(item.content);
        }
    }

    @Override public int getViewType(int position) {
        if (items.get(position) instanceof InviteToAnswerListResult.RecommendUser) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    private class AnswererViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView nameView;
        TextView descView;
        Button inviteButton;

        private AnswererViewHolder(View itemView) {
            super(itemView);
            avatarView = ((ImageView) itemView.findViewById(R.id.iv_avatar));
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            inviteButton = (Button) itemView.findViewById(R.id.btn_invite);
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        private TitleViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
