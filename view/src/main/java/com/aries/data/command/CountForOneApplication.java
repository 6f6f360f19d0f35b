package com.aries.data.command;

import java.io.Serializable;

public class CountForOneApplication implements Serializable {
	private static final long serialVersionUID = 1L;

	public final String applicationName;
	public final int count;

	public CountForOneApplication(String applicationName, int count) {
		this.applicationName = applicationName;
		this.count = count;
	}
}
