/* Stand-in for the app's in-house fork of Google's cameraview (not served). Replaces its MediaCodec recorder, which
 * encodes the GL preview (with the SenseTime beauty filter and stickers) through native code that isn't here: a
 * start is refused (onError). */
package com.google.android.cameraview.record.mediacodec;

import com.google.android.cameraview.record.base.BaseRecorderWrapper;
import com.google.android.cameraview.record.base.RecordListener;

public class MediaCodecRecorderWrapper extends BaseRecorderWrapper {

    public MediaCodecRecorderWrapper() {
    }

    /** hasLicense: whether the SenseTime effects may be drawn into the video. */
    public MediaCodecRecorderWrapper(boolean hasLicense) {
    }

    @Override
    public void start(RecordListener listener) {
        if (listener != null) {
            listener.onStartRequested();
            listener.onError(3);
        }
    }

    @Override
    public void stop(RecordListener listener) {
    }

    @Override
    public boolean requiresApi19() {
        return true;
    }
}
