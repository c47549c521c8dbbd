/*
 * Keeps two lists as Gson JSON in the IM preference store: pinned ("stick") contact ids under
 * IMStickContacts and shielded users under IMSheildlist. Each add or remove reads the whole list,
 * edits it and writes it back only when something changed. The readers return null when nothing is
 * stored. The add methods then start a new list, and the remove methods do nothing.
 */
package com.obterel.yuerbao.im;

import android.content.Context;
import android.text.TextUtils;

import com.obterel.yuerbao.im.model.IMShieldUser;
import com.google.gson.reflect.TypeToken;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.im.xmppsdk.util.IMPreferencesUtil;
import com.valsaro.im.xmppsdk.util.IMUtils;

import java.util.ArrayList;
import java.util.List;

public class IMContactStore {
    public static void addStickContact(Context context, String userId){
        List<String> list = getStickContacts(context);
        if (list == null){
            list = new ArrayList<String>();
        }
        if (!list.contains(userId)) {
            // New pinned ids go to the front, so the list runs from newest to oldest pin; an id
            // already present keeps its place.
            list.add(0, userId);
            IMPreferencesUtil.putString(context, "IMStickContacts", IMUtils.getGson().toJson(list));
        }
    }

    public static void removeStickContact(Context context, String userId){
        List<String> list = getStickContacts(context);
        if (list == null){
            return;
        }
        if (list.contains(userId)){
            // remove(Object) drops the first match; add never stores duplicates, so that is the
            // only one.
            list.remove(userId);
            IMPreferencesUtil.putString(context, "IMStickContacts", IMUtils.getGson().toJson(list));
        }
    }

    /**
     * Returns null, not an empty list, when the key is missing or empty, so callers must check for
     * null.
     */
    public static List<String> getStickContacts(Context context){
        String json = IMPreferencesUtil.getString(context, "IMStickContacts");
        List<String> result = null;
        if (!TextUtils.isEmpty(json)){
           result = IMUtils.getGson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        }
        return result;
    }

    public static boolean isStickContact(Context context, String userId){
        List<String> list = getStickContacts(context);
        if (list == null || list.isEmpty()){
            return false;
        }else{
            return list.contains(userId);
        }
    }

    public static  List<IMShieldUser> getShieldUsers(Context context){
        String json = IMPreferencesUtil.getString(context, "IMSheildlist");
        List<IMShieldUser> users = null;
        if (!TextUtils.isEmpty(json)){
            users = IMUtils.getGson().fromJson(json, new TypeToken<List<IMShieldUser>>() {
            }.getType());
        }
        return users;
    }

    public static boolean isShieldUser(Context context, String userId){
        List<IMShieldUser> users = getShieldUsers(context);
        // A user built from the id alone is matched against the stored entries through
        // IMShieldUser.equals.
        IMShieldUser user = new IMShieldUser(userId);
        if (users == null || users.isEmpty()){
            return false;
        }else{
            return users.contains(user);
        }
    }

    public static void addShieldUser(Context context, IMShieldUser user){
        List<IMShieldUser> list = getShieldUsers(context);
        if (list == null){
            list = new ArrayList<IMShieldUser>();
        }
        if (!list.contains(user)) {
            // Unlike pinned contacts, shielded users are appended at the end.
            list.add(user);
            IMPreferencesUtil.putString(context, "IMSheildlist", IMUtils.getGson().toJson(list));
        }
    }

    public static void removeShieldUser(Context context, IMShieldUser user){
        List<IMShieldUser> list = getShieldUsers(context);
        if (list == null){
            return;
        }
        if (list.contains(user)){
            list.remove(user);
            IMPreferencesUtil.putString(context, "IMSheildlist", IMUtils.getGson().toJson(list));
        }
    }

    /**
     * Replaces the stored list as a whole, without merging it with the current contents.
     */
    public static void saveShieldUsers(Context context, List<IMShieldUser> users){
        IMPreferencesUtil.putString(context, "IMSheildlist", IMUtils.getGson().toJson(users));
    }

    /**
     * Reads from PreferenceUtils rather than the IM preference store the other methods use.
     */
    public static String getGtToken(Context context) {
        return PreferenceUtils.getString(context, "gt_token");
    }

}
