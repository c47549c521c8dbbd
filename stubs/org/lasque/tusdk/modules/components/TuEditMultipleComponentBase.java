/* Stand-in for the TuSDK image SDK (not served). Replaces TuEditMultipleComponentBase, the base of the flow that
 * edits several pictures: it is given the pictures to edit. */
package org.lasque.tusdk.modules.components;

import android.app.Activity;
import android.graphics.Bitmap;

import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;

public abstract class TuEditMultipleComponentBase extends TuSdkComponent {

    public TuEditMultipleComponentBase(Activity activity) {
        super(activity);
    }

    public abstract TuEditMultipleComponentBase setImageSqlInfo(ImageSqlInfo imageSqlInfo);

    public abstract TuEditMultipleComponentBase setImage(Bitmap image);
}
