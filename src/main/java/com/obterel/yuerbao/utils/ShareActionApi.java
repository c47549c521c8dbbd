/*
 * Reports a share action to the server as a fire-and-forget API request carrying a business type
 * and id, plus a bid when one is given. Both entry points enqueue the request with a callback
 * whose methods do nothing, so success and failure are both ignored.
 */
package com.obterel.yuerbao.utils;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.net.model.ApiError;

public class ShareActionApi {

    public static void sendShareAction(int bizType, long bizId) {
        ShareActionRequest request = new ShareActionRequest(-1L, bizType, bizId);

        request.setCallback(createEmptyCallback())
                .enqueue();
    }

    public static void sendShareActionWithBid(long bid, int bizType, long bizId) {
        ShareActionRequest request = new ShareActionRequest(bid, bizType, bizId);

        request.setCallback(createEmptyCallback())
                .enqueue();
    }

    private static class ShareActionRequest extends BaseApiRequest<ApiError> {

        private ShareActionRequest(long bid, int bizType, long bizId) {
            setMethod("yuerbao.user.share.action.get");
            setRequestType(Integer.MAX_VALUE);

            // Only positive bids are sent; sendShareAction passes -1, so its request carries only
            // biz_type and biz_id.
            if (bid > 0) {
                addParam("bid", bid);
            }
            addParam("biz_type", bizType);
            addParam("biz_id", bizId);
        }
    }

    private static ResultCallback<ApiError> createEmptyCallback() {
        return new ResultCallback<ApiError>() {

            @Override
            public void onSuccess(ApiError result) {

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFinish() {

            }
        };
    }
}
