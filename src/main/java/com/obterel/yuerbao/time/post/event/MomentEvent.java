/*
 * An event that wraps a single Moment in a public field set by the constructor.
 */
package com.obterel.yuerbao.time.post.event;

import com.obterel.yuerbao.time.home.model.Moment;

public class MomentEvent {
    public Moment moment;

    public MomentEvent(Moment moment) {
        this.moment = moment;
    }
}
