package com.aries.data.viewdata;

import java.io.Serializable;

public class BasicDomainPolicy implements Serializable {
	public final boolean autoRemove;
	public final int autoRemoveTimeInMinute;
	public final boolean newAssignForDuplication;
	public final boolean batchJob;
	public final byte visitUserCountingSourceType;
	public final byte instanceInitialNameRule;
	public final int initialAgentSettingInstanceOidOrN1;
	public final boolean reuseInstanceId;

	public BasicDomainPolicy(boolean autoRemove, int autoRemoveTimeInMinute, boolean newAssignForDuplication,
			boolean batchJob, byte visitUserCountingSourceType, byte instanceInitialNameRule,
			int initialAgentSettingInstanceOidOrN1, boolean reuseInstanceId) {
		this.autoRemove = autoRemove;
		this.autoRemoveTimeInMinute = autoRemoveTimeInMinute;
		this.newAssignForDuplication = newAssignForDuplication;
		this.batchJob = batchJob;
		this.visitUserCountingSourceType = visitUserCountingSourceType;
		this.instanceInitialNameRule = instanceInitialNameRule;
		this.initialAgentSettingInstanceOidOrN1 = initialAgentSettingInstanceOidOrN1;
		this.reuseInstanceId = reuseInstanceId;
	}
}
