/*
 * Called by ConfigManager.fetch only after a changed config was stored.
 */
package com.obterel.yuerbao.config;

public interface ConfigCallback {

    void onConfigUpdated();
}
