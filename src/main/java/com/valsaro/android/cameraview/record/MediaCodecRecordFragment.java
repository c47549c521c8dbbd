/*
 * Supplies the MediaCodec-based recording screen. newInstance packs a CaptureConfig into the
 * fragment arguments, and createRecorder hands the base AbsMediaRecordFragment a
 * MediaCodecRecorderWrapper. Both methods ask PatchProxy first; when it reports that
 * changeQuickRedirect handles the call, PatchProxy.accessDispatch supplies the result and the
 * normal body is skipped.
 */
package com.valsaro.android.cameraview.record;

import android.os.Bundle;

import com.google.android.cameraview.record.base.BaseRecorderWrapper;
import com.google.android.cameraview.record.mediacodec.MediaCodecRecorderWrapper;
import com.valsaro.android.cameraview.utils.CaptureConfig;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class MediaCodecRecordFragment extends AbsMediaRecordFragment {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static MediaCodecRecordFragment newInstance(CaptureConfig config) {
        MediaCodecRecordFragment fragment;
        if (PatchProxy.isSupport(new Object[]{config}, null, changeQuickRedirect, true, 2115, new Class[]{CaptureConfig.class}, MediaCodecRecordFragment.class)) {
            fragment = (MediaCodecRecordFragment) PatchProxy.accessDispatch(new Object[]{config}, null, changeQuickRedirect, true, 2115, new Class[]{CaptureConfig.class}, MediaCodecRecordFragment.class);
        } else {
            fragment = new MediaCodecRecordFragment();
            Bundle args = new Bundle();
            // The config goes into the arguments Bundle rather than a constructor, so Android can
            // rebuild the fragment with it after recreation. The key matches the one
            // VideoRecordActivity reads from its intent.
            args.putParcelable("capture_config", config);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    BaseRecorderWrapper createRecorder() {
        return PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2116, new Class[0], BaseRecorderWrapper.class) ? (BaseRecorderWrapper) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2116, new Class[0], BaseRecorderWrapper.class) : new MediaCodecRecorderWrapper();
    }
}
