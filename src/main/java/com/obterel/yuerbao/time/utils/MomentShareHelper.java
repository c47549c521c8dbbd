/*
 * Shares a Moment of render type 2, 1 or 6 to a share channel. A type-2 moment with shareInfo gets
 * a poster. Its avatar and thumbnails are loaded in the background and laid into an inflated
 * preview layout with a QR code. The preview is drawn to a screen-wide bitmap, saved to the
 * external cache and shared as a local image. Other moments go to shareMomentOrPuzzle. Channel 10
 * opens PuzzleActivity with the photo URLs. Any other channel builds a cover in the background and
 * shares the moment's title, content, URL and cover. Loading dialogs opened on the async paths are
 * dismissed before sharing or when loading stops early.
 */
package com.obterel.yuerbao.time.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterel.yuerbao.share.ShareHelper;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.Photo;
import com.obterel.yuerbao.time.home.model.ShareInfo;
import com.obterel.yuerbao.time.puzzle.PuzzleActivity;
import com.obterel.yuerbao.tool.ToolResources;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.zxing.WriterException;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.qrcode.QrCodeEncoder;
import com.valsaro.android.share.ShareParams;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageUrlConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态分享工具
 */
public class MomentShareHelper {

    // renderType: 2 视频, 1 照片, 6 相册
    public static final void shareMoment(BaseActivity activity, Moment moment, int channel) {
        // A null moment or any other render type returns with no feedback.
        if (moment == null || (moment.getRenderType() != 2 && moment.getRenderType() != 1 && moment.getRenderType() != 6)) {
            return;
        }

        // A type-2 moment without shareInfo falls through to the plain link share below.
        if (moment.getRenderType() == 2 && moment.shareInfo != null) {
            loadImagesAndShare(activity, moment, channel);
            return;
        }

        shareMomentOrPuzzle(activity, moment, channel);
    }

