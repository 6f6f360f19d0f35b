/*
 * Holds one method's elapsed and self time as final longs.
 */
package com.aries.view;

public class MethodPerformance {
	public final long elapsed;
	public final long self;

	public MethodPerformance(long elapsed, long self) {
		super();
		this.elapsed = elapsed;
		this.self = self;
	}
}
