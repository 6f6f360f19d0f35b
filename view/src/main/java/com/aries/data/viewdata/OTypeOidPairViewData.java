package com.aries.data.viewdata;

import java.io.Serializable;

public class OTypeOidPairViewData implements Serializable {
	public final byte oType;
	public final int oid;

	public OTypeOidPairViewData(byte oType, int oid) {
		this.oType = oType;
		this.oid = oid;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OTypeOidPairViewData && ((OTypeOidPairViewData) o).oType == oType && ((OTypeOidPairViewData) o).oid == oid;
	}

	@Override
	public int hashCode() {
		return 31 * oType + oid;
	}
}
