/* Stand-in for the ijkplayer sample widgets (not served). Replaces tv.danmaku.ijk.media.widget.IMediaController:
 * a controller view that IjkVideoView hands itself to. */
package tv.danmaku.ijk.media.widget;

import android.view.View;

public interface IMediaController {
    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(IMediaPlayerControl player);

    void show(int timeout);

    void show();

    void showOnce(View view);
}
