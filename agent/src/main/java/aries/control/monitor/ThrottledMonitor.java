/*
 * Limits how often a monitor writes. getPriority is read as a period in seconds, and apply runs
 * only once that many seconds have passed since the last run.
 */
package aries.control.monitor;

import aries.control.ControlCallback;
import aries.control.RecordValueWriter;
import aries.util.ObjectToStringV2;

public class ThrottledMonitor {
	private final ControlCallback monitor;
	private long lastSent;

	public ThrottledMonitor(ControlCallback monitor) {
		this.monitor = monitor;
	}

	public boolean isEnabled() {
		return monitor.isEnabled();
	}

	/**
	 * lastSent starts at 0, so the first call always runs, and a negative period becomes 1. For
	 * example, with a period of 5 and the last run at 10,000 ms, the next run happens at 15,000 ms
	 * or later; a period of 0 runs on every call.
	 */
	public void sendIfDue(RecordValueWriter writer) {
		int period = monitor.getPriority();
		if (period < 0) {
			period = 1;
		}
		long now = System.currentTimeMillis();
		if (now - lastSent >= period * 1000) {
			lastSent = now;
			monitor.apply(writer);
		}
	}

	@Override
	public String toString() {
		return ObjectToStringV2.toString(this);
	}

}
