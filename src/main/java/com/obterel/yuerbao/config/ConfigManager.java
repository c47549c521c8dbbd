/*
 * Keeps the app's remote configuration as a map of strings. fetch downloads the
 * yuerbao_system_config JSON and hands its hotfix to HotfixManager on the main thread. When the
 * JSON's MD5 differs from the stored one, fetch saves the JSON to a package-named preferences
 * file, reparses it and copies the listed keys into the default preferences. Getters read a copied
 * key from the default preferences first, and otherwise read the map, which ensureLoaded fills
 * lazily from the saved JSON.
 */
package com.obterel.yuerbao.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.hbpatch.app.HotfixManager;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.AppInfoUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.JsonUtils;
import com.valsaro.android.utils.Md5Utils;
import com.valsaro.android.utils.PreferenceUtils;
import com.tencent.tinker.lib.util.TinkerLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfigManager {

    /**
     * parseConfig replaces the whole map, and getRawValue reads it without a lock; volatile makes
     * a new map visible to other threads.
     */
    private static volatile Map<String, String> configValues;

    /**
     * MD5 of the saved config, set only by ensureLoaded. Until ensureLoaded has run it is null, so
     * any non-null new hash counts as a change.
     */
    private static String configHash;

    static void loadConfig(String config) {
        parseConfig(config);
    }

    // keys whose values are also mirrored into the default preferences
    private static final ArrayList<String> configKeys = new ArrayList<>();

    static {
        configKeys.add("yeb_dns_type");
        configKeys.add("yeb_android_https1");
        configKeys.add("yeb_wx_app_id");
        configKeys.add("hotfix");
        configKeys.add("check_server_url");
    }

    public static void fetch(ConfigCallback callback) {
        ConfigRequest request = new ConfigRequest();
        request.useSyncCallback().setCallback(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    // The config is a JSON string nested under the yuerbao_system_config field of
                    // the response; a missing or empty field ends the handling here with nothing
                    // changed.
                    final String config = JsonUtils.optStringFromText(result, "yuerbao_system_config", null);
                    if (!TextUtils.isEmpty(config)) {
                        // The hotfix is applied on the main thread after every successful fetch,
                        // even when the hash is unchanged. The rest of this method continues on
                        // the callback's thread.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            Config configObj = GsonUtils.fromJson(config, Config.class);
                            String hotfix = configObj.hotfix;
                            TinkerLog.i("Tinker.Home", "application hotfix: " + hotfix);
                            if (!TextUtils.isEmpty(hotfix)) {
                                TinkerLog.i("Tinker.Home: ", Thread.currentThread().getName()
                                );
                                HotfixManager.applyPatch(true, hotfix);
                            }
                        });

                        String configHashNew = Md5Utils.md5(config);
                        // Saving, reparsing, copying keys and calling the callback only happen
                        // when the config's MD5 differs from configHash.
                        if (!TextUtils.equals(configHashNew, configHash)) {
                            SharedPreferences preferences = AndroidUtils.getAppContext().getSharedPreferences(AndroidUtils.getAppContext().getPackageName() + "config", Context.MODE_PRIVATE);
                            // The JSON is saved before it is parsed, so a later cold start reloads
                            // it through ensureLoaded.
                            preferences.edit().putString("pref_key_config", config).apply();

                            loadConfig(config);
                            // Each copied key is overwritten with the new map's value, which is
                            // null for keys the new config lacks.
                            for (String key : configKeys) {
                                PreferenceUtils.putString(AndroidUtils.getAppContext(), key, configValues.get(key));
                                if (TextUtils.equals(key, "hotfix")) {
                                    PreferenceUtils.putInt(AndroidUtils.getAppContext(), "hotfix_app_version", AppInfoUtils.getAppVersionCode(AndroidUtils.getAppContext()));
                                }
                            }
                            if (callback != null) {
                                callback.onConfigUpdated();
                            }
                        }
                    }
                }
            }

            // Errors are ignored, so a failed fetch leaves the saved config and the loaded map
            // unchanged.
            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFinish() {

            }
        }).enqueue();
    }

    /**
     * Boolean.valueOf yields true only for "true" in any letter case, so a non-empty value such as
     * "yes" returns false, not def.
     */
    public static boolean getBoolean(String configKey, boolean def) {
        String rawValue = getRawValue(configKey);
        try {
            if (!TextUtils.isEmpty(rawValue)) {
                def = Boolean.valueOf(rawValue);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return def;
    }

    /**
     * def only covers a missing or empty value; a non-empty value always goes through
     * AndroidUtils.parseInt.
     */
    public static int getInt(String configKey, int def) {
        String rawValue = getRawValue(configKey);
        if (!TextUtils.isEmpty(rawValue)) {
            return AndroidUtils.parseInt(rawValue);
        } else {
            return def;
        }
    }

    public static long getLong(String configKey, long def) {
        String rawValue = getRawValue(configKey);
        if (!TextUtils.isEmpty(rawValue)) {
            return AndroidUtils.parseLong(rawValue);
        } else {
            return def;
        }
    }

    public static String getString2(String configKey, String def) {
        String rawValue = getRawValue(configKey);
        if (!TextUtils.isEmpty(rawValue)) {
            return rawValue;
        } else {
            return def;
        }
    }

    /**
     * A non-empty value is parsed as JSON into cls; def only covers a missing or empty value.
     */
    public static <T> T getObject(String configKey, Class<T> cls, T def) {
        String rawValue = getRawValue(configKey);
        if (!TextUtils.isEmpty(rawValue)) {
            return GsonUtils.fromJson(rawValue, cls);
        } else {
            return def;
        }
    }

    /**
     * Returns null rather than a default when the value is missing or empty.
     */
    public static <T> T getObject(String configKey, Type type) {
        String rawValue = getRawValue(configKey);
        if (!TextUtils.isEmpty(rawValue)) {
            return GsonUtils.fromJsonType(rawValue, type);
        } else {
            return null;
        }
    }

    /**
     * For example, "hotfix" is a copied key, so a non-empty value in the default preferences is
     * returned without touching the map. A key outside configKeys, or a copied key with no saved
     * value, is read from the map after ensureLoaded.
     */
    private static String getRawValue(String configKey) {
        String rawValue = null;
        if (configKeys.contains(configKey)) {
            rawValue = PreferenceUtils.getString(AndroidUtils.getAppContext(), configKey);
        }
        if (TextUtils.isEmpty(rawValue)) {
            ensureLoaded();
            rawValue = configValues.get(configKey);
        }
        return rawValue;
    }

    /**
     * Loads once, on first use: it reads the saved JSON, records its MD5 in configHash and parses
     * it.
     */
    private static synchronized void ensureLoaded() {
        if (configValues == null) {
            SharedPreferences preferences = PreferenceUtils.getPrefs(AndroidUtils.getAppContext());
            // Removes the PREF_KEY_CONFIG entry from the default preferences; the config itself is
            // read from the package-named file.
            preferences.edit().remove("PREF_KEY_CONFIG").apply();
            preferences = AndroidUtils.getAppContext().getSharedPreferences(AndroidUtils.getAppContext().getPackageName() + "config", Context.MODE_PRIVATE);
            String config = preferences.getString("pref_key_config", "");
            configHash = Md5Utils.md5(config);
            parseConfig(config);
            // An empty or unparsable saved config leaves the map null, so an empty map takes its
            // place and later lookups simply miss.
            if (configValues == null) {
                configValues = new HashMap<>();
            }
        }
    }

    /**
     * Replaces the whole map on success. An empty config or a parse exception leaves the previous
     * map in place.
     */
    private static synchronized void parseConfig(String config) {
        if (!TextUtils.isEmpty(config)) {
            try {
                configValues = JsonUtils.parseStringMap(config);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
