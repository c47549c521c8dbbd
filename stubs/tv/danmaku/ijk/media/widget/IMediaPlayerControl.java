/* Stand-in for the ijkplayer sample widgets (not served). Replaces tv.danmaku.ijk.media.widget.IMediaPlayerControl:
 * what a media controller drives; IjkVideoView implements it. Play state 0 = playing, 1 = paused or finished. */
package tv.danmaku.ijk.media.widget;

public interface IMediaPlayerControl {
    void start();

    void pause();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int pos);

    boolean isPlaying();

    int getBufferPercentage();

    boolean isInPlaybackState();

    int getAspectRatio();

    void setAspectRatio(int aspectRatio);

    void addOnPlayStateChangedListener(OnPlayStateChangedListener listener);

    interface OnPlayStateChangedListener {
        void onChanged(int state);
    }
}
