/*
 * One-method contract to refresh configuration, with a flag to force it.
 */
package aries.base;

public interface IConfigure {

	public boolean refresh(boolean force);
}
