/*
 * Mutes or unmutes a user. The constructor sets user_id and the action string, and the two
 * factories cover the usual cases: createMute adds the reason and business fields, while
 * createUnmute adds only the business fields.
 */
package com.valsaro.minebex.forum.post.request;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.net.model.ApiError;

public class UserMuteRequest extends BaseApiRequest<ApiError>{
    public UserMuteRequest(int userId, String action) {
        setRequestType(2147483646);
        setMethod("yuerbao.user.mute");
        setUserId(userId);
        setAction(action);
    }

    /**
     * bzId and bzType go out as bz_id and bz_type, and reasonId and reasonText go out as reason_id
     * and reason_text.
     */
    public static UserMuteRequest createMute(int userId, int bzId, String bzType, int reasonId, String reasonText){
        UserMuteRequest request = new UserMuteRequest(userId,"mute");
        request.setReasonId(reasonId);
        request.setReasonText(reasonText);
        request.setBizId(bzId);
        request.setBizType(bzType);
        return request;
    }

    /**
     * Sends action unmute with no reason fields, so only user_id, action, bz_id and bz_type are
     * added.
     */
    public static UserMuteRequest createUnmute(int userId, int bzId, String bzType){
        UserMuteRequest request = new UserMuteRequest(userId,"unmute");
        request.setBizId(bzId);
        request.setBizType(bzType);
        return request;
    }

    public UserMuteRequest setUserId(int userId){
        addParam("user_id", userId);
        return this;
    }

    public UserMuteRequest setReasonText(String text){
        addParam("reason_text", text);
        return this;
    }

    public UserMuteRequest setReasonId(int reasonId){
        addParam("reason_id", reasonId);
        return this;
    }

    /**
     * Callers of the public constructor pass the action string directly, while the factories pass
     * mute and unmute.
     */
    public UserMuteRequest setAction(String action){
        addParam("action", action);
        return this;
    }

    public UserMuteRequest setBizType(String bizType){
        addParam("bz_type", bizType);
        return this;
    }

    public UserMuteRequest setBizId(int bizId){
        addParam("bz_id", bizId);
        return this;
    }
}
