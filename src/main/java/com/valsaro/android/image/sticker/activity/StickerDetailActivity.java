/*
 * Shows one sticker category as a header image above a four-column grid, and lets the user pick a
 * sticker. Loading starts from the empty view's fetching listener, and the first topic in the
 * result fills the screen. Each pick is recorded in StickerHistory and posted on the EventBus.
 * With fromSource 1, a preview dialog leads to a photo picker; the picked photo is downloaded
 * first if remote, opened in FilterShowActivity with the sticker, and the edited output is shared.
 * With any other fromSource the pick is returned to the caller, and onActivityResult links the
 * steps by request code.
 */
package com.valsaro.android.image.sticker.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.image.R;
import com.valsaro.android.image.filtershow.activity.FilterShowActivity;
import com.valsaro.android.image.sticker.StickerPreviewDialog;
import com.valsaro.android.image.sticker.adapter.StickerAdapter;
import com.valsaro.android.image.sticker.event.StickerEventBase;
import com.valsaro.android.image.sticker.event.StickerSelectedEvent;
import com.valsaro.android.image.sticker.fragment.StickerChooseFragment;
import com.valsaro.android.image.sticker.model.GetStickerResult;
import com.valsaro.android.image.sticker.model.Sticker;
import com.valsaro.android.image.sticker.model.StickerTopic;
import com.valsaro.android.image.sticker.request.GetStickerRequest;
import com.valsaro.android.image.sticker.utils.StickerHistory;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.widget.EmptyView;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router(bundleName = "ImageSdk", value = {"yb/time/sticker_detail"}, isPublic = false)
@AnalysePage(pageName = "贴纸详情")
public class StickerDetailActivity extends SwipeBackActivity implements StickerChooseFragment.OnStickerSelectedListener {

    // Read from the sticker_category_id extra, 0 when absent.
    private int categoryId;
    private ImageView headerImage;
    private RecyclerView stickerList;
    private StickerAdapter stickerAdapter;
    private GetStickerRequest stickerRequest;

    // 1 runs the preview, edit and share flow. Any other value, 2 by default, returns the pick as
    // an activity result.
    private int fromSource = 2;
    private EmptyView emptyView;

