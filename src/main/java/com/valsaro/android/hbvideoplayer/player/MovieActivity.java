/*
 * Plays the video whose address is the launching intent's data uri by hosting a PlayerFragment in
 * video_container, starting at once from the int extra "position". Without a data uri it shows a
 * toast and closes.
 */
package com.valsaro.android.hbvideoplayer.player;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.activity.StatusBarUtil;
import com.valsaro.android.hbvideoplayer.R;
import com.valsaro.android.utils.ToastUtils;

/**
 * 通用视频播放页
 */
@Router(bundleName = "Tool", value = {"yb/tool/video_play"})
@AnalysePage(pageName = "播放视频页")
public class MovieActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Checked before setContentView, so a bad launch finishes without inflating the layout;
        // the return stops the rest from running after finish().
        if (intent.getData() == null) {
            ToastUtils.showShortToast("播放地址异常,无法播放");
            finish();
            return;
        }
        Uri uri = intent.getData();
        setContentView(R.layout.video_activity);
        StatusBarUtil.setStatusBarColor(this, Color.BLACK);
        Bundle bundle = new Bundle();
        bundle.putString("path", uri.toString());
        bundle.putBoolean("auto_play", true);
        bundle.putBoolean("enable_fullscreen", false);
        bundle.putBoolean("is_fit_width", false);
        // Type 1 makes the player seek to the given position once prepared. Autoplay then starts
        // the video with fullscreen switching disabled.
        bundle.putInt("type", 1);
        // A missing extra gives 0, so playback starts from the beginning.
        bundle.putInt("position", intent.getIntExtra("position", 0));
        PlayerFragment fragment = PlayerFragment.newInstance(bundle);
        // A new PlayerFragment is built every time but added only when none is tagged
        // "PlayerFragment". After recreation the restored one is kept, so the container never
        // holds two players.
        if (getSupportFragmentManager().findFragmentByTag("PlayerFragment") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.video_container, fragment, "PlayerFragment")
                    .commitAllowingStateLoss();
        }
    }
}
