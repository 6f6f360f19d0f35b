package aries.base;

/**
 * How a piece of agent data is queued for the data server: essential data waits for room, losable data
 * may be dropped when the queue is full; high goes before low.
 */
public enum AgentSendPriority {
	ESSENTIAL_HIGH, ESSENTIAL_LOW, LOSABLE_HIGH, LOSABLE_LOW
}