    private Sticker selectedSticker;
    private List<Sticker> selectedStickers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity_sticker_detail);
        Bundle bundle = getIntent().getExtras();
        categoryId = HBRouter.getInt(bundle, "sticker_category_id", 0);
        fromSource = HBRouter.getInt(bundle, "from_source", 2);
        initViews();
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    // A null topic shows the empty view. Otherwise the title is set, and the empty view is hidden
    // when there is a header image or at least one sticker.
    private void showTopic(StickerTopic topic) {
        if (topic == null) {
            emptyView.showEmptyWithButton(R.string.no_data, 0, 0, null);
            return;
        }

        setCenterTitle(topic.name);

        boolean showEmpty = true;
        if (!TextUtils.isEmpty(topic.imageUrl)) {
            headerImage.setVisibility(View.VISIBLE);
            ImageLoader.with(this).fitCenter().dontAnimate().load(topic.imageUrl).into(headerImage);
            showEmpty = false;
        } else {
            headerImage.setVisibility(View.GONE);
        }

        // Cleared first so that a reload replaces the grid instead of appending to it.
        stickerAdapter.clearItems();
        if (!CollectionUtils.isEmpty(topic.getStickers())) {
            stickerAdapter.addItems(topic.getStickers());
            showEmpty = false;
        }
        if (showEmpty) {
            emptyView.showEmptyWithButton(R.string.no_data, 0, 0, null);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void initViews(){
        // The header is added to the adapter so it scrolls with the grid, and headerImage is
        // looked up inside it.
        stickerAdapter = new StickerAdapter(this, null);
        View header = View.inflate(this, R.layout.sticker_detail_header, null);
        stickerAdapter.setHeaderView(header);
        stickerAdapter.setSelectListener(this);
        stickerAdapter.setFromSource(fromSource);

        headerImage = (ImageView) header.findViewById(R.id.rv_sticker_img);
        stickerList = (RecyclerView) findViewById(R.id.rv_sticker_detail);

        GridLayoutManager manager = new GridLayoutManager(this, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every other view type gets one span, so ordinary items sit four to a row.
                final int type = stickerAdapter.getItemViewType(position);
                // these view types take the whole row of 4 columns
                if (type == 1
                        || type == 2
                        || type == Integer.MIN_VALUE) {
                    return 4;
                }
                return 1;
            }
        });
        stickerList.setLayoutManager(manager);
        stickerList.setAdapter(stickerAdapter);


        emptyView = (EmptyView) findViewById(R.id.empty_view);
        // onFetchStart is the only caller of loadStickers in this class.
        emptyView.setFetchingListener(new EmptyView.FetchingListener() {
            @Override
            public void onFetchStart() {
                loadStickers();
            }

            @Override
            public void onFetchEnd() {

            }
        });
        emptyView.showLoading();
    }

    private void loadStickers() {
        // A new request is built only when none exists or the last one has finished, so repeated
        // fetch starts do not send duplicate requests.
        if (stickerRequest == null || stickerRequest.isFinished()) {
            stickerRequest = new GetStickerRequest();
            stickerRequest.setStickerCategoryId(categoryId);
            stickerRequest.setCallback(new ResultCallback<GetStickerResult>() {

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(GetStickerResult result) {
                    // Skips UI updates once the activity is finishing.
                    if (!isFinishing()) {
                        if (result.isSuccess()) {
                            List<StickerTopic> topics = result.getStickerTopics();
                            if (topics.size() > 0) {
                                // Only the first topic is displayed, and an empty topic list shows
                                // the error state.
                                showTopic(topics.get(0));
                            } else {
                                showEmptyView();
                            }
                        } else {
                            ToastUtils.showShortToast(result.mMessage);
                            showEmptyView();
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (!isFinishing()) {
                        showEmptyView();
                    }
                }
            });
            addRequestToQueue(stickerRequest);
        }
    }

    private void showEmptyView() {
        // The retry button returns the empty view to its loading state.
        emptyView.showError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.showLoading();
            }
        });
    }

    @Override
    public void onStickerSelected(StickerChooseFragment fragment, final Sticker sticker, final List<Sticker> stickers) {
        // Recorded and broadcast before either branch, so history and subscribers see every pick.
        StickerHistory.getInstance(mContext).addSticker(sticker);
        EventBus.getDefault().post(new StickerSelectedEvent(sticker));

        if (fromSource == 1) {
            // The dialog's use button stores the sticker and its group for openImageEditor, then
            // opens the photo picker action.
            StickerPreviewDialog dialog = new StickerPreviewDialog(this, sticker, stickers);
            dialog.setListener(new StickerPreviewDialog.OnUseStickerListener() {
                @Override
                public void onUseSticker(Sticker selectedSticker, List<Sticker> stickers) {
                    StickerDetailActivity.this.selectedSticker = selectedSticker;
                    StickerDetailActivity.this.selectedStickers = stickers;
                    openSharePage();
                }
            });
            dialog.show();
        } else {
            Intent data = new Intent();
            data.putExtra("sticker", sticker);
            // Cast to ArrayList so that putExtra takes the Serializable overload. The list passed
            // in must therefore really be an ArrayList.
            data.putExtra("sticker_group", (ArrayList)stickers);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void openImageEditor(String path) {
        // Passes the single input path together with the sticker and group stored in onUseSticker.
        // The editor's result returns under request code 1002.
        Intent intent = new Intent(this, FilterShowActivity.class);
        ArrayList<String> list = new ArrayList<>(1);
        list.add(path);
        intent.putExtra("com.valsaro.android.InputPaths", list);
        intent.putExtra("sticker", selectedSticker);
        intent.putExtra("sticker_group", (ArrayList)selectedStickers);
        startActivityForResult(intent, 1002);
    }

    private void openSharePage() {
        // Asks ActionSender for a picker that returns at most one online photo.
        ActionSender.send("action://time_pick_online_photo?max_count=1");
    }

    // Opens a multi-select picker capped at one photo for the given bid, with the result arriving
    // as request 202. A missing handler is ignored, so nothing happens.
    private void startPhotoPicker(long bid) {
        try {
            Intent intent = new Intent("com.valsaro.android.pick_online_photo");
            intent.putExtra("com.valsaro.android.multiSelect", true);
            intent.putExtra("com.valsaro.android.maxCount", 1);
            intent.putExtra("com.valsaro.android.title", "选择宝宝照片");
            intent.putExtra("com.valsaro.android.bid", bid);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 202);
        } catch (ActivityNotFoundException ignored) {}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Drops cancelled or failed results for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 201) {
            // Request 201 passes the select_baby_id extra (0 if absent) to the photo picker.
            startPhotoPicker(data.getLongExtra("select_baby_id", 0));
        } else if (requestCode == 202) {
            final List<String> paths = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
            if (paths.size() > 0) {
                final String url = paths.get(0);
                // Remote URLs are downloaded off the main thread because getSync blocks. Local
                // paths go straight to the editor.
                if (url.startsWith("http")) {
                    showLoadingDialog("下载图片中，请稍候");
                    AndroidUtils.executeAsync(new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            return downloadAndSave(params);
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            onDownloaded(s);
                        }

                        protected String downloadAndSave(Void... params) {
                            Object result = ImageLoader.with(StickerDetailActivity.this).load(url).asDrawable().getSync();
                            if (result instanceof BitmapDrawable) {
                                // Uses a fixed name in the external cache, so each download
                                // overwrites the previous one.
                                File file = new File(mContext.getExternalCacheDir(), "choose_sticker.png");
                                if (saveBitmap(((BitmapDrawable) result).getBitmap(), file)) {
                                    return file.getAbsolutePath();
                                }
                            }
                            return null;
                        }

                        protected void onDownloaded(String path) {
                            // Dismisses the loading dialog and reports failure with a toast. A
                            // null path covers both results that are not bitmaps and saves that
                            // failed.
                            if (!isFinishing()) {
                                dismissLoadingDialog();
                                if (path == null) {
                                    ToastUtils.showShortToast("图片下载失败");
                                    return;
                                }
                                openImageEditor(path);
                            }
                        }
                    }, new Void[0]);
                } else {
                    openImageEditor(paths.get(0));
                }
            }
        } else if (requestCode == 1002) {
            // Only the fromSource 1 flow shares the edited image, using the first output path.
            if (fromSource == 1) {
                if (data != null) {
                    List<String> paths = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                    if (!CollectionUtils.isEmpty(paths)) {

                        Intent intent = new Intent("com.valsaro.android.share");
                        intent.putExtra("share_type", 1);
                        intent.putExtra("share_local_file_path", paths.get(0));
                        intent.putExtra("biz_type", 12);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    // Writes the bitmap as PNG, replacing any existing file and creating missing parent folders.
    // Returns what compress returned, or false for null input, a file with no parent, or an
    // exception.
    private boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        if (file.exists()) {
            file.delete();
        }
        boolean result = false;
        if (file.getParentFile() != null) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 98 does not change the output.
                result = bitmap.compress(Bitmap.CompressFormat.PNG, 98, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed in finally so the stream is released even when compress throws.
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StickerEventBase event) {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
