/*
 * Lists music tracks below two fixed rows: position 0 clears the selection and position 1 opens
 * MoreMusicActivity. Track rows start at position 2, and a row's track is items[position -
 * HEADER_COUNT]. Clicking a track whose file is cached marks it selected and reports it to the
 * listener. Otherwise the file is downloaded straight to its cache path, tracked in
 * downloadingTasks, and the click is replayed on completion so the track is selected.
 */
package com.valsaro.android.cameraview.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.android.base.adapter.LoadMoreRecyclerAdapter;
import com.valsaro.android.cameraview.R;
import com.valsaro.android.cameraview.music.MoreMusicActivity;
import com.valsaro.android.cameraview.music.utils.MusicCacheUtils;
import com.valsaro.android.cameraview.widget.CircleProgressBar;
import com.valsaro.android.net.downlaod.Downloader;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.videosdk.edit.video.model.ShortVideoMusic;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicListAdapter extends LoadMoreRecyclerAdapter<ShortVideoMusic> {

  private final int TYPE_MUSIC = 0;
  private final int TYPE_NO_MUSIC = 1;
  private final int TYPE_MORE_MUSIC = 2;
  /**
   * Rows before the first track; every conversion between adapter position and item index
   * subtracts this.
   */
  private final int HEADER_COUNT = 2;
  /**
   * Null means the no-music row is the highlighted one.
   */
  private ShortVideoMusic selectedMusic = null;
  private OnMusicSelectedListener selectionListener;

  /**
   * A url key switches that row from its tag text to the progress bar, and it also blocks a second
   * download of the same url.
   */
  private Map<String, Downloader> downloadingTasks = new HashMap<>();

  public MusicListAdapter(Context context, List<ShortVideoMusic> datas) {
    super(context, datas);
  }

  public void setSelectionListener(OnMusicSelectedListener listener) {
    selectionListener = listener;
  }

  /**
   * Only stores the value; rows show it the next time they are bound.
   */
  public void setSelectedMusic(ShortVideoMusic selectedMusic) {
    this.selectedMusic = selectedMusic;
  }

  @Override public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    return new MusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_item, parent, false));
  }

  @Override public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
    int viewType = getViewType(position);
    final MusicViewHolder vh = (MusicViewHolder) holder;
    if (viewType == TYPE_NO_MUSIC) {
      vh.icon.setVisibility(View.VISIBLE);
      vh.positionText.setVisibility(View.GONE);
      vh.progressBar.setVisibility(View.GONE);
      vh.typeText.setVisibility(View.GONE);
      vh.nameText.setText("无音乐");
      // The check icon and red text go to this row only while no track is selected.
      vh.icon.setImageResource(selectedMusic == null ? R.drawable.social_ic_sel : R.drawable.social_ic_none_music);
      vh.nameText.setTextColor(context.getResources().getColor(selectedMusic == null ? R.color.bg_red : android.R.color.white));
      vh.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          trackEvent(0, "配乐-无音乐");
          // Clears the selection, rebinds every row so the highlight moves, then reports null to
          // the listener.
          selectedMusic = null;
          notifyDataSetChanged();
          if (selectionListener != null) {
            selectionListener.onMusicSelected(selectedMusic);
          }
        }
      });
      vh.arrowView.setVisibility(View.GONE);
    } else if (viewType == TYPE_MORE_MUSIC) {
      vh.icon.setVisibility(View.VISIBLE);
      vh.positionText.setVisibility(View.GONE);
      vh.progressBar.setVisibility(View.GONE);
      vh.typeText.setVisibility(View.GONE);
      vh.nameText.setText("更多音乐");
      vh.icon.setImageResource(R.drawable.social_ic_funfalt_more_music);
      vh.nameText.setTextColor(context.getResources().getColor(android.R.color.white));
      vh.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          trackEvent(0, "配乐-更多音乐");
          context.startActivity(new Intent(context, MoreMusicActivity.class));
        }
      });
      vh.arrowView.setVisibility(View.VISIBLE);
    } else if (viewType == TYPE_MUSIC) {
      vh.arrowView.setVisibility(View.GONE);
      // Position 2 maps to items[0], position 3 to items[1], and so on.
      final ShortVideoMusic music = items.get(position - HEADER_COUNT);
      // Compared by id, not by reference, so a track passed in from elsewhere still highlights its
      // row.
      boolean selected = selectedMusic != null && selectedMusic.id == music.id;
      if (downloadingTasks.containsKey(music.url)) {
        vh.typeText.setVisibility(View.GONE);
        vh.progressBar.setVisibility(View.VISIBLE);
      } else {
        vh.typeText.setVisibility(View.VISIBLE);
        vh.progressBar.setVisibility(View.GONE);
      }
      if (selected) {
        vh.positionText.setVisibility(View.GONE);
        vh.icon.setVisibility(View.VISIBLE);
        vh.icon.setImageResource(R.drawable.social_ic_sel);
      } else {
        vh.positionText.setVisibility(View.VISIBLE);
        // A 1-based, zero-padded number among tracks: position 2 shows "01" and position 12 shows
        // "11".
        vh.positionText.setText(String.format("%02d", position + 1 - HEADER_COUNT));
        vh.icon.setVisibility(View.GONE);
      }
      vh.typeText.setText(music.tag);
      vh.nameText.setText(music.name);
      vh.nameText.setTextColor(context.getResources().getColor(selected? R.color.bg_red : android.R.color.white));
      vh.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          Map<String, Object> params = new HashMap<>();
          params.put("musicid", music.id);
          trackEventWithParams(position, "更多音乐-音乐选择", params);
          handleItemClick(position);
        }
      });
    }
  }

  private void handleItemClick(int position) {
    // Header rows and positions past items.size() + 2 are ignored, which also protects the replay
    // from onComplete.
    if (position < HEADER_COUNT || position >= getDataCount()) {
      return;
    }
    final ShortVideoMusic music = items.get(position - HEADER_COUNT);
    if (TextUtils.isEmpty(music.url)) {
      ToastUtils.showShortToast("获取在线音乐路径失败");
      return;
    }
    String cachePath = MusicCacheUtils.getCacheFilePath(music.url);
    if (TextUtils.isEmpty(cachePath)) {
      ToastUtils.showShortToast("获取在线音乐路径失败");
      return;
    }
    // Recorded once the url and cache path are valid, whether the file is cached or about to be
    // downloaded.
    MusicCacheUtils.recordClick(music);
    File file = new File(cachePath);
    if (file.exists()) {
      selectedMusic = music;
      notifyDataSetChanged();
      if (selectionListener != null) {
        selectionListener.onMusicSelected(selectedMusic);
      }
    } else {
      // A click on a row already downloading is ignored.
      if (!downloadingTasks.containsKey(music.url)) {
        startDownload(music.name, music.url, cachePath, position);
      }
    }
  }

  private void startDownload(final String name, final String url, final String cachePath,
                             final int position) {
    Downloader downloader = new Downloader();
    downloadingTasks.put(url, downloader);
    downloader.download(url, cachePath, new Downloader.DownloadListener() {
      @Override
      public void onComplete() {
        // 下载完成后自动选中音乐
        if (isContextFinished()) {
          return;
        }
        downloadingTasks.remove(url);
        // The file now exists, so replaying the click at the position captured at bind time
        // selects the track and notifies the listener.
        handleItemClick(position);
        notifyDataSetChanged();
      }

      @Override
      public void onFailed() {
        if (isContextFinished()) {
          return;
        }
        downloadingTasks.remove(url);
        ToastUtils.showShortToast(name + "-下载失败");
        // Only a visible holder is touched; a row scrolled off screen gets its state from
        // downloadingTasks when it is bound again.
        MusicViewHolder vh = (MusicViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (vh != null) {
          vh.typeText.setVisibility(View.VISIBLE);
          vh.progressBar.setVisibility(View.GONE);
        }
      }

      @Override
      public void onProgress(float progress) {
        if (isContextFinished()) {
          return;
        }
        MusicViewHolder vh = (MusicViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (vh != null) {
          vh.typeText.setVisibility(View.GONE);
          vh.progressBar.setVisibility(View.VISIBLE);
          // The progress value is scaled to an integer, so 0.42 becomes 42.
          vh.progressBar.setProgress((int) (progress*100));
        }
      }
    });
  }

  private boolean isContextFinished() {
    // Only an Activity context can count as finishing; any other context lets callbacks proceed.
    return context instanceof Activity && ((Activity) context).isFinishing();
  }

  @Override
  public int getViewType(int position) {
    if (position == 0) {
      return TYPE_NO_MUSIC;
    } else if (position == 1) {
      return TYPE_MORE_MUSIC;
    }
    return TYPE_MUSIC;
  }

  @Override
  public int getDataCount() {
    // Includes the two header rows, so an empty list still shows both of them.
    return items.size() + HEADER_COUNT;
  }

  private class MusicViewHolder extends RecyclerView.ViewHolder {

    CircleProgressBar progressBar;
    ImageView icon;
    TextView positionText;
    TextView nameText;
    TextView typeText;
    View arrowView;

    public MusicViewHolder(View view) {
      super(view);
      progressBar = (CircleProgressBar) view.findViewById(R.id.download_progress);
      // 18dp is used for the width, the height and the progress stroke.
      int size = ScreenUtils.dpToPx(18);
      progressBar.setSize(size, size);
      progressBar.setProgressWidth(size);
      progressBar.setCircleBackgroundEnabled(true);
      icon = (ImageView) view.findViewById(R.id.iv_mix_music_icon);
      positionText = (TextView) view.findViewById(R.id.tv_mix_music_position);
      nameText = (TextView) view.findViewById(R.id.tv_mix_music_name);
      typeText = (TextView) view.findViewById(R.id.tv_mix_music_type);
      arrowView = view.findViewById(R.id.iv_right_arrow);
    }
  }

  /**
   * Receives the chosen track, or null when the no-music row is clicked.
   */
  public interface OnMusicSelectedListener {

    void onMusicSelected(ShortVideoMusic music);
  }
}
