package fm.qingting.configuration;

import android.content.Context;

import fm.qingting.ChannelUtils;
import fm.qingting.ConfigStore;
import fm.qingting.exception.QtException;

import java.util.HashMap;

/**
 * a proxy class that caches the configs read from the config store.
 * 
 * @see fm.qingting.ConfigStore
 * 
 */
 public class ConfigurationManager {

	/**
	 * Null until init runs, so updateConf must not be called before init.
	 */
	private ConfigStore store;

	/**
	 * Eagerly created singleton. Both caches start empty until init loads them.
	 */
	private static ConfigurationManager instance = new ConfigurationManager();
	
	private HashMap globalConfig = new HashMap();
	private HashMap channelConfig = new HashMap();
	private String channel = "ALL";

	private ConfigurationManager() {}
	
	/**
	 * Loads only when the cache is empty, so repeat calls keep the cached map. Returns whether a
	 * load actually happened.
	 */
	private boolean loadGlobalConfig(){

		if(globalConfig.size() == 0){
			
			globalConfig = store.loadConfig(Configuration.GLOBAL_CONFIG_INTEGRATION_ID);
			return true;
		}

		return false;
	}
	
	private boolean loadChannelConfig(String channel) {

		if (channelConfig.size() == 0) {
			channelConfig = store.loadConfig(channel);
			return true;
		}

		return false;
	}

	
	public static ConfigurationManager getInstance() {

		return instance;
		 
	}

	/**
	 * Read the value of a configuration specified by the keyvalue. For now, the STRING value type is supported. 
	 * 
	 * @param key the key of the value of the configuration to read.
	 * 
	 */
	public String getConfigByKey(String key) {

		// Channel values override global ones. A key found in neither map yields an empty string.
		if (channelConfig.containsKey(key)) {
			return (String) channelConfig.get(key);
		}

		else {
			if (globalConfig.containsKey(key)) {
				return (String) globalConfig.get(key);
			} else {
				return "";
			}
		}

	}



	/**
	 * Init.
	 * 
	 * @param context android context.
	 * 
	 * @throws QtException
	 * 
	 */
	public void init(Context context) throws QtException {
		
		// The channel must be set before loadChannelConfig runs, because the reload in
		// refreshCachedConf reuses it.
		channel = ChannelUtils.getChannel(context);
		

		store = new ConfigStore(context);
		
		loadGlobalConfig();
		loadChannelConfig(channel);
	}
	
	/**
	 * Explicitly let config manager reload the configurations from the config store.
	 * 
	 * @param context android context.
	 * 
	 */
	
	public Boolean refreshCachedConf(Context context){
		
		// Clearing first is what forces a reload, since both load methods skip maps that are not
		// empty.
		globalConfig.clear();
		channelConfig.clear();
		
		loadGlobalConfig();
		loadChannelConfig(channel);
	
		
		return true;
	}
	
	
	/**
	 * Update a configuration.
	 * 
	 * @param key String value
	 * @param value String value
	 * 
	 */
	public boolean updateConf(String key, String value, String table) {
		return  store.updateConfig(key, value, table);
	}

}
