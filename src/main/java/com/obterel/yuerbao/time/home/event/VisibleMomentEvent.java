/*
 * Posted by MomentListFragment.postCenterMoment with the list index, the moment and the vertical
 * offset of the picture moment nearest the screen centre.
 */
package com.obterel.yuerbao.time.home.event;

import com.obterel.yuerbao.time.home.model.Moment;

public class VisibleMomentEvent {

    public int position;

    public Moment moment;

    public float offsetY;

    public VisibleMomentEvent(int position, Moment moment, float offsetY) {
        this.position = position;
        this.moment = moment;
        this.offsetY = offsetY;
    }
}
