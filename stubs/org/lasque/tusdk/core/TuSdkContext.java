/* Stand-in for the TuSDK image SDK (not served). Replaces TuSdkContext: the SDK's screens name their layouts, views,
 * strings, colours and drawables by resource name; this looks them up in the app's resources (the context that
 * TuSdk.init was given). A name the resources don't hold gives 0 / null, as Resources.getIdentifier does. */
package org.lasque.tusdk.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import org.lasque.tusdk.core.struct.TuSdkSize;

public class TuSdkContext {
    private static Context sContext;

    static void init(Context context) {
        sContext = context;
    }

    public static Context context() {
        return sContext;
    }

    private static int resId(String name, String type) {
        if (sContext == null || name == null) {
            return 0;
        }
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }

    public static int getLayoutResId(String name) {
        return resId(name, "layout");
    }

    public static int getIDResId(String name) {
        return resId(name, "id");
    }

    public static int getDrawableResId(String name) {
        return resId(name, "drawable");
    }

    public static int getColor(String name) {
        int id = resId(name, "color");
        return id == 0 ? 0 : ContextCompat.getColor(sContext, id);
    }

    public static String getString(String name) {
        int id = resId(name, "string");
        return id == 0 ? null : sContext.getString(id);
    }

    public static String getString(String name, Object... args) {
        int id = resId(name, "string");
        return id == 0 ? null : sContext.getString(id, args);
    }

    /** The drawable with its bounds set to its own size, ready for setCompoundDrawables. */
    public static Drawable getDrawable(String name) {
        int id = resId(name, "drawable");
        if (id == 0) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(sContext, id);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    public static int getDimenSize(String name) {
        int id = resId(name, "dimen");
        return id == 0 ? 0 : sContext.getResources().getDimensionPixelSize(id);
    }

    public static int dip2px(float dip) {
        return (int) (dip * sContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static TuSdkSize getDisplaySize() {
        DisplayMetrics metrics = sContext.getResources().getDisplayMetrics();
        return TuSdkSize.create(metrics.widthPixels, metrics.heightPixels);
    }
}
