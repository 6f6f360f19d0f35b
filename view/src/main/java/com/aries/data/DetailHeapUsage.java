package com.aries.data;

import com.aries.data.rawdata.DetailDotNetHeapUsage;
import com.aries.data.rawdata.DetailSunHeapUsage;

import java.io.Serializable;

/** Heap areas of one agent at one time: the part of its platform is set, the other is null. */
public class DetailHeapUsage implements Serializable {
	private static final long serialVersionUID = 1L;

	public final DetailSunHeapUsage sunJavaOrNull;
	public final DetailDotNetHeapUsage dotNetOrNull;

	public DetailHeapUsage(DetailSunHeapUsage sunJavaOrNull, DetailDotNetHeapUsage dotNetOrNull) {
		this.sunJavaOrNull = sunJavaOrNull;
		this.dotNetOrNull = dotNetOrNull;
	}
}
