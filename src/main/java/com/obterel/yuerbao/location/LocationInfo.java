package com.obterel.yuerbao.location;

/**
 * The device's location, as handed to {@link LocationCallback#onLocationSuccess}.
 */
public class LocationInfo extends LocationResult {
}
