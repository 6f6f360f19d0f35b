/*
 * Contract for a prioritized callback that writes values into a record.
 */
package aries.control;

public interface ControlCallback {
	public boolean isEnabled();

	public void apply(RecordValueWriter writer);

	public int getPriority();
}
