package com.minebex.android.hbrouter.action;

/**
 * An action opened by route path instead of an activity (see HBRouter.mapAction). HBRouter.open
 * creates it through its no-arg constructor and runs action().
 */
public abstract class HBAbstractAction<T> {

    public abstract Object action();
}
