/*
 * Marks a service, by its hash, as already sampled, and records when. equals and hashCode use
 * serviceHash only, so a probe built with justCheck true matches a stored entry; only stored
 * entries get a lastExecutionTime.
 */
package aries.runtime.recorder.method.autoprofiler;

public class MethodSamplingHistory {

	public int serviceHash;
	public long lastExecutionTime;
	
	public MethodSamplingHistory(int serviceHash, boolean justCheck) {
		this.serviceHash = serviceHash;
		
		if (!justCheck) {
			this.lastExecutionTime = System.currentTimeMillis();
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MethodSamplingHistory) {
			return this.serviceHash == ((MethodSamplingHistory)obj).serviceHash;
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + serviceHash;
		return result;
	}
}
