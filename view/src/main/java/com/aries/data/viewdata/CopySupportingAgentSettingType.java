package com.aries.data.viewdata;

/** The agent settings the data server can copy from one instance to others. */
public enum CopySupportingAgentSettingType {
	AGENT_OPTION,
	AUTO_STACK_TRACE,
	PLC,
	REPETITIVE_CALL_OBSERVATION
}
