/*
 * Shows an album's feed items full screen in a pager, one photo or video per page, and lets the
 * user select photos in select mode, save the current item or share it. Items come either from
 * saved state or from AlbumFeedEvent replies: onCreate posts AlbumStatusEvent(0) to ask for the
 * first batch, and reaching the last page posts AlbumStatusEvent(1) for more. onPageSelected
 * decides which controls a page shows. Photos get the fading toolbar with the check box or
 * like/comment bar, and videos get the video top bar with its menu. The controlsVisible flag
 * carries visibility from page to page. Saving runs network checks and a storage permission
 * request before startDownload writes a .temp file and renames it on success. Sharing fetches and
 * caches the moment detail, then builds share params in a background task.
 */
package com.obterel.yuerbao.time.album.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.dialog.menudrop.DropMenu;
import com.obterel.yuerbao.dialog.menudrop.DropMenuItem;
import com.obterel.yuerbao.share.ShareHelper;
import com.obterel.yuerbao.time.album.event.AlbumFeedEvent;
import com.obterel.yuerbao.time.album.event.AlbumStatusEvent;
import com.obterel.yuerbao.time.album.event.FeedItemSelectEvent;
import com.obterel.yuerbao.time.album.model.TimeAlbumDetailsResult;
import com.obterel.yuerbao.time.home.activity.MomentDetailActivity;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.MomentDetail;
import com.obterel.yuerbao.time.home.request.MomentDetailRequest;
import com.obterel.yuerbao.time.utils.MomentShareHelper;
import com.obterel.yuerbao.time.widget.DropMenuStyle;
import com.obterel.yuerbao.time.widget.LoadingDialog;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.obterel.yuerbao.utils.StorageDirs;
import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.activity.StatusBarUtil;
import com.valsaro.android.hbvideoplayer.player.MovieFragment;
import com.valsaro.android.image.display.ui.ViewPagerFragment;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.downlaod.Downloader;
import com.valsaro.android.share.ShareParams;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageUrlConstants;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.PermissionRequest;

/**
 * 相册预览页
 */
@AnalysePage(desc = "相册预览页")
@Router(bundleName = "Tool", value = {"yb/time/album_preview"})
public class TimeAlbumPreviewActivity extends BaseActivity {

    // Each tag is stored as the text of a drop menu item and compared on click to tell the share
    // item from the save item.
    private static String shareMenuTag = "menu_of_share";
    private static String saveMenuTag = "menu_of_save";

    // Pager data, one page per item. It is filled from saved state or AlbumFeedEvent and is only
    // ever appended to, so the position of a page never changes.
    private ArrayList<TimeAlbumDetailsResult.FeedItem> feedItems = new ArrayList<>(0);
    // Image urls of the selected items, in selection order. The check listener keeps each url at
    // most once and refuses to add more once the size reaches totalCount.
    private ArrayList<String> selectedImages = new ArrayList<>(0);
    // Page to open at start. It is read from the intent or the saved bundle and is not changed by
    // paging.
    private int currentIndex;
    private boolean selectMode;
    private int totalCount;

    // Page last reported by onPageSelected, starting at 0. Downloads, shares and the jump to
    // details all act on this position.
    private int currentPosition = 0;

    private ViewPager viewPager;
    private View toolbar;
    private TextView likeCountView;
    private TextView commentCountView;
    private CheckBox checkBox;
    private View likeCommentBar;

