/*
 * Hosts a sticker-choosing fragment and routes the user's pick according to the "from_source"
 * launch extra. For source 1, a picked sticker is confirmed in a dialog and stored in fields, and
 * an action is sent to pick a photo. The photo path that comes back as request 202 is downloaded
 * first if it starts with "http", then sent with the stored sticker to StickerEditActivity, and
 * that editor's output is passed to a share intent. For sources 0 and 2, the sticker and its group
 * are returned to the caller as this activity's result. An EventBus subscription, registered in
 * onCreate and removed in onDestroy, lets other screens close this one.
 */
package com.valsaro.android.filter.sticker.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.analyse.annotations.PageTitle;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.filter.R;
import com.valsaro.android.filter.sticker.ShowChooseStickerDialog;
import com.valsaro.android.filter.sticker.event.CloseStickerHomeActivityEvent;
import com.valsaro.android.filter.sticker.fragment.StickerChooseFragment;
import com.valsaro.android.filter.sticker.model.Sticker;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoaderBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.geev2.impl.components.sticker.TuEditStickerFragment;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

/**
 * 贴纸中心
 */
@Router(bundleName = "Filter", value = {"yb/time/sticker_home"}, isPublic = false)
@PageTitle(title = "贴纸中心", enabled = true)
public class StickerHomeActivity extends BaseActivity implements TuEditStickerFragment.TuEditStickerFragmentDelegate,
        TuSdkComponent.TuSdkComponentDelegate {
    // Request code for StickerEditActivity; its result is acted on only when the source is 1.
    public static final int REQUEST_CODE_CHOOSE_STICKER = 1001;
    private static final String TAG = "StickerCenterActivity";
    private static final int REQUESt_CODE_CHOOSE_BABY = 201;
    private static final int REQUESt_CODE_PIC_ONLINE_PHOTO = 202;


    // Replaced in onCreate by the launch extra; a value other than 0, 1 or 2 leaves the container
    // without a fragment.
    private int mFromSource = 0;

    // Set only in the source-1 dialog callback and read later by showEditStickerComponent, so it
    // keeps the last confirmed choice across the photo-picking round trip.
    private Sticker mSelectedSticker;
    private List<Sticker> mSelectedStickerGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tu_activity_sticker_plaza);
        // The extra is read with 1 as the fallback, so a launch without it takes the share flow.
        mFromSource = HBRouter.getInt(getIntent().getExtras(), "from_source", 1);

        StickerChooseFragment fragment = null;
        if (mFromSource == 1) {
            //发送晒单
            fragment = StickerChooseFragment.newInstance(mFromSource);
            fragment.setDelegate(new StickerChooseFragment.TuStickerChooseFragmentDelegate() {
                @Override
                public void onTuStickerChooseFragmentSelected(StickerChooseFragment fragment, Sticker sticker, List<Sticker> dataList) {
                    ShowChooseStickerDialog chooseStickerDialog = new ShowChooseStickerDialog(StickerHomeActivity.this, sticker, dataList);
                    chooseStickerDialog.setOnStickerChosenListener(new ShowChooseStickerDialog.OnStickerChosenListener() {
                        @Override
                        public void onStickerChosen(Sticker sticker, List<Sticker> dataList) {
                            // Stored rather than passed on because the photo arrives later through
                            // onActivityResult, where these fields are read back.
                            mSelectedSticker = sticker;
                            mSelectedStickerGroup = dataList;
                            pickOnLinePhoto();
                        }
                    });
                    chooseStickerDialog.show();
                }
            });
        } else if (mFromSource == 2 || mFromSource == 0) {
            //选中后回传结果
            fragment = StickerChooseFragment.newInstance(mFromSource);
            fragment.setDelegate(new StickerChooseFragment.TuStickerChooseFragmentDelegate() {
                @Override
                public void onTuStickerChooseFragmentSelected(StickerChooseFragment fragment, Sticker sticker, List<Sticker> dataList) {
                    Intent intent = new Intent();
                    intent.putExtra("sticker", sticker);
                    // The cast to ArrayList lets the group be written under "sticker_group", the
                    // same key showEditStickerComponent uses.
                    intent.putExtra("sticker_group", (ArrayList<Sticker>) dataList);
                    // The caller receives RESULT_OK with "sticker" and "sticker_group", and the
                    // activity finishes right after.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        // The isAdded check keeps the same fragment from being added a second time;
        // commitAllowingStateLoss lets the transaction go through even after state has been saved.
        if (fragment != null && !fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_sticker_center_container, fragment, "StickerChooseFragment")
                    .commitAllowingStateLoss();
        }

        // Registered after the fragment setup and removed in onDestroy, so close events only
        // arrive while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == android.app.Activity.RESULT_OK) {
            if (requestCode == REQUESt_CODE_CHOOSE_BABY) {
                // Falls back to 0 when the extra is missing, and that id is forwarded to the photo
                // picker, which answers with request 202.
                long babyId = data.getLongExtra("select_baby_id", 0);
                pickOnlineVideo(babyId);
            } else if (requestCode == REQUESt_CODE_PIC_ONLINE_PHOTO) {
                final List<String> output = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                // Only the first returned path is used, even though several may be returned.
                if (output.size() > 0) {
                    final String path = output.get(0);
                    // Remote images are fetched and stored as a local file so the editor always
                    // gets a file path.
                    if (path.startsWith("http")) {
                        showLoadingDialog("下载图片中，请稍候");
                        AndroidUtils.executeAsync(new AsyncTask<Void, Void, String>() {
                            @Override
                            public String doInBackground(Void... params) {
                                // getSync blocks, which is why the load runs inside doInBackground
                                // and not on the main thread.
                                Object d = ImageLoaderBuilder.with(StickerHomeActivity.this).load(path).build().getSync();
                                if (d instanceof BitmapDrawable) {
                                    // A fixed cache file name, so each download replaces the
                                    // previous one (savePhoto deletes any existing file first).
                                    File fChoosePic = new File(mContext.getExternalCacheDir(), "choose_sticker.png");
                                    if (savePhoto(((BitmapDrawable) d).getBitmap(), fChoosePic)) {
                                        return fChoosePic.getAbsolutePath();
                                    }
                                }
                                return null;
                            }

                            @Override
                            public void onPostExecute(String path) {
                                // When the activity is finishing, the result is dropped without
                                // touching the dialog or starting the editor.
                                if (isFinishing()) {
                                    return;
                                }
                                dismissLoadingDialog();
                                // A null path covers both a result that is not a BitmapDrawable
                                // and a failed save.
                                if (path == null) {
                                    ToastUtils.showShortToast("图片下载失败");
                                    return;
                                }
                                showEditStickerComponent(path);
                            }
                        }, new Void[0]);
                    } else {
                        showEditStickerComponent(output.get(0));
                    }
                }
            } else if (requestCode == REQUEST_CODE_CHOOSE_STICKER) {
                //编辑完成后分享
                if (mFromSource != 1) {
                    // Sources 0 and 2 never start the editor from here, so an editor result is
                    // ignored for them.
                    return;
                }
                if (data != null) {
                    List<String> outputPaths = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                    if (!CollectionUtils.isEmpty(outputPaths)) {
                        // Only the first edited file is shared, tagged with biz_type 12.
                        Intent intent = new Intent("com.valsaro.android.share");
                        intent.putExtra("share_local_file_path", outputPaths.get(0));
                        intent.putExtra("biz_type", 12);
                        startActivity(intent);
                    }
                }

            }
        }
    }

    // Returns true only when the bitmap was compressed and the stream flushed and closed without
    // an exception; a null bitmap or file, or a file with no parent directory, gives false.
    private boolean savePhoto(Bitmap bitmap, File fileSave) {
        if (bitmap == null || fileSave == null) {
            return false;
        }
        if (fileSave.exists()) {
            fileSave.delete();
        }

        if (fileSave.getParentFile() != null) {
            if (!fileSave.getParentFile().exists()) {
                fileSave.getParentFile().mkdirs();
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(fileSave);

                // PNG is lossless, so Android ignores the quality value of 98; the result reports
                // whether encoding succeeded.
                boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 98, fos);
                fos.flush();
                fos.close();
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                // The stream is closed again on failure so an exception before the normal close
                // does not leave it open; errors from that close are discarded.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        return false;
    }

    private void showEditStickerComponent(String path) {
        // The editor receives the image path, the source and the stored sticker and group, and its
        // result comes back under REQUEST_CODE_CHOOSE_STICKER.
        Intent intent = new Intent(this, StickerEditActivity.class);
        intent.putExtra("com.valsaro.android.InputPath", path);
        intent.putExtra("from_source", mFromSource);
        intent.putExtra("sticker", mSelectedSticker);
        intent.putExtra("sticker_group", (ArrayList<Sticker>) mSelectedStickerGroup);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_STICKER);
    }

    // Only logs; the SDK's result is not acted on here.
    @Override
    public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
        // 组件完成回调
        Log.d(TAG, "onComponentFinished result:" + result + " error:" + error);
    }

    // The HUD is hidden before the editing fragment is dismissed, and the result is then only
    // logged.
    @Override
    public void onTuEditStickerFragmentEdited(TuEditStickerFragment fragment, TuSdkResult result) {
        // 隐藏遮罩HUD
        fragment.hubDismissRightNow();
        fragment.dismissActivityWithAnim();

        Log.d(TAG, String.format("onTuEditStickerFragmentEdited %s", result.toString()));
    }

    @Override
    public boolean onTuEditStickerFragmentEditedAsync(TuEditStickerFragment fragment, TuSdkResult result) {
        Log.d(TAG, "onTuEditStickerFragmentEditedAsync");
        // Logs and returns false without doing any work of its own.
        return false;
    }

    @Override
    public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {
        Log.d(TAG, String.format("onComponentError: fragment - %s, result - %s, error - %s", fragment, result, error));
    }

    // Delivered on the main thread, so finish() is called on the UI thread; the isFinishing guard
    // makes a repeated event harmless.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseStickerHomeActivityEvent event) {
        if (isFinishing()) {
            return;
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void pickOnLinePhoto() {
        // Only dispatches the action; nothing here waits for a reply.
        ActionSender.send("action://time_pick_online_photo");
    }

    // Opens the online photo picker for the given id, limited to one item, with the result handled
    // as request 202; if no activity matches, the call does nothing.
    private void pickOnlineVideo(long bId) {
        try {
            Intent picIntent = new Intent("com.valsaro.android.pick_online_photo");
            picIntent.putExtra("com.valsaro.android.multiSelect", true);
            picIntent.putExtra("com.valsaro.android.maxCount", 1);
            picIntent.putExtra("com.valsaro.android.title", "选择宝宝照片");
            picIntent.putExtra("com.valsaro.android.bid", bId);
            picIntent.putExtra("type", 1);
            startActivityForResult(picIntent, REQUESt_CODE_PIC_ONLINE_PHOTO);
        } catch (ActivityNotFoundException anfe) {

        }
    }
}
