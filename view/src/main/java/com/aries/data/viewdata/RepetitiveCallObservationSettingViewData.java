package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class RepetitiveCallObservationSettingViewData implements Serializable {
	public final SettingExcludingIpAddress settingExcludingIpAddress;
	public final List<String> allowingIpAddresses;
	public final List<String> blockingIpAddresses;

	public RepetitiveCallObservationSettingViewData(int instanceOid, int measureSecondTimeRange, int callCount, byte rejectType,
			String rejectMessage, String rejectRedirectUrl, List<String> allowingIpAddresses, List<String> blockingIpAddresses,
			boolean checkOnlyClientIdIsZero, boolean checkOnlySameUrlCall) {
		this.settingExcludingIpAddress = new SettingExcludingIpAddress(instanceOid, measureSecondTimeRange, callCount, rejectType,
				rejectMessage, rejectRedirectUrl, checkOnlyClientIdIsZero, checkOnlySameUrlCall);
		this.allowingIpAddresses = allowingIpAddresses;
		this.blockingIpAddresses = blockingIpAddresses;
	}

	public static class SettingExcludingIpAddress implements Serializable {
		private final int instanceOid;
		private final int measureSecondTimeRange;
		private final int callCount;
		private final byte rejectType;
		private final String rejectMessage;
		private final String rejectRedirectUrl;
		private final boolean checkOnlyClientIdIsZero;
		private final boolean checkOnlySameUrlCall;

		public SettingExcludingIpAddress(int instanceOid, int measureSecondTimeRange, int callCount,
				byte rejectType, String rejectMessage, String rejectRedirectUrl, boolean checkOnlyClientIdIsZero,
				boolean checkOnlySameUrlCall) {
			this.instanceOid = instanceOid;
			this.measureSecondTimeRange = measureSecondTimeRange;
			this.callCount = callCount;
			this.rejectType = rejectType;
			this.rejectMessage = rejectMessage;
			this.rejectRedirectUrl = rejectRedirectUrl;
			this.checkOnlyClientIdIsZero = checkOnlyClientIdIsZero;
			this.checkOnlySameUrlCall = checkOnlySameUrlCall;
		}

		public int getInstanceOid() {
			return instanceOid;
		}

		public int getMeasureSecondTimeRange() {
			return measureSecondTimeRange;
		}

		public int getCallCount() {
			return callCount;
		}

		public byte getRejectType() {
			return rejectType;
		}

		public String getRejectMessage() {
			return rejectMessage;
		}

		public String getRejectRedirectUrl() {
			return rejectRedirectUrl;
		}

		public boolean getCheckOnlyClientIdIsZero() {
			return checkOnlyClientIdIsZero;
		}

		public boolean getCheckOnlySameUrlCall() {
			return checkOnlySameUrlCall;
		}
	}
}
