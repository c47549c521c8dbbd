/*
 * Renders a list of MomentContent items as a vertical stack of child views. setData clears the
 * view and appends one inflated child per item. The child type is chosen from the item's type
 * string: text blocks for sections and lists, images sized from the URL, video thumbnails and
 * dividers. Inside text blocks, link items become clickable spans. The spans and the image views
 * report clicks through listeners that are read at click time, so a listener set after setData
 * still receives clicks.
 */
package com.valsaro.android.widget.longmoment;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.android.imageloader.ImageLoader;
import com.valsaro.android.utils.DensityUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 长文显示控件
 */
public class LongMomentShowView extends LinearLayout {
    private int itemSpacing = 0;
    private LayoutInflater inflater;

    public interface VideoClickListener {
    }

    public interface LinkClickListener {
        /**
         * @param linkItem 当前点击的链接
         */
        void onLinkClick(View v, MomentContent.LinkItem linkItem);
    }

    public interface ImageClickListener {
        /**
         * 图片点击
         */
        void onImageClick(View v, String path);
    }

    public interface ProductClickListener {
    }

    /**
     * 视频点击事件;
     */
    private VideoClickListener videoClickListener = null;

    /**
     * 链接点击事件
     */
    private LinkClickListener linkClickListener = null;

    /**
     * 图片点击事件
     */
    private ImageClickListener imageClickListener = null;

    /**
     * 宝贝点击事件
     */
    public ProductClickListener productClickListener = null;


    public LongMomentShowView(Context context) {
        this(context, null);
    }

