/*
 * Renders a list of comments as one styled line each in a RecyclerView. Each row holds one
 * TextView. bindItemViewHolder builds a SpannableString from the commenter's nick, an optional
 * parent nick and the content, and greys the names. replaceEmotions then puts an EmotionSpan image
 * over every bracketed code that EmotionCache knows, and only then is the text set. Colour spans
 * and emotion spans are laid on the same SpannableString, colour first.
 */
package com.obterel.yuerbao.time.home.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obterel.yuerbao.time.home.model.Comment;
import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentAdapter extends BaseRecyclerAdapter<Comment> {


    public CommentAdapter(Fragment fragment, List<Comment> data) {
        super(fragment, data);
    }

    public CommentAdapter(Context context, List<Comment> data) {
        super(context, data);
    }

    @Override
    public int getViewType(int position) {
        // Every row uses the same layout, so a single view type of 0 is enough.
        return 0;
    }

    @Override
    public int getDataCount() {
        // The row count is the list size alone; this adapter adds no extra rows for headers or
        // footers.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ToolResources.LayoutRes.tool_item_time_record_comment, parent, false);
        return new CommentViewHolder(view);

    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentViewHolder h = (CommentViewHolder) holder;
        Comment comment = items.get(position);
        SpannableString ss;
        // A parent id of 0 gives the plain form "nick：content". Any other id gives "nick", then
        // the two-character reply literal, then "parentNick：content".
        if (comment.mParentId == 0) {
            String name = comment.mCurrentCommentPersonNick + "：";
            String content = comment.mOriCommentContent;
            ss = new SpannableString(name + content);
            int dark = context.getResources().getColor(ToolResources.color.text_main_99);
            ForegroundColorSpan darkForegroundColorSpan = new ForegroundColorSpan(dark);
            // Here name already ends with the full-width colon, so the grey span covers the nick
            // and the colon. For "Ann：" the span runs from 0 to 4.
            ss.setSpan(darkForegroundColorSpan, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            String name = comment.mCurrentCommentPersonNick;
            String replay = comment.mParentCommentNick + "：";
            String content = comment.mOriCommentContent;
            ss = new SpannableString(name + "回复" + replay + content);
            int dark = context.getResources().getColor(ToolResources.color.text_main_99);
            ForegroundColorSpan darkForegroundColorSpan = new ForegroundColorSpan(dark);
            // In this branch name has no trailing colon, so this span greys only the replier's
            // nick.
            ss.setSpan(darkForegroundColorSpan, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan darkForeground = new ForegroundColorSpan(dark);
            // The +2 skips the two-character reply literal, and the -1 leaves out the colon. For
            // name "Ann" and replay "Bo：" the span runs from 5 to 7, which greys only "Bo".
            ss.setSpan(darkForeground, name.length() + 2, name.length() + 2 + replay.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Emotion spans go on after the colour spans, so a code inside a greyed name carries both
        // spans.
        replaceEmotions(ss, h.commentText.getTextSize());
        h.commentText.setText(ss);

    }

    class CommentViewHolder extends RecyclerView.ViewHolder {

        TextView commentText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            commentText = (TextView) itemView.findViewById(ToolResources.IdRes.tv_time_record_comment);
        }
    }

    private void replaceEmotions(SpannableString ss, float textSize) {
        // The lazy non-whitespace group stops at the first closing bracket, so "[a][b]" yields two
        // keys, not one. A bracket pair with whitespace inside never matches.
        Pattern pattern = Pattern.compile("\\[(\\S+?)\\]");
        // Offsets found in ss.toString() line up with ss because both hold the same characters.
        Matcher matcher = pattern.matcher(ss.toString());
        while (matcher.find()) {
            String key = matcher.group();
            EmotionSpan span = EmotionCache.getEmotionSpan(key);
            // A code that is not in EmotionCache returns null and stays as plain text.
            if (span != null) {
                int start = matcher.start();
                // The span covers the whole code, brackets included, so the image stands in for
                // every character of it. A span object marks one range of a Spannable only, so each
                // match gets its own span over the cached bitmap.
                ss.setSpan(new EmotionSpan(context, ((BitmapDrawable) span.getDrawable()).getBitmap()), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
