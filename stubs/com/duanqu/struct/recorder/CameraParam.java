/* Stand-in for the Qupai recorder SDK (not served): camera settings handed to the camera as a whole. */
package com.duanqu.struct.recorder;

public class CameraParam {
}
