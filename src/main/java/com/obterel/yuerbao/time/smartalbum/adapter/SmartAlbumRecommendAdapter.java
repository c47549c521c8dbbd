/*
 * Binds smart-album recommendation cards into RecyclerView holders for a host adapter, which calls
 * getViewType, onCreateViewHolder and onBindViewHolder in turn. Each bind fills the shared header
 * and bottom buttons in bindBaseHolder, then the body for one of four recommend types: an image
 * pair, a puzzle, a sticker or animated emotions. Sticker and emotion bodies load asynchronously,
 * and every callback compares the holder's tag with its own recommend so that a recycled holder is
 * never painted with stale data. Photo picking records mPendingRecommend and relies on the host
 * forwarding onActivityResult, which updates the template, opens a share or make screen and
 * notifies the listener. The Context constructor gives home mode with a close button and a "not
 * interested" dialog, the Fragment constructor gives default mode with an example tag, and
 * release() cancels outstanding loads.
 */
package com.obterel.yuerbao.time.smartalbum.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.time.album.activity.TimeAlbumDetailsActivity;
import com.obterel.yuerbao.time.emotion.activity.DynamicEmotionMakeActivity;
import com.obterel.yuerbao.time.emotion.model.EmotionItem;
import com.obterel.yuerbao.time.emotion.widget.GifImageView;
import com.obterel.yuerbao.time.puzzle.PuzzleTemplate;
import com.obterel.yuerbao.time.puzzle.PuzzleView;
import com.obterel.yuerbao.time.smartalbum.activity.SmartAlbumShareActivity;
import com.obterel.yuerbao.time.smartalbum.event.IndexEvent;
import com.obterel.yuerbao.time.smartalbum.event.SmartAlbumEvent;
import com.obterel.yuerbao.time.smartalbum.model.PicTemplateItem;
import com.obterel.yuerbao.time.smartalbum.model.PictureRecommend;
import com.obterel.yuerbao.time.smartalbum.model.PictureRecommendsResult;
import com.obterel.yuerbao.time.smartalbum.request.SmartItemDeleteRequest;
import com.obterel.yuerbao.time.smartalbum.utils.SmartAlbumTaskRunner;
import com.obterel.yuerbao.time.smartalbum.utils.SmartAlbumTemplateLoader;
import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.hbhybrid.BridgeListener;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SmartAlbumRecommendAdapter implements BridgeListener.ActivityResultListener {

    /**
     * Used for inflation, image loading, dialogs and starting screens; it is also tested as an
     * Activity when launching the picker and when checking whether async callbacks arrive too
     * late.
     */
    private Context mContext;
    /**
     * Generates sticker results for loadSticker; release() cancels its pending work.
     */
    private final SmartAlbumTaskRunner mImageDownloader;
    /**
     * Produces emotion frame queues for loadEmotion; release() cancels its pending work.
     */
    private final SmartAlbumTemplateLoader mEmotionLoader;
    /**
     * Card content width in pixels; every size adjuster and the sticker bitmap listener derive
     * heights from it, so changing it resizes all card bodies.
     */
    private int mItemWidth;
    /**
     * Set through setRecyclerView; onActivityResult uses it with findViewWithTag to check that the
     * pending card is still attached before notifying the listener.
     */
    private RecyclerView mRecyclerView;
    /**
     * May be null; every call on it is guarded.
     */
    private OnRecommendActionListener mListener;
    /**
     * Recommend whose picker is in flight; openPicker sets it and onActivityResult reads and
     * clears it for request codes 1011, 1013 and 1014.
     */
    private PictureRecommend mPendingRecommend;

    private final int MODE_DEFAULT = 0;
    private final int MODE_HOME = 1;
    /**
     * Chooses between the two binding styles; the constructors set it and binding reads it, often
     * again inside click listeners.
     */
    private int mMode = MODE_DEFAULT;
    /**
     * Only the Fragment constructor sets this; when present, pickers are started from the fragment
     * so that the result is delivered to it.
     */
    private Fragment mFragment;

    /**
     * Home-mode constructor: the close button and the not-interested flow are shown, and no
     * Fragment is held, so pickers start from the context when it is an Activity.
     */
    public SmartAlbumRecommendAdapter(Context context, OnRecommendActionListener listener) {
        mItemWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(69);
        mContext = context;
        mImageDownloader = new SmartAlbumTaskRunner();
        mEmotionLoader = new SmartAlbumTemplateLoader();
        mListener = listener;
        mMode = MODE_HOME;
        // This later assignment is the width this constructor leaves in place: screen width minus
        // 24dp, e.g. 1080 px at density 3 gives 1080 − 72 = 1008 px.
        mItemWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(24);
    }

    /**
     * Runs the context constructor first, then switches to default mode and a narrower width; the
     * fragment must be attached, since its activity becomes mContext.
     */
    public SmartAlbumRecommendAdapter(Fragment fragment, OnRecommendActionListener listener) {
        this(fragment.getActivity(), listener);
        mFragment = fragment;
        mMode = MODE_DEFAULT;
        // Default-mode width is screen minus 69dp, e.g. 1080 px at density 3 gives 1080 − 207 =
        // 873 px.
        mItemWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(69);
    }

    /**
     * Cancels both loaders; callbacks that still arrive are already guarded by isActivityDestroyed
     * and the holder tag check.
     */
    public void release(){
        mImageDownloader.cancelAll();
        mEmotionLoader.cancelAll();
    }

    /**
     * Maps mType 1–4 to view types 13–16, the values that createViewHolder and onBindViewHolder
     * switch on. An unknown mType throws only when debug logging is enabled; otherwise it yields
     * 0, which gives a plain RecommendHolder and no body branch in onBindViewHolder.
     */
    public int getViewType(PictureRecommend recommend) {
        int recType = -1;
        switch (recommend.mType) {
            case 1:
                recType = 13;
                break;
            case 2:
                recType = 14;
                break;
            case 3:
                recType = 15;
                break;
            case 4:
                recType = 16;
                break;
            default:
                recType = 0;
                if (LogUtils.debugEnabled) {
                    throw new IllegalArgumentException("Unknown SmartAlbum Recommend Type " + recommend.mType);
                }
                break;
        }
        return recType;
    }

    /**
     * Every type inflates the same combined card layout; the holder subclass chosen next decides
     * which ViewStub inside it gets inflated.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(ToolResources.LayoutRes.time_item_rec_combination, parent, false);
        return createViewHolder(convertView, viewType);
    }

    /**
     * Public so that a host can pass in a view it inflated itself; view type 0 or any unmatched
     * value falls back to the header-only RecommendHolder.
     */
    public RecyclerView.ViewHolder createViewHolder(View convertView, int viewType) {
        RecommendHolder holder = null;
        switch (viewType) {
            case 13:
                holder = new ImageRecommendHolder(convertView);
                break;
            case 14:
                holder = new PuzzleRecommendHolder(convertView);
                break;
            case 15:
                holder = new StickerRecommendHolder(convertView);
                break;
            case 16:
                holder = new EmotionRecommendHolder(convertView);
                break;
            default:
                holder = new RecommendHolder(convertView);
                break;
        }
        return holder;
    }

    /**
     * Binds the header first so that the holder's tag already points at this recommend before any
     * async load below compares against it. The body then depends on viewType, which the host must
     * have taken from getViewType for the same recommend, or the casts below fail.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final PictureRecommend recommend, int viewType) {
        bindBaseHolder(recommend, (RecommendHolder) holder);

        // 无有效模板时隐藏
        final PicTemplateItem topTemplate = recommend.getTopValidTemplate();
        // The header is already bound at this point, but the whole card is collapsed; a later bind
        // with a valid template makes it visible again.
        if (topTemplate == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        // Holders are recycled, so the item-level listener from a previous bind is cleared here;
        // only some default-mode branches install a new one.
        if (mMode == MODE_DEFAULT) {
            holder.itemView.setOnClickListener(null);
        }
        switch (viewType) {
            case 13:
                final ImageRecommendHolder imageHolder = (ImageRecommendHolder) holder;
                // In default mode a tap anywhere on an image card records an event for a born baby
                // and then opens the template's target URL.
                if (mMode == MODE_DEFAULT){
                    imageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (BabyManager.getInstance().getCurrentBaby().isBorn){
                                trackEvent(0, "\u9996\u9875\u4e3a\u7a7a\u80b2\u513f\u671f\u5f71\u96c6\u5236\u4f5c\u70b9\u51fb");
                            }

                            UrlRouter.openUrl(topTemplate.targetUrl, mContext);
                        }
                    });
                }
                // With no image URLs the body is hidden and the break skips sizing and loading.
                if (topTemplate.getImageUrls().size() > 0) {
                    imageHolder.inflatedView.setVisibility(View.VISIBLE);
                    // In home mode only the image area is clickable, and it opens the target URL.
                    if (mMode == MODE_HOME) {
                        setClickTrack(imageHolder.inflatedView, topTemplate.targetUrl);
                    }
                } else {
                    imageHolder.inflatedView.setVisibility(View.GONE);
                    break;
                }

                // Sets the height of the pair container from the recommend's aspect ratio before
                // the images load into it.
                adjustImageSize(recommend, imageHolder);

                // The first URL goes to the left image; the right image is loaded only when a
                // second URL exists.
                ImageLoader.with(mContext).load(topTemplate.getImageUrls().get(0)).centerCrop().into(imageHolder.leftImage);
                if (topTemplate.getImageUrls().size() > 1) {
                    ImageLoader.with(mContext).load(topTemplate.getImageUrls().get(1)).centerCrop().into(imageHolder.rightImage);
                }
                break;
            case 14:
                final PuzzleRecommendHolder puzzleHolder = (PuzzleRecommendHolder) holder;

                // Home mode installs the same close-and-dismiss behaviour here as in
                // bindBaseHolder, using this bind's captured template.
                if (mMode == MODE_HOME) {
                    puzzleHolder.closeView.setVisibility(View.VISIBLE);
                    puzzleHolder.exampleTagView.setVisibility(View.GONE);
                    puzzleHolder.closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNotInterestedDialog(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                    removeTemplateItem(topTemplate, recommend);
                                }
                            });
                        }
                    });
                } else {
                    puzzleHolder.closeView.setVisibility(View.GONE);
                    puzzleHolder.exampleTagView.setVisibility(View.VISIBLE);
                }

                // Sizes the stub root, the puzzle view and the fallback image to the same box
                // before either of them is shown.
                adjustPuzzleSize(recommend, puzzleHolder);

                // A live puzzle is drawn only when the template carries layout info and does not
                // require a local face photo; otherwise a static first image is shown instead.
                boolean isLocalFace = hasLocalFaceImage(topTemplate);
                if (topTemplate.templateInfo != null && !isLocalFace) {
                    puzzleHolder.puzzleView.setVisibility(View.VISIBLE);
                    bindPuzzle(puzzleHolder, recommend, topTemplate);
                } else {
                    puzzleHolder.puzzleView.setVisibility(View.GONE);

                    if (topTemplate.getImageUrls().size() > 0) {
                        ImageLoader.with(mContext).load(topTemplate.getImageUrls().get(0)).centerCrop().dontAnimate().into(puzzleHolder.puzzleImageView);
                    }

                    // Local-face templates need a user photo first, so tapping the static image
                    // (and, in default mode, the whole card) opens the single-photo picker with
                    // request code 1011, which onActivityResult handles as a puzzle result.
                    if (isLocalFace) {
                        puzzleHolder.puzzleImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mMode == MODE_DEFAULT) {
                                    if (BabyManager.getInstance().getCurrentBaby().isBorn) {
                                        trackEvent(0, "\u9996\u9875\u4e3a\u7a7a\u80b2\u513f\u671f\u62fc\u56fe\u4e0a\u4f20\u70b9\u51fb");
                                    } else {
                                        trackEvent(0, "\u9996\u9875\u4e3a\u7a7a\u5b55\u671f\u62fc\u56fe\u4e0a\u4f20\u70b9\u51fb");
                                    }
                                }

                                openPicker(recommend, 1, false, 1011);
                            }
                        });

                        if (mMode == MODE_DEFAULT) {
                            puzzleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mMode == MODE_DEFAULT) {
                                        if (BabyManager.getInstance().getCurrentBaby().isBorn) {
                                            trackEvent(0, "\u9996\u9875\u4e3a\u7a7a\u80b2\u513f\u671f\u62fc\u56fe\u4e0a\u4f20\u70b9\u51fb");
                                        } else {
                                            trackEvent(0, "\u9996\u9875\u4e3a\u7a7a\u5b55\u671f\u62fc\u56fe\u4e0a\u4f20\u70b9\u51fb");
                                        }
                                    }

                                    openPicker(recommend, 1, false, 1011);
                                }
                            });
                        }
                    } else {
                        // A static puzzle that needs no local photo opens the template's target
                        // URL when tapped.
                        setClickTrack(puzzleHolder.puzzleImageView, topTemplate.targetUrl);
                    }
                }
                break;
            case 15:
                final StickerRecommendHolder stickerHolder = (StickerRecommendHolder) holder;
                if (mMode == MODE_HOME) {
                    stickerHolder.closeView.setVisibility(View.VISIBLE);
                    stickerHolder.exampleTagView.setVisibility(View.GONE);
                    stickerHolder.closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNotInterestedDialog(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                    removeTemplateItem(topTemplate, recommend);
                                }
                            });
                        }
                    });
                } else {
                    stickerHolder.closeView.setVisibility(View.GONE);
                    stickerHolder.exampleTagView.setVisibility(View.VISIBLE);
                }

                // Sets an initial height from the recommend's aspect ratio; once a generated
                // sticker bitmap arrives, its own ratio replaces it.
                adjustStickerSize(recommend, stickerHolder);

                isLocalFace = hasLocalFaceImage(topTemplate);
                // A sticker is generated only when face data exists and no local photo is
                // required; otherwise the static first image is shown and the empty view is
                // hidden.
                if (!CollectionUtils.isEmpty(topTemplate.faceInfos) && !isLocalFace) {
                    loadSticker(recommend, topTemplate, stickerHolder);
                } else {
                    stickerHolder.emptyView.setVisibility(View.GONE);

                    if (topTemplate.getImageUrls().size() > 0) {
                        ImageLoader.with(mContext).load(topTemplate.getImageUrls().get(0)).centerCrop().dontAnimate().into(stickerHolder.stickerView);
                    }

                    if (isLocalFace) {
                        stickerHolder.stickerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mMode == MODE_DEFAULT) {
                                    if (BabyManager.getInstance().getCurrentBaby().isBorn) {
                                        trackEvent(0, "\u9996\u9875\u4e3a\u7a7a\u80b2\u513f\u671f\u8d34\u7eb8\u4e0a\u4f20\u70b9\u51fb");
                                    } else {
                                        trackEvent(0, "\u9996\u9875\u4e3a\u7a7a\u5b55\u671f\u8d34\u7eb8\u4e0a\u4f20\u70b9\u51fb");
                                    }
                                }

                                // Request code 1013 routes the picked photo to the sticker branch
                                // of onActivityResult.
                                openPicker(recommend, 1, false, 1013);
                            }
                        });

                        if (mMode == MODE_DEFAULT) {
                            stickerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mMode == MODE_DEFAULT) {
                                        if (BabyManager.getInstance().getCurrentBaby().isBorn) {
                                            trackEvent(0, "\u9996\u9875\u4e3a\u7a7a\u80b2\u513f\u671f\u8d34\u7eb8\u4e0a\u4f20\u70b9\u51fb");
                                        } else {
                                            trackEvent(0, "\u9996\u9875\u4e3a\u7a7a\u5b55\u671f\u8d34\u7eb8\u4e0a\u4f20\u70b9\u51fb");
                                        }
                                    }

                                    openPicker(recommend, 1, false, 1013);
                                }
                            });
                        }
                    } else {
                        setClickTrack(stickerHolder.stickerView, topTemplate.targetUrl);
                    }
                }
                break;
            case 16:
                final EmotionRecommendHolder emotionHolder = (EmotionRecommendHolder) holder;
                // Without imageInfo the card shows up to three example GIFs as samples; e.g. two
                // example images make slots 0 and 1 visible and hide slot 2. With imageInfo,
                // bindEmotionItems generates personalised animations instead.
                if (topTemplate.imageInfo == null) {
                    int imageCount = topTemplate.getExampleImages().size();
                    // The holder always has exactly three slots, so at most three examples are
                    // shown even when more exist.
                    for (int i = 0; i < 3; i++) {
                        emotionHolder.emotionItems[i].rootView.setVisibility(i < imageCount ? View.VISIBLE : View.GONE);
                        if (i < imageCount) {
                            emotionHolder.emotionItems[i].sampleView.setVisibility(View.VISIBLE);
                            emotionHolder.emotionItems[i].gifView.setVisibility(View.GONE);
                            emotionHolder.emotionItems[i].progressBar.setVisibility(View.GONE);
                            emotionHolder.emotionItems[i].retryView.setVisibility(View.GONE);

                            // Each visible slot shows only its sample view; the live GIF, progress
                            // and retry views are reset because the holder may have been used for
                            // generated emotions before.
                            ImageLoader.with(mContext).load(topTemplate.getExampleImages().get(i)).asGif().into(emotionHolder.emotionItems[i].sampleView);
                        }
                    }

                    setClickTrack(emotionHolder.inflatedView, topTemplate.targetUrl);
                } else {
                    bindEmotionItems(recommend, topTemplate, emotionHolder);
                    // In both emotion paths, tapping the body opens the template's target URL.
                    setClickTrack(emotionHolder.inflatedView, topTemplate.targetUrl);
                }
                break;
        }
    }

    /**
     * Must be called for picker results to notify the listener: without it a 1011 result does
     * nothing, while 1013 and 1014 results still open their screens but skip the notification.
     */
    public void setRecyclerView(RecyclerView recyclerView){
        mRecyclerView = recyclerView;
    }

    /**
     * True when any target link of the template has the action "pick_local_face_img"; a null or
     * empty target list gives false. Such templates need the user to pick a photo before anything
     * personalised can be shown.
     */
    private boolean hasLocalFaceImage(PicTemplateItem topTemplate) {
        if (!CollectionUtils.isEmpty(topTemplate.targets)) {
            for (PicTemplateItem.TargetLink link : topTemplate.targets) {
                if ("pick_local_face_img".equals(link.action)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills the title, subtitle, close or example tag and the bottom button row. The row takes one
     * of four shapes: puzzle, sticker or emotion buttons built here, or one button per template
     * target link.
     */
    private void bindBaseHolder(final PictureRecommend recommend, final RecommendHolder holder) {
        // This tag is what every async callback compares against and what findViewWithTag looks up
        // in onActivityResult.
        holder.itemView.setTag(recommend);
        holder.titleView.setText(recommend.mTitle);
        holder.subTitleView.setText(recommend.mSubTitle);

        final PicTemplateItem topTemplate = recommend.getTopValidTemplate();

        // The close button appears only in home mode; confirming "not interested" removes the
        // current top template from this recommend.
        if (mMode == MODE_HOME) {
            holder.closeView.setVisibility(View.VISIBLE);
            holder.exampleTagView.setVisibility(View.GONE);
            holder.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNotInterestedDialog(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            removeTemplateItem(topTemplate, recommend);
                        }
                    });
                }
            });
        } else {
            holder.closeView.setVisibility(View.GONE);
            holder.exampleTagView.setVisibility(View.VISIBLE);
        }

        // No valid template means no buttons to build; onBindViewHolder hides the card right after
        // this returns.
        if (topTemplate == null) {
            return;
        }
        boolean isLocalFace = hasLocalFaceImage(topTemplate);
        // A puzzle with layout info gets a multi-photo picker button and a save/share button,
        // which auto-saves. Tapping the puzzle view or its image opens the share screen without
        // auto-save.
        if (!isLocalFace && recommend.mType == 2 && topTemplate.templateInfo != null) {
            // The row is cleared because a recycled holder may still carry buttons from another
            // recommend.
            holder.bottomBtnList.removeAllViews();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each button sits 32dp from its left neighbour.
            layoutParams.leftMargin = ScreenUtils.dpToPx(32);

            TextView pickImagesView = createTextView();
            pickImagesView.setText(ToolResources.StringRes.R_string_smart_album_pick_image);
            pickImagesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEvent(0, "\u667a\u80fd\u62fc\u56fe\u6362\u56fe\u5236\u4f5c\u6309\u94ae\u70b9\u51fb");
                    pickPuzzleImages(topTemplate, recommend);
                }
            });
            holder.bottomBtnList.addView(pickImagesView, layoutParams);

            TextView saveShareView = createTextView();
            saveShareView.setText(ToolResources.StringRes.save_and_share);
            bindSaveShareClick(saveShareView, topTemplate, true);
            holder.bottomBtnList.addView(saveShareView, layoutParams);
            // These ids belong to the puzzle stub, which is inflated in holders created for mType
            // 2.
            bindSaveShareClick(holder.itemView.findViewById(ToolResources.IdRes.puzzle), topTemplate, false);
            bindSaveShareClick(holder.itemView.findViewById(ToolResources.IdRes.iv_puzzle_img), topTemplate, false);
        } else if (!isLocalFace && recommend.mType == 3 && !CollectionUtils.isEmpty(topTemplate.faceInfos)) {
            holder.bottomBtnList.removeAllViews();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = ScreenUtils.dpToPx(32);

            TextView pickImagesView = createTextView();
            pickImagesView.setText(ToolResources.StringRes.R_string_smart_album_pick_image);
            pickImagesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEvent(0, "\u667a\u80fd\u8d34\u7eb8\u6362\u56fe\u5236\u4f5c\u6309\u94ae\u70b9\u51fb");
                    pickStickerImages(recommend);
                }
            });
            holder.bottomBtnList.addView(pickImagesView, layoutParams);

            TextView saveShareView = createTextView();
            saveShareView.setText(ToolResources.StringRes.save_and_share);
            saveShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEvent(0, "\u667a\u80fd\u8d34\u7eb8\u4fdd\u5b58/\u5206\u4eab\u6309\u94ae\u70b9\u51fb");
                    openStickerShare(recommend, topTemplate, topTemplate.getImageUrls(), true);
                }
            });
            holder.bottomBtnList.addView(saveShareView, layoutParams);

            holder.itemView.findViewById(ToolResources.IdRes.iv_sticker_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStickerShare(recommend, topTemplate, topTemplate.getImageUrls(), false);
                }
            });
        } else if (!isLocalFace && recommend.mType == 4 && topTemplate.imageInfo != null) {
            holder.bottomBtnList.removeAllViews();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = ScreenUtils.dpToPx(32);

            TextView pickImagesView = createTextView();
            pickImagesView.setText(ToolResources.StringRes.R_string_smart_album_pick_image);
            pickImagesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEvent(0, "\u667a\u80fd\u8868\u60c5\u5305\u6362\u56fe\u5236\u4f5c\u6309\u94ae\u70b9\u51fb");
                    pickEmotionImages(recommend);
                }
            });
            holder.bottomBtnList.addView(pickImagesView, layoutParams);

            TextView saveShareView = createTextView();
            saveShareView.setText(ToolResources.StringRes.save_and_share);
            saveShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEvent(0, "\u667a\u80fd\u8868\u60c5\u5305\u4fdd\u5b58/\u5206\u4eab\u6309\u94ae\u70b9\u51fb");
                    openEmotionMake(topTemplate);
                }
            });
            holder.bottomBtnList.addView(saveShareView, layoutParams);

            holder.itemView.findViewById(ToolResources.IdRes.ll_rec_emotion).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEmotionMake(topTemplate);
                }
            });
        } else {
            // The generic row reuses existing buttons: it adds only the missing ones and then
            // removes the surplus. E.g. 1 child and 3 targets adds 2; 4 children and 2 targets
            // removes the views at indexes 2 and 3.
            int buttonCount = CollectionUtils.isEmpty(topTemplate.targets) ? 0 : topTemplate.targets.size();
            for (int i = holder.bottomBtnList.getChildCount(); i < buttonCount; i++) {
                TextView tv = createTextView();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = ScreenUtils.dpToPx(32);
                holder.bottomBtnList.addView(tv, layoutParams);
            }

            // When the row already holds exactly buttonCount children, the removal count is zero
            // and nothing changes.
            holder.bottomBtnList.removeViews(buttonCount, holder.bottomBtnList.getChildCount() - buttonCount);
            for (int i = 0; i < buttonCount; i++) {
                final PicTemplateItem.TargetLink link = topTemplate.targets.get(i);
                final TextView button = (TextView) holder.bottomBtnList.getChildAt(i);
                button.setText(link.text);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A link with an empty URL does nothing when tapped, even when its action
                        // asks for a local face photo.
                        if (!TextUtils.isEmpty(link.targetUrl)) {
                            if (link.targetUrl.contains("yb/tool/publish")) {
                                trackEvent(0, "\u667a\u80fd\u73a9\u56fe\u9ed8\u8ba4\u7167\u7247\u4e0a\u4f20\u6309\u94ae\u70b9\u51fb");
                            } else if (link.targetUrl.contains("yeb_tools/album/edit.html") && holder.bottomBtnList.indexOfChild(button) == 0) {
                                trackEvent(0, "\u667a\u80fd\u5f71\u96c6\u6362\u56fe\u5236\u4f5c\u6309\u94ae\u70b9\u51fb");
                            } else if (link.targetUrl.contains("yeb_tools/album/edit.html")) {
                                trackEvent(0, "\u667a\u80fd\u5f71\u96c6\u4fdd\u5b58/\u5206\u4eab\u6309\u94ae\u70b9\u51fb");
                            }

                            // The local-face action opens the single-photo picker instead of
                            // routing. Type 2 uses 1011 and type 3 uses 1013; for any other type
                            // the code stays 0, which onActivityResult does not match.
                            if ("pick_local_face_img".equals(link.action)) {
                                int reqCode = 0;
                                if (recommend.mType == 2) {
                                    if (mMode == MODE_HOME) {
                                        trackEvent(0, "\u9996\u9875\u667a\u80fd\u62fc\u56fe\u6362\u56fe\u5236\u4f5c\u6309\u94ae\u70b9\u51fb");
                                        reqCode = 1011;
                                    } else {
                                        if (BabyManager.getInstance().getCurrentBaby().isBorn) {
                                            trackEvent(0, "\u9996\u9875\u4e3a\u7a7a\u80b2\u513f\u671f\u62fc\u56fe\u4e0a\u4f20\u70b9\u51fb");
                                        } else {
                                            trackEvent(0, "\u9996\u9875\u4e3a\u7a7a\u5b55\u671f\u62fc\u56fe\u4e0a\u4f20\u70b9\u51fb");
                                        }

                                        reqCode = 1011;
                                    }
                                } else if (recommend.mType == 3) {
                                    if (mMode == MODE_HOME) {
                                        trackEvent(0, "\u9996\u9875\u667a\u80fd\u8d34\u7eb8\u6362\u56fe\u5236\u4f5c\u6309\u94ae\u70b9\u51fb");
                                        reqCode = 1013;
                                    } else {
                                        if (BabyManager.getInstance().getCurrentBaby().isBorn) {
                                            trackEvent(0, "\u9996\u9875\u4e3a\u7a7a\u80b2\u513f\u671f\u8d34\u7eb8\u4e0a\u4f20\u70b9\u51fb");
                                        } else {
                                            trackEvent(0, "\u9996\u9875\u4e3a\u7a7a\u5b55\u671f\u8d34\u7eb8\u4e0a\u4f20\u70b9\u51fb");
                                        }

                                        reqCode = 1013;
                                    }
                                }

                                openPicker(recommend, 1, false, reqCode);
                            } else {
                                // All other links are routed by URL through the app's router.
                                UrlRouter.openUrl(link.targetUrl, mContext);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Shortcut that records an event with no extra attributes.
     */
    private void trackEvent(int tabIndex, String eventId) {
        trackEvent(tabIndex, eventId, null);
    }

    /**
     * Records the event against the current page, using mContext.
     */
    private void trackEvent(int tabIndex, String eventId, Map<String, String> attributes) {
        AnalyseManager.getInstance().onEventWithPage(mContext, eventId, attributes);
    }

    /**
     * 移除不感兴趣的模板
     */
    private void removeTemplateItem(PicTemplateItem topTemplate, PictureRecommend recommend) {
        // 发送请求
        SmartItemDeleteRequest request = new SmartItemDeleteRequest();
        // Tells the server to drop this smart item (type 2) for the current baby. The callback
        // ignores every outcome, so the local removal below does not wait for a reply.
        request.setSmartId(recommend.mSmartId)
                .setType(2)
                .setBid(BabyManager.getInstance().getCurrentBaby().babyId)
                .setCallback(new ResultCallback<PictureRecommendsResult>() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(PictureRecommendsResult result) {
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
        // The request is queued only when the context is a BaseActivity; the local removal and the
        // events below run either way.
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).addRequestToQueue(request);
        }
        // 通知刷新
        EventBus.getDefault().post(new IndexEvent(recommend.mSmartId));

        // 数据维护
        recommend.mPicTemplateItems.remove(topTemplate);
        // After removing the top template, the recommend is dismissed through the listener and a
        // SmartAlbumEvent is posted when no valid template is left; otherwise the listener gets
        // onItemClick for the same recommend.
        if (recommend.getTopValidTemplate() == null) {
            if (mListener != null) {
                mListener.onItemDismiss(recommend);
            }
            EventBus.getDefault().post(new SmartAlbumEvent());
        } else {
            if (mListener != null) {
                mListener.onItemClick(recommend);
            }
        }
    }

    /**
     * Aspect ratio here is width over height, with 0.75 used when the height is 0; height = width
     * / ratio. E.g. with mItemWidth 873 and a 600×800 recommend, the ratio is 0.75 and the height
     * is 1164.
     */
    private void adjustPuzzleSize(PictureRecommend recommend, PuzzleRecommendHolder puzzleHolder) {
        float ratio = 0.75f;
        if (recommend.mHeight != 0) {
            ratio = recommend.mWidth * 1f / recommend.mHeight;
        }
        int targetWidth = mItemWidth;
        int targetHeight = (int) (targetWidth / ratio);

        puzzleHolder.inflatedView.getLayoutParams().width = targetWidth;
        puzzleHolder.inflatedView.getLayoutParams().height = targetHeight;

        puzzleHolder.puzzleView.getLayoutParams().width = targetWidth;
        puzzleHolder.puzzleView.getLayoutParams().height = targetHeight;

        puzzleHolder.puzzleImageView.getLayoutParams().width = targetWidth;
        puzzleHolder.puzzleImageView.getLayoutParams().height = targetHeight;
    }

    /**
     * Aspect ratio here is height over width, with 1.78 used when the width is not positive. E.g.
     * with mItemWidth 1008 and no size given, the height is (int)(1008 × 1.78) = 1794.
     */
    private void adjustStickerSize(PictureRecommend recommend, StickerRecommendHolder stickerHolder) {
        float ratio = 1.78f;
        if (recommend.mWidth > 0) {
            ratio = recommend.mHeight * 1f / recommend.mWidth;
        }
        int targetWidth = mItemWidth;
        int targetHeight = (int) (targetWidth * ratio);
        stickerHolder.inflatedView.getLayoutParams().width = targetWidth;
        stickerHolder.inflatedView.getLayoutParams().height = targetHeight;
    }

    /**
     * Returns early, leaving the slots as they were, when the avatar URL, the face data or the
     * source URLs are missing. Otherwise each source URL, up to three, starts one generation into
     * its slot.
     */
    private void bindEmotionItems(final PictureRecommend recommend, final PicTemplateItem topTemplate, final EmotionRecommendHolder emotionHolder) {
        PicTemplateItem.EmotionInfo emotionInfo = topTemplate.imageInfo;
        if (TextUtils.isEmpty(emotionInfo.imageUrl)) {
            return;
        }
        if (CollectionUtils.isEmpty(emotionInfo.faceInfos)) {
            return;
        }
        if (CollectionUtils.isEmpty(topTemplate.sourceUrls)) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            // Slots past the number of source URLs are hidden; e.g. two URLs hide the right slot.
            int imageCount = topTemplate.sourceUrls.size();
            emotionHolder.emotionItems[i].rootView.setVisibility(i < imageCount ? View.VISIBLE : View.GONE);
            if (i < imageCount) {
                loadEmotion(recommend, topTemplate, emotionHolder, i);
            }
        }
    }

    /**
     * Generates animation frames from the avatar, the source at this index and the face data. Each
     * callback does nothing once the activity is gone or once the holder has been rebound to
     * another recommend.
     */
    private void loadEmotion(final PictureRecommend recommend, final PicTemplateItem topTemplate, final EmotionRecommendHolder emotionHolder, final int index) {
        mEmotionLoader.loadTemplates(mContext,
                topTemplate.imageInfo.imageUrl, topTemplate.sourceUrls.get(index), topTemplate.imageInfo.faceInfos, new SmartAlbumTemplateLoader.TemplateLoadCallback() {
                    @Override
                    public void onStart() {
                        if (isActivityDestroyed()) {
                            return;
                        }
                        if (recommend != emotionHolder.itemView.getTag()) {
                            return;
                        }
                        showEmotionLoading(emotionHolder, index);
                    }

                    @Override
                    public void onEmpty() {
                        if (isActivityDestroyed()) {
                            return;
                        }
                        if (recommend != emotionHolder.itemView.getTag()) {
                            return;
                        }
                        showEmotionRetry(recommend, emotionHolder, index);
                    }

                    @Override
                    public void onLoaded(ConcurrentLinkedQueue<EmotionItem> queue) {
                        if (isActivityDestroyed()) {
                            return;
                        }
                        if (recommend != emotionHolder.itemView.getTag()) {
                            return;
                        }
                        showEmotionGif(queue, emotionHolder, index);
                    }
                });
    }

    /**
     * Shows only the spinner in the slot while its frames are being generated.
     */
    private void showEmotionLoading(EmotionRecommendHolder emotionHolder, final int index) {
        emotionHolder.emotionItems[index].rootView.setVisibility(View.VISIBLE);
        emotionHolder.emotionItems[index].retryView.setVisibility(View.GONE);
        emotionHolder.emotionItems[index].progressBar.setVisibility(View.VISIBLE);
        emotionHolder.emotionItems[index].gifView.setVisibility(View.GONE);
        emotionHolder.emotionItems[index].sampleView.setVisibility(View.GONE);
    }

    /**
     * Shows the retry view in the slot; tapping it reports onItemClick to the listener and does
     * not restart the load here.
     */
    private void showEmotionRetry(final PictureRecommend recommend, EmotionRecommendHolder emotionHolder, final int index) {
        emotionHolder.emotionItems[index].rootView.setVisibility(View.VISIBLE);
        emotionHolder.emotionItems[index].retryView.setVisibility(View.VISIBLE);
        emotionHolder.emotionItems[index].retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(recommend);
                }
            }
        });
        emotionHolder.emotionItems[index].progressBar.setVisibility(View.GONE);
        emotionHolder.emotionItems[index].gifView.setVisibility(View.GONE);
        emotionHolder.emotionItems[index].sampleView.setVisibility(View.GONE);
    }

    /**
     * Shows the generated animation, giving the frame queue to the GIF view.
     */
    private void showEmotionGif(ConcurrentLinkedQueue<EmotionItem> queue, EmotionRecommendHolder emotionHolder, int index) {
        emotionHolder.emotionItems[index].rootView.setVisibility(View.VISIBLE);
        emotionHolder.emotionItems[index].retryView.setVisibility(View.GONE);
        emotionHolder.emotionItems[index].progressBar.setVisibility(View.GONE);
        emotionHolder.emotionItems[index].sampleView.setVisibility(View.GONE);
        emotionHolder.emotionItems[index].gifView.setVisibility(View.VISIBLE);
        emotionHolder.emotionItems[index].gifView.setGifFrameList(queue);
    }

    /**
     * Needs an image URL and a sticker source URL. A cached result path in localKey is loaded
     * straight from file; otherwise the task runner generates one first.
     */
    private void loadSticker(final PictureRecommend recommend, final PicTemplateItem topTemplate, final StickerRecommendHolder stickerHolder) {
        if (CollectionUtils.isEmpty(topTemplate.getImageUrls()) || TextUtils.isEmpty(topTemplate.sourceUrl)) {
            return;
        }
        if (!TextUtils.isEmpty(topTemplate.localKey)) {
            stickerHolder.emptyView.setVisibility(View.GONE);
            // A placeholder stays in place until the bitmap listener sets the real image.
            stickerHolder.stickerView.setImageResource(ToolResources.Drawable2.bear_normal);
            // fetch delivers the bitmap to the listener instead of a view, so the listener can
            // resize the container to the bitmap's shape before showing it.
            ImageLoader.with(mContext).load("file://" + topTemplate.localKey).listener(createImageLoadListener(recommend, stickerHolder)).fetch();
        } else {
            mImageDownloader.loadAlbumAsync(mContext, topTemplate.getImageUrls().get(0), topTemplate.sourceUrl, topTemplate.faceInfos, new SmartAlbumTaskRunner.LoadCallback() {
                @Override
                public void onResult(String path) {
                    if (isActivityDestroyed()) {
                        return;
                    }
                    // The path is cached before the tag check, so a later bind of this recommend
                    // reuses the result even if this holder has moved on.
                    topTemplate.localKey = path;
                    if (recommend != stickerHolder.itemView.getTag()) {
                        return;
                    }
                    stickerHolder.emptyView.setVisibility(View.GONE);
                    stickerHolder.stickerView.setImageResource(ToolResources.Drawable2.bear_normal);
                    ImageLoader.with(mContext).load("file://" + topTemplate.localKey).listener(createImageLoadListener(recommend, stickerHolder)).fetch();
                }

                @Override
                public void onEmpty() {
                    if (isActivityDestroyed()) {
                        return;
                    }
                    if (recommend != stickerHolder.itemView.getTag()) {
                        return;
                    }
                    // On an empty result the empty view shows an error whose tap reports
                    // onItemClick to the listener.
                    stickerHolder.emptyView.showError(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onItemClick(recommend);
                            }
                        }
                    });
                }

                @Override
                public void onStart() {
                    if (isActivityDestroyed()) {
                        return;
                    }
                    if (recommend != stickerHolder.itemView.getTag()) {
                        return;
                    }
                    stickerHolder.emptyView.showLoading();
                }
            });
        }
    }

    /**
     * On success, resizes the sticker container to the bitmap's own aspect ratio and shows the
     * bitmap, e.g. width 1008 with a 600×900 bitmap gives ratio 1.5 and height 1512. Start and
     * failure are ignored.
     */
    private ImageLoadListener createImageLoadListener(final PictureRecommend recommend, final StickerRecommendHolder stickerHolder) {
        return new ImageLoadListener() {
            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onLoadSuccessed(Bitmap bmp, Object tag) {
                if (isActivityDestroyed()) {
                    return;
                }
                // A missing or recycled bitmap cannot be drawn, so it is skipped.
                if (bmp == null || bmp.isRecycled()) {
                    return;
                }
                if (recommend != stickerHolder.itemView.getTag()) {
                    return;
                }

                float ratio = 1.78f;
                if (bmp.getWidth() > 0) {
                    ratio = bmp.getHeight() * 1f / bmp.getWidth();
                }
                int targetWidth = mItemWidth;
                int targetHeight = (int) (targetWidth * ratio);

                stickerHolder.inflatedView.getLayoutParams().width = targetWidth;
                stickerHolder.inflatedView.getLayoutParams().height = targetHeight;

                stickerHolder.stickerView.setImageBitmap(bmp);
            }

            @Override
            public void onLoadFailed() {
            }
        };
    }

    /**
     * Delegates to a utility that inspects mContext.
     */
    private boolean isActivityDestroyed() {
        return AndroidUtils.isActivityDestroyed(mContext);
    }

    /**
     * Replaces any click listener on the view. An empty URL makes the tap do nothing; a publish
     * URL also records an event before routing.
     */
    private void setClickTrack(View inflatedView, final String url) {
        inflatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains("yb/tool/publish")) {
                        trackEvent(0, "\u667a\u80fd\u73a9\u56fe\u9ed8\u8ba4\u7167\u7247\u4e0a\u4f20\u6309\u94ae\u70b9\u51fb");
                    }
                    UrlRouter.openUrl(url, mContext);
                }
            }
        });
    }

    /**
     * Two images sit side by side with an 8dp gap, so each is (mItemWidth − 8dp) / 2 wide; the
     * height is ratio × width, with 1.614 used when the width is unknown. E.g. 1008 px at density
     * 3 gives (1008 − 24) / 2 = 492 and a height of 794. Only the container height is set.
     */
    private void adjustImageSize(PictureRecommend recommend, ImageRecommendHolder imageHolder) {
        int imageWidth = (mItemWidth - ScreenUtils.dpToPx(8)) / 2;
        float ratio = 1.614f;
        if (recommend.mWidth > 0) {
            ratio = recommend.mHeight * 1f / recommend.mWidth;
        }
        int imageHeight = (int) (ratio * imageWidth);
        imageHolder.inflatedView.getLayoutParams().height = imageHeight;
    }

    /**
     * Shows a read-only puzzle: the template layout is applied, the background image is loaded
     * into the image view and the template's photo URLs are set on the puzzle.
     */
    private void bindPuzzle(PuzzleRecommendHolder puzzleHolder, PictureRecommend recommend, PicTemplateItem topTemplate) {
        puzzleHolder.puzzleView.setTouchable(false);
        puzzleHolder.puzzleView.applyTemplate(topTemplate.templateInfo);
        ImageLoader.with(mContext).load(topTemplate.templateInfo.backgroundImageUrl).centerCrop().dontAnimate().into(puzzleHolder.puzzleImageView);
        puzzleHolder.puzzleView.setImageUrls(topTemplate.getImageUrls());
    }

    /**
     * Creates a bottom-row button: single-line text at 15sp in the theme's pink colour resource.
     */
    private TextView createTextView() {
        TextView tv = new TextView(mContext);
        tv.setTextSize(15);
        tv.setTextColor(mContext.getResources().getColor(ToolResources.color.color_ff6d84));
        tv.setSingleLine(true);
        return tv;
    }

    /**
     * Only the explicit save/share button (autoSave true) records an event; taps on the puzzle
     * image share without one.
     */
    private void bindSaveShareClick(View view, final PicTemplateItem topTemplate, final boolean autoSave) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoSave) {
                    trackEvent(0, "\u667a\u80fd\u62fc\u56fe\u4fdd\u5b58/\u5206\u4eab\u6309\u94ae\u70b9\u51fb");
                }
                openPuzzleShare(topTemplate.templateInfo, topTemplate.getImageUrls(), autoSave);
            }
        });
    }

    /**
     * The URL list is cast to ArrayList for the bundle, so callers must pass an ArrayList. The
     * template, the photos and the auto-save flag go to the puzzle share route.
     */
    private void openPuzzleShare(PuzzleTemplate puzzleTemplate, List<String> sourceUrls, boolean autoSave) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("puzzle_urls", (ArrayList<String>) sourceUrls);
        bundle.putParcelable("puzzle_template", puzzleTemplate);
        bundle.putBoolean("puzzle_auto_save", autoSave);
        HBRouter.open(mContext, "yuerbao://yb/smartalbum/puzzle_share", bundle);
    }

    /**
     * Skips opening when the image URL, the sticker source or the face data is missing. A cached
     * generated path is passed along as the sticker result when one exists.
     */
    private void openStickerShare(PictureRecommend recommend, PicTemplateItem topTemplate, List<String> imageUrls, boolean autoSave) {
        if (CollectionUtils.isEmpty(imageUrls) || TextUtils.isEmpty(topTemplate.sourceUrl)) {
            return;
        }
        if (CollectionUtils.isEmpty(topTemplate.faceInfos)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("sticker_id", recommend.mSmartId);
        bundle.putString("source_url", imageUrls.get(0));
        bundle.putString("sticker_url", topTemplate.sourceUrl);
        bundle.putParcelableArrayList("face_infos", (ArrayList) topTemplate.faceInfos);
        if (!TextUtils.isEmpty(topTemplate.localKey)) {
            bundle.putString("sticker_result", topTemplate.localKey);
        }
        bundle.putBoolean("sticker_auto_save", autoSave);
        bundle.putString("router_target", "yb/smartalbum/sticker_share");
        Intent intent = new Intent(mContext, SmartAlbumShareActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Needs imageInfo with an avatar URL and face data; only the first face entry is passed to the
     * maker screen.
     */
    private void openEmotionMake(PicTemplateItem topTemplate) {
        if (topTemplate.imageInfo == null || TextUtils.isEmpty(topTemplate.imageInfo.imageUrl)) {
            return;
        }
        if (CollectionUtils.isEmpty(topTemplate.imageInfo.faceInfos)) {
            return;
        }
        Intent intent = new Intent(mContext, DynamicEmotionMakeActivity.class);
        intent.putExtra("avatar_path", topTemplate.imageInfo.imageUrl);
        intent.putExtra("template_id", topTemplate.imageInfo.templateId);
        intent.putExtra("face_info", topTemplate.imageInfo.faceInfos.get(0));
        mContext.startActivity(intent);
    }

    /**
     * 提示不感兴趣弹框
     */
    private void showNotInterestedDialog(final MaterialDialog.ListCallback listener) {
        // Offers "not interested" and "cancel"; only the first choice records an event and runs
        // the caller's callback.
        CharSequence[] dismissItems = new CharSequence[]{
                mContext.getString(ToolResources.StringRes.not_interested),
                mContext.getString(ToolResources.StringRes.cancel)};
        new MaterialDialog.Builder(mContext)
                .items(dismissItems)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        if (position == 0) {
                            trackEvent(0, "\u667a\u80fd\u73a9\u56fe\u4e0d\u611f\u5174\u8da3\u6309\u94ae\u70b9\u51fb");
                            listener.onSelection(dialog, itemView, position, text);
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * Asks for as many photos as the puzzle currently holds, e.g. three for a three-image
     * template, using multi-select and code 1011.
     */
    private void pickPuzzleImages(PicTemplateItem topTemplate, PictureRecommend recommend) {
        int requestCode = 1011;
        openPicker(recommend, topTemplate.getImageUrls().size(), true, requestCode);
    }

    /**
     * Sticker and emotion pickers both allow one photo with multi-select; they differ only by
     * request code.
     */
    private void pickStickerImages(PictureRecommend recommend) {
        int requestCode = 1013;
        openPicker(recommend, 1, true, requestCode);
    }

    private void pickEmotionImages(PictureRecommend recommend) {
        int requestCode = 1014;
        openPicker(recommend, 1, true, requestCode);
    }

    /**
     * Multi-select opens the album details screen with face checking; single select sends the pick
     * action restricted to this app's package. The picker starts from the fragment when one is
     * held, else from the context when it is an Activity; in either case the recommend is
     * remembered for the result.
     */
    private void openPicker(PictureRecommend recommend, int maxCount, boolean multiSelect, int requestCode) {
        Intent intent;
        if (multiSelect) {
            intent = new Intent(mContext, TimeAlbumDetailsActivity.class);
            intent.putExtra("com.valsaro.android.multiSelect", true);
            intent.putExtra("com.valsaro.android.maxCount", maxCount);
            intent.putExtra("com.valsaro.android.title", "选择照片");
            intent.putExtra("type", 1);
            intent.putExtra("allowLessChoose", false);
            intent.putExtra("faceCheck", true);
        } else {
            intent = new Intent("com.valsaro.android.action.pick");

            intent.putExtra("com.valsaro.android.multiSelect", false);
            intent.putExtra("com.valsaro.android.hasSelect", 0);
            intent.putExtra("com.valsaro.android.maxCount", maxCount);
            intent.putExtra("com.valsaro.android.uimode", 1);
            intent.putExtra("com.valsaro.android.timeSort", 1);
            intent.putExtra("com.valsaro.android.localFaceCheck", true);
            intent.setPackage(mContext.getPackageName());
        }
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode);
        } else if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, requestCode);
        }
        // Recorded whether or not a picker was actually started; the next handled result or picker
        // replaces it.
        mPendingRecommend = recommend;
    }

    /**
     * The host must forward results here. Each handled code clears mPendingRecommend whatever the
     * result, and other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1011) {
            if (resultCode == Activity.RESULT_OK) {
                final ArrayList<String> outputPaths = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                if (!CollectionUtils.isEmpty(outputPaths) && mPendingRecommend != null && mRecyclerView != null) {
                    final PicTemplateItem topTemplate = mPendingRecommend.getTopValidTemplate();
                    if (topTemplate != null) {
                        boolean isLocalFace = hasLocalFaceImage(topTemplate);
                        // For a template without a local-face link, the picked paths replace its
                        // images so the card shows them; local-face templates keep their URLs, but
                        // the share screen still receives the picked paths.
                        if (!isLocalFace) {
                            topTemplate.getImageUrls().clear();
                            topTemplate.getImageUrls().addAll(outputPaths);
                        }
                        openPuzzleShare(topTemplate.templateInfo, outputPaths, false);
                        if (mRecyclerView != null && !isLocalFace) {
                            // The listener is told only when the pending card is still attached to
                            // the list.
                            if (mRecyclerView.findViewWithTag(mPendingRecommend) != null) {
                                if (mListener != null) {
                                    mListener.onItemClick(mPendingRecommend);
                                }
                            }
                        }
                    }
                }
            }
            mPendingRecommend = null;
        } else if (requestCode == 1013) {
            if (resultCode == Activity.RESULT_OK) {
                final ArrayList<String> outputPaths = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                final ArrayList faceInfos = data.getParcelableArrayListExtra("face_infos");
                if (!CollectionUtils.isEmpty(outputPaths) && mPendingRecommend != null && !CollectionUtils.isEmpty(faceInfos)) {
                    final PicTemplateItem topTemplate = mPendingRecommend.getTopValidTemplate();
                    if (topTemplate != null) {
                        boolean isLocalFace = hasLocalFaceImage(topTemplate);
                        if (!isLocalFace) {
                            topTemplate.getImageUrls().clear();
                            topTemplate.getImageUrls().addAll(outputPaths);
                        }
                        // New face data replaces the old, and the cached result is cleared so that
                        // the next bind generates the sticker again.
                        topTemplate.faceInfos = faceInfos;
                        topTemplate.localKey = null;
                        openStickerShare(mPendingRecommend, topTemplate, outputPaths, false);

                        if (!isLocalFace && mRecyclerView != null) {
                            if (mRecyclerView.findViewWithTag(mPendingRecommend) != null) {
                                if (mListener != null) {
                                    mListener.onItemClick(mPendingRecommend);
                                }
                            }
                        }
                    }
                }
            }
            mPendingRecommend = null;
        } else if (requestCode == 1014) {
            if (resultCode == Activity.RESULT_OK) {
                final ArrayList<String> outputPaths = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                final ArrayList faceInfos = data.getParcelableArrayListExtra("face_infos");
                if (!CollectionUtils.isEmpty(outputPaths) && mPendingRecommend != null && !CollectionUtils.isEmpty(faceInfos)) {
                    final PicTemplateItem topTemplate = mPendingRecommend.getTopValidTemplate();
                    if (topTemplate != null && topTemplate.imageInfo != null) {
                        // The first picked path becomes the avatar, and with the new face data the
                        // emotion maker opens straight away.
                        topTemplate.imageInfo.imageUrl = outputPaths.get(0);
                        topTemplate.imageInfo.faceInfos = faceInfos;
                        openEmotionMake(topTemplate);

                        if (mRecyclerView != null) {
                            if (mRecyclerView.findViewWithTag(mPendingRecommend) != null) {
                                if (mListener != null) {
                                    mListener.onItemClick(mPendingRecommend);
                                }
                            }
                        }
                    }
                }
            }
            mPendingRecommend = null;
        }
    }

    /**
     * Callbacks to the host: onItemDismiss when a recommend has no valid template left, and
     * onItemClick in the other notifications of this class.
     */
    public static interface OnRecommendActionListener {
        public void onItemDismiss(PictureRecommend recommend);

        public void onItemClick(PictureRecommend recommend);
    }

    /**
     * Header views common to every card type; bindBaseHolder fills them.
     */
    public static class RecommendHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subTitleView;
        View closeView;
        View exampleTagView;
        LinearLayout bottomBtnList;

        private RecommendHolder(View convertView) {
            super(convertView);
            titleView = (TextView) convertView.findViewById(ToolResources.IdRes.tv_rec_album_title);
            subTitleView = (TextView) convertView.findViewById(ToolResources.IdRes.tv_rec_album_sub_title);
            closeView = convertView.findViewById(ToolResources.IdRes.tv_rec_album_close);
            exampleTagView = convertView.findViewById(ToolResources.IdRes.iv_smart_example_tag);
            bottomBtnList = (LinearLayout) convertView.findViewById(ToolResources.IdRes.ll_rec_album_bottom_btn_list);
        }
    }

    /**
     * The constructor inflates its ViewStub once, and later binds use the kept inflated root
     * because a stub can only be inflated once.
     */
    public static class ImageRecommendHolder extends RecommendHolder {

        ViewStub stubContainer;
        ImageView leftImage;
        ImageView rightImage;
        View inflatedView;

        public ImageRecommendHolder(View convertView) {
            super(convertView);
            stubContainer = (ViewStub) convertView.findViewById(ToolResources.IdRes.vs_rec_album_img_container);
            inflatedView = stubContainer.inflate();
            leftImage = (ImageView) inflatedView.findViewById(ToolResources.IdRes.iv_rec_album_img_left);
            rightImage = (ImageView) inflatedView.findViewById(ToolResources.IdRes.iv_rec_album_img_right);
        }
    }

    /**
     * The puzzle view and the fallback image live inside the inflated stub and share one size set
     * by adjustPuzzleSize.
     */
    public static class PuzzleRecommendHolder extends RecommendHolder {

        ViewStub stubContainer;
        PuzzleView puzzleView;
        ImageView puzzleImageView;
        View inflatedView;

        public PuzzleRecommendHolder(View convertView) {
            super(convertView);
            stubContainer = (ViewStub) convertView.findViewById(ToolResources.IdRes.vs_rec_album_puzzle_container);
            inflatedView = stubContainer.inflate();
            puzzleView = (PuzzleView) inflatedView.findViewById(ToolResources.IdRes.puzzle);
            puzzleImageView = (ImageView) inflatedView.findViewById(ToolResources.IdRes.iv_puzzle_img);
        }
    }

    /**
     * Sticker views are looked up from the whole card after the stub is inflated.
     */
    public static class StickerRecommendHolder extends RecommendHolder {

        ViewStub stubContainer;
        View inflatedView;
        ImageView stickerView;
        EmptyView emptyView;

        public StickerRecommendHolder(View convertView) {
            super(convertView);
            stubContainer = (ViewStub) convertView.findViewById(ToolResources.IdRes.vs_rec_album_sticker_container);
            inflatedView = stubContainer.inflate();
            stickerView = (ImageView) convertView.findViewById(ToolResources.IdRes.iv_sticker_view);
            emptyView = (EmptyView) convertView.findViewById(ToolResources.IdRes.ev_empty);
        }
    }

    /**
     * Holds three emotion slots built after the stub is inflated.
     */
    public static class EmotionRecommendHolder extends RecommendHolder {

        ViewStub stubContainer;
        EmotionItemHolder[] emotionItems;
        View inflatedView;

        public EmotionRecommendHolder(View convertView) {
            super(convertView);
            stubContainer = (ViewStub) convertView.findViewById(ToolResources.IdRes.vs_rec_album_emotion_container);
            inflatedView = stubContainer.inflate();
            // Slot indexes 0, 1 and 2 are left, centre and right, matching the indexes of example
            // images and source URLs.
            emotionItems = new EmotionItemHolder[3];
            emotionItems[0] = new EmotionItemHolder(convertView.findViewById(ToolResources.IdRes.fl_rec_emotion_left));
            emotionItems[1] = new EmotionItemHolder(convertView.findViewById(ToolResources.IdRes.fl_rec_emotion_center));
            emotionItems[2] = new EmotionItemHolder(convertView.findViewById(ToolResources.IdRes.fl_rec_emotion_right));
        }

        /**
         * Views of one emotion slot; exactly one of sample, GIF, progress or retry is shown at a
         * time by the show methods.
         */
        class EmotionItemHolder {
            View rootView;
            GifImageView gifView;
            ImageView sampleView;
            ProgressBar progressBar;
            View retryView;

            public EmotionItemHolder(View convertView) {
                rootView = convertView;
                gifView = (GifImageView) convertView.findViewById(ToolResources.IdRes.iv_rec_emotion);
                sampleView = (ImageView) convertView.findViewById(ToolResources.IdRes.iv_rec_sample_emotion);
                progressBar = (ProgressBar) convertView.findViewById(ToolResources.IdRes.pb_rec_emotion);
                retryView = convertView.findViewById(ToolResources.IdRes.ll_emotion_retry);
            }
        }
    }

}
