/* Stand-in for the SenseTime STMobile SDK (not served). Replaces com.sensetime.stmobile.utils.FileUtils:
 * the names and places of the detector's model files. No model ships with this build, so nothing is copied. */
package com.sensetime.stmobile.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {
    private static final String ACTION_MODEL = "M_SenseME_Action.model";
    private static final String FACE_ATTRIBUTE_MODEL = "M_SenseME_Attribute.model";

    public static String getActionModelName() {
        return ACTION_MODEL;
    }

    public static String getFaceAttributeModelPath(Context context) {
        return new File(context.getFilesDir(), FACE_ATTRIBUTE_MODEL).getAbsolutePath();
    }

    public static void copyModelFiles(Context context) {
    }
}
