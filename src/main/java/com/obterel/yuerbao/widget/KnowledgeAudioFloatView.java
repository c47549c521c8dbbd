/*
 * A floating mini player bar with a play/pause button and a close button that forwards clicks to
 * an AudioHandler supplied by the host. The host switches the look with showPlaying and
 * showPaused; the view itself only hides itself on close. A click anywhere else on the bar opens
 * the player detail page through the router, unless the current page already shows the same audio,
 * as set by setPageAudioId. Each handled click is logged through trackClick before its action
 * runs. Until setAudioHandler is called, clicks do nothing.
 */
package com.obterel.yuerbao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.player.utils.PlayerUtils;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.yuerbaobase.R;

public class KnowledgeAudioFloatView extends FrameLayout implements View.OnClickListener {
    private ImageView playPauseButton;
    private View closeButton;

    private AudioHandler audioHandler;
    /**
     * The audio id of the page hosting the view; it stays 0 until setPageAudioId is called.
     */
    private int pageAudioId;

    public KnowledgeAudioFloatView(Context context) {
        this(context, null);
    }

    public KnowledgeAudioFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KnowledgeAudioFloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Attaches the inflated layout to this view, so the buttons below can be found.
        LayoutInflater.from(getContext()).inflate(R.layout.yuer_knowledge_aduio_status_hint, this, true);
        playPauseButton = (ImageView) findViewById(R.id.media_play_pause_button);
        closeButton = findViewById(R.id.media_close_button);

        playPauseButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The bar itself shares this listener, so a click outside the two buttons falls to the
        // detail-page branch.
        setOnClickListener(this);
    }

    /**
     * Also makes the bar visible again if it was hidden, for example after a close; the close
     * button is hidden while playing.
     */
    public void showPlaying() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        playPauseButton.setImageResource(R.drawable.ic_yuer_audio_stop);
        closeButton.setVisibility(View.GONE);
    }

    /**
     * Does not change the bar's visibility, so a closed bar stays hidden.
     */
    public void showPaused() {
        playPauseButton.setImageResource(R.drawable.ic_yuer_audio_paly);
        closeButton.setVisibility(View.VISIBLE);
    }

    public void setAudioHandler(AudioHandler audioHandler) {
        this.audioHandler = audioHandler;
    }

    @Override
    public void onClick(View v) {
        // Without a handler every click, including close, is ignored and not logged.
        if (audioHandler != null) {
            int id = v.getId();
            // Logging runs before the action, so isPlayFinished reflects the state before
            // toggling.
            trackClick(id);
            if (id == R.id.media_play_pause_button) {
                // true marks the toggle as chosen by the user; the handler is then asked to show
                // the paused state.
                audioHandler.togglePlay(true);
                audioHandler.showPausedState();
            } else if (id == R.id.media_close_button) {
                    audioHandler.onClose();
                setVisibility(GONE);
            } else {
                //点击打开详情页,如果在相同的页面,则不执行操作
                if (audioHandler.getAudioId() != pageAudioId) {
                    String url = PlayerUtils.getDetailUrl();
                    HBRouter.open(ActivityHelper.getTopActivity(), url);
                }
            }
        }
    }

    private void trackClick(int id){
        if (id == R.id.media_play_pause_button) {
            // A finished track counts as a replay click; otherwise the click counts as a pause
            // click.
            if (audioHandler.isPlayFinished()){
                AnalyseManager.getInstance().onEventWithPage(ActivityHelper.getTopActivity(), "快捷播放器重新播放按钮点击", null);
            }else {
                AnalyseManager.getInstance().onEventWithPage(ActivityHelper.getTopActivity(), "快捷播放器暂停按钮点击", null);
            }
        } else if (id == R.id.media_close_button) {
            AnalyseManager.getInstance().onEventWithPage(ActivityHelper.getTopActivity(), "快捷播放器关闭按钮点击", null);
        }else {
            AnalyseManager.getInstance().onEventWithPage(ActivityHelper.getTopActivity(), "快捷播放器详情页入口按钮点击", null);
        }
    }

    /**
     * Supplied by the host to control playback; this view calls it only from click handling.
     */
    public interface AudioHandler {
        /**
         * 获取音频的id
         */
        int getAudioId();

        /**
         * 切换播放状态
         */
        void togglePlay(boolean userSelected);

        /**
         * 显示停止播放状态时的ui
         */
        void showPausedState();

        /**
         * 关闭播放
         */
        void onClose();

        /**
         * 是否自然结束后的再次播放
         */
        boolean isPlayFinished();
    }

    public void setPageAudioId(int pageAudioId) {
        this.pageAudioId = pageAudioId;
    }
}
