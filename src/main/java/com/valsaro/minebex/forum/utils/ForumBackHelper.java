package com.valsaro.minebex.forum.utils;

import android.app.Activity;

/**
 * Back from a post opened after publishing or from outside the forum: with no screen of the app
 * behind it, back goes to the forum home instead of leaving the app.
 */
public class ForumBackHelper {

    /**
     * Returns true when back was handled here (the forum home was opened and the page closed).
     */
    public static boolean handleBack(Activity activity) {
        if (!activity.isTaskRoot()) {
            return false;
        }
        ForumNavigator.openForumHome(activity);
        activity.finish();
        return true;
    }
}
