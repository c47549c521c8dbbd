/*
 * Event posted on the EventBus to tell listeners that the follow state of one or more users
 * changed. The single-id constructor sets batchMode to 0 and the list constructor sets it to 1.
 */
package com.obterel.yuerbao.follow;

import com.valsaro.android.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注事件
 */
public class FollowEvent {

    public List<Integer> followedUids = new ArrayList<>(0);
    /**
     * 关注类型
     */
    public int followType = FollowButton.STATE_STRANGER;
    /**
     * 是否批量处理。0-单个处理，1-用户列表使用
     */
    public int batchMode = 0;

    public FollowEvent() {
    }

    /**
     * Used by FollowButton after a successful request; followType here carries the state code
     * returned by the server.
     */
    public FollowEvent(int followedUid, int followType) {
        this.followedUids.add(followedUid);
        this.followType = followType;
        this.batchMode = 0;
    }

    public FollowEvent(List<Integer> followedUids, int followType) {
        // A null or empty list leaves followedUids empty, but the event is still marked as a
        // batch.
        if (!CollectionUtils.isEmpty(followedUids)) {
            this.followedUids.addAll(followedUids);
        }
        this.followType = followType;
        this.batchMode = 1;
    }

}
