package com.aries.data.mng;

import java.io.Serializable;

/** Which profile items the data server keeps: fetches, connection messages, and SQLs from this time (ms) up. */
public class PartialProfileSaveSetting implements Serializable {
	private static final long serialVersionUID = 1L;

	public final boolean collectFetch;
	public final boolean collectDBMessage;
	public final int minimumSqlTime;

	public PartialProfileSaveSetting(boolean collectFetch, boolean collectDBMessage, int minimumSqlTime) {
		this.collectFetch = collectFetch;
		this.collectDBMessage = collectDBMessage;
		this.minimumSqlTime = minimumSqlTime;
	}
}
