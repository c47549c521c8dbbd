/*
 * Holds the settings for the rich-edit flow: whether multi-image editing follows selection, plus
 * the album, camera and multiple-edit options, each built lazily with defaults. The defaults share
 * instances: the album option receives the camera option, and the edit option receives the album
 * option, so a change made through one getter is seen by the other components. Calling
 * albumMultipleComponentOption() or editMultipleComponentOption() therefore also creates the
 * objects they depend on.
 */
package org.lasque.tusdk.geev2.impl.components;

import org.lasque.tusdk.geev2.impl.components.camera.TuCameraOption;

public class TuRichEditComponentOption
{
    /**
     * Multi-edit defaults to on, so selections and captures go on to the editor unless this is
     * turned off.
     */
    private boolean mEnableEditMultiple = true;

    public boolean isEnableEditMultiple() {
        return mEnableEditMultiple;
    }

    /** 相册多选组件配置选项 */
    private TuAlbumMultipleComponentOption mAlbumMultipleComponentOption;

    /** 相机组件配置选择 */
    private TuCameraOption mCameraOption;

    /** 多图编辑组件配置选项 */
    private TuEditMultipleComponentOption mEditMultipleComponentOption;

    public void setEnableEditMultiple(boolean enableEditMultiple) {
        this.mEnableEditMultiple = enableEditMultiple;
    }

    /**
     * 相机组件配置选择
     *
     * @return 相机组件配置选择
     */
    public TuCameraOption cameraOption() {
        // The defaults below are applied only on the first call; a camera option supplied through
        // setCameraOption skips all of them.
        if (mCameraOption == null) {
            mCameraOption = new TuCameraOption();
            // 是否显示相册海报
            mCameraOption.setDisplayAlbumPoster(true);
            // 是否开启滤镜支持
            mCameraOption.setEnableFilters(true);
            // 是否在组件启动时默认显示滤镜视图
            mCameraOption.setShowFilterDefault(false);
            // 开启滤镜配置选项
            mCameraOption.setEnableFilterConfig(true);
            // 是否开启保存上一次选择的滤镜效果
            mCameraOption.setSaveLastFilter(true);
            // 是否自动选择分组的默认滤镜
            mCameraOption.setAutoSelectGroupDefaultFilter(true);
            // 是否开启滤镜历史记录
            mCameraOption.setEnableFiltersHistory(true);
            // 是否启用线上滤镜
            mCameraOption.setEnableOnlineFilter(true);
            // 是否显示滤镜标题
            mCameraOption.setDisplayFiltersSubtitles(true);
            // 将拍摄的图片保存到临时文件
            mCameraOption.setSaveToTemp(true);
            // 是否允许音量键拍摄
            mCameraOption.setEnableCaptureWithVolumeKeys(true);
            // 是否开启长按拍摄
            mCameraOption.setEnableLongTouchCapture(true);
            // 是否显示拍摄预览界面
            mCameraOption.setEnablePreview(true);
        }
        return mCameraOption;
    }

    /**
     * 相机组件配置选择
     *
     * @param mCameraOption 相机组件配置选择
     */
    public void setCameraOption(TuCameraOption mCameraOption) {
        this.mCameraOption = mCameraOption;
        // Keeps the album option pointing at the same camera object. This call also builds the
        // default album option if none exists yet.
        this.albumMultipleComponentOption().setCameraOption(mCameraOption);
    }

    /**
     * 相册多选组件配置选项
     *
     * @return 相册多选组件配置选项
     */
    public TuAlbumMultipleComponentOption albumMultipleComponentOption() {
        if (mAlbumMultipleComponentOption == null) {
            mAlbumMultipleComponentOption = new TuAlbumMultipleComponentOption();
            // 打开相机时不关闭相册
            mAlbumMultipleComponentOption.setCloseAlbumWhenOpenCamera(false);
            // cameraOption() creates the default camera option if needed, so the album and this
            // object share one instance.
            mAlbumMultipleComponentOption.setCameraOption(cameraOption());
        }
        return mAlbumMultipleComponentOption;
    }

    /**
     * 相册多选组件配置选项
     *
     * @param albumMultipleComponentOption 相册多选组件配置选项
     */
    public void setAlbuMultipleComponentOption(TuAlbumMultipleComponentOption albumMultipleComponentOption) {
        // The replacement is stored as given. It is not linked to the camera option here, and an
        // edit option built earlier keeps referencing the previous album option.
        this.mAlbumMultipleComponentOption = albumMultipleComponentOption;
    }

    /**
     * 获取多张编辑组件配置选项
     *
     * @return 多张编辑组件配置选项
     */
    public TuEditMultipleComponentOption editMultipleComponentOption() {
        if (mEditMultipleComponentOption == null) {
            mEditMultipleComponentOption = new TuEditMultipleComponentOption();
            // 相册多选组件配置选项
            mEditMultipleComponentOption.setAlbuMultipleComponentOption(this.albumMultipleComponentOption());
        }
        return mEditMultipleComponentOption;
    }

    /**
     * 设置多张编辑组件配置选项
     *
     * @param multipleComponentOption 多张编辑组件配置选项
     */
    public void setEditMultipleComponentOption(TuEditMultipleComponentOption multipleComponentOption) {
        // The supplied edit option is used as is; this setter does not link it to the album
        // option.
        this.mEditMultipleComponentOption = multipleComponentOption;
    }
}
