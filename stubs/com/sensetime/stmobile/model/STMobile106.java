/* Stand-in for the SenseTime STMobile SDK (not served). Replaces com.sensetime.stmobile.model.STMobile106:
 * one face, its box, 106 key points and head angles. */
package com.sensetime.stmobile.model;

public class STMobile106 {
    public STRect rect = new STRect();
    public STPoint[] points_array = new STPoint[106];
    public float yaw;
    public float pitch;
    public float roll;
    public float score;

    public STRect getRect() {
        return rect;
    }

    public STPoint[] getPoints_array() {
        return points_array;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    public float getScore() {
        return score;
    }
}
