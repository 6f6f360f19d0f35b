package com.aries.data.viewdata;

import java.io.Serializable;

public class AgentThread implements Serializable {
	public final long id;
	public final String name;
	public final String status;
	public final long cpuTime;
	public final String stacktrace;

	public AgentThread(long id, String name, String status, long cpuTime, String stacktrace) {
		this.id = id;
		this.name = name;
		this.status = status;
		this.cpuTime = cpuTime;
		this.stacktrace = stacktrace;
	}
}
