/*
 * Tinker shell that loads YuerbaoAppLike instead of the default AppLike.
 */
package com.obterel.yuerbao;

public class YuerbaoApp extends App {

    public YuerbaoApp() {
        super("com.obterel.yuerbao.YuerbaoAppLike");
    }
}
