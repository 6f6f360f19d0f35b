package com.aries.data.record;

import aries.core.OID;

import java.io.Serializable;

/** The business objects a transaction belongs to. */
public class BizOidSet implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final BizOidSet EMPTY_SET = new BizOidSet(new int[0]);

	public final int[] bizIds;

	public BizOidSet(int[] bizIds) {
		this.bizIds = bizIds;
	}

	public int getCount() {
		return bizIds.length;
	}

	public boolean isEmpty() {
		return bizIds.length == 0;
	}

	public int get(int index) {
		return bizIds[index];
	}

	public OID[] getAllOids() {
		OID[] oids = new OID[bizIds.length];
		for (int i = 0; i < oids.length; i++) {
			oids[i] = new OID(bizIds[i]);
		}
		return oids;
	}
}
