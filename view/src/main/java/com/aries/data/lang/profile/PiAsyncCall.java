package com.aries.data.lang.profile;

import java.io.Serializable;

public class PiAsyncCall extends PiData {
	private static final long serialVersionUID = 1L;

	private final PiTime time;
	public final Detail detail;

	public PiAsyncCall(PiTime time, Detail detail) {
		super((byte) 2);
		this.time = time;
		this.detail = detail;
	}

	public PiTime getTime() {
		return time;
	}

	public static class Detail implements Serializable {
		private static final long serialVersionUID = 1L;

		public final String message;

		public Detail(String message) {
			this.message = message;
		}
	}
}
