/*
 * Launches the multi-image editor in this activity from the image paths in the intent extras and
 * returns the edited paths to the caller. onCreate checks the extras, then builds a
 * TuCustomEditMultipleOption whose fragment class is TuImageEditFragment. It turns the paths into
 * a draft list, registers this activity as the fragment's delegate and adds the fragment to the
 * container. When the SDK reports the edit is finished, onTuEditMultipleFragmentEdited turns the
 * result images back into a path list, adds the sticker flag when the fragment is a
 * TuImageEditFragment, and finishes with RESULT_OK. Back presses go to the fragment first.
 */
package com.valsaro.android.filter.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.PageInfo;
import com.valsaro.android.analyse.PageInfoManager;
import com.valsaro.android.analyse.annotations.PageTitle;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.filter.R;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.geev2.impl.components.TuEditMultipleFragment;
import org.lasque.tusdk.geev2.impl.components.edit.TuEditOption;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.edit.TuDraftImageWrap;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;

/**
 * 对外部的图片编辑Activity
 */
@PageTitle(value = "照片编辑页")
@Router(bundleName = "Filter", value = {"yb/base/image_edit"})
public class ImageEditActivity extends BaseActivity implements TuEditMultipleFragment.TuEditMultipleFragmentDelegate {
    // Takes image paths from the "com.valsaro.android.InputPaths" extra, hosts the multi-image
    // editor, and returns the edited paths under "com.valsaro.android.OutputPaths" with RESULT_OK.
    private static final String TAG = "ImageEditActivity";
    // Hot-patch hook for this class: in every method below, PatchProxy.isSupport checks it, and
    // when a patch is installed, accessDispatch runs the patched body in place of the local code.
    public static ChangeQuickRedirect changeQuickRedirect;

