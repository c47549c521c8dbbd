/*
 * Builds a photo collage from one to nine image paths or URLs passed in the Intent, lets the user
 * pick a layout template from a horizontal list, and saves the rendered result as a JPEG before
 * opening the share screen. onCreate reads the images and ids, then loadTemplateList fetches
 * templates, and its callback selects one and calls loadTemplate. loadTemplate loads the source
 * bitmaps once into the shared bitmaps list, plus the template's background, off the main thread;
 * it then shows either a vertical column of images for templateType 0 or a PuzzleView for other
 * types. The share button is wired only after a template has been shown, and it asks for storage
 * permission through PuzzleActivityPermissions. savePuzzle captures the view for the selected
 * template into a bitmap and writes it in the background. A ShareFinishedEvent from EventBus
 * closes the activity, and the modified flag decides whether back asks for confirmation.
 */
package com.obterel.yuerbao.time.puzzle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.time.share.ShareFinishedEvent;
import com.obterel.yuerbao.time.share.TimeShareActivity;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.utils.PermissionDialogHelper;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.StatusBarUtil;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.VersionUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import permissions.dispatcher.PermissionRequest;

@Router(bundleName = "Tool", value = "yb/tool/puzzle")
@AnalysePage(pageName = "拼图")
public class PuzzleActivity extends SwipeBackActivity {
    private PuzzleTemplateAdapter adapter;
    private RecyclerView puzzleList;
    private PuzzleView puzzleView;
    private ImageView waveImage;
    private FrameLayout puzzleLayout;
    private ImageView puzzleImage;
    private ScrollView scrollView;
    private LinearLayout longPuzzleLayout;
    private View topView;
    /**
     * Source image locations; entries not starting with http are loaded as local files. Filled
     * from puzzle_img_urls, or else by splitting the comma-separated urls extra.
     */
    private List<String> imageUrls;
    /**
     * Template id from the Intent; 0 means none was given, and template list position 1 is then
     * preselected.
     */
    private int puzzleId = 0;
    /**
     * True until savePuzzle runs, and set again whenever another template is picked; onBackPressed
     * asks for confirmation while it is true.
     */
    private boolean modified = true;
    /**
     * Decoded source images, loaded by the first loadTemplate call and reused for every later
     * template because that call only fills the list when it is empty.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * A positive value swaps the back icon for a close icon; the value is also forwarded to the
     * share screen as biz_id.
     */
    private long momentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.time_activity_puzzle);
        // Unregistered in onDestroy, which also runs after the early finish below, so the
        // registration does not outlive the screen.
        EventBus.getDefault().register(this);
        if (VersionUtils.isTranslucentStatusSupported()) {
            StatusBarUtil.setStatusBarColorWithMode(this,
                    VersionUtils.isLightStatusBarSupported() ? Color.argb(0, 242, 242, 242) : Color.argb(0, 117, 117, 117), false);
        }

        topView = findViewById(R.id.top_view);
        waveImage = (ImageView) findViewById(R.id.iv_wave);
        // The wave strip height scales with screen width at 14/750, rounded: a 1080 px screen
        // gives 1080 * 14 / 750 = 20.16, and adding 0.5 before truncating gives 20 px.
        waveImage.getLayoutParams().height = (int) (ScreenUtils.getScreenWidth() * 14f / 750f + 0.5f);
        if (VersionUtils.isTranslucentStatusSupported()) {
            ((FrameLayout.LayoutParams) topView.getLayoutParams()).topMargin = ScreenUtils.getActionBarHeight(mContext);
        }
        imageUrls = getIntent().getStringArrayListExtra("puzzle_img_urls");

        momentId = AndroidUtils.parseLong(getIntent().getStringExtra("puzzle_moment_id"));
        puzzleId = AndroidUtils.parseInt(getIntent().getStringExtra("puzzle_id"));

        if (momentId > 0) {
            ((ImageView) findViewById(R.id.iv_back)).setImageResource(R.drawable.ic_close_white);
        }

        // Fallback when the list extra is missing or empty: a string such as "a.jpg,b.jpg" becomes
        // a two-element list. Arrays.asList gives a fixed-size list, which is enough because
        // imageUrls is only read after this.
        if (CollectionUtils.isEmpty(imageUrls)) {
            String urls = getIntent().getStringExtra("urls");
            if (!TextUtils.isEmpty(urls)) {
                try {
                    String[] imgUrls = urls.split(",");
                    imageUrls = Arrays.asList(imgUrls);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Zero or more than nine images ends the screen before any list or template setup.
        if (CollectionUtils.isEmpty(imageUrls) || imageUrls.size() > 9) {
            ToastUtils.showShortToast("选择的图片数量非法");
            finish();
            return;
        }

        // Each template cell gets 6 dp on both sides, so neighbouring cells sit 12 dp apart.
        int gap = 6;
        puzzleList = (RecyclerView) findViewById(R.id.puzzle_list);
        puzzleList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        puzzleList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(AndroidUtils.dp2px(gap), 0, AndroidUtils.dp2px(gap), 0);
            }
        });
        adapter = new PuzzleTemplateAdapter(mContext, null);
        puzzleList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View convertView, int position) {
                // Re-tapping the selected template does nothing; a new choice marks the collage
                // unsaved and reloads the layout with that template.
                if (adapter.getSelectedIndex() != position) {
                    modified = true;
                    adapter.setSelectedIndex(position);
                    loadTemplate(adapter.getItemAt(position));
                }
            }
        });
        puzzleView = (PuzzleView) findViewById(R.id.puzzle);
        puzzleImage = (ImageView) findViewById(R.id.iv_puzzle_img);
        puzzleLayout = (FrameLayout) findViewById(R.id.puzzle_layout);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        longPuzzleLayout = (LinearLayout) findViewById(R.id.long_puzzle);
        // The number of images, not a list position, is what reaches TemplateListRequest through
        // the selectedIndex parameter.
        loadTemplateList(imageUrls.size());

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Loads in an AsyncTask and lays out the template on the main thread. The loading dialog
     * opened in onPreExecute is dismissed on every path of onBitmapLoaded except the early return
     * for a destroyed activity.
     */
    private void loadTemplate(final PuzzleTemplate template) {
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                showLoadingDialog("正在加载拼图模版");
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                // Local paths are requested at 600x600, while http URLs use the photo preset. A
                // result that is not a BitmapDrawable is skipped, leaving this list shorter than
                // imageUrls.
                if (bitmaps.isEmpty()) {
                    for (String url : imageUrls) {
                        Object drawable = null;
                        if (!url.startsWith("http")) {
                            drawable = ImageLoader.with(mContext).load(new File(url)).resize(600, 600).fetchSync();
                        } else {
                            drawable = ImageLoader.with(mContext).load(url).forPhoto().fetchSync();
                        }
                        if (drawable instanceof BitmapDrawable) {
                            bitmaps.add(((BitmapDrawable) drawable).getBitmap());
                        }
                    }
                }
                // Only non-zero template types load a background image; type 0 returns null here
                // and never reads it.
                if (template.templateType != 0) {
                    Object drawable = ImageLoader.with(mContext).load(template.backgroundImageUrl).fetchSync();
                    if (drawable instanceof BitmapDrawable) {
                        return ((BitmapDrawable) drawable).getBitmap();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                onBitmapLoaded(bitmap);
            }

            protected void onBitmapLoaded(Bitmap bitmap) {
                if (AndroidUtils.isActivityDestroyed(PuzzleActivity.this)) {
                    return;
                }
                // A source image that failed to decode makes the counts differ, for example 4 URLs
                // but 3 bitmaps, and the screen closes instead of showing a partial collage.
                if (bitmaps.size() != imageUrls.size()) {
                    dismissLoadingDialog();
                    ToastUtils.showShortToast("模版加载失败");
                    finish();
                    return;
                }
                if (template.templateType == 0) {
                    puzzleLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    // Each image spans the column width minus 6 dp margins on both sides. The
                    // width is read from the laid-out view, so the layout must already have been
                    // measured.
                    int imageWidth = longPuzzleLayout.getWidth() - AndroidUtils.dp2px(12);
                    for (Bitmap srcBitmap : bitmaps) {
                        ImageView imageView = null;
                        int index = bitmaps.indexOf(srcBitmap);
                        // ImageViews from an earlier long-layout load are reused by index, and new
                        // ones are added only beyond the existing child count.
                        if (index < longPuzzleLayout.getChildCount()) {
                            imageView = (ImageView) longPuzzleLayout.getChildAt(index);
                        } else {
                            imageView = new ImageView(mContext);
                            longPuzzleLayout.addView(imageView);
                        }
                        imageView.setImageBitmap(srcBitmap);
                        // Height keeps the source aspect ratio: a 1000x1500 image in a 600 px
                        // column gets 600 * 1500 / 1000 = 900 px.
                        int imageHeight = imageWidth * srcBitmap.getHeight() / srcBitmap.getWidth();
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
                        // Only the first image gets a top margin, so every gap between images is
                        // the 6 dp bottom margin of the image above.
                        if (bitmaps.indexOf(srcBitmap) == 0) {
                            layoutParams.topMargin = AndroidUtils.dp2px(6);
                        }
                        layoutParams.leftMargin = AndroidUtils.dp2px(6);
                        layoutParams.rightMargin = AndroidUtils.dp2px(6);
                        layoutParams.bottomMargin = AndroidUtils.dp2px(6);
                        imageView.setLayoutParams(layoutParams);
                    }
                } else {
                    puzzleLayout.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    // The available box is the screen minus 32 dp horizontally. Vertically it
                    // subtracts 99 dp, 32 dp, the action bar, the wave strip and the navigation
                    // bar.
                    int width = AndroidUtils.getScreenWidth(mContext) - AndroidUtils.dp2px(32);
                    int height = AndroidUtils.getScreenHeight(mContext) - AndroidUtils.dp2px(99) - AndroidUtils.dp2px(32)
                            - ScreenUtils.getActionBarHeight(mContext)- waveImage.getLayoutParams().height - ScreenUtils.getNavigationBarHeight(mContext);
                    // Without a background the frame cannot be sized, so the screen stays open
                    // with only a toast and without the share button.
                    if (bitmap == null) {
                        dismissLoadingDialog();
                        ToastUtils.showShortToast("数据加载失败，请退出重试");
                        return;
                    }
                    // Shrinks one side of the box to match the background's ratio. For a 1000x800
                    // box and a square background, 1.25 > 1, so the width becomes 800 and the
                    // result is 800x800. A box narrower than the image ratio keeps its width and
                    // cuts its height instead.
                    float aspect = bitmap.getWidth() * 1.0f / bitmap.getHeight();
                    if (width * 1.0f / height > aspect) {
                        width = (int) (height * aspect);
                    } else {
                        height = (int) (width * 1.0f / aspect);
                    }

                    puzzleLayout.getLayoutParams().width = width;
                    puzzleLayout.getLayoutParams().height = height;

                    puzzleView.getLayoutParams().width = width;
                    puzzleView.getLayoutParams().height = height;
                    puzzleView.applyTemplate(template);
                    puzzleImage.setImageBitmap(bitmap);
                    puzzleView.setSrcBitmaps(bitmaps);
                }

                dismissLoadingDialog();
                // The guide keeps appearing after each successful template load until step 2 is
                // stored; PuzzleGuideDialog writes the step itself as each page is shown.
                if (PreferenceUtils.getInt(mContext, "puzzle_guide_step") < 2 && !AndroidUtils.isActivityDestroyed(mContext)) {
                    PuzzleGuideDialog.cancelRequests().show(getSupportFragmentManager(), "PuzzleGuideDialog");
                }

                // The share button is wired only here, so saving stays unavailable until a
                // template has been shown.
                setupShareButton();
            }
        }, new Void[0]);
    }

    private void setupShareButton() {
        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analyse("拼图-保存并分享按钮点击");
                PuzzleActivityPermissions.requestStoragePermission(PuzzleActivity.this);
            }
        });
    }

    /**
     * View截图，转成Bitmap
     */
    private Bitmap captureView(View v) {
        // Draws the view into a new ARGB_8888 bitmap filled with white, so transparent areas save
        // as white. For the long layout this is the whole column at its laid-out height, not only
        // the part visible in the ScrollView. Returns null when a side is 0 or memory runs out.
        Bitmap bitmap = null;
        try {
            v.setDrawingCacheEnabled(true);
            v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            v.setDrawingCacheBackgroundColor(Color.WHITE);

            // 获取视图宽高
            int width = v.getWidth();
            int height = v.getHeight();

            // The product is zero when either side is zero, that is, when the view has not been
            // laid out.
            if (width * height != 0) {

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                c.drawColor(Color.WHITE);
                v.draw(c);
                v.destroyDrawingCache();

            }
        } catch (OutOfMemoryError e) {
            // Returning null after the catch sends savePuzzle to its failure toast.
            System.gc();
        }
        return bitmap;
    }

    private void loadTemplateList(int selectedIndex) {
        showLoadingDialog("正在加载拼图模版");
        TemplateListRequest request = new TemplateListRequest(selectedIndex);
        request.setCallback(new ResultCallback<PuzzleTemplateList>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(PuzzleTemplateList result) {
                if (!CollectionUtils.isEmpty(result.mPuzzleTemplates)) {
                    adapter.addItems(result.mPuzzleTemplates);
                    // Position 1 is selected by default. When puzzleId is set, the first template
                    // whose templateId matches it overrides that.
                    int position = 1;
                    if (puzzleId != 0) {
                        for (int i = 0; i < adapter.getItems().size(); i++) {
                            if (adapter.getItems().get(i).templateId == puzzleId) {
                                position = i;
                                break;
                            }
                        }
                    }
                    adapter.setSelectedIndex(position);
                    loadTemplate(adapter.getItemAt(position));
                }
            }

            @Override
            public void onError(Exception e) {
                // On error the code falls back to position 0 of whatever the adapter already
                // holds.
                adapter.setSelectedIndex(0);
                loadTemplate(adapter.getItemAt(0));
            }
        }).enqueue();
    }

    @Override
    public void onBackPressed() {
        // While the collage is unsaved, back asks first. Only the negative button finishes; the
        // positive button has no callback, so editing simply continues.
        if (modified) {
            new MaterialDialog.Builder(this).title("提示").content("本次内容还未保存，确认退出吗？").negativeText("放弃").onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    finish();
                }
            }).positiveText("继续编辑").show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * modified is cleared before anything else, so backing out afterwards skips the confirmation
     * even if the save fails. Selected index 0 captures the long column; any other index captures
     * the framed puzzle.
     */
    public void savePuzzle() {
        modified = false;
        showLoadingDialog("正在保存");

        Bitmap bitmapToSave;

        if (adapter.getSelectedIndex() == 0) {
            bitmapToSave = captureView(longPuzzleLayout);
        } else {
            bitmapToSave = captureView(puzzleLayout);
        }

        if (bitmapToSave == null) {
            dismissLoadingDialog();
            ToastUtils.showShortToast("拼图生成失败，请重试");
            return;
        }

        AndroidUtils.executeAsync(new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                // Files go to yuerbao/picture on external storage, named saved_ followed by the
                // current time in milliseconds; a file that already has that name is deleted
                // first.
                File directory = new File(Environment.getExternalStorageDirectory(), "yuerbao/picture");
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String fileName = "saved_" + System.currentTimeMillis() + ".jpg";
                File file = new File(directory, fileName);
                if (file.exists()) {
                    file.delete();
                }
                if (BitmapUtils.saveBitmap(bitmapToSave, file)) {
                    return file;
                } else {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                onSaved(file);
            }

            // On success the media scanner is told about the file, and the share screen opens with
            // the local path, momentId as biz_id and biz_type 10.
            protected void onSaved(File file) {
                dismissLoadingDialog();
                if (file != null) {
                    ToastUtils.showShortToast("保存成功");
                    scanMediaFile(file);
                    Intent intent = new Intent(mContext, TimeShareActivity.class);
                    intent.putExtra("share_local_file_path", file.getAbsolutePath());
                    intent.putExtra("biz_id", momentId);
                    intent.putExtra("biz_type", 10);
                    startActivity(intent);
                } else {
                    ToastUtils.showShortToast("保存失败");
                }
            }
        }, new Void[0]);
    }

    private void scanMediaFile(File file) {
        // Skips the broadcast when the activity is gone or the file does not exist.
        if (AndroidUtils.isActivityDestroyed(this) || file == null || !file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        sendBroadcast(intent);
    }

    /**
     * Any finished share closes this screen. POSTING mode delivers the event on the thread that
     * posted it.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEventMainThread(ShareFinishedEvent event) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PuzzleActivityPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Only the positive button continues the pending permission request through proceed.
     */
    void showStorageRationale(final PermissionRequest request) {

        new MaterialDialog.Builder(this)
                .content("请允许使用读写权限,以正常使用该功能")
                .positiveText("去设置")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        request.proceed();
                    }
                })
                .show();
    }

    void onStorageDenied() {

    }

    void showStorageTip() {
        PermissionDialogHelper.showPermissionDialog(this, R.string.string_permission_storage);
    }


}
