/*
 * Identifies a resource by name, along with its modification time, size and creation time.
 * Ordering uses the name alone, so keys that differ only in time or size compare as equal.
 * Comparing against anything that is not a ResourceKey throws ClassCastException.
 */
package aries.control.resource;

import aries.util.ObjectToStringV2;

public class ResourceKey implements Comparable {
	public final String name;
	public final long lastModified;
	public final long size;
	public final long created;

	public ResourceKey(String name, long lastModified, long size, long created) {
		this.name = name;
		this.lastModified = lastModified;
		this.size = size;
		this.created = created;
	}

	@Override
	public String toString() {
		return ObjectToStringV2.toString(this);
	}

	public int compareKey(ResourceKey o) {
		return name.compareTo(o.name);
	}

	@Override
	public int compareTo(Object o) {
		return compareKey((ResourceKey) o);
	}
	
}
