/*
 * Lets the user pick one album photo as a book cover, crop it, and set a title and author before
 * moving to the record chooser. A picked photo comes back in onActivityResult and puts the empty
 * view into loading. From there the flow runs through the permission helper to loadCoverImage,
 * which downloads the photo with Glide and hands the file to the crop view. The next button also
 * goes through the permission helper, which leads to saveCover; it crops into coverPath and then
 * starts TimeBookChooserActivity. The title and author typed in the dialogs are kept as view tags
 * and forwarded only if the user entered them.
 */
package com.obterel.yuerbao.time.album.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.config.ConfigManager;
import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.time.album.model.TimeAlbumDetailsResult;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.widget.AutoFitImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.image.ImageFileUtils;
import com.valsaro.android.image.crop.CropIntentKeys;
import com.valsaro.android.image.crop.callback.CropCallback;
import com.valsaro.android.image.crop.view.CropView;
import com.valsaro.android.image.crop.view.GestureCropImageView;
import com.valsaro.android.image.crop.view.TransformImageView;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 时光书封面编辑页面
 */
@Router(value = "yb/timebook/cover", bundleName = "Tool")
@AnalysePage(pageName = "时光书封面")
public class TimeBookCoverActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Crops to a fixed aspect ratio and writes its result to the file named by coverPath.
     */
    private GestureCropImageView cropImageView;
    private CropView cropView;
    private View cropContainer;
    /**
     * Cache-file path that is both the crop target and the "cover_path" extra. It is set in
     * loadCropImage before the image loads, so saveCover also checks that a drawable exists.
     */
    private String coverPath;
    /**
     * Reads COMPRESS_FORMAT, which is declared on the next line. Static fields are initialised
     * before instance fields, so the value here is already JPEG.
     */
    private Bitmap.CompressFormat compressFormat = COMPRESS_FORMAT;
    private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    private int quality = 90;
    /**
     * The photo returned by the album picker. A null value means no cover has been chosen, and
     * saveCover refuses to continue.
     */
    private TimeAlbumDetailsResult.AlbumPhoto mSelectedPhoto;
    private EmptyView emptyView;
    private AutoFitImageView coverBackground;
    private TextView titleView;
    private TextView authorView;
    /**
     * Falls back to the current baby's id when the intent has no "bid", unlike the chooser and
     * month pages, which default to 0.
     */
    private long bookId;
    private TextView changeCoverButton;
    /**
     * Each dialog is built on first use and then reused, so text typed earlier is still in it when
     * it is reopened.
     */
    private YBDialog titleDialog;
    private YBDialog authorDialog;
    private View nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ToolResources.LayoutRes.time_book_activity_cover);
        bookId = HBRouter.getLong(getIntent().getExtras(), "bid", BabyManager.getInstance().getCurrentBaby().id);
        setCenterTitle("时光书封面");
        initCropView();
        initEmptyView();
        findViewById(ToolResources.IdRes.tv_add_cover).setOnClickListener(this);
        changeCoverButton = (TextView) findViewById(ToolResources.IdRes.tv_change_cover);
        changeCoverButton.setOnClickListener(this);
        nextButton = findViewById(ToolResources.IdRes.tv_print_moment_cover_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ToolResources.IdRes.tv_add_cover) {
            // The add and change buttons behave the same; both reopen the single-photo picker.
            analyse("时光书-封面上传");
            pickPhoto();
        } else if (id == ToolResources.IdRes.tv_change_cover) {
            analyse("时光书-封面上传");
            pickPhoto();
        } else if (id == ToolResources.IdRes.tv_print_moment_cover_next) {
            analyse("时光书-封面编辑完成");
            // Saving goes through the permission check first. Nothing in this class calls
            // saveCover directly.
            BookCoverPermissionHelper.requestDownloadWithPermissionCheck(this);
        } else if (id == ToolResources.IdRes.tv_book_title) {
            if (titleDialog != null) {
                titleDialog.show();
            } else {
                titleDialog = new YBDialog.Builder(this)
                        .setTitle("编辑书名")
                        .setPositiveText("写好了")
                        .setInputLength(1, 10, "最多10个字")
                        .setIconRes(ToolResources.Drawable2.shequ_img_grow_popup_bear)
                        .setIconWidth(AndroidUtils.dp2px(64.0f))
                        .setIconHeight(AndroidUtils.dp2px(73.0f))
                        .setInput("请输入书名，最多10字", null, new YBDialog.InputListener() {
                            @Override
                            public void onInput(YBDialog dialog, CharSequence input) {
                                titleView.setText(input);
                                // The tag, not the displayed text, is what startChooser forwards.
                                // A title never typed here leaves the tag null, so no "book_title"
                                // extra is sent.
                                titleView.setTag(input);
                            }
                        })
                        .build();
                titleDialog.show();
            }
        } else if (id == ToolResources.IdRes.tv_book_author) {
            if (authorDialog != null) {
                authorDialog.show();
            } else {
                authorDialog = new YBDialog.Builder(this)
                        .setTitle("编辑作者")
                        .setPositiveText("写好了")
                        .setInputLength(1, 10, "最多10个字")
                        .setIconRes(ToolResources.Drawable2.shequ_img_grow_popup_bear)
                        .setIconWidth(AndroidUtils.dp2px(64.0f))
                        .setIconHeight(AndroidUtils.dp2px(73.0f))
                        .setInput("请输入作者名，最多10字", null, new YBDialog.InputListener() {
                            @Override
                            public void onInput(YBDialog dialog, CharSequence input) {
                                authorView.setText(input);
                                authorView.setTag(input);
                            }
                        })
                        .build();
                authorDialog.show();
            }
        }
    }

    private void initCropView() {
        coverBackground = (AutoFitImageView) findViewById(ToolResources.IdRes.iv_cover_bg);
        titleView = (TextView) findViewById(ToolResources.IdRes.tv_book_title);
        authorView = (TextView) findViewById(ToolResources.IdRes.tv_book_author);

        cropContainer = findViewById(ToolResources.IdRes.fl_crop_view);
        cropView = (CropView) findViewById(ToolResources.IdRes.crop_view);
        cropImageView = cropView.getCropImageView();
        cropImageView.setPadding(0, 0, 0, 0);
        // Padding is also removed from the crop view's second child, so the crop frame lines up
        // with the image.
        cropView.getChildAt(1).setPadding(0, 0, 0, 0);

        cropImageView.setTargetAspectRatio(computeAspectRatio());
        cropImageView.setTransformImageListener(cropListener);

        // Output size limits come from the intent with defaults of 1280 by 1920. A zero or
        // negative value in either one resets both to those defaults.
        int maxSizeX = getIntent().getIntExtra(CropIntentKeys.maxSizeXKey, 1280);
        int maxSizeY = getIntent().getIntExtra(CropIntentKeys.maxSizeYKey, 1920);
        if (maxSizeX > 0 && maxSizeY > 0) {
            cropImageView.setMaxResultImageSizeX(maxSizeX);
            cropImageView.setMaxResultImageSizeY(maxSizeY);
        } else {
            cropImageView.setMaxResultImageSizeX(1280);
            cropImageView.setMaxResultImageSizeY(1920);
        }
        loadBackground();
        // Listeners are attached here, after the views are found above; onClick tells the title
        // and author taps apart by view id.
        titleView.setOnClickListener(this);
        authorView.setOnClickListener(this);
    }

    private void loadBackground() {
        String url = ConfigManager.getString2("yuer_timebook_cover_background_url", null);
        // An empty config value, or one equal to this particular built-in address, uses the
        // bundled drawable. Any other address is loaded remotely, with the same drawable as
        // placeholder.
        if (TextUtils.isEmpty(url) || "http://images.example/open/201813/38e82a741fdfc298_722x1000.png".equals(url)) {
            coverBackground.setImageResource(ToolResources.Drawable2.print_moment_cover);
        } else {
            ImageLoader.with(this).load(url).placeholder(ToolResources.Drawable2.print_moment_cover).into(coverBackground);
        }
    }


    private float computeAspectRatio() {
        // Usable width is the screen width minus 45dp.
        float width = (1.0f * ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(45));
        // The width cancels out, so the ratio is (1000/722)*(38/70)/(27/49), about 1.36, for any
        // nonzero width. A zero width would give NaN.
        float ratio = width * 1000 / 722 * 38 / 70 / (width * 27 / 49);
        return ratio;
    }

    private void initEmptyView() {
        emptyView = (EmptyView) findViewById(ToolResources.IdRes.ev_empty);
        // The fetch-start callback routes through the cover permission check. Entering the loading
        // state after a new pick, or tapping retry, is what drives it.
        emptyView.setFetchingListener(new EmptyView.FetchingListener() {
            @Override
            public void onFetchStart() {
                BookCoverPermissionHelper.requestCoverWithPermissionCheck(TimeBookCoverActivity.this);
            }

            @Override
            public void onFetchEnd() {
            }
        });
    }


    /**
     * Public and not called from this class; the permission helper is the entry point. It does
     * nothing when no photo has been picked.
     */
    public void loadCoverImage() {
        if (mSelectedPhoto != null) {
            // A size suffix is appended to the image URL before the download.
            String url = mSelectedPhoto.imgUrl + "!1920.jpg";
            Glide.with(mContext).download(url).into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    // The untyped SimpleTarget hands over an Object, which is cast to the File
                    // that Glide's download() produces.
                    onFileReady((File) resource, transition);
                }

                public void onFileReady(File dataSource, Transition<? super File> transition) {
                    // Callbacks can arrive after the page is destroyed, so views are touched only
                    // while the activity is alive.
                    if (!isActivityGone()) {
                        if (dataSource != null && dataSource.exists()) {
                            loadCropImage(dataSource.getAbsolutePath());
                        } else {
                            showLoadError();
                        }
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    if (!isActivityGone()) {
                        showLoadError();
                    }
                }
            });
        }
    }

    private void loadCropImage(String filePath) {
        // A new cache file is created for each load. If it cannot be created, the error state is
        // shown and coverPath keeps its old value.
        File cacheFile = ImageFileUtils.createImageFile(2);
        if (cacheFile == null) {
            showLoadError();
        } else {
            coverPath = cacheFile.getAbsolutePath();
            // The downloaded file is the crop source, and the fresh cache file is where
            // cropAndSaveImage will write.
            Uri uri = Uri.fromFile(new File(filePath));
            Uri targetUri = Uri.fromFile(new File(coverPath));
            try {
                cropImageView.setImageUri(uri, targetUri);
                cropContainer.setVisibility(View.VISIBLE);
                changeCoverButton.setVisibility(View.VISIBLE);
                // The crop area and change button are shown and the empty view hidden here, as
                // well as in cropListener.onLoadComplete.
                emptyView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                showLoadError();
            }
        }
    }

    /**
     * Public and reached through the download permission check. It needs a picked photo and a
     * loaded drawable before cropping.
     */
    public void saveCover() {
        if (mSelectedPhoto == null) {
            ToastUtils.showShortToast("请添加封面");
            return;
        }
        if (TextUtils.isEmpty(coverPath) || cropImageView.getDrawable() == null) {
            ToastUtils.showShortToast("照片尚未加载成功，请重试");
            return;
        }
        showLoadingDialog("照片处理中");
        cropImageView.cropAndSaveImage(compressFormat, quality, new CropCallback() {
            @Override
            public void onCropSuccess(Uri imageUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                if (!isActivityGone()) {
                    dismissLoadingDialog();
                    // The picked photo's width and height are replaced by the cropped size.
                    mSelectedPhoto.width = imageWidth;
                    mSelectedPhoto.height = imageHeight;
                    // The chooser starts only after a successful crop, so the file at coverPath
                    // already holds the cropped image.
                    startChooser();
                }
            }

            @Override
            public void onCropFailure(Throwable t) {
                if (!isActivityGone()) {
                    dismissLoadingDialog();
                    ToastUtils.showShortToast("照片处理失败，请重试");
                }
            }
        });
    }

    private void startChooser() {
        Intent intent = new Intent(TimeBookCoverActivity.this, TimeBookChooserActivity.class);
        intent.putExtra("bid", bookId);
        // The chooser stores these values in SelectionStore, where a missing title or author
        // becomes null.
        intent.putExtra("cover_path", coverPath);
        Object title = titleView.getTag();
        if (title != null) {
            intent.putExtra("book_title", title.toString());
        }
        Object author = authorView.getTag();
        if (author != null) {
            intent.putExtra("book_author", author.toString());
        }
        startActivity(intent);
    }

    private boolean isActivityGone() {
        return AndroidUtils.isActivityDestroyed(this);
    }

    /**
     * Image-load events from the crop view. Success fades the crop area in, and failure shows a
     * toast plus the retry state.
     */
    private TransformImageView.TransformImageListener cropListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onLoadComplete() {
            if (!AndroidUtils.isActivityDestroyed(TimeBookCoverActivity.this)) {
                cropContainer.setVisibility(View.VISIBLE);
                // Fades the crop view to full opacity over 300ms; without this fade it would keep
                // whatever alpha the layout gives it.
                cropView.animate().alpha(1).setDuration(300)
                        .setInterpolator(new AccelerateInterpolator());
                changeCoverButton.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRotate(float currentAngle) {

        }

        @Override
        public void onScale(float currentScale) {

        }

        @Override
        public void onLoadFailure(Exception e) {
            if (!AndroidUtils.isActivityDestroyed(TimeBookCoverActivity.this)) {
                ToastUtils.showShortToast("照片加载失败，请尝试重新打开页面");
                showLoadError();
            }
        }
    };

    private void showLoadError() {
        emptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only switches the empty view back to loading, which re-enters the fetch
                // flow through its fetch-start callback.
                emptyView.showLoading();
            }
        });
    }

    private void pickPhoto() {
        Intent intent = new Intent(this, TimeAlbumDetailsActivity.class);
        // The picker is asked for one photo at most and may return none. Results come back under
        // request code 1001.
        intent.putExtra("com.valsaro.android.multiSelect", true);
        intent.putExtra("com.valsaro.android.maxCount", 1);
        intent.putExtra("allowLessChoose", true);
        intent.putExtra("com.valsaro.android.title", "照片选择");
        intent.putExtra("type", 1);
        intent.putExtra("com.valsaro.android.bid", bookId);
        intent.putExtra("com.valsaro.android.printMoment", true);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            if (data != null) {
                ArrayList<TimeAlbumDetailsResult.AlbumPhoto> photos = data.getParcelableArrayListExtra("com.valsaro.android.AlbumPhotos");
                // An empty or missing list leaves the current cover unchanged.
                if (CollectionUtils.isEmpty(photos)) {
                    return;
                }
                TimeAlbumDetailsResult.AlbumPhoto first = photos.get(0);
                // Re-picking the same image URL keeps the current crop. A new photo resets the
                // crop view and starts loading it.
                if (mSelectedPhoto == null || !TextUtils.equals(mSelectedPhoto.imgUrl, first.imgUrl)) {
                    mSelectedPhoto = first;
                    cropImageView.reset();
                    emptyView.showLoading();
                }
            }
        }
    }
}
