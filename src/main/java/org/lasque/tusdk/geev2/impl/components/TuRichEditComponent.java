/*
 * Chains a multi-select album, a camera screen and a multi-image editor into one flow whose
 * outcome is reported through notifyResult. showComponent starts at the album. When the album
 * finishes without error and multi-edit is enabled, its result goes on to the multiple-edit
 * component; otherwise it is reported straight back. openCamera offers the same route starting
 * from a capture, and a camera album request closes the camera and reopens the album. Every step
 * reads the shared TuRichEditComponentOption through componentOption(), so changes made to it
 * before showComponent reach all of the sub-components.
 */
package org.lasque.tusdk.geev2.impl.components;

import android.app.Activity;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.lasque.tusdk.geev2.TuSdkGeeV2;
import org.lasque.tusdk.geev2.impl.components.camera.TuCameraFragment;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

public class TuRichEditComponent extends TuSdkComponent
{
    /**
     * TuRichEditComponent 实例
     * 
     * @param activity
     *        Activity
     */
    public TuRichEditComponent(Activity activity)
    {
        super(activity);
    }

    /**
     * TuRichEditComponent 实例
     * 
     * @param fragment
     *        Fragment
     */
    public TuRichEditComponent(TuFragment fragment)
    {
        // Only the fragment's activity is kept, so the fragment must already be attached when this
        // constructor runs.
        this(fragment.getActivity());
    }

    /**
     * 初始化组件
     */
    @Override
    public void initComponent()
    {

    }

    /**
     * 显示模块
     * 
     * @return 当前组件
     */
    @Override
    public TuSdkComponent showComponent()
    {
        // The flow always starts at the album; the camera screen opens only through a direct call
        // to openCamera or from inside the album.
        openAlbumComponent();
        return this;
    }

    /**
     * 创建富编辑组件
     *
     * @param activity
     *        Activity
     * @param delegate
     *        代理对象
     * @return TuRichEditComponent
     */
    public static TuRichEditComponent component(Activity activity, TuSdkComponent.TuSdkComponentDelegate delegate) {
        TuRichEditComponent component = new TuRichEditComponent(activity);
        component.setDelegate(delegate);
        return component;
    }

    /**
     * 创建富编辑组件
     *
     * @param fragment
     *        Fragment
     * @param delegate
     *        代理对象
     * @return TuRichEditComponent
     */
    public static TuRichEditComponent component(TuFragment fragment, TuSdkComponent.TuSdkComponentDelegate delegate) {
        TuRichEditComponent component = new TuRichEditComponent(fragment);
        component.setDelegate(delegate);
        return component;
    }

    /** 组件配置选项 */
    public TuRichEditComponentOption componentOption()
    {
        // The option is created lazily on first access, and setComponentOption(null) makes the
        // next call build a fresh default.
        if (mComponentOption == null) mComponentOption = new TuRichEditComponentOption();
        return mComponentOption;
    }

    private TuRichEditComponentOption mComponentOption;

    public void setComponentOption(TuRichEditComponentOption componentOption)
    {
        mComponentOption = componentOption;
    }

    @Override
    public TuRichEditComponent setAutoDismissWhenCompleted(boolean autoDismissWhenCompleted)
    {
        super.setAutoDismissWhenCompleted(autoDismissWhenCompleted);
        return this;
    }

    /** 开启相册组件 */
    public void openAlbumComponent()
    {
        // Caps the selection at the smaller of the editor's limit and the album's limit. For
        // example, an editor maximum of 9 and an album maximum of 5 gives 5, which is passed to
        // the album factory and written back into the album options below.
        int editImageSize = Math.min(componentOption().editMultipleComponentOption().getMaxEditImageCount(),
                componentOption().albumMultipleComponentOption().albumListOption().getMaxSelection());
        TuAlbumMultipleComponent component = TuSdkGeeV2.albumMultipleCommponent(
                activity(), new TuSdkComponentDelegate()
                {
                    @Override
                    public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment)
                    {
                        // An error, or disabled multi-edit, sends the album result straight to
                        // this component's listener. Otherwise the selection continues into the
                        // editor, which reports only when editing finishes.
                        if (error != null || !componentOption().isEnableEditMultiple()){
                            notifyResult(result, error, lastFragment);
                            return;
                        }
                        openMultipleEditComponentWithResult(result, lastFragment);
                    }
                }, editImageSize);
        // 传递相册多选组件配置
        component.setComponentOption(componentOption().albumMultipleComponentOption());
        // Overrides the album's own selection limit with the computed cap, so the album cannot
        // hand the editor more images than it accepts.
        component.componentOption().albumListOption().setMaxSelection(editImageSize);
        // 未开启多图编辑时关闭拍摄预览
        if (!componentOption().isEnableEditMultiple())
        {
            // With multi-edit off, a shot taken from the album's camera is reported directly, so
            // the capture preview screen is switched off.
            component.componentOption().cameraOption().setEnablePreview(false);
        }

