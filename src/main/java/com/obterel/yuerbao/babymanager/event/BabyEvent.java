package com.obterel.yuerbao.babymanager.event;

/**
 * A change of the babies; screens subscribe to this type to hear of every {@link BabyChangeEvent}.
 */
public class BabyEvent {

    public int type;
    public long babyId;

    public BabyEvent(int type, long babyId) {
        this.type = type;
        this.babyId = babyId;
    }
}
