package com.aries.data.lang.profile;

import java.io.Serializable;

/** A connection event (open, close, commit, rollback, ...); its type values are those of DBMessageDef. */
public class PiDBMessage extends PiData {
	private static final long serialVersionUID = 1L;

	public PiTimeInfo timeInfo;
	public Detail detail;

	public PiDBMessage() {
		super((byte) 96);
	}

	public byte getMessageType() {
		return detail.type;
	}

	public String getMessageOrNull() {
		return detail.messageOrNull;
	}

	public long getRelevantTransactionIdOrZero() {
		return detail.relevantTransactionIdOrZero;
	}

	public int getStartOffset() {
		return timeInfo.start;
	}

	public int getElapsedTimeOrN1() {
		return timeInfo.elapsedOrN1;
	}

	public int getCpuStartOffsetOrN1() {
		return timeInfo.cpuStartOrN1;
	}

	public int getCpuElapsedTimeOrN1() {
		return timeInfo.cpuElapsedOrN1;
	}

	public static class Detail implements Serializable {
		private static final long serialVersionUID = 1L;

		public final byte type;
		public final String messageOrNull;
		public final long relevantTransactionIdOrZero;
		public final Long dbSessionIdOrN1;

		public Detail(byte messageType, String messageOrNull, long relevantTransactionIdOrZero, long dbSessionIdOrN1) {
			this.type = messageType;
			this.messageOrNull = messageOrNull;
			this.relevantTransactionIdOrZero = relevantTransactionIdOrZero;
			this.dbSessionIdOrN1 = dbSessionIdOrN1;
		}
	}
}
