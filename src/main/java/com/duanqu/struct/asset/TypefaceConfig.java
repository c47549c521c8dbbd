/*
 * Immutable pairing of a typeface with a fake-bold flag; the shorter constructors default the flag
 * to false, and the empty one also leaves the typeface null.
 */
package com.duanqu.struct.asset;

import android.graphics.Typeface;

public class TypefaceConfig {

    public final Typeface typeface;

    public final boolean fakeBold;

    public TypefaceConfig(Typeface typeface, boolean fakeBold) {
        this.typeface = typeface;
        this.fakeBold = fakeBold;
    }

    public TypefaceConfig(Typeface typeface) {
        this(typeface, false);
    }

    public TypefaceConfig(){
        this(null, false);
    }
}