        // 不要让相册组件自动关闭
        component.setAutoDismissWhenCompleted(false).showComponent();
    }

    /** 打开相机 */
    public void openCamera()
    {
        // Returns early without building any screen when the helper reports no usable camera.
        if (CameraHelper.showAlertIfNotSupportCamera(activity())) return;
        // 创建相机实例
        TuCameraFragment fragment = componentOption().cameraOption().fragment();
        // This writes to the shared camera option. When the album option was built by its default
        // getter, it references the same object, so preview also stays off for later camera
        // launches from the album.
        if (!componentOption().isEnableEditMultiple()){
            componentOption().cameraOption().setEnablePreview(false);
        }
        // 设置实例代理
        fragment.setDelegate(new TuCameraFragment.TuCameraFragmentDelegate()
        {
            @Override
            public boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment, TuSdkResult result)
            {
                return componentOption().isEnableEditMultiple();
            }

            @Override
            public void onTuCameraFragmentCaptured(TuCameraFragment fragment, TuSdkResult result)
            {
                if (!componentOption().isEnableEditMultiple()){
                    notifyResult(result, null, fragment);
                    return;
                }
                // A null capture result makes the open call return false, and that case is
                // reported to the listener with an error.
                boolean isOpenSuccess = openMultipleEditComponentWithResult(result, fragment);
                if (!isOpenSuccess){
                    notifyResult(result, new Error("相机拍照结果异常"), fragment);
                    return;
                }
            }

            @Override
            public void onTuAlbumDemand(TuCameraFragment fragment)
            {
                // The camera screen is closed before the album opens, so the two screens are not
                // stacked.
                fragment.dismissActivity();
                openAlbumComponent();
            }
            @Override
            public void onComponentError(TuFragment fragment, TuSdkResult result, Error error) {
                notifyResult(result, error, fragment);
            }
        });
        // 展示控制器
        TuSdkHelperComponent componentHelper = new TuSdkHelperComponent(activity());
        // The camera fragment is shown modally inside its own navigation activity created by the
        // helper.
        componentHelper.presentModalNavigationActivity(fragment, true);
    }

    /**
     * 打开多图编辑组件
     *
     * @param result
     *        多图参数
     * @return 是否成功
     */
    public boolean openMultipleEditComponentWithResult(TuSdkResult result){
        // With no presenting fragment, the editor launches from this component's activity, and
        // nothing is dismissed when it finishes.
        return openMultipleEditComponentWithResult(result, null);
    }

    /**
     * 打开多图编辑组件
     *
     * @param result
     *        多图参数
     * @param presentingFragment
     *        发起的组件界面，可为空
     * @return 是否成功
     */
    public boolean openMultipleEditComponentWithResult(TuSdkResult result, final TuFragment presentingFragment){
        // A null result returns false without launching anything. Every other call returns true as
        // soon as the editor has been shown.
        if (result == null) return false;
        // 执行多图编辑流程
        TuEditMultipleComponent component = TuSdkGeeV2.editMultipleCommponentWithResult(result, presentingFragment == null ? activity() : presentingFragment.getActivity(), new TuSdkComponentDelegate() {
            @Override
            public void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment) {
                // 关闭发起的组件界面
                if (presentingFragment != null){
                    // The album or camera screen is closed only after editing finishes, so it
                    // stays beneath the editor until the final result is reported.
                    presentingFragment.dismissActivity();
                }
                notifyResult(result, error, lastFragment);
            }
        });
        // 多图编辑组件配置
        component.setComponentOption(componentOption().editMultipleComponentOption());
        // 沿用当前组件的自动关闭设置
        component.setAutoDismissWhenCompleted(this.isAutoDismissWhenCompleted()).showComponent();
        return true;
    }
}
