/*
 * Hosts a sticker-editing fragment over an image whose path comes in the launching Intent, and
 * returns the edited image's path to the caller as the activity result. onCreate reads the input
 * path, the source flag and the preselected sticker and group, then showEditStickerComponent
 * configures the option, builds the fragment, makes this activity its delegate, attaches a cancel
 * listener and adds the fragment to the container. The fragment reports back through
 * onTuEditStickerFragmentEdited, which sets RESULT_OK only when a non-empty output path exists and
 * then finishes. A later result with request code 1001 feeds a newly chosen sticker into that same
 * fragment, so mEditStickerFragment must already be set.
 */
package com.valsaro.android.filter.sticker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.PageTitle;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.filter.R;
import com.valsaro.android.filter.sticker.TuCustomEditStickerOption;
import com.valsaro.android.filter.sticker.fragment.TuCustomEditStickerFragment;
import com.valsaro.android.filter.sticker.model.Sticker;
import com.valsaro.android.utils.ToastUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.geev2.impl.components.sticker.TuEditStickerFragment;
import org.lasque.tusdk.impl.activity.TuFragment;

@Router(value = "yb/time/sticker_edit", bundleName = "Filter", isPublic = false)
@PageTitle(value = "贴纸编辑")
public class StickerEditActivity extends BaseActivity implements TuEditStickerFragment.TuEditStickerFragmentDelegate {
    public static final int REQUEST_CODE_EDIT_STICKER = 701;
    private static final String TAG = "TuEditStickerActivity";

    /**
     * Static redirect handed to every PatchProxy check in this class; each method passes its own
     * index, from 136 to 142, so a redirect can be matched to one method.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Assigned only in showEditStickerComponent, so it stays null when onCreate returns early on
     * an empty input path.
     */
    private TuCustomEditStickerFragment mEditStickerFragment;
    /**
     * Launch source flag from the "from_source" extra; it is 0 when the extra is missing.
     */
    private int mFromSource = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When PatchProxy reports support for index 137, the call is handed to accessDispatch and
        // the body below is skipped; each method below follows the same pattern.
        if (PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 137, new Class[]{Bundle.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 137, new Class[]{Bundle.class}, Void.TYPE);
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tu_activity_edit_sticker);
        String editTempPath = getIntent().getStringExtra("com.valsaro.android.InputPath");
        mFromSource = getIntent().getIntExtra("from_source", 0);

        // With no input path, the user sees a toast and the activity stays open with an empty
        // container, because no fragment is added and finish is not called.
        if (TextUtils.isEmpty(editTempPath)) {
            ToastUtils.showToast("找不到图片，请重新打开页面！");
            return;
        }

