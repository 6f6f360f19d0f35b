package com.aries.data.viewdata;

import java.io.Serializable;

/** An agent's answer: resultCode 1 success, 2 not alive, 3 not supported, 4 agent failure, 5 data not available. */
public class AgentCommandCallResponse implements Serializable {
	public final byte resultCode;
	public final Object response;

	public AgentCommandCallResponse(byte resultCode, Object response) {
		this.resultCode = resultCode;
		this.response = response;
	}
}
