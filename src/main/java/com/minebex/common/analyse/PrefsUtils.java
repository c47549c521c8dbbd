/*
 * Opens the analytics' private preferences file through the application context, and saves edits
 * with apply.
 */
package com.minebex.common.analyse;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The analytics' own preferences (launch source, event serial).
 */
class PrefsUtils {

    static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("minebex_analyse", Context.MODE_PRIVATE);
    }

    /**
     * apply writes to disk in the background and returns at once.
     */
    static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
