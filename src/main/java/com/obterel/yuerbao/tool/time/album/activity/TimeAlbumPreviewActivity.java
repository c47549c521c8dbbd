/*
 * Shows a swipeable full-screen preview of the album feed items passed in the launching intent,
 * and lets the user share or save the item on screen. Items with renderType 3 are treated as video
 * and get a MovieFragment; all others get an image fragment. The page selected in the pager is
 * kept in currentPosition, and every later action (pause, share, download, choice of progress
 * dialog) reads it to find the current feed item. Sharing makes sure the cached moment matches the
 * current item's moment id, fetching its detail when it doesn't, then builds a bitmap off the main
 * thread before calling the base class share. Saving checks the network, asks before using mobile
 * data, goes through TimeAlbumPermissionHelper, and downloads into a ".temp" file that is renamed
 * once complete.
 */
package com.obterel.yuerbao.tool.time.album.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.time.album.model.TimeAlbumDetailsResult;
import com.obterel.yuerbao.tool.time.home.model.Moment;
import com.obterel.yuerbao.tool.time.home.model.MomentDetail;
import com.obterel.yuerbao.tool.time.home.request.MomentDetailRequest;
import com.obterel.yuerbao.tool.time.widget.MenuDropStyle;
import com.obterel.yuerbao.tool.time.widget.PercentProgressDialog;
import com.obterel.yuerbao.tool.utils.ActivityUtils;
import com.valsaro.android.analyse.BaseFragmentPagerAdapter;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.hbvideoplayer.player.MovieFragment;
import com.valsaro.android.image.display.ui.ViewPagerFragment;
import com.valsaro.android.materialdialogs.DialogAction;
import com.valsaro.android.materialdialogs.MaterialDialog;
import com.valsaro.android.menudrop.MenuDrop;
import com.valsaro.android.menudrop.MenuDropItem;
import com.valsaro.android.net.NetCallback;
import com.valsaro.android.net.downlaod.Downloader;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.utils.UiUtils;
import com.valsaro.android.videosdk.utils.StorageUtils;
import com.valsaro.minebex.imageloader.ImageSuffix;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;

import okio.ByteString;

@Router(bundleName = "Tool", value = {"yb/time/album_preview"})
@PageName(value="相册预览页")
public class TimeAlbumPreviewActivity extends BaseActivity {
    private View topBar;
    private ViewPager viewPager;

    private PreviewPagerAdapter pagerAdapter;
    private int currentPosition = 0;//当前viewPager的current item
    // Only onCreate sets this, from the intent or saved state; swiping changes currentPosition
    // instead, and onSaveInstanceState stores this value.
    private int currentIndex;//传递的index，特指相册点击的index，有可能与currentPosition相等

    // Null when the intent carries no list; getCount then reports 0 and the pager stays empty.
    private ArrayList<TimeAlbumDetailsResult.FeedItem> feedItems;
    private int userId;
    // The last moment detail fetched from the server; onShareClick reuses it while its id equals
    // the current item's moment id.
    private Moment moment;
    // Built lazily on the first tap of the more button and reused after that.
    private ArrayList<MenuDropItem> menuItems;
    // Tags stored on the menu items so the click handler can tell which entry was picked.
    private static String shareMenuTag = "menu_of_share";
    private static String saveMenuTag = "menu_of_save";

