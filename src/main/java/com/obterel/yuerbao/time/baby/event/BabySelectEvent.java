/*
 * Carries the babyId posted when a row's delete button is tapped in BabyListAdapter.
 */
package com.obterel.yuerbao.time.baby.event;

public class BabySelectEvent {
    public long babyId;

    public BabySelectEvent(long babyId) {
        this.babyId = babyId;
    }
}
