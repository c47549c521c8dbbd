/*
 * Holds the string keys used to look up configuration values, plus fixed boolean and integer
 * constants for user settings. ConfigurationManager passes GLOBAL_CONFIG_INTEGRATION_ID to
 * ConfigStore.loadConfig to get the global table, and also loads a per-channel table. Its
 * getConfigByKey looks a key up in the channel table first, then in the global table, and returns
 * an empty string when neither has it. So every key here reads back as a String, or as "" when
 * missing.
 */
package fm.qingting.configuration;

public class Configuration {
  
    /**
     * Integration id of the global table; ConfigurationManager's channel field also defaults to
     * this same literal.
     */
    final public static String GLOBAL_CONFIG_INTEGRATION_ID = "ALL";
    
    /*
     * openapi config keys:
     * openapi_version, 
     * openapi_domain
     * openapi_location
     * clientId, 
     * clientSecret 
     */
    final public static String OPEN_API_LOCATION = "openapi_location";
    /**
     * The open API keys read back as Strings; an absent key gives "" rather than null.
     */
    final public static String OPEN_API_VERSION = "openapi_version";
    final public static String OPEN_API_DOMAIN = "openapi_domain";
    final public static String CLIENT_ID = "clientId";
    final public static String CLIENT_SECRET = "clientSecret";
    
    
    
    final public static String UMENG_APP_ID= "umengappid";
    final public static String UMENG_MSG_ID= "umengmsgid";
    
    final public static String TD_APP_ID = "tdappid";
    
    
    /*  用于日志上传 */
    final public static String LogApiUrl = "openapi_log_upload_url";
    /**
     * Values come back as Strings, so callers must parse these item counts and intervals
     * themselves.
     */
    final public static String MaxItemNumToSendPerTime = "openapi_logupload_maxitem";
    final public static String NormalPollInterval = "openapi_logupload_normalinterval";
    final public static String LongerPollInterval = "openapi_logupload_longerinterval";
    
    
    /*
     *  Proxy settings.
     *  
     */
    
    public final static String ENABLE_PROXY = "enable_proxy";
    
    /**
     * Values of the proxy keys are read as Strings like every other key here.
     */
    public final static String PROXY_WAP = "proxy_wap";
    public final static String PROXY_TCP = "proxy_tcp";
    
    /* Default download folder. */
    public final static String DEFAULT_DOWNLOAD_FOLDER = "default_download_folder";
    
    
    /**
     * User access relevant data keys
     */
    public final static String TAG_API_DEFAULT = "QTApi";
    /**
     * Key names for the stored access expiry and access token.
     */
    public final static String EXPIRE_KEY = "qtopen_access_expire";
    public final static String TOKEN_KEY  = "qtopen_access_token";

    
    /**
     * User settings.
     */
    
    public final static String SETTING_KEY_AUDIO       = "AudioQuality";
    /**
     * Preference key names; they hold no values themselves.
     */
    public final static String SETTING_KEY_PUSH_NEWS   = "PushNews";
    public final static String SETTING_KEY_PUSH_SMART  = "PushSmart";
    public final static String SETTING_KEY_ONLYWIFI    = "OnlyWifi";
    public final static String SETTING_KEY_AUTOPLAY    = "AutoPlay";    
    public final static String SETTING_KEY_PUSH_UPDATE = "PushUpdate";
    

    /**
     * Each ON/OFF pair maps to true/false, matching the generic SETTING_VALUE_ON and
     * SETTING_VALUE_OFF at the end of this class.
     */
    public final static boolean SETTING_VALUE_PUSH_NEWS_ON   = true;
    public final static boolean SETTING_VALUE_PUSH_NEWS_OFF  = false;
    public final static boolean SETTING_VALUE_PUSH_SMART_ON  = true;
    public final static boolean SETTING_VALUE_PUSH_SMART_OFF = false;
    public final static boolean SETTING_VALUE_PUSH_UPDATE_ON  = true;
    public final static boolean SETTING_VALUE_PUSH_UPDATE_OFF = false;
    public final static boolean SETTING_VALUE_ONLYWIFI_ON    = true;
    public final static boolean SETTING_VALUE_ONLYWIFI_OFF   = false;
    /**
     * Integer choices grouped with the audio setting: 0, 1 and 2.
     */
    public final static int SETTING_VALUE_AUDIO_SMART   = 0;
    public final static int SETTING_VALUE_QUDOQUALITY_FL = 1;
    public final static int SETTING_VALUE_QUDOQUALITY_HD = 2;
    public final static boolean SETTING_VALUE_AUTOPLAY_OFF = false;
    public final static boolean SETTING_VALUE_AUTOPLAY_ON  = true;

    public final static boolean SETTING_VALUE_ON  = true;
    public final static boolean SETTING_VALUE_OFF  = false;
}
