/*
 * Shows the current playback queue as a dialog anchored to the bottom of the screen, and a tap on
 * an item plays it through the host activity's media controller. The queue first comes from
 * PlaybackUtil and is replaced by the controller's queue when the host is a PlayerBaseActivity. A
 * controller callback keeps the adapter's playing id and playing flag in step with metadata and
 * state changes. It is registered in onCreateView and unregistered in onDestroyView. Taps on items
 * and on the close button each log an analytics event with the same router and page parameters.
 */
package com.valsaro.android.audio.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.audio.R;
import com.valsaro.android.audio.adapter.PlaylistQueueAdapter;
import com.valsaro.android.audio.util.PlaybackUtil;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.base.fragment.BaseDialogFragment;
import com.valsaro.android.player.PlayerBaseActivity;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Album playlist dialog
 *
 */
public class PlaylistListDialogFragment extends BaseDialogFragment {

    private TextView titleView;
    private RecyclerView playlistView;
    private MediaControllerCompat mediaController;
    private PlaylistQueueAdapter playlistAdapter;

    public static PlaylistListDialogFragment newInstance() {
        PlaylistListDialogFragment fragment = new PlaylistListDialogFragment();
        // The style is set before the dialog is created, which DialogFragment requires for it to
        // take effect.
        fragment.setStyle(STYLE_NO_TITLE, R.style.AppTheme_NoActionBar_Dialog);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // Asks for no title bar on the dialog window before any content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.audio_fragment_dialog_playlist_list, container, false);
        titleView = (TextView) view.findViewById(R.id.playlist_title);
        playlistView = (RecyclerView) view.findViewById(R.id.playlist_list);
        playlistView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        playlistAdapter = new PlaylistQueueAdapter(this);
        if (getActivity() instanceof PlayerBaseActivity) {
            mediaController = ((PlayerBaseActivity) getActivity()).getMediaControllerCompat();
        }

        // This queue is the fallback shown when no media controller is available; a controller's
        // queue replaces it below.
        playlistAdapter.setData(PlaybackUtil.getQueue());
        playlistView.setAdapter(playlistAdapter);
        if (mediaController != null) {
            playlistAdapter.setData(mediaController.getQueue());
            // Because the callback is registered here, onDestroyView must remove it, or the
            // controller would keep calling into a destroyed view.
            mediaController.registerCallback(mediaCallback);

            MediaMetadataCompat metadata = mediaController.getMetadata();
            if (metadata != null) {
                // Marks the item whose media id matches the currently loaded metadata.
                playlistAdapter.setPlayingId(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
            }

            // Applies the current state once, because the callback only reports later changes.
            onPlaybackStateChanged(mediaController.getPlaybackState());
        }

        // An empty queue still opens the dialog, with a short toast and a count of zero in the
        // title.
        if (playlistAdapter.getDataCount() == 0) {
            ToastUtils.showShortToast("数据异常，请退出重试");
        }
        // The count is taken after the controller's queue has replaced the fallback; for example,
        // a queue of 8 items puts 8 in the title.
        titleView.setText(String.format("专辑列表 （%d）", playlistAdapter.getDataCount()));
         // Captured as a final local for the anonymous listener; when it is null, taps only log
         // the event.
         final MediaControllerCompat controller=mediaController;
        playlistAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Map<String, String> eventParams = new HashMap<>();
                eventParams.put("router", "router:bb/forum/audio_player");
                eventParams.put("page", "播放详情页");
                AnalyseManager.getInstance().onEventWithPage(this,"播放详情页_节目列表_节目", eventParams);
                if (controller != null) {
                    // Plays the tapped queue item by its media id through the transport controls,
                    // with no extras.
                    controller.getTransportControls().playFromMediaId(playlistAdapter.getItemAt(position).getDescription().getMediaId(), null);
                }
            }
        });

        view.findViewById(R.id.playlist_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> eventParams = new HashMap<>();
                eventParams.put("router", "router:bb/forum/audio_player");
                eventParams.put("page", "播放详情页");
                AnalyseManager.getInstance().onEventWithPage(this,"播放详情页_节目列表_关闭", eventParams);
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is sized in onResume, when the dialog window exists; it spans the full screen
        // width and leaves 285dp above it, so a 1920px screen at density 3 gives a height of 1920
        // − 855 = 1065px.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ScreenUtils.getScreenWidth();
        params.height = ScreenUtils.getScreenHeight() - AndroidUtils.dp2px(285.0F);
        params.gravity = Gravity.BOTTOM;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND; // setting this false can remove dim
        getDialog().getWindow().setAttributes(params);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Matches the registration in onCreateView; without a controller, nothing was registered.
        if (mediaController != null) {
            mediaController.unregisterCallback(mediaCallback);
        }
    }

    /**
     * Null states are ignored, and only the paused and playing states change the adapter's flag;
     * every other state leaves it as it was.
     */
    private void onPlaybackStateChanged(PlaybackStateCompat stateCompat) {
        if (stateCompat != null) {
            if (stateCompat.getState() == PlaybackStateCompat.STATE_PAUSED) {
                playlistAdapter.setPlaying(true);
            } else if (stateCompat.getState() == PlaybackStateCompat.STATE_PLAYING) {
                playlistAdapter.setPlaying(false);
            }
        }
    }

    /**
     * The field initialiser runs when the fragment is constructed, so the callback already exists
     * when onCreateView registers it.
     */
    private final MediaControllerCompat.Callback mediaCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            PlaylistListDialogFragment.this.onPlaybackStateChanged(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // Null metadata keeps the previous playing id.
            if (metadata != null) {
                playlistAdapter.setPlayingId(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
            }
        }
    };
}
