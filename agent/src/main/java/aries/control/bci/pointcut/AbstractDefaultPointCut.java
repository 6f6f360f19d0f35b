package aries.control.bci.pointcut;

/**
 * A point cut whose settings live in its filter: refreshing it refreshes the filter.
 */
public abstract class AbstractDefaultPointCut extends AbstractPointCut {

	public void refresh() {
		filter().refresh();
	}
}