    // Created in onCreate and then used by onBackPressed and onTuEditMultipleFragmentEdited; it
    // stays null if onCreate finished early because of bad extras.
    private TuEditMultipleFragment mTuEditMultipleFragment;
    // Paths from the caller, in the caller's order; each one becomes one draft image.
    private ArrayList<String> mInputPaths;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 63, new Class[]{Bundle.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 63, new Class[]{Bundle.class}, Void.TYPE);
        } else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.tu_activity_edit_image);

            // Missing extras and an empty path list both end the page at once with the same toast,
            // so the editor never starts with nothing to edit.
            Bundle args = getIntent().getExtras();
            if (args == null) {
                ToastUtils.show("加载图片失败，请重新打开页面");
                finish();
                return;
            }

            mInputPaths = args.getStringArrayList("com.valsaro.android.InputPaths");
            if (CollectionUtils.isEmpty(mInputPaths)) {
                ToastUtils.show("加载图片失败，请重新打开页面");
                finish();
                return;
            }

            // Bundle.getString with a default also returns the default when the key holds null, so
            // callers that pass a null label get this text.
            String doneButtonText = args.getString("done_button_text", "下一步");

            TuCustomEditMultipleOption componentOption = new TuCustomEditMultipleOption();
            componentOption.setSaveToAlbumName("yuerbao");
            componentOption.setDoneButtonText(doneButtonText);
            componentOption.setLimitForScreen(true);
            componentOption.setSaveToAlbum(true);
            componentOption.setAutoRemoveTemp(true);

            PageInfo pageInfo = PageInfoManager.getInstance().getPageInfo(this);
            // Page analytics parameters are passed through when this page is registered with
            // PageInfoManager, and null is passed otherwise.
            componentOption.setAnalyseMap(pageInfo != null ? pageInfo.getAllParams() : null);

            // Sets the fragment class that componentOption.fragment() builds, which is why the
            // instanceof check on the result can find a TuImageEditFragment.
            componentOption.setComponentClazz(TuImageEditFragment.class);

            mTuEditMultipleFragment = componentOption.fragment();
            // The crop ratio type comes from the defaults of a new TuEditOption's cutter option,
            // not from anything the caller supplies.
            mTuEditMultipleFragment.setRatioType(new TuEditOption().editCuterOption().getRatioType());

            mTuEditMultipleFragment.setEnableSaveWhenNoChange(false);

            mTuEditMultipleFragment.setEnableAppendImage(false);

            // enableAppendImage，是否可以添加图片
            // enableSaveWhenNoChange，无编辑也保存
            mTuEditMultipleFragment.setMaxEditImageCount(20);

            // The draft list must be in place before the fragment is attached, because it is the
            // only source of images for the editor.
            mTuEditMultipleFragment.setDraftImageList(pathToDraftImageList(mInputPaths));
            mTuEditMultipleFragment.setDelegate(this);

            // commitAllowingStateLoss does not throw if the activity state has already been saved,
            // but the add can then be lost when the state is restored.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_edit_image_container, mTuEditMultipleFragment).commitAllowingStateLoss();

        }
    }

    // Wraps each path in an ImageSqlInfo inside a new TuSdkResult, so resultToDraftImageList takes
    // its images branch. For example, ["a.jpg", "b.jpg"] yields two drafts in that order.
    private List<TuDraftImageWrap> pathToDraftImageList(ArrayList<String> inputPaths) {
        if (PatchProxy.isSupport(new Object[]{inputPaths}, this, changeQuickRedirect, false, 64, new Class[]{ArrayList.class}, List.class)) {
            return (List<TuDraftImageWrap>) PatchProxy.accessDispatch(new Object[]{inputPaths}, this, changeQuickRedirect, false, 64, new Class[]{ArrayList.class}, List.class);
        } else {
            TuSdkResult result = new TuSdkResult();
            List<ImageSqlInfo> list = new ArrayList<>();
            for (String inputPath : inputPaths) {
                ImageSqlInfo imageSqlInfo = new ImageSqlInfo();
                imageSqlInfo.path = inputPath;
                list.add(imageSqlInfo);
            }
            result.images = list;
            return resultToDraftImageList(result);
        }
    }

    /**
     * 转换SdkResult
     */
    private List<TuDraftImageWrap> resultToDraftImageList(TuSdkResult result) {
        // Uses only the first non-null source, in this order: images, imageSqlInfo, imageFile,
        // image. A null result gives an empty list. A non-null but empty images list also gives an
        // empty list and skips the other fields.
        if (PatchProxy.isSupport(new Object[]{result}, this, changeQuickRedirect, false, 65, new Class[]{TuSdkResult.class}, List.class)) {
            return (List<TuDraftImageWrap>) PatchProxy.accessDispatch(new Object[]{result}, this, changeQuickRedirect, false, 65, new Class[]{TuSdkResult.class}, List.class);
        } else {
            List<TuDraftImageWrap> draftList = new ArrayList<TuDraftImageWrap>();

            if (result == null) return draftList;
            TuDraftImageWrap draftImageWrap;
            // 处理图片(的SqlInfo对象)
            if (result.images != null) {
                for (ImageSqlInfo item : result.images) {
                    draftImageWrap = new TuDraftImageWrap();
                    draftImageWrap.setImageSqlInfo(item);
                    draftList.add(draftImageWrap);
                }
            } else if (result.imageSqlInfo != null) {
                draftImageWrap = new TuDraftImageWrap();
                draftImageWrap.setImageSqlInfo(result.imageSqlInfo);
                draftList.add(draftImageWrap);
            }
            // 处理图片文件
            else if (result.imageFile != null) {
                ImageSqlInfo info = new ImageSqlInfo();
                info.path = result.imageFile.getPath();
                draftImageWrap = new TuDraftImageWrap();
                draftImageWrap.setImageSqlInfo(info);
                draftList.add(draftImageWrap);
            }
            // 处理图片(通常为拍摄时)
            else if (result.image != null) {
                draftImageWrap = new TuDraftImageWrap();
                draftImageWrap.setImage(result.image);
                draftList.add(draftImageWrap);
            }

            return draftList;
        }
    }

    @Override
    public boolean onTuEditMultipleFragmentEditedAsync(TuEditMultipleFragment fragment, TuSdkResult result) {
        return false;
    }

    @Override
    public void onTuEditMultipleFragmentEdited(TuEditMultipleFragment fragment, TuSdkResult result) {
        if (PatchProxy.isSupport(new Object[]{fragment, result}, this, changeQuickRedirect, false, 66, new Class[]{TuEditMultipleFragment.class, TuSdkResult.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{fragment, result}, this, changeQuickRedirect, false, 66, new Class[]{TuEditMultipleFragment.class, TuSdkResult.class}, Void.TYPE);
        } else if (result == null || CollectionUtils.isEmpty(result.images)) {
            return;
        } else {
            Intent intent = new Intent();
            // Output paths keep the order of result.images, one per edited image.
            ArrayList<String> outputs = new ArrayList<>(result.images.size());
            for (ImageSqlInfo info : result.images) {
                outputs.add(info.path);
            }
            intent.putExtra("com.valsaro.android.OutputPaths", outputs);
            // The sticker flag is added only when the fragment really is a TuImageEditFragment;
            // otherwise the extra is absent.
            if (mTuEditMultipleFragment instanceof TuImageEditFragment) {
                intent.putExtra("com.valsaro.android.useSticker", ((TuImageEditFragment) mTuEditMultipleFragment).mUseSticker);
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onTuEditMultipleFragmentAction(TuEditMultipleFragment fragment, TuEditActionType action) {
    }

    @Override
    public void onTuEditMultipleFragmentAppendImageAction(TuEditMultipleFragment fragment) {
        // 添加图片
    }

    @Override
    public void onBackPressed() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 67, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 67, new Class[0], Void.TYPE);
        } else {
            // The fragment gets the back press first; if it consumes the press, the activity stays
            // open.
            if (mTuEditMultipleFragment.onBackPressed()) return;
            super.onBackPressed();
        }
    }

    @Override
    public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {
    }
}
