/*
 * Shows the single pending short-video upload kept by ShortVideoService and lets the user delete
 * it or restart a failed one. It reads the service's static current draft on creation. If the
 * draft is missing, or its local video is gone and no video URL is set, it only offers a forced
 * delete. Otherwise it binds cover, date, duration and status and follows ShortVideoEvent messages
 * on the main thread. mDraft is the very object the service changes, so labels read from
 * uploadState follow the service.
 */
package com.obterel.yuerbao.video.post.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obterel.yuerbao.video.post.RectProgressView;
import com.obterel.yuerbao.video.service.ShortVideoDraft;
import com.obterel.yuerbao.video.service.ShortVideoEvent;
import com.obterel.yuerbao.video.service.ShortVideoService;
import com.obterel.yuerbao.video.utils.ShortVideoHelper;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShortVideoPostDraftsActivity extends SwipeBackActivity implements View.OnClickListener{

    private ImageView mAvatarView;
    private TextView mTimeView;
    private TextView mStatusView;
    private ImageView mDeleteView;
    private TextView mDurationView;
    private RectProgressView mProgressView;
    private MenuItem mActionMenuItem;

    /**
     * The pattern prints year, month and day with Chinese unit characters. format is given
     * createTime as a long, which SimpleDateFormat treats as epoch milliseconds.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private ShortVideoDraft mDraft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_shortvideo_post_drafts);
        setCenterTitle("上传列表");
        // Registered before any early return, so the unregister in onDestroy always has a matching
        // registration.
        EventBus.getDefault().register(this);
        mDraft = ShortVideoService.getCurrentDraft();
        // A missing local file is accepted when videoUrl is set, because the video is already
        // uploaded and only publishing remains.
        if (mDraft == null || TextUtils.isEmpty(mDraft.localVideoUrl)
                || !new File(mDraft.localVideoUrl).exists()) {
            if (mDraft == null  || TextUtils.isEmpty(mDraft.videoUrl)) {
                new MaterialDialog.Builder(this)
                        .content("待上传视频文件不存在或出现异常，删除该任务重新上传")
                        .positiveText("删除")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // The same teardown as confirmDelete but without the cancel
                                // broadcast: the draft is dropped, its cache is cleared and
                                // TYPE_DELETE is posted.
                                ShortVideoService.setCurrentDraft(null);
                                ShortVideoHelper.clearUploadCache();
                                EventBus.getDefault().post(new ShortVideoEvent(ShortVideoEvent.TYPE_DELETE));
                                finish();
                            }
                        })
                        .cancelable(false).canceledOnTouchOutside(false).show();
                // All view binding is skipped; the screen only hosts the dialog, which cannot be
                // cancelled.
                return;
            }
        }

        mAvatarView = (ImageView) findViewById(R.id.iv_baby_avatar);
        mTimeView = (TextView) findViewById(R.id.tv_post_item_time);
        mStatusView = (TextView) findViewById(R.id.tvpost_item_status);
        mDeleteView = (ImageView) findViewById(R.id.iv_post_item_del);
        mDeleteView.setOnClickListener(this);

        mDurationView = (TextView) findViewById(R.id.tv_post_item_video_duration);
        mProgressView = (RectProgressView) findViewById(R.id.rect_progress_view);
        mProgressView.setMax(100);

        mStatusView.setText(mDraft.uploadState == ShortVideoDraft.TYPE_UPLOAD_FAILED ? "上传失败" : "上传中");
        mTimeView.setText(dateFormat.format(mDraft.createTime));
        mDurationView.setText(formatDuration(mContext, mDraft.duration));

        // After the service uploads the cover it stores the remote URL in localCoverImg, hence the
        // http check that loads it with fromNetwork; other values load without it.
        if (!TextUtils.isEmpty(mDraft.localCoverImg)) {
            if (mDraft.localCoverImg.startsWith("http")) {
                ImageLoader.with(this)
                        .load(mDraft.localCoverImg).fromNetwork()
                        .coverStyle().into(mAvatarView);
            } else {
                ImageLoader.with(this)
                        .load(mDraft.localCoverImg)
                        .coverStyle().into(mAvatarView);
            }

        } else if (!TextUtils.isEmpty(mDraft.coverImg)) {
            ImageLoader.with(this)
                    .load(mDraft.coverImg)
                    .fromShortUrl().into(mAvatarView);
        }

        // 宝宝头像的宽高
        int screenWidth = AndroidUtils.getScreenWidth(this);
        // Makes the avatar's parent a square one third of the screen width, e.g. 1080 px gives 360
        // by 360. The parent's layout params must be LinearLayout ones or the cast fails.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((View)mAvatarView.getParent()).getLayoutParams();
        layoutParams.height = screenWidth / 3;
        layoutParams.width = screenWidth / 3;

    }

    /**
     * Splits a duration in seconds into parts, e.g. 3725 gives hour 1, min (3725 - 3600) / 60 = 2
     * and sec 3725 - 3720 = 5, shown with details_hms. Anything under 3600 uses details_ms.
     */
    public static String formatDuration(Context context, int videoDuration) {
        String duration;
        int hour = videoDuration / 3600;
        int min = (videoDuration - hour * 3600) / 60;
        int sec = videoDuration - (hour * 3600 + min * 60);
        if (hour == 0) {
            duration = context.getString(R.string.details_ms, min, sec);
        } else {
            duration = context.getString(R.string.details_hms, hour, min, sec);
        }
        return duration;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShortVideoEvent evt) {
        if (evt.type == ShortVideoEvent.TYPE_DELETE) {
            return;
        }

        if (evt.type == ShortVideoEvent.TYPE_UPLOADING) {
            mProgressView.setProgress(evt.progress);
            mStatusView.setText("上传中");

            // reset action menu item
            if (evt.progress == 0) {
                updateActionLabel();
            }
            return;
        }

        if (evt.type == ShortVideoEvent.TYPE_UPLOAD_SUCCESS) {
            finish();
            return;
        }

        if (evt.type == ShortVideoEvent.TYPE_UPLOAD_FAILED) {
            // The service marks the draft as failed before posting this, so the label now reads
            // restart.
            updateActionLabel();
            mStatusView.setText("上传失败");
            return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one onOptionsItemSelected checks. Its first title comes from the draft
        // state at menu creation.
        menu.add(0, 1, 0, getActionLabel());
        mActionMenuItem = menu.getItem(0);
        mActionMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /**
     * A failed draft offers a restart; any other state, or no draft, offers delete.
     */
    private String getActionLabel() {
        return mDraft != null
                && mDraft.uploadState == ShortVideoDraft.TYPE_UPLOAD_FAILED ? "重新开始" : "删除";
    }

    private void updateActionLabel() {
        mActionMenuItem.setTitle(getActionLabel());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            if (mDraft.uploadState == ShortVideoDraft.TYPE_UPLOAD_FAILED) {
                restartUpload();
            } else {
                confirmDelete();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_post_item_del) {
            confirmDelete();
        }
    }

    private void restartUpload() {
        // The service takes up the current draft again. Steps already done are skipped because
        // coverImg and videoUrl are set on the draft.
        startService(new Intent(this, ShortVideoService.class));
    }

    private void confirmDelete() {
        new MaterialDialog.Builder(this).content("确定要删除么？").positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // The service's receiver only exists while the service is running. The draft and
                // its cache are dropped whether or not an upload was in progress.
                Intent intent = new Intent(ShortVideoService.UPLOAD_CANCEL_ACTION);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                ShortVideoService.setCurrentDraft(null);
                ShortVideoHelper.clearUploadCache();
                EventBus.getDefault().post(new ShortVideoEvent(ShortVideoEvent.TYPE_DELETE));
                finish();
            }
        }).negativeText("取消").show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
