/* Stand-in for the Qupai recorder SDK (not served): the flash modes, named as android.hardware.Camera names them. */
package com.duanqu.struct.recorder;

public enum FlashType {
    ON("on"), OFF("off"), AUTO("auto"), TORCH("torch");

    private final String mode;

    FlashType(String mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return mode;
    }
}
