/*
 * Shows a fixed list of recommended doctors, with no load-more paging and one layout per row. Each
 * row has an avatar, a consult count whose number alone is coloured, then name, title, hospital
 * and specialty. One SpannableStringBuilder and one ForegroundColorSpan are held by the adapter
 * and reused on every bind, rather than being created per row.
 */
package com.obterel.yuerbao.tool.professor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.professor.model.RecommendedDoctor;
import com.obterel.yuerbao.utils.ViewHelper;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.minebex.imageloader.ImageLoader;

public class RecommendProfessorAdapter extends BaseRecyclerAdapter<RecommendedDoctor> {

    /**
     * Shared by all rows. bindItemViewHolder clears and refills it each time, so it holds only the
     * text of the row bound last.
     */
    private SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * A single span instance, reattached to the builder on each bind after clear() has removed it.
     */
    private ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.parseColor("#ff4965"));

    public RecommendProfessorAdapter(Context context) {
        super(context, null);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(ToolResources.LayoutRes.forum_item_recom_professor,
                parent, false);
        return new RecommendProfessorViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecommendedDoctor professor = items.get(position);
        RecommendProfessorViewHolder vh = (RecommendProfessorViewHolder) holder;
        ImageLoader.with(context).load(professor.avatar).asAvatar().into(vh.avatarView);
        // An empty or null count hides the line. Visibility is set in both branches so recycled
        // rows stay correct.
        if (TextUtils.isEmpty(professor.consultCount)) {
            vh.askCountView.setVisibility(View.GONE);
        } else {
            vh.askCountView.setVisibility(View.VISIBLE);
            // Only the count itself is highlighted, the appended suffix is not
            builder.clear();
            builder.append(professor.consultCount);
            // SPAN_INCLUSIVE_EXCLUSIVE leaves text appended at the end outside the span. For a
            // count of "120" the span covers 0 to 3, and the suffix added next stays uncoloured.
            builder.setSpan(highlightSpan, 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append("人咨询过");
            vh.askCountView.setText(builder);
        }
        // The four text fields go to setTextOrHide as they are, with no empty check here, unlike
        // the count above.
        ViewHelper.setTextOrHide(vh.nameView, professor.name);
        ViewHelper.setTextOrHide(vh.titleView, professor.title);
        ViewHelper.setTextOrHide(vh.comeFromView, professor.hospital);
        ViewHelper.setTextOrHide(vh.goodAtView, professor.goodAt);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    private static class RecommendProfessorViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView askCountView;
        TextView nameView;
        TextView titleView;
        TextView comeFromView;
        TextView goodAtView;

        public RecommendProfessorViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_avatar);
            askCountView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_ask_count);
            nameView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_professor_name);
            titleView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_professor_title);
            comeFromView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_professor_come_from);
            goodAtView = (TextView) itemView.findViewById(ToolResources.IdRes.tv_professor_good_at);
        }
    }
}
