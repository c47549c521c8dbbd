/*
 * Shows a tabbed catalog of online music and lets the user preview and pick one track, after a
 * storage-permission check that MoreMusicPermissions runs from the empty view's fetch-start
 * callback. Once permission is granted, loadMusicTabs fetches the tab list and fills a ViewPager
 * with one MusicListFragment per tab. selectMusic plays a track whose file is already cached, or
 * downloads it to a temporary file, renames it into the cache and then plays it. Download and
 * selection status go out as MusicUpdateEvent posts on the default EventBus. Playback follows
 * onResume/onPause, and finish posts the chosen track, cancels downloads and releases the player.
 */
package com.valsaro.android.cameraview.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.AnalysePagerAdapter;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.cameraview.R;
import com.valsaro.android.cameraview.music.event.MusicSelectedEvent;
import com.valsaro.android.cameraview.music.event.MusicUpdateEvent;
import com.valsaro.android.cameraview.music.fragment.MusicListFragment;
import com.valsaro.android.cameraview.music.model.MusicTabsResult;
import com.valsaro.android.cameraview.music.request.MusicTabsRequest;
import com.valsaro.android.cameraview.music.utils.MusicCacheUtils;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.downlaod.Downloader;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.videosdk.edit.video.model.ShortVideoMusic;
import com.valsaro.android.widget.EmptyView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permissions.dispatcher.PermissionRequest;

@Router(value = "yb/video/music_more", bundleName = "CameraView")
@AnalysePage(pageName = "更多音乐")
public class MoreMusicActivity extends SwipeBackActivity {

