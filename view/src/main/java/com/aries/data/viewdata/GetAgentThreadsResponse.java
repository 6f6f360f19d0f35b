package com.aries.data.viewdata;

import java.io.Serializable;
import java.util.List;

public class GetAgentThreadsResponse implements Serializable {
	public final int currentCount;
	public final int deadlockCount;
	public final long startedCount;
	public final List<AgentThread> threads;

	public GetAgentThreadsResponse(int currentCount, int deadlockCount, long startedCount, List<AgentThread> threads) {
		this.currentCount = currentCount;
		this.deadlockCount = deadlockCount;
		this.startedCount = startedCount;
		this.threads = threads;
	}
}
