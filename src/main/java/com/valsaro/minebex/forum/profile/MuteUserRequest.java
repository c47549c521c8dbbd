/*
 * Describes the API call that applies a moderation action to a user. The constructor fixes the
 * method name and API type and adds user_id and action. create() then adds the reason id, reason
 * text and biz fields for a mute. Each setter adds one parameter and returns the request, so calls
 * can be chained.
 */
package com.valsaro.minebex.forum.profile;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class MuteUserRequest extends BaseApiRequest<ApiError> {
    public MuteUserRequest(String userId, String action) {
        setApiType(Integer.MAX_VALUE - 1);
        setMethod("yuerbao.user.mute");

        setUserId(userId);
        setAction(action);
    }

    /**
     * Builds a "mute" action for the target user; the biz id goes out as bz_id and the biz type
     * as bz_type.
     */
    public static MuteUserRequest create(String targetUid, String bizId, String bizType, int reasonId, String reasonText) {
        // Going through the constructor sets the method, the API type, user_id and the fixed
        // "mute" action before the remaining parameters are added.
        MuteUserRequest mute = new MuteUserRequest(targetUid, "mute");
        mute.setReasonId(reasonId);
        mute.setReasonText(reasonText);
        mute.setBizId(bizId);
        mute.setBizType(bizType);
        return mute;
    }

    public MuteUserRequest setUserId(String userId) {
        addParam("user_id", userId);
        return this;
    }

    public MuteUserRequest setReasonText(String reasonText) {
        addParam("reason_text", reasonText);
        return this;
    }

    public MuteUserRequest setReasonId(int reasonId) {
        addParam("reason_id", reasonId);
        return this;
    }

    public MuteUserRequest setAction(String action) {
        addParam("action", action);
        return this;
    }

    public MuteUserRequest setBizType(String bizType) {
        addParam("bz_type", bizType);
        return this;
    }

    /**
     * The argument is sent under the bz_id key.
     */
    public MuteUserRequest setBizId(String bizId) {
        addParam("bz_id", bizId);
        return this;
    }
}
