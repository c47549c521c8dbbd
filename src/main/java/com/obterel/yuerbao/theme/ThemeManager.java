/*
 * Process-wide holder of the current theme. loadTheme reads the theme JSON from ConfigManager,
 * then parses it and loads its drawables in an AsyncTask when the current time is inside the
 * config window. The result sets themeReady on the main thread, and a ThemeChangedEvent is then
 * posted.
 */
package com.obterel.yuerbao.theme;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.obterel.yuerbao.config.ConfigManager;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.GsonUtils;
import org.greenrobot.eventbus.EventBus;

public class ThemeManager {
    private ThemeConfig config;
    /**
     * Written in onPostExecute; the screen getters return null until it is true.
     */
    private boolean themeReady = false;

    /**
     * Volatile together with the double check in getInstance ensures at most one instance is
     * created.
     */
    static volatile ThemeManager instance;

    private ThemeManager() {

    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public void loadTheme() {
        // With no stored JSON, no task runs, themeReady keeps its last value and no event is
        // posted.
        final String themeJson = ConfigManager.getString2("yuerbao_theme_new", "");

        if (!TextUtils.isEmpty(themeJson)) {
            AndroidUtils.executeAsync(new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPostExecute(Boolean themeLoaded) {
                    super.onPostExecute(themeLoaded);
                    themeReady = themeLoaded;
                    EventBus.getDefault().post(new ThemeChangedEvent());
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // config is replaced even when the window check below fails, so
                    // getForumPostAddIconUrl sees it anyway.
                    config = GsonUtils.fromJson(themeJson, ThemeConfig.class);
                    long now = System.currentTimeMillis();
                    // The window is inclusive at both ends: statTime <= now <= endTime.
                    if (config != null && config.statTime <= now && config.endTime >= now) {
                        try {
                            config.load();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception from loading, such as a bad color string, marks the
                            // theme as not ready.
                            return false;
                        }
                        return true;
                    }
                    return false;
                }
            }, new Void[0]);
        }
    }

    public MomentTheme getMomentTheme() {
        if (!themeReady) {
            return null;
        }
        return config == null ? null : config.momentTheme;
    }

    public BottomBarTheme getBottomBarTheme() {
        if (!themeReady) {
            return null;
        }
        return config == null ? null : config.bottomBarTheme;
    }

    /**
     * 获取我的Header背景图
     */
    public MineTheme getMineTheme() {
        if (!themeReady) {
            return null;
        }
        return config == null ? null : config.mineTheme;
    }

    /**
     * 获取论坛加号图片
     */
    public String getForumPostAddIconUrl() {
        // Unlike the other getters this ignores themeReady and only checks the window, so it can
        // return a URL whose theme failed to load or is still loading.
        long now = System.currentTimeMillis();
        if (config != null && config.statTime <= now && config.endTime >= now) {
            if (config != null) {
                if (config != null && config.forumTheme != null) {
                    return config.forumTheme.forumPostAddIconUrl;
                }
            }
        }
        return null;
    }
}
