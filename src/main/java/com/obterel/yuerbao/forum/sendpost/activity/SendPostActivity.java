/*
 * Shows the progress of uploading a list of pictures one at a time, then hands the collected URLs
 * to a SendTask once every picture is uploaded. onCreate picks the task: from SendTaskFactory
 * normally, or in no-task mode an inline task that reads the paths from the launching intent and
 * returns the URL lists as the activity result. uploadPics calls itself again from each upload
 * success callback, and uploadIndex and sendPicResult carry progress between calls, so a retry
 * click resumes at the picture that failed. Events posted on the default EventBus, filtered by
 * sendType, update the status text, show the retry button or close the screen.
 */
package com.obterel.yuerbao.forum.sendpost.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obterel.yuerbao.forum.ForumResources;
import com.obterel.yuerbao.forum.util.ForumMapUtils;
import com.obterel.yuerbao.forum.util.ImageUploader;
import com.obterel.yuerbao.forum.sendpost.CommentPostEvent;
import com.obterel.yuerbao.forum.sendpost.SendPostEvent;
import com.obterel.yuerbao.forum.sendpost.SendTask;
import com.obterel.yuerbao.forum.sendpost.SendTaskFactory;
import com.obterel.yuerbao.forum.sendpost.bean.SendPicResult;
import com.valsaro.android.base.BaseActivity;
import com.valsaro.android.imageloader.ImageLoader;
import com.valsaro.android.utils.DisplayUtils;
import com.valsaro.android.utils.JsonUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SendPostActivity extends BaseActivity {

    private FrameLayout imageContainer;
    private ImageView imageView;
    private TextView countText;
    private TextView descText;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView uploadButton;

    /**
     * Accumulates relative and absolute URLs in upload order. It is never cleared, so a retry
     * appends to what earlier successes already added.
     */
    private SendPicResult sendPicResult = new SendPicResult();
    /**
     * Index of the next picture to upload. It only advances in the success callback, and it equals
     * the list size once every picture is done.
     */
    private int uploadIndex = 0;
    private SendTask sendTask;
    private int sendType; // 发送类型
    /**
     * Being static, this value is shared by all instances, and it holds whatever the most recent
     * onCreate read from its intent.
     */
    private static boolean noTaskMode; // 新建状态（不新建task）
    private final String keyComment = "key_comment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useToolbar();
        setContentView(ForumResources.layout.shequ_activity_moment_post);
        if (toolbar != null) {
            // The title is only set when useToolbar produced a toolbar.
            setToolbarTitle("上传中...");
        }
        imageContainer = (FrameLayout) findViewById(ForumResources.id.fl_image);
        imageView = (ImageView) findViewById(ForumResources.id.iv_image);
        countText = (TextView) findViewById(ForumResources.id.tv_count);
        descText = (TextView) findViewById(ForumResources.id.tv_desc);
        progressBar = (ProgressBar) findViewById(ForumResources.id.pb_progress);
        progressText = (TextView) findViewById(ForumResources.id.tv_update_progress);
        uploadButton = (TextView) findViewById(ForumResources.id.tv_upload);

        descText.setText(getIntent().getStringExtra("content"));
        // Posted so it runs after layout, when getWidth returns the measured width rather than 0.
        // Setting the height to the width makes the preview area square.
        imageContainer.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
                params.height = imageContainer.getWidth();
                imageContainer.setLayoutParams(params);
            }
        });
        // Selects which of the two event handlers reacts, and whether cancelling posts a
        // SendPostEvent. It defaults to 0 when the extra is absent.
        sendType = getIntent().getIntExtra("key_type", 0);  //0:post  1:comment
        noTaskMode = getIntent().getBooleanExtra("no_task_mode", false);
        EventBus.getDefault().register(this);

        if (!noTaskMode) {
            sendTask = SendTaskFactory.create();
        } else {
            sendTask = new SendTask() {
                @Override
                public List<String> getPicList() {
                    return getIntent().getStringArrayListExtra("no_task_pic_list");
                }

                @Override
                public void onAllUploaded(SendPicResult result) {
                    Intent data = new Intent();
                    // The casts need result's URL lists to be ArrayList instances at runtime,
                    // otherwise putExtra is never reached and a ClassCastException is thrown.
                    data.putExtra("result_relative_paths", (ArrayList<String>) result.mRelativeUrl);
                    data.putExtra("result_absolute_paths", (ArrayList<String>) result.mAbsoluteUrl);
                    setResult(RESULT_OK, data);
                    // Calls the base implementation directly so finishing with a result skips the
                    // confirm-cancel dialog that this class's own onBackPressed shows.
                    SendPostActivity.super.onBackPressed();
                }
            };
        }

        // Upload starts as soon as the screen opens. The retry button calls the same method, which
        // resumes from uploadIndex.
        uploadPics(sendTask);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                uploadPics(sendTask);
            }
        });
    }

    /**
     * Uploads the picture at uploadIndex, or, once uploadIndex has reached the list size, fills
     * the bar and calls task.onAllUploaded. An empty or null list only shows a toast.
     */
    private void uploadPics(final SendTask task) {

        List<String> picCache = task.getPicList();
        // Hidden while work is in progress. Upload failure and the failure events make it visible
        // again.
        uploadButton.setVisibility(View.GONE);

        if (ForumMapUtils.isNotEmpty(picCache)) {
            int num = picCache.size();

            // Full bar width: the screen width minus 96dp. Each branch below takes a share of it.
            int width = ScreenUtils.getScreenWidth() - DisplayUtils.dp2px(getApplicationContext(), 96f);

            // Reached through the last success callback's recursive call. It is also reached by a
            // retry after everything was uploaded, which calls onAllUploaded again with the same
            // result.
            if (uploadIndex >= num) {
                progressBar.setLayoutParams(new FrameLayout.LayoutParams(width, DisplayUtils.dp2px(getApplicationContext(), 11)));
                // A drawable is missing only if no preview was ever set, or the last decode
                // returned null and setImageBitmap cleared it. In that case the last picture is
                // loaded and the count shows as complete.
                if (imageView.getDrawable() == null) {
                    ImageLoader.with(this)
                            .load(picCache.get(num - 1))
                            .centerCrop()
                            .into(imageView);
                    countText.setText(num + "/" + num);
                }
                task.onAllUploaded(sendPicResult);
            } else {
                // Counts the picture now being uploaded as done. For example, with num 4 and
                // uploadIndex 1 this gives 2 * 100 / 4 = 50.
                int progress = ((uploadIndex + 1) * 100 / num);
                if (uploadIndex == 0 && num == 1) {// 只有一张图片时，进度条随机显示10%-80%
                    int len = new Random().nextInt(8) + 1;   // 取得1-8
                    // For example, len 3 makes the bar 30% of the full width, and the label reads
                    // 30%.
                    width = width * len / 10;
                    // The bar only ever grows, so a retry that draws a smaller random length
                    // leaves the bar and its label as they were.
                    if (progressBar.getLayoutParams().width < width) {
                        progressBar.setLayoutParams(new FrameLayout.LayoutParams(width, DisplayUtils.dp2px(getApplicationContext(), 11)));
                        progressText.setText("上传中..." + len * 10 + "%");
                    }
                } else {
                    // Bar length is proportional to pictures counted. For example, a width of 900
                    // with num 3 and uploadIndex 0 gives 300.
                    progressBar.setLayoutParams(new FrameLayout.LayoutParams(width * (uploadIndex + 1) / num, DisplayUtils.dp2px(getApplicationContext(), 11)));
                    progressText.setText("上传中..." + progress + "%");
                }

                String current = picCache.get(uploadIndex);

                BitmapFactory.Options opts = new BitmapFactory.Options();

                // Two-pass decode. The first pass reads only the image bounds, and a sample size
                // is derived from them for a 360x360 target. The second pass decodes a reduced
                // bitmap so a large photo doesn't have to be loaded at full size for the preview.
                opts.inJustDecodeBounds = true;
                NBSBitmapFactoryInstrumentation.decodeFile(current ,opts);
                opts.inSampleSize = DisplayUtils.calculateInSampleSize(opts, 360, 360);
                opts.inJustDecodeBounds = false;

                imageView.setImageBitmap(NBSBitmapFactoryInstrumentation.decodeFile(current, opts));
                countText.setText((uploadIndex + 1) + "/" + num);

                // Asynchronous. On success the index advances and the method runs again for the
                // next picture. On failure the index stays put, so the retry button re-uploads the
                // same picture.
                ImageUploader.upload(current, new ImageUploader.UploadCallback() {
                    @Override
                    public void onSuccess(String result, String final_url) {
                        // Incremented before the log line, so the logged number is the 1-based
                        // count of pictures uploaded.
                        uploadIndex++;
                        sendPicResult.addAbsoluteUrl(final_url);
                        sendPicResult.addRelativeUrl(result);
                        Log.d("SendPostActivity", "第" + uploadIndex + "图片成功");
                        uploadPics(task);
                    }

                    @Override
                    public void onFailure(String result) {
                        progressText.setText("糟糕，上传失败");
                        Log.d("SendPostActivity", "第" + uploadIndex + "图片s失败");
                        uploadButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            ToastUtils.show("图片为空");
        }
    }

    /**
     * Confirms before leaving. On confirm, a non-comment send posts SendPostEvent type 4 and then
     * closes through the base implementation. On cancel, only the dialog closes.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定取消上传吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (sendType != 1) {
                            EventBus.getDefault().post(new SendPostEvent(4));
                        }
                        SendPostActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Reacts only on a post screen (sendType 0). Type 1 shows the posting text, type 2 closes, and
     * type 3 shows failure with retry. Other types, including the type 4 this class posts itself,
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendPostEvent event) {
        if (event != null && sendType == 0) {
            switch (event.getType()) {
                case 2:
                    finish();
                    break;
                case 3:
                    progressText.setText("糟糕，发送失败");
                    // A retry after this failure finds uploadIndex equal to the list size, so
                    // uploadPics goes straight to onAllUploaded without uploading again.
                    uploadButton.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    progressText.setText("正在发帖...");
                    break;
            }
        }
    }

    /**
     * Reacts only on a comment screen (sendType 1). On type 2 the posted comment is returned as
     * JSON in the result intent. If the event carries no comment, the result is RESULT_OK with no
     * extra.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommentPostEvent event) {
        if (event != null && sendType == 1) {
            switch (event.getType()) {
                case 2:
                    Intent intent = new Intent();
                    if (event.comment != null) {
                        intent.putExtra("comment", JsonUtils.toJson(event.comment));
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 3:
                    progressText.setText("糟糕，发送失败");
                    uploadButton.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    progressText.setText("正在发表评论...");
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so a destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }
}
