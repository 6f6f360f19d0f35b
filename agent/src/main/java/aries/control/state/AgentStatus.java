package aries.control.state;

import aries.base.StrictAssociateBaseConfigValue;

/**
 * Whether the agent works: the "enable" setting and the java agent itself.
 */
public class AgentStatus {
	private AgentStatus() {
	}

	public static AgentStatus create() {
		return new AgentStatus();
	}

	public boolean isEnabled() {
		return StrictAssociateBaseConfigValue.enable();
	}
}
