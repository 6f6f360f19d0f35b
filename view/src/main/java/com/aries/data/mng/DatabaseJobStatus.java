package com.aries.data.mng;

import java.io.Serializable;

/** State of the backup or restore job of one day; status values are those of DailyDataProcessingStatusDef. */
public class DatabaseJobStatus implements Serializable {
	private static final long serialVersionUID = 1L;

	public final byte typeOrZero;
	public final byte status;
	public final int progress;

	public DatabaseJobStatus(byte typeOrZero, byte status, int progress) {
		this.typeOrZero = typeOrZero;
		this.status = status;
		this.progress = progress;
	}
}
