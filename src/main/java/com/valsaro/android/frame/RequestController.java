/*
 * Keeps each request a screen sends so release can cancel the ones still running. DefaultImpl
 * merges the screen's extra params into the request before enqueueing it, and passes a
 * RuntimeException from enqueue to the screen instead of throwing it.
 */
package com.valsaro.android.frame;

import com.valsaro.android.net.BaseApiRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the requests of one screen and cancels the unfinished ones when the screen goes away.
 */
public interface RequestController {

    void addRequest(BaseApiRequest request);

    void release();

    class DefaultImpl implements RequestController {
        private final FrameView frameView;
        private final List<BaseApiRequest> requests = new ArrayList<>();

        public DefaultImpl(FrameView frameView) {
            this.frameView = frameView;
        }

        @Override
        public void addRequest(BaseApiRequest request) {
            // The request is tracked before it is enqueued, so a request whose enqueue throws is
            // still in the list.
            requests.add(request);
            Map<String, Object> extra = frameView.getExtraParams();
            if (extra != null) {
                for (Map.Entry<String, Object> entry : extra.entrySet()) {
                    request.addParam(entry.getKey(), entry.getValue());
                }
            }
            try {
                request.enqueue();
            } catch (RuntimeException e) {
                frameView.handleException(e);
            }
        }

        @Override
        public void release() {
            for (BaseApiRequest request : requests) {
                // Null, finished and already canceled entries are skipped.
                if (request != null && !request.isFinished() && !request.isCanceled()) {
                    request.cancel();
                }
            }
            // Cleared so that a second release cancels nothing.
            requests.clear();
        }
    }
}
