/*
 * Opens FilterShowActivity for a result with a list of image paths, from either a Fragment or an
 * Activity, and reads the edited paths back from the result Intent. Overloads without a button
 * text fill one in from whether BabyManager has a default baby, then delegate. The Fragment and
 * Activity variants build the same explicit Intent pinned to the app's own package. The fallback
 * variant prefers the fragment while it is attached, otherwise uses the given activity, and does
 * nothing when neither is usable. Input and output paths travel under fixed extra keys that the
 * activity must use too.
 */
package com.obterel.yuerbao.image;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.valsaro.android.image.filtershow.activity.FilterShowActivity;

import java.util.ArrayList;

public class FilterShowLauncher {

    public static void startFilterShow(Fragment fragment, ArrayList<String> inputImagePaths, int requestCode) {
        startFilterShow(fragment, inputImagePaths, getButtonText(), requestCode);
    }

    public static void startFilterShow(Fragment fragment, ArrayList<String> inputImagePaths, String buttonText, int requestCode) {
        // fragment.getActivity() must be non-null here, so the fragment has to be attached when
        // this is called directly.
        Intent intent = new Intent(fragment.getActivity(), FilterShowActivity.class);
        intent.setPackage(fragment.getActivity().getPackageName());
        intent.putStringArrayListExtra("com.valsaro.android.InputPaths", inputImagePaths);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startFilterShow(Activity activity, ArrayList<String> inputImagePaths, int requestCode) {
        startFilterShow(activity, inputImagePaths, getButtonText(), requestCode);
    }

    public static void startFilterShow(Activity activity, ArrayList<String> inputImagePaths, String buttonText, int requestCode) {
        Intent intent = new Intent(activity, FilterShowActivity.class);
        intent.setPackage(activity.getPackageName());
        intent.putStringArrayListExtra("com.valsaro.android.InputPaths", inputImagePaths);
        activity.startActivityForResult(intent, requestCode);
    }


    public static void startFilterShowWithFallback(Fragment fragment, Activity fallbackActivity, ArrayList<String> inputImagePaths, int requestCode) {
        startFilterShowWithFallback(fragment, fallbackActivity, inputImagePaths, getButtonText(), requestCode);
    }

    public static void startFilterShowWithFallback(Fragment fragment, Activity fallbackActivity, ArrayList<String> inputImagePaths, String buttonText, int requestCode) {
        // isAdded is checked so a detached fragment, which has no activity to build the Intent
        // from, falls through to the activity.
        if (fragment != null && fragment.isAdded()) {
            startFilterShow(fragment, inputImagePaths, buttonText, requestCode);
        } else if (fallbackActivity != null) {
            startFilterShow(fallbackActivity, inputImagePaths, buttonText, requestCode);
        }
    }

    private static String getButtonText() {
        // BabyManager is queried on every call, so the label follows the current default baby.
        return BabyManager.getInstance().getDefaultBaby() == null ? "保存" : "下一步";
    }

    public static ArrayList<String> getOutputPaths(Intent intent) {
        // Returns null when the result Intent has no output-path extra; the Intent itself must not
        // be null.
        return intent.getStringArrayListExtra("com.valsaro.android.OutputPaths");
    }
}
