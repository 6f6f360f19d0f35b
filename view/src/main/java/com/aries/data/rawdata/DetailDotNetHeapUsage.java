package com.aries.data.rawdata;

import java.io.Serializable;

/** Used bytes of the generations of a .NET heap; negative when the agent could not read one. */
public class DetailDotNetHeapUsage implements Serializable {
	private static final long serialVersionUID = 1L;

	public final long gen0;
	public final long gen1;
	public final long gen2;
	public final long loh;

	public DetailDotNetHeapUsage(long gen0, long gen1, long gen2, long loh) {
		this.gen0 = gen0;
		this.gen1 = gen1;
		this.gen2 = gen2;
		this.loh = loh;
	}
}
