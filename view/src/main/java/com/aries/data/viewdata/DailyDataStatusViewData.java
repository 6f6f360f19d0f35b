package com.aries.data.viewdata;

import java.io.Serializable;

public class DailyDataStatusViewData implements Serializable {
	public final String date;
	public final byte status;
	public final boolean restored;
	public final long realTimeDataSizeOrZero;
	public final long statisticDataSizeOrZero;
	public final long xviewDataSizeOrZero;
	public final long backupSizeOrZero;

	public DailyDataStatusViewData(String date, byte status, boolean restored, long realTimeDataSizeOrZero,
			long statisticDataSizeOrZero, long xviewDataSizeOrZero, long backupSizeOrZero) {
		this.date = date;
		this.status = status;
		this.restored = restored;
		this.realTimeDataSizeOrZero = realTimeDataSizeOrZero;
		this.statisticDataSizeOrZero = statisticDataSizeOrZero;
		this.xviewDataSizeOrZero = xviewDataSizeOrZero;
		this.backupSizeOrZero = backupSizeOrZero;
	}
}
