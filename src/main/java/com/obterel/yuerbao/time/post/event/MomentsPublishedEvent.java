/*
 * Holds a public, mutable List of Moment; the constructor stores the list reference it is given
 * without copying it.
 */
package com.obterel.yuerbao.time.post.event;

import com.obterel.yuerbao.time.home.model.Moment;

import java.util.List;

/**
 * 用户提交发布的动态（编辑页点击发布后发出）。
 */
public class MomentsPublishedEvent {
    public List<Moment> moments;

    public MomentsPublishedEvent(List<Moment> moments) {
        this.moments = moments;
    }
}
