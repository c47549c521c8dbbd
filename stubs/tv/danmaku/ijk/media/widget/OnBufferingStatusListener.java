/* Stand-in for the ijkplayer sample widgets (not served). Replaces tv.danmaku.ijk.media.widget.OnBufferingStatusListener:
 * told when IjkVideoView starts and ends buffering. */
package tv.danmaku.ijk.media.widget;

public interface OnBufferingStatusListener {
    void onBuffering();

    void onBuffered();
}
