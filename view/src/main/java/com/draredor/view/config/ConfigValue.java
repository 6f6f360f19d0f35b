/*
 * Re-exposes six default class and configuration path settings from the aries view configuration
 * under this package, each read once when this class is initialized.
 */
package com.draredor.view.config;

/**
 * ConfigValue provides JENNIFER default values.
 */
public class ConfigValue {
	/**
	 * The private constructor stops instantiation, since the class only holds static fields.
	 */
	private ConfigValue(){}
		
	public static String plugin_class_path = com.aries.view.config.ConfigValue.plugin_class_path;
	public static String job_class_path = com.aries.view.config.ConfigValue.job_class_path;
	public static String adapter_class_path = com.aries.view.config.ConfigValue.adapter_class_path;
	public static String adapter_config_path = com.aries.view.config.ConfigValue.adapter_config_path;
	public static String adapter_event_class_name = com.aries.view.config.ConfigValue.adapter_event_class_name;
	public static String adapter_xview_class_name = com.aries.view.config.ConfigValue.adapter_xview_class_name;
}
