/*
 * An event that carries a collection of moments; the constructor stores the given collection
 * reference as it is, without copying.
 */
package com.obterel.yuerbao.time.post.event;

import com.obterel.yuerbao.time.home.model.Moment;

import java.util.Collection;

public class MomentCollectionEvent {
    public Collection<Moment> moments;

    public MomentCollectionEvent(Collection<Moment> moments) {
        this.moments = moments;
    }
}
