/*
 * Holds one MomentAddFirstEvent, set in the constructor and returned unchanged by getEvent.
 */
package com.obterel.yuerbao.time.event;

import com.obterel.yuerbao.time.edit.model.MomentAddFirstEvent;

public class MomentAddEventHolder {
    private MomentAddFirstEvent event;

    public MomentAddEventHolder(MomentAddFirstEvent event) {
        this.event = event;
    }

    public MomentAddFirstEvent getEvent() {
        return event;
    }
}
