package com.aries.data.rawdata;

import java.io.Serializable;

/** Used bytes of the areas of a HotSpot heap; negative when the agent could not read one. */
public class DetailSunHeapUsage implements Serializable {
	private static final long serialVersionUID = 1L;

	public final long eden;
	public final long survivor;
	public final long old;
	public final long perm;

	public DetailSunHeapUsage(long eden, long survivor, long old, long perm) {
		this.eden = eden;
		this.survivor = survivor;
		this.old = old;
		this.perm = perm;
	}
}
