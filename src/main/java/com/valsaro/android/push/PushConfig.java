package com.valsaro.android.push;

/**
 * Settings of the push notifications: the scheme of the link they open ("yuerbao" gives
 * yuerbaoapp://push?target=..., "minebex" beibeiapp://push?target=...), their icon and debug logging.
 */
public class PushConfig {
    private static final PushConfig instance = new PushConfig();

    public boolean debug;
    public String scheme = "yuerbao";
    public int icon = com.obterel.yuerbao.R.mipmap.ic_launcher;

    public static PushConfig getInstance() {
        return instance;
    }
}
