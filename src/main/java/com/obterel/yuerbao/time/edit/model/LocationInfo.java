/*
 * Plain holder for a picked location's coordinates, display title, subtitle, level and address.
 */
package com.obterel.yuerbao.time.edit.model;

public class LocationInfo {
    public double latitude;
    public double longitude;
    public String title;
    public String subtitle;
    public int level;
    public String address;
}
