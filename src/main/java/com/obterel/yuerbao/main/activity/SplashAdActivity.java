/*
 * Shows the splash ad image passed in the img extra, then counts down about three seconds before
 * opening HomeActivity. A tap on the skip area leaves early, and a tap on the image starts home
 * and then opens the target URL. An empty image URL or a failed load goes home at once. Navigation
 * to home goes through jumpToHome, which starts home at most once and forwards the jump_extra this
 * activity received.
 */
package com.obterel.yuerbao.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.main.R;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;

public class SplashAdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound to the main looper, so countdown ticks run on the UI thread and may update skipView.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String imageUrl;
    private String targetUrl;

    private ImageView adImage;
    /**
     * Seconds left. Each tick subtracts one, so starting from 3 the label shows 3, 2, 1 and skip
     * runs at 0, about three seconds after the load succeeds.
     */
    private int countdown = 3;

    private TextView skipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_ad);

        imageUrl = getIntent().getStringExtra("img");
        targetUrl = getIntent().getStringExtra("target");
        adImage = (ImageView) findViewById(R.id.iv_twinkle_ads);
        skipView = (TextView)findViewById(R.id.tv_skip);

        loadAd();
    }

    private void loadAd(){
        if(!TextUtils.isEmpty(imageUrl)){
            ImageLoader.with(mContext)
                    .load(imageUrl)
                    .listener(new ImageLoadListener() {
                        @Override
                        public void onLoadStarted() {

                        }

                        @Override
                        public void onLoadFailed() {
                            skip();
                        }

                        @Override
                        public void onLoadSuccessed(Bitmap bitmap, Object o) {
                            startCountdown();
                        }
                    })
                    .asBitmap()
                    .dontAnimate()
                    .into(adImage);
        }else{
            skip();
        }
    }

    private void startCountdown(){
        // Click handling is attached only after a successful load. The skip area is skipView's
        // parent, which onClick expects to have the id fl_skip.
        adImage.setOnClickListener(this);
        ((View)skipView.getParent()).setOnClickListener(this);
        skipView.setText(getString(R.string.main_skip, countdown));
        handler.postDelayed(countdownTask, 1000);
    }

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown -= 1;
            if(countdown <= 0){
                skip();
            }else{
                skipView.setText(getString(R.string.main_skip, countdown));
                // Removing before reposting keeps at most one tick pending.
                handler.removeCallbacks(countdownTask);
                handler.postDelayed(countdownTask, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so skip cannot run after destruction.
        handler.removeCallbacks(countdownTask);
        adImage.setImageBitmap(null);
    }

    private void skip(){
        jumpToHome(true);
    }

    /**
     * Stops a second HomeActivity start when a tap and the countdown both reach jumpToHome.
     */
    private boolean jumped = false;
    private void jumpToHome(boolean reportClear){
        handler.removeCallbacks(countdownTask);
        // While CheckServiceActivity is on top, matched by simple class name, nothing is started
        // and jumped stays false, so a later call can still go home.
        if (ActivityHelper.getTopActivity() == null || !TextUtils.equals("CheckServiceActivity", ActivityHelper.getTopActivity().getClass().getSimpleName())) {
            if(!jumped){
                jumped = true;
                Intent intent = new Intent(this, HomeActivity.class);
                if (getIntent() != null) {
                    intent.putExtra("jump_extra", getIntent().getStringExtra("jump_extra"));
                }
                startActivity(intent);
                // With reportClear false, this activity stays open; the image-tap path finishes it
                // itself after opening the target.
                if(reportClear){
                    finish();
                }
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        if (getIntent() != null) {
            intent.putExtra("jump_extra", getIntent().getStringExtra("jump_extra"));
        }
        super.startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.fl_skip){
            skip();
        }else if(id == R.id.iv_twinkle_ads){
            jumpToHome(false);
            // Home is started without finishing, then the ad target is opened, then this activity
            // finishes. If CheckServiceActivity is on top, only the target opens.
            UrlRouter.openUrl(targetUrl, mContext);
            finish();
        }
    }
}
