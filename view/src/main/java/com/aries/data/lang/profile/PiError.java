package com.aries.data.lang.profile;

import java.io.Serializable;

public class PiError extends PiData {
	private static final long serialVersionUID = 1L;

	public PiTimeInfo timeInfo;
	public Detail detail;

	public PiError() {
		super((byte) 1);
	}

	public static class Detail implements Serializable {
		private static final long serialVersionUID = 1L;

		public final short type;
		public final int messageTextKeyOrZero;

		public Detail(short type, int messageTextKeyOrZero) {
			this.type = type;
			this.messageTextKeyOrZero = messageTextKeyOrZero;
		}
	}
}
