package com.obterel.yuerbao.location;

/**
 * Where the device is: coordinates and the region (city) they lie in, when known.
 */
public class LocationResult {
    public double latitude;
    public double longitude;
    public String region;
}
