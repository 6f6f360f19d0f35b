/*
 * Mutable pair of a transaction id and a step name.
 */
package aries.runtime.tracer;

public class ThreadCallStep {
	public long txid;
	public String name;

	public ThreadCallStep(long txid, String name) {
		this.txid = txid;
		this.name = name;
	}
}
