/*
 * Mutable pair that links an ActiveObject to the ThreadCallStep it is running.
 */
package aries.runtime.tracer;

public class InternalContext {
	public ActiveObject activeObject;
	public ThreadCallStep step;

	public InternalContext(ActiveObject activeObject, ThreadCallStep step) {
		this.activeObject = activeObject;
		this.step = step;
	}
}