    // Percent dialog used while a photo (renderType 2) downloads.
    private PercentProgressDialog loadingDialog;
    // Dialog with a cancel button used while a video (renderType 3) downloads; percentText is the
    // text view inside it.
    private MaterialDialog progressDialog;
    private TextView percentText;
    // Created on the first download and reused; onDestroy cancels it.
    private Downloader downloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_activity_album_preview);
        // Intent extras are read first; when saved state exists, its values replace them.
        feedItems = getIntent().getParcelableArrayListExtra("feed_items");
        currentIndex = getIntent().getIntExtra("index", 0);
        userId = AccountManager.getInstance().getUser().mUId;
        if(savedInstanceState != null) {
            if(feedItems != null) {
                feedItems = savedInstanceState.getParcelableArrayList("feed_items");
            }
            currentIndex = savedInstanceState.getInt("index");
        }
        viewPager = (ViewPager) findViewById(R.id.vp_album_preview);
        pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // ViewPager keeps neighbouring pages alive, so a video on the page just left could keep
        // playing; only positions i - 1 and i + 1 are checked. Fragments are looked up by the tag
        // UiUtils.makeFragmentName builds from the pager id and the position. For example,
        // selecting page 4 stops players on pages 3 and 5.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                int previous = i - 1;
                if(previous >= 0) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(UiUtils.makeFragmentName(R.id.vp_album_preview, previous));
                    if(fragment instanceof MovieFragment) { ((MovieFragment)fragment).stopPlay(); }
                }
                int next = i + 1;

                if(next < pagerAdapter.getCount()) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(UiUtils.makeFragmentName(R.id.vp_album_preview, next));
                    if(fragment instanceof MovieFragment) { ((MovieFragment)fragment).stopPlay(); }
                }
                // The only place currentPosition changes, so the share and download code always
                // acts on the page last selected here.
                currentPosition = i;
            }
            @Override
            public void onPageScrollStateChanged(int i) {}
            @Override
            public void onPageScrolled(int i, float v, int i2) {}
        });
        findViewById(R.id.iv_vp_album_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // An index outside 0..count-1 is ignored and the pager stays on page 0. The listener is
        // registered before this jump, so the jump also goes through onPageSelected and sets
        // currentPosition.
        if(currentIndex >= 0 && currentIndex < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(currentIndex);
        }
        setupTopBar();
    }

    // topBar also serves as the anchor for the drop menu and is shown or hidden by taps on the
    // media.
    private void setupTopBar() {
        topBar = findViewById(R.id.topbar_album_preview);
        topBar.findViewById(R.id.iv_vp_album_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        topBar.findViewById(R.id.iv_vp_album_preview_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreMenu();
            }
        });
    }

    private void initMenuItems() {
        menuItems = new ArrayList<>();
        MenuDropItem menuItem = new MenuDropItem(R.drawable.shequ_ic_more_xq_share_black,
                "分享");
        menuItem.setTag(shareMenuTag);
        menuItems.add(menuItem);

        menuItem = new MenuDropItem(R.drawable.shequ_ic_more_xq_edit_black,
                "保存到手机");
        menuItem.setTag(saveMenuTag);
        menuItems.add(menuItem);
    }

    // The tag is compared with TextUtils.equals, which is null-safe, so an item without a tag does
    // nothing. Each action records its analytics event after it starts.
    private void showMoreMenu() {
        if(menuItems == null) {
            initMenuItems();
        }

        new MenuDrop().setStyle(new MenuDropStyle()).setItems(menuItems).setOnItemClickListener(new MenuDrop.OnItemClickListener() {
            @Override
            public void onItemClick(int i, MenuDropItem menuItem) {
                String tag = menuItem.getTag();
                if (TextUtils.equals(tag, shareMenuTag)) {
                    shareMoment();
                    analyse("相册-分享");
                } else if (TextUtils.equals(tag, saveMenuTag)) {
                    downloadToAlbum();
                    analyse("相册-保存");
                }
            }
        }).show(this, topBar);
    }

    // INVISIBLE rather than GONE keeps the bar's space in the layout, so the pager does not resize
    // when the bar is toggled.
    private void toggleTopBar() {
        if(topBar.getVisibility() == View.VISIBLE) {
            topBar.setVisibility(View.INVISIBLE);
        }else {
            topBar.setVisibility(View.VISIBLE);
        }
    }

    private class PreviewPagerAdapter extends BaseFragmentPagerAdapter {

        public PreviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * renderType 3 becomes a video player built from the play URL that ActivityUtils derives
         * and the video's cover. Any other value, including types that share and download ignore,
         * becomes an image page built from the photo URL plus the preview suffix. Taps on either
         * kind toggle the top bar.
         */
        @Override public Fragment createFragment(int position) {
            Fragment fragment = null;
            final TimeAlbumDetailsResult.FeedItem feedItem = feedItems.get(position);
            if(feedItem.renderType == 3) {
                MovieFragment vplayer = MovieFragment.newInstance(
                        ActivityUtils.getPlayUrl(feedItem.getVideo()), feedItem.getVideo().cover);
                vplayer.setOnVideoClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleTopBar();
                    }
                });
                fragment = vplayer;
            }else {
                ViewPagerFragment viewPagerFragment = ViewPagerFragment.
                        newInstance(feedItem.getPhoto().url + ImageSuffix.PREVIEW, Color.parseColor("#26252c"), false, "!1920.jpg");
                viewPagerFragment.setOnImageClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleTopBar();
                    }
                });
                fragment = viewPagerFragment;
            }
            return fragment;
        }

        /**
         * A null list counts as 0 pages, which also makes the index check in onCreate skip
         * setCurrentItem.
         */
        @Override public int getCount() {
            if (feedItems == null)
                return 0;
            return feedItems.size();
        }
    }


    private void shareMoment() {
        // Pauses the current video so it doesn't keep playing under the share dialog.
        pauseVideo();
        showShareDialog(this, null);
    }

    @Override
    public void onShareClick(final int type) {
        // The moment id comes from the current page. If the cached moment has the same id, it is
        // shared without a request. For example, sharing the same photo twice fetches its detail
        // once, while swiping to an item of another moment triggers loadMomentDetail.
        final String momentId = getMomentId(currentPosition);
        if(moment != null && TextUtils.equals(moment.getMomentId(), momentId)) {
            shareToPlatform(type);
        }else {
            loadMomentDetail(momentId, new NetCallback<MomentDetail>() {
                @Override
                public void onSuccess(MomentDetail result) {
                    if (result.isSuccess()) {
                        // The fetched moment is cached and stamped with the local user id before
                        // sharing. The loading dialog opened by loadMomentDetail stays up until
                        // onBitmapReady dismisses it.
                        moment = result.mRecordItem.getMomentInfo();
                        moment.setLocalUserId(userId);
                        shareToPlatform(type);
                    } else {
                        // On a failed result or a network error, the dialog opened by
                        // loadMomentDetail is closed here, because the share task that would close
                        // it never runs.
                        dismissLoadingDialog();
                        ToastUtils.showToast(result.mMessage);
                    }
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Exception e) {
                    dismissLoadingDialog();
                }
            });
        }
    }


    private void shareToPlatform(final int type) {
        // decodeBitmap runs on a worker thread and sets imageUrl; onPostExecute then runs on the
        // main thread, where onBitmapReady reads that field.
        AsyncTask asyncTask = new AsyncTask() {
            String imageUrl = null;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return decodeBitmap((Void[])params);
            }

            @Override protected void onPostExecute(Object bw) {
                onBitmapReady((Bitmap) bw);
            }

            protected Bitmap decodeBitmap(Void... args) {
                Bitmap image = null;
                if (moment != null) {
                    // Uses the current page's item to choose between the video and photo branches,
                    // while the share data itself comes from the cached moment.
                    TimeAlbumDetailsResult.FeedItem item = feedItems.get(currentPosition);
                    if(item.renderType == 3) {
                        imageUrl = moment.getVideo().getThumbUrlOrPath();
                        // Video: imageUrl is the thumbnail, and a bitmap is decoded only when type
                        // is neither 3 nor 4, so for those two types the bitmap passed on is null.
                        if(type != 4 && type != 3) {
                            image = ActivityUtils.createThumbBitmap(imageUrl);
                        }
                    }else if(item.renderType == 2) {
                        // Photo: imageUrl is the first photo plus the share suffix, and a combined
                        // thumbnail bitmap of the photos is built only for type 4. With no photos,
                        // both stay null.
                        if(!CollectionUtils.isEmpty(moment.getPhotos())) {
                            imageUrl = moment.getPhotos().get(0).getUrl() + ImageSuffix.SHARE;
                            if(type == 4) {
                                image = ActivityUtils.createPhotoThumbBitmap(moment.getPhotos());
                            }
                        }
                    }

                }
                return image;
            }

            protected void onBitmapReady(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                dismissLoadingDialog();
                if (moment != null) {
                    // Type 3 is shared with the moment's long title; every other type uses
                    // shareTitle.
                    if(type == 3) {
                        share(type, moment.shareContent,
                                moment.shareUrl, imageUrl, moment.shareLongTitle, bitmap);
                    }else {
                        share(type, moment.shareContent,
                                moment.shareUrl, imageUrl, moment.shareTitle, bitmap);
                    }
                }
            }
        };
        UiUtils.executeTask(asyncTask, new Void[]{});
        // Called right after the task is scheduled, so the base class handling runs before the
        // bitmap is ready.
        super.onShareClick(type);
    }
    private void pauseVideo() {
        // Unlike onPageSelected, which stops neighbours, this only pauses the player on the
        // current page.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(UiUtils.makeFragmentName(R.id.vp_album_preview, currentPosition));
        if(fragment instanceof MovieFragment) {
            ((MovieFragment)fragment).pausePlay();
        }
    }

    /**下载到相册开始**/
    private void downloadToAlbum() {
        // Pauses first, so playback stops even if the save is then refused for lack of network.
        pauseVideo();
        if (!NetworkUtils.isNetworkAvailable(UiUtils.getAppContext())) {
            ToastUtils.showToast(R.string.no_net_work_to_download);
            return;
        }
        // On a connection other than Wi‑Fi, the user must confirm before the permission check and
        // download start; on Wi‑Fi they start at once.
        if (!NetworkUtils.isWifi(UiUtils.getAppContext())) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.b(R.string.no_wifi_tip).f(R.string.continue_to_download).a(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    TimeAlbumPermissionHelper.saveCurrentItemWithCheck(TimeAlbumPreviewActivity.this);
                }
            }).g(R.string.stop_download);
            builder.c();
        }else {
            TimeAlbumPermissionHelper.saveCurrentItemWithCheck(this);
        }
    }

    private void startDownload() {
        String url = null;
        String filePath = null;
        // Guards against a missing list or a stale position; getFeedType and getMomentId use the
        // same checks.
        if(CollectionUtils.isEmpty(feedItems) || currentPosition >= feedItems.size()) {
            return;
        }
        TimeAlbumDetailsResult.FeedItem feedItem = feedItems.get(currentPosition);
        if(feedItem.renderType == 3) {
            // The video URL is chosen by connection: wifiUrl on Wi‑Fi, mobileUrl otherwise,
            // falling back to url when the chosen one is empty. If all are empty, nothing is
            // saved.
            if (NetworkUtils.isWifi(UiUtils.getAppContext())) {
                //wifi
                url = feedItem.getVideo().wifiUrl;
            }else {
                //2G,3G,4G
                url = feedItem.getVideo().mobileUrl;
            }
            if (TextUtils.isEmpty(url)) {
                url = feedItem.getVideo().url;
            }
            if (TextUtils.isEmpty(url)) {
                return;
            }

            // the file name is built from the url without its query string
            String fileUrl = url;
            if(url.contains("?")){
                fileUrl = url.substring(0, url.indexOf("?"));
            }

            // The name hashes the URL without its query, so ".../a.mp4?t=1" and ".../a.mp4?t=2"
            // map to the same file and the second save is reported as already present.
            filePath = StorageUtils.getDownloadDir() + File.separator + "video_download_" + md5Hex(fileUrl) + ".mp4.temp";
            // A leftover temp file is deleted and the download starts over; an existing finished
            // file stops here with a toast.
            boolean exits = cleanupTempFile(filePath);
            if (exits) {
                ToastUtils.showToast(R.string.video_exits);
                return;
            }
        }else if(feedItem.renderType == 2) {
            if (!TextUtils.isEmpty(feedItem.getPhoto().url)) {
                // For photos the hash covers the URL with its suffix, and the query string is not
                // stripped.
                url = feedItem.getPhoto().url + "!1920.jpg";
            } else {
                return;
            }

            filePath = StorageUtils.getDownloadDir() + File.separator + "pic_download_" + md5Hex(url)
                    + ".jpg.temp";
            boolean exits = cleanupTempFile(filePath);
            if (exits) {
                ToastUtils.showToast(R.string.pic_exits);
                return;
            }
        }
        if(downloader == null) {
            downloader = new Downloader();
        }
        // url is still null when renderType is neither 2 nor 3, so such items start no download
        // and show no dialog.
        if(!TextUtils.isEmpty(url)) {
            // The dialog matches the item type: videos get the cancellable progress dialog, and
            // photos the percent dialog. Both start at 0%.
            if(getFeedType() == 3) {
                showDownloadProgress(0);
            }else if(getFeedType() == 2) {
                showLoadingPercent(0);
            }
            // A final copy of the path, so the listener can rename or check the temp file later.
            final String path = filePath;
            downloader.download(url, filePath, new Downloader.DownloadListener() {
                @Override
                public void onComplete() {
                    if(getFeedType() == 3) {
                        progressDialog.dismiss();
                    }else if(getFeedType() == 2) {
                        loadingDialog.dismiss();
                    }
                    File fileTemp = new File(path);
                    File file = new File(path.replace(".temp", ""));
                    // The rename happens only when the temp file exists and no finished file
                    // exists yet. If either check fails, or renameTo returns false, a storage
                    // failure toast is shown and the file is not registered.
                    if (!fileTemp.exists() || file.exists() || !fileTemp.renameTo(file)) {
                        ToastUtils.showToast(R.string.save_failed_storage);
                        return;
                    }
                    // The finished file's absolute path goes to ActivityUtils.notifyMediaScanner
                    // before the success toast.
                    ActivityUtils.notifyMediaScanner(TimeAlbumPreviewActivity.this, file.getAbsolutePath());
                    ToastUtils.showToast(R.string.saved_album_success);
                }

                @Override
                public void onFailure() {
                    if(getFeedType() == 3) {
                        progressDialog.dismiss();
                    }else if(getFeedType() == 2) {
                        loadingDialog.dismiss();
                    }
                    // The network-failure toast appears only when the temp file is not on disk.
                    if (!isFileExists(path)) {
                        ToastUtils.showToast(R.string.save_failed_net_work);
                    }
                }

                @Override
                public void onProgress(float percent) {
                    // NumberFormat's percent instance multiplies by 100, so 0.42 is shown as
                    // "42%".
                    if(getFeedType() == 3) {
                        showDownloadProgress(percent);
                    }else if(getFeedType() == 2) {
                        showLoadingPercent(percent);
                    }
                }
            });
        }
    }

    private void showDownloadProgress(float percent) {
        // Built once and reused across downloads; percentText is kept so later progress calls only
        // update the text.
        if (progressDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            View progressDialogView = LayoutInflater.from(this).inflate(R.layout.layout_download_progress_dialog, null);
            percentText = (TextView) progressDialogView.findViewById(R.id.tv_percent);
            builder.customView(progressDialogView, true)
                    .f(R.string.cancel_download)
                    .a(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Cancelling stops the downloader and then asks the user. The dialog's
                            // other button restarts the save through the permission helper, and
                            // startDownload then deletes the partial temp file and downloads from
                            // the start.
                            if (downloader != null) {
                                downloader.cancel();
                            }
                            showCancelDownloadDialog();
                        }
                    }).b(false).a(false);
            progressDialog = builder.b();
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        percentText.setText(NumberFormat.getPercentInstance().format(percent));
    }

    private void showCancelDownloadDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.b(R.string.continue_ask).f(R.string.i_have_patience).a(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                TimeAlbumPermissionHelper.saveCurrentItemWithCheck(TimeAlbumPreviewActivity.this);
            }
        }).g(R.string.cancel_download).b(false).a(false);
        builder.c();
    }

    private void showLoadingPercent(float percent) {
        // Created once with the first percent, then reused; later calls show it if hidden and
        // update the text.
        if(loadingDialog == null) {
            loadingDialog = new PercentProgressDialog(this, NumberFormat.getPercentInstance().format(percent));
        }
        if(!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setPercent(NumberFormat.getPercentInstance().format(percent));
    }

    private int getFeedType() {
        // Returns 0 for an empty list or an out-of-range position, so neither the video nor the
        // photo dialog branch matches.
        int result = 0;
        if(!CollectionUtils.isEmpty(feedItems)) {
            if(currentPosition < feedItems.size()) {
                TimeAlbumDetailsResult.FeedItem feedItem = feedItems.get(currentPosition);
                result = feedItem.renderType;
            }
        }
        return result;
    }

    /**
     * 取得moment id
     */
    private String getMomentId(final int currentPosition) {
        // Returns null for an empty list, an out-of-range position, or a renderType other than 2
        // or 3. Otherwise the numeric moment id of the photo or video is turned into a string.
        String momentId = null;
        if(!CollectionUtils.isEmpty(feedItems)) {
            if(currentPosition < feedItems.size()) {
                TimeAlbumDetailsResult.FeedItem feedItem = feedItems.get(currentPosition);
                if(feedItem.renderType == 2) {
                    momentId = String.valueOf(feedItem.getPhoto().momentId);
                }else if(feedItem.renderType == 3) {
                    momentId = String.valueOf(feedItem.getVideo().momentId);
                }
            }
        }
        return momentId;
    }

    private void loadMomentDetail(String momentId, final NetCallback<MomentDetail> callback) {
        // The loading dialog is opened after the request is sent, and the callback must close it
        // on every outcome.
        sendRequest(new MomentDetailRequest(userId, momentId), callback);
        showLoadingDialog();
    }

    // deletes a leftover temp file; otherwise reports whether the finished file is already there
    private boolean cleanupTempFile(final String pathname) {
        // For example, with "pic_download_<hash>.jpg.temp" present, the file is deleted and false
        // is returned; with only "pic_download_<hash>.jpg" present, true is returned.
        File file = new File(pathname);
        boolean exists;
        if (file.exists()) {
            exists = false;
            file.delete();
        } else {
            exists = new File(pathname.replace(".temp", "")).exists();
        }
        return exists;
    }

    private boolean isFileExists(final String path) {
        return new File(path).exists();
    }

    private String md5Hex(String str) {
        // okio encodes the string as UTF-8, hashes it with MD5 and returns 32 lowercase hex
        // characters. Equal URLs therefore always give equal file names.
        String _md5 = ByteString.encodeUtf8(str).md5().hex();
        return _md5;
    }

    @Override
    protected void onDestroy() {
        // Cancels any download still running when the activity goes away.
        if (downloader != null) {
            downloader.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only when a list exists, which matches the null check in onCreate before
        // restoring the list.
        if(feedItems != null) {
            outState.putParcelableArrayList("feed_items", feedItems);
            outState.putInt("index", currentIndex);
        }
    }

    public void saveCurrentItem() {
        startDownload();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result goes to TimeAlbumPermissionHelper, which decides whether the save continues.
        TimeAlbumPermissionHelper.onRequestPermissionsResult(TimeAlbumPreviewActivity.this, requestCode, grantResults);

    }
    public void showRationale(final permissions.dispatcher.PermissionRequest request) {
        // Explains why storage permission is needed; the confirm button passes control back to the
        // permission request.
        new MaterialDialog.Builder(this).b(R.string.external_storage_permission)
                .f(R.string.go_to_setting).a(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                request.a();
            }
        }).c();
    }
    public void showSettingsDialog() {
        showSettingsGuide(TimeAlbumPreviewActivity.this, R.string.go_to_setting);
    }

    private void showSettingsGuide(final Activity activity, int msgResourceId) {
        // A null activity shows nothing. The dialog cannot be dismissed by tapping outside, so the
        // user must pick settings or cancel.
        if (activity != null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.a(R.string.request_for_permission).a(false)
                    .b(msgResourceId)
                    .f(R.string.go_to_setting)
                    .a(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // This opens this app's details page in settings.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        }
                    }).g(R.string.cancel).c();
        }
    }

    public void onPermissionDenied() {

    }
}
