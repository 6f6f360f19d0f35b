/*
 * Immutable entry that RepetitiveCallObserver stores for each allowed or blocked IP address.
 * createdByConfig separates addresses loaded from the config from those blocked automatically.
 * Config entries get an empty blockingUrl.
 */
package aries.runtime.tracer.service.repetitiveinvocation;

import aries.util.ObjectToStringV2;

public class RepetitiveCallMetadata {
	public final String ipAddress;
	public final long createdTimeMillis;
	public final boolean createdByConfig;
	public final String blockingUrl;

	public RepetitiveCallMetadata(String ipAddress, long createdTimeMillis, boolean createdByConfig, String blockingUrl) {
		this.ipAddress = ipAddress;
		this.createdTimeMillis = createdTimeMillis;
		this.createdByConfig = createdByConfig;
		this.blockingUrl = blockingUrl;
	}

	@Override
	public String toString() {
		return ObjectToStringV2.toString(this);
	}
}
