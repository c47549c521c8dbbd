package com.obterel.yuerbao.location;

/**
 * Told once the device's location is known; a caller overrides the method it reads.
 */
public interface LocationCallback {

    default void onLocation(LocationResult locationResult) {
    }

    default void onLocationSuccess(LocationInfo info) {
    }

    default void onLocationFailed() {
    }
}
