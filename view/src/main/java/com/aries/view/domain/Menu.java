package com.aries.view.domain;

/** A screen of the view's menus; its key is what a group's menu list names. */
public class Menu {
	public static final String TYPE_DASHBOARD = "dashboard";
	public static final String TYPE_REALTIME = "realtime";
	public static final String TYPE_ANALYSIS = "analysis";
	public static final String TYPE_STATISTICS = "statistics";
	public static final String TYPE_REPORT = "report";
	public static final String TYPE_USERDEFINE = "userdefine";
	public static final String TYPE_MANAGEMENT = "management";
	public static final String TYPE_LABS = "labs";

	private String key;
	private String type;
	private String name;
	private String i18code;
	private String url;
	private String imageUrl;
	private String description;
	private byte enable = 1;

	public Menu() {
	}

	public Menu(String key, String type, String i18code, String url, String imageUrl) {
		this.key = key;
		this.type = type;
		this.i18code = i18code;
		this.url = url;
		this.imageUrl = imageUrl;
	}

	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getI18code() { return i18code; }
	public void setI18code(String i18code) { this.i18code = i18code; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getImageUrl() { return imageUrl; }
	public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public byte getEnable() { return enable; }
	public void setEnable(byte enable) { this.enable = enable; }
}
