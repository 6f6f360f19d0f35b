package aries.base.config;

/**
 * Looks up a setting by name, also one that no *ConfigDef class declares (adapter settings).
 */
public class ConfigRegister {
	private ConfigRegister() {
	}

	/** The setting's value, else its value in the config file, else null. */
	public static String find(String key) {
		if (ConfigCache.containsKey(key)) {
			return ConfigCache.getValue(key);
		}
		return ConfigCache.getConfigFile().getProperty(key);
	}
}