        // Missing "sticker" or "sticker_group" extras arrive here as null and are passed on
        // unchanged to setChooseStickerData.
        showEditStickerComponent(editTempPath,
                (Sticker) getIntent().getParcelableExtra("sticker"),
                getIntent().<Sticker>getParcelableArrayListExtra("sticker_group"));
    }

    /**
     * 显示 编辑贴纸组件
     */
    private void showEditStickerComponent(String editTempPath, Sticker chooseSticker, List<Sticker> stickers) {
        if (PatchProxy.isSupport(new Object[]{editTempPath, chooseSticker, stickers}, this, changeQuickRedirect, false, 138, new Class[]{String.class, Sticker.class, List.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{editTempPath, chooseSticker, stickers}, this, changeQuickRedirect, false, 138, new Class[]{String.class, Sticker.class, List.class}, Void.TYPE);
            return;
        }
        TuCustomEditStickerOption editOption = new TuCustomEditStickerOption();
        editOption.setSaveToAlbum(true); // 是否保存到相册
        editOption.setSaveToAlbumName("yuerbao");
        editOption.setAutoRemoveTemp(false); // 是否自动删除临时文件
        // Sticker grid cells are 150 high, with 8 of padding on the left and right.
        editOption.setGridHeight(150); //贴纸高度
        editOption.setGridPadding(8); //贴纸相对于视图的左右padding

        editOption.setShowResultPreview(false); // 是否显示结果预览

        mEditStickerFragment = editOption.fragment();
        mEditStickerFragment.setChooseStickerData(chooseSticker, stickers);
        mEditStickerFragment.setTempFilePath(new File(editTempPath)); // 临时文件
        // Routes the edited and error callbacks below to this activity.
        mEditStickerFragment.setDelegate(this);

        // Cancelling finishes without setResult, so the caller receives the default
        // RESULT_CANCELED.
        mEditStickerFragment.setOnCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside the listener, this refers to the listener itself, while
                // changeQuickRedirect is still the activity's static field, here with index 136.
                if (PatchProxy.isSupport(new Object[]{v}, this, changeQuickRedirect, false, 136, new Class[]{View.class}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{v}, this, changeQuickRedirect, false, 136, new Class[]{View.class}, Void.TYPE);
                    return;
                }
                finish();
            }
        });

        // commitAllowingStateLoss lets the add go through even after the activity's state has been
        // saved, at the cost that this add may not be restored.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_edit_sticker_container, mEditStickerFragment, "TuCustomEditStickerFragment")
                .commitAllowingStateLoss();
    }


    /**
     * 编辑完成回调
     */
    @Override
    public void onTuEditStickerFragmentEdited(TuEditStickerFragment fragment, TuSdkResult result) {
        if (PatchProxy.isSupport(new Object[]{fragment, result}, this, changeQuickRedirect, false, 139, new Class[]{TuEditStickerFragment.class, TuSdkResult.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{fragment, result}, this, changeQuickRedirect, false, 139, new Class[]{TuEditStickerFragment.class, TuSdkResult.class}, Void.TYPE);
            return;
        }
        // Each link must be present. For example, a result whose imageSqlInfo.path is "" takes the
        // else branch, shows a toast and sets no result, so the caller sees RESULT_CANCELED.
        if (result != null && result.imageSqlInfo != null && !TextUtils.isEmpty(result.imageSqlInfo.path)) {
            Intent intent = new Intent();
            // Even a single image is returned as an ArrayList<String> under the OutputPaths key,
            // sized for exactly one entry.
            ArrayList<String> resultPath = new ArrayList<>(1);
            resultPath.add(result.imageSqlInfo.path);
            intent.putExtra("com.valsaro.android.OutputPaths", resultPath);
            setResult(RESULT_OK, intent);

        } else {
            ToastUtils.showToast("贴纸生成失败，请重新操作");
        }
        // finish only schedules teardown, so the fragment dismissal calls below still run on a
        // live fragment.
        finish();

        fragment.hubDismissRightNow();
        fragment.dismissActivityWithAnim();

        Log.d(TAG, String.format("onTuEditStickerFragmentEdited %s", result));
    }

    /**
     * 错误回调
     */
    @Override
    public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {
        if (PatchProxy.isSupport(new Object[]{fragment, result, error}, this, changeQuickRedirect, false, 141, new Class[]{TuFragment.class, TuSdkResult.class, Error.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{fragment, result, error}, this, changeQuickRedirect, false, 141, new Class[]{TuFragment.class, TuSdkResult.class, Error.class}, Void.TYPE);
            return;
        }
        // Errors are only logged; no result is set and the activity is not finished here.
        Log.d(TAG, String.format("onComponentError: fragment - %s, result - %s, error - %s", fragment, result, error));
    }

    @Override
    public boolean onTuEditStickerFragmentEditedAsync(TuEditStickerFragment fragment, TuSdkResult result) {
        if (PatchProxy.isSupport(new Object[]{fragment, result}, this, changeQuickRedirect, false, 140, new Class[]{TuEditStickerFragment.class, TuSdkResult.class}, Boolean.TYPE)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{fragment, result}, this, changeQuickRedirect, false, 140, new Class[]{TuEditStickerFragment.class, TuSdkResult.class}, Boolean.TYPE);
        }
        Log.d(TAG, "onTuEditStickerFragmentEditedAsync");
        // Only logs and returns false; no result is set on this path.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The int arguments are boxed with new Integer so they fit the Object array passed to
        // PatchProxy.
        if (PatchProxy.isSupport(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, changeQuickRedirect, false, 142, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, changeQuickRedirect, false, 142, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 1001: result of choosing a sticker to add
            if (requestCode == 1001) {
                if (data != null) {
                    Sticker sticker = data.getParcelableExtra("sticker");
                    ArrayList<Sticker> group = data.getParcelableArrayListExtra("sticker_group");
                    mEditStickerFragment.appendStickerItem(sticker);
                    mEditStickerFragment.setChooseStickerData(sticker, group);
                }
            }
        }
    }
}
