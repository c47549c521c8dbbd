/*
 * Forwards each sync callback from the binder to a SyncControl listener until detach clears it;
 * after that every callback is ignored.
 */
package com.valsaro.android.image.service;

import com.valsaro.android.image.service.aidl.ISyncImageCallback;
import com.valsaro.android.image.service.aidl.ImageId;

import java.util.List;

public final class SyncCallbackStub extends ISyncImageCallback.Stub {

    private SyncControl listener;

    public SyncCallbackStub(SyncControl listener) {
        this.listener = listener;
    }

    /**
     * 开始同步
     */
    @Override
    public void onStart() {
        if (listener != null) {
            listener.stop();
        }
    }

    /**
     * 同步中
     *
     * @param percentage
     */
    @Override
    public void onProgress(int percentage) {
        if (listener != null) {
            listener.setMaxSyncCount(percentage);
        }
    }

    /**
     * 同步完成
     *
     * @param count
     */
    @Override
    public void onComplete(List<ImageId> idList, int count) {
        if (listener != null) {
            listener.reportUploaded(idList, count);
        }
    }

    /**
     * Clearing the listener lets this object outlive its owner without calling into it; callbacks
     * arriving afterwards are dropped.
     */
    public void detach() {
        listener = null;
    }
}
