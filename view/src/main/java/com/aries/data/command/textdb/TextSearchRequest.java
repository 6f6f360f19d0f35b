package com.aries.data.command.textdb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Texts of one type (method, sql, application name ...) by hash key, looked up in [startTime, endTime). */
public class TextSearchRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	public final long startTime;
	public final long endTime;
	public final List<Integer> keys;
	public final byte type;

	public TextSearchRequest(long startTime, long endTime, List<Integer> keys, byte type) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.keys = new ArrayList<Integer>(keys);
		this.type = type;
	}
}