  private SmartTabLayout tabLayout;
  private EmptyView emptyView;
  private ViewPager viewPager;
  /**
   * Last track whose cached file was confirmed and passed to startPlayback; it is read by
   * startPlayback, by new tab fragments and by finish.
   */
  private ShortVideoMusic currentMusic;
  /**
   * Kept between calls so loadMusicTabs can tell whether a request is still in flight.
   */
  private MusicTabsRequest musicRequest;
  /**
   * Null whenever no player exists; releasePlayer sets it back to null.
   */
  private MediaPlayer mediaPlayer;
  /**
   * In-flight downloads keyed by music url; an entry exists from the start of a download until it
   * completes or fails, which is what isDownloading reports.
   */
  private Map<String, Downloader> downloadTasks = new HashMap<>();

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.music_activity_more);
    setCenterTitle("更多音乐");
    mToolBar.setBackgroundColor(Color.WHITE);

    tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
    viewPager = (ViewPager) findViewById(R.id.viewpager);
    emptyView = (EmptyView) findViewById(R.id.ev_empty);
    // Tab loading is not started directly: the fetch-start callback goes through the permission
    // check, which calls loadMusicTabs only once storage access is granted.
    emptyView.setFetchingListener(new EmptyView.FetchingListener() {
      @Override
      public void onFetchStart() {
        MoreMusicPermissions.requestStoragePermission(MoreMusicActivity.this);
      }

      @Override
      public void onFetchEnd() {
      }
    });
    emptyView.showLoading();
  }

  public void loadMusicTabs() {
    // A new request is built only when none exists or the previous one has finished, so repeated
    // triggers never queue two tab requests at once.
    if (musicRequest == null || musicRequest.isFinished()) { // not loading data
      musicRequest = new MusicTabsRequest();
      musicRequest.setRequestListener(new ResultCallback<MusicTabsResult>() {
        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess(MusicTabsResult result) {
          // The response can arrive after the activity is destroyed; returning early keeps the
          // callback away from dead views.
          if (isHostFinished()) {
            return;
          }

          if (result.isSuccess()) {
            // A successful response with a null or empty tab list shows the empty text instead of
            // an empty pager.
            if (CollectionUtils.isEmpty(result.mTabs)) {
              emptyView.showEmptyText(R.string.no_data, -1);
            } else {
              emptyView.setVisibility(View.GONE);
              showTabs(result.mTabs);
            }
          } else {
            // A server-side failure shows the error view and also toasts the server's message.
            showLoadError();
            ToastUtils.showShortToast(result.mMessage);
          }
        }

        @Override
        public void onError(Exception e) {
          if (isHostFinished()) {
            return;
          }

          showLoadError();
        }
      });
      addRequestToQueue(musicRequest);
    }
  }

  private void showTabs(final List<MusicTabsResult.Tab> tabs) {
    // The adapter is set before the tab layout is bound, because the tab layout takes its titles
    // from the pager's adapter.
    viewPager.setAdapter(new MusicTabPagerAdapter(getSupportFragmentManager(), tabs));
    tabLayout.setViewPager(viewPager);
  }

  private void showLoadError() {
    emptyView.showError(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        emptyView.showLoading();
      }
    });
  }

  private boolean isHostFinished() {
    return isActivityFinished();
  }

  /**
   * Called with a track picked in a list; a cached file starts playback at once, otherwise a
   * download runs and playback starts when it finishes.
   */
  public void selectMusic(final ShortVideoMusic music) {
    String cachePath = MusicCacheUtils.getCacheFilePath(music.url);
    // An empty cache path stops here with a toast: no download starts and no event is posted.
    if (TextUtils.isEmpty(cachePath)) {
      ToastUtils.showShortToast("获取在线音乐路径失败");
      return;
    }
    final File cacheFile = new File(cachePath);
    if (cacheFile.exists()) {
      // currentMusic must be set before startPlayback, which returns without playing when it is
      // null.
      currentMusic = music;
      startPlayback();
      EventBus.getDefault().post(new MusicUpdateEvent(1, music));
    } else {
      // The download goes to a sibling file, e.g. ".../a.mp3.temp" for ".../a.mp3", so a partial
      // download never passes the cacheFile.exists() check above.
      final String tempPath = cachePath + ".temp";
      Downloader downloader = new Downloader();
      // Registered before the download starts so isDownloading is already true for its first
      // progress event.
      downloadTasks.put(music.url, downloader);
      downloader.download(music.url, tempPath, new Downloader.DownloadListener() {
        @Override
        public void onComplete() {
          if (isActivityFinished()) {
            return;
          }

          File tempFile = new File(tempPath);
          // The track counts as ready only if the temp file exists and the rename into the cache
          // path succeeds; anything else posts status 2.
          boolean success = tempFile.exists() && tempFile.renameTo(cacheFile);
          if (success) {
            currentMusic = music;
            startPlayback();
            EventBus.getDefault().post(new MusicUpdateEvent(1, music));
          } else {
            EventBus.getDefault().post(new MusicUpdateEvent(2, music));
          }
          // The entry is removed on both outcomes of a completed download.
          downloadTasks.remove(music.url);
        }

        @Override
        public void onFailed() {
          if (isActivityFinished()) {
            return;
          }

          downloadTasks.remove(music.url);
          ToastUtils.showShortToast(music.name + "-下载失败");
          EventBus.getDefault().post(new MusicUpdateEvent(2, music));
        }

        @Override
        public void onProgress(float progress) {
          if (isActivityFinished()) {
            return;
          }

          // Status 3 carries the downloader's progress value along with the track.
          EventBus.getDefault().post(new MusicUpdateEvent(3, music, progress));
        }
      });
    }
  }

  /**
   * Matching is by url, so two ShortVideoMusic objects with the same url share one download state.
   */
  public boolean isDownloading(ShortVideoMusic music) {
    return downloadTasks.containsKey(music.url);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // startPlayback does nothing without a current track; otherwise it rebuilds the player, so
    // resuming restarts the track from the beginning.
    startPlayback();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pauses only a player that is playing; a player still preparing is left alone.
    pausePlayback();
  }

  @Override
  public void finish() {
    // The selection is posted before finishing so the listener receives the last track played
    // here; nothing is posted if no track was selected.
    if (currentMusic != null) {
      EventBus.getDefault().post(new MusicSelectedEvent(currentMusic));
    }
    super.finish();
    // Every pending download is cancelled and released, then the map is cleared so no later lookup
    // sees stale tasks.
    for (Downloader task : downloadTasks.values()) {
      task.cancel();
      task.release();
    }
    downloadTasks.clear();
    releasePlayer();
  }

  private boolean isActivityFinished() {
    return AndroidUtils.isActivityDestroyed(this);
  }

  private void pausePlayback() {
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    }
  }

  /**
   * Each call discards any earlier player and builds a new looping one for currentMusic's cached
   * file; preparation is asynchronous and onPrepared seeks to 0 and starts.
   */
  private void startPlayback() {
    if (currentMusic == null || isActivityFinished()) {
      return;
    }
    releasePlayer();
    // get audioManager
    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    // Focus is requested with no change listener, so focus loss elsewhere does not pause this
    // player.
    am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    try {
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setLooping(true);
      mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
          mediaPlayer.seekTo(0);
          mediaPlayer.start();
        }
      });
      mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
        @Override public boolean onError(MediaPlayer mp, int what, int extra) {
          ToastUtils.showShortToast("音乐播放失败，请重试！");
          // Returning false marks the error as unhandled, so MediaPlayer goes on to its completion
          // listener, which is not set here.
          return false;
        }
      });
      // The path is derived from the url again; callers reach here only after the file was found
      // or renamed into place.
      String path = MusicCacheUtils.getCacheFilePath(currentMusic.url);
      mediaPlayer.setDataSource(path);
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      // prepareAsync returns at once; playback begins only in onPrepared.
      mediaPlayer.prepareAsync();
      mediaPlayer.setVolume(1, 1);
    } catch (Exception e){
      releasePlayer();
      ToastUtils.showShortToast("音乐播放失败，请重试！");
    }
  }

  /**
   * Audio focus is abandoned only when a player existed, matching the request made in
   * startPlayback after its own release call.
   */
  private void releasePlayer() {
    if (mediaPlayer != null) {
      mediaPlayer.reset();
      mediaPlayer.release();
      mediaPlayer = null;
      AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      am.abandonAudioFocus(null);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The grant result goes to MoreMusicPermissions, which loads the tabs on success or shows the
    // denial hint.
    MoreMusicPermissions.handlePermissionResult(this, requestCode, grantResults);
  }

  /**
   * The positive button calls request.proceed(), which asks the system for the permission again.
   */
  void showWriteStoragePermissionRationale(final PermissionRequest request) {
    new MaterialDialog.Builder(this).content("请允许使用读写权限,以正常使用该功能").positiveText("去设置").onPositive(new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        request.proceed();
      }
    }).show();
  }

  /**
   * Shown after a denial with no rationale offered; the dialog leaves the activity open (false)
   * and the error view replaces the loading state.
   */
  void showStorageDeniedHint() {
    showPermissionSettingsDialog(this, R.string.string_permission_storage, false);
    emptyView.showError(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        emptyView.showLoading();
      }
    });
  }

  /**
   * Skipped for a destroyed activity. The dialog cannot be dismissed by back or outside touch, so
   * the user must choose. The positive button opens this app's system details screen, and the
   * negative button finishes the activity only when activityFinishAfterCancel is true.
   */
  private void showPermissionSettingsDialog(final Activity activity, int stringId,
      final boolean activityFinishAfterCancel) {
    if (AndroidUtils.isActivityDestroyed(activity)) {
      return;
    }

    new MaterialDialog.Builder(activity).title("权限申请").content(stringId).positiveText("去设置").onPositive(new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", activity.getPackageName(), null)));
      }
    }).negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        if (activityFinishAfterCancel) {
          activity.finish();
        }
      }
    }).cancelable(false).show();
  }

  /**
   * One page per tab, titled with the tab name; each page is a MusicListFragment built for the
   * tab's id.
   */
  private class MusicTabPagerAdapter extends AnalysePagerAdapter {

    private List<MusicTabsResult.Tab> tabs;

    private MusicTabPagerAdapter(FragmentManager fm, List<MusicTabsResult.Tab> tabs) {
      super(fm);
      this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
      MusicTabsResult.Tab tab = tabs.get(position);
      // currentMusic is read when the pager creates the page, so a fragment holds the selection as
      // it was at that moment.
      return MusicListFragment.newInstance(tab.mId, currentMusic);
    }

    @Override
    public int getCount() {
      return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return tabs.get(position).mName;
    }
  }
}
