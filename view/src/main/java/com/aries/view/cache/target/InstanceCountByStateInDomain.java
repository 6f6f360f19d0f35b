package com.aries.view.cache.target;

/** How many instances of a domain are connected (active) and not (inactive). */
public class InstanceCountByStateInDomain {
	private int active;
	private int inactive;

	public InstanceCountByStateInDomain(int active, int inactive) {
		this.active = active;
		this.inactive = inactive;
	}

	public int getActive() { return active; }
	public int getInactive() { return inactive; }
	public int getTotal() { return active + inactive; }
}