    /**
     * 加载4格视频的分享封面
     */
    private static void loadImagesAndShare(final BaseActivity activity, final Moment moment, final int channel) {
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, List<Bitmap>>() {
            Bitmap headBm;

            @Override
            protected void onPreExecute() {
                activity.showLoadingDialog();
            }

            @Override
            protected List<Bitmap> doInBackground(Void... params) {
                return loadImages(params);
            }

            protected List<Bitmap> loadImages(Void... params) {
                List<Bitmap> bms = new ArrayList<>(4);

                // ImageLoader get() blocks, which is why loading happens in doInBackground; headBm
                // stays null unless a BitmapDrawable comes back.
                Object headDrawable =
                        ImageLoader.with(activity).load(moment.shareInfo.avatarUrl).centerCrop().get();
                if (headDrawable instanceof BitmapDrawable) {
                    headBm = ((BitmapDrawable) headDrawable).getBitmap();
                }
                // Images that fail to load as BitmapDrawable are skipped, so the list can be
                // shorter than imageUrls; its size later picks the preview layout.
                for (String imgUrl : moment.shareInfo.imageUrls) {
                    Object imgDrawable = ImageLoader.with(activity).load(imgUrl).thumbnail().get();
                    if (imgDrawable instanceof BitmapDrawable) {
                        bms.add(((BitmapDrawable) imgDrawable).getBitmap());
                    }
                }
                return bms;
            }

            @Override
            protected void onPostExecute(List<Bitmap> imgs) {
                super.onPostExecute(imgs);
                // With no usable image nothing is shared; the loading dialog otherwise stays open
                // until the save task ends.
                if (CollectionUtils.isEmpty(imgs)) {
                    activity.dismissLoadingDialog();
                    return;
                }
                generateVideoPosterAndShare(activity, moment, channel, imgs, headBm);
            }
        }, new Void[0]);
    }

    private static void generateVideoPosterAndShare(final BaseActivity activity, final Moment moment, final int channel, final List<Bitmap> imgs, final Bitmap headBm) {
        // The preview inflates and measures views, so it is built here on the main thread; only
        // the file write runs in the background.
        final Bitmap poster =
                createSharePreview(activity, moment.shareInfo, imgs, headBm);
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return saveImage(params);
            }

            protected String saveImage(Void... params) {
                // The fixed name share.png means each poster overwrites the previous one in the
                // external cache directory.
                File file = new File(activity.getExternalCacheDir(), "share.png");
                // A failed save yields null, and onPostExecute then only dismisses the dialog.
                if (!BitmapUtils.saveBitmap(poster, file)) {
                    return null;
                }
                return file.getAbsolutePath();
            }

            @Override
            protected void onPostExecute(String imagePath) {
                super.onPostExecute(imagePath);
                activity.dismissLoadingDialog();
                if (!TextUtils.isEmpty(imagePath)) {
                    ShareParams params = new ShareParams();
                    params.localImage = true;
                    params.bitmap = poster;
                    params.imagePath = imagePath;
                    ShareHelper.share(activity, params, channel);
                }
            }
        }, new Void[0]);
    }

    /**
     * 渠道10走拼图分享，其他渠道直接分享，分享可能带上图片
     */
    private static void shareMomentOrPuzzle(final BaseActivity activity, final Moment moment, final int channel) {
        // Channel 10 shows no loading dialog; it only checks the photo count and starts the puzzle
        // screen.
        if (channel == 10) {
            if (moment.getPhotoCount() > 9) {
                ToastUtils.showShortToast("照片大于9张无法分享哦～");
                return;
            }
            Intent intent = new Intent(activity, PuzzleActivity.class);
            List<Photo> photoList = moment.getPhotos();
            List<String> imgs = new ArrayList<>(photoList.size());
            for (Photo photo : photoList) {
                imgs.add(photo.getUrlOrPath());
            }
            // The cast holds because imgs was created as an ArrayList.
            intent.putStringArrayListExtra("puzzle_img_urls", (ArrayList<String>) imgs);
            intent.putExtra("puzzle_moment_id", moment.getMomentId());
            activity.startActivity(intent);
        } else {
            AndroidUtils.executeAsync(new AsyncTask<Void, Void, Bitmap>() {
                String imgUrl = null;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    activity.showLoadingDialog();
                }

                @Override
                protected Bitmap doInBackground(Void... params) {
                    return buildCover(params);
                }

                protected Bitmap buildCover(Void... params) {
                    // For video, imgUrl is the thumbnail; channel 3 returns no bitmap and shares
                    // only the URL, while other channels get a thumbnail with a play icon.
                    if (moment.getRenderType() == 2) {
                        imgUrl = moment.getVideo().getThumbUrlOrPath();
                        if (channel != 3) {
                            return createVideoThumbnail(imgUrl);
                        }
                    } else if (moment.getRenderType() == 1) {
                        // With no photos imgUrl stays null, so the share carries no image path.
                        if (!CollectionUtils.isEmpty(moment.getPhotos())) {
                            imgUrl = moment.getPhotos().get(0).getUrl() + ImageUrlConstants.SHARE_IMAGE_SUFFIX;
                        }
                    } else if (moment.getRenderType() == 6) {
                        imgUrl = moment.getAlbum().getAlbumImg() + ImageUrlConstants.ALBUM_IMAGE_SUFFIX;
                    }
                    // Photo and album moments always reach here, so they share a URL with a null
                    // bitmap.
                    return null;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    activity.dismissLoadingDialog();
                    ShareParams sParams = new ShareParams();
                    sParams.title = moment.shareTitle;
                    sParams.content = moment.shareContent;
                    // SHARE_IMAGE_SUFFIX is appended here only for video thumbnails; photo and
                    // album URLs already carry their suffix.
                    sParams.imagePath = moment.getRenderType() == 2 ? imgUrl + ImageUrlConstants.SHARE_IMAGE_SUFFIX : imgUrl;
                    // May be null, as for photo, album or channel-3 video shares.
                    sParams.bitmap = bitmap;
                    sParams.url = moment.shareUrl;
                    ShareHelper.share(activity, sParams, channel);

                }
            }, new Void[0]);
        }
    }

    /**
     * 返回一个带播放按钮的视频缩略图
     */
    public static Bitmap createVideoThumbnail(String url) {
        // Stays null if the loader returns no BitmapDrawable or an OutOfMemoryError is caught;
        // only that error is handled.
        Bitmap bm = null;
        try {
            Bitmap play = BitmapFactory.decodeResource(AndroidUtils.getAppContext().getResources(), ToolResources.Drawable2.shequ_ic_video_play_b);
            // The output square is 1.5 times the play icon's width, e.g. an 80 px icon gives 120
            // px.
            int pSize = (int) (play.getWidth() * 1.5f);

            Object drawable =
                    ImageLoader.with(AndroidUtils.getAppContext()).load(url).get();
            if (drawable instanceof BitmapDrawable) {
                Bitmap miniThumb = ((BitmapDrawable) drawable).getBitmap();
                int width = miniThumb.getWidth();
                int height = miniThumb.getHeight();

                // Center-crops to a pSize square only when both sides exceed pSize; e.g. 400x300
                // with pSize 120 gives h = 400*120/300 = 160, scales to 160x120, then crops
                // 120x120 from x = 20, y = 0.
                if (width > pSize && height > pSize) {
                    int h = Math.max(width, height) * pSize / Math.min(width, height);
                    int realW = pSize;
                    int realH = pSize;
                    if (width > height) {
                        realW = h;
                    } else {
                        realH = h;
                    }
                    Bitmap scale =
                            Bitmap.createScaledBitmap(miniThumb, realW, realH, false);
                    miniThumb = Bitmap.createBitmap(scale, (realW - pSize) / 2, (realH - pSize) / 2, pSize, pSize);
                }

                //添加播放按钮。
                bm = Bitmap.createBitmap(pSize, pSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                canvas.drawBitmap(miniThumb, 0, 0, paint);
                // The icon is centered on the thumbnail's own size, which matches the square only
                // when the crop above ran.
                canvas.drawBitmap(play, (miniThumb.getWidth() - play.getWidth()) / 2, (miniThumb.getHeight() - play.getHeight()) / 2, paint);
                // Detaches bm from the canvas once drawing is done.
                canvas.setBitmap(null);
            }
        } catch (OutOfMemoryError e) {
            ThrowableExtension.printStackTrace(e);
        }

        return bm;
    }

    private static Bitmap createSharePreview(Context fContext, ShareInfo info, List<Bitmap> imgs, Bitmap headBm) {
        View view = LayoutInflater.from(fContext).inflate(ToolResources.LayoutRes.time_layout_video_share_preview, null);
        ImageView ivHead = (ImageView) view.findViewById(ToolResources.IdRes.iv_avatar);
        // Without an avatar the view keeps whatever image the layout defines.
        if (headBm != null) {
            ivHead.setImageBitmap(headBm);
        }
        ((TextView) view.findViewById(ToolResources.IdRes.tv_title)).setText(info.title);
        ((TextView) view.findViewById(ToolResources.IdRes.tv_desc)).setText(info.desc);
        ImageView ivQr = (ImageView) view.findViewById(ToolResources.IdRes.iv_qrcode);

        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(ToolResources.IdRes.fl_container);
        // The container and tile sizes all derive from AndroidUtils.getScreenWidth.
        // renderViewToBitmap uses the same value as the exact width.
        relativeLayout.getLayoutParams().height = AndroidUtils.getScreenWidth(fContext);

        ImageView oneIv = (ImageView) view.findViewById(ToolResources.IdRes.iv_share_img_one);
        ImageView twoIv = (ImageView) view.findViewById(ToolResources.IdRes.iv_share_img_two);
        ImageView threeIv = (ImageView) view.findViewById(ToolResources.IdRes.iv_share_img_three);
        ImageView fourIv = (ImageView) view.findViewById(ToolResources.IdRes.iv_share_img_four);

        // Exactly four images give a 2x2 grid; any other count shows only the first image. The
        // caller's empty check guarantees at least one.
        int tag = imgs.size() == 4 ? 0 : 1;
        if (tag == 0) {

            // Two tiles and three 3dp gaps span the screen width; e.g. width 1080 px with a 9 px
            // gap gives (1080 - 27) / 2 = 526 px per tile, integer division dropping the half.
            int width = (AndroidUtils.getScreenWidth(fContext) - 3 * AndroidUtils.dp2px(3)) / 2;

            oneIv.setVisibility(View.VISIBLE);
            twoIv.setVisibility(View.VISIBLE);
            threeIv.setVisibility(View.VISIBLE);
            fourIv.setVisibility(View.VISIBLE);

            oneIv.getLayoutParams().height = width;
            oneIv.getLayoutParams().width = width;

            twoIv.getLayoutParams().height = width;
            twoIv.getLayoutParams().width = width;

            threeIv.getLayoutParams().height = width;
            threeIv.getLayoutParams().width = width;

            fourIv.getLayoutParams().height = width;
            fourIv.getLayoutParams().width = width;


            oneIv.setImageBitmap(imgs.get(0));
            twoIv.setImageBitmap(imgs.get(1));
            threeIv.setImageBitmap(imgs.get(2));
            fourIv.setImageBitmap(imgs.get(3));
        } else if (tag == 1) {

            oneIv.setVisibility(View.VISIBLE);
            oneIv.setImageBitmap(imgs.get(0));
            twoIv.setVisibility(View.GONE);
            threeIv.setVisibility(View.GONE);
            fourIv.setVisibility(View.GONE);


            // The single image spans the width minus two gaps, e.g. 1080 - 18 = 1062 px square.
            oneIv.getLayoutParams().height = AndroidUtils.getScreenWidth(fContext) - 2 * AndroidUtils.dp2px(3);
            oneIv.getLayoutParams().width = AndroidUtils.getScreenWidth(fContext) - 2 * AndroidUtils.dp2px(3);


        }
        try {
            // The QR code is 60dp square; if encoding throws, the poster is still rendered without
            // it.
            ivQr.setImageBitmap(QrCodeEncoder.encode(info.qrcodeUrl, AndroidUtils.dp2px(fContext, 60), 0, Color.BLACK));
        } catch (WriterException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // scaleTo640 is false, so the bitmap keeps the measured pixel size.
        return renderViewToBitmap(AndroidUtils.getAppContext(), view, false);
    }

    /**
     * Measures the detached view at exactly the screen width and at most 900dp tall, lays it out
     * at the origin, and draws it into a bitmap. With scaleTo640 the ratio 640 / width, e.g. 640 /
     * 1080 ≈ 0.593, shrinks the output to 640 px wide.
     */
    private static Bitmap renderViewToBitmap(Context context, View view, boolean scaleTo640) {
        if (view == null) {
            return null;
        }

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(AndroidUtils.getScreenWidth(context), View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(AndroidUtils.dp2px(context, 900), View.MeasureSpec.AT_MOST);

        view.measure(widthMeasureSpec, heightMeasureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        float ratio = 1.0f;
        if (scaleTo640) {
            ratio = 640.f / view.getMeasuredWidth();
        }

        // ARGB_8888 uses 4 bytes per pixel, so a 1080x1500 poster takes 6,480,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap((int) (view.getMeasuredWidth() * ratio), (int) (view.getMeasuredHeight() * ratio), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(ratio, ratio);
        view.draw(canvas);
        return bitmap;
    }
}
