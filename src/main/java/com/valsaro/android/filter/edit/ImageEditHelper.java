/*
 * Static entry points for the image editor. getEditImageIntent builds an intent with the action
 * "com.valsaro.android.action.image_edit" that carries the input paths and the done-button label
 * under the keys ImageEditActivity reads. The two startEditImageActivity overloads start that
 * intent for a result from a fragment or an activity, and getEditImageResult reads the output path
 * list back from the returned data. The class also holds a process-wide flag for enabling editing
 * and the request codes for the sticker picker's sources.
 */
package com.valsaro.android.filter.edit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;

/**
 * Helper class for android image editor
 */
public class ImageEditHelper {
	/**
	 * Hot-patch hook shared by the static methods; when a patch is installed, each method's body
	 * is replaced by the patched one.
	 */
	public static ChangeQuickRedirect changeQuickRedirect;

	// 是否启用编辑图片功能
	private static boolean editImageEnable = true;

	// 选择贴纸共享用到的请求码
	public static final int CHOOSE_STICKER_FROM_EDIT_IMAGE = 0; // 点击内部编辑图片 界面的贴纸按钮选择贴纸
	/**
	 * These values are passed as "from_source" to the sticker page; the edit component sends
	 * CHOOSE_STICKER_FROM_EDIT_IMAGE.
	 */
	public static final int CHOOSE_STICKER_FROM_H5 = 1; // 从h5页面选择贴纸,如lbb相册等
	public static final int CHOOSE_STICKER_FROM_MORE_STICKER = 2; // 更多贴纸


	/**
	 * Static and held in memory only: it starts true and returns to true when the process
	 * restarts.
	 */
	public static void setEditImageEnable(boolean enabled) {
		editImageEnable = enabled;
	}

	public static boolean isEditImageEnable() {
		return editImageEnable;
	}

	/**
	 * Passes a null activity, so nothing starts if the fragment is not currently added.
	 */
	public static void startEditImageActivity(Fragment fragment, ArrayList<String> inputPaths, String doneButtonText,
											  int requestCode) {
		if (PatchProxy.isSupport(new Object[]{fragment, inputPaths, doneButtonText, new Integer(requestCode)}, null, changeQuickRedirect, true, 68, new Class[]{Fragment.class, ArrayList.class, String.class, Integer.TYPE}, Void.TYPE)) {
			PatchProxy.accessDispatch(new Object[]{fragment, inputPaths, doneButtonText, new Integer(requestCode)}, null, changeQuickRedirect, true, 68, new Class[]{Fragment.class, ArrayList.class, String.class, Integer.TYPE}, Void.TYPE);
		} else {
			startActivityForResult(fragment, null, getEditImageIntent(inputPaths, doneButtonText), requestCode);
		}
	}

	/**
	 * Passes a null fragment, so the activity always launches the editor and receives the result.
	 */
	public static void startEditImageActivity(Activity activity, ArrayList<String> inputPaths, String doneButtonText,
											  int requestCode) {
		if (PatchProxy.isSupport(new Object[]{activity, inputPaths, doneButtonText, new Integer(requestCode)}, null, changeQuickRedirect, true, 69, new Class[]{Activity.class, ArrayList.class, String.class, Integer.TYPE}, Void.TYPE)) {
			PatchProxy.accessDispatch(new Object[]{activity, inputPaths, doneButtonText, new Integer(requestCode)}, null, changeQuickRedirect, true, 69, new Class[]{Activity.class, ArrayList.class, String.class, Integer.TYPE}, Void.TYPE);
		} else {
			startActivityForResult(null, activity, getEditImageIntent(inputPaths, doneButtonText), requestCode);
		}
	}

	/**
	 * A null doneButtonText is stored as null, and ImageEditActivity then falls back to its
	 * default label.
	 */
	public static Intent getEditImageIntent(ArrayList<String> inputPaths, String doneButtonText) {
		Intent i;
		if (PatchProxy.isSupport(new Object[]{inputPaths, doneButtonText}, null, changeQuickRedirect, true, 70, new Class[]{ArrayList.class, String.class}, Intent.class)) {
			return (Intent) PatchProxy.accessDispatch(new Object[]{inputPaths, doneButtonText}, null, changeQuickRedirect, true, 70, new Class[]{ArrayList.class, String.class}, Intent.class);
		} else {
			i = new Intent("com.valsaro.android.action.image_edit");
			i.putExtra("com.valsaro.android.InputPaths", inputPaths);
			i.putExtra("done_button_text", doneButtonText);

			return i;
		}
	}

	/**
	 * 启动编辑图片页面
	 */
	private static void startActivityForResult(Fragment fragment, Activity activity, Intent i, int requestCode) {
		// An added fragment is preferred so the result comes back to that fragment. Otherwise the
		// activity is used, and when neither is usable the call does nothing. A missing handler
		// for the action is caught and only logged, so no result callback ever arrives.
		if (PatchProxy.isSupport(new Object[]{fragment, activity, i, new Integer(requestCode)}, null, changeQuickRedirect, true, 71, new Class[]{Fragment.class, Activity.class, Intent.class, Integer.TYPE}, Void.TYPE)) {
			PatchProxy.accessDispatch(new Object[]{fragment, activity, i, new Integer(requestCode)}, null, changeQuickRedirect, true, 71, new Class[]{Fragment.class, Activity.class, Intent.class, Integer.TYPE}, Void.TYPE);
		} else {
			try {
				if (fragment != null && fragment.isAdded()) {
					fragment.startActivityForResult(i, requestCode);
				} else {
					if (activity != null) {
						activity.startActivityForResult(i, requestCode);
					}
				}
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取编辑后的图片
	 */
	public static ArrayList<String> getEditImageResult(Intent data) {
		// Returns the "com.valsaro.android.OutputPaths" list in the order the editor produced it, or
		// null when that extra is missing.
		return PatchProxy.isSupport(new Object[]{data}, null, changeQuickRedirect, true, 72, new Class[]{Intent.class}, ArrayList.class) ? (ArrayList) PatchProxy.accessDispatch(new Object[]{data}, null, changeQuickRedirect, true, 72, new Class[]{Intent.class}, ArrayList.class) : data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
	}
}
