package com.aries.data.viewdata;

import java.io.Serializable;

/** type 1 system environment, 2 Java system property, 3 other. */
public class DataServerEnvironmentVariableViewData implements Serializable {
	public final byte type;
	public final String key;
	public final String value;

	public DataServerEnvironmentVariableViewData(byte type, String key, String value) {
		this.type = type;
		this.key = key;
		this.value = value;
	}
}
