package com.draredor.view.adapter.util;

import aries.util.ConfigureUtils;
import aries.util.FileUtil;
import aries.util.SimpleProperties;

import com.aries.view.config.Configure;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * ConfigUtil is the class to use the configuration in the plugin.
 */
public class ConfigUtil {
	
	private static boolean config_loading_now = false;
	private static SimpleProperties property = new SimpleProperties();
	
	private static void checkAndLoad(){
		if (config_loading_now)
			return;
		InputStream fin = null;
		try {
			File file = new File(Configure.getConfigFileName());
			try {
				fin = new BufferedInputStream(new FileInputStream(file), 5 * 1024);
				config_loading_now = true;
				
			} catch (Exception e) {
				LogUtil.warn("can't open jennifer view configuration file:" + file.getAbsolutePath() + ":" + e.toString());
				return;
			}
			
			SimpleProperties simpleProperties = new SimpleProperties();
			simpleProperties.load(fin);
			
			property.clear();
			property = simpleProperties;
		} catch (Exception e) {
			LogUtil.warn(e.toString());
		} finally {
			FileUtil.close(fin);
			config_loading_now = false;
		}
	}
	
	/**
	 * Return a value of the key in the configuation file
	 * 
	 * @param key configuration key
	 * @return the value 
	 */
	public static synchronized String get(String key){
		checkAndLoad();
		return ConfigureUtils.getValue(property, key);
	}
}
