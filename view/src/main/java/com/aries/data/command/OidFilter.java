package com.aries.data.command;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/** Objects of one type (instance, business ...) a search is limited to. */
public class OidFilter implements Serializable {
	private static final long serialVersionUID = 1L;

	public final byte otype;
	public final Set<Integer> oids;

	public OidFilter(byte otype, Set<Integer> oids) {
		this.otype = otype;
		this.oids = new HashSet<Integer>(oids);
	}
}
