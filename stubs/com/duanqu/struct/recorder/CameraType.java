/* Stand-in for the Qupai recorder SDK (not served): which camera, with its android.hardware.Camera id. */
package com.duanqu.struct.recorder;

public enum CameraType {
    BACK(0), FRONT(1);

    private final int type;

    CameraType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
