/*
 * An event that carries a list of moments; the given list reference is stored as it is, without
 * copying.
 */
package com.obterel.yuerbao.time.post.event;

import com.obterel.yuerbao.time.home.model.Moment;

import java.util.List;

public class MomentListEvent {
    public List<Moment> moments;

    public MomentListEvent(List<Moment> moments) {
        this.moments = moments;
    }
}