    public LongMomentShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets a vertical orientation and full-width, wrap-content layout params on itself; the
     * inflater is kept for building every child.
     */
    public LongMomentShowView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        inflater = LayoutInflater.from(context);
    }

    public void setLinkClickListener(LinkClickListener linkClickListener) {
        this.linkClickListener = linkClickListener;
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setVideoClickListener(VideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }


    /**
     * Each call discards all earlier children, so the view always shows exactly the latest list;
     * the list must be non-null.
     */
    public void setData(List<MomentContent.MomentItem> dataList) {
        removeAllViews();
        prepareViews();
        addItems(dataList);
    }

    private void prepareViews() {
    }

    private void addItems(List<MomentContent.MomentItem> dataList) {
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            MomentContent.MomentItem item = dataList.get(i);
            addItem(item);
        }

    }

    /**
     * Items are matched by their type string and then cast to the matching subclass, so the type
     * string must agree with the item's class. Unrecognised types add nothing, and "devision" must
     * be spelled as it stands to produce a divider.
     */
    private void addItem(MomentContent.MomentItem item) {
        if ("list".equals(item.type)) {
            addList(((MomentContent.ListItem) item).items);
        } else if ("section".equals(item.type)) {
            addSection(((MomentContent.SectionItem) item).items);
        } else if ("image".equals(item.type)) {
            MomentContent.ImageItem imageItem = (MomentContent.ImageItem) item;
            addImageItem(imageItem.path, imageItem.localPath, imageItem.content);
        } else if ("video".equals(item.type)) {
            MomentContent.VideoItem videoItem = (MomentContent.VideoItem) item;
            addVideoItem(videoItem.path, videoItem.localPath, videoItem.url, videoItem.datetime, videoItem.videoId, videoItem.width);
        } else if ("devision".equals(item.type)) {

            addDivider();
        }
    }

    private void addSection(List<MomentContent.MomentItem> list) {
        // The view is inflated without a parent, so the layout params from the XML are not
        // applied, and they are set explicitly below.
        TextView textView = (TextView) inflater.inflate(R.layout.moment_sectionshow_layout, null);
        textView.setText("");
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setTag("text");
        addView(textView);
        appendContent(textView, list);
    }

    private void addList(List<MomentContent.MomentItem> list) {
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.moment_listshow_layout, null);

        relativeLayout.setTag("list");
        addView(relativeLayout);
        final TextView textView = (TextView) relativeLayout.findViewById(R.id.moment_tv_list);
        textView.setText("");
        appendContent(textView, list);
    }

    /**
     * Text and gif items append their content as plain text. Each link item appends its link text
     * with a ClickableSpan covering all of it. Items of any other type inside a block are skipped,
     * and a null list leaves the view empty.
     */
    private void appendContent(final TextView textView, List<MomentContent.MomentItem> dataList) {
        if (dataList != null) {
            int size = dataList.size();
            for (int i = 0; i < size; i++) {
                String itemStr = "";
                MomentContent.MomentItem item = dataList.get(i);
                if ("text".equals(item.type)) {
                    itemStr = item.content;
                    textView.append(itemStr);
                } else if ("link".equals(item.type)) {
                    final MomentContent.LinkItem linkItem = (MomentContent.LinkItem) item;
                    SpannableString linkStr = new SpannableString(linkItem.linkText);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            NBSEventTrace.onClickEvent(widget);
                            // The field is read when the span is clicked, not when it is built, so
                            // the listener in place at click time receives linkItem.
                            if (linkClickListener != null) {
                                linkClickListener.onLinkClick(widget, linkItem);
                            }
                        }
                    };
                    int clickLinkLength = linkItem.linkText.length();
                    linkStr.setSpan(clickableSpan, 0, clickLinkLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());//响应点击事件的必须加入
                    textView.append(linkStr);

                } else if ("gif".equals(item.type)) {
                    itemStr = item.content;
                    textView.append(itemStr);
                }
            }
        }
    }

    /**
     * The url argument is what the caller passes from ImageItem.content. It is used for the size
     * lookup, for loading the image and as the value reported on click.
     */
    private void addImageItem(final String path, final String localPath, final String url) {
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.moment_image_layout, null);
        relativeLayout.setTag("image");
        final DataImageView imageView = (DataImageView) relativeLayout.findViewById(R.id.moment_iv_edit);
        addView(relativeLayout);
        View imageViewClose = relativeLayout.findViewById(R.id.moment_iv_close);
        imageViewClose.setVisibility(View.GONE);
        //图片宽度为屏幕宽度减去24dp
        imageView.getLayoutParams().width = ScreenUtils.getScreenWidth() - DensityUtils.dip2px(getContext(), 24.0F);
        // The height starts at zero, so the image gets no height unless adjustHeightByRatio finds
        // a size in the URL.
        imageView.getLayoutParams().height = 0;
        adjustHeightByRatio(imageView, url);
        // The application context is passed to the loader, not the view's own context.
        ImageLoader.with(getContext().getApplicationContext()).load(url).asPhoto().into(imageView);

        imageView.setClickable(true);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if (imageClickListener != null) {
                    imageClickListener.onImageClick(v, url);
                }
            }
        });
    }

    private void addVideoItem(final String path, String localPath, String url, final String datetime,
                              final String videoId, final String width) {
        RelativeLayout videoLayout = (RelativeLayout) inflater.inflate(R.layout.moment_video_layout, null);
        videoLayout.setTag("video");
        addView(videoLayout);
        ImageView videoView = (ImageView) videoLayout.findViewById(R.id.moment_video_view);
        ImageLoader.with(getContext()).load(url).asThumbnail().into(videoView);

        // The click only shows a toast; no playback starts.
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                ToastUtils.show("暂不支持视频播放");
            }
        });
    }

    private RelativeLayout addDivider() {
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.moment_carve_layout, null);
        relativeLayout.setTag("devision");
        addView(relativeLayout);
        return relativeLayout;
    }

    public void setOnProductClickListener(ProductClickListener productClickListener) {
        this.productClickListener = productClickListener;
    }

    /**
     * 根据图片地址中的“_宽x高.”计算显示高度
     */
    public void adjustHeightByRatio(ImageView imageView, String url) {
        // matches() needs the whole URL to fit: some prefix, then the first "_WxH." with 1–5
        // digits on each side, then at least one more character. For "pic_800x600.jpg" at a width
        // of 1056, the height becomes 1056 * 600 / 800 = 792. When nothing matches, the height is
        // left unchanged.
        Pattern pattern = Pattern.compile(".+?_(\\d{1,5})x(\\d{1,5})\\..+?");
        Matcher matcher = pattern.matcher(url);

        if (matcher.matches()) {
            double w = Integer.parseInt(matcher.group(1));
            double h = Integer.parseInt(matcher.group(2));
            imageView.getLayoutParams().height = (int) (h * imageView.getLayoutParams().width / w);
        }
    }
}
