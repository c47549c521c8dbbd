package com.obterel.yuerbao.babymanager.event;

/**
 * Posted by BabyManager when the babies change. Types: 1 deleted, 2 current baby switched,
 * 3 list reloaded, 4 reload failed, 5 updated, 6 relation changed, 7 added by invite code,
 * 8 created, 9 availability of the current baby changed.
 */
public class BabyChangeEvent extends BabyEvent {

    public boolean isFirstAdd;
    public String relationSyncContent;

    public BabyChangeEvent(int type, long babyId) {
        super(type, babyId);
    }
}
