/*
 * Same setup as the MediaCodec fragment, but backed by a MediaRecorderWrapper, which
 * VideoRecordActivity picks when recordMode is 1. newInstance stores the CaptureConfig in the
 * arguments Bundle under capture_config, and createRecorder returns the wrapper to the base
 * AbsMediaRecordFragment.
 */
package com.valsaro.android.cameraview.record;

import android.os.Bundle;

import com.google.android.cameraview.record.base.BaseRecorderWrapper;
import com.google.android.cameraview.record.mediarecorder.MediaRecorderWrapper;
import com.valsaro.android.cameraview.utils.CaptureConfig;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class MediaRecorderFragment extends AbsMediaRecordFragment {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static MediaRecorderFragment newInstance(CaptureConfig config) {
        MediaRecorderFragment fragment;
        if (PatchProxy.isSupport(new Object[]{config}, null, changeQuickRedirect, true, 2117, new Class[]{CaptureConfig.class}, MediaRecorderFragment.class)) {
            fragment = (MediaRecorderFragment) PatchProxy.accessDispatch(new Object[]{config}, null, changeQuickRedirect, true, 2117, new Class[]{CaptureConfig.class}, MediaRecorderFragment.class);
        } else {
            fragment = new MediaRecorderFragment();
            Bundle args = new Bundle();
            args.putParcelable("capture_config", config);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    BaseRecorderWrapper createRecorder() {
        // PatchProxy is checked first. Only when it declines is a MediaRecorderWrapper
        // constructed, and a new one is built on every call.
        return PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2118, new Class[0], BaseRecorderWrapper.class) ? (BaseRecorderWrapper) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2118, new Class[0], BaseRecorderWrapper.class) : new MediaRecorderWrapper();
    }
}
