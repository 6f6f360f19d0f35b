/*
 * Mutable counter for one key: the current time-bucket index and the number of calls counted in
 * that bucket.
 */
package aries.runtime.tracer.service.repetitiveinvocation;

public class RepetitiveCall {
	public RepetitiveCall(short secondTimeIndex, short invokeCntInSameTimeRange) {
		this.secondTimeIndex = secondTimeIndex;
		this.invokeCount = invokeCntInSameTimeRange;
	}

	short secondTimeIndex;
	/**
	 * invokeCount in the same second time
	 */
	short invokeCount;
}
