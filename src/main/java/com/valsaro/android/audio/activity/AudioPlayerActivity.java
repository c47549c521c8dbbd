/*
 * Routed screen, registered under "bb/forum/audio_player", that hosts AudioPlayerFragment.
 * onCreate points the hardware volume keys at the music stream and inflates the container layout.
 * It adds the fragment only when the fragment manager holds none under its tag, so a recreated
 * activity keeps its restored fragment and does not stack a second one.
 */
package com.valsaro.android.audio.activity;

import android.media.AudioManager;
import android.os.Bundle;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.PageTitle;
import com.valsaro.android.audio.R;
import com.valsaro.android.audio.fragment.AudioPlayerFragment;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

@PageTitle(value = "播放详情页")
@Router(bundleName = "Tool_Audio", isPublic = false, value = "bb/forum/audio_player")
public class AudioPlayerActivity extends com.valsaro.android.base.activity.BaseTitleActivity {

    public static ChangeQuickRedirect patchRedirect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{savedInstanceState}, this, patchRedirect, false, 2758, new Class[]{Bundle.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{savedInstanceState}, this, patchRedirect, false, 2758, new Class[]{Bundle.class}, Void.TYPE);
            return;
        }
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.audio_activity_audio_player);
        // The lookup tag must match the tag used in the add below; otherwise every recreation
        // would add another player fragment.
        AudioPlayerFragment playerFragment = (AudioPlayerFragment) getSupportFragmentManager().findFragmentByTag("AudioPlayerFragment");
        if (playerFragment == null) {
            playerFragment = AudioPlayerFragment.newInstance();
            getSupportFragmentManager().a().a(R.id.fragment_container, playerFragment, "AudioPlayerFragment").d();
        }
    }
}
