/*
 * Pairs a resource name with a single timestamp; both are fixed when the object is built.
 */
package aries.control.resource;

public class ResourceStamp {
	public final String name;
	public final long time;

	public ResourceStamp(String name, long time) {
		this.name = name;
		this.time = time;
	}

}
