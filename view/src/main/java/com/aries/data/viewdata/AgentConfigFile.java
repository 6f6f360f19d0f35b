package com.aries.data.viewdata;

import java.io.Serializable;

public class AgentConfigFile implements Serializable {
	public final String name;
	public final String path;
	public final long length;
	public final long lastModified;

	public AgentConfigFile(String name, String path, long length, long lastModified) {
		this.name = name;
		this.path = path;
		this.length = length;
		this.lastModified = lastModified;
	}
}
