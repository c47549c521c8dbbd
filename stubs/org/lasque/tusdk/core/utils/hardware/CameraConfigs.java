/* Stand-in for the TuSDK image SDK (org.lasque.tusdk, not served: native GL filter engine). Replaces CameraConfigs:
 * which camera and which flash mode. */
package org.lasque.tusdk.core.utils.hardware;

public class CameraConfigs {

    public enum CameraFacing {
        Back, Front
    }

    public enum CameraFlash {
        Off, On, Auto, Torch
    }
}