    private PreviewAdapter adapter;
    // Whether on-screen controls should be visible. It is shared by the photo toolbar and the
    // video top bar, so visibility carries over when paging between the two kinds of item.
    private boolean controlsVisible;
    // Reacts only to user taps, because updateCheckBox detaches it while setting the box from
    // code.
    private CompoundButton.OnCheckedChangeListener checkChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = viewPager.getCurrentItem();
                    if (position < feedItems.size()) {
                        TimeAlbumDetailsResult.FeedItem item = feedItems.get(position);
                        // renderType: 2 图片, 3 视频
                        if (item.renderType == 2 || item.renderType == 3) {
                            String image = item.getPhoto().imgUrl;
                            if (isChecked) {
                                // At the cap the tap is undone. For example, with totalCount 9 and
                                // 9 urls selected, a tenth check shows the toast.
                                // setChecked(false) then re-enters this listener with isChecked
                                // false, which removes nothing and posts a deselect event.
                                if (selectedImages.size() >= totalCount) {
                                    int errorRes = item.renderType == 3 ?
                                            R.string.time_album_video_select_full
                                            : R.string.time_album_select_full;
                                    ToastUtils.showShortToast(getString(errorRes, totalCount));
                                    checkBox.setChecked(false);
                                    return;
                                } else {
                                    //移动到列表尾部
                                    selectedImages.remove(image);
                                    // Removing first means a url that is already selected is not
                                    // stored twice.
                                    selectedImages.add(image);
                                }
                            } else {
                                selectedImages.remove(image);
                            }
                            // Every change reaches subscribers, including the deselect caused by
                            // the cap path above.
                            EventBus.getDefault().post(new FeedItemSelectEvent(item, isChecked));
                        }
                    }
                }
            };

    // Account id, read from AccountManager on both the fresh and the restored path. It is used for
    // detail requests and stamped on each fetched moment.
    private int userId;
    // Last fetched moment detail, reused when sharing again from a page with the same moment id.
    private Moment moment;
    private LoadingDialog percentDialog;
    private Downloader downloader;
    private MaterialDialog downloadDialog;
    private TextView percentText;
    private View videoTopBar;
    private ArrayList<DropMenuItem> menuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_activity_album_preview);
        StatusBarUtil.setStatusBarColor(this, Color.BLACK);

        // On recreation the lists come from the bundle. They are missing when onSaveInstanceState
        // skipped them, which leaves feedItems empty so the load request below is posted again.
        if (savedInstanceState != null) {
            ArrayList<TimeAlbumDetailsResult.FeedItem> items = savedInstanceState.getParcelableArrayList("feed_items");
            if (items != null) {
                feedItems.addAll(items);
            }

            ArrayList<String> savedSelectedImages = savedInstanceState.getStringArrayList("selected_imgs");
            if (savedSelectedImages != null) {
                selectedImages.addAll(savedSelectedImages);
            }

            currentIndex = savedInstanceState.getInt("index");
            totalCount = savedInstanceState.getInt("total_count");
            userId = AccountManager.getInstance().getUserInfo().mUId;
            selectMode = savedInstanceState.getBoolean("select_mode");

        } else {
            readIntentExtras();
        }

        // These bind toolbar, checkBox, videoTopBar and the count views, which the pager listener
        // and updateCurrentItem use, so they must run before the pager is set up.
        initTopBar();
        initViews();

        viewPager = (ViewPager)findViewById(R.id.vp_album_preview);
        adapter = new PreviewAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the neighbours of the new page are checked, since the pager keeps the pages
                // next to the current one alive. A video on the previous or next page is released
                // so it does not keep playing off screen.
                int prePosition = position - 1;
                if (prePosition >= 0) {
                    String preTag = AndroidUtils.getSwitcherTag(R.id.vp_album_preview, prePosition);
                    Fragment preFragment = getSupportFragmentManager().findFragmentByTag(preTag);
                    if (preFragment instanceof MovieFragment) {
                        ((MovieFragment) preFragment).releaseVideo();
                    }
                }

                int nextPosition = position + 1;
                if (nextPosition < adapter.getCount()) {
                    String nextTag = AndroidUtils.getSwitcherTag(R.id.vp_album_preview, nextPosition);
                    Fragment nextFragment = getSupportFragmentManager().findFragmentByTag(nextTag);
                    if (nextFragment instanceof MovieFragment) {
                        ((MovieFragment) nextFragment).releaseVideo();
                    }
                }

                if (position < feedItems.size()) {
                    TimeAlbumDetailsResult.FeedItem item = feedItems.get(position);
                    // Read before hideTopBar or hideControls clear the flag, so the new page shows
                    // its controls only if the previous page had them shown.
                    boolean wasVisible = controlsVisible;
                    if (item.renderType == 2) {
                        hideTopBar();
                        if (wasVisible) {
                            showControls();
                        }

                        // In select mode the box shows whether this photo's url is selected;
                        // otherwise the bar shows the photo's like and comment counts.
                        if (selectMode) {
                            updateCheckBox(item);
                        } else {
                            likeCommentBar.setVisibility(View.VISIBLE);
                            likeCountView.setText(String.format("%d", item.getPhoto().likeCount));
                            commentCountView.setText(String.format("%d", item.getPhoto().commentCount));
                        }
                    } else if (item.renderType == 3) {
                        hideControls();
                        if (wasVisible) {
                            showTopBar();
                        }
                    }

                    // Since position is always below the size, this fires only on the last page.
                    // For example, with 10 items only position 9 posts, and it posts again each
                    // time that page is selected.
                    if (position > feedItems.size() - 2) {
                        // 滑动快到最后一页时，通知加载更多
                        EventBus.getDefault().post(new AlbumStatusEvent(1));
                    }
                }

                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Registering before the request is posted lets the AlbumFeedEvent reply be delivered to
        // onEventMainThread.
        EventBus.getDefault().register(this);
        // An empty list asks for the first batch with status 0. Restored items already exist, so
        // the pager jumps to the saved index instead.
        if (CollectionUtils.isEmpty(feedItems)) {
            EventBus.getDefault().post(new AlbumStatusEvent(0));
        } else {
            updateCurrentItem();
        }
    }

    // Missing extras default to 0, false and 0. With total_count 0, every check is rejected,
    // because a size of 0 already reaches the cap.
    private void readIntentExtras() {
        currentIndex = getIntent().getIntExtra("index", 0);
        selectMode = getIntent().getBooleanExtra("select_mode", false);
        totalCount = getIntent().getIntExtra("total_count", 0);
        // userId is read from the current account. It is not part of the saved state.
        userId = AccountManager.getInstance().getUserInfo().mUId;
    }

    // The listener is removed while setting the state so a change made from code neither edits
    // selectedImages nor posts an event, and it is reattached afterwards.
    private void updateCheckBox(TimeAlbumDetailsResult.FeedItem item) {
        boolean checked = selectedImages != null && selectedImages.contains(item.getPhoto().imgUrl);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(checkChangeListener);
    }

    // The toolbar starts VISIBLE only in select mode. Otherwise it is INVISIBLE rather than GONE,
    // because toggleControls tests for INVISIBLE to decide to show it.
    private void initViews() {
        toolbar = findViewById(R.id.toolbar_album_preview);
        toolbar.setVisibility(selectMode ? View.VISIBLE : View.INVISIBLE);
        likeCommentBar = findViewById(R.id.ll_album_preview_like_comment);
        likeCommentBar.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        likeCountView = (TextView)findViewById(R.id.tv_album_preview_like_count);
        commentCountView = (TextView)findViewById(R.id.tv_album_preview_comments_count);

        checkBox = (CheckBox)findViewById(R.id.iv_album_preview_check);
        checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        if (selectMode) {
            checkBox.setOnCheckedChangeListener(checkChangeListener);
        }

        findViewById(R.id.iv_album_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.iv_album_preview_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadCurrent();
                analyse("相册-保存");
            }
        });

        // Only photo items open the detail page. The bounds check covers a tap before any items
        // have arrived.
        findViewById(R.id.ll_album_preview_like_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPosition >= 0 && currentPosition < feedItems.size()) {
                    TimeAlbumDetailsResult.FeedItem item = feedItems.get(currentPosition);
                    if (item.renderType == 2) {
                        // 跳转到详情
                        Intent intent = new Intent(TimeAlbumPreviewActivity.this, MomentDetailActivity.class);
                        intent.putExtra("moment_id", Long.toString(item.getPhoto().momentId));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    // Back and more buttons of the video top bar; more opens the share/save drop menu anchored to
    // that bar.
    private void initTopBar() {
        videoTopBar = findViewById(R.id.topbar_album_preview_video);
        videoTopBar.findViewById(R.id.iv_album_preview_video_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        videoTopBar.findViewById(R.id.iv_album_preview_video_more).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMenu();
                    }
                });
    }

    private void buildShareMenu() {
        menuItems = new ArrayList<>();
        DropMenuItem item = new DropMenuItem(R.drawable.shequ_ic_more_xq_share_black, "分享");
        item.setText(shareMenuTag);
        menuItems.add(item);
        item = new DropMenuItem(R.drawable.shequ_ic_more_xq_edit_black, "保存到手机");
        item.setText(saveMenuTag);
        menuItems.add(item);
    }

    // The menu items are built once on first use and reused for every later menu.
    private void showMenu() {
        if (menuItems == null) {
            buildShareMenu();
        }
        DropMenu drop = new DropMenu();
        drop.setStyle(new DropMenuStyle()).setItems(menuItems).setListener(new DropMenu.OnItemClickListener() {
            @Override
            public void onItemClick(int index, DropMenuItem item) {
                String tag = item.getText();
                if (TextUtils.equals(tag, shareMenuTag)) {
                    share();
                    analyse("相册-分享");
                } else if (TextUtils.equals(tag, saveMenuTag)) {
                    downloadCurrent();
                    analyse("相册-保存");
                }
            }
        }).show(this, videoTopBar);
    }

    // Flips the video top bar at once, without the fade used for the photo toolbar, and keeps
    // controlsVisible in step.
    private void toggleTopBar() {
        if (videoTopBar.getVisibility() == View.VISIBLE) {
            videoTopBar.setVisibility(View.INVISIBLE);
            controlsVisible = false;
        } else {
            videoTopBar.setVisibility(View.VISIBLE);
            controlsVisible = true;
        }
    }

    private void hideTopBar() {
        videoTopBar.setVisibility(View.INVISIBLE);
        controlsVisible = false;
    }

    private void showTopBar() {
        videoTopBar.setVisibility(View.VISIBLE);
        controlsVisible = true;
    }

    // Pauses the current video so it does not keep playing behind the share dialog, then opens the
    // dialog with a fixed channel key string.
    private void share() {
        analyse("相册-分享");
        pauseCurrentVideo();
        showShareDialog(this, "timeline_weixin_qzone_qq");
    }

    @Override
    public void onShareDialogClick(final int type) {
        // The id is taken from the current page, and the cached moment is reused only when its id
        // matches; otherwise the detail is fetched first.
        String momentId = getMomentIdAt(currentPosition);
        if (moment != null && TextUtils.equals(moment.getMomentId(), momentId)) {
            shareMedia(type);
        } else {
            // requestMoment shows the loading dialog. Both failure paths dismiss it here, while on
            // success shareMedia shows and dismisses its own.
            requestMoment(momentId, new ResultCallback<MomentDetail>() {
                @Override
                public void onSuccess(MomentDetail result) {
                    if (result.isSuccess()) {
                        moment = result.mRecordItem.getMomentInfo();
                        moment.setLocalUserId(userId);
                        shareMedia(type);
                    } else {
                        dismissLoadingDialog();
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }

                @Override
                public void onError(Exception e) {
                    dismissLoadingDialog();
                }

                @Override
                public void onFinish() {
                }
            });
        }
    }

    // Resolves the share image in the background. The task's imageUrl field carries the url from
    // doInBackground to onPostExecute, and the share goes out only if moment is set.
    private void shareMedia(final int type) {
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, Bitmap>() {

            String imageUrl = null;

            @Override
            protected Bitmap doInBackground(Void... params) {
                return loadImage(params);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                onBitmapReady(bitmap);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog();
            }

            protected Bitmap loadImage(Void... params) {
                if (moment != null) {
                    TimeAlbumDetailsResult.FeedItem item = feedItems.get(currentPosition);
                    // For videos, imageUrl is the thumbnail url or path, and a thumbnail bitmap is
                    // also built when type is not 3. For photos it is the first photo's url plus
                    // the share suffix, and it stays null if the moment has no photos.
                    if (item.renderType == 3) {
                        imageUrl = moment.getVideo().getThumbUrlOrPath();
                        if (type != 3) {
                            return MomentShareHelper.createVideoThumbnail(imageUrl);
                        }
                    } else if (item.renderType == 2) {
                        if (!CollectionUtils.isEmpty(moment.getPhotos())) {
                            imageUrl = moment.getPhotos().get(0).getUrl() + ImageUrlConstants.SHARE_SUFFIX;
                        }
                    }
                }

                return null;
            }

            protected void onBitmapReady(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                dismissLoadingDialog();
                if (moment != null) {
                    ShareParams sharePrams = new ShareParams();
                    sharePrams.title = moment.shareTitle;
                    sharePrams.desc = moment.shareContent;
                    sharePrams.imageUrl = imageUrl;
                    sharePrams.link = moment.shareUrl;
                    ShareHelper.share(mContext, sharePrams, type);
                }
            }
        }, new Void[0]);

        // Called right after the task is scheduled, not after the share has finished.
        super.onShareDialogClick(type);
    }

    // The fragment is found by the pager's tag for currentPosition. Pages that are not videos are
    // left alone.
    private void pauseCurrentVideo() {
        String currentTag = AndroidUtils.getSwitcherTag(R.id.vp_album_preview, currentPosition);
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(currentTag);
        if (currentFragment instanceof MovieFragment) {
            ((MovieFragment) currentFragment).pauseVideo();
        }
    }

    // Three outcomes after pausing the video: with no network, a toast; on a non-wifi network, a
    // confirm dialog whose positive button asks for storage permission; on wifi, the permission
    // request straight away.
    private void downloadCurrent() {
        pauseCurrentVideo();
        if (!NetworkUtils.isNetworkAvailable(AndroidUtils.getAppContext())) {
            ToastUtils.showToastById(R.string.no_net_work_to_download);
        } else if (!NetworkUtils.isWifi(AndroidUtils.getAppContext())) {
            MaterialDialog.Builder buidler = new MaterialDialog.Builder(this);
            buidler.content(R.string.no_wifi_tip).positiveText(R.string.continue_to_download).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    PreviewPermissionHelper.requestStorageWithPermissionCheck(TimeAlbumPreviewActivity.this);
                }
            }).negativeText(R.string.stop_download);
            buidler.show();
        } else {
            PreviewPermissionHelper.requestStorageWithPermissionCheck(this);
        }
    }

    // Builds the remote url and the temp path for the current item, returning early when there is
    // no url or the file was already saved. The file is written as name.temp and renamed on
    // success.
    private void startDownload() {
        String tempFile = null;
        if (currentPosition < feedItems.size()) {
            TimeAlbumDetailsResult.FeedItem item = feedItems.get(currentPosition);
            String url = null;
            if (item.renderType == 3) {
                // On wifi the medium-rate url is used, otherwise the low-rate url, and an empty
                // choice falls back to the original.
                if (NetworkUtils.isWifi(AndroidUtils.getAppContext())) {
                    url = item.getVideo().mediumThumb;
                } else {
                    url = item.getVideo().lowThumb;
                }
                if (TextUtils.isEmpty(url)) {
                    url = item.getVideo().originThumb;
                }
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                //去掉？之后携带的参数信息，用不带参数的地址生成文件名
                String downloadKey = url;
                // For example, "a/b.mp4?t=1" and "a/b.mp4?t=2" both become the key "a/b.mp4", so
                // they map to the same file name.
                if (downloadKey.contains("?")) {
                    downloadKey = downloadKey.substring(0, downloadKey.indexOf("?"));
                }
                String name = "video_download_" + md5Of(downloadKey) + ".mp4.temp";
                tempFile = StorageDirs.getDir("video_download_dir") + File.separator + name;

                if (checkTempFileExists(tempFile)) {
                    ToastUtils.showToastById(R.string.video_exits);
                    return;
                }
            } else if (item.renderType == 2) {
                if (!TextUtils.isEmpty(item.getPhoto().imgUrl)) {
                    // Photos download the image url with a fixed "!1920.jpg" suffix. Their file
                    // name hashes the whole url, suffix included.
                    url = item.getPhoto().imgUrl + "!1920.jpg";
                } else {
                    return;
                }
                String name = "pic_download_" + md5Of(url) + ".jpg.temp";
                tempFile = StorageDirs.getDir("camera_image_dir") + File.separator + name;

                if (checkTempFileExists(tempFile)) {
                    ToastUtils.showToastById(R.string.pic_exits);
                    return;
                }
            }

            // One Downloader is created lazily and reused; onDestroy cancels it.
            if (downloader == null) {
                downloader = new Downloader();
            }

            if (!TextUtils.isEmpty(url)) {
                // Videos show the cancellable progress dialog, and photos show the LoadingDialog
                // with percent text. Both start at 0.
                if (currentMediaType() == 3) {
                    showDownloadProgress(0);
                } else if (currentMediaType() == 2) {
                    showPercentDialog(0);
                }
                final String finalTempFile = tempFile;
                downloader.download(url, tempFile, new Downloader.DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        // The type, and so the dialog to dismiss, is read from the page current
                        // when the callback runs. UI work is skipped once the activity is
                        // destroyed.
                        if (!AndroidUtils.isActivityDestroyed(mContext)) {
                            if (currentMediaType() == 3) {
                                downloadDialog.dismiss();
                            } else if (currentMediaType() == 2) {
                                percentDialog.dismiss();
                            }
                            File temp = new File(finalTempFile);
                            File file = new File(finalTempFile.replace(".temp", ""));
                            // Saving counts as done only if the temp file exists, no final file
                            // exists yet, and the rename works. For example,
                            // "pic_download_<hash>.jpg.temp" becomes "pic_download_<hash>.jpg" and
                            // is handed to the media scanner.
                            if (!temp.exists() || file.exists() || !temp.renameTo(file)) {
                                ToastUtils.showToastById(R.string.save_failed_storage);
                            } else {
                                FileUtils.scanMediaFile(TimeAlbumPreviewActivity.this, file.getAbsolutePath());
                                ToastUtils.showToastById(R.string.saved_album_success);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (!AndroidUtils.isActivityDestroyed(mContext)) {
                            if (currentMediaType() == 3) {
                                downloadDialog.dismiss();
                            } else if (currentMediaType() == 2) {
                                percentDialog.dismiss();
                            }

                            // If a partial temp file remains, checkTempFileExists deletes it on
                            // the next attempt, so the download starts over.
                            if (!fileExists(finalTempFile)) {
                                // 临时文件不存在时才提示网络原因保存失败
                                ToastUtils.showToastById(R.string.save_failed_net_work);
                            }
                        }
                    }

                    @Override
                    public void onProgress(float percent) {
                        if (currentMediaType() == 3) {
                            showDownloadProgress(percent);
                        } else if (currentMediaType() == 2) {
                            showPercentDialog(percent);
                        }
                    }
                });
            }
        }
    }

    // The dialog is built once and cannot be cancelled by touch or back, so leaving it needs the
    // cancel button. Progress such as 0.42f is shown as a locale-formatted percent, for example
    // "42%".
    private void showDownloadProgress(final float percent) {
        if (downloadDialog == null) {
            MaterialDialog.Builder buidler = new MaterialDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_download_progress_dialog, null);
            percentText = (TextView)view.findViewById(R.id.tv_percent);
            buidler.customView(view, true).positiveText(R.string.cancel_download).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // Stops the transfer first, then asks whether to wait. Choosing to wait goes
                    // back through the permission request and starts a new download.
                    if (downloader != null) {
                        downloader.cancel();
                    }
                    showCancelDownloadConfirm();
                }
            }).canceledOnTouchOutside(false).cancelable(false);

            downloadDialog = buidler.build();
        }

        if (!downloadDialog.isShowing()) {
            downloadDialog.show();
        }
        percentText.setText(NumberFormat.getPercentInstance().format(percent));
    }

    private void showCancelDownloadConfirm() {
        MaterialDialog.Builder buidler = new MaterialDialog.Builder(this);

        buidler.content(R.string.continue_ask).positiveText(R.string.i_have_patience).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Any temp file left by the cancel is deleted by checkTempFileExists, so the
                // restart downloads from the beginning.
                PreviewPermissionHelper.requestStorageWithPermissionCheck(TimeAlbumPreviewActivity.this);
            }
        }).negativeText(R.string.cancel_download).canceledOnTouchOutside(false).cancelable(false);

        buidler.show();
    }

    // The LoadingDialog is created once, using the first percent as its message, and each later
    // call only updates the message.
    private void showPercentDialog(float percent) {
        if (percentDialog == null) {
            percentDialog = new LoadingDialog(this, NumberFormat.getPercentInstance().format(percent));
        }
        if (!percentDialog.isShowing()) {
            percentDialog.show();
        }
        percentDialog.setMessage(NumberFormat.getPercentInstance().format(percent));
    }

    // Returns 0 when the position is out of range, which matches neither the video branch nor the
    // photo branch in the download code.
    private int currentMediaType() {
        return currentPosition < feedItems.size() ? feedItems.get(currentPosition).renderType : 0;
    }

    // Returns null when the index is out of range or the item is neither a photo nor a video.
    private String getMomentIdAt(int index) {
        String id = null;
        if (index < feedItems.size()) {
            TimeAlbumDetailsResult.FeedItem item = feedItems.get(index);
            if (item.renderType == 2) {
                id = String.valueOf(item.getPhoto().momentId);
            } else if (item.renderType == 3) {
                id = String.valueOf(item.getVideo().momentId);
            }
        }
        return id;
    }

    // Queues the detail request for the given moment id under the current user id and shows the
    // loading dialog; the callback must dismiss it.
    private void requestMoment(String id, ResultCallback<MomentDetail> callback) {
        MomentDetailRequest request = new MomentDetailRequest(userId, id);
        request.setCallback(callback);
        addRequestToQueue(request);
        showLoadingDialog();
    }

    // True only when a finished file from an earlier save exists. A leftover temp file is deleted
    // and false is returned so the download runs again. For example, "x.jpg.temp" checks for
    // "x.jpg".
    private boolean checkTempFileExists(String tempPath) {
        File file = new File(tempPath);
        if (file.exists()) {
            file.delete();
            return false;
        } else {
            return new File(tempPath.replace(".temp", "")).exists();
        }
    }

    private boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    // MD5 of the UTF-8 bytes as lower-case hex, always 32 characters, so any url gives a
    // fixed-length file name.
    private String md5Of(String string) {
        return ByteString.encodeUtf8(string).md5().hex();
    }


    // Both lists are saved only while there are fewer than 100 items. At 100 or more, neither is
    // saved, so the restored activity starts empty and requests items again, keeping only index,
    // select mode and cap.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (feedItems.size() < 100) {
            outState.putParcelableArrayList("feed_items", feedItems);
            outState.putStringArrayList("selected_imgs", selectedImages);
        }
        outState.putBoolean("select_mode", selectMode);
        outState.putInt("index", currentIndex);
        outState.putInt("total_count", totalCount);
    }

    // Shows the toolbar when it is INVISIBLE and hides it otherwise.
    private void toggleControls() {
        setControlsVisible(toolbar.getVisibility() == View.INVISIBLE);
    }

    // The flag changes at once, but the toolbar's visibility is set only when the 250 ms fade
    // ends. clearAnimation cancels a fade that is still running so the new one starts from its own
    // start alpha.
    private void setControlsVisible(final boolean visible) {
        controlsVisible = visible;
        final float startAlpha = visible ? 0.0f : 1.0f;
        final float endAlpha = visible ? 1.0f : 0.0f;
        AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
        anim.setDuration(250);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolbar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        toolbar.clearAnimation();
        toolbar.startAnimation(anim);
    }

    private void showControls() {
        setControlsVisible(true);
    }

    // Hides the toolbar at once, with no fade, as used when paging to a video.
    private void hideControls() {
        controlsVisible = false;
        toolbar.setVisibility(View.INVISIBLE);
    }

    // Package-private and not called from this class; its only action is to start the download.
    void onStoragePermissionGranted() {
        startDownload();
    }

    // Type 0 is the first batch: its items are added, its keywords join the selection, and the
    // pager jumps to currentIndex. Type 1 appends more items without moving. Any other type, or a
    // null item list, changes nothing.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlbumFeedEvent event) {
        if (event.type == 0) {
            if (event.feedItems != null) {
                feedItems.addAll(event.feedItems);

                if (event.keywords != null) {
                    selectedImages.addAll(event.keywords);
                }

                adapter.notifyDataSetChanged();
                updateCurrentItem();
            }
        } else if (event.type == 1) {
            if (event.feedItems != null) {
                feedItems.addAll(event.feedItems);
                adapter.notifyDataSetChanged();
            }
        }
    }

    // Moves the pager only when currentIndex is within range, then sets the counts and check box
    // directly rather than waiting for the page listener.
    private void updateCurrentItem() {
        if (currentIndex >= 0 && currentIndex < adapter.getCount()) {
            viewPager.setCurrentItem(currentIndex);
        }
        if (currentIndex >= 0 && currentIndex < feedItems.size()) {
            TimeAlbumDetailsResult.FeedItem item = feedItems.get(currentIndex);
            likeCountView.setText(String.format("%d", item.getPhoto().likeCount));
            commentCountView.setText(String.format("%d", item.getPhoto().commentCount));
            if (item.renderType == 2 && selectMode) {
                updateCheckBox(item);
            }
        }
    }


    // Unregistering stops further AlbumFeedEvent delivery, and cancelling stops a running download
    // from reporting back.
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (downloader != null) {
            downloader.cancel();
        }
        super.onDestroy();
    }

    // The result goes to the superclass and then to PreviewPermissionHelper with the same code and
    // grants.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PreviewPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    // The permission request continues only when the positive button is pressed.
    void showStorageRationale(final PermissionRequest request) {
        new MaterialDialog.Builder(this).content(R.string.external_storage_permission)
                .positiveText(R.string.go_to_setting).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                request.proceed();
            }
        }).show();
    }

    void onStoragePermissionDenied() {
        // 拒绝授权时不做处理
    }

    // Shows a dialog whose positive button opens the system app management settings.
    void onStorageNeverAskAgain() {
        showSettingsDialog(this, R.string.go_to_setting);
    }

    // A null activity shows nothing. The dialog cannot be cancelled by back and offers
    // go-to-settings or cancel.
    private void showSettingsDialog(final Activity activity, int contentRes) {
        if (activity != null) {
            new MaterialDialog.Builder(activity).title(R.string.request_for_permission).cancelable(false).content(contentRes)
                    .positiveText(R.string.go_to_setting).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    activity.startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
                }
            }).negativeText(R.string.cancel).show();
        }
    }

    // Pages are built from feedItems, so notifyDataSetChanged must follow every append to keep the
    // count and pages in step.
    private class PreviewAdapter extends AnalysePagerAdapter {

        public PreviewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // renderType 3 gets a video fragment whose tap toggles the video top bar. Every other
            // type is treated as a photo, with the preview suffix added to its url, and a tap
            // toggles the fading toolbar.
            TimeAlbumDetailsResult.FeedItem item = feedItems.get(position);
            Fragment fragment;
            if (item.renderType == 3) {
                MovieFragment movie = MovieFragment.newInstance(
                        ToolUtils.toUri(item.getVideo()), item.getVideo().imgUrl);
                movie.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleTopBar();
                    }
                });
                fragment = movie;
            } else {
                ViewPagerFragment image = ViewPagerFragment.newInstance(item.getPhoto().imgUrl +
                        ImageUrlConstants.PREVIEW_SUFFIX, false);
                image.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleControls();
                    }
                });
                fragment = image;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return feedItems.size();
        }
    }
}
