/* Stand-in for the TuSDK image SDK (not served). Replaces TuSdkResult: what a TuSDK component hands back: a picture
 * taken (image), a saved file (imageFile), a picture saved to the album (imageSqlInfo) or several (images). */
package org.lasque.tusdk.core;

import android.graphics.Bitmap;

import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;

import java.io.File;
import java.util.List;

public class TuSdkResult {
    public Bitmap image;
    public File imageFile;
    public ImageSqlInfo imageSqlInfo;
    public List<ImageSqlInfo> images;
}
