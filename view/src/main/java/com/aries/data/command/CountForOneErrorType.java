package com.aries.data.command;

import java.io.Serializable;

public class CountForOneErrorType implements Serializable {
	private static final long serialVersionUID = 1L;

	public final short type;
	public final int count;

	public CountForOneErrorType(short type, int count) {
		this.type = type;
		this.count = count;
	}
}
