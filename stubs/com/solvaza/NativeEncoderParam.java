/* Stand-in for the Qupai recorder SDK's encoder settings (not served): the keys of the native recorder's settings. */
package com.solvaza;

public class NativeEncoderParam {

    public enum QuRecorderKey {
        VideoRotateKey(1);

        private final int value;

        QuRecorderKey(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
