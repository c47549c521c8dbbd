/*
 * API request that follows or unfollows users, with the response parsed into FollowResult. The
 * caller sets the target ids and the follow type, then enqueues it.
 */
package com.obterel.yuerbao.follow;

import com.valsaro.android.net.BaseApiRequest;
import com.valsaro.android.utils.CollectionUtils;

import java.util.List;

/**
 * 关注/取消关注用户
 */
public class FollowRequest extends BaseApiRequest<FollowResult> {

    public static final int TYPE_FOLLOW = 0;
    public static final int TYPE_UNFOLLOW = -1;

    public FollowRequest() {
        setMethod("yuerbao.forum.user.follow");
        setRequestType(2147483646);
    }

    /**
     * @param followType 关注类型(0=关注, -1=取消关注)
     */
    public void setFollowType(int followType) {
        addParam("follow_type", followType);
    }

    /**
     * Joins the ids with commas. For example, [3, 7] becomes "3,7" once the trailing comma is
     * removed. A null or empty list adds no followed_uids parameter.
     */
    public void setFollowedUids(List<Integer> uids) {
        if (!CollectionUtils.isEmpty(uids)) {
            StringBuilder builder = new StringBuilder();
            for (Integer uid : uids) {
                builder.append(uid.intValue()).append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            addParam("followed_uids", builder.toString());
        }
    }

    /**
     * Sends a single id under the same followed_uids key as the list form.
     */
    public void setFollowedUid(int followedUid) {
        addParam("followed_uids", followedUid);
    }
}
