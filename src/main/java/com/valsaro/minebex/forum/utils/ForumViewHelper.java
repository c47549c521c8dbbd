/*
 * Static helpers for forum list and detail views. They detect plain-text post content, render tag
 * labels and child comments into a LinearLayout, trim or set text, size images from dimensions in
 * their URL, and prefix subjects with pin icons. Both render methods share one pattern: existing
 * children are reused in order, new ones are appended when the list is longer, and leftover
 * children are hidden rather than removed. This lets the same layout be bound again and again.
 * TagItem carries each label's text, colors, background, click listener and optional custom view.
 */
package com.valsaro.minebex.forum.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterel.yuerbao.config.ConfigManager;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.VerticallyCenteredImageSpan;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.forum.post.PostContent;
import com.valsaro.minebex.forum.post.PostContentParser;
import com.valsaro.minebex.forum.post.adapter.PostDetailAdapter;
import com.valsaro.minebex.forum.post.model.Comment;
import com.valsaro.minebex.forum.post.model.Pins;
import com.valsaro.minebex.forum.post.model.Post;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForumViewHelper {

    private static final int MARGIN_SMALL = ScreenUtils.dpToPx(5);

    private static final int GRAY_COLOR = Color.parseColor("#999999");
    private static final int DARK_GRAY_COLOR = Color.parseColor("#333333");

    private static final int PADDING_6 = ScreenUtils.dpToPx(6);
    private static final int PADDING_LEFT_56 = ScreenUtils.dpToPx(56);
    private static final int PADDING_32 = ScreenUtils.dpToPx(32);

    /**
     * 判断content是否是纯文字，有就返回纯文字内容，没有返回null
     */
    public static String extractSingleText(String content) {
        // Content counts as plain text only when the parsed tree is exactly one section holding
        // exactly one text element; any other shape, including a null parse, returns null.
        List<PostContent.PostElement> root = PostContentParser.parse(content);
        if (root != null && root.size() == 1) {
            PostContent.PostElement element = root.get(0);
            if ("section".equals(element.getType())) {
                if (((PostContent.SectionElement)element).children != null && ((PostContent.SectionElement)element).children.size() == 1) {
                    element = ((PostContent.SectionElement)element).children.get(0);
                    if ("text".equals(element.getType())) {
                        return element.content;
                    }
                }
            }
        }
        return null;
    }
    /**
     * 取反，在 0 和 1 之间切换
     */
    public static int toggleIndex(int index) {
        // Only 0 and 1 swap cleanly; other inputs still give 1 - index, so 3 becomes -2.
        return 1 - index;
    }

    /**
     * Each reused index must hold a TextView unless a custom view replaces it there; children
     * beyond the tag count are hidden.
     */
    public static void renderTagLabels(LinearLayout layout, List<TagItem> tagItems) {
        if (CollectionUtils.isEmpty(tagItems)) {
            layout.setVisibility(View.GONE);
            return;
        }

        layout.setVisibility(View.VISIBLE);
        Context context = layout.getContext();
        int radius;
        int textSize;
        int heightInt = layout.getHeight();
        // Sizes come from the laid-out height. Radius is half of it, and text size is the height
        // in dp minus 4. For example, 54 px at density 3 is 18 dp, giving 14 sp text and a 27 px
        // radius. Before layout the height is 0, so 12 sp and a 7 dp radius are used instead.
        if (heightInt > 0) {
            radius = heightInt / 2;
            float density = context.getResources().getDisplayMetrics().density;
            textSize = (int)(heightInt / density - 4);
        } else {
            textSize = 12;
            radius = ScreenUtils.dpToPx(7);
        }
        int childCount = layout.getChildCount();
        int childIndex = 0;
        for (TagItem item : tagItems) {
            // childCount was read before the loop, so views appended during this pass never count
            // as reusable.
            boolean reuse = childIndex < childCount;
            if (item.customView != null) {
                // 自定义子 view
                if (reuse) {
                    // The reused child is removed and the custom view inserted at the same index,
                    // so the child count and later indices stay aligned.
                    layout.removeViewAt(childIndex);
                }
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = MARGIN_SMALL;
                item.customView.setOnClickListener(item.clickListener);
                layout.addView(item.customView, childIndex, params);
                childIndex++;
                continue;
            }
            TextView child;
            if (reuse) {
                // Precondition: the child at a reused index must be a TextView for this cast.
                child = (TextView)layout.getChildAt(childIndex);
                child.setVisibility(View.VISIBLE);
            } else {
                child = new TextView(context);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                params.leftMargin = MARGIN_SMALL;
                layout.addView(child, params);
            }
            child.setOnClickListener(item.clickListener);
            child.setText(item.text);
            child.setGravity(Gravity.CENTER);
            child.setTextColor(item.textColor);
            if (item.background != null) { // 优先使用 background
                child.setBackgroundDrawable(item.background);
                // Only the generated outline below uses the computed text size and padding;
                // drawable and resource backgrounds always get 11 sp text.
                child.setTextSize(11);
            } else if (item.backgroundRes != -1) { // 其次 resource id
                child.setBackgroundResource(item.backgroundRes);
                child.setTextSize(11);
            } else { // 最后采用圆角框样式
                GradientDrawable indicator = new GradientDrawable();
                indicator.setShape(GradientDrawable.RECTANGLE);
                // The stroke width is 1 pixel, not 1 dp.
                indicator.setStroke(1, item.strokeColor);
                indicator.setColor(item.fillColor);
                indicator.setCornerRadius(radius);
                child.setBackgroundDrawable(indicator);
                child.setPadding(MARGIN_SMALL, 0, MARGIN_SMALL, 0);
                child.setTextSize(textSize);
            }
            childIndex++;
        }
        // Children left from a longer earlier list are hidden, not removed, so the next call can
        // reuse them.
        for (; childIndex < childCount; childIndex++) {
            View child = layout.getChildAt(childIndex);
            child.setVisibility(View.GONE);
        }
    }

    /**
     * 评论列表，复用已有的子 TextView，多余的隐藏
     */
    public static void renderComments(LinearLayout layout, List<Comment> comments,
                                      Context context, final PostDetailAdapter.CommentActionListener listener) {
        if (CollectionUtils.isEmpty(comments)) {
            layout.setVisibility(View.GONE);
            return;
        }

        layout.setVisibility(View.VISIBLE);

        int childCount = layout.getChildCount();
        int childIndex = 0;
        for (Comment model : comments) {
            TextView child;
            boolean reuse = childIndex < childCount;
            if (reuse) {
                child = (TextView) layout.getChildAt(childIndex);
                child.setVisibility(View.VISIBLE);
            } else {
                // Style and padding are set only when a view is created; reused views keep the
                // style from their creation.
                child = new TextView(context);
                child.setLineSpacing(AndroidUtils.dp2px(5), 1);
                child.setTextColor(DARK_GRAY_COLOR);
                child.setTextSize(14);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                child.setPadding(PADDING_LEFT_56, PADDING_6, PADDING_32, PADDING_6);
                layout.addView(child,params);
            }

            SpannableString span;
            if (TextUtils.isEmpty(model.mParentNick)) {
                // Layout is nick, optional reply target, content, then creation time last. For
                // example, nick A, parent B, content hi and time 1m give "A : 回复 B : hi 1m".
                span = new SpannableString(model.mNick + " : " + model.mOriContent + " " + model.mCreateAt);
            } else {
                span = new SpannableString(model.mNick + " : 回复 " + model.mParentNick + " : " + model.mOriContent + " " + model.mCreateAt);
            }
            // Colors indices 0 up to the nick length; mNick must be non-null here.
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff94a6")), 0, model.mNick.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The time is the suffix, so its spans start at total length minus time length. For
            // example, a 20-char string with a 2-char time is styled from 18 to 20 at 10 dp in
            // gray.
            if (!TextUtils.isEmpty(model.mCreateAt)) {
                span.setSpan(new AbsoluteSizeSpan(10, true),
                        span.length() - model.mCreateAt.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(GRAY_COLOR),
                        span.length() - model.mCreateAt.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            child.setText(span);
            // Listeners read position and comment from view tags instead of capturing them, so a
            // reused view reports whatever the latest pass stored.
            child.setOnClickListener(v -> {
                final int position = (Integer) v.getTag(R.id.child_comment_pos);
                final Comment mode = (Comment) v.getTag(R.id.child_comment_mode);
                listener.onCommentUpdated(position, mode);
            });

            child.setOnLongClickListener(v -> {
                Comment mode = (Comment) v.getTag(R.id.child_comment_mode);
                listener.onCommentSelected(mode);
                // Returning false leaves the long click unconsumed.
                return false;
            });

            // The position tag is the child index, which equals the comment's index in the list.
            child.setTag(R.id.child_comment_pos, childIndex);
            child.setTag(R.id.child_comment_mode, model);
            childIndex++;
        }

        for (; childIndex < childCount; childIndex++) {
            View child = layout.getChildAt(childIndex);
            child.setVisibility(View.GONE);
        }
    }

    /**
     * 设置文字
     * @return 内容是否不为空
     */
    public static boolean setTextIfNotEmpty(String content, TextView textView) {
        // Text is set even when null or empty, which clears the view; the return value only
        // reports whether there was content.
        textView.setText(content);
        return !TextUtils.isEmpty(content);
    }

    /**
     * 长文本省略号处理
     */
    public static void setTruncatedText(TextView textView, String content, int maxLength) {
        // The ellipsis is appended after the cut, so the result can be 3 chars longer than
        // maxLength. For example, maxLength 5 turns "abcdefg" into "abcde...".
        if (!TextUtils.isEmpty(content) && content.length() > maxLength) {
            content = content.substring(0, maxLength) + "...";
        }

        textView.setText(content);
    }

    /**
     * 列表是否不为空
     */
    public static boolean isListNotEmpty(List list) {
        return isCollectionNotEmpty(list);
    }

    /**
     * 集合是否不为空
     */
    public static boolean isCollectionNotEmpty(Collection list) {
        // Null counts as empty.
        return list != null && !list.isEmpty();
    }

    /**
     * 根据图片url匹配设置图片高度
     */
    public static void setImageHeightFromUrl(ImageView imageView, String url) {
        // The pattern is compiled on every call. matches() needs the whole URL to fit: a name
        // ending in _WxH, then a dot and an extension, with each number 1 to 5 digits.
        Matcher m = Pattern.compile(".+?_(\\d{1,5})x(\\d{1,5})\\..+?").matcher(url);
        if (m.matches()) {//图片地址是 XXXX_300x150.jpg形式，300是宽150是高
            int width = Integer.parseInt(m.group(1));
            int height = Integer.parseInt(m.group(2));
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            // Keeps the aspect ratio against the current layout width; lp.width 600 with 300x150
            // gives height 300. lp.width must be a concrete pixel width, because MATCH_PARENT and
            // WRAP_CONTENT are negative constants. A URL that does not match leaves the height
            // unchanged.
            lp.height = (int) (((double) height * (double) lp.width) / (double) width);
        }
    }

    /**
     * 设置带 Pins 图标的标题
     *
     *  Any Pins will show before other text.
     */
    public static void setPinnedSubject(Context context, Post post, TextView postSubjectTxtV) {
        postSubjectTxtV.setGravity(Gravity.CENTER_VERTICAL);
        if (!TextUtils.isEmpty(post.mSubject)) {
            if (!CollectionUtils.isEmpty(post.mPins)) {
                List<Pins> pinsList = new ArrayList<>();
                pinsList.addAll(post.mPins);
                // Each pin with a drawable adds a 6-char placeholder at the front. Its image span
                // covers the first 5 chars, leaving the trailing space as a gap before the
                // subject.
                int pinLength = "[pin] ".length();
                StringBuilder builder = new StringBuilder(post.mSubject);
                for (Pins pins : pinsList) {
                    // Pins without a drawable add no placeholder and are skipped again in the span
                    // loop, so pinIndex counts only drawn pins and offsets stay in step.
                    if (pins.getDrawableRes() != 0)
                        builder.insert(0, "[pin] ");
                }
                SpannableStringBuilder pinSpanStringBuilder = new SpannableStringBuilder(builder);
                // The i-th pin with a drawable spans from i*6 up to i*6+5. For example, the second
                // such pin runs from 6 up to, but not including, 11.
                int pinIndex = 0;
                for (int i = 0; i < pinsList.size(); i++) {
                    int technologyPinResource = pinsList.get(i).getDrawableRes();
                    if (technologyPinResource != 0) {
                        pinSpanStringBuilder.setSpan(new VerticallyCenteredImageSpan(context.getApplicationContext(), technologyPinResource), pinIndex * pinLength, pinIndex * pinLength + (pinLength - 1), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        pinIndex++;
                    }
                }
                postSubjectTxtV.setText(pinSpanStringBuilder);
            } else {
                postSubjectTxtV.setText(post.mSubject);
            }
            postSubjectTxtV.setVisibility(View.VISIBLE);
        } else {
            postSubjectTxtV.setVisibility(View.GONE);
        }
    }


    /**
     * 检查是否打开网页创建问题
     */
    public static boolean isWebCreatePostOpened() {
        // Reads config key is_opened_web_create_post, defaulting to false when it is unset.
        return ConfigManager.getBoolean("is_opened_web_create_post", false);
    }

    /**
     * Content longer than 5000 chars shows a toast with the limit and returns false. Null, empty,
     * or exactly 5000 chars passes.
     */
    public static boolean checkContentLength(String content) {
        if (!TextUtils.isEmpty(content) && content.length() > 5000) {
            ToastUtils.showShortToast(AndroidUtils.getAppContext().getString(R.string.forum_question_max_content, 5000));
            return false;
        }

        return true;
    }

    /**
     * renderTagLabels reads these fields directly. backgroundRes -1 means no resource. A set
     * customView replaces the TextView and skips all styling fields except the click listener.
     */
    public static class TagItem {
        public String text;// text
        public int textColor;// text color
        public int strokeColor;// border
        public int fillColor;// inner color
        public int backgroundRes = -1;// bg res id
        public View.OnClickListener clickListener;
        public Drawable background;// bg drawable
        public TextView customView; // custom child
    }
}
