package com.aries.data.command;

import java.io.Serializable;

/** How long the data server keeps each kind of data (days; 0 = its default) and its daily automatic backup. */
public class DataManagingSetting implements Serializable {
	private static final long serialVersionUID = 1L;

	public final int keepingDayCountForStatisticData;
	public final int keepingDayCountForRealtimeData;
	public final int keepingDayCountForXViewData;
	public final boolean autoBackup;
	public final long autoBackupTimeOffsetFromDayStart;
	public final int autoBackupTargetDayOffSetFromToday;

	public DataManagingSetting(int keepingDayCountForStatisticData, int keepingDayCountForRealtimeData,
			int keepingDayCountForXViewData, boolean autoBackup, long autoBackupTimeOffsetFromDayStart,
			int autoBackupTargetDayOffSetFromToday) {
		this.keepingDayCountForStatisticData = keepingDayCountForStatisticData;
		this.keepingDayCountForRealtimeData = keepingDayCountForRealtimeData;
		this.keepingDayCountForXViewData = keepingDayCountForXViewData;
		this.autoBackup = autoBackup;
		this.autoBackupTimeOffsetFromDayStart = autoBackupTimeOffsetFromDayStart;
		this.autoBackupTargetDayOffSetFromToday = autoBackupTargetDayOffSetFromToday;
	}
}
